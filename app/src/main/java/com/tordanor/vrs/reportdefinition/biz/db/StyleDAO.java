/*
 * Reads and writes style definition rows in TBL_STYLE_DEFINITION for one tenant, and every query
 * is filtered by the tid passed in. Each method builds its SQL in a StringBuilder and prepares it
 * as a LoggableStatement on the inherited dbCon connection. It binds parameters in order with a
 * running counter and closes its result sets and statements in a finally block. Create and update
 * first run duplicate name and code probes against default styles, and update and delete use the
 * LOCKCOUNT column as an optimistic lock. SQL and number-format failures become
 * VermilionNonFatalException or VermilionFatalException carrying numeric codes that callers can
 * branch on. None of the methods commits or rolls back, so transaction boundaries belong to
 * whoever owns the connection.
 */
package com.tordanor.vrs.reportdefinition.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.DAOConstants;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.releasetag.util.ExportHelper;
import com.tordanor.vrs.releasetag.util.ExportOptions;
import com.tordanor.vrs.reportdefinition.biz.data.StyleDefnData;
import com.tordanor.vrs.reportdefinition.biz.data.StyleDefnListData;
import com.tordanor.vrs.reportdefinition.biz.data.StyleDefnViewData;
import com.tordanor.vrs.rg.biz.data.SubstitutionEntityData;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds no state of its own beyond the connection kept by its superclass, so one instance serves
 * any tenant: each call takes tid and applies it to every table it touches.
 */
public class StyleDAO extends AbstractRelationalDAO {
    /**
     * One logger shared by all instances; most messages begin with the prefix from
     * VRMUtility.getTenancyPrefix(tid), though the entry and exit debug messages do not.
     */
    private static Log log = LogFactory.getLog(StyleDAO.class);

    /**
     * The connection is handed to AbstractRelationalDAO; every statement below is prepared on its
     * dbCon field, and this class never closes or commits it.
     */
    public StyleDAO(Connection dbCon) throws VermilionFatalException {
        super(dbCon);
    }

    /**
     * Loads one style by id, joined with its widget to get the widget name and with its reference
     * style to get that style's code. The result is a new StyleDefnData filled from the row. When
     * no row matches, a VermilionNonFatalException with code 8504 is thrown instead of returning
     * an empty object.
     */
    public StyleDefnData findByCriteria(int tid, int styleDefnID)
            throws VermilionNonFatalException, VermilionFatalException {
        log.info(VRMUtility.getTenancyPrefix(tid)
                + "In findByCriteria() method of StyleDAO");

        // Created before the query and filled in place by the loop, so the caller gets this same
        // object once at least one row was read.
        StyleDefnData mStyleDefnData = new StyleDefnData();
        LoggableStatement psGetStyleDefn = null;
        ResultSet rsGetStyleDefn = null;
        try {

            StringBuilder sbBufQry = new StringBuilder();

            sbBufQry.append("SELECT SD.STYLE_DEFINITION_ID STYLE_ID,");
            sbBufQry.append("       WIDG.WIDGET_NAME_NM TYPE, ");
            sbBufQry.append("       SD.STYLE_NAME_NM STYLE_NM, ");
            sbBufQry.append("       SD.STYLE_DEFINITION_CODE_CD STYLE_CODE, ");
            sbBufQry.append("       SD.STYLE_DEFINITION_REF_STYLE_ID REFSTYLE_ID, ");
            sbBufQry.append("       REF.STYLE_DEFINITION_CODE_CD REFSTYLE_CODE, ");
            sbBufQry.append("       SD.STYLE_DEF_DEFAULT_FLAG_FG DEFAULT_FG, ");
            sbBufQry.append("       SD.STYLE_GROUP_NM GROUP_NM, ");
            sbBufQry.append("       SD.STYLE_NOTES_TX NOTES, ");
            sbBufQry.append("       SD.STYLE_RELEASE_TAG_CD REL_TAG, ");
            sbBufQry.append("       SD.WIDGET_ID WIDG_ID, ");
            sbBufQry.append("       SD.MODIFIEDBY_ID MODIFDBY_ID, ");
            sbBufQry.append("       SD.UPT_DT UPT_DATE, ");
            sbBufQry.append("       SD.LOCKCOUNT LOCK_COUNT ");
            // Both joins are inner joins. A style whose reference id or widget id matches no row
            // in the same tenant therefore produces no row at all and ends in the not-found
            // exception below.
            sbBufQry.append("FROM   TBL_STYLE_DEFINITION SD, ");
            sbBufQry.append("       TBL_WIDGET WIDG, ");
            sbBufQry.append("       TBL_STYLE_DEFINITION REF ");
            // Each of the three table aliases gets its own tenant filter, which is why tid is
            // bound three times before the style id.
            sbBufQry.append("WHERE  SD.TID = ? ");
            sbBufQry.append("AND    WIDG.TID = ? ");
            sbBufQry.append("AND    REF.TID = ? ");
            sbBufQry.append("AND    SD.WIDGET_ID = WIDG.WIDGET_ID ");
            sbBufQry.append("AND    SD.STYLE_DEFINITION_ID = ? ");
            sbBufQry.append("AND    SD.STYLE_DEFINITION_REF_STYLE_ID = REF.STYLE_DEFINITION_ID ");
            // With a single style id, ORDER BY only decides which row is copied last if the query
            // ever returns more than one.
            sbBufQry.append("ORDER BY SD.WIDGET_ID");


            psGetStyleDefn = new LoggableStatement(tid, dbCon, sbBufQry.toString());

            int counter = 1;
            // Bind order follows the markers: parameters 1 to 3 are tid for SD, WIDG and REF, and
            // parameter 4 is the style id. With tid 7 and id 42 the binds run 7, 7, 7, 42.
            psGetStyleDefn.setInt(counter++, tid);
            psGetStyleDefn.setInt(counter++, tid);
            psGetStyleDefn.setInt(counter++, tid);
            psGetStyleDefn.setInt(counter++, styleDefnID);

            rsGetStyleDefn = psGetStyleDefn.executeQuery();

            int styleCount = 0;
            // Should only be one result, but handle multiple anyway.
            while (rsGetStyleDefn.next()) {
                // The counter exists only for the not-found test after the loop. Every row
                // overwrites every field of the same object, so with several rows the returned
                // data reflects the last one.
                styleCount++;
                // The id is kept in string form on StyleDefnData. createByCriteria,
                // storeByCriteria and removeByCriteria parse it back with Integer.parseInt, so it
                // must stay numeric.
                mStyleDefnData.setStrStyleDefnID(emptyStringToNull(rsGetStyleDefn
                        .getString("STYLE_ID")));
                mStyleDefnData.setStrStyleName(emptyStringToNull(rsGetStyleDefn
                        .getString("STYLE_NM")));
                mStyleDefnData.setStrStyleDefnCode(emptyStringToNull(rsGetStyleDefn
                        .getString("STYLE_CODE")));
                // getInt returns 0 for SQL NULL, but the inner join to REF already requires a
                // matching reference id here.
                mStyleDefnData.setIRefStyleID(rsGetStyleDefn
                        .getInt("REFSTYLE_ID"));
                // The reference code is stored as read, without the emptyStringToNull mapping
                // applied to the neighbouring text columns.
                mStyleDefnData.setStrRefStyleCode(rsGetStyleDefn
                        .getString("REFSTYLE_CODE"));
                mStyleDefnData.setIDefltStyleFlag(rsGetStyleDefn
                        .getInt("DEFAULT_FG"));
                mStyleDefnData.setStrStyleGrpName(emptyStringToNull(rsGetStyleDefn
                        .getString("GROUP_NM")));
                mStyleDefnData.setStrNotes(emptyStringToNull(rsGetStyleDefn
                        .getString("NOTES")));
                mStyleDefnData.setStrStyleRelTag(emptyStringToNull(rsGetStyleDefn
                        .getString("REL_TAG")));
                // The widget id is read as an int and turned into text, so 15 becomes "15". The
                // create and store methods parse this string back into a number.
                mStyleDefnData.setStrWidgetID(String.valueOf(rsGetStyleDefn.getInt("WIDG_ID")));
                mStyleDefnData.setIModifdByID(rsGetStyleDefn
                        .getInt("MODIFDBY_ID"));
                mStyleDefnData.setDtUptDt(rsGetStyleDefn.getDate("UPT_DATE"));
                // The lock count is kept as a string. storeByCriteria parses it to build its lock
                // check and falls back to getLockCount() when parsing fails.
                mStyleDefnData.setStrLockedCount(emptyStringToNull(rsGetStyleDefn
                        .getString("LOCK_COUNT")));
                mStyleDefnData.setStrWidgetType(emptyStringToNull(rsGetStyleDefn
                        .getString("TYPE")));
            }

            // Zero rows is the only way this method signals not-found, using non-fatal code 8504.
            if (styleCount == 0) {
                log.info(VRMUtility.getTenancyPrefix(tid)
                        + "No Styles Found in database using findbyCriteria()");
                throw new VermilionNonFatalException(
                        VRMUtility.getTenancyPrefix(tid) + "No style found",
                        8504);
            }

        } catch (SQLException e) {
            if (e.getErrorCode() == 8504) {
                log.info(VRMUtility.getTenancyPrefix(tid)
                        + "SQLException in: storeByCriteria() method of StyleDAO. ERROR: "
                        + e.getMessage() + "; STATE: " + e.getSQLState()
                        + "; CODE: [" + e.getErrorCode() + "]");
                throw new VermilionNonFatalException(
                        VRMUtility.getTenancyPrefix(tid)
                                + "SQLException in: storeByCriteria() method of "
                                + "StyleDAO. ERROR: " + e.getMessage()
                                + "; STATE: " + e.getSQLState() + "; CODE: ["
                                + e.getErrorCode() + "]", 8504);
            } else {
                // Any other SQL failure is logged with its stack trace and rethrown as fatal code
                // 10, the code every method here uses for unexpected SQL errors.
                log
                        .error(
                                VRMUtility.getTenancyPrefix(tid)
                                        + "SQLException in: findByCriteria() method of StyleDAO. ERROR: "
                                        + e.getMessage() + "; STATE: "
                                        + e.getSQLState() + "; CODE: ["
                                        + e.getErrorCode() + "]", e);
                throw new VermilionFatalException(
                        VRMUtility.getTenancyPrefix(tid)
                                + "SQL Error while in findbyCriteria() method in StyleDAO. "
                                + "ERROR: " + e.getMessage() + "; STATE: "
                                + e.getSQLState() + "; CODE: ["
                                + e.getErrorCode() + "]",
                        10);
            }
        } catch (NumberFormatException e) {
            // Number-format failures map to fatal code 14104 in every method of this class, and
            // the original exception is attached as the cause.
            log.info(VRMUtility.getTenancyPrefix(tid)
                    + "NumberFormatException in StyleDAO.findByCriteria. ERROR: "
                    + e.getMessage());
            throw new VermilionFatalException(VRMUtility
                    .getTenancyPrefix(tid)
                    + "NumberFormatException in "
                    + "StyleDAO.findByCriteria. ERROR: " + e.getMessage(),
                    14104, e);
        } finally {

            // Close failures are swallowed so they never replace an exception already leaving the
            // try block. The result set is closed before its statement.
            if (rsGetStyleDefn != null) {
                try {
                    rsGetStyleDefn.close();
                } catch (Exception e) {
                }
            }
            if (psGetStyleDefn != null) {
                try {
                    psGetStyleDefn.close();
                } catch (Exception e) {
                }
            }
        }

        log.info(VRMUtility.getTenancyPrefix(tid)
                + "Exiting the findbyCriteria() in StyleDAO");
        return mStyleDefnData;
    }

    /**
     * Inserts one style row from mStyleData. When the module id is exactly "STYLE", it first
     * rejects a name or code already used by a default style in the tenant. Otherwise the insert
     * runs without these probes, and only database errors can reject it. The style id and widget
     * id must be numeric strings.
     */
    public void createByCriteria(int tid, StyleDefnData mStyleData)
            throws VermilionNonFatalException, VermilionFatalException {

        if (log.isDebugEnabled()) {
            log.debug("Entering method createByCriteria().");
        }
        LoggableStatement psCreateStyle = null;
        LoggableStatement psChkQry = null;
        ResultSet rsChkQry = null;
        String strModuleID = null;
        try {

            strModuleID = mStyleData.getStrModuleID();

            // A null module id skips the duplicate probes, the same as any value other than
            // "STYLE"; the null test comes first so equals is never called on null.
            if (null != strModuleID && strModuleID.equals("STYLE")) {
                StringBuilder sbChkQry = new StringBuilder();
                // The name probe matches the name exactly as given and only against rows whose
                // default flag is 1, so non-default styles are not checked for name clashes.
                sbChkQry.append("SELECT STYLE_NAME_NM ");
                sbChkQry.append("FROM   TBL_STYLE_DEFINITION ");
                sbChkQry.append("WHERE  TID = ? ");
                sbChkQry.append("AND    STYLE_NAME_NM = ? ");
                sbChkQry.append("AND    STYLE_DEF_DEFAULT_FLAG_FG = 1 ");

                psChkQry = new LoggableStatement(tid, dbCon, sbChkQry.toString());

                int counter = 1;
                psChkQry.setInt(counter++, tid);
                psChkQry.setString(counter++, mStyleData.getStrStyleName());
                // We only need to know if any another style of the same name
                // exists.
                psChkQry.setFetchSize(1);
                rsChkQry = psChkQry.executeQuery();
                // Any row at all means a clash. The exception (code 19002) leaves the try block
                // before the insert, and the finally block closes the probe's result set and
                // statement.
                if (rsChkQry.next()) {
                    if (log.isInfoEnabled()) {
                        log.info(VRMUtility.getTenancyPrefix(tid)
                                + "Insert query not executed as Style Name exists");
                    }
                    throw new VermilionNonFatalException(
                            VRMUtility.getTenancyPrefix(tid)
                                    + "Duplicate Style Name. Please Re-enter",
                            19002);
                }

                // Close the resultset
                rsChkQry.close();
                // The variables are nulled after closing because they are reused for the code
                // probe, and this stops the finally block from closing a handle a second time.
                rsChkQry = null;
                // Close the prepared statement
                psChkQry.close();
                psChkQry = null;

                sbChkQry = new StringBuilder();
                sbChkQry.append("SELECT STYLE_DEFINITION_CODE_CD ");
                sbChkQry.append("FROM   TBL_STYLE_DEFINITION ");
                sbChkQry.append("WHERE  TID = ? ");
                // The probe upper-cases the input because the insert stores codes upper-cased. So
                // "abc" collides with a stored "ABC"; apart from case the match is exact.
                sbChkQry.append("AND    STYLE_DEFINITION_CODE_CD = UPPER(?) ");
                sbChkQry.append("AND    STYLE_DEF_DEFAULT_FLAG_FG = 1 ");

                psChkQry = new LoggableStatement(tid, dbCon, sbChkQry.toString());

                counter = 1;
                psChkQry.setInt(counter++, tid);
                psChkQry.setString(counter++, mStyleData.getStrStyleDefnCode());
                // We only need to know if any another style of the same
                // code exists.
                psChkQry.setFetchSize(1);
                rsChkQry = psChkQry.executeQuery();
                // A code clash uses code 19003, separate from the name clash's 19002, so callers
                // can tell which field to correct.
                if (rsChkQry.next()) {
                    if (log.isInfoEnabled()) {
                        log
                                .info(VRMUtility.getTenancyPrefix(tid)
                                        + "Insert query not executed as Style Code already exists!");
                    }
                    throw new VermilionNonFatalException(VRMUtility
                            .getTenancyPrefix(tid)
                            + "Duplicate Style Code. Please Re-enter.",
                            19003);
                }
                // Close the result set
                rsChkQry.close();
                rsChkQry = null;
                // Close the prepared statement
                psChkQry.close();
                psChkQry = null;
            }

            StringBuilder sbQry = new StringBuilder();
            sbQry.append("INSERT INTO TBL_STYLE_DEFINITION(");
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
            // UPPER(?) on the code column keeps stored codes in upper case, which is what both
            // code probes compare against.
            sbQry.append("VALUES (?,?,?,UPPER(?),?,?,?,?,?,?,?,");
            // The fragment from getSQLFuncFormatDate sits between the eleventh marker and the
            // lock-count marker. The binds below treat it as holding exactly one marker: parameter
            // 12 gets the current-date string and parameter 13 gets LOCKCOUNT.
            sbQry.append(getSQLFuncFormatDate());
            sbQry.append(",?)");

            psCreateStyle = new LoggableStatement(tid, dbCon, sbQry.toString());

            int counter = 1;
            psCreateStyle.setInt(counter++, tid);
            // Integer.parseInt throws NumberFormatException on a null or non-numeric id such as ""
            // or "12a". The handler below turns that into fatal code 14104 before the insert runs.
            psCreateStyle.setInt(counter++, Integer.parseInt(mStyleData
                    .getStrStyleDefnID()));
            psCreateStyle.setString(counter++, mStyleData.getStrStyleName());
            psCreateStyle.setString(counter++, mStyleData.getStrStyleDefnCode());
            psCreateStyle.setInt(counter++, mStyleData.getIRefStyleID());
            psCreateStyle.setInt(counter++, mStyleData.getIDefltStyleFlag());
            psCreateStyle.setString(counter++, mStyleData.getStrStyleGrpName());
            psCreateStyle.setString(counter++, mStyleData.getStrNotes());
            // The release tag is only set for a default style.
            if (mStyleData.getIDefltStyleFlag() == 1) {
                // Any flag other than 1, including 0, binds NULL here, whatever tag the data
                // object carries.
                psCreateStyle.setString(counter++, mStyleData.getStrStyleRelTag());
            } else {
                psCreateStyle.setString(counter++, null);
            }
            // The widget id is parsed the same way as the style id, so a non-numeric widget id
            // also ends in code 14104.
            psCreateStyle.setInt(counter++, Integer.parseInt(mStyleData.getStrWidgetID()));
            psCreateStyle.setInt(counter++, mStyleData.getIModifdByID());

            // We still need a date; use current date.
            String strDate = VRMUtility.getCurrentDate();
            // UPT_DT is taken from the current date at insert time, not from the data object's
            // date field.
            psCreateStyle.setString(counter++, strDate);
            // LOCKCOUNT is bound from its string form as given. A later storeByCriteria or
            // removeByCriteria must present this same value to match the row.
            psCreateStyle.setString(counter++, mStyleData.getStrLockedCount());

            // The update count is not inspected, so success here means only that no SQLException
            // was raised.
            psCreateStyle.executeUpdate();
            psCreateStyle.close();
            psCreateStyle = null;

        } catch (SQLException e) {
            // An error that isThisSQLError matches to DAOConstants.SQL_DUP_VAL_ON_INDEX becomes
            // non-fatal code 4.
            if (isThisSQLError(DAOConstants.SQL_DUP_VAL_ON_INDEX, e)) {
                if (log.isInfoEnabled()) {
                    log.info(VRMUtility.getTenancyPrefix(tid)
                            + "SQLException in: create() method of StyleDAO "
                            + " for Style [" + mStyleData.getStrStyleName()
                            + "] ERROR MESSAGE: " + e.getMessage()
                            + "SQL state: " + e.getSQLState() + "]");
                }
                throw new VermilionNonFatalException(VRMUtility
                        .getTenancyPrefix(tid)
                        + "SQLException in: createbyCriteria() method of "
                        + " StyleDAO for Style [" + mStyleData.getStrStyleName()
                        + "]" + " ERROR MESSAGE: " + e.getMessage()
                        + "SQL state: " + e.getSQLState() + "Error code: ["
                        + e.getErrorCode() + "]", 4);
            } else if (e.getErrorCode() == 19002) {

                if (log.isInfoEnabled()) {
                    log.info(VRMUtility.getTenancyPrefix(tid)
                            + "SQLException in: createByCriteria() method of"
                            + "com.tordanor.vrs.reportdefinition.biz.db."
                            + "StyleDAO"
                            + " for Style [" + mStyleData.getStrStyleName()
                            + "]" + "Error Message: " + e.getMessage()
                            + "SQL state: " + e.getSQLState() + "Error code: ["
                            + e.getErrorCode() + "]");
                }
                throw new VermilionNonFatalException(VRMUtility
                        .getTenancyPrefix(tid)
                        + "SQLException in: createByCriteria() method of "
                        + "com.tordanor.vrs.reportdefinition.biz.db."
                        + "StyleDAO"
                        + " for Style [" + mStyleData.getStrStyleName()
                        + "]" + "Error Message: " + e.getMessage()
                        + "SQL state: " + e.getSQLState() + "Error code: ["
                        + e.getErrorCode() + "]",
                        19002);
            } else {

                log.error(VRMUtility.getTenancyPrefix(tid)
                        + "SQLException in: createByCriteria() method of StyleDAO "
                        + " ERROR MESSAGE: " + e.getMessage()
                        + " SQL state: " + e.getSQLState() + " Error code: ["
                        + e.getErrorCode() + "] ", e);
                // Other SQL errors are fatal code 10; this message carries the error text but,
                // unlike the log line, no SQL state or vendor code.
                throw new VermilionFatalException(VRMUtility
                        .getTenancyPrefix(tid)
                        + "SQL Error while in createbyCriteria() "
                        + "method in StyleDAO "
                        + " ERROR MESSAGE: " + e.getMessage(),
                        10);
            }
        } catch (NumberFormatException e) {
            // Raised by parsing the style id or the widget id; it is logged at info level only and
            // rethrown as fatal 14104.
            log.info(VRMUtility.getTenancyPrefix(tid)
                    + "NumberFormatException in StyleDAO.createByCriteria "
                    + e.getMessage());
            throw new VermilionFatalException(VRMUtility
                    .getTenancyPrefix(tid)
                    + "NumberFormatException in "
                    + "of com.tordanor.vrs.reportdefinition.biz.db.StyleDAO"
                    + ".createByCriteria. " + e.getMessage(),
                    14104, e);
        } finally {
            // Closes whichever probe handles are still open after an early throw. Handles closed
            // on the normal path were nulled and are skipped.
            if (rsChkQry != null) {
                try {
                    rsChkQry.close();
                } catch (SQLException sqle) {}
            }
            if (psChkQry != null) {
                try {
                    psChkQry.close();
                } catch (SQLException sqle) {}
            }
            if (psCreateStyle != null) {
                try {
                    psCreateStyle.close();
                } catch (SQLException sqle) {}
            }
            if (log.isDebugEnabled()) {
                log.debug("Exiting method createByCriteria().");
            }
        }
    }


    /**
     * Updates one style under optimistic locking, then copies its group name to every style that
     * references it. The steps run in a fixed order: name probe, code probe, guarded update, then
     * group propagation, and a failure at any step stops the later ones. Unlike createByCriteria,
     * both duplicate probes always run, whatever the module id.
     */
    public void storeByCriteria(int tid, StyleDefnData mStyleData)
            throws VermilionNonFatalException, VermilionFatalException {

        if (log.isDebugEnabled()) {
            log.debug("Entering method storeByCriteria().");
        }
        LoggableStatement psUpdateStyle = null;
        LoggableStatement psNameValQry = null;
        LoggableStatement psStyleGrpQry = null;

        ResultSet rsChkQry = null;
        StringBuilder sbChkQry = null;
        StringBuilder sbGroupQry = null;
        try {

            sbChkQry = new StringBuilder();
            sbChkQry.append("SELECT STYLE_NAME_NM ");
            sbChkQry.append("FROM   TBL_STYLE_DEFINITION ");
            sbChkQry.append("WHERE  TID = ? ");
            sbChkQry.append("AND    STYLE_NAME_NM = ? ");
            // Excluding the row being saved lets an unchanged name or code be saved again; without
            // it every save would collide with its own row.
            sbChkQry.append("AND    STYLE_DEFINITION_ID != ? ");
            sbChkQry.append("AND    STYLE_DEF_DEFAULT_FLAG_FG = 1 ");


            psNameValQry = new LoggableStatement(tid, dbCon, sbChkQry.toString());

            int counter = 1;
            psNameValQry.setInt(counter++, tid);
            psNameValQry.setString(counter++, mStyleData.getStrStyleName());
            // The id is parsed before the first query runs, so a non-numeric id fails at once with
            // fatal code 14104 and no statement is executed.
            psNameValQry.setInt(counter++, Integer.parseInt(mStyleData.getStrStyleDefnID()));
            // We only need to know if any another style of the same name
            // exists.
            psNameValQry.setFetchSize(1);
            rsChkQry = psNameValQry.executeQuery();
            if (rsChkQry.next()) {
                if (log.isInfoEnabled()) {
                    log
                            .info(VRMUtility.getTenancyPrefix(tid)
                                    + "Update query not executed as Style Name exists");
                }
                throw new VermilionNonFatalException(VRMUtility
                        .getTenancyPrefix(tid)
                        + "Duplicate Style Defn Name. Please Re-enter",
                        19002);
            }

            // Close the result set
            rsChkQry.close();
            rsChkQry = null;
            // Close the prepared statement
            psNameValQry.close();
            psNameValQry = null;
            // //////////////////CODE VALIDATION//////////////////

            sbChkQry.delete(0, 1000);
            // delete(0, 1000) has already emptied the builder, because StringBuilder clamps the
            // end index to its length and the name query is far shorter than 1000 characters.
            sbChkQry.append("SELECT STYLE_DEFINITION_CODE_CD ");
            sbChkQry.append("FROM   TBL_STYLE_DEFINITION ");
            sbChkQry.append("WHERE  TID = ? ");
            sbChkQry.append("AND    STYLE_DEFINITION_CODE_CD = UPPER(?) ");
            sbChkQry.append("AND    STYLE_DEFINITION_ID != ? ");
            sbChkQry.append("AND    STYLE_DEF_DEFAULT_FLAG_FG = 1 ");


            psNameValQry = new LoggableStatement(tid, dbCon, sbChkQry.toString());

            counter = 1;
            psNameValQry.setInt(counter++, tid);
            // The raw code is bound here; UPPER(?) in the SQL makes the comparison work against
            // the upper-cased stored codes.
            psNameValQry.setString(counter++, mStyleData.getStrStyleDefnCode());
            psNameValQry.setInt(counter++, Integer.parseInt(mStyleData.getStrStyleDefnID()));
            // We only need to know if any another style of the same
            // code exists.
            psNameValQry.setFetchSize(1);
            rsChkQry = psNameValQry.executeQuery();
            if (rsChkQry.next()) {
                if (log.isInfoEnabled()) {
                    log.info(VRMUtility.getTenancyPrefix(tid)
                            + "Update query not executed as Style Code already exists!");
                }
                throw new VermilionNonFatalException(VRMUtility
                        .getTenancyPrefix(tid)
                        + "Duplicate Style Code. Please Re-enter.",
                        19003);
            }

            // Close the result set
            rsChkQry.close();
            rsChkQry = null;
            // Close the prepared statement
            psNameValQry.close();
            psNameValQry = null;

            StringBuilder sbQry = new StringBuilder();
            sbQry.append("UPDATE TBL_STYLE_DEFINITION SET ");
            sbQry.append("    STYLE_NAME_NM = ?, ");
            // The code is upper-cased on write, the same as in createByCriteria.
            sbQry.append("    STYLE_DEFINITION_CODE_CD = UPPER(?), ");
            sbQry.append("    STYLE_DEFINITION_REF_STYLE_ID = ?, ");
            sbQry.append("    STYLE_DEF_DEFAULT_FLAG_FG = ?, ");
            sbQry.append("    STYLE_GROUP_NM = ?, ");
            sbQry.append("    STYLE_NOTES_TX= ?, ");

            // The release tag is written as given whatever the default flag, whereas
            // createByCriteria writes NULL for non-default styles.
            sbQry.append("    STYLE_RELEASE_TAG_CD = ?, ");

            sbQry.append("    WIDGET_ID = ?, ");
            sbQry.append("    MODIFIEDBY_ID = ?, ");
            // As in the insert, the fragment from getSQLFuncFormatDate is bound as one marker.
            // Counting the SET list, it takes parameter 10, between MODIFIEDBY_ID and LOCKCOUNT.
            sbQry.append("    UPT_DT = ");
            sbQry.append(getSQLFuncFormatDate());
            sbQry.append(", ");

            sbQry.append("    LOCKCOUNT = ? ");
            sbQry.append("WHERE TID = ? ");
            sbQry.append("AND   STYLE_DEFINITION_ID = ? ");
            // This is the optimistic-lock guard: the row changes only if its count still equals
            // the one the caller read.
            sbQry.append("AND   LOCKCOUNT = ? ");

            psUpdateStyle = new LoggableStatement(tid, dbCon, sbQry.toString());

            counter = 1;
            psUpdateStyle.setString(counter++, mStyleData.getStrStyleName());
            psUpdateStyle.setString(counter++, mStyleData.getStrStyleDefnCode());
            psUpdateStyle.setInt(counter++, mStyleData.getIRefStyleID());
            psUpdateStyle.setInt(counter++, mStyleData.getIDefltStyleFlag());
            psUpdateStyle.setString(counter++, mStyleData.getStrStyleGrpName());
            psUpdateStyle.setString(counter++, mStyleData.getStrNotes());
            psUpdateStyle.setString(counter++, mStyleData.getStrStyleRelTag());
            psUpdateStyle.setInt(counter++, Integer.parseInt(mStyleData.getStrWidgetID()));
            psUpdateStyle.setInt(counter++, mStyleData.getIModifdByID());

            // We still need a date; use current date.
            String strDate = VRMUtility.getCurrentDate();
            psUpdateStyle.setString(counter++, strDate);

            // Fall back to the numeric lock count if the string form is not parseable.
            int iLockCount = 0;
            try {
                // If the string form is null or not numeric, parseInt throws and the int lock
                // count is used instead. For example, "3" gives 3, while null falls back to
                // getLockCount().
                iLockCount = Integer.parseInt(mStyleData.getStrLockedCount());
            } catch (Exception e) {
                iLockCount = mStyleData.getLockCount();
            }
            // The new count is the old one plus one. With a read count of 3, the SET writes 4 and
            // the WHERE demands 3, so a second writer still holding 3 then matches no row.
            int iLockedCountBuf = iLockCount + 1;
            psUpdateStyle.setInt(counter++, iLockedCountBuf);
            psUpdateStyle.setInt(counter++, tid);
            psUpdateStyle.setInt(counter++, Integer.parseInt(mStyleData.getStrStyleDefnID()));
            // The last three binds serve the WHERE clause (tid, id, old count) and follow the new
            // count used by the SET clause.
            psUpdateStyle.setInt(counter++, iLockCount);

            int iFlgExec = psUpdateStyle.executeUpdate();
            // Zero rows means the id no longer exists or another save has already raised the lock
            // count. This is reported as non-fatal code 9 with a message asking for a refresh.
            if (iFlgExec == 0) {
                if (log.isInfoEnabled()) {
                    log.info(VRMUtility.getTenancyPrefix(tid)
                            + "Update query not executed as Style is"
                            + " modified/deleted");
                }
                throw new VermilionNonFatalException(VRMUtility
                        .getTenancyPrefix(tid)
                        + "Style Modified/Deleted. Please Refresh",
                        9);
            }
            // Close the prepared statement
            psUpdateStyle.close();
            psUpdateStyle = null;

            // //////////////////Update style groups/////////////////
            // When the customer updates a style group, we want to apply
            // the change to the copies of those styles that maintain their
            // reference to the updated style.
            sbGroupQry = new StringBuilder();
            // Every style in the tenant whose reference id is this style gets the new group name.
            // Their LOCKCOUNT is neither checked nor raised.
            sbGroupQry.append("UPDATE TBL_STYLE_DEFINITION ");
            sbGroupQry.append("SET    STYLE_GROUP_NM = ? ");
            sbGroupQry.append("WHERE  TID = ? ");
            sbGroupQry.append("AND    STYLE_DEFINITION_REF_STYLE_ID = ? ");

            psStyleGrpQry = new LoggableStatement(tid, dbCon, sbGroupQry.toString());

            counter = 1;
            psStyleGrpQry.setString(counter++, mStyleData.getStrStyleGrpName());
            psStyleGrpQry.setInt(counter++, tid);
            psStyleGrpQry.setInt(counter++, Integer.parseInt(mStyleData.getStrStyleDefnID()));

            // The update count is ignored, so a style with no referencing copies simply updates
            // nothing here.
            psStyleGrpQry.executeUpdate();
            psStyleGrpQry.close();
            psStyleGrpQry = null;
        } catch (SQLException e) {
            // An error that isThisSQLError matches to DAOConstants.SQL_DUP_VAL_ON_INDEX becomes
            // non-fatal code 4, as in createByCriteria.
            if (isThisSQLError(DAOConstants.SQL_DUP_VAL_ON_INDEX, e)) {
                if (log.isInfoEnabled()) {
                    log.info(VRMUtility.getTenancyPrefix(tid)
                            + "SQLException in: storeByCriteria() method of"
                            + "com.tordanor.vrs.reportdefinition.biz.db.StyleDAO "
                            + " for Style [" + mStyleData.getStrStyleName()
                            + "]" + "Error Message: " + e.getMessage()
                            + "SQL state: " + e.getSQLState() + "Error code: ["
                            + e.getErrorCode() + "]");
                }
                throw new VermilionNonFatalException(VRMUtility
                        .getTenancyPrefix(tid)
                        + "SQLException in: storeByCriteria() method of "
                        + "com.tordanor.vrs.reportdefinition.biz.db.StyleDAO for"
                        + " Style [" + mStyleData.getStrStyleName()
                        + "]" + "Error Message: " + e.getMessage()
                        + "SQL state: " + e.getSQLState() + "Error code: ["
                        + e.getErrorCode() + "]",
                        4);
            } else if (e.getErrorCode() == 9) {
                if (log.isInfoEnabled()) {
                    log.info(VRMUtility.getTenancyPrefix(tid)
                            + "SQLException in: storeByCriteria() method of"
                            + "com.tordanor.vrs.reportdefinition.biz.db.StyleDAO "
                            + " for Style [" + mStyleData.getStrStyleName()
                            + "]" + "Error Message: " + e.getMessage()
                            + "SQL state: " + e.getSQLState() + "Error code: ["
                            + e.getErrorCode() + "]");
                }
                throw new VermilionNonFatalException(VRMUtility
                        .getTenancyPrefix(tid)
                        + "SQLException in: storeByCriteria() method of "
                        + "com.tordanor.vrs.reportdefinition.biz.db.StyleDAO"
                        + " for" + " Style [" + mStyleData.getStrStyleName()
                        + "]" + "Error Message: " + e.getMessage()
                        + "SQL state: " + e.getSQLState() + "Error code: ["
                        + e.getErrorCode() + "]",
                        9);
            } else if (e.getErrorCode() == 19002) {

                if (log.isInfoEnabled()) {
                    log.info(VRMUtility.getTenancyPrefix(tid)
                            + "SQLException in: storeByCriteria() method of"
                            + "com.tordanor.vrs.reportdefinition.biz.db."
                            + "StyleDAO"
                            + " for Style [" + mStyleData.getStrStyleName()
                            + "]" + "Error Message: " + e.getMessage()
                            + "SQL state: " + e.getSQLState() + "Error code: ["
                            + e.getErrorCode() + "]");
                }

                throw new VermilionNonFatalException(VRMUtility
                        .getTenancyPrefix(tid)
                        + "SQLException in: storeByCriteria() method of "
                        + "com.tordanor.vrs.reportdefinition.biz.db."
                        + "StyleDAO"
                        + " for Style [" + mStyleData.getStrStyleName()
                        + "]" + "Error Message: " + e.getMessage()
                        + "SQL state: " + e.getSQLState() + "Error code: ["
                        + e.getErrorCode() + "]",
                        19002);
            } else {
                // Other SQL errors are logged with the stack trace and become fatal code 10.
                log.error(VRMUtility.getTenancyPrefix(tid)
                        + "SQLException in: storeByCriteria() method of"
                        + "com.tordanor.vrs.reportdefinition.biz.db.StyleDAO"
                        + "Error Message: " + e.getMessage() + " SQL state: "
                        + e.getSQLState() + " Error code: [" + e.getErrorCode()
                        + "] ", e);
                throw new VermilionFatalException(VRMUtility
                        .getTenancyPrefix(tid)
                        + "SQL Error while in storebyCriteria() "
                        + "method in StyleDAO "
                        + "of com.tordanor.vrs.reportdefinition.biz.db.StyleDAO:"
                        + " Error Message =>" + e.getMessage() + "SQL state: "
                        + e.getSQLState() + "Error code: ["
                        + e.getErrorCode() + "]",
                        10);
            }
        } catch (NumberFormatException e) {
            // Raised by parsing the style id, the widget id or nothing else here, because the
            // lock-count parse has its own handler. It is rethrown as fatal 14104.
            log.info(VRMUtility.getTenancyPrefix(tid)
                    + "NumberFormatException in StyleDAO.storeByCriteria "
                    + e.getMessage());
            throw new VermilionFatalException(VRMUtility
                    .getTenancyPrefix(tid)
                    + "NumberFormatException in "
                    + "of com.tordanor.vrs.reportdefinition.biz.db.StyleDAO"
                    + ".storeByCriteria. " + e.getMessage(),
                    14104, e);
        } finally {
            // Closes whatever is still open after an early throw; handles closed on the normal
            // path were nulled and are skipped.
            if (rsChkQry != null) {
                try {
                    rsChkQry.close();
                } catch (SQLException sqle) {}
            }
            if (psUpdateStyle != null) {
                try {
                    psUpdateStyle.close();
                } catch (SQLException sqle) {}
            }
            if (psNameValQry != null) {
                try {
                    psNameValQry.close();
                } catch (SQLException sqle) {}
            }
            if (psStyleGrpQry != null) {
                try {
                    psStyleGrpQry.close();
                } catch (SQLException sqle) {}
            }
            log.debug("Exiting the storeByCriteria() of StyleDAO");
        }
    }

    /**
     * Deletes each style listed in mInputStyleLD with one reused prepared statement, rebinding all
     * five markers for each entry. A style is deleted only if its id and lock count match and no
     * component definition in the tenant points at it. An entry that deletes anything other than
     * exactly one row stops the loop with non-fatal code 8506. Entries deleted before the failing
     * one have already run on the connection, and this method neither commits nor rolls them back.
     */
    public void removeByCriteria(int tid, StyleDefnListData mInputStyleLD)
            throws VermilionNonFatalException, VermilionFatalException {

        if (log.isDebugEnabled()) {
            log.debug("Entering method removeByCriteria().");
        }
        StyleDefnViewData mInputStyleVD = null;
        LoggableStatement psDelStyle = null;
        try {

            StringBuilder sbDelQry = new StringBuilder();
            sbDelQry.append("DELETE FROM TBL_STYLE_DEFINITION ");
            sbDelQry.append("WHERE  TID = ? ");
            sbDelQry.append("AND    STYLE_DEFINITION_ID = ? ");
            // The NOT EXISTS guard means a style still used by a TBL_COMPONENT_DEFINITION row
            // deletes nothing. The loop reports this the same way as a lock-count mismatch.
            sbDelQry.append("AND    NOT EXISTS ");
            sbDelQry.append("   (SELECT STYLE_DEFINITION_ID ");
            sbDelQry.append("    FROM   TBL_COMPONENT_DEFINITION ");
            sbDelQry.append("    WHERE  TID = ? ");
            sbDelQry.append("    AND    STYLE_DEFINITION_ID = ?) ");
            sbDelQry.append("AND    LOCKCOUNT = ? ");

            // Prepared once outside the loop; each pass overwrites every parameter, so no value
            // carries over from one entry to the next.
            psDelStyle = new LoggableStatement(tid, dbCon, sbDelQry.toString());

            // An empty list runs no deletes and returns normally.
            for (int i = 0; i < mInputStyleLD.getSize(); i++) {
                mInputStyleVD = mInputStyleLD.getStyleAt(i);

                int counter = 1;
                psDelStyle.setInt(counter++, tid);
                // The style id is bound twice, once for the row and once for the component
                // subquery, each with its own tid. For id 42, tid 7 and lock 2, the binds run 7,
                // 42, 7, 42, 2.
                psDelStyle.setInt(counter++, Integer.parseInt(mInputStyleVD
                        .getStrStyleDefnID()));

                psDelStyle.setInt(counter++, tid);
                psDelStyle.setInt(counter++, Integer.parseInt(mInputStyleVD
                        .getStrStyleDefnID()));
                // The lock count comes from the view data's string. A non-numeric value fails with
                // fatal 14104 before that entry's delete runs.
                psDelStyle.setInt(counter++, Integer.parseInt(mInputStyleVD
                        .getStrLockedCount()));

                int iFlgExec = psDelStyle.executeUpdate();
                // Any count other than 1 throws code 8506, whether the style was changed, already
                // deleted or is still referenced by a component.
                if (iFlgExec != 1) {
                    log.debug("Delete query not executed as Style is "
                            + "modified.");
                    throw new VermilionNonFatalException(VRMUtility
                            .getTenancyPrefix(tid)
                            + "Style Modified. Please Refresh",
                            8506);
                } else {
                    log.debug("Delete query " + i + " executed");
                }
            }

        } catch (SQLException e) {
            if (e.getErrorCode() == 8506) {
                if (log.isInfoEnabled()) {
                    log.info(VRMUtility.getTenancyPrefix(tid)
                            + "SQLException in: removeByCriteria() method of"
                            + "com.tordanor.vrs.reportdefinition.biz.db.StyleDAO "
                            + "Error Message: " + e.getMessage() + "SQL state: "
                            + e.getSQLState() + "Error code: ["
                            + e.getErrorCode() + "]");
                }

                throw new VermilionNonFatalException(VRMUtility
                        .getTenancyPrefix(tid)
                        + "SQLException in: removeByCriteria() method of "
                        + "com.tordanor.vrs.reportdefinition.biz.db.StyleDAO "
                        + "Error Message: " + e.getMessage() + "SQL state: "
                        + e.getSQLState() + "Error code: [" + e.getErrorCode()
                        + "]", 8506);

            } else if (isThisSQLError(DAOConstants.SQL_CHILD_RECORD_FOUND, e)) {
                if (log.isInfoEnabled()) {
                    log.info(VRMUtility.getTenancyPrefix(tid)
                            + "SQLException in: removeByCriteria() method of"
                            + "com.tordanor.vrs.reportdefinition.biz.db.StyleDAO "
                            + "Error Message: " + e.getMessage() + "SQL state: "
                            + e.getSQLState() + "Error code: ["
                            + e.getErrorCode() + "]");
                }
                throw new VermilionNonFatalException(VRMUtility
                        .getTenancyPrefix(tid)
                        + "SQLException in: removeByCriteria() method of "
                        + "com.tordanor.vrs.reportdefinition.biz.db.StyleDAO "
                        + "Error Message: " + e.getMessage() + "SQL state: "
                        + e.getSQLState() + "Error code: [" + e.getErrorCode()
                        + "]", 20001);

            }
            String msg = VRMUtility.getTenancyPrefix(tid)
                    + "SQLException in: removeByCriteria() method of "
                    + "com.tordanor.vrs.reportdefinition.biz.db.StyleDAO "
                    + "Error Message: " + e.getMessage() + " SQL state: "
                    + e.getSQLState() + " Error code: [" + e.getErrorCode()
                    + "] ";
            // A match for DAOConstants.SQL_DEADLOCK is logged as a warning and raised as non-fatal
            // 314. Every other code is logged as an error and falls through to the fatal exception
            // below.
            if (isThisSQLError(DAOConstants.SQL_DEADLOCK, e)) {
                log.warn(msg);
                throw new VermilionNonFatalException(msg,
                        314);
            } else {
                log.error(msg);
            }

            // Reached only for SQL errors that match none of the branches above, since each of
            // those throws.
            throw new VermilionFatalException(
                    VRMUtility.getTenancyPrefix(tid)
                    + "SQL Error while in removebyCriteria() "
                    + "method in StyleDAO"
                    + "of com.tordanor.vrs.reportdefinition.biz.db.StyleDAO"
                    + " Error Message =>" + e.getMessage() + "SQL state: "
                    + e.getSQLState() + "Error code: [" + e.getErrorCode()
                    + "]", 10);
        } catch (NumberFormatException e) {
            // Raised by parsing an entry's style id or lock count; it is rethrown as fatal 14104
            // and stops the remaining entries.
            log.info(VRMUtility.getTenancyPrefix(tid)
                    + "NumberFormatException in " + "StyleDAO.removeByCriteria "
                    + e.getMessage());
            throw new VermilionFatalException(VRMUtility
                    .getTenancyPrefix(tid)
                    + "NumberFormatException in "
                    + "of com.tordanor.vrs.reportdefinition.biz.db.StyleDAO "
                    + e.getMessage(),
                    14104, e);
        } finally {


            // Only the delete statement needs closing, because this method opens no result set.
            if (psDelStyle != null) {
                try {
                    psDelStyle.close();
                } catch (SQLException sqle) {}
            }
            if (log.isDebugEnabled()) {
                log.debug("Exiting method removeByCriteria().");
            }
        }
    }

    /**
     * Get the substitution/style associations for given style.
     *
     * @param tid
     * @param styleDefnId
     * @return
     * @throws VermilionNonFatalException
     * @throws VermilionFatalException
     */
    public List<SubstitutionEntityData> getSubstitutionEntities(int tid,
            int styleDefnId) throws VermilionNonFatalException,
            VermilionFatalException {
        LoggableStatement ps = null;
        ResultSet rs = null;
        // Starts empty and is returned as is when nothing matches; unlike findByCriteria, there is
        // no not-found exception.
        List<SubstitutionEntityData> subtitutionEntities = new ArrayList<SubstitutionEntityData>();
        try {

            StringBuilder sbQry = new StringBuilder();
            sbQry.append("SELECT E.ENTITY_ID, E.ENTITY_CODE_CD,  ");
            sbQry.append("       W.WIDGET_ID, W.WIDGET_NAME_NM,  ");
            sbQry.append("       SD.STYLE_DEFINITION_ID, SD.STYLE_DEFINITION_CODE_CD  ");
            // Entities reach the style through its widget: TBL_SUBSTITUTION_ENTITIES is joined on
            // WIDGET_ID. So every entity linked to the style's widget is returned, each paired
            // with this style's id and code.
            sbQry.append("FROM   TBL_SUBSTITUTION_ENTITIES SE, ");
            sbQry.append("       TBL_ENTITY E, ");
            sbQry.append("       TBL_WIDGET W, ");
            sbQry.append("       TBL_STYLE_DEFINITION SD ");
            // Four tenant filters, one per table, come before the style id, so the binds run tid,
            // tid, tid, tid, styleDefnId.
            sbQry.append("WHERE  SE.TID = ? ");
            sbQry.append("AND    E.TID = ? ");
            sbQry.append("AND    SD.TID = ? ");
            sbQry.append("AND    W.TID = ? ");
            sbQry.append("AND    SD.STYLE_DEFINITION_ID = ? ");
            sbQry.append("AND    W.WIDGET_ID = SD.WIDGET_ID ");
            sbQry.append("AND    SE.WIDGET_ID = SD.WIDGET_ID ");
            sbQry.append("AND    SE.ENTITY_ID = E.ENTITY_ID");

            ps = new LoggableStatement(tid, dbCon, sbQry.toString());

            int counter = 1;
            ps.setInt(counter++, tid);
            ps.setInt(counter++, tid);
            ps.setInt(counter++, tid);
            ps.setInt(counter++, tid);
            ps.setInt(counter++, styleDefnId);


            rs = ps.executeQuery();
            // One SubstitutionEntityData per row. The widget and style fields repeat on every
            // element because they all come from the single requested style.
            while (rs.next()) {
                SubstitutionEntityData substEntity = new SubstitutionEntityData();

                substEntity.setEntityId(rs.getInt("ENTITY_ID"));
                substEntity.setEntityCode(emptyStringToNull(rs.getString("ENTITY_CODE_CD")));
                substEntity.setWidgetId(rs.getInt("WIDGET_ID"));
                substEntity.setWidgetName(emptyStringToNull(rs.getString("WIDGET_NAME_NM")));
                substEntity.setStyleId(rs.getInt("STYLE_DEFINITION_ID"));
                substEntity.setStyleCode(emptyStringToNull(rs.getString("STYLE_DEFINITION_CODE_CD")));

                subtitutionEntities.add(substEntity);

            }

        } catch (SQLException e) {

            // All SQL errors are fatal code 10 here; this method has no non-fatal cases.
            String err = VRMUtility.getTenancyPrefix(tid) + "ERROR: "
                    + e.getMessage() + "; STATE: " + e.getSQLState() + "; CODE: "
                    + e.getErrorCode();

            log.error(err, e);

            throw new VermilionFatalException(err, 10);

        } finally {

            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException se) {}
            }

            if (ps != null) {
                try {
                    ps.close();
                } catch (SQLException se) {}
            }
        }

        return subtitutionEntities;
    }

    /**
     * Get the set of default styles tagged with the given tag(s)
     * @param tid
     * @param exportOptions
     * @return a map with STYLE_DEFINITION_ID as key and STYLE_DEFINITION_CODE_CD as value
     * @throws VermilionNonFatalException
     * @throws VermilionFatalException
     */
    public Map<Integer, String> getTaggedStyleIds(int tid, ExportOptions exportOptions) throws VermilionNonFatalException, VermilionFatalException {
        LoggableStatement psTaggedStyles = null;
        ResultSet rsTaggedStyles = null;

        // A HashMap, so the iteration order of the returned ids is unspecified.
        Map<Integer, String> styleIdMap = new HashMap<Integer, String>();
        // The tags are read up front but used only when isExportUsingTags is true; otherwise every
        // default style in the tenant is returned.
        List<String> tagList = exportOptions.getTags();

        try {

            StringBuilder taggedStyleSQL = new StringBuilder();
            taggedStyleSQL.append("SELECT STYLE_DEFINITION_ID, STYLE_DEFINITION_CODE_CD ");
            taggedStyleSQL.append("FROM   TBL_STYLE_DEFINITION  ");
            taggedStyleSQL.append("WHERE  TID = ? ");
            // Only default styles are candidates, which fits createByCriteria writing a release
            // tag only for default styles.
            taggedStyleSQL.append("AND    STYLE_DEF_DEFAULT_FLAG_FG = 1 ");

            if (exportOptions.isExportUsingTags()) {
                taggedStyleSQL.append("AND STYLE_RELEASE_TAG_CD IN (");
                // ExportHelper.getQuestionMarksForTags supplies the marker list for the IN clause.
                // The binding loop below relies on it producing one marker per tag.
                taggedStyleSQL.append(ExportHelper.getQuestionMarksForTags(tagList));
                taggedStyleSQL.append(")");
            }

            psTaggedStyles = new LoggableStatement(tid, dbCon,
                    taggedStyleSQL.toString());

            int iCounter = 1;
            // tid is always parameter 1 and the tags follow from parameter 2. For example, tags
            // "A" and "B" bind as parameters 2 and 3.
            psTaggedStyles.setInt(iCounter++, tid);


            if (exportOptions.isExportUsingTags()) {
                Iterator<String> iterator = tagList.iterator();
                // Tags are bound in the list's iteration order, matching the markers one for one.
                while(iterator.hasNext()) {
                    psTaggedStyles.setString(iCounter++, iterator.next());
                }
            }

            rsTaggedStyles = psTaggedStyles.executeQuery();
            while (rsTaggedStyles.next()) {
                // put overwrites the entry if an id repeats. The code is read as a raw string,
                // without the emptyStringToNull mapping used elsewhere.
                styleIdMap.put(rsTaggedStyles.getInt("STYLE_DEFINITION_ID"), rsTaggedStyles.getString("STYLE_DEFINITION_CODE_CD"));
            }

        } catch (SQLException e) {

            // As in getSubstitutionEntities, every SQL error becomes fatal code 10 after being
            // logged with its stack trace.
            String err = VRMUtility.getTenancyPrefix(tid) + "ERROR: "
                    + e.getMessage() + "; STATE: " + e.getSQLState() + "; CODE: "
                    + e.getErrorCode();

            log.error(err, e);

            throw new VermilionFatalException(err, 10);

        } finally {

            if (rsTaggedStyles != null) {
                try {
                    rsTaggedStyles.close();
                } catch (SQLException se) {}
            }

            if (psTaggedStyles != null) {
                try {
                    psTaggedStyles.close();
                } catch (SQLException se) {}
            }
        }

        return styleIdMap;
    }

}
