/*
 * Gets, creates, updates and deletes report XML records. ILocal and IRemote expose the same
 * methods as the EJB local and remote views.
 */
package com.tordanor.vrs3.rg2.ejb3.service;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs3.rg2.ejb3.dto.RgReportXMLDTO;

import javax.ejb.Local;
import javax.ejb.Remote;

public interface RgReportXMLService {
	/**
	 * The id is a primitive long here, unlike the boxed Long ids in the other services.
	 */
	public RgReportXMLDTO getDetails(int clientId, long id)
			throws VermilionFatalException, VermilionNonFatalException;
	/**
	 * Returns a primitive long, and only create omits VermilionNonFatalException.
	 */
	public long create(RgReportXMLDTO rgReportXMLDTO)
			throws VermilionFatalException;
	public void update(RgReportXMLDTO rgReportXMLDTO)
			throws VermilionFatalException, VermilionNonFatalException;
	/**
	 * Takes the whole DTO rather than an id, so callers must build one in order to delete.
	 */
	public void delete(RgReportXMLDTO rgReportXMLDTO)
			throws VermilionFatalException, VermilionNonFatalException;
	
    @Local
    public interface ILocal extends RgReportXMLService {}
    @Remote
    public interface IRemote extends RgReportXMLService {}
}
