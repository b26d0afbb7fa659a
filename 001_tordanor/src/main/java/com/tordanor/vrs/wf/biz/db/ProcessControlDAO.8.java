package com.tordanor.vrs.wf.biz.db;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.wf.biz.data.ProcessControlQueryData;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ProcessControlDAO extends WfTasksHelperDAO {
  private static Log logManager = LogFactory.getLog(ProcessControlDAO.class);
  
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
}
