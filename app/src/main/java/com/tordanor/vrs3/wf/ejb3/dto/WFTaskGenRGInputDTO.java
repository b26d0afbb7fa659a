/*
 * Input for a report-generation step that adds an output language code and a user id to
 * BaseRGInputDTO. The only constructor requires a tid, which goes straight to the superclass, and
 * both added fields stay null until set.
 */
package com.tordanor.vrs3.wf.ejb3.dto;

import com.tordanor.vrs3.rg2.ejb3.dto.BaseRGInputDTO;

import java.io.Serializable;

public class WFTaskGenRGInputDTO extends BaseRGInputDTO implements Serializable {

	private static final long serialVersionUID = 1L;
	
	//Constructor takes the Tenant ID
	public WFTaskGenRGInputDTO(int tid) {
		super(tid);
	}
	
	private String outputLangCd;
	private Long userId;

	/**
	 * @param outputLangCd the outputLangCd to set
	 */
	public void setOutputLangCd(String outputLangCd) {
		this.outputLangCd = outputLangCd;
	}

	/**
	 * @return the outputLangCd
	 */
	public String getOutputLangCd() {
		return outputLangCd;
	}

	/**
	 * @param userId the userId to set
	 */
	public void setUserId(Long userId) {
		this.userId = userId;
	}

	/**
	 * @return the userId
	 */
	public Long getUserId() {
		return userId;
	}
}
