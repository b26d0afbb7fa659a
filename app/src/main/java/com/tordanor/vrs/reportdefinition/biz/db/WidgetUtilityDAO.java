/*
 * Abstract base for DAOs that write rows of the widget table through the connection kept by the
 * superclass. updateWidgetTable rewrites the name and modifier of one tenant's widget, stamps the
 * update date and fills the blob column with placeholder bytes. updateWidgetTableBlob then writes
 * the real widget properties into that column through the inherited writeBlobColumns. The calls
 * must come in that order, because the plain update would overwrite properties already written
 * with the placeholder.
 */
package com.tordanor.vrs.reportdefinition.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.DAOConstants;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.reportdefinition.biz.data.WidgetData;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class WidgetUtilityDAO extends AbstractRelationalDAO {

    /**
     * The logger is an instance field, so each DAO object looks it up when it is constructed.
     */
    private Log logManager = LogFactory.getLog(WidgetUtilityDAO.class);

    public WidgetUtilityDAO( Connection dbCon) throws VermilionFatalException {
        super(dbCon);
    }

    /**
     * Returns the row count from executeUpdate: 1 when the tenant and widget id match a row, 0
     * when none does, and a zero count is not treated as an error. Failures are mapped to
     * exceptions by error code, and the statement is always closed.
     */
    protected int updateWidgetTable(int        tid,
                                    WidgetData mWidgData)
            throws VermilionNonFatalException, VermilionFatalException {

        final String methodName = "updateWidgetTable()";
        logManager.debug("Entering method " + methodName + ".");

        StringBuilder sbufQuery = new StringBuilder();
        sbufQuery.append("UPDATE TBL_WIDGET SET WIDGET_NAME_NM = ?, ");
        sbufQuery.append(" WIDGET_PROPERTIES_BLOB = ?, ");
        sbufQuery.append(" MODIFIEDBY_ID = ?, UPT_DT = ");
        // The date fragment from getSQLFuncFormatDate must contain exactly one placeholder. The
        // binds below are name 1, blob 2, modifier 3, current date 4, tenant 5, widget id 6, so
        // any other placeholder count shifts the tenant and widget id.
        sbufQuery.append(getSQLFuncFormatDate());
        sbufQuery.append(" WHERE TID = ? AND WIDGET_ID = ?");

        int        iCounter           = 1;
        LoggableStatement updateWidgetLogStmt = null;
        int        iFlgExec;

        try {
            updateWidgetLogStmt = new LoggableStatement(tid,dbCon, sbufQuery.toString());

            updateWidgetLogStmt.setString(iCounter++, mWidgData.getStrWidgetName());

            // Only placeholder bytes go into the blob column here; the actual properties are
            // written afterwards by updateWidgetTableBlob.
            updateWidgetLogStmt.setBytes(iCounter++, DAOConstants.BLOB_DUMMY_VALUE);

            updateWidgetLogStmt.setInt(iCounter++, mWidgData.getIModifdById());
            updateWidgetLogStmt.setString(iCounter++, VRMUtility.getCurrentDate());

            updateWidgetLogStmt.setInt(iCounter++, tid);
            updateWidgetLogStmt.setInt(iCounter++, mWidgData.getIWidgetID());

            iFlgExec = updateWidgetLogStmt.executeUpdate();
        }
        catch (SQLException sqle) {
            logManager.error(VRMUtility.getTenancyPrefix(tid) + "SQLException caught in " + methodName + ". Error Message: " +
                             sqle.toString() + ". SQL state: " +
                             sqle.getSQLState() + ". Error code: " + sqle.getMessage(), sqle);
            // Every SQLException is logged first. Error code 2291 then becomes
            // VermilionFatalException code 1128, code 9 becomes a non-fatal exception with code 9,
            // and any other code a non-fatal exception with code 10.
            if (sqle.getErrorCode() == 2291) {
                logManager.error(VRMUtility.getTenancyPrefix(tid) + "LIKELY CAUSE OF EXCEPTION is non-existent system userId for user \"Data Conversion\", userId " + mWidgData.getIModifdById() + ".");
                throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "SQLException caught in " + methodName + ". Error Message: " + sqle.toString() + ". SQL state: " + sqle.getSQLState() + ". Error code: " + sqle.getMessage(), 1128);
            } else if (sqle.getErrorCode() == 9) {
                throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + "SQLException caught in " + methodName + ". Error Message: " + sqle.toString() + ". SQL state: " + sqle.getSQLState() + ". Error code: " + sqle.getMessage(), 9);
            } else {
                throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + "SQLException caught in " + methodName + ". Error Message: " + sqle.toString() + ". SQL state: " + sqle.getSQLState() + ". Error code: " + sqle.getMessage(), 10);
            }
        }
        finally {
            // The statement is closed on both success and failure; a close error is ignored so it
            // cannot hide the result or the exception.
            if (updateWidgetLogStmt != null) {
                try {
                    updateWidgetLogStmt.close();
                }
                catch (SQLException sqle) { }
            }
        }

        logManager.debug("Exiting method " + methodName + ".");
        // iFlgExec is always assigned when this line is reached, because every catch branch
        // throws.
        return iFlgExec;
    }

    /**
      * This method performs the update of the BLOB in the widget table.
      *
      * @param tid  integer The tenant Identifier
      * @param _widgData   WidgetData   Set of values to be used to update a record of the widget table.
      * @throws VermilionNonFatalException
      * @throws VermilionFatalException
      */
    protected void updateWidgetTableBlob(int tid, WidgetData _widgData)
            throws VermilionNonFatalException, VermilionFatalException {

        String methodName = "WidgetUtilityDAO.updateWidgetTableBlob()";
        logManager.debug("Entering method " + methodName + ".");

        String[] columns =    {  "WIDGET_PROPERTIES_BLOB" };

        // getObjWidgProperties must return a String or null; any other type raises
        // ClassCastException, which is not caught in this method.
        String[] values =    {  (String) _widgData.getObjWidgProperties() };

        // The single placeholder in this condition is matched by the single element of
        // whereValues; the condition restricts only WIDGET_ID, not TID.
        String whereCloumns = "WIDGET_ID = ?";

        Integer[] whereValues = { new Integer(_widgData.getIWidgetID())
                              };

        // columns and values are parallel one-element arrays, and tid goes along with the table
        // name to the inherited writer.
        writeBlobColumns(tid,"TBL_WIDGET", columns, values,
                          whereCloumns, whereValues);
        
        logManager.debug("Exiting method " + methodName + ".");
    }

}
