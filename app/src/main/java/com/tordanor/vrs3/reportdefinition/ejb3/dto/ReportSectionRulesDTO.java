/*
 * Extends a report section with the code and name strings that go with its repeat entity, entity
 * field and sort field ids, and decides whether two sections repeat the same way. sameRepeatRuleAs
 * is the only logic here, and the added strings take no part in it.
 */
package com.tordanor.vrs3.reportdefinition.ejb3.dto;

import com.tordanor.vrs.common.util.VRMUtility;

public class ReportSectionRulesDTO extends ReportSectionDTO {
	private static final long serialVersionUID = 3842728933099834121L;

	private String repeatEntityCodeCd;
	private String repeatEntityFieldName;
	private String repeatSortFieldName;
	private String repeatSortFieldEntityCodeCd;

	public ReportSectionRulesDTO() {
	}
	
	public ReportSectionRulesDTO(Integer tenantId) {
		super(tenantId);
	}

	/**
	 * @return the repeatEntityCodeCd
	 */
	public String getRepeatEntityCodeCd() {
		return repeatEntityCodeCd;
	}

	/**
	 * @param repeatEntityCodeCd the repeatEntityCodeCd to set
	 */
	public void setRepeatEntityCodeCd(String repeatEntityCodeCd) {
		this.repeatEntityCodeCd = repeatEntityCodeCd;
	}

	/**
	 * @return the repeatEntityFieldName
	 */
	public String getRepeatEntityFieldName() {
		return repeatEntityFieldName;
	}

	/**
	 * @param repeatEntityFieldName the repeatEntityFieldName to set
	 */
	public void setRepeatEntityFieldName(String repeatEntityFieldName) {
		this.repeatEntityFieldName = repeatEntityFieldName;
	}

	/**
	 * @return the repeatSortFieldName
	 */
	public String getRepeatSortFieldName() {
		return repeatSortFieldName;
	}

	/**
	 * @param repeatSortFieldName the repeatSortFieldName to set
	 */
	public void setRepeatSortFieldName(String repeatSortFieldName) {
		this.repeatSortFieldName = repeatSortFieldName;
	}

	/**
	 * @return the repeatSortFieldEntityCodeCd
	 */
	public String getRepeatSortFieldEntityCodeCd() {
		return repeatSortFieldEntityCodeCd;
	}

	/**
	 * @param repeatSortFieldEntityCodeCd the repeatSortFieldEntityCodeCd to set
	 */
	public void setRepeatSortFieldEntityCodeCd(String repeatSortFieldEntityCodeCd) {
		this.repeatSortFieldEntityCodeCd = repeatSortFieldEntityCodeCd;
	}

	/**
	 * Returns false for null. When both rule types are "CU", only the custom class names are
	 * compared, so two custom sections with class X match even if their entity ids differ.
	 * Otherwise the type codes and the repeat entity, entity field and sort field ids must all
	 * match after passing through VRMUtility. If just one side is "CU", the type-code comparison
	 * decides the result.
	 */
	public boolean sameRepeatRuleAs(ReportSectionRulesDTO that) {
		if ( that == null ) {
			return false;
		}
		if ( "CU".equals(this.getRepeatRuleTypeCode()) && "CU".equals(that.getRepeatRuleTypeCode()) ) {
			return VRMUtility.getValidString(this.getRepeatCustomClass()).equals(VRMUtility.getValidString(that.getRepeatCustomClass()));
		}
		return VRMUtility.getValidString(this.getRepeatRuleTypeCode()).equals(VRMUtility.getValidString(that.getRepeatRuleTypeCode()))
			&& VRMUtility.getLong(this.getRepeatEntityId()) == VRMUtility.getLong(that.getRepeatEntityId())
			&& VRMUtility.getLong(this.getRepeatEntityFieldId()) == VRMUtility.getLong(that.getRepeatEntityFieldId())
			&& VRMUtility.getLong(this.getRepeatSortFieldId()) == VRMUtility.getLong(that.getRepeatSortFieldId());
	}
	
}
