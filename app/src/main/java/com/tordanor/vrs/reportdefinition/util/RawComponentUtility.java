/*
 * Static helpers for raw components: locating the tenant's default raw style file, listing and
 * checking raw source files, parsing raw component XML through RawComponentContentHandler,
 * layering underlying styles onto a component, and filling data placeholders. The central path is
 * parse, then transform, then getXML. replaceUnderlyingStyleValues loads up to three component
 * XMLs by style id, parses each into the user's unit, applies the deepest underlying style to its
 * parent, and applies that result to the component. processRawStyle parses once and replaces
 * placeholders in text fields from the first data row. The transforming methods change the parsed
 * RawComponent in place and return it or its XML.
 */
package com.tordanor.vrs.reportdefinition.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.FilePropertyManager;
import com.tordanor.vrs.common.util.TenantConfigUtility;
import com.tordanor.vrs.common.util.VRMCacheManager;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.core.biz.bd.CoreBD;
import com.tordanor.vrs.core.util.ManagedFileList;
import com.tordanor.vrs.core.util.ManagedFilesHelper;
import com.tordanor.vrs.reportdefinition.biz.bd.ReportDefinitionBD;
import com.tordanor.vrs3.reportdefinition.biz.data.GridCaption;
import com.tordanor.vrs3.reportdefinition.biz.data.GridPrecedingHeading;
import com.tordanor.vrs3.reportdefinition.biz.data.RawComponent;
import com.tordanor.vrs3.reportdefinition.biz.data.RawContent;
import com.tordanor.vrs.reportdefinition.biz.data.StyleDefnData;
import com.tordanor.vrs3.reportdefinition.biz.data.VRSFootnote;
import com.tordanor.vrs.reportdefinition.biz.data.WidgetData;
import com.tordanor.vrs.reportdefinition.biz.data.WidgetInfoData;
import com.tordanor.vrs.rg.biz.bd.RgBD;
import com.tordanor.vrs.rg.biz.data.ComponentDataRecord;
import com.tordanor.vrs.rg.biz.data.ComponentDataSet;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.JDOMException;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * This class implements methods relating to ensemble functionality supported by
 * the RawComponent class.
 *
 */
public class RawComponentUtility extends ComponentUtility {

    /**
     * The logger is registered under RawComponent's class, so this utility's messages appear under
     * that category rather than its own.
     */
    private static Log log = LogFactory.getLog(RawComponent.class);
    
    /**
     * This method gets and returns the raw default style. 
     * 
     * @param  tid		The tenancy ID of the site raw default style has to be added
     * @return          The Default Raw Style for that tenancy ID
     */
    public static String getRawDefaultStyleXML(int tid) {
    	
    	String strStyleXML = "";
    	
        try {
        	// Static Path Info
        	String rootPath = FilePropertyManager.getProperty(tid, "ROOT_DATA_PATH", "VRSGlobal.properties");
        	String tenancyPrefix = TenantConfigUtility.getTenancySpecificDirectoryPrefix(tid);
        	String path = FilePropertyManager.getProperty( tid, "STYLE_XML_FILE", "/config/VRSLocal.properties");

        	//Construct Full Path
        	String fullPath = VRMUtility.concatenateFilePathComponents(rootPath, tenancyPrefix, path);
        	
        	//Complete the default Raw style file path by using the static Path Info
            fullPath = VRMUtility.concatenateFilePathComponents(fullPath, "Raw.xml");
            
        	strStyleXML = CoreBD.loadTextFile(tid, fullPath);
            
        } catch(Exception e) {
			//Nothing to do here, just return the blank String
            log.error("Error in getRawDefaultStyleXML() of RawComponentUtility", e);
            // Any failure in the lookup or the load is logged and reported as an empty string, so
            // callers cannot tell a missing file from an empty one.
            strStyleXML="";
        }
        
		return strStyleXML;
    }
    
    /**
     * This method reads the list of available Raw components sources
     * in the relevant folder and returns the list of available Raw sources
     * 
     * @param tid		The tenancy ID
     * @return			a list containing available raw sources
     */
    public static ArrayList<String> getAllAvailableRawSourceFiles(int tid) {
    	
    	// The returned list always starts with an empty entry at index 0, followed by the managed
    	// component files in the order getFileList returns them; with files a and b the result is
    	// "", "a", "b".
    	ArrayList<String> alRawFiles = new ArrayList<String>();
    	
    	/* Keep a blank in 0 position to accommodate a source file that
    	 * is no longer available and then populate with available sources.
    	 */
    	alRawFiles.add("");
 
    	ManagedFileList rawList = null;
    	try {
    		// A non-fatal lookup failure is only logged and leaves rawList null, so the caller
    		// gets just the blank entry rather than an exception.
    		rawList = ManagedFilesHelper.getManagedFiles(tid, ManagedFilesHelper.COMPONENTS, "");
    	} catch(VermilionNonFatalException e) {
    		log.error(e);
    	}
    	String[] rawFiles = rawList != null ? rawList.getFileList() : null;
    	if ( rawFiles != null ) {
	    	for(int i=0;i<rawFiles.length;i++) {
	    		alRawFiles.add(rawFiles[i]);
	    	}
    	}
    	
    	return alRawFiles;
    }
    
    /**
     * This method checks whether the source file earlier assigned to Raw style is available
     * in the updated Raw directory.
     * 
     * @param files The list of files available in the raw directory
     * @param sourceFileNameToCheck	The source file name to check 
     * @return	boolean depending on the presence of the file
     */
    public static boolean checkSourceFileContainedInRawSourceFilesList(ArrayList<String> files,
    																	String sourceFileNameToCheck) {
    	
    	// Matching uses exact, case-sensitive equals and stops at the first hit, and an empty list
    	// returns false at once. Because getAllAvailableRawSourceFiles puts a blank at index 0, an
    	// empty name matches any list built by that method.
    	boolean bIsFilePresent = false;
    	if(files.size() <= 0)
    		return false;
    	
    	for(int i=0;i<files.size();i++) {
    		if(files.get(i).equals(sourceFileNameToCheck)) {
    			bIsFilePresent = true;
    			break;
    		}
    	}
    	
    	return bIsFilePresent;
    }
    
    /**
     * This method takes a RawComponent object populated with values and 
     * applies the "underlying style" values of the Preceding heading,
     * Caption and Content objects of the underlying style RawComponent to it.
     * 
     * @param mCache A Cache containing the RawComponent and underlying style object, used
     * when either of the following parameters is null
     * @param raw Raw component - FallBackValue
     * @param rawUlS RawComponent Underlying Style- FallBackValue
     * @return a populated raw component object with all underlying styles applied
     * @throws VermilionFatalException
     * @throws VermilionNonFatalException
     */
    public static RawComponent replaceUnderlyingStyleValuesFromStyle(VRMCacheManager mCache, RawComponent raw,
    																 RawComponent rawUlS)
																	throws VermilionFatalException,
																	VermilionNonFatalException {
    
    	// If either argument is null, both are replaced from the cache, discarding a non-null one
    	// that was passed; the same value 14202 is passed to both cache lookups.
    	if(raw == null || rawUlS == null) {
	    	raw = (RawComponent) mCache.getObject("rawComponent", 14202);
	    	rawUlS = (RawComponent) mCache.getObject("rawComponentUnderlyingStyle", 14202);
    	}

    	// If either is still null, nothing is applied and raw, which may be null, is returned
    	// unchanged.
    	if(raw == null || rawUlS == null) {
    		return raw;
    	}
    	else {
    	
			//Take the current Raw component and apply the underlying style raw component to it
        	
	    	raw.getPrecedingHeading().applyULStyle(rawUlS.getPrecedingHeading());
	    	// Styles are applied part by part (heading, content, then caption), each part taking
	    	// values from the same part of the underlying style; raw itself is modified and
	    	// returned.
	    	raw.getContent().applyULStyle(rawUlS.getContent());
	    	raw.getCaption().applyULStyle(rawUlS.getCaption());
    	}    	

    	return raw;    	
    }
    
    /**
     * This method replaces the underlying style values set at the component level
     * with those set in the underlying style, and in turn the underlying style's own 
     * underlying style where it is not the default style.
     * 
     * @param tid	Tenancy ID
     * @param strStyleId	Style ID of the Component using the style
     * @param strRefStyleId	Underlying Style ID of the Component using the style 
     * @param userUnitOfMeasure - user declared unit of measure
     * @return the XML of document whose underlying styles have been replaced
     */
    public static String replaceUnderlyingStyleValues(	int tid,
    													String strStyleId,
														String strRefStyleId,
														String userUnitOfMeasure)
    												throws VermilionNonFatalException,
    												VermilionFatalException, JDOMException, IOException {
       
    	String docXML = null;
    	String strXML = "";
    	String strUlSXML = "";
    	String strBasicUlSXML = "";
    	RawComponent raw = null;
    	RawComponent rawUlS = null;
    	RawComponent rawBasicUlS = null;

    	WidgetInfoData widgetRefData = null;
		String strRefWidgetID = "";
		WidgetData mWidgRefData = null;
		
    	// Both ids must be non-null and non-empty; otherwise nothing is looked up and null is
    	// returned, not an empty string.
    	if(	strStyleId != null && !strStyleId.equals("") &&
			strRefStyleId != null && !strRefStyleId.equals("")) {

    		// Each style id is resolved to a widget id through its component properties, then to
    		// the stored widget XML. That XML is parsed and converted to the user's unit, so all
    		// layers share one unit before values are copied between them.
    		widgetRefData = ReportDefinitionBD.getWidgetCompProperties(tid, strStyleId);
    		strRefWidgetID = String.valueOf(widgetRefData.getIWidgetID());
    		mWidgRefData = ReportDefinitionBD.getWidgetDetails(tid, strRefWidgetID);
    		strXML = mWidgRefData.getStrXMLString();
    		raw = RawComponentUtility.parseRawComponentXML(strXML, userUnitOfMeasure);

    		widgetRefData = ReportDefinitionBD.getWidgetCompProperties(tid, strRefStyleId);
    		strRefWidgetID = String.valueOf(widgetRefData.getIWidgetID());
    		mWidgRefData = ReportDefinitionBD.getWidgetDetails(tid, strRefWidgetID);
    		strUlSXML = mWidgRefData.getStrXMLString();
    		rawUlS = RawComponentUtility.parseRawComponentXML(strUlSXML, userUnitOfMeasure);

			// Find underlying style of underlying style
    		//Get the underlying style information of the model whose underlying style is being obtained
			StyleDefnData basicStyle = RgBD.getStyle(tid, Integer.parseInt(strRefStyleId));
			// The underlying style's own reference id is turned back into text to compare with
			// strRefStyleId. strRefStyleId must be numeric here, because it was just passed to
			// Integer.parseInt, which throws NumberFormatException otherwise.
			String strBasicStyleRefId = Integer.toString(basicStyle.getIRefStyleID());
			//If the underlying style of a style is different from that of a model's underlying style and not being the default style
    		if(!strBasicStyleRefId.equals(strRefStyleId) && basicStyle.getIDefltStyleFlag() == 0) {
	    		// A third layer is loaded only when the underlying style points to a different
	    		// style and its default flag is 0. For example, with component style 10,
	    		// underlying style 20, and style 20 referring to 30 with flag 0: 30 is applied to
	    		// 20, then that result is applied to 10. If style 20 refers to itself or is
	    		// flagged as default, only 20 is applied.
	    		widgetRefData = ReportDefinitionBD.getWidgetCompProperties(tid, strBasicStyleRefId);
	    		strRefWidgetID = String.valueOf(widgetRefData.getIWidgetID());
	    		mWidgRefData = ReportDefinitionBD.getWidgetDetails(tid, strRefWidgetID);
	    		strBasicUlSXML = mWidgRefData.getStrXMLString();
	    		rawBasicUlS = RawComponentUtility.parseRawComponentXML(strBasicUlSXML, userUnitOfMeasure);

	    		// A null cache is passed because both components come from parsing, which either
	    		// returns the handler's always-created component or throws, so the cache branch is
	    		// never reached.
	    		rawUlS = replaceUnderlyingStyleValuesFromStyle(null, rawUlS, rawBasicUlS);
    		}    		
    		
    		// This runs after the basic layer has been folded into rawUlS, so the component
    		// receives both layers through a single application.
    		raw = RawComponentUtility.replaceUnderlyingStyleValuesFromStyle(null, raw, rawUlS);
    		
			//Change the final RawComponent to Entity XML
			docXML = raw.getXML().toString();
    	}
    
    	return docXML;    	
    }
    
    /**
     * This method takes the RawComponent built with Component Style properties
     * and the underlying style RawComponent, merges the underlying style on top of 
     * the first component and assigns the refSeqNo of each part from the underlying style
     * component.
     * 
     * @param raw The raw component used normally for the component flow
     * @param rawUlS The raw component used for Underlying style
     * @return raw component which includes the resultant values of both components with the refSeqNo of the underlying style.
     * 
     * @throws VermilionFatalException
     * @throws VermilionNonFatalException
     */
    public static RawComponent mergeRawComponents(	RawComponent raw,
													RawComponent rawUlS)
		throws VermilionFatalException,
		VermilionNonFatalException {
    
    	// A null argument returns raw untouched. Otherwise each part is merged and then its rfSqNo
    	// is overwritten with the underlying style part's value, so the result points at the
    	// underlying style's parts whatever the component XML held.
    	if(raw == null || rawUlS == null) {
    		return raw;
    	}
    	else {
	    	raw.getPrecedingHeading().mergeULStyle(rawUlS.getPrecedingHeading());
	    	raw.getPrecedingHeading().setRefSeqNo(rawUlS.getPrecedingHeading().getRefSeqNo());
	    	
	    	raw.getCaption().mergeULStyle(rawUlS.getCaption());
	    	raw.getCaption().setRefSeqNo(rawUlS.getCaption().getRefSeqNo());
	    	
	    	raw.getContent().mergeULStyle(rawUlS.getContent());
	    	raw.getContent().setRefSeqNo(rawUlS.getContent().getRefSeqNo());
    	}
    	
    	return raw;    	
    }
    
    
    /**
     * This method parses a raw component XML string into a RawComponent object.
     * 
     * @param xmlString		The XML string containing a RawComponent
     * @return				The fully populated RawComponent object
     */
    public static RawComponent parseRawComponentXML(String xmlString) throws VermilionFatalException {
    	
    	log.debug("Entering parseRawComponentXML()");
    	
    	RawComponent rawComponent = null;
		try {
    		//Create a new SAX Parser Factory
    	    SAXParserFactory parserFactory = SAXParserFactory.newInstance();
    	    
    	    //Create a new SAX parser
    	    SAXParser parser = parserFactory.newSAXParser();
    	    // Namespace processing is switched on below because RawComponentContentHandler matches
    	    // on localName, which SAX leaves empty when namespaces are off.
    	    XMLReader xr = parser.getXMLReader();
    		
    	    //Set whether to use namespaces
    	    xr.setFeature("http://xml.org/sax/features/namespaces", true);
    	    
    	    //Do not resolve external entities
    	    xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
    	    // External general and parameter entities are both switched off, so the parser does
    	    // not fetch outside content named in the XML.
    	    xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    	    
    	    //Create the rawComponent XML handler
    	    RawComponentContentHandler rawHandler = new RawComponentContentHandler(xr);
    	    
    	    //Set the handler as the content handler for the reader
    	    xr.setContentHandler(rawHandler);
    		
    	    //Parse the document
    	    xr.parse(new InputSource(new StringReader(xmlString)));
    		
    		//Retrieve the new raw component
    		rawComponent = rawHandler.getRawComponent();
    		
		} catch (ParserConfigurationException pce) {
			
			// Each parser failure is logged and rethrown as a VermilionFatalException with code 10
			// and the original cause, so callers only have to handle one exception type.
			log.error("Error parsing raw component XML: " + pce.getMessage(), pce);
			
			throw new VermilionFatalException("Error parsing raw component XML", 10, pce);
		} catch (SAXException se) {
			
			log.error("Error parsing raw component XML: " + se.getMessage(), se);
			
			throw new VermilionFatalException("Error parsing raw component XML", 10, se);
		} catch (IOException ioe) {
			
			log.error("Error parsing raw component XML: " + ioe.getMessage(), ioe);
			
			throw new VermilionFatalException("Error parsing raw component XML", 10, ioe);
		}
		
		// Reached only after a full parse, by which point getRawComponent has already run the
		// heading upgrade check and returned a non-null component.
		log.debug("Exiting parseRawComponentXML()");
		
		return rawComponent;
    }
    
    
    /**
     * This method parses a raw component XML string into a RawComponent object
     * and changes the component's measurement units to match the provided unit 
     * of measure.
     * 
     * @param xmlString		The XML string containing a RawComponent
     * @param strUserMeasurementUnit	The user declared unit of measure
     * @return				The fully populated RawComponent object
     */
    public static RawComponent parseRawComponentXML(String xmlString,
    												String strUserMeasurementUnit)
    											throws VermilionFatalException {
    	
    	log.debug("Entering parseRawComponentXML()");
    	
    	//Parse out the raw component object
    	RawComponent rawComponent = null;
		// Parsing happens before the unit change, so the heading upgrade in getRawComponent works
		// in the XML's own unit, and changeMeasurementUnit then converts the component to
		// strUserMeasurementUnit.
		rawComponent = parseRawComponentXML(xmlString);

		//Change the unit of measure to match the user declared unit of measure
		rawComponent.changeMeasurementUnit(strUserMeasurementUnit);
		
		log.debug("Exiting parseRawComponentXML()");
		
		return rawComponent;
    }
    
    
    /**
     * This method parses the raw component XML for a real data component.  It first parses out the 
     * raw component object, then replaces all placeholders for data contained in the relevant fields
     * with the real data contained in the ComponentDataSet object.
     * 
     * This method is used to replace the values of component style properties like Preceding Headings
     * with the run component properties.
     * 
     * @param tid The tenant identifier
     * @param rawXML The Raw object string in XML.
     * @param compData The Component dataset
     * @param strUserMeasurementUnit user declared unit of measurement
     * @param compLanguage The language of the component
     * @param outputLanguage The Report Language
     * @return The XML for the modified Raw object.
     */
    public static String processRawStyle(	int tid,
    										String rawXML,
    										ComponentDataSet compData,
    										String strUserMeasurementUnit,
    										String compLanguage,
    										String outputLanguage)
    								throws VermilionFatalException,
    								VermilionNonFatalException {
    	
    	//Initialise meta data and recordset
    	List<String> columnNames;
    	List<String> columnTypes;
    	List<ComponentDataRecord> dataRows;
    	
    	//If compData is not null then set the column info and data 
    	//records equal to the relevant parts of the ComponentDataSet
    	if (compData != null) {
    		// Names, types and records are taken together from one dataset, so their column
    		// indexes line up.
    		columnNames = compData.getDataColumnNames();
    		columnTypes = compData.getDataColumnTypes();
    		dataRows = compData.getDataRecords();
    	} else {
    		//The resource set is being parsed for a PREVIEW only.  Any 
    		//placeholders will just be removed as there is no data to do a replacement
    		columnNames = emptyStringList;
    		// The inherited empty lists are assigned by reference, so placeholders resolve against
    		// no columns and no rows, and nothing here adds to those shared lists.
    		columnTypes = emptyStringList;
    		dataRows = emptyRecordList;
    	}
    	
        // The component and output locales are resolved once and passed unchanged to every
        // placeholder replacement below.
        Locale componentLocale = VRMUtility.getLocaleFromLangCode(compLanguage);
        Locale outputLocale = VRMUtility.getLocaleFromLangCode(outputLanguage);

    	//Parse out the raw component object
    	RawComponent raw = RawComponentUtility.parseRawComponentXML(rawXML, strUserMeasurementUnit);
    	
    	//Replace all placeholders in the TOC/Page information at the top of the raw components
    	//using the first data row
    	RawContent content = raw.getContent();
    	
		// Every field is resolved against row index 0, so only the first data record feeds the TOC
		// entry, source file, slide number, heading, caption and footnote texts; later rows are
		// ignored.
		content.setRawTOCEntry(parseFieldValue(tid, content.getRawTOCEntry(), columnNames,columnTypes, 0, dataRows,
				componentLocale, outputLocale));
		
		content.setRawSourceFile(parseFieldValue(tid, content.getRawSourceFile(), columnNames,columnTypes, 0, dataRows,
				componentLocale, outputLocale));
		
		content.setRawSlideNumber(parseFieldValue(tid, content.getRawSlideNumber(), columnNames,columnTypes, 0, dataRows,
				componentLocale, outputLocale));
    	
		//Replace all placeholders in the heading text
    	GridPrecedingHeading precHeading = raw.getPrecedingHeading();
    	
    	precHeading.setHeadingText(parseFieldValue(tid, precHeading.getHeadingText(), columnNames, columnTypes, 0, dataRows,
    												componentLocale, outputLocale));
    	
    	//Check for a footnote
    	VRSFootnote footnote = raw.getPrecedingHeading().getFootnote();
    	
    	// Footnotes are optional, so footnote text is processed only when the heading or caption
    	// carries one.
    	if (footnote != null) {
    		//Replace all placeholders in the text of the footnote
    		footnote.setFootnoteText(parseFieldValue(tid, footnote.getFootnoteText(), columnNames,columnTypes, 0, dataRows,
    												componentLocale, outputLocale));
    	}
    
    	//Replace all placeholders in the caption text
    	GridCaption caption = raw.getCaption();
    	
    	// The caption sequence number is forced to 0 before its text is replaced, whatever sqNo
    	// the parsed XML held.
    	caption.setSeqNo(0);
    	caption.setCaptionText(parseFieldValue(tid, caption.getCaptionText(), columnNames, columnTypes, 0, dataRows,
    											componentLocale, outputLocale));
    	
    	//Check for a footnote
    	footnote = raw.getCaption().getFootnote();
    	
    	if (footnote != null) {
    		//Replace all placeholders in the text of the footnote
    		footnote.setFootnoteText(parseFieldValue(tid, footnote.getFootnoteText(), columnNames,columnTypes, 0, dataRows,
    												componentLocale, outputLocale));
    	}
    	
    	// The filled component is serialised back to XML, so the caller receives text rather than
    	// the object.
    	return raw.getXML().toString();
    }
}
