/*
 * Reads and writes a tenant's report content filter rows over the JDBC connection supplied at
 * construction, and scopes every statement by the TID column. The lookups return a report
 * definition's filters, each filled with the ids of the obligations and report instances that
 * refer to it, or resolve one filter id from its definition and name. Inserts, updates and both
 * deletes follow one pattern: prepare a LoggableStatement on the inherited dbCon, bind parameters
 * with a running index, execute, then close in finally. SQL errors are logged with the tenancy
 * prefix and rethrown, with duplicate-key and child-record cases turned into non-fatal exceptions
 * and all others into fatal ones.
 */
package com.tordanor.vrs.rg.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.DAOConstants;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.reportdefinition.biz.data.ContentFilterData;
import com.tordanor.vrs.reportdefinition.biz.data.ReportDefnListData;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Keeps no per-call state apart from the inherited connection; every statement and result set is
 * opened and closed within a single method call.
 */
public class ReportContentFilterDAO extends AbstractRelationalDAO {
    /**
     * Shared by all instances; expected constraint cases log at info and all other SQL failures
     * log at error with the stack trace.
     */
    private static Log logManager = LogFactory.getLog(ReportContentFilterDAO.class);

    public ReportContentFilterDAO(Connection con)
            throws VermilionFatalException {
        // The connection goes to the superclass, which exposes it as dbCon; no method here
        // commits, rolls back or closes it.
        super(con);
    }

    /**
     * Returns the tenant's filters for report definition repId keyed by filter id, or an empty map
     * when there are none. Each filter row triggers two follow-up queries, so n filters cost 1 +
     * 2n executions.
     */
    public SortedMap<Integer, ContentFilterData> findByCriteria(int tid, int repId)
            throws VermilionNonFatalException, VermilionFatalException {
        LoggableStatement ps = null, psObli = null, psInst = null;
        ResultSet rs = null, rsObli = null, rsInst = null;

        // A TreeMap iterates by ascending filter id, so the query's name ordering does not
        // survive: rows "A"(id 7) then "B"(id 3) come back as 3 then 7.
        SortedMap<Integer, ContentFilterData> mapContentFilters = new TreeMap<Integer, ContentFilterData>();
        ContentFilterData conFilt = null;

        try {
            String qryContentFilter = " SELECT RCF.CONTENT_FILTER_ID, RCF.REPORT_DEFINITION_ID, RCF.CONTENT_FILTER_NAME_NM "
                + " FROM   TBL_REPORT_CONTENT_FILTER RCF "
                + " WHERE  RCF.TID = ? AND RCF.REPORT_DEFINITION_ID = ? "
                + " ORDER BY RCF.CONTENT_FILTER_NAME_NM ";

            // Joins instances to their revisions, so an instance id appears once for every
            // revision that points at the filter; an instance with two such revisions is listed
            // twice.
            String qryNumOfRepInst = " SELECT RI.REPORT_INSTANCE_ID "
                + " FROM TBL_RG_REPORT_INSTANCE RI, TBL_RG_REPORT_REVISION REV "
                + " WHERE RI.TID = ? AND REV.TID = ? "
                + " AND   RI.REPORT_INSTANCE_ID = REV.REPORT_INSTANCE_ID "
                + " AND   RI.REPORT_DEFINITION_ID = ? "
                + " AND   REV.CONTENT_FILTER_ID = ? ";

            String qryNumOfObligations = " SELECT WO.OBLIGATION_ID "
                + " FROM TBL_WF_OBLIGATION WO "
                + " WHERE WO.TID = ? "
                + " AND   WO.REPORT_DEFINITION_ID = ? "
                + " AND   WO.CONTENT_FILTER_ID = ? ";

            // GET THE RELEVANT CONTENT FILTERS FOR THE REPORT
            ps = new LoggableStatement(tid, dbCon, qryContentFilter);
            // The index advances after each bind: tid goes to position 1 and repId to position 2.
            int i = 1;
            ps.setInt(i++, tid);
            ps.setInt(i++, repId);
            rs = ps.executeQuery();

            // Both follow-up statements are prepared once, before the loop, and rebound for every
            // filter row; each pass overwrites all of their parameters.
            psObli = new LoggableStatement(tid, dbCon, qryNumOfObligations);
            psInst = new LoggableStatement(tid, dbCon, qryNumOfRepInst);

            while (rs.next()) {
                conFilt = new ContentFilterData();
                int iConFiltId = rs.getInt("CONTENT_FILTER_ID");

                // GET THE OBLIGATIONS IDs
                int ii = 0;
                // The ids are stored as strings, so obligation 42 becomes "42"; ii always equals
                // the list size, so add(ii++, ...) simply appends.
                ArrayList alObligs = new ArrayList();
                i = 1;
                psObli.setInt(i++, tid);
                psObli.setInt(i++, repId);
                psObli.setInt(i++, iConFiltId);
                rsObli = psObli.executeQuery();
                while (rsObli.next()) {
                    int iObligId = rsObli.getInt("OBLIGATION_ID");
                    alObligs.add(ii++, iObligId + "");
                }
                // Closed and nulled on every pass, so after a failure the finally block only
                // closes a result set that is still open.
                rsObli.close();
                rsObli = null;

                conFilt.setObligations(alObligs);

                // THEN THE REPORT INSTANCES IDs
                ArrayList alRepRevs = new ArrayList();
                i = 1;
                psInst.setInt(i++, tid);
                // TID is bound twice because the instance table and the revision table are each
                // filtered on their own TID column.
                psInst.setInt(i++, tid);
                psInst.setInt(i++, repId);
                psInst.setInt(i++, iConFiltId);
                rsInst = psInst.executeQuery();
                ii = 0;
                while (rsInst.next()) {
                    int iInstanceId = rsInst.getInt("REPORT_INSTANCE_ID");
                    alRepRevs.add(ii++, iInstanceId + "");
                }
                rsInst.close();
                rsInst = null;

                conFilt.setReportRevisions(alRepRevs);

                conFilt.setContentFilterID(iConFiltId);
                conFilt.setReportDefinitionID(repId);
                // The name is read from the outer result set, which stays open while the follow-up
                // queries run on their separate statements.
                conFilt.setContentFilterName(this.emptyStringToNull(rs
                        .getString("CONTENT_FILTER_NAME_NM")));

                // Keyed by filter id; a repeated id would replace the earlier entry rather than
                // add a second one.
                mapContentFilters.put(new Integer(iConFiltId), conFilt);
                conFilt = null;
            }

        } catch (SQLException e) {
            // Any SQLException, including one from a follow-up query, abandons the whole lookup;
            // the partly built map is dropped and a fatal exception with code 10 is thrown.
            logManager.error(VRMUtility.getTenancyPrefix(tid)
                    + "Exception in: findByCriteria() method of ReportContentFilterDAO. ERROR: "
                    + e.getMessage(), e);
            throw new VermilionFatalException(
                    VRMUtility.getTenancyPrefix(tid)
                            + "SQL Error while in findByCriteria() method of ReportContentFilterDAO. ERROR: "
                            + e.getMessage() + "; STATE: " + e.getSQLState()
                            + "; CODE: " + e.getErrorCode(),
                    10);
        } finally {
            // Result sets are closed before statements, and each close swallows its own failure so
            // the remaining closes still run.
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException se) {
                }
            }
            if (rsInst != null) {
                try {
                    rsInst.close();
                } catch (SQLException se) {
                }
            }
            if (rsObli != null) {
                try {
                    rsObli.close();
                } catch (SQLException se) {
                }
            }
            if (ps != null) {
                try {
                    ps.close();
                } catch (SQLException se) {
                }
            }
            if (psObli != null) {
                try {
                    psObli.close();
                } catch (SQLException se) {
                }
            }
            if (psInst != null) {
                try {
                    psInst.close();
                } catch (SQLException se) {
                }
            }

        }

        return mapContentFilters;
    }

    /**
     * Inserts one filter row using the filter id, definition id, name and user id the caller
     * supplies, with the lock count starting at 0. Nothing here generates the filter id, so the
     * caller must provide one.
     */
    public void createByCriteria(int tid, ContentFilterData conFilt)
            throws VermilionNonFatalException, VermilionFatalException {
        LoggableStatement pstmt = null;

        int iLockCount = 0;

        try {
            // With iSize fixed at 1 the loop body runs exactly once.
            int iSize = 1;
            int iCounter = 1;

            // The SQL has five placeholders, the date fragment, then one more, but seven values
            // are bound, so the fragment from getSQLFuncFormatDate must hold exactly one
            // placeholder for the current-date string.
            String insertSql = " INSERT INTO TBL_REPORT_CONTENT_FILTER ( "
                + "     TID, CONTENT_FILTER_ID, REPORT_DEFINITION_ID, CONTENT_FILTER_NAME_NM, "
                + "     MODIFIEDBY_ID, UPT_DT, LOCKCOUNT ) "
                + " VALUES ( "
                + "?, ?, ?, ?, ?, "
                + getSQLFuncFormatDate()
                + ", ?) ";

            pstmt = new LoggableStatement(tid, dbCon, insertSql);


            for (int i = 0; i < iSize; i++) {
                // Bind trace: tid 1, filter id 2, definition id 3, name 4, user id 5, current date
                // 6, lock count 7.
                iCounter = 1;

                pstmt.setInt(iCounter++, tid);
                pstmt.setInt(iCounter++, conFilt.getContentFilterID());
                pstmt.setInt(iCounter++, conFilt.getReportDefinitionID());
                pstmt.setString(iCounter++, conFilt.getContentFilterName());

                pstmt.setInt(iCounter++, conFilt.getUserId());
                pstmt.setString(iCounter++, VRMUtility.getCurrentDate());
                pstmt.setInt(iCounter++, iLockCount);

                pstmt.executeUpdate();
            }
        } catch (SQLException e) {
            // A duplicate-key violation becomes a non-fatal exception with code 4 and is logged at
            // info without a stack trace, so callers can report it as a conflict and not as a
            // failure.
            if (isThisSQLError(DAOConstants.SQL_DUP_VAL_ON_INDEX, e)) {
                // we have already had this object in the DB
                logManager
                .info(VRMUtility.getTenancyPrefix(tid)
                        + "[createByCriteria] Duplicate content filter name in report. ERROR: "
                        + e.getMessage());
                throw new VermilionNonFatalException(
                        VRMUtility
                        .getTenancyPrefix(tid)
                        + "SQL Error while in createByCriteria() method of ReportContentFilterDAO. ERROR: "
                        + e.getMessage(),
                        4);
            }
            // Every other SQL failure is logged with its stack trace and rethrown as fatal with
            // code 10.
            logManager
            .error(VRMUtility.getTenancyPrefix(tid)
                    + "Exception in: createByCriteria() method of ReportContentFilterDAO. ERROR: "
                    + e.getMessage(), e);
            throw new VermilionFatalException(
                    VRMUtility
                    .getTenancyPrefix(tid)
                    + "SQL Error while in createByCriteria() method of ReportContentFilterDAO. ERROR: "
                    + e.getMessage() + "STATE: " + e.getSQLState()
                    + "; CODE: " + e.getErrorCode(),
                    10);
        } finally {
            if (pstmt != null) {
                try {
                    pstmt.close();
                } catch (SQLException se) {
                }
            }
        }
    }

    /**
     * Finds a filter id by tenant, report definition id and exact name, reading only those fields
     * of conFiltData. Returns 0 when no row matches, so callers must treat 0 as not found; if
     * several rows match, the first one returned wins.
     */
    public int getContentFilterId(int tid, ContentFilterData conFiltData)
            throws VermilionNonFatalException, VermilionFatalException {
        LoggableStatement pstmt = null;
        ResultSet rs = null;

        String selectSql = "SELECT CONTENT_FILTER_ID FROM TBL_REPORT_CONTENT_FILTER "
            + "WHERE TID = ? AND REPORT_DEFINITION_ID = ? AND CONTENT_FILTER_NAME_NM = ?";
        int filterId = 0;
        int iCounter = 1;

        try {
            pstmt = new LoggableStatement(tid, dbCon, selectSql);
            pstmt.setInt(iCounter++, tid);
            pstmt.setInt(iCounter++, conFiltData.getReportDefinitionID());
            pstmt.setString(iCounter++, conFiltData.getContentFilterName());
            // Only the first row is ever read, so the driver is asked to fetch a single row at a
            // time.
            pstmt.setFetchSize(1);
            rs = pstmt.executeQuery();

            if (rs.next()) {
                filterId = rs.getInt("CONTENT_FILTER_ID");
            }
            // Returning from inside try still runs the finally block, which closes the statement.
            return filterId;
        } catch (SQLException e) {
            String errText = VRMUtility
            .getTenancyPrefix(tid)
            + "VermilionFatalException in getContentFilterId() method of ReportContentFilterDAO. ERROR: "
            + e.getMessage()
            + "; STATE: "
            + e.getSQLState()
            + "; CODE: ["
            + e.getErrorCode() + "]";

            logManager.error(errText, e);
            throw new VermilionFatalException(errText,
                    10);

        } finally {
            if (pstmt != null) {
                try {
                    pstmt.close();
                } catch (SQLException se) {
                }
            }
        }
    }

    /**
     * Updates the name, modifier, timestamp and lock count of the filter found by tenant and
     * filter id; the report definition id is left unchanged. The stored lock count is exactly
     * conFiltData.getLockCount(), neither compared nor incremented here, and an id that matches no
     * row updates nothing and raises no error.
     */
    public void storeByCriteria(int tid, ContentFilterData conFiltData)
            throws VermilionNonFatalException, VermilionFatalException {
        LoggableStatement pstmt = null;
        String updateSql = null;
        int iCounter = 1;

        try {
            updateSql = new StringBuilder()
                .append(" UPDATE TBL_REPORT_CONTENT_FILTER ")
                .append(" SET CONTENT_FILTER_NAME_NM = ?, ")
                .append("     MODIFIEDBY_ID = ?, UPT_DT = ")
                .append(getSQLFuncFormatDate())
                .append("     , LOCKCOUNT = ? ")
                .append(" WHERE TID = ? AND CONTENT_FILTER_ID = ? ").toString();
            pstmt = new LoggableStatement(tid, dbCon, updateSql);

            // Bind order: name 1, user id 2, current date 3 for the placeholder in the date
            // fragment, lock count 4, tid 5, filter id 6.
            pstmt.setString(iCounter++, conFiltData.getContentFilterName());
            pstmt.setInt(iCounter++, conFiltData.getUserId());
            pstmt.setString(iCounter++, VRMUtility.getCurrentDate());

            pstmt.setInt(iCounter++, conFiltData.getLockCount());

            pstmt.setInt(iCounter++, tid);
            pstmt.setInt(iCounter++, conFiltData.getContentFilterID());
            pstmt.executeUpdate();

        } catch (SQLException e) {
            // A rename that collides with a unique index becomes a non-fatal exception with code
            // 4, logged at info.
            if (isThisSQLError(DAOConstants.SQL_DUP_VAL_ON_INDEX, e)) {
                // we have already had this object in the DB
                logManager
                .info(new StringBuilder()
                .append(VRMUtility.getTenancyPrefix(tid))
                .append(
                "VermilionNonFatalException in: storeByCriteria() method of ReportContentFilterDAO for RST Name [")
                .append("]").append("; ERROR: ").append(e.getMessage())
                .append("; STATE: ").append(e.getSQLState()).append(
                        "; CODE: [").append(e.getErrorCode())
                        .append("]").append(e).toString());
                throw new VermilionNonFatalException(
                        new StringBuilder()
                        .append(VRMUtility.getTenancyPrefix(tid))
                        .append(
                        "Exception in: storeByCriteria() method of ReportContentFilterDAO for RST Name [")
                        .append("]").append("; ERROR: ").append(
                                e.getMessage()).append("; STATE: ")
                                .append(e.getSQLState()).append(
                                        "; CODE: [").append(e.getErrorCode())
                                        .append("]").toString(),
                                        4);
            }

            logManager
            .error(VRMUtility.getTenancyPrefix(tid)
                    + "VermilionFatalException in: storeByCriteria() method of ReportContentFilterDAO. ERROR: "
                    + e.getMessage() + "; STATE: " + e.getSQLState()
                    + "; CODE: [" + e.getErrorCode() + "]", e);
            // Any other failure is fatal with code 10, after the error log above.
            throw new VermilionFatalException(
                    VRMUtility
                    .getTenancyPrefix(tid)
                    + "SQL Error while in storeByCriteria() method of ReportContentFilterDAO. ERROR: "
                    + e.getMessage() + "; STATE: " + e.getSQLState()
                    + "; CODE: [" + e.getErrorCode() + "]",
                    10);
        } finally {
            if (pstmt != null) {
                try {
                    pstmt.close();
                } catch (SQLException se) {
                }
            }
        }
    }

    /**
     * Deletes a single filter and its content sections. The sections go first so the filter row
     * has no dependents left in that table when it is removed.
     */
    public void removeByCriteria(int tid, int filterId)
            throws VermilionNonFatalException, VermilionFatalException {
        LoggableStatement psDel1 = null, psDel2 = null;
        int iCounter = 1;

        try {
            // DELETE THE CONTENT SECTIONS OF THE FILTER
            String deletion1Sql = "DELETE FROM TBL_REPORT_CONTENT_SECTIONS WHERE TID = ? AND CONTENT_FILTER_ID = ? ";
            // Both statements are prepared before either runs, so an error while preparing the
            // second one means neither delete executes.
            psDel1 = new LoggableStatement(tid, dbCon, deletion1Sql);

            // DELETE THE CONTENT_FILTER FROM TBL_REPORT_CONTENT_FILTER TABLE
            String deletion2Sql = "DELETE FROM TBL_REPORT_CONTENT_FILTER WHERE TID = ? AND CONTENT_FILTER_ID = ? ";
            psDel2 = new LoggableStatement(tid, dbCon, deletion2Sql);

            iCounter = 1;
            psDel1.setInt(iCounter++, tid);
            psDel1.setInt(iCounter++, filterId);
            // If the second delete then fails, the sections removed here are not restored by this
            // method; the outcome depends on how the caller handles the transaction on dbCon.
            psDel1.executeUpdate();

            iCounter = 1;
            psDel2.setInt(iCounter++, tid);
            psDel2.setInt(iCounter++, filterId);
            psDel2.executeUpdate();

        } catch (SQLException e) {
            // A child-record violation means something else still references the filter, and it
            // becomes a non-fatal exception with code 20001; every other SQL error is fatal with
            // code 10.
            if (isThisSQLError(DAOConstants.SQL_CHILD_RECORD_FOUND, e)) {
                logManager
                .info(VRMUtility
                        .getTenancyPrefix(tid)
                        + "Exception in: removeByCriteria() method of ReportContentFilterDAO. ERROR: "
                        + e.getMessage(), e);
                throw new VermilionNonFatalException(
                        VRMUtility
                        .getTenancyPrefix(tid)
                        + "SQL Error while in removeByCriteria() method of ReportContentFilterDAO. ERROR: "
                        + e.getMessage() + "; STATE: " + e.getSQLState()
                        + "; CODE: " + e.getErrorCode(),
                        20001);
            } else {
                // this is an Unnoticed error, so we throw an Vermilion Fatal Exception
                logManager
                .error(
                        VRMUtility
                        .getTenancyPrefix(tid)
                        + "Exception in: removeByCriteria() method of ReportContentFilterDAO. ERROR: "
                        + e.getMessage(), e);

                throw new VermilionFatalException(
                        VRMUtility
                        .getTenancyPrefix(tid)
                        + "SQL Error while in removeByCriteria() method of ReportContentFilterDAO. ERROR: "
                        + e.getMessage() + "; STATE: " + e.getSQLState()
                        + "; CODE: " + e.getErrorCode(),
                        10);
            } // OF ELSE OF SQL CHILD RECORD EXCEPTION

        } finally {
            // Both statements are closed separately, so a failed close on the first one does not
            // leave the second open.
            if (psDel1 != null) {
                try {
                    psDel1.close();
                } catch (SQLException se) {
                }
            }

            if (psDel2 != null) {
                try {
                    psDel2.close();
                } catch (SQLException se) {
                }
            }
        }
    }

    /**
     * Removes every filter, and their content sections, for each report definition listed in
     * repLD, reusing two statements for all of them. An empty list runs no deletes.
     */
    public void removeByCriteria(int tid, ReportDefnListData repLD)
            throws VermilionNonFatalException, VermilionFatalException {
        LoggableStatement psDel1 = null, psDel2 = null;
        int iCounter = 1;

        int iReportId = 0;

        try {
            // DELETE THE CONTENT SECTIONS OF THE REPORT'S FILTERS
            String allDel1Sql = "DELETE FROM TBL_REPORT_CONTENT_SECTIONS "
                + "WHERE TID = ? AND CONTENT_FILTER_ID IN "
                + "(SELECT CONTENT_FILTER_ID FROM TBL_REPORT_CONTENT_FILTER "
                + "WHERE TID = ? AND REPORT_DEFINITION_ID = ?) ";
            // The subquery picks out the report's filter ids, so the sections are deleted before
            // the filters they belong to; tid is bound twice, once for the outer table and once
            // for the subquery.
            psDel1 = new LoggableStatement(tid, dbCon, allDel1Sql);

            // DELETE THE CONTENT_FILTER FROM TBL_REPORT_CONTENT_FILTER TABLE
            String allDel2Sql = "DELETE FROM TBL_REPORT_CONTENT_FILTER "
                + "WHERE TID = ? AND  REPORT_DEFINITION_ID = ? ";
            psDel2 = new LoggableStatement(tid, dbCon, allDel2Sql);

            for (int i = 0; i < repLD.getSize(); i++) {
                // A non-numeric id throws NumberFormatException, which is not an SQLException, so
                // it passes the catch unwrapped after earlier definitions in the list have already
                // been deleted; finally still closes the statements.
                iReportId = Integer.parseInt(repLD.getReportDefnAt(i)
                        .getStrReportDefnID());

                // Each pass rebinds every parameter from position 1, so no value carries over from
                // the previous report definition.
                iCounter = 1;
                psDel1.setInt(iCounter++, tid);
                psDel1.setInt(iCounter++, tid);
                psDel1.setInt(iCounter++, iReportId);
                psDel1.executeUpdate();

                iCounter = 1;
                psDel2.setInt(iCounter++, tid);
                psDel2.setInt(iCounter++, iReportId);
                psDel2.executeUpdate();
            }

        } catch (SQLException e) {
            // A failure on any definition stops the loop, and the deletions already made for
            // earlier definitions stay; the exception codes match the single-filter removal (20001
            // for child records, 10 otherwise).
            if (isThisSQLError(DAOConstants.SQL_CHILD_RECORD_FOUND, e)) {
                logManager
                .info(VRMUtility
                        .getTenancyPrefix(tid)
                        + "Exception in: removeByCriteria() method of ReportContentFilterDAO. ERROR: "
                        + e.getMessage(), e);
                throw new VermilionNonFatalException(
                        VRMUtility
                        .getTenancyPrefix(tid)
                        + "SQL Error while in removeByCriteria() method of ReportContentFilterDAO. ERROR: "
                        + e.getMessage() + "; STATE: " + e.getSQLState()
                        + "; CODE: " + e.getErrorCode(),
                        20001);
            } else {
                // this is an Unnoticed error, so we throw an Vermilion Fatal Exception
                logManager
                .error(
                        VRMUtility
                        .getTenancyPrefix(tid)
                        + "Exception in: removeByCriteria() method of ReportContentFilterDAO. ERROR: "
                        + e.getMessage(), e);

                throw new VermilionFatalException(
                        VRMUtility
                        .getTenancyPrefix(tid)
                        + "SQL Error while in removeByCriteria() method of ReportContentFilterDAO. ERROR: "
                        + e.getMessage() + "; STATE: " + e.getSQLState()
                        + "; CODE: " + e.getErrorCode(),
                        10);
            } // OF ELSE OF SQL CHILD RECORD EXCEPTION

        } finally {
            // Closed in the same order as in the single-filter removal, and close failures are
            // ignored.
            if (psDel1 != null) {
                try {
                    psDel1.close();
                } catch (SQLException se) {
                }
            }

            if (psDel2 != null) {
                try {
                    psDel2.close();
                } catch (SQLException se) {
                }
            }
        }
    }
}
