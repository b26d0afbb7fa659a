package com.tordanor.vrs.wf.biz.db;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.wf.biz.data.ProcessControlQueryData;
import com.tordanor.vrsgwt.shared.common.util.CommonConstants;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Data Access Object for the process control task queries.
 */
public class ProcessControlDAO extends WfTasksHelperDAO {

	/** Static logger variable */
	private static Log logManager = LogFactory.getLog(ProcessControlDAO.class);

	/**
	 * Rebuilds a comma separated list of numeric identifiers from their parsed values.
	 */
	private static String toNumericList(String list) {
		StringBuilder sb = new StringBuilder();
		for (String item : list.split(",")) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(Long.parseLong(item.trim()));
		}
		return sb.toString();
	}

	/**
	 *
	 * This method will retrieve data for the task user status count report.
	 *
	 */
	public ArrayList<ArrayList<String>> getTaskUserStatusCount(int tid, ProcessControlQueryData queryData) 
			throws VermilionNonFatalException, VermilionFatalException {
		LoggableStatement ps = null;
		ResultSet rs = null;
		ArrayList<ArrayList<String>> alTaskTypeStatusCounts = new ArrayList<ArrayList<String>>();
		ArrayList<String> alStatusCounts = null;
		int userId = queryData.getUserId();
		int iTaskUrgency = -1;
		
		// Get other request data
		String statusList = queryData.getScheduleStatusList();
		statusList = statusList != null ? "'" + statusList.replace("'", "''").replaceAll(",", "','") + "'" : "";
		String obligationIdList = queryData.getObligationIdList();
		String scheduleIdList = queryData.getScheduleIdList();
		scheduleIdList = scheduleIdList != null && !scheduleIdList.equals("") ? "'" + scheduleIdList.replace("'", "''").replaceAll(",", "','") + "'" : "";
		String tasksInclList = queryData.getTasksIncluded();
		tasksInclList = tasksInclList != null && !tasksInclList.equals("") ? tasksInclList.replaceAll(",", "','") : "";
		String tasksInclDetailList = queryData.getTasksIncludedDetail();
		tasksInclDetailList = tasksInclDetailList != null && !tasksInclDetailList.equals("") ? "'" + tasksInclDetailList.replaceAll(",", "','") + "'" : "";
		String entityRowIdList = queryData.getEntityIdList();
		entityRowIdList = entityRowIdList == null ? "" : entityRowIdList.trim();
		String reportObligationStatus = queryData.getReportObligationStatus();
		reportObligationStatus = reportObligationStatus == null ? "" : reportObligationStatus;
		String taskUrgency = queryData.getTasksUrgency();
		taskUrgency = taskUrgency != null && !taskUrgency.equals("") ? taskUrgency.replaceAll(",", "','") : "";

		if (taskUrgency != null) {
			iTaskUrgency = evalTaskUrgency(taskUrgency);
		}
		
		try {

			int NUM_COLS = 10;
			int iRowsSize = 0;

			if (!entityRowIdList.equals("")) {
				entityRowIdList = toNumericList(entityRowIdList);
			}
			if (!reportObligationStatus.equals("") && !reportObligationStatus.equals("A")) {
				reportObligationStatus = String.valueOf(Long.parseLong(reportObligationStatus.trim()));
			}

			StringBuilder sbTaskQuery = new StringBuilder();

			// Tasks in system roles, listed under their current user; tasks in other roles follow in the UNION.
			sbTaskQuery.append("SELECT  DISTINCT " + getSQLFuncIsNull() + "(USR.USER_NM, 'Unassigned') AS USER_NM, ");
			sbTaskQuery.append("        TASK.TASK_ID, ");
			sbTaskQuery.append("        TASK.STATUS_CD, ");
			sbTaskQuery.append("        TASK.EXPECTED_END_DATE_DT, ");
			sbTaskQuery.append("        TASK.CURRENT_USER_ID AS USER_ID, ");
			sbTaskQuery.append("        SCHED.SCHEDULE_STATUS_CD, ");
			sbTaskQuery.append("        TASK.IMMEDIATE_FG, ");
			sbTaskQuery.append("        TASK.READY_FG, ");
			sbTaskQuery.append("        ROL.ROLE_TYPE_FG ");
			sbTaskQuery.append("FROM    TBL_WF_TASKS TASK LEFT OUTER JOIN TBL_USER USR ON TASK.CURRENT_USER_ID = USR.USER_ID, ");
			sbTaskQuery.append("        TBL_WF_SCHEDULE SCHED, ");
			sbTaskQuery.append("        TBL_ROLE ROL, ");
			sbTaskQuery.append("        TBL_WF_SCHEDULE_OBLIGATION SO, ");
			
			if (!entityRowIdList.equals("")) {
				sbTaskQuery.append("TBL_ENTITY_KEY_VALUES KV, TBL_ENTITY EN, ");
			}
			
			sbTaskQuery.append("        TBL_WF_OBLIGATION OB, ");
			sbTaskQuery.append("        TBL_WF_OBLIGATION_TASK OT ");
			sbTaskQuery.append("WHERE   TASK.TID = ? ");
			sbTaskQuery.append("AND     SCHED.TID = ? ");
			sbTaskQuery.append("AND     ROL.TID = ? ");
			sbTaskQuery.append("AND     SO.TID = ? ");
			
			if (!entityRowIdList.equals("")) {
				sbTaskQuery.append("AND     KV.TID = ? ");
				sbTaskQuery.append("AND     EN.TID = ? ");
			}
			
			sbTaskQuery.append("AND     OB.TID = ? ");
			sbTaskQuery.append("AND     OT.TID = ? ");
			sbTaskQuery.append("AND     SCHED.SCHEDULE_ID = TASK.SCHEDULE_ID ");
			sbTaskQuery.append("AND     ROL.ROLE_ID = TASK.CURRENT_ROLE_ID ");
			sbTaskQuery.append("AND     ROL.ROLE_TYPE_FG = " + CommonConstants.ROLE_TYPE_SYSTEM + " ");
			sbTaskQuery.append("AND     SCHED.SCHEDULE_ID = TASK.SCHEDULE_ID ");
			sbTaskQuery.append("AND     SCHED.SCHEDULE_STATUS_CD IN (" + statusList + ") ");
			sbTaskQuery.append((scheduleIdList.equals("") ? "" : " AND SCHED.SCHEDULE_ID IN (" + scheduleIdList + ") "));
			sbTaskQuery.append(getObligationSelectionFilter(obligationIdList));
			sbTaskQuery.append("AND     SO.SCHEDULE_ID = SCHED.SCHEDULE_ID ");
			sbTaskQuery.append("AND     OB.OBLIGATION_ID = SO.OBLIGATION_ID ");
			sbTaskQuery.append("AND     OT.OBLIGATION_ID = OB.OBLIGATION_ID ");
			sbTaskQuery.append("AND     TASK.TASK_ID = OT.TASK_ID ");
			
			if (!entityRowIdList.equals("")) {
				sbTaskQuery.append("AND OB.ENTITY_ID = KV.ENTITY_ID ");
				sbTaskQuery.append("AND OB.ENTITY_ROW_ID = KV.ENTITY_ROW_ID ");
				sbTaskQuery.append(entityRowIdList.equals("") ? "" : "AND KV.ENTITY_ROW_ID IN (" + entityRowIdList + ") ");
				sbTaskQuery.append("AND OB.ENTITY_ID = EN.ENTITY_ID ");
				sbTaskQuery.append("AND EN.PRIMARY_ENTITY_FG = 1 ");
			}
			
			if (!reportObligationStatus.equals("") && !reportObligationStatus.equals("A")) {
				sbTaskQuery.append("AND SO.OBLIGATION_STATUS_CD = " + reportObligationStatus + " ");
			}
			
			// Add profile filter
			addProfileFilterForTasks(tid, sbTaskQuery, queryData.getProfile(), userId);
			
			sbTaskQuery.append("UNION ");
			sbTaskQuery.append("SELECT  DISTINCT U.USER_NM, ");
			sbTaskQuery.append("        TASK.TASK_ID, ");
			sbTaskQuery.append("        TASK.STATUS_CD, ");
			sbTaskQuery.append("        TASK.EXPECTED_END_DATE_DT, ");
			sbTaskQuery.append("        U.USER_ID, ");
			sbTaskQuery.append("        SCHED.SCHEDULE_STATUS_CD, ");
			sbTaskQuery.append("        TASK.IMMEDIATE_FG, ");
			sbTaskQuery.append("        TASK.READY_FG, ");
			sbTaskQuery.append("        ROL.ROLE_TYPE_FG ");
			sbTaskQuery.append("FROM    TBL_WF_TASKS TASK, ");
			sbTaskQuery.append("        TBL_WF_SCHEDULE SCHED, ");
			sbTaskQuery.append("        TBL_ROLE ROL, ");
			sbTaskQuery.append("        TBL_USER_ROLE UR, ");
			sbTaskQuery.append("        TBL_USER U, ");
			sbTaskQuery.append("        TBL_WF_SCHEDULE_OBLIGATION SO, ");
			
			if (!entityRowIdList.equals("")) {
				sbTaskQuery.append("TBL_ENTITY_KEY_VALUES KV, TBL_ENTITY EN, ");
			}
			
			sbTaskQuery.append("        TBL_WF_OBLIGATION OB, ");
			sbTaskQuery.append("        TBL_WF_OBLIGATION_TASK OT ");
			sbTaskQuery.append("WHERE   TASK.TID = ? ");
			sbTaskQuery.append("AND     SCHED.TID = ? ");
			sbTaskQuery.append("AND     ROL.TID = ? ");
			sbTaskQuery.append("AND     UR.TID = ? ");
			sbTaskQuery.append("AND     SO.TID = ? ");
			
			if (!entityRowIdList.equals("")) {
				sbTaskQuery.append("AND     KV.TID = ? ");
				sbTaskQuery.append("AND     EN.TID = ? ");
			}
			
			sbTaskQuery.append("AND     OB.TID = ? ");
			sbTaskQuery.append("AND     OT.TID = ? ");
			sbTaskQuery.append("AND     SCHED.SCHEDULE_ID = TASK.SCHEDULE_ID ");
			sbTaskQuery.append("AND     ROL.ROLE_ID = TASK.CURRENT_ROLE_ID ");
			sbTaskQuery.append("AND     ROL.ROLE_TYPE_FG <> " + CommonConstants.ROLE_TYPE_SYSTEM + " ");
			sbTaskQuery.append("AND     UR.ROLE_ID = ROL.ROLE_ID ");
			sbTaskQuery.append("AND     U.USER_ID = UR.USER_ID ");
			sbTaskQuery.append("AND     SCHED.SCHEDULE_ID = TASK.SCHEDULE_ID ");
			sbTaskQuery.append("AND     SCHED.SCHEDULE_STATUS_CD IN (" + statusList + ") ");
			sbTaskQuery.append((scheduleIdList.equals("") ? "" : " AND SCHED.SCHEDULE_ID IN (" + scheduleIdList + ") "));
			sbTaskQuery.append(getObligationSelectionFilter(obligationIdList));
			sbTaskQuery.append("AND     SO.SCHEDULE_ID = SCHED.SCHEDULE_ID ");
			sbTaskQuery.append("AND     OB.OBLIGATION_ID = SO.OBLIGATION_ID ");
			sbTaskQuery.append("AND     OT.OBLIGATION_ID = OB.OBLIGATION_ID ");
			sbTaskQuery.append("AND     TASK.TASK_ID = OT.TASK_ID ");
			
			if (!entityRowIdList.equals("")) {
				sbTaskQuery.append("AND OB.ENTITY_ID = KV.ENTITY_ID ");
				sbTaskQuery.append("AND OB.ENTITY_ROW_ID = KV.ENTITY_ROW_ID ");
				sbTaskQuery.append(entityRowIdList.equals("") ? "" : "AND KV.ENTITY_ROW_ID IN (" + entityRowIdList + ") ");
				sbTaskQuery.append("AND OB.ENTITY_ID = EN.ENTITY_ID ");
				sbTaskQuery.append("AND EN.PRIMARY_ENTITY_FG = 1 ");
			}
			
			if (!reportObligationStatus.equals("") && !reportObligationStatus.equals("A")) {
				sbTaskQuery.append("AND SO.OBLIGATION_STATUS_CD = " + reportObligationStatus + " ");
			}

			// Add profile filter
			addProfileFilterForTasks(tid, sbTaskQuery, queryData.getProfile(), userId);
			
			sbTaskQuery.append("ORDER BY USER_NM ");
			
			ps = new LoggableStatement(tid, dbCon, sbTaskQuery.toString());
			int iCounter = 1;
			
			ps.setInt(iCounter++, tid);
			ps.setInt(iCounter++, tid);
			ps.setInt(iCounter++, tid);
			ps.setInt(iCounter++, tid);
			if (!entityRowIdList.equals("")) {
				ps.setInt(iCounter++, tid);
				ps.setInt(iCounter++, tid);
			}
			ps.setInt(iCounter++, tid);
			ps.setInt(iCounter++, tid);
			
			// For the UNION
			ps.setInt(iCounter++, tid);
			ps.setInt(iCounter++, tid);
			ps.setInt(iCounter++, tid);
			ps.setInt(iCounter++, tid);
			ps.setInt(iCounter++, tid);
			if (!entityRowIdList.equals("")) {
				ps.setInt(iCounter++, tid);
				ps.setInt(iCounter++, tid);
			}
			ps.setInt(iCounter++, tid);
			ps.setInt(iCounter++, tid);

			rs = ps.executeQuery();
			alStatusCounts = null;
			boolean bFound = false;
			int iUserIdx = 0;
			
			// Iterate through the returned tasks and increment the corresponding status count of each user.
			while (rs.next()) {
				
				int iTaskStatusCode = rs.getInt("STATUS_CD");
				
				// Skip tasks in status 5
				if (iTaskStatusCode == 5) continue;
				
				iRowsSize = alTaskTypeStatusCounts.size();
				String sUserName = emptyStringToNull(rs.getString("USER_NM"));
				int iUserId = rs.getInt("USER_ID");
				bFound = false;
				iUserIdx = 0;
				Date dtExpectedEndDt = rs.getDate("EXPECTED_END_DATE_DT");
				boolean bImmediateFlag = VRMUtility.convertToBoolean(emptyStringToNull(rs.getString("IMMEDIATE_FG"))) ||
										 VRMUtility.convertToBoolean(emptyStringToNull(rs.getString("READY_FG")));
				boolean bRunningSchedule = (rs.getInt("SCHEDULE_STATUS_CD") == 2);

				for (int k = 0; k < iRowsSize; k++) {
					ArrayList<String> tmpStats = alTaskTypeStatusCounts.get(k);
					String sTmpUserName = tmpStats.get(7);

					if (sTmpUserName.equalsIgnoreCase(sUserName)) {
						bFound = true;
						iUserIdx = k;
						break;
					}
				}

				if (!bFound) {
					alStatusCounts = new ArrayList<String>();

					for (int z = 0; z < NUM_COLS; z++) {
						alStatusCounts.add(z, "0");
					}

					alTaskTypeStatusCounts.add(alStatusCounts);
					iUserIdx = alTaskTypeStatusCounts.size() - 1;
				}

				// Determine which status the task is currently in, and increment the correct
				// status counter.
				alStatusCounts = alTaskTypeStatusCounts.get(iUserIdx);
				alStatusCounts.set(7, sUserName);
				alStatusCounts.set(8, iUserId + "");

				addOneCountToStatus(iTaskStatusCode, dtExpectedEndDt, alStatusCounts, bImmediateFlag, bRunningSchedule, iTaskUrgency);

				// Flag users that hold tasks in non-system roles.
				if (rs.getInt("ROLE_TYPE_FG") != CommonConstants.ROLE_TYPE_SYSTEM) {
					alStatusCounts.set(9, "1");
				}
			}

			rs.close();
			rs = null;

			ps.close();
			ps = null;

			return alTaskTypeStatusCounts;

		} catch (SQLException exception) {
			String errText = VRMUtility.getTenancyPrefix(tid) + "SQLException in: getTaskUserStatusCount() method of ProcessControlDAO. ERROR: " + exception.getMessage() + "; CODE: " + exception.getErrorCode();
			logManager.error(errText, exception);
			throw new VermilionFatalException(errText, 10);
		} catch (ParseException pe) {
			String errText = VRMUtility.getTenancyPrefix(tid) + "[getTaskUserStatusCount] Problem parsing a date. ERROR: " + pe.getMessage();
			logManager.error(errText, pe);
			throw new VermilionFatalException(errText, 10);
		} catch (NumberFormatException nfe) {
			String errText = VRMUtility.getTenancyPrefix(tid) + "[getTaskUserStatusCount] Problem parsing a numeric filter value. ERROR: " + nfe.getMessage();
			logManager.error(errText, nfe);
			throw new VermilionFatalException(errText, 10);
		} finally {
			if (rs != null) { try {rs.close();} catch (SQLException exception) {} }
			if (ps != null) { try {ps.close();} catch (SQLException exception) {} }
		}

	}

}
