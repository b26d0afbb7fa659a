/*
 * Builds a STYLE instant preview for one chart-like component. It merges four caller-supplied
 * property tables into one set of overrides, writes them into the widget's style document, then
 * runs the inherited style and collate steps. The merge applies three layers in order: default
 * style values, then component style values, then only those component values whose check entry is
 * "0". A later layer wins on a shared key. All four tables are copied at construction, and the
 * merge writes into the copied styleWidgetProperties table, so after process that table holds the
 * merged result.
 */
package com.tordanor.vrs.rg.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.reportdefinition.util.SchemaParser;
import com.tordanor.vrs3.common.ejb3.utility.LoggingHelper;
import com.tordanor.vrs3.reportdefinition.ejb3.dto.ClientWidgetInfoDTO;

import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Document;
import org.jdom.output.XMLOutputter;

/**
 * This class processes a STYLE instant preview for a component whose style properties are overridden
 * by the supplied style and component property values
 *
 */
public class ComponentChartOtherStyleInstantPreviewClientProcess extends ComponentStyleInstantPreviewClientProcess
{
	private static Log logManager = LogFactory.getLog (ComponentChartOtherStyleInstantPreviewClientProcess.class);

	/**
	 * An internal hashtable containing properties keys and their context dependent values
	 */
	protected Hashtable<String, String> componentWidgetCheck = null;
	
	/**
	 * An internal hashtable containing properties and their values to be overridden
	 */
	protected Hashtable<String, String> componentWidgetChart = null;
	
	/**
	 * An internal hashtable containing properties and their default style values to be overridden
	 */
	protected Hashtable<String, String> styleWidgetProperties = null;
	
	/**
	 * An internal hashtable containing properties and their style values to be overridden
	 */
	protected Hashtable<String, String> componentStyleWidgetProperties = null;
	
	/**
	 * Creates a new instance of the ComponentChartOtherStyleInstantPreviewClientProcess class
	 * 
	 * @param tid the tid identifying this request for tracking purposes
	 * @param widgetType the type of the widget in question
	 * @param clientWidgetInfoDTOMap the map containing widget information for the user's session
	 * @param componentId the id of the component in question
	 * @param componentName the name of the component in question
	 * @param componentWidgetCheck the widget properties and their context dependent values to be overridden
	 * @param componentWidgetChart the widget properties and their component based values to be overridden
	 * @param styleWidgetProperties the widget properties and their default style values to be overridden
	 * @param componentStyleWidgetProperties the widget properties and their component style values to be overridden
	 * @throws VermilionFatalException thrown in case a fatal error occurs during processing
	 */
	public ComponentChartOtherStyleInstantPreviewClientProcess (int tid, String widgetType, Map <String, ClientWidgetInfoDTO> clientWidgetInfoDTOMap, String componentId, String componentName,
		Hashtable<String, String> componentWidgetCheck, Hashtable<String, String> componentWidgetChart, Hashtable<String, String> styleWidgetProperties,
		Hashtable<String, String> componentStyleWidgetProperties) throws VermilionFatalException
	{
		super (tid, widgetType, clientWidgetInfoDTOMap, componentId, componentName);
		// Each table is copied so the merge in process, which writes into styleWidgetProperties,
		// never alters the caller's tables. Null arguments stay null.
		this.componentWidgetCheck = (componentWidgetCheck != null ? new Hashtable<String, String> (componentWidgetCheck) : null);
		this.componentWidgetChart = (componentWidgetChart != null ? new Hashtable<String, String> (componentWidgetChart) : null);
		this.styleWidgetProperties = (styleWidgetProperties != null ? new Hashtable<String, String> (styleWidgetProperties) : null);
		this.componentStyleWidgetProperties = (componentStyleWidgetProperties != null ? new Hashtable<String, String> (componentStyleWidgetProperties) : null);
	}
		
	/**
	 * Performs the main processing/work involved with transforming the widgetChart property values passed into a
	 * preview chart component to be rendered in the user's session
	 * 
	 * @throws VermilionFatalException thrown in case a fatal error occurs during processing
	 * @throws VermilionNonFatalException thrown in case a non-fatal error occurs during processing
	 */
	@Override
	public void process () throws VermilionFatalException, VermilionNonFatalException
	{
		// The merge order below decides precedence. Take a key K with style value "a", component
		// style value "b" and component value "c". If K's check is "0", collateXML first sets K to
		// "b" and then to "c", so the preview uses "c". If K's check is "1", "c" is dropped and
		// "b" is used. If styleWidgetProperties is null, both collateXML calls return null.
		LoggingHelper.logDebug (logManager, tid, "Entering process()");
			
		// Keep only the component property values whose check value marks them as overridden
		Hashtable<String, String> componentWidgetOverriddenProperties = checkPropValues (componentWidgetCheck, componentWidgetChart);
		
		// Get the style info for the chart
		Hashtable<String, String> referenceStylesOverriddenProperties = collateXML (styleWidgetProperties, componentStyleWidgetProperties);
		
		// Add the overrides
		Hashtable<String, String> componentStyleOverriddenProperties = collateXML (referenceStylesOverriddenProperties, componentWidgetOverriddenProperties);
				
		// Now the XML from the <Tag>values</Tag> needs to be converted to 
		// <Tag val="values"></Tag> format. And pass to initVRS3Style.
		SchemaParser schemaParser = new SchemaParser (tid);
		// The merged overrides are applied to this document, and the updated document is
		// serialized below.
		Document documentStyle = clientWidgetInfoDTO.getWidgetStyleDocument ();
		
		// Apply the overrides
		documentStyle = schemaParser.updateValInXMLDoc (documentStyle, componentStyleOverriddenProperties);
		
		// Now convert it to a String
		XMLOutputter xmlOutputter = new XMLOutputter ();
		String styleXML = xmlOutputter.outputString (documentStyle.getRootElement ());
		// These passes undo the escaping XMLOutputter applied to text. &amp; is handled last, so
		// an escaped &amp;lt; ends as &lt; and not <.
		styleXML = styleXML.replaceAll ("&lt;", "<");
		styleXML = styleXML.replaceAll ("&gt;", ">");
		styleXML = styleXML.replaceAll ("&amp;", "&");
		// The style must be initialised before collateReport, because the base collateReport
		// copies vrs3Style and vrs3DataMap onto the first report component.
		LoggingHelper.logDebug (logManager, tid, "##########" + styleXML + "###############");
		
		// Instantiate the style
		this.initVRS3Style (styleXML);

		// Collate the report details
		this.collateReport ();

		LoggingHelper.logDebug (logManager, tid, "Exiting process()");
		
	}
	
	/**
	 * Returns the values from htbValuesSession whose key has the check value "0" in htbCheckValuesSession
	 * @param htbCheckValuesSession
	 * @param htbValuesSession
	 * @return htbModValue
	 */
	private Hashtable<String, String> checkPropValues (Hashtable<String, String> htbCheckValuesSession, Hashtable<String, String> htbValuesSession)
	{
		// A new table is always returned, and it is empty when either argument is null, so callers
		// never receive null.
		Hashtable<String, String> htbModValue = new Hashtable<String, String> ();
		
		if (htbCheckValuesSession != null && htbValuesSession != null)
		{
			String strKeyValue = null;		
			Set<String> setKeys = htbCheckValuesSession.keySet ();
			for (String strKeys : setKeys)
			{
				// Keys of the check table drive the loop. A check value of "0" selects the key and
				// any other value leaves it out. A Hashtable holds no null values, so get on a key
				// taken from its own key set never returns null.
				if (htbCheckValuesSession.get (strKeys).equals ("0"))
				{
		            strKeyValue = htbValuesSession.get (strKeys);
		            // A checked key with no entry in the values table is skipped rather than
		            // stored, since a Hashtable rejects null values.
		            if (strKeyValue != null)
		            {
		            	htbModValue.put (strKeys, strKeyValue);
		            }
				}
			}
		}
		
		return htbModValue;
	}
	
	/**
	 * This method will collate the incoming Properties into the base style properties
	 * @param htbDefault
	 * @param htbModified
	 * @return htbDefault
	 */
	private Hashtable<String, String> collateXML (Hashtable<String, String> htbDefault, Hashtable<String, String> htbModified)
	{
		// The method writes into htbDefault itself and returns that same object. With htbDefault
		// null the result is null; with htbModified null, htbDefault comes back unchanged.
		if (htbDefault != null && htbModified != null)
		{
			String strKeyValue = null;
			Set<String> setModKeys = htbModified.keySet ();
			for (String strModKeys : setModKeys)
			{
				strKeyValue = htbModified.get (strModKeys);
				// put replaces any existing entry, so on a shared key the value from htbModified
				// wins.
				htbDefault.put (strModKeys, strKeyValue);
			}
		}
		
		return htbDefault;
	}

}
