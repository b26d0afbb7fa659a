/*
 * Reads and changes a user's role assignments in TBL_USER_ROLE for one tenancy, over the single
 * connection given to the constructor. Each method builds one parameterised statement, binds the
 * tenancy id to every table it touches, runs it, and closes its JDBC objects in a finally block,
 * where a close failure is only logged as a warning. Any SQLException raised while running is
 * logged and rethrown as VermilionFatalException. findByCriteria and removeByCriteria both limit
 * themselves to roles of type ROLE_TYPE_SYSTEM, so the delete clears exactly the set the lookup
 * returns, while createByCriteria inserts whatever roles the caller lists.
 */
package com.tordanor.vrs.core.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.core.biz.data.UserInfoListData;
import com.tordanor.vrs.core.biz.data.ViewUserData;
import com.tordanor.vrs.releasetag.util.UserObject;
import com.tordanor.vrsgwt.shared.common.util.CommonConstants;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Datebase access class for role assignment
 */
public class UserRoleDAO extends AbstractRelationalDAO {
    
    private static Log logManager = LogFactory.getLog (UserRoleDAO.class);

    /**
     * @param dbCon
     * @throws VermilionFatalException
     */
    public UserRoleDAO (Connection dbCon) throws VermilionFatalException {
    	// The connection is kept by AbstractRelationalDAO as dbCon and shared by every method;
    	// nothing in this class closes it.
    	super(dbCon);
    }
    
    /**
     * Gets the users assigned to a role, or only their count.
     * @param tid the tenancy id
     * @param roleId the role to look up
     * @param countOnly if true, returns a single entry holding the count
     * @return ArrayList the users (USER_ID and LOGIN_ID) or the count entry
     * @exception com.tordanor.vrs.common.exception.VermilionNonFatalException, VermilionFatalException
     */
    public ArrayList<UserObject> getUsersAssignedToRole(int tid, int roleId, boolean countOnly) 
    	throws VermilionNonFatalException, VermilionFatalException {
    	logManager.debug("Entering method getUsersAssignedToRole().");
    	LoggableStatement ps = null;
    	ResultSet rs = null;
    	ArrayList<UserObject> userList = new ArrayList<UserObject> ();
    	
    	try {
    		// Both forms share one FROM/WHERE clause; only the list form adds ORDER BY, since the
    		// count form yields a single aggregate row with nothing to sort.
    		String queryString = 
    			(countOnly ? "SELECT COUNT (*) COUNT_NUM " : "SELECT US.USER_ID, US.LOGIN_ID ") +
                "FROM TBL_USER_ROLE UR, TBL_USER US " + 
                "WHERE UR.TID = ? AND US.TID = ? " +
                "AND UR.USER_ID = US.USER_ID AND UR.ROLE_ID = ? " +
                (countOnly ? "" : "ORDER BY US.LOGIN_ID");
            ps = new LoggableStatement ( tid, dbCon, queryString );
            
            int iCounter = 1;
            // The tenancy id is bound twice, once for each joined table, so a user row from
            // another tenancy with the same USER_ID does not match.
            ps.setInt (iCounter++, tid);
            ps.setInt (iCounter++, tid);
            ps.setInt (iCounter++, roleId);
            rs = ps.executeQuery();
            
            if (countOnly) {
            	// In count mode COUNT(*) yields one row even when nothing matches, and the count
            	// is carried in the last UserObject argument while the other fields are left null,
            	// 0 or empty. For example, three assigned users give a list with one entry whose
            	// count is 3, and a role with no users gives one entry with count 0.
            	rs.setFetchSize(1);
            	if (rs.next()) {
            		userList.add(new UserObject(null, 0, "", "", rs.getInt ("COUNT_NUM")));
            	} else {
            		logManager.error (VRMUtility.getTenancyPrefix(tid) + "[getUsersAssignedToRole] No result returned. ");
            	}
            } else {
	            // List mode gives one entry per assignment, in login-id order, with the user id
	            // and login id in the second and third arguments and a count of 0; a role with no
	            // users gives an empty list.
	            while ( rs.next() ) {
	                userList.add(new UserObject(null, rs.getInt ("USER_ID"), rs.getString ("LOGIN_ID"), "", 0));
	            }
            }
            return userList;
        } catch (SQLException e) {
			String msg = VRMUtility.getTenancyPrefix(tid) + "SQLException in getUsersAssignedToRole() method of UserRoleDAO. " + 
				"ERROR: " + e.getMessage() + ";"+ " STATE: " + e.getSQLState() + ";"+ " CODE: "+e.getErrorCode();
			logManager.error ( msg, e );
			// The fixed code 10 travels with the exception, while the SQL state and vendor code
			// appear only in the message text.
			throw new VermilionFatalException (msg, 10);
        } finally {
            try {
        		// The result set is closed before its statement, both inside one try, so a failure
        		// while closing is logged as a warning and never replaces the returned list or the
        		// exception already thrown.
        		if (rs != null) rs.close ();
        		if (ps != null) ps.close ();
            } catch ( SQLException se ){
        		logManager.warn (VRMUtility.getTenancyPrefix(tid) +"[getUsersAssignedToRole] Error closing SQL object. ");
            }
        }
    }
    
    /**
     * Returns the system-type roles assigned to userId in tenancy tid, as ViewUserData entries
     * holding the role id, code and name. DISTINCT keeps each role once even if the join yields it
     * more than once. A user with no such roles gets an empty ViewCompListData rather than null.
     */
    public ViewCompListData findByCriteria (int tid, int userId) 
		throws VermilionNonFatalException, VermilionFatalException {
        logManager.debug ("Entering method findByCriteria().");
        LoggableStatement psViewRole = null;
        ResultSet rsViewRole = null;
        
        ViewCompListData viewCompListData = null;
        
        try {
        	viewCompListData = new ViewCompListData ();
        	ViewUserData userRole = null;
        	
        	StringBuilder queryBuf = new StringBuilder();
            queryBuf.append("SELECT DISTINCT R.ROLE_ID, ");
            queryBuf.append("       R.ROLE_NM, ");
            queryBuf.append("       R.ROLE_CODE_CD ");
            queryBuf.append("FROM   TBL_ROLE R, ");
            queryBuf.append("       TBL_USER_ROLE UR ");
            queryBuf.append("WHERE  R.TID = ? ");
            queryBuf.append("AND    UR.TID = ? ");
            // The role-type constant is joined into the SQL text rather than bound, so only three
            // placeholders remain: tid for TBL_ROLE, tid for TBL_USER_ROLE, then userId.
            queryBuf.append("AND    R.ROLE_TYPE_FG = "
                            + CommonConstants.ROLE_TYPE_SYSTEM
                            + " ");
            queryBuf.append("AND    R.ROLE_ID = UR.ROLE_ID ");
            queryBuf.append("AND    UR.USER_ID = ? ");
            
        	psViewRole = new LoggableStatement (tid, dbCon, (queryBuf.toString()));
        	int iCounter = 1;
        	psViewRole.setInt(iCounter++, tid);
        	psViewRole.setInt(iCounter++, tid);
        	psViewRole.setInt(iCounter++, userId);
			rsViewRole = psViewRole.executeQuery ();
	        while ( rsViewRole.next() ) {
	        	userRole = new ViewUserData ();
		    	userRole.setCompId (rsViewRole.getInt ("ROLE_ID"));
		    	userRole.setCompCode (rsViewRole.getString ("ROLE_CODE_CD"));
		    	userRole.setCompName (rsViewRole.getString ("ROLE_NM"));
		    	viewCompListData.add(userRole);
	        }
	        return viewCompListData;
        } catch ( SQLException e ) {
            logManager.error (VRMUtility.getTenancyPrefix(tid) + "SQLException in: findByCriteria() method of UserRoleDAO. " +
				        "ERROR: " + e.getMessage () + "; STATE: " + e.getSQLState () +
				        "; CODE: " + e.getErrorCode (), e);
            // This method throws with code 307, where getUsersAssignedToRole and createByCriteria
            // use 10.
            throw new VermilionFatalException (VRMUtility.getTenancyPrefix(tid) + "SQL Error while in findByCriteria() method of UserRoleDAO. " +
                    						"ERROR: " + e.getMessage () + "; STATE: " + e.getSQLState () +
                    						"; CODE: " + e.getErrorCode (), 
                    						307);
        } finally {
            try {
		        if(rsViewRole!=null){
		            rsViewRole.close ();
		            rsViewRole=null;
		        }
		        if(psViewRole!=null){
		            psViewRole.close ();
		            psViewRole=null;
		        }
            } catch ( SQLException se ){
        		logManager.warn (VRMUtility.getTenancyPrefix(tid) +"[UserRoleDAO-findByCriteria] Error closing SQL object. ");
            }
        }
    }
    
    /**
     * Inserts one TBL_USER_ROLE row for each role in the user's role list, reusing one prepared
     * statement and rebinding all five parameters for every row. USER_ID comes from getPKUserID
     * while MODIFIEDBY_ID comes from getUserId, and LOCKCOUNT always starts at 0. An empty role
     * list runs no insert. An SQLException stops the loop, and this method leaves any rows
     * inserted before it as they are.
     */
    public void createByCriteria (int tid, UserInfoListData userInfoLD) throws VermilionFatalException, VermilionNonFatalException {
		LoggableStatement psCreateRole=null;
		ViewCompListData viewCompLD = userInfoLD.getRoleListData ();
		int iCounter = 0;
		int iLockCount = 0;
		
		try {
	    	// The date placeholder sits inside the SQL expression returned by
	    	// getSQLFuncFormatDate, so the fifth bound value, the text from
	    	// VRMUtility.getCurrentDate, is passed through that expression.
	    	String queryString="INSERT INTO TBL_USER_ROLE (TID, USER_ID, ROLE_ID, MODIFIEDBY_ID, UPT_DT, LOCKCOUNT) " + 
			"VALUES (?, ?, ?, ?, " +getSQLFuncFormatDate()+ ", ?)";
			
			psCreateRole=new LoggableStatement ( tid, dbCon, queryString );
			
			for ( int i = 0; i < viewCompLD.getSize (); i++ ) {
				// The index is reset on each pass because the previous row advanced it past the
				// last parameter.
				iCounter=1;
				psCreateRole.setInt(iCounter++,tid);
				psCreateRole.setInt(iCounter++,userInfoLD.getUserKeyInfoData ().getPKUserID ());
				int iRoleID = viewCompLD.getCompAt (i).getCompId ();
				psCreateRole.setInt(iCounter++, iRoleID);
		        psCreateRole.setInt(iCounter++,userInfoLD.getUserKeyInfoData ().getUserId ());
				psCreateRole.setString(iCounter++,VRMUtility.getCurrentDate());
				psCreateRole.setInt(iCounter++,iLockCount);
				psCreateRole.executeUpdate();
			}
		} catch ( SQLException e ) {
			logManager.error (VRMUtility.getTenancyPrefix(tid) +
					"VermilionFatalException in: create() method of UserRoleDAO" +
					"ERROR: " + e.getMessage () + "; STATE: " + e.getSQLState () +
					"; CODE: [" + e.getErrorCode () + "]", e);
		    throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) +
		    		"SQL Error while in create() UserRoleDAO." +
		            "ERROR: " + e.getMessage () + "; STATE: " + e.getSQLState () +
		            "; CODE: [" + e.getErrorCode () + "]", 
					10);
		} finally {
			try{
				if(psCreateRole!=null){
				    psCreateRole.close ();
				    psCreateRole=null;
				}
			} catch ( SQLException se ) {
				logManager.warn (VRMUtility.getTenancyPrefix(tid) +"[UserRoleDAO-createByCriteria] Error closing SQL object. ");
			}
		}
    }
    
    /**
     * Deletes only the user's assignments to system-type roles, the same set findByCriteria
     * returns; assignments to roles of any other type stay. The subquery is bound with tid as
     * well, so only roles of the same tenancy qualify. A user with nothing to delete is not an
     * error.
     */
    public void removeByCriteria (int tid, int userID) throws VermilionNonFatalException, VermilionFatalException {
        LoggableStatement psDeleteRole = null;
        
        try {
        	StringBuilder queryBuf = new StringBuilder();
            queryBuf.append("DELETE FROM TBL_USER_ROLE ");
            queryBuf.append("WHERE  TID = ? ");
            queryBuf.append("AND    USER_ID = ? ");
            queryBuf.append("AND    ROLE_ID IN (SELECT ROLE_ID ");
            queryBuf.append("    FROM TBL_ROLE ");
            queryBuf.append("    WHERE TID = ? ");
            queryBuf.append("    AND ROLE_TYPE_FG = "
                            + CommonConstants.ROLE_TYPE_SYSTEM
                            + ") ");
            
            psDeleteRole = new LoggableStatement (tid, dbCon, (queryBuf.toString()));
            
            int iCounter=1;
            psDeleteRole.setInt (iCounter++,tid);
            psDeleteRole.setInt (iCounter++,userID);
            psDeleteRole.setInt (iCounter++,tid);
            psDeleteRole.executeUpdate ();
            
        } catch (SQLException e) {
        	logManager.error (VRMUtility.getTenancyPrefix(tid) + "SQLException in: remove() method of UserRoleDAO. " +
        						 "ERROR: " + e.getMessage (), e );
            // Here the exception code is the database's vendor error code rather than a fixed
            // value.
            throw new VermilionFatalException (VRMUtility.getTenancyPrefix(tid) +
            								   "SQL Error while in remove() UserRoleDAO." +
            								   "ERROR: " + e.getMessage () + "; STATE: " + e.getSQLState () +
            								   "; CODE: " + e.getErrorCode (),e.getErrorCode ());
        } finally {
            try{
                if (psDeleteRole!=null){
                    psDeleteRole.close ();
                    psDeleteRole=null;
                }
            } catch ( SQLException se ){
        		logManager.warn (VRMUtility.getTenancyPrefix(tid) +"[UserRoleDAO-removeByCriteria] Error closing SQL object. ");
            }
        }
    }
}
