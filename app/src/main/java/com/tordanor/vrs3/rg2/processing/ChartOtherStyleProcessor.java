/*
 * Builds the effective style of a chart widget by layering parsed style sources, using state
 * inherited from StyleProcessor such as the transaction id, the widget DTOs, the parser and the
 * processedStyle result field. process() parses the report component's properties (A) and, when
 * the underlying widget has the same name, layers the underlying component's properties (Bs) and,
 * if present, the real component's properties (B) beneath A. The combined result is then merged on
 * top of the base widget style from RGCacheFactory. Each layering step goes through
 * getMergedStyle, which deep-clones the lower layer and merges the upper one into it.
 */
package com.tordanor.vrs3.rg2.processing;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs3.common.ejb3.utility.LoggingHelper;
import com.tordanor.vrs3.rg2.ejb3.dto.RgCompositeReportComponentDTO;
import com.tordanor.vrs3.rg2.model.style.Style;
import com.tordanor.vrs3.rg2.util.RGCacheFactory;

import java.io.IOException;
import java.util.zip.DataFormatException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Processor class for processing Style for other chart widgets. <br>
 */
public class ChartOtherStyleProcessor extends StyleProcessor {

	/** The log manager. */
	private Log logManager = LogFactory.getLog(ChartOtherStyleProcessor.class);

	public ChartOtherStyleProcessor() {
		super();
	}
	
	/**
	 * Passes all arguments unchanged to the StyleProcessor constructor, which holds the ids and
	 * the composite DTO used by process().
	 */
	public ChartOtherStyleProcessor(
			int pTid,
			Long pReportInstanceId,
			Long pReportCompDefinitionId,
			RgCompositeReportComponentDTO pCompositeReportCompDTO) {
		
		super(pTid, pReportInstanceId, pReportCompDefinitionId, pCompositeReportCompDTO);
	}

	/*
	 * 
	 * Following are the Cases that decide which style to fetch/merge:
	 * 1)If underlying widget is different from the report component's widget
	 *      "A" = Report Component Style
	 *      Cached Style(fetched)= Base Widget Style from the cache
	 *      Finally merged style= Cached Style(Base Widget Style) + "A"(Report Component Style)
	 * 2)If underlying widget and the report component's widget are the same and the real component exists
	 * 		"A" = Report Component Style
	 *      "Bs" = Underlying Component Style
	 *      "B" = Real Component Style (The real widget chosen by the user while creating widget in RG Composer)
	 *      Cached Style(fetched)= Base Widget Style from the cache
	 *      Finally merged style= Cached Style(Base Widget Style) + "Bs" + "B"(Real Component Style) + "A"(Report Component Style)
	 * 3)If underlying widget and the report component's widget are the same and the real component does not exist
	 * 		"A" = Report Component Style
	 *      "Bs" = Underlying Component Style
	 *      Cached Style(fetched)= Base Widget Style from the cache
	 *      Finally merged style= Cached Style(Base Widget Style) + "Bs" + "A"(Report Component Style)
	 *      
	 */
	@Override
	public Style process() throws VermilionFatalException, VermilionNonFatalException {

		LoggingHelper.logDebug(logManager, tid, "Entering process()");

		try {
			// A=report component's properties
			// Bs=underlying component's base properties
			// B=real component's base properties

			Style reportComponentWidgetStyle = null;
			// Each of these stays null when its case does not apply, and getMergedStyle accepts
			// null on either side.
			Style realComponentWidgetStyle = null;
			Style underlyingStyleWidgetStyle = null;
			Style mergedStyle = null;
			// Extract the Style attribute
			String reportComponentWidgetName = reportComponentWidgetDTO.getWidgetName();
			// "A"
			reportComponentWidgetStyle = getStyle(tid,
					reportComponentWidgetName,
					reportComponentWidgetDTO.getPropertiesBlobAsString(),
					cachedSAXParser);
			
			
			String underlyingStyleWidgetName = underlyingStyleWidgetDTO.getWidgetName();
			// Compares by widget name only; a null underlying name would throw
			// NullPointerException here. In the different-widget case Bs and B are never parsed,
			// so only the cached base style and A contribute.
			if (!underlyingStyleWidgetName.equals(reportComponentWidgetName)) {// different widget
				// Case 1)
				
				
				
				/* Use same object of style retrieved from the cache. Use clone mechanism
				 * if style structure ever needs to be manipulated in some way.
				 */
				underlyingStyleWidgetStyle = RGCacheFactory.getBaseWidgetStyle(tid, reportComponentWidgetName);
				/*
				 * we do not need Bs here
				 */			
				mergedStyle = getMergedStyle(underlyingStyleWidgetStyle,reportComponentWidgetStyle);
				
			} else {//same widget
				/*
				 * fetch the underlying component's base properties
				 * "Bs"
				 */
				underlyingStyleWidgetStyle = getStyle(tid,
						underlyingStyleWidgetName,
						underlyingStyleWidgetDTO.getPropertiesBlobAsString(),
						cachedSAXParser);	
				// Both the flag and a non-null DTO are required. If the flag is true but the DTO
				// is null, mergedStyle stays null, and the merge below yields a clone of A alone.
				if(isRealComponentExisting) {//same widget
					if(realComponentWidgetDTO!=null) {//same widget
						//get the real component's base properties
						/*
						 * "B"
						 */
						realComponentWidgetStyle = getStyle(
								tid,
								realComponentWidgetDTO.getWidgetName(),
								realComponentWidgetDTO.getPropertiesBlobAsString(),
								cachedSAXParser);
						
						/*
						 * Bs+B
						 */
						mergedStyle = getMergedStyle(underlyingStyleWidgetStyle,realComponentWidgetStyle);
						
					}// end if (realComponentWidgetDTO != null)
					
				}else {//same widget
					/* if real component does not exist
					 * Bs
					 */
					mergedStyle = underlyingStyleWidgetStyle;
				
				}
				
				/*
				 * mergedStyle=Bs+B+A
				 * Or
				 * mergedStyle=Bs+A
				 */				

				mergedStyle = getMergedStyle(mergedStyle,reportComponentWidgetStyle);
				
			}//end 2nd else
			/*Merge the cached style with the calculated style. The calculated style is from the report component (A),
			 * base properties of the underlying component(Bs, same widget only) and the base properties of the real component(B) if it exists.
			 */
			Style underlyingStyleLoadedFromRepository = RGCacheFactory.getBaseWidgetStyle(tid, reportComponentWidgetName);
			
			// Runs for every case, so in the different-widget case the cached base style is
			// applied beneath a result that already starts from that same cached style.
			processedStyle = getMergedStyle(underlyingStyleLoadedFromRepository,mergedStyle);
			

		} catch (IOException exception) {
			// IOException and DataFormatException, raised while reading or parsing a properties
			// blob, are both reported through the same helper with the same code and message
			// prefix.
			LoggingHelper.logErrorThrowFatal(logManager, tid, getLogMessagePrefix() + exception.getMessage(), 10);
		} catch (DataFormatException exception) {
			LoggingHelper.logErrorThrowFatal(logManager, tid, getLogMessagePrefix() + exception.getMessage(), 10);
		}
		LoggingHelper.logDebug(logManager, tid, "Exiting process()");
		// Returns the inherited field assigned above rather than a local, so the result also stays
		// stored on the processor.
		return processedStyle;
	}
	
	
	/**
	 * Method to merge the widget/report component style,properties with the cached style
	 * @param sourceStyle
	 * @param toBeMergedWithStyle
	 * @return mergedStyle
	 */
	private Style getMergedStyle(Style sourceStyle, Style toBeMergedWithStyle) {
		
		LoggingHelper.logDebug(logManager, tid, "Entering getMergedStyle()");
		Style mergedStyle = null;

		//get a deep clone of the cached object
		if (sourceStyle != null) {
			// Cloning keeps the merge from altering the source, which may be the shared instance
			// held by RGCacheFactory.
			mergedStyle = sourceStyle.deepClone();
		}		
		if (toBeMergedWithStyle!= null) {
			// without a source style, the result is a copy of the style to merge
			if (mergedStyle == null) {
				// With no source style, the result is a clone of the upper style, so for (null, A)
				// the caller still gets an object independent of A.
				mergedStyle = toBeMergedWithStyle.deepClone();
			} else {
				// The upper style is merged into the clone of the lower one, so argument order
				// decides layering; for example (Bs, B) puts B over Bs.
				mergedStyle.merge(toBeMergedWithStyle);
			}
		}

		LoggingHelper.logDebug(logManager, tid, "Exiting getMergedStyle()");		
		// Null only when both arguments were null.
		return mergedStyle;
	}
	
}
