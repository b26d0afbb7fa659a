/*
 * Holds a replaceable list of ReportTableData component rows and appends to it. It looks a row up
 * by component definition id and reports whether any row has a hide rule or a repeat rule other
 * than "OO".
 */
package com.tordanor.vrs.reportdefinition.biz.data;

import com.tordanor.vrs.common.util.SuperData;

import java.util.ArrayList;

public class ReportTableRSListData extends SuperData {
	private static final long serialVersionUID = 1L;
	private ArrayList<ReportTableData> alReportRSData = new ArrayList<ReportTableData>();


	public ArrayList<ReportTableData> getAlReportRSData() {
		return alReportRSData;
	}

	public void setAlReportRSData(ArrayList<ReportTableData> newAlReportRSData) {
		// Stores the given list itself, not a copy. A null argument makes later add, getSize and
		// lookups throw NullPointerException.
		alReportRSData = newAlReportRSData;
	}

	public void add(ReportTableData obj) {
		alReportRSData.add(obj);
		
	}

	public int getSize() {
		return alReportRSData.size();
	}
	
	public ReportTableData getReportTableDataAt(int iIndex) {
		return alReportRSData.get(iIndex);
	
	}
	
	/**
	 * Get the rules defined for a component
	 * @param iCompId
	 * @return
	 */
	public ReportTableData getComponentRuleByComponentId(int iCompId) {
		// Scans in list order and returns the first row whose component definition id matches, or
		// null when none does.
		ReportTableData comp = null;
		for (int i=0; i<alReportRSData.size(); i++) {
			ReportTableData currComp = alReportRSData.get(i);
			if (currComp.getICompDefnID()==iCompId) {
				comp = currComp;
				break;
			}
		}
		return comp;
	}
	
	/**
	 * Determines if any component rules exist
	 * @return
	 */
	public boolean rulesExist() {
		boolean rulesExist = false;
		for (ReportTableData compRule:this.getAlReportRSData()) {
			// Same test as ReportSectionListData.rulesExist: hideRule is true, or the rule type is
			// neither empty nor "OO". Example: a single row with rule type "OO" and hideRule false
			// gives false.
			if (compRule.getHideRule() || compRule.getRepeatRuleType()!=null && compRule.getRepeatRuleType().length()>0 && !compRule.getRepeatRuleType().equals("OO")) {
				rulesExist = true;
				break;
			}
		}
		
		return rulesExist;
		
	}
}
