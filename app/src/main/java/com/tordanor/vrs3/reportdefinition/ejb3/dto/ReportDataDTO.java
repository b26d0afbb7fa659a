/*
 * Holds the settings of one component within a report definition: report and component definition
 * ids, a dst id, and a repeat rule. The repeat rule covers the type code, repeat entity, field and
 * sort field, custom class and group flag. It also carries hide settings, an override flag, a
 * facing pages code and a raw byte blob of result set values. ReportComponentRulesDTO extends it
 * and compares the repeat fields in sameRepeatRuleAs, where a rule type of "CU" on both sides
 * switches the comparison to repeatCustomClass alone. Every field is a wrapper or reference, so
 * any of them may be null.
 */
package com.tordanor.vrs3.reportdefinition.ejb3.dto;

import com.tordanor.vrs3.common.ejb3.dto.VRSUpdateDTO;

public class ReportDataDTO extends VRSUpdateDTO {

	private static final long serialVersionUID = 5368639701714803906L;

	private Long reportDefinitionId;
	private Long componentDefinitionId;

	/**
	 * ComponentEntitiesDTO also holds a dstId; no code here links the two.
	 */
	private Long dstId;

	// Components may repeat due to being joined to an entity in the entity model. If this is not the case
	// then these attributes will have a value of null
	private Long repeatEntityId;
	/**
	 * Set alongside repeatEntityId; sameRepeatRuleAs compares it only when the rule type is not
	 * "CU" on both sides.
	 */
	private Long repeatEntityFieldId;

	// If the repeat rule for this component requires values to be sorted then
	// the value for this attribute will be the entity field id to sort by
	private Long repeatSortFieldId;

	/**
	 * A Boolean wrapper, so null, true and false are all possible, and unboxing a null value
	 * throws NullPointerException.
	 */
	private Boolean isOverriddenFg;

	/**
	 * The array reference is stored and returned as is, with no copy, so a caller who modifies the
	 * array changes the contents held here.
	 */
	private byte[] resultSetValuesBlob;

	// 1=hide when empty after generation and 0=content does not affect this component's hidden state
	private Boolean hideRuleFg;

	/**
	 * A String kept beside hideRuleFg; nothing in this class keeps the two in step.
	 */
	private String hideWhenEmpty;

	// Component Repetition Rule for the component used for a specific execution of the report
	private String  repeatRuleTypeCd;
	
	/**
	 * Not read by sameRepeatRuleAs, so two components that differ only in this flag still count as
	 * having the same repeat rule.
	 */
	private Boolean repeatGroupFg;

	// Optional fully qualified custom repeat class to be used if the above rule is set to CU
	private String repeatCustomClass;

	private String facingPagesOptionCd;
			
	public ReportDataDTO() {
		
	}
					
	/**
	 * Hands the tenant id to the VRSUpdateDTO constructor.
	 */
	public ReportDataDTO(Integer tenantId) {
		super(tenantId);
	}
	
	/**
	 * Assigns the inherited tid field directly after the implicit no-arg super() call, rather than
	 * going through ReportDataDTO(Integer). All other fields stay null.
	 */
	public ReportDataDTO(Integer tid, Long reportDefinitionId, Long componentDefinitionId) {
		this.tid = tid;
		this.reportDefinitionId = reportDefinitionId;
		this.componentDefinitionId = componentDefinitionId;		
	}

	public Long getReportDefinitionId() {
		return reportDefinitionId;
	}

	public void setReportDefinitionId(Long reportDefinitionId) {
		this.reportDefinitionId = reportDefinitionId;
	}

	public Long getComponentDefinitionId() {
		return componentDefinitionId;
	}

	public void setComponentDefinitionId(Long componentDefinitionId) {
		this.componentDefinitionId = componentDefinitionId;
	}

	public Long getDstId() {
		return dstId;
	}

	public void setDstId(Long dstId) {
		this.dstId = dstId;
	}

	public Long getRepeatEntityId() {
		return repeatEntityId;
	}

	public void setRepeatEntityId(Long repeatEntityId) {
		this.repeatEntityId = repeatEntityId;
	}

	public Long getRepeatEntityFieldId() {
		return repeatEntityFieldId;
	}

	public void setRepeatEntityFieldId(Long repeatEntityFieldId) {
		this.repeatEntityFieldId = repeatEntityFieldId;
	}

	public Long getRepeatSortFieldId() {
		return repeatSortFieldId;
	}

	public void setRepeatSortFieldId(Long repeatSortFieldId) {
		this.repeatSortFieldId = repeatSortFieldId;
	}

	public Boolean getIsOverriddenFg() {
		return isOverriddenFg;
	}

	public void setIsOverriddenFg(Boolean isOverriddenFg) {
		this.isOverriddenFg = isOverriddenFg;
	}

	public byte[] getResultSetValuesBlob() {
		return resultSetValuesBlob;
	}

	public void setResultSetValuesBlob(byte[] resultSetValuesBlob) {
		this.resultSetValuesBlob = resultSetValuesBlob;
	}

	public Boolean getHideRuleFg() {
		return hideRuleFg;
	}

	public void setHideRuleFg(Boolean hideRuleFg) {
		this.hideRuleFg = hideRuleFg;
	}

	public String getHideWhenEmpty() {
		return hideWhenEmpty;
	}

	public void setHideWhenEmpty(String hideWhenEmpty) {
		this.hideWhenEmpty = hideWhenEmpty;
	}

	// Component Repetition Rule for the component used for a specific execution of the report
	public String getRepeatRuleTypeCd() {
		return repeatRuleTypeCd;
	}

	// Component Repetition Rule for the component used for a specific execution of the report
	public void setRepeatRuleTypeCd(String repeatRuleTypeCd) {
		this.repeatRuleTypeCd = repeatRuleTypeCd;
	}

	public Boolean getRepeatGroupFg() {
		return repeatGroupFg;
	}

	public void setRepeatGroupFg(Boolean repeatGroupFg) {
		this.repeatGroupFg = repeatGroupFg;
	}

	// Optional fully qualified custom repeat class to be used if the above rule is set to CU
	public String getRepeatCustomClass() {
		return repeatCustomClass;
	}

	// Optional fully qualified custom repeat class to be used if the above rule is set to CU
	public void setRepeatCustomClass(String repeatCustomClass) {
		this.repeatCustomClass = repeatCustomClass;
	}

	public String getFacingPagesOptionCd() {
		return facingPagesOptionCd;
	}

	public void setFacingPagesOptionCd(String facingPagesOptionCd) {
		this.facingPagesOptionCd = facingPagesOptionCd;
	}			
}
