/*
 * Builds the entity context that report-generation rule processing relies on, mainly to expand
 * repeating sections and components into one entry per entity row. A subclass calls
 * initializeBaseInfo first, which copies the language, the user id and the shared entity maps out
 * of the input DTO. The processRepeating methods and processEntityRowDTOList then each append row
 * lists to entityRowDTOListInfoList and replace entityKeyFieldIdRowIdsMap with key-field values
 * fetched through EntityFieldService. Those two fields feed getRptEntElementList and
 * initializeCommonEntityInfo, whose results are attached to style elements or copied into the
 * per-component maps under newly generated component ids.
 */
package com.tordanor.vrs3.rg2.processing;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.CustomClassHelper;
import com.tordanor.vrs.dgs.api.EntityList;
import com.tordanor.vrs.dgs.api.EntityRecord;
import com.tordanor.vrs.dgs.api.ParameterList;
import com.tordanor.vrs.dgs.api.ParameterRecord;
import com.tordanor.vrs.rg.util.IRuleProcessor;
import com.tordanor.vrs3.common.ejb3.utility.LoggingHelper;
import com.tordanor.vrs3.common.ejb3.utility.RemoteEJB3ServiceLocator;
import com.tordanor.vrs3.core.ejb3.dto.EntityFieldKeyValueDTO;
import com.tordanor.vrs3.core.ejb3.dto.EntityFieldValueDTO;
import com.tordanor.vrs3.core.ejb3.dto.EntityRowDTO;
import com.tordanor.vrs3.core.ejb3.dto.EntityRowKeyDescriptionListDTO;
import com.tordanor.vrs3.core.ejb3.dto.EntityRowListDTO;
import com.tordanor.vrs3.core.ejb3.service.EntityFieldService;
import com.tordanor.vrs3.reportdefinition.ejb3.dto.ComponentEntitiesDTO;
import com.tordanor.vrs3.reportdefinition.util.ComponentUtility;
import com.tordanor.vrs3.rg2.ejb3.dto.BaseRGInputDTO;
import com.tordanor.vrs3.rg2.ejb3.dto.EntityValueCompositeDTO;
import com.tordanor.vrs3.rg2.ejb3.dto.RGInputDTO;
import com.tordanor.vrs3.rg2.ejb3.dto.RgReportInstanceDTO;
import com.tordanor.vrs3.rg2.ejb3.dto.RgReportRevisionDTO;
import com.tordanor.vrs3.rg2.model.common.SAXElementHandler;
import com.tordanor.vrs3.rg2.model.style.CompRptEnts;
import com.tordanor.vrs3.rg2.model.style.ComponentDetails;
import com.tordanor.vrs3.rg2.model.style.Ent;
import com.tordanor.vrs3.rg2.model.style.Report;
import com.tordanor.vrs3.rg2.model.style.SectRptEnts;
import com.tordanor.vrs3.rg2.model.style.Section;
import com.tordanor.vrs3.rg2.util.RGLogHelper;
import com.tordanor.vrs3.wf.ejb3.dto.WFTaskGenRGInputDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Abstract base for rule processors; it holds per-run state in mutable fields, so one instance
 * serves a single input DTO and its methods must be called in sequence rather than concurrently,
 * except getNextMaximumGeneratedComponentId.
 */
public abstract class BaseRulesProcessor {
	private Log logManager = LogFactory.getLog(BaseRulesProcessor.class);
	/**
	 * Transaction id passed to every log call and DTO constructor; it stays 0 when the constructor
	 * receives a null input DTO.
	 */
	protected int tid;
	protected String outputLanguageCode = null;
	protected Long userId = null;
	/**
	 * Counter behind getNextMaximumGeneratedComponentId, so the first generated id is "1" unless a
	 * subclass seeds a higher value.
	 */
	protected long maximumGeneratedComponentId = 0;
	protected BaseRGInputDTO inputDTO = null;
	protected Report processedReport = null;
	protected RgReportInstanceDTO rgReportInstanceDTO = null;
	
	/**
	 * Report instance entities keyed by entity id; null until initializeBaseInfo runs, and read
	 * without a null check by getEntityRowIdFromEntities and processRepeatingCustomEntityList.
	 */
	protected Map<Long, EntityValueCompositeDTO> rgReportEntityInstAndEntityValueDTOMap = null;
	/**
	 * Entity values per component id; initializeComponentFinalEntityInfo adds entries to this map
	 * for generated components.
	 */
	protected Map<Long, List<EntityValueCompositeDTO>> componentKeyEntityValuesMap = null;
	/**
	 * Per component id, a map from entity id to that component's entity and row; extended the same
	 * way as componentKeyEntityValuesMap.
	 */
	protected Map<Long, Map<Long, ComponentEntitiesDTO>> componentEntitiesMap = null;
	
	/**
	 * One inner list per repeat occurrence, each holding the entity rows for that occurrence; the
	 * methods here only ever append, so results from successive calls accumulate.
	 */
	protected List<List<EntityRowDTO>> entityRowDTOListInfoList = new ArrayList<List<EntityRowDTO>>();
	/**
	 * Key-field values keyed by entity id and then by entity row id; each repeating call replaces
	 * the whole map rather than merging into it.
	 */
	protected Map<Long, Map<Long, EntityFieldValueDTO>> entityKeyFieldIdRowIdsMap = new HashMap<Long, Map<Long, EntityFieldValueDTO>>();
	
	/**
	 * Working entity values for the current component, rebuilt from scratch by every
	 * initializeCommonEntityInfo call.
	 */
	protected List<EntityValueCompositeDTO> entityValueCompositeDTOList = new ArrayList<EntityValueCompositeDTO>(0);
	/**
	 * First ComponentEntitiesDTO seen for each entity id in the current component, rebuilt
	 * alongside entityValueCompositeDTOList.
	 */
	protected Map<Long, ComponentEntitiesDTO> entityComponentEntitiesDTOMap = new HashMap<Long, ComponentEntitiesDTO>(0);
	protected EntityFieldService entityFieldService = RemoteEJB3ServiceLocator.getInstance().getEntityFieldService();
	
	
	/**
	 * A null input DTO leaves tid at 0 and inputDTO null, but initializeBaseInfo dereferences
	 * inputDTO, so a usable processor needs a non-null DTO.
	 */
	public BaseRulesProcessor(BaseRGInputDTO inputDTO) {
		if (inputDTO != null) {
			this.tid = inputDTO.getTid();
			this.inputDTO = inputDTO;
		}
	}

	/**
	 * Must run before any method that reads userId, outputLanguageCode or the three shared maps;
	 * for an RGInputDTO, userId and the language stay null when the DTO has no report instance.
	 */
	protected void initializeBaseInfo() {
		LoggingHelper.logDebug(logManager, tid, "Entering initializeBaseInfo()");
		// The two supported input kinds carry the language and user in different places: the
		// report revision and instance for RGInputDTO, direct getters for WFTaskGenRGInputDTO; any
		// other subtype leaves both null.
		if (inputDTO instanceof RGInputDTO) {
			rgReportInstanceDTO = ((RGInputDTO)inputDTO).getRgReportInstanceDTO();
			if (rgReportInstanceDTO != null) {
				RgReportRevisionDTO rgReportRevisionDTO = ((RGInputDTO)inputDTO).getRgReportRevisionDTO();
				if (rgReportRevisionDTO != null) {
					outputLanguageCode = rgReportRevisionDTO.getOutputLangCd();
				}
				userId = rgReportInstanceDTO.getModifiedById();
			}			
		} else if (inputDTO instanceof WFTaskGenRGInputDTO) {
			outputLanguageCode = ((WFTaskGenRGInputDTO)inputDTO).getOutputLangCd();
			userId = ((WFTaskGenRGInputDTO)inputDTO).getUserId();
		}
		
		// The entity maps are read from the base DTO whatever its subtype, so they are set even
		// when language and user are not.
		rgReportEntityInstAndEntityValueDTOMap = inputDTO.getRgReportEntityInstAndEntityValueDTOMap();
		componentKeyEntityValuesMap = inputDTO.getComponentKeyEntityValuesMap();
		componentEntitiesMap = inputDTO.getComponentEntitiesMap();
		
		LoggingHelper.logDebug(logManager, tid, "Exiting initializeBaseInfo()");
	}	
	
	/**
	 * Returns true only when isHideRule is set and the hide condition resolves to nothing, blank
	 * or "0"; for example a condition that substitutes and parses to "0" hides, one giving "1"
	 * shows, and a blank hideWhenEmpty always hides.
	 */
	protected boolean isToHide(boolean isHideRule, String hideWhenEmpty, String componentId, List<EntityRowDTO> entityRowDTOList, String sectionName, int numberOfSections, String componentName) throws VermilionFatalException {
		LoggingHelper.logDebug(logManager, tid, "Entering isToHide()");
		boolean isToHide = false;
		if (isHideRule) {
			String hideWhenEmptyResultCondition = null;
			// Substitution and parsing run only for a non-blank expression; otherwise the
			// condition stays null, which the next test treats as hide.
			if (hideWhenEmpty != null && !hideWhenEmpty.trim().equals("")) {
				// entityRowDTOList must be non-null here because the ArrayList copy constructor
				// rejects null.
				List<EntityRowDTO> substitutionEntityRowDTOList = getSubstitutionEntityRowDTOList(entityRowDTOList);
				SubstitutionProcessor substitutionProcessor = new SubstitutionProcessor(tid, inputDTO, outputLanguageCode);
				hideWhenEmptyResultCondition = substitutionProcessor.searchEntityAndSystemVariable(hideWhenEmpty, componentId, substitutionEntityRowDTOList, sectionName, numberOfSections, componentName);
				hideWhenEmptyResultCondition = new ComponentUtility().parseText(tid, hideWhenEmptyResultCondition, outputLanguageCode);
			}
			// The result is trimmed before the "0" test, so " 0 " also hides.
			if (hideWhenEmptyResultCondition == null || hideWhenEmptyResultCondition.trim().length() == 0
					|| hideWhenEmptyResultCondition.trim().equals("0")) {
				isToHide = true;
			}
		}
		LoggingHelper.logDebug(logManager, tid, "Exiting isToHide()");
		return isToHide;
	}	
	
	/**
	 * Returns a shallow copy so substitution cannot change the caller's list structure; the
	 * EntityRowDTO objects themselves are shared, and subclasses may override this to supply a
	 * different row list.
	 */
	protected List<EntityRowDTO> getSubstitutionEntityRowDTOList(List<EntityRowDTO> entityRowDTOList) {
		List<EntityRowDTO> substitutionEntityRowDTOList = new ArrayList<EntityRowDTO>(entityRowDTOList);
		return substitutionEntityRowDTOList;		
	}	
	
	/**
	 * Adds one single-row repeat occurrence for every row of the entity, in the order the service
	 * returns them sorted by sortFieldId, then keeps that call's key-field map.
	 */
	protected void processRepeatingEntireEntityList(Long entityId, Long sortFieldId) {
		LoggingHelper.logDebug(logManager, tid, "Entering processRepeatingEntireEntityList()");
		LoggingHelper.logDebug(logManager, tid, " entityId=" + entityId + " sortFieldId=" + sortFieldId);
		EntityFieldValueDTO entityFieldValueDTO = new EntityFieldValueDTO(tid);
		entityFieldValueDTO.setEntityId(entityId);
		entityFieldValueDTO.setEntityFieldId(sortFieldId);
		entityFieldValueDTO.setModifiedById(userId);		
		// userId is sent as the modifier, so initializeBaseInfo should already have run; the
		// result is dereferenced without a null check.
		EntityRowKeyDescriptionListDTO entityRowKeyDescriptionListDTO = entityFieldService.getEntityValueRows(entityFieldValueDTO, true);
		List<EntityFieldKeyValueDTO> sortedEntityFieldKeyValueDTOList = entityRowKeyDescriptionListDTO.getSortedEntityFieldKeyValueDTOList();
		if (sortedEntityFieldKeyValueDTOList != null) {
			EntityRowDTO entityRowDTO = null;
			List<EntityRowDTO> entityRowDTOList = null;
			for (EntityFieldKeyValueDTO entityFieldKeyValueDTO : sortedEntityFieldKeyValueDTOList) {
				// Each occurrence gets its own one-element list, so three rows returned give three
				// occurrences of one row each.
				entityRowDTOList = new ArrayList<EntityRowDTO>(1);
				entityRowDTO = new EntityRowDTO(tid);
				entityRowDTO.setEntityId(entityId);
				entityRowDTO.setEntityRowId(entityFieldKeyValueDTO.getEntityRowId());
				entityRowDTOList.add(entityRowDTO);
				entityRowDTOListInfoList.add(entityRowDTOList);
			}
		}
		// Replaces, rather than merges, the key-field map, so only rows from the latest call can
		// be given names and values by getRptEntElementList.
		entityKeyFieldIdRowIdsMap = entityRowKeyDescriptionListDTO.getEntityKeyFieldIdRowIdsMap();
		LoggingHelper.logDebug(logManager, tid, "Exiting processRepeatingEntireEntityList()");
	}
	
	/**
	 * Looks the entity up among the report instance entities and returns null when the entity is
	 * absent or has no row id.
	 */
	protected Long getEntityRowIdFromEntities(Long entityId) {
		Long entityRowId = null;
		EntityValueCompositeDTO entityValueCompositeDTO = rgReportEntityInstAndEntityValueDTOMap.get(entityId);
		if (entityValueCompositeDTO != null) {
			entityRowId = entityValueCompositeDTO.getEntityRowId();
		}
		return entityRowId;
	}
	
	/**
	 * Adds one occurrence for each row that refers, through refEntityFieldId, to the given entity
	 * row, sorted by sortFieldId.
	 */
	protected void processRepeatingRefEntityList(Long entityId, Long entityRowId, Long refEntityFieldId, Long sortFieldId) {
		LoggingHelper.logDebug(logManager, tid, "Entering processRepeatingRefEntityList()");
		LoggingHelper.logDebug(logManager, tid, "entityId=" + entityId + " entityRowId=" + entityRowId + " refEntityFieldId=" + refEntityFieldId + " sortFieldId=" + sortFieldId);	
		EntityFieldValueDTO entityFieldValueDTO = new EntityFieldValueDTO(tid);
		entityFieldValueDTO.setEntityId(entityId);
		entityFieldValueDTO.setRefEntityRowId(entityRowId);
		entityFieldValueDTO.setRefEntityFieldId(refEntityFieldId);
		entityFieldValueDTO.setEntityFieldId(sortFieldId);
		entityFieldValueDTO.setModifiedById(userId);		
		EntityRowKeyDescriptionListDTO entityRowKeyDescriptionListDTO = entityFieldService.getEntityValueRows(entityFieldValueDTO, true);
		List<EntityFieldKeyValueDTO> sortedEntityFieldKeyValueDTOList = entityRowKeyDescriptionListDTO.getSortedEntityFieldKeyValueDTOList();
		if (sortedEntityFieldKeyValueDTOList != null) {
			Long entityFieldKeyValueDTOEntityId = null;
			// The entity id for every occurrence is taken from the first returned row rather than
			// from the entityId argument, so all rows are tagged with the entity the service
			// reports; an empty list adds no occurrences.
			if (sortedEntityFieldKeyValueDTOList.size() > 0) {
				entityFieldKeyValueDTOEntityId = sortedEntityFieldKeyValueDTOList.get(0).getEntityId();
			}
			EntityRowDTO entityRowDTO = null;
			List<EntityRowDTO> entityRowDTOList = null;
			for (EntityFieldKeyValueDTO entityFieldKeyValueDTO : sortedEntityFieldKeyValueDTOList) {
				entityRowDTOList = new ArrayList<EntityRowDTO>(1);
				entityRowDTO = new EntityRowDTO(tid);
				entityRowDTO.setEntityId(entityFieldKeyValueDTOEntityId);
				entityRowDTO.setEntityRowId(entityFieldKeyValueDTO.getEntityRowId());
				entityRowDTOList.add(entityRowDTO);
				entityRowDTOListInfoList.add(entityRowDTOList);
			}
		}
		// As in processRepeatingEntireEntityList, this overwrites any key-field map from an
		// earlier call.
		entityKeyFieldIdRowIdsMap = entityRowKeyDescriptionListDTO.getEntityKeyFieldIdRowIdsMap();
		LoggingHelper.logDebug(logManager, tid, "Exiting processRepeatingRefEntityList()");
	}
	
	
	/**
	 * Builds parameters from the section rows plus the report instance entities, runs the named
	 * IRuleProcessor to fill an EntityList, and turns that list into repeat occurrences; userId
	 * must be non-null because of the intValue call.
	 */
	protected void processRepeatingCustomEntityList(List<EntityRowDTO> sectionEntityRowDTOList, String customClassName) throws VermilionNonFatalException, VermilionFatalException {
		LoggingHelper.logDebug(logManager, tid, "Entering processRepeatingCustomEntityList()");
		LoggingHelper.logDebug(logManager, tid, "customClassName=" + customClassName);
		
		// Create the parameter list for the custom to use in determining the entities to be returned.
		ParameterList parameterList = new ParameterList(tid, userId.intValue());
		// Section rows are added first and need non-null entity and row ids, since each Long is
		// unboxed to int.
		if (sectionEntityRowDTOList != null) {
			for (EntityRowDTO sectionEntityRowDTO : sectionEntityRowDTOList) {
				int entityId = sectionEntityRowDTO.getEntityId().intValue();
				int entityRowId = sectionEntityRowDTO.getEntityRowId().intValue();
				ParameterRecord parameterRecord = new ParameterRecord(tid, entityId, entityRowId);
				parameterList.addParameterRecord(parameterRecord);
				LoggingHelper.logDebug(logManager, tid, "Added Section Entity entityId=" + entityId + " entityRowId=" + entityRowId + " to the parameterList.");
			}
		}
		
		// For the current report instance, get the other set of entity information relative to the ones in the section.
		String entityName = null;
		Long entityRowId = null;
		String entityValue = null;
		EntityValueCompositeDTO entityValueCompositeDTO = null;
		// The parameter building sits outside the try block, so failures here, such as a null row
		// id being unboxed, reach the caller directly instead of the report log.
		Set<Long> entityIdSet = rgReportEntityInstAndEntityValueDTOMap.keySet();
		for (Long entityId : entityIdSet) {
			entityValueCompositeDTO = rgReportEntityInstAndEntityValueDTOMap.get(entityId);
			entityName = entityValueCompositeDTO.getEntityName();
			entityRowId = entityValueCompositeDTO.getEntityRowId();
			entityValue = entityValueCompositeDTO.getValueUn();
			LoggingHelper.logDebug(logManager, tid, "Report Entity entityId=" + entityId + " entityName=" + entityName + " entityRowId=" + entityRowId + " entityValue=" + entityValue);
	
			// Section entities take precedence: a report entity is added only when isValidId does
			// not already recognise its id, otherwise the branch below just logs it as present.
			if (!parameterList.isValidId(String.valueOf(entityId))) {
				ParameterRecord parameterRecord = new ParameterRecord(tid, entityId.intValue(), entityRowId.intValue());
				parameterList.addParameterRecord(parameterRecord);
				LoggingHelper.logDebug(logManager, tid, "Added Entity id " + entityId + " entityRowId=" + entityRowId + " to the parameterList.");
			} else {
				LoggingHelper.logDebug(logManager, tid, "Entity id " + entityId + " is already in the parameterList.");
			}
		}
		
		// Instantiate the EntityList object to pass into the Custom rule processor.
		EntityList entityList = new EntityList(tid, userId.intValue());
		
		try {
			// Dynamically load the external class that has to implement the IRuleProcessor Interface
			Class<IRuleProcessor> procClass = null;
			LoggingHelper.logDebug(logManager, tid, "Loading custom class " + customClassName + " using custom class loader.");
	
			// Load the custom class through the custom class loader
			CustomClassHelper classHelper = CustomClassHelper.getInstance(tid);
			// The class is loaded through CustomClassHelper and instantiated with its no-argument
			// constructor, so the custom class must provide one.
			procClass = classHelper.loadRuleProcessorClass(customClassName);
			
			// Create a new instance of the custom java routine specified
			IRuleProcessor customProcessor = procClass.newInstance();
			LoggingHelper.logDebug(logManager, tid, "Call custom rule :" + customClassName);
			customProcessor.processData(parameterList, entityList);
			
			// Runs inside the try block, so a failure while converting the custom results is
			// handled the same way as one raised by the custom class.
			processEntityRowDTOList(entityList);
		} catch (Exception e) {
			String errText = "Exception thrown in getRepeatingCustomEntityList(). " + e.getMessage();
			LoggingHelper.logError(logManager, tid, errText, e);
			
			// Write an exception for viewing in the report instance status record.
			String errorLog = "Error obtaining entities from custom repeat rule processor. See log for details";	
			// Only RGInputDTO runs are recovered from by writing a report log entry; for any other
			// input the error is rethrown, wrapped as non-fatal or fatal to match the original, or
			// passed on unchanged if already fatal.
			if (! (inputDTO instanceof RGInputDTO)) {
				if (e instanceof VermilionNonFatalException) {
					throw new VermilionNonFatalException(errorLog, 10, e);
				} else if (e instanceof VermilionFatalException) {
					throw (VermilionFatalException)e;
				} else {
					throw new VermilionFatalException(errorLog, 10, e);
				}
			}
			// For RGInputDTO the method returns normally after logging, so processing continues
			// with whatever rows were added before the failure.
			Long reportInstanceId = ((RGInputDTO)inputDTO).getReportInstanceId();
			errorLog += ", report instance id = " + reportInstanceId;
			LoggingHelper.logWarning(logManager, tid, errorLog);
			RGLogHelper.createReportLogMessage(tid, reportInstanceId.longValue(), errorLog);
		}
		LoggingHelper.logDebug(logManager, tid, "Exiting processRepeatingCustomEntityList()");
	}
	
	/**
	 * Converts the custom processor's EntityList into repeat occurrences and fetches key-field
	 * values for every row it names; a null list changes nothing.
	 */
	protected void processEntityRowDTOList(EntityList entityList) {
		LoggingHelper.logDebug(logManager, tid, "Entering processEntityRowDTOList(EntityList)");
		if (entityList != null) {

			Long entityId = null;
			EntityRecord entityRecord = null;
			int entityListEntityCount = entityList.getEntityCount();
			List<Long> entityIdList = new ArrayList<Long>(entityListEntityCount);
			EntityRowListDTO entityRowListDTO = null;
			// Insertion order keeps the row-list DTOs in the same entity order as the EntityList
			// when they are sent to the service.
			Map<Long, EntityRowListDTO> entityRowListDTOMap = new LinkedHashMap<Long, EntityRowListDTO>();					
			for (int index = 0; index < entityListEntityCount; index++) {
				entityRecord = entityList.getEntityRecord(index);
				entityId = new Long(entityRecord.getEntityId());
				entityIdList.add(entityId);
				entityRowListDTO = new EntityRowListDTO(tid);
				entityRowListDTO.setEntityId(entityId);
				entityRowListDTO.setEntityRowIdList(new ArrayList<Long>(0));
				entityRowListDTOMap.put(entityId, entityRowListDTO);
			}

			// Each values record is a list of row ids matched by position to the entity records;
			// for entities [10, 20] and record [5, 7] the occurrence is rows (10,5) and (20,7).
			int entityIndex = 0;
			Long entityRowId = null;
			EntityRowDTO entityRowDTO = null;
			List<Integer> entityListEntityValuesRecordList = null;
			List<EntityRowDTO> entityRowDTOList = null;
			List<Long> entityRowIdList = null;
			
			int entityListEntityValuesRecordCount = entityList.getEntityValuesRecordCount();
			// A record must not hold more values than there are entities, or the positional lookup
			// below fails with IndexOutOfBoundsException.
			for (int index = 0; index < entityListEntityValuesRecordCount; index++) {
				entityIndex = 0;
				entityListEntityValuesRecordList = entityList.getEntityValuesRecord(index);
				entityRowDTOList = new ArrayList<EntityRowDTO>(entityListEntityValuesRecordList.size());
				for (int intEntityRowId : entityListEntityValuesRecordList) {
					// The index is reset for each record, so every record starts again at the
					// first entity.
					entityId = entityIdList.get(entityIndex++);
					entityRowId = new Long(intEntityRowId);
					entityRowDTO = new EntityRowDTO(tid);
					entityRowDTO.setEntityId(entityId);
					entityRowDTO.setEntityRowId(entityRowId);
					entityRowDTOList.add(entityRowDTO);
					
					entityRowListDTO = entityRowListDTOMap.get(entityId);
					entityRowIdList = entityRowListDTO.getEntityRowIdList();
					entityRowIdList.add(entityRowId);
				}
				// Each record becomes one occurrence, while every row id is also collected per
				// entity for the key-field lookup.
				entityRowDTOListInfoList.add(entityRowDTOList);
			}
				
			// The map is empty only when the EntityList has no entities, in which case the
			// existing key-field map is kept.
			if (entityRowListDTOMap.size() > 0) {	
				List<EntityRowListDTO> entityRowListDTOList = new ArrayList<EntityRowListDTO>(entityRowListDTOMap.values());
				entityKeyFieldIdRowIdsMap = entityFieldService.getKeyEntityFieldsInfoByEntityIdAndEntityRowIds(entityRowListDTOList);
			}			
		} // End if (input entity list is valid)
		LoggingHelper.logDebug(logManager, tid, "Exiting processEntityRowDTOList(EntityList)");
	}
	
	/**
	 * Adds a single occurrence holding just the given row, without fetching key-field values.
	 */
	protected void processEntityRowDTOList(Long entityId, Long entityRowId) {
		LoggingHelper.logDebug(logManager, tid, "Entering processEntityRowDTOList(Long, Long)");		
		List<EntityRowDTO> entityRowDTOList = new ArrayList<EntityRowDTO>(1);
		EntityRowDTO entityRowDTO = new EntityRowDTO(tid);
		entityRowDTO.setEntityId(entityId);
		entityRowDTO.setEntityRowId(entityRowId);
		entityRowDTOList.add(entityRowDTO);
		entityRowDTOListInfoList.add(entityRowDTOList);		
		LoggingHelper.logDebug(logManager, tid, "Exiting processEntityRowDTOList(Long, Long)");
	}
	
	/**
	 * Builds one Ent per row that has an entity id, adding row id, name and value only when
	 * present and non-blank; names and values come from entityKeyFieldIdRowIdsMap, so a repeating
	 * call must have filled it first.
	 */
	protected List<Ent> getRptEntElementList(List<EntityRowDTO> entityRowDTOList) {
		LoggingHelper.logDebug(logManager, tid, "Entering getRptEntElementList()");
		
		// Initialize all needed variables
		String entityNm = null;
		String valueUn = null;
		List<Ent> entList = new ArrayList<Ent>(0);	
		Map<Long, EntityFieldValueDTO> keyFieldIdRowIdsMap = null;
		Ent rptEnt = null;
		EntityFieldValueDTO entityFieldValueDTO = null;
		
		// Build an Ent element for each entity in the input list
		for (EntityRowDTO entityRowDTO : entityRowDTOList) {
			Long entityId = entityRowDTO.getEntityId();
			if (entityId != null) {
				rptEnt = new Ent();
				rptEnt.EntId = entityId.intValue();
				// Each field that is set is also recorded in the element's parsed-tag set through
				// addParsedElement.
				addParsedElement("EntId", rptEnt);
				
				// For the current entity, get the key field values keyed by entity row id.
				keyFieldIdRowIdsMap = entityKeyFieldIdRowIdsMap.get(entityId);
		
				// Get the key field value of the specific entity row.
				Long entityRowId = entityRowDTO.getEntityRowId();
				if (entityRowId != null) {
					rptEnt.EntRowId = entityRowId.intValue();
					addParsedElement("EntRowId", rptEnt);
					
					// Rows missing from the key-field map still produce an Ent, carrying only its
					// ids.
					if (keyFieldIdRowIdsMap != null) {
						entityFieldValueDTO = keyFieldIdRowIdsMap.get(entityRowId);
						if (entityFieldValueDTO != null) {
							entityNm = entityFieldValueDTO.getEntityNm();
							if (entityNm != null && !entityNm.trim().equals("")) {
								rptEnt.EntNm = entityNm;
								addParsedElement("EntNm", rptEnt);
							}
							valueUn = entityFieldValueDTO.getValueUn();
							if (valueUn != null && !valueUn.trim().equals("")) {
								rptEnt.EntValue = valueUn;
								addParsedElement("EntValue", rptEnt);
							}
						}
					}
				}
				entList.add(rptEnt);
			}
		}
		LoggingHelper.logDebug(logManager, tid, "Exiting getRptEntElementList()");
		return entList;
	}
	
	/**
	 * Attaches deep copies of the entities to a Section or a ComponentDetails and ignores other
	 * elements and empty or null lists.
	 */
	protected void addRptEntElementList(boolean isAddCompRptEnts, SAXElementHandler element, List<Ent> entList) {
		LoggingHelper.logDebug(logManager, tid, "Entering addRptEntElementList()");
		if (entList != null && entList.size() > 0) {
			if (element instanceof Section || element instanceof ComponentDetails) {
				// Deep copies keep each element's Ent objects separate, so the same list can be
				// attached to several elements without sharing state.
				List<Ent> clonedRptEntList = new ArrayList<Ent>(entList.size());
				for (Ent ent : entList) {
					clonedRptEntList.add(ent.deepClone());
				}
				if (element instanceof Section) {
					Section section = (Section) element;
					section.SectRptEnts = new SectRptEnts();
					addParsedElement("SectRptEnts", section);
					section.SectRptEnts.Ent = clonedRptEntList;
					addParsedElement("Ent", section.SectRptEnts);
				} else if (element instanceof ComponentDetails) {
					ComponentDetails componentDetails = (ComponentDetails) element;
					// For ComponentDetails the flag chooses between the CompRptEnts and
					// SectRptEnts child; a Section always gets SectRptEnts.
					if (isAddCompRptEnts) {
						componentDetails.CompRptEnts = new CompRptEnts();
						addParsedElement("CompRptEnts", componentDetails);
						componentDetails.CompRptEnts.Ent = clonedRptEntList;
						addParsedElement("Ent", componentDetails.CompRptEnts);
					} else {
						componentDetails.SectRptEnts = new SectRptEnts();
						addParsedElement("SectRptEnts", componentDetails);
						componentDetails.SectRptEnts.Ent = clonedRptEntList;
						addParsedElement("Ent", componentDetails.SectRptEnts);
					}
				}
			}
		}
		LoggingHelper.logDebug(logManager, tid, "Exiting addRptEntElementList()");
	}	
	
	
	/**
	 * Rebuilds the current component's entity values and entity map from the given rows, with
	 * names, values and code read from the supplied key-field map, which must be non-null whenever
	 * a row has both ids.
	 */
	protected void initializeCommonEntityInfo(List<EntityRowDTO> entityRowDTOList, Map<Long, Map<Long, EntityFieldValueDTO>> fetchEntityKeyFieldIdRowIdsMap) {
		LoggingHelper.logDebug(logManager, tid, "Entering initializeCommonEntityInfo()");
		// Both fields are replaced, not cleared, so lists already passed to
		// initializeComponentFinalEntityInfo keep their contents.
		entityValueCompositeDTOList = new ArrayList<EntityValueCompositeDTO>(0);
		entityComponentEntitiesDTOMap = new HashMap<Long, ComponentEntitiesDTO>(0);
		if (entityRowDTOList != null) {			
			String entityNm = null;
			String valueUn = null;	
			String entityCodeCd = null;
			Long entityId = null;
			Long entityRowId = null;
			EntityValueCompositeDTO entityValueCompositeDTO = null;
			ComponentEntitiesDTO componentEntitiesDTO = null;
			EntityFieldValueDTO entityFieldValueDTO = null;
			Map<Long, EntityFieldValueDTO> keyFieldIdRowIdsMap = null;
			for (EntityRowDTO entityRowDTO : entityRowDTOList) {
				entityId = entityRowDTO.getEntityId();
				
				// Initialize and store a dummy EntityValueCompositeDTO object.
				if (entityId != null) {
					entityValueCompositeDTO = new EntityValueCompositeDTO();
					componentEntitiesDTO = new ComponentEntitiesDTO();
					entityValueCompositeDTO.setEntityId(entityId);
					componentEntitiesDTO.setEntityId(entityId);		
					
					entityRowId = entityRowDTO.getEntityRowId();
					if (entityRowId != null) {
						entityValueCompositeDTO.setEntityRowId(entityRowId);
						componentEntitiesDTO.setEntityRowId(entityRowId);						
						
						keyFieldIdRowIdsMap = fetchEntityKeyFieldIdRowIdsMap.get(entityId);
						if (keyFieldIdRowIdsMap != null) {
							entityFieldValueDTO = keyFieldIdRowIdsMap.get(entityRowId);
							if (entityFieldValueDTO != null) {
								entityNm = entityFieldValueDTO.getEntityNm();
								if (entityNm != null && !entityNm.trim().equals("")) {
									entityValueCompositeDTO.setEntityName(entityNm);
								}
								valueUn = entityFieldValueDTO.getValueUn();
								if (valueUn != null && !valueUn.trim().equals("")) {
									entityValueCompositeDTO.setValueUn(valueUn);
								}
								entityCodeCd = entityFieldValueDTO.getEntityCodeCd();
								if (entityCodeCd != null && !entityCodeCd.trim().equals("")) {
									entityValueCompositeDTO.setEntityCodeCd(entityCodeCd);
								}
							}
						}
					}
					
					entityValueCompositeDTOList.add(entityValueCompositeDTO);
					// Duplicate entity ids keep every entry in the list but only the first in the
					// map; rows (10,1) and (10,2) give two list entries while the map holds entity
					// 10 with row 1.
					if (! entityComponentEntitiesDTOMap.containsKey(entityId)) {
						entityComponentEntitiesDTOMap.put(entityId, componentEntitiesDTO);				
					}
				}
			}
		}	
		LoggingHelper.logDebug(logManager, tid, "Exiting initializeCommonEntityInfo()");
	}
	
	
	/**
	 * Stores the current component's entities under newComponentId, merged with those recorded for
	 * originalComponentId; it expects initializeCommonEntityInfo to have run for the current rows.
	 */
	protected void initializeComponentFinalEntityInfo(String newComponentId, String originalComponentId) {
		LoggingHelper.logDebug(logManager, tid, "Entering initializeComponentFinalEntityInfo()");
		if (newComponentId != null && !newComponentId.trim().equals("") && originalComponentId != null && !originalComponentId.trim().equals("")) {			
			// Both ids must be numeric strings, or the Long constructor throws
			// NumberFormatException.
			Long newComponentIdLongObject = new Long(newComponentId);
			Long originalComponentIdLongObject = new Long(originalComponentId);
			if (entityValueCompositeDTOList != null && componentKeyEntityValuesMap != null) {
				// Current values come first, followed by copies of the original component's
				// values; nothing is deduplicated, so an entity can appear twice.
				List<EntityValueCompositeDTO> mappedEntityValueCompositeDTOList = new ArrayList<EntityValueCompositeDTO>(entityValueCompositeDTOList);	
				List<EntityValueCompositeDTO> originalComponentEntityValueCompositeDTOList = componentKeyEntityValuesMap.get(originalComponentIdLongObject);
				if (originalComponentEntityValueCompositeDTOList != null) {
					EntityValueCompositeDTO entityValueCompositeDTO = null;
					for (EntityValueCompositeDTO originalComponentEntityValueCompositeDTO : originalComponentEntityValueCompositeDTOList) {
						if (originalComponentEntityValueCompositeDTO != null) {
							entityValueCompositeDTO = new EntityValueCompositeDTO();
							entityValueCompositeDTO.setEntityId(originalComponentEntityValueCompositeDTO.getEntityId());
							entityValueCompositeDTO.setEntityRowId(originalComponentEntityValueCompositeDTO.getEntityRowId());
							entityValueCompositeDTO.setEntityName(originalComponentEntityValueCompositeDTO.getEntityName());
							entityValueCompositeDTO.setValueUn(originalComponentEntityValueCompositeDTO.getValueUn());
							entityValueCompositeDTO.setEntityCodeCd(originalComponentEntityValueCompositeDTO.getEntityCodeCd());					
							mappedEntityValueCompositeDTOList.add(entityValueCompositeDTO);
						}
					}
				}
				// When the original component has no entry, the new component gets only the
				// current values.
				componentKeyEntityValuesMap.put(newComponentIdLongObject, mappedEntityValueCompositeDTOList);
			}
			
			if (entityComponentEntitiesDTOMap != null && componentEntitiesMap != null) {
				// Current entries win over the original component's: current {10: row 1} and
				// original {10: row 9, 20: row 3} give {10: row 1, 20: row 3}.
				Map<Long, ComponentEntitiesDTO> mappedEntityComponentEntitiesDTOMap = new HashMap<Long, ComponentEntitiesDTO>(entityComponentEntitiesDTOMap);					
				Map<Long, ComponentEntitiesDTO> originalComponentEntityComponentEntitiesDTOMap = componentEntitiesMap.get(originalComponentIdLongObject);
				if (originalComponentEntityComponentEntitiesDTOMap != null) {
					ComponentEntitiesDTO componentEntitiesDTO = null;
					ComponentEntitiesDTO originalComponentEntitiesDTO = null;
					Set<Long> originalComponentEntityIdSet = originalComponentEntityComponentEntitiesDTOMap.keySet();
					for (Long originalComponentEntityId : originalComponentEntityIdSet) {
						if (originalComponentEntityId != null) {
							// Only update the mapped object if the object is not already in the mapped set.
							if (! mappedEntityComponentEntitiesDTOMap.containsKey(originalComponentEntityId)) {	
								originalComponentEntitiesDTO = originalComponentEntityComponentEntitiesDTOMap.get(originalComponentEntityId);
								componentEntitiesDTO = new ComponentEntitiesDTO();
								componentEntitiesDTO.setEntityId(originalComponentEntitiesDTO.getEntityId());
								componentEntitiesDTO.setEntityRowId(originalComponentEntitiesDTO.getEntityRowId());
								mappedEntityComponentEntitiesDTOMap.put(originalComponentEntityId, componentEntitiesDTO);				
							}
						}					
					}
				}	
				// Fresh ComponentEntitiesDTO copies are stored, so later edits through one
				// component's map do not reach the original's objects.
				componentEntitiesMap.put(newComponentIdLongObject, mappedEntityComponentEntitiesDTOMap);
			}				
		}
		LoggingHelper.logDebug(logManager, tid, "Exiting initializeComponentFinalEntityInfo()");
	}	
	
	/**
	 * Records a tag name as set on the element, ignoring null or blank names.
	 */
	protected void addParsedElement(String tagName, SAXElementHandler element) {		 
		 if (tagName != null && !tagName.trim().equals("")) {
			 element.elementsParsedSet.add(tagName);
		 }
	}	
	
	/**
	 * Synchronized on this instance so concurrent callers get distinct ids; pre-increment means a
	 * counter at 0 returns "1" and leaves the counter at 1.
	 */
	protected synchronized String getNextMaximumGeneratedComponentId() {
		return String.valueOf(++maximumGeneratedComponentId);
	}			
	
}
