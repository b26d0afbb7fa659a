/*
 * Reads and writes rows of TBL_RG_REPORT_ENTITY_INST, which link a report instance to the entity
 * rows it covers. findByCriteria takes either a component definition or a report instance id. For
 * a component definition it first resolves the report instance id through TBL_RG_REPORT_DATA_INST,
 * then loads every linked entity row into a ReportEntityInstanceListData. createByCriteria inserts
 * one row per list element. Before each insert it looks up that entity row's DST_ID and checks
 * TBL_RG_KEY_ENTITY to set the key-entity flag. Both methods run on the connection held by
 * AbstractRelationalDAO and map SQLException to the Vermilion exception types.
 */
package com.tordanor.vrs.rg.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.DAOConstants;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.reportdefinition.biz.data.CompDefnData;
import com.tordanor.vrs.rg.biz.data.ReportEntityInstanceData;
import com.tordanor.vrs.rg.biz.data.ReportEntityInstanceListData;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Keeps no state of its own apart from the logger. Neither method commits or rolls back, so
 * transaction boundaries belong to whoever owns the connection.
 */
public class RGReportEntityInstanceDAO extends AbstractRelationalDAO {
	
    private static Log log = LogFactory.getLog(RGReportEntityInstanceDAO.class);
    
	/**
	 * The connection is stored by the superclass and read back as dbCon by both methods, so it
	 * must stay open for the life of this DAO.
	 */
	public RGReportEntityInstanceDAO(Connection dbCon)
								throws VermilionFatalException {
		super(dbCon);
	}

	
	/** Method          : findByCriteria
	 *  Description     : Returns the report entity instance data for a component definition or a report instance id.
	 *  @param tid
	 *  @param objInfo, CompDefnData for lookup by component definition ID or String report instance id
	 *  @return
	 *  @throws VermilionNonFatalException
	 *  @throws VermilionFatalException
	 */
	public ReportEntityInstanceListData findByCriteria(
								int tid,
								Object objInfo)
	    				throws VermilionNonFatalException, 
	    					   VermilionFatalException {
		log.info(VRMUtility.getTenancyPrefix(tid) + "In findByCriteria() of RGReportEntityInstanceDAO ");
		LoggableStatement psGetEntityData           = null;
		ResultSet         rsGetEntityData           = null;
        LoggableStatement psRepInstId               = null;
        ResultSet         rsRepInstId               = null;
		String            strRepInstID              = null;
		StringBuilder     sbQry                     = null;
		CompDefnData      compData                  = null;
		ReportEntityInstanceListData mRepInstEntityLD = new ReportEntityInstanceListData();
		ReportEntityInstanceData     mRepInstEntityData = null;
		int               iCounter                  = 1;
		
		try {
			//check the input Object type
			if(objInfo instanceof CompDefnData){
				compData = (CompDefnData)objInfo;
			}else{
				strRepInstID = (String)objInfo;
			}// end of inner if-else
			
			sbQry = new StringBuilder();
			
			// Fetches the entity instance rows of the report instance
			sbQry.append("SELECT "); 
		    sbQry.append("      REPORT_INSTANCE_ID,"); 
		    sbQry.append("      DATA_INSTANCE_ID,");  
		    sbQry.append("      ENTITY_ID,"); 
		    sbQry.append("      ENTITY_ROW_ID,"); 
		    sbQry.append("      MODIFIEDBY_ID,");
		    sbQry.append("      UPT_DT,"); 
		    sbQry.append("      LOCKCOUNT "); 
		    sbQry.append("FROM  TBL_RG_REPORT_ENTITY_INST "); 
		    sbQry.append("WHERE TID = ? "); 
		    sbQry.append("AND   REPORT_INSTANCE_ID = ? ");
		 
		    log.info(VRMUtility.getTenancyPrefix(tid) + "The Report Entity Instance data retrieval : " + sbQry.toString()); 
		    
 		    //Look up the report instance id for the component definition
	        String sRepInstQry = " SELECT REPORT_INSTANCE_ID FROM TBL_RG_REPORT_DATA_INST  WHERE TID = ? AND COMP_DEFINITION_ID = ? ";
			// Only the component-definition path runs this lookup; a String argument goes straight
			// to the entity query with the id it was given.
			if(compData != null){
				psRepInstId = new LoggableStatement(tid, this.dbCon, sRepInstQry);
				psRepInstId.setInt(iCounter++, tid);
				// The component definition id is held as a String. A non-numeric value throws
				// NumberFormatException, which the SQLException handler does not catch, so it
				// reaches the caller.
				psRepInstId.setInt(iCounter++, Integer.parseInt(compData.getStrCompDefnID()));
				rsRepInstId = psRepInstId.executeQuery();
				
				// If several data-instance rows share the component definition, each pass
				// overwrites strRepInstID, so the last row returned wins. If no row matches,
				// strRepInstID stays null.
				while( rsRepInstId.next()){
					int iRepInstId = rsRepInstId.getInt("REPORT_INSTANCE_ID");
					strRepInstID = iRepInstId + "";                                  // This will have the report instance id for which we have to get the entitites
				}// end of while loop
				
				// Closed here because the lookup statement is finished before the main query
				// starts. The finally block closes both again, since the variables are not reset
				// to null.
				if(rsRepInstId != null){
				   rsRepInstId.close();
				}//end of inner if
				
				if(psRepInstId != null){
				   psRepInstId.close();
				}//end of inner if
				
			}//end of outer if
					
			// Returning inside the try still runs the finally block. The caller gets an empty
			// list, not null, when no report instance id is known.
			if(strRepInstID == null){
				return mRepInstEntityLD;                                   // stop the process after returning.
			}
			
			//create the LoggableStatement object
			psGetEntityData = new LoggableStatement(tid, this.dbCon, sbQry.toString());

			//Initialise the counter
			iCounter = 1;
		    
		    // Bind order follows the WHERE clause: TID first, then REPORT_INSTANCE_ID. The String
		    // id is parsed back to int, so a non-numeric id passed in objInfo throws
		    // NumberFormatException.
		    psGetEntityData.setInt(iCounter++, tid);
		    psGetEntityData.setInt(iCounter++, Integer.parseInt(strRepInstID));
		          	
			//Execute the statement and get their result set handler
			rsGetEntityData = psGetEntityData.executeQuery();

			iCounter = 0;
			
			//looping through the result set object and adding the data to the list data
			while(rsGetEntityData.next()){
				
				// A fresh data object per row keeps the list elements independent; reusing one
				// instance would leave every entry pointing at the last row.
				mRepInstEntityData = new ReportEntityInstanceData();
				
				mRepInstEntityData.setReportInstID(rsGetEntityData.getInt("REPORT_INSTANCE_ID"));     
				mRepInstEntityData.setDataInstanceID(rsGetEntityData.getInt("DATA_INSTANCE_ID"));
				mRepInstEntityData.setEntityID(rsGetEntityData.getInt("ENTITY_ID"));
				mRepInstEntityData.setEntityRowID(rsGetEntityData.getInt("ENTITY_ROW_ID"));
				mRepInstEntityData.setIModifdByID(rsGetEntityData.getInt("MODIFIEDBY_ID"));
				mRepInstEntityData.setDtUptDt(rsGetEntityData.getDate("UPT_DT"));
				mRepInstEntityData.setILockCount(rsGetEntityData.getInt("LOCKCOUNT"));   

				mRepInstEntityLD.addEntityInstData(mRepInstEntityData);
			}//end of while loop
						
		} catch (SQLException e) {
			String msg = VRMUtility.getTenancyPrefix(tid) 
						 + "SQLException in: findByCriteria() method of RGReportEntityInstanceDAO. ERROR: " 
						 + e.getMessage() + "; STATE: "+ e.getSQLState() + "; CODE: [" + e.getErrorCode() +"]";
			// Error code 8504 alone becomes a VermilionNonFatalException carrying 8504 and is
			// logged at info level. Every other SQL error is logged with its stack trace and
			// rethrown as fatal with code 10.
			if (e.getErrorCode() == 8504) {
				log.info(msg);
				throw new VermilionNonFatalException(msg, 8504);
			} else {
				log.error(msg, e);
				throw new VermilionFatalException(msg, 10);
			}//end of if-else
		} finally {
			// Closes in reverse order of dependence: result set before its statement. A close
			// failure is only logged, so it never hides an exception already thrown from the try
			// block.
			try {
				if (rsGetEntityData != null) {
					rsGetEntityData.close();
					rsGetEntityData = null;
				}//end of if 
				if (psGetEntityData != null) {
					psGetEntityData.close();
					psGetEntityData = null;
				}//end of if 
	            if (rsRepInstId != null) {
	            	rsRepInstId.close();
	            	rsRepInstId = null;
	            }//end of if
	            if (psRepInstId != null) {
	            	psRepInstId.close();
	            	psRepInstId = null;
	            }//end of if

			} catch (SQLException se) {
				log.warn(VRMUtility.getTenancyPrefix(tid) + "[findByCriteria] Error closing SQL object. ");
			}
		}//end of inner try-catch-finally block

		log.info(VRMUtility.getTenancyPrefix(tid) + "Exiting findByCriteria() of RGReportEntityInstanceDAO ");
		return mRepInstEntityLD;
	}

	
	
	
	/** Method          : createByCriteria
	 *  Description     : creates new report entity instance data
	 *  @param tid
	 *  @param mInputRepInstEntityListData
	 *  @throws VermilionNonFatalException
	 *  @throws VermilionFatalException
	 */
	public void createByCriteria(
							int tid,
							ReportEntityInstanceListData mInputRepInstEntityListData)
       				throws VermilionNonFatalException,
       					   VermilionFatalException {
		// Each element goes through three statements in turn: a DST_ID lookup, a key-entity
		// lookup, then the insert. Statements are created and closed inside every iteration.
		log.info(VRMUtility.getTenancyPrefix(tid) + "In createByCriteria() of RGReportEntityInstanceDAO ");
		
		ReportEntityInstanceData mRepInstEntityData = null;
		LoggableStatement psInsertRepInstEntityData = null;
        LoggableStatement psDSTQry                  = null;
        ResultSet         rsDSTQry                  = null;
		StringBuilder     sbQry                     = null;
        StringBuilder     sbDSTQry                  = null;  
		int               iCounter                  = 1;
		String            strDate                   = null;  
		int               iKeyEntityFg              = 0; 
		
		try {
			//get the total entity Ids to be inserted
			int iEntities = 0;
			
			//To get the size of entity instance list data
			if (mInputRepInstEntityListData != null){
				// A null list leaves iEntities at 0, so nothing is inserted and no exception is
				// raised.
				iEntities = mInputRepInstEntityListData.getSize();
			}//end of if
			
			for(int i = 0; i < iEntities; i++){
				// retrieve ReportEntityInstanceData from the listData object sequentially
				mRepInstEntityData = mInputRepInstEntityListData.getFieldAt(i);

				//composing the query to retrieve the DST_ID
				sbDSTQry = new StringBuilder();
				
				// The database-specific null function maps a null DST_ID to 0. A matched row with
				// a null DST_ID therefore sets data instance id 0 rather than leaving it unset.
				sbDSTQry.append("SELECT " + getSQLFuncIsNull() + "(DST_ID, 0) AS DST_ID ");
				sbDSTQry.append("FROM TBL_COMPONENT_ENTITIES ");
				sbDSTQry.append("WHERE TID = ? ");
				sbDSTQry.append("AND ENTITY_ID = ? ");
				sbDSTQry.append("AND ENTITY_ROW_ID = ?");
				
				log.info(VRMUtility.getTenancyPrefix(tid) + "Selecting the DST_ID for the Instance : " 
						+ sbDSTQry.toString());
				
				iCounter = 1;
				//create loggable statement for fetch query
				psDSTQry = new LoggableStatement(tid, dbCon, sbDSTQry.toString());				
				// Set values for the statement
				psDSTQry.setInt(iCounter++,tid);
				psDSTQry.setInt(iCounter++,mRepInstEntityData.getEntityID());
				psDSTQry.setInt(iCounter++,mRepInstEntityData.getEntityRowID());
				
				rsDSTQry = psDSTQry.executeQuery();
				// This writes into the caller's ReportEntityInstanceData, so the value inserted
				// below comes from here. With no matching row, the id the caller supplied is kept;
				// with several matches, the last one wins.
				while (rsDSTQry.next()) {
					mRepInstEntityData.setDataInstanceID(rsDSTQry.getInt("DST_ID"));
				}//end of while loop
				
				if(rsDSTQry != null) {
					rsDSTQry.close();
				}//end of if				
				psDSTQry.close();
				
				
				//composing the query
				sbDSTQry = new StringBuilder();
				// Only the existence of a row matters here, keyed on the element's entity id and
				// report instance id. The selected column is never read.
				sbDSTQry.append("SELECT ENTITY_ID ");
				sbDSTQry.append("FROM TBL_RG_KEY_ENTITY ");
				sbDSTQry.append("WHERE TID = ? ");
				sbDSTQry.append("AND ENTITY_ID = ? ");
				sbDSTQry.append("AND REPORT_INSTANCE_ID = ?");
				log.info(VRMUtility.getTenancyPrefix(tid) + "Selecting the ENTITY_ID for the entity_id and report_instance_id : " 
						+ sbDSTQry.toString());
				
				iCounter = 1;
				//create loggable statement for fetch query
				psDSTQry = new LoggableStatement(tid, dbCon, sbDSTQry.toString());				
				// Set values for the statement
				psDSTQry.setInt(iCounter++,tid);
				psDSTQry.setInt(iCounter++,mRepInstEntityData.getEntityID());
				psDSTQry.setInt(iCounter++,mRepInstEntityData.getReportInstID());
				
				rsDSTQry = psDSTQry.executeQuery();
				while (rsDSTQry.next()) {
					// Any number of matching rows sets the flag to 1; zero rows leaves it at 0.
					iKeyEntityFg = 1;
				}//end of while loop
				
				if(rsDSTQry != null) {
					rsDSTQry.close();
				}//end of if				
				psDSTQry.close();  
				
			
				
				//composing the query
				sbQry = new StringBuilder();
				sbQry.append("INSERT INTO TBL_RG_REPORT_ENTITY_INST");
				sbQry.append("                    ( "); 
				sbQry.append("                        TID,");
				sbQry.append("                        REPORT_INSTANCE_ID,");
				sbQry.append("                        DATA_INSTANCE_ID,");
				sbQry.append("                        ENTITY_ID,");
				sbQry.append("                        ENTITY_ROW_ID,"); 
				sbQry.append("                        KEY_ENTITY_FG,");
				sbQry.append("                        MODIFIEDBY_ID,");
				sbQry.append("                        UPT_DT,");  
				sbQry.append("                        LOCKCOUNT");   
				sbQry.append("                    ) ");
				sbQry.append("            VALUES ");
				// Seven placeholders precede the date fragment and one follows it, while nine
				// values are bound. So the fragment from getSQLFuncFormatDate must contain exactly
				// one placeholder, the eighth, which receives strDate.
				sbQry.append("                    (?,?,?,?,?,?,?,");
				sbQry.append(getSQLFuncFormatDate());
				sbQry.append("                        ,?)");
				
				
				//create the LoggableStatement for insertion and pass the query
				psInsertRepInstEntityData = new LoggableStatement(
											tid, 
											dbCon, 
											sbQry.toString());

				//Initialise the counter
				iCounter = 1;

				//Setting the values for the insert statements using loggable object and statements
				psInsertRepInstEntityData.setInt(iCounter++,tid);
				psInsertRepInstEntityData.setInt(iCounter++, mRepInstEntityData.getReportInstID());
				psInsertRepInstEntityData.setInt(iCounter++, mRepInstEntityData.getDataInstanceID());
				psInsertRepInstEntityData.setInt(iCounter++,mRepInstEntityData.getEntityID());
				psInsertRepInstEntityData.setInt(iCounter++,mRepInstEntityData.getEntityRowID());
				psInsertRepInstEntityData.setInt(iCounter++,iKeyEntityFg);
				psInsertRepInstEntityData.setInt(iCounter++,mRepInstEntityData.getIModifdByID());
				// The timestamp is taken from the application side per row, as a string the date
				// function converts. It is not the database clock.
				strDate = VRMUtility.getCurrentDate();
				psInsertRepInstEntityData.setString(iCounter++,strDate);
				psInsertRepInstEntityData.setInt(iCounter++,mRepInstEntityData.getILockCount());

				//execute and get the status flag
				int iFlgExec = psInsertRepInstEntityData.executeUpdate();
				log.debug("Insert into TBL_RG_REPORT_ENTITY_INST returned " + iFlgExec);
				
				//close the statement after every execution.
				psInsertRepInstEntityData.close();	
				// The flag is reset after each insert. Otherwise one key entity would mark every
				// later element in the list as key as well.
				iKeyEntityFg = 0; 
			}//end of for loop
			
		} catch (SQLException e) {
			
			String msg = VRMUtility.getTenancyPrefix(tid) 
						 + "SQLException in: createbyCriteria() method of RGReportEntityInstanceDAO Error Message: " 
						 + e.getMessage() + " SQL state: "+ e.getSQLState() + " Error code: [" + e.getErrorCode() +"]";
			
			// A duplicate-key violation becomes a non-fatal exception with code 4; anything else
			// is fatal with code 10. Rows inserted earlier in the loop are not undone here.
			if (isThisSQLError(DAOConstants.SQL_DUP_VAL_ON_INDEX, e)) {
				log.info(msg);
				throw new VermilionNonFatalException(msg, 4);
			} else {
				log.error(msg, e);
				throw new VermilionFatalException(msg, 10);
			}//end of if-else
		} finally {
			try {
				// Covers whatever statement was open when an exception interrupted an iteration.
				// On normal completion these objects were already closed inside the loop.
				if (rsDSTQry != null) {
					rsDSTQry.close();
				}//end of if
				if(psDSTQry != null){
					psDSTQry.close();
				}//end of if
				if(psInsertRepInstEntityData != null){
					psInsertRepInstEntityData.close();
				}//end of if           
			} catch (SQLException e) {
				log.error(VRMUtility.getTenancyPrefix(tid) 
											 + "ERROR occured while closing connection, " 
											 + e.getMessage() + ". ErrorCode:" 
											 + e.getErrorCode()
										, e);
			}//end of inner try-catch block
		}//end of outer try-catch-finally block
		
		log.info(VRMUtility.getTenancyPrefix(tid) + "Exiting createByCriteria() of RGReportEntityInstanceDAO ");
	}//end of createByCriteria() method

	
}//end of class RGReportEntityInstanceDAO
