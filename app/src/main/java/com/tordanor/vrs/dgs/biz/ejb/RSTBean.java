/*
 * Session bean behind the RST remote interface: lists, creates, modifies and deletes record sets
 * with their field definitions, SQL parameters and roles, reads the connectors and entities an RST
 * can use, infers an RST's fields from a sample ("populate by example") and counts a custom
 * parser's parameters. Every call takes a connection from ConnectionManager, works through the dgs
 * DAOs, commits its writes (or rolls them back on failure) and closes the connection. The session
 * id the interface names is the tenancy id; the list "type" is the user id, as DgsBD passes it.
 */
package com.tordanor.vrs.dgs.biz.ejb;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.ConnectionManager;
import com.tordanor.vrs.common.util.CustomClassHelper;
import com.tordanor.vrs.common.util.TransactionHelper;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.VRSUtility;
import com.tordanor.vrs.common.util.VermilionMessages;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.core.util.CoreConstants;
import com.tordanor.vrs.dgs.api.ConnectorInfo;
import com.tordanor.vrs.dgs.biz.data.ConnectorKeyInfoData;
import com.tordanor.vrs.dgs.biz.data.ConnectorRSTListData;
import com.tordanor.vrs.dgs.biz.data.DefineFieldsRSTData;
import com.tordanor.vrs.dgs.biz.data.DefineFieldsRSTListData;
import com.tordanor.vrs.dgs.biz.data.EntityFieldsRSTListData;
import com.tordanor.vrs.dgs.biz.data.ParameterRSTData;
import com.tordanor.vrs.dgs.biz.data.ParameterRSTListData;
import com.tordanor.vrs.dgs.biz.data.RSTDefnListData;
import com.tordanor.vrs.dgs.biz.data.RSTKeyInfoData;
import com.tordanor.vrs.dgs.biz.db.ConnectorRSTDAO;
import com.tordanor.vrs.dgs.biz.db.DefineFieldsRSTTableDAO;
import com.tordanor.vrs.dgs.biz.db.EntityFieldsRSTDAO;
import com.tordanor.vrs.dgs.biz.db.ParameterRSTDAO;
import com.tordanor.vrs.dgs.biz.db.RSTRoleDAO;
import com.tordanor.vrs.dgs.biz.db.RSTTableDAO;
import com.tordanor.vrs.dgs.biz.db.ViewRSTDAO;
import com.tordanor.vrs.dgs.util.IGenericCustomParser;
import com.tordanor.vrs.dgs.util.RSTDefineFieldsPopulation;
import com.tordanor.vrs.releasetag.util.ExportOptions;
import com.tordanor.vrs.releasetag.util.RecordSetObject;
import com.tordanor.vrs.releasetag.util.VRSObjectListWrapper;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.sql.Connection;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Keeps no per-call state between calls: each public method takes its own connection and closes it
 * in a finally block, and every write path commits once after all its DAO calls on that
 * connection.
 */
public class RSTBean implements SessionBean {

	private static final long serialVersionUID = 1L;

	/**
	 * Only getCustomParserParamaterCount writes to this log.
	 */
	private static Log logManager = LogFactory.getLog(RSTBean.class);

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

	public ViewCompListData viewRSTList(int sessionId, String type) throws VermilionNonFatalException, VermilionFatalException {
		Connection conn = ConnectionManager.getInstance().getConnection();
		try {
			// The type string must hold a decimal integer, the user id; anything else makes
			// Integer.parseInt throw NumberFormatException, which is unchecked and reaches the
			// caller as it is.
			return new ViewRSTDAO(conn).findByCriteria(sessionId, Integer.parseInt(type));
		} finally {
			ConnectionManager.getInstance().closeConnection(conn);
		}
	}

	/**
	 * Deletes every RST of the list with its roles, parameters and fields in one transaction, and
	 * answers with the RSTs the list's user still reaches (empty when none is left).
	 */
	public ViewCompListData delRSTList(int sessionId, ViewCompListData beanList) throws VermilionNonFatalException, VermilionFatalException {
		Connection conn = ConnectionManager.getInstance().getConnection();
		try {
			ViewRSTDAO viewRSTDAO = new ViewRSTDAO(conn);
			// All removals run on the one connection before any commit, so a failure on, say, the
			// third of five entries rolls back the two already removed as well.
			for (int i = 0; i < beanList.getSize(); i++) {
				viewRSTDAO.removeByCriteria(sessionId, beanList.getCompAt(i));
			}
			// The commit comes before the re-read, so the list returned reflects the deletions. If
			// the re-read then fails with any code other than NO_RECORDS_FOUND, the rollback in
			// the outer catch finds nothing left to undo and the deletions stay.
			viewRSTDAO.commitTransaction();
			try {
				return viewRSTDAO.findByCriteria(sessionId, beanList.getUserId());
			} catch (VermilionNonFatalException e) {
				// NO_RECORDS_FOUND here means the user reaches no RST any more, which is a normal
				// result after deleting the last one.
				if (e.getErrorCode() != VermilionMessages.NO_RECORDS_FOUND) {
					throw e;
				}
				return new ViewCompListData();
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

	/**
	 * Stores the TBL_RST row under its lock count; inserts, updates or deletes each field as its
	 * change marker says (new, modified, deleted entry); replaces the parameters and roles; and
	 * answers with the stored RST.
	 */
	public RSTDefnListData modifyRST(int sessionId, RSTDefnListData defnList) throws VermilionNonFatalException, VermilionFatalException {
		Connection conn = ConnectionManager.getInstance().getConnection();
		try {
			RSTKeyInfoData rstInfo = defnList.getrstInfoData();
			RSTTableDAO rstTableDAO = new RSTTableDAO(conn);
			// The RST row is written first, and its RST id is the one every field, parameter and
			// role below is tied to.
			rstTableDAO.store(sessionId, rstInfo);
			if (defnList.getdefineFieldsLD() != null) {
				DefineFieldsRSTTableDAO fieldsDAO = new DefineFieldsRSTTableDAO(conn);
				// Each row gets this RST's id before it is dispatched. A row whose marker is none
				// of the three tested values is left untouched in the table.
				for (DefineFieldsRSTData fieldData : defnList.getdefineFieldsLD().getAllRows()) {
					fieldData.setRSTID(rstInfo.getRSTId());
					if (fieldData.getIsChanged() == CoreConstants.NEW_ENTRY) {
						// A new field takes a freshly allocated id. Modified and deleted rows keep
						// the id they already carry, which is what store and remove locate them
						// by.
						fieldData.setRSTFieldID(nextId(sessionId, "tbl_rst_field_definition"));
						fieldsDAO.create(sessionId, fieldData);
					} else if (fieldData.getIsChanged() == CoreConstants.MODIFIED_ENTRY) {
						fieldsDAO.store(sessionId, fieldData);
					} else if (fieldData.getIsChanged() == CoreConstants.DELETED_ENTRY) {
						fieldsDAO.remove(sessionId, fieldData);
					}
				}
			}
			if (defnList.getparameterLD() != null) {
				// Parameters are replaced as a whole, not merged. All stored rows for the RST are
				// removed, then every non-deleted row is inserted with a new SQL parameter id, so
				// parameter ids change on every modify.
				new ParameterRSTDAO(conn).removeByCriteria(sessionId, rstInfo.getRSTId());
				createParameters(sessionId, conn, defnList);
			}
			if (defnList.getRstRoleData() != null) {
				RSTRoleDAO rstRoleDAO = new RSTRoleDAO(conn);
				try {
					// Roles are also replaced as a whole. Removal fails with NO_RECORDS_FOUND when
					// the RST had none, and only that code is tolerated before the new roles are
					// inserted.
					rstRoleDAO.removeByCriteria(sessionId, defnList);
				} catch (VermilionNonFatalException e) {
					// 8504: the RST had no roles yet
					if (e.getErrorCode() != VermilionMessages.NO_RECORDS_FOUND) {
						throw e;
					}
				}
				rstRoleDAO.createByCriteria(sessionId, defnList);
			}
			// The commit is issued once, through rstTableDAO, after every write on the shared
			// connection.
			rstTableDAO.commitTransaction();
			// The answer is re-read from the tables after the commit, not taken from defnList. The
			// caller therefore sees stored values, such as fresh field and parameter ids and a
			// lock count as the table now holds it.
			return readDetails(sessionId, conn, rstInfo);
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

	public ConnectorRSTListData getConnectorDetails(int sessionId, ViewCompData viewComp) throws VermilionNonFatalException, VermilionFatalException {
		Connection conn = ConnectionManager.getInstance().getConnection();
		try {
			return new ConnectorRSTDAO(conn).findByCriteria(sessionId, viewComp);
		} finally {
			ConnectionManager.getInstance().closeConnection(conn);
		}
	}

	public ViewCompListData getRoleDetails(int sessionId, RSTKeyInfoData keyInfoList) throws VermilionNonFatalException, VermilionFatalException {
		Connection conn = ConnectionManager.getInstance().getConnection();
		try {
			return new RSTRoleDAO(conn).findByCriteria(sessionId, keyInfoList);
		} finally {
			ConnectionManager.getInstance().closeConnection(conn);
		}
	}

	public ParameterRSTListData getParameterDetails(int sessionId, RSTKeyInfoData keyInfoList) throws VermilionNonFatalException, VermilionFatalException {
		Connection conn = ConnectionManager.getInstance().getConnection();
		try {
			return new ParameterRSTDAO(conn).findByCriteria(sessionId, keyInfoList);
		} finally {
			ConnectionManager.getInstance().closeConnection(conn);
		}
	}

	public EntityFieldsRSTListData getAllEntityDetails(int sessionId, ViewCompData viewComp) throws VermilionNonFatalException, VermilionFatalException {
		Connection conn = ConnectionManager.getInstance().getConnection();
		try {
			return new EntityFieldsRSTDAO(conn).findByCriteria(sessionId, viewComp);
		} finally {
			ConnectionManager.getInstance().closeConnection(conn);
		}
	}

	public DefineFieldsRSTListData getDefineFieldDetails(int sessionId, RSTKeyInfoData keyInfoList) throws VermilionNonFatalException, VermilionFatalException {
		Connection conn = ConnectionManager.getInstance().getConnection();
		try {
			return new DefineFieldsRSTTableDAO(conn).findByPrimaryKey(sessionId, keyInfoList);
		} finally {
			ConnectionManager.getInstance().closeConnection(conn);
		}
	}

	/**
	 * Gives the RST the next RST id and its fields and parameters their ids, inserts them with its
	 * roles, and answers with the stored RST.
	 */
	public RSTDefnListData createRST(int sessionId, RSTDefnListData defnList) throws VermilionNonFatalException, VermilionFatalException {
		RSTKeyInfoData rstInfo = defnList.getrstInfoData();
		// The id is allocated before a connection is taken, so a failed allocation throws without
		// opening one. The id is set on the caller's RSTKeyInfoData, and createParameters reads it
		// back from there.
		rstInfo.setRSTId(nextId(sessionId, "tbl_rst"));
		Connection conn = ConnectionManager.getInstance().getConnection();
		try {
			RSTTableDAO rstTableDAO = new RSTTableDAO(conn);
			rstTableDAO.create(sessionId, rstInfo);
			if (defnList.getdefineFieldsLD() != null) {
				DefineFieldsRSTTableDAO fieldsDAO = new DefineFieldsRSTTableDAO(conn);
				for (DefineFieldsRSTData fieldData : defnList.getdefineFieldsLD().getAllRows()) {
					// A field marked deleted has no stored row yet, so it is skipped. Every other
					// row is inserted whatever its marker, including unmarked ones.
					if (fieldData.getIsChanged() == CoreConstants.DELETED_ENTRY) {
						continue;
					}
					fieldData.setRSTID(rstInfo.getRSTId());
					fieldData.setRSTFieldID(nextId(sessionId, "tbl_rst_field_definition"));
					fieldsDAO.create(sessionId, fieldData);
				}
			}
			if (defnList.getparameterLD() != null) {
				createParameters(sessionId, conn, defnList);
			}
			if (defnList.getRstRoleData() != null) {
				new RSTRoleDAO(conn).createByCriteria(sessionId, defnList);
			}
			rstTableDAO.commitTransaction();
			return readDetails(sessionId, conn, rstInfo);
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
	 * The TBL_RST row with its fields, parameters and roles.
	 */
	public RSTDefnListData getRSTDetails(int sessionId, RSTKeyInfoData keyInfoData) throws VermilionNonFatalException, VermilionFatalException {
		Connection conn = ConnectionManager.getInstance().getConnection();
		try {
			// Reads only, with no commit or rollback; see readDetails for which missing parts come
			// back empty.
			return readDetails(sessionId, conn, keyInfoData);
		} finally {
			ConnectionManager.getInstance().closeConnection(conn);
		}
	}

	public DefineFieldsRSTListData populateByExample(int sessionId, RSTDefnListData defnListData) throws VermilionFatalException, VermilionNonFatalException {
		Connection conn = ConnectionManager.getInstance().getConnection();
		try {
			// The sample-based field inference is delegated as a whole. This bean adds only the
			// connection handling around it.
			return new RSTDefineFieldsPopulation().populateByExample(sessionId, conn, defnListData);
		} finally {
			ConnectionManager.getInstance().closeConnection(conn);
		}
	}

	/**
	 * Asks the custom parser class named by customParserClassName for its getNumberOfParameters(ConnectorInfo) on
	 * the given connector; a parser without that method takes no parameters.
	 */
	public int getCustomParserParamaterCount(int sessionId, ConnectorKeyInfoData conData, String customParserClassName) throws RemoteException {
		try {
			Class<IGenericCustomParser> parserClass = CustomClassHelper.getInstance(sessionId).loadGenericCustomParserClass(customParserClassName);
			Method method;
			try {
				// getMethod finds only a public method with exactly one ConnectorInfo parameter,
				// inherited ones included. A method with any other signature counts as absent and
				// gives 0.
				method = parserClass.getMethod("getNumberOfParameters", new Class[] {ConnectorInfo.class});
			} catch (NoSuchMethodException e) {
				return 0;
			}
			// The parser is created through its no-argument constructor for this one call. The
			// boxed result is unboxed through Integer, so a null or non-Integer return fails
			// inside the try below.
			Object count = method.invoke(parserClass.newInstance(), new Object[] {new ConnectorInfo(sessionId, conData)});
			return ((Integer) count).intValue();
		} catch (Exception e) {
			logManager.error(VRMUtility.getTenancyPrefix(sessionId) + "Error counting the parameters of custom parser " + customParserClassName + ": " + e.getMessage(), e);
			throw new RemoteException("Error counting the parameters of custom parser " + customParserClassName + ": " + e.getMessage(), e);
		}
	}

	public VRSObjectListWrapper<RecordSetObject> getTaggedRecordSets(ExportOptions exportOpts) throws VermilionNonFatalException, VermilionFatalException {
		Connection conn = ConnectionManager.getInstance().getConnection();
		try {
			VRSObjectListWrapper<RecordSetObject> recordSets = new VRSObjectListWrapper<RecordSetObject>();
			// This call carries no separate session id, so the tenancy id comes from the export
			// options themselves.
			recordSets.addAll(new ViewRSTDAO(conn).getTaggedRecordSets(exportOpts.getTid(), exportOpts));
			return recordSets;
		} finally {
			ConnectionManager.getInstance().closeConnection(conn);
		}
	}

	/**
	 * Builds a new key holding only the RST id, so other values in the caller's key play no part
	 * in the lookups. tid is the tenancy id passed on as sessionId.
	 */
	private RSTDefnListData readDetails(int tid, Connection conn, RSTKeyInfoData keyInfoData) throws VermilionNonFatalException, VermilionFatalException {
		RSTDefnListData defnLD = new RSTDefnListData();
		RSTKeyInfoData rstInfo = new RSTKeyInfoData();
		rstInfo.setRSTId(keyInfoData.getRSTId());
		// The RST row is read first and has no catch, so a missing RST ends the read with that
		// DAO's exception.
		defnLD.setrstInfoData(new RSTTableDAO(conn).findByPrimaryKey(tid, rstInfo));
		try {
			// Having no fields is a valid state: NO_RECORDS_FOUND gives an empty field list, and
			// any other error code is rethrown.
			defnLD.setdefineFieldsLD(new DefineFieldsRSTTableDAO(conn).findByPrimaryKey(tid, rstInfo));
		} catch (VermilionNonFatalException e) {
			// 8504: no fields defined yet
			if (e.getErrorCode() != VermilionMessages.NO_RECORDS_FOUND) {
				throw e;
			}
			defnLD.setdefineFieldsLD(new DefineFieldsRSTListData());
		}
		// Unlike the field and role reads, the parameter read has no catch, so any exception it
		// throws reaches the caller.
		defnLD.setparameterLD(new ParameterRSTDAO(conn).findByCriteria(tid, rstInfo));
		try {
			// Having no roles is handled like having no fields: NO_RECORDS_FOUND gives an empty
			// ViewCompListData.
			defnLD.setRstRoleData(new RSTRoleDAO(conn).findByCriteria(tid, rstInfo));
		} catch (VermilionNonFatalException e) {
			// 8504: no roles assigned yet
			if (e.getErrorCode() != VermilionMessages.NO_RECORDS_FOUND) {
				throw e;
			}
			defnLD.setRstRoleData(new ViewCompListData());
		}
		return defnLD;
	}

	private void createParameters(int tid, Connection conn, RSTDefnListData defnLD) throws VermilionNonFatalException, VermilionFatalException {
		ParameterRSTDAO parameterDAO = new ParameterRSTDAO(conn);
		// Skips rows marked deleted and inserts every other row with a new SQL parameter id under
		// the RST id held in defnLD's RSTKeyInfoData. createRST and modifyRST both call this with
		// that id already set.
		for (ParameterRSTData paramData : defnLD.getparameterLD().getAllRows()) {
			if (paramData.getIsChanged() == CoreConstants.DELETED_ENTRY) {
				continue;
			}
			paramData.setRSTID(defnLD.getrstInfoData().getRSTId());
			paramData.setSQLParamID(nextId(tid, "tbl_rst_sql_parameter"));
			parameterDAO.createByCriteria(tid, paramData);
		}
	}

	private int nextId(int tid, String table) throws VermilionFatalException {
		// getNextID returns 0 when it could not allocate, so 0 is never handed out as an id. The
		// allocation is reported as a fatal error with code 10 and the table name.
		int id = VRSUtility.getNextID(tid, table);
		if (id == 0) {
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "No new id could be allocated for " + table + ".", 10);
		}
		return id;
	}
}
