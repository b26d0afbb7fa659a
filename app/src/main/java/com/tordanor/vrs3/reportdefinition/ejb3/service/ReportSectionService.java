/*
 * Declares how a client reads report section data: a combined ReportSectionsInfoDTO, the section
 * stored as a ReportSectionDTO, a map of section rules, and preview data built from rules that are
 * passed in. The saved-report methods all take a report definition id, while the preview method
 * takes the rules directly. The nested IRemote and ILocal interfaces add no methods.
 */
package com.tordanor.vrs3.reportdefinition.ejb3.service;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs3.reportdefinition.ejb3.dto.ReportSectionDTO;
import com.tordanor.vrs3.reportdefinition.ejb3.dto.ReportSectionRulesDTO;
import com.tordanor.vrs3.reportdefinition.ejb3.dto.ReportSectionsInfoDTO;

import java.util.List;
import java.util.Map;

import javax.ejb.Local;
import javax.ejb.Remote;

/**
 * Only findSectionRules declares no checked exception; the other three lookups declare
 * VermilionFatalException.
 */
public interface ReportSectionService {
	

	
	/**
	 * Returns a container object with the section rules plus the report text. 
	 * If no report text is defined in the report_definition table, then an
	 * empty, non-null structure is returned.
	 */
	public ReportSectionsInfoDTO findByReportDefinition(int clientId, Long reportDefinitionId)
		throws VermilionFatalException;
	
	
	/**
	 * Returns a single ReportSectionDTO for the report, unlike findByReportDefinition, which wraps
	 * the section rules together with the report text.
	 */
	public ReportSectionDTO findClobByReportDefinition(int clientId, Long reportDefinitionId)
		throws VermilionFatalException;
	
	/**
	 * Gets the section rules from report_definition table. If there are no rules for a specific section
	 * then a null value is represented by the appropriate *Rules attribute being null. The returned
	 * Map can be null if there are no rules present in the report.
	 * Rules = LEFT_CENTER_RIGHT_COLUMNS, LEFT_CENTER_RIGHT_DATA_FILTER, LEFT_CENTER_RIGHT_REPEAT_TYPE,
	 * REPEAT_TYPE, SECTION_BREAK, NOTABLE, COLUMN, COLUMN2, REPEAT_DATA_FILTER, ORDER_DATA_FILTER,
	 * TRIGGER_DATA_FILTER
	 */
	public Map<Long, ReportSectionRulesDTO> findSectionRules(int clientId, Long reportDefinitionId);

	/**
	 * Gets the sections HTML and in some cases the section rules also.
	 * This method is used for a non saved report to preview its component data.
	 */
	public ReportSectionsInfoDTO getReportPreviewSectionData(int clientId, List<ReportSectionRulesDTO> sectionRules)
		throws VermilionFatalException;	
	
	/**
	 * EJB remote view of this contract; it adds no methods.
	 */
	@Remote
	public static interface IRemote extends ReportSectionService {}    
	
    /**
     * EJB local view of this contract; it adds no methods.
     */
    @Local
    public static interface ILocal extends ReportSectionService {}
}
