/*
 * Builds a map from function id to the highest permission the user holds for that function, taken
 * across all of the user's roles in one tenant. A single grouped query joins the role-function
 * permissions for those roles to TBL_FUNCTION and to the user's TBL_USER row. Each result row
 * becomes one map entry, with both values read as strings.
 */
package com.tordanor.vrs.common.biz.db;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UserPermissionDAO extends AbstractRelationalDAO
{

    private static Log logManager = LogFactory.getLog(UserPermissionDAO.class);

    /**
     * Constructor
     * 
     * @param dbCon
     *            Database Connection
     * @throws VermilionFatalException
     */

    public UserPermissionDAO(Connection dbCon) throws VermilionFatalException
    {
        super(dbCon);
    }

    /**
     * Returns the highest permission per function granted to the user through the user's roles.
     * 
     * @return Permissions keyed by function id
     * @throws VermilionFatalException
     * @throws VermilionNonFatalException
     */
    public Hashtable<String, String> getUserPermissions(int tid, int userId) throws VermilionFatalException, VermilionNonFatalException
    {
        logManager.debug("Entering method getUserPermissions().");

        LoggableStatement stmt = null;
        ResultSet res = null;

        StringBuilder buf = new StringBuilder();

        // MAX together with the GROUP BY collapses several roles that grant the same function into
        // one row carrying the largest permission.
        buf.append("SELECT DISTINCT USERS.USER_ID, FUNC.FUNCTION_ID, MAX(PERM.PERMISSION) AS PERMISSION ");
        buf.append("FROM TBL_USER USERS, TBL_FUNCTION FUNC , TBL_ROLE_FUNCTION_PERMISSION PERM "); 
        buf.append("WHERE PERM.TID = ? "); 
        buf.append("AND PERM.ROLE_ID IN (SELECT ROLE_ID FROM TBL_USER_ROLE WHERE TID = ? AND USER_ID = ?) "); 
        // TBL_USER is constrained only by USER_ID = ?, so if that user id has no TBL_USER row the
        // join yields nothing and an empty map is returned.
        buf.append("AND FUNC.FUNCTION_ID=PERM.FUNCTION_ID AND USERS.USER_ID= ? GROUP BY USERS.USER_ID, "); 
        buf.append("FUNC.FUNCTION_ID, FUNC.FUNCTION_NM ");

        try
        {
            stmt = new LoggableStatement(tid, dbCon, buf.toString());

            int iCounter = 1;

            // The bind order matches the placeholders: tenant for PERM.TID, tenant and user for
            // the role subquery, and user again for USERS.USER_ID.
            stmt.setInt(iCounter++, tid);
            stmt.setInt(iCounter++, tid);
            stmt.setInt(iCounter++, userId);
            stmt.setInt(iCounter++, userId);

            res = stmt.executeQuery();

            int iRec = 0;
            Hashtable<String, String> mList = new Hashtable<String, String>();

            while (res.next())
            {
                // Values are stored as strings, so a permission of 3 comes back as "3"; if two
                // rows share a function id, the later row replaces the earlier one.
                String funId = emptyStringToNull(res.getString("FUNCTION_ID"));
                String permId = emptyStringToNull(res.getString("PERMISSION"));
                mList.put(funId, permId);
                iRec++;
            }

            // Closing here and setting the references to null makes the finally block skip a
            // second close on the success path.
            res.close();
            res = null;
            stmt.close();
            stmt = null;

            return mList;

        }
        catch (SQLException e)
        {
            // Create a VermilionFatalException and throw to caller.
            logManager.error(VRMUtility.getTenancyPrefix(tid) + "SQLException occured in UserPermissionDAO, getUserPermissions() method. "
                    + "|Error Message|" + e.getMessage() + "|SQL State|" + e.getSQLState() + "|Vendor Specific Error Code|" + e.getErrorCode(), e);

            throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "SQLException occured in UserPermissionDAO, getUserPermissions() method. "
                    + "|Error Message|" + e.getMessage() + "|SQL State|" + e.getSQLState() + "|Vendor Specific Error Code|" + e.getErrorCode(), 307);
        }
        finally
        {
            if(res != null) {
                try{
                    res.close();
                }catch(SQLException sqle){
                    
                }
            }
            if(stmt != null) {
                try{
                    stmt.close();
                }catch(SQLException sqle){
                    
                }
            }
            // Placed in finally so the exit is logged on both success and failure.
            logManager.debug("Exiting method getUserPermissions().");
        }

    }

}
