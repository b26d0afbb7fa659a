/*
 * Keeps a per-tenant in-memory cache of generated DS instance data, keyed by the string form of
 * each request, so repeated requests reuse a result instead of calling DGSProcessor again. One
 * manager per tenant id is created lazily and holds the settings read from the local properties
 * file, the pool of wrapped entries and a daemon Timer. The first caller for a key inserts a
 * placeholder and generates the data outside the lock, while later callers for that key wait on
 * the pool until the entry becomes active or is removed. The pool object is the single lock and
 * wait/notify monitor shared by requesters and the periodic monitor task, which evicts active
 * entries idle longer than the configured lifetime and stops itself once the pool is empty.
 */
package com.tordanor.vrs.dgs.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.FilePropertyManager;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.VRSUtility;
import com.tordanor.vrs.dgs.biz.data.DSInstanceListData;
import com.tordanor.vrs.dgs.biz.data.ViewDataInputListData;
import com.tordanor.vrs.dgs.biz.db.InternalDataDSTDAO;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The Class DGSCacheManager.
 */
public class DGSCacheManager {

	/** The log. */
	private static Log log = LogFactory.getLog(DGSCacheManager.class);

	/** The dgs cache managers. */
	private static Hashtable<Integer,DGSCacheManager> dgsCacheManagers = 
									new Hashtable<Integer,DGSCacheManager>();

	/** The tid. */
	private int tid;
	
	/** The use dgs cache. */
	private boolean useDGSCache;
	
	/** The cache cleanup in millis. */
	private int cacheCleanupInMillis;
	
	/** The cache data lifetime in secs. */
	private int cacheDataLifetimeInSecs;

	/** The ds pool. */
	private HashMap<String,DGSCacheWrapper> dsPool = new HashMap<String,DGSCacheWrapper>();

	/** The monitor. */
	private Timer monitor = new Timer(true);

	/** The last monitor run time. */
	private long lastMonitorRunTime = 0;

	/** The monitor running. */
	private boolean monitorRunning = false;

	/**
	 * The Class DGSCacheMonitor.
	 */
	private class DGSCacheMonitor extends TimerTask {
		
		/** The tid. */
		private int tid;
		
		/** The data lifetime. */
		private int dataLifetime;

		/**
		 * Instantiates a new dGS cache monitor.
		 * 
		 * @param tid
		 *            the tid
		 * @param dataLifetime
		 *            the data lifetime
		 * @param pool
		 *            the pool
		 */
		public DGSCacheMonitor(int tid, int dataLifetime, HashMap<String,DGSCacheWrapper> pool) {

			this.tid = tid;
			this.dataLifetime = dataLifetime;
		}

		/* (non-Javadoc)
		 * @see java.util.TimerTask#run()
		 */
		public void run() {

			// Locks the same pool object that getCachedData waits on, so an eviction never
			// interleaves with a lookup or a status change.
			synchronized (dsPool) {

				log.info(VRMUtility.getTenancyPrefix(tid) + "DGSCacheMonitor: Started run method");
				GregorianCalendar now = new GregorianCalendar();
				// Shifting now back by the lifetime turns it into a cutoff: with a 10 second
				// lifetime, a run at 12:00:30 removes active entries last accessed before
				// 12:00:20.
				now.add(GregorianCalendar.SECOND,-1 * this.dataLifetime);

				// Keys are collected first and removed after the loop, because removing from a
				// HashMap while iterating its key set throws ConcurrentModificationException.
				ArrayList<String> onesToDel = new ArrayList<String>();

				log.info(VRMUtility.getTenancyPrefix(tid) + "DGSCacheMonitor: There are currently " + dsPool.size() + " items in the cache.");
				Iterator<String> itrKeys = dsPool.keySet().iterator();
				while (itrKeys.hasNext()) {

					String key = itrKeys.next();

					DGSCacheWrapper wrap = dsPool.get(key);
					log.info(VRMUtility.getTenancyPrefix(tid) + "DGSCacheMonitor: Checking:" +wrap.toString() + " for "  + key + "");

					// Only active entries are aged; a placeholder still being generated is skipped
					// however old it is, and its owning thread either activates it or removes it.
					if (wrap.status.equals("A")) {

						GregorianCalendar dsTime = new GregorianCalendar();
						dsTime.setTime(wrap.lastAccessTime);

						if (dsTime.before(now)) {
							onesToDel.add(key);
							log.info(VRMUtility.getTenancyPrefix(tid) + "DGSCacheMonitor: Entry will be deleted from cache for " + key + "");
						}
					}
				}

				for (int i=0; i<onesToDel.size(); i++) {
					dsPool.remove(onesToDel.get(i));
				}

				// Wakes waiting requesters so that any whose entry was just evicted re-check and
				// generate it themselves.
				dsPool.notifyAll();

				// Once the pool is empty, the task cancels itself and clears monitorRunning, so
				// the next lookup or insert schedules a fresh task through startCacheMonitor.
				if (dsPool.size() == 0) {
					log.info(VRMUtility.getTenancyPrefix(tid) + "DGSCacheMonitor: DGS Cache is now empty so stopping the monitor.");
					monitorRunning = false;
					this.cancel();
				}

				// Records a heartbeat that startCacheMonitor compares with twice the cleanup
				// period to detect a task that has stopped running.
				lastMonitorRunTime = System.currentTimeMillis();
				log.info(VRMUtility.getTenancyPrefix(tid) + "DGSCacheMonitor: Finished run method");
			}
		}
	}

	/**
	 * Instantiates a new dGS cache manager.
	 * 
	 * @param tid
	 *            the tid
	 */
	private DGSCacheManager(int tid) {

		// Each setting falls back to a default when the property is missing, unparsable or cannot
		// be read: caching off, a 10 second cleanup period and a 10 second data lifetime.
		this.tid = tid;

		try {
			this.useDGSCache = VRMUtility.convertToBoolean(
					FilePropertyManager.getProperty(tid, "USE_DGS_CACHE", "/config/VRSLocal.properties"));
		}
		catch (Exception vfe) {
			this.useDGSCache = false;
		}

		try {
			// The property is given in seconds and converted to milliseconds, so a value of 30
			// gives a 30000 ms timer period.
			this.cacheCleanupInMillis = VRMUtility.convertToInt(
					FilePropertyManager.getProperty(tid, "DGS_CACHE_CLEANUP_PERIOD", "/config/VRSLocal.properties"),10) * 1000;
			// Non-positive periods are replaced because Timer.schedule throws
			// IllegalArgumentException for a period of zero or less.
			if (this.cacheCleanupInMillis <= 0) {
				this.cacheCleanupInMillis = 10000;
			}
		}
		catch (Exception vfe) {
			this.cacheCleanupInMillis = 10000;
		}

		try {
			this.cacheDataLifetimeInSecs = VRMUtility.convertToInt(
					FilePropertyManager.getProperty(tid, "DGS_CACHE_DATA_LIFETIME", "/config/VRSLocal.properties"),10);
			if (this.cacheDataLifetimeInSecs <= 0) {
				this.cacheDataLifetimeInSecs = 10;
			}
		}
		catch (Exception vfe) {
			this.cacheDataLifetimeInSecs = 10;
		}
	}

	/**
	 * Gets the single instance of DGSCacheManager.
	 * @param tid
	 *            the tid
	 * @return single instance of DGSCacheManager
	 */
	private synchronized static DGSCacheManager getInstance(int tid) {

		// The method is static and synchronized, so only one manager is ever created per tenant
		// id, and all later calls with that id share its pool and timer.
		DGSCacheManager dgsCacheManager = dgsCacheManagers.get(tid);
		if (dgsCacheManager == null) {
			dgsCacheManager = new DGSCacheManager(tid);
			dgsCacheManagers.put(tid, dgsCacheManager);
		}

		return dgsCacheManager;
	}

	/**
	 * Gets the cached data.
	 * 
	 * @param tid
	 *            the tid
	 * @param conn
	 *            the conn
	 * @param dstInputLD
	 *            the dst input ld
	 * @return the cached data
	 * @throws VermilionNonFatalException
	 *             the vermilion non fatal exception
	 * @throws VermilionFatalException
	 *             the vermilion fatal exception
	 */
	public static DSInstanceListData getCachedData(int tid, Connection conn, 
			ViewDataInputListData dstInputLD)
	throws VermilionNonFatalException, VermilionFatalException {

		DGSCacheManager dgsCacheManager = DGSCacheManager.getInstance(tid);

		return dgsCacheManager.getCachedData(conn, dstInputLD);
	}

	/**
	 * Gets the cached data.
	 * 
	 * @param conn
	 *            the conn
	 * @param dstInputLD
	 *            the dst input ld
	 * @return the cached data
	 * @throws VermilionNonFatalException
	 *             the vermilion non fatal exception
	 * @throws VermilionFatalException
	 *             the vermilion fatal exception
	 */
	private DSInstanceListData getCachedData(Connection conn, 
			ViewDataInputListData dstInputLD)
	throws VermilionNonFatalException, VermilionFatalException {

		// If either the tenant setting or the request's own flag is off, the cache is bypassed
		// entirely and nothing is stored.
		if (!this.useDGSCache) {
			return DGSProcessor.getData(this.tid, conn, dstInputLD);
		}
		else if (!dstInputLD.getUseDGSCache()) {
			return DGSProcessor.getData(this.tid, conn, dstInputLD);
		}

		// Two requests share an entry only when their toString results match exactly.
		String key = dstInputLD.toString();
		log.info(VRMUtility.getTenancyPrefix(tid) + "DGSCacheManager: Entered getCachedData for " + key);

		DGSCacheWrapper wrap = null;
		// "W" means wait and look again; "G" means this thread owns a placeholder and must
		// generate. The loop ends only by returning cached data or by reaching "G".
		String action = "W";

		while (action.equals("W")) {

			synchronized (this.dsPool) {
				if (this.dsPool.containsKey(key)) {
					// Called on hits as well, so a monitor that was cancelled or has stalled gets
					// restarted.
					startCacheMonitor();
					wrap = this.dsPool.get(key);
					// An entry that is not active is a placeholder another thread is still
					// filling.
					if (!wrap.status.equals("A")) {
						action = "W";
					}
					else {
						// DGS data already exists in the cache
						// so we need to check for updates before returning it

						Date lastUpdateDate = getLastDSTInstanceUpdate(conn, 
								wrap.dstData.getUnderlyingDSInstanceIds());

						// The check runs while the pool lock is held, so a slow query blocks every
						// cache user of this tenant. Regeneration happens when the database date
						// exists and either no date was recorded at generation or the database date
						// is later: cached at 10:00 and updated at 10:05 forces it, while a null
						// database date serves the cached copy.
						if ((lastUpdateDate != null) && ((wrap.lastUpdate == null) 
								|| (lastUpdateDate.after(wrap.lastUpdate)))) {
							// If there are new updates then we'll force regeneration
							action = "G";

							// Wipe this data out from the collection
							wrap = new DGSCacheWrapper();
							// Putting a fresh placeholder over the stale entry makes other threads
							// wait while this one regenerates.
							this.dsPool.put(key,wrap);
						}
						else {
							// Return data
							wrap.lastAccessTime = new Date();
							// Refreshing the access time on every hit means the monitor measures
							// idle time from the last read, not from creation.
							wrap.accessedCt++;
							log.info(VRMUtility.getTenancyPrefix(tid) + "DGSCacheManager: Returning data from cache for " + key);
							// A deep clone is returned, so callers never hold a reference to the
							// cached object.
							return (DSInstanceListData) VRSUtility.deepClone(wrap.dstData);
						}
					}
				}
				else {
					// Inserting the placeholder under the lock before generating ensures only the
					// first thread for a key generates; later threads see a non-active entry and
					// wait.
					action = "G";
					wrap = new DGSCacheWrapper();
					this.dsPool.put(key,wrap);
					startCacheMonitor();
				}

				if (action.equals("W")) {
					try {
						log.info(VRMUtility.getTenancyPrefix(tid) + "DGSCacheManager: Data retrieval is already in progress by another thread for " + key + ". Waiting");
						// wait releases the pool lock. Any notifyAll, whether from a finished or
						// failed generation for any key or from a monitor run, wakes this thread,
						// which then loops and re-checks; an interrupt restores the thread's
						// interrupt status and ends the call with an exception.
						this.dsPool.wait();
						log.info(VRMUtility.getTenancyPrefix(tid) + "DGSCacheManager: Data retrieval was already in progress by another thread for " + key + ". Checking again.");
					}
					catch (InterruptedException ie) {
						log.info(VRMUtility.getTenancyPrefix(tid) + "DGSCacheManager: Thread for " + key + " was interrupted while waiting.");
						Thread.currentThread().interrupt();
						throw new VermilionFatalException("Error in getCachedData of DGSCacheManager.:" + ie.getMessage(),
								10);
					}
				}
			}
		}

		// Generation runs without the lock so other keys are served meanwhile; only this thread
		// holds the placeholder.
		try {
			log.info(VRMUtility.getTenancyPrefix(tid) + "DGSCacheManager: Getting data and storing in cache for " + key);

			GregorianCalendar start = new GregorianCalendar();
			wrap.dstData = DGSProcessor.getData(this.tid, conn, dstInputLD);
			wrap.lastUpdate = getLastDSTInstanceUpdate(conn, wrap.dstData.getUnderlyingDSInstanceIds());
			GregorianCalendar end = new GregorianCalendar();

			wrap.timeTakenMS = end.getTimeInMillis() - start.getTimeInMillis();

			// Activating the entry and notifying happen under the lock together, so a woken waiter
			// always sees the data and the active status.
			synchronized (this.dsPool) {
				wrap.lastAccessTime = new Date();
				wrap.status = "A";

				this.dsPool.notifyAll();
				log.info(VRMUtility.getTenancyPrefix(tid) + "DGSCacheManager: Exiting getCachedData for " + key);
			}
			return (DSInstanceListData) VRSUtility.deepClone(wrap.dstData);
		}
		catch (Exception e) {
			// Non-fatal errors are rethrown with a warning; fatal ones are logged with the stack
			// trace and rethrown; any other exception is wrapped in a VermilionFatalException with
			// code 10.
			if (e instanceof VermilionNonFatalException){
				log.warn(VRMUtility.getTenancyPrefix(tid) + "Non Fatal Error in getCachedData of DGSCacheManager.:" + e.getMessage());
				throw (VermilionNonFatalException) e;
			}
			else {
				log.error(VRMUtility.getTenancyPrefix(tid) + "Error in getCachedData of DGSCacheManager.:" + e.getMessage(), e);

				if (e instanceof VermilionFatalException) {
					throw (VermilionFatalException) e;
				}
				else {
					throw new VermilionFatalException("Error in getCachedData of DGSCacheManager.:" + e.getMessage(),
							10);
				}
			}
		}
		finally {

			// On failure the entry is still a placeholder, so it is removed and waiters are woken;
			// one of them then inserts its own placeholder and tries again. After success the
			// status is "A" and the entry stays.
			if (!wrap.status.equals("A")) {
				synchronized (this.dsPool) {
					this.dsPool.remove(key);
					this.dsPool.notifyAll();
				}
			}
		}
	}

	/**
	 * Start cache monitor.
	 */
	private void startCacheMonitor() {
		// A new task is scheduled when none is running or when the last run is older than twice
		// the cleanup period: with a 10000 ms period, a task silent for over 20 seconds gets
		// replaced. The first run is immediate, then it repeats every period.
		synchronized (this.dsPool) {
			if (!this.monitorRunning
					|| (this.lastMonitorRunTime < (System.currentTimeMillis() 
							- this.cacheCleanupInMillis *2 ))) {
				log.info(VRMUtility.getTenancyPrefix(tid) + "DGSCacheManager: Starting the monitor");

				try {
					this.monitor.schedule(new DGSCacheMonitor(this.tid ,this.cacheDataLifetimeInSecs,
							this.dsPool) ,new Date(),this.cacheCleanupInMillis);
				}
				catch (IllegalStateException ise) {
					// Monitor timer left in illegal state so reset it
					log.warn(VRMUtility.getTenancyPrefix(tid) + "DGSCacheManager: Cache monitor timer has been left in an illegal state");
					log.info(VRMUtility.getTenancyPrefix(tid) + "DGSCacheManager: Resetting monitor timer and restarting");
					// Timer.schedule throws IllegalStateException once the timer is cancelled or
					// its thread has died, so a new daemon timer takes its place before scheduling
					// again.
					this.monitor.cancel();
					this.monitor = new Timer(true);

					this.monitor.schedule(new DGSCacheMonitor(this.tid ,this.cacheDataLifetimeInSecs,
							this.dsPool) ,new Date(),this.cacheCleanupInMillis);
				}

				this.monitorRunning = true;
			}
			else {
				log.info(VRMUtility.getTenancyPrefix(tid) + "DGSCacheManager: Monitor already running");
			}
		}
	}

	/**
	 * Gets the last dst instance update.
	 * 
	 * @param conn
	 *            the conn
	 * @param dstInstanceIds
	 *            the dst instance ids
	 * @return the last dst instance update
	 */
	private Date getLastDSTInstanceUpdate(Connection conn, ArrayList<Integer> dstInstanceIds) {

		// Any failure is logged and null is returned, which getCachedData treats as no newer
		// update, so the cached data is still served.
		InternalDataDSTDAO internalDataDSTDAO = null;
		Date lastDt = null;
		
		try {
			internalDataDSTDAO = new InternalDataDSTDAO(conn);
			lastDt = internalDataDSTDAO.getLastUpdateDate(this.tid, dstInstanceIds);
		} 
		catch (Exception e) {
			if (e instanceof VermilionNonFatalException){
				log.warn(VRMUtility.getTenancyPrefix(tid) + "Non Fatal Error in getLastDSTInstanceUpdate of DGSCacheManager.:" + e.getMessage());
			}
			else {
				log.error(VRMUtility.getTenancyPrefix(tid) + "Error in getLastDSTInstanceUpdate() of DGSCacheManager. ERROR    :" + e.getMessage(),e);
			}
		}

		return lastDt;
	}
}
