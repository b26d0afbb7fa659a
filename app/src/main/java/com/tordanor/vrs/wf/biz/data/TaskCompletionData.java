/*
 * Reports one schedule's task progress as three ints: a total task count, a completed task count
 * and the schedule id they belong to. Nothing checks that the completed count stays within the
 * total, or that either count is non-negative.
 */
package com.tordanor.vrs.wf.biz.data;

import com.tordanor.vrs.common.util.SuperData;

import java.io.Serializable;

/**
 * Used to return data regarding a schedule and how many tasks it has and
 * how many are completed.
 */

public class TaskCompletionData extends SuperData implements Serializable 
{
	/**
	 * Exposed as getTotalTasks and setTotalTasks rather than under the field's name, while
	 * ScheduleData exposes its own count as getNoOfTasks.
	 */
	private int iNoOfTasks;
	private int iNoOfTasksCompleted;
	/**
	 * Named getScheduleId and setScheduleId here, whereas ScheduleData spells its accessors
	 * getScheduleID.
	 */
	private int iScheduleId;
	
	/**
	 * Returns the total tasks for this schedule.
	 * 
	 * @return int
	 */
	public int getTotalTasks()
	{
		return iNoOfTasks;
	}

	/**
	 * Sets the iNoOfTasks for this object.
	 * 
	 * @param iTmpTotalTasks The iNoOfTasks to set
	 */
	public void setTotalTasks(int iTmpTotalTasks)
	{
		iNoOfTasks = iTmpTotalTasks;
	}

	/**
	 * Returns the iNoOfTasksCompleted for this object.
	 * 
	 * @return int The iNoOfTasksCompleted.
	 */
	public int getNoOfTasksCompleted()
	{
		return iNoOfTasksCompleted;
	}

	/**
	 * Sets the iNoOfTasksCompleted for this object.
	 * 
	 * @param iTmpTasksCompleted The iNoOfTasksCompleted to set
	 */
	public void setNoOfTasksCompleted(int iTmpTasksCompleted)
	{
		iNoOfTasksCompleted = iTmpTasksCompleted;
	}

	/**
	 * Returns the iScheduleId for this object.
	 * 
	 * @return int The iScheduleId.
	 */
	public int getScheduleId()
	{
		return iScheduleId;
	}

	/**
	 * Sets the iScheduleId for this object.
	 * 
	 * @param iTmpScheduleId The iScheduleId to set
	 */
	public void setScheduleId(int iTmpScheduleId)
	{
		iScheduleId = iTmpScheduleId;
	}

}
