/*
 * Reads, inserts and deletes the links between an entity and the roles allowed to work with its
 * definition, each row holding a permission value. findByCriteria lists the system roles linked to
 * one entity and treats an empty list as an error. createByCriteria inserts one link per role
 * carried in an EntityListData. removeByCriteria deletes all links for an entity. Every query is
 * scoped by tenant id, and SQL failures are turned into VermilionFatalException, except that a
 * duplicate insert gives VermilionNonFatalException.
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

public class EntityRoleDAO extends AbstractRelationalDAO {

  private static Log logManager = LogFactory.getLog(EntityRoleDAO.class);
  
  public EntityRoleDAO(Connection dbCon) throws VermilionFatalException {
    super(dbCon);
  }
  
  /**
   * Returns one ViewCompData per linked role, holding role id, name, code, permission, last
   * modifier and lock count, ordered by role name.
   */
  public ViewCompListData findByCriteria(int tid, ViewCompData entityData) throws VermilionFatalException, VermilionNonFatalException {
    logManager.debug("Entering method findByCriteria().");
    LoggableStatement ps = null;
    ResultSet rs = null;
    
    ViewCompListData entityDefnRolesLD = new ViewCompListData();
    
    try {
      boolean bResultSet = false;
      
      // The role type is part of the SQL text, not a bound parameter, so only roles flagged as
      // system roles are returned, even if other role types are linked.
      String strQueryString = "SELECT DISTINCT ROLE.ROLE_ID, ROLE.ROLE_NM, ROLE.ROLE_CODE_CD, " +
      					   "       ENTITY.PERMISSION, ENTITY.MODIFIEDBY_ID, ENTITY.LOCKCOUNT " +
      					 " FROM  TBL_ROLE ROLE, TBL_ENTITY_DEFINITION_ROLE ENTITY " +
      					 " WHERE ROLE.TID = ? AND ENTITY.TID = ? " +
      					 " AND   ENTITY.ENTITY_ID = ? AND ROLE.ROLE_ID = ENTITY.ROLE_ID " +
      					 " AND   ROLE.ROLE_TYPE_FG = " + CommonConstants.ROLE_TYPE_SYSTEM + " " +
      					 " ORDER BY ROLE.ROLE_NM";
      // entityData must be non-null; its getCompId() is read here and below and names the entity
      // whose roles are listed.
      logManager.info(VRMUtility.getTenancyPrefix(tid) + "SQL :" + strQueryString + " " + entityData.getCompId());
      ps = new LoggableStatement(tid, dbCon, strQueryString);
      
      int iCounter = 1;
      ps.setInt(iCounter++, tid);
      ps.setInt(iCounter++, tid);
      // The three placeholders take ROLE.TID, ENTITY.TID and ENTITY.ENTITY_ID in that order.
      ps.setInt(iCounter++, entityData.getCompId());
      
      rs = ps.executeQuery();
      
      while (rs.next()) {
        bResultSet = true;
        
        ViewCompData entityRole = new ViewCompData();
        entityRole.setCompId(rs.getInt("ROLE_ID"));
        entityRole.setCompName(emptyStringToNull(rs.getString("ROLE_NM")));
        entityRole.setCompCode(rs.getString("ROLE_CODE_CD"));
        
        entityRole.setPermission(rs.getInt("PERMISSION"));
        entityRole.setUserId(rs.getInt("MODIFIEDBY_ID"));
        entityRole.setLockCount(rs.getInt("LOCKCOUNT"));
        
        entityDefnRolesLD.add(entityRole);
      }
      
      // An entity with no linked system role is reported as VermilionNonFatalException with code
      // 8504, never as an empty list, so callers must catch it to treat "no roles" as a normal
      // case.
      if (bResultSet) {
        return entityDefnRolesLD;
      } else {
        logManager.warn("Error in EntityRoleDAO findByCriteria() No Roles Assigned to Entity " + entityData.getCompName());
        throw new VermilionNonFatalException("Error in EntityRoleDAO: No definition roles assigned to entity [" + entityData.getCompName() + "]. ", 8504);
      }
    } catch(SQLException e) {
      logManager.error(VRMUtility.getTenancyPrefix(tid) + "Error in OrcaleEntityRoleDAO.findByCriteria()" + e.getMessage(), e);
      throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "SQL Error in " +
                                         "EntityRoleDAO.findByCriteria() " +
                                         "Error Message: " + e.getMessage() +
                                         "SQL state: " + e.getSQLState() +
                                         "Error code: " + e.getErrorCode(), e.getErrorCode());
    } finally {
      // Both resources are closed even when the no-roles exception is thrown from inside the try
      // block.
      if(rs != null) {
        try {rs.close();} catch (SQLException sqle){};
      }
      if(ps != null) {
        try {ps.close();} catch (SQLException sqle){};
      }
    }
  }

  
  /**
   * Inserts one TBL_ENTITY_DEFINITION_ROLE row for each role in entityLD.getEntityDefnRoles(),
   * using the entity id and modifier from entityLD.getEntityInfo() for every row.
   */
  public void createByCriteria(int tid, EntityListData entityLD) throws VermilionFatalException, VermilionNonFatalException
  {
    LoggableStatement ps = null;
    
    int iEntityID = entityLD.getEntityInfo().getEntityID();
    logManager.info(VRMUtility.getTenancyPrefix(tid) + "Entity ID: " + iEntityID);
    
    int iModifiedBy = entityLD.getEntityInfo().getUserId();
    logManager.info(VRMUtility.getTenancyPrefix(tid) + "Modifier: " + iModifiedBy);
    
    // Seven values are bound per row while the literal holds six question marks, so the date
    // string bound at index 6 goes into the fragment returned by getSQLFuncFormatDate(), which
    // must therefore contain exactly one placeholder.
    String strQueryString =
      "INSERT INTO TBL_ENTITY_DEFINITION_ROLE ( TID, ENTITY_ID, ROLE_ID, PERMISSION, " +
                                              "MODIFIEDBY_ID, UPT_DT, "  +
                                              " LOCKCOUNT ) " +
                                               "VALUES ( ?, ?, ?, ?, ?," + getSQLFuncFormatDate() + ", ? )";
     
    ViewCompListData entityRoles = entityLD.getEntityDefnRoles();
    // New links always start with a lock count of 0.
    int iLockCount = 0;
  
    try {
      // One prepared statement is created and reused for every row; each pass rebinds all seven
      // parameters before executing.
      ps = new LoggableStatement(tid, dbCon, strQueryString);
      int iSuccess = 0;
      
      logManager.info(VRMUtility.getTenancyPrefix(tid) + "******Debugging Messages**********");
      
      int iCount = entityRoles.getSize();
      // With an empty role list the loop does not run, nothing is inserted, and the statement is
      // still created and then closed.
      for (int i = 0; i < iCount; i++) {
              
              logManager.info(VRMUtility.getTenancyPrefix(tid) + "Loop iteration = " + i);
            
              ViewCompData entityRole = entityRoles.getCompAt(i);
            
              int iCounter = 1;
            
              logManager.info(VRMUtility.getTenancyPrefix(tid) + "SQL: " + strQueryString);
            
              ps.setInt(iCounter++, tid);
              logManager.info(VRMUtility.getTenancyPrefix(tid) + "TID = " + tid);
            
              ps.setInt(iCounter++, iEntityID);
              logManager.info(VRMUtility.getTenancyPrefix(tid) + "Entity Id = " + iEntityID);			
            
              ps.setInt(iCounter++, entityRole.getCompId());
              logManager.info(VRMUtility.getTenancyPrefix(tid) + "Role Id [" + (i + 1) + "] = " + entityRole.getCompId());
            
              ps.setInt(iCounter++, entityRole.getPermission());
              logManager.info(VRMUtility.getTenancyPrefix(tid) + "Perm[" + (i + 1) + "] = " + entityRole.getPermission());
            
              ps.setInt(iCounter++, iModifiedBy);
              ps.setString(iCounter++, VRMUtility.getCurrentDate());
              ps.setInt(iCounter++, iLockCount);
              
              // Each row is executed at once, so when a later row fails, rows inserted by earlier
              // passes are not undone by this method.
              iSuccess = ps.executeUpdate();
              logManager.info(VRMUtility.getTenancyPrefix(tid) + "Number of inserted row(s) = " + iSuccess);
      }


    } catch (SQLException e) {
        
      // A duplicate-key error, meaning the role is already linked to this entity in this tenant,
      // becomes a non-fatal exception with code 4, so the caller can handle it separately from
      // other database errors.
      if (isThisSQLError(DAOConstants.SQL_DUP_VAL_ON_INDEX,e)) {
        logManager.info(VRMUtility.getTenancyPrefix(tid) + "SQLException: Unique constraint violated "
                        + "in method EntityRoleDAO.createByCriteria(). ERROR: " + e.getMessage(), e);
        throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + "SQL Error in "
                                              + "EntityRoleDAO.createByCriteria(). ERROR: " + e.getMessage()
                                              + "; SQL state: " + e.getSQLState()
                                              + "; ERROR CODE: " + e.getErrorCode(),
                                              4);
      }
      
      logManager.error(VRMUtility.getTenancyPrefix(tid) + "Error in EntityRoleDAO.createByCriteria(). ERROR:" + e.getMessage(), e);
      // Every other SQL error is fatal and carries the database's own error code.
      throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "SQLException in "
                                         + "EntityRoleDAO.createByCriteria(). ERROR: " + e.getMessage()
                                         + "; SQL STATE: " + e.getSQLState()
                                         + "; ERROR CODE: " + e.getErrorCode(), e.getErrorCode());
    } finally {
      
      if(ps != null) {
        try {ps.close();} catch (SQLException se){};
      }
    }
  }


  /**
   * Deletes every role link of the entity within the tenant, whatever the role type, so it also
   * removes links that findByCriteria does not return.
   */
  public void removeByCriteria(int tid, int iEntityID) throws VermilionFatalException, VermilionNonFatalException
  {
      logManager.info(VRMUtility.getTenancyPrefix(tid) + "EntityID: " + iEntityID);
      
      LoggableStatement ps = null;
    
      String strQueryString = "DELETE FROM TBL_ENTITY_DEFINITION_ROLE WHERE TID = ? AND ENTITY_ID = ?";
  
      try {
          
        int iDeleted = 0;
        
        int iCounter = 1;
      
        ps = new LoggableStatement(tid, dbCon, strQueryString);
      
        ps.setInt(iCounter++, tid);
        ps.setInt(iCounter++, iEntityID);
        
        // Zero deleted rows is not treated as an error; the count is only logged.
        iDeleted = ps.executeUpdate();
        logManager.info(VRMUtility.getTenancyPrefix(tid) + iDeleted + " rows deleted");
      } catch (SQLException e) {
        logManager.error(VRMUtility.getTenancyPrefix(tid) + "SQLException in EntityRoleDAO.removeByCriteria().", e);
        // Unlike the other methods, failures here carry the fixed code 10 and the original
        // SQLException instead of the database error code.
        throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "SQLException in EntityRoleDAO.removeByCriteria(). " +
                                          e.getMessage() , 10, e);
      } finally {
          
        if(ps != null)
          try {ps.close();} catch (SQLException se){};
      }
  }



}
