/*
 * Composite primary key for ReportDefinition, pairing a TID value with a REPORT_DEFINITION_ID;
 * ReportDefinition embeds it and delegates its own equals and hashCode to it.
 */
package com.tordanor.vrs3.reportdefinition.ejb3.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

@Embeddable
public class ReportDefinitionId implements Serializable{
	
	@Column(name = "TID")
	private Integer tid;

	@Column(name = "REPORT_DEFINITION_ID")
	private Long reportDefinitionId;
	
	/**
	 * No-argument constructor used by JPA when rebuilding the key from a row.
	 */
	public ReportDefinitionId() {
	
	}
	
	public ReportDefinitionId(Integer tid, Long reportDefinitionId) {
		this.tid = tid;
		this.reportDefinitionId = reportDefinitionId;
	}

	public Integer getTid() {
		return tid;
	}

	public void setTid(Integer tid) {
		this.tid = tid;
	}

	public Long getReportDefinitionId() {
		return reportDefinitionId;
	}

	public void setReportDefinitionId(Long reportDefinitionId) {
		this.reportDefinitionId = reportDefinitionId;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Mixes reportDefinitionId first, then tid, with null counted as 0; for reportDefinitionId
		// 5 and tid 2 this gives 31*1+5 = 36, then 36*31+2 = 1118.
		result = prime
				* result
				+ ((reportDefinitionId == null) ? 0 : reportDefinitionId
						.hashCode());
		result = prime * result + ((tid == null) ? 0 : tid.hashCode());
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
		ReportDefinitionId other = (ReportDefinitionId) obj;
		if (reportDefinitionId == null) {
			if (other.reportDefinitionId != null)
				return false;
		} else if (!reportDefinitionId.equals(other.reportDefinitionId))
			return false;
		if (tid == null) {
			if (other.tid != null)
				return false;
		} else if (!tid.equals(other.tid))
			return false;
		return true;
	}

	
}
