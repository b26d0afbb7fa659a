/*
 * Embeddable two-part key of tid and thumbnail id. It is Serializable and compares and hashes by
 * value, so the persistence provider can use it as an entity identity.
 */
package com.tordanor.vrs3.rg2.ejb3.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

@Embeddable
public class ThumbnailImageId implements Serializable {

	static final long serialVersionUID = 1L;
	
	@Column(name = "TID")
	private Integer tid;
	
	@Column(name = "THUMBNAIL_ID")
	private Long thumbnailImageId;

	public ThumbnailImageId() {
		
	}

	public ThumbnailImageId(Integer tid, Long thumbnailImageId) {
		super();
		this.tid = tid;
		this.thumbnailImageId = thumbnailImageId;
	}

	public void setTid(Integer tid) {
		this.tid = tid;
	}

	public Integer getTid() {
		return tid;
	}
	
	public void setThumbnailImageId(Long thumbnailImageId) {
		this.thumbnailImageId = thumbnailImageId;
	}


	public Long getThumbnailImageId() {
		return thumbnailImageId;
	}


	/**
	 * The thumbnail id is mixed in first, then tid. For thumbnailImageId 7 and tid 3 the result is
	 * 31+7=38, then 38*31+3=1181, and a null field counts as 0.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((thumbnailImageId == null) ? 0 : thumbnailImageId.hashCode());
		result = prime * result + ((tid == null) ? 0 : tid.hashCode());
		return result;
	}


	/**
	 * Keys are equal only when both fields are equal or both null. No toString is defined, so logs
	 * show Object's default form rather than the field values.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		
		ThumbnailImageId other = (ThumbnailImageId) obj;
		
		if (thumbnailImageId == null) {
			if (other.thumbnailImageId != null)
				return false;
			
		} else if (!thumbnailImageId.equals(other.thumbnailImageId))
			return false;
		
		if (tid == null) {
			if (other.tid != null)
				return false;
			
		} else if (!tid.equals(other.tid))
			return false;
		
		return true;
	}
}
