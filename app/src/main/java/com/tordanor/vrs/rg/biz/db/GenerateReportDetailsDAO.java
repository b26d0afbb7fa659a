/*
 * Reads a report definition's default output language, and creates a report instance together with
 * its first revision. createByCriteria runs three statements in a fixed order on the connection
 * held by AbstractRelationalDAO: it inserts the instance row, reads the definition's auto-lock
 * flag, then inserts revision 1 carrying that flag as LOCKED_FG. The flag must be read before the
 * revision insert because it is bound into it. Neither method commits or rolls back, so
 * transaction scope belongs to whoever owns the connection.
 */
package com.tordanor.vrs.rg.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.DAOConstants;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.rg.biz.data.ReportInstanceData;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Data Access Object Class
 *
 */
public class GenerateReportDetailsDAO extends AbstractRelationalDAO{

    private static Log log = LogFactory.getLog(GenerateReportDetailsDAO.class);

    /**
     * The connection goes to the superclass, which exposes it as dbCon for every statement in this
     * class; nothing here opens or closes it.
     */
    public GenerateReportDetailsDAO(Connection dbCon) throws VermilionFatalException {
        super(dbCon);
    }

    /**
     *
     * Method findByCriteria
     *
     * @param tid - Tenancy Id
     * @param repDefId - Report Definition Id
     *
     * @return Retun String - Language Code
     *
     * @exception VermilionNonFatalException
     * @exception VermilionFatalException
     */

    public String findByCriteria(int tid, int repDefId)
        throws VermilionNonFatalException, VermilionFatalException
    {
        // Looks up DEFAULT_OUTP_LANG_CD for the definition matching tid and repDefId. If no row
        // matches, the loop never runs and the initial value of strRepDfltLang is returned; if
        // several rows matched, the last one read would win.
        log.debug("Entering method findByCriteria().");

        String strRepDfltLang = "";
        LoggableStatement psViewRG = null;
        ResultSet rsViewRG = null;
        try {
            // JDBC parameter indexes start at 1, and the post-increment binds tid to index 1 and
            // repDefId to index 2.
            int iCounter =1;

            // Create Query
            StringBuilder sbSQL = new StringBuilder();
            sbSQL.append("SELECT DEFAULT_OUTP_LANG_CD ");
            sbSQL.append("FROM TBL_REPORT_DEFINITION ");
            sbSQL.append("WHERE TID = ? ");
            sbSQL.append("AND REPORT_DEFINITION_ID = ?");
            psViewRG = new LoggableStatement(tid, dbCon, sbSQL.toString()) ;
            psViewRG.setInt(iCounter++,tid);
            psViewRG.setInt(iCounter++, repDefId);
            rsViewRG = psViewRG.executeQuery();
            while (rsViewRG.next())
            {
               strRepDfltLang = emptyStringToNull(rsViewRG.getString("DEFAULT_OUTP_LANG_CD"));
            }

            return strRepDfltLang;
            // Check for any errors while executing the SQL
        } catch (SQLException e) {
            log.error( VRMUtility.getTenancyPrefix(tid) + "SQLException in: findByCriteria() method of GenerateReportDetailsDAO" +
                "Error Message: " + e.getMessage() +
                "SQL state: " + e.getSQLState()  +
                "Error code: " + e.getErrorCode(), e );

            // Every SQL failure is logged with its state and vendor code, then rethrown as a fatal
            // exception with code 307, so callers never receive a raw SQLException.
            throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "SQL Error while in findByCriteria() method of GenerateReportDetailsDAO" +
                "Error Message: " + e.getMessage() +
                "SQL state: " + e.getSQLState()  +
                "Error code: " + e.getErrorCode(), 307);
        } finally {
            // The result set is closed before its statement. Close failures are ignored so they
            // cannot replace the value being returned or the exception already in flight.
            if (rsViewRG != null)
            {
                try{
                    rsViewRG.close();
                  } catch(SQLException sqle){}
            }
            if (psViewRG != null)
            {
                try{
                    psViewRG.close();
                  } catch(SQLException sqle){}
            }
        }
    }



    /**
     *
     * Method createByCriteria
     *
     * @param tid - Tenancy Id
     * @param reportInst - Report Instance Details
     *
     * @exception VermilionNonFatalException
     * @exception VermilionFatalException
     */

    public void createByCriteria(int tid , ReportInstanceData reportInst )
            throws VermilionNonFatalException, VermilionFatalException
        {
        // Writes one TBL_RG_REPORT_INSTANCE row and its first TBL_RG_REPORT_REVISION row. The SQL
        // statement is reassigned to ps three times, so each one is closed before the next is
        // created.
        log.debug("Entering method createByCriteria().");

        LoggableStatement ps = null;
        ResultSet rs = null;
        StringBuilder sbQry = null;
        StringBuilder sbSQL = null;
        // Renders the instance's start date as text for the START_DT placeholder, which the
        // superclass date function wraps in the SQL.
        SimpleDateFormat sdFormater=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // iFlgExec receives each insert's row count. iLockFlag stays 0 when the definition row is
        // not found, which leaves the new revision unlocked.
        int iFlgExec =0;
        int iLockFlag =0;

        try {

                sbQry = new StringBuilder();
                sbQry.append("INSERT INTO TBL_RG_REPORT_INSTANCE ");
                sbQry.append("    (TID, ");
                sbQry.append("     REPORT_INSTANCE_ID, ");
                sbQry.append("     REPORT_DEFINITION_ID," );
                sbQry.append("     PREVIEW_REPORT_NB,");
                sbQry.append("     REPORT_NAME_NM," );
                sbQry.append("     MODIFIEDBY_ID,");
                sbQry.append("     UPT_DT," );
                sbQry.append("     LOCKCOUNT,REPORT_DEFINITION_NM ) " );
                // There are seven placeholders: the UPT_DT slot is wrapped by the superclass date
                // function, LOCKCOUNT is a literal 0, and the last placeholder is
                // REPORT_DEFINITION_NM.
                sbQry.append(" VALUES(?,?,?,?,?,?," + super.getSQLFuncFormatDate()+ ",0,?)");

                ps =new LoggableStatement( tid, dbCon,sbQry.toString() );
                int iCounter =1;

                ps.setInt(iCounter++ , tid);
                ps.setInt(iCounter++ , reportInst.getReportInstID());
                ps.setInt(iCounter++ , reportInst.getReportDefnID());
                ps.setInt(iCounter++ , reportInst.getPreviewNum());
                // REPORT_NAME_NM takes the display name and falls back to the raw report name only
                // when the display name is null. REPORT_DEFINITION_NM, bound below, always takes
                // the raw report name.
                if (reportInst.getDispReportName() == null){
                    ps.setString(iCounter++,reportInst.getReportName());
                }
                else{
                    ps.setString(iCounter++, reportInst.getDispReportName());
                }

                ps.setInt(iCounter++ , reportInst.getModifdByID());

                // The current date is bound as a string into the date-function slot, which is the
                // seventh parameter after MODIFIEDBY_ID.
                String strDate = VRMUtility.getCurrentDate();
                ps.setString(iCounter++, strDate);
                ps.setString(iCounter++, reportInst.getReportName());

                log.info(VRMUtility.getTenancyPrefix(tid) + "The INSERT Query => " + sbQry.toString());

                //execute the query
                iFlgExec = ps.executeUpdate();

                // A zero row count raises non-fatal code 9 before any revision is written.
                if (iFlgExec == 0 )
                {
                    log.info(VRMUtility.getTenancyPrefix(tid) + "Insert query not executed " );
                    throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + "Style Modified/Deleted. ",
                                    9);
                }

                // Closed explicitly here because ps is reassigned next; the finally block only
                // sees the last statement.
                ps.close();
                iFlgExec =0;

                sbSQL = new StringBuilder();
                sbSQL.append("SELECT REP_AUTOLOCK_LAST_REV_FG");
                sbSQL.append(" FROM TBL_REPORT_DEFINITION");
                sbSQL.append(" WHERE TID = ? ");
                sbSQL.append(" AND REPORT_DEFINITION_ID =?");
                log.info(VRMUtility.getTenancyPrefix(tid) + "SQL :" + sbSQL.toString());
                ps = new LoggableStatement(tid, dbCon,sbSQL.toString() );

                iCounter =1;
                ps.setInt(iCounter++ , tid);
                ps.setInt(iCounter++ , reportInst.getReportDefnID());

                rs = ps.executeQuery();
                // If the query returns no row, iLockFlag keeps 0. If it returns several rows, the
                // last value read is kept.
                while(rs.next()){
                    iLockFlag = rs.getInt("REP_AUTOLOCK_LAST_REV_FG");
                }
                // The query's result set and statement are released before ps is reassigned to the
                // revision insert.
                if( rs != null)
                {
                    rs.close();
                }
                if(ps != null){
                    ps.close();
                }

            // now create the first revision of the report instance
            StringBuilder sQry = new StringBuilder();
           // REVISION_NB is the literal 1 and LOCKCOUNT the literal 0, so seventeen placeholders
           // remain. Their bind order runs tid, instance id, status, start date, priority, delete
           // count, error flag, lock flag, sign-off status, notes, format, language, crop mark,
           // modifier, update date, name, content filter.
           sQry.append("INSERT INTO TBL_RG_REPORT_REVISION ");
           sQry.append("   (TID,");
           sQry.append("    REVISION_NB," );
           sQry.append("    REPORT_INSTANCE_ID,");
           sQry.append("    REPORT_STATUS,");
           sQry.append("    START_DT," );
           sQry.append("    PRIORITY_NB,");
           sQry.append("    REP_DELETE_AFTER_NUM_NB," );
           sQry.append("    ERROR_MESSAGE_FG,");
           sQry.append("    LOCKED_FG,");
           sQry.append("    SIGN_OFF_STATUS_FG," );
           sQry.append("    SIGN_OFF_NOTES_TX,");
           sQry.append("    OUTPUT_FORMAT_CD, ");
           sQry.append("    OUTPUT_LANG_CD,   ");
           sQry.append("    CROP_MARK_FG,     ");
           sQry.append("    MODIFIEDBY_ID,    ");
           sQry.append("    UPT_DT,           ");
           sQry.append("    LOCKCOUNT,        ");
           sQry.append("    REPORT_NAME_NM,   ");
           sQry.append("    CONTENT_FILTER_ID " );
           sQry.append(" ) VALUES(?,1,?,?," + super.getSQLFuncFormatDate() + ",?,?,?,?,?,?,?,?,?,?," +
                   super.getSQLFuncFormatDate() + ",0,?,?)");

            ps = new LoggableStatement(tid, dbCon,sQry.toString() );

             iCounter =1;
             ps.setInt(iCounter++ , tid);
             ps.setInt(iCounter++ , reportInst.getReportInstID());
             ps.setString(iCounter++ , reportInst.getReportStat());
             // START_DT comes from the instance's own start date, while UPT_DT below takes the
             // current date.
             ps.setString(iCounter++ , sdFormater.format(reportInst.getStrtDate()));
             ps.setInt(iCounter++ , reportInst.getPriority());
             ps.setInt(iCounter++ , reportInst.getDelFreq());
             ps.setInt(iCounter++ , reportInst.getErrFlg());
             // The definition's auto-lock flag read above becomes the revision's LOCKED_FG.
             ps.setInt(iCounter++ , iLockFlag);
             ps.setInt(iCounter++ , reportInst.getSignOffStat());
             ps.setString(iCounter++ , reportInst.getSignOffNotes());
             ps.setString(iCounter++ , reportInst.getOutFormat());
             ps.setString(iCounter++ , reportInst.getOutLang());
             ps.setInt(iCounter++ , reportInst.getCropMarkFlg());
             ps.setInt(iCounter++ , reportInst.getModifdByID());
             strDate = VRMUtility.getCurrentDate();
             ps.setString(iCounter++, strDate);
             // A preview number of exactly 3 stores the raw report name on the revision; every
             // other preview number stores the display name.
             if(reportInst.getPreviewNum() == 3)
             {
                 ps.setString(iCounter++, reportInst.getReportName());
             }
             else
             {
                 ps.setString(iCounter++, reportInst.getDispReportName());
             }
             // Only a positive filter id is stored. For example, 12 is written as 12, while 0 or
             // -1 is written as SQL NULL.
             if(reportInst.getReportContentFilterId() > 0) {
                 ps.setInt(iCounter++, reportInst.getReportContentFilterId());
             }
             else
             {
                 ps.setNull(iCounter++,java.sql.Types.INTEGER);
             }

             log.info(VRMUtility.getTenancyPrefix(tid) + "The INSERT Query => " + sQry.toString());
             //execute the query
             iFlgExec = ps.executeUpdate();

            //close db objects
            ps.close();

            // The row count is checked after the statement is closed. A zero count raises
            // non-fatal code 9, but the instance row inserted earlier remains unless the caller's
            // transaction is undone.
            if (iFlgExec == 0 )
            {
                log.info(VRMUtility.getTenancyPrefix(tid) + "Update query not executed as Style is modified/deleted");
                throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + "Style Modified/Deleted. Please Refresh",
                                9);
            }

            //Check for any errors while executing the SQL
        } catch (SQLException e) {

            // A duplicate-key violation from either insert becomes non-fatal code 4. Any other SQL
            // error is logged and becomes fatal code 10.
            if (super.isThisSQLError(DAOConstants.SQL_DUP_VAL_ON_INDEX, e)) {
                 log.info(VRMUtility.getTenancyPrefix(tid) + "SQLException in: create() method of GenerateReportDetailsDAO. ERROR: " +
                                e.getMessage() + "; " + "STATE: " + e.getSQLState() + "; " + "CODE: [" + e.getErrorCode() + "]");
                 throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + "SQLException in: createbyCriteria() method of " +
                                "GenerateReportDetailsDAO. ERROR: " + e.getMessage() + "; " + "STATE: " +
                                e.getSQLState() + "; " + "CODE: [" + e.getErrorCode() + "]",
                                4);
            }
            log.error(VRMUtility.getTenancyPrefix(tid) + "SQLException in: createByCriteria() method of GenerateReportDetailsDAO. ERROR: " +
                          e.getMessage() + "; " +
                          "STATE: " + e.getSQLState() + "; " +
                          "CODE: [" + e.getErrorCode() + "] " , e);

            throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "SQL Error while in createbyCriteria() method in GenerateReportDetailsDAO" +
                          "of GenerateReportDetailsDAO. ERROR: " +  e.getMessage() + "; " +
                          "STATE: " + e.getSQLState() + "; " +
                          "CODE: [" + e.getErrorCode() + "]", 10);
        }catch(Exception e){
            log.error(VRMUtility.getTenancyPrefix(tid) + "Exception caught " + e);
            if (e instanceof VermilionNonFatalException) {
                throw (VermilionNonFatalException) e;
            }
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
        }
        finally {
            // Both objects are nulled after closing; ps may already have been closed by the
            // explicit closes above. A failure while closing is only logged as a warning.
            try {
                if (rs != null) {
                    rs.close();
                    rs = null;
                }
                if (ps != null) {
                    ps.close();
                    ps = null;
                }
            } catch (SQLException sqle) {
                log.warn(VRMUtility.getTenancyPrefix(tid) + "[createByCriteria] SQLException closing a SQL object. ");
            }
        }
    }
}
