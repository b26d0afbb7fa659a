/*
 * Flat carrier for one obligation rule, holding ids, codes and display names for its report
 * definition, entity, sync data source, schedule definition, sign-off and production roles and
 * content filter, plus sync status fields and a list of ObligationRuleOutputDTO rows. It declares
 * its own tid and modifiedById fields, which hide the ones in VRSUpdateDTO, and the overridden
 * getTid, setTid, getModifiedById and setModifiedById read and write these local copies. equals
 * and hashCode key on obligationRuleId and this local tid only.
 */
package com.tordanor.vrs3.wf.ejb3.dto;

import com.tordanor.vrs3.common.ejb3.dto.VRSUpdateDTO;

import java.util.Date;
import java.util.List;
import java.util.Objects;

public class ObligationRuleDTO extends VRSUpdateDTO {

	private static final long serialVersionUID = 1L;

	private Long obligationRuleId;
	/**
	 * Hides the tid of VRSUpdateDTO; getTid, setTid, equals and hashCode in this class all use
	 * this field.
	 */
	private Integer tid;
	private String reportDefinitionName;
	private Long reportDefinitionId;
	private String reportDefinitionCode;
	private String entityName;
	private String entityCode;
	private Long entityId;
	private String syncDataSourceName;
	private Long syncDataSourceId;
	private String syncDataSourceCode;
	private Integer obligationUpdateFg;
	private Integer scheduleCreateFg;
	private Long scheduleDefinitionId;
	private String scheduleDefinitionCode;
	private String codeCd;
	private String releaseTag;
	private String syncStatus;
	/**
	 * The setter stores the given Date object itself, so later changes the caller makes to that
	 * object show up here.
	 */
	private Date lastSync;
	private String lastSyncSummary;
	private String modifiedByUserName;
	/**
	 * Hides the modifiedById of VRSUpdateDTO; the overridden accessors below use this field rather
	 * than the parent's.
	 */
	private Long modifiedById;
	private Integer permission;
	/**
	 * Held as Long, while ObligationRuleListDTO holds syncRequestId as BigDecimal, so moving a
	 * value between the two needs a conversion.
	 */
	private Long requestId;
	private String obligationNm;
	private String requiredbyFormulaNm;
	/**
	 * A Boolean, so it may be null as well as true or false; callers that unbox it must check for
	 * null first.
	 */
	private Boolean signOffRoleReqdFlg;
	private Long signOffRoleId;
	private String signOffRoleCode;
	private String signOffRoleName;
	private Long productionRoleId;
	private String productionRoleCode;
	private String productionRoleName;
	private String noteTx;
	private String instructionsTx;
	private Long contentFilterId;
	private String contentFilterName;
	
	/**
	 * Stays null until setObligationRuleOutputDTO is called, unlike the id list in
	 * ObligationRuleIdListDTO, so readers must check for null.
	 */
	private List<ObligationRuleOutputDTO> obligationRuleOutputDTO;
	
	/**
	 * Leaves every field null, the local tid included.
	 */
	public ObligationRuleDTO() { }

	/**
	 * The tid goes to the VRSUpdateDTO constructor, which cannot reach the private tid declared
	 * here, so getTid returns null on an object built this way until setTid is called.
	 */
	public ObligationRuleDTO(Integer tid, Long obligationRuleId) {
	    super(tid);
	    
	    this.obligationRuleId = obligationRuleId;
    }

    public Long getObligationRuleId() {
    	return obligationRuleId;
    }

	public void setObligationRuleId(Long obligationRuleId) {
		this.obligationRuleId = obligationRuleId;
	}
	
	public String getReportDefinitionName() {
		return reportDefinitionName;
	}

	public void setReportDefinitionName(String reportDefinitionName) {
		this.reportDefinitionName = reportDefinitionName;
	}

	public Long getReportDefinitionId() {
		return reportDefinitionId;
	}

	public void setReportDefinitionId(Long reportDefinitionId) {
		this.reportDefinitionId = reportDefinitionId;
	}

	public String getReportDefinitionCode() {
		return reportDefinitionCode;
	}

	public void setReportDefinitionCode(String reportDefinitionCode) {
		this.reportDefinitionCode = reportDefinitionCode;
	}

	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	public String getEntityCode() {
		return entityCode;
	}

	public void setEntityCode(String entityCode) {
		this.entityCode = entityCode;
	}

	public Long getEntityId() {
		return entityId;
	}

	public void setEntityId(Long entityId) {
		this.entityId = entityId;
	}

	public String getSyncDataSourceName() {
		return syncDataSourceName;
	}

	public void setSyncDataSourceName(String syncDataSourceName) {
		this.syncDataSourceName = syncDataSourceName;
	}

	public Long getSyncDataSourceId() {
		return syncDataSourceId;
	}

	public void setSyncDataSourceId( Long syncDataSourceId) {
		this.syncDataSourceId = syncDataSourceId;
	}

	public Integer getObligationUpdateFg() {
		return obligationUpdateFg;
	}

	public void setObligationUpdateFg(Integer obligationUpdateFg) {
		this.obligationUpdateFg = obligationUpdateFg;
	}

	public Integer getScheduleCreateFg() {
		return scheduleCreateFg;
	}

	public void setScheduleCreateFg(Integer scheduleCreateFg) {
		this.scheduleCreateFg = scheduleCreateFg;
	}

	public Long getScheduleDefinitionId() {
		return scheduleDefinitionId;
	}

	public void setScheduleDefinitionId(Long scheduleDefinitionId) {
		this.scheduleDefinitionId = scheduleDefinitionId;
	}

	public String getScheduleDefinitionCode() {
		return scheduleDefinitionCode;
	}

	public void setScheduleDefinitionCode(String scheduleDefinitionCode) {
		this.scheduleDefinitionCode = scheduleDefinitionCode;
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

	public void setLastSync(Date lastSync) {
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

	/**
	 * Returns the local field, not the parent's.
	 */
	@Override
	public Long getModifiedById() {
		return modifiedById;
	}

	@Override
	public void setModifiedById(Long modifiedById) {
		this.modifiedById = modifiedById;
	}

	public Integer getPermission() {
		return permission;
	}

	public void setPermission(Integer permission) {
		this.permission = permission;
	}

	public Long getRequestId() {
		return requestId;
	}
	
	public void setRequestId(Long requestId) {
		this.requestId = requestId;
	}

	public String getSyncDataSourceCode() {
		return syncDataSourceCode;
	}

	public void setSyncDataSourceCode(String syncDataSourceCode) {
		this.syncDataSourceCode = syncDataSourceCode;
	}

	/**
	 * Reads the local tid, so a value given only to the constructor is not seen here.
	 */
	@Override
	public Integer getTid() {
		return tid;
	}

	@Override
	public void setTid(Integer tid) {
		this.tid = tid;
	}

	public String getObligationNm() {
		return obligationNm;
	}

	public void setObligationNm(String obligationNm) {
		this.obligationNm = obligationNm;
	}

	public String getRequiredbyFormulaNm() {
		return requiredbyFormulaNm;
	}

	public void setRequiredbyFormulaNm(String requiredbyFormulaNm) {
		this.requiredbyFormulaNm = requiredbyFormulaNm;
	}

	public Boolean getSignOffRoleReqdFlg() {
		return signOffRoleReqdFlg;
	}

	public void setSignOffRoleReqdFlg(Boolean signOffRoleReqdFlg) {
		this.signOffRoleReqdFlg = signOffRoleReqdFlg;
	}

	public Long getSignOffRoleId() {
		return signOffRoleId;
	}

	public void setSignOffRoleId(Long signOffRoleId) {
		this.signOffRoleId = signOffRoleId;
	}

	public String getSignOffRoleCode() {
		return signOffRoleCode;
	}

	public void setSignOffRoleCode(String signOffRoleCode) {
		this.signOffRoleCode = signOffRoleCode;
	}

	public Long getProductionRoleId() {
		return productionRoleId;
	}

	public void setProductionRoleId(Long productionRoleId) {
		this.productionRoleId = productionRoleId;
	}

	public String getProductionRoleCode() {
		return productionRoleCode;
	}

	public void setProductionRoleCode(String productionRoleCode) {
		this.productionRoleCode = productionRoleCode;
	}

	public String getNoteTx() {
		return noteTx;
	}

	public void setNoteTx(String noteTx) {
		this.noteTx = noteTx;
	}

	public String getInstructionsTx() {
		return instructionsTx;
	}

	public void setInstructionsTx(String instructionsTx) {
		this.instructionsTx = instructionsTx;
	}

	public Long getContentFilterId() {
		return contentFilterId;
	}

	public void setContentFilterId(Long contentFilterId) {
		this.contentFilterId = contentFilterId;
	}

	public String getContentFilterName() {
		return contentFilterName;
	}

	public void setContentFilterName(String contentFilterName) {
		this.contentFilterName = contentFilterName;
	}

	public List<ObligationRuleOutputDTO> getObligationRuleOutputDTO() {
		return obligationRuleOutputDTO;
	}

	/**
	 * Stores the given list itself, so this DTO and the caller share one list.
	 */
	public void setObligationRuleOutputDTO(List<ObligationRuleOutputDTO> obligationRuleOutputDTOList) {
		this.obligationRuleOutputDTO = obligationRuleOutputDTOList;
	}

	public String getSignOffRoleName() {
		return signOffRoleName;
	}

	public void setSignOffRoleName(String signOffRoleName) {
		this.signOffRoleName = signOffRoleName;
	}

	public String getProductionRoleName() {
		return productionRoleName;
	}

	public void setProductionRoleName(String productionRoleName) {
		this.productionRoleName = productionRoleName;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Example: obligationRuleId 7 and local tid 3 give 31+7 = 38, then 31*38+3 = 1181; a null
		// local tid counts as 0 here.
		result = prime * result + ((obligationRuleId == null) ? 0 : obligationRuleId.hashCode());
		result = prime * result + ((tid == null) ? 0 : tid.intValue());

		return result;
	}

	/**
	 * Two rules are equal when their classes match exactly, their obligationRuleId values match
	 * (two nulls count as equal) and their local tid values match; names, codes and sync fields
	 * are not compared.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ObligationRuleDTO other = (ObligationRuleDTO) obj;
		if (obligationRuleId == null) {
			if (other.obligationRuleId != null)
				return false;
		} else if (!obligationRuleId.equals(other.obligationRuleId))
			return false;
		if (!Objects.equals(tid, other.tid))
			return false;
		return true;
	}
	
}
