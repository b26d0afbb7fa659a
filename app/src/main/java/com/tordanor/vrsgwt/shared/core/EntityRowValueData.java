/*
 * Holds one candidate row of an entity: its numeric row ID, the key value it is stored and matched
 * by, and the description shown beside it. EntitySelectionValueData keeps a list of these and
 * looks them up by row ID or by key.
 */
package com.tordanor.vrsgwt.shared.core;

import java.io.Serializable;

/**
 * Class used to represent the value associated with the EntityRow.
 */
public class EntityRowValueData implements Serializable {
	private static final long serialVersionUID = 1L;

	private int entityRowId;
	private String keyValue;
	private String descValue;

	public int getEntityRowId() {
		return entityRowId;
	}
	public void setEntityRowId(int entityRowId) {
		this.entityRowId = entityRowId;
	}
	public String getKeyValue() {
		return keyValue;
	}
	public void setKeyValue(String keyValue) {
		this.keyValue = keyValue;
	}
	public String getDescValue() {
		return descValue;
	}
	public void setDescValue(String descValue) {
		this.descValue = descValue;
	}
}
