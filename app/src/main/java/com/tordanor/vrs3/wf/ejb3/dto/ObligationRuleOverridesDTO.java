/*
 * Holds one override for an obligation rule: its own id, the owning obligationRuleId, rstId,
 * rstFieldId and dstId with their codes, an obligationPropertyNm and rstFiledSytemColumnName. It
 * has only the implicit no-argument constructor, so every value, tid included, is set through
 * setters, and getTid and setTid use the tid inherited from VRSUpdateDTO. This class declares no
 * equals or hashCode of its own.
 */
package com.tordanor.vrs3.wf.ejb3.dto;

import com.tordanor.vrs3.common.ejb3.dto.VRSUpdateDTO;

public class ObligationRuleOverridesDTO extends VRSUpdateDTO {

	public static final long serialVersionUID = 1L;

	private Long obligationRuleOverridesId;
	private Long rstId;
	private Long rstFieldId;
	private Long dstId;
	private String obligationPropertyNm;
	private String rstFiledSytemColumnName;
	private String rstCode;
	private String dstCode;
	/**
	 * Links this override to its rule, as the same field does in ObligationRuleOutputDTO and
	 * ObligationRuleDefaultEntityValueDTO.
	 */
	private Long obligationRuleId;

	public Long getObligationRuleOverridesId() {
		return obligationRuleOverridesId;
	}

	public void setObligationRuleOverridesId(Long obligationRuleOverridesId) {
		this.obligationRuleOverridesId = obligationRuleOverridesId;
	}

	public Long getRstId() {
		return rstId;
	}

	public void setRstId(Long rstId) {
		this.rstId = rstId;
	}

	public Long getRstFieldId() {
		return rstFieldId;
	}

	public void setRstFieldId(Long rstFieldId) {
		this.rstFieldId = rstFieldId;
	}

	public String getRstFiledSytemColumnName() {
		return rstFiledSytemColumnName;
	}

	public void setRstFiledSytemColumnName(String rstFiledSytemColumnName) {
		this.rstFiledSytemColumnName = rstFiledSytemColumnName;
	}

	public Long getDstId() {
		return dstId;
	}

	public void setDstId(Long dstId) {
		this.dstId = dstId;
	}

	public String getObligationPropertyNm() {
		return obligationPropertyNm;
	}

	public void setObligationPropertyNm(String obligationPropertyNm) {
		this.obligationPropertyNm = obligationPropertyNm;
	}

	@Override
	public Integer getTid() {
		return tid;
	}

	@Override
	public void setTid(Integer tid) {
		this.tid = tid;
	}

	public String getDstCode() {
		return dstCode;
	}

	public void setDstCode(String dstCode) {
		this.dstCode = dstCode;
	}

	public String getRstCode() {
		return rstCode;
	}

	public void setRstCode(String rstCode) {
		this.rstCode = rstCode;
	}

	public Long getObligationRuleId() {
		return obligationRuleId;
	}

	public void setObligationRuleId(Long obligationRuleId) {
		this.obligationRuleId = obligationRuleId;
	}
	
}
