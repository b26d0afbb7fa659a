/*
 * Produces the merged grid style of one report component. The properties XML of the underlying
 * style, the report component widget and, when one exists, the real component widget are each
 * parsed into a GridComponent in the user's measurement unit. GridUtility then combines them with
 * getRepCompMode when a real component exists and getCompMode otherwise. The result is wrapped in
 * a GridComponentContentHandler of type "Grid" and kept in the inherited processedStyle field. All
 * inputs, such as the widget DTOs, the parser and the measurement unit, are inherited
 * StyleProcessor state filled in through the four-argument constructor.
 */
package com.tordanor.vrs3.rg2.processing;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs3.common.ejb3.utility.LoggingHelper;
import com.tordanor.vrs3.reportdefinition.biz.data.GridComponent;
import com.tordanor.vrs3.reportdefinition.util.GridComponentContentHandler;
import com.tordanor.vrs3.reportdefinition.util.GridUtility;
import com.tordanor.vrs3.rg2.ejb3.dto.RgCompositeReportComponentDTO;
import com.tordanor.vrs3.rg2.model.style.Style;

import java.io.IOException;
import java.util.zip.DataFormatException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GridStyleProcessor extends StyleProcessor {

	private Log logManager = LogFactory.getLog(GridStyleProcessor.class);
	
	/**
	 * Leaves the inherited state unset, so process needs the widget DTOs to be supplied some other
	 * way before it is called.
	 */
	public GridStyleProcessor() { }
	
	public GridStyleProcessor(int tid, 
							Long reportInstanceId,
							Long reportComponentDefinitionId,
							RgCompositeReportComponentDTO rgCompositeReportCompDTO) {
		
		super(tid,	reportInstanceId, reportComponentDefinitionId, rgCompositeReportCompDTO);
		
	}
	
	@Override
	public Style process() throws VermilionFatalException, VermilionNonFatalException
	{
		
		LoggingHelper.logDebug(logManager, tid, "Entering process()");
		
		try {
			
			GridComponent processedGridComponent = null;
			//Create objects from the XML
			GridComponent underlyingStyleGrid = getGridComponent(underlyingStyleWidgetDTO.getPropertiesBlobAsString());
			GridComponent reportComponentGrid = getGridComponent(reportComponentWidgetDTO.getPropertiesBlobAsString());
				
			GridUtility gridUtility = new GridUtility();
			
			// Decides the merge: three inputs when a real component exists, otherwise only the
			// report component and underlying style.
			if (isRealComponentExisting) {
				GridComponent realComponentGrid = getGridComponent(realComponentWidgetDTO.getPropertiesBlobAsString());
				
				processedGridComponent = gridUtility.getRepCompMode(reportComponentGrid, realComponentGrid,
																underlyingStyleGrid, 
																userMeasurementUnit);
			}
			else {
				processedGridComponent = gridUtility.getCompMode(reportComponentGrid, underlyingStyleGrid,
																userMeasurementUnit);
			}
		
			GridComponentContentHandler processedGridStyle = 
								new GridComponentContentHandler();
			// The type marks the wrapped style as a grid for whoever reads processedStyle.
			processedGridStyle.setType("Grid");
			processedGridStyle.setGridComponent(processedGridComponent);
			
			//Store the result after wrapping inside a ContentHandler
			processedStyle = processedGridStyle;	
			
		} catch (IOException e) {
			// IOException and DataFormatException are both reported as fatal with code 10 and the
			// exception message; other exceptions propagate unchanged.
			LoggingHelper.logErrorThrowFatal(logManager, tid, 
					getLogMessagePrefix() + e.getMessage(), 10);
		} catch (DataFormatException e) {
			LoggingHelper.logErrorThrowFatal(logManager, tid, 
					getLogMessagePrefix() + e.getMessage(), 10);			
		}
		
		LoggingHelper.logDebug(logManager, tid, "Exiting process()");
		
		// Returns the field, so the value comes from the most recent successful run.
		return processedStyle;
		
	}
	
	/**
	 * Take in a XML PropertiesBlob and converts it to a Grid Component.
	 * If the underlying Style is null it returns null(The underlying style is null
	 * when no mode is applied to the report component).
	 * @param gridStyleXML The underlying Style
	 * @return Returns a GridComponent or null.
	 * @throws VermilionFatalException
	 */
	protected GridComponent getGridComponent(String gridStyleXML) 
	throws VermilionFatalException {
		
		LoggingHelper.logDebug(logManager, tid, "Entering getGridComponent()");
		
		GridComponent gridComponent = null;
		// Parsing goes through the shared cached SAX parser with the style type "Grid".
		Style style = getStyle(tid,
								"Grid",
								gridStyleXML,
								cachedSAXParser);
		
		// instanceof is false for null, so both a missing style and a style that is not a grid
		// give a null result.
		if (style instanceof GridComponentContentHandler) { //To include the NULL check
			GridComponentContentHandler gridStyle = (GridComponentContentHandler)style;
			gridComponent = gridStyle.getGridComponent();
			if (gridComponent != null) {
				// The unit is changed on the parsed object itself, so all inputs reach GridUtility
				// in the same unit.
				gridComponent.changeMeasurementUnit(userMeasurementUnit);
			}
		}
		
		LoggingHelper.logDebug(logManager, tid, "Exiting getGridComponent()");
		
		return gridComponent;
	}
	

	
}
