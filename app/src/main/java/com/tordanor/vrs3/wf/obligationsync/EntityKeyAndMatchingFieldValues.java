/*
 * Plain mutable holder that ties a tenant id to an entity id, an entity row id, a key text and a
 * matching-field text, with no logic beyond getters and setters.
 */
package com.tordanor.vrs3.wf.obligationsync;

public class EntityKeyAndMatchingFieldValues {
	private int tid;
	/**
	 * Boxed Long, so an unset id stays null, while tid defaults to 0.
	 */
	private Long entityId;
	private Long entityRowId;
	private String keyValueText;
	private String matchingFieldValueText;
	
	
	public int getTid() {
		return tid;
	}
	public void setTid(int tid) {
		this.tid = tid;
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
	public String getKeyValueText() {
		return keyValueText;
	}
	public void setKeyValueText(String keyValueText) {
		this.keyValueText = keyValueText;
	}
	public String getMatchingFieldValueText() {
		return matchingFieldValueText;
	}
	public void setMatchingFieldValueText(String matchingFieldValueText) {
		this.matchingFieldValueText = matchingFieldValueText;
	}
}
