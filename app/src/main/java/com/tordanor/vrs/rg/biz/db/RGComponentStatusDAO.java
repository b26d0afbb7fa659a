/*
 * Keeps one progress row per tenant and report instance in TBL_RG_REPORT_COMPONENT_STATUS, holding
 * how many components have been processed out of the total. createByCriteria deletes any existing
 * row for the instance and inserts a fresh revision-1 row. storeByCriteria later overwrites only
 * the processed count, so it has an effect only after a create for the same instance. Both methods
 * work on the connection given to the constructor and map errors the same way: a duplicate-key
 * SQLException becomes a non-fatal exception with code 4, and any other SQLException a fatal one
 * with code 307.
 */
package com.tordanor.vrs.rg.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.DAOConstants;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.rg.biz.data.RGStatusData;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Inserts and updates table TBL_RG_REPORT_COMPONENT_STATUS.
 *
 */
public class RGComponentStatusDAO extends AbstractRelationalDAO 
{		
	private static Log log = LogFactory.getLog(RGComponentStatusDAO.class);
	
	public RGComponentStatusDAO(Connection conn) throws VermilionFatalException
	{
		super(conn);		
	}
	
	//==================================================
	// Public Methods
	//==================================================
		
	
	/**
	 * Inserts a new record into table TBL_RG_REPORT_COMPONENT_STATUS
	 * @param tid tenant id
	 * @param rgStatusData data bean for table TBL_RG_REPORT_COMPONENT_STATUS
	 * @throws VermilionNonFatalException
	 * @throws VermilionFatalException
	 */
	public void createByCriteria( int tid, RGStatusData rgStatusData ) throws VermilionNonFatalException, VermilionFatalException
	{	
		LoggableStatement psStatus = null;
		
		StringBuilder sbQuery = new StringBuilder();
		
		try 
		{
			/* Delete any existing row for the report instance */
			StringBuilder sbDeleteQry = new StringBuilder();
			sbDeleteQry.append("DELETE FROM TBL_RG_REPORT_COMPONENT_STATUS ");
			sbDeleteQry.append("WHERE TID = ? ");
			sbDeleteQry.append("AND REPORT_INSTANCE_ID = ? ");
			
			log.debug("Query => " + sbDeleteQry.toString());
			
			// The delete runs before the insert, so a rerun for the same instance replaces the old
			// row instead of colliding with it. It is closed before psStatus is reused so the
			// first statement is not left open.
			psStatus = new LoggableStatement(tid, dbCon, sbDeleteQry.toString());
			int counter = 1;
			
			psStatus.setInt(counter++, tid);
			psStatus.setInt(counter++, rgStatusData.getReportInstanceID());
			
			int iFlagExecute = psStatus.executeUpdate();
			
			psStatus.close();
			
			
			
			// Constructing insert query.
			sbQuery.append( " INSERT INTO TBL_RG_REPORT_COMPONENT_STATUS " );
			sbQuery.append( " (TID, REPORT_INSTANCE_ID, REVISION_NB, COMP_PROCESSED_NB, " );
			sbQuery.append( " TOTAL_COMPONENTS_NB, UPT_DT ) VALUES " );
			// REVISION_NB is fixed at 1 in the SQL. The last value comes from
			// getSQLFuncFormatDate(), whose placeholder takes the date string bound fifth.
			sbQuery.append( " (?,?,1,?,?, " );
			sbQuery.append(getSQLFuncFormatDate());
			sbQuery.append(  "  )" );
		
						
			
			iFlagExecute = 0;
			
			log.debug("Query => " + sbQuery.toString());
			
			psStatus = new LoggableStatement(tid, dbCon, sbQuery.toString());
			counter = 1;
			
			// Adding values to query
			psStatus.setInt(counter++, tid);
			psStatus.setInt(counter++, rgStatusData.getReportInstanceID());
			// For example, with 3 of 10 components processed, COMP_PROCESSED_NB is written as 3
			// and TOTAL_COMPONENTS_NB as 10.
			psStatus.setInt(counter++, rgStatusData.getInProcessComponent());
			psStatus.setInt(counter++, rgStatusData.getTotalComponent());
			psStatus.setString(counter++, VRMUtility.getCurrentDate());
			
			// Executing the query
			iFlagExecute = psStatus.executeUpdate();
			log.debug("iFlagExecute=" + iFlagExecute);
			psStatus.close();
		} catch (SQLException e) {
			// The delete and the insert run as separate statements, so the SQLException caught
			// here may come from either one. A duplicate-key error is mapped to non-fatal code 4
			// and everything else to fatal code 307.
			if( isThisSQLError(DAOConstants.SQL_DUP_VAL_ON_INDEX,e) )
			{
				String msg = VRMUtility.getTenancyPrefix(tid) + "SQLException in: createByCriteria() method of RGComponentStatusDAO. " 
						+ "ERROR: " + e.getMessage()
						+ "; STATE: " + e.getSQLState()
						+ "; CODE: [" + e.getErrorCode() + "]";
				this.log.error( msg );
				
				throw new VermilionNonFatalException(msg, 4);
			}
			else
			{
				// Throwing VermilionFatalException
				String msg = VRMUtility.getTenancyPrefix(tid) + "SQLException in: createByCriteria() method of RGComponentStatusDAO. " 
					+ "ERROR: " + e.getMessage()
					+ "; STATE: " + e.getSQLState()
					+ "; CODE: [" + e.getErrorCode() + "]";
				this.log.error( msg );
			
				throw new VermilionFatalException( msg, 307 );

			}
		} 
		finally {
			// Checking that the LoggableStatement is not null and closing it
			try {
				// If an exception struck between the two statements, psStatus still points at
				// whichever one was last created, so this closes it. On success it repeats the
				// close already done in the try.
				if(psStatus != null) {
					psStatus.close();
					psStatus = null;
				}
			} catch(SQLException se) {
				// Logging fact that we cannot close object
				this.log.warn( VRMUtility.getTenancyPrefix(tid) + "[createByCriteria] Error closing SQL object. " );
			}
		}
		
	}
	
	/**
	 * Updates a record in table TBL_RG_REPORT_COMPONENT_STATUS
	 * @param tid tenant id
	 * @param rgStatusData data bean for table TBL_RG_REPORT_COMPONENT_STATUS
	 * @throws VermilionNonFatalException
	 * @throws VermilionFatalException
	 */
	public void storeByCriteria( int tid, RGStatusData rgStatusData ) throws VermilionNonFatalException, VermilionFatalException
	{	
		LoggableStatement psStatus = null;
		
		StringBuilder sbQuery = new StringBuilder();
		
		int iCount = 1;
		
		try 
		{
			// Constructing sql query.
			sbQuery.append( " UPDATE TBL_RG_REPORT_COMPONENT_STATUS " );
			// Only COMP_PROCESSED_NB changes; TOTAL_COMPONENTS_NB, REVISION_NB and UPT_DT keep the
			// values written by createByCriteria.
			sbQuery.append( " SET COMP_PROCESSED_NB = ?  " );
			sbQuery.append( " WHERE TID = ? " );
			sbQuery.append( " AND REPORT_INSTANCE_ID = ? " );				
			
			log.debug("Query => " + sbQuery.toString());
			
			// Creating statement
			psStatus = new LoggableStatement(tid, dbCon, sbQuery.toString());
			
			// Adding data to query
			psStatus.setInt( iCount++, rgStatusData.getInProcessComponent() );
			psStatus.setInt(iCount++, tid);
			psStatus.setInt( iCount++, rgStatusData.getReportInstanceID() );
			
			
			// Executing query
			int iFlagExecute = psStatus.executeUpdate();
			
			// The affected-row count only goes to the debug log, so an update that matches no row,
			// such as one for an instance never created, passes silently.
			log.debug("iFlagExecute=" + iFlagExecute);
			psStatus.close();
			
		} catch (SQLException e) {
			if( isThisSQLError(DAOConstants.SQL_DUP_VAL_ON_INDEX,e) )
			{
				String msg = VRMUtility.getTenancyPrefix(tid) + "SQLException in: storeByCriteria() method of RGComponentStatusDAO. " 
						+ "ERROR: " + e.getMessage()
						+ "; STATE: " + e.getSQLState()
						+ "; CODE: [" + e.getErrorCode() + "]";
				this.log.error( msg );
				
				throw new VermilionNonFatalException(msg, 4);
			}
			else
			{
				// Throwing VermilionFatalException
				String msg = VRMUtility.getTenancyPrefix(tid) + "SQLException in: storeByCriteria() method of RGComponentStatusDAO. " 
					+ "ERROR: " + e.getMessage()
					+ "; STATE: " + e.getSQLState()
					+ "; CODE: [" + e.getErrorCode() + "]";
				this.log.error( msg );
			
				throw new VermilionFatalException( msg, 307 );

			}
		} 
		finally {
			// Checking that the LoggableStatement is not null and closing it
			try {
				// Errors while closing are only logged as a warning, so they never replace an
				// exception thrown from the catch block.
				if(psStatus != null) {
					psStatus.close();
					psStatus = null;
				}
			} catch(SQLException se) {
				// Logging fact that we cannot close object
				this.log.warn( VRMUtility.getTenancyPrefix(tid) + "[storeByCriteria] Error closing SQL object. " );
			}
		}
		
	}
}
