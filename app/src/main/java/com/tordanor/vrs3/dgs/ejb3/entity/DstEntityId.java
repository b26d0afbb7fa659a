/*
 * Composite key of TID, DST_ID and ENTITY_ID of a TBL_DST_ENTITY row, embeddable in an entity, with
 * equals and hashCode over all three parts.
 */
package com.tordanor.vrs3.dgs.ejb3.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * The Class DstEntityId.
 */
@Embeddable
public class DstEntityId implements Serializable {

	/** 
	 * The serial version UID.
	 */
	static final long serialVersionUID = 1L;

	/** 
	 * The TID.
	 */
	@Column( name = "TID" )
	private Integer tid;

	/** 
	 * The DST ID.
	 */
	@Column( name = "DST_ID" )
	private Long dstId;

	/** 
	 * The entity ID.
	 */
	@Column( name = "ENTITY_ID" )
	private Long entityId;

	/**
	 * Default constructor.
	 */
	public DstEntityId() {
		super();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ( ( dstId == null ) ? 0 : dstId.hashCode() );
		result = prime * result + ( ( entityId == null ) ? 0 : entityId.hashCode() );
		result = prime * result + ( ( tid == null ) ? 0 : tid.hashCode() );
		return result;
	}

	@Override
	public boolean equals( Object obj ) {
		if ( this == obj ) {
			return true;
		}
		if ( obj == null || getClass() != obj.getClass() ) {
			return false;
		}
		DstEntityId other = (DstEntityId)obj;
		return ( dstId == null ? other.dstId == null : dstId.equals( other.dstId ) )
				&& ( entityId == null ? other.entityId == null : entityId.equals( other.entityId ) )
				&& ( tid == null ? other.tid == null : tid.equals( other.tid ) );
	}
}
