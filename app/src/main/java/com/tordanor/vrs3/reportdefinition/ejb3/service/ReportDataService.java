/*
 * Declares two ways to obtain a ReportDataMappedComponentDTO for a client: from a saved report
 * definition id, or from a list of component rules. Nested IRemote and ILocal add no methods.
 */
package com.tordanor.vrs3.reportdefinition.ejb3.service;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs3.reportdefinition.ejb3.dto.ReportComponentRulesDTO;
import com.tordanor.vrs3.reportdefinition.ejb3.dto.ReportDataMappedComponentDTO;

import java.util.List;

import javax.ejb.Local;
import javax.ejb.Remote;

public interface ReportDataService {
	

	/**
	 * Works from an existing report definition identified by id.
	 */
	public ReportDataMappedComponentDTO findReportDefinitionComponentsData(int clientId, Long id) 
		throws VermilionFatalException;	
	
	/**
	 * Builds the same result type from caller-supplied ReportComponentRulesDTO entries, so no
	 * stored report id is needed.
	 */
	public ReportDataMappedComponentDTO getReportPreviewComponentsData(int clientId, List<ReportComponentRulesDTO> reportComponentRules) 
		throws VermilionFatalException;	
	
	
	@Remote
	public static interface IRemote extends ReportDataService {} 
	
    @Local
    public static interface ILocal extends ReportDataService {}    
}
