/*
 * Reads every field of every entity for one tenant and groups the fields under their entity,
 * optionally limited to entities that the given login's roles may use. findByCriteria builds the
 * SQL text piece by piece, binds the tenant id once for each tenant-scoped table, and then walks
 * the ordered rows. It starts a new EntityListData whenever the entity id changes, so the grouping
 * depends on rows for one entity arriving next to each other. The result, the statement and the
 * connection passed to the constructor stay with the caller and the inherited base class.
 */
package com.tordanor.vrs.core.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.core.biz.data.EntityFieldMetaData;
import com.tordanor.vrs.core.biz.data.EntityListData;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EntityFieldListDAO extends AbstractRelationalDAO {

  private static Log logManager = LogFactory.getLog(DefFieldsDAO.class);
    
  public EntityFieldListDAO(Connection dbCon) throws VermilionFatalException {
    super(dbCon);
  }
  
  
  /**
   * Returns one EntityListData per entity, each holding its fields in SEQUENCE_NB order, or an
   * empty list when no row matches; entityData may be null, which gives the unrestricted query.
   */
  public List<EntityListData> findByCriteria(int tid, ViewCompData entityData) throws VermilionFatalException, VermilionNonFatalException {
    logManager.debug("Entering method findByCriteria()");
    
    List<EntityListData> entityList = new ArrayList<EntityListData>();
    
    LoggableStatement ps = null;
    ResultSet rs = null;
    
    // User information.
    boolean restrictByUser = false;
    // The role filter is used only when entityData carries a non-null login id; a null entityData
    // or a null login id lists the fields of every entity in the tenant.
    String strLoginId = null;
    if(entityData != null) {
    	strLoginId = entityData.getStrLoginId();
    	if(strLoginId != null) { restrictByUser = true; }
    }
    
    try {
      String strQueryString = "";
      
      strQueryString = strQueryString + " SELECT DISTINCT ENTITY.ENTITY_ID, ENTITY.ENTITY_NM, ";
      strQueryString = strQueryString + " FIELD.ENTITY_FIELD_ID, FIELD.SEQUENCE_NB, FIELD.FIELD_NM, FIELD.DATA_TYPE_CD ";
      strQueryString = strQueryString + " FROM TBL_ENTITY_FIELD FIELD, TBL_ENTITY ENTITY ";
      // The permission table and its three extra conditions are added together under the same
      // flag, so the placeholder count is either 2 or 5.
      if(restrictByUser) { strQueryString = strQueryString + ", TBL_ENTITY_DEFINITION_ROLE PERM "; }
      strQueryString = strQueryString + " WHERE FIELD.TID = ? AND ENTITY.TID = ? ";
      if(restrictByUser) { strQueryString = strQueryString + " AND PERM.TID = ? "; }
      strQueryString = strQueryString + " AND FIELD.ENTITY_ID = ENTITY.ENTITY_ID ";
      if(restrictByUser)  { strQueryString = strQueryString + " AND ENTITY.ENTITY_ID = PERM.ENTITY_ID "; }
      if(restrictByUser) { strQueryString = strQueryString + " AND PERM.ROLE_ID IN (SELECT ROLE_ID FROM TBL_USER_ROLE WHERE TID = ? AND USER_ID = ?) "; }
      // Sorting by entity name keeps each entity's rows together, which the grouping loop below
      // relies on.
      strQueryString = strQueryString + " ORDER BY ENTITY.ENTITY_NM, FIELD.SEQUENCE_NB ";
      
      ps = new LoggableStatement(tid, dbCon, strQueryString);
      
      // Placeholders are bound in text order: FIELD.TID, ENTITY.TID, then, when restricted,
      // PERM.TID, the subquery TID and USER_ID; for tid 7 and login "42" that binds 7, 7, 7, 7,
      // 42.
      int iCounter = 1;
      ps.setInt(iCounter++, tid);
      ps.setInt(iCounter++, tid);
      if(restrictByUser) { 
          ps.setInt(iCounter++, tid);
          ps.setInt(iCounter++, tid);
          // The login id is parsed as a decimal integer; a value such as "abc" throws
          // NumberFormatException, which this method does not catch.
          ps.setInt(iCounter++, new Integer(strLoginId));
      }

      rs = ps.executeQuery();
      // The null check on entityLD covers the first row, so the -1 start value only has to differ
      // from real ids afterwards.
      int lastEntityId = -1;
      EntityListData entityLD = null;
      while (rs.next()) {

        int iEntityId = rs.getInt("ENTITY_ID");
        String strEntityNm = emptyStringToNull(rs.getString("ENTITY_NM"));
        
        // Rows arrive grouped by entity; start a new entry whenever the entity changes.
        if(entityLD==null || iEntityId != lastEntityId) {
          // Once a different entity id appears, the finished entry is stored before a new one is
          // started.
          if(entityLD != null) {
            entityList.add(entityLD);
          }
          entityLD = new EntityListData();
          entityLD.getEntityInfo().setEntityID(iEntityId);
          entityLD.getEntityInfo().setEntityName(strEntityNm);
          lastEntityId = iEntityId;
        }

        EntityFieldMetaData entityField = new EntityFieldMetaData();
        entityField.setFieldName(emptyStringToNull(rs.getString("FIELD_NM")));
        entityField.setDataType(emptyStringToNull(rs.getString("DATA_TYPE_CD")));

        entityLD.getEntityFields().addField(entityField);
      }
      
      // The last entity is never followed by a change of id, so it is stored here; with no rows
      // entityLD stays null and nothing is added.
      if(entityLD != null) {
        entityList.add(entityLD);
      }
      logManager.debug("Exiting method findByCriteria()");
      return entityList;
    } catch(SQLException e) {
      logManager.error(VRMUtility.getTenancyPrefix(tid) + "SQLError in EntityFieldListDAO.findByCriteria()" + e.getMessage(), e);
      throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "SQL Error in EntityFieldListDAO. "
                                         + "Error Message: " + e.getMessage()
                                         + "SQL state: " + e.getSQLState()
                                         + "Error code: " + e.getErrorCode(), e.getErrorCode());
    } finally {
      // Close failures are swallowed so that they cannot replace the result or the exception
      // already being thrown.
      if(rs != null) {
        try { rs.close();} catch (SQLException se){};
      }
      if(ps != null) {
        try { ps.close();} catch (SQLException se){};
      }
    }
  }
}
