/*
 * Composite key of TID and RST_ID, embeddable in an entity, with equals and hashCode over both
 * parts so that equal pairs act as one key.
 */
package com.tordanor.vrs3.dgs.ejb3.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * The Class RstId.
 */
@Embeddable
public class RstId implements Serializable {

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
	 * The RST ID.
	 */
	@Column( name = "RST_ID" )
	private Long rstId;
	
	/**
	 * Default constructor.
	 */
	public RstId() {	
		super();
	}
	
	/**
	 * Constructor to initialize.
	 * 
	 * @param 		tid the TID.
	 * @param 		rstId the RST ID.
	 */
	public RstId( Integer tid, Long rstId ) {
		// Stores both parts as given; either may be null.
		this.tid = tid;
		this.rstId = rstId;
	}
	
	/**
	 * Sets the TID.
	 * 
	 * @param		tid the TID.
	 */
	public void setTid( Integer tid ) {
		this.tid = tid;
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
	 * Sets the RST ID.
	 * 
	 * @param		rstId the RST ID.
	 */
	public void setRstId( Long rstId ) {
		this.rstId = rstId;
	}
	
	/**
	 * Gets the RST ID.
	 * 
	 * @return		the RST ID.
	 */
	public Long getRstId() {
		return rstId;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Folds rstId then tid with multiplier 31, a null part adding 0; for tid 1 and rstId 5
		// this gives 31*1+5=36, then 31*36+1=1117.
		result = prime * result + ( ( rstId == null ) ? 0 : rstId.hashCode() );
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
		RstId other = (RstId)obj;
		// Null matches only null, so two keys with both parts null are equal, agreeing with their
		// shared hash of 961.
		if ( rstId == null ) {
			if ( other.rstId != null ) {
				return false;
			}
		} else if ( !rstId.equals( other.rstId ) ) {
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
