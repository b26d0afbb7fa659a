/*
 * Reads and writes the section rules of report definitions: the rows of TBL_REPORT_SECTION other
 * than section 0 (which ReportSectionDAO keeps with the report properties), one per section with
 * its hide and repeat rules, carried as ReportSectionListData; and reads the sections saved under
 * one entry of TBL_REPORT_HISTORY. Runs on the connection held by the superclass and never
 * commits, rolls back or closes it.
 */
package com.tordanor.vrs.reportdefinition.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.DAOConstants;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.VRSUtility;
import com.tordanor.vrs.reportdefinition.biz.data.ReportSectionData;
import com.tordanor.vrs.reportdefinition.biz.data.ReportSectionListData;

import java.sql.Blob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Each method closes the statements and result sets it opens in its finally block. SQL failures
 * become a VermilionFatalException built by fatal(), except a duplicate key on insert, which
 * becomes a non-fatal error.
 */
public class ReportSectionRulesDAO extends AbstractRelationalDAO {

	private static Log log = LogFactory.getLog(ReportSectionRulesDAO.class);

	/**
	 * The superclass keeps this connection as dbCon, and every method here runs its statements on
	 * it.
	 */
	public ReportSectionRulesDAO(Connection dbCon) throws VermilionFatalException {
		super(dbCon);
	}

	/**
	 * Returns the rules of the report definition's sections (numbers above 0) in section order.
	 */
	public ReportSectionListData findByCriteria(int tid, int reportDefnId) throws VermilionNonFatalException, VermilionFatalException {
		// The list gets the definition id before any row is read, so a definition with no sections
		// comes back as an empty list, not null.
		ReportSectionListData mSectionLD = new ReportSectionListData(reportDefnId);
		StringBuilder sbQry = new StringBuilder();
		sbQry.append("SELECT SECTION_NUMBER_NB, HIDE_RULE_FG, HIDE_TYPE_CD, HIDE_WHEN_EMPTY_TX, REPEAT_RULE_TYPE_CD, REPEAT_ENTITY_ID, ");
		sbQry.append("       REPEAT_ENTITY_FIELD_ID, REPEAT_SORT_FIELD_ID, REPEAT_GROUP_FG, REPEAT_CUSTOM_CLASS, MODIFIEDBY_ID, LOCKCOUNT ");
		sbQry.append("FROM   TBL_REPORT_SECTION ");
		sbQry.append("WHERE  TID = ? AND REPORT_DEFINITION_ID = ? AND SECTION_NUMBER_NB > 0 ");
		sbQry.append("ORDER BY SECTION_NUMBER_NB");
		LoggableStatement ps = null;
		ResultSet rs = null;
		try {
			ps = new LoggableStatement(tid, dbCon, sbQry.toString());
			ps.setInt(1, tid);
			ps.setInt(2, reportDefnId);
			rs = ps.executeQuery();
			while (rs.next()) {
				ReportSectionData mSection = new ReportSectionData(reportDefnId, rs.getInt("SECTION_NUMBER_NB"));
				// Flags are stored as integers and only 1 reads as true. getInt returns 0 for SQL
				// NULL, so a NULL flag reads as false.
				mSection.setHideRule(rs.getInt("HIDE_RULE_FG") == 1);
				mSection.setHideType(rs.getString("HIDE_TYPE_CD"));
				mSection.setHideWhenEmptyOrZero(rs.getString("HIDE_WHEN_EMPTY_TX"));
				mSection.setRepeatRuleType(rs.getString("REPEAT_RULE_TYPE_CD"));
				// A NULL id column reads back as 0. This mirrors setId, which writes ids of 0 or
				// below as NULL.
				mSection.setRepeatEntityId(rs.getInt("REPEAT_ENTITY_ID"));
				mSection.setRepeatEntityFieldId(rs.getInt("REPEAT_ENTITY_FIELD_ID"));
				mSection.setRepeatSortFieldId(rs.getInt("REPEAT_SORT_FIELD_ID"));
				mSection.setRepeatGroupWithNextComponent(rs.getInt("REPEAT_GROUP_FG") == 1);
				mSection.setRepeatCustomClass(rs.getString("REPEAT_CUSTOM_CLASS"));
				mSection.setIModifiedByID(rs.getInt("MODIFIEDBY_ID"));
				mSection.setILockedCount(rs.getInt("LOCKCOUNT"));
				mSectionLD.add(mSection);
			}
			return mSectionLD;
		} catch (SQLException e) {
			throw fatal(tid, "findByCriteria()", e);
		} finally {
			close(rs);
			close(ps);
		}
	}

	/**
	 * Replaces the report definition's section rules (numbers above 0) with those of the list.
	 */
	public void storeByCriteria(int tid, int reportDefnId, ReportSectionListData mSectionLD) throws VermilionNonFatalException,
			VermilionFatalException {
		LoggableStatement ps = null;
		try {
			// The old rows are deleted before the list is checked, so passing null clears every
			// section rule above 0 and inserts nothing.
			ps = new LoggableStatement(tid, dbCon, "DELETE FROM TBL_REPORT_SECTION WHERE TID = ? AND REPORT_DEFINITION_ID = ? AND SECTION_NUMBER_NB > 0");
			ps.setInt(1, tid);
			ps.setInt(2, reportDefnId);
			ps.executeUpdate();
			// Setting ps to null after closing keeps the finally block from closing the delete
			// statement again if building the insert fails.
			close(ps);
			ps = null;
			if (mSectionLD == null) {
				return;
			}
			StringBuilder sbQry = new StringBuilder();
			sbQry.append("INSERT INTO TBL_REPORT_SECTION (TID, REPORT_DEFINITION_ID, SECTION_NUMBER_NB, HIDE_RULE_FG, HIDE_TYPE_CD, ");
			sbQry.append("HIDE_WHEN_EMPTY_TX, REPEAT_RULE_TYPE_CD, REPEAT_ENTITY_ID, REPEAT_ENTITY_FIELD_ID, REPEAT_SORT_FIELD_ID, REPEAT_GROUP_FG, ");
			sbQry.append("REPEAT_CUSTOM_CLASS, MODIFIEDBY_ID, UPT_DT, LOCKCOUNT) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,");
			// There are 15 bound values in column order: 13 placeholders, the current-date string
			// at 14 inside the date function, and the lock count at 15.
			sbQry.append(getSQLFuncFormatDate()).append(",?)");
			// One prepared statement serves every section, and each pass overwrites all of its
			// parameters.
			ps = new LoggableStatement(tid, dbCon, sbQry.toString());
			for (ReportSectionData mSection : mSectionLD.getAlReportSections()) {
				// Sections numbered 0 or below are skipped, so section 0 is never written here
				// even if the list holds it.
				if (mSection.getISectionNo() <= 0) {
					continue;
				}
				int counter = 1;
				ps.setInt(counter++, tid);
				ps.setInt(counter++, reportDefnId);
				ps.setInt(counter++, mSection.getISectionNo());
				ps.setInt(counter++, mSection.getHideRule() ? 1 : 0);
				ps.setString(counter++, mSection.getHideType());
				ps.setString(counter++, mSection.getHideWhenEmptyOrZero());
				ps.setString(counter++, mSection.getRepeatRuleType());
				// Entity, field and sort ids of 0 or below go in as NULL rather than as the
				// number.
				setId(ps, counter++, mSection.getRepeatEntityId());
				setId(ps, counter++, mSection.getRepeatEntityFieldId());
				setId(ps, counter++, mSection.getRepeatSortFieldId());
				ps.setInt(counter++, mSection.getRepeatGroupWithNextComponent() ? 1 : 0);
				ps.setString(counter++, mSection.getRepeatCustomClass());
				ps.setInt(counter++, mSection.getIModifiedByID());
				// UPT_DT always takes the current date at store time, whatever the section data
				// holds.
				ps.setString(counter++, VRMUtility.getCurrentDate());
				// The lock count is written exactly as carried; nothing here checks or increments
				// it.
				ps.setInt(counter++, mSection.getILockedCount());
				ps.executeUpdate();
			}
		} catch (SQLException e) {
			// The delete has already removed the old rows, so a duplicate can only come from the
			// list itself, for example two entries numbered 2. It is reported as non-fatal code 4,
			// and the delete stays pending on the connection for the caller to commit or roll
			// back.
			if (isThisSQLError(DAOConstants.SQL_DUP_VAL_ON_INDEX, e)) {
				throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + "Duplicate section number in the rules of report definition ["
						+ reportDefnId + "]: " + e.getMessage(), 4);
			}
			throw fatal(tid, "storeByCriteria()", e);
		} finally {
			close(ps);
		}
	}

	/**
	 * Returns the sections saved under the history entry, each with its section number and its
	 * decompressed properties, in section order.
	 */
	public ReportSectionListData findHistory(int tid, int reportHistoryId) throws VermilionNonFatalException, VermilionFatalException {
		ReportSectionListData mSectionLD = new ReportSectionListData();
		mSectionLD.setReportHistoryId(reportHistoryId);
		LoggableStatement ps = null;
		ResultSet rs = null;
		try {
			// Unlike findByCriteria, there is no section filter here, so section 0 of the history
			// entry is returned as well.
			ps = new LoggableStatement(tid, dbCon, "SELECT REPORT_DEFINITION_ID, SECTION_NUMBER_NB, REPORT_PROPERTIES_BLOB, MODIFIEDBY_ID "
					+ "FROM TBL_REPORT_HISTORY WHERE TID = ? AND REPORT_HISTORY_ID = ? ORDER BY SECTION_NUMBER_NB");
			ps.setInt(1, tid);
			ps.setInt(2, reportHistoryId);
			rs = ps.executeQuery();
			while (rs.next()) {
				ReportSectionData mSection = new ReportSectionData(rs.getInt("REPORT_DEFINITION_ID"), rs.getInt("SECTION_NUMBER_NB"));
				mSection.setReportHistoryId(reportHistoryId);
				Blob blProperties = rs.getBlob("REPORT_PROPERTIES_BLOB");
				// A NULL blob leaves the section's properties unset instead of failing.
				if (blProperties != null) {
					mSection.setStrReportProperties(VRSUtility.blobDecompress(blProperties));
				}
				mSection.setIModifiedByID(rs.getInt("MODIFIEDBY_ID"));
				// Each row overwrites the list's definition id, so it ends as the last row's id.
				// If there are no rows, it is never set.
				mSectionLD.setReportDefinitionId(mSection.getIReportDefnID());
				mSectionLD.add(mSection);
			}
			return mSectionLD;
		} catch (SQLException e) {
			throw fatal(tid, "findHistory()", e);
		} catch (Exception e) {
			String err = VRMUtility.getTenancyPrefix(tid) + "Error reading report history [" + reportHistoryId + "]: " + e.getMessage();
			log.error(err, e);
			throw new VermilionFatalException(err, 10);
		} finally {
			close(rs);
			close(ps);
		}
	}

	/**
	 * For example, id 7 binds as 7, while 0 or -1 binds as NULL of type INTEGER.
	 */
	private static void setId(LoggableStatement ps, int index, int id) throws SQLException {
		if (id > 0) {
			ps.setInt(index, id);
		} else {
			ps.setNull(index, Types.INTEGER);
		}
	}

	/**
	 * This returns the exception instead of throwing it, so callers write "throw fatal(...)" and
	 * the compiler sees each catch block end in a throw. The message carries the tenancy prefix,
	 * SQL state and vendor error code.
	 */
	private VermilionFatalException fatal(int tid, String methodName, SQLException e) {
		String err = VRMUtility.getTenancyPrefix(tid) + "SQLException in " + methodName + " of ReportSectionRulesDAO. Error Message: "
				+ e.getMessage() + " SQL state: " + e.getSQLState() + " Error code: [" + e.getErrorCode() + "]";
		log.error(err, e);
		return new VermilionFatalException(err, 10);
	}
}
