/*
 * Produces the effective raw-component style for one composite report component by folding parsed
 * raw XML blobs together with RawComponentUtility.replaceUnderlyingStyleValuesFromStyle. Without a
 * real component, the report component is combined with the underlying style once. With one, the
 * real component is combined with the underlying style first, and that interim result is then
 * combined with the report component. Each blob goes through getRawComponent, which parses it with
 * the inherited getStyle and cachedSAXParser and converts it to userMeasurementUnit. The result is
 * wrapped in a RawComponentContentHandler typed "Raw", kept in processedStyle and returned.
 */
package com.tordanor.vrs3.rg2.processing;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs3.common.ejb3.utility.LoggingHelper;
import com.tordanor.vrs3.reportdefinition.biz.data.RawComponent;
import com.tordanor.vrs3.reportdefinition.util.RawComponentContentHandler;
import com.tordanor.vrs3.reportdefinition.util.RawComponentUtility;
import com.tordanor.vrs3.rg2.ejb3.dto.RgCompositeReportComponentDTO;
import com.tordanor.vrs3.rg2.model.style.Style;

import java.io.IOException;
import java.util.zip.DataFormatException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RawStyleProcessor extends StyleProcessor {

    /**
     * The logger of this processor.
     * 
     * @see Log
     */
    private Log logManager = LogFactory.getLog(RawStyleProcessor.class);
    
    /**
     * A simple constructor.
     */
    public RawStyleProcessor() {
        
    }
    
    /**
     * Advanced constructor that sets all the required information for processing style.
     * 
     * @param tid The RG2 service tracking ID
     * @param reportInstanceId The report instance ID of object container being processed.
     * @param reportCompDefinitionId The report component definition ID of the object container being processed.
     * @param compositeReportCompDTO The composite report component object container to be processed.
     */
    public RawStyleProcessor(int tid, 
                             Long reportInstanceId, Long reportCompDefinitionId,
                             RgCompositeReportComponentDTO compositeReportCompDTO) {
        // All per-component state goes to StyleProcessor; this class adds only the merge order and
        // the raw parsing.
        super(tid, reportInstanceId, reportCompDefinitionId, compositeReportCompDTO);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Style process() throws VermilionFatalException, VermilionNonFatalException {
        
        LoggingHelper.logDebug(logManager, tid, "Entering process()");
        
        RawComponent processedRawComponent = null;
        
        try {
            
           // Process the raw components w.r.t to report-mode and 
           //                                      component-mode
           
           if (isRealComponentExisting) {

               RawComponent engineRepRaw = getRawComponent(reportComponentWidgetDTO.getPropertiesBlobAsString());
    
               RawComponent underlyingStyleRaw = getRawComponent(underlyingStyleWidgetDTO.getPropertiesBlobAsString());
               
               RawComponent realComponentRaw = getRawComponent(realComponentWidgetDTO.getPropertiesBlobAsString());
               
               // First pass: the real component is combined with the underlying style, so the
               // interim result holds the real component's values layered over the style.
               RawComponent interimRaw = RawComponentUtility.replaceUnderlyingStyleValuesFromStyle(realComponentRaw, underlyingStyleRaw);
               
               // Second pass: the report component is combined with the interim result, so with a
               // real component three blobs are parsed and two merges run, against two and one
               // without.
               processedRawComponent = RawComponentUtility.replaceUnderlyingStyleValuesFromStyle(engineRepRaw, interimRaw);

           } else {

               RawComponent engineRepRaw = getRawComponent(reportComponentWidgetDTO.getPropertiesBlobAsString());
               
               RawComponent underlyingStyleRaw = getRawComponent(underlyingStyleWidgetDTO.getPropertiesBlobAsString());
               
               // Single merge of the report component with the underlying style when there is no
               // real component.
               processedRawComponent = RawComponentUtility.replaceUnderlyingStyleValuesFromStyle(engineRepRaw, underlyingStyleRaw);
           }  
           
            // The "Raw" label and handler class are the ones that getRawComponent expects when it
            // unwraps a parsed style.
            RawComponentContentHandler processedRawStyle = new RawComponentContentHandler();
            processedRawStyle.setType("Raw");
            processedRawStyle.setRawComponent(processedRawComponent);

            processedStyle = processedRawStyle;

         } catch (IOException exception) {
             // Read and decompression failures are both logged with the log prefix and code 10
             // through the fatal path.
             LoggingHelper.logErrorThrowFatal(logManager, tid, getLogMessagePrefix() + exception.getMessage(), 10);

         } catch(DataFormatException exception) {

            LoggingHelper.logErrorThrowFatal(logManager, tid, getLogMessagePrefix() + exception.getMessage(), 10);
         }
        
        LoggingHelper.logDebug(logManager, tid, "Exiting process()");

        // Returns the inherited field, so the handler built above also stays on the instance.
        return processedStyle;
    }
    

    /**
     * We want to return the rawcomponent-style XML from a given xml string. 
     * 
     * @param rawStyleXML The xml string which is either in xml format or in 
     *                     gzip format. 
     * @return A {@link RawComponent} instance of the xml, or null if not parsable. 
     * @throws VermilionFatalException Parsing error occured.
     */
    protected RawComponent getRawComponent(String rawStyleXML) throws VermilionFatalException {
        
        LoggingHelper.logDebug(logManager, tid, "Entering getRawComponent()");
        
        // Stays null unless getStyle returns a RawComponentContentHandler; a null style also fails
        // the instanceof test.
        RawComponent rawComponent = null; // return value

        // Parse the style-xml (which could be possibly compressed) using 
        // one of the StyleProcessor's methods. 
        Style style = getStyle(tid, "Raw", rawStyleXML, cachedSAXParser);
        
        // Now if it is a raw-style, then take its raw component. 
        if (style instanceof RawComponentContentHandler) {
            RawComponentContentHandler rawStyle = (RawComponentContentHandler) style;
            rawComponent = rawStyle.getRawComponent();
            
            if (rawComponent != null) {
                // Converts in place so that every raw component is in the user's unit before the
                // merge; a null component is passed on unconverted.
                rawComponent.changeMeasurementUnit(userMeasurementUnit);
            }
        }
        
        LoggingHelper.logDebug(logManager, tid, "Exiting getRawComponent()");

        return rawComponent;

    }
}
