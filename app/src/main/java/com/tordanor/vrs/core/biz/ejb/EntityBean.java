/*
 * Session bean behind Entity: entity definitions (list, create, modify, delete, details, fields),
 * entity values and their lookups, references, entity synchronisation from the entity's sync data
 * source and its status, tagged entities for export, and entity selection (the values a user picks
 * for the entities of a report, run through the tenancy's entity selection processor). Each method
 * takes a connection from ConnectionManager, runs the DAOs on it, commits on success, rolls back on
 * failure and closes it. New entity rows go through the same licence limit as every other writer
 * of primary entity rows (EntityFieldService, as ViewDataEntityDAO).
 */
package com.tordanor.vrs.core.biz.ejb;

import com.tordanor.vrs.common.biz.db.VRSDBKeyGeneratorTableDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.ConnectionManager;
import com.tordanor.vrs.common.util.CustomClassHelper;
import com.tordanor.vrs.common.util.TransactionHelper;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.core.biz.data.EntityDataListData;
import com.tordanor.vrs.core.biz.data.EntityFieldData;
import com.tordanor.vrs.core.biz.data.EntityFieldListData;
import com.tordanor.vrs.core.biz.data.EntityFieldMetaData;
import com.tordanor.vrs.core.biz.data.EntityFieldQueryData;
import com.tordanor.vrs.core.biz.data.EntityFieldValueListData;
import com.tordanor.vrs.core.biz.data.EntityKeyInfoData;
import com.tordanor.vrs.core.biz.data.EntityListData;
import com.tordanor.vrs.core.biz.data.EntityRowData;
import com.tordanor.vrs.core.biz.data.EntityRowKeyDescList;
import com.tordanor.vrs.core.biz.data.EntitySyncStatusData;
import com.tordanor.vrs.core.biz.data.RefEntityListData;
import com.tordanor.vrs.core.biz.db.DefFieldsDAO;
import com.tordanor.vrs.core.biz.db.EntityDAO;
import com.tordanor.vrs.core.biz.db.EntityDataPermDAO;
import com.tordanor.vrs.core.biz.db.EntityFieldListDAO;
import com.tordanor.vrs.core.biz.db.EntityFieldValueDAO;
import com.tordanor.vrs.core.biz.db.EntityRoleDAO;
import com.tordanor.vrs.core.biz.db.EntitySyncStatusDAO;
import com.tordanor.vrs.core.biz.db.EntityTableDAO;
import com.tordanor.vrs.core.biz.db.EntityValueListDAO;
import com.tordanor.vrs.core.biz.db.EntityValuesRefDAO;
import com.tordanor.vrs.core.biz.db.RefEntityDAO;
import com.tordanor.vrs.core.biz.db.ViewEntityDAO;
import com.tordanor.vrs.core.biz.db.ViewEntityValueDAO;
import com.tordanor.vrs.core.util.EntityHelper;
import com.tordanor.vrs.core.util.EntitySelectionAPIWrapper;
import com.tordanor.vrs.core.util.EntitySelectionHelper;
import com.tordanor.vrs.core.util.IEntitySelectionProcessor;
import com.tordanor.vrs.dgs.biz.bd.DgsBD;
import com.tordanor.vrs.dgs.biz.data.DSInstanceListData;
import com.tordanor.vrs.dgs.biz.data.DSRowProperty;
import com.tordanor.vrs.dgs.biz.data.OutputFieldData;
import com.tordanor.vrs.dgs.biz.data.ViewDataEntityInfo;
import com.tordanor.vrs.dgs.biz.data.ViewDataInputListData;
import com.tordanor.vrs.dgs.biz.db.ViewDataEntityDAO;
import com.tordanor.vrs.releasetag.util.EntityObject;
import com.tordanor.vrs.releasetag.util.ExportOptions;
import com.tordanor.vrs.releasetag.util.VRSObjectListWrapper;
import com.tordanor.vrs.rg.biz.data.ComponentDataSet;
import com.tordanor.vrs.util.SyncLogHelper;
import com.tordanor.vrs3.common.ejb3.utility.EJB3ServiceLocator;
import com.tordanor.vrs3.core.ejb3.dto.EntityFieldKeyValueDTO;
import com.tordanor.vrsgwt.shared.core.EntityRowValueData;
import com.tordanor.vrsgwt.shared.core.EntitySelection;
import com.tordanor.vrsgwt.shared.core.EntitySelectionValueData;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Every public method opens and ends its own connection, and helpers such as getKeys, storeRows
 * and updateEntitySyncInfo do the same, so a method that calls several of them runs several
 * separate transactions and earlier ones stay committed when a later one fails.
 */
public class EntityBean implements SessionBean {

	private static final long serialVersionUID = 1L;

	private static Log logManager = LogFactory.getLog(EntityBean.class);

	/** Sync status codes of TBL_ENTITY.SYNC_STATUS: started, complete, failed. */
	private static final String SYNC_STARTED = "S";
	private static final String SYNC_COMPLETE = "C";
	private static final String SYNC_FAILED = "F";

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
	 * @param pvo a ViewCompData criteria or the user id as a String
	 */
	public ViewCompListData viewEntityList(int p_tenantId, Object pvo) throws VermilionNonFatalException, VermilionFatalException {
		// pvo is handed to findByCriteria exactly as it came; this bean does not check which of
		// the two forms it is.
		ViewEntityDAO dao = new ViewEntityDAO(ConnectionManager.getInstance().getConnection());
		boolean ok = false;
		try {
			ViewCompListData result = dao.findByCriteria(p_tenantId, pvo);
			ok = true;
			return result;
		} finally {
			TransactionHelper.end(dao, ok);
		}
	}

	/**
	 * Stores the definition under the next TBL_ENTITY key, with its definition roles, data
	 * permission roles and fields.
	 */
	public EntityListData createEntity(int p_tenantId, EntityListData vo) throws VermilionNonFatalException, VermilionFatalException {
		Connection conn = ConnectionManager.getInstance().getConnection();
		EntityTableDAO dao = new EntityTableDAO(conn);
		boolean ok = false;
		try {
			// The new key is written into vo's entity info before anything is stored, so the role,
			// permission and field writes below all read the new id from vo; the returned vo is
			// the same object, now carrying that id.
			vo.getEntityInfo().setEntityID(new VRSDBKeyGeneratorTableDAO(conn).findByPrimaryKey("TBL_ENTITY").intValue());
			dao.create(p_tenantId, vo.getEntityInfo());
			new EntityRoleDAO(conn).createByCriteria(p_tenantId, vo);
			new EntityDataPermDAO(conn).createByCriteria(p_tenantId, vo);
			// Fields are optional: a definition with no field list is stored with its roles only.
			if (vo.getEntityFields() != null) {
				new DefFieldsDAO(conn).create(p_tenantId, vo.getEntityInfo().getEntityID(), vo.getEntityInfo().getUserId(), vo.getEntityFields().getAllFields());
			}
			// ok is set only after all four writes, so a failure in any of them leaves it false
			// and the whole connection is rolled back rather than leaving a definition without its
			// roles.
			ok = true;
			return vo;
		} finally {
			TransactionHelper.end(dao, ok);
		}
	}

	/**
	 * The entities the user may reference (their key field formats); formatCode carries the user
	 * id as text.
	 */
	public RefEntityListData getRefEntities(int p_tenantId, String formatCode) throws VermilionNonFatalException, VermilionFatalException {
		RefEntityDAO dao = new RefEntityDAO(ConnectionManager.getInstance().getConnection());
		boolean ok = false;
		try {
			ViewCompData criteria = new ViewCompData();
			// The user id arrives as text and is converted with 0 as the fallback value, so text
			// that does not convert gives a criteria with user id 0.
			criteria.setUserId(VRMUtility.convertToInt(formatCode, 0));
			RefEntityListData result = dao.findByCriteria(p_tenantId, criteria);
			ok = true;
			return result;
		} finally {
			TransactionHelper.end(dao, ok);
		}
	}

	/**
	 * Stores the definition (refused when its lock count is stale), replaces its definition and
	 * data permission roles, and stores its fields as their change flags say: removed, changed or
	 * new.
	 */
	public EntityListData modifyEntity(int p_tenantId, EntityListData vo) throws VermilionNonFatalException, VermilionFatalException {
		Connection conn = ConnectionManager.getInstance().getConnection();
		EntityTableDAO dao = new EntityTableDAO(conn);
		boolean ok = false;
		try {
			int entityId = vo.getEntityInfo().getEntityID();
			// The definition is stored first, so when the store is refused nothing below runs and
			// the roles and fields stay as they were.
			dao.store(p_tenantId, vo.getEntityInfo());
			EntityRoleDAO roleDAO = new EntityRoleDAO(conn);
			// Roles are replaced by removing all of the entity's rows and then creating those in
			// vo; doing create before remove would delete the new rows as well.
			roleDAO.removeByCriteria(p_tenantId, entityId);
			roleDAO.createByCriteria(p_tenantId, vo);
			EntityDataPermDAO permDAO = new EntityDataPermDAO(conn);
			permDAO.removeByCriteria(p_tenantId, entityId);
			permDAO.createByCriteria(p_tenantId, vo);
			if (vo.getEntityFields() != null) {
				DefFieldsDAO fieldsDAO = new DefFieldsDAO(conn);
				// Deleted fields go first, then changed ones, then new ones, which are created
				// under the existing entity id; all three share the connection and commit
				// together.
				fieldsDAO.remove(p_tenantId, vo.getEntityFields().getDeletedFields());
				fieldsDAO.store(p_tenantId, vo.getEntityInfo().getUserId(), vo.getEntityFields().getModifiedFields());
				fieldsDAO.create(p_tenantId, entityId, vo.getEntityInfo().getUserId(), vo.getEntityFields().getNewFields());
			}
			ok = true;
			return vo;
		} finally {
			TransactionHelper.end(dao, ok);
		}
	}

	/**
	 * Synchronises the entity named by vo's comp code from its sync data source: every key value
	 * (first column, or the column named by vo's comp name) of the data source that the entity
	 * lacks becomes a new entity row (EntityFieldService, under the licence limit for primary
	 * entities). An exact sync (vo's select flag) also removes the rows whose key the data source
	 * no longer has. The entity's sync status goes to started, then complete or failed with the
	 * message returned; with vo's general flag the messages also go to a file in the tenancy's
	 * sync log folder.
	 */
	public String synchEntity(int p_tenantId, ViewCompData vo) throws VermilionNonFatalException, VermilionFatalException {
		// The public form passes no data set and rtImport false, so its status message is not
		// marked as a release tag import.
		return synchEntity(p_tenantId, vo, null, false);
	}

	/**
	 * As synchEntity, for an entity just imported by a release tag (its status message is marked
	 * as such); with ignoreErrors a failed sync is reported in the message only.
	 */
	public String synchEntityOnRTImport(int p_tenantId, ViewCompData vo, ComponentDataSet compDataSet, boolean ignoreErrors, boolean insertJMSLog)
			throws VermilionNonFatalException, VermilionFatalException {
		// Only VermilionNonFatalException can be absorbed by ignoreErrors; a
		// VermilionFatalException always propagates. A RuntimeException inside the sync is turned
		// into a non-fatal one there, so it is absorbed as well.
		try {
			return synchEntity(p_tenantId, vo, compDataSet, true);
		} catch (VermilionNonFatalException e) {
			if (!ignoreErrors) {
				throw e;
			}
			return e.getMessage();
		}
	}

	private String synchEntity(int tid, ViewCompData vo, ComponentDataSet compDataSet, boolean rtImport)
			throws VermilionNonFatalException, VermilionFatalException {
		// The entity is looked up by code and its key info read in two separate calls, each
		// committing on its own.
		ViewCompData entity = getEntityByCode(tid, vo.getCompCode());
		EntityKeyInfoData entityInfo = getEntityKeyInfo(tid, entity);
		int entityId = entity.getCompId();
		// This check runs before any status is written, so an entity without a sync data source
		// keeps its previous sync status and message.
		if (entityInfo.getEntitySynchDstID() <= 0) {
			throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + "Entity [" + vo.getCompCode() + "] has no sync data source", 15101);
		}
		// The file name is sync_, the comp code, the current date and .log, with spaces turned
		// into underscores and colons into hyphens so the date can appear in a file name; without
		// the general flag logFile stays null and setSyncStatus writes no file.
		String logFile = vo.getGeneralFlag() ? SyncLogHelper.getLogsPath(tid) + "sync_" + vo.getCompCode() + "_"
				+ VRMUtility.getCurrentDate().replaceAll(" ", "_").replaceAll(":", "-") + ".log" : null;
		// Started is recorded before the data source is read, so every failure below has a status
		// row to change to failed.
		setSyncStatus(tid, entityId, SYNC_STARTED, "Synchronisation started", vo.getHashValue(), rtImport, logFile);
		String message;
		try {
			ViewDataInputListData input = new ViewDataInputListData();
			input.setSourceType(DgsBD.basicDstDetails(tid, entityInfo.getEntitySynchDstID()).getDataSourceType());
			input.setUserId(vo.getUserId());
			input.setCompId(entityInfo.getEntitySynchDstID());
			// The data source rows come through the cached data wrapper after its type is looked
			// up, so the sync works on whatever that wrapper returns for this user and data
			// source.
			DSInstanceListData data = DgsBD.getCachedDataWrapper(tid, input);

			// The key column defaults to the first column. The loop does not stop at a match, so
			// with several case-insensitive matches the last one wins; with none it stays 0. For
			// example comp name code against columns ID, CODE gives column 1.
			int keyColumn = 0;
			if (vo.getCompName() != null && vo.getCompName().length() > 0) {
				for (int i = 0; i < data.getRstFieldsLD().getDefineFields().size(); i++) {
					if (data.getRstFieldsLD().getDefineFields().get(i).getColumnName().equalsIgnoreCase(vo.getCompName())) {
						keyColumn = i;
					}
				}
			}
			// Row values are keyed by the RST field id of the chosen column, not by its position,
			// so this id is what the loop below looks up in each row.
			int keyFieldId = data.getRstFieldsLD().getDefineFields().get(keyColumn).getRSTFieldID();
			// A LinkedHashSet drops duplicate keys and keeps first-seen order, so data source keys
			// A, B, A become A, B; rows with no value or a null key value are skipped.
			LinkedHashSet<String> keys = new LinkedHashSet<String>();
			for (DSRowProperty row : data.getOrderedDataRowValues().keySet()) {
				ViewCompListData rowValues = data.getOrderedDataRowValues().get(row);
				OutputFieldData value = rowValues == null ? null : (OutputFieldData) rowValues.getComponent(keyFieldId);
				if (value != null && value.getValue() != null) {
					keys.add(value.getValue());
				}
			}
			EntityFieldValueListData removed = new EntityFieldValueListData();
			removed.setEntityInfo(entityInfo);
			int added = 0;
			for (Map.Entry<String, Integer> existing : getKeys(tid, entityId).entrySet()) {
				// keys.remove runs for every existing row because it is the left operand of &&;
				// that strips keys the entity already has, so only new keys are left for the add
				// loop. Entity A, C against source A, B: A is stripped, C is marked for removal
				// only with the select flag, and B is added.
				if (!keys.remove(existing.getKey()) && vo.getSelect()) {
					EntityRowData row = new EntityRowData();
					row.setCompId(existing.getValue());
					row.setIsChanged(9);
					removed.addEntityRow(existing.getValue(), row);
				}
			}
			for (String key : keys) {
				EntitySelectionValueData value = new EntitySelectionValueData(entityId, 0);
				value.setEntityValue(key);
				// Each key is stored by its own call in its own transaction, so keys added before
				// a later failure stay added.
				saveTypeInEntityValue(tid, vo.getUserId(), value);
				added++;
			}
			// Additions run before removals, so when storeRows refuses a removal because a row is
			// still referenced (15102) the added rows remain and the status becomes failed.
			if (removed.getTotalRows() > 0) {
				storeRows(tid, removed, false);
			}
			// With one key added and one row removed for code CUST the message reads Synchronised
			// entity [CUST]: 1 row(s) added, 1 removed.
			message = "Synchronised entity [" + vo.getCompCode() + "]: " + added + " row(s) added, " + removed.getTotalRows() + " removed";
			setSyncStatus(tid, entityId, SYNC_COMPLETE, message, vo.getHashValue(), rtImport, logFile);
		} catch (VermilionNonFatalException e) {
			setSyncStatus(tid, entityId, SYNC_FAILED, e.getMessage(), vo.getHashValue(), rtImport, logFile);
			throw e;
		} catch (VermilionFatalException e) {
			setSyncStatus(tid, entityId, SYNC_FAILED, e.getMessage(), vo.getHashValue(), rtImport, logFile);
			throw e;
		} catch (RuntimeException e) {
			setSyncStatus(tid, entityId, SYNC_FAILED, String.valueOf(e.getMessage()), vo.getHashValue(), rtImport, logFile);
			throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + "Entity synchronisation failed: " + e.getMessage(), 10);
		}
		// Only a successful sync reaches this log line; failures leave their record in the sync
		// status and in the optional log file.
		logManager.info(VRMUtility.getTenancyPrefix(tid) + message);
		return message;
	}

	private void setSyncStatus(int tid, int entityId, String status, String message, long requestId, boolean rtImport, String logFile)
			throws VermilionNonFatalException, VermilionFatalException {
		// Each status change appends one line, so a single log file collects the started line and
		// then the complete or failed line of the same run.
		if (logFile != null) {
			try {
				// Missing folders are created first. An IOException is only logged, so a log file
				// that cannot be written never stops the sync or its status update.
				Files.createDirectories(Paths.get(logFile).getParent());
				Files.write(Paths.get(logFile), Arrays.asList(VRMUtility.getCurrentDate() + " " + message), StandardCharsets.UTF_8,
						StandardOpenOption.CREATE, StandardOpenOption.APPEND);
			} catch (IOException e) {
				logManager.error(VRMUtility.getTenancyPrefix(tid) + "Entity synchronisation log [" + logFile + "] not written: " + e.getMessage(), e);
			}
		}
		// requestId is vo's hash value, and the same value goes with both the started and the
		// final status of one run.
		EntitySyncStatusData data = new EntitySyncStatusData();
		data.setEntityID(entityId);
		data.setSyncStatus(status);
		data.setRequestId(requestId);
		data.setRTImport(rtImport);
		// the DAO stores the state when no message is given, else the message alone
		updateEntitySyncInfo(tid, data);
		data.setSyncMessage(message);
		updateEntitySyncInfo(tid, data);
	}

	/**
	 * Marks every synchronisation of the tenancy that was still running as interrupted.
	 */
	public void synchEntityResetStatus(int p_tenantId) throws VermilionNonFatalException, VermilionFatalException {
		EntitySyncStatusDAO dao = new EntitySyncStatusDAO(ConnectionManager.getInstance().getConnection());
		boolean ok = false;
		try {
			// The same storeByCriteria as updateEntitySyncInfo is given an EntitySyncStatusData
			// with every field left at its default, so no entity id narrows the call to one
			// entity.
			dao.storeByCriteria(p_tenantId, new EntitySyncStatusData());
			ok = true;
		} finally {
			TransactionHelper.end(dao, ok);
		}
	}

	public EntitySyncStatusData getEntitySyncInfo(int p_tenantId, String entityId) throws VermilionNonFatalException, VermilionFatalException {
		EntitySyncStatusDAO dao = new EntitySyncStatusDAO(ConnectionManager.getInstance().getConnection());
		boolean ok = false;
		try {
			// The entity id is passed to the DAO as the text the caller sent.
			EntitySyncStatusData result = dao.findByCriteria(p_tenantId, entityId);
			ok = true;
			return result;
		} finally {
			TransactionHelper.end(dao, ok);
		}
	}

	public void updateEntitySyncInfo(int p_tenantId, EntitySyncStatusData vo) throws VermilionNonFatalException, VermilionFatalException {
		EntitySyncStatusDAO dao = new EntitySyncStatusDAO(ConnectionManager.getInstance().getConnection());
		boolean ok = false;
		try {
			// setSyncStatus calls this twice per status change, and each call commits on its own.
			dao.storeByCriteria(p_tenantId, vo);
			ok = true;
		} finally {
			TransactionHelper.end(dao, ok);
		}
	}

	/**
	 * The definition (key info), its definition roles, data permission roles and field definitions.
	 */
	public EntityListData getEntityDetails(int p_tenantId, ViewCompData vo) throws VermilionNonFatalException, VermilionFatalException {
		Connection conn = ConnectionManager.getInstance().getConnection();
		EntityTableDAO dao = new EntityTableDAO(conn);
		boolean ok = false;
		try {
			EntityListData result = new EntityListData();
			// All four reads use the same vo and one connection, so they describe one entity as of
			// the same transaction.
			result.setEntityInfo(dao.findByPrimaryKey(p_tenantId, vo));
			result.setEntityDefnRoles(new EntityRoleDAO(conn).findByCriteria(p_tenantId, vo));
			result.setEntityDataPermRoles(new EntityDataPermDAO(conn).findByCriteria(p_tenantId, vo));
			result.setEntityFields(new DefFieldsDAO(conn).findByCriteria(p_tenantId, vo));
			ok = true;
			return result;
		} finally {
			TransactionHelper.end(dao, ok);
		}
	}

	public List<EntityListData> getAllEntityFields(int p_tenantId) throws VermilionNonFatalException, VermilionFatalException {
		// An empty ViewCompData carries no user, so this lists the fields of entities without
		// narrowing by user.
		return getAllEntityFieldsByUser(p_tenantId, new ViewCompData());
	}

	public List<EntityListData> getAllEntityFieldsByUser(int p_tenantId, ViewCompData obj) throws VermilionNonFatalException, VermilionFatalException {
		EntityFieldListDAO dao = new EntityFieldListDAO(ConnectionManager.getInstance().getConnection());
		boolean ok = false;
		try {
			List<EntityListData> result = dao.findByCriteria(p_tenantId, obj);
			ok = true;
			return result;
		} finally {
			TransactionHelper.end(dao, ok);
		}
	}

	public ViewCompListData deleteEntity(int p_tenantId, ViewCompListData pvo) throws VermilionNonFatalException, VermilionFatalException {
		ViewEntityDAO dao = new ViewEntityDAO(ConnectionManager.getInstance().getConnection());
		boolean ok = false;
		try {
			dao.removeByCriteria(p_tenantId, pvo);
			ok = true;
			// The same pvo is returned; nothing the removal does is added to it here.
			return pvo;
		} finally {
			TransactionHelper.end(dao, ok);
		}
	}

	public EntityDataListData getFieldValues(int p_tenantId, EntityFieldQueryData entityQuery) throws VermilionNonFatalException, VermilionFatalException {
		Connection conn = ConnectionManager.getInstance().getConnection();
		// This DAO does no work of its own; it only gives TransactionHelper.end a way to end the
		// connection that EntityHelper reads through.
		DefFieldsDAO dao = new DefFieldsDAO(conn);
		boolean ok = false;
		try {
			EntityDataListData result = EntityHelper.getFieldValues(p_tenantId, conn, entityQuery);
			ok = true;
			return result;
		} finally {
			TransactionHelper.end(dao, ok);
		}
	}

	public EntityDataListData getFieldMetaData(int p_tenantId, EntityFieldQueryData entityQuery) throws VermilionNonFatalException, VermilionFatalException {
		DefFieldsDAO dao = new DefFieldsDAO(ConnectionManager.getInstance().getConnection());
		boolean ok = false;
		try {
			// Only the field metadata is filled; the returned object holds no field values.
			EntityDataListData result = new EntityDataListData();
			result.setFieldMetaData(dao.findByCriteria(p_tenantId, entityQuery));
			ok = true;
			return result;
		} finally {
			TransactionHelper.end(dao, ok);
		}
	}

	public EntityRowKeyDescList getFieldValuesList(int p_tenantId, ViewCompData entityField) throws VermilionNonFatalException, VermilionFatalException {
		EntityValueListDAO dao = new EntityValueListDAO(ConnectionManager.getInstance().getConnection());
		boolean ok = false;
		try {
			EntityRowKeyDescList result = dao.findByCriteria(p_tenantId, entityField);
			ok = true;
			return result;
		} finally {
			TransactionHelper.end(dao, ok);
		}
	}

	public ArrayList<EntityFieldData> getFieldValuesByFieldId(int p_tenantId, EntityFieldData entityField) throws VermilionNonFatalException, VermilionFatalException {
		// Identical to getEntityFieldValues.
		return getEntityFieldValues(p_tenantId, entityField);
	}

	public EntityDataListData saveFieldValues(int p_tenantId, EntityDataListData pvo, boolean checkConcurrency, boolean checkPasswordEncrypted)
			throws VermilionNonFatalException, VermilionFatalException {
		// storeRows changes the ids of new rows in pvo's field values in place, so the returned
		// pvo shows the new row ids.
		storeRows(p_tenantId, pvo.getFieldValues(), checkConcurrency);
		return pvo;
	}

	/**
	 * Stores the changed rows of the entity. A new row (under its temporary id, its comp name) is
	 * added by its key value (EntityFieldService, under the licence limit for primary entities) and
	 * takes the new row id; the values of new and modified rows are written; deleted rows are
	 * removed unless something still refers to them. Each modified or deleted row counts a change
	 * (its lock count); with checkConcurrency one read with a stale lock count is refused.
	 */
	private void storeRows(int tid, EntityFieldValueListData values, boolean checkConcurrency) throws VermilionNonFatalException, VermilionFatalException {
		int entityId = values.getEntityInfo().getEntityID();
		int userId = values.getEntityInfo().getUserId();
		Connection conn = ConnectionManager.getInstance().getConnection();
		EntityFieldValueDAO dao = new EntityFieldValueDAO(conn);
		boolean ok = false;
		try {
			int keyFieldId = 0;
			// The key field is the last field whose key flag is 1; with no such field keyFieldId
			// stays 0.
			for (EntityFieldMetaData field : new DefFieldsDAO(conn).findByCriteria(tid, new ViewCompData(entityId)).getAllFields()) {
				if (field.getIsKeyField() == 1) {
					keyFieldId = field.getFieldID();
				}
			}
			ArrayList<EntityRowData> changed = values.getModifiedRows();
			ArrayList<EntityRowData> deleted = values.getDeletedRows();
			// Changes are counted for modified and deleted rows before any row is added or
			// removed, so a stale lock count under checkConcurrency stops the call before anything
			// else is written.
			for (EntityRowData row : changed) {
				dao.countChange(tid, entityId, row, checkConcurrency);
			}
			for (EntityRowData row : deleted) {
				dao.countChange(tid, entityId, row, checkConcurrency);
			}
			for (EntityRowData row : values.getNewRows()) {
				// A new row is found by its temporary id: its comp name when set, otherwise its
				// comp id as text.
				String tempId = row.getCompName() != null ? row.getCompName() : String.valueOf(row.getCompId());
				EntitySelectionValueData key = new EntitySelectionValueData(entityId, 0);
				key.setKeyFieldId(keyFieldId);
				// The key comes from the row's key field data, but a value held for the key field
				// in the row's field values overrides it.
				key.setEntityValue(row.getKeyFieldData() != null ? row.getKeyFieldData().getValue() : null);
				// The row's values are first moved to the scratch id -1 so they can be read the
				// same way whatever the temporary id looked like, then moved again to the real id;
				// only one new row at a time holds -1.
				values.changeRowIDTo(tempId, -1);
				EntityFieldListData fields = values.getFieldValuesOf(-1);
				for (int i = 0; fields != null && i < fields.getSize(); i++) {
					if (fields.getFieldDataAt(i).getCompId() == keyFieldId) {
						key.setEntityValue(fields.getFieldDataAt(i).getValue());
					}
				}
				// The returned row id replaces the temporary comp id, and the row is appended to
				// the changed rows so its values are written by the last loop together with the
				// modified rows.
				row.setCompId(saveTypeInEntityValue(tid, userId, key));
				values.changeRowIDTo("-1", row.getCompId());
				changed.add(row);
			}
			if (deleted.size() > 0) {
				// References are checked for the whole set before any row is removed, so when one
				// deleted row is still referenced none is removed and the exception with code
				// 15102 names the referenced ones.
				ArrayList<String> referenced = new EntityValuesRefDAO(conn).findByCriteria(tid, values);
				if (referenced.size() > 0) {
					throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + "Entity rows still referred to: " + referenced, 15102);
				}
				for (EntityRowData row : deleted) {
					dao.removeRow(tid, entityId, row.getCompId());
				}
			}
			// Rows with no field values under their id are skipped; the values are written after
			// the removals, with the key field id found above.
			for (EntityRowData row : changed) {
				if (values.getFieldValuesOf(row.getCompId()) != null) {
					dao.store(tid, entityId, row.getCompId(), keyFieldId, userId, values.getFieldValuesOf(row.getCompId()));
				}
			}
			ok = true;
		} finally {
			TransactionHelper.end(dao, ok);
		}
	}

	private LinkedHashMap<String, Integer> getKeys(int tid, int entityId) throws VermilionNonFatalException, VermilionFatalException {
		EntityFieldValueDAO dao = new EntityFieldValueDAO(ConnectionManager.getInstance().getConnection());
		boolean ok = false;
		try {
			// Maps each key value to its row id in the order the DAO gives; the sync compares the
			// data source keys against it.
			LinkedHashMap<String, Integer> result = dao.findKeys(tid, entityId);
			ok = true;
			return result;
		} finally {
			TransactionHelper.end(dao, ok);
		}
	}

	/**
	 * @param entityKeyField the login (user) id, as text
	 */
	public ViewCompListData viewEntityValuesList(int p_tenantId, String entityKeyField) throws VermilionNonFatalException, VermilionFatalException {
		ViewEntityValueDAO dao = new ViewEntityValueDAO(ConnectionManager.getInstance().getConnection());
		boolean ok = false;
		try {
			// The user id text is converted with 0 as the fallback value before it reaches the
			// DAO.
			ViewCompListData result = dao.findByCriteria(p_tenantId, VRMUtility.convertToInt(entityKeyField, 0));
			ok = true;
			return result;
		} finally {
			TransactionHelper.end(dao, ok);
		}
	}

	/**
	 * @param frameCode the user id, as text
	 */
	public ViewCompListData getPrimaryEntityList(int p_tenantId, String frameCode) throws VermilionNonFatalException, VermilionFatalException {
		ViewEntityDAO dao = new ViewEntityDAO(ConnectionManager.getInstance().getConnection());
		boolean ok = false;
		try {
			// Unlike viewEntityValuesList, the user id stays text here and is passed to the DAO
			// unconverted.
			ViewCompListData result = dao.getPrimaryEntityList(p_tenantId, frameCode);
			ok = true;
			return result;
		} finally {
			TransactionHelper.end(dao, ok);
		}
	}

	public EntityKeyInfoData getSystemLangDateEntity(int p_tenantId, int p_langId) throws VermilionNonFatalException, VermilionFatalException {
		EntityTableDAO dao = new EntityTableDAO(ConnectionManager.getInstance().getConnection());
		boolean ok = false;
		try {
			EntityKeyInfoData result = dao.getSystemLangDateEntity(p_tenantId, p_langId);
			ok = true;
			return result;
		} finally {
			TransactionHelper.end(dao, ok);
		}
	}

	public EntityKeyInfoData getEntityKeyInfo(int p_tenantId, ViewCompData vo) throws VermilionNonFatalException, VermilionFatalException {
		EntityTableDAO dao = new EntityTableDAO(ConnectionManager.getInstance().getConnection());
		boolean ok = false;
		try {
			EntityKeyInfoData result = dao.findByPrimaryKey(p_tenantId, vo);
			ok = true;
			return result;
		} finally {
			TransactionHelper.end(dao, ok);
		}
	}

	/**
	 * The rows (EntityRowData, with key and description) of the entity the query names.
	 */
	public ArrayList getEntityRowReportList(int p_tenantId, EntityFieldQueryData entityQuery) throws VermilionNonFatalException, VermilionFatalException {
		// Returns a raw ArrayList of the sorted rows of the values that getFieldValues reads, in
		// their own transaction.
		return getFieldValues(p_tenantId, entityQuery).getFieldValues().getSortedRows();
	}

	/**
	 * The ids of the data sources of the entity (obj's comp id): its sync and its filtering data
	 * source, those that are set.
	 */
	public ArrayList getEntityDSTList(int p_tenantId, ViewCompData obj) throws VermilionNonFatalException, VermilionFatalException {
		EntityKeyInfoData info = getEntityKeyInfo(p_tenantId, obj);
		ArrayList<Integer> result = new ArrayList<Integer>();
		// The sync id comes first and the filtering id second, and an id of 0 or less is left out,
		// so the list holds zero, one or two ids: sync 12 and filtering 0 give [12].
		if (info.getEntitySynchDstID() > 0) {
			result.add(info.getEntitySynchDstID());
		}
		if (info.getEntityFilteringDstID() > 0) {
			result.add(info.getEntityFilteringDstID());
		}
		return result;
	}

	public HashMap<String, HashMap<String, ViewDataEntityInfo>> getReferencedEntityValues(int p_tenantId, HashMap<String, ViewDataEntityInfo> entityList)
			throws VermilionNonFatalException, VermilionFatalException {
		ViewDataEntityDAO dao = new ViewDataEntityDAO(ConnectionManager.getInstance().getConnection());
		boolean ok = false;
		try {
			HashMap<String, HashMap<String, ViewDataEntityInfo>> result = dao.findByCriteria(p_tenantId, entityList);
			ok = true;
			return result;
		} finally {
			TransactionHelper.end(dao, ok);
		}
	}

	public ArrayList<EntityFieldData> getEntityFieldValues(int p_tenantId, EntityFieldData entityField) throws VermilionNonFatalException, VermilionFatalException {
		EntityFieldValueDAO dao = new EntityFieldValueDAO(ConnectionManager.getInstance().getConnection());
		boolean ok = false;
		try {
			ArrayList<EntityFieldData> result = dao.findUsingEntityFieldData(p_tenantId, entityField);
			ok = true;
			return result;
		} finally {
			TransactionHelper.end(dao, ok);
		}
	}

	public ViewCompData getEntityByCode(int p_tenantId, String entityCode) throws VermilionNonFatalException, VermilionFatalException {
		EntityDAO dao = new EntityDAO(ConnectionManager.getInstance().getConnection());
		boolean ok = false;
		try {
			ViewCompData result = dao.findByCriteria(p_tenantId, entityCode);
			ok = true;
			return result;
		} finally {
			TransactionHelper.end(dao, ok);
		}
	}

	/**
	 * The entities (id to code) whose multiple-reference fields refer to the entity.
	 */
	public HashMap<Integer, String> getMultiRefEntityUsage(int p_tenantId, int p_entityId, int p_rowId) throws VermilionNonFatalException, VermilionFatalException {
		Connection conn = ConnectionManager.getInstance().getConnection();
		RefEntityDAO dao = new RefEntityDAO(conn);
		boolean ok = false;
		try {
			ViewCompData criteria = new ViewCompData();
			criteria.setCompId(p_entityId);
			HashMap<Integer, String> result = new HashMap<Integer, String>();
			EntityDAO entityDAO = new EntityDAO(conn);
			// Each id comes back as text and is converted with 0 as the fallback; since the map is
			// keyed by id, a repeated id keeps only the code from its last lookup.
			for (String id : dao.getMultiReferencingEntities(p_tenantId, criteria)) {
				int entityId = VRMUtility.convertToInt(id, 0);
				result.put(entityId, entityDAO.getEntityCode(p_tenantId, entityId));
			}
			ok = true;
			return result;
		} finally {
			TransactionHelper.end(dao, ok);
		}
	}

	/**
	 * The key field value of the row vo names (comp id the entity, comp code the key).
	 */
	public EntityFieldData getGlobalEntityRow(int p_tenantId, ViewCompData vo) throws VermilionNonFatalException, VermilionFatalException {
		// Two lookups: the key gives the row id, then the values of that single row are read; the
		// result is null when that row is not among the values returned.
		ViewCompData row = getEntityRowForKey(p_tenantId, vo);
		EntityFieldQueryData query = new EntityFieldQueryData();
		query.setCompId(vo.getCompId());
		query.setEntityRowIds(new int[] { row.getCompId() });
		EntityFieldValueListData values = getFieldValues(p_tenantId, query).getFieldValues();
		EntityRowData rowData = values.getEntityRow(row.getCompId());
		return rowData == null ? null : rowData.getKeyFieldData();
	}

	public ViewCompData getEntityRowForKey(int p_tenantId, ViewCompData vo) throws VermilionNonFatalException, VermilionFatalException {
		EntityDAO dao = new EntityDAO(ConnectionManager.getInstance().getConnection());
		boolean ok = false;
		try {
			ViewCompData result = dao.getEntityRowForKey(p_tenantId, vo);
			ok = true;
			return result;
		} finally {
			TransactionHelper.end(dao, ok);
		}
	}

	public VRSObjectListWrapper<EntityObject> getTaggedEntities(ExportOptions options) throws VermilionNonFatalException, VermilionFatalException {
		EntityTableDAO dao = new EntityTableDAO(ConnectionManager.getInstance().getConnection());
		boolean ok = false;
		try {
			VRSObjectListWrapper<EntityObject> result = new VRSObjectListWrapper<EntityObject>();
			// The DAO's list is copied into a new wrapper, which is the type the export side
			// takes.
			result.addAll(dao.getTaggedEntities(options));
			ok = true;
			return result;
		} finally {
			TransactionHelper.end(dao, ok);
		}
	}

	/**
	 * The values of the entity (pvo's entity id), or of the one row pvo names.
	 */
	public EntityFieldValueListData getEntityData(int p_tenantId, EntityFieldData pvo) throws VermilionNonFatalException, VermilionFatalException {
		EntityFieldQueryData query = new EntityFieldQueryData();
		query.setCompId(pvo.getEntityID());
		// The row id arrives as text; 0, a negative number or text that converts to the fallback 0
		// leaves the query without row ids, so every row of the entity is read.
		int rowId = VRMUtility.convertToInt(pvo.getEntityRowId(), 0);
		if (rowId > 0) {
			query.setEntityRowIds(new int[] { rowId });
		}
		return getFieldValues(p_tenantId, query).getFieldValues();
	}

	public int getEntityRowIdForEntityKey(int p_tenantId, int p_entityId, String entityKeyCode) throws VermilionNonFatalException, VermilionFatalException {
		ViewCompData criteria = new ViewCompData();
		criteria.setCompId(p_entityId);
		criteria.setCompCode(entityKeyCode);
		// Returns the comp id of the row found for the key code within the given entity.
		return getEntityRowForKey(p_tenantId, criteria).getCompId();
	}

	public boolean isRowLevelSecurity(int p_tenantId, int p_entityId) throws VermilionNonFatalException, VermilionFatalException {
		ViewCompData entity = new ViewCompData();
		entity.setCompId(p_entityId);
		return getEntityKeyInfo(p_tenantId, entity).getRowLevelSecurity();
	}

	/**
	 * The name of the field of entity p_userId that refers to entity p_entityId (the callers pass
	 * the referencing entity second and the referenced one third).
	 */
	public String getReferencingFieldName(int p_tenantId, int p_userId, int p_entityId) throws VermilionNonFatalException, VermilionFatalException {
		EntityDAO dao = new EntityDAO(ConnectionManager.getInstance().getConnection());
		boolean ok = false;
		try {
			String result = dao.getReferencingFieldName(p_tenantId, p_userId, p_entityId);
			ok = true;
			return result;
		} finally {
			TransactionHelper.end(dao, ok);
		}
	}

	/**
	 * The entity's selection data: code, name, key field and the rows the user may pick, with the
	 * given row as the current value.
	 */
	public EntitySelectionValueData getEntitySelectionValueData(int p_tenantId, int p_userId, int p_entityId, int p_rowId)
			throws VermilionNonFatalException, VermilionFatalException {
		Connection conn = ConnectionManager.getInstance().getConnection();
		EntityTableDAO dao = new EntityTableDAO(conn);
		boolean ok = false;
		try {
			ViewCompData entity = new ViewCompData();
			entity.setCompId(p_entityId);
			entity.setUserId(p_userId);
			// The user id is set on the criteria, so both the key info and the row list below are
			// read for this user.
			EntityKeyInfoData info = dao.findByPrimaryKey(p_tenantId, entity);
			EntitySelectionValueData result = new EntitySelectionValueData(p_entityId, p_rowId);
			result.setEntityCode(new EntityDAO(conn).getEntityCode(p_tenantId, p_entityId));
			result.setEntityName(info.getEntityName());
			EntityRowKeyDescList rows = new EntityValueListDAO(conn).findByCriteria(p_tenantId, entity);
			result.setKeyFieldId(rows.getKeyFieldId());
			for (EntityRowData row : rows.getList().getAllRows()) {
				EntityRowValueData rowValue = new EntityRowValueData();
				rowValue.setEntityRowId(row.getCompId());
				// When a row has no key or description field data, its comp code or comp name
				// stands in, so every row gets a key and a description value.
				rowValue.setKeyValue(row.getKeyFieldData() == null ? row.getCompCode() : row.getKeyFieldData().getValue());
				rowValue.setDescValue(row.getDescFieldData() == null ? row.getCompName() : row.getDescFieldData().getValue());
				result.addEntityRowValueData(rowValue);
				// The current value is the key of the row whose id equals p_rowId; with p_rowId 0
				// it is set only if some row has id 0.
				if (row.getCompId() == p_rowId) {
					result.setEntityValue(rowValue.getKeyValue());
				}
			}
			ok = true;
			return result;
		} finally {
			TransactionHelper.end(dao, ok);
		}
	}

	/**
	 * Stores a value the user typed for an entity as a new row of it (EntityFieldService, under
	 * the licence limit for primary entities); returns the row id.
	 */
	public int saveTypeInEntityValue(int p_tenantId, int p_userId, EntitySelectionValueData entityValue) throws VermilionNonFatalException, VermilionFatalException {
		// The typed text is sent as both the value and the un-suffixed value, and the user becomes
		// the modifier; the new row id is also written back into entityValue, so the caller's
		// object holds it.
		EntityFieldKeyValueDTO value = new EntityFieldKeyValueDTO(p_tenantId, Long.valueOf(entityValue.getEntityId()),
				Long.valueOf(entityValue.getEntityRowId()), Long.valueOf(entityValue.getKeyFieldId()), entityValue.getEntityValue());
		value.setValueUn(entityValue.getEntityValue());
		value.setModifiedById(Long.valueOf(p_userId));
		Long rowId = new EJB3ServiceLocator().getEntityFieldService().processTypedInEntityValue(value);
		entityValue.setEntityRowId(rowId.intValue());
		return rowId.intValue();
	}

	/**
	 * The rows the multiple-reference value of a row refers to.
	 */
	public EntityRowKeyDescList getMultiRefEntityList(int p_tenantId, int p_entityId, int p_rowId, int p_fieldId) throws VermilionNonFatalException, VermilionFatalException {
		Connection conn = ConnectionManager.getInstance().getConnection();
		EntityValueListDAO dao = new EntityValueListDAO(conn);
		boolean ok = false;
		try {
			EntityFieldData field = new EntityFieldData();
			field.setCompId(p_entityId);
			// The row id is passed to the DAO as text, the form EntityFieldData holds it in.
			field.setEntityRowId(String.valueOf(p_rowId));
			field.setFieldId(p_fieldId);
			EntityRowKeyDescList result = dao.getEntityValueRows(p_tenantId, field);
			ok = true;
			return result;
		} finally {
			TransactionHelper.end(dao, ok);
		}
	}

	public EntitySelection initialiseEntitySelection(int p_tenantId, int p_userId, String fieldId, int p_entityId, EntitySelectionHelper.EntitySelectionType selectionType,
			int overrideOperatorId, boolean allowMultipleRows, String overrideOperator, boolean validateInput, boolean showAddInput)
			throws VermilionNonFatalException, VermilionFatalException {
		EntitySelection selection = new EntitySelection(p_userId);
		// The selection starts with this one entity and row id 0, and the seven-argument overload
		// reads the same entity's selection data again while it fills the selection.
		selection.addEntityValue(getEntitySelectionValueData(p_tenantId, p_userId, p_entityId, 0));
		return initialiseEntitySelection(p_tenantId, p_userId, selection, selectionType, overrideOperatorId, allowMultipleRows, overrideOperator);
	}

	public EntitySelection updateEntitySelection(int p_tenantId, int p_userId, EntitySelection value, String fieldId, int p_entityId, EntitySelectionHelper.EntitySelectionType selectionType,
			int overrideOperatorId, boolean allowMultipleRows, String overrideOperator) throws VermilionNonFatalException, VermilionFatalException {
		// Passes everything except fieldId on to the overload that takes the entity id only.
		return updateEntitySelection(p_tenantId, p_userId, value, p_entityId, selectionType, overrideOperatorId, allowMultipleRows, overrideOperator);
	}

	/**
	 * Fills each entity of the selection with its rows and then lets the selection processor set
	 * defaults and order.
	 */
	public EntitySelection initialiseEntitySelection(int p_tenantId, int p_userId, EntitySelection value, EntitySelectionHelper.EntitySelectionType selectionType,
			int overrideOperatorId, boolean allowMultipleRows, String overrideOperator) throws VermilionNonFatalException, VermilionFatalException {
		value.setUserId(p_userId);
		// An existing selection session id is kept, so repeated initialisation of one selection
		// stays in the same session; only a selection without one gets a new id.
		if (value.getESSessionId() == null) {
			value.setESSessionId(EntitySelectionHelper.getNewESSessionId());
		}
		ArrayList<EntitySelectionValueData> filled = new ArrayList<EntitySelectionValueData>();
		for (EntitySelectionValueData entityValue : value.getEntityValues()) {
			// Each entity is read again with its current row; from the incoming value only the
			// selection type, hidden and disabled flags are carried over, so any other state on it
			// is replaced.
			EntitySelectionValueData data = getEntitySelectionValueData(p_tenantId, p_userId, entityValue.getEntityId(), entityValue.getEntityRowId());
			data.setSelectionType(entityValue.getSelectionType());
			data.setHidden(entityValue.isHidden());
			data.setDisabled(entityValue.isDisabled());
			filled.add(data);
		}
		// The result is a new EntitySelection, not the value passed in, so callers must use the
		// returned object.
		EntitySelection result = new EntitySelection(p_userId, filled);
		result.setESSessionId(value.getESSessionId());
		IEntitySelectionProcessor processor = getProcessor(p_tenantId, p_userId, selectionType, overrideOperatorId, overrideOperator);
		// 0 is given as the changed entity id, because initialisation is not a reaction to one
		// entity's change, unlike updateEntitySelection.
		processor.setEntitySelection(new EntitySelectionAPIWrapper(result, 0));
		processor.processInitialEntitySelection(true, null);
		return result;
	}

	/**
	 * Lets the selection processor react to the change of the entity p_entityId.
	 */
	public EntitySelection updateEntitySelection(int p_tenantId, int p_userId, EntitySelection value, int p_entityId, EntitySelectionHelper.EntitySelectionType selectionType,
			int overrideOperatorId, boolean allowMultipleRows, String overrideOperator) throws VermilionNonFatalException, VermilionFatalException {
		value.setUserId(p_userId);
		IEntitySelectionProcessor processor = getProcessor(p_tenantId, p_userId, selectionType, overrideOperatorId, overrideOperator);
		// The wrapper names p_entityId as the changed entity, and value itself is returned, so the
		// caller receives whatever the processor changed through the wrapper.
		processor.setEntitySelection(new EntitySelectionAPIWrapper(value, p_entityId));
		processor.processUpdatedEntitySelection();
		return value;
	}

	/**
	 * The selection's processor: the one given as override, else the one configured for the
	 * selection (report or component), else the tenancy's default, else the built-in default.
	 */
	private IEntitySelectionProcessor getProcessor(int tid, int userId, EntitySelectionHelper.EntitySelectionType selectionType, int selectionId, String overrideProcessor)
			throws VermilionNonFatalException, VermilionFatalException {
		String className = overrideProcessor;
		// only a report, component or data source names its own processor; DEFAULT takes the configured one
		if ((className == null || className.length() == 0) && selectionType != EntitySelectionHelper.EntitySelectionType.DEFAULT) {
			EntityDAO dao = new EntityDAO(ConnectionManager.getInstance().getConnection());
			boolean ok = false;
			try {
				className = dao.getESCustomProcessor(tid, userId, selectionType, selectionId);
				ok = true;
			} finally {
				TransactionHelper.end(dao, ok);
			}
		}
		// Override empty, type not DEFAULT and no processor stored for the selection falls through
		// to the tenancy's configured class; if that is empty too, the built-in processor is used.
		if (className == null || className.length() == 0) {
			className = EntitySelectionHelper.getDefaultESProcessorFromConfig(tid);
		}
		IEntitySelectionProcessor processor;
		try {
			if (className == null || className.length() == 0) {
				processor = new com.tordanor.vrs.core.util.DefaultEntitySelectionProcessor();
			} else {
				// A named class is loaded through the tenancy's custom class helper and made with
				// its no-argument constructor. Both ways construction can fail become a non-fatal
				// exception with code 10 that names the class.
				processor = CustomClassHelper.getInstance(tid).loadEntitySelectorProcessorClass(className).newInstance();
			}
		} catch (InstantiationException e) {
			throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + "Entity selection processor [" + className + "] cannot be made: " + e.getMessage(), 10);
		} catch (IllegalAccessException e) {
			throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + "Entity selection processor [" + className + "] cannot be made: " + e.getMessage(), 10);
		}
		// The tenancy id is set on every path, including the built-in processor, before the
		// processor is returned.
		processor.setTid(tid);
		return processor;
	}
}
