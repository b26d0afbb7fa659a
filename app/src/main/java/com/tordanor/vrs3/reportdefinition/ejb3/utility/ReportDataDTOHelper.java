/*
 * Converts ReportData entities to DTOs and back, and builds DstDTO views of a data source. Both
 * entity-to-DTO paths run through transformDTO, which fills the fields shared by ReportDataDTO and
 * ReportComponentRulesDTO. The plain DTO path copies the result-set blob. The rules path skips the
 * blob and instead adds codes and names read from the related repeat entity, the repeat fields and
 * the component definition. The reverse path copies only ids and scalars into a new entity, and
 * the two getReportDataSourceDTO overloads copy the same Dst columns but take tid from different
 * places.
 */
package com.tordanor.vrs3.reportdefinition.ejb3.utility;

import com.tordanor.vrs3.core.ejb3.entity.Entity;
import com.tordanor.vrs3.core.ejb3.entity.EntityField;
import com.tordanor.vrs3.dgs.ejb3.dto.DstDTO;
import com.tordanor.vrs3.dgs.ejb3.entity.Dst;
import com.tordanor.vrs3.reportdefinition.ejb3.dto.ReportComponentRulesDTO;
import com.tordanor.vrs3.reportdefinition.ejb3.dto.ReportDataDTO;
import com.tordanor.vrs3.reportdefinition.ejb3.entity.ComponentDefinition;
import com.tordanor.vrs3.reportdefinition.ejb3.entity.ReportData;
import com.tordanor.vrs3.reportdefinition.ejb3.entity.ReportDataId;

public class ReportDataDTOHelper {
	
	/**
	 * Gets ReportDataDTO from entity
	 */
	static public ReportDataDTO getReportDataDTO(ReportData reportData) {
		ReportDataDTO reportDataDTO = new ReportDataDTO();
		// Passing true makes the result-set blob part of the copy, which the rules DTO path leaves
		// out.
		transformDTO(reportData, true, reportDataDTO);
		return reportDataDTO;
	}
	
	/**
	 * Helper to copy the common set of values from entity to DTO, where DTO may be ReportDataDTO or ReportComponentRulesDTO
	 */
	private static void transformDTO(ReportData reportData, 
			boolean isResultSetValuesBlobRequired, 
			final ReportDataDTO reportDataDTO) {
		// The id may be null. In that case tid, report definition id and component definition id
		// are left at the DTO's defaults instead of failing.
		final ReportDataId reportDataId = reportData.getId();
		if (reportDataId != null) {
			reportDataDTO.setComponentDefinitionId(reportDataId.getComponentDefinitionId());
			reportDataDTO.setReportDefinitionId(reportDataId.getReportDefinitionId());
			reportDataDTO.setTid(reportDataId.getTid());
		}
		reportDataDTO.setDstId(reportData.getDstId());
		reportDataDTO.setFacingPagesOptionCd(reportData.getFacingPagesOptionCd());
		reportDataDTO.setHideRuleFg(reportData.getHideRuleFg());
		reportDataDTO.setHideWhenEmpty(reportData.getHideWhenEmpty());
		reportDataDTO.setIsOverriddenFg(reportData.getIsOverriddenFg());
		reportDataDTO.setLocalClientSettings();
		reportDataDTO.setLockCount(reportData.getLockCount());
		// Each of these Long ids is copied only when non-null, so a null in the entity leaves the
		// DTO field untouched rather than passing null to its setter.
		final Long modifiedById = reportData.getModifiedById();
		if (modifiedById != null) {
			reportDataDTO.setModifiedById(modifiedById);
		}
		reportDataDTO.setRepeatCustomClass(reportData.getRepeatCustomClass());
		final Long repeatEntityId = reportData.getRepeatEntityId();
		if (repeatEntityId != null) {
			reportDataDTO.setRepeatEntityId(repeatEntityId);
		}
		final Long repeatEntityFieldId = reportData.getRepeatEntityFieldId();
		if (repeatEntityFieldId != null) {
			reportDataDTO.setRepeatEntityFieldId(repeatEntityFieldId);
		}
		final Long repeatSortFieldId = reportData.getRepeatSortFieldId();
		if (repeatSortFieldId != null) {
			reportDataDTO.setRepeatSortFieldId(repeatSortFieldId);
		}
		reportDataDTO.setRepeatGroupFg(reportData.getRepeatGroupFg());
		reportDataDTO.setRepeatRuleTypeCd(reportData.getRepeatRuleTypeCd());
		// getReportDataDTO passes true and getReportComponentRulesDTO passes false, so only plain
		// ReportDataDTOs ever carry the blob.
		if (isResultSetValuesBlobRequired) {
			reportDataDTO.setResultSetValuesBlob(reportData.getResultSetValuesBlob());
		}
		reportDataDTO.setUpdatedDate(reportData.getUpdatedDate());
	}

	/**
	 * Get ReportComponentRulesDTO from entity
	 */
	static public ReportComponentRulesDTO getReportComponentRulesDTO(ReportData reportData) {
		final ReportComponentRulesDTO reportComponentRulesDTO = new ReportComponentRulesDTO();
		// The shared fields are filled first, without the blob; the steps below then add values
		// read from related objects.
		transformDTO(reportData, false, reportComponentRulesDTO);
		// Each related object is checked on its own, so a missing one leaves only its matching DTO
		// field unset.
		Entity repeatEntity = reportData.getRepeatEntity();
		if (repeatEntity != null) {
			reportComponentRulesDTO.setRepeatEntityCodeCd(repeatEntity.getEntityCodeCd());
		}
		EntityField repeatEntityField = reportData.getRepeatEntityField();
		if (repeatEntityField != null) {
			reportComponentRulesDTO.setRepeatEntityFieldName(repeatEntityField.getFieldName());
		}
		EntityField repeatSortField = reportData.getRepeatSortField();
		if (repeatSortField != null) {
			reportComponentRulesDTO.setRepeatSortFieldName(repeatSortField.getFieldName());
			// The sort field's entity code is read from the sort field's own entity, which may
			// differ from the repeat entity read above. It is set only when both the sort field
			// and its entity exist.
			Entity repeatSortFieldEntity = repeatSortField.getEntity();
			if (repeatSortFieldEntity != null) {
				reportComponentRulesDTO.setRepeatSortFieldEntityCodeCd(repeatSortFieldEntity.getEntityCodeCd());
			}
		}
		ComponentDefinition componentDefinition = reportData.getComponentDefinition();
		if (componentDefinition != null) {
			reportComponentRulesDTO.setComponentDefinitionCode(componentDefinition.getDefinitionCode());
		}
		return reportComponentRulesDTO;
	}
	
	/**
	 * Get DstDTO for data source of a ReportData entity row; null if the row has no data source
	 */
	static public DstDTO getReportDataSourceDTO(ReportData reportData) {
		// Stays null when the row has no data source, so callers must handle a null result.
		DstDTO reportDataSourceDTO = null;
		Dst dst = reportData.getDst();
		if (dst != null) {
			reportDataSourceDTO = new DstDTO();
			// Tid comes from the report data's key, not from the data source's key, so
			// reportData.getId() must be non-null whenever a data source is present. The Dst
			// overload below reads tid from dst.getId() instead.
			reportDataSourceDTO.setTid(reportData.getId().getTid());
			reportDataSourceDTO.setDstId(dst.getId().getDstId());
			reportDataSourceDTO.setDstCodeCd(dst.getDstCodeCd());
			reportDataSourceDTO.setDstName(dst.getDstName());
			reportDataSourceDTO.setDataSourceTypeCd(dst.getDataSourceTypeCd());
			reportDataSourceDTO.setInputEqualsOutputFg(dst.getInputEqualsOutputFg());
			reportDataSourceDTO.setProcessingClassName(dst.getProcessingClassName());
			// The output result set is optional; when it is absent, the output rst id is not set.
			if (dst.getOutputRst() != null) {
				reportDataSourceDTO.setOutputRstId(dst.getOutputRst().getId().getRstId());
			}
			reportDataSourceDTO.setSnapshotDefaultFg(dst.getSnapshotDefaultFg());
			reportDataSourceDTO.setSignOffRequiredFg(dst.getSignOffRequiredFg());
			reportDataSourceDTO.setDataAvailabilityFormulaCd(dst.getDataAvailabilityFormulaCd());
			reportDataSourceDTO.setLanguageCd(dst.getLanguageCd());
			reportDataSourceDTO.setDstNotes(dst.getDstNotes());
			reportDataSourceDTO.setReleaseTagName(dst.getReleaseTagName());
			reportDataSourceDTO.setGenerateTaskFg(dst.getGenerateTaskFg());
			reportDataSourceDTO.setTypicalProductionDayCd(dst.getTypicalProductionDayCd());
			reportDataSourceDTO.setReportPreviewId(dst.getReportPreviewId());
			reportDataSourceDTO.setComponentPreviewId(dst.getComponentPreviewId());
			reportDataSourceDTO.setCommentaryEditorProfile(dst.getCommentaryEditorProfile());
			reportDataSourceDTO.setInstructions(dst.getInstructions());
		}
		return reportDataSourceDTO;
	}
	
	/**
	 * Gets a ReportData entity from DTO
	 */
	static public ReportData getReportData(ReportDataDTO reportDataDTO) {
		// The new entity gets only ids and scalar columns; no related objects such as the data
		// source or repeat entity are attached.
		ReportData reportData = new ReportData();
		final Long dstId = reportDataDTO.getDstId();
		if (dstId != null) {
			reportData.setDstId(dstId);
		}
		reportData.setFacingPagesOptionCd(reportDataDTO.getFacingPagesOptionCd());
		reportData.setHideRuleFg(reportDataDTO.getHideRuleFg());
		reportData.setHideWhenEmpty(reportDataDTO.getHideWhenEmpty());
		final Long componentDefinitionId = reportDataDTO.getComponentDefinitionId();
		final Long reportDefinitionId = reportDataDTO.getReportDefinitionId();
		// The key is set only when both definition ids are present; tid is not checked.
		// Constructor order is tid, report definition, component definition, so tid 1, report 20
		// and component 5 give ReportDataId(1, 20, 5), while a null component id leaves the entity
		// without an id.
		if (componentDefinitionId != null && reportDefinitionId != null) {
			ReportDataId reportDataId = new ReportDataId(reportDataDTO.getTid(), reportDefinitionId, componentDefinitionId);
			reportData.setId(reportDataId);
		}
		reportData.setIsOverriddenFg(reportDataDTO.getIsOverriddenFg());
		reportData.setLockCount(reportDataDTO.getLockCount());
		final Long modifiedById = reportDataDTO.getModifiedById();
		if (modifiedById != null) {
			reportData.setModifiedById(modifiedById);
		}
		reportData.setRepeatCustomClass(reportDataDTO.getRepeatCustomClass());
		final Long repeatEntityId = reportDataDTO.getRepeatEntityId();
		if (repeatEntityId != null) {
			reportData.setRepeatEntityId(repeatEntityId);
		}
		final Long repeatEntityFieldId = reportDataDTO.getRepeatEntityFieldId();
		if (repeatEntityFieldId != null) {
			reportData.setRepeatEntityFieldId(repeatEntityFieldId);
		}
		reportData.setRepeatGroupFg(reportDataDTO.getRepeatGroupFg());
		reportData.setRepeatRuleTypeCd(reportDataDTO.getRepeatRuleTypeCd());
		final Long repeatSortFieldId = reportDataDTO.getRepeatSortFieldId();
		if (repeatSortFieldId != null) {
			reportData.setRepeatSortFieldId(repeatSortFieldId);
		}
		// Unlike the entity-to-DTO path, the blob is copied here with no flag, so whatever the DTO
		// holds, including null, goes into the entity.
		reportData.setResultSetValuesBlob(reportDataDTO.getResultSetValuesBlob());
		reportData.setUpdatedDate(reportDataDTO.getUpdatedDate());
		return reportData;
	}

	/**
	 * Get DstDTO for data source of a Dst entity; null if no Dst is given
	 */
	static public DstDTO getReportDataSourceDTO(Dst dst) {
		// Same column copy as the ReportData overload, but it works from a bare Dst and returns
		// null when given null.
		DstDTO reportDataSourceDTO = null;
		if (dst != null) {
			reportDataSourceDTO = new DstDTO();
			// Tid is read from the data source's own composite id, so its getId() must be
			// non-null.
			reportDataSourceDTO.setTid(dst.getId().getTid());
			reportDataSourceDTO.setDstId(dst.getId().getDstId());
			reportDataSourceDTO.setDstCodeCd(dst.getDstCodeCd());
			reportDataSourceDTO.setDstName(dst.getDstName());
			reportDataSourceDTO.setDataSourceTypeCd(dst.getDataSourceTypeCd());
			reportDataSourceDTO.setInputEqualsOutputFg(dst.getInputEqualsOutputFg());
			reportDataSourceDTO.setProcessingClassName(dst.getProcessingClassName());
			if (dst.getOutputRst() != null) {
				reportDataSourceDTO.setOutputRstId(dst.getOutputRst().getId().getRstId());
			}
			reportDataSourceDTO.setSnapshotDefaultFg(dst.getSnapshotDefaultFg());
			reportDataSourceDTO.setSignOffRequiredFg(dst.getSignOffRequiredFg());
			reportDataSourceDTO.setDataAvailabilityFormulaCd(dst.getDataAvailabilityFormulaCd());
			reportDataSourceDTO.setLanguageCd(dst.getLanguageCd());
			reportDataSourceDTO.setDstNotes(dst.getDstNotes());
			reportDataSourceDTO.setReleaseTagName(dst.getReleaseTagName());
			reportDataSourceDTO.setGenerateTaskFg(dst.getGenerateTaskFg());
			reportDataSourceDTO.setTypicalProductionDayCd(dst.getTypicalProductionDayCd());
			reportDataSourceDTO.setReportPreviewId(dst.getReportPreviewId());
			reportDataSourceDTO.setComponentPreviewId(dst.getComponentPreviewId());
			reportDataSourceDTO.setCommentaryEditorProfile(dst.getCommentaryEditorProfile());
			reportDataSourceDTO.setInstructions(dst.getInstructions());
		}
		return reportDataSourceDTO;
	}

}
