/*
 * Session bean of the Translation remote view: reads and stores the translated texts of a tenancy
 * (TBL_TRANSLATIONS, one row per text id and language) through TranslationDAO, and hands all of
 * them to the configuration export.
 */
package com.tordanor.vrs.rg.biz.ejb;

import com.tordanor.vrs.common.biz.db.VRSDBKeyGeneratorTableDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.ConnectionManager;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.releasetag.util.ExportOptions;
import com.tordanor.vrs.releasetag.util.TranslationsObject;
import com.tordanor.vrs.releasetag.util.VRSObjectListWrapper;
import com.tordanor.vrs.rg.biz.data.NewTranslationData;
import com.tordanor.vrs.rg.biz.data.NewTranslationListData;
import com.tordanor.vrs.rg.biz.data.TranslationData;
import com.tordanor.vrs.rg.biz.data.TranslationListData;
import com.tordanor.vrs.rg.biz.db.TranslationDAO;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TranslationBean implements SessionBean {

	private static final long serialVersionUID = 1L;

	private static Log logManager = LogFactory.getLog(TranslationBean.class);

	private SessionContext sessionContext;

	public void ejbCreate() {
	}

	public void ejbActivate() {
	}

	public void ejbPassivate() {
	}

	public void ejbRemove() {
	}

	public void setSessionContext(SessionContext sessionContext) {
		this.sessionContext = sessionContext;
	}

	/**
	 * Returns the stored translations of the text and languages the TranslationData names.
	 */
	public TranslationListData getOutputText(int tid, TranslationData translationData)
			throws VermilionNonFatalException, VermilionFatalException {
		Connection dbConnection = null;
		try {
			dbConnection = ConnectionManager.getInstance().getConnection();
			TranslationDAO translationDAO = new TranslationDAO(dbConnection);
			TranslationListData translationLD = translationDAO.findByCriteria(tid, translationData);
			translationDAO.commitTransaction();
			return translationLD;
		} finally {
			ConnectionManager.getInstance().closeConnection(dbConnection);
		}
	}

	/**
	 * Stores the translation pairs of the list: a pair without a text id is new and gets the next
	 * TBL_TRANSLATIONS key for the case that neither of its texts is stored yet; a pair with a text
	 * id is rewritten when it is flagged modified.
	 */
	public TranslationListData InsertTranslationText(int tid, TranslationListData translationListData)
			throws VermilionNonFatalException, VermilionFatalException {
		Connection dbConnection = null;
		TranslationDAO translationDAO = null;
		try {
			dbConnection = ConnectionManager.getInstance().getConnection();
			VRSDBKeyGeneratorTableDAO keyGeneratorDAO = new VRSDBKeyGeneratorTableDAO(dbConnection);
			for (int i = 0; i < translationListData.getSize(); i++) {
				TranslationData translationData = translationListData.getTranslationDataAt(i);
				if (translationData.getTextID() == 0) {
					translationData.setKeyGenID(keyGeneratorDAO.findByPrimaryKey("TBL_TRANSLATIONS").intValue());
				}
			}
			translationDAO = new TranslationDAO(dbConnection);
			translationDAO.createByCriteria(tid, translationListData);
			translationDAO.commitTransaction();
			return translationListData;
		} catch (VermilionNonFatalException e) {
			rollback(dbConnection);
			throw e;
		} catch (VermilionFatalException e) {
			rollback(dbConnection);
			throw e;
		} finally {
			ConnectionManager.getInstance().closeConnection(dbConnection);
		}
	}

	/**
	 * Returns every translation of the tenancy, keyed by text id.
	 */
	public Map<Integer, List<NewTranslationData>> getAllTranslations(int tid)
			throws VermilionNonFatalException, VermilionFatalException {
		Connection dbConnection = null;
		try {
			dbConnection = ConnectionManager.getInstance().getConnection();
			TranslationDAO translationDAO = new TranslationDAO(dbConnection);
			NewTranslationListData translations = translationDAO.getAllTranslations(tid);
			translationDAO.commitTransaction();
			return translations.getTranslationsMap();
		} finally {
			ConnectionManager.getInstance().closeConnection(dbConnection);
		}
	}

	/**
	 * Translations are exported as one object holding all texts of the tenancy the export names,
	 * with the environment's default language.
	 */
	public VRSObjectListWrapper<TranslationsObject> getTaggedTranslations(ExportOptions exportOptions)
			throws VermilionNonFatalException, VermilionFatalException {
		int tid = exportOptions.getTid();
		Connection dbConnection = null;
		try {
			dbConnection = ConnectionManager.getInstance().getConnection();
			TranslationDAO translationDAO = new TranslationDAO(dbConnection);
			NewTranslationListData translations = translationDAO.getAllTranslations(tid);
			translationDAO.commitTransaction();
			translations.setDefaultLanguage(VRMUtility.getDefaultLanguageCode());
			VRSObjectListWrapper<TranslationsObject> translationsList = new VRSObjectListWrapper<TranslationsObject>();
			translationsList.add(new TranslationsObject(exportOptions, translations));
			return translationsList;
		} finally {
			ConnectionManager.getInstance().closeConnection(dbConnection);
		}
	}

	/**
	 * Removes every translation of the tenancy.
	 */
	public void removeAllTranslations(int tid) throws VermilionNonFatalException, VermilionFatalException {
		Connection dbConnection = null;
		try {
			dbConnection = ConnectionManager.getInstance().getConnection();
			TranslationDAO translationDAO = new TranslationDAO(dbConnection);
			translationDAO.removeAllTranslations(tid);
			translationDAO.commitTransaction();
		} catch (VermilionNonFatalException e) {
			rollback(dbConnection);
			throw e;
		} catch (VermilionFatalException e) {
			rollback(dbConnection);
			throw e;
		} finally {
			ConnectionManager.getInstance().closeConnection(dbConnection);
		}
	}

	private void rollback(Connection dbConnection) {
		if (dbConnection != null) {
			try {
				ConnectionManager.getInstance().rollbackTransaction(dbConnection);
			} catch (Exception e) {
				logManager.error("Rollback failed: " + e.getMessage(), e);
			}
		}
	}
}
