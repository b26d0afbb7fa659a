/*
 * Stand-in for com.wallstreetwise.app.jspell.domain.Language of the JSpell spell-checking library:
 * the language, country and description of one dictionary.
 */
package com.wallstreetwise.app.jspell.domain;

import java.util.Locale;

public class Language {

	private final String languageCode;
	private final String countryCode;

	Language(String languageCode, String countryCode) {
		this.languageCode = languageCode;
		this.countryCode = countryCode;
	}

	public String getLanguageCode() {
		return languageCode;
	}

	public String getCountryCode() {
		return countryCode;
	}

	/** The English name of the language and country, e.g. "English (United Kingdom)". */
	public String getDescription() {
		return new Locale(languageCode, countryCode).getDisplayName(Locale.ENGLISH);
	}
}
