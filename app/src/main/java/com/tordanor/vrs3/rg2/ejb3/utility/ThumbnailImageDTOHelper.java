/*
 * Converts thumbnail images between the stored entity and its DTO. The DTO is built from the tid
 * and thumbnail image id taken from the entity's composite id, then the lock count, update date,
 * blob and modifier are copied. The reverse path wraps the DTO's tid and image id in a
 * ThumbnailImageId, passes it to the entity constructor, and copies the lock count, update date
 * and blob.
 */
package com.tordanor.vrs3.rg2.ejb3.utility;

import com.tordanor.vrs3.rg2.ejb3.dto.ThumbnailImageDTO;
import com.tordanor.vrs3.rg2.ejb3.entity.ThumbnailImage;
import com.tordanor.vrs3.rg2.ejb3.entity.ThumbnailImageId;

public class ThumbnailImageDTOHelper {
	
	public static ThumbnailImageDTO getThumbnailImageDTO(ThumbnailImage thumbnailImage) {
		ThumbnailImageDTO thumbnailImageDTO = new ThumbnailImageDTO(thumbnailImage.getId().getTid(), thumbnailImage.getId().getThumbnailImageId());
	
		thumbnailImageDTO.setLockCount(thumbnailImage.getLockCount());
		thumbnailImageDTO.setUpdatedDate(thumbnailImage.getUpdatedDate());
		thumbnailImageDTO.setTid(thumbnailImage.getId().getTid());
		
		
		thumbnailImageDTO.setThumbnailImageBlob(thumbnailImage.getThumbnailImageBlob());
		
		thumbnailImageDTO.setModifiedById(thumbnailImage.getModifiedById());
		thumbnailImageDTO.setUpdatedDate(thumbnailImage.getUpdatedDate());
	
		return thumbnailImageDTO;		
	}
	
	public static ThumbnailImage getThumbnailImage(ThumbnailImageDTO thumbnailImageDTO) {
		// The entity's identity depends only on the DTO's tid and thumbnail image id; the key is
		// fixed at construction.
		ThumbnailImageId thumbnailImageId = new ThumbnailImageId(thumbnailImageDTO.getTid(), thumbnailImageDTO.getThumbnailImageId());
		ThumbnailImage thumbnailImageEntity =  new ThumbnailImage(thumbnailImageId);
		
		thumbnailImageEntity.setLockCount(thumbnailImageDTO.getLockCount());
		thumbnailImageEntity.setUpdatedDate(thumbnailImageDTO.getUpdatedDate());
		thumbnailImageEntity.setThumbnailImageBlob(thumbnailImageDTO.getThumbnailImageBlob());
		return thumbnailImageEntity;
	}
	
}
