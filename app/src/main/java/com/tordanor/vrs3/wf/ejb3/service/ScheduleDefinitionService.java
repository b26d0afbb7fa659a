/*
 * Contract for copying a schedule definition under a new name for a tid, exposed as remote and
 * local EJB views.
 */
package com.tordanor.vrs3.wf.ejb3.service;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs3.common.ejb3.dto.VRSUpdateDTO;
import com.tordanor.vrs3.wf.ejb3.entity.ScheduleDefinition;

import javax.ejb.Local;
import javax.ejb.Remote;

/**
 * The Interface ScheduleDefinitionService.
 */
public interface ScheduleDefinitionService {

	/**
	 * Takes the source definition's id, the name for the copy, the acting user both as an int
	 * userId and in a VRSUpdateDTO, and returns a ScheduleDefinition entity rather than a DTO. It
	 * may throw a non-fatal or a fatal Vermilion exception.
	 */
	ScheduleDefinition cloneScheduleDefinition(int tid, Long scheduleDefinitionId, String scheduleName, int userId,
                                               VRSUpdateDTO updateDto) throws VermilionNonFatalException, VermilionFatalException;

	/**
	 * Remote interface for {@link ScheduleDefinitionService}.
	 */
	@Remote
	public interface IRemote extends ScheduleDefinitionService {}

	/**
	 * Local interface for {@link ScheduleDefinitionService}.
	 */
	@Local
	public interface ILocal extends ScheduleDefinitionService {}
}
