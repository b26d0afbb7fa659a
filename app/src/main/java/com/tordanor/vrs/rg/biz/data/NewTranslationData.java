/*
 * One row of TBL_TRANSLATIONS: the text id (held as the comp id), the language code and the text
 * in that language. The lock count comes from SuperData.
 */
package com.tordanor.vrs.rg.biz.data;

import com.tordanor.vrs.common.util.ViewCompData;

public class NewTranslationData extends ViewCompData {
	private static final long serialVersionUID = 1L;
	private String langCode;
	private String text;

	public String getLangCode() {
		return langCode;
	}

	public void setLangCode(String langCode) {
		this.langCode = langCode;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
