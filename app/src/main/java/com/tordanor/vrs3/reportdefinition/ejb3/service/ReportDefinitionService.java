/*
 * Declares a single client-scoped lookup of a ReportDefinitionDTO by report id, with IRemote and
 * ILocal as EJB views that add no methods.
 */
package com.tordanor.vrs3.reportdefinition.ejb3.service;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs3.reportdefinition.ejb3.dto.ReportDefinitionDTO;

import javax.ejb.Local;
import javax.ejb.Remote;

public interface ReportDefinitionService {
	
	/**
	 * The report id is a boxed Long, so null can reach the implementation.
	 */
	public ReportDefinitionDTO findById(int clientId, Long reportId) 
		throws VermilionFatalException;

	@Remote
	public static interface IRemote extends ReportDefinitionService {}

    @Local
    public static interface ILocal extends ReportDefinitionService {}    
}
