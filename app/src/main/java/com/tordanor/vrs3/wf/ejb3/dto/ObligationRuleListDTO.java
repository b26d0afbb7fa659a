/*
 * One row of an obligation rule listing: rule id, report definition and entity names, entity id,
 * sync data source name, codeCd, release tag, sync status, last sync time and summary, modifier
 * name, permission and a sync request id. It uses the tid inherited from VRSUpdateDTO, and equals
 * and hashCode key on obligationRuleId and that tid.
 */
package com.tordanor.vrs3.wf.ejb3.dto;

import com.tordanor.vrs3.common.ejb3.dto.VRSUpdateDTO;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Objects;

public class ObligationRuleListDTO extends VRSUpdateDTO {

	private static final long serialVersionUID = 1L;

	private Long obligationRuleId;
	private String reportDefinitionName;
	private Long entityId;
	private String entityName;
	private String syncDataSourceName;
	private String codeCd;
	private String releaseTag;
	private String syncStatus;
	private Date lastSync;
	private String lastSyncSummary;
	private String modifiedByUserName;
	private Integer permission;
	/**
	 * Held as BigDecimal, unlike the Long requestId in ObligationRuleDTO, so moving a value
	 * between them needs a conversion.
	 */
	private BigDecimal syncRequestId;
	
	public ObligationRuleListDTO() { }

	/**
	 * The tid goes to the VRSUpdateDTO constructor, and this class reads that inherited tid, so it
	 * is the value equals and hashCode compare.
	 */
	public ObligationRuleListDTO(Integer tid, Long obligationRuleId) {
	    super(tid);
	    
	    this.obligationRuleId = obligationRuleId;
    }

	public void setObligationRuleId(Long obligationRuleId) {
		this.obligationRuleId = obligationRuleId;
	}

	public Long getObligationRuleId() {
		return obligationRuleId;
	}

	public String getReportDefinitionName() {
		return reportDefinitionName;
	}

	public void setReportDefinitionName(String reportDefinitionName) {
		this.reportDefinitionName = reportDefinitionName;
	}

	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	public String getSyncDataSourceName() {
		return syncDataSourceName;
	}

	public void setSyncDataSourceName(String syncDataSourceName) {
		this.syncDataSourceName = syncDataSourceName;
	}

	public String getCodeCd() {
		return codeCd;
	}

	public void setCodeCd(String codeCd) {
		this.codeCd = codeCd;
	}

	public String getReleaseTag() {
		return releaseTag;
	}

	public void setReleaseTag(String releaseTag) {
		this.releaseTag = releaseTag;
	}

	public String getSyncStatus() {
		return syncStatus;
	}

	public void setSyncStatus(String syncStatus) {
		this.syncStatus = syncStatus;
	}

	public Date getLastSync() {
		return lastSync;
	}

	/**
	 * Writes the same lastSync field as setLastSync below; the two setters differ only in name.
	 */
	public void setLastSyncDate(Date lastSync) {
		this.lastSync = lastSync;
	}

	public String getLastSyncSummary() {
		return lastSyncSummary;
	}

	public void setLastSyncSummary(String lastSyncSummary) {
		this.lastSyncSummary = lastSyncSummary;
	}

	public String getModifiedByUserName() {
		return modifiedByUserName;
	}

	public void setModifiedByUserName(String modifiedByUserName) {
		this.modifiedByUserName = modifiedByUserName;
	}

	public Integer getPermission() {
		return permission;
	}

	public void setPermission(Integer permission) {
		this.permission = permission;
	}

	/**
	 * Same assignment as setLastSyncDate; this is the setter whose name matches getLastSync.
	 */
	public void setLastSync(Date lastSync) {
		this.lastSync = lastSync;
	}

	public Long getEntityId() {
		return entityId;
	}

	public void setEntityId(Long entityId) {
		this.entityId = entityId;
	}

	public BigDecimal getSyncRequestId() {
		return syncRequestId;
	}

	public void setSyncRequestId(BigDecimal syncRequestId) {
		this.syncRequestId = syncRequestId;
	}

	/**
	 * Equal when classes match exactly, obligationRuleId matches (two nulls count as equal) and
	 * tid matches by Objects.equals; equal objects therefore also get the same hashCode below.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ObligationRuleListDTO other = (ObligationRuleListDTO) obj;
		if (obligationRuleId == null) {
			if (other.obligationRuleId != null)
				return false;
		} else if (!obligationRuleId.equals(other.obligationRuleId))
			return false;
		if (!Objects.equals(tid, other.tid))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Example: obligationRuleId 10 and tid 1 give 31+10 = 41, then 31*41+1 = 1272; a null
		// tid counts as 0, matching equals, which accepts a null tid.
		result = prime * result + ((obligationRuleId == null) ? 0 : obligationRuleId.hashCode());
		result = prime * result + ((tid == null) ? 0 : tid.intValue());

		return result;
	}
	
}
