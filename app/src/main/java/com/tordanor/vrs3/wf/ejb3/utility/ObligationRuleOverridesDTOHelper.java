/*
 * Converts obligation rule overrides between entity and DTO form. The outbound mapping flattens
 * the optional data source, its output RST and the optional RST field definition into ids and
 * codes. Of the two inbound mappings, one attaches Dst, ObligationRule and RstFieldDefinition
 * objects the caller has resolved, while the other sets only their ids from the DTO.
 */
package com.tordanor.vrs3.wf.ejb3.utility;

import com.tordanor.vrs3.dgs.ejb3.entity.Dst;
import com.tordanor.vrs3.reportdefinition.ejb3.entity.RstFieldDefinition;
import com.tordanor.vrs3.wf.ejb3.dto.ObligationRuleOverridesDTO;
import com.tordanor.vrs3.wf.ejb3.entity.ObligationRule;
import com.tordanor.vrs3.wf.ejb3.entity.ObligationRuleOverrides;
import com.tordanor.vrs3.wf.ejb3.entity.ObligationRuleOverridesId;

public class ObligationRuleOverridesDTOHelper {

	
	public static  ObligationRuleOverridesDTO  getObligationRuleOverridesDTO(ObligationRuleOverrides obligationRuleOverrides){
		ObligationRuleOverridesDTO obligationRuleOverridesDTO =new ObligationRuleOverridesDTO();
		// Without a Dst the dst id, dst code and RST code stay unset; the RST code also needs the
		// Dst to have an output RST.
		if (obligationRuleOverrides.getDst() != null){
			obligationRuleOverridesDTO.setDstId(obligationRuleOverrides.getDst().getId().getDstId());
			obligationRuleOverridesDTO.setDstCode(obligationRuleOverrides.getDst().getDstCodeCd());
			if(obligationRuleOverrides.getDst().getOutputRst() != null)
				obligationRuleOverridesDTO.setRstCode(obligationRuleOverrides.getDst().getOutputRst().getRstCodeCd());
		}
		obligationRuleOverridesDTO.setObligationPropertyNm(obligationRuleOverrides.getObligationPropertyNm());
		obligationRuleOverridesDTO.setObligationRuleOverridesId(obligationRuleOverrides.getId().getObligationRuleOverridesId());
		// Unlike the Dst and the field definition, the parent rule is not null-checked, so every
		// override passed in must have one.
		obligationRuleOverridesDTO.setObligationRuleId(obligationRuleOverrides.getObligationRule().getId().getObligationRuleId());
		if (obligationRuleOverrides.getRstFieldDefinition() != null){
			obligationRuleOverridesDTO.setRstFieldId(obligationRuleOverrides.getRstFieldDefinition().getId().getRstFieldId());
			obligationRuleOverridesDTO.setRstId(obligationRuleOverrides.getRstFieldDefinition().getRstId());
		    obligationRuleOverridesDTO.setRstFiledSytemColumnName(obligationRuleOverrides.getRstFieldDefinition().getSystemColumnNm());
		}
		obligationRuleOverridesDTO.setTid(obligationRuleOverrides.getId().getTid());
		return obligationRuleOverridesDTO;
	}
	
	/**
	 * The associations are stored exactly as passed, and the DTO's own dst, rule and field ids are
	 * not read in this overload.
	 */
	public static  ObligationRuleOverrides  getObligationRuleOverrides(ObligationRuleOverridesDTO obligationRuleOverridesDTO, Dst dst, ObligationRule obligationRule, RstFieldDefinition rstFieldDefinition){
		ObligationRuleOverrides obligationRuleOverrides =new ObligationRuleOverrides();
		//set dst
		obligationRuleOverrides.setDst(dst);
		obligationRuleOverrides.setModifiedById(obligationRuleOverridesDTO.getModifiedById());
		obligationRuleOverrides.setUpdatedDate(obligationRuleOverridesDTO.getUpdatedDate());
		// The DTO's obligation property name is stored through setObligationPropertyNm, in both inbound
		// mappings.
		obligationRuleOverrides.setObligationPropertyNm(obligationRuleOverridesDTO.getObligationPropertyNm());
		obligationRuleOverrides.setObligationRule(obligationRule);
		//set the rst
		obligationRuleOverrides.setRstFieldDefinition(rstFieldDefinition);
		obligationRuleOverrides.setId(new ObligationRuleOverridesId(obligationRuleOverridesDTO.getTid(),obligationRuleOverridesDTO.getObligationRuleOverridesId()));
		return obligationRuleOverrides;
	}
	
	
	/**
	 * Sets plain ids instead of associations, so nothing is loaded; the id is rebuilt from the
	 * DTO's tid and override id as in the other overload.
	 */
	public static ObligationRuleOverrides getObligationRuleOverrides( ObligationRuleOverridesDTO obligationRuleOverridesDTO ) {
		ObligationRuleOverrides obligationRuleOverrides =new ObligationRuleOverrides();
		obligationRuleOverrides.setObligationRuleId(obligationRuleOverridesDTO.getObligationRuleId());
		obligationRuleOverrides.setDstId(obligationRuleOverridesDTO.getDstId());
		obligationRuleOverrides.setRstFieldId(obligationRuleOverridesDTO.getRstFieldId());
		obligationRuleOverrides.setObligationPropertyNm(obligationRuleOverridesDTO.getObligationPropertyNm());
		obligationRuleOverrides.setModifiedById(obligationRuleOverridesDTO.getModifiedById());
		obligationRuleOverrides.setUpdatedDate(obligationRuleOverridesDTO.getUpdatedDate());
		obligationRuleOverrides.setId(new ObligationRuleOverridesId(obligationRuleOverridesDTO.getTid(), obligationRuleOverridesDTO.getObligationRuleOverridesId()));
		return obligationRuleOverrides;	
	}
}
