/*
 * Reads Translation rows through the entity manager held by the base query. getReference looks up
 * one row by key and treats a missing row as fatal. findTranslationsByLanguagePair lists raw rows
 * for one tid and one source and target language pair. Lookup failures go through LoggingHelper
 * with code 8506 and the text built by getReferenceErrorMsg.
 */
package com.tordanor.vrs3.rg2.ejb3.db;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs3.common.ejb3.db.VRSBaseQuery;
import com.tordanor.vrs3.common.ejb3.utility.LoggingHelper;
import com.tordanor.vrs3.rg2.ejb3.entity.Translation;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TranslationQuery extends VRSBaseQuery {

    private Log log = LogFactory.getLog(TranslationQuery.class);

    public TranslationQuery() {
    }

    public TranslationQuery(int tid) {
        super(tid);
    }

    public TranslationQuery(EntityManager entityManager) {
        super(entityManager);
    }

    public TranslationQuery(int tid, EntityManager entityManager) {
        super(tid, entityManager);
    }

    public Translation getReference(int tid, Long id)
            throws VermilionFatalException {

        Translation translation = null;
        try {
            translation = this.entityManager.find(Translation.class, id);
            // A missing row is logged as fatal with the same message used for lookup exceptions,
            // where ThumbnailImageQuery.getReference hands null back instead.
            if (translation == null) {
                LoggingHelper.logErrorThrowFatal(log, tid,
                    this.getReferenceErrorMsg(id),
                    8506);
            }
        } catch (Exception e) {
            LoggingHelper
                    .logErrorThrowFatal(
                        log,
                        tid,
                        this.getReferenceErrorMsg(id),
                        e,
                        8506);
        }

        return translation;
    }

    /**
     * Both failure paths of getReference share this text, so a missing row and a lookup exception
     * log alike; id 42 gives "Translation not found. Translation Id = 42".
     */
    private String getReferenceErrorMsg(Long id) {
        return "Translation not found. Translation Id = " + id;
    }

    /**
     * The suppression is needed because getResultList returns a raw List; each element is an
     * Object[] whose columns follow the named query's select list. No checked exception is
     * declared, so persistence errors reach the caller as the provider's runtime exceptions
     * without being logged here.
     */
    @SuppressWarnings("unchecked")
    public List<Object[]> findTranslationsByLanguagePair(int tid,
            String sourceLanguage, String targetLanguage) {
        Query query = this.entityManager
                .createNamedQuery("List.findTranslationsByLanguagePair");
        query.setParameter("tid", tid);
        query.setParameter("sourceLanguage", sourceLanguage);
        query.setParameter("targetLanguage", targetLanguage);

        return query.getResultList();
    }
}
