/*
 * Saves an edit to one workflow task and applies its side effects on the connection dbCon, which
 * this class inherits. The single method store reads the stored row to check the caller's lock
 * count and then rewrites the task row, its entity record and the action column. It then
 * optionally syncs MIS data, clears pending email rows, rebuilds or walks the task's dependency
 * links, and records history events parsed from the task's change XML. Status changes pushed to
 * downstream child tasks are gathered into the returned list. Every failure surfaces as a
 * VermilionNonFatalException or VermilionFatalException carrying a numeric code.
 */
package com.tordanor.vrs.wf.biz.db;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.core.util.AuditTrail;
import com.tordanor.vrs.wf.biz.data.TaskData;
import com.tordanor.vrs.wf.util.WFMISHelper;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Element;

/**
 * Adds no state of its own; every statement runs on the connection and helper methods inherited
 * from WfTasksHelperDAO, so that connection must be ready before store is called.
 */
public class TaskTableDAO extends WfTasksHelperDAO {
    private static Log logManager = LogFactory.getLog(TaskTableDAO.class);

    /**
     * Saves taskInputData for task getCompId() under tenant tid and returns the downstream tasks
     * whose status changed as a result. When rebuildDependencies is true, the task's dependency
     * rows are deleted and recreated from the input; otherwise the input dependencies only drive
     * the status cascade. taskInputData itself is changed along the way: its actual start date may
     * be set or cleared, and it receives the MIS event id.
     */
    public ArrayList<TaskData> store(final int tid, final TaskData taskInputData, final AuditTrail audit,
                                     final boolean rebuildDependencies)
            throws VermilionNonFatalException, VermilionFatalException {

        logManager.debug("Entering method store().");
        // Filled by changeStatus during the cascade and returned as is, so it stays empty when no
        // status is pushed downstream.
        ArrayList<TaskData> updatedDownStreamTasks = new ArrayList<TaskData>();

        StringBuilder sbSQL = new StringBuilder();
        // Formats the string parameters bound to each getSQLFuncFormatDate() slot; a null expected
        // start or end date makes format throw, which ends as a fatal exception with code 10.
        java.text.SimpleDateFormat sdFormater = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        LoggableStatement psModifyTask = null;
        LoggableStatement psTask = null;
        java.sql.ResultSet rsLockCount = null;
        java.sql.ResultSet rsTask = null;
        // Holds EVENT_ID from the stored row; it is used only when MIS is enabled.
        int misEventId = 0;


        String strChangeXML = taskInputData.getXML();
        // iCounter is the running JDBC parameter index; it is reset to 1 before every statement so
        // bindings follow the order in which the SQL text was appended.
        int iCounter = 1;
        boolean bRecordFoundFlag = false;
        // Set by the IMMEDIATE_FG decision in the update and acted on only after the update has
        // run.
        boolean deleteEmailRecords = false;

        try {
            logManager.info(VRMUtility.getTenancyPrefix(tid) + "Inside DAO");
            // check for lock count
            sbSQL.append("SELECT T.STATUS_CD, T.LOCKCOUNT, TA.IS_AUTO, T.EVENT_ID ");
            // The join to TBL_WF_TASK_ACTION on task type means a task whose type has no action
            // row is treated as not found, the same as a missing task.
            sbSQL.append("FROM TBL_WF_TASKS T, TBL_WF_TASK_ACTION TA ");
            sbSQL.append("WHERE T.TID = ? ");
            sbSQL.append("AND   T.TASK_ID = ? ");
            sbSQL.append("AND TA.TASK_TYPE_CD = T.TASK_TYPE_CD");

            psModifyTask = new LoggableStatement(tid, dbCon, sbSQL.toString());
            psModifyTask.setInt(iCounter++, tid);
            psModifyTask.setInt(iCounter++, taskInputData.getCompId());
            rsLockCount = psModifyTask.executeQuery();

            int intLockCount = 0;
            int iStatus = 0;
            int isAuto = 0;
            // If the join returns more than one row, the values from the last row read are kept.
            while (rsLockCount.next()) {
                intLockCount = rsLockCount.getInt("LOCKCOUNT");
                iStatus = rsLockCount.getInt("STATUS_CD");
                isAuto = rsLockCount.getInt("IS_AUTO");
                misEventId = rsLockCount.getInt("EVENT_ID");
                bRecordFoundFlag = true;
            }

            // close resulset
            rsLockCount.close();
            rsLockCount = null;

            // close statement
            psModifyTask.close();
            psModifyTask = null;

            // A missing row stops the save here with code 8601, before anything is written.
            if (!bRecordFoundFlag) {
                throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "Record Not Found",
                        8601);
            }

            // throw exception when lock count is not matching
            if (intLockCount != taskInputData.getLockCount()) {
                // Optimistic locking: the caller must send the lock count it read. If the stored
                // count is 5 and the input has 4, another save happened in between, and this one
                // stops with code 9 before any write. The update below stores input + 1, so a
                // second caller still holding 5 fails once the first has saved.
                logManager.info(VRMUtility.getTenancyPrefix(tid)
                        + "VermilionNonFatalException in: store() method of"
                        + "com.tordanor.vrs.core.db.TaskTableDAO"
                        + "Error Message: Record Already Modified");

                throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid)
                        + "Exception in: store() method of com.tordanor.vrs.core.db.TaskTableDAO"
                        + " Record is already modified by a different user.",
                        9);
            }


       // For a manual task (IS_AUTO 0) moving to status 2 with no actual start date, the start is
       // stamped with the current time; moving to status 1 clears any actual start, so the column
       // is written as NULL below.
       if(isAuto == 0 && taskInputData.getActualStartDate() == null && taskInputData.getTaskStatus() == 2)
            {
                taskInputData.setActualStartDate(new java.util.Date());
            }
            if(taskInputData.getActualStartDate() != null && taskInputData.getTaskStatus() == 1)
            {
                taskInputData.setActualStartDate(null);
            }
            
            sbSQL = new StringBuilder();

            sbSQL.append(" UPDATE TBL_WF_TASKS SET ");
            sbSQL.append(" SCHEDULE_ID = ?,");
            sbSQL.append(" TASK_DESCRIPTION_NM = ?,");
            sbSQL.append(" TASK_TYPE_CD = ?,");
            // CURRENT_USER_ID and ACTUAL_START_DATE_DT get a placeholder only when they have a
            // value, so the binding below must skip the same slots. With both present the
            // statement has 19 parameters; with neither it has 17.
            sbSQL.append(" CURRENT_USER_ID = ");
            if (taskInputData.getCurrentUserId() == 0) {
                sbSQL.append("NULL,");
            } else {
                sbSQL.append("?,");
            }
            sbSQL.append(" CURRENT_ROLE_ID  = ?,");
            sbSQL.append(" ACTION_URL_NM = ?,");
            sbSQL.append(" OUTPUT_FORMAT_CD = ?,");
            sbSQL.append(" STATUS_CD = ?,");
            sbSQL.append(" WAIT_FOR_TYPE_CD = ?,");
            sbSQL.append(" EXPECTED_START_DATE_DT = ");
            // Each getSQLFuncFormatDate() fragment takes one string parameter, bound below in the
            // same order: expected start, expected end, actual start when present, then UPT_DT.
            sbSQL.append(getSQLFuncFormatDate());
            sbSQL.append(" , ");
            sbSQL.append(" EXPECTED_END_DATE_DT = ");
            sbSQL.append(getSQLFuncFormatDate());
            sbSQL.append(" , ");
            sbSQL.append(" ACTUAL_START_DATE_DT = ");
            if (taskInputData.getActualStartDate() == null) {
                sbSQL.append(" NULL ");
            } else {
                sbSQL.append(getSQLFuncFormatDate());
            }
            sbSQL.append(" ,NOTES_TX = ?,");
            sbSQL.append(" TASK_REASON_CD = ?, ");
            sbSQL.append(" MODIFIEDBY_ID = ?,");
            // IMMEDIATE_FG is reset, and the task's email rows are deleted later, when the new
            // status is 2, 3 or 5, when an auto task moves to 4, or when the task moves to 1 from
            // any other stored status. For example, stored 3 to new 1 qualifies, but stored 1 to
            // new 1 does not.
            if (
                    taskInputData.getTaskStatus() == 2 || taskInputData.getTaskStatus() == 3 || taskInputData.getTaskStatus() == 5 ||
                            (isAuto > 0 && taskInputData.getTaskStatus() == 4) ||
                            (taskInputData.getTaskStatus() == 1 && iStatus != 1)
                    ) {
                sbSQL.append(" IMMEDIATE_FG = 0, ");
                deleteEmailRecords = true;
            }
            sbSQL.append(" UPT_DT = ");
            sbSQL.append(getSQLFuncFormatDate());
            // UPT_DT and LOCKCOUNT are written on every save, so each successful store moves the
            // lock count on by one.
            sbSQL.append(" ,LOCKCOUNT = ? ");

            sbSQL.append(" WHERE TID = ? AND TASK_ID = ?");

            // Create LoggableStatement
            psModifyTask = new LoggableStatement(tid, dbCon, sbSQL.toString());

            iCounter = 1;

            psModifyTask.setInt(iCounter++, taskInputData.getScheduleId());
            psModifyTask.setString(iCounter++, taskInputData.getTaskDescription());
            psModifyTask.setInt(iCounter++, taskInputData.getTaskType());
            // Nullable if value is 0
            if (taskInputData.getCurrentUserId() == 0) {
                // No parameter is bound in this case, because the SQL already holds a literal NULL
                // for the column.
                logManager.info(VRMUtility.getTenancyPrefix(tid) + "Current user is null");
            } else {
                psModifyTask.setInt(iCounter++, taskInputData.getCurrentUserId());
            }
            psModifyTask.setInt(iCounter++, taskInputData.getCurrentRoleId());
            psModifyTask.setString(iCounter++, taskInputData.getAction());
            psModifyTask.setString(iCounter++, taskInputData.getOutputFormatCode());
            psModifyTask.setInt(iCounter++, taskInputData.getTaskStatus());
            psModifyTask.setString(iCounter++, taskInputData.getWaitForTypeCd());
            String startDate = sdFormater.format(taskInputData.getExpectedStartDate());
            psModifyTask.setString(iCounter++, startDate);
            String end = sdFormater.format(taskInputData.getExpectedEndDate());
            psModifyTask.setString(iCounter++, end);
            if (taskInputData.getActualStartDate() == null) {
                logManager.info(VRMUtility.getTenancyPrefix(tid) + "ActualDate is null");
            } else {
                String actual = sdFormater.format(taskInputData.getActualStartDate());
                psModifyTask.setString(iCounter++, actual);
            }

            psModifyTask.setString(iCounter++, taskInputData.getNotes());
            psModifyTask.setString(iCounter++, taskInputData.getReasonCode());
            psModifyTask.setInt(iCounter++, taskInputData.getUserId());
            // Fills the UPT_DT slot with VRMUtility's current date string rather than a value
            // formatted by sdFormater.
            psModifyTask.setString(iCounter++, VRMUtility.getCurrentDate());
            psModifyTask.setInt(iCounter++, taskInputData.getLockCount() + 1);
            psModifyTask.setInt(iCounter++, tid);
            psModifyTask.setInt(iCounter++, taskInputData.getCompId());
            psModifyTask.executeUpdate();
            psModifyTask.close();
            psModifyTask = null;

            // The entity record is updated on the same connection, after the task row.
            TaskEntityDAO taskEntityDAO = new TaskEntityDAO(dbCon);
            taskEntityDAO.modify(tid, taskInputData);
            // The action URL already went into the update as a plain string; when present it is
            // written again through writeClobColumns, keyed by TASK_ID alone.
            if (taskInputData.getAction() != null) {
                logManager.info(VRMUtility.getTenancyPrefix(tid) + "INSERTED VALUE NEED TO UPDATE CLOB");
                String[] columns = {"ACTION_URL_NM"};
                String[] values = {taskInputData.getAction()};
                Integer[] whereValues = {taskInputData.getCompId()};
                writeClobColumns(tid, "TBL_WF_TASKS", columns, values, "TASK_ID = ?", whereValues);
            }

            // Passes on the MIS event id read with the lock count and the status held before this
            // save (iStatus), so the MIS update can see both the old and the new state.
            if (WFMISHelper.isMISEnabled(tid)) {            	
            	taskInputData.setMISEventId(misEventId);
            	updateMISData(tid, taskInputData, iStatus);
            }

            if (deleteEmailRecords) {
                sbSQL = new StringBuilder();

                sbSQL.append("DELETE FROM TBL_WF_EMAIL_TASK_USER ");
                sbSQL.append("WHERE TID = ? ");
                // Because of the TASK_ID <> 0 guard, a task id of 0 never removes email rows.
                sbSQL.append("AND   TASK_ID <> 0 ");
                sbSQL.append("AND   TASK_ID = ?");

                psModifyTask = new com.tordanor.vrs.common.util.LoggableStatement(tid, dbCon, sbSQL.toString());

                iCounter = 1;

                psModifyTask.setInt(iCounter++, tid);
                psModifyTask.setInt(iCounter++, taskInputData.getCompId());

                psModifyTask.executeUpdate();
                psModifyTask.close();
                psModifyTask = null;
            }

            // A rebuild removes every link where the task is parent and every link where it is
            // child, then inserts one row per entry in the input dependency list; a null list
            // leaves the task with no links at all.
            if (rebuildDependencies) {
                sbSQL = new StringBuilder();

                sbSQL.append("DELETE FROM TBL_WF_TASK_DEPENDENCY ");
                sbSQL.append("WHERE TID = ? ");
                sbSQL.append("AND   PARENT_TASK_ID = ?");

                psModifyTask = new com.tordanor.vrs.common.util.LoggableStatement(tid, dbCon, sbSQL.toString());

                iCounter = 1;

                psModifyTask.setInt(iCounter++, tid);
                psModifyTask.setInt(iCounter++, taskInputData.getCompId());

                psModifyTask.executeUpdate();
                psModifyTask.close();
                psModifyTask = null;

                // delete the links in which the task is the child
                sbSQL = new StringBuilder();

                sbSQL.append("DELETE FROM TBL_WF_TASK_DEPENDENCY ");
                sbSQL.append("WHERE TID = ? ");
                sbSQL.append("AND   CHILD_TASK_ID = ?");

                psModifyTask = new com.tordanor.vrs.common.util.LoggableStatement(tid, dbCon, sbSQL.toString());

                iCounter = 1;

                psModifyTask.setInt(iCounter++, tid);
                psModifyTask.setInt(iCounter++, taskInputData.getCompId());

                psModifyTask.executeUpdate();
                psModifyTask.close();
                psModifyTask = null;

                //insert into dependency table
                sbSQL = new StringBuilder();

                sbSQL.append("INSERT INTO TBL_WF_TASK_DEPENDENCY");
                sbSQL.append("(TID,PARENT_TASK_ID,CHILD_TASK_ID) VALUES (?,?,?)");

                // The insert statement is prepared once and reused for every dependency, with
                // iCounter reset to 1 for each row.
                psModifyTask = new com.tordanor.vrs.common.util.LoggableStatement(tid, dbCon, sbSQL.toString());
                Map<Integer, Map<Integer, Set<Integer>>> taskDependencies;
                if (taskInputData.getTaskDependencyData() != null) {
                    // The schedule's dependency map is read after the task's own links were
                    // deleted, so the checks see the graph without them. addTaskDependenciesToMap
                    // then adds each new link, so later entries in the same list are checked
                    // against links added earlier in this loop.
                    taskDependencies = getScheduleTaskDependencies(tid, taskInputData.getScheduleId());
                    int iDependencyData = taskInputData.getTaskDependencyData().getSize();
                    com.tordanor.vrs.wf.biz.data.TaskDependencyData dependencyData = null;
                    HashSet<Integer> visitedTasks = new HashSet<Integer>();
                    for (int i = 0; i < iDependencyData; i++) {
                        iCounter = 1;
                        dependencyData = (com.tordanor.vrs.wf.biz.data.TaskDependencyData) taskInputData.getTaskDependencyData().getCompAt(i);

                        // A parent entry becomes the row (parent = entry, child = this task); a
                        // child entry becomes (parent = this task, child = entry).
                        if (dependencyData.getIsParent()) {
                            // we need to check that the parent is not already a child or further down the chain
                            isChild(tid, taskDependencies, taskInputData.getCompId(), dependencyData.getCompId());
                            // The result of the isChild call above is not read, so the insert goes
                            // ahead unless that call throws; isParent in the other branch is used
                            // the same way.
                            psModifyTask.setInt(iCounter++, tid);
                            psModifyTask.setInt(iCounter++, dependencyData.getCompId());
                            psModifyTask.setInt(iCounter++, taskInputData.getCompId());
                            addTaskDependenciesToMap(taskDependencies, dependencyData.getCompId(), taskInputData.getCompId());
                        } else {
                            // we need to check that the child is not already a parent or further up the chain
                            isParent(tid, taskDependencies, taskInputData.getCompId(), dependencyData.getCompId());
                            psModifyTask.setInt(iCounter++, tid);
                            psModifyTask.setInt(iCounter++, taskInputData.getCompId());
                            psModifyTask.setInt(iCounter++, dependencyData.getCompId());


                            // Status cascades to a child only when the new status differs from the
                            // stored one and is 1, 8 or 2; for example, stored 3 to new 8
                            // cascades, but stored 8 to new 8 does not. visitedTasks is created
                            // before the loop, so it spans all child entries, and changed tasks
                            // land in updatedDownStreamTasks.
                            if ((taskInputData.getTaskStatus() != iStatus) && (taskInputData.getTaskStatus() == 1 || taskInputData.getTaskStatus() == 8 || taskInputData.getTaskStatus() == 2)) {
                                //If the depenedency has already been added, we should not add it during cycle through the children
                                //tree for the other dependencies. There should only be visit for each downstream task once.
                                changeStatus(tid, taskInputData.getScheduleId(), dependencyData.getCompId(), taskInputData.getTaskStatus(), updatedDownStreamTasks, visitedTasks, audit, taskInputData);
                            }
                            addTaskDependenciesToMap(taskDependencies, taskInputData.getCompId(), dependencyData.getCompId());
                        }
                        // Runs in both branches, with the three values bound in this iteration.
                        psModifyTask.executeUpdate();
                    }
                }
                psModifyTask.close();
                psModifyTask = null;
            } else if (taskInputData.getTaskDependencyData() != null) {
                // Without a rebuild no dependency rows change. Child entries only cascade the
                // status under the same rule as above, and parent entries are ignored.
                int iDependencyData = taskInputData.getTaskDependencyData().getSize();
                com.tordanor.vrs.wf.biz.data.TaskDependencyData dependencyData = null;
                HashSet<Integer> visitedTasks = new HashSet<Integer>();
                for (int i = 0; i < iDependencyData; i++) {
                    iCounter = 1;
                    dependencyData = (com.tordanor.vrs.wf.biz.data.TaskDependencyData) taskInputData.getTaskDependencyData().getCompAt(i);

                    if (!dependencyData.getIsParent()) {
                        if ((taskInputData.getTaskStatus() != iStatus) && (taskInputData.getTaskStatus() == 1 || taskInputData.getTaskStatus() == 8 || taskInputData.getTaskStatus() == 2)) {
                            // If the depenedency has already been added, we should not add it during cycle through the children
                            // tree for the other dependencies. There should only be visit for each downstream task once.
                            changeStatus(tid, taskInputData.getScheduleId(), dependencyData.getCompId(), taskInputData.getTaskStatus(), updatedDownStreamTasks, visitedTasks, audit, taskInputData);
                        }
                    }
                }
            }

            // record the change events of the task in its history
            org.jdom.Document document = null;
            org.jdom.Element rootElement = null;
            org.jdom.input.SAXBuilder saxBuilder = null;
            // The history block runs only for non-blank change XML, so a blank XML also skips the
            // schedule status update at its end.
            if (strChangeXML != null && strChangeXML.trim().length() > 0) {
                try {
                    logManager.info(strChangeXML);
                    StringReader r = new StringReader(strChangeXML);
                    org.xml.sax.InputSource objInputSource = new org.xml.sax.InputSource(r);
                    // The Xerces SAX parser is named explicitly, and external entities and
                    // external DTD loading are switched off before build.
                    saxBuilder = new org.jdom.input.SAXBuilder("org.apache.xerces.parsers.SAXParser");
                    // do not resolve external entities or DTDs
                    saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    saxBuilder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                    document = saxBuilder.build(objInputSource);
                    rootElement = document.getRootElement();
                    // Each direct child of the root that has children of its own is one event,
                    // read from its event_type and detail elements; a child with no children is
                    // skipped.
                    List lstGdr = rootElement.getChildren();
                    Iterator itrGdr = lstGdr.iterator();
                    Element element = null;
                    String strEventType = null;
                    String strDetail = null;
                    sbSQL = new StringBuilder();
                    sbSQL.append(" INSERT INTO TBL_WF_TASK_HISTORY ");
                    sbSQL.append(" (TID,TASK_ID,ACTION_TYPE_NM,EVENT_DATE_DT,");
                    sbSQL.append(" EVENT_DETAILS_NM, NOTES_TX, TASK_REASON_CD) VALUES(?,?,?,");
                    sbSQL.append(getSQLFuncFormatDate() + ",?,?,?)");
                    psModifyTask = new LoggableStatement(tid, dbCon, sbSQL.toString());
                    while (itrGdr.hasNext()) {
                        element = (Element) itrGdr.next();
                        iCounter = 1;
                        if (element.getChildren().size() > 0) {
                            // If event_type or detail is missing, getChild returns null, and the
                            // resulting exception becomes a fatal error in the handler below.
                            strEventType = element.getChild("event_type").getTextTrim();
                            strDetail = element.getChild("detail").getTextTrim();
                            // Truncate the detail to length 4000
                            strDetail = VRMUtility.stringTruncatedToLength(strDetail, 4000);
                            // Details were cut to 4000 characters above; events whose type is
                            // empty are not recorded.
                            if (strEventType != null && strEventType.length() != 0) {
                                psModifyTask.setInt(iCounter++, tid);
                                psModifyTask.setInt(iCounter++, taskInputData.getCompId());
                                psModifyTask.setString(iCounter++, strEventType);
                                psModifyTask.setString(iCounter++, VRMUtility.getCurrentDate());
                                psModifyTask.setString(iCounter++, strDetail == null ? "" : strDetail);
                                // Every history row carries the task's notes and reason code, so a
                                // change XML with three events stores them three times.
                                psModifyTask.setString(iCounter++, taskInputData.getNotes());
                                psModifyTask.setString(iCounter++, taskInputData.getReasonCode());
                                psModifyTask.executeUpdate();
                                // Clearing after each row keeps no value from the previous event
                                // on the reused statement.
                                psModifyTask.clearParameters();
                            }
                        }
                    }
                    // After all events are stored the statement is closed, and
                    // modifyScheduleStatus runs once per save with the saving user's id.
                    psModifyTask.close();
                    psModifyTask = null;

                    //modify the schedule status.
                    modifyScheduleStatus(tid, taskInputData.getScheduleId(), taskInputData.getUserId(), audit);

                    logManager.info(VRMUtility.getTenancyPrefix(tid) + "Modify(Task) Operation in DAO Completes");

                } catch (Exception ioe) {
                    // Any failure in the history block, SQL errors included, is wrapped here with
                    // code 10, so those errors skip the constraint mapping of the outer
                    // SQLException handler.
                    logManager.error(VRMUtility.getTenancyPrefix(tid)
                            + "Error in TaskTableDAO.store(): "
                            + ioe.getMessage(), ioe);
                    throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid)
                            + "Exception in TaskTableDAO.store() method. Error Message: "
                            + ioe.getMessage(), 10, ioe);
                }
            }

        } catch (java.sql.SQLException e) {
            // Database errors from the earlier statements are mapped by kind: a duplicate key
            // becomes non-fatal code 4, a child-record constraint becomes non-fatal 20001, and
            // anything else becomes fatal 307. Each message carries the SQL state and vendor error
            // code.
            if (isThisSQLError(
                    com.tordanor.vrs.common.util.DAOConstants.SQL_DUP_VAL_ON_INDEX, e)) {
                logManager.info(VRMUtility.getTenancyPrefix(tid)
                        + "SQLException: Unique constraint violated in method TaskTableDAO.store(). "
                        + e.getMessage());
                throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid)
                        + "SQL Error in TaskTableDAO.store() method. " + e.getMessage()
                        + "SQL state: " + e.getSQLState() + ". Error code: "
                        + e.getErrorCode(),
                        4);
            }
            if (isThisSQLError(com.tordanor.vrs.common.util.DAOConstants.SQL_CHILD_RECORD_FOUND, e)) {
                logManager.info(VRMUtility.getTenancyPrefix(tid)
                        + "SQLException: Dependent/Dependency constraint  violated in store() method TaskTableDAO. "
                        + e.getMessage());
                throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid)
                        + "SQLException: Dependent/Dependency constraint "
                        + "violated in  store() method of TaskTableDAO. "
                        + e.getMessage() + "SQL state: " + e.getSQLState() + ". Error code: " + e.getErrorCode(),
                        20001);
            }
            logManager.error(VRMUtility.getTenancyPrefix(tid) + "Error in TaskTableDAO.store()"
                    + e.getMessage(), e);
            throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid)
                    + "SQLException in TaskTableDAO.store() method. Error Message: "
                    + e.getMessage() + " SQL state: " + e.getSQLState()
                    + ". Error code: " + e.getErrorCode(),
                    307, e);

        } catch (Exception e) {
            // Non-fatal exceptions, such as the lock-count mismatch, pass through unchanged; other
            // exceptions are wrapped as fatal with code 10.
            if (e instanceof VermilionNonFatalException) {
                throw (VermilionNonFatalException) e;
            }
            logManager.error(VRMUtility.getTenancyPrefix(tid) + "Error in TaskTableDAO.store()" + e.getMessage(), e);
            throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid)
                    + "Exception in  TaskTableDAO.store() method. Error Message: " + e.getMessage(),
                    10, e);
        } finally {
            // Every handle closed earlier was set to null at that point, so the only ones still
            // open here are those left when an exception escaped.
            close(rsLockCount);
            close(rsTask);
            close(psTask);
            close(psModifyTask);
        }
        return updatedDownStreamTasks;
    }

}
