/*
 * Carries two lists side by side: a list of ObligationRuleOverridesDTO rows and a list of
 * VRSSelectDataDTO entries. Both lists start as null. Only their setters replace them, and each
 * setter keeps the caller's list reference as given.
 */
package com.tordanor.vrs3.wf.ejb3.dto;

import com.tordanor.vrs3.common.ejb3.dto.VRSBaseDTO;
import com.tordanor.vrs3.common.ejb3.dto.VRSSelectDataDTO;

import java.util.List;

/**
 * DTO Class for holding complex DTO object type
 *
 */
public class ObligationRuleOverridesInfoDTO extends VRSBaseDTO {

	private static final long serialVersionUID = 4628358462084009549L;
	
	/**
	 * Stays null until its setter runs, so readers must allow for null as well as an empty list.
	 */
	private List<ObligationRuleOverridesDTO> obligationRuleOverridesListDTO = null;
	
	private List<VRSSelectDataDTO> rstFieldSelectDataDTOList = null;
	
	public ObligationRuleOverridesInfoDTO() {
		super();
	}
	
	/**
	 * Passes tid to the VRSBaseDTO constructor and leaves both lists null.
	 */
	public ObligationRuleOverridesInfoDTO(Integer tid) {
		super(tid);
	}

	public List<ObligationRuleOverridesDTO> getObligationRuleOverridesListDTO() {
		return obligationRuleOverridesListDTO;
	}

	public void setObligationRuleOverridesListDTO(List<ObligationRuleOverridesDTO> obligationRuleOverridesListDTO) {
		this.obligationRuleOverridesListDTO = obligationRuleOverridesListDTO;
	}

	public List<VRSSelectDataDTO> getRstFieldSelectDataDTOList() {
		return rstFieldSelectDataDTOList;
	}

	public void setRstFieldSelectDataDTOList(List<VRSSelectDataDTO> rstFieldSelectDataDTOList) {
		this.rstFieldSelectDataDTOList = rstFieldSelectDataDTOList;
	}

}
