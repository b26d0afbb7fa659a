/*
 * Immutable pair of an entity code and its numeric id, used as one column of an EntityList; no
 * setters exist, so a record never changes after construction.
 */
package com.tordanor.vrs.dgs.api;

import java.io.Serializable;

public class EntityRecord  implements Serializable {
	private static final long serialVersionUID = -821647795192136017L;
	private String entityCode;
	private int entityId;

	public EntityRecord(String entityCode, int entityId) {
		this.entityCode=entityCode;
		this.entityId=entityId;
	}

	/**
	 * Print out the EntityRecord (id and code) for debugging purposes
	 */
	@Override
	public String toString() {
		StringBuilder entityOutput = new StringBuilder();
			entityOutput.append(" Entity Id = "+getEntityId());
			// The trailing newline puts each record on its own line in EntityList.toString.
			entityOutput.append(" Entity Code = "+getEntityCode()+"\n");
		return entityOutput.toString();
	}	
	
	
	public String getEntityCode() {
		return entityCode;
	}
	
	public int getEntityId() {
		return entityId;
	}
}
