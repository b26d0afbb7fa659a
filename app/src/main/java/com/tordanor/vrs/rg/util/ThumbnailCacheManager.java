/*
 * Keeps, per tenant, a cache of thumbnail metadata in tbPool and serves thumbnail images stored
 * through the thumbnail image service. A request whose entry is missing, stale or invalid gets a
 * fresh wrapper and starts generation through the instant preview service. Until that finishes,
 * the caller gets the previous data, the component's default thumbnail, an in-progress placeholder
 * or the error result. Two daemon timers take over from there: the status checker polls report
 * instances and starts queued default generations up to a limit. The cache monitor evicts expired,
 * invalid or timed-out entries, serialises the pool to disk and purges old images. All cache state
 * is read and changed while synchronized on tbPool, and each timer task stops itself when it has
 * nothing left to do.
 */
package com.tordanor.vrs.rg.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.FilePropertyManager;
import com.tordanor.vrs.common.util.TenantConfigUtility;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.rg.biz.bd.RgBD;
import com.tordanor.vrs.rg.biz.data.RGDeleteInstanceData;
import com.tordanor.vrs3.common.ejb3.utility.LocalEJB3ServiceLocator;
import com.tordanor.vrs3.reportdefinition.ejb3.dto.ComponentDefinitionDTO;
import com.tordanor.vrs3.rg2.ejb3.dto.RgReportRevisionDTO;
import com.tordanor.vrs3.rg2.ejb3.dto.ThumbnailImageDTO;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.imgscalr.Scalr;

/**
 * Instances are built only through getInstance, one per tenant id; the public static methods are
 * the entry points and each delegates to that tenant's instance.
 */
public class ThumbnailCacheManager {

    // The logger instance
    private static Log log = LogFactory.getLog(ThumbnailCacheManager.class);

    /**
     * Filled lazily by getInstance; the shown code never removes an entry, so a tenant's manager
     * and its timers live for the rest of the process.
     */
    private static Hashtable<Integer, ThumbnailCacheManager> cacheManagers = new Hashtable<Integer, ThumbnailCacheManager>();

    /**
     * WAITING_TO_START marks default generations held back by inProgressDefaultRGLimit;
     * IN_PROGRESS entries are polled by the status checker; AVAILABLE and ABORTED stay put until a
     * refresh, a retry or eviction.
     */
    public enum ThumbnailStatus {
        WAITING_TO_START, IN_PROGRESS, AVAILABLE, ABORTED, TIMED_OUT
    }

    /**
     * RETRY is the starting value and means nothing is started; GENERATE is chosen for a missing
     * entry and REGENERATE for a stale, invalid or retried one.
     */
    public enum ThumbnailAction {
        RETRY, GENERATE, REGENERATE
    }

    /**
     * Tenant id; it goes into every log prefix and every service call this manager makes.
     */
    private int tid;

    /**
     * Period of the cache monitor: 1000 * 60 = 60,000 ms by default, overridden by
     * THUMBNAIL_CLEANUP_IN_MILLIS.
     */
    private int cacheCleanupInMillis = 1000 * 60;
    /**
     * Period of the status checker: 3,000 ms by default, overridden by
     * THUMBNAIL_STATUS_CHECK_IN_MILLIS.
     */
    private int cacheStatusCheckInMillis = 1000 * 3;
    /**
     * 60*60*24*30*3 = 7,776,000 seconds, which fits in an int. Available entries not accessed
     * within this span are evicted, and the same cutoff is passed to the image cleanup.
     */
    private int cacheLifetimeInSecs = (60 * 60 * 24 * 30 * 3); // 3 months
    /**
     * An in-progress entry is timed out only after this many milliseconds, and only if no
     * generation has completed within the same span either.
     */
    private int generationTimeoutInMillis = (1000 * 60);
    /**
     * Default generation waits when this many entries are IN_PROGRESS. The count covers every
     * IN_PROGRESS entry in the pool, request thumbnails as well as defaults.
     */
    private int inProgressDefaultRGLimit = 5;
    /**
     * Used only to size the stripes of the default mark drawn by addDefaultMark.
     */
    private int thumbnailImageDPI = 96;
    /**
     * Format used to encode images written to the database by saveImageToDB.
     */
    private String thumbnailImageFormat = "png";
    /**
     * Directory holding the generated thumbnail files read by getThumbnailData and the tbcache.ser
     * backup; set by getConfigSettings before restoreThumbnailCache needs it.
     */
    private String generatedImagePath;
    /**
     * Keys are request key strings, or the component id as a string for default thumbnails. The
     * map also serves as the lock for all cache state. It is assigned once during construction,
     * either from the backup file or as a new empty map.
     */
    private HashMap<String, ThumbnailCacheWrapper> tbPool;

    /**
     * Each Timer outlives the tasks it runs: a task that cancels itself leaves the Timer usable,
     * so startMonitorThreads can schedule a new task on it later.
     */
    private Timer monitor = new Timer(true); // Running as a daemon
    private Timer statusChecker = new Timer(true); // Running as a daemon
    /**
     * True while a task is scheduled. startMonitorThreads sets them and the tasks clear them under
     * the tbPool lock just before cancelling, so the next added wrapper schedules a fresh task.
     */
    private boolean monitorRunning = false;
    private boolean statusCheckerRunning = false;
    /**
     * Time of the last completed or aborted generation seen by the status checker. For example,
     * with a 60,000 ms timeout, an entry started 90 s ago is kept if some other generation
     * finished 20 s ago, because the queue is still moving.
     */
    private AtomicLong lastCompletedGenerationTime = new AtomicLong(0);

    /**
     * Sentinel ids carried by errorData and inProgData; the monitor treats an AVAILABLE entry
     * holding the error id as invalid and drops it.
     */
    private static final long ERROR_IMAGE_ID = 0;
    private static final long IN_PROGRESS_IMAGE_ID = 1;

    /**
     * Shared result objects built once in initialiseDefaultThumbnailData and handed out as the
     * same instance on every call, so callers must not change them.
     */
    private ThumbnailData errorData;
    private ThumbnailData inProgData;

    /**
     * Periodic eviction, backup and database cleanup, run every cacheCleanupInMillis while the
     * pool is non-empty.
     */
    private class ThumbnailCacheMonitor extends TimerTask {

        public ThumbnailCacheMonitor() {
            log.info(VRMUtility.getTenancyPrefix(tid) + "New ThumbnailCacheMonitor TimerTask thread created");
        }

        public void run() {

            log.info(VRMUtility.getTenancyPrefix(tid) + "ThumbnailCacheMonitor: Started run method");

            // The cutoff is now minus the lifetime, for example 90 days back with the default
            // 7,776,000 seconds; it is used for eviction here and again for the database cleanup.
            GregorianCalendar now = new GregorianCalendar();
            now.add(Calendar.SECOND, -1 * cacheLifetimeInSecs);

            // Keys are gathered first and removed after the loop, because removing from a HashMap
            // while iterating its entry set would throw ConcurrentModificationException.
            ArrayList<String> wrappersToRemove = new ArrayList<String>();
            ArrayList<Long> timedOutReportInstances = new ArrayList<Long>();
            synchronized (tbPool) {
                log.info(VRMUtility.getTenancyPrefix(tid) + "ThumbnailCacheMonitor: There are currently " + tbPool.size() + " items in the cache.");
                for (Map.Entry<String, ThumbnailCacheWrapper> poolEntry : tbPool.entrySet()) {
                    String key = poolEntry.getKey();
                    ThumbnailCacheWrapper wrap = poolEntry.getValue();
                    log.info(VRMUtility.getTenancyPrefix(tid) + "ThumbnailCacheMonitor: Checking:" + wrap.toString() + " for " + key);
                    // An AVAILABLE entry is evicted when its last access is older than the cutoff.
                    // It is evicted at once if it holds no data or holds the error image id.
                    if (ThumbnailStatus.AVAILABLE.equals(wrap.getStatus())) {
                        GregorianCalendar accessTime = new GregorianCalendar();
                        accessTime.setTime(wrap.getLastAccessTime());
                        if (wrap.getThumbnailData()!=null && wrap.getThumbnailData().getThumbnailImageId()!=ERROR_IMAGE_ID) {
                            if (accessTime.before(now)) {
                                wrappersToRemove.add(key);
                                log.info(VRMUtility.getTenancyPrefix(tid) + "ThumbnailCacheMonitor: Entry will be deleted from cache for " + key);
                            }
                        } else {
                            wrappersToRemove.add(key);
                            log.info(VRMUtility.getTenancyPrefix(tid) + "ThumbnailCacheMonitor: Invalid entry will be deleted from cache for " + key);
                        }
                    } else if (ThumbnailStatus.IN_PROGRESS.equals(wrap.getStatus())) {
                        // Both conditions must hold. Entries in any other status, such as
                        // WAITING_TO_START or ABORTED, are never evicted by this loop.
                        if (wrap.getStartTimeInMS() <= (System.currentTimeMillis() - generationTimeoutInMillis) &&
                            lastCompletedGenerationTime.get() <= (System.currentTimeMillis() - generationTimeoutInMillis))
                        {
                            wrappersToRemove.add(key);
                            // A zero id means no generation request was recorded for the entry, so
                            // only positive ids are queued for cancellation.
                            if (wrap.getReportInstanceId()>0) timedOutReportInstances.add(wrap.getReportInstanceId());
                            log.info(VRMUtility.getTenancyPrefix(tid) + "ThumbnailCacheMonitor: Generation timeout. Entry will be deleted from cache for " + key);
                        }
                    }
                }
                for (int i=0 ; i<wrappersToRemove.size(); i++) tbPool.remove(wrappersToRemove.get(i));

                // Cancellation runs while the lock is still held, so requests and the status
                // checker wait until these service calls return.
                for (long reportInstanceId : timedOutReportInstances) {
                    cancelReportInstance(reportInstanceId);
                }

                // The pool is written out on every run, even when nothing was removed, so the file
                // follows the pruned pool.
                backupThumbnailCache();

                // cancel stops only this task. The flag is reset under the same lock so that
                // addWrapperToThumbnailPool can restart the monitor.
                if (tbPool.size()==0) {
                    log.info(VRMUtility.getTenancyPrefix(tid) + "ThumbnailCacheMonitor: Thumbnail Cache is now empty so stopping the timer.");
                    monitorRunning = false;
                    cancel();
                }
            }

            // Runs outside the lock and only when something was evicted; images not accessed since
            // the same cutoff are removed through the service.
            if (wrappersToRemove.size()>0) cleanupThumbnailImagesInDB(now.getTime());

            log.info(VRMUtility.getTenancyPrefix(tid) + "ThumbnailCacheMonitor: Finished run method");
        }
    }

    /**
     * Polls generation progress every cacheStatusCheckInMillis while any entry is IN_PROGRESS or
     * WAITING_TO_START.
     */
    private class ThumbnailStatusChecker extends TimerTask {

        public ThumbnailStatusChecker() {
            log.info(VRMUtility.getTenancyPrefix(tid) + "New ThumbnailStatusChecker TimerTask thread created");
        }

        public void run() {

            synchronized (tbPool) {
                // Stops when nothing is queued or running; the flag is reset before cancel so the
                // next added wrapper restarts the checker.
                if (isInProgressThumbnail()==false) {
                    log.info(VRMUtility.getTenancyPrefix(tid) + "ThumbnailStatusChecker: No more in progress thumbnails so stopping the status checker.");
                    statusCheckerRunning = false;
                    cancel();
                } else {
                    for (Map.Entry<String, ThumbnailCacheWrapper> poolEntry : tbPool.entrySet()) {
                        String key = poolEntry.getKey();
                        ThumbnailCacheWrapper wrap = poolEntry.getValue();
                        if (wrap!=null) {
                            // Only entries with a recorded report instance can be polled; an
                            // in-progress entry whose id is still zero is skipped on this tick.
                            if (ThumbnailStatus.IN_PROGRESS.equals(wrap.getStatus()) && wrap.getReportInstanceId()>0) {
                                checkThumbnailGenerationStatus(key, wrap);
                            } else if (ThumbnailStatus.WAITING_TO_START.equals(wrap.getStatus()) && getInProgressThumbnailCount()<inProgressDefaultRGLimit) {
                                // Status is set before the call so the entry counts toward the
                                // limit; on failure generateDefaultThumbnail switches it to
                                // ABORTED. The service call runs inside the lock here.
                                wrap.setStatus(ThumbnailStatus.IN_PROGRESS);
                                ThumbnailCacheManager.this.generateDefaultThumbnail(wrap.getComponentId(), wrap);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Config must load first, because restoring the cache needs generatedImagePath and may
     * schedule the timers with the configured periods. The result of the final service call is
     * discarded; if any step throws, getInstance registers no manager.
     */
    private ThumbnailCacheManager(int tid) throws VermilionFatalException {
        this.tid = tid;
        getConfigSettings(tid);
        initialiseDefaultThumbnailData();
        LocalEJB3ServiceLocator.getInstance().getInstantPreviewService().getClientWidgetInfo(tid);
    }

    private void initialiseDefaultThumbnailData() {

        // Restoring first guarantees tbPool is non-null, since it falls back to an empty map when
        // there is no backup.
        restoreThumbnailCache();

        // The error result carries retry false, while the in-progress placeholder below carries
        // retry true.
        errorData = new ThumbnailData();
        errorData.setThumbnailImageId(ERROR_IMAGE_ID);
        errorData.setRetry(false);

        inProgData = new ThumbnailData();
        inProgData.setThumbnailImageId(IN_PROGRESS_IMAGE_ID);
        inProgData.setRetry(true);
    }

    /**
     * Serialises the whole map, wrappers included, over tbcache.ser on each call. An IOException
     * is logged and not propagated, so the in-memory cache carries on unchanged.
     */
    private void backupThumbnailCache() {
        synchronized (tbPool) {
            try {
                log.info(VRMUtility.getTenancyPrefix(tid) + "Backing up thumbnail cache.");
                // Holding the tbPool lock here is re-entrant when called from the monitor, which
                // already owns it.
                OutputStream file = new FileOutputStream(generatedImagePath+"/tbcache.ser");
                OutputStream buffer = new BufferedOutputStream(file);
                ObjectOutput output = new ObjectOutputStream(buffer);
                try{
                    // Closing the ObjectOutputStream in finally also flushes and closes the
                    // buffered and file streams it wraps.
                    output.writeObject(tbPool);
                } finally {
                    output.close();
                }
                log.info(VRMUtility.getTenancyPrefix(tid) + "Thumbnail cache saved.");
            }
            catch (IOException ex) {
                log.warn("Cannot backup thumbnail cache.", ex);
            }
        }
    }

    /**
     * Loads the map written by backupThumbnailCache. Any failure, such as a missing file,
     * unreadable content or the wrong object type, is logged and leaves an empty pool.
     */
    @SuppressWarnings("unchecked")
    private void restoreThumbnailCache() {
        try {
            log.info(VRMUtility.getTenancyPrefix(tid) + "Restoring thumbnail cache.");
            InputStream file = new FileInputStream(generatedImagePath+"/tbcache.ser");
            InputStream buffer = new BufferedInputStream(file);
            ObjectInput input;
            try {
                input = new ObjectInputStream (buffer);
            } catch (IOException e) {
                file.close();
                throw e;
            }
            try{
                // The cast checks only that the object is a HashMap; the generic types are erased,
                // so key and value types are not verified here.
                tbPool = (HashMap<String, ThumbnailCacheWrapper>)input.readObject();
            } finally {
                input.close();
            }
            // Timers start right after a successful load, so restored in-progress entries are
            // polled and expired ones evicted without waiting for a new request.
            startMonitorThreads();
            log.info(VRMUtility.getTenancyPrefix(tid) + "Thumbnail cache restored.");
        }
        catch (Exception ex) {
            log.warn("Cannot restore thumbnail cache.", ex);
            tbPool = new HashMap<String, ThumbnailCacheWrapper>();
        }
    }

    /**
     * Builds the thumbnail directory from the root path, tenant prefix and generated-file path,
     * with the literal thumbnails appended directly. Each numeric setting falls back to its field
     * default, with a warning, when lookup or conversion throws.
     */
    private void getConfigSettings(int tid) throws VermilionFatalException {
        String rootPath;
        String tenancyPrefix;
        String path;

        // These three path lookups sit outside any try block, so a failure here propagates out of
        // the constructor.
        rootPath = FilePropertyManager.getProperty(tid, "ROOT_DATA_PATH", "VRSGlobal.properties");
        tenancyPrefix = TenantConfigUtility.getTenancySpecificDirectoryPrefix(tid);
        path = FilePropertyManager.getProperty(tid, "RG_GENERATED_FILE", "/config/VRSLocal.properties");
        generatedImagePath = VRMUtility.concatenateFilePathComponents(rootPath, tenancyPrefix, path) + "thumbnails";

        try {cacheCleanupInMillis = VRMUtility.convertToInt(FilePropertyManager.getProperty(tid, "THUMBNAIL_CLEANUP_IN_MILLIS", "/config/VRSLocal.properties"));}
        catch(Exception e) { log.warn(VRMUtility.getTenancyPrefix(this.tid)+"Invalid or missing value for " + "THUMBNAIL_CLEANUP_IN_MILLIS" + " in local properties. Using default of " + cacheCleanupInMillis); }
        try {cacheStatusCheckInMillis = VRMUtility.convertToInt(FilePropertyManager.getProperty(tid, "THUMBNAIL_STATUS_CHECK_IN_MILLIS", "/config/VRSLocal.properties"));}
        catch(Exception e) { log.warn(VRMUtility.getTenancyPrefix(this.tid)+"Invalid or missing value for " + "THUMBNAIL_STATUS_CHECK_IN_MILLIS" + " in local properties. Using default of " + cacheStatusCheckInMillis); }
        try {cacheLifetimeInSecs = VRMUtility.convertToInt(FilePropertyManager.getProperty(tid, "THUMBNAIL_LIFETIME_IN_SECS", "/config/VRSLocal.properties"));}
        catch(Exception e) { log.warn(VRMUtility.getTenancyPrefix(this.tid)+"Invalid or missing value for " + "THUMBNAIL_LIFETIME_IN_SECS" + " in local properties. Using default of " + cacheLifetimeInSecs); }
        try {generationTimeoutInMillis = VRMUtility.convertToInt(FilePropertyManager.getProperty(tid, "THUMBNAIL_RG_TIMEOUT_IN_MILLIS", "/config/VRSLocal.properties"));}
        catch(Exception e) { log.warn(VRMUtility.getTenancyPrefix(this.tid)+"Invalid or missing value for " + "THUMBNAIL_RG_TIMEOUT_IN_MILLIS" + " in local properties. Using default of " + generationTimeoutInMillis); }
        try {inProgressDefaultRGLimit = VRMUtility.convertToInt(FilePropertyManager.getProperty(tid, "THUMBNAIL_DEFAULT_RG_LIMIT", "/config/VRSLocal.properties"));}
        catch(Exception e) { log.warn(VRMUtility.getTenancyPrefix(this.tid)+"Invalid or missing value for " + "THUMBNAIL_DEFAULT_RG_LIMIT" + " in local properties. Using default of " + inProgressDefaultRGLimit); }

        // Format and DPI are read with tenant 1 from the global properties, so every tenant's
        // manager shares these two values.
        try {thumbnailImageFormat = FilePropertyManager.getProperty(1, "THUMBNAIL_IMAGE_FORMAT", "VRSGlobal.properties");}
        catch(Exception e) {log.warn("Invalid or missing value for " + "THUMBNAIL_IMAGE_FORMAT" + " in global properties. Using default of " + thumbnailImageFormat); }
        try {thumbnailImageDPI = VRMUtility.convertToInt(FilePropertyManager.getProperty(1, "THUMBNAIL_IMAGE_DPI", "VRSGlobal.properties"));}
        catch(Exception e) {log.warn("Invalid or missing value for " + "THUMBNAIL_IMAGE_DPI" + " in global properties. Using default of " + thumbnailImageDPI); }

    }

    /**
     * The static lock means two threads never build two managers for one tenant. Construction,
     * including the backup file read and the service calls, runs while holding it.
     */
    private static synchronized ThumbnailCacheManager getInstance(int tid) throws VermilionFatalException {
        ThumbnailCacheManager thumbnailCacheManager = cacheManagers.get(tid);
        if (thumbnailCacheManager == null) {
            thumbnailCacheManager = new ThumbnailCacheManager(tid);
            cacheManagers.put(tid, thumbnailCacheManager);
        }
        return thumbnailCacheManager;
    }


    /**
     * Returns encoded image bytes by id; the tenant's manager is created on first use.
     */
    public static byte[] getImage(int tid, long imageId, boolean isDefault, boolean isSmall, String imageFormat) throws IOException, VermilionFatalException {
        return getInstance(tid).getImage(imageId, isDefault, isSmall,  imageFormat);
    }

    /**
     * The default mark is drawn at full size before scaling, so the stripes shrink along with the
     * image. imageFormat is the output format for both steps.
     */
    private byte[] getImage(long imageId, boolean isDefault, boolean isSmall, String imageFormat) throws IOException {

        log.info(VRMUtility.getTenancyPrefix(tid) + "Entered getImage for imageId " + imageId);
        // A lookup failure yields an empty array, which is returned as is when neither flag is
        // set.
        byte[] imageContent = getImageFromDB(tid, imageId);

        if (isDefault) {
            imageContent = addDefaultMark(imageContent, imageFormat);
        }
        if (isSmall) {
            imageContent = makeSmallImageWithImgScalr(imageContent, imageFormat, Scalr.Method.BALANCED);
        }
        return imageContent;
    }

    /**
     * Treats an image as valid only when the service returns a record with a non-empty blob. A
     * service failure also counts as invalid, which makes callers regenerate the thumbnail.
     */
    private boolean validImage(long imageId) {
        log.info(VRMUtility.getTenancyPrefix(tid) + "Validating imageId " + imageId);
        boolean valid = false;
        try {
            ThumbnailImageDTO imageDTO = LocalEJB3ServiceLocator.getInstance().getThumbnailImageService().getDetails(tid, imageId, false);
            if (imageDTO!=null && imageDTO.getThumbnailImageBlob().length > 0) valid = true;
        } catch (VermilionFatalException e) {
            log.warn(VRMUtility.getTenancyPrefix(tid) + "Error retrieving image " + imageId);
        }
        return valid;
    }

    /**
     * Fixed width of 102 pixels, with height kept in proportion by integer division. For example,
     * 800x600 gives 600*102/800 = 76, from 76.5 truncated.
     */
    private byte[] makeSmallImage(byte[] fileContents, String imageFormat) throws IOException {
        ByteArrayOutputStream baos = null;
        try {
            // Read in the source image from the byte content.
            BufferedImage srcImage = ImageIO.read(new ByteArrayInputStream(fileContents));
            int srcWidth = srcImage.getWidth();
            int srcHeight = srcImage.getHeight();
            int smallWidth = 102;
            int smallHeight = (srcHeight*102)/srcWidth;
            BufferedImage scaledImage = new BufferedImage(smallWidth, smallHeight, srcImage.getType());
            Graphics2D g = scaledImage.createGraphics();

            g.drawImage(srcImage, 0, 0, smallWidth, smallHeight, null);
            baos = new ByteArrayOutputStream();
            ImageIO.write(scaledImage, imageFormat, baos);
            baos.flush();
            return baos.toByteArray();
        } finally {
            if (baos!=null) baos.close();
        }
    }

    /**
     * Same sizing as makeSmallImage, but the resize is done by imgscalr with the given quality
     * method. Example: a 400x300 source becomes 102x76, since 300*102/400 = 76.5 truncates to 76.
     */
    private byte[] makeSmallImageWithImgScalr(byte[] fileContents, String imageFormat, Scalr.Method method) throws IOException {
        ByteArrayOutputStream baos = null;
        try {
            // Read in the source image from the byte content.
            BufferedImage srcImage = ImageIO.read(new ByteArrayInputStream(fileContents));
            if (srcImage == null) throw new IOException("Unable to decode thumbnail image");
            int srcWidth = srcImage.getWidth();
            int srcHeight = srcImage.getHeight();
            int smallWidth = 102;
            int smallHeight = (srcHeight*102)/srcWidth;
            // Because the height already matches the source proportions, the target box and the
            // aspect ratio agree and the result is 102 pixels wide.
            BufferedImage newImage = Scalr.resize(srcImage, method, smallWidth, smallHeight);
            baos = new ByteArrayOutputStream();
            ImageIO.write(newImage, imageFormat, baos);
            baos.flush();
            return baos.toByteArray();
        } finally {
            if (baos!=null) baos.close();
        }
    }

    /**
     * Stamps nested right triangles onto the top-left corner of the decoded image and re-encodes
     * it in imageFormat.
     */
    private byte[] addDefaultMark(byte[] fileContents, String imageFormat) throws IOException {
        ByteArrayOutputStream baos = null;
        // At the default 96 DPI, 2.4*96/72 = 3.2, which truncates to 3 pixels per stripe.
        int stripeWidthInPx = (int)( 2.4*thumbnailImageDPI/72 );
        try {
            BufferedImage srcImage = ImageIO.read(new ByteArrayInputStream(fileContents));
            if (srcImage == null) throw new IOException("Unable to decode thumbnail image");
            Graphics2D g = srcImage.createGraphics();
            g.setColor(Color.BLACK);
            // Largest first, alternating black and white: each smaller triangle paints over the
            // previous one, leaving diagonal bands. At 3 pixels the legs are 15, 12, 9, 6 and 3
            // pixels, and the fourth point closes each polygon at the origin.
            g.fillPolygon(new int[] {0, 5*stripeWidthInPx, 0, 0}, new int[] {0, 0, 5*stripeWidthInPx, 0}, 4);
            g.setColor(Color.WHITE);
            g.fillPolygon(new int[] {0, 4*stripeWidthInPx, 0, 0}, new int[] {0, 0, 4*stripeWidthInPx, 0}, 4);
            g.setColor(Color.BLACK);
            g.fillPolygon(new int[] {0, 3*stripeWidthInPx, 0, 0}, new int[] {0, 0, 3*stripeWidthInPx, 0}, 4);
            g.setColor(Color.WHITE);
            g.fillPolygon(new int[] {0, 2*stripeWidthInPx, 0, 0}, new int[] {0, 0, 2*stripeWidthInPx, 0}, 4);
            g.setColor(Color.BLACK);
            g.fillPolygon(new int[] {0, stripeWidthInPx, 0, 0}, new int[] {0, 0, stripeWidthInPx, 0}, 4);
            baos = new ByteArrayOutputStream();
            ImageIO.write(srcImage, imageFormat, baos);
            return baos.toByteArray();
        } finally {
            if (baos!=null) baos.close();
        }
    }

    /**
     * A missing record and a VermilionFatalException both give an empty array; other exceptions
     * from the lookup propagate to getImage.
     */
    private byte[] getImageFromDB(int tid, long imageId) {
        byte[] imageBytes = new byte[0];
        try {
            ThumbnailImageDTO imageDTO = LocalEJB3ServiceLocator.getInstance().getThumbnailImageService().getDetails(tid, imageId, true);
            if (imageDTO != null) imageBytes = imageDTO.getThumbnailImageBlob();
        } catch (VermilionFatalException e) {
            log.warn(VRMUtility.getTenancyPrefix(tid) + "Unable to find thumbnail image: " + imageId);
        }

        return imageBytes;
    }

    /**
     * Removes images not accessed since cutoffDate through the service; a failure is logged and
     * the cache is left as it is.
     */
    private void cleanupThumbnailImagesInDB(Date cutoffDate) {
        try {
            log.warn(VRMUtility.getTenancyPrefix(this.tid)+
                    "Cleaning unused thumbnail images from DB not accessed since: " + cutoffDate);
            LocalEJB3ServiceLocator.getInstance().getThumbnailImageService().cleanupThumbnailImages(this.tid, cutoffDate);
        } catch (VermilionFatalException e) {
            log.warn(VRMUtility.getTenancyPrefix(this.tid)+"Unable to remove images from DB");
        }
    }

    /**
     * Besides measuring, this decodes the generated file and stores it in the database under the
     * report instance id. That makes it the step that persists a finished thumbnail.
     */
    private Dimension getImageDimensions (int tid, Long reportInstanceId, Long userId, String imageFilePath) throws IOException {
        BufferedImage srcImage = ImageIO.read(new File(imageFilePath));
        // The save happens before the dimensions are returned; a save failure is swallowed inside
        // saveImageToDB, so measuring still succeeds.
        saveImageToDB(tid, reportInstanceId, userId, srcImage);
        return new Dimension(srcImage.getWidth(), srcImage.getHeight());
    }

    /**
     * Decodes the blob only to read its size; nothing is stored.
     */
    private Dimension getImageDimensions (int tid, byte[] imageBytes) throws IOException {
        InputStream in = new ByteArrayInputStream(imageBytes);
        BufferedImage srcImage = ImageIO.read(in);
        return new Dimension(srcImage.getWidth(), srcImage.getHeight());
    }

    /**
     * Encodes the image in thumbnailImageFormat and creates a record keyed by tenant and report
     * instance, stamped with the user and the current time.
     */
    private void saveImageToDB(int tid, Long reportInstanceId, Long userId,
            BufferedImage srcImage) throws IOException {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ImageIO.write(srcImage, thumbnailImageFormat, baos);
        baos.flush();
        byte[] imageBytes = baos.toByteArray();

        // Create DTO
        ThumbnailImageDTO imageDTO = new ThumbnailImageDTO(Integer.valueOf(tid), reportInstanceId);
        imageDTO.setThumbnailImageBlob(imageBytes);
        imageDTO.setModifiedById(userId);
        imageDTO.setUpdatedDate(new Date());
        // A create failure is logged at info level and swallowed, so callers still mark the entry
        // available. A later validImage check on that id may then fail and trigger regeneration.
        try {
            LocalEJB3ServiceLocator.getInstance().getThumbnailImageService().create(imageDTO);
        } catch (VermilionFatalException e) {
            log.info(VRMUtility.getTenancyPrefix(tid)+"Unable to create thumbnail image in database for report instance: " + reportInstanceId);
        }
    }

    /**
     * Entry point for thumbnail requests; it returns at once with cached data or a fallback and
     * never waits for generation.
     */
    public static ThumbnailData getThumbnail(int tid, ThumbnailRequest thumbnailRequest)
            throws VermilionNonFatalException, VermilionFatalException {
        return getInstance(tid).getCachedThumbnail(thumbnailRequest);
    }

    /**
     * Decides under the lock what the request needs, then starts generation after releasing it,
     * because startThumbnailGeneration calls the service and takes the lock again. The return
     * value is one of: cached data, previous data, the error result or the default thumbnail.
     */
    private ThumbnailData getCachedThumbnail(ThumbnailRequest thumbnailRequest)
            throws VermilionNonFatalException, VermilionFatalException {
        ThumbnailCacheWrapper wrap = null;
        ThumbnailData oldThumbnailData = null;
        ThumbnailAction action = ThumbnailAction.RETRY;
        // Default lookups key by component id string instead, so both kinds of entry share one
        // map.
        String key = getThumbnailKey(thumbnailRequest);

        // Default requests bypass the per-request entry entirely.
        if (thumbnailRequest.isGetDefault()) {
            log.info(VRMUtility.getTenancyPrefix(tid) + "Default thumbnail requested: " + key);
            return getDefaultThumbnail(thumbnailRequest);
        }

        log.info(VRMUtility.getTenancyPrefix(tid) + "Entered getCachedThumbnail for " + key);

        synchronized (tbPool) {
            if (tbPool.containsKey(key)) {
                wrap = tbPool.get(key);
                // Nothing is started for an entry already queued or running; control falls through
                // to the default thumbnail.
                if (ThumbnailStatus.IN_PROGRESS.equals(wrap.getStatus()) || ThumbnailStatus.WAITING_TO_START.equals(wrap.getStatus())) {
                    log.info(VRMUtility.getTenancyPrefix(tid) + "Thumbnail is in-progress: " + key);
                } else {
                    // If the update date cannot be read, the epoch is returned, which is never
                    // after a stored date; a lookup failure alone never marks an entry dirty.
                    Date lastUpdateDate = getLastComponentUpdate(thumbnailRequest, true);
                    // Dirty when both names are known and differ, or the component changed after
                    // the wrapper's last update. For example, a wrapper updated at 10:00 and a
                    // component edited at 10:05 means regenerate.
                    if ((thumbnailRequest.getComponentName()!=null && wrap.getComponentName()!=null &&
                            !thumbnailRequest.getComponentName().equals(wrap.getComponentName())) ||
                        (lastUpdateDate!=null && wrap.getLastUpdate()!=null && lastUpdateDate.after(wrap.getLastUpdate()))) {
                        // Previous data is kept only if it was AVAILABLE, so the caller can still
                        // see it while the new thumbnail generates.
                        if (ThumbnailStatus.AVAILABLE.equals(wrap.getStatus())) oldThumbnailData = wrap.getThumbnailData();
                        log.info(VRMUtility.getTenancyPrefix(tid) + "Thumbnail found but is dirty - need to regenerate: " + key);
                        // A fresh wrapper replaces the old one under the same key; the old wrapper
                        // is discarded.
                        wrap = new ThumbnailCacheWrapper(thumbnailRequest.getComponentId(), thumbnailRequest.getComponentName());
                        addWrapperToThumbnailPool(key, wrap);
                        action = ThumbnailAction.REGENERATE;
                    } else {
                        if (ThumbnailStatus.AVAILABLE.equals(wrap.getStatus())) {
                            // The database is checked on each hit, so a missing image leads to
                            // regeneration instead of a broken reference.
                            if (validImage(wrap.getThumbnailData().getThumbnailImageId())) {
                                // Marking the access pushes back the monitor's eviction cutoff for
                                // this entry.
                                wrap.accessed();
                                log.info(VRMUtility.getTenancyPrefix(tid) + "Returning thumbnail from cache for " + key);
                                return wrap.getThumbnailData();
                            } else {
                                log.info(VRMUtility.getTenancyPrefix(tid) + "Thumbnail image is invalid - need to regenerate: " + key);
                                wrap = new ThumbnailCacheWrapper(thumbnailRequest.getComponentId(), thumbnailRequest.getComponentName());
                                addWrapperToThumbnailPool(key, wrap);
                                action = ThumbnailAction.REGENERATE;
                            }
                        } else if (ThumbnailStatus.ABORTED.equals(wrap.getStatus())) {
                            GregorianCalendar accessTime = new GregorianCalendar();
                            accessTime.setTime(wrap.getLastAccessTime());
                            // Back-off grows with the retry count: the wait is last access plus
                            // retryCount + 1 minutes. For example, an entry with retry count 2
                            // aborted at 10:00 may retry after 10:03.
                            accessTime.add(Calendar.MINUTE, wrap.getRetryCount() + 1);
                            if (accessTime.before(new GregorianCalendar())) {
                                log.info(VRMUtility.getTenancyPrefix(tid) + "Retry generation for aborted thumbnail " + key);
                                // The same wrapper is reused and put back so the timers restart;
                                // what resetForRegeneration changes lives in the wrapper class.
                                wrap.resetForRegeneration();
                                addWrapperToThumbnailPool(key, wrap);
                                action = ThumbnailAction.REGENERATE;
                            } else {
                                log.info(VRMUtility.getTenancyPrefix(tid) + "Thumbnail generation aborted, try for the default: " + key);
                                // This changes the caller's request object. Any status other than
                                // AVAILABLE or ABORTED leaves the action at RETRY, so the default
                                // is returned without starting anything.
                                thumbnailRequest.setGetDefault(true);
                                return getDefaultThumbnail(thumbnailRequest);
                            }
                        }
                    }
                }
            } else {
                // The initial status of the new wrapper comes from the ThumbnailCacheWrapper
                // constructor.
                log.info(VRMUtility.getTenancyPrefix(tid) + "Thumbnail not found need to generate: " + key);
                wrap = new ThumbnailCacheWrapper(thumbnailRequest.getComponentId(), thumbnailRequest.getComponentName());
                addWrapperToThumbnailPool(key, wrap);
                action = ThumbnailAction.GENERATE;
            }
        }
        // If starting fails, startThumbnailGeneration has already marked the wrapper ABORTED. The
        // caller then gets the error result rather than the default.
        if (ThumbnailAction.GENERATE.equals(action) || ThumbnailAction.REGENERATE.equals(action)) {
            try {
                startThumbnailGeneration(thumbnailRequest, key);
            } catch (Exception e) {
                log.warn(VRMUtility.getTenancyPrefix(tid) + "Error starting new thumbnail generation: " + key, e);
                return getErrorThumbnail();
            }
        }

        // Built from the previous data with flags false and true, unlike the default paths, which
        // pass true as the second flag.
        if (oldThumbnailData!=null) {
            log.info(VRMUtility.getTenancyPrefix(tid) + "Regenerating existing thumbnail, so returning old one while new one generates: " + key);
            return new ThumbnailData(oldThumbnailData, false, true);
        }
        // The default lookup may itself start a default generation for the component.
        log.info(VRMUtility.getTenancyPrefix(tid) + "Thumbnail not yet available, so returning default thumbnail: " + key);
        return getDefaultThumbnail(thumbnailRequest);
    }

    /**
     * Replaces any wrapper under the key and makes sure both timers run; every shown caller holds
     * the tbPool lock.
     */
    private void addWrapperToThumbnailPool(String key, ThumbnailCacheWrapper wrap) {
        log.info(VRMUtility.getTenancyPrefix(tid) + "Adding new wrapper to cache for key " + key);
        tbPool.put(key, wrap);
        startMonitorThreads();
    }

    private void startMonitorThreads() {
        if (!monitorRunning) {
            log.info(VRMUtility.getTenancyPrefix(tid) + "Starting the cache monitor");
            // The first run is immediate, then repeats at the configured period with fixed delay
            // between runs.
            monitor.schedule(new ThumbnailCacheMonitor(), new Date(), cacheCleanupInMillis);
            monitorRunning = true;
        }
        if (!statusCheckerRunning) {
            log.info(VRMUtility.getTenancyPrefix(tid) + "Starting the status checker");
            statusChecker.schedule(new ThumbnailStatusChecker(), new Date(), cacheStatusCheckInMillis);
            statusCheckerRunning = true;
        }
    }

    /**
     * Callers must hold the tbPool lock, since this iterates the shared map; only IN_PROGRESS
     * counts, not WAITING_TO_START.
     */
    private int getInProgressThumbnailCount() {
        int inProgressThumbnailCount = 0;
        for (ThumbnailCacheWrapper wrap : tbPool.values()) {
            if (ThumbnailStatus.IN_PROGRESS.equals(wrap.getStatus()))
                inProgressThumbnailCount++;
        }
        return inProgressThumbnailCount;
    }

    /**
     * Stops at the first IN_PROGRESS or WAITING_TO_START entry; the status checker uses this to
     * decide whether to keep running.
     */
    private boolean isInProgressThumbnail() {
        boolean isInProgressThumbnail = false;
        for (ThumbnailCacheWrapper wrap : tbPool.values()) {
            if (ThumbnailStatus.IN_PROGRESS.equals(wrap.getStatus()) ||
                    ThumbnailStatus.WAITING_TO_START.equals(wrap.getStatus())) {
                isInProgressThumbnail = true;
                break;
            }
        }
        return isInProgressThumbnail;
    }

    /**
     * Always the same shared instance, with image id 0 and retry false.
     */
    private ThumbnailData getErrorThumbnail() throws VermilionFatalException {
        log.info(VRMUtility.getTenancyPrefix(tid) + "Returning error result");
        return errorData;
    }

    /**
     * Always the same shared instance, with image id 1 and retry true.
     */
    private ThumbnailData getInProgressThumbnail() throws VermilionFatalException {
        log.info(VRMUtility.getTenancyPrefix(tid) + "Returning in progress result");
        return inProgData;
    }

    /**
     * Same decision pattern as getCachedThumbnail, keyed by component id. Before generating, it
     * tries to reuse a thumbnail instance recorded on the component. The limit on concurrent
     * generations applies only through reGenerateDefaultThumbnail.
     */
    private ThumbnailData getDefaultThumbnail(ThumbnailRequest thumbnailRequest)
            throws VermilionFatalException, VermilionNonFatalException {
        ThumbnailCacheWrapper wrap = null;
        ThumbnailData oldThumbnailData = null;
        ThumbnailAction action = ThumbnailAction.RETRY;
        // Keyed by component id alone, so every request for the same component shares one default
        // entry.
        String key = Long.toString(thumbnailRequest.getComponentId());
        log.info(VRMUtility.getTenancyPrefix(tid) + "Entered getDefaultThumbnail for " + key);

        synchronized (tbPool) {
            if (tbPool.containsKey(key)) {
                wrap = tbPool.get(key);
                if (ThumbnailStatus.IN_PROGRESS.equals(wrap.getStatus()) || ThumbnailStatus.WAITING_TO_START.equals(wrap.getStatus())) {
                    log.info(VRMUtility.getTenancyPrefix(tid) + "Default thumbnail is in-progress: " + key);
                } else {
                    // Unlike request entries, default entries are judged dirty only by update
                    // date; the component name is not compared.
                    Date lastUpdateDate = getLastComponentUpdate(thumbnailRequest, true);
                    if (lastUpdateDate!=null && wrap.getLastUpdate()!=null && lastUpdateDate.after(wrap.getLastUpdate())) {
                        if (ThumbnailStatus.AVAILABLE.equals(wrap.getStatus())) oldThumbnailData = wrap.getThumbnailData();
                        log.info(VRMUtility.getTenancyPrefix(tid) + "Default thumbnail found but is dirty - need to regenerate: " + key);
                        wrap = new ThumbnailCacheWrapper(thumbnailRequest.getComponentId());
                        wrap.setDefault(true);
                        addWrapperToThumbnailPool(key, wrap);
                        action = ThumbnailAction.REGENERATE;
                    } else {
                        if (ThumbnailStatus.AVAILABLE.equals(wrap.getStatus())) {
                            if (validImage(wrap.getThumbnailData().getThumbnailImageId())) {
                                wrap.accessed();
                                log.info(VRMUtility.getTenancyPrefix(tid) + "Returning default thumbnail from cache for " + key);
                                // The third flag is true when this default is served in place of a
                                // request-specific thumbnail.
                                return new ThumbnailData(wrap.getThumbnailData(), true, !thumbnailRequest.isGetDefault());
                            } else {
                                log.info(VRMUtility.getTenancyPrefix(tid) + "Default thumbnail image is invalid - need to regenerate: " + key);
                                wrap = new ThumbnailCacheWrapper(thumbnailRequest.getComponentId());
                                wrap.setDefault(true);
                                addWrapperToThumbnailPool(key, wrap);
                                action = ThumbnailAction.REGENERATE;
                            }
                        } else if (ThumbnailStatus.ABORTED.equals(wrap.getStatus())) {
                            GregorianCalendar accessTime = new GregorianCalendar();
                            accessTime.setTime(wrap.getLastAccessTime());
                            accessTime.add(Calendar.MINUTE, wrap.getRetryCount() + 1);
                            if (accessTime.before(new GregorianCalendar())) {
                                log.info(VRMUtility.getTenancyPrefix(tid) + "Retry generation for aborted thumbnail " + key);
                                wrap.resetForRegeneration();
                                addWrapperToThumbnailPool(key, wrap);
                                action = ThumbnailAction.REGENERATE;
                            } else {
                                // When a retry is not yet due, the error result is returned, since
                                // there is no further fallback.
                                log.info(VRMUtility.getTenancyPrefix(tid) + "Default thumbnail generation was aborted: " + key);
                                return getErrorThumbnail();
                            }
                        }
                    }
                }
            } else {
                log.info(VRMUtility.getTenancyPrefix(tid) + "Default thumbnail not in cache: " + key);
                // A missing entry gets the wrapper built with the component name, whereas the
                // refresh paths above build it from the id alone.
                wrap = new ThumbnailCacheWrapper(thumbnailRequest.getComponentId(), thumbnailRequest.getComponentName());
                wrap.setDefault(true);
                addWrapperToThumbnailPool(key, wrap);
                action = ThumbnailAction.GENERATE;
            }
        }
        // On REGENERATE the stored-instance lookup is skipped, so imageDTO and revision stay null.
        // That case falls to reGenerateDefaultThumbnail below.
        if (ThumbnailAction.GENERATE.equals(action) || ThumbnailAction.REGENERATE.equals(action))  {
            // See if thumbnail instance id on component
            RgReportRevisionDTO revision = null;
            ThumbnailImageDTO imageDTO = null;
            long thumbnailInstanceId = 0;

            if (ThumbnailAction.GENERATE.equals(action)) {
                log.info(VRMUtility.getTenancyPrefix(tid) + "Checking for thumbnail instance id on component: " + key);
                // Zero means the component has no recorded instance or the lookup failed; either
                // way no stored image or report instance is tried.
                thumbnailInstanceId = getComponentThumbnailInstanceId(thumbnailRequest.getComponentId());
                if (thumbnailInstanceId>0) {
                    log.info(VRMUtility.getTenancyPrefix(tid) + "Checking for thumbnail instance id " + thumbnailInstanceId + " found on component: " + key);
                    try {
                        log.info(VRMUtility.getTenancyPrefix(tid) + "Checking for thumbnail image id: " + thumbnailInstanceId);
                        // Image ids equal report instance ids, because saveImageToDB keys records
                        // by report instance and getThumbnailData uses that id as the image id.
                        // Errors are ignored so the report instance check can follow.
                        imageDTO = LocalEJB3ServiceLocator.getInstance().getThumbnailImageService().getDetails(tid, thumbnailInstanceId, false);
                    } catch (Exception e) {
                        // Do nothing
                    }
                    // The report instance is looked up only when no usable stored image exists.
                    if (imageDTO==null || imageDTO.getThumbnailImageBlob().length==0) {
                        try {
                            log.info(VRMUtility.getTenancyPrefix(tid) + "No thumbnail image found for id " + thumbnailInstanceId + ", checking for report instance");
                            revision = getReportInstance(thumbnailInstanceId);
                        } catch (Exception e) {
                            // Do nothing
                        }
                    }
                }
            }
            // Check result status
            if (imageDTO!=null && imageDTO.getThumbnailImageBlob().length>0) {
                // There are three outcomes: a stored image is used directly; with no report
                // instance, or an aborted one, a new generation starts; otherwise the report
                // instance is either completed or still running.
                try {
                    log.info(VRMUtility.getTenancyPrefix(tid) + "Thumbnail image id " + thumbnailInstanceId + " found on component, getting data for thumbnail image: " + key);
                    // Only measures the stored blob; nothing is written to the database.
                    ThumbnailData imageTBData = getThumbnailData(key, imageDTO);
                    // The wrapper is fetched again because the lock was released and the entry may
                    // have been replaced or evicted meanwhile; if it is gone, nothing is updated.
                    synchronized (tbPool) {
                        wrap = tbPool.get(key);
                        if (wrap!=null) {
                            wrap.setLastUpdate(imageDTO.getUpdatedDate());
                            wrap.setLastAccessTime(new Date());
                            wrap.setThumbnailData(imageTBData);
                            wrap.setStatus(ThumbnailStatus.AVAILABLE);
                            wrap.setTimeTakenMS(System.currentTimeMillis() - wrap.getStartTimeInMS());
                        }
                    }
                    log.info(VRMUtility.getTenancyPrefix(tid) + "Returning default thumbnail from cache for " + key);
                    // A failure in this block, including reading the blob, falls to the catch and
                    // starts a fresh default generation instead.
                    return new ThumbnailData(wrap.getThumbnailData(), true, !thumbnailRequest.isGetDefault());
                } catch (Exception e) {
                    log.info(VRMUtility.getTenancyPrefix(tid) + "Error opening thumbnail image, regenerating thumbnail: " + key);
                    reGenerateDefaultThumbnail(thumbnailRequest.getComponentId(), wrap);
                }
            } else if (revision==null || reportRevisionAborted(revision)) {
                log.info(VRMUtility.getTenancyPrefix(tid) + "Invalid thumbnail instance id on component, start new default thumbnail generation: " + key);
                // This path also covers a component with no recorded instance and every
                // REGENERATE.
                reGenerateDefaultThumbnail(thumbnailRequest.getComponentId(), wrap);
            } else {
                // Passes false for includeUnderlyingStyles, whereas the dirty checks above pass
                // true.
                Date lastUpdateDate = getLastComponentUpdate(thumbnailRequest, false);
                // A completed instance is read from its generated file, stored in the database and
                // marked AVAILABLE at once, without a new generation.
                if (reportRevisionCompleted(revision)) {
                    try {
                        log.info(VRMUtility.getTenancyPrefix(tid) + "Thumbnail instance id " + thumbnailInstanceId + " found on component, getting data for thumbnail image: " + key);
                        ThumbnailData revisionTBData = getThumbnailData(key, revision);
                        synchronized (tbPool) {
                            wrap = tbPool.get(key);
                            if (wrap!=null) {
                                wrap.setLastUpdate(lastUpdateDate);
                                wrap.setLastAccessTime(new Date());
                                wrap.setThumbnailData(revisionTBData);
                                wrap.setStatus(ThumbnailStatus.AVAILABLE);
                                wrap.setTimeTakenMS(System.currentTimeMillis() - wrap.getStartTimeInMS());
                            }
                        }
                        log.info(VRMUtility.getTenancyPrefix(tid) + "Returning default thumbnail from cache for " + key);
                        return new ThumbnailData(wrap.getThumbnailData(), true, !thumbnailRequest.isGetDefault());
                    } catch (Exception e) {
                        log.info(VRMUtility.getTenancyPrefix(tid) + "Error opening thumbnail image, regenerating thumbnail: " + key);
                        reGenerateDefaultThumbnail(thumbnailRequest.getComponentId(), wrap);
                    }
                } else {
                    log.info(VRMUtility.getTenancyPrefix(tid) + "Thumbnail instance id " + thumbnailInstanceId + " found on component, adding to cache as in pogress: " + key);
                    // A running instance is only attached to the wrapper; the status checker polls
                    // it from the next tick and completes the entry.
                    synchronized (tbPool) {
                        wrap = tbPool.get(key);
                        if (wrap!=null) {
                            wrap.setReportInstanceId(thumbnailInstanceId);
                            wrap.setLastUpdate(lastUpdateDate);
                            wrap.setLastAccessTime(new Date());
                        }
                    }
                }
            }
        }
        // The previous default is returned with both flags true while the new one generates.
        if (oldThumbnailData!=null) {
            log.info(VRMUtility.getTenancyPrefix(tid) + "Regenerating existing default thumbnail, so returning old one while new one generates: " + key);
            return new ThumbnailData(oldThumbnailData, true, true);
        }
        log.info(VRMUtility.getTenancyPrefix(tid) + "No default thumbnail available, so returning in progress thumbnail: " + key);
        // Reached whenever no usable default is ready yet; the caller receives the shared
        // placeholder.
        return getInProgressThumbnail();
    }

    /**
     * Requests a thumbnail report instance for the request and records its id on the cached
     * wrapper, so the status checker can poll it.
     */
    private void startThumbnailGeneration(ThumbnailRequest thumbnailRequest, String key)
            throws VermilionNonFatalException, VermilionFatalException {
        ThumbnailCacheWrapper wrap = null;

        try {
            // The service call runs without the lock; only the wrapper update below takes it.
            log.info(VRMUtility.getTenancyPrefix(tid) + "Starting thumbnail generation for " + key);
            // Thumbnail instance
            long reportInstanceId =
                LocalEJB3ServiceLocator.getInstance().getInstantPreviewService().thumbnailInstance(tid, thumbnailRequest);
             // The wrapper is looked up again in case the monitor evicted it during the call; if
             // it is gone, the new instance id is only logged.
             synchronized (tbPool) {
                 wrap = tbPool.get(key);
                 if (wrap!=null) {
                    // Data is cleared and lastUpdate is set to now, so a component edit made after
                    // this moment marks the result dirty on a later request.
                    wrap.setThumbnailData(null);
                    wrap.setReportInstanceId(reportInstanceId);
                    wrap.setLastUpdate(new Date());
                    wrap.setLastAccessTime(new Date());
                 } else {
                     log.warn(VRMUtility.getTenancyPrefix(tid) + "Thumbnail generator could not find cached thumbnail wrapper for " + key);
                 }
             }
        } catch (Exception e) {
            log.warn(VRMUtility.getTenancyPrefix(tid) + "Error starting thumbnail generation for key " + key, e);
             synchronized (tbPool) {
                 wrap = tbPool.get(key);
                 if (wrap!=null) {
                     wrap.setLastUpdate(new Date());
                     wrap.setLastAccessTime(new Date());
                     // A zero id keeps the monitor from cancelling anything, and ABORTED brings in
                     // the retry back-off in the lookup methods.
                     wrap.setReportInstanceId(0);
                     wrap.setStatus(ThumbnailStatus.ABORTED);
                     wrap.setTimeTakenMS(System.currentTimeMillis() - wrap.getStartTimeInMS());
                 }
             }
             log.warn(VRMUtility.getTenancyPrefix(tid) + "Setting status to Aborted for " + key);

             // Non-fatal and fatal exceptions are rethrown as they are; any other exception is
             // wrapped in a VermilionFatalException carrying its message.
             if (e instanceof VermilionNonFatalException) {
                 log.warn(VRMUtility.getTenancyPrefix(tid)+"Non Fatal Error in startThumbnailGeneration of ThumbnailCacheManager.:"+e.getMessage());
                 throw (VermilionNonFatalException)e;
             } else {
                 log.error(VRMUtility.getTenancyPrefix(tid)+"Error in startThumbnailGeneration of ThumbnailCacheManager.:"+e.getMessage(), e);
                 if (e instanceof VermilionFatalException) {
                     throw (VermilionFatalException)e;
                 } else {
                     throw new VermilionFatalException("Error in startThumbnailGeneration of ThumbnailCacheManager.:"+e.getMessage(),
                             10);
                 }
             }
        }
    }

    /**
     * Called by the status checker with the tbPool lock held. It moves an entry to AVAILABLE or
     * ABORTED once its report instance reaches one of those states; any other state leaves it in
     * progress.
     */
    private void checkThumbnailGenerationStatus(String key, ThumbnailCacheWrapper wrap) {

        RgReportRevisionDTO revision = null;

        try {
            // A null result leaves the entry untouched until the next tick or the monitor's
            // timeout.
            revision = getReportInstance(wrap.getReportInstanceId());
            if (revision!=null) {
                log.info(VRMUtility.getTenancyPrefix(tid) + "Checking generation status for " + key +
                        ", report instance " + revision.getReportInstanceId());
                // Completion reads the generated file, which also stores it in the database,
                // before the status changes. If the file cannot be read, the exception leaves the
                // entry IN_PROGRESS for the next poll.
                if (reportRevisionCompleted(revision)) {
                    wrap.setLastAccessTime(new Date());
                    wrap.setThumbnailData(getThumbnailData(key, revision));
                    wrap.setStatus(ThumbnailStatus.AVAILABLE);
                    wrap.setTimeTakenMS(System.currentTimeMillis() - wrap.getStartTimeInMS());
                    setLastCompletedGenerationTime();
                    log.info(VRMUtility.getTenancyPrefix(tid) + "Setting status to Available for " + key);
                } else if (reportRevisionAborted(revision)){
                    wrap.setLastUpdate(new Date());
                    wrap.setLastAccessTime(new Date());
                    wrap.setReportInstanceId(0);
                    wrap.setStatus(ThumbnailStatus.ABORTED);
                    wrap.setTimeTakenMS(System.currentTimeMillis() - wrap.getStartTimeInMS());
                    setLastCompletedGenerationTime();
                    log.warn(VRMUtility.getTenancyPrefix(tid) + "Setting status to Aborted for " + key);
                }
            }
        } catch (Exception e) {
            // Errors are logged only; the entry keeps its status and is checked again on the next
            // tick.
            log.warn(VRMUtility.getTenancyPrefix(tid)+"Error in checkThumbnailGenerationStatus of ThumbnailCacheManager", e);
        }

    }

    /**
     * Compares with equals on the literals, so a null status never counts as completed.
     */
    private boolean reportRevisionCompleted(RgReportRevisionDTO revision) {
        return ("5".equals(revision.getReportStatus()) ||
                "5.1".equals(revision.getReportStatus()) ||
                "6".equals(revision.getReportStatus()));
    }

    /**
     * A status matching neither this nor reportRevisionCompleted leaves the entry in progress.
     */
    private boolean reportRevisionAborted(RgReportRevisionDTO revision) {
        return ("4".equals(revision.getReportStatus()) || "7".equals(revision.getReportStatus()));
    }

    /**
     * Every report instance lookup in this class goes through this call with the same fixed last
     * argument.
     */
    private RgReportRevisionDTO getReportInstance(long reportInstanceId) throws VermilionFatalException {
        return LocalEJB3ServiceLocator.getInstance().getInstantPreviewService().getRgReportRevisionDetails(tid, reportInstanceId, 1L);
    }

    /**
     * Builds metadata for a finished report instance. As a side effect it stores the generated
     * image in the database.
     */
    private ThumbnailData getThumbnailData(String key, RgReportRevisionDTO revision) throws IOException {
        ThumbnailData data = new ThumbnailData();
        // The generated file is expected directly under generatedImagePath, named by the report
        // name; a missing file raises an IOException to the caller.
        String filePath = generatedImagePath + "/" + revision.getReportName();
        Dimension imageSize = getImageDimensions(tid, revision.getReportInstanceId(),
                revision.getModifiedById(), filePath);
        data.setWidth((int)imageSize.getWidth());
        data.setHeight((int)imageSize.getHeight());
        // The image id is the report instance id, matching the database record created during
        // measuring.
        data.setThumbnailImageId(revision.getReportInstanceId());
        log.info(VRMUtility.getTenancyPrefix(tid) + "Setting details for thumbnail " + key + " image. Image id: " +
                data.getThumbnailImageId() + "; File: " + filePath + "; Dimensions: " + data.getWidth() + "," + data.getHeight());
        return data;
    }

    /**
     * Builds metadata for an image already stored; only the blob is decoded to measure it.
     */
    private ThumbnailData getThumbnailData(String key, ThumbnailImageDTO image) throws IOException {
        ThumbnailData data = new ThumbnailData();
        Dimension imageSize = getImageDimensions(tid, image.getThumbnailImageBlob());
        data.setWidth((int)imageSize.getWidth());
        data.setHeight((int)imageSize.getHeight());
        // Uses the stored record's own id, unlike the report-instance variant.
        data.setThumbnailImageId(image.getThumbnailImageId());
        log.info(VRMUtility.getTenancyPrefix(tid) + "Setting details for thumbnail " + key + " image. Image id: " +
                data.getThumbnailImageId() + "; Dimensions: " + data.getWidth() + "," + data.getHeight());
        return data;
    }

    /**
     * Always starts from a new wrapper, replacing whatever default entry the component had.
     */
    public static void generateDefaultThumbnail(int tid, long componentId) throws VermilionNonFatalException, VermilionFatalException {
        ThumbnailCacheManager cacheManager = getInstance(tid);
        cacheManager.generateDefaultThumbnail(componentId);
    }

    /**
     * Returns counts gathered from the tenant's current cache entries.
     */
    public static ThumbnailCacheStatus getThumbnailCacheStatus(int tid) throws VermilionNonFatalException, VermilionFatalException {
        ThumbnailCacheManager cacheManager = getInstance(tid);
        return cacheManager.getThumbnailCacheStatus();
    }

    /**
     * Counting runs under the lock, so the snapshot is consistent with one moment of the pool.
     */
    private ThumbnailCacheStatus getThumbnailCacheStatus() {
        ThumbnailCacheStatus status = new ThumbnailCacheStatus();
        synchronized (tbPool) {
            for (ThumbnailCacheWrapper wrap : tbPool.values()) {
                status.updateWrapperCount(wrap);
            }
        }
        return status;
    }

    /**
     * Queues the wrapper when the limit is reached, otherwise starts generation now. The count
     * includes this wrapper if it is already in the pool as IN_PROGRESS: with a limit of 5 and
     * four others running, it waits.
     */
    private void reGenerateDefaultThumbnail(long componentId, ThumbnailCacheWrapper wrap)
            throws VermilionNonFatalException, VermilionFatalException {
        boolean startNow;
        synchronized (tbPool) {
            if (getInProgressThumbnailCount()>=inProgressDefaultRGLimit) {
                wrap.setStatus(ThumbnailStatus.WAITING_TO_START);
            }
            startNow = ThumbnailStatus.IN_PROGRESS.equals(wrap.getStatus());
        }
        // The status is read while the lock is held; only an IN_PROGRESS wrapper starts here,
        // and a queued one is left for the status checker.
        if (startNow) {
            generateDefaultThumbnail(componentId, wrap);
        }
    }

    /**
     * The limit is checked before the new wrapper joins the pool, so it is not counted: with a
     * limit of 5 and four running, this one starts.
     */
    private void generateDefaultThumbnail(long componentId)
            throws VermilionNonFatalException, VermilionFatalException {
        ThumbnailCacheWrapper wrap = new ThumbnailCacheWrapper(componentId);
        wrap.setDefault(true);
        boolean startNow;
        synchronized (tbPool) {
            if (getInProgressThumbnailCount()>=inProgressDefaultRGLimit) {
                wrap.setStatus(ThumbnailStatus.WAITING_TO_START);
            }
            // Uses the same component-id key as getDefaultThumbnail, so any existing default entry
            // is replaced.
            addWrapperToThumbnailPool(Long.toString(componentId), wrap);
            startNow = ThumbnailStatus.IN_PROGRESS.equals(wrap.getStatus());
        }
        if (startNow) {
            generateDefaultThumbnail(componentId, wrap);
        }
    }


    /**
     * Asks the service for a default thumbnail instance and records its id. It does not set
     * IN_PROGRESS itself; callers decide that. It is called both without the lock and, from the
     * status checker, with it held.
     */
    private void generateDefaultThumbnail(long componentId, ThumbnailCacheWrapper wrap) {
        log.info(VRMUtility.getTenancyPrefix(tid) + "Generating default thumbnail for component " + componentId);
        try {
            wrap.setReportInstanceId(
                LocalEJB3ServiceLocator.getInstance().getInstantPreviewService().defaultThumbnailInstance(tid, componentId));
            wrap.setLastUpdate(new Date());
            wrap.setLastAccessTime(new Date());
        } catch (Exception e) {
            log.warn(VRMUtility.getTenancyPrefix(tid) + "Error starting default thumbnail generation for component " + componentId, e);
            wrap.setLastUpdate(new Date());
            wrap.setLastAccessTime(new Date());
            // On failure the entry becomes ABORTED with no instance, so the retry back-off applies
            // on later requests.
            wrap.setReportInstanceId(0);
            wrap.setStatus(ThumbnailStatus.ABORTED);
            wrap.setTimeTakenMS(System.currentTimeMillis() - wrap.getStartTimeInMS());
        }
    }

    /**
     * Returns 0 when the definition has no thumbnail instance or the lookup throws for any reason.
     */
    private Long getComponentThumbnailInstanceId(long componentDefinitionId) {
        try {
            ComponentDefinitionDTO componentDefinition =
                LocalEJB3ServiceLocator.getInstance().getInstantPreviewService().
                    findComponentDefinitionById(tid, componentDefinitionId);
            return (componentDefinition.getThumbnailInstanceId()==null ? 0L : componentDefinition.getThumbnailInstanceId().longValue());
        } catch (Exception e) {
            log.warn(VRMUtility.getTenancyPrefix(tid)+"Error in getComponentThumbnailInstanceId of ThumbnailCacheManager", e);
            return 0L;
        }
    }

    /**
     * On failure returns the epoch, which is never after a stored update date, so errors never
     * mark an entry dirty.
     */
    private Date getLastComponentUpdate(ThumbnailRequest thumbnailRequest, boolean includeUnderlyingStyles) {
        try {
            return LocalEJB3ServiceLocator.getInstance().getInstantPreviewService().
                getLastComponentUpdate(tid, thumbnailRequest.getComponentId(), includeUnderlyingStyles);
        } catch (Exception e) {
            log.warn(VRMUtility.getTenancyPrefix(tid)+"Error in getLastComponentUpdate of ThumbnailCacheManager", e);
            return new Date(0);
        }
    }

    /**
     * Deletes a timed-out report instance through RgBD using a one-item list. Lookup and delete
     * failures are logged only, so the cache eviction goes ahead regardless.
     */
    private void cancelReportInstance(long reportInstanceId) {
        if (reportInstanceId>0) {
            log.info(VRMUtility.getTenancyPrefix(tid)+"Cancelling RG request for timed out report instance: " + reportInstanceId);
            
            RgReportRevisionDTO reportInstance = null;
            try {
                reportInstance = getReportInstance(reportInstanceId);
            } catch (VermilionFatalException e) {
                log.warn(VRMUtility.getTenancyPrefix(tid) + "Error retrieving report instance " + reportInstanceId + " for cancellation", e);
                e.printStackTrace();
            }
            
            if (reportInstance != null) {
            	
            	// get a list of the report instance info
            	ViewCompListData deleteList = new ViewCompListData();
            	RGDeleteInstanceData delReport = new RGDeleteInstanceData();
            	// initialise request
    			delReport.setCompId(reportInstance.getReportInstanceId().intValue());
    			// The current lock count from the fetched instance is passed along with the id in
    			// the delete request.
    			delReport.setLockCount(reportInstance.getLockCount().intValue());
    			// add item to list
    			deleteList.add(delReport);
                // delete report instance
                try {
					RgBD.deleteReportInstanceDetails(tid, deleteList);
				} catch (Exception e) {
					 log.warn(VRMUtility.getTenancyPrefix(tid)+"Error cancelling RG request for timed out report instance: " + reportInstanceId);
				}
            }
        }
    }

    /**
     * The request supplies its own key string; equal key strings share one cache entry.
     */
    private String getThumbnailKey(ThumbnailRequest thumbnailRequest) {
        return thumbnailRequest.getKeyString();
    }

    /**
     * Records the current time; the cache monitor reads it when deciding whether an in-progress
     * entry has timed out.
     */
    private synchronized void setLastCompletedGenerationTime() {
        lastCompletedGenerationTime.set(System.currentTimeMillis());
    }
}
