/*
 * Asks the server for the thumbnail image of a report component, answered by
 * GetComponentThumbnailActionHandler with a GetComponentThumbnailResult.
 */
package com.tordanor.vrsgwtp.client.reportlayout.action;

import com.gwtplatform.dispatch.shared.ActionImpl;

/**
 * Only the constructor assigns these fields, and there are no setters, so an action keeps the
 * values it was built with.
 */
public class GetComponentThumbnail extends ActionImpl<GetComponentThumbnailResult> {

	private int componentId;
	private String componentName;
	/**
	 * The width is expressed in points, not pixels.
	 */
	private double availableWidthInPts;
	private boolean small;
	private boolean defaultOnly;

	/**
	 * For serialisation only.
	 */
	protected GetComponentThumbnail() {
	}

	/**
	 * The arguments follow field order. small and defaultOnly are both booleans, so passing them
	 * in swapped order still compiles and goes unnoticed.
	 */
	public GetComponentThumbnail(int componentId, String componentName, double availableWidthInPts,
			boolean small, boolean defaultOnly) {
		this.componentId = componentId;
		this.componentName = componentName;
		this.availableWidthInPts = availableWidthInPts;
		this.small = small;
		this.defaultOnly = defaultOnly;
	}

	public int getComponentId() {
		return componentId;
	}

	public String getComponentName() {
		return componentName;
	}

	public double getAvailableWidthInPts() {
		return availableWidthInPts;
	}

	public boolean isSmall() {
		return small;
	}

	public boolean isDefaultOnly() {
		return defaultOnly;
	}
}
