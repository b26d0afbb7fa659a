/*
 * Removes error log messages for a client. ILocal and IRemote expose it as the EJB local and
 * remote views.
 */
package com.tordanor.vrs3.rg2.ejb3.service;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs3.rg2.ejb3.dto.RgReportErrorLogDTO;

import java.util.List;

import javax.ejb.Local;
import javax.ejb.Remote;

public interface RgReportErrorLogService {
	
	/**
	 * Takes an id as well as a list of log DTOs, and returns nothing.
	 */
	public void removeLogMessage(int clientId, Long id, List<RgReportErrorLogDTO> rgReportErrorLogDTO)
			throws VermilionFatalException;
	
    @Local
    public interface ILocal extends RgReportErrorLogService {}
    @Remote
    public interface IRemote extends RgReportErrorLogService {}
}
