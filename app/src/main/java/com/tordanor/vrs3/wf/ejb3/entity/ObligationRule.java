/*
 * Maps one row of TBL_WF_OBLIGATION_RULE to a JPA entity keyed by the embedded ObligationRuleId.
 * It holds the rule's links to a report definition, entity, schedule definition, sync Dst,
 * sign-off and production-owner roles and content filter, plus sync status fields, names and free
 * text. Each link is mapped twice: as a lazily loaded, read-only ManyToOne joined on TID plus the
 * target's id, and as a writable Long column, which is the value actually stored. Setters that
 * take an associated object copy its key into that Long, while setters that take only the Long
 * leave the loaded reference untouched. The rule owns a cascaded list of ObligationRuleOutput
 * rows, and equality rests on the key alone.
 */
package com.tordanor.vrs3.wf.ejb3.entity;

import com.tordanor.vrs3.common.ejb3.entity.mappedsuper.UpdateLockCount;
import com.tordanor.vrs3.core.ejb3.entity.Role;
import com.tordanor.vrs3.dgs.ejb3.entity.Dst;
import com.tordanor.vrs3.reportdefinition.ejb3.entity.ReportContentFilter;
import com.tordanor.vrs3.reportdefinition.ejb3.entity.ReportDefinition;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * The persistent class for the TBL_WF_OBLIGATION_RULE database table.
 * 
 */
@Entity
@Table(name = "TBL_WF_OBLIGATION_RULE")
@NamedQueries({
    @NamedQuery(name = "ObligationRule.findByCodeCd",
        query = "SELECT r FROM ObligationRule r WHERE r.id.tid = :tid AND r.obligationRuleCodeCd = :codeCd"),
    @NamedQuery(name = "List.findAllObligationRules",
        query = "SELECT r.id.obligationRuleId, rd.reportName, e.entityNm, e.id.entityId, d.dstName, r.obligationRuleCodeCd, "
            + "r.releaseTagNm, r.syncStatus, r.lastSyncDate, r.syncMessage, r.lockCount, r.modifiedById, u.userNm, "
            + "r.updatedDate, r.syncRequestId, MAX(p.scheduleDefPermission) "
            + "FROM ObligationRule r LEFT JOIN r.reportDefinition rd LEFT JOIN r.entity e LEFT JOIN r.syncDst d "
            + "LEFT JOIN r.modifiedByUser u, ScheduleDefinitionPermission p, UserRole ur "
            + "WHERE r.id.tid = :tid AND p.id.tid = :tid AND p.id.scheduleDefinitionId = r.scheduleDefinitionId "
            + "AND ur.id.tid = :tid AND ur.id.userId = :userId AND ur.id.roleId = p.id.roleId "
            + "GROUP BY r.id.obligationRuleId, rd.reportName, e.entityNm, e.id.entityId, d.dstName, r.obligationRuleCodeCd, "
            + "r.releaseTagNm, r.syncStatus, r.lastSyncDate, r.syncMessage, r.lockCount, r.modifiedById, u.userNm, "
            + "r.updatedDate, r.syncRequestId "
            + "ORDER BY r.obligationRuleCodeCd"),
    @NamedQuery(name = "List.findByScheduleDefinitionId",
        query = "SELECT r FROM ObligationRule r WHERE r.id.tid = :tid AND r.scheduleDefinitionId = :scheduleId"),
    @NamedQuery(name = "List.isExistingObligationRuleByEntityIdAndRepDefId",
        query = "SELECT r FROM ObligationRule r WHERE r.id.tid = :tid AND r.id.obligationRuleId <> :obligationRuleId "
            + "AND r.entityId = :entityId AND r.reportDefinitionId = :reportDefinitionId"),
    @NamedQuery(name = "List.findByReleaseTag",
        query = "SELECT r FROM ObligationRule r WHERE r.id.tid = :tid AND r.releaseTagNm IN :releaseTagNm"),
    @NamedQuery(name = "List.findAllWithoutReleaseTag",
        query = "SELECT r FROM ObligationRule r WHERE r.id.tid = :tid AND r.releaseTagNm IS NULL"),
    @NamedQuery(name = "ObligationRule.findEntityIdCodeNameReportDefNameDstNameByRuleId",
        query = "SELECT e.id.entityId, e.entityCodeCd, e.entityNm, rd.reportName, d.dstName "
            + "FROM ObligationRule r LEFT JOIN r.entity e LEFT JOIN r.reportDefinition rd LEFT JOIN r.syncDst d "
            + "WHERE r.id.tid = :tid AND r.id.obligationRuleId = :obligationRuleId"),
    @NamedQuery(name = "deleteObligationRuleByObligationRuleId",
        query = "DELETE FROM ObligationRule r WHERE r.id.tid = :tid AND r.id.obligationRuleId = :obligationRuleId"),
    @NamedQuery(name = "resetObligationRuleStatus",
        query = "UPDATE ObligationRule r SET r.syncStatus = :syncStatus1, r.syncMessage = :lastSyncMessage "
            + "WHERE r.id.tid = :tid AND r.syncStatus = :syncStatus2"),
    @NamedQuery(name = "updateObligationRuleStatus",
        query = "UPDATE ObligationRule r SET r.syncStatus = :syncStatus1, r.syncMessage = :lastSyncMessage "
            + "WHERE r.id.tid = :tid AND r.id.obligationRuleId = :obligationRuleId")
})
public class ObligationRule extends UpdateLockCount {
	public static final long serialVersionUID = 1L;

	@EmbeddedId
	private ObligationRuleId id;

	/**
	 * Every ManyToOne below follows this pattern. TID is shared with the embedded key and the
	 * second column with the matching Long field. Both columns are marked insertable and updatable
	 * false, so only the Long field and the key write them.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumns({
			@JoinColumn(name = "TID", referencedColumnName = "TID", insertable = false, updatable = false),
			@JoinColumn(name = "REPORT_DEFINITION_ID", referencedColumnName = "REPORT_DEFINITION_ID", insertable = false, updatable = false)
	})
	private ReportDefinition reportDefinition;

	@Column(name = "REPORT_DEFINITION_ID")
	private Long reportDefinitionId;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumns({
			@JoinColumn(name = "TID", referencedColumnName = "TID", insertable = false, updatable = false),
			@JoinColumn(name = "ENTITY_ID", referencedColumnName = "ENTITY_ID", insertable = false, updatable = false)
	})
	private com.tordanor.vrs3.core.ejb3.entity.Entity entity;

	@Column(name = "ENTITY_ID")
	private Long entityId;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumns({
			@JoinColumn(name = "TID", referencedColumnName = "TID", insertable = false, updatable = false),
			@JoinColumn(name = "SCHEDULE_DEFINITION_ID", referencedColumnName = "SCHEDULE_DEFINITION_ID", insertable = false, updatable = false)
	})
	private ScheduleDefinition scheduleDefinition;

	@Column(name = "SCHEDULE_DEFINITION_ID")
	private Long scheduleDefinitionId;

	/**
	 * Stored as Integer rather than Boolean, unlike signOffRoleReqdFlg; no range of values is
	 * enforced here.
	 */
	@Column(name = "OBLIGATION_UPDATE_FG")
	private Integer obligationUpdateFg;

	@Column(name = "SCHEDULE_CREATE_FG")
	private Integer scheduleCreateFg;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumns({
			// SYNC_DST_ID joins to the Dst's DST_ID column rather than to a column of the same
			// name.
			@JoinColumn(name = "TID", referencedColumnName = "TID", insertable = false, updatable = false),
			@JoinColumn(name = "SYNC_DST_ID", referencedColumnName = "DST_ID", insertable = false, updatable = false)
	})
	private Dst syncDst;

	@Column(name = "SYNC_DST_ID")
	private Long syncDstId;

	@Column(name = "OBLIGATION_RULE_CODE_CD")
	private String obligationRuleCodeCd;

	@Column(name = "SYNC_STATUS")
	private String syncStatus;

	@Column(name = "SYNC_MESSAGE")
	private String syncMessage;

	/**
	 * The TIMESTAMP mapping stores both date and time of day.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "LAST_SYNC_DATE")
	private Date lastSyncDate;

	@Column(name = "SYNC_REQUEST_ID")
	private BigDecimal syncRequestId;

	@Column(name = "RELEASE_TAG_NM")
	private String releaseTagNm;

	@Column(name = "OBLIGATION_NM")
	private String obligationNm;

	@Column(name = "REQUIREDBY_FORMULA_NM")
	private String requiredbyFormulaNm;

	@Column(name = "SIGN_OFF_ROLE_REQD_FLG")
	private Boolean signOffRoleReqdFlg;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumns({
			// Both role links point at ROLE_ID of the same Role type and are told apart only by
			// the SIGN_OFF_ROLE_ID and PRODUCTION_OWNER_ROLE_ID columns here.
			@JoinColumn(name = "TID", referencedColumnName = "TID", insertable = false, updatable = false),
			@JoinColumn(name = "SIGN_OFF_ROLE_ID", referencedColumnName = "ROLE_ID", insertable = false, updatable = false)
	})
	private Role signOffRole;

	@Column(name = "SIGN_OFF_ROLE_ID")
	private Long signOffRoleId;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumns({
			@JoinColumn(name = "TID", referencedColumnName = "TID", insertable = false, updatable = false),
			@JoinColumn(name = "PRODUCTION_OWNER_ROLE_ID", referencedColumnName = "ROLE_ID", insertable = false, updatable = false)
	})
	private Role productionOwnerRole;

	@Column(name = "PRODUCTION_OWNER_ROLE_ID")
	private Long productionOwnerRoleId;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumns({
			@JoinColumn(name = "TID", referencedColumnName = "TID", insertable = false, updatable = false),
			@JoinColumn(name = "CONTENT_FILTER_ID", referencedColumnName = "CONTENT_FILTER_ID", insertable = false, updatable = false)
	})
	private ReportContentFilter reportContentFilter;

	@Column(name = "CONTENT_FILTER_ID")
	private Long contentFilterId;

	/**
	 * This is the inverse side of the link. The foreign key is written from each
	 * ObligationRuleOutput's obligationRule field, so an output added to this list must also point
	 * back at this rule. Every operation on the rule, including persist and remove, cascades to
	 * the listed outputs. The list starts empty, not null.
	 */
	@OneToMany(cascade = CascadeType.ALL, fetch = FetchType.LAZY, mappedBy = "obligationRule")
	private List<ObligationRuleOutput> obligationRuleOutputs = new ArrayList<ObligationRuleOutput>(0);

	@Column(name = "NOTE_TX")
	private String noteTx;

	@Column(name = "INSTRUCTIONS_TX")
	private String instructionsTx;

	public ObligationRule() {
	}

	/**
	 * Sets only the key; every other field stays null until it is set.
	 */
	public ObligationRule(ObligationRuleId id) {
		this.id = id;
	}

	public ObligationRuleId getId() {
		return id;
	}

	public void setId(ObligationRuleId id) {
		this.id = id;
	}

	public ReportDefinition getReportDefinition() {
		return this.reportDefinition;
	}

	/**
	 * Copies the definition's REPORT_DEFINITION_ID into reportDefinitionId. Given null, it clears
	 * the id as well, like setScheduleDefinition.
	 */
	public void setReportDefinition(ReportDefinition reportDefinition) {
		this.reportDefinition = reportDefinition;
		if (reportDefinition != null) {
			setReportDefinitionId(reportDefinition.getId().getReportDefinitionId());
		}
		else {
			setReportDefinitionId(null);
		}
	}

	public com.tordanor.vrs3.core.ejb3.entity.Entity getEntity() {
		return this.entity;
	}

	/**
	 * Works like setReportDefinition: the entity's id is copied, and null clears entityId.
	 */
	public void setEntity(com.tordanor.vrs3.core.ejb3.entity.Entity entity) {
		this.entity = entity;
		if (entity != null) {
			setEntityId(entity.getId().getEntityId());
		}
		else {
			setEntityId(null);
		}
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

	public Dst getSyncDst() {
		return syncDst;
	}

	/**
	 * Copies the Dst's DST_ID into syncDstId; null leaves syncDstId unchanged.
	 */
	public void setSyncDst(Dst syncDst) {
		this.syncDst = syncDst;
		if (syncDst != null) {
			setSyncDstId(syncDst.getId().getDstId());
		}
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

	public String getObligationRuleCodeCd() {
		return obligationRuleCodeCd;
	}

	public void setObligationRuleCodeCd(String obligationRuleCodeCd) {
		this.obligationRuleCodeCd = obligationRuleCodeCd;
	}

	public String getReleaseTagNm() {
		return this.releaseTagNm;
	}

	public void setReleaseTagNm(String releaseTagNm) {
		this.releaseTagNm = releaseTagNm;
	}

	public ScheduleDefinition getScheduleDefinition() {
		return this.scheduleDefinition;
	}

	/**
	 * Keeps the reference and scheduleDefinitionId in step both ways. A schedule copies its
	 * SCHEDULE_DEFINITION_ID, and null also clears the id, so the column is written as null.
	 */
	public void setScheduleDefinition(ScheduleDefinition scheduleDefinition) {
		this.scheduleDefinition = scheduleDefinition;
		if (scheduleDefinition != null) {
			setScheduleDefinitionId(scheduleDefinition.getId().getScheduleDefinitionId());
		}
		else {
			setScheduleDefinitionId(null);
		}
	}

	public Long getReportDefinitionId() {
		return reportDefinitionId;
	}

	public void setReportDefinitionId(Long reportDefinitionId) {
		this.reportDefinitionId = reportDefinitionId;
	}

	public Long getEntityId() {
		return entityId;
	}

	public void setEntityId(Long entityId) {
		this.entityId = entityId;
	}

	public Long getScheduleDefinitionId() {
		return scheduleDefinitionId;
	}

	/**
	 * Changes only the stored column. A scheduleDefinition already loaded on this instance is not
	 * refreshed, so the two can disagree until the entity is reloaded.
	 */
	public void setScheduleDefinitionId(Long scheduleDefinitionId) {
		this.scheduleDefinitionId = scheduleDefinitionId;
	}

	public Long getSyncDstId() {
		return syncDstId;
	}

	public void setSyncDstId(Long syncDstId) {
		this.syncDstId = syncDstId;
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

	public Role getSignOffRole() {
		return signOffRole;
	}

	/**
	 * Like setScheduleDefinition, null clears signOffRoleId as well; otherwise the role's ROLE_ID
	 * fills it. signOffRoleReqdFlg is set separately and is not checked here.
	 */
	public void setSignOffRole(Role signOffRole) {
		this.signOffRole = signOffRole;
		if (signOffRole != null) {
			setSignOffRoleId(signOffRole.getId().getRoleId());
		}
		else {
			setSignOffRoleId(null);
		}
	}

	public Long getSignOffRoleId() {
		return signOffRoleId;
	}

	public void setSignOffRoleId(Long signOffRoleId) {
		this.signOffRoleId = signOffRoleId;
	}

	public Role getProductionOwnerRole() {
		return productionOwnerRole;
	}

	/**
	 * Performs the same two-way sync as setSignOffRole, for productionOwnerRoleId.
	 */
	public void setProductionOwnerRole(Role productionOwnerRole) {
		this.productionOwnerRole = productionOwnerRole;
		if (productionOwnerRole != null) {
			setProductionOwnerRoleId(productionOwnerRole.getId().getRoleId());
		}
		else {
			setProductionOwnerRoleId(null);
		}
	}

	public Long getProductionOwnerRoleId() {
		return productionOwnerRoleId;
	}

	public void setProductionOwnerRoleId(Long productionOwnerRoleId) {
		this.productionOwnerRoleId = productionOwnerRoleId;
	}

	public ReportContentFilter getReportContentFilter() {
		return reportContentFilter;
	}

	/**
	 * Copies the filter's CONTENT_FILTER_ID, or clears contentFilterId when given null.
	 */
	public void setReportContentFilter(ReportContentFilter reportContentFilter) {
		this.reportContentFilter = reportContentFilter;
		if (reportContentFilter != null) {
			setContentFilterId(reportContentFilter.getId().getContentFilterId());
		}
		else {
			setContentFilterId(null);
		}
	}

	public Long getContentFilterId() {
		return contentFilterId;
	}

	public void setContentFilterId(Long contentFilterId) {
		this.contentFilterId = contentFilterId;
	}

	/**
	 * Returns the live list, not a copy; changes made through it are what the cascade acts on.
	 */
	public List<ObligationRuleOutput> getObligationRuleOutputs() {
		return obligationRuleOutputs;
	}

	/**
	 * Replaces the list reference itself; the given list is kept, not copied.
	 */
	public void setObligationRuleOutputs(List<ObligationRuleOutput> obligationRuleOutputs) {
		this.obligationRuleOutputs = obligationRuleOutputs;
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

	public static String getTable() {
		return "TBL_WF_OBLIGATION_RULE";
	}

	/**
	 * Hashes only the embedded key, giving 0 when it is absent; two rules without an id compare
	 * equal in equals below.
	 */
	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ObligationRule other = (ObligationRule) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		}
		else if (!id.equals(other.id))
			return false;
		return true;
	}

}
