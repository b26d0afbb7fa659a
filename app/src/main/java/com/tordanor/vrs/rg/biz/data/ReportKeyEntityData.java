/*
 * Holds one report key entity row as plain ints: the entity ID, the report instance it belongs to,
 * who last modified it and a locked count, on top of SuperData.
 */
package com.tordanor.vrs.rg.biz.data;

import com.tordanor.vrs.common.util.SuperData;

public class ReportKeyEntityData extends SuperData {

private int iEntityID;
private int iReportInstID;
private int iModifiedByID;
/**
 * Starts at 0 and changes only through setLockedCount; nothing here increments it.
 */
private int iLockedCount;


public int getEntityID() {
	return iEntityID;
}
public void setEntityID(int iEntityID) {
	this.iEntityID = iEntityID;
}
public int getReportInstID() {
	return iReportInstID;
}
public void setReportInstID(int iReportInstID) {
	this.iReportInstID = iReportInstID;
}
public int getModifiedByID() {
	return iModifiedByID;
}
public void setModifiedByID(int iModifiedByID) {
	this.iModifiedByID = iModifiedByID;
}
public int getLockedCount() {
	return iLockedCount;
}
public void setLockedCount(int iLockedCount) {
	this.iLockedCount = iLockedCount;
}

}
