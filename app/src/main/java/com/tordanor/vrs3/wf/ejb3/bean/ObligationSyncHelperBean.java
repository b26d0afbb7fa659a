/*
 * Applies one obligation rule to datasource rows during an obligation sync: it creates, updates or
 * deletes obligations, links them to schedule definitions, and logs and counts every outcome. Each
 * public method is marked REQUIRES_NEW, so when called through the container, the work for one row
 * commits or rolls back on its own, apart from the caller's transaction. The writing entry points
 * copy their arguments (tid, rule, counter, log helper, audit DTO) into instance fields. The
 * private helpers read those fields rather than parameters, so the fields must be set before any
 * helper runs. The rule's update flag picks the create, update or delete path. After each create
 * or update, the schedule create flag decides whether the obligation joins the rule's schedule
 * definition or one shared copy of it, whose id is kept in the counter. The other public methods
 * are read-only lookups that wrap a query object or entityManager.find.
 */
package com.tordanor.vrs3.wf.ejb3.bean;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs3.common.ejb3.bean.VRSBean;
import com.tordanor.vrs3.common.ejb3.dto.VRSUpdateDTO;
import com.tordanor.vrs3.core.ejb3.db.EntityFieldQuery;
import com.tordanor.vrs3.core.ejb3.db.EntityKeyValueQuery;
import com.tordanor.vrs3.core.ejb3.db.RoleQuery;
import com.tordanor.vrs3.core.ejb3.db.UserQuery;
import com.tordanor.vrs3.core.ejb3.entity.Entity;
import com.tordanor.vrs3.core.ejb3.entity.EntityFieldValue;
import com.tordanor.vrs3.core.ejb3.entity.EntityId;
import com.tordanor.vrs3.core.ejb3.entity.EntityKeyValue;
import com.tordanor.vrs3.core.ejb3.entity.EntityKeyValueId;
import com.tordanor.vrs3.core.ejb3.entity.EntityRow;
import com.tordanor.vrs3.core.ejb3.entity.EntityRowId;
import com.tordanor.vrs3.core.ejb3.entity.Role;
import com.tordanor.vrs3.core.ejb3.entity.RoleId;
import com.tordanor.vrs3.core.ejb3.utility.AuditTrailEventsProcessor;
import com.tordanor.vrs3.dgs.ejb3.db.DstEntityQuery;
import com.tordanor.vrs3.reportdefinition.ejb3.db.ReportContentFilterQuery;
import com.tordanor.vrs3.reportdefinition.ejb3.entity.ReportContentFilter;
import com.tordanor.vrs3.reportdefinition.ejb3.entity.ReportContentFilterId;
import com.tordanor.vrs3.wf.ejb3.db.ObligationQuery;
import com.tordanor.vrs3.wf.ejb3.db.ObligationRuleDefaultEntityValueQuery;
import com.tordanor.vrs3.wf.ejb3.db.ObligationRuleOverridesQuery;
import com.tordanor.vrs3.wf.ejb3.db.ObligationSyncQuery;
import com.tordanor.vrs3.wf.ejb3.entity.Obligation;
import com.tordanor.vrs3.wf.ejb3.entity.ObligationEntityValue;
import com.tordanor.vrs3.wf.ejb3.entity.ObligationEntityValueId;
import com.tordanor.vrs3.wf.ejb3.entity.ObligationId;
import com.tordanor.vrs3.wf.ejb3.entity.ObligationOutput;
import com.tordanor.vrs3.wf.ejb3.entity.ObligationOutputId;
import com.tordanor.vrs3.wf.ejb3.entity.ObligationRule;
import com.tordanor.vrs3.wf.ejb3.entity.ObligationRuleDefaultEntityValue;
import com.tordanor.vrs3.wf.ejb3.entity.ObligationRuleId;
import com.tordanor.vrs3.wf.ejb3.entity.ObligationRuleOutput;
import com.tordanor.vrs3.wf.ejb3.entity.ObligationRuleOverrides;
import com.tordanor.vrs3.wf.ejb3.entity.ScheduleDefinition;
import com.tordanor.vrs3.wf.ejb3.entity.ScheduleDefinitionId;
import com.tordanor.vrs3.wf.ejb3.entity.ScheduleDefinitionObligation;
import com.tordanor.vrs3.wf.ejb3.entity.ScheduleDefinitionObligationId;
import com.tordanor.vrs3.wf.ejb3.service.ObligationService;
import com.tordanor.vrs3.wf.ejb3.service.ObligationSyncHelperService;
import com.tordanor.vrs3.wf.ejb3.service.ObligationSyncLogService;
import com.tordanor.vrs3.wf.ejb3.service.ScheduleDefinitionService;
import com.tordanor.vrs3.wf.obligationsync.EntityKeyAndMatchingFieldValues;
import com.tordanor.vrs3.wf.obligationsync.LogFileHelper;
import com.tordanor.vrs3.wf.obligationsync.ObligationProperties;
import com.tordanor.vrs3.wf.obligationsync.ObligationSyncCounter;
import com.tordanor.vrs3.wf.obligationsync.OverridePropsValidator;
import com.tordanor.vrs3.wf.obligationsync.ValidateDSTResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Stateless
public class ObligationSyncHelperBean extends VRSBean implements ObligationSyncHelperService.ILocal,
    ObligationSyncHelperService.IRemote {

  /**
   * Static logger, used only for the debug line written when a rule is loaded.
   */
  private static Log logManager = LogFactory.getLog(ObligationSyncHelperBean.class);

  /**
   * Counter object passed in by the caller and changed in place. It carries the insert, update,
   * delete and schedule-copy counts, the current batch row number, the id and name of the cloned
   * schedule definition, and the primary entity row ids already handled by the delete path, so the
   * caller sees all results after each call.
   */
  private ObligationSyncCounter obligationSyncCounter;

  /**
   * Id of the current rule, kept apart from the rule object because every log call takes it as an
   * argument.
   */
  private Long obligationRuleId;

  private ObligationRule obligationRule;

  /**
   * The tid used to build every key and query in the private helpers; each entry point sets it
   * before delegating.
   */
  private int tid;

  private LogFileHelper logFileHelper;

  /**
   * Set only by createOrUpdateObligation and passed on when a schedule definition is cloned.
   */
  private int userId;

  /**
   * Audit DTO handed to every AuditTrailEventsProcessor and to obligation removal; it may be null.
   */
  private VRSUpdateDTO vrsUpdateAuditInfoDTO;

  /**
   * Derived from the DTO in createOrUpdateObligation; helpers check this flag before emitting
   * audit events, so they never touch a null DTO for that purpose.
   */
  private boolean auditTrailRequired;

  /**
   * Used to check whether an obligation is used by an active schedule and to remove it.
   */
  @EJB
  private ObligationService.ILocal obligationBean;

  /**
   * Used only to clone the rule's schedule definition.
   */
  @EJB
  private ScheduleDefinitionService.ILocal scheduleDefinitionBean;

  /**
   * Sync log service that receives every per-row message and the failed status set by validateDST.
   */
  @EJB
  private ObligationSyncLogService.ILocal log;

  /**
   * See interface.
   */
  @Override
  @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
  public void createOrUpdateObligation(int tid,
      ObligationRule obligationRule,
      ObligationProperties obligationProps,
      EntityKeyAndMatchingFieldValues matchingKeyValue,
      ObligationSyncCounter oblSyncCounter,
      LogFileHelper logFileHelper,
      int userId,
      VRSUpdateDTO vrsUpdateAuditInfoDTO)
      throws VermilionNonFatalException, VermilionFatalException {

    // These assignments must come first: createNewObligation, updateExistingObligations and the
    // schedule helpers read the fields, not the parameters.
    this.tid = tid;
    this.obligationSyncCounter = oblSyncCounter;
    this.obligationRuleId = obligationRule.getId().getObligationRuleId();
    this.logFileHelper = logFileHelper;
    this.obligationRule = obligationRule;
    this.userId = userId;
    this.vrsUpdateAuditInfoDTO = vrsUpdateAuditInfoDTO;
    // A null DTO counts as no audit trail, so no audit events are produced for this row.
    this.auditTrailRequired = vrsUpdateAuditInfoDTO != null
        ? vrsUpdateAuditInfoDTO.isAuditTrailRequired() : false;

    List<Obligation> updateMatchingList = null;
    // The rule's update flag chooses the path; every path except case 3 with no matches ends up
    // changing at least one obligation.
    switch (obligationRule.getObligationUpdateFg()) {
      // Always inserts, without looking for existing obligations, so running the same row twice
      // yields two obligations.
      case 1:
        this.createNewObligation(obligationProps, matchingKeyValue);
        break;

      // Updates every obligation that matches by report definition, primary entity row, trimmed
      // name and identical overrides. If none matches, a new one is inserted instead. For example,
      // two matches mean two updates and no insert.
      case 2:
        updateMatchingList = this.findMatchingObligationsToUpdate(obligationProps, matchingKeyValue);
        if (updateMatchingList.size() > 0) {
          this.updateExistingObligations(obligationProps, matchingKeyValue, updateMatchingList);
        } else {
          this.createNewObligation(obligationProps, matchingKeyValue);
        }
        break;

      // Update only: with an empty match list the update loop runs zero times, so nothing is
      // created or counted.
      case 3:
        updateMatchingList = this.findMatchingObligationsToUpdate(obligationProps, matchingKeyValue);
        this.updateExistingObligations(obligationProps, matchingKeyValue, updateMatchingList);
        break;

      // The delete candidates are looked up before the insert; otherwise the query would also
      // return the obligation just created for this row and it would be removed.
      case 4:

        List<Obligation> deleteMatchingList = this
            .findMatchingObligationsToDelete(obligationProps, matchingKeyValue);

        // createNewObligation only ever returns true or throws, so the removal below always runs
        // once the insert succeeded.
        boolean created = this.createNewObligation(obligationProps, matchingKeyValue);

        if (created) {
          // Recording the row id makes later datasource rows for the same primary entity row get
          // an empty delete list. Example: two rows both mapping to entity row 42; the first
          // deletes the old obligations and records 42; the second only inserts, keeping the first
          // row's new obligation.
          this.removeExistingObligations(matchingKeyValue, deleteMatchingList);
          if (!this.obligationSyncCounter.getAlreadyDeletedPrimaryEntityRowIds()
              .contains(matchingKeyValue.getEntityRowId())) {
            this.obligationSyncCounter.getAlreadyDeletedPrimaryEntityRowIds()
                .add(matchingKeyValue.getEntityRowId());
          }
        }
        break;

      // Same choice as case 2, but each updated id is also taken out of the counter's set of
      // obligations that existed before the sync started, so that set ends up holding only
      // obligations no row updated.
      case 5:
        updateMatchingList = this.findMatchingObligationsToUpdate(obligationProps, matchingKeyValue);

        if (updateMatchingList.size() > 0) {
          List<Long> updatedList = this
              .updateExistingObligations(obligationProps, matchingKeyValue, updateMatchingList);
          for (Long updated : updatedList) {
            this.obligationSyncCounter.getObligationsBeforeSyncStarted().remove(updated);
          }
        } else {
          this.createNewObligation(obligationProps, matchingKeyValue);
        }
        break;

      // Any flag outside 1 to 5 fails before anything is written for this row.
      default:
        throw new VermilionFatalException("Obligation rule has an invalid obligation update flag", 10);
    }

  }

  /**
   * See interface.
   */
  @Override
  @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
  public ObligationRule getObligationRule(int tid,
      Long obligationRuleId) {
    // The rule must exist for this tid and id: find returns null otherwise and the next line
    // dereferences it.
    this.obligationRule = entityManager.find(ObligationRule.class,
        new ObligationRuleId(tid, obligationRuleId));

    // The getter calls below whose results are discarded only make the relations load while this
    // transaction's persistence context is open, so the returned rule can be read by callers after
    // it ends. An id getter alone leaves a lazy relation unloaded, so the entity, the report
    // definition, the sync datasource and the schedule definition, whose names the callers read,
    // are loaded through their names.
    Long entityId = this.obligationRule.getEntity().getId().getEntityId();
    this.obligationRule.getEntity().getEntityNm();
    Long repDefId = this.obligationRule.getReportDefinition().getId().getReportDefinitionId();
    this.obligationRule.getReportDefinition().getReportName();

    // Entity, report definition, modifying user and sync datasource are dereferenced without
    // checks and so must be present on every rule.
    this.obligationRule.getModifiedByUser().getModifiedById();

    // Production owner role, sign-off role, content filter and schedule definition are optional
    // and are touched only when set.
    if (this.obligationRule.getProductionOwnerRole() != null) {
      this.obligationRule.getProductionOwnerRole().getId().getRoleId();
    }
    if (this.obligationRule.getSignOffRole() != null) {
      this.obligationRule.getSignOffRole().getId().getRoleId();
    }

    // Walking the outputs loads every element of the collection, not just the list wrapper.
    List<ObligationRuleOutput> outputs = this.obligationRule.getObligationRuleOutputs();
    Iterator<ObligationRuleOutput> iterator = outputs.iterator();
    while (iterator.hasNext()) {
      ObligationRuleOutput obligationRuleOutput = iterator.next();
      obligationRuleOutput.getId().getObligationRuleOutputId();
    }

    if (this.obligationRule.getReportContentFilter() != null) {
      this.obligationRule.getReportContentFilter().getId().getContentFilterId();
    }

    if (this.obligationRule.getScheduleDefinition() != null) {
      this.obligationRule.getScheduleDefinition().getId().getScheduleDefinitionId();
      this.obligationRule.getScheduleDefinition().getDefinitionName();
    }

    this.obligationRule.getSyncDst().getId().getDstId();
    this.obligationRule.getSyncDst().getDstName();

    // entityId and repDefId were read above only for this message.
    logManager.debug("Loaded obligation rule (id = " + this.obligationRule.getId()
        .getObligationRuleId() + ", entityId = " + entityId + ", repDefId = " + repDefId);

    return this.obligationRule;
  }


  /**
   * See interface.
   */
  @Override
  @SuppressWarnings("unchecked")
  @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
  public List<ObligationRuleDefaultEntityValue> getObligationRuleDefaultEntityValues(int tid,
      Long obligationRuleId) {

    // Returns the rule's default entity values exactly as the query yields them, with no filtering
    // here.
    ObligationRuleDefaultEntityValueQuery oblRuleDefEntityValueQ = new ObligationRuleDefaultEntityValueQuery(
        tid, entityManager);
    List<ObligationRuleDefaultEntityValue> oblRuleDefaultEntityValuesList = oblRuleDefEntityValueQ
        .findAllObligationRuleDefaultEntityValues(tid, obligationRuleId);
    return oblRuleDefaultEntityValuesList;

  }

  /**
   * See interface.
   */
  @Override
  @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
  public List<ObligationRuleOverrides> getObligationRuleOverrides(int tid,
      Long obligationRuleId) {

    // Returns the rule's override rows exactly as the query yields them.
    ObligationRuleOverridesQuery oblRuleOverridesQ = new ObligationRuleOverridesQuery(tid,
        entityManager);
    List<ObligationRuleOverrides> oblRulesOverridesList = oblRuleOverridesQ
        .findAllObligationRuleOverrides(tid, obligationRuleId);
    return oblRulesOverridesList;
  }

  /**
   * See interface.
   */
  @Override
  @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
  public OverridePropsValidator getOverridePropsValidator(int tid,
      ObligationRule obligationRule)
      throws VermilionFatalException {

    // The validator is built from every role of the tid and the content filters of the rule's
    // report definition, loaded here so it can be used without further database access.
    RoleQuery roleQuery = new RoleQuery(tid, entityManager);
    ReportContentFilterQuery repContentFilterQ = new ReportContentFilterQuery(tid, entityManager);

    OverridePropsValidator opValidator = new OverridePropsValidator(tid,
        roleQuery.findAllRoles(tid),
        repContentFilterQ
            .findAllReportContentFiltersByReportDefinitionId(tid,
                obligationRule.getReportDefinitionId()));
    return opValidator;
  }

  /**
   * See interface.
   */
  @Override
  @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
  public String getUserLoginId(int tid,
      Long userId)
      throws VermilionFatalException {

    // Looks the user up by reference and returns the login id; the reference must resolve to an
    // existing user when getLoginId is read.
    UserQuery userQuery = new UserQuery(tid, entityManager);
    return userQuery.getReference(tid, userId).getLoginId();
  }

  /**
   * See interface.
   */
  @Override
  @SuppressWarnings("unchecked")
  @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
  public List<EntityKeyValue> getAllEntityKeyValuesByDstId(int tid,
      Long dstId)
      throws VermilionFatalException {

    // Returns the entity key values linked to the given datasource as the query finds them.
    DstEntityQuery dstEntityQuery = new DstEntityQuery(tid, entityManager);

    List<EntityKeyValue> dstEntityKeyValues = dstEntityQuery
        .findAllEntityKeyValuesByDstId(tid, dstId);
    return dstEntityKeyValues;

  }

  /**
   * See interface.
   */
  @Override
  @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
  public EntityRow getEntityRow(int tid,
      Long entityId,
      Long entityRowId) {

    // Returns null when no row exists for this tid, entity and row id.
    return entityManager
        .find(EntityRow.class, new EntityRowId(tid, entityId, entityRowId));
  }

  /**
   * See interface.
   */
  @Override
  @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
  public Entity getEntity(int tid,
      Long entityId) {

    // Returns null when no entity exists for this tid and id.
    return entityManager.find(Entity.class, new EntityId(tid, entityId));
  }

  /**
   * See interface.
   */
  @Override
  @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
  public EntityKeyValue getEntityKeyValue(int tid,
      Long entityId,
      String value) {

    // The key is tid, entity id and key value text; returns null when there is no such key value.
    EntityKeyValueId id = new EntityKeyValueId(tid, entityId, value);

    return entityManager.find(EntityKeyValue.class, id);
  }

  /**
   * See interface.
   */
  @Override
  @SuppressWarnings("unchecked")
  @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
  public List<Object> getEntityFieldByName(int tid,
      String entityName,
      String entityFieldName) {

    EntityFieldQuery entityFieldQuery = new EntityFieldQuery(tid, entityManager);

    // Result rows are returned untyped as the query builds them.
    List<Object> qResult = entityFieldQuery.findEntityFieldByName(tid, entityName, entityFieldName);

    return qResult;
  }

  /**
   * See interface.
   */
  @Override
  @SuppressWarnings("unchecked")
  @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
  public List<EntityKeyValue> getEntityKeyValuesByEntityId(int tid,
      Long entityId) {

    // All key values of one entity, as the query returns them.
    EntityKeyValueQuery entKeyValueQ = new EntityKeyValueQuery(tid, entityManager);

    List<EntityKeyValue> entityKeyValues = entKeyValueQ
        .findEntityKeyValuesByEntityId(tid, entityId);

    return entityKeyValues;

  }

  /**
   * See interface.
   */
  @Override
  @SuppressWarnings("unchecked")
  @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
  public List<EntityFieldValue> getEntityFieldValueKeyValue(int tid,
      Long entityId,
      Long entityFieldId) {

    // Field values of one entity field, as the query returns them.
    EntityFieldQuery entityFieldQuery = new EntityFieldQuery(tid, entityManager);

    List<EntityFieldValue> entityFieldValues = entityFieldQuery
        .findEntityFieldValueKeyValue(tid, entityId, entityFieldId);

    return entityFieldValues;
  }

  /**
   * See interface.
   */
  @SuppressWarnings("unchecked")
  @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
  @Override
  public EntityFieldValue getEntityKeyValueByEntityIdAndEntityRowIdAndRefEntityId(int tid,
      Long entityId,
      Long entityRowId,
      Long refEntityId) {
    // Returns the single field value the query finds for this entity row and referenced entity.
    EntityFieldQuery entityFieldQuery = new EntityFieldQuery(tid, entityManager);

    EntityFieldValue refEntityFieldValue = entityFieldQuery
        .findRefEntityKeyValueByEntityIdAndEntityRowIdAndRefEntityId(tid,
            entityId,
            entityRowId, refEntityId);
    return refEntityFieldValue;
  }

  /**
   * See interface.
   */
  @Override
  @SuppressWarnings("unchecked")
  @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
  public List<Long> getAllObligationByEntityIdAndReportDefinitionId(int tid,
      Long entityId,
      Long reportDefinitionId) {

    // Returns obligation ids only, not loaded obligations.
    ObligationQuery oblQuery = new ObligationQuery(tid, entityManager);
    List<Long> result = oblQuery
        .findAllObligationByEntityIdAndReportDefinitionId(tid, entityId, reportDefinitionId);

    return result;
  }

  /**
   * See interface.
   */
  @Override
  @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
  public void auditTrailStartSync(ObligationRule obligationRule,
      VRSUpdateDTO vrsUpdateAuditInfoDTO)
      throws VermilionFatalException {
    // Records one audit event for the start of a sync, naming the rule's entity (id, code, name),
    // report definition and sync datasource; it is not gated by the audit flag, so callers decide
    // whether to call it.
    final Entity obligationRuleEntity = obligationRule.getEntity();
    final long obligationRuleEntityId = obligationRuleEntity.getId().getEntityId();
    final String obligationRuleEntityCode = obligationRuleEntity.getEntityCodeCd();

    AuditTrailEventsProcessor auditTrailEventsProcessor = new AuditTrailEventsProcessor(
        vrsUpdateAuditInfoDTO);
    auditTrailEventsProcessor.synchroniseObligationsEvent(obligationRuleEntityId,
        obligationRuleEntityCode, obligationRule.getEntity().getEntityNm(),
        obligationRule.getReportDefinition().getReportName(),
        obligationRule.getSyncDst().getDstName());

  }


  /**
   * See interface.
   */
  @Override
  @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
  public ValidateDSTResult validateDST(int tid,
      ObligationRule obligationRule,
      String entityName,
      String reportDefName,
      ObligationSyncCounter oblSyncCounter,
      LogFileHelper logFileHelper) {

    // Outcome depends only on how many entities the sync datasource has. More than one: the
    // failure is logged, the sync status set to failed and the result is invalid. Exactly one:
    // valid and in batch mode with that entity. Zero: valid, not batch mode, no entity set.
    ValidateDSTResult validateResult = new ValidateDSTResult();

    DstEntityQuery dstEntityQuery = new DstEntityQuery(tid, entityManager);
    List<Entity> entities = dstEntityQuery.findDstEntitiesByDSTId(tid, obligationRule.getSyncDstId());

    if (entities.size() > 1) {
      log.logFailedMessage(tid, obligationRule.getId().getObligationRuleId(), logFileHelper,
          oblSyncCounter, " Synchronising datasource has more than one entity , Datasource code ["
              + obligationRule.getSyncDst().getDstCodeCd() + "]", entityName, reportDefName);

      log.setSyncStatusFailed(tid, obligationRule.getId().getObligationRuleId(), oblSyncCounter);
      validateResult.setValid(false);

      return validateResult;
    }

    validateResult.setValid(true);

    // A single datasource entity switches to batch mode
    if (entities.size() == 1) {
      validateResult.setBatchMode(true);
      validateResult.setSingleDstEntity(entities.get(0));
    }

    return validateResult;
  }


  /**
   * Creates a new obligation.
   */
  private boolean createNewObligation(ObligationProperties obligationProps,
      EntityKeyAndMatchingFieldValues matchingKeyValue)
      throws VermilionNonFatalException, VermilionFatalException {

    // Obligation ids come from the persisted sequence for the obligation table and are assigned
    // before persist; the same id is used below for the entity values, the audit event and
    // schedule links.
    ObligationId oblId = new ObligationId(tid,
        keyGenerator.getPersistedSequenceId(tid, Obligation.getTable()));
    obligationProps.getObligation().setId(oblId);
    ObligationOutputId obligationOutputId;

    // Each output gets its own sequence id and a back-reference to the obligation before the
    // obligation is persisted, so the outputs are keyed and linked when saved.
    if (obligationProps.getObligation() != null) {
      if (obligationProps.getObligation().getObligationOutputs() != null) {

        if (obligationProps.getObligation().getObligationOutputs().size() > 0) {
          // The outputs are gathered into a fresh list that replaces the original collection; an
          // empty or null output list is left as it is.
          List<ObligationOutput> obligationOutputList = new ArrayList<ObligationOutput>();

          for (ObligationOutput obligationOutput : obligationProps.getObligation()
              .getObligationOutputs()) {
            obligationOutputId = new ObligationOutputId(tid, keyGenerator
                .getPersistedSequenceId(tid, ObligationOutput.getTable()));
            obligationOutput.setId(obligationOutputId);
            obligationOutput.setObligation(obligationProps.getObligation());
            obligationOutputList.add(obligationOutput);
          }

          obligationProps.getObligation().setObligationOutputs(obligationOutputList);
        }
      }
    }

    // Persisted before the entity values are created, which reference this obligation.
    entityManager.persist(obligationProps.getObligation());

    /* Create obligation entity values */
    createObligationEntityValues(obligationProps);

    // The audit event uses the new obligation id and name.
    if (this.auditTrailRequired) {
      AuditTrailEventsProcessor auditTrailEventsProcessor = new AuditTrailEventsProcessor(
          this.vrsUpdateAuditInfoDTO);
      auditTrailEventsProcessor
          .createWFObligationEvent(oblId.getObligationId(), obligationProps.getObligation().getObligationNm());
    }

    // Row number comes from the counter, which the caller keeps current for the batch row being
    // processed.
    String message = "Obligation inserted. Primary entity key value [" + matchingKeyValue
        .getKeyValueText() + "], row number [" + obligationSyncCounter.getDataSourceRowNoCurrentBatch() + "]";

    this.log.logMessage(tid, this.obligationRuleId, this.logFileHelper, this.obligationSyncCounter,
        message);

    // One insert is counted per call, after the log line.
    obligationSyncCounter.incrementInserted();

    // Schedule linking runs last, once the obligation and its values are persisted, because the
    // links reference the obligation.
    this.decideAddRemoveFromScheduleDefinition(obligationProps.getObligation(), matchingKeyValue);

    // There is no false path; failures surface as exceptions.
    return true;
  }

  /**
   * After creating/updating obligation we might need to add it schedule definition
   */
  private void decideAddRemoveFromScheduleDefinition(Obligation obligation,
      EntityKeyAndMatchingFieldValues matchingKeyValue)
      throws VermilionNonFatalException, VermilionFatalException {

    // Flag 1 leaves schedules alone; flags 2, 5 and 6 link the obligation to the rule's own
    // schedule definition; flags 3 and 4 link it to a copy of that definition; anything else
    // throws.
    switch (obligationRule.getScheduleCreateFg()) {
      case 1:
        break;

      case 2:
        this.addObligationToExistingScheduleDef(obligation);
        break;

      case 3:
        this.copyScheduleDefinitionAndAddToTheCopy(obligation);
        break;

      case 4:
        this.copyScheduleDefinitionAndAddToTheCopy(obligation);
        break;

      case 5:
        this.addObligationToExistingScheduleDef(obligation);
        break;

      case 6:
        this.addObligationToExistingScheduleDef(obligation);
        break;

      default:
        throw new VermilionFatalException("Obligation rule has an invalid schedule create flag", 10);
    }
  }

  private void addObligationToExistingScheduleDef(Obligation obligation) {
    // Requires the rule to have a schedule definition and that definition to still exist, since
    // both are dereferenced without checks.
    ObligationId oblId = obligation.getId();

    ScheduleDefinitionId sId = new ScheduleDefinitionId(this.tid, this.obligationRule
        .getScheduleDefinition().getId().getScheduleDefinitionId());

    ScheduleDefinition scheduleDef = entityManager
        .find(ScheduleDefinition.class, sId);

    // The link key is tid, schedule definition id and obligation id, so it is the same for every
    // update of the same obligation.
    ScheduleDefinitionObligationId schObligId = new ScheduleDefinitionObligationId(this.tid,
        scheduleDef.getId().getScheduleDefinitionId(), oblId.getObligationId());

    ScheduleDefinitionObligation existingScheduleDefObl = entityManager
        .find(ScheduleDefinitionObligation.class, schObligId);

    // An existing link is left untouched, so an updated obligation already in the schedule is not
    // added twice; nothing is counted on this path.
    if (existingScheduleDefObl == null) {
      ScheduleDefinitionObligation scheduleDefObligation = new ScheduleDefinitionObligation();

      scheduleDefObligation.setId(schObligId);
      scheduleDefObligation.setObligation(obligation);
      scheduleDefObligation.setScheduleDefinition(scheduleDef);

      entityManager.persist(scheduleDefObligation);
    }
  }

  /**
   * For a given primary entity row we create a copy of the schedule definition (or we share common
   * copy for many rows if 'Create one copy of schedule definition for all primary entity rows' was
   * selected in obligation rule).
   */
  private void copyScheduleDefinitionAndAddToTheCopy(Obligation obligation)
      throws VermilionNonFatalException, VermilionFatalException {

    ObligationId oblId = obligation.getId();

    // The copy's name is the source definition name with a suffix holding the current date; it is
    // only used when a new clone is made.
    String newName = obligationRule.getScheduleDefinition().getDefinitionName()
        + " [sync copy " + VRMUtility.getCurrentDate() + "]";

    ScheduleDefinition clonedScheduleDefinition = null;
    // A null or zero clone id in the counter means no copy exists yet in this sync. The first
    // obligation clones the definition and stores the id; every later obligation loads that same
    // copy. Example: 50 rows produce one clone holding up to 50 obligations.
    if (obligationSyncCounter.getClonedScheduleDefId() != null && !obligationSyncCounter
        .getClonedScheduleDefId().equals(new Long(0))) {
      clonedScheduleDefinition = entityManager.find(ScheduleDefinition.class,
          new ScheduleDefinitionId(this.tid, this.obligationSyncCounter.getClonedScheduleDefId()));
    } else {
      clonedScheduleDefinition = scheduleDefinitionBean
          .cloneScheduleDefinition(this.tid,
              obligationRule.getScheduleDefinition().getId().getScheduleDefinitionId(),
              newName, this.userId, this.vrsUpdateAuditInfoDTO);

      // Storing the id is what makes later calls take the reuse branch above.
      this.obligationSyncCounter
          .setClonedScheduleDefId(clonedScheduleDefinition.getId().getScheduleDefinitionId());


      String newScheduleDefMessage = "Created a new schedule definition, name ["
          + clonedScheduleDefinition.getDefinitionName() + "]";

      // Only logged when a clone is actually created, so the log shows one creation per sync.
      this.log.logMessage(this.tid, this.obligationRuleId, this.logFileHelper, this.obligationSyncCounter,
          newScheduleDefMessage);
    }

    ScheduleDefinitionObligationId schDefObligationId = new ScheduleDefinitionObligationId(this.tid,
        clonedScheduleDefinition.getId().getScheduleDefinitionId(), oblId.getObligationId());

    ScheduleDefinitionObligation schDefObligation = new ScheduleDefinitionObligation(
        schDefObligationId);

    // The link is added and counted only when missing, so repeated updates of one obligation add
    // it to the copy once.
    ScheduleDefinitionObligation schOblExisting = entityManager
        .find(ScheduleDefinitionObligation.class, schDefObligationId);

    if (schOblExisting == null) {
      schDefObligation.setObligation(obligation);
      schDefObligation.setScheduleDefinition(clonedScheduleDefinition);
      entityManager.persist(schDefObligation);

      obligationSyncCounter.incrementAddedToScheduleDefCopy();
    }

    // The name is set on every call, reused copy or not, so the counter always holds the current
    // copy's name.
    obligationSyncCounter.setClonedScheduleDefName(clonedScheduleDefinition.getDefinitionName());
  }


  /**
   * Update existing obligations.
   */
  private List<Long> updateExistingObligations(ObligationProperties obligationProps,
      EntityKeyAndMatchingFieldValues matchingKeyValue,
      List<Obligation> matchingList)
      throws VermilionFatalException, VermilionNonFatalException {

    AuditTrailEventsProcessor auditTrailEventsProcessor = null;
    // Collects the ids of updated obligations in match order; createOrUpdateObligation uses them
    // for flag 5.
    List<Long> result = new ArrayList<Long>();

    for (Obligation uObligation : matchingList) {
      // copyObligationProperties changes and returns the same managed object, so the changes are
      // written when this transaction commits.
      uObligation = this.copyObligationProperties(tid, obligationProps, uObligation,
          matchingKeyValue);

      if (this.auditTrailRequired) {
        // A new processor per obligation records one modify event for each updated obligation.
        auditTrailEventsProcessor = new AuditTrailEventsProcessor(this.vrsUpdateAuditInfoDTO);
        auditTrailEventsProcessor
            .modifyWFObligationEvent(uObligation.getId().getObligationId(),
                uObligation.getObligationNm());
      }

      String message = "Obligation updated. Primary entity key value [" + matchingKeyValue
          .getKeyValueText() + "], row number [" + obligationSyncCounter.getDataSourceRowNoCurrentBatch() + "]";

      // Counted per obligation, so one datasource row matching three obligations adds three
      // updates.
      obligationSyncCounter.incrementUpdated();
      this.log
          .logMessage(tid, this.obligationRuleId, this.logFileHelper, this.obligationSyncCounter,
              message);

      result.add(uObligation.getId().getObligationId());

      // Schedule linking is decided again for each updated obligation, just as after an insert.
      this.decideAddRemoveFromScheduleDefinition(uObligation, matchingKeyValue);
    }

    return result;
  }

  /**
   * See interface.
   */
  @Override
  @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
  public void removeAllObligationsFromOtherScheduleDefinitions(int tid,
      ObligationSyncCounter oblSyncCounter,
      LogFileHelper logFileHelper,
      ObligationRule obligationRule,
      VRSUpdateDTO vrsUpdateAuditInfoDTO,
      Long excludeScheduleDefId) {

    // Fields are set even though this method uses its parameters, so helpers called next see the
    // same values.
    this.tid = tid;
    this.obligationSyncCounter = oblSyncCounter;
    this.logFileHelper = logFileHelper;
    this.obligationRule = obligationRule;
    this.obligationRuleId = obligationRule.getId().getObligationRuleId();
    this.vrsUpdateAuditInfoDTO = vrsUpdateAuditInfoDTO;

    // Finds all schedule definitions holding obligations for the rule's entity and report
    // definition.
    ObligationQuery obligationQuery = new ObligationQuery(tid, entityManager);

    @SuppressWarnings("unchecked")
    List<ScheduleDefinition> scheduleDefList = obligationQuery
        .findAllScheduleDefByEntityIdAndReportDefinitionId(tid,
            obligationRule.getEntity().getId().getEntityId(),
            obligationRule.getReportDefinition().getId().getReportDefinitionId());

    for (ScheduleDefinition scheduleDef : scheduleDefList) {
      // A null exclude id never equals a real id, so in that case every found definition is
      // cleared.
      if (!scheduleDef.getId().getScheduleDefinitionId().equals(excludeScheduleDefId)) {
        // Called on this rather than through the container, so its REQUIRES_NEW does not start
        // another transaction; all definitions are cleared in this one.
        this.removeAllObligationsFromScheduleDefinition(tid, scheduleDef, oblSyncCounter,
            logFileHelper,
            obligationRule, vrsUpdateAuditInfoDTO);
      }
    }

  }

  /**
   * See interface.
   */
  @Override
  @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
  public void removeAllObligationsFromScheduleDefinition(int tid,
      ScheduleDefinition scheduleDefinition,
      ObligationSyncCounter oblSyncCounter,
      LogFileHelper logFileHelper,
      ObligationRule obligationRule,
      VRSUpdateDTO vrsUpdateAuditInfoDTO) {

    this.tid = tid;
    this.obligationSyncCounter = oblSyncCounter;
    this.logFileHelper = logFileHelper;
    this.obligationRule = obligationRule;
    this.obligationRuleId = obligationRule.getId().getObligationRuleId();
    this.vrsUpdateAuditInfoDTO = vrsUpdateAuditInfoDTO;

    ObligationQuery obligationQuery = new ObligationQuery(tid, entityManager);

    // A bulk delete of the schedule-to-obligation links of this definition; the obligations
    // themselves stay, and the count is only logged, not added to the counter.
    int noRemoved = obligationQuery.deleteScheduleDefinitionObligationByScheduleDefId(tid,
        scheduleDefinition.getId().getScheduleDefinitionId());

    String message =
        "Removed " + noRemoved + " existing obligations from a [" + scheduleDefinition.getDefinitionName()
            + "] schedule definition";

    this.log
        .logMessage(tid, this.obligationRuleId, this.logFileHelper, this.obligationSyncCounter,
            message);

  }


  /**
   * See interface.
   */
  @Override
  @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
  public void removeExistingObligation(int tid,
      EntityKeyAndMatchingFieldValues matchingKeyValue,
      Long obligationId,
      ObligationSyncCounter oblSyncCounter,
      LogFileHelper logFileHelper,
      ObligationRule obligationRule,
      VRSUpdateDTO vrsUpdateAuditInfoDTO)
      throws VermilionFatalException {

    this.tid = tid;
    this.obligationSyncCounter = oblSyncCounter;
    this.logFileHelper = logFileHelper;
    this.obligationRule = obligationRule;
    this.obligationRuleId = obligationRule.getId().getObligationRuleId();
    this.vrsUpdateAuditInfoDTO = vrsUpdateAuditInfoDTO;

    // Delegates to the private overload after setting the fields it reads for logging and removal.
    this.removeExistingObligation(tid, matchingKeyValue, obligationId);
  }


  /**
   * Remove existing obligations.
   */
  private void removeExistingObligations(EntityKeyAndMatchingFieldValues matchingKeyValue,
      List<Obligation> matchingList)
      throws VermilionFatalException {

    for (Obligation obligation : matchingList) {
      // Uses the tid stored in each obligation's id rather than the field.
      this.removeExistingObligation(obligation.getId().getTid().intValue(), matchingKeyValue,
          obligation.getId().getObligationId());
    }
  }


  private void removeExistingObligation(int tid,
      EntityKeyAndMatchingFieldValues matchingKeyValue,
      Long obligationId)
      throws VermilionFatalException {

    // The key value shown in messages comes from the matching row when given; when it is null, the
    // obligation is loaded, and it must exist along with its entity row and key value, since each
    // is dereferenced.
    String keyValueText = "";

    if (matchingKeyValue != null) {
      keyValueText = matchingKeyValue.getKeyValueText();
    } else {
      Obligation obligation = entityManager
          .find(Obligation.class, new ObligationId(tid, obligationId));

      keyValueText = obligation.getEntityRow().getEntityKeyValue().getId().getKeyValueText();
    }

    // An obligation used by an active schedule is kept; the message is logged but nothing is
    // counted as deleted.
    if (obligationBean.isUsedByActiveSchedule(tid, obligationId)) {

      String message = "Obligation is in use and couldn't be deleted. Primary entity key value [" + keyValueText
          + "], row number [" + obligationSyncCounter.getDataSourceRowNoCurrentBatch() + "]";

      this.log
          .logMessage(tid, this.obligationRuleId, this.logFileHelper, this.obligationSyncCounter,
              message);

    } else {

      // When removeObligation returns false, nothing is logged or counted for this obligation.
      boolean deleted = this.obligationBean
          .removeObligation(tid, obligationId, this.vrsUpdateAuditInfoDTO);

      if (deleted) {

        String message = "Obligation deleted. Primary entity key value [" + keyValueText + "], row number ["
            + obligationSyncCounter.getDataSourceRowNoCurrentBatch() + "]";

        obligationSyncCounter.incrementDeleted();
        this.log
            .logMessage(tid, this.obligationRuleId, this.logFileHelper, this.obligationSyncCounter,
                message);
      }
    }
  }


  /**
   * Obligation matches if: (i) report definition must be the same, (ii) obligation name must be the
   * same,(iii) primary entity row must be the same,(iv) all other entity overrides must be the same
   */
  private List<Obligation> findMatchingObligationsToUpdate(ObligationProperties obligationProps,
      EntityKeyAndMatchingFieldValues matchingKeyValue) {

    Obligation obligation = obligationProps.getObligation();

    // The query narrows candidates to the rule's report definition and the row's primary entity
    // and entity row; the loop below applies the name and override checks.
    ObligationSyncQuery obligationSyncQuery = new ObligationSyncQuery(tid, entityManager);

    List<Obligation> result = new ArrayList<Obligation>();

    List<Obligation> list = obligationSyncQuery.findAllMatchingObligations(tid,
        obligationRule.getReportDefinition().getId().getReportDefinitionId(), matchingKeyValue
            .getEntityId(), matchingKeyValue.getEntityRowId());

    for (Obligation iObligation : list) {
      // Names are compared after trimming both sides, so they must be equal except for leading or
      // trailing whitespace.
      if (!iObligation.getObligationNm().trim().equals(obligation.getObligationNm().trim())) {
        continue;
      }

      List<ObligationEntityValue> oblEntityValues = obligationSyncQuery
          .findAllObligationEntityValueByObligationId(tid, iObligation.getId().getObligationId());

      // Matching counts are required first. Example: overrides {7 to 100, 9 to 200} against stored
      // values (7,100) alone are skipped here; stored (7,100) and (9,201) pass this check but fail
      // below; stored (7,100) and (9,200) match.
      if (obligationProps.getEntityOverrrides().keySet().size() != oblEntityValues.size()) {
        continue;
      }

      boolean entityMatch = true;

      for (ObligationEntityValue oblEntityValue : oblEntityValues) {
        Long overrideEnityRowId = obligationProps.getEntityOverrrides()
            .get(oblEntityValue.getId().getEntityId());

        // A stored entity missing from the override map, or mapped to a different row id, rejects
        // the candidate.
        if (overrideEnityRowId == null || !overrideEnityRowId.equals(oblEntityValue.getId().getEntityRowId())) {
          entityMatch = false;
          break;
        }
      }

      if (entityMatch) {
        result.add(iObligation);
      }
    }

    return result;

  }

  /**
   * Find if any obligations need to be deleted
   */
  private List<Obligation> findMatchingObligationsToDelete(ObligationProperties obligationProps,
      EntityKeyAndMatchingFieldValues matchingKeyValue) {

    // Delete candidates ignore name and overrides: every obligation of this report definition on
    // the primary entity row is returned.
    List<Obligation> result = new ArrayList<Obligation>();

    Long reportDefinitionId = obligationRule.getReportDefinition().getId().getReportDefinitionId();


    // Rows already handled earlier in this sync get an empty list, so obligations created by
    // earlier rows for the same entity row are kept.
    if (obligationSyncCounter.getAlreadyDeletedPrimaryEntityRowIds().contains(matchingKeyValue.getEntityRowId())) {
      return result;
    }


    ObligationSyncQuery obligationSyncQuery = new ObligationSyncQuery(tid, entityManager);

    result = obligationSyncQuery
        .findAllMatchingObligations(tid, reportDefinitionId, matchingKeyValue.getEntityId(),
            matchingKeyValue.getEntityRowId());

    return result;
  }

  /**
   * Create obligation entity values for overrides properties
   */
  private ObligationProperties createObligationEntityValues(ObligationProperties obligationProps) {

    if (obligationProps.getEntityOverrrides().keySet().size() > 0) {
      // One entity value row per override entry, keyed by tid, obligation id, overridden entity id
      // and chosen row id; an empty override map writes none.
      for (Long entityId : obligationProps.getEntityOverrrides().keySet()) {

        ObligationEntityValue obligationEntityValue = new ObligationEntityValue();

        Long rowId = obligationProps.getEntityOverrrides().get(entityId);

        ObligationEntityValueId id = new ObligationEntityValueId(tid,
            obligationProps.getObligation().getId().getObligationId(), entityId, rowId);
        obligationEntityValue.setId(id);
        obligationEntityValue.setObligation(obligationProps.getObligation());

        entityManager.persist(obligationEntityValue);
      }
    }

    return obligationProps;
  }

  /**
   * Copies properties (but not report definition, entity, entity overrides, obligation deadline
   * properties
   */
  private Obligation copyObligationProperties(int tid,
      ObligationProperties obligationSourceProps,
      Obligation obligationTarget,
      EntityKeyAndMatchingFieldValues matchingKeyValue)
      throws VermilionFatalException {

    // Only the properties below are copied; each role or filter relation is looked up again only
    // when its id differs from the target's.
    Obligation obligationSource = obligationSourceProps.getObligation();
    ObligationOutputId targetObligationOutputId;

    obligationTarget.setRequiredbyFormulaNm(obligationSource.getRequiredbyFormulaNm());

    obligationTarget.setSignOffRoleReqdFlg(obligationSource.getSignOffRoleReqdFlg());
    // A null sign-off role id clears the target's role; an equal id keeps the existing relation
    // unchanged.
    if (obligationSource.getSignOffRoleId() == null) {

      obligationTarget.setSignOffRole(null);

    } else if (!obligationSource.getSignOffRoleId().equals(obligationTarget.getSignOffRoleId())) {

      obligationTarget.setSignOffRole(entityManager.find(Role.class,
          new RoleId(Integer.valueOf(tid), obligationSource.getSignOffRoleId())));

    }

    // The source production owner role id is dereferenced without a null check, so every source
    // obligation must carry one.
    if (!obligationSource.getProductionOwnerRoleId().equals(obligationTarget.getProductionOwnerRoleId())) {
      obligationTarget.setProductionOwnerRole(entityManager.find(Role.class,
          new RoleId(Integer.valueOf(tid), obligationSource.getProductionOwnerRoleId())));

    }

    // The content filter follows the same rule as the sign-off role: null clears it, a different
    // id loads the new filter, an equal id keeps it.
    if (obligationSource.getContentFilterId() == null) {

      obligationTarget.setReportContentFilter(null);

    } else if (!obligationSource.getContentFilterId().equals(obligationTarget.getContentFilterId())) {

      obligationTarget.setReportContentFilter(entityManager
          .find(ReportContentFilter.class,
              new ReportContentFilterId(tid, obligationSource.getContentFilterId())));

    }

    // Check if obligation outputs can be updated (in case when obligation belongs to package, the outputs are locked and won't be updated)
    if (obligationBelongsToPackage(tid, obligationTarget)) {
      // Outputs of an obligation used in a package stay unchanged; only a warning is logged, while
      // the other properties are still copied.
      String message = "Warning: Obligation is used in at least one package. Obligation outputs will not be updated. Primary entity key value ["
          + matchingKeyValue.getKeyValueText() + "], row number [" + obligationSyncCounter.getDataSourceRowNoCurrentBatch() + "]";

      this.log
          .logMessage(tid, this.obligationRuleId, this.logFileHelper, this.obligationSyncCounter,
              message);
    } else {

      // Outputs are replaced, not merged: every existing output is removed, and copies of the
      // source outputs are created with new ids. Example: three old outputs and two source outputs
      // leave two new rows.
      List<ObligationOutput> targetObligationOutputList = new ArrayList<ObligationOutput>();

      for (ObligationOutput obligationOutput : obligationTarget.getObligationOutputs()) {
        entityManager.remove(obligationOutput);

      }

      // The empty list is set before copying, so a source with no outputs leaves the target with
      // none.
      obligationTarget.setObligationOutputs(targetObligationOutputList);

      if (obligationSource.getObligationOutputs() != null) {
        if (obligationSource.getObligationOutputs().size() > 0) {

          for (ObligationOutput obligationOutput : obligationSource.getObligationOutputs()) {
            // Each copy gets a fresh sequence id; the source outputs themselves are never
            // persisted, only their delivery method, delivery properties, output format and
            // sign-off type are copied.
            targetObligationOutputId = new ObligationOutputId(tid, keyGenerator
                .getPersistedSequenceId(tid, ObligationOutput.getTable()));

            ObligationOutput targetObligationOutput = new ObligationOutput();
            targetObligationOutput.setId(targetObligationOutputId);
            targetObligationOutput.setObligation(obligationTarget);
            targetObligationOutput.setDeliveryMethodCD(obligationOutput.getDeliveryMethodCD());
            targetObligationOutput
                .setDeliveryPropertiesTx(obligationOutput.getDeliveryPropertiesTx());
            targetObligationOutput.setOutputFormatCD(obligationOutput.getOutputFormatCD());
            targetObligationOutput.setSignOffTypeCD(obligationOutput.getSignOffTypeCD());

            targetObligationOutputList.add(targetObligationOutput);
            entityManager.persist(targetObligationOutput);
          }

          obligationTarget.setObligationOutputs(targetObligationOutputList);
        }
      }
    }

    obligationTarget.setNoteTx(obligationSource.getNoteTx());
    obligationTarget.setInstructionsTx(obligationSource.getInstructionsTx());
    // Matching required trimmed names to be equal, so this can only change leading or trailing
    // whitespace of the name.
    obligationTarget.setObligationNm(obligationSource.getObligationNm());

    return obligationTarget;
  }

  /**
   * Verifies if obligation belongs to any package
   */
  private boolean obligationBelongsToPackage(int tid, Obligation obligation) {

    ObligationSyncQuery query = new ObligationSyncQuery(tid, entityManager);

    // True when the query finds at least one package obligation row for this obligation id.
    if (query.findAllPackageObligationsForObligation(tid, obligation.getId().getObligationId()).size() > 0) {
      return true;
    }

    return false;
  }


}
