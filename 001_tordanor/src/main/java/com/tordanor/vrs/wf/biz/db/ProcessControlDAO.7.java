package com.tordanor.vrs.wf.biz.db;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.wf.biz.data.ProcessControlQueryData;
import com.tordanor.vrs.wf.biz.data.ReportEntityData;
import com.tordanor.vrs.wf.util.WFReasonCodeHelper;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ProcessControlDAO extends WfTasksHelperDAO {
	
	private static Log logManager = LogFactory.getLog(ProcessControlDAO.class);
	
	private static String quotedList(String list) {
		return "'" + list.replace("'", "''").replaceAll(",", "','") + "'";
	}
	
	private static String toIntegerList(String list) {
		StringBuilder sb = new StringBuilder();
		for (String token : list.split(",", -1)) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(Integer.parseInt(token.trim()));
		}
		return sb.toString();
	}
	
	public ViewCompListData getScheduleReportTree(int tid, ProcessControlQueryData queryData) 
			throws VermilionNonFatalException, VermilionFatalException {
		
		LoggableStatement ps = null;
		ResultSet rs = null;
		LoggableStatement psGetScheduleReports = null;
		ResultSet rsGetScheduleReports = null;
		ViewCompListData scheduleReportList = new ViewCompListData();
		
		int userId = queryData.getUserId();
		int iTaskUrgency = -1;
		boolean bUrgencyFilter = false;
		ArrayList<Integer> alUrgeSchedIds = null;		// urgency schedule ids

		String statusList = queryData.getScheduleStatusList();
		statusList = (statusList != null) ? quotedList(statusList) : "";
        
    	// Get defined schedules and associated reports.        	    					        
		String scheduleIdList = queryData.getScheduleIdList();
		scheduleIdList = (scheduleIdList != null && !scheduleIdList.equals("")) 
		                 ? quotedList(scheduleIdList) : "";        	
		
		String reportObligationStatus = queryData.getReportObligationStatus();
		reportObligationStatus = (reportObligationStatus == null) ? "" : reportObligationStatus;
		
		String tasksInclList = queryData.getTasksIncluded();
		tasksInclList = (tasksInclList != null && !tasksInclList.equals("")) 
		                ? tasksInclList.replaceAll(",", "','") : "";		
        
		String tasksInclDetailList = queryData.getTasksIncludedDetail();
		tasksInclDetailList = (tasksInclDetailList != null && !tasksInclDetailList.equals("")) 
		                      ? quotedList(tasksInclDetailList) : "";        		
		
		String taskUrgency = queryData.getTasksUrgency();
		taskUrgency = (taskUrgency != null && !taskUrgency.equals("")) 
				      ? taskUrgency.replaceAll(",", "','") : "";
        
		if (taskUrgency != null) {
			iTaskUrgency = evalTaskUrgency(taskUrgency);
			if (iTaskUrgency >= 0) {
				bUrgencyFilter = true;
			} // if
		} // if		
		
		String entityRowIdList = queryData.getEntityIdList();
		entityRowIdList = (entityRowIdList == null) ? "" : entityRowIdList.trim();
				
		try {

			if (!reportObligationStatus.equals("") && !reportObligationStatus.equals("A")) {
				reportObligationStatus = String.valueOf(Integer.parseInt(reportObligationStatus.trim()));
			} // if
			entityRowIdList = entityRowIdList.equals("") ? "" : toIntegerList(entityRowIdList);

			// If task urgency filter - query for filtered tasks and add qualifying schedule ids to array list
			if (bUrgencyFilter) {
				StringBuilder sbTaskUrgencySql = new StringBuilder();
				sbTaskUrgencySql.append("SELECT T.TASK_ID, ");
				sbTaskUrgencySql.append("       T.TASK_TYPE_CD, ");
				sbTaskUrgencySql.append("       T.SCHEDULE_ID, ");
				sbTaskUrgencySql.append("       T.STATUS_CD, ");
				sbTaskUrgencySql.append("       S.SCHEDULE_STATUS_CD, "); 
				sbTaskUrgencySql.append("       T.EXPECTED_END_DATE_DT, ");
				sbTaskUrgencySql.append("       T.IMMEDIATE_FG ");
				sbTaskUrgencySql.append("FROM   TBL_WF_TASKS T, ");
				sbTaskUrgencySql.append("       TBL_WF_SCHEDULE S ");
				addProfileFilterForSchedulesPt1(tid, userId, sbTaskUrgencySql, 
						queryData.getProfile(), statusList);
				       
				sbTaskUrgencySql.append("WHERE  T.TID = ? AND S.TID = ? ");
				sbTaskUrgencySql.append("AND    S.SCHEDULE_ID = XX.SCHEDULE_ID ");
				sbTaskUrgencySql.append("AND    S.SCHEDULE_ID = T.SCHEDULE_ID ");
				sbTaskUrgencySql.append("AND    S.SCHEDULE_STATUS_CD IN (" + statusList + ") ");
				sbTaskUrgencySql.append(scheduleIdList.equals("") ? "" : 
										"AND S.SCHEDULE_ID IN (" + scheduleIdList + ") ");
				if (tasksInclList.equalsIgnoreCase("R")) {
					sbTaskUrgencySql.append(tasksInclDetailList.equals("") ? "" : 
											"AND T.CURRENT_ROLE_ID IN (" + tasksInclDetailList + ") ");						
				} else if (tasksInclList.equalsIgnoreCase("U")) {
					if ("0".equals(tasksInclDetailList)) {
						sbTaskUrgencySql.append("AND T.CURRENT_USER_ID IS NULL ");						
					} else {
						sbTaskUrgencySql.append(tasksInclDetailList.equals("") ? "" : 
												"AND T.CURRENT_ROLE_ID IN (" + tasksInclDetailList + ") ");
					}
				} else if (tasksInclList.equalsIgnoreCase("S")) {
					sbTaskUrgencySql.append(tasksInclDetailList.equals("") ? "" : 
											"AND T.SCHEDULE_ID IN (" + tasksInclDetailList + ") ");
				} else if (tasksInclList.equalsIgnoreCase("X")) {
					sbTaskUrgencySql.append(tasksInclDetailList.equals("") ? "" : 
											"AND T.STATUS_CD = " + tasksInclDetailList + " ");
				} else if (tasksInclList.equalsIgnoreCase("G") || 
						   tasksInclList.equalsIgnoreCase("T")) {		
					sbTaskUrgencySql.append(tasksInclDetailList.equals("") ? "" : 
											"AND T.TASK_TYPE_CD IN (" + tasksInclDetailList + ") ");
				} else if (tasksInclList.equalsIgnoreCase("C")) {		
					String taskIncludeDetail = queryData.getTasksIncludedDetail();
					if (taskIncludeDetail != null && !taskIncludeDetail.equals("") && !taskIncludeDetail.equals("0")) {
						if (taskIncludeDetail.equals("-1")) {							
							sbTaskUrgencySql.append("AND (T.TASK_REASON_CD = '' OR T.TASK_REASON_CD IS NULL) ");
						} else {
							String reasonCode = WFReasonCodeHelper.getInstance(tid).getReasonCodeForId(Integer.parseInt(taskIncludeDetail));
							if (reasonCode != null) {
								sbTaskUrgencySql.append("AND T.TASK_REASON_CD = '" + reasonCode.replace("'", "''") + "' ");
							} // if
						}
					} // if					
				} // if
						
				ps = new LoggableStatement(tid, dbCon, sbTaskUrgencySql.toString());
				int iCounter = 1;
				
				ps.setInt(iCounter++, tid);												

				ps.setInt(iCounter++, tid);												
				rs = ps.executeQuery(); 
				alUrgeSchedIds = getReportUrgencySchedules(iTaskUrgency, rs);
				rs.close();
				rs = null;
				ps.close();
				ps = null;
			} // if
															
			boolean retrieveDataByEntityName = queryData.getGeneralFlag();
			
			StringBuilder sbQueryReports = new StringBuilder();
			if(retrieveDataByEntityName){			    	
				sbQueryReports.append("SELECT EN.ENTITY_ID, ");
				sbQueryReports.append("       EN.ENTITY_NM, ");
				sbQueryReports.append("       KV.KEY_VALUE_TX, ");
				sbQueryReports.append("       RI.REPORT_DEFINITION_NM, ");
				sbQueryReports.append("       RI.REPORT_DEFINITION_ID, ");
				sbQueryReports.append("       FV.VALUE_UN, FV.ENTITY_ROW_ID, ");
				sbQueryReports.append("       S.SCHEDULE_ID ");						
				sbQueryReports.append("FROM   TBL_WF_SCHEDULE_OBLIGATION SO, ");
				sbQueryReports.append("       TBL_RG_REPORT_INSTANCE RI, ");
				sbQueryReports.append("       TBL_WF_OBLIGATION OB, ");
				sbQueryReports.append("       TBL_ENTITY_KEY_VALUES KV, ");
				sbQueryReports.append("       TBL_ENTITY EN, ");
				sbQueryReports.append("       TBL_ENTITY_FIELD_VALUE FV, ");
				sbQueryReports.append("       TBL_ENTITY_FIELD EF, ");
				sbQueryReports.append("       TBL_WF_TASKS TR, ");
				sbQueryReports.append("       TBL_WF_OBLIGATION_TASK OT, ");
				sbQueryReports.append("       TBL_WF_SCHEDULE S ");
				addProfileFilterForSchedulesPt1(tid, userId, sbQueryReports, 
						queryData.getProfile(), statusList);
				       
				sbQueryReports.append("WHERE  SO.TID = ? ");
				sbQueryReports.append("AND    RI.TID = ? ");
				sbQueryReports.append("AND    OB.TID = ? ");
				sbQueryReports.append("AND    KV.TID = ? ");
				sbQueryReports.append("AND    EN.TID = ? ");
				sbQueryReports.append("AND    FV.TID = ? ");
				sbQueryReports.append("AND    EF.TID = ? ");
				sbQueryReports.append("AND    S.TID = ? ");
				sbQueryReports.append("AND    OT.TID = ? ");
				sbQueryReports.append("AND    TR.TID = ? ");
				sbQueryReports.append("AND    S.SCHEDULE_ID = XX.SCHEDULE_ID ");
				sbQueryReports.append("AND    SO.OBLIGATION_ID = OB.OBLIGATION_ID ");
				sbQueryReports.append("AND    TR.SCHEDULE_ID = S. SCHEDULE_ID ");
				sbQueryReports.append("AND    TR.TASK_TYPE_CD = '4' ");
				sbQueryReports.append("AND    OT.TASK_ID = TR.TASK_ID ");
				sbQueryReports.append("AND    TR.REF_ID = RI.REPORT_INSTANCE_ID ");
				sbQueryReports.append("AND    OT.OBLIGATION_ID = OB.OBLIGATION_ID ");				
				sbQueryReports.append("AND    OB.ENTITY_ID = KV.ENTITY_ID ");
				sbQueryReports.append("AND    OB.ENTITY_ROW_ID = KV.ENTITY_ROW_ID ");
				sbQueryReports.append("AND    OB.ENTITY_ID = EN.ENTITY_ID AND EN.PRIMARY_ENTITY_FG = 1 ");
				sbQueryReports.append("AND    OB.ENTITY_ID = FV.ENTITY_ID ");
				sbQueryReports.append("AND    OB.ENTITY_ROW_ID = FV.ENTITY_ROW_ID ");
				sbQueryReports.append("AND    FV.ENTITY_FIELD_ID = EF.ENTITY_FIELD_ID ");
				sbQueryReports.append("AND    FV.ENTITY_ID = EF.ENTITY_ID ");
				sbQueryReports.append("AND    EF.IS_DESCRIPTION_FG = 1 ");	// make sure the value is the description field
				sbQueryReports.append(!reportObligationStatus.equals("") && !reportObligationStatus.equals("A") ? 
						"AND SO.OBLIGATION_STATUS_CD = " + reportObligationStatus + " " : "");
				sbQueryReports.append(scheduleIdList.equals("") ? "" :
									   "AND SO.SCHEDULE_ID IN (" + scheduleIdList + ") ");
				sbQueryReports.append("AND    SO.SCHEDULE_ID = S.SCHEDULE_ID ");
				sbQueryReports.append("AND    S.SCHEDULE_STATUS_CD IN (" + statusList + ") ");
				sbQueryReports.append(entityRowIdList.equals("") ? 
						"" : " AND OB.ENTITY_ROW_ID IN (" + entityRowIdList + ") ");
				
				if (tasksInclList.equalsIgnoreCase("G") || tasksInclList.equalsIgnoreCase("T")) {
					if (!tasksInclDetailList.equals("")) {
						sbQueryReports.append("AND EXISTS (SELECT NULL ");
						sbQueryReports.append("            FROM   TBL_WF_TASKS T ");
						sbQueryReports.append("            WHERE  T.TID = ? AND S.TID =? ");
						sbQueryReports.append("            AND    T.SCHEDULE_ID = S.SCHEDULE_ID ");
						sbQueryReports.append("            AND    T.TASK_TYPE_CD IN (" + tasksInclDetailList + ")) ");
					} // if					
				} else if (tasksInclList.equalsIgnoreCase("S")) {
					sbQueryReports.append(tasksInclDetailList.equals("") ? "" : 
										  "AND S.SCHEDULE_ID = " + tasksInclDetailList + " ");
				} else if (tasksInclList.equalsIgnoreCase("X")) {		
					if (!tasksInclDetailList.equals("")) {
						sbQueryReports.append("AND EXISTS (SELECT NULL ");
						sbQueryReports.append("            FROM   TBL_WF_TASKS T ");
						sbQueryReports.append("            WHERE  T.TID = ? AND S.TID =? ");
						sbQueryReports.append("            AND    T.SCHEDULE_ID = S.SCHEDULE_ID ");
						sbQueryReports.append("            AND    T.STATUS_CD = " + tasksInclDetailList + ") ");
					} // if					
				} else if (tasksInclList.equalsIgnoreCase("R")) {		
					if (!tasksInclDetailList.equals("")) {
						sbQueryReports.append("AND EXISTS (SELECT NULL ");
						sbQueryReports.append("            FROM   TBL_WF_TASKS T ");
						sbQueryReports.append("            WHERE  T.TID = ? AND S.TID =? ");
						sbQueryReports.append("            AND    T.SCHEDULE_ID = S.SCHEDULE_ID ");
						sbQueryReports.append("            AND    T.CURRENT_ROLE_ID = " + tasksInclDetailList + ") ");
					} // if					
				} else if (tasksInclList.equalsIgnoreCase("U")) {		
					if (!tasksInclDetailList.equals("")) {
						sbQueryReports.append("AND EXISTS (SELECT NULL ");
						sbQueryReports.append("            FROM   TBL_WF_TASKS T ");
						sbQueryReports.append("            WHERE  T.TID = ? AND S.TID = ? ");
						sbQueryReports.append("            AND    T.SCHEDULE_ID = S.SCHEDULE_ID ");
						if ("0".equals(tasksInclDetailList)) {
							sbQueryReports.append("AND T.CURRENT_USER_ID IS NULL ");
						} else {
							sbQueryReports.append("AND T.CURRENT_USER_ID = " + tasksInclDetailList + ") ");
						} // if
					} // if										
				} else if (tasksInclList.equalsIgnoreCase("C")) {		
					String taskIncludeDetail = queryData.getTasksIncludedDetail();
					if (taskIncludeDetail != null && !taskIncludeDetail.equals("") && !taskIncludeDetail.equals("0")) {
						sbQueryReports.append("AND EXISTS (SELECT NULL ");
						sbQueryReports.append("            FROM   TBL_WF_TASKS T ");
						sbQueryReports.append("            WHERE  T.TID = ? AND S.TID =? ");
						sbQueryReports.append("            AND    T.SCHEDULE_ID = S.SCHEDULE_ID ");
						if (taskIncludeDetail.equals("-1")) {
							sbQueryReports.append("AND (T.TASK_REASON_CD = '' OR T.TASK_REASON_CD IS NULL)) ");
						} else {
							String reasonCode = WFReasonCodeHelper.getInstance(tid).getReasonCodeForId(Integer.parseInt(taskIncludeDetail));
							if (reasonCode != null) {
								sbQueryReports.append("AND T.TASK_REASON_CD = '" + reasonCode.replace("'", "''") + "') ");
							} // if
						}
					} // if					
				} // if								
				
				sbQueryReports.append("ORDER BY EN.ENTITY_NM, KV.KEY_VALUE_TX, RI.REPORT_DEFINITION_NM");			
				
				psGetScheduleReports = new LoggableStatement(tid, dbCon, sbQueryReports.toString());
				
				int iCounter = 1; 
				for (iCounter = 1; iCounter < 11; iCounter++) {
					psGetScheduleReports.setInt(iCounter, tid);
				}

				if (tasksInclList.equalsIgnoreCase("G") || tasksInclList.equalsIgnoreCase("T") || 
					tasksInclList.equalsIgnoreCase("X") || tasksInclList.equalsIgnoreCase("R") ||
					tasksInclList.equalsIgnoreCase("U")) {
					if (!tasksInclDetailList.equals("")) {
						psGetScheduleReports.setInt(iCounter++, tid);
						psGetScheduleReports.setInt(iCounter++, tid);						
					} // if					
				} else if (tasksInclList.equalsIgnoreCase("C")) {		
					String taskIncludeDetail = queryData.getTasksIncludedDetail();
					if (taskIncludeDetail != null && !taskIncludeDetail.equals("") && !taskIncludeDetail.equals("0")) {
						psGetScheduleReports.setInt(iCounter++, tid);
						psGetScheduleReports.setInt(iCounter++, tid);						
					} // if
				} // if								
								
				rsGetScheduleReports = psGetScheduleReports.executeQuery();
				String prevRow = "";										
				while (rsGetScheduleReports.next()) {
					ReportEntityData reportData = new ReportEntityData();
				    int reportDefintionId = rsGetScheduleReports.getInt("REPORT_DEFINITION_ID");
				    String reportName = emptyStringToNull(rsGetScheduleReports.getString("REPORT_DEFINITION_NM"));				    
				    String reportPrimaryEntityKey = emptyStringToNull(rsGetScheduleReports.getString("KEY_VALUE_TX"));
				    String reportPrimaryEntityName = emptyStringToNull(rsGetScheduleReports.getString("ENTITY_NM"));
				    int entityId = rsGetScheduleReports.getInt("ENTITY_ID");
				    int entityRowId = rsGetScheduleReports.getInt("ENTITY_ROW_ID");
				    String reportPrimaryEntityValue = VRMUtility.convertClobToString(rsGetScheduleReports.getClob("VALUE_UN"));				    
				    int iScheduleId = rsGetScheduleReports.getInt("SCHEDULE_ID");
				    
				    String currentRow = reportPrimaryEntityName + reportPrimaryEntityKey + reportName;	
				    if (!currentRow.equals(prevRow)) {
				    	reportData.setReportDefinitionId(reportDefintionId);
				    	reportData.setReportName(reportName);
				    	reportData.setPrimaryEntityKey(reportPrimaryEntityKey);				    	
				    	reportData.setPrimaryEntityName(reportPrimaryEntityName);
				    	reportData.setPrimaryEntityDescription(reportPrimaryEntityValue);
				    	reportData.setPrimaryEntityId(entityId);
				    	reportData.setPrimaryEntityRowId(entityRowId);				    	
				    	if (!bUrgencyFilter) {
				    		scheduleReportList.add(reportData);
				    	} else {
				    		if (bUrgencyFilter && alUrgeSchedIds.contains(iScheduleId)) {
				    			scheduleReportList.add(reportData);
				    		} // if
				    	} // if				    	
				    } // if				    			    
				    prevRow = currentRow;
				}				    									
			} else {
				sbQueryReports.append("SELECT RI.REPORT_DEFINITION_NM, ");
				sbQueryReports.append("       RI.REPORT_DEFINITION_ID, ");
				sbQueryReports.append("       KV.KEY_VALUE_TX, "); 							
				sbQueryReports.append("       FV.VALUE_UN, ");
				sbQueryReports.append("       FV.ENTITY_ROW_ID, ");
				sbQueryReports.append("       S.SCHEDULE_ID ");						
				sbQueryReports.append("FROM   TBL_WF_SCHEDULE_OBLIGATION SO, ");
				sbQueryReports.append("       TBL_RG_REPORT_INSTANCE RI, ");
				sbQueryReports.append("       TBL_WF_OBLIGATION OB, ");
				sbQueryReports.append("       TBL_ENTITY_KEY_VALUES KV, ");
				sbQueryReports.append("       TBL_ENTITY EN, ");
				sbQueryReports.append("       TBL_ENTITY_FIELD_VALUE FV, ");
				sbQueryReports.append("       TBL_ENTITY_FIELD EF, ");
				sbQueryReports.append("       TBL_WF_TASKS TR, ");
				sbQueryReports.append("       TBL_WF_OBLIGATION_TASK OT, ");	
				sbQueryReports.append("       TBL_WF_SCHEDULE S ");	
				addProfileFilterForSchedulesPt1(tid, userId, sbQueryReports, 
						queryData.getProfile(), statusList);
				
				sbQueryReports.append("WHERE  SO.TID = ? ");
				sbQueryReports.append("AND    RI.TID = ? ");
				sbQueryReports.append("AND    OB.TID = ? ");
				sbQueryReports.append("AND    KV.TID = ? ");
				sbQueryReports.append("AND    EN.TID = ? ");
				sbQueryReports.append("AND    FV.TID = ? ");
				sbQueryReports.append("AND    EF.TID = ? ");
				sbQueryReports.append("AND    S.TID = ? ");
				sbQueryReports.append("AND    OT.TID = ? ");
				sbQueryReports.append("AND    TR.TID = ? "); 	
				sbQueryReports.append("AND    S.SCHEDULE_ID = XX.SCHEDULE_ID ");				
				sbQueryReports.append("AND    TR.SCHEDULE_ID = S. SCHEDULE_ID ");
				sbQueryReports.append("AND    TR.TASK_TYPE_CD = '4' ");
				sbQueryReports.append("AND    OT.TASK_ID = TR.TASK_ID ");
				sbQueryReports.append("AND    TR.REF_ID = RI.REPORT_INSTANCE_ID ");
				sbQueryReports.append("AND    OT.OBLIGATION_ID = OB.OBLIGATION_ID ");
				sbQueryReports.append("AND    SO.OBLIGATION_ID = OB.OBLIGATION_ID ");						
				sbQueryReports.append("AND    OB.ENTITY_ID = KV.ENTITY_ID ");
				sbQueryReports.append("AND    OB.ENTITY_ROW_ID = KV.ENTITY_ROW_ID ");
				sbQueryReports.append("AND    OB.ENTITY_ID = EN.ENTITY_ID AND EN.PRIMARY_ENTITY_FG = 1 ");
				sbQueryReports.append("AND    OB.ENTITY_ID = FV.ENTITY_ID ");
				sbQueryReports.append("AND    OB.ENTITY_ROW_ID = FV.ENTITY_ROW_ID ");
				sbQueryReports.append("AND    FV.ENTITY_FIELD_ID = EF.ENTITY_FIELD_ID ");
				sbQueryReports.append("AND    FV.ENTITY_ID = EF.ENTITY_ID ");
				sbQueryReports.append("AND    EF.IS_DESCRIPTION_FG = 1 ");	// make sure the value is the description field
				sbQueryReports.append(!reportObligationStatus.equals("") && !reportObligationStatus.equals("A") ? 
						"AND SO.OBLIGATION_STATUS_CD = " + reportObligationStatus + " " : "");	
				sbQueryReports.append(scheduleIdList.equals("") ? "" :
		   					           " AND SO.SCHEDULE_ID IN (" + scheduleIdList + ") ");
				sbQueryReports.append(entityRowIdList.equals("") ? "" : 
									   " AND OB.ENTITY_ROW_ID IN (" + entityRowIdList + ") ");
				sbQueryReports.append("AND     SO.SCHEDULE_ID = S.SCHEDULE_ID ");
				sbQueryReports.append("AND     S.SCHEDULE_STATUS_CD IN (" + statusList + ") ");				
				if (tasksInclList.equalsIgnoreCase("G") || tasksInclList.equalsIgnoreCase("T")) {		
					if (!tasksInclDetailList.equals("")) {
						sbQueryReports.append("AND EXISTS (SELECT NULL ");
						sbQueryReports.append("            FROM   TBL_WF_TASKS T ");
						sbQueryReports.append("            WHERE  T.TID = ? AND S.TID = ? ");
						sbQueryReports.append("            AND    T.SCHEDULE_ID = S.SCHEDULE_ID ");
						sbQueryReports.append("            AND    T.TASK_TYPE_CD IN (" + tasksInclDetailList + ")) ");
					} // if					
				} else if (tasksInclList.equalsIgnoreCase("S")) {
					sbQueryReports.append(tasksInclDetailList.equals("") ? "" : 
										  "AND S.SCHEDULE_ID = " + tasksInclDetailList + " ");
				} else if (tasksInclList.equalsIgnoreCase("X")) {		
					if (!tasksInclDetailList.equals("")) {
						sbQueryReports.append("AND EXISTS (SELECT NULL ");
						sbQueryReports.append("            FROM   TBL_WF_TASKS T ");
						sbQueryReports.append("            WHERE  T.TID = ? AND S.TID = ? ");
						sbQueryReports.append("            AND    T.SCHEDULE_ID = S.SCHEDULE_ID ");
						sbQueryReports.append("            AND    T.STATUS_CD = " + tasksInclDetailList + ") ");
					} // if					
				} else if (tasksInclList.equalsIgnoreCase("R")) {		
					if (!tasksInclDetailList.equals("")) {
						sbQueryReports.append("AND EXISTS (SELECT NULL ");
						sbQueryReports.append("            FROM   TBL_WF_TASKS T ");
						sbQueryReports.append("            WHERE  T.TID = ? AND S.TID = ? ");
						sbQueryReports.append("            AND    T.SCHEDULE_ID = S.SCHEDULE_ID ");
						sbQueryReports.append("            AND    T.CURRENT_ROLE_ID = " + tasksInclDetailList + ") ");
					} // if					
				} else if (tasksInclList.equalsIgnoreCase("U")) {		
					if (!tasksInclDetailList.equals("")) {
						sbQueryReports.append("AND EXISTS (SELECT NULL ");
						sbQueryReports.append("            FROM   TBL_WF_TASKS T ");
						sbQueryReports.append("            WHERE  T.TID = ? AND S.TID = ? ");
						sbQueryReports.append("            AND    T.SCHEDULE_ID = S.SCHEDULE_ID ");
						if ("0".equals(tasksInclDetailList)) {
							sbQueryReports.append("AND T.CURRENT_USER_ID IS NULL ");
						} else {
							sbQueryReports.append("AND T.CURRENT_USER_ID = " + tasksInclDetailList + ") ");
						} // if						
					} // if				
				} else if (tasksInclList.equalsIgnoreCase("C")) {		
					String taskIncludeDetail = queryData.getTasksIncludedDetail();
					if (taskIncludeDetail != null && !taskIncludeDetail.equals("") && !taskIncludeDetail.equals("0")) {
						sbQueryReports.append("AND EXISTS (SELECT NULL ");
						sbQueryReports.append("            FROM   TBL_WF_TASKS T ");
						sbQueryReports.append("            WHERE  T.TID = ? AND S.TID = ? ");
						sbQueryReports.append("            AND    T.SCHEDULE_ID = S.SCHEDULE_ID ");
						if (taskIncludeDetail.equals("-1")) {
							sbQueryReports.append("AND (T.TASK_REASON_CD = '' OR T.TASK_REASON_CD IS NULL)) ");
						} else {
							String reasonCode = WFReasonCodeHelper.getInstance(tid).getReasonCodeForId(Integer.parseInt(taskIncludeDetail));
							if (reasonCode != null) {
								sbQueryReports.append("AND T.TASK_REASON_CD = '" + reasonCode.replace("'", "''") + "') ");
							} // if
						}
					} // if					
				} // if								
				sbQueryReports.append("ORDER BY RI.REPORT_DEFINITION_NM, KV.KEY_VALUE_TX");						

				psGetScheduleReports = new LoggableStatement(tid, dbCon, sbQueryReports.toString());
				
				int iCounter = 1; 
				for (iCounter = 1; iCounter < 11; iCounter++) {
					psGetScheduleReports.setInt(iCounter, tid);
				}
				
				if (tasksInclList.equalsIgnoreCase("G") || tasksInclList.equalsIgnoreCase("T") ||
					tasksInclList.equalsIgnoreCase("X") || tasksInclList.equalsIgnoreCase("R") ||
					tasksInclList.equalsIgnoreCase("U")) {
					if (!tasksInclDetailList.equals("")) {
						psGetScheduleReports.setInt(iCounter++, tid);
						psGetScheduleReports.setInt(iCounter++, tid);						
					} // if					
				} else if (tasksInclList.equalsIgnoreCase("C")) {		
					String taskIncludeDetail = queryData.getTasksIncludedDetail();
					if (taskIncludeDetail != null && !taskIncludeDetail.equals("") && !taskIncludeDetail.equals("0")) {
						psGetScheduleReports.setInt(iCounter++, tid);
						psGetScheduleReports.setInt(iCounter++, tid);						
					} // if					
				} // if								
								
				rsGetScheduleReports = psGetScheduleReports.executeQuery();	
				String prevRow = "";	
				while (rsGetScheduleReports.next()) {
					ReportEntityData reportData = new ReportEntityData();
				    int reportDefintionId = rsGetScheduleReports.getInt("REPORT_DEFINITION_ID");
				    String reportName = emptyStringToNull(rsGetScheduleReports.getString("REPORT_DEFINITION_NM"));				    
				    String reportPrimaryEntityKey = emptyStringToNull(rsGetScheduleReports.getString("KEY_VALUE_TX"));
				    String reportPrimaryEntityValue = VRMUtility.convertClobToString(rsGetScheduleReports.getClob("VALUE_UN"));					    
				    int entityRowId = rsGetScheduleReports.getInt("ENTITY_ROW_ID");				    
				    int iScheduleId = rsGetScheduleReports.getInt("SCHEDULE_ID");
				    String currentRow = reportName + reportPrimaryEntityKey;					    
				    if (!currentRow.equals(prevRow)) {
				    	reportData.setReportDefinitionId(reportDefintionId);
				    	reportData.setReportName(reportName);
				    	reportData.setPrimaryEntityKey(reportPrimaryEntityKey);
				    	reportData.setPrimaryEntityDescription(reportPrimaryEntityValue);
				    	reportData.setPrimaryEntityRowId(entityRowId);
				    	if (!bUrgencyFilter) {
				    		scheduleReportList.add(reportData);
				    	} else {
				    		if (bUrgencyFilter && alUrgeSchedIds.contains(iScheduleId)) {
					    		scheduleReportList.add(reportData);				    			
				    		} // if
				    	} // if				    	
				    } // if
				    prevRow = currentRow;
				}						
			}
			
			rsGetScheduleReports.close();
			rsGetScheduleReports = null;
			psGetScheduleReports.close();
			psGetScheduleReports = null;			
		    				
			return scheduleReportList;
	    } catch (SQLException sqlException) {
	    	String errText = VRMUtility.getTenancyPrefix(tid) + 
	    						"SQLException in: getScheduleReportTree() method of ProcessControlDAO. " + 
	    						"ERROR: " + sqlException.getMessage() + "; " + 
	    						"CODE: " + sqlException.getErrorCode();
	    	logManager.error(errText, sqlException);        	
	    	throw new VermilionFatalException(errText, 10);
	    } catch (Exception exception) {
	    	String errText = VRMUtility.getTenancyPrefix(tid) + 
	    						"Exception in: getScheduleReportTree() method of ProcessControlDAO. " + 
		    					"ERROR: " + exception.getMessage();
	        logManager.error(errText, exception);        
	        throw new VermilionFatalException(errText, 10);
	    } finally {
	    	if (rs != null) { try {rs.close();} catch (SQLException ignore) {} }	
	    	if (rsGetScheduleReports != null) { try {rsGetScheduleReports.close();} catch (SQLException ignore) {} }	
			if (ps != null) { try {ps.close();} catch (SQLException ignore) {} } 	    	
	    	if (psGetScheduleReports != null) { try {psGetScheduleReports.close();} catch (SQLException ignore) {} }	    	
	    }			  
	}	
		
}
