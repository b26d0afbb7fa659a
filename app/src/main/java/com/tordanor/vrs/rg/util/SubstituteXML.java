/*
 * Replaces placeholder variables in the XML style and data documents of a report instance before
 * rendering, and also collects the entity ids that such placeholders refer to. substituteXML is
 * the entry point: it rewrites section templates, then walks every component twice, sending each
 * one to a type-specific substitute method that rewrites chosen style elements and data records.
 * The first pass records TOC identifiers in tocIdentifierMap along with the current section
 * number, and the second pass uses them to resolve $sectionRef(..)$ and $entryRef(..)$. State is
 * shared across those calls through currSectionNumber, tocIdentifierMap and two lookup caches.
 * Progress and errors are written through DAOs that all share one connection.
 */
package com.tordanor.vrs.rg.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.dgs.api.EntityList;
import com.tordanor.vrs.reportdefinition.biz.data.CompDefnData;
import com.tordanor.vrs.reportdefinition.biz.db.CompDefnDAO;
import com.tordanor.vrs.reportdefinition.util.ComponentUtility;
import com.tordanor.vrs.rg.biz.data.ErrorData;
import com.tordanor.vrs.rg.biz.data.RGStatusData;
import com.tordanor.vrs.rg.biz.data.ReportEntityInstanceListData;
import com.tordanor.vrs.rg.biz.data.SubstitutionData;
import com.tordanor.vrs.rg.biz.db.EntityFieldFormatDAO;
import com.tordanor.vrs.rg.biz.db.ErrorLogDAO;
import com.tordanor.vrs.rg.biz.db.RGComponentStatusDAO;
import com.tordanor.vrs.rg.biz.db.SubstituteEntityDAO;

import java.io.IOException;
import java.io.StringReader;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.CDATA;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.xpath.XPath;
import org.xml.sax.InputSource;

/**
 * This class does the following
 * 1.Substitute entity variables in the section templates
 * 2.Substitute entity and system variables in the style and data of each component
 */

public class SubstituteXML {

    private static Log log = LogFactory.getLog(SubstituteXML.class);

    /**
     * Matches an entity variable such as "$Customer.Name$", with group 1 "Customer" and group 2
     * "Name"; neither part may contain '.' or '$', so "$a.b.c$" never matches as a whole.
     */
    private static final Pattern ENTITY_VAR_PATTERN = Pattern.compile("\\$([^\\.\\$]+)\\.([^\\.\\$]+)\\$"); 
    
    /**
     * The argument group takes everything up to the first ')', so "$sectionNumRestart(3)$" yields
     * "3"; whether it is a usable number is decided later in searchSystemVariable.
     */
    private static final Pattern SECTNUM_RESTART_PATTERN = Pattern.compile("\\$sectionNumRestart\\(([^)]*)\\)\\$");
    /**
     * Both reference patterns take a TOC identifier argument, which is looked up in
     * tocIdentifierMap during the second pass only.
     */
    private static final Pattern SECTION_REF_PATTERN = Pattern.compile("\\$sectionRef\\(([^)]*)\\)\\$");
    private static final Pattern ENTRY_REF_PATTERN = Pattern.compile("\\$entryRef\\(([^)]*)\\)\\$");
    /**
     * A "$TOCIdentifier(id)$" marker tags a TOC text so that other text can point at it;
     * updateTOCIdentifier records it during the first pass.
     */
    private static final Pattern TOC_IDENTIFIER_PATTERN = Pattern.compile("\\$TOCIdentifier\\(([^)]*)\\)\\$");
    
    /**
     * Each component type has two path lists, relative to its Style element: the *_TOC_FIELD_PATH
     * list is substituted on both passes so TOC identifiers can be collected, and the
     * *_FIELD_PATHS list only on the second pass.
     */
    private static final String[] TEXT_TOC_FIELD_PATH = { "Default/TocDt" };
    private static final String[] TEXT_FIELD_PATHS = { "Hd/Text", "Hd/Footnote/FnTxt", "Caption/Text", "Caption/Footnote/FnText" };
    
    private static final String[] CHART_TOC_FIELD_PATH = { "Default/Toc" };
    /**
     * Chart components have the widest set of substituted fields, including axis titles and value
     * label formats as well as headings and captions.
     */
    private static final String[] CHART_FIELD_PATHS = { "Title/Text", "Hd/Text", "Hd/Footnote/FnTxt", "Caption/Text", "Caption/Footnote/FnText", 
        "PHAxis/Title", "PHAxis/ValLabFor", "PVAxis/Title", "PVAxis/ValLabFor", 
        "SHAxis/Title", "SHAxis/ValLabFor", "SVAxis/Title", "SVAxis/ValLabFor",
        "VAxis/Title", "VAxis/ValLabFor", "HAxis/Title", "HAxis/ValLabFor",        
        "VLabel/ValFormat", "VLabel/SerFormat" };
    
    private static final String[] TOC_TOC_FIELD_PATH = { "Default/TocDt" };
    private static final String[] TOC_FIELD_PATHS = { "Hd/Text", "Hd/Footnote/FnTxt", "Caption/Text", "Caption/Footnote/FnText" };
    
    /**
     * Grid field paths reach into every Cells/Cell, so one path can select many elements, and each
     * of them is substituted separately.
     */
    private static final String[] GRID_TOC_FIELD_PATH = { "GrdSettings/GrdTOC" };
    private static final String[] GRID_FIELD_PATHS ={ "PrcHd/Hd", "PrcHd/Footnote/FnTxt", "Cells/Cell/CelValFmt", "Cells/Cell/CelVal", 
    						"Cells/Cell/Footnote/FnTxt", "Cells/Cell/CelRptTxt", "Cells/Cell/CelRptCt", "Cp/CpTxt", "Cp/Footnote/FnTxt",
    						"NoDt/NoDtTxt", "NoDt/Footnote/FnTxt","Pagination/PrcHdContTxt" };
    						
    /**
     * For Raw components the TOC text sits under Content rather than under Default or GrdSettings,
     * as it does for other types.
     */
    private static final String[] RAW_TOC_FIELD_PATH = { "Content/TocDt" };
    private static final String[] RAW_FIELD_PATHS = { "PrcHd/Hd", "PrcHd/Footnote/FnTxt", "Cp/CpTxt", "Cp/Footnote/FnTxt", "Content/FileName", "Content/SlideNumber" };
    
    /**
     * Passed as the first argument to every DAO and utility call, alongside the shared connection.
     */
    private int tid = 0;
    private Connection conn = null;
    private String saxDriverClass = null;
  	private SAXBuilder builder = null;

    /**
     * Caches the "number_format" lookup per lower-case language-country key such as "en-us"; only
     * found formats are stored, so a missing format is queried again each time.
     */
    private HashMap<String,String> numberFormatMap = new HashMap<String,String>();

  	private EntityFieldFormatDAO entityFieldFormatDAO = null;
  	private SubstituteEntityDAO subEntityDAO = null;
  	private RGComponentStatusDAO componentStatusDAO = null;
  	private CompDefnDAO compDefnDAO = null;
    private ErrorLogDAO errorLogDAO = null;
    
    /**
     * Caches entity ids keyed "entityName~fieldName"; unlike numberFormatMap it also stores a
     * result of 0, so an unknown pair is queried only once per instance.
     */
    private HashMap<String,Integer> entityIdMap = new HashMap<String,Integer>();
	/**
	 * Shared between the section loop in substituteXML, which increments it for each Section, and
	 * searchSystemVariable, which may reset it through $sectionNumRestart$ markers;
	 * updateTOCIdentifier saves its value alongside each identifier.
	 */
	private int currSectionNumber = 0;
	
	/** Stores data that will be used to replace references to TOC entries.
	 */
	Map<String,TocIdentifierHelper> tocIdentifierMap = null;
    
  	/**
  	 * Constructor
  	 * @param tid
  	 * @param conn
  	 * @throws VermilionNonFatalException
      * @throws VermilionFatalException
  	 */
    public SubstituteXML(int tid, Connection conn) throws VermilionNonFatalException, VermilionFatalException{
        // Every DAO is built on the same connection passed in here; the status and error-log DAOs
        // commit their own writes later on.
        this.tid = tid;
        saxDriverClass  = "org.apache.xerces.parsers.SAXParser"; 
        this.conn = conn;

        subEntityDAO = new SubstituteEntityDAO(conn);
        entityFieldFormatDAO = new EntityFieldFormatDAO(conn);
        componentStatusDAO = new RGComponentStatusDAO(conn);
        compDefnDAO = new CompDefnDAO(conn);
        errorLogDAO = new ErrorLogDAO(conn);

        // One SAXBuilder is created per instance and reused by getXmlDocument for every parse.
        builder = new SAXBuilder(saxDriverClass);        
        // Do not resolve external entities or load external DTDs
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    }
        
    /**
     * Gets JDOM Document from String
     * @param inputData
     * @return
     * @throws JDOMException
     * @throws IOException
     */
    private Document getXmlDocument(String inputData) throws JDOMException, IOException {
    	// Parses the string in memory with the configured builder; malformed input surfaces as a
    	// JDOMException to the caller.
    	Document xmlDocuement = null;
	    StringReader reader = new StringReader(inputData);            	    
	    InputSource objInputSource = new InputSource(reader);  
	    xmlDocuement = builder.build(objInputSource);
    	return xmlDocuement;
    }
    
    /**
     * This is the main method supposed to be called from outside, it does following
     * 1.Substitute entity variables in the section templates
     * 2.Substitute entity and system variables in the style and data of each component
     * @param styleDoc
     * @param dataDoc
     * @param reportInstanceID
     * @param strReportName
     * @param strOutputLangCd
     * @param strOutputFormat
     * @throws VermilionNonFatalException
     * @throws VermilionFatalException
     */
    public void substituteXML(Document styleDoc,Document dataDoc, int reportInstanceID, String strReportName, String strOutputLangCd, String strOutputFormat) 
    	throws VermilionNonFatalException, VermilionFatalException {

      log.debug("Entering method substituteXML().");
      
        // When either document is null the whole body is skipped: no status row is stored, nothing
        // is substituted, and the method returns normally.
        RGStatusData statusData = null;
            ErrorData errorData = null;
            int iProcessedComponent = 0;
            String strCompID = "";

            try
            {
                if ((styleDoc != null) && (dataDoc != null))
                {
                    Element rootStyle = styleDoc.getRootElement();  
                    // store the initial processing status

                    statusData = new RGStatusData();
                    statusData.setInProcessComponent( iProcessedComponent );
                    statusData.setReportInstanceID( reportInstanceID );
                    try
                    {
                        // A status row with zero processed components is committed before any
                        // substitution, so progress tracking starts from 0 for this report
                        // instance.
                        componentStatusDAO.storeByCriteria( tid, statusData );
                        componentStatusDAO.commitTransaction();
                    }
                    catch ( Exception e )
                    {
                        // Vermilion exceptions are passed on as they are; any other failure
                        // becomes a fatal exception with code 10, and the outer catch below then
                        // records it in the error log.
                        if( e instanceof VermilionFatalException )
                        {
                            throw (VermilionFatalException)e;
                        }
                        else if( e instanceof VermilionNonFatalException )
                        {
                            throw (VermilionNonFatalException)e;              
                        }
                        else
                        {
                            throw new VermilionFatalException( e.getMessage(), 10, e.getCause() );
                        }
                    }

                  // Find section count & substitute section template data 
                    int numberOfSections = XPath.selectNodes( rootStyle, "//Section" ).size();
                    // Counts every Section element in the style tree, nested ones included; the
                    // count feeds $numSections$ for all components.
                    currSectionNumber = 0;
                    
                  Iterator itrSectLt = null;
                  // Section templates are substituted with component id "0" and entity variables
                  // only, so system variables in them stay as written; the result replaces the
                  // template content as a single CDATA node.
                  List sectionTemplateList = XPath.selectNodes(rootStyle, "//Section/Template");
                  itrSectLt = sectionTemplateList.iterator();
                  while(itrSectLt.hasNext()) {
                      Element eleTemplateName = (Element) itrSectLt.next();                      
                      String strSubstitutedTextVal = searchEntity("0",eleTemplateName.getValue(),reportInstanceID, strOutputLangCd);
                          if(strSubstitutedTextVal != null) {
                              eleTemplateName.removeContent();    
                              CDATA cData = new CDATA(strSubstitutedTextVal);
                              eleTemplateName.addContent(cData);
                          }                    
                      }
                  
                  // Recreated on every call, so TOC identifiers never carry over from a previous
                  // report run through the same instance.
                  tocIdentifierMap = new HashMap<String,TocIdentifierHelper>();
                  boolean resolveRefSystemVariables = false;
                  // First pass collects TOC identifiers, second pass resolves references to them
                  for (int k = 0; k < 2; k ++) {
                      // Pass 0 only substitutes the TOC fields to record identifiers and leaves
                      // them as written; pass 1 (k == 1) substitutes data and all fields, resolves
                      // references, and updates the progress status.
                      if (k == 1) {
                          resolveRefSystemVariables = true;
                      }
                      
                      // Numbering restarts for each pass, so identifiers recorded on pass 0 and
                      // references resolved on pass 1 follow the same section numbering as
                      // components are visited in document order.
                      currSectionNumber = 0;
                      List sectionList = XPath.selectNodes( rootStyle, "//Section" );
                      itrSectLt = sectionList.iterator();
                      while ( itrSectLt.hasNext() )
                      {
                          Element eleSection = (Element) itrSectLt.next();
                          currSectionNumber ++;
                          // Every ComList anywhere under this section is visited, and each child
                          // of a ComList is treated as one component item.
                          List comLists = XPath.selectNodes(eleSection, ".//ComList");
                          Iterator itComLists = comLists.iterator();
                          while(itComLists.hasNext()) {
                              Element comListElement = (Element) itComLists.next();
                              List items = comListElement.getChildren();
                              if(items.size() > 0) {
                                  Iterator itItems = items.iterator();
                                  Element itemElement = null;
                                  while(itItems.hasNext()) {
                                      itemElement = (Element) itItems.next();
                                      if(itemElement != null) {
                                          Element comDtElement = itemElement.getChild("ComDt");
                                          Element styleElement = itemElement.getChild("Style");                                          
                                          // Items without both a ComDt and a Style child are
                                          // skipped silently and not counted in progress, even for
                                          // types such as TemplateData that do not use Style.
                                          if(comDtElement != null && styleElement != null) {
                                              // Id and Type children are required here; a missing
                                              // one throws, which ends the run through the outer
                                              // catch. strCompID is kept so that the error log can
                                              // name the failing component.
                                              strCompID = comDtElement.getChild("Id").getValue();
                                              boolean preserveFormula = false;
                                              String strType = comDtElement.getChild("Type").getValue();
                                              // PrsvFrm is read only for Text and Grid components;
                                              // for every other type preserveFormula stays false.
                                              if (strType.equalsIgnoreCase("Text") || strType.equalsIgnoreCase("Grid")) {
                                                  Element pfElement = comDtElement.getChild("PrsvFrm");
                                                  // If this field is not present, then the component was authored
                                                  // before this field was introduced. If so, then default to false
                                                  // so that the formula are evaluated. If the PrsvFrm field is
                                                  // present, then grab from the element.
                                                  if (pfElement != null) {
                                                      preserveFormula = VRMUtility.convertToBoolean(pfElement.getValue()); 
                                                  }                                              
                                              }                                              
                                              // Next get section name & component name to be used for system variables
                                              String strSectionName = getSectionName(comListElement);
                                              String strCompName = comDtElement.getChild("Name").getValue();
                                              // Text, Grid, TemplateData and TOC are compared
                                              // ignoring case, whereas Chart is any type ending in
                                              // "Chart" (case-sensitive) and Raw must match
                                              // exactly; any other type is skipped but still
                                              // counted as processed on the second pass.
                                              if(strType.equalsIgnoreCase("Text")) {
                                                  substituteText(strCompID, dataDoc, styleElement, reportInstanceID, strOutputLangCd, strReportName, 
                                                          strSectionName, numberOfSections, strCompName, strOutputFormat, resolveRefSystemVariables, preserveFormula);                                                   
                                              }else if(strType.endsWith("Chart")) {
                                                  substituteChart(strCompID, dataDoc, styleElement, reportInstanceID, strOutputLangCd, strReportName, 
                                                                  strSectionName, numberOfSections, strCompName, strOutputFormat, resolveRefSystemVariables);
                                              }else if(strType.equalsIgnoreCase("Grid")) {
                                                  substituteGrid(strCompID, dataDoc, styleElement, reportInstanceID, strOutputLangCd, strReportName, 
                                                                 strSectionName, numberOfSections, strCompName, strOutputFormat, resolveRefSystemVariables, preserveFormula);                                                   
                                              }else if(strType.equalsIgnoreCase("TemplateData")) {
                                                  substituteTemplateData(strCompID, dataDoc, reportInstanceID, strOutputLangCd, strReportName, 
                                                                          strSectionName,numberOfSections, strCompName, strOutputFormat);                                                   
                                              }else if(strType.equalsIgnoreCase("TOC") || strType.equalsIgnoreCase("TableOfContents")) {
                                                  substituteTOC(strCompID, styleElement, reportInstanceID, strOutputLangCd, strReportName, 
                                                                strSectionName, numberOfSections, strCompName, strOutputFormat, resolveRefSystemVariables);                                                   
                                              }else if(strType.equals("Raw")) {
                                                  substituteRaw(strCompID, dataDoc, styleElement, reportInstanceID, strOutputLangCd, 
                                                          strReportName, strSectionName,numberOfSections, strCompName, strOutputFormat, 
                                                          resolveRefSystemVariables);
                                              }

                                              // Progress is counted only on the second pass, so
                                              // the stored count goes 1, 2, 3 … up to the number
                                              // of components visited, and each count is committed
                                              // right away.
                                              if(resolveRefSystemVariables) {
                                                  // increment number of components processed
                                                  // Store into the status table
                                                  statusData = new RGStatusData();
                                                  iProcessedComponent = iProcessedComponent + 1;
                                                  statusData.setInProcessComponent( iProcessedComponent );
                                                  statusData.setReportInstanceID( reportInstanceID );
                                                  try
                                                  {
                                                      componentStatusDAO.storeByCriteria( tid, statusData );
                                                      componentStatusDAO.commitTransaction();
                                                  }
                                                  catch ( Exception e )
                                                  {
                                                      if( e instanceof VermilionFatalException )
                                                      {
                                                          throw (VermilionFatalException)e;
                                                      }
                                                      else if( e instanceof VermilionNonFatalException )
                                                      {
                                                          throw (VermilionNonFatalException)e;              
                                                      }
                                                      else
                                                      {
                                                          throw new VermilionFatalException( e.getMessage(), 10, e.getCause() );
                                                      }
                                                  }
                                              }
                                          }
                                      }
                                  }                  
                              }
                          }
                      }                      
                  }
                }                
            }
            catch (Exception e) 
            {
                // Reached for any failure in the body, including exceptions rethrown from the
                // status writes; it writes one error row for the report instance and then
                // rethrows.
                log.error( "Exception caught ", e );
                String errorString;

                if( e instanceof VermilionNonFatalException )
                {
                    errorString = "Error occurred while substituting XML for report instance " + reportInstanceID + " =>" + e.getMessage();
                }
                else
                {
                    errorString = "Fatal error occurred while substituting XML for report instance " + reportInstanceID + " =>" + e.getMessage();
                }

                errorData = new ErrorData();
                errorData.setReportInstanceID( reportInstanceID );
                errorData.setErrorCode( "Err" );
                errorData.setErrorTextLog( errorString );

                // strCompID holds the last component whose Id was read, so a failure after
                // component 12 began is logged against 12; before any component it stays empty and
                // no id is set.
                if  (! strCompID.equals("" ) )
                {
                    errorData.setCompID(strCompID);
                }

                // If writing the error row fails, that failure is thrown as fatal and the original
                // exception is only present in the earlier log entry.
                try
                {
                    errorLogDAO.createByCriteria( tid, errorData );
                    errorLogDAO.commitTransaction();
                }
                catch ( Exception e2 )
                {
                    log.error( "Exception in logging error to database.", e2 );
                    throw new VermilionFatalException( e2.getMessage(), 10, e2.getCause() );
                }

                // The original exception type is kept for Vermilion exceptions; anything else is
                // wrapped as fatal with code 10, matching the status-write handling above.
                if( e instanceof VermilionNonFatalException )
                {
                    throw (VermilionNonFatalException)e;
                }
                else if( e instanceof VermilionFatalException )
                {
                    throw (VermilionFatalException)e;              
                }
                else
                {
                    throw new VermilionFatalException( e.getMessage(), 10, e.getCause() );            
                }
            }

        log.debug("Exiting method substituteXML().");
        
    }

    /**
     * Applies the full substitution chain to every element that each relative path selects under
     * eleStyle: entity variables, then system variables, then, on the second pass only, TOC
     * references. An element whose substituted value is non-null gets that value as plain text,
     * replacing any child elements it had; on the first pass the text is only read for TOC
     * identifiers and the element gets its old content back, so markers such as
     * $sectionNumRestart$ act again on the second pass.
     */
    private void substituteElements(Element eleStyle, String[] elementPaths, String compId, String compName, 
            int reportInstanceId, String reportName, String sectionName, int numberOfSections, String outputLangCd, 
            String outputFormat, boolean resolveRefSystemVariables) throws VermilionFatalException, VermilionNonFatalException, JDOMException {
        if(eleStyle != null) {
            for (String path : elementPaths) {
                List<Element> lstElements = XPath.selectNodes(eleStyle, path);
                if(lstElements != null) {
                    for (Element element : lstElements)  {
                        if(element != null) {
                            // searchEntity returns null only when the component id, the text or
                            // the language code is null; in that case the element is left
                            // unchanged.
                            String strSubstitutedTextVal = searchEntity(compId,element.getValue(),reportInstanceId, outputLangCd);
                            if(strSubstitutedTextVal != null) {
                                strSubstitutedTextVal = searchSystemVariable(strSubstitutedTextVal, reportName, sectionName, numberOfSections,
                                        compName, outputFormat);                                        
                            }
                            if (resolveRefSystemVariables && strSubstitutedTextVal != null) {
                                strSubstitutedTextVal = searchRefSystemVariable(strSubstitutedTextVal);
                            }                                        
                            List original = resolveRefSystemVariables ? null : element.cloneContent();
                            if(strSubstitutedTextVal != null) {
                                element.setText(strSubstitutedTextVal);                                                      
                            }
                            
                            // Update the toc identifier map
                            if (!resolveRefSystemVariables) {
                                updateTOCIdentifier(element); 
                                element.setContent(original);
                            }
                        }
                    }
                }
            }                                                        
        }
    }
    
    /**
     * 
     * @param dataDoc
     * @param compId
     * @param compName
     * @param reportInstanceId
     * @param reportName
     * @param sectionName
     * @param numberOfSections
     * @param outputLangCd
     * @param outputFormat
     * @throws JDOMException 
     * @throws VermilionFatalException 
     * @throws VermilionNonFatalException 
     */
    private void substituteData(Document dataDoc, String compId, String compName, 
            int reportInstanceId, String reportName, String sectionName, int numberOfSections, String outputLangCd, 
            String outputFormat) throws JDOMException, VermilionFatalException, VermilionNonFatalException {
        // Rewrites every column of every Record of this component's Data block, then its Error
        // element; a null data document or a component with no Data block leaves everything
        // unchanged.
        if(dataDoc != null) {
            Element rootData = dataDoc.getRootElement();
              
            // compId is inserted unquoted into the XPath, so it is compared as a number against
            // the compid attribute, for example Data[@compid = 42].
            List eleRecs = XPath.selectNodes(rootData, "/VRSDataXML/Data[@compid = " + compId + "]/Record");
            
            if (eleRecs.size() != 0) {
                // Next determine the component language. If it's not defined then just resort to the output
                // language code. This will be used below when text substitution occurs with the ParseText.
                String componentLanguageCode = outputLangCd;
                // The component's own language is used as the source language for parseText; a
                // blank or missing language, or any failure in the lookup, falls back to the
                // output language.
                try {
                    CompDefnData compData = this.compDefnDAO.findByCriteria(this.tid, Integer.parseInt(compId),0);
                    componentLanguageCode = compData.getStrLanguage();
                    if (componentLanguageCode == null || componentLanguageCode.trim().length() == 0) {
                        componentLanguageCode = outputLangCd;
                    }                
                } catch (Throwable ex) {                
                    log.warn("Error retrieving component details (language) for component id " + compId);
                }
                    
                Iterator itRecs = eleRecs.iterator();
                while(itRecs.hasNext()) {
                    Element eleRec = (Element) itRecs.next();
                    List ltCol = eleRec.getChildren();
                    Iterator itCol = ltCol.iterator();
                    while(itCol.hasNext()){
                        Element eleCol = (Element) itCol.next();                                                 
                        String strSubstitutedTextVal = searchEntity(compId,eleCol.getValue(),reportInstanceId, outputLangCd);
                        // Order matters: entity values are inserted first, so system and reference
                        // variables that appear in entity values are resolved as well, and
                        // parseText sees the fully substituted text. Note that parseText receives
                        // this text even when searchEntity returned null.
                        strSubstitutedTextVal = ComponentUtility.parseText(this.tid, searchRefSystemVariable(searchSystemVariable(strSubstitutedTextVal, reportName, sectionName, numberOfSections, 
                                compName, outputFormat)), componentLanguageCode, outputLangCd);                    
                        // Each column is rewritten as one CDATA node, so markup inside the
                        // substituted value is kept as literal text in the data document.
                        if(strSubstitutedTextVal != null && ((Element) eleCol.getParent()).getName().equalsIgnoreCase("Record")) {
                            eleCol.removeContent();    
                            CDATA cData = new CDATA(strSubstitutedTextVal);
                            eleCol.addContent(cData);
                        }
                    }
                }
            }
            
            //Error data substitution
            Element eleError = (Element) XPath.selectSingleNode(rootData, "/VRSDataXML/Data[@compid = " + compId + "]/Error");
            // Error text receives only entity and system substitution, with no reference
            // resolution and no parseText, and is stored as plain text instead of CDATA.
            if (eleError!=null) {
                String strError = eleError.getValue();
                String strSubstitutedTextVal = searchEntity(compId,strError,reportInstanceId, outputLangCd);  
                strSubstitutedTextVal = searchSystemVariable(strSubstitutedTextVal, reportName, sectionName, numberOfSections,
                                        compName, outputFormat);
                if(strSubstitutedTextVal != null) {
                    eleError.setText(strSubstitutedTextVal);
                }                                    
            }                      
        }
    }
    
    /**
     * Substitute All Style Text Values (Header,Caption and Footnotes)
     * @param compID
     * @param dataDoc
     * @param styleElement
     * @param strOutputLangCd
     * @throws VermilionFatalException
     * @throws VermilionNonFatalException
     */
    private void substituteText(String compID, Document dataDoc, Element styleElement, int ReportInstanceID,
            String strOutputLangCd, String strReportName, String strSectionName, int numberOfSections, 
            String strCompName, String strOutputFormat, boolean resolveRefSystemVariables, boolean preserveFormula)
            throws VermilionFatalException, VermilionNonFatalException {

        // Data records are substituted only on the second pass and only when preserveFormula is
        // false, so Text components marked PrsvFrm keep their data untouched. TOC fields are
        // handled on both passes and the remaining style fields only on the second.
        ErrorData errorData = null;
        int iReportInstanceID = ReportInstanceID;
        try
        {
            // first substitute any data values that were retrieved
            if (resolveRefSystemVariables && !preserveFormula) {
                substituteData (dataDoc, compID, strCompName, iReportInstanceID, strReportName, strSectionName, numberOfSections, 
                                 strOutputLangCd, strOutputFormat);
            }
            
            if(styleElement != null) {
                substituteElements(styleElement, TEXT_TOC_FIELD_PATH, compID, strCompName, iReportInstanceID, strReportName, strSectionName, 
                        numberOfSections, strOutputLangCd, strOutputFormat, resolveRefSystemVariables);

                if(resolveRefSystemVariables) {
                    substituteElements(styleElement, TEXT_FIELD_PATHS, compID, strCompName, iReportInstanceID, strReportName, strSectionName, 
                        numberOfSections, strOutputLangCd, strOutputFormat, resolveRefSystemVariables);
                }                
            }
        }

        catch (Exception e)
        {
            // Failures are logged and, for Vermilion exceptions, written as an error row, but
            // never rethrown, so the main loop goes on to the next component. Other exception
            // types are only logged.
            log.error("Exception caught " + e,e);
            if( e instanceof VermilionNonFatalException )
            {
              String ErrorLog = "Error Ocurred While substitution for " + ReportInstanceID + " =>" + e.getMessage();
              errorData = new ErrorData();
              errorData.setReportInstanceID(ReportInstanceID);
              errorData.setErrorCode("Err");
              errorData.setErrorTextLog(ErrorLog);
                              
                if  (!compID.equals(""))
                {
                    errorData.setCompID(compID);
                }

              errorLogDAO.createByCriteria(tid, errorData);
            }
            else if( e instanceof VermilionFatalException)
            {
              String ErrorLog = "Fatal Error Ocurred While substitution for " + ReportInstanceID + " =>" + e;
              errorData = new ErrorData();
              errorData.setReportInstanceID(ReportInstanceID);
              errorData.setErrorCode("Err");
              errorData.setErrorTextLog(ErrorLog);

                if  (!compID.equals(""))
                {
                    errorData.setCompID(compID);
                }

              errorLogDAO.createByCriteria(tid, errorData);
            }
        }
    }
    
    /**
     * Substitute All Style Chart Values (Header, Caption, etc.)
     * @param compID
     * @param dataDoc
     * @param styleElement
     * @param ReportInstanceID
     * @param strOutputLangCd
     * @throws VermilionFatalException
     * @throws VermilionNonFatalException
     */
    private void substituteChart(String compID, Document dataDoc, Element styleElement, int ReportInstanceID,
                         String strOutputLangCd, String strReportName, String strSectionName, int numberOfSections, 
                         String strCompName, String strOutputFormat, boolean resolveRefSystemVariables)
            throws VermilionFatalException, VermilionNonFatalException {
        // Unlike Text and Grid, chart data is substituted on every second pass whatever the
        // component's PrsvFrm value, because no preserve flag is passed in.
        ErrorData errorData = null;
        int iReportInstanceID = ReportInstanceID;
        try
        {
                if (resolveRefSystemVariables) {
                    substituteData (dataDoc, compID, strCompName, iReportInstanceID, strReportName, strSectionName, numberOfSections, 
                            strOutputLangCd, strOutputFormat);
                }
              if(styleElement != null) {
                  substituteElements(styleElement, CHART_TOC_FIELD_PATH, compID, strCompName, iReportInstanceID, strReportName, strSectionName, 
                          numberOfSections, strOutputLangCd, strOutputFormat, resolveRefSystemVariables);

                  if(resolveRefSystemVariables) {
                      substituteElements(styleElement, CHART_FIELD_PATHS, compID, strCompName, iReportInstanceID, strReportName, strSectionName, 
                              numberOfSections, strOutputLangCd, strOutputFormat, resolveRefSystemVariables);
                  }
              }
        }

        catch (Exception e)
        {
            log.error("Exception caught " + e,e);
            if( e instanceof VermilionNonFatalException )
            {
              String ErrorLog = "Error Ocurred While substitution for " + ReportInstanceID + " =>" + e.getMessage();
              errorData = new ErrorData();
              errorData.setReportInstanceID(ReportInstanceID);
              errorData.setErrorCode("Err");
              errorData.setErrorTextLog(ErrorLog);
                              
                if  (!compID.equals(""))
                {
                    errorData.setCompID(compID);
                }

              errorLogDAO.createByCriteria(tid, errorData);
            }
            else if( e instanceof VermilionFatalException)
            {
              String ErrorLog = "Fatal Error Ocurred While substitution for " + ReportInstanceID + " =>" + e;
              errorData = new ErrorData();
              errorData.setReportInstanceID(ReportInstanceID);
              errorData.setErrorCode("Err");
              errorData.setErrorTextLog(ErrorLog);

                if  (!compID.equals(""))
                {
                    errorData.setCompID(compID);
                }

              errorLogDAO.createByCriteria(tid, errorData);
            }
        }
    }
    
    /**
     * TOC components carry no data document, so only the style fields are substituted; the pass
     * rules are the same as for the other types.
     */
    private void substituteTOC(String compID, Element styleElement, int ReportInstanceID,
            String strOutputLangCd, String strReportName, String strSectionName, int numberOfSections, 
            String strCompName, String strOutputFormat, boolean resolveRefSystemVariables)
           throws VermilionFatalException, VermilionNonFatalException {

       ErrorData errorData = null;
       int iReportInstanceID = ReportInstanceID;
       try
       {
           
             if(styleElement != null) {
                 substituteElements(styleElement, TOC_TOC_FIELD_PATH, compID, strCompName, iReportInstanceID, strReportName, strSectionName, 
                         numberOfSections, strOutputLangCd, strOutputFormat, resolveRefSystemVariables);
                 
                 if(resolveRefSystemVariables) {
                     substituteElements(styleElement, TOC_FIELD_PATHS, compID, strCompName, iReportInstanceID, strReportName, strSectionName, 
                             numberOfSections, strOutputLangCd, strOutputFormat, resolveRefSystemVariables);                  
                 }
            }
       }      
       
       catch (Exception e)
       {
           log.error("Exception caught " + e,e);
           if( e instanceof VermilionNonFatalException )
           {
            String ErrorLog = "Error Ocurred While Translation for " + ReportInstanceID + " =>" + e.getMessage();
            errorData = new ErrorData();
            errorData.setReportInstanceID(ReportInstanceID);
            errorData.setErrorCode("Err");
            errorData.setErrorTextLog(ErrorLog);
                               
              if  (!compID.equals(""))
              {
                  errorData.setCompID(compID);
              }

            errorLogDAO.createByCriteria(tid, errorData);
           }
           else if( e instanceof VermilionFatalException)
           {
            String ErrorLog = "Fatal Error Ocurred While Translation for " + ReportInstanceID + " =>" + e;
            errorData = new ErrorData();
            errorData.setReportInstanceID(ReportInstanceID);
            errorData.setErrorCode("Err");
            errorData.setErrorTextLog(ErrorLog);

              if  (!compID.equals(""))
              {
                  errorData.setCompID(compID);
              }

            errorLogDAO.createByCriteria(tid, errorData);
           }
       }
   }

    /**
     * Follows the same rules as substituteText: data is skipped when preserveFormula is set, TOC
     * settings are handled on both passes, and the remaining grid fields only on the second pass.
     */
    private void substituteGrid(String compID, Document dataDoc, Element styleElement, int ReportInstanceID,
            String strOutputLangCd, String strReportName, String strSectionName, int numberOfSections, 
            String strCompName, String strOutputFormat, boolean resolveRefSystemVariables, boolean preserveFormula)
            throws VermilionFatalException, VermilionNonFatalException {

        ErrorData errorData = null;
        int iReportInstanceID = ReportInstanceID;
        try
        {
             // first substitute any data values that were retrieved           
             if (resolveRefSystemVariables && !preserveFormula) {
                 substituteData (dataDoc, compID, strCompName, iReportInstanceID, strReportName, strSectionName, numberOfSections, 
                         strOutputLangCd, strOutputFormat);
             }            
             
             if(styleElement != null) {
                 substituteElements(styleElement, GRID_TOC_FIELD_PATH, compID, strCompName, iReportInstanceID, strReportName, strSectionName, 
                         numberOfSections, strOutputLangCd, strOutputFormat, resolveRefSystemVariables);
                 
                 if(resolveRefSystemVariables) {
                     substituteElements(styleElement, GRID_FIELD_PATHS, compID, strCompName, iReportInstanceID, strReportName, strSectionName, 
                             numberOfSections, strOutputLangCd, strOutputFormat, resolveRefSystemVariables);                  
                 }
            }
        }

        catch (Exception e)
        {
            log.error("Exception caught " + e,e);
            if( e instanceof VermilionNonFatalException )
            {
              String ErrorLog = "Error Ocurred While substitution for " + ReportInstanceID + " =>" + e.getMessage();
              errorData = new ErrorData();
              errorData.setReportInstanceID(ReportInstanceID);
              errorData.setErrorCode("Err");
              errorData.setErrorTextLog(ErrorLog);
                              
                if  (!compID.equals(""))
                {
                    errorData.setCompID(compID);
                }

              errorLogDAO.createByCriteria(tid, errorData);
            }
            else if( e instanceof VermilionFatalException)
            {
              String ErrorLog = "Fatal Error Ocurred While substitution for " + ReportInstanceID + " =>" + e;
              errorData = new ErrorData();
              errorData.setReportInstanceID(ReportInstanceID);
              errorData.setErrorCode("Err");
              errorData.setErrorTextLog(ErrorLog);

                if  (!compID.equals(""))
                {
                    errorData.setCompID(compID);
                }

              errorLogDAO.createByCriteria(tid, errorData);
            }
        }
    }

    /**
     * No pass flag reaches this method, so template data records are substituted on both passes,
     * the second time over text that the first pass already rewrote.
     */
    private void substituteTemplateData(String compID, Document dataDoc, int ReportInstanceID, String strOutputLangCd,
            String strReportName, String strSectionName, int numberOfSections, String strCompName,
            String strOutputFormat) throws VermilionFatalException, VermilionNonFatalException {

        ErrorData errorData = null;
        int iReportInstanceID = ReportInstanceID;
        try
        {
             substituteData (dataDoc, compID, strCompName, iReportInstanceID, strReportName, strSectionName, numberOfSections, 
                     strOutputLangCd, strOutputFormat);
        }

        catch (Exception e)
        {
            log.error("Exception caught " + e,e);
            if( e instanceof VermilionNonFatalException )
            {
              String ErrorLog = "Error Ocurred While substitution for " + ReportInstanceID + " =>" + e.getMessage();
              errorData = new ErrorData();
              errorData.setReportInstanceID(ReportInstanceID);
              errorData.setErrorCode("Err");
              errorData.setErrorTextLog(ErrorLog);
                              
                if  (!compID.equals(""))
                {
                    errorData.setCompID(compID);
                }

              errorLogDAO.createByCriteria(tid, errorData);
            }
            else if( e instanceof VermilionFatalException)
            {
              String ErrorLog = "Fatal Error Ocurred While substitution for " + ReportInstanceID + " =>" + e;
              errorData = new ErrorData();
              errorData.setReportInstanceID(ReportInstanceID);
              errorData.setErrorCode("Err");
              errorData.setErrorTextLog(ErrorLog);

                if  (!compID.equals(""))
                {
                    errorData.setCompID(compID);
                }

              errorLogDAO.createByCriteria(tid, errorData);
            }
        }
    }

    /**
     * Raw components have no data substitution; only their style fields, such as the file name and
     * the slide number, are rewritten.
     */
    private void substituteRaw(String compID, Document dataDoc, Element styleElement, int ReportInstanceID,
            String strOutputLangCd, String strReportName, String strSectionName, int numberOfSections, 
            String strCompName, String strOutputFormat, boolean resolveRefSystemVariables)
            throws VermilionFatalException, VermilionNonFatalException {

        ErrorData errorData = null;
        int iReportInstanceID = ReportInstanceID;
        try
        {
             if(styleElement != null) {
                 substituteElements(styleElement, RAW_TOC_FIELD_PATH, compID, strCompName, iReportInstanceID, strReportName, strSectionName, 
                         numberOfSections, strOutputLangCd, strOutputFormat, resolveRefSystemVariables);
                 
                 if(resolveRefSystemVariables) {
                     substituteElements(styleElement, RAW_FIELD_PATHS, compID, strCompName, iReportInstanceID, strReportName, strSectionName, 
                             numberOfSections, strOutputLangCd, strOutputFormat, resolveRefSystemVariables);                  
                 }
            }
        }

        catch (Exception e)
        {
            log.error("Exception caught " + e,e);
            if( e instanceof VermilionNonFatalException )
            {
              String ErrorLog = "Error Ocurred While Translation for " + ReportInstanceID + " =>" + e.getMessage();
              errorData = new ErrorData();
              errorData.setReportInstanceID(ReportInstanceID);
              errorData.setErrorCode("Err");
              errorData.setErrorTextLog(ErrorLog);
                              
                if  (!compID.equals(""))
                {
                    errorData.setCompID(compID);
                }

              errorLogDAO.createByCriteria(tid, errorData);
            }
            else if( e instanceof VermilionFatalException)
            {
              String ErrorLog = "Fatal Error Ocurred While Translation for " + ReportInstanceID + " =>" + e;
              errorData = new ErrorData();
              errorData.setReportInstanceID(ReportInstanceID);
              errorData.setErrorCode("Err");
              errorData.setErrorTextLog(ErrorLog);

                if  (!compID.equals(""))
                {
                    errorData.setCompID(compID);
                }

              errorLogDAO.createByCriteria(tid, errorData);
            }
        }
    }
    
    /**
     * Search and find the entity
     * @param sInputString
     * @return
     * @throws VermilionFatalException
     * @throws VermilionNonFatalException
     */ 
    public String searchEntity(String strCompID,String sInputString,int iReportInstID, String strOutputLangCd) 
    	throws VermilionFatalException, VermilionNonFatalException {
        // Short form without preloaded entity rows or entity lists; the DAO then receives nulls
        // for those inputs.
        return searchEntity(strCompID, sInputString, iReportInstID, null, null, null, strOutputLangCd);
    }
    
    /**
     * Search and find the entity
     * @param sInputString
     * @return
     * @throws VermilionFatalException
     * @throws VermilionNonFatalException
     */
    public String searchEntity(String strCompID,String sInputString,int iReportInstID, ReportEntityInstanceListData reportEntityRows,
                               EntityList rptSectionEntList, EntityList rptComponentEntList, String strOutputLangCd,
                               String strRepName, String strSectionName, int numberOfSections, String strComponentName, String strOutputFormat)
       throws VermilionFatalException, VermilionNonFatalException
    {
        // Applies entity substitution and then system variables; TOC references are not resolved
        // in this form.
        return searchSystemVariable(searchEntity(strCompID,sInputString,iReportInstID,reportEntityRows, rptSectionEntList, 
                rptComponentEntList, strOutputLangCd),strRepName, strSectionName,numberOfSections,strComponentName,strOutputFormat);
    }
    
    /**
     * Search and find the entity
     * @param sInputString
     * @return
     * @throws VermilionFatalException
     * @throws VermilionNonFatalException
     */
    public String searchEntity(String strCompID,String sInputString,int iReportInstID, ReportEntityInstanceListData reportEntityRows,
                               EntityList rptSectionEntList, EntityList rptComponentEntList, String strOutputLangCd)
       throws VermilionFatalException, VermilionNonFatalException
    {
        // Replaces every resolvable $entity.field$ in the text with the value returned by
        // SubstituteEntityDAO, formatting numeric values for the output locale. Unresolved
        // variables are kept as written.
        log.debug("searchEntity: Input string is \"" + sInputString + "\"");
      StringBuffer sb = new StringBuffer();
      if (strCompID == null) return null;
      // This parse happens outside the try block, so a non-numeric component id throws
      // NumberFormatException straight to the caller.
      int CompID = Integer.parseInt(strCompID);

      // Output format is like en-US. In this case strlanguage would be en
      // and strCountrycode would be US
      int iFlag = 0;
      String strLang = null;
      String strCountryCode = null;

      if (sInputString == null || strOutputLangCd == null) {
          return null;
      }

      // Splits on '-', so "en-US" gives language "en", country "US", and sets iFlag; a single
      // token such as "fr" leaves iFlag at 0.
      StringTokenizer strLangTok = new StringTokenizer(strOutputLangCd,"-");
      while (strLangTok.hasMoreTokens()) {
          strLang = strLangTok.nextToken().toLowerCase();
          if (strLangTok.hasMoreTokens()){
              strCountryCode = strLangTok.nextToken().toUpperCase();
              iFlag = 1;
          }
      }
      // With no country part the whole code serves as both parts, so "fr" gives language "fr" and
      // country "FR", and a format key of "fr-fr".
      if (iFlag == 0) {
          strLang = strOutputLangCd.toLowerCase();
          strCountryCode = strOutputLangCd.toUpperCase();
        }
     try
     {
        // After each match the buffer holds the fully rewritten text, and the matcher is reset on
        // it, so scanning restarts at start on the new text. Parts of a replacement value past its
        // first character are scanned again, so variables that an entity value contains are
        // resolved too.
        Matcher matcher = ENTITY_VAR_PATTERN.matcher(sInputString);
        int start = 0;
        while (matcher.find(start)) {
            // Moving one character past the match start lets a failed lookup share its closing '$'
            // with the next variable: in "$a.b$c.d$" with a.b unknown, the next find from 1 still
            // finds "$c.d$".
            start = matcher.start() + 1; // will be start param of next find()
            String entName = matcher.group(1);
            String entField = matcher.group(2);
            // A single leading underscore is dropped from the entity name, so "$_Cust.Name$" is
            // looked up as entity "Cust".
            if (entName.charAt(0) == '_') {
                entName = entName.substring(1);
            }
            SubstitutionData subData = new SubstitutionData();
            subData.setEntityName(entName);
            subData.setFieldName(entField);
            subData.setReportInstanceID(iReportInstID);
            subData.setCompDefnID(CompID);
            subData.setReportInstEntityRows(reportEntityRows);
            subData.setRptSectEntityList(rptSectionEntList);
            subData.setRptCompEntityList(rptComponentEntList);
            subData.setSubstitutionFlag(true);
            // The DAO result is split on '~' as value~dataType~displayFormat, so
            // "1234.5~decimal~#,##0.00" gives a value, a type and a format; a null result leaves
            // the variable in place.
            String strSubstitutedVal = subEntityDAO.findByCriteria(tid, subData);
            if (strSubstitutedVal != null) {
                String[] returnedValues = strSubstitutedVal.split("~");
                if (returnedValues.length > 0) {
                    String strVal = returnedValues[0];
                    String strDataType = null;
                    if (returnedValues.length > 1)
                        strDataType = returnedValues[1];
                    String strDisplayFormat = null;
                    if(returnedValues.length > 2)
                        strDisplayFormat = returnedValues[2];

                    // Only decimal and Integer values are reformatted; a value without a type is
                    // kept as it is. Without a display format from the entity, the locale's
                    // number_format is looked up instead, first in numberFormatMap and then
                    // through the DAO.
                    if("decimal".equalsIgnoreCase(strDataType) || "Integer".equalsIgnoreCase(strDataType)){
                        if(strDisplayFormat == null) {
                            String strDecimalFormat = null;
                            // Both parts are lower-cased for the key, so "en-US" maps to "en-us"
                            // and matches the key stored in numberFormatMap.
                            String strKeyValue = strLang.toLowerCase()+"-"+strCountryCode.toLowerCase();
                            strDecimalFormat = numberFormatMap.get(strKeyValue);
                            if(strDecimalFormat == null){
                                List<String> alEntityData = new ArrayList<String>();
                                alEntityData.add(strKeyValue);
                                alEntityData.add("number_format");
                                strDecimalFormat = entityFieldFormatDAO.findByCriteria(tid, alEntityData);
                                if(strDecimalFormat != null)
                                    numberFormatMap.put(strKeyValue, strDecimalFormat);
                            }
                            strDisplayFormat = strDecimalFormat;
                        }
                        // The full output language code, not the split parts, is passed on for the
                        // conversion, together with whichever format was chosen, which may still
                        // be null.
                        strVal = MultilingualDateDecimalFormat.decimalConversion(tid, conn, strVal, strOutputLangCd, strDisplayFormat);
                    }
                    log.debug("searchEntity: found match for " + "$" + entName + "." + entField + "$");
                    log.debug("searchEntity: replacing with \"" + strVal + "\"");
                    // Quoting keeps '$' and '\' in entity values literal; otherwise
                    // appendReplacement would read them as group references.
                    String quotedReplacement = Matcher.quoteReplacement(strVal);
                    // Ugliness here. If replacement results in empty string,
                    // we need to adjust start, or infinite loop.
                    if (quotedReplacement.length() == 0)
                        start--;
                    matcher.appendReplacement(sb, quotedReplacement);
                }
            }
            // When the lookup failed, no replacement was appended, so this copies the original
            // text unchanged and the reset rescans it from start.
            matcher.appendTail(sb);
            // Once the next search position reaches the end of the rewritten text, no further
            // variable can start there and the loop stops.
            if (start >= sb.length())
                break;
            matcher.reset(sb.toString());
            sb.setLength(0);
        }
        // After the final failed find, this copies the whole current text into the now-empty
        // buffer, which becomes the result.
        matcher.appendTail(sb);

     }
     catch (Exception e)
     {
         // The buffer may hold partial or empty text here, so the failure is thrown instead of
         // returning it, and callers keep the text they passed in.
         log.error("Error ocurred in entity substitution: " + e ,e);
         throw new VermilionFatalException("Error ocurred in entity substitution: " + e.getMessage(), 10, e);
     }

     return ( sb.toString() );
    }
    


    /**
     * Search and find the List of Entity ID
     * @param InputXML
     * @param strXMLType
     * @return
     * @throws VermilionFatalException
     * @throws VermilionNonFatalException
     */
    public List<Integer> getEntityList(String InputXML,String strXMLType) throws VermilionFatalException, VermilionNonFatalException{
        // strXMLType "style" or "data" picks a whole-document walk; any other value is taken as a
        // component type, and the root element is treated as that component's style.
        Document Doc = null;
        Set<Integer> entityIds = new HashSet<Integer>();
        boolean bFlag = false;
        String strType = null;
        if (strXMLType.equalsIgnoreCase("style") || strXMLType.equalsIgnoreCase("data")) {
            bFlag = true;
        } else {
            strType = strXMLType;
        }
         try
         {
            // Parse the document string into a JDOM document
            if (InputXML != null) {
                // Escaped angle brackets are turned back into markup before parsing, so style XML
                // stored in escaped form can be parsed; every "&lt;" in the text becomes "<".
                InputXML = InputXML.replaceAll("&lt;", "<");
                InputXML = InputXML.replaceAll("&gt;", ">");
                Doc = getXmlDocument(InputXML);
                Element element = Doc.getRootElement();
                if(bFlag) { //Style/Data
                    if(strXMLType.equalsIgnoreCase("style")) {
                        List comLists = XPath.selectNodes(element, "//ComList");
                        if(comLists.size() != 0) {
                            Iterator itComLists = comLists.iterator();
                            while(itComLists.hasNext()) {
                                Element comListElement = (Element) itComLists.next();
                                List items = comListElement.getChildren();
                                Iterator itItems = items.iterator();
                                while(itItems.hasNext()) {
                                    Element itemElement = (Element) itItems.next();
                                    if(itemElement != null) {
                                        Element comDtElement = itemElement.getChild("ComDt");
                                        Element styleElement = itemElement.getChild("Style");
                                        // Each item must have ComDt with a Type child; a missing
                                        // one throws and ends the scan through the catch below.
                                        strType = comDtElement.getChild("Type").getValue();
                                        if(strType.endsWith("Chart")) {
                                            entityIds.addAll(getEntities(styleElement, CHART_TOC_FIELD_PATH));
                                            entityIds.addAll(getEntities(styleElement, CHART_FIELD_PATHS));
                                        }else if(strType.equalsIgnoreCase("TOC") || strType.equalsIgnoreCase("TableOfContents")) {
                                            entityIds.addAll(getEntities(styleElement, TOC_TOC_FIELD_PATH));
                                            entityIds.addAll(getEntities(styleElement, TOC_FIELD_PATHS));
                                        }else if(strType.equalsIgnoreCase("Text")) {
                                            entityIds.addAll(getEntities(styleElement, TEXT_TOC_FIELD_PATH));
                                            entityIds.addAll(getEntities(styleElement, TEXT_FIELD_PATHS));
                                        }else if(strType.equalsIgnoreCase("Grid")) {
                                            entityIds.addAll(getEntities(styleElement, GRID_TOC_FIELD_PATH));
                                            entityIds.addAll(getEntities(styleElement, GRID_FIELD_PATHS));
                                        }
                                        else if(strType.equalsIgnoreCase("Raw")) {
                                            entityIds.addAll(getEntities(styleElement, RAW_TOC_FIELD_PATH));
                                            entityIds.addAll(getEntities(styleElement, RAW_FIELD_PATHS));
                                        }
                                    }
                                }                            
                            }
                        }
                    }else if(strXMLType.equalsIgnoreCase("data")) {    
                        // Takes every child of every Data element (for example each Record) and
                        // scans the text of each of their children for entity variables.
                        List listDataComp = XPath.selectNodes(element, "/VRSDataXML/Data");
                        if(listDataComp.size() != 0) {
                            Iterator ltDataIterator = listDataComp.iterator();
                            while(ltDataIterator.hasNext()) {    
                                Element elData = (Element) ltDataIterator.next();
                                List ltData = elData.getChildren();
                                Iterator itData = ltData.iterator();
                                while(itData.hasNext()) {   
                                    Element elCol = (Element) itData.next();
                                    List ltCol = elCol.getChildren();
                                    Iterator itCol = ltCol.iterator();
                                    while(itCol.hasNext()){
                                        Element elText = (Element) itCol.next();
                                        if(elText != null) {
                                            List entityList = getEntity(elText.getValue());
                                            if(entityList != null)
                                                entityIds.addAll(entityList);
                                        }
                                    }                    
                                }
                            }
                        }
                    }
                }else { //strXMLType
                    // Types are matched as in substituteXML, but TemplateData has no branch here
                    // and yields no ids.
                    if(strType.endsWith("Chart")) {
                        entityIds.addAll(getEntities(element, CHART_TOC_FIELD_PATH));
                        entityIds.addAll(getEntities(element, CHART_FIELD_PATHS));                         
                    }else if(strType.equalsIgnoreCase("TOC") || strType.equalsIgnoreCase("TableOfContents")) {
                        entityIds.addAll(getEntities(element, TOC_TOC_FIELD_PATH));
                        entityIds.addAll(getEntities(element, TOC_FIELD_PATHS));
                    }else if(strType.equalsIgnoreCase("Text")) {
                        entityIds.addAll(getEntities(element, TEXT_TOC_FIELD_PATH));
                        entityIds.addAll(getEntities(element, TEXT_FIELD_PATHS));
                    }else if(strType.equalsIgnoreCase("Grid")) {
                        entityIds.addAll(getEntities(element, GRID_TOC_FIELD_PATH));
                        entityIds.addAll(getEntities(element, GRID_FIELD_PATHS));
                    }else if(strType.equalsIgnoreCase("Raw")) {
                        entityIds.addAll(getEntities(element, RAW_TOC_FIELD_PATH));
                        entityIds.addAll(getEntities(element, RAW_FIELD_PATHS));
                    }
                }        
            }
         }
         catch (Exception e)
         {
             // Vermilion exceptions are rethrown; other failures, such as a parse error, are only
             // logged, and the ids collected so far are returned.
             log.error("Exception caught " + e,e);
             if( e instanceof VermilionNonFatalException )
             {
                 log.error( "Error Ocurred While getting the EntityList=>" + e,e );
                 throw (VermilionNonFatalException)e;              
             }
             else if( e instanceof VermilionFatalException)
             {
                 // throw so it can be captured upstream
                 log.error( "Fatal Error Ocurred while getting the EntityList=>" + e ,e);
                 throw (VermilionFatalException)e;
             }
         }
         // The set drops duplicates, so each entity id appears once, in no particular order; null
         // input gives an empty list.
         return new ArrayList<Integer>(entityIds);
    }

    /**
     * Uses getText, so only an element's own direct text is scanned and the text of child elements
     * is not.
     */
    private List<Integer> getEntities(Element eleStyle, String[] elementPaths) throws JDOMException, VermilionFatalException, VermilionNonFatalException {
        ArrayList<Integer> entityIds = new ArrayList<Integer>();
        for (String path : elementPaths) {
            List<Element> lstElements = XPath.selectNodes(eleStyle, path);
            if(lstElements != null) {
                for (Element element : lstElements)  {
                    if(element != null) {
                        entityIds.addAll(getEntity(element.getText()));
                    }
                }
            }
        }
        return entityIds;
    }

    /**
     * Collects the id of every $entity.field$ in the text that maps to a positive id; a null
     * string or any lookup failure is logged and the list built so far is returned.
     */
    public List<Integer> getEntity(String sInputString) throws VermilionFatalException, VermilionNonFatalException {
    	ArrayList<Integer> alEntityLD = new ArrayList<Integer>();
        try {                     
            Matcher matcher = ENTITY_VAR_PATTERN.matcher(sInputString);
            // With start at -1, find() carries on after the previous match; after an unknown
            // variable the search restarts one character past that match start, as in
            // searchEntity.
            int start = -1;       // -1 means no start limit
            while ( (start == -1 && matcher.find()) || 
                    (start != -1 && matcher.find(start)) ) { 
                String entName = matcher.group(1);
                String entField = matcher.group(2);
                if (entName.charAt(0) == '_') {
                    entName = entName.substring(1);
                }                               
                int entityId = getEntityId(entName, entField);
                // For "$a.b$c.d$" with a.b known, "$a.b$" is consumed and c.d is never matched;
                // with a.b unknown, the search moves to index 1 and finds "$c.d$".
                if (entityId > 0) {
                    alEntityLD.add(entityId);
                    start = -1;
                } else {
                    start = matcher.start() + 1; // will be start param of next find()
                }
            }
        } catch (Exception e) {
            log.error("Error ocurred searching got entity substitution variables: " + e ,e);
        }
        return alEntityLD;        
    }

    /**
     * Looks the pair up once through the DAO and caches the result, so repeated variables across
     * fields and documents cost one query per name and field.
     */
    private int getEntityId(String entName, String entField) throws VermilionFatalException, VermilionNonFatalException {
        String key = entName + "~" + entField;
        int entityId = 0;
        Integer entityIdObj = entityIdMap.get(key);
        if(entityIdObj == null) {
            entityId = subEntityDAO.getEntityId(tid, entName, entField);
            entityIdMap.put(key, entityId);
        }else {
            entityId = entityIdObj.intValue();
        }
        return entityId;
    }

    /**
     * Walks up from the ComList to the nearest Section ancestor and returns its Name text; if that
     * Section has no Name the walk stops there and returns null rather than trying an outer
     * section.
     */
    private String getSectionName(Element compElement) {
        String sectionName = null;
        Element parent = compElement;
        while(parent != null) {
            parent = parent.getParentElement();
            if(parent != null && parent.getName().equals("Section")) {
                Element nameElement = parent.getChild("Name");
                if(nameElement != null) {
                    sectionName = nameElement.getValue();
                }
                break;
            }
        }         
        return sectionName;
    }
        
    //Replaces Sys variables with corresponding Text values
    //  $reportName$
        //  $sectionName$
    //  $sectionNum$
    //  $sectionNumRestart$
    //  $sectionNumRestart(<number>)$
    //  $numSections$
    //  $componentName$
    //  $reportOutputFormat$  
    //  $reportDocExtension$
    //  $reportOutputCode$
  private String searchSystemVariable(String strText, String strReportName, 
            String strSectionName, int numberOfSections, String strCompName, 
            String strOutputFormat) {
       // Report, section and component names, and the output format, replace their variables only
       // when non-blank; otherwise variables such as $sectionName$ stay in the text. A null text
       // is returned as null.
       if(strText != null) {
            if(strReportName != null && strReportName.trim().length() > 0) {
                strText = strText.replaceAll("\\$reportName\\$", Matcher.quoteReplacement(strReportName));
            }
            if(strSectionName != null && strSectionName.trim().length() > 0) {
                strText = strText.replaceAll("\\$sectionName\\$", Matcher.quoteReplacement(strSectionName));
            }
            if(strCompName != null && strCompName.trim().length() > 0) {
                strText = strText.replaceAll("\\$componentName\\$", Matcher.quoteReplacement(strCompName));
            }
            if (strOutputFormat!= null && strOutputFormat.trim().length() > 0) {
            	// The $reportOutputFormat$ and $reportOutputCode$ variables are always replaced
            	// when a format is given, while the extension is looked up only when the text uses
            	// it; if that lookup fails, $reportDocExtension$ stays in place.
            	String description = VRMUtility.getOutputFormatDesc(tid,strOutputFormat);
            	strText = strText.replaceAll("\\$reportOutputFormat\\$",  description);
                if (strText.indexOf("$reportDocExtension$") >= 0) {
                    try {
                        strText = strText.replaceAll("\\$reportDocExtension\\$", VRMUtility.getOutputFormatExtension(tid, strOutputFormat));
                    } 
                    catch (Exception e) {
                        log.warn("Unable to determine file extension for output format " + strOutputFormat);
                    }
                }
            	strText = strText.replaceAll("\\$reportOutputCode\\$",  strOutputFormat);
            }
            // Number variables are replaced only for positive values; before the first section is
            // counted, currSectionNumber is 0 and $sectionNum$ stays unresolved.
            if (numberOfSections > 0) {
                strText =  strText.replaceAll("\\$numSections\\$", Integer.toString(numberOfSections));
            }
            if (currSectionNumber > 0) {
               strText =  strText.replaceAll("\\$sectionNum\\$", Integer.toString(currSectionNumber));
            }
            // $sectionNum$ is replaced before any restart, so with section 4 the text
            // "$sectionNum$ $sectionNumRestart$" becomes "4 1", and since the field is now 1, the
            // next section counted will be 2.
            if (strText.indexOf("$sectionNumRestart$") >= 0) {
                currSectionNumber = 1;
                strText =  strText.replaceAll("\\$sectionNumRestart\\$", Integer.toString(currSectionNumber));
            }
            
            // $sectionNumRestart(<number>)$
            Matcher matcher = SECTNUM_RESTART_PATTERN.matcher(strText);
            StringBuffer sbText = new StringBuffer();
            while (matcher.find()) {
                String strRestartValue = matcher.group(1);
                int restartValue = VRMUtility.convertToInt(matcher.group(1), 0);
                if(restartValue > 0) {
                    currSectionNumber = restartValue;
                    matcher.appendReplacement(sbText, Integer.toString(currSectionNumber));
                } else {
                    log.warn("Invalid restart value $sectionNumRestart(" + strRestartValue + ")$");
                }
            }
            matcher.appendTail(sbText);
            strText = sbText.toString();
        }
        return strText;
    }
  
  /**
   * Resolves TOC references from the map filled on the first pass; before any identifier is
   * recorded, or with a null map, the text comes back unchanged.
   */
  private String searchRefSystemVariable(String strText) {
      if(strText != null && tocIdentifierMap != null && tocIdentifierMap.size() > 0) {
          
          // $sectionRef(<toc identifier>)$
          Matcher matcher = SECTION_REF_PATTERN.matcher(strText);
          StringBuffer sbText = new StringBuffer();
          while (matcher.find()) {
              String id = matcher.group(1);
              // "$sectionRef(intro)$" becomes the section number recorded for "intro"; an unknown
              // identifier is logged and left as written, since appendTail copies it.
              if (tocIdentifierMap.containsKey(id)) {
                  matcher.appendReplacement(sbText, 
                      Matcher.quoteReplacement(String.valueOf((tocIdentifierMap.get(id)).getSectionNumber())));
              } else {
                  log.warn("Unable to find section referenced by $sectionRef(" + id + ")$");
              }
          }
          matcher.appendTail(sbText);
          strText = sbText.toString();          
          
          // $entryRef(<toc identifier>)$
          matcher = ENTRY_REF_PATTERN.matcher(strText);
          // "$entryRef(intro)$" becomes the TOC text stored for "intro", that is the entry text
          // with its $TOCIdentifier(..)$ marker removed.
          sbText = new StringBuffer();
          while (matcher.find()) {
              String id = matcher.group(1);
              if (tocIdentifierMap.containsKey(id)) {
                  matcher.appendReplacement(sbText, 
                      Matcher.quoteReplacement((tocIdentifierMap.get(id)).getTocEntry()));
              } else {
                  log.warn("Unable to find toc entry referenced by $sectionRef(" + id + ")$");
              }
          }
          matcher.appendTail(sbText);
          strText = sbText.toString();
      }
      return strText;
  }
     

  /** Searches the string for the tocIdentifier. If found, then the map is updated.
   * @param tocElement
   */
  private void updateTOCIdentifier (Element tocElement) {
      // Needs tocIdentifierMap to be created first, which substituteXML does before any component
      // is processed. Only the first identifier in the value is looked at, and the element itself
      // is not changed; only the map receives the text without the marker.
      if (tocElement != null) {
          Matcher matcher = TOC_IDENTIFIER_PATTERN.matcher(tocElement.getValue());
          StringBuffer sbText = new StringBuffer();
          if (matcher.find()) {
              String id = matcher.group(1);
              // An empty identifier, one that still contains '$' (an unresolved variable), or one
              // already recorded is ignored, so with duplicates the first occurrence in document
              // order wins.
              if (id != null && id.length() > 0 && !id.contains("$") && !tocIdentifierMap.containsKey(id)) {
                  matcher.appendReplacement(sbText, Matcher.quoteReplacement(""));
                  matcher.appendTail(sbText);  
                  TocIdentifierHelper tocIdentifierHelper = new TocIdentifierHelper();
                  tocIdentifierHelper.setSectionNumber(currSectionNumber);
                  tocIdentifierHelper.setTocEntry(sbText.toString());
                  tocIdentifierMap.put(id, tocIdentifierHelper);  
              }
          }
      }
  }
}
