/*
 * Stateless bean that loads the report content sections tied to one content filter for a tenant.
 * It runs ReportContentSectionQuery.findByContentFilterId on the inherited entityManager and
 * turns each ReportContentSection into a ReportContentSectionDTO. Callers therefore receive DTOs
 * in the query's order rather than managed entities.
 */
package com.tordanor.vrs3.reportdefinition.ejb3.bean;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs3.common.ejb3.bean.VRSBean;
import com.tordanor.vrs3.common.ejb3.utility.LoggingHelper;
import com.tordanor.vrs3.reportdefinition.ejb3.db.ReportContentSectionQuery;
import com.tordanor.vrs3.reportdefinition.ejb3.dto.ReportContentSectionDTO;
import com.tordanor.vrs3.reportdefinition.ejb3.entity.ReportContentSection;
import com.tordanor.vrs3.reportdefinition.ejb3.service.ReportContentSectionService;
import com.tordanor.vrs3.reportdefinition.ejb3.utility.ReportContentSectionDTOHelper;

import java.util.ArrayList;
import java.util.List;

import javax.ejb.Stateless;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Bean for managing the ReportContentSection class.
 * 
 */
@Stateless()
public class ReportContentSectionBean extends VRSBean implements
		ReportContentSectionService.ILocal,
		ReportContentSectionService.IRemote {

	/**
	 * Logger passed to LoggingHelper when the lookup fails.
	 */
	private Log log = LogFactory.getLog(ReportContentSectionBean.class);

	/**
	 * Find all the components under report definition content section filter by content @param tid Tenant id @param contentFilterId Report Content Filter id @return List of ReportContentSectionDTO @throws VermilionFatalException
	 */
	@Override
	public List<ReportContentSectionDTO> findByContentFilterId(int tid,
			Long contentFilterId) throws VermilionFatalException {

		// Left null when the query returns null or no rows; callers must test for null, not for an
		// empty list.
		List<ReportContentSectionDTO> reportContentSectionDTOList = null;

		try {
			ReportContentSectionQuery contentSectionQuery = new ReportContentSectionQuery(
					entityManager);
			List<ReportContentSection> reportContentSectionList = contentSectionQuery
					.findByContentFilterId(tid, contentFilterId);
			if (reportContentSectionList != null
					&& reportContentSectionList.size() > 0) {
				reportContentSectionDTOList = new ArrayList<ReportContentSectionDTO>();
				for (ReportContentSection reportContentSection : reportContentSectionList) {
					reportContentSectionDTOList
							.add(ReportContentSectionDTOHelper
									.getReportContentSectionDTO(reportContentSection));
				}
			}
		} catch (Exception e) {
			// An exception from the query or the DTO conversion is logged with the filter id. If
			// this call returns, the method falls through and returns the list as it stood: null
			// if the failure came before the loop, or a partly filled list if it came during
			// conversion.
			LoggingHelper.logErrorThrowFatal(log, tid,
					"Error getting report content section against content filter - "
							+ contentFilterId + ".", e, 10);
		}
		return reportContentSectionDTOList;
	}
}
