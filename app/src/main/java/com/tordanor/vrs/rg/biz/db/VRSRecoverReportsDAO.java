/*
 * Selects the unfinished, non-preview report revisions for one TID and clears leftover rows for a
 * given list of them. findByCriteria joins TBL_RG_REPORT_REVISION with TBL_RG_REPORT_INSTANCE,
 * keeps rows whose REPORT_STATUS is none of five listed codes and whose PREVIEW_REPORT_NB is 0,
 * and turns each row into a JMSQueueData. removeByCriteria takes such a list. It first sets
 * REPORT_STATUS to 4 on every revision of that TID whose instance has a non-zero
 * PREVIEW_REPORT_NB. It then deletes component status and error log rows for each listed instance
 * id. Both methods work on the Connection given to the constructor and never call commit or
 * rollback, so when their changes become permanent depends on that connection's settings.
 */
package com.tordanor.vrs.rg.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.rg.biz.data.JMSQueueData;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * DAO used to recover reports after a server crash.
 * 
 *
 */
public class VRSRecoverReportsDAO extends AbstractRelationalDAO {
	
	//Create Log instance to log contents of this class
    private static Log log = LogFactory.getLog(VRSRecoverReportsDAO.class);
    
	/**
     * Instantiates a new recover reports DAO.
     * 
     * @param dbCon the db con
     * 
     * @throws VermilionFatalException the vermilion fatal exception
     */
    public VRSRecoverReportsDAO(Connection dbCon)
        throws VermilionFatalException
    {
        // The connection is kept by AbstractRelationalDAO and read back as this.dbCon by both
        // methods, so it must still be open whenever either of them is called.
        super(dbCon);
    }
        
    /**
     * Gets the non-preview reports whose status is not final
     * 
     * @return List
     * 
     * @throws VermilionFatalException
     * 
     */    
    public List<JMSQueueData> findByCriteria(int tid)
	throws VermilionFatalException, VermilionNonFatalException {
	     	
    	// Declared outside the try block so the finally block can close whichever of these was
    	// opened before an exception.
    	LoggableStatement psReports = null;
    	ResultSet rsReports= null;
    	// Returned even when no rows match, so callers get an empty list rather than null; on an
    	// SQLException nothing is returned because the catch block always throws.
    	List<JMSQueueData> alJMSQueueData = new ArrayList<JMSQueueData>();
    	JMSQueueData QueueData = null;
	
    	try {
	        StringBuilder sbQry = new StringBuilder();
	        
	        // Example: for tid 7, a revision with REPORT_STATUS '3' whose instance has
	        // PREVIEW_REPORT_NB 0 is returned, while the same row with status '5.1', or with
	        // PREVIEW_REPORT_NB 2, is left out.
	        sbQry.append("  SELECT RR.REPORT_INSTANCE_ID, ");
	        sbQry.append("  RR.START_DT,RR.PRIORITY_NB, ");
	        sbQry.append("  RR.OUTPUT_FORMAT_CD,RR.OUTPUT_LANG_CD, ");
	        sbQry.append("  RR.MODIFIEDBY_ID, ");
	        sbQry.append("  RI.PREVIEW_REPORT_NB FROM TBL_RG_REPORT_REVISION RR, ");
	        sbQry.append("  TBL_RG_REPORT_INSTANCE RI ");
	        sbQry.append("  WHERE RR.TID = ? ");	        
	        sbQry.append("  AND   RI.TID = ? ");
	        // The excluded status codes are written into the SQL as quoted literals rather than
	        // bound; to change the set, edit this chain and keep each ' AND ' joiner so the WHERE
	        // clause stays valid.
	        sbQry.append("  AND   RR.REPORT_STATUS != '");
	        sbQry.append("4");
	        sbQry.append("' AND ");
	        sbQry.append("  RR.REPORT_STATUS != '");
	        sbQry.append("5");
	        sbQry.append("' AND ");
	        sbQry.append("  RR.REPORT_STATUS != '");
	        sbQry.append("6");
	        sbQry.append("' AND ");
	        sbQry.append("  RR.REPORT_STATUS != '");
	        sbQry.append("5.1");
	        sbQry.append("' AND ");
	        sbQry.append("  RR.REPORT_STATUS != '");
	        sbQry.append("7");
	        sbQry.append("' AND ");   	        
	        sbQry.append("  RI.PREVIEW_REPORT_NB = 0 ");
	        // Without this join condition the two tables would form a cross product of every
	        // revision and instance row for the tid.
	        sbQry.append("  AND RI.REPORT_INSTANCE_ID = RR.REPORT_INSTANCE_ID ");
	        log.debug("CRASH RECOVER REPORTS QUERY: "+sbQry.toString());
	        psReports = new LoggableStatement(tid,this.dbCon,sbQry.toString());		
	
	        // JDBC parameter indexes start at 1: iCounter binds 1 to RR.TID and 2 to RI.TID, both
	        // with the same tid, so rows of other TID values never appear.
	        int iCounter=1;
	        psReports.setInt(iCounter++,tid);
	        psReports.setInt(iCounter++,tid);
	        
	        rsReports = psReports.executeQuery();
	        
	        while(rsReports.next())
	        {
	        	// A fresh object per row keeps list entries from sharing state.
	        	QueueData = new JMSQueueData();
	        	QueueData.setReportInstanceID(rsReports.getInt("REPORT_INSTANCE_ID"));
	        	// getDate yields a java.sql.Date, so any time-of-day part of START_DT is not
	        	// carried into the start time.
	        	QueueData.setStartTime(rsReports.getDate("START_DT"));
	        	// JDBC getInt returns 0 for SQL NULL, so a missing priority, id or preview number
	        	// arrives as 0.
	        	QueueData.setPriority(rsReports.getInt("PRIORITY_NB"));	 
	        	QueueData.setFormatType(emptyStringToNull(rsReports.getString("OUTPUT_FORMAT_CD")));
	        	QueueData.setOutputLangCd(emptyStringToNull(rsReports.getString("OUTPUT_LANG_CD")));
	        	QueueData.setPrevRprtNb(rsReports.getInt("PREVIEW_REPORT_NB"));
	        	QueueData.setUserId(rsReports.getInt("MODIFIEDBY_ID"));
	        	
	        	alJMSQueueData.add(QueueData);
	        	QueueData = null;
	        }//end of while loop
	        
	        if(rsReports != null)
	        {
	        	rsReports.close();
	        }
	        if(psReports != null)
	        	psReports.close();
	        
    	}
    	catch(SQLException e)
    	{
    		// Only SQL error code 8504 becomes a VermilionNonFatalException, carrying that same
    		// code and logged at info. Every other SQL error is logged at error with its stack
    		// trace and rethrown as VermilionFatalException with code 10.
    		if (e.getErrorCode() == 8504) {
    			log.info(VRMUtility.getTenancyPrefix(tid) + "SQLException in: findByCriteria() method of" + "com.tordanor.vrs.rg.biz.db.VRSRecoverReportsDAO "
    				+ " Error Message: " + e.getMessage() + "SQL state: " + e.getSQLState() + "Error code: [" + e.getErrorCode() + "]");
    			throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + "SQLException in: findByCriteria() method of "
    				+ "com.tordanor.vrs.rg.biz.db.VRSRecoverReportsDAO " + "Error Message: " + e.getMessage() + "SQL state: " + e.getSQLState()
                        + "Error code: [" + e.getErrorCode() + "]", 8504);
    		}
            log.error(VRMUtility.getTenancyPrefix(tid) + "SQLException in: findByCriteria() method of" + "com.tordanor.vrs.rg.biz.db.VRSRecoverReportsDAO"
                                + "Error Message: " + e.getMessage() + "SQL state: " + e.getSQLState()
                                + "Error code: [" + e.getErrorCode() + "]", e);
            throw new  VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + 
                "SQL Error while in findbyCriteria() method in ReportDataInstanceDAO"+                            
                "of com.tordanor.vrs.rg.biz.db.VRSRecoverReportsDAO" + " Error Message =>" + e.getMessage()
                    + "SQL state: " + e.getSQLState() + "Error code: [" + e.getErrorCode() + "]",10);
    	}
    	finally 
    	{
            // The nested try means a failure while closing is only logged as a warning. It never
            // replaces the exception thrown from the catch block or the list being returned.
            try 
            {
                if (rsReports != null) {
                	rsReports.close();
                	rsReports = null;
                }
                
                // Statement objects must be explicitly closed
                if (psReports != null) {
                	psReports.close();
                	psReports = null;
                }
            } 
            catch (SQLException se) {
                log.warn(VRMUtility.getTenancyPrefix(tid) + "[findByCriteria] Error closing SQL object. ");
            }
        }
        return alJMSQueueData;		
    }
    
    /**
     * Marks the preview reports as aborted and deletes the component status
     * and error log entries of the given reports
     * 
     * @throws VermilionNonFatalException,VermilionFatalException 
     * 
     */     
    public void removeByCriteria(int tid,List<JMSQueueData> alJMSQueueData)
    throws VermilionNonFatalException,VermilionFatalException {
    	// One variable is reused for every statement this method opens; each is closed before the
    	// next is assigned, and the finally block covers only the one that was current when an
    	// exception struck.
    	LoggableStatement psDeleteStatus = null;
    	JMSQueueData QueueData = null;
        try 
    	{   
        	StringBuilder sbQry = new StringBuilder();
	        
	        // Example: with tid 7, every revision of an instance whose TBL_RG_REPORT_INSTANCE row
	        // has PREVIEW_REPORT_NB 3 gets REPORT_STATUS 4, and instances with PREVIEW_REPORT_NB 0
	        // are untouched. This update ignores alJMSQueueData and runs even when the list is
	        // null or empty.
	        sbQry.append("UPDATE TBL_RG_REPORT_REVISION SET REPORT_STATUS = ");
	        sbQry.append("4");
	        sbQry.append(" WHERE TID = ? AND REPORT_INSTANCE_ID IN(");
	        sbQry.append(" SELECT RR.REPORT_INSTANCE_ID ");
	        sbQry.append(" FROM TBL_RG_REPORT_REVISION RR, TBL_RG_REPORT_INSTANCE RI ");
	        sbQry.append(" WHERE RR.TID = ? AND RI.TID = ? ");
	        sbQry.append(" AND   RR.REPORT_INSTANCE_ID = RI.REPORT_INSTANCE_ID ");
	        sbQry.append(" AND   RI.PREVIEW_REPORT_NB != 0)");
	       
	        // The three SQL texts are built once and reused for every list entry.
	        String strUpdateStatus = sbQry.toString();
	        sbQry=null;
	        
	        sbQry= new StringBuilder();
	        sbQry.append("    DELETE FROM TBL_RG_REPORT_COMPONENT_STATUS ");
	        sbQry.append("    WHERE TID = ? AND REPORT_INSTANCE_ID = ? ");
	                
	        String strDelStatus = sbQry.toString();
	        sbQry=null;
	        
	        sbQry= new StringBuilder();
	        sbQry.append("    DELETE FROM TBL_RG_REPORT_ERROR_LOG ");
	        sbQry.append("    WHERE TID = ? AND  REPORT_INSTANCE_ID = ? ");
	        
	        String strDelErrorLog = sbQry.toString();
	        sbQry=null;
    		
    		psDeleteStatus = new LoggableStatement(tid,this.dbCon,strUpdateStatus);
    		int iCounter = 1;

    		// All three placeholders take tid: the outer TID filter, then RR.TID and RI.TID inside
    		// the subquery.
    		psDeleteStatus.setInt(iCounter++,tid);
    		psDeleteStatus.setInt(iCounter++,tid);
    		psDeleteStatus.setInt(iCounter++,tid);
    		
    		int iAbortedPreviews = psDeleteStatus.executeUpdate();
    		log.debug("NUMBER OF PREVIEWS THAT FAILED BECAUSE OF SERVER BREAKDOWN:"+iAbortedPreviews);
	        psDeleteStatus.close();
        	
    		int iSize = 0;  		
    		// A null list is treated like an empty one, so only the preview update above runs.
    		if(alJMSQueueData != null)
    			iSize = alJMSQueueData.size();
    		
    		// Each entry gets two deletes in a fixed order, component status first and then error
    		// log, each on its own statement. If one throws, the rows already deleted or updated
    		// are not undone by this method.
    		for(int i=0;i<iSize;i++)
    		{
    			QueueData = alJMSQueueData.get(i);
    			
    			psDeleteStatus = new LoggableStatement(tid,this.dbCon,strDelStatus);
        		iCounter = 1;
        		int iFlgExecute;
	        	psDeleteStatus.setInt(iCounter++,tid);
	        	psDeleteStatus.setInt(iCounter++,QueueData.getReportInstanceID());
	        
	        	iFlgExecute = psDeleteStatus.executeUpdate();
	        	
	        	psDeleteStatus.close();
	        	iFlgExecute = 0;
	        	
	        	//Deleting from TBL_RG_REPORT_ERROR_LOG
	        	psDeleteStatus = new LoggableStatement(tid,this.dbCon,strDelErrorLog);
	        	iCounter = 1;
	
	        	psDeleteStatus.setInt(iCounter++,tid);
	        	psDeleteStatus.setInt(iCounter++,QueueData.getReportInstanceID());
	        	
	        	iFlgExecute = psDeleteStatus.executeUpdate();
	        	psDeleteStatus.close();
    		}
    	}
    	catch(SQLException e)
    	{
    		// Unlike findByCriteria, no error code gets a non-fatal path here; every SQLException
    		// becomes a VermilionFatalException with code 10.
    		log.error(VRMUtility.getTenancyPrefix(tid) + "SQLException in: removeByCriteria() method of" + "com.tordanor.vrs.rg.biz.db.VRSRecoverRepportsDAO"
                                + "Error Message: " + e.getMessage() + " SQL state: " + e.getSQLState()
                                + " Error code: [" + e.getErrorCode() + "] ", e);
            throw new  VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + 
                "SQL Error while in removeByCriteria() method in VRSRecoverRepportsDAO"+                            
                "of com.tordanor.vrs.rg.biz.db.VRSRecoverRepportsDAO" + " Error Message =>" + e.getMessage()
                    + "SQL state: " + e.getSQLState() + "Error code: [" + e.getErrorCode() + "]", 10);
    	}
    	finally 
    	{
            try 
            {
                if (psDeleteStatus != null) {
                	psDeleteStatus.close();
                	psDeleteStatus = null;
                }
            } 
            catch (SQLException se) {
                log.warn(VRMUtility.getTenancyPrefix(tid) + "[removeByCriteria] Error closing SQL object. ");
            }
        }		
    }
    
}//end of VRSRecoverReportsDAO
