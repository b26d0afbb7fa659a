/*
 * Embeddable three-part key of tid, text id and language name, hashed and compared by value.
 * Within a tid, one text id can therefore have one row per distinct language name.
 */
package com.tordanor.vrs3.rg2.ejb3.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

@Embeddable
public class TranslationId implements Serializable {

	static final long serialVersionUID = 1L;
	
	@Column(name = "TID")
	private Integer tid;

	@Column(name = "TEXT_ID")
	private Long textId;
	
	@Column(name="LANGUAGE_NM")
	private String languageNm;

	public TranslationId() {
		
	}
	
	public TranslationId(Integer tid, Long textId, String languageNm) {
		super();
		this.tid = tid;
		this.textId = textId;
		this.languageNm = languageNm;
	}

	public void setTid(Integer tid) {
		this.tid = tid;
	}

	public Integer getTid() {
		return tid;
	}
	
	public void setTextId(Long textId) {
		this.textId = textId;
	}

	public Long getTextId() {
		return textId;
	}

	public void setLanguageNm(String languageNm) {
		this.languageNm = languageNm;
	}

	public String getLanguageNm() {
		return languageNm;
	}

	/**
	 * Uses String.hashCode for the language, so the hash is the same on every run; null fields add
	 * 0.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((languageNm == null) ? 0 : languageNm.hashCode());
		result = prime * result + ((textId == null) ? 0 : textId.hashCode());
		result = prime * result + ((tid == null) ? 0 : tid.hashCode());
		return result;
	}

	/**
	 * Language names compare with String.equals, so names differing only in case, such as en and
	 * EN, give distinct keys.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		
		TranslationId other = (TranslationId) obj;
		
		if (languageNm == null) {
			if (other.languageNm != null)
				return false;
			
		} else if (!languageNm.equals(other.languageNm))
			return false;
		
		if (textId == null) {
			if (other.textId != null)
				return false;
			
		} else if (!textId.equals(other.textId))
			return false;
		
		if (tid == null) {
			if (other.tid != null)
				return false;
			
		} else if (!tid.equals(other.tid))
			return false;

		return true;
	}
	
}
