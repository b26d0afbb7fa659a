/*
 * Builds a STYLE instant preview for a raw component, optionally restyling it first from an
 * underlying raw component. Both components are deep-copied at construction, so process can change
 * the preview copy without touching the caller's objects. In process, the preceding heading,
 * content and caption blocks of the preview copy each take the style of the matching block of the
 * underlying component. The preview is then serialized to XML and passed through the inherited
 * initVRS3Style and collateReport steps.
 */
package com.tordanor.vrs.rg.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs3.reportdefinition.biz.data.RawComponent;
import com.tordanor.vrs3.common.ejb3.utility.LoggingHelper;
import com.tordanor.vrs3.reportdefinition.ejb3.dto.ClientWidgetInfoDTO;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class processes a STYLE instant preview for a raw component
 *
 */
public class ComponentRawStyleInstantPreviewClientProcess extends ComponentStyleInstantPreviewClientProcess
{
	private static Log logManager = LogFactory.getLog (ComponentRawStyleInstantPreviewClientProcess.class);

	/**
	 * An internal reference to the raw component representing the re-stylable underlying component 
	 */
	private RawComponent underlyingRawStyleComponent = null;
	
	/**
	 * An internal reference to the raw component representing the instant preview modification being processed
	 * (a deep copy of the raw component supplied)
	 */
	private RawComponent instantPreviewRawComponent = null;
	
	/**
	 * Creates a new instance of the ComponentRawStyleInstantPreviewClientProcess class
	 * 
	 * @param tid the tid identifying this request for tracking purposes
	 * @param widgetType the type of the widget in question
	 * @param clientWidgetInfoDTOMap the map containing widget information for the user's session
	 * @param componentId the id of the component in question
	 * @param componentName the name of the component in question
	 * @param underlyingRawStyleComponent the underlying component whose style is applied
	 * @param instantPreviewRawComponent the raw component being previewed
	 * @throws VermilionFatalException thrown in case a fatal error occurs during construction
	 */
	public ComponentRawStyleInstantPreviewClientProcess (int tid, String widgetType, Map <String, ClientWidgetInfoDTO> clientWidgetInfoDTOMap, String componentId, String componentName,
		RawComponent underlyingRawStyleComponent, RawComponent instantPreviewRawComponent) throws VermilionFatalException
	{
		super (tid, widgetType, clientWidgetInfoDTOMap, componentId, componentName);
		// Deep copies keep the caller's components unchanged when applyULStyle later modifies the
		// preview copy. Null arguments stay null.
		this.underlyingRawStyleComponent = (underlyingRawStyleComponent != null ? underlyingRawStyleComponent.deepClone () : null);
		this.instantPreviewRawComponent = (instantPreviewRawComponent != null ? instantPreviewRawComponent.deepClone () : null);
	}

	/**
	 * Performs the main processing/work involved with the transforming a underlying component into a preview to be 
	 * rendered in the user's session
	 * 
	 * @throws VermilionFatalException thrown in case a fatal error occurs during processing
	 * @throws VermilionNonFatalException thrown in case a non-fatal error occurs during processing
	 */
	@Override
	public void process () throws VermilionFatalException, VermilionNonFatalException
	{
		LoggingHelper.logDebug (logManager, tid, "Entering process()");
		
		// If a underlying component was supplied, apply the style to the raw component
		if (underlyingRawStyleComponent != null)
		{
			// Apply the style to each block in the component
			this.instantPreviewRawComponent.getPrecedingHeading ().applyULStyle (underlyingRawStyleComponent.getPrecedingHeading ());
			// Each block is styled only from its counterpart, so heading, content and caption
			// styles never cross over. When no underlying component was supplied, these calls are
			// skipped and the preview keeps its own styles.
			this.instantPreviewRawComponent.getContent ().applyULStyle (underlyingRawStyleComponent.getContent ());
			this.instantPreviewRawComponent.getCaption ().applyULStyle (underlyingRawStyleComponent.getCaption ());
		}
		
		// Now process the raw component
		String instantPreviewRawComponentXML = instantPreviewRawComponent.getXML ().toString ();
		// The XML is taken after restyling, so it carries the applied styles. initVRS3Style comes
		// before collateReport, which copies the new style onto the preview component. A preview
		// component must have been supplied, since getXML is called on it directly.
		this.initVRS3Style (instantPreviewRawComponentXML);
		this.collateReport ();

		LoggingHelper.logDebug (logManager, tid, "Exiting process()");
	}
}
