/*
 * Propagates a workflow task's status change through the task dependency graph in TBL_WF_TASKS and
 * TBL_WF_TASK_DEPENDENCY, and checks a dependency graph for ancestor or descendant links. The
 * public-facing changeStatus builds six prepared statements once and hands them to a recursive
 * overload. That overload walks from a task to the other tasks in its group and to its children.
 * Along the way it updates status, writes a history row, collects the changed tasks and logs an
 * audit event. A shared visited set stops any task from being handled twice. isParent and the two
 * isChild overloads recurse up or down the dependency links and throw a non-fatal exception with
 * code 20001 as soon as the given task id is reached.
 */
package com.tordanor.vrs.wf.biz.db;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.DAOConstants;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.core.util.AuditTrail;
import com.tordanor.vrs.wf.biz.data.TaskData;
import com.tordanor.vrs.wf.util.WFUtility;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TaskTableDAO extends WfTasksHelperDAO {
	private static Log logManager = LogFactory
			.getLog(TaskTableDAO.class);

	/**
	 * Prepares every statement the recursion needs, then starts it at dependencyTaskId.
	 * updatedTasks, visitedTasks and audit are filled by the whole walk, so the caller sees every
	 * touched task when this returns. Any failure, including a SQLException from a nested call, is
	 * logged and rethrown as VermilionFatalException with code 10.
	 */
	private void changeStatus(int tid, int scheduleId, int dependencyTaskId,
			int upstreamTaskStatusChange, ArrayList<TaskData> updatedTasks,
			HashSet<Integer> visitedTasks, AuditTrail audit, TaskData mainTaskData)
			throws VermilionFatalException {

		logManager.debug("Entering method changeStatus().");

		LoggableStatement psTaskStatus = null;
		LoggableStatement psParentAwaitingCorrection = null;
		LoggableStatement psUpdStatus = null;
		LoggableStatement psInsHist = null;
		LoggableStatement psGroupTasks = null;
		LoggableStatement psChildren = null;

		try {
			StringBuilder sbSQL = null;
			
			sbSQL = new StringBuilder();
			sbSQL.append("SELECT STATUS_CD, ");
			sbSQL.append("       TASK_GROUP_ID, ");
			sbSQL.append("       NOTES_TX, ");
			sbSQL.append("       TASK_REASON_CD, ");
			sbSQL.append("       TASK_DESCRIPTION_NM ");
			sbSQL.append("FROM   TBL_WF_TASKS ");
			sbSQL.append("WHERE  TID = ? ");
			sbSQL.append("AND    TASK_ID = ? ");
			psTaskStatus = new LoggableStatement(tid, dbCon, sbSQL.toString());

			sbSQL = new StringBuilder();
			sbSQL.append("SELECT parent.STATUS_CD ");
			sbSQL.append("FROM   TBL_WF_TASKS parent, ");
			sbSQL.append("       TBL_WF_TASK_DEPENDENCY dep ");
			sbSQL.append("WHERE  parent.TID = ? ");
			sbSQL.append("AND    dep.TID = ? ");
			sbSQL.append("AND    dep.CHILD_TASK_ID = ? ");
			sbSQL.append("AND    parent.TASK_ID = dep.PARENT_TASK_ID ");
			// Matches only parents of the given child whose status is 8, so a row means at least
			// one such parent exists.
			sbSQL.append("AND    parent.STATUS_CD = 8");
			psParentAwaitingCorrection = new LoggableStatement(tid, dbCon, sbSQL.toString());

			sbSQL = new StringBuilder();
			sbSQL.append("UPDATE TBL_WF_TASKS SET STATUS_CD = ?, ");
			// Besides setting the status, the update clears ACTUAL_START_DATE_DT. Four parameters
			// are bound later: status, the current date string for the getSQLFuncFormatDate()
			// fragment, then TID and TASK_ID.
			sbSQL.append("ACTUAL_START_DATE_DT = NULL, UPT_DT = ");

			sbSQL.append(getSQLFuncFormatDate() + " ");
			sbSQL.append("WHERE TID = ? AND TASK_ID = ?");
			psUpdStatus = new LoggableStatement(tid, dbCon, sbSQL.toString());

			sbSQL = new StringBuilder();
			sbSQL.append(" INSERT INTO TBL_WF_TASK_HISTORY ");
			sbSQL
					.append(" (TID,TASK_ID,ACTION_TYPE_NM,EVENT_DATE_DT,");
			sbSQL
					.append(" EVENT_DETAILS_NM, NOTES_TX, TASK_REASON_CD) VALUES(?,?,?,");

			// Binds in order TID, TASK_ID, ACTION_TYPE_NM, the event date string,
			// EVENT_DETAILS_NM, NOTES_TX and TASK_REASON_CD.
			sbSQL.append(getSQLFuncFormatDate() + ",?, ?, ?)");
			psInsHist = new LoggableStatement(tid, dbCon, sbSQL.toString());

			sbSQL = new StringBuilder();
			sbSQL.append("SELECT T.SCHEDULE_ID, T.TASK_ID ");
			sbSQL.append("FROM   TBL_WF_TASKS T, ");
			sbSQL.append("       TBL_WF_SCHEDULE S ");
			sbSQL.append("WHERE  T.TID  = ? ");
			sbSQL.append("AND    T.TASK_GROUP_ID = ? ");
			sbSQL.append("AND    T.TASK_ID <> ? ");
			sbSQL.append("AND    S.TID = T.TID ");
			sbSQL.append("AND    S.SCHEDULE_ID = T.SCHEDULE_ID ");
			sbSQL.append("AND    S.SCHEDULE_STATUS_CD = '2'");
			// Finds the other tasks of the same group, excluding the task itself and limited to
			// tasks whose schedule row has SCHEDULE_STATUS_CD '2'.
			psGroupTasks = new LoggableStatement(tid, dbCon, sbSQL.toString());

			sbSQL = new StringBuilder();
			sbSQL
					.append(" SELECT CHILD_TASK_ID FROM TBL_WF_TASK_DEPENDENCY WHERE");
			sbSQL.append(" TID = ? AND PARENT_TASK_ID = ? ");
			psChildren = new LoggableStatement(tid, dbCon, sbSQL.toString());
			// The first task is not reached through a group, so taskGroupChange starts false and
			// its history text omits "Group".
			changeStatus(tid, scheduleId, dependencyTaskId,
					upstreamTaskStatusChange, false, updatedTasks,
					psTaskStatus, psParentAwaitingCorrection, psUpdStatus,
					psInsHist, psGroupTasks, psChildren, visitedTasks,
					audit, mainTaskData);
		} catch (Exception e) {
			logManager.error(VRMUtility
					.getTenancyPrefix(tid)
					+ "Error in TaskTableDAO.changeStatus()"
					+ e.getMessage(), e);
			throw new VermilionFatalException(
					VRMUtility
							.getTenancyPrefix(tid)
							+ "Exception in TaskTableDAO.changeStatus() method. Error Message: "
							+ e.getMessage(), 10, e);
		} finally {
			// The statements are closed only here, after the whole recursion, because every nested
			// call reuses them.
			close(psTaskStatus);
			close(psParentAwaitingCorrection);
			close(psUpdStatus);
			close(psInsHist);
			close(psGroupTasks);
			close(psChildren);
		}
	}

	/**
	 * Handles one task, then recurses into its group peers and its children with the same shared
	 * statements. Each nested call rebinds and re-executes those statements. Every result set is
	 * therefore read fully into a list and closed before recursing, because re-executing a
	 * statement invalidates any open result set from it. scheduleId is used only to label entries
	 * added to updatedTasks.
	 */
	private void changeStatus(int tid, int scheduleId, int dependencyTaskId,
			int upstreamTaskStatusChange, boolean taskGroupChange,
			ArrayList<TaskData> updatedTasks,
			PreparedStatement psTaskStatus,
			PreparedStatement psParentAwaitingCorrection,
			PreparedStatement psUpdStatus, PreparedStatement psInsHist,
			PreparedStatement psGroupTasks, PreparedStatement psChildren,
			HashSet<Integer> visitedTasks, AuditTrail audit, TaskData mainTaskData) throws Exception {

		logManager.debug("Entering method changeStatus().");

		ResultSet rs = null;

		int iCounter = 1;

		// Skip tasks that have already been processed.
		if (visitedTasks.contains(dependencyTaskId)) {
			return;
		}
		
		visitedTasks.add(dependencyTaskId);

		try {
			// Get the current status of the task.
			psTaskStatus.setInt(iCounter++, tid);
			psTaskStatus.setInt(iCounter++, dependencyTaskId);
			psTaskStatus.setFetchSize(1);
			rs = psTaskStatus.executeQuery();
			int iStatus = 0;
			int iTaskGroupId = 0;
			String taskNotes = null;
			String taskReasonCode = null;
			String taskDescription = null;
			// If no row matches, iStatus and iTaskGroupId stay 0 and the notes, reason and
			// description stay null.
			if (rs.next()) {
				iStatus = rs.getInt("STATUS_CD");
				iTaskGroupId = rs.getInt("TASK_GROUP_ID");
				taskNotes = rs.getString("NOTES_TX");
				taskReasonCode = rs.getString("TASK_REASON_CD");
				taskDescription = emptyStringToNull(rs.getString("TASK_DESCRIPTION_NM"));
			}
			rs.close();
			rs = null;
			
			// When a pending status is propagated, check whether a parent of this
			// task is awaiting correction; such a task is left unchanged.
			boolean parentAwaitingCorrection = false;
			// The parent check runs only when upstreamTaskStatusChange is 1, not for 2 or 8. In
			// those cases parentAwaitingCorrection stays false.
			if (upstreamTaskStatusChange == 1) {
				iCounter = 1;
				psParentAwaitingCorrection.setInt(iCounter++, tid);
				psParentAwaitingCorrection.setInt(iCounter++, tid);
				psParentAwaitingCorrection.setInt(iCounter++, dependencyTaskId);
				psParentAwaitingCorrection.setFetchSize(1);
				rs = psParentAwaitingCorrection.executeQuery();
				if (rs.next()) {
					// This task has a parent task that is in Awaiting Correction status.
					// This task should not be changed.
					parentAwaitingCorrection = true;
				}
				rs.close();
				rs = null;
			}

			boolean taskStatusUpdated = false;
			// Tasks in status 3 or 5 are never updated here. Their children are still visited
			// below.
			if (iStatus != 3
				&& iStatus != 5) {

				// Example: a change of 1 or 2 updates a task unless it is already 1, so status 2
				// becomes 1. A change of 8 updates unless the task is already 8 or is 4. Any other
				// upstream value updates nothing.
				if (!parentAwaitingCorrection
						&& ((upstreamTaskStatusChange == 1 || upstreamTaskStatusChange == 2)
						&& iStatus != 1 
						|| upstreamTaskStatusChange == 8 
						&& iStatus != 8
						&& iStatus != 4)) {

					if (upstreamTaskStatusChange == 1 || upstreamTaskStatusChange == 2) {
						// Change task status to pending
						iCounter = 1;
						// Both upstream values 1 and 2 store status 1.
						psUpdStatus.setInt(iCounter++, 1);
						psUpdStatus.setString(iCounter++, VRMUtility
								.getCurrentDate());
						psUpdStatus.setInt(iCounter++, tid);
						psUpdStatus.setInt(iCounter++, dependencyTaskId);
						psUpdStatus.executeUpdate();
						
						// Insert task history.
						iCounter = 1;
						psInsHist.setInt(iCounter++, tid);
						psInsHist.setInt(iCounter++, dependencyTaskId);
						psInsHist.setString(iCounter++, "Status Changed");
						psInsHist.setString(iCounter++, VRMUtility.getCurrentDate());
						if (taskGroupChange) {
							psInsHist.setString(iCounter++, "Group Status Changed to Pending");
						} else {
							psInsHist.setString(iCounter++, "Status Changed to Pending");
						}
						psInsHist.setString(iCounter++, taskNotes);
						psInsHist.setString(iCounter++, taskReasonCode);
						psInsHist.executeUpdate();
		
						// Only scheduleId and compId are set on the record the caller receives.
						TaskData updatedTaskData = new TaskData();
						updatedTaskData.setScheduleId(scheduleId);
						updatedTaskData.setCompId(dependencyTaskId);
						updatedTasks.add(updatedTaskData);
						
						// The old status text comes from the status read above, and the new one
						// from the code just written.
						audit.modifyWFTaskStatusEvent(
								mainTaskData.getUserId(),
								mainTaskData.getStrClientHost(),
								mainTaskData.getStrClientIPAddress(),
								dependencyTaskId, 
								"", 
								taskDescription,
								WFUtility.getTaskStatusDesc(iStatus),
								WFUtility.getTaskStatusDesc(1),
								false);
						
						taskStatusUpdated = true;
					} else if (upstreamTaskStatusChange == 8) {
						// Change task status to awaiting correction
						iCounter = 1;
						psUpdStatus.setInt(iCounter++, 8);
						psUpdStatus.setString(iCounter++, VRMUtility
								.getCurrentDate());
						psUpdStatus.setInt(iCounter++, tid);
						psUpdStatus.setInt(iCounter++, dependencyTaskId);
						psUpdStatus.executeUpdate();
		
						// Insert task history.
						iCounter = 1;
						psInsHist.setInt(iCounter++, tid);
						psInsHist.setInt(iCounter++, dependencyTaskId);
						psInsHist.setString(iCounter++, "Status Changed");
						psInsHist.setString(iCounter++, VRMUtility.getCurrentDate());
						if (taskGroupChange) {
							psInsHist.setString(iCounter++, "Group Status Changed to Awaiting Correction");
						} else {
							psInsHist.setString(iCounter++, "Status Changed to Awaiting Correction");
						}
						psInsHist.setString(iCounter++, taskNotes);
						psInsHist.setString(iCounter++, taskReasonCode);
						psInsHist.executeUpdate();
		
						TaskData updatedTaskData = new TaskData();
						updatedTaskData.setScheduleId(scheduleId);
						updatedTaskData.setCompId(dependencyTaskId);
						updatedTasks.add(updatedTaskData);
						
						audit.modifyWFTaskStatusEvent(
								mainTaskData.getUserId(),
								mainTaskData.getStrClientHost(),
								mainTaskData.getStrClientIPAddress(),
								dependencyTaskId, 
								"", 
								taskDescription,
								WFUtility.getTaskStatusDesc(iStatus),
								WFUtility.getTaskStatusDesc(8),
								false);
						
						taskStatusUpdated = true;
					}
					
					// Group peers are handled only when this task actually changed and belongs to
					// a group, that is, when its group id is above 0.
					if (taskStatusUpdated && iTaskGroupId > 0) {
						// Look for other scheduled tasks in the same group
						// and set the same status.
						iCounter = 1;
						psGroupTasks.setInt(iCounter++, tid);
						psGroupTasks.setInt(iCounter++, iTaskGroupId);
						psGroupTasks.setInt(iCounter++, dependencyTaskId);
		
						ArrayList<Integer> scheduleIds = new ArrayList<Integer>();
						ArrayList<Integer> taskIds = new ArrayList<Integer>();
						// The peers are collected before recursing because the recursive calls
						// re-execute psGroupTasks.
						rs = psGroupTasks.executeQuery();
						while (rs.next()) {
							scheduleIds.add(rs.getInt("SCHEDULE_ID"));
							taskIds.add(rs.getInt("TASK_ID"));
						}
						rs.close();
						rs = null;
		
						for (int i = 0; i < scheduleIds.size(); i++) {
							// Each peer is recorded under its own schedule id, and taskGroupChange
							// true switches its history text to the group wording.
							changeStatus(tid, 
									     scheduleIds.get(i), 
									     taskIds.get(i),
									     upstreamTaskStatusChange, 
									     true, 
									     updatedTasks,
									     psTaskStatus,
									     psParentAwaitingCorrection, 
									     psUpdStatus,
									     psInsHist, 
									     psGroupTasks, 
									     psChildren,
									     visitedTasks,
									     audit,
									     mainTaskData);
						}
					}
				}
			}
			
			// Unless a parent task is awaiting correction, or an awaiting correction
			// change reaches a task in status 4, apply the same change to the children.
			if (!parentAwaitingCorrection
				&& !(upstreamTaskStatusChange == 8 && iStatus == 4)) {
				iCounter = 1;
				psChildren.setInt(iCounter++, tid);
				psChildren.setInt(iCounter++, dependencyTaskId);
	
				ArrayList<Integer> taskIds = new ArrayList<Integer>();
				rs = psChildren.executeQuery();
				while (rs.next()) {
					taskIds.add(rs.getInt("CHILD_TASK_ID"));
				}
				rs.close();
				rs = null;
	
				for (int i = 0; i < taskIds.size(); i++) {
					// Children keep the schedule id of the task they were reached from.
					changeStatus(tid, 
							     scheduleId, 
							     taskIds.get(i),
							     upstreamTaskStatusChange, 
							     false, 
							     updatedTasks,
							     psTaskStatus,
							     psParentAwaitingCorrection, 
							     psUpdStatus,
							     psInsHist, 
							     psGroupTasks, 
							     psChildren,
							     visitedTasks,
							     audit,
							     mainTaskData);
				}
			}
		} finally {
			// Closes any result set left open when an exception interrupts a read.
			close(rs);
		}
	}
	
	/**
	 * Walks upward from iTaskId through every ancestor. If any ancestor equals iDependencyId, it
	 * throws VermilionNonFatalException with code 20001. It returns normally when none matches,
	 * including when the task has no parents.
	 */
	private void isParent(int tid,int iTaskId, int iDependencyId)throws VermilionNonFatalException, VermilionFatalException{
			
		LoggableStatement psCheckTask = null;
		ResultSet rsCheckTask = null;
		int iCounter=1;
		int iparentId = 0;
		StringBuilder sbQuery = new StringBuilder();
		ViewCompListData taskLD = new ViewCompListData();
		ViewCompData taskData = null;
		try {
				sbQuery.append("SELECT PARENT_TASK_ID FROM TBL_WF_TASK_DEPENDENCY ");
				sbQuery.append(" WHERE TID = ? AND CHILD_TASK_ID=?");
				psCheckTask = new LoggableStatement(tid, dbCon, sbQuery.toString());
				psCheckTask.setInt(iCounter++, tid);
				psCheckTask.setInt(iCounter++, iTaskId);
							
				rsCheckTask = psCheckTask.executeQuery();
				while(rsCheckTask.next()){
					taskData = new ViewCompData();
					iparentId = rsCheckTask.getInt("PARENT_TASK_ID");
					// Example: with links 5→7 and 7→9, isParent(tid, 9, 5) finds parent 7,
					// recurses on 7, finds 5 and throws.
					if(iparentId == iDependencyId){
						throw new VermilionNonFatalException(
									new StringBuilder()
											.append(VRMUtility.getTenancyPrefix(tid))
											.append("SQLException in: isParent() method of  com.tordanor.vrs.wf.biz.db.TaskTableDAO ")
											.append(" for Task Id [")
											.append(iTaskId).append("]")
											.toString(), 20001);
						
					}else{						
						taskData.setCompId(iparentId);
						taskLD.add(taskData);
						taskData = null;
					}
				}
				// Both the result set and the statement are released before recursing, so each
				// level holds no open cursor while deeper levels run. Nulling them keeps the
				// finally block from closing them again.
				rsCheckTask.close();
				rsCheckTask = null;
				psCheckTask.close();
				psCheckTask = null;
				// Each collected parent is checked in turn, so the walk covers all branches above
				// the task.
				for(int iCount = 0;iCount< taskLD.getSize(); iCount++){
					int itaskId = taskLD.getCompAt(iCount).getCompId();
					isParent(tid,itaskId,iDependencyId);//recursive
				}
		}catch(SQLException e){
			// A child record found error is reported as non-fatal.
			if (isThisSQLError(DAOConstants.SQL_CHILD_RECORD_FOUND, e)) {
				// A child-record-found SQL error is logged at info level only and surfaces as
				// non-fatal code 20001, the same code as a match.
				logManager.info(new StringBuilder()
						.append(VRMUtility.getTenancyPrefix(tid))
						.append("SQLException in: isParent() method of TaskTableDAO for [").append(iTaskId).append("]")
						.append("; ERROR: ").append(e.getMessage())
						.append("; STATE: ").append(e.getSQLState())
						.append("; CODE: [").append(e.getErrorCode()).append("]")
						.toString());
				throw new VermilionNonFatalException(
						new StringBuilder()
								.append(VRMUtility.getTenancyPrefix(tid))
								.append("SQLException in: isParent() method of  com.tordanor.vrs.wf.biz.db.TaskTableDAO ")
								.append(" for TaskId [").append(iTaskId).append("]")
								.append("Error Message: ")
								.append(e.getMessage()).append("SQL state: ")
								.append(e.getSQLState()).append(
										"Error code: [").append(e.getErrorCode()).append("]")
								.toString(), 20001);
			}
			// Any other SQL error becomes fatal with code 307. A VermilionNonFatalException thrown
			// by a match is not a SQLException, so it passes through unchanged.
			logManager.error(VRMUtility.getTenancyPrefix(tid)
					+ "SQLException in: isParent() method of com.tordanor.vrs.wf.biz.db.TaskTableDAO "
					+ "Error Message: " + e.getMessage() + "SQL state: "
					+ e.getSQLState() + "Error code: [" + e.getErrorCode() + "]", e);
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid)
					+ "SQL Error while in isParent() com.tordanor.vrs.wf.biz.db.TaskTableDAO "
					+ "Error Message: "+ e.getMessage() + "SQL state: "
					+ e.getSQLState()+ "Error code: [" + e.getErrorCode() + "]",
					307);
		}finally{
			close(rsCheckTask);
			close(psCheckTask);
		}
	}
	
	/**
	 * Mirror of isParent that walks downward. It reads each task's children from the database and
	 * throws VermilionNonFatalException with code 20001 when any descendant of iTaskId equals
	 * iDependentId.
	 */
	private void isChild(int tid,int iTaskId, int iDependentId)throws VermilionNonFatalException, VermilionFatalException{
		
		LoggableStatement psCheckTask = null;
		ResultSet rsCheckTask = null;
		int iCounter=1;
		int iChildId = 0;
		StringBuilder sbQuery = new StringBuilder();
		ViewCompListData taskLD = new ViewCompListData();
		ViewCompData taskData = null;
		try {
				sbQuery.append("SELECT CHILD_TASK_ID FROM TBL_WF_TASK_DEPENDENCY ");
				sbQuery.append(" WHERE TID = ? AND PARENT_TASK_ID=?");
				psCheckTask = new LoggableStatement(tid, dbCon, sbQuery.toString());
				psCheckTask.setInt(iCounter++, tid);
				psCheckTask.setInt(iCounter++, iTaskId);
			
				rsCheckTask = psCheckTask.executeQuery();
				while(rsCheckTask.next()){
					taskData = new ViewCompData();
					iChildId = rsCheckTask.getInt("CHILD_TASK_ID");
					// Example: with links 2→4 and 4→6, isChild(tid, 2, 6) finds child 4, recurses
					// on 4, finds 6 and throws.
					if(iChildId == iDependentId){

						throw new VermilionNonFatalException(
								new StringBuilder()
										.append(VRMUtility.getTenancyPrefix(tid))
										.append("SQLException in: isChild() method of TaskTableDAO ")
										.append(" for Task Id [")
										.append(iTaskId).append("]")
										.toString(), 20001);

					}else{
						taskData.setCompId(iChildId);
						taskLD.add(taskData);
						taskData = null;
					}
				}			
				// The cursor and statement are closed before recursing, so nested calls don't hold
				// them open.
				rsCheckTask.close();
				rsCheckTask = null;
				psCheckTask.close();
				psCheckTask = null;
			
				// Recurses into every child collected at this level, one branch at a time.
				for(int iCount = 0;iCount< taskLD.getSize(); iCount++){
					int itaskId = taskLD.getCompAt(iCount).getCompId();
					isChild(tid,itaskId,iDependentId);//recursive
					
				}
			
		} catch(SQLException e){
			// A child record found error is reported as non-fatal.
			if (isThisSQLError(DAOConstants.SQL_CHILD_RECORD_FOUND, e)) {
				// As in isParent, this SQL error maps to non-fatal code 20001, and any other SQL
				// error maps to fatal code 307 below.
				logManager.info(new StringBuilder()
						.append(VRMUtility.getTenancyPrefix(tid))
						.append("SQLException in: isChild() method of TaskTableDAO for [")
						.append(iTaskId).append("]")
						.append("Error Message: ").append(e.getMessage()).append("SQL state: ")
						.append(e.getSQLState()).append("Error code: [").append(e.getErrorCode())
						.append("]").toString());
				throw new VermilionNonFatalException(
						new StringBuilder()
								.append(VRMUtility.getTenancyPrefix(tid))
								.append("SQLException in: isChild() method of  com.tordanor.vrs.wf.biz.db.TaskTableDAO ")
								.append(" for TaskId [").append(iTaskId).append("]")
								.append("Error Message: ").append(e.getMessage()).append("SQL state: ")
								.append(e.getSQLState()).append("Error code: [").append(e.getErrorCode())
								.append("]").toString(), 20001);
			}
			logManager.error(VRMUtility.getTenancyPrefix(tid)
					+ "SQLException in: isChild() method of com.tordanor.vrs.wf.biz.db.TaskTableDAO "
					+ "Error Message: " + e.getMessage() + "SQL state: "
					+ e.getSQLState() + "Error code: [" + e.getErrorCode() + "]", e);
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid)
					+ "SQL Error while in isChild() com.tordanor.vrs.wf.biz.db.TaskTableDAO "
					+ "Error Message: "+ e.getMessage() + "SQL state: "
					+ e.getSQLState()+ "Error code: [" + e.getErrorCode() + "]",
					307);
		}finally{
			close(rsCheckTask);
			close(psCheckTask);
		}
	}
	
	/**
	 * Performs the same downward search as the database isChild, but over an in-memory map, so it
	 * issues no SQL.
	 */
	private void isChild(int tid, Map<Integer, Map<Integer, Set<Integer>>> scheduleTaskDependencies, int iTaskId, int iDependentId)
			throws VermilionNonFatalException, VermilionFatalException {
		// Check whether iDependentId is a child of the task at any level below it.
		
		Map<Integer, Set<Integer>> childrenMap = 
				scheduleTaskDependencies.get(0);
		// The children map is read from the entry under key 0 and maps a task id to its child ids.
		// That entry must be present. A task with no entry simply has no children here.
		Set<Integer> children = childrenMap.get(iTaskId);
		
		if (children != null) {
			for (int iChildId : children) {
				if (iChildId == iDependentId) {
					throw new VermilionNonFatalException(
						new StringBuilder()
							.append(VRMUtility.getTenancyPrefix(tid))
							.append("SQLException in: isChild() method of TaskTableDAO ")
							.append(" for Task Id [").append(iTaskId)
							.append("]").toString(), 20001);
				}
				// The search is depth-first. It throws on the first match and otherwise returns
				// once every branch is exhausted.
				isChild(tid, scheduleTaskDependencies, iChildId, iDependentId);
			}
		}
	}
}
