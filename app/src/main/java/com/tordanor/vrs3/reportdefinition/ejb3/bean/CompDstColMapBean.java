/*
 * Stateless session bean that serves read-only lookups of CompDstColMap rows for a tenant through
 * local and remote service views, either by report definition id or by groups of component
 * definition ids. Each finder builds a CompDstColMapQuery on the inherited entityManager and runs
 * it. It then converts every entity to a DTO with CompDstColMapDTOHelper, keeping the query's
 * order.
 */
package com.tordanor.vrs3.reportdefinition.ejb3.bean;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs3.common.ejb3.bean.VRSBean;
import com.tordanor.vrs3.common.ejb3.utility.LoggingHelper;
import com.tordanor.vrs3.reportdefinition.ejb3.db.CompDstColMapQuery;
import com.tordanor.vrs3.reportdefinition.ejb3.dto.CompDstColMapDTO;
import com.tordanor.vrs3.reportdefinition.ejb3.entity.CompDstColMap;
import com.tordanor.vrs3.reportdefinition.ejb3.service.CompDstColMapService;
import com.tordanor.vrs3.reportdefinition.ejb3.utility.CompDstColMapDTOHelper;

import java.util.ArrayList;
import java.util.List;

import javax.ejb.Stateless;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Bean for managing the CompDstColMap class
 * 
 */
@Stateless()
public class CompDstColMapBean extends VRSBean implements
		CompDstColMapService.ILocal, CompDstColMapService.IRemote {

	/**
	 * Logger handed to LoggingHelper when a lookup fails, so errors are reported under this bean's
	 * class.
	 */
	private Log log = LogFactory.getLog(CompDstColMapBean.class);

	/**
	 * Get report component mappings belonging to given report definitionId.
	 * 
	 * @param tid Tenant id
	 * @param reportDefinitionId Report definition id.
	 * @return List of CompDstColMapDTO.
	 * @throws VermilionFatalException
	 * 
	 */
	@Override
	public List<CompDstColMapDTO> findByReportDefinitionId(int tid, Long reportDefinitionId) throws VermilionFatalException {

		// Stays null unless the query returns at least one row, so callers get null rather than an
		// empty list when nothing matches.
		List<CompDstColMapDTO> compDstColMapDTOList = null;

		try {
			CompDstColMapQuery compDstColMapQuery = new CompDstColMapQuery(entityManager);
			List<CompDstColMap> compDstColMapList = compDstColMapQuery.findByReportDefinitionId(tid, reportDefinitionId);
			if (compDstColMapList != null && compDstColMapList.size() > 0) {
				compDstColMapDTOList = new ArrayList<CompDstColMapDTO>();
				for (com.tordanor.vrs3.reportdefinition.ejb3.entity.CompDstColMap compDstColMap : compDstColMapList) {
					compDstColMapDTOList.add(CompDstColMapDTOHelper.getCompDstColMapDTO(compDstColMap));
				}
			}
		} catch (Exception e) {
			// A failure in the query or in the conversion is passed to LoggingHelper with the
			// tenant id and the report definition id; if that call returns, the list as it stood
			// is returned.
			LoggingHelper.logErrorThrowFatal(log, tid, "Error getting column mappings against report definition - " + reportDefinitionId + ".", e, 10);
		}
		return compDstColMapDTOList;
	}

	@Override
	public List<CompDstColMapDTO> findByComponentDefinitionIds(int tid, List<List<Long>> componentDefinitionIdLists) 
																throws VermilionFatalException {

		List<CompDstColMapDTO> compDstColMapDTOList = null;
		CompDstColMapQuery compDstColMapQuery = new CompDstColMapQuery(entityManager);
		// There is no try block here, so exceptions from the query or the DTO conversion reach the
		// caller as thrown; a null or empty result again yields null.
		List<CompDstColMap> compDstColMapList = compDstColMapQuery.findByComponentDefinitionIds(tid, componentDefinitionIdLists);
		if (compDstColMapList != null && compDstColMapList.size() > 0) {
			compDstColMapDTOList = new ArrayList<CompDstColMapDTO>();
			for (CompDstColMap compDstColMap : compDstColMapList) {
				compDstColMapDTOList.add(CompDstColMapDTOHelper.getCompDstColMapDTO(compDstColMap));
			}
		}
		return compDstColMapDTOList;
	}
}
