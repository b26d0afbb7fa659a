/*
 * Holds one report table row as ints: a DST ID, the report instance and component definition it
 * belongs to, a refresh number, who modified it and a locked count. Each getter returns its field
 * and each setter overwrites it, with 0 as the default. Nothing here increments the refresh number
 * or the locked count; the caller computes and sets new values.
 */
package com.tordanor.vrs.rg.biz.data;

import com.tordanor.vrs.common.util.SuperData;

public class ReportTableDataInst extends SuperData {
	
	private int iDstID;
	private int iReportInstID;
	private int iCompDefnID;
	/**
	 * setRefreshNb replaces the value, so moving from 4 to 5 means reading 4 through getRefreshNb,
	 * adding one and setting 5.
	 */
	private int iRefreshNb;
	private int iModifdByID;
	private int iLockedCount;
	
	
	/**
	 * 
	 * @return the iDstID
	 */
	public int getDstID() {
		return iDstID;
	}
	/**
	 * 
	 * @param newDstID
	 */
	public void setDstID(int newDstID) {
		this.iDstID = newDstID;
	}
	/**
	 * 
	 * @return the iReportInstID
	 */
	public int getReportInstID() {
		return iReportInstID;
	}
	/**
	 * 
	 * @param newReportInstID
	 */
	public void setReportInstID(int newReportInstID) {
		this.iReportInstID = newReportInstID;
	}
	
	/**
	 * 
	 * @return the iCompDefnID
	 */
	public int getCompDefnID() {
		return iCompDefnID;
	}
	/**
	 * 
	 * @param newCompDefnID
	 */
	public void setCompDefnID(int newCompDefnID) {
		this.iCompDefnID = newCompDefnID;
	}
	/**
	 * 
	 * @return the iRefreshNb
	 */
	public int getRefreshNb() {
		return iRefreshNb;
	}
	/**
	 * 
	 * @param newRefreshNb
	 */
	public void setRefreshNb(int newRefreshNb) {
		this.iRefreshNb = newRefreshNb;
	}
	/**
	 *returns the iModifdByID
	 */
	public int getModifdByID() {
		return iModifdByID;
	}
	/**
	 * 
	 * @param iTmpModifdByID
	 */
	public void setModifdByID(int iTmpModifdByID) {
		this.iModifdByID = iTmpModifdByID;
	}
	/**
	 * 
	 * @return the iLockedCount
	 */
	public int getLockedCount() {
		return this.iLockedCount;
	}
	/**
	 * 
	 * @param newLockedCount
	 */
	public void setLockedCount(int newLockedCount) {
		this.iLockedCount = newLockedCount;
	}

}
