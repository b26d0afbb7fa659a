/*
 * Composite key of TID and DST_ID, embeddable in an entity, with equals and hashCode over both
 * parts so that equal pairs act as one key.
 */
package com.tordanor.vrs3.dgs.ejb3.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * The Class DstId.
 */
@Embeddable
public class DstId implements Serializable {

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
	 * Default constructor.
	 */
	public DstId() {	
		super();
	}
	
	/**
	 * Constructor to initialize.
	 * 
	 * @param 		tid the TID.
	 * @param 		dstId the DST ID.
	 */
	public DstId( Integer tid, Long dstId ) {
		this.tid = tid;
		this.dstId = dstId;
	}
	
	/**
	 * Gets the TID.
	 * 
	 * @return		the TID.
	 */
	public Integer getTid() {
		return tid;
	}
	
	/**
	 * Gets the DST ID.
	 * 
	 * @return		the DST ID.
	 */
	public Long getDstId() {
		return dstId;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ( ( dstId == null ) ? 0 : dstId.hashCode() );
		result = prime * result + ( ( tid == null ) ? 0 : tid.hashCode() );
		return result;
	}

	@Override
	public boolean equals( Object obj ) {
		if ( this == obj ) {
			return true;
		}
		if ( obj == null ) {
			return false;
		}
		if ( getClass() != obj.getClass() ) {
			return false;
		}
		DstId other = (DstId)obj;
		if ( dstId == null ) {
			if ( other.dstId != null ) {
				return false;
			}
		} else if ( !dstId.equals( other.dstId ) ) {
			return false;
		}
		if ( tid == null ) {
			if ( other.tid != null ) {
				return false;
			}
		} else if ( !tid.equals( other.tid ) ) {
			return false;
		}
		return true;
	}
	
}
