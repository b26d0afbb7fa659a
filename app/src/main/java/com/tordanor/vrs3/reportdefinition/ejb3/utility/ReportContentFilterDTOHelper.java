/*
 * Maps a ReportContentFilter entity to a ReportContentFilterDTO and back. Going to the DTO, it
 * reads tid and content filter id out of the composite id. Going back, it rebuilds that id from
 * the same two DTO fields. Otherwise only the name, lock count, modifier and updated date are
 * copied in either direction.
 */
package com.tordanor.vrs3.reportdefinition.ejb3.utility;

import com.tordanor.vrs3.reportdefinition.ejb3.dto.ReportContentFilterDTO;
import com.tordanor.vrs3.reportdefinition.ejb3.entity.ReportContentFilter;
import com.tordanor.vrs3.reportdefinition.ejb3.entity.ReportContentFilterId;

public class ReportContentFilterDTOHelper {
	/**
	 * Requires getId() to be non-null, since both key fields are read from it without a check.
	 */
	static public ReportContentFilterDTO getReportContentFilterDTO(ReportContentFilter reportContentFilter) {
		ReportContentFilterDTO reportContentFilterDTO = new ReportContentFilterDTO();
		reportContentFilterDTO.setContentFilterId(reportContentFilter.getId().getContentFilterId());
		reportContentFilterDTO.setTid(reportContentFilter.getId().getTid());
		reportContentFilterDTO.setContentFilterName(reportContentFilter.getContentFilterName());
		reportContentFilterDTO.setLocalClientSettings();
		reportContentFilterDTO.setLockCount(reportContentFilter.getLockCount());
		reportContentFilterDTO.setModifiedById(reportContentFilter.getModifiedById());
		reportContentFilterDTO.setUpdatedDate(reportContentFilter.getUpdatedDate());
		return reportContentFilterDTO;
	}

	/**
	 * Returns a new entity built only from DTO values. The lock count and updated date are copied
	 * as the DTO holds them rather than recomputed.
	 */
	static public ReportContentFilter getReportContentFilter(ReportContentFilterDTO reportContentFilterDTO) {
		ReportContentFilter reportContentFilter = new ReportContentFilter();
		reportContentFilter.setContentFilterName(reportContentFilterDTO.getContentFilterName());
		reportContentFilter.setLockCount(reportContentFilterDTO.getLockCount());
		reportContentFilter.setUpdatedDate(reportContentFilterDTO.getUpdatedDate());
		// The ReportContentFilterId constructor takes tid first and content filter id second; for
		// example, tid 1 and filter 7 give ReportContentFilterId(1, 7).
		reportContentFilter.setId(new ReportContentFilterId(reportContentFilterDTO.getTid(), reportContentFilterDTO.getContentFilterId()));
		reportContentFilter.setModifiedById(reportContentFilterDTO.getModifiedById());
		return reportContentFilter;
	}

}
