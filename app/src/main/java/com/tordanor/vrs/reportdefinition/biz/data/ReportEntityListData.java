/*
 * Holds an ordered list of ReportEntityData objects and an integer preview type. One internal
 * ArrayList backs the index-based get, set, append and size operations, and it keeps duplicates
 * and insertion order.
 */
package com.tordanor.vrs.reportdefinition.biz.data;

import com.tordanor.vrs.common.util.SuperData;

import java.util.ArrayList;

public class ReportEntityListData extends SuperData {

	private static final long serialVersionUID = 1L;
	private ArrayList<ReportEntityData> alReportEntities = new ArrayList<ReportEntityData>();
	private int iPreviewType;

	/**
	 * Returns the live list, not a copy, so anything a caller adds or removes through it changes
	 * this object.
	 */
	public ArrayList<ReportEntityData> getAlReportEntities() {
		return alReportEntities;
	}

	/**
	 * Gets the report entity at some index
	 * @param iIndex
	 */
	public ReportEntityData getReportEntityDataAt(int iIndex) {
		// An index outside 0 to getSize()-1 throws IndexOutOfBoundsException, as ArrayList.get
		// does.
		return alReportEntities.get(iIndex);
	}
	
	/**
	 * Sets the report entity at some index
	 * @param iIndex
	 * @param mInput
	 */
	public void setReportEntityDataAt(int iIndex, ReportEntityData mInput) {
		alReportEntities.set(iIndex, mInput);
	}
	
	/**
	 * Gets the number of entities
	 * @return
	 */
	public int getSize() {
		return alReportEntities.size();
	}
	
	/**
	 * Adds an entity
	 * @param obj
	 */
	public void add(ReportEntityData obj) {
		alReportEntities.add(obj);
	}
	
	public int getPreviewType() {
		return iPreviewType;
	}

	public void setPreviewType(int newPreviewType) {
		this.iPreviewType = newPreviewType;
	}
}
