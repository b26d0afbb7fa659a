/*
 * Looks up the newest stored report instance for one tenant that matches a report definition, an
 * optional output format and an exact set of entity rows. findByCriteria builds one of two SQL
 * statements, depending on whether the criteria carry entities. It binds the parameters in the
 * same order the placeholders were appended, and reads only the first row of a result sorted by
 * descending instance id. The outcome is written back onto the passed GenerateReportData, which is
 * also returned, so callers read the found instance from the criteria object. The connection comes
 * from the superclass, while the statement and result set are opened and closed within each call.
 */
package com.tordanor.vrs.wf.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.rg.biz.data.GenerateReportData;
import com.tordanor.vrs.rg.biz.data.ReportEntityInstanceData;
import com.tordanor.vrs.rg.biz.data.ReportEntityInstanceListData;
import com.tordanor.vrs.rg.biz.data.ReportInstanceData;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ReportInstanceDetailsDAO extends AbstractRelationalDAO {
       private static Log logManager = LogFactory.getLog(ReportInstanceDetailsDAO.class);
	public ReportInstanceDetailsDAO(Connection dbCon) throws VermilionFatalException {
		super(dbCon);
	}
	/** Finds the latest report instance matching the report definition, entities and output format.
			* @param tid
			* @param generateData - the search criteria; the found instance (or null) is set on it.
			* @throws VermilionFatalException
			* @return GenerateReportData
			*/
	public GenerateReportData findByCriteria(int tid,GenerateReportData generateData) throws VermilionNonFatalException,
	VermilionFatalException {
		
		// May be null; it is then treated as an empty list, which sends the lookup down the
		// no-entity branch.
		ReportEntityInstanceListData entityLD=generateData.getReportEntityLD();
		
		ReportEntityInstanceData entityData=null;
		LoggableStatement psRepInst = null;
		ResultSet rsRepInst = null;
		StringBuilder sbSQL = null;
		String strSQL = null;
		int iCounter = 1;
		int iSize = 0;
		int iEntityFlag = 0;
		// Only attached when a row is found; on a miss the criteria get null instead.
		ReportInstanceData repData=new ReportInstanceData();
		try {
			iCounter = 1;
			sbSQL = new StringBuilder();
		
			// Get list of Instances related to all the given entities
			sbSQL.append("SELECT R.REPORT_INSTANCE_ID FROM ");
			sbSQL.append("TBL_RG_REPORT_ENTITY_INST E, TBL_RG_REPORT_REVISION R, ");
			sbSQL.append("TBL_RG_REPORT_INSTANCE I WHERE  ");
			// All three joined tables are restricted to the tenant, so three tid placeholders come
			// first and are bound before anything else.
			sbSQL.append("E.TID = ? AND R.TID = ? AND I.TID = ? AND ");
			// Filter by the report status
			if (generateData.getFilterByStatusCompleted() != null
					&& generateData
					.getFilterByStatusCompleted().booleanValue()) {
				
				// Permitted completed status codes
				sbSQL
				.append("(R.REPORT_STATUS = '5' OR R.REPORT_STATUS = '5.1' OR R.REPORT_STATUS = '6.2' OR R.REPORT_STATUS = '6.1' OR R.REPORT_STATUS = '6') ");
				// The status filter adds no placeholders, so switching it on does not shift any
				// parameter positions.
				sbSQL.append("AND ");
			}
			
			// The subquery nests one IN clause per entity, so an instance survives only if it has
			// a row for every given entity id and row id; two entities give IN (sub1) AND
			// REPORT_INSTANCE_ID IN (sub2).
			sbSQL
			.append(" E.REPORT_INSTANCE_ID IN (SELECT REPORT_INSTANCE_ID FROM ");
			sbSQL
			.append("TBL_RG_REPORT_ENTITY_INST WHERE TID = ? AND REPORT_INSTANCE_ID IN ");
			
			
			if(entityLD!=null){
				iSize=entityLD.getSize();
			}
			
			for (int i = 0; i < iSize; i++) {
					iEntityFlag++;
					sbSQL
					.append("(SELECT DISTINCT REPORT_INSTANCE_ID FROM ");
					sbSQL.append("TBL_RG_REPORT_ENTITY_INST  WHERE TID = ? AND ENTITY_ID = ? ");
					sbSQL.append("AND  ENTITY_ROW_ID = ?) ");
				
				// No connector follows the last entity, so the GROUP BY appended next closes the
				// final subquery directly.
				if (i != iSize - 1) {
					sbSQL.append("AND REPORT_INSTANCE_ID IN ");
				}
			}
			
			// iEntityFlag equals iSize here; zero means no entities were supplied, and the SQL
			// built so far is thrown away in the else branch.
			if(iEntityFlag!=0){
				sbSQL.append("GROUP BY REPORT_INSTANCE_ID ");
				// Bound to the entity count, so an instance must have exactly as many entity rows
				// as were requested; with entities A and B, an instance linked to A, B and C has a
				// count of 3 and is rejected.
				sbSQL.append("HAVING COUNT(ENTITY_ID) = ? ) ");
				sbSQL.append("AND E.REPORT_INSTANCE_ID = R.REPORT_INSTANCE_ID ");
				sbSQL.append("AND I.REPORT_INSTANCE_ID  = E.REPORT_INSTANCE_ID ");
				sbSQL.append("AND I.REPORT_INSTANCE_ID = R.REPORT_INSTANCE_ID ");
				sbSQL.append("AND I.REPORT_DEFINITION_ID = ? ");
				// Filter by a single output format
				if (generateData.getLstOutputFormat() != null && generateData.getLstOutputFormat().trim().length() > 0)
				{
					sbSQL.append("AND R.OUTPUT_FORMAT_CD = ? ");
				}

				// Descending id puts the newest instance first, and only that row is read.
				sbSQL.append("ORDER BY R.REPORT_INSTANCE_ID DESC");
				strSQL = sbSQL.toString();
				iCounter = 1;

				psRepInst = new LoggableStatement(tid,dbCon, strSQL);

				// Binding order must mirror the append order: three outer tids, the subquery tid,
				// then tid, entity id and row id per entity, then the count, definition id and
				// optional format; two entities give 4 + 6 + 2 = 12 parameters, or 13 with a
				// format.
				psRepInst.setInt(iCounter++, tid);
				psRepInst.setInt(iCounter++, tid);
				psRepInst.setInt(iCounter++, tid);
				psRepInst.setInt(iCounter++, tid);
				
				for (int i = 0; i < iSize; i++) {
					entityData=entityLD.getFieldAt(i);
						psRepInst.setInt(iCounter++, tid);
						psRepInst.setInt(iCounter++,entityData.getEntityID());
						psRepInst.setInt(iCounter++, entityData.getEntityRowID());
				}
				psRepInst.setInt(iCounter++, iEntityFlag);
				psRepInst.setInt(iCounter++,generateData.getReportDefnID());
				// Uses the same non-blank test as when the clause was appended, so the placeholder
				// and its binding stay paired.
				if (generateData.getLstOutputFormat() != null && generateData.getLstOutputFormat().trim().length() > 0) {
					psRepInst.setString(iCounter++,
							generateData.getLstOutputFormat());
				}
			
			}else{
				
				// No entities given: look for instances not related to any entity
				sbSQL = new StringBuilder();
			
				sbSQL.append("SELECT R.REPORT_INSTANCE_ID ");
				sbSQL.append("FROM TBL_RG_REPORT_REVISION R, TBL_RG_REPORT_INSTANCE I ");
				sbSQL.append("WHERE R.TID = ? "); 
				sbSQL.append("AND   I.TID = ? ");
				// Keeps only instances that have no entity rows at all for this tenant.
				sbSQL.append("AND   R.REPORT_INSTANCE_ID NOT IN (SELECT REPORT_INSTANCE_ID FROM TBL_RG_REPORT_ENTITY_INST WHERE TID = ? ) ");
				sbSQL.append("AND   I.REPORT_DEFINITION_ID = ? ");
				sbSQL.append("AND   R.REPORT_INSTANCE_ID = I.REPORT_INSTANCE_ID ");
				if (generateData.getFilterByStatusCompleted() != null
						&& generateData.getFilterByStatusCompleted().booleanValue()) {
					sbSQL.append("AND (R.REPORT_STATUS = '5' OR R.REPORT_STATUS = '5.1' OR R.REPORT_STATUS = '6.2' OR R.REPORT_STATUS = '6.1' OR R.REPORT_STATUS = '6') ");
				}
				
				if (generateData.getLstOutputFormat() != null && generateData.getLstOutputFormat().trim().length() > 0)
				{
					sbSQL.append("AND R.OUTPUT_FORMAT_CD = ? ");
				}
				
				sbSQL.append("ORDER BY R.REPORT_INSTANCE_ID DESC");
				
				psRepInst = new LoggableStatement(tid,dbCon, sbSQL.toString());
				
				iCounter = 1;
				// Three tids, the definition id, then the format if present: four or five
				// parameters.
				psRepInst.setInt(iCounter++, tid);
				psRepInst.setInt(iCounter++, tid);
				psRepInst.setInt(iCounter++, tid);
				psRepInst.setInt(iCounter++,generateData.getReportDefnID());
				
				if (generateData.getLstOutputFormat() != null && generateData.getLstOutputFormat().trim().length() > 0) {
					psRepInst.setString(iCounter++,
							generateData.getLstOutputFormat());
				}
				
			
			}
		
			// Only the first row is consumed, so a fetch size of one is enough.
			psRepInst.setFetchSize(1);
			rsRepInst = psRepInst.executeQuery();
			if (rsRepInst.next()) {
				repData.setReportInstID(rsRepInst.getInt("REPORT_INSTANCE_ID"));
				generateData
						.setRepInstData(repData);
			} else {
				generateData
						.setRepInstData(null);
			}
			return generateData;
		}
		catch (SQLException e) {
			// Only SQLException is translated here; it is logged with its state and code and
			// rethrown as fatal.
			logManager.error( VRMUtility.getTenancyPrefix(tid) + "SQLException in: findByCriteria() method of ReportInstanceDetailsDAO. " + "ERROR: " + e.getMessage() + "; STATE: " + e.getSQLState() + "; CODE: " + e.getErrorCode(), e);
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) +"SQL Error while in findByCriteria() method of "
					+ "ReportInstanceDetailsDAO. " + "ERROR: "+ e.getMessage() + "; STATE: " + e.getSQLState() + "; CODE: " + e.getErrorCode(), 307);
		} finally {
			// Close failures are only logged, so they never replace the method's result or its
			// exception.
			try {
				if (rsRepInst != null) {
					rsRepInst.close();
					rsRepInst = null;
				}
				if (psRepInst != null) {
					psRepInst.close();
					psRepInst = null;
				}

			}
			catch (SQLException se) {
				logManager.warn( VRMUtility.getTenancyPrefix(tid) +"[ReportInstanceDetailsDAO-findByCriteria] Error closing a LoggableStatement. ");
			}
		}

	}

	/** The status of the newest revision of the report instance, null when it has none. */
	public String getReportStatus(int tid, int reportInstanceId) throws VermilionFatalException {
		LoggableStatement ps = null;
		ResultSet rs = null;
		try {
			ps = new LoggableStatement(tid, dbCon, "SELECT REPORT_STATUS FROM TBL_RG_REPORT_REVISION "
					+ "WHERE TID = ? AND REPORT_INSTANCE_ID = ? ORDER BY REVISION_NB DESC");
			int iCounter = 1;
			ps.setInt(iCounter++, tid);
			ps.setInt(iCounter++, reportInstanceId);
			rs = ps.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		} catch (SQLException e) {
			String errText = VRMUtility.getTenancyPrefix(tid) + "SQLException in getReportStatus() of ReportInstanceDetailsDAO. ERROR: " + e.getMessage();
			logManager.error(errText, e);
			throw new VermilionFatalException(errText, 307, e);
		} finally {
			close(rs);
			close(ps);
		}
	}
}
