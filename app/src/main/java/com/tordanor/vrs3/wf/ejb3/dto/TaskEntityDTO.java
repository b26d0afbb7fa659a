/*
 * Holds a task id together with an entity id and an entity row id, on top of what VRSUpdateDTO
 * carries. All three fields are Integer and stay null until set.
 */
package com.tordanor.vrs3.wf.ejb3.dto;

import com.tordanor.vrs3.common.ejb3.dto.VRSUpdateDTO;

public class TaskEntityDTO extends VRSUpdateDTO {

    private static final long serialVersionUID = 4413603186728299900L;

    /**
     * These ids are Integer here, while Obligation keeps ENTITY_ID and ENTITY_ROW_ID as Long, so
     * copying values between the two needs a conversion.
     */
    private Integer taskId;
    private Integer entityId;
    private Integer entityRowId;
	/**
	 * @return the taskId
	 */
	public Integer getTaskId() {
		return taskId;
	}
	/**
	 * @param taskId the taskId to set
	 */
	public void setTaskId(Integer taskId) {
		this.taskId = taskId;
	}
	/**
	 * @return the entityId
	 */
	public Integer getEntityId() {
		return entityId;
	}
	/**
	 * @param entityId the entityId to set
	 */
	public void setEntityId(Integer entityId) {
		this.entityId = entityId;
	}
	/**
	 * @return the entityRowId
	 */
	public Integer getEntityRowId() {
		return entityRowId;
	}
	/**
	 * @param entityRowId the entityRowId to set
	 */
	public void setEntityRowId(Integer entityRowId) {
		this.entityRowId = entityRowId;
	}


}
