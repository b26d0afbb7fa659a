package com.tordanor.vrs.wf.biz.db;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.wf.biz.data.ProcessControlQueryData;
import com.tordanor.vrs.wf.util.WFReasonCodeHelper;
import com.tordanor.vrsgwt.shared.common.util.CommonConstants;
import java.sql.Date;

public class ProcessControlDAO extends WfTasksHelperDAO {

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
			+ entityId + " ");
		taskSQL
			.append((entityRowIdList.equals("")) ? ""
				: "AND KV.ENTITY_ROW_ID IN (" + entityRowIdList + ") ");
		taskSQL.append("AND OB.ENTITY_ID = EN.ENTITY_ID AND EN.PRIMARY_ENTITY_FG = 1 ");
	}

	// Are we restricting by obligation status?
	if (!reportObligationStatus.equals("") && !reportObligationStatus.equals("A"))
	{
		taskSQL.append("AND SO.OBLIGATION_STATUS_CD = "
			+ reportObligationStatus + " ");
	}

	// Are we looking at a specific report instance?
	if (!reportDefinitionId.equals(""))
	{
		taskSQL.append("AND RI.REPORT_INSTANCE_ID = SO.REPORT_INSTANCE_ID ");
		taskSQL.append("AND RI.REPORT_DEFINITION_ID = "
			+ reportDefinitionId + " ");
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
			int includeUserId = VRMUtility.convertToInt(tasksInclDetailList.trim(), 0);
			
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
}
