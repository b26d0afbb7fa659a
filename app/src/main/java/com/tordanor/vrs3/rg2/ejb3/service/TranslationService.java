/*
 * Gets, creates, modifies and removes translations, and finds translations for a source and target
 * language pair. Every method takes a client id. ILocal and IRemote expose the same methods as the
 * EJB local and remote views.
 */
package com.tordanor.vrs3.rg2.ejb3.service;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs3.rg2.ejb3.dto.TranslationDTO;
import com.tordanor.vrs3.rg2.ejb3.dto.TranslationMapDTO;

import javax.ejb.Local;
import javax.ejb.Remote;

public interface TranslationService {
	public TranslationDTO getDetails(int clientId, Long id)
			throws VermilionFatalException;
	/**
	 * Returns a boxed Long; a caller that unboxes it fails if it is null.
	 */
	public Long create(int clientId, TranslationDTO translationDTO) throws VermilionFatalException;
	public void modify(int clientId, TranslationDTO translationDTO) throws VermilionFatalException;
	/**
	 * Like modify, it takes the whole TranslationDTO rather than an id.
	 */
	public void remove(int clientId, TranslationDTO translationDTO) throws VermilionFatalException;
	/**
	 * Returns a single TranslationMapDTO for the pair of language strings rather than a list.
	 */
	public TranslationMapDTO findTranslationsByLanguagePair(int clientId, String sourceLang, String targetLang)
			throws VermilionFatalException;
	
    @Local
    public interface ILocal extends TranslationService {}
    @Remote
    public interface IRemote extends TranslationService {}
}
