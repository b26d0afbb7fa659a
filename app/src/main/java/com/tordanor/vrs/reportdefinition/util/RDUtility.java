/*
 * Merges three separate XML strings (a report preview, a style definition and a data map) into one
 * document. Copies of the style and data map elements are grafted under the first component item
 * of the preview. The result is returned as text, with the common entity escapes turned back into
 * literal characters.
 */
package com.tordanor.vrs.reportdefinition.util;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.xpath.XPath;

/**
 * This class acts as a Utility class for the Report Definition Module.  
 *
 */
public class RDUtility {

	private static Log logManager = LogFactory.getLog(RDUtility.class);

	/**
	 * This method returns Preview XML, Style XML and Data Map XML as a collated XML.
	 * 
	 * @param tid The tenant identifier
	 * @param strPreviewXML The preview XML
	 * @param strStyleXML The style XML
	 * @param strDataMapXML The Data Map XML
	 * @return Returns a collated XML
	 */
	public static String fnCollateXML(int tid, String strPreviewXML, String strStyleXML, String strDataMapXML) {
		Document documentPreview = null;
		Document documentStyle = null;
		Document documentDataMap = null;
		SAXBuilder builder = null;	
		String strReturnXML = null;
		
		SchemaParser schemaParser = new SchemaParser(tid);
		
		try {
			documentPreview = schemaParser.getXmlDocument(strPreviewXML);
			documentStyle = schemaParser.getXmlDocument(strStyleXML);
			documentDataMap = schemaParser.getXmlDocument(strDataMapXML);
			XPath pathTable = XPath.newInstance("/Report/SecList/Section/ComList/Item");		
			XPath pathStyle = XPath.newInstance("//Style");
			XPath pathDataMap = XPath.newInstance("/DataMap");
			Element elementTable = (Element)pathTable.selectSingleNode(documentPreview);
			Element elementStyle = (Element)pathStyle.selectSingleNode(documentStyle);
			Element elementDataMap = (Element)pathDataMap.selectSingleNode(documentDataMap);
			// Clones are added because a JDOM element that is still attached to its source
			// document cannot be given a second parent.
			elementTable.addContent((Element)elementStyle.clone());
			elementTable.addContent((Element)elementDataMap.clone());
			strReturnXML = schemaParser.docToString(documentPreview);
			// &lt; and &gt; are unescaped before &amp;, so "&amp;lt;" ends up as "&lt;", not "<".
			strReturnXML = strReturnXML.replaceAll("&lt;", "<");
			strReturnXML = strReturnXML.replaceAll("&gt;", ">");
			strReturnXML = strReturnXML.replaceAll("&amp;", "&");			

		} catch(Exception e) {
			// Any failure, including a missing Item, Style or DataMap node, is only logged, and
			// the method then returns null.
			logManager.error("Exception in fnCollateXML(). Error Message:" + e.getMessage(), e);
		}
		return strReturnXML;
	}
}
