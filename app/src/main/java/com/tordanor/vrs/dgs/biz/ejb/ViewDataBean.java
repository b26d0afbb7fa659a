/*
 * Session bean behind the ViewData remote interface, the door to the DGS engine: it builds a DST's
 * output data set through DGSProcessor (filtered, unfiltered or through the DGS cache), reads the
 * entities a DST is viewed by, keeps an instance's statuses, snapshot and history, answers its
 * sign-off checksum, and keeps the spreadsheet parse cache. Every call takes a connection from
 * ConnectionManager, works through DGSProcessor or the dgs DAOs, commits its writes (or rolls them
 * back on failure) and closes the connection. The session id the interface names is the tenancy id.
 */
package com.tordanor.vrs.dgs.biz.ejb;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.ConnectionManager;
import com.tordanor.vrs.common.util.TransactionHelper;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.VRSUtility;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.core.biz.data.EntityFieldQueryData;
import com.tordanor.vrs.core.biz.db.EntityTableDAO;
import com.tordanor.vrs.core.util.EntityHelper;
import com.tordanor.vrs.dgs.biz.data.DSInstanceListData;
import com.tordanor.vrs.dgs.biz.data.DSStatusData;
import com.tordanor.vrs.dgs.biz.data.DSStatusListData;
import com.tordanor.vrs.dgs.biz.data.EntityKeyFldListData;
import com.tordanor.vrs.dgs.biz.data.ExcelCacheData;
import com.tordanor.vrs.dgs.biz.data.ViewDSTData;
import com.tordanor.vrs.dgs.biz.data.ViewDataInputListData;
import com.tordanor.vrs.dgs.biz.data.ViewDataListData;
import com.tordanor.vrs.dgs.biz.db.EntityDSTDAO;
import com.tordanor.vrs.dgs.biz.db.EntityMaxDataPermDAO;
import com.tordanor.vrs.dgs.biz.db.ExcelCacheDAO;
import com.tordanor.vrs.dgs.biz.db.InstanceDAO;
import com.tordanor.vrs.dgs.biz.db.ViewDataStatusDAO;
import com.tordanor.vrs.dgs.util.DGSCacheManager;
import com.tordanor.vrs.dgs.util.DGSHelper;
import com.tordanor.vrs.dgs.util.DGSProcessor;

import java.sql.Connection;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * Each business method takes its own connection before its try block and closes it in finally, so
 * the bean holds no connection or data between calls; the lifecycle callbacks have nothing to do.
 * Methods that write commit before returning, and on either Vermilion exception roll back and
 * rethrow; pure reads neither commit nor roll back. The two snapshot methods mix DAO writes with a
 * fresh DGSProcessor build on the same connection, and the order of their commits decides what a
 * failure undoes.
 */
public class ViewDataBean implements SessionBean {

	private static final long serialVersionUID = 1L;

	private SessionContext sessionContext;

	public void ejbCreate() {
	}

	public void ejbActivate() {
	}

	public void ejbPassivate() {
	}

	public void ejbRemove() {
	}

	public void setSessionContext(SessionContext ctx) {
		this.sessionContext = ctx;
	}

	/**
	 * The entities of the DST, each by name with its definition, the highest data permission the
	 * caller's roles give on it, and its field definitions and rows.
	 */
	public ViewDataListData getViewDataInfo(int sessionId, ViewDSTData viewData) throws VermilionFatalException, VermilionNonFatalException {
		// Taken outside the try, so a failure to get a connection leaves nothing for finally to
		// close.
		Connection conn = ConnectionManager.getInstance().getConnection();
		try {
			ViewDataListData viewDataLD = new ViewDataListData();
			ViewCompListData entityLD = new EntityDSTDAO(conn).findByCriteria(sessionId, viewData.getCompId());
			for (ViewCompData entity : entityLD.getComponents()) {
				// The caller's user id goes on each entity so the permission and field look-ups
				// below run for that user.
				entity.setUserId(viewData.getUserId());
				EntityFieldQueryData query = new EntityFieldQueryData();
				query.setCompId(entity.getCompId());
				query.setUserId(viewData.getUserId());
				EntityKeyFldListData entityKeyFldLD = new EntityKeyFldListData();
				entityKeyFldLD.setEntityInfo(new EntityTableDAO(conn).findByPrimaryKey(sessionId, entity));
				// The DAO's result is cast to String and parsed, so a null or non-numeric
				// permission ends the call with an unchecked NumberFormatException.
				entityKeyFldLD.setMaxDataPerm(Integer.parseInt((String) new EntityMaxDataPermDAO(conn).findByCriteria(sessionId, entity)));
				entityKeyFldLD.setEntityData(EntityHelper.getFieldValues(sessionId, conn, query));
				viewDataLD.addEntity(entity.getCompName(), entityKeyFldLD);
			}
			// Read only: there is no commit, and no rollback on failure.
			return viewDataLD;
		} finally {
			ConnectionManager.getInstance().closeConnection(conn);
		}
	}

	public DSInstanceListData getOutputDS(int sessionId, ViewDataInputListData viewData) throws VermilionNonFatalException, VermilionFatalException {
		Connection conn = ConnectionManager.getInstance().getConnection();
		try {
			// DGSProcessor works on this connection, so whatever it writes while building the data
			// set stays uncommitted until the next line.
			DSInstanceListData instanceLD = DGSProcessor.getData(sessionId, conn, viewData);
			ConnectionManager.getInstance().commitTransaction(conn);
			return instanceLD;
		} catch (VermilionNonFatalException e) {
			TransactionHelper.rollback(conn);
			throw e;
		} catch (VermilionFatalException e) {
			TransactionHelper.rollback(conn);
			throw e;
		} finally {
			ConnectionManager.getInstance().closeConnection(conn);
		}
	}

	public DSInstanceListData getUnfilteredDS(int sessionId, ViewDataInputListData viewData) throws VermilionNonFatalException, VermilionFatalException {
		Connection conn = ConnectionManager.getInstance().getConnection();
		try {
			// Same commit and rollback pattern as getOutputDS, with the unfiltered build.
			DSInstanceListData instanceLD = DGSProcessor.getUnfilteredData(sessionId, conn, viewData);
			ConnectionManager.getInstance().commitTransaction(conn);
			return instanceLD;
		} catch (VermilionNonFatalException e) {
			TransactionHelper.rollback(conn);
			throw e;
		} catch (VermilionFatalException e) {
			TransactionHelper.rollback(conn);
			throw e;
		} finally {
			ConnectionManager.getInstance().closeConnection(conn);
		}
	}

	public DSInstanceListData getCachedDataWrapper(int sessionId, ViewDataInputListData viewData) throws VermilionNonFatalException, VermilionFatalException {
		Connection conn = ConnectionManager.getInstance().getConnection();
		try {
			// DGSCacheManager decides between a cached set and a fresh build; any writes it makes
			// are committed here.
			DSInstanceListData instanceLD = DGSCacheManager.getCachedData(sessionId, conn, viewData);
			ConnectionManager.getInstance().commitTransaction(conn);
			return instanceLD;
		} catch (VermilionNonFatalException e) {
			TransactionHelper.rollback(conn);
			throw e;
		} catch (VermilionFatalException e) {
			TransactionHelper.rollback(conn);
			throw e;
		} finally {
			ConnectionManager.getInstance().closeConnection(conn);
		}
	}

	/**
	 * The statuses of the instance whose id is given.
	 */
	public DSStatusListData getStatusList(int sessionId, String strDSInstanceId) throws VermilionFatalException, VermilionNonFatalException {
		Connection conn = ConnectionManager.getInstance().getConnection();
		try {
			// Read only, keyed by the instance id as text.
			return new ViewDataStatusDAO(conn).findByCriteria(sessionId, strDSInstanceId);
		} finally {
			ConnectionManager.getInstance().closeConnection(conn);
		}
	}

	/**
	 * Adds the status to its instance under the next status id and answers with the instance's
	 * statuses.
	 */
	public DSStatusListData createStatus(int sessionId, DSStatusData statusData) throws VermilionFatalException, VermilionNonFatalException {
		// The id is allocated through VRSUtility before any connection is taken here; a zero
		// result means none could be allocated, and the method throws fatal code 10 without
		// opening a connection.
		int statusId = VRSUtility.getNextID(sessionId, "tbl_dst_instance_status");
		if (statusId == 0) {
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(sessionId) + "No new status id could be allocated.", 10);
		}
		// Set on the caller's object, which the DAO inserts as is, so the caller's statusData
		// carries the new id afterwards.
		statusData.setDSStatusID(statusId);
		Connection conn = ConnectionManager.getInstance().getConnection();
		try {
			ViewDataStatusDAO statusDAO = new ViewDataStatusDAO(conn);
			statusDAO.createByCriteria(sessionId, statusData);
			// A status carrying a checksum also signs the instance's data with it, inside the same
			// transaction as the status insert.
			if (statusData.getDataChecksum() != null) {
				new InstanceDAO(conn).signData(sessionId, statusData.getDSInstanceID(), statusData.getDataChecksum());
			}
			// Committed before the read-back, so the returned list includes the status just added.
			statusDAO.commitTransaction();
			return statusDAO.findByCriteria(sessionId, String.valueOf(statusData.getDSInstanceID()));
		} catch (VermilionNonFatalException e) {
			TransactionHelper.rollback(conn);
			throw e;
		} catch (VermilionFatalException e) {
			TransactionHelper.rollback(conn);
			throw e;
		} finally {
			ConnectionManager.getInstance().closeConnection(conn);
		}
	}

	/**
	 * Drops the instance's snapshot (its current value; history stays) and answers with the data
	 * the DST now gives for the same request.
	 */
	public DSInstanceListData removeSnapshot(int sessionId, DSInstanceListData instanceList) throws VermilionNonFatalException, VermilionFatalException {
		Connection conn = ConnectionManager.getInstance().getConnection();
		try {
			InstanceDAO instanceDAO = new InstanceDAO(conn);
			// Removal is committed at once, before the rebuild; if getData then fails, only the
			// rebuild is rolled back and the snapshot stays removed.
			instanceDAO.removeByCriteria(sessionId, instanceList);
			instanceDAO.commitTransaction();
			// The request the instance was originally built from, reused with the instance id and
			// the snapshot-remove flag so the processor knows the context.
			ViewDataInputListData inputLD = instanceList.getViewDataInputListData();
			inputLD.setDSInstanceID(instanceList.getDSInstanceID());
			inputLD.setSnapshotRemove(true);
			DSInstanceListData instanceLD = DGSProcessor.getData(sessionId, conn, inputLD);
			// Second commit, for anything getData wrote while rebuilding.
			ConnectionManager.getInstance().commitTransaction(conn);
			return instanceLD;
		} catch (VermilionNonFatalException e) {
			TransactionHelper.rollback(conn);
			throw e;
		} catch (VermilionFatalException e) {
			TransactionHelper.rollback(conn);
			throw e;
		} finally {
			ConnectionManager.getInstance().closeConnection(conn);
		}
	}

	/**
	 * Takes a new snapshot of the instance: its current value becomes history when the tenant
	 * keeps snapshot history (DGS_SNAPSHOT_HISTORY) and is dropped otherwise, the DST's data is
	 * built afresh for the same request and stored as the instance's current value.
	 */
	public DSInstanceListData refreshSnapshot(int sessionId, DSInstanceListData instanceList) throws VermilionNonFatalException, VermilionFatalException {
		Connection conn = ConnectionManager.getInstance().getConnection();
		try {
			InstanceDAO instanceDAO = new InstanceDAO(conn);
			// History is written before the removal, so the current value is copied while it still
			// exists.
			if (DGSHelper.isSnapShotHistoryRequired(sessionId)) {
				instanceDAO.createHistory(sessionId, instanceList);
			}
			// Nothing is committed until the new value is stored, so a failure anywhere rolls back
			// history, removal and rebuild together.
			instanceDAO.removeByCriteria(sessionId, instanceList);

			ViewDataInputListData inputLD = instanceList.getViewDataInputListData();
			inputLD.setDSInstanceID(instanceList.getDSInstanceID());
			inputLD.setSnapshotRefresh(true);
			DSInstanceListData instanceLD = DGSProcessor.getData(sessionId, conn, inputLD);
			// The freshly built set takes the incoming instance's id, lock count and user so the
			// stored row replaces that same instance.
			instanceLD.setDSInstanceID(instanceList.getDSInstanceID());
			instanceLD.setLockCount(instanceList.getLockCount());
			instanceLD.setUserId(instanceList.getUserId());
			instanceDAO.createByCriteria(sessionId, instanceLD);
			instanceDAO.commitTransaction();
			// Set after the store, so the stored row has the caller's lock count while the
			// returned copy is one higher: sent 3, stored 3, returned 4.
			instanceLD.setLockCount(instanceList.getLockCount() + 1);
			// Marks the returned set as a snapshot.
			instanceLD.setSnapshotFlag(1);
			return instanceLD;
		} catch (VermilionNonFatalException e) {
			TransactionHelper.rollback(conn);
			throw e;
		} catch (VermilionFatalException e) {
			TransactionHelper.rollback(conn);
			throw e;
		} finally {
			ConnectionManager.getInstance().closeConnection(conn);
		}
	}

	public void deleteFileFromCache(int sessionId, String key) throws VermilionNonFatalException, VermilionFatalException {
		Connection conn = ConnectionManager.getInstance().getConnection();
		try {
			// None of the ExcelCacheDAO calls take the session id.
			ExcelCacheDAO excelCacheDAO = new ExcelCacheDAO(conn);
			// The key is the cached file's path, the same value storeFileInCache removes by.
			excelCacheDAO.removeByCriteria(key);
			excelCacheDAO.commitTransaction();
		} catch (VermilionNonFatalException e) {
			TransactionHelper.rollback(conn);
			throw e;
		} catch (VermilionFatalException e) {
			TransactionHelper.rollback(conn);
			throw e;
		} finally {
			ConnectionManager.getInstance().closeConnection(conn);
		}
	}

	public ExcelCacheData getFileDateInCache(int sessionId, ExcelCacheData excelCacheData) throws VermilionNonFatalException, VermilionFatalException {
		Connection conn = ConnectionManager.getInstance().getConnection();
		try {
			return new ExcelCacheDAO(conn).findFileDate(excelCacheData);
		} finally {
			ConnectionManager.getInstance().closeConnection(conn);
		}
	}

	/**
	 * Caches the parsed file under its path, replacing what the cache held for that path.
	 */
	public void storeFileInCache(int sessionId, ExcelCacheData excelCacheData) throws VermilionNonFatalException, VermilionFatalException {
		Connection conn = ConnectionManager.getInstance().getConnection();
		try {
			ExcelCacheDAO excelCacheDAO = new ExcelCacheDAO(conn);
			// Removing before creating keeps one entry per path; both happen in one transaction,
			// so a failed create also restores the old entry.
			excelCacheDAO.removeByCriteria(excelCacheData.getFilePath());
			excelCacheDAO.createByCriteria(excelCacheData);
			excelCacheDAO.commitTransaction();
		} catch (VermilionNonFatalException e) {
			TransactionHelper.rollback(conn);
			throw e;
		} catch (VermilionFatalException e) {
			TransactionHelper.rollback(conn);
			throw e;
		} finally {
			ConnectionManager.getInstance().closeConnection(conn);
		}
	}

	public ExcelCacheData getFileInCache(int sessionId, ExcelCacheData excelCacheData) throws VermilionNonFatalException, VermilionFatalException {
		Connection conn = ConnectionManager.getInstance().getConnection();
		try {
			return new ExcelCacheDAO(conn).findByCriteria(excelCacheData);
		} finally {
			ConnectionManager.getInstance().closeConnection(conn);
		}
	}

	public ViewCompListData getHistoryList(int sessionId, DSInstanceListData instanceList) throws VermilionNonFatalException, VermilionFatalException {
		Connection conn = ConnectionManager.getInstance().getConnection();
		try {
			// Read only; the DAO picks the history rows from the instance data passed in.
			return new InstanceDAO(conn).getHistoryList(sessionId, instanceList);
		} finally {
			ConnectionManager.getInstance().closeConnection(conn);
		}
	}

	/**
	 * The stored checksum of the instance whose id is given.
	 */
	public String getDataChecksum(int sessionId, Integer instanceId) throws VermilionFatalException, VermilionNonFatalException {
		Connection conn = ConnectionManager.getInstance().getConnection();
		try {
			// Unboxed before the call, so a null id throws NullPointerException before any query
			// runs.
			return new InstanceDAO(conn).getDataChecksum(sessionId, instanceId.intValue());
		} finally {
			ConnectionManager.getInstance().closeConnection(conn);
		}
	}
}
