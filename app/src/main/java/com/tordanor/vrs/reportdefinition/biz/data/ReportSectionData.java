/*
 * Carries the stored settings of one report section, keyed by report definition id and section
 * number. Besides the lock count, modifier id, history id and properties string, it holds hide and
 * repeat rule settings. The rule type, custom class and hide-when getters turn null into an empty
 * string, so sameRepeatRuleAs and the list-level rule checks can call equals and length without
 * null tests. The entity and field names and codes stored next to the numeric ids are only kept
 * and returned.
 */
package com.tordanor.vrs.reportdefinition.biz.data;

import com.tordanor.vrs.common.util.SuperData;

public class ReportSectionData extends SuperData {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Matched by ReportSectionListData when it looks up a section by number and when it checks
	 * component map values for missing sections.
	 */
	private int iSectionNo;
	private int iLockedCount;
	private int iReportDefnID;
	private String strReportProperties;
	private int iModifiedByID;
	private int reportHistoryId;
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
	private String hideType;

	/**
	 * Leaves every int at 0, every boolean false and every string null.
	 */
	public ReportSectionData() {
		super();
	}

	/**
	 * ReportSectionListData.setCompSectionMap uses this constructor to add sections that a
	 * component refers to but the list lacks; every rule field keeps its default.
	 */
	public ReportSectionData(int iReportDefnId, int iSectionNo) {
		super();
		this.iReportDefnID = iReportDefnId;
		this.iSectionNo = iSectionNo;
	}

	public int getISectionNo() {
		return iSectionNo;
	}
	public void setISectionNo(int newISectionNo) {
		this.iSectionNo = newISectionNo;
	}
	public int getILockedCount() {
		return iLockedCount;
	}
	public void setILockedCount(int newILockedCount) {
		this.iLockedCount = newILockedCount;
	}
	public int getIReportDefnID() {
		return iReportDefnID;
	}
	public void setIReportDefnID(int newIReportDefnID) {
		this.iReportDefnID = newIReportDefnID;
	}
	public String getStrReportProperties() {
		return strReportProperties;
	}
	public void setStrReportProperties(String newStrReportProperties) {
		strReportProperties = newStrReportProperties;
	}
	public int getIModifiedByID() {
		return iModifiedByID;
	}
	public void setIModifiedByID(int newIModifiedByID) {
		this.iModifiedByID = newIModifiedByID;
	}
	/**
	 * @return the reportHistoryId
	 */
	public int getReportHistoryId() {
		return reportHistoryId;
	}
	/**
	 * @param reportHistoryId the reportHistoryId to set
	 */
	public void setReportHistoryId(int reportHistoryId) {
		this.reportHistoryId = reportHistoryId;
	}

	public void setRepeatRuleType(String tmpRepeatRuleType) {
		repeatRuleType=tmpRepeatRuleType;
	}

	public String getRepeatRuleType() {
		// Null becomes "", so an unset rule type and an explicit "" read the same and compare
		// equal.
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
		// Same null-to-empty normalisation as the rule type getter; the raw field may still hold
		// null.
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
		// Returns "" when unset, so two sections without a custom class match in sameRepeatRuleAs.
		return (repeatCustomClass==null?"":repeatCustomClass);
	}

	/**
	 * True only when that is non-null and rule type, custom class, repeat entity id, entity field
	 * id and sort field id all match. Names, codes, hideRule, hideWhenEmptyOrZero and
	 * repeatGroupWithNextComponent are not compared. Example: one section with rule type null and
	 * another with "", all three ids 0 and no custom class, count as the same rule.
	 */
	public boolean sameRepeatRuleAs(ReportSectionData that) {
		
		if (that!=null && getRepeatRuleType().equals(that.getRepeatRuleType()) &&
				 		  getRepeatCustomClass().equals(that.getRepeatCustomClass()) &&
				 		  getRepeatEntityId()==that.getRepeatEntityId() &&
				 		  getRepeatEntityFieldId()==that.getRepeatEntityFieldId() &&
				 		  getRepeatSortFieldId()==that.getRepeatSortFieldId()) {
			return true;
		}
		return false;
		
	}

	public void setRepeatEntityCode(String repeatEntityCode) {
		this.repeatEntityCode = repeatEntityCode;
	}

	public String getRepeatEntityCode() {
		// Unlike the rule type getter, this returns null when the code was never set.
		return repeatEntityCode;
	}

	public void setRepeatEntityFieldName(String repeatEntityFieldName) {
		this.repeatEntityFieldName = repeatEntityFieldName;
	}

	public String getRepeatEntityFieldName() {
		return repeatEntityFieldName;
	}

	public void setRepeatSortFieldName(String repeatSortFieldName) {
		this.repeatSortFieldName = repeatSortFieldName;
	}

	public String getRepeatSortFieldName() {
		return repeatSortFieldName;
	}

	public void setRepeatSortFieldEntityCode(String repeatSortFieldEntityCode) {
		this.repeatSortFieldEntityCode = repeatSortFieldEntityCode;
	}

	public String getRepeatSortFieldEntityCode() {
		return repeatSortFieldEntityCode;
	}

	public String getHideType() {
		// Not normalised to "" and not part of sameRepeatRuleAs.
		return hideType;
	}

	public void setHideType(String hideType) {
		this.hideType = hideType;
	}		
}
