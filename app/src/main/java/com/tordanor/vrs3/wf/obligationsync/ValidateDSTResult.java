/*
 * Outcome of checking an obligation rule's synchronising data source: whether the sync may go on,
 * and, when the data source has exactly one entity, that entity and the batch mode it switches on.
 */
package com.tordanor.vrs3.wf.obligationsync;

import com.tordanor.vrs3.core.ejb3.entity.Entity;

public class ValidateDSTResult {
	private boolean valid;
	private boolean batchMode;
	private Entity singleDstEntity;

	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public boolean isBatchMode() {
		return batchMode;
	}

	public void setBatchMode(boolean batchMode) {
		this.batchMode = batchMode;
	}

	public Entity getSingleDstEntity() {
		return singleDstEntity;
	}

	public void setSingleDstEntity(Entity singleDstEntity) {
		this.singleDstEntity = singleDstEntity;
	}
}
