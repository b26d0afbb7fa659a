/*
 * Session bean behind the DST remote interface: lists, looks up, creates, modifies and deletes
 * data set templates with their entities, additional entities, input RSTs, filters, sort fields,
 * roles, data permissions and validation criteria, and keeps their preview report, component and
 * instance. Every call takes a connection from ConnectionManager, works through the dgs DAOs, commits
 * its writes (or rolls them back on failure) and closes the connection. The session id the
 * interface names is the tenancy id; list "types" are the user id, as DgsBD passes them.
 */
package com.tordanor.vrs.dgs.biz.ejb;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.ConnectionManager;
import com.tordanor.vrs.common.util.TransactionHelper;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.VRSUtility;
import com.tordanor.vrs.common.util.VermilionMessages;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.dgs.biz.data.DSInstanceListData;
import com.tordanor.vrs.dgs.biz.data.DSTDefnListData;
import com.tordanor.vrs.dgs.biz.data.DSTSortInfoListData;
import com.tordanor.vrs.dgs.biz.data.DSTValidationCriteriaListData;
import com.tordanor.vrs.dgs.biz.data.InputRSTListData;
import com.tordanor.vrs.dgs.biz.data.ReferenceEntityListData;
import com.tordanor.vrs.dgs.biz.data.ViewDSTData;
import com.tordanor.vrs.dgs.biz.data.ViewDSTListData;
import com.tordanor.vrs.dgs.biz.data.ViewPreviewDataList;
import com.tordanor.vrs.dgs.biz.data.ViewRSTData;
import com.tordanor.vrs.dgs.biz.db.AdditionalEntitiesDSTDAO;
import com.tordanor.vrs.dgs.biz.db.DSTDAO;
import com.tordanor.vrs.dgs.biz.db.DSTDataPermDAO;
import com.tordanor.vrs.dgs.biz.db.DSTFilterDAO;
import com.tordanor.vrs.dgs.biz.db.DSTReferenceChecksDAO;
import com.tordanor.vrs.dgs.biz.db.DSTRoleDAO;
import com.tordanor.vrs.dgs.biz.db.DSTSortFieldsDAO;
import com.tordanor.vrs.dgs.biz.db.DSTTableDAO;
import com.tordanor.vrs.dgs.biz.db.DSTValidationCriteriaDAO;
import com.tordanor.vrs.dgs.biz.db.EntityDSTDAO;
import com.tordanor.vrs.dgs.biz.db.InputRSTDAO;
import com.tordanor.vrs.dgs.biz.db.PreviewDataDAO;
import com.tordanor.vrs.dgs.biz.db.ReferenceEntityDAO;
import com.tordanor.vrs.dgs.biz.db.SampleValuesDAO;
import com.tordanor.vrs.dgs.biz.db.ViewDSTDAO;
import com.tordanor.vrs.dgs.biz.db.ViewDefaultDSTListDAO;
import com.tordanor.vrs.releasetag.util.DataSourceObject;
import com.tordanor.vrs.releasetag.util.ExportOptions;
import com.tordanor.vrs.releasetag.util.VRSObjectListWrapper;

import java.sql.Connection;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * Holds no state besides the container's session context. Every business method takes its own
 * connection and closes it in a finally block, so calls need no particular order. A connection
 * that cannot be obtained fails before any try block, so there is nothing to close.
 */
public class DSTBean implements SessionBean {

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

	/**
	 * Called by the EJB container. No method of this class reads the stored context.
	 */
	public void setSessionContext(SessionContext ctx) {
		this.sessionContext = ctx;
	}

	/**
	 * type is parsed with Integer.parseInt as the user id. A non-numeric string throws
	 * NumberFormatException, which is not caught here, but the finally block still closes the
	 * connection.
	 */
	public ViewDSTListData viewDSTList(int sessionId, String type) throws VermilionNonFatalException, VermilionFatalException {
		Connection conn = ConnectionManager.getInstance().getConnection();
		try {
			return new ViewDSTDAO(conn).findByCriteria(sessionId, Integer.parseInt(type));
		} finally {
			ConnectionManager.getInstance().closeConnection(conn);
		}
	}

	/**
	 * entityFilter reaches the DAO unchanged; this bean gives it no meaning of its own.
	 */
	public ViewDSTListData viewDSTListWithEntityCountFiltering(int sessionId, String type, int entityFilter)
			throws VermilionNonFatalException, VermilionFatalException {
		Connection conn = ConnectionManager.getInstance().getConnection();
		try {
			return new ViewDSTDAO(conn).findByCriteriaWithEntityCountFiltering(sessionId, Integer.parseInt(type), entityFilter);
		} finally {
			ConnectionManager.getInstance().closeConnection(conn);
		}
	}

	/**
	 * Deletes every DST of the list with its parts and instances in one transaction, and answers
	 * with the DSTs the list's user still reaches (empty when none is left).
	 */
	public ViewDSTListData delDSTList(int sessionId, ViewCompListData compList) throws VermilionNonFatalException, VermilionFatalException {
		// All removals below share this one connection, so the single commit makes the deletion
		// all-or-nothing.
		Connection conn = ConnectionManager.getInstance().getConnection();
		try {
			ViewDSTDAO viewDSTDAO = new ViewDSTDAO(conn);
			// If removal fails at the third item of five, the outer catch rolls back the first two
			// as well. An empty list skips the loop and only re-reads the user's list.
			for (int i = 0; i < compList.getSize(); i++) {
				viewDSTDAO.removeByCriteria(sessionId, compList.getCompAt(i));
			}
			// The commit comes before the re-read, so a failure while reading the remaining DSTs
			// cannot undo the deletion. The rollback in the outer catch then has nothing left to
			// undo.
			viewDSTDAO.commitTransaction();
			try {
				// The user id comes from the list that was passed in, not from the deleted items.
				// Deleting a user's last two DSTs makes the DAO report no records.
				return viewDSTDAO.findByCriteria(sessionId, compList.getUserId());
			} catch (VermilionNonFatalException e) {
				// Only the "no records" code becomes an empty result. Any other non-fatal error
				// goes on to the outer catch, which rolls back and rethrows.
				if (e.getErrorCode() != VermilionMessages.NO_RECORDS_FOUND) {
					throw e;
				}
				return new ViewDSTListData();
			}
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

	public ViewCompListData viewAdditionalEntityList(int sessionId, int dstId) throws VermilionNonFatalException, VermilionFatalException {
		Connection conn = ConnectionManager.getInstance().getConnection();
		try {
			return new AdditionalEntitiesDSTDAO(conn).findByCriteria(sessionId, dstId);
		} finally {
			ConnectionManager.getInstance().closeConnection(conn);
		}
	}

	public ViewCompListData viewEntityList(int sessionId, int rstId) throws VermilionNonFatalException, VermilionFatalException {
		// DgsBD.viewEntities passes a DST id here.
		Connection conn = ConnectionManager.getInstance().getConnection();
		try {
			// The value goes straight to EntityDSTDAO as the id it filters on.
			return new EntityDSTDAO(conn).findByCriteria(sessionId, rstId);
		} finally {
			ConnectionManager.getInstance().closeConnection(conn);
		}
	}

	public ViewPreviewDataList viewPreviewList(int sessionId, DSTDefnListData defnListData) throws VermilionNonFatalException, VermilionFatalException {
		Connection conn = ConnectionManager.getInstance().getConnection();
		try {
			return new PreviewDataDAO(conn).findByCriteria(sessionId, defnListData);
		} finally {
			ConnectionManager.getInstance().closeConnection(conn);
		}
	}

	public DSTSortInfoListData viewDstSortListData(int sessionId, int dstId) throws VermilionNonFatalException, VermilionFatalException {
		Connection conn = ConnectionManager.getInstance().getConnection();
		try {
			return new DSTSortFieldsDAO(conn).findByCriteria(sessionId, dstId);
		} finally {
			ConnectionManager.getInstance().closeConnection(conn);
		}
	}

	public ViewCompListData viewAssignRolesList(int sessionId, int dstId) throws VermilionNonFatalException, VermilionFatalException {
		Connection conn = ConnectionManager.getInstance().getConnection();
		try {
			return new DSTRoleDAO(conn).findByCriteria(sessionId, dstId);
		} finally {
			ConnectionManager.getInstance().closeConnection(conn);
		}
	}

	public ViewCompListData viewDataPermissionsList(int sessionId, int dstId) throws VermilionNonFatalException, VermilionFatalException {
		Connection conn = ConnectionManager.getInstance().getConnection();
		try {
			return new DSTDataPermDAO(conn).findByCriteria(sessionId, dstId);
		} finally {
			ConnectionManager.getInstance().closeConnection(conn);
		}
	}

	/**
	 * Gives the definition the next DST id, inserts its TBL_DST row and its parts, and answers
	 * with the stored definition.
	 */
	public DSTDefnListData createDST(int sessionId, DSTDefnListData defnList) throws VermilionNonFatalException, VermilionFatalException {
		// The id is taken before any connection is opened. Zero is treated as "no id", so this
		// failure needs no rollback or close.
		int dstId = VRSUtility.getNextID(sessionId, "tbl_dst");
		if (dstId == 0) {
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(sessionId) + "No new DST id could be allocated.", 10);
		}
		// The id is stamped on the definition before any insert. createParts later copies it onto
		// the validation criteria, and readDetails reads back by it.
		defnList.setDSTId(dstId);
		Connection conn = ConnectionManager.getInstance().getConnection();
		try {
			DSTTableDAO dstTableDAO = new DSTTableDAO(conn);
			// The TBL_DST row and every part go through the same connection, so the one commit
			// covers them all. A failure in any part rolls back the row too.
			dstTableDAO.create(sessionId, defnList);
			createParts(sessionId, conn, defnList);
			dstTableDAO.commitTransaction();
			// This re-read runs on the same connection after the commit, so the caller gets what
			// the database now holds, not the object it sent.
			return readDetails(sessionId, conn, dstId);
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

	public InputRSTListData viewInputRSTList(int sessionId, int dstId) throws VermilionNonFatalException, VermilionFatalException {
		Connection conn = ConnectionManager.getInstance().getConnection();
		try {
			// Returns the DAO's result for the DST as is.
			return new InputRSTDAO(conn).findByCriteria(sessionId, dstId);
		} finally {
			ConnectionManager.getInstance().closeConnection(conn);
		}
	}

	/**
	 * Stores the TBL_DST row under its lock count, replaces its parts with those of the
	 * definition, adds the definition's primary entities to the DST's instances and answers with
	 * the stored definition.
	 */
	public DSTDefnListData modifyDST(int sessionId, DSTDefnListData defnList) throws VermilionNonFatalException, VermilionFatalException {
		Connection conn = ConnectionManager.getInstance().getConnection();
		try {
			DSTTableDAO dstTableDAO = new DSTTableDAO(conn);
			// The row is written first. If this store throws, no part has been touched, and the
			// catch rolls back.
			dstTableDAO.store(sessionId, defnList);
			// removeParts and createParts check the same null conditions, so only parts the
			// definition carries are replaced. A part left null keeps its stored rows. Example: a
			// definition with only a role list replaces the roles and leaves entities, filters and
			// sorts as stored.
			removeParts(sessionId, conn, defnList);
			// Creating after removing keeps the stored parts from piling up on each modify.
			createParts(sessionId, conn, defnList);
			// A null or empty primary entity list skips this call, so no instances are added.
			if (defnList.getPrimaryEntityLD() != null && defnList.getPrimaryEntityLD().getSize() > 0) {
				new SampleValuesDAO(conn).createByCriteria(sessionId, defnList);
			}
			dstTableDAO.commitTransaction();
			// The id is taken from the definition, since storing does not change which row is
			// meant.
			return readDetails(sessionId, conn, defnList.getDSTId());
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
	 * Sets only the preview report and component of the stored DST, under the definition's lock
	 * count, and answers with the stored definition.
	 */
	public DSTDefnListData modifyDSTPreviewId(int sessionId, DSTDefnListData defnList) throws VermilionNonFatalException, VermilionFatalException {
		Connection conn = ConnectionManager.getInstance().getConnection();
		try {
			DSTTableDAO dstTableDAO = new DSTTableDAO(conn);
			// The stored row is read first so that store writes back every other column unchanged.
			// Only the four fields set below come from the caller.
			DSTDefnListData storedLD = dstTableDAO.findByPrimaryKey(sessionId, defnList.getDSTId());
			storedLD.setPreviewReportId(defnList.getPreviewReportId());
			storedLD.setPreviewComponentId(defnList.getPreviewComponentId());
			// The caller's lock count and user replace the stored ones, so the store runs under
			// the count the client last saw rather than the current one.
			storedLD.setLockCount(defnList.getLockCount());
			storedLD.setUserId(defnList.getUserId());
			dstTableDAO.store(sessionId, storedLD);
			dstTableDAO.commitTransaction();
			// Parts are neither removed nor written here, but readDetails still returns them with
			// the row.
			return readDetails(sessionId, conn, defnList.getDSTId());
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
	 * The TBL_DST row with all its parts.
	 */
	public DSTDefnListData viewDSTDetails(int sessionId, int dstId) throws VermilionNonFatalException, VermilionFatalException {
		Connection conn = ConnectionManager.getInstance().getConnection();
		try {
			// Read-only, so there is no commit or rollback. A thrown exception only closes the
			// connection.
			return readDetails(sessionId, conn, dstId);
		} finally {
			ConnectionManager.getInstance().closeConnection(conn);
		}
	}

	/**
	 * The TBL_DST row alone.
	 */
	public DSTDefnListData viewBasicDSTDetails(int sessionId, int dstId) throws VermilionNonFatalException, VermilionFatalException {
		Connection conn = ConnectionManager.getInstance().getConnection();
		try {
			// Unlike viewDSTDetails, the parts are not loaded, so every part list of the result is
			// whatever findByPrimaryKey leaves in it.
			return new DSTTableDAO(conn).findByPrimaryKey(sessionId, dstId);
		} finally {
			ConnectionManager.getInstance().closeConnection(conn);
		}
	}

	public ReferenceEntityListData getReferenceEntities(int sessionId, ViewCompListData compList) throws VermilionFatalException, VermilionNonFatalException {
		Connection conn = ConnectionManager.getInstance().getConnection();
		try {
			// The component list is passed whole to the DAO, which decides what to look up for it.
			return new ReferenceEntityDAO(conn).findByCriteria(sessionId, compList);
		} finally {
			ConnectionManager.getInstance().closeConnection(conn);
		}
	}

	public DSTValidationCriteriaListData getDstValidationCriteria(int sessionId, int id) throws VermilionNonFatalException, VermilionFatalException {
		Connection conn = ConnectionManager.getInstance().getConnection();
		try {
			// id is the DST id, as readDetails passes it for the same DAO.
			return new DSTValidationCriteriaDAO(conn).findByCriteria(sessionId, id);
		} finally {
			ConnectionManager.getInstance().closeConnection(conn);
		}
	}

	public void removePreviewInstance(int sessionId, DSTDefnListData defnList) throws VermilionNonFatalException, VermilionFatalException {
		Connection conn = ConnectionManager.getInstance().getConnection();
		try {
			PreviewDataDAO previewDataDAO = new PreviewDataDAO(conn);
			// The removal is chosen by the DAO from the whole definition and runs in its own
			// transaction.
			previewDataDAO.removeByCriteria(sessionId, defnList);
			previewDataDAO.commitTransaction();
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

	public void setDSTPreviewInstance(int sessionId, DSInstanceListData instList) throws VermilionNonFatalException, VermilionFatalException {
		Connection conn = ConnectionManager.getInstance().getConnection();
		try {
			PreviewDataDAO previewDataDAO = new PreviewDataDAO(conn);
			// Writes the instance list through the DAO and commits. A failure rolls back only this
			// store.
			previewDataDAO.storeByCriteria(sessionId, instList);
			previewDataDAO.commitTransaction();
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

	public boolean isDstReferenced(int sessionId, int dstId) throws VermilionNonFatalException, VermilionFatalException {
		Connection conn = ConnectionManager.getInstance().getConnection();
		try {
			// Returns the DAO's boolean as is; the meaning of true is fixed by
			// DSTReferenceChecksDAO.
			return new DSTReferenceChecksDAO(conn).findByCriteria(sessionId, dstId);
		} finally {
			ConnectionManager.getInstance().closeConnection(conn);
		}
	}

	public ViewDSTListData viewDefaultDSTList(int sessionId, ViewRSTData viewRSTData) throws VermilionNonFatalException, VermilionFatalException {
		Connection conn = ConnectionManager.getInstance().getConnection();
		try {
			// The whole RST view data goes to the DAO as the search criterion.
			return new ViewDefaultDSTListDAO(conn).findByCriteria(sessionId, viewRSTData);
		} finally {
			ConnectionManager.getInstance().closeConnection(conn);
		}
	}

	public VRSObjectListWrapper<DataSourceObject> getTaggedDataSources(ExportOptions exportOpts) throws VermilionNonFatalException, VermilionFatalException {
		Connection conn = ConnectionManager.getInstance().getConnection();
		try {
			VRSObjectListWrapper<DataSourceObject> dataSources = new VRSObjectListWrapper<DataSourceObject>();
			// Uses the export options' own tenancy id rather than a session id, since this method
			// takes none.
			dataSources.addAll(new ViewDSTDAO(conn).getTaggedDataSources(exportOpts.getTid(), exportOpts));
			return dataSources;
		} finally {
			ConnectionManager.getInstance().closeConnection(conn);
		}
	}

	public ViewDSTData getDSTIDForCode(int sessionId, String code) throws VermilionNonFatalException, VermilionFatalException {
		Connection conn = ConnectionManager.getInstance().getConnection();
		try {
			// Looks up by code alone within the tenancy and returns the DAO's result as is.
			return new DSTDAO(conn).findByCriteria(sessionId, code);
		} finally {
			ConnectionManager.getInstance().closeConnection(conn);
		}
	}

	/**
	 * Reads the TBL_DST row of dstId and attaches its parts.
	 */
	private DSTDefnListData readDetails(int tid, Connection conn, int dstId) throws VermilionNonFatalException, VermilionFatalException {
		// The TBL_DST row is read first because the filter lookup below needs its output RST id.
		// Each part then replaces the matching list on the object just read.
		DSTDefnListData defnLD = new DSTTableDAO(conn).findByPrimaryKey(tid, dstId);
		defnLD.setEntityLD(new EntityDSTDAO(conn).findByCriteria(tid, dstId));
		defnLD.setAddEntityLD(new AdditionalEntitiesDSTDAO(conn).findByCriteria(tid, dstId));
		defnLD.setInputRSTLD(new InputRSTDAO(conn).findByCriteria(tid, dstId));
		// Filters are read with both the DST id and the output RST id from the row.
		defnLD.setFilterCriteriaLD(new DSTFilterDAO(conn).findByCriteria(tid, dstId, defnLD.getOutputRSTId()));
		defnLD.setDstSortInfoLD(new DSTSortFieldsDAO(conn).findByCriteria(tid, dstId));
		defnLD.setRoleLD(new DSTRoleDAO(conn).findByCriteria(tid, dstId));
		defnLD.setDataPermLD(new DSTDataPermDAO(conn).findByCriteria(tid, dstId));
		// No exception is caught in this method. Whatever a part DAO throws reaches the calling
		// method, whose catch rolls back writes and rethrows.
		defnLD.setValidationCriteria(new DSTValidationCriteriaDAO(conn).findByCriteria(tid, dstId));
		return defnLD;
	}

	/**
	 * Inserts the parts the definition carries; a part left null is not written.
	 */
	private void createParts(int tid, Connection conn, DSTDefnListData defnLD) throws VermilionNonFatalException, VermilionFatalException {
		// Each DAO gets the whole definition and reads its own part from it, along with the DST id
		// set earlier.
		if (defnLD.getEntityLD() != null) {
			new EntityDSTDAO(conn).createByCriteria(tid, defnLD);
		}
		if (defnLD.getAddEntityLD() != null) {
			new AdditionalEntitiesDSTDAO(conn).createByCriteria(tid, defnLD);
		}
		if (defnLD.getInputRSTLD() != null) {
			new InputRSTDAO(conn).createByCriteria(tid, defnLD);
		}
		if (defnLD.getFilterCriteriaLD() != null) {
			new DSTFilterDAO(conn).createByCriteria(tid, defnLD);
		}
		if (defnLD.getDstSortInfoLD() != null) {
			new DSTSortFieldsDAO(conn).createByCriteria(tid, defnLD);
		}
		if (defnLD.getRoleLD() != null) {
			new DSTRoleDAO(conn).createByCriteria(tid, defnLD);
		}
		if (defnLD.getDataPermLD() != null) {
			new DSTDataPermDAO(conn).createByCriteria(tid, defnLD);
		}
		// The criteria DAO receives only the criteria object, so the DST id and user id are copied
		// onto it first. Otherwise it would be inserted without them.
		if (defnLD.getValidationCriteria() != null) {
			defnLD.getValidationCriteria().setDstId(defnLD.getDSTId());
			defnLD.getValidationCriteria().setUserId(defnLD.getUserId());
			new DSTValidationCriteriaDAO(conn).createByCriteria(tid, defnLD.getValidationCriteria());
		}
	}

	/**
	 * Deletes the stored parts that the definition carries anew.
	 */
	private void removeParts(int tid, Connection conn, DSTDefnListData defnLD) throws VermilionNonFatalException, VermilionFatalException {
		// Uses the same null checks as createParts, so a part is deleted only when a new one is
		// about to be written.
		if (defnLD.getEntityLD() != null) {
			new EntityDSTDAO(conn).removeByCriteria(tid, defnLD);
		}
		if (defnLD.getAddEntityLD() != null) {
			new AdditionalEntitiesDSTDAO(conn).removeByCriteria(tid, defnLD);
		}
		if (defnLD.getInputRSTLD() != null) {
			try {
				new InputRSTDAO(conn).removeByCriteria(tid, defnLD);
			} catch (VermilionNonFatalException e) {
				// 8504: the DST had no input RSTs yet
				if (e.getErrorCode() != VermilionMessages.NO_RECORDS_FOUND) {
					throw e;
				}
			}
		}
		if (defnLD.getFilterCriteriaLD() != null) {
			new DSTFilterDAO(conn).removeByCriteria(tid, defnLD);
		}
		if (defnLD.getDstSortInfoLD() != null) {
			// Sort fields are removed by DST id alone rather than from the definition's sort list.
			new DSTSortFieldsDAO(conn).removeByCriteria(tid, defnLD.getDSTId());
		}
		if (defnLD.getRoleLD() != null) {
			new DSTRoleDAO(conn).removeByCriteria(tid, defnLD);
		}
		if (defnLD.getDataPermLD() != null) {
			new DSTDataPermDAO(conn).removeByCriteria(tid, defnLD);
		}
		if (defnLD.getValidationCriteria() != null) {
			// Validation criteria are likewise removed by DST id alone, clearing every stored
			// criterion of the DST before createParts inserts the new one.
			new DSTValidationCriteriaDAO(conn).removeByCriteria(tid, defnLD.getDSTId());
		}
	}
}
