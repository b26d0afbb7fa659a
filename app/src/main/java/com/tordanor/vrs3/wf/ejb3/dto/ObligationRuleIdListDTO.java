/*
 * Wraps a list of obligation rule ids with the tid from VRSUpdateDTO, so many rule ids travel as
 * one object.
 */
package com.tordanor.vrs3.wf.ejb3.dto;

import com.tordanor.vrs3.common.ejb3.dto.VRSUpdateDTO;

import java.util.ArrayList;
import java.util.List;

public class ObligationRuleIdListDTO extends VRSUpdateDTO {
	
	/**
	 * Starts as an empty list so callers can add to it through the getter; the setter replaces it,
	 * null included.
	 */
	private List<Long>obligationRuleIdList = new ArrayList<Long>(0);
	
	public ObligationRuleIdListDTO(){ }

	public ObligationRuleIdListDTO(Integer tid) {
	    super(tid);
    }

	public List<Long> getObligationRuleIdList() {
		return obligationRuleIdList;
	}

	public void setObligationRuleIdList(List<Long> obligationRuleIdList) {
		this.obligationRuleIdList = obligationRuleIdList;
	}

}
