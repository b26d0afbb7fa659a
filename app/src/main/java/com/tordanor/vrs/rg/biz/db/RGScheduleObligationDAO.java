/*
 * Links report instances to workflow schedule obligations. findByCriteria finds the report
 * instances whose first revision matches a given entity row, report definition and output format,
 * and returns their ids as strings. createByCriteria repoints every TBL_WF_SCHEDULE_OBLIGATION row
 * that references one of a list's existing report instance ids to the list's new report instance
 * id. In practice the ids found by the first method are the kind of value the second consumes
 * through getExistingRepInstIds, though this class does not connect them itself.
 */
package com.tordanor.vrs.rg.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.DAOConstants;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.rg.biz.data.ReportEntityInstanceData;
import com.tordanor.vrs.rg.biz.data.ReportEntityInstanceListData;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RGScheduleObligationDAO extends AbstractRelationalDAO {
			
	private static Log log = LogFactory.getLog(RGScheduleObligationDAO.class);
	
	/**
	 * Hands the connection to AbstractRelationalDAO; both methods use it through the inherited
	 * dbCon field.
	 */
	public RGScheduleObligationDAO(Connection dbCon)
								throws VermilionFatalException {
		super(dbCon);
	}

	/** Method : findByCriteria
	 * Description : Returns the ids of the report instances whose first revision matches the entity, entity row,
	 *               report definition and output format passed to it
	 * 
	 * @param tid
	 * @param repInstEntityData
	 * @return
	 * @throws VermilionNonFatalException
	 * @throws VermilionFatalException
	 */

	public List<String> findByCriteria(
					int tid,
					ReportEntityInstanceData repInstEntityData)
					throws VermilionNonFatalException, VermilionFatalException {
		log.info(VRMUtility.getTenancyPrefix(tid) + "In findByCriteria() of RGScheduleObligationDAO ");
		LoggableStatement  psGetEntityData       = null;
		ResultSet          rsGetEntityData       = null; 
		LoggableStatement  psA                   = null;
		ResultSet          rsA                   = null;
		int                iEntId                = 0;
		int                iEntRowId             = 0;
		int                iReportId             = 0;
		String             sOutputType           = "";
		StringBuilder      sbQry                 = null;
		List<String>       alRepInstIds       = new ArrayList<String>();
		
		try {
			// repInstEntityData must be non-null. Of its fields, only entity id, entity row id,
			// report definition id and output type feed the query.
			iEntId    = repInstEntityData.getEntityID();
			iEntRowId = repInstEntityData.getEntityRowID();
			iReportId = repInstEntityData.getReportDefnID();
			sOutputType = repInstEntityData.getOutputType();
			sbQry = new StringBuilder();
			
			sbQry.append("SELECT REI.REPORT_INSTANCE_ID, ");
			sbQry.append("       RI.REPORT_DEFINITION_ID ");
			sbQry.append("FROM   TBL_RG_REPORT_ENTITY_INST REI, "); 
			sbQry.append("       TBL_RG_REPORT_INSTANCE RI, "); 
			sbQry.append("       TBL_RG_REPORT_REVISION RR ");
			sbQry.append("WHERE  REI.TID = ? "); 
			sbQry.append("AND    RI.TID = ? ");
			sbQry.append("AND    RR.TID = ? ");
			sbQry.append("AND    REI.REPORT_INSTANCE_ID = RI.REPORT_INSTANCE_ID ");
			sbQry.append("AND    REI.REPORT_INSTANCE_ID = RR.REPORT_INSTANCE_ID ");
			// Restricting to revision 1 matches on the output format of the first revision only.
			// Later revisions with a different format do not change the result.
			sbQry.append("AND    RR.REVISION_NB = 1 "); 
			sbQry.append("AND    REI.ENTITY_ID = ? ");
			sbQry.append("AND    REI.ENTITY_ROW_ID = ? ");
			sbQry.append("AND    RI.REPORT_DEFINITION_ID = ? ");
			sbQry.append("AND    RR.OUTPUT_FORMAT_CD = ? ");
			
			psGetEntityData = new LoggableStatement(tid, this.dbCon, sbQry.toString());
			int iCounter    = 1;

			// TID is bound three times, once per joined table, so each table is filtered to the
			// same tenant. The remaining four values follow the order of the WHERE clause.
			psGetEntityData.setInt(iCounter++, tid);
			psGetEntityData.setInt(iCounter++, tid);
			psGetEntityData.setInt(iCounter++, tid);
			psGetEntityData.setInt(iCounter++, iEntId);
			psGetEntityData.setInt(iCounter++, iEntRowId);
			psGetEntityData.setInt(iCounter++, iReportId);
			psGetEntityData.setString(iCounter++, sOutputType);

			rsGetEntityData = psGetEntityData.executeQuery();
			
			// collect the ids of the matching report instances
			while(rsGetEntityData.next()) {   
				repInstEntityData = new ReportEntityInstanceData();
				
				int iRepInstId = rsGetEntityData.getInt("REPORT_INSTANCE_ID");
				repInstEntityData.setReportInstID(iRepInstId);
				
				// Ids are added once per joined row without de-duplication. If several entity rows
				// of one instance match, or several revision-1 rows exist, the same id repeats. An
				// empty list, not null, means no match.
				alRepInstIds.add(iRepInstId+"");
			}// end of while loop

		} catch (SQLException e) {
			String msg = VRMUtility.getTenancyPrefix(tid) 
						 + "SQLException in: findByCriteria() method of RGScheduleObligationDAO. ERROR: " 
						 + e.getMessage() + "; STATE: "+ e.getSQLState() + "; CODE: [" + e.getErrorCode() +"]";
			// Same mapping as elsewhere in these DAOs: error code 8504 becomes non-fatal with
			// 8504, and every other SQL error becomes fatal with code 10.
			if (e.getErrorCode() == 8504) {
				log.info(msg);
				throw new VermilionNonFatalException(msg, 8504);
			} else {
				log.error(msg, e);
				throw new VermilionFatalException(msg, 10);
			}
		} finally {
			try {
				if (rsGetEntityData != null) {
					rsGetEntityData.close();
					rsGetEntityData = null;
				}
				if (psGetEntityData != null) {
					psGetEntityData.close();
					psGetEntityData = null;
				}
				// nullify other objects
				if (rsA != null) {
					rsA.close();
					rsA = null;
				}
				if (psA != null) {
					psA.close();
					psA = null;
				}
				
			} catch (SQLException se) {
				log.warn(VRMUtility.getTenancyPrefix(tid) + "[findByCriteria] Error closing SQL object. ");
			}
		}//end of inner finally

		log.info(VRMUtility.getTenancyPrefix(tid) + "Exiting findByCriteria() of RGScheduleObligationDAO ");
		return alRepInstIds;
	}
	

	/** Method : createByCriteria
	 * Description: updates TBL_WF_SCHEDULE_OBLIGATION rows that reference the existing report instance ids
	 *  			with the new report instance id.
	 * @param tid
	 * @param repInstEntityLD
	 * @throws VermilionNonFatalException
	 * @throws VermilionFatalException
	 */
	public void createByCriteria (
			int tid,
			ReportEntityInstanceListData repInstEntityLD)
			throws VermilionNonFatalException, VermilionFatalException {
		log.info(VRMUtility.getTenancyPrefix(tid) + "In createByCriteria() of RGScheduleObligationDAO ");
		LoggableStatement   psUpd             = null;
		List<String>        alOldRepInstIds   = null;
		LoggableStatement   ps                = null;
		ResultSet           rs                = null;
		StringBuilder       sbQry             = null;
		StringBuilder       sbRepInstIdsCSV   = new StringBuilder();
		
		try {
				// The list of existing ids must be non-null and hold at least one entry, so that
				// the IN list below contains a placeholder.
				alOldRepInstIds = repInstEntityLD.getExistingRepInstIds();
								
				// one bind placeholder per existing report instance id
				int jSize = alOldRepInstIds.size();
				// One placeholder per id, with commas between and none after the last: three ids
				// give "?,?,?" and one id gives "?". Ids are bound rather than concatenated into
				// the SQL text.
				for(int j = 0; j < jSize; j++) {
					if(j < jSize-1){
						sbRepInstIdsCSV.append("?,");
					}else{
						sbRepInstIdsCSV.append("?");
					} // end of if-else
				}// end of for loop

				sbQry = new StringBuilder();
				sbQry.append(" UPDATE TBL_WF_SCHEDULE_OBLIGATION ");
				// UPT_DT takes the database's own current time through the dialect-specific
				// function, not a client-side date string.
				sbQry.append(" SET  REPORT_INSTANCE_ID = ?, UPT_DT = " + getSQLFuncSysDate() + " ");
				sbQry.append(" WHERE TID = ? AND REPORT_INSTANCE_ID IN (" + sbRepInstIdsCSV.toString() + ") ");

				psUpd = new LoggableStatement(tid, this.dbCon, sbQry.toString());
				int iCounter = 1;
				
				// Binding follows the text order: the new id for SET, then TID, then each old id
				// for the IN list. For new id 50 and old ids "7" and "9", the values are 50, tid,
				// 7, 9. A non-numeric old id throws NumberFormatException, which is not caught
				// here.
				psUpd.setInt(iCounter++, repInstEntityLD.getNewReportInstID());
				psUpd.setInt(iCounter++, tid);
				for(String sOldRepInstId : alOldRepInstIds) {
					psUpd.setInt(iCounter++, Integer.parseInt(sOldRepInstId));
				}// end of for loop

				// Zero updated rows is not treated as an error; the count is only logged.
				int iRows = psUpd.executeUpdate();
				log.info(VRMUtility.getTenancyPrefix(tid) + "[RGScheduleObligation] Number of rows updated = " + iRows);
		} catch(SQLException e) {
			String msg = VRMUtility.getTenancyPrefix(tid) 
						 + "SQLException in: createbyCriteria() method of RGScheduleObligationDAO. ERROR: " 
						 + e.getMessage() + "; STATE: "+ e.getSQLState() + "; CODE: [" + e.getErrorCode() +"]";
			
			// A duplicate-key violation becomes a non-fatal exception with code 4; every other SQL
			// error becomes fatal with code 10.
			if (isThisSQLError(DAOConstants.SQL_DUP_VAL_ON_INDEX, e)) {
				log.info(msg);
				throw new VermilionNonFatalException(msg, 4);
			} else {
				log.error(msg, e);
				throw new VermilionFatalException(msg, 10);
			}//end of if-else
		} finally {
			try {
				if(rs != null) {
					rs.close();
				}//end of if
				if(ps != null) {
					ps.close();
				}//end of if
				if(psUpd != null) {
					psUpd.close();
				}//end of if

			} catch(SQLException e) {
				log.error(VRMUtility.getTenancyPrefix(tid) 
										+ "ERROR occured while closing connection. ERROR: " 
										+ e.getMessage() + "; CODE:" + e.getErrorCode(), e);
			}//end of inner try-catch
		}//end of outer try-catch-finally block

		log.info(VRMUtility.getTenancyPrefix(tid) + "Exiting createByCriteria() of RGScheduleObligationDAO ");
	}
}//end of RGScheduleObligationDAO class
