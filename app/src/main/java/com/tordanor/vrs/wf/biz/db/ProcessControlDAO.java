package com.tordanor.vrs.wf.biz.db;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.FilePropertyManager;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.core.biz.data.EntityFieldData;
import com.tordanor.vrs.core.biz.db.EntityFieldValueDAO;
import com.tordanor.vrs.core.util.EntityHelper;
import com.tordanor.vrs.rg.biz.data.ViewReportListData;
import com.tordanor.vrs.wf.biz.data.ProcessControlDataList;
import com.tordanor.vrs.wf.biz.data.ProcessControlQueryData;
import com.tordanor.vrs.wf.biz.data.ReportEntityData;
import com.tordanor.vrs.wf.biz.data.ReportObligationData;
import com.tordanor.vrs.wf.biz.data.ScheduleData;
import com.tordanor.vrs.wf.biz.data.TaskData;
import com.tordanor.vrs.wf.biz.data.ViewTaskListData;
import com.tordanor.vrs.wf.util.WFReasonCodeHelper;
import com.tordanor.vrs.wf.util.WFUtility;
import com.tordanor.vrsgwt.shared.common.util.CommonConstants;
import java.io.IOException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ProcessControlDAO extends WfTasksHelperDAO {

	private static Log logManager = LogFactory.getLog(ProcessControlDAO.class);
	private static final int MAX_TASK_TYPES = 17;
	private static final String UNGROUPED = "Ungrouped";
	private static final int MAX_ROWS_TO_RETURN = 100;

	/**
	 * Any entity key that parses with this full pattern is rewritten with formatterVeryShort as
	 * day, short month name and two-digit year.
	 */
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
		reportDefinitionId = (reportDefinitionId == null) ? "" : reportDefinitionId;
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
		}

		if (fromDate != null) {
			taskLogStmt.setString(iCounter++, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(fromDate));
		}

		if (toDate != null) {
			taskLogStmt.setString(iCounter++, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(toDate));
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

/**
	 * This method appends part of the sql query for building tasks list
	 * 
	 * @param appCxtId		Container identifier	
	 * @param queryMode		Query mode (1 joins the user table, 4 joins the entity tables)
	 * @param queryData		Query attributes (profile, task filters, included detail)
	 * @param statusList
	 * @param scheduleIdList
	 * @param obligationIdList
	 * @param reportDefinitionId
	 * @param reportObligationStatus
	 * @param entityId
	 * @param entityKey
	 * @param entityRowIdList
	 * @param tasksInclList
	 * @param tasksInclDetailList
	 * @param fromDate
	 * @param toDate
	 * @param taskSQL
	 * @param defaultLanguage
	 * @param userId             	 The user identifier making the request
	 * @throws VermilionFatalException	
	 */
private void appendDashBoardTaskQueryBody(int appCxtId, int queryMode,
	ProcessControlQueryData queryData, String statusList, 
	String scheduleIdList, String obligationIdList, String reportDefinitionId,
	String reportObligationStatus, String entityId, String entityKey, 
	String entityRowIdList, String tasksInclList, String tasksInclDetailList, 
	Date fromDate, Date toDate, StringBuilder taskSQL, String defaultLanguage, int userId)
	throws VermilionFatalException
	{
	// Simplification
	final int tid = appCxtId;
	
	// Append the 'FROM' clause
	taskSQL.append("FROM   TBL_WF_TASKS TASK");

	// Join to the user table, keeping tasks with no matching user
	if (queryMode == 1)
	{
		taskSQL.append(" LEFT OUTER JOIN TBL_USER USR ON TASK.CURRENT_USER_ID = USR.USER_ID ");
	}

	// Join to entity tables
	if (queryMode == 4)
	{
		taskSQL.append(" LEFT JOIN TBL_WF_TASK_ENTITY TE ON TASK.TASK_ID = TE.TASK_ID AND TASK.TID = TE.TID ");
		taskSQL.append(" LEFT JOIN TBL_ENTITY E ON TE.ENTITY_ID = E.ENTITY_ID AND E.TID = TE.TID ");
		taskSQL.append(" LEFT JOIN TBL_ENTITY_FIELD EF ON TE.ENTITY_ID = EF.ENTITY_ID AND (EF.SECONDARY_KEY_FG = 1 OR EF.IS_KEY_FG = 1) AND EF.TID = TE.TID ");		
		taskSQL.append(" LEFT JOIN TBL_ENTITY_FIELD_VALUE EFV ON EF.ENTITY_FIELD_ID = EFV.ENTITY_FIELD_ID AND TE.ENTITY_ROW_ID = EFV.ENTITY_ROW_ID AND EFV.TID = EF.TID ");		
	}

	// Complete the 'FROM' clause
	taskSQL.append(", ");
	taskSQL.append("       TBL_WF_SCHEDULE SCHED, ");
	taskSQL.append("       TBL_ROLE ROL, ");
	taskSQL.append("       TBL_WF_TASK_ACTION TASKACT, ");

	if (!entityId.equals("") || !entityKey.equals("") ||
		!entityRowIdList.equals(""))
	{
		taskSQL.append("       TBL_ENTITY_KEY_VALUES KV, TBL_ENTITY EN, ");
	}

	if (!reportDefinitionId.equals(""))
	{
		taskSQL.append("       TBL_RG_REPORT_INSTANCE RI, ");
	}

	if (!reportObligationStatus.equals("") && !reportObligationStatus.equals("A") ||
		!reportDefinitionId.equals(""))
	{
		taskSQL.append("       TBL_WF_SCHEDULE_OBLIGATION SO, ");
	}

	taskSQL.append("       TBL_WF_OBLIGATION OB, ");
	taskSQL.append("       TBL_WF_OBLIGATION_TASK OT ");

	// Append the WHERE clause
	taskSQL.append("WHERE  TASK.TID = ? ");
	taskSQL.append("AND    SCHED.TID = ? ");
	taskSQL.append("AND    ROL.TID = ? ");

	if (!entityId.equals("") || !entityKey.equals("") ||
		!entityRowIdList.equals(""))
	{
		taskSQL.append("AND    KV.TID = ? ");
		taskSQL.append("AND    EN.TID = ? ");
	}

	if (!reportDefinitionId.equals(""))
	{
		taskSQL.append("AND     RI.TID = ? ");
	}

	if (!reportObligationStatus.equals("") && !reportObligationStatus.equals("A") ||
		!reportDefinitionId.equals(""))
	{
		taskSQL.append("AND    SO.TID = ? ");
	}

	taskSQL.append("AND    OB.TID = ? ");
	taskSQL.append("AND    OT.TID = ? ");
	taskSQL.append("AND    SCHED.SCHEDULE_ID = TASK.SCHEDULE_ID ");
	taskSQL.append("AND    ROL.ROLE_ID = TASK.CURRENT_ROLE_ID ");
	taskSQL.append("AND    TASKACT.TASK_TYPE_CD = TASK.TASK_TYPE_CD ");
	taskSQL.append("AND    SCHED.SCHEDULE_STATUS_CD IN (" + statusList +
		") ");
	taskSQL
		.append(((scheduleIdList != null) && (scheduleIdList.length() > 0)) ? ("AND SCHED.SCHEDULE_ID IN ("
			+ scheduleIdList + ") ")
			: "");

	// Add obligation selection filter
	taskSQL.append(getObligationSelectionFilter(obligationIdList));

	if (!reportObligationStatus.equals("") && !reportObligationStatus.equals("A") ||
		!reportDefinitionId.equals(""))
	{
		taskSQL.append("AND    SO.SCHEDULE_ID = SCHED.SCHEDULE_ID ");
		taskSQL.append("AND    OB.OBLIGATION_ID = SO.OBLIGATION_ID ");
	}

	taskSQL.append("AND    OT.OBLIGATION_ID = OB.OBLIGATION_ID ");
	taskSQL.append("AND    OT.TASK_ID = TASK.TASK_ID ");

	if (!entityId.equals("") || !entityKey.equals("") ||
		!entityRowIdList.equals(""))
	{
		taskSQL.append("AND    OB.ENTITY_ID = KV.ENTITY_ID ");
		taskSQL.append("AND    OB.ENTITY_ROW_ID = KV.ENTITY_ROW_ID ");
		taskSQL.append((entityKey.equals("")) ? "" : "AND KV.KEY_VALUE_TX = ? ");
		taskSQL.append((entityId.equals("")) ? "" : "AND EN.ENTITY_ID = "
			+ Integer.parseInt(entityId) + " ");
		taskSQL
			.append((entityRowIdList.equals("")) ? ""
				: "AND KV.ENTITY_ROW_ID IN (" + toIntegerList(entityRowIdList) + ") ");
		taskSQL.append("AND OB.ENTITY_ID = EN.ENTITY_ID AND EN.PRIMARY_ENTITY_FG = 1 ");
	}

	// Are we restricting by obligation status?
	if (!reportObligationStatus.equals("") && !reportObligationStatus.equals("A"))
	{
		taskSQL.append("AND SO.OBLIGATION_STATUS_CD = "
			+ Integer.parseInt(reportObligationStatus.trim()) + " ");
	}

	// Are we looking at a specific report instance?
	if (!reportDefinitionId.equals(""))
	{
		taskSQL.append("AND RI.REPORT_INSTANCE_ID = SO.REPORT_INSTANCE_ID ");
		taskSQL.append("AND RI.REPORT_DEFINITION_ID = "
			+ Integer.parseInt(reportDefinitionId.trim()) + " ");
	}

	// Process tasks_included_list and _details
	if (tasksInclList.equalsIgnoreCase("R"))
	{
		// Process to remove system roles from the list
		if ("'0'".equals(tasksInclDetailList))
		{
			taskSQL.append("AND TASK.CURRENT_ROLE_ID IN (SELECT ROLE_ID FROM TBL_ROLE WHERE TBL_ROLE.TID = TASK.TID AND TBL_ROLE.ROLE_TYPE_FG <> "
					+ CommonConstants.ROLE_TYPE_SYSTEM + ") ");
		}
		else
		{
			taskSQL.append((tasksInclDetailList.equals("")) ? ""
					: "AND TASK.CURRENT_ROLE_ID = "
							+ tasksInclDetailList + " ");
		}
	}
	else if (tasksInclList.equalsIgnoreCase("U"))
	{
		// Process to filter out user tasks
		if ("'0'".equals(tasksInclDetailList))
		{
			taskSQL.append("AND TASK.CURRENT_USER_ID IS NULL ");
			taskSQL.append("AND TASK.CURRENT_ROLE_ID IN (SELECT ROLE_ID FROM TBL_ROLE WHERE TBL_ROLE.TID = TASK.TID AND TBL_ROLE.ROLE_TYPE_FG = "
					+ CommonConstants.ROLE_TYPE_SYSTEM + ") ");
		}
		else if(tasksInclDetailList.trim().length() > 0)
		{
			int includeUserId = VRMUtility.convertToInt(queryData.getTasksIncludedDetail().trim(), 0);
			
			taskSQL.append("AND (TASK.CURRENT_USER_ID = " + tasksInclDetailList + " ");
			taskSQL.append("     OR ");
			taskSQL.append("     TASK.CURRENT_ROLE_ID IN (" + getUserRoleList(tid, includeUserId,
					CommonConstants.ROLE_TYPE_TEMPORARY) + ")) ");
		}
	}
	else if (tasksInclList.equalsIgnoreCase("S"))
	{
		taskSQL
			.append((tasksInclDetailList.equals("")) ? ""
				: "AND SCHED.SCHEDULE_ID IN (" + tasksInclDetailList
					+ ") ");
	}
	else if (tasksInclList.equalsIgnoreCase("X"))
	{
		taskSQL.append((tasksInclDetailList.equals("")) ? "" : "AND TASK.STATUS_CD  = "
			+ tasksInclDetailList + " ");
	}
	else if (tasksInclList.equalsIgnoreCase("G")
		|| tasksInclList.equalsIgnoreCase("T"))
	{
		taskSQL
			.append((tasksInclDetailList.equals("")) ? ""
				: "AND TASK.TASK_TYPE_CD IN ("
					+ tasksInclDetailList + ") ");
	}
	else if (tasksInclList.equalsIgnoreCase("C"))
	{
		// Check for no reason passed in
		String taskIncludeDetail = queryData.getTasksIncludedDetail();
		
		if (taskIncludeDetail != null && !taskIncludeDetail.equals(""))
		{
			if (!taskIncludeDetail.equals("0"))
			{
				if (taskIncludeDetail.equals("-1"))
				{
					taskSQL.append("AND (TASK.TASK_REASON_CD = '' OR TASK.TASK_REASON_CD IS NULL) ");
				}
				else
				{
					String reasonCode = WFReasonCodeHelper.getInstance(tid).getReasonCodeForId(Integer.parseInt(taskIncludeDetail));
		
					if (reasonCode != null)
					{
						taskSQL.append("AND TASK.TASK_REASON_CD = '" + reasonCode + "' ");
					}
				}
			}
		}
	}

	// Add date filters
	if (fromDate != null)
	{
		taskSQL.append("AND TASK.EXPECTED_START_DATE_DT >= "
			+ getSQLFuncFormatDate() + " ");
	}

	if (toDate != null)
	{
		taskSQL.append("AND TASK.EXPECTED_START_DATE_DT <= "
			+ getSQLFuncFormatDate() + " ");
	}

	// Add the profile filter
	addProfileFilterForTasks(tid, taskSQL, queryData.getProfile(), userId);

	// Add the filters
	addTaskFiltersForTasks(taskSQL, queryData);
	}
/**
	 * This method adds the profile filtering logic for retrieving tasks
	 * 
	 * @param appCxtId		Container identifier	
	 * @param queryBuffer   The current query buffer to modify
	 * @param profile       The profile name (manager | enduser | analyst)
	 * @param userId        The user identifier making the request
	 * @throws VermilionFatalException    General exception
	 */
private void addProfileFilterForTasks(int appCxtId, StringBuilder queryBuffer, String profile,
	int userId) throws VermilionFatalException
	{
	// Simplifications
	final int tid = appCxtId;
	
	// Check down the profile hierarchy
	String roleList = null;

	queryBuffer.append("AND (");
	if ("manager".equals(profile) || "analyst".equals(profile))
	{
		// Manager cases
		if (roleList == null)
		{
			roleList = getUserRoleList(tid, userId);
		}

		queryBuffer.append("(SCHED.SCHEDULE_OWNER_ROLE_ID IN (" + roleList
			+ ") ");
		if ("analyst".equals(profile))
		{
			queryBuffer.append("AND TASK.ESCALATION_LEVEL >= 4 ");
		}

		queryBuffer.append(") ");
		queryBuffer.append("OR ");
	}

	if ("manager".equals(profile) || "enduser".equals(profile) ||
		"analyst".equals(profile))
	{
		// End user cases
		if (roleList == null)
		{
			roleList = getUserRoleList(tid, userId);
		}

		// This is for those tasks where the user is a production owner
		queryBuffer.append("(OB.PRODUCTION_OWNER_ROLE_ID IN (" + roleList
			+ ") ");
		if ("analyst".equals(profile))
		{
			queryBuffer.append("AND TASK.ESCALATION_LEVEL >= 3 ");
		}

		queryBuffer.append(") ");
		queryBuffer.append("OR ");
	}

	if ("manager".equals(profile) || "enduser".equals(profile) ||
		"analyst".equals(profile))
	{
		// End user cases - tasks for the user's roles, or the user's own tasks
		if (roleList == null)
		{
			roleList = getUserRoleList(tid, userId);
		}
		queryBuffer.append("(TASK.CURRENT_ROLE_ID IN (" + roleList + ") ");
		if ("analyst".equals(profile))
		{
			queryBuffer.append("        AND (TASK.ESCALATION_LEVEL >= 2 OR TASK.CURRENT_USER_ID IS NULL)");
		}
		else
		{
			queryBuffer.append("        AND TASK.CURRENT_USER_ID IS NULL");
		}

		queryBuffer.append(") OR (TASK.CURRENT_USER_ID = " + userId + ") ");
	}

	queryBuffer.append(") ");
	}

/**
	 * This method adds the immediate, manual and exception task filters
	 * 
	 * @param queryBuffer   The current query buffer to modify
	 * @param queryData     The query attributes holding the filter flags
	 */
private void addTaskFiltersForTasks(StringBuilder queryBuffer, ProcessControlQueryData queryData)
	{
	// Immediate or ready tasks of schedules with status 2
	if (queryData.getImmediateTasksOnly())
	{
		queryBuffer.append("AND (TASK.IMMEDIATE_FG <> 0 OR TASK.READY_FG <> 0) ");
		queryBuffer.append("AND SCHED.SCHEDULE_STATUS_CD = 2 ");
	}

	// Non-automatic task types, or tasks waiting for a user action
	if (queryData.getManualTasksOnly())
	{
		queryBuffer.append("AND (TASK.TASK_TYPE_CD IN (SELECT A.TASK_TYPE_CD ");
		queryBuffer.append("FROM TBL_WF_TASK_ACTION A ");
		queryBuffer.append("WHERE A.IS_AUTO = 0) ");
		queryBuffer.append("OR (TASK.TASK_TYPE_CD = 16 AND  TASK.WAIT_FOR_TYPE_CD = 'USER_ACTION')) ");
	}

	// Tasks with status 4 or 8
	if (queryData.getExceptionsOnly())
	{
		queryBuffer.append("AND TASK.STATUS_CD IN (");
		queryBuffer.append(4);
		queryBuffer.append(", ");
		queryBuffer.append(8);
		queryBuffer.append(") ");
	}
	}
  
  /**
   * This method adds who specific filters to the schedule filter
   * 
   * @param appCxtId		Container identifier	
   * @param queryBuffer   The buffer to append query text to
   * @param statusList    The list of statuses for which to restrict
   * @throws VermilionFatalException    General exception
   */
private int addUserFilterForSchedules(int appCxtId, StringBuilder queryBuffer, String statusList)
      throws VermilionFatalException
  {
		// Simplification
		final int tid = appCxtId; 
		
		// Return value that indicates how many prepared statement
		// bindings we've added
		int userIdBindVarCount = 0;
		
		/*
		 * There are four things we must check for in this query:
		 * 
		 * 1. Schedules owned by one of the user's roles
		 * 2. Schedules whose obligations have one of the user's roles as production owner
		 * 3. Schedules with tasks for the user's roles that are escalated or have no current user
		 * 4. Schedules with tasks whose current user is the user
		 */
		
		// Schedule filter
		queryBuffer.append("AND SCHED.SCHEDULE_ID IN (");

		// User filter from 'Who' owned schedules
		queryBuffer.append("SELECT S1.SCHEDULE_ID ");
		queryBuffer.append("FROM   TBL_USER_ROLE UR1, TBL_WF_SCHEDULE S1 ");
		queryBuffer.append("WHERE  UR1.ROLE_ID = S1.SCHEDULE_OWNER_ROLE_ID ");
		queryBuffer.append("AND    S1.SCHEDULE_STATUS_CD IN (" + statusList + ") ");
		queryBuffer.append("AND    S1.TID = " + tid + " ");
		queryBuffer.append("AND    UR1.TID = " + tid + " ");
		queryBuffer.append("AND    UR1.USER_ID = ? ");
		
	    // Increment count	
		userIdBindVarCount += 1;
		
		queryBuffer.append("UNION ");

		// Add production owner user filter
		queryBuffer.append("SELECT S2.SCHEDULE_ID ");
		queryBuffer.append("FROM   TBL_WF_SCHEDULE_OBLIGATION SO2, TBL_WF_OBLIGATION OB2, TBL_USER_ROLE UR2, TBL_WF_SCHEDULE S2 ");
		queryBuffer.append("WHERE  SO2.SCHEDULE_ID = S2.SCHEDULE_ID ");
		queryBuffer.append("AND    S2.SCHEDULE_STATUS_CD IN (" + statusList + ") ");
		queryBuffer.append("AND    S2.TID = " + tid + " ");
		queryBuffer.append("AND    SO2.TID = " + tid + " ");
		queryBuffer.append("AND    OB2.TID = " + tid + " ");
		queryBuffer.append("AND    UR2.TID = " + tid + " ");
		queryBuffer.append("AND    OB2.OBLIGATION_ID = SO2.OBLIGATION_ID ");
		queryBuffer.append("AND    UR2.ROLE_ID = OB2.PRODUCTION_OWNER_ROLE_ID ");
		queryBuffer.append("AND    UR2.USER_ID = ? ");
		
		// Increment count	
		userIdBindVarCount += 1;

		queryBuffer.append("UNION ");

		// Add current user task filter for tasks assigned to a role
		queryBuffer.append("SELECT S3.SCHEDULE_ID ");
		queryBuffer.append("FROM   TBL_WF_TASKS T3, TBL_USER_ROLE UR3, TBL_WF_SCHEDULE S3 ");
		queryBuffer.append("WHERE  T3.SCHEDULE_ID = S3.SCHEDULE_ID ");
		queryBuffer.append("AND    S3.SCHEDULE_STATUS_CD IN (" + statusList + ") ");
		queryBuffer.append("AND    S3.TID = " + tid + " ");
		queryBuffer.append("AND    T3.TID = " + tid + " ");
		queryBuffer.append("AND    UR3.TID = " + tid + " ");
		queryBuffer.append("AND    (T3.ESCALATION_LEVEL >= 2 OR T3.CURRENT_USER_ID IS NULL) ");
		queryBuffer.append("AND    UR3.ROLE_ID = T3.CURRENT_ROLE_ID ");
		queryBuffer.append("AND    UR3.USER_ID = ? ");
		
		// Increment count	
		userIdBindVarCount += 1;

		queryBuffer.append("UNION ");

		// Add the other filter for tasks where the user is the current user in the basic task table
		queryBuffer.append("SELECT S4.SCHEDULE_ID ");
		queryBuffer.append("FROM   TBL_WF_TASKS T4, TBL_WF_SCHEDULE S4 ");
		queryBuffer.append("WHERE  T4.SCHEDULE_ID = S4.SCHEDULE_ID ");
		queryBuffer.append("AND    S4.SCHEDULE_STATUS_CD IN (" + statusList + ") ");
		queryBuffer.append("AND    S4.TID = " + tid + " ");
		queryBuffer.append("AND    T4.TID = " + tid + " ");
		queryBuffer.append("AND    T4.CURRENT_USER_ID = ? ");
		
		// Increment count	
		userIdBindVarCount += 1;

		queryBuffer.append(") ");
  
		// Return the user filter add count
		return userIdBindVarCount;
  }
  
	/**
	 * This method adds the profile filtering logic for retrieving obligations
	 * 
	 * @param appCxtId		Container identifier	
	 * @param queryBuffer   The current query buffer to modify
	 * @param profile       The profile name (manager | enduser | analyst)
	 * @param userId        The user identifier making the request
	 * @throws VermilionFatalException    General exception
	 */
	private int addProfileFilterForObligations(int appCxtId, StringBuilder queryBuffer,
		String profile, int userId) throws VermilionFatalException
		{
		// Return value that indicates how many '?' bindings the caller must apply for this profile type
		int userIdBindVarCount = 0;
		
		// Simplifications
		final int tid = appCxtId;
		
		// Check down the profile hierarchy
		String roleList = null;

		queryBuffer.append("AND (");

		if ("manager".equals(profile) || "analyst".equals(profile))
		{
			// Manager cases
			if (roleList == null)
			{
				roleList = getUserRoleList(tid, userId);
				}

			queryBuffer.append("(SCHED.SCHEDULE_OWNER_ROLE_ID IN (" + roleList + ") ");
			if ("analyst".equals(profile))
			{
				queryBuffer.append("AND EXISTS (SELECT NULL ");
				queryBuffer.append("            FROM   TBL_WF_OBLIGATION_TASK OT1, TBL_WF_TASKS T1 ");
				queryBuffer.append("            WHERE  OT1.OBLIGATION_ID = OB.OBLIGATION_ID ");
				queryBuffer.append("         \tAND    OT1.TID = " + tid + " ");
				queryBuffer.append("\t\t\tAND    T1.TID = " + tid + " ");
				queryBuffer.append("            AND    T1.TASK_ID = OT1.TASK_ID ");
				queryBuffer.append("            AND    T1.SCHEDULE_ID = SCHED.SCHEDULE_ID ");
				queryBuffer.append("            AND    T1.ESCALATION_LEVEL >= 4) ");
				}

			queryBuffer.append(") ");
			queryBuffer.append("OR ");
			}

		if ("manager".equals(profile) || "enduser".equals(profile) ||
			"analyst".equals(profile))
		{
			// End user cases
			if (roleList == null)
			{
				roleList = getUserRoleList(tid, userId);
			}

			// This is for those tasks where the user is a production owner
			queryBuffer.append("(OB.PRODUCTION_OWNER_ROLE_ID IN (" + roleList + ") ");
			if ("analyst".equals(profile))
			{
				queryBuffer.append("AND EXISTS (SELECT NULL ");
				queryBuffer.append("            FROM   TBL_WF_OBLIGATION_TASK OT1, TBL_WF_TASKS T1 ");
				queryBuffer.append("            WHERE  OT1.OBLIGATION_ID = OB.OBLIGATION_ID ");
				queryBuffer.append("         \tAND    OT1.TID = " + tid + " ");
				queryBuffer.append("\t\t\tAND    T1.TID = " + tid + " ");
				queryBuffer.append("            AND    T1.TASK_ID = OT1.TASK_ID ");
				queryBuffer.append("            AND    T1.SCHEDULE_ID = SCHED.SCHEDULE_ID ");
				queryBuffer.append("            AND    T1.ESCALATION_LEVEL >= 3) ");
			}

			queryBuffer.append(") ");
			queryBuffer.append("OR ");
			}

		if ("manager".equals(profile) || "enduser".equals(profile) ||
			"analyst".equals(profile))
		{
			// End user cases - obligations with tasks for the user's roles,
			// or with the user's own tasks
			if (roleList == null)
		{
			roleList = getUserRoleList(tid, userId);
		}

			queryBuffer.append("EXISTS (SELECT NULL ");
			queryBuffer.append("        FROM   TBL_WF_OBLIGATION_TASK OT3, TBL_WF_TASKS T3 ");
			queryBuffer.append("        WHERE  OT3.OBLIGATION_ID = OB.OBLIGATION_ID ");
			queryBuffer.append("        AND    OT3.TID = " + tid + " ");
			queryBuffer.append("        AND    T3.TID = " + tid + " ");
			queryBuffer.append("        AND    T3.TASK_ID = OT3.TASK_ID ");
			queryBuffer.append("        AND    T3.SCHEDULE_ID = SCHED.SCHEDULE_ID ");
			if ("analyst".equals(profile))
			{
				queryBuffer.append("        AND (T3.ESCALATION_LEVEL >= 2 OR T3.CURRENT_USER_ID IS NULL)");
			}
			else
			{
				queryBuffer.append("        AND T3.CURRENT_USER_ID IS NULL");
		}

			queryBuffer.append("        AND    T3.CURRENT_ROLE_ID IN (" + roleList + ")) ");
			queryBuffer.append("OR ");
			queryBuffer.append("EXISTS (SELECT NULL ");
			queryBuffer.append("        FROM   TBL_WF_OBLIGATION_TASK OT4, TBL_WF_TASKS T4 ");
			queryBuffer.append("        WHERE  OT4.OBLIGATION_ID = OB.OBLIGATION_ID ");
			queryBuffer.append("        AND    OT4.TID = " + tid + " ");
			queryBuffer.append("        AND    T4.TID = " + tid + " ");
			queryBuffer.append("        AND    T4.TASK_ID = OT4.TASK_ID ");
			queryBuffer.append("        AND    T4.SCHEDULE_ID = SCHED.SCHEDULE_ID ");
			queryBuffer.append("        AND    T4.CURRENT_USER_ID = ?) ");
			
			// The above only creates a single '?'
			userIdBindVarCount += 1;
			}

		queryBuffer.append(") ");
		
		// Return the bind count
		return userIdBindVarCount;
		}

  private int addUserFilterForObligations(int tid, StringBuilder queryBuffer, String statusList)
    {
    int userIdBindVarCount = 0;
    queryBuffer.append("AND SO.OBLIGATION_ID IN ( ");
    queryBuffer.append("SELECT SO2.OBLIGATION_ID ");
    queryBuffer.append("FROM   TBL_WF_SCHEDULE_OBLIGATION SO2, TBL_WF_OBLIGATION OB2, TBL_USER_ROLE UR2, TBL_WF_SCHEDULE S2, TBL_WF_SCHEDULE_PERMISSION SP ");
    queryBuffer.append("WHERE  SO2.SCHEDULE_ID = S2.SCHEDULE_ID ");
    queryBuffer.append("AND    S2.SCHEDULE_STATUS_CD IN (" + statusList + ")  ");
    queryBuffer.append("AND    S2.TID = " + tid + " ");
    queryBuffer.append("AND    SO2.TID = " + tid + " ");
    queryBuffer.append("AND    OB2.TID = " + tid + " ");
    queryBuffer.append("AND    UR2.TID = " + tid + " ");
    queryBuffer.append("AND    OB2.OBLIGATION_ID = SO2.OBLIGATION_ID ");
    queryBuffer.append("AND    SP.SCHEDULE_ID = SO2.SCHEDULE_ID ");
    queryBuffer.append("AND    OB2.OBLIGATION_ID = SO2.OBLIGATION_ID ");
    queryBuffer.append("AND    SP.ROLE_ID = UR2.ROLE_ID ");
    queryBuffer.append("AND    UR2.USER_ID = ? ");
    userIdBindVarCount++;

    queryBuffer.append(") ");

    return userIdBindVarCount;
    }

  private void addProfileFilterForSchedulesPt1(int tid, int userId, StringBuilder queryBuffer, String profile, String statusList)
    {
    int userIdBindVarCount = 0;
    queryBuffer.append(",(");

    if ("manager".equals(profile) || "analyst".equals(profile))
      {
      // schedule-level
      queryBuffer.append("SELECT S1.SCHEDULE_ID ");
      queryBuffer.append("FROM   TBL_USER_ROLE UR1, TBL_WF_SCHEDULE S1 ");

      if ("analyst".equals(profile))
        queryBuffer.append(", TBL_WF_TASKS T1 ");

      queryBuffer.append("WHERE  UR1.ROLE_ID = S1.SCHEDULE_OWNER_ROLE_ID ");
      queryBuffer.append("AND    S1.SCHEDULE_STATUS_CD IN (" + statusList + ") ");
      queryBuffer.append("AND    S1.TID = " + tid + " ");
      queryBuffer.append("AND    UR1.TID = " + tid + " ");
      queryBuffer.append("AND    UR1.USER_ID = " + userId + " ");

      if ("analyst".equals(profile))
        {
        queryBuffer.append("AND    T1.SCHEDULE_ID = S1.SCHEDULE_ID ");
        queryBuffer.append("AND    T1.TID = " + tid + " ");
        queryBuffer.append("AND    T1.ESCALATION_LEVEL >= 4 ");
        }

      userIdBindVarCount++;
      }

    // schedules with obligations owned by one of the user's roles;
    // for the analyst profile only those with tasks at escalation level >= 3
    if ("manager".equals(profile) || "enduser".equals(profile) || "analyst".equals(profile))
      {
      if (userIdBindVarCount > 0)
        queryBuffer.append("UNION ");

      // obligation-level //
      queryBuffer.append("SELECT S2.SCHEDULE_ID ");
      queryBuffer.append("FROM   TBL_WF_SCHEDULE_OBLIGATION SO2, TBL_WF_OBLIGATION OB2, TBL_USER_ROLE UR2, TBL_WF_SCHEDULE S2 ");

      if ("analyst".equals(profile))
        queryBuffer.append(", TBL_WF_TASKS T2 ");

      queryBuffer.append("WHERE  SO2.SCHEDULE_ID = S2.SCHEDULE_ID ");
      queryBuffer.append("AND    S2.SCHEDULE_STATUS_CD IN (" + statusList + ") ");
      queryBuffer.append("AND    S2.TID = " + tid + " ");
      queryBuffer.append("AND    SO2.TID = " + tid + " ");
      queryBuffer.append("AND    OB2.TID = " + tid + " ");
      queryBuffer.append("AND    UR2.TID = " + tid + " ");
      queryBuffer.append("AND    OB2.OBLIGATION_ID = SO2.OBLIGATION_ID ");

      queryBuffer.append("AND    UR2.ROLE_ID = OB2.PRODUCTION_OWNER_ROLE_ID ");

      queryBuffer.append("AND    UR2.USER_ID = " + userId + " ");

      if ("analyst".equals(profile))
        {
        queryBuffer.append("AND    T2.SCHEDULE_ID = S2.SCHEDULE_ID ");
        queryBuffer.append("AND    T2.TID = " + tid + " ");
        queryBuffer.append("AND    T2.ESCALATION_LEVEL >= 3 ");
        }

      userIdBindVarCount++;

      }

    // task-level: unclaimed tasks of the user's roles (for the analyst profile also
    // tasks escalated to level >= 2), plus tasks currently assigned to the user
    if ("manager".equals(profile) || "enduser".equals(profile) || "analyst".equals(profile))
      {
      // user marker or NULL user marker

      if (userIdBindVarCount > 0)
        queryBuffer.append("UNION ");

      queryBuffer.append("SELECT S3.SCHEDULE_ID ");
      queryBuffer.append("FROM   TBL_WF_TASKS T3, TBL_USER_ROLE UR3, TBL_WF_SCHEDULE S3 ");

      queryBuffer.append("WHERE  T3.SCHEDULE_ID = S3.SCHEDULE_ID ");
      queryBuffer.append("AND    S3.SCHEDULE_STATUS_CD IN (" + statusList + ") ");
      queryBuffer.append("AND    S3.TID = " + tid + " ");
      queryBuffer.append("AND    T3.TID = " + tid + " ");
      queryBuffer.append("AND    UR3.TID = " + tid + " ");
      if ("analyst".equals(profile))
        queryBuffer.append("AND (T3.ESCALATION_LEVEL >= 2 OR T3.CURRENT_USER_ID IS NULL) ");
      else
        queryBuffer.append("AND T3.CURRENT_USER_ID IS NULL ");

      queryBuffer.append("AND    UR3.ROLE_ID = T3.CURRENT_ROLE_ID ");
      queryBuffer.append("AND    UR3.USER_ID = " + userId + " ");

      userIdBindVarCount++;

      queryBuffer.append("UNION ");

      queryBuffer.append("SELECT S4.SCHEDULE_ID ");
      queryBuffer.append("FROM   TBL_WF_TASKS T4, TBL_WF_SCHEDULE S4 ");

      queryBuffer.append("WHERE  T4.SCHEDULE_ID = S4.SCHEDULE_ID ");
      queryBuffer.append("AND    S4.SCHEDULE_STATUS_CD IN ("+statusList+") ");
      queryBuffer.append("AND    S4.TID = " + tid + " ");
      queryBuffer.append("AND    T4.TID = " + tid + " ");
      queryBuffer.append("AND    T4.CURRENT_USER_ID = " + userId + " ");

      userIdBindVarCount++;

      }

   queryBuffer.append(") XX ");

    }

  private TaskData processDashboardTaskListRS(int tid, ResultSet rsTasks)
    throws SQLException, VermilionFatalException, ParseException, IOException
    {
    String methodName = "processDashboardTaskListRS()";
    logManager.debug("Entering method "+methodName+".");

    LoggableStatement psUserGroupUsers = null;
    try
      {
      TaskData taskData = new TaskData();

      taskData.setCompId(rsTasks.getInt("TASK_ID"));
      taskData.setTaskGroupId(rsTasks.getInt("TASK_GROUP_ID"));
      taskData.setCurrentUserId(rsTasks.getInt("CURRENT_USER_ID"));
      taskData.setEscalationLevel(rsTasks.getInt("ESCALATION_LEVEL"));
      taskData.setEscalationTime(rsTasks.getDate("LAST_ESCALATION_TIME"));
      taskData.setEscalationRule(rsTasks.getLong("ESCALATION_RULES_NUM"));

      DateFormat dateFormatter = createDateFormatter(tid);

      taskData.setExpectedEndDate(WFUtility.readDate(rsTasks, "EXPECTED_END_DATE_DT"));
      taskData.setExpEndDateFmtd(dateFormatter.format(taskData.getExpectedEndDate()));
      taskData.setExpectedStartDate(WFUtility.readDate(rsTasks, "EXPECTED_START_DATE_DT"));
      taskData.setExpStartDateFmtd(dateFormatter.format(taskData.getExpectedStartDate()));
      taskData.setActualStartDate(WFUtility.readDate(rsTasks, "ACTUAL_START_DATE_DT"));

      if (taskData.getActualStartDate() != null)  // format date if defined; don't set string value to "null" otherwise
        taskData.setActStartDateFmtd(dateFormatter.format(taskData.getActualStartDate()));

      String lastUpdateDateDt = emptyStringToNull(rsTasks.getString("UPT_DT"));
      try { lastUpdateDateDt = formatterLong.format(formatterStdSQL.parse(lastUpdateDateDt)); }
      catch(ParseException pe) { /* ignore; same format then */ }
      taskData.setLastUpdateDateFmtd(lastUpdateDateDt);
      taskData.setNotes(emptyStringToNull(rsTasks.getString("NOTES_TX")));
      taskData.setReasonCode(rsTasks.getString("TASK_REASON_CD"));
      taskData.setReferenceID(rsTasks.getInt("REF_ID"));
      taskData.setCurrentRoleId(rsTasks.getInt("CURRENT_ROLE_ID"));
      taskData.setRoleName(emptyStringToNull(rsTasks.getString("ROLE_NM")));
      taskData.setRoleType(rsTasks.getInt("ROLE_TYPE_FG"));

      if (taskData.getRoleType() != CommonConstants.ROLE_TYPE_SYSTEM)
        {
        if (psUserGroupUsers == null)
          psUserGroupUsers = getUserGroupUserStatement(tid);

        taskData.setUserGroupUsers(getUserGroupUsers(tid, psUserGroupUsers, taskData.getCurrentRoleId()));
        } // end if, user group users list

      taskData.setScheduleId(rsTasks.getInt("SCHEDULE_ID"));
      taskData.setScheduleStatus(rsTasks.getInt("SCHEDULE_STATUS_CD"));
      taskData.setTaskDescription(emptyStringToNull(rsTasks.getString("TASK_DESCRIPTION_NM")));
      taskData.setTaskStatus(rsTasks.getInt("STATUS_CD"));
      taskData.setTaskStatusDesc(getTaskStatusDesc(tid, taskData.getTaskStatus()));
      taskData.setTaskType(rsTasks.getInt("TASK_TYPE_CD"));
      taskData.setTaskTypeDesc(getTaskTypeDesc(tid, taskData.getTaskType()));
      taskData.setWaitForTypeCd(emptyStringToNull(rsTasks.getString("WAIT_FOR_TYPE_CD")));
      taskData.setUserId(rsTasks.getInt("CURRENT_USER_ID"));
      taskData.setUserName(emptyStringToNull(rsTasks.getString("USER_NM")));
      taskData.setScheduleOwnerRoleID(rsTasks.getInt("SCHEDULE_OWNER_ROLE_ID"));

      taskData.setImmediateFlag(rsTasks.getInt("IMMEDIATE_FG"));
      taskData.setReadyFlag(rsTasks.getInt("READY_FG"));

      taskData.setTaskOrder(rsTasks.getRow());

      taskData.setTaskDependencyData(new ViewCompListData());

      logManager.debug("Exiting method "+methodName+".");
      return taskData;
      }
    finally
      {
      if (psUserGroupUsers != null)
        {
        try { psUserGroupUsers.close(); }
        catch (SQLException se) {} // ignore
        } // end if, prepared statement not null
      }
    }

  public ViewTaskListData getTasksList(int tid, int userId, ProcessControlQueryData queryData) throws VermilionNonFatalException, VermilionFatalException
    {

    String methodName = "getTasksList()";
    logManager.debug("Entering method "+methodName+".");

    // local variables
    int iTaskUrgency = -1;
    boolean bUrgencyFilter = false;
    ViewTaskListData viewTaskLD = new ViewTaskListData();
    ViewCompListData viewTaskList = new ViewCompListData();
    ResultSet rsTasks = null;
    ResultSet rsTaskEntities = null;
    ResultSet rsChildTasks = null;
    ResultSet rsParentTasks = null;

    viewTaskLD.setPage(1); // single page setting

    String statusList = queryData.getScheduleStatusList();
    statusList = (statusList!=null)?"'"+statusList.replace("'","''").replaceAll(",","','")+"'":"";

    String scheduleIdList = queryData.getScheduleIdList();
    scheduleIdList = (scheduleIdList!=null && !scheduleIdList.equals(""))?"'"+scheduleIdList.replace("'","''").replaceAll(",","','")+"'":"";

    String tasksInclList = queryData.getTasksIncluded();
    tasksInclList = (tasksInclList!=null && !tasksInclList.equals(""))?tasksInclList.replace("'","''").replaceAll(",","','"):"";

    String tasksInclDetailList = queryData.getTasksIncludedDetail();
    tasksInclDetailList = (tasksInclDetailList!=null && !tasksInclDetailList.equals(""))?"'"+tasksInclDetailList.replace("'","''").replaceAll(",","','")+"'":"";

    String taskUrgency = queryData.getTasksUrgency();
    taskUrgency = (taskUrgency!=null && !taskUrgency.equals(""))?taskUrgency.replaceAll(",","','"):"";
    if (taskUrgency != null)
      {
      iTaskUrgency = evalTaskUrgency(taskUrgency);
      if (iTaskUrgency >= 0)
        bUrgencyFilter = true;
      } // end if, task urgency is supplied

    boolean bDisplayTasksFound = false;
    ArrayList<ViewCompData> displayTaskCollection = new ArrayList<ViewCompData>();
    HashMap<Integer,ViewCompData> outputTasksHM = new HashMap<Integer,ViewCompData>();
    try
      {
      rsTasks = getDashboardTaskList(tid, 1, queryData);

      while (rsTasks.next())
        {

        TaskData taskData = processDashboardTaskListRS(tid, rsTasks);
        Integer taskId = taskData.getCompId();

        // exclude tasks with status 5 and tasks already collected, as well as tasks that do not meet the urgency filter
        if (taskData.getTaskStatus() != 5 && !outputTasksHM.containsKey(taskId) && (!bUrgencyFilter || isUrgentTask(iTaskUrgency, taskData)))
          {

          // next level of task group duplicates filtration
          if (queryData.getHideTaskGroupDuplicates() && taskData.getTaskGroupId() > 0)
            {
            TaskData groupTask = null;

            for (ViewCompData viewCompData : outputTasksHM.values()) // linear search; no reverse mapping
              {
              TaskData tmpTask = (TaskData)viewCompData;

              if (tmpTask.getTaskGroupId() == taskData.getTaskGroupId())
                {
                groupTask = tmpTask;
                break;  // only ONE member of a task group is displayed; get out of the loop
                } // end if, task from same task group
              } // end for, all tasks allowed for display

            if (groupTask == null)
              {
              bDisplayTasksFound = true;
              // new member of task group, not present in the outputTasksHM
              taskData.setGroupTaskIds(getGroupTaskIds(tid, taskData.getTaskGroupId()));
              outputTasksHM.put(taskId, taskData);
              }
            else if (taskData.getExpectedEndDate().before(groupTask.getExpectedEndDate()) || (taskData.getExpectedEndDate().equals(groupTask.getExpectedEndDate()) && taskData.getCompId() < groupTask.getCompId()))
              {
              // current task ends earlier (or has a lower id on the same end date); it replaces the group's task
              outputTasksHM.remove(Integer.valueOf(groupTask.getCompId()));
              taskData.setGroupTaskIds(getGroupTaskIds(tid, taskData.getTaskGroupId()));
              outputTasksHM.put(taskId, taskData);
              } // end else if, replace the group's task with the current task
            } // end if, task group duplicates should be hidden
          else
            { // task group id == 0 or duplicates not hidden
            bDisplayTasksFound = true;
            // display all tasks found

            if (taskData.getTaskGroupId() > 0)
              taskData.setGroupTaskIds(getGroupTaskIds(tid, taskData.getTaskGroupId()));

            outputTasksHM.put(taskId, taskData);
            } // end else, show all tasks

          } // end if, task passes the filters
        } // end while (getting details)

      Statement stmtTasks = rsTasks.getStatement();
      rsTasks.close();
      
      if(stmtTasks != null)
        stmtTasks.close();
        
      stmtTasks = null;
      rsTasks = null;

      // skip further processing when no dashboard tasks were found
      if (bDisplayTasksFound)
      {
      // fill in entities for every task in the collection
      rsTaskEntities = getDashboardTaskList(tid, 4, queryData);
      updateTasksCollectionWithEntities(tid, outputTasksHM, rsTaskEntities, userId);

      // add ancestor tasks to the collection
      rsParentTasks = getDashboardTaskList(tid, 2, queryData);
      outputTasksHM = updateTasksCollectionWithDummyAncestors(tid, outputTasksHM, rsParentTasks);

      // add descendant tasks to the collection
      rsChildTasks = getDashboardTaskList(tid, 3, queryData);
      outputTasksHM = updateTasksCollectionWithDummyDescendants(tid, outputTasksHM, rsChildTasks);

      // convert HashMap to ArrayList for output
      displayTaskCollection.addAll(outputTasksHM.values());

      // assign boolean value depends on presence of any records
      viewTaskLD.setHasMore(1);
      } // end if, tasks are found
      else
        viewTaskLD.setHasMore(-1);

      viewTaskList.setComponents(displayTaskCollection);

      viewTaskLD.setCompListData(viewTaskList); // add a reference to prepared list
      }
    catch (SQLException e)
      {
      logManager.error(VRMUtility.getTenancyPrefix(tid)+"SQLException in "+methodName+". ERROR: "+e.getMessage()+"; STATE: "+e.getSQLState()+"; CODE: "+e.getErrorCode(), e);
      throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid)+"SQLException in "+methodName+". ERROR: "+e.getMessage()+"; STATE: "+e.getSQLState()+"; CODE: "+e.getErrorCode(), 10);
      }
    catch(Exception exception)
      {
      String errText = VRMUtility.getTenancyPrefix(tid)+"[getTasksList] Problem in TasksListDAO. ERROR: " + exception.toString();
      logManager.error(errText, exception);
      exception.printStackTrace();
      throw new VermilionFatalException(errText, 10);
      }
    finally
      {
      if (rsTasks != null)
        try
          {
          Statement stmtTasks =null;
          if(rsTasks.getStatement() != null)
            stmtTasks = rsTasks.getStatement();
          rsTasks.close();
          if(stmtTasks !=null)
            stmtTasks.close();
          rsTasks = null;
          }
        catch (SQLException sqle)
          { }

      if (rsTaskEntities != null)
        try
          {
          Statement stmtTasks =null;
          if(rsTaskEntities.getStatement() != null)
            stmtTasks = rsTaskEntities.getStatement();
          rsTaskEntities.close();
          if(stmtTasks !=null)
            stmtTasks.close();
          rsTaskEntities = null;
          }
        catch (SQLException sqle)
          { }

      if (rsParentTasks != null)
        try
          {
          Statement stmtTasks =null;
          if(rsParentTasks.getStatement() != null)
            stmtTasks = rsParentTasks.getStatement();
          rsParentTasks.close();
          if(stmtTasks !=null)
            stmtTasks.close();
          rsParentTasks = null;
          }
        catch (SQLException sqle)
          { }

      if (rsChildTasks != null)
        try
          {
          Statement stmtTasks =null;
          if(rsChildTasks.getStatement() != null)
            stmtTasks = rsChildTasks.getStatement();
          rsChildTasks.close();
          if(stmtTasks !=null)
            stmtTasks.close();
          rsChildTasks = null;
          }
        catch (SQLException sqle)
          { }

      }

    logManager.debug("Exiting method "+methodName+".");
    return viewTaskLD;
    }

  private boolean isUrgentTask(int urgencyLevel, TaskData taskData) throws ParseException, SQLException
    {
    boolean retVal = false;
    // local variables
    int iStatusCode = taskData.getTaskStatus();
    String strEndDate = taskData.getExpEndDateFmtd();
    boolean bImmediate = VRMUtility.convertToBoolean(Integer.toString(taskData.getImmediateFlag())) || VRMUtility.convertToBoolean(Integer.toString(taskData.getReadyFlag()));
    boolean bRunningSchedule = (taskData.getScheduleStatus() == 2);

    // tasks not in status 2 or 3 are bucketed by their expected end date
    if (iStatusCode != 2 && iStatusCode != 3)
      {
      Calendar calToday = Calendar.getInstance();
      calToday.setTime(new java.util.Date());
      calToday.set(Calendar.HOUR_OF_DAY, 0);
      calToday.set(Calendar.MINUTE, 0);
      calToday.set(Calendar.SECOND, 0);
      calToday.set(Calendar.MILLISECOND, 0);

      Calendar calExpectedBy = Calendar.getInstance();
      calExpectedBy.setTime(formatterShort.parse(strEndDate));
      calExpectedBy.set(Calendar.HOUR_OF_DAY, 0);
      calExpectedBy.set(Calendar.MINUTE, 0);
      calExpectedBy.set(Calendar.SECOND, 0);
      calExpectedBy.set(Calendar.MILLISECOND, 0);

      if (calToday.before(calExpectedBy)) // today < end-date
        {
        if (bImmediate && bRunningSchedule)
          {
          if (urgencyLevel == 5)
            retVal = true;
          } // end if, "ready" or "immediate" atomic tasks
        else
          {
          if (urgencyLevel == 6)
            retVal = true;
          } // end else, not-ready tasks
        } // end if, "today < end-date"
      else if (calToday.after(calExpectedBy)) // today > end-date
        {
        if (bImmediate && bRunningSchedule)
          {
          if (urgencyLevel == 2)
            retVal = true;
          } // end if, "ready" or "immediate" atomic tasks
        else
          {
          if (urgencyLevel == 1)
            retVal = true;
          } // end else
        } // end else if, "today > end-date"
      else // today == end-date
        {
        if (bImmediate && bRunningSchedule)
          {
          if (urgencyLevel == 4)
            retVal = true;
          } // end if, "ready" or "immediate" atomic tasks
        else
          {
          if (urgencyLevel == 3)
            retVal = true;
          } // end else
        } // end else
      } // end if, task not in status 2 or 3
    else
      {
      if (urgencyLevel == 0)
        retVal = true;
      } // end else

    return retVal;
    }

	/*
	 * Builds the process-control list of workflow obligations for one tenant (tid) from a
	 * ProcessControlQueryData filter, using dbCon and helpers from WfTasksHelperDAO.
	 * getObligationsList turns the comma-separated filter values into bound placeholders. When urgency
	 * applies, it first runs a task query to collect report instance ids. It then runs two obligation
	 * queries: one for schedule obligations with no existing report instance, and one for those joined
	 * to revision 1 of their report instance. Each row becomes a ViewReportListData in the returned
	 * ProcessControlDataList. Output formats and entity descriptions come from statements prepared
	 * once and reused per row; every SQL fragment and its bind calls must stay in the same order.
	 */
	/*
	 * Reads obligation rows for the process-control view on the connection dbCon; every table in every
	 * query here is restricted by a TID placeholder bound to the caller's tid.
	 */
	/**
	 * Return result summary of process control.
	 *
	 * @param tid the tid
	 * @param queryData the process control query data
	 * @return the obligations list
	 * @throws VermilionNonFatalException the vermilion non fatal exception
	 * @throws VermilionFatalException the vermilion fatal exception
	 */
	public ProcessControlDataList getObligationsList(int tid, ProcessControlQueryData queryData)
			throws VermilionNonFatalException, VermilionFatalException {
		// ps and rs serve only the optional urgency task query; they are closed and set to null as
		// soon as its report ids have been read.
		LoggableStatement	ps = null;
		// psObligationQuery is reused: it holds the first obligation query, is closed, and is then
		// reassigned to the second one.
		LoggableStatement	psObligationQuery  = null;
		// psEntQuery, psSecondaryQuery and psFieldValueQuery are prepared once before both row
		// loops and handed to getObligationEntityDesc for every row, instead of being prepared per
		// obligation.
		LoggableStatement	psEntQuery  = null;
		LoggableStatement	psSecondaryQuery  = null;
		LoggableStatement	psFieldValueQuery = null;
		// psObligOutput is shared by both row loops and passed to getObligationOutputFormatString
		// with each row's obligation id.
		LoggableStatement psObligOutput = null;

		ResultSet rs= null;
		ResultSet rsObligationQuery= null;

		// Collects rows from the first obligation query first, then rows from the second, in
		// result-set order.
		ProcessControlDataList viewReportInstanceLD = new ProcessControlDataList();
		ViewReportListData reportInstanceLD = null;

		String statusList = null;
		String scheduleIdList = null;
		String reportObligationStatus = null;
		String tasksInclList = null;
		String tasksInclDetailList = null;
		String taskUrgency=null;
		String taskReasonCode = null;

		int userId = queryData.getUserId();
		// Defaults to -1. The urgency filter is switched on only when evalTaskUrgency returns a
		// value of 0 or more.
		int iTaskUrgency=-1;
		int userIdBindVarCount;
		boolean bUrgencyFilter = false;
		// Assigned only inside the bUrgencyFilter branch and read only under the same flag, so it
		// is non-null whenever it is used.
		ArrayList<Integer> alUrgeReportIds=null;

		statusList = queryData.getScheduleStatusList();
		String[] statusValues;
		if (statusList != null) {
			// Example: "1,2,3" gives three values, and statusList becomes "?, ?, ?". That text
			// goes into each IN (...) clause while bindStrings binds the three values at the same
			// positions.
			statusValues = splitList(statusList);
			statusList = placeholders(statusValues.length);
		} else {
			// A null status list leaves no values to bind and an empty placeholder text.
			statusValues = new String[0];
			statusList = "";
		}
		scheduleIdList = queryData.getScheduleIdList();
		String[] scheduleIdValues;
		// A null or empty schedule id list leaves scheduleIdList empty, so every query omits its
		// SCHEDULE_ID IN condition and binds nothing for it.
		if (scheduleIdList != null && !scheduleIdList.equals("")) {
			scheduleIdValues = splitList(scheduleIdList);
			scheduleIdList = placeholders(scheduleIdValues.length);
		} else {
			scheduleIdValues = new String[0];
			scheduleIdList = "";
		}
		reportObligationStatus = queryData.getReportObligationStatus();
		// These defaults to "" let the later equals("") checks decide which conditions to append
		// without null tests.
		if (reportObligationStatus == null)
			reportObligationStatus = "";

		String entityKey = queryData.getEntityKey();
		if (entityKey == null)
			entityKey = "";

		String entityRowIdList = queryData.getEntityIdList();
		if (entityRowIdList == null)
			entityRowIdList = "";


		// The list is trimmed before the emptiness check, so whitespace alone counts as no filter.
		// Its values are later bound with bindInts, so each must parse as an integer after
		// trimming. Otherwise the NumberFormatException reaches the generic catch and becomes a
		// VermilionFatalException.
		entityRowIdList=entityRowIdList.trim();
		String[] entityRowIdValues = entityRowIdList.equals("") ? new String[0] : splitList(entityRowIdList);

		tasksInclList = queryData.getTasksIncluded();
		if (tasksInclList != null && !tasksInclList.equals("")) {
			// Quoting commas means only a single code such as "R" can equal one of the branch
			// letters tested below. For example, "R,U" becomes "R','U", which matches no branch,
			// so no task filter is added.
			tasksInclList = tasksInclList.replaceAll(",", "','");
		} else {
			tasksInclList = "";
		}
		tasksInclDetailList = queryData.getTasksIncludedDetail();
		String[] tasksInclDetailValues;
		if (tasksInclDetailList != null && !tasksInclDetailList.equals("")) {
			// The text is replaced by placeholders while the raw values stay in
			// tasksInclDetailValues. The C branches therefore re-read
			// queryData.getTasksIncludedDetail() to see the original value.
			tasksInclDetailValues = splitList(tasksInclDetailList);
			tasksInclDetailList = placeholders(tasksInclDetailValues.length);
		} else {
			tasksInclDetailValues = new String[0];
			tasksInclDetailList = "";
		}
		
		taskUrgency = queryData.getTasksUrgency();
		if (taskUrgency != null && !taskUrgency.equals("")) {
			// Commas are quoted the same way before the urgency text is passed to evalTaskUrgency.
			taskUrgency = taskUrgency.replaceAll(",", "','");
		} else {
			taskUrgency = "";
		}
		// taskUrgency is never null at this point, so evalTaskUrgency always runs, receiving ""
		// when no urgency was given.
		if(taskUrgency!= null)
		{
			iTaskUrgency=this.evalTaskUrgency(taskUrgency);
			if(iTaskUrgency>=0){
				bUrgencyFilter=true;
			}
		}
		String reportDefinitionId = queryData.getReportDefnId();
		if (reportDefinitionId == null) {
			reportDefinitionId = "";
		}
		String entityId = queryData.getEntityId();
		if (entityId == null) {
			entityId = "";
		}
		// Trimmed because a non-empty entityId is later bound through Integer.parseInt.
		entityId=entityId.trim();
		try {
			// Collect the report instances that match the urgency filter
			if(bUrgencyFilter)
			{
				// Joins each task to its schedule, schedule obligation, obligation and
				// obligation-task link. The five TID placeholders come first, in the order TASK,
				// SCHED, SO, OB, OT.
				StringBuilder sbTaskUrgencySql  = new StringBuilder();
				sbTaskUrgencySql.append("SELECT TASK.TASK_ID, ");
				sbTaskUrgencySql.append("       SO.REPORT_INSTANCE_ID, ");
				sbTaskUrgencySql.append("       TASK.SCHEDULE_ID, TASK.STATUS_CD, ");
				sbTaskUrgencySql.append("       TASK.EXPECTED_END_DATE_DT, ");
				sbTaskUrgencySql.append("       SCHED.SCHEDULE_STATUS_CD, ");
				sbTaskUrgencySql.append("       TASK.IMMEDIATE_FG ");
				sbTaskUrgencySql.append("FROM   TBL_WF_TASKS TASK, ");
				sbTaskUrgencySql.append("       TBL_WF_SCHEDULE SCHED, ");
				sbTaskUrgencySql.append("       TBL_WF_SCHEDULE_OBLIGATION SO, ");
				sbTaskUrgencySql.append("       TBL_WF_OBLIGATION OB, ");
				sbTaskUrgencySql.append("       TBL_WF_OBLIGATION_TASK OT ");
				sbTaskUrgencySql.append("WHERE  TASK.TID = ? ");
				sbTaskUrgencySql.append("AND    SCHED.TID = ? ");
				sbTaskUrgencySql.append("AND    SO.TID = ? ");
				sbTaskUrgencySql.append("AND    OB.TID = ? ");
				sbTaskUrgencySql.append("AND    OT.TID = ? ");
				sbTaskUrgencySql.append("AND    SCHED.SCHEDULE_ID = TASK.SCHEDULE_ID ");
				sbTaskUrgencySql.append("AND    SO.SCHEDULE_ID = SCHED.SCHEDULE_ID ");
				sbTaskUrgencySql.append("AND    OB.OBLIGATION_ID = SO.OBLIGATION_ID ");
				sbTaskUrgencySql.append("AND    OT.OBLIGATION_ID = OB.OBLIGATION_ID ");
				sbTaskUrgencySql.append("AND    OT.TASK_ID = TASK.TASK_ID ");

				// The status placeholders follow the five TIDs, and the optional schedule id
				// placeholders follow the statuses.
				sbTaskUrgencySql.append("AND    SCHED.SCHEDULE_STATUS_CD IN (" + statusList + ") ");
				sbTaskUrgencySql.append(scheduleIdList.equals("") ? "" : "AND SCHED.SCHEDULE_ID IN (" + scheduleIdList + ") ");


				// The single include code selects which task column the detail values filter: R
				// role, U user, S schedule, X status, G or T task type, C reason code.
				if (tasksInclList.equalsIgnoreCase("R")) {
					sbTaskUrgencySql.append(tasksInclDetailList.equals("") ? ""
							: "AND TASK.CURRENT_ROLE_ID IN (" + tasksInclDetailList + ") ");
				}else if (tasksInclList.equalsIgnoreCase("U")){
					if ("0".equals(queryData.getTasksIncludedDetail())) {
						sbTaskUrgencySql.append("AND TASK.CURRENT_USER_ID IS NULL ");/*To consider the unassigned tasks.*/
					}else{
						sbTaskUrgencySql.append(tasksInclDetailList.equals("") ? "" : "AND TASK.CURRENT_USER_ID IN (" + tasksInclDetailList + ") ");
					}
				}else if (tasksInclList.equalsIgnoreCase("S")) {
					sbTaskUrgencySql.append(tasksInclDetailList.equals("") ? "" : "AND TASK.SCHEDULE_ID IN (" + tasksInclDetailList + ") ");
				}else if (tasksInclList.equalsIgnoreCase("X")) {
					sbTaskUrgencySql.append(tasksInclDetailList.equals("") ? "" : "AND TASK.STATUS_CD  = " + tasksInclDetailList + " ");
				}else if (tasksInclList.equalsIgnoreCase("G") || tasksInclList.equalsIgnoreCase("T")) {
					sbTaskUrgencySql.append(tasksInclDetailList.equals("") ? "" : "AND TASK.TASK_TYPE_CD IN (" + tasksInclDetailList + ") ");
				}else if (tasksInclList.equalsIgnoreCase("C")){
					// For C an empty or "0" detail adds nothing, and "-1" matches an empty or null
					// reason code. Any other value is parsed as an integer id and looked up
					// through WFReasonCodeHelper; a null result adds no condition.
					String taskIncludeDetail = queryData.getTasksIncludedDetail();

					if(taskIncludeDetail!=null && !taskIncludeDetail.equals("") && !taskIncludeDetail.equals("0")){
						if(taskIncludeDetail.equals("-1")){
							sbTaskUrgencySql.append("AND (TASK.TASK_REASON_CD = '' OR TASK.TASK_REASON_CD IS NULL) ");
						}else{
							// A non-numeric detail makes Integer.parseInt throw, which ends in the
							// generic catch and a VermilionFatalException.
							taskReasonCode=WFReasonCodeHelper.getInstance(tid).getReasonCodeForId(Integer.parseInt(taskIncludeDetail));
							if(taskReasonCode!=null){
								sbTaskUrgencySql.append("AND TASK.TASK_REASON_CD = ? ");
							}
						}
					}
				}
				this.addProfileFilterForTasks(tid, sbTaskUrgencySql, queryData.getProfile(), userId);
				addTaskFiltersForTasks(sbTaskUrgencySql, queryData);
				// Prepared only after every fragment has been appended, because the placeholder
				// positions are fixed by the final SQL text.
				ps = new LoggableStatement(tid, dbCon, sbTaskUrgencySql.toString());
				// Binds tid to placeholders 1 through 5 and leaves iCounter at 6 for the status
				// values.
				int iCounter = 1;
				for (; iCounter < 6; iCounter++) {
					ps.setInt(iCounter, tid);
				}
				// Each bind helper returns the next free index. For example, two statuses take 6
				// and 7, and schedule ids then start at 8.
				iCounter = bindStrings(ps, iCounter, statusValues);
				iCounter = bindStrings(ps, iCounter, scheduleIdValues);
				// These branches mirror the SQL branches above. Each placeholder group is bound
				// only when its fragment was appended, so positions stay aligned.
				if (tasksInclList.equalsIgnoreCase("R") || tasksInclList.equalsIgnoreCase("S")
						|| tasksInclList.equalsIgnoreCase("X") || tasksInclList.equalsIgnoreCase("G")
						|| tasksInclList.equalsIgnoreCase("T")) {
					iCounter = bindStrings(ps, iCounter, tasksInclDetailValues);
				} else if (tasksInclList.equalsIgnoreCase("U")) {
					if (!"0".equals(queryData.getTasksIncludedDetail())) {
						iCounter = bindStrings(ps, iCounter, tasksInclDetailValues);
					}
				} else if (tasksInclList.equalsIgnoreCase("C")) {
					String taskIncludeDetail = queryData.getTasksIncludedDetail();
					// Repeats the append test plus the non-null lookup, so the reason code is
					// bound exactly when its "?" exists in the SQL.
					if (taskIncludeDetail != null && !taskIncludeDetail.equals("") && !taskIncludeDetail.equals("0")
							&& !taskIncludeDetail.equals("-1") && taskReasonCode != null) {
						ps.setString(iCounter++, taskReasonCode);
					}
				}
				rs = ps.executeQuery();

				// getObligUrgencyReports receives the urgency level and the task rows. It returns
				// the report instance ids that the second obligation loop keeps.
				alUrgeReportIds = getObligUrgencyReports(iTaskUrgency, rs);

				// Setting the closed objects to null hands the finally block null instead of an
				// already-closed result set or statement.
				rs.close();
				rs=  null;
				ps.close();
				ps = null;
			}
			// Three UNIONed branches return the key and secondary-key fields of the entity rows
			// tied to one obligation. The first branch reads the obligation's own ENTITY_ID and
			// ENTITY_ROW_ID and sorts first with a constant ORDER_INDEX of 0. The second reads
			// TBL_WF_OBLIGATION_ENTITY_VALUE, and the third reads TBL_WF_SCHEDULE_ENTITY_VALUE for
			// a schedule id.
			StringBuilder sbEntQuery = new StringBuilder();
			sbEntQuery.append("SELECT 0 ORDER_INDEX, E.ENTITY_NM, ");
			sbEntQuery.append("       E.ENTITY_ID, ");
            sbEntQuery.append("       E.PRIMARY_ENTITY_FG, ");
            sbEntQuery.append("       KV.KEY_VALUE_TX AS KEYVALUE, ");
            sbEntQuery.append("       EF.ENTITY_FIELD_ID, ");
            sbEntQuery.append("       EF.FIELD_NM, ");
            sbEntQuery.append("       EF.IS_KEY_FG, ");
            sbEntQuery.append("       EF.SECONDARY_KEY_FG, ");
            sbEntQuery.append("       EF.MULTIPLE_FG, ");
            sbEntQuery.append("       EF.ENTITY_FIELD_ID, ");
            sbEntQuery.append("       EF.DATA_TYPE_CD, ");
            sbEntQuery.append("       EF.DISPLAY_FORMAT_NM, ");
            sbEntQuery.append("       KV.ENTITY_ROW_ID ");
            sbEntQuery.append("FROM   TBL_ENTITY_KEY_VALUES KV, ");
            sbEntQuery.append("       TBL_WF_OBLIGATION O, ");
            sbEntQuery.append("       TBL_ENTITY E , ");
            sbEntQuery.append("       TBL_ENTITY_FIELD EF ");
            sbEntQuery.append("WHERE  KV.TID = ? ");
            sbEntQuery.append("AND    O.TID = ? ");
            sbEntQuery.append("AND    E.TID = ? ");
            sbEntQuery.append("AND    EF.TID = ? ");
            // Every branch drops entities whose PRIMARY_ENTITY_FG is 4 and keeps only fields
            // flagged IS_KEY_FG or SECONDARY_KEY_FG.
            sbEntQuery.append("AND    E.PRIMARY_ENTITY_FG != 4 ");
            sbEntQuery.append("AND    E.ENTITY_ID = O.ENTITY_ID ");
            sbEntQuery.append("AND    E.ENTITY_ID = EF.ENTITY_ID ");
            sbEntQuery.append("AND    KV.ENTITY_ID = E.ENTITY_ID ");
            sbEntQuery.append("AND    KV.ENTITY_ROW_ID = O.ENTITY_ROW_ID ");
            sbEntQuery.append("AND    (EF.IS_KEY_FG = 1 OR EF.SECONDARY_KEY_FG = 1) ");
            sbEntQuery.append("AND    O.OBLIGATION_ID = ? ");
            // UNION, unlike UNION ALL, also removes rows that are identical across the branches.
            sbEntQuery.append("UNION ");
            sbEntQuery.append("SELECT E.ENTITY_ID ORDER_INDEX, E.ENTITY_NM, ");
            sbEntQuery.append("       E.ENTITY_ID, ");
            sbEntQuery.append("       E.PRIMARY_ENTITY_FG, ");
            sbEntQuery.append("       KV.KEY_VALUE_TX AS KEYVALUE, ");
            sbEntQuery.append("       EF.ENTITY_FIELD_ID, ");
            sbEntQuery.append("       EF.FIELD_NM, ");
            sbEntQuery.append("       EF.IS_KEY_FG, ");
            sbEntQuery.append("       EF.SECONDARY_KEY_FG, ");
            sbEntQuery.append("       EF.MULTIPLE_FG, ");
            sbEntQuery.append("       EF.ENTITY_FIELD_ID, ");
            sbEntQuery.append("       EF.DATA_TYPE_CD, ");
            sbEntQuery.append("       EF.DISPLAY_FORMAT_NM, ");
            sbEntQuery.append("       KV.ENTITY_ROW_ID ");
            sbEntQuery.append("FROM   TBL_ENTITY_KEY_VALUES KV, ");
            sbEntQuery.append("       TBL_WF_OBLIGATION_ENTITY_VALUE TOEV, ");
            sbEntQuery.append("       TBL_ENTITY E , ");
            sbEntQuery.append("       TBL_ENTITY_FIELD EF ");
            sbEntQuery.append("WHERE  KV.TID = ?  ");
            sbEntQuery.append("AND    TOEV.TID = ?  ");
            sbEntQuery.append("AND    E.TID = ?  ");
            sbEntQuery.append("AND    EF.TID = ?  ");
            sbEntQuery.append("AND    E.PRIMARY_ENTITY_FG != 4 ");
            sbEntQuery.append("AND    E.ENTITY_ID = TOEV.ENTITY_ID ");
            sbEntQuery.append("AND    E.ENTITY_ID = EF.ENTITY_ID ");
            sbEntQuery.append("AND    KV.ENTITY_ID = E.ENTITY_ID ");
            sbEntQuery.append("AND    KV.ENTITY_ROW_ID = TOEV.ENTITY_ROW_ID ");
            sbEntQuery.append("AND    (EF.IS_KEY_FG = 1 OR EF.SECONDARY_KEY_FG = 1) ");
            sbEntQuery.append("AND    TOEV.OBLIGATION_ID = ? ");
            sbEntQuery.append("UNION ");
            sbEntQuery.append("SELECT E.ENTITY_ID ORDER_INDEX, E.ENTITY_NM, ");
            sbEntQuery.append("       E.ENTITY_ID, ");
            sbEntQuery.append("       E.PRIMARY_ENTITY_FG, ");
            sbEntQuery.append("       KV.KEY_VALUE_TX AS KEYVALUE, ");
            sbEntQuery.append("       EF.ENTITY_FIELD_ID, ");
            sbEntQuery.append("       EF.FIELD_NM, ");
            sbEntQuery.append("       EF.IS_KEY_FG, ");
            sbEntQuery.append("       EF.SECONDARY_KEY_FG, ");
            sbEntQuery.append("       EF.MULTIPLE_FG, ");
            sbEntQuery.append("       EF.ENTITY_FIELD_ID, ");
            sbEntQuery.append("       EF.DATA_TYPE_CD, ");
            sbEntQuery.append("       EF.DISPLAY_FORMAT_NM, ");
            sbEntQuery.append("       KV.ENTITY_ROW_ID ");
            sbEntQuery.append("FROM   TBL_ENTITY_KEY_VALUES KV, ");
            sbEntQuery.append("       TBL_WF_SCHEDULE_ENTITY_VALUE SEV, ");
            sbEntQuery.append("       TBL_ENTITY E , ");
            sbEntQuery.append("       TBL_ENTITY_FIELD EF ");
            sbEntQuery.append("WHERE  KV.TID = ?  ");
            sbEntQuery.append("AND    SEV.TID = ?  ");
            sbEntQuery.append("AND    E.TID = ?  ");
            sbEntQuery.append("AND    EF.TID = ?  ");
            sbEntQuery.append("AND    E.PRIMARY_ENTITY_FG != 4 ");
            sbEntQuery.append("AND    E.ENTITY_ID = SEV.ENTITY_ID ");
            sbEntQuery.append("AND    E.ENTITY_ID = EF.ENTITY_ID ");
            sbEntQuery.append("AND    KV.ENTITY_ID = E.ENTITY_ID ");
            sbEntQuery.append("AND    KV.ENTITY_ROW_ID = SEV.ENTITY_ROW_ID ");
            sbEntQuery.append("AND    (EF.IS_KEY_FG = 1 OR EF.SECONDARY_KEY_FG = 1) ");
            sbEntQuery.append("AND    SEV.SCHEDULE_ID = ? ");
            sbEntQuery.append("ORDER BY ORDER_INDEX ");
            // Holds fifteen placeholders, five per branch: four TIDs, then the obligation id,
            // obligation id and schedule id in branch order.
            psEntQuery  = new LoggableStatement(tid, dbCon, sbEntQuery.toString());



			StringBuilder sbReportQuery = new StringBuilder();

			// Counts the key and secondary-key fields of one entity, with tid and entity id as
			// placeholders.
			sbReportQuery.append("SELECT COUNT(*) TOTAL_ROWS FROM TBL_ENTITY_FIELD ");
			sbReportQuery.append("WHERE TID = ? ");
			sbReportQuery.append("AND ENTITY_ID = ? ");
			sbReportQuery.append("AND (IS_KEY_FG = 1  OR SECONDARY_KEY_FG = 1) ");
			psSecondaryQuery = new LoggableStatement(tid, dbCon, sbReportQuery.toString());

			sbReportQuery = new StringBuilder();
			// Reads VALUE_UN for one tid, entity, field and entity row.
			sbReportQuery.append("SELECT VALUE_UN FROM TBL_ENTITY_FIELD_VALUE ");
			sbReportQuery.append("WHERE TID = ? ");
			sbReportQuery.append("AND ENTITY_ID = ? ");
			sbReportQuery.append("AND ENTITY_FIELD_ID = ? ");
			sbReportQuery.append("AND ENTITY_ROW_ID = ? ");
			psFieldValueQuery = new LoggableStatement(tid, dbCon, sbReportQuery.toString());

			//obligation query 1

			StringBuilder sbObligationQuery1 = new StringBuilder();
			// The first obligation query returns schedule obligations that have no existing report
			// instance. Such rows have no revision, so the report definition name stands in for
			// the report name.
			sbObligationQuery1.append("SELECT OB.OBLIGATION_ID, ");
			sbObligationQuery1.append("       SO.SCHEDULE_ID, ");
			sbObligationQuery1.append("       OB.OBLIGATION_NM, ");
			sbObligationQuery1.append("       RD.REPORT_NAME_NM AS REPORT_DEFINITION_NM, ");
			sbObligationQuery1.append("       SO.OBLIGATION_STATUS_CD, ");
			sbObligationQuery1.append("       SO.REQUIREDBY_FORMULA_NM, ");
			sbObligationQuery1.append("       SO.REQUIRED_BY_DT AS OBLIGATION_DATE, SO.TASK_PROGRESS_UN as TASK_PROGRESS ");
            sbObligationQuery1.append("FROM   TBL_WF_SCHEDULE SCHED, ");
			sbObligationQuery1.append("       TBL_WF_SCHEDULE_OBLIGATION SO, ");
			sbObligationQuery1.append("       TBL_WF_OBLIGATION OB, ");
            // The key-value and entity tables are joined only when some entity filter is given.
            // The same three-way test decides the two extra TID binds below and repeats for the
            // second query.
            if (!entityKey.equals("") || !entityId.equals("") || !entityRowIdList.equals("")) {
				sbObligationQuery1.append("TBL_ENTITY_KEY_VALUES KV, TBL_ENTITY EN, ");
			}
			sbObligationQuery1.append("       TBL_REPORT_DEFINITION RD ");
			sbObligationQuery1.append("WHERE SCHED.TID = ? ");
			sbObligationQuery1.append("AND   SO.TID = ? ");
            sbObligationQuery1.append("AND   OB.TID = ? ");
            if (!entityKey.equals("") || !entityId.equals("") || !entityRowIdList.equals("")) {
				sbObligationQuery1.append("AND   KV.TID = ? ");
				sbObligationQuery1.append("AND   EN.TID = ? ");
			}
			sbObligationQuery1.append("AND   RD.TID = ? ");
			sbObligationQuery1.append("AND   SCHED.SCHEDULE_STATUS_CD IN (" + statusList + ") ");
			sbObligationQuery1.append("AND   SO.SCHEDULE_ID = SCHED.SCHEDULE_ID ");
			// Keeps rows whose REPORT_INSTANCE_ID is null or refers to no TBL_RG_REPORT_INSTANCE
			// row. This RI.TID placeholder sits after the status placeholders, which is why tid is
			// bound between the statuses and the schedule ids.
			sbObligationQuery1.append("AND (SO.REPORT_INSTANCE_ID IS NULL OR NOT EXISTS (SELECT * FROM TBL_RG_REPORT_INSTANCE RI WHERE RI.TID = ? AND RI.REPORT_INSTANCE_ID = SO.REPORT_INSTANCE_ID)) ");


			sbObligationQuery1.append(scheduleIdList.equals("") ? "" : "AND SO.SCHEDULE_ID IN (" + scheduleIdList + ") ");
			sbObligationQuery1.append("AND   OB.OBLIGATION_ID = SO.OBLIGATION_ID ");
			sbObligationQuery1.append("AND   RD.REPORT_DEFINITION_ID = OB.REPORT_DEFINITION_ID ");
			if (!entityKey.equals("") || !entityId.equals("") || !entityRowIdList.equals("")) {
				sbObligationQuery1.append("AND OB.ENTITY_ID = KV.ENTITY_ID ");
				sbObligationQuery1.append("AND OB.ENTITY_ROW_ID = KV.ENTITY_ROW_ID ");
				// Entity conditions are appended in the order key, entity id, row ids, which is
				// the order they are bound in.
				sbObligationQuery1.append(entityKey.equals("") ? "" : "AND KV.KEY_VALUE_TX = ? ");
				sbObligationQuery1.append(entityId.equals("") ? "" : "AND EN.ENTITY_ID = ? ");
				sbObligationQuery1.append(entityRowIdList.equals("") ? "" : "AND KV.ENTITY_ROW_ID IN ("
						+ placeholders(entityRowIdValues.length) + ") ");
				// Limits entity matches to entities whose PRIMARY_ENTITY_FG is 1.
				sbObligationQuery1.append("AND OB.ENTITY_ID = EN.ENTITY_ID AND EN.PRIMARY_ENTITY_FG = 1 ");
			}

			// An empty status or "A" adds no obligation-status condition; any other value is
			// parsed as an integer when bound.
			if (!reportObligationStatus.equals("") && !reportObligationStatus.equals("A")) {
				sbObligationQuery1.append("AND SO.OBLIGATION_STATUS_CD = ? ");
			}
			if (!reportDefinitionId.equals("")) {
				sbObligationQuery1.append("AND OB.REPORT_DEFINITION_ID = ? ");
			}
			// The R, U and X subqueries place their T.TID placeholder after the detail values, so
			// those branches bind the values first and tid second.
			if (tasksInclList.equalsIgnoreCase("R")) {
				sbObligationQuery1.append(tasksInclDetailList.equals("") ? ""
						: "AND SO.SCHEDULE_ID IN "
						+ "(SELECT T.SCHEDULE_ID "
						+ "FROM TBL_WF_TASKS T WHERE T.CURRENT_ROLE_ID = "
						+ tasksInclDetailList + " AND T.TID = ?) ");
			} else if (tasksInclList.equalsIgnoreCase("U")) {
				if ("0".equals(queryData.getTasksIncludedDetail())) {/*To consider the unassigned tasks.*/
					sbObligationQuery1.append("AND SO.SCHEDULE_ID IN (SELECT T.SCHEDULE_ID FROM TBL_WF_TASKS T WHERE T.CURRENT_USER_ID IS NULL AND T.TID = ?) ");
				} else {
					sbObligationQuery1.append(tasksInclDetailList.equals("") ? ""
							: "AND SO.SCHEDULE_ID IN (SELECT T.SCHEDULE_ID FROM TBL_WF_TASKS T WHERE T.CURRENT_USER_ID = "
									+ tasksInclDetailList + " AND T.TID = ?) ");
				}
			} else if (tasksInclList.equalsIgnoreCase("S")) {
				sbObligationQuery1.append(tasksInclDetailList.equals("") ? "" : "AND SO.SCHEDULE_ID = "
						+ tasksInclDetailList + " ");
			} else if (tasksInclList.equalsIgnoreCase("X")) {
				sbObligationQuery1.append(tasksInclDetailList.equals("") ? ""
						: "AND SO.SCHEDULE_ID IN "
						+ "(SELECT T.SCHEDULE_ID FROM TBL_WF_TASKS T WHERE T.STATUS_CD = "
						+ tasksInclDetailList + " AND T.TID = ?) ");
			} else if (tasksInclList.equalsIgnoreCase("G") || tasksInclList.equalsIgnoreCase("T")) {
				// The G and T condition has four TID placeholders (OT, T, SCHED, OB) before the
				// type list, matching its four TID binds.
				sbObligationQuery1.append(tasksInclDetailList.equals("") ? "" : "AND EXISTS (" + "SELECT NULL "
						+ "            FROM TBL_WF_OBLIGATION_TASK OT, TBL_WF_TASKS T "
						+ "            WHERE OT.TID = ? AND T.TID = ? AND SCHED.TID = ? AND OB.TID = ? "
						+ "             AND   OT.OBLIGATION_ID = OB.OBLIGATION_ID "
						+ "            AND OT.TASK_ID = T.TASK_ID "
						+ "            AND T.SCHEDULE_ID = SCHED.SCHEDULE_ID "
						+ "            AND T.TASK_TYPE_CD IN (" + tasksInclDetailList + ")) ");
			} else if (tasksInclList.equalsIgnoreCase("C")){
				String taskIncludeDetail = queryData.getTasksIncludedDetail();
				if(taskIncludeDetail!=null && !taskIncludeDetail.equals("") && !taskIncludeDetail.equals("0")){
					// In the C subquery T.TID is the first placeholder, followed by the reason
					// code only when the lookup found one.
					sbObligationQuery1.append("AND SO.SCHEDULE_ID IN (SELECT T.SCHEDULE_ID FROM TBL_WF_TASKS T WHERE T.TID = ? AND ");
					if(taskIncludeDetail.equals("-1")){
						sbObligationQuery1.append("(T.TASK_REASON_CD = '' OR T.TASK_REASON_CD IS NULL)) ");
					}else{
						taskReasonCode=WFReasonCodeHelper.getInstance(tid).getReasonCodeForId(Integer.parseInt(taskIncludeDetail));
						if(taskReasonCode!=null){
							sbObligationQuery1.append("T.TASK_REASON_CD = ?) ");
						}
					}
				}
			}

            // The profile filter is appended last. The returned count of user id placeholders is
            // bound with userId after every other value.
            userIdBindVarCount = this.addProfileFilterForObligations(tid, sbObligationQuery1, queryData.getProfile(), userId);

			psObligationQuery = new LoggableStatement(tid, dbCon, sbObligationQuery1.toString());

			StringBuilder sbOutputQry = new StringBuilder();
			sbOutputQry.append("SELECT OUT.OBLIGATION_OUTPUT_ID, ");
			sbOutputQry.append("       OUT.OUTPUT_FORMAT_CD, ");
			sbOutputQry.append("       OUT.SIGN_OFF_TYPE_CD, ");
			sbOutputQry.append("       OUT.DELIVERY_METHOD_CD, ");
			sbOutputQry.append("       OUT.DELIVERY_PROPERTIES_TX ");
			sbOutputQry.append("FROM   TBL_WF_OBLIGATION_OUTPUT OUT ");
			sbOutputQry.append("WHERE  OUT.TID = ? ");
			sbOutputQry.append("AND    OUT.OBLIGATION_ID = ? ");
			sbOutputQry.append("ORDER BY OUT.OBLIGATION_OUTPUT_ID");

			psObligOutput = new LoggableStatement(tid, dbCon, sbOutputQry.toString());
			// Example with no entity filters and two statuses: tids take 1 to 3, RD.TID takes 4,
			// statuses 5 and 6, RI.TID 7, and schedule ids start at 8.
			int iCounter = 1;
			psObligationQuery.setInt(iCounter++, tid);
			psObligationQuery.setInt(iCounter++, tid);
			psObligationQuery.setInt(iCounter++, tid);
			if (!entityKey.equals("") || !entityId.equals("") || !entityRowIdList.equals("")) {
				psObligationQuery.setInt(iCounter++, tid);
				psObligationQuery.setInt(iCounter++, tid);
			}
			psObligationQuery.setInt(iCounter++, tid);
			iCounter = bindStrings(psObligationQuery, iCounter, statusValues);
			psObligationQuery.setInt(iCounter++, tid);
			iCounter = bindStrings(psObligationQuery, iCounter, scheduleIdValues);
			if (!entityKey.equals("")) {
				psObligationQuery.setString(iCounter++, entityKey);
			}
			if (!entityId.equals("")) {
				psObligationQuery.setInt(iCounter++, Integer.parseInt(entityId));
			}
			iCounter = bindInts(psObligationQuery, iCounter, entityRowIdValues);
			if (!reportObligationStatus.equals("") && !reportObligationStatus.equals("A")) {
				psObligationQuery.setInt(iCounter++, Integer.parseInt(reportObligationStatus.trim()));
			}
			if (!reportDefinitionId.equals("")) {
				psObligationQuery.setInt(iCounter++, Integer.parseInt(reportDefinitionId.trim()));
			}
			if (tasksInclList.equalsIgnoreCase("R")) {
				if (!tasksInclDetailList.equals("")) {
					iCounter = bindStrings(psObligationQuery, iCounter, tasksInclDetailValues);
					psObligationQuery.setInt(iCounter++, tid);
				}
			} else if (tasksInclList.equalsIgnoreCase("U")) {
				if (!tasksInclDetailList.equals("")) {
					if (!"0".equals(queryData.getTasksIncludedDetail())) {
						iCounter = bindStrings(psObligationQuery, iCounter, tasksInclDetailValues);
					}
					psObligationQuery.setInt(iCounter++, tid);
				}
			} else if (tasksInclList.equalsIgnoreCase("S")) {
				// S has no subquery and so no TID placeholder. An empty detail array binds
				// nothing.
				iCounter = bindStrings(psObligationQuery, iCounter, tasksInclDetailValues);
			} else if (tasksInclList.equalsIgnoreCase("X")) {
				if (!tasksInclDetailList.equals("")) {
					iCounter = bindStrings(psObligationQuery, iCounter, tasksInclDetailValues);
					psObligationQuery.setInt(iCounter++, tid);
				}
			} else if (tasksInclList.equalsIgnoreCase("G") || tasksInclList.equalsIgnoreCase("T")) {
				if (!tasksInclDetailList.equals("")) {
					psObligationQuery.setInt(iCounter++, tid);
					psObligationQuery.setInt(iCounter++, tid);
					psObligationQuery.setInt(iCounter++, tid);
					psObligationQuery.setInt(iCounter++, tid);
					iCounter = bindStrings(psObligationQuery, iCounter, tasksInclDetailValues);
				}
			} else if (tasksInclList.equalsIgnoreCase("C")){
				String taskIncludeDetail = queryData.getTasksIncludedDetail();
				if(taskIncludeDetail!=null && !taskIncludeDetail.equals("") && !taskIncludeDetail.equals("0")){
					// Binds T.TID, then the reason code only when "-1" was not given and the
					// lookup succeeded, matching the condition built for it.
					psObligationQuery.setInt(iCounter++, tid);
					if (!taskIncludeDetail.equals("-1") && taskReasonCode != null) {
						psObligationQuery.setString(iCounter++, taskReasonCode);
					}
				}
			}


            // Example: a count of 2 binds userId twice at the last two positions.
            for (int i = 0; i < userIdBindVarCount; i++)
            {
                psObligationQuery.setInt(iCounter++, userId);
            }


			rsObligationQuery =  psObligationQuery.executeQuery();

			while (rsObligationQuery.next()) {

				reportInstanceLD = new ViewReportListData();

				// Both names come from REPORT_DEFINITION_NM because this query reads no report
				// revision.
				String reportDefinitionName = emptyStringToNull(rsObligationQuery.getString("REPORT_DEFINITION_NM"));
				String reportName = emptyStringToNull(rsObligationQuery.getString("REPORT_DEFINITION_NM"));
				String obligationStatus = emptyStringToNull(rsObligationQuery.getString("OBLIGATION_STATUS_CD"));

				java.util.Date obligationDate = WFUtility.readDate(rsObligationQuery, "OBLIGATION_DATE");
				int obligationId = rsObligationQuery.getInt("OBLIGATION_ID");
				int scheduleId = rsObligationQuery.getInt("SCHEDULE_ID");
				String requiredBy = emptyStringToNull(rsObligationQuery.getString("REQUIREDBY_FORMULA_NM"));
				String obligationName = emptyStringToNull(rsObligationQuery.getString("OBLIGATION_NM"));
				// The obligation date is formatted with a formatter created from
				// createDateFormatter(tid) for each row.
				String obligationDt = createDateFormatter(tid).format(obligationDate);

				String outputFormat = this.getObligationOutputFormatString(tid,
						psObligOutput, obligationId);

				// Rows without a report instance always get report instance id 0 and sign-off
				// status 1.
				reportInstanceLD.setReportInstID(0);
				reportInstanceLD.setOutFormat(outputFormat);
				reportInstanceLD.setDispReportName(reportDefinitionName);
				reportInstanceLD.setReportName(reportName);
				reportInstanceLD.setComponentStatus(obligationStatus);
				reportInstanceLD.setDate(obligationDt);
				reportInstanceLD.setSignOffStat(1);


				reportInstanceLD.setObligationId(obligationId);
				reportInstanceLD.setScheduleId(scheduleId);

				 // The returned query data replaces queryData. The second query's C branch and the
				 // column name cleanup after the second loop work on that returned object.
				 queryData= getObligationEntityDesc(tid, psEntQuery, psSecondaryQuery, psFieldValueQuery, obligationId, scheduleId, queryData, reportInstanceLD);
				reportInstanceLD.setRequiredBy(requiredBy == null ? "" : requiredBy);
				// TASK_PROGRESS is converted to a string only when the CLOB is non-null; otherwise
				// the task progress is left unset.
				if(rsObligationQuery.getClob("TASK_PROGRESS") != null){
					reportInstanceLD.setTaskProgress(VRMUtility.convertClobToString(rsObligationQuery.getClob("TASK_PROGRESS")));
				}

				reportInstanceLD.setObligationName(obligationName);
				viewReportInstanceLD.add(reportInstanceLD);
			}
			// Closed before psObligationQuery and rsObligationQuery are reused for the second
			// query.
			rsObligationQuery.close();
			rsObligationQuery = null;
			psObligationQuery.close();
			psObligationQuery = null;

			//obligation query 2
			StringBuilder sbObligationQuery2 = new StringBuilder();
			// The second obligation query returns schedule obligations joined to their report
			// instance, reading revision data only from REVISION_NB 1.
			sbObligationQuery2.append("SELECT SO.OBLIGATION_ID, ");
			sbObligationQuery2.append("       SO.SCHEDULE_ID, ");
			sbObligationQuery2.append("       RI.REPORT_INSTANCE_ID, ");
			sbObligationQuery2.append("       RI.REPORT_DEFINITION_NM, ");
			sbObligationQuery2.append("       RR.REPORT_STATUS, ");
			sbObligationQuery2.append("       SO.OBLIGATION_STATUS_CD, ");
			sbObligationQuery2.append("       RR.SIGN_OFF_STATUS_FG, ");
			sbObligationQuery2.append("       RCF.CONTENT_FILTER_NAME_NM,");
			sbObligationQuery2.append("       RR.LOCKED_FG, ");
			sbObligationQuery2.append("       RR.SIGN_OFF_NOTES_TX, ");
			sbObligationQuery2.append("       RR.REPORT_NAME_NM, ");
			sbObligationQuery2.append("       SO.REQUIREDBY_FORMULA_NM, ");
			sbObligationQuery2.append("       OB.OBLIGATION_NM, ");
			sbObligationQuery2.append("       RR.LOCKCOUNT, ");
			sbObligationQuery2.append("       SO.REQUIRED_BY_DT AS OBLIGATION_DATE, SO.TASK_PROGRESS_UN as TASK_PROGRESS ");
			// The outer join keeps revisions without a content filter, giving them a null filter
			// name. Its RCF.TID placeholder is the first in the statement, so five tids are bound
			// first: RCF, RR, RI, SO, OB.
			sbObligationQuery2.append("FROM   TBL_RG_REPORT_REVISION RR LEFT OUTER JOIN TBL_REPORT_CONTENT_FILTER RCF " +
					"ON  RCF.TID = ? AND RR.CONTENT_FILTER_ID = RCF.CONTENT_FILTER_ID, ");
			sbObligationQuery2.append("       TBL_RG_REPORT_INSTANCE RI, ");
			// TBL_USER is inner-joined on RR.MODIFIEDBY_ID but none of its columns are read. A
			// revision whose modifier has no TBL_USER row yields no result row.
			sbObligationQuery2.append("       TBL_USER C, ");
			sbObligationQuery2.append("       TBL_WF_SCHEDULE_OBLIGATION SO, ");
			sbObligationQuery2.append("       TBL_WF_OBLIGATION OB, ");
			if (!entityKey.equals("") || !entityId.equals("") || !entityRowIdList.equals("")) {
				sbObligationQuery2.append("TBL_ENTITY_KEY_VALUES KV, TBL_ENTITY EN, ");
			}
			sbObligationQuery2.append("       TBL_WF_SCHEDULE SCHED ");
			sbObligationQuery2.append("WHERE  RR.TID = ? ");
			sbObligationQuery2.append("AND    RI.TID = ? ");
			sbObligationQuery2.append("AND    SO.TID = ? ");
			sbObligationQuery2.append("AND    OB.TID = ? ");
			if (!entityKey.equals("") || !entityId.equals("") || !entityRowIdList.equals("")) {
				sbObligationQuery2.append("AND    KV.TID = ? ");
				sbObligationQuery2.append("AND    EN.TID = ? ");
			}
			sbObligationQuery2.append("AND    RI.REPORT_INSTANCE_ID = RR.REPORT_INSTANCE_ID ");
			sbObligationQuery2.append("AND    SCHED.SCHEDULE_STATUS_CD IN (" + statusList + ") ");
			sbObligationQuery2.append("AND    SO.OBLIGATION_ID = OB.OBLIGATION_ID ");
			sbObligationQuery2.append("AND    SO.SCHEDULE_ID = SCHED.SCHEDULE_ID ");
			sbObligationQuery2.append(scheduleIdList.equals("") ? "" : "AND SO.SCHEDULE_ID IN (" + scheduleIdList
					+ ") ");
			// Requiring a matching report instance makes this query the complement of the first,
			// which keeps only obligations without one.
			sbObligationQuery2.append("AND    SO.REPORT_INSTANCE_ID = RI.REPORT_INSTANCE_ID  ");
			sbObligationQuery2.append("AND    RR.MODIFIEDBY_ID = C.USER_ID ");
			sbObligationQuery2.append("AND    RR.REVISION_NB = 1 ");
			if (!entityKey.equals("") || !entityId.equals("") || !entityRowIdList.equals("")) {
				sbObligationQuery2.append("AND OB.ENTITY_ID = KV.ENTITY_ID ");
				sbObligationQuery2.append("AND OB.ENTITY_ROW_ID = KV.ENTITY_ROW_ID ");
				sbObligationQuery2.append(entityKey.equals("") ? "" : "AND KV.KEY_VALUE_TX = ? ");
				sbObligationQuery2.append(entityId.equals("") ? "" : "AND EN.ENTITY_ID = ? ");
				sbObligationQuery2.append(entityRowIdList.equals("") ? "" : "AND KV.ENTITY_ROW_ID IN ("
								+ placeholders(entityRowIdValues.length) + ") ");
				sbObligationQuery2.append("AND OB.ENTITY_ID = EN.ENTITY_ID AND EN.PRIMARY_ENTITY_FG = 1 ");
			}
			// Here the report definition filter applies to RI.REPORT_DEFINITION_ID rather than
			// OB.REPORT_DEFINITION_ID.
			if (!reportDefinitionId.equals("")) {
				sbObligationQuery2.append("AND RI.REPORT_DEFINITION_ID = ? ");
			}
			// In this query the subqueries put T.TID before the detail values, so their binds
			// set tid first.
			if (tasksInclList.equalsIgnoreCase("R")) {
				sbObligationQuery2.append(tasksInclDetailList.equals("") ? ""
						: "AND SCHED.SCHEDULE_ID IN (SELECT T.SCHEDULE_ID FROM TBL_WF_TASKS T WHERE T.TID = ? AND T.CURRENT_ROLE_ID = "
						+ tasksInclDetailList + ") ");
			} else if (tasksInclList.equalsIgnoreCase("U")) {
				if ("0".equals(queryData.getTasksIncludedDetail())) {/*To consider the unassigned tasks.*/
					sbObligationQuery2.append("AND SCHED.SCHEDULE_ID IN (SELECT T.SCHEDULE_ID FROM TBL_WF_TASKS T WHERE T.TID = ? AND T.CURRENT_USER_ID IS NULL) ");
				} else {
					sbObligationQuery2.append(tasksInclDetailList.equals("") ? ""
							: "AND SCHED.SCHEDULE_ID IN (SELECT T.SCHEDULE_ID FROM TBL_WF_TASKS T WHERE T.TID = ? AND T.CURRENT_USER_ID = "
									+ tasksInclDetailList + ") ");
				}
			} else if (tasksInclList.equalsIgnoreCase("S")) {
				sbObligationQuery2.append(tasksInclDetailList.equals("") ? "" : " AND SCHED.SCHEDULE_ID = "
						+ tasksInclDetailList + " ");
			} else if (tasksInclList.equalsIgnoreCase("X")) {
				sbObligationQuery2.append(tasksInclDetailList.equals("") ? ""
						: "AND SCHED.SCHEDULE_ID IN (SELECT T.SCHEDULE_ID " +
								"FROM TBL_WF_TASKS T WHERE T.TID = ? AND T.STATUS_CD = "
								+ tasksInclDetailList + ") ");
			} else if (tasksInclList.equalsIgnoreCase("G") || tasksInclList.equalsIgnoreCase("T")) {
				// This EXISTS has three TID placeholders (OT, T, SCHED), one fewer than in the
				// first query, matching its three TID binds.
				sbObligationQuery2.append(tasksInclDetailList.equals("") ? ""
						: "AND EXISTS " + "(SELECT NULL "
						+ "FROM TBL_WF_OBLIGATION_TASK OT, TBL_WF_TASKS T "
						+ "WHERE OT.TID = ? AND T.TID = ? AND SCHED.TID = ? AND OT.OBLIGATION_ID = OB.OBLIGATION_ID AND "
						+ "OT.TASK_ID = T.TASK_ID AND "
						+ "T.SCHEDULE_ID = SCHED.SCHEDULE_ID AND "
						+ "T.TASK_TYPE_CD IN (" + tasksInclDetailList	+ ")) ");
			}else if (tasksInclList.equalsIgnoreCase("C")){
				String taskIncludeDetail = queryData.getTasksIncludedDetail();
				if(taskIncludeDetail!=null && !taskIncludeDetail.equals("") && !taskIncludeDetail.equals("0")){
					sbObligationQuery2.append("AND SO.SCHEDULE_ID IN (SELECT T.SCHEDULE_ID FROM TBL_WF_TASKS T WHERE T.TID = ? AND ");
					if(taskIncludeDetail.equals("-1")){
						sbObligationQuery2.append("(T.TASK_REASON_CD = '' OR T.TASK_REASON_CD IS NULL)) ");
					}else{
						taskReasonCode=WFReasonCodeHelper.getInstance(tid).getReasonCodeForId(Integer.parseInt(taskIncludeDetail));
						if(taskReasonCode!=null){
							sbObligationQuery2.append("T.TASK_REASON_CD = ?) ");
						}
					}
				}
			}

			// The status condition follows the task filter here, the reverse of the first query,
			// so its bind comes after the task binds.
			if (!reportObligationStatus.equals("") && !reportObligationStatus.equals("A")) {
				sbObligationQuery2.append("AND SO.OBLIGATION_STATUS_CD = ? ");
			}

			userIdBindVarCount = this.addProfileFilterForObligations(tid, sbObligationQuery2, queryData.getProfile(), userId);

			// ORDER BY is appended after the profile filter because it must end the statement.
			sbObligationQuery2.append("ORDER BY RI.REPORT_INSTANCE_ID,RR.REVISION_NB");

			psObligationQuery = new LoggableStatement(tid, dbCon, sbObligationQuery2.toString());
			// Example with no entity filters and two statuses: tids take 1 to 5, statuses 6 and 7,
			// and schedule ids start at 8.
			iCounter = 1;
			psObligationQuery.setInt(iCounter++, tid);
			psObligationQuery.setInt(iCounter++, tid);
			psObligationQuery.setInt(iCounter++, tid);
			psObligationQuery.setInt(iCounter++, tid);
			psObligationQuery.setInt(iCounter++, tid);
			if (!entityKey.equals("") || !entityId.equals("") || !entityRowIdList.equals("")) {
				psObligationQuery.setInt(iCounter++, tid);
				psObligationQuery.setInt(iCounter++, tid);
			}
			iCounter = bindStrings(psObligationQuery, iCounter, statusValues);
			iCounter = bindStrings(psObligationQuery, iCounter, scheduleIdValues);
			if (!entityKey.equals("")) {
				psObligationQuery.setString(iCounter++, entityKey);
			}
			if (!entityId.equals("")) {
				psObligationQuery.setInt(iCounter++, Integer.parseInt(entityId));
			}
			iCounter = bindInts(psObligationQuery, iCounter, entityRowIdValues);
			if (!reportDefinitionId.equals("")) {
				psObligationQuery.setInt(iCounter++, Integer.parseInt(reportDefinitionId.trim()));
			}
			if (tasksInclList.equalsIgnoreCase("R")) {
				if (!tasksInclDetailList.equals("")) {
					psObligationQuery.setInt(iCounter++, tid);
					iCounter = bindStrings(psObligationQuery, iCounter, tasksInclDetailValues);
				}
			} else if (tasksInclList.equalsIgnoreCase("U")) {
				if ("0".equals(queryData.getTasksIncludedDetail())) {
					psObligationQuery.setInt(iCounter++, tid);
				} else if (!tasksInclDetailList.equals("")) {
					psObligationQuery.setInt(iCounter++, tid);
					iCounter = bindStrings(psObligationQuery, iCounter, tasksInclDetailValues);
				}
			} else if (tasksInclList.equalsIgnoreCase("S")) {
				// S binds only its detail values because its condition has no subquery.
				iCounter = bindStrings(psObligationQuery, iCounter, tasksInclDetailValues);
			} else if (tasksInclList.equalsIgnoreCase("X")) {
				if (!tasksInclDetailList.equals("")) {
					psObligationQuery.setInt(iCounter++, tid);
					iCounter = bindStrings(psObligationQuery, iCounter, tasksInclDetailValues);
				}
			} else if (tasksInclList.equalsIgnoreCase("G") || tasksInclList.equalsIgnoreCase("T")) {
				if (!tasksInclDetailList.equals("")) {
					psObligationQuery.setInt(iCounter++, tid);
					psObligationQuery.setInt(iCounter++, tid);
					psObligationQuery.setInt(iCounter++, tid);
					iCounter = bindStrings(psObligationQuery, iCounter, tasksInclDetailValues);
				}
			}else if (tasksInclList.equalsIgnoreCase("C")){
				String taskIncludeDetail = queryData.getTasksIncludedDetail();
				if(taskIncludeDetail!=null && !taskIncludeDetail.equals("") && !taskIncludeDetail.equals("0")){
					psObligationQuery.setInt(iCounter++, tid);
					if (!taskIncludeDetail.equals("-1") && taskReasonCode != null) {
						psObligationQuery.setString(iCounter++, taskReasonCode);
					}
				}
			}
			if (!reportObligationStatus.equals("") && !reportObligationStatus.equals("A")) {
				psObligationQuery.setInt(iCounter++, Integer.parseInt(reportObligationStatus.trim()));
			}

            // userId fills the profile filter placeholders, which are the last ones in the
            // statement.
            for (int i = 0; i < userIdBindVarCount; i++)
            {
                psObligationQuery.setInt(iCounter++, userId);
            }

			rsObligationQuery = psObligationQuery.executeQuery();
			while (rsObligationQuery.next()) {

				reportInstanceLD = new ViewReportListData();

				int reportInstanceId = rsObligationQuery.getInt("REPORT_INSTANCE_ID");
				// The urgency filter applies only to rows of this second query; rows from the
				// first query were added regardless of bUrgencyFilter.
				if (bUrgencyFilter) {
					if (!alUrgeReportIds.contains(reportInstanceId)) {
						continue;
					}
				}

				String reportDefinitionName = emptyStringToNull(rsObligationQuery.getString("REPORT_DEFINITION_NM"));
				String sectionFilterName = emptyStringToNull(rsObligationQuery.getString("CONTENT_FILTER_NAME_NM"));
				// A non-empty content filter name is appended in parentheses. For example,
				// "Balance Sheet" with filter "EMEA" is shown as "Balance Sheet (EMEA)".
				if (sectionFilterName != null && sectionFilterName.length() > 0) {
					reportDefinitionName = reportDefinitionName + " (" + sectionFilterName + ")";
				}
				String reportName = emptyStringToNull(rsObligationQuery.getString("REPORT_NAME_NM"));
				String reportStatus = emptyStringToNull(rsObligationQuery.getString("REPORT_STATUS"));
				String obligationStatus = emptyStringToNull(rsObligationQuery
						.getString("OBLIGATION_STATUS_CD"));

				java.util.Date obligationDate = WFUtility.readDate(rsObligationQuery, "OBLIGATION_DATE");
				// Sign-off status, lock flag, notes and lock count come from revision 1 of the
				// report instance.
				int signOffStatus = 	rsObligationQuery.getInt("SIGN_OFF_STATUS_FG");
				int locked = rsObligationQuery.getInt("LOCKED_FG");
				String signOffNotes = emptyStringToNull(rsObligationQuery.getString("SIGN_OFF_NOTES_TX"));
				int lockCount = rsObligationQuery.getInt("LOCKCOUNT");
				int obligationId = rsObligationQuery.getInt("OBLIGATION_ID");
				int scheduleId = rsObligationQuery.getInt("SCHEDULE_ID");
				String requiredBy = emptyStringToNull(rsObligationQuery.getString("REQUIREDBY_FORMULA_NM"));
				String obligationName = emptyStringToNull(rsObligationQuery.getString("OBLIGATION_NM"));

				String obligationDt= createDateFormatter(tid).format(obligationDate);
				String outputFormat = getObligationOutputFormatString(tid, psObligOutput, obligationId);

				reportInstanceLD.setReportInstID(reportInstanceId);
				reportInstanceLD.setOutFormat(outputFormat);
				reportInstanceLD.setDispReportName(reportDefinitionName);
				reportInstanceLD.setReportName(reportName);
				reportInstanceLD.setReportStat(reportStatus);
				reportInstanceLD.setComponentStatus(obligationStatus);
				reportInstanceLD.setDate(obligationDt);

				reportInstanceLD.setSignOffStat(signOffStatus);
				reportInstanceLD.setLockedFlg(locked);
				reportInstanceLD.setSignOffNotes(signOffNotes);
				reportInstanceLD.setLockCount(lockCount);
				reportInstanceLD.setObligationId(obligationId);
				reportInstanceLD.setScheduleId(scheduleId);
				// Unlike the call in the first loop, the returned query data is not kept here.
				this.getObligationEntityDesc(tid, psEntQuery, psSecondaryQuery,
						psFieldValueQuery, obligationId, scheduleId, queryData, reportInstanceLD);
				reportInstanceLD.setRequiredBy(requiredBy == null ? "" : requiredBy);
				if(rsObligationQuery.getClob("TASK_PROGRESS") != null){
					reportInstanceLD.setTaskProgress(VRMUtility.convertClobToString(rsObligationQuery.getClob("TASK_PROGRESS")));
				}

				reportInstanceLD.setObligationName(obligationName);
				viewReportInstanceLD.add(reportInstanceLD);
			}

			//Remove field ids from header
			queryData.setColumnNames(queryData.getColumnNames().replaceAll("FieldID:[0-9]+", ""));
			rsObligationQuery.close();
			rsObligationQuery = null;
			psObligationQuery.close();
			psObligationQuery = null;

			// The result holds the first query's rows followed by the second query's surviving
			// rows.
			return viewReportInstanceLD;
		} catch (SQLException exception) {
			// SQL failures are reported with the message, SQL state and vendor code, logged, and
			// rethrown as a VermilionFatalException with code 10.
			exception.printStackTrace();
			String errTxt = VRMUtility.getTenancyPrefix(tid)
					+ "[getObligationsList] SQL error has occurred in ProcessControlDAO. ERROR: "
					+ exception.getMessage() + "; STATE: " + exception.getSQLState() + "; CODE: "
					+ exception.getErrorCode();
			logManager.error(errTxt, exception);
			throw new VermilionFatalException(errTxt, 10);
		} catch (Exception exception) {
			// Covers every other failure, including NumberFormatException from the integer parses
			// of filter values. These are likewise logged and rethrown with code 10.
			exception.printStackTrace();
			String errText = VRMUtility.getTenancyPrefix(tid)
					+ "[getObligationsList] Problem in ProcessControlDAO. ERROR: " + exception.getMessage();
			logManager.error(errText, exception);
			throw new VermilionFatalException(errText, 10);
		} finally {
			// Closes all eight resources on every exit path; those already closed in the try block
			// were set to null there.
			close(rs);
			close(rsObligationQuery);
			close(ps);
			close(psObligationQuery);
			close(psObligOutput);
			close(psEntQuery);
			close(psSecondaryQuery);
			close(psFieldValueQuery);
		}
	}


	/**
	 * Example: a count of 3 gives "?, ?, ?", and a count of 0 gives an empty string.
	 */
	private static String placeholders(int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			if (i > 0) {
				sb.append(", ");
			}
			sb.append('?');
		}
		return sb.toString();
	}

	/**
	 * Binds values as strings from index onward and returns the next free index. Starting at 4
	 * with two values sets 4 and 5 and returns 6; an empty array returns index unchanged.
	 */
	private static int bindStrings(LoggableStatement stmt, int index, String[] values) throws SQLException {
		for (String value : values) {
			stmt.setString(index++, value);
		}
		return index;
	}

	/**
	 * Like bindStrings, but each value is trimmed and parsed with Integer.parseInt. A non-numeric
	 * value throws NumberFormatException before the statement runs.
	 */
	private static int bindInts(LoggableStatement stmt, int index, String[] values) throws SQLException {
		for (String value : values) {
			stmt.setInt(index++, Integer.parseInt(value.trim()));
		}
		return index;
	}

	/*
	 * Classifies report instances into numeric urgency levels and builds display strings of entity key
	 * values for an obligation and schedule. getObligUrgencyReports reads a caller-supplied result set
	 * and collects the instance ids that fall into one requested level. getObligationEntityDesc runs
	 * three statements the caller prepares: an entity query, a per-entity row count query and a field
	 * value query. It fills reportListData with the values and rewrites column placeholders in
	 * queryData. The two SimpleDateFormat fields keep internal state and are shared by every call on
	 * one instance, so calls on the same instance should not overlap.
	 */
	/**
	 * Reads the result set to its end, so the caller cannot reuse it, and returns the ids whose
	 * level equals urgencyLevel. Status 2 or 3 gives level 0. Other rows compare today with the
	 * expected end date: before gives 6, same day 3, after 1, each raised by one when the row is
	 * both immediate and on a running schedule. Example: a non-immediate row due tomorrow is level
	 * 6.
	 */
	private ArrayList<Integer> getObligUrgencyReports(int urgencyLevel, ResultSet taskQueryRS ) throws ParseException, SQLException {

		int     		iStatusCode		= 0;
		int     		iRepInstId		= 0;
		Date			dtEndDate		= null;
		boolean			bImmediate		= false;
		boolean			bRunningSchedule= false;

		ArrayList<Integer> alUrgencyIds = new ArrayList<Integer>();
		
		//Loop through each instances from the result set
		while(taskQueryRS.next()) {
			iRepInstId		= taskQueryRS.getInt("REPORT_INSTANCE_ID");
			iStatusCode		= taskQueryRS.getInt("STATUS_CD");
			dtEndDate		= taskQueryRS.getDate("EXPECTED_END_DATE_DT");
			// Blank flag strings become null before the boolean conversion.
			bImmediate		= VRMUtility.convertToBoolean(emptyStringToNull(taskQueryRS.getString("IMMEDIATE_FG")));
			// Schedule status 2 counts as running and, together with the immediate flag, picks the
			// higher level of each date pair.
			bRunningSchedule= taskQueryRS.getInt("SCHEDULE_STATUS_CD") == 2;

			//Statuses other than 2 and 3 are classified by their expected end date.
			if(!(iStatusCode == 2 || iStatusCode == 3)) {

				// Both calendars are cut back to midnight, so the comparison is by calendar day
				// only; a task due later today counts as the same day.
				Calendar calToday       = Calendar.getInstance(); 
				calToday.setTime(new java.util.Date());
				calToday.set(Calendar.HOUR_OF_DAY, 0);
				calToday.set(Calendar.MINUTE, 0);
				calToday.set(Calendar.SECOND, 0);
				calToday.set(Calendar.MILLISECOND, 0);

				Calendar calExpectedBy  = Calendar.getInstance();
				// Rows outside statuses 2 and 3 need an expected end date, because setTime
				// dereferences it.
				calExpectedBy.setTime(dtEndDate);
				calExpectedBy.set(Calendar.HOUR_OF_DAY, 0);
				calExpectedBy.set(Calendar.MINUTE, 0);
				calExpectedBy.set(Calendar.SECOND, 0);
				calExpectedBy.set(Calendar.MILLISECOND, 0);

				if (calToday.before(calExpectedBy)) {	//If Today < ExpectedByDate
					if(bImmediate && bRunningSchedule) {
						if (urgencyLevel == 5) {
							alUrgencyIds.add(iRepInstId);
						}
					} else {
						if (urgencyLevel == 6) {
							alUrgencyIds.add(iRepInstId);
						}
					}
				} else if (calToday.after(calExpectedBy)) {	//If Today > ExpectedByDate
					if(bImmediate && bRunningSchedule) {
						if (urgencyLevel == 2) {
							alUrgencyIds.add(iRepInstId);
						}
					} else {
						if (urgencyLevel == 1) {
							alUrgencyIds.add(iRepInstId);
						}
					}
				} else {	//If Today = ExpectedByDate
					if(bImmediate && bRunningSchedule) {
						if (urgencyLevel == 4) {
							alUrgencyIds.add(iRepInstId);
						}
					} else {
						if (urgencyLevel == 3) {
							alUrgencyIds.add(iRepInstId);
						}
					}
				}
			} else {  //Status 2 or 3
				if (urgencyLevel == 0) {
					alUrgencyIds.add(iRepInstId);
				}
			}
		}
		return alUrgencyIds;
	}
	
	
	private ProcessControlQueryData getObligationEntityDesc(
			int tid,
			LoggableStatement psEntQuery,
			LoggableStatement psSecondaryQuery,
			LoggableStatement psFieldValueQuery,
			int obligationId, 
			int scheduleId, 
			ProcessControlQueryData queryData, 
			ViewReportListData reportListData) throws SQLException, IOException, VermilionFatalException {
		ResultSet rsEntQuery = null;
		ResultSet rsFieldValueQuery = null;
		ResultSet rsSecondaryQuery = null;
		// Shares this DAO's connection and is used only to read multi-reference secondary key
		// values.
		EntityFieldValueDAO	entityFieldValueDAO = new EntityFieldValueDAO(getConnection()); 
		
		try {
			int iCounter = 1;
			
			// The fifteen parameters are bound by position: tid four times, then obligationId,
			// then the same again, then tid four times and scheduleId. This order must match the
			// placeholders in the statement the caller prepared.
			psEntQuery.setInt(iCounter++, tid);
			psEntQuery.setInt(iCounter++, tid);
			psEntQuery.setInt(iCounter++, tid);
			psEntQuery.setInt(iCounter++, tid);
			psEntQuery.setInt(iCounter++, obligationId);
			psEntQuery.setInt(iCounter++, tid);
			psEntQuery.setInt(iCounter++, tid);
			psEntQuery.setInt(iCounter++, tid);
			psEntQuery.setInt(iCounter++, tid);
			psEntQuery.setInt(iCounter++, obligationId);
			psEntQuery.setInt(iCounter++, tid);
			psEntQuery.setInt(iCounter++, tid);
			psEntQuery.setInt(iCounter++, tid);
			psEntQuery.setInt(iCounter++, tid);
			psEntQuery.setInt(iCounter++, scheduleId);
			
			rsEntQuery = psEntQuery.executeQuery();			
			String primaryEntityValues = "";
			String secondaryEntityValues = "";
			
			while(rsEntQuery.next()) {
				String entityName = emptyStringToNull(rsEntQuery.getString("ENTITY_NM"));
				String entityKey = emptyStringToNull(rsEntQuery.getString("KEYVALUE"));
				int entityId = rsEntQuery.getInt("ENTITY_ID");
				String fieldName = rsEntQuery.getString("FIELD_NM");
				String fieldType = rsEntQuery.getString("DATA_TYPE_CD");
				String fieldFormat = rsEntQuery.getString("DISPLAY_FORMAT_NM");
				int fieldID = rsEntQuery.getInt("ENTITY_FIELD_ID");
				int secondaryKeyFlag = rsEntQuery.getInt("SECONDARY_KEY_FG");
				int entityFlag = rsEntQuery.getInt("PRIMARY_ENTITY_FG");
				int keyValueRowId = rsEntQuery.getInt("ENTITY_ROW_ID");
				boolean isKeyField = rsEntQuery.getBoolean("IS_KEY_FG");
				boolean isMultipleRef = rsEntQuery.getBoolean("MULTIPLE_FG");
								
				boolean secondaryRules = false;
				
				iCounter = 1;
				psSecondaryQuery.setInt(iCounter++, tid);
				psSecondaryQuery.setInt(iCounter++, entityId);
				// Runs again for every entity row to count that entity's rows for this tid.
				rsSecondaryQuery = psSecondaryQuery.executeQuery();
				
				if(rsSecondaryQuery.next()) {
					int totalRows = rsSecondaryQuery.getInt("TOTAL_ROWS");
					
					// When an entity has more than one row, its field name is added. Example:
					// "Account" with field "Region" becomes "Account (Region)", and secondaryRules
					// is set.
					if(totalRows > 1) {
						entityName += (" (" + fieldName + ")"); 
						secondaryRules = true;
					}
					rsSecondaryQuery.close();
				}
				
				String columnNames = queryData.getColumnNames();
				String strFieldID = "FieldID:" + fieldID;
				
				// A "FieldID:<id>" placeholder in the column names is replaced by the entity name,
				// except for primary entity flags 2 and 3.
				if ((entityFlag != 2) && (entityFlag != 3) && (columnNames.contains(strFieldID))) {
					columnNames = columnNames.replace(strFieldID, entityName);
					queryData.setColumnNames(columnNames);
				}
				
				// Secondary key fields take their value from a field lookup instead of KEYVALUE;
				// if the lookup returns no row, the KEYVALUE text is kept.
				if(secondaryKeyFlag == 1) {
					if(isMultipleRef) {
						entityKey = entityFieldValueDAO.getMultiRefValue(tid, entityId, keyValueRowId, fieldID, queryData.getUserId(), false);
						entityKey = EntityHelper.parseMultiReferenceValueForSecondaryColumns(entityKey);
					} else {
						iCounter = 1;
						psFieldValueQuery.setInt(iCounter++, tid);
						psFieldValueQuery.setInt(iCounter++, entityId);
						psFieldValueQuery.setInt(iCounter++, fieldID);
						psFieldValueQuery.setInt(iCounter++, keyValueRowId);
						
						rsFieldValueQuery = psFieldValueQuery.executeQuery();
						
						if(rsFieldValueQuery.next()) {
							// The CLOB text is then formatted according to the field's data type
							// and display format.
							entityKey = VRMUtility.convertClobToString(rsFieldValueQuery.getClob("VALUE_UN"));
							entityKey = EntityHelper.formatField(entityKey, fieldType, fieldFormat);
							rsFieldValueQuery.close();
						}
					} 
				}
				
				
				// Every exception is ignored, so a key that does not match the long date pattern,
				// including null, is left as it was.
				try {
					java.util.Date entDate = formatterStdSys.parse(entityKey);
					entityKey = formatterVeryShort.format(entDate);
				}catch(Exception e) {}
				
				// Name and value are joined with "~", and entries are separated by "$ ". Example:
				// "Account~1001$ Region~North".
				String entityValue = entityName + "~" + entityKey;
				//A key field of an entity with secondary rules is appended to both the secondary and the primary values.
				if(isKeyField && secondaryRules && secondaryKeyFlag == 0) {
					secondaryEntityValues += (secondaryEntityValues.equals("") ? "" : "$ ") + entityValue; 
					// secondaryRules guarantees a "(" in the name. Cutting before it turns
					// "Account (Region)" into "Account " with its trailing space kept.
					entityValue = entityValue.replace(entityName, entityName.substring(0, entityName.indexOf("(")));
					primaryEntityValues += (primaryEntityValues.equals("") ? "" : "$ ") + entityValue;
				} else if(secondaryKeyFlag == 1) {
					secondaryEntityValues += (secondaryEntityValues.equals("") ? "" : "$ ") + entityValue;
				}else {
					primaryEntityValues += (primaryEntityValues.equals("") ? "" : "$ ") + entityValue;
				}
			}
			
			// If the entity query returned no rows, both strings stay empty.
			reportListData.setEntities(primaryEntityValues);
			reportListData.setSecondaryEntities(secondaryEntityValues);
			
		}finally {
			// Only the result sets are closed here; the three statements stay open and belong to
			// the caller. The field value and secondary variables hold only the last result set
			// each one opened.
			if ( rsEntQuery != null ) { try { rsEntQuery.close(); } catch ( SQLException se ) {}}
			if ( rsFieldValueQuery != null ) { try { rsFieldValueQuery.close(); } catch ( SQLException se ) {}}
			if ( rsSecondaryQuery != null ) { try { rsSecondaryQuery.close(); } catch ( SQLException se ) {}}
		}
		
		return queryData;
	}

   /**
    * Returns the report instances of the workflow schedules that match the query data.
    * @param tid
    * @param queryData
    * @return ProcessControlDataList  
    * @throws VermilionNonFatalException 
    * @throws VermilionFatalException 
    */
   public ProcessControlDataList getReportList(int tid, ProcessControlQueryData queryData) 
   		throws VermilionNonFatalException, VermilionFatalException
   {
       LoggableStatement psReportQuery = null;
		    ResultSet rsReportQuery = null;
       LoggableStatement psSecondaryQuery = null;
       ResultSet rsSecondaryQuery = null;
       LoggableStatement psFieldValueQuery = null;
       ResultSet rsFieldValueQuery = null;

       ProcessControlDataList viewReportInstanceLD = new ProcessControlDataList();
       EntityFieldValueDAO entityFieldValueDAO = new EntityFieldValueDAO(getConnection());
       int userId = queryData.getUserId();
       String statusList = queryData.getScheduleStatusList();
       statusList = (statusList != null) ? "'" + statusList.replace("'", "''").replaceAll(",", "','") + "'" : "";
		     String scheduleIdList = queryData.getScheduleIdList();
		     scheduleIdList = (scheduleIdList != null && !scheduleIdList.equals("")) ?
           "'" + scheduleIdList.replace("'", "''").replaceAll(",", "','") + "'" : "";
       String reportObligationStatus = queryData.getReportObligationStatus();
       reportObligationStatus = (reportObligationStatus == null) ? "" : reportObligationStatus;
       String entityKey = queryData.getEntityKey();
		     entityKey = (entityKey == null) ? "" : entityKey;
		     String entityRowIdList = queryData.getEntityIdList();
		     entityRowIdList = (entityRowIdList == null) ? "" : entityRowIdList.trim();
       String tasksInclList = queryData.getTasksIncluded();
       tasksInclList = (tasksInclList != null && !tasksInclList.equals("")) ?
			       tasksInclList.replaceAll(",", "','") : "";
       String tasksInclDetailList = queryData.getTasksIncludedDetail();
       tasksInclDetailList = (tasksInclDetailList != null && !tasksInclDetailList.equals("")) ?
     	      "'" + tasksInclDetailList.replace("'", "''").replaceAll(",", "','") + "'" : "";
       String reportDefinitionId = queryData.getReportDefnId();
       reportDefinitionId = (reportDefinitionId == null) ? "" : reportDefinitionId.trim();
       String entityId = queryData.getEntityId();
       entityId = (entityId == null) ? "" : entityId.trim();
       try
       {
           int[] entityRowIds = entityRowIdList.equals("") ? new int[0] : parseIdList(entityRowIdList);
           // Dynamically construct the query to populate Report Insatnces list
           StringBuilder sbReportQuery = new StringBuilder();
           sbReportQuery.append("SELECT  DISTINCT RI.REPORT_INSTANCE_ID,");
           sbReportQuery.append("        RR.OUTPUT_FORMAT_CD,");
           sbReportQuery.append("        RI.REPORT_DEFINITION_NM,");
           sbReportQuery.append("        RR.REPORT_STATUS,");
           sbReportQuery.append(getSQLFuncFormatString("RR.UPT_DT") + " AS UPT_DT,");
           sbReportQuery.append("        C.USER_NM,");
           sbReportQuery.append("        RR.SIGN_OFF_STATUS_FG,");
           sbReportQuery.append("        RR.LOCKED_FG,");
           sbReportQuery.append("        RR.SIGN_OFF_NOTES_TX,");
           sbReportQuery.append("        RR.REPORT_NAME_NM,");
           sbReportQuery.append("        RR.START_DT,");
           sbReportQuery.append("        RCF.CONTENT_FILTER_NAME_NM,");
           sbReportQuery.append("        RR.MODIFIEDBY_ID,");
           sbReportQuery.append("        RR.LOCKCOUNT, ");
           sbReportQuery.append("        EN2.ENTITY_NM AS PRIMARY_ENTITY_NM, ");
           sbReportQuery.append("        KV2.KEY_VALUE_TX AS PRIMARY_KEY, ");
           sbReportQuery.append("        EN.ENTITY_ID AS ENT_ID, ");
           sbReportQuery.append("        EN.ENTITY_NM AS ENT_NAME, ");
           sbReportQuery.append("        EN.PRIMARY_ENTITY_FG, ");
           sbReportQuery.append("        KV.KEY_VALUE_TX AS ENT_KEY, ");
           sbReportQuery.append("        EN3.ENTITY_NM AS SCH_ENTITY_NM, ");
           sbReportQuery.append("        KV3.KEY_VALUE_TX AS SCH_ENTITY_KEY, ");
           sbReportQuery.append("        EN3.ENTITY_ID AS SCH_ENTITY_ID, ");
           sbReportQuery.append("        RR.MAX_FILE_REVISION_NB, ");
           sbReportQuery.append("        RR.CHECKIN_DT, ");
           sbReportQuery.append("        U.USER_NM CHECKIN_USER_NM, ");
           sbReportQuery.append("        RR.CHECKIN_COMMENTS_TX, ");
           sbReportQuery.append("        EF.FIELD_NM, ");
           sbReportQuery.append("        EF.IS_KEY_FG, ");
           sbReportQuery.append("        EF.SECONDARY_KEY_FG, ");
           sbReportQuery.append("        EF.MULTIPLE_FG, ");
           sbReportQuery.append("        EF.ENTITY_FIELD_ID, ");
           sbReportQuery.append("        EF.DATA_TYPE_CD, ");
           sbReportQuery.append("        EF.DISPLAY_FORMAT_NM, ");
           sbReportQuery.append("        KV.ENTITY_ROW_ID ");
           sbReportQuery.append("FROM    TBL_ENTITY_KEY_VALUES KV, ");
           sbReportQuery.append("        TBL_ENTITY EN, ");
           sbReportQuery.append("        TBL_ENTITY_FIELD EF, ");
           sbReportQuery.append("        TBL_RG_REPORT_ENTITY_INST RE, ");
           sbReportQuery.append("        TBL_USER C, ");
           sbReportQuery.append("        TBL_RG_REPORT_REVISION RR LEFT OUTER JOIN TBL_REPORT_CONTENT_FILTER RCF ON RCF.TID = ? AND RR.CONTENT_FILTER_ID = RCF.CONTENT_FILTER_ID ");
           sbReportQuery.append("        LEFT OUTER JOIN TBL_USER U ON U.TID = RR.TID AND U.USER_ID = RR.CHECKIN_USER_ID, ");
           sbReportQuery.append("        TBL_RG_REPORT_INSTANCE RI, ");
           sbReportQuery.append("        TBL_ENTITY_KEY_VALUES KV2, ");
           sbReportQuery.append("        TBL_ENTITY EN2, ");
           sbReportQuery.append("        TBL_WF_OBLIGATION OB, ");
           sbReportQuery.append("        TBL_WF_SCHEDULE_OBLIGATION SO, ");
           sbReportQuery.append("        TBL_WF_TASKS TR, ");
           sbReportQuery.append("        TBL_WF_OBLIGATION_TASK OT, ");
           sbReportQuery.append("        TBL_WF_SCHEDULE S, ");
           sbReportQuery.append("        TBL_WF_SCHEDULE_ENTITY_VALUE SEV, ");
           sbReportQuery.append("        TBL_ENTITY_KEY_VALUES KV3, ");
           sbReportQuery.append("        TBL_ENTITY EN3 ");

           addProfileFilterForSchedulesPt1(tid, userId, sbReportQuery, queryData.getProfile(), statusList);

           sbReportQuery.append("WHERE   KV.TID = ? ");
           sbReportQuery.append("AND     EN.TID = ? ");
           sbReportQuery.append("AND     EF.TID = ? ");
           sbReportQuery.append("AND     RE.TID = ? ");
           sbReportQuery.append("AND     RR.TID = ? ");
           sbReportQuery.append("AND     RI.TID = ? ");
           sbReportQuery.append("AND     KV2.TID = ? ");
           sbReportQuery.append("AND     EN2.TID = ? ");
           sbReportQuery.append("AND     OB.TID = ? ");
           sbReportQuery.append("AND     SO.TID = ? ");
           sbReportQuery.append("AND     S.TID = ? ");
           sbReportQuery.append("AND     OT.TID = ? ");
           sbReportQuery.append("AND     TR.TID = ? ");
           sbReportQuery.append("AND     SEV.TID = ? ");
           sbReportQuery.append("AND     KV3.TID = ? ");
           sbReportQuery.append("AND     EN3.TID = ? ");
           sbReportQuery.append("AND     S.SCHEDULE_ID = XX.SCHEDULE_ID ");
           sbReportQuery.append("AND     S.SCHEDULE_STATUS_CD IN (" + statusList + ") ");
           if ( !scheduleIdList.equals("") )
           {
               sbReportQuery.append("AND    S.SCHEDULE_ID IN (" + scheduleIdList + ") ");
           }
           if ( tasksInclList.equalsIgnoreCase("R") )
           {
               if ( !tasksInclDetailList.equals("") )
               {
                   sbReportQuery.append("AND EXISTS (SELECT NULL ");
                   sbReportQuery.append("            FROM   TBL_WF_TASKS T ");
                   sbReportQuery.append("            WHERE  T.TID = ? AND S.TID = ? ");
                   sbReportQuery.append("            AND    T.SCHEDULE_ID = S.SCHEDULE_ID ");
                   sbReportQuery.append("            AND    T.CURRENT_ROLE_ID = " + tasksInclDetailList + ") ");
               }
           }
           else if ( tasksInclList.equalsIgnoreCase("U") )
           {
               if ( !tasksInclDetailList.equals("") )
               {
                   sbReportQuery.append("AND EXISTS (SELECT NULL ");
                   sbReportQuery.append("            FROM   TBL_WF_TASKS T ");
                   sbReportQuery.append("            WHERE  T.TID = ? AND S.TID = ? ");
                   sbReportQuery.append("            AND    T.SCHEDULE_ID = S.SCHEDULE_ID ");
                   if ( "'0'".equals(tasksInclDetailList) )
                   {
                       sbReportQuery.append("AND T.CURRENT_USER_ID IS NULL) ");
                   }
                   else
                   {
                       sbReportQuery.append("AND T.CURRENT_USER_ID = " + tasksInclDetailList + ") ");
                   }
               }
           }
           else if ( tasksInclList.equalsIgnoreCase("S") )
           {
               if ( !tasksInclDetailList.equals("") )
                 sbReportQuery.append("AND S.SCHEDULE_ID = " + tasksInclDetailList + " ");
           }
           else if ( tasksInclList.equalsIgnoreCase("X") )
           {
               if ( !tasksInclDetailList.equals("") )
               {
                   sbReportQuery.append("AND EXISTS (SELECT NULL ");
                   sbReportQuery.append("            FROM   TBL_WF_TASKS T ");
                   sbReportQuery.append("            WHERE  T.TID = ? AND S.TID = ? ");
                   sbReportQuery.append("            AND    T.SCHEDULE_ID = S.SCHEDULE_ID ");
                   sbReportQuery.append("            AND    T.STATUS_CD = " + tasksInclDetailList + ") ");
               }
           }
           else if ( tasksInclList.equalsIgnoreCase("G") || tasksInclList.equalsIgnoreCase("T") )
           {
               if ( !tasksInclDetailList.equals("") )
               {
                   sbReportQuery.append("AND    EXISTS (SELECT NULL ");
                   sbReportQuery.append("               FROM   TBL_WF_TASKS T ");
                   sbReportQuery.append("               WHERE  T.TID = ? AND S.TID = ? ");
                   sbReportQuery.append("               AND    T.SCHEDULE_ID = S.SCHEDULE_ID ");
                   sbReportQuery.append("               AND    T.TASK_TYPE_CD IN (" + tasksInclDetailList + ")) ");
               }
           }
           else if ( tasksInclList.equalsIgnoreCase("C") )
           {
               String taskIncludeDetail = queryData.getTasksIncludedDetail();
               if (taskIncludeDetail != null && !taskIncludeDetail.equals("") && !taskIncludeDetail.equals("0"))
               {
                   sbReportQuery.append("AND EXISTS (SELECT NULL ");
                   sbReportQuery.append("            FROM   TBL_WF_TASKS T ");
                   sbReportQuery.append("            WHERE  T.TID = ? AND S.TID = ? ");
                   sbReportQuery.append("            AND    T.SCHEDULE_ID = S.SCHEDULE_ID ");

                   if (taskIncludeDetail.equals("-1"))
                   {
                       sbReportQuery.append("AND (T.TASK_REASON_CD = '' OR T.TASK_REASON_CD IS NULL)) ");
                   }
                   else
                   {
                       String reasonCode = WFReasonCodeHelper.getInstance(tid).getReasonCodeForId(Integer.parseInt(taskIncludeDetail));
                       if (reasonCode != null)
                       {
                           sbReportQuery.append("AND T.TASK_REASON_CD = '" + reasonCode.replace("'", "''") + "') ");
                       }
                   }
               }
           }
           sbReportQuery.append("AND    SO.SCHEDULE_ID = S.SCHEDULE_ID ");
           if ( !reportObligationStatus.equals("") && !reportObligationStatus.equals("A") )
           {
               sbReportQuery.append("AND    SO.OBLIGATION_STATUS_CD = ? ");
           }
           sbReportQuery.append("AND    OB.OBLIGATION_ID = SO.OBLIGATION_ID ");
           sbReportQuery.append("AND    TR.SCHEDULE_ID = S. SCHEDULE_ID ");
           sbReportQuery.append("AND    TR.TASK_TYPE_CD = '4' ");
           sbReportQuery.append("AND    OT.TASK_ID = TR.TASK_ID ");
           sbReportQuery.append("AND    OT.OBLIGATION_ID = OB.OBLIGATION_ID ");
           sbReportQuery.append("AND    EN2.ENTITY_ID = OB.ENTITY_ID ");
           sbReportQuery.append("AND    EN2.PRIMARY_ENTITY_FG = 1 ");
           sbReportQuery.append("AND    KV2.ENTITY_ID = OB.ENTITY_ID ");
           sbReportQuery.append("AND    KV2.ENTITY_ROW_ID = OB.ENTITY_ROW_ID ");
           if ( !entityKey.equals("") )
           {
               sbReportQuery.append("AND KV2.KEY_VALUE_TX = ? ");
           }
           if ( !entityRowIdList.equals("") )
           {
             sbReportQuery.append("AND KV2.ENTITY_ROW_ID IN (" + placeholderList(entityRowIds.length) + ") ");
           }
           if ( !entityId.equals("") )
           {
               sbReportQuery.append("AND EN2.ENTITY_ID = ? ");
           }
           // take report instance id from WF_TASK table Ref_Id (using join with TBL_WF_TASK TR)
           sbReportQuery.append("AND    RI.REPORT_INSTANCE_ID = TR.REF_ID ");
           if (!"".equals(reportDefinitionId))
           {
             sbReportQuery.append("AND RI.REPORT_DEFINITION_ID = ? ");
           }
           sbReportQuery.append("AND    RE.REPORT_INSTANCE_ID = RI.REPORT_INSTANCE_ID ");
           sbReportQuery.append("AND    KV.ENTITY_ID = RE.ENTITY_ID ");
           sbReportQuery.append("AND    KV.ENTITY_ROW_ID = RE.ENTITY_ROW_ID ");
           sbReportQuery.append("AND    EN.ENTITY_ID = KV.ENTITY_ID ");
           sbReportQuery.append("AND    EN.ENTITY_ID = EF.ENTITY_ID ");
           sbReportQuery.append("AND    EN.PRIMARY_ENTITY_FG != 4 ");
           sbReportQuery.append("AND    (EF.IS_KEY_FG = 1 OR EF.SECONDARY_KEY_FG = 1) ");
           sbReportQuery.append("AND    RR.REPORT_INSTANCE_ID = RI.REPORT_INSTANCE_ID ");
           sbReportQuery.append("AND    C.USER_ID = RR.MODIFIEDBY_ID ");
           sbReportQuery.append("AND    S.SCHEDULE_ID = SEV.SCHEDULE_ID ");
           sbReportQuery.append("AND    SEV.ENTITY_ID = KV3.ENTITY_ID ");
           sbReportQuery.append("AND    SEV.ENTITY_ROW_ID = KV3.ENTITY_ROW_ID ");
           sbReportQuery.append("AND    SEV.ENTITY_ID = EN3.ENTITY_ID ");
           sbReportQuery.append("AND    EN3.PRIMARY_ENTITY_FG = 2 ");

           // second part of the union: reports referenced by tasks of type 13
           sbReportQuery.append("UNION ");
			  
           sbReportQuery.append("SELECT  DISTINCT RI.REPORT_INSTANCE_ID,");
           sbReportQuery.append("        RR.OUTPUT_FORMAT_CD,");
           sbReportQuery.append("        RI.REPORT_DEFINITION_NM,");
           sbReportQuery.append("        RR.REPORT_STATUS,");
           sbReportQuery.append(getSQLFuncFormatString("RR.UPT_DT") + " AS UPT_DT,");
           sbReportQuery.append("        C.USER_NM,");
           sbReportQuery.append("        RR.SIGN_OFF_STATUS_FG,");
           sbReportQuery.append("        RR.LOCKED_FG,");
           sbReportQuery.append("        RR.SIGN_OFF_NOTES_TX,");
           sbReportQuery.append("        RR.REPORT_NAME_NM,");
           sbReportQuery.append("        RR.START_DT,");
           sbReportQuery.append("        RCF.CONTENT_FILTER_NAME_NM,");
           sbReportQuery.append("        RR.MODIFIEDBY_ID,");
           sbReportQuery.append("        RR.LOCKCOUNT, ");

           sbReportQuery.append("        EN2.ENTITY_NM AS PRIMARY_ENTITY_NM, ");
           sbReportQuery.append("        KV2.KEY_VALUE_TX AS PRIMARY_KEY, ");
           sbReportQuery.append("        EN.ENTITY_ID AS ENT_ID, ");
           sbReportQuery.append("        EN.ENTITY_NM AS ENT_NAME, ");
           sbReportQuery.append("        EN.PRIMARY_ENTITY_FG, ");
           sbReportQuery.append("        KV.KEY_VALUE_TX AS ENT_KEY, ");
           sbReportQuery.append("        EN3.ENTITY_NM AS SCH_ENTITY_NM, ");
           sbReportQuery.append("        KV3.KEY_VALUE_TX AS SCH_ENTITY_KEY, ");
           sbReportQuery.append("        EN3.ENTITY_ID AS SCH_ENTITY_ID, ");

           sbReportQuery.append("        RR.MAX_FILE_REVISION_NB, ");
           sbReportQuery.append("        RR.CHECKIN_DT, ");
           sbReportQuery.append("        U.USER_NM CHECKIN_USER_NM, ");
           sbReportQuery.append("        RR.CHECKIN_COMMENTS_TX, ");
           sbReportQuery.append("        EF.FIELD_NM, ");
           sbReportQuery.append("        EF.IS_KEY_FG, ");
           sbReportQuery.append("        EF.SECONDARY_KEY_FG, ");
           sbReportQuery.append("        EF.MULTIPLE_FG, ");
           sbReportQuery.append("        EF.ENTITY_FIELD_ID, ");
           sbReportQuery.append("        EF.DATA_TYPE_CD, ");
           sbReportQuery.append("        EF.DISPLAY_FORMAT_NM, ");
           sbReportQuery.append("        KV.ENTITY_ROW_ID ");
           sbReportQuery.append("FROM    TBL_ENTITY_KEY_VALUES KV, ");
           sbReportQuery.append("        TBL_ENTITY EN, ");
           sbReportQuery.append("        TBL_ENTITY_FIELD EF, ");
           sbReportQuery.append("        TBL_RG_REPORT_ENTITY_INST RE, ");
           sbReportQuery.append("        TBL_USER C, ");
           sbReportQuery.append("        TBL_RG_REPORT_REVISION RR LEFT OUTER JOIN TBL_REPORT_CONTENT_FILTER RCF ON  RCF.TID = ? AND RR.CONTENT_FILTER_ID = RCF.CONTENT_FILTER_ID ");
           sbReportQuery.append("        LEFT OUTER JOIN TBL_USER U ON U.TID = RR.TID AND U.USER_ID = RR.CHECKIN_USER_ID, ");
           sbReportQuery.append("        TBL_RG_REPORT_INSTANCE RI, ");
           sbReportQuery.append("        TBL_ENTITY_KEY_VALUES KV2, ");
           sbReportQuery.append("        TBL_ENTITY EN2, ");
           sbReportQuery.append("        TBL_WF_OBLIGATION OB, ");
           sbReportQuery.append("        TBL_WF_SCHEDULE_OBLIGATION SO, ");
           sbReportQuery.append("        TBL_WF_TASKS T, ");
           sbReportQuery.append("        TBL_WF_OBLIGATION_TASK OT, ");
           sbReportQuery.append("        TBL_WF_SCHEDULE S, ");
           sbReportQuery.append("        TBL_WF_SCHEDULE_ENTITY_VALUE SEV, ");
           sbReportQuery.append("        TBL_ENTITY_KEY_VALUES KV3, ");
           sbReportQuery.append("        TBL_ENTITY EN3 ");

           addProfileFilterForSchedulesPt1(tid, userId, sbReportQuery, queryData.getProfile(), statusList);

           sbReportQuery.append("WHERE   KV.TID = ? ");
           sbReportQuery.append("AND     EN.TID = ? ");
           sbReportQuery.append("AND     EF.TID = ? ");
           sbReportQuery.append("AND     RE.TID = ? ");
           sbReportQuery.append("AND     RR.TID = ? ");
           sbReportQuery.append("AND     RI.TID = ? ");
           sbReportQuery.append("AND     KV2.TID = ? ");
           sbReportQuery.append("AND     EN2.TID = ? ");
           sbReportQuery.append("AND     OB.TID = ? ");
           sbReportQuery.append("AND     SO.TID = ? ");
           sbReportQuery.append("AND     OT.TID = ? ");
           sbReportQuery.append("AND     T.TID = ? ");
           sbReportQuery.append("AND     S.TID = ? ");
           sbReportQuery.append("AND     SEV.TID = ? ");
           sbReportQuery.append("AND     KV3.TID = ? ");
           sbReportQuery.append("AND     EN3.TID = ? ");
           sbReportQuery.append("AND     S.SCHEDULE_ID = XX.SCHEDULE_ID ");
           sbReportQuery.append("AND     S.SCHEDULE_STATUS_CD IN (" + statusList + ") ");

           if ( !scheduleIdList.equals("") )
           {
               sbReportQuery.append("AND    S.SCHEDULE_ID IN (" + scheduleIdList + ") ");
           }
           if ( tasksInclList.equalsIgnoreCase("R") )
           {
               if ( !tasksInclDetailList.equals("") )
               {
                   sbReportQuery.append("AND EXISTS (SELECT NULL ");
                   sbReportQuery.append("            FROM   TBL_WF_TASKS T ");
                   sbReportQuery.append("            WHERE  T.TID = ? AND S.TID =? ");
                   sbReportQuery.append("            AND    T.SCHEDULE_ID = S.SCHEDULE_ID ");
                   sbReportQuery.append("            AND    T.CURRENT_ROLE_ID = " + tasksInclDetailList + ") ");
               }
           }
           else if ( tasksInclList.equalsIgnoreCase("U") )
           {
               if ( !tasksInclDetailList.equals("") )
               {
                   sbReportQuery.append("AND EXISTS (SELECT NULL ");
                   sbReportQuery.append("            FROM   TBL_WF_TASKS T ");
                   sbReportQuery.append("            WHERE  T.TID = ? AND S.TID = ? ");
                   sbReportQuery.append("            AND    T.SCHEDULE_ID = S.SCHEDULE_ID ");
                   if ( "'0'".equals(tasksInclDetailList) )
                   {
                       sbReportQuery.append("AND T.CURRENT_USER_ID IS NULL) ");
                   }
                   else
                   {
                       sbReportQuery.append("AND T.CURRENT_USER_ID = " + tasksInclDetailList + ") ");
                   }
               }
           }
           else if ( tasksInclList.equalsIgnoreCase("S") )
           {
               if ( !tasksInclDetailList.equals("") )
                 sbReportQuery.append("AND S.SCHEDULE_ID = " + tasksInclDetailList + " ");
           }
           else if ( tasksInclList.equalsIgnoreCase("X") )
           {
               if ( !tasksInclDetailList.equals("") )
               {
                   sbReportQuery.append("AND EXISTS (SELECT NULL ");
                   sbReportQuery.append("            FROM   TBL_WF_TASKS T ");
                   sbReportQuery.append("            WHERE  T.TID = ? AND S.TID = ? ");
                   sbReportQuery.append("            AND    T.SCHEDULE_ID = S.SCHEDULE_ID ");
                   sbReportQuery.append("            AND    T.STATUS_CD = " + tasksInclDetailList + ") ");
               }
           }
           else if ( tasksInclList.equalsIgnoreCase("G") || tasksInclList.equalsIgnoreCase("T") )
           {
               if ( !tasksInclDetailList.equals("") )
               {
                   sbReportQuery.append("AND EXISTS (SELECT NULL ");
                   sbReportQuery.append("            FROM   TBL_WF_TASKS T ");
                   sbReportQuery.append("            WHERE  T.TID = ? AND S.TID =? ");
                   sbReportQuery.append("            AND    T.SCHEDULE_ID = S.SCHEDULE_ID ");
                   sbReportQuery.append("            AND    T.TASK_TYPE_CD IN (" + tasksInclDetailList + ")) ");
               }
           }
           else if ( tasksInclList.equalsIgnoreCase("C"))
           {
               String taskIncludeDetail = queryData.getTasksIncludedDetail();
               if (taskIncludeDetail != null && !taskIncludeDetail.equals("") && !taskIncludeDetail.equals("0"))
               {
                   sbReportQuery.append("AND EXISTS (SELECT NULL ");
                   sbReportQuery.append("            FROM   TBL_WF_TASKS T ");
                   sbReportQuery.append("            WHERE  T.TID = ? AND S.TID = ? ");
                   sbReportQuery.append("            AND    T.SCHEDULE_ID = S.SCHEDULE_ID ");

                   if (taskIncludeDetail.equals("-1"))
                   {
                       sbReportQuery.append("AND (T.TASK_REASON_CD = '' OR T.TASK_REASON_CD IS NULL)) ");
                   }
                   else
                   {
                       String reasonCode = WFReasonCodeHelper.getInstance(tid).getReasonCodeForId(Integer.parseInt(taskIncludeDetail));
                       if (reasonCode != null)
                       {
                           sbReportQuery.append("AND T.TASK_REASON_CD = '" + reasonCode.replace("'", "''") + "') ");
                       }
                   }
               }
           }
           sbReportQuery.append("AND    T.SCHEDULE_ID = S.SCHEDULE_ID ");
           sbReportQuery.append("AND    T.TASK_TYPE_CD = '13' ");
           sbReportQuery.append("AND    OT.TASK_ID = T.TASK_ID ");
           sbReportQuery.append("AND    OT.OBLIGATION_ID = OB.OBLIGATION_ID ");
           sbReportQuery.append("AND    SO.SCHEDULE_ID = S.SCHEDULE_ID ");
           if (!reportObligationStatus.equals("") && !reportObligationStatus.equals("A"))
           {
               sbReportQuery.append("AND    SO.OBLIGATION_STATUS_CD = ? ");
           }
           sbReportQuery.append("AND    OB.OBLIGATION_ID = SO.OBLIGATION_ID ");
           sbReportQuery.append("AND    EN2.ENTITY_ID = OB.ENTITY_ID ");
           sbReportQuery.append("AND    EN2.PRIMARY_ENTITY_FG = 1 ");
           sbReportQuery.append("AND    KV2.ENTITY_ID = OB.ENTITY_ID ");
           sbReportQuery.append("AND    KV2.ENTITY_ROW_ID = OB.ENTITY_ROW_ID ");
           if ( !entityKey.equals("") )
           {
               sbReportQuery.append("AND KV2.KEY_VALUE_TX = ? ");
           }
           if ( !entityRowIdList.equals("") )
           {
             sbReportQuery.append("AND KV2.ENTITY_ROW_ID IN (" + placeholderList(entityRowIds.length) + ") ");
           }
           if ( !entityId.equals("") )
           {
               sbReportQuery.append("AND EN2.ENTITY_ID = ? ");
           }
           // take report instance id from WF_TASK table Ref_Id (using join with TBL_WF_TASK T)
           sbReportQuery.append("AND    RI.REPORT_INSTANCE_ID = T.REF_ID ");
           if (!reportDefinitionId.equals(""))
           {
             sbReportQuery.append("AND RI.REPORT_DEFINITION_ID = ? ");
           }
           sbReportQuery.append("AND    RE.REPORT_INSTANCE_ID = RI.REPORT_INSTANCE_ID ");
           sbReportQuery.append("AND    KV.ENTITY_ID = RE.ENTITY_ID ");
           sbReportQuery.append("AND    KV.ENTITY_ROW_ID = RE.ENTITY_ROW_ID ");
           sbReportQuery.append("AND    EN.ENTITY_ID = KV.ENTITY_ID ");
           sbReportQuery.append("AND    EN.ENTITY_ID = EF.ENTITY_ID ");
           sbReportQuery.append("AND    EN.PRIMARY_ENTITY_FG != 4 ");
           sbReportQuery.append("AND    (EF.IS_KEY_FG = 1 OR EF.SECONDARY_KEY_FG = 1) ");
           sbReportQuery.append("AND    RR.REPORT_INSTANCE_ID = RI.REPORT_INSTANCE_ID ");
           sbReportQuery.append("AND    C.USER_ID = RR.MODIFIEDBY_ID ");

           sbReportQuery.append("AND    S.SCHEDULE_ID = SEV.SCHEDULE_ID ");
           sbReportQuery.append("AND    SEV.ENTITY_ID = KV3.ENTITY_ID ");
           sbReportQuery.append("AND    SEV.ENTITY_ROW_ID = KV3.ENTITY_ROW_ID ");
           sbReportQuery.append("AND    SEV.ENTITY_ID = EN3.ENTITY_ID ");
           sbReportQuery.append("AND    EN3.PRIMARY_ENTITY_FG = 2 ");

           sbReportQuery.append("ORDER BY REPORT_INSTANCE_ID, ENT_ID ");

           psReportQuery = new LoggableStatement(tid, dbCon, sbReportQuery.toString());

           // count the key fields of an entity
           sbReportQuery = new StringBuilder();
           sbReportQuery.append("SELECT COUNT(*) TOTAL_ROWS FROM TBL_ENTITY_FIELD ");
           sbReportQuery.append("WHERE TID = ? ");
           sbReportQuery.append("AND ENTITY_ID = ? ");
           sbReportQuery.append("AND (IS_KEY_FG = 1 OR SECONDARY_KEY_FG=1) ");
           psSecondaryQuery = new LoggableStatement(tid, dbCon, sbReportQuery.toString());
           // get the value of one field of an entity row
           sbReportQuery = new StringBuilder();
           sbReportQuery.append("SELECT VALUE_UN FROM TBL_ENTITY_FIELD_VALUE ");
           sbReportQuery.append("WHERE TID = ? ");
           sbReportQuery.append("AND ENTITY_ID = ? ");
           sbReportQuery.append("AND ENTITY_FIELD_ID = ? ");
           sbReportQuery.append("AND ENTITY_ROW_ID = ? ");
           psFieldValueQuery = new LoggableStatement(tid, dbCon, sbReportQuery.toString());
           // Parameter binding is done here
           int iCounter = 1;
           for (int i=0; i < 17; i++)  // there are 17 occurrences of tid
           {
               psReportQuery.setInt(iCounter++, tid);
           }

           if ( tasksInclList.equalsIgnoreCase("R") ||
		            tasksInclList.equalsIgnoreCase("U") ||
               tasksInclList.equalsIgnoreCase("X") ||
               tasksInclList.equalsIgnoreCase("G") ||
               tasksInclList.equalsIgnoreCase("T"))
           {
          	    if ( !tasksInclDetailList.equals("") )
               {
              	    psReportQuery.setInt(iCounter++, tid);
              	    psReportQuery.setInt(iCounter++, tid);
               }
          }
          else if ( tasksInclList.equalsIgnoreCase("C"))
          {
              String taskIncludeDetail = queryData.getTasksIncludedDetail();
              if (taskIncludeDetail != null && !taskIncludeDetail.equals("") && !taskIncludeDetail.equals("0"))
              {
                  psReportQuery.setInt(iCounter++, tid);
                  psReportQuery.setInt(iCounter++, tid);
              }
          }
          if ( !reportObligationStatus.equals("") && !reportObligationStatus.equals("A") )
             psReportQuery.setString(iCounter++, reportObligationStatus);
          if (!entityKey.equals(""))
             psReportQuery.setString(iCounter++, entityKey);
          for (int entityRowId : entityRowIds)
             psReportQuery.setInt(iCounter++, entityRowId);
          if ( !entityId.equals("") )
             psReportQuery.setInt(iCounter++, Integer.parseInt(entityId));
          if (!"".equals(reportDefinitionId))
             psReportQuery.setInt(iCounter++, Integer.parseInt(reportDefinitionId));
	           // use same numbers for tid for second part of union
           for (int i=0; i < 17; i++)  // there are 17 occurrences of tid
           {
               psReportQuery.setInt(iCounter++, tid);
           }
           if ( tasksInclList.equalsIgnoreCase("R") )
           {
               if ( !tasksInclDetailList.equals("") )
               {
                 psReportQuery.setInt(iCounter++, tid);
                 psReportQuery.setInt(iCounter++, tid);           	
               }
           }
           else if ( tasksInclList.equalsIgnoreCase("U") )
           {
               if ( !tasksInclDetailList.equals("") )
               {
                 psReportQuery.setInt(iCounter++, tid);
                 psReportQuery.setInt(iCounter++, tid); 
               }
           }
           else if ( tasksInclList.equalsIgnoreCase("X") )
           {
               if ( !tasksInclDetailList.equals("") )
               {
                 psReportQuery.setInt(iCounter++, tid);
                 psReportQuery.setInt(iCounter++, tid); 
               }
           }
           else if ( tasksInclList.equalsIgnoreCase("G") || tasksInclList.equalsIgnoreCase("T") )
           {
               if ( !tasksInclDetailList.equals("") )
               {
                 psReportQuery.setInt(iCounter++, tid);
                 psReportQuery.setInt(iCounter++, tid); 
               }
           }
           else if ( tasksInclList.equalsIgnoreCase("C"))
           {
               String taskIncludeDetail = queryData.getTasksIncludedDetail();
               if (taskIncludeDetail != null && !taskIncludeDetail.equals("") && !taskIncludeDetail.equals("0"))
               {
               	   psReportQuery.setInt(iCounter++, tid);
               	   psReportQuery.setInt(iCounter++, tid); 
               }
           }
           if (!reportObligationStatus.equals("") && !reportObligationStatus.equals("A"))
              psReportQuery.setString(iCounter++, reportObligationStatus);
           if (!entityKey.equals(""))
              psReportQuery.setString(iCounter++, entityKey);
           for (int entityRowId : entityRowIds)
              psReportQuery.setInt(iCounter++, entityRowId);
           if ( !entityId.equals("") )
              psReportQuery.setInt(iCounter++, Integer.parseInt(entityId));
           if (!reportDefinitionId.equals(""))
              psReportQuery.setInt(iCounter++, Integer.parseInt(reportDefinitionId));
           rsReportQuery = psReportQuery.executeQuery();

           int rowCount = 0;
           int oldReportInstanceId = -1;
           int reportInstanceId = -1;
           int oldEntId = -1;
           String entityList = "";
           String secondaryEntityList = "";
           String primEntValue = "";
           String dateEntValue = "";
           ViewReportListData reportInstanceLD = new ViewReportListData();
           while (rsReportQuery.next())
           {
               // Skip reports with status 7.
               boolean skipThisRecord = (rsReportQuery.getString("REPORT_STATUS").equalsIgnoreCase("7"));
               if (!skipThisRecord)
               {
            	   rowCount++;
	           // List Of Columns in Table
	           reportInstanceId = rsReportQuery.getInt("REPORT_INSTANCE_ID");
	           String outputFormat = emptyStringToNull(rsReportQuery.getString("OUTPUT_FORMAT_CD"));
	           String reportDefinitionName = emptyStringToNull(rsReportQuery.getString("REPORT_DEFINITION_NM"));
	           String sectionFilterName = emptyStringToNull(rsReportQuery.getString("CONTENT_FILTER_NAME_NM"));
		          // append the content filter name to the report name if there is one
            if (sectionFilterName != null && sectionFilterName.length() > 0)
            {
               reportDefinitionName = reportDefinitionName + " (" + sectionFilterName + ")";
            }
            String reportName = emptyStringToNull(rsReportQuery.getString("REPORT_NAME_NM"));
	           String reportStatus = emptyStringToNull(rsReportQuery.getString("REPORT_STATUS"));
	           String statusDate = emptyStringToNull(rsReportQuery.getString("UPT_DT"));
	           String owner = emptyStringToNull(rsReportQuery.getString("USER_NM"));
	           int signOffStatus = rsReportQuery.getInt("SIGN_OFF_STATUS_FG");
	           int locked = rsReportQuery.getInt("LOCKED_FG");
	           String signOffNotes = emptyStringToNull(rsReportQuery.getString("SIGN_OFF_NOTES_TX"));
	           String entKey = emptyStringToNull(rsReportQuery.getString("ENT_KEY"));
	           String entName = emptyStringToNull(rsReportQuery.getString("ENT_NAME"));
	           int entId = rsReportQuery.getInt("ENT_ID");
	           String primEntKey = emptyStringToNull(rsReportQuery.getString("PRIMARY_KEY"));
	           String primEntName = emptyStringToNull(rsReportQuery.getString("PRIMARY_ENTITY_NM"));
	           int entityFlag = rsReportQuery.getInt("PRIMARY_ENTITY_FG");
	           String dateEntKey = emptyStringToNull(rsReportQuery.getString("SCH_ENTITY_KEY"));
	           String dateEntName = emptyStringToNull(rsReportQuery.getString("SCH_ENTITY_NM"));
	           int revision = rsReportQuery.getInt("MAX_FILE_REVISION_NB");
	           String checkInComments = rsReportQuery.getString("CHECKIN_COMMENTS_TX");
	           String checkInUserName = rsReportQuery.getString("CHECKIN_USER_NM");
	           String checkInDate = emptyStringToNull(rsReportQuery.getString("CHECKIN_DT"));
	           String fieldName = rsReportQuery.getString("FIELD_NM");
	           String fieldType = rsReportQuery.getString("DATA_TYPE_CD");
	           String fieldFormat = rsReportQuery.getString("DISPLAY_FORMAT_NM");
	           int fieldID = rsReportQuery.getInt("ENTITY_FIELD_ID");
	           int secondaryKeyFlag = rsReportQuery.getInt("SECONDARY_KEY_FG");
	           int keyValueRowId = rsReportQuery.getInt("ENTITY_ROW_ID");
	           boolean isKeyField = rsReportQuery.getBoolean("IS_KEY_FG");
	           boolean isMultipleRef = rsReportQuery.getBoolean("MULTIPLE_FG");
	           boolean secondaryRules = false;
            // Date keys are shown in the short "dd MMM yy" format; other keys stay as they are
            try
            {
               java.util.Date entDate = formatterStdSys.parse(dateEntKey);
               dateEntKey = formatterVeryShort.format(entDate);
            }
            catch (Exception exception)
            {
            }
                int lockCount = rsReportQuery.getInt("LOCKCOUNT");
            try
            {
               java.util.Date entDate = formatterStdSys.parse(entKey);
               entKey = formatterVeryShort.format(entDate);
            }
            catch (Exception exception)
            {
            }

            // When the entity has more than one key field, the field name is added to the entity name.
            iCounter = 1;
            psSecondaryQuery.setInt(iCounter++, tid);
            psSecondaryQuery.setInt(iCounter++, entId);
            rsSecondaryQuery = psSecondaryQuery.executeQuery();
            if (rsSecondaryQuery.next())
            {
               int totalRows = rsSecondaryQuery.getInt("TOTAL_ROWS");
               if (totalRows > 1)
               {
                 entName += " (" + fieldName + ")";
                 secondaryRules = true;
               }
               rsSecondaryQuery.close();
            }
            String columnNames = queryData.getColumnNames();
            String strFieldID = "FieldID:" + fieldID;
            if (entityFlag != 2 && entityFlag != 3 && (columnNames.contains(strFieldID) || columnNames.contains(entName)))
            {
                  columnNames = columnNames.replace(strFieldID, entName);
                  if (secondaryKeyFlag == 1)
                  {
                      if (isMultipleRef)
                      {
                        entKey = entityFieldValueDAO.getMultiRefValue(tid, entId, keyValueRowId, fieldID, userId, false);
                        entKey = EntityHelper.parseMultiReferenceValueForSecondaryColumns(entKey);
                      }
                      else
                      {
                        iCounter = 1;
                        psFieldValueQuery.setInt(iCounter++, tid);
                        psFieldValueQuery.setInt(iCounter++, entId);
                        psFieldValueQuery.setInt(iCounter++, fieldID);
                        psFieldValueQuery.setInt(iCounter++, keyValueRowId);
                        rsFieldValueQuery = psFieldValueQuery.executeQuery();
                        if (rsFieldValueQuery.next())
                        {
                          entKey = VRMUtility.convertClobToString(rsFieldValueQuery.getClob("VALUE_UN"));
                          entKey = EntityHelper.formatField(entKey, fieldType, fieldFormat);
                          rsFieldValueQuery.close();
                        }
                      }
                  }
                queryData.setColumnNames(columnNames);
            }
            // Finally, save each entity list for each row
            String entityValue = entName + "~" + entKey;
            dateEntValue = dateEntName + "~" + dateEntKey;
            primEntValue = primEntName + "~" + primEntKey;
            try
	           {
	               statusDate = formatterLong.format(formatterStdSQL.parse(statusDate));
	           }
	           catch(ParseException pe)
	           {
	           }
	           if (oldReportInstanceId != -1 && reportInstanceId != oldReportInstanceId)
	           {
	               // Append the previous row to the list & reset the temp vars
	               viewReportInstanceLD.add(reportInstanceLD);
	               oldEntId = -1;
	               // Reset and collect data for the next Report Instance
	               reportInstanceLD = new ViewReportListData();
	               String entValue = primEntValue + "$ " + dateEntValue;
                if (isKeyField && secondaryRules && secondaryKeyFlag == 0)
                {
                   secondaryEntityList += (secondaryEntityList.equals("") ? "" : "$ ") + entityValue;
                   entityValue = entityValue.replace(entName, entName.substring(0, entName.indexOf("(")));
                }
                entityList = (!entityValue.equals(primEntValue)) ? entValue + "$ " + entityValue : entValue;
	           }
	           else
	           {
                if (secondaryKeyFlag == 1)
                {
                    secondaryEntityList += (secondaryEntityList.equals("") ? "" : "$ ") + entityValue;
                }
                else
	               {
                   if (isKeyField && secondaryRules && secondaryKeyFlag == 0)
                   {
                      secondaryEntityList += (secondaryEntityList.equals("") ? "" : "$ ") + entityValue;
                      entityValue = entityValue.replace(entName, entName.substring(0, entName.indexOf("(")));
                   }
                 if (entityList.equals(""))
                 {
                      String entValue = primEntValue + "$ " + dateEntValue;
                      entityList = (!entityValue.equals(primEntValue)) ? entValue + "$ " + entityValue : entValue;
                 }
                 else if (entId != oldEntId)
	                  {
	                      if (!entityValue.equals(primEntValue))
	                      {
	                          entityList += (entityList.equals("") ? "" : "$ ") + entityValue;
	                      }
	                  }
	               }
	           }
	           oldReportInstanceId = reportInstanceId;
	           oldEntId = entId;
	           // Copy row(s) Data Field by Field
	           reportInstanceLD.setReportInstID(reportInstanceId);
	           reportInstanceLD.setOutFormat(outputFormat);
	           reportInstanceLD.setDispReportName(reportDefinitionName);
	           reportInstanceLD.setReportName(reportName);
	           reportInstanceLD.setRevision(revision);
	           reportInstanceLD.setCheckInDate(checkInDate);
	           reportInstanceLD.setCheckInUserName(checkInUserName);
	           reportInstanceLD.setCheckInComments(checkInComments);
	           reportInstanceLD.setReportStat(reportStatus);
	           reportInstanceLD.setDate(statusDate);
	           reportInstanceLD.setUserName(owner);
	           reportInstanceLD.setSignOffStat(signOffStatus);
	           reportInstanceLD.setLockedFlg(locked);
	           reportInstanceLD.setSignOffNotes(signOffNotes);
	           reportInstanceLD.setEntities(entityList);
                reportInstanceLD.setSecondaryEntities(secondaryEntityList);
	           reportInstanceLD.setLockCount(lockCount);
               } // if not 7
           }
           if (rowCount > 0)
              viewReportInstanceLD.add(reportInstanceLD);
           queryData.setColumnNames(queryData.getColumnNames().replaceAll("FieldID:[0-9]+", ""));
       }
       catch (SQLException exception)
       {
           // SQL Errors are thrown with msg, SQLState & ErrorCode
           String errTxt = VRMUtility.getTenancyPrefix(tid)
        		              + "[getReportList] SQL error has occurred in ProcessControlDAO. ERROR: "
		                        + exception.getMessage() + "; STATE: " + exception.getSQLState()
		                        + "; CODE: " + exception.getErrorCode();
           logManager.error(errTxt, exception);
           exception.printStackTrace();
           throw new VermilionFatalException(errTxt, 10);
       }
       catch (Exception exception)
       {
           String errText = VRMUtility.getTenancyPrefix(tid)
                            + "[getReportList] Problem in ProcessControlDAO. ERROR: "
                            + exception.getMessage();
           logManager.error(errText, exception);
           exception.printStackTrace();
           throw new VermilionFatalException(errText, 10);
       }
       finally
       {
          try
          {
   		       if (rsReportQuery != null) { rsReportQuery.close();}
          }
          catch (SQLException se) {}
          try
          {
             if (psReportQuery != null) { psReportQuery.close();}
          }
          catch (SQLException se) {}
          try
          {
     	       if (rsSecondaryQuery != null) { rsSecondaryQuery.close();}
          }
          catch (SQLException se) {}
          try
          {
             if (psSecondaryQuery != null) { psSecondaryQuery.close();}
          }
          catch (SQLException se) {}
          try
          {
     	       if (rsFieldValueQuery != null) { rsFieldValueQuery.close();}
          }
          catch (SQLException se) {}
          try
          {
     	       if (psFieldValueQuery != null) { psFieldValueQuery.close();}
          }
          catch (SQLException se) {}
       }

       return viewReportInstanceLD;
   }

   private static int[] parseIdList(String idList)
   {
       String[] parts = idList.split(",");
       int[] ids = new int[parts.length];
       for (int i = 0; i < parts.length; i++)
       {
           ids[i] = Integer.parseInt(parts[i].trim());
       }
       return ids;
   }

   private static String placeholderList(int count)
   {
       StringBuilder sb = new StringBuilder();
       for (int i = 0; i < count; i++)
       {
           sb.append(i == 0 ? "?" : ",?");
       }
       return sb.toString();
   }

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
					if ("'0'".equals(tasksInclDetailList)) {
						sbTaskUrgencySql.append("AND T.CURRENT_USER_ID IS NULL ");						
					} else {
						sbTaskUrgencySql.append(tasksInclDetailList.equals("") ? "" : 
												"AND T.CURRENT_USER_ID IN (" + tasksInclDetailList + ") ");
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
						if ("'0'".equals(tasksInclDetailList)) {
							sbQueryReports.append("AND T.CURRENT_USER_ID IS NULL) ");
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
						if ("'0'".equals(tasksInclDetailList)) {
							sbQueryReports.append("AND T.CURRENT_USER_ID IS NULL) ");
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

  /**
   * Turns a comma separated list into a list of quoted SQL string literals.
   */
  private static String toQuotedList(String csv) {
    StringBuilder sb = new StringBuilder();
    for (String item : csv.split(",")) {
      if (sb.length() > 0) {
        sb.append(',');
      }
      sb.append('\'').append(item.trim().replace("'", "''")).append('\'');
    }
    return sb.toString();
  }
  
  /**
   * Collects the schedule ids of the task rows whose urgency matches the given urgency level.
   */
  private ArrayList<Integer> getReportUrgencySchedules(int urgencyLevel, ResultSet taskQueryRS) throws  
      ParseException, SQLException {
    boolean bImmediate = false;
    boolean bRunningSchedule = false;
    int iStatusCode = 0;
    int iScheduleId = 0;
    Date dtEndDate = null;
    ArrayList<Integer> alUrgencyIds = new ArrayList<>();
    
    while (taskQueryRS.next()) {
      iScheduleId   = taskQueryRS.getInt("SCHEDULE_ID");
      iStatusCode   = taskQueryRS.getInt("STATUS_CD");
      dtEndDate     = taskQueryRS.getDate("EXPECTED_END_DATE_DT");
      bImmediate    = VRMUtility.convertToBoolean(emptyStringToNull(taskQueryRS.getString("IMMEDIATE_FG")));
      bRunningSchedule = (taskQueryRS.getInt("SCHEDULE_STATUS_CD") == 2);
      
      if (iStatusCode == 2 ||
          iStatusCode == 3) {       
        if (urgencyLevel == 0) {
          alUrgencyIds.add(Integer.valueOf(iScheduleId));
        }
      }
      else {
        // Compare by day only
        Calendar calToday = Calendar.getInstance();
        calToday.setTime(new java.util.Date());
        calToday.set(Calendar.HOUR_OF_DAY, 0);
        calToday.set(Calendar.MINUTE, 0);
        calToday.set(Calendar.SECOND, 0);
        calToday.set(Calendar.MILLISECOND, 0);
          
        Calendar calExpectedBy = Calendar.getInstance();
        calExpectedBy.setTime(dtEndDate);
        calExpectedBy.set(Calendar.HOUR_OF_DAY, 0);
        calExpectedBy.set(Calendar.MINUTE, 0);
        calExpectedBy.set(Calendar.SECOND, 0);
        calExpectedBy.set(Calendar.MILLISECOND, 0);

        if (calToday.before(calExpectedBy)) {
          if (bImmediate && bRunningSchedule) {
            if (urgencyLevel == 5) {
              alUrgencyIds.add(Integer.valueOf(iScheduleId));
            }
          }
          else {
            if (urgencyLevel == 6) {
              alUrgencyIds.add(Integer.valueOf(iScheduleId));
            }
          }
        }
        else if (calToday.after(calExpectedBy)) {
          if (bImmediate && bRunningSchedule) {
            if (urgencyLevel == 2) {
              alUrgencyIds.add(Integer.valueOf(iScheduleId));
            }
          }
          else {
            if (urgencyLevel == 1) {
              alUrgencyIds.add(Integer.valueOf(iScheduleId));
            }
          }
        }
        else {
          if (bImmediate && bRunningSchedule) {
            if (urgencyLevel == 4) {
              alUrgencyIds.add(Integer.valueOf(iScheduleId));
            }
          }
          else {
            if (urgencyLevel == 3) {
              alUrgencyIds.add(Integer.valueOf(iScheduleId));
            }
          }
        }
      }
    }
    return alUrgencyIds;
  }
  
  public ArrayList<ArrayList<String>> getTaskScheduleStatusCount(int tid, ProcessControlQueryData queryData) throws 
      VermilionNonFatalException, VermilionFatalException {
    LoggableStatement ps = null;    
    ResultSet rs = null;
                
    ArrayList<ArrayList<String>> alTaskTypeStatusCounts = new ArrayList<>();
    ArrayList<String> alStatusCounts = null;
    
    int userId = queryData.getUserId();
    int iTaskUrgency = -1;
    
    String statusList = queryData.getScheduleStatusList();
    statusList = statusList != null ? "'" + statusList.replace("'", "''").replaceAll(",", "','") + "'" : "";
    
    String scheduleIdList = queryData.getScheduleIdList();
    scheduleIdList = (scheduleIdList != null && !scheduleIdList.equals("")) ? 
        "'" + scheduleIdList.replace("'", "''").replaceAll(",", "','") + "'" : "";
    
    String obligationIdList = queryData.getObligationIdList();
    String tasksInclList = queryData.getTasksIncluded();
    tasksInclList = (tasksInclList != null && !tasksInclList.equals("")) ? 
        tasksInclList.replaceAll(",", "','") : "";
    String tasksInclDetailList = queryData.getTasksIncludedDetail();
    tasksInclDetailList = (tasksInclDetailList != null && !tasksInclDetailList.equals("")) ? 
        "'" + tasksInclDetailList.replaceAll(",", "','") + "'" : "";
    
    String entityRowIdList = queryData.getEntityIdList();
    entityRowIdList = (entityRowIdList == null) ? "" : entityRowIdList.trim();
    String reportObligationStatus = queryData.getReportObligationStatus();
    reportObligationStatus = (reportObligationStatus == null) ? "" : reportObligationStatus;
    
    String taskUrgency = queryData.getTasksUrgency();
    taskUrgency = (taskUrgency != null && !taskUrgency.equals("")) ? 
        taskUrgency.replaceAll(",", "','") : "";
    
    if (taskUrgency != null) {
      iTaskUrgency = evalTaskUrgency(taskUrgency);
    }
                
    try {
      final int NUM_COLS = 9;
      int iRowsSize = 0;

      StringBuilder sbTaskQuery = new StringBuilder();
      sbTaskQuery.append("SELECT  DISTINCT SCHED.SCHEDULE_NAME_NM, ");
      sbTaskQuery.append("        TASK.TASK_ID, ");
      sbTaskQuery.append("        TASK.STATUS_CD, ");
      sbTaskQuery.append("        TASK.EXPECTED_END_DATE_DT, ");
      sbTaskQuery.append("        SCHED.SCHEDULE_ID, ");
      sbTaskQuery.append("        SCHED.SCHEDULE_STATUS_CD, ");
      sbTaskQuery.append("        TASK.IMMEDIATE_FG, ");
      sbTaskQuery.append("        TASK.READY_FG ");
      sbTaskQuery.append("FROM    TBL_WF_TASKS TASK, ");
      sbTaskQuery.append("        TBL_WF_SCHEDULE SCHED, ");
      sbTaskQuery.append("        TBL_WF_SCHEDULE_OBLIGATION SO, ");
      if (!entityRowIdList.equals("")) {
        sbTaskQuery.append("TBL_ENTITY_KEY_VALUES KV, TBL_ENTITY EN, ");
      }
      sbTaskQuery.append("        TBL_WF_OBLIGATION OB, ");
      sbTaskQuery.append("        TBL_WF_OBLIGATION_TASK OT ");
      sbTaskQuery.append("WHERE   TASK.TID = ? ");
      sbTaskQuery.append("AND     SCHED.TID = ? ");
      sbTaskQuery.append("AND     SO.TID = ? ");
      if (!entityRowIdList.equals("")) {
        sbTaskQuery.append("AND     KV.TID = ? ");
        sbTaskQuery.append("AND     EN.TID = ? ");
      }
      sbTaskQuery.append("AND     OB.TID = ? ");
      sbTaskQuery.append("AND     OT.TID = ? ");
      sbTaskQuery.append("AND     SCHED.SCHEDULE_ID = TASK.SCHEDULE_ID ");
      sbTaskQuery.append("AND     SCHED.SCHEDULE_STATUS_CD IN (" + statusList + ") ");
      sbTaskQuery.append(scheduleIdList.equals("") ? "" : " AND SCHED.SCHEDULE_ID IN (" + scheduleIdList + ") ");
      sbTaskQuery.append(getObligationSelectionFilter(obligationIdList));
      sbTaskQuery.append("AND     SO.SCHEDULE_ID = SCHED.SCHEDULE_ID ");
      sbTaskQuery.append("AND     OB.OBLIGATION_ID = SO.OBLIGATION_ID ");
      sbTaskQuery.append("AND     OT.OBLIGATION_ID = OB.OBLIGATION_ID ");
      sbTaskQuery.append("AND     TASK.TASK_ID = OT.TASK_ID ");
      if (!entityRowIdList.equals("")) {
        sbTaskQuery.append("AND OB.ENTITY_ID = KV.ENTITY_ID ");
        sbTaskQuery.append("AND OB.ENTITY_ROW_ID = KV.ENTITY_ROW_ID ");
        sbTaskQuery.append(entityRowIdList.equals("") ? "" : "AND KV.ENTITY_ROW_ID IN (" + toQuotedList(entityRowIdList) + ") ");
        sbTaskQuery.append("AND OB.ENTITY_ID = EN.ENTITY_ID ");
        sbTaskQuery.append("AND EN.PRIMARY_ENTITY_FG = 1 ");
      }
      if (!reportObligationStatus.equals("") && !reportObligationStatus.equals("A")) {
        sbTaskQuery.append("AND SO.OBLIGATION_STATUS_CD = '" + 
            reportObligationStatus.trim().replace("'", "''") + "' ");
      }
      addProfileFilterForTasks(tid, sbTaskQuery, queryData.getProfile(), userId);
      sbTaskQuery.append("ORDER BY SCHED.SCHEDULE_NAME_NM ");
        
      ps  = new LoggableStatement(tid, dbCon, sbTaskQuery.toString());
        
      int iCounter = 1;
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
        
      while (rs.next()) {
        boolean bFound = false;
        int iTaskStatusCode = rs.getInt("STATUS_CD");
        
        // Tasks with status 5 are left out of the counts.
        if (iTaskStatusCode == 5) {
          continue;
        }
 
        iRowsSize = alTaskTypeStatusCounts.size(); 

        String sScheduleName = emptyStringToNull(rs.getString("SCHEDULE_NAME_NM"));
        int iSchedId = rs.getInt("SCHEDULE_ID");
        int iScheduleIdx = 0;

        Date dtExpectedEndDt = rs.getDate("EXPECTED_END_DATE_DT");
        boolean bImmediateFlag = (VRMUtility.convertToBoolean(
            emptyStringToNull(rs.getString("IMMEDIATE_FG"))) ||
            VRMUtility.convertToBoolean(emptyStringToNull(rs.getString("READY_FG"))));
        boolean bRunningSchedule = (rs.getInt("SCHEDULE_STATUS_CD") == 2);
        
        // Column 7 holds the schedule name, column 8 the schedule id.
        for (int k = 0; k < iRowsSize; k++) {
          ArrayList<String> tmpStats = alTaskTypeStatusCounts.get(k);
          String sTmpSchedName = tmpStats.get(7); 
                  
          if (sTmpSchedName.equalsIgnoreCase(sScheduleName)) {
            bFound = true;
            iScheduleIdx = k;
            break;
          }
        } 
                    
        if (!bFound)
        {  
          alStatusCounts= new ArrayList<>();
          for (int z = 0; z < NUM_COLS; z++) {
            alStatusCounts.add(z, "0");
          }
          alTaskTypeStatusCounts.add(alStatusCounts);
          iScheduleIdx = alTaskTypeStatusCounts.size() - 1;
        }
        
        alStatusCounts = alTaskTypeStatusCounts.get(iScheduleIdx);
        alStatusCounts.set(7, sScheduleName);
        alStatusCounts.set(8, iSchedId + "");
        addOneCountToStatus(iTaskStatusCode, dtExpectedEndDt, alStatusCounts, 
            bImmediateFlag, bRunningSchedule, iTaskUrgency);
      }
        
      rs.close();
      rs = null;
      ps.close();
      ps = null;
        
      return alTaskTypeStatusCounts;
    }
    catch (SQLException exception) {
	  String errText = VRMUtility.getTenancyPrefix(tid) + "SQLException in: " +
          "getTaskScheduleStatusCount() method of ProcessControlDAO. ERROR: " + 
          exception.getMessage() + "; CODE: " + exception.getErrorCode();
      
	  logManager.error(errText, exception);
      throw new VermilionFatalException(errText, 10);
    }
	catch (ParseException pe) {
      String errText = VRMUtility.getTenancyPrefix(tid) + 
          "[getTaskScheduleStatusCount] Problem parsing a date. " +
          "ERROR: " + pe.getMessage();
      logManager.error(errText, pe);
      throw new VermilionFatalException(errText, 10);
	}
    finally {
      if (rs != null) { try { rs.close(); } catch (SQLException excError) {} }
      if (ps != null) { try { ps.close(); } catch (SQLException excError) {} }
    }
  }

  public ArrayList<ArrayList<String>> getTaskReasonStatusCount(int tid, ProcessControlQueryData queryData)
      throws VermilionNonFatalException, VermilionFatalException {


	LoggableStatement ps = null;
	ResultSet rs = null;
    
    ArrayList<ArrayList<String>> alTaskTypeStatusCounts = new ArrayList<ArrayList<String>>();
    ArrayList<String> alStatusCounts = null;

    
    int userId = queryData.getUserId();
    int iTaskUrgency = -1;
    	
    // get status string
  String statusList = queryData.getScheduleStatusList();
    statusList = (statusList != null ? 
    		"'" + statusList.replace("'", "''").replaceAll(",", "','") + "'" : "");

    // get scheduleidlist string
    String scheduleIdList = queryData.getScheduleIdList();
    scheduleIdList = (scheduleIdList == null || scheduleIdList.equals("") ? 
    		"" : "'" + scheduleIdList.replace("'", "''").replaceAll(",", "','") + "'");

    // get obligation idList string
    String obligationIdList = queryData.getObligationIdList();

    // get tasksincl idList string    	
    String tasksInclList = queryData.getTasksIncluded();
    tasksInclList = (tasksInclList == null || tasksInclList.equals("") ? 
    		"" : tasksInclList.replaceAll(",", "','"));

    	// get tasksdetail list string
    String tasksInclDetailList = queryData.getTasksIncludedDetail();
    tasksInclDetailList = (tasksInclDetailList == null || 
    		tasksInclDetailList.equals("")? "" : "'" + tasksInclDetailList.replaceAll(",", "','") + "'");
        
    // get entity id string
    String entityRowIdList = queryData.getEntityIdList();
    entityRowIdList = (entityRowIdList == null ? "" : entityRowIdList.trim());


    // get reportObligationStatus
    String reportObligationStatus = queryData.getReportObligationStatus();
    reportObligationStatus = (reportObligationStatus == null ? "" : reportObligationStatus);
    
    
    // get taskUrgency
    String taskUrgency = queryData.getTasksUrgency();
    taskUrgency = (taskUrgency == null || taskUrgency.equals("") ? 
    		"" : taskUrgency.replaceAll(",", "','"));

   if (taskUrgency != null) 
       iTaskUrgency = evalTaskUrgency(taskUrgency);
    	
      
    WFReasonCodeHelper wfReasonCodeHelper = WFReasonCodeHelper.getInstance(tid);
    try {

      int NUM_COLS = 9;
      int reasonCodeIdx = -1;
      int iRowsSize = 0;
      
      // Task query
      StringBuilder sbTaskQuery = new StringBuilder();
      sbTaskQuery.append("SELECT  DISTINCT TASK.TASK_REASON_CD, ");
      sbTaskQuery.append("        TASK.TASK_ID, ");
      sbTaskQuery.append("        TASK.STATUS_CD, ");
      sbTaskQuery.append("        TASK.EXPECTED_END_DATE_DT, ");
      sbTaskQuery.append("        SCHED.SCHEDULE_ID, ");
      sbTaskQuery.append("        SCHED.SCHEDULE_STATUS_CD, ");
      sbTaskQuery.append("        TASK.IMMEDIATE_FG, ");
      sbTaskQuery.append("        TASK.READY_FG ");
      sbTaskQuery.append("FROM    TBL_WF_TASKS TASK, ");
      sbTaskQuery.append("        TBL_WF_SCHEDULE SCHED, ");
      sbTaskQuery.append("        TBL_WF_SCHEDULE_OBLIGATION SO, ");
      if (!entityRowIdList.equals("")) {
        sbTaskQuery.append("TBL_ENTITY_KEY_VALUES KV, TBL_ENTITY EN, ");
      }
      sbTaskQuery.append("        TBL_WF_OBLIGATION OB, ");
      sbTaskQuery.append("        TBL_WF_OBLIGATION_TASK OT ");
      sbTaskQuery.append("WHERE   TASK.TID = ? ");
      sbTaskQuery.append("AND     SCHED.TID = ? ");
      sbTaskQuery.append("AND     SO.TID = ? ");
      if (!entityRowIdList.equals("")) {
        sbTaskQuery.append("AND     KV.TID = ? ");
        sbTaskQuery.append("AND     EN.TID = ? ");
      }
      sbTaskQuery.append("AND     OB.TID = ? ");
      sbTaskQuery.append("AND     OT.TID = ? ");
      sbTaskQuery.append("AND     SCHED.SCHEDULE_ID = TASK.SCHEDULE_ID ");
      sbTaskQuery.append("AND     SCHED.SCHEDULE_STATUS_CD IN (" + statusList + ") ");
      sbTaskQuery.append(scheduleIdList.equals("") ? "" : " AND SCHED.SCHEDULE_ID IN (" + scheduleIdList + ") ");
      sbTaskQuery.append(getObligationSelectionFilter(obligationIdList));
      sbTaskQuery.append("AND     SO.SCHEDULE_ID = SCHED.SCHEDULE_ID ");
      sbTaskQuery.append("AND     OB.OBLIGATION_ID = SO.OBLIGATION_ID ");
      sbTaskQuery.append("AND     OT.OBLIGATION_ID = OB.OBLIGATION_ID ");
      sbTaskQuery.append("AND     TASK.TASK_ID = OT.TASK_ID ");

      // Add filter for entity
      if (!entityRowIdList.equals("")) {
        sbTaskQuery.append("AND OB.ENTITY_ID = KV.ENTITY_ID ");
        sbTaskQuery.append("AND OB.ENTITY_ROW_ID = KV.ENTITY_ROW_ID ");
        sbTaskQuery.append("AND KV.ENTITY_ROW_ID IN (" + getParameterMarkers(entityRowIdList.split(",").length) + ") ");
        sbTaskQuery.append("AND OB.ENTITY_ID = EN.ENTITY_ID ");
        sbTaskQuery.append("AND EN.PRIMARY_ENTITY_FG = 1 ");
      }
      
      if (!reportObligationStatus.equals("") && !reportObligationStatus.equals("A"))
        sbTaskQuery.append("AND SO.OBLIGATION_STATUS_CD = ? ");
      
      // Add View filter to query
      addProfileFilterForTasks(tid, sbTaskQuery , queryData.getProfile(), userId);

      sbTaskQuery.append("ORDER BY TASK.TASK_REASON_CD ");
      
      ps = new LoggableStatement(tid, dbCon, sbTaskQuery.toString());
      int iCounter = 1;
      ps.setInt(iCounter++, tid);
      ps.setInt(iCounter++, tid);
      ps.setInt(iCounter++, tid);
      if (!entityRowIdList.equals("")) {
        ps.setInt(iCounter++, tid);
        ps.setInt(iCounter++, tid);
      }
      ps.setInt(iCounter++, tid);
      ps.setInt(iCounter++, tid);
      if (!entityRowIdList.equals("")) {
        for (String entityRowId : entityRowIdList.split(",")) {
          ps.setInt(iCounter++, Integer.parseInt(entityRowId.trim()));
        }
      }
      if (!reportObligationStatus.equals("") && !reportObligationStatus.equals("A")) {
        ps.setInt(iCounter++, Integer.parseInt(reportObligationStatus.trim()));
      }
      rs = ps.executeQuery();
      alStatusCounts = null;
      while (rs.next()) {
        boolean bFound = false;
        
        int iTaskStatusCode = rs.getInt("STATUS_CD");

        // do not include tasks in "withdrawn" status to task metrics
        if (iTaskStatusCode == 5) 
           continue;  // withdrawn
        
        
        iRowsSize = alTaskTypeStatusCounts.size();

        //get task reason code
        String sTaskReasonCd = rs.getString("TASK_REASON_CD");
        sTaskReasonCd =
            (sTaskReasonCd == null || sTaskReasonCd.trim().length() == 0 ? "n/a" : sTaskReasonCd);
        reasonCodeIdx = 0;
        
        Date dtExpectedEndDt = rs.getDate("EXPECTED_END_DATE_DT");
        boolean bImmediateFlag = VRMUtility.convertToBoolean(emptyStringToNull(rs.getString("IMMEDIATE_FG"))) 
        		|| VRMUtility.convertToBoolean(emptyStringToNull(rs.getString("READY_FG")));
        boolean bRunningSchedule = (rs.getInt("SCHEDULE_STATUS_CD") == 2);
        
        //determine if reason code already added to array list
        for (int k = 0; k < iRowsSize; k++) {
          ArrayList<String> tmpStats = alTaskTypeStatusCounts.get(k);
          String sTmpReasonCode = tmpStats.get(7);
          if (sTmpReasonCode != null && sTmpReasonCode.equalsIgnoreCase(sTaskReasonCd))
          {
            bFound = true;
            reasonCodeIdx = k;
            break;
          }
        }
        if (!bFound) {
          //create new struct to hold count array
          alStatusCounts = new ArrayList<String>();
          for (int z = 0; z < NUM_COLS; z++) {
            alStatusCounts.add(z, "" + 0);
          }
          //add the array to the reason code struct 
          alTaskTypeStatusCounts.add(alStatusCounts);
          reasonCodeIdx = alTaskTypeStatusCounts.size() - 1; //keep track of the index
        }
        //get the proper struct index
        alStatusCounts = alTaskTypeStatusCounts.get(reasonCodeIdx);

        // Populate the struct reason code and reason id index locations
        alStatusCounts.set(7, "" + sTaskReasonCd);
        int reasonCodeId = -1;
        if (!sTaskReasonCd.equals("n/a"))
            reasonCodeId = wfReasonCodeHelper.getReasonIdForCode(sTaskReasonCd);
        alStatusCounts.set(8, "" + reasonCodeId);

        addOneCountToStatus(iTaskStatusCode, dtExpectedEndDt, alStatusCounts, bImmediateFlag, bRunningSchedule, iTaskUrgency);

      } 
   
      rs.close();
      rs = null;
      ps.close();
      ps = null;
   
      iRowsSize = alTaskTypeStatusCounts.size();
      for (int k = 0; k < iRowsSize; k++) {
        ArrayList<String> tmpStats = alTaskTypeStatusCounts.get(k);
        String sTmpSchedName = tmpStats.get(7);
        if (sTmpSchedName != null && sTmpSchedName.equalsIgnoreCase("n/a")) {
          // move 'n/a' to the end of the array
          alTaskTypeStatusCounts.remove(k);
          alTaskTypeStatusCounts.add(tmpStats);
        }
      }
      return alTaskTypeStatusCounts;
      
    } catch (SQLException exception) {
      String errText = VRMUtility.getTenancyPrefix(tid)
      		+ "SQLException in: getTaskScheduleStatusCount() method of ProcessControlDAO. ERROR: "
          + exception.getMessage() + "; CODE: " + exception.getErrorCode();
      logManager.error(errText, exception);
      throw new VermilionFatalException(errText, 10);
      
    }  catch (ParseException pe) {
        String errText = VRMUtility.getTenancyPrefix(tid)
        		+ "[getTaskScheduleStatusCount] Problem parsing a date. ERROR: " + pe.getMessage();
        logManager.error(errText, pe);
        throw new VermilionFatalException(errText, 10);
        
      }  finally {
      if (rs != null) {
        try {
          rs.close();
        } catch (SQLException sqle) {
          // Nothing
        }
      }

      if (ps != null) {
        try {
          ps.close();
        } catch (SQLException sqle) {
          // Nothing
        }
      }

    }
  }



  public ArrayList<ArrayList<String>> getTaskGroupStatusCount(int tid,  ProcessControlQueryData queryData)
      throws VermilionNonFatalException, VermilionFatalException {


	LoggableStatement ps = null;
	ResultSet rs = null;
    
    ArrayList<ArrayList<String>> alTaskTypeStatusCounts = new ArrayList<ArrayList<String>>();
    ArrayList<String> alStatusCounts = null;

    
    int userId = queryData.getUserId();
    int iTaskUrgency = -1;
    	
    // get status string
  String statusList = queryData.getScheduleStatusList();
    statusList = (statusList != null ? 
    		"'" + statusList.replace("'", "''").replaceAll(",", "','") + "'" : "");

    // get scheduleidlist string
    String scheduleIdList = queryData.getScheduleIdList();
    scheduleIdList = (scheduleIdList == null || scheduleIdList.equals("") ? 
    		"" : "'" + scheduleIdList.replace("'", "''").replaceAll(",", "','") + "'");

    // get obligation idList string
    String obligationIdList = queryData.getObligationIdList();

    // get tasksincl idList string    	
    String tasksInclList = queryData.getTasksIncluded();
    tasksInclList = (tasksInclList == null || tasksInclList.equals("") ? 
    		"" : tasksInclList.replaceAll(",", "','"));

    	// get tasksdetail list string
    String tasksInclDetailList = queryData.getTasksIncludedDetail();
    tasksInclDetailList = (tasksInclDetailList == null || 
    		tasksInclDetailList.equals("")? "" : "'" + tasksInclDetailList.replaceAll(",", "','") + "'");
        
    // get entity id string
    String entityRowIdList = queryData.getEntityIdList();
    entityRowIdList = (entityRowIdList == null ? "" : entityRowIdList.trim());


    // get reportObligationStatus
    String reportObligationStatus = queryData.getReportObligationStatus();
    reportObligationStatus = (reportObligationStatus == null ? "" : reportObligationStatus);
    
    
    // get taskUrgency
    String taskUrgency = queryData.getTasksUrgency();
    taskUrgency = (taskUrgency == null || taskUrgency.equals("") ? 
    		"" : taskUrgency.replaceAll(",", "','"));

   if (taskUrgency != null) 
       iTaskUrgency = evalTaskUrgency(taskUrgency);
    	
    try {

      // Initialize temp array
      for (int xx = 0; xx < 4; xx++) {
        alStatusCounts = new ArrayList<String>();
        for (int yy = 0; yy < 7; yy++) {
          alStatusCounts.add(yy, "" + 0);
        }
        alTaskTypeStatusCounts.add(xx, alStatusCounts);
      }



      // Task query
      StringBuilder sbTaskQuery = new StringBuilder();
      sbTaskQuery.append("SELECT  DISTINCT TASK.TASK_ID, ");
      sbTaskQuery.append("        TASK.TASK_TYPE_CD, ");
      sbTaskQuery.append("        TASK.STATUS_CD, ");
      sbTaskQuery.append("        TASK.EXPECTED_END_DATE_DT, ");
      sbTaskQuery.append("        SCHED.SCHEDULE_STATUS_CD, ");
      sbTaskQuery.append("        TASK.IMMEDIATE_FG, ");
      sbTaskQuery.append("        TASK.READY_FG ");
      sbTaskQuery.append("FROM    TBL_WF_TASKS TASK, ");
      sbTaskQuery.append("        TBL_WF_SCHEDULE SCHED, ");
      sbTaskQuery.append("        TBL_WF_SCHEDULE_OBLIGATION SO, ");
      if (!entityRowIdList.equals("")) {
        sbTaskQuery.append("TBL_ENTITY_KEY_VALUES KV, TBL_ENTITY EN, ");
      }
      sbTaskQuery.append("        TBL_WF_OBLIGATION OB, ");
      sbTaskQuery.append("        TBL_WF_OBLIGATION_TASK OT ");
      sbTaskQuery.append("WHERE   TASK.TID = ? ");
      sbTaskQuery.append("AND     SCHED.TID = ?  ");
      sbTaskQuery.append("AND     SO.TID = ?  ");
      if (!entityRowIdList.equals("")) {
        sbTaskQuery.append("AND      KV.TID = ?  ");
        sbTaskQuery.append("AND      EN.TID = ?  ");
      }
      sbTaskQuery.append("AND     OB.TID = ?  ");
      sbTaskQuery.append("AND     OT.TID = ?  ");
      sbTaskQuery.append("AND     SCHED.SCHEDULE_ID = TASK.SCHEDULE_ID ");
      sbTaskQuery.append("AND     SCHED.SCHEDULE_STATUS_CD IN (" + statusList + ") ");
      sbTaskQuery.append(scheduleIdList.equals("") ? "" : " AND SCHED.SCHEDULE_ID IN (" + scheduleIdList + ") ");
      sbTaskQuery.append(getObligationSelectionFilter(obligationIdList));
      sbTaskQuery.append("AND     SO.SCHEDULE_ID = SCHED.SCHEDULE_ID ");
      sbTaskQuery.append("AND     OB.OBLIGATION_ID = SO.OBLIGATION_ID ");
      sbTaskQuery.append("AND     OT.OBLIGATION_ID = OB.OBLIGATION_ID ");
      sbTaskQuery.append("AND     TASK.TASK_ID = OT.TASK_ID ");
      if (!entityRowIdList.equals("")) {
        sbTaskQuery.append("AND OB.ENTITY_ID = KV.ENTITY_ID ");
        sbTaskQuery.append("AND OB.ENTITY_ROW_ID = KV.ENTITY_ROW_ID ");
        sbTaskQuery.append("AND KV.ENTITY_ROW_ID IN (" + getParameterMarkers(entityRowIdList.split(",").length) + ") ");
        sbTaskQuery.append("AND OB.ENTITY_ID = EN.ENTITY_ID ");
        sbTaskQuery.append("AND EN.PRIMARY_ENTITY_FG = 1 ");
      }

      if (!reportObligationStatus.equals("") && !reportObligationStatus.equals("A")) {
        sbTaskQuery.append("AND SO.OBLIGATION_STATUS_CD = ? ");
      }
      
      // Add View filter to query
      addProfileFilterForTasks(tid, sbTaskQuery , queryData.getProfile(), userId);

      
      ps = new LoggableStatement(tid, dbCon, sbTaskQuery.toString());
      int iCounter = 1;
      ps.setInt(iCounter++, tid);
      ps.setInt(iCounter++, tid);
      ps.setInt(iCounter++, tid);
      if (!entityRowIdList.equals("")) {
        ps.setInt(iCounter++, tid);
        ps.setInt(iCounter++, tid);
      }
      ps.setInt(iCounter++, tid);
      ps.setInt(iCounter++, tid);
      if (!entityRowIdList.equals("")) {
        for (String entityRowId : entityRowIdList.split(",")) {
          ps.setInt(iCounter++, Integer.parseInt(entityRowId.trim()));
        }
      }
      if (!reportObligationStatus.equals("") && !reportObligationStatus.equals("A")) {
        ps.setInt(iCounter++, Integer.parseInt(reportObligationStatus.trim()));
      }
      rs = ps.executeQuery();
      alStatusCounts = null;
      while (rs.next()) {
        int iTaskTypeCode = rs.getInt("TASK_TYPE_CD");
        int iTaskStatusCode = rs.getInt("STATUS_CD");

        // do not include tasks in "withdrawn" status to task metrics
        if (iTaskStatusCode == 5) 
           continue;  // withdrawn
        
        
        Date dtExpectedEndDt = rs.getDate("EXPECTED_END_DATE_DT");
        boolean bImmediateFlag = VRMUtility.convertToBoolean(emptyStringToNull(rs.getString("IMMEDIATE_FG")))
        		|| VRMUtility.convertToBoolean(emptyStringToNull(rs.getString("READY_FG")));
        boolean bRunningSchedule = (rs.getInt("SCHEDULE_STATUS_CD") == 2);

        // Map the task type code to its group (1-4); unknown types stay 0 and are not counted
        int iGroupCode = 0;
        if (iTaskTypeCode == 12)
          iGroupCode = 4;
        else if 
        ((iTaskTypeCode == 9) || 
            (iTaskTypeCode == 1) ||
            (iTaskTypeCode == 8) ||
            (iTaskTypeCode == 3) ||
            (iTaskTypeCode == 2) ||
            (iTaskTypeCode == 16))
          iGroupCode = 1;
        else if 
        ((iTaskTypeCode == 10) || 
            (iTaskTypeCode == 4) ||
            (iTaskTypeCode == 13) ||
            (iTaskTypeCode == 5))
          iGroupCode = 2;
        else if 
        ((iTaskTypeCode == 11) || 
            (iTaskTypeCode == 17) ||
            (iTaskTypeCode == 6) ||
            (iTaskTypeCode == 14) ||
            (iTaskTypeCode == 7) ||
            (iTaskTypeCode == 15))
          iGroupCode = 3;
        
        // Count it to the proper group
        if (iGroupCode > 0) {
          alStatusCounts = alTaskTypeStatusCounts.get(iGroupCode - 1);
          addOneCountToStatus(iTaskStatusCode, dtExpectedEndDt, alStatusCounts, bImmediateFlag, bRunningSchedule, iTaskUrgency);
        }

      } 

      rs.close();
      rs = null;
      ps.close();
      ps = null;

      return alTaskTypeStatusCounts;
      
    }  catch (SQLException exception) {
        String errText = VRMUtility.getTenancyPrefix(tid)
        		+ "SQLException in: getTaskScheduleStatusCount() method of ProcessControlDAO. ERROR: "
          + exception.getMessage() + "; CODE: " + exception.getErrorCode();
        logManager.error(errText, exception);
        throw new VermilionFatalException(errText, 10);
        
      }  catch (ParseException pe) {
          String errText = VRMUtility.getTenancyPrefix(tid)
          		+ "[getTaskScheduleStatusCount] Problem parsing a date. ERROR: " + pe.getMessage();
          logManager.error(errText, pe);
          throw new VermilionFatalException(errText, 10);
          
      }  finally {
      if (rs != null) {
        try {
          rs.close();
        } catch (SQLException sqle) {
          //Nothing
        }
      }

      if (ps != null) {
        try {
          ps.close();
        } catch (SQLException sqle) {
          // Nothing
        }
      }

    }
  }

  private static String getParameterMarkers(int count) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < count; i++) {
      if (i > 0) {
        sb.append(", ");
      }
      sb.append('?');
    }
    return sb.toString();
  }

    /**
     * This method will return all of the status counts for all task types.
     *
     * @param tid              the tenancy id
     * @param queryData        a valid <code>ProcessControlQueryData</code> object that
     *                         contains all of the input data that is used to further
     *                         restrict the task query to just the set of tasks that the
     *                         user is interested in
     * @return                 a <code>ArrayList</code> object of <code>String</code>
     *                         lists for each task type and each task status
     */
    public ArrayList<ArrayList<String>> getTaskTypeStatusCount(int tid, ProcessControlQueryData queryData)
        throws VermilionNonFatalException, VermilionFatalException {

        LoggableStatement ps = null;
        ResultSet rs = null;
        int iTaskTypeCode = -1;
        int iTaskStatusCode = -1;
        ArrayList<ArrayList<String>>  alTaskTypeStatusCounts = new ArrayList<ArrayList<String>>();
        ArrayList<String> alStatusCounts = null;
        Date dtExpectedEndDt = null;
        boolean bImmediateFlag = false;
        boolean bRunningSchedule = false;
        StringBuilder sbTaskQuery = null;
        int userId = queryData.getUserId();
        int iTaskUrgency = -1;

        String statusList = queryData.getScheduleStatusList();
        statusList = statusList != null ? "'" + statusList.replace("'", "''").replaceAll(",", "','") + "'" : "";

        String scheduleIdList = queryData.getScheduleIdList();
        scheduleIdList = (scheduleIdList != null && !scheduleIdList.equals("")) ?
            "'" + scheduleIdList.replace("'", "''").replaceAll(",", "','") + "'" : "";

        String obligationIdList = queryData.getObligationIdList();

        String tasksInclList = queryData.getTasksIncluded();
        tasksInclList = (tasksInclList != null && !tasksInclList.equals("")) ? tasksInclList.replaceAll(",", "','") : "";

        String tasksInclDetailList = queryData.getTasksIncludedDetail();
        tasksInclDetailList = (tasksInclDetailList != null && !tasksInclDetailList.equals("")) ?
            "'" + tasksInclDetailList.replaceAll(",", "','") + "'" : "";

        String entityRowIdList = queryData.getEntityIdList();
        entityRowIdList = entityRowIdList == null ? "" : entityRowIdList.trim();

        String reportObligationStatus = queryData.getReportObligationStatus();
        reportObligationStatus = reportObligationStatus == null ? "" : reportObligationStatus;

        String taskUrgency = queryData.getTasksUrgency();
        taskUrgency = (taskUrgency != null && !taskUrgency.equals("")) ? taskUrgency.replaceAll(",", "','") : "";
        if(taskUrgency != null) {
            iTaskUrgency = evalTaskUrgency(taskUrgency);
        }

        try {
            // Initialize
            for(int xx=0; xx < 17; xx++) {
                alStatusCounts = new ArrayList<String>();
                for(int yy=0; yy <7; yy++) {
                    alStatusCounts.add(yy, "0");
                }
                alTaskTypeStatusCounts.add(xx, alStatusCounts);
            }

            // First, select all tasks that satisfy the input parameters
            sbTaskQuery = new StringBuilder();
            sbTaskQuery.append("SELECT  DISTINCT TASK.TASK_ID, ");
            sbTaskQuery.append("        TASK.TASK_TYPE_CD, ");
            sbTaskQuery.append("        TASK.STATUS_CD, ");
            sbTaskQuery.append("        TASK.EXPECTED_END_DATE_DT, ");
            sbTaskQuery.append("        SCHED.SCHEDULE_STATUS_CD, ");
            sbTaskQuery.append("        TASK.IMMEDIATE_FG, ");
            sbTaskQuery.append("        TASK.READY_FG ");
            sbTaskQuery.append("FROM    TBL_WF_TASKS TASK, ");
            sbTaskQuery.append("        TBL_WF_SCHEDULE SCHED, ");
            sbTaskQuery.append("        TBL_WF_SCHEDULE_OBLIGATION SO, ");
            if (!entityRowIdList.equals("")) {
                sbTaskQuery.append("TBL_ENTITY_KEY_VALUES KV, TBL_ENTITY EN, ");
            }
            sbTaskQuery.append("        TBL_WF_OBLIGATION OB, ");
            sbTaskQuery.append("        TBL_WF_OBLIGATION_TASK OT ");
            sbTaskQuery.append("WHERE   TASK.TID = ? ");
            sbTaskQuery.append("AND     SCHED.TID = ? ");
            sbTaskQuery.append("AND     SO.TID = ? ");
            if (!entityRowIdList.equals("")) {
                sbTaskQuery.append("AND     KV.TID = ? ");
                sbTaskQuery.append("AND     EN.TID = ? ");
            }
            sbTaskQuery.append("AND     OB.TID = ? ");
            sbTaskQuery.append("AND     OT.TID = ? ");
            sbTaskQuery.append("AND     SCHED.SCHEDULE_ID = TASK.SCHEDULE_ID ");
            sbTaskQuery.append("AND     SCHED.SCHEDULE_STATUS_CD IN (" + statusList + ") ");
            sbTaskQuery.append(scheduleIdList.equals("") ? "" :
                " AND SCHED.SCHEDULE_ID IN (" + scheduleIdList + ") ");
            sbTaskQuery.append(getObligationSelectionFilter(obligationIdList));
            sbTaskQuery.append("AND     SO.SCHEDULE_ID = SCHED.SCHEDULE_ID ");
            sbTaskQuery.append("AND     OB.OBLIGATION_ID = SO.OBLIGATION_ID ");
            sbTaskQuery.append("AND     OT.OBLIGATION_ID = OB.OBLIGATION_ID ");
            sbTaskQuery.append("AND     TASK.TASK_ID = OT.TASK_ID ");
            if (!entityRowIdList.equals("")) {
                sbTaskQuery.append("AND OB.ENTITY_ID = KV.ENTITY_ID ");
                sbTaskQuery.append("AND OB.ENTITY_ROW_ID = KV.ENTITY_ROW_ID ");
                sbTaskQuery.append(
                    entityRowIdList.equals("") ? "" :
                    "AND KV.ENTITY_ROW_ID IN (" + placeholders(splitAndTrimList(entityRowIdList).length) + ") ");
                sbTaskQuery.append("AND OB.ENTITY_ID = EN.ENTITY_ID ");
                sbTaskQuery.append("AND EN.PRIMARY_ENTITY_FG = 1 ");
            }
            // "A" means all obligation statuses, so no filter is added
            if(!reportObligationStatus.equals("") && !reportObligationStatus.equals("A")) {
                sbTaskQuery.append("AND SO.OBLIGATION_STATUS_CD = ? ");
            }

            // Add the profile filter
            addProfileFilterForTasks(tid, sbTaskQuery, queryData.getProfile(), userId);

            // Run the query
            ps = new LoggableStatement(tid, dbCon, sbTaskQuery.toString());

            int iCounter = 1;
            ps.setInt(iCounter++, tid);
            ps.setInt(iCounter++, tid);
            ps.setInt(iCounter++, tid);
            if (!entityRowIdList.equals("")) {
                ps.setInt(iCounter++, tid);
                ps.setInt(iCounter++, tid);
            }
            ps.setInt(iCounter++, tid);
            ps.setInt(iCounter++, tid);
            if (!entityRowIdList.equals("")) {
                for (String entityRowId : splitAndTrimList(entityRowIdList)) {
                    ps.setString(iCounter++, entityRowId);
                }
            }
            if(!reportObligationStatus.equals("") && !reportObligationStatus.equals("A")) {
                ps.setString(iCounter++, reportObligationStatus);
            }

            rs = ps.executeQuery();
            alStatusCounts = null;

            // Now, we need to keep the various type codes in a specific range.
            while (rs.next()) {
                iTaskTypeCode = rs.getInt("TASK_TYPE_CD");
                iTaskStatusCode= rs.getInt("STATUS_CD");

                // Skip tasks with status code 5
                if(iTaskStatusCode == 5) {
                    continue;
                }

                // Read the values used for the counts
                dtExpectedEndDt = rs.getDate("EXPECTED_END_DATE_DT");
                bImmediateFlag = VRMUtility.convertToBoolean(emptyStringToNull(rs.getString("IMMEDIATE_FG"))) ||
                    VRMUtility.convertToBoolean(emptyStringToNull(rs.getString("READY_FG")));
                bRunningSchedule = rs.getInt("SCHEDULE_STATUS_CD") == 2;

                if(iTaskTypeCode == 9) {
                    iTaskTypeCode = 1;
                } else if(iTaskTypeCode == 1) {
                    iTaskTypeCode = 2;
                } else if(iTaskTypeCode == 8) {
                    iTaskTypeCode = 3;
                } else if(iTaskTypeCode == 3) {
                    iTaskTypeCode = 4;
                } else if(iTaskTypeCode == 2) {
                    iTaskTypeCode = 5;
                } else if(iTaskTypeCode == 4) {
                    iTaskTypeCode = 6;
                } else if(iTaskTypeCode == 5) {
                    iTaskTypeCode = 7;
                } else if(iTaskTypeCode == 6) {
                    iTaskTypeCode = 8;
                } else if(iTaskTypeCode == 7) {
                    iTaskTypeCode = 9;
                } else if(iTaskTypeCode == 10) {
                    iTaskTypeCode = 12;
                } else if(iTaskTypeCode == 11) {
                    iTaskTypeCode = 13;
                } else if(iTaskTypeCode == 12) {
                    iTaskTypeCode = 14;
                } else if(iTaskTypeCode == 13) {
                    iTaskTypeCode = 10;
                } else if(iTaskTypeCode == 14) {
                    iTaskTypeCode = 11;
                } else if(iTaskTypeCode == 15) {
                    iTaskTypeCode = 15;
                } else if(iTaskTypeCode == 16) {
                    iTaskTypeCode = 16;
                } else if(iTaskTypeCode == 17) {
                    iTaskTypeCode = 17;
                }

                alStatusCounts = alTaskTypeStatusCounts.get(iTaskTypeCode - 1);

                // Now, bump the counter for the appropriate Task Type and Status
                addOneCountToStatus(iTaskStatusCode, dtExpectedEndDt, alStatusCounts, bImmediateFlag,
                    bRunningSchedule, iTaskUrgency);
            }

            // Clean up objects
            rs.close();
            rs = null;
            ps.close();
            ps = null;

            return alTaskTypeStatusCounts;

        } catch (SQLException exception) {
            String errText = VRMUtility.getTenancyPrefix(tid) +
                "SQLException in: getTaskTypeStatusCount() method of ProcessControlDAO. " +
                "ERROR: " + exception.getMessage() + "; CODE: " + exception.getErrorCode();
            logManager.error(errText, exception);
            throw new VermilionFatalException(errText, 10);

        } catch(ParseException pe) {
            String errText = VRMUtility.getTenancyPrefix(tid) +
                "[getTaskTypeStatusCount] Problem parsing a date. " + "ERROR: " + pe.getMessage();
            logManager.error(errText, pe);
            throw new VermilionFatalException(errText, 10);
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException exception) {
                    // Only if we know something went wrong before we get here,
                    // would we need to know about this
                }
            }
            if (ps != null) {
                try {
                    ps.close();
                } catch (SQLException exception) {
                    // Only if we know something went wrong before we get here,
                    // would we need to know about this
                }
            }
        }

    }


    /**
     * This method will return all of the status counts for all assigned Roles.
     *
     * @param tid              the tenancy id
     * @param queryData        a valid <code>ProcessControlQueryData</code> object that
     *                         contains all of the input data that is used to further
     *                         restrict the task query to just the set of tasks that the
     *                         user is interested in
     * @return                 a <code>ArrayList</code> object of <code>String</code>
     *                         lists for each role and each task status
     */
    public ArrayList<ArrayList<String>> getTaskRoleStatusCount(int tid, ProcessControlQueryData queryData)
        throws VermilionNonFatalException, VermilionFatalException {

        LoggableStatement ps = null;
        ResultSet rs = null;
        int iTaskStatusCode = -1;
        ArrayList<ArrayList<String>> alTaskTypeStatusCounts = new ArrayList<ArrayList<String>>();
        ArrayList<String> alStatusCounts = null;
        Date dtExpectedEndDt = null;
        boolean bImmediateFlag = false;
        boolean bRunningSchedule = false;
        StringBuilder sbTaskQuery = null;
        int userId = queryData.getUserId();
        int iTaskUrgency = -1;

        String statusList = queryData.getScheduleStatusList();
        statusList = statusList != null ? "'" + statusList.replace("'", "''").replaceAll(",", "','") + "'" : "";

        String scheduleIdList = queryData.getScheduleIdList();
        scheduleIdList = (scheduleIdList != null && !scheduleIdList.equals("")) ?
            "'" + scheduleIdList.replace("'", "''").replaceAll(",", "','") + "'" : "";

        String obligationIdList = queryData.getObligationIdList();

        String tasksInclList = queryData.getTasksIncluded();
        tasksInclList = (tasksInclList != null && !tasksInclList.equals("")) ? tasksInclList.replaceAll(",", "','") : "";

        String tasksInclDetailList = queryData.getTasksIncludedDetail();
        tasksInclDetailList = (tasksInclDetailList != null && !tasksInclDetailList.equals("")) ?
            "'" + tasksInclDetailList.replaceAll(",", "','") + "'" : "";

        String entityRowIdList = queryData.getEntityIdList();
        entityRowIdList = entityRowIdList == null ? "" : entityRowIdList.trim();

        String reportObligationStatus = queryData.getReportObligationStatus();
        reportObligationStatus = reportObligationStatus == null ? "" : reportObligationStatus;

        String taskUrgency = queryData.getTasksUrgency();
        taskUrgency = (taskUrgency != null && !taskUrgency.equals("")) ? taskUrgency.replaceAll(",", "','") : "";
        if(taskUrgency != null) {
            iTaskUrgency = evalTaskUrgency(taskUrgency);
        }

        try {
            final int NUM_COLS = 9;
            int iRowsSize = 0;

            // Note that the method will NOT initialize arraylists for each of the Roles.
            // The reason is that we cannot know ahead of time what this will be. Thus,
            // we will have to fill the arraylist automatically as new roles pop up.

            // First, select all tasks that satisfy the input parameters
            sbTaskQuery = new StringBuilder();
            sbTaskQuery.append("SELECT  DISTINCT ROL.ROLE_NM, ");
            sbTaskQuery.append("        ROL.ROLE_TYPE_FG, ");
            sbTaskQuery.append("        TASK.TASK_ID, ");
            sbTaskQuery.append("        TASK.STATUS_CD, ");
            sbTaskQuery.append("        TASK.EXPECTED_END_DATE_DT, ");
            sbTaskQuery.append("        ROL.ROLE_ID, ");
            sbTaskQuery.append("        SCHED.SCHEDULE_STATUS_CD, ");
            sbTaskQuery.append("        TASK.IMMEDIATE_FG, ");
            sbTaskQuery.append("        TASK.READY_FG ");
            sbTaskQuery.append("FROM    TBL_WF_TASKS TASK, ");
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
            sbTaskQuery.append("AND     TASK.CURRENT_ROLE_ID = ROL.ROLE_ID ");
            sbTaskQuery.append("AND     SCHED.SCHEDULE_ID = TASK.SCHEDULE_ID ");
            sbTaskQuery.append("AND     SCHED.SCHEDULE_STATUS_CD IN (" + statusList + ") ");
            sbTaskQuery.append(
                scheduleIdList.equals("") ? "" : "AND SCHED.SCHEDULE_ID IN (" + scheduleIdList + ") ");
            sbTaskQuery.append(getObligationSelectionFilter(obligationIdList));
            sbTaskQuery.append("AND     SO.SCHEDULE_ID = SCHED.SCHEDULE_ID ");
            sbTaskQuery.append("AND     OB.OBLIGATION_ID = SO.OBLIGATION_ID ");
            sbTaskQuery.append("AND     OT.OBLIGATION_ID = OB.OBLIGATION_ID ");
            sbTaskQuery.append("AND     TASK.TASK_ID = OT.TASK_ID ");
            if (!entityRowIdList.equals("")) {
                sbTaskQuery.append("AND OB.ENTITY_ID = KV.ENTITY_ID ");
                sbTaskQuery.append("AND OB.ENTITY_ROW_ID = KV.ENTITY_ROW_ID ");
                sbTaskQuery.append(entityRowIdList.equals("") ?
                    "" : "AND KV.ENTITY_ROW_ID IN (" + placeholders(splitAndTrimList(entityRowIdList).length) + ") ");
                sbTaskQuery.append("AND OB.ENTITY_ID = EN.ENTITY_ID ");
                sbTaskQuery.append("AND EN.PRIMARY_ENTITY_FG = 1 ");
            }
            // "A" means all obligation statuses, so no filter is added
            if(!reportObligationStatus.equals("") && !reportObligationStatus.equals("A")) {
                sbTaskQuery.append("AND SO.OBLIGATION_STATUS_CD = ? ");
            }

            // Add the profile filter
            addProfileFilterForTasks(tid, sbTaskQuery, queryData.getProfile(), userId);

            sbTaskQuery.append("ORDER BY ROL.ROLE_NM ");

            // Run the query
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

            if (!entityRowIdList.equals("")) {
                for (String entityRowId : splitAndTrimList(entityRowIdList)) {
                    ps.setString(iCounter++, entityRowId);
                }
            }
            if(!reportObligationStatus.equals("") && !reportObligationStatus.equals("A")) {
                ps.setString(iCounter++, reportObligationStatus);
            }

            rs = ps.executeQuery();
            alStatusCounts = null;

            while (rs.next()) {
                iTaskStatusCode = rs.getInt("STATUS_CD");

                // Skip tasks with status code 5
                if(iTaskStatusCode == 5) {
                    continue;
                }

                iRowsSize = alTaskTypeStatusCounts.size();
                String sRoleName = emptyStringToNull(rs.getString("ROLE_NM"));
                int iRoleId = rs.getInt("ROLE_ID");

                int roleType = rs.getInt("ROLE_TYPE_FG");

                // Tasks whose role is not a system role are counted as unassigned
                if(roleType != CommonConstants.ROLE_TYPE_SYSTEM) {
                    sRoleName = "Unassigned";
                    iRoleId = 0;
                }

                // Check if the role is already in the bucket
                boolean bFound = false;
                int iRoleIdx = 0;
                for(int k=0; k < iRowsSize; k++) {
                    ArrayList<String> tmpStats = alTaskTypeStatusCounts.get(k);

                    String sTmpRoleName = tmpStats.get(7);
                    if(sTmpRoleName.equalsIgnoreCase(sRoleName)) {
                        bFound = true;
                        iRoleIdx = k;
                        break;
                    }
                }

                // If this is a new role, then create the arraylist, initialize
                // it, and then add the new array as the next row in the arraylist
                if(!bFound) {
                    alStatusCounts = new ArrayList<String>();
                    for(int z=0; z < NUM_COLS; z++) {
                        alStatusCounts.add(z, "0");
                    }
                    alTaskTypeStatusCounts.add(alStatusCounts);

                    iRoleIdx = alTaskTypeStatusCounts.size() - 1;
                }

                // Index 7 holds the role name, index 8 the role id
                alStatusCounts = alTaskTypeStatusCounts.get(iRoleIdx);
                alStatusCounts.set(7, sRoleName);
                alStatusCounts.set(8, iRoleId +"");

                // Read the values used for the counts
                dtExpectedEndDt = rs.getDate("EXPECTED_END_DATE_DT");
                bImmediateFlag = VRMUtility.convertToBoolean(emptyStringToNull(rs.getString("IMMEDIATE_FG"))) ||
                    VRMUtility.convertToBoolean(emptyStringToNull(rs.getString("READY_FG")));
                bRunningSchedule = rs.getInt("SCHEDULE_STATUS_CD") == 2;

                // Now, bump the counter for the appropriate Role and Status
                addOneCountToStatus(iTaskStatusCode, dtExpectedEndDt, alStatusCounts, bImmediateFlag,
                    bRunningSchedule, iTaskUrgency);
            }

            // Clean up objects
            rs.close();
            rs = null;
            ps.close();
            ps = null;

            return alTaskTypeStatusCounts;

        } catch (SQLException exception) {
            String errText = VRMUtility.getTenancyPrefix(tid) +
                "SQLException in: getTaskRoleStatusCount() method of ProcessControlDAO. " +
                "ERROR: " + exception.getMessage() + "; CODE: " + exception.getErrorCode();
            logManager.error(errText, exception);
            throw new VermilionFatalException(errText, 10);

        } catch(ParseException pe) {
            String errText = VRMUtility.getTenancyPrefix(tid) +
                "[getTaskRoleStatusCount] Problem parsing a date. " + "ERROR: " + pe.getMessage();
            logManager.error(errText, pe);
            throw new VermilionFatalException(errText, 10);
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException exception) {
                    // Only if we know something went wrong before we get here,
                    // would we need to know about this
                }
            }
            if (ps != null) {
                try {
                    ps.close();
                } catch (SQLException exception) {
                    // Only if we know something went wrong before we get here,
                    // would we need to know about this
                }
            }
        }
    }

    private static String[] splitAndTrimList(String list) {
        String[] items = list.split(",");
        for (int i = 0; i < items.length; i++) {
            items[i] = items[i].trim();
        }
        return items;
    }

	/*
	 * Data Access Object for the process control task queries.
	 */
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

	/*
	 * Builds and runs tenant-scoped SQL over the workflow schedule, obligation and task tables to
	 * produce two summaries: task counts per status, split by due date, and report obligation counts
	 * per status code. Both public methods turn comma-separated filters from ProcessControlQueryData
	 * into '?' lists with splitList and toPlaceholders. They then bind values in exactly the order
	 * those placeholders were appended. The connection dbCon and the profile filter helpers come from
	 * WfTasksHelperDAO. getTaskStatusStatusCount passes each row to addOneCountToStatus, which
	 * increments one cell of a nine-slot string row; getReportObligationTotals pads its grouped counts
	 * so codes 1 to 7 each appear.
	 */
	/*
	 * Holds no per-call state beyond the logger and the inherited connection; each query method opens
	 * its own statement and result set and closes them before returning.
	 */
	/**
	 * Returns one nine-slot row per distinct task status description. Slots 0 to 6 hold counts,
	 * slot 7 the description and slot 8 the status code, all as strings. Rows appear in the order
	 * their status is first met, which follows the ORDER BY on TASK.STATUS_CD.
	 */
	public ArrayList<ArrayList<String>> getTaskStatusStatusCount(int tid, ProcessControlQueryData queryData)
	throws VermilionNonFatalException,
		   VermilionFatalException
	{
		LoggableStatement ps = null;
		ResultSet rs = null;
		ArrayList<ArrayList<String>> alTaskTypeStatusCounts = new ArrayList<ArrayList<String>> ();
		ArrayList<String> alStatusCounts = null;
		int userId = queryData.getUserId();
		int iTaskUrgency = -1;

		// A null status list yields no values, but an empty string yields one empty value, because
		// splitList keeps empty fields.
		String[] statusValues = splitList(queryData.getScheduleStatusList());

		String scheduleIdList = queryData.getScheduleIdList();
		// Guarded against the empty string so an absent schedule filter adds no IN clause and
		// binds nothing, instead of binding one empty id.
		String[] scheduleIdValues = scheduleIdList != null && !scheduleIdList.equals("") ? splitList(scheduleIdList) : new String[0];

		//Pairs of SCHEDULE_ID~OBLIGATION_ID
		String obligationIdList = queryData.getObligationIdList();

		String tasksInclList = queryData.getTasksIncluded();
		tasksInclList = tasksInclList != null && !tasksInclList.equals("") ? tasksInclList.replaceAll(",", "','") : "";

		String tasksInclDetailList = queryData.getTasksIncludedDetail();
		tasksInclDetailList = tasksInclDetailList != null && !tasksInclDetailList.equals("") ? "'" + tasksInclDetailList.replaceAll(",", "','") + "'" : "";

		String entityRowIdList = queryData.getEntityIdList();
		// Trimming makes a whitespace-only list count as empty, which keeps the entity tables out
		// of the join.
		entityRowIdList = entityRowIdList == null ? "" : entityRowIdList.trim();

		String reportObligationStatus = queryData.getReportObligationStatus();
		// Normalized so the later checks against "" and "A" never see null.
		reportObligationStatus = reportObligationStatus == null ? "" : reportObligationStatus ;
		String[] entityRowIdValues = entityRowIdList.equals("") ? new String[0] : splitTrimmedList(entityRowIdList);

		String taskUrgency = queryData.getTasksUrgency();
		taskUrgency = taskUrgency != null && !taskUrgency.equals("") ? taskUrgency.replaceAll(",", "','") : "";
		if (taskUrgency != null) {
			// A value holding several codes has been joined with ',' by now, so it matches no case
			// in evalTaskUrgency and gives -1.
			iTaskUrgency = evalTaskUrgency(taskUrgency);
		}

		try
		{

			// Width of each result row: seven counters plus the description and the code.
			int NUM_COLS = 9;
			int iRowsSize = 0;

			StringBuilder sbTaskQuery = new StringBuilder();
			// DISTINCT collapses the fan-out from joining through several obligations. Every
			// selected column belongs to the task or to its single schedule, so one row remains
			// per task.
			sbTaskQuery.append("SELECT  DISTINCT TASK.TASK_ID, ");
			sbTaskQuery.append("        TASK.STATUS_CD, ");
			sbTaskQuery.append("        TASK.EXPECTED_END_DATE_DT, ");
			sbTaskQuery.append("        SCHED.SCHEDULE_STATUS_CD, ");
			sbTaskQuery.append("        TASK.IMMEDIATE_FG, ");
			sbTaskQuery.append("        TASK.READY_FG ");
			sbTaskQuery.append("FROM    TBL_WF_TASKS TASK, ");
			sbTaskQuery.append("        TBL_WF_SCHEDULE SCHED, ");
			sbTaskQuery.append("        TBL_WF_SCHEDULE_OBLIGATION SO, ");
			// The entity tables join only when entity row ids are given. The two extra TID
			// conditions and the two extra TID binds follow the same test, so all three places
			// must change together.
			if (!entityRowIdList.equals("")) {
				sbTaskQuery.append("TBL_ENTITY_KEY_VALUES KV, TBL_ENTITY EN, ");
			}
			sbTaskQuery.append("        TBL_WF_OBLIGATION OB, ");
			sbTaskQuery.append("        TBL_WF_OBLIGATION_TASK OT ");
			sbTaskQuery.append("WHERE   SCHED.TID = ? ");
			sbTaskQuery.append("AND     TASK.TID = ? ");
			sbTaskQuery.append("AND     SO.TID = ? ");
			if (!entityRowIdList.equals("")) {
				sbTaskQuery.append("AND     KV.TID = ? ");
				sbTaskQuery.append("AND     EN.TID = ? ");
			}
			sbTaskQuery.append("AND     OB.TID = ? ");
			sbTaskQuery.append("AND     OT.TID = ? ");
			sbTaskQuery.append("AND     SCHED.SCHEDULE_ID = TASK.SCHEDULE_ID ");
			// One placeholder per status value, bound in the same order further down.
			sbTaskQuery.append("AND     SCHED.SCHEDULE_STATUS_CD IN (" + toPlaceholders(statusValues.length) + ") ");
			sbTaskQuery.append(scheduleIdValues.length == 0 ? "" : " AND SCHED.SCHEDULE_ID IN (" + toPlaceholders(scheduleIdValues.length) + ") ");
			// Pair ids are written into the SQL as integers rather than bound, so this filter adds
			// nothing to the binding sequence.
			sbTaskQuery.append(getObligationSelectionFilter(obligationIdList));
			sbTaskQuery.append("AND     SO.SCHEDULE_ID = SCHED.SCHEDULE_ID ");
			sbTaskQuery.append("AND     OB.OBLIGATION_ID = SO.OBLIGATION_ID ");
			sbTaskQuery.append("AND     OT.OBLIGATION_ID = OB.OBLIGATION_ID ");
			sbTaskQuery.append("AND     TASK.TASK_ID = OT.TASK_ID ");

			if (!entityRowIdList.equals("")) {
				sbTaskQuery.append("AND OB.ENTITY_ID = KV.ENTITY_ID ");
				sbTaskQuery.append("AND OB.ENTITY_ROW_ID = KV.ENTITY_ROW_ID ");
				sbTaskQuery.append(entityRowIdList.equals("") ? "" :  "AND KV.ENTITY_ROW_ID IN (" + toPlaceholders(entityRowIdValues.length) + ") ");
				sbTaskQuery.append("AND OB.ENTITY_ID = EN.ENTITY_ID ");
				sbTaskQuery.append("AND EN.PRIMARY_ENTITY_FG = 1 ");
			}

			// An empty status or "A" means no obligation status filter; any other value is bound
			// as the last explicit parameter.
			if (!reportObligationStatus.equals("") && !reportObligationStatus.equals("A")) {
				sbTaskQuery.append("AND SO.OBLIGATION_STATUS_CD = ? ");
			}

			// Appended after every placeholder this method binds itself.
			addProfileFilterForTasks(tid, sbTaskQuery, queryData.getProfile(), userId);

			// Grouping depends on this order: a status row is created when its first task arrives,
			// so rows come out in ascending status code order.
			sbTaskQuery.append("ORDER BY TASK.STATUS_CD ");

			ps = new LoggableStatement(tid, dbCon, sbTaskQuery.toString());

			// Binds must mirror the append order above: five or seven TIDs, then statuses,
			// schedule ids, entity row ids and finally the obligation status.
			int iCounter = 1;
			ps.setInt(iCounter++, tid);
			ps.setInt(iCounter++, tid);
			ps.setInt(iCounter++, tid);
			if (!entityRowIdList.equals("")) {
				ps.setInt(iCounter++, tid);
				ps.setInt(iCounter++, tid);
			}
			ps.setInt(iCounter++, tid);
			ps.setInt(iCounter++, tid);
			for (String statusValue : statusValues) {
				ps.setString(iCounter++, statusValue);
			}
			for (String scheduleIdValue : scheduleIdValues) {
				ps.setString(iCounter++, scheduleIdValue);
			}
			for (String entityRowIdValue : entityRowIdValues) {
				ps.setString(iCounter++, entityRowIdValue);
			}
			if (!reportObligationStatus.equals("") && !reportObligationStatus.equals("A")) {
				ps.setString(iCounter++, reportObligationStatus);
			}

			rs = ps.executeQuery();

			alStatusCounts = null;
			while (rs.next())
			{
				int iTaskStatusCode = rs.getInt("STATUS_CD");
				// Tasks with status code 5 are left out of every count.
				if (iTaskStatusCode == 5)
				{
					continue;
				}
				iRowsSize = alTaskTypeStatusCounts.size();

				String sStatusDesc = WFUtility.getTaskStatusDesc(iTaskStatusCode);
				boolean bFound = false;
				int iStatusIdx = 0;

				//Grab task due date(expected end date).
				java.sql.Date dtExpectedEndDt = rs.getDate("EXPECTED_END_DATE_DT");
				// Either flag makes the task count as immediate, but addOneCountToStatus uses this
				// only together with bRunningSchedule.
				boolean bImmediateFlag = VRMUtility.convertToBoolean(emptyStringToNull(rs.getString("IMMEDIATE_FG"))) ||
						VRMUtility.convertToBoolean(emptyStringToNull(rs.getString("READY_FG")));
				// Only schedule status 2 lets an immediate task land in the separate immediate
				// counters.
				boolean bRunningSchedule = (rs.getInt("SCHEDULE_STATUS_CD") == 2);
				//See if task status exists in our sets yet.
				for (int k = 0; k < iRowsSize; k++)
				{
					// A linear search on slot 7 merges rows case-insensitively, so two codes with
					// the same description share one row.
					ArrayList<String> tmpStats = alTaskTypeStatusCounts.get(k);
					String sTmpStatusDesc =  tmpStats.get(7);
					if (sTmpStatusDesc.equalsIgnoreCase(sStatusDesc))
					{
						bFound = true;
						iStatusIdx = k;
						break;
					}
				}
				if (!bFound)
				{
					alStatusCounts = new ArrayList<String>();

					// A new row starts as nine "0" strings, so Integer.parseInt in
					// addOneCountToStatus always has a number to read.
					for (int z = 0; z < NUM_COLS; z++)
					{
						alStatusCounts.add(z, "0");
					}

					alTaskTypeStatusCounts.add(alStatusCounts);

					iStatusIdx = alTaskTypeStatusCounts.size() - 1;
				}
				alStatusCounts = alTaskTypeStatusCounts.get(iStatusIdx);
				// Rewritten for every task. When descriptions are merged, slot 8 holds the code of
				// the last task counted.
				alStatusCounts.set(7, sStatusDesc);
				alStatusCounts.set(8, iTaskStatusCode + "");
				addOneCountToStatus(iTaskStatusCode, dtExpectedEndDt, alStatusCounts, bImmediateFlag, bRunningSchedule, iTaskUrgency);
			}

			// Closed and set to null here so the finally block does not close them a second time.
			rs.close();
			rs=null;
			ps.close();
			ps=null;

			return alTaskTypeStatusCounts;
		}
		catch (SQLException exception)
		{
			String errText = VRMUtility.getTenancyPrefix(tid) + "SQLException in: getTaskStatusStatusCount() method of ProcessControlDAO. ERROR: " + exception.getMessage() + "; CODE: " + exception.getErrorCode();
			logManager.error(errText, exception);
			// The SQL error text and vendor code are logged before being wrapped in the fatal
			// exception.
			throw new VermilionFatalException(errText, 10);
		}
		catch (ParseException pe)
		{
			// Covers the ParseException declared by addOneCountToStatus, which is mapped to the
			// same fatal code as SQL errors.
			String errText = VRMUtility.getTenancyPrefix(tid) + "[getTaskStatusStatusCount] Problem parsing a date. ERROR: " + pe.getMessage();
			logManager.error(errText, pe);
			throw new VermilionFatalException(errText, 10);
		}
		finally
		{
			if (rs != null)
			{
				try
				{
					// close the resultsets and prepared statements
					rs.close();
				}

				catch(SQLException exception)
				{ }
			}

			if (ps != null)
			{
				try
				{
					// close the resultsets and prepared statements
					ps.close();
				}

				catch(SQLException exception)
				{ }
			}
		}
	}


	/**
	 * Method getObligationSelectionFilter
	 *
	 * Input: comma-separated list of SCHEDULE_ID~OBLIGATION_ID pairs; i.e. SCHEDULE_ID=99 AND OBLIGATION_ID=11
	 *
	 * e.g.
	 *  99~11
	 *  99~33
	 *  100~11
	 *
	 * This forms the "(...) OR (...)" part of a SQL WHERE clause
	 */
	private String getObligationSelectionFilter(String obligationIdList) {
		// Example: "99~11,100~33" gives "AND ((SCHED.SCHEDULE_ID = 99 AND OB.OBLIGATION_ID = 11)
		// OR (SCHED.SCHEDULE_ID = 100 AND OB.OBLIGATION_ID = 33) ) ". A null or empty input gives
		// "", which adds no condition.
		StringBuilder filterBuf = new StringBuilder();
		if (obligationIdList != null && obligationIdList.length() > 0) {
			String [] arrObId = obligationIdList.split(",");
			for (int i = 0; i<arrObId.length; i++) {
				String [] ids = arrObId[i].split("~");
				// Entries that do not split into exactly two parts are skipped.
				if (ids.length==2) {
					int scheduleId = VRMUtility.convertToInt(ids[0], 0);
					int obligationId = VRMUtility.convertToInt(ids[1], 0);

					// Pairs whose ids do not parse to positive numbers are dropped; 0 is passed as
					// the fallback value. If every pair is dropped, the result is empty rather
					// than "AND ()".
					if (scheduleId > 0 && obligationId > 0) {
						if (filterBuf.length() == 0) {
							filterBuf.append("AND (");
						} else {
							filterBuf.append("OR ");
						}

						filterBuf.append("(SCHED.SCHEDULE_ID = " + scheduleId + " ");
						filterBuf.append("AND OB.OBLIGATION_ID = " + obligationId + ") ");
					}
				}
			}
			if (filterBuf.length() > 0) {
				filterBuf.append(") ");
			}
		}

		return filterBuf.toString();
	}

	private static String[] splitList(String list) {
		// The limit of -1 keeps trailing empty fields: "A,B," gives three values, the last one
		// empty.
		return list == null ? new String[0] : list.split(",", -1);
	}

	private static String[] splitTrimmedList(String list) {
		String[] values = splitList(list);
		for (int i = 0; i < values.length; i++) {
			// Trimming lets "10, 20" bind as "10" and "20".
			values[i] = values[i].trim();
		}
		return values;
	}

	/**
	 * Example: 3 gives "?,?,?" and 0 gives "".
	 */
	private static String toPlaceholders(int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			sb.append(i > 0 ? ",?" : "?");
		}
		return sb.toString();
	}

	/**
	 * Maps a single code to a number. Anything unrecognised, including an empty string or several
	 * joined codes, gives -1.
	 */
	private int evalTaskUrgency(String taskUrgency) {

		int iUrgency = 0;

		if (taskUrgency.equals("CO")) {
			iUrgency = 0;
		}
		else if (taskUrgency.equals("NA")) {
			iUrgency = 5;
		}
		else if (taskUrgency.equals("ND")) {
			iUrgency = 6;
		}
		else if (taskUrgency.equals("DA")) {
			iUrgency = 4;
		}
		else if (taskUrgency.equals("DU")) {
			iUrgency = 3;
		}
		else if (taskUrgency.equals("OA")) {
			iUrgency = 2;
		}
		else if (taskUrgency.equals("OU")) {
			iUrgency = 1;
		}
		else {
			iUrgency = -1;
		}

		return iUrgency;
	}

	/**
	 * Adds one to the count column of alStatusCounts that matches the task's
	 * status and its due date compared to today.
	 *
	 * @param taskStatus int
	 * @param endDate java.sql.Date
	 * @param alStatusCounts ArrayList<String>
	 * @param bImmediate
	 * @param bRunningSchedule
	 * @param urgency
	 * @throws ParseException
	 */
	private void addOneCountToStatus(int taskStatus, java.sql.Date endDate, ArrayList<String> alStatusCounts, boolean bImmediate, boolean bRunningSchedule, int urgency)
		throws ParseException
	{
		String sCurrentCount = null;
		int iUpdatedCount = 0;
		// Statuses 2 and 3 go straight to slot 0 with no due-date check.
		if (taskStatus == 2 || taskStatus == 3 )
		{
			sCurrentCount = alStatusCounts.get(0);
			iUpdatedCount = Integer.parseInt(sCurrentCount) + 1;
			alStatusCounts.set(0, iUpdatedCount + "");
		}
		//Only evaluate due dates for tasks not in status 2 or 3.
		else
		{
			//Create an evaluation 'Today' date based off the java.util.Date at the start time of 12:00 AM,
			// as that will allow all comparisons going forward to be solely dependent on only the past due
			// *date* not the time.
			java.util.Calendar calToday = java.util.Calendar.getInstance();
			// Example: at 15:30 on a given day, both this value and a task due that same day
			// become midnight of that day and compare as equal, so the task counts as due today.
			calToday.setTime(new java.util.Date());

			calToday.set(java.util.Calendar.HOUR_OF_DAY, 0);
			calToday.set(java.util.Calendar.MINUTE, 0);
			calToday.set(java.util.Calendar.SECOND, 0);
			calToday.set(java.util.Calendar.MILLISECOND, 0);

			//Truncate this task's end date to 12:00 AM as well.
			java.util.Calendar calExpectedBy = java.util.Calendar.getInstance();
			// Truncated in the same default time zone as today, so only the calendar dates are
			// compared.
			calExpectedBy.setTime(endDate);

			calExpectedBy.set(java.util.Calendar.HOUR_OF_DAY, 0);
			calExpectedBy.set(java.util.Calendar.MINUTE, 0);
			calExpectedBy.set(java.util.Calendar.SECOND, 0);
			calExpectedBy.set(java.util.Calendar.MILLISECOND, 0);

			//Task is not due yet:
			if (calToday.before(calExpectedBy))
			{
				// Not yet due: slot 5 for an immediate task in a status-2 schedule, otherwise slot
				// 6.
				if (bImmediate && bRunningSchedule){
					sCurrentCount = alStatusCounts.get(5);
					iUpdatedCount = Integer.parseInt(sCurrentCount) + 1;
					alStatusCounts.set(5, iUpdatedCount + "");
				} else {
					sCurrentCount = alStatusCounts.get(6);
					iUpdatedCount = Integer.parseInt(sCurrentCount) + 1;
					alStatusCounts.set(6, iUpdatedCount + "");
				}
			}
			else if (calToday.after(calExpectedBy))
			{
				//Task is Pending past due:
				if (bImmediate && bRunningSchedule){
					// Past due: slot 2 for an immediate task in a status-2 schedule, otherwise
					// slot 1.
					sCurrentCount = alStatusCounts.get(2);
					iUpdatedCount = Integer.parseInt(sCurrentCount) + 1;
					alStatusCounts.set(2, iUpdatedCount + "");
				} else {
					sCurrentCount = alStatusCounts.get(1);
					iUpdatedCount = Integer.parseInt(sCurrentCount) + 1;
					alStatusCounts.set(1, iUpdatedCount + "");
				}
			}
			else
			{
				//Task is due today.
				if (bImmediate && bRunningSchedule){
					// Equal dates: slot 4 for an immediate task in a status-2 schedule, otherwise
					// slot 3.
					sCurrentCount = alStatusCounts.get(4);
					iUpdatedCount = Integer.parseInt(sCurrentCount) + 1;
					alStatusCounts.set(4, iUpdatedCount + "");
				} else {
					sCurrentCount = alStatusCounts.get(3);
					iUpdatedCount = Integer.parseInt(sCurrentCount) + 1;
					alStatusCounts.set(3, iUpdatedCount + "");
				}
			}
		}
	}

	/**
	 * Find all the report obligations counts for all selected schedules
	 *
	 * @param tid
	 * @param queryData
	 * @return ViewCompListData
	 * @throws VermilionNonFatalException
	 * @throws VermilionFatalException
	 */
	public ViewCompListData getReportObligationTotals(int tid, ProcessControlQueryData queryData)
	throws VermilionNonFatalException,
		   VermilionFatalException
	{
		LoggableStatement psGetReportObligations = null;
		ResultSet rsGetScheduleReports = null;
		ViewCompListData scheduleReportObligationsList = new ViewCompListData();

		int userId = queryData.getUserId();

		String statusList = queryData.getScheduleStatusList();
		String[] statusValues = splitList(statusList);
		// A quoted form for the profile filter helper: a,b becomes 'a','b', with embedded quotes
		// doubled.
		statusList = statusList != null ? "'" + statusList.replace("'", "''").replaceAll(",", "','") + "'" : "";

		String scheduleIdList = queryData.getScheduleIdList();
		String[] scheduleIdValues = scheduleIdList != null && !scheduleIdList.equals("") ? splitList(scheduleIdList) : new String[0];

		String entityRowIdList = queryData.getEntityIdList();
		entityRowIdList = entityRowIdList == null ? "" : entityRowIdList.trim();
		String[] entityRowIdValues = entityRowIdList.equals("") ? new String[0] : splitTrimmedList(entityRowIdList);

		try
        {
			//Count report obligations by status code
			StringBuilder sbQueryReportObligations = new StringBuilder();
			sbQueryReportObligations.append("SELECT SO.OBLIGATION_STATUS_CD, COUNT(*) AS OBLIGATION_STATUS_COUNT ");
			sbQueryReportObligations.append("FROM   TBL_WF_SCHEDULE S, TBL_WF_SCHEDULE_OBLIGATION SO, TBL_WF_OBLIGATION OB ");
			// XX.SCHEDULE_ID in the WHERE clause is not defined in the FROM list built here, so
			// the text this helper appends is what has to provide the XX alias.
			addProfileFilterForSchedulesPt1(tid,userId,sbQueryReportObligations,queryData.getProfile(),statusList);
			// These three TID placeholders come first, matching the first three setInt calls.
			sbQueryReportObligations.append("WHERE  S.TID = ? AND SO.TID = ? AND OB.TID = ? ");
			sbQueryReportObligations.append("AND    S.SCHEDULE_ID = XX.SCHEDULE_ID ");
			sbQueryReportObligations.append("AND    SO.SCHEDULE_ID  = S.SCHEDULE_ID ");
			sbQueryReportObligations.append("AND    S.SCHEDULE_STATUS_CD IN (" + toPlaceholders(statusValues.length) + ") ");
			sbQueryReportObligations.append(scheduleIdValues.length == 0 ? "" : " AND SO.SCHEDULE_ID IN (" + toPlaceholders(scheduleIdValues.length) + ") ");
			// Entity row ids are matched on OB.ENTITY_ROW_ID directly, with no join to the entity
			// tables.
			sbQueryReportObligations.append(entityRowIdList.equals("") ? "" : " AND OB.ENTITY_ROW_ID IN (" + toPlaceholders(entityRowIdValues.length) + ") ");
			sbQueryReportObligations.append("AND SO.OBLIGATION_ID = OB.OBLIGATION_ID ");
			sbQueryReportObligations.append("GROUP BY SO.OBLIGATION_STATUS_CD ORDER BY SO.OBLIGATION_STATUS_CD");

			psGetReportObligations = new LoggableStatement(tid,dbCon,sbQueryReportObligations.toString());

			int iCounter = 1;
			psGetReportObligations.setInt(iCounter++,tid);
			psGetReportObligations.setInt(iCounter++,tid);
			psGetReportObligations.setInt(iCounter++,tid);
			for (String statusValue : statusValues) {
				psGetReportObligations.setString(iCounter++, statusValue);
			}
			for (String scheduleIdValue : scheduleIdValues) {
				psGetReportObligations.setString(iCounter++, scheduleIdValue);
			}
			for (String entityRowIdValue : entityRowIdValues) {
				psGetReportObligations.setString(iCounter++, entityRowIdValue);
			}

			rsGetScheduleReports = psGetReportObligations.executeQuery();

			//Need one entry for each report obligation code from 1 to 7
			int reportObligationIndex = 1;
			// This first instance is replaced before use; every list entry is a freshly created
			// object.
			ReportObligationData reportObligationData = new ReportObligationData();
			while(rsGetScheduleReports.next())
			{
				int reportObligationCode = rsGetScheduleReports.getInt("OBLIGATION_STATUS_CD");
				int reportObligationCount = rsGetScheduleReports.getInt("OBLIGATION_STATUS_COUNT");
				// Fills gaps before each returned code. Example: if codes 2 and 5 come back, the
				// list becomes 1:0, 2:n, 3:0, 4:0, 5:m, 6:0, 7:0. A code above 7 is still
				// appended, and then no tail padding follows.
				while (reportObligationCode > reportObligationIndex){
					//Add a zero for missing report obligation code
					reportObligationData = new ReportObligationData();
					reportObligationData.setStatusId(reportObligationIndex);
					reportObligationData.setStatusCount(0);
					scheduleReportObligationsList.add(reportObligationData);
					reportObligationIndex++;
				}
				//This report data exists in the db.
				reportObligationData = new ReportObligationData();
				reportObligationData.setStatusId(reportObligationCode);
				reportObligationData.setStatusCount(reportObligationCount);
				scheduleReportObligationsList.add(reportObligationData);
				// Advances past the code just added, so the next gap check starts from the
				// following code.
				reportObligationIndex++;
			}
			//If any zeroes need to be added at the end of the list.
			while (reportObligationIndex <= 7){
				//Add a zero for missing report obligation code
				reportObligationData = new ReportObligationData();
				// Tail padding for codes that sort after the last returned code, up to and
				// including 7.
				reportObligationData.setStatusId(reportObligationIndex);
				reportObligationData.setStatusCount(0);
				scheduleReportObligationsList.add(reportObligationData);
				reportObligationIndex++;

			}

			// Closed here on success; the finally block closes them again and ignores any
			// SQLException.
			rsGetScheduleReports.close();
			psGetReportObligations.close();
			return(scheduleReportObligationsList);
        }
        catch(SQLException exception)
        {
			String errText = VRMUtility.getTenancyPrefix(tid) + "SQLException in: getReportObligationTotals() method of ProcessControlDAO. Error: " + exception.getMessage() + " Code: " + exception.getErrorCode();
			logManager.error(errText, exception);

			throw new VermilionFatalException(errText, 10);
        }
        finally
        {
			if (rsGetScheduleReports != null)
			{
				try
				{
					// close the resultsets and prepared statements
					rsGetScheduleReports.close();
				}

				catch(SQLException exception)
				{ }
			}

			if (psGetReportObligations != null)
			{
				try
				{
					// close the resultsets and prepared statements
					psGetReportObligations.close();
				}

				catch(SQLException exception)
				{ }
			}
        }

	}

	/**
	 * Description: This method fetches the schedules with the selected statuses,
	 * with their group name and schedule date; ungrouped schedules come first.
	 * @return ViewCompListData
	 * @throws VermilionFatalException, VermilionNonFatalException 
	 */
	public ViewCompListData getScheduleGroupTree(int tid, ProcessControlQueryData queryData) throws VermilionNonFatalException, VermilionFatalException {
		
		LoggableStatement psGetSchedulesGroups = null;			    
		ResultSet rsGetSchedulesGroups = null;
		ViewCompListData schedulesGroupsList = new ViewCompListData();
		
		int userId = queryData.getUserId();
		
		// Filter out the schedules using the selected status in the drop list.
		// Single quotes are doubled so the list stays a list of SQL string literals.
		String statusList = queryData.getScheduleStatusList();
		statusList = (statusList != null) ? "'" + statusList.replace("'", "''").replaceAll(",", "','") + "'" : "";

		try {
			ScheduleData schData = null;
			StringBuilder sbQuerySchDef = new StringBuilder();

			// START FORM THE SCHEDULE QUERY
			// *****************************	
			sbQuerySchDef.append("SELECT DISTINCT ");
			
			if(getVRSDBType() == 1) {
				sbQuerySchDef.append(" ISNULL(S.SCHEDULE_GROUP_NM,'') as SCHEDULE_GROUP_NM , ");
			} else {
				sbQuerySchDef.append(" S.SCHEDULE_GROUP_NM, ");
			}
			
			sbQuerySchDef.append("       EK.KEY_VALUE_TX AS SCHEDULE_DATE, ");
			sbQuerySchDef.append("       S.SCHEDULE_NAME_NM, ");
			sbQuerySchDef.append("       S.SCHEDULE_ID, ");
			sbQuerySchDef.append("       S.SCHEDULE_STATUS_CD ");
			sbQuerySchDef.append("FROM   TBL_WF_SCHEDULE S, ");
			sbQuerySchDef.append("       TBL_WF_SCHEDULE_ENTITY_VALUE SE, ");
			sbQuerySchDef.append("       TBL_ENTITY E, ");
			sbQuerySchDef.append("       TBL_ENTITY_KEY_VALUES EK, ");
			sbQuerySchDef.append("       TBL_WF_SCHEDULE_OBLIGATION SO ");

			addProfileFilterForSchedulesPt1(tid, userId, sbQuerySchDef, queryData.getProfile(), statusList);
			
			sbQuerySchDef.append("WHERE  S.TID = ?  ");
			sbQuerySchDef.append("AND    SE.TID = ?  ");
			sbQuerySchDef.append("AND    E.TID = ?  ");
			sbQuerySchDef.append("AND    EK.TID = ?  ");
			sbQuerySchDef.append("AND    SO.TID = ?  ");

			sbQuerySchDef.append("AND    S.SCHEDULE_ID = XX.SCHEDULE_ID ");
			sbQuerySchDef.append("AND    S.SCHEDULE_STATUS_CD IN (" + statusList + ") ");
			sbQuerySchDef.append("AND    S.SCHEDULE_ID = SE.SCHEDULE_ID ");
			sbQuerySchDef.append("AND    E.PRIMARY_ENTITY_FG = 2 ");
			sbQuerySchDef.append("AND    SE.ENTITY_ID = E.ENTITY_ID ");
			sbQuerySchDef.append("AND    SE.ENTITY_ID = EK.ENTITY_ID ");
			sbQuerySchDef.append("AND    SE.ENTITY_ROW_ID = EK.ENTITY_ROW_ID ");
			sbQuerySchDef.append("AND    SO.SCHEDULE_ID = S.SCHEDULE_ID ");

			if(getVRSDBType() == 1) {
				//MSSQL
				sbQuerySchDef.append("ORDER BY ISNULL(SCHEDULE_GROUP_NM,''), SCHEDULE_DATE, SCHEDULE_NAME_NM");
			} else {
				sbQuerySchDef.append("ORDER BY SCHEDULE_GROUP_NM, SCHEDULE_DATE, SCHEDULE_NAME_NM");
			}
			psGetSchedulesGroups = new LoggableStatement(tid, dbCon, sbQuerySchDef.toString());

			int iCounter = 1;
			psGetSchedulesGroups.setInt(iCounter++, tid);
			psGetSchedulesGroups.setInt(iCounter++, tid);
			psGetSchedulesGroups.setInt(iCounter++, tid);
			psGetSchedulesGroups.setInt(iCounter++, tid);
			psGetSchedulesGroups.setInt(iCounter++, tid);
			
			rsGetSchedulesGroups = psGetSchedulesGroups.executeQuery();
			
			int ungroupedIndex = 0;
			while(rsGetSchedulesGroups.next()) {
				schData = new ScheduleData();
				int scheduleId = rsGetSchedulesGroups.getInt("SCHEDULE_ID");
				String schName = emptyStringToNull(rsGetSchedulesGroups.getString("SCHEDULE_NAME_NM"));
				String schGroup = emptyStringToNull(rsGetSchedulesGroups.getString("SCHEDULE_GROUP_NM"));
				String strSchDate = emptyStringToNull(rsGetSchedulesGroups.getString("SCHEDULE_DATE"));
				Date schDate = new Date(System.currentTimeMillis());

				// An unparsable schedule date falls back to the current date
				try { 
					schDate = new Date(formatterStdSys.parse(strSchDate).getTime());
				} catch (Exception e) {
				}

				String schStatus = emptyStringToNull(rsGetSchedulesGroups.getString("SCHEDULE_STATUS_CD"));
				
				schGroup = ((schGroup != null && schGroup.trim().equals("")) || schGroup == null) ? "Ungrouped": schGroup;
				schGroup += " " + VRMUtility.formatDate(schDate);
				
				schData.setScheduleID(scheduleId);
				schData.setScheduleName(schName);
				schData.setScheduleGroup(schGroup);
				schData.setStatus(schStatus);
								
				//We need to put the ungrouped schedules at 
				//the top of the collection.
				if(schGroup.startsWith("Ungrouped")) {
					schedulesGroupsList.addAt(ungroupedIndex, schData);
					ungroupedIndex++;
				} else {
					schedulesGroupsList.add(schData);
				}
			}
			
			rsGetSchedulesGroups.close();
			rsGetSchedulesGroups = null;	
			psGetSchedulesGroups.close();
			psGetSchedulesGroups = null;			
			
			return schedulesGroupsList;
			
		} catch (SQLException exception) {

			String errText = VRMUtility.getTenancyPrefix(tid) + "SQLException in: getScheduleGroupTree() method of ProcessControlDAO. Error: " + exception.getMessage() +" Code: "+ exception.getErrorCode();
			logManager.error(errText,exception);
			throw new VermilionFatalException(errText, 10);

		} finally {

			if (rsGetSchedulesGroups != null)
				try { rsGetSchedulesGroups.close(); } catch (SQLException exception) { }
			if (psGetSchedulesGroups != null)
				try { psGetSchedulesGroups.close(); } catch (SQLException exception) { }
		}
	}

	/**
	 * This method fetches the primary entity rows of obligations whose key or
	 * description contains the entity key of the query.
	 * 
	 * @return String comma separated entity row IDs, or "-1" if none match
	 * @throws VermilionFatalException, VermilionNonFatalException 
	 */
	public String getScheduleObligationPrimaryEntities(int tid, ProcessControlQueryData queryData) throws VermilionNonFatalException, VermilionFatalException {

		LoggableStatement psGetEntityRows = null;			    
		ResultSet rsGetEntityRows = null;
		String strEntityRows = null;
		String entityMatch = queryData.getEntityKey().toUpperCase();
		StringBuilder entityListBuffer = new StringBuilder();

		try {

			StringBuilder sbQuery = new StringBuilder();
			sbQuery.append("SELECT KV.ENTITY_ROW_ID, ");
			sbQuery.append("       KV.KEY_VALUE_TX, ");
			sbQuery.append("       FV.VALUE_UN ");
			sbQuery.append("FROM   TBL_ENTITY EN, ");
			sbQuery.append("       TBL_WF_OBLIGATION OB, ");
			sbQuery.append("       TBL_ENTITY_KEY_VALUES KV, ");
			sbQuery.append("       TBL_ENTITY_FIELD EF, ");
			sbQuery.append("       TBL_ENTITY_FIELD_VALUE FV ");
			sbQuery.append("WHERE  EN.TID = ? ");
			sbQuery.append("AND    OB.TID = ? ");
			sbQuery.append("AND    KV.TID = ? ");
			sbQuery.append("AND    EF.TID = ? ");
			sbQuery.append("AND    FV.TID = ? ");
			sbQuery.append("AND    KV.ENTITY_ID = EN.ENTITY_ID ");
			sbQuery.append("AND    EN.PRIMARY_ENTITY_FG = 1 ");
			sbQuery.append("AND    EF.ENTITY_ID = EN.ENTITY_ID ");
			sbQuery.append("AND    EF.IS_DESCRIPTION_FG = 1 ");
			sbQuery.append("AND    FV.ENTITY_ID = EN.ENTITY_ID ");
			sbQuery.append("AND    FV.ENTITY_FIELD_ID = EF.ENTITY_FIELD_ID ");
			sbQuery.append("AND    FV.ENTITY_ROW_ID = KV.ENTITY_ROW_ID ");
			sbQuery.append("AND    FV.ENTITY_ROW_ID = OB.ENTITY_ROW_ID ");
			sbQuery.append("AND    FV.ENTITY_ID = OB.ENTITY_ID ");

			psGetEntityRows = new LoggableStatement(tid, dbCon, sbQuery.toString());

			int iCounter = 1;
			psGetEntityRows.setInt(iCounter++, tid);
			psGetEntityRows.setInt(iCounter++, tid);
			psGetEntityRows.setInt(iCounter++, tid);
			psGetEntityRows.setInt(iCounter++, tid);
			psGetEntityRows.setInt(iCounter++, tid);
			
			rsGetEntityRows = psGetEntityRows.executeQuery();

			int rowNo = 0;
			String entityKey = null;
			String entityDesc = null;

			//Collect at most 100 rows whose key or description
			//contains the searched text
			while(rsGetEntityRows.next() && rowNo < 100) {
				entityKey = emptyStringToNull(rsGetEntityRows.getString("KEY_VALUE_TX")).toUpperCase();
				
				entityDesc = VRMUtility.convertClobToString((rsGetEntityRows.getClob("VALUE_UN"))).toUpperCase(); 
				
				if ((entityKey.indexOf(entityMatch) > -1) || (entityDesc.indexOf(entityMatch) > -1)) {
					entityListBuffer.append((entityListBuffer.length() == 0 ? "" : ",") + rsGetEntityRows.getInt("ENTITY_ROW_ID"));
					rowNo++;
				}
			}
			
			rsGetEntityRows.close();
			rsGetEntityRows = null;
			psGetEntityRows.close();
			psGetEntityRows = null;			
			
			entityListBuffer.append((rowNo == 0) ? "-1" : "");
			strEntityRows =  entityListBuffer.toString();

			return strEntityRows;

		} catch (Exception exception) {

			String errText = VRMUtility.getTenancyPrefix(tid) + "Exception in: getScheduleObligationPrimaryEntities() method of ProcessControlDAO. Error: " + exception.getMessage();
			logManager.error(errText, exception);
			throw new VermilionFatalException(errText, 10);

		} finally {

			if (rsGetEntityRows != null)
				try { rsGetEntityRows.close(); } catch (SQLException exception) { }
			if (psGetEntityRows != null)
				try { psGetEntityRows.close(); } catch (SQLException exception) { }
		}
	}

	private String getObligationOutputFormatString(int tid, LoggableStatement psOutput, int oligationId) throws SQLException {
		ResultSet rs = null;

		try {
			String output = "";
			int iCounter = 1;
			String outputFormat = null;
			psOutput.setInt(iCounter++, tid);
			psOutput.setInt(iCounter++, oligationId);

			List<String> outputFormats = new ArrayList<String>();
			rs = psOutput.executeQuery();
			while (rs.next()) {
				outputFormat = emptyStringToNull(rs.getString("OUTPUT_FORMAT_CD"));
				if (outputFormat != null && !outputFormats.contains(outputFormat)) {
					outputFormats.add(outputFormat);
				}
			}
			
			// Distinct output formats joined with "|"
			for (String format : outputFormats) {
				output += output.length() > 0 ? "|" : "";
				output += format;
			}

			return output;

		} finally {
			
			if (rs != null)
				try { rs.close(); } catch (SQLException se) { }

		}

	}
	
	/**
	 * This internal method returns the entity and field Information for the open active or available task
	 * It is used to attach the key fields for the entities to the grid UI, attaching them to the active task. 
	 * @param tid
	 * @param userId
	 * @return
	 * @throws VermilionFatalException
	 */		
	public Map<Integer, ArrayList<EntityFieldData>> getActiveTaskEntities(int tid, int userId) throws VermilionFatalException {

		LoggableStatement psActiveTaskEntities = null;
		ResultSet rsActiveTaskEntities = null;
		
		EntityFieldData entityFieldData = null;
		Map<Integer, ArrayList<EntityFieldData>> entityFieldDataMap = new HashMap<Integer, ArrayList<EntityFieldData>>();
		ArrayList<EntityFieldData> entityFieldDataList = null;
		
    	try {
    		                   
    		String userRoles = getUserRoleList(tid, userId);
    		
    		StringBuilder sbQuery = new StringBuilder();
			sbQuery.append("SELECT DISTINCT E.ENTITY_NM, ");
			sbQuery.append("       E.PRIMARY_ENTITY_FG, ");
			sbQuery.append("       EF.FIELD_NM, ");
			sbQuery.append("       EF.MULTIPLE_FG, ");
			sbQuery.append("       EF.IS_KEY_FG, ");
			sbQuery.append("       EF.SECONDARY_KEY_FG, ");
			sbQuery.append("       EF.ENTITY_FIELD_ID, ");
			sbQuery.append("       E.ENTITY_ID, ");
			sbQuery.append("       EF.DATA_TYPE_CD ");
			sbQuery.append("FROM   TBL_WF_TASKS TASK LEFT OUTER JOIN TBL_USER USR ON TASK.CURRENT_USER_ID = USR.USER_ID ");
			sbQuery.append("\t   LEFT OUTER JOIN TBL_WF_TASK_ENTITY TE ON TASK.TASK_ID = TE.TASK_ID AND TASK.TID = TE.TID ");
			sbQuery.append("\t   LEFT OUTER JOIN TBL_ENTITY E ON TE.ENTITY_ID = E.ENTITY_ID AND E.TID = TE.TID ");
			sbQuery.append("\t   LEFT OUTER JOIN TBL_ENTITY_FIELD EF ON TE.ENTITY_ID = EF.ENTITY_ID AND (EF.SECONDARY_KEY_FG = 1 OR EF.IS_KEY_FG = 1) AND EF.TID = TE.TID ");
			sbQuery.append("\t   LEFT OUTER JOIN TBL_ENTITY_FIELD_VALUE EFV ON EF.ENTITY_FIELD_ID = EFV.ENTITY_FIELD_ID AND TE.ENTITY_ROW_ID = EFV.ENTITY_ROW_ID AND EFV.TID = EF.TID, ");
			sbQuery.append("\t   TBL_WF_SCHEDULE SCHED, ");
			sbQuery.append("\t   TBL_WF_SCHEDULE_OBLIGATION SO, ");
			sbQuery.append("\t   TBL_WF_OBLIGATION OB, ");
			sbQuery.append("\t   TBL_WF_OBLIGATION_TASK OT ");
			sbQuery.append("WHERE  TASK.TID = ? ");
			sbQuery.append("AND    SCHED.TID = ? ");
			sbQuery.append("AND    SO.TID = ? ");
			sbQuery.append("AND    OB.TID = ? ");
			sbQuery.append("AND    OT.TID = ? ");
			sbQuery.append("AND    TASK.SCHEDULE_ID = SCHED.SCHEDULE_ID ");
			sbQuery.append("AND    TASK.STATUS_CD != 5 ");
			sbQuery.append("AND    SCHED.SCHEDULE_STATUS_CD IN ('2','4','5') ");

			//-- stop all the completed tasks 
			//-- only get the tasks associated with a schedule in one of the statuses above

			sbQuery.append("AND    SO.SCHEDULE_ID = TASK.SCHEDULE_ID ");
			sbQuery.append("AND    OB.OBLIGATION_ID = SO.OBLIGATION_ID ");
			sbQuery.append("AND    OT.OBLIGATION_ID = OB.OBLIGATION_ID ");
			sbQuery.append("AND    OT.TASK_ID = TASK.TASK_ID ");
			sbQuery.append("AND ((SCHED.SCHEDULE_OWNER_ROLE_ID IN (" + userRoles + ")) ");	//Schedule Owner Role	    				
			sbQuery.append("    OR (OB.PRODUCTION_OWNER_ROLE_ID IN (" + userRoles + ")) ");	//Obligation Owner Role
			sbQuery.append("    OR (TASK.CURRENT_ROLE_ID IN (" + userRoles + ")) ");			//Task Role
			sbQuery.append("    OR (TASK.CURRENT_USER_ID = ?)) ");										//Task User
			sbQuery.append("GROUP BY E.ENTITY_NM, E.PRIMARY_ENTITY_FG, EF.FIELD_NM, EF.MULTIPLE_FG, EF.IS_KEY_FG, EF.SECONDARY_KEY_FG, EF.ENTITY_FIELD_ID, E.ENTITY_ID, EF.DATA_TYPE_CD ");
			
			psActiveTaskEntities = new LoggableStatement(tid, dbCon, sbQuery.toString());
			     
			int paramCounter = 1;
			psActiveTaskEntities.setInt(paramCounter++, tid);
			psActiveTaskEntities.setInt(paramCounter++, tid);
			psActiveTaskEntities.setInt(paramCounter++, tid);
			psActiveTaskEntities.setInt(paramCounter++, tid);
			psActiveTaskEntities.setInt(paramCounter++, tid);
			psActiveTaskEntities.setInt(paramCounter++, userId);
	         
			rsActiveTaskEntities = psActiveTaskEntities.executeQuery();   
			
			//Collect the active entities affected by the task. For each we will store
			//key fields that will appear in the delegation UI.
			while(rsActiveTaskEntities.next()) {
				entityFieldData = new EntityFieldData();
				int entityID = rsActiveTaskEntities.getInt("ENTITY_ID");
				
				//Skip rows without an entity
				if (entityID != 0){
					entityFieldData.setEntityID(entityID);
					entityFieldData.setEntityName(rsActiveTaskEntities.getString("ENTITY_NM"));                      //Used to Display Entity Group Name
					entityFieldData.setFieldId(rsActiveTaskEntities.getInt("ENTITY_FIELD_ID"));						//Entity field ID
					entityFieldData.setKeyField(rsActiveTaskEntities.getBoolean("IS_KEY_FG"));       			    //Key Field -> move to key field on column
					entityFieldData.setSecondaryKey(rsActiveTaskEntities.getBoolean("SECONDARY_KEY_FG"));						    //Secondary Key -> move to key field on column
					entityFieldData.setValue(rsActiveTaskEntities.getString("FIELD_NM"));          			    //Field Name (used to display)				
					entityFieldData.setDataType(rsActiveTaskEntities.getString("PRIMARY_ENTITY_FG"));
		
					entityFieldDataList = entityFieldDataMap.get(entityID);
					if(entityFieldDataList == null) {
						entityFieldDataList = new ArrayList<EntityFieldData>();
					}
					
					entityFieldDataList.add(entityFieldData);	            
					entityFieldDataMap.put(entityID, entityFieldDataList);                                
				}
			}
     
			return entityFieldDataMap;

    	} catch (Exception ex) {
    		String errText = VRMUtility.getTenancyPrefix(tid) + "Exception in getActiveTaskEntities() method of ProcessControlDAO. Error: " + ex.getMessage();
    		logManager.error(errText, ex);
    		throw new VermilionFatalException(errText, 10);

    	} finally {

    		if(psActiveTaskEntities != null)
    			try { psActiveTaskEntities.close(); } catch(SQLException exception) { }
    		if(rsActiveTaskEntities != null)
    			try { rsActiveTaskEntities.close(); } catch(SQLException exception) { }
    	}
	}

	/*
	 * Reads workflow entity metadata for one tenant through the inherited dbCon connection.
	 * getAvailableEntities builds a four-part UNION query over obligations, schedules and entities,
	 * adds user filters from inherited helpers, and binds the tenant id and user id in the exact order
	 * their placeholders appear. It then groups the returned key fields by entity id.
	 * getDateKeyEntityList runs a smaller query for the names of entities keyed on a datetime field.
	 * Both methods close their statement and result set in a finally block, and log any failure with
	 * the tenant prefix before rethrowing it as a VermilionFatalException with code 10.
	 */
	/*
	 * Each method opens and releases its own statement, and the class keeps no instance state between
	 * calls, so the methods can be called in any order.
	 */
	/**
	 * Maps each entity id to the key and secondary-key fields of entities reachable from the
	 * tenant's obligations. An empty result gives an empty map, never null. Each list follows
	 * result-set order, which the query leaves unfixed because it has no ORDER BY.
	 */
	public Map<Integer, ArrayList<EntityFieldData>> getAvailableEntities(int tid, int userId) throws VermilionNonFatalException, VermilionFatalException {
		LoggableStatement psAvailableEntities = null;
		ResultSet rsAvailableEntities = null;
		EntityFieldData entityFieldData = null;
		ArrayList<EntityFieldData> entityFieldDataList = null;
		// Both filter helpers get the same status list, so the schedule parts and the obligation
		// part are restricted alike.
		String ACTIVE_SCHEDULE_STATUS_LIST = "2,4,5";
		Map <Integer, ArrayList<EntityFieldData>> entityFieldDataMap = new HashMap<Integer, ArrayList<EntityFieldData>>();
		
		try
		{
			StringBuilder userFilter = new StringBuilder();
			// The returned count is the number of times userId is bound after each part's tids.
			// Because the same filter text follows each of the first three parts, that count is
			// bound three times.
			int userIdBindVarCount = addUserFilterForSchedules(tid, userFilter, ACTIVE_SCHEDULE_STATUS_LIST);
			StringBuilder obliUserFilter = new StringBuilder();
			// The fourth part gets its own filter and count because it joins different tables. Its
			// userIds are bound once, at the very end.
			int obligationEntitiesuserIdBindVarCount = addUserFilterForObligations(tid, obliUserFilter, ACTIVE_SCHEDULE_STATUS_LIST);
			
			StringBuilder sbQuery = new StringBuilder();
			// First part covers entities reached through the obligation's report definition. In
			// all of the first three parts, fields are limited to primary or secondary keys, and
			// entities with PRIMARY_ENTITY_FG 4 are left out.
			sbQuery.append("SELECT EN.ENTITY_ID, EN.ENTITY_NM, EF.ENTITY_FIELD_ID, EF.IS_KEY_FG, EF.FIELD_NM, EF.SECONDARY_KEY_FG, EN.PRIMARY_ENTITY_FG ");
			sbQuery.append("FROM   TBL_WF_OBLIGATION OB, ");
			sbQuery.append("       TBL_WF_SCHEDULE_OBLIGATION SO, ");
			sbQuery.append("       TBL_WF_SCHEDULE SCHED, ");
			sbQuery.append("       TBL_REPORT_DEFINITION RD, ");
			sbQuery.append("       TBL_ENTITY EN, ");
			sbQuery.append("       TBL_ENTITY_FIELD EF, ");
			sbQuery.append("       TBL_REPORT_ENTITY RE ");
			sbQuery.append("WHERE  OB.TID = ? ");
			sbQuery.append("AND    SO.TID = ? ");
			sbQuery.append("AND    SCHED.TID = ? ");
			sbQuery.append("AND    RD.TID = ? ");
			sbQuery.append("AND    EN.TID = ? ");
			sbQuery.append("AND    RE.TID = ? ");
			sbQuery.append("AND    OB.OBLIGATION_ID = SO.OBLIGATION_ID ");
			sbQuery.append("AND    SO.SCHEDULE_ID = SCHED.SCHEDULE_ID ");
			sbQuery.append("AND    OB.REPORT_DEFINITION_ID = RD.REPORT_DEFINITION_ID ");
			sbQuery.append("AND    RD.REPORT_DEFINITION_ID = RE.REPORT_DEFINITION_ID ");
			sbQuery.append("AND    RE.ENTITY_ID = EN.ENTITY_ID ");
			sbQuery.append("AND    EF.ENTITY_ID  = EN.ENTITY_ID ");
			sbQuery.append("AND    (EF.IS_KEY_FG = 1 OR EF.SECONDARY_KEY_FG = 1) ");
			sbQuery.append("AND    EN.PRIMARY_ENTITY_FG != 4 ");
			sbQuery.append(userFilter);
			// UNION rather than UNION ALL drops rows repeated across parts, so a field reached by
			// several paths appears only once.
			sbQuery.append("UNION ");
			// Second part covers entities attached to the schedule through schedule entity values.
			sbQuery.append("SELECT EN.ENTITY_ID, EN.ENTITY_NM, EF.ENTITY_FIELD_ID, EF.IS_KEY_FG, EF.FIELD_NM, EF.SECONDARY_KEY_FG, EN.PRIMARY_ENTITY_FG ");
			sbQuery.append("FROM   TBL_WF_OBLIGATION OB, ");
			sbQuery.append("       TBL_WF_SCHEDULE_OBLIGATION SO, ");
			sbQuery.append("       TBL_WF_SCHEDULE SCHED, ");
			sbQuery.append("       TBL_WF_SCHEDULE_ENTITY_VALUE SE, ");
			sbQuery.append("       TBL_ENTITY EN, ");
			sbQuery.append("       TBL_ENTITY_FIELD EF ");
			sbQuery.append("WHERE  OB.TID = ? ");
			sbQuery.append("AND    SO.TID = ? ");
			sbQuery.append("AND    SCHED.TID = ? ");
			sbQuery.append("AND    SE.TID = ? ");
			sbQuery.append("AND    EN.TID = ? ");
			sbQuery.append("AND    OB.OBLIGATION_ID = SO.OBLIGATION_ID ");
			sbQuery.append("AND    SO.SCHEDULE_ID = SCHED.SCHEDULE_ID ");
			sbQuery.append("AND    SO.SCHEDULE_ID = SE.SCHEDULE_ID ");
			sbQuery.append("AND    SE.ENTITY_ID = EN.ENTITY_ID ");
			sbQuery.append("AND    EF.ENTITY_ID  = EN.ENTITY_ID ");
			sbQuery.append("AND    (EF.IS_KEY_FG = 1 OR EF.SECONDARY_KEY_FG = 1) ");
			sbQuery.append("AND    EN.PRIMARY_ENTITY_FG != 4 ");
			sbQuery.append(userFilter);
			sbQuery.append("UNION ");
			// Third part covers the entity referenced directly on the obligation.
			sbQuery.append("SELECT EN.ENTITY_ID, EN.ENTITY_NM, EF.ENTITY_FIELD_ID, EF.IS_KEY_FG, EF.FIELD_NM, EF.SECONDARY_KEY_FG, EN.PRIMARY_ENTITY_FG ");
			sbQuery.append("FROM   TBL_WF_OBLIGATION OB, ");
			sbQuery.append("       TBL_WF_SCHEDULE_OBLIGATION SO, ");
			sbQuery.append("       TBL_WF_SCHEDULE SCHED, ");
			sbQuery.append("       TBL_ENTITY EN, ");
			sbQuery.append("       TBL_ENTITY_FIELD EF ");
			sbQuery.append("WHERE  OB.TID = ? ");
			sbQuery.append("AND    SO.TID = ? ");
			sbQuery.append("AND    SCHED.TID = ? ");
			sbQuery.append("AND    EN.TID = ? ");
			sbQuery.append("AND    OB.OBLIGATION_ID = SO.OBLIGATION_ID ");
			sbQuery.append("AND    SO.SCHEDULE_ID = SCHED.SCHEDULE_ID ");
			sbQuery.append("AND    OB.ENTITY_ID = EN.ENTITY_ID ");
			sbQuery.append("AND    EF.ENTITY_ID  = EN.ENTITY_ID ");
			sbQuery.append("AND    (EF.IS_KEY_FG = 1 OR EF.SECONDARY_KEY_FG = 1) ");
			sbQuery.append("AND    EN.PRIMARY_ENTITY_FG != 4 ");
			sbQuery.append(userFilter);
			
			// Secondary key fields taken from obligation entity values
			sbQuery.append(" UNION ");
			// This part returns only secondary key fields, and only for entities with a row
			// recorded as an obligation entity value. PRIMARY_ENTITY_FG is not filtered here.
			sbQuery.append("SELECT DISTINCT EN.ENTITY_ID, EN.ENTITY_NM, EF.ENTITY_FIELD_ID, EF.IS_KEY_FG, EF.FIELD_NM, EF.SECONDARY_KEY_FG, EN.PRIMARY_ENTITY_FG ");
			sbQuery.append("FROM  TBL_ENTITY_FIELD EF, TBL_ENTITY_FIELD_VALUE EFV, TBL_WF_OBLIGATION_ENTITY_VALUE OEV, TBL_ENTITY EN, TBL_WF_OBLIGATION OB, TBL_WF_SCHEDULE_OBLIGATION SO ");
			sbQuery.append("WHERE  EF.TID = ? ");
			sbQuery.append("AND    EFV.TID = ? ");
			sbQuery.append("AND    OEV.TID = ? ");
			sbQuery.append("AND    EN.TID = ?  ");
			sbQuery.append("AND    OB.TID = ?  ");
			sbQuery.append("AND    SO.TID = ? ");
			sbQuery.append("AND    OB.OBLIGATION_ID = OEV.OBLIGATION_ID ");
			sbQuery.append("AND    OB.OBLIGATION_ID = SO.OBLIGATION_ID ");
			sbQuery.append("AND    EF.ENTITY_ID = OEV.ENTITY_ID  ");
			sbQuery.append("AND    EN.ENTITY_ID = OEV.ENTITY_ID ");
			sbQuery.append("AND    EFV.ENTITY_ID = EF.ENTITY_ID  ");
			sbQuery.append("AND    EFV.ENTITY_ROW_ID = OEV.ENTITY_ROW_ID ");
			sbQuery.append("AND    EF.SECONDARY_KEY_FG = 1 ");
			sbQuery.append(obliUserFilter);

			psAvailableEntities =  new LoggableStatement(tid, dbCon, sbQuery.toString());

			// Binding must follow placeholder order exactly: 6 tids, user filter, 5 tids, user
			// filter, 4 tids, user filter, 6 tids, obligation filter. With userIdBindVarCount 2
			// and obligationEntitiesuserIdBindVarCount 1, the last index set is 6+2+5+2+4+2+6+1 =
			// 28. Adding or removing a TID condition in any part without changing its block shifts
			// every later parameter.
			int iCounter = 1;

			psAvailableEntities.setInt(iCounter++, tid);
			psAvailableEntities.setInt(iCounter++, tid);
			psAvailableEntities.setInt(iCounter++, tid);
			psAvailableEntities.setInt(iCounter++, tid);
			psAvailableEntities.setInt(iCounter++, tid);
			psAvailableEntities.setInt(iCounter++, tid);
			for(int i = 0 ; i < userIdBindVarCount; i++)
			{
				psAvailableEntities.setInt(iCounter++, userId);
			}
			
			psAvailableEntities.setInt(iCounter++, tid);
			psAvailableEntities.setInt(iCounter++, tid);
			psAvailableEntities.setInt(iCounter++, tid);
			psAvailableEntities.setInt(iCounter++, tid);
			psAvailableEntities.setInt(iCounter++, tid);
			for(int i = 0 ; i < userIdBindVarCount; i++)
			{
				psAvailableEntities.setInt(iCounter++, userId);
			}
			
			psAvailableEntities.setInt(iCounter++, tid);
			psAvailableEntities.setInt(iCounter++, tid);
			psAvailableEntities.setInt(iCounter++, tid);
			psAvailableEntities.setInt(iCounter++, tid);
			for(int i = 0 ; i < userIdBindVarCount; i++)
			{
				psAvailableEntities.setInt(iCounter++, userId);
			}
			
			
			psAvailableEntities.setInt(iCounter++, tid);
			psAvailableEntities.setInt(iCounter++, tid);
			psAvailableEntities.setInt(iCounter++, tid);
			psAvailableEntities.setInt(iCounter++, tid);
			psAvailableEntities.setInt(iCounter++, tid);
			psAvailableEntities.setInt(iCounter++, tid);
			for(int i = 0 ; i < obligationEntitiesuserIdBindVarCount; i++)
			{
				psAvailableEntities.setInt(iCounter++, userId);
			}

			rsAvailableEntities = psAvailableEntities.executeQuery();
			int entityID = 0;
			while(rsAvailableEntities.next()){

				entityFieldData = new EntityFieldData();
				entityID = rsAvailableEntities.getInt("ENTITY_ID");
				entityFieldData.setEntityID(entityID);
				entityFieldData.setEntityName(rsAvailableEntities.getString("ENTITY_NM"));
				entityFieldData.setFieldId(rsAvailableEntities.getInt("ENTITY_FIELD_ID"));
				entityFieldData.setKeyField(rsAvailableEntities.getBoolean("IS_KEY_FG"));
				entityFieldData.setSecondaryKey(rsAvailableEntities.getBoolean("SECONDARY_KEY_FG"));
				entityFieldData.setValue(rsAvailableEntities.getString("FIELD_NM"));
				// PRIMARY_ENTITY_FG is stored through setDataType and FIELD_NM through setValue,
				// so callers read those columns under those property names.
				entityFieldData.setDataType(rsAvailableEntities.getString("PRIMARY_ENTITY_FG"));

				// The list is created on an entity's first row. Later rows for that entity add to
				// the same list, so the repeated put only changes the map the first time.
				entityFieldDataList = entityFieldDataMap.get(entityID);
				if(entityFieldDataList == null){
					entityFieldDataList = new ArrayList<EntityFieldData>();
				}

				entityFieldDataList.add(entityFieldData);
				entityFieldDataMap.put(entityID, entityFieldDataList);
			}

			// The finally block closes these again on every path, including when an exception
			// skips this point.
			rsAvailableEntities.close();
			psAvailableEntities.close();
			return entityFieldDataMap;
		}
		catch (Exception exception)
		{
			// Any exception, including one from the filter helpers, ends up here. The original
			// goes to the logger but is not passed to the new exception.
			String errText = VRMUtility.getTenancyPrefix(tid) + "Exception in getAvailableEntities() method of ProcessControlDAO. Error: " + exception.getMessage();
	    	logManager.error(errText,exception);
	    	throw new VermilionFatalException(errText, 10);
		}
		finally
		{
			// Close failures are swallowed so they cannot replace the returned map or the
			// exception already thrown.
			if(rsAvailableEntities != null)
			{
				try
				{
					rsAvailableEntities.close();
				}
				catch(SQLException exception)
				{
				}
			}
			if(psAvailableEntities != null)
			{
				try
				{
					psAvailableEntities.close();
				}
				catch(SQLException exception)
				{
				}
			}
		}
	}

	/**
	 * Returns names of entities with at least one key field whose data type is 'datetime'. The Set
	 * holds each name once even when an entity has several such fields, and it is empty rather
	 * than null when nothing matches.
	 */
	public Set<String> getDateKeyEntityList(int tid) throws VermilionNonFatalException, VermilionFatalException
	{
		LoggableStatement psDateKeyEntityList =null;
		ResultSet rsDateKeyEntityList = null;
		Set<String> entityList = new HashSet<String>();

		try
		{
			StringBuilder sbQuery = new StringBuilder();
			sbQuery.append("SELECT EN.ENTITY_NM ");
			sbQuery.append("FROM   TBL_ENTITY EN, TBL_ENTITY_FIELD EF ");

			sbQuery.append("WHERE  EN.TID = ? ");
			sbQuery.append("AND    EF.TID = ? ");
			sbQuery.append("AND    EN.ENTITY_ID = EF.ENTITY_ID ");
			sbQuery.append("AND    EF.IS_KEY_FG = 1 ");
			// DATA_TYPE_CD is compared as an exact string literal.
			sbQuery.append("AND    EF.DATA_TYPE_CD = 'datetime' ");

			psDateKeyEntityList =  new LoggableStatement(tid, dbCon, sbQuery.toString());
			int iCounter = 1;

			// One tid per TID placeholder, EN first and then EF.
			psDateKeyEntityList.setInt(iCounter++, tid);
			psDateKeyEntityList.setInt(iCounter++, tid);

			rsDateKeyEntityList = psDateKeyEntityList.executeQuery();

			while (rsDateKeyEntityList.next())
			{
				entityList.add(rsDateKeyEntityList.getString("ENTITY_NM"));
			}

			rsDateKeyEntityList.close();
			psDateKeyEntityList.close();

			return entityList;
		}
		catch (Exception exception)
		{
			// Wrapped, logged and rethrown the same way as in getAvailableEntities.
			String errText = VRMUtility.getTenancyPrefix(tid) + "Exception in getDateKeyEntityList() method of ProcessControlDAO. Error: " + exception.getMessage();
	    	logManager.error(errText, exception);
	    	throw new VermilionFatalException(errText, 10);
		}
		finally
		{
			// Close errors are ignored so a cleanup failure cannot hide the result or the original
			// error.
			if (rsDateKeyEntityList != null)
			{
				try
				{
					rsDateKeyEntityList.close();
				}
				catch (SQLException exception)
				{
				}
			}

			if (psDateKeyEntityList != null)
			{
				try
				{
					psDateKeyEntityList.close();
				}
				catch (SQLException exception)
				{
				}
			}
		}
	}
}
