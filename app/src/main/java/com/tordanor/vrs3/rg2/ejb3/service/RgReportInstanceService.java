/*
 * Reads and creates report instances, each addressed by a client id and a Long id. ILocal and
 * IRemote expose the same methods as the EJB local and remote views.
 */
package com.tordanor.vrs3.rg2.ejb3.service;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs3.rg2.ejb3.dto.RgReportInstanceDTO;

import javax.ejb.Local;
import javax.ejb.Remote;

public interface RgReportInstanceService {
	public RgReportInstanceDTO getDetails(int clientId, Long id) throws VermilionFatalException;
	/**
	 * Returns a boxed Long; a caller that unboxes it fails if it is null.
	 */
	public Long create(RgReportInstanceDTO rgReportInstanceDTO) throws VermilionFatalException;
	
    @Local
    public interface ILocal extends RgReportInstanceService {}
    @Remote
    public interface IRemote extends RgReportInstanceService {}
}
