/*
 * Declares one client-scoped lookup that lists ReportContentSectionDTO objects for a content
 * filter id. The nested ILocal and IRemote interfaces expose it as EJB local and remote views
 * without adding methods.
 */
package com.tordanor.vrs3.reportdefinition.ejb3.service;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs3.reportdefinition.ejb3.dto.ReportContentSectionDTO;

import java.util.List;

import javax.ejb.Local;
import javax.ejb.Remote;

public interface ReportContentSectionService {
	
	/**
	 * The filter id is a boxed Long, so a null value can reach the implementation.
	 */
	public List<ReportContentSectionDTO> findByContentFilterId(int clientId, Long contentFilterId)
		throws VermilionFatalException;
	
    @Local
    public static interface ILocal extends ReportContentSectionService {}    
    
    @Remote
    public static interface IRemote extends ReportContentSectionService {}
    
}
