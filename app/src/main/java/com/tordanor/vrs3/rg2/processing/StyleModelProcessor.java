/*
 * Builds the report style model for a report generation request. The RGInputDTO entry point either
 * takes a ready-made report for instant preview or fetches the report style XML from the request's
 * report properties section. For template based reports it escapes the text of Template elements,
 * then hands the XML to the second process method. That method parses the XML with the thread's
 * cached SAX parser into a Report and gives every side-by-side group its own number. Failures are
 * logged and raised as VermilionFatalException.
 */
package com.tordanor.vrs3.rg2.processing;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs3.common.ejb3.utility.LoggingHelper;
import com.tordanor.vrs3.reportdefinition.ejb3.dto.ReportDefinitionDTO;
import com.tordanor.vrs3.reportdefinition.ejb3.dto.ReportSectionDTO;
import com.tordanor.vrs3.reportdefinition.ejb3.dto.ReportSectionsInfoDTO;
import com.tordanor.vrs3.rg2.ejb3.dto.BaseRGInputDTO;
import com.tordanor.vrs3.rg2.ejb3.dto.RGInputDTO;
import com.tordanor.vrs3.rg2.model.style.Report;

import java.io.StringReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParser;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class StyleModelProcessor {
	
	private Log log = LogFactory.getLog(StyleModelProcessor.class);
	
	/**
	 * Process Style 
	 * 
	 * @param requestDetailsDTO
	 * @return
	 * @throws VermilionFatalException
	 */
	public Report process(RGInputDTO requestDetailsDTO) throws VermilionFatalException {
		Report parsedReportStyle = null;
		int tid = requestDetailsDTO.getTid();
		ReportSectionsInfoDTO reportSectionsInfoDTO = null;
		ReportSectionDTO reportSectionDTO = null; 
		long reportInstanceId = requestDetailsDTO.getReportInstanceId();
		try{
			
			// 1. PROCESS INSTANT PREVIEW
			if (requestDetailsDTO.isInstantPreview()) {
				parsedReportStyle = requestDetailsDTO.getInstantPreviewReport();
				
			} else { // 2. PROCESS REGULAR RG
				
				reportSectionsInfoDTO = requestDetailsDTO.getReportSectionsInfoDTO();
				
				// With no sections info, the method returns null and raises no error.
				if(reportSectionsInfoDTO != null){
					
					reportSectionDTO = reportSectionsInfoDTO.getReportPropertiesReportSectionDTO();
					
					if(reportSectionDTO == null){
						
						String msg = "Report style xml section is null for report instance id " + reportInstanceId + ".";
						LoggingHelper.logErrorThrowFatal(log, tid, msg, 0);
					
					} else {
						
						String reportXML = reportSectionDTO.getReportPropertiesBlobAsString();
						
						// Null or whitespace-only XML is treated as missing and raised as fatal,
						// the same way as a missing section.
						if(reportXML == null || reportXML.trim().length() == 0){
							String msg = "Report style xml section is empty for report instance id " + reportInstanceId + ".";
							LoggingHelper.logErrorThrowFatal(log, tid, msg, 0);
						} else {
							
							// 1. MODIFY TEMPLATE FILE NAME ELEMENT
							reportXML = modifyTemplateFileNameElement(requestDetailsDTO, reportXML);
							
							// 2. PROCESS THE XML
							parsedReportStyle = process(tid, requestDetailsDTO, reportXML);
						}
					}
				}
			}
			
		} catch(Exception exception){
			String msg = "Error building report style model for report instance id " + reportInstanceId + ". Error : " + exception.getMessage();
			LoggingHelper.logErrorThrowFatal(log, tid, msg, exception, 0);
		}
		return parsedReportStyle;
	}
	
	/**
	 * Parses the report style XML and assigns unique side-by-side group values.
	 * 
	 * @param tid
	 * @param rgInputDTO
	 * @param reportXML
	 * @return
	 * @throws VermilionFatalException
	 */
	public Report process(int tid, BaseRGInputDTO rgInputDTO, String reportXML) throws VermilionFatalException {
		Report parsedReportStyle = null;
		try{
			SAXParser parser = rgInputDTO.getRgThreadCache().getSaxParser();
			XMLReader xmlReader = parser.getXMLReader();
			// The Report is created around the reader before parse runs, and the same object is
			// returned afterwards. The renumbering below must come after the parse because it
			// reads the components found in this report.
			parsedReportStyle = new Report(xmlReader);
			xmlReader.parse(new InputSource(new StringReader(reportXML)));
			
			// 1. INITIALIZE SIDE-BY-SIDE UNIQUE VALUES
			SideBySideTransformationProcessor sideBySideTransformationProcessor = new SideBySideTransformationProcessor(tid, parsedReportStyle);
			sideBySideTransformationProcessor.initializeSideBySideGroupNewUniqueValues(); 
		} catch(Exception exception){
			String msg = "Error parsing report XML. Error : " + exception.getMessage();
			LoggingHelper.logErrorThrowFatal(log, tid, msg, exception, 0);
		}
		return parsedReportStyle;
	}
	
	/**
	 * For template based reports, XML-encodes the text of every non-empty
	 * Template element that is not a CDATA section.
	 *
	 * @param requestDetailsDTO
	 *
	 * @param reportXML
	 *
	 * @return
	 */
	private String modifyTemplateFileNameElement(RGInputDTO requestDetailsDTO, String reportXML) {
		
		 ReportDefinitionDTO reportDefinitionDTO = requestDetailsDTO.getRgReportInstanceDTO().getReportDefinitionDTO();
		 
		 Boolean isTemplateBased = reportDefinitionDTO.getReportTemplateBased();
		 
		 // A null flag counts as not template based, and the XML is returned unchanged.
		 if (isTemplateBased != null && isTemplateBased){
		
			 String templateText = null;
			 
			 StringBuffer matcherBuffer = new StringBuffer();		 
			 
			 // The lazy match pairs each opening tag with the nearest closing tag. Without DOTALL,
			 // text that spans a line break does not match and stays as it is.
			 Pattern pattern = Pattern.compile("<Template>(.*?)</Template>");
			  
			 Matcher matcher = pattern.matcher(reportXML);
					 
			 while (matcher.find()) {
			 	    
				templateText = matcher.group(1);
			 	
				// Blank text and text already in a CDATA section get no appendReplacement, so the
				// next appendReplacement or appendTail copies them through untouched. Other text
				// is wrapped again in the same tags after VRMUtility.encodeForXML.
				// quoteReplacement stops a $ or backslash in that text from being read as a group
				// reference.
				if(templateText != null && templateText.trim().length() > 0 && !templateText.contains("<![CDATA[")){
					
					matcher.appendReplacement(matcherBuffer, Matcher.quoteReplacement("<Template>" + VRMUtility.encodeForXML(templateText) + "</Template>"));
				}
			 }
			  // Add tail end of the buffer
			  
			 matcher.appendTail(matcherBuffer);
			 
			 reportXML = matcherBuffer.toString();
		}
		 
		return reportXML;
	}

}
