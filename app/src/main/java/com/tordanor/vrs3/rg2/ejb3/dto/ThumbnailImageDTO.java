/*
 * One stored thumbnail image (TBL_THUMBNAIL_IMAGE), keyed by tid and thumbnail image id, with the
 * encoded image bytes.
 */
package com.tordanor.vrs3.rg2.ejb3.dto;

import com.tordanor.vrs3.common.ejb3.dto.VRSUpdateDTO;

public class ThumbnailImageDTO extends VRSUpdateDTO {
	private static final long serialVersionUID = 1L;

	private Long thumbnailImageId;
	private byte[] thumbnailImageBlob;

	public ThumbnailImageDTO(Integer tid, Long thumbnailImageId) {
		super(tid);
		this.thumbnailImageId = thumbnailImageId;
	}

	public Long getThumbnailImageId() {
		return thumbnailImageId;
	}

	public void setThumbnailImageId(Long thumbnailImageId) {
		this.thumbnailImageId = thumbnailImageId;
	}

	public byte[] getThumbnailImageBlob() {
		return thumbnailImageBlob;
	}

	public void setThumbnailImageBlob(byte[] thumbnailImageBlob) {
		this.thumbnailImageBlob = thumbnailImageBlob;
	}
}
