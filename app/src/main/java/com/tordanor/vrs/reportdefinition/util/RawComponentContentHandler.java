/*
 * Builds a RawComponent from SAX events by acting as a dispatcher. When startElement sees a
 * recognised element, it creates the matching object, attaches or registers it, and hands the
 * shared XMLReader to a child handler that fills the object from the element's contents. Colours,
 * font definitions, faces, styles and borders go into id-keyed maps inherited from
 * ComponentContentHandler; the preceding heading, content and caption are set directly on the
 * component. endElement does nothing because each child handler consumes its own subtree. Once the
 * reader has finished, getRawComponent must be called to apply the preceding-heading upgrade and
 * obtain the result.
 */
package com.tordanor.vrs.reportdefinition.util;

import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs3.reportdefinition.biz.data.GridCaption;
import com.tordanor.vrs3.reportdefinition.biz.data.GridPrecedingHeading;
import com.tordanor.vrs3.reportdefinition.biz.data.RawComponent;
import com.tordanor.vrs3.reportdefinition.biz.data.RawContent;
import com.tordanor.vrs3.reportdefinition.biz.data.VRSBorderDefinition;
import com.tordanor.vrs3.reportdefinition.biz.data.VRSColour;
import com.tordanor.vrs3.reportdefinition.biz.data.VRSFontDefinition;
import com.tordanor.vrs3.reportdefinition.biz.data.VRSFontFace;
import com.tordanor.vrs3.reportdefinition.biz.data.VRSFontStyle;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * This is a SAX ContentHandler implementation dedicated to 
 * reading the XML contents of a raw component.
 *
 */
public class RawComponentContentHandler extends ComponentContentHandler {

	/* The various handlers used to parse a raw component. These 
	   are created on the build of the handler and then passed
	   the reader from the startElement() method */

	private GridBorderContentHandler borderHandler = new GridBorderContentHandler();										
	/**
	 * Each child handler is created once per content handler and reused for every matching
	 * element, so any state it keeps belongs to the last element it handled. That includes the
	 * upgrade flag read by doPrecHeadingUpgradeCheck.
	 */
	private GridColourContentHandler colourHandler = new GridColourContentHandler();
	private GridFontContentHandler fontDefHandler = new GridFontContentHandler();
	private GridFontFaceContentHandler fontFaceHandler = new GridFontFaceContentHandler();
	private GridFontStyleContentHandler fontStyleHandler = new GridFontStyleContentHandler();
	private GridPrecedingHeadingContentHandler precHeadHandler = new GridPrecedingHeadingContentHandler();
	private RawContentContentHandler rawContentHandler = new RawContentContentHandler();
	private GridCaptionContentHandler captionHandler = new GridCaptionContentHandler();
	
	//RawComponent being generated
	private RawComponent rawComponent = new RawComponent();
	
	/**
	 * Constructor for a new handler that takes the calling 
	 * XMLReader as an argument, to allow for delegation of
	 * parsing to the owning reader
	 *  
	 * @param parser
	 */
	public RawComponentContentHandler(XMLReader parser) {
		
		//Pass reader through to super
		super(parser);
	}

	/**
	 * Gets the newly built Raw Component. This
	 * method MUST be called by the parent reader
	 * once parsing has completed to retrieve the 
	 * fully populated Raw Component
	 * 
	 * @return Returns the fully populated Raw Component
	 */
	public RawComponent getRawComponent() {
	
		//XML Upgrade checks
		doPrecHeadingUpgradeCheck();
		
		// This is the object created when the field was initialised, so the result is never null,
		// even when the XML held none of the recognised elements.
		return rawComponent;
	}
	
	
	/**
	 * This method handles parsing of an XML element that is the start of a
	 * part of the raw component XML
	 * 
	 * @param namespaceURI		The namespace of this element, if any
	 * @param localName			The local name of this element, if in namespace
	 * @param qName				The qualified name of the element
	 * @param attr				The attributes of this element
	 */
	@Override
	public void startElement (String namespaceURI, String localName, String qName, Attributes attr) throws SAXException  {	  
		//reset contents buffer
		contents.reset();  
		
		//Handle the start of an XML entity
		if (localName.equals("Colour")) {
			//Create a new colour
			VRSColour colour = new VRSColour();
			// The id attribute is converted by convertToInt with 0 as its second argument. The
			// object is put into the map before population, so it is registered under that id
			// before its child elements are read.
			Integer colourId = new Integer(VRMUtility.convertToInt(attr.getValue("id"),0));
			//Add it to the colour map
			colourMap.put(colourId, colour);
			
			//Pass it to the handler for population
			colourHandler.populateColour(parser, this, colour);
		
		} else if (localName.equals("FntDef")) {
			//Create a new font definition
			VRSFontDefinition fontDef = new VRSFontDefinition();
			Integer fontDefId = new Integer(VRMUtility.convertToInt(attr.getValue("id"),0));
			//Add it to the font def map
			fontDefMap.put(fontDefId, fontDef);
			
			//Pass it to the handler for population
			fontDefHandler.populateFontDef(parser, this, fontDef);
		
		} else if (localName.equals("FntFace")) {
			//Create a new font face
			VRSFontFace fontFace = new VRSFontFace();
			Integer fontFaceId = new Integer(VRMUtility.convertToInt(attr.getValue("id"),0));
			//Add it to the font face map
			fontFaceMap.put(fontFaceId, fontFace);
			
			//Pass it to the handler for population
			fontFaceHandler.populateFontFace(parser, this, fontFace);
		
		} else if (localName.equals("FntStyl")) {
			//Create a new font style
			VRSFontStyle fontStyle = new VRSFontStyle();
			Integer fontStyleId = new Integer(VRMUtility.convertToInt(attr.getValue("id"),0));
			//Add it to the font style map
			fontStyleMap.put(fontStyleId, fontStyle);
			
			//Pass it to the handler for population
			fontStyleHandler.populateFontStyle(parser, this, fontStyle);
		
		} else if (localName.equals("BdrDef")) {
			//Create a new border
			VRSBorderDefinition border = new VRSBorderDefinition();
			Integer borderId = new Integer(VRMUtility.convertToInt(attr.getValue("id"),0));
			//Add it to the border definition map
			borderMap.put(borderId, border);
			
			//Pass it to the handler for population
			borderHandler.populateBorder(parser, this, border);
		
		} else if (localName.equals("PrcHd")) {
			//Create a preceding heading
			GridPrecedingHeading precHead = new GridPrecedingHeading();
			
			//Set the sequence number from the attributes
			int seqNo = VRMUtility.convertToInt(attr.getValue("sqNo"),0);
			// The sqNo and rfSqNo values are set before the child handler runs; mergeRawComponents
			// later overwrites the rfSqNo value with the underlying style's.
			precHead.setSeqNo(seqNo);
			int refSeqNo = VRMUtility.convertToInt(attr.getValue("rfSqNo"), 0);
			precHead.setRefSeqNo(refSeqNo);
			
			//Set it on the raw component
			rawComponent.setPrecedingHeading(precHead);
			
			//Pass it to the handler for population
			precHeadHandler.populatePrecedingHeading(parser, this, precHead);	
		
		} else if (localName.equals("Content")) {
			//Create the raw content
			RawContent rawContent = new RawContent();
			//Set it on the raw component
			rawComponent.setContent(rawContent);
		
			//Pass it to the handler for population
			rawContentHandler.populateRawContent(parser, this, rawContent);
		
		} else if (localName.equals("Cp")) {
			//Create a caption
			GridCaption caption = new GridCaption();
			
			//Set the sequence number from the attributes
			int seqNo = VRMUtility.convertToInt(attr.getValue("sqNo"),0);
			// Captions take sqNo and rfSqNo in the same way as preceding headings; processRawStyle
			// later resets the caption sequence number to 0.
			caption.setSeqNo(seqNo);
			int refSeqNo = VRMUtility.convertToInt(attr.getValue("rfSqNo"), 0);
			caption.setRefSeqNo(refSeqNo);
			
			//Set it on the raw component
			rawComponent.setCaption(caption);
			
			//Pass it to the handler for population
			captionHandler.populateGridCaption(parser, this, caption);
		} 
	} 
	
	/**
	 * This is the end element.  Nothing happens here as the parsing proceeds in 
	 * the start element.  This is because we need to pass the reader through to the 
	 * appropriate child handler when the start element is detected
	 */
	@Override
	public void endElement (String namespaceURI, String localName, String qName) throws SAXException {
		
		//Nothing
	}
	
	/**
	 * This method performs upgrade checks to the preceding heading
	 * of the source raw component XML.
	 */
	private void doPrecHeadingUpgradeCheck() {
		
		//If the XML had to be upgraded then we need to 
		//apply the upgrade to the preceding heading
		if (precHeadHandler.xmlUpgraded()) {
			//Get the heading to be upgraded
			GridPrecedingHeading precHeading = rawComponent.getPrecedingHeading();
			
			//Get the current unit of measure from the Content object
			String rawUnitOfMeasure = rawComponent.getContent().getRawUnitOfMeasure();
			
			//Convert the top and bottom indents from points to the component's current unit of measure
			precHeading.setHeadingIndentTop(VRMUtility.convertMeasurementUnit("Points", rawUnitOfMeasure, precHeading.getHeadingIndentTop(), true));
			// Runs only when the heading handler reported an upgraded XML form. The top and bottom
			// indents are read as points and converted to the unit stored on the Content object,
			// so Content must already have been parsed.
			precHeading.setHeadingIndentBottom(VRMUtility.convertMeasurementUnit("Points", rawUnitOfMeasure, precHeading.getHeadingIndentBottom(), true));
			
			//Set the left and right indents to one point
			precHeading.setHeadingIndentLeft(VRMUtility.convertMeasurementUnit("Points", rawUnitOfMeasure, 1.0, true));
			// The left and right indents are not converted; they are reset to one point expressed
			// in the component's unit, replacing whatever the XML held.
			precHeading.setHeadingIndentRight(VRMUtility.convertMeasurementUnit("Points", rawUnitOfMeasure, 1.0,true));
		} 		
	}

}
