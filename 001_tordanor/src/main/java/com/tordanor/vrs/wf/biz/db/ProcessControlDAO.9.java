package com.tordanor.vrs.wf.biz.db;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.wf.biz.data.ProcessControlQueryData;
import com.tordanor.vrs.wf.util.WFReasonCodeHelper;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ProcessControlDAO extends WfTasksHelperDAO {

  
  private static Log logManager = LogFactory.getLog(ProcessControlDAO.class);



  public ArrayList<ArrayList<String>> getTaskReasonStatusCount(int tid, ProcessControlQueryData queryData)
      throws VermilionNonFatalException, VermilionFatalException {


	LoggableStatement ps = null;
	ResultSet rs = null;
    
    ArrayList<ArrayList<String>> alTaskTypeStatusCounts = new ArrayList<ArrayList<String>>();
    ArrayList<String> alStatusCounts = null;

    
    int userId = queryData.getUserId();
    int iTaskUrgency = -1;
    	
    // get status string
  String statusList = queryData.getScheduleStatusList();
    statusList = (statusList != null ? 
    		"'" + statusList.replace("'", "''").replaceAll(",", "','") + "'" : "");

    // get scheduleidlist string
    String scheduleIdList = queryData.getScheduleIdList();
    scheduleIdList = (scheduleIdList == null || scheduleIdList.equals("") ? 
    		"" : "'" + scheduleIdList.replace("'", "''").replaceAll(",", "','") + "'");

    // get obligation idList string
    String obligationIdList = queryData.getObligationIdList();

    // get tasksincl idList string    	
    String tasksInclList = queryData.getTasksIncluded();
    tasksInclList = (tasksInclList == null || tasksInclList.equals("") ? 
    		"" : tasksInclList.replaceAll(",", "','"));

    	// get tasksdetail list string
    String tasksInclDetailList = queryData.getTasksIncludedDetail();
    tasksInclDetailList = (tasksInclDetailList == null || 
    		tasksInclDetailList.equals("")? "" : "'" + tasksInclDetailList.replaceAll(",", "','") + "'");
        
    // get entity id string
    String entityRowIdList = queryData.getEntityIdList();
    entityRowIdList = (entityRowIdList == null ? "" : entityRowIdList.trim());


    // get reportObligationStatus
    String reportObligationStatus = queryData.getReportObligationStatus();
    reportObligationStatus = (reportObligationStatus == null ? "" : reportObligationStatus);
    
    
    // get taskUrgency
    String taskUrgency = queryData.getTasksUrgency();
    taskUrgency = (taskUrgency == null || taskUrgency.equals("") ? 
    		"" : taskUrgency.replaceAll(",", "','"));

   if (taskUrgency != null) 
       iTaskUrgency = evalTaskUrgency(taskUrgency);
    	
      
    WFReasonCodeHelper wfReasonCodeHelper = WFReasonCodeHelper.getInstance(tid);
    try {

      int NUM_COLS = 9;
      int reasonCodeIdx = -1;
      int iRowsSize = 0;
      
      // Task query
      StringBuilder sbTaskQuery = new StringBuilder();
      sbTaskQuery.append("SELECT  DISTINCT TASK.TASK_REASON_CD, ");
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

      // Add filter for entity
      if (!entityRowIdList.equals("")) {
        sbTaskQuery.append("AND OB.ENTITY_ID = KV.ENTITY_ID ");
        sbTaskQuery.append("AND OB.ENTITY_ROW_ID = KV.ENTITY_ROW_ID ");
        sbTaskQuery.append("AND KV.ENTITY_ROW_ID IN (" + getParameterMarkers(entityRowIdList.split(",").length) + ") ");
        sbTaskQuery.append("AND OB.ENTITY_ID = EN.ENTITY_ID ");
        sbTaskQuery.append("AND EN.PRIMARY_ENTITY_FG = 1 ");
      }
      
      if (!reportObligationStatus.equals("") && !reportObligationStatus.equals("A"))
        sbTaskQuery.append("AND SO.OBLIGATION_STATUS_CD = ? ");
      
      // Add View filter to query
      addProfileFilterForTasks(tid, sbTaskQuery , queryData.getProfile(), userId);

      sbTaskQuery.append("ORDER BY TASK.TASK_REASON_CD ");
      
      ps = new LoggableStatement(tid, dbCon, sbTaskQuery.toString());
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
      if (!entityRowIdList.equals("")) {
        for (String entityRowId : entityRowIdList.split(",")) {
          ps.setInt(iCounter++, Integer.parseInt(entityRowId.trim()));
        }
      }
      if (!reportObligationStatus.equals("") && !reportObligationStatus.equals("A")) {
        ps.setInt(iCounter++, Integer.parseInt(reportObligationStatus.trim()));
      }
      rs = ps.executeQuery();
      alStatusCounts = null;
      while (rs.next()) {
        boolean bFound = false;
        
        int iTaskStatusCode = rs.getInt("STATUS_CD");

        // do not include tasks in "withdrawn" status to task metrics
        if (iTaskStatusCode == 5) 
           continue;  // withdrawn
        
        
        iRowsSize = alTaskTypeStatusCounts.size();

        //get task reason code
        String sTaskReasonCd = rs.getString("TASK_REASON_CD");
        sTaskReasonCd =
            (sTaskReasonCd == null || sTaskReasonCd.trim().length() == 0 ? "n/a" : sTaskReasonCd);
        reasonCodeIdx = 0;
        
        Date dtExpectedEndDt = rs.getDate("EXPECTED_END_DATE_DT");
        boolean bImmediateFlag = VRMUtility.convertToBoolean(emptyStringToNull(rs.getString("IMMEDIATE_FG"))) 
        		|| VRMUtility.convertToBoolean(emptyStringToNull(rs.getString("READY_FG")));
        boolean bRunningSchedule = (rs.getInt("SCHEDULE_STATUS_CD") == 2);
        
        //determine if reason code already added to array list
        for (int k = 0; k < iRowsSize; k++) {
          ArrayList<String> tmpStats = (ArrayList<String>) alTaskTypeStatusCounts.get(k);
          String sTmpReasonCode = tmpStats.get(7);
          if (sTmpReasonCode != null && sTmpReasonCode.equalsIgnoreCase(sTaskReasonCd))
          {
            bFound = true;
            reasonCodeIdx = k;
            break;
          }
        }
        if (!bFound) {
          //create new struct to hold count array
          alStatusCounts = new ArrayList<String>();
          for (int z = 0; z < NUM_COLS; z++) {
            alStatusCounts.add(z, "" + 0);
          }
          //add the array to the reason code struct 
          alTaskTypeStatusCounts.add(alStatusCounts);
          reasonCodeIdx = alTaskTypeStatusCounts.size() - 1; //keep track of the index
        }
        //get the proper struct index
        alStatusCounts = (ArrayList<String>) alTaskTypeStatusCounts.get(reasonCodeIdx);

        // Populate the struct reason code and reason id index locations
        alStatusCounts.set(7, "" + sTaskReasonCd);
        int reasonCodeId = -1;
        if (!sTaskReasonCd.equals("n/a"))
            reasonCodeId = wfReasonCodeHelper.getReasonIdForCode(sTaskReasonCd);
        alStatusCounts.set(8, "" + reasonCodeId);

        addOneCountToStatus(iTaskStatusCode, dtExpectedEndDt, alStatusCounts, bImmediateFlag, bRunningSchedule, iTaskUrgency);

      } 
   
      rs.close();
      rs = null;
      ps.close();
      ps = null;
   
      iRowsSize = alTaskTypeStatusCounts.size();
      for (int k = 0; k < iRowsSize; k++) {
        ArrayList<String> tmpStats = alTaskTypeStatusCounts.get(k);
        String sTmpSchedName = tmpStats.get(7);
        if (sTmpSchedName != null && sTmpSchedName.equalsIgnoreCase("n/a")) {
          // move 'n/a' to the end of the array
          alTaskTypeStatusCounts.remove(k);
          alTaskTypeStatusCounts.add(tmpStats);
        }
      }
      return alTaskTypeStatusCounts;
      
    } catch (SQLException exception) {
      String errText = VRMUtility.getTenancyPrefix(tid)
      		+ "SQLException in: getTaskScheduleStatusCount() method of ProcessControlDAO. ERROR: "
          + exception.getMessage() + "; CODE: " + exception.getErrorCode();
      logManager.error(errText, exception);
      throw new VermilionFatalException(errText, 10);
      
    }  catch (ParseException pe) {
        String errText = VRMUtility.getTenancyPrefix(tid)
        		+ "[getTaskScheduleStatusCount] Problem parsing a date. ERROR: " + pe.getMessage();
        logManager.error(errText, pe);
        throw new VermilionFatalException(errText, 10);
        
      }  finally {
      if (rs != null) {
        try {
          rs.close();
        } catch (SQLException sqle) {
          // Nothing
        }
      }

      if (ps != null) {
        try {
          ps.close();
        } catch (SQLException sqle) {
          // Nothing
        }
      }

    }
  }



  public ArrayList<ArrayList<String>> getTaskGroupStatusCount(int tid,  ProcessControlQueryData queryData)
      throws VermilionNonFatalException, VermilionFatalException {


	LoggableStatement ps = null;
	ResultSet rs = null;
    
    ArrayList<ArrayList<String>> alTaskTypeStatusCounts = new ArrayList<ArrayList<String>>();
    ArrayList<String> alStatusCounts = null;

    
    int userId = queryData.getUserId();
    int iTaskUrgency = -1;
    	
    // get status string
  String statusList = queryData.getScheduleStatusList();
    statusList = (statusList != null ? 
    		"'" + statusList.replace("'", "''").replaceAll(",", "','") + "'" : "");

    // get scheduleidlist string
    String scheduleIdList = queryData.getScheduleIdList();
    scheduleIdList = (scheduleIdList == null || scheduleIdList.equals("") ? 
    		"" : "'" + scheduleIdList.replace("'", "''").replaceAll(",", "','") + "'");

    // get obligation idList string
    String obligationIdList = queryData.getObligationIdList();

    // get tasksincl idList string    	
    String tasksInclList = queryData.getTasksIncluded();
    tasksInclList = (tasksInclList == null || tasksInclList.equals("") ? 
    		"" : tasksInclList.replaceAll(",", "','"));

    	// get tasksdetail list string
    String tasksInclDetailList = queryData.getTasksIncludedDetail();
    tasksInclDetailList = (tasksInclDetailList == null || 
    		tasksInclDetailList.equals("")? "" : "'" + tasksInclDetailList.replaceAll(",", "','") + "'");
        
    // get entity id string
    String entityRowIdList = queryData.getEntityIdList();
    entityRowIdList = (entityRowIdList == null ? "" : entityRowIdList.trim());


    // get reportObligationStatus
    String reportObligationStatus = queryData.getReportObligationStatus();
    reportObligationStatus = (reportObligationStatus == null ? "" : reportObligationStatus);
    
    
    // get taskUrgency
    String taskUrgency = queryData.getTasksUrgency();
    taskUrgency = (taskUrgency == null || taskUrgency.equals("") ? 
    		"" : taskUrgency.replaceAll(",", "','"));

   if (taskUrgency != null) 
       iTaskUrgency = evalTaskUrgency(taskUrgency);
    	
    try {

      // Initialize temp array
      for (int xx = 0; xx < 4; xx++) {
        alStatusCounts = new ArrayList<String>();
        for (int yy = 0; yy < 7; yy++) {
          alStatusCounts.add(yy, "" + 0);
        }
        alTaskTypeStatusCounts.add(xx, alStatusCounts);
      }



      // Task query
      StringBuilder sbTaskQuery = new StringBuilder();
      sbTaskQuery.append("SELECT  DISTINCT TASK.TASK_ID, ");
      sbTaskQuery.append("        TASK.TASK_TYPE_CD, ");
      sbTaskQuery.append("        TASK.STATUS_CD, ");
      sbTaskQuery.append("        TASK.EXPECTED_END_DATE_DT, ");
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
      sbTaskQuery.append("AND     SCHED.TID = ?  ");
      sbTaskQuery.append("AND     SO.TID = ?  ");
      if (!entityRowIdList.equals("")) {
        sbTaskQuery.append("AND      KV.TID = ?  ");
        sbTaskQuery.append("AND      EN.TID = ?  ");
      }
      sbTaskQuery.append("AND     OB.TID = ?  ");
      sbTaskQuery.append("AND     OT.TID = ?  ");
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
        sbTaskQuery.append("AND KV.ENTITY_ROW_ID IN (" + getParameterMarkers(entityRowIdList.split(",").length) + ") ");
        sbTaskQuery.append("AND OB.ENTITY_ID = EN.ENTITY_ID ");
        sbTaskQuery.append("AND EN.PRIMARY_ENTITY_FG = 1 ");
      }

      if (!reportObligationStatus.equals("") && !reportObligationStatus.equals("A")) {
        sbTaskQuery.append("AND SO.OBLIGATION_STATUS_CD = ? ");
      }
      
      // Add View filter to query
      addProfileFilterForTasks(tid, sbTaskQuery , queryData.getProfile(), userId);

      
      ps = new LoggableStatement(tid, dbCon, sbTaskQuery.toString());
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
      if (!entityRowIdList.equals("")) {
        for (String entityRowId : entityRowIdList.split(",")) {
          ps.setInt(iCounter++, Integer.parseInt(entityRowId.trim()));
        }
      }
      if (!reportObligationStatus.equals("") && !reportObligationStatus.equals("A")) {
        ps.setInt(iCounter++, Integer.parseInt(reportObligationStatus.trim()));
      }
      rs = ps.executeQuery();
      alStatusCounts = null;
      while (rs.next()) {
        int iTaskTypeCode = rs.getInt("TASK_TYPE_CD");
        int iTaskStatusCode = rs.getInt("STATUS_CD");

        // do not include tasks in "withdrawn" status to task metrics
        if (iTaskStatusCode == 5) 
           continue;  // withdrawn
        
        
        Date dtExpectedEndDt = rs.getDate("EXPECTED_END_DATE_DT");
        boolean bImmediateFlag = VRMUtility.convertToBoolean(emptyStringToNull(rs.getString("IMMEDIATE_FG")))
        		|| VRMUtility.convertToBoolean(emptyStringToNull(rs.getString("READY_FG")));
        boolean bRunningSchedule = (rs.getInt("SCHEDULE_STATUS_CD") == 2);

        // Map the task type code to its group (1-4); unknown types stay 0 and are not counted
        int iGroupCode = 0;
        if (iTaskTypeCode == 12)
          iGroupCode = 4;
        else if 
        ((iTaskTypeCode == 9) || 
            (iTaskTypeCode == 1) ||
            (iTaskTypeCode == 8) ||
            (iTaskTypeCode == 3) ||
            (iTaskTypeCode == 2) ||
            (iTaskTypeCode == 16))
          iGroupCode = 1;
        else if 
        ((iTaskTypeCode == 10) || 
            (iTaskTypeCode == 4) ||
            (iTaskTypeCode == 13) ||
            (iTaskTypeCode == 5))
          iGroupCode = 2;
        else if 
        ((iTaskTypeCode == 11) || 
            (iTaskTypeCode == 17) ||
            (iTaskTypeCode == 6) ||
            (iTaskTypeCode == 14) ||
            (iTaskTypeCode == 7) ||
            (iTaskTypeCode == 15))
          iGroupCode = 3;
        
        // Count it to the proper group
        if (iGroupCode > 0) {
          alStatusCounts = alTaskTypeStatusCounts.get(iGroupCode - 1);
          addOneCountToStatus(iTaskStatusCode, dtExpectedEndDt, alStatusCounts, bImmediateFlag, bRunningSchedule, iTaskUrgency);
        }

      } 

      rs.close();
      rs = null;
      ps.close();
      ps = null;

      return alTaskTypeStatusCounts;
      
    }  catch (SQLException exception) {
        String errText = VRMUtility.getTenancyPrefix(tid)
        		+ "SQLException in: getTaskScheduleStatusCount() method of ProcessControlDAO. ERROR: "
          + exception.getMessage() + "; CODE: " + exception.getErrorCode();
        logManager.error(errText, exception);
        throw new VermilionFatalException(errText, 10);
        
      }  catch (ParseException pe) {
          String errText = VRMUtility.getTenancyPrefix(tid)
          		+ "[getTaskScheduleStatusCount] Problem parsing a date. ERROR: " + pe.getMessage();
          logManager.error(errText, pe);
          throw new VermilionFatalException(errText, 10);
          
      }  finally {
      if (rs != null) {
        try {
          rs.close();
        } catch (SQLException sqle) {
          //Nothing
        }
      }

      if (ps != null) {
        try {
          ps.close();
        } catch (SQLException sqle) {
          // Nothing
        }
      }

    }
  }

  private static String getParameterMarkers(int count) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < count; i++) {
      if (i > 0) {
        sb.append(", ");
      }
      sb.append('?');
    }
    return sb.toString();
  }

} // end class
