/*
 * Stateless bean that builds, for one tenant, two maps keyed by component definition id: one holds
 * each report component's rules DTO and the other the data source (Dst) DTO that component reads
 * from. findReportDefinitionComponentsData fills them from stored ReportData rows found through
 * ReportDataQuery. getReportPreviewComponentsData fills them from rules DTOs supplied by the
 * caller, adding codes and names looked up with the inherited entityManager. Both wrap the maps in
 * a ReportDataMappedComponentDTO created for the tenant.
 */
package com.tordanor.vrs3.reportdefinition.ejb3.bean;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs3.common.ejb3.bean.VRSBean;
import com.tordanor.vrs3.common.ejb3.utility.LoggingHelper;
import com.tordanor.vrs3.core.ejb3.entity.Entity;
import com.tordanor.vrs3.core.ejb3.entity.EntityField;
import com.tordanor.vrs3.core.ejb3.entity.EntityFieldId;
import com.tordanor.vrs3.core.ejb3.entity.EntityId;
import com.tordanor.vrs3.dgs.ejb3.dto.DstDTO;
import com.tordanor.vrs3.dgs.ejb3.entity.Dst;
import com.tordanor.vrs3.dgs.ejb3.entity.DstId;
import com.tordanor.vrs3.reportdefinition.ejb3.db.ReportDataQuery;
import com.tordanor.vrs3.reportdefinition.ejb3.dto.ReportComponentRulesDTO;
import com.tordanor.vrs3.reportdefinition.ejb3.dto.ReportDataMappedComponentDTO;
import com.tordanor.vrs3.reportdefinition.ejb3.entity.ComponentDefinition;
import com.tordanor.vrs3.reportdefinition.ejb3.entity.ComponentDefinitionId;
import com.tordanor.vrs3.reportdefinition.ejb3.entity.ReportData;
import com.tordanor.vrs3.reportdefinition.ejb3.service.ReportDataService;
import com.tordanor.vrs3.reportdefinition.ejb3.utility.ReportDataDTOHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.Stateless;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Bean for managing the ReportData class.
 * 
 */
@Stateless()
public class ReportDataBean extends VRSBean implements
		ReportDataService.ILocal, ReportDataService.IRemote {

	private Log log = LogFactory.getLog(ReportDataBean.class);

	/**
	 * Find report components along with it associated data-sources under given report definition Id. @param tid Tenant id @param reportDefinitionId report definition id @return ReportDataMappedComponentDTO @throws VermilionFatalException
	 */
	@Override
	public ReportDataMappedComponentDTO findReportDefinitionComponentsData(
			int tid, Long reportDefinitionId) throws VermilionFatalException {
		// Created before the try so a non-null object is always returned; when the query yields
		// null, this method never sets its maps.
		ReportDataMappedComponentDTO reportDataMappedComponentDTO = new ReportDataMappedComponentDTO(
				tid);
		try {
			ReportDataQuery reportDataQuery = new ReportDataQuery(entityManager);
			List<ReportData> reportDataList = reportDataQuery
					.findComponentsDataById(tid, reportDefinitionId);
			if (reportDataList != null) {
				ReportComponentRulesDTO reportComponentRulesDTO = null;
				DstDTO reportDataSourceDTO = null;
				Long componentDefinitionId = null;
				// Both maps share one key, the component definition id read from each rules DTO,
				// so a component's rules and data source can be paired by key.
				Map<Long, ReportComponentRulesDTO> reportComponentRulesDTOMap = new HashMap<Long, ReportComponentRulesDTO>();
				Map<Long, DstDTO> reportComponentDstMap = new HashMap<Long, DstDTO>();
				for (ReportData reportData : reportDataList) {
					reportComponentRulesDTO = ReportDataDTOHelper
							.getReportComponentRulesDTO(reportData);
					reportDataSourceDTO = ReportDataDTOHelper
							.getReportDataSourceDTO(reportData);
					componentDefinitionId = reportComponentRulesDTO
							.getComponentDefinitionId();
					// Rows sharing a component definition id overwrite earlier ones in both maps:
					// with rows A then B for id 5, key 5 ends up holding B's rules and B's data
					// source.
					reportComponentRulesDTOMap.put(componentDefinitionId,
							reportComponentRulesDTO);
					reportComponentDstMap.put(componentDefinitionId,
							reportDataSourceDTO);
				}
				reportDataMappedComponentDTO
						.setReportComponentRulesDTOMap(reportComponentRulesDTOMap);
				reportDataMappedComponentDTO
						.setReportComponentDstMap(reportComponentDstMap);
			}
		} catch (Exception e) {
			// Failures are logged with the report definition id; because the setters run only
			// after the loop, a failure part way leaves the maps unattached.
			LoggingHelper.logErrorThrowFatal(log, tid,
					"Error getting report data and datasources against report definition - "
							+ reportDefinitionId + ".", e, 10);
		}
		return reportDataMappedComponentDTO;
	}

	/**
	 * Gets the report preview components data and their datasources for the given component rules. @param tid Tenant id @param reportComponentRulesDTOList List of ReportComponentRulesDTO @return ReportDataMappedComponentDTO @throws VermilionFatalException
	 */
	@Override
	public ReportDataMappedComponentDTO getReportPreviewComponentsData(int tid,
			List<ReportComponentRulesDTO> reportComponentRulesDTOList)
			throws VermilionFatalException {
		ReportDataMappedComponentDTO reportDataMappedComponentDTO = new ReportDataMappedComponentDTO(
				tid);
		try {
			// With a null list the maps are never set. Otherwise each supplied DTO is changed in
			// place, and the same objects are then stored in the result.
			if (reportComponentRulesDTOList != null) {
				Long componentDefinitionId = null;
				Long repeatEntityId = null;
				Long repeatEntityFieldId = null;
				Long repeatSortFieldId = null;
				Long dstId = null;

				Entity repeatEntity = null;
				EntityField repeatEntityField = null;
				EntityField repeatSortField = null;
				Entity repeatSortFieldEntity = null;

				Dst dst = null;
				DstDTO reportDataSourceDTO = null;

				Map<Long, ReportComponentRulesDTO> reportComponentRulesDTOMap = new HashMap<Long, ReportComponentRulesDTO>();
				Map<Long, DstDTO> reportComponentDstMap = new HashMap<Long, DstDTO>();

				for (ReportComponentRulesDTO reportComponentRulesDTO : reportComponentRulesDTOList) {
					repeatEntityId = reportComponentRulesDTO
							.getRepeatEntityId();
					// Each lookup uses a composite key of tenant id plus the stored id; an absent
					// id or a row that does not exist leaves the matching code or name unchanged.
					if (repeatEntityId != null) {
						repeatEntity = entityManager.find(Entity.class,
								new EntityId(tid, repeatEntityId));
						if (repeatEntity != null) {
							reportComponentRulesDTO
									.setRepeatEntityCodeCd(repeatEntity
											.getEntityCodeCd());
						}
					}

					repeatEntityFieldId = reportComponentRulesDTO
							.getRepeatEntityFieldId();
					if (repeatEntityFieldId != null) {
						repeatEntityField = entityManager.find(
								EntityField.class, new EntityFieldId(tid,
										repeatEntityFieldId));
						if (repeatEntityField != null) {
							reportComponentRulesDTO
									.setRepeatEntityFieldName(repeatEntityField
											.getFieldName());
						}
					}

					repeatSortFieldId = reportComponentRulesDTO
							.getRepeatSortFieldId();
					if (repeatSortFieldId != null) {
						repeatSortField = entityManager.find(
								EntityField.class, new EntityFieldId(tid,
										repeatSortFieldId));
						if (repeatSortField != null) {
							reportComponentRulesDTO
									.setRepeatSortFieldName(repeatSortField
											.getFieldName());
							// The sort field also yields its owning entity's code through
							// getEntity; without that entity only the sort field's name is set.
							repeatSortFieldEntity = repeatSortField
									.getEntity();
							if (repeatSortFieldEntity != null) {
								reportComponentRulesDTO
										.setRepeatSortFieldEntityCodeCd(repeatSortFieldEntity
												.getEntityCodeCd());
							}
						}
					}

					componentDefinitionId = reportComponentRulesDTO
							.getComponentDefinitionId();
					if (componentDefinitionId != null) {
						ComponentDefinition componentDefinition = entityManager
								.find(ComponentDefinition.class,
										new ComponentDefinitionId(tid,
												componentDefinitionId));
						if (componentDefinition != null) {
							reportComponentRulesDTO
									.setComponentDefinitionCode(componentDefinition
											.getDefinitionCode());
						}
					}

					// The put runs even when componentDefinitionId is null; HashMap accepts a null
					// key, so all components without an id share one entry and the last one wins.
					reportComponentRulesDTOMap.put(componentDefinitionId,
							reportComponentRulesDTO);

					// Lets get the datasource..
					dstId = reportComponentRulesDTO.getDstId();
					// A component gets a data source entry only when its dstId resolves to an
					// existing Dst: rules for ids 1, 2 and 3 with a dstId only on 2 give three
					// rules entries but one data source entry.
					if (dstId != null) {
						dst = entityManager.find(Dst.class, new DstId(tid,
								dstId));
						if (dst != null) {
							reportDataSourceDTO = ReportDataDTOHelper
									.getReportDataSourceDTO(dst);
							reportComponentDstMap.put(componentDefinitionId,
									reportDataSourceDTO);
						}
					}
				}
				reportDataMappedComponentDTO
						.setReportComponentRulesDTOMap(reportComponentRulesDTOMap);
				reportDataMappedComponentDTO
						.setReportComponentDstMap(reportComponentDstMap);
			}
		} catch (Exception e) {
			// Lookup or conversion failures are logged without any ids in the message; as above,
			// the maps are attached only after the whole loop has finished.
			LoggingHelper.logErrorThrowFatal(log, tid,
					"Error getting preview report components data and datasources. ", e, 10);
		}
		return reportDataMappedComponentDTO;
	}
}
