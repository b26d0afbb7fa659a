/*
 * Reads and deletes the role rows of one tenant through the JDBC connection held by the parent
 * DAO. getTaggedRoles selects system roles, optionally narrowed to a list of release tags, and
 * wraps each row as a RoleObject for export. findByCriteria loads roles together with the name of
 * the user who last changed them into a ViewCompListData. removeByCriteria clears a role's rows in
 * three dependent tables before deleting the role row itself. Each method builds its SQL, binds
 * tid as the first parameter, turns SQLException into a VermilionFatalException with code 10 (or a
 * nonfatal one where noted), and closes its own statement and result set in finally.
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
import com.tordanor.vrs.core.biz.data.RoleData;
import com.tordanor.vrs.releasetag.util.ExportHelper;
import com.tordanor.vrs.releasetag.util.ExportOptions;
import com.tordanor.vrs.releasetag.util.RoleObject;
import com.tordanor.vrsgwt.shared.common.util.CommonConstants;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RoleDAO extends AbstractRelationalDAO
{
    /**
     * One static logger is shared by all instances; every message is prefixed with
     * VRMUtility.getTenancyPrefix(tid) so log lines can be told apart per tenant.
     */
    private static Log  logManager = LogFactory.getLog(RoleDAO.class);
    
    /******************************************************* 
    * Constructor of the class
    *******************************************************/
    public RoleDAO(Connection dbCon) throws VermilionFatalException
    {
        // The connection is kept by the parent and reached here as super.dbCon; no method in this
        // class closes it, only the statements and result sets built on it.
        super(dbCon);
    }


    /********************************************************************************
    * Method: getTaggedRoles(tid, exportOptions)
    * 
    * Purpose: Retrieves collection of Roles for Export
    ********************************************************************************/
    public ArrayList<RoleObject> getTaggedRoles(int tid, ExportOptions exportOptions) throws VermilionNonFatalException, VermilionFatalException
    {
        LoggableStatement psTaggedRoles            = null;
        ResultSet         rsTaggedRoles            = null;
        // Stays null until the try block, so nothing is returned if building the query fails.
        ArrayList<RoleObject> roleList                 = null; 
        RoleObject         roleObject               = null;
        
        // Get Tag List
        List<String> tagList = exportOptions.getTags();
        
        // tagList is read before the try, so an exception from exportOptions here is not turned
        // into a VermilionFatalException.
        try
        {
            roleList                 = new ArrayList<RoleObject>();

            // Build the system roles query
           StringBuilder taggedRolesSQL = new StringBuilder();
           taggedRolesSQL.append("SELECT ROLE_ID, "); 
           taggedRolesSQL.append("       ROLE_NM, "); 
           taggedRolesSQL.append("       ROLE_TYPE_FG, "); 
           taggedRolesSQL.append("       ROLE_CODE_CD, "); 
           taggedRolesSQL.append("       ROLE_RELEASE_TAG_NM, "); 
           taggedRolesSQL.append("       UPPER(ROLE_NM) ");            
           taggedRolesSQL.append ("FROM   TBL_ROLE "); 
           taggedRolesSQL.append ("WHERE  TID = ? ");
           // The role type is concatenated into the SQL text rather than bound, so it uses no
           // placeholder; the only placeholders are TID and, when the IN clause is added, one per
           // tag.
           taggedRolesSQL.append ("AND    ROLE_TYPE_FG = " + CommonConstants.ROLE_TYPE_SYSTEM + " ");
           

           // If we are using tags and untagged isn't true, we will tack this on. Otherwise, just get all roles
           if (exportOptions.isExportUsingTags() && !exportOptions.isExportUntaggedRoles())
           {
               // Add on IN clause
               taggedRolesSQL.append("AND ROLE_RELEASE_TAG_NM IN (");
               // The binding loop below sets one string per entry of tagList, so the text appended
               // here must hold exactly as many placeholders as tagList has entries, or execution
               // fails on a parameter count mismatch.
               taggedRolesSQL.append(ExportHelper.getQuestionMarksForTags(tagList));
               taggedRolesSQL.append(")");
           }
           // Sorting on UPPER(ROLE_NM) orders names without regard to case; the same expression is
           // also selected as a column.
           taggedRolesSQL.append("ORDER BY UPPER(ROLE_NM)");
           
           // Create Statement
           psTaggedRoles = new LoggableStatement(tid, super.dbCon, taggedRolesSQL.toString());
           
           // Now set all the parameters from the list
           int iCounter = 1;
           // JDBC parameters are 1-based and tid is always parameter 1; tags follow in list order,
           // so tags ["A","B"] give tid at 1, "A" at 2 and "B" at 3.
           psTaggedRoles.setInt(iCounter++, tid);
           // This test must match the one that appended the IN clause; if they differed, the
           // statement would have too many or too few bound values.
           if (exportOptions.isExportUsingTags() && !exportOptions.isExportUntaggedRoles())
           {
               for (Iterator<String> iterator = tagList.iterator(); iterator.hasNext();)
               {
                   psTaggedRoles.setString(iCounter++, iterator.next());
               }
           }
            
            rsTaggedRoles  = psTaggedRoles.executeQuery();
            
            while (rsTaggedRoles.next())
            {
                // Only the id, name, code and release tag are copied; the string columns pass
                // through emptyStringToNull before they are stored.
                RoleData roleDetail = new RoleData();
                roleDetail.setCompId(rsTaggedRoles.getInt("ROLE_ID"));
                roleDetail.setCompName(emptyStringToNull(rsTaggedRoles.getString("ROLE_NM")));
                roleDetail.setRoleCode(emptyStringToNull(rsTaggedRoles.getString("ROLE_CODE_CD")));
                roleDetail.setReleaseTag(emptyStringToNull(rsTaggedRoles.getString("ROLE_RELEASE_TAG_NM")));
                
                
                // Each row becomes a RoleObject built from the shared export options and the row's
                // RoleData, with null as the third argument.
                roleObject                      = new RoleObject(exportOptions, roleDetail, null);
                
                roleList.add(roleObject);
            }
            
            // Returning inside the try still runs the finally block, so the result set and
            // statement are closed before the caller gets the list.
            return roleList;
            
        }
        catch (SQLException e)
        {
            // The message joins the tenancy prefix, driver message, SQLState and vendor error
            // code; it is logged with the stack trace and then rethrown as fatal with code 10.
            String err = VRMUtility.getTenancyPrefix(tid) + "ERROR: " + e.getMessage() + "; STATE: " +
            e.getSQLState() + "; CODE: " + e.getErrorCode();
            logManager.error(err,e);
            throw new VermilionFatalException(err,10); 


        }
        finally
        {
            // The result set is closed before its statement; a failure while closing is only
            // logged as a warning so it does not replace the return value or an exception already
            // in flight.
            try {
                if (rsTaggedRoles != null) rsTaggedRoles.close();
                if (psTaggedRoles != null) psTaggedRoles.close();
            }
            catch (SQLException se)
            {
                logManager.warn(VRMUtility.getTenancyPrefix(tid)+" Error closing a SQL object. ");
            }
        }
    }
    
    /*******************************************************
     * Method: findByCriteria(tid, systemRolesOnly)
     * 
     * Purpose: Load the roles of the given tenant, optionally
     * only the system roles
     *******************************************************/
    public ViewCompListData findByCriteria(int     tid,
                                           boolean systemRolesOnly) throws VermilionNonFatalException, VermilionFatalException
    {
        LoggableStatement  		psViewRoles = null;
        ResultSet       	 	rsViewRole = null;
        ViewCompListData    	viewRoleLD = null;
        ViewCompData         	roleData   = null;
        
        // Set on the first row read; after the loop it tells an empty result apart from a filled
        // one.
        boolean         bRecordFoundFlag = false;
        
        // A new formatter is made on every call, since SimpleDateFormat keeps internal state and
        // is not safe to share between threads.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        
        
        try 
        {
            viewRoleLD = new ViewCompListData();
            // This instance is replaced by a fresh one for every row before anything is stored in
            // it.
            roleData = new ViewCompData();
            StringBuilder queryBuf = new StringBuilder();           
            // The left outer join keeps roles whose MODIFIEDBY_ID has no matching user; for those,
            // UPT_USER comes back as SQL NULL.
            queryBuf.append("SELECT DISTINCT ROLE_ID, ");         
            queryBuf.append("       ROLE_NM, ");       
            queryBuf.append("       ROLE_CODE_CD, ");       
            queryBuf.append("       UPPER(ROLE_NM), "); 
            queryBuf.append("       ROLE_RELEASE_TAG_NM, "); 
            queryBuf.append("       UR.USER_NM UPT_USER, ");
            queryBuf.append("       R.MODIFIEDBY_ID, ");
            queryBuf.append("       R.UPT_DT ");       
            queryBuf.append("FROM   TBL_ROLE R "); 
            queryBuf.append("LEFT OUTER JOIN TBL_USER UR ON R.MODIFIEDBY_ID = UR.USER_ID ");
            queryBuf.append("WHERE  R.TID = ? ");                 
            
            // When systemRolesOnly is false no type filter is added, so roles of every type for
            // the tenant are returned.
            if (systemRolesOnly)
                queryBuf.append("AND R.ROLE_TYPE_FG = " + CommonConstants.ROLE_TYPE_SYSTEM + " ");
                
            queryBuf.append("ORDER BY UPPER(ROLE_NM)");
            
            psViewRoles = new LoggableStatement(tid,super.dbCon, queryBuf.toString());
            // tid is the only placeholder in this query.
            psViewRoles.setInt(1,tid);
            
            rsViewRole  = psViewRoles.executeQuery();

            while (rsViewRole.next() )
            {      
            	roleData = new ViewCompData();
                roleData.setCompId(rsViewRole.getInt("ROLE_ID"));
                roleData.setCompName(emptyStringToNull(rsViewRole.getString("ROLE_NM")));
                roleData.setCompCode(emptyStringToNull(rsViewRole.getString("ROLE_CODE_CD")));
                roleData.setReleaseTagName(emptyStringToNull(rsViewRole.getString("ROLE_RELEASE_TAG_NM")));                
                roleData.setUptUserName(emptyStringToNull(rsViewRole.getString("UPT_USER")));
                // ResultSet.getInt returns 0 for SQL NULL, so a role without a modifier id gets 0
                // here.
                roleData.setUptUserId(rsViewRole.getInt("MODIFIEDBY_ID"));

                try
                {
                    // UPT_DT is read as text and parsed with the "yyyy-MM-dd HH:mm:ss" pattern;
                    // text in another layout raises ParseException, which is caught so that one
                    // bad date does not abort the whole load.
                    String uptDt = emptyStringToNull(rsViewRole.getString("UPT_DT"));
                    if (uptDt != null)
                        roleData.setDtUptDt(formatter.parse(uptDt));
                } 
                catch (ParseException pe)
                {
                    // an unparsable update date is left unset
                }
                
                // A new ViewCompData is added per row, so entries in the list never share an
                // object.
                viewRoleLD.add(roleData);
                bRecordFoundFlag = true;
            }

            /******* 
             * If we come out of the loop and still bRecordFoundFlag is NOT true, 
            * it means that there were no records for this operation
            *******/
            if(!bRecordFoundFlag)
            {
                // An empty result is logged at info level and thrown as nonfatal code 8504, so
                // callers never receive an empty list from this method.
                logManager.info(VRMUtility.getTenancyPrefix(tid)
                            +"VermilionNonFatalException in:RoleDAO "
                            +"findByCriteria()"+"No Roles found in the system");
                
                throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid)+
                                                     "Error while getting record. No record found",8504);
           
            }
            // Only reached when at least one row was read.
            return viewRoleLD;
            
        }
        catch(SQLException e)
        {
            logManager.error(VRMUtility.getTenancyPrefix(tid)+"SQLException in: findByCriteria() method of RoleDAO."+ " ERROR: "+ e.getMessage(), e);
            // Every SQLException here becomes fatal code 10, including one thrown while reading
            // rows after some were already added.
            throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid)+
                                              "SQL Error while in findByCriteria() method of "+
                                              " ERROR: " + e.getMessage() +
                                              "; STATE: " + e.getSQLState() +
                                              "; CODE: " + e.getErrorCode(), 10);
        }
        finally
        {
            try {
                // References are nulled after closing so a later close attempt in this block does
                // not touch an already closed object.
                if (rsViewRole != null)
                {
                	rsViewRole.close();
                	rsViewRole = null;
                }
                
                if (psViewRoles != null)
                {
                	psViewRoles.close();
                	psViewRoles = null;
                }
            }
            catch (SQLException se)
            {
                logManager.warn(VRMUtility.getTenancyPrefix(tid)+"[RoleDAO-findByCriteria] Error closing a SQL object. ");
            }
        }
    }
    
    
    
    /*******************************************************
     * Method: removeByCriteria(tid,ViewCompData viewCompData)
     * 
     * Purpose: Remove the information related to the given
     * ROLE_ID from TBL_ROLE and its dependent tables.
     *******************************************************/
    public void removeByCriteria(int tid,ViewCompData viewCompData) throws VermilionNonFatalException, VermilionFatalException
    {
        // One variable is reused for four DELETE statements; each is closed and nulled before the
        // next is built, so finally only has to close whichever one is still open.
        LoggableStatement psDeleteRole = null;
        String queryString = null;
        
        try
        {
            
            /********** 
            * Delete the roles from TBL_ROLE_FUNCTION_PERMISSION
            **********/
           queryString = " DELETE FROM TBL_ROLE_FUNCTION_PERMISSION"+
                         " WHERE TID = ? AND ROLE_ID= ?";
           
            // Permission rows that point to the role are deleted first, before the role row they
            // depend on.
            psDeleteRole = new LoggableStatement(tid,super.dbCon, queryString);
            
            int iCounter = 1;
            
            psDeleteRole.setInt(iCounter++,tid);
            // The role to delete is identified only by viewCompData's comp id; no other field of
            // viewCompData is read.
            psDeleteRole.setInt(iCounter++,viewCompData.getCompId());
            psDeleteRole.executeUpdate();
            // The statement is closed here because the variable is about to be reassigned; without
            // this the previous statement would be left open.
            if (psDeleteRole != null)
            {
                psDeleteRole.close();
                psDeleteRole = null;
            }

            /********** 
            * Delete the roles from TBL_ENTITY_DEFINITION_ROLE
            **********/

            queryString = null;

            // Removes this role's rows for entities of the tenant whose PRIMARY_ENTITY_FG is 2 or
            // 3; rows for entities with any other flag value are not touched.
            queryString = " DELETE FROM TBL_ENTITY_DEFINITION_ROLE " 
                      + " WHERE TID = ? " 
                      + " AND ENTITY_ID IN (" 
                      + "      SELECT ENTITY_ID FROM TBL_ENTITY   " 
                      + "\tWHERE TID = ? " 
                      + "     AND (PRIMARY_ENTITY_FG = ? OR PRIMARY_ENTITY_FG = ?) "
                      + " ) "
                      + " AND ROLE_ID = ?";

            psDeleteRole = new LoggableStatement(tid,super.dbCon,queryString);
            
            iCounter = 1;
            
            // Five placeholders in order: outer TID, subquery TID, flag values 2 and 3, then the
            // role id.
            psDeleteRole.setInt(iCounter++,tid);
            psDeleteRole.setInt(iCounter++,tid);
            psDeleteRole.setInt(iCounter++,2);
            psDeleteRole.setInt(iCounter++,3);            
            psDeleteRole.setInt(iCounter++,viewCompData.getCompId());
            psDeleteRole.executeUpdate();
            if (psDeleteRole != null)
            {
                psDeleteRole.close();
                psDeleteRole = null;
            }

            /********** 
            * Delete the roles from TBL_ENTITY_DATA_PERM
            **********/
            
            queryString = null;

            // Same shape as the previous delete, applied to the data permission table with the
            // same flag values and bind order.
            queryString = " DELETE FROM TBL_ENTITY_DATA_PERM " 
                      + " WHERE TID = ? AND ENTITY_ID IN ( " 
                      + "      SELECT ENTITY_ID FROM TBL_ENTITY " 
                      + "      WHERE TID = ? AND (PRIMARY_ENTITY_FG = ? OR PRIMARY_ENTITY_FG = ?) "
                      + " ) "
                      + " AND ROLE_ID = ?";

            psDeleteRole = new LoggableStatement(tid,super.dbCon,queryString);
            
            iCounter = 1;
            
            psDeleteRole.setInt(iCounter++,tid);
            psDeleteRole.setInt(iCounter++,tid);
            psDeleteRole.setInt(iCounter++,2);
            psDeleteRole.setInt(iCounter++,3);
            psDeleteRole.setInt(iCounter++,viewCompData.getCompId());
            psDeleteRole.executeUpdate();
            if (psDeleteRole != null)
            {
                psDeleteRole.close();
                psDeleteRole = null;
            }
            /********** 
            * Delete the roles from TBL_ROLE
            **********/
            queryString = null;
            // The role row is deleted last, after its dependent rows in the three tables above are
            // gone.
            queryString = "DELETE FROM TBL_ROLE WHERE TID = ? AND ROLE_ID = ?";
            psDeleteRole = new LoggableStatement(tid,super.dbCon,queryString);
            
            iCounter = 1;
            
            psDeleteRole.setInt(iCounter++,tid);
            psDeleteRole.setInt(iCounter++,viewCompData.getCompId());

            // Only this count is checked; the earlier deletes may remove zero rows without any
            // error, and they have already run when the missing role is reported.
            int iDeletedRows = psDeleteRole.executeUpdate();
            // Zero rows means no role with this id exists for the tenant; it is logged at info and
            // thrown as nonfatal code 8504.
            if (iDeletedRows == 0)
            {
                logManager.info(VRMUtility.getTenancyPrefix(tid) + 
                                "VermilionNonFatalException: RoleDAO removeByCriteria(). Role Id = "+
                                viewCompData.getCompId() +" does not exist.");
                throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid)+"Error while deleting Role Id = ["+viewCompData.getCompId()+"]. Role "+
                                                     "does not exist ",8504);
            }
        } 
        catch (SQLException e)
        {
            // A child-record violation, meaning rows in some other table still reference the role,
            // is reported as nonfatal code 20001; any other SQL error is fatal code 10.
            if (isThisSQLError(DAOConstants.SQL_CHILD_RECORD_FOUND, e))
            {
                logManager.error(VRMUtility.getTenancyPrefix(tid)+"SQLException in: removeByCriteria() method of RoleDAO for[ "+viewCompData.getCompId()
                                  + "]" + "ERROR: " + e.getMessage()
                                  + "; STATE: " + e.getSQLState() 
                                  + "; CODE: [" + e.getErrorCode() + "]");                                              
                throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid)+"SQLException in: remove() RoleDAO for Role Name [" + viewCompData.getCompId() + "]" 
                                                    + "ERROR: " + e.getMessage()
                                   			  		+ "; STATE: " + e.getSQLState() 
                                                    + "; CODE: [" + e.getErrorCode() + "]", 20001);
            }
            else
            {
                logManager.error(VRMUtility.getTenancyPrefix(tid)+"SQLException in: remove() method of RoleDAO"
                                  + "ERROR: " + e.getMessage()
                                  + "; STATE: " + e.getSQLState() 
                                  + "; CODE: [" + e.getErrorCode() + "]",e);
                                                         
            	throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid)+"SQL Error while in remove() RoleDAO."
                                                 + "ERROR: " + e.getMessage()
                                                 + "; STATE: " + e.getSQLState() 
                                                 + "; CODE: [" + e.getErrorCode() + "]", 10);
            }
        }
        finally
        {
            try {
                // Closes the statement that was open when an exception stopped the sequence, or
                // the last delete statement after a normal finish.
                if (psDeleteRole != null)
                {
                    psDeleteRole.close();
                    psDeleteRole = null;
                }                
            }
            catch (SQLException se)
            {
                logManager.warn(VRMUtility.getTenancyPrefix(tid)+"[RoleDAO-removeByCriteria] Error closing a SQL object. ");
            }
        }
    }
}
