/*
 * Composite primary key for ReportSection, made of TID, REPORT_DEFINITION_ID and
 * SECTION_NUMBER_NB, so sections of one definition are told apart by section number within the
 * same tid and definition id. Its first two columns are the ones ReportSection reuses to join to
 * its parent definition.
 */
package com.tordanor.vrs3.reportdefinition.ejb3.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

@Embeddable
public class ReportSectionId implements Serializable {

	private static final long serialVersionUID = 7690224534208619334L;

	@Column(name = "TID")
	private Integer tid;

	@Column(name = "REPORT_DEFINITION_ID")
	private Long reportDefinitionId;

	@Column(name = "SECTION_NUMBER_NB")
	private Long sectionNumber;

	/**
	 * No-argument constructor used by JPA when rebuilding the key from a row.
	 */
	public ReportSectionId() {

	}

	public ReportSectionId(Integer tid, Long reportDefinitionId, Long sectionNumber) {
		this.tid = tid;
		this.reportDefinitionId = reportDefinitionId;
		this.sectionNumber = sectionNumber;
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

	public Long getSectionNumber() {
		return sectionNumber;
	}

	public void setSectionNumber(Long sectionNumber) {
		this.sectionNumber = sectionNumber;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Parts are mixed in the order reportDefinitionId, sectionNumber, tid, with null counted
		// as 0. For 5, 3 and 2 this gives 31+5 = 36, then 36*31+3 = 1119, then 1119*31+2 = 34691.
		result = prime * result + ((reportDefinitionId == null) ? 0 : reportDefinitionId.hashCode());
		result = prime * result + ((sectionNumber == null) ? 0 : sectionNumber.hashCode());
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
		ReportSectionId other = (ReportSectionId) obj;
		// All three parts must match for two keys to be equal, with null equal only to null.
		if (reportDefinitionId == null) {
			if (other.reportDefinitionId != null)
				return false;
		} else if (!reportDefinitionId.equals(other.reportDefinitionId))
			return false;
		if (sectionNumber == null) {
			if (other.sectionNumber != null)
				return false;
		} else if (!sectionNumber.equals(other.sectionNumber))
			return false;
		if (tid == null) {
			if (other.tid != null)
				return false;
		} else if (!tid.equals(other.tid))
			return false;
		return true;
	}

	
}
