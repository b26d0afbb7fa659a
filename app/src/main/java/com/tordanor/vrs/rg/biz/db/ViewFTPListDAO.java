/*
 * Lists the FTP entries of a tenancy, ordered by user name, each with all of its destination
 * directories. The outer query reads TBL_RG_FTP. For every row it runs a second query on
 * TBL_RG_FTP_DEST_DIR by FTP_ID, so n entries cost n plus one queries. Results are collected into
 * ViewFTPListData and returned; a tenancy with no entries gives an empty list.
 */
package com.tordanor.vrs.rg.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.rg.biz.data.ViewFTPData;
import com.tordanor.vrs.rg.biz.data.ViewFTPListData;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * @ ViewFTPListDAO queries the FTP entries of a tenancy together with their destination directories.
 *
 */
public class ViewFTPListDAO extends AbstractRelationalDAO {
	
	private static Log logManager = LogFactory.getLog(ViewFTPListDAO.class);
	
    /**
     * Setting up DB connection for sql operations
     * @param dbCon
     * @exception VermilionFatalException
    */
    public ViewFTPListDAO( Connection dbCon ) throws VermilionFatalException {
        super( dbCon );
    }

    /**
     * Fetching list of ftps of the tenancy, ordered by user name.
     * 
     * @param tid
     * @return ViewFTPListData
     * @exception VermilionNonFatalException, VermilionFatalException
     */
	public ViewFTPListData findByCriteria( int tid ) throws VermilionNonFatalException, VermilionFatalException {
	    LoggableStatement psViewUser = null;
	    ResultSet rsViewUser = null;
        LoggableStatement stmt = null;
        ResultSet rs = null;
		ViewFTPListData viewFTPLD = null;
		ViewFTPData viewFTPData = null;
		boolean bRecordFoundFlag = false;
        try {
            // Created first so a tenancy without FTP entries yields an empty list, not null.
            viewFTPLD = new ViewFTPListData();
			String queryString = "SELECT FTP_ID,HOST_NM, USER_NM FROM TBL_RG_FTP WHERE TID = ? ORDER BY USER_NM ";                     
            psViewUser = new LoggableStatement(tid, dbCon, queryString);
			int iCounter = 1;
			psViewUser.setInt(iCounter++, tid);

            rsViewUser= psViewUser.executeQuery();
			
            while(rsViewUser.next()) {				
                viewFTPData = new ViewFTPData();
				
                viewFTPData.setFtpID(rsViewUser.getInt("FTP_ID"));
                viewFTPData.setHostName(emptyStringToNull(rsViewUser.getString("HOST_NM")));
                viewFTPData.setUserName(emptyStringToNull(rsViewUser.getString("USER_NM")));
				
				// A new statement is built for each FTP row; the rs and stmt variables are reused,
				// so each pair is closed before the next row replaces it.
				String subQuery = " SELECT DEST_DIR_TX FROM TBL_RG_FTP_DEST_DIR WHERE TID = ? AND FTP_ID = ? ";
				stmt = new LoggableStatement(tid, dbCon, subQuery);
				iCounter = 1;
				stmt.setInt(iCounter++,tid);
				stmt.setInt(iCounter++,viewFTPData.getFtpID());
				rs = stmt.executeQuery();
				
				// An entry with no destination rows gets an empty list; each value goes through
				// emptyStringToNull before being added, and no ordering is applied.
				ArrayList<String> arrHostDir = new ArrayList<String>();
				
				while(rs.next()) {
					arrHostDir.add((emptyStringToNull(rs.getString("DEST_DIR_TX"))));
				}
				rs.close();
				stmt.close();
                viewFTPData.setHostDir(arrHostDir);
				
				bRecordFoundFlag = true;
				viewFTPLD.add(viewFTPData);
				viewFTPData = null;
            }

            if (rsViewUser != null){
                rsViewUser.close();
            }

            return viewFTPLD;
			
        } catch (SQLException e) {
            // SQL failures are logged and rethrown as fatal with code 10, without the SQLException
            // as the cause.
            logManager.error(VRMUtility.getTenancyPrefix(tid)+"SQLException in: findByCriteria()"
                    + " method of ViewFTPListDAO "
                    + "Error Message: " + e.getMessage()
                    + "SQL state: " + e.getSQLState()
                    + "Error code: " + e.getErrorCode(), e);
            throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid)+"SQL Error while"
                    + " in findByCriteria() method of ViewFTPListDAO"
                    + "Error Message: " + e.getMessage()
                    + "SQL state: " + e.getSQLState()
                    + "Error code: " + e.getErrorCode(), 10);
		}finally {
                // All the closes share one try: an SQLException from any of them ends this block
                // and is only logged as a warning, and nothing is rethrown.
                try{
                    //close result set if open.
                    if (rsViewUser != null){
                        rsViewUser.close();
                        rsViewUser = null;
                    }

                    //close statement if open.
                    if (psViewUser != null){
                        psViewUser.close();
                        psViewUser = null;
                    }
					
					// rs and stmt hold the objects of the last inner query, if any FTP row was
					// read.
					if (rs != null){
                        rs.close();
                    }
					
					if (stmt != null) {
						stmt.close();
					}
                }catch(SQLException se){
                    logManager.warn(VRMUtility.getTenancyPrefix(tid)+"[findByCriteria] Error closing SQL object. ");
                }
            }
	}
	
}
