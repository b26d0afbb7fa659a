/*
 * Carries one component definition's overridden result set: the XML text, the definition ID, the
 * modifying user, a lock count and an insert flag. It also has two helpers that rewrite report XML
 * with JDOM. returnReportFormatXML turns field-and-record XML into a Data/Collist/Record string,
 * converting date-time and numeric cells for the default language when a connection is given.
 * setCompIdInXML stamps a component ID onto the first Data element. Both helpers parse with the
 * same Xerces-backed SAXBuilder setup and return their input unchanged if anything throws, so
 * callers cannot tell a failure from a pass-through. Neither method reads or writes the object's
 * fields.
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

/**
 * This data stores the information for overridden resultsets of a component definition.
 */
public class CompOverrdRstData extends SuperData
{
	private int iCompDefnID;
	private String strResultsetVal;
	private int iModifdByID;
	private int iLockCount;
    /**
     * Defaults to false. It is reached through getDoInsertFlag and setDoInserFlag, whose names
     * differ from the field's name.
     */
    private boolean bInsertValues;
    
   
	/**
	 * @return Returns the iCompDefnID
	 */
	public int getICompDefnID()
	{
		return iCompDefnID;
	}
	/**
	 * @param newICompDefnID The iCompDefnID to set.
	 */
	public void setICompDefnID(int newICompDefnID)
	{
		this.iCompDefnID = newICompDefnID;
	}
	/**
	 * @return Returns the strResultsetVal.
	 */
	public String getStrResultsetVal()
	{
		return strResultsetVal;
	}
	/**
	 * @param newStrResultsetVal The strResultsetVal to set.
	 */
	public void setStrResultsetVal(String newStrResultsetVal)
	{
		this.strResultsetVal = newStrResultsetVal;
	}
	/**
	 * @return Returns the iModifdByID.
	 */
	public int getIModifdByID() {
		return iModifdByID;
	}
	/**
	 * @param newIModifdByID The iModifdByID to set.
	 */
	public void setIModifdByID(int newIModifdByID) {
		this.iModifdByID = newIModifdByID;
	}
	/**
	 * @return Returns the iLockCount.
	 */
	public int getILockCount()
	{
		return iLockCount;
	}
	/**
	 * @param newILockCount The iLockCount to set.
	 */
	public void setILockCount(int newILockCount)
	{
		this.iLockCount = newILockCount;
	}
	/**
	 * @return Returns the bInsertValues.
	 */
	public boolean getDoInsertFlag() 
	{
		return bInsertValues;
	}
	/**
	 * @param bTmpInsertValues The bInsertValues to set.
	 */
	public void setDoInserFlag(boolean bTmpInsertValues) 
	{
		this.bInsertValues = bTmpInsertValues;
	}
	
	/**
	 * dstXML is appended raw, without encoding, right after the opening Data tag, and is skipped
	 * when null. tid and con are used only by the conversion helpers, and con decides whether
	 * conversion happens at all.
	 */
	public String returnReportFormatXML(int tid, Connection con, String strXML, String dstXML)
	{
		String strRootElement = null;
		Element eleField = null;
		Element eleRec = null;
		Element eleChild = null;
		String strTemp=null;
		
        try
        {
        	
        	// Looked up once per call, so every converted cell in that call uses the same language
        	// code.
        	String languageCode = VRMUtility.getDefaultLanguageCode();
             
            // Construct an input source XML
            StringReader reader = new StringReader(strXML);
            InputSource objInputSource = new InputSource(reader);
            
            // Create a new SAX builder
            SAXBuilder builder = new SAXBuilder("org.apache.xerces.parsers.SAXParser"); 
            // Do not resolve external entities or DTDs
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

            // Create the document for report format xml content
            Document document = builder.build(objInputSource);
            
            Element ele = document.getRootElement();
            strRootElement = ele.getName();
            // A root named vrsdataxml, in any letter case, is treated as already in output form.
            // Its children are serialized back to back with no wrapping root, and no conversion
            // runs.
            if(strRootElement.equalsIgnoreCase("vrsdataxml"))
            {
            	 XMLOutputter out = new XMLOutputter();
            	 List lst = ele.getChildren();
            	 strTemp = out.outputString(lst);                
                 return strTemp;
               
            }
            
            StringBuilder strBufRep = new StringBuilder();
            
            strBufRep.append("<Data compid=\"\">");
            
            if (dstXML != null) {
            	strBufRep.append(dstXML);
            }
            
            strBufRep.append("<Collist>");
            // The leading // searches the whole document, so field elements under any fields
            // element, at any depth, become columns in document order.
            List lstFields =XPath.selectNodes(ele,"//fields/field");
             
            Iterator itrFields = lstFields.iterator();
            List<String> dataTypeList = new ArrayList<String>();
			while (itrFields.hasNext()) {
				eleField = (Element) itrFields.next();
				strBufRep.append("<Col dataType=\"");
					strBufRep.append(VRMUtility.encodeForXML(eleField.getAttributeValue("type")));
					// Keeps the types in column order so that each record's cells can be matched
					// to them by position in the loop below.
					dataTypeList.add(eleField.getAttributeValue("type"));
					strBufRep.append("\">");
				strBufRep.append(VRMUtility.encodeForXML(eleField.getValue()));
				strBufRep.append("</Col>");
			}
			
            strBufRep.append("</Collist>");
            
            List lstRecs = XPath.selectNodes(ele,"//Record");
            
            Iterator itrRec = lstRecs.iterator();         
            // Record ids count from 1 in document order, so the third Record found gets id 3.
            int recordId = 0;
            while(itrRec.hasNext())
            {
            	recordId++;
            	strBufRep.append("<Record id = \""+recordId+"\">");	
            	// A fresh type iterator for each record pairs the n-th child with the n-th field.
            	// Children beyond the field count get a null type and fall through to the
            	// plain-text branch.
            	Iterator<String> dataTypeIter=dataTypeList.iterator();
                eleRec = (Element)itrRec.next();
                // Every child element counts as a cell whatever its name, so an extra or reordered
                // child shifts the pairing of types for the cells after it.
                List lstChildren = eleRec.getChildren();                
                Iterator itrChild = lstChildren.iterator();
				while (itrChild.hasNext()) {
					eleChild = (Element) itrChild.next();
					String dataType=null;
					if(dataTypeIter.hasNext()){
					  dataType=dataTypeIter.next();
					}
					// A cell that is blank after trimming becomes an empty Col with no o attribute
					// and no conversion.
					if (eleChild.getValue() != null&& eleChild.getValue().trim().length() > 0) {
						// Type names match case-insensitively. Without a connection, DateTime,
						// Integer and Decimal cells are copied trimmed, like text. A converted
						// cell keeps the trimmed original in the o attribute and puts the
						// converted text in its content, both XML-encoded.
						if (dataType != null && dataType.equalsIgnoreCase("DateTime") && con != null) {
								strBufRep.append("<Col o=\""
										+ VRMUtility.encodeForXML(eleChild.getValue().trim()) + "\">");
									String strConvertedVal= MultilingualDateDecimalFormat.dateTimeConversion(tid, con, eleChild.getValue().trim(), languageCode, null);
									strBufRep.append(VRMUtility.encodeForXML(strConvertedVal));
						} else if (dataType != null
								&& (dataType.equalsIgnoreCase("Integer") || dataType
										.equalsIgnoreCase("Decimal"))
								&& con != null) {
								strBufRep.append("<Col o=\""
										+ VRMUtility.encodeForXML(eleChild.getValue().trim()) + "\">");
									String strConvertedVal = MultilingualDateDecimalFormat.decimalConversion(tid, con, eleChild.getValue().trim(), languageCode, null);
									strBufRep.append(VRMUtility.encodeForXML(strConvertedVal));
						} else {
							strBufRep.append("<Col>"); // to include the element
														// values along with
														// <col> tag in the
														// generated XML.
							strBufRep.append(VRMUtility.encodeForXML(eleChild
									.getValue().trim()));
						}
						strBufRep.append("</Col>");
					} else {
						 strBufRep.append("<Col>");
				         strBufRep.append("</Col>");
					}
				}
            	
            	strBufRep.append("</Record>");
            }
            
            strBufRep.append("</Data>");
            
            return strBufRep.toString();

       }
       catch(Exception e)
       {       
	     // Any parse, XPath or conversion failure returns strXML unchanged, so a single bad cell
	     // discards the whole conversion.
	     return strXML;
       } 
     }
	
	/***
	 * Sets the compid attribute of the first /VRSDataXML/Data element in the xml.
	 * 
	 * @param strInXML The xml which is to be inserted with Component Id
	 * @param strCompId Component Id
	 * @return --Modified xml having component id
	 * 
	 */
	public String setCompIdInXML(String strInXML, String strCompId)
	{
		
		Element eleChild = null;	
		String strOutXML = null;
		
		try 
	    {
			// Construct an input source XML
	        StringReader reader = new StringReader(strInXML);
	        // A null strInXML makes the StringReader constructor throw, which lands in the catch
	        // and returns the input.
	        InputSource objInputSource = new InputSource(reader);
	        
	        // Create a new SAX builder
	        SAXBuilder builder = new SAXBuilder("org.apache.xerces.parsers.SAXParser"); 
	        // Do not resolve external entities or DTDs
	        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
	        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	        builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

	        // Create the document for report format xml content
	        Document document = builder.build(objInputSource);
	        
	        Element ele = document.getRootElement();
	       
	        // The absolute path matches only when the root is named VRSDataXML, case-sensitively.
	        // Otherwise nothing is set, but the document is still serialized and returned.
	        List lstGdr =XPath.selectNodes(ele,"/VRSDataXML/Data");
	        
            Iterator itrRec = lstGdr.iterator();
            
            if(itrRec.hasNext())
            {
		    	eleChild = (Element)itrRec.next();
		    	eleChild.setAttribute("compid",strCompId);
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
