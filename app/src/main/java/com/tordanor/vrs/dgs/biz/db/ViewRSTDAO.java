/*
 * Reads and deletes record sets (rows of TBL_RST) for one tenant id over the JDBC connection
 * handed to the constructor. getTaggedRecordSets builds a list of RecordSetObject wrappers for
 * export, optionally narrowed to release tags. findByCriteria returns the record sets a user
 * reaches through role membership, each with its highest permission. removeByCriteria deletes a
 * record set together with its role, SQL parameter and field definition rows. Each method
 * prepares, binds and closes its own LoggableStatement, so calls share only the connection and the
 * logger, and SQL failures are logged with the tenancy prefix and rethrown as exceptions carrying
 * numeric codes.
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
import com.tordanor.vrs.dgs.biz.data.RSTKeyInfoData;
import com.tordanor.vrs.releasetag.util.ExportHelper;
import com.tordanor.vrs.releasetag.util.ExportOptions;
import com.tordanor.vrs.releasetag.util.RecordSetObject;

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

/** 
* Data access for record sets (RST) and their role permissions.
*/
public class ViewRSTDAO extends AbstractRelationalDAO {

    /**  
     * Object to handle logging for this class.
     */
    private static Log logManager = LogFactory.getLog(ViewRSTDAO.class);

    // ----------------------------------------------------
    // CONSTRUCTOR
    // ----------------------------------------------------

    /** 
    * Constructor to initialize the class.
    */
    public ViewRSTDAO(Connection dbCon)
            throws VermilionFatalException {

        // Forward the connection object to the base class to perform validation.
        super(dbCon);

    }

    /**
     * Retrieve all record sets, restricted to the tags in the export options
     * when exporting by tags.
     */
    public ArrayList<RecordSetObject> getTaggedRecordSets(int tid, ExportOptions exportOptions) 
                                                throws VermilionNonFatalException, 
                                                       VermilionFatalException  
    {
    	
    	LoggableStatement psTaggedRecordSets = null;
    	ResultSet         rsTaggedRecordSets = null;
    	
    	ArrayList<RecordSetObject> recordSetList = null;
    	RecordSetObject            recordSetObject = null;
    	
    	// Read before the try so the same list drives both the IN clause and the binding loop; it
    	// is only consulted when isExportUsingTags() is true.
    	List<String> tagList = exportOptions.getTags();
	      
    	// ----------------------------------------------------
    	// FIND ALL THE RECORD SETS
    	// ----------------------------------------------------
    	try 
    	{
    		// The list is created before any SQL runs, so a query with no matching rows returns an
    		// empty list rather than null.
    		recordSetList = new ArrayList<RecordSetObject>();
		
    		StringBuilder taggedRecordSetSQL = new StringBuilder();
    		taggedRecordSetSQL.append(" SELECT R.RST_ID, R.RST_NM, R.RST_CODE_CD, R.CONNECTOR_ID, ");
    		taggedRecordSetSQL.append(" C.CONNECTOR_CODE_CD, R.SQL_TX, R.RELEASE_TAG_NM ");
    		taggedRecordSetSQL.append(" FROM TBL_RST R ");
    		// The tenant filter sits inside the ON clause of the outer join, so a record set whose
    		// connector is missing or belongs to another tenant is still returned, with a null
    		// CONNECTOR_CODE_CD.
    		taggedRecordSetSQL.append(" LEFT OUTER JOIN TBL_CONNECTOR C ON (R.CONNECTOR_ID = C.CONNECTOR_ID AND C.TID = ?) ");
    		taggedRecordSetSQL.append(" WHERE R.TID = ? ");
    		// When exporting by tags, the IN list must hold exactly one placeholder per tag,
    		// because the binding loop below sets one string per element of tagList right after
    		// the two tenant ids; for tags [A, B] the values land at indexes 3 and 4.
    		if (exportOptions.isExportUsingTags())
    		{
    			taggedRecordSetSQL.append("AND R.RELEASE_TAG_NM IN (");
    			taggedRecordSetSQL.append(ExportHelper.getQuestionMarksForTags(tagList)); 
    			taggedRecordSetSQL.append(")");
    		}
    		// Sorting on UPPER makes the order case-insensitive, so "alpha" comes before "Beta".
    		taggedRecordSetSQL.append("ORDER BY UPPER(R.RST_NM)");
    		                      
    		psTaggedRecordSets = new LoggableStatement(tid,dbCon,taggedRecordSetSQL.toString());
		   
    		// ----------------------------------------------------
    		// SET THE APPROPRIATE STATEMENT VALUES
    		// ----------------------------------------------------
    		int iCounter = 1;
    		// Placeholder order must match the SQL text: index 1 is the connector join's C.TID,
    		// index 2 is R.TID, and any tag values follow.
    		psTaggedRecordSets.setInt(iCounter++, tid);
    		psTaggedRecordSets.setInt(iCounter++, tid);
	            
    		// Tested with the same condition used while building the SQL, so the placeholders and
    		// the bound values stay in step.
    		if (exportOptions.isExportUsingTags())
    		{            
    			Iterator<String> iterator = tagList.iterator();
    			while (iterator.hasNext() )
    				psTaggedRecordSets.setString(iCounter++, iterator.next());	            	 
    		}
		         
    		// ----------------------------------------------------
    		// EXECUTE THE PREPARED STATEMENT AND EXTRACT THE DETAILS
    		// FOR THIS RECORD SET
    		// ----------------------------------------------------
    		rsTaggedRecordSets = psTaggedRecordSets.executeQuery();                 
    		// One RSTKeyInfoData per row, each wrapped together with the same exportOptions; the
    		// list keeps the query's name order.
    		while (rsTaggedRecordSets.next()) {
		  
    			RSTKeyInfoData recordSetData = new RSTKeyInfoData();
    			recordSetData.setRSTId(rsTaggedRecordSets.getInt("RST_ID"));
    			recordSetData.setName(rsTaggedRecordSets.getString("RST_NM"));
    			recordSetData.setCode(rsTaggedRecordSets.getString("RST_CODE_CD"));
    			// getInt returns 0 for a SQL NULL CONNECTOR_ID, so a record set without a
    			// connector carries 0 here rather than null.
    			recordSetData.setConnectorId(rsTaggedRecordSets.getInt("CONNECTOR_ID"));
    			recordSetData.setSQL(rsTaggedRecordSets.getString("SQL_TX"));
    			recordSetData.setConnectorCode(rsTaggedRecordSets.getString("CONNECTOR_CODE_CD"));
    			recordSetData.setReltag(rsTaggedRecordSets.getString("RELEASE_TAG_NM"));	        
    			recordSetObject = new RecordSetObject(exportOptions,recordSetData);  		
    			recordSetList.add(recordSetObject);
    		}		            
    	} 
    	catch (SQLException e) {        	  
    		// The message carries the tenancy prefix, driver message, SQLState and vendor code; it
    		// is both logged and passed into the fatal exception with code 10.
    		String err = VRMUtility.getTenancyPrefix(tid)+"ERROR: " + e.getMessage() + "; STATE: " + e.getSQLState() + "; CODE: " + e.getErrorCode();
    		logManager.error(err, e);
    		throw new VermilionFatalException(err,10);
    	} finally {
	       // Runs on success and failure alike; a failure while closing is only logged as a
	       // warning, so it does not replace an exception already propagating or the list being
	       // returned.
	       try {
	           if (rsTaggedRecordSets != null) rsTaggedRecordSets.close();
	           if (psTaggedRecordSets != null) psTaggedRecordSets.close();
	       } catch (SQLException se) {
	           logManager.warn(VRMUtility.getTenancyPrefix(tid)+" Error closing a SQL object. ");
	       }	        
    	}       
    	// Only reached when the query succeeded, because the catch always throws.
    	return recordSetList;
    }        
    
    /** 
     * Finds the record sets the given user has a role on, with the highest permission
     * per record set, the connector name and the last updating user and date.
     */
    public ViewCompListData findByCriteria(int tid, int userId) 
                                           throws VermilionNonFatalException, 
                                                  VermilionFatalException {

        // ----------------------------------------------------
        // INITIALIZE SQL AND OTHER OBJECTS
        // ----------------------------------------------------             
        LoggableStatement ps = null;
        ResultSet rs = null;              
        ViewCompData viewCompData = null;
        ViewCompListData viewCompListData = null;        
        ViewCompData viewCompInfoData = null;
        viewCompListData = new ViewCompListData();
        viewCompInfoData = new ViewCompData();
        // A new formatter per call; UPT_DT is read as a string and must follow this year-month-day
        // hour:minute:second pattern to become a date.
        SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
        // Set on the first row fetched; it stays false only when the query returns nothing, which
        // triggers the non-fatal "no record found" exception below.
        boolean bFlag = false;
                    
        try {
            // ----------------------------------------------------
            // TRACE INFO
            // ---------------------------------------------------- 
        	logManager.info(VRMUtility.getTenancyPrefix(tid)+"Begining of findByCriteria method of ViewRSTDAO");

            // ----------------------------------------------------
            // FETCH THE RECORD SETS VISIBLE TO THE USER
            // ----------------------------------------------------                                  
            String queryString = " SELECT RST.RST_NM, RSTROLE.RST_ID, RST.RST_CODE_CD, "
                               + "RST.RELEASE_TAG_NM, CON.CONNECTOR_NM, "
                               + " MAX(RSTROLE.PERMISSION) AS MAXROLE,"
                               + " UR.USER_NM UPT_USER, RST.MODIFIEDBY_ID, RST.UPT_DT "
                               + " FROM TBL_RST_ROLE RSTROLE, TBL_RST RST "
                               + " LEFT OUTER JOIN TBL_CONNECTOR CON "
                               + " ON RST.CONNECTOR_ID = CON.CONNECTOR_ID AND CON.TID = ? "
                               + " LEFT OUTER JOIN TBL_USER UR "
                               + " ON RST.MODIFIEDBY_ID = UR.USER_ID "
                               + " WHERE RSTROLE.TID = ? AND RST.TID = ? "
                               + " AND   RSTROLE.ROLE_ID IN ( "
                               + "       SELECT ROLE_ID FROM TBL_USER_ROLE WHERE TID = ? AND USER_ID = ? "
                               + " ) "
                               + " AND RSTROLE.RST_ID = RST.RST_ID "
                               + " GROUP BY RST.RST_NM, RSTROLE.RST_ID, RST.RST_CODE_CD, "
                               + "RST.RELEASE_TAG_NM, CON.CONNECTOR_NM, UR.USER_NM, RST.MODIFIEDBY_ID, RST.UPT_DT "
                               + " ORDER BY UPPER (RST.RST_NM) "; 

            // A record set is reached only through TBL_RST_ROLE rows whose role is one of the
            // user's roles in TBL_USER_ROLE; grouping on the record set columns collapses several
            // matching roles into one row and MAX keeps the highest permission, so roles granting
            // 2 and 4 on one record set yield a single row with MAXROLE 4. The statement text is
            // logged at info level before it runs.
            logManager.info(VRMUtility.getTenancyPrefix(tid) + "SQL: " + queryString);
            
            // ----------------------------------------------------
            // SET THE APPROPRIATE STATEMENT VALUES
            // ----------------------------------------------------
            ps = new LoggableStatement(tid,dbCon,queryString);    
            int iCounter = 1;
            // Five placeholders in textual order: CON.TID in the connector join, RSTROLE.TID,
            // RST.TID, the subquery's TID, then the subquery's USER_ID; only the last takes
            // userId.
            ps.setInt(iCounter++, tid);
            ps.setInt(iCounter++, tid);
            ps.setInt(iCounter++, tid);
            ps.setInt(iCounter++, tid);
            ps.setInt(iCounter++, userId);
                                       
            // ----------------------------------------------------
            // EXECUTE THE PREPARED STATEMENT AND EXTRACT THE INFO
            // FOR THIS RST
            // ----------------------------------------------------                                   
            rs            = ps.executeQuery();
            
            // Each row becomes a fresh ViewCompData appended to the result list, in
            // case-insensitive name order.
            while (rs.next()) {        
               viewCompData = new ViewCompData();
               bFlag = true;
               viewCompData.setCompName(emptyStringToNull(rs.getString("RST_NM")));
               viewCompData.setCompId(rs.getInt("RST_ID"));
               viewCompData.setCompCode(rs.getString("RST_CODE_CD"));
               viewCompData.setReleaseTagName(rs.getString("RELEASE_TAG_NM"));
               // The connector name goes into the generic General1 slot; it is null when the outer
               // join finds no connector for the tenant.
               viewCompData.setGeneral1(rs.getString("CONNECTOR_NM"));
               viewCompData.setPermission(rs.getInt("MAXROLE"));
               viewCompData.setUptUserName(emptyStringToNull(rs.getString("UPT_USER")));
               // getInt yields 0 when MODIFIEDBY_ID is SQL NULL, and in that case UPT_USER is null
               // too because the user join has nothing to match.
               viewCompData.setUptUserId(rs.getInt("MODIFIEDBY_ID"));
               
               // ----------------------------------------------------
               // Conversion of string to date
               // ----------------------------------------------------
               try
               {
            	   // A ParseException from a value that does not fit the formatter's pattern is
            	   // swallowed, so the row is still added but without an update date.
            	   String uptDt = emptyStringToNull(rs.getString("UPT_DT"));
            	   if (uptDt != null)
            		   viewCompData.setDtUptDt(formatter.parse(uptDt));
                    									  
               }catch(ParseException pe)
               {
            	   // Unparseable dates leave the update date unset.
               }
                 
               viewCompListData.add(viewCompData);

               viewCompData = null;

            }        
            // Closed here on the normal path; the finally block also closes whatever is still
            // referenced, which covers exits through an exception from inside the loop.
            if (rs != null) rs.close();
            ps.close();
                
            // An empty result is reported as VermilionNonFatalException 8504 instead of an empty
            // list; because it is not an SQLException it passes straight through the catch below
            // to the caller, while the finally block still runs.
            if (!bFlag) {
            	logManager.info(VRMUtility.getTenancyPrefix(tid)+"VermilionNonFatalException in:" +
                				"ViewRSTDAO findByCriteria()"+
                				"No Record Found for " +viewCompInfoData.getCompId());
             	throw new VermilionNonFatalException (VRMUtility.getTenancyPrefix(tid)+"Error while getting record . " +
                        "No record found", 
						8504);
             
            } 
                            
            // Logged only when at least one row was found, since the empty case has already
            // thrown.
            logManager.info(VRMUtility.getTenancyPrefix(tid)+"End of findByCriteria method of ViewRSTDAO");

        } catch (SQLException e) {
            // Any SQLException from preparing, binding, reading or closing is logged with its
            // message and rethrown as fatal code 10, with SQLState and vendor code in the text.
            logManager.error(VRMUtility.getTenancyPrefix(tid) + "Exception in: findByCriteria() method of" + 
                             "com.tordanor.vrs.dgs.biz.db.ViewRSTDAO" + "Error Message: " + e.getMessage(), e);
            
            throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "SQL Error while in findByCriteria() " + 
                                              "method of com.tordanor.vrs.dgs.biz.db.ViewRSTDAO." + 
                                              "Error Message: " + e.getMessage() + "SQL state: " + 
                                              e.getSQLState() +
                                              "Error code: " + e.getErrorCode(), 10);
        } finally {
           // Both references are nulled after closing; a close failure is only warned, so it does
           // not replace an exception already leaving the method.
           try {
               if (rs != null) {
                 rs.close();rs = null;
               }
               if (ps != null) {
                 ps.close(); ps = null;
               }
           } catch (SQLException se) {
              logManager.warn(VRMUtility.getTenancyPrefix(tid)+"[ViewRSTDAO-findByCriteria] Error closing a SQL object. ");
           }          
        }

        // ----------------------------------------------------
        // RETURN THE RESULTSET OF VIEWRST BEANS MATCHING THE CRITERIA
        // ----------------------------------------------------            

        return viewCompListData;
    }    
        
    // ----------------------------------------------------
    // DELETE/REMOVE FUNCTONS
    // ----------------------------------------------------
    
    /** 
    * Removes a rst record identified by bean key. 
    */
    public void removeByCriteria(int tid, ViewCompData viewCompData) 
                                     throws VermilionNonFatalException, 
                                            VermilionFatalException {                

        // ----------------------------------------------------
        // TRACE INFO & LOCAL VARIABLES
        // ---------------------------------------------------- 
        LoggableStatement ps = null;
        String queryString = null;               
        // Overwritten by every executeUpdate, so only the count from the final TBL_RST delete
        // decides whether the record set existed.
        int iDeletedRows = 0;

        try {
            // ----------------------------------------------------
            // TRACE INFO
            // ----------------------------------------------------
             logManager.info(VRMUtility.getTenancyPrefix(tid)+"Begining of removeByCriteria method of ViewRSTDAO");   

            // ----------------------------------------------------
            // DELETE THE ROLE ROWS FIRST
            // ----------------------------------------------------                               
            queryString  = " DELETE FROM TBL_RST_ROLE WHERE TID = ? AND RST_ID = ?";
            // Dependent rows are deleted first, in the order role, SQL parameter, field
            // definition, and the TBL_RST row last; each delete is keyed by both tenant id and
            // record set id.
            ps = new LoggableStatement(tid,dbCon,queryString);             
            int iCounter = 1;
            ps.setInt(iCounter++, tid);                 
            // Only the id is read from the bean; the tenant comes from the tid argument, so an id
            // belonging to another tenant matches nothing.
            ps.setInt(iCounter++, viewCompData.getCompId());                 
            
            iDeletedRows = ps.executeUpdate();                
            // Each statement is closed before ps is reassigned, so no statement is left open when
            // the next one is prepared.
            ps.close();
            
            // ----------------------------------------------------
            // DELETE THE SQL PARAMETER ROWS FIRST
            // ----------------------------------------------------                               
            queryString  = " DELETE FROM TBL_RST_SQL_PARAMETER WHERE TID = ? AND RST_ID = ?";
            ps = new LoggableStatement(tid,dbCon,queryString);             
            iCounter = 1;
            ps.setInt(iCounter++, tid);                 
            ps.setInt(iCounter++, viewCompData.getCompId());                 
             
            // Deleting zero parameter rows is not an error; a record set with no SQL parameters
            // simply passes through this step.
            iDeletedRows = ps.executeUpdate();                
            ps.close();
            
            // ----------------------------------------------------
            // DELETE THE FIELD DEFINITION ROWS FIRST
            // ----------------------------------------------------                               
            queryString  = " DELETE FROM TBL_RST_FIELD_DEFINITION WHERE TID = ? AND RST_ID = ?";
            ps = new LoggableStatement(tid,dbCon,queryString);             
            iCounter = 1;
            ps.setInt(iCounter++, tid);                 
            ps.setInt(iCounter++, viewCompData.getCompId());                 
             
            // Likewise, a record set without field definitions deletes nothing here and continues.
            iDeletedRows = ps.executeUpdate();                
            ps.close();            
            
            // ----------------------------------------------------
            // DELETE THE RST
            // ----------------------------------------------------
            queryString  = " DELETE FROM TBL_RST WHERE TID = ? AND RST_ID = ? ";
            ps = new LoggableStatement(tid,dbCon,queryString); 
                
            // ----------------------------------------------------
            // SET THE APPROPRIATE STATEMENT VALUES
            // ----------------------------------------------------
            iCounter = 1;
            ps.setInt(iCounter++, tid);                            
            ps.setInt(iCounter++, viewCompData.getCompId());              
            // This count is the one tested below; a missing id and an id from another tenant both
            // give 0.
            iDeletedRows = ps.executeUpdate();        
            ps.close();                                   

            // By the time this exception is thrown the dependent-row deletes above have already
            // executed; this method issues no commit or rollback of its own.
            if (iDeletedRows == 0) {
            	
                logManager.info(VRMUtility.getTenancyPrefix(tid)+"Operation unsuccessful: ViewRSTDAO "+
                				"removeByCriteria() RSTId "+ viewCompData.getCompId()+ " does not exist." );
              
               // Uses non-fatal code 8504, the same code findByCriteria uses for an empty result.
               throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid)+"Error while deleting " +
                                                    " RST function [" +viewCompData.getCompId()+ "]. " +
                                                    " RST does not exist ", 
                                             8504);
            }     
            
            logManager.info(VRMUtility.getTenancyPrefix(tid)+"End of removeByCriteria method of ViewRSTDAO");
            
        } catch (SQLException e) {
            // isThisSQLError classifies the exception against DAOConstants.SQL_CHILD_RECORD_FOUND;
            // a match is reported as non-fatal code 20001, any other SQL error as fatal code 10.
            if  (isThisSQLError(DAOConstants.SQL_CHILD_RECORD_FOUND,e) ) {        
            	logManager.info(VRMUtility.getTenancyPrefix(tid)+"VermilionNonFatalException in: removeByCriteria() method of" +
                    					   "com.tordanor.vrs.dgs.biz.db.ViewRSTDAO "+
                    			 		   " for RST Name [" + viewCompData.getCompName()+ "]" +
                    					   "Error Message: " + e.getMessage() + "SQL state: " + 
                    					   e.getSQLState() +
                    					   "Error code: " + " [" + e.getErrorCode() + "]" + e);
                // The record set is named by getCompName() from the caller's bean, not from the
                // database, so the message shows whatever name the caller supplied.
                throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid)+"Exception in: removeByCriteria() method of " +
                                           "ViewRSTDAO for RST Name ["+viewCompData.getCompName() + "]. " + 
                                           "ERROR: " + e.getMessage() + "; STATE: " + e.getSQLState() + 
                                           "; CODE: [" + e.getErrorCode() + "]", 
                                           20001);
                                
            } else {
                logManager.error(VRMUtility.getTenancyPrefix(tid)+"Exception in: removeByCriteria() method of ViewRSTDAO. ERROR: " + 
                                 e.getMessage(), e);
                // Carries the driver message, SQLState and vendor code so the fatal exception is
                // self-describing once logged further up.
                throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid)+"SQL Error while in removeByCriteria() method of ViewRSTDAO. ERROR: " + 
                              e.getMessage() + "SQL state: " + e.getSQLState() +
                              "Error code: " + e.getErrorCode(), 10);
            }
        } finally {
           // On the normal path ps was already closed after the last delete; this covers an
           // exception thrown between preparing a statement and closing it, and a close failure is
           // only warned.
           try {
                   
               if (ps != null) {
                 ps.close();ps = null;
               }
           } catch (SQLException se) {
              logManager.warn(VRMUtility.getTenancyPrefix(tid)+"[ViewRSTDAO-removeByCriteria] Error closing a SQL object. ");
           }
        }           
     }

} // CLASS ViewRSTDAO
