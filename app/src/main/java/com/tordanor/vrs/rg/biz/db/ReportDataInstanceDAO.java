/*
 * Reads, inserts, updates and deletes the per-component data rows of a report instance in
 * TBL_RG_REPORT_DATA_INST, using the connection passed to the superclass. Each method builds one
 * parameterised statement and binds tid into it, so it only touches that tenant's rows. For list
 * inputs, the same statement is rebound and executed once per element. Reads, inserts and updates
 * act only on revision 1, while removal ignores revision. SQLExceptions are logged and become
 * VermilionNonFatalException for the no-data and duplicate-value cases, or VermilionFatalException
 * with code 10 otherwise, and statements and result sets are closed in finally blocks.
 */
package com.tordanor.vrs.rg.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.DAOConstants;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.rg.biz.data.ComponentData;
import com.tordanor.vrs.rg.biz.data.ComponentListData;
import com.tordanor.vrs.rg.biz.data.ReportTableDataInst;
import com.tordanor.vrs.rg.biz.data.ReportTableInstListData;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ReportDataInstanceDAO extends AbstractRelationalDAO {

    private static Log log = LogFactory.getLog(ReportDataInstanceDAO.class);

    /**
     * The connection is kept by the superclass as dbCon, which every method uses; nothing in this
     * class closes it.
     */
    public ReportDataInstanceDAO(Connection dbCon) throws VermilionFatalException {
        super(dbCon);
    }

    /**
     * Retrieves a list of reportDataInst objects
     * @param tid
     * @param repInstId
     * @return compdatalistdata
     * @throws VermilionNonFatalException
     * @throws VermilionFatalException
     */
    public ComponentListData  findByCriteria(int tid, int repInstId) 
                 throws VermilionNonFatalException, VermilionFatalException {
        log.info(VRMUtility.getTenancyPrefix(tid) + "In findByCriteria() of ReportDataInstanceDAO");

        LoggableStatement ps = null;
        ResultSet rs = null;
        ComponentListData mCompListData = new ComponentListData();

        try {
            StringBuilder sbQry = new StringBuilder();

            // DISTINCT drops rows that are identical in every selected column, such as repeats
            // produced by the joins.
            sbQry.append("SELECT DISTINCT RD.REPORT_INSTANCE_ID, ");
            sbQry.append("       RD.COMP_DEFINITION_ID, ");
            sbQry.append("       RD.DST_ID, ");
            sbQry.append("       D.DST_NM, ");
            sbQry.append("       RD.MODIFIEDBY_ID, ");
            sbQry.append("       RD.LOCKCOUNT, ");
            sbQry.append("       RD.REFRESH_DATA_SRC_NB, ");
            sbQry.append("       RR.MODIFIEDBY_ID USER_ID, ");
            sbQry.append("       C.COMP_NAME_NM ");
            // The two LEFT OUTER JOINs keep a data row even when its component or DST has no
            // match, leaving COMP_NAME_NM or DST_NM null. TBL_RG_REPORT_REVISION is instead joined
            // by the comma and the WHERE conditions, so a data row is returned only if the
            // instance also has a revision-1 row there.
            sbQry.append("FROM   TBL_RG_REPORT_DATA_INST RD "); 
            sbQry.append("           LEFT OUTER JOIN TBL_COMPONENT_DEFINITION C ");
            sbQry.append("               ON  C.TID = ? ");
            sbQry.append("               AND C.COMP_DEFINITION_ID = RD.COMP_DEFINITION_ID ");
            sbQry.append("           LEFT OUTER JOIN TBL_DST D ");
            sbQry.append("               ON  D.TID = ? ");
            sbQry.append("               AND D.DST_ID = RD.DST_ID, ");
            sbQry.append("       TBL_RG_REPORT_REVISION   RR ");
            sbQry.append("WHERE  RD.TID = ? ");
            sbQry.append("AND    RR.TID = ? ");
            sbQry.append("AND    RD.REPORT_INSTANCE_ID = ? ");
            sbQry.append("AND    RD.REPORT_INSTANCE_ID = RR.REPORT_INSTANCE_ID ");
            sbQry.append("AND    RR.REVISION_NB = 1 ");
            sbQry.append("AND    RD.REVISION_NB = 1 ");

            ps = new LoggableStatement(tid, dbCon, sbQry.toString());

            // Placeholders are bound in text order: the component join's TID, the DST join's TID,
            // RD.TID, RR.TID, then the report instance id. Reordering the query text requires
            // reordering these calls.
            int counter = 1;
            ps.setInt(counter++, tid);
            ps.setInt(counter++, tid);
            ps.setInt(counter++, tid);
            ps.setInt(counter++, tid);
            ps.setInt(counter++, repInstId);
            rs = ps.executeQuery();
            ComponentData compData;
            int recCount = 0;

            while (rs.next()) {
                // Counts the rows read so that an empty result can be turned into an exception
                // after the loop.
                recCount = recCount + 1;
                compData = new ComponentData();
                // Text columns pass through emptyStringToNull before being stored on the
                // ComponentData. The lock count and user id are read with getInt, which gives 0
                // for SQL NULL.
                compData.setReportInstanceID(emptyStringToNull(rs.getString("REPORT_INSTANCE_ID")));
                compData.setCompDefID(emptyStringToNull(rs.getString("COMP_DEFINITION_ID")));
                // getInt returns 0 for SQL NULL, so a missing DST becomes the string "0". This is
                // the same value createByCriteria treats as no DST and stores as null.
                compData.setDstID(rs.getInt("DST_ID") + "");
                compData.setDstName(emptyStringToNull(rs.getString("DST_NM")));
                compData.setRefreshDataSrc(emptyStringToNull(rs.getString("REFRESH_DATA_SRC_NB")));
                compData.setLockCount(rs.getInt("LOCKCOUNT"));
                // USER_ID is the alias for the revision row's MODIFIEDBY_ID, so the user comes
                // from TBL_RG_REPORT_REVISION, not from the data row.
                compData.setUserId(rs.getInt("USER_ID"));
                compData.setComponentName(emptyStringToNull(rs.getString("COMP_NAME_NM")));
                mCompListData.add(compData);

            }
            // Closing here and nulling the references lets the finally block skip a second close
            // on the success path.
            rs.close();
            rs = null;

            ps.close();
            ps = null;
            // No rows is treated as an error rather than an empty list. The
            // VermilionNonFatalException with code 8504 is not a SQLException, so it passes the
            // catch below and reaches the caller, and this method never returns an empty list.
            if (recCount == 0) {
                log.info(VRMUtility.getTenancyPrefix(tid) 
                         + "[ReportDataInstanceDAO] No corresponding records found in TBL_RG_REPORT_DATA_INST.");
                throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) 
                                                     + "[ReportDataInstanceDAO] No report data found. ",
                                                     8504);
            }
        } catch (SQLException e) {
            // A SQLException whose vendor code equals 8504, the code used for the no-data case
            // above, is also passed to the caller as non-fatal with that code and logged at info
            // level. Every other SQL error becomes fatal with code 10.
            if (e.getErrorCode() == 8504) {
                log.info(VRMUtility.getTenancyPrefix(tid)
                        + "SQLException in: findByCriteria() method of ReportDataInstanceDAO. "
                        + " ERROR: " + e.getMessage() + "; STATE: " + e.getSQLState() + "; CODE: ["
                        + e.getErrorCode() + "]");
                throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid)
                        + "SQLException in: findByCriteria() method of " + "ReportDataInstanceDAO. ERROR: "
                        + e.getMessage() + "; STATE: " + e.getSQLState() + "; CODE: ["
                        + e.getErrorCode() + "]", 8504);
            } else {
                log.error(VRMUtility.getTenancyPrefix(tid)
                        + "SQLException in: findByCriteria() method of ReportDataInstanceDAO. ERROR: "
                        + e.getMessage() + "; STATE: " + e.getSQLState() + "; CODE: [" +
                        e.getErrorCode() + "]", e);
                throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) 
                        + "SQL Error while in findbyCriteria() method in ReportDataInstanceDAO. "
                        + "ERROR: " + e.getMessage() + "; STATE: " + e.getSQLState() + "; CODE: ["
                        + e.getErrorCode() + "]", 10);

            }
        }

        finally {
            // Close failures are swallowed so they cannot replace an exception already thrown from
            // the try block.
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
        // Reached only when at least one row was found.
        return mCompListData;
    }

    /**
     * Creates a list of reportDataInst objects
     * @param tid
     * @param repDataInst
     * @throws VermilionNonFatalException
     * @throws VermilionFatalException
     */
    public void createByCriteria(int tid, ReportTableInstListData repDataInst) 
                 throws VermilionNonFatalException, VermilionFatalException {
        log.info(VRMUtility.getTenancyPrefix(tid) + "In createByCriteria() of ReportDataInstanceDAO");

        LoggableStatement ps = null;
        
        try {
            StringBuilder sbQry = new StringBuilder();
                    
            sbQry.append("INSERT INTO TBL_RG_REPORT_DATA_INST ( ");
            sbQry.append("    TID,");
            sbQry.append("    REPORT_INSTANCE_ID,"); 
            sbQry.append("    COMP_DEFINITION_ID,");
            sbQry.append("    DST_ID, ");
            sbQry.append("    REVISION_NB,");
            sbQry.append("    MODIFIEDBY_ID,");
            sbQry.append("    REFRESH_DATA_SRC_NB,");
            sbQry.append("    LOCKCOUNT) ");
            // REVISION_NB and REFRESH_DATA_SRC_NB are always inserted as 1 and LOCKCOUNT as 0.
            // Only tid, instance id, component id, DST id and modifier id come from the caller, in
            // that placeholder order.
            sbQry.append("VALUES (?,?,?,?,1,?,1,0)");
           
            ps = new LoggableStatement(tid, dbCon, sbQry.toString());
            ReportTableDataInst mReportData;

            // Each element is inserted with its own executeUpdate on the reused statement. If one
            // fails, the rows already executed remain on the connection, and whether they are kept
            // depends on its commit handling. An empty list inserts nothing.
            for (int i = 0; i < repDataInst.getSize(); i++) {
                mReportData = repDataInst.getRepTableDataAt(i);
                log.info(VRMUtility.getTenancyPrefix(tid) 
                        + "[ReportDataInstanceDAO-create] Report Instance Id = "
                        + mReportData.getReportInstID());
                int counter = 1;
                
                ps.setInt(counter++, tid);                 
                ps.setInt(counter++, mReportData.getReportInstID());
                ps.setInt(counter++, mReportData.getCompDefnID());

                // A DST id of 0 means none and is bound as null, so findByCriteria later reads it
                // back as "0".
                if (mReportData.getDstID() == 0) {
                    ps.setString(counter++, null);
                } else {
                    ps.setInt(counter++, mReportData.getDstID());
                }

                ps.setInt(counter++, mReportData.getModifdByID());
                ps.executeUpdate();
                
            }
            ps.close();
            ps = null;

        } catch (SQLException e) {
            // An error that isThisSQLError matches against DAOConstants.SQL_DUP_VAL_ON_INDEX is
            // reported as non-fatal with code 4 and logged at info level; any other SQL error is
            // fatal with code 10.
            if (isThisSQLError(DAOConstants.SQL_DUP_VAL_ON_INDEX, e)) {
                log.info(VRMUtility.getTenancyPrefix(tid) 
                         + "SQLException in: createByCriteria() method of ReportDataInstanceDAO. ERROR: "
                         + e.getMessage() + "; STATE: " + e.getSQLState() + "; CODE: [" + e.getErrorCode()
                         + "]");
                throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) 
                                                    + "SQLException in: createbyCriteria() method of "
                                                    + "ReportDataInstanceDAO. ERROR: " + e.getMessage() + "; STATE: "
                                                    + e.getSQLState() + "; CODE: [" + e.getErrorCode() + "]",
                                                    4);
            } else {
                log.error(VRMUtility.getTenancyPrefix(tid) 
                        + "SQLException in: createByCriteria() method of ReportDataInstanceDAO. ERROR: "
                        + e.getMessage() + "; STATE: " + e.getSQLState() + "; CODE: [" + e.getErrorCode()
                        + "] ", e);
                throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) 
                                                    + "SQL Error while in createbyCriteria() method of "
                                                    + "ReportDataInstanceDAO. ERROR: " + e.getMessage() + "; STATE: "
                                                    + e.getSQLState() + "; CODE: [" + e.getErrorCode() + "]",
                                                    10);
            }
        } 
        finally {
            if (ps != null) {
                try {
                    ps.close();
                } catch (SQLException se) {
                }
            }
        }
        log.info(VRMUtility.getTenancyPrefix(tid) + "Exiting createByCriteria() of ReportDataInstanceDAO");

    }

    /**
     * Updates the refresh data source flag of a report data instance
     * @param tid
     * @param repDataInst
     * @throws VermilionNonFatalException
     * @throws VermilionFatalException
     */
    public void storeByCriteria(int tid, ReportTableDataInst repDataInst) 
                throws VermilionNonFatalException, VermilionFatalException {
        log.info(VRMUtility.getTenancyPrefix(tid) + "In storeByCriteria() of ReportDataInstanceDAO");

        LoggableStatement ps = null;
        
        try {
            StringBuilder sbQry = new StringBuilder();

            sbQry.append("UPDATE TBL_RG_REPORT_DATA_INST ");
            sbQry.append("SET    REFRESH_DATA_SRC_NB = ? ");
            sbQry.append("WHERE  TID = ? "); 
            sbQry.append("AND    REPORT_INSTANCE_ID = ? ");        
            sbQry.append("AND    REVISION_NB = 1 ");
            sbQry.append("AND    COMP_DEFINITION_ID = ?");
            
            ps = new LoggableStatement(tid, dbCon, sbQry.toString());
            
            int counter = 1;
            // The new refresh value fills the SET placeholder first, then tid, instance id and
            // component id fill the WHERE clause. Only the revision-1 row of that component is
            // changed.
            ps.setInt(counter++, repDataInst.getRefreshNb());
            ps.setInt(counter++, tid);
            ps.setInt(counter++, repDataInst.getReportInstID());
            ps.setInt(counter++, repDataInst.getCompDefnID());
            // The update count is not checked, so a key that matches no row completes without
            // error.
            ps.executeUpdate();

        } catch (SQLException e) {
            // Classified as in createByCriteria: a duplicate-value match gives a non-fatal
            // exception with code 4, and anything else a fatal one with code 10.
            if (isThisSQLError(DAOConstants.SQL_DUP_VAL_ON_INDEX, e)) {
                log.info(VRMUtility.getTenancyPrefix(tid) + "SQLException in: " + "storeByCriteria() method of "
                          + "com.tordanor.vrs.rg.biz.db.ReportDataInstanceDAO " + "Error Message: "
                          + e.getMessage() + "SQL state: " + e.getSQLState() + "Error code: ["
                          + e.getErrorCode() + "]");
                throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + "SQLException in: " + 
                                                    "storeByCriteria() method of "
                                                    + "com.tordanor.vrs.rg.biz.db.ReportDataInstanceDAO "
                                                    + "Error Message: " + e.getMessage() + "SQL state: " 
                                                    + e.getSQLState() + "Error code: ["
                                                    + e.getErrorCode() + "]", 4);
            } else {
                log.error(VRMUtility.getTenancyPrefix(tid) + "SQLException in: " 
                          + "storeByCriteria() method of" + "com.tordanor.vrs.rg.biz.db.ReportDataInstanceDAO" 
                          + "Error Message: " + e.getMessage() + " SQL state: " + e.getSQLState()
                          + " Error code: [" + e.getErrorCode() + "] ", e);
                throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "SQL Error while in " 
                                                   + "storeByCriteria() method " 
                                                   + "of com.tordanor.vrs.rg.biz.db.ReportDataInstanceDAO" 
                                                   + " Error Message =>" + e.getMessage() + "SQL state: " 
                                                   + e.getSQLState() + "Error code: ["+ e.getErrorCode() + "]", 
                                                   10);
            }
        } 
        finally {
            if (ps != null) {
                try {
                    ps.close();
                } catch (SQLException se) {
                }
            }
        }
        log.info(VRMUtility.getTenancyPrefix(tid) + "Exiting storeByCriteria() of ReportDataInstanceDAO");

    }

    /**
     * Deletes a list of ReportDataInst objects
     * @param tid
     * @param repDataInstListData
     * @throws VermilionNonFatalException
     * @throws VermilionFatalException
     */
    public void removeByCriteria(int tid, ReportTableInstListData repDataInstListData) 
                 throws VermilionNonFatalException, VermilionFatalException {
        log.info(VRMUtility.getTenancyPrefix(tid) + "In removeByCriteria() of ReportDataInstanceDAO");

        LoggableStatement ps = null;
        
        try {
            StringBuilder sbQry = new StringBuilder();

            sbQry.append("DELETE FROM TBL_RG_REPORT_DATA_INST ");
            sbQry.append("WHERE  TID = ? ");
            // There is no REVISION_NB condition, so every revision and every component row of the
            // instance is deleted. The other methods act on revision 1 only.
            sbQry.append("AND    REPORT_INSTANCE_ID = ? ");
                                   
            // Built once and rebound per element with tid and that element's instance id.
            ps = new LoggableStatement(tid, dbCon, sbQry.toString());
            ReportTableDataInst mReportData;

            // One DELETE runs per list element. Several elements with the same instance id just
            // repeat a delete that then matches nothing, and an empty list deletes nothing.
            for (int i = 0; i < repDataInstListData.getSize(); i++) {
                mReportData = repDataInstListData.getRepTableDataAt(i);
                // Null elements are skipped rather than failing the whole removal.
                if (mReportData != null) {
                    int counter = 1;
                    ps.setInt(counter++, tid);
                    ps.setInt(counter++, mReportData.getReportInstID());
                    ps.executeUpdate();
                }
            }

        } catch (SQLException e) {
            // Uses the same duplicate-value classification as the insert path: code 4 is
            // non-fatal, and everything else is fatal with code 10.
            if (isThisSQLError(DAOConstants.SQL_DUP_VAL_ON_INDEX, e)) {
                log.info(VRMUtility.getTenancyPrefix(tid) + "SQLException in: " + "removeByCriteria() method of "
                          + "com.tordanor.vrs.rg.biz.db.ReportDataInstanceDAO " + "Error Message: "
                          + e.getMessage() + "SQL state: " + e.getSQLState() + "Error code: ["
                          + e.getErrorCode() + "]");
                throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + "SQLException in: " + 
                                                     "createbyCriteria() method of "
                                                     + "com.tordanor.vrs.rg.biz.db.ReportDataInstanceDAO " 
                                                     + "Error Message: " + e.getMessage() + "SQL state: " 
                                                     + e.getSQLState() + "Error code: ["
                                                     + e.getErrorCode() + "]", 4);
            } else {
                log.error(VRMUtility.getTenancyPrefix(tid) + "SQLException in: " + "removeByCriteria() method of"
                          + "com.tordanor.vrs.rg.biz.db.ReportDataInstanceDAO" + "Error Message: " + 
                          e.getMessage() + " SQL state: " + e.getSQLState() + " Error code: [" + e.getErrorCode() 
                          + "] ", e);
                throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "SQL Error while in " 
                                                  + "removeByCriteria() method " + "of "
                                                  + "com.tordanor.vrs.rg.biz.db.ReportDataInstanceDAO" 
                                                  + " Error Message =>" + e.getMessage() + "SQL state: " 
                                                  + e.getSQLState() + "Error code: [" + e.getErrorCode() 
                                                  + "]", 10);
            }
        }
        finally {
            if (ps != null) {
                try {
                    ps.close();
                } catch (SQLException se) {
                }
            }
        }
        log.info(VRMUtility.getTenancyPrefix(tid) + "Exiting removeByCriteria() of ReportDataInstanceDAO");
    }
}
