/*
 * Reads the tenant's primary entity from TBL_ENTITY and returns its id and name in a ViewCompData.
 * The single method runs one parameterised query on the connection handed to the constructor,
 * copies the matching row into the result, and treats an empty result as a non-fatal error. SQL
 * failures become fatal exceptions, and the finally block closes the result set and statement on
 * every exit path.
 */
package com.tordanor.vrs.wf.biz.db;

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
 * This class is responsible for
 * doing db operation(select query) for the TBL_ENTITY table.
 */
public class SchDefnGetDateDAO extends AbstractRelationalDAO {

    /**
     * log manager for logging
     */
    private static Log logManager = LogFactory.getLog(SchDefnGetDateDAO.class);

    /**
     * contructor withthe connection as the parameter
     * @param dbCon connection
     * @throws VermilionFatalException  throws VFE.
     */
    public SchDefnGetDateDAO(Connection dbCon)
        throws VermilionFatalException {
        // The connection is kept by the parent class as dbCon, which the query method uses and
        // never closes.
        super(dbCon);
    }

    /**
     * Finds the primary entity of the given tenant.
     * @param tid tenant id
     * @return ViewCompData instance holding the entity id and name
     * @throws com.tordanor.vrs.common.exception.VermilionNonFatalException non fatal ex situation.
     * @throws com.tordanor.vrs.common.exception.VermilionFatalException fatal ex situation.
     */
    public ViewCompData findByCriteria(int tid )
        throws VermilionNonFatalException, VermilionFatalException {

        LoggableStatement psGetEntityDate =null;
        ResultSet rsGetEntityDate=null;
        boolean bRecordFoundFlag=false;
        // Created before the query so the loop below can fill it in place; it is only returned
        // when at least one row matched.
        ViewCompData getEntityDate=new ViewCompData();

        try {
            String strQuerySchDef = "SELECT ENTITY_ID,ENTITY_NM FROM " +
            "TBL_ENTITY WHERE TID = ? AND " +
            "PRIMARY_ENTITY_FG=? ";
            // The tenant id is passed along with the connection and SQL text, and is also bound as
            // the first parameter.
            psGetEntityDate = new LoggableStatement(tid,dbCon, strQuerySchDef);

            int iCounter = 1;
            psGetEntityDate.setInt(iCounter++, tid);
            // The flag column is matched against the literal 2, bound as the second parameter
            // rather than written into the SQL text.
            psGetEntityDate.setInt(iCounter++, 2);

            rsGetEntityDate = psGetEntityDate.executeQuery();
            logManager.info(VRMUtility.getTenancyPrefix(tid)+"strQuerySchDef in tbl_entity::" + strQuerySchDef);
            // Every matching row overwrites the same object, so if two rows match, say ids 5 then
            // 9, the method returns id 9 with its name.
            while (rsGetEntityDate.next()) {
            	 getEntityDate.setCompId(rsGetEntityDate.getInt("ENTITY_ID"));
            	 getEntityDate.setCompName(emptyStringToNull(rsGetEntityDate.getString("ENTITY_NM")));
     	    	bRecordFoundFlag=true;
            }
            if (rsGetEntityDate != null) {
            	 rsGetEntityDate.close();
            }
            if (psGetEntityDate != null) {
                psGetEntityDate.close();
            }
            // With no matching row the caller gets a non-fatal exception with code 8504 instead of
            // an empty ViewCompData. It is not an SQLException, so it passes the catch below
            // unchanged.
            if(!bRecordFoundFlag){
            	 logManager.info(VRMUtility.getTenancyPrefix(tid)+"VermilionNonFatalException in:SchDefnGetDateDAO"+" findByCriteria()"+"No Record Found  ");
                 throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid)+"Error while getting record ."
                                                                    + " No record found",8504);
            }            
            return getEntityDate;            
        }  catch (SQLException e) {
            logManager.error(VRMUtility.getTenancyPrefix(tid)+"SQLException in: findByCriteria() method of SchDefnGetDateDAO. "
                                                      + "ERROR: " + e.getMessage() + "; STATE: " + e.getSQLState()
                                                      + "; CODE: " + e.getErrorCode(), e);
            // Every SQLException is logged with its message, SQL state and vendor code, then
            // rethrown as a fatal exception with code 10, so callers never see the raw
            // SQLException.
            throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid)+"SQL Error while in findByCriteria() method of "
                                                               + "SchDefnGetDateDAO."
                                                               + " ERROR: " + e.getMessage() + "; STATE: " + e.getSQLState()
                                                             + "; CODE: " + e.getErrorCode(), 10);
        } finally {
            // Runs on success, on the no-record exception and on SQL failure. A failure while
            // closing is only logged as a warning, so it never replaces the returned value or the
            // exception already in flight.
            try {
                if (rsGetEntityDate != null) {
                    rsGetEntityDate.close();
                    rsGetEntityDate = null;
                }
                if (psGetEntityDate  != null) {
                	psGetEntityDate.close();
                	psGetEntityDate = null;
                }
            } catch (SQLException se) {
                logManager.warn(VRMUtility.getTenancyPrefix(tid)+"[SchDefnGetDateDAO-findByCriteria] Error closing a LoggableStatement.");
            }
        }
    }

}
