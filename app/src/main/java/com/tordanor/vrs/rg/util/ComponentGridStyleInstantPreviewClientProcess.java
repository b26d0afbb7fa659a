/*
 * Builds a STYLE instant preview for a grid component. It takes a private deep copy of the
 * supplied GridComponent, serializes it to XML and feeds that XML through the inherited
 * initVRS3Style and collateReport steps. The component id and name given to the constructor are
 * stored by the base class, whose collateReport applies them to the first component of the
 * resulting report.
 */
package com.tordanor.vrs.rg.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs3.reportdefinition.biz.data.GridComponent;
import com.tordanor.vrs3.common.ejb3.utility.LoggingHelper;
import com.tordanor.vrs3.reportdefinition.ejb3.dto.ClientWidgetInfoDTO;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class processes a STYLE instant preview for a grid component
 *
 */
public class ComponentGridStyleInstantPreviewClientProcess extends ComponentStyleInstantPreviewClientProcess
{
	private static Log logManager = LogFactory.getLog (ComponentGridStyleInstantPreviewClientProcess.class);
		
	/**
	 * An internal reference to the grid component representing the instant preview modification being processed
	 * (a deep copy of the grid component supplied)
	 */
	private GridComponent instantPreviewGridComponent = null;
	
	/**
	 * Creates a new instance of the ComponentGridStyleInstantPreviewClientProcess class
	 * 
	 * @param tid the tid identifying this request for tracking purposes
	 * @param widgetType the type of the widget in question
	 * @param clientWidgetInfoDTOMap the map containing widget information for the user's session
	 * @param componentId the id of the component in question
	 * @param componentName the name of the component in question
	 * @param instantPreviewGridComponent the grid component being previewed
	 * @throws CloneNotSupportedException thrown in case the grid component cannot be cloned
	 * @throws VermilionFatalException thrown in case a fatal error occurs during construction
	 */
	public ComponentGridStyleInstantPreviewClientProcess (int tid, String widgetType, Map <String, ClientWidgetInfoDTO> clientWidgetInfoDTOMap, String componentId, String componentName,
		GridComponent instantPreviewGridComponent) throws CloneNotSupportedException, VermilionFatalException
	{
		super (tid, widgetType, clientWidgetInfoDTOMap, componentId, componentName);
		// deepClone gives this preview its own copy, so later edits by the caller to the grid
		// component do not change what is previewed. A null component stays null.
		this.instantPreviewGridComponent = (instantPreviewGridComponent != null ? instantPreviewGridComponent.deepClone () : null);
	}

	/**
	 * Performs the main processing/work involved with the transforming the component passed into a grid component
	 * to be rendered in the user's session
	 * 
	 * @throws VermilionFatalException thrown in case a fatal error occurs during processing
	 * @throws VermilionNonFatalException thrown in case a non-fatal error occurs during processing
	 */
	@Override
	public void process () throws VermilionFatalException, VermilionNonFatalException
	{
		LoggingHelper.logDebug (logManager, tid, "Entering process()");
				
		// Build final xml and initialize style and collate
		String instantPreviewGridComponentXML = this.instantPreviewGridComponent.getXML (false).toString ();
		// initVRS3Style must run first, because collateReport copies the resulting style and data
		// map onto the preview component. process relies on a grid component having been supplied,
		// since getXML is called on it directly.
		this.initVRS3Style (instantPreviewGridComponentXML);
		this.collateReport ();

		LoggingHelper.logDebug (logManager, tid, "Exiting process()");
	}
}
