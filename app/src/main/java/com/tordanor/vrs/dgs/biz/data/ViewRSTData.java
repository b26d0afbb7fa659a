/*
 * Plain holder for one RST: its ID, name, an entities string, a permission value and a selected
 * flag, each stored as given with no checks. Values stay at 0, null and false until set.
 */
package com.tordanor.vrs.dgs.biz.data;

import com.tordanor.vrs.common.util.SuperData;

/**
 * RST data object 
 */
public class ViewRSTData extends SuperData {
	
	private int iRSTId;
	private String strName;
	/**
	 * Kept as a single string; nothing here sets or parses a format for it.
	 */
	private String strEntities;
	private int iRSTPermission;
	/**
	 * Starts as false and changes only through setRSTSelected.
	 */
	private boolean bRSTSelected;
	
	// Constructor
	public ViewRSTData () {
		// Do nothing
	}

	/**
	 * Returns the RST Id 
	 * @return Returns the iRSTId.
	 */
	public final int getRSTId() {
		return this.iRSTId;
	}
	
	/**
	 * Sets the RST Id 
	 * @param iRSTId The iRSTId to set.
	 */
	public final void setRSTId(final int iRSTId) {
		this.iRSTId = iRSTId;
	}
	
	public final String getEntities() {
		return this.strEntities;
	}
	
	public final void setEntities(final String strEntities) {
		this.strEntities = strEntities;
	}
	
	public final String getName() {
		return this.strName;
	}

	public final void setName(final String strName) {
		this.strName = strName;
	}
	
	public final int getPermission() {
		return this.iRSTPermission;
	}
	
	public final void setPermission(final int iRSTPermission) {
		this.iRSTPermission = iRSTPermission;
	}
	
	public final boolean getRSTSelected() {
		return this.bRSTSelected;
	}
	
	public final void setRSTSelected(final boolean bRSTSelected) {
		this.bRSTSelected = bRSTSelected;
	}
}
