/*
 * Reads and writes columns of TBL_RG_REPORT_REVISION rows selected by tenancy and report instance
 * id, using the connection held by AbstractRelationalDAO. The two readers follow one pattern: run
 * the query, keep the last row's value, and raise non-fatal code 8504 when no row exists, so any
 * value they return comes from an existing row. storeByCriteria writes the name that
 * getPreviewFileName reads, and both take the instance id from ViewCompData.getCompId. SQL errors
 * become fatal code 10, and close failures are ignored.
 */
package com.tordanor.vrs.rg.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.ViewCompData;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class retrieves and stores preview style related information
 *
 */
public class PreviewStyleDAO extends AbstractRelationalDAO {
    private static Log logManager = LogFactory.getLog(PreviewStyleDAO.class);

    /**
     * The connection is handed to the superclass, which exposes it as dbCon; this class never
     * opens or closes it.
     */
    public PreviewStyleDAO(Connection dbCon) throws VermilionFatalException{
        super(dbCon);
    }

    /**
     * This method retrieves the status of the selected report instance
     *
     * @param tid          - tenancy id
     * @param strReportInstID -report instance id
     *
     * @return String         - status
     */
    public String getPreviewStatus(int tid, String strReportInstID)
            throws VermilionNonFatalException, VermilionFatalException {

        // The query matches every revision row of the instance. The loop keeps the status of the
        // last row returned, and the SQL imposes no row order.
        LoggableStatement psStatus = null;
        ResultSet rsStatus = null;
        String status = null;

        try {
            boolean bRecordFound = false;

            StringBuilder sbSQL = new StringBuilder();
            sbSQL.append("SELECT REPORT_STATUS ");
            sbSQL.append("FROM   TBL_RG_REPORT_REVISION ");
            sbSQL.append("WHERE  TID = ? ");
            sbSQL.append("AND    REPORT_INSTANCE_ID = ? ");

            psStatus = new LoggableStatement(tid, dbCon, sbSQL.toString());

            int counter = 1;
            psStatus.setInt(counter++, tid);
            // The instance id arrives as text and is parsed here. A non-numeric value throws
            // NumberFormatException, which is not a SQLException and so passes out of this method
            // unconverted.
            psStatus.setInt(counter++, Integer.parseInt(strReportInstID));

            rsStatus = psStatus.executeQuery();
            while (rsStatus.next()) {
                status = emptyStringToNull(rsStatus.getString("REPORT_STATUS"));
                bRecordFound = true;
            }

            // The flag separates "no row at all", which raises non-fatal 8504, from a row whose
            // column yields null, which is returned as is.
            if (bRecordFound == false) {
                String warnMessage = VRMUtility.getTenancyPrefix(tid) + "[PreviewStyleDAO-getPreviewStatus] No Records Found.";
                logManager.warn(warnMessage);
                throw new VermilionNonFatalException(warnMessage, 8504);
            }

            return status;
        } catch (SQLException ex) {
            String errorMessge = VRMUtility.getTenancyPrefix(tid) +
                    "SQLException in: getPreviewStatus() method of PreviewStyleDAO. " +
                    "ERROR: " + ex.getMessage()
                    + " STATE: " + ex.getSQLState()
                    + " CODE: " + ex.getErrorCode();

            logManager.error(errorMessge, ex);

            // All SQL failures leave as fatal code 10, with the tenancy prefix, state and vendor
            // code already in the logged message.
            throw new VermilionFatalException(errorMessge, 10);
        } finally {
            // Close failures are swallowed so they cannot replace the returned status or the
            // exception already in flight.
            if (rsStatus != null) {
                try {
                    rsStatus.close();
                } catch(Exception exception) {}
            }
            if (psStatus != null) {
                try {
                    psStatus.close();
                } catch(Exception exception) {}
            }
        }
    }

    /**
     * This method is used for retrieving the filename of the preview file
     *
     * @param tid          - tenancy id
     * @param rdInfo           - Component data
     *
     * @return String - file name
     */
    public String getPreviewFileName(int tid, ViewCompData rdInfo)
            throws VermilionNonFatalException, VermilionFatalException {

        // Works like getPreviewStatus but reads REPORT_NAME_NM, and the instance id comes from the
        // component id, which is already an int.
        LoggableStatement psFileName = null;
        ResultSet rsFileName = null;
        String fileName = null;

        try {
            boolean bRecordFound = false;

            StringBuilder sbSQL = new StringBuilder();
            sbSQL.append("SELECT REPORT_NAME_NM ");
            sbSQL.append("FROM   TBL_RG_REPORT_REVISION ");
            sbSQL.append("WHERE  TID = ? ");
            sbSQL.append("AND    REPORT_INSTANCE_ID = ? ");

            psFileName = new LoggableStatement(tid, dbCon, sbSQL.toString());

            int counter = 1;
            psFileName.setInt(counter++, tid);
            psFileName.setInt(counter++, rdInfo.getCompId());

            rsFileName = psFileName.executeQuery();
            while (rsFileName.next()) {
                fileName = emptyStringToNull(rsFileName.getString("REPORT_NAME_NM"));
                bRecordFound = true;
            }

            // A missing instance raises non-fatal 8504, matching getPreviewStatus, so callers can
            // handle both lookups the same way.
            if (bRecordFound == false){
                String warnMessage = VRMUtility.getTenancyPrefix(tid) + "[PreviewStyleDAO-getPreviewFileName] No Records Found.";
                logManager.warn(warnMessage);
                throw new VermilionNonFatalException(warnMessage, 8504);
            }
            return fileName;
        } catch (SQLException ex) {
            String errorMessge = VRMUtility.getTenancyPrefix(tid) +
                    "SQLException in: getPreviewFileName() method of PreviewStyleDAO. " +
                    "ERROR: " + ex.getMessage()
                    + " STATE: " + ex.getSQLState()
                    + " CODE: " + ex.getErrorCode();

            logManager.error(errorMessge, ex);

            throw new VermilionFatalException(errorMessge, 10);
        } finally {
            if (rsFileName != null) {
                try {
                    rsFileName.close();
                } catch(Exception exception) {}
            }
            if (psFileName != null) {
                try {
                    psFileName.close();
                } catch(Exception exception) {}
            }
        }
    }

    /**
     * This method is used for storing the filename of the preview file
     *
     * @param tid          - tenancy id
     * @param rdInfo           - Report Data
     */
    public void storeByCriteria(int tid, ViewCompData rdInfo)
            throws VermilionNonFatalException, VermilionFatalException {

        // The component name is the new file name, and the component id is the report instance
        // whose revisions are updated.
        String strFileName = rdInfo.getCompName();
        int iReportInstId  = rdInfo.getCompId();

        LoggableStatement psUpdate = null ;

        try {

            StringBuilder sbSQL = new StringBuilder() ;
            // No revision number is given, so every revision row of the instance gets the same
            // REPORT_NAME_NM.
            sbSQL.append("UPDATE TBL_RG_REPORT_REVISION ") ;
            sbSQL.append("SET    REPORT_NAME_NM = ? ");
            sbSQL.append("WHERE  TID = ? ") ;
            sbSQL.append("AND    REPORT_INSTANCE_ID = ?") ;

            psUpdate = new LoggableStatement(tid, dbCon, sbSQL.toString()) ;

            int counter = 1 ;
            psUpdate.setString(counter++, strFileName) ;
            psUpdate.setInt(counter++, tid) ;
            psUpdate.setInt(counter++, iReportInstId) ;

            int iFlgExec = psUpdate.executeUpdate() ;

            // Zero updated rows only logs a warning. Unlike the readers, a missing instance raises
            // nothing here, so callers cannot tell from this method that nothing changed.
            if (iFlgExec == 0 ) {
                String errorMessage = VRMUtility.getTenancyPrefix(tid) +
                        "Failed to update record in table tbl_rg_report_revision for report instance id " +
                        iReportInstId + ".";
                logManager.warn(errorMessage);
            }
        } catch (SQLException ex) {
            String errorMessge = VRMUtility.getTenancyPrefix(tid) +
                    "SQLException in: storeByCriteria() method of PreviewStyleDAO. " +
                    "ERROR: " + ex.getMessage()
                    + " STATE: " + ex.getSQLState()
                    + " CODE: " + ex.getErrorCode();

            logManager.error(errorMessge, ex);

            throw new VermilionFatalException(errorMessge, 10);
        } finally {
            // Only the statement is opened here, so it is the only object to close, and any
            // failure while closing is ignored.
            if (psUpdate != null) {
                try {
                    psUpdate.close();
                } catch(Exception exception) {}
            }
        }
    }
}
