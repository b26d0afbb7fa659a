/*
 * Reads and updates workflow task dependencies and schedule status rows for one tenant, with every
 * query filtered by the tid argument and run on the inherited dbCon connection.
 * getScheduleTaskDependencies loads a schedule's parent/child links into a two-way map built by
 * addTaskDependenciesToMap, and isParent walks that map upward to reject a dependency that would
 * close a cycle. modifyScheduleStatus checks whether every counted task of a status-2 schedule is
 * done and, if so, marks the schedule status 5 with an audit event and a history row. When the
 * schedule definition asks for it, isAutoCloseSchedule and updateScheduleStatus then move the
 * schedule on to status 6. SQL errors on both paths surface as VermilionFatalException code 307.
 */
package com.tordanor.vrs.wf.biz.db;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.core.util.AuditTrail;
import com.tordanor.vrs.wf.util.WFUtility;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds no per-instance state of its own; the connection and the close, emptyStringToNull and
 * getSQLFuncFormatDate helpers are not declared here and come through WfTasksHelperDAO.
 */
public class TaskTableDAO extends WfTasksHelperDAO {

    /**
     * Class-wide logger, used in the shown code only to report a SQLException before it is
     * rethrown as fatal.
     */
    private static Log logManager = LogFactory.getLog(TaskTableDAO.class);

    //
    // PRIVATE METHODS
    //

    // WARNING: method uses recursive calls to navigate the complete hierarchy
    private void isParent(
            int tid,
            Map<Integer, Map<Integer, Set<Integer>>> scheduleTaskDependencies,
            int iTaskId,
            int iDependentId) throws VermilionNonFatalException, VermilionFatalException {

        // Get mapping of task to parent ids (key 1)
        Map<Integer, Set<Integer>> parentsMap =
                scheduleTaskDependencies.get(1);

        // Get parents of task
        Set<Integer> parents = parentsMap.get(iTaskId);

        // Walks from iTaskId up through the child-to-parent map (key 1) depth first; a task with
        // no entry is a root and ends that branch without error. Example: edges 3->2 and 2->1
        // (child->parent) with iTaskId 3 and iDependentId 1 visit parent 2, recurse into 2, find
        // parent 1 and throw.
        if (parents != null) {
            // Throw exception if we found the circular dependency
            for (int parentId : parents) {
                // A match at any depth means iDependentId is already an ancestor of iTaskId; the
                // check runs before recursing, so the nearest match throws first.
                if (parentId == iDependentId) {
                    // Raised as non-fatal with code 20001, unlike the fatal code 307 used for SQL
                    // errors elsewhere in this class.
                    throw new VermilionNonFatalException(
                            VRMUtility.getTenancyPrefix(tid) +
                                    "SQLException in: isParent() method of  com.tordanor.vrs.wf.biz.db.TaskTableDAO " +
                                    " for Task Id [" + iTaskId + "]", 20001);
                }

                // Drill down to the next level
                isParent(tid, scheduleTaskDependencies, parentId, iDependentId);
            }
        }
    }

    /**
     * Returns a new map whose keys 0 and 1 are always present, even when the query finds no rows,
     * so readers such as isParent can call get(0) or get(1) without checking the outer map for
     * null.
     */
    private Map<Integer, Map<Integer, Set<Integer>>> getScheduleTaskDependencies(int tid, int scheduleId) throws VermilionNonFatalException, VermilionFatalException {
        LoggableStatement ps = null;
        ResultSet rs = null;
        try {

            StringBuilder sbQuery = new StringBuilder();
            sbQuery.append("SELECT D.CHILD_TASK_ID, D.PARENT_TASK_ID ");
            sbQuery.append("FROM   TBL_WF_TASK_DEPENDENCY D, TBL_WF_TASKS T ");
            sbQuery.append("WHERE  D.TID = ? ");
            sbQuery.append("AND    T.TID = ? ");
            // The join keeps only dependency rows whose parent task belongs to scheduleId; the
            // child side is not filtered by schedule.
            sbQuery.append("AND    D.PARENT_TASK_ID = T.TASK_ID ");
            sbQuery.append("AND    T.SCHEDULE_ID = ? ");

            ps = new LoggableStatement(tid, dbCon, sbQuery.toString());
            // Set statement
            int iCounter = 1;
            // Both tables are tenant-scoped, so tid is bound twice, once per alias, ahead of the
            // schedule id.
            ps.setInt(iCounter++, tid);
            ps.setInt(iCounter++, tid);
            ps.setInt(iCounter++, scheduleId);

            rs = ps.executeQuery();

            // Store entire mapping of the task dependencies for the schedule
            Map<Integer, Map<Integer, Set<Integer>>> scheduleTaskDependencies = new HashMap<>();

            // Add the sub maps: 0 maps parent to child ids, 1 maps child to parent ids
            scheduleTaskDependencies.put(0,
                    new HashMap<>());
            scheduleTaskDependencies.put(1,
                    new HashMap<>());

            // Each row is one edge; repeated rows collapse because the inner collections are sets.
            while (rs.next()) {
                // Get dependent id and the immediate parents id
                int childTaskId = rs.getInt("CHILD_TASK_ID");
                int parentTaskId = rs.getInt("PARENT_TASK_ID");

                // Add task dependencies for both directions to map
                addTaskDependenciesToMap(scheduleTaskDependencies, parentTaskId, childTaskId);
            }

            return scheduleTaskDependencies;

        } catch (SQLException e) {
            // This would be a fatal error
            logManager.error(VRMUtility.getTenancyPrefix(tid) +
                    "SQLException in: getScheduleTaskDependences() method of " +
                    "com.tordanor.vrs.wf.biz.db.TaskTableDAO " +
                    "Error Message: " + e.getMessage() + "SQL state: " + e.getSQLState() +
                    "Error code: [" + e.getErrorCode() + "]", e);
            // The caught SQLException is logged with its state and code and rethrown as fatal code
            // 307; the finally block still closes the result set and statement.
            throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) +
                    "SQL Error while in getScheduleTaskDependences() " +
                    "com.tordanor.vrs.wf.biz.db.TaskTableDAO Error Message: " +
                    e.getMessage() + "SQL state: " + e.getSQLState() + "Error code: [" +
                    e.getErrorCode() + "]", 307);
        } finally {
            close(rs);
            close(ps);
        }
    }

    /**
     * Records one edge in both directions and creates an inner set the first time a task is seen.
     * Example: edges (parent 1, child 3) and (parent 2, child 3) give key 1 {3=[1,2]} and key 0
     * {1=[3], 2=[3]}. Expects the outer map to already hold keys 0 and 1, as
     * getScheduleTaskDependencies sets up.
     */
    private void addTaskDependenciesToMap(
            Map<Integer, Map<Integer, Set<Integer>>> scheduleTaskDependencies,
            int parentTaskId,
            int childTaskId) {

        //
        // Add every task and every parent, and every child in both directions
        //

        // Get mapping of child task ids to their parent ids
        final Map<Integer, Set<Integer>> parentsMap =
                scheduleTaskDependencies.get(1);

        // Get parent ids
        Set<Integer> parents = parentsMap.get(childTaskId);
        if (parents == null) {
            parents = new HashSet<>();
            parentsMap.put(childTaskId, parents);
        }
        parents.add(parentTaskId);

        // Get mapping of parent task ids to their child ids
        final Map<Integer, Set<Integer>> childrenMap =
                scheduleTaskDependencies.get(0);

        // Get child ids
        Set<Integer> children = childrenMap.get(parentTaskId);
        if (children == null) {
            children = new HashSet<>();
            childrenMap.put(parentTaskId, children);
        }
        children.add(childTaskId);
    }

    /**
     * Only a schedule at status 2 is considered, and it counts as finished when the number of
     * tasks in status 2 or 3 equals the number of tasks not in status 5. A finished schedule is
     * written as status 5; if isAutoCloseSchedule then returns true, a second write through
     * updateScheduleStatus moves it from 5 to 6.
     */
    private void modifyScheduleStatus(int tid, int iScheduleId, int iUserId, AuditTrail audit)
            throws VermilionFatalException {

        // JDBC
        LoggableStatement psScheduleStatus = null;
        ResultSet rsScheduleStatus = null;

        // These defaults hold when the first query returns no row: the status stays 0, so nothing
        // below runs.
        int iCounter = 0;
        int iScheduleStatus = 0;
        String strSchedName = "";
        int iCompletedTask = 0;
        int iTotalTask = 0;
        int iLockCount = 0;

        StringBuilder sbQuery = new StringBuilder();

        try {

            sbQuery.append(" SELECT SCHEDULE_STATUS_CD,SCHEDULE_NAME_NM,LOCKEDCOUNT FROM  ");
            sbQuery.append(" TBL_WF_SCHEDULE WHERE TID = ? AND SCHEDULE_ID = ?");

            psScheduleStatus = new LoggableStatement(tid, dbCon, sbQuery.toString());

            iCounter = 1;

            psScheduleStatus.setInt(iCounter++, tid);
            psScheduleStatus.setInt(iCounter++, iScheduleId);

            rsScheduleStatus = psScheduleStatus.executeQuery();

            // If several rows match, the last row's values win.
            while (rsScheduleStatus.next()) {
                iScheduleStatus = rsScheduleStatus.getInt("SCHEDULE_STATUS_CD");
                strSchedName = emptyStringToNull(rsScheduleStatus.getString("SCHEDULE_NAME_NM"));
                iLockCount = rsScheduleStatus.getInt("LOCKEDCOUNT");
            }

            // Closing and nulling after each step lets the same two variables be reused for the
            // next statement, and leaves the finally block with only what an exception left open.
            rsScheduleStatus.close();
            rsScheduleStatus = null;
            psScheduleStatus.close();
            psScheduleStatus = null;

            // Only status 2 goes on to the task counts; any other status, including the 0 default,
            // leaves the schedule untouched.
            if (iScheduleStatus == 2) {
                sbQuery = new StringBuilder();

                sbQuery.append(" SELECT COUNT(T.TASK_ID) TASK_COUNT");
                sbQuery.append(" FROM TBL_WF_TASKS T ");
                sbQuery.append(" WHERE T.TID = ? ");
                sbQuery.append(" AND   T.STATUS_CD IN (?, ?) ");
                sbQuery.append(" AND T.SCHEDULE_ID = ? ");

                psScheduleStatus = new LoggableStatement(tid, dbCon, sbQuery.toString());

                iCounter = 1;

                psScheduleStatus.setInt(iCounter++, tid);
                // Tasks in status 2 or 3 count as completed for the comparison below.
                psScheduleStatus.setInt(iCounter++, 2);
                psScheduleStatus.setInt(iCounter++, 3);
                psScheduleStatus.setInt(iCounter++, iScheduleId);

                rsScheduleStatus = psScheduleStatus.executeQuery();

                while (rsScheduleStatus.next()) {
                    iCompletedTask = rsScheduleStatus.getInt("TASK_COUNT");
                }

                rsScheduleStatus.close();
                rsScheduleStatus = null;
                psScheduleStatus.close();
                psScheduleStatus = null;

                sbQuery = new StringBuilder();

                sbQuery.append(" SELECT COUNT(TASK_ID) AS CNTTSK FROM TBL_WF_TASKS  ");
                sbQuery.append(" WHERE  TID = ? AND SCHEDULE_ID = ? ");
                sbQuery.append(" AND STATUS_CD != ?");

                psScheduleStatus = new LoggableStatement(tid, dbCon, sbQuery.toString());

                iCounter = 1;

                psScheduleStatus.setInt(iCounter++, tid);
                psScheduleStatus.setInt(iCounter++, iScheduleId);
                // Tasks in status 5 are left out of the total, so they never hold the schedule
                // back.
                psScheduleStatus.setInt(iCounter++, 5);

                rsScheduleStatus = psScheduleStatus.executeQuery();

                while (rsScheduleStatus.next()) {
                    iTotalTask = rsScheduleStatus.getInt("CNTTSK");
                }

                rsScheduleStatus.close();
                rsScheduleStatus = null;
                psScheduleStatus.close();
                psScheduleStatus = null;

                // Example: 10 tasks with 2 in status 5, 6 in status 2 and 2 in status 3 give total
                // 8 and completed 8, so the schedule is finished; one more task in any other
                // status makes the total 9 and stops it. A schedule with no tasks gives 0 and 0
                // and is also finished.
                if (iTotalTask == iCompletedTask) {
                    sbQuery = new StringBuilder();

                    sbQuery.append(" UPDATE TBL_WF_SCHEDULE SET ");
                    sbQuery.append(" SCHEDULE_STATUS_CD = ?, ");
                    sbQuery.append(" SCHEDULE_FINISHEDDATE_DT =" + getSQLFuncFormatDate() + ", ");
                    sbQuery.append(" LOCKEDCOUNT = ?, ");
                    sbQuery.append(" UPT_DT = ");
                    sbQuery.append(getSQLFuncFormatDate());
                    sbQuery.append(" WHERE TID = ? ");
                    sbQuery.append(" AND SCHEDULE_ID = ?");

                    psScheduleStatus = new LoggableStatement(tid, dbCon, sbQuery.toString());
                    iCounter = 1;

                    // Values are bound in text order: the status, the date for the finished-date
                    // fragment, the raised lock count, the date for the UPT_DT fragment, then the
                    // key columns. Six values against four literal placeholders means each
                    // getSQLFuncFormatDate() fragment carries one placeholder.
                    psScheduleStatus.setInt(iCounter++, 5);
                    psScheduleStatus.setString(iCounter++, VRMUtility.getCurrentDate());
                    // LOCKEDCOUNT is raised by one on every status write.
                    psScheduleStatus.setInt(iCounter++, iLockCount + 1);
                    psScheduleStatus.setString(iCounter++, VRMUtility.getCurrentDate());

                    psScheduleStatus.setInt(iCounter++, tid);
                    psScheduleStatus.setInt(iCounter++, iScheduleId);

                    psScheduleStatus.executeUpdate();

                    psScheduleStatus.close();
                    psScheduleStatus = null;

                    // The audit event records the move from the status read above to status 5, and
                    // is skipped when no AuditTrail is passed.
                    if (audit != null && iScheduleStatus != 5) {
                        audit.modifyWFScheduleStatusEvent(iUserId, "", "", iScheduleId, "",
                                strSchedName, WFUtility.getScheduleStatusDesc(iScheduleStatus),
                                WFUtility.getScheduleStatusDesc(5));
                    }

                    sbQuery = new StringBuilder();

                    // Every status write also appends a history row with the acting user, so the
                    // status-5 step is recorded even when auto-close follows at once.
                    sbQuery.append("INSERT INTO TBL_WF_SCHEDULE_STATUS_HISTORY");
                    sbQuery.append("(TID,SCHEDULE_ID,USER_ID,STATUS_CHANGE_DATE_DT,");
                    sbQuery.append("SCHEDULE_STATUS_CD) VALUES");
                    sbQuery.append(" (?,?,?," + getSQLFuncFormatDate());
                    sbQuery.append(",?)");

                    psScheduleStatus = new LoggableStatement(tid, dbCon, sbQuery.toString());
                    iCounter = 1;

                    psScheduleStatus.setInt(iCounter++, tid);
                    psScheduleStatus.setInt(iCounter++, iScheduleId);
                    psScheduleStatus.setInt(iCounter++, iUserId);
                    // The date string fills the placeholder inside the getSQLFuncFormatDate()
                    // fragment, which sits before the status value in the VALUES list.
                    psScheduleStatus.setString(iCounter++, VRMUtility.getCurrentDate());
                    psScheduleStatus.setInt(iCounter++, 5);

                    psScheduleStatus.executeUpdate();

                    psScheduleStatus.close();
                    psScheduleStatus = null;

                    // Auto close the schedule if needed
                    if (isAutoCloseSchedule(tid, iScheduleId)) {
                        // Update the schedule status
                        updateScheduleStatus(
                                tid, iScheduleId, strSchedName,
                                5, iUserId,
                                6, iLockCount + 1, audit);
                    }
                }
            }

        } catch (SQLException e) {
            // This would be a fatal error
            logManager.error(VRMUtility.getTenancyPrefix(tid) +
                    "SQLException in: modifyScheduleStatus() method of TaskTableDAO. " +
                    "ERROR: " + e.getMessage() + "; STATE: " + e.getSQLState() +
                    "; CODE: [" + e.getErrorCode() + "]", e);
            // Any SQLException from this method, or passed up from isAutoCloseSchedule or
            // updateScheduleStatus, ends here as fatal code 307.
            throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) +
                    "SQL Error while in modifyScheduleStatus() of TaskTableDAO" +
                    "; ERROR: " + e.getMessage() + "; STATE: " + e.getSQLState() +
                    "; CODE: [" + e.getErrorCode() + "]", 307);
        } finally {
            close(rsScheduleStatus);
            close(psScheduleStatus);
        }
    }

    /**
     * Writes newStatus, an optional finished date, lockedCount + 1 and UPT_DT, then audits and
     * appends a history row; a SQLException goes to the caller. modifyScheduleStatus passes a lock
     * count it has already raised once, so an auto-closed schedule read with LOCKEDCOUNT 4 ends at
     * 6 after the two writes.
     */
    private void updateScheduleStatus(int tid, int scheduleId, String schedName,
                                      int scheduleCurrentStatus, int userId, int newStatus,
                                      int lockedCount, AuditTrail audit) throws SQLException {

        // JDBC
        LoggableStatement psScheduleStatus = null;

        try {

            StringBuilder sbQuery = new StringBuilder();

            sbQuery.append(" UPDATE TBL_WF_SCHEDULE SET ");
            sbQuery.append(" SCHEDULE_STATUS_CD = ?, ");
            // finished date is only set for statuses 5 and 3
            if (newStatus == 5 || newStatus == 3) {
                // The finished-date clause and its bound date appear together only for statuses 5
                // and 3, which shifts the parameter positions: for status 6 the values are the
                // status, the lock count, the date, tid and the schedule id.
                sbQuery.append(" SCHEDULE_FINISHEDDATE_DT = " + getSQLFuncFormatDate() + " , ");
            }
            sbQuery.append(" LOCKEDCOUNT = ?, ");
            sbQuery.append(" UPT_DT = ");
            sbQuery.append(getSQLFuncFormatDate());
            sbQuery.append(" WHERE TID = ? ");
            sbQuery.append(" AND SCHEDULE_ID = ?");

            psScheduleStatus = new LoggableStatement(tid, dbCon, sbQuery.toString());
            int iCounter = 1;

            psScheduleStatus.setInt(iCounter++, newStatus);
            if (newStatus == 5 || newStatus == 3) {
                psScheduleStatus.setString(iCounter++, VRMUtility.getCurrentDate());
            }
            psScheduleStatus.setInt(iCounter++, lockedCount + 1);
            psScheduleStatus.setString(iCounter++, VRMUtility.getCurrentDate());

            psScheduleStatus.setInt(iCounter++, tid);
            psScheduleStatus.setInt(iCounter++, scheduleId);

            psScheduleStatus.executeUpdate();

            psScheduleStatus.close();
            psScheduleStatus = null;

            // No audit event is raised when the status is unchanged, but the history row below is
            // still written.
            if (audit != null && scheduleCurrentStatus != newStatus) {
                audit.modifyWFScheduleStatusEvent(userId, "", "", scheduleId, "",
                        schedName, WFUtility.getScheduleStatusDesc(scheduleCurrentStatus),
                        WFUtility.getScheduleStatusDesc(newStatus));
            }

            sbQuery = new StringBuilder();

            sbQuery.append("INSERT INTO TBL_WF_SCHEDULE_STATUS_HISTORY");
            sbQuery.append("(TID,SCHEDULE_ID,USER_ID,STATUS_CHANGE_DATE_DT,");
            sbQuery.append("SCHEDULE_STATUS_CD) VALUES");
            sbQuery.append(" (?,?,?," + getSQLFuncFormatDate());
            sbQuery.append(",?)");

            psScheduleStatus = new LoggableStatement(tid, dbCon, sbQuery.toString());
            iCounter = 1;

            psScheduleStatus.setInt(iCounter++, tid);
            psScheduleStatus.setInt(iCounter++, scheduleId);
            psScheduleStatus.setInt(iCounter++, userId);
            psScheduleStatus.setString(iCounter++, VRMUtility.getCurrentDate());
            psScheduleStatus.setInt(iCounter++, newStatus);

            psScheduleStatus.executeUpdate();

            psScheduleStatus.close();
            psScheduleStatus = null;

        } finally {
            close(psScheduleStatus);
        }
    }

    /**
     * Reads the AUTO_CLOSE_WHEN_FINISHED flag from the definition joined to the schedule. Returns
     * false when the schedule or its definition has no row, and the last row wins if several
     * match.
     */
    private boolean isAutoCloseSchedule(int tid, int scheduleId) throws SQLException {
        LoggableStatement psSchDefnAutoClose = null;
        ResultSet resultSet = null;
        try {
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT DEF.AUTO_CLOSE_WHEN_FINISHED ");
            sql.append("FROM TBL_WF_SCHEDULE SCHED ");
            sql.append("INNER JOIN TBL_WF_SCHEDULE_DEFINITION DEF ");
            // The definition table is tenant-scoped too, so tid is bound for both tables in the
            // order their placeholders appear, ahead of the schedule id.
            sql.append("ON DEF.TID = ? AND DEF.SCHEDULE_DEFINITION_ID = SCHED.SCHEDULE_DEFINITION_ID ");
            sql.append("WHERE SCHED.TID = ? ");
            sql.append("AND   SCHED.SCHEDULE_ID = ?");

            // Prepare the statement
            psSchDefnAutoClose = new LoggableStatement(tid, dbCon, sql.toString());

            // Set data for execution
            int iCounter = 1;
            psSchDefnAutoClose.setInt(iCounter++, tid);
            psSchDefnAutoClose.setInt(iCounter++, tid);
            psSchDefnAutoClose.setInt(iCounter++, scheduleId);

            // Execute
            resultSet = psSchDefnAutoClose.executeQuery();

            boolean autoClose = false;

            while (resultSet.next()) {
                autoClose = resultSet.getBoolean("AUTO_CLOSE_WHEN_FINISHED");
            }

            return autoClose;

        } finally {
            // Close resources
            close(resultSet);
            close(psSchDefnAutoClose);
        }
    }

}
