/*
 * Maps one row of TBL_RST_FIELD_DEFINITION to a JPA entity whose identity is the embedded pair TID
 * and RST_FIELD_ID held in RstFieldDefinitionId. Besides plain column values, it links to its
 * parent Rst through a lazy many-to-one joined on TID and RST_ID. That link only reads, so the
 * stored keys come from id and rstId. Equality and hashing look only at id, so two instances count
 * as the same field definition exactly when their keys match.
 */
package com.tordanor.vrs3.reportdefinition.ejb3.entity;

import com.tordanor.vrs3.common.ejb3.entity.mappedsuper.UpdateLockCount;
import com.tordanor.vrs3.dgs.ejb3.entity.Rst;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * Field definitions for RST objects
 */

@Entity
@Table(name = "TBL_RST_FIELD_DEFINITION")
public class RstFieldDefinition extends UpdateLockCount {

	private static final long serialVersionUID = 1L;

	// Fields
	@EmbeddedId
	private RstFieldDefinitionId id;

	@Column(name = "DISPLAY_FORMAT_NM")
	private String displayFormatNm;

	@Column(name = "FIELD_DATA_TYPE_CD")
	private String fieldDataTypeCd;

	@Column(name = "HIDE_FIELD_FG")
	private Long hideFieldFg;

	@Column(name = "PREFERRED_NM")
	private String preferredNm;

	/**
	 * RST_ID is mapped twice: this field is the writable copy, and the rst association below reads
	 * the same column without writing it, so pointing a row at another parent means changing
	 * rstId.
	 */
	@Column(name = "RST_ID")
	private Long rstId;

	@Column(name = "SEQUENCE_NB")
	private Long sequenceNb;

	@Column(name = "SYSTEM_COLUMN_NM")
	private String systemColumnNm;

	@ManyToOne(fetch=FetchType.LAZY)
	@JoinColumns( {
		// Both join columns are neither insertable nor updatable, so the provider never writes TID
		// or RST_ID from this association; TID comes from id and RST_ID from rstId.
		@JoinColumn(name="TID", referencedColumnName="TID",
			nullable=false, insertable=false, updatable=false),
		@JoinColumn(name="RST_ID", referencedColumnName="RST_ID",
			nullable=false, insertable=false, updatable=false),
	} )
	private Rst rst;

	// Constructors

	/** default constructor */
	public RstFieldDefinition() {
	}

	/** minimal constructor */
	public RstFieldDefinition(RstFieldDefinitionId id) {
		this.id = id;
	}
	

	// Property accessors

	public RstFieldDefinitionId getId() {
		return this.id;
	}

	public void setId(RstFieldDefinitionId id) {
		this.id = id;
	}

	public String getDisplayFormatNm() {
		return this.displayFormatNm;
	}

	public void setDisplayFormatNm(String displayFormatNm) {
		this.displayFormatNm = displayFormatNm;
	}

	public String getFieldDataTypeCd() {
		return this.fieldDataTypeCd;
	}

	public void setFieldDataTypeCd(String fieldDataTypeCd) {
		this.fieldDataTypeCd = fieldDataTypeCd;
	}

	public Long getHideFieldFg() {
		return this.hideFieldFg;
	}

	public void setHideFieldFg(Long hideFieldFg) {
		this.hideFieldFg = hideFieldFg;
	}

	public String getPreferredNm() {
		return this.preferredNm;
	}

	public void setPreferredNm(String preferredNm) {
		this.preferredNm = preferredNm;
	}

	public Long getRstId() {
		return this.rstId;
	}

	public void setRstId(Long rstId) {
		this.rstId = rstId;
	}

	public Long getSequenceNb() {
		return this.sequenceNb;
	}

	public void setSequenceNb(Long sequenceNb) {
		this.sequenceNb = sequenceNb;
	}

	public String getSystemColumnNm() {
		return this.systemColumnNm;
	}

	public void setSystemColumnNm(String systemColumnNm) {
		this.systemColumnNm = systemColumnNm;
	}

	public Rst getRst() {
		return rst;
	}

	/**
	 * Only replaces the in-memory reference; the stored RST_ID follows rstId, so the two should be
	 * kept in step by the caller.
	 */
	public void setRst(Rst rst) {
		this.rst = rst;
	}
	
	public static String getTable() {
		return "TBL_RST_FIELD_DEFINITION";
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}

		if (obj == null) {
			return false;
		}

		// Requires the exact same runtime class, so an instance of any subclass never equals an
		// instance of this class.
		if (getClass() != obj.getClass()) {
			return false;
		}

		RstFieldDefinition other = (RstFieldDefinition) obj;
		
		// Two instances whose ids are both null compare equal, so several unsaved entities without
		// ids collapse to a single entry in a HashSet.
		if (this.id == null) {
			if (other.id != null) {
	        	return false;
	        }
		} 
		else if (!this.id.equals(other.id)) {
        	return false;
        }        
               
        return true;
	}

	@Override
	public int hashCode() {
        // Derived only from id to stay consistent with equals, so changing the id of an entity
        // already stored in a hash-based collection leaves it in the wrong bucket.
        return (id == null) ? 0 : id.hashCode();
	}
}
