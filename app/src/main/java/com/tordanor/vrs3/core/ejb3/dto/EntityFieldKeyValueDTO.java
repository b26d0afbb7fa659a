/*
 * Adds a keyValueText string to the entity field value holder; every constructor passes its ids on
 * to EntityFieldValueDTO.
 */
package com.tordanor.vrs3.core.ejb3.dto;

public class EntityFieldKeyValueDTO extends EntityFieldValueDTO {

	private static final long serialVersionUID = 1321351L;

	private String keyValueText;

	public EntityFieldKeyValueDTO() {

	}

	public EntityFieldKeyValueDTO(Integer tid) {
		super(tid);

	}

	public EntityFieldKeyValueDTO(int tid, Long entityId, Long entityRowId, Long entityFieldId) {
		super(tid, entityId, entityRowId, entityFieldId);

	}
	
	/**
	 * Only this constructor sets keyValueText; the others leave it null. The text is stored
	 * unchanged, with no length check.
	 */
	public EntityFieldKeyValueDTO(int tid, Long entityId, Long entityRowId, Long entityFieldId,String keyValueText) {
		super(tid, entityId, entityRowId, entityFieldId);
		this.keyValueText=keyValueText;

	}

	public String getKeyValueText() {
		return keyValueText;
	}

	public void setKeyValueText(String keyValueText) {
		this.keyValueText = keyValueText;
	}
}
