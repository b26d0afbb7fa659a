/*
 * Reads and writes role rows in TBL_ROLE and the rows that tie roles to users and entities, always
 * scoped by the tenancy id passed as the first argument to every method. Each method builds its
 * SQL, runs it through a LoggableStatement on the connection held by the base class, and closes
 * its own statements and result sets in a finally block. create inserts a role and, for type 0,
 * links it to workflow engine users and to every entity flagged 2 or 3; store updates it under a
 * lock count check; findByPrimaryKey reads a type 0 role back. The last two methods work on
 * temporary roles: one finds a temporary role whose users are exactly a given list, the other
 * inserts user links for a role. JDBC failures surface as VermilionFatalException, and a missing
 * row, a stale lock count or a duplicate key as VermilionNonFatalException.
 */
package com.tordanor.vrs.core.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.DAOConstants;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.UserConstants;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.core.biz.data.RoleData;
import com.tordanor.vrsgwt.shared.common.util.CommonConstants;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds no state of its own beyond the inherited connection; every method opens and closes its own
 * statements, so one instance can serve several calls in sequence on the same connection.
 */
public class RoleTableDAO extends AbstractRelationalDAO
{
	/**
	 * Shared by all instances; messages are prefixed with VRMUtility.getTenancyPrefix(tid) so log
	 * lines can be told apart per tenancy.
	 */
	private static Log logManager = LogFactory.getLog(RoleTableDAO.class);

	/**
	 * The connection is handed to AbstractRelationalDAO and read back as dbCon by every method;
	 * nothing in this class closes, commits or rolls it back.
	 */
	public RoleTableDAO(Connection dbCon) throws VermilionFatalException
	{
		super(dbCon);

	}

	/**
	 * Loads a non-temporary role by its id.
	 */
	public RoleData findByPrimaryKey(int tid, String strRoleId) throws VermilionNonFatalException, VermilionFatalException
	{
		LoggableStatement psRole = null;
		ResultSet rsRole = null;
		RoleData roleData = null;			
		boolean bRecordFoundFlag = false; 
		try
		{
			roleData = new RoleData();
			StringBuilder queryBuf = new StringBuilder();
			queryBuf.append("SELECT ROLE_ID, ");
			queryBuf.append("       ROLE_TYPE_FG, ");
			queryBuf.append("       ROLE_CODE_CD, ");
			queryBuf.append("       ROLE_NM, ");
			queryBuf.append("       ROLE_RELEASE_TAG_NM, ");
			queryBuf.append("       MODIFIEDBY_ID, ");
			queryBuf.append("       LOCKCOUNT ");
			queryBuf.append("FROM   TBL_ROLE ");
			queryBuf.append("WHERE  TID = ? ");
			queryBuf.append("AND    ROLE_ID = ? ");
			// Only role type 0 matches, so a role of any other type with the same id is reported
			// as not found.
			queryBuf.append("AND    ROLE_TYPE_FG = 0 ");
			psRole = new LoggableStatement(tid, dbCon, queryBuf.toString());
			int iCounter = 1;
			psRole.setInt(iCounter++, tid);
			// strRoleId must hold a decimal integer; otherwise Integer.parseInt throws
			// NumberFormatException, which is unchecked and passes straight through the
			// SQLException handler.
			psRole.setInt(iCounter++, Integer.parseInt(strRoleId));	
			rsRole = psRole.executeQuery();
			// If more than one row matched, each overwrites the fields of the same RoleData, so
			// the last row wins; the flag only records that at least one row was read.
			while(rsRole.next())
			{
				roleData.setCompId(rsRole.getInt("ROLE_ID"));
				roleData.setRoleType(rsRole.getInt("ROLE_TYPE_FG"));	
				roleData.setRoleCode(emptyStringToNull(rsRole.getString("ROLE_CODE_CD")));
				roleData.setCompName(emptyStringToNull(rsRole.getString("ROLE_NM")));
				roleData.setReleaseTag(emptyStringToNull(rsRole.getString("ROLE_RELEASE_TAG_NM")));
				roleData.setUserId(rsRole.getInt("MODIFIEDBY_ID"));
				roleData.setLockCount(rsRole.getInt("LOCKCOUNT"));
				bRecordFoundFlag = true;
			}	

			// No row yields a non-fatal exception with code 8504 rather than a null return, so
			// callers never receive an empty RoleData.
			if (!bRecordFoundFlag)
			{
				logManager.info(VRMUtility.getTenancyPrefix(tid) + "VermilionNonFatalException in:RoleTableDAO"+" findByCriteria()."+"No Record Found for "+ strRoleId);
				throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid)+"Error while getting record ."+" No record found",8504);
			}
			return roleData;
		}
		catch(SQLException e)
		{
			// Any JDBC failure becomes a fatal exception with code 10 whose message carries the
			// SQL state and vendor error code.
			logManager.error(VRMUtility.getTenancyPrefix(tid)+"SQLException in: findByCriteria() method of"+"com.tordanor.vrs.core.db.RoleTableDAO"+"Error Message: "+e.getMessage(),e);
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid)+"SQL Error while in findByCriteria() "+"method of com.tordanor.vrs.core.db.RoleTableDAO."+"Error Message: "+e.getMessage()+"SQL state: "+ e.getSQLState()+"Error code: "+e.getErrorCode(), 10);
		}
		finally
		{
			// Close failures are swallowed so they cannot replace the result or the exception
			// already in flight.
			if (rsRole != null)
			{
				try{rsRole.close();}catch (SQLException sqle){}
			}
			if (psRole != null)
			{
				try{psRole.close();}catch (SQLException sqle){}
			}
		}
	}


	/**
	 * Inserts a role; for role type 0 also links workflow engine users and entity permissions to it.
	 */
	public void create(int tid, RoleData mRoleData) throws VermilionNonFatalException, VermilionFatalException
	{
		logManager.debug("Entering method create().");

		LoggableStatement psCreateRole = null;
		LoggableStatement ps = null;
		LoggableStatement psInsertRole = null;
		LoggableStatement psInsertPerm = null;
		ResultSet rs = null;
		
		try
		{
			// New roles always start at lock count 0, and the same value is written to every
			// linked row inserted below.
			int iLockCount = 0;
			
			StringBuilder queryBuf = new StringBuilder();
			queryBuf.append("INSERT INTO TBL_ROLE (TID, ");
			queryBuf.append("    ROLE_ID, ");
			queryBuf.append("    ROLE_TYPE_FG, ");
			queryBuf.append("    ROLE_CODE_CD, ");
			queryBuf.append("    ROLE_NM, ");
			queryBuf.append("    ROLE_RELEASE_TAG_NM, ");
			queryBuf.append("    UPT_DT, ");
			queryBuf.append("    MODIFIEDBY_ID, ");
			queryBuf.append("    LOCKCOUNT) ");
			// The statement binds nine values though its text shows eight placeholders, so the
			// binding order relies on getSQLFuncFormatDate() contributing one placeholder, filled
			// by VRMUtility.getCurrentDate() at position seven; reordering columns must keep text
			// and bindings in step.
			queryBuf.append("VALUES (?, ?, ?, ?, ?, ?, " + getSQLFuncFormatDate() + ", ?, ?)");
			psCreateRole = new LoggableStatement(tid, dbCon, queryBuf.toString());

			int iCounter = 1;
			psCreateRole.setInt(iCounter++, tid);	
			psCreateRole.setInt(iCounter++, mRoleData.getCompId());
			psCreateRole.setInt(iCounter++, mRoleData.getRoleType());
			psCreateRole.setString(iCounter++, mRoleData.getRoleCode());
			psCreateRole.setString(iCounter++, mRoleData.getCompName());
			psCreateRole.setString(iCounter++, mRoleData.getReleaseTag());
			psCreateRole.setString(iCounter++, VRMUtility.getCurrentDate());
			psCreateRole.setInt(iCounter++, mRoleData.getUserId());
			
			psCreateRole.setInt(iCounter++, iLockCount);
			psCreateRole.executeUpdate();

			// Closing and nulling before psCreateRole is reassigned leaves the finally block only
			// the statement still open.
			psCreateRole.close();
			psCreateRole = null;

			logManager.debug("Insert into TBL_ROLE was successful");
			
			// Only type 0 roles get the user and entity links; any other type gets just the
			// TBL_ROLE row.
			if(mRoleData.getRoleType() == 0)
			{
				// assign all workflow engine users to this new role
				queryBuf = new StringBuilder();
				queryBuf.append("INSERT INTO TBL_USER_ROLE (TID, USER_ID, ROLE_ID, UPT_DT, MODIFIEDBY_ID, LOCKCOUNT) ");
				// TID and USER_ID are copied from each matching TBL_USER row; the bound values
				// fill ROLE_ID, the placeholder inside the date fragment, MODIFIEDBY_ID and
				// LOCKCOUNT, then the two WHERE filters, in that order. Zero matching users
				// inserts nothing and is not an error.
				queryBuf.append("SELECT TID, USER_ID, ?, " + getSQLFuncFormatDate() + ", ?, ? ");
				queryBuf.append("FROM   TBL_USER ");
				queryBuf.append("WHERE  TID = ? ");
				queryBuf.append("AND    USER_TYPE = ?");
				psCreateRole = new LoggableStatement(tid, dbCon, queryBuf.toString());
				iCounter = 1;
				psCreateRole.setInt(iCounter++, mRoleData.getCompId());
				psCreateRole.setString(iCounter++, VRMUtility.getCurrentDate());
				psCreateRole.setInt(iCounter++, mRoleData.getUserId());
				psCreateRole.setInt(iCounter++, iLockCount);
				
				psCreateRole.setInt(iCounter++, tid);
				psCreateRole.setInt(iCounter++, UserConstants.USER_TYPE_WFENGINE.userType());

				psCreateRole.executeUpdate();

				psCreateRole.close();
				psCreateRole = null;

				// Create roles for each entity
				queryBuf = new StringBuilder();
				queryBuf.append("INSERT INTO TBL_ENTITY_DEFINITION_ROLE (TID, ENTITY_ID, ROLE_ID, PERMISSION, MODIFIEDBY_ID, UPT_DT, LOCKCOUNT) ");
				queryBuf.append("VALUES (?, ?, ?, ?, ?, " + getSQLFuncFormatDate() + ", ?)");
				// Both insert statements are prepared once, before the entity loop, and rebound
				// for each entity row.
				psInsertRole = new LoggableStatement(tid, dbCon, queryBuf.toString());
				
				// Create entity permissions
				queryBuf = new StringBuilder();
				queryBuf.append("INSERT INTO TBL_ENTITY_DATA_PERM (TID, ENTITY_ID, ROLE_ID, PERMISSION, MODIFIEDBY_ID, UPT_DT, LOCKCOUNT) ");
				queryBuf.append("VALUES (?, ?, ?, ?, ?, " + getSQLFuncFormatDate() + ", ?)");
				psInsertPerm = new LoggableStatement(tid, dbCon, queryBuf.toString());

				queryBuf = new StringBuilder();
				queryBuf.append("SELECT ENTITY_ID, PRIMARY_ENTITY_FG ");
				queryBuf.append("FROM   TBL_ENTITY ");
				queryBuf.append("WHERE  TID = ? ");
				queryBuf.append("AND    (PRIMARY_ENTITY_FG = ? OR PRIMARY_ENTITY_FG = ?)");
				ps = new LoggableStatement(tid, dbCon, queryBuf.toString());
				iCounter = 1;
				ps.setInt(iCounter++, tid);	
				// Only entities whose PRIMARY_ENTITY_FG is 2 or 3 are linked; each yields exactly
				// one row in each of the two tables.
				ps.setInt(iCounter++, 2);
				ps.setInt(iCounter++, 3);
				rs = ps.executeQuery();
				while(rs.next())
				{
					// Definition-role rows always get permission 1; the value changes only after
					// that insert, for the data permission row.
					int iPermission = 1;
					int iEntityID = rs.getInt("ENTITY_ID");

					iCounter = 1;
					psInsertRole.setInt(iCounter++, tid);
					psInsertRole.setInt(iCounter++, iEntityID);
					psInsertRole.setInt(iCounter++, mRoleData.getCompId());
					psInsertRole.setInt(iCounter++, iPermission);
					psInsertRole.setInt(iCounter++, mRoleData.getUserId());
					psInsertRole.setString(iCounter++, VRMUtility.getCurrentDate());
					psInsertRole.setInt(iCounter++, iLockCount);
					
					psInsertRole.executeUpdate();
					
					// For example an entity with flag 2 gets permission 1 in
					// TBL_ENTITY_DEFINITION_ROLE and 2 in TBL_ENTITY_DATA_PERM, while flag 3 gets
					// 1 in both.
					if(rs.getInt("PRIMARY_ENTITY_FG") == 2)
					{
						iPermission = 2;
					}
					else if(rs.getInt("PRIMARY_ENTITY_FG") == 3)
					{
						iPermission = 1;
					}
					
					// create the entity permission
					iCounter = 1;
					psInsertPerm.setInt(iCounter++, tid);
					psInsertPerm.setInt(iCounter++, iEntityID);
					psInsertPerm.setInt(iCounter++, mRoleData.getCompId());
					psInsertPerm.setInt(iCounter++, iPermission);
					psInsertPerm.setInt(iCounter++, mRoleData.getUserId());
					psInsertPerm.setString(iCounter++, VRMUtility.getCurrentDate());
					psInsertPerm.setInt(iCounter++, iLockCount);
					psInsertPerm.executeUpdate();
				}
			}
		}
		catch (SQLException e)
		{
			// A duplicate key from any insert here, including the user and entity links, becomes
			// non-fatal code 4; rows inserted earlier in this call stay on the connection, since
			// no rollback is issued.
			if (isThisSQLError(DAOConstants.SQL_DUP_VAL_ON_INDEX, e))
			{
				logManager.error(VRMUtility.getTenancyPrefix(tid) + "SQLException in create() method of RoleTableDAO for Role Name [" + mRoleData.getCompName() + "]"+"Error Message: " +e.getMessage()+"SQL state: " + e.getSQLState() + "Error code: [" + e.getErrorCode()+"]");

				throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + "SQLException in: create() RoleTableDAO for Role Name [" + mRoleData.getCompName() + "]"+"Error Message: " +e.getMessage()+"SQL state: " + e.getSQLState() + "Error code: [" + e.getErrorCode() + "]", 4);
			}

			// Every other SQL error is fatal with code 10.
			logManager.error(VRMUtility.getTenancyPrefix(tid) + "SQLException in: create() method of RoleTableDAO"+"Error Message: " +e.getMessage()+"SQL state: " + e.getSQLState() + "Error code: [" + e.getErrorCode()+"]",e);

			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "SQL Error while in create() RoleTableDAO." +"Error Message: "+e.getMessage()+"SQL state: " + e.getSQLState()+"Error code: [" + e.getErrorCode() + "]", 10);
		}
		finally
		{
			// Each resource is closed in its own guarded step so one failed close does not stop
			// the rest.
			if (rs != null)
			{
			   try{rs.close();}catch (SQLException sqle){}
			}
			if (ps != null)
			{
				try{ps.close();}catch (SQLException sqle){}
			}
			if (psCreateRole != null)
			{
			   try{psCreateRole.close();}catch (SQLException sqle){}
			}
			if (psInsertRole != null)
			{
				try{psInsertRole.close();}catch (SQLException sqle){}
			}
			if (psInsertPerm != null)
			{
				try{psInsertPerm.close();}catch (SQLException sqle){}
			}
		}
	}
	
	
	/**
	 * Updates a role after checking its lock count against the stored one.
	 */
	public void store(int tid, RoleData mRoleData) throws VermilionNonFatalException, VermilionFatalException
	{
		logManager.debug("Entering method store().");
		LoggableStatement psQueryRole = null;
		LoggableStatement psModifyRole = null;
		ResultSet rsLockCount = null;
		boolean bRecordFoundFlag = false;
		try
		{
			// The caller's RoleData must carry the lock count it read earlier; the stored value is
			// read first and compared before anything is written. Unlike findByPrimaryKey, this
			// lookup does not filter on ROLE_TYPE_FG.
			StringBuilder queryBuf = new StringBuilder();
			queryBuf.append("SELECT LOCKCOUNT ");
			queryBuf.append("FROM   TBL_ROLE ");
			queryBuf.append("WHERE  TID = ? ");
			queryBuf.append("AND    ROLE_ID = ?");
			psQueryRole = new LoggableStatement(tid, dbCon, queryBuf.toString());
			int iCounter = 1;
			psQueryRole.setInt(iCounter++, tid);
			psQueryRole.setInt(iCounter++, mRoleData.getCompId());
			rsLockCount = psQueryRole.executeQuery();
			int intLockCount = 0;
			while (rsLockCount.next())
			{
				intLockCount = rsLockCount.getInt("LOCKCOUNT");
				bRecordFoundFlag = true;
			}
			// Closed and nulled here so the finally block skips it.
			if (rsLockCount != null)
			{
				rsLockCount.close();
				rsLockCount = null;
			}
			// A missing role gives non-fatal code 8601; a lock count mismatch gives non-fatal code
			// 9, and in both cases nothing is written.
			if (!bRecordFoundFlag)
			{
				throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + "Record Not Found", 8601);
			}

			if (intLockCount != mRoleData.getLockCount())
			{
				logManager.info(VRMUtility.getTenancyPrefix(tid) + "VermilionNonFatalException in: store() method of RoleTableDAO. Error Message: Record Already Modified");
				throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + "Record is already modified by a different user.", 9);
			}
			// lock count wraps around at 1000
			++intLockCount;
			// For example a stored and matching count of 999 is written back as 0, while 41
			// becomes 42.
			if (intLockCount >= 1000)
			{
				intLockCount = 0;
			}
			queryBuf = new StringBuilder();
			queryBuf.append("UPDATE TBL_ROLE ");
			// ROLE_TYPE_FG and ROLE_ID are not updated, so a role keeps its type. The new lock
			// count is not copied back into mRoleData, so a second store with the same object
			// fails the check with code 9.
			queryBuf.append("SET    ROLE_CODE_CD = ?, ");
			queryBuf.append("       ROLE_NM = ?, ");
			queryBuf.append("       ROLE_RELEASE_TAG_NM = ?, ");
			queryBuf.append("       UPT_DT = " + getSQLFuncFormatDate() + ", ");
			queryBuf.append("       MODIFIEDBY_ID = ?, ");
			queryBuf.append("       LOCKCOUNT = ? ");
			queryBuf.append("WHERE  TID = ? ");
			queryBuf.append("AND    ROLE_ID = ?");
			psModifyRole = new LoggableStatement(tid, dbCon, queryBuf.toString());
			iCounter = 1;
			psModifyRole.setString(iCounter++, mRoleData.getRoleCode());
			psModifyRole.setString(iCounter++, mRoleData.getCompName());
			psModifyRole.setString(iCounter++, mRoleData.getReleaseTag());
			// As in create, the date string fills the placeholder inside the
			// getSQLFuncFormatDate() fragment, so it is bound between the release tag and
			// MODIFIEDBY_ID.
			psModifyRole.setString(iCounter++, VRMUtility.getCurrentDate());
			psModifyRole.setInt(iCounter++, mRoleData.getUserId());
			psModifyRole.setInt(iCounter++, intLockCount);
			psModifyRole.setInt(iCounter++, tid);
			psModifyRole.setInt(iCounter++, mRoleData.getCompId());
			psModifyRole.executeUpdate();
		}
		catch (SQLException e)
		{
			// As in create, a duplicate key maps to non-fatal code 4 and any other SQL error to
			// fatal code 10.
			if (isThisSQLError(DAOConstants.SQL_DUP_VAL_ON_INDEX, e))
			{
				logManager.error(VRMUtility.getTenancyPrefix(tid) + "SQLException in store() method of RoleTableDAO for Role Name [" + mRoleData.getCompName() + "]" + "Error Message: " + e.getMessage() + "SQL state: " + e.getSQLState() + "Error code: [" + e.getErrorCode() + "]");
				throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + "SQLException in: store() RoleTableDAO for Role Name [" + mRoleData.getCompName() + "]" + "Error Message: " + e.getMessage() + "SQL state: " + e.getSQLState() + "Error code: [" + e.getErrorCode() + "]", 4);
			}

			logManager.error(VRMUtility.getTenancyPrefix(tid) + "SQLException in: store() method of RoleTableDAO"+"Error Message: " +e.getMessage()+"SQL state: " + e.getSQLState() + "Error code: [" + e.getErrorCode()+"]",e);

			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "SQL Error while in () RoleTableDAO." +"Error Message: "+e.getMessage()+"SQL state: " + e.getSQLState()+"Error code: [" + e.getErrorCode() + "]", 10);
		}
		finally
		{
			if (rsLockCount != null)
			{
			   try{rsLockCount.close();}catch (SQLException sqle){}
			}
			if (psQueryRole != null)
			{
			   try{psQueryRole.close();}catch (SQLException sqle){}
			}
			if (psModifyRole != null)
			{
			   try{psModifyRole.close();}catch (SQLException sqle){}
			}			
			logManager.debug("Exiting method store().");
		}
	}
	
	/**
	 * Inserts one TBL_USER_ROLE row per id in roleUserIds for role roleId; those ids go to
	 * USER_ID, while userId is recorded as MODIFIEDBY_ID with lock count 0. An empty list inserts
	 * nothing, a null list or null element throws NullPointerException, and any SQL error,
	 * duplicate keys included, is fatal here.
	 */
	public void createTemporaryRoleUsers(int tid, int userId, int roleId, ArrayList<Integer> roleUserIds) throws VermilionFatalException
	{
		LoggableStatement psCreateRoleUser = null;
		try
		{
			StringBuilder queryBuf = new StringBuilder();
			queryBuf.append("INSERT INTO TBL_USER_ROLE (TID, ");
			queryBuf.append("    ROLE_ID, ");
			queryBuf.append("    USER_ID, ");
			queryBuf.append("    MODIFIEDBY_ID, ");
			queryBuf.append("    UPT_DT, ");
			queryBuf.append("    LOCKCOUNT) ");
			queryBuf.append("VALUES (?, ?, ?, ?, ");
			queryBuf.append(getSQLFuncFormatDate());
			queryBuf.append(", ?)");
			psCreateRoleUser = new LoggableStatement(tid, dbCon, queryBuf.toString());

			// One statement is prepared and rebound per id; a failure part-way leaves earlier rows
			// on the connection, since nothing here rolls back.
			for (int roleUserId : roleUserIds)
			{
				int iCounter = 1;
				psCreateRoleUser.setInt(iCounter++, tid);
				psCreateRoleUser.setInt(iCounter++, roleId);
				psCreateRoleUser.setInt(iCounter++, roleUserId);
				psCreateRoleUser.setInt(iCounter++, userId);
				psCreateRoleUser.setString(iCounter++, VRMUtility.getCurrentDate());
				psCreateRoleUser.setInt(iCounter++, 0);
				psCreateRoleUser.executeUpdate();			
			}	
		}
		catch (SQLException e)
		{
			
			logManager.error(VRMUtility.getTenancyPrefix(tid) + "VermilionFatalException in: createTemporaryRoleUsers() method of RoleTableDAO"+"ERROR: " +e.getMessage()+"; STATE: " + e.getSQLState() + "; CODE: [" + e.getErrorCode() + "]",e);

			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "SQL Error in createTemporaryRoleUsers() method of RoleTableDAO." +"ERROR: "+e.getMessage()+"; STATE: " + e.getSQLState()+"; CODE: [" + e.getErrorCode() + "]", 10);
		}
		finally
		{
			try
			{
				if (psCreateRoleUser != null)
				{
					psCreateRoleUser.close();
				}
			} catch (SQLException se){/*Statement not closed properly, no need to send message*/}
		}		
	}
	
	/**
	 * Returns the id of a temporary role whose linked users are exactly the ids in roleUserIds, or
	 * 0 when the list is null or empty or no role matches. With expiryDays above zero the role
	 * must also pass the recency and schedule test built below; zero or negative expiryDays skips
	 * that test.
	 */
	public int getMatchingTemporaryRole(int tid, ArrayList<Integer> roleUserIds, int expiryDays) throws VermilionFatalException
	{
		LoggableStatement psRole = null;
		ResultSet rsRole = null;
		int matchingRoleId = 0;
		
		try
		{
			if (roleUserIds != null && roleUserIds.size() > 0)
			{
				// ArrayList.toString gives "[5, 9]"; dropping the first and last characters leaves
				// "5, 9", the comma-separated form passed to getNotInClause.
				String roleUserIdsInString = roleUserIds.toString();
				roleUserIdsInString = roleUserIdsInString.substring(1, roleUserIdsInString.length() - 1);
				StringBuilder queryBuf = new StringBuilder();
				queryBuf.append("SELECT R.ROLE_ID ");
				queryBuf.append("FROM   TBL_ROLE R ");
				queryBuf.append("WHERE  R.TID = ? ");
				queryBuf.append("AND    R.ROLE_TYPE_FG = " + CommonConstants.ROLE_TYPE_TEMPORARY + " ");
				// One EXISTS per id requires every listed user to be linked to the role; ids are
				// appended as integers, so tid is the only bind parameter.
				for (int roleUserId : roleUserIds)
				{
					queryBuf.append("AND EXISTS (SELECT NULL ");
					queryBuf.append("    FROM   TBL_USER_ROLE UR ");
					queryBuf.append("    WHERE  UR.TID = R.TID ");
					queryBuf.append("    AND    UR.ROLE_ID = R.ROLE_ID ");
					queryBuf.append("    AND    UR.USER_ID = " + roleUserId + ") ");
				}
				// The NOT EXISTS rejects roles that also hold users outside the list, so with ids
				// 5 and 9 a role holding users 5, 9 and 12 is skipped while one holding exactly 5
				// and 9 matches.
				queryBuf.append("AND NOT EXISTS (SELECT NULL ");
				queryBuf.append("    FROM   TBL_USER_ROLE UR ");
				queryBuf.append("    WHERE  UR.TID = R.TID ");
				queryBuf.append("    AND    UR.ROLE_ID = R.ROLE_ID ");
				queryBuf.append("    AND ");
				queryBuf.append(getNotInClause("UR.USER_ID", roleUserIdsInString));
				queryBuf.append(") ");
				if (expiryDays > 0)
				{
					// format into our approved format for updated date in JAVA
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

					Calendar cal = new GregorianCalendar();
					// For example with expiryDays 7 the calendar moves back seven days from now,
					// and that moment is formatted as yyyy-MM-dd HH:mm:ss for the schedule date
					// comparison.
					cal.add(Calendar.DATE, -expiryDays);
					Date dtANewDate = cal.getTime();

					// now format date
					String strNewDate = formatter.format(dtANewDate);

					// build clause to check date of role and status of schedule
					queryBuf.append("AND  (R.UPT_DT > " + getSQLFuncFormatColDate("'" + getCurrentTimeMinusMinutes(tid, 720) + "'"));
					// The role passes if its own UPT_DT is after the time from
					// getCurrentTimeMinusMinutes(tid, 720), or if some task currently on this role
					// belongs to a schedule whose status code is not '3' or '6', or whose UPT_DT
					// is after the cutoff computed above.
					queryBuf.append("      OR EXISTS (SELECT S.SCHEDULE_ID ");
					queryBuf.append("    FROM   TBL_WF_SCHEDULE S, TBL_WF_TASKS T ");
					queryBuf.append("    WHERE  S.TID = R.TID ");
					queryBuf.append("    AND    T.TID = R.TID ");
					queryBuf.append("    AND    T.CURRENT_ROLE_ID = R.ROLE_ID ");
					queryBuf.append("    AND    S.SCHEDULE_ID = T.SCHEDULE_ID ");
					queryBuf.append("    AND    (S.SCHEDULE_STATUS_CD NOT IN ('3', '6') ");
					queryBuf.append("            OR ");
					queryBuf.append("            S.UPT_DT > " + getSQLFuncFormatColDate("'" + strNewDate + "'") + ")))");
				}
				psRole = new LoggableStatement(tid, dbCon, queryBuf.toString());
				int iCounter = 1;
				psRole.setInt(iCounter++, tid);
				rsRole = psRole.executeQuery();
				// Only the first row is read; when several roles match, which one is returned
				// depends on the database's row order, since the query has no ORDER BY.
				if (rsRole.next())
				{
					matchingRoleId = rsRole.getInt("ROLE_ID");
				}
			}
			return matchingRoleId;
		}
		catch(SQLException e)
		{
			// Every SQL error is fatal with code 10; no outcome of this method is reported as
			// non-fatal.
			logManager.error(VRMUtility.getTenancyPrefix(tid) + "SQLException in getMatchingTemporaryRole() method of RoleTableDAO. Error Message: " + e.getMessage(), e);
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "SQL Error in getMatchingTemporaryRole() method of RoleTableDAO. Error Message: " + e.getMessage() + ", SQL state: " + e.getSQLState() + ", Error code: " + e.getErrorCode(), 10);
		}
		finally
		{
			if (rsRole != null)
			{
				try{rsRole.close();}catch (SQLException sqle){}
			}
			if (psRole != null)
			{
				try{psRole.close();}catch (SQLException sqle){}
			}
		}
	}
}
