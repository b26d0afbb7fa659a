/*
 * Maps one row of TBL_WF_SCHEDULE_DEFINITION as a JPA entity keyed by the composite
 * ScheduleDefinitionId, and extends UpdateLockCount. The owner role is held twice: a lazy,
 * read-only Role association, and the writable definitionOwnerRoleId column that is actually
 * stored. setDefinitionOwnerRole keeps these two in step. Three lazy one-to-many sets of child
 * rows are owned by each child's scheduleDefinition field, and every operation on this entity
 * cascades to them. Equality and hashing rest on the id alone, so two instances with the same key
 * are equal whatever their other fields hold.
 */
package com.tordanor.vrs3.wf.ejb3.entity;

import com.tordanor.vrs3.common.ejb3.entity.mappedsuper.UpdateLockCount;
import com.tordanor.vrs3.core.ejb3.entity.Role;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table(name = "TBL_WF_SCHEDULE_DEFINITION")
public class ScheduleDefinition 
    extends UpdateLockCount
{
    public static final long serialVersionUID = 1L;

    /**
     * This is the only input to equals and hashCode. Changing it after the instance has been put
     * in a HashSet or HashMap leaves the instance filed under its old hash.
     */
    @EmbeddedId
    private ScheduleDefinitionId id;

    @Column(name = "DEFINITION_NAME_NM")
    private String definitionName;

    /**
     * Both join columns are insertable=false and updatable=false, so assigning this field never
     * changes the stored owner; that value is written from definitionOwnerRoleId. TID is shared
     * with this entity's own key, so the role is looked up under the same tid.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns(value = {
        @JoinColumn(name = "TID", referencedColumnName = "TID", insertable = false, updatable = false),
        @JoinColumn(name = "DEFINITION_OWNER_ROLE_ID", referencedColumnName = "ROLE_ID", insertable = false, updatable = false)})
    private Role definitionOwnerRole;

    @Column(name = "DEFINITION_OWNER_ROLE_ID")
    private Long definitionOwnerRoleId;

    /**
     * mappedBy makes the child's scheduleDefinition field the owning side. CascadeType.ALL carries
     * persist, merge, remove, refresh and detach from this entity to every element. The empty
     * initial set means a new instance never returns null from the getter unless a setter was
     * given null.
     */
    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.LAZY, mappedBy = "scheduleDefinition")
    private Set<ScheduleDefinitionEntity> scheduleDefinitionEntities = new HashSet<ScheduleDefinitionEntity>(0);

    /**
     * Mapped the same way as scheduleDefinitionEntities: lazy, cascading every operation, and
     * owned by the child's scheduleDefinition field.
     */
    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.LAZY, mappedBy = "scheduleDefinition")
    private Set<ScheduleDefinitionPermission> scheduleDefinitionPermissions = new HashSet<ScheduleDefinitionPermission>(0);

    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.LAZY, mappedBy = "scheduleDefinition")
    private Set<ScheduleDefinitionObligation> scheduleDefinitionObligations = new HashSet<ScheduleDefinitionObligation>(0);

    @Column(name = "DEFINITION_NOTES_TX")
    private String definitionNotesTx;

    @Column(name = "GENERATION_CLASS")
    private String generationClass;

    @Column(name = "SCHEDULE_GROUP_NM")
    private String scheduleGroupNm;

    @Column(name = "BUSINESS_CALENDAR_NM")
    private String businessCalendarNm;

    @Column(name = "SCHEDULE_TYPE")
    private String scheduleType;

    /**
     * This is a Boolean wrapper, like the other flag fields, so a NULL column reads back as null
     * rather than false. Unboxing it without a null check throws NullPointerException.
     */
    @Column(name = "MONTH_END_REPORT")
    private Boolean monthEndReport;

    @Column(name = "AUTO_CLOSE_WHEN_FINISHED")
    private Boolean autoCloseWhenFinished;

    /**
     * TemporalType.TIMESTAMP keeps both the date and the time-of-day parts. fromDate is mapped the
     * same way.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "START_TIME")
    private Date startTime;

    @Column(name = "REPEAT_FREQUENCY")
    private String repeatFrequency;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "FROM_DATE")
    private Date fromDate;

    @Column(name = "BUSINESS_DAYS_ONLY")
    private Boolean businessDaysOnly;

    @Column(name = "MANUAL_TASK_ACTION")
    private Integer manualTaskAction;

    @Column(name = "GROUP_TASKS_FG")
    private Boolean groupTasksFg;

    @Column(name = "RELEASE_TAG_NM")
    private String releaseTagNm;

    @Column(name = "DEFINITION_CODE_CD")
    private String definitionCodeCd;

    /**
     * BigDecimal carries the numeric column value without binary floating-point rounding.
     */
    @Column(name = "ESCALATION_RULES_NUM")
    private BigDecimal escalationRulesNum;

    /**
     * JPA uses this constructor when it loads rows. It leaves id null, and that null id makes
     * every such instance equal to any other with a null id.
     */
    public ScheduleDefinition() {
    }
    
    /**
     * Sets only the key. All other columns and the owner role stay null, and the three child sets
     * stay empty.
     */
    public ScheduleDefinition(ScheduleDefinitionId id) {
        this.id = id;
    }

    public ScheduleDefinitionId getId() {
        return id;
    }

    public void setId(ScheduleDefinitionId id) {
        this.id = id;
    }

    public String getDefinitionName() {
        return definitionName;
    }

    public void setDefinitionName(String definitionName) {
        this.definitionName = definitionName;
    }

    public Role getDefinitionOwnerRole() {
        return definitionOwnerRole;
    }

    /**
     * Stores the association, then copies the role key's roleId into definitionOwnerRoleId,
     * because only that column is written. For a role whose key holds roleId 42,
     * definitionOwnerRoleId becomes 42. A null role clears only the association and leaves
     * definitionOwnerRoleId at its previous value. Clearing the stored owner therefore takes
     * setDefinitionOwnerRoleId(null).
     */
    public void setDefinitionOwnerRole(Role definitionOwnerRole) {
        this.definitionOwnerRole = definitionOwnerRole;
        if(definitionOwnerRole != null)
            setDefinitionOwnerRoleId(definitionOwnerRole.getId().getRoleId());
    }

    public String getDefinitionNotesTx() {
        return definitionNotesTx;
    }

    public void setDefinitionNotesTx(String definitionNotesTx) {
        this.definitionNotesTx = definitionNotesTx;
    }

    public String getGenerationClass() {
        return generationClass;
    }

    public void setGenerationClass(String generationClass) {
        this.generationClass = generationClass;
    }

    public String getScheduleGroupNm() {
        return scheduleGroupNm;
    }

    public void setScheduleGroupNm(String scheduleGroupNm) {
        this.scheduleGroupNm = scheduleGroupNm;
    }

    public String getBusinessCalendarNm() {
        return businessCalendarNm;
    }

    public void setBusinessCalendarNm(String businessCalendarNm) {
        this.businessCalendarNm = businessCalendarNm;
    }

    public String getScheduleType() {
        return scheduleType;
    }

    public void setScheduleType(String scheduleType) {
        this.scheduleType = scheduleType;
    }

    public Boolean getMonthEndReport() {
        return monthEndReport;
    }

    public void setMonthEndReport(Boolean monthEndReport) {
        this.monthEndReport = monthEndReport;
    }

    public Boolean getAutoCloseWhenFinished() {
        return autoCloseWhenFinished;
    }

    public void setAutoCloseWhenFinished(Boolean autoCloseWhenFinished) {
        this.autoCloseWhenFinished = autoCloseWhenFinished;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public String getRepeatFrequency() {
        return repeatFrequency;
    }

    public void setRepeatFrequency(String repeatFrequency) {
        this.repeatFrequency = repeatFrequency;
    }

    public Date getFromDate() {
        return fromDate;
    }

    public void setFromDate(Date fromDate) {
        this.fromDate = fromDate;
    }

    public Boolean getBusinessDaysOnly() {
        return businessDaysOnly;
    }

    public void setBusinessDaysOnly(Boolean businessDaysOnly) {
        this.businessDaysOnly = businessDaysOnly;
    }

    public Integer getManualTaskAction() {
        return manualTaskAction;
    }

    public void setManualTaskAction(Integer manualTaskAction) {
        this.manualTaskAction = manualTaskAction;
    }

    public Boolean getGroupTasksFg() {
        return groupTasksFg;
    }

    public void setGroupTasksFg(Boolean groupTasksFg) {
        this.groupTasksFg = groupTasksFg;
    }

    public String getReleaseTagNm() {
        return releaseTagNm;
    }

    public void setReleaseTagNm(String releaseTagNm) {
        this.releaseTagNm = releaseTagNm;
    }

    public String getDefinitionCodeCd() {
        return definitionCodeCd;
    }

    public void setDefinitionCodeCd(String definitionCodeCd) {
        this.definitionCodeCd = definitionCodeCd;
    }

    public BigDecimal getEscalationRulesNum() {
        return escalationRulesNum;
    }

    public void setEscalationRulesNum(BigDecimal escalationRulesNum) {
        this.escalationRulesNum = escalationRulesNum;
    }
    
    /**
     * Returns the field itself, not a copy, so adding or removing elements changes this entity's
     * collection directly.
     */
    public Set<ScheduleDefinitionObligation> getScheduleDefinitionObligations() {
        return scheduleDefinitionObligations;
    }

    /**
     * Replaces the whole set reference; passing null makes the getter return null afterwards.
     */
    public void setScheduleDefinitionObligations(Set<ScheduleDefinitionObligation> scheduleDefinitionObligations) {
        this.scheduleDefinitionObligations = scheduleDefinitionObligations;
    }
    
    public Set<ScheduleDefinitionEntity> getScheduleDefinitionEntities() {
        return scheduleDefinitionEntities;
    }

    public void setScheduleDefinitionEntities(Set<ScheduleDefinitionEntity> scheduleDefinitionEntities) {
        this.scheduleDefinitionEntities = scheduleDefinitionEntities;
    }

    public Set<ScheduleDefinitionPermission> getScheduleDefinitionPermissions() {
        return scheduleDefinitionPermissions;
    }

    public void setScheduleDefinitionPermissions(Set<ScheduleDefinitionPermission> scheduleDefinitionPermissions) {
        this.scheduleDefinitionPermissions = scheduleDefinitionPermissions;
    }

    public Long getDefinitionOwnerRoleId() {
        return definitionOwnerRoleId;
    }

    /**
     * Sets the written column only. A definitionOwnerRole already assigned in memory keeps
     * pointing at the earlier role until the entity is reloaded.
     */
    public void setDefinitionOwnerRoleId(Long definitionOwnerRoleId) {
        this.definitionOwnerRoleId = definitionOwnerRoleId;
    }

    // ----------------------------------------------------------------------
    // Metadata
    // ----------------------------------------------------------------------

    public static String getTable() {
        // Returns the same name as the @Table annotation; the two strings are kept identical by
        // hand.
        return "TBL_WF_SCHEDULE_DEFINITION";
    }

    // ----------------------------------------------------------------------
    // Object Methods
    // ----------------------------------------------------------------------

    @Override
    public int hashCode() {
        // A null id hashes to 0, so every instance that has no key yet lands in the same bucket.
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public boolean equals(Object obj) {

        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        // Exact class comparison: an object of any subclass is never equal to a plain
        // ScheduleDefinition. This includes a lazy-loading proxy if the provider builds proxies as
        // subclasses.
        if (getClass() != obj.getClass()) {
            return false;
        }

        ScheduleDefinition other = (ScheduleDefinition)obj;

        // Two instances that both have a null id count as equal. So two distinct new definitions
        // added to one HashSet before keys are assigned collapse into a single element.
        if(id == null) {
            if(other.id != null) {
                return false;
            }
        } else if(!id.equals(other.id)) {
            return false;
        }

        return true;
    }

}
