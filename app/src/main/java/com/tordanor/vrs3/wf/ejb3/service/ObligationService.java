/*
 * Contract for obligation lookup, task generation details, entity values for a task, an
 * active-schedule usage check and removal, each scoped by the int tid. It is exposed as both
 * remote and local EJB views.
 */
package com.tordanor.vrs3.wf.ejb3.service;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs3.common.ejb3.dto.VRSUpdateDTO;
import com.tordanor.vrs3.rg2.ejb3.dto.EntityValueCompositeDTO;
import com.tordanor.vrs3.wf.ejb3.dto.ObligationDTO;
import com.tordanor.vrs3.wf.ejb3.dto.WFTaskGenRGInputDTO;

import java.util.List;

import javax.ejb.Local;
import javax.ejb.Remote;

/**
 * The Interface ObligationService.
 */
public interface ObligationService {

	ObligationDTO findById(int tid, Long obligationId) throws VermilionFatalException;


	/**
	 * Get the task generation detail information for the supplied obligation and report object ID.
	 *
	 * @param tid the tid
	 * @param obligationId the obligation id
	 * @param reportObjectId the report object id
	 *
	 * @return the obligation details
	 */
	WFTaskGenRGInputDTO getObligationDetails(int tid, Long obligationId, Long reportObjectId) throws VermilionFatalException;

	/**
	 * Keyed by task id and entity definition id rather than by obligation id.
	 */
	List<EntityValueCompositeDTO> getObligationEntityInstAndEntityValueDTO(int tid, Long taskId, Long entityDefId) throws VermilionFatalException;

	/**
	 * Declares no checked exception, unlike removeObligation, so any failure here surfaces only as
	 * a runtime exception.
	 */
	boolean isUsedByActiveSchedule(int tid, Long obligationId);

	/**
	 * Removes the obligation.
	 *
	 * @param tid the tid
	 * @param obligationId the obligation id
	 * @param updateDto the update dto
	 * @return true, if successful
	 * @throws VermilionFatalException the vermilion fatal exception
	 */
	boolean removeObligation(int tid, Long obligationId, VRSUpdateDTO updateDto) throws VermilionFatalException;

	@Remote
	public interface IRemote extends ObligationService {}

	@Local
	public interface ILocal extends ObligationService {}
}
