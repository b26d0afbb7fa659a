/*
 * Carries the stored settings of one component in a report definition. These are a result-set
 * values string, an override flag, a data source id and code, the current and old component
 * definition ids, the lock count, the modifier id, a facing pages option, and the same hide and
 * repeat rule fields as ReportSectionData. The rule type, custom class and hide-when getters
 * return "" in place of null, so sameRepeatRuleAs can compare field by field without null tests.
 * ReportTableRSListData holds a list of these and finds one by component definition id.
 */
package com.tordanor.vrs.reportdefinition.biz.data;

import com.tordanor.vrs.common.util.SuperData;

public class ReportTableData extends SuperData {
	private static final long serialVersionUID = 1L;
	private String strResultsetValues;
	/**
	 * Kept as an int rather than a boolean; this class only stores and returns it.
	 */
	private int iIsOverriddenFlg;
	private int iDstID;
	private String dstCode;
	private int iReportDefnID;
	/**
	 * ReportTableRSListData.getComponentRuleByComponentId matches on this key; the first row with
	 * a given id wins.
	 */
	private int iCompDefnID;
	private String compDefnCode;
	/**
	 * Kept separate from iCompDefnID and never read by sameRepeatRuleAs or any other logic here.
	 */
	private int iOldCompDefnId;
	private int iLockedCount;
	private int iModifdByID;
	private String repeatRuleType;
	private boolean hideRule;
	private String hideWhenEmptyOrZero;
	private boolean repeatGroupWithNextComponent;
	private int repeatEntityId;
	private String repeatEntityCode;
	private int repeatEntityFieldId;
	private String repeatEntityFieldName;
	private int repeatSortFieldId;
	private String repeatSortFieldName;
	private String repeatSortFieldEntityCode;
	private String repeatCustomClass;
	/**
	 * Unlike the rule strings, its getter returns null when unset.
	 */
	private String facingPagesOption;
	

	public int getIIsOverriddenFlg() {
		return iIsOverriddenFlg;
	}

	public void setIIsOverriddenFlg(int newIIsOverriddenFlg) {
		this.iIsOverriddenFlg = newIIsOverriddenFlg;
	}

	public String getStrResultsetValues() {
		return strResultsetValues;
	}

	public void setStrResultsetValues(String newStrResultsetValues) {
		this.strResultsetValues = newStrResultsetValues;
	}

	public int getIDstID() {
		return iDstID;
	}

	public void setIDstID(int newIDstID) {
		this.iDstID = newIDstID;
	}

	public int getIReportDefnID() {
		return iReportDefnID;
	}

	public void setIReportDefnID(int newIReportDefnID) {
		this.iReportDefnID = newIReportDefnID;
	}

	public int getICompDefnID() {
		return iCompDefnID;
	}

	public void setICompDefnID(int newICompDefnID) {
		this.iCompDefnID = newICompDefnID;
	}

	public int getILockedCount() {
		return iLockedCount;
	}

	public void setILockedCount(int newILockedCount) {
		this.iLockedCount = newILockedCount;
	}

	public int getIModifdByID() {
		return iModifdByID;
	}

	public void setIModifdByID(int newIModifdByID) {
		this.iModifdByID = newIModifdByID;
	}

	/**
	 * @return the iOldCompDefnId
	 */
	public int getIOldCompDefnId() {
		return iOldCompDefnId;
	}

	/**
	 * @param oldCompDefnId the iOldCompDefnId to set
	 */
	public void setIOldCompDefnId(int oldCompDefnId) {
		iOldCompDefnId = oldCompDefnId;
	}

	public void setRepeatRuleType(String tmpRepeatRuleType) {
		repeatRuleType=tmpRepeatRuleType;
	}

	public String getRepeatRuleType() {
		// Null becomes "", so an unset rule type and "" compare equal here and both count as no
		// repeat rule in ReportTableRSListData.rulesExist.
		return (repeatRuleType==null?"":repeatRuleType);
	}

	public void setHideRule(boolean tmpHideRule) {
		hideRule=tmpHideRule;
	}

	public boolean getHideRule() {
		return hideRule;
	}

	public void setHideWhenEmptyOrZero(String tmpHideWhenEmptyOrZero) {
		hideWhenEmptyOrZero=tmpHideWhenEmptyOrZero;
	}

	public String getHideWhenEmptyOrZero() {
		// Same null-to-empty normalisation; the raw field may still be null.
		return (hideWhenEmptyOrZero==null?"":hideWhenEmptyOrZero);
	}

	public void setRepeatGroupWithNextComponent(boolean tmpGroupWithNextComponent) {
		repeatGroupWithNextComponent=tmpGroupWithNextComponent;
	}

	public boolean getRepeatGroupWithNextComponent() {
		return repeatGroupWithNextComponent;
	}

	public void setRepeatEntityId(int tmpRepeatEntityId) {
		repeatEntityId=tmpRepeatEntityId;
	}

	public int getRepeatEntityId() {
		return repeatEntityId;
	}

	public void setRepeatEntityFieldId(int tmpRepeatEntityFieldId) {
		repeatEntityFieldId=tmpRepeatEntityFieldId;
	}

	public int getRepeatEntityFieldId() {
		return repeatEntityFieldId;
	}

	public void setRepeatSortFieldId(int tmpRepeatSortFieldId) {
		repeatSortFieldId=tmpRepeatSortFieldId;
	}

	public int getRepeatSortFieldId() {
		return repeatSortFieldId;
	}

	public void setRepeatCustomClass(String tmpRepeatCustomClass) {
		repeatCustomClass=tmpRepeatCustomClass;
	}

	public String getRepeatCustomClass() {
		// Returns "" when unset, so two components without a custom class match in
		// sameRepeatRuleAs.
		return (repeatCustomClass==null?"":repeatCustomClass);
	}

	public void setFacingPagesOption(String tmpFacingPagesOption) {
		facingPagesOption=tmpFacingPagesOption;
	}

	public String getFacingPagesOption() {
		// Returned as stored, so it may be null.
		return facingPagesOption;
	}

	/**
	 * Same test as ReportSectionData.sameRepeatRuleAs, but between two components. Example: two
	 * components with the same rule type, no custom class, entity id 5, field id 7 and sort id 0
	 * return true even if their hideRule or repeatGroupWithNextComponent differ. A null argument
	 * returns false.
	 */
	public boolean sameRepeatRuleAs(ReportTableData that) {
		
		if (that!=null && getRepeatRuleType().equals(that.getRepeatRuleType()) &&
				 		  getRepeatCustomClass().equals(that.getRepeatCustomClass()) &&
				 		  getRepeatEntityId()==that.getRepeatEntityId() &&
				 		  getRepeatEntityFieldId()==that.getRepeatEntityFieldId() &&
				 		  getRepeatSortFieldId()==that.getRepeatSortFieldId()) {
			return true;
		}
		return false;
		
	}

	public String getCompDefnCode() {
		return compDefnCode;
	}

	public void setCompDefnCode(String compDefnCode) {
		this.compDefnCode = compDefnCode;
	}

	public String getRepeatEntityCode() {
		// This and the other name and code getters return the stored value, possibly null, and are
		// never compared.
		return repeatEntityCode;
	}

	public void setRepeatEntityCode(String repeatEntityCode) {
		this.repeatEntityCode = repeatEntityCode;
	}

	public String getRepeatEntityFieldName() {
		return repeatEntityFieldName;
	}

	public void setRepeatEntityFieldName(String repeatEntityFieldName) {
		this.repeatEntityFieldName = repeatEntityFieldName;
	}

	public String getRepeatSortFieldName() {
		return repeatSortFieldName;
	}

	public void setRepeatSortFieldName(String repeatSortFieldName) {
		this.repeatSortFieldName = repeatSortFieldName;
	}

	public void setDstCode(String dstCode) {
		this.dstCode = dstCode;
	}

	public String getDstCode() {
		return dstCode;
	}

	public String getRepeatSortFieldEntityCode() {
		return repeatSortFieldEntityCode;
	}

	public void setRepeatSortFieldEntityCode(String repeatSortFieldEntityCode) {
		this.repeatSortFieldEntityCode = repeatSortFieldEntityCode;
	}		
}
