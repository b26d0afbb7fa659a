/*
 * Renumbers the component definition references of a report instance's revision-1 rows in
 * TBL_RG_REPORT_DATA_INST. The single method takes a map from old component id strings to new ones
 * and runs one parameterised UPDATE per entry, reusing one prepared statement on the connection
 * held by the superclass. SQL failures are logged with the tenancy prefix and rethrown as a
 * VermilionFatalException with code 10, and the statement is always closed.
 */
package com.tordanor.vrs.rg.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RegenerateReportInstanceDAO extends AbstractRelationalDAO {

    private static Log log = LogFactory.getLog(RegenerateReportInstanceDAO.class);

    public RegenerateReportInstanceDAO(Connection dbCon) throws VermilionFatalException {
        super(dbCon);
    }

    /**
     * Modifies tbl_rg_report_data_inst
     *         
     * @param tid 
     * @param reportInstanceId
     * @param hmComp
     * @throws VermilionNonFatalException
     * @throws VermilionFatalException
     */
    public void storeByCriteria(int tid, int reportInstanceId, HashMap<String, String> hmComp)
                                throws VermilionNonFatalException, VermilionFatalException {

        LoggableStatement ps = null;
        try {
            StringBuilder sbQry = new StringBuilder();
            sbQry.append("UPDATE TBL_RG_REPORT_DATA_INST ");
            sbQry.append("SET    COMP_DEFINITION_ID = ? ");
            sbQry.append("WHERE  TID = ? ");
            sbQry.append("AND    REPORT_INSTANCE_ID = ? ");
            // Only revision 1 rows are touched, so rows of other revisions keep their old
            // component id.
            sbQry.append("AND    REVISION_NB = 1 ");
            sbQry.append("AND    COMP_DEFINITION_ID = ? ");

            ps = new LoggableStatement(tid, dbCon, sbQry.toString());
            // Entries run in HashMap order, which is unspecified, so chained mappings depend on
            // it: with 5 to 7 and 7 to 9, if 5 to 7 runs first, the rows just moved to 7 are then
            // moved again to 9. An empty map executes nothing. A null map throws
            // NullPointerException here; it is not caught, but the finally block still closes the
            // statement.
            Iterator<String> itCompID = hmComp.keySet().iterator();

            while (itCompID.hasNext()) {
                String strOldCompID = itCompID.next();
                String strNewCompID = hmComp.get(strOldCompID);
                // Restarts at 1 for every entry because the same statement is rebound each time;
                // placeholder order is new id, tid, instance id, old id.
                int counter = 1;
                ps.setInt(counter++, VRMUtility.convertToInt(strNewCompID, 0));
                ps.setInt(counter++, tid);
                ps.setInt(counter++, reportInstanceId);
                ps.setInt(counter++, VRMUtility.convertToInt(strOldCompID, 0));
                ps.executeUpdate();
            }

        } catch (SQLException e) {
            log.error(VRMUtility.getTenancyPrefix(tid) + "SQLException in: " + "StoreByCriteria() method of"
                      + "com.tordanor.vrs.rg.biz.db.RegenerateReportInstanceDAO" + "Error Message: " + 
                      e.getMessage() + " SQL state: " + e.getSQLState() + " Error code: [" + e.getErrorCode() + "] ", e);

            throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "SQL Error while in " + 
                                              "StoreByCriteria() method in RegenerateReportInstanceDAO" 
                                              + "of com.tordanor.vrs.rg.biz.db.RegenerateReportInstanceDAO" + 
                                              " Error Message =>" + e.getMessage() + "SQL state: " + e.getSQLState() + 
                                              "Error code: [" + e.getErrorCode() + "]", 10);
        }

        finally {
            if (ps != null) {
                try {
                    ps.close();
                } catch (SQLException e2) {
                }
            }
        }
    }

}
