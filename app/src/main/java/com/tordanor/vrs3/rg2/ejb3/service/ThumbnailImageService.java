/*
 * Reads, creates and cleans up thumbnail images for a client. ILocal and IRemote expose the same
 * methods as the EJB local and remote views.
 */
package com.tordanor.vrs3.rg2.ejb3.service;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs3.rg2.ejb3.dto.ThumbnailImageDTO;

import java.util.Date;

import javax.ejb.Local;
import javax.ejb.Remote;

public interface ThumbnailImageService {
	/**
	 * includeDiffgram is a primitive boolean and must always be given.
	 */
	public ThumbnailImageDTO getDetails(int clientId, Long id, boolean includeDiffgram)
			throws VermilionFatalException;
	public Long create(ThumbnailImageDTO thumbnailImageDTO)
			throws VermilionFatalException;
	/**
	 * Cleanup is keyed by client id and an instance create date rather than by image id.
	 */
	public void cleanupThumbnailImages(int clientId, Date rgReportInstanceCreateDate)
			throws VermilionFatalException;
	
    @Local
    public interface ILocal extends ThumbnailImageService {}
    @Remote
    public interface IRemote extends ThumbnailImageService {}
}
