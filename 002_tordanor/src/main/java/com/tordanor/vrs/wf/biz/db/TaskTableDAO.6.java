package com.tordanor.vrs.wf.biz.db;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.core.util.AuditTrail;
import com.tordanor.vrs.wf.biz.data.TaskData;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Task-table queries and updates that work on grouped tasks: listing groupable tasks,
 * clearing and setting task group ids, and propagating status, reason, notes and user
 * changes to the other tasks in a group.
 */
public class TaskTableDAO extends WfTasksHelperDAO // tbl_wf_tasks table
{
  /**
   * Logger
   */
  private static Log logManager = LogFactory.getLog(TaskTableDAO.class);


  /**
   * Returns list of tasks that are groupable 
   * 
   * @param tid the tenant ID of the client to which the tasks belong
   * @returns list of tasks that are groupable 
   */
  public ViewCompListData getGroupableTasks(int tid)
    throws VermilionNonFatalException, 
           VermilionFatalException
  {
    LoggableStatement psTaskQuery = null;
    ResultSet rsTaskQuery = null; 
    ViewCompListData taskList = new ViewCompListData();

    try 
    {
      StringBuilder sbTaskQuery = new StringBuilder(); 
      sbTaskQuery.append("SELECT T.TASK_ID, ");
      sbTaskQuery.append("       T.TASK_GROUP_ID, ");
      sbTaskQuery.append("       T.TASK_DESCRIPTION_NM, ");
      sbTaskQuery.append("       T.CURRENT_ROLE_ID, ");
      sbTaskQuery.append("       T.CURRENT_USER_ID, ");
      sbTaskQuery.append("       T.TASK_TYPE_CD, ");
      sbTaskQuery.append("       T.STATUS_CD, ");
      sbTaskQuery.append("       DEKVAL.KEY_VALUE_TX SCHED_DATE_VAL, ");
      sbTaskQuery.append("       T.ACTION_URL_NM, ");
      sbTaskQuery.append("       T.ESCALATION_RULES_NUM ");
      sbTaskQuery.append("FROM   TBL_WF_TASKS T, ");
      sbTaskQuery.append("       TBL_WF_SCHEDULE S, ");
      sbTaskQuery.append("       TBL_ENTITY DE, ");
      sbTaskQuery.append("       TBL_WF_SCHEDULE_ENTITY_VALUE DEV, ");
      sbTaskQuery.append("       TBL_ENTITY_KEY_VALUES DEKVAL, ");
      sbTaskQuery.append("       TBL_WF_SCHEDULE_DEFINITION SD ");
      sbTaskQuery.append("WHERE  T.TID  = ? ");        
      sbTaskQuery.append("AND    S.TID  = ? ");
      sbTaskQuery.append("AND    DE.TID = ? ");
      sbTaskQuery.append("AND    DEV.TID = ? ");
      sbTaskQuery.append("AND    DEKVAL.TID = ? ");
      sbTaskQuery.append("AND    SD.TID  = ? ");      
      sbTaskQuery.append("AND    S.SCHEDULE_ID = T.SCHEDULE_ID ");
      sbTaskQuery.append("AND    SD.SCHEDULE_DEFINITION_ID = S.SCHEDULE_DEFINITION_ID ");
      sbTaskQuery.append("AND    S.SCHEDULE_STATUS_CD IN ('1','2','4','5','6') ");
      sbTaskQuery.append("AND    SD.GROUP_TASKS_FG <> 0 ");
      sbTaskQuery.append("AND    DE.PRIMARY_ENTITY_FG = 2 ");
      sbTaskQuery.append("AND    DEV.ENTITY_ID = DE.ENTITY_ID ");
      sbTaskQuery.append("AND    DEV.SCHEDULE_ID = S.SCHEDULE_ID ");
      sbTaskQuery.append("AND    DEKVAL.ENTITY_ID = DEV.ENTITY_ID ");
      sbTaskQuery.append("AND    DEKVAL.ENTITY_ROW_ID = DEV.ENTITY_ROW_ID ");                    
      sbTaskQuery.append("AND    S.SCHEDULE_ID IN ( ");                          
      sbTaskQuery.append("    SELECT SEV.SCHEDULE_ID ");
      sbTaskQuery.append("    FROM   TBL_WF_SCHEDULE RS, ");                            
      sbTaskQuery.append("           TBL_WF_SCHEDULE_ENTITY_VALUE SEV, ");
      sbTaskQuery.append("           TBL_WF_SCHEDULE_ENTITY_VALUE RSEV, "); 
      sbTaskQuery.append("           TBL_ENTITY E ");
      sbTaskQuery.append("    WHERE  RS.TID = ? ");        
      sbTaskQuery.append("    AND    SEV.TID = ? ");
      sbTaskQuery.append("    AND    RSEV.TID = ? ");
      sbTaskQuery.append("    AND    E.TID = ? ");
      sbTaskQuery.append("    AND    E.PRIMARY_ENTITY_FG = 2 ");
      sbTaskQuery.append("    AND    RSEV.ENTITY_ID = E.ENTITY_ID ");               
      sbTaskQuery.append("    AND    RS.SCHEDULE_STATUS_CD IN ('1','2','4') ");
      sbTaskQuery.append("    AND    RS.SCHEDULE_ID = RSEV.SCHEDULE_ID ");
      sbTaskQuery.append("    AND    SEV.ENTITY_ID = RSEV.ENTITY_ID ");
      sbTaskQuery.append("    AND    SEV.ENTITY_ROW_ID = RSEV.ENTITY_ROW_ID)"); 
      sbTaskQuery.append(getSQLRecompileClause());

      psTaskQuery = 
        new LoggableStatement(tid,dbCon, sbTaskQuery.toString());

      int iCounter = 1;
      psTaskQuery.setInt(iCounter++,tid);   
      psTaskQuery.setInt(iCounter++,tid); 
      psTaskQuery.setInt(iCounter++,tid);
      psTaskQuery.setInt(iCounter++,tid);
      psTaskQuery.setInt(iCounter++,tid);
      psTaskQuery.setInt(iCounter++,tid); 
      psTaskQuery.setInt(iCounter++,tid); 
      psTaskQuery.setInt(iCounter++,tid); 
      psTaskQuery.setInt(iCounter++,tid);
      psTaskQuery.setInt(iCounter++,tid);     

      rsTaskQuery = psTaskQuery.executeQuery();

      TaskData taskData = null;

      while (rsTaskQuery.next())
      {
        taskData = new TaskData();

        taskData.setCompId(rsTaskQuery.getInt("TASK_ID"));
        taskData.setTaskGroupId(rsTaskQuery.getInt("TASK_GROUP_ID"));         
        taskData.setTaskDescription(emptyStringToNull(rsTaskQuery.getString("TASK_DESCRIPTION_NM")));
        taskData.setCurrentRoleId(rsTaskQuery.getInt("CURRENT_ROLE_ID"));    
        taskData.setCurrentUserId(rsTaskQuery.getInt("CURRENT_USER_ID"));
        taskData.setTaskType(rsTaskQuery.getInt("TASK_TYPE_CD"));
        taskData.setTaskStatus(rsTaskQuery.getInt("STATUS_CD"));  
        taskData.setScheduleDate(rsTaskQuery.getString("SCHED_DATE_VAL"));

        Clob actionClob = rsTaskQuery.getClob("ACTION_URL_NM");
        if (actionClob != null)
        {
          taskData.setAction(VRMUtility.convertClobToString(actionClob));
        }

        taskData.setEscalationRule(rsTaskQuery.getLong("ESCALATION_RULES_NUM")); 
        
        taskList.add(taskData);
      }
    }
    catch (SQLException e)
    {
      logManager.error(VRMUtility.getTenancyPrefix(tid) + "SQL Error in TaskTableDAO.getGroupableTasks()" +  
                       e.getMessage(), e);
      
      throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) +
                      "SQLException in TaskTableDAO.getGroupableTasks() method. ERROR: " + 
                      e.getMessage(), 307, e);
    }
    catch (Exception e)
    {
      logManager.error(VRMUtility.getTenancyPrefix(tid) + "Error in TaskTableDAO.getGroupableTasks()" + 
                       e.getMessage(), e);
      
      throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) +
                      "Exception in TaskTableDAO.getGroupableTasks() method. ERROR: " + 
                      e.getMessage(), 10, e);
    }
    finally
    {
      close(rsTaskQuery);
      close(psTaskQuery);
    }    
    return taskList;
  }


  /**
   * Updates task group ids
   * 
   * @param tid the tenant ID of the client to which the task group belongs
   * @param taskList list of tasks
   */
  public void updateTaskGroupIds(int tid, 
                                 ViewCompListData taskList)
    throws VermilionNonFatalException, 
           VermilionFatalException
  { 
    LoggableStatement psTaskGrpUpd = null;

    try 
    {
      StringBuilder qBuf = new StringBuilder();

      qBuf.append("UPDATE TBL_WF_TASKS ");
      qBuf.append("SET TASK_GROUP_ID = 0, UPT_DT = " + getSQLFuncFormatDate() + " ");
      qBuf.append("WHERE TID = ? ");
      qBuf.append("AND TASK_GROUP_ID <> 0 ");
      qBuf.append("AND SCHEDULE_ID NOT IN ( ");
      qBuf.append("    SELECT S.SCHEDULE_ID ");
      qBuf.append("    FROM   TBL_WF_SCHEDULE S, ");
      qBuf.append("           TBL_WF_SCHEDULE_DEFINITION SD ");
      qBuf.append("    WHERE  S.TID  = ? ");
      qBuf.append("    AND    SD.TID  = ? ");      
      qBuf.append("    AND    SD.SCHEDULE_DEFINITION_ID = S.SCHEDULE_DEFINITION_ID ");
      qBuf.append("    AND    S.SCHEDULE_STATUS_CD IN ('1','2','4','5','6') ");
      qBuf.append("    AND    SD.GROUP_TASKS_FG <> 0 ");
      qBuf.append("    AND    S.SCHEDULE_ID IN ( ");                          
      qBuf.append("        SELECT SEV.SCHEDULE_ID ");
      qBuf.append("        FROM   TBL_WF_SCHEDULE RS, ");                            
      qBuf.append("               TBL_WF_SCHEDULE_ENTITY_VALUE SEV, ");
      qBuf.append("               TBL_WF_SCHEDULE_ENTITY_VALUE RSEV, "); 
      qBuf.append("               TBL_ENTITY E ");
      qBuf.append("        WHERE  RS.TID = ? ");        
      qBuf.append("        AND    SEV.TID = ? ");
      qBuf.append("        AND    RSEV.TID = ? ");
      qBuf.append("        AND    E.TID = ? ");
      qBuf.append("        AND    E.PRIMARY_ENTITY_FG = 2 ");
      qBuf.append("        AND    RSEV.ENTITY_ID = E.ENTITY_ID ");               
      qBuf.append("        AND    RS.SCHEDULE_STATUS_CD IN ('1','2','4') ");
      qBuf.append("        AND    RS.SCHEDULE_ID = RSEV.SCHEDULE_ID ");
      qBuf.append("        AND    SEV.ENTITY_ID = RSEV.ENTITY_ID ");
      qBuf.append("        AND    SEV.ENTITY_ROW_ID = RSEV.ENTITY_ROW_ID))");
      qBuf.append(getSQLRecompileClause());

      psTaskGrpUpd = new LoggableStatement(tid,dbCon, qBuf.toString());

      int iCounter = 1;
      psTaskGrpUpd.setString(iCounter++,VRMUtility.getCurrentDate());
      psTaskGrpUpd.setInt(iCounter++,tid);
      psTaskGrpUpd.setInt(iCounter++,tid);
      psTaskGrpUpd.setInt(iCounter++,tid);
      psTaskGrpUpd.setInt(iCounter++,tid);
      psTaskGrpUpd.setInt(iCounter++,tid);
      psTaskGrpUpd.setInt(iCounter++,tid);
      psTaskGrpUpd.setInt(iCounter++,tid);
      psTaskGrpUpd.executeUpdate();
      psTaskGrpUpd.close();

      qBuf = new StringBuilder();

      qBuf.append("UPDATE TBL_WF_TASKS ");
      qBuf.append("SET TASK_GROUP_ID = ?, UPT_DT = " + getSQLFuncFormatDate() + " ");
      qBuf.append("WHERE TID = ? ");
      qBuf.append("AND TASK_ID = ? ");

      psTaskGrpUpd = new LoggableStatement(tid,dbCon, qBuf.toString()); 

      Iterator<ViewCompData> taskIt = taskList.getComponents().iterator();
      
      while (taskIt.hasNext())
      {  
        TaskData task = (TaskData)taskIt.next();

        iCounter = 1;
        psTaskGrpUpd.setInt(iCounter++,task.getTaskGroupId());  
        psTaskGrpUpd.setString(iCounter++,VRMUtility.getCurrentDate());
        psTaskGrpUpd.setInt(iCounter++,tid);
        psTaskGrpUpd.setInt(iCounter++,task.getCompId());

        psTaskGrpUpd.executeUpdate();
      }
    }
    catch (SQLException e)
    {
      logManager.error(VRMUtility.getTenancyPrefix(tid) + "SQL Error in TaskTableDAO.updateTaskGroups()" +  
                       e.getMessage(), e);
      
      throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) +
                      "SQLException in TaskTableDAO.updateTaskGroups() method. ERROR: " + 
                      e.getMessage(), 307, e);
    }
    catch (Exception e)
    {
      logManager.error(VRMUtility.getTenancyPrefix(tid) + "Error in TaskTableDAO.updateTaskGroups()" + 
                       e.getMessage(), e);
      
      throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) +
                      "Exception in TaskTableDAO.updateTaskGroups() method. ERROR: " + 
                      e.getMessage(), 10, e);
    }
    finally
    {
      close(psTaskGrpUpd);
    }    
  }


  /**
   * Updates group tasks
   * 
   * @param tid the tenant ID of the client to which the group task belongs
   * @param oldTaskData the old data of the task
   * @param newTaskData the new data of the task
   * @param audit the AuditTrail object
   * @param actionScreenUpdate helps in finding whether the task is being updated from action screen
   * @returns ArrayList<TaskData> containing the updated group tasks 
   */
  public ArrayList<TaskData> updateGroupTasks(int tid,
                                              TaskData oldTaskData,
                                              TaskData newTaskData,
                                              AuditTrail audit, 
                                              boolean actionScreenUpdate)
    throws VermilionNonFatalException, 
           VermilionFatalException
  {
    ArrayList<TaskData> updatedGroupTasks = new ArrayList<TaskData>();
    LoggableStatement ps = null;
    ResultSet rs = null;

    try 
    {
      StringBuilder sbTaskQuery = new StringBuilder();
      sbTaskQuery.append("SELECT GT.TASK_ID ");
      sbTaskQuery.append("FROM   TBL_WF_TASKS T, ");
      sbTaskQuery.append("       TBL_WF_TASKS GT, ");
      sbTaskQuery.append("       TBL_WF_SCHEDULE S ");
      sbTaskQuery.append("WHERE  T.TID  = ? ");        
      sbTaskQuery.append("AND    GT.TID  = ? ");
      sbTaskQuery.append("AND    T.TASK_ID = ? ");
      sbTaskQuery.append("AND    T.TASK_GROUP_ID <> 0 ");
      sbTaskQuery.append("AND    GT.TASK_GROUP_ID = T.TASK_GROUP_ID ");
      sbTaskQuery.append("AND    GT.TASK_ID <> T.TASK_ID ");
      sbTaskQuery.append("AND    S.TID = GT.TID ");
      sbTaskQuery.append("AND    S.SCHEDULE_ID = GT.SCHEDULE_ID ");
      sbTaskQuery.append("AND    S.SCHEDULE_STATUS_CD = '").
                  append(2).append("' ");
    
      ps = new LoggableStatement(tid,dbCon, sbTaskQuery.toString());

      int iCounter = 1;
      ps.setInt(iCounter++,tid); 
      ps.setInt(iCounter++,tid);
      ps.setInt(iCounter++,newTaskData.getCompId());

      rs = ps.executeQuery();

      while (rs.next())
      {
        int groupTaskId = rs.getInt("TASK_ID");

        TaskData groupTaskData = 
          getFullTaskDetails(tid, groupTaskId);

        boolean updateTask = false; 
        String prevStatus = groupTaskData.getTaskStatusDesc();

        StringBuilder strChangeXML = new StringBuilder();

        strChangeXML.append("<document>");  

        if (groupTaskData.getTaskStatus() != newTaskData.getTaskStatus())
        {       
          groupTaskData.setTaskStatus(newTaskData.getTaskStatus());  
          groupTaskData.setTaskStatusDesc(newTaskData.getTaskStatusDesc());

          strChangeXML.append("<record>");
          strChangeXML.append("<event_type>");
          strChangeXML.append("Status Changed");
          strChangeXML.append("</event_type>");
          strChangeXML.append("<detail>");
          strChangeXML.append("Group status is changed to ");
          strChangeXML.append(newTaskData.getTaskStatusDesc());
          strChangeXML.append("</detail>");
          strChangeXML.append("</record>");

          updateTask = true;
        }

        if ((groupTaskData.getReasonCode() == null && 
             newTaskData.getReasonCode() != null) ||
            (groupTaskData.getReasonCode() != null && 
            !groupTaskData.getReasonCode().equals(newTaskData.getReasonCode())))
        {
          groupTaskData.setReasonCode(newTaskData.getReasonCode());
          
          strChangeXML.append("<record>");
          strChangeXML.append("<event_type>");
          strChangeXML.append("Reason code Changed");
          strChangeXML.append("</event_type>");
          strChangeXML.append("<detail>");
          strChangeXML.append("Group reason code changed to ");
          strChangeXML.append(newTaskData.getReasonCode());
          strChangeXML.append("</detail>");
          strChangeXML.append("</record>");

          updateTask = true;
        }

        if ((groupTaskData.getNotes() == null && 
             newTaskData.getNotes() != null) ||
            (groupTaskData.getNotes() != null && 
            !groupTaskData.getNotes().equals(newTaskData.getNotes())))
        {
          groupTaskData.setNotes(newTaskData.getNotes());
          
          strChangeXML.append("<record>");
          strChangeXML.append("<event_type>");
          strChangeXML.append("Notes Changed");
          strChangeXML.append("</event_type>");
          
          strChangeXML.append("<detail>");

          if (newTaskData.getNotes() != null &&
              newTaskData.getNotes().length() > 0)
          {
            strChangeXML.append("Group notes changed to ");
            strChangeXML.append(newTaskData.getNotes());
          }
          else
          {
            strChangeXML.append("Group notes deleted");
          }

          strChangeXML.append("</detail>");
          strChangeXML.append("</record>");

          updateTask = true;
        } 

       
        if ((actionScreenUpdate) &&
            (groupTaskData.getCurrentUserId() != newTaskData.getCurrentUserId()))
        {
          groupTaskData.setCurrentUserId(newTaskData.getCurrentUserId());
          
          strChangeXML.append("<record>");
          strChangeXML.append("<event_type>");
          strChangeXML.append("Current User Changed");
          strChangeXML.append("</event_type>");
          strChangeXML.append("<detail>");
          strChangeXML.append("Group current user changed to ");
          strChangeXML.append(newTaskData.getUserName());
          strChangeXML.append("</detail>");
          strChangeXML.append("</record>");

          updateTask = true;
        }              
        strChangeXML.append("</document>");

        if (updateTask)
        {
          groupTaskData.setUserId(newTaskData.getUserId());
          groupTaskData.setXML(strChangeXML.toString());

          store(tid, groupTaskData, audit, false);

          groupTaskData = 
            getFullTaskDetails(tid, groupTaskData.getCompId());
          
          groupTaskData.setPrevTaskStatusDesc(prevStatus); 
          updatedGroupTasks.add(groupTaskData);
        }
      }
    }
    catch (SQLException e)
    {
      logManager.error(VRMUtility.getTenancyPrefix(tid) + "SQL Error in TaskTableDAO.updateGroupTasks()" +  
                       e.getMessage(), e);
      
      throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) +
                      "SQLException in TaskTableDAO.updateGroupTasks() method. ERROR: " + 
                      e.getMessage(), 307, e);
    }
    catch (Exception e)
    {
      logManager.error(VRMUtility.getTenancyPrefix(tid) + "Error in TaskTableDAO.updateGroupTasks()" + 
                       e.getMessage(), e);
      
      throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) +
                      "Exception in TaskTableDAO.updateGroupTasks() method. ERROR: " + 
                      e.getMessage(), 10, e);
    }
    finally
    {
      close(rs);
      close(ps); 
    }
    return updatedGroupTasks;
  }

}
