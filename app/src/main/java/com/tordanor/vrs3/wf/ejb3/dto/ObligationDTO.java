/*
 * Carries one obligation between layers: its id, report definition, content filter id, a main
 * entity row and a set of further entity rows, on top of the tid kept by VRSUpdateDTO. equals and
 * hashCode use only obligationId and the inherited tid, so two DTOs with different report
 * definitions but the same pair count as equal.
 */
package com.tordanor.vrs3.wf.ejb3.dto;

import com.tordanor.vrs3.common.ejb3.dto.VRSUpdateDTO;
import com.tordanor.vrs3.core.ejb3.dto.EntityRowDTO;
import com.tordanor.vrs3.reportdefinition.ejb3.dto.ReportDefinitionDTO;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public class ObligationDTO extends VRSUpdateDTO {

	private static final long serialVersionUID = 1L;

	private Long obligationId;
	
	private ReportDefinitionDTO reportDefinition;
	
	private Long contentFilterId;
	
	private EntityRowDTO entityRow;
	
	/**
	 * Starts empty rather than null so addOtherEntityRow works on a new object, and as a set it
	 * keeps each row once, judged by EntityRowDTO's equals and hashCode.
	 */
	private Set<EntityRowDTO> otherEntityRows = new HashSet<EntityRowDTO>(0);
	
	public ObligationDTO() {
		
	}
	
	public ObligationDTO(Integer tid, Long obligationId) {
		super(tid);
				
		this.obligationId = obligationId;
		
	}

	public void setObligationId(Long obligationId) {
		this.obligationId = obligationId;
	}

	public Long getObligationId() {
		return obligationId;
	}

	public void setReportDefinition(ReportDefinitionDTO reportDefinition) {
		this.reportDefinition = reportDefinition;
	}

	public ReportDefinitionDTO getReportDefinition() {
		return reportDefinition;
	}

	public void setContentFilterId(Long contentFilterId) {
		this.contentFilterId = contentFilterId;
	}

	public Long getContentFilterId() {
		return contentFilterId;
	}

	public void setEntityRow(EntityRowDTO entityRow) {
		this.entityRow = entityRow;
	}

	public EntityRowDTO getEntityRow() {
		return entityRow;
	}

	public void addOtherEntityRow(final EntityRowDTO otherEntityRow) {
		this.otherEntityRows.add(otherEntityRow);
	}
	
	/**
	 * Replaces the set reference, so later addOtherEntityRow calls write into the caller's set,
	 * and passing null makes them throw NullPointerException.
	 */
	public void setOtherEntityRows(Set<EntityRowDTO> otherEntityRows) {
		this.otherEntityRows = otherEntityRows;
	}

	public Set<EntityRowDTO> getOtherEntityRows() {
		return otherEntityRows;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Example: obligationId 5 and tid 2 give 31*1+5 = 36, then 31*36+2 = 1118; a null tid
		// counts as 0.
		result = prime * result + ((obligationId == null) ? 0 : obligationId.hashCode());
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
		ObligationDTO other = (ObligationDTO) obj;
		if (obligationId == null) {
			if (other.obligationId != null)
				return false;
		} else if (!obligationId.equals(other.obligationId))
			return false;
		if (!Objects.equals(tid, other.tid))
			return false;
		return true;
	}
	
}
