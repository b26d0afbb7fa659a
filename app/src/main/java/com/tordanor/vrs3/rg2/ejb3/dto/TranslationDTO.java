/*
 * Holds one translated text, identified by textId and languageNm under a tid, with the text itself
 * in textTx.
 */
package com.tordanor.vrs3.rg2.ejb3.dto;

import com.tordanor.vrs3.common.ejb3.dto.VRSUpdateDTO;

public class TranslationDTO extends VRSUpdateDTO{

	private static final long serialVersionUID = 9008461782763390987L;
	
	/**
	 * getTid and setTid are overridden to read and write this private field, which hides the one
	 * inherited from VRSUpdateDTO.
	 */
	private Integer tid;
	private Long textId;
	private String languageNm;
	private String textTx;
	
	@Override
	public void setTid(Integer tid) {
		this.tid = tid;
	}
	@Override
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
	public void setTextTx(String textTx) {
		this.textTx = textTx;
	}
	public String getTextTx() {
		return textTx;
	}
}
