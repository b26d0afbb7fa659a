/*
 * Carries a component's overridden result-set XML with its audit fields, and offers two
 * string-to-string XML transforms built with JDOM on a Xerces SAX parser. returnReportFormatXML
 * reshapes a document of fields and Record elements into a Data, Collist and Record layout. It
 * converts date and number cells through MultilingualDateDecimalFormat when a Connection is given.
 * setCompIdInXML stamps a component id onto the first Data element of a VRSDataXML document. Both
 * methods parse with external entities and external DTD loading turned off, and both return their
 * input unchanged on any exception, so a failed transform looks the same as an untouched one.
 */
package com.tordanor.vrs.reportdefinition.biz.data;

import com.tordanor.vrs.common.util.SuperData;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.rg.util.MultilingualDateDecimalFormat;

import java.io.StringReader;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.jdom.xpath.XPath;
import org.xml.sax.InputSource;

public class CompOverrdRstData extends SuperData
{
    private int iCompDefnID;
    private String strResultsetVal;
    private int iModifdByID;
    private int iLockCount;
    /**
     * Read by getDoInsertFlag and written by setDoInserFlag; it is false until set.
     */
    private boolean bInsertValues;
    

    public int getICompDefnID()
    {
        return iCompDefnID;
    }

    public void setICompDefnID(int newICompDefnID)
    {
        this.iCompDefnID = newICompDefnID;
    }

   
    public String getStrResultsetVal()
    {
        return strResultsetVal;
    }

   
    public void setStrResultsetVal(String newStrResultsetVal)
    {
        this.strResultsetVal = newStrResultsetVal;
    }
    
    public int getIModifdByID()
    {
        return iModifdByID;
    }
    
    public void setIModifdByID(int newIModifdByID)
    {
        this.iModifdByID = newIModifdByID;
    }

    public int getILockCount()
    {
        return iLockCount;
    }
    
    public void setILockCount(int newILockCount)
    {
        this.iLockCount = newILockCount;
    }

    public boolean getDoInsertFlag() {
        return bInsertValues;
    }
    
    public void setDoInserFlag(boolean bTmpInsertValues) {
        this.bInsertValues = bTmpInsertValues;
    }
    
    /**
     * @param tid
     * @param con
     * @param strXML
     * @param dstXML xml for fixed fields that may come with the request
     * @return xml data result, or the input xml if it cannot be processed
     */
    public String returnReportFormatXML(int tid, Connection con, String strXML, String dstXML)
    {
	    // The root name picks the mode. A root named vrsdataxml, in any case, is returned as its
	    // serialized children without the root tag, and any other root is rebuilt from scratch. A
	    // null strXML makes the StringReader constructor throw, so the catch returns null.
	    String strRootElement = null;
	    Element eleField = null;
	    Element eleRec = null;
	    Element eleChild = null;
	    String strTemp = null;
	    try
	    {
	        StringReader reader = new StringReader(strXML);
	        InputSource objInputSource = new InputSource(reader);
	        SAXBuilder builder = new SAXBuilder("org.apache.xerces.parsers.SAXParser");
	        // Do not resolve external entities or DTDs
	        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
	        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	        builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	        Document document = builder.build(objInputSource);
	        Element ele = document.getRootElement();
	        strRootElement = ele.getName();
	        if(strRootElement.equalsIgnoreCase("vrsdataxml"))
	        {
	        	XMLOutputter out = new XMLOutputter();
	        	List lst = ele.getChildren();
	        	strTemp = out.outputString(lst);
	        	return strTemp;
	        }
	        StringBuilder strBufRep = new StringBuilder();
	        // compid is written empty and nothing in this method fills it. dstXML is appended
	        // verbatim without encoding, so it must already be well-formed XML.
	        strBufRep.append("<Data compid=\"\">");
	        //append fixed fields xml
		    if (dstXML != null)
		    {
		    	strBufRep.append(dstXML);
		    }
		    strBufRep.append("<Collist>");
		    //we are supposing there may be cases when no data as well
		    List lstFields = XPath.selectNodes(ele, "//fields/field");
		    Iterator itrFields = lstFields.iterator();
		    List<String> dataTypeList = new ArrayList<>();
		    while(itrFields.hasNext())
		    {
		        eleField = (Element)itrFields.next();
		        strBufRep.append("<Col dataType=\"");
		        strBufRep.append(VRMUtility.encodeForXML(eleField.getAttributeValue("type")));
		        dataTypeList.add(eleField.getAttributeValue("type"));
		        strBufRep.append("\">");
		        strBufRep.append(VRMUtility.encodeForXML(eleField.getValue()));
		        strBufRep.append("</Col>");
		    }
		    strBufRep.append("</Collist>");
		    List lstRecs = XPath.selectNodes(ele, "//Record");
		    Iterator itrRec = lstRecs.iterator();
		    int recordId = 0;
		    while(itrRec.hasNext())
		    {
		    	recordId++;
		    	strBufRep.append("<Record id = \"" +recordId+ "\">");
		    	// Types pair with a record's children only by position. If the fields are DateTime
		    	// then Decimal, a record with three children gives DateTime, Decimal, then null,
		    	// so the third cell is written plainly.
		    	Iterator<String> dataTypeIter = dataTypeList.iterator();
		    	eleRec = (Element)itrRec.next();
		    	List lstChildren = eleRec.getChildren();
		    	Iterator itrChild = lstChildren.iterator();
		    	while(itrChild.hasNext())
		    	{
		    	    eleChild = (Element)itrChild.next();
		    	    String dataType = null;
		    	    if (dataTypeIter.hasNext())
		    	    {
		    	    	dataType = dataTypeIter.next();
		    	    }
		    	    // A blank or whitespace-only cell becomes an empty Col with no o attribute,
		    	    // and no conversion is tried.
		    	    if (eleChild.getValue() == null || eleChild.getValue().trim().length() <= 0)
		    	    {
			    	    strBufRep.append("<Col>");
			    	    strBufRep.append("</Col>");
		    	    	continue;
		    	    }
		    	    // Conversion runs only when a Connection is supplied. The o attribute keeps
		    	    // the trimmed original value, and the element text holds the value converted
		    	    // with the en-gb code.
		    	    if (dataType != null &&  dataType.equalsIgnoreCase("DateTime") && con != null)
		    	    {
		    	        strBufRep.append("<Col o=\"" + VRMUtility.encodeForXML(eleChild.getValue().trim()) + "\">");
		    	        String strConvertedVal = MultilingualDateDecimalFormat.dateTimeConversion(tid, con, eleChild.getValue().trim(), "en-gb", null);
			    	    strBufRep.append(VRMUtility.encodeForXML(strConvertedVal));
		    	    }
		    	    else if (dataType != null &&  (dataType.equalsIgnoreCase("Integer") || dataType.equalsIgnoreCase("Decimal")) && con != null)
		    	    {
		    	        strBufRep.append("<Col o=\"" + VRMUtility.encodeForXML(eleChild.getValue().trim()) + "\">");
		    	        String strConvertedVal = MultilingualDateDecimalFormat.decimalConversion(tid, con, eleChild.getValue().trim(), "en-gb", null);
			    	    strBufRep.append(VRMUtility.encodeForXML(strConvertedVal));
		    	    }
		    	    else
		    	    {
			    	    strBufRep.append("<Col>");
			    	    strBufRep.append(VRMUtility.encodeForXML(eleChild.getValue().trim()));
		    	    }
		    	    strBufRep.append("</Col>");
		    	}
		    	strBufRep.append("</Record>");
		    }
		    strBufRep.append("</Data>");
	        return strBufRep.toString();
	    }
	    catch(Exception e)
	    {
	        return strXML;
	    }
    }
    
    /**
     * Sets compid only on the first Data element directly under a root named exactly VRSDataXML,
     * because the XPath is absolute and case-sensitive. If no such element exists, the document is
     * still serialized and returned.
     */
    public String setCompIdInXML(String strInXML, String strCompId)
    {
    	Element eleChild = null;
	    String strOutXML = null;
	    try
	    {
	        StringReader reader = new StringReader(strInXML);
	        InputSource objInputSource = new InputSource(reader);
	        SAXBuilder builder = new SAXBuilder("org.apache.xerces.parsers.SAXParser");
	        // Do not resolve external entities or DTDs
	        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
	        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	        builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	        Document document = builder.build(objInputSource);
	        Element ele = document.getRootElement();
	        List lstGdr = XPath.selectNodes(ele, "/VRSDataXML/Data");
	        Iterator itrRec = lstGdr.iterator();
	    	if(itrRec.hasNext())
	    	{
	    		eleChild = (Element)itrRec.next();
	    		eleChild.setAttribute("compid", strCompId);
	    	}
	    	XMLOutputter xmlOut = new XMLOutputter();
	    	strOutXML = xmlOut.outputString(document);
		    return strOutXML;
	    }
	    catch(Exception e)
	    {
	        return strInXML;
	    }
    }

}
