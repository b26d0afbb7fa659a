/*
 * Maps one row of TBL_TRANSLATIONS: a text in one language. Rows sharing a text id are
 * translations of each other, so findTranslationsByLanguagePair pairs each source-language row
 * with the target-language row of the same text id.
 */
package com.tordanor.vrs3.rg2.ejb3.entity;

import com.tordanor.vrs3.common.ejb3.entity.mappedsuper.UpdateLockCount;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

@Entity
@Table(name = "TBL_TRANSLATIONS")
@NamedQuery(name = "List.findTranslationsByLanguagePair",
	query = "SELECT s, t FROM Translation s, Translation t"
		+ " WHERE s.id.tid = :tid AND t.id.tid = :tid AND s.id.textId = t.id.textId"
		+ " AND s.id.languageNm = :sourceLanguage AND t.id.languageNm = :targetLanguage")
public class Translation extends UpdateLockCount {
	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private TranslationId id;

	@Column(name = "TEXT_TX")
	private String textTx;

	public TranslationId getId() {
		return id;
	}

	public void setId(TranslationId id) {
		this.id = id;
	}

	public String getTextTx() {
		return textTx;
	}

	public void setTextTx(String textTx) {
		this.textTx = textTx;
	}
}
