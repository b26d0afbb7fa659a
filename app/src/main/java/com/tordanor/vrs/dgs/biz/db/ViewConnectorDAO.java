/*
 * Reads and deletes connector records for one tenant. Each method prepares a LoggableStatement on
 * the inherited dbCon, binds the tenant id first and closes its result set and statement in a
 * finally block. getTaggedConnectors builds a query with an optional IN clause filled from the
 * export tags and wraps each row in a ConnectorObject for export. findByCriteria lists the
 * connectors a user reaches through any of their roles, with the highest permission granted across
 * those roles. removeByCriteria deletes one connector by id. SQL errors become
 * VermilionFatalException, except for the specific cases each method turns into
 * VermilionNonFatalException.
 */
package com.tordanor.vrs.dgs.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.DAOConstants;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.dgs.biz.data.ConnectorKeyInfoData;
import com.tordanor.vrs.releasetag.util.ConnectorObject;
import com.tordanor.vrs.releasetag.util.ExportHelper;
import com.tordanor.vrs.releasetag.util.ExportOptions;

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

public class ViewConnectorDAO extends AbstractRelationalDAO 
{
	
	/** The static log manager for this class. */
	private static Log logManager = LogFactory.getLog(ViewConnectorDAO.class);

	/**
	 * Construct an instance of the ViewConnectorDAO.
	 */
	public ViewConnectorDAO(Connection dbCon) throws VermilionFatalException
	{
		// Passes the connection to the base class, whose dbCon every query in this class uses.
		super(dbCon);
	}

	//**********************************************************************************
	// getTaggedConnectors()
	//**********************************************************************************
	public ArrayList<ConnectorObject> getTaggedConnectors(int tid, ExportOptions exportOptions)
			throws VermilionNonFatalException, VermilionFatalException
		{
			/* Sub-Method specific variables */
			LoggableStatement psTaggedConnectors = null;			// The executable sql statement
			ResultSet rsTaggedConnectors = null;					// Result set from the sql statement
			ArrayList<ConnectorObject> connectorList = null;				// List of ConnectorObjects returned
			ConnectorObject connectorObject = null;
			// Read before the try, but used only when isExportUsingTags() is true.
			List<String> tagList = exportOptions.getTags();
			
			try
			{
				connectorList = new ArrayList<ConnectorObject>();
				
				/* Build the SQL string to retrieve connectors */
				StringBuilder taggedConnectorSQL = new StringBuilder();

				// The query selects no password, so the row mapping below sets the password to an
				// empty string instead of reading it.
				taggedConnectorSQL.append("SELECT CONNECTOR_ID, CONNECTOR_NM, CONNECTOR_CODE_CD, DATA_SOURCE_TYPE_CD, DATABASE_TYPE_CD, ");
				taggedConnectorSQL.append("CONNECTION_URL_NM, LOGIN_ID, OVERRIDEN_JDBC_DRIVER_NM, FILE_LOCATION_NM, DATA_RANGE_NM, ");
				taggedConnectorSQL.append("FIRST_ROW_CONTAINS_FLD_NM_FG, FILE_FORMAT_PARSER_NM, NOTES_TX, INSTRUCTIONS_TX, RELEASE_TAG_NM ");
				taggedConnectorSQL.append("FROM TBL_CONNECTOR ");
				taggedConnectorSQL.append("WHERE TID = ? ");
				// With tags turned on, ExportHelper supplies the placeholder list for the IN
				// clause. Its count must equal the number of tags, because the loop below binds
				// exactly one string per tag.
				if (exportOptions.isExportUsingTags()) {
					taggedConnectorSQL.append("AND RELEASE_TAG_NM IN (");
					taggedConnectorSQL.append(ExportHelper.getQuestionMarksForTags(tagList));
					taggedConnectorSQL.append(")");
				}
				// Sorting on UPPER makes the name order ignore case, so "alpha" comes before
				// "Beta".
				taggedConnectorSQL.append("ORDER BY UPPER(CONNECTOR_NM)"); 


				psTaggedConnectors = new LoggableStatement(tid, dbCon, taggedConnectorSQL.toString());
				
				//Set the values for the SQL statement
				int iCounter = 1;
				// Binding follows the SQL: position 1 is the tenant id, then the tags in list
				// order. With tags A and B, A goes to position 2 and B to position 3.
				psTaggedConnectors.setInt(iCounter++, tid);
				if (exportOptions.isExportUsingTags()) {
					Iterator<String> iterator = tagList.iterator();
					while (iterator.hasNext()) {
						String tag = iterator.next();
						psTaggedConnectors.setString(iCounter++, tag);
					}
				}
				
				rsTaggedConnectors = psTaggedConnectors.executeQuery();
				
				while(rsTaggedConnectors.next())
				{
					// Each row becomes a ConnectorKeyInfoData, and every text column passes
					// through emptyStringToNull before it is stored.
					ConnectorKeyInfoData connectorData = new ConnectorKeyInfoData();
					connectorData.setConnectorId(rsTaggedConnectors.getInt("CONNECTOR_ID"));
					connectorData.setConnectorName(emptyStringToNull(rsTaggedConnectors.getString("CONNECTOR_NM")));
					connectorData.setDataSource(emptyStringToNull(rsTaggedConnectors.getString("DATA_SOURCE_TYPE_CD")));
					connectorData.setDBType(emptyStringToNull(rsTaggedConnectors.getString("DATABASE_TYPE_CD")));
					connectorData.setURL(emptyStringToNull(rsTaggedConnectors.getString("CONNECTION_URL_NM")));
					connectorData.setLoginId(emptyStringToNull(rsTaggedConnectors.getString("LOGIN_ID")));
					connectorData.setPassword("");
					connectorData.setOverrideJDBC(emptyStringToNull(rsTaggedConnectors.getString("OVERRIDEN_JDBC_DRIVER_NM")));
					connectorData.setResourceLocation(emptyStringToNull(rsTaggedConnectors.getString("FILE_LOCATION_NM")));
					connectorData.setDataRange(emptyStringToNull(rsTaggedConnectors.getString("DATA_RANGE_NM")));
					// Read with getBoolean, which JDBC returns as false when the column is SQL
					// NULL.
					connectorData.setFirstRow(rsTaggedConnectors.getBoolean("FIRST_ROW_CONTAINS_FLD_NM_FG"));
					connectorData.setCustomParser(emptyStringToNull(rsTaggedConnectors.getString("FILE_FORMAT_PARSER_NM")));
					connectorData.setNotes(emptyStringToNull(rsTaggedConnectors.getString("NOTES_TX")));
					connectorData.setInstructions(emptyStringToNull(rsTaggedConnectors.getString("INSTRUCTIONS_TX")));
					connectorData.setRelTag(emptyStringToNull(rsTaggedConnectors.getString("RELEASE_TAG_NM")));
					connectorData.setConnectorCode(emptyStringToNull(rsTaggedConnectors.getString("CONNECTOR_CODE_CD")));
					
					// Every ConnectorObject in the list shares the exportOptions instance the
					// caller passed in.
					connectorObject = new ConnectorObject(exportOptions, connectorData);
					connectorList.add(connectorObject);
				}
				return connectorList;
			}
			catch(SQLException e)
			{
				// Every SQL error here is fatal with code 10; the message carries the tenant
				// prefix, SQL state and vendor code.
				String err = VRMUtility.getTenancyPrefix(tid) + "ERROR: " + e.getMessage()
	                        + "; STATE: " + e.getSQLState() + "; CODE: " + e.getErrorCode();
				logManager.error(err, e);
				throw new VermilionFatalException(err, 10);
			}
			finally
			{
				try
				{
					if(rsTaggedConnectors != null) rsTaggedConnectors.close();
					if(psTaggedConnectors != null) psTaggedConnectors.close();
				}
				catch(SQLException se)
				{
					logManager.warn(VRMUtility.getTenancyPrefix(tid) 
	                			+ " Error closing a SQL object. ");
				}
			}
		}


 
	 //******************************************************************************** 
	 // findByCriteria() 
	 //********************************************************************************** 
	 public ViewCompListData findByCriteria(int tid, int userId) 
			 throws VermilionNonFatalException, VermilionFatalException 
	 {
		 LoggableStatement ps = null; 
		 ResultSet rs = null; 
	  
		 ViewCompListData viewConnectorLD = null;
		 ViewCompData vcData = null;
		 viewConnectorLD = new ViewCompListData();
		 // Pattern used to turn UPT_DT, read as text, into a Date; a value that does not match
		 // leaves the date unset on that row.
		 SimpleDateFormat formatter=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		 // Set on the first row, so an empty result can be detected after the loop.
		 boolean bFlag=false;
		try 
		{
			 // The subquery picks the user's role ids, and each CR row gives one permission per
			 // role. GROUP BY then collapses these to one row per connector using MAX(PERMISSION),
			 // so a user granted 1 through one role and 3 through another gets MAXPERM 3. The LEFT
			 // OUTER JOIN keeps connectors whose modifier has no TBL_USER row, and for those
			 // UPT_USER is null.
			 String queryString = " SELECT C.CONNECTOR_NM, CR.CONNECTOR_ID, " 
						+ "CONNECTOR_CODE_CD, DATA_SOURCE_TYPE_CD, " 
						+ "RELEASE_TAG_NM, MAX(CR.PERMISSION) AS MAXPERM," 
						+" UR.USER_NM UPT_USER, C.MODIFIEDBY_ID, C.UPT_DT " 
						+ " FROM TBL_CONNECTOR_ROLE CR, TBL_CONNECTOR C " 
						+"      LEFT OUTER JOIN TBL_USER UR" 
						+"       ON C.MODIFIEDBY_ID = UR.USER_ID " 
						+ " WHERE CR.TID = ? AND C.TID = ? " 
						+ " AND   CR.CONNECTOR_ID = C.CONNECTOR_ID " 
						+ " AND   CR.ROLE_ID IN (SELECT ROLE_ID" 
						+ " FROM TBL_USER_ROLE WHERE TID = ? AND USER_ID = ?) " 
						+" GROUP BY C.CONNECTOR_NM, CR.CONNECTOR_ID," 
						+ " CONNECTOR_CODE_CD, DATA_SOURCE_TYPE_CD," 
						+" RELEASE_TAG_NM, UR.USER_NM, C.MODIFIEDBY_ID, C.UPT_DT " 
						+ " ORDER BY UPPER(C.CONNECTOR_NM) "; 
			 ps = new LoggableStatement(tid, dbCon, queryString); 
		  
			 //Set the values for the SQL statement 
			 int iCounter = 1; 
			 // Three tenant placeholders (role table, connector table, user-role subquery) come
			 // first, then the user id, matching their order in the SQL.
			 ps.setInt(iCounter++, tid); 
			 ps.setInt(iCounter++, tid); 
			 ps.setInt(iCounter++, tid); 
			 ps.setInt(iCounter++, userId); 
			 rs = ps.executeQuery(); 
			 while(rs.next()) 
		     { 
				 vcData=new ViewCompData();
				 bFlag=true;
				 vcData.setCompName(emptyStringToNull(rs.getString("CONNECTOR_NM")));
				 vcData.setCompId(rs.getInt("CONNECTOR_ID"));
				 // Code, source type and release tag are stored exactly as read, without
				 // emptyStringToNull, unlike the name columns.
				 vcData.setCompCode(rs.getString("CONNECTOR_CODE_CD"));
				 vcData.setGeneral1(rs.getString("DATA_SOURCE_TYPE_CD"));
				 vcData.setReleaseTagName(rs.getString("RELEASE_TAG_NM"));
				 vcData.setPermission(rs.getInt("MAXPERM"));
				 vcData.setUptUserName(emptyStringToNull(rs.getString("UPT_USER")));
				 // getInt returns 0 when MODIFIEDBY_ID is SQL NULL, as it is for a connector with
				 // no recorded modifier.
				 vcData.setUptUserId(rs.getInt("MODIFIEDBY_ID"));								 
				 try
				 {
					 // A ParseException is swallowed, so one badly formatted date does not drop
					 // the row from the list.
					 String sUptDt = emptyStringToNull(rs.getString("UPT_DT"));
					 if(sUptDt != null) vcData.setDtUptDt(formatter.parse(sUptDt));
				 }
				 catch(ParseException pe){}
				 viewConnectorLD.add(vcData); 
				 vcData = null; 
		     } 
		  
			 // No rows counts as an error here rather than an empty list. The caller gets a
			 // VermilionNonFatalException with code 8504, which passes through because the handler
			 // below catches only SQLException.
			 if(!bFlag) 
		     { 
		    	logManager.info(VRMUtility.getTenancyPrefix(tid) + 
                 			"VermilionNonFatalException in: ViewConnectorDAO-findByCriteria(). " 
                 			+ "No Record Found for User. ");
		    	
		    	// Make sure we close the result set and statement
		    	rs.close();
		    	ps.close();
		    	
                 throw new VermilionNonFatalException( 
                         VRMUtility.getTenancyPrefix(tid) 
                         + "Error while getting record . " 
                         + "No record found", 
                         8504); 
		     } 
		  
		} 
		catch(SQLException e) 
		{ 
			logManager.error(VRMUtility.getTenancyPrefix(tid) 
                    + "Exception in: findByCriteria() method of ViewConnectorDAO. " 
                    + "ERROR: " + e.getMessage(), e);
			// Unlike the other methods, this fatal exception carries the vendor error code from
			// the database instead of a fixed code.
			throw new VermilionFatalException( 
                    VRMUtility.getTenancyPrefix(tid) 
                    + "SQL Error while in findByCriteria()" 
                    + " method of ViewConnectorDAO. "
                    + "ERROR: " + e.getMessage() 
                    + "; STATE: " +e.getSQLState()
                    + "; CODE: " +e.getErrorCode(),
                    e.getErrorCode());
		} 
		finally 
		{ 
			try
			{
				if(rs != null) { rs.close(); rs = null; }
				if(ps != null) { ps.close(); ps = null; }
			}
			catch(SQLException se)
			{
				logManager.warn(VRMUtility.getTenancyPrefix(tid) 
	                			+ "[ViewConnectorDAO-findByCriteria] Error closing a SQL object. ");
			}
		} 
		// Reached only when at least one row was found, so the returned list is never empty.
		return viewConnectorLD; 
	 }
	 
	 //******************************************************************************** 
	 // removeByCriteria()
	 //********************************************************************************** 
	 public void removeByCriteria(int tid, int iConnectorId) 
			 throws VermilionNonFatalException, VermilionFatalException 
	 {
		 LoggableStatement ps = null; 
		 int iDeletedRows = 0;
		 try
		 {
			 // Matching on the tenant as well as the id means an id belonging to another tenant
			 // deletes nothing and takes the not-found path.
			 String queryString = " DELETE FROM TBL_CONNECTOR" 
					 + " WHERE TID = ? AND CONNECTOR_ID= ? "; 

			 ps = new LoggableStatement(tid, dbCon, queryString); 

			 //Set the values for the SQL statement 
			 int iCounter = 1; 
			 ps.setInt(iCounter++, tid); 
			 ps.setInt(iCounter++, iConnectorId); 
			 
			 iDeletedRows = ps.executeUpdate();
			 
			 // Zero affected rows means there is no such connector for this tenant. This is
			 // reported as non-fatal code 8504 and leaves the method unchanged, because it is not
			 // a SQLException.
			 if(iDeletedRows == 0)
			 {
				logManager.info(VRMUtility.getTenancyPrefix(tid)
						+ "VermilionNonFatalException: "
						+ "ViewConnectorDAO-removeByCriteria(). "
						+ "ConnectorId: " + iConnectorId + " does not exist.");
				
				// Since we have an exception here, be sure to close the statement
				ps.close();
				
				throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid)
						+ "Error while deleting connector. "
						+ "Connector Id [" + iConnectorId + "].  "
						+ "does not exist ",  
						8504);  
			 }
			 
			 // Make sure we close the statement.
			 ps.close();

		 }
		 catch(SQLException e) 
	     { 
			 // An error matching DAOConstants.SQL_CHILD_RECORD_FOUND becomes non-fatal with code
			 // 20001; every other SQL error becomes fatal with code 10.
			 if(isThisSQLError(DAOConstants.SQL_CHILD_RECORD_FOUND, e))
			 {
				 logManager.error(VRMUtility.getTenancyPrefix(tid) 
	                       + "Exception in: store() method of ViewConnectorDAO. " 
	                       + "ERROR: " + e.getMessage(), e); 
	             throw new VermilionNonFatalException( 
	                       VRMUtility.getTenancyPrefix(tid) 
	                       + "SQL Error while in store() method of ViewConnectorDAO." 
	                       + "ERROR: " + e.getMessage() 
	                       + "; STATE: " +e.getSQLState() 
	                       + "; CODE: " +e.getErrorCode(),
	                       20001);
			 }
			 else
			 {
				 logManager.error(VRMUtility.getTenancyPrefix(tid) 
	                       + "Exception in: store() method of ViewConnectorDAO. " 
	                       + "ERROR: " + e.getMessage(), e); 
	             throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) 
	                       + "SQL Error while in store() method of ViewConnectorDAO. " 
	                       + "ERROR: " + e.getMessage()
	                       + "; STATE: " + e.getSQLState() 
	                       + "; CODE: " + e.getErrorCode(), 
	                       10); 				 
			 }
	     } 
		 finally
		 {
			 try
			 {
				// Sets ps to null after closing it, so a reference that is already cleared is
				// skipped.
				if(ps != null) { ps.close(); ps = null; }
			 }
			 catch(SQLException se)
			 {
				logManager.warn(VRMUtility.getTenancyPrefix(tid) 
		                		+ "[ViewConnectorDAO-removeByCriteria] Error closing a SQL object. ");
			 }
		 }
	 }   
   
}
