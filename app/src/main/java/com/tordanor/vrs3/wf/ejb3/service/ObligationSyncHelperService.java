/*
 * Helper contract used during an obligation sync run. It loads the rule with its default values
 * and overrides, validates override properties and DST values, reads entity keys, rows and field
 * values, and creates, updates or removes obligations and their schedule links. The caller passes
 * the same ObligationSyncCounter and LogFileHelper through the create, validate and remove calls,
 * so one run's counts and log output build up across many calls. Most methods take the int tid
 * first. auditTrailStartSync is the only one without it.
 */
package com.tordanor.vrs3.wf.ejb3.service;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs3.common.ejb3.dto.VRSUpdateDTO;
import com.tordanor.vrs3.core.ejb3.entity.Entity;
import com.tordanor.vrs3.core.ejb3.entity.EntityFieldValue;
import com.tordanor.vrs3.core.ejb3.entity.EntityKeyValue;
import com.tordanor.vrs3.core.ejb3.entity.EntityRow;
import com.tordanor.vrs3.wf.ejb3.entity.ObligationRule;
import com.tordanor.vrs3.wf.ejb3.entity.ObligationRuleDefaultEntityValue;
import com.tordanor.vrs3.wf.ejb3.entity.ObligationRuleOverrides;
import com.tordanor.vrs3.wf.ejb3.entity.ScheduleDefinition;
import com.tordanor.vrs3.wf.obligationsync.EntityKeyAndMatchingFieldValues;
import com.tordanor.vrs3.wf.obligationsync.LogFileHelper;
import com.tordanor.vrs3.wf.obligationsync.ObligationProperties;
import com.tordanor.vrs3.wf.obligationsync.ObligationSyncCounter;
import com.tordanor.vrs3.wf.obligationsync.OverridePropsValidator;
import com.tordanor.vrs3.wf.obligationsync.ValidateDSTResult;

import java.util.List;

import javax.ejb.Local;
import javax.ejb.Remote;

/**
 * The Interface ObligationSyncHelperService.
 */
public interface ObligationSyncHelperService {

	/**
	 * Takes the acting user both as an int userId and inside a VRSUpdateDTO. It may throw either a
	 * non-fatal or a fatal Vermilion exception.
	 */
	void createOrUpdateObligation(int tid, ObligationRule obligationRule, ObligationProperties obligationProperties,
			EntityKeyAndMatchingFieldValues entityKeyAndMatchingFieldValues, ObligationSyncCounter counter,
			LogFileHelper logFileHelper, int userId, VRSUpdateDTO updateDto) throws VermilionNonFatalException,
			VermilionFatalException;

	/**
	 * Here userId is a Long, while createOrUpdateObligation takes an int, so callers convert
	 * between the two.
	 */
	String getUserLoginId(int tid, Long userId) throws VermilionFatalException;

	ObligationRule getObligationRule(int tid, Long obligationRuleId);

	List<ObligationRuleDefaultEntityValue> getObligationRuleDefaultEntityValues(int tid, Long obligationRuleId);

	List<ObligationRuleOverrides> getObligationRuleOverrides(int tid, Long obligationRuleId);

	OverridePropsValidator getOverridePropsValidator(int tid, ObligationRule obligationRule)
			throws VermilionFatalException;

	/**
	 * Reports its outcome as a ValidateDSTResult rather than an exception. It also receives the
	 * run's counter and log helper.
	 */
	ValidateDSTResult validateDST(int tid, ObligationRule obligationRule, String propValue, String matchedDSTName,
			ObligationSyncCounter counter, LogFileHelper logFileHelper);

	List<EntityKeyValue> getAllEntityKeyValuesByDstId(int tid, Long dstoId) throws VermilionFatalException;

	EntityRow getEntityRow(int tid, Long entityRowId, Long entityRecordInstanceId);

	Entity getEntity(int tid, Long reportDefinitionId);

	EntityKeyValue getEntityKeyValue(int tid, Long entityRowId, String keyName);

	/**
	 * Returns an untyped List<Object>, so callers must cast each element to whatever the
	 * implementation puts there.
	 */
	List<Object> getEntityFieldByName(int tid, String entityFieldDefinitionField, String fieldName);

	List<EntityFieldValue> getEntityFieldValueKeyValue(int tid, Long entityRecordInstanceId, Long entityRowId);

	List<EntityKeyValue> getEntityKeyValuesByEntityId(int tid, Long entityRowId);

	/**
	 * Three Long ids in the order reportTypeId, entityRowId, entityId. A swapped argument still
	 * compiles.
	 */
	EntityFieldValue getEntityKeyValueByEntityIdAndEntityRowIdAndRefEntityId(int tid, Long reportTypeId,
			Long entityRowId, Long entityId);

	List<Long> getAllObligationByEntityIdAndReportDefinitionId(int tid, Long entityId, Long reportDefinitionId);

    /**
     * Has no tid parameter. It gets everything from the rule and the update DTO.
     */
    void auditTrailStartSync(ObligationRule obligationRule, VRSUpdateDTO updateDto) throws VermilionFatalException;

    /**
     * Only this removal method declares VermilionFatalException. The two below it declare no
     * checked exception.
     */
    void removeExistingObligation(int tid, EntityKeyAndMatchingFieldValues entityKeyAndMatchingFieldValues, Long reportDefinitionId,
                                  ObligationSyncCounter counter, LogFileHelper logFileHelper, ObligationRule obligationRule, VRSUpdateDTO updateDto) throws VermilionFatalException;

    void removeAllObligationsFromScheduleDefinition(int tid, ScheduleDefinition scheduleDefinition, ObligationSyncCounter counter,
                                                    LogFileHelper logFileHelper, ObligationRule obligationRule, VRSUpdateDTO updateDto);

    /**
     * Takes the scheduleDefinitionId as its last argument, after the counter, log helper, rule and
     * update DTO.
     */
    void removeAllObligationsFromOtherScheduleDefinitions(int tid, ObligationSyncCounter counter, LogFileHelper logFileHelper,
                                                          ObligationRule obligationRule, VRSUpdateDTO updateDto, Long scheduleDefinitionId);

	/**
	 * Remote interface for {@link ObligationSyncHelperService}.
	 */
	@Remote
	public interface IRemote extends ObligationSyncHelperService {}

	/**
	 * Local interface for {@link ObligationSyncHelperService}.
	 */
	@Local
	public interface ILocal extends ObligationSyncHelperService {}

}
