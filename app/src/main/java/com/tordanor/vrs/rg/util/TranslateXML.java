/*
 * Translates report text through the translations stored for the tenancy (TBL_TRANSLATIONS), by
 * way of the Translation bean.
 */
package com.tordanor.vrs.rg.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.VermilionMessages;
import com.tordanor.vrs.rg.biz.bd.RgBD;
import com.tordanor.vrs.rg.biz.data.TranslationData;
import com.tordanor.vrs.rg.biz.data.TranslationListData;

public class TranslateXML {

	private int tid;

	public TranslateXML(int tid) {
		this.tid = tid;
	}

	/**
	 * Returns the text of the translation data's input text in its output language; when the two
	 * languages are the same the input text comes back as it is.
	 * 
	 * @throws VermilionNonFatalException when no translation of the text exists (code 8601)
	 */
	public String translateText(TranslationData translationData) throws VermilionNonFatalException, VermilionFatalException {
		TranslationListData translationListData = RgBD.getOutputText(tid, translationData);
		if (translationListData == null || translationListData.getSize() == 0) {
			throw new VermilionNonFatalException("Text not available in " + translationData.getOutputLanguage(), VermilionMessages.DATA_NOT_AVAILABLE);
		}
		return translationListData.getTranslationDataAt(0).getOutputText();
	}
}
