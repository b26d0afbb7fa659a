/*
 * Finds the permission level a user has on one function by taking the highest PERMISSION among all
 * roles assigned to that user in the tenancy. A single query joins role permissions, the function
 * table and role assignments, and the result is returned as text, with "0" when nothing is
 * granted.
 */
package com.tordanor.vrs.core.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.ViewCompData;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Datebase access class for role function assignment
 */
public class UserRoleFunctionDAO extends AbstractRelationalDAO {
    
    private static Log logManager = LogFactory.getLog (UserRoleDAO.class);
    
    public UserRoleFunctionDAO (Connection dbCon) throws VermilionFatalException {
    	super(dbCon);
    }
    
    public String findByCriteria (int tid, ViewCompData args) 
		throws VermilionFatalException {
        logManager.debug ("Entering method findByCriteria().");
        
        int userId = args.getUserId ();
        int functionId = args.getCompId ();
        LoggableStatement psUserRoleFunction = null;
        ResultSet rsUserRoleFunction = null;
        // Stays "0" unless the query yields a row.
        String permission = "0";
        
        // MAX without GROUP BY always returns one row; when no role grants the function the value
        // is SQL NULL, which getInt reads as 0, so the answer is "0" either way. For example,
        // roles granting 1 and 3 give "3".
        String queryString=" SELECT DISTINCT MAX(FP.PERMISSION) AS PERMISSION" +
        					" FROM  " +
        					" TBL_ROLE_FUNCTION_PERMISSION FP, " +
        					" TBL_FUNCTION FU, " +
        					" TBL_USER_ROLE UR " +
        					" WHERE " +
        					" FP.TID = ? AND UR.TID = ? " +
        					" AND FP.FUNCTION_ID = FU.FUNCTION_ID " +
        					" AND FU.FUNCTION_ID = ? " +
        					" AND FP.ROLE_ID = UR.ROLE_ID " +
        					" AND UR.USER_ID = ?";

        try {
        	psUserRoleFunction = new LoggableStatement (tid, dbCon, queryString);
    		int iCounter = 1;
    		// The bind order follows the placeholders: tid for the permission table, tid for the
    		// assignments, then the function id and user id taken from args through getCompId and
    		// getUserId.
    		psUserRoleFunction.setInt(iCounter++, tid);
    		psUserRoleFunction.setInt(iCounter++, tid);
    		psUserRoleFunction.setInt(iCounter++, functionId);
    		psUserRoleFunction.setInt(iCounter++, userId);
    		psUserRoleFunction.setFetchSize(1);
    		rsUserRoleFunction = psUserRoleFunction.executeQuery ();
	        if ( rsUserRoleFunction.next() ) {
	        	permission = "" + rsUserRoleFunction.getInt ("PERMISSION");
	        }
	        return permission;
        } catch ( SQLException e ) {
        	String msg = VRMUtility.getTenancyPrefix(tid) + "SQLException in: findByCriteria() method of UserRoleDAO. " +
		        "ERROR: " + e.getMessage () + "; STATE: " + e.getSQLState () +
		        "; CODE: " + e.getErrorCode ();
        	logManager.error (msg, e);
    		e.printStackTrace ();
            throw new VermilionFatalException (msg, 10);
        } finally {
        	// A failure while closing is logged and printed but not rethrown, so it never replaces
        	// the returned permission or the exception already thrown.
        	try {
        		if (rsUserRoleFunction != null) rsUserRoleFunction.close ();
        		if (psUserRoleFunction != null) psUserRoleFunction.close ();
        	} catch ( SQLException se ) {
        		logManager.error (se);
        		se.printStackTrace ();
        	}
        }
    }
}
