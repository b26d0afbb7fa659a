/*
 * Forms the two-column embeddable key (TID, REPORT_INSTANCE_ID) that RgReportInstance uses as its
 * id. It is Serializable and compares by value over both fields.
 */
package com.tordanor.vrs3.rg2.ejb3.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

@Embeddable
public class RgReportInstanceId implements Serializable{
	static final long serialVersionUID = 1L;
	@Column(name="TID")
	private Integer tid;
	@Column(name = "REPORT_INSTANCE_ID")
	private Long reportInstanceId;
	
	public RgReportInstanceId() {
	}
	
	public RgReportInstanceId (Integer tid, Long reportInstanceId){
		this.tid=tid;
		this.reportInstanceId=reportInstanceId;
	}
	
	public void setTid(Integer tid) {
		this.tid = tid;
	}
	public Integer getTid() {
		return tid;
	}
	public void setReportInstanceId(Long reportInstanceId) {
		this.reportInstanceId = reportInstanceId;
	}
	public Long getReportInstanceId() {
		return reportInstanceId;
	}

	/**
	 * Combines reportInstanceId and then tid, with null counting as 0; for reportInstanceId = 5
	 * and tid = 2 the result goes 1 → 36 → 1118.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((reportInstanceId == null) ? 0 : reportInstanceId.hashCode());
		result = prime * result + ((tid == null) ? 0 : tid.hashCode());
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final RgReportInstanceId other = (RgReportInstanceId) obj;
		if (reportInstanceId == null) {
			if (other.reportInstanceId != null) {
				return false;
			}
		} else if (!reportInstanceId.equals(other.reportInstanceId)) {
			return false;
		}
		if (tid == null) {
			if (other.tid != null) {
				return false;
			}
		} else if (!tid.equals(other.tid)) {
			return false;
		}
		return true;
	}

	
}
