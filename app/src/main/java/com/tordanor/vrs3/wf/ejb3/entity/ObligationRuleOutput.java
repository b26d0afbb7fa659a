/*
 * Maps one row of TBL_WF_OBRULE_OUTPUT: the output format, sign-off type, delivery method and
 * delivery properties attached to an obligation rule. Each row is keyed by the tenant-scoped
 * composite ObligationRuleOutputId. The link to the rule is read-only in JPA terms, so the row's
 * OBLIGATION_RULE_ID is written only through the plain obligationRuleId field, which
 * setObligationRule keeps in step with the object. Equality and hashing rest solely on the
 * embedded key.
 */
package com.tordanor.vrs3.wf.ejb3.entity;

import java.io.Serializable;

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
 * The Obligation Rule Output entity bean.
 * 
 */
@Entity
@Table(name = "TBL_WF_OBRULE_OUTPUT")
@NamedQueries({
    @NamedQuery(name = "deleteObligationRuleOutputByObligationRuleId",
        query = "DELETE FROM ObligationRuleOutput o WHERE o.id.tid = :tid AND o.obligationRuleId = :obligationRuleId")
})
public class ObligationRuleOutput implements Serializable {

    public static final long serialVersionUID = 1L;

    @EmbeddedId
    private ObligationRuleOutputId id;

    /**
     * TID and OBLIGATION_RULE_ID here are the same physical columns used by the key and by
     * obligationRuleId. Marking them insertable=false, updatable=false keeps only one writable
     * mapping per column. LAZY means the rule is loaded on first access, not with the output row.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
            @JoinColumn(name = "TID", referencedColumnName = "TID", insertable = false, updatable = false),
            @JoinColumn(name = "OBLIGATION_RULE_ID", referencedColumnName = "OBLIGATION_RULE_ID", insertable = false, updatable = false) })
    private ObligationRule obligationRule;

    /**
     * This writable mapping of the rule foreign key, not obligationRule, decides what is stored in
     * OBLIGATION_RULE_ID.
     */
    @Column(name = "OBLIGATION_RULE_ID")
    private Long obligationRuleId;

    @Column(name = "OUTPUT_FORMAT_CD")
    private String outputFormatCD;

    @Column(name = "SIGN_OFF_TYPE_CD")
    private String signOffTypeCD;

    @Column(name = "DELIVERY_METHOD_CD")
    private String deliveryMethodCD;

    @Column(name = "DELIVERY_PROPERTIES_TX")
    private String deliveryPropertiesTx;

    public ObligationRuleOutput() {
    }

    public ObligationRuleOutputId getId() {
        return id;
    }

    public void setId(ObligationRuleOutputId id) {
        this.id = id;
    }

    /**
     * Copies the rule's key value into obligationRuleId so the stored column follows the
     * association. Passing null clears only the reference and leaves obligationRuleId unchanged. A
     * rule whose getId() returns null makes this throw NullPointerException.
     */
    public void setObligationRule(ObligationRule obligationRule) {
        this.obligationRule = obligationRule;
        if (obligationRule != null) {
            this.setObligationRuleId(obligationRule.getId().getObligationRuleId());
        }
    }

    public ObligationRule getObligationRule() {
        return obligationRule;
    }

    public void setObligationRuleId(Long obligationRuleId) {
        this.obligationRuleId = obligationRuleId;
    }

    public Long getObligationRuleId() {
        return obligationRuleId;
    }

    public String getOutputFormatCD() {
        return outputFormatCD;
    }

    public void setOutputFormatCD(String outputFormatCD) {
        this.outputFormatCD = outputFormatCD;
    }

    public String getSignOffTypeCD() {
        return signOffTypeCD;
    }

    public void setSignOffTypeCD(String signOffTypeCD) {
        this.signOffTypeCD = signOffTypeCD;
    }

    public String getDeliveryMethodCD() {
        return deliveryMethodCD;
    }

    public void setDeliveryMethodCD(String deliveryMethodCD) {
        this.deliveryMethodCD = deliveryMethodCD;
    }

    public String getDeliveryPropertiesTx() {
        return deliveryPropertiesTx;
    }

    public void setDeliveryPropertiesTx(String deliveryPropertiesTx) {
        this.deliveryPropertiesTx = deliveryPropertiesTx;
    }

    public static String getTable() {
        return "TBL_WF_OBRULE_OUTPUT";
    }

    /**
     * Every instance whose id is still null hashes to 0 and, by equals, equals every other such
     * instance, so a HashSet keeps only one of them.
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
        ObligationRuleOutput other = (ObligationRuleOutput) obj;
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        return true;
    }

}
