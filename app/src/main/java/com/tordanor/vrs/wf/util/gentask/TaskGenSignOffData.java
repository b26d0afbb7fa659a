/*
 * Holds one sign-off assignment: a role, an optional user, the task created for it and a
 * production interval with its unit.
 */
package com.tordanor.vrs.wf.util.gentask;

public class TaskGenSignOffData {
	private int roleId;
	private int userId;
	private int taskId;
	private int productionInterval;
	private String productionIntervalUnit;
	
	/**
	 * Short form with no user: userId becomes 0 and the unit "d", e.g. (4, 2) means role 4 with an
	 * interval of 2 in unit "d".
	 */
	public TaskGenSignOffData(int roleId, int productionDays){
		this(roleId, 0, productionDays,"d");
	}
	public TaskGenSignOffData(int roleId, int userId, int productionDays){
		this(roleId, userId, productionDays, "d");
	}
	/**
	 * taskId is not a constructor argument, so it stays 0 until setTaskId is called.
	 */
	public TaskGenSignOffData(int roleId, int userId, int productionInterval, String productionIntervalUnit){
		this.roleId = roleId;
		this.userId = userId;
		this.productionInterval = productionInterval;
		this.productionIntervalUnit = productionIntervalUnit;
	}
	
	public int getProductionInterval() {
		return productionInterval;
	}
	public void setProductionInterval(int productionDays) {
		this.productionInterval = productionDays;
	}
	public String getProductionIntervalUnit() {
		return productionIntervalUnit;
	}
	public void setProductionIntervalUnit(String productionIntervalUnit) {
		this.productionIntervalUnit = productionIntervalUnit;
	}
	public int getRoleId() {
		return roleId;
	}
	public void setRoleId(int roleId) {
		this.roleId = roleId;
	}
	public int getTaskId() {
		return taskId;
	}
	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}
	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	
}
