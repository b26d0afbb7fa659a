/*
 * Declares how audit trail stage log entries are created, from either a transfer object or an
 * entity; the local and remote views share the same contract.
 */
package com.tordanor.vrs3.core.ejb3.service;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs3.core.ejb3.dto.AuditTrailStageDTO;
import com.tordanor.vrs3.core.ejb3.entity.AuditTrailStage;

import javax.ejb.Local;
import javax.ejb.Remote;

public interface AuditTrailStageService
{
	void createLogEntry(AuditTrailStageDTO auditTrailStage) throws VermilionFatalException;
	/**
	 * Overload for callers that already hold the entity rather than the DTO.
	 */
	void createLogEntry(AuditTrailStage ate) throws VermilionFatalException;
	@Local
	public interface ILocal extends AuditTrailStageService
	{
	}
	@Remote
	public interface IRemote extends AuditTrailStageService
	{
	}
}
