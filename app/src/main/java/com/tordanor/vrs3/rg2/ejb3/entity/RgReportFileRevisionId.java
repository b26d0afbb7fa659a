/*
 * Forms the composite key of RgReportFileRevision from TID, REVISION_NB, REPORT_INSTANCE_ID and
 * FILE_REVISION_NB. It adds a file revision number to the tid, revisionNb and reportInstanceId
 * triple that RgReportXMLDTO uses, so one report revision can have several rows that differ only
 * in fileRevisionNb. Equality and hash cover all four fields.
 */
package com.tordanor.vrs3.rg2.ejb3.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

@Embeddable
public class RgReportFileRevisionId implements Serializable{
	static final long serialVersionUID = 1L;
	@Column (name = "TID")
	private Integer tid;
	@Column(name = "REVISION_NB")
	private Long revisionNb;
	@Column(name = "REPORT_INSTANCE_ID")
	private Long reportInstanceId;
	@Column(name = "FILE_REVISION_NB")
	private Long fileRevisionNb;
	
	public RgReportFileRevisionId() {
	}
	
	/**
	 * The second argument, revisionId, is stored in revisionNb.
	 */
	public RgReportFileRevisionId (Integer tid, Long revisionId, Long reportInstanceId, Long fileRevisionNb){
		this.tid=tid;
		this.revisionNb= revisionId;
		this.reportInstanceId=reportInstanceId;
		this.fileRevisionNb=fileRevisionNb;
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

	public Long getFileRevisionNb() {
		return fileRevisionNb;
	}

	public void setFileRevisionNb(Long fileRevisionNb) {
		this.fileRevisionNb = fileRevisionNb;
	}

	/**
	 * Folds the fields in the order reportInstanceId, revisionNb, tid, fileRevisionNb, with null
	 * counting as 0; with only reportInstanceId = 10 set, the result goes 41 → 1271 → 39401 →
	 * 1221431.
	 */
	@Override
	public int hashCode(){
		final int prime = 31;
		int result = 1;
		result = prime * result + ((reportInstanceId == null) ? 0 : reportInstanceId.hashCode());
		result = prime * result + ((revisionNb == null) ? 0 : revisionNb.hashCode());
		result = prime * result + ((tid == null) ? 0 : tid.hashCode());
		result = prime * result + ((fileRevisionNb == null) ? 0 : fileRevisionNb.hashCode());
		return result;
	}
	
	@Override
	public boolean equals(Object obj){
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		RgReportFileRevisionId other = (RgReportFileRevisionId) obj;
		if (reportInstanceId == null) {
			if (other.reportInstanceId != null)
				return false;
		} else if (!reportInstanceId.equals(other.reportInstanceId))
			return false;
		if (revisionNb == null){
			if (other.revisionNb != null)
				return false;
		} else if (!revisionNb.equals(other.revisionNb))
			return false;
		if (tid == null) {
			if (other.tid != null)
				return false;
		} else if (!tid.equals(other.tid))
			return false;
		if (fileRevisionNb == null){
			if (other.fileRevisionNb != null)
				return false;
		} else if (!fileRevisionNb.equals(other.fileRevisionNb))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "RgReportFileRevisionId [tid=" + tid + ", revisionNb="
				+ revisionNb + ", reportInstanceId=" + reportInstanceId
				+ ", fileRevisionId=" + fileRevisionNb + "]";
	}
}
