/*
 * Lists, for one tenant and user, every entity the user's roles reach as EntityCompData carrying
 * the highest permission, edit screen type, sync details and audit notes, ordered by upper-cased
 * name. The query matches roles through a subquery and collapses several roles into one row per
 * entity with MAX. When no row is read, a non-fatal 8504 exception is thrown from the finally
 * block after the result set and statement are closed.
 */
package com.tordanor.vrs.core.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.core.biz.data.EntityCompData;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ViewEntityValueDAO extends AbstractRelationalDAO
{
    /**
     * Logger for this class
     */
    private static Log LogManager = LogFactory.getLog(ViewEntityValueDAO.class);

    /**
     * Constructor for DAO class
     * @param dbCon to set database connection
     * @throws VermilionFatalException 
     */
    public ViewEntityValueDAO(Connection dbCon) throws VermilionFatalException {
        super(dbCon);            
    }
    
    /**
     * Finds the entities visible to the given user together with their attributes.
	 * @param tid tenant ID
     * @param loginID user id
     * @return ViewCompListData with the values found.
     * @throws VermilionFatalException 
     * @throws VermilionNonFatalException 
     */
	public ViewCompListData findByCriteria(int tid, int loginID) throws VermilionFatalException, VermilionNonFatalException 
    {
        LogManager.debug("Entering method findByCriteria().");
        LoggableStatement psViewEntity = null;
        ResultSet rsViewEntity = null;
        boolean bResultSet = false;
 
        ViewCompListData viewEntityLD= new ViewCompListData();
                
        try
        {
           // The DST join carries its own tenant condition, so an entity keeps its row with a null
           // DST_NM when its DST is missing or belongs to another tenant.
           String strQueryString = //query to fetch from Tbl_entity  
           " SELECT DISTINCT ENTITY.ENTITY_ID, ENTITY.ENTITY_NM, ENTITY.ENTITY_CODE_CD, " +
           "ENTITY.ENTITY_DST_ID, ENTITY.SYNC_STATUS, ENTITY.AUDIT_COMMENTS_CD, " +
           " ENTITY.LOCKCOUNT, MAX(PERM.PERMISSION) AS MAXPERM , ENTITY.EDIT_SCREEN_TYPE, " +
           "ENTITY.PRIMARY_ENTITY_FG, ENTITY.RELEASE_TAG_NM, DST.DST_NM, " +
           " UPPER(ENTITY.ENTITY_NM) " +
           " FROM TBL_ENTITY ENTITY " +
           " LEFT OUTER JOIN TBL_DST DST " +
           " ON ENTITY.ENTITY_DST_ID = DST.DST_ID AND DST.TID = ? " +
           " , TBL_ENTITY_DEFINITION_ROLE PERM " +
           " WHERE ENTITY.TID = ? AND PERM.TID = ? " +
           " AND PERM.ROLE_ID IN " +
           "     (SELECT ROLE_ID FROM TBL_USER_ROLE WHERE TID = ? AND USER_ID = ?) " +
           " AND ENTITY.ENTITY_ID = PERM.ENTITY_ID " +
           " GROUP BY ENTITY.ENTITY_ID, ENTITY.ENTITY_NM, ENTITY.ENTITY_CODE_CD, " +
           "ENTITY.ENTITY_DST_ID, ENTITY.SYNC_STATUS, ENTITY.AUDIT_COMMENTS_CD, " +
           " ENTITY.LOCKCOUNT, ENTITY.EDIT_SCREEN_TYPE, " +
           "ENTITY.PRIMARY_ENTITY_FG, ENTITY.RELEASE_TAG_NM, DST.DST_NM " +
           " ORDER BY UPPER(ENTITY.ENTITY_NM) ";

            // Logs the SQL text with the login id appended directly after it, without a separator.
            LogManager.info("SQL :" + strQueryString + loginID);
            //Create the PreparedStatement from the dbCon object
            psViewEntity = new LoggableStatement( tid, dbCon, strQueryString);
  
            int iCounter = 1;
                
            // Placeholders follow the text: DST.TID, ENTITY.TID, PERM.TID, subquery TID, then the
            // login id.
            psViewEntity.setInt( iCounter++, tid );
            psViewEntity.setInt( iCounter++, tid );
            psViewEntity.setInt( iCounter++, tid );
            psViewEntity.setInt( iCounter++, tid );
            psViewEntity.setInt( iCounter++, loginID );
            
            LogManager.info("check: "+psViewEntity.toString());
                    
            //Execute SQL statement
            rsViewEntity = psViewEntity.executeQuery();
                    
            LogManager.info("Result set Retrievied");
                    
            while (rsViewEntity.next()) 
            {
               bResultSet = true;
               EntityCompData entity = new EntityCompData();
               entity.setCompId(rsViewEntity.getInt("ENTITY_ID"));
               entity.setCompName(emptyStringToNull(rsViewEntity.getString("ENTITY_NM")));
               entity.setLockCount(rsViewEntity.getInt("LOCKCOUNT"));
               entity.setPermission(rsViewEntity.getInt("MAXPERM"));
               entity.setSelect(false);
               entity.setScreenType(emptyStringToNull(rsViewEntity.getString("EDIT_SCREEN_TYPE")));
               // The type flag is read as a string here, not as an int.
               entity.setEntityType(emptyStringToNull(rsViewEntity.getString("PRIMARY_ENTITY_FG")));
               
                // is this a sync outbound entity
                int dstId = rsViewEntity.getInt("ENTITY_DST_ID");
               
               // getInt yields 0 for a NULL ENTITY_DST_ID, so only entities with a positive DST id
               // count as sync entities.
               entity.setSyncEntity(dstId > 0);
                       
               entity.setSyncStatus(emptyStringToNull(rsViewEntity.getString("SYNC_STATUS")));
               // Audit notes are stored as read, without turning an empty string into null.
               entity.setAuditNotes(rsViewEntity.getString("AUDIT_COMMENTS_CD"));
               entity.setCompCode(emptyStringToNull(rsViewEntity.getString("ENTITY_CODE_CD")));
               entity.setReleaseTagName(emptyStringToNull(rsViewEntity.getString("RELEASE_TAG_NM")));
               entity.setGeneral1(emptyStringToNull(rsViewEntity.getString("DST_NM")));
               viewEntityLD.add(entity);
            }
        }
        catch (SQLException e) 
        {
            LogManager.error( VRMUtility.getTenancyPrefix(tid) + "Error in ViewEntityValueDAO.findByCriteria()" + e.getMessage(), e );
            // Keeps the finally block from replacing the fatal exception below with the empty-result one.
            bResultSet = true;
            throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "SQL Error while in findByCriteria() ViewEntityValueDAO" + "Error Message: " + e.getMessage() + "SQL state: " + e.getSQLState() + "Error code: " + e.getErrorCode(), e.getErrorCode());
        }
        finally 
        {
            //Performs Resource Cleanup
            try 
            {
                // Both closes share one try, so if closing the result set throws, the statement
                // close is skipped and only a warning is logged.
                if (rsViewEntity != null)
                {
                    rsViewEntity.close();
                    rsViewEntity = null;
                }
                if (psViewEntity != null) 
                {
                    psViewEntity.close();
                    psViewEntity = null;
                }
            }
            catch (SQLException sqle) 
            {
                LogManager.warn("[ViewEntityValueDAO-findByCriteria] Error closing a SQL object. ");
            }

            // Runs in finally, after cleanup, so the empty-result exception leaves no open JDBC
            // objects behind.
            if(!bResultSet)
            {
                LogManager.warn(VRMUtility.getTenancyPrefix(tid) + "Error :ViewEntityValueDAO findByCriteria()." +
                                          " No entities found for" + loginID);
                throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + "Error while getting record for [" + loginID + "]. No record found", 8504);
            }
		}
        return viewEntityLD;
    }
}
