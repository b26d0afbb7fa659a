/*
 * Reads, inserts and deletes rows of TBL_RG_REPORT_ERROR_LOG for one tenancy and report instance,
 * using the JDBC connection passed to the constructor. Each method builds its SQL in a
 * StringBuilder and binds tid first and the report instance id second through a LoggableStatement.
 * It then runs the statement and closes it again in a finally block, turning any SQLException into
 * a Vermilion exception. createByCriteria appends a "[ comp id X ]" tag to the stored message, and
 * removeByCriteria binds that same tag text to delete one component's messages, so both tag
 * formats must stay identical.
 */
package com.tordanor.vrs.rg.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.DAOConstants;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.rg.biz.data.ErrorData;
import com.tordanor.vrs.rg.biz.data.ErrorLogListData;
import com.tordanor.vrs.rg.biz.data.ErrorRemovalData;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ErrorLogDAO extends AbstractRelationalDAO {
    /**
     * One static logger serves all instances; every error and info message is prefixed with
     * VRMUtility.getTenancyPrefix(tid) so log lines can be traced to a tenancy.
     */
    private static Log logManager = LogFactory.getLog(ErrorLogDAO.class);

    /**
     * Initializes the dbCon attribute with Connection Object
     *
     * @param Connection dbCon - Deployment specific JDBC connection
     */
    public ErrorLogDAO(Connection dbCon)
        throws com.tordanor.vrs.common.exception.VermilionFatalException {
        // The superclass keeps the connection as dbCon, which every method here uses; no method in
        // this class closes or commits it, so the caller owns its lifecycle.
        super(dbCon);
    }

    /**
     * findByCriteria component is used to fetch data from TBL_RG_REPORT_ERROR_LOG TABLE
     *
     * @param ErrorLogData Value Object
     *
     * @return ErrorLogListData  List Value Object
     *
     * @exception
         com.tordanor.vrs.common.exception.VermilionFatalException
     * @exception
         com.tordanor.vrs.common.exception.VermilionNonFatalException
     */
    public ErrorLogListData findByCriteria(int tid,
        ErrorData errorLogData)
        throws VermilionFatalException, VermilionNonFatalException {
        LoggableStatement psErrorLog = null; //PreparedStatement  instance

        ResultSet rsErrorLog = null; //ResultSet instance

        // Post-incrementing after each bind fills the placeholders in order: tid goes to index 1
        // and the report instance id to index 2.
        int iCounter = 1; //  counter is used for the parameter index of the prepared statement

        ErrorLogListData errorLogLD = new ErrorLogListData();
        ErrorData reterrorLogData = null;

        StringBuilder sbQuery = new StringBuilder(); //string builder object to maintain query string

        try {
        	// A null errorLogData throws a NullPointerException here; only SQLException is caught,
        	// so it escapes unwrapped after the finally block runs with both handles still null.
        	logManager.debug("errorLogData" +
        			errorLogData.getReportInstanceID());

            sbQuery.append(" SELECT REPORT_INSTANCE_ID, RPT_GEN_MSG_TX,");
            sbQuery.append(" ERROR_TYPE_CODE_CD ,UPT_DT, SEQ_NB " );
            sbQuery.append(" FROM TBL_RG_REPORT_ERROR_LOG ");
            sbQuery.append(" WHERE TID = ? ");
            sbQuery.append(" AND REPORT_INSTANCE_ID = ? ");
            // Only revision 1 rows are read. Sorting by UPT_DT and then SEQ_NB returns messages in
            // time order, with SEQ_NB deciding between rows that share a timestamp.
            sbQuery.append(" AND REVISION_NB = 1 ORDER BY UPT_DT, SEQ_NB");

            logManager.debug(" sqlQuery => " + sbQuery.toString());

            // The statement is built from the finished query text, so every clause must be
            // appended before this line.
            psErrorLog = new LoggableStatement(tid, dbCon, sbQuery.toString());

            //set the tid and report instance id to the preparedStatement
            psErrorLog.setInt(iCounter++, tid);
            psErrorLog.setInt(iCounter++,
            		errorLogData.getReportInstanceID());

            //Execute the Query
            rsErrorLog = psErrorLog.executeQuery();

            //Process the resultset object
            while (rsErrorLog.next()) {
            	
            	// A fresh ErrorData is created per row, so list entries never share state; if no
            	// rows match, the returned list is empty rather than null.
            	reterrorLogData = new ErrorData();

            	 reterrorLogData.setReportInstanceID(rsErrorLog.getInt(
                         "REPORT_INSTANCE_ID"));
            	 
            	 // Message text, error code and timestamp are all read as strings and passed
            	 // through emptyStringToNull before being stored on the value object.
            	 reterrorLogData.setErrorTextLog(emptyStringToNull(
                         rsErrorLog.getString(
                             "RPT_GEN_MSG_TX")));
            
            	 reterrorLogData.setErrorCode(emptyStringToNull(
                         rsErrorLog.getString(
                             "ERROR_TYPE_CODE_CD")));
            	 
            	 // UPT_DT is fetched with getString, so the date text the caller sees is whatever
            	 // string conversion the driver applies to that column.
            	 reterrorLogData.setDate(emptyStringToNull(
                         rsErrorLog.getString(
                             "UPT_DT")));
            	 
            	 // Entries are added in result-set order, preserving the UPT_DT, SEQ_NB ordering
            	 // of the query.
            	 errorLogLD.add(reterrorLogData);

            }

            //closing the resultSet
            rsErrorLog.close();

            //closing the prepareStatement
            psErrorLog.close();
        } catch (SQLException e) {
            logManager.error(VRMUtility.getTenancyPrefix(tid) + 
                "SQLError in ErrorLogDAO.findByCriteria()" +
                e.getMessage(), e);
            // Every SQL failure during the read becomes a fatal exception; its message carries the
            // SQL state and vendor error code for diagnosis.
            throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) +
                "SQL Error in " +
                "com.tordanor.vrs.rg.biz.db.ErrorLogDAO.findByCriteria() " +
                "Error Message: " + e.getMessage() + "SQL state: " +
                e.getSQLState() + "Error code: " + e.getErrorCode(),
                307);
        } finally {
            // On success both handles were already closed inside the try, so this mainly releases
            // them when the query failed. A close failure thrown here replaces any exception
            // already raised by the catch block.
            try {
                //	closing the resultSet
                if (rsErrorLog != null) {
                    rsErrorLog.close();
                }

                //  closing the preparedStatement
                if (psErrorLog != null) {
                    psErrorLog.close();
                }
            } catch (SQLException se) {
                logManager.error(VRMUtility.getTenancyPrefix(tid) + "Error while closing the statement " + se, se);
                throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) +
                    "Error while closing the statement " + se,
                    10);
            }
        }

        // The list is returned only after the cursor and statement have been released.
        return errorLogLD;
    }

    /**
     * createByCriteria component is used to create data in TBL_RG_REPORT_ERROR_LOG TABLE
     *
     * @param tid int tenancy id
     * @param ErrorLogData Value Object
     *
     * @exception
         com.tordanor.vrs.common.exception.VermilionFatalException
     * @exception
         com.tordanor.vrs.common.exception.VermilionNonFatalException
     */
    public void createByCriteria(int tid,
        ErrorData errorLogData)
        throws VermilionNonFatalException, VermilionFatalException {
        //declare the preparedStatement
        LoggableStatement psErrorLog = null; //PreparedStatement  instance

        int iCounter = 1;

        StringBuilder sbQuery = new StringBuilder(); //SQL Query string

        try {
                // REVISION_NB is written as the literal 1, matching the revision that
                // findByCriteria reads back.
                sbQuery.append(" INSERT INTO TBL_RG_REPORT_ERROR_LOG" +
                "(TID,REPORT_INSTANCE_ID,")
                .append(" REVISION_NB, RPT_GEN_MSG_TX,ERROR_TYPE_CODE_CD,UPT_DT) ");
            sbQuery.append(" VALUES(?,?,1,?,?,"); 
            // Five values are bound below, so the expression from getSQLFuncFormatDate must supply
            // the fifth placeholder, which receives the current date string; the closing
            // parenthesis ends the VALUES list.
            sbQuery.append(getSQLFuncFormatDate()).append(")");

            logManager.debug("SQLQuery => " + sbQuery.toString());

            psErrorLog = new LoggableStatement(tid, dbCon, sbQuery.toString());
            logManager.debug("ReportInstance ID " +
            		errorLogData.getReportInstanceID());
           
            //set the tid and report instance id to the preparedStatement
            psErrorLog.setInt(iCounter++, tid);
            psErrorLog.setInt(iCounter++,
            		errorLogData.getReportInstanceID());

            logManager.debug("Message " +
            		errorLogData.getErrorTextLog());

            // The component tag is glued directly onto the message: text "Timeout" with comp id 12
            // is stored as "Timeout[ comp id 12 ]". With a null comp id, only the text is stored;
            // a null text becomes "null" by string concatenation.
            psErrorLog.setString(iCounter++,
                errorLogData.getErrorTextLog() +
                (errorLogData.getCompID() != null
                    ? "[ comp id " + errorLogData.getCompID() + " ]"
                    : ""));

            logManager.debug("Error Code " +
            		errorLogData.getErrorCode());
            psErrorLog.setString(iCounter++,
            		errorLogData.getErrorCode());

            // The timestamp is generated in Java by VRMUtility.getCurrentDate and bound as a
            // string, not taken from the database clock.
            psErrorLog.setString(iCounter++, VRMUtility.getCurrentDate());

            //Execute the sqlQuery
            int iUpdateCount = psErrorLog.executeUpdate();

            // The update count is only logged; an insert affecting zero rows does not raise an
            // error.
            logManager.debug("UpdateCount=" + iUpdateCount);

            //closing the preparedStatement
            psErrorLog.close();
        } catch (SQLException e) {
            // A duplicate-key violation is reported as non-fatal so callers can tell it apart from
            // other SQL failures, which are fatal; both cases are logged at info level.
            if (isThisSQLError(DAOConstants.SQL_DUP_VAL_ON_INDEX, e)) {
                logManager.info(VRMUtility.getTenancyPrefix(tid) + 
                    "SQLException in: createByCriteria() method of" +
                    "com.tordanor.vrs.rg.biz.db.ErrorLogDAO." +
                    "Error Message: " + e.getMessage() + "SQL state: " +
                    e.getSQLState() + "Error code: [" + e.getErrorCode() + "]");
                throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) +
                    "SQLException in: " +
                    "createByCriteria() method of com.tordanor.vrs.rg.biz." +
                    "db.ErrorLogDAO." + "Error Message: " + e.getMessage() +
                    "SQL state: " + e.getSQLState() + "Error code: [" +
                    e.getErrorCode() + "]",
                    4);
            } else {
                logManager.info(VRMUtility.getTenancyPrefix(tid) + 
                    "SQLException in: createByCriteria() method of" +
                    "com.tordanor.vrs.rg.biz.db.ErrorLogDAO." +
                    "Error Message: " + e.getMessage() + "SQL state: " +
                    e.getSQLState() + "Error code: [" + e.getErrorCode() + "]");
                throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) +
                    "SQLException in: " +
                    "createByCriteria() method of" +
                    "com.tordanor.vrs.rg.biz.db.ErrorLogDAO." +
                    "Error Message: " + e.getMessage() + "SQL state: " +
                    e.getSQLState() + "Error code: [" + e.getErrorCode() + "]",
                    307);
            }
        } finally {
            try {
                // Only the statement needs closing here because an insert yields no result set.
                if (psErrorLog != null) {
                    psErrorLog.close();
                }
            } catch (SQLException se) {
                logManager.error(VRMUtility.getTenancyPrefix(tid) +
                    "Error while closing the statement" + se, se);
                throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) +
                    "Error while closing the statement" + se,
                    10);
            }
        }
    }

    /**
     * removeByCriteria component is used to remove data from TBL_RG_REPORT_ERROR_LOG TABLE
     *
     * @param tid int tenancy id
     * @param rData ErrorRemovalData Value Object
     *
     * @exception
         com.tordanor.vrs.common.exception.VermilionFatalException
     * @exception
         com.tordanor.vrs.common.exception.VermilionNonFatalException
     */
    public void removeByCriteria(int tid, ErrorRemovalData rData)
    		throws VermilionNonFatalException, VermilionFatalException {

    	int iCounter = 1;

        StringBuilder sbQuery = new StringBuilder(); //SQL Query string
        LoggableStatement ls   = null;
        // Records whether the component clause was appended, so the extra bind below happens only
        // when its placeholder exists.
        boolean filterByComponent = false;
        try {
            sbQuery.append(" DELETE FROM tbl_rg_report_error_log");
            // There is no REVISION_NB condition, so without a component filter every message for
            // the instance is deleted, whatever its revision.
            sbQuery.append(" WHERE TID = ? AND REPORT_INSTANCE_ID = ?");
    		// restrict the removal to messages tagged with the given component id
    		if(rData.getComponentID() != null && !rData.getComponentID().trim().isEmpty())
    		{
    			// The condition is built by getSQLFuncInStrExpression from the message column and
    			// a placeholder, and it is bound with the tag string as the third parameter.
    			sbQuery.append(" AND " + getSQLFuncInStrExpression("RPT_GEN_MSG_TX","?"));	
    			filterByComponent = true;
    		}
           
            ls = new LoggableStatement(tid, dbCon, sbQuery.toString());
            //set the tid and report instance id to the preparedStatement
            ls.setInt(iCounter++, tid);
            ls.setInt(iCounter++, rData.getReportInstanceID());
            if (filterByComponent) {
                // The component id 12 binds "[ comp id 12 ]", the exact tag that createByCriteria
                // appends for comp id 12.
                ls.setString(iCounter++, "[ comp id " + rData.getComponentID() + " ]");
            }
          
            //Execute the sqlQuery
            ls.executeUpdate();
            //closing the preparedStatement
            ls.close();
        } catch (SQLException e) {
            // Unlike createByCriteria, every SQL error here is treated as fatal, including
            // constraint errors.
            logManager.info(VRMUtility.getTenancyPrefix(tid) + 
            		"SQLException in: removeByCriteria() method of " +
            		"com.tordanor.vrs.rg.biz.db.ErrorLogDAO." +
                    "Error Message: " + e.getMessage() + "SQL state: " +
                    e.getSQLState() + "Error code: [" + e.getErrorCode() + "]");
                throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) +
                		"SQLException in: " +
                		"removeByCriteria() method of " +
                		"com.tordanor.vrs.rg.biz.db.ErrorLogDAO." +
                		"Error Message: " + e.getMessage() +
                		"SQL state: " + e.getSQLState() + "Error code: [" +
                		e.getErrorCode() + "]",
                		307);
        
        } finally {
            // The statement is closed again even after a normal close in the try; a failure here
            // replaces any exception raised by the catch block.
            try {
                if (ls != null) {
                    ls.close();
                }
            } catch (SQLException se) {
                logManager.error(VRMUtility.getTenancyPrefix(tid) + 
                		"Error while closing the statement " + se, se);
                throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) +
                		"Error while closing the statement " + se,
                	10);
            }
        }
    }
}
