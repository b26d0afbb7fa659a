/*
 * Stateless bean that returns a ReportDefinitionDTO for a tenant and report definition id by
 * delegating to ReportDefinitionQuery on the inherited entityManager.
 */
package com.tordanor.vrs3.reportdefinition.ejb3.bean;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs3.common.ejb3.bean.VRSBean;
import com.tordanor.vrs3.reportdefinition.ejb3.db.ReportDefinitionQuery;
import com.tordanor.vrs3.reportdefinition.ejb3.dto.ReportDefinitionDTO;
import com.tordanor.vrs3.reportdefinition.ejb3.service.ReportDefinitionService;

import javax.ejb.Stateless;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Bean for managing the ReportDefinition class
 * 
 */
@Stateless()
public class ReportDefinitionBean extends VRSBean implements ReportDefinitionService.ILocal,
                                                                                     ReportDefinitionService.IRemote {

	private Log log = LogFactory.getLog(ReportDefinitionBean.class);

	/**
	 * Find a reference to the ReportDefinitionDTO
	 * @param tid
	 * @param reportDefinitionId
	 * @return the ReportDefinitionDTO reference
	 */
	@Override
	public ReportDefinitionDTO findById(int tid, Long reportDefinitionId) throws VermilionFatalException {
		// A new query is built on every call. There is no try block, so exceptions from
		// getReference reach the caller unchanged, and its result, including the one for an id
		// with no row, is returned as is.
		ReportDefinitionQuery reportDefinitionQuery = new ReportDefinitionQuery(entityManager);
		return reportDefinitionQuery.getReference(tid, reportDefinitionId);
	}
}
