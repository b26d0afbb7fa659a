package com.tordanor.vrs.wf.biz.db;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.util.FilePropertyManager;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.wf.biz.data.ProcessControlQueryData;
import com.tordanor.vrs.wf.util.WFReasonCodeHelper;
import com.tordanor.vrs.wf.util.WFUtility;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ProcessControlDAO extends WfTasksHelperDAO {

	private static Log logManager = LogFactory.getLog(ProcessControlDAO.class);
	private static final int MAX_TASK_TYPES = 17;
	private static final String UNGROUPED = "Ungrouped";
	private static final int MAX_ROWS_TO_RETURN = 100;

	private SimpleDateFormat formatterStdSys = new SimpleDateFormat ("d MMMMM yyyy HH:mm:ss");
	private SimpleDateFormat formatterStdSQL = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
	private SimpleDateFormat formatterLong = new SimpleDateFormat ("dd MMM yyyy HH:mm:ss");
	private SimpleDateFormat formatterLongWithoutSeconds = new SimpleDateFormat ("dd MMM yyyy HH:mm");

	private SimpleDateFormat formatterShort = new SimpleDateFormat ("dd MMM yyyy");
	private SimpleDateFormat formatterVeryShort = new SimpleDateFormat ("dd MMM yy");


	/**
	 * Creates the DAO on the given database connection
	 */
	public ProcessControlDAO(Connection dbCon) throws VermilionFatalException {

		super(dbCon);
	}


	/**
	 * Return the date formatter for creating a string representation of a timestamp
	 * based on whether this transition state allows time to specified
	 */
	private DateFormat createDateFormatter(int tid) {

		return (WFUtility.isTimeAllowed(tid) ? formatterLongWithoutSeconds : formatterShort);
	}


	// -------------------------------------------------------------------------------------
	// SUPPORT METHODS FOR TASK QUERY INFORMATION
	// -------------------------------------------------------------------------------------

	/**
	 * Return the result set for returning all tasks matching the request filter.
	 *
	 * @param tid the transition state id
	 * @param queryMode the generated query mode
	 * @param queryData the additional query data
	 */
	protected ResultSet getDashboardTaskList(int tid, int queryMode, ProcessControlQueryData queryData)
			throws SQLException, VermilionFatalException {

		// Extract query data
		int iUserId = queryData.getUserId();
		String defaultLanguage = FilePropertyManager.getProperty(tid, "DEFAULT_LANGUAGE", "VRSGlobal.properties");

		// Quotes inside the values are doubled so they stay within the SQL string literals
		String statusList = queryData.getScheduleStatusList();
		statusList = (statusList != null ? "'" + statusList.replaceAll("'", "''").replaceAll(",","','") + "'" : "");

		String scheduleIdList = queryData.getScheduleIdList();
		scheduleIdList = (scheduleIdList != null && !scheduleIdList.equals("") ? "'" + scheduleIdList.replaceAll("'", "''").replaceAll(",","','") + "'" : "");

		String obligationIdList = queryData.getObligationIdList();

		String reportDefinitionId = queryData.getReportDefnId();
		String reportObligationStatus = queryData.getReportObligationStatus();
		reportObligationStatus = (reportObligationStatus != null && !reportObligationStatus.equals("")) ? reportObligationStatus : "A";

		String entityId     = queryData.getEntityId();
		entityId = (entityId == null) ? "" : entityId.trim();
		String entityKey = queryData.getEntityKey();
		entityKey = (entityKey == null) ? "" : entityKey;
		String entityRowIdList  = queryData.getEntityIdList();
		entityRowIdList = (entityRowIdList == null) ? "" : entityRowIdList.trim();

		String tasksInclList = queryData.getTasksIncluded();
		tasksInclList = (tasksInclList != null && !tasksInclList.equals("") ? tasksInclList.replaceAll(",","','") : "");

		String tasksInclDetailList = queryData.getTasksIncludedDetail();
		tasksInclDetailList = (tasksInclDetailList != null && !tasksInclDetailList.equals("") ? "'" + tasksInclDetailList.replaceAll("'", "''").replaceAll(",","','") + "'" : "");

		Date fromDate = null;
		if (queryData.getTaskDateFrom() != null) {
			fromDate = new Date(queryData.getTaskDateFrom().getTime());
		}

		Date toDate = null;
		if (queryData.getTaskDateTo() != null) {
			toDate = new Date(queryData.getTaskDateTo().getTime());
		}

		StringBuilder taskSQL = new StringBuilder();

		// Variants of queries depending on what is needed
		if (queryMode == 2) {

			// Parent links of the matching tasks
			taskSQL.append("SELECT D.PARENT_TASK_ID, D.CHILD_TASK_ID ");
			taskSQL.append("FROM TBL_WF_TASK_DEPENDENCY D ");
			taskSQL.append("WHERE D.TID = ? ");
			taskSQL.append("AND D.CHILD_TASK_ID IN (SELECT TASK.TASK_ID ");

			// Append the main WHERE clause
			appendSimpleDashBoardTaskQueryBody(tid, queryMode, queryData, statusList, scheduleIdList, tasksInclList, tasksInclDetailList, fromDate, toDate, taskSQL);
			taskSQL.append(") ");
			taskSQL.append("ORDER BY D.CHILD_TASK_ID, D.PARENT_TASK_ID");
		}

		else if (queryMode == 3) {

			// Child links of the matching tasks
			taskSQL.append("SELECT D.CHILD_TASK_ID, D.PARENT_TASK_ID ");
			taskSQL.append("FROM TBL_WF_TASK_DEPENDENCY D ");
			taskSQL.append("WHERE D.TID = ? ");
			taskSQL.append("AND D.PARENT_TASK_ID IN (SELECT TASK.TASK_ID ");

			// Append the main WHERE clause
			appendSimpleDashBoardTaskQueryBody(tid, queryMode, queryData, statusList, scheduleIdList, tasksInclList, tasksInclDetailList, fromDate, toDate, taskSQL);
			taskSQL.append(") ");
			taskSQL.append("ORDER BY D.PARENT_TASK_ID, D.CHILD_TASK_ID");

		}

		else if (queryMode == 4) {

			// Entity key values of the matching tasks
			taskSQL.append("SELECT TASK.TASK_ID, ");
			taskSQL.append("       E.ENTITY_NM, ");
			taskSQL.append("       E.PRIMARY_ENTITY_FG, ");
			taskSQL.append("       EF.FIELD_NM, ");
			taskSQL.append("       EF.MULTIPLE_FG, ");
			taskSQL.append("       EF.IS_KEY_FG, ");
			taskSQL.append("       EF.DATA_TYPE_CD, ");
			taskSQL.append("       EF.DISPLAY_FORMAT_NM, ");
			taskSQL.append("       EFV.ENTITY_ID, ");
			taskSQL.append("       EFV.ENTITY_FIELD_ID, ");
			taskSQL.append("       EFV.ENTITY_ROW_ID, ");
			taskSQL.append("       EFV.VALUE_UN ");

			// Append the main WHERE clause
			appendSimpleDashBoardTaskQueryBody(tid, queryMode, queryData, statusList, scheduleIdList, tasksInclList, tasksInclDetailList, fromDate, toDate, taskSQL);
			taskSQL.append(" ORDER BY TASK_ID");
		}

		else {

			// Generate a commonised query
			taskSQL.append("SELECT USR.USER_NM, SCHED.SCHEDULE_NAME_NM, SCHED.SCHEDULE_STATUS_CD, SCHED.SCHEDULE_OWNER_ROLE_ID, ");
			taskSQL.append("       TASK.SCHEDULE_ID, TASK.TASK_ID, TASK.TASK_GROUP_ID, TASK.TASK_DESCRIPTION_NM, ");
			taskSQL.append("       TASK.TASK_TYPE_CD, TASK.WAIT_FOR_TYPE_CD, TASK.CURRENT_USER_ID, TASK.CURRENT_ROLE_ID, TASK.STATUS_CD, ");
			taskSQL.append("       TASK.EXPECTED_START_DATE_DT, ");
			taskSQL.append("       TASK.EXPECTED_END_DATE_DT, ");
			taskSQL.append("       TASK.ACTUAL_START_DATE_DT, ");
			taskSQL.append("       TASK.NOTES_TX, TASK.TASK_REASON_CD, ");
			taskSQL.append("       TASK.ACTION_URL_NM, TASK.OUTPUT_FORMAT_CD, TASK.LAST_ESCALATION_TIME, TASK.ESCALATION_RULES_NUM, ");
			taskSQL.append("       TASK.ESCALATION_LEVEL, TASK.REF_ID, ROL.ROLE_NM, ROL.ROLE_TYPE_FG, ");
			taskSQL.append("       TASK.IMMEDIATE_FG, TASK.READY_FG, ");

			// Add in the database specific formatting of the update date
			taskSQL.append(getSQLFuncFormatString("TASK.UPT_DT") + " AS UPT_DT ,");

			taskSQL.append("       CASE ");
			taskSQL.append(" WHEN TASK.TASK_OBLIGATION_ID < 1 THEN 1 ");
			taskSQL.append(" ELSE 0 ");
			taskSQL.append(" END AS TASKSHARED,");
			taskSQL.append("       TASK.TASK_OBLIGATION_ID,TASKACT.TYPE_ORDERING_NB,TASK.STATUS_CD ");

			// Append the main WHERE clause
			appendDashBoardTaskQueryBody(tid, queryMode, queryData, statusList, scheduleIdList, obligationIdList,
										 reportDefinitionId, reportObligationStatus, entityId, entityKey, entityRowIdList,
			                             tasksInclList, tasksInclDetailList, fromDate, toDate, taskSQL, defaultLanguage, iUserId);

			taskSQL.append(" ORDER BY TASKSHARED DESC, TASK_OBLIGATION_ID,"
					+ " EXPECTED_START_DATE_DT, EXPECTED_END_DATE_DT, TYPE_ORDERING_NB, TASK_ID");
		}
		taskSQL.append(getSQLRecompileClause());
		LoggableStatement taskLogStmt = new LoggableStatement(tid, dbCon, taskSQL.toString());

		// Apply parameters
		int iCounter = 1;
		if ((queryMode == 2) ||
			(queryMode == 3)) {
			taskLogStmt.setInt(iCounter++, tid);
			taskLogStmt.setInt(iCounter++, tid);
			taskLogStmt.setInt(iCounter++, tid);
		}

		else if (queryMode == 4) {
			taskLogStmt.setInt(iCounter++, tid);
			taskLogStmt.setInt(iCounter++, tid);
			taskLogStmt.setInt(iCounter++, tid);
			taskLogStmt.setInt(iCounter++, tid);
			taskLogStmt.setInt(iCounter++, tid);
			taskLogStmt.setInt(iCounter++, tid);
		}

		else {
			taskLogStmt.setInt(iCounter++, tid);

			taskLogStmt.setInt(iCounter++, tid);
			taskLogStmt.setInt(iCounter++, tid);

			if (!entityId.equals("") || !entityKey.equals("") || !entityRowIdList.equals("")) {
				taskLogStmt.setInt(iCounter++, tid);
				taskLogStmt.setInt(iCounter++, tid);
			}

			if (!reportDefinitionId.equals("")) {
				taskLogStmt.setInt(iCounter++, tid);
			}

			if ((!reportObligationStatus.equals("") && !reportObligationStatus.equals("A")) || (!reportDefinitionId.equals(""))) {
				taskLogStmt.setInt(iCounter++, tid);
			}

			taskLogStmt.setInt(iCounter++, tid);
			taskLogStmt.setInt(iCounter++, tid);

			if (!entityKey.equals("")) {
				taskLogStmt.setString(iCounter++, entityKey);
			}

			if (fromDate != null) {
				taskLogStmt.setString(iCounter++, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(fromDate));
			}

			if (toDate != null) {
				taskLogStmt.setString(iCounter++, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(toDate));
			}
		}



		// Execute retrieve the result set
		ResultSet rsTasks = taskLogStmt.executeQuery();
		return(rsTasks);
	}


	/**
	 * Apply the SQL query body for a specific simplified task query of a specific
	 * mode
	 *
	 * @param tid the transition state id
	 * @param queryMode the query mode
	 * @param queryData the user query data
	 * @param statusList the list of statuses to include in the results
	 * @param scheduleIdList the list of ids to include in the results
	 * @param tasksInclList the task type inclusion mode
	 * @param tasksInclDetailList the task type inclusion detail
	 * @param fromDate the from date for filtering
	 * @param toDate the to date for filtering
	 * @param taskSQL the SQL statement to which the where clause must be added
	 */
	private void appendSimpleDashBoardTaskQueryBody(int tid, int queryMode, ProcessControlQueryData queryData,
										  String statusList, String scheduleIdList,
								          String tasksInclList, String tasksInclDetailList,
								          Date fromDate, Date toDate, StringBuilder taskSQL)
									throws VermilionFatalException {

		taskSQL.append("FROM   TBL_WF_TASKS TASK, ");
		taskSQL.append("       TBL_WF_SCHEDULE SCHED ");

		if (queryMode == 4) {
			taskSQL.append(", ");
			taskSQL.append(" TBL_WF_TASK_ENTITY TE, ");
			taskSQL.append(" TBL_ENTITY E, ");
			taskSQL.append(" TBL_ENTITY_FIELD EF, ");
			taskSQL.append(" TBL_ENTITY_FIELD_VALUE EFV ");
		}

		taskSQL.append("WHERE  TASK.TID = ? ");
		taskSQL.append("AND    SCHED.TID = ? ");

		if (queryMode == 4) {
			taskSQL.append("AND    TE.TID = ? ");
			taskSQL.append("AND    E.TID = ? ");
			taskSQL.append("AND    EF.TID = ? ");
			taskSQL.append("AND    EFV.TID = ? ");
		}

		taskSQL.append("AND    SCHED.SCHEDULE_ID = TASK.SCHEDULE_ID ");
		taskSQL.append("AND    SCHED.SCHEDULE_STATUS_CD IN (" + statusList + ") ");

		// See if a specific set of tasks were requested or not
		taskSQL.append((scheduleIdList != null && scheduleIdList.length() > 0 ? "AND SCHED.SCHEDULE_ID IN (" + scheduleIdList + ") " : ""));

		// Restrict the tasks if necessary
		if (tasksInclList.equalsIgnoreCase("S")) {
			taskSQL.append((tasksInclDetailList.equals("") ? "" : "AND SCHED.SCHEDULE_ID IN (" + tasksInclDetailList + ") "));
		}
		else if (tasksInclList.equalsIgnoreCase("X")) {
			taskSQL.append((tasksInclDetailList.equals("") ? "" : "AND TASK.STATUS_CD  = " + tasksInclDetailList + " "));
		}
		else if (tasksInclList.equalsIgnoreCase("G") || tasksInclList.equalsIgnoreCase("T")) {
			taskSQL.append((tasksInclDetailList.equals("") ? "" : "AND TASK.TASK_TYPE_CD IN (" + tasksInclDetailList + ") "));
		}
		else if (tasksInclList.equalsIgnoreCase("C")) {
			String taskIncludeDetail = queryData.getTasksIncludedDetail();
			if ((taskIncludeDetail != null) && (!taskIncludeDetail.equals("")) && (!taskIncludeDetail.equals("0"))) {

				if(taskIncludeDetail.equals("-1")) {
					taskSQL.append("AND (TASK.TASK_REASON_CD = '' OR TASK.TASK_REASON_CD IS NULL) ");
				}
				else {
					String reasonCode = WFReasonCodeHelper.getInstance(tid).getReasonCodeForId(Integer.parseInt(taskIncludeDetail));
					if (reasonCode != null) {
						taskSQL.append("AND TASK.TASK_REASON_CD = '" + reasonCode + "' ");
					}
				}
			}
		}


		// Add in any date restrictions if required
		if (fromDate != null) {
			taskSQL.append("AND TASK.EXPECTED_START_DATE_DT >= " + getSQLFuncFormatDate()+ " ");
		}

		if (toDate != null) {
			taskSQL.append("AND TASK.EXPECTED_START_DATE_DT <= " + getSQLFuncFormatDate() + " ");
		}


		if (queryMode == 4) {
			taskSQL.append("AND TE.TASK_ID = TASK.TASK_ID ");
			taskSQL.append("AND E.ENTITY_ID = TE.ENTITY_ID ");
			taskSQL.append("AND EF.ENTITY_ID = TE.ENTITY_ID ");
			taskSQL.append("AND (EF.SECONDARY_KEY_FG = 1 OR EF.IS_KEY_FG = 1) ");
			taskSQL.append("AND EFV.ENTITY_FIELD_ID = EF.ENTITY_FIELD_ID ");
			taskSQL.append("AND EFV.ENTITY_ROW_ID = TE.ENTITY_ROW_ID ");
		}
	}

}
