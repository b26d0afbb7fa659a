/*
 * Extends the per-component report data with string codes and names for the repeat entity, repeat
 * field and sort field, and with a component definition code. Its one piece of logic,
 * sameRepeatRuleAs, decides whether two components repeat the same way. It reads the rule type,
 * custom class and repeat ids held in ReportDataDTO, and the strings added here never take part in
 * that comparison.
 */
package com.tordanor.vrs3.reportdefinition.ejb3.dto;

import com.tordanor.vrs.common.util.VRMUtility;

public class ReportComponentRulesDTO extends ReportDataDTO {

	private static final long serialVersionUID = 3842728933099835115L;
	
	private String repeatEntityCodeCd;
	private String repeatEntityFieldName;
	private String repeatSortFieldName;
	private String repeatSortFieldEntityCodeCd;
	private String componentDefinitionCode;

	public ReportComponentRulesDTO() {
		
	}
	
	/**
	 * Passes the tenant id up through ReportDataDTO; the no-arg constructor leaves it unset.
	 */
	public ReportComponentRulesDTO(Integer tenantId) {
		super(tenantId);
	}
	
	/**
	 * Returns false for a null argument. When both rule types are "CU", only the custom class
	 * strings are compared, so two custom rules naming the same class match even if their repeat
	 * entity, field and sort ids differ. repeatGroupFg, the hide settings and dstId are ignored in
	 * both branches.
	 */
	public boolean sameRepeatRuleAs(ReportComponentRulesDTO that) {
		
		if(that == null) {
			return false;
		}
		
		// If both repeat rules are custom repeat rules, only the custom classes are compared
		if("CU".equals(this.getRepeatRuleTypeCd()) &&
				"CU".equals(that.getRepeatRuleTypeCd())) {
			
			// equals is called on the result of VRMUtility.getValidString rather than on the raw
			// field, for both custom class values.
			return VRMUtility.getValidString(this.getRepeatCustomClass()).equals(
					VRMUtility.getValidString(that.getRepeatCustomClass()));
		}
		else {
			
			// This branch is also reached when only one side is "CU". The rule type codes are
			// compared, then the repeat entity, entity field and sort field ids after
			// VRMUtility.getLong, and the && chain stops at the first mismatch.
			return VRMUtility.getValidString(this.getRepeatRuleTypeCd()).equals(
					VRMUtility.getValidString(that.getRepeatRuleTypeCd())) &&
					
					(VRMUtility.getLong(this.getRepeatEntityId()) ==
						VRMUtility.getLong(that.getRepeatEntityId())) &&
					
					(VRMUtility.getLong(this.getRepeatEntityFieldId()) ==
						VRMUtility.getLong(that.getRepeatEntityFieldId())) &&
					
					(VRMUtility.getLong(this.getRepeatSortFieldId()) ==
						VRMUtility.getLong(that.getRepeatSortFieldId()));
		}
	}
	
	public String getRepeatEntityCodeCd() {
		return repeatEntityCodeCd;
	}

	public void setRepeatEntityCodeCd(String repeatEntityCodeCd) {
		this.repeatEntityCodeCd = repeatEntityCodeCd;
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

	public String getRepeatSortFieldEntityCodeCd() {
		return repeatSortFieldEntityCodeCd;
	}

	public void setRepeatSortFieldEntityCodeCd(String repeatSortFieldEntityCodeCd) {
		this.repeatSortFieldEntityCodeCd = repeatSortFieldEntityCodeCd;
	}

	public String getComponentDefinitionCode() {
		return componentDefinitionCode;
	}

	public void setComponentDefinitionCode(String componentDefinitionCode) {
		this.componentDefinitionCode = componentDefinitionCode;
	}
}
