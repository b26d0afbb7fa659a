/*
 * Maps one row of TBL_THUMBNAIL_IMAGE: the encoded thumbnail image of a report instance and the
 * time it was last read. The named queries stamp that time on one row and delete a tenancy's rows
 * not read since a cutoff.
 */
package com.tordanor.vrs3.rg2.ejb3.entity;

import com.tordanor.vrs3.common.ejb3.entity.mappedsuper.UpdateLockCount;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table(name = "TBL_THUMBNAIL_IMAGE")
@NamedQueries({
	@NamedQuery(name = "ThumbnailImage.updateThumbnailAccessedDate",
		query = "UPDATE ThumbnailImage t SET t.lastAccessedDate = :lastAccessedDate WHERE t.id = :id"),
	@NamedQuery(name = "ThumbnailImage.cleanupThumbnailImages",
		query = "DELETE FROM ThumbnailImage t WHERE t.id.tid = :tid AND t.lastAccessedDate < :lastAccessedDate")
})
public class ThumbnailImage extends UpdateLockCount {
	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private ThumbnailImageId id;

	@Lob
	@Column(name = "THUMBNAIL_IMAGE_BLOB")
	private byte[] thumbnailImageBlob;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "LAST_ACCESSED_DT")
	private Date lastAccessedDate;

	public ThumbnailImage() {
	}

	public ThumbnailImage(ThumbnailImageId id) {
		this.id = id;
	}

	public ThumbnailImageId getId() {
		return id;
	}

	public void setId(ThumbnailImageId id) {
		this.id = id;
	}

	public byte[] getThumbnailImageBlob() {
		return thumbnailImageBlob;
	}

	public void setThumbnailImageBlob(byte[] thumbnailImageBlob) {
		this.thumbnailImageBlob = thumbnailImageBlob;
	}

	public Date getLastAccessedDate() {
		return lastAccessedDate;
	}

	public void setLastAccessedDate(Date lastAccessedDate) {
		this.lastAccessedDate = lastAccessedDate;
	}
}
