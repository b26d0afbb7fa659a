/*
 * Reads and updates workflow task rows in TBL_WF_TASKS for one tenant, identified by tid, using
 * the connection and helpers inherited from WfTasksHelperDAO (dbCon, getSQLFuncFormatDate, close).
 * The two escalation methods share one pattern: read the task row, build an UPDATE that sets the
 * escalation level and stamps the time, the workflow engine user and LOCKCOUNT, then append an
 * 'Escalated' row to TBL_WF_TASK_HISTORY. The other methods re-point tasks to a regenerated report
 * instance, list tasks that escalation may act on, and look up a schedule's latest expected end
 * date and its distinct event ids. Each method opens and closes its own statements, so no
 * statement state is kept between calls.
 */
package com.tordanor.vrs.wf.biz.db;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.UserConstants;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.core.biz.bd.CoreBD;
import com.tordanor.vrs.wf.biz.data.TaskData;
import com.tordanor.vrs.wf.util.WFUtility;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Data access for the workflow task table: task escalation updates, report instance refresh,
 * and overdue task, latest end date and event id lookups.
 */
public class TaskTableDAO extends WfTasksHelperDAO
{
	private static Log logManager = LogFactory.getLog( TaskTableDAO.class);
	
	/**
	 * Moves a task up one escalation step chosen from its current user and level, then logs the
	 * step in the history table. For example, a task held by user 5 at level 0 goes to 1; an
	 * unassigned task at level 0 skips straight to 2; level 1 goes to 2, level 2 to 3 and level 3
	 * to 4. At level 4, or at any level outside 0 to 4, nothing is written. If no row matches tid
	 * and taskId, nothing is written either.
	 */
	public void updateTaskEscalationDetails(int tid, int taskId)throws VermilionNonFatalException,VermilionFatalException
	{
		logManager.debug("Entering method store().");
		LoggableStatement psTask = null;
		ResultSet rsTask  = null;	
		StringBuilder sbSQL = null;
		StringBuilder sbUpdate = null;
		StringBuilder sbInsert = null;
		String taskNotes = null;
		String taskReasonCode = null;
		int wfeUserID = 0;
		
		try
		{
			sbSQL = new StringBuilder();
			sbUpdate = new StringBuilder();
			sbInsert = new StringBuilder();
			// The update is attributed to the tenant's workflow engine user, not to any caller, so
			// MODIFIEDBY_ID always records that user.
			wfeUserID = CoreBD.getUserIdByUserType(tid, UserConstants.USER_TYPE_WFENGINE);
			
			sbSQL.append("SELECT CURRENT_USER_ID, ESCALATION_LEVEL, NOTES_TX, TASK_REASON_CD FROM");
			sbSQL.append(" TBL_WF_TASKS WHERE TID = ? AND TASK_ID = ?");
			
			psTask = new LoggableStatement(tid, this.dbCon, sbSQL.toString());
			
			int iCounter = 1;
			psTask.setInt(iCounter++, tid);
			psTask.setInt(iCounter++, taskId);
			// TID and TASK_ID identify a single task, so at most one row is expected.
			psTask.setFetchSize(1);
			rsTask = psTask.executeQuery();
			
			if(rsTask.next())
			{
				int iUserId = rsTask.getInt("CURRENT_USER_ID");
				int iEscalation_Level = rsTask.getInt("ESCALATION_LEVEL");
				taskNotes = rsTask.getString("NOTES_TX");
				taskReasonCode = rsTask.getString("TASK_REASON_CD");
				
				// Only the start of the UPDATE is chosen here; the shared tail is appended further
				// down. sbUpdate stays empty when no branch matches, and that is what stops the
				// write.
				if(iUserId != 0 && iEscalation_Level == 0 )
				{
					sbUpdate.append("UPDATE TBL_WF_TASKS SET ESCALATION_LEVEL = 1, LAST_ESCALATION_TIME = ");
				}
				else if( (iUserId == 0 && iEscalation_Level == 0) || iEscalation_Level == 1   )
				{
					sbUpdate.append("UPDATE TBL_WF_TASKS SET ESCALATION_LEVEL = 2, LAST_ESCALATION_TIME = ");
				}
				else if( iEscalation_Level == 2 || iEscalation_Level == 3  )
				{
					sbUpdate.append("UPDATE TBL_WF_TASKS SET ESCALATION_LEVEL = ESCALATION_LEVEL+1, LAST_ESCALATION_TIME = ");				}
				else if(iEscalation_Level == 4)
					{
					logManager.debug("Escalation level for task "+taskId+" is already "+iEscalation_Level);
					}
				}		
			// The query is closed and nulled before psTask is reused for the update, so the select
			// statement is not left open and the finally block does not close it a second time.
			if( rsTask != null )
			{
				rsTask.close();
				rsTask = null;
			}

			if( psTask != null )
			{
				psTask.close();
				psTask = null;
			}
			
			// An empty builder means no row was found, the level was already 4, or the level was
			// out of range. In each case neither the update nor the history row is written.
			if( sbUpdate.length() != 0 )
			{	
				// The bind calls below pass a date string in first and third position, so each
				// date fragment from getSQLFuncFormatDate is taken to carry exactly one
				// placeholder. If the fragment changes, the bind order must change with it.
				sbUpdate.append(this.getSQLFuncFormatDate());
				sbUpdate.append(", MODIFIEDBY_ID=?");
				sbUpdate.append(", UPT_DT = ");
				sbUpdate.append(this.getSQLFuncFormatDate());
				sbUpdate.append(", LOCKCOUNT = LOCKCOUNT+1");
				sbUpdate.append("  WHERE TID = ? AND TASK_ID = ?");
				logManager.info(sbUpdate.toString());
				psTask = new LoggableStatement(tid,this.dbCon, sbUpdate.toString());	
				iCounter=1;
				// Bind order follows the placeholders: escalation time, modifier, update time,
				// then the WHERE keys tid and taskId.
				psTask.setString(iCounter++, VRMUtility.getCurrentDate());
				psTask.setInt(iCounter++, wfeUserID);
				psTask.setString(iCounter++, VRMUtility.getCurrentDate());
				psTask.setInt(iCounter++, tid);
				psTask.setInt(iCounter++, taskId);	
					
				psTask.executeUpdate();
			
				psTask.close();
				psTask = null;	
				
				// Both ACTION_TYPE_NM and EVENT_DETAILS_NM are the literal 'Escalated'. The notes
				// and reason code are copied from the task row read above, so the history row
				// keeps the task's state at escalation time.
				sbInsert.append("INSERT INTO TBL_WF_TASK_HISTORY(TID,TASK_ID, ");
				sbInsert.append("ACTION_TYPE_NM, ");
				sbInsert.append("EVENT_DATE_DT, ");
				sbInsert.append("EVENT_DETAILS_NM, NOTES_TX, TASK_REASON_CD) VALUES(?,?,'Escalated',");
				sbInsert.append(this.getSQLFuncFormatDate());
				sbInsert.append(",'Escalated', ?,?)");
				psTask = new LoggableStatement(tid, this.dbCon,sbInsert.toString());
				iCounter = 1;
		    	
				psTask.setInt(iCounter++,tid);
				psTask.setInt(iCounter++,taskId);
				
				psTask.setString(iCounter++,VRMUtility.getCurrentDate());
				// At most 4000 characters of the task notes are copied into the history row.
				psTask.setString(iCounter++,VRMUtility.stringTruncatedToLength(taskNotes,4000));					
				psTask.setString(iCounter++,taskReasonCode);
				
				psTask.executeUpdate();
				psTask.close();
				psTask = null;	
			
			}
		}
				
			catch( Exception unExcep )
		{
			// Every failure, SQL ones included, is logged with the tenancy prefix and rethrown as
			// VermilionFatalException with code 10.
			logManager.error(VRMUtility.getTenancyPrefix(tid) + "Error in updateTaskEscalationDetails() of TaskTableDAO" + unExcep.getMessage(), unExcep);
			throw new VermilionFatalException( VRMUtility.getTenancyPrefix(tid) + "Error in updateTaskEscalationDetails() of TaskTableDAO.", 10, unExcep );		
		}	    
		finally
		{
			
			this.close( rsTask );
			this.close( psTask );
		}
		
	}

	/**
	 * Sets a task's escalation level to the caller's newLevel, whatever the current level is,
	 * unless that level is already 4. No range check is made on newLevel. For example, a task at
	 * level 2 with newLevel 3 ends at level 3 and gets the history text 'Escalated to level 3.'. A
	 * task at level 4 is left unchanged.
	 */
	public void updateManualTaskEscalation(int tid, int taskId, int newLevel)throws VermilionNonFatalException,VermilionFatalException
	{
		logManager.debug("Entering method store().");
		LoggableStatement psTask = null;
		ResultSet rsTask  = null;	
		StringBuilder sbSQL = null;
		StringBuilder sbUpdate = null;
		StringBuilder sbInsert = null;
		int iEscalation_Level = 0;
		String taskNotes = null;
		String taskReasonCode = null;
		int wfeUserID = 0;
		
		try
		{
			sbSQL = new StringBuilder();
			sbUpdate = new StringBuilder();
			sbInsert = new StringBuilder();
			wfeUserID = CoreBD.getUserIdByUserType(tid, UserConstants.USER_TYPE_WFENGINE);
			
			sbSQL.append("SELECT CURRENT_USER_ID, ESCALATION_LEVEL, NOTES_TX, TASK_REASON_CD FROM");
			sbSQL.append(" TBL_WF_TASKS WHERE TID = ? AND TASK_ID = ?");
			
			psTask = new LoggableStatement(tid, this.dbCon, sbSQL.toString());
			
			int iCounter = 1;
			psTask.setInt(iCounter++, tid);
			psTask.setInt(iCounter++, taskId);
			psTask.setFetchSize(1);
			rsTask = psTask.executeQuery();
			
			if(rsTask.next())
			{
				rsTask.getInt("CURRENT_USER_ID");
				iEscalation_Level = rsTask.getInt("ESCALATION_LEVEL");
				taskNotes = rsTask.getString("NOTES_TX");
				taskReasonCode = rsTask.getString("TASK_REASON_CD");
				if(iEscalation_Level == 4)
				{
					logManager.debug("Escalation level for task "+taskId+" is already "+iEscalation_Level);
				}
				else
				{
					// The level is a bind parameter here, so newLevel takes the first placeholder,
					// ahead of the date placeholders.
					sbUpdate.append("UPDATE TBL_WF_TASKS SET ESCALATION_LEVEL = ?, LAST_ESCALATION_TIME = ");
				}
					
			}		
			if( rsTask != null )
			{
				rsTask.close();
			}

			if( psTask != null )
			{
				psTask.close();
			}
			
			if( sbUpdate.length() != 0 )
			{	
				sbUpdate.append(this.getSQLFuncFormatDate());
				sbUpdate.append(", MODIFIEDBY_ID=?");
				sbUpdate.append(", UPT_DT = ");
				sbUpdate.append(this.getSQLFuncFormatDate());
				sbUpdate.append(", LOCKCOUNT = LOCKCOUNT+1");
				sbUpdate.append("  WHERE TID = ? AND TASK_ID = ?");
				logManager.info(sbUpdate.toString());
				psTask = new LoggableStatement(tid, this.dbCon, sbUpdate.toString());	
				iCounter=1;
				psTask.setInt(iCounter++, newLevel);
				psTask.setString(iCounter++, VRMUtility.getCurrentDate());
				psTask.setInt(iCounter++, wfeUserID);
				psTask.setString(iCounter++, VRMUtility.getCurrentDate());
				psTask.setInt(iCounter++, tid);
				psTask.setInt(iCounter++, taskId);	
					
				psTask.executeUpdate();	
				psTask.close();
				psTask = null;
				// A zero or negative newLevel still updates the task row, but no history row is
				// written for it.
				if(newLevel>0){
				sbInsert.append("INSERT INTO TBL_WF_TASK_HISTORY(TID,TASK_ID, ");
				sbInsert.append("ACTION_TYPE_NM, ");
				sbInsert.append("EVENT_DATE_DT, ");
				sbInsert.append("EVENT_DETAILS_NM, NOTES_TX, TASK_REASON_CD) VALUES(?,?,'Escalated',");
				sbInsert.append(this.getSQLFuncFormatDate());
				// newLevel is an int, so only digits and a minus sign can reach this SQL literal.
				// A value of 2 gives the details text 'Escalated to level 2.'.
				sbInsert.append(",'Escalated to level " + newLevel + ".', ?,?)");
				psTask = new LoggableStatement(tid, this.dbCon, sbInsert.toString());
				iCounter = 1;
		    	
				psTask.setInt(iCounter++, tid);
				psTask.setInt(iCounter++, taskId);
				
				psTask.setString(iCounter++, VRMUtility.getCurrentDate());
				psTask.setString(iCounter++, VRMUtility.stringTruncatedToLength(taskNotes, 4000));					
				psTask.setString(iCounter++, taskReasonCode);
				
				psTask.executeUpdate();
				psTask.close();
				psTask = null;
				}
			}
		}
			
		catch( SQLException se)
	{
		logManager.error(VRMUtility.getTenancyPrefix(tid) + "SQL error in updateManualTaskEscalation() of TaskTableDAO" + se.getMessage(), se);
		throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "SQL error in updateManualTaskEscalation() of TaskTableDAO.", 307, se );		
	}
		catch( Exception unExcep )
		{
			logManager.error(VRMUtility.getTenancyPrefix(tid) + "Error in updateManualTaskEscalation() of TaskTableDAO" + unExcep.getMessage(), unExcep);
			throw new VermilionFatalException( VRMUtility.getTenancyPrefix(tid) + "Error in updateManualTaskEscalation() of TaskTableDAO.", 10, unExcep );		
		}	    
		finally
		{
			this.close( rsTask );
			this.close( psTask );
		}
		
	}
	
	/**
	 * Points the WF tasks that refer to the old report instance to the new one,
	 * for tasks of type 13 or 4 whose schedule status is neither 3 nor 6.
	 * */
	public void updateWFTasksWithRegeneratedReportInstance(int tid, int oldReportInstanceId, int newReportInstanceId) throws VermilionFatalException
	{
		LoggableStatement psTask = null;
		try
		{
			StringBuilder sbQry = new StringBuilder();
			
			// REF_ID holds the report instance id. Its SET placeholder comes before the WHERE
			// placeholders, which is why newReportInstanceId is bound first.
			sbQry.append("UPDATE TBL_WF_TASKS ");
			sbQry.append("SET    REF_ID = ? ");
			sbQry.append("WHERE  TID = ? AND REF_ID = ? ");
			
			// Task type codes are appended as quoted literals '13' and '4', so the column is
			// compared against string values, not bound parameters.
			sbQry.append("AND    TASK_TYPE_CD IN (");sbQry.append("'");sbQry.append(13);sbQry.append("'");sbQry.append(",");sbQry.append("'");sbQry.append(4);sbQry.append("'");sbQry.append(") ");
			
			sbQry.append("AND    SCHEDULE_ID IN (SELECT S.SCHEDULE_ID FROM TBL_WF_SCHEDULE S ");
			sbQry.append("                   WHERE S.TID = ? ");
			// Schedules with status '3' or '6' are excluded, so tasks in those schedules keep the
			// old report instance.
			sbQry.append("                   AND S.SCHEDULE_STATUS_CD NOT IN (");sbQry.append("'");sbQry.append(3);sbQry.append("'");sbQry.append(", ");sbQry.append("'");sbQry.append(6);sbQry.append("'");sbQry.append(")) ");
			
			psTask = new LoggableStatement(tid, this.dbCon, sbQry.toString());
			int iCounter = 1;
			psTask.setInt(iCounter++, newReportInstanceId);
			psTask.setInt(iCounter++, tid);
			psTask.setInt(iCounter++, oldReportInstanceId);
			// tid is bound twice: once for the outer task filter and once for the schedule
			// subquery.
			psTask.setInt(iCounter++, tid);
			psTask.executeUpdate();
			psTask.close();
			psTask = null;			
		}
		catch( SQLException se)
		{
			logManager.error(VRMUtility.getTenancyPrefix(tid) + "SQL error in updateWFTasksWithRegeneratedReportInstance() of TaskTableDAO" + se.getMessage(), se);
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "SQL error in updateWFTasksWithRegeneratedReportInstance() of TaskTableDAO.", 307, se );		
		}
		catch( Exception unExcep )
		{
			logManager.error(VRMUtility.getTenancyPrefix(tid) + "Error in updateWFTasksWithRegeneratedReportInstance() of TaskTableDAO" + unExcep.getMessage(), unExcep);
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "Error in updateWFTasksWithRegeneratedReportInstance() of TaskTableDAO.", 10, unExcep );
		}
		finally
		{
			this.close( psTask );
		}
	}

	/**
	 * Lists tasks with auto-notification on in schedules whose status is 2: tasks in status 1 or
	 * 8, plus status 6 tasks of type 16. Each task becomes one TaskData, and its general flag
	 * records whether any email rows exist for it. Returns an empty list when nothing matches.
	 * Errors are raised as VermilionNonFatalException, with code 307 for SQL errors and 10 for
	 * others.
	 */
	public List<TaskData> getOverdueTaskDetails(int tid) throws VermilionNonFatalException,  VermilionFatalException
	{
		logManager.debug("Entering method getOverdueTaskDetails().");
		
		List<TaskData> taskEscDetails = new ArrayList<TaskData>();
		
		LoggableStatement psTask  = null;
		ResultSet rsTask = null;
		
		try
		{
			StringBuilder	sbSQL = new StringBuilder();	
			sbSQL.append("SELECT T.TASK_ID, ");
			sbSQL.append("       T.SCHEDULE_ID, ");
			sbSQL.append("       T.TASK_GROUP_ID, ");
			sbSQL.append("       T.STATUS_CD, ");
			sbSQL.append("       T.EXPECTED_START_DATE_DT, ");
			sbSQL.append("       T.EXPECTED_END_DATE_DT, ");
			sbSQL.append("       T.ESCALATION_LEVEL, ");
			sbSQL.append("       T.LAST_ESCALATION_TIME, ");
			sbSQL.append("       T.ESCALATION_RULES_NUM, ");
			sbSQL.append("       T.AUTO_NOTIFICATION_FG, ");
			sbSQL.append("       T.CURRENT_USER_ID, ");
			sbSQL.append("       T.CURRENT_ROLE_ID, ");
			sbSQL.append("       COUNT(E.TASK_ID) AS EMAIL_COUNT ");
			// The left outer join keeps tasks with no email rows, and these get a count of 0. The
			// schedule is joined by the comma and the SCHEDULE_ID condition in the WHERE clause.
			sbSQL.append("FROM   TBL_WF_TASKS T LEFT OUTER JOIN TBL_WF_EMAIL_TASK_USER E ON E.TID = T.TID AND T.TASK_ID = E.TASK_ID, ");
			sbSQL.append("       TBL_WF_SCHEDULE S ");
			sbSQL.append("WHERE  T.TID = ? ");
			sbSQL.append("AND    S.TID = ? ");
			
			sbSQL.append("AND    S.SCHEDULE_STATUS_CD = ");
			// The fixed status and type codes are written into the SQL text, so only the two tid
			// values are bound.
			final int scheduleStatus = 2;
			sbSQL.append(scheduleStatus);
			sbSQL.append(" ");
			
			sbSQL.append("AND    T.SCHEDULE_ID = S.SCHEDULE_ID ");
			sbSQL.append("AND    T.AUTO_NOTIFICATION_FG = 1 ");
			sbSQL.append("AND    (T.STATUS_CD = 1 ");
			sbSQL.append("        OR T.STATUS_CD = 8 ");
			sbSQL.append("        OR (T.STATUS_CD = ");
			final int taskOverdueStatus = 6;
			sbSQL.append(taskOverdueStatus);
			sbSQL.append(" ");
			
			sbSQL.append("            AND T.TASK_TYPE_CD = ");
			final int taskTypeCd = 16;
			sbSQL.append(taskTypeCd);
			sbSQL.append(")) ");
			
			// Every selected non-aggregate column is repeated here, so that COUNT(E.TASK_ID) is
			// counted per task.
			sbSQL.append("GROUP BY T.TASK_ID, ");
			sbSQL.append("       T.SCHEDULE_ID, ");
			sbSQL.append("       T.TASK_GROUP_ID, ");
			sbSQL.append("       T.STATUS_CD, ");
			sbSQL.append("       T.EXPECTED_START_DATE_DT, ");
			sbSQL.append("       T.EXPECTED_END_DATE_DT, ");
			sbSQL.append("       T.ESCALATION_LEVEL, ");
			sbSQL.append("       T.LAST_ESCALATION_TIME, ");
			sbSQL.append("       T.ESCALATION_RULES_NUM, ");
			sbSQL.append("       T.AUTO_NOTIFICATION_FG, ");
			sbSQL.append("       T.CURRENT_USER_ID, ");
			sbSQL.append("       T.CURRENT_ROLE_ID ");
			
			psTask = new LoggableStatement(tid, this.dbCon, sbSQL.toString());	
			int iCounter = 1;
			psTask.setInt(iCounter++, tid);
			psTask.setInt(iCounter++, tid);
			
			rsTask = psTask.executeQuery();
			
			while(rsTask.next())
			{
				TaskData taskData = new TaskData();
								
				// The task id is stored through setCompId.
				taskData.setCompId(rsTask.getInt("TASK_ID"));
				taskData.setScheduleId(rsTask.getInt("SCHEDULE_ID"));
				taskData.setTaskGroupId(rsTask.getInt("TASK_GROUP_ID"));
				taskData.setTaskStatus(rsTask.getInt("STATUS_CD"));
				taskData.setExpectedStartDate(WFUtility.readDate(rsTask,"EXPECTED_START_DATE_DT"));
				taskData.setExpectedEndDate(WFUtility.readDate(rsTask, "EXPECTED_END_DATE_DT"));
				taskData.setEscalationLevel(rsTask.getInt("ESCALATION_LEVEL"));
				taskData.setEscalationTime(WFUtility.readDate(rsTask, "LAST_ESCALATION_TIME"));
				taskData.setEscalationRules(rsTask.getLong("ESCALATION_RULES_NUM"));
				// Any flag value of 1 or more counts as auto-notification on; the WHERE clause
				// already limits this to 1.
				taskData.setAutoNotification(rsTask.getInt("AUTO_NOTIFICATION_FG")>=1);
				taskData.setCurrentUserId(rsTask.getInt("CURRENT_USER_ID"));
				taskData.setCurrentRoleId(rsTask.getInt("CURRENT_ROLE_ID"));								
				int count = rsTask.getInt("EMAIL_COUNT");
				taskData.setGeneralFlag(count > 0);				
				taskEscDetails.add(taskData);
			}
				
			return taskEscDetails;
		}
		catch(SQLException e) 
		{
			// The message includes the SQL state and the vendor error code to help with diagnosis.
			String msg = VRMUtility.getTenancyPrefix(tid) + "SQL Error in getOverdueTaskDetails() method. " + e.getMessage() + " SQL state: " +e.getSQLState() + ". Error code: " + e.getErrorCode();
			 logManager.error(msg);

				throw new VermilionNonFatalException(msg, 307);
			}
		catch(Exception e)
		{
			String msg = VRMUtility.getTenancyPrefix(tid) + "Exception thrown in getOverdueTaskDetails() method. " + e.getMessage();
			logManager.error(msg);
			 throw new VermilionNonFatalException((msg), 10);
		}
		finally
		{
			// Close failures are swallowed, so they cannot replace the returned list or an
			// exception already being thrown.
			if(rsTask != null){
				try {
					rsTask.close();
				} catch (SQLException se) {}     
	            }
			
			if(psTask != null){
				try {
					psTask.close();
				} catch (SQLException se) {}
			}
		    logManager.debug("Exiting method getOverdueTaskDetails().");
		}
	}
	
	/**
	 * Returns the latest EXPECTED_END_DATE_DT among a schedule's tasks for one event. MAX always
	 * yields one row, holding NULL when no task matches, so the result for that case is whatever
	 * WFUtility.readDate gives for a NULL column. SQLException and ParseException are passed
	 * straight to the caller without wrapping.
	 */
	public Date getTasksLatestEndDate(int tid, int scheduleId, int eventId) throws SQLException, ParseException   
	   {   
	       LoggableStatement psTaskQuery = null; 

	       ResultSet rsTaskQuery = null;  

	       try   
	       {  

	           StringBuilder sbTaskQuery = new StringBuilder();   

	           // The alias keeps the column name EXPECTED_END_DATE_DT, which readDate looks up
	           // below.
	           sbTaskQuery.append("SELECT MAX(EXPECTED_END_DATE_DT) EXPECTED_END_DATE_DT "); 

	   			sbTaskQuery.append("FROM   TBL_WF_TASKS T "); 

	   			sbTaskQuery.append("WHERE  T.TID  = ? "); 

	   			sbTaskQuery.append("AND    T.SCHEDULE_ID = ? "); 
	   			sbTaskQuery.append("AND    T.EVENT_ID = ? ");

	   			psTaskQuery = new LoggableStatement(tid,this.dbCon, sbTaskQuery.toString()); 

	   			int iCounter = 1; 
	   			psTaskQuery.setInt(iCounter++, tid); 
	   			psTaskQuery.setInt(iCounter++, scheduleId); 
	   			psTaskQuery.setInt(iCounter++, eventId); 

	   			rsTaskQuery = psTaskQuery.executeQuery(); 

	   			Date tasksLatestEndDate = null;
				if (rsTaskQuery.next())
				{
					tasksLatestEndDate = WFUtility.readDate(rsTaskQuery, "EXPECTED_END_DATE_DT");
				} 
	           
	           return tasksLatestEndDate;
	       }
		   finally
		   {
			   this.close(rsTaskQuery); 
			   this.close(psTaskQuery); 
		   }
	   }
	
	/**
	 * Collects the distinct EVENT_ID values of one schedule's tasks as Longs, in no fixed order.
	 * Null ids are skipped. A value that is not numeric makes Long.parseLong fail, and like any
	 * other error it is rethrown as VermilionFatalException code 10, without the tenancy prefix.
	 */
	public List<Long> getTasksMISIdsList(int tid, int scheduleId) 
			throws VermilionFatalException
	{
		LoggableStatement psTaskQuery = null;

		ResultSet rsTaskQuery = null; 
		
		List<Long> misEventIds = new ArrayList<Long>();
		try
		{
			StringBuilder sbTaskQuery = new StringBuilder(); 

			sbTaskQuery.append("SELECT DISTINCT(EVENT_ID) ");
			sbTaskQuery.append("FROM   TBL_WF_TASKS T ");
			sbTaskQuery.append("WHERE  T.TID  = ? ");
			sbTaskQuery.append("AND    T.SCHEDULE_ID = ? ");
			
			psTaskQuery = new LoggableStatement(tid, this.dbCon, sbTaskQuery.toString());
			int iCounter = 1;
			psTaskQuery.setInt(iCounter++, tid);
			psTaskQuery.setInt(iCounter++, scheduleId);

			rsTaskQuery = psTaskQuery.executeQuery();

			 String eventId = null;
			while (rsTaskQuery.next())
			{
				// The id is read as a string so that a NULL column can be told apart from 0;
				// getInt would return 0 for both.
				eventId = rsTaskQuery.getString("EVENT_ID");
				if(eventId!=null)
				misEventIds.add(Long.parseLong(eventId));
				
			}
			return misEventIds;
		}
		catch (Exception e)
		{
			throw new VermilionFatalException("Error in getTasksMISIdsList() of TaskTableDAO. Error message: " + e.getMessage(), 10);
		}
		finally
		{
			this.close(rsTaskQuery);
			this.close(psTaskQuery);
		}
	}

}
