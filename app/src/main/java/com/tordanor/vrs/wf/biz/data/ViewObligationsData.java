/*
 * Holds one obligation's report definition, primary entity, schedule and text fields for display,
 * plus a list of output entries from which it derives summary values. Callers fill the entries
 * either by replacing the whole list or by appending with addObligationOutputEntryData, then read
 * the derived views: whether there is more than one output, the distinct output formats and
 * delivery methods, and a comma-joined id string. The derived getters recompute from the current
 * list on every call and keep nothing cached, so they always reflect the latest additions.
 */
package com.tordanor.vrs.wf.biz.data;

import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.common.util.ViewCompListData;

import java.util.ArrayList;
import java.util.List;

public class ViewObligationsData extends ViewCompData {

	private static final long serialVersionUID = 1L;
	
	private int iReportDefnID;
	private WorkFlowEntityData primaryEntity;
	private String strReportDefnCode;
	private String strReportDefnName;
	private String obligationName;
	private ViewCompListData entityListData;
	
	private int iObligationID;
	private String sObligationDate;
	private int iContentFilterID;
	private int iChkTemplateBased;
	private String strRequiredBy;
	private String strSchedType;
	private String strRepeatFreq;
	private String strNotes;
	private String strInstructions;
	
	private int iSchedDefnID;
	private String strSchedDefName;
	
	/**
	 * Starts as an empty list, so appending works on a new instance without a setter call; it
	 * becomes null only if setObligationOutputEntryDataList is passed null, after which appending
	 * and every derived getter throw NullPointerException.
	 */
	private List<ObligationOutputEntryData> obligationOutputEntryDataList = new ArrayList<ObligationOutputEntryData>();
	
	/**
	 * @return the iReportDefnID
	 */
	public final int getReportDefnID() {
		return iReportDefnID;
	}
	/**
	 * @param intInputReportDefnID the iReportDefnID to set
	 */
	public final void setReportDefnID(int intInputReportDefnID) {
		iReportDefnID = intInputReportDefnID;
	}
	/**
	 * @return the strReportDefnName
	 */
	public final String getReportDefnName() {
		return strReportDefnName;
	}
	/**
	 * @param strInputReportDefnName the strReportDefnName to set
	 */
	public final void setReportDefnName(String strInputReportDefnName) {
		strReportDefnName = strInputReportDefnName;
	}
	/**
	 * @return the entityListData
	 */
	public final ViewCompListData getEntityListData() {
		return entityListData;
	}
	/**
	 * @param InputEntityListData the entityListData to set
	 */
	public final void setEntityListData(ViewCompListData InputEntityListData) {
		entityListData = InputEntityListData;
	}
	
	/**
	 * @return the iObligationID
	 */
	public final int getObligationID() {
		return iObligationID;
	}
	/**
	 * @param intInputObligationID the iObligationID to set
	 */
	public final void setObligationID(int intInputObligationID) {
		iObligationID = intInputObligationID;
	}
	/**
	 * @return the primaryEntity
	 */
	public final WorkFlowEntityData getPrimaryEntity() {
		return primaryEntity;
	}
	/**
	 * @param InputPrimaryEntity the primaryEntity to set
	 */
	public final void setPrimaryEntity(WorkFlowEntityData InputPrimaryEntity) {
		primaryEntity = InputPrimaryEntity;
	}
	public int getContentFilterID() {
		return iContentFilterID;
	}
	public void setContentFilterID(int contentFilterID) {
		iContentFilterID = contentFilterID;
	}
	
	public String getObligationDate() {
		return sObligationDate;
	}
	public void setObligationDate(String obligationDate) {
		sObligationDate = obligationDate;
	}
	public int getChkTemplateBased() {
		return iChkTemplateBased;
	}
	public void setChkTemplateBased(int chkTemplateBased) {
		iChkTemplateBased = chkTemplateBased;
	}
	public String getNotes() {
		return strNotes;
	}
	public String getInstructions() {
		return strInstructions;
	}
	public String getRequiredBy() {
		return strRequiredBy;
	}
	public String getSchedDefName() {
		return strSchedDefName;
	}
	public String getSchedType() {
		return strSchedType;
	}
	public void setNotes(String strNotes) {
		this.strNotes = strNotes;
	}
	public void setInstructions(String strInstructions) {
		this.strInstructions = strInstructions;
	}
	public void setRequiredBy(String strRequiredBy) {
		this.strRequiredBy = strRequiredBy;
	}
	public void setSchedDefName(String strSchedDefName) {
		this.strSchedDefName = strSchedDefName;
	}
	public void setSchedType(String strSchedType) {
		this.strSchedType = strSchedType;
	}
	public int getSchedDefnID() {
		return iSchedDefnID;
	}
	public void setSchedDefnID(int schedDefnID) {
		iSchedDefnID = schedDefnID;
	}
	public String getRepeatFreq() {
		return strRepeatFreq;
	}
	public void setRepeatFreq(String strRepeatFreq) {
		this.strRepeatFreq = strRepeatFreq;
	}
	public String getObligationName() {
		return obligationName;
	}
	public void setObligationName(String obligationName) {
		this.obligationName = obligationName;
	}
	public void setReportDefnCode(String strReportDefnCode) {
		this.strReportDefnCode = strReportDefnCode;
	}
	public String getReportDefnCode() {
		return strReportDefnCode;
	}
	/**
	 * Returns the stored list itself, so changes the caller makes to it show up in the derived
	 * getters below.
	 */
	public List<ObligationOutputEntryData> getObligationOutputEntryDataList() {
		return obligationOutputEntryDataList;
	}
	public void setObligationOutputEntryDataList(
			List<ObligationOutputEntryData> obligationOutputEntryDataList) {
		this.obligationOutputEntryDataList = obligationOutputEntryDataList;
	}
	public void addObligationOutputEntryData(ObligationOutputEntryData obligationOutputEntryData) {
		this.obligationOutputEntryDataList.add(obligationOutputEntryData);
	}
	/**
	 * Any count other than one gives true, so an empty list reports multiple output just as two or
	 * more entries do.
	 */
	public boolean isMultipleOutput() {
		return obligationOutputEntryDataList.size() != 1;
	}
	public String[] getOutputFormats() {
		List<String> strings = new ArrayList<String>();
		// Keeps the first occurrence of each non-null format in list order; entry formats PDF,
		// null, CSV, PDF give the array [PDF, CSV]. The contains check scans the growing list, so
		// cost grows with the square of the entry count.
		for(ObligationOutputEntryData obligationOutputEntryData:obligationOutputEntryDataList) {
			if(obligationOutputEntryData.getOutputFormat() != null && !strings.contains(obligationOutputEntryData.getOutputFormat()))
				strings.add(obligationOutputEntryData.getOutputFormat());
		}
		return strings.toArray(new String[strings.size()]);
	}
	public String[] getDeliveryMethods() {
		List<String> strings = new ArrayList<String>();
		// Same de-duplication as getOutputFormats, applied to delivery methods; an entry whose
		// method is null is skipped even if it has a format.
		for(ObligationOutputEntryData obligationOutputEntryData:obligationOutputEntryDataList) {
			if(obligationOutputEntryData.getDeliveryMethod() != null && !strings.contains(obligationOutputEntryData.getDeliveryMethod()))
				strings.add(obligationOutputEntryData.getDeliveryMethod());
		}
		return strings.toArray(new String[strings.size()]);
	}
	public String getObligationOutputEntryIdsAsString() {
		StringBuilder str = new StringBuilder();
		for(ObligationOutputEntryData obligationOutputEntryData:obligationOutputEntryDataList) {
			// Only entries with a positive id and a non-null format count; ids 5 (PDF), 0 (CSV), 7
			// (no format) and 9 (XLS) give "5,9", and no qualifying entry gives an empty string.
			if(obligationOutputEntryData.getOutputId() > 0 && obligationOutputEntryData.getOutputFormat() != null) {
				// The comma goes before every id but the first, so the result never starts or ends
				// with one.
				if(str.length() > 0)
					str.append(",");
				 str.append(obligationOutputEntryData.getOutputId());
			}
		}
		return str.toString();
	}
}
