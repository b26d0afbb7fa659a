/*
 * Builds an instant preview for a raw component. The constructor runs the base setup, which loads
 * the preview report, data and data map for the widget type. It then keeps its own deep clone of
 * the given component. process() passes the clone's XML to initVRS3Style() as the style source and
 * then calls collateReport(), which puts the parsed style on the report's single component.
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
 * Instant preview client process for raw components
 * 
 */
public class RawStyleInstantPreviewClientProcess extends StyleInstantPreviewClientProcess {
	
	private static Log logManager = LogFactory.getLog(RawStyleInstantPreviewClientProcess.class);
	
	/**
	 * Set once in the constructor, and null when the constructor receives null.
	 */
	private RawComponent instantPreviewRawComponent = null;
	
	/**
	 * Constructor, call super constructor
	 * @param tid
	 * @param widgetType
	 * @param clientWidgetInfoDTOMap
	 * @param userLanguageCode
	 * @param userId
	 * @param instantPreviewRawComponent
	 * @throws VermilionFatalException
	 */
	public RawStyleInstantPreviewClientProcess(int tid, String widgetType, 
			Map<String, ClientWidgetInfoDTO> clientWidgetInfoDTOMap, String userLanguageCode, int userId,
			RawComponent instantPreviewRawComponent) throws VermilionFatalException {
		super(tid, widgetType, clientWidgetInfoDTOMap, userLanguageCode, userId);
		
		// RawComponent is always cloned
		this.instantPreviewRawComponent = (instantPreviewRawComponent != null)? instantPreviewRawComponent.deepClone() : null;
	}

	/**
	 * Call instant preview methods
	 * Please check super class for more information
	 * @throws VermilionFatalException
	 */
	@Override
	public void process() throws VermilionFatalException, VermilionNonFatalException {
		LoggingHelper.logDebug(logManager, tid, "Entering process()");
		String instantPreviewRawComponentXML = instantPreviewRawComponent.getXML().toString();
		// Parsing must come before collateReport(), which copies vrs3Style onto the preview
		// component; in the reverse order the component would receive a null style.
		initVRS3Style(instantPreviewRawComponentXML);
		collateReport();
		LoggingHelper.logDebug(logManager, tid, "Exiting process()");
	}	
}
