/*
 * Pairs the limit settings of a primary and a secondary chart axis, each held as a
 * SharedAxisLimitData. Both start null until set, and the getters return the stored objects, not
 * copies.
 */
package com.tordanor.vrs.reportdefinition.biz.data;

import java.io.Serializable;

public class SharedAxisLimits implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private SharedAxisLimitData primaryAxisLimitData;
	/**
	 * Stays null unless set, even when the primary axis data is present.
	 */
	private SharedAxisLimitData secondaryAxisLimitData;
	
	public SharedAxisLimitData getPrimaryAxisLimitData() {
		return primaryAxisLimitData;
	}
	public void setPrimaryAxisLimitData(SharedAxisLimitData primaryAxisLimitData) {
		this.primaryAxisLimitData = primaryAxisLimitData;
	}
	
	public SharedAxisLimitData getSecondaryAxisLimitData() {
		return secondaryAxisLimitData;
	}
	public void setSecondaryAxisLimitData(SharedAxisLimitData secondaryAxisLimitData) {
		this.secondaryAxisLimitData = secondaryAxisLimitData;
	}

}
