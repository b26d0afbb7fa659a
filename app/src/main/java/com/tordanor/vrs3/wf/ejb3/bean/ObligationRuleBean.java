/*
 * Stateless session bean for obligation rules. It looks rules up by id or code, lists them for a
 * user, checks for an existing rule on an entity and report definition, creates, modifies and
 * deletes rules together with their outputs, overrides and default entity values, resets the sync
 * status of interrupted rules, reads sync logs, default entity values and overrides, and builds
 * the release-tag export objects of rules. Each method builds its own query objects over the
 * inherited entityManager; new keys come from the key generator. Create, modify and delete write
 * an obligation rule audit event when the caller's DTO asks for an audit trail.
 */
package com.tordanor.vrs3.wf.ejb3.bean;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.releasetag.util.ExportOptions;
import com.tordanor.vrs.releasetag.util.ObligationRulesObject;
import com.tordanor.vrs.releasetag.util.VRSObjectListWrapper;
import com.tordanor.vrs3.common.ejb3.bean.VRSBean;
import com.tordanor.vrs3.common.ejb3.utility.LoggingHelper;
import com.tordanor.vrs3.core.ejb3.utility.AuditTrailEventsProcessor;
import com.tordanor.vrs3.wf.ejb3.db.ObligationRuleDefaultEntityValueQuery;
import com.tordanor.vrs3.wf.ejb3.db.ObligationRuleOverridesQuery;
import com.tordanor.vrs3.wf.ejb3.db.ObligationRuleQuery;
import com.tordanor.vrs3.wf.ejb3.db.ObligationSyncLogsQuery;
import com.tordanor.vrs3.wf.ejb3.dto.ObligationRuleDTO;
import com.tordanor.vrs3.wf.ejb3.dto.ObligationRuleDefaultEntityValueDTO;
import com.tordanor.vrs3.wf.ejb3.dto.ObligationRuleIdListDTO;
import com.tordanor.vrs3.wf.ejb3.dto.ObligationRuleListDTO;
import com.tordanor.vrs3.wf.ejb3.dto.ObligationRuleOutputDTO;
import com.tordanor.vrs3.wf.ejb3.dto.ObligationRuleOverridesDTO;
import com.tordanor.vrs3.wf.ejb3.dto.ObligationRuleOverridesInfoDTO;
import com.tordanor.vrs3.wf.ejb3.dto.ObligationSyncLogsDTO;
import com.tordanor.vrs3.wf.ejb3.entity.ObligationRule;
import com.tordanor.vrs3.wf.ejb3.entity.ObligationRuleDefaultEntityValue;
import com.tordanor.vrs3.wf.ejb3.entity.ObligationRuleId;
import com.tordanor.vrs3.wf.ejb3.entity.ObligationRuleOutput;
import com.tordanor.vrs3.wf.ejb3.entity.ObligationRuleOutputId;
import com.tordanor.vrs3.wf.ejb3.entity.ObligationRuleOverrides;
import com.tordanor.vrs3.wf.ejb3.entity.ObligationSyncLogs;
import com.tordanor.vrs3.wf.ejb3.service.ObligationRuleService;
import com.tordanor.vrs3.wf.ejb3.utility.ObligationRuleDTOHelper;
import com.tordanor.vrs3.wf.ejb3.utility.ObligationRuleDefaultEntityValueDTOHelper;
import com.tordanor.vrs3.wf.ejb3.utility.ObligationRuleOverridesDTOHelper;
import com.tordanor.vrs3.wf.ejb3.utility.ObligationSyncLogsDTOHelper;

import java.util.ArrayList;
import java.util.List;

import javax.ejb.Stateless;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Declares no fields of its own beyond the logger, so each call works only from its arguments and
 * what it reads through entityManager and keyGenerator, and no result depends on an earlier call.
 */
@Stateless
public class ObligationRuleBean extends VRSBean implements
		ObligationRuleService.ILocal, ObligationRuleService.IRemote {

	/**
	 * Used in two places: by findByCodeCd, which hands it to LoggingHelper when the lookup fails,
	 * and by resetObligationRulesStatus, which logs the number of rows it changed.
	 */
	private Log log = LogFactory.getLog(ObligationRuleBean.class);

	@Override
	public ObligationRuleDTO findById(int tid, Long obligationRuleId) throws VermilionFatalException {
		// The query result goes straight to the DTO helper with no try/catch, unlike findByCodeCd,
		// so any failure in the lookup reaches the caller as it is.
		ObligationRuleQuery query = new ObligationRuleQuery(tid, entityManager);
		return ObligationRuleDTOHelper.getObligationRuleDTO(tid, query.findById(tid, obligationRuleId));
	}

	@Override
	public ObligationRuleDTO findByCodeCd(int tid, String codeCd) throws VermilionFatalException {
		ObligationRuleQuery query = new ObligationRuleQuery(tid, entityManager);
		// Starts as null so that the variable is assigned on every path out of the try/catch
		// before it is passed to the helper.
		ObligationRule obligationRule = null;
		try {
			obligationRule = query.findByCodeCd(tid, codeCd);
		} catch (Exception e) {
			// Any exception from the lookup is logged with the code 8506, the rule code and the
			// cause attached.
			LoggingHelper.logErrorThrowFatal(log, tid, "Obligation rule not found. Obligation rule code = " + codeCd, e, 8506);
		}
		return ObligationRuleDTOHelper.getObligationRuleDTO(tid, obligationRule);
	}

	/**
	 * Lists the rules of the tenancy that the given user has a permission on, with that permission.
	 */
	@Override
	public List<ObligationRuleListDTO> findAll(int tid, Long userId) {
		ObligationRuleQuery query = new ObligationRuleQuery(tid, entityManager);
		return ObligationRuleDTOHelper.getObligationRuleListDTO(tid, query.findAllObligationRules(tid, userId));
	}

	/**
	 * True when a rule exists for the entity (entityRecordId) and report definition. The data
	 * source and time snapshot play no part in the match.
	 */
	@Override
	public boolean isExistingObligationRuleByEntityIdAndRepDefId(int tid, Long reportDefinitionId, Long dstoId,
			Long timeSnapshotId, Long entityRecordId) {
		ObligationRuleQuery query = new ObligationRuleQuery(tid, entityManager);
		// The query's second argument is passed as null, and dstoId and timeSnapshotId are never
		// used. Any non-empty result gives true, whether it holds one row or several.
		return !query.isExistingObligationRuleByEntityIdAndRepDefId(tid, null, entityRecordId, reportDefinitionId).isEmpty();
	}

	/**
	 * Deletes each listed rule with everything that hangs off it and returns how many rules were
	 * deleted.
	 */
	@Override
	public int deleteObligationRules(int tid, ObligationRuleIdListDTO dto) throws VermilionFatalException {
		ObligationRuleQuery query = new ObligationRuleQuery(tid, entityManager);
		int deleted = 0;
		for (Long obligationRuleId : dto.getObligationRuleIdList()) {
			// Read before the delete, because once the rule is gone this lookup has nothing left
			// to join. Rules that are not deleted still cost one lookup each.
			List<Object[]> auditInfo = query.findEntityIdCodeNameReportDefNameDstNameByRuleId(tid, obligationRuleId);
			// Only a true return counts. For ids [5, 7, 9] where 7 returns false, the method
			// returns 2 and writes audit events for 5 and 9 only. An empty id list returns 0.
			if (query.deleteObligationRule(tid, obligationRuleId)) {
				deleted++;
				if (dto.isAuditTrailRequired() && !auditInfo.isEmpty()) {
					Object[] row = auditInfo.get(0);
					// The five columns of the first row are passed in order. A null first column
					// becomes 0, and the other four are cast to String as they stand.
					new AuditTrailEventsProcessor(dto).deleteObligationRuleEvent(
							row[0] == null ? 0 : (Long) row[0], (String) row[1], (String) row[2], (String) row[3], (String) row[4]);
				}
			}
		}
		return deleted;
	}

	@Override
	public boolean modify(int tid, ObligationRuleDTO dto, boolean updateOverrides,
			List<ObligationRuleOverridesDTO> overrides, List<ObligationRuleDefaultEntityValueDTO> defaultEntityValues)
			throws VermilionFatalException {
		ObligationRuleQuery query = new ObligationRuleQuery(tid, entityManager);
		// Loads the managed rule, so the copied properties and lock count are changed on it in
		// place. The later merge then writes those changes.
		ObligationRule obligationRule = query.findById(tid, dto.getObligationRuleId());
		copyProperties(dto, obligationRule);
		// Only modify copies the lock count from the DTO; create leaves it at whatever the new
		// entity starts with.
		obligationRule.setLockCount(dto.getLockCount());

		// Outputs are always replaced as a whole: the rows are deleted in bulk and then
		// re-inserted with new keys. Every modify therefore gives every output a new id.
		query.deleteObligationRuleOutputByObligationId(tid, obligationRule.getId().getObligationRuleId());
		// Clears the in-memory collection to match the bulk delete, so the rule does not keep
		// outputs whose rows are gone. persistOutputs then fills it again.
		obligationRule.getObligationRuleOutputs().clear();
		persistOutputs(tid, dto, obligationRule);

		// When updateOverrides is false, the overrides list is ignored. When it is true, the
		// existing overrides are deleted, so a null or empty list leaves the rule with none.
		if (updateOverrides) {
			new ObligationRuleOverridesQuery(tid, entityManager).deleteObligationRuleOverrides(tid, obligationRule.getId().getObligationRuleId());
			persistOverrides(tid, overrides, obligationRule);
		}

		// Unlike overrides, default entity values are deleted on every modify. Passing null or an
		// empty list therefore removes all of them, because persistDefaultEntityValues then adds
		// nothing back.
		entityManager.createNamedQuery("deleteObligationRuleDefEntityValueByObligationRuleId")
			.setParameter("tid", tid)
			.setParameter("obligationRuleId", obligationRule.getId().getObligationRuleId())
			.executeUpdate();
		persistDefaultEntityValues(tid, defaultEntityValues, obligationRule);

		entityManager.merge(obligationRule);
		// The flush writes the changes and the new child rows before the audit lookup runs. That
		// way the event reports the saved entity, report definition and data source.
		entityManager.flush();
		if (dto.isAuditTrailRequired()) {
			Object[] row = query.findEntityIdCodeNameReportDefNameDstNameByRuleId(tid, obligationRule.getId().getObligationRuleId()).get(0);
			new AuditTrailEventsProcessor(dto).modifyObligationRuleEvent(
					row[0] == null ? 0 : (Long) row[0], (String) row[1], (String) row[2], (String) row[3], (String) row[4]);
		}
		// The method returns true whenever it completes; failures surface as exceptions, not as
		// false.
		return true;
	}

	@Override
	public Long create(int tid, ObligationRuleDTO dto, List<ObligationRuleOverridesDTO> overrides,
			List<ObligationRuleDefaultEntityValueDTO> defaultEntityValues) throws VermilionFatalException {
		ObligationRule obligationRule = new ObligationRule();
		// The rule's key is drawn from the key generator before anything else. The outputs and
		// overrides that follow copy this id.
		obligationRule.setId(new ObligationRuleId(tid, keyGenerator.getPersistedSequenceId(tid, ObligationRule.getTable())));
		copyProperties(dto, obligationRule);
		// The rule is persisted first so that it is managed before its children are persisted and
		// linked to it.
		entityManager.persist(obligationRule);

		persistOutputs(tid, dto, obligationRule);
		persistOverrides(tid, overrides, obligationRule);
		persistDefaultEntityValues(tid, defaultEntityValues, obligationRule);
		// Flushed before the audit lookup so that the query can find the new rule's rows.
		entityManager.flush();

		Long obligationRuleId = obligationRule.getId().getObligationRuleId();
		if (dto.isAuditTrailRequired()) {
			ObligationRuleQuery query = new ObligationRuleQuery(tid, entityManager);
			Object[] row = query.findEntityIdCodeNameReportDefNameDstNameByRuleId(tid, obligationRuleId).get(0);
			new AuditTrailEventsProcessor(dto).createObligationRuleEvent(
					row[0] == null ? 0 : (Long) row[0], (String) row[1], (String) row[2], (String) row[3], (String) row[4]);
		}
		return obligationRuleId;
	}

	@Override
	public void resetObligationRulesStatus(int tid) {
		ObligationRuleQuery query = new ObligationRuleQuery(tid, entityManager);
		// The query returns the number of rows it changed. That count is only logged; the caller
		// gets nothing back.
		int updated = query.resetbligationRulesStatus(tid);
		log.info("Obligation rules marked as interrupted: " + updated);
	}

	@Override
	public List<ObligationSyncLogsDTO> findAllSyncLogsByObligationRuleIdAndRequestId(int tid, Long obligationRuleId,
			Long requestId) {
		ObligationSyncLogsQuery query = new ObligationSyncLogsQuery(tid, entityManager);
		List<ObligationSyncLogsDTO> result = new ArrayList<ObligationSyncLogsDTO>();
		// One DTO per sync log, in the order the query returns them. No match gives an empty list.
		for (ObligationSyncLogs syncLog : query.findAllByObligationRuleIdAndRequestId(tid, obligationRuleId, requestId)) {
			result.add(ObligationSyncLogsDTOHelper.getObligationRuleDTO(tid, syncLog));
		}
		return result;
	}

	/**
	 * Returns the rules that carry one of the export's release tags; an export without tags gives
	 * an empty list.
	 */
	@Override
	public VRSObjectListWrapper<ObligationRulesObject> getTaggedObligationRules(ExportOptions exportOptions)
			throws VermilionNonFatalException, VermilionFatalException {
		// The tenancy comes from the export options, not from a separate argument.
		int tid = exportOptions.getTid();
		List<ObligationRule> obligationRules = new ArrayList<ObligationRule>();
		if (exportOptions.isExportUsingTags()) {
			obligationRules = new ObligationRuleQuery(tid, entityManager).findByReleaseTags(tid, exportOptions.getTags());
		}
		return getExportObjects(exportOptions, obligationRules);
	}

	/**
	 * Returns the rules of the schedule definition; when the export uses tags, only those that carry
	 * one of its release tags.
	 */
	@Override
	public VRSObjectListWrapper<ObligationRulesObject> getTaggedScheduleDefinitionObligationRules(
			ExportOptions exportOptions, Long scheduleDefinitionId) throws VermilionNonFatalException, VermilionFatalException {
		int tid = exportOptions.getTid();
		List<ObligationRule> obligationRules = new ArrayList<ObligationRule>();
		// The tag filter is applied in memory after all rules of the schedule definition are
		// loaded. With tags ["A", "B"], rules tagged "A" and "C" yield only the "A" rule; without
		// tags, every rule is kept.
		for (ObligationRule obligationRule : new ObligationRuleQuery(tid, entityManager).findByScheduleDefinitionId(tid, scheduleDefinitionId)) {
			if (!exportOptions.isExportUsingTags() || exportOptions.getTags().contains(obligationRule.getReleaseTagNm())) {
				obligationRules.add(obligationRule);
			}
		}
		return getExportObjects(exportOptions, obligationRules);
	}

	@Override
	public List<ObligationRuleDefaultEntityValueDTO> findAllObligationRuleDefaultEntityValues(int tid, Long obligationRuleId) {
		ObligationRuleDefaultEntityValueQuery query = new ObligationRuleDefaultEntityValueQuery(tid, entityManager);
		List<ObligationRuleDefaultEntityValueDTO> result = new ArrayList<ObligationRuleDefaultEntityValueDTO>();
		for (ObligationRuleDefaultEntityValue value : query.findAllObligationRuleDefaultEntityValues(tid, obligationRuleId)) {
			// Each row is converted in query order. The helper is also given the entityManager.
			result.add(ObligationRuleDefaultEntityValueDTOHelper.getObligationRuleDefaultEntityValueDTO(value, entityManager));
		}
		return result;
	}

	/**
	 * Returns the overrides of the obligation rule that take their values from the given data
	 * source.
	 */
	@Override
	public ObligationRuleOverridesInfoDTO findObligationOverrideRules(int tid, Long obligationOverridesRuleId, Long dstoId) {
		ObligationRuleOverridesQuery query = new ObligationRuleOverridesQuery(tid, entityManager);
		List<ObligationRuleOverridesDTO> overrides = new ArrayList<ObligationRuleOverridesDTO>();
		for (ObligationRuleOverrides override : query.findAllObligationRuleOverrides(tid, obligationOverridesRuleId)) {
			// A null dstoId keeps every override. equals compares the boxed values; == would
			// compare Long references. For example, dstoId 4 against overrides with data sources
			// 4, 5 and null keeps only the first.
			if (dstoId == null || dstoId.equals(override.getDstId())) {
				overrides.add(ObligationRuleOverridesDTOHelper.getObligationRuleOverridesDTO(override));
			}
		}
		ObligationRuleOverridesInfoDTO info = new ObligationRuleOverridesInfoDTO(tid);
		// The list is set even when it is empty, so the caller receives an info object in every
		// case.
		info.setObligationRuleOverridesListDTO(overrides);
		return info;
	}

	// -------------------------------------------------------------------------------------
	// HELPERS
	// -------------------------------------------------------------------------------------

	/**
	 * Copies the editable properties of the DTO to the rule.
	 */
	private void copyProperties(ObligationRuleDTO dto, ObligationRule obligationRule) {
		// Shared by create and modify, so a field added here is written by both. The key, lock
		// count and outputs are handled elsewhere.
		obligationRule.setReportDefinitionId(dto.getReportDefinitionId());
		obligationRule.setEntityId(dto.getEntityId());
		obligationRule.setSyncDstId(dto.getSyncDataSourceId());
		obligationRule.setObligationUpdateFg(dto.getObligationUpdateFg());
		obligationRule.setScheduleCreateFg(dto.getScheduleCreateFg());
		obligationRule.setScheduleDefinitionId(dto.getScheduleDefinitionId());
		obligationRule.setObligationRuleCodeCd(dto.getCodeCd());
		obligationRule.setReleaseTagNm(dto.getReleaseTag());
		obligationRule.setObligationNm(dto.getObligationNm());
		obligationRule.setRequiredbyFormulaNm(dto.getRequiredbyFormulaNm());
		obligationRule.setSignOffRoleReqdFlg(dto.getSignOffRoleReqdFlg());
		obligationRule.setSignOffRoleId(dto.getSignOffRoleId());
		obligationRule.setProductionOwnerRoleId(dto.getProductionRoleId());
		obligationRule.setContentFilterId(dto.getContentFilterId());
		obligationRule.setNoteTx(dto.getNoteTx());
		obligationRule.setInstructionsTx(dto.getInstructionsTx());
		obligationRule.setModifiedById(dto.getModifiedById());
	}

	private void persistOutputs(int tid, ObligationRuleDTO dto, ObligationRule obligationRule) throws VermilionFatalException {
		// A null output list writes nothing. In modify, where the old outputs were already
		// deleted, this leaves the rule with no outputs.
		if (dto.getObligationRuleOutputDTO() == null) {
			return;
		}
		for (ObligationRuleOutputDTO outputDTO : dto.getObligationRuleOutputDTO()) {
			ObligationRuleOutput output = new ObligationRuleOutput();
			// Each output draws its own key from the generator, so n outputs take n sequence
			// values.
			output.setId(new ObligationRuleOutputId(tid, keyGenerator.getPersistedSequenceId(tid, ObligationRuleOutput.getTable())));
			// Sets both the rule reference and the plain rule id column on the output. It then
			// adds the output to the rule's collection so the in-memory rule matches what was
			// persisted.
			output.setObligationRule(obligationRule);
			output.setObligationRuleId(obligationRule.getId().getObligationRuleId());
			output.setOutputFormatCD(outputDTO.getOutputFormatCD());
			output.setSignOffTypeCD(outputDTO.getSignOffTypeCD());
			output.setDeliveryMethodCD(outputDTO.getDeliveryMethodCD());
			output.setDeliveryPropertiesTx(outputDTO.getDeliveryPropertiesTx());
			entityManager.persist(output);
			obligationRule.getObligationRuleOutputs().add(output);
		}
	}

	private void persistOverrides(int tid, List<ObligationRuleOverridesDTO> overrides, ObligationRule obligationRule)
			throws VermilionFatalException {
		if (overrides == null) {
			return;
		}
		for (ObligationRuleOverridesDTO overrideDTO : overrides) {
			// Writes tid, rule id and the new key into the caller's own DTOs before converting
			// them, so the caller can read the generated ids from its list afterwards.
			overrideDTO.setTid(tid);
			overrideDTO.setObligationRuleId(obligationRule.getId().getObligationRuleId());
			overrideDTO.setObligationRuleOverridesId(keyGenerator.getPersistedSequenceId(tid, ObligationRuleOverrides.getTable()));
			entityManager.persist(ObligationRuleOverridesDTOHelper.getObligationRuleOverrides(overrideDTO));
		}
	}

	private void persistDefaultEntityValues(int tid, List<ObligationRuleDefaultEntityValueDTO> defaultEntityValues,
			ObligationRule obligationRule) {
		if (defaultEntityValues == null) {
			return;
		}
		for (ObligationRuleDefaultEntityValueDTO valueDTO : defaultEntityValues) {
			// Also fills tid and rule id into the caller's DTOs. Unlike outputs and overrides, no
			// key is drawn from the generator here.
			valueDTO.setTid(tid);
			valueDTO.setObligationRuleId(obligationRule.getId().getObligationRuleId());
			entityManager.persist(ObligationRuleDefaultEntityValueDTOHelper.getObligationRuleDefaultEntityValue(valueDTO));
		}
	}

	private VRSObjectListWrapper<ObligationRulesObject> getExportObjects(ExportOptions exportOptions,
			List<ObligationRule> obligationRules) throws VermilionNonFatalException, VermilionFatalException {
		// Each rule is converted to a DTO with the export's tenancy and wrapped with the same
		// export options, in list order. An empty list gives an empty wrapper.
		VRSObjectListWrapper<ObligationRulesObject> result = new VRSObjectListWrapper<ObligationRulesObject>();
		for (ObligationRule obligationRule : obligationRules) {
			result.add(new ObligationRulesObject(exportOptions,
					ObligationRuleDTOHelper.getObligationRuleDTO(exportOptions.getTid(), obligationRule)));
		}
		return result;
	}
}
