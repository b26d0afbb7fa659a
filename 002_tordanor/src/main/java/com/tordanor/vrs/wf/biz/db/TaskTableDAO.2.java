/*
 * Inserts one workflow task together with its related rows: the task row itself, its action text
 * as a CLOB, parent/child dependency rows, a link to the schedule's first obligation and a "Task
 * Created" history entry, and then has the schedule status recomputed. All statements run on the
 * shared connection dbCon, and the steps in create() must keep their order because every later
 * step refers to the TASK_ID the first insert writes. The dependency step keeps an in-memory
 * dependency map of the schedule up to date while it inserts rows, and it collects the downstream
 * tasks that changeStatus alters. createTaskData separately reads back only the action text of one
 * task. SQL failures become a non-fatal exception (codes 4 or 20001) for duplicate keys and
 * child-record violations and a fatal one (code 307) otherwise.
 */
package com.tordanor.vrs.wf.biz.db;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.DAOConstants;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.core.util.AuditTrail;
import com.tordanor.vrs.wf.biz.data.TaskData;
import com.tordanor.vrs.wf.biz.data.TaskDependencyData;
import com.tordanor.vrs.wf.util.WFUtility;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TaskTableDAO extends WfTasksHelperDAO
{

    /**
     * One logger shared by all instances; messages carry the tenancy prefix from VRMUtility so
     * entries of different tenants can be told apart.
     */
    private static Log logManager = LogFactory
    .getLog(TaskTableDAO.class);

    /** fetch the action of the given Task id.
     *
     * @param tid tenancy id
     * @param taskId task id to fetch
     * @return TaskData object
     * @throws SQLException
     * @throws IOException
     */
    private TaskData createTaskData(int tid, int taskId) throws SQLException, IOException
    {
         
        // Both are declared outside the try so the finally block can close them.
        ResultSet rsFetchTask = null ;
        LoggableStatement psFetchTask = null ;

        try
        {
                TaskData taskData = new TaskData() ;
                // Bind positions are counted up from 1 in the same order as the placeholders in
                // the query.
                int iCounter = 1 ;
                String query ="SELECT ACTION_URL_NM FROM TBL_WF_TASKS WHERE TID = ? AND   TASK_ID = ?"  ;
                psFetchTask = new LoggableStatement(tid,dbCon,query) ;
                psFetchTask.setInt(iCounter++,tid);
                psFetchTask.setInt(iCounter++,taskId) ;
                rsFetchTask = psFetchTask.executeQuery() ;
                // If several rows match, the last one with a non-null CLOB sets the action; if
                // none match, the TaskData is returned with its default action.
                while(rsFetchTask.next())
                {
                     
                    // A row whose ACTION_URL_NM is null leaves the action untouched rather than
                    // setting it to an empty string.
                    if (rsFetchTask.getClob("ACTION_URL_NM") != null)
                    {
                        taskData.setAction(VRMUtility.convertClobToString(rsFetchTask.getClob("ACTION_URL_NM")));
                    }
                }

            return taskData;
        }
        finally
        {
            rsFetchTask.close();
            psFetchTask.close();
        }
    }

    /**Insert Operation
     *
     * @param tid tenancy id
     * @param taskInputData TaskData object
     * @param audit AuditTrail object
     * @return - list of downstream tasks whose status was changed by the current action.
     * @throws VermilionNonFatalException
     * @throws VermilionFatalException
     */
    public ArrayList<TaskData> create(int tid, TaskData taskInputData, AuditTrail audit) throws VermilionNonFatalException, VermilionFatalException
    {
        logManager.debug("Entering method create().");
        // changeStatus fills this list; it stays empty unless a dependent task's status is
        // changed.
        ArrayList<TaskData> updatedDownStreamTasks = new ArrayList<TaskData>();
        StringBuilder sbSQL = null ;
        LoggableStatement psCreateTask = null ;
        // sdFormater produces the strings bound into each date placeholder; sdHistoryDate is used
        // only for the readable dates in the history text.
        SimpleDateFormat sdFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss") ;
        SimpleDateFormat sdHistoryDate = new SimpleDateFormat("dd MMM yyyy") ;
        // Comma-separated ids of parents (dependencies) and children (dependents), used only in
        // the history event text.
        String strDependencies = new String();
        String strDependents = new String();

        try
        {
            sbSQL = new StringBuilder() ;
            sbSQL.append(" INSERT INTO TBL_WF_TASKS(TID,TASK_ID, SCHEDULE_ID, ") ;
            sbSQL.append(" TASK_DESCRIPTION_NM,TASK_TYPE_CD,CURRENT_USER_ID,") ;
            sbSQL.append(" CURRENT_ROLE_ID, ACTION_URL_NM, OUTPUT_FORMAT_CD, STATUS_CD,") ;
            sbSQL.append(" EXPECTED_START_DATE_DT,EXPECTED_END_DATE_DT,") ;
            sbSQL.append(" ACTUAL_START_DATE_DT,NOTES_TX,MODIFIEDBY_ID,UPT_DT,") ;
            sbSQL.append(" LOCKCOUNT,IS_DUMMY,IMMEDIATE_FG,READY_FG,TASK_REASON_CD) VALUES ") ;
            // The VALUES list is built piece by piece because CURRENT_USER_ID and
            // ACTUAL_START_DATE_DT may be written as literal null; the binds below skip exactly
            // those positions, so with both present 19 values are bound and with both absent 17,
            // and any mismatch would shift every later value.
            sbSQL.append(" (?,?,?,?,?,");
            if(taskInputData.getCurrentUserId() == 0){ sbSQL.append("null,"); }
            else{ sbSQL.append("?,"); }
            sbSQL.append("?,?,?,?,");
            // Each getSQLFuncFormatDate fragment takes one bound date string, as the setString
            // calls for the dates below show.
            sbSQL.append(getSQLFuncFormatDate()).append(",");
            sbSQL.append(getSQLFuncFormatDate()).append(",");
            if(taskInputData.getActualStartDate() == null ){ sbSQL.append("null"); }
            else{ sbSQL.append(getSQLFuncFormatDate()); }
            sbSQL.append(",?,?,");
            sbSQL.append(getSQLFuncFormatDate()).append(",");
            sbSQL.append("?,?,?,?,?)");

            psCreateTask = new LoggableStatement(tid,dbCon,sbSQL.toString()) ;
            int iCounter = 1 ;
            psCreateTask.setInt(iCounter++,tid) ;
            // TASK_ID is taken from the caller's getCompId value; no key is generated here.
            psCreateTask.setInt(iCounter++,taskInputData.getCompId()) ;
            psCreateTask.setInt(iCounter++,taskInputData.getScheduleId()) ;
            psCreateTask.setString(iCounter++,taskInputData.getTaskDescription()) ;
            psCreateTask.setInt(iCounter++,taskInputData.getTaskType()) ;
            // A current user id of 0 means no user: the SQL already holds a literal null, so no
            // value is bound here.
            if(taskInputData.getCurrentUserId() == 0)
            {
                 logManager.info( VRMUtility.getTenancyPrefix(tid) + "Current user is null");
            }
            else
            {
                psCreateTask.setInt(iCounter++,taskInputData.getCurrentUserId()) ;
            }
            psCreateTask.setInt(iCounter++,taskInputData.getCurrentRoleId()) ;
            psCreateTask.setString(iCounter++," ") ;  // placeholder; the CLOB is written below
            psCreateTask.setString(iCounter++,taskInputData.getOutputFormatCode()) ;
            psCreateTask.setInt(iCounter++,taskInputData.getTaskStatus()) ;
            // Expected start and end dates must be set, since both are formatted unconditionally.
            psCreateTask.setString(iCounter++,sdFormater.format(
                                            taskInputData.getExpectedStartDate())) ;
            psCreateTask.setString(iCounter++,sdFormater.format(
                                            taskInputData.getExpectedEndDate())) ;
            if(taskInputData.getActualStartDate() == null)
            {
                logManager.info( VRMUtility.getTenancyPrefix(tid) + "ActualDate is null");
            }
            else
            {
                 psCreateTask.setString(iCounter++,sdFormater.format(
                taskInputData.getActualStartDate())) ;
            }
            psCreateTask.setString(iCounter++,taskInputData.getNotes()) ;
            // MODIFIEDBY_ID uses getUserId, which is separate from the assigned current user.
            psCreateTask.setInt(iCounter++,taskInputData.getUserId()) ;
            psCreateTask.setString(iCounter++,VRMUtility.getCurrentDate()) ;
            // LOCKCOUNT, IS_DUMMY, IMMEDIATE_FG and READY_FG all start at 0.
            psCreateTask.setInt(iCounter++,0) ;
            psCreateTask.setInt(iCounter++,0) ;
            psCreateTask.setInt(iCounter++,0) ;
            psCreateTask.setInt(iCounter++,0) ;
            psCreateTask.setString(iCounter++,taskInputData.getReasonCode()) ;
            psCreateTask.executeUpdate();
            // The variable is reused for each stage, so it is closed and nulled here to keep the
            // finally block from closing it a second time.
            psCreateTask.close();
            psCreateTask = null;
            // When the action is null the column keeps the single-space placeholder written by the
            // insert.
            if(taskInputData.getAction() != null){
                logManager.info( VRMUtility.getTenancyPrefix(tid) + "INSERTED VALUE NEED TO UPDATE CLOB");
                String columns[] = { "ACTION_URL_NM" };
                String values[] = { taskInputData.getAction() };
                Integer whereValues[] = { new Integer(taskInputData.getCompId()) };

                // Updates the row just inserted, located by TASK_ID equal to the task's compId.
                writeClobColumns(tid, "TBL_WF_TASKS", columns, values, "TASK_ID = ?", whereValues);
            }
            //If dependency data is available insert the dependencies.
            if(taskInputData.getTaskDependencyData() != null)
            {
                //insert into TBL_WF_TASK_DEPENDENCY table
                sbSQL = new StringBuilder() ;
                sbSQL.append("INSERT INTO TBL_WF_TASK_DEPENDENCY") ;
                sbSQL.append("(TID,PARENT_TASK_ID,CHILD_TASK_ID) VALUES (?,?,?)");
                // One statement is prepared once and run again for each dependency with fresh
                // binds.
                psCreateTask = new LoggableStatement(tid,dbCon,sbSQL.toString()) ;

                // The schedule's dependency map is loaded once; each new edge is added to it with
                // addTaskDependenciesToMap, so the checks on later entries in this loop also see
                // the edges added earlier.
                Map<Integer, Map<Integer, Set<Integer>>> taskDependencies = getScheduleTaskDependencies(tid, taskInputData.getScheduleId());
                int iDependencyData = taskInputData.getTaskDependencyData().getSize() ;
                // Passed to every changeStatus call in this loop, so all of them share one record
                // of the tasks already visited.
                HashSet<Integer> visitedTasks = new HashSet<Integer>();
                
                for(int i = 0; i< iDependencyData; i++)
                {
                    iCounter = 1 ;
                    TaskDependencyData dependencyData = (TaskDependencyData)
                                            taskInputData.getTaskDependencyData().getCompAt(i);
                    
                    // When getIsParent is true, the listed task is the parent and the new task the
                    // child; otherwise the new task is the parent of the listed task.
                    if(dependencyData.getIsParent())
                    {
                        // Called for its checks before the row is written; its return value is not
                        // used.
                        isChild(tid, taskDependencies, taskInputData.getCompId(), dependencyData.getCompId());
                        psCreateTask.setInt(iCounter++,tid) ;
                        psCreateTask.setInt(iCounter++,dependencyData.getCompId()) ;
                        psCreateTask.setInt(iCounter++,taskInputData.getCompId()) ;
                        // The comma goes only between ids, so ids 12 then 15 give "12,15".
                        if(strDependencies.length() != 0)
                        {
                            strDependencies = strDependencies + ",";
                        }
                        strDependencies = strDependencies + dependencyData.getCompId();
                        addTaskDependenciesToMap(taskDependencies, dependencyData.getCompId(), taskInputData.getCompId());
                    }
                    else
                    {
                        isParent(tid, taskDependencies, taskInputData.getCompId(), dependencyData.getCompId());
                        psCreateTask.setInt(iCounter++,tid) ;
                        psCreateTask.setInt(iCounter++,taskInputData.getCompId()) ;
                        psCreateTask.setInt(iCounter++,dependencyData.getCompId()) ;
                        if(strDependents.length() != 0)
                        {
                            strDependents = strDependents + ",";
                        }
                        strDependents = strDependents + dependencyData.getCompId();
                        // Only when the new task's status is 1, 8 or 2 is the status passed on to
                        // this child, with affected tasks added to updatedDownStreamTasks.
                        if((taskInputData.getTaskStatus() == 1) || (taskInputData.getTaskStatus() == 8) || (taskInputData.getTaskStatus() == 2))
                        {
                            changeStatus(tid,taskInputData.getScheduleId(),dependencyData.getCompId(),taskInputData.getTaskStatus(),updatedDownStreamTasks,visitedTasks,audit, taskInputData );
                        }
                        addTaskDependenciesToMap(taskDependencies, taskInputData.getCompId(), dependencyData.getCompId());
                    }
                    // Runs inside the loop, so each dependency is inserted before the next entry
                    // is checked.
                    psCreateTask.executeUpdate();
                }
                psCreateTask.close();
                psCreateTask = null ;
            }
            //insert into TBL_WF_OBLIGATION_TASK
            sbSQL = new StringBuilder();
            // Links the task to the schedule's lowest OBLIGATION_ID only: with obligations 7 and 3
            // the task gets 3, and a schedule with no obligations yields no row.
            sbSQL.append(" INSERT  INTO TBL_WF_OBLIGATION_TASK (TID,TASK_ID, OBLIGATION_ID) ");
            sbSQL.append(" SELECT  SO.TID,?, SO.OBLIGATION_ID ");
            sbSQL.append(" FROM    TBL_WF_SCHEDULE_OBLIGATION SO ");
            sbSQL.append(" WHERE   SO.TID = ? ");
            sbSQL.append(" AND     SO.SCHEDULE_ID = ? ");
            sbSQL.append(" AND     SO.OBLIGATION_ID = ( ");
            sbSQL.append(" \t\t\t\tSELECT MIN(OBLIGATION_ID) ");
            sbSQL.append(" \t\t\t\tFROM TBL_WF_SCHEDULE_OBLIGATION ");
            sbSQL.append(" \t\t\t\tWHERE TID = ? AND SCHEDULE_ID = ? ");
            sbSQL.append(" \t\t\t) ");
            psCreateTask = new LoggableStatement(tid,dbCon,sbSQL.toString()) ;
            iCounter = 1 ;
            // The bind order follows the placeholders: the task id in the select list first, then
            // tid and schedule id for the outer query, then again for the subquery.
            psCreateTask.setInt(iCounter++,taskInputData.getCompId());
            psCreateTask.setInt(iCounter++,tid);
            psCreateTask.setInt(iCounter++,taskInputData.getScheduleId());
            psCreateTask.setInt(iCounter++,tid);
            psCreateTask.setInt(iCounter++,taskInputData.getScheduleId());
            psCreateTask.executeUpdate();
            psCreateTask.close();
            psCreateTask = null ;

            //Insert into TBL_WF_TASK_HISTORY
            int iTmpTaskType = taskInputData.getTaskType();
            int iTmpTaskStatus = taskInputData.getTaskStatus();
            String strTmpStatus = null;
            String strTmpType = null;

             // Type and status codes are turned into readable descriptions for the event text.
             strTmpType = WFUtility.getTaskTypeDesc( iTmpTaskType );
             strTmpStatus = WFUtility.getTaskStatusDesc( iTmpTaskStatus );
             StringBuilder sbEventDetails = new StringBuilder();
             sbEventDetails.append( "Task Created with Type= " ).append( strTmpType );
             sbEventDetails.append( " , Status = " + strTmpStatus );
             sbEventDetails.append( " , Role = " + taskInputData.getRoleName() );
             // The user is named only when one was assigned, matching the null CURRENT_USER_ID
             // case above.
             if( taskInputData.getCurrentUserId() != 0 ){
                sbEventDetails.append( " , User = " + taskInputData.getUserName() );
             }
             // Dates appear as, for example, "05 Mar 2024" because of the dd MMM yyyy pattern.
             sbEventDetails.append( " , Expected Start Date = " + sdHistoryDate.format( taskInputData.getExpectedStartDate() ) );
             sbEventDetails.append( " , Expected End Date = " + sdHistoryDate.format( taskInputData.getExpectedEndDate() ) );
             if( taskInputData.getActualStartDate() != null )
             {
                 sbEventDetails.append( " , Actual Start Date = " + sdHistoryDate.format( taskInputData.getActualStartDate() ) );
             }
             // The lists appear only when non-empty, for example " , Dependencies = (12,15)".
             if(strDependencies.length() != 0)
             { sbEventDetails.append( " , Dependencies = (" + strDependencies + ")" ); }
             if(strDependents.length() != 0)
             { sbEventDetails.append( " , Dependents = (" + strDependents + ")" ); }

            sbSQL = new StringBuilder();
            sbSQL.append(" INSERT INTO TBL_WF_TASK_HISTORY ");
            sbSQL.append(" (TID,TASK_ID,ACTION_TYPE_NM,EVENT_DATE_DT,");
            sbSQL.append(" EVENT_DETAILS_NM, NOTES_TX, TASK_REASON_CD) VALUES(?,?,?,");
            sbSQL.append(getSQLFuncFormatDate() + ",?, ?,?)");
            psCreateTask = new LoggableStatement(tid,dbCon,sbSQL.toString()) ;
            iCounter = 1 ;
            psCreateTask.setInt(iCounter++,tid) ;
            psCreateTask.setInt(iCounter++,taskInputData.getCompId()) ;
            psCreateTask.setString(iCounter++,"Task Created");
            psCreateTask.setString(iCounter++,VRMUtility.getCurrentDate()) ;
            // The event text is capped at 4000 by stringTruncatedToLength before it is bound, so a
            // long dependency list cannot overflow the column.
            psCreateTask.setString(iCounter++,
                    VRMUtility.stringTruncatedToLength(sbEventDetails.toString(),4000)) ;
            psCreateTask.setString(iCounter++,taskInputData.getNotes());
            psCreateTask.setString(iCounter++,taskInputData.getReasonCode()) ;
            psCreateTask.executeUpdate();
            psCreateTask.close();
            psCreateTask = null ;

            // Runs last, once the task and all of its rows exist, so the schedule status is
            // recomputed with the new task included.
            modifyScheduleStatus(tid,taskInputData.getScheduleId(),taskInputData.getUserId(),audit);

            logManager.info( VRMUtility.getTenancyPrefix(tid) + "Insert(Task) Operation in DAO Completes");
        }
        catch(SQLException e)
        {
            // A duplicate key, most likely an existing TASK_ID, is reported as non-fatal with code
            // 4.
            if (isThisSQLError(DAOConstants.SQL_DUP_VAL_ON_INDEX, e))
            {
                logManager.info(VRMUtility.getTenancyPrefix(tid)+ "SQLException: Unique constraint violated in create() method TaskTableDAO. " + e.getMessage());
                throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid)
                            + "SQLException: Unique constraint violated in create() method  TaskTableDAO. "
                            + e.getMessage() + "SQL state: " + e.getSQLState() + ". Error code: " + e.getErrorCode()
                            , 4);
            }
            // A child-record violation in a dependency or related row is reported as non-fatal
            // with code 20001.
            if (isThisSQLError(DAOConstants.SQL_CHILD_RECORD_FOUND, e))
            {
                logManager.info(VRMUtility.getTenancyPrefix(tid)
                            + "SQLException: Dependent/Dependency constraint  violated in create() method TaskTableDAO. " + e.getMessage());
                throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid)
                + "SQLException: Dependent/Dependency constraint violated in  create() method of TaskTableDAO. "
                        + e.getMessage() + "; STATE: "
                        + e.getSQLState() + "; CODE: " + e.getErrorCode(),
                        20001);
            }
            // Any other SQL error is fatal, with code 307, and keeps the original exception as its
            // cause.
            logManager.error(VRMUtility.getTenancyPrefix(tid)+ "Error in create() of TaskTableDAO. ERROR: " + e.getMessage(), e);
            throw new VermilionFatalException(
                        VRMUtility.getTenancyPrefix(tid)
                                + "Error in create() of TaskTableDAO. ERROR: " + e.getMessage()
                                + "; STATE: " + e.getSQLState() + "; CODE: "
                                + e.getErrorCode(), 307,e);
        }
        finally
        {  
            // Closes whichever statement was still open when an exception cut a stage short;
            // stages that finished have already set it to null.
            close(psCreateTask);
        }

        // Returns the tasks changed by changeStatus, or an empty list when there were no
        // dependents or the status was not 1, 8 or 2.
        return updatedDownStreamTasks;
    }


}
