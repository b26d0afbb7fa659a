/*
 * Finds, copies and repoints style definitions for one tenant, all over the connection handed to
 * the constructor. findByCriteria lists the component definitions whose style points at a given
 * style id. createByCriteria reads one style row, with its widget name, and inserts a copy of it
 * under a new id. storeByCriteria moves every style that points at an old style id over to a new
 * id. Each method builds its SQL, binds parameters in placeholder order, runs it through
 * LoggableStatement and closes what it opened in finally. No method here commits or rolls back, so
 * transaction boundaries belong to whoever owns the connection.
 */
package com.tordanor.vrs.reportdefinition.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.DAOConstants;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.reportdefinition.biz.bd.ReportDefinitionBD;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Every query is filtered by the tenant id passed in, so rows from other tenants are never read or
 * changed, except where a table is joined without its own tenant filter.
 */
public class CompReferModifyDAO extends AbstractRelationalDAO  {
    /**
     * A single static logger for all instances; messages carry the tenant prefix so the logs of
     * several tenants can be told apart.
     */
    private static Log log = LogFactory.getLog( CompReferModifyDAO.class );

    /**
     * The connection is passed straight to the superclass and used by every method as dbCon; this
     * class never opens or closes it, so it must stay open for the object's whole life.
     */
    public CompReferModifyDAO(
            Connection dbCon) throws VermilionFatalException {
        super( dbCon );
    }

    /**
     * Returns a list of ViewCompData holding only the component id, one entry per matching row.
     * The list is empty, never null, when nothing matches. For tid 5 and style id "12", it returns
     * the components of tenant 5 whose style definition has a reference style id of 12.
     */
    public ViewCompListData findByCriteria(
            int tid,
            String strCompStyleId)
                                 throws VermilionNonFatalException,
                                        VermilionFatalException {
        log.info( VRMUtility.getTenancyPrefix(tid)
                    + "In findByCriteria of CompReferModifyDAO " );
        // Built before the try so that an empty list can still be returned when the query finds no
        // rows.
        ViewCompListData compIdLD = new ViewCompListData();
        ViewCompData compIdData = null;
        LoggableStatement ps = null;
        ResultSet rs = null;
        try {
            StringBuilder sbQry = new StringBuilder(  );
            sbQry.append("SELECT COMP.COMP_DEFINITION_ID ");
            sbQry.append("FROM   TBL_COMPONENT_DEFINITION COMP, ");
            sbQry.append("       TBL_STYLE_DEFINITION STYLE ");
            // Both tables are filtered on tid separately, so the join on STYLE_DEFINITION_ID only
            // pairs rows of the same tenant.
            sbQry.append("WHERE  COMP.TID = ? ");
            sbQry.append("AND    STYLE.TID = ? ");
            sbQry.append("AND    STYLE.STYLE_DEFINITION_REF_STYLE_ID = ? ");
            sbQry.append("AND    COMP.STYLE_DEFINITION_ID = STYLE.STYLE_DEFINITION_ID");
            ps = new LoggableStatement( tid, dbCon, sbQry.toString() );
            // The counter follows the placeholder order of the query: two tenant ids, then the
            // reference style id.
            int counter = 1;
            ps.setInt(counter++, tid);
            ps.setInt(counter++, tid);
            // A non-numeric style id makes Integer.parseInt throw NumberFormatException, which is
            // not caught here and passes to the caller before the query runs.
            ps.setInt(counter++, Integer.parseInt(strCompStyleId));
            rs = ps.executeQuery();
            // Every row becomes a new ViewCompData; if two components match, the list gets two
            // entries in result-set order.
            while (rs.next()) {
                compIdData = new ViewCompData(  );
                compIdData.setCompId( rs.getInt( "COMP_DEFINITION_ID" ) );
                compIdLD.add( compIdData );
            }
            // Closing and nulling both handles here means the finally block finds nothing left to
            // close on the normal path.
            rs.close();
            rs = null;
            ps.close();
            ps = null;
        } catch (SQLException e) {
            // Vendor error code 8504 is reported as a non-fatal exception carrying the same code,
            // so callers can tell it apart from other SQL failures.
            if (e.getErrorCode() == 8504) {
                log.info(
                        VRMUtility.getTenancyPrefix(tid)
                                + "SQLException in: findByCriteria()"
                            + " method of com.tordanor.vrs.reportdefinition.biz.db."
                        + "CompReferModifyDAO Error Message: "
                            + e.getMessage() + "SQL state: "
                            + e.getSQLState() + "Error code: [" + e.getErrorCode() + "]" );
                // The non-fatal exception keeps 8504 as its code, so a caller can match on that
                // number instead of parsing the message.
                throw new VermilionNonFatalException(
                        VRMUtility.getTenancyPrefix(tid)
                            + "SQLException in: findByCriteria()"
                                + " method of "
                            + "com.tordanor.vrs.reportdefinition.biz.db."
                            + " CompReferModifyDAO "
                                + " Error Message: "+ e.getMessage()
                                + "SQL state: "+ e.getSQLState()
                                + "Error code: [" + e.getErrorCode() + "]",
                                8504);
            } else {
                // Any other SQL error is logged at error level with the stack trace and then
                // rethrown as fatal.
                log.error(
                        VRMUtility.getTenancyPrefix(tid)
                                + "SQLException in: findByCriteria()"
                                + " method of"
                                + "com.tordanor.vrs.reportdefinition.biz.db."
                            + "CompReferModifyDAO "
                                + "Error Message: "
                                + e.getMessage() + "SQL state: "
                                + e.getSQLState() + "Error code: [" + e.getErrorCode() + "]", e );
                // Fatal SQL failures in this class are all raised with code 10, whatever the
                // vendor code was.
                throw new VermilionFatalException(
                        VRMUtility.getTenancyPrefix(tid)
                                + "SQL Error while in findbyCriteria() method in CompReferModifyDAO"
                                    + "of com.tordanor.vrs.reportdefinition.biz.db."
                                + " CompReferModifyDAO "
                                    + " Error Message =>"
                                    + e.getMessage()
                                    + "SQL state: "
                                    + e.getSQLState()
                                    + "Error code: [" + e.getErrorCode() + "]",
                                10);
            }
        } finally {
            // Only reached with a non-null handle when an exception left it open; close failures
            // are swallowed so they cannot hide the first exception.
            if( rs != null ) {
                try {
                    rs.close();
                }
                catch (SQLException e) {}
            }
            if( ps != null ) {
                try{
                    ps.close();
                }
                catch( SQLException e ) {}
            }
        }
        // Only reached on success, because every catch branch above throws.
        log.info( VRMUtility.getTenancyPrefix(tid)
                + "Exiting findByCriteria() of CompReferModifyDAO " );
        return compIdLD;
    }

    /**
     * Copies the style definition strOldStyleId into a new row keyed by strNewStyleId for the same
     * tenant. It runs in two steps: a select that gathers the old row's values, then an insert
     * that writes them back with the new id, the current date and a widget id found again from the
     * widget name.
     */
    public void createByCriteria(
            int tid,
            String strOldStyleId,
            String strNewStyleId)
                                 throws VermilionNonFatalException,
                                        VermilionFatalException {
        log.debug( "Entering method createByCriteria()." );
        LoggableStatement ps = null;
        ResultSet rs = null;
        // These defaults are what gets inserted when the select finds no row, because the insert
        // runs either way.
        String strStyleName = "";
        String strWidgetType = "";
        String strStyleDefnCode = "";
        int iRefStyleID = 0;
        int iDefltStyleFlag = 0;
        String strStyleGrpName = "";
        String strNotes = "";
        String strStyleRelTag = "";
        int iModifdByID = 0;
        String strLockedCount = "";
        try {
            log.info( VRMUtility.getTenancyPrefix(tid)
                        + "In createByCriteria() of CompReferModifyDAO" );
            StringBuilder sbQry = new StringBuilder(  );
            sbQry.append("SELECT SD.STYLE_DEFINITION_ID        STYLE_ID,");
            sbQry.append("       SD.STYLE_NAME_NM              STYLE_NM,");
            sbQry.append("       W.WIDGET_NAME_NM              WIDGET_TYPE,");
            sbQry.append("       SD.STYLE_DEFINITION_CODE_CD   STYLE_CODE,");
            sbQry.append("       SD.STYLE_DEFINITION_REF_STYLE_ID REFSTYLE_ID,");
            sbQry.append("       SD.STYLE_DEF_DEFAULT_FLAG_FG  DEFAULT_FG,");
            sbQry.append("       SD.STYLE_GROUP_NM             GROUP_NM,");
            sbQry.append("       SD.STYLE_NOTES_TX             NOTES,");
            sbQry.append("       SD.STYLE_RELEASE_TAG_CD       REL_TAG,");
            sbQry.append("       SD.WIDGET_ID                  WIDG_ID,");
            sbQry.append("       SD.MODIFIEDBY_ID              MODIFDBY_ID,");
            sbQry.append("       SD.UPT_DT                     UPT_DATE,");
            sbQry.append("       SD.LOCKCOUNT                  LOCK_COUNT ");
            sbQry.append("FROM   TBL_STYLE_DEFINITION SD, ");
            sbQry.append("       TBL_WIDGET W ");
            sbQry.append("WHERE  SD.TID = ? ");
            sbQry.append("AND    W.TID = ? ");
            sbQry.append("AND    SD.STYLE_DEFINITION_ID = ? ");
            sbQry.append("AND    W.WIDGET_ID = SD.WIDGET_ID ");
            // The query text is no longer needed once the statement holds it, so sbQry is cleared
            // and later rebuilt for the insert.
            ps = new LoggableStatement( tid, dbCon, sbQry.toString() );
            sbQry = null;
            int counter = 1;
            ps.setInt(counter++, tid);
            ps.setInt(counter++, tid);
            // Both ids are parsed with Integer.parseInt without a catch here, so a non-numeric id
            // ends the method with an unchecked NumberFormatException.
            ps.setInt(counter++, Integer.parseInt(strOldStyleId));
            rs = ps.executeQuery();
            // If more than one row matched, each pass overwrites the values, so the last row read
            // is the one that gets copied.
            while (rs.next()) {
                strStyleName = emptyStringToNull( rs.getString( "STYLE_NM" ) );
                strStyleDefnCode = emptyStringToNull( rs.getString( "STYLE_CODE" ) );
                strWidgetType = emptyStringToNull( rs.getString( "WIDGET_TYPE" ) );
                // getInt returns 0 for a SQL NULL, so a missing reference style id, flag or
                // modifier id is copied as 0.
                iRefStyleID = rs.getInt( "REFSTYLE_ID" );
                iDefltStyleFlag = rs.getInt( "DEFAULT_FG" );
                strStyleGrpName = emptyStringToNull( rs.getString( "GROUP_NM" ) );
                strNotes = emptyStringToNull( rs.getString( "NOTES" ) );
                strStyleRelTag = emptyStringToNull( rs.getString( "REL_TAG" ) );
                iModifdByID = rs.getInt( "MODIFDBY_ID" );
                strLockedCount = emptyStringToNull( rs.getString( "LOCK_COUNT" ) );
            }
            // The select's statement must be closed before ps is reused for the insert; otherwise
            // the first statement would be lost without being closed.
            rs.close();
            rs = null;
            ps.close();
            ps = null;
            // The values come from the select above; only the id, date and widget id differ from
            // the old row.
            sbQry = new StringBuilder();
            sbQry.append("INSERT INTO TBL_STYLE_DEFINITION (");
            sbQry.append("    TID, ");
            sbQry.append("    STYLE_DEFINITION_ID, ");
            sbQry.append("    STYLE_NAME_NM, ");
            sbQry.append("    STYLE_DEFINITION_CODE_CD, ");
            sbQry.append("    STYLE_DEFINITION_REF_STYLE_ID, ");
            sbQry.append("    STYLE_DEF_DEFAULT_FLAG_FG, ");
            sbQry.append("    STYLE_GROUP_NM, ");
            sbQry.append("    STYLE_NOTES_TX, ");
            sbQry.append("    STYLE_RELEASE_TAG_CD, ");
            sbQry.append("    WIDGET_ID, ");
            sbQry.append("    MODIFIEDBY_ID, ");
            sbQry.append("    UPT_DT, ");
            sbQry.append("    LOCKCOUNT) ");
            // Eleven placeholders come first. The code binds thirteen values in all, so the
            // fragment from getSQLFuncFormatDate must hold one placeholder, which takes the date
            // string, followed by the last one for LOCKCOUNT.
            sbQry.append("VALUES(?,?,?,?,?,?,?,?,?,?,?,");
            sbQry.append( getSQLFuncFormatDate() );
            sbQry.append(",?)");
            ps = new LoggableStatement( tid, dbCon, sbQry.toString() );
            counter = 1;
            ps.setInt(counter++, tid);
            // Column two takes the new id, which is why the old STYLE_ID selected above is never
            // read back.
            ps.setInt(counter++, Integer.parseInt(strNewStyleId));
            log.info( VRMUtility.getTenancyPrefix(tid)
                        + "StyleDefnID being inserted : " + strNewStyleId );
            ps.setString(counter++, strStyleName);
            log.info( VRMUtility.getTenancyPrefix(tid)
                        + "StyleDefnName being inserted : " + strStyleName );
            ps.setString(counter++, strStyleDefnCode);
            ps.setInt(counter++, iRefStyleID);
            ps.setInt(counter++, iDefltStyleFlag);
            ps.setString(counter++, strStyleGrpName);
            ps.setString(counter++, strNotes);
            ps.setString(counter++, strStyleRelTag);
            // The widget id is not copied from the WIDG_ID column read above; it is looked up
            // again from the widget name through ReportDefinitionBD for this tenant.
            ps.setInt(counter++, ReportDefinitionBD.getBaseWidgetId(tid, strWidgetType));
            ps.setInt(counter++, iModifdByID);
            // UPT_DT is set to the moment of the copy, not to the old row's UPT_DATE, which is
            // selected but never read.
            String strDate = VRMUtility.getCurrentDate();
            ps.setString(counter++, strDate);
            ps.setString(counter++, strLockedCount);
            // The number of rows inserted is not checked; a failed insert shows up only as an
            // SQLException.
            ps.executeUpdate();
        } catch( SQLException e ) {
            // Duplicate-key errors are checked first and become non-fatal with code 4, so
            // inserting a new id that already exists does not count as a fatal failure.
            if (isThisSQLError( DAOConstants.SQL_DUP_VAL_ON_INDEX, e )) {
                log.info( VRMUtility.getTenancyPrefix(tid)
                            + "SQLException in: createByCriteria(Object)()"
                            + " method of CompReferModifyDAO."
                            + "  ERROR: " + e.getMessage()
                            + "SQL state: "
                            + e.getSQLState()
                            + "Error code: [" + e.getErrorCode() + "]" );
                throw new VermilionNonFatalException(
                        VRMUtility.getTenancyPrefix(tid)
                            + "SQLException in: createbyCriteria()"
                            + " method of "
                        + "CompReferModifyDAO. ERROR: "
                            + e.getMessage()
                            + "SQL state: "
                            + e.getSQLState()
                            + "Error code: [" + e.getErrorCode() + "]",
                            4 );
            }  else if( e.getErrorCode() == 19002 ) {
                log.info( VRMUtility.getTenancyPrefix(tid)
                            + "SQLException in: create()"
                            + " method of " + "CompReferModifyDAO . "
                            + "Error Message: " + e.getMessage()
                            + "SQL state: " + e.getSQLState()
                            + "Error code: [" + e.getErrorCode() + "]" );
                throw new VermilionNonFatalException(
                        VRMUtility.getTenancyPrefix(tid)
                            + "SQLException in: createbyCriteria()"
                            + " method of "
                            + "CompReferModifyDAO. Error Message: "
                            + e.getMessage()
                            + "SQL state: "
                            + e.getSQLState()
                            + "Error code: [" + e.getErrorCode() + "]",
                            19002);
            } else {
                // Vendor codes 19002 (the branch just above), 8602 and 8504 each become a
                // non-fatal exception carrying the same code; the order of these checks matters
                // only in that a duplicate-key error is recognised before them.
                if(e.getErrorCode() == 8602) {
                    log.info( VRMUtility.getTenancyPrefix(tid)
                                + "SQLException in: create()"
                                + " method of "
                                + "CompReferModifyDAO. Error Message: "
                                + e.getMessage()
                                + "SQL state: " + e.getSQLState()
                                + "Error code: ["
                                + e.getErrorCode() + "]" );
                    throw new VermilionNonFatalException(
                            VRMUtility.getTenancyPrefix(tid)
                            + "SQLException in: createbyCriteria()"
                            + " method of "
                            + "CompReferModifyDAO."
                            + "  ERROR: " + e.getMessage()
                            + "SQL state: "
                            + e.getSQLState()
                            + "Error code: [" + e.getErrorCode() + "]" ,
                            8602);
                } else {
                    // Code 8504 gets the same non-fatal handling as in findByCriteria, so both
                    // methods report it to callers the same way.
                    if (e.getErrorCode() == 8504) {
                        log.info( VRMUtility.getTenancyPrefix(tid)
                                    + "SQLException in: createByCriteria(Object)()"
                                    + " method of CompReferModifyDAO. Error Message: "
                                    + e.getMessage() + "SQL state: "
                                    + e.getSQLState() + "Error code: ["
                                    + e.getErrorCode() + "]" );
                        throw new VermilionNonFatalException(
                                VRMUtility.getTenancyPrefix(tid)
                                    + "SQLException in: createbyCriteria()"
                                    + " method of "
                                    + "CompReferModifyDAO. ERROR: "
                                    + e.getMessage()
                                    + "; STATE: " + e.getSQLState()
                                    + "; CODE: [" + e.getErrorCode() + "]" ,
                                    8504);
                    } else {
                        // Any code not matched above is logged with its stack trace and raised as
                        // fatal with code 10.
                        log.error( VRMUtility.getTenancyPrefix(tid)
                                    + "SQLException in: createByCriteria()"
                                    + " method of "
                                    + "CompReferModifyDAO."
                                    + "   ERROR: " + e.getMessage()
                                    + "; STATE: " + e.getSQLState()
                                    + "; CODE: [" + e.getErrorCode() + "] ", e );
                        throw new VermilionFatalException(
                                VRMUtility.getTenancyPrefix(tid)
                                    + "SQL Error while in createbyCriteria() method in CompReferModifyDAO "
                                    + "of CompReferModifyDAO. ERROR: "
                                    + e.getMessage()
                                    + "SQL state: "
                                    + e.getSQLState()
                                    + "Error code: [" + e.getErrorCode() + "]",
                                    10 );
                    }
                }
            }
        } finally {
            // Closes whichever handle an exception left open. After a failed insert only ps is
            // set, since rs was already closed and nulled.
            if( rs != null ) {
                try {
                    rs.close();
                }
                catch( SQLException e ) {}
            }
            if( ps != null ) {
                try {
                    ps.close();
                }
                catch( SQLException e ) {}
            }
            // Logged in finally, so the exit message appears whether the method returned or threw.
            log.debug( "Exiting method createByCriteria()." );
        }
    }

    /**
     * Repoints every style of the tenant whose reference style id equals strOldStyleId so that it
     * refers to strNewStyleId instead. For tid 5, old "12" and new "30", every tenant-5 row with
     * reference 12 gets reference 30.
     */
    public void storeByCriteria(
            int tid,
            String strOldStyleId,
            String strNewStyleId)
                                 throws VermilionNonFatalException,
                                        VermilionFatalException {
        log.info( VRMUtility.getTenancyPrefix(tid)
                    + "Entering method storeByCriteria()." );
        LoggableStatement ps = null;
        try {
            StringBuilder sbQry = new StringBuilder(  );
            // One UPDATE covers all matching rows, and matching no rows at all is not treated as
            // an error.
            sbQry.append("UPDATE TBL_STYLE_DEFINITION ");
            sbQry.append("SET    STYLE_DEFINITION_REF_STYLE_ID = ? ");
            sbQry.append("WHERE  TID = ? ");
            sbQry.append("AND    STYLE_DEFINITION_REF_STYLE_ID = ? ");
            ps = new LoggableStatement( tid, dbCon, sbQry.toString() );
            int counter = 1;
            // Parameter order differs from the two other methods: the new id comes first because
            // the SET clause precedes the WHERE clause.
            ps.setInt(counter++, Integer.parseInt(strNewStyleId));
            ps.setInt(counter++, tid);
            ps.setInt(counter++, Integer.parseInt(strOldStyleId));
            // The update count is ignored, so the caller cannot learn from here how many styles
            // were repointed.
            ps.executeUpdate();
        } catch (SQLException e) {
            // Vendor code 9 is reported as non-fatal with code 9, and the message names the old
            // style id to help trace which repoint failed.
            if(e.getErrorCode() == 9) {
                log.info( VRMUtility.getTenancyPrefix(tid)
                            + "SQLException in: storeByCriteria()"
                            + " method of CompReferModifyDAO for Style "
                            + "["+strOldStyleId+"]"
                        + "; ERROR: "
                            + e.getMessage()
                        + "; STATE: "
                            + e.getSQLState()
                        + "Error code: [" + e.getErrorCode() + "]" );
                throw new VermilionNonFatalException(
                        VRMUtility.getTenancyPrefix(tid)
                            + "SQLException in: storeByCriteria()"
                            + " method of "
                            + "CompReferModifyDAO for Style "
                            + "[" + strOldStyleId + "]"
                            + "; ERROR: "
                            + e.getMessage()
                            + "; STATE: "
                            + e.getSQLState()
                            + "; CODE: [" + e.getErrorCode() + "]",
                            9);
            } else {
                // Code 19002 is non-fatal here too, the same as in createByCriteria.
                if(e.getErrorCode() == 19002) {
                    log.info( VRMUtility.getTenancyPrefix(tid)
                                + "SQLException in: storeByCriteria() "
                                + "method of CompReferModifyDAO for Style "
                                + "[" + strOldStyleId + "]"
                            + "; ERROR: "
                                + e.getMessage()
                            + "; STATE: "
                                + e.getSQLState()
                            + "; CODE: [" + e.getErrorCode() + "]" );
                    throw new VermilionNonFatalException(
                            VRMUtility.getTenancyPrefix(tid)
                                + "SQLException in: storeByCriteria()"
                                + " method of "
                                + "CompReferModifyDAO for Style "
                                + "[" + strOldStyleId + "]"
                                + "; ERROR: "
                                + e.getMessage()
                                + "; STATE: "
                                + e.getSQLState()
                                + "; CODE: [" + e.getErrorCode() + "]",
                                19002);
                } else {
                    // Every other SQL error is logged at error level with the stack trace and then
                    // raised as fatal with code 10.
                    log.error( VRMUtility.getTenancyPrefix(tid)
                                + "SQLException in: storeByCriteria()"
                                + " method of "
                                + "CompReferModifyDAO; ERROR: "
                                + e.getMessage()
                                + "; STATE: " + e.getSQLState()
                                + "; CODE: [" + e.getErrorCode() + "] ", e );
                    throw new VermilionFatalException(
                            VRMUtility.getTenancyPrefix(tid)
                                + "SQL Error while in storebyCriteria() method in CompReferModifyDAO"
                                + "of CompReferModifyDAO. "
                                + "ERROR: " + e.getMessage()
                                + "; STATE: " + e.getSQLState()
                                + "; CODE: [" + e.getErrorCode() + "]",
                                10 );
                }
            }
        } catch (NumberFormatException e) {
            // Unlike the other two methods, this one catches a non-numeric id. It wraps it as a
            // fatal exception with code 14104 and keeps the original as the cause.
            log.info(VRMUtility.getTenancyPrefix(tid)
                    + "NumberFormatException in CompReferModifyDAO.storeByCriteria "
                    + e.getMessage());
            throw new VermilionFatalException(
                    "NumberFormatException in CompReferModifyDAO.storeByCriteria. "+e.getMessage(),
                    14104,
                    e);
        } finally {
            // Only a statement is opened here, since an update returns no result set, so there is
            // no result set to close.
            if( ps != null ) {
                try {
                    ps.close();
                }
                catch( SQLException sqle ) {}
            }
            // Logged in finally, so the exit message appears on success and on every thrown
            // exception.
            log.info( VRMUtility.getTenancyPrefix(tid)
                        + "Exiting method storeByCriteria()." );
        }
    }
}
