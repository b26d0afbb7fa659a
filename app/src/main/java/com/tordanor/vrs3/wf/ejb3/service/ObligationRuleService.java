/*
 * Contract for obligation rule operations: lookup by id or code, listing by schedule definition,
 * existence checks, create, modify and delete, resetting sync status, reading sync logs and
 * default entity values, and exporting tagged rules. Every call except the two export methods
 * takes the int tid as its first argument, so each operation works within the tid it is given. The
 * nested IRemote and ILocal interfaces expose this same contract as EJB remote and local views.
 */
package com.tordanor.vrs3.wf.ejb3.service;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.releasetag.util.ExportOptions;
import com.tordanor.vrs.releasetag.util.ObligationRulesObject;
import com.tordanor.vrs.releasetag.util.VRSObjectListWrapper;
import com.tordanor.vrs3.wf.ejb3.dto.ObligationRuleDTO;
import com.tordanor.vrs3.wf.ejb3.dto.ObligationRuleDefaultEntityValueDTO;
import com.tordanor.vrs3.wf.ejb3.dto.ObligationRuleIdListDTO;
import com.tordanor.vrs3.wf.ejb3.dto.ObligationRuleListDTO;
import com.tordanor.vrs3.wf.ejb3.dto.ObligationRuleOverridesDTO;
import com.tordanor.vrs3.wf.ejb3.dto.ObligationRuleOverridesInfoDTO;
import com.tordanor.vrs3.wf.ejb3.dto.ObligationSyncLogsDTO;

import java.util.List;

import javax.ejb.Local;
import javax.ejb.Remote;

/**
 * The Interface ObligationRuleService.
 */
public interface ObligationRuleService {


	/**
	 * Only the single-rule lookups and the write methods declare VermilionFatalException. The list
	 * and check methods declare no checked exception.
	 */
	ObligationRuleDTO findById(int tid, final Long obligationRuleId) throws VermilionFatalException;

	ObligationRuleDTO findByCodeCd(int tid, final String codeCd) throws VermilionFatalException;

	/**
	 * Returns ObligationRuleListDTO summaries rather than full ObligationRuleDTO objects.
	 */
	List<ObligationRuleListDTO> findAll(int tid, Long userId);

	/**
	 * Four Long arguments in the order report definition, dstoId, time snapshot, entity record.
	 * Swapping any two still compiles, so check the order at each call site.
	 */
	boolean isExistingObligationRuleByEntityIdAndRepDefId(int tid, final Long reportDefinitionId, Long dstoId,
                                                          final Long timeSnapshotId, final Long entityRecordId);

	/**
	 * Delete the list of requested obligation rules.
	 *
	 * @param dto the dto
	 * @return the int
	 * @throws VermilionFatalException the vermilion fatal exception
	 */
	int deleteObligationRules(int tid, ObligationRuleIdListDTO dto) throws VermilionFatalException;

	/**
	 * Modify the supplied obligation rule.
	 *
	 * @param dto the dto
	 * @param updateOverrides the update overrides
	 * @param overrides the overrides
	 * @param defaultEntityValues the default entity values
	 *
	 * @return true, if successful
	 * @throws VermilionFatalException the vermilion fatal exception
	 */
	boolean modify(int tid, ObligationRuleDTO dto, boolean updateOverrides,
               List<ObligationRuleOverridesDTO> overrides, List<ObligationRuleDefaultEntityValueDTO> defaultEntityValues) throws VermilionFatalException;

	/**
	 * Create the supplied obligation rule.
	 *
	 * @param dto the dto
	 * @param overrides the overrides
	 * @param defaultEntityValues the default entity values
	 *
	 * @return the long
	 * @throws VermilionFatalException the vermilion fatal exception
	 */
	Long create(int tid, ObligationRuleDTO dto,
            List<ObligationRuleOverridesDTO> overrides, List<ObligationRuleDefaultEntityValueDTO> defaultEntityValues) throws VermilionFatalException;

	/**
	 * Reset the obligation rules' sync status.
	 *
	 * @param tid the tid
	 */
	public void resetObligationRulesStatus(int tid);

	/**
	 * Find all obligation sync logs by obligation rule id and request id.
	 *
	 * @param tid the tid
	 * @param obligationRuleId the obligation rule id
	 * @param requestId the request id
	 * @return the list
	 */
	public List<ObligationSyncLogsDTO> findAllSyncLogsByObligationRuleIdAndRequestId(int tid,
                                                                                     Long obligationRuleId, Long requestId);

	/**
	 * Retrieve all the tagged ObligationRule objects in the database.
	 * <p>
	 * 	<b>NOTE:</b> this will return {@link ObligationRulesObject} objects.
	 * </p>
	 *
	 * @param exportOptions the export options
	 * @return the tagged obligation rules
	 * @throws VermilionNonFatalException the vermilion non fatal exception
	 * @throws VermilionFatalException the vermilion fatal exception
	 */
	VRSObjectListWrapper<ObligationRulesObject> getTaggedObligationRules(ExportOptions exportOptions)
			throws VermilionNonFatalException, VermilionFatalException;

	/**
	 * Retrieve all tagged ObligationRule objects associated to a Schedule.
	 * 
	 * @return the tagged schedule definition obligation rules
	 * @throws VermilionNonFatalException the vermilion non fatal exception
	 * @throws VermilionFatalException the vermilion fatal exception
	 */
	VRSObjectListWrapper<ObligationRulesObject> getTaggedScheduleDefinitionObligationRules(ExportOptions exportOptions,
                                                                                           Long scheduleDefinitionId) throws VermilionNonFatalException, VermilionFatalException;
	
	/**
	 * Returns the same DTO type that create and modify accept as defaultEntityValues.
	 */
	List<ObligationRuleDefaultEntityValueDTO> findAllObligationRuleDefaultEntityValues(int tid, Long obligationRuleId);

	/**
	 * Looked up by override rule id together with dstoId, not by obligation rule id.
	 */
	ObligationRuleOverridesInfoDTO findObligationOverrideRules(int tid, Long obligationOverridesRuleId, Long dstoId);
	
	/**
	 * Remote view. EJB remote calls pass arguments and results by value, so every DTO crossing
	 * this view must be serializable.
	 */
	@Remote
	public interface IRemote extends ObligationRuleService {}

	/**
	 * Local view of the same methods. EJB local calls pass object references, so a bean's changes
	 * to an argument DTO are visible to the caller.
	 */
	@Local
	public interface ILocal extends ObligationRuleService {}
}
