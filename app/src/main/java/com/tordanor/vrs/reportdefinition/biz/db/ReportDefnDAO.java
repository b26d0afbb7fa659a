/*
 * Reads and writes report definitions in TBL_REPORT_DEFINITION for one tenant id (tid) at a time,
 * over the connection held by the superclass: one definition by id (with the codes and names of
 * its production owner and sign-off roles), the id of a code, the ids carrying a release tag, and
 * insert, update (optimistic lock on LOCKCOUNT) and delete. No method commits, rolls back or
 * closes the connection.
 */
package com.tordanor.vrs.reportdefinition.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.DAOConstants;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.VermilionMessages;
import com.tordanor.vrs.releasetag.util.ExportHelper;
import com.tordanor.vrs.releasetag.util.ExportOptions;
import com.tordanor.vrs.reportdefinition.biz.data.ReportDefnData;
import com.tordanor.vrs.reportdefinition.biz.data.ReportDefnListData;
import com.tordanor.vrs.reportdefinition.biz.data.ReportDefnViewData;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ReportDefnDAO extends AbstractRelationalDAO {

	/**
	 * Used by fatal and by the handler for failures reading the rendering alerts.
	 */
	private static Log log = LogFactory.getLog(ReportDefnDAO.class);

	/**
	 * The columns written by insert and update, in the order bindColumns binds them.
	 */
	private static final String COLUMNS[] = { "REPORT_NAME_NM", "REPORT_DEFINITION_CODE_CD", "DEFAULT_OUTP_TYPE_CD", "DEFAULT_OUTP_LANG_CD",
			"PROD_OWNER_ROLE_ID", "DEFAULT_DELIVERY_METHOD_CD", "REP_DELETE_AFTER_NUM_NB", "REPORT_CROP_MARKS_FG", "REP_AUTOLOCK_LAST_REV_FG",
			"REP_TEMPLATE_BASED_FG", "REPORT_OWNER_ID", "SIGN_OFF_ROLE_ID", "REP_SIGNOFF_REQUIRED_FG", "REP_RELEASE_TAG_CD",
			"ES_PROCESSING_CLASS_NM", "USE_SLIDE_MASTER_CD", "SLIDE_MASTER_TEMPLATE", "FILE_NAME_METHOD_FG", "CUSTOM_FILE_NAME_TX",
			"INCLUDE_HEADERS_FG", "INCLUDE_FOOTERS_FG", "RENDERING_ALERTS", "AUTO_TRANSLATE_FG", "AUTO_LOCALISE_FG", "CSV_DATA_DELIMETER",
			"CSV_FIELD_DELIMETER", "CSV_ROW_TERMINATOR", "CSV_ROW_HEADERS_FG", "CSV_FIELD_HEADERS_FG", "MODIFIEDBY_ID" };

	/**
	 * Every method runs on this connection and leaves commit and rollback to the caller.
	 */
	public ReportDefnDAO(Connection dbCon) throws VermilionFatalException {
		super(dbCon);
	}

	/**
	 * Returns the report definition; non-fatal 8504 when the tenancy has none with that id.
	 */
	public ReportDefnData findByCriteria(int tid, int reportDefnId) throws VermilionNonFatalException, VermilionFatalException {
		// The select list is generated from COLUMNS so every written column is read back; a new
		// entry in COLUMNS also needs a setter call below and a bind at the same position in
		// bindColumns.
		StringBuilder sbQry = new StringBuilder("SELECT RD.REPORT_DEFINITION_ID, RD.LOCKCOUNT, ");
		for (String column : COLUMNS) {
			sbQry.append("RD.").append(column).append(", ");
		}
		// TBL_ROLE is joined twice, so its columns get aliases to tell the production owner's role
		// from the sign-off role.
		sbQry.append("PR.ROLE_CODE_CD PROD_ROLE_CD, PR.ROLE_NAME_NM PROD_ROLE_NM, SR.ROLE_CODE_CD SIGN_ROLE_CD, SR.ROLE_NAME_NM SIGN_ROLE_NM ");
		sbQry.append("FROM   TBL_REPORT_DEFINITION RD ");
		// Outer joins keep a definition with no owner or sign-off role, or whose role no longer
		// exists; that role's code and name are then null.
		sbQry.append("LEFT OUTER JOIN TBL_ROLE PR ON PR.TID = RD.TID AND PR.ROLE_ID = RD.PROD_OWNER_ROLE_ID ");
		sbQry.append("LEFT OUTER JOIN TBL_ROLE SR ON SR.TID = RD.TID AND SR.ROLE_ID = RD.SIGN_OFF_ROLE_ID ");
		sbQry.append("WHERE  RD.TID = ? AND RD.REPORT_DEFINITION_ID = ?");
		LoggableStatement ps = null;
		ResultSet rs = null;
		try {
			ps = new LoggableStatement(tid, dbCon, sbQry.toString());
			ps.setInt(1, tid);
			ps.setInt(2, reportDefnId);
			rs = ps.executeQuery();
			// An unknown id is non-fatal, unlike SQL errors; when a row exists, only the first row
			// is used.
			if (!rs.next()) {
				throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + "Report definition [" + reportDefnId + "] not found.", VermilionMessages.NO_RECORDS_FOUND);
			}
			ReportDefnData mReportData = new ReportDefnData();
			// Ids are carried as strings in ReportDefnData, and a NULL role id column reads as
			// null here.
			mReportData.setStrReportDefnID(rs.getString("REPORT_DEFINITION_ID"));
			mReportData.setILockedCount(rs.getInt("LOCKCOUNT"));
			mReportData.setStrReportDefnName(rs.getString("REPORT_NAME_NM"));
			mReportData.setStrReportDefnCode(rs.getString("REPORT_DEFINITION_CODE_CD"));
			mReportData.setStrDefltOutputType(rs.getString("DEFAULT_OUTP_TYPE_CD"));
			mReportData.setStrDefltOutputLang(rs.getString("DEFAULT_OUTP_LANG_CD"));
			mReportData.setStrDefltProdOwnerID(rs.getString("PROD_OWNER_ROLE_ID"));
			mReportData.setStrDeliveryMethod(rs.getString("DEFAULT_DELIVERY_METHOD_CD"));
			mReportData.setStrDelAfterMonths(rs.getString("REP_DELETE_AFTER_NUM_NB"));
			mReportData.setStrCropMarksReqd(rs.getString("REPORT_CROP_MARKS_FG"));
			mReportData.setStrAutoLockLstRev(rs.getString("REP_AUTOLOCK_LAST_REV_FG"));
			mReportData.setStrTemplateBased(rs.getString("REP_TEMPLATE_BASED_FG"));
			mReportData.setTemplateOwnerID(rs.getString("REPORT_OWNER_ID"));
			mReportData.setStrSignOffRoleID(rs.getString("SIGN_OFF_ROLE_ID"));
			mReportData.setStrSignOffReqd(rs.getString("REP_SIGNOFF_REQUIRED_FG"));
			mReportData.setStrReleaseTag(rs.getString("REP_RELEASE_TAG_CD"));
			mReportData.setESProcessingClass(rs.getString("ES_PROCESSING_CLASS_NM"));
			// USE_SLIDE_MASTER_CD is a text column holding a number; it is converted here with
			// default 0 and written back as text by bindColumns.
			mReportData.setUseSlideMaster(VRMUtility.convertToInt(rs.getString("USE_SLIDE_MASTER_CD"), 0));
			mReportData.setSlideMasterTemplate(rs.getString("SLIDE_MASTER_TEMPLATE"));
			mReportData.setFileNameMethod(rs.getString("FILE_NAME_METHOD_FG"));
			mReportData.setCustomFileName(rs.getString("CUSTOM_FILE_NAME_TX"));
			mReportData.setIncludeHeaders(rs.getInt("INCLUDE_HEADERS_FG"));
			mReportData.setIncludeFooters(rs.getInt("INCLUDE_FOOTERS_FG"));
			// Reading the CLOB can throw IOException, which is handled below apart from SQL
			// errors.
			mReportData.setRenderingAlertsXML(VRMUtility.convertClobToString(rs.getClob("RENDERING_ALERTS")));
			mReportData.setAutoTranslation(rs.getString("AUTO_TRANSLATE_FG"));
			mReportData.setAutoLocalisation(rs.getString("AUTO_LOCALISE_FG"));
			mReportData.setCsvDataDelimeter(rs.getString("CSV_DATA_DELIMETER"));
			mReportData.setCsvFieldDelimeter(rs.getString("CSV_FIELD_DELIMETER"));
			mReportData.setCsvRowTerminator(rs.getString("CSV_ROW_TERMINATOR"));
			mReportData.setCsvIncludeRowHeaders(rs.getInt("CSV_ROW_HEADERS_FG"));
			mReportData.setCsvIncludeFieldHeaders(rs.getInt("CSV_FIELD_HEADERS_FG"));
			mReportData.setIModifdByID(rs.getInt("MODIFIEDBY_ID"));
			mReportData.setStrDefltProdOwnRoleCode(rs.getString("PROD_ROLE_CD"));
			mReportData.setStrDefltProdOwnRoleName(rs.getString("PROD_ROLE_NM"));
			mReportData.setSignOffRoleCode(rs.getString("SIGN_ROLE_CD"));
			mReportData.setStrSignOffRoleName(rs.getString("SIGN_ROLE_NM"));
			return mReportData;
		} catch (SQLException e) {
			throw fatal(tid, "findByCriteria()", e);
		} catch (IOException e) {
			String err = VRMUtility.getTenancyPrefix(tid) + "Error reading the rendering alerts of report definition [" + reportDefnId + "]: " + e.getMessage();
			log.error(err, e);
			throw new VermilionFatalException(err, 10);
		} finally {
			close(rs);
			close(ps);
		}
	}

	/**
	 * Returns the id of the report definition with the code (compared upper-cased), or 0.
	 */
	public int findByCode(int tid, String reportCode) throws VermilionNonFatalException, VermilionFatalException {
		LoggableStatement ps = null;
		ResultSet rs = null;
		try {
			ps = new LoggableStatement(tid, dbCon,
					"SELECT REPORT_DEFINITION_ID FROM TBL_REPORT_DEFINITION WHERE TID = ? AND UPPER(REPORT_DEFINITION_CODE_CD) = UPPER(?)");
			ps.setInt(1, tid);
			ps.setString(2, reportCode);
			rs = ps.executeQuery();
			// Because both sides are upper-cased, "rep1" finds a definition coded "REP1"; when
			// several codes differ only in case, the first returned row wins, and the query fixes
			// no order.
			return rs.next() ? rs.getInt(1) : 0;
		} catch (SQLException e) {
			throw fatal(tid, "findByCode()", e);
		} finally {
			close(rs);
			close(ps);
		}
	}

	/**
	 * Returns id -> code of the report definitions to export: those whose release tag is one of
	 * the export's tags, or all when the export does not go by tags; ordered by name.
	 */
	public Map<Integer, String> getTaggedReportDefinitionIds(int tid, ExportOptions exportOptions) throws VermilionNonFatalException,
			VermilionFatalException {
		// LinkedHashMap keeps the name order the query returns; a plain HashMap would lose it.
		Map<Integer, String> reportIds = new LinkedHashMap<Integer, String>();
		StringBuilder sbQry = new StringBuilder("SELECT REPORT_DEFINITION_ID, REPORT_DEFINITION_CODE_CD FROM TBL_REPORT_DEFINITION WHERE TID = ? ");
		if (exportOptions.isExportUsingTags()) {
			// Placeholders for the tags are spliced in here, and the same tags are bound below in
			// the same order, so the tag list must not change between the two steps.
			sbQry.append("AND REP_RELEASE_TAG_CD IN (").append(ExportHelper.getQuestionMarksForTags(exportOptions.getTags())).append(") ");
		}
		sbQry.append("ORDER BY UPPER(REPORT_NAME_NM)");
		LoggableStatement ps = null;
		ResultSet rs = null;
		try {
			ps = new LoggableStatement(tid, dbCon, sbQry.toString());
			// The tenant id takes index 1 and the tags follow: with tags A and B, A binds at 2 and
			// B at 3.
			int counter = 1;
			ps.setInt(counter++, tid);
			if (exportOptions.isExportUsingTags()) {
				for (String tag : exportOptions.getTags()) {
					ps.setString(counter++, tag);
				}
			}
			rs = ps.executeQuery();
			while (rs.next()) {
				reportIds.put(rs.getInt(1), rs.getString(2));
			}
			return reportIds;
		} catch (SQLException e) {
			throw fatal(tid, "getTaggedReportDefinitionIds()", e);
		} finally {
			close(rs);
			close(ps);
		}
	}

	/**
	 * Inserts the definition under the id it carries, with lock count 0.
	 */
	public void createByCriteria(int tid, ReportDefnData mReportData) throws VermilionNonFatalException, VermilionFatalException {
		StringBuilder sbQry = new StringBuilder("INSERT INTO TBL_REPORT_DEFINITION (");
		for (String column : COLUMNS) {
			sbQry.append(column).append(", ");
		}
		sbQry.append("UPT_DT, LOCKCOUNT, TID, REPORT_DEFINITION_ID) VALUES (");
		// One placeholder per entry of COLUMNS, 30 in all, matching what bindColumns binds.
		for (int i = 0; i < COLUMNS.length; i++) {
			sbQry.append("?, ");
		}
		// LOCKCOUNT is written as a literal 0; the spliced date function text must carry one
		// placeholder, bound next with the current date.
		sbQry.append(getSQLFuncFormatDate()).append(", 0, ?, ?)");
		LoggableStatement ps = null;
		try {
			ps = new LoggableStatement(tid, dbCon, sbQry.toString());
			// bindColumns fills indices 1 to 30 and returns 31, so the date binds at 31, the
			// tenant at 32 and the id at 33.
			int counter = bindColumns(ps, mReportData);
			ps.setString(counter++, VRMUtility.getCurrentDate());
			ps.setInt(counter++, tid);
			// The id string must parse as an int; a null or non-numeric id throws
			// NumberFormatException, which is neither caught nor wrapped here.
			ps.setInt(counter++, Integer.parseInt(mReportData.getStrReportDefnID()));
			ps.executeUpdate();
		} catch (SQLException e) {
			// A duplicate key is reported as non-fatal with code 4 and the report name; any other
			// SQL error is fatal.
			if (isThisSQLError(DAOConstants.SQL_DUP_VAL_ON_INDEX, e)) {
				throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + "Duplicate report definition ["
						+ mReportData.getStrReportDefnName() + "]: " + e.getMessage(), 4);
			}
			throw fatal(tid, "createByCriteria()", e);
		} finally {
			close(ps);
		}
	}

	/**
	 * Updates the definition if its lock count is still the one read, and raises the lock count;
	 * non-fatal 8506 when it was changed or deleted meanwhile.
	 */
	public void storeByCriteria(int tid, ReportDefnData mReportData) throws VermilionNonFatalException, VermilionFatalException {
		StringBuilder sbQry = new StringBuilder("UPDATE TBL_REPORT_DEFINITION SET ");
		for (String column : COLUMNS) {
			sbQry.append(column).append(" = ?, ");
		}
		// Raising LOCKCOUNT in the same statement means the next update must carry the new value.
		sbQry.append("UPT_DT = ").append(getSQLFuncFormatDate()).append(", LOCKCOUNT = LOCKCOUNT + 1 ");
		// Example: a user who read lock count 3 updates the row only while it is still 3, leaving
		// it at 4; a second user who also read 3 then matches no row.
		sbQry.append("WHERE TID = ? AND REPORT_DEFINITION_ID = ? AND LOCKCOUNT = ?");
		LoggableStatement ps = null;
		try {
			ps = new LoggableStatement(tid, dbCon, sbQry.toString());
			int counter = bindColumns(ps, mReportData);
			ps.setString(counter++, VRMUtility.getCurrentDate());
			ps.setInt(counter++, tid);
			ps.setInt(counter++, Integer.parseInt(mReportData.getStrReportDefnID()));
			ps.setInt(counter++, mReportData.getILockedCount());
			// Zero rows means the lock count changed or the row is gone; both give the same
			// non-fatal error.
			if (ps.executeUpdate() != 1) {
				throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + "Report Modified. Please Refresh", 8506);
			}
		} catch (SQLException e) {
			throw fatal(tid, "storeByCriteria()", e);
		} finally {
			close(ps);
		}
	}

	/**
	 * Deletes each listed definition whose lock count is still the one listed; non-fatal 8506 for
	 * one changed or deleted meanwhile.
	 */
	public void removeByCriteria(int tid, ReportDefnListData mReportDelLD) throws VermilionNonFatalException, VermilionFatalException {
		LoggableStatement ps = null;
		try {
			ps = new LoggableStatement(tid, dbCon, "DELETE FROM TBL_REPORT_DEFINITION WHERE TID = ? AND REPORT_DEFINITION_ID = ? AND LOCKCOUNT = ?");
			// Definitions are deleted one at a time; at the first mismatch the loop stops, later
			// ones are not tried, and earlier deletions stay pending in the caller's transaction.
			for (int i = 0; i < mReportDelLD.getSize(); i++) {
				ReportDefnViewData mReportView = mReportDelLD.getReportDefnAt(i);
				ps.setInt(1, tid);
				ps.setInt(2, Integer.parseInt(mReportView.getStrReportDefnID()));
				// The lock count is held as a string in the view data and converted with default
				// 0.
				ps.setInt(3, VRMUtility.convertToInt(mReportView.getStrLockedCount(), 0));
				if (ps.executeUpdate() != 1) {
					throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + "Report Modified. Please Refresh", 8506);
				}
			}
		} catch (SQLException e) {
			throw fatal(tid, "removeByCriteria()", e);
		} finally {
			close(ps);
		}
	}

	/**
	 * Binds the values for the 30 COLUMNS at indices 1 to 30 in that order and returns 31, the
	 * next free index. Insert and update both use it, so they write identical values, and its
	 * order and COLUMNS must change together.
	 */
	private int bindColumns(LoggableStatement ps, ReportDefnData mReportData) throws SQLException {
		int counter = 1;
		ps.setString(counter++, mReportData.getStrReportDefnName());
		ps.setString(counter++, mReportData.getStrReportDefnCode());
		ps.setString(counter++, mReportData.getStrDefltOutputType());
		ps.setString(counter++, mReportData.getStrDefltOutputLang());
		// Role and owner ids go through setId so that an absent id is written as NULL, not 0.
		setId(ps, counter++, mReportData.getStrDefltProdOwnerID());
		ps.setString(counter++, mReportData.getStrDeliveryMethod());
		// Flag and number fields held as strings are converted with default 0 before binding.
		ps.setInt(counter++, VRMUtility.convertToInt(mReportData.getStrDelAfterMonths(), 0));
		ps.setInt(counter++, VRMUtility.convertToInt(mReportData.getStrCropMarksReqd(), 0));
		ps.setInt(counter++, VRMUtility.convertToInt(mReportData.getStrAutoLockLstRev(), 0));
		ps.setInt(counter++, VRMUtility.convertToInt(mReportData.getStrTemplateBased(), 0));
		setId(ps, counter++, mReportData.getTemplateOwnerID());
		setId(ps, counter++, mReportData.getStrSignOffRoleID());
		ps.setInt(counter++, VRMUtility.convertToInt(mReportData.getStrSignOffReqd(), 0));
		ps.setString(counter++, mReportData.getStrReleaseTag());
		ps.setString(counter++, mReportData.getESProcessingClass());
		// The int is written as its decimal text, matching how findByCriteria converts it back.
		ps.setString(counter++, String.valueOf(mReportData.getUseSlideMaster()));
		ps.setString(counter++, mReportData.getSlideMasterTemplate());
		ps.setString(counter++, mReportData.getFileNameMethod());
		ps.setString(counter++, mReportData.getCustomFileName());
		ps.setInt(counter++, mReportData.getIncludeHeaders());
		ps.setInt(counter++, mReportData.getIncludeFooters());
		ps.setString(counter++, mReportData.getRenderingAlertsXML());
		ps.setInt(counter++, VRMUtility.convertToInt(mReportData.getAutoTranslation(), 0));
		ps.setInt(counter++, VRMUtility.convertToInt(mReportData.getAutoLocalisation(), 0));
		ps.setString(counter++, mReportData.getCsvDataDelimeter());
		ps.setString(counter++, mReportData.getCsvFieldDelimeter());
		ps.setString(counter++, mReportData.getCsvRowTerminator());
		ps.setInt(counter++, mReportData.getCsvIncludeRowHeaders());
		ps.setInt(counter++, mReportData.getCsvIncludeFieldHeaders());
		ps.setInt(counter++, mReportData.getIModifdByID());
		return counter;
	}

	/**
	 * Binds an id held as a string; an empty or non-positive one is written as NULL.
	 */
	private static void setId(LoggableStatement ps, int index, String id) throws SQLException {
		// Example: "12" binds as 12, while "-3" fails the test below and binds as NULL.
		int value = VRMUtility.convertToInt(id, 0);
		if (value > 0) {
			ps.setInt(index, value);
		} else {
			ps.setNull(index, Types.INTEGER);
		}
	}

	/**
	 * Same message layout as the fatal helper in ReportDataDAO, naming ReportDefnDAO; it is
	 * returned so callers can throw it.
	 */
	private VermilionFatalException fatal(int tid, String methodName, SQLException e) {
		String err = VRMUtility.getTenancyPrefix(tid) + "SQLException in " + methodName + " of ReportDefnDAO. Error Message: " + e.getMessage()
				+ " SQL state: " + e.getSQLState() + " Error code: [" + e.getErrorCode() + "]";
		log.error(err, e);
		return new VermilionFatalException(err, 10);
	}
}
