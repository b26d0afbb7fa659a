/*
 * Copies a ReportDefinition entity onto a new ReportDefinitionDTO, one setter per property, so the
 * middle tier works with a separate value object instead of the entity. The single static method
 * reads each getter once and returns the filled DTO. It holds no state between calls.
 */
package com.tordanor.vrs3.reportdefinition.ejb3.utility;

import com.tordanor.vrs3.reportdefinition.ejb3.dto.ReportDefinitionDTO;
import com.tordanor.vrs3.reportdefinition.ejb3.entity.ReportDefinition;

public class ReportDefinitionDTOHelper {

	/**
	 * The entity and its getId() must both be non-null, because both are dereferenced without
	 * checks; a null throws NullPointerException before any DTO is returned. Values pass through
	 * as the getters return them, so a null on the entity stays null on the DTO.
	 */
	public static ReportDefinitionDTO getReportDefinitionDTO(ReportDefinition reportDefinition)  {

		ReportDefinitionDTO reportDefinitionDTO = new ReportDefinitionDTO();

		// map all fields - when new fields are added to ReportDefinition, they need to be set on the dto middle tier
		reportDefinitionDTO.setCustomFileName(reportDefinition.getCustomFileName());
		reportDefinitionDTO.setDefaultDeliveryMethodCode(reportDefinition.getDefaultDeliveryMethodCode());
		reportDefinitionDTO.setDefaultOutputLanguageCode(reportDefinition.getDefaultOutputLanguageCode());
		reportDefinitionDTO.setDefaultOutputTypeCode(reportDefinition.getDefaultOutputTypeCode());
		reportDefinitionDTO.setDeleteAfterMonths(reportDefinition.getDeleteAfterMonths());
		reportDefinitionDTO.setIncludeFooters(reportDefinition.getIncludeFooters());
		reportDefinitionDTO.setIncludeHeaders(reportDefinition.getIncludeHeaders());
		// Unlike the setters around it, this one takes no argument, so nothing read from the
		// entity feeds it.
		reportDefinitionDTO.setLocalClientSettings();
		reportDefinitionDTO.setLockCount(reportDefinition.getLockCount());
		reportDefinitionDTO.setModifiedById(reportDefinition.getModifiedById());
		reportDefinitionDTO.setProdOwnerRoleId(reportDefinition.getProdOwnerRoleId());
		reportDefinitionDTO.setReportAutolockLastRevision(reportDefinition.getReportAutolockLastRevision());
		reportDefinitionDTO.setReportCropMarks(reportDefinition.getReportCropMarks());
		reportDefinitionDTO.setReportDefinitionCode(reportDefinition.getReportDefinitionCode());
		// The entity's key is composite. The report definition id here and the tid further down
		// both come from getId() and become separate, flat DTO fields.
		reportDefinitionDTO.setReportDefinitionId(reportDefinition.getId().getReportDefinitionId());
		reportDefinitionDTO.setReportName(reportDefinition.getReportName());
		reportDefinitionDTO.setReportOwnerId(reportDefinition.getReportOwnerId());
		reportDefinitionDTO.setReportReleaseTagCode(reportDefinition.getReportReleaseTagCode());
		reportDefinitionDTO.setReportSignoffRequired(reportDefinition.getReportSignoffRequired());
		reportDefinitionDTO.setReportTemplateBased(reportDefinition.getReportTemplateBased());
		reportDefinitionDTO.setSeparateFilesCode(reportDefinition.getSeparateFilesCode());
		reportDefinitionDTO.setSignOffRoleId(reportDefinition.getSignOffRoleId());
		reportDefinitionDTO.setSlideMasterTemplate(reportDefinition.getSlideMasterTemplate());
		reportDefinitionDTO.setTid(reportDefinition.getId().getTid());
		reportDefinitionDTO.setUpdatedDate(reportDefinition.getUpdatedDate());
		reportDefinitionDTO.setUseSlideMasterCode(reportDefinition.getUseSlideMasterCode());
		reportDefinitionDTO.setRenderingAlerts(reportDefinition.getRenderingAlerts());
		reportDefinitionDTO.setAutoTranslateFlag(reportDefinition.getAutoTranslateFlag());
		reportDefinitionDTO.setAutoLocaliseFlag(reportDefinition.getAutoLocaliseFlag());

		// The CSV output settings form their own group at the end of the mapping. They are copied
		// value for value like the rest, and each getter must be paired with the setter of the
		// same name.
		reportDefinitionDTO.setCsvDataDelimeter(reportDefinition.getCsvDataDelimeter());
		reportDefinitionDTO.setCsvFieldDelimeter(reportDefinition.getCsvFieldDelimeter());
		reportDefinitionDTO.setCsvRowTerminator(reportDefinition.getCsvRowTerminator());
		reportDefinitionDTO.setCsvFieldHeadersFlag(reportDefinition.getCsvFieldHeadersFlag());
		reportDefinitionDTO.setCsvRowHeadersFlag(reportDefinition.getCsvRowHeadersFlag());
				
		// A new DTO is built on every call, so each caller gets its own instance.
		return reportDefinitionDTO;
	}
	
	
	
}
