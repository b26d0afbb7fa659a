/*
 * Carries one rule record's repeat and hide settings as plain properties, with no validation or
 * change tracking; every setter simply stores its argument. Unset ints read 0, strings null and
 * booleans false, so callers cannot tell an unset entity or field id from zero.
 */
package com.tordanor.vrsgwt.shared.reportlayout;

import java.io.Serializable;

public class Rules implements Serializable{
	/**
	 * Fixed so that serialized Rules stay readable; changing it breaks deserialization of streams
	 * written earlier.
	 */
	private static final long serialVersionUID = 6368131835376211345L;

	private int id;
	private String repeatRuleTypeCode;
	private boolean hideRule;
	/**
	 * Held as a String, not a boolean like hideRule, and it stays null until set.
	 */
	private String hideWhenEmptyOrZero;
	private boolean repeatGroupWithNext;
	/**
	 * These repeat ids are independent ints; nothing here checks that the field or sort field
	 * belongs to the entity.
	 */
	private int repeatEntityId;
	private int repeatEntityFieldId;
	private int repeatSortFieldId;
	private String repeatCustomClass;
	private String facingPagesOption;
	private String hideSectionTypeCode;
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getRepeatRuleTypeCode() {
		return repeatRuleTypeCode;
	}

	public void setRepeatRuleTypeCode(String repeatRuleTypeCode) {
		this.repeatRuleTypeCode = repeatRuleTypeCode;
	}

	public boolean isHideRule() {
		return hideRule;
	}

	public void setHideRule(boolean hideRule) {
		this.hideRule = hideRule;
	}

	public String getHideWhenEmptyOrZero() {
		return hideWhenEmptyOrZero;
	}

	public void setHideWhenEmptyOrZero(String hideWhenEmptyOrZero) {
		this.hideWhenEmptyOrZero = hideWhenEmptyOrZero;
	}

	public boolean isRepeatGroupWithNext() {
		return repeatGroupWithNext;
	}

	public void setRepeatGroupWithNext(boolean repeatGroupWithNext) {
		this.repeatGroupWithNext = repeatGroupWithNext;
	}

	public int getRepeatEntityId() {
		return repeatEntityId;
	}

	public void setRepeatEntityId(int repeatEntityId) {
		this.repeatEntityId = repeatEntityId;
	}

	public int getRepeatEntityFieldId() {
		return repeatEntityFieldId;
	}

	public void setRepeatEntityFieldId(int repeatEntityFieldId) {
		this.repeatEntityFieldId = repeatEntityFieldId;
	}

	public int getRepeatSortFieldId() {
		return repeatSortFieldId;
	}

	public void setRepeatSortFieldId(int repeatSortFieldId) {
		this.repeatSortFieldId = repeatSortFieldId;
	}

	public String getRepeatCustomClass() {
		return repeatCustomClass;
	}

	public void setRepeatCustomClass(String repeatCustomClass) {
		this.repeatCustomClass = repeatCustomClass;
	}
	
	public String getFacingPagesOption() {
		return facingPagesOption;
	}

	public void setFacingPagesOption(String facingPagesOption) {
		this.facingPagesOption = facingPagesOption;
	}	
	
	public String getHideSectionTypeCode() {
		return hideSectionTypeCode;
	}

	public void setHideSectionTypeCode(String hideSectionTypeCode) {
		this.hideSectionTypeCode = hideSectionTypeCode;
	}	
}
