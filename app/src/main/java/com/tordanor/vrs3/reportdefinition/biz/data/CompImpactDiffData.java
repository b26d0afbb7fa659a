/*
 * Describes one difference between a component and its parent: a setting type, a property path, a
 * disconnect type, and the current and original values. Each constructor fills all five fields,
 * and unspecified setting and disconnect types fall back to ComponentImpactHelper text constants.
 * The type/tab/property constructors turn each part into display text through
 * ComponentImpactHelper.getTextForProperty and join the parts with "/". If that lookup throws, the
 * raw parts are joined with no separator. The shorter constructors delegate to the seven-argument
 * form, and toString joins all five fields with " : ".
 */
package com.tordanor.vrs3.reportdefinition.biz.data;

import com.tordanor.vrs3.reportdefinition.util.ComponentImpactHelper;

/**
 * Properties type and value difference between a component and
 *  its parent component
 */
public class CompImpactDiffData {

	private String settingType;

	private String property;
	
	private String disconnectType;

	private String value;

	private String originalValue;
	
	/**
	 * Used when only a property name and its two values are known; the property is stored as
	 * given, with no text lookup.
	 */
	public CompImpactDiffData(String property, String value, String originalValue) {
		this.settingType = ComponentImpactHelper.PROPERTIES_DIFFERENCE_TEXT;
		this.property = property;
		this.disconnectType = ComponentImpactHelper.DISCONNECT_DIFFERENCE_TEXT;
		this.value = value;
		this.originalValue = originalValue;
	}
	
	public CompImpactDiffData(String settingType, String property, String value, String originalValue) {
		this.settingType = settingType;
		this.property = property;
		this.disconnectType = ComponentImpactHelper.DISCONNECT_DIFFERENCE_TEXT;
		this.value = value;
		this.originalValue = originalValue;
	}

	/**
	 * The only form that adds an extra tab segment and lets the caller skip the text lookup for
	 * the property itself; with checkPropertyFromResources false, property "p" and extraTabParam
	 * "x" give text(type)/text(tab)/x/p.
	 */
	public CompImpactDiffData(String settingType, String type, String tab, String extraTabParam, String property, String disconnectType, String value, String originalValue, boolean checkPropertyFromResources) {
		this.settingType = settingType;
		try {
			this.property = ComponentImpactHelper.getTextForProperty(type) + "/" + 
				ComponentImpactHelper.getTextForProperty(tab) + "/" +
				extraTabParam + "/" +
				(checkPropertyFromResources ? ComponentImpactHelper.getTextForProperty(property) : property );	
		} catch (Exception ex){
			ex.printStackTrace();
			// The fallback joins the raw parts with no separators and omits extraTabParam, so type
			// "A", tab "B", property "p" give "ABp".
			this.property = type + tab + property;	
		}
		this.disconnectType = disconnectType;
		this.value = value;
		this.originalValue = originalValue;
	}
	
	/**
	 * All three parts go through the text lookup, so the result is
	 * text(type)/text(tab)/text(property).
	 */
	public CompImpactDiffData(String settingType, String type, String tab, String property, String disconnectType, String value, String originalValue) {
		this.settingType = settingType;
		try {
			this.property = ComponentImpactHelper.getTextForProperty(type) + "/" + 
				ComponentImpactHelper.getTextForProperty(tab) + "/" +
				ComponentImpactHelper.getTextForProperty(property);	
		} catch (Exception ex){
			ex.printStackTrace();
			this.property = type + tab + property;	
		}
		this.disconnectType = disconnectType;
		this.value = value;
		this.originalValue = originalValue;
	}
		
	public CompImpactDiffData(String type, String tab, String property, String value, String originalValue) {
		this(ComponentImpactHelper.PROPERTIES_DIFFERENCE_TEXT, type, tab, property, ComponentImpactHelper.DISCONNECT_DIFFERENCE_TEXT, value, originalValue);
	}
	
	/**
	 * The flag only chooses the disconnect text: the not-inherited constant when true, the
	 * ordinary difference constant when false.
	 */
	public CompImpactDiffData(String type, String tab, String property, String value, String originalValue,  boolean notInheritedText) {
		this(ComponentImpactHelper.PROPERTIES_DIFFERENCE_TEXT, type, tab, property, 
			 notInheritedText ? ComponentImpactHelper.DISCONNECT_NOT_INHERITED_TEXT : ComponentImpactHelper.DISCONNECT_DIFFERENCE_TEXT,  value, originalValue);
	}
		
	public CompImpactDiffData(String settingType, String type, String tab, String property, String value, String originalValue) {
		this(settingType, type, tab, property, ComponentImpactHelper.DISCONNECT_DIFFERENCE_TEXT, value, originalValue);
	}
	
	public void setSettingType(String settingType) {
		this.settingType = settingType;
	}

	public String getSettingType() {
		return settingType;
	}
	
	public void setProperty(String property) {
		this.property = property;
	}

	public String getProperty() {
		return property;
	}
	
	public void setDisconnectType(String disconnectType) {
		this.disconnectType = disconnectType;
	}

	public String getDisconnectType() {
		return disconnectType;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public void setOriginalValue(String originalValue) {
		this.originalValue = originalValue;
	}

	public String getOriginalValue() {
		return originalValue;
	}
	
	/**
	 * Returns a String with the following attribute values
	 * settingType, property, disconnectType, value, and originalValue
	 * 
	 * @return a String with the values of this object
	 */
	@Override
	public String toString() {
		// Null fields appear as the text "null" because of string concatenation.
		String output = settingType + " : " + property + " : " + disconnectType + " : " + value + " : " + originalValue;
		return output;
	}

}
