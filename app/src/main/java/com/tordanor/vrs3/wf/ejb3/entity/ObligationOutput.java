/*
 * Maps one row of TBL_WF_OBLIGATION_OUTPUT to a JPA entity keyed by the embedded
 * ObligationOutputId. It holds the output format, sign-off type, delivery method and delivery
 * property text as plain columns. The row's link to its Obligation is kept twice: as a lazily
 * loaded read-only reference joined on TID and OBLIGATION_ID, and as the writable obligationId
 * column, which setObligation fills from the referenced Obligation's key. equals and hashCode rest
 * on the key alone, so the id should be set before an instance goes into a hash-based collection.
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
 * The persistent class for the TBL_WF_OBLIGATION_OUTPUT database table.
 * 
 */
@Entity
@Table(name = "TBL_WF_OBLIGATION_OUTPUT")
@NamedQueries({
    @NamedQuery(name = "deleteObligationOutputByObligationId",
        query = "DELETE FROM ObligationOutput o WHERE o.id.tid = :tid AND o.obligationId = :obligationId")
})
public class ObligationOutput implements Serializable {
	public static final long serialVersionUID = 1L;

	@EmbeddedId
	private ObligationOutputId id;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumns({
			// Both join columns are marked insertable and updatable false, so the provider never
			// writes them through this reference; TID comes from the embedded key and
			// OBLIGATION_ID from obligationId.
			@JoinColumn(name = "TID", referencedColumnName = "TID", insertable = false, updatable = false),
			@JoinColumn(name = "OBLIGATION_ID", referencedColumnName = "OBLIGATION_ID", insertable = false, updatable = false)
	})
	private Obligation obligation;

	@Column(name = "OBLIGATION_ID")
	private Long obligationId;

	@Column(name = "OUTPUT_FORMAT_CD")
	private String outputFormatCD;

	@Column(name = "SIGN_OFF_TYPE_CD")
	private String signOffTypeCD;

	@Column(name = "DELIVERY_METHOD_CD")
	private String deliveryMethodCD;

	@Column(name = "DELIVERY_PROPERTIES_TX")
	private String deliveryPropertiesTx;

	public ObligationOutputId getId() {
		return id;
	}

	public void setId(ObligationOutputId id) {
		this.id = id;
	}

	/**
	 * Keeps the reference and the scalar column in step by copying the obligation's key part.
	 * Passing null clears only the reference, so obligationId keeps its last value and is still
	 * written.
	 */
	public void setObligation(Obligation obligation) {
		this.obligation = obligation;
		if (obligation != null) {
			setObligationId(obligation.getId().getObligationId());
		}
	}

	public Obligation getObligation() {
		return this.obligation;
	}

	public void setObligationId(Long obligationId) {
		this.obligationId = obligationId;
	}

	public Long getObligationId() {
		return this.obligationId;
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
		return "TBL_WF_OBLIGATION_OUTPUT";
	}

	/**
	 * Hashes only the key, giving 0 when no id is set, which agrees with equals.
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
		ObligationOutput other = (ObligationOutput) obj;
		// Two instances without an id are equal to each other; otherwise ObligationOutputId.equals
		// compares tid and obligationOutputId.
		if (id == null) {
			if (other.id != null)
				return false;
		}
		else if (!id.equals(other.id))
			return false;
		return true;
	}

}
