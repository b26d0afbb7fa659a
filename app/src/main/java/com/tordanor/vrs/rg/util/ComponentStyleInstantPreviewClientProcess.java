/*
 * Base for STYLE instant previews of a single component. Subclasses build style XML and call
 * initVRS3Style, and then collateReport moves the current style and data map onto the first
 * component of the generated report and labels it with the supplied id and name. The base
 * constructor is given a null language code and a user id of 0. collateComponentId is a lighter
 * step that sets only the id on that same first component.
 */
package com.tordanor.vrs.rg.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs3.common.ejb3.utility.LoggingHelper;
import com.tordanor.vrs3.reportdefinition.ejb3.dto.ClientWidgetInfoDTO;
import com.tordanor.vrs3.rg2.model.style.Component;

import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Base class for STYLE instant previews of a single component
 *
 */
public abstract class ComponentStyleInstantPreviewClientProcess extends StyleInstantPreviewClientProcess
{
	private static Log logManager = LogFactory.getLog (ComponentStyleInstantPreviewClientProcess.class);

	/**
	 * The default name that will be assigned to preview components
	 */
	private static final String DEFAULT_COMPONENT_NAME = "Component_Preview";
	
	/**
	 * The component id that will be assigned to a preview component, if supplied
	 */
	protected String componentId = null;
		
	/**
	 * The name that will be assigned to a preview component; the default name is used if none is supplied
	 */
	protected String componentName = null;
		
	/**
	 * Creates a new instance of the ComponentStyleInstantPreviewClientProcess class
	 * 
	 * @param tid the tid identifying this request for tracking purposes
	 * @param widgetType the type of the widget in question
	 * @param clientWidgetInfoDTOMap the map containing widget information for the user's session
	 * @param componentId the id of the component in question
	 * @param componentName the name of the component in question
	 * @throws VermilionFatalException thrown in case a fatal error occurs during processing
	 */
	public ComponentStyleInstantPreviewClientProcess (int tid, String widgetType, Map <String, ClientWidgetInfoDTO> clientWidgetInfoDTOMap, String componentId, String componentName) 
		throws VermilionFatalException
	{
		super (tid, widgetType, clientWidgetInfoDTOMap, null, 0);
		this.componentId = componentId;
		this.componentName = componentName;
	}
	
	/**
	 * Collates the report generated for the preview component style into the object model used in report generation
	 */
	@Override
	protected void collateReport ()
	{
		LoggingHelper.logDebug (logManager, tid, "Entering collateReport()");
		
		// The report generated from initVRS3Style should contain a single component;
		// update this component with the style information and data that has 
		// been processed
		if (vrs3Report != null)
		{
			List<Component> allPreviewReportComponents = vrs3Report.getAllComponents ();
			if (allPreviewReportComponents != null && allPreviewReportComponents.size () > 0)
			{
				// Only the first component is updated, since a component preview report is treated
				// as holding a single one. A null or empty component list leaves the report
				// untouched apart from the preview flag.
				Component previewComponent = allPreviewReportComponents.get (0);				
				if (previewComponent != null)
				{
					// The current base-class style and data map are copied onto the component.
					// Subclasses call initVRS3Style first so that these reflect the new style.
					previewComponent.Style = vrs3Style;
					previewComponent.DataMap = vrs3DataMap;
					
					// Now update the ComDt with the object id and object name of the preview
					if (previewComponent.ComDt != null)
					{
						// See if a component id has been supplied, and if it has, include this
						// in the preview
						if (componentId != null && !componentId.trim ().equals (""))
						{
							// A null or blank id, for example "  ", leaves the id from the
							// generated report in place.
							previewComponent.ComDt.Id = componentId.toString ();
						}
						
						// Now populate the component name, in this case we will use the name supplied
						// or a default name if no name is supplied
						if (componentName != null && !componentName.trim ().equals (""))
						{
							// A blank name such as " " trims to "" and so falls back to
							// "Component_Preview". A non-blank name is stored untrimmed.
							previewComponent.ComDt.Name = componentName;
						}
						else
						{
							previewComponent.ComDt.Name = DEFAULT_COMPONENT_NAME;
						}
					}
				}
			}
		}
		
		// Set a flag in the report indicating that it is a preview
		if (vrs3Report != null)
		{
			vrs3Report.IsPreview = true;
		}
		
		LoggingHelper.logDebug (logManager, tid, "Exiting collateReport()");
	}
	
	/**
	 * Collates only the component id into the preview report
	 */
	protected void collateComponentId ()
	{
		logManager.debug ("Entering collateComponentId()");
		
		// Collate only the component id into the first component of the preview report
		if (componentId != null && !componentId.trim ().equals (""))
		{
			if (vrs3Report != null)
			{
				List<Component> allPreviewReportComponents = vrs3Report.getAllComponents ();
				if (allPreviewReportComponents != null && allPreviewReportComponents.size () > 0)
				{
					Component previewComponent = allPreviewReportComponents.get (0);				
					if (previewComponent != null && previewComponent.ComDt != null)
					{
						// Unlike collateReport, this leaves the style, data map and name as
						// generated, and it does nothing for a null or blank id.
						previewComponent.ComDt.Id = componentId;
					}
				}
			}
		}
		
		logManager.debug ("Exiting collateComponentId()");
	}
}
