/*
 * Stateless bean that gathers a document's section data for one tenant and report definition.
 * Section 0 carries the report properties blob, and the section rules DTOs are keyed by section
 * number. findByReportDefinition runs two separate queries through ReportSectionQuery, first
 * findClobByReportDefinition and then findSectionRules, and packs both results into a
 * ReportSectionsInfoDTO. getReportPreviewSectionData builds the same shape from caller-supplied
 * rules DTOs and resolves names with the inherited entityManager instead of reading stored
 * sections.
 */
package com.tordanor.vrs3.reportdefinition.ejb3.bean;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs3.common.ejb3.bean.VRSBean;
import com.tordanor.vrs3.common.ejb3.utility.LoggingHelper;
import com.tordanor.vrs3.core.ejb3.entity.Entity;
import com.tordanor.vrs3.core.ejb3.entity.EntityField;
import com.tordanor.vrs3.core.ejb3.entity.EntityFieldId;
import com.tordanor.vrs3.core.ejb3.entity.EntityId;
import com.tordanor.vrs3.reportdefinition.ejb3.db.ReportSectionQuery;
import com.tordanor.vrs3.reportdefinition.ejb3.dto.ReportSectionDTO;
import com.tordanor.vrs3.reportdefinition.ejb3.dto.ReportSectionRulesDTO;
import com.tordanor.vrs3.reportdefinition.ejb3.dto.ReportSectionsInfoDTO;
import com.tordanor.vrs3.reportdefinition.ejb3.entity.ReportSection;
import com.tordanor.vrs3.reportdefinition.ejb3.service.ReportSectionService;
import com.tordanor.vrs3.reportdefinition.ejb3.utility.ReportSectionDTOHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.Stateless;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Bean for managing the ReportSection class
 * 
 */
@Stateless()
public class ReportSectionBean extends VRSBean implements ReportSectionService.ILocal, ReportSectionService.IRemote {

	private Log log = LogFactory.getLog(ReportSectionBean.class);

	/**
	 * Gets the Document mapped section Content & rules.
	 * @param  tid - tenant id
	 * @param  reportDefinitionId - report definition id
	 * @return ReportSectionsInfoDTO - contains a ReportSectionDTO and a map of ReportSectionRulesDTO's
	 * @throws VermilionFatalException
	 */
	@Override
	public ReportSectionsInfoDTO findByReportDefinition(int tid, Long reportDefinitionId) throws VermilionFatalException {

		// Created up front so an object is always returned, even when neither query finds
		// anything.
		ReportSectionsInfoDTO reportSectionsInfoDTO = new ReportSectionsInfoDTO(tid);

		// 1. Find the CLOB
		ReportSectionDTO reportSectionDTO = findClobByReportDefinition(tid, reportDefinitionId);
		if (reportSectionDTO != null) {
			// The row is used as the properties section only when its section number is 0; any
			// other number, or no row at all, leaves that slot unset, and the rules map is still
			// filled below.
			if (reportSectionDTO.getSectionNumber().longValue() == 0) {
				reportSectionsInfoDTO.setReportPropertiesReportSectionDTO(reportSectionDTO);
			}
		}

		// 2. Find each component mapped in the document
		Map<Long, ReportSectionRulesDTO> reportSectionRulesDTOMap = findSectionRules(tid, reportDefinitionId);
		// findSectionRules never returns null, so the result always carries a map, possibly an
		// empty one.
		reportSectionsInfoDTO.setReportSectionRulesDTOMap(reportSectionRulesDTOMap);

		return reportSectionsInfoDTO;
	}

	/**
	 * Find the parent ReportSection mapped to the document that contains the CLOB data
	 * @param tid
	 * @param reportDefinitionId
	 * @return ReportSectionDTO - contains the report properties blob
	 * @throws VermilionFatalException
	 */
	public ReportSectionDTO findClobByReportDefinition(int tid, Long reportDefinitionId) throws VermilionFatalException {

		ReportSectionDTO reportSectionDTO = null;
		try {
			ReportSectionQuery reportSectionQuery = new ReportSectionQuery(entityManager);
			List<Object[]> rowList = reportSectionQuery.findClobByReportDefinitionId(tid, reportDefinitionId);
			if (rowList != null && rowList.size() > 0) {
				// Each row is an Object array read by position, with the ReportSection at index 0
				// and the properties bytes at index 1; only the first row is used.
				Object[] rowColumn = rowList.get(0);
				int columnNo = 0;
				ReportSection reportSection = (ReportSection) rowColumn[columnNo++];
				reportSectionDTO = ReportSectionDTOHelper.getReportSectionDTO(reportSection, false);
				byte[] reportPropertiesBlob = (byte[]) rowColumn[columnNo++];
				reportSectionDTO.setReportPropertiesBlob(reportPropertiesBlob);
			}
		} catch (Exception e) {
			// Failures are logged with the report definition id. If this call returns, the method
			// yields null or a DTO without its blob, depending on whether conversion had already
			// finished.
			LoggingHelper.logErrorThrowFatal(log, tid,
			                                 "Error getting report data and datasources against report definition - " + reportDefinitionId + ". and Section Number - 0. ", e,
			                                 10);
		}
		return reportSectionDTO;
	}

	/**
	 * Find and build a map of sections mapped against the document and their rules
	 * @param tenantId
	 * @param reportDefinitionId
	 * @return Map<Long,ReportSectionRulesDTO> - The key in the map is the section number. 
	 */
	public Map<Long, ReportSectionRulesDTO> findSectionRules(int tenantId, Long reportDefinitionId) {

		Map<Long, ReportSectionRulesDTO> reportSectionRulesDTOMap = new HashMap<Long, ReportSectionRulesDTO>();
		ReportSectionRulesDTO reportSectionRulesDTO = null;

		ReportSectionQuery reportSectionQuery = new ReportSectionQuery(entityManager);
		// There is no try block here, unlike findClobByReportDefinition, so query and conversion
		// exceptions propagate to the caller.
		List<ReportSection> rowList = reportSectionQuery.findSectionRules(tenantId, reportDefinitionId);
		if (rowList != null) {
			for (ReportSection reportSection : rowList) {
				reportSectionRulesDTO = ReportSectionDTOHelper.getReportSectionRulesDTO(reportSection);
				// Keyed by section number; when two rows share a number, only the later one is
				// kept.
				reportSectionRulesDTOMap.put(reportSectionRulesDTO.getSectionNumber(), reportSectionRulesDTO);
			}
		}
		return reportSectionRulesDTOMap;
	}

	/**
	 * Gets the Report Preview data for the document selection.
	 * @param  tid - tenant id
	 * @param  reportSectionRulesDTOList - List of ReportSectionRulesDTO objects
	 * @return ReportSectionsInfoDTO - contains the section 0 properties and a map of the other sections' rules
	 * @throws VermilionFatalException
	 */
	@Override
	public ReportSectionsInfoDTO getReportPreviewSectionData(int tid, List<ReportSectionRulesDTO> reportSectionRulesDTOList) throws VermilionFatalException {

		ReportSectionsInfoDTO reportSectionsInfoDTO = new ReportSectionsInfoDTO(tid);
		Map<Long, ReportSectionRulesDTO> reportSectionRulesDTOMap = new HashMap<Long, ReportSectionRulesDTO>();
		// With a null list, the properties slot stays empty and the result never receives a rules
		// map, because the map above is attached only inside this branch.
		if (reportSectionRulesDTOList != null) {
			long sectionNumber = 0L;
			Long repeatEntityId = null;
			Long repeatEntityFieldId = null;
			Long repeatSortFieldId = null;

			Entity repeatEntity = null;
			EntityField repeatEntityField = null;
			EntityField repeatSortField = null;
			Entity repeatSortFieldEntity = null;

			// Null entries are skipped, and each entry's section number decides its route: for
			// inputs numbered 0, 1 and 2, section 0 fills the properties slot and stays out of the
			// map, while 1 and 2 are enriched and stored under keys 1 and 2.
			for (ReportSectionRulesDTO reportSectionRulesDTO : reportSectionRulesDTOList) {
				if (reportSectionRulesDTO != null) {
					sectionNumber = reportSectionRulesDTO.getSectionNumber();
					if (sectionNumber == 0) {
						// If several entries carry section 0, each one replaces the previous, so
						// the last is kept; section 0 entries get no name lookups.
						reportSectionsInfoDTO.setReportPropertiesReportSectionDTO(reportSectionRulesDTO);
					}
					else {

						// The lookups fill display fields on the caller's own DTOs, each keyed by
						// tenant id plus stored id; an absent id or a missing row leaves that
						// field as supplied.
						repeatEntityId = reportSectionRulesDTO.getRepeatEntityId();
						if (repeatEntityId != null) {
							repeatEntity = entityManager.find(Entity.class, new EntityId(tid, repeatEntityId));
							if (repeatEntity != null) {
								reportSectionRulesDTO.setRepeatEntityCodeCd(repeatEntity.getEntityCodeCd());
							}
						}

						repeatEntityFieldId = reportSectionRulesDTO.getRepeatEntityFieldId();
						if (repeatEntityFieldId != null) {
							repeatEntityField = entityManager.find(EntityField.class, new EntityFieldId(tid, repeatEntityFieldId));
							if (repeatEntityField != null) {
								reportSectionRulesDTO.setRepeatEntityFieldName(repeatEntityField.getFieldName());
							}
						}

						repeatSortFieldId = reportSectionRulesDTO.getRepeatSortFieldId();
						if (repeatSortFieldId != null) {
							repeatSortField = entityManager.find(EntityField.class, new EntityFieldId(tid, repeatSortFieldId));
							if (repeatSortField != null) {
								reportSectionRulesDTO.setRepeatSortFieldName(repeatSortField.getFieldName());
								// The sort field also supplies its owning entity's code through
								// getEntity; without that entity only the field name is set.
								repeatSortFieldEntity = repeatSortField.getEntity();
								if (repeatSortFieldEntity != null) {
									reportSectionRulesDTO.setRepeatSortFieldEntityCodeCd(repeatSortFieldEntity.getEntityCodeCd());
								}
							}
						}
						// Duplicate non-zero section numbers overwrite each other, keeping the
						// last DTO for that number.
						reportSectionRulesDTOMap.put(sectionNumber, reportSectionRulesDTO);
					}
				}
			}
			reportSectionsInfoDTO.setReportSectionRulesDTOMap(reportSectionRulesDTOMap);

		}
		return reportSectionsInfoDTO;
	}
}
