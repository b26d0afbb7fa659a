/*
 * Parses XML text and tenant files into JDOM documents, and moves widget property values between
 * those documents and string tables keyed by two-level paths such as /Group/Prop. One builder, set
 * up in the constructor with the Xerces driver and external entities turned off, and one outputter
 * serve every call. getWidgetDefProps flattens a document into a table. updateValInXMLDoc and
 * modifyHashTable write table values back: plain text becomes CDATA, other values become text or
 * child elements. collateWidgetProperties merges two tables and applies them to the base file that
 * baseWidgetDoc loads.
 */
package com.tordanor.vrs.reportdefinition.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.FilePropertyManager;
import com.tordanor.vrs.common.util.TenantConfigUtility;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.core.biz.bd.CoreBD;

import java.io.IOException;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.CDATA;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Text;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.jdom.xpath.XPath;
import org.xml.sax.InputSource;

/**
 * This class parses the XML Using SAX Parser and returns the JDOM Doc object
 *
 */

public class SchemaParser 
{

    /**
     * Tenant id passed to FilePropertyManager, TenantConfigUtility and CoreBD.loadTextFile, so
     * every file this instance loads comes from that tenant's settings and directories.
     */
    private int tid;
    private static final String DEFAULT_SAX_DRIVER_CLASS = "org.apache.xerces.parsers.SAXParser";                                     
    private SAXBuilder builder = null;
    private String saxDriverClass = null;
    /**
     * Built with default settings, so output is not indented; getWidgetDefProps, docToString and
     * eleToString all format through this one instance.
     */
    private XMLOutputter output = null;
    private Log logManager = LogFactory.getLog(SchemaParser.class);
    
    public SchemaParser(int tid)
    {
        this.tid = tid;
        saxDriverClass = DEFAULT_SAX_DRIVER_CLASS;
        builder = new SAXBuilder(saxDriverClass);
        // The builder keeps one underlying parser between builds. Every parse in this class goes
        // through it, including the probes inside the update methods, and setNonValidating changes
        // its features for later builds.
        builder.setReuseParser(true);
        // Do not resolve external entities
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        output = new XMLOutputter();
    }

    /**
     * This method creates Jdom Doc object
     * @param strInputData
     * @return Document - Jdom Doc object
     * @throws JDOMException 
     * @throws IOException    */
    
    public Document getXmlDocument(String strInputData) throws JDOMException, IOException
    {
          // Throws JDOMException when the text is not well-formed. updateValInXMLDoc and
          // modifyHashTable rely on this to tell markup values from plain text.
          return (builder.build(new InputSource(new StringReader(strInputData))));          
    }
    
    /**
     * Writes each table value into the element its key points at and returns the same document,
     * changed in place. A key is a path below the root without the root's name; for example, root
     * Style and key /Font/Size select Style/Font/Size. A key whose path cannot be compiled or
     * matches nothing is logged or skipped and changes nothing. A null table returns the document
     * untouched.
     */
    public Document updateValInXMLDoc(Document doc, Hashtable<String, String> htbTempWidget)
    {
            String strRoot = doc.getRootElement().getName();
            String strValue = "";
            String strTemp = "";
            String strKey = "";
            XPath path = null;
            Element e = null;
            List lst = null;
            Enumeration<String> enumXpathVal = null;
            
            if (htbTempWidget != null)
            {
            	enumXpathVal = htbTempWidget.keys();            	
            	while (enumXpathVal.hasMoreElements()) {
            		
                        strTemp = enumXpathVal.nextElement();
                        strKey = strRoot + strTemp;
                        strValue =  htbTempWidget.get(strTemp);
                        // Only one trailing CR LF pair is removed, so "12" followed by CR LF
                        // becomes "12". A Hashtable holds no null values, so strValue is never
                        // null here.
                        if(strValue.endsWith("\r\n"))
                        {
                            if (logManager.isInfoEnabled())
                                   logManager.info(strKey + " has rogue trailer values in " + strValue + ".");
                            strValue = strValue.substring(0, strValue.length() - 2);
                         }                                    
                                                   
                        path = null;
                        try {
                        	path = XPath.newInstance( strKey );
                        } catch(JDOMException jdomException) {
                        	logManager.error("The following node is absent in the XML " + strKey, jdomException);
                        }
                        
                        if (path != null) {
                                    lst = null;
                                    try {
                                                // The list only decides whether to continue. An
                                                // empty list still passes, and selectSingleNode
                                                // below then returns null, so nothing changes.
                                                lst = path.selectNodes( doc );
                                    }catch(JDOMException jdomExceptionLst){
                                                    logManager.error("There is no node as such in the XML Document " + strKey, jdomExceptionLst);                                                                         
                                    } catch(Exception exc) {
                                                    logManager.error("Exception occured=>"+exc.toString());
                                    }
                                    if( lst != null ) {
                                            try {
                                                    // Only the first matching element is updated, even
                                                    // when the path matches several.
                                                    e = (Element)path.selectSingleNode( doc );
                                                    
                                                    if( e != null ) {
                                                    	
                                                    	// The element's old children and text are dropped
                                                    	// before the new value goes in.
                                                    	e.removeContent();
                                                    	// If the widget is Default Color Selection, handle it differently
                                                    	if (strKey.equalsIgnoreCase("style/default/colors")) {
                                                    		
                                                    		// If the value is not well-formed, this throws
                                                    		// before any child is added. The catch below then
                                                    		// leaves the element empty, because its content was
                                                    		// already removed.
                                                    		Document tempDoc = getXmlDocument("<doc>" + strValue + "</doc>");
                                                    		Element eleColors = tempDoc.getRootElement();
                                                    		Iterator itrTempColors = eleColors.getChildren().iterator();
                                                    		Element eleColor = null;
                                                    		
                                                    		while (itrTempColors.hasNext()) {
                                                    			
                                                    			// The clone has no parent, so it can be attached to
                                                    			// the target document while the temporary document
                                                    			// is dropped.
                                                    			eleColor = (Element)((Element)itrTempColors.next()).clone();
                                                    			e.addContent(eleColor.detach());
                                                    			
                                                    		}
                                                    		tempDoc = null;
                                                    		eleColors = null;
                                                    		
                                                    	} else {
                                                    		
                                                    		// Added as a text node, so any markup in the value
                                                    		// is escaped when the document is written out.
                                                    		e.addContent(strValue); 
                                                    		
                                                    	}
                                                    
                                                        try {
                                                        
                                                	        // The value is parsed again inside a root wrapper. A
                                                	        // value with no child elements, such as 12, or one
                                                	        // that fails to parse, such as a < b, counts as
                                                	        // plain text, and the content becomes one CDATA
                                                	        // section. A value such as <b>x</b> keeps the
                                                	        // content added above.
                                                	        Document eleDoc = getXmlDocument("<root>" + strValue + "</root>");
                                                	        if (eleDoc.getRootElement().getChildren().size() == 0) {
                                                	        	e.removeContent();
                                                	        	CDATA cData = new CDATA(strValue);
                                                	        	e.addContent(cData);
                                                	        }
                                                	        
                                                        } catch (Exception domE) {
                                                        	
                                                        	e.removeContent();
                                                        	CDATA cData = new CDATA(strValue);
                                                        	e.addContent(cData);
                                                        	
                                                        }
                                                    	
                                                    }
                                            } catch(JDOMException jdomExcElement) {
                                                    logManager.error("There is no element in the node " + strKey, jdomExcElement);
                                            } catch (IOException ioe) {
                                            		logManager.error("Error converting string to doc for element " + strKey, ioe);
                                            }
                                    }               
                        }
                        
                      }
            }
            
            return (doc);
    }
    
    /**
     * Flattens the root's grandchildren into a table keyed /Child/Grandchild; for example, root
     * Style with Font holding Size gives key /Font/Size. Each key is resolved again by XPath from
     * the root, so when two siblings share a name their keys are equal and the first element's
     * value is stored. A grandchild with element children is serialized with all its content,
     * while a leaf gives its text unescaped. These keys are the format that updateValInXMLDoc and
     * collateWidgetProperties take.
     */
    public Hashtable<String, String> getWidgetDefProps(Document doc)
    {
            String strRoot = doc.getRootElement().getName();
            String strValue = "";
            String strTemp = "";
            String strKey = "";
            XPath path = null;
            Element e = null;
          Element eleChildren = null;
          Iterator iteratorChild = null;
          String strGrandChild = null;
                Hashtable<String, String> htbProps = new Hashtable<String, String>();
                
                Element eleRoot = doc.getRootElement();

       Iterator iterator = eleRoot.getChildren().iterator();
       
           while ( iterator.hasNext() ) {
        	   
        	   eleChildren = (Element) iterator.next();        	   
        	   strTemp = "/" + eleChildren.getName();
        	   
        	   
        	   iteratorChild = eleChildren.getChildren().iterator();
        	   
        	   while (iteratorChild.hasNext()) {
        		   Element eleGrandChild = (Element) iteratorChild.next();        		   
        		   strGrandChild = "/" + eleGrandChild.getName();
        		   
        		   strKey = strTemp + strGrandChild;
        		   if (logManager.isDebugEnabled()) {
        			   logManager.debug("strKey ***  " + strKey);
        		   }

        		   path = null;
                   try {
                     path = XPath.newInstance(strRoot + strKey);
                   } catch(JDOMException jdomException) {
                     logManager.error("The following node is absent in the XML " + strKey, jdomException);
                   }
                   
                   if (path != null) {
                	   
                       try {
                           e = (Element)path.selectSingleNode( doc );
                                                          
                           if( e != null ) {
                        	   
                        	   // Deeper levels are kept as serialized XML, with text and child
                        	   // elements together.
                        	   if (e.getChildren().size() > 0) {
                        		   List childList = e.getContent();
                        		   strValue = output.outputString(childList);
                        	   } else {
                        		   		   // getValue joins all text, CDATA included, so values
                        		   		   // stored as CDATA by the update methods read back as
                        		   		   // their plain text.
                        		   		   Text t = new Text(e.getValue());
                        		   		   strValue = output.outputString(t);
			                       		   // The outputter escapes <, > and &, and these
			                       		   // replacements undo that. &amp; is replaced last, so
			                       		   // text holding a literal &lt; is written as &amp;lt;
			                       		   // and ends up as &lt; again.
			                       		   strValue = strValue.replaceAll("&lt;","<");
			                			   strValue = strValue.replaceAll("&gt;",">");
			                			   strValue = strValue.replaceAll("&amp;","&");
                        			   }  
                        	   
                        	   htbProps.put(strKey,strValue);                                                            
                           }
         
                       } catch(JDOMException jdomExcElement) {
                                logManager.error("There is no element in the node " + strKey, jdomExcElement);
                       }
                       
                   }

        	   }

        	   
           }
           
            
            return (htbProps);
    }

    /**
     * This method creates xmldocument object for reading an xml file.
     * @param xmlFilePath - XMl file path.
     * @return Document - Doc object
     * @throws VermilionFatalException 
     */
    
    public Document xmlFileDoc(String xmlFilePath) throws VermilionFatalException
    {
        // Loads the file text through CoreBD.loadTextFile for this tenant and parses it with the
        // shared builder. Every failure is wrapped in VermilionFatalException: 14002 for a
        // malformed URL, 15002 for an I/O error, and 15006 for both parse errors and a
        // VermilionNonFatalException from the load.
        Document schemaDoc = null;
     
        try
        {
        	if (logManager.isInfoEnabled())
        	    logManager.info ("SchemaParser.xmlFileDoc reading file " + xmlFilePath);
        	
        	StringReader reader = new StringReader(CoreBD.loadTextFile(tid, xmlFilePath));
        	InputSource objInputSource = new InputSource(reader);
        	schemaDoc = builder.build(objInputSource);
        	
        	return schemaDoc;
        } 
        catch ( MalformedURLException me ) 
        {
        	logManager.error( "Malformed URLException thrown in xmlFileDoc(). " + me.toString() );
            throw new VermilionFatalException(me.getMessage(),14002);             
        } 
        catch ( IOException ioe )
        {                
            logManager.error( "IOException thrown. " + ioe.toString() );
            throw new VermilionFatalException(ioe.getMessage(),15002);
        } 
        catch ( JDOMException jdome ) 
        {               
        	logManager.error( "JDOMException thrown. " + jdome.toString() );
            throw new VermilionFatalException (jdome.getMessage(),15006);
        }
        catch ( VermilionNonFatalException vnfe )
        {               
        	logManager.error( "VermilionNonFatalException thrown. " + vnfe.toString() );
            throw new VermilionFatalException (vnfe.getMessage(),15006);
        }
    }
        /**
         * This method returns a JDOM Doc contains the Base XMl for the Required Widget Type
         * @param strWidgType
         * @return Document - Doc object
         * @throws VermilionFatalException
         */
            public Document baseWidgetDoc(String strWidgType) throws VermilionFatalException
            {
            
            	 // The file path joins ROOT_DATA_PATH, the tenant directory prefix and the
            	 // STYLE_XML_FILE value with concatenateFilePathComponents. The widget type and
            	 // .xml are appended straight to the property value, so no separator is added
            	 // before the type.
            	 String rootPath = FilePropertyManager.getProperty(tid,
                         "ROOT_DATA_PATH", "VRSGlobal.properties");
            	 String tenancyPrefix = TenantConfigUtility.getTenancySpecificDirectoryPrefix(tid);
                 String path = FilePropertyManager.getProperty(tid, "STYLE_XML_FILE",
                         "/config/VRSLocal.properties") + strWidgType + ".xml";
                 String fileURL = VRMUtility.concatenateFilePathComponents(rootPath, tenancyPrefix, path);
     
                if (logManager.isInfoEnabled())
                {
                        logManager.info("Using fileURL: [" + fileURL + "]");
                }
                
                return xmlFileDoc(fileURL);
     
           }
            
            /**
             * This method is used to get the widget preview xml doc object
             * for strWidgType passed
             * @param strWidgType
             * @throws VermilionFatalException
             * @return widget preview xml doc object
             */
            
            public Document getComponentPreviewXML(String strWidgType) throws VermilionFatalException {
            	           	
                // Uses the same path rule as baseWidgetDoc but with PREVIEW_XML_FILE, so the base
                // and preview files for one widget type share a file name and differ only by that
                // property's value.
                String rootPath = FilePropertyManager.getProperty(tid,"ROOT_DATA_PATH","VRSGlobal.properties");
                String tenancyPrefix = TenantConfigUtility.getTenancySpecificDirectoryPrefix(tid);
                String path = FilePropertyManager.getProperty(tid, "PREVIEW_XML_FILE",
                 "/config/VRSLocal.properties") + strWidgType + ".xml";
                String fileURL = VRMUtility.concatenateFilePathComponents(rootPath, tenancyPrefix, path);
    
                if (logManager.isInfoEnabled()) {
                	logManager.info("Using fileURL: [" + fileURL + "]");
                }
            	
                Document schemaDoc = xmlFileDoc(fileURL);
                return schemaDoc;           	
            	           	
            	
            }
            
         
                /**
                 * This method converts the Jdom doc object to String
                 * @param Docment inputDoc
                 * @return String - String representation of Doc object
                 * @throws VermilionFatalException 
                 */
                
                public String docToString(Document inputDoc ) throws VermilionFatalException
                {
                        // Only the root element is serialized, so an XML declaration, DOCTYPE or
                        // comments outside the root are left out.
                        if( inputDoc == null) {
                                logManager.error("The input Document received is null");
                                throw new VermilionFatalException("The document is null",11274);
                        }// return document is null exception
                    return output.outputString(inputDoc.getRootElement());
                }
                
                
                /**
                 * This method converts the Jdom Element to String
                 * @param Element inputEle
                 * @return String - String representation of element
                 * @throws VermilionFatalException 
                 */
                public String eleToString( Element inputEle ) throws VermilionFatalException
                {
                        // A null element throws with code 0, unlike the 11274 used in docToString.
                        if( inputEle == null) {
                                logManager.error("The input Element received is null");
                                throw new VermilionFatalException("The element is null",0);
                        }// return element is null exception
                    return output.outputString(inputEle);
                }
                
                /**
                 * This method creates the Final XMl Document with the values set  by the user
                 * @param htbModifyTemp
                 * @param strWidget_Type
                 * @return String - XMl string for the Jdom doc object that is updated with widget properties
                 */
            
            public String modifyHashTable(Hashtable<String, String> htbModifyTemp,String strWidget_Type) {
                    // Builds the widget XML string holding only the base properties named in the
                    // table. The base file is loaded and cloned, and the original is walked two
                    // levels down while the clone is edited, so removals do not disturb the walk.
                    // A grandchild whose /Group/Prop path matches a key, ignoring case, gets that
                    // value, as CDATA when it is plain text; one with no matching key is removed
                    // from the clone. A null table therefore strips every property. Any exception
                    // is logged and null is returned.
                    Document docWidTypeXML = null;
                    Document docWidModifiedXML = null;
                    Element rootElement = null;
                    Element modifiedElement = null;
                    String strKey = null;
                    String strValue = null;
                    String strTagName = null;
                    XPath path = null;
                    Set<String> setKeys = null;
                    Iterator<String> itrKeys = null;
                    String strModXML = null;
                    int iFlag = 0;
                    
                    try {
                            docWidTypeXML = baseWidgetDoc(strWidget_Type);
                            docWidModifiedXML = (Document)docWidTypeXML.clone();
                            if (logManager.isDebugEnabled()) {
                            	logManager.debug("WIDGET XML" + docWidTypeXML.toString());
                            }
                            rootElement = docWidTypeXML.getRootElement();
                            
                            // Get all the nodes and match with hashTable keys.
                            Iterator itrGdr = rootElement.getChildren().iterator();
                            Element element = null;
                            Element child = null;
                            String strMatch = null;
                            
                            // Get 2 level children
                            while (itrGdr.hasNext())
                            {
                                    element = (Element) itrGdr.next();
                                    Iterator itrChild = element.getChildren().iterator();
                                    while (itrChild.hasNext())
                                    {
                                            child = (Element) itrChild.next();
                                            strMatch = "/" + element.getName() + "/" + child.getName();
                                            strTagName = child.getName();
                                            // Get all the keys and match them with the current path
                                            if (htbModifyTemp != null) {
                                            	setKeys = htbModifyTemp.keySet();
                                            }
                                            
                                            if (setKeys != null) {
                                            	itrKeys = setKeys.iterator();
                                            }
                                            
                                            if (itrKeys != null) {
                                                    while (itrKeys.hasNext())
                                                    {
                                                            strKey = itrKeys.next();
                                                            // Keys are compared without regard to case, but the
                                                            // update path is built from the base file's own
                                                            // names, so a key /font/size still updates
                                                            // Style/Font/Size.
                                                            if(strKey.equalsIgnoreCase(strMatch))
                                                            {
                                                                    iFlag = 1;
                                                                    strValue = htbModifyTemp.get(strKey);
                                                                    // The path always starts at Style, so the base
                                                                    // file's root must carry that name for the element
                                                                    // to be found.
                                                                    path = XPath.newInstance("Style/" + strMatch );
                                                                    modifiedElement = (Element)path.selectSingleNode( docWidModifiedXML );
                                                                    modifiedElement.removeContent();
	                                                                        modifiedElement.addContent(strValue);
                                                                       
	                                                                        try {
	                                                                        
	                                                                    	        Document eleDoc = getXmlDocument("<root>" + strValue + "</root>");
	                                                                    	        if (eleDoc.getRootElement().getChildren().size() == 0) {
	                                                                    	        	modifiedElement.removeContent();
	                                                                    	        	CDATA cData = new CDATA(strValue);
	                                                                    	        	modifiedElement.addContent(cData);
	                                                                    	        }
	                                                                    	        
	                                                                            } catch (Exception domE) {   
	                                                                            	modifiedElement.removeContent();
	                                                                            	CDATA cData = new CDATA(strValue);
	                                                                            	modifiedElement.addContent(cData);                                                                                	
	                                                                            	
	                                                                            }                                                                    	

                                                            }
                                                    }
                                            }

                                            // iFlag records whether any key matched this property;
                                            // it is cleared after a match so the next property
                                            // starts fresh.
                                            if (iFlag == 0) {
                                                    path = XPath.newInstance( "Style/" + element.getName() );
                                                    modifiedElement = (Element)path.selectSingleNode( docWidModifiedXML );
                                                    // removeChild drops the first child with that name
                                                    // from the matching group in the clone.
                                                    modifiedElement.removeChild(strTagName);
                                            }
                                            else {
                                                    iFlag = 0;
                                            }
                                    }
                                            
                            }
                            // Values added as text were escaped on output, so turning &lt; and
                            // &gt; back gives real markup; for example, <b>x</b> comes out as
                            // elements. Each &amp; is turned back into &.
                            strModXML = docToString(docWidModifiedXML);
                                    strModXML = strModXML.replaceAll("&lt;","<");
                            strModXML = strModXML.replaceAll("&gt;",">");
                            strModXML = strModXML.replaceAll("&amp;","&");
                            if (logManager.isDebugEnabled()) {
                            	logManager.debug("WIDGET MODIFIED XML " + docToString(docWidModifiedXML));
                            }
                    } catch(Exception unexcep ) {
                    		// strModXML stays null when the failure happens before serialization,
                    		// so callers then receive null.
                    		logManager.error("SchemaParser Error while building xml " + unexcep.toString(), unexcep);
                    } 
                    
                    return strModXML; 
            }
               
            /**
             * Copies every base entry into the modified table, writes the merged table into a
             * freshly loaded base widget file, and returns the result as a string. A key present
             * in both tables keeps the modified value, because base entries fill only missing keys. A
             * non-null modifiedProperties table passed in is changed by this call. A null modified
             * table is replaced by an empty one, and a null base table applies only the modified
             * entries.
             */
            public String collateWidgetProperties ( Hashtable<String, String> baseProperties, Hashtable<String, String> modifiedProperties, String widgetType) 
				throws VermilionFatalException
            {
            	
            	String collatedXML = null;
            	String strKeys = null;
            	String strValue = null;
            	Document collatedDoc = null;
            	
            	// In case theres no modified properties, create an empty table
				if (modifiedProperties == null) {
					modifiedProperties = new Hashtable<String, String>();			
				}
				
				if (baseProperties != null) {
					Set<String> stKeys = baseProperties.keySet();
					Iterator<String> itrModKeys = stKeys.iterator();
					while (itrModKeys.hasNext()) {
						strKeys = itrModKeys.next();
						strValue = baseProperties.get(strKeys);
						if (!modifiedProperties.containsKey(strKeys)) {
							modifiedProperties.put(strKeys, strValue);
						}
					}
				}

				// updateValInXMLDoc changes this newly loaded document in place, so nothing is
				// shared with other calls.
				collatedDoc = updateValInXMLDoc(baseWidgetDoc(widgetType), modifiedProperties);
				collatedXML = docToString(collatedDoc);

				return collatedXML;
            	
            }
            
            
            
            /**
             * Turns off DTD validation and external DTD loading for later parses by the shared
             * builder; text that is not well-formed still throws.
             */
            public void setNonValidating() {
            	
            	// Prevents validation against a DTD, but still validates the XML for syntax
            	builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); 
            	builder.setFeature("http://xml.org/sax/features/validation", false); 
            	
            }
            
}
