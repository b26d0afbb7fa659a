/*
 * The translations from one language into another: each source-language text maps to its
 * target-language text. Texts are matched without their surrounding white space.
 */
package com.tordanor.vrs3.rg2.ejb3.dto;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class TranslationMapDTO implements Serializable {
	private static final long serialVersionUID = 1L;

	private String sourceLanguage;
	private String targetLanguage;
	private Map<String, String> translations = new HashMap<String, String>();

	public String getSourceLanguage() {
		return sourceLanguage;
	}

	public void setSourceLanguage(String sourceLanguage) {
		this.sourceLanguage = sourceLanguage;
	}

	public String getTargetLanguage() {
		return targetLanguage;
	}

	public void setTargetLanguage(String targetLanguage) {
		this.targetLanguage = targetLanguage;
	}

	public void addTranslation(String sourceText, String targetText) {
		if (sourceText != null) {
			translations.put(sourceText.trim(), targetText);
		}
	}

	/**
	 * @return the target-language text for the source text, or null when there is none
	 */
	public String getTranslation(String sourceText) {
		return sourceText == null ? null : translations.get(sourceText.trim());
	}
}
