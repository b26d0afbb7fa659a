/*
 * Looks up the system-type roles assigned to a user in a tenant and returns them as id/name pairs
 * in a ViewCompListData. The query joins user-role rows to role rows for the tenant, keeps only
 * the system role type, binds tenant and user id, and turns each row into a ViewCompData. An empty
 * result is raised as VermilionNonFatalException with code 8504 so the caller can decide what to
 * do. SQL errors are fatal with code 10 unless their vendor code is 8504, and a user id that is
 * not a number is fatal with code 14104. The statement is a plain PreparedStatement on the
 * connection that the superclass keeps.
 */
package com.tordanor.vrs.reportdefinition.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrsgwt.shared.common.util.CommonConstants;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

//*****************************************************************************
//**** Application Name      :  Vermilion Reporting Suite
//**** 
//**** Class Name            : 
//****                       com.tordanor.vrs.reportdefinition.biz.db.
//****   										UserRolesDAO
//**** 
//**** Description           :  This class is a data access object class
//****                         that gets the system roles of a user
//****                         from the database
//**** 
//**** Methods Implemented   : ~ findByCriteria() ~ Finds the List
//****                      				
//****                        Inputs  : tenant id, user id
//**** 
//****                        Return  : ViewCompListData object
//**** 
//**** ~ If no roles are found, it throws a 
//**** VermilionNonFatalException to allow its caller to take a decision
//*****************************************************************************
public class UserRolesDAO extends AbstractRelationalDAO {
	
	/** initialize the logging mechanism for this class */
	private static Log log = LogFactory.getLog(UserRolesDAO.class);
	
	/**
	 * This is the default constructor
	 * 
	 * @param dbCon - Connection, the DB Connection
	 * 
	 * @throws VermilionFatalException
	 */
	
	public UserRolesDAO(Connection dbCon) throws VermilionFatalException {
		
		// The superclass keeps the connection; findByCriteria uses it through the inherited dbCon
		// field.
		super(dbCon);
		
	} // close constructor
	
	/**
	 * This method finds the system roles of the given User.
	 * 
	 * @param tid - the tenant id of the invoking session
	 * @param strUser_ID - String Id of the searched User
	 * 
	 * @return - ViewCompListData the list of user roles 
	 *
	 * @throws VermilionNonFatalException If there isn't a matching record
	 * @throws VermilionFatalException On any other SQLException or an invalid user id
	 */
	
	public ViewCompListData findByCriteria(int tid, String strUser_ID)
	  throws VermilionNonFatalException, 
			 VermilionFatalException {

		// Each call logs entry at info level here and exit at debug level in the finally block.
		log.info(VRMUtility.getTenancyPrefix(tid) + "Entering method findByCriteria().");
		
		/** Variable Section -- Begin */
		/** Create and initialize the necessary variables */
		String strUserID = null;
		
		PreparedStatement psGetRoles = null; 
		
		ResultSet rsGetRoles = null;
		
		// Query String Builder
		StringBuilder sbQry = null;
		
		// ViewCompListData to hold the role names with id.
		ViewCompListData mRolesList = new ViewCompListData();
		
		// ViewCompData to hold one role name with id.
		ViewCompData     mRoleData;
		
		/** Variable Section -- End */
		
		try {
			// Set the User search criteria to local string
			strUserID = strUser_ID;

			
			// Begin building the query
			sbQry = new StringBuilder();
			
/***** Build the select clause *************************************************/
			sbQry.append("SELECT  UR.ROLE_ID ROLEID, ");
			// The aliases ROLEID and ROLE_NAME are the names the loop reads, so renaming one here
			// means changing the matching getInt or getString call too.
			sbQry.append("        ROLE.ROLE_NAME_NM ROLE_NAME ");
			
/***** Build the from Clause ***************************************************/
			sbQry.append("FROM    TBL_ROLE ROLE, ");
			sbQry.append("        TBL_USER_ROLE UR ");
			
/***** Build the where Clause Part1 ********************************************/
			sbQry.append("WHERE   ROLE.TID = ? ");
			// Both tables are filtered on the same tenant. Bind order is ROLE.TID, UR.TID and then
			// UR.USER_ID.
			sbQry.append("AND     UR.TID = ? ");
			sbQry.append("AND     UR.USER_ID = ? ");
			sbQry.append("AND     UR.ROLE_ID = ROLE.ROLE_ID ");
			// The role type is joined into the SQL text as a constant instead of being bound, so
			// only system-type roles are returned.
			sbQry.append("AND     ROLE.ROLE_TYPE_FG = " + CommonConstants.ROLE_TYPE_SYSTEM + " ");
						
			// Preparing the statement
			psGetRoles = dbCon.prepareStatement(sbQry.toString());
			int counter = 1;

			// setting tid and user id for getting the list of roles
			psGetRoles.setInt(counter++, tid);
			psGetRoles.setInt(counter++, tid);
			// The user id arrives as a string and is parsed here. Non-numeric or null input throws
			// NumberFormatException, which the second catch turns into a fatal error.
			psGetRoles.setInt(counter++, Integer.parseInt(strUserID));
			
			// Execute the statement 
			rsGetRoles = psGetRoles.executeQuery();

			// Now read the result set into the list of roles
			int recCount = 0;
			// Each row gives one ViewCompData with the role id and name, in the order the database
			// returns them, since the query has no ORDER BY.
			while (rsGetRoles.next()) {
				++recCount;
				mRoleData = new ViewCompData();
				
				mRoleData.setCompId(rsGetRoles.getInt("ROLEID"));
				mRoleData.setCompName(emptyStringToNull(rsGetRoles.getString("ROLE_NAME")));;
				mRolesList.add(mRoleData);
			}
			
			// check the recCount
			if (recCount == 0) {
				log.info(VRMUtility.getTenancyPrefix(tid) + "No Roles Found in database");
				
				throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) +
						                             "No Roles Found", 
						                             8504);
			}// but what if, no records were found ??
			
			// The return happens inside the try block, so the finally block closes the resources
			// before the list reaches the caller.
			return mRolesList;
		}	// try block 
		catch (SQLException e) {
			// A vendor error code of 8504 is treated as "nothing found" and raised as non-fatal
			// with the same 8504 code used for an empty result, so callers test one code for both
			// cases.
			if (e.getErrorCode() == 8504) {
				log.info(VRMUtility.getTenancyPrefix(tid) + "SQLException in: findByCriteria() method of" +
						  "com.tordanor.vrs.reportdefinition.biz.db." +
						  "UserRolesDAO " + " Error Message: " + 
						  e.getMessage() +
						  "SQL state: " + e.getSQLState() +
						  "Error code: [" + e.getErrorCode() + "]");
				throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) +
						                             "SQLException in: findByCriteria() " +
	                                                 "method of " +
	                                                 "com.tordanor.vrs.reportdefinition.biz.db." +
	                                                 "UserRolesDAO " +
	                                                 "Error Message: " + e.getMessage() +
	                                                 "SQL state: " + e.getSQLState() +
	                                                 "Error code: [" + e.getErrorCode() + "]", 
	                                                 8504);
	
			} // no matching Roles found : non fatal - but return back to the caller with the
			  //                            SQL code for no record so that the caller knows what to do
			
			// any other section is by default a fatal error. If needed these can
			// be trapped and thrown back to the caller accordingly
			log.error(VRMUtility.getTenancyPrefix(tid) + "SQLException in: findByCriteria() method of" +
					  "com.tordanor.vrs.reportdefinition.biz.db." +
					  "UserRolesDAO" + "Error Message: " + 
					  e.getMessage() +
					  "SQL state: " + e.getSQLState() +
					  "Error code: [" + e.getErrorCode() + "]", e);
			// Every other SQL failure is logged at error level with the cause and raised as fatal
			// with code 10.
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) +
					                          "SQL Error while in " +
					                          "findbyCriteria() method in UserRolesDAO" +
					                          "of com.tordanor.vrs.reportdefinition.biz.db." +
					                          "UserRolesDAO" +
					                          " Error Message =>" + 
					                          e.getMessage() +
					                          "SQL state: " + e.getSQLState() +
					                          "Error code: [" + e.getErrorCode() + "]",
					                          10);
		}// close the catch block
		catch (NumberFormatException e) {
			log.info(VRMUtility.getTenancyPrefix(tid) + "NumberFormatException in UserRolesDAO.findByCriteria " + 
				     e.getMessage());
			// A bad user id is logged at info level and raised as fatal with code 14104, keeping
			// the cause.
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) +
					                          "NumberFormatException in " +
						                      "of com.tordanor.vrs.reportdefinition.biz.db." +
						                      "UserRolesDAO. " +
						                      e.getMessage(),
						                      14104,
						                      e);
		}// close the catch block 
		finally {
			// Close failures are ignored so they don't hide an exception already thrown. Setting
			// the variable to null here has no effect past this method.
			if (rsGetRoles != null) {
				try {
					rsGetRoles.close();
					rsGetRoles = null;
				} // the resultset can be closed
				catch (SQLException sqle) {}
			}// the resultset is not null
			
			if (psGetRoles != null) {
				try {
					psGetRoles.close();
					psGetRoles = null;
				} // the preparedstatement can be closed
				catch (SQLException sqle) {}
			}// the preparedstatement is not null
			
			// This runs on every exit, whether the method returns, finds no roles or throws.
			log.debug("Exiting method findByCriteria().");
		}// close the finally block
	}// close findByCriteria
		
} // close class
