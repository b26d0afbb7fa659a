/*
 * Creates, reads, and finds the highest revision number of report file revisions. ILocal and
 * IRemote expose the same methods as the EJB local and remote views.
 */
package com.tordanor.vrs3.rg2.ejb3.service;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs3.rg2.ejb3.dto.RgReportFileRevisionDTO;

import javax.ejb.Local;
import javax.ejb.Remote;

public interface RgReportFileRevisionService {
	/**
	 * The result is a boxed Long, so callers should not assume it is non-null.
	 */
	public Long create(RgReportFileRevisionDTO rgReportFileRevisionDTO) throws VermilionFatalException;
	/**
	 * Takes a DTO as the lookup key rather than separate ids.
	 */
	public RgReportFileRevisionDTO getDetails(RgReportFileRevisionDTO rgReportFileRevisionDTO) throws VermilionFatalException;
	/**
	 * The result is a boxed Integer, so a caller that unboxes it risks a NullPointerException if
	 * it is null.
	 */
	public Integer getMaximumFileRevision(int clientId, Long id) throws VermilionFatalException;
	
    @Local
    public interface ILocal extends RgReportFileRevisionService {}
    @Remote
    public interface IRemote extends RgReportFileRevisionService {}
}
