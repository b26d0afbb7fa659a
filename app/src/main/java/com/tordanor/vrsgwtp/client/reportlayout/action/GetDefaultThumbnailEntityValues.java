/*
 * Asks the server for the default entity selection used for the thumbnails of a set of
 * components, answered by GetDefaultThumbnailEntityValuesActionHandler.
 */
package com.tordanor.vrsgwtp.client.reportlayout.action;

import com.gwtplatform.dispatch.shared.ActionImpl;

import java.util.ArrayList;

public class GetDefaultThumbnailEntityValues extends ActionImpl<GetDefaultThumbnailEntityValuesResult> {

	private ArrayList<Integer> componentIds;
	private boolean fetchEntityRowData;

	/**
	 * For serialisation only.
	 */
	protected GetDefaultThumbnailEntityValues() {
	}

	public GetDefaultThumbnailEntityValues(ArrayList<Integer> componentIds, boolean fetchEntityRowData) {
		this.componentIds = componentIds;
		this.fetchEntityRowData = fetchEntityRowData;
	}

	public ArrayList<Integer> getComponentIds() {
		return componentIds;
	}

	/**
	 * True when each value must carry the entity row data, not only the entity and row ids.
	 */
	public boolean fetchEntityRowData() {
		return fetchEntityRowData;
	}
}
