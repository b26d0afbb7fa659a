/*
 * Converts report sections between the ReportSection entity and two transfer shapes: a plain
 * ReportSectionDTO, and a ReportSectionRulesDTO that also carries the names of the related repeat
 * entity and fields. Both outbound builders hand the shared scalar copy to one private routine,
 * which fills a DTO supplied by the caller; the rules builder then adds the lookup names. A
 * reverse method builds a fresh entity from a DTO, setting only the ids of related records and not
 * the related objects. No state is kept between calls.
 */
package com.tordanor.vrs3.reportdefinition.ejb3.utility;

import com.tordanor.vrs3.core.ejb3.entity.Entity;
import com.tordanor.vrs3.core.ejb3.entity.EntityField;
import com.tordanor.vrs3.reportdefinition.ejb3.dto.ReportSectionDTO;
import com.tordanor.vrs3.reportdefinition.ejb3.dto.ReportSectionRulesDTO;
import com.tordanor.vrs3.reportdefinition.ejb3.entity.ReportSection;
import com.tordanor.vrs3.reportdefinition.ejb3.entity.ReportSectionId;

public class ReportSectionDTOHelper {

	/**
	 * The flag decides whether the properties blob is copied. With false, the DTO's blob keeps
	 * whatever value the DTO constructor gave it.
	 */
	public static ReportSectionDTO getReportSectionDTO(ReportSection reportSection, boolean isReportPropertiesBlobRequired) {

		ReportSectionDTO reportSectionDTO = new ReportSectionDTO();

		transformDTO(reportSection, isReportPropertiesBlobRequired, reportSectionDTO);
		return reportSectionDTO;
	}

	/**
	 * Fills an existing DTO instead of creating one, so the rules builder can pass its subtype and
	 * reuse the same copy. The section's composite id is split into tid, report definition id and
	 * section number. A null section or a null id throws NullPointerException.
	 */
	private static void transformDTO(ReportSection reportSection, boolean isReportPropertiesBlobRequired,
			ReportSectionDTO reportSectionDTO) {
		ReportSectionId reportSectionId = reportSection.getId();
		reportSectionDTO.setTid(reportSectionId.getTid());
		reportSectionDTO.setReportDefinitionId(reportSectionId.getReportDefinitionId());
		reportSectionDTO.setSectionNumber(reportSectionId.getSectionNumber());
		reportSectionDTO.setModifiedById(reportSection.getModifiedById());
		reportSectionDTO.setLockCount(reportSection.getLockCount());
		reportSectionDTO.setHideRuleFlag(reportSection.getHideRuleFlag());
		reportSectionDTO.setHideWhenEmpty(reportSection.getHideWhenEmpty());
		reportSectionDTO.setRepeatCustomClass(reportSection.getRepeatCustomClass());
		reportSectionDTO.setRepeatEntityFieldId(reportSection.getRepeatEntityFieldId());
		reportSectionDTO.setRepeatEntityId(reportSection.getRepeatEntityId());
		// Entity getters use Fg and Cd suffixes where the DTO uses Flag and Code, so these pairs
		// have to be matched by meaning, not by exact name.
		reportSectionDTO.setRepeatGroupFlag(reportSection.getRepeatGroupFg());
		reportSectionDTO.setRepeatRuleTypeCode(reportSection.getRepeatRuleTypeCd());
		reportSectionDTO.setRepeatSortFieldId(reportSection.getRepeatSortFieldId());
		reportSectionDTO.setHideTypeCd(reportSection.getHideTypeCd());
		reportSectionDTO.setUpdatedDate(reportSection.getUpdatedDate());
		// The blob is the only optional field here; every other property is always copied.
		if (isReportPropertiesBlobRequired) {
			reportSectionDTO.setReportPropertiesBlob(reportSection.getReportPropertiesBlob());
		}
	}

	public static ReportSectionRulesDTO getReportSectionRulesDTO(ReportSection reportSection) {

		ReportSectionRulesDTO reportSectionRulesDTO = new ReportSectionRulesDTO();

		// Passes false, so a rules DTO never carries the properties blob.
		transformDTO(reportSection, false, reportSectionRulesDTO);
		
		// Any of these related objects may be absent. A missing one leaves its name field unset
		// and does not fail, and the matching ids copied earlier stay set either way.
		Entity repeatEntity = reportSection.getRepeatEntity();
		if(repeatEntity != null)
			reportSectionRulesDTO.setRepeatEntityCodeCd(repeatEntity.getEntityCodeCd());
		
		EntityField repeatEntityField = reportSection.getRepeatEntityField();
		if(repeatEntityField != null)
			reportSectionRulesDTO.setRepeatEntityFieldName(repeatEntityField.getFieldName());
			 
		EntityField repeatSortField = reportSection.getRepeatSortField();
		if(repeatSortField != null){
			reportSectionRulesDTO.setRepeatSortFieldName(repeatSortField.getFieldName());
			// The owning entity of the sort field is looked up only once a sort field exists, and
			// it can itself be null. Both checks are needed before its code can be read.
			Entity repeatSortFieldEntity = repeatSortField.getEntity();
			if (repeatSortFieldEntity != null)
				reportSectionRulesDTO.setRepeatSortFieldEntityCodeCd(repeatSortFieldEntity.getEntityCodeCd());			
		}
			
		return reportSectionRulesDTO;
	}

	
	/**
	 * Get the entity bean corresponding to the given DTO
	 * @param reportSectionDTO
	 * @return
	 */
	public static ReportSection getReportSection(ReportSectionDTO reportSectionDTO) {
		ReportSection reportSection = new ReportSection();
		
		reportSection.setHideRuleFlag(reportSectionDTO.getHideRuleFlag());
		reportSection.setHideWhenEmpty(reportSectionDTO.getHideWhenEmpty());
		// The composite key is built only when tid, report definition id and section number are
		// all present. A DTO with, say, a null section number gives an entity whose id this method
		// never sets.
		if (reportSectionDTO.getTid() != null && reportSectionDTO.getReportDefinitionId() != null && reportSectionDTO.getSectionNumber() != null) {
			ReportSectionId reportSectionId = new ReportSectionId(reportSectionDTO.getTid(), reportSectionDTO
					.getReportDefinitionId(), reportSectionDTO.getSectionNumber());
			reportSection.setId(reportSectionId);
		}
		reportSection.setLockCount(reportSectionDTO.getLockCount());
		// A null modifier id is skipped and not passed to the setter, so the new entity keeps its
		// own initial value.
		Long modifiedById = reportSectionDTO.getModifiedById();
		if (modifiedById != null)
			reportSection.setModifiedById(modifiedById);
		reportSection.setRepeatCustomClass(reportSectionDTO.getRepeatCustomClass());
		reportSection.setRepeatEntityFieldId(reportSectionDTO.getRepeatEntityFieldId());
		reportSection.setRepeatEntityId(reportSectionDTO.getRepeatEntityId());
		reportSection.setRepeatGroupFg(reportSectionDTO.getRepeatGroupFlag());
		reportSection.setRepeatRuleTypeCd(reportSectionDTO.getRepeatRuleTypeCode());
		reportSection.setRepeatSortFieldId(reportSectionDTO.getRepeatSortFieldId());
		// Here the blob is always copied, unlike the outbound path. A DTO built without the blob
		// passes on whatever blob value it holds.
		reportSection.setReportPropertiesBlob(reportSectionDTO.getReportPropertiesBlob());
		reportSection.setHideTypeCd(reportSectionDTO.getHideTypeCd());
		reportSection.setUpdatedDate(reportSectionDTO.getUpdatedDate());
		
		// Only ids are set for the repeat entity, the repeat field and the sort field. The related
		// objects, and any names held by a rules DTO, are not carried back to the entity.
		return reportSection;
	}

}
