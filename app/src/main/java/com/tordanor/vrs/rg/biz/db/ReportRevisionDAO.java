/*
 * Reads and updates revision 1 of a report instance in TBL_RG_REPORT_REVISION for one tenancy.
 * getReportInstanceInfo returns status and name, and getInstanceFileName returns only the name.
 * updateReportRevisionSignoff writes the sign-off status, notes, modifier and update date. Each
 * method builds its own statement on the connection given to the constructor and closes it before
 * returning, leaving the connection and any transaction handling to the caller. SQL failures
 * become VermilionFatalException with code 10, and an update that changes no row becomes
 * VermilionNonFatalException with code 9.
 */
package com.tordanor.vrs.rg.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.rg.biz.data.ReportInstanceData;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * @ ReportRevisionDAO Data Access Object class for accessing the TBL_RG_REPORT_REVISION
 *
 */
public class ReportRevisionDAO extends AbstractRelationalDAO {

    private static Log log = LogFactory.getLog(ReportRevisionDAO.class);

    public ReportRevisionDAO(Connection dbCon) throws VermilionFatalException {
        super(dbCon);
    }

    /**
     * This method reads the status and name of the selected report for the tenancy
     *
     * @return ReportInstanceData
     * @exception VermilionFatalException
     */
    public ReportInstanceData getReportInstanceInfo(int tid, int reportInstanceId) throws VermilionFatalException {
        // Stays null when the id is 0 or no revision 1 row exists, so callers must check for null.
        ReportInstanceData reportInstanceData = null;
        log.debug("Entering method getReportInstanceInfo()");
        LoggableStatement ps = null;
        ResultSet rs = null;
        try {
            // An id of 0 skips the database entirely, and null is returned.
            if(reportInstanceId != 0) {
                StringBuilder sbQry = new StringBuilder();
                sbQry.append("SELECT REPORT_STATUS, REPORT_NAME_NM ");
                sbQry.append("FROM   TBL_RG_REPORT_REVISION ");
                sbQry.append("WHERE  TID = ? ");
                sbQry.append("AND    REPORT_INSTANCE_ID = ? ");
                // The revision number is fixed at 1, so other revisions of the same instance are
                // never read here.
                sbQry.append("AND    REVISION_NB = 1 ");

                ps = new LoggableStatement(tid, dbCon, sbQry.toString());
                int counter = 1;
                ps.setInt(counter++, tid);
                ps.setInt(counter++, reportInstanceId);
                // Fetch size 1 is only a hint to the driver; if several rows matched, only the
                // first is read below.
                ps.setFetchSize(1);
                rs = ps.executeQuery();

                if (rs.next()) {
                    reportInstanceData = new ReportInstanceData();
                    reportInstanceData.setReportStat(rs.getString("REPORT_STATUS"));
                    reportInstanceData.setReportName(rs.getString("REPORT_NAME_NM"));
                }
            }
        } catch (SQLException e) {
            log.error(VRMUtility.getTenancyPrefix(tid)+ "SQLException in getReportInstanceInfo(). Error Message: " 
                + e.getMessage() + ". SQL state: " + e.getSQLState() + ". Error code: " + e.getErrorCode(), e);
            throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid)+ "SQLException in getReportInstanceInfo(). Error Message: " 
                + e.getMessage() + ". SQL state: " + e.getSQLState() + ". Error code: " + e.getErrorCode(), 10);
        } finally {
            if ( rs != null ){
                try {
                    rs.close();
                } catch (SQLException sqle) {
                }
            }
            if ( ps != null ){
                try {
                    ps.close();
                } catch (SQLException sqle) {
                }
            }
        }
        return reportInstanceData;
    }

    /**
     * Performs the same lookup as getReportInstanceInfo but returns only REPORT_NAME_NM, logging
     * entry and result at info level; it returns null for id 0 or when no row exists.
     */
    public String getInstanceFileName(int tid, int reportInstanceId) throws VermilionFatalException {
        String reportFileName = null;
        log.info(VRMUtility.getTenancyPrefix(tid) + "Entering method getInstanceFileName()");
        LoggableStatement ps = null;
        ResultSet rs = null;
        try {
            if(reportInstanceId != 0) {
                StringBuilder sbQry = new StringBuilder();
                sbQry.append("SELECT REPORT_NAME_NM ");
                sbQry.append("FROM   TBL_RG_REPORT_REVISION ");
                sbQry.append("WHERE  TID = ? ");
                sbQry.append("AND    REPORT_INSTANCE_ID = ? ");
                sbQry.append("AND    REVISION_NB = 1 ");

                ps = new LoggableStatement(tid, dbCon, sbQry.toString());
                int counter = 1;
                ps.setInt(counter++, tid);
                ps.setInt(counter++, reportInstanceId);
                ps.setFetchSize(1);
                rs = ps.executeQuery();
                if (rs.next()) {
                    reportFileName = rs.getString("REPORT_NAME_NM");
                }
            }
        } catch (SQLException e) {
            // The message is built once and used by both the log entry and the thrown exception,
            // which does not carry the SQLException as its cause.
            String errText = VRMUtility.getTenancyPrefix(tid) + "SQLException in getInstanceFileName(). Error Message: " 
                + e.getMessage() + ". SQL state: " + e.getSQLState() + ". Error code: " + e.getErrorCode();
            log.error(errText, e);
            throw new VermilionFatalException(errText, 10);
        } finally {
            if ( rs != null ){
                try {
                    rs.close();
                } catch (SQLException sqle) {
                }
            }
            if ( ps != null ){
                try {
                    ps.close();
                } catch (SQLException sqle) {
                }
            }
        }
        // Reached only on success; the returned name, possibly null, is written to the log.
        log.info(VRMUtility.getTenancyPrefix(tid) + "Exiting method getInstanceFileName() returning " + reportFileName);
        return reportFileName;
    }

    /**
     * This method updates the signoff status and notes for a report when signing off
     * @param tid
     * @param reportInstance
     * @exception VermilionNonFatalException, VermilionFatalException
     */
    public void updateReportRevisionSignoff( int tid, ReportInstanceData reportInstance ) 
        throws VermilionNonFatalException, VermilionFatalException {

        log.debug("In the updateReportRevisionSignoff() of ReportRevisionDAO");
        LoggableStatement ps = null;
        int iFlgExec = 0;
		
        try {
            StringBuilder sbQry = new StringBuilder();
            sbQry.append("UPDATE TBL_RG_REPORT_REVISION SET ");
            sbQry.append("    SIGN_OFF_STATUS_FG = ?, ");
            sbQry.append("    SIGN_OFF_NOTES_TX = ?, ");
            sbQry.append("    MODIFIEDBY_ID = ?, ");
            // The SQL date function text from the base class sits between MODIFIEDBY_ID and the
            // WHERE clause, and the current date string is bound in the fourth position, right
            // after the modifier id.
            sbQry.append("    UPT_DT = ");
            sbQry.append(getSQLFuncFormatDate());
            sbQry.append(" ");
            sbQry.append("WHERE TID = ? ");
            sbQry.append("AND   REVISION_NB = 1 ");
            sbQry.append("AND   REPORT_INSTANCE_ID = ? ");
			
            ps = new LoggableStatement(tid, dbCon, sbQry.toString());
            // Bind order is status, notes, modifier id, current date, tid, report instance id; it
            // must match the placeholder order of the SQL built above.
            int counter = 1;
            ps.setInt(counter++, reportInstance.getSignOffStat());
            ps.setString(counter++, reportInstance.getSignOffNotes());
            ps.setInt(counter++, reportInstance.getModifdByID());
            ps.setString(counter++, VRMUtility.getCurrentDate());
            ps.setInt(counter++, tid);
            ps.setInt(counter++, reportInstance.getReportInstID());
			
            // executeUpdate returns the number of rows changed, and every revision 1 row of this
            // instance in the tenancy is updated.
            iFlgExec = ps.executeUpdate();
            // Zero changed rows is reported as non-fatal; because that exception is not an
            // SQLException, it bypasses the catch and reaches the caller, with finally still
            // closing the statement.
            if (iFlgExec == 0) {
                log.info(VRMUtility.getTenancyPrefix(tid) + " Record already modified by a different user.");
                throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + " Record already modified by a different user", 
                    9);
            }
            // Nulled so the finally block skips a second close.
            ps.close();
            ps = null;
			
        } catch(SQLException e) {
            // The failure is printed to standard error and also logged before being rethrown as
            // fatal with code 10.
            e.printStackTrace();
            log.error(VRMUtility.getTenancyPrefix(tid)
                    +"SQLException in: updateReportRevisionSignoff() method of com.tordanor.vrs.rg.biz.db.ReportRevisionDAO"
                    +"Error Message: "+e.getMessage()+" SQL state: "
                    +e.getSQLState()+" Error code: ["+e.getErrorCode()+"] ",e);
            throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid)
                    +"SQL Error while in updateReportRevisionSignoff() method in ReportRevisionDAO"
                    +"of com.tordanor.vrs.rg.biz.db.ReportRevisionDAO"
                    +" Error Message =>"+e.getMessage()
                    +"SQL state: "+e.getSQLState()
                    +"Error code: ["+e.getErrorCode()+"]", 10);
        } finally {
            // Close errors are ignored so they cannot hide the exception being propagated.
            if ( ps != null ){
                try {
                    ps.close();
                } catch (SQLException se) {
                }
            }
        }

        log.debug("Exiting the updateReportRevisionSignoff() of ReportRevisionDAO");
    }
}
