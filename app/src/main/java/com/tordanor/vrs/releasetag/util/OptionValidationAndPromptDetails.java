/*
 * Describes one control-file property for OptionsFactory: its name, whether a "?" value may be
 * prompted for and with which question, the set of valid values (null accepts any) and the value
 * used when the property is missing (null makes it required).
 */
package com.tordanor.vrs.releasetag.util;

import java.util.Set;

/**
 * Validation and prompt details of one option
 */
public class OptionValidationAndPromptDetails {

	private String propertyName;
	private boolean allowPrompt;
	private String prompt;
	private Set<String> validValues;
	private String defaultIfMissing;

	public OptionValidationAndPromptDetails(String propertyName, boolean allowPrompt, String prompt,
			Set<String> validValues, String defaultIfMissing) {
		this.propertyName = propertyName;
		this.allowPrompt = allowPrompt;
		this.prompt = prompt;
		this.validValues = validValues;
		this.defaultIfMissing = defaultIfMissing;
	}

	public String getPropertyName() {
		return propertyName;
	}

	public boolean isAllowPrompt() {
		return allowPrompt;
	}

	public String getPrompt() {
		return prompt;
	}

	public Set<String> getValidValues() {
		return validValues;
	}

	public String getDefaultIfMissing() {
		return defaultIfMissing;
	}
}
