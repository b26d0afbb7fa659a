/*
 * Collects the workflow obligation ids linked to every report definition in a given list, all
 * within one tenant. One statement is prepared and then rebound and executed once per definition,
 * and each matching OBLIGATION_ID is appended as a ViewCompData to a single ViewCompListData. Ids
 * come out grouped by definition in list order, and an id found for several definitions appears
 * once per definition. Finding nothing is not an error: the empty list is returned, including when
 * the input list is null.
 */
package com.tordanor.vrs.reportdefinition.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.reportdefinition.biz.data.ReportDefnListData;
import com.tordanor.vrs.reportdefinition.biz.data.ReportDefnViewData;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ReportDefnObligationListDAO extends AbstractRelationalDAO {

	private static Log log=LogFactory.getLog(ReportDefnObligationListDAO.class);
	
	public ReportDefnObligationListDAO(Connection dbCon) throws VermilionFatalException{
		super(dbCon);
	}
	
	/**
	 * Each definition in mReportDefnLD must carry a numeric id; otherwise a fatal 14104 is thrown
	 * and obligations gathered so far are discarded.
	 */
	public ViewCompListData findByCriteria(int tid,
			ReportDefnListData mReportDefnLD) throws VermilionNonFatalException, VermilionFatalException {
		
		log.info(VRMUtility.getTenancyPrefix(tid) +
				"In findByCriteria() of ReportDefnObligationListDAO");
		ReportDefnViewData mReportDefnVD                = null;
		LoggableStatement   ps                        = null;
		ResultSet           rs                        = null;
		StringBuilder       sbQry                   = null;
		int iLoopCondition                          = 0;
		ViewCompData          obliData                   = null;
		ViewCompListData         obliLD                     = null;
		
		obliLD = new ViewCompListData();
		
		try{

			sbQry = new StringBuilder();
			sbQry.append("SELECT OBLIGATION_ID ");
			sbQry.append("FROM   TBL_WF_OBLIGATION ");
			sbQry.append("WHERE  TID = ? ");
			sbQry.append("AND    REPORT_DEFINITION_ID = ? ");
			// Prepared once outside the loop so each definition only rebinds the two parameters
			// and executes again.
			ps = new LoggableStatement(tid,dbCon,sbQry.toString());
		
			// A null list leaves the loop count at 0, so no query runs and the empty result is
			// returned.
			if(mReportDefnLD != null)
				iLoopCondition = mReportDefnLD.getSize();

			for(int i=0;i < iLoopCondition; i++){
				mReportDefnVD = mReportDefnLD.getReportDefnAt(i);
				
				//Retrieve list of WFOBLIGATION that match this report definition
				int counter = 1;
				ps.setInt(counter++, tid);
				// The id is parsed per definition, so one non-numeric id aborts the whole call
				// even after earlier definitions were read.
				ps.setInt(counter++, Integer.parseInt(mReportDefnVD.getStrReportDefnID()));
				rs = ps.executeQuery();
				// The query has no ORDER BY, so within one definition ids appear in whatever order
				// the database returns.
				while(rs.next()){
					obliData = new ViewCompData();
	        	   	
	        	   	obliData.setCompId(rs.getInt("OBLIGATION_ID"));
	        	   	obliLD.add(obliData);
				}
				// Closing before the next execute frees the cursor; nulling it keeps finally from
				// closing it twice.
				rs.close();
				rs = null;
			}
			// Closed and nulled here on success so finally only closes the statement when an
			// exception cut the loop short.
			ps.close();
			ps = null;
		}catch(SQLException e){
			// Code 8504 maps to non-fatal, every other SQL error to fatal code 10.
			if(e.getErrorCode() == 8504){
				log.info(VRMUtility.getTenancyPrefix(tid) +
						"SQLException in: findByCriteria() method of" +
						"com.tordanor.vrs.reportdefinition.biz.db." +
						"ReportDefnObligationListDAO " +
						"Error Message: " +e.getMessage()+
						"SQL state: "    + e.getSQLState()+
						"Error code: [" + e.getErrorCode()+"]");
				throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) +
						"SQLException in: findByCriteria() method of " +
						"com.tordanor.vrs.reportdefinition.biz.db." +
						"ReportDefnObligationListDAO " +
						"Error Message: " + e.getMessage() +
						"SQL state: " + e.getSQLState() +
						"Error code: [" + e.getErrorCode() + "]",
						8504);
			}else{
				log.error(VRMUtility.getTenancyPrefix(tid) +
						"SQLException in: findByCriteria() method of" +
						"com.tordanor.vrs.reportdefinition.biz.db." +
						"ReportDefnObligationListDAO" +
						"Error Message: " + e.getMessage() +
						"SQL state: " + e.getSQLState() +
						"Error code: [" + e.getErrorCode() + "]", e);
				throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) +
						"SQL Error while in findbyCriteria() method" +
						"of com.tordanor.vrs.reportdefinition.biz.db." +
						"ReportDefnObligationListDAO" + " Error Message =>" +
						e.getMessage() +
						"SQL state: " + e.getSQLState() +
						"Error code: [" +e.getErrorCode() + "]",
						10);
			}
		}catch(NumberFormatException e){
			//Handle NumberFormatException
			log.info(VRMUtility.getTenancyPrefix(tid) +
					"NumberFormatException in " +
					"ReportDefnObligationListDAO.findByCriteria " + e.getMessage());
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) +
					"NumberFormatException in " +
					"of com.tordanor.vrs.reportdefinition.biz.db." +
					"ReportDefnObligationListDAO.findByCriteria " + e.getMessage(),
					14104, e);
		} finally{
			// Close failures are ignored so they cannot replace an exception already being thrown
			// from the try block.
			if(rs != null){
				try{
					rs.close();
				}catch(SQLException se) { }
			}

			if(ps != null){
				try{
					ps.close();
				}catch(SQLException se) { }
			}
		}
		log.info(VRMUtility.getTenancyPrefix(tid) +
				"Exiting findByCriteria() of ReportDefnObligationListDAO");
		return obliLD;
	}

	
}
