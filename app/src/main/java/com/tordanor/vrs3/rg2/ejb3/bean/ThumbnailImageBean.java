/*
 * Reads, creates and bulk-removes thumbnail images for a tenancy. Each call builds a
 * ThumbnailImageQuery over the bean's injected entity manager, and the query class does the
 * database work. getDetails turns the found entity into a DTO through ThumbnailImageDTOHelper and
 * can also record the access. create goes the other way: DTO to entity, then persist. Both create
 * and cleanupThumbnailImages run under REQUIRES_NEW. Any transaction the caller has open is
 * suspended, and their writes commit or roll back on their own.
 */
package com.tordanor.vrs3.rg2.ejb3.bean;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs3.common.ejb3.bean.VRSBean;
import com.tordanor.vrs3.common.ejb3.utility.LoggingHelper;
import com.tordanor.vrs3.rg2.ejb3.db.ThumbnailImageQuery;
import com.tordanor.vrs3.rg2.ejb3.dto.ThumbnailImageDTO;
import com.tordanor.vrs3.rg2.ejb3.entity.ThumbnailImage;
import com.tordanor.vrs3.rg2.ejb3.entity.ThumbnailImageId;
import com.tordanor.vrs3.rg2.ejb3.service.ThumbnailImageService;
import com.tordanor.vrs3.rg2.ejb3.utility.ThumbnailImageDTOHelper;

import java.util.Date;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * ThumbnailImageBean provides the implementation of the Thumbnail Image
 * services
 * 
 */
@Stateless
public class ThumbnailImageBean extends VRSBean implements
		ThumbnailImageService.ILocal, ThumbnailImageService.IRemote {

	/**
	 * One logger serves the whole bean; getDetails writes its not-found warning here and create
	 * passes it to the fatal error helper.
	 */
	private Log log = LogFactory.getLog(ThumbnailImageBean.class);


	/**
	 * Retrieve a Thumbnail Image
	 * 
	 * @param tid
	 *            Tenancy Id making the request
	 * @param thumbnailImageId
	 *            Unique identifier for this Thumbnail Image
	 * @param updateTimeStamp
	 *            update the Thumbnail access date
	 * @return ThumbnailImageDTO containing this Thumbnail Image's details
	 * @throws VermilionFatalException
	 *             an exception requiring web tier intervention
	 */
	@Override
	public ThumbnailImageDTO getDetails(int tid, Long thumbnailImageId,
			boolean updateTimeStamp) throws VermilionFatalException {

		// Stays null when no entity matches the key, so callers get null rather than an exception
		// for an unknown thumbnail.
		ThumbnailImageDTO thumbnailImageDTO = null;

		// Instantiate Thumbnail Image Query and populate instance data

		ThumbnailImageQuery thumbnailImageQuery = new ThumbnailImageQuery(tid,
				this.entityManager);

		// Get Thumbnail Image reference from database

		ThumbnailImage thumbnailImage = thumbnailImageQuery.getReference(tid,
				new ThumbnailImageId(tid, thumbnailImageId));
		// The key is composite, so the same thumbnailImageId under another tenancy is a different
		// row and lands here as not found.
		if (thumbnailImage != null) {

			// Convert the entity into a DTO

			thumbnailImageDTO = ThumbnailImageDTOHelper
					.getThumbnailImageDTO(thumbnailImage);

			// Update last accessed date for this Thumbnail Image
			if (updateTimeStamp) {
				// Runs only for an entity that was found, and after the DTO has already been built
				// from it; passing false makes getDetails a pure read.
				thumbnailImageQuery.updateThumbnailAccessedDate(thumbnailImage
						.getId());
			}
		} else {
			// The missing thumbnail is only logged as a warning, so control falls through and
			// returns the null DTO.
			LoggingHelper.logWarning(log, tid,
					"Thumbnail Image not found. Thumbnail Image Id = "
							+ thumbnailImageId);
		}

		// Return Thumbnail Image details
		return thumbnailImageDTO;
	}

	/**
	 * creates a new Thumbnail Image.
	 * 
	 * @param thumbnailImageDTO
	 *            The Thumbnail Image to be created
	 * @return Thumbnail Image Id of the created Thumbnail Image
	 * @throws VermilionFatalException
	 *             an exception requiring web tier intervention
	 */
	@Override
	@TransactionAttribute(value = TransactionAttributeType.REQUIRES_NEW)
	public Long create(ThumbnailImageDTO thumbnailImageDTO)
			throws VermilionFatalException {

		// Tenancy and id are read before conversion so the error message can name the thumbnail
		// even if persisting fails.
		int tid = thumbnailImageDTO.getTid();
		// This DTO value is what the method returns, so the caller must supply the id before
		// calling create.
		Long thumbnailImageId = thumbnailImageDTO.getThumbnailImageId();

		// Build the Thumbnail Image entity from the DTO

		ThumbnailImage thumbnailImage = ThumbnailImageDTOHelper
				.getThumbnailImage(thumbnailImageDTO);

		// Set the fields that are invisible to the client using DTO

		setUpdateDetails(thumbnailImageDTO, thumbnailImage);
		// A new thumbnail starts with its last accessed date equal to its creation time, set here
		// because the DTO does not carry it.
		thumbnailImage.setLastAccessedDate(new Date());

		// Persist Thumbnail Image

		try {
			entityManager.persist(thumbnailImage);
		} catch (Exception re) {
			// Any exception from persist is logged with the tenancy and thumbnail id and handed to
			// the fatal error path declared by the method.
			LoggingHelper.logErrorThrowFatal(log, tid,
					"Error creating Thumbnail Image. Thumbnail Image Id = "
							+ thumbnailImageId + ".", re,
					10);
		}

		// Return Thumbnail Image id
		return thumbnailImageId;
	}

	/**
	 * Clean up Thumbnail Images using the given cutoff date.
	 * 
	 * @param tid
	 * @param cutoffDate
	 * @throws VermilionFatalException
	 */
	@Override
	@TransactionAttribute(value = TransactionAttributeType.REQUIRES_NEW)
	public void cleanupThumbnailImages(int tid, Date cutoffDate)
			throws VermilionFatalException {

		ThumbnailImageQuery thumbnailImageQuery = new ThumbnailImageQuery(tid,
				this.entityManager);
		// All selection and deletion logic lives in ThumbnailImageQuery; this bean only supplies
		// the tenancy, the cutoff and its own REQUIRES_NEW transaction.
		thumbnailImageQuery.cleanupThumbnailImages(tid, cutoffDate);
	}
}
