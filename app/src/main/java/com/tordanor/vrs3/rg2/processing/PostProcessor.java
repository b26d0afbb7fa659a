/*
 * Finishes a report run by preparing side-by-side groups on the processed style. It then writes
 * the transformed style XML and data XML into the report's stored XML record through the remote
 * RgReportXMLService. The record is read first and only its two transformed blobs are replaced
 * before it is updated. Any failure is reported as fatal along with the report instance id, and
 * report status and log messages are written around the work.
 */
package com.tordanor.vrs3.rg2.processing;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs3.common.ejb3.utility.LoggingHelper;
import com.tordanor.vrs3.common.ejb3.utility.RemoteEJB3ServiceLocator;
import com.tordanor.vrs3.rg2.ejb3.dto.RGInputDTO;
import com.tordanor.vrs3.rg2.ejb3.dto.RgReportXMLDTO;
import com.tordanor.vrs3.rg2.ejb3.service.RgReportXMLService;
import com.tordanor.vrs3.rg2.model.data.DataXML;
import com.tordanor.vrs3.rg2.model.style.Report;
import com.tordanor.vrs3.rg2.util.RGLogHelper;

import java.util.Calendar;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PostProcessor {
	
	private Log log = LogFactory.getLog(PostProcessor.class);
	
	public void process (RGInputDTO rgInputDTO, Report processedReportStyle, DataXML processedReportData) 
	throws VermilionFatalException 
	{
	
		Calendar startTime = Calendar.getInstance();	
		RGLogHelper.updateReportRevisionStatus(rgInputDTO, "3.3.7", "Started Post Processing");
		
		int tid = rgInputDTO.getTid();
		// The instance id is unboxed before the try, so a null id is not caught by the handler
		// below.
		long reportInstanceId = rgInputDTO.getReportInstanceId();
		try {
			
			//SideBySideGroup transformations
			SideBySideTransformationProcessor sideBySideTransformationProcessor 
				= new SideBySideTransformationProcessor(tid, processedReportStyle);
			
			//Validation of SBS transformations, and verifying the sequence of SBS Object Ids
			sideBySideTransformationProcessor.initializeSideBySideGroupOriginalValues();
			
			//Update rg_report_xml record with latest content transformed version of the report XML
			RgReportXMLService rgReportXMLService = RemoteEJB3ServiceLocator.getInstance().getRgReportXMLService();
			// The existing record is fetched so that every other column keeps its stored value
			// when it is updated.
			RgReportXMLDTO rgReportXMLDTO = rgReportXMLService.getDetails(tid, reportInstanceId);
		 	// Both blobs are the bytes of toXML(true) applied to the processed style and data
		 	// objects.
		 	rgReportXMLDTO.setReportPropertiesTransBlob(processedReportStyle.toXML(true).toByteArray());
		 	rgReportXMLDTO.setReportDataTransBlob(processedReportData.toXML(true).toByteArray());
		 	
		 	//Now update the record
		 	rgReportXMLService.update(rgReportXMLDTO);
		 	
		} 
		catch(Exception e) {			
			String msg = "Error writing xml, report instance id =  " + reportInstanceId + " . Error : " + e.getMessage();
			// Any exception, including failures of the remote lookup or update, is reported with
			// code 0 and the instance id in the message.
			LoggingHelper.logErrorThrowFatal(log, tid, msg, e, 0);
		}
		
		// The completion message is written after the try, with the elapsed time measured from
		// startTime.
		RGLogHelper.createReportLogMessage(rgInputDTO, "Post Processing Completed", startTime);
		
		return;
	
	}

}
