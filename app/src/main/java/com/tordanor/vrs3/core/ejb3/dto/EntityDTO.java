/*
 * Carries the definition of one entity: its names and codes, a referenced DstDTO, option flags,
 * notes, release tag and the state of its last synchronisation. Fields are plain getters and
 * setters with no validation. Identity is narrower than content: equals and hashCode look only at
 * entityId and tid, so two instances with the same ids but different names compare equal.
 */
package com.tordanor.vrs3.core.ejb3.dto;

import com.tordanor.vrs3.common.ejb3.dto.VRSUpdateDTO;
import com.tordanor.vrs3.dgs.ejb3.dto.DstDTO;

import java.math.BigDecimal;
import java.util.Date;

public class EntityDTO extends VRSUpdateDTO {

	private static final long serialVersionUID = -4577532737851021694L;

	private Long entityId;
	/**
	 * Holds the DstDTO reference as passed; the setter makes no copy.
	 */
	private DstDTO entityDst;
	private String auditCommentsCd;
	private String entityNm;
	private String entityCodeCd;
	private String selectionMethodNm;
	private String editScreenType;
	private String notesTx;
	private String releaseTagNm;
	
	/**
	 * syncStatus, syncMessage, lastSyncDate and syncRequestId are set independently, and nothing
	 * here keeps them consistent with one another.
	 */
	private String syncStatus;
	private String syncMessage;
	
	private BigDecimal syncRequestId;
	
	/**
	 * Flags are Boolean objects, so each can be true, false or null; callers that unbox them must
	 * handle null.
	 */
	private Boolean primaryEntityFg;
	private Boolean allowRowLevelSecurityFg;
	private Boolean valuesToBeTypedInFg;
	private Boolean auditDetailsFg;
	
	private Date lastSyncDate;
	
	private Long entityFiltDstId;
	

	/**
	 * Leaves tid at whatever the base class gives it, and that value then takes part in equals and
	 * hashCode.
	 */
	public EntityDTO() {

	}

	
	public EntityDTO(Integer tid) {
		super(tid);
	}


	public Long getEntityId() {
		return entityId;
	}

	public void setEntityId(Long entityId) {
		this.entityId = entityId;
	}

	public DstDTO getEntityDst() {
		return entityDst;
	}

	public void setEntityDst(DstDTO entityDst) {
		this.entityDst = entityDst;
	}

	public String getAuditCommentsCd() {
		return auditCommentsCd;
	}

	public void setAuditCommentsCd(String auditCommentsCd) {
		this.auditCommentsCd = auditCommentsCd;
	}

	public String getEntityNm() {
		return entityNm;
	}

	public void setEntityNm(String entityNm) {
		this.entityNm = entityNm;
	}

	public String getEntityCodeCd() {
		return entityCodeCd;
	}

	public void setEntityCodeCd(String entityCodeCd) {
		this.entityCodeCd = entityCodeCd;
	}

	public String getSelectionMethodNm() {
		return selectionMethodNm;
	}


	public void setSelectionMethodNm(String selectionMethodNm) {
		this.selectionMethodNm = selectionMethodNm;
	}


	public String getEditScreenType() {
		return editScreenType;
	}

	public void setEditScreenType(String editScreenType) {
		this.editScreenType = editScreenType;
	}

	public String getNotesTx() {
		return notesTx;
	}

	public void setNotesTx(String notesTx) {
		this.notesTx = notesTx;
	}

	public String getReleaseTagNm() {
		return releaseTagNm;
	}

	public void setReleaseTagNm(String releaseTagNm) {
		this.releaseTagNm = releaseTagNm;
	}

	public String getSyncStatus() {
		return syncStatus;
	}

	public void setSyncStatus(String syncStatus) {
		this.syncStatus = syncStatus;
	}

	public String getSyncMessage() {
		return syncMessage;
	}

	public void setSyncMessage(String syncMessage) {
		this.syncMessage = syncMessage;
	}

	public Boolean getPrimaryEntityFg() {
		return primaryEntityFg;
	}

	public void setPrimaryEntityFg(Boolean primaryEntityFg) {
		this.primaryEntityFg = primaryEntityFg;
	}

	public Boolean getAllowRowLevelSecurityFg() {
		return allowRowLevelSecurityFg;
	}

	public void setAllowRowLevelSecurityFg(Boolean allowRowLevelSecurityFg) {
		this.allowRowLevelSecurityFg = allowRowLevelSecurityFg;
	}

	public Boolean getValuesToBeTypedInFg() {
		return valuesToBeTypedInFg;
	}

	public void setValuesToBeTypedInFg(Boolean valuesToBeTypedInFg) {
		this.valuesToBeTypedInFg = valuesToBeTypedInFg;
	}

	public Date getLastSyncDate() {
		return lastSyncDate;
	}

	public void setLastSyncDate(Date lastSyncDate) {
		this.lastSyncDate = lastSyncDate;
	}

	public BigDecimal getSyncRequestId() {
		return syncRequestId;
	}

	public void setSyncRequestId(BigDecimal syncRequestId) {
		this.syncRequestId = syncRequestId;
	}


	public Long getEntityFiltDstId() {
		return entityFiltDstId;
	}


	public void setEntityFiltDstId(Long entityFiltDstId) {
		this.entityFiltDstId = entityFiltDstId;
	}


	public Boolean getAuditDetailsFg() {
		return auditDetailsFg;
	}


	public void setAuditDetailsFg(Boolean auditDetailsFg) {
		this.auditDetailsFg = auditDetailsFg;
	}


	/**
	 * Combines entityId and tid the same way equals compares them. For entityId 5 and tid 2:
	 * 31*1+5 = 36, then 31*36+2 = 1118. Changing entityId or tid while the object sits in a
	 * HashSet or serves as a HashMap key leaves it in the wrong bucket.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((entityId == null) ? 0 : entityId.hashCode());
		result = prime * result + tid;
		return result;
	}


	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires an exact class match, so an instance of a subclass never equals an EntityDTO
		// with the same ids.
		if (getClass() != obj.getClass())
			return false;
		EntityDTO other = (EntityDTO) obj;
		// A null entityId matches only another null, and the same rule then applies to tid.
		if (entityId == null) {
			if (other.entityId != null)
				return false;
		} else if (!entityId.equals(other.entityId))
			return false;
		if (tid == null) {
			if (other.tid != null)
				return false;
		} else if (!tid.equals(other.tid))
			return false;
		return true;
	}

}
