/*
 * Session bean behind the InternalData remote interface: manual data of internal DSTs. It lists
 * the internal DSTs a user reaches, saves and updates an instance's value with its additional
 * entity rows, reads the values of an additional entity, keeps a DST's default instance, and
 * gives a DST's instances for release-tag export and as a list of entity keys. Every call takes a
 * connection from ConnectionManager, works through the dgs DAOs, commits its writes (or rolls them
 * back on failure) and closes the connection. The session id the interface names is the tenancy
 * id; the list's "parameter map" is the user id, as DgsBD passes it.
 */
package com.tordanor.vrs.dgs.biz.ejb;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.ConnectionManager;
import com.tordanor.vrs.common.util.TransactionHelper;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.VRSUtility;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.core.biz.data.EntityDataListData;
import com.tordanor.vrs.core.biz.db.DefFieldsDAO;
import com.tordanor.vrs.dgs.biz.data.DSDefaultInstanceData;
import com.tordanor.vrs.dgs.biz.data.DSInstanceListData;
import com.tordanor.vrs.dgs.biz.data.DSTInstanceExportData;
import com.tordanor.vrs.dgs.biz.data.ViewDSTListData;
import com.tordanor.vrs.dgs.biz.db.AdditionalEntityValueDAO;
import com.tordanor.vrs.dgs.biz.db.DefaultInstanceDAO;
import com.tordanor.vrs.dgs.biz.db.InstanceDAO;
import com.tordanor.vrs.dgs.biz.db.InternalDataDSTDAO;
import com.tordanor.vrs.dgs.util.DGSHelper;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

public class InternalDataBean implements SessionBean {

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

	public ViewDSTListData viewInternalDSTList(int sessionId, String parameterMap) throws VermilionNonFatalException, VermilionFatalException {
		Connection conn = ConnectionManager.getInstance().getConnection();
		try {
			return new InternalDataDSTDAO(conn).findByCriteria(sessionId, parameterMap);
		} finally {
			ConnectionManager.getInstance().closeConnection(conn);
		}
	}

	/**
	 * Stores the instance's XML as its new current value. A value already current becomes
	 * history when the tenant keeps manual data history (DGS_MANUAL_DATA_HISTORY) and is dropped
	 * otherwise. The instance's additional entity rows are stored with it. Answers with the
	 * instance at its new lock count.
	 */
	public DSInstanceListData saveInstance(int sessionId, DSInstanceListData parameterList) throws VermilionNonFatalException, VermilionFatalException {
		Connection conn = ConnectionManager.getInstance().getConnection();
		try {
			InstanceDAO instanceDAO = new InstanceDAO(conn);
			if (parameterList.getSnapshotFlag() != 0) {
				if (DGSHelper.isManualDataHistoryRequired(sessionId)) {
					instanceDAO.createHistory(sessionId, parameterList);
				} else {
					instanceDAO.removeByCriteria(sessionId, parameterList);
				}
			}
			instanceDAO.createByCriteria(sessionId, parameterList);
			new AdditionalEntityValueDAO(conn).createByCriteria(sessionId, parameterList);
			instanceDAO.commitTransaction();
			parameterList.setLockCount(parameterList.getLockCount() + 1);
			parameterList.setSnapshotFlag(1);
			return parameterList;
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
	 * Rewrites the instance's current value in place with its XML, and its additional entity
	 * rows. Answers with the instance at its new lock count.
	 */
	public DSInstanceListData updateInstance(int sessionId, DSInstanceListData parameterList) throws VermilionNonFatalException, VermilionFatalException {
		Connection conn = ConnectionManager.getInstance().getConnection();
		try {
			InstanceDAO instanceDAO = new InstanceDAO(conn);
			instanceDAO.storeByCriteria(sessionId, parameterList);
			new AdditionalEntityValueDAO(conn).createByCriteria(sessionId, parameterList);
			instanceDAO.commitTransaction();
			parameterList.setLockCount(parameterList.getLockCount() + 1);
			return parameterList;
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
	 * The field definitions and row values of the additional entity the view comp names.
	 */
	public EntityDataListData getAdditionalEntityValues(int sessionId, ViewCompData viewComp) throws VermilionNonFatalException, VermilionFatalException {
		Connection conn = ConnectionManager.getInstance().getConnection();
		try {
			EntityDataListData entityDataLD = new EntityDataListData();
			entityDataLD.setFieldMetaData(new DefFieldsDAO(conn).findByCriteria(sessionId, viewComp));
			entityDataLD.setFieldValues(new AdditionalEntityValueDAO(conn).findByCriteria(sessionId, viewComp));
			return entityDataLD;
		} finally {
			ConnectionManager.getInstance().closeConnection(conn);
		}
	}

	/**
	 * With the check flag set, answers whether the DST has a default instance, in the same flag;
	 * otherwise the default instance with its value and checksum.
	 */
	public DSDefaultInstanceData getDefaultInstance(int sessionId, DSDefaultInstanceData defaultInstance) throws VermilionNonFatalException, VermilionFatalException {
		Connection conn = ConnectionManager.getInstance().getConnection();
		try {
			Object result = new DefaultInstanceDAO(conn).findByCriteria(sessionId, defaultInstance);
			if (result instanceof Boolean) {
				defaultInstance.setCheckDefaultInstanceExists(((Boolean) result).booleanValue());
				return defaultInstance;
			}
			return (DSDefaultInstanceData) result;
		} finally {
			ConnectionManager.getInstance().closeConnection(conn);
		}
	}

	/**
	 * Stores the XML as the DST's default instance; a first default instance without an instance
	 * id of its own gets the next data instance id.
	 */
	public DSInstanceListData saveDefaultInstance(int sessionId, DSInstanceListData parameterList) throws VermilionNonFatalException, VermilionFatalException {
		if (parameterList.getDSInstanceID() == 0) {
			int instanceId = VRSUtility.getNextID(sessionId, "tbl_ds_primary_entity");
			if (instanceId == 0) {
				throw new VermilionFatalException(VRMUtility.getTenancyPrefix(sessionId) + "No new data instance id could be allocated.", 10);
			}
			parameterList.setDSInstanceID(instanceId);
		}
		Connection conn = ConnectionManager.getInstance().getConnection();
		try {
			DefaultInstanceDAO defaultInstanceDAO = new DefaultInstanceDAO(conn);
			defaultInstanceDAO.storeByCriteria(sessionId, parameterList);
			defaultInstanceDAO.commitTransaction();
			return parameterList;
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

	public DSInstanceListData deleteDefaultInstance(int sessionId, DSInstanceListData parameterList) throws VermilionNonFatalException, VermilionFatalException {
		Connection conn = ConnectionManager.getInstance().getConnection();
		try {
			DefaultInstanceDAO defaultInstanceDAO = new DefaultInstanceDAO(conn);
			defaultInstanceDAO.removeByCriteria(sessionId, parameterList);
			defaultInstanceDAO.commitTransaction();
			return parameterList;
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
	 * The instances of the DST, with their values decompressed when decompressBlob is set.
	 */
	public List<DSTInstanceExportData> getDSTInstanceDataForRTExport(int sessionId, int dstId, boolean decompressBlob) throws VermilionFatalException, VermilionNonFatalException {
		Connection conn = ConnectionManager.getInstance().getConnection();
		try {
			return new InstanceDAO(conn).getDSTInstanceDataForRTExport(sessionId, dstId, decompressBlob);
		} finally {
			ConnectionManager.getInstance().closeConnection(conn);
		}
	}

	/**
	 * The entity ids and the entity rows of each instance of the DST.
	 */
	public ArrayList<ArrayList<String>> getInstanceList(int sessionId, int dstId) throws VermilionFatalException, VermilionNonFatalException {
		Connection conn = ConnectionManager.getInstance().getConnection();
		try {
			return new InstanceDAO(conn).getInstanceList(sessionId, dstId);
		} finally {
			ConnectionManager.getInstance().closeConnection(conn);
		}
	}
}
