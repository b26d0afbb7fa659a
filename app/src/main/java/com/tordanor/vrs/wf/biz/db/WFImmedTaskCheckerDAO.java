/*
 * Reads and writes the workflow task state used to recompute each task's immediate and ready
 * flags, on the connection given to the constructor and inherited as dbCon. Each reader builds
 * tenant-scoped SQL, turns rows into TaskData objects and closes its result set and statement in
 * finally. getImmediateTaskCheckData and getReadyFlagCheckData fold the several joined rows of one
 * task into a single TaskData that carries a list of parent dependencies. A caller can then pass
 * tasks with recomputed flags to updateImmediateTaskFlags or updateReadyFlags, which send batched
 * UPDATEs. The remaining readers pick schedules and tasks for reset passes and find deferred tasks
 * whose start or check time has passed; no method here commits or rolls back.
 */
package com.tordanor.vrs.wf.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.wf.biz.data.TaskData;
import com.tordanor.vrs.wf.biz.data.TaskDependencyData;
import com.tordanor.vrs.wf.util.WFUtility;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class performs database operations related to immediate task flag
 * calculations.
 */
public class WFImmedTaskCheckerDAO extends AbstractRelationalDAO {

    /**
     * Logger
     */
    private static Log logManager = LogFactory.getLog(WFImmedTaskCheckerDAO.class);
    /**
     * Generic SQL date/time formatter
     */
    private SimpleDateFormat formatterStdSQL = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Class constructor.
     *
     * @param connection
     * @throws com.tordanor.vrs.common.exception.VermilionFatalException
     */
    public WFImmedTaskCheckerDAO(Connection connection) throws VermilionFatalException {
        // The connection is handed to the base class, and every method below prepares its
        // statements on the inherited dbCon, so all of them share one connection and its
        // transaction.
        super(connection);
    }

    /**
     * Finds all of the data required to (re-)calculate the immediate flag for
     * each task: its current status, dependencies, expected dates, etc.
     *
     * @param tid Tenant ID
     * @param scheduleId ID of schedule
     * @return Map containing all of the task data, keyed by task ID.
     * @throws VermilionNonFatalException
     * @throws VermilionFatalException
     */
    public Map<Integer, TaskData> getImmediateTaskCheckData(int tid, int scheduleId) throws VermilionNonFatalException,
            VermilionFatalException {

        // Declared outside the try so the finally block can close whichever resources were
        // actually opened, even when preparing or executing fails.
        LoggableStatement psTaskQuery = null;
        ResultSet rsTaskQuery = null;
        // The map is keyed by task ID; the initial capacity of 300 only pre-sizes the table and
        // puts no limit on the number of tasks.
        Map<Integer, TaskData> taskList = new HashMap<Integer, TaskData>(300);

        try {

            StringBuilder sbTaskQuery = new StringBuilder();

            // The query yields one row per task and parent pair. The two LEFT OUTER JOINs keep
            // tasks with no parent as a single row with null parent columns. The comma joins to
            // the task action and schedule tables are inner joins, so a task whose type has no
            // TBL_WF_TASK_ACTION row is not returned at all.
            sbTaskQuery.append("SELECT T.TASK_ID, ");
            sbTaskQuery.append("       T.SCHEDULE_ID, ");
            sbTaskQuery.append("       T.TASK_GROUP_ID, ");
            sbTaskQuery.append("       T.TASK_TYPE_CD, ");
            sbTaskQuery.append("       T.WAIT_FOR_TYPE_CD, ");
            sbTaskQuery.append("       T.IMMEDIATE_FG, ");
            sbTaskQuery.append("       T.STATUS_CD, ");
            sbTaskQuery.append("       T.EXPECTED_START_DATE_DT, ");
            sbTaskQuery.append("       T.EXPECTED_END_DATE_DT, ");
            sbTaskQuery.append("       T.ESCALATION_LEVEL, ");
            sbTaskQuery.append("       T.LAST_ESCALATION_TIME, ");
            sbTaskQuery.append("       A.IS_AUTO, ");
            sbTaskQuery.append("       S.SCHEDULE_STATUS_CD, ");
            sbTaskQuery.append("       P.PARENT_TASK_ID, ");
            sbTaskQuery.append("       PT.STATUS_CD PARENT_STATUS_CD, ");
            // NEXT_CHECK_TIME is fetched as text and later parsed with formatterStdSQL's
            // yyyy-MM-dd HH:mm:ss pattern, so the string built by getSQLFuncFormatString must
            // produce that layout.
            sbTaskQuery.append(getSQLFuncFormatString("T.NEXT_CHECK_TIME") + " AS NEXT_CHECK_TIME ");
            sbTaskQuery.append("FROM   TBL_WF_TASKS T ");
            sbTaskQuery.append("       LEFT OUTER JOIN TBL_WF_TASK_DEPENDENCY P ON P.TID = ? AND T.TASK_ID = P.CHILD_TASK_ID ");
            sbTaskQuery.append("       LEFT OUTER JOIN TBL_WF_TASKS PT ON PT.TID  = ?  AND P.PARENT_TASK_ID = PT.TASK_ID, ");
            sbTaskQuery.append("       TBL_WF_TASK_ACTION A, ");
            sbTaskQuery.append("       TBL_WF_SCHEDULE S ");
            sbTaskQuery.append("WHERE  S.TID  = ? ");
            sbTaskQuery.append("AND    T.TID  = ? ");
            sbTaskQuery.append("AND    S.SCHEDULE_ID = ? ");
            sbTaskQuery.append("AND    T.SCHEDULE_ID = S.SCHEDULE_ID ");
            sbTaskQuery.append("AND    A.TASK_TYPE_CD = T.TASK_TYPE_CD ");
            // Ordering by TASK_ID keeps all rows of one task next to each other, which the loop
            // relies on: a change of TASK_ID is what ends the current task.
            sbTaskQuery.append("ORDER BY T.TASK_ID, P.PARENT_TASK_ID");

            // The five placeholders bind, in text order, P.TID, PT.TID, S.TID, T.TID and
            // S.SCHEDULE_ID. The tenant ID is therefore bound four times, and adding a placeholder
            // shifts every later index.
            psTaskQuery = new LoggableStatement(tid, dbCon, sbTaskQuery.toString());
            int iCounter = 1;
            psTaskQuery.setInt(iCounter++, tid);
            psTaskQuery.setInt(iCounter++, tid);
            psTaskQuery.setInt(iCounter++, tid);
            psTaskQuery.setInt(iCounter++, tid);
            psTaskQuery.setInt(iCounter++, scheduleId);
            rsTaskQuery = psTaskQuery.executeQuery();

            TaskData taskData = null;

            // Looked up once per call rather than once per row; it feeds only the type 15 override
            // below.
            boolean isPackageAutoDeliveryRequired = WFUtility.isPackageAutoDeliveryRequired(tid);

            while (rsTaskQuery.next()) {

                int iTaskId = rsTaskQuery.getInt("TASK_ID");

                // For example, rows (task 5, parent 10), (5, 12), (7, null) give the following.
                // The first row creates task 5 with parent 10, and the second adds parent 12. The
                // third row sees 7 differ from 5, so it stores task 5 with two parents and starts
                // task 7, which has no parent.
                if (taskData != null && iTaskId != taskData.getCompId()) {

                    taskList.put(taskData.getCompId(), taskData);
                    taskData = null;
                }

                // Task columns repeat on every row of the group, so they are read only from the
                // group's first row; later rows contribute only a parent.
                if (taskData == null) {

                    taskData = new TaskData();
                    taskData.setCompId(iTaskId);
                    taskData.setScheduleId(rsTaskQuery.getInt("SCHEDULE_ID"));
                    taskData.setTaskGroupId(rsTaskQuery.getInt("TASK_GROUP_ID"));
                    taskData.setTaskType(rsTaskQuery.getInt("TASK_TYPE_CD"));
                    taskData.setWaitForTypeCd(emptyStringToNull(rsTaskQuery.getString("WAIT_FOR_TYPE_CD")));
                    taskData.setImmediateFlag(rsTaskQuery.getInt("IMMEDIATE_FG"));
                    taskData.setTaskStatus(rsTaskQuery.getInt("STATUS_CD"));
                    taskData.setExpectedStartDate(WFUtility.readDate(rsTaskQuery, "EXPECTED_START_DATE_DT"));
                    taskData.setExpectedEndDate(WFUtility.readDate(rsTaskQuery, "EXPECTED_END_DATE_DT"));
                    taskData.setEscalationLevel(rsTaskQuery.getInt("ESCALATION_LEVEL"));

                    // The escalation time is read as text. A ParseException here is not caught
                    // locally, so it reaches the outer catch and the whole call fails with a
                    // VermilionFatalException.
                    String strEscalationDateTime = emptyStringToNull(rsTaskQuery.getString("LAST_ESCALATION_TIME"));

                    if (strEscalationDateTime != null) {
                        SimpleDateFormat testFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date escalationDate = testFormat.parse(strEscalationDateTime);
                        taskData.setEscalationTime(escalationDate);
                    }
                    taskData.setIsAuto(rsTaskQuery.getInt("IS_AUTO"));

                    //Tasks with status 8, type 15 tasks when package auto-delivery is not required,
                    //and type 16 tasks waiting for 'USER_ACTION' are treated as non-automatic
                    if (taskData.getTaskStatus() == 8 ||
                            (taskData.getTaskType() == 15 && !isPackageAutoDeliveryRequired) ||
                            (taskData.getTaskType() == 16 && "USER_ACTION".equals(taskData.getWaitForTypeCd()))) {
                        taskData.setIsAuto(0);
                    }

                    taskData.setScheduleStatus(rsTaskQuery.getInt("SCHEDULE_STATUS_CD"));
                    // An unparsable next check time leaves the field unset and processing carries
                    // on, unlike the escalation time above.
                    String nextCheckTime = emptyStringToNull(rsTaskQuery.getString("NEXT_CHECK_TIME"));
                    if (nextCheckTime != null) {
                        try {
                            taskData.setNextCheckTime(formatterStdSQL.parse(nextCheckTime));
                        } catch (ParseException pe) {
                        }
                    }
                    // Every task gets its own empty dependency list, so getTaskDependencyData is
                    // non-null even for a task that has no parents.
                    taskData.setTaskDependencyData(new ViewCompListData());
                }

                // JDBC getInt returns 0 for SQL NULL, so the unmatched LEFT JOIN row of a
                // parentless task yields 0 and the check below adds no dependency.
                int iParentTaskId = rsTaskQuery.getInt("PARENT_TASK_ID");

                if (iParentTaskId > 0) {
                    TaskDependencyData taskDependencyData = new TaskDependencyData();
                    taskDependencyData.setCompId(iParentTaskId);
                    // If the dependency points at a task ID with no TBL_WF_TASKS row, the PT join
                    // finds nothing and the parent status reads as 0.
                    taskDependencyData.setTaskStatus(rsTaskQuery.getInt("PARENT_STATUS_CD"));
                    taskDependencyData.setIsParent(true);
                    taskData.getTaskDependencyData().add(taskDependencyData);
                }
            }

            // The loop stores a task only when the next task starts, so the last one is stored
            // here; with no rows taskData stays null and the map is returned empty.
            if (taskData != null) {
                taskList.put(taskData.getCompId(), taskData);
            }

            return taskList;

        } catch (Exception e) {
            // Any exception, including SQLException and ParseException, is logged and rethrown as
            // a VermilionFatalException with code 10 that keeps the cause.
            logManager.error(VRMUtility.getTenancyPrefix(tid) + "Error in WFImmedTaskCheckerDAO.getImmediateTaskCheckData()" + e.getMessage(), e);

            throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "Exception in WFImmedTaskCheckerDAO.getImmediateTaskCheckData() method. ERROR: " + e.getMessage(),
                    10, e);

        } finally {

            // Close failures are ignored so they cannot replace the returned map or the exception
            // already being thrown.
            if (rsTaskQuery != null) {
                try {
                    rsTaskQuery.close();
                } catch (SQLException e) {
                }
            }

            if (psTaskQuery != null) {
                try {
                    psTaskQuery.close();
                } catch (SQLException e) {
                }
            }
        }
    }

    /**
     * Updates the immediate flags for tasks.
     *
     * @param tid Tenant ID
     * @param taskList list of tasks
     * @param resetEmailRecords Indicates if task-specific email user records are
     * deleted for tasks whose immediate flag is cleared
     * @throws VermilionNonFatalException
     * @throws VermilionFatalException
     */
    public void updateImmediateTaskFlags(int tid, List<TaskData> taskList, boolean resetEmailRecords) throws VermilionNonFatalException,
            VermilionFatalException {

        // The delete statement is created lazily, only when the first task needing email records
        // removed is reached; otherwise it stays null.
        LoggableStatement psImmFg = null;
        LoggableStatement psEmails = null;

        try {

            // An empty list prepares and executes nothing. A null list throws on size(), and that
            // exception is wrapped as a fatal exception by the catch below.
            if (taskList.size() > 0) {

                StringBuilder qBuf = new StringBuilder();
                qBuf.append("UPDATE TBL_WF_TASKS ");
                qBuf.append("SET IMMEDIATE_FG = ? ");
                qBuf.append("WHERE TID = ? AND TASK_ID = ? ");

                psImmFg = new LoggableStatement(tid, dbCon, qBuf.toString());

                for (TaskData task : taskList) {

                    int iCounter = 1;
                    // Bind order follows the SQL: the new IMMEDIATE_FG, then TID, then TASK_ID.
                    psImmFg.setInt(iCounter++, task.getImmediateFlag());
                    psImmFg.setInt(iCounter++, tid);
                    psImmFg.setInt(iCounter++, task.getCompId());
                    psImmFg.addBatch();

                    //If the immediate flag is being reset then delete the email records for that task
                    if (resetEmailRecords && task.getImmediateFlag() == 0) {

                        // One delete statement is prepared and then reused for every qualifying
                        // task in the list.
                        if (psEmails == null) {

                            qBuf = new StringBuilder();
                            qBuf.append("DELETE FROM TBL_WF_EMAIL_TASK_USER ");
                            qBuf.append("WHERE TID = ? ");
                            // Combined with TASK_ID = ?, this line means a task whose ID is 0
                            // deletes nothing, so tenant rows stored with TASK_ID 0 are never
                            // touched here.
                            qBuf.append("AND   TASK_ID <> 0 ");
                            qBuf.append("AND   TASK_ID = ?");

                            psEmails = new LoggableStatement(tid, dbCon, qBuf.toString());
                        }

                        // The counter is reset because the same variable was just used for the
                        // update statement's parameters.
                        iCounter = 1;
                        psEmails.setInt(iCounter++, tid);
                        psEmails.setInt(iCounter++, task.getCompId());
                        psEmails.addBatch();
                    }
                }

                // The update batch runs before the delete batch. If the updates throw, the deletes
                // are never sent, and the error is wrapped in the catch below.
                psImmFg.executeBatch();

                if (psEmails != null) {
                    psEmails.executeBatch();
                }
            }

        } catch (Exception e) {
            logManager.error(VRMUtility.getTenancyPrefix(tid) + "Error in WFImmedTaskCheckerDAO.updateImmediateTaskFlags()" + e.getMessage(), e);

            throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "Exception in WFImmedTaskCheckerDAO.updateImmediateTaskFlags() method. ERROR: " + e.getMessage(),
                    10, e);

        } finally {

            if (psImmFg != null) {
                try {
                    psImmFg.close();
                } catch (SQLException e) {
                }
            }

            if (psEmails != null) {
                try {
                    psEmails.close();
                } catch (SQLException e) {
                }
            }
        }
    }

    /**
     * Finds all of the data required to (re-)calculate the task ready flag for
     * each task: its current status, dependencies, and correlated obligation ID.
     *
     * @param tid Tenant ID
     * @param scheduleId ID of schedule
     * @return List containing all of the task data
     * @throws VermilionNonFatalException
     * @throws VermilionFatalException
     */
    public List<TaskData> getReadyFlagCheckData(int tid, int scheduleId) throws VermilionNonFatalException,
            VermilionFatalException {

        LoggableStatement psTaskQuery = null;
        ResultSet rsTaskQuery = null;
        // Tasks are appended in TASK_ID order because the loop follows the query's ORDER BY.
        List<TaskData> taskList = new ArrayList<TaskData>();

        try {

            StringBuilder sbTaskQuery = new StringBuilder();

            // A parent that matches several TBL_WF_OBLIGATION_TASK rows produces several rows that
            // differ only in obligation ID. Each such row becomes its own dependency entry with
            // the same parent ID. DISTINCT removes only rows that are identical in every selected
            // column.
            sbTaskQuery.append("SELECT DISTINCT T.TASK_ID, ");
            sbTaskQuery.append("       T.READY_FG, ");
            sbTaskQuery.append("       T.STATUS_CD, ");
            sbTaskQuery.append("       P.PARENT_TASK_ID, ");
            sbTaskQuery.append("       PT.STATUS_CD PARENT_STATUS_CD, ");
            sbTaskQuery.append("       POT.OBLIGATION_ID PARENT_OBLIGATION_ID ");
            sbTaskQuery.append("FROM TBL_WF_TASKS T ");
            sbTaskQuery.append("     LEFT OUTER JOIN TBL_WF_TASK_DEPENDENCY P ON P.TID = ? AND  T.TASK_ID = P.CHILD_TASK_ID ");
            sbTaskQuery.append("     LEFT OUTER JOIN TBL_WF_TASKS PT ON PT.TID = ? AND P.PARENT_TASK_ID = PT.TASK_ID ");
            sbTaskQuery.append("     LEFT OUTER JOIN TBL_WF_OBLIGATION_TASK POT ON POT.TID = ? AND PT.TASK_ID = POT.TASK_ID ");
            sbTaskQuery.append("WHERE T.TID = ? ");
            sbTaskQuery.append("AND   T.SCHEDULE_ID = ? ");
            // Only tasks of type 15 are read; the code value is compared as the string literal
            // '15'.
            sbTaskQuery.append("AND   T.TASK_TYPE_CD = '15' ");
            sbTaskQuery.append("ORDER BY T.TASK_ID, P.PARENT_TASK_ID");

            // The placeholders bind, in text order, P.TID, PT.TID, POT.TID, T.TID and
            // T.SCHEDULE_ID.
            psTaskQuery = new LoggableStatement(tid, dbCon, sbTaskQuery.toString());
            int iCounter = 1;
            psTaskQuery.setInt(iCounter++, tid);
            psTaskQuery.setInt(iCounter++, tid);
            psTaskQuery.setInt(iCounter++, tid);
            psTaskQuery.setInt(iCounter++, tid);
            psTaskQuery.setInt(iCounter++, scheduleId);
            rsTaskQuery = psTaskQuery.executeQuery();

            TaskData taskData = null;

            while (rsTaskQuery.next()) {

                int iTaskId = rsTaskQuery.getInt("TASK_ID");

                // This uses the same grouping as getImmediateTaskCheckData: a new TASK_ID stores
                // the finished task and starts the next one.
                if (taskData != null && iTaskId != taskData.getCompId()) {

                    taskList.add(taskData);
                    taskData = null;
                }

                if (taskData == null) {

                    taskData = new TaskData();
                    taskData.setCompId(iTaskId);
                    // Only the ready flag and status are loaded for the task itself; the other
                    // TaskData fields keep their defaults.
                    taskData.setReadyFlag(rsTaskQuery.getInt("READY_FG"));
                    taskData.setTaskStatus(rsTaskQuery.getInt("STATUS_CD"));
                    taskData.setTaskDependencyData(new ViewCompListData());
                }

                int iParentTaskId = rsTaskQuery.getInt("PARENT_TASK_ID");

                if (iParentTaskId > 0) {

                    TaskDependencyData taskDependencyData = new TaskDependencyData();
                    taskDependencyData.setCompId(iParentTaskId);
                    taskDependencyData.setTaskStatus(rsTaskQuery.getInt("PARENT_STATUS_CD"));
                    // A parent with no obligation row reads as obligation ID 0, because getInt
                    // maps SQL NULL to 0.
                    taskDependencyData.setObligationId(rsTaskQuery.getInt("PARENT_OBLIGATION_ID"));
                    taskDependencyData.setIsParent(true);
                    taskData.getTaskDependencyData().add(taskDependencyData);
                }

            }

            // This stores the final task, which the loop never reaches an ID change for; with no
            // rows the list stays empty.
            if (taskData != null) {
                taskList.add(taskData);
            }

            return taskList;

        } catch (Exception e) {
            logManager.error(VRMUtility.getTenancyPrefix(tid) + "Error in WFImmedTaskCheckerDAO.getReadyFlagCheckData()" + e.getMessage(), e);

            throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "Exception in WFImmedTaskCheckerDAO.getReadyFlagCheckData() method. ERROR: " + e.getMessage(),
                    10, e);

        } finally {

            if (rsTaskQuery != null) {
                try {
                    rsTaskQuery.close();
                } catch (SQLException e) {
                }
            }

            if (psTaskQuery != null) {
                try {
                    psTaskQuery.close();
                } catch (SQLException e) {
                }
            }
        }
    }

    /**
     * Updates the ready flags for tasks.
     *
     * @param tid Tenant ID
     * @param taskList List of tasks
     * @throws VermilionNonFatalException
     * @throws VermilionFatalException
     */
    public void updateReadyFlags(int tid, List<TaskData> taskList) throws VermilionNonFatalException,
            VermilionFatalException {

        LoggableStatement psRdyFg = null;

        try {

            // An empty list prepares no statement and sends nothing.
            if (taskList.size() > 0) {

                StringBuilder qBuf = new StringBuilder();
                qBuf.append("UPDATE TBL_WF_TASKS ");
                qBuf.append("SET READY_FG = ? ");
                qBuf.append("WHERE TID = ? AND TASK_ID = ? ");

                psRdyFg = new LoggableStatement(tid, dbCon, qBuf.toString());

                for (TaskData task : taskList) {

                    int iCounter = 1;
                    // Bind order follows the SQL: READY_FG, then TID, then TASK_ID.
                    psRdyFg.setInt(iCounter++, task.getReadyFlag());
                    psRdyFg.setInt(iCounter++, tid);
                    psRdyFg.setInt(iCounter++, task.getCompId());
                    psRdyFg.addBatch();
                }

                // All updates are sent together in one batch after every task has been bound.
                psRdyFg.executeBatch();
            }

        } catch (Exception e) {
            logManager.error(VRMUtility.getTenancyPrefix(tid) + "Error in WFImmedTaskCheckerDAO.updateReadyFlags()" + e.getMessage(), e);

            throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "Exception in WFImmedTaskCheckerDAO.updateReadyFlags() method. ERROR: " + e.getMessage(),
                    10, e);

        } finally {

            if (psRdyFg != null) {
                try {
                    psRdyFg.close();
                } catch (SQLException e) {
                }
            }
        }
    }

    /**
     * Returns the immediate, non-automatic tasks that belong to a task group
     * within schedules of status 2.
     *
     * @param tid tenant ID
     * @return List of tasks
     * @throws VermilionNonFatalException
     * @throws VermilionFatalException
     */
    public List<TaskData> getGroupedImmediateManualTasks(int tid) throws VermilionNonFatalException,
            VermilionFatalException {

        logManager.debug("Entering method getTaskEscalationDetails().");

        // The query has no schedule ID filter, so it covers every schedule of the tenant whose
        // status code is '2'. It selects tasks with a non-zero immediate flag, a non-zero group ID
        // and a task type whose action row has IS_AUTO 0.
        StringBuilder sbSQL = new StringBuilder();

        sbSQL.append("SELECT T.TASK_ID, ");
        sbSQL.append("       T.TASK_GROUP_ID, ");
        sbSQL.append("       T.STATUS_CD, ");
        sbSQL.append("       T.EXPECTED_START_DATE_DT, ");
        sbSQL.append("       T.EXPECTED_END_DATE_DT, ");
        sbSQL.append("       T.ESCALATION_LEVEL, ");
        sbSQL.append("       T.LAST_ESCALATION_TIME ");
        sbSQL.append("FROM   TBL_WF_TASKS T, ");
        sbSQL.append("       TBL_WF_TASK_ACTION TA, ");
        sbSQL.append("       TBL_WF_SCHEDULE S ");
        sbSQL.append("WHERE  T.TID = ? ");
        sbSQL.append("AND    S.TID = ? ");
        sbSQL.append("AND    T.IMMEDIATE_FG <> 0 ");
        sbSQL.append("AND    T.TASK_GROUP_ID <> 0 ");
        sbSQL.append("AND    TA.TASK_TYPE_CD = T.TASK_TYPE_CD ");
        sbSQL.append("AND    TA.IS_AUTO = 0 ");
        sbSQL.append("AND    S.SCHEDULE_ID = T.SCHEDULE_ID ");
        sbSQL.append("AND    S.SCHEDULE_STATUS_CD = '2' ");

        // Database resources
        LoggableStatement psTask = null;
        ResultSet rsTask = null;
        List<TaskData> taskList = new ArrayList<TaskData>();

        try {

            // Get the data
            psTask = new LoggableStatement(tid, dbCon, sbSQL.toString());

            // The two placeholders are T.TID and S.TID, in that order.
            int iCounter = 1;
            psTask.setInt(iCounter++, tid);
            psTask.setInt(iCounter++, tid);

            rsTask = psTask.executeQuery();

            while (rsTask.next()) {

                TaskData taskData = new TaskData();
                taskData.setCompId(rsTask.getInt("TASK_ID"));
                taskData.setTaskGroupId(rsTask.getInt("TASK_GROUP_ID"));
                taskData.setTaskStatus(rsTask.getInt("STATUS_CD"));
                // Expected dates are read here with ResultSet.getDate, whereas
                // getImmediateTaskCheckData reads them through WFUtility.readDate.
                taskData.setExpectedStartDate(rsTask.getDate("EXPECTED_START_DATE_DT"));
                taskData.setExpectedEndDate(rsTask.getDate("EXPECTED_END_DATE_DT"));
                taskData.setEscalationLevel(rsTask.getInt("ESCALATION_LEVEL"));

                // As in getImmediateTaskCheckData, an unparsable escalation time raises
                // ParseException, which the generic catch below turns into a failure of the whole
                // call.
                String strEscalationDateTime = emptyStringToNull(rsTask.getString("LAST_ESCALATION_TIME"));

                if (strEscalationDateTime != null) {
                    SimpleDateFormat testFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date escalationDate = testFormat.parse(strEscalationDateTime);
                    taskData.setEscalationTime(escalationDate);
                }

                taskList.add(taskData);
            }

            return taskList;

        } catch (SQLException e) {
            // SQL failures report the SQL state and vendor error code. Both catch paths throw
            // VermilionNonFatalException with code 0 and no cause attached, unlike the fatal
            // exceptions thrown by the other methods.
            String msg = VRMUtility.getTenancyPrefix(tid) + "SQL Error in getGroupedManualTasksToComplete() method. " + e.getMessage() + " SQL state: " + e.getSQLState()
                    + ". Error code: " + e.getErrorCode();
            logManager.error(msg);
            throw new VermilionNonFatalException(msg, 0);
        } catch (Exception e) {
            String msg = VRMUtility.getTenancyPrefix(tid) + "Exception thrown in getGroupedManualTasksToComplete() method. " + e.getMessage();
            logManager.error(msg);
            throw new VermilionNonFatalException(msg, 0);
        } finally {

            if (rsTask != null) {
                try {
                    rsTask.close();
                } catch (SQLException se) {
                }
            }

            if (psTask != null) {
                try {
                    psTask.close();
                } catch (SQLException se) {
                }
            }

            // Logged in finally, so the exit message appears whether the method returns or throws.
            logManager.debug("Exiting method getGroupedManualTasksToComplete().");
        }
    }

    /**
     * Gets all tasks of schedules with status 2 or 4 that have the immediate
     * flag set or a status of 6.
     *
     * @param tid Tenant id
     * @return List of TaskData objects
     * @throws VermilionNonFatalException
     * @throws VermilionFatalException
     */
    public List<TaskData> getResetTaskData(int tid) throws VermilionNonFatalException,
            VermilionFatalException {

        LoggableStatement psTaskQuery = null;
        ResultSet rsTaskQuery = null;
        List<TaskData> taskList = new ArrayList<TaskData>();

        try {

            StringBuilder sbTaskQuery = new StringBuilder();

            // The query is tenant-wide with no schedule filter, and each row becomes one TaskData
            // with no grouping.
            sbTaskQuery.append("SELECT T.TASK_ID, ");
            sbTaskQuery.append("       T.SCHEDULE_ID, ");
            sbTaskQuery.append("       T.IMMEDIATE_FG, ");
            sbTaskQuery.append("       T.STATUS_CD ");
            sbTaskQuery.append("FROM   TBL_WF_TASKS T, ");
            sbTaskQuery.append("       TBL_WF_SCHEDULE S ");
            sbTaskQuery.append("WHERE  S.TID  = ? ");
            sbTaskQuery.append("AND    T.TID  = ? ");
            sbTaskQuery.append("AND    T.SCHEDULE_ID = S.SCHEDULE_ID ");
            sbTaskQuery.append("AND    S.SCHEDULE_STATUS_CD IN (2, 4) ");
            // The parentheses matter because AND binds tighter than OR. Without them, any row with
            // status 6 would match regardless of tenant or schedule status.
            sbTaskQuery.append("AND    (T.IMMEDIATE_FG <> 0 ");
            sbTaskQuery.append("        OR T.STATUS_CD = 6) ");

            // The two placeholders are S.TID and T.TID.
            psTaskQuery = new LoggableStatement(tid, dbCon, sbTaskQuery.toString());
            int iCounter = 1;
            psTaskQuery.setInt(iCounter++, tid);
            psTaskQuery.setInt(iCounter++, tid);
            rsTaskQuery = psTaskQuery.executeQuery();

            TaskData taskData;

            while (rsTaskQuery.next()) {

                taskData = new TaskData();
                taskData.setCompId(rsTaskQuery.getInt("TASK_ID"));
                taskData.setScheduleId(rsTaskQuery.getInt("SCHEDULE_ID"));
                taskData.setImmediateFlag(rsTaskQuery.getInt("IMMEDIATE_FG"));
                taskData.setTaskStatus(rsTaskQuery.getInt("STATUS_CD"));
                taskList.add(taskData);
            }

            return taskList;

        } catch (Exception e) {
            logManager.error(VRMUtility.getTenancyPrefix(tid) + "Error in WFImmedTaskCheckerDAO.getImmediateTaskCheckData()" + e.getMessage(), e);

            throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "Exception in WFImmedTaskCheckerDAO.getImmediateTaskCheckData() method. ERROR: " + e.getMessage(),
                    10, e);

        } finally {

            if (rsTaskQuery != null) {
                try {
                    rsTaskQuery.close();
                } catch (SQLException e) {
                }
            }

            if (psTaskQuery != null) {
                try {
                    psTaskQuery.close();
                } catch (SQLException e) {
                }
            }
        }
    }

    /**
     * Gets the IDs of schedules with status 2.
     *
     * @param tid Tenant id
     * @return List of schedule IDs
     * @throws VermilionNonFatalException
     * @throws VermilionFatalException
     */
    public List<Integer> getResetScheduleData(int tid) throws VermilionNonFatalException,
            VermilionFatalException {

        LoggableStatement psQuery = null;
        ResultSet rsQuery = null;
        List<Integer> scheduleIds = new ArrayList<Integer>();

        try {

            StringBuilder sbTaskQuery = new StringBuilder();

            // Only schedule IDs are read. With no ORDER BY, the list order is whatever the
            // database returns.
            sbTaskQuery.append("SELECT S.SCHEDULE_ID ");
            sbTaskQuery.append("FROM   TBL_WF_SCHEDULE S ");
            sbTaskQuery.append("WHERE  S.TID = ? ");
            sbTaskQuery.append("AND    S.SCHEDULE_STATUS_CD = 2 ");

            psQuery = new LoggableStatement(tid, dbCon, sbTaskQuery.toString());
            int iCounter = 1;
            psQuery.setInt(iCounter++, tid);
            rsQuery = psQuery.executeQuery();

            while (rsQuery.next()) {

                // Each ID is autoboxed into the list.
                scheduleIds.add(rsQuery.getInt("SCHEDULE_ID"));
            }

            return scheduleIds;

        } catch (Exception e) {
            logManager.error(VRMUtility.getTenancyPrefix(tid) + "Error in WFImmedTaskCheckerDAO.getImmediateTaskCheckData()" + e.getMessage(), e);

            throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "Exception in WFImmedTaskCheckerDAO.getImmediateTaskCheckData() method. ERROR: " + e.getMessage(),
                    10, e);

        } finally {

            if (rsQuery != null) {
                try {
                    rsQuery.close();
                } catch (SQLException e) {
                }
            }

            if (psQuery != null) {
                try {
                    psQuery.close();
                } catch (SQLException e) {
                }
            }
        }
    }

    /**
     * Gets the not-started, non-immediate tasks of types 3, 9, 10, 11 and 12
     * that are due: type 3 tasks without parents whose expected start date has
     * passed, and other tasks whose next check time has passed.
     *
     * @param tid Tenant id
     * @return List of TaskData objects
     * @throws VermilionFatalException
     */
    public List<TaskData> getDeferredAutomaticTasks(int tid) throws VermilionFatalException {

        // There are two statement and result set pairs: the main task query, and a parent lookup
        // prepared once and run again for each qualifying type 3 task.
        LoggableStatement psTaskQuery = null;
        ResultSet rsTaskQuery = null;
        LoggableStatement psTaskParentQuery = null;
        ResultSet rsTaskParentQuery = null;
        List<TaskData> taskList = new ArrayList<TaskData>();

        try {

            StringBuilder sbTaskQuery = new StringBuilder();

            // Both date columns come back as text through getSQLFuncFormatString and are parsed
            // with formatterStdSQL, so its yyyy-MM-dd HH:mm:ss pattern must match that output.
            sbTaskQuery.append("SELECT DISTINCT T.TASK_TYPE_CD, ");
            sbTaskQuery.append("       T.TASK_ID, ");
            sbTaskQuery.append("       T.SCHEDULE_ID, ");
            sbTaskQuery.append(getSQLFuncFormatString("T.EXPECTED_START_DATE_DT") + " AS EXPECTED_START_DATE_DT, ");
            sbTaskQuery.append(getSQLFuncFormatString("T.NEXT_CHECK_TIME") + " AS NEXT_CHECK_TIME ");
            sbTaskQuery.append("FROM   TBL_WF_TASKS T, ");
            sbTaskQuery.append("       TBL_WF_SCHEDULE S ");
            sbTaskQuery.append("WHERE  S.TID  = ? ");
            sbTaskQuery.append("AND    T.TID  = ? ");
            // Candidates are tasks in status 1 with a zero immediate flag and a type of 3, 9, 10,
            // 11 or 12, in schedules whose status is 2.
            sbTaskQuery.append("AND    S.SCHEDULE_STATUS_CD = 2 ");
            sbTaskQuery.append("AND    T.SCHEDULE_ID = S.SCHEDULE_ID ");
            sbTaskQuery.append("AND    T.IMMEDIATE_FG = 0 ");
            sbTaskQuery.append("AND    T.TASK_TYPE_CD IN (3, 9, 11, 10, 12) ");
            sbTaskQuery.append("AND    T.STATUS_CD = 1 ");

            psTaskQuery = new LoggableStatement(tid, dbCon, sbTaskQuery.toString());

            // The first statement was already created from the earlier string, so rebuilding the
            // builder for the parent query does not change it.
            sbTaskQuery = new StringBuilder();

            sbTaskQuery.append("SELECT PARENT.TASK_ID ");
            sbTaskQuery.append("FROM   TBL_WF_TASK_DEPENDENCY TD, ");
            sbTaskQuery.append("       TBL_WF_TASKS PARENT ");
            sbTaskQuery.append("WHERE  TD.TID  = ? ");
            sbTaskQuery.append("AND    PARENT.TID  = ? ");
            sbTaskQuery.append("AND    TD.CHILD_TASK_ID = ? ");
            sbTaskQuery.append("AND    PARENT.TASK_ID = TD.PARENT_TASK_ID ");

            // The parent query is prepared before the main query executes, so it can run while the
            // main result set is still open.
            psTaskParentQuery = new LoggableStatement(tid, dbCon, sbTaskQuery.toString());


            int iCounter = 1;
            psTaskQuery.setInt(iCounter++, tid);
            psTaskQuery.setInt(iCounter++, tid);
            rsTaskQuery = psTaskQuery.executeQuery();
            TaskData taskData = null;
            // The current time is captured once, so every row is compared against the same instant
            // even if the loop runs for a while.
            Date now = new Date();

            while (rsTaskQuery.next()) {

                taskData = new TaskData();
                taskData.setTaskType(rsTaskQuery.getInt("TASK_TYPE_CD"));
                taskData.setCompId(rsTaskQuery.getInt("TASK_ID"));
                taskData.setScheduleId(rsTaskQuery.getInt("SCHEDULE_ID"));

                // An expected start date that is missing or unparsable leaves the field null, and
                // the null checks below then exclude a type 3 task.
                String expectedStartDate = emptyStringToNull(rsTaskQuery.getString("EXPECTED_START_DATE_DT"));

                if (expectedStartDate != null) {
                    try {
                        taskData.setExpectedStartDate(formatterStdSQL.parse(expectedStartDate));
                    } catch (ParseException pe) {
                    }
                }

                String nextCheckTime = emptyStringToNull(rsTaskQuery.getString("NEXT_CHECK_TIME"));

                if (nextCheckTime != null) {
                    try {
                        taskData.setNextCheckTime(formatterStdSQL.parse(nextCheckTime));
                    } catch (ParseException pe) {
                    }
                }

                // Type 3 tasks are judged only by expected start date and by having no parents,
                // never by next check time. Every other type is judged only by next check time.
                if (taskData.getTaskType() == 3) {

                    // For example, a type 3 task expected at 09:00 and checked at 10:00 is looked
                    // up below. It is included if it has no dependency rows and dropped if it has
                    // even one.
                    if (taskData.getExpectedStartDate() != null && taskData.getExpectedStartDate().before(now)) {

                        //Check whether this task has any parents
                        iCounter = 1;
                        // The placeholders are TD.TID, PARENT.TID and the child task ID.
                        psTaskParentQuery.setInt(iCounter++, tid);
                        psTaskParentQuery.setInt(iCounter++, tid);
                        psTaskParentQuery.setInt(iCounter++, taskData.getCompId());
                        rsTaskParentQuery = psTaskParentQuery.executeQuery();

                        //Only tasks without parents are included
                        if (!rsTaskParentQuery.next()) {
                            taskList.add(taskData);
                        }
                        // Closing each parent result set right away keeps at most one open.
                        // Setting it to null stops the finally block from closing it a second
                        // time.
                        rsTaskParentQuery.close();
                        rsTaskParentQuery = null;
                    }

                } else if (taskData.getNextCheckTime() != null && taskData.getNextCheckTime().before(now)) {

                    taskList.add(taskData);
                }
            }

            return taskList;

        } catch (SQLException e) {
            logManager.error(VRMUtility.getTenancyPrefix(tid) + "Error in WFImmedTaskCheckerDAO.getDeferredAutomaticTasks()" + e.getMessage(), e);

            throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "SQLException in WFImmedTaskCheckerDAO.getDeferredAutomaticTasks() method. ERROR: " + e.getMessage(),
                    307, e);

        } finally {

            // Resources are closed in reverse order of use: first the parent lookup's result set
            // and statement, then the main query's.
            if (rsTaskParentQuery != null) {
                try {
                    rsTaskParentQuery.close();
                } catch (SQLException e) {
                }
            }

            if (psTaskParentQuery != null) {
                try {
                    psTaskParentQuery.close();
                } catch (SQLException e) {
                }
            }

            if (rsTaskQuery != null) {
                try {
                    rsTaskQuery.close();
                } catch (SQLException e) {
                }
            }

            if (psTaskQuery != null) {
                try {
                    psTaskQuery.close();
                } catch (SQLException e) {
                }
            }
        }
    }
}
