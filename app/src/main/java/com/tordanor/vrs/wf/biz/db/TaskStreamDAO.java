/*
 * Builds a dependency stream for one workflow task. It looks up the task's schedule, loads every
 * task of that schedule into a map keyed by component id, and then extends that map through the
 * inherited ancestor or descendant walk, chosen by the input's permission value. The output list
 * starts with the initial task, followed by the components returned by getStreamDependencies. All
 * task queries go through the inherited getBasicTaskList, driven by one TaskListCriteria object
 * whose query mode is switched between calls.
 */
package com.tordanor.vrs.wf.biz.db;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.wf.biz.data.TaskData;
import com.tordanor.vrs.wf.biz.data.TaskListCriteria;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.util.Collection;
import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class provides tasks stream view.
 */
public class TaskStreamDAO
  extends WfTasksHelperDAO
{
  private static Log logManager = LogFactory.getLog(TaskStreamDAO.class);
  
  /**
   * Creates a new instance of TaskStreamDAO.
   * 
   * @param dbCon DB Connection
   * @throws VermilionFatalException if call to parent constructor fails
   */
  public TaskStreamDAO(Connection dbCon) throws VermilionFatalException
  {
    super(dbCon);
  }
  
  /**
   * Given tid, and input task data, this method would find tasks stream data from the database.
   * @param tid The tenant id.
   * @param inputTaskData An input task data.
   * @return A ViewCompListData object.
   * @throws VermilionFatalException If database operation fails.
   */
  public ViewCompListData findByCriteria(int tid, TaskData inputTaskData)
    throws VermilionFatalException
  {
    String methodName = "findByCriteria()";
    logManager.debug("Entering method " + methodName + ".");
    
    ResultSet rsTasks = null;
    
    LoggableStatement psGetSchedId = null;
    ResultSet rsGetSchedId = null;
    
    ResultSet rsTaskDeps = null;
    
    int initialTaskId = inputTaskData.getCompId();
    // The input's permission field is reused as the stream selector tested further down.
    int iStream = inputTaskData.getPermission();
    
    //Taskdata, all tasks data, will be in the same schedule as the initial taskid.
    
    ViewCompListData initialTaskDependencyLD = null;
    ViewCompListData finalTaskOutputLD = new ViewCompListData();
    
    initialTaskDependencyLD = new ViewCompListData();
    // The input object is changed here: it receives a fresh, empty dependency list before any
    // query runs.
    inputTaskData.setTaskDependencyData(initialTaskDependencyLD);
    
    // Sets the inherited userName field from the input before the inherited helper queries run.
    userName = inputTaskData.getUserName();
    
    HashMap<Integer, ViewCompData> masterTasksHM = new HashMap();
    ViewCompData masterTaskData = null;
    
    Collection<ViewCompData> childrenOfPotentialWinner = null;
	
	try
	{
		//Get the schedule id for the given task.
		String sSQL = "SELECT SCHEDULE_ID FROM TBL_WF_TASKS WHERE TID = ? AND TASK_ID = ? ";
		
		psGetSchedId = new LoggableStatement(tid, dbCon, sSQL);
		
		int iCounter = 1;
		psGetSchedId.setInt(iCounter++, tid);
		psGetSchedId.setInt(iCounter++, initialTaskId);
		
		rsGetSchedId = psGetSchedId.executeQuery();
		
		int iScheduleId = 0;
		
		// If several rows come back, the last SCHEDULE_ID read wins; with no rows the id stays 0.
		while( rsGetSchedId.next() )
		{
			iScheduleId = rsGetSchedId.getInt( "SCHEDULE_ID" );
		}
		
		// The lookup is closed as soon as it is read, before the larger queries start; the finally
		// block passes it to close() again.
		rsGetSchedId.close();
		psGetSchedId.close();
		
		// A missing schedule aborts with code 10. This exception type is not among the catches
		// below, so it reaches the caller unchanged after the finally block runs.
		if( iScheduleId == 0 )
			throw new VermilionFatalException( VRMUtility.getTenancyPrefix(tid) + "Schedule not found for task " + initialTaskId, 
					10);
		
		TaskListCriteria criteria = new TaskListCriteria();
		
		// The same criteria object is reused, and only the query mode changes for the dependency
		// query, so the schedule and the flags set here apply to both queries.
		criteria.setQueryMode( 1 );
		criteria.setScheduleId( iScheduleId );
		criteria.setImmediateOnly( false );
		criteria.setIncludeReady( false );
		criteria.setMyTasksOnly( false );
		criteria.setRestrictByUser( -1 );
		criteria.setNoEmails( false );
		
		rsTasks = getBasicTaskList( tid, criteria );
			
		while( rsTasks.next() )
		{
			masterTaskData = processTaskDataResultSet(tid, rsTasks);
			
			//HashMap.put replaces any pre-existing entry with the same key.
			
			masterTasksHM.put( new Integer( masterTaskData.getCompId() ), masterTaskData );
		}
		
		//Stream 1 walks the ancestors of the task; any other value walks its descendants.
		if( iStream == 1 )
		{
			criteria.setQueryMode( 2 );
			// The mode 2 result goes to the ancestor walk and the mode 3 result below goes to the
			// descendant walk; each walk returns the map used from then on.
			rsTaskDeps = getBasicTaskList( tid, criteria );
			masterTasksHM = updateTasksCollectionWithAncestors(tid, 
					masterTasksHM, rsTaskDeps);
		}
		else
		{
			criteria.setQueryMode( 3 );
			rsTaskDeps = getBasicTaskList( tid, criteria );
			masterTasksHM = updateTasksCollectionWithDescendants(tid, 
					masterTasksHM, rsTaskDeps);
		}
		
		// If the initial task was not among the schedule's rows, get returns null and that null is
		// passed to add as the first element.
		finalTaskOutputLD.add( masterTasksHM.get( new Integer(initialTaskId) ));
		
		childrenOfPotentialWinner = getStreamDependencies( initialTaskId, masterTasksHM );
		finalTaskOutputLD.addComponents( childrenOfPotentialWinner );
	}
	catch(SQLException e)
	{
		// The SQL state and vendor code are appended so that both the log and the wrapped message
		// carry the driver's diagnostics.
		String errorMsg = VRMUtility.getTenancyPrefix(tid) + "SQLException in " + methodName + ". ERROR: " + e.getMessage() + "; STATE: " + e.getSQLState() + "; CODE: " + e.getErrorCode();
		logManager.error(errorMsg, e);
		throw new VermilionFatalException(errorMsg, 10);
	}
	catch(ParseException e)
	{
		String errorMsg = VRMUtility.getTenancyPrefix(tid) + "ParseException in " + methodName + ". ERROR: " + e.getMessage();
		logManager.error(errorMsg, e);
		throw new VermilionFatalException(errorMsg, 10);
	}
	catch(IOException e)
	{
		String errorMsg = VRMUtility.getTenancyPrefix(tid) + "IOException in " + methodName + ". Error Message: " + e.getMessage() + ".";
		logManager.error(errorMsg, e);
		throw new VermilionFatalException(errorMsg, 10);
	}
	finally
	{
		Statement psTasks1 = null;
		// The statement is taken from the result set before the set is closed, because asking a
		// closed result set for its statement raises an SQLException.
		try{ if(rsTasks != null && rsTasks.getStatement() != null){psTasks1 = rsTasks.getStatement();} }catch(SQLException sqle){}
		close(rsTasks);
		close(psTasks1);
		
		Statement psTaskDeps1 = null;
		try{ if(rsTaskDeps != null && rsTaskDeps.getStatement() != null){psTaskDeps1 = rsTaskDeps.getStatement();} }catch(SQLException sqle){}
		close(rsTaskDeps);
		close(psTaskDeps1);
		
		close(rsGetSchedId);
		close(psGetSchedId);
	}
	
	logManager.debug("Exiting method " + methodName + ".");
    return finalTaskOutputLD;
  }
}
