/*
 * Applies the section repeat and hide rules of a report to its style model, then the component
 * rules of every resulting section. A section with a repeat rule is cloned once per entity row
 * list the rule yields ("OE" whole entity, "OR" rows referencing a report entity, "CU" custom
 * class, "OO" once only); each clone carries its entity rows as SectRptEnts and its components get
 * new ids, whose entity values are recorded both in the input DTO's component maps and in
 * componentRepeatingEntityValuesMap. A section whose hide rule resolves to empty or "0" is left
 * out. ComponentRulesProcessor then expands the components of each section kept, continuing the
 * generated component ids.
 */
package com.tordanor.vrs3.rg2.processing;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs3.common.ejb3.utility.LoggingHelper;
import com.tordanor.vrs3.core.ejb3.dto.EntityFieldValueDTO;
import com.tordanor.vrs3.core.ejb3.dto.EntityRowDTO;
import com.tordanor.vrs3.reportdefinition.ejb3.dto.ReportSectionRulesDTO;
import com.tordanor.vrs3.reportdefinition.ejb3.dto.ReportSectionsInfoDTO;
import com.tordanor.vrs3.rg2.ejb3.dto.BaseRGInputDTO;
import com.tordanor.vrs3.rg2.ejb3.dto.EntityValueCompositeDTO;
import com.tordanor.vrs3.rg2.ejb3.dto.RGInputDTO;
import com.tordanor.vrs3.rg2.model.style.Component;
import com.tordanor.vrs3.rg2.model.style.ComponentDetails;
import com.tordanor.vrs3.rg2.model.style.Ent;
import com.tordanor.vrs3.rg2.model.style.Report;
import com.tordanor.vrs3.rg2.model.style.Section;
import com.tordanor.vrs3.rg2.util.RGConstants;
import com.tordanor.vrs3.rg2.util.RGLogHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Applies the section and component repeat and hide rules to a report style model
 */
public class RuleProcessor extends BaseRulesProcessor {

	private Log logManager = LogFactory.getLog(RuleProcessor.class);

	/**
	 * Entity values of the repetition each generated component belongs to, keyed by the
	 * generated component id.
	 */
	public Map<Long, List<EntityValueCompositeDTO>> componentRepeatingEntityValuesMap = new HashMap<Long, List<EntityValueCompositeDTO>>();

	public RuleProcessor() {
		super(null);
	}

	/**
	 * Replaces the sections of the report with the sections and components its rules produce.
	 */
	public void process(BaseRGInputDTO inputDTO, Report report) throws VermilionFatalException, VermilionNonFatalException {
		this.tid = inputDTO.getTid();
		this.inputDTO = inputDTO;
		this.processedReport = report;
		Calendar startTime = Calendar.getInstance();
		LoggingHelper.logDebug(logManager, tid, "Entering process()");
		if (inputDTO instanceof RGInputDTO) {
			RGLogHelper.updateReportRevisionStatus((RGInputDTO) inputDTO, "2.0.4", RGConstants.REPORT_LOG_MESSAGE_RULE_PROCESSING_STARTED);
		}

		if (report != null && report.SecList != null && report.SecList.Section != null) {
			initializeBaseInfo();

			Map<Long, ReportSectionRulesDTO> reportSectionRulesDTOMap = null;
			ReportSectionsInfoDTO reportSectionsInfoDTO = inputDTO.getReportSectionsInfoDTO();
			if (reportSectionsInfoDTO != null) {
				reportSectionRulesDTOMap = reportSectionsInfoDTO.getReportSectionRulesDTOMap();
			}

			// generated component ids continue above the highest id in the report
			for (Component component : report.getAllComponents()) {
				if (component != null && component.ComDt != null) {
					long componentId = VRMUtility.convertToLong(component.ComDt.Id, -1L);
					if (componentId > maximumGeneratedComponentId) {
						maximumGeneratedComponentId = componentId;
					}
				}
			}

			int numberOfSections = report.getNumberOfSections();
			List<Section> processedSectionList = new ArrayList<Section>();

			for (Section section : new ArrayList<Section>(report.SecList.Section)) {
				if (section == null) {
					continue;
				}
				ReportSectionRulesDTO reportSectionRulesDTO = null;
				if (reportSectionRulesDTOMap != null) {
					reportSectionRulesDTO = reportSectionRulesDTOMap.get(VRMUtility.convertToLong(section.Id, -1L));
				}
				String repeatRuleTypeCode = (reportSectionRulesDTO != null) ? reportSectionRulesDTO.getRepeatRuleTypeCode() : null;

				if (repeatRuleTypeCode == null || repeatRuleTypeCode.trim().equals("") || "OO".equals(repeatRuleTypeCode)) {
					// no repetition: the section is kept once, unless hidden
					List<EntityRowDTO> noEntityRowDTOList = new ArrayList<EntityRowDTO>(0);
					if (!isToHideSection(reportSectionRulesDTO, section, noEntityRowDTOList, numberOfSections)) {
						processComponentRules(section, noEntityRowDTOList, new HashMap<Long, Map<Long, EntityFieldValueDTO>>());
						processedSectionList.add(section);
					}
				} else {
					processedSectionList.addAll(repeatSection(section, reportSectionRulesDTO, numberOfSections));
				}
			}

			report.SecList.Section = processedSectionList;
		}

		if (inputDTO instanceof RGInputDTO) {
			RGLogHelper.createReportLogMessage((RGInputDTO) inputDTO, RGConstants.REPORT_LOG_MESSAGE_RULE_PROCESSING_COMPLETED, startTime);
		}
		LoggingHelper.logDebug(logManager, tid, "Exiting process()");
	}

	/**
	 * Clones the section once per entity row list of its repeat rule, leaving out hidden clones.
	 */
	private List<Section> repeatSection(Section section, ReportSectionRulesDTO reportSectionRulesDTO, int numberOfSections)
			throws VermilionFatalException, VermilionNonFatalException {
		String repeatRuleTypeCode = reportSectionRulesDTO.getRepeatRuleTypeCode();
		Long repeatEntityId = reportSectionRulesDTO.getRepeatEntityId();
		Long repeatSortFieldId = reportSectionRulesDTO.getRepeatSortFieldId();

		if ("OE".equals(repeatRuleTypeCode)) {
			processRepeatingEntireEntityList(repeatEntityId, repeatSortFieldId);
		} else if ("OR".equals(repeatRuleTypeCode)) {
			Long entityRowId = getEntityRowIdFromEntities(repeatEntityId);
			if ((entityRowId != null) && (entityRowId > 0)) {
				processRepeatingRefEntityList(repeatEntityId, entityRowId, reportSectionRulesDTO.getRepeatEntityFieldId(), repeatSortFieldId);
			} else {
				if (inputDTO instanceof RGInputDTO) {
					Long reportInstanceId = ((RGInputDTO) inputDTO).getReportInstanceId();
					String errorLog = "Insufficient entities provided for section repeat rule, report instance id = " + reportInstanceId;
					LoggingHelper.logWarning(logManager, tid, errorLog);
					RGLogHelper.createReportLogMessage(tid, reportInstanceId, errorLog);
				}
				processEntityRowDTOList(repeatEntityId, null);
			}
		} else if ("CU".equals(repeatRuleTypeCode)) {
			processRepeatingCustomEntityList(null, reportSectionRulesDTO.getRepeatCustomClass());
		} else {
			LoggingHelper.logWarning(logManager, tid, "Unknown section repeat rule type " + repeatRuleTypeCode + " for section " + section.Id);
			processEntityRowDTOList(null, null);
		}

		List<Section> repeatedSectionList = new ArrayList<Section>();
		List<List<EntityRowDTO>> sectionEntityRowDTOListInfoList = new ArrayList<List<EntityRowDTO>>(entityRowDTOListInfoList);
		Map<Long, Map<Long, EntityFieldValueDTO>> sectionEntityKeyFieldIdRowIdsMap = new HashMap<Long, Map<Long, EntityFieldValueDTO>>(entityKeyFieldIdRowIdsMap);
		entityRowDTOListInfoList.clear();

		for (List<EntityRowDTO> entityRowDTOList : sectionEntityRowDTOListInfoList) {
			Section repeatedSection = section.deepClone();
			if (isToHideSection(reportSectionRulesDTO, repeatedSection, entityRowDTOList, numberOfSections)) {
				continue;
			}
			List<Ent> entList = getRptEntElementList(entityRowDTOList);
			addRptEntElementList(false, repeatedSection, entList);

			initializeCommonEntityInfo(entityRowDTOList, sectionEntityKeyFieldIdRowIdsMap);
			for (Component component : repeatedSection.getAllComponents()) {
				if (component == null || component.ComDt == null) {
					continue;
				}
				ComponentDetails componentDetails = component.ComDt;
				String oldComponentId = componentDetails.Id;
				componentDetails.Id = getNextMaximumGeneratedComponentId();
				if ((componentDetails.OrigId == null) || componentDetails.OrigId.trim().equals("")) {
					componentDetails.OrigId = oldComponentId;
				}
				addRptEntElementList(false, componentDetails, entList);
				initializeComponentFinalEntityInfo(componentDetails.Id, oldComponentId);
				componentRepeatingEntityValuesMap.put(Long.valueOf(componentDetails.Id),
						new ArrayList<EntityValueCompositeDTO>(entityValueCompositeDTOList));
			}

			processComponentRules(repeatedSection, entityRowDTOList, sectionEntityKeyFieldIdRowIdsMap);
			repeatedSectionList.add(repeatedSection);
		}
		return repeatedSectionList;
	}

	/**
	 * Runs the component rules on the section, continuing the generated component ids, and records
	 * the entity values of the components they generate.
	 */
	private void processComponentRules(Section section, List<EntityRowDTO> sectionEntityRowDTOList,
			Map<Long, Map<Long, EntityFieldValueDTO>> sectionEntityKeyFieldIdRowIdsMap)
			throws VermilionFatalException, VermilionNonFatalException {
		ComponentRulesProcessor componentRulesProcessor = new ComponentRulesProcessor(maximumGeneratedComponentId, inputDTO,
				section, sectionEntityRowDTOList, sectionEntityKeyFieldIdRowIdsMap);
		componentRulesProcessor.process();
		maximumGeneratedComponentId = componentRulesProcessor.maximumGeneratedComponentId;

		if (componentKeyEntityValuesMap != null) {
			for (Map<String, String> generatedComponentIdMap : componentRulesProcessor.processedComponentRulesComponentGroupMap.values()) {
				for (String generatedComponentId : generatedComponentIdMap.values()) {
					List<EntityValueCompositeDTO> entityValues = componentKeyEntityValuesMap.get(Long.valueOf(generatedComponentId));
					if (entityValues != null) {
						componentRepeatingEntityValuesMap.put(Long.valueOf(generatedComponentId), entityValues);
					}
				}
			}
		}
	}

	private boolean isToHideSection(ReportSectionRulesDTO reportSectionRulesDTO, Section section,
			List<EntityRowDTO> entityRowDTOList, int numberOfSections) throws VermilionFatalException {
		if (reportSectionRulesDTO == null) {
			return false;
		}
		boolean isHideRule = Boolean.TRUE.equals(reportSectionRulesDTO.getHideRuleFlag());
		String sectionName = (section.Name != null) ? section.Name.trim() : null;
		return isToHide(isHideRule, reportSectionRulesDTO.getHideWhenEmpty(), "0", entityRowDTOList, sectionName, numberOfSections, null);
	}
}
