/*
 * Groups everything held for one report definition into a single object: its ReportDefnData, a
 * GenericPermListData, section data and a section-rule list, table and entity lists, and a
 * ViewCompListData history. Each setter stores the reference it is given and each getter returns
 * that same reference. Changes made through a getter's result are therefore seen by every holder
 * of this object. All fields start null, and nothing here checks that the parts belong to the same
 * report definition.
 */
package com.tordanor.vrs.reportdefinition.biz.data;

import com.tordanor.vrs.common.util.SuperData;
import com.tordanor.vrs.common.util.ViewCompListData;

public class ReportDefnInfoListData extends SuperData {
	private ReportDefnData mReportDefnData;
	private GenericPermListData mReportDefnPermList;
	private ReportSectionData mReportSectionData;
	/**
	 * Typed ReportSectionListData, not the ReportSectionData held by mReportSectionData, so the
	 * two section setters take different types and cannot be swapped.
	 */
	private ReportSectionListData mReportSectionRulesData;
	private ReportTableRSListData mReportTableRSListData;
	private ReportEntityListData mReportEntityListData;
	/**
	 * The explicit null is the same value the other fields get by default.
	 */
	private ViewCompListData mReportHistory = null;
	/**
	 * @return Returns the mReportDefnData.
	 */
	public ReportDefnData getMReportDefnData() { return mReportDefnData;}
	/**
	 * @param newMReportDefnData The mReportDefnData to set.
	 */
	public void setMReportDefnData(ReportDefnData newMReportDefnData) { mReportDefnData = newMReportDefnData;}
	/**
	 * @return Returns the mReportDefnPermList.
	 */
	public GenericPermListData getMReportDefnPermList() { return mReportDefnPermList;}
	/**
	 * @param newMReportDefnPermList The mReportDefnPermList to set.
	 */
	public void setMReportDefnPermList(GenericPermListData newMReportDefnPermList) { mReportDefnPermList = newMReportDefnPermList;}
	/**
	 * @return Returns the mReportSectionData.
	 */
	public ReportSectionData getMReportSectionData() { return mReportSectionData; }
	/**
	 * @param newMReportSectionData The mReportSectionData to set.
	 */
	public void setMReportSectionData(ReportSectionData newMReportSectionData) {this.mReportSectionData = newMReportSectionData;}
	/**
	 * @return Returns the mReportTableRSListData.
	 */
	public ReportTableRSListData getMReportTableRSListData() { return mReportTableRSListData;}
	/**
	 * @param newMReportTableRSListData The mReportTableRSListData to set.
	 */
	public void setMReportTableRSListData(ReportTableRSListData newMReportTableRSListData) { mReportTableRSListData = newMReportTableRSListData;}
	/**
	 * @return Returns the mReportEntityListData.
	 */
	public ReportEntityListData getMReportEntityListData() {
		return mReportEntityListData;
	}
	/**
	 * @param newMReportEntityListData The mReportEntityListData to set.
	 */
	public void setMReportEntityListData(ReportEntityListData newMReportEntityListData) {
		this.mReportEntityListData = newMReportEntityListData;
	}
  public ViewCompListData getMReportHistory()
  {
    return mReportHistory;
  }
  public void setMReportHistory(ViewCompListData reportHistory)
  {
    mReportHistory = reportHistory;
  }
  public ReportSectionListData getMReportSectionRulesData() {
    return mReportSectionRulesData;
  }
  public void setMReportSectionRulesData(
                                              ReportSectionListData newMReportSectionRulesData) {
    mReportSectionRulesData = newMReportSectionRulesData;
  }
	
}
