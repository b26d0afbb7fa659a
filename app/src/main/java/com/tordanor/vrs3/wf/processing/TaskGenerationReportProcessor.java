/*
 * Turns report style XML into a processed report model for one schedule and obligation during task
 * generation. process fetches obligation details from the remote obligation service. It attaches
 * the caller's user ID and a fresh RGThreadCache to that DTO. It then hands the DTO to style model
 * building, content filtering and rule processing, in that order. The tid given at construction is
 * reused for the service call, the cache and style model building.
 */
package com.tordanor.vrs3.wf.processing;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs3.common.ejb3.utility.RemoteEJB3ServiceLocator;
import com.tordanor.vrs3.rg2.model.style.Report;
import com.tordanor.vrs3.rg2.processing.ContentFilterProcessor;
import com.tordanor.vrs3.rg2.processing.RuleProcessor;
import com.tordanor.vrs3.rg2.processing.StyleModelProcessor;
import com.tordanor.vrs3.rg2.util.RGThreadCache;
import com.tordanor.vrs3.wf.ejb3.dto.WFTaskGenRGInputDTO;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Handles processing for reports to be generated as part of task generation.
 * <p>
 * Input: schedule ID, obligation ID, report style model XML
 * Output: report style model object
 * <p>
 * Processing:
 * 1. Retrieve obligation details for the schedule/obligation combination.
 * 2. Build the report style model from the XML and the obligation details.
 * 3. Apply content filters to the report style model.
 * 4. Apply rules to the report style model.
 * 5. Return the report style model.
 */
public class TaskGenerationReportProcessor {

	/**
	 * Fixed for the life of the instance and passed to every step that takes a tid.
	 */
	private int tid;
	private Log log = LogFactory.getLog(TaskGenerationReportProcessor.class);
	private Map<Long, Report> reportStyleCache = new HashMap<Long, Report>();
	
	public TaskGenerationReportProcessor(int tid) {
		this.tid = tid;
	}
	
	/**
	 * This method does all of the processing named in the outline above.
	 * 
	 * @return the processed report style model
	 */
	public Report process(Long scheduleId, Long obligationId, String reportStyleXML, String outputLangCode, Long userId) 
			throws VermilionFatalException, VermilionNonFatalException {

		// Retrieve obligation details
		WFTaskGenRGInputDTO obligationDetailsDTO = getObligationDetails(tid, scheduleId, obligationId);
		// The user ID rides on the DTO so every later processor receives it without an extra
		// parameter.
		obligationDetailsDTO.setUserId(userId);
		
		// Cache shared by the processing steps
		RGThreadCache rgThreadCache = new RGThreadCache(tid);
		// A new cache is made on each call, so nothing cached is carried between calls, while all
		// three processors share this one through the DTO.
		obligationDetailsDTO.setRgThreadCache(rgThreadCache);
		
		// Build the report style model from the XML
		StyleModelProcessor styleModelProcessor = new StyleModelProcessor();
		Report reportStyleModel = styleModelProcessor.process(tid, obligationDetailsDTO, reportStyleXML);

		// Process content filters
		ContentFilterProcessor contentFilterProcessor = new ContentFilterProcessor();
		// The return values of the filter and rule steps are ignored, so their effect must reach
		// the model or DTO they are given.
		contentFilterProcessor.process(obligationDetailsDTO, reportStyleModel);
		
		// Process rules
		RuleProcessor ruleProcessor = new RuleProcessor();
		ruleProcessor.process(obligationDetailsDTO, reportStyleModel);
		
		return reportStyleModel;
	}
	
	/**
	 * Get the details of the obligation from the obligation service.
	 * 
	 * @return the obligation details DTO
	 */
	private WFTaskGenRGInputDTO getObligationDetails(int tid, Long scheduleId, Long obligationId) 
		throws VermilionFatalException, VermilionNonFatalException {
		// The service is looked up through the locator on every call, and any service exception
		// passes straight to the caller of process.
		return RemoteEJB3ServiceLocator.getInstance().getObligationService()
                .getObligationDetails(tid, scheduleId, obligationId);
	}
}
