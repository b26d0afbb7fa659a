/*
 * Builds the style of a component whose widget is Raw by layering raw XML property blobs.
 * process() parses the report component's blob, the underlying style widget's blob and, when a
 * real component exists, the real component's blob, each through getRawComponent(), which also
 * converts units to the user's measurement unit. The real component is combined with the
 * underlying style first, and the report component is combined with that result last. The merged
 * RawComponent is wrapped in a RawComponentContentHandler typed "Raw". The widget DTOs, flag,
 * parser and unit come from StyleProcessor, and cachedSAXParser must be set before process() runs.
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

	private Log logManager = LogFactory.getLog( RawStyleProcessor.class );

	public RawStyleProcessor() {
		super();
	}

	/**
	 * Constructor
	 * @param tid - Transaction id
	 * @param reportInstId - Report instance id
	 * @param reportCompDefId - Report component definition id
	 * @param compositeReportComponentDTO - an aggregation object that represents  composite data for a report component
	 */
	public RawStyleProcessor ( int tid, Long  reportInstId, Long  reportCompDefId, RgCompositeReportComponentDTO   compositeReportComponentDTO ) {
		// All identifiers and the composite component data are handed to StyleProcessor, which
		// holds them for process().
		super( tid, reportInstId, reportCompDefId, compositeReportComponentDTO );
	}

	/**
	 * Process the styles 
	 * @return the processed style
	 */
	@Override
	public Style process() throws VermilionFatalException, VermilionNonFatalException {
		LoggingHelper.logDebug(logManager, tid, "Entering process()" );

		try {
			RawComponent processedRawComponent = null;
			
			//Get the Raw component corresponding to the report component
			RawComponent reportRawComponent = getRawComponent( reportComponentWidgetDTO.getPropertiesBlobAsString() );
	
			//Get the ReportStyle   widget properties ( = composite - could have underlying widget too )
			RawComponent underlyingStyleRaw = getRawComponent( underlyingStyleWidgetDTO.getPropertiesBlobAsString() );
			// One utility instance serves both merge steps below.
			RawComponentUtility  rawComponentUtility = new RawComponentUtility();
			
			//If there is a real component existing
			if( isRealComponentExisting ) {
				//Get real component raw xml and replace the style to get component style raw xml
				RawComponent realComponentRaw = getRawComponent( realComponentWidgetDTO.getPropertiesBlobAsString() );
				// The underlying style values are laid onto the real component, and this result
				// becomes the base that the report component is combined with next; without a real
				// component, the underlying style alone fills that middle layer.
				processedRawComponent = rawComponentUtility.replaceUnderlyingStyleValuesFromStyle( realComponentRaw, underlyingStyleRaw);
			}else{
				/*if there is no real component just use the underlying style */
				processedRawComponent = underlyingStyleRaw;
			}
			//replace the component style from the report component style
			processedRawComponent = rawComponentUtility.replaceUnderlyingStyleValuesFromStyle( reportRawComponent, processedRawComponent);
			
			//Create the Raw style to be returned - set the type + raw component
			RawComponentContentHandler processedRawStyle = new RawComponentContentHandler();
			processedRawStyle.setType("Raw");
			processedRawStyle.setRawComponent( processedRawComponent );

			// Stored in the inherited processedStyle field, which is also what process() returns.
			processedStyle = processedRawStyle;

		} catch ( IOException exception ) {
			// An IOException while reading a properties blob is logged with getLogMessagePrefix()
			// through logErrorThrowFatal, and the value 10 is passed as given.
			LoggingHelper.logErrorThrowFatal( logManager, tid, getLogMessagePrefix() + exception.getMessage(), 10 );
		} catch ( DataFormatException exception ) {
			// DataFormatException, thrown by java.util.zip for malformed compressed data, is
			// handled the same way as an IOException.
			LoggingHelper.logErrorThrowFatal( logManager, tid, getLogMessagePrefix() + exception.getMessage(), 10 );
		} 

		LoggingHelper.logDebug(logManager, tid, "Exiting process()" );
		// If neither handler throws, a caught failure leaves processedStyle as it was before this
		// call.
		return processedStyle;
	}

	/** 
	 * Get the Raw component (top down approach) from the style tag
	 * @param rawStyleXML
	 * @return the raw component, or null if the style is not a raw style
	 * @throws VermilionFatalException 
	 */
	protected RawComponent  getRawComponent( String rawStyleXML ) throws VermilionFatalException {
		LoggingHelper.logDebug(logManager, tid, "Entering getRawComponent()" );
		RawComponent rawComponent = null;
		// getStyle parses the XML as type "Raw" with the cached parser, so the parser has to be
		// set first.
		Style style = getStyle( tid, "Raw", rawStyleXML, cachedSAXParser );
		// Any result that is not a RawComponentContentHandler yields null.
		if ( style instanceof RawComponentContentHandler ) {
			RawComponentContentHandler rawStyle = (RawComponentContentHandler) style;
			rawComponent = rawStyle.getRawComponent();	
			if (rawComponent != null) {
				// The parsed component is converted in place to the user's unit, so all layers
				// share one unit before they are merged.
				rawComponent.changeMeasurementUnit(userMeasurementUnit);
			}
		}
		LoggingHelper.logDebug(logManager, tid, "Exiting getRawComponent()" );
		return rawComponent;
	}
	
}
