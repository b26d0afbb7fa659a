/*
 * Builds and runs the tenant-scoped SQL behind the workflow task lists and turns the rows into
 * TaskData objects. getBasicTaskList wraps one of four SELECT shapes around a shared FROM/WHERE
 * body from getBasicTaskQueryBody, and processTaskDataResultSet reads one plain task row into a
 * TaskData. The updateTasksCollection methods then merge dependency and entity rows into a map
 * from task id to TaskData. getStreamDependencies and filterCheck work on that filled map
 * afterwards. updateMISData separately records or resets MIS event completion figures, and the
 * description lookups cache common-code tables per DAO instance.
 */
package com.tordanor.vrs.wf.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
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
import com.tordanor.vrs.wf.biz.data.TaskData;
import com.tordanor.vrs.wf.biz.data.TaskDependencyData;
import com.tordanor.vrs.wf.biz.data.TaskListCriteria;
import com.tordanor.vrs.wf.util.TaskListHelper;
import com.tordanor.vrs.wf.util.WFMISHelper;
import com.tordanor.vrs.wf.util.WFUtility;
import com.tordanor.vrsgwt.shared.common.util.CommonConstants;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Shared helper base for task DAOs. Every statement is created on the inherited dbCon and binds
 * the tenant id into each TID predicate. The query-mode constants below choose the query shape in
 * getBasicTaskList, where any mode other than ANCESTORS, DESCENDENTS or ENTITIES produces the
 * plain task list.
 */
abstract class WfTasksHelperDAO extends AbstractRelationalDAO {

	// a List of TBL_WF_TASKS
	protected static final int	TASK_QUERY_MODE_TASKS			= 1;

	// a List containing parent and child Tasks with the parents in the lead
	// row(s)
	protected static final int	TASK_QUERY_MODE_ANCESTORS		= 2;

	// a List containing parent and child Tasks with the children in the lead
	// row(s)
	protected static final int	TASK_QUERY_MODE_DESCENDENTS		= 3;

	// a List containing all Entities associated with Tasks
	protected static final int	TASK_QUERY_MODE_ENTITIES		= 4;
	private static Log			logManager						= LogFactory.getLog(WfTasksHelperDAO.class);
	protected String			userName						= null;
	/**
	 * Parses the UPT_DT and LAST_ESCALATION_TIME strings read from task rows and formats the
	 * completion date written to TBL_MIS_EVENT_ACTIVITY. DateFormat.parse stops at the end of the
	 * pattern, so text after the seconds is ignored.
	 */
	private SimpleDateFormat	testFormat						= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Parses the schedule start date held as KEY_VALUE_TX text in updateMISData. Text that does
	 * not match this day, month-name, year pattern leaves the start date null, and the MIS update
	 * is then skipped.
	 */
	private SimpleDateFormat	dateFormatter					= new SimpleDateFormat("d MMMMM yyyy HH:mm:ss");

	/**
	 * Task type code to description, filled on the first getTaskTypeDesc call and kept for the
	 * life of this DAO instance.
	 */
	private Map<Integer, String> taskTypeDescMap = null;
	/**
	 * Same lazily filled cache for task status descriptions, used by getTaskStatusDesc.
	 */
	private Map<Integer, String> taskStatusDescMap = null;
	
	/**
	 * The connection passed to the superclass is the dbCon on which every LoggableStatement in
	 * this class is created.
	 */
	public WfTasksHelperDAO(Connection dbCon) throws VermilionFatalException {
		super(dbCon);
	}

	/**
	 * Gets the List of Tasks from the back-end database for the specified
	 * criteria that are controlled by Role(s) associated to the user perhaps
	 * also with restrictions. The return value is a ResultSet of the basic list
	 * of tasks.
	 * 
	 * @param tid
	 *            The tenant ID.
	 * @param criteria
	 *            a data object containing specified list criteria.
	 * @return A ResultSet containing list of Task data.
	 * @throws VermilionFatalException
	 */
	protected ResultSet getBasicTaskList(int tid, TaskListCriteria criteria)
			throws SQLException, VermilionFatalException {
		String methodName = "getBasicTaskList()";
		logManager.debug("Entering method " + methodName + ".");

		// One parameter index is shared by all the binds below, so the order of the setInt calls
		// must mirror the order in which the '?' markers appear in the assembled SQL.
		int iCounter = 1;

		// we need the current default language
		String defaultLanguage = FilePropertyManager.getProperty(tid, "DEFAULT_LANGUAGE", "VRSGlobal.properties");

		// queryMode chooses the SELECT list and ORDER BY. restrictByUser decides whether the body
		// gained three extra markers.
		int queryMode = criteria.getQueryMode();
		int restrictByUser = criteria.getRestrictByUser();

		// Put together the SQL
		StringBuilder taskSQL = new StringBuilder();
		// Ancestor mode turns the filtered task query into a sub-select of task ids (CHILD_TASK).
		// It joins through TBL_WF_TASK_DEPENDENCY to return one row per parent of each matching
		// task, carrying the parent's description, type and status.
		if (queryMode == TASK_QUERY_MODE_ANCESTORS) {
			// select parents - taskDependencyData
			// for given tasks

			taskSQL.append("SELECT D.PARENT_TASK_ID, T.TASK_DESCRIPTION_NM, T.TASK_TYPE_CD, T.STATUS_CD, D.CHILD_TASK_ID ");
			taskSQL.append("FROM TBL_WF_TASKS T, ");
			taskSQL.append("(SELECT TASK.TASK_ID ");
			taskSQL.append(getBasicTaskQueryBody(tid, criteria, defaultLanguage));
			taskSQL.append(") CHILD_TASK, ");
			taskSQL.append("TBL_WF_TASK_DEPENDENCY D ");
			taskSQL.append("WHERE T.TID = ? ");
			taskSQL.append("AND D.TID = ? ");
			taskSQL.append("AND T.TASK_ID = D.PARENT_TASK_ID ");
			taskSQL.append("AND D.CHILD_TASK_ID = CHILD_TASK.TASK_ID ");
			// Rows come grouped by child id. updateTasksCollectionWithAncestors relies on this
			// grouping to look each child up once, and the dummy variant relies on the parent
			// ordering to keep the lowest parent id.
			taskSQL.append("ORDER BY D.CHILD_TASK_ID, D.PARENT_TASK_ID");
		} else if (queryMode == TASK_QUERY_MODE_DESCENDENTS) {
			// select children - taskDependencyData for
			// given tasks

			taskSQL.append("SELECT D.CHILD_TASK_ID, T.TASK_DESCRIPTION_NM, T.TASK_TYPE_CD, T.STATUS_CD, D.PARENT_TASK_ID ");
			// Descendant mode mirrors the ancestor query with the roles swapped: the filtered task
			// ids become PARENT_TASK, and each row carries one child task's details plus its
			// PARENT_TASK_ID.
			taskSQL.append("FROM TBL_WF_TASKS T, ");
			taskSQL.append("(SELECT TASK.TASK_ID ");
			taskSQL.append(getBasicTaskQueryBody(tid, criteria, defaultLanguage));
			taskSQL.append(") PARENT_TASK, ");
			taskSQL.append("TBL_WF_TASK_DEPENDENCY D ");
			taskSQL.append("WHERE T.TID = ? ");
			taskSQL.append("AND D.TID = ? ");
			taskSQL.append("AND T.TASK_ID = D.CHILD_TASK_ID ");
			taskSQL.append("AND D.PARENT_TASK_ID = PARENT_TASK.TASK_ID ");
			// Grouping by parent id is what updateTasksCollectionWithDescendants and its dummy
			// variant depend on when they detect a change of parent.
			taskSQL.append("ORDER BY D.PARENT_TASK_ID, D.CHILD_TASK_ID");
		} else if (queryMode == TASK_QUERY_MODE_ENTITIES) {
			// select entities for given tasks

			taskSQL.append("SELECT TASK.TASK_ID, ");
			// Entity mode returns one row per task per key or secondary-key field value. Because
			// getBasicTaskQueryBody outer-joins the entity tables, tasks with no entity mapping
			// still appear, with null entity columns.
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
			taskSQL.append(getBasicTaskQueryBody(tid, criteria, defaultLanguage));
			// Sorting by TASK_ID keeps each task's entity rows together.
			taskSQL.append("ORDER BY TASK_ID");
		} else {
			// For regular Task list mode use below Task query
			taskSQL.append("SELECT USR.USER_NM, ");
			taskSQL.append("       SCHED.SCHEDULE_NAME_NM, ");
			taskSQL.append("       SCHED.SCHEDULE_STATUS_CD, ");
			taskSQL.append("       SCHED.SCHEDULE_OWNER_ROLE_ID, ");
			taskSQL.append("       TASK.SCHEDULE_ID, ");
			taskSQL.append("       TASK.TASK_ID, ");
			taskSQL.append("       TASK.TASK_GROUP_ID, ");
			taskSQL.append("       TASK.TASK_DESCRIPTION_NM, ");
			taskSQL.append("       TASK.TASK_TYPE_CD, ");
			taskSQL.append("       TASK.CURRENT_USER_ID, ");
			taskSQL.append("       TASK.CURRENT_ROLE_ID, ");
			taskSQL.append("       TASK.STATUS_CD, ");
			taskSQL.append("       TASK.EXPECTED_START_DATE_DT, ");
			taskSQL.append("       TASK.EXPECTED_END_DATE_DT, ");
			taskSQL.append("       TASK.ACTUAL_START_DATE_DT, ");
			taskSQL.append("       TASK.NOTES_TX, ");
			taskSQL.append("       TASKACT.IS_AUTO, ");
			taskSQL.append("       TASK.ACTION_URL_NM, ");
			taskSQL.append("       TASK.OUTPUT_FORMAT_CD, ");
			taskSQL.append("       TASK.LAST_ESCALATION_TIME, ");
			taskSQL.append("       TASK.ESCALATION_LEVEL, ");
			taskSQL.append("       TASK.REF_ID, ");
			taskSQL.append("       R.ROLE_NM, ");
			taskSQL.append("       R.ROLE_TYPE_FG, ");
			taskSQL.append("       TASK.IMMEDIATE_FG, ");
			taskSQL.append("       TASK.READY_FG, ");
			taskSQL.append("       TASK.WAIT_FOR_TYPE_CD, ");
			taskSQL.append("       TASK.ESCALATION_RULES_NUM, ");
			// TASKSHARED is 1 when TASK_OBLIGATION_ID is below 1 and 0 otherwise, so the
			// descending sort puts those rows first. For example, obligation ids 0 and 12 give 1
			// and 0, and the row for 0 sorts ahead.
			taskSQL.append("       CASE ");
			taskSQL.append(" WHEN TASK.TASK_OBLIGATION_ID < 1 THEN 1 ");
			taskSQL.append(" ELSE 0 ");
			taskSQL.append(" END AS TASKSHARED, ");
			taskSQL.append("       TASK.TASK_OBLIGATION_ID, ");
			taskSQL.append("       TASKACT.TYPE_ORDERING_NB, ");
			taskSQL.append("       TASK.STATUS_CD, ");
			taskSQL.append("       USR2.USER_NM UPT_USER, ");
			taskSQL.append("       TASK.UPT_DT, ");
			taskSQL.append("       TASK.MODIFIEDBY_ID ");
			taskSQL.append(getBasicTaskQueryBody(tid, criteria, defaultLanguage));
			// Shared tasks first
			taskSQL.append("ORDER BY TASKSHARED DESC, ");
			// Within each shared or unshared block, rows follow obligation, expected start,
			// expected end, action type ordering and then task id, so ties still resolve the same
			// way. processTaskDataResultSet stores each row's position as the task order.
			taskSQL.append("TASK_OBLIGATION_ID, ");
			taskSQL.append("EXPECTED_START_DATE_DT, ");
			taskSQL.append("EXPECTED_END_DATE_DT, ");
			taskSQL.append("TYPE_ORDERING_NB, ");
			taskSQL.append("TASK_ID");
		}
		// Add in SQL Server recompile clause
		taskSQL.append(getSQLRecompileClause());

		// Binds in marker order: the three body TIDs (schedule, task, role); then, when
		// restricting by user, the obligation and obligation-task TIDs and the user id for
		// CURRENT_USER_ID; finally the two outer TIDs of the dependency queries. Example: ancestor
		// mode with tid 5 and restrictByUser 42 binds 5,5,5,5,5,42,5,5.
		LoggableStatement taskLogStmt = new LoggableStatement(tid, dbCon, taskSQL.toString());
		taskLogStmt.setInt(iCounter++, tid);
		taskLogStmt.setInt(iCounter++, tid);
		taskLogStmt.setInt(iCounter++, tid);
		// A positive user id switches on the obligation tables and the user-scoped predicates in
		// the body, which add exactly these three markers. Zero or a negative id adds none.
		if (restrictByUser > 0){
			taskLogStmt.setInt(iCounter++, tid);
			taskLogStmt.setInt(iCounter++, tid);
			taskLogStmt.setInt(iCounter++, restrictByUser);
		}
		// the dependency queries also filter the outer TBL_WF_TASKS and
		// TBL_WF_TASK_DEPENDENCY by tid
		if (queryMode == TASK_QUERY_MODE_ANCESTORS || queryMode == TASK_QUERY_MODE_DESCENDENTS) {
			taskLogStmt.setInt(iCounter++, tid);
			taskLogStmt.setInt(iCounter++, tid);
		}

		// The ResultSet is handed back open for the caller to iterate and close.
		ResultSet rsTasks = taskLogStmt.executeQuery();

		logManager.debug(VRMUtility.getTenancyPrefix(tid) + "Exiting method " + methodName + ".");
		return rsTasks;

	}

	/**
	 * Gets the query body for the specified Task list criteria. This enables
	 * the different query constructions for parent/child Tasks to be seperated
	 * from the core task list.
	 * 
	 * @param tid
	 *            The tenant ID
	 * @param criteria
	 *            a data object containing specified list criteria.
	 * @param defaultLanguage
	 *            representing the default language.
	 * @return A String representing the query body
	 * @throws VermilionFatalException
	 */
	private String getBasicTaskQueryBody(int tid, TaskListCriteria criteria, String defaultLanguage)
			throws VermilionFatalException {

		// The returned text starts at FROM, so each branch of getBasicTaskList prefixes its own
		// SELECT list and appends its own ORDER BY. The '?' markers in it are bound by
		// getBasicTaskList.
		StringBuilder taskSQL = new StringBuilder();

		int queryMode = criteria.getQueryMode();
		int restrictByUser = criteria.getRestrictByUser();
		// scheduleId and the flags only change SQL text here. Only the TID markers and the
		// CURRENT_USER_ID marker produced below need binding.
		int scheduleId = criteria.getScheduleId();
		boolean immediateOnly = criteria.isImmediateOnly();
		boolean includeReady = criteria.isIncludeReady();
		boolean myTasksOnly = criteria.isMyTasksOnly();
		boolean noEmails = criteria.isNoEmails();

		taskSQL.append("FROM   TBL_WF_TASKS TASK");

		// add a join to get the modifiedby_id user name
		taskSQL.append(" LEFT OUTER JOIN TBL_USER USR2 ON TASK.MODIFIEDBY_ID = USR2.USER_ID ");

		// Do we need a join to get the Current User?
		if (queryMode == TASK_QUERY_MODE_TASKS) {
			// Only the plain task mode selects USR.USER_NM, so the current-user join is added only
			// there.
			taskSQL.append(" LEFT OUTER JOIN TBL_USER USR ON TASK.CURRENT_USER_ID = USR.USER_ID ");
		}

		// We join with entity info here to ensure that tasks with entity
		// mappings are returned
		// in the returned result. Will be noticed by alterniating task id for
		// multiple contexts
		if (queryMode == TASK_QUERY_MODE_ENTITIES) {
			taskSQL.append(" LEFT JOIN TBL_WF_TASK_ENTITY TE ON TASK.TASK_ID = TE.TASK_ID AND TASK.TID = TE.TID ");
			taskSQL.append(" LEFT JOIN TBL_ENTITY E ON TE.ENTITY_ID = E.ENTITY_ID AND E.TID = TE.TID ");
			// Entity fields are limited to key or secondary-key fields, and the value join matches
			// the task's own ENTITY_ROW_ID. Each row is therefore one key value of one entity row
			// linked to the task.
			taskSQL.append(" LEFT JOIN TBL_ENTITY_FIELD EF ON TE.ENTITY_ID = EF.ENTITY_ID AND (EF.SECONDARY_KEY_FG = 1 OR EF.IS_KEY_FG = 1) AND EF.TID = TE.TID ");
			taskSQL.append(" LEFT JOIN TBL_ENTITY_FIELD_VALUE EFV ON EF.ENTITY_FIELD_ID = EFV.ENTITY_FIELD_ID AND TE.ENTITY_ROW_ID = EFV.ENTITY_ROW_ID AND EFV.TID = EF.TID ");
		}

		// The explicit LEFT JOINs above attach to TASK. The remaining tables follow as a comma
		// list whose join conditions sit in the WHERE clause.
		taskSQL.append(", ");
		taskSQL.append("       TBL_WF_SCHEDULE SCHED, ");
		taskSQL.append("       TBL_ROLE R, ");

		// If we are showing restricted by user (i.e. the user log in context),
		// then we need the
		// obligations and obligation tasks
		if (restrictByUser > 0) {
			taskSQL.append("       TBL_WF_OBLIGATION OB, ");
			taskSQL.append("       TBL_WF_OBLIGATION_TASK OT, ");
		}

		taskSQL.append("       TBL_WF_TASK_ACTION TASKACT ");

		// Add joins
		taskSQL.append("WHERE  SCHED.TID = ? ");
		// These three TID markers are always present and always bound first.
		taskSQL.append("AND    TASK.TID = ? ");
		taskSQL.append("AND    R.TID = ? ");
		if (restrictByUser > 0) {
			taskSQL.append("AND    OB.TID = ? ");
			taskSQL.append("AND    OT.TID = ? ");
		}
		// These are inner join conditions, so a task without a matching schedule, role or task
		// action row is dropped in every query mode.
		taskSQL.append("AND    SCHED.SCHEDULE_ID = TASK.SCHEDULE_ID ");
		taskSQL.append("AND    R.ROLE_ID = TASK.CURRENT_ROLE_ID ");
		taskSQL.append("AND    TASKACT.TASK_TYPE_CD = TASK.TASK_TYPE_CD ");

		// Get immediate Tasks only if required
		if (immediateOnly) {
			// With immediateOnly set, includeReady widens the filter to tasks that are immediate
			// or ready. Without immediateOnly, neither flag filters anything.
			if (includeReady) {
				taskSQL.append("AND (TASK.IMMEDIATE_FG = 1 OR TASK.READY_FG = 1) ");
			} else {
				taskSQL.append("AND TASK.IMMEDIATE_FG = 1 ");
			}
		}

		// Are we working with a subset of schedules?
		if (scheduleId == -1) {
			// A schedule id of -1 means all schedules whose status code is 2. Any other value
			// restricts the list to that single schedule.
			taskSQL.append("AND SCHED.SCHEDULE_STATUS_CD = 2 ");
		} else {
			// The schedule id is written into the SQL text, so it adds no marker to bind.
			taskSQL.append("AND SCHED.SCHEDULE_ID = " + scheduleId + " ");
		}

		if (restrictByUser >0) {
			// The role ids come back as a comma list such as "3,7", or "0" when the user has none,
			// and are written into the IN lists below.
			String roleList = getUserRoleList(tid, restrictByUser);
			taskSQL.append("AND    OT.OBLIGATION_ID = OB.OBLIGATION_ID ");
			taskSQL.append("AND    OT.TASK_ID = TASK.TASK_ID ");

			// Get tasks where the task escalation level is for example
			// escalating to ScheduleOwner
			taskSQL.append("AND ((TASK.ESCALATION_LEVEL >= 4 AND SCHED.SCHEDULE_OWNER_ROLE_ID IN (" + roleList
					+ ")) ");

			// Get tasks where the task escalation level is for example
			// escalating to ProductionOwner
			taskSQL.append("OR (TASK.ESCALATION_LEVEL >= 3 AND OB.PRODUCTION_OWNER_ROLE_ID IN (" + roleList + ") ) ");

			// Get non-auto tasks for the current user for example
			taskSQL.append("OR (");
			// Check the flag to see if we want to include all level 1 tasks
			// available to the user or just the ones availalbe to them on a
			// 'Tasks for you' / MyTasksOnly mode
			if (myTasksOnly) {
				// In my-tasks mode, a task reached through one of the user's roles qualifies only
				// when its escalation level is at least 2 or CURRENT_USER_ID is null. Otherwise
				// any role match qualifies.
				taskSQL.append("(TASK.ESCALATION_LEVEL >= 2 OR TASK.CURRENT_USER_ID IS NULL) AND ");
			}
			// Together the alternatives admit a task when: escalation reached 4 and the schedule
			// owner role is one of the user's; or escalation reached 3 and the obligation's
			// production owner role is; or its current role is (subject to the my-tasks check); or
			// it is assigned directly to the user id bound in getBasicTaskList.
			taskSQL.append("TASK.CURRENT_ROLE_ID IN (" + roleList + ")) ");

			// And tasks whether auto or not for the current user for example
			taskSQL.append("OR TASK.CURRENT_USER_ID = ?) ");

			// Immediate only tasks should not be auto tasks
			if (immediateOnly) {
				// Should auto Package Delivery be required?
				boolean autoPackageDelivery = WFUtility.isPackageAutoDeliveryRequired(tid);
				// For user-restricted immediate lists, auto tasks are excluded unless the status
				// is 8, the type is 16 waiting on USER_ACTION, or the type is 15. Type 15 is
				// limited to non-immediate tasks when auto package delivery is on.
				// processTaskDataResultSet applies a similar override to IS_AUTO.
				taskSQL.append("AND (TASKACT.IS_AUTO = 0 OR TASK.STATUS_CD = '8' ");
				if (autoPackageDelivery) {
					taskSQL.append("OR (TASK.TASK_TYPE_CD = '15' AND TASK.IMMEDIATE_FG = 0)");
				} else {
					taskSQL.append("OR TASK.TASK_TYPE_CD = '15'");
				}
				taskSQL.append(" OR (TASK.TASK_TYPE_CD='16' AND TASK.WAIT_FOR_TYPE_CD='USER_ACTION')");
				taskSQL.append(") ");
			}
		}
		
		// Are we NOT showing Tasks that have associated emails?
		if (noEmails) {
			// The correlated NOT EXISTS drops any task that has a row in TBL_WF_EMAIL_TASK_USER
			// for the same tenant.
			taskSQL.append("AND NOT EXISTS (SELECT NULL FROM TBL_WF_EMAIL_TASK_USER E WHERE TASK.TASK_ID = E.TASK_ID AND TASK.TID = E.TID) ");
		}

		return taskSQL.toString();
	}

	/**
	 * Queries for and returns the list of IDs for tasks that are defined as
	 * immediate tasks.
	 * 
	 * @param tid
	 *            The tenant ID
	 * @param schedIds
	 *            The comma separated id(s) of the schedule of Tasks desired.
	 *            Null or an empty string indicates that no schedules will be
	 *            used as a filter.
	 * @return The ResultSet containing the immediate Task ID's.
	 */
	protected java.sql.ResultSet getImmediateTaskIdList(int tid, String schedIds) throws SQLException {
		// schedIds "4, 9" yields "IN (?,?)", with 4 and 9 bound after the two tenant ids. A null
		// or empty string adds no schedule filter, and the query then returns immediate tasks
		// across every schedule of the tenant.
		StringBuilder taskSQL = new StringBuilder();
		String sSchedIds = schedIds;
		String[] schedIdArray = null;
		int iCounter = 1;

		taskSQL.append(" SELECT T.TASK_ID AS TASK_ID ");
		taskSQL.append(" FROM TBL_WF_TASKS T, TBL_WF_SCHEDULE S ");
		taskSQL.append(" WHERE T.TID = ? ");
		taskSQL.append(" AND  S.TID = ? ");
		taskSQL.append(" AND T.SCHEDULE_ID = S.SCHEDULE_ID ");

		// add schedule filter code the above if schedule id list passed was not
		// empty; each id is bound as a parameter
		if (schedIds != null && schedIds.length() > 0) {
			// Each comma-separated piece becomes one marker. Pieces are trimmed and parsed with
			// Integer.parseInt when bound, so a blank or non-numeric piece throws
			// NumberFormatException.
			schedIdArray = sSchedIds.split(",");
			StringBuilder placeholders = new StringBuilder();
			for (int i = 0; i < schedIdArray.length; i++) {
				if (i > 0) {
					placeholders.append(",");
				}
				placeholders.append("?");
			}
			// Only markers go into the SQL text; the ids themselves are bound below in the order
			// given.
			taskSQL.append(" AND S.SCHEDULE_ID IN (" + placeholders + ") ");
		}

		// and only return immediate task ids
		taskSQL.append(" AND T.IMMEDIATE_FG = 1 ");

		LoggableStatement taskLogStmt = new LoggableStatement(tid, dbCon, taskSQL.toString());
		// Both TIDs precede the schedule markers in the SQL, so they are bound first.
		taskLogStmt.setInt(iCounter++, tid);
		taskLogStmt.setInt(iCounter++, tid);
		if (schedIdArray != null) {
			for (String schedId : schedIdArray) {
				taskLogStmt.setInt(iCounter++, Integer.parseInt(schedId.trim()));
			}
		}

		ResultSet rsTasks = taskLogStmt.executeQuery();

		return rsTasks;
	}

	/**
	 * Processes the ResultSet containing a task's raw data to accumulate a data
	 * object of the requested information.
	 * 
	 * @param tid
	 *            The tenant ID
	 * @param rsTasks
	 *            The result set containing the Task data.
	 * @return The accumulated Task data.
	 * @throws SQLException
	 */
	protected TaskData processTaskDataResultSet(int tid, ResultSet rsTasks) throws SQLException, ParseException,
			IOException, VermilionFatalException {
		// Reads only the row the ResultSet is positioned on, so the caller must have called next()
		// first. The columns read are those of the plain task-list SELECT; the other modes lack
		// several of them.
		String methodName = "processTaskDataResultSet()";
		LoggableStatement psUserGroupUsers = null;
		try {
			logManager.debug("Entering method " + methodName + ".");

			// whether package delivery tasks are completed automatically
			boolean isPackageAutoDeliveryRequired = WFUtility.isPackageAutoDeliveryRequired(tid);

			// The task id becomes the comp id, which updateTasksCollectionWithEntities uses to
			// match entity values to this TaskData.
			TaskData taskData = new TaskData();
			taskData.setCompId(rsTasks.getInt("TASK_ID"));
			taskData.setTaskGroupId(rsTasks.getInt("TASK_GROUP_ID"));
			taskData.setCurrentUserId(rsTasks.getInt("CURRENT_USER_ID"));
			taskData.setEscalationLevel(rsTasks.getInt("ESCALATION_LEVEL"));

			// Do additional thing with escalation Time - need as a date
			Date escalationDate = lastEscalationDate(tid, rsTasks);
			// A null or unparsable LAST_ESCALATION_TIME leaves the escalation time unset on the
			// new TaskData.
			if (escalationDate != null) {
				taskData.setEscalationTime(escalationDate);
			}

			taskData.setActualStartDate(WFUtility.readDate(rsTasks, "ACTUAL_START_DATE_DT"));
			taskData.setExpectedEndDate(WFUtility.readDate(rsTasks, "EXPECTED_END_DATE_DT"));
			taskData.setExpectedStartDate(WFUtility.readDate(rsTasks, "EXPECTED_START_DATE_DT"));
			
			taskData.setNotes(emptyStringToNull(rsTasks.getString("NOTES_TX")));
			taskData.setReferenceID(rsTasks.getInt("REF_ID"));
			taskData.setCurrentRoleId(rsTasks.getInt("CURRENT_ROLE_ID"));
			taskData.setRoleName(emptyStringToNull(rsTasks.getString("ROLE_NM")));
			taskData.setRoleType(rsTasks.getInt("ROLE_TYPE_FG"));
			// Tasks whose role is not a system role get that role's users as a user group, which
			// filterCheck searches by name. System-role tasks carry no user group.
			if (taskData.getRoleType() != CommonConstants.ROLE_TYPE_SYSTEM) {
				// Within this call the statement is prepared at most once, and it is closed in the
				// finally block.
				if (psUserGroupUsers == null) {
					psUserGroupUsers = getUserGroupUserStatement(tid);
				}
				taskData.setUserGroupUsers(getUserGroupUsers(tid, psUserGroupUsers, taskData.getCurrentRoleId()));
			}
			taskData.setScheduleId(rsTasks.getInt("SCHEDULE_ID"));
			taskData.setScheduleStatus(rsTasks.getInt("SCHEDULE_STATUS_CD"));
			taskData.setTaskDescription(emptyStringToNull(rsTasks.getString("TASK_DESCRIPTION_NM")));
			taskData.setTaskStatus(rsTasks.getInt("STATUS_CD"));
			taskData.setTaskType(rsTasks.getInt("TASK_TYPE_CD"));
			// The type description comes from the per-instance cache, so only the first task read
			// on this DAO queries the code table.
			taskData.setTaskTypeDesc(getTaskTypeDesc(tid, taskData.getTaskType()));
			taskData.setUserId(rsTasks.getInt("CURRENT_USER_ID"));
			taskData.setUserName(emptyStringToNull(rsTasks.getString("USER_NM")));
			taskData.setScheduleOwnerRoleID(rsTasks.getInt("SCHEDULE_OWNER_ROLE_ID"));
			
			// For supporting Immediate Task selection
			taskData.setImmediateFlag(rsTasks.getInt("IMMEDIATE_FG"));
			
			taskData.setReadyFlag(rsTasks.getInt("READY_FG"));
			taskData.setWaitForTypeCd(rsTasks.getString("WAIT_FOR_TYPE_CD"));
			taskData.setIsAuto(rsTasks.getInt("IS_AUTO"));
			taskData.setEscalationRule(rsTasks.getLong("ESCALATION_RULES_NUM"));

			// Treat these tasks as manual ones: status 8, package delivery
			// (type 15) without auto delivery, and type 16 waiting for a user
			// action
			if (taskData.getTaskStatus() == 8
					|| (taskData.getTaskType() == 15 &&
							!isPackageAutoDeliveryRequired ) 
					|| (taskData.getTaskType() == 16 && 
							"USER_ACTION".equals(taskData.getWaitForTypeCd())) ) {
					
					// Forces these tasks to read as manual. For example, a type 15 task with
					// IS_AUTO 1 reads back as 0 when auto package delivery is off but keeps 1 when
					// it is on.
					taskData.setIsAuto(0);
			}
			
			taskData.setAction(emptyStringToNull(rsTasks.getString("ACTION_URL_NM")));
			taskData.setOutputFormatCode(emptyStringToNull(rsTasks.getString("OUTPUT_FORMAT_CD")));

			// Initialise the tasks order
			taskData.setTaskOrder(rsTasks.getRow());
			// Starts with an empty dependency list, which the ancestor and descendant merge
			// methods append to later. The task order set just above is the 1-based row number, so
			// it follows the query's ORDER BY.
			taskData.setTaskDependencyData(new ViewCompListData());
			taskData.setUptUserName(emptyStringToNull(rsTasks.getString("UPT_USER")));
			taskData.setUptUserId(rsTasks.getInt("MODIFIEDBY_ID"));
			// UPT_DT is read as text and parsed with testFormat. A value that does not parse
			// leaves the update date unset instead of failing the row.
			String uptDt = emptyStringToNull(rsTasks.getString("UPT_DT"));
			if (uptDt != null) {
				try {
					taskData.setDtUptDt(testFormat.parse(uptDt));
				} catch (ParseException pe) {
					// leave the update date unset if it cannot be parsed
				}
			}

			logManager.debug("Exiting method " + methodName + ".");
			return taskData;
		} finally {
			// Runs on both return and exception, so the group-user statement never outlives this
			// call.
			close(psUserGroupUsers);
		}
	}

	/**
	 * Gets a ViewCompListData containing the Users associated to the given
	 * Role.
	 * <p>
	 * This may be used to support the scenario where a Role forms a group of
	 * Users that Tasks may be allocated to. This ViewCompListData provides the
	 * ViewCompData containing the user data.
	 * </p>
	 * 
	 * @param tid
	 *            The tenant ID
	 * @param psUserGroupUsers
	 *            The LoggableStatement for obtaining users associated to the
	 *            role.
	 * @param currentRoleId
	 *            The role id for determining the users using
	 *            psUserGroupUsers.
	 * @return The ViewCompListData containing the users
	 */
	protected ViewCompListData getUserGroupUsers(int tid, LoggableStatement psUserGroupUsers, int currentRoleId)
			throws SQLException {
		// Binds the tenant id twice and then the role id, matching the markers of
		// getUserGroupUserStatement, so the same statement can be rerun for another role.
		ResultSet rs = null;

		try {
			int iCounter = 1;

			psUserGroupUsers.setInt(iCounter++, tid);
			psUserGroupUsers.setInt(iCounter++, tid);
			psUserGroupUsers.setInt(iCounter++, currentRoleId);

			rs = psUserGroupUsers.executeQuery();

			// Users arrive in upper-cased name order. A role with no users gives an empty list,
			// not null.
			ViewCompListData userGroupUsers = new ViewCompListData();
			while (rs.next()) {
				ViewCompData userGroupUser = new ViewCompData();
				userGroupUser.setCompId(rs.getInt("USER_ID"));
				userGroupUser.setCompName(emptyStringToNull(rs.getString("USER_NM")));

				userGroupUsers.add(userGroupUser);
			}

			return userGroupUsers;
		} finally {
			// Only the ResultSet is closed here; the statement belongs to the caller, who may
			// reuse it.
			close(rs);
		}
	}

	/**
	 * Gets the LoggableStatement for obtaining users associated to a Role.
	 * 
	 * @param tid
	 *            The tenant ID
	 * @return The LoggableStatement for obtaining users associated to a Role
	 */
	protected LoggableStatement getUserGroupUserStatement(int tid) throws SQLException {
		// Selects users that are active in the tenant, not in 'Deleted' status and holding the
		// role. The markers are the user-tenant TID, the user-role TID and the role id, in that
		// order.
		StringBuilder sqlBuf = new StringBuilder();

		sqlBuf.append("SELECT U.USER_ID, ");
		sqlBuf.append("       U.USER_NM ");
		sqlBuf.append("FROM   TBL_USER U, ");
		sqlBuf.append("       TBL_USER_TENANT T, ");
		sqlBuf.append("       TBL_USER_ROLE UR ");
		sqlBuf.append("WHERE  T.TID = ? ");
		sqlBuf.append("AND    UR.TID = ? ");
		sqlBuf.append("AND    T.ACTIVE_FG <> 0 ");
		sqlBuf.append("AND    U.USER_ID = T.USER_ID ");
		sqlBuf.append("AND    U.STATUS_CD <> 'Deleted' ");
		sqlBuf.append("AND    UR.USER_ID = U.USER_ID ");
		sqlBuf.append("AND    UR.ROLE_ID = ? ");
		sqlBuf.append("ORDER BY UPPER(U.USER_NM)");

		// The caller owns the returned statement and must close it.
		return new LoggableStatement(tid, dbCon, sqlBuf.toString());
	}

	/**
	 * Method to extract the last escalation date from a Task
	 */
	private Date lastEscalationDate(int tid, ResultSet rsTasks) throws SQLException {
		// Returns null when the column is empty or does not fit testFormat's pattern. A parse
		// failure is only logged as a warning.
		Date escalationDate = null;
		String strEscalationDateTime = emptyStringToNull(rsTasks.getString("LAST_ESCALATION_TIME"));
		if (strEscalationDateTime != null) {
			try {
				escalationDate = testFormat.parse(strEscalationDateTime);
			} catch (ParseException ex) {
				logManager.warn(VRMUtility.getTenancyPrefix(tid) + "Exception thrown parsing last escalation date "
						+ strEscalationDateTime + ". Error Message: " + ex.getMessage());
			}
		}
		return escalationDate;
	}

	/**
	 * Gets a comma separated list of task ids from the provided HashMap of
	 * TaskData objects. This is for use where tasks data has been read from the
	 * back-end database and may be used for a subsequent query e.g. to obtain
	 * entities associated to the tasks.
	 * 
	 * @param masterTasksHM
	 *            The HashMap of Tasks
	 * @return The comma separated list of task ids.
	 */
	protected String getListOfTaskIds(HashMap<Integer, ViewCompData> masterTasksHM) {
		// Joins the map's keys with commas in HashMap iteration order, so keys 12, 7 and 30 give
		// the three ids in no guaranteed order. An empty map gives an empty string.
		String methodName = "getMasterListOfTaskIds()";
		logManager.debug("Entering method " + methodName + ".");

		// Obtain the master tasks id list
		Set<Integer> keySet = masterTasksHM.keySet();
		Iterator<Integer> keyIter = keySet.iterator();
		String keyStr = null;
		String appender = ",";
		StringBuilder sqlInListSbuf = new StringBuilder();
		boolean firstId = true;
		// The first-id flag keeps a comma from leading the list, e.g. "7,12,30" rather than
		// ",7,12,30".
		while (keyIter.hasNext()) {
			if (firstId) {
				firstId = false;
			} else {
				sqlInListSbuf.append(appender);
			}
			keyStr = keyIter.next().toString();
			sqlInListSbuf.append(keyStr);
		}
		String sqlInList = sqlInListSbuf.toString();

		logManager.debug("Exiting method " + methodName + ".");
		return sqlInList;
	}

	/**
	 * Updates a HashMap containg TaskData with the provided ancestor task of
	 * said tasks. This is for use in conjunction with an ancestor query for
	 * Tasks contained in the provided HashMap.
	 * 
	 * @param tid
	 *            The tenant ID
	 * @param masterTasksHM
	 *            The HashMap of Tasks
	 * @param rsParentTasks
	 *            The Task ResultSet containing the parent tasks.
	 */
	protected HashMap<Integer, ViewCompData> updateTasksCollectionWithAncestors(int tid,
			HashMap<Integer, ViewCompData> masterTasksHM, ResultSet rsParentTasks) throws SQLException {
		// Expects ancestor-mode rows sorted by child id. Each row becomes a parent
		// TaskDependencyData appended to the dependency list of that child's TaskData, and rows
		// whose child is not in the map are skipped.
		String methodName = "updateMasterTasksCollectionWithAncestors()";
		logManager.debug(VRMUtility.getTenancyPrefix(tid) + "Entering method " + methodName + ".");

		// Remembers the last child id so the map lookup runs once per run of rows. For example,
		// rows for children 5, 5, 9 cost two lookups; this works only because the query orders by
		// CHILD_TASK_ID.
		int childTaskKey = 0;
		ViewCompListData dependencyLD = null;
		while (rsParentTasks.next()) {

			// A fresh dependency object is built for every row, including rows that are later
			// skipped.
			TaskDependencyData taskDependencyData = new TaskDependencyData();
			taskDependencyData.setCompId(rsParentTasks.getInt("PARENT_TASK_ID"));
			taskDependencyData.setTaskDescription(emptyStringToNull(rsParentTasks.getString("TASK_DESCRIPTION_NM")));
			taskDependencyData.setIsParent(true);
			taskDependencyData.setTaskType(rsParentTasks.getInt("TASK_TYPE_CD"));
			taskDependencyData.setTaskStatus(rsParentTasks.getInt("STATUS_CD"));

			// we already have the correct data object for the child data
			// object - unless - there aren't
			// any dependencies so check that
			int newChildTaskKey = rsParentTasks.getInt("CHILD_TASK_ID");

			// does the key equal to the old key
			// if not - then use the new key
			if (childTaskKey != newChildTaskKey) {
				// alter the key
				childTaskKey = newChildTaskKey;

				// The cast assumes every map value is a TaskData.
				TaskData taskDataUpd = (TaskData) masterTasksHM.get(new Integer(childTaskKey));
				if (taskDataUpd != null) {
					dependencyLD = taskDataUpd.getTaskDependencyData();
				} else {
					dependencyLD = null;
				}
			}

			// Null when the current child is absent from the map, so all of that child's rows are
			// dropped.
			if (dependencyLD != null) {
				dependencyLD.add(taskDependencyData);

			}
		}

		logManager.debug(VRMUtility.getTenancyPrefix(tid) + "Exiting method " + methodName + ".");
		return masterTasksHM;
	}

	/**
	 * Updates a HashMap containg TaskData with the provided descendent task of
	 * said tasks. This is for use in conjunction with decendent query for
	 * Tasks contained in the provided HashMap.
	 * 
	 * @param tid
	 *            The tenant ID
	 * @param masterTasksHM
	 *            The HashMap of Tasks
	 * @param rsChildTasks
	 *            The Task ResultSet containing the descedent tasks.
	 */
	protected HashMap<Integer, ViewCompData> updateTasksCollectionWithDescendants(int tid,
			HashMap<Integer, ViewCompData> masterTasksHM, ResultSet rsChildTasks) throws SQLException {
		// Mirror of the ancestor merge. Rows sorted by parent id become child TaskDependencyData
		// entries on each parent's dependency list.
		String methodName = "updateMasterTasksCollectionWithDescendants()";
		logManager.debug(VRMUtility.getTenancyPrefix(tid) + "Entering method " + methodName + ".");

		// Same run-of-rows caching as the ancestor merge, keyed on PARENT_TASK_ID.
		int parentTaskKey = 0;
		ViewCompListData dependencyLD = null;
		while (rsChildTasks.next()) {

			TaskDependencyData taskDependencyData = new TaskDependencyData();
			taskDependencyData.setCompId(rsChildTasks.getInt("CHILD_TASK_ID"));
			taskDependencyData.setTaskDescription(emptyStringToNull(rsChildTasks.getString("TASK_DESCRIPTION_NM")));
			taskDependencyData.setIsParent(false);
			taskDependencyData.setTaskType(rsChildTasks.getInt("TASK_TYPE_CD"));
			taskDependencyData.setTaskStatus(rsChildTasks.getInt("STATUS_CD"));

			// we already have the correct data object for the parent data
			// object - unless - there aren't
			// any dependencies - so check that
			int newParentTaskKey = rsChildTasks.getInt("PARENT_TASK_ID");

			// does the key equal to the old key
			// if not - then use the new key
			if (parentTaskKey != newParentTaskKey) {
				// alter the key
				parentTaskKey = newParentTaskKey;

				// Looked up only when the parent id changes; the found list is reused for the
				// following rows.
				TaskData taskDataUpd = (TaskData) masterTasksHM.get(new Integer(parentTaskKey));
				if (taskDataUpd != null) {
					dependencyLD = taskDataUpd.getTaskDependencyData();
				} else {
					dependencyLD = null;
				}
			}

			// Rows for a parent missing from the map are discarded.
			if (dependencyLD != null) {
				dependencyLD.add(taskDependencyData);
			}
		}

		logManager.debug(VRMUtility.getTenancyPrefix(tid) + "Exiting method " + methodName + ".");
		return masterTasksHM;
	}

	/**
	 * Updates a HashMap containg TaskData with the provided ancestor task of
	 * said tasks but with just the ID, NOT the name or status. This is for use
	 * in conjunction with an ancestor query for Tasks contained in the provided
	 * HashMap.
	 * 
	 * @param tid
	 *            The tenant ID
	 * @param masterTasksHM
	 *            The HashMap of Tasks
	 * @param rsParentTasks
	 *            The Task ResultSet containing the ancestor tasks.
	 */
	protected HashMap<Integer, ViewCompData> updateTasksCollectionWithDummyAncestors(int tid,
			HashMap<Integer, ViewCompData> masterTasksHM, ResultSet rsParentTasks) throws SQLException {
		// Adds only a bare parent id, without description, type or status, and only for the first
		// row of each child. With ORDER BY CHILD_TASK_ID, PARENT_TASK_ID, that is the lowest
		// parent id: rows (5,2), (5,3), (9,4) give task 5 parent 2 and task 9 parent 4.
		String methodName = "updateTasksCollectionWithDummyAncestors()";
		logManager.debug(VRMUtility.getTenancyPrefix(tid) + "Entering method " + methodName + ".");

		int lastChildTaskId = 0;
		while (rsParentTasks.next()) {
			int childTaskId = rsParentTasks.getInt("CHILD_TASK_ID");
			// Later rows with the same child id fall through without effect.
			if (childTaskId != lastChildTaskId) {
				// The int child id is autoboxed, so the lookup matches the map's Integer keys.
				TaskData taskDataUpd = (TaskData) masterTasksHM.get(childTaskId);
				if (taskDataUpd != null) {
					TaskDependencyData taskDependencyData = new TaskDependencyData();
					taskDependencyData.setCompId(rsParentTasks.getInt("PARENT_TASK_ID"));
					taskDependencyData.setIsParent(true);
					taskDataUpd.getTaskDependencyData().add(taskDependencyData);
				}

				// Updated even when the child is not in the map, so that child's remaining rows
				// are skipped as well.
				lastChildTaskId = childTaskId;
			}
		}

		logManager.debug(VRMUtility.getTenancyPrefix(tid) + "Exiting method " + methodName + ".");
		return masterTasksHM;

	}

	/**
	 * Attaches entity key values to tasks from an entity-mode result set. The first pass groups
	 * every populated row into a set per task id; the second copies each set onto the matching
	 * TaskData as a list and as a display string. userId is passed only to the multi-reference
	 * value lookup.
	 */
	protected void updateTasksCollectionWithEntities(int tid,
			HashMap<Integer, ViewCompData> masterTasksHM,
			ResultSet rsTaskEntities, int userId) throws SQLException,
			VermilionFatalException, IOException {

		// A second DAO on the same connection, used only to fetch multi-reference values.
		EntityFieldValueDAO efvDAO = new EntityFieldValueDAO(dbCon);

		/*
		 * Iterate over the result set to collect all entity data for each task.
		 */
		// Place each Set in a map so that we can easily lookup if a task
		// contains entity data
		// as well as allows for easy lookup when iterating over the list of
		// TaskData objects
		// Key - the TaskData object's ID value
		// Value - the associated entity data as a Set of entity fields
		HashMap<Integer, Set<EntityFieldData>> allTaskEntityValues = new HashMap<Integer, Set<EntityFieldData>>();
		// Rows for task ids absent from masterTasksHM are still collected but never attached.
		while (rsTaskEntities.next()) {

			int taskId = rsTaskEntities.getInt("TASK_ID");
			int entityId = rsTaskEntities.getInt("ENTITY_ID");
			int entityFieldId = rsTaskEntities.getInt("ENTITY_FIELD_ID");
			int entityRowId = rsTaskEntities.getInt("ENTITY_ROW_ID");

			// Only interested if task entity references populated
			// Note: in getBasicTaskQueryBody this table was outer joined so
			// that takss with entities
			// AND WITHOUT would be returned in the result
			// However, tasks without will have 0 here
			if (entityId != 0 && entityFieldId != 0 && entityRowId != 0) {
				String valueUn = rsTaskEntities.getString("VALUE_UN");
				boolean multiple = rsTaskEntities.getBoolean("MULTIPLE_FG");

				String fieldName = rsTaskEntities.getString("FIELD_NM");
				String entityName = rsTaskEntities.getString("ENTITY_NM");
				boolean keyField = rsTaskEntities.getBoolean("IS_KEY_FG");
				int entityType = rsTaskEntities.getInt("PRIMARY_ENTITY_FG");
				String dataTypeCd = rsTaskEntities.getString("DATA_TYPE_CD");
				String displayFormatNm = rsTaskEntities
						.getString("DISPLAY_FORMAT_NM");

				// The raw VALUE_UN is formatted with the field's data type and display format
				// before it is stored.
				String formattedValue = EntityHelper.formatField(valueUn,
						dataTypeCd, displayFormatNm);

				EntityFieldData efd = new EntityFieldData();
				efd.setTid(tid);
				efd.setEntityID(entityId);
				efd.setFieldId(entityFieldId);
				efd.setEntityRowId(entityRowId + "");
				efd.setMultipleRef(multiple);
				efd.setCompName(fieldName);
				efd.setEntityName(entityName);
				efd.setKeyField(keyField);
				efd.setType(entityType);
				efd.setDataType(dataTypeCd);
				efd.setDisplayFormat(displayFormatNm);
				efd.setValue(formattedValue);

				// -- Check for multi refs as their values are looked up
				// separately
				if (efd.isMultipleRef()) {
					// For multi-reference fields, the formatted value is replaced by one fetched
					// through EntityFieldValueDAO for this user and reduced by
					// parseMultiReferenceValueForSecondaryColumns.
					String multiRefValue = efvDAO.getMultiRefValue(tid,
							entityId, Integer.valueOf(entityRowId),
							entityFieldId, userId, true);
					multiRefValue = EntityHelper
							.parseMultiReferenceValueForSecondaryColumns(multiRefValue);
					efd.setValue(multiRefValue);
				}

				// Check to see if a set has already been defined
				// for the task id
				if (allTaskEntityValues.containsKey(taskId)) {
					// Retrieve the existing set and append the new
					// field
					allTaskEntityValues.get(taskId).add(efd);
				} else {
					// The first value seen for a task creates its set. Because it is a HashSet,
					// the stored order need not match row order.
					Set<EntityFieldData> secondaryKeyValueSet = new HashSet<EntityFieldData>();
					secondaryKeyValueSet.add(efd);
					allTaskEntityValues.put(taskId, secondaryKeyValueSet);
				}
			}
		}

		// Tasks with no collected values are left unchanged, so they keep whatever entity values
		// they already held.
		for (ViewCompData taskToBeDisplayed : masterTasksHM.values()) {
			TaskData taskData = (TaskData) taskToBeDisplayed;
			Integer taskId = taskData.getCompId();

			// Check to see if an entry exists for the current TaskData object
			if (allTaskEntityValues.containsKey(taskId)) {
				// A task's whole set of key values is turned into one display string and also
				// stored as a list.
				Set<EntityFieldData> entityFieldValues = allTaskEntityValues
						.get(taskId);

				String entityFieldValuesString = TaskListHelper
						.buildEntityFieldValuesString(entityFieldValues);

				taskData.setEntityFieldValuesString(entityFieldValuesString);
				// A new ArrayList is built from the set, so the TaskData holds its own list.
				taskData.setEntityFieldValues(new ArrayList<EntityFieldData>(
						entityFieldValues));
			}
		}
	}

	/**
	 * Updates a HashMap containg TaskData with the provided descendent task of
	 * said tasks.but with just the ID NOT the status. This is for use in
	 * conjunction with an decendants query for Tasks contained in the provided
	 * HashMap.
	 * 
	 * @param tid
	 *            The tenant ID
	 * @param masterTasksHM
	 *            The HashMap of Tasks
	 * @param rsChildTasks
	 *            The Task ResultSet containing the decendent tasks.
	 */
	protected HashMap<Integer, ViewCompData> updateTasksCollectionWithDummyDescendants(int tid,
			HashMap<Integer, ViewCompData> masterTasksHM, ResultSet rsChildTasks) throws SQLException {
		// Mirror of the dummy ancestor merge. Only the first row of each parent adds a bare child
		// id to that parent's dependencies; with ORDER BY PARENT_TASK_ID, CHILD_TASK_ID, that is
		// its lowest child id.
		String methodName = "updateTasksCollectionWithDummyDescendants()";
		logManager.debug(VRMUtility.getTenancyPrefix(tid) + "Entering method " + methodName + ".");

		int lastParentTaskId = 0;
		while (rsChildTasks.next()) {

			int parentTaskId = rsChildTasks.getInt("PARENT_TASK_ID");
			// Later rows with the same parent id are ignored.
			if (parentTaskId != lastParentTaskId) {
				TaskData taskDataUpd = (TaskData) masterTasksHM.get(parentTaskId);
				if (taskDataUpd != null) {
					TaskDependencyData taskDependencyData = new TaskDependencyData();
					taskDependencyData.setCompId(rsChildTasks.getInt("CHILD_TASK_ID"));
					taskDependencyData.setIsParent(false);
					taskDataUpd.getTaskDependencyData().add(taskDependencyData);
				}
				// Set whether or not the parent was found, so that parent's further rows are
				// ignored.
				lastParentTaskId = parentTaskId;
			}
		}
		logManager.debug(VRMUtility.getTenancyPrefix(tid) + "Exiting method " + methodName + ".");
		return masterTasksHM;

	}

	/**
	 * Performs a specified filter check on a given task. Returns true if the
	 * task passes the filter else false.
	 * 
	 * @param filterInt
	 *            The integer representing the desired filter such as Task Type
	 *            for example 0 = none, 1 = Task Type, 2 = Task Description, 3 =
	 *            Role Name, 4 = User Name/\Group Name, 5= Task (Action Status)
	 * @param filterValue
	 *            The value for the filter to compare against for the given
	 *            filter.
	 * @param taskData
	 *            The task to be checked.
	 * 
	 * @return boolean representing if the task passes the filter.
	 * 
	 */
	protected boolean filterCheck(int filterInt, String filterValue, TaskData taskData) {
		// Returns true for filter 0 or any code outside 1 to 5. Codes 2 to 4 are case-insensitive
		// substring matches and need a non-null filterValue. Codes 1 and 5 compare whole numbers
		// and let a null or blank value pass every task.
		String methodName = "filterCheck()";
		logManager.debug("Entering method " + methodName + ".");

		boolean includeTask = true;
		if (filterInt != 0) {
			switch (filterInt) {
			// Task type
			case 1:
				if (filterValue != null && !filterValue.trim().equalsIgnoreCase("")) {
					// A non-numeric filterValue makes new Integer throw NumberFormatException. For
					// example, "15" keeps only type 15 tasks.
					if (taskData.getTaskType() != (new Integer(filterValue)).intValue()) {
						includeTask = false;
					}
				}
				break;
			case 2: // Task Description
				// A task with no description never passes a description filter.
				if (taskData.getTaskDescription() == null
						|| taskData.getTaskDescription().toLowerCase().indexOf(filterValue.toLowerCase()) < 0) {
					includeTask = false;
				}
				break;
			case 3: // Role Name
				if (taskData.getRoleName() == null
						|| taskData.getRoleName().toLowerCase().indexOf(filterValue.toLowerCase()) < 0) {
					includeTask = false;
				}
				break;
			case 4: // User/Group Name
					// if task is user
				if (taskData.getRoleType() == CommonConstants.ROLE_TYPE_SYSTEM) {
					if (taskData.getUserName() == null
							|| taskData.getUserName().toLowerCase().indexOf(filterValue.toLowerCase()) < 0) {
						includeTask = false;
					}
				} else {
					// Group tasks start excluded and pass only if some user in the role's group
					// has a matching name. A task without group users stays excluded.
					includeTask = false;
					// task is group so check group users names
					if (taskData.getUserGroupUsers() != null) {
						Iterator userGroupUserIter = taskData.getUserGroupUsers().getComponents().iterator();
						ViewCompData userGroupUser;
						while (userGroupUserIter.hasNext()) {
							userGroupUser = (ViewCompData) userGroupUserIter.next();
							// The first matching name ends the scan.
							if (userGroupUser.getCompName().toLowerCase().indexOf(filterValue.toLowerCase()) >= 0) {
								includeTask = true;
								break;
							}
						}
					}
				}
				break;
			case 5: // Task Status
				// Same whole-number comparison as the type filter, applied to the task status
				// code.
				if (filterValue != null && !filterValue.trim().equalsIgnoreCase("")) {
					if (taskData.getTaskStatus() != (new Integer(filterValue)).intValue()) {
						includeTask = false;
					}
				}
				break;
			}
		}

		logManager.debug("Exiting method " + methodName + ".");
		return includeTask;
	}

	/**
	 * Method returns a Collection of ViewCompData from the provided Set of
	 * TaskData objects. This Set of TaskData must represent the collection of
	 * Tasks for a give stream of Tasks starting with one initialising Task.
	 * 
	 * @param initialTaskId
	 *            The Task id of the initial Task to be used for establishing
	 *            dependencies.
	 * @param masterTasksHM
	 *            The HashMap master collection of tasks that have been
	 *            retrieved from the back-end database.
	 * @return The collection of TaskData objects for the stream(s).
	 */
	protected Collection<ViewCompData> getStreamDependencies(int initialTaskId,
			HashMap<Integer, ViewCompData> masterTasksHM) {
		// Collects every task reachable from the initial task by following dependency lists
		// recursively. The initial task must be in the map, and it appears in the result only if
		// some dependency leads back to it.
		String methodName = "getStreamDependencies()";
		logManager.debug("Entering method " + methodName + ".");

		Set<TaskData> streamTasks = new HashSet<TaskData>();
		TaskData initialTask = (TaskData) masterTasksHM.get(new Integer(initialTaskId));
		// The lookup yields null, and this call fails, if initialTaskId is not a key of the map.
		ViewCompListData taskDependencyLD = initialTask.getTaskDependencyData();
		streamTasks = getStreamDependencies(taskDependencyLD, masterTasksHM, streamTasks);

		logManager.debug("Exiting method " + methodName + ".");

		// The set drops repeats of the same TaskData, and the list copy has no defined order.
		return new ArrayList<ViewCompData>(streamTasks);

	}

	/**
	 * Method returns a Collection of ViewCompData from the provided Set of
	 * TaskData objects. This Set of TaskData must represent the collection of
	 * Tasks for a give stream of Tasks starting with one initialising Task.
	 * 
	 * @param taskDependencyLD
	 *            The stem of the dependent Task's TaskDependencyData.
	 * @param masterTasksHM
	 *            The HashMap master collection of tasks that have been
	 *            retrieved from the back-end database.
	 * @param streamTasks
	 *            The set of TaskData objects to which this method adds relevant
	 *            TaskData objects.
	 * @return The collection of TaskData objects for the streams.
	 */
	private Set<TaskData> getStreamDependencies(ViewCompListData taskDependencyLD,
			HashMap<Integer, ViewCompData> masterTasksHM, Set<TaskData> streamTasks) {
		// Depth-first walk: each dependency id is looked up in the map, added to streamTasks and,
		// if it has dependencies of its own, walked in turn. streamTasks is filled in place and
		// also returned.
		String methodName = "getStreamDependencies()";
		logManager.debug("Entering method " + methodName + ".");

		ArrayList<ViewCompData> dependenciesArray = taskDependencyLD.getComponents();
		Iterator<ViewCompData> dependenciesIter = dependenciesArray.iterator();
		while (dependenciesIter.hasNext()) {
			TaskDependencyData dependency = (TaskDependencyData) dependenciesIter.next();
			// find the respective task and add it

			TaskData streamTask = (TaskData) masterTasksHM.get(new Integer(dependency.getCompId()));
			if (streamTask == null) {
				continue;
			}
			streamTasks.add(streamTask);
			// Recursion stops at tasks whose dependency list is empty.
			if (streamTask.getTaskDependencyData().getSize() > 0) {
				getStreamDependencies(streamTask.getTaskDependencyData(), masterTasksHM, streamTasks);
			}
		}

		logManager.debug("Exiting method " + methodName + ".");

		return streamTasks;
	}

	/**
	 * Method extracts all the ids of Tasks for a given group of Tasks.
	 * 
	 * @param tid
	 *            The tenant ID
	 * @param taskGroupId
	 *            The Task Group ID we wish to extact Tasks for.
	 * @return The List of Task Ids.
	 */
	protected List<Integer> getGroupTaskIds(int tid, int taskGroupId) throws SQLException {

		// Returns the ids of all tasks with this group id in the tenant, in the order the database
		// returns them. An unknown group gives an empty list.
		LoggableStatement psTaskQuery = null;
		ResultSet rsTaskQuery = null;

		ArrayList<Integer> groupTaskIds = new ArrayList<Integer>();
		try {
			StringBuilder sbTaskQuery = new StringBuilder();
			sbTaskQuery.append("SELECT T.TASK_ID ");
			sbTaskQuery.append("FROM   TBL_WF_TASKS T ");
			sbTaskQuery.append("WHERE  T.TID  = ? ");
			sbTaskQuery.append("AND    T.TASK_GROUP_ID = ? ");

			psTaskQuery = new LoggableStatement(tid, dbCon, sbTaskQuery.toString());

			int iCounter = 1;
			psTaskQuery.setInt(iCounter++, tid);
			psTaskQuery.setInt(iCounter++, taskGroupId);

			rsTaskQuery = psTaskQuery.executeQuery();
			while (rsTaskQuery.next()) {
				groupTaskIds.add(rsTaskQuery.getInt("TASK_ID"));
			}

			return groupTaskIds;
		} finally {
			// The ResultSet is closed before its statement, on both return and exception.
			close(rsTaskQuery);
			close(psTaskQuery);
		}

	}

	/**
	 * updateMISData Records the completion details of an MIS event once all
	 * of its MIS tasks are completed, or resets them when a completed MIS task
	 * is no longer completed.
	 * 
	 * @param tid
	 * @param taskData
	 * @param oldStatus
	 */
	public void updateMISData(int tid, TaskData taskData, int oldStatus) {
		// Only MIS obligation or MIS data tasks with a positive event id are processed. Status 2
		// or 3 triggers a completion check over all tasks of the event; any other status resets
		// the event's figures, but only if the previous status was 2 or 3. Every exception is
		// caught and logged, so callers never see a failure.
		LoggableStatement psMIS = null;
		ResultSet rsMIS = null;
		StringBuilder sbSQL = new StringBuilder();
		int iCounter = 1;
		int misEventId = taskData.getMISEventId();
		logManager.debug(VRMUtility.getTenancyPrefix(tid) + "Entered updateMISData() misEventId=" + misEventId
				+" taskType=" + taskData.getTaskType()
				+" TaskStatus=" + taskData.getTaskStatus());
		try {
			if (misEventId <= 0 || (!WFMISHelper.isMISObligationTask(taskData.getTaskType()) && !WFMISHelper
					.isMISDataTask(taskData.getTaskType()))) {
				return;
			}

			// Statuses 2 and 3 take the completion path; all others go to the reset branch.
			if (taskData.getTaskStatus() == 2
					|| taskData.getTaskStatus() == 3) {

				logManager
						.debug(VRMUtility.getTenancyPrefix(tid) + "taskInputData.getActualStartDate() = " + taskData.getActualStartDate());

				sbSQL = new StringBuilder();
				// Reads the status of every task sharing this EVENT_ID in the tenant and judges
				// each with WFMISHelper.isMISTaskCompleted.
				sbSQL.append("SELECT T.TASK_ID, T.STATUS_CD ");
				sbSQL.append("FROM TBL_WF_TASKS T ");
				sbSQL.append("WHERE TID = ? AND EVENT_ID = ? ");
				psMIS = new LoggableStatement(tid, dbCon, sbSQL.toString());
				iCounter = 1;
				psMIS.setInt(iCounter++, tid);
				psMIS.setInt(iCounter++, misEventId);
				rsMIS = psMIS.executeQuery();
				// Starts true, so an event with no task rows at all is treated as completed.
				boolean allTasksCompleted = true;
				int taskCount = 0;
				while (rsMIS.next()) {
					int taskId = rsMIS.getInt("TASK_ID");
					int statusCd = rsMIS.getInt("STATUS_CD");
					logManager.debug(VRMUtility.getTenancyPrefix(tid) + "taskId=" + taskId + " statusCd=" + statusCd);
					if (WFMISHelper.isMISTaskCompleted(statusCd) == false) {
						allTasksCompleted = false;
					}
					taskCount++;
				}

				logManager.debug(VRMUtility.getTenancyPrefix(tid) + "completed=" + allTasksCompleted + " taskCount="
						+ taskCount);
				// Closed here so psMIS and rsMIS can be reassigned for the next query.
				close(rsMIS);
				close(psMIS);

				// Any task that is not completed leaves the MIS row untouched.
				if (allTasksCompleted == false) {
					return;
				}
				/*******************************************************************************************************
				 * All of the MIS TASKS associated with this MIS event have a
				 * status of completed
				 ******************************************************************************************************/

				// get the schedule calendar name and start date from the key
				// values
				// table: TBL_ENTITY_KEY_VALUES
				Date scheduleStartDate = null;
				// The empty calendar name is only a default. The update runs only after a row was
				// found and its date parsed, which also sets the calendar name.
				String scheduleCalendar = "";
				sbSQL = new StringBuilder();
				// Joins the task's schedule to the key value of its primary entity, which supplies
				// the start date as text, and to the schedule row, which supplies the business
				// calendar name.
				sbSQL.append("SELECT ENK.KEY_VALUE_TX, SCH.BUSINESS_CALENDAR_NM ");
				sbSQL.append("FROM TBL_WF_SCHEDULE SCH, TBL_WF_SCHEDULE_ENTITY_VALUE SCE, TBL_ENTITY ENT, TBL_ENTITY_KEY_VALUES ENK ");
				sbSQL.append("WHERE SCH.TID = ? ");
				sbSQL.append("AND SCE.TID = ? ");
				sbSQL.append("AND ENT.TID = ? ");
				sbSQL.append("AND ENK.TID = ? ");
				sbSQL.append("AND SCH.SCHEDULE_ID = ? ");
				sbSQL.append("AND SCH.SCHEDULE_ID = SCE.SCHEDULE_ID ");
				sbSQL.append("AND SCE.ENTITY_ROW_ID = ENK.ENTITY_ROW_ID ");
				sbSQL.append("AND SCE.ENTITY_ID = ENT.ENTITY_ID ");
				// PRIMARY_ENTITY_FG is bound to 2 below.
				sbSQL.append("AND ENT.PRIMARY_ENTITY_FG = ? ");

				psMIS = new LoggableStatement(tid, dbCon, sbSQL.toString());

				iCounter = 1;
				psMIS.setInt(iCounter++, tid);
				psMIS.setInt(iCounter++, tid);
				psMIS.setInt(iCounter++, tid);
				psMIS.setInt(iCounter++, tid);
				psMIS.setInt(iCounter++, taskData.getScheduleId());
				psMIS.setInt(iCounter++, 2);

				rsMIS = psMIS.executeQuery();
				// Only the first matching row is used.
				if (rsMIS.next()) {
					scheduleCalendar = rsMIS.getString("BUSINESS_CALENDAR_NM");
					String dateStr = rsMIS.getString("KEY_VALUE_TX");
					try {
						// KEY_VALUE_TX must match dateFormatter's pattern. Otherwise the error is
						// logged, the start date stays null and no update happens.
						scheduleStartDate = dateFormatter.parse(dateStr);
					} catch (ParseException ex) {
						logManager.error(VRMUtility.getTenancyPrefix(tid)
								+ "Failed to parse date entity for schedule " + taskData.getScheduleId()
								+ " entity value = " + dateStr);
					}
				}

				if (scheduleStartDate != null) {

					logManager.debug(VRMUtility.getTenancyPrefix(tid) + "scheduleId=" + taskData.getScheduleId()
							+ " scheduleCalendar=" + scheduleCalendar + " scheduleStartDate=" + scheduleStartDate);
					close(rsMIS);
					close(psMIS);
					
					// The start date may be null, use the current date then
					if (taskData.getActualStartDate() == null){
						// Without an actual start date, the current time is used and written back
						// onto taskData, so the caller's object changes.
						taskData.setActualStartDate(new Date());
					}
					// Both counts run from the schedule start date to the task's actual start
					// date. The business-day count uses the schedule's calendar; the calendar-day
					// count does not.
					int businessDayCompleted = WFMISHelper.getBusinessDay(tid, scheduleCalendar, scheduleStartDate,
							taskData.getActualStartDate());
					int calendarDayCompleted = WFMISHelper.getCalendarDay(tid, scheduleStartDate,
							taskData.getActualStartDate());

					logManager.debug(VRMUtility.getTenancyPrefix(tid) + "Update MIS Info for MIS event id = " + misEventId + " businessDayCompleted=" + businessDayCompleted
							+ " calendarDayCompleted=" + calendarDayCompleted);

					sbSQL = new StringBuilder();
					sbSQL.append("UPDATE TBL_MIS_EVENT_ACTIVITY ");
					// COMPLETION_DATE is built from getSQLFuncFormatDate around a string marker,
					// which is bound with testFormat text when a start date exists.
					sbSQL.append("SET COMPLETION_DATE = "
							+ (taskData.getActualStartDate() == null ? "NULL" : getSQLFuncFormatDate()) + ",");
					sbSQL.append("BUSINESS_DAY_COMPLETED = ?,");
					sbSQL.append("CALENDAR_DAY_COMPLETED = ? ");
					sbSQL.append("WHERE TID = ? AND EVENT_ID = ? ");
					psMIS = new LoggableStatement(tid, dbCon, sbSQL.toString());
					iCounter = 1;

					// COMPLETION_DATE
					if (taskData.getActualStartDate() != null) {
						// Bound first because the COMPLETION_DATE marker precedes the two day
						// counts in the SQL.
						psMIS.setString(iCounter++, testFormat.format(taskData.getActualStartDate()));
					}
					
					// BUSINESS_DAY_COMPLETED
					psMIS.setInt(iCounter++, businessDayCompleted);

					// CALENDAR_DAY_COMPLETED
					psMIS.setInt(iCounter++, calendarDayCompleted);
					// WHERE
					psMIS.setInt(iCounter++, tid);
					psMIS.setInt(iCounter++, misEventId);
					int rowsUpdated = psMIS.executeUpdate();
					// Exactly one row per tenant and event is expected; any other count is only
					// logged.
					if (rowsUpdated == 1) {
						logManager.debug(VRMUtility.getTenancyPrefix(tid) + "MIS event activity row updated. misEventId=" + misEventId);
					} else {
						logManager.warn(VRMUtility.getTenancyPrefix(tid) + "Warning. Number of TBL_MIS_EVENT_ACTIVITY rows updated is not 1. misEventId=" + misEventId
								+ " rowsUpdated=" + rowsUpdated);
					}
					close(psMIS);

				} else {
					// Reached when no schedule key row exists or its date failed to parse.
					logManager.error(VRMUtility.getTenancyPrefix(tid) + "Failed to retrieve schedule info for schedule id " + taskData.getScheduleId());
				} // scheduleStartDate

			} else { // RESET TO NULLS

				// Moving away from status 2 or 3 clears the completion date and sets both day
				// counts to -1. A task that was not in either status before leaves the row as it
				// is.
				if (oldStatus == 2 || oldStatus == 3) {

					logManager.debug(VRMUtility.getTenancyPrefix(tid) + "Reset. MIS Task completion processing taskId = "
							+ taskData.getCompId() + " MISEventId=" + misEventId);

					sbSQL = new StringBuilder();
					sbSQL.append("UPDATE TBL_MIS_EVENT_ACTIVITY ");
					sbSQL.append("SET COMPLETION_DATE = NULL, ");
					sbSQL.append("BUSINESS_DAY_COMPLETED = ?, ");
					sbSQL.append("CALENDAR_DAY_COMPLETED = ? ");
					sbSQL.append("WHERE TID = ? AND EVENT_ID = ? ");
					psMIS = new LoggableStatement(tid, dbCon, sbSQL.toString());
					iCounter = 1;

					// BUSINESS_DAY_COMPLETED
					psMIS.setInt(iCounter++, -1);

					// CALENDAR_DAY_COMPLETED
					psMIS.setInt(iCounter++, -1);
					// WHERE
					psMIS.setInt(iCounter++, tid);
					psMIS.setInt(iCounter++, misEventId);
					// As in the completion path, an update count other than 1 is logged but not
					// treated as an error.
					int rowsUpdated = psMIS.executeUpdate();
					if (rowsUpdated == 1) {
						logManager.debug(VRMUtility.getTenancyPrefix(tid) + "MIS event activity row reset. misEventId=" + misEventId);
					} else {
						logManager.warn(VRMUtility.getTenancyPrefix(tid) + "Warning. Number of  TBL_MIS_EVENT_ACTIVITY rows reset is not 1. misEventId=" + misEventId
								+ " rowsUpdated=" + rowsUpdated);
					}
					close(psMIS);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof VermilionNonFatalException) {
				logManager.warn(VRMUtility.getTenancyPrefix(tid) + "Error occured updating the MIS tables "
						+ e.getMessage(), e);
			} else {
				logManager.warn(VRMUtility.getTenancyPrefix(tid) + "Error occured updating the MIS tables "
						+ e.getMessage(), e);
			}

		} finally {
			// Closes the last statement and result set whichever path was taken, including the
			// early returns.
			close(rsMIS);
			close(psMIS);
		}

	}

	/**
	 * getUserRoleList. This method returns a comma seperated list of Role id's
	 * that the user is associated to.
	 * 
	 * @param tid
	 *            the tenant ID
	 * @param userId
	 *            the user id
	 * @return String containing the comma separated list of roles
	 */
	protected String getUserRoleList(int tid, int userId) throws VermilionFatalException {
		// All of the user's roles, with no role-type filter.
		return getUserRoleList(tid, userId, false, 0);
	}

	/**
	 * getUserRoleList. This method returns a comma seperated list of Role id's
	 * that the user is associated to.
	 * 
	 * @param tid
	 *            the tenant ID
	 * @param userId
	 *            the user id
	 * @param roleTypeFlag
	 *            the role type flag
	 * @return String containing the comma separated list of roles
	 */
	protected String getUserRoleList(int tid, int userId, int roleTypeFlag) throws VermilionFatalException {
		// Only the roles whose ROLE_TYPE_FG equals roleTypeFlag.
		return getUserRoleList(tid, userId, true, roleTypeFlag);
	}

	/**
	 * Adds the TBL_ROLE join and two extra markers only when useRoleType is set. The bind order
	 * below must follow those additions: tenant, user, then tenant and role type.
	 */
	private String getUserRoleList(int tid, int userId, boolean useRoleType, int roleTypeFlag)
			throws VermilionFatalException {
		LoggableStatement psRoles = null;
		ResultSet rsRoles = null;

		try {
			StringBuilder sbQuery = new StringBuilder();
			sbQuery.append("SELECT UR.ROLE_ID ");
			sbQuery.append("FROM   TBL_USER_ROLE UR ");
			if (useRoleType) {
				sbQuery.append(", TBL_ROLE ROL ");
			}
			sbQuery.append("WHERE  UR.TID = ? ");
			sbQuery.append("AND    UR.USER_ID = ? ");
			if (useRoleType) {
				sbQuery.append("AND    ROL.TID = ? ");
				sbQuery.append("AND    ROL.ROLE_ID = UR.ROLE_ID ");
				sbQuery.append("AND    ROL.ROLE_TYPE_FG = ? ");
			}

			// Create a loggable statement
			psRoles = new LoggableStatement(tid, dbCon, sbQuery.toString());
			int iCounter = 1;
			psRoles.setInt(iCounter++, tid);
			psRoles.setInt(iCounter++, userId);
			if (useRoleType) {
				psRoles.setInt(iCounter++, tid);
				psRoles.setInt(iCounter++, roleTypeFlag);
			}

			rsRoles = psRoles.executeQuery();
			String roles = "";
			// Concatenates ids in result order, e.g. roles 3 and 7 give "3,7".
			while (rsRoles.next()) {
				if (roles.length() > 0) {
					roles += ",";
				}
				roles += rsRoles.getInt("ROLE_ID");
			}

			// An empty result becomes "0", so a caller placing the text in an SQL IN clause never
			// produces an empty IN ().
			return ((roles.length() == 0) ? "0" : roles);
		} catch (Exception exception) {
			String errText = VRMUtility.getTenancyPrefix(tid)
					+ "Exception in getUserRoleList() method of ProcessControlDAO. Error: " + exception.getMessage();
			logManager.error(errText, exception);
			// Any failure, including SQL errors, is logged and rethrown as
			// VermilionFatalException, so callers see only that type.
			throw new VermilionFatalException(errText, 10);
		} finally {
			close(rsRoles);
			close(psRoles);
		}
	}

	/*
	 * Returns the description of the task type from the given value.
	 * 
	 */
	protected String getTaskTypeDesc(int tid, int taskType) throws VermilionFatalException {
		
		// The first call fills the cache from WF_TASK_TYPE using its own tid, and later calls
		// reuse that map whatever tid they pass. An unknown code returns null.
		if (WfTasksHelperDAO.this.taskTypeDescMap == null) {
			WfTasksHelperDAO.this.taskTypeDescMap = getCommonCodeMap(tid, "WF_TASK_TYPE");
		} 	
		return WfTasksHelperDAO.this.taskTypeDescMap.get(taskType);		
	}
	
	protected String getTaskStatusDesc(int tid, int taskStatus) throws VermilionFatalException {
		
		// Same lazy, per-instance cache for WF_TASK_STATUS.
		if (WfTasksHelperDAO.this.taskStatusDescMap == null) {
			WfTasksHelperDAO.this.taskStatusDescMap = getCommonCodeMap(tid, "WF_TASK_STATUS");
		}
		return WfTasksHelperDAO.this.taskStatusDescMap.get(taskStatus);		
	}
	
	/**
	 * Loads CODE_CD to DESCRIPTION_NM for one common-code table in the tenant's default language.
	 * Duplicate codes keep the last description read.
	 */
	private Map<Integer, String> getCommonCodeMap(int tid, String table) throws VermilionFatalException {
		LoggableStatement ps = null;
		ResultSet rs = null;

		try {
			try {
				// we need the current default language
				String defaultLanguage = FilePropertyManager.getProperty(tid, "DEFAULT_LANGUAGE", "VRSGlobal.properties");
				
				StringBuilder sbQuery = new StringBuilder();
				sbQuery.append("SELECT CC.CODE_CD, CC.DESCRIPTION_NM ");
				sbQuery.append("FROM   TBL_VRS_COMMON_CODE CC ");
				sbQuery.append("WHERE  CC.TID = ? ");
				sbQuery.append("AND    CC.TABLE_CD = ? ");
				sbQuery.append("AND    CC.LANGUAGE_CD = ? ");
				
				// Create a loggable statement
				ps = new LoggableStatement(tid, dbCon, sbQuery.toString());
				int iCounter = 1;
				ps.setInt(iCounter++, tid);
				ps.setString(iCounter++, table);
				// The configured language is upper-cased before binding so that it matches
				// LANGUAGE_CD.
				ps.setString(iCounter++, defaultLanguage.toUpperCase());
				rs = ps.executeQuery();
				Map<Integer, String> codesMap = new HashMap<Integer, String>();				
				while (rs.next()) {
					codesMap.put(rs.getInt("CODE_CD"), rs.getString("DESCRIPTION_NM"));					
				}
				return codesMap;
		
			} catch (Exception exception) {
				String errText = VRMUtility.getTenancyPrefix(tid)
						+ "Exception in getCommonCodeMap() method of ProcessControlDAO. Error: " + exception.getMessage();
				logManager.error(errText, exception);
				// The inner catch turns any failure into VermilionFatalException, while the outer
				// finally still closes the result set and the statement.
				throw new VermilionFatalException(errText, 10);
			}
		} finally {
			close(rs);
			close(ps);
		}		
	}
	
}
