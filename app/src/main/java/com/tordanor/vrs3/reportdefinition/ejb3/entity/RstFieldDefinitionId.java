/*
 * Holds the composite key TID plus RST_FIELD_ID that RstFieldDefinition embeds as its identifier.
 * Equality compares both fields, treating two nulls as equal, and hashCode mixes the same two
 * fields so equal keys always hash alike.
 */
package com.tordanor.vrs3.reportdefinition.ejb3.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

@Embeddable
public class RstFieldDefinitionId implements Serializable {
		
	private static final long serialVersionUID = -100126823639765827L;
	
	// Fields
	@Column(name="TID")
	private Integer tid;

	@Column(name="RST_FIELD_ID")
	private Long rstFieldId;
	
	public RstFieldDefinitionId() {
	}

	public RstFieldDefinitionId(final Integer tid, final Long rstFieldId) {
		this.tid = tid;
		this.rstFieldId = rstFieldId;
	}

	public Integer getTid() {
		return tid;
	}

	public void setTid(Integer tid) {
		this.tid = tid;
	}

	public Long getRstFieldId() {
		return rstFieldId;
	}

	public void setRstFieldId(Long rstFieldId) {
		this.rstFieldId = rstFieldId;
	}

	@Override
	public int hashCode() {
		
		final int prime = 31;
		
		int result = 1;
		// With rstFieldId 5 and tid 2 the result is 31 * 1 + 5 = 36, then 31 * 36 + 2 = 1118; a
		// null field adds 0 in its step.
		result = prime * result + ((rstFieldId == null) ? 0 : rstFieldId.hashCode());
		result = prime * result + ((tid == null) ? 0 : tid.hashCode());
		
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		
		if (this == obj) {
			return true;
		}
		
		if (obj == null) {
			return false;
		}
		
		if (getClass() != obj.getClass()) {
			return false;
		}
		
		RstFieldDefinitionId other = (RstFieldDefinitionId) obj;
		
		// A null rstFieldId matches only another null; otherwise the values are compared with
		// Long.equals.
		if (rstFieldId == null) {
		
			if (other.rstFieldId != null) {
				return false;
			}
			
		} 
		else if (!rstFieldId.equals(other.rstFieldId)) {
			return false;
		}
		
		if (tid == null) {
			if (other.tid != null) {
				return false;
			}
			
		} 
		else if (!tid.equals(other.tid)) {
			return false;
		}
		
		return true;
	}

	
}
