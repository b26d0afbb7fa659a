/*
 * Pairs a report instance ID, 0 until set, with a component ID on top of SuperData; the final
 * accessors cannot be overridden by subclasses.
 */
package com.tordanor.vrs.rg.biz.data;

import com.tordanor.vrs.common.util.SuperData;

public class ErrorRemovalData extends SuperData {
	private int iReportInstanceID;
	private String strComponentID;
	
	public final int getReportInstanceID() {
		return iReportInstanceID;
	}

	public final void setReportInstanceID(int iReportInstanceID) {
		this.iReportInstanceID = iReportInstanceID;
	}
	
	public final String getComponentID() {
		return strComponentID;
	}
	
	public final void setComponentID(final String componentID) {
		this.strComponentID = componentID;
	}

}
