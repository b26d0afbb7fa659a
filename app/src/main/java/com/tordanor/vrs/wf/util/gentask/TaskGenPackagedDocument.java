/*
 * Holds one packaged document as a row-like value: its package definition, obligation and
 * obligation output, the schedule and task created for it, edit notes, a status code, a delivery
 * count and the modifier's id. All values come in through the constructor and can be changed later
 * through setters, with no checks on any of them.
 */
package com.tordanor.vrs.wf.util.gentask;

/**
 * Task Generation Object.  Holds the data of a Package Document
 * and its related Task Instance.
 */
public class TaskGenPackagedDocument {
	
	private int packageDefinitionId;
	private int obligationId;
	private int obligationOutputId;
	private int scheduleId;
	private int taskId;
	private String dataEditNotesTx;
	/**
	 * The status is kept as a raw int code whose meanings are not defined in this class.
	 */
	private int packageDocStatusCd;
	private int deliveryCount;
	private int modifiedbyId;
	
	/**
	 * Takes every field in one call with no defaults or validation, so argument order matters: the
	 * leading int ids, e.g. obligationId and obligationOutputId, are easy to swap unnoticed.
	 */
	public TaskGenPackagedDocument(int packageDefinitionId, int obligationId, int obligationOutputId, 
			int scheduleId, int taskId, String dataEditNotesTx, int packageDocStatusCd, int deliveryCount, int modifiedbyId) {
		super();
		this.packageDefinitionId = packageDefinitionId;
		this.obligationId = obligationId;
		this.obligationOutputId = obligationOutputId;
		this.scheduleId = scheduleId;
		this.taskId = taskId;
		this.dataEditNotesTx = dataEditNotesTx;
		this.packageDocStatusCd = packageDocStatusCd;
		this.deliveryCount = deliveryCount;
		this.modifiedbyId = modifiedbyId;
	}
	
	public int getPackageDefinitionId() {
		return packageDefinitionId;
	}
	public void setPackageDefinitionId(int packageDefinitionId) {
		this.packageDefinitionId = packageDefinitionId;
	}
	public int getObligationId() {
		return obligationId;
	}
	public void setObligationId(int obligationId) {
		this.obligationId = obligationId;
	}
	public int getObligationOutputId() {
		return obligationOutputId;
	}
	public void setObligationOutputId(int obligationOutputId) {
		this.obligationOutputId = obligationOutputId;
	}
	public int getScheduleId() {
		return scheduleId;
	}
	public void setScheduleId(int scheduleId) {
		this.scheduleId = scheduleId;
	}
	public int getTaskId() {
		return taskId;
	}
	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}
	public String getDataEditNotesTx() {
		return dataEditNotesTx;
	}
	public void setDataEditNotesTx(String dataEditNotesTx) {
		this.dataEditNotesTx = dataEditNotesTx;
	}
	public int getPackageDocStatusCd() {
		return packageDocStatusCd;
	}
	public void setPackageDocStatusCd(int packageDocStatusCd) {
		this.packageDocStatusCd = packageDocStatusCd;
	}
	public int getDeliveryCount() {
		return deliveryCount;
	}
	public void setDeliveryCount(int deliveryCount) {
		this.deliveryCount = deliveryCount;
	}
	public int getModifiedbyId() {
		return modifiedbyId;
	}
	public void setModifiedbyId(int modifiedbyId) {
		this.modifiedbyId = modifiedbyId;
	}
}
