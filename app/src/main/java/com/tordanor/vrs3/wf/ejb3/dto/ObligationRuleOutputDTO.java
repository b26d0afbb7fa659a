/*
 * One output setting for an obligation rule: its own id, the owning obligationRuleId, and the
 * outputFormatCD, signOffTypeCD, deliveryMethodCD and deliveryPropertiesTx strings;
 * ObligationRuleDTO holds a list of these. Like ObligationRuleDTO it declares a private tid that
 * hides the inherited one. equals and hashCode key on obligationRuleOutputId and that local tid.
 */
package com.tordanor.vrs3.wf.ejb3.dto;

import com.tordanor.vrs3.common.ejb3.dto.VRSUpdateDTO;

import java.util.Objects;

public class ObligationRuleOutputDTO extends VRSUpdateDTO {

	private static final long serialVersionUID = 1L;

	/**
	 * There is no constructor taking tid, so this field is set only through setTid and stays null
	 * until then.
	 */
	private Integer tid;
	private Long obligationRuleOutputId;
	/**
	 * Not part of equals or hashCode, so outputs with the same output id and tid count as equal
	 * even under different rules.
	 */
	private Long obligationRuleId;
	private String outputFormatCD;
	private String signOffTypeCD;
	private String deliveryMethodCD;
	private String deliveryPropertiesTx;
	
	@Override
	public Integer getTid() {
		return tid;
	}

	@Override
	public void setTid(Integer tid) {
		this.tid = tid;
	}

	public Long getObligationRuleOutputId() {
		return obligationRuleOutputId;
	}

	public void setObligationRuleOutputId(Long obligationRuleOutputId) {
		this.obligationRuleOutputId = obligationRuleOutputId;
	}

	public Long getObligationRuleId() {
		return obligationRuleId;
	}

	public void setObligationRuleId(Long obligationRuleId) {
		this.obligationRuleId = obligationRuleId;
	}

	public String getOutputFormatCD() {
		return outputFormatCD;
	}

	public void setOutputFormatCD(String outputFormatCD) {
		this.outputFormatCD = outputFormatCD;
	}

	public String getSignOffTypeCD() {
		return signOffTypeCD;
	}

	public void setSignOffTypeCD(String signOffTypeCD) {
		this.signOffTypeCD = signOffTypeCD;
	}

	public String getDeliveryMethodCD() {
		return deliveryMethodCD;
	}

	public void setDeliveryMethodCD(String deliveryMethodCD) {
		this.deliveryMethodCD = deliveryMethodCD;
	}

	public String getDeliveryPropertiesTx() {
		return deliveryPropertiesTx;
	}

	public void setDeliveryPropertiesTx(String deliveryPropertiesTx) {
		this.deliveryPropertiesTx = deliveryPropertiesTx;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Example: output id 4 and tid 2 give 31+4 = 35, then 31*35+2 = 1087; while tid is still
		// null it counts as 0.
		result = prime * result + ((obligationRuleOutputId == null) ? 0 : obligationRuleOutputId.hashCode());
		result = prime * result + ((tid == null) ? 0 : tid.intValue());

		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ObligationRuleOutputDTO other = (ObligationRuleOutputDTO) obj;
		if (obligationRuleOutputId == null) {
			if (other.obligationRuleOutputId != null)
				return false;
		} else if (!obligationRuleOutputId.equals(other.obligationRuleOutputId))
			return false;
		if (!Objects.equals(tid, other.tid))
			return false;
		return true;
	}
	
	
}
