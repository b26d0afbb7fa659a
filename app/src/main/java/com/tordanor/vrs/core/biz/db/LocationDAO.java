/*
 * Lists the distinct location names of a tenant's active users and returns them in a
 * LocationListData, in the sorted order of the query. findByCriteria is the only entry point: it
 * runs one parameterized query, copies kept names into consecutive slots, logs a warning when none
 * are kept, and wraps SQL failures as VermilionFatalException.
 */
package com.tordanor.vrs.core.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.core.biz.data.LocationListData;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class provides data access to the locations of a tenant's users
 * 
 * This class utilizes the base class AbstractRelationalDAO. 
 */

public class LocationDAO extends AbstractRelationalDAO {
    
	private static Log logManager = LogFactory.getLog(LocationDAO.class);

	/**
	 * Constructor to create and initialize the database access object 
	 * 
	 * @param dbCon
	 *            a open database connection
	 */
	public LocationDAO(Connection dbCon) throws VermilionFatalException {
        super(dbCon);
    }
	
	/**
	 * Find all the locations applicable for required tenant.
	 * Populate a Location value object with the result set data.
	 * 
	 * @param 	iTId tenant ID
	 * @return      	Return Locationdata
	 * @throws 	VermilionFatalException
	 * 			VermilionNonFatalException 
	 */
	public LocationListData findByCriteria(int iTId) throws VermilionNonFatalException,
																	VermilionFatalException {		
		LoggableStatement psViewLocation = null;
		ResultSet rsViewLocation = null;
		// Set only when a name is actually stored, so it drives the no-records warning below.
		boolean bRecordFoundFlag = false;
		try {  
			logManager.info(VRMUtility.getTenancyPrefix(iTId) + "Inside DAO");
			LocationListData location = new LocationListData();			
			//Extract Location list			
			String queryString = " SELECT DISTINCT U.LOCATION_NM "+ 
								" FROM   TBL_USER U, TBL_USER_TENANT UT "+
								" WHERE  U.USER_ID = UT.USER_ID "+
								" AND    UT.TID = ? "+
								" AND    UT.ACTIVE_FG <> 0 "+
								" AND    U.LOCATION_NM IS NOT NULL " +
								" ORDER BY LOCATION_NM";
			
			// ACTIVE_FG <> 0 treats any non-zero flag as active, and DISTINCT gives each location
			// once even when many users share it.
			psViewLocation = new LoggableStatement(iTId, dbCon, queryString);
			int iParam = 1;
			psViewLocation.setInt(iParam++, iTId);			
			rsViewLocation = psViewLocation.executeQuery();			
			// Advances only for stored names, so slots stay contiguous: rows A, a value
			// emptyStringToNull turns into null, and B land at indices 0 and 1.
			int iCounter = 0;
			// populate value object with the current resultset data
			while (rsViewLocation.next()) { 				
				String strLocation= emptyStringToNull(rsViewLocation.getString("LOCATION_NM"));	
				if(strLocation != null){
					location.setLocationAt(iCounter,strLocation);
					bRecordFoundFlag = true;
					iCounter++;
				}				
			}			    
			// Finding nothing is not an error: after the warning the empty LocationListData is
			// still returned.
			if (! bRecordFoundFlag) {
				logManager.warn(VRMUtility.getTenancyPrefix(iTId) + 
						"WARNING: LocationDAO.findByCriteria():" +
						" Error Message: No Location Records Found");
				
	        }
			logManager.info(VRMUtility.getTenancyPrefix(iTId) + "Number of Locations = " + location.getSize());
			
			return location;
		} catch (SQLException e) {
			logManager.error(VRMUtility.getTenancyPrefix(iTId) +
					"SQLException in: findByCriteria() " +
					"method of LocationDAO. " +
					"ERROR: " + e.getMessage() +
					"STATE: " + e.getSQLState() +
					"CODE: " + e.getErrorCode(), e);
			// Unlike in the logged call, the SQLException is not passed on as the cause, so
			// callers get only its message, state and code in the text.
			throw new VermilionFatalException(
					VRMUtility.getTenancyPrefix(iTId) +
					"SQL Error while in findByCriteria() LocationDAO." +
					"ERROR: " + e.getMessage() +
					"STATE: " + e.getSQLState() +
					"CODE: " + e.getErrorCode(), 10);
		} finally { // close local connection objects.
			// A failure while closing is logged and swallowed, so it cannot replace the returned
			// value or an exception already being thrown.
			try {
				if (rsViewLocation != null) {
					rsViewLocation.close();
					rsViewLocation = null;
				}
				if (psViewLocation != null) {
					psViewLocation.close();
					psViewLocation = null;						
				}
			} catch (SQLException se) {
				logManager.warn(VRMUtility.getTenancyPrefix(iTId) +
						"[LocationDAO-findByCriteria] Error closing a SQL object. ");
			}
		}		
	}	
}
