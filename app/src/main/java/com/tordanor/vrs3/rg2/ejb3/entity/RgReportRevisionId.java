/*
 * Embeddable composite key for RgReportRevision over tid, revision number and report instance id.
 * It is Serializable and compares and hashes by value across all three fields, as JPA requires of
 * an embedded id.
 */
package com.tordanor.vrs3.rg2.ejb3.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

@Embeddable
public class RgReportRevisionId implements Serializable {

	static final long serialVersionUID = 1L;
  
	@Column(name = "TID")
	private Integer tid;
	
	@Column(name = "REVISION_NB")
	private Long revisionNb;
	
	@Column(name = "REPORT_INSTANCE_ID")
	private Long reportInstanceId;
	
	public RgReportRevisionId() {
		
	}
	
	/**
	 * Argument order is tid, revisionNb, reportInstanceId. RgReportXMLId takes the last two the
	 * other way round, and both are Long, so a swapped call still compiles.
	 */
	public RgReportRevisionId(Integer tid, Long revisionNb, Long reportInstanceId) {
		this.tid = tid;
		this.revisionNb = revisionNb;
		this.reportInstanceId = reportInstanceId;
	}
	
	public void setTid(Integer tid) {
		this.tid = tid;
	}

	public Integer getTid() {
		return tid;
	}

	public void setRevisionNb(Long revisionNb) {
		this.revisionNb = revisionNb;
	}

	public Long getRevisionNb() {
		return revisionNb;
	}
		
	public void setReportInstanceId(Long reportInstanceId) {
		this.reportInstanceId = reportInstanceId;
	}

	public Long getReportInstanceId() {
		return reportInstanceId;
	}

	/**
	 * Mixes fields in the order reportInstanceId, revisionNb, tid with multiplier 31, a null
	 * counting as 0. For reportInstanceId 5, revisionNb 2 and tid 1: 31+5=36, 36*31+2=1118,
	 * 1118*31+1=34659.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((reportInstanceId == null) ? 0 : reportInstanceId.hashCode());
		result = prime * result
				+ ((revisionNb == null) ? 0 : revisionNb.hashCode());
		result = prime * result + ((tid == null) ? 0 : tid.hashCode());
		return result;
	}

	/**
	 * Equal only when all three fields match, null matching only null; a field added to one of
	 * equals or hashCode must be added to the other too.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		
		RgReportRevisionId other = (RgReportRevisionId) obj;
		
		if (reportInstanceId == null) {
			if (other.reportInstanceId != null)
				return false;
		} else if (!reportInstanceId.equals(other.reportInstanceId))
			return false;

		if (revisionNb == null) {
			if (other.revisionNb != null)
				return false;
			
		} else if (!revisionNb.equals(other.revisionNb))
			return false;
		
		if (tid == null) {
			if (other.tid != null)
				return false;
			
		} else if (!tid.equals(other.tid))
			return false;
		
		return true;
	}

	@Override
	public String toString() {
		return "RgReportRevisionId [tid=" + tid + ", revisionNb=" + revisionNb
				+ ", reportInstanceId=" + reportInstanceId + "]";
	}
}
