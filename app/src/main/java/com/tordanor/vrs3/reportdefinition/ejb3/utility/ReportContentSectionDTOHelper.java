/*
 * Maps ReportContentSection entities to ReportContentSectionDTOs and back. A section is keyed by
 * tid, content filter id and a third number, and it refers to its parent filter. In both
 * directions the parent filter is carried only as an id-bearing stub built from the section's own
 * key fields, never as a full copy of the filter.
 */
package com.tordanor.vrs3.reportdefinition.ejb3.utility;

import com.tordanor.vrs3.reportdefinition.ejb3.dto.ReportContentFilterDTO;
import com.tordanor.vrs3.reportdefinition.ejb3.dto.ReportContentSectionDTO;
import com.tordanor.vrs3.reportdefinition.ejb3.entity.ReportContentFilter;
import com.tordanor.vrs3.reportdefinition.ejb3.entity.ReportContentFilterId;
import com.tordanor.vrs3.reportdefinition.ejb3.entity.ReportContentSection;
import com.tordanor.vrs3.reportdefinition.ejb3.entity.ReportContentSectionId;

public class ReportContentSectionDTOHelper {
	/**
	 * The section's getId() must be non-null, because the tid, filter id and section number are
	 * read from it without a check.
	 */
	static public ReportContentSectionDTO getReportContentSectionDTO(ReportContentSection reportContentSection) {
		ReportContentSectionDTO reportContentSectionDTO = new ReportContentSectionDTO();
		reportContentSectionDTO.setTid(reportContentSection.getId().getTid());
		reportContentSectionDTO.setContentFilterId(reportContentSection.getId().getContentFilterId());
		reportContentSectionDTO.setSectionNumberNb(reportContentSection.getId().getSectionNumberNb());
		reportContentSectionDTO.setFilterOrderingNb(reportContentSection.getFilterOrderingNb());
		reportContentSectionDTO.setLocalClientSettings();
		reportContentSectionDTO.setLockCount(reportContentSection.getLockCount());
		reportContentSectionDTO.setModifiedById(reportContentSection.getModifiedById());
		// The linked filter is used only as a presence test. The nested DTO gets just tid and
		// content filter id, both taken from the section's own key, so the filter's name, lock
		// count and other columns stay unset.
		if (reportContentSection.getReportContentFilter() != null) {
			ReportContentFilterDTO reportContentFilterDTO = new ReportContentFilterDTO();
			reportContentFilterDTO.setContentFilterId(reportContentSection.getId().getContentFilterId());
			reportContentFilterDTO.setTid(reportContentSection.getId().getTid());
			reportContentSectionDTO.setReportContentFilterDTO(reportContentFilterDTO);
		}
		reportContentSectionDTO.setSectionNameNm(reportContentSection.getSectionNameNm());
		reportContentSectionDTO.setUpdatedDate(reportContentSection.getUpdatedDate());
		return reportContentSectionDTO;
	}

	/**
	 * Builds a new entity from the DTO, setting its composite id and, when a filter id is present,
	 * a reference to the parent filter.
	 */
	static public ReportContentSection getReportContentSection(ReportContentSectionDTO reportContentSectionDTO) {
		ReportContentSection reportContentSection = new ReportContentSection();
		reportContentSection.setFilterOrderingNb(reportContentSectionDTO.getFilterOrderingNb());
		reportContentSection.setId(new ReportContentSectionId(reportContentSectionDTO.getTid(), reportContentSectionDTO.getContentFilterId(), reportContentSectionDTO.getSectionNumberNb()));
		reportContentSection.setLockCount(reportContentSectionDTO.getLockCount());
		reportContentSection.setModifiedById(reportContentSectionDTO.getModifiedById());
		// When the DTO names a filter, a stub ReportContentFilter holding only its key is
		// attached; for example, tid 1 and filter 7 give a stub with id (1, 7) and no name.
		// Without a filter id, the entity gets no filter reference.
		if (reportContentSectionDTO.getContentFilterId() != null) {
			ReportContentFilter reportContentFilter = new ReportContentFilter();
			reportContentFilter.setId(new ReportContentFilterId(reportContentSectionDTO.getTid(), reportContentSectionDTO.getContentFilterId()));
			reportContentSection.setReportContentFilter(reportContentFilter);
		}
		reportContentSection.setSectionNameNm(reportContentSectionDTO.getSectionNameNm());
		reportContentSection.setUpdatedDate(reportContentSectionDTO.getUpdatedDate());
		return reportContentSection;
	}
}
