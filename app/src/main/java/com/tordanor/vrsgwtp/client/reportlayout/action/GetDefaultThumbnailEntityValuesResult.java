/*
 * The initialised default entity selection returned for a GetDefaultThumbnailEntityValues action.
 */
package com.tordanor.vrsgwtp.client.reportlayout.action;

import com.gwtplatform.dispatch.shared.Result;
import com.tordanor.vrsgwt.shared.core.EntitySelection;

/**
 * The selection can only be set through the public constructor, since there is no setter. A result
 * therefore keeps the value it was created with.
 */
public class GetDefaultThumbnailEntityValuesResult implements Result {

	private static final long serialVersionUID = 1L;

	private EntitySelection entitySelection;

	/**
	 * For serialisation only.
	 */
	protected GetDefaultThumbnailEntityValuesResult() {
	}

	/**
	 * The selection is stored as given and is not checked for null. If null is passed in,
	 * getEntitySelection returns null.
	 */
	public GetDefaultThumbnailEntityValuesResult(EntitySelection entitySelection) {
		this.entitySelection = entitySelection;
	}

	public EntitySelection getEntitySelection() {
		return entitySelection;
	}
}
