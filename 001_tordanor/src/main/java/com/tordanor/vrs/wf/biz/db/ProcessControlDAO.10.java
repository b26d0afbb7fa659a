package com.tordanor.vrs.wf.biz.db;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.wf.biz.data.ProcessControlQueryData;
import com.tordanor.vrsgwt.shared.common.util.CommonConstants;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ProcessControlDAO extends WfTasksHelperDAO {

    private static Log logManager = LogFactory.getLog(ProcessControlDAO.class);


    /**
     * This method will return all of the status counts for all task types.
     *
     * @param tid              the tenancy id
     * @param queryData        a valid <code>ProcessControlQueryData</code> object that
     *                         contains all of the input data that is used to further
     *                         restrict the task query to just the set of tasks that the
     *                         user is interested in
     * @return                 a <code>ArrayList</code> object of <code>String</code>
     *                         lists for each task type and each task status
     */
    public ArrayList<ArrayList<String>> getTaskTypeStatusCount(int tid, ProcessControlQueryData queryData)
        throws VermilionNonFatalException, VermilionFatalException {

        LoggableStatement ps = null;
        ResultSet rs = null;
        int iTaskTypeCode = -1;
        int iTaskStatusCode = -1;
        ArrayList<ArrayList<String>>  alTaskTypeStatusCounts = new ArrayList<ArrayList<String>>();
        ArrayList<String> alStatusCounts = null;
        Date dtExpectedEndDt = null;
        boolean bImmediateFlag = false;
        boolean bRunningSchedule = false;
        StringBuilder sbTaskQuery = null;
        int userId = queryData.getUserId();
        int iTaskUrgency = -1;

        String statusList = queryData.getScheduleStatusList();
        statusList = statusList != null ? "'" + statusList.replace("'", "''").replaceAll(",", "','") + "'" : "";

        String scheduleIdList = queryData.getScheduleIdList();
        scheduleIdList = (scheduleIdList != null && !scheduleIdList.equals("")) ?
            "'" + scheduleIdList.replace("'", "''").replaceAll(",", "','") + "'" : "";

        String obligationIdList = queryData.getObligationIdList();

        String tasksInclList = queryData.getTasksIncluded();
        tasksInclList = (tasksInclList != null && !tasksInclList.equals("")) ? tasksInclList.replaceAll(",", "','") : "";

        String tasksInclDetailList = queryData.getTasksIncludedDetail();
        tasksInclDetailList = (tasksInclDetailList != null && !tasksInclDetailList.equals("")) ?
            "'" + tasksInclDetailList.replaceAll(",", "','") + "'" : "";

        String entityRowIdList = queryData.getEntityIdList();
        entityRowIdList = entityRowIdList == null ? "" : entityRowIdList.trim();

        String reportObligationStatus = queryData.getReportObligationStatus();
        reportObligationStatus = reportObligationStatus == null ? "" : reportObligationStatus;

        String taskUrgency = queryData.getTasksUrgency();
        taskUrgency = (taskUrgency != null && !taskUrgency.equals("")) ? taskUrgency.replaceAll(",", "','") : "";
        if(taskUrgency != null) {
            iTaskUrgency = evalTaskUrgency(taskUrgency);
        }

        try {
            // Initialize
            for(int xx=0; xx < 17; xx++) {
                alStatusCounts = new ArrayList<String>();
                for(int yy=0; yy <7; yy++) {
                    alStatusCounts.add(yy, "0");
                }
                alTaskTypeStatusCounts.add(xx, alStatusCounts);
            }

            // First, select all tasks that satisfy the input parameters
            sbTaskQuery = new StringBuilder();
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
            sbTaskQuery.append(scheduleIdList.equals("") ? "" :
                " AND SCHED.SCHEDULE_ID IN (" + scheduleIdList + ") ");
            sbTaskQuery.append(getObligationSelectionFilter(obligationIdList));
            sbTaskQuery.append("AND     SO.SCHEDULE_ID = SCHED.SCHEDULE_ID ");
            sbTaskQuery.append("AND     OB.OBLIGATION_ID = SO.OBLIGATION_ID ");
            sbTaskQuery.append("AND     OT.OBLIGATION_ID = OB.OBLIGATION_ID ");
            sbTaskQuery.append("AND     TASK.TASK_ID = OT.TASK_ID ");
            if (!entityRowIdList.equals("")) {
                sbTaskQuery.append("AND OB.ENTITY_ID = KV.ENTITY_ID ");
                sbTaskQuery.append("AND OB.ENTITY_ROW_ID = KV.ENTITY_ROW_ID ");
                sbTaskQuery.append(
                    entityRowIdList.equals("") ? "" :
                    "AND KV.ENTITY_ROW_ID IN (" + placeholders(splitList(entityRowIdList).length) + ") ");
                sbTaskQuery.append("AND OB.ENTITY_ID = EN.ENTITY_ID ");
                sbTaskQuery.append("AND EN.PRIMARY_ENTITY_FG = 1 ");
            }
            // "A" means all obligation statuses, so no filter is added
            if(!reportObligationStatus.equals("") && !reportObligationStatus.equals("A")) {
                sbTaskQuery.append("AND SO.OBLIGATION_STATUS_CD = ? ");
            }

            // Add the profile filter
            addProfileFilterForTasks(tid, sbTaskQuery, queryData.getProfile(), userId);

            // Run the query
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
                for (String entityRowId : splitList(entityRowIdList)) {
                    ps.setString(iCounter++, entityRowId);
                }
            }
            if(!reportObligationStatus.equals("") && !reportObligationStatus.equals("A")) {
                ps.setString(iCounter++, reportObligationStatus);
            }

            rs = ps.executeQuery();
            alStatusCounts = null;

            // Now, we need to keep the various type codes in a specific range.
            while (rs.next()) {
                iTaskTypeCode = rs.getInt("TASK_TYPE_CD");
                iTaskStatusCode= rs.getInt("STATUS_CD");

                // Skip tasks with status code 5
                if(iTaskStatusCode == 5) {
                    continue;
                }

                // Read the values used for the counts
                dtExpectedEndDt = rs.getDate("EXPECTED_END_DATE_DT");
                bImmediateFlag = VRMUtility.convertToBoolean(emptyStringToNull(rs.getString("IMMEDIATE_FG"))) ||
                    VRMUtility.convertToBoolean(emptyStringToNull(rs.getString("READY_FG")));
                bRunningSchedule = rs.getInt("SCHEDULE_STATUS_CD") == 2;

                if(iTaskTypeCode == 9) {
                    iTaskTypeCode = 1;
                } else if(iTaskTypeCode == 1) {
                    iTaskTypeCode = 2;
                } else if(iTaskTypeCode == 8) {
                    iTaskTypeCode = 3;
                } else if(iTaskTypeCode == 3) {
                    iTaskTypeCode = 4;
                } else if(iTaskTypeCode == 2) {
                    iTaskTypeCode = 5;
                } else if(iTaskTypeCode == 4) {
                    iTaskTypeCode = 6;
                } else if(iTaskTypeCode == 5) {
                    iTaskTypeCode = 7;
                } else if(iTaskTypeCode == 6) {
                    iTaskTypeCode = 8;
                } else if(iTaskTypeCode == 7) {
                    iTaskTypeCode = 9;
                } else if(iTaskTypeCode == 10) {
                    iTaskTypeCode = 12;
                } else if(iTaskTypeCode == 11) {
                    iTaskTypeCode = 13;
                } else if(iTaskTypeCode == 12) {
                    iTaskTypeCode = 14;
                } else if(iTaskTypeCode == 13) {
                    iTaskTypeCode = 10;
                } else if(iTaskTypeCode == 14) {
                    iTaskTypeCode = 11;
                } else if(iTaskTypeCode == 15) {
                    iTaskTypeCode = 15;
                } else if(iTaskTypeCode == 16) {
                    iTaskTypeCode = 16;
                } else if(iTaskTypeCode == 17) {
                    iTaskTypeCode = 17;
                }

                alStatusCounts = alTaskTypeStatusCounts.get(iTaskTypeCode - 1);

                // Now, bump the counter for the appropriate Task Type and Status
                addOneCountToStatus(iTaskStatusCode, dtExpectedEndDt, alStatusCounts, bImmediateFlag,
                    bRunningSchedule, iTaskUrgency);
            }

            // Clean up objects
            rs.close();
            rs = null;
            ps.close();
            ps = null;

            return alTaskTypeStatusCounts;

        } catch (SQLException exception) {
            String errText = VRMUtility.getTenancyPrefix(tid) +
                "SQLException in: getTaskTypeStatusCount() method of ProcessControlDAO. " +
                "ERROR: " + exception.getMessage() + "; CODE: " + exception.getErrorCode();
            logManager.error(errText, exception);
            throw new VermilionFatalException(errText, 10);

        } catch(ParseException pe) {
            String errText = VRMUtility.getTenancyPrefix(tid) +
                "[getTaskTypeStatusCount] Problem parsing a date. " + "ERROR: " + pe.getMessage();
            logManager.error(errText, pe);
            throw new VermilionFatalException(errText, 10);
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException exception) {
                    // Only if we know something went wrong before we get here,
                    // would we need to know about this
                }
            }
            if (ps != null) {
                try {
                    ps.close();
                } catch (SQLException exception) {
                    // Only if we know something went wrong before we get here,
                    // would we need to know about this
                }
            }
        }

    }


    /**
     * This method will return all of the status counts for all assigned Roles.
     *
     * @param tid              the tenancy id
     * @param queryData        a valid <code>ProcessControlQueryData</code> object that
     *                         contains all of the input data that is used to further
     *                         restrict the task query to just the set of tasks that the
     *                         user is interested in
     * @return                 a <code>ArrayList</code> object of <code>String</code>
     *                         lists for each role and each task status
     */
    public ArrayList<ArrayList<String>> getTaskRoleStatusCount(int tid, ProcessControlQueryData queryData)
        throws VermilionNonFatalException, VermilionFatalException {

        LoggableStatement ps = null;
        ResultSet rs = null;
        int iTaskStatusCode = -1;
        ArrayList<ArrayList<String>> alTaskTypeStatusCounts = new ArrayList<ArrayList<String>>();
        ArrayList<String> alStatusCounts = null;
        Date dtExpectedEndDt = null;
        boolean bImmediateFlag = false;
        boolean bRunningSchedule = false;
        StringBuilder sbTaskQuery = null;
        int userId = queryData.getUserId();
        int iTaskUrgency = -1;

        String statusList = queryData.getScheduleStatusList();
        statusList = statusList != null ? "'" + statusList.replace("'", "''").replaceAll(",", "','") + "'" : "";

        String scheduleIdList = queryData.getScheduleIdList();
        scheduleIdList = (scheduleIdList != null && !scheduleIdList.equals("")) ?
            "'" + scheduleIdList.replace("'", "''").replaceAll(",", "','") + "'" : "";

        String obligationIdList = queryData.getObligationIdList();

        String tasksInclList = queryData.getTasksIncluded();
        tasksInclList = (tasksInclList != null && !tasksInclList.equals("")) ? tasksInclList.replaceAll(",", "','") : "";

        String tasksInclDetailList = queryData.getTasksIncludedDetail();
        tasksInclDetailList = (tasksInclDetailList != null && !tasksInclDetailList.equals("")) ?
            "'" + tasksInclDetailList.replaceAll(",", "','") + "'" : "";

        String entityRowIdList = queryData.getEntityIdList();
        entityRowIdList = entityRowIdList == null ? "" : entityRowIdList.trim();

        String reportObligationStatus = queryData.getReportObligationStatus();
        reportObligationStatus = reportObligationStatus == null ? "" : reportObligationStatus;

        String taskUrgency = queryData.getTasksUrgency();
        taskUrgency = (taskUrgency != null && !taskUrgency.equals("")) ? taskUrgency.replaceAll(",", "','") : "";
        if(taskUrgency != null) {
            iTaskUrgency = evalTaskUrgency(taskUrgency);
        }

        try {
            final int NUM_COLS = 9;
            int iRowsSize = 0;

            // Note that the method will NOT initialize arraylists for each of the Roles.
            // The reason is that we cannot know ahead of time what this will be. Thus,
            // we will have to fill the arraylist automatically as new roles pop up.

            // First, select all tasks that satisfy the input parameters
            sbTaskQuery = new StringBuilder();
            sbTaskQuery.append("SELECT  DISTINCT ROL.ROLE_NM, ");
            sbTaskQuery.append("        ROL.ROLE_TYPE_FG, ");
            sbTaskQuery.append("        TASK.TASK_ID, ");
            sbTaskQuery.append("        TASK.STATUS_CD, ");
            sbTaskQuery.append("        TASK.EXPECTED_END_DATE_DT, ");
            sbTaskQuery.append("        ROL.ROLE_ID, ");
            sbTaskQuery.append("        SCHED.SCHEDULE_STATUS_CD, ");
            sbTaskQuery.append("        TASK.IMMEDIATE_FG, ");
            sbTaskQuery.append("        TASK.READY_FG ");
            sbTaskQuery.append("FROM    TBL_WF_TASKS TASK, ");
            sbTaskQuery.append("        TBL_WF_SCHEDULE SCHED, ");
            sbTaskQuery.append("        TBL_ROLE ROL, ");
            sbTaskQuery.append("        TBL_WF_SCHEDULE_OBLIGATION SO, ");
            if (!entityRowIdList.equals("")) {
                sbTaskQuery.append("TBL_ENTITY_KEY_VALUES KV, TBL_ENTITY EN, ");
            }
            sbTaskQuery.append("        TBL_WF_OBLIGATION OB, ");
            sbTaskQuery.append("        TBL_WF_OBLIGATION_TASK OT ");
            sbTaskQuery.append("WHERE   TASK.TID = ? ");
            sbTaskQuery.append("AND     SCHED.TID = ? ");
            sbTaskQuery.append("AND     ROL.TID = ? ");
            sbTaskQuery.append("AND     SO.TID = ? ");
            if (!entityRowIdList.equals("")) {
                sbTaskQuery.append("AND     KV.TID = ? ");
                sbTaskQuery.append("AND     EN.TID = ? ");
            }
            sbTaskQuery.append("AND     OB.TID = ? ");
            sbTaskQuery.append("AND     OT.TID = ? ");
            sbTaskQuery.append("AND     TASK.CURRENT_ROLE_ID = ROL.ROLE_ID ");
            sbTaskQuery.append("AND     SCHED.SCHEDULE_ID = TASK.SCHEDULE_ID ");
            sbTaskQuery.append("AND     SCHED.SCHEDULE_STATUS_CD IN (" + statusList + ") ");
            sbTaskQuery.append(
                scheduleIdList.equals("") ? "" : "AND SCHED.SCHEDULE_ID IN (" + scheduleIdList + ") ");
            sbTaskQuery.append(getObligationSelectionFilter(obligationIdList));
            sbTaskQuery.append("AND     SO.SCHEDULE_ID = SCHED.SCHEDULE_ID ");
            sbTaskQuery.append("AND     OB.OBLIGATION_ID = SO.OBLIGATION_ID ");
            sbTaskQuery.append("AND     OT.OBLIGATION_ID = OB.OBLIGATION_ID ");
            sbTaskQuery.append("AND     TASK.TASK_ID = OT.TASK_ID ");
            if (!entityRowIdList.equals("")) {
                sbTaskQuery.append("AND OB.ENTITY_ID = KV.ENTITY_ID ");
                sbTaskQuery.append("AND OB.ENTITY_ROW_ID = KV.ENTITY_ROW_ID ");
                sbTaskQuery.append(entityRowIdList.equals("") ?
                    "" : "AND KV.ENTITY_ROW_ID IN (" + placeholders(splitList(entityRowIdList).length) + ") ");
                sbTaskQuery.append("AND OB.ENTITY_ID = EN.ENTITY_ID ");
                sbTaskQuery.append("AND EN.PRIMARY_ENTITY_FG = 1 ");
            }
            // "A" means all obligation statuses, so no filter is added
            if(!reportObligationStatus.equals("") && !reportObligationStatus.equals("A")) {
                sbTaskQuery.append("AND SO.OBLIGATION_STATUS_CD = ? ");
            }

            // Add the profile filter
            addProfileFilterForTasks(tid, sbTaskQuery, queryData.getProfile(), userId);

            sbTaskQuery.append("ORDER BY ROL.ROLE_NM ");

            // Run the query
            ps = new LoggableStatement(tid, dbCon, sbTaskQuery.toString());

            int iCounter = 1;
            ps.setInt(iCounter++, tid);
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
                for (String entityRowId : splitList(entityRowIdList)) {
                    ps.setString(iCounter++, entityRowId);
                }
            }
            if(!reportObligationStatus.equals("") && !reportObligationStatus.equals("A")) {
                ps.setString(iCounter++, reportObligationStatus);
            }

            rs = ps.executeQuery();
            alStatusCounts = null;

            while (rs.next()) {
                iTaskStatusCode = rs.getInt("STATUS_CD");

                // Skip tasks with status code 5
                if(iTaskStatusCode == 5) {
                    continue;
                }

                iRowsSize = alTaskTypeStatusCounts.size();
                String sRoleName = emptyStringToNull(rs.getString("ROLE_NM"));
                int iRoleId = rs.getInt("ROLE_ID");

                int roleType = rs.getInt("ROLE_TYPE_FG");

                // Tasks whose role is not a system role are counted as unassigned
                if(roleType != CommonConstants.ROLE_TYPE_SYSTEM) {
                    sRoleName = "Unassigned";
                    iRoleId = 0;
                }

                // Check if the role is already in the bucket
                boolean bFound = false;
                int iRoleIdx = 0;
                for(int k=0; k < iRowsSize; k++) {
                    ArrayList<String> tmpStats = alTaskTypeStatusCounts.get(k);

                    String sTmpRoleName = tmpStats.get(7);
                    if(sTmpRoleName.equalsIgnoreCase(sRoleName)) {
                        bFound = true;
                        iRoleIdx = k;
                        break;
                    }
                }

                // If this is a new role, then create the arraylist, initialize
                // it, and then add the new array as the next row in the arraylist
                if(!bFound) {
                    alStatusCounts = new ArrayList<String>();
                    for(int z=0; z < NUM_COLS; z++) {
                        alStatusCounts.add(z, "0");
                    }
                    alTaskTypeStatusCounts.add(alStatusCounts);

                    iRoleIdx = alTaskTypeStatusCounts.size() - 1;
                }

                // Index 7 holds the role name, index 8 the role id
                alStatusCounts = alTaskTypeStatusCounts.get(iRoleIdx);
                alStatusCounts.set(7, sRoleName);
                alStatusCounts.set(8, iRoleId +"");

                // Read the values used for the counts
                dtExpectedEndDt = rs.getDate("EXPECTED_END_DATE_DT");
                bImmediateFlag = VRMUtility.convertToBoolean(emptyStringToNull(rs.getString("IMMEDIATE_FG"))) ||
                    VRMUtility.convertToBoolean(emptyStringToNull(rs.getString("READY_FG")));
                bRunningSchedule = rs.getInt("SCHEDULE_STATUS_CD") == 2;

                // Now, bump the counter for the appropriate Role and Status
                addOneCountToStatus(iTaskStatusCode, dtExpectedEndDt, alStatusCounts, bImmediateFlag,
                    bRunningSchedule, iTaskUrgency);
            }

            // Clean up objects
            rs.close();
            rs = null;
            ps.close();
            ps = null;

            return alTaskTypeStatusCounts;

        } catch (SQLException exception) {
            String errText = VRMUtility.getTenancyPrefix(tid) +
                "SQLException in: getTaskRoleStatusCount() method of ProcessControlDAO. " +
                "ERROR: " + exception.getMessage() + "; CODE: " + exception.getErrorCode();
            logManager.error(errText, exception);
            throw new VermilionFatalException(errText, 10);

        } catch(ParseException pe) {
            String errText = VRMUtility.getTenancyPrefix(tid) +
                "[getTaskRoleStatusCount] Problem parsing a date. " + "ERROR: " + pe.getMessage();
            logManager.error(errText, pe);
            throw new VermilionFatalException(errText, 10);
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException exception) {
                    // Only if we know something went wrong before we get here,
                    // would we need to know about this
                }
            }
            if (ps != null) {
                try {
                    ps.close();
                } catch (SQLException exception) {
                    // Only if we know something went wrong before we get here,
                    // would we need to know about this
                }
            }
        }
    }

    private static String[] splitList(String list) {
        String[] items = list.split(",");
        for (int i = 0; i < items.length; i++) {
            items[i] = items[i].trim();
        }
        return items;
    }

    private static String placeholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(i == 0 ? "?" : ", ?");
        }
        return sb.toString();
    }

}
