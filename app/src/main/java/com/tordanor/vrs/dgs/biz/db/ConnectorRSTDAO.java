/*
 * Fetches, for one tenancy and one user, every connector reachable through that user's roles,
 * paired with the highest permission any of those roles grants on it, sorted case-insensitively by
 * connector name. A single grouped query does all the work: connector-role rows are joined to
 * connectors, limited by a subquery on the user's role assignments, and grouped per connector so
 * MAX picks the permission. Each row becomes a ConnectorRSTData added to a ConnectorRSTListData.
 * An empty result is raised as a non-fatal error (code 8504) and SQL failures as fatal errors
 * (code 10). Statements and result sets are closed here, but the connection is not.
 */
package com.tordanor.vrs.dgs.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.dgs.biz.data.ConnectorRSTData;
import com.tordanor.vrs.dgs.biz.data.ConnectorRSTListData;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** 
* <p>Title: ConnectorRSTDAO</p><br> 
* <p>Description:ConnectorRSTDAO</p><br> 
*/
public class ConnectorRSTDAO extends AbstractRelationalDAO{
	private static Log logManager = LogFactory.getLog(ConnectorRSTDAO.class);
	
	/** 
	* <p>Method Name:ConnectorRSTDAO</p><br> 
	* <p>Method Description:Constructor for the ConnectorRSTDAO</p>
	* @param dbCon -
	* @throws VermilionFatalException -
	*/
	public ConnectorRSTDAO(Connection dbCon) throws VermilionFatalException {
		// The connection is handed to the superclass and read back as dbCon by the query; this
		// class never closes it.
		super(dbCon);
	}
	
	/**
     * <p>Method Name:findByCriteria</p>
     * <p>Method Description:This method fetches the connectors reachable through
     *	              the roles of the given user, together with the highest
     *  	permission granted to that user on each connector</p>
     *  	
     * @param tid  - tenancy id
     * @param viewConnectorData - ViewCompData
     * @return ConnectorRSTListData -	 
     * @throws VermilionNonFatalException - Vermilion Non Fatal Exception
	 * @throws VermilionFatalException -	 Vermilion Fatal Exception           			 					
     */	
	public ConnectorRSTListData findByCriteria(int tid, ViewCompData viewConnectorData)
				throws VermilionNonFatalException, VermilionFatalException {

	    LoggableStatement ps = null;
		ResultSet rs = null;
		ConnectorRSTListData connectorLD = new ConnectorRSTListData();
		boolean bFlag = false;
		try {
			// Each table is filtered by tenancy on its own, which is why tid appears three times.
			// For example, if the user holds role A, granting permission 1 on connector X, and
			// role B, granting permission 3 on X, the query returns one row for X with MAXPERM 3.
			// Name and source type sit in GROUP BY because they are selected next to the
			// aggregate.
			String queryString = 
					" SELECT "
					+ " CONNECTOR.CONNECTOR_NM, CONNECTORROLE.CONNECTOR_ID, CONNECTOR.DATA_SOURCE_TYPE_CD, "
					+ "       MAX(CONNECTORROLE.PERMISSION) AS MAXPERM "
					+ " FROM "
					+ " TBL_CONNECTOR_ROLE CONNECTORROLE , TBL_CONNECTOR CONNECTOR "
					+ " WHERE CONNECTORROLE.TID = ? "
					+ " AND CONNECTOR.TID = ? "
					+ " AND   CONNECTORROLE.CONNECTOR_ID = CONNECTOR.CONNECTOR_ID "
					+ " AND   CONNECTORROLE.ROLE_ID IN (" 					
					+ "           SELECT ROLE_ID FROM TBL_USER_ROLE "				
					+ "           WHERE TID = ? AND USER_ID = ?  ) " 				
					+ " GROUP BY CONNECTOR.CONNECTOR_NM, "
					+ "  CONNECTORROLE.CONNECTOR_ID,CONNECTOR.DATA_SOURCE_TYPE_CD "
					+ "	 ORDER BY UPPER(CONNECTOR.CONNECTOR_NM) ";

			ps = new LoggableStatement(tid,dbCon, queryString);
			int iCounter = 1;
			// Binding order must match the placeholders: the three tenancy ids (role link,
			// connector, user-role subquery) come first, then the user id.
			ps.setInt(iCounter++, tid);
			ps.setInt(iCounter++, tid);
			ps.setInt(iCounter++, tid);
			ps.setInt(iCounter++, viewConnectorData.getUserId());			
			rs = ps.executeQuery();
						            
	        /*
	         * While extracting the rows from result set we need to check
	         * if we are getting 0 result.
	         * So boolean flag is set to false and if during passing the result set
	         * we received the data the bFlag will be set to true.
	         * After the while loop the flag is checked and if it is 'true' our
	         * function will return after performing cleanup.
	         * If bFlag is still 'false', we need to throw exception saying no data found
	         */
			while (rs.next()) {
				ConnectorRSTData connectorData = new ConnectorRSTData();
				connectorData.setCompName(emptyStringToNull(rs.getString("CONNECTOR_NM")));
				connectorData.setCompId(rs.getInt("CONNECTOR_ID"));				
				connectorData.setSourceType(emptyStringToNull(rs.getString("DATA_SOURCE_TYPE_CD")));				
				connectorData.setPermission(rs.getInt("MAXPERM"));								
				
				connectorLD.addConnectorData(connectorData);
				connectorData = null;
				bFlag = true;
			}
			// A caller never gets an empty list back; no matching connector always surfaces as the
			// 8504 non-fatal exception.
			if (!bFlag) {
                logManager.info(VRMUtility.getTenancyPrefix(tid) + "VermilionNonFatalException in:" 
				+ "ConnectorRSTDAO findByCriteria()" + "No Record Found for " +viewConnectorData.getUserId());
                throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) +
							"Error while getting record . No record found",
							8504);
			}
		} catch (SQLException e) {
            logManager.error(VRMUtility.getTenancyPrefix(tid) + "Exception in: findByCriteria() method of" 
                + "ConnectorRSTDAO" 
                + "Error Message: " + e.getMessage(), e);            
			// The stack trace goes only to the log, while the thrown message carries the SQL state
			// and vendor error code.
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) 
					+ "SQL Error while in findByCriteria() " 
			        + "method of ConnectorRSTDAO." 
			        + "Error Message: " 
					+ e.getMessage() + "SQL state: "
					+ e.getSQLState() + "Error code: "
					+ e.getErrorCode(),
					10);

		} finally {
			// This cleanup also runs when the no-data exception is thrown. A close failure is only
			// logged as a warning, so it does not replace the result or the exception already in
			// flight.
			try {
	            if (rs != null) {
	                rs.close();
	                rs = null;
	            }
	            if (ps != null) {
	                ps.close();
	                ps = null;
	            }
	        } catch (SQLException se) {
	            logManager.warn(VRMUtility.getTenancyPrefix(tid) 
	            		+ "[ConnectorRSTDAO-findByCriteria] Error closing a SQL object. ");  
	        }			
		}
		// When execution reaches this line, the list holds at least one connector.
		return connectorLD;

	}
}
