/*
 * Builds the task list a user sees. It reads the tenant's tasks once to pick those that pass the
 * caller's filter. Only if any pass does it read them again with their entities and add the parent
 * and child tasks linked through the dependency table, so the caller can draw a tree.
 * findByCriteria drives the whole flow, using helpers inherited from WfTasksHelperDAO to turn rows
 * into TaskData and merge more rows into a map keyed by task ID, while getDependentTaskList
 * supplies the dependency rows. Every result set opened on the way is closed with its statement
 * through close, and the result is written back into the caller's ViewTaskListData.
 */
package com.tordanor.vrs.wf.biz.db;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.wf.biz.data.TaskData;
import com.tordanor.vrs.wf.biz.data.TaskListCriteria;
import com.tordanor.vrs.wf.biz.data.ViewTaskListData;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Provides methods to convert an collection of tasks into a list of tasks that
 * a user should be viewing.
 * 
 */
public class ViewUserTaskListDAO extends WfTasksHelperDAO {

	/**
	 * One logger for the class: debug lines mark method entry and exit, and error lines record
	 * each wrapped exception before it is rethrown.
	 */
	private static Log logManager = LogFactory.getLog( ViewUserTaskListDAO.class );


	/**
	 * Constructor.
	 * 
	 * @param dbCon
	 * @throws VermilionFatalException
	 */
	public ViewUserTaskListDAO( Connection dbCon )
			throws VermilionFatalException {

		// The connection goes to the WfTasksHelperDAO constructor; getDependentTaskList later runs
		// its query on the dbCon field rather than taking a connection argument.
		super( dbCon );
	}

	/**
	 * 
	 * Gets a list of tasks that match the filter criteria from the task and 
	 * schedule tables. The list of tasks that match will also include dependents 
	 * so that the list can then be used to build a display tree.
	 * 
	 * @param tid tenant ID
	 * @param userId the ID of the user whose tasks are being viewed
	 * @param inputTaskLD filter options; receives the resulting task list
	 * @return the input task list data with its component list set
	 * @throws VermilionNonFatalException
	 * @throws VermilionFatalException (e.g. SQLException, ParseException etc.)
	 */
	public ViewTaskListData findByCriteria ( int tid,
							int userId,
							ViewTaskListData inputTaskLD )
			throws VermilionNonFatalException,
			       VermilionFatalException {
		// Used in log text and passed to close so that warnings name the method that opened the
		// result set.
		String methodName = "findByCriteria()";
		logManager.debug("Entering method " + methodName + ".");
		
		// Always set on inputTaskLD before a normal return, even when it stays empty because no
		// task passed the filter.
		ViewCompListData viewTaskList = new ViewCompListData();
		
		// All four start as null so the finally block can call close on each whatever point the
		// try reached; close skips nulls.
		ResultSet rsTasks = null;
		ResultSet rsTaskEntities = null;
		ResultSet rsChildTasks = null;
		ResultSet rsParentTasks = null;
		// Becomes true the first time a task is added to outputTasksHM; a group replacement only
		// happens when a task is already there, so true means the map is not empty, and it gates
		// the second set of queries.
		boolean bDisplayTasksFound = false;
		// Filled only from the final map values, so its order follows HashMap iteration, not
		// database row order.
		ArrayList<ViewCompData> displayTaskCollection = new ArrayList<ViewCompData>();
		// Keyed by the task's comp ID, so a task returned by several rows is kept once; the values
		// put in are TaskData and are cast back when read.
		HashMap <Integer, ViewCompData> outputTasksHM = new HashMap <Integer, ViewCompData>();
		HashMap <Integer, ViewCompData> taskEntitiesHM = new HashMap <Integer, ViewCompData>();
		// Reused across rows, so it is reset to null before each group search to stop a match from
		// an earlier row carrying over.
		TaskData groupTask = null;

		// Establish the user name used by the task filtering.
		userName = inputTaskLD.getUserName();
		
		// SQL, parse and IO failures inside are wrapped in VermilionFatalException with code 10;
		// other exceptions the method declares pass through unwrapped.
		try {		

			/**
			 * Access the task data, but only to determine the includable tasks,
			 * not their associated entities
			 **/
			TaskListCriteria criteria = new TaskListCriteria();
			// The same criteria object is switched to mode 4 later for the second query, so every
			// other setting made here applies to both queries.
			criteria.setQueryMode(1);
			criteria.setScheduleId(-1);
			criteria.setImmediateOnly( inputTaskLD.getImmediateOnly() );
			criteria.setIncludeReady( true );
			criteria.setMyTasksOnly( inputTaskLD.getMyTasksOnly() );
			// The restricting user comes from inputTaskLD, not from the userId argument, which is
			// only used later when entities are merged.
			criteria.setRestrictByUser( inputTaskLD.getUserId() );
			criteria.setNoEmails(false);
			rsTasks = getBasicTaskList(tid, criteria);
			
		    while (rsTasks.next()){
				// Builds a TaskData from the current row; its comp ID becomes the map key below.
				TaskData taskData = processTaskDataResultSet(tid, rsTasks);
		
				//Test to see if this task itself should be included (not in status 5 and not already collected)
				Integer taskId = Integer.valueOf(taskData.getCompId());
				// Rows for tasks with status 5 are skipped, and so is any task ID already in the
				// map, so each task is filtered at most once.
				if ( taskData.getTaskStatus() != 5 &&
				     !outputTasksHM.containsKey(taskId) ) {
					
				// Filter the results based on the input filter option.
					int filterInt = inputTaskLD.getFilterType();
					String filterValue = inputTaskLD.getFilterValue();
					// filterCheck applies the caller's filter type and value to this one task; a
					// false result drops the row before any group handling.
					boolean includeTask = filterCheck( filterInt, filterValue, taskData );

					if ( includeTask ) {
						//Check for hiding group duplicates
						if ( inputTaskLD.getHideGroupDuplicates() &&
						     taskData.getTaskGroupId() > 0 ) {
							groupTask = null;
							for ( ViewCompData viewCompData : outputTasksHM.values() ) {
								TaskData tmpTask = (TaskData) viewCompData;
								if ( tmpTask.getTaskGroupId() == taskData.getTaskGroupId() ) {
									groupTask = tmpTask;
									break;
								}
							}
							// No member of this group has been kept yet, so this task stands for
							// the group.
							if ( groupTask == null ) {
								bDisplayTasksFound = true;
								outputTasksHM.put( taskId, taskData);
							} else {
								//this task is in a group whose task is already in the collection,
								//keep the task with the earlier expected end date (then the lower ID).
								if ( taskData.getExpectedEndDate().before( groupTask.getExpectedEndDate() ) ||
								     ( taskData.getExpectedEndDate().equals( groupTask.getExpectedEndDate() ) &&
								       taskData.getCompId() < groupTask.getCompId() ) ) {
									// Example: task A of a group is in the map and row B of the
									// same group expects to end earlier, so A is removed and B put
									// in; with equal end dates the lower comp ID wins, and a
									// later-ending task is dropped. With hiding on, at most one
									// task per group stays in the map.
									outputTasksHM.remove( Integer.valueOf( groupTask.getCompId() ) );
									outputTasksHM.put( taskId, taskData );
								}
							}
						} else {
							//add the task directly when group duplicates are not hidden
							bDisplayTasksFound = true;
							// Without hiding, or for a task whose group ID is zero or less, every
							// task that passes the filter is kept.
							outputTasksHM.put(taskId, taskData);
						}
					}
				}
		    }
		    
			// The statement is read before the result set is closed, since JDBC may throw when
			// getStatement is called on a closed result set; closing it too releases the statement
			// behind the first query.
			Statement stmtTasks = null;
		    if (rsTasks.getStatement() != null) {
		    	stmtTasks = rsTasks.getStatement();
		    }
		    rsTasks.close();
		    if (stmtTasks != null) {
		    	stmtTasks.close();
		    }
		    // Clearing the variable makes the close call in finally skip this result set instead
		    // of closing it a second time.
		    rsTasks = null;
		    stmtTasks = null;
		
	    	// Then update the list of group task ids
	    	for ( ViewCompData compData : outputTasksHM.values() ) {
				TaskData taskData = (TaskData)compData;
	    		if ( taskData.getTaskGroupId() > 0 ) {
	    			// Only tasks with a group ID above zero get their group's task IDs attached;
	    			// this runs whether or not group duplicates were hidden.
	    			taskData.setGroupTaskIds(getGroupTaskIds( tid, taskData.getTaskGroupId()));
	    		}
	    	}

	    	// Now, if there are actual tasks that match the filter, get the other related task entities,
	    	// plus their dependents so that it can then build a tree of the tasks with children and parents.
			if ( bDisplayTasksFound ) {

				// Retrieve the tasks again, this time together with their entities
				criteria.setQueryMode(4);
				// Entities are merged first, then ancestors, then descendants. The last two
				// helpers each return a map that replaces outputTasksHM, so each step sees the
				// tasks added before it, and these three result sets stay open until the finally
				// block.
				rsTaskEntities = getBasicTaskList(tid, criteria);
				
				// Update the task collection to include the task details
				updateTasksCollectionWithEntities( tid, outputTasksHM, rsTaskEntities, userId );
	
				// Now, it needs to get the parents for each task in the collection
				rsParentTasks = this.getDependentTaskList( tid, 2 );
				
				// Add the parent tasks to the collection
				outputTasksHM = updateTasksCollectionWithDummyAncestors( 
						tid, outputTasksHM, rsParentTasks );
	
				// Now, it needs to get the children for each task in the collection
				rsChildTasks = this.getDependentTaskList( tid, 3 );
				
				// Add the child tasks to the collection
				outputTasksHM = updateTasksCollectionWithDummyDescendants(
						tid, outputTasksHM, rsChildTasks );
				
				// Then add all task collection to the ViewTaskList.
				displayTaskCollection.addAll( outputTasksHM.values() );
			}
			
			// When no task passed the filter this sets an empty list, so the caller gets a list
			// rather than null.
			viewTaskList.setComponents(displayTaskCollection);
			// The result is stored on the caller's own object, which is also the return value.
			inputTaskLD.setCompListData(viewTaskList);
			
		} catch ( SQLException e ) {
			// The message carries the tenancy prefix, SQL state and vendor error code; the
			// original exception is logged here but is not passed to the exception that is thrown.
			String errorMsg = VRMUtility.getTenancyPrefix( tid ) + "SQLException in " + methodName +
	           ". Error Message: " + e.getMessage() + ". SQL state: " + e.getSQLState() + ". Error code: " +
	           e.getErrorCode();
			logManager.error( errorMsg, e );
			throw new VermilionFatalException( errorMsg, 10 );
		} catch ( ParseException e ) {
			String errorMsg = VRMUtility.getTenancyPrefix( tid ) + "ParseException in " + methodName +
		           ". Error Message: " + e.getMessage() + ".";
			logManager.error( errorMsg, e);
			throw new VermilionFatalException( errorMsg, 10 );
		} catch ( IOException e ) {
			String errorMsg = VRMUtility.getTenancyPrefix( tid ) + "IOException in " + methodName +
		           ". Error Message: " + e.getMessage() + ".";
			logManager.error( errorMsg, e);
			throw new VermilionFatalException( errorMsg, 10 );
		} finally {
			// Each close is independent and swallows its own SQLException, so one failure neither
			// stops the others nor hides the exception leaving the try.
			close( tid, methodName, rsTasks );
			close( tid, methodName, rsTaskEntities );
			close( tid, methodName, rsParentTasks );
			close( tid, methodName, rsChildTasks );
		}
		
		logManager.debug("Exiting method " + methodName + ".");
		// Reached only when nothing was thrown; every failure above leaves through a throw.
		return inputTaskLD;
	}

	/**
	 * Gets the tasks of the schedule inputTaskLD.getScheduleInstanceId() that pass its filter,
	 * deleted tasks left out, each with its entities.
	 *
	 * @param tid tenant ID
	 * @param inputTaskLD schedule and filter options; receives the resulting task list
	 * @return the input task list data with its component list set
	 */
	public ViewTaskListData findByScheduleCriteria ( int tid, ViewTaskListData inputTaskLD )
			throws VermilionNonFatalException,
			       VermilionFatalException {
		String methodName = "findByScheduleCriteria()";
		ResultSet rsTasks = null;
		ResultSet rsTaskEntities = null;
		HashMap <Integer, ViewCompData> outputTasksHM = new HashMap <Integer, ViewCompData>();
		userName = inputTaskLD.getUserName();
		try {
			TaskListCriteria criteria = new TaskListCriteria();
			criteria.setQueryMode(1);
			criteria.setScheduleId(inputTaskLD.getScheduleInstanceId());
			criteria.setImmediateOnly( inputTaskLD.getImmediateOnly() );
			criteria.setIncludeReady( true );
			criteria.setNoEmails(false);
			rsTasks = getBasicTaskList(tid, criteria);
			while (rsTasks.next()) {
				TaskData taskData = processTaskDataResultSet(tid, rsTasks);
				if ( taskData.getTaskStatus() != 5 &&
				     filterCheck( inputTaskLD.getFilterType(), inputTaskLD.getFilterValue(), taskData ) ) {
					outputTasksHM.put(Integer.valueOf(taskData.getCompId()), taskData);
				}
			}
			if ( !outputTasksHM.isEmpty() ) {
				criteria.setQueryMode(4);
				rsTaskEntities = getBasicTaskList(tid, criteria);
				updateTasksCollectionWithEntities( tid, outputTasksHM, rsTaskEntities, inputTaskLD.getUserId() );
			}
			ViewCompListData viewTaskList = new ViewCompListData();
			viewTaskList.setComponents(new ArrayList<ViewCompData>(outputTasksHM.values()));
			inputTaskLD.setCompListData(viewTaskList);
		} catch ( SQLException e ) {
			String errorMsg = VRMUtility.getTenancyPrefix( tid ) + "SQLException in " + methodName +
	           ". Error Message: " + e.getMessage() + ". SQL state: " + e.getSQLState() + ". Error code: " +
	           e.getErrorCode();
			logManager.error( errorMsg, e );
			throw new VermilionFatalException( errorMsg, 10 );
		} catch ( ParseException e ) {
			String errorMsg = VRMUtility.getTenancyPrefix( tid ) + "ParseException in " + methodName +
		           ". Error Message: " + e.getMessage() + ".";
			logManager.error( errorMsg, e);
			throw new VermilionFatalException( errorMsg, 10 );
		} catch ( IOException e ) {
			String errorMsg = VRMUtility.getTenancyPrefix( tid ) + "IOException in " + methodName +
		           ". Error Message: " + e.getMessage() + ".";
			logManager.error( errorMsg, e);
			throw new VermilionFatalException( errorMsg, 10 );
		} finally {
			close( tid, methodName, rsTasks );
			close( tid, methodName, rsTaskEntities );
		}
		return inputTaskLD;
	}
	
	/**
	 * Closes a result set and the statement that produced it. Null is ignored and a SQLException
	 * is only logged as a warning, so it can be called from finally blocks.
	 */
	private void close( int tid, String methodName, ResultSet rs ) {
		if ( rs != null )  {
			try {
				// The statement must be fetched while the result set is still open, because
				// getStatement may throw once it is closed.
				Statement stmtTasks = null;
				if (rs.getStatement() != null) {
					stmtTasks = rs.getStatement();
		    	}
		    	rs.close();
		    	if (stmtTasks != null) {
		    		stmtTasks.close();
		    	}
		    	rs = null;
			} catch ( SQLException sqle ) {
				logManager.warn( VRMUtility.getTenancyPrefix( tid ) +
						         "SQLException closing a ResultSet in " + methodName + ".");
			}
		}
	}
	
	/**
	 * Returns an open result set of dependency ID pairs for the tenant; only modes 2 and 3 build a
	 * query. The caller owns the result set and its statement and must close both, as
	 * findByCriteria does through close.
	 */
	protected ResultSet getDependentTaskList(
				int tid, int queryMode )
			throws SQLException, VermilionFatalException {
		
		String methodName = "getDependentTaskList()";
		logManager.debug("Entering method " + methodName + ".");
		// Bind positions count up from 1, one per placeholder in SQL order.
		int iCounter = 1;
		StringBuilder taskSQL = new StringBuilder();

		// Build the query: 2 lists parent tasks, 3 lists child tasks.
		if ( queryMode == 2 ) {
			// Mode 2: the first column is the parent ID and the second the child, and rows are
			// ordered by child so all parents of one child come together.
			taskSQL.append("SELECT D.PARENT_TASK_ID, D.CHILD_TASK_ID ");
			taskSQL.append("FROM TBL_WF_TASKS T, TBL_WF_TASK_DEPENDENCY D, ");
			taskSQL.append(  "     TBL_WF_SCHEDULE S ");
			// The same tid is bound to all three tables so task, dependency and schedule rows come
			// from one tenant.
			taskSQL.append("WHERE T.TID = ? ");
			taskSQL.append("AND D.TID = ? ");
			taskSQL.append("AND S.TID = ? ");
			taskSQL.append( "AND S.SCHEDULE_ID = T.SCHEDULE_ID ");
			taskSQL.append(  "AND S.SCHEDULE_STATUS_CD = 2 ");
			// Joining on the parent side means only the parent task must be in a schedule with
			// status code 2; the child is not checked against TBL_WF_TASKS here.
			taskSQL.append(  "AND T.TASK_ID = D.PARENT_TASK_ID ");
			taskSQL.append("ORDER BY D.CHILD_TASK_ID, D.PARENT_TASK_ID");
		} else if ( queryMode == 3 ) {
			// Mode 3 mirrors mode 2: child ID first, parent second; the child must be in a
			// schedule with status code 2, and rows are grouped by parent.
			taskSQL.append("SELECT D.CHILD_TASK_ID, D.PARENT_TASK_ID ");
			taskSQL.append("FROM TBL_WF_TASKS T, TBL_WF_TASK_DEPENDENCY D, ");
			taskSQL.append(  "     TBL_WF_SCHEDULE S ");
			taskSQL.append("WHERE T.TID = ? ");
			taskSQL.append("AND D.TID = ? ");
			taskSQL.append("AND S.TID = ? ");
			taskSQL.append( "AND S.SCHEDULE_ID = T.SCHEDULE_ID ");
			taskSQL.append(  "AND S.SCHEDULE_STATUS_CD = 2 ");
			taskSQL.append(  "AND T.TASK_ID = D.CHILD_TASK_ID ");
			taskSQL.append("ORDER BY D.PARENT_TASK_ID, D.CHILD_TASK_ID");
		}

		LoggableStatement taskLogStmt = new LoggableStatement(
				tid, dbCon, taskSQL.toString() );
		// The three placeholders are T.TID, D.TID and S.TID in that order, and all get the same
		// tenant ID.
		taskLogStmt.setInt( iCounter++, tid );
		taskLogStmt.setInt( iCounter++, tid );
		taskLogStmt.setInt( iCounter++, tid );
		
		// Return the result set.
		ResultSet rsTasks = taskLogStmt.executeQuery();

		logManager.debug( VRMUtility.getTenancyPrefix( tid ) + "Exiting method " + methodName + ".");
		// Nothing is closed here; closing the statement would end the result set before the caller
		// reads it.
		return rsTasks;
	}

}
