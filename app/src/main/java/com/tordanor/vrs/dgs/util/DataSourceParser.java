/*
 * Turns XML strings into JDOM documents, then into DSInstanceListData objects that hold row
 * properties, field values, warnings, cautions and rendering instructions. Both parse methods call
 * buildDocument first. Each then walks the root element's children and sends message blocks to the
 * private extract helpers. parseDataSource reads a single document and renumbers duplicate row
 * ids. parseFilterDS reads a master and a filter document. For a type 3 DST it takes each row's
 * field values from the master by XPath, and for a type 4 DST it takes them from the filter rows
 * themselves. No state is kept between calls apart from the logger and the SAX driver name.
 */
package com.tordanor.vrs.dgs.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.dgs.api.CautionMessage;
import com.tordanor.vrs.dgs.api.RenderingInstruction;
import com.tordanor.vrs.dgs.api.RenderingInstructionFactory;
import com.tordanor.vrs.dgs.api.WarningMessage;
import com.tordanor.vrs.dgs.biz.data.DSInstanceListData;
import com.tordanor.vrs.dgs.biz.data.DSRowProperty;
import com.tordanor.vrs.dgs.biz.data.OutputFieldData;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.jdom.xpath.XPath;
import org.xml.sax.InputSource;

/**
 * This class helps build a Data source document.
 */
public class DataSourceParser
{
	
	/**
	 * One logger is shared by all instances. Each parse writes one info line for the root element,
	 * debug lines per element or message, and warnings for duplicate ids.
	 */
	private static Log log = LogFactory.getLog( com.tordanor.vrs.dgs.util.DataSourceParser.class );
	/**
	 * Every SAXBuilder in buildDocument is created from this class name, so the class has to be
	 * loadable at runtime.
	 */
	private String saxDriverClass = "org.apache.xerces.parsers.SAXParser";

	/**
	 * Default Constructor. 
	 */
	public DataSourceParser ()
	{
		
	}
	
	/**
	 * It generates the XML Document from the input String
	 * 
	 * @param   strXML String that hold the XML data
	 * @return  Built JDOM document from the String
	 * @throws  JDOMException If something goes wrong
	 * @throws  IOException If something goes wrong
	 */
	public Document buildDocument( String strXML ) throws JDOMException, IOException
	{
		// The input is read from memory only. A null strXML fails here, before any parsing.
		StringReader reader = new StringReader( strXML );
		
		//Wrap reader inside an InputSource
		InputSource objInputSource = new InputSource( reader );
		
		//create the parser
		SAXBuilder builder = new SAXBuilder( saxDriverClass );
		
		//do not resolve external entities or DTDs
		builder.setFeature( "http://xml.org/sax/features/external-general-entities", false );
		builder.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
		// This feature name belongs to Xerces, so it depends on the driver named in
		// saxDriverClass. Another parser may not accept it.
		builder.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false );
		
		//parse the XML document
		Document docObj = builder.build( objInputSource );
		builder = null;
		
		// Runs on every call, so each parsed document adds one info-level log line.
		log.info( docObj.getRootElement() );
		return docObj;
	  
	}
  
	/**
	 * Parse the Data Source XML and Creates the DSInstanceListData object which holds 
	 * the instance data. 
	 * 
	 * @param strXML
	 * @return DSInstanceListData
	 * @throws JDOMException
	 * @throws IOException
	 */
	public DSInstanceListData parseDataSource( String strXML ) throws JDOMException, IOException
	{
		//Data structure which holds the DST Instance data
		DSInstanceListData dsInstanceLD = new DSInstanceListData();
		
		// The raw XML text is kept on the result next to the data parsed from it.
		dsInstanceLD.setXML( strXML );
		
		List lstRow = null;
		List lstfield = null;
		Iterator itrRow = null;
		Iterator itrFld = null;
		Element element = null;
		Element rowElement = null;
		Element fieldElement = null;
		DSRowProperty rowProperty = null;
		OutputFieldData dsFldData = null;
		ViewCompListData dsFieldsLD = null;
		int iRowID = 0;
		// Counts the root's element children. It is checked after a DST is read, to tell whether
		// that DST was the only top-level element.
		int iChildren=0;

		Document document = this.buildDocument( strXML );

		List gdrList = document.getRootElement().getChildren();
		if( gdrList != null )
		{
			iChildren = gdrList.size();
		}
		
		Iterator itrGdr = gdrList.iterator();
		
		// If the root holds several DST elements, each one overwrites the instance id and type on
		// the result, while their rows all go into the same result.
		int iDSInstanceID = 0;
		while( itrGdr.hasNext() )
		{
			element = ( Element ) itrGdr.next();

			log.debug( "Processing element : " + element.getName() );
			
			// Elements are matched by exact name. A name matching none of the checks below is
			// skipped without error.
			if( element.getName().equals( "warnings" ) )
			{
				extractWarningsFromTree( element, dsInstanceLD );
				continue;
			}
			
			if( element.getName().equals( "cautions" ) )
			{
				extractCautionsFromTree( element, dsInstanceLD );
				continue;
			}
			
			if( element.getName().equals( "renderinginstructions" ) )
			{
				extractInstructionsFromTree( element, dsInstanceLD );
				continue;
			}
			
			if( element.getName().equals( "outputstatus" ) )
			{
				// Element.getValue joins all descendant text, and that text must be a plain
				// integer. Otherwise a NumberFormatException ends the whole parse.
				int iOutputStatus = Integer.parseInt( element.getValue() );
				dsInstanceLD.setOutputStatus( iOutputStatus );
				continue;
			}

			if( element.getName().equals( "reasoncode" ) )
			{
				dsInstanceLD.setReasonCode( element.getValue() );
				continue;
			}
			
			if( element.getName().equals( "DST" ) )
			{
				// Holds the highest row id seen so far in this DST and starts at 0. Renumbered
				// duplicates count up from this value, so if every id is negative they start at 1.
				int maxRowId = 0;
				
				// Use this to detect duplicates, and rename if necessary			
				HashSet<Integer> idSet = new HashSet<Integer>();
				// Tracks the uniqueRowId attribute, while idSet tracks the id attribute. The two
				// are checked independently, so a row can be renumbered and keep its unique id.
				HashSet<Integer> uniqueIdSet = new HashSet<Integer>();
				ArrayList<DSRowProperty> dupRowProps = new ArrayList<DSRowProperty>();
				ArrayList<ViewCompListData> dupFieldDataLists = new ArrayList<ViewCompListData>();
				// instId and typ must be present and numeric. A missing attribute makes
				// getAttribute return null and fails here.
				iDSInstanceID = Integer.parseInt( element.getAttribute( "instId" ).getValue() );
				dsInstanceLD.setDSInstanceID( iDSInstanceID );
				dsInstanceLD.setDSTType( Integer.parseInt( element.getAttribute( "typ" ).getValue() ) );
				lstRow = element.getChildren();
				itrRow = lstRow.iterator();
				while( itrRow.hasNext() )
				{
					// Get the Row element
					rowElement = ( Element ) itrRow.next();
					
					// Create the Row Properties
					rowProperty = new DSRowProperty();
					
					// Get the row's ID
					iRowID = Integer.parseInt( rowElement.getAttribute( "id" ).getValue() );					
					// This id is provisional. A row whose id was already seen in this DST gets a
					// new one after the loop.
					rowProperty.setCompId( iRowID );
																				
					// Get unique row ID if available
					if ( rowElement.getAttribute( "uniqueRowId" ) != null )
					{
						// A result of 0 is treated as no value, so a zero unique id is never
						// recorded and the row is left without one.
						int uniqueRowId = VRMUtility.convertToInt( rowElement.getAttribute( "uniqueRowId" ).getValue(), 0 );
						
						// if some actual value is present...
						if ( uniqueRowId != 0 )
						{
							// if uniqueRowId is already in use ... don't set it, so a new value will be calculated
							if (uniqueIdSet.contains( uniqueRowId ))
							{
								// The first row keeps the value and later ones are left unset. For
								// example, rows carrying uniqueRowId 7, 7 give the first row 7 and
								// the second none.
								log.warn("Clearing duplicate value for unique row id " + uniqueRowId );
							}
							else
							{
								
								rowProperty.setUniqueRowId( uniqueRowId );
								
								uniqueIdSet.add( uniqueRowId );
							}
						}												
					}
										
					// Get the Sequence number, override has higher weight.										
					if( ( rowElement.getAttribute( "overRidSeq" ) != null )  &&
						 ( !rowElement.getAttribute( "overRidSeq" ).getValue().equals( "" ) ) &&
						 ( Integer.parseInt( rowElement.getAttribute( "overRidSeq" ).getValue() ) != 0 ) )
					{
						// overRidSeq wins only when it is present, non-empty and non-zero. For
						// example, sq=3 with overRidSeq=0 gives 3, and sq=3 with overRidSeq=5
						// gives 5. If neither attribute is present, the sequence number is not
						// set.
						rowProperty.setSeqNum( Integer.parseInt( rowElement.getAttribute( "overRidSeq" ).getValue() ) );
					}
					else if( rowElement.getAttribute( "sq" ) != null )
					{
						rowProperty.setSeqNum( Integer.parseInt( rowElement.getAttribute( "sq" ).getValue() ) );
					}
											
					// Get if this row is included.
					if( ( rowElement.getAttribute( "isInc" ) != null ) && 
					    ( !rowElement.getAttribute( "isInc" ).getValue().equals( "" ) ) )
					{
						// Only the value 1 includes the row, and any other number excludes it. An
						// absent or empty attribute leaves the include flag unset.
						if( Integer.parseInt( rowElement.getAttribute( "isInc" ).getValue() ) == 1 )
						{
							rowProperty.setInclude( true );
						}
						else
						{
							rowProperty.setInclude( false );
						}
					}
					
					// Get all the Field values
					lstfield= rowElement.getChildren();
					itrFld = lstfield.iterator();
					// A fresh list is made for each row, so rows never share field data.
					dsFieldsLD = new ViewCompListData();
					while( itrFld.hasNext() )
					{
						fieldElement = ( Element ) itrFld.next();
						dsFldData = new OutputFieldData();
						// Each field needs numeric id and typ attributes. The stored value is the
						// element text with whitespace trimmed.
						dsFldData.setCompId( Integer.parseInt( fieldElement.getAttribute( "id" ).getValue() ) );
						dsFldData.setType( Integer.parseInt( fieldElement.getAttribute( "typ" ).getValue() ) );
						dsFldData.setValue( fieldElement.getTextTrim() );
						dsFieldsLD.add( dsFldData );
					}
					
					// The first row with a given id is stored at once and raises maxRowId. Later
					// rows with that id wait until every first occurrence has been seen.
					if( !idSet.contains( iRowID ) )
					{
						dsInstanceLD.setFieldValuesOf( rowProperty, dsFieldsLD );
						idSet.add ( iRowID );
						if ( iRowID > maxRowId )
					  	{
					  		maxRowId = iRowID;
					  	}
					}					
					else  // We have a dup, save relevant data for later processing
					{
						log.warn ( "Duplicate detected for row id " + iRowID + ". Row will be renumbered" );
						// The two lists stay index-aligned, so entry i of each belongs to the same
						// duplicate row. They are processed after the loop, when maxRowId is
						// final.
						dupRowProps.add ( rowProperty );
						dupFieldDataLists.add ( dsFieldsLD );
					}
				}
				
				// Handle any dup rows						
				for (int i = 0; i < dupRowProps.size(); i++)
				{
					rowProperty = dupRowProps.get ( i );
					dsFieldsLD = dupFieldDataLists.get ( i );
					
					// Update the row property with the calculated max row id + 1 (so it is a unique row id)
					maxRowId++;
					// Duplicates get ids above the highest first-seen id, in document order. For
					// example, ids 1, 5, 5, 2, 5 give maxRowId 5, and the second and third 5
					// become 6 and 7.
					rowProperty.setCompId ( maxRowId );
					dsInstanceLD.setFieldValuesOf( rowProperty, dsFieldsLD );
				}							

				// For an internal DST that is the only child, the highest row id is the max row count
				if ( 	dsInstanceLD.getDSTType() == 3 && iChildren == 1) {
				  		// Type 3 is the value of DgsConstants.INTERNAL_DST. maxRowId already
				  		// counts renumbered rows, so the ids 1, 5, 5, 2, 5 above give a max row
				  		// count of 7.
				  		dsInstanceLD.setMaxRowCount(maxRowId);
				  
				}	
			}		
		}
		// A document with no DST element yields only messages, status and reason code, and the
		// instance id stays unset.
		return dsInstanceLD;
	}
	
	/**
	 * Parse the Master & Filter XML's and build the DSInstanceListData object with 
	 * necessary properties.
	 * 
	 * @param strMasterXML String that holds the XML for master data
	 * @param strFilterXML String that holds the DST instance specific XML
	 * @return DSInstanceListData
	 * @throws JDOMException
	 * @throws IOException
	 */
	public DSInstanceListData parseFilterDS( String strMasterXML, String strFilterXML ) throws JDOMException, IOException
	{
		//Data structure which holds the Instance Data
		DSInstanceListData filterDSLD = new DSInstanceListData();
		// Only the filter XML is stored. The master text is used just for the lookups below.
		filterDSLD.setXML( strFilterXML );
		
		List lstRow = null;
		List lstfield = null;
		Iterator itrRow = null;
		Iterator itrFld = null;
		Element element = null;
		Element rowElement = null;
		Element fieldElement = null;
		Element masterElement = null;
		DSRowProperty rowProperty = null;
		OutputFieldData dsFldData = null;
		ViewCompListData dsFieldsLD = null;
		int iRowID = 0;

		// Both documents are parsed before any element is read. A parse failure in either one
		// throws before the result is filled.
		Document docMaster = this.buildDocument( strMasterXML );
		Document docFilter = this.buildDocument( strFilterXML );
		
		List lstfilter = docFilter.getRootElement().getChildren();
		Iterator itrFilter = lstfilter.iterator();		
			
		List lstMaster = null;
		Iterator itrMaster = null;
		
		int iDSInstanceID = 0;
		int iDSType = 0;
		// Only warnings, cautions, renderinginstructions and DST are handled here. Elements such
		// as outputstatus and reasoncode are skipped.
		while( itrFilter.hasNext() )
		{
			element = ( Element ) itrFilter.next();
			
			log.debug( "Processing element : " + element.getName() );

			if( element.getName().equals( "warnings" ) )
			{
				extractWarningsFromTree( element, filterDSLD );
				continue;
			}
			
			if( element.getName().equals( "cautions" ) )
			{
				extractCautionsFromTree( element, filterDSLD );
				continue;
			}
			
			if( element.getName().equals( "renderinginstructions" ) )
			{
				extractInstructionsFromTree( element, filterDSLD );
				continue;
			}

			if( element.getName().equals( "DST" ) )
			{
				iDSInstanceID = Integer.parseInt( element.getAttribute( "instId" ).getValue() );
				filterDSLD.setDSInstanceID( iDSInstanceID );
				iDSType = Integer.parseInt( element.getAttribute( "typ" ).getValue() );
				// Type 3 takes row attributes from the filter and field values from the master.
				// Type 4 takes both from the filter. Any other type sets only the instance id.
				if( iDSType == 3 )
				{
					//this value stores the internal DST instance id which is used as the master
					filterDSLD.setMasterInstanceID( element.getAttribute( "instId" ).getValue() );
					
					lstRow = element.getChildren();
					itrRow = lstRow.iterator();
					
					while( itrRow.hasNext() )
					{
						rowElement = ( Element ) itrRow.next();
						rowProperty = new DSRowProperty();
						iRowID = Integer.parseInt( rowElement.getAttribute( "id" ).getValue() );
						rowProperty.setCompId( iRowID );
						// Unlike parseDataSource, sq is required here, and overRidSeq below is
						// kept as its own value instead of replacing the sequence number.
						rowProperty.setSeqNum( Integer.parseInt( rowElement.getAttribute( "sq" ).getValue() ) );
						
						//get the overridden sequence number
						if( rowElement.getAttribute( "overRidSeq" ) != null )
						{
							rowProperty.setOverridenSeqNum( Integer.parseInt( rowElement.getAttribute( "overRidSeq" ).getValue() ) );
						}
						
						//get the order
						if( rowElement.getAttribute( "order" ) != null )
						{
							rowProperty.setOrder( Integer.parseInt( rowElement.getAttribute( "order" ).getValue() ) );
						}
						
						//get the include type
						if( rowElement.getAttribute( "chkBoxType" ) != null )
						{
							rowProperty.setIncludeType( Integer.parseInt( rowElement.getAttribute( "chkBoxType" ).getValue() ) );
						}
						
						//Master Row Property
						rowProperty.setMasterRow( true );
						
						if( rowElement.getAttribute( "isInc" ) != null )
						{
							if( Integer.parseInt( rowElement.getAttribute( "isInc" ).getValue() ) == 1 )
							{
								rowProperty.setInclude( true );
							}
							else
							{
								rowProperty.setInclude( false );
							}
						}
						
						/* For the master row id search for the corresponding value and assign it to the data structure */
						lstMaster = XPath.selectNodes( docMaster, "/DSTInstance/DST/Rw[@id='" + rowProperty.getCompId() + "']/Fd" );
						itrMaster = lstMaster.iterator();
						ViewCompListData masterValuesLD = new ViewCompListData();
						OutputFieldData masterFieldData = null;
						while( itrMaster.hasNext() )
						{
							masterFieldData = new OutputFieldData();
							masterElement = ( Element ) itrMaster.next();
							masterFieldData.setCompId( Integer.parseInt( masterElement.getAttribute( "id" ).getValue() ) );
							masterFieldData.setType( Integer.parseInt( masterElement.getAttribute( "typ" ).getValue() ) );
							masterFieldData.setValue( masterElement.getTextTrim() );
							
							masterValuesLD.add( masterFieldData );
						}
						
						//set FieldValues for master rows.
						filterDSLD.setFieldValuesOf( rowProperty, masterValuesLD );
						masterValuesLD = null;
					}
				}
				else if( iDSType == 4 )
				{
					//DST is a filter DST
					filterDSLD.setDSInstanceID( Integer.parseInt( element.getAttribute( "instId" ).getValue() ) );
					
					lstRow = element.getChildren();
					itrRow = lstRow.iterator();
					
					while( itrRow.hasNext() )
					{
						rowElement = ( Element ) itrRow.next();
						rowProperty = new DSRowProperty();
						iRowID = Integer.parseInt( rowElement.getAttribute( "id" ).getValue() );
						rowProperty.setCompId( iRowID );
						rowProperty.setSeqNum( Integer.parseInt( rowElement.getAttribute( "sq" ).getValue() ) );
						// For filter rows overRidSeq is required. A row without it makes
						// getAttribute return null and ends the parse.
						rowProperty.setOverridenSeqNum( Integer.parseInt( rowElement.getAttribute( "overRidSeq" ).getValue() ) );
						
						//Included or Excluded property
						if( rowElement.getAttribute( "isInc" ) != null )
						{
							if( Integer.parseInt( rowElement.getAttribute( "isInc" ).getValue() ) == 1 )
							{
								rowProperty.setInclude( true );
							}
							else
							{
								rowProperty.setInclude( false );
							}
						}
						
						//Include type property
						if( rowElement.getAttribute( "chkBoxType" ) != null )
						{
							rowProperty.setIncludeType( Integer.parseInt( rowElement.getAttribute( "chkBoxType" ).getValue() ) );
						}

						lstfield= rowElement.getChildren();
						itrFld = lstfield.iterator();
						dsFieldsLD = new ViewCompListData();
						
						while( itrFld.hasNext() )
						{
							fieldElement = ( Element ) itrFld.next();
							dsFldData = new OutputFieldData();
							dsFldData.setValue( fieldElement.getTextTrim() );
							dsFldData.setCompId( Integer.parseInt( fieldElement.getAttribute( "id" ).getValue() ) );
							dsFldData.setType( Integer.parseInt( fieldElement.getAttribute( "typ" ).getValue() ) );
							dsFieldsLD.add( dsFldData );
						}
						
						// Filter rows are stored as they come, without the duplicate-id checks
						// done in parseDataSource.
						filterDSLD.setFieldValuesOf( rowProperty, dsFieldsLD );
					}							

				}
			}		
		}
		return filterDSLD;
	}	

	/**
	 * Each child needs numeric code and behaviour attributes and a group attribute. The message
	 * text is the element's full descendant text, untrimmed. A missing or bad attribute ends the
	 * whole parse.
	 */
	private void extractWarningsFromTree( Element warningsRoot, DSInstanceListData dsInstanceListData ) {
		List lstRow = warningsRoot.getChildren();
		Iterator itrRow = lstRow.iterator();
		
		while( itrRow.hasNext() )
		{
			Element rowElement = ( Element ) itrRow.next();
			int messageCode = Integer.parseInt( rowElement.getAttribute( "code" ).getValue() );
			String messageGroup = rowElement.getAttribute( "group" ).getValue();
			int messageBehaviour = Integer.parseInt( rowElement.getAttribute( "behaviour" ).getValue() );
			String messageText = rowElement.getValue();
			
			log.debug( "Processing message : messageCode=" + messageCode + " messageGroup=" + messageGroup + " messageBehaviour=" + messageBehaviour + " messageText=" + messageText );	

			WarningMessage warningMessage = new WarningMessage( messageCode, messageGroup, messageBehaviour, messageText );
			
			dsInstanceListData.addWarningMessage( warningMessage );
		}
	}
	
	/**
	 * Reads the same attributes as warnings, and behaviour must still be numeric, but only code,
	 * group and text reach the CautionMessage.
	 */
	private void extractCautionsFromTree( Element cautionsRoot, DSInstanceListData dsInstanceListData ) {
		List lstRow = cautionsRoot.getChildren();
		Iterator itrRow = lstRow.iterator();
		
		while( itrRow.hasNext() )
		{
			Element rowElement = ( Element ) itrRow.next();
			int messageCode = Integer.parseInt( rowElement.getAttribute( "code" ).getValue() );
			String messageGroup = rowElement.getAttribute( "group" ).getValue();
			// behaviour is parsed for validation only; cautions do not carry it
			Integer.parseInt( rowElement.getAttribute( "behaviour" ).getValue() );
			String messageText = rowElement.getValue();

			CautionMessage cautionMessage = new CautionMessage( messageCode, messageGroup, messageText );
			
			dsInstanceListData.addCautionMessage( cautionMessage );
		}		
	}
	
	/**
	 * Each child element is written back to an XML string and handed to the factory. If the
	 * factory fails, that instruction is logged and skipped while the rest still load, unlike the
	 * message helpers, whose failures end the parse.
	 */
	private void extractInstructionsFromTree( Element instructionsRoot, DSInstanceListData dsInstanceListData )
	{	
		List lstRow = instructionsRoot.getChildren();
		Iterator itrRow = lstRow.iterator();

		while( itrRow.hasNext() )
		{
			Element rowElement = ( Element ) itrRow.next();
			// A new outputter with default formatting is made for each instruction, so the string
			// passed to the factory is the element as written by XMLOutputter.
			XMLOutputter xmlOut = new XMLOutputter();
			String instructionXML = xmlOut.outputString( rowElement );
			log.debug( "Processing instruction : instructionXML=" + instructionXML );
			try
			{
				RenderingInstruction renderingInstruction = RenderingInstructionFactory.getRenderingInstructionInstance( instructionXML );
							
				dsInstanceListData.addRenderingInstruction( renderingInstruction );
			} 
			catch( VermilionFatalException vfe )
			{
				log.error( "Exception occurred in extractInstructionsFromTree.  Instruction not added :" + instructionXML, vfe );
			}
		}
	}
	
}
