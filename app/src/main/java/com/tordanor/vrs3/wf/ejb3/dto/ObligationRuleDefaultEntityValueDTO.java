/*
 * Holds one default entity value for an obligation rule: the rule id, the entity id and row id,
 * the entity code and a key value string. getTid and setTid are overridden to use the tid
 * inherited from VRSUpdateDTO, and this class declares no equals or hashCode of its own.
 */
package com.tordanor.vrs3.wf.ejb3.dto;

import com.tordanor.vrs3.common.ejb3.dto.VRSUpdateDTO;

public class ObligationRuleDefaultEntityValueDTO extends VRSUpdateDTO {

	public static final long serialVersionUID = 1L;

	/**
	 * There is no constructor taking this id, so it is set only through setObligationRuleId.
	 */
	private Long obligationRuleId;
	private Long entityId;
	private Long entityRowId;
	private String entityCode;
	private String entityKeyValue;
	
	@Override
	public Integer getTid() {
		return tid;
	}

	@Override
	public void setTid(Integer tid) {
		this.tid = tid;
	}

	public Long getObligationRuleId() {
		return obligationRuleId;
	}
	
	public void setObligationRuleId(Long obligationRuleId) {
		this.obligationRuleId = obligationRuleId;
	}
	
	public Long getEntityId() {
		return entityId;
	}
	
	public void setEntityId(Long entityId) {
		this.entityId = entityId;
	}
	
	public Long getEntityRowId() {
		return entityRowId;
	}
	
	public void setEntityRowId(Long entityRowId) {
		this.entityRowId = entityRowId;
	}

	public String getEntityCode() {
		return entityCode;
	}

	public void setEntityCode(String entityCode) {
		this.entityCode = entityCode;
	}

	public String getEntityKeyValue() {
		return entityKeyValue;
	}

	public void setEntityKeyValue(String entityKeyValue) {
		this.entityKeyValue = entityKeyValue;
	}
	
}
