/*
 * Embeddable composite key for RgReportXML over tid, report instance id and revision number. It
 * uses the same value-based equals and hashCode as RgReportRevisionId, so equal field values give
 * equal hashes in both types.
 */
package com.tordanor.vrs3.rg2.ejb3.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

@Embeddable
public class RgReportXMLId implements Serializable {

	static final long serialVersionUID = 1L;
  
	@Column(name = "TID")
	private Integer tid;
	
	@Column(name = "REPORT_INSTANCE_ID")
	private Long reportInstanceId;
	
	@Column(name = "REVISION_NB")
	private Long revisionNb;
	
	public RgReportXMLId() {
		
	}
	
	/**
	 * Takes tid, reportInstanceId, revisionNb in that order, unlike RgReportRevisionId's
	 * constructor. Both Long arguments share a type, so a swapped call compiles and silently
	 * builds a different key.
	 */
	public RgReportXMLId(Integer tid, Long reportInstanceId, Long revisionNb) {
		this.tid = tid;
		this.reportInstanceId = reportInstanceId;
		this.revisionNb = revisionNb;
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
	 * For tid 4, reportInstanceId 10 and revisionNb 3 this gives 31+10=41, 41*31+3=1274,
	 * 1274*31+4=39498, with any null field adding 0.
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
	 * All three fields must match, null matching only null.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		
		RgReportXMLId other = (RgReportXMLId) obj;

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
	
	/**
	 * Prints revisionNb before reportInstanceId, the reverse of the constructor's order.
	 */
	@Override
	public String toString() {
		return "RgReportXMLId [tid=" + tid + ", revisionNb=" + revisionNb
				+ ", reportInstanceId=" + reportInstanceId + "]";
	}

}
