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
package com.tordanor.vrs.wf.biz.db;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.wf.biz.data.ProcessControlQueryData;
import com.tordanor.vrs.wf.biz.data.ReportObligationData;
import com.tordanor.vrs.wf.util.WFUtility;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds no per-call state beyond the logger and the inherited connection; each query method opens
 * its own statement and result set and closes them before returning.
 */
public class ProcessControlDAO extends WfTasksHelperDAO
{

	/**
	 * Shared by both query methods to log failures, always with the tenancy prefix, before
	 * rethrowing them as VermilionFatalException with code 10.
	 */
	private static Log logManager = LogFactory.getLog(ProcessControlDAO.class);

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
}
