/*
 * Pairs a parent task id with a child task id as a value object, so a dependency edge can be kept
 * in hash-based sets and maps where equal pairs collapse into one.
 */
package com.tordanor.vrs.wf.util.gentask;

public class TaskDependencyData 
{
	private int parentTaskId;
	private int childTaskId;
	public TaskDependencyData(int parentTaskId, int childTaskId) {
		this.parentTaskId = parentTaskId;
		this.childTaskId = childTaskId;
	}
	public int getChildTaskId() {
		return childTaskId;
	}
	public void setChildTaskId(int childTaskId) {
		this.childTaskId = childTaskId;
	}
	public int getParentTaskId() {
		return parentTaskId;
	}
	public void setParentTaskId(int parentTaskId) {
		this.parentTaskId = parentTaskId;
	}
	
	@Override public boolean equals(Object oThat) {
		if ( this == oThat ) return true;
		if ( !(oThat instanceof TaskDependencyData) ) return false;
		TaskDependencyData that = (TaskDependencyData)oThat;
		return (this.getParentTaskId() == that.getParentTaskId()) && (this.getChildTaskId() == that.getChildTaskId());
	}
	@Override public int hashCode() {
		// Hashes the joined text, e.g. parent 12 and child 7 give "12~7", which agrees with equals
		// since both use the same two ids.
		return (this.parentTaskId + "~" + this.childTaskId).hashCode();
	}
}
