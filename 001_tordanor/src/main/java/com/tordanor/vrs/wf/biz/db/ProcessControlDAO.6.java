package com.tordanor.vrs.wf.biz.db;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.core.biz.db.EntityFieldValueDAO;
import com.tordanor.vrs.core.util.EntityHelper;
import com.tordanor.vrs.rg.biz.data.ViewReportListData;
import com.tordanor.vrs.wf.biz.data.ProcessControlDataList;
import com.tordanor.vrs.wf.biz.data.ProcessControlQueryData;
import com.tordanor.vrs.wf.util.WFReasonCodeHelper;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ProcessControlDAO extends WfTasksHelperDAO
{
    private static Log logManager = LogFactory.getLog(ProcessControlDAO.class);
    private SimpleDateFormat formatterStdSys = new SimpleDateFormat("d MMMMM yyyy HH:mm:ss");
    private SimpleDateFormat formatterStdSQL = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private SimpleDateFormat formatterLong = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
    private SimpleDateFormat formatterVeryShort = new SimpleDateFormat("dd MMM yy");
	
   /**
    * Returns the report instances of the workflow schedules that match the query data.
    * @param tid
    * @param queryData
    * @return ProcessControlDataList  
    * @throws VermilionNonFatalException 
    * @throws VermilionFatalException 
    */
   public ProcessControlDataList getReportList(int tid, ProcessControlQueryData queryData) 
   		throws VermilionNonFatalException, VermilionFatalException
   {
       LoggableStatement psReportQuery = null;
		    ResultSet rsReportQuery = null;
       LoggableStatement psSecondaryQuery = null;
       ResultSet rsSecondaryQuery = null;
       LoggableStatement psFieldValueQuery = null;
       ResultSet rsFieldValueQuery = null;

       ProcessControlDataList viewReportInstanceLD = new ProcessControlDataList();
       EntityFieldValueDAO entityFieldValueDAO = new EntityFieldValueDAO(getConnection());
       int userId = queryData.getUserId();
       String statusList = queryData.getScheduleStatusList();
       statusList = (statusList != null) ? "'" + statusList.replace("'", "''").replaceAll(",", "','") + "'" : "";
		     String scheduleIdList = queryData.getScheduleIdList();
		     scheduleIdList = (scheduleIdList != null && !scheduleIdList.equals("")) ?
           "'" + scheduleIdList.replace("'", "''").replaceAll(",", "','") + "'" : "";
       String reportObligationStatus = queryData.getReportObligationStatus();
       reportObligationStatus = (reportObligationStatus == null) ? "" : reportObligationStatus;
       String entityKey = queryData.getEntityKey();
		     entityKey = (entityKey == null) ? "" : entityKey;
		     String entityRowIdList = queryData.getEntityIdList();
		     entityRowIdList = (entityRowIdList == null) ? "" : entityRowIdList.trim();
       String tasksInclList = queryData.getTasksIncluded();
       tasksInclList = (tasksInclList != null && !tasksInclList.equals("")) ?
			       tasksInclList.replaceAll(",", "','") : "";
       String tasksInclDetailList = queryData.getTasksIncludedDetail();
       tasksInclDetailList = (tasksInclDetailList != null && !tasksInclDetailList.equals("")) ?
     	      "'" + tasksInclDetailList.replace("'", "''").replaceAll(",", "','") + "'" : "";
       String reportDefinitionId = queryData.getReportDefnId();
       reportDefinitionId = (reportDefinitionId == null) ? "" : reportDefinitionId.trim();
       String entityId = queryData.getEntityId();
       entityId = (entityId == null) ? "" : entityId.trim();
       try
       {
           int[] entityRowIds = entityRowIdList.equals("") ? new int[0] : parseIdList(entityRowIdList);
           // Dynamically construct the query to populate Report Insatnces list
           StringBuilder sbReportQuery = new StringBuilder();
           sbReportQuery.append("SELECT  DISTINCT RI.REPORT_INSTANCE_ID,");
           sbReportQuery.append("        RR.OUTPUT_FORMAT_CD,");
           sbReportQuery.append("        RI.REPORT_DEFINITION_NM,");
           sbReportQuery.append("        RR.REPORT_STATUS,");
           sbReportQuery.append(getSQLFuncFormatString("RR.UPT_DT") + " AS UPT_DT,");
           sbReportQuery.append("        C.USER_NM,");
           sbReportQuery.append("        RR.SIGN_OFF_STATUS_FG,");
           sbReportQuery.append("        RR.LOCKED_FG,");
           sbReportQuery.append("        RR.SIGN_OFF_NOTES_TX,");
           sbReportQuery.append("        RR.REPORT_NAME_NM,");
           sbReportQuery.append("        RR.START_DT,");
           sbReportQuery.append("        RCF.CONTENT_FILTER_NAME_NM,");
           sbReportQuery.append("        RR.MODIFIEDBY_ID,");
           sbReportQuery.append("        RR.LOCKCOUNT, ");
           sbReportQuery.append("        EN2.ENTITY_NM AS PRIMARY_ENTITY_NM, ");
           sbReportQuery.append("        KV2.KEY_VALUE_TX AS PRIMARY_KEY, ");
           sbReportQuery.append("        EN.ENTITY_ID AS ENT_ID, ");
           sbReportQuery.append("        EN.ENTITY_NM AS ENT_NAME, ");
           sbReportQuery.append("        EN.PRIMARY_ENTITY_FG, ");
           sbReportQuery.append("        KV.KEY_VALUE_TX AS ENT_KEY, ");
           sbReportQuery.append("        EN3.ENTITY_NM AS SCH_ENTITY_NM, ");
           sbReportQuery.append("        KV3.KEY_VALUE_TX AS SCH_ENTITY_KEY, ");
           sbReportQuery.append("        EN3.ENTITY_ID AS SCH_ENTITY_ID, ");
           sbReportQuery.append("        RR.MAX_FILE_REVISION_NB, ");
           sbReportQuery.append("        RR.CHECKIN_DT, ");
           sbReportQuery.append("        U.USER_NM CHECKIN_USER_NM, ");
           sbReportQuery.append("        RR.CHECKIN_COMMENTS_TX, ");
           sbReportQuery.append("        EF.FIELD_NM, ");
           sbReportQuery.append("        EF.IS_KEY_FG, ");
           sbReportQuery.append("        EF.SECONDARY_KEY_FG, ");
           sbReportQuery.append("        EF.MULTIPLE_FG, ");
           sbReportQuery.append("        EF.ENTITY_FIELD_ID, ");
           sbReportQuery.append("        EF.DATA_TYPE_CD, ");
           sbReportQuery.append("        EF.DISPLAY_FORMAT_NM, ");
           sbReportQuery.append("        KV.ENTITY_ROW_ID ");
           sbReportQuery.append("FROM    TBL_ENTITY_KEY_VALUES KV, ");
           sbReportQuery.append("        TBL_ENTITY EN, ");
           sbReportQuery.append("        TBL_ENTITY_FIELD EF, ");
           sbReportQuery.append("        TBL_RG_REPORT_ENTITY_INST RE, ");
           sbReportQuery.append("        TBL_USER C, ");
           sbReportQuery.append("        TBL_RG_REPORT_REVISION RR LEFT OUTER JOIN TBL_REPORT_CONTENT_FILTER RCF ON RCF.TID = ? AND RR.CONTENT_FILTER_ID = RCF.CONTENT_FILTER_ID ");
           sbReportQuery.append("        LEFT OUTER JOIN TBL_USER U ON U.TID = RR.TID AND U.USER_ID = RR.CHECKIN_USER_ID, ");
           sbReportQuery.append("        TBL_RG_REPORT_INSTANCE RI, ");
           sbReportQuery.append("        TBL_ENTITY_KEY_VALUES KV2, ");
           sbReportQuery.append("        TBL_ENTITY EN2, ");
           sbReportQuery.append("        TBL_WF_OBLIGATION OB, ");
           sbReportQuery.append("        TBL_WF_SCHEDULE_OBLIGATION SO, ");
           sbReportQuery.append("        TBL_WF_TASKS TR, ");
           sbReportQuery.append("        TBL_WF_OBLIGATION_TASK OT, ");
           sbReportQuery.append("        TBL_WF_SCHEDULE S, ");
           sbReportQuery.append("        TBL_WF_SCHEDULE_ENTITY_VALUE SEV, ");
           sbReportQuery.append("        TBL_ENTITY_KEY_VALUES KV3, ");
           sbReportQuery.append("        TBL_ENTITY EN3 ");

           addProfileFilterForSchedulesPt1(tid, userId, sbReportQuery, queryData.getProfile(), statusList);

           sbReportQuery.append("WHERE   KV.TID = ? ");
           sbReportQuery.append("AND     EN.TID = ? ");
           sbReportQuery.append("AND     EF.TID = ? ");
           sbReportQuery.append("AND     RE.TID = ? ");
           sbReportQuery.append("AND     RR.TID = ? ");
           sbReportQuery.append("AND     RI.TID = ? ");
           sbReportQuery.append("AND     KV2.TID = ? ");
           sbReportQuery.append("AND     EN2.TID = ? ");
           sbReportQuery.append("AND     OB.TID = ? ");
           sbReportQuery.append("AND     SO.TID = ? ");
           sbReportQuery.append("AND     S.TID = ? ");
           sbReportQuery.append("AND     OT.TID = ? ");
           sbReportQuery.append("AND     TR.TID = ? ");
           sbReportQuery.append("AND     SEV.TID = ? ");
           sbReportQuery.append("AND     KV3.TID = ? ");
           sbReportQuery.append("AND     EN3.TID = ? ");
           sbReportQuery.append("AND     S.SCHEDULE_ID = XX.SCHEDULE_ID ");
           sbReportQuery.append("AND     S.SCHEDULE_STATUS_CD IN (" + statusList + ") ");
           if ( !scheduleIdList.equals("") )
           {
               sbReportQuery.append("AND    S.SCHEDULE_ID IN (" + scheduleIdList + ") ");
           }
           if ( tasksInclList.equalsIgnoreCase("R") )
           {
               if ( !tasksInclDetailList.equals("") )
               {
                   sbReportQuery.append("AND EXISTS (SELECT NULL ");
                   sbReportQuery.append("            FROM   TBL_WF_TASKS T ");
                   sbReportQuery.append("            WHERE  T.TID = ? AND S.TID = ? ");
                   sbReportQuery.append("            AND    T.SCHEDULE_ID = S.SCHEDULE_ID ");
                   sbReportQuery.append("            AND    T.CURRENT_ROLE_ID = " + tasksInclDetailList + ") ");
               }
           }
           else if ( tasksInclList.equalsIgnoreCase("U") )
           {
               if ( !tasksInclDetailList.equals("") )
               {
                   sbReportQuery.append("AND EXISTS (SELECT NULL ");
                   sbReportQuery.append("            FROM   TBL_WF_TASKS T ");
                   sbReportQuery.append("            WHERE  T.TID = ? AND S.TID = ? ");
                   sbReportQuery.append("            AND    T.SCHEDULE_ID = S.SCHEDULE_ID ");
                   if ( "'0'".equals(tasksInclDetailList) )
                   {
                       sbReportQuery.append("AND T.CURRENT_USER_ID IS NULL) ");
                   }
                   else
                   {
                       sbReportQuery.append("AND T.CURRENT_USER_ID = " + tasksInclDetailList + ") ");
                   }
               }
           }
           else if ( tasksInclList.equalsIgnoreCase("S") )
           {
               if ( !tasksInclDetailList.equals("") )
                 sbReportQuery.append("AND S.SCHEDULE_ID = " + tasksInclDetailList + " ");
           }
           else if ( tasksInclList.equalsIgnoreCase("X") )
           {
               if ( !tasksInclDetailList.equals("") )
               {
                   sbReportQuery.append("AND EXISTS (SELECT NULL ");
                   sbReportQuery.append("            FROM   TBL_WF_TASKS T ");
                   sbReportQuery.append("            WHERE  T.TID = ? AND S.TID = ? ");
                   sbReportQuery.append("            AND    T.SCHEDULE_ID = S.SCHEDULE_ID ");
                   sbReportQuery.append("            AND    T.STATUS_CD = " + tasksInclDetailList + ") ");
               }
           }
           else if ( tasksInclList.equalsIgnoreCase("G") || tasksInclList.equalsIgnoreCase("T") )
           {
               if ( !tasksInclDetailList.equals("") )
               {
                   sbReportQuery.append("AND    EXISTS (SELECT NULL ");
                   sbReportQuery.append("               FROM   TBL_WF_TASKS T ");
                   sbReportQuery.append("               WHERE  T.TID = ? AND S.TID = ? ");
                   sbReportQuery.append("               AND    T.SCHEDULE_ID = S.SCHEDULE_ID ");
                   sbReportQuery.append("               AND    T.TASK_TYPE_CD IN (" + tasksInclDetailList + ")) ");
               }
           }
           else if ( tasksInclList.equalsIgnoreCase("C") )
           {
               String taskIncludeDetail = queryData.getTasksIncludedDetail();
               if (taskIncludeDetail != null && !taskIncludeDetail.equals("") && !taskIncludeDetail.equals("0"))
               {
                   sbReportQuery.append("AND EXISTS (SELECT NULL ");
                   sbReportQuery.append("            FROM   TBL_WF_TASKS T ");
                   sbReportQuery.append("            WHERE  T.TID = ? AND S.TID = ? ");
                   sbReportQuery.append("            AND    T.SCHEDULE_ID = S.SCHEDULE_ID ");

                   if (taskIncludeDetail.equals("-1"))
                   {
                       sbReportQuery.append("AND (T.TASK_REASON_CD = '' OR T.TASK_REASON_CD IS NULL)) ");
                   }
                   else
                   {
                       String reasonCode = WFReasonCodeHelper.getInstance(tid).getReasonCodeForId(Integer.parseInt(taskIncludeDetail));
                       if (reasonCode != null)
                       {
                           sbReportQuery.append("AND T.TASK_REASON_CD = '" + reasonCode.replace("'", "''") + "') ");
                       }
                   }
               }
           }
           sbReportQuery.append("AND    SO.SCHEDULE_ID = S.SCHEDULE_ID ");
           if ( !reportObligationStatus.equals("") && !reportObligationStatus.equals("A") )
           {
               sbReportQuery.append("AND    SO.OBLIGATION_STATUS_CD = ? ");
           }
           sbReportQuery.append("AND    OB.OBLIGATION_ID = SO.OBLIGATION_ID ");
           sbReportQuery.append("AND    TR.SCHEDULE_ID = S. SCHEDULE_ID ");
           sbReportQuery.append("AND    TR.TASK_TYPE_CD = '4' ");
           sbReportQuery.append("AND    OT.TASK_ID = TR.TASK_ID ");
           sbReportQuery.append("AND    OT.OBLIGATION_ID = OB.OBLIGATION_ID ");
           sbReportQuery.append("AND    EN2.ENTITY_ID = OB.ENTITY_ID ");
           sbReportQuery.append("AND    EN2.PRIMARY_ENTITY_FG = 1 ");
           sbReportQuery.append("AND    KV2.ENTITY_ID = OB.ENTITY_ID ");
           sbReportQuery.append("AND    KV2.ENTITY_ROW_ID = OB.ENTITY_ROW_ID ");
           if ( !entityKey.equals("") )
           {
               sbReportQuery.append("AND KV2.KEY_VALUE_TX = ? ");
           }
           if ( !entityRowIdList.equals("") )
           {
             sbReportQuery.append("AND KV2.ENTITY_ROW_ID IN (" + placeholderList(entityRowIds.length) + ") ");
           }
           if ( !entityId.equals("") )
           {
               sbReportQuery.append("AND EN2.ENTITY_ID = ? ");
           }
           // take report instance id from WF_TASK table Ref_Id (using join with TBL_WF_TASK TR)
           sbReportQuery.append("AND    RI.REPORT_INSTANCE_ID = TR.REF_ID ");
           if (!"".equals(reportDefinitionId))
           {
             sbReportQuery.append("AND RI.REPORT_DEFINITION_ID = ? ");
           }
           sbReportQuery.append("AND    RE.REPORT_INSTANCE_ID = RI.REPORT_INSTANCE_ID ");
           sbReportQuery.append("AND    KV.ENTITY_ID = RE.ENTITY_ID ");
           sbReportQuery.append("AND    KV.ENTITY_ROW_ID = RE.ENTITY_ROW_ID ");
           sbReportQuery.append("AND    EN.ENTITY_ID = KV.ENTITY_ID ");
           sbReportQuery.append("AND    EN.ENTITY_ID = EF.ENTITY_ID ");
           sbReportQuery.append("AND    EN.PRIMARY_ENTITY_FG != 4 ");
           sbReportQuery.append("AND    (EF.IS_KEY_FG = 1 OR EF.SECONDARY_KEY_FG = 1) ");
           sbReportQuery.append("AND    RR.REPORT_INSTANCE_ID = RI.REPORT_INSTANCE_ID ");
           sbReportQuery.append("AND    C.USER_ID = RR.MODIFIEDBY_ID ");
           sbReportQuery.append("AND    S.SCHEDULE_ID = SEV.SCHEDULE_ID ");
           sbReportQuery.append("AND    SEV.ENTITY_ID = KV3.ENTITY_ID ");
           sbReportQuery.append("AND    SEV.ENTITY_ROW_ID = KV3.ENTITY_ROW_ID ");
           sbReportQuery.append("AND    SEV.ENTITY_ID = EN3.ENTITY_ID ");
           sbReportQuery.append("AND    EN3.PRIMARY_ENTITY_FG = 2 ");

           // second part of the union: reports referenced by tasks of type 13
           sbReportQuery.append("UNION ");
			  
           sbReportQuery.append("SELECT  DISTINCT RI.REPORT_INSTANCE_ID,");
           sbReportQuery.append("        RR.OUTPUT_FORMAT_CD,");
           sbReportQuery.append("        RI.REPORT_DEFINITION_NM,");
           sbReportQuery.append("        RR.REPORT_STATUS,");
           sbReportQuery.append(getSQLFuncFormatString("RR.UPT_DT") + " AS UPT_DT,");
           sbReportQuery.append("        C.USER_NM,");
           sbReportQuery.append("        RR.SIGN_OFF_STATUS_FG,");
           sbReportQuery.append("        RR.LOCKED_FG,");
           sbReportQuery.append("        RR.SIGN_OFF_NOTES_TX,");
           sbReportQuery.append("        RR.REPORT_NAME_NM,");
           sbReportQuery.append("        RR.START_DT,");
           sbReportQuery.append("        RCF.CONTENT_FILTER_NAME_NM,");
           sbReportQuery.append("        RR.MODIFIEDBY_ID,");
           sbReportQuery.append("        RR.LOCKCOUNT, ");

           sbReportQuery.append("        EN2.ENTITY_NM AS PRIMARY_ENTITY_NM, ");
           sbReportQuery.append("        KV2.KEY_VALUE_TX AS PRIMARY_KEY, ");
           sbReportQuery.append("        EN.ENTITY_ID AS ENT_ID, ");
           sbReportQuery.append("        EN.ENTITY_NM AS ENT_NAME, ");
           sbReportQuery.append("        EN.PRIMARY_ENTITY_FG, ");
           sbReportQuery.append("        KV.KEY_VALUE_TX AS ENT_KEY, ");
           sbReportQuery.append("        EN3.ENTITY_NM AS SCH_ENTITY_NM, ");
           sbReportQuery.append("        KV3.KEY_VALUE_TX AS SCH_ENTITY_KEY, ");
           sbReportQuery.append("        EN3.ENTITY_ID AS SCH_ENTITY_ID, ");

           sbReportQuery.append("        RR.MAX_FILE_REVISION_NB, ");
           sbReportQuery.append("        RR.CHECKIN_DT, ");
           sbReportQuery.append("        U.USER_NM CHECKIN_USER_NM, ");
           sbReportQuery.append("        RR.CHECKIN_COMMENTS_TX, ");
           sbReportQuery.append("        EF.FIELD_NM, ");
           sbReportQuery.append("        EF.IS_KEY_FG, ");
           sbReportQuery.append("        EF.SECONDARY_KEY_FG, ");
           sbReportQuery.append("        EF.MULTIPLE_FG, ");
           sbReportQuery.append("        EF.ENTITY_FIELD_ID, ");
           sbReportQuery.append("        EF.DATA_TYPE_CD, ");
           sbReportQuery.append("        EF.DISPLAY_FORMAT_NM, ");
           sbReportQuery.append("        KV.ENTITY_ROW_ID ");
           sbReportQuery.append("FROM    TBL_ENTITY_KEY_VALUES KV, ");
           sbReportQuery.append("        TBL_ENTITY EN, ");
           sbReportQuery.append("        TBL_ENTITY_FIELD EF, ");
           sbReportQuery.append("        TBL_RG_REPORT_ENTITY_INST RE, ");
           sbReportQuery.append("        TBL_USER C, ");
           sbReportQuery.append("        TBL_RG_REPORT_REVISION RR LEFT OUTER JOIN TBL_REPORT_CONTENT_FILTER RCF ON  RCF.TID = ? AND RR.CONTENT_FILTER_ID = RCF.CONTENT_FILTER_ID ");
           sbReportQuery.append("        LEFT OUTER JOIN TBL_USER U ON U.TID = RR.TID AND U.USER_ID = RR.CHECKIN_USER_ID, ");
           sbReportQuery.append("        TBL_RG_REPORT_INSTANCE RI, ");
           sbReportQuery.append("        TBL_ENTITY_KEY_VALUES KV2, ");
           sbReportQuery.append("        TBL_ENTITY EN2, ");
           sbReportQuery.append("        TBL_WF_OBLIGATION OB, ");
           sbReportQuery.append("        TBL_WF_SCHEDULE_OBLIGATION SO, ");
           sbReportQuery.append("        TBL_WF_TASKS T, ");
           sbReportQuery.append("        TBL_WF_OBLIGATION_TASK OT, ");
           sbReportQuery.append("        TBL_WF_SCHEDULE S, ");
           sbReportQuery.append("        TBL_WF_SCHEDULE_ENTITY_VALUE SEV, ");
           sbReportQuery.append("        TBL_ENTITY_KEY_VALUES KV3, ");
           sbReportQuery.append("        TBL_ENTITY EN3 ");

           addProfileFilterForSchedulesPt1(tid, userId, sbReportQuery, queryData.getProfile(), statusList);

           sbReportQuery.append("WHERE   KV.TID = ? ");
           sbReportQuery.append("AND     EN.TID = ? ");
           sbReportQuery.append("AND     EF.TID = ? ");
           sbReportQuery.append("AND     RE.TID = ? ");
           sbReportQuery.append("AND     RR.TID = ? ");
           sbReportQuery.append("AND     RI.TID = ? ");
           sbReportQuery.append("AND     KV2.TID = ? ");
           sbReportQuery.append("AND     EN2.TID = ? ");
           sbReportQuery.append("AND     OB.TID = ? ");
           sbReportQuery.append("AND     SO.TID = ? ");
           sbReportQuery.append("AND     OT.TID = ? ");
           sbReportQuery.append("AND     T.TID = ? ");
           sbReportQuery.append("AND     S.TID = ? ");
           sbReportQuery.append("AND     SEV.TID = ? ");
           sbReportQuery.append("AND     KV3.TID = ? ");
           sbReportQuery.append("AND     EN3.TID = ? ");
           sbReportQuery.append("AND     S.SCHEDULE_ID = XX.SCHEDULE_ID ");
           sbReportQuery.append("AND     S.SCHEDULE_STATUS_CD IN (" + statusList + ") ");

           if ( !scheduleIdList.equals("") )
           {
               sbReportQuery.append("AND    S.SCHEDULE_ID IN (" + scheduleIdList + ") ");
           }
           if ( tasksInclList.equalsIgnoreCase("R") )
           {
               if ( !tasksInclDetailList.equals("") )
               {
                   sbReportQuery.append("AND EXISTS (SELECT NULL ");
                   sbReportQuery.append("            FROM   TBL_WF_TASKS T ");
                   sbReportQuery.append("            WHERE  T.TID = ? AND S.TID =? ");
                   sbReportQuery.append("            AND    T.SCHEDULE_ID = S.SCHEDULE_ID ");
                   sbReportQuery.append("            AND    T.CURRENT_ROLE_ID = " + tasksInclDetailList + ") ");
               }
           }
           else if ( tasksInclList.equalsIgnoreCase("U") )
           {
               if ( !tasksInclDetailList.equals("") )
               {
                   sbReportQuery.append("AND EXISTS (SELECT NULL ");
                   sbReportQuery.append("            FROM   TBL_WF_TASKS T ");
                   sbReportQuery.append("            WHERE  T.TID = ? AND S.TID = ? ");
                   sbReportQuery.append("            AND    T.SCHEDULE_ID = S.SCHEDULE_ID ");
                   if ( "'0'".equals(tasksInclDetailList) )
                   {
                       sbReportQuery.append("AND T.CURRENT_USER_ID IS NULL) ");
                   }
                   else
                   {
                       sbReportQuery.append("AND T.CURRENT_USER_ID = " + tasksInclDetailList + ") ");
                   }
               }
           }
           else if ( tasksInclList.equalsIgnoreCase("S") )
           {
               if ( !tasksInclDetailList.equals("") )
                 sbReportQuery.append("AND S.SCHEDULE_ID = " + tasksInclDetailList + " ");
           }
           else if ( tasksInclList.equalsIgnoreCase("X") )
           {
               if ( !tasksInclDetailList.equals("") )
               {
                   sbReportQuery.append("AND EXISTS (SELECT NULL ");
                   sbReportQuery.append("            FROM   TBL_WF_TASKS T ");
                   sbReportQuery.append("            WHERE  T.TID = ? AND S.TID = ? ");
                   sbReportQuery.append("            AND    T.SCHEDULE_ID = S.SCHEDULE_ID ");
                   sbReportQuery.append("            AND    T.STATUS_CD = " + tasksInclDetailList + ") ");
               }
           }
           else if ( tasksInclList.equalsIgnoreCase("G") || tasksInclList.equalsIgnoreCase("T") )
           {
               if ( !tasksInclDetailList.equals("") )
               {
                   sbReportQuery.append("AND EXISTS (SELECT NULL ");
                   sbReportQuery.append("            FROM   TBL_WF_TASKS T ");
                   sbReportQuery.append("            WHERE  T.TID = ? AND S.TID =? ");
                   sbReportQuery.append("            AND    T.SCHEDULE_ID = S.SCHEDULE_ID ");
                   sbReportQuery.append("            AND    T.TASK_TYPE_CD IN (" + tasksInclDetailList + ")) ");
               }
           }
           else if ( tasksInclList.equalsIgnoreCase("C"))
           {
               String taskIncludeDetail = queryData.getTasksIncludedDetail();
               if (taskIncludeDetail != null && !taskIncludeDetail.equals("") && !taskIncludeDetail.equals("0"))
               {
                   sbReportQuery.append("AND EXISTS (SELECT NULL ");
                   sbReportQuery.append("            FROM   TBL_WF_TASKS T ");
                   sbReportQuery.append("            WHERE  T.TID = ? AND S.TID = ? ");
                   sbReportQuery.append("            AND    T.SCHEDULE_ID = S.SCHEDULE_ID ");

                   if (taskIncludeDetail.equals("-1"))
                   {
                       sbReportQuery.append("AND (T.TASK_REASON_CD = '' OR T.TASK_REASON_CD IS NULL)) ");
                   }
                   else
                   {
                       String reasonCode = WFReasonCodeHelper.getInstance(tid).getReasonCodeForId(Integer.parseInt(taskIncludeDetail));
                       if (reasonCode != null)
                       {
                           sbReportQuery.append("AND T.TASK_REASON_CD = '" + reasonCode.replace("'", "''") + "') ");
                       }
                   }
               }
           }
           sbReportQuery.append("AND    T.SCHEDULE_ID = S.SCHEDULE_ID ");
           sbReportQuery.append("AND    T.TASK_TYPE_CD = '13' ");
           sbReportQuery.append("AND    OT.TASK_ID = T.TASK_ID ");
           sbReportQuery.append("AND    OT.OBLIGATION_ID = OB.OBLIGATION_ID ");
           sbReportQuery.append("AND    SO.SCHEDULE_ID = S.SCHEDULE_ID ");
           if (!reportObligationStatus.equals("") && !reportObligationStatus.equals("A"))
           {
               sbReportQuery.append("AND    SO.OBLIGATION_STATUS_CD = ? ");
           }
           sbReportQuery.append("AND    OB.OBLIGATION_ID = SO.OBLIGATION_ID ");
           sbReportQuery.append("AND    EN2.ENTITY_ID = OB.ENTITY_ID ");
           sbReportQuery.append("AND    EN2.PRIMARY_ENTITY_FG = 1 ");
           sbReportQuery.append("AND    KV2.ENTITY_ID = OB.ENTITY_ID ");
           sbReportQuery.append("AND    KV2.ENTITY_ROW_ID = OB.ENTITY_ROW_ID ");
           if ( !entityKey.equals("") )
           {
               sbReportQuery.append("AND KV2.KEY_VALUE_TX = ? ");
           }
           if ( !entityRowIdList.equals("") )
           {
             sbReportQuery.append("AND KV2.ENTITY_ROW_ID IN (" + placeholderList(entityRowIds.length) + ") ");
           }
           if ( !entityId.equals("") )
           {
               sbReportQuery.append("AND EN2.ENTITY_ID = ? ");
           }
           // take report instance id from WF_TASK table Ref_Id (using join with TBL_WF_TASK T)
           sbReportQuery.append("AND    RI.REPORT_INSTANCE_ID = T.REF_ID ");
           if (!reportDefinitionId.equals(""))
           {
             sbReportQuery.append("AND RI.REPORT_DEFINITION_ID = ? ");
           }
           sbReportQuery.append("AND    RE.REPORT_INSTANCE_ID = RI.REPORT_INSTANCE_ID ");
           sbReportQuery.append("AND    KV.ENTITY_ID = RE.ENTITY_ID ");
           sbReportQuery.append("AND    KV.ENTITY_ROW_ID = RE.ENTITY_ROW_ID ");
           sbReportQuery.append("AND    EN.ENTITY_ID = KV.ENTITY_ID ");
           sbReportQuery.append("AND    EN.ENTITY_ID = EF.ENTITY_ID ");
           sbReportQuery.append("AND    EN.PRIMARY_ENTITY_FG != 4 ");
           sbReportQuery.append("AND    (EF.IS_KEY_FG = 1 OR EF.SECONDARY_KEY_FG = 1) ");
           sbReportQuery.append("AND    RR.REPORT_INSTANCE_ID = RI.REPORT_INSTANCE_ID ");
           sbReportQuery.append("AND    C.USER_ID = RR.MODIFIEDBY_ID ");

           sbReportQuery.append("AND    S.SCHEDULE_ID = SEV.SCHEDULE_ID ");
           sbReportQuery.append("AND    SEV.ENTITY_ID = KV3.ENTITY_ID ");
           sbReportQuery.append("AND    SEV.ENTITY_ROW_ID = KV3.ENTITY_ROW_ID ");
           sbReportQuery.append("AND    SEV.ENTITY_ID = EN3.ENTITY_ID ");
           sbReportQuery.append("AND    EN3.PRIMARY_ENTITY_FG = 2 ");

           sbReportQuery.append("ORDER BY REPORT_INSTANCE_ID, ENT_ID ");

           psReportQuery = new LoggableStatement(tid, dbCon, sbReportQuery.toString());

           // count the key fields of an entity
           sbReportQuery = new StringBuilder();
           sbReportQuery.append("SELECT COUNT(*) TOTAL_ROWS FROM TBL_ENTITY_FIELD ");
           sbReportQuery.append("WHERE TID = ? ");
           sbReportQuery.append("AND ENTITY_ID = ? ");
           sbReportQuery.append("AND (IS_KEY_FG = 1 OR SECONDARY_KEY_FG=1) ");
           psSecondaryQuery = new LoggableStatement(tid, dbCon, sbReportQuery.toString());
           // get the value of one field of an entity row
           sbReportQuery = new StringBuilder();
           sbReportQuery.append("SELECT VALUE_UN FROM TBL_ENTITY_FIELD_VALUE ");
           sbReportQuery.append("WHERE TID = ? ");
           sbReportQuery.append("AND ENTITY_ID = ? ");
           sbReportQuery.append("AND ENTITY_FIELD_ID = ? ");
           sbReportQuery.append("AND ENTITY_ROW_ID = ? ");
           psFieldValueQuery = new LoggableStatement(tid, dbCon, sbReportQuery.toString());
           // Parameter binding is done here
           int iCounter = 1;
           for (int i=0; i < 17; i++)  // there are 17 occurrences of tid
           {
               psReportQuery.setInt(iCounter++, tid);
           }

           if ( tasksInclList.equalsIgnoreCase("R") ||
		            tasksInclList.equalsIgnoreCase("U") ||
               tasksInclList.equalsIgnoreCase("X") ||
               tasksInclList.equalsIgnoreCase("G") ||
               tasksInclList.equalsIgnoreCase("T"))
           {
          	    if ( !tasksInclDetailList.equals("") )
               {
              	    psReportQuery.setInt(iCounter++, tid);
              	    psReportQuery.setInt(iCounter++, tid);
               }
          }
          else if ( tasksInclList.equalsIgnoreCase("C"))
          {
              String taskIncludeDetail = queryData.getTasksIncludedDetail();
              if (taskIncludeDetail != null && !taskIncludeDetail.equals("") && !taskIncludeDetail.equals("0"))
              {
                  psReportQuery.setInt(iCounter++, tid);
                  psReportQuery.setInt(iCounter++, tid);
              }
          }
          if ( !reportObligationStatus.equals("") && !reportObligationStatus.equals("A") )
             psReportQuery.setString(iCounter++, reportObligationStatus);
          if (!entityKey.equals(""))
             psReportQuery.setString(iCounter++, entityKey);
          for (int entityRowId : entityRowIds)
             psReportQuery.setInt(iCounter++, entityRowId);
          if ( !entityId.equals("") )
             psReportQuery.setInt(iCounter++, Integer.parseInt(entityId));
          if (!"".equals(reportDefinitionId))
             psReportQuery.setInt(iCounter++, Integer.parseInt(reportDefinitionId));
	           // use same numbers for tid for second part of union
           for (int i=0; i < 17; i++)  // there are 17 occurrences of tid
           {
               psReportQuery.setInt(iCounter++, tid);
           }
           if ( tasksInclList.equalsIgnoreCase("R") )
           {
               if ( !tasksInclDetailList.equals("") )
               {
                 psReportQuery.setInt(iCounter++, tid);
                 psReportQuery.setInt(iCounter++, tid);           	
               }
           }
           else if ( tasksInclList.equalsIgnoreCase("U") )
           {
               if ( !tasksInclDetailList.equals("") )
               {
                 psReportQuery.setInt(iCounter++, tid);
                 psReportQuery.setInt(iCounter++, tid); 
               }
           }
           else if ( tasksInclList.equalsIgnoreCase("X") )
           {
               if ( !tasksInclDetailList.equals("") )
               {
                 psReportQuery.setInt(iCounter++, tid);
                 psReportQuery.setInt(iCounter++, tid); 
               }
           }
           else if ( tasksInclList.equalsIgnoreCase("G") || tasksInclList.equalsIgnoreCase("T") )
           {
               if ( !tasksInclDetailList.equals("") )
               {
                 psReportQuery.setInt(iCounter++, tid);
                 psReportQuery.setInt(iCounter++, tid); 
               }
           }
           else if ( tasksInclList.equalsIgnoreCase("C"))
           {
               String taskIncludeDetail = queryData.getTasksIncludedDetail();
               if (taskIncludeDetail != null && !taskIncludeDetail.equals("") && !taskIncludeDetail.equals("0"))
               {
               	   psReportQuery.setInt(iCounter++, tid);
               	   psReportQuery.setInt(iCounter++, tid); 
               }
           }
           if (!reportObligationStatus.equals("") && !reportObligationStatus.equals("A"))
              psReportQuery.setString(iCounter++, reportObligationStatus);
           if (!entityKey.equals(""))
              psReportQuery.setString(iCounter++, entityKey);
           for (int entityRowId : entityRowIds)
              psReportQuery.setInt(iCounter++, entityRowId);
           if ( !entityId.equals("") )
              psReportQuery.setInt(iCounter++, Integer.parseInt(entityId));
           if (!reportDefinitionId.equals(""))
              psReportQuery.setInt(iCounter++, Integer.parseInt(reportDefinitionId));
           rsReportQuery = psReportQuery.executeQuery();

           int rowCount = 0;
           int oldReportInstanceId = -1;
           int reportInstanceId = -1;
           int oldEntId = -1;
           String entityList = "";
           String secondaryEntityList = "";
           String primEntValue = "";
           String dateEntValue = "";
           ViewReportListData reportInstanceLD = new ViewReportListData();
           while (rsReportQuery.next())
           {
               // Skip reports with status 7.
               boolean skipThisRecord = (rsReportQuery.getString("REPORT_STATUS").equalsIgnoreCase("7"));
               if (!skipThisRecord)
               {
            	   rowCount++;
	           // List Of Columns in Table
	           reportInstanceId = rsReportQuery.getInt("REPORT_INSTANCE_ID");
	           String outputFormat = emptyStringToNull(rsReportQuery.getString("OUTPUT_FORMAT_CD"));
	           String reportDefinitionName = emptyStringToNull(rsReportQuery.getString("REPORT_DEFINITION_NM"));
	           String sectionFilterName = emptyStringToNull(rsReportQuery.getString("CONTENT_FILTER_NAME_NM"));
		          // append the content filter name to the report name if there is one
            if (sectionFilterName != null && sectionFilterName.length() > 0)
            {
               reportDefinitionName = reportDefinitionName + " (" + sectionFilterName + ")";
            }
            String reportName = emptyStringToNull(rsReportQuery.getString("REPORT_NAME_NM"));
	           String reportStatus = emptyStringToNull(rsReportQuery.getString("REPORT_STATUS"));
	           String statusDate = emptyStringToNull(rsReportQuery.getString("UPT_DT"));
	           String owner = emptyStringToNull(rsReportQuery.getString("USER_NM"));
	           int signOffStatus = rsReportQuery.getInt("SIGN_OFF_STATUS_FG");
	           int locked = rsReportQuery.getInt("LOCKED_FG");
	           String signOffNotes = emptyStringToNull(rsReportQuery.getString("SIGN_OFF_NOTES_TX"));
	           String entKey = emptyStringToNull(rsReportQuery.getString("ENT_KEY"));
	           String entName = emptyStringToNull(rsReportQuery.getString("ENT_NAME"));
	           int entId = rsReportQuery.getInt("ENT_ID");
	           String primEntKey = emptyStringToNull(rsReportQuery.getString("PRIMARY_KEY"));
	           String primEntName = emptyStringToNull(rsReportQuery.getString("PRIMARY_ENTITY_NM"));
	           int entityFlag = rsReportQuery.getInt("PRIMARY_ENTITY_FG");
	           String dateEntKey = emptyStringToNull(rsReportQuery.getString("SCH_ENTITY_KEY"));
	           String dateEntName = emptyStringToNull(rsReportQuery.getString("SCH_ENTITY_NM"));
	           int revision = rsReportQuery.getInt("MAX_FILE_REVISION_NB");
	           String checkInComments = rsReportQuery.getString("CHECKIN_COMMENTS_TX");
	           String checkInUserName = rsReportQuery.getString("CHECKIN_USER_NM");
	           String checkInDate = emptyStringToNull(rsReportQuery.getString("CHECKIN_DT"));
	           String fieldName = rsReportQuery.getString("FIELD_NM");
	           String fieldType = rsReportQuery.getString("DATA_TYPE_CD");
	           String fieldFormat = rsReportQuery.getString("DISPLAY_FORMAT_NM");
	           int fieldID = rsReportQuery.getInt("ENTITY_FIELD_ID");
	           int secondaryKeyFlag = rsReportQuery.getInt("SECONDARY_KEY_FG");
	           int keyValueRowId = rsReportQuery.getInt("ENTITY_ROW_ID");
	           boolean isKeyField = rsReportQuery.getBoolean("IS_KEY_FG");
	           boolean isMultipleRef = rsReportQuery.getBoolean("MULTIPLE_FG");
	           boolean secondaryRules = false;
            // Date keys are shown in the short "dd MMM yy" format; other keys stay as they are
            try
            {
               java.util.Date entDate = formatterStdSys.parse(dateEntKey);
               dateEntKey = formatterVeryShort.format(entDate);
            }
            catch (Exception exception)
            {
            }
                int lockCount = rsReportQuery.getInt("LOCKCOUNT");
            try
            {
               java.util.Date entDate = formatterStdSys.parse(entKey);
               entKey = formatterVeryShort.format(entDate);
            }
            catch (Exception exception)
            {
            }

            // When the entity has more than one key field, the field name is added to the entity name.
            iCounter = 1;
            psSecondaryQuery.setInt(iCounter++, tid);
            psSecondaryQuery.setInt(iCounter++, entId);
            rsSecondaryQuery = psSecondaryQuery.executeQuery();
            if (rsSecondaryQuery.next())
            {
               int totalRows = rsSecondaryQuery.getInt("TOTAL_ROWS");
               if (totalRows > 1)
               {
                 entName += " (" + fieldName + ")";
                 secondaryRules = true;
               }
               rsSecondaryQuery.close();
            }
            String columnNames = queryData.getColumnNames();
            String strFieldID = "FieldID:" + fieldID;
            if (entityFlag != 2 && entityFlag != 3 && (columnNames.contains(strFieldID) || columnNames.contains(entName)))
            {
                  columnNames = columnNames.replace(strFieldID, entName);
                  if (secondaryKeyFlag == 1)
                  {
                      if (isMultipleRef)
                      {
                        entKey = entityFieldValueDAO.getMultiRefValue(tid, entId, keyValueRowId, fieldID, userId, false);
                        entKey = EntityHelper.parseMultiReferenceValueForSecondaryColumns(entKey);
                      }
                      else
                      {
                        iCounter = 1;
                        psFieldValueQuery.setInt(iCounter++, tid);
                        psFieldValueQuery.setInt(iCounter++, entId);
                        psFieldValueQuery.setInt(iCounter++, fieldID);
                        psFieldValueQuery.setInt(iCounter++, keyValueRowId);
                        rsFieldValueQuery = psFieldValueQuery.executeQuery();
                        if (rsFieldValueQuery.next())
                        {
                          entKey = VRMUtility.convertClobToString(rsFieldValueQuery.getClob("VALUE_UN"));
                          entKey = EntityHelper.formatField(entKey, fieldType, fieldFormat);
                          rsFieldValueQuery.close();
                        }
                      }
                  }
                queryData.setColumnNames(columnNames);
            }
            // Finally, save each entity list for each row
            String entityValue = entName + "~" + entKey;
            dateEntValue = dateEntName + "~" + dateEntKey;
            primEntValue = primEntName + "~" + primEntKey;
            try
	           {
	               statusDate = formatterLong.format(formatterStdSQL.parse(statusDate));
	           }
	           catch(ParseException pe)
	           {
	           }
	           if (oldReportInstanceId != -1 && reportInstanceId != oldReportInstanceId)
	           {
	               // Append the previous row to the list & reset the temp vars
	               viewReportInstanceLD.add(reportInstanceLD);
	               oldEntId = -1;
	               // Reset and collect data for the next Report Instance
	               reportInstanceLD = new ViewReportListData();
	               String entValue = primEntValue + "$ " + dateEntValue;
                if (isKeyField && secondaryRules && secondaryKeyFlag == 0)
                {
                   secondaryEntityList += (secondaryEntityList.equals("") ? "" : "$ ") + entityValue;
                   entityValue = entityValue.replace(entName, entName.substring(0, entName.indexOf("(")));
                }
                entityList = (!entityValue.equals(primEntValue)) ? entValue + "$ " + entityValue : entValue;
	           }
	           else
	           {
                if (secondaryKeyFlag == 1)
                {
                    secondaryEntityList += (secondaryEntityList.equals("") ? "" : "$ ") + entityValue;
                }
                else
	               {
                   if (isKeyField && secondaryRules && secondaryKeyFlag == 0)
                   {
                      secondaryEntityList += (secondaryEntityList.equals("") ? "" : "$ ") + entityValue;
                      entityValue = entityValue.replace(entName, entName.substring(0, entName.indexOf("(")));
                   }
                 if (entityList.equals(""))
                 {
                      String entValue = primEntValue + "$ " + dateEntValue;
                      entityList = (!entityValue.equals(primEntValue)) ? entValue + "$ " + entityValue : entValue;
                 }
                 else if (entId != oldEntId)
	                  {
	                      if (!entityValue.equals(primEntValue))
	                      {
	                          entityList += (entityList.equals("") ? "" : "$ ") + entityValue;
	                      }
	                  }
	               }
	           }
	           oldReportInstanceId = reportInstanceId;
	           oldEntId = entId;
	           // Copy row(s) Data Field by Field
	           reportInstanceLD.setReportInstID(reportInstanceId);
	           reportInstanceLD.setOutFormat(outputFormat);
	           reportInstanceLD.setDispReportName(reportDefinitionName);
	           reportInstanceLD.setReportName(reportName);
	           reportInstanceLD.setRevision(revision);
	           reportInstanceLD.setCheckInDate(checkInDate);
	           reportInstanceLD.setCheckInUserName(checkInUserName);
	           reportInstanceLD.setCheckInComments(checkInComments);
	           reportInstanceLD.setReportStat(reportStatus);
	           reportInstanceLD.setDate(statusDate);
	           reportInstanceLD.setUserName(owner);
	           reportInstanceLD.setSignOffStat(signOffStatus);
	           reportInstanceLD.setLockedFlg(locked);
	           reportInstanceLD.setSignOffNotes(signOffNotes);
	           reportInstanceLD.setEntities(entityList);
                reportInstanceLD.setSecondaryEntities(secondaryEntityList);
	           reportInstanceLD.setLockCount(lockCount);
               } // if not 7
           }
           if (rowCount > 0)
              viewReportInstanceLD.add(reportInstanceLD);
           queryData.setColumnNames(queryData.getColumnNames().replaceAll("FieldID:[0-9]+", ""));
       }
       catch (SQLException exception)
       {
           // SQL Errors are thrown with msg, SQLState & ErrorCode
           String errTxt = VRMUtility.getTenancyPrefix(tid)
        		              + "[getReportList] SQL error has occurred in ProcessControlDAO. ERROR: "
		                        + exception.getMessage() + "; STATE: " + exception.getSQLState()
		                        + "; CODE: " + exception.getErrorCode();
           logManager.error(errTxt, exception);
           exception.printStackTrace();
           throw new VermilionFatalException(errTxt, 10);
       }
       catch (Exception exception)
       {
           String errText = VRMUtility.getTenancyPrefix(tid)
                            + "[getReportList] Problem in ProcessControlDAO. ERROR: "
                            + exception.getMessage();
           logManager.error(errText, exception);
           exception.printStackTrace();
           throw new VermilionFatalException(errText, 10);
       }
       finally
       {
          try
          {
   		       if (rsReportQuery != null) { rsReportQuery.close();}
          }
          catch (SQLException se) {}
          try
          {
             if (psReportQuery != null) { psReportQuery.close();}
          }
          catch (SQLException se) {}
          try
          {
     	       if (rsSecondaryQuery != null) { rsSecondaryQuery.close();}
          }
          catch (SQLException se) {}
          try
          {
             if (psSecondaryQuery != null) { psSecondaryQuery.close();}
          }
          catch (SQLException se) {}
          try
          {
     	       if (rsFieldValueQuery != null) { rsFieldValueQuery.close();}
          }
          catch (SQLException se) {}
          try
          {
     	       if (psFieldValueQuery != null) { psFieldValueQuery.close();}
          }
          catch (SQLException se) {}
       }

       return viewReportInstanceLD;
   }

   private static int[] parseIdList(String idList)
   {
       String[] parts = idList.split(",");
       int[] ids = new int[parts.length];
       for (int i = 0; i < parts.length; i++)
       {
           ids[i] = Integer.parseInt(parts[i].trim());
       }
       return ids;
   }

   private static String placeholderList(int count)
   {
       StringBuilder sb = new StringBuilder();
       for (int i = 0; i < count; i++)
       {
           sb.append(i == 0 ? "?" : ",?");
       }
       return sb.toString();
   }
}
