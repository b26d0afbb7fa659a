/*
 * Maps a five-column composite key (TID, ENTITY_ID, ENTITY_ROW_ID, DATA_INSTANCE_ID,
 * REPORT_INSTANCE_ID) as a JPA embeddable. It is Serializable and compares by value over all five
 * fields, which JPA needs from a key class so that rows loaded twice resolve to the same identity.
 */
package com.tordanor.vrs3.rg2.ejb3.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

@Embeddable
public class RgReportEntityInstId implements Serializable {
	public static final long serialVersionUID = 1L;
	@Column(name="TID")
	private Integer tid;
	@Column(name="ENTITY_ID")
	private Long entityId;
	@Column(name="ENTITY_ROW_ID")
	private Long entityRowId;
	@Column(name="DATA_INSTANCE_ID")
	private Long dataInstanceId;
	@Column(name="REPORT_INSTANCE_ID")
	private Long reportInstanceId;
	
	/**
	 * JPA needs this no-argument constructor to instantiate the embeddable when loading rows; the
	 * five-argument constructor is for building a key in code.
	 */
	public RgReportEntityInstId() {
	}

	public RgReportEntityInstId(Integer tid, Long entityId, Long entityRowId,
			Long dataInstanceId, Long reportInstanceId) {
		super();
		this.tid = tid;
		this.entityId = entityId;
		this.entityRowId = entityRowId;
		this.dataInstanceId = dataInstanceId;
		this.reportInstanceId = reportInstanceId;
	}

	public Integer getTid() {
		return tid;
	}

	public void setTid(Integer tid) {
		this.tid = tid;
	}

	public Long getEntityId() {
		return entityId;
	}

	public void setEntityId(Long entityId) {
		this.entityId = entityId;
	}

	public Long getEntityRowId() {
		return entityRowId;
	}

	public void setEntityRowId(Long entityRowId) {
		this.entityRowId = entityRowId;
	}

	public Long getDataInstanceId() {
		return dataInstanceId;
	}

	public void setDataInstanceId(Long dataInstanceId) {
		this.dataInstanceId = dataInstanceId;
	}

	public Long getReportInstanceId() {
		return reportInstanceId;
	}

	public void setReportInstanceId(Long reportInstanceId) {
		this.reportInstanceId = reportInstanceId;
	}
	
	/**
	 * Folds the fields in the order dataInstanceId, entityId, entityRowId, reportInstanceId, tid,
	 * with null counting as 0; with only tid = 1 set, four null steps give 31^4 = 923521, and the
	 * last step gives 28629151 + 1 = 28629152. A field added to the key has to go into both this
	 * method and equals.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((dataInstanceId == null) ? 0 : dataInstanceId.hashCode());
		result = prime * result + ((entityId == null) ? 0 : entityId.hashCode());
		result = prime * result + ((entityRowId == null) ? 0 : entityRowId.hashCode());
		result = prime * result + ((reportInstanceId == null) ? 0 : reportInstanceId.hashCode());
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
		RgReportEntityInstId other = (RgReportEntityInstId) obj;
		if (dataInstanceId == null) {
			if (other.dataInstanceId != null)
				return false;
		} else if (!dataInstanceId.equals(other.dataInstanceId))
			return false;
		if (entityId == null) {
			if (other.entityId != null)
				return false;
		} else if (!entityId.equals(other.entityId))
			return false;
		if (entityRowId == null) {
			if (other.entityRowId != null)
				return false;
		} else if (!entityRowId.equals(other.entityRowId))
			return false;
		if (reportInstanceId == null) {
			if (other.reportInstanceId != null)
				return false;
		} else if (!reportInstanceId.equals(other.reportInstanceId))
			return false;
		if (tid == null) {
			if (other.tid != null)
				return false;
		} else if (!tid.equals(other.tid))
			return false;
		return true;
	}
}
