/*
 * Builds XML text by appending tags, attributes and CDATA sections to a caller-owned StringBuilder
 * or VRSStringBuilder, and parses component XML with SAX. The element helpers compose from smaller
 * ones: openElement is beginTag plus endTag(true), then the value is appended, then closeElement
 * writes the end tag. A caller using beginTag directly must call addAttribute before endTag,
 * because attributes are only valid while the start tag is still open. The remaining methods
 * convert booleans and sequence numbers to text, map strings to list positions, and hand a whole
 * XML string to ComponentDataContentHandler for parsing.
 */
package com.tordanor.vrs.common.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.releasetag.util.XMLUtils;
import com.tordanor.vrs3.reportdefinition.biz.data.DSTInstanceDataSet;
import com.tordanor.vrs.rg.util.ComponentDataContentHandler;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * This class provides utility methods used in the creation
 * and processing of XML strings.
 */
public class ComponentXMLUtility {
	private static Log log = LogFactory.getLog(ComponentXMLUtility.class);
	
	/**
	 * A null value gives an empty element with no CDATA section; otherwise the value is wrapped in
	 * CDATA and not escaped, so tag "name" with "a<b" gives <name><![CDATA[a<b]]></name>.
	 */
	public static void appendCdataElement(StringBuilder sbuf, String tagName, String value) {
	  	  openElement(sbuf, tagName);
	  	  if (value != null) {
	  		  appendCdataVal(sbuf, value);
	  	  }
	  	  closeElement(sbuf, tagName);
		}
	
	public static void appendCdataElement(StringBuilder sbuf, String tagName, String value, boolean useUlStyle) {
  	  openElement(sbuf, tagName, useUlStyle);
  	  if (value != null) {
  		  appendCdataVal(sbuf, value);
  	  }
  	  closeElement(sbuf, tagName);
	}
	
	/**
	 * The value is appended exactly as given, with no escaping, so any markup characters in it
	 * become part of the XML.
	 */
	public static void appendElement(StringBuilder sbuf, String tagName, String value) {
  	  openElement(sbuf, tagName);
  	  if (value != null) {
  		  sbuf.append(value);
  	  }
  	  closeElement(sbuf, tagName);
	}
	public static void appendElement(VRSStringBuilder sbuf, String tagName, String value) {
  	  openElement(sbuf, tagName);
  	  if (value != null) {
  		  sbuf.append(value);
  	  }
  	  closeElement(sbuf, tagName);
	}
	public static void appendElement(StringBuilder sbuf, String tagName, String value, boolean useUlStyle) {
   	  openElement(sbuf, tagName, useUlStyle);
   	  if (value != null) {
   		  sbuf.append(value);
   	  }
   	  closeElement(sbuf, tagName);
	}
	
	public static void openElement(StringBuilder sbuf, String tagName) {
	  	  beginTag(sbuf, tagName);
	  	  endTag(sbuf, true);
	}
	public static void openElement(VRSStringBuilder sbuf, String tagName) {
  	  beginTag(sbuf, tagName);
  	  endTag(sbuf, true);
	}
	public static void singleElement(StringBuilder sbuf, String tagName) {
	  	  beginTag(sbuf, tagName);
	  	  endTag(sbuf, false);
	  }
	
	  /**
	   * The uls attribute is written only when useUlStyle is true, and then always as "Y"; with
	   * false the output is the same as openElement(sbuf, tag).
	   */
	  public static void openElement(StringBuilder sbuf, String tag, boolean useUlStyle) {
	  	  beginTag(sbuf, tag);
	  	  if (useUlStyle) {
	  		  addAttribute(sbuf, "uls", getYN(useUlStyle));
	  	  }
	  	  endTag(sbuf, true);
	 }
	  public static void closeElement(StringBuilder sbuf, String tagName) {
		  sbuf.append("</");
		  sbuf.append(tagName);
		  sbuf.append(">");
	  }
	  public static void closeElement(VRSStringBuilder sbuf, String tagName) {
		  sbuf.append("</");
		  sbuf.append(tagName);
		  sbuf.append(">");
	  }
	  /**
	   * Leaves the start tag unterminated so that addAttribute calls can follow; endTag must be
	   * called afterwards.
	   */
	  public static void beginTag(StringBuilder sbuf, String tagName) {
		  sbuf.append("<");
		  sbuf.append(tagName);
	  }
	  public static void beginTag(VRSStringBuilder sbuf, String tagName) {
		  sbuf.append("<");
		  sbuf.append(tagName);
	  }

	  /**
	   * Only the value is escaped through XMLUtils.escapeXML, not the name; a null value still
	   * writes the attribute as name="".
	   */
	  public static void addAttribute(StringBuilder sbuf, String attrName, String attrVal) {
		  sbuf.append(" ");
		  sbuf.append(attrName);
		  sbuf.append("=\"");
		  if (attrVal != null) {
			  attrVal = XMLUtils.escapeXML(attrVal);
			  sbuf.append(attrVal);
		  }
		  sbuf.append("\"");
	  }
	  public static void addAttribute(VRSStringBuilder sbuf, String attrName, String attrVal) {
		  sbuf.append(" ");
		  sbuf.append(attrName);
		  sbuf.append("=\"");
		  if (attrVal != null) {
			  attrVal = XMLUtils.escapeXML(attrVal);
			  sbuf.append(attrVal);
		  }
		  sbuf.append("\"");
	  }
	  
	  /**
	   * true ends a start tag with ">" for an element that gets content and a closing tag; false
	   * writes "/>" for a self-closing element, as singleElement does.
	   */
	  public static void endTag(StringBuilder sbuf, boolean open) {
		  if (open) {
			  sbuf.append(">");
		  }
		  else {
			  sbuf.append("/>");
		  }
	  }
	  public static void endTag(VRSStringBuilder sbuf, boolean open) {
		  if (open) {
			  sbuf.append(">");
		  }
		  else {
			  sbuf.append("/>");
		  }
	  }

	  public static void appendCdataVal(StringBuilder sbuf, String val) {
		  appendCdataVal(sbuf, val, false);
	  }
	  public static void appendCdataVal(VRSStringBuilder sbuf, String val) {
		  appendCdataVal(sbuf, val, false);
	  }
	  
	  /**
	   * A null val still produces an empty section, <![CDATA[]]>. With retainTrailingSpaces, the
	   * characters that VRMUtility.rtrim removes from the end are counted and the same number of
	   * U+00A0 characters is appended after the trimmed text, so "ab  " becomes "ab" followed by
	   * two U+00A0.
	   */
	  public static void appendCdataVal(StringBuilder sbuf, String val, boolean retainTrailingSpaces) {
		  sbuf.append("<![CDATA[");
		  StringBuilder hardSpaces = null;
		  if (val != null) {
			  String dataVal = val;
			  if (retainTrailingSpaces) {
				  // trailing spaces are replaced by non-breaking spaces
				  dataVal = VRMUtility.rtrim(val);
				  int spaceCount = val.length() - dataVal.length();
				  for (int i = 0; i < spaceCount; i++) {
					  if (hardSpaces == null) {
						  hardSpaces = new StringBuilder("\u00a0");
					  }
					  else {
						  hardSpaces.append("\u00a0");
					  }
				  }
			  }
			  sbuf.append(dataVal);
		  }
		  if (hardSpaces != null) {
			  sbuf.append(hardSpaces);
		  }
		  sbuf.append("]]>");
	  }
	  /**
	   * Follows the same steps as the StringBuilder overload, building the trailing U+00A0 run in
	   * a VRSStringBuilder.
	   */
	  public static void appendCdataVal(VRSStringBuilder sbuf, String val, boolean retainTrailingSpaces) {
		  sbuf.append("<![CDATA[");
		  VRSStringBuilder hardSpaces = null;
		  if (val != null) {
			  String dataVal = val;
			  if (retainTrailingSpaces) {
				  // trailing spaces are replaced by non-breaking spaces
				  dataVal = VRMUtility.rtrim(val);
				  int spaceCount = val.length() - dataVal.length();
				  for (int i = 0; i < spaceCount; i++) {
					  if (hardSpaces == null) {
						  hardSpaces = new VRSStringBuilder("\u00a0");
					  }
					  else {
						  hardSpaces.append("\u00a0");
					  }
				  }
			  }
			  sbuf.append(dataVal);
		  }
		  if (hardSpaces != null) {
			  sbuf.append(hardSpaces);
		  }
		  sbuf.append("]]>");
	  }
	  
	  /**
	   * The wrapper is stripped only when both markers are present; 9 and 3 are the lengths of
	   * "<![CDATA[" and "]]>", so "<![CDATA[x]]>" gives "x". Null or unwrapped input is returned
	   * unchanged.
	   */
	  public static String removeCdataTag(String val) {
		  String retVal = val;
		  if (val != null 
			  && val.startsWith("<![CDATA[")
			  && val.endsWith("]]>")) {
			retVal = val.substring(9, val.length() -3);
		  }
		  else {
			  retVal = val;
		  }
		  
		  return retVal;
	  }
	  
	  public static String getYN(boolean bool) {
		  return bool ? "Y" : "N";
	  }
	  
	  public static int getBooleanAsInt(boolean bool) {
		  return bool ? 1 : 0;
	  }
	  
	  public static String getBooleanAsString(boolean bool) {
		  return bool ? "1" : "0";
	  }
	  
	  /**
	   * Zero and negative numbers both give "x"; 3 gives "3".
	   */
	  public static String getSeqNoVal(int seqNo) {
		  return (seqNo > 0 ? Integer.toString(seqNo) : "x");
	  }
	  
	  /**
	   * Returns a 1-based position and adds val to the list when it is missing, so the list grows
	   * as a side effect. For [a, b] and "c", "c" is appended at index 2 and 3 is returned; a
	   * repeat call also returns 3. A null val returns -1 and leaves the list untouched.
	   */
	  public static int getIndexFromList(List<String> list, String val) {
		  int retVal = -1;
		  if (val != null) {
			  int idx = list.indexOf(val);
			  if (idx < 0) {
				  list.add(val);
				  idx = list.indexOf(val);
			  }
			  retVal = idx + 1;
		  }
		   
		  return retVal;
	  }
	  
	  /**
	   * The value under newAttrName wins; oldAttrName is read only when newAttrName is absent.
	   */
	  public static String getAttrVal(Attributes attr, String newAttrName, String oldAttrName) {
		  String retVal = attr.getValue(newAttrName);
		  if (retVal == null) {
			  retVal =  attr.getValue(oldAttrName);
		  }
		  
		  return retVal;
	  }
	  
	  /**
	   * Parses the whole string in one pass and returns whatever the content handler gathered.
	   * Both SAXException and IOException are logged and rethrown as VermilionFatalException with
	   * code 10, so callers see only that one exception type.
	   */
	  public static DSTInstanceDataSet parseComponentDataXML(String xmlString) throws VermilionFatalException {
			log.debug("Entering parseComponentDataXML()");

			DSTInstanceDataSet componentData = null;
			
			try {
				XMLReader xr = XMLReaderFactory.createXMLReader();
				// do not resolve external entities
				try {
					xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
					xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				}
				catch (SAXException featureEx) {
					log.debug("XML reader does not support disabling external entities: " + featureEx.getMessage());
				}
				ComponentDataContentHandler dataHandler = new ComponentDataContentHandler(xr);
				xr.setContentHandler(dataHandler);
				
				xr.parse(new InputSource(new StringReader(xmlString)));
				componentData = dataHandler.getComponentData();
			}
			catch (SAXException se) {
				log.error("Error parsing component XML: " + se.getMessage(), se);
				throw new VermilionFatalException("Error parsing component XML", 
						10, se);
			}
			catch (IOException ioe) {
				log.error("Error parsing component XML: " + ioe.getMessage(), ioe);
				throw new VermilionFatalException("Error parsing component XML", 
						10, ioe);
			}
			
			log.debug("Exiting parseComponentDataXML()");
			return componentData;
		}
	
}
