/*
 * Maps TBL_WF_OBRULE_OVERRIDES rows, each tying an obligation rule, a Dst and an
 * RstFieldDefinition to a property name. Rows are keyed by ObligationRuleOverridesId and the class
 * extends UpdateLockCount. Every association is mapped twice: once as a lazy, read-only @ManyToOne
 * that shares TID with the key, and once as a writable Long column that actually stores the
 * foreign key. Each association setter copies the target's key value into that Long field, so
 * either set the object or, when only the key is known, set the id directly. Identity depends only
 * on the embedded key.
 */
package com.tordanor.vrs3.wf.ejb3.entity;

import com.tordanor.vrs3.common.ejb3.entity.mappedsuper.UpdateLockCount;
import com.tordanor.vrs3.dgs.ejb3.entity.Dst;
import com.tordanor.vrs3.reportdefinition.ejb3.entity.RstFieldDefinition;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

/**
 * The Obligation Rule Overrides entity bean.
 * 
 */
@Entity
@Table(name = "TBL_WF_OBRULE_OVERRIDES")
@NamedQueries({
    @NamedQuery(name = "List.findObligationRuleOverridesByObligationRuleId",
        query = "SELECT o FROM ObligationRuleOverrides o WHERE o.id.tid = :tid AND o.obligationRuleId = :obligationRuleId"),
    @NamedQuery(name = "deleteObligationRuleOverridesByObligationRuleId",
        query = "DELETE FROM ObligationRuleOverrides o WHERE o.id.tid = :tid AND o.obligationRuleId = :obligationRuleId"),
    @NamedQuery(name = "ObRuleOverrides.deleteObligationRuleOverridesByObligationRuleId",
        query = "DELETE FROM ObligationRuleOverrides o WHERE o.id.tid = :tid AND o.obligationRuleId = :obligationRuleId"),
    @NamedQuery(name = "ObRuleOverrides.deleteObligationRuleOverridesByObligationRuleIdAndDstId",
        query = "DELETE FROM ObligationRuleOverrides o WHERE o.id.tid = :tid AND o.obligationRuleId = :obligationRuleId AND o.dstId = :dstId"),
    @NamedQuery(name = "ObRuleOverrides.findObligationRuleOverridesCountByObligationRuleIdAndObligProperty",
        query = "SELECT COUNT(o) FROM ObligationRuleOverrides o WHERE o.id.tid = :tid AND o.obligationRuleId = :obligationRuleId "
            + "AND o.obligationPropertyNm = :obligationProperty")
})
public class ObligationRuleOverrides extends UpdateLockCount {

    public static final long serialVersionUID = 1L;

    @EmbeddedId
    private ObligationRuleOverridesId id;

    /**
     * This mapping is read-only because TID belongs to the key and OBLIGATION_RULE_ID belongs to
     * obligationRuleId. Reading it triggers a lazy load of the rule.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
            @JoinColumn(name = "TID", referencedColumnName = "TID", insertable = false, updatable = false),
            @JoinColumn(name = "OBLIGATION_RULE_ID", referencedColumnName = "OBLIGATION_RULE_ID", insertable = false, updatable = false) })
    private ObligationRule obligationRule;

    @Column(name = "OBLIGATION_RULE_ID")
    private Long obligationRuleId;

    /**
     * Uses the same pattern as obligationRule: DST_ID together with the row's TID locates the Dst,
     * and only dstId writes DST_ID.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
            @JoinColumn(name = "TID", referencedColumnName = "TID", insertable = false, updatable = false),
            @JoinColumn(name = "DST_ID", referencedColumnName = "DST_ID", insertable = false, updatable = false) })
    private Dst dst;

    @Column(name = "DST_ID")
    private Long dstId;

    /**
     * RST_FIELD_ID together with TID locates the field definition; only rstFieldId writes
     * RST_FIELD_ID.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
            @JoinColumn(name = "TID", referencedColumnName = "TID", insertable = false, updatable = false),
            @JoinColumn(name = "RST_FIELD_ID", referencedColumnName = "RST_FIELD_ID", insertable = false, updatable = false) })
    private RstFieldDefinition rstFieldDefinition;

    @Column(name = "RST_FIELD_ID")
    private Long rstFieldId;

    @Column(name = "OBLIGATION_PROPERTY_NM")
    private String obligationPropertyNm;

    public ObligationRuleOverrides() {
    }

    /**
     * Sets only the key; every foreign key stays null until its setter runs.
     */
    public ObligationRuleOverrides(ObligationRuleOverridesId id) {
        this.id = id;
    }

    public ObligationRuleOverridesId getId() {
        return id;
    }

    public void setId(ObligationRuleOverridesId id) {
        this.id = id;
    }

    public ObligationRule getObligationRule() {
        return obligationRule;
    }

    /**
     * Null drops the reference but keeps the previous obligationRuleId, so clearing the stored
     * column takes setObligationRuleId(null).
     */
    public void setObligationRule(ObligationRule obligationRule) {
        this.obligationRule = obligationRule;
        if (obligationRule != null) {
            this.setObligationRuleId(obligationRule.getId().getObligationRuleId());
        }
    }

    public void setObligationRuleId(Long obligationRuleId) {
        this.obligationRuleId = obligationRuleId;
    }

    public Long getObligationRuleId() {
        return obligationRuleId;
    }

    public Dst getDst() {
        return dst;
    }

    /**
     * Reads dst.getId().getDstId(); a Dst without an id throws NullPointerException here. Null
     * input leaves dstId unchanged.
     */
    public void setDst(Dst dst) {
        this.dst = dst;
        if (dst != null) {
            this.setDstId(dst.getId().getDstId());
        }
    }

    public Long getDstId() {
        return dstId;
    }

    public void setDstId(Long dstId) {
        this.dstId = dstId;
    }

    public RstFieldDefinition getRstFieldDefinition() {
        return rstFieldDefinition;
    }

    /**
     * Copies getRstFieldId() from the definition's key into rstFieldId, with the same null rules
     * as setDst.
     */
    public void setRstFieldDefinition(RstFieldDefinition rstFieldDefinition) {
        this.rstFieldDefinition = rstFieldDefinition;
        if (rstFieldDefinition != null) {
            this.setRstFieldId(rstFieldDefinition.getId().getRstFieldId());
        }
    }

    public Long getRstFieldId() {
        return rstFieldId;
    }

    public void setRstFieldId(Long rstFieldId) {
        this.rstFieldId = rstFieldId;
    }

    public String getObligationPropertyNm() {
        return obligationPropertyNm;
    }

    /**
     * Writes obligationPropertyNm, the value that getObligationPropertyNm returns.
     */
    public void setObligationPropertyNm(String obligationPropertyNm) {
        this.obligationPropertyNm = obligationPropertyNm;
    }

    public static String getTable() {
        return "TBL_WF_OBRULE_OVERRIDES";
    }

    /**
     * Instances with a null id all hash to 0 and compare equal to one another.
     */
    @Override
    public int hashCode() {
        return (id == null) ? 0 : id.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ObligationRuleOverrides other = (ObligationRuleOverrides) obj;
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        return true;
    }

}
