/*
 * Fetches the full request details for a report instance from the ReportGenerationService session
 * bean, logging a status update before the call and a completion message measured from the start
 * time after it.
 */
package com.tordanor.vrs3.rg2.processing;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs3.common.ejb3.utility.RemoteEJB3ServiceLocator;
import com.tordanor.vrs3.rg2.ejb3.dto.RGInputDTO;
import com.tordanor.vrs3.rg2.ejb3.service.ReportGenerationService;
import com.tordanor.vrs3.rg2.util.RGLogHelper;

import java.util.Calendar;

public class RequestRetrievalProcessor {

	/**
	 * Retrieves the details of a report instance
	 * @param tid
	 * @param reportInstanceId
	 * @return -  contains all the report instance detail data  - report definition and instance
	 */
	public RGInputDTO process(int tid, Long reportInstanceId) throws VermilionFatalException, VermilionNonFatalException {

		// Captured before the status update so the completion log covers the whole retrieval; a
		// null reportInstanceId throws NullPointerException at longValue() before any lookup.
		Calendar startTime = Calendar.getInstance();
		//Update the report revision status to "request retrieval started"
		RGLogHelper.updateReportRevisionStatus(tid, reportInstanceId.longValue(), "2.0.1", "Started Request Retrieval", true);
			
		// The service is looked up through the remote service locator on every call.
		ReportGenerationService rgService = null;
			/*lookup the ReportGenerationService session bean */
			rgService = RemoteEJB3ServiceLocator.getInstance().getReportGenerationService();

			/* call the method getInstanceDetails to obtain the rgInputDTO object which maintains
			 * the report instance detail data  - report definition and instance */
			RGInputDTO  rgInputDTO = rgService.getInstanceDetails(tid, reportInstanceId);
			
			//Create a report log message for request retrieval completion
			RGLogHelper.createReportLogMessage(tid, reportInstanceId.longValue(), "Request Retrieval Completed", startTime);
			
			// The DTO is returned as the service gave it, and ReportGeneration attaches its thread
			// cache afterwards.
			return rgInputDTO;
	}
}
