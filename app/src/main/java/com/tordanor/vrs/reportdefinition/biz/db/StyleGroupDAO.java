/*
 * Returns the distinct style group names defined for one tenant, sorted by name, each wrapped in a
 * StyleGroupData inside a StyleGroupListData. A single parameterised query runs on the caller's
 * connection, and its statement and result set are closed on every path. Any SQLException is
 * logged and rethrown as a VermilionFatalException with code 10. When the tenant has no style
 * definitions, the list comes back empty rather than as an exception.
 */
package com.tordanor.vrs.reportdefinition.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.reportdefinition.biz.data.StyleGroupData;
import com.tordanor.vrs.reportdefinition.biz.data.StyleGroupListData;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class StyleGroupDAO extends AbstractRelationalDAO {
    
    private static Log log = LogFactory.getLog(StyleGroupDAO.class);
    
    /* 
     * constructor call super's constructor
     * connection to database is not established here
     */
    public StyleGroupDAO(Connection dbCon) throws VermilionFatalException {
        super(dbCon);
    }

    /*
     * This method retrieves the distinct style group names of the tenant
     * and puts them into the style group list data class
     */
    public StyleGroupListData findByCriteria( int tid )
    throws VermilionNonFatalException, VermilionFatalException {
    	log.info(VRMUtility.getTenancyPrefix(tid)+"In findByCriteria() of StyleGroupDAO");
        LoggableStatement ps = null;
        // create result set
        ResultSet rs = null;
        // create data class and list to hold the style groups
        StyleGroupData mStyleGroup = null;
        // Built up front so the method returns an empty list, never null, when no rows match.
        StyleGroupListData mStyleGroupList = new StyleGroupListData();
        try  {
            StringBuilder sbQry = new StringBuilder();
            // DISTINCT makes a group shared by many style definitions appear once; null group
            // names, if stored, collapse into a single row.
            sbQry.append("SELECT DISTINCT STYLE_GROUP_NM ");
            sbQry.append("FROM   TBL_STYLE_DEFINITION ");
            sbQry.append("WHERE  TID = ? ");
            sbQry.append("ORDER BY STYLE_GROUP_NM ");
            
            ps = new LoggableStatement( tid, dbCon, sbQry.toString() );
            int counter = 1;
            ps.setInt( counter++, tid );
            rs = ps.executeQuery(); 

            while (rs.next()) {
                mStyleGroup = new StyleGroupData();
                // Each name passes through the inherited emptyStringToNull before it is stored.
                mStyleGroup.setStrStyleGroupName(emptyStringToNull(rs.getString("STYLE_GROUP_NM")));            
                mStyleGroupList.add(mStyleGroup);                
            }
            // Closed and nulled here so the finally block only has to close what an exception left
            // open; close errors there are swallowed so the original exception is kept.
            rs.close();
            rs = null;
            ps.close();
            ps = null;
        } catch (SQLException e) {
            log.error(new StringBuilder()
            .append(VRMUtility.getTenancyPrefix(tid))
            .append("SQLException in: findByCriteria() method of")
            .append("com.tordanor.vrs.reportdefinition.biz.db.StyleGroupDAO")
            .append("Error Message: ")
            .append(e.getMessage())
            .append("SQL state: ")
            .append(e.getSQLState())
            .append("Error code: [")
            .append(e.getErrorCode())
            .append("]")
            .toString(), e);
                        
            // No distinction is made between kinds of SQL error: every failure is fatal with code
            // 10.
            throw new VermilionFatalException(
                new StringBuilder()
                .append(VRMUtility.getTenancyPrefix(tid))
                .append("SQL Error while in findbyCriteria() method in StyleGroupDAO")
                .append("of com.tordanor.vrs.reportdefinition.biz.db.StyleGroupDAO")
                .append(" Error Message =>")
                .append(e.getMessage())
                .append("SQL state: ")
                .append(e.getSQLState())
                .append("Error code: [")
                .append(e.getErrorCode())
                .append("]")
                .toString(), 
                10
            );
        } finally{
            if(rs!=null){try{rs.close();}catch(SQLException se){}}
            if(ps!=null){try{ps.close();}catch(SQLException se){}}          
        }
        // Reached only on success; on failure the catch block logs its own error and throws
        // instead.
        log.info(VRMUtility.getTenancyPrefix(tid)+"Exiting findByCriteria() of StyleGroupDAO");
        return mStyleGroupList;
    }
}
