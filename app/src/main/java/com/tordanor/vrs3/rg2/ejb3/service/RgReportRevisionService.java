/*
 * Manages report revisions: lookup by id and revision, creation, status updates, checkout and
 * checkin, and checkin-conversion status. Four of these methods take an accessInstallDir flag,
 * which callers must supply on each call. ILocal and IRemote expose the same methods as the EJB
 * local and remote views.
 */
package com.tordanor.vrs3.rg2.ejb3.service;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs3.rg2.ejb3.dto.RgReportErrorLogDTO;
import com.tordanor.vrs3.rg2.ejb3.dto.RgReportFileRevisionDTO;
import com.tordanor.vrs3.rg2.ejb3.dto.RgReportRevisionDTO;
import com.tordanor.vrs3.rg2.ejb3.dto.RgReportRevisionStatusDTO;

import javax.ejb.Local;
import javax.ejb.Remote;

public interface RgReportRevisionService {
	/**
	 * A revision is identified by both id and rev, and both are boxed Longs.
	 */
	public RgReportRevisionDTO getDetails(int clientId, Long id, Long rev) throws VermilionFatalException;
	public Long create(RgReportRevisionDTO rgReportRevisionDTO) throws VermilionFatalException;
	/**
	 * Overload without an error log; the other updateReportRevisionStatus also takes an
	 * RgReportErrorLogDTO.
	 */
	public void updateReportRevisionStatus(RgReportRevisionStatusDTO rgReportRevisionStatusDTO, boolean accessInstallDir) 
			throws VermilionFatalException, VermilionNonFatalException;
	public void updateReportRevisionStatus(RgReportRevisionStatusDTO rgReportRevisionStatusDTO, 
			RgReportErrorLogDTO rgReportErrorLogDTO, boolean accessInstallDir) 
			throws VermilionFatalException, VermilionNonFatalException;
	/**
	 * The only checkout-side call; it returns a String, unlike checkinReportRevision, which
	 * returns nothing.
	 */
	public String checkoutReportRevision(RgReportRevisionDTO rgReportRevisionDTO, boolean accessInstallDir)
			throws VermilionFatalException, VermilionNonFatalException;
	/**
	 * Takes the revision, the file revision, a comment and a user, plus the releaseForProcessing
	 * and accessInstallDir flags, all as separate arguments.
	 */
	public void checkinReportRevision(RgReportRevisionDTO rgReportRevisionDTO, RgReportFileRevisionDTO rgReportFileRevisionDTO, 
			String checkinComment, String checkinUser, boolean releaseForProcessing, boolean accessInstallDir) 
					throws VermilionFatalException, VermilionNonFatalException;
	/**
	 * Updates the checkin conversion status for a revision, and getCheckinConversionStatus returns
	 * it as a String.
	 */
	public void updateCheckinConversionStatus(RgReportRevisionDTO rgReportRevisionDTO)
			throws VermilionFatalException, VermilionNonFatalException;
	public String getCheckinConversionStatus(RgReportRevisionDTO rgReportRevisionDTO)
			throws VermilionFatalException, VermilionNonFatalException;
	
    @Local
    public interface ILocal extends RgReportRevisionService {}
    @Remote
    public interface IRemote extends RgReportRevisionService {}
}
