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
package com.tordanor.vrs.wf.biz.db;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.rg.biz.data.ViewReportListData;
import com.tordanor.vrs.wf.biz.data.ProcessControlDataList;
import com.tordanor.vrs.wf.biz.data.ProcessControlQueryData;
import com.tordanor.vrs.wf.util.WFReasonCodeHelper;
import com.tordanor.vrs.wf.util.WFUtility;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Reads obligation rows for the process-control view on the connection dbCon; every table in every
 * query here is restricted by a TID placeholder bound to the caller's tid.
 */
public class ProcessControlDAO extends WfTasksHelperDAO {
	/*
	 * Logger instance.
	 */
	static private Log logManager = LogFactory.getLog(ProcessControlDAO.class);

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
					if ("0".equals(tasksInclDetailList)) {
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
					if (!"0".equals(tasksInclDetailList)) {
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
            // The same three-way test decides the two extra TID binds at 448 and repeats for the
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
			// bound at 454, between the statuses and the schedule ids.
			sbObligationQuery1.append("AND (SO.REPORT_INSTANCE_ID IS NULL OR NOT EXISTS (SELECT * FROM TBL_RG_REPORT_INSTANCE RI WHERE RI.TID = ? AND RI.REPORT_INSTANCE_ID = SO.REPORT_INSTANCE_ID)) ");


			sbObligationQuery1.append(scheduleIdList.equals("") ? "" : "AND SO.SCHEDULE_ID IN (" + scheduleIdList + ") ");
			sbObligationQuery1.append("AND   OB.OBLIGATION_ID = SO.OBLIGATION_ID ");
			sbObligationQuery1.append("AND   RD.REPORT_DEFINITION_ID = OB.REPORT_DEFINITION_ID ");
			if (!entityKey.equals("") || !entityId.equals("") || !entityRowIdList.equals("")) {
				sbObligationQuery1.append("AND OB.ENTITY_ID = KV.ENTITY_ID ");
				sbObligationQuery1.append("AND OB.ENTITY_ROW_ID = KV.ENTITY_ROW_ID ");
				// Entity conditions are appended in the order key, entity id, row ids, which is
				// the order bound at 456 through 462.
				sbObligationQuery1.append(entityKey.equals("") ? "" : "AND KV.KEY_VALUE_TX = ? ");
				sbObligationQuery1.append(entityId.equals("") ? "" : "AND EN.ENTITY_ID = ? ");
				sbObligationQuery1.append(entityRowIdList.equals("") ? "" : "AND KV.ENTITY_ROW_ID IN ("
						+ placeholders(entityRowIdValues.length) + ") ");
				// Limits entity matches to entities whose PRIMARY_ENTITY_FG is 1.
				sbObligationQuery1.append("AND OB.ENTITY_ID = EN.ENTITY_ID AND EN.PRIMARY_ENTITY_FG = 1 ");
			}

			// An empty status or "A" adds no obligation-status condition; any other value is
			// parsed as an integer when bound at 464.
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
				if ("0".equals(tasksInclDetailList)) {/*To consider the unassigned tasks.*/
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
				// type list, matching the four binds at 490 through 493.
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
					if (!"0".equals(tasksInclDetailList)) {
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
					// lookup succeeded, matching the fragment built at 416.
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
			// In this query the subqueries put T.TID before the detail values, so the binds at 691
			// and 698 set tid first.
			if (tasksInclList.equalsIgnoreCase("R")) {
				sbObligationQuery2.append(tasksInclDetailList.equals("") ? ""
						: "AND SCHED.SCHEDULE_ID IN (SELECT T.SCHEDULE_ID FROM TBL_WF_TASKS T WHERE T.TID = ? AND T.CURRENT_ROLE_ID = "
						+ tasksInclDetailList + ") ");
			} else if (tasksInclList.equalsIgnoreCase("U")) {
				if ("0".equals(tasksInclDetailList)) {/*To consider the unassigned tasks.*/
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
				// first query, matching the three binds at 710 through 712.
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
			// so its bind at 724 comes after the task binds.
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
				if ("0".equals(tasksInclDetailList)) {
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
	 * The -1 limit keeps trailing empty entries, and values are not trimmed. For example, "5,6,"
	 * gives "5", "6" and "" (three values), and "1, 2" gives "1" and " 2".
	 */
	private static String[] splitList(String list) {
		return list.split(",", -1);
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
}
