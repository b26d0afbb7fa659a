/*
 * Serves translation lookups for a tenancy through a stateless bean.
 * findTranslationsByLanguagePair runs a TranslationQuery over the bean's entity manager. That
 * query returns rows pairing a source-language Translation with its target-language Translation.
 * The method folds each pair into a TranslationMapDTO, keyed by the source text and holding the
 * target text, and labels the map with the two language codes.
 */
package com.tordanor.vrs3.rg2.ejb3.bean;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs3.common.ejb3.bean.VRSBean;
import com.tordanor.vrs3.rg2.ejb3.db.TranslationQuery;
import com.tordanor.vrs3.rg2.ejb3.dto.TranslationDTO;
import com.tordanor.vrs3.rg2.ejb3.dto.TranslationMapDTO;
import com.tordanor.vrs3.rg2.ejb3.entity.Translation;
import com.tordanor.vrs3.rg2.ejb3.service.TranslationService;

import java.util.List;

import javax.ejb.Stateless;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * TranslationBean provides the implementation of the Translation services
 * 
 * 
 */
@Stateless
public class TranslationBean extends VRSBean implements
		TranslationService.ILocal, TranslationService.IRemote {

	private Log log = LogFactory.getLog(TranslationBean.class);

	/**
	 * Retrieve a Translation
	 * 
	 * @param tid
	 *            Tenancy Id making the request
	 * @param id
	 *            Unique identifier for this translation
	 * @return TranslationDTO containing this Translation's details
	 * @throws VermilionFatalException
	 *             an exception requiring web tier intervention
	 */
	@Override
	public TranslationDTO getDetails(int tid, Long id)
			throws VermilionFatalException {
		return null;
	}

	/**
	 * creates a new translation.
	 * 
	 * @param tid
	 *            Tenancy Id making the request
	 * @param translationDTO
	 *            The translation to be created
	 * @return TranslationId of the created translation
	 * @throws VermilionFatalException
	 *             an exception requiring web tier intervention
	 */
	@Override
	public Long create(int tid, TranslationDTO translationDTO)
			throws VermilionFatalException {
		return null;
	}

	@Override
	public void modify(int tid, TranslationDTO translationDTO)
			throws VermilionFatalException {
	}

	@Override
	public void remove(int tid, TranslationDTO translationDTO)
			throws VermilionFatalException {
	}

	/**
	 * finds all translations between a source and target language
	 * 
	 * @param sourceLanguage
	 * @param targetLanguage
	 * @return map of source language texts to target language texts
	 */
	@Override
	public TranslationMapDTO findTranslationsByLanguagePair(int tid,
			String sourceLanguage, String targetLanguage) {

		// The query object is built without a tenancy id; the tenancy is instead passed on each
		// find call below.
		TranslationQuery translationQuery = new TranslationQuery(entityManager);

		// Retrieve all translation pairs for the source and target language

		List<Object[]> translationList = translationQuery
				.findTranslationsByLanguagePair(tid, sourceLanguage,
						targetLanguage);

		// Prepare a return collection

		TranslationMapDTO translationMapDTO = new TranslationMapDTO();
		// Both language codes are copied onto the result first, so even an empty result tells the
		// caller which pair was asked for.
		translationMapDTO.setSourceLanguage(sourceLanguage);
		translationMapDTO.setTargetLanguage(targetLanguage);

		// Translate the result list and place in a map to be returned

		for (Object[] obj : translationList) {
			// Each result row is an Object array whose element 0 is the source Translation and
			// element 1 the target Translation; swapping these indices would invert the map.
			Translation sourceLanguageTranslation = (Translation) obj[0];
			Translation targetLanguageTranslation = (Translation) obj[1];
			// Only the text of each entity is kept, so the caller receives source text to target
			// text pairs; for example, a row of two entities with texts Yes and Oui adds Yes
			// mapped to Oui.
			translationMapDTO.addTranslation(sourceLanguageTranslation
					.getTextTx(), targetLanguageTranslation.getTextTx());
		}

		// Return the map

		return translationMapDTO;
	}
}
