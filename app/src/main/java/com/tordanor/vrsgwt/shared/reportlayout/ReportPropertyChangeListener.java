/*
 * Records whether a report changed: callers pass old and new values to propertyChange, or set the
 * flag directly, and the flag stays raised until reset.
 */
package com.tordanor.vrsgwt.shared.reportlayout;

import java.io.Serializable;

public class ReportPropertyChangeListener implements Serializable{

	private static final long serialVersionUID = -616376887261661112L;
	
	private boolean reportModified = false;
	
	public boolean isReportModified() {
		return reportModified;
	}

	public void setReportModified(boolean reportModified) {
		this.reportModified = reportModified;
	}

	/**
	 * Only ever raises the flag. Boxed primitives compare by equals, so setting 2.0 over 2.0
	 * leaves the flag unchanged.
	 */
	public void propertyChange(Object oldValue, Object newValue) {
		if(oldValue == null && newValue == null){}
		else if(oldValue == null && newValue != null){
			setReportModified(true);
		}
		else if(!oldValue.equals(newValue)){
			setReportModified(true);
		}
	}
}
