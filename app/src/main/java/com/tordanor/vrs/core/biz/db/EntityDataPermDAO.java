/*
 * Reads, inserts and deletes the per-role data permissions of one entity for tenant tid, using the
 * connection held by AbstractRelationalDAO. findByCriteria lists the system roles that hold a
 * permission row for an entity. createByCriteria writes one row for each role in an
 * EntityListData, and removeByCriteria deletes every row of an entity. Inserting a role that is
 * already present is handled as a duplicate-key fatal error, so existing rows must be removed
 * before the same roles are written again. Statements are closed in finally, and every
 * SQLException becomes a VermilionFatalException.
 */
package com.tordanor.vrs.core.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.DAOConstants;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.core.biz.data.EntityListData;
import com.tordanor.vrsgwt.shared.common.util.CommonConstants;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EntityDataPermDAO extends AbstractRelationalDAO 
{
	private static Log logManager = LogFactory.getLog(EntityDataPermDAO.class);

	public EntityDataPermDAO(Connection dbCon) throws VermilionFatalException
	{
		super(dbCon);
	}
	
	/**
	 * Only compId of entityData is used. tid is bound twice because both joined tables are
	 * filtered by tenant. The system role type is spliced into the text from a constant rather
	 * than bound. An entity with no rows yields an empty list, and the roles come back ordered by
	 * name.
	 */
	public ViewCompListData findByCriteria(int tid, ViewCompData entityData)
		throws VermilionFatalException, VermilionNonFatalException
	{
		LoggableStatement ps = null;
		ResultSet rs = null;
		String strQueryString = null;

		ViewCompListData entityDataRolesLD = new ViewCompListData();
		
		try
		{
			strQueryString = "SELECT DISTINCT ROLE.ROLE_ID, " +
							 "ROLE.ROLE_NM, " +
							 "ROLE.ROLE_CODE_CD, " +
							 "ENTITY.PERMISSION, " +
							 "       ENTITY.MODIFIEDBY_ID, " +
							 "ENTITY.LOCKCOUNT " + 
							 " FROM  TBL_ROLE ROLE, " +
							 "TBL_ENTITY_DATA_PERM ENTITY " +
							 " WHERE ROLE.TID = ? " +
							 "AND ENTITY.TID = ? " +
							 "AND ENTITY.ENTITY_ID = ? " +
						 	 " AND   ROLE.ROLE_ID = ENTITY.ROLE_ID " +
						 	 " AND   ROLE.ROLE_TYPE_FG = " + CommonConstants.ROLE_TYPE_SYSTEM + " " +
						 	 " ORDER BY ROLE.ROLE_NM ";
			
			ps = new LoggableStatement(tid, dbCon, strQueryString);
			
			int iCounter = 1;
			ps.setInt(iCounter++, tid);
			ps.setInt(iCounter++, tid);
			ps.setInt(iCounter++,   entityData.getCompId());
			
			rs = ps.executeQuery();
			while (rs.next())
			{
				ViewCompData entityRole = new ViewCompData();
				entityRole.setCompId(rs.getInt("ROLE_ID"));
				entityRole.setCompName(emptyStringToNull(rs.getString("ROLE_NM")));
				entityRole.setCompCode(rs.getString("ROLE_CODE_CD"));
				// The permission, the last modifier and the lock count are carried in
				// ViewCompData's general fields, alongside the role's id, name and code.
				entityRole.setPermission(rs.getInt("PERMISSION"));
				entityRole.setUserId(rs.getInt("MODIFIEDBY_ID"));
				entityRole.setLockCount(rs.getInt("LOCKCOUNT"));
				entityDataRolesLD.add(entityRole);
			}           
		}
		catch (SQLException e)
		{
			logManager.error(VRMUtility.getTenancyPrefix(tid) + "Error in EntityDataDAO.findByCriteria(). ERROR: " + e.getMessage(), e);
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "SQL Error in EntityDataPermDAO.findByCriteria(). ERROR: " + 
				e.getMessage() + "; STATE: " + e.getSQLState() + "; CODE: " + e.getErrorCode(), e.getErrorCode());
		}
		finally
		{
			if (rs != null)
				try
				{
					rs.close();
				}
				catch (SQLException se)
				{
				}
			if (ps != null)
				try
				{
					ps.close();
				}
				catch (SQLException se)
				{
				}
		}	
		// This is reached only when no exception was thrown, so a caller never receives a partly
		// filled list alongside an error.
		return entityDataRolesLD;
	}
	
	/**
	 * One prepared statement is reused for every role in entityInfoLD, and each new row starts
	 * with a lock count of 0. A null role list means zero inserts, although the statement is still
	 * prepared and closed.
	 */
	public void createByCriteria(int tid, EntityListData entityInfoLD)
		throws VermilionFatalException, VermilionNonFatalException
	{
		LoggableStatement psDataRole = null;
		ViewCompListData entityDataRolesLD = entityInfoLD.getEntityDataPermRoles();
		int iLockCount = 0;
		int iEntityID = entityInfoLD.getEntityInfo().getEntityID();
		int iModifiedBy = entityInfoLD.getEntityInfo().getUserId();
		int iRoleCount = 0;
		String strQueryString =  "INSERT INTO TBL_ENTITY_DATA_PERM " + 
			"(TID, ENTITY_ID, ROLE_ID, PERMISSION, MODIFIEDBY_ID, UPT_DT, LOCKCOUNT) VALUES " +
			"( ?, ?, ?, ?, ?," + getSQLFuncFormatDate() + ", ? )";
		try
		{
			if(entityDataRolesLD != null)
			{
				iRoleCount = entityDataRolesLD.getSize();
			}
			psDataRole = new LoggableStatement(tid, dbCon, strQueryString);
			// Each row is a separate executeUpdate, so if role k fails, the rows before it remain
			// written unless the connection's transaction is rolled back.
			for(int i = 0; i < iRoleCount; i++)
			{
				logManager.info(VRMUtility.getTenancyPrefix(tid) + "Inside insert Loop");
				int iCounter = 1;
				logManager.info(VRMUtility.getTenancyPrefix(tid) + "Setting parameters");
				psDataRole.setInt(iCounter++, tid);
				psDataRole.setInt(iCounter++, iEntityID);
				logManager.info(VRMUtility.getTenancyPrefix(tid) + "EntityID: " + iEntityID);
				// The role id and permission come from the i-th list entry, while tid, entity id
				// and modifier are the same for every row.
				psDataRole.setInt(iCounter++, entityDataRolesLD.getCompAt(i).getCompId());
				logManager.info(VRMUtility.getTenancyPrefix(tid) + "RoleID:" + entityDataRolesLD.getCompAt(i).getCompId());
				psDataRole.setInt(iCounter++, entityDataRolesLD.getCompAt(i).getPermission());
				psDataRole.setInt(iCounter++, iModifiedBy);
				psDataRole.setString(iCounter++, VRMUtility.getCurrentDate());
				psDataRole.setInt(iCounter++, iLockCount);
				logManager.info(VRMUtility.getTenancyPrefix(tid) + "After setting parameters");
				psDataRole.executeUpdate();
			}
		}
		catch (SQLException e)
		{
			// A duplicate-key violation is given the fixed code 4 instead of the driver's error
			// code, so callers can single it out; both paths are fatal.
			if (isThisSQLError(DAOConstants.SQL_DUP_VAL_ON_INDEX, e))
			{
				logManager.error(VRMUtility.getTenancyPrefix(tid) + "SQLException: Unique constraint violated in method EntityDataPermDAO.createByCriteria(). " + e.getMessage());
				throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "SQL Error in EntityDataPermDAO.createByCriteria() method. " + 
						e.getMessage() + "SQL state: " +	e.getSQLState() + "; CODE: " + e.getErrorCode(), 4);
			}

			logManager.error(VRMUtility.getTenancyPrefix(tid) + "Error in EntityDataPermDAO.createByCriteria()" + e.getMessage(), e);
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "SQLException in EntityDataPermDAO.createByCriteria() method. ERROR: " + 
				e.getMessage() + "; STATE: " + e.getSQLState() + "; CODE: " + e.getErrorCode(), e.getErrorCode());
		}
		finally
		{
			if (psDataRole != null)
				try
				{
					psDataRole.close();
				}
				catch (SQLException se)
				{
				}
			}
	}
	
	/**
	 * Deletes every permission row of the entity within the tenant. Deleting zero rows is not an
	 * error; only the count is logged.
	 */
	public void removeByCriteria(int tid, int iEntityID)
		throws VermilionFatalException, VermilionNonFatalException
	{
		LoggableStatement ps = null;
		
		String strQueryString = "DELETE FROM TBL_ENTITY_DATA_PERM " + 
								"WHERE TID = ?" +
								" AND ENTITY_ID = ?";
		try
		{
			int iDeleted = 0;
			ps = new LoggableStatement(tid, dbCon, strQueryString);
			int iCounter = 1;
			ps.setInt(iCounter++, tid);
			ps.setInt(iCounter++, iEntityID);
			
			iDeleted = ps.executeUpdate();
			logManager.info(VRMUtility.getTenancyPrefix(tid) + iDeleted + " rows deleted");
			ps.close();
		}
		catch (SQLException e)
		{
			logManager.error(VRMUtility.getTenancyPrefix(tid) + "SQLException in EntityDataPermRoleDAO.removeByCriteria().", e);
			// The original SQLException is attached as the cause, and the exception carries code
			// 10 rather than the driver's error code.
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "SQLException in EntityDataPermDAO.removeByCriteria(). " + e.getMessage(), 10, e);
		}
		finally
		{
			if (ps != null)
				try
				{
					ps.close();
				}
				catch (SQLException se)
				{
				}
		}
	}
	
}
