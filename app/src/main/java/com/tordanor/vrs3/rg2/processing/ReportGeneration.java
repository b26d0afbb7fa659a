/*
 * Runs the whole report generation pipeline for one report instance as a fixed sequence of
 * processors over a shared style model and data model. process() first obtains the request
 * details, either from the database through RequestRetrievalProcessor or as supplied by the
 * preview constructor, then attaches a fresh RGThreadCache to them. The style model is built,
 * filtered, pre-processed and rule-processed. The data model is then fetched, and both models pass
 * through rendering instructions, compilation, substitution, translation, component pre-processing
 * and post-processing. Each stage reads or edits what earlier stages left, so the order of calls
 * matters.
 */
package com.tordanor.vrs3.rg2.processing;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs3.rg2.ejb3.dto.EntityValueCompositeDTO;
import com.tordanor.vrs3.rg2.ejb3.dto.RGInputDTO;
import com.tordanor.vrs3.rg2.model.data.DataXML;
import com.tordanor.vrs3.rg2.model.style.Report;
import com.tordanor.vrs3.rg2.util.DiagnosticInfo;
import com.tordanor.vrs3.rg2.util.RGCacheFactory;
import com.tordanor.vrs3.rg2.util.RGThreadCache;

import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ReportGeneration {

	private int tid = 0;
	private Long reportInstanceId;
	/**
	 * Null after the four-argument constructor until process() retrieves it; a non-null value
	 * makes process() skip retrieval.
	 */
	private RGInputDTO  requestDetailsDTO;
	private DiagnosticInfo  diagnosticInfo;
	/**
	 * reportStyleModel and reportDataModel are filled during process() and then passed to every
	 * later stage.
	 */
	private Report reportStyleModel =  null;
	private DataXML reportDataModel = null;
	/**
	 * previewNb and outputLangCd are passed unchanged to data retrieval, and outputLangCd also
	 * reaches substitution.
	 */
	private int previewNb;
	private String outputLangCd;
	
	private Log log = LogFactory.getLog(ReportGeneration.class);
	
	/**
	 * Used for a normal run, in which process() retrieves the request details itself.
	 */
	public ReportGeneration(int tid, Long reportInstanceId , int previewNb, String outputLangCd) {
		this.tid = tid;
		this.reportInstanceId = reportInstanceId;
		this.previewNb = previewNb;
		this.outputLangCd = outputLangCd;
	}
	
	/*	Report preview path - calls report generation with request details already present,
	 *  skipping the request retrieval processor
	 */
	public ReportGeneration(int tid, Long reportInstanceId, int previewNb, String outputLangCd, RGInputDTO requestDetailsDTO) {
		this.tid = tid;
		this.reportInstanceId = reportInstanceId;
		this.previewNb = previewNb;
		this.outputLangCd = outputLangCd;
		this.requestDetailsDTO = requestDetailsDTO;
	}
	
	/** Main pipeline for report generation
	 */
	public void process() throws VermilionFatalException, VermilionNonFatalException  {

		/* STEP ##. Retrieval phase: Read Input and retrieve data from the report definition database  */
		RequestRetrievalProcessor requestRetrievalProcessor = new RequestRetrievalProcessor();
		
		//To call report generation from report preview
		if(this.requestDetailsDTO == null) {
			// Runs only when no request details were supplied, which is the case for the
			// four-argument constructor.
			requestDetailsDTO = requestRetrievalProcessor.process( tid,  reportInstanceId );
		}
				
		//Get diagnostic info
		diagnosticInfo  =   RGCacheFactory.getDiagnosticInfo( tid );
		//Create the RGThreadCache object and initialize the variables of the 
		//class 
		RGThreadCache rgThreadCache = new RGThreadCache( tid );
		requestDetailsDTO.setRgThreadCache(rgThreadCache);

		/* STEP ##. Style processing phase */
		//Process style model
		StyleModelProcessor ssm = new StyleModelProcessor();
		reportStyleModel = ssm.process( requestDetailsDTO );

		/* STEP ##. Process content filter rules */
		ContentFilterProcessor contentFilterProcessor = new ContentFilterProcessor();	
		// Content filter rules act on the style model before PreProcessor fills in the missing
		// styles.
		contentFilterProcessor.process(requestDetailsDTO, reportStyleModel);
		
		/* STEP ##. Pre processor processing phase */
		//Pre processing operations on the style model e.g. extract style information from underlying/remote widgets
		PreProcessor preProcessor = new PreProcessor( tid, requestDetailsDTO, reportStyleModel );	
		// PreProcessor needs the thread cache set above and edits reportStyleModel in place.
		preProcessor.process();

		/* STEP ##. Process rules from style and get list of all plot components */
		RuleProcessor ruleProcessor = new RuleProcessor();	
		ruleProcessor.process(requestDetailsDTO, reportStyleModel );
			
		// The map is read from the rule processor's public field after process() has filled it,
		// and it is handed to compilation.
		Map<Long, List<EntityValueCompositeDTO>> componentRulesRepeatingEntityValuesMap = ruleProcessor.componentRepeatingEntityValuesMap;
	
		/* STEP ##. Get the Data Model for this report */
		GetDataProcessor getDataProcessor = new GetDataProcessor(tid);
		// The data model is built from the rule-processed style model together with the preview
		// number and output language.
		reportDataModel = getDataProcessor.process( reportStyleModel, requestDetailsDTO, previewNb, outputLangCd );

		/* STEP ##. Rendering Instructions Processing*/
		RenderingInstructionProcessor renderingInstructionProcessor = new RenderingInstructionProcessor(requestDetailsDTO, reportStyleModel, reportDataModel);
		// Runs only after data retrieval because the instructions are stored in the data model; it
		// may delete components and sections from both models before compilation.
		renderingInstructionProcessor.process();
		
		/* STEP ##. Report Compilation Processing*/
		CompilationProcessor compilationProcessor = new CompilationProcessor();
		compilationProcessor.process(requestDetailsDTO, reportStyleModel, reportDataModel, componentRulesRepeatingEntityValuesMap);
		
		/* STEP ##. Substitution processing phase */
		//Actual substitution of data into the style model components is done here. e.g. substitution for parameters, series
		SubstitutionProcessor substitutionProcessor = new SubstitutionProcessor(tid, reportStyleModel, reportDataModel, requestDetailsDTO, outputLangCd);
		substitutionProcessor.process();
		
		/* STEP ##. Translation. */
		TranslationProcessor translationProcessor = new TranslationProcessor();	
		// The version from the diagnostic info obtained earlier is passed to translation.
		translationProcessor.process(requestDetailsDTO, reportStyleModel, reportDataModel, diagnosticInfo.getVrsVersion());
	
		/* Component Pre Processing */
		ComponentPreProcessor componentPreProcessor = new ComponentPreProcessor();
		componentPreProcessor.process(requestDetailsDTO, reportStyleModel, reportDataModel);
			
		/* STEP ##. Post Processor. */
		//Any post processing operations performed on the model prior to sending data to the generator component
		PostProcessor postProcessor = new PostProcessor();
		postProcessor.process(requestDetailsDTO, reportStyleModel, reportDataModel);
	}

}
