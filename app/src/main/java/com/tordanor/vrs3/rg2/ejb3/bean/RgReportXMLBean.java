/*
 * Stateless session bean that reads, creates and updates report XML rows through the container's
 * entityManager, converting between RgReportXMLDTO and the RgReportXML entity with
 * RgReportXMLDTOHelper. Lookups build an RgReportXMLId whose last key part is always 1. Failures
 * are passed to LoggingHelper.logErrorThrowFatal with code 10.
 */
package com.tordanor.vrs3.rg2.ejb3.bean;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs3.common.ejb3.bean.VRSBean;
import com.tordanor.vrs3.common.ejb3.utility.LoggingHelper;
import com.tordanor.vrs3.rg2.ejb3.dto.RgReportXMLDTO;
import com.tordanor.vrs3.rg2.ejb3.entity.RgReportXML;
import com.tordanor.vrs3.rg2.ejb3.entity.RgReportXMLId;
import com.tordanor.vrs3.rg2.ejb3.service.RgReportXMLService;
import com.tordanor.vrs3.rg2.ejb3.utility.RgReportXMLDTOHelper;

import javax.ejb.Stateless;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class represents the RgReportXMLBean session Bean
 * It performs operations on report XML
 */

@Stateless
public class RgReportXMLBean extends VRSBean implements RgReportXMLService.ILocal
, RgReportXMLService.IRemote {

	private Log log = LogFactory.getLog(RgReportXMLBean.class);

	/**
	 * Gets the details of the Report XML.
	 */
	public RgReportXMLDTO getDetails(int tid, long reportInstanceId)
			throws VermilionFatalException, VermilionNonFatalException {

		// Only the row whose last key part is 1 is read, so just one XML per report instance is
		// reachable through this method.
		RgReportXMLId rgReportXMLId = new RgReportXMLId(tid, reportInstanceId, 1L);
		RgReportXML rgReportXML = entityManager.find(RgReportXML.class, rgReportXMLId);

		// A missing row is reported with the instance id rather than returned as null.
		if (rgReportXML == null) {
			LoggingHelper.logErrorThrowFatal(log, tid, "Report Instance XML not found. Report Instance Id = " 
					+ reportInstanceId + ".", 10);
		}
		return RgReportXMLDTOHelper.getRgReportXMLDTO(rgReportXML);
	}

	/**
	 * Creates an RgReportXML.
	 */
	@Override
	public long create(RgReportXMLDTO rgReportXMLDTO) 
			throws VermilionFatalException {

		// tid, instance id and revision number are read up front for the error message and the
		// return value.
		int tid = rgReportXMLDTO.getTid();
		long reportInstanceId = rgReportXMLDTO.getReportInstanceId();
		long revisionNb = rgReportXMLDTO.getRevisionNb();
		
		RgReportXML rgReportXML = RgReportXMLDTOHelper.getRgReportXML(rgReportXMLDTO);
		setUpdateDetails(rgReportXMLDTO ,rgReportXML);

		try {
			entityManager.persist(rgReportXML);
		} catch (Exception re) {
			LoggingHelper.logErrorThrowFatal(log, tid, "Error creating Rg Report XML. Report Instance Id = " 
					+ reportInstanceId + " Revision = " + revisionNb + ".", re, 10);
		}
		// Returns the DTO's report instance id, not a generated key.
		return reportInstanceId;
	}


	/**
	 * Updates an RgReportXML.
	 */
	public void update(RgReportXMLDTO rgReportXMLDTO) 
			throws VermilionFatalException, VermilionNonFatalException {
		RgReportXML rgReportXML = RgReportXMLDTOHelper.getRgReportXML(rgReportXMLDTO);
		setUpdateDetails(rgReportXMLDTO ,rgReportXML);
		
		// tid and instance id come from the mapped entity's id and are used only in the error
		// message.
		int tid = rgReportXML.getId().getTid();
		long reportInstanceId = rgReportXML.getId().getReportInstanceId();

		try {

			// merge copies the detached entity's state onto a managed instance, and flushing here
			// makes update failures surface in this catch rather than at commit.
			entityManager.merge(rgReportXML);
			entityManager.flush();

		} catch (Exception re) {
			LoggingHelper.logErrorThrowFatal(log, tid, 
					"Error updating report instance xml. Report Instance Id = " + reportInstanceId + ".", re, 10);
		}
	}

	/**
	 * Does nothing.
	 */
	public void delete(RgReportXMLDTO rgReportRevisionDTO) 
			throws VermilionFatalException, VermilionNonFatalException {
	}
}
