/*
 * Reads and maintains the field definitions of an RST, one tenant at a time: each query is scoped
 * by the tenant id `tid`. All methods run on the connection handed to the superclass. They open
 * one LoggableStatement at a time and close it before preparing the next, so no two statements are
 * open together. findByPrimaryKey first gathers three kinds of reference data: a snapshot flag and
 * two sets of referenced field ids. It then stamps that data onto every field row it reads.
 * create, store and remove write to TBL_RST_FIELD_DEFINITION and keep TBL_DST_SORT_FIELDS pointing
 * at valid field ids. No commit or rollback is issued here.
 */
package com.tordanor.vrs.dgs.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.DAOConstants;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.dgs.biz.data.DefineFieldsRSTData;
import com.tordanor.vrs.dgs.biz.data.DefineFieldsRSTListData;
import com.tordanor.vrs.dgs.biz.data.RSTKeyInfoData;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * DAO class for Define Fields DGS manager
 */

public class DefineFieldsRSTTableDAO extends AbstractRelationalDAO {

	/**
	 * One logger is shared by all instances; every message is prefixed with the tenant prefix from
	 * VRMUtility.getTenancyPrefix.
	 */
	private static Log logManager = LogFactory.getLog(DefineFieldsRSTTableDAO.class);

	/**
	 * The connection is stored by AbstractRelationalDAO and reached here as dbCon.
	 */
	public DefineFieldsRSTTableDAO(Connection dbCon) throws VermilionFatalException {
		super(dbCon);
	}

	/**
	 * This method is used to retrieve the field definitions of an RST from the database.
	 * 
	 * @param tid
	 *            int
	 * @param rstData
	 * @return DefineFieldsRSTListData
	 * @throws VermilionNonFatalException
	 *             IF no field is found for the RST.
	 * @throws VermilionFatalException
	 */
	public DefineFieldsRSTListData findByPrimaryKey(int tid, RSTKeyInfoData rstData) throws VermilionNonFatalException,
			VermilionFatalException {
		logManager.debug("Entering method findByCriteria().");
		LoggableStatement ps = null;
		ResultSet rs = null;
		DefineFieldsRSTListData defineFieldsLD = new DefineFieldsRSTListData();
		DefineFieldsRSTData defineFieldsData = null;

		// bFlag turns true once any field row is read. bRefFlag turns true if a DST with a nonzero
		// snapshot flag outputs this RST.
		boolean bFlag = false;
		boolean bRefFlag = false;
		// HashSets collapse duplicate ids and give a constant-time lookup for each field row in
		// the final loop.
		Set<Integer> compMappedFieldIds = new HashSet<Integer>();
		Set<Integer> obRuleOverrideMappedFieldIds = new HashSet<Integer>();

		try {
			StringBuilder sQry = new StringBuilder();
			// The tid is bound twice, once for each joined table, and the RST id is bound last;
			// the placeholders must keep this order.
			sQry.append("SELECT DI.SNAPSHOT_FG ");
			sQry.append("FROM   TBL_DST_INSTANCE DI, ");
			sQry.append("       TBL_DST D ");
			sQry.append("WHERE  DI.TID = ? ");
			sQry.append("AND    D.TID = ? ");
			sQry.append("AND    DI.DST_ID = D.DST_ID ");
			sQry.append("AND    D.OUTPUT_RST_ID = ? ");
			sQry.append("AND    DI.SNAPSHOT_FG <> 0");
			ps = new LoggableStatement(tid, dbCon, sQry.toString());
			{
				int iCounter = 1;
				ps.setInt(iCounter++, tid);
				ps.setInt(iCounter++, tid);
				ps.setInt(iCounter++, rstData.getRSTId());
			}
			// Only the existence of a row matters, so a fetch size of one is enough.
			ps.setFetchSize(1);
			rs = ps.executeQuery();
			// A single matching instance sets the reference flag for every field of the RST, not
			// for individual fields.
			if (rs.next()) {
				bRefFlag = true;
			}
			// Each result set and statement is closed and nulled before the variables are reused,
			// so the finally block only ever closes the last open pair.
			rs.close();
			rs = null;
			ps.close();
			ps = null;

			sQry = new StringBuilder();
			// Collects the ids of this RST's fields that appear in TBL_COMP_DST_COL_MAP. The join
			// to the definition table restricts the result to fields of this RST.
			sQry.append("SELECT DISTINCT COMP.RST_FIELD_ID ");
			sQry.append("FROM   TBL_COMP_DST_COL_MAP COMP, ");
			sQry.append("       TBL_RST_FIELD_DEFINITION FD ");
			sQry.append("WHERE  COMP.TID = ? ");
			sQry.append("AND    FD.TID = ? ");
			sQry.append("AND    COMP.RST_FIELD_ID = FD.RST_FIELD_ID ");
			sQry.append("AND    FD.RST_ID = ? ");
			ps = new LoggableStatement(tid, dbCon, sQry.toString());
			{
				int iCounter = 1;
				ps.setInt(iCounter++, tid);
				ps.setInt(iCounter++, tid);
				ps.setInt(iCounter++, rstData.getRSTId());
			}

			rs = ps.executeQuery();
			while (rs.next()) {
				compMappedFieldIds.add(rs.getInt("RST_FIELD_ID"));
			}
			rs.close();
			rs = null;
			ps.close();
			ps = null;

			sQry = new StringBuilder();
			// Same shape as the previous query, but for fields that appear in
			// TBL_WF_OBRULE_OVERRIDES.
			sQry.append("SELECT DISTINCT OBRLOVR.RST_FIELD_ID ");
			sQry.append("FROM   TBL_WF_OBRULE_OVERRIDES OBRLOVR, ");
			sQry.append("       TBL_RST_FIELD_DEFINITION FD ");
			sQry.append("WHERE  OBRLOVR.TID = ? ");
			sQry.append("AND    FD.TID = ? ");
			sQry.append("AND    OBRLOVR.RST_FIELD_ID = FD.RST_FIELD_ID ");
			sQry.append("AND    FD.RST_ID = ? ");
			ps = new LoggableStatement(tid, dbCon, sQry.toString());
			{
				int iCounter = 1;
				ps.setInt(iCounter++, tid);
				ps.setInt(iCounter++, tid);
				ps.setInt(iCounter++, rstData.getRSTId());
			}

			rs = ps.executeQuery();
			while (rs.next()) {
				obRuleOverrideMappedFieldIds.add(rs.getInt("RST_FIELD_ID"));
			}
			rs.close();
			rs = null;
			ps.close();
			ps = null;

			sQry = new StringBuilder();
			// The left outer join keeps fields that have no entity; for those rows ENTITY_CODE_CD
			// comes back null. ORDER BY SEQUENCE_NB means the list is built in sequence order.
			sQry.append("SELECT FD.RST_FIELD_ID, ");
			sQry.append("       FD.SEQUENCE_NB, ");
			sQry.append("       FD.SYSTEM_COLUMN_NM, ");
			sQry.append("       FD.PREFERRED_NM, ");
			sQry.append("       FD.FIELD_DATA_TYPE_CD, ");
			sQry.append("       FD.ENTITY_ID, ");
			sQry.append("       E.ENTITY_CODE_CD, ");
			sQry.append("       FD.DISPLAY_FORMAT_NM, ");
			sQry.append("       FD.HIDE_FIELD_FG ");
			sQry.append("FROM   TBL_RST_FIELD_DEFINITION FD ");
			sQry.append("       LEFT OUTER JOIN TBL_ENTITY E ");
			sQry.append("       ON FD.TID = E.TID ");
			sQry.append("       AND FD.ENTITY_ID = E.ENTITY_ID ");
			sQry.append("WHERE  FD.TID = ? ");
			sQry.append("AND    FD.RST_ID = ? ");
			sQry.append("ORDER BY FD.SEQUENCE_NB ");
			ps = new LoggableStatement(tid, dbCon, sQry.toString());
			{
				int iCounter = 1;
				ps.setInt(iCounter++, tid);
				ps.setInt(iCounter++, rstData.getRSTId());
			}
			rs = ps.executeQuery();

			while (rs.next()) {
				int iRSTFieldID = rs.getInt("RST_FIELD_ID");
				defineFieldsData = new DefineFieldsRSTData();
				defineFieldsData.setRSTFieldID(iRSTFieldID);
				defineFieldsData.setSequenceNo(rs.getInt("SEQUENCE_NB"));
				defineFieldsData.setColumnName(emptyStringToNull(rs.getString("SYSTEM_COLUMN_NM")));
				defineFieldsData.setPreferredName(emptyStringToNull(rs.getString("PREFERRED_NM")));
				// getInt returns 0 for a SQL NULL, so a field without an entity takes the else
				// branch. For example, ENTITY_ID 7 gives datatype "string" and the joined entity
				// code with no display format. ENTITY_ID NULL uses FIELD_DATA_TYPE_CD and
				// DISPLAY_FORMAT_NM as stored.
				int entityId = rs.getInt("ENTITY_ID");
				if (entityId > 0) {
					defineFieldsData.setFieldDatatype("string");
					defineFieldsData.setEntityId(entityId);
					defineFieldsData.setEntityCode(emptyStringToNull(rs.getString("ENTITY_CODE_CD")));
					defineFieldsData.setDisplayFormat(null);
				} else {
					defineFieldsData.setFieldDatatype(emptyStringToNull(rs.getString("FIELD_DATA_TYPE_CD")));
					defineFieldsData.setDisplayFormat(emptyStringToNull(rs.getString("DISPLAY_FORMAT_NM")));
				}
				defineFieldsData.setHideFlag(rs.getInt("HIDE_FIELD_FG"));
				defineFieldsData.setRefFlag(bRefFlag);
				// For example, if compMappedFieldIds is {12, 15}, field 15 gets compRefFlag true
				// and field 14 gets false.
				if (compMappedFieldIds.contains(iRSTFieldID)) {
					defineFieldsData.setCompRefFlag(true);
				} else {
					defineFieldsData.setCompRefFlag(false);
				}
				defineFieldsData.setObRuleOverrideRefFlag(obRuleOverrideMappedFieldIds.contains(iRSTFieldID));
				defineFieldsLD.addFieldData(defineFieldsData);
				defineFieldsData = null;
				bFlag = true;
			} // end of while
			// Only the main query decides "not found". An RST with reference rows but no field
			// definitions still throws code 8504.
			if (!bFlag) {
				logManager.info(VRMUtility.getTenancyPrefix(tid)
						+ "VermilionNonFatalException in DefineFieldsRSTTableDAO.findByCriteria(). No Record Found for RST id = "
						+ rstData.getRSTId());
				throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + "Error while getting record . No record found",
						8504);
			}
		} catch (SQLException e) {
			// Any SQL failure in the four queries becomes a fatal exception with code 10. The
			// non-fatal exception thrown above is not a SQLException, so it passes through this
			// catch unchanged.
			logManager.error(VRMUtility.getTenancyPrefix(tid) + "Exception in: findByCriteria() method of DefineFieldsRSTTableDAO; ERROR: "
					+ e.getMessage(), e);
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "SQL Error while in findByCriteria() " + "method of "
					+ "DefineFieldsRSTTableDAO." + "Error Message: " + e.getMessage() + "SQL state: " + e.getSQLState() + "Error code: "
					+ e.getErrorCode(), 10);
		} finally {
			// Close ResultSet and Prepared Statement
			if (rs != null) {
				// Close failures are swallowed, so they cannot replace the exception already
				// propagating.
				try {
					rs.close();
				} catch (SQLException se) {
				}
			}

			if (ps != null) {
				try {
					ps.close();
				} catch (SQLException se) {
				}
			}
		}

		return defineFieldsLD;
	}

	/**
	 * This method is used to insert a record into the database.
	 * 
	 * @param tid
	 *            int
	 * @param fieldData
	 * @throws VermilionNonFatalException
	 *             IF any error occured while processing.
	 * @throws VermilionFatalException
	 */
	public void create(int tid, DefineFieldsRSTData fieldData) throws VermilionNonFatalException, VermilionFatalException {

		LoggableStatement ps = null;
		ResultSet rs = null;
		// A newly inserted definition always starts at lock count 0.
		int iLockCount = 0;

		try {

			// Finds the id of an existing definition in the same RST with the same column name,
			// but only if a sort field references it. The subquery is compared with "=", so it
			// must yield at most one row.
			String sSortingChkSql = " SELECT RST_FIELD_ID FROM TBL_DST_SORT_FIELDS DSF " + " WHERE TID = ? AND RST_FIELD_ID = "
					+ "( SELECT RST_FIELD_ID FROM TBL_RST_FIELD_DEFINITION "
					+ "     WHERE TID = ? AND SYSTEM_COLUMN_NM = ? AND RST_ID = ? ) ";

			// Repoints sort entries from the old field id to the new one.
			String sSortingUpdSql = " UPDATE TBL_DST_SORT_FIELDS SET RST_FIELD_ID = ? WHERE TID = ? AND RST_FIELD_ID = ? ";

			// The VALUES list has eleven placeholders, then the getSQLFuncFormatDate() expression,
			// then the lock count. The current-date string therefore fills a placeholder inside
			// that expression.
			String sFieldsInsSql = " INSERT INTO TBL_RST_FIELD_DEFINITION "
					+ "(TID, RST_FIELD_ID, RST_ID,"
					+ "SEQUENCE_NB, SYSTEM_COLUMN_NM, PREFERRED_NM, "
					+ "     FIELD_DATA_TYPE_CD, ENTITY_ID, DISPLAY_FORMAT_NM, HIDE_FIELD_FG, MODIFIEDBY_ID, UPT_DT, LOCKCOUNT) "
					+ " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " + getSQLFuncFormatDate() + ", ? ) ";

			// prepare RST Sorting check statement
			int iRstFieldId = 0;
			// The check must run before the insert. Afterwards, the new row has the same column
			// name and would also match the subquery.
			ps = new LoggableStatement(tid, dbCon, sSortingChkSql);
			ps.setInt(1, tid);
			ps.setInt(2, tid);
			ps.setString(3, fieldData.getColumnName());
			ps.setInt(4, fieldData.getRSTID());

			rs = ps.executeQuery();
			// The loop keeps the last id read. If no row is found, iRstFieldId stays 0, which
			// later means "no sort entries to move".
			while (rs.next()) {
				iRstFieldId = rs.getInt("RST_FIELD_ID");
			}
			rs.close();
			ps.close();
			rs = null;
			ps = null;
			// prepare Field Insert statement
			ps = new LoggableStatement(tid, dbCon, sFieldsInsSql);
			{
				int iCounter = 1;
				ps.setInt(iCounter++, tid);
				ps.setInt(iCounter++, fieldData.getRSTFieldID());
				ps.setInt(iCounter++, fieldData.getRSTID());
				ps.setInt(iCounter++, fieldData.getSequenceNo());
				// A field holding a formula stores the formula text in SYSTEM_COLUMN_NM; otherwise
				// the plain column name is stored.
				ps.setString(iCounter++, fieldData.doesColumnContainFormula() ? fieldData.getColumnFormula(false) : fieldData.getColumnName());
				ps.setString(iCounter++, fieldData.getPreferredName());
				int entityId = fieldData.getEntityId();
				// This mirrors the read path: entity fields store type "string", the entity id and
				// a null display format. Other fields store a null entity id with their own type
				// and format.
				if (entityId > 0) {
					ps.setString(iCounter++, "string");
					ps.setInt(iCounter++, entityId);
					ps.setNull(iCounter++, Types.VARCHAR);
				} else {
					ps.setString(iCounter++, fieldData.getFieldDatatype());
					ps.setNull(iCounter++, Types.INTEGER);
					ps.setString(iCounter++, fieldData.getDisplayFormat());
				}
				// Parameter order must match the column list: hide flag, modifier id, date string,
				// then lock count.
				ps.setInt(iCounter++, fieldData.getHideFlag());
				ps.setInt(iCounter++, fieldData.getUserId());
				ps.setString(iCounter++, VRMUtility.getCurrentDate());
				ps.setInt(iCounter++, iLockCount);
			}

			ps.executeUpdate();
			ps.close();
			ps = null;

			// execute Sort Field Update Query, if any records found
			if (iRstFieldId > 0) {

				// if any sort records found update the new RST Field Id
				ps = new LoggableStatement(tid, dbCon, sSortingUpdSql);
				{
					int iCounter = 1;
					ps.setInt(iCounter++, fieldData.getRSTFieldID());
					ps.setInt(iCounter++, tid);
					ps.setInt(iCounter++, iRstFieldId);
				}
				ps.executeUpdate();
				ps.close();
				ps = null;

			}
		} catch (SQLException e) {

			// A duplicate-key error is reported as non-fatal code 4 and logged at info level
			// without a stack trace. Every other SQL error is fatal code 10.
			if (isThisSQLError(DAOConstants.SQL_DUP_VAL_ON_INDEX, e)) {
				logManager.info(VRMUtility.getTenancyPrefix(tid) + "Exception in: create() method of DefineFieldsRSTTableDAO. ERROR: "
						+ e.getMessage());
				throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid)
						+ "SQL Error while in create() method of DefineFieldsRSTTableDAO. ERROR: " + e.getMessage(), 4);

			}

			logManager.error(VRMUtility.getTenancyPrefix(tid) + "Exception in: create() method of DefineFieldsRSTTableDAO. ERROR: "
					+ e.getMessage(), e);
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid)
					+ "SQL Error while in create() method of DefineFieldsRSTTableDAO. ERROR: " + e.getMessage() + "; STATE: "
					+ e.getSQLState() + "; CODE: " + e.getErrorCode(), 10);

		} finally {

			if (rs != null) {
				try {
					rs.close();

				} catch (SQLException se) {

				}

			}
			if (ps != null) {
				try {
					ps.close();
				} catch (SQLException se) {
				}
			}
		}

	}

	/**
	 * This method is called to update a record in the table
	 * 
	 * @param tid
	 * @param defineFieldsData
	 * @throws VermilionNonFatalException
	 * @throws VermilionFatalException
	 */
	public void store(int tid, DefineFieldsRSTData defineFieldsData) throws VermilionNonFatalException, VermilionFatalException {
		LoggableStatement ps = null;
		String queryString = null;
		// A single counter runs across all eleven placeholders, so the bind order must follow the
		// SET list and then the WHERE clause.
		int iCounter = 1;

		try {
			// Rows are matched by TID and RST_FIELD_ID only; RST_ID is never changed. The WHERE
			// clause does not test LOCKCOUNT.
			queryString = " UPDATE TBL_RST_FIELD_DEFINITION SET " + " SEQUENCE_NB = ? , SYSTEM_COLUMN_NM = ?, " + " PREFERRED_NM = ?, "
					+ " FIELD_DATA_TYPE_CD = ?, " + " ENTITY_ID = ?, " + " DISPLAY_FORMAT_NM = ?, " + " HIDE_FIELD_FG = ?, MODIFIEDBY_ID = ?, "
					+ "UPT_DT = " + getSQLFuncFormatDate() + ", " + " LOCKCOUNT = ? " + " WHERE TID = ? AND RST_FIELD_ID = ? ";

			// prepare statement and execute
			ps = new LoggableStatement(tid, dbCon, queryString);
			{
				ps.setInt(iCounter++, defineFieldsData.getSequenceNo());
				// The formula-or-name choice and the entity branch below match create, so updated
				// rows follow the same storage rules.
				ps.setString(iCounter++, defineFieldsData.doesColumnContainFormula() ? defineFieldsData.getColumnFormula(false)
						: defineFieldsData.getColumnName());
				ps.setString(iCounter++, defineFieldsData.getPreferredName());
				int entityId = defineFieldsData.getEntityId();
				if (entityId > 0) {
					ps.setString(iCounter++, "string");
					ps.setInt(iCounter++, entityId);
					ps.setNull(iCounter++, Types.VARCHAR);
				} else {
					ps.setString(iCounter++, defineFieldsData.getFieldDatatype());
					ps.setNull(iCounter++, Types.INTEGER);
					ps.setString(iCounter++, defineFieldsData.getDisplayFormat());
				}
				ps.setInt(iCounter++, defineFieldsData.getHideFlag());
				ps.setInt(iCounter++, defineFieldsData.getUserId());
				ps.setString(iCounter++, VRMUtility.getCurrentDate());
				// The stored lock count is the caller's value plus one; for example, a field read
				// with lock count 3 is written back with 4.
				ps.setInt(iCounter++, defineFieldsData.getLockCount() + 1);
				ps.setInt(iCounter++, tid);
				ps.setInt(iCounter++, defineFieldsData.getRSTFieldID());
			}
			// The update count is not examined, so an id that matches no row completes without an
			// exception.
			ps.executeUpdate();
			ps.close();

		} catch (SQLException e) {
			// Duplicate-key errors become non-fatal code 4; all others become fatal code 10. In
			// both messages the RST field id fills the "RST Name" slot.
			if (isThisSQLError(DAOConstants.SQL_DUP_VAL_ON_INDEX, e)) {
				logManager.info(VRMUtility.getTenancyPrefix(tid) + "VermilionNonFatalException in: store() method of" + "DefineFieldsRSTTableDAO"
						+ " for RST Name [" + defineFieldsData.getRSTFieldID() + "]" + "Error Message: " + e.getMessage() + "SQL state: "
						+ e.getSQLState() + "Error code: [" + +e.getErrorCode() + "]" + e);
				throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + "Exception in: store()method "
						+ " of DefineFieldsRSTTableDAO for RST Name [" + defineFieldsData.getRSTFieldID() + "]" + " Error Message: "
						+ e.getMessage() + "SQL state: " + e.getSQLState() + "Error code: [" + +e.getErrorCode() + "]", 4);
			}
			logManager.error(VRMUtility.getTenancyPrefix(tid) + "VermilionFatalException in: store() method of" + "DefineFieldsRSTTableDAO"
					+ " Error Message: " + e.getMessage() + "SQL state: " + e.getSQLState() + "Error code: [" + +e.getErrorCode() + "]", e);

			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "SQL Error while in store() "
					+ " method of DefineFieldsRSTTableDAO. " + "Error Message: " + e.getMessage() + "SQL state: " + e.getSQLState()
					+ "Error code: [" + +e.getErrorCode() + "]", 10);

		} finally {
			if (ps != null) {
				try {
					ps.close();
				} catch (SQLException se) {
				}
			}
		}

	}

	/**
	 * This method is called to remove a record from the table. The sort field entries of the RST field are deleted from
	 * TBL_DST_SORT_FIELDS, then the record is deleted from TBL_RST_FIELD_DEFINITION.
	 * 
	 * @param tid
	 * @param defineFieldsData
	 * @throws VermilionNonFatalException
	 * @throws VermilionFatalException
	 */
	public void remove(int tid, DefineFieldsRSTData defineFieldsData) throws VermilionNonFatalException, VermilionFatalException {

		LoggableStatement ps = null;
		// Holds only the count from the most recent delete. The sort-field count is overwritten
		// before it is read.
		int iDeletedRows = 0;
		try {

			// Sort entries are deleted first, so none are left referring to the removed field. A
			// field with no sort entries deletes zero rows here, which is not an error.
			String strDelDstSortField = " DELETE FROM TBL_DST_SORT_FIELDS WHERE TID = ? AND RST_FIELD_ID = ?";

			// create delete statement and execute
			ps = new LoggableStatement(tid, dbCon, strDelDstSortField);
			{
				int iCounter = 1;
				ps.setInt(iCounter++, tid);
				ps.setInt(iCounter++, defineFieldsData.getRSTFieldID());
			}
			iDeletedRows = ps.executeUpdate();
			ps.close();
			ps = null;
			// delete RST Field info for the selected RST Field Information
			String strDelRstField = " DELETE FROM TBL_RST_FIELD_DEFINITION WHERE TID =? AND RST_FIELD_ID = ?";

			// create delete statement and execute
			ps = new LoggableStatement(tid, dbCon, strDelRstField);
			{
				int iCounter = 1;
				ps.setInt(iCounter++, tid);
				ps.setInt(iCounter++, defineFieldsData.getRSTFieldID());
			}
			iDeletedRows = ps.executeUpdate();
			ps.close();
			ps = null;

			// check whether a record is deleted.
			if (iDeletedRows == 0) {
				logManager.info(VRMUtility.getTenancyPrefix(tid) + "[DefineFieldsRSTTableDAO-remove] Delete failed. RstFieldID = "
						+ defineFieldsData.getRSTFieldID() + " does not exist.");
				throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + "Error while deleting field function ["
						+ defineFieldsData.getRSTFieldID() + "]. field does not exist ", 8504);
			}

		} catch (SQLException e) {
			// A child-record error means other rows still reference the field. It is reported as
			// non-fatal code 20001, while every other SQL error is fatal code 10.
			if (isThisSQLError(DAOConstants.SQL_CHILD_RECORD_FOUND, e)) {
				logManager.info(VRMUtility.getTenancyPrefix(tid) + "Exception in: remove() method of DefineFieldsRSTTableDAO. ERROR: "
						+ e.getMessage());
				throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid)
						+ "SQL Error while in remove() method of DefineFieldsRSTTableDAO. ERROR: " + e.getMessage() + "; STATE: " + e.getSQLState()
						+ "; CODE: " + e.getErrorCode(), 20001);
			}

			logManager.error(VRMUtility.getTenancyPrefix(tid) + "Exception in: remove() method of DefineFieldsRSTTableDAO. ERROR: " + e.getMessage(),
					e);
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid)
					+ "SQL Error while in remove() method of DefineFieldsRSTTableDAO. ERROR: " + e.getMessage() + "; STATE: " + e.getSQLState()
					+ "; CODE: " + e.getErrorCode(), 10);

		} finally {
			if (ps != null) {
				try {
					ps.close();
				} catch (SQLException se) {
				}
			}
		}
	}

}
