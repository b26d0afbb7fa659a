/*
 * Style processor for template-data components whose process() uses none of the constructor
 * arguments itself. It returns a new Style constructed with "TemplateData" and keeps it in the
 * inherited processedStyle field.
 */
package com.tordanor.vrs3.rg2.processing;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs3.rg2.ejb3.dto.RgCompositeReportComponentDTO;
import com.tordanor.vrs3.rg2.model.style.Style;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TemplateDataStyleProcessor extends StyleProcessor {

	private Log logManager = LogFactory.getLog(TemplateDataStyleProcessor.class);

	public TemplateDataStyleProcessor() {
		
	}
	
	/**
	 * Hands all identifiers and the composite component DTO to the StyleProcessor constructor
	 * unchanged.
	 */
	public TemplateDataStyleProcessor(int tid, Long reportInstanceId, Long reportCompDefinitionId, RgCompositeReportComponentDTO compositeReportCompDTO) {
		super(tid, reportInstanceId, reportCompDefinitionId, compositeReportCompDTO);
	}

	
	/**
	 * Each call replaces processedStyle with a new instance, so earlier results are never reused.
	 */
	@Override
	public Style process() throws VermilionFatalException, VermilionNonFatalException{

	logManager.debug("Entering process()");

	// Set the processed style object
	processedStyle = new Style( "TemplateData" );

	logManager.debug("Exiting process()");
	return processedStyle;
}
}
