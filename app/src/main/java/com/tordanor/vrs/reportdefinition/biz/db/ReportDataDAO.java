/*
 * Reads and writes the components of report definitions in TBL_REPORT_DATA (one row per component
 * of a report, with the data source it draws from, its overridden result set values and its
 * hide and repeat rules), carried as ReportTableRSListData, for one tenant id at a time over the
 * connection held by the superclass. No method commits, rolls back or closes the connection.
 */
package com.tordanor.vrs.reportdefinition.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.VRSUtility;
import com.tordanor.vrs.reportdefinition.biz.data.ReportTableData;
import com.tordanor.vrs.reportdefinition.biz.data.ReportTableRSListData;

import java.sql.Blob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ReportDataDAO extends AbstractRelationalDAO {

	/**
	 * Used by fatal and by the handler for failures other than SQLException when reading.
	 */
	private static Log log = LogFactory.getLog(ReportDataDAO.class);

	/**
	 * Every method runs on this connection and leaves commit and rollback to the caller.
	 */
	public ReportDataDAO(Connection dbCon) throws VermilionFatalException {
		super(dbCon);
	}

	/**
	 * Returns the components of the report definition with their rules, the codes of the
	 * component and the data source, ordered by component id.
	 */
	public ReportTableRSListData findByCriteria(int tid, int reportDefnId) throws VermilionNonFatalException, VermilionFatalException {
		ReportTableRSListData mTableLD = new ReportTableRSListData();
		StringBuilder sbQry = new StringBuilder();
		sbQry.append("SELECT RD.COMP_DEFINITION_ID, RD.DST_ID, RD.ISOVERRIDDEN_FG, RD.RESULTSET_VALUES_BLOB, RD.HIDE_RULE_FG, RD.HIDE_WHEN_EMPTY_TX, ");
		sbQry.append("       RD.REPEAT_RULE_TYPE_CD, RD.REPEAT_ENTITY_ID, RD.REPEAT_ENTITY_FIELD_ID, RD.REPEAT_SORT_FIELD_ID, RD.REPEAT_GROUP_FG, ");
		sbQry.append("       RD.REPEAT_CUSTOM_CLASS, RD.FACING_PAGES_OPTION_CD, RD.MODIFIEDBY_ID, RD.LOCKCOUNT, CD.COMP_DEFINITION_CODE_CD, DST.DST_CODE_CD ");
		sbQry.append("FROM   TBL_REPORT_DATA RD ");
		// Outer joins keep a component whose definition or data source is missing from the
		// tenancy, with its component code or data source code then null; both joins also match on
		// TID, so codes come only from the report's own tenancy.
		sbQry.append("LEFT OUTER JOIN TBL_COMPONENT_DEFINITION CD ON CD.TID = RD.TID AND CD.COMP_DEFINITION_ID = RD.COMP_DEFINITION_ID ");
		sbQry.append("LEFT OUTER JOIN TBL_DST DST ON DST.TID = RD.TID AND DST.DST_ID = RD.DST_ID ");
		sbQry.append("WHERE  RD.TID = ? AND RD.REPORT_DEFINITION_ID = ? ");
		sbQry.append("ORDER BY RD.COMP_DEFINITION_ID");
		LoggableStatement ps = null;
		ResultSet rs = null;
		try {
			ps = new LoggableStatement(tid, dbCon, sbQry.toString());
			ps.setInt(1, tid);
			ps.setInt(2, reportDefnId);
			rs = ps.executeQuery();
			while (rs.next()) {
				ReportTableData mTableData = new ReportTableData();
				// The report id is not selected; it is copied from the argument into each row.
				mTableData.setIReportDefnID(reportDefnId);
				mTableData.setICompDefnID(rs.getInt("COMP_DEFINITION_ID"));
				// A NULL DST_ID reads as 0 through getInt, and createByCriteria writes 0 back as
				// NULL through setId, so a component with no data source still has none after a
				// store.
				mTableData.setIDstID(rs.getInt("DST_ID"));
				mTableData.setIIsOverriddenFlg(rs.getInt("ISOVERRIDDEN_FG"));
				Blob blResultsetValues = rs.getBlob("RESULTSET_VALUES_BLOB");
				// With no blob the result set values are left unset; a stored blob is
				// decompressed, which may throw an exception other than SQLException, caught
				// below.
				if (blResultsetValues != null) {
					mTableData.setStrResultsetValues(VRSUtility.blobDecompress(blResultsetValues));
				}
				// Only the value 1 means true; 0, NULL (read as 0) or any other number gives
				// false, and REPEAT_GROUP_FG below follows the same rule.
				mTableData.setHideRule(rs.getInt("HIDE_RULE_FG") == 1);
				mTableData.setHideWhenEmptyOrZero(rs.getString("HIDE_WHEN_EMPTY_TX"));
				mTableData.setRepeatRuleType(rs.getString("REPEAT_RULE_TYPE_CD"));
				mTableData.setRepeatEntityId(rs.getInt("REPEAT_ENTITY_ID"));
				mTableData.setRepeatEntityFieldId(rs.getInt("REPEAT_ENTITY_FIELD_ID"));
				mTableData.setRepeatSortFieldId(rs.getInt("REPEAT_SORT_FIELD_ID"));
				mTableData.setRepeatGroupWithNextComponent(rs.getInt("REPEAT_GROUP_FG") == 1);
				mTableData.setRepeatCustomClass(rs.getString("REPEAT_CUSTOM_CLASS"));
				mTableData.setFacingPagesOption(rs.getString("FACING_PAGES_OPTION_CD"));
				mTableData.setIModifdByID(rs.getInt("MODIFIEDBY_ID"));
				mTableData.setILockedCount(rs.getInt("LOCKCOUNT"));
				mTableData.setCompDefnCode(rs.getString("COMP_DEFINITION_CODE_CD"));
				mTableData.setDstCode(rs.getString("DST_CODE_CD"));
				mTableLD.add(mTableData);
			}
			return mTableLD;
		} catch (SQLException e) {
			throw fatal(tid, "findByCriteria()", e);
		} catch (Exception e) {
			String err = VRMUtility.getTenancyPrefix(tid) + "Error reading the result set values of report definition [" + reportDefnId + "]: " + e.getMessage();
			log.error(err, e);
			throw new VermilionFatalException(err, 10);
		} finally {
			close(rs);
			close(ps);
		}
	}

	/**
	 * Inserts one row per component of the list under the report definition; the overridden
	 * result set values go to the blob afterwards.
	 */
	public void createByCriteria(int tid, int reportDefnId, ReportTableRSListData mTableLD) throws VermilionNonFatalException,
			VermilionFatalException {
		// A null list inserts nothing, so through storeByCriteria it leaves the report with no
		// components at all.
		if (mTableLD == null) {
			return;
		}
		StringBuilder sbQry = new StringBuilder();
		sbQry.append("INSERT INTO TBL_REPORT_DATA (TID, REPORT_DEFINITION_ID, COMP_DEFINITION_ID, DST_ID, ISOVERRIDDEN_FG, HIDE_RULE_FG, ");
		sbQry.append("HIDE_WHEN_EMPTY_TX, REPEAT_RULE_TYPE_CD, REPEAT_ENTITY_ID, REPEAT_ENTITY_FIELD_ID, REPEAT_SORT_FIELD_ID, REPEAT_GROUP_FG, ");
		sbQry.append("REPEAT_CUSTOM_CLASS, FACING_PAGES_OPTION_CD, MODIFIEDBY_ID, UPT_DT, LOCKCOUNT) ");
		// Fifteen placeholders, then the date function text, then one for LOCKCOUNT: the current
		// date binds at 16 and the lock count at 17, which is exactly where the counter below
		// ends.
		sbQry.append("VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,").append(getSQLFuncFormatDate()).append(",?)");
		LoggableStatement ps = null;
		try {
			ps = new LoggableStatement(tid, dbCon, sbQry.toString());
			for (ReportTableData mTableData : mTableLD.getAlReportRSData()) {
				// Side effect: each data object passed in is changed to carry this report id,
				// whatever it held before.
				mTableData.setIReportDefnID(reportDefnId);
				// Restarts at 1 for every row because one statement is reused for the whole list.
				int counter = 1;
				ps.setInt(counter++, tid);
				ps.setInt(counter++, reportDefnId);
				ps.setInt(counter++, mTableData.getICompDefnID());
				// Ids of 0 or below go in as NULL rather than 0; the three repeat ids below follow
				// the same rule.
				setId(ps, counter++, mTableData.getIDstID());
				ps.setInt(counter++, mTableData.getIIsOverriddenFlg());
				ps.setInt(counter++, mTableData.getHideRule() ? 1 : 0);
				ps.setString(counter++, mTableData.getHideWhenEmptyOrZero());
				ps.setString(counter++, mTableData.getRepeatRuleType());
				setId(ps, counter++, mTableData.getRepeatEntityId());
				setId(ps, counter++, mTableData.getRepeatEntityFieldId());
				setId(ps, counter++, mTableData.getRepeatSortFieldId());
				ps.setInt(counter++, mTableData.getRepeatGroupWithNextComponent() ? 1 : 0);
				ps.setString(counter++, mTableData.getRepeatCustomClass());
				ps.setString(counter++, mTableData.getFacingPagesOption());
				ps.setInt(counter++, mTableData.getIModifdByID());
				ps.setString(counter++, VRMUtility.getCurrentDate());
				// The lock count is copied from the data object, not reset to 0.
				ps.setInt(counter++, mTableData.getILockedCount());
				ps.executeUpdate();
				// The blob is written only after the row exists, since writeBlobColumns finds the
				// row by report and component id; swapping these steps would leave no row for it
				// to update.
				if (mTableData.getStrResultsetValues() != null) {
					writeBlobColumns(tid, "TBL_REPORT_DATA", new String[] { "RESULTSET_VALUES_BLOB" },
							new String[] { mTableData.getStrResultsetValues() }, "REPORT_DEFINITION_ID = ? AND COMP_DEFINITION_ID = ?",
							new Integer[] { reportDefnId, mTableData.getICompDefnID() });
				}
			}
		} catch (SQLException e) {
			// Rows inserted before the failure stay pending in the caller's transaction.
			throw fatal(tid, "createByCriteria()", e);
		} finally {
			close(ps);
		}
	}

	/**
	 * Replaces the components of the report definition with those of the list.
	 */
	public void storeByCriteria(int tid, int reportDefnId, ReportTableRSListData mTableLD) throws VermilionNonFatalException,
			VermilionFatalException {
		// Delete then insert is not atomic by itself: if the insert fails, the old rows are
		// already deleted and only the caller's rollback brings them back.
		removeByCriteria(tid, reportDefnId);
		createByCriteria(tid, reportDefnId, mTableLD);
	}

	/**
	 * Removes every component of the report in the tenancy; deleting none is not an error.
	 */
	public void removeByCriteria(int tid, int reportDefnId) throws VermilionNonFatalException, VermilionFatalException {
		LoggableStatement ps = null;
		try {
			ps = new LoggableStatement(tid, dbCon, "DELETE FROM TBL_REPORT_DATA WHERE TID = ? AND REPORT_DEFINITION_ID = ?");
			ps.setInt(1, tid);
			ps.setInt(2, reportDefnId);
			ps.executeUpdate();
		} catch (SQLException e) {
			throw fatal(tid, "removeByCriteria()", e);
		} finally {
			close(ps);
		}
	}

	/**
	 * Example: id 7 binds as 7, while 0 or -1 binds as an SQL NULL of INTEGER type, which
	 * findByCriteria later reads back as 0.
	 */
	private static void setId(LoggableStatement ps, int index, int id) throws SQLException {
		if (id > 0) {
			ps.setInt(index, id);
		} else {
			ps.setNull(index, Types.INTEGER);
		}
	}

	/**
	 * Builds one message from the tenancy prefix, the method name and the SQLException's message,
	 * SQL state and vendor error code, logs it with the stack trace, and returns the exception for
	 * the caller to throw.
	 */
	private VermilionFatalException fatal(int tid, String methodName, SQLException e) {
		String err = VRMUtility.getTenancyPrefix(tid) + "SQLException in " + methodName + " of ReportDataDAO. Error Message: " + e.getMessage()
				+ " SQL state: " + e.getSQLState() + " Error code: [" + e.getErrorCode() + "]";
		log.error(err, e);
		return new VermilionFatalException(err, 10);
	}
}
