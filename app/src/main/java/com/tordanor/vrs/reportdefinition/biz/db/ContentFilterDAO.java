/*
 * Finds and creates the content filters of report definitions: a named filter in
 * TBL_REPORT_CONTENT_FILTER and the sections it includes, in their filter order, in
 * TBL_REPORT_CONTENT_SECTIONS. Runs on the connection held by the superclass and never commits,
 * rolls back or closes it.
 */
package com.tordanor.vrs.reportdefinition.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.reportdefinition.biz.data.ContentFilterData;
import com.tordanor.vrs.reportdefinition.biz.data.ContentSectionData;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ContentFilterDAO extends AbstractRelationalDAO {

	/**
	 * Shared by all instances and used only by fatal, which records each SQL failure with its
	 * stack trace.
	 */
	private static Log log = LogFactory.getLog(ContentFilterDAO.class);

	/**
	 * Hands the connection to the superclass, from which every method reads it as dbCon, so each
	 * call runs inside whatever transaction the caller has open on it.
	 */
	public ContentFilterDAO(Connection dbCon) throws VermilionFatalException {
		super(dbCon);
	}

	/**
	 * Returns the id of the report definition's content filter of that name, or 0.
	 */
	public int findByCriteria(int tid, ContentFilterData mFilterData) throws VermilionNonFatalException, VermilionFatalException {
		// Declared before the try so the finally block can close whatever was opened, whether
		// preparing, executing or reading fails.
		LoggableStatement ps = null;
		ResultSet rs = null;
		try {
			ps = new LoggableStatement(tid, dbCon, "SELECT CONTENT_FILTER_ID FROM TBL_REPORT_CONTENT_FILTER "
					+ "WHERE TID = ? AND REPORT_DEFINITION_ID = ? AND CONTENT_FILTER_NAME_NM = ?");
			ps.setInt(1, tid);
			ps.setInt(2, mFilterData.getReportDefinitionID());
			ps.setString(3, mFilterData.getContentFilterName());
			rs = ps.executeQuery();
			// Only the first row is read and the query has no ORDER BY, so if two filters of one
			// report share a name, which id comes back is not fixed; 0 doubles as "none found", so
			// 0 must never be a real filter id.
			return rs.next() ? rs.getInt(1) : 0;
		} catch (SQLException e) {
			throw fatal(tid, "findByCriteria()", e);
		} finally {
			close(rs);
			close(ps);
		}
	}

	/**
	 * Inserts the filter under the id it carries, and the sections it includes.
	 */
	public void createByCriteria(int tid, ContentFilterData mFilterData, int userId) throws VermilionNonFatalException, VermilionFatalException {
		LoggableStatement ps = null;
		try {
			ps = new LoggableStatement(tid, dbCon, "INSERT INTO TBL_REPORT_CONTENT_FILTER (TID, CONTENT_FILTER_ID, REPORT_DEFINITION_ID, "
					+ "CONTENT_FILTER_NAME_NM, MODIFIEDBY_ID, UPT_DT, LOCKCOUNT) VALUES (?,?,?,?,?," + getSQLFuncFormatDate() + ",0)");
			ps.setInt(1, tid);
			// The id is not generated here; the caller must set it before the call, and an id
			// already in use surfaces as a fatal SQLException.
			ps.setInt(2, mFilterData.getContentFilterID());
			ps.setInt(3, mFilterData.getReportDefinitionID());
			ps.setString(4, mFilterData.getContentFilterName());
			ps.setInt(5, userId);
			ps.setString(6, VRMUtility.getCurrentDate());
			ps.executeUpdate();
			close(ps);
			// Nulled so that, if preparing the section statement throws, the finally block does
			// not close the filter statement a second time.
			ps = null;
			// A null section map stores a filter with no sections; an empty map prepares the
			// statement but inserts nothing.
			if (mFilterData.getContentFilterSections() == null) {
				return;
			}
			ps = new LoggableStatement(tid, dbCon, "INSERT INTO TBL_REPORT_CONTENT_SECTIONS (TID, CONTENT_FILTER_ID, SECTION_NUMBER_NB, "
					+ "SECTION_NAME_NM, FILTER_ORDERING_NB, MODIFIEDBY_ID, UPT_DT, LOCKCOUNT) VALUES (?,?,?,?,?,?," + getSQLFuncFormatDate() + ",0)");
			// The map's iteration order does not matter because each row stores its own
			// FILTER_ORDERING_NB; sections not marked included are skipped and never stored.
			for (ContentSectionData mSection : mFilterData.getContentFilterSections().values()) {
				if (!mSection.isSectionIncluded()) {
					continue;
				}
				// Every parameter is bound again for each row because the one statement is reused
				// for all sections.
				ps.setInt(1, tid);
				ps.setInt(2, mFilterData.getContentFilterID());
				ps.setInt(3, mSection.getSectionNumber());
				ps.setString(4, mSection.getSectionName());
				ps.setInt(5, mSection.getFilterOrder());
				ps.setInt(6, userId);
				ps.setString(7, VRMUtility.getCurrentDate());
				ps.executeUpdate();
			}
		} catch (SQLException e) {
			// Rows inserted before the failure stay pending in the caller's transaction; nothing
			// is rolled back here.
			throw fatal(tid, "createByCriteria()", e);
		} finally {
			close(ps);
		}
	}

	/**
	 * Returns rather than throws, so each caller writes throw fatal(...) and the compiler sees
	 * that the path ends there.
	 */
	private VermilionFatalException fatal(int tid, String methodName, SQLException e) {
		String err = VRMUtility.getTenancyPrefix(tid) + "SQLException in " + methodName + " of ContentFilterDAO. Error Message: " + e.getMessage()
				+ " SQL state: " + e.getSQLState() + " Error code: [" + e.getErrorCode() + "]";
		log.error(err, e);
		return new VermilionFatalException(err, 10);
	}
}
