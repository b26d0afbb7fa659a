/*
 * Fills one RawContent from the elements inside a Content element. populateRawContent records the
 * parent handler and the target object, then makes itself the parser's content handler. From then
 * on, startElement records each element's uls flag on the matching property. endElement stores the
 * element's text, kept as a string or converted to boolean, double or float. The closing Content
 * tag hands the parser back to parent, which resumes reading the enclosing component.
 */
package com.tordanor.vrs3.reportdefinition.util;

import com.tordanor.vrs.common.util.SAXContentHandler;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs3.reportdefinition.biz.data.RawContent;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class RawContentContentHandler extends SAXContentHandler
{
	/**
	 * This must be set by populateRawContent before any event arrives, because every recognised
	 * event writes into it.
	 */
	private RawContent currentRawContent;
	
	public void populateRawContent( XMLReader parser, ContentHandler parent, RawContent rawContent  )
	{
		this.parent = parent;
		this.parser = parser;
		this.currentRawContent = rawContent;
		
		// After this call the parser delivers events here instead of to parent, until endElement
		// sees Content.
		parser.setContentHandler( this );
	}

	@Override
	public void startElement( String namespaceURI, String localName, String qName, Attributes attr ) throws SAXException
	{
		contents.reset();
		
		// uls defaults to false when the attribute is absent; when present it is converted with
		// VRMUtility.convertToBoolean. The flag is read for every element but stored only for the
		// tags listed below, so rawUOM and unrecognised tags carry none.
		boolean useULStyle = false;
		
		String strUseULStyle = attr.getValue("uls");
		
		if (strUseULStyle != null)
		    useULStyle = VRMUtility.convertToBoolean(strUseULStyle);
	
		
		// Read Table of Contents Entry
		//
		if ( localName.equals( RawComponentXMLTags.TOCENTRY_TAG ) )
		{
			this.currentRawContent.setUseUlStyleRawTOCEntry( useULStyle );
		}
		// Read File Format
		//
		else if ( localName.equals( RawComponentXMLTags.FILEFORMAT_TAG ) )
		{
			this.currentRawContent.setUseUlStyleRawFileFormat( useULStyle );
		}
		// Read Source File
		//
		else if ( localName.equals( RawComponentXMLTags.SOURCEFILE_TAG ) )
		{
			this.currentRawContent.setUseUlStyleRawSourceFile( useULStyle );
		}
		// Read Slide Number
		//
		else if ( localName.equals( RawComponentXMLTags.SLIDENUMBER_TAG ) )
		{
			this.currentRawContent.setUseUlStyleRawSlideNumber( useULStyle );
		}
		// Read Retain Relative Position
		//
		else if ( localName.equals( RawComponentXMLTags.RETAINRELATIVEPOSITION_TAG ) )
		{
			this.currentRawContent.setUseUlStyleRawSlideNumberRetainPosition( useULStyle );
		}
		// Read Import Background
		//
		else if ( localName.equals( RawComponentXMLTags.IMPORTBACKGROUND_TAG ) )
		{
			this.currentRawContent.setUseUlStyleRawImportBackground( useULStyle );
		}
		// Read Import From Master Slide 
		//
		else if ( localName.equals( RawComponentXMLTags.IMPORTFROMMASTERSLIDE_TAG ) )
		{
			this.currentRawContent.setUseUlStyleRawImportMasterSlide( useULStyle );
		}
		// Read Alignment
		//
		else if ( localName.equals( RawComponentXMLTags.ALIGNMENT_TAG ) )
		{
			this.currentRawContent.setUseUlStyleRawAlignment( useULStyle );
		}
		// Read Left Indent
		//
		else if ( localName.equals( RawComponentXMLTags.LEFTINDENT_TAG ) )
		{
			this.currentRawContent.setUseUlStyleRawLeftIndent( useULStyle );
		}
		// Read Right Indent
		//
		else if ( localName.equals( RawComponentXMLTags.RIGHTINDENT_TAG ) )
		{
			this.currentRawContent.setUseUlStyleRawRightIndent( useULStyle );
		}
		// Read Top Indent
		//
		else if ( localName.equals( RawComponentXMLTags.TOPINDENT_TAG ) )
		{
			this.currentRawContent.setUseUlStyleRawTopIndent( useULStyle );
		}
		// Read Scale
		//
		else if ( localName.equals( RawComponentXMLTags.SCALE_TAG ) )
		{
			this.currentRawContent.setUseUlStyleRawScale( useULStyle );
		}
	}
	
	@Override
	public void endElement( String namespaceURI, String localName, String qName ) throws SAXException
	{
		// contents holds only the text received since the last start tag, because startElement
		// resets it; for a leaf element, that is exactly its own text.
		String strContents = contents.toString();
		
		// rawUOM is the unit that the component handler later passes to the preceding heading's
		// upgrade step.
		if ( localName.equals( RawComponentXMLTags.RAWUNITOFMEASUREMENT_TAG ) )
		{
			this.currentRawContent.setRawUnitOfMeasure( strContents );
		}
		// Read Table of Contents Entry
		//
		else if ( localName.equals( RawComponentXMLTags.TOCENTRY_TAG ) )
		{
			this.currentRawContent.setRawTOCEntry(strContents);
		}
		// Read File Format
		//
		else if ( localName.equals( RawComponentXMLTags.FILEFORMAT_TAG ) )
		{
			this.currentRawContent.setRawFileFormat(strContents);
		}
		// Read Source File
		//
		else if ( localName.equals( RawComponentXMLTags.SOURCEFILE_TAG ) )
		{
			this.currentRawContent.setRawSourceFile(strContents);
		}
		// Read Slide Number
		//
		else if ( localName.equals( RawComponentXMLTags.SLIDENUMBER_TAG ) )
		{
			this.currentRawContent.setRawSlideNumber(strContents);
		}
		// Read Retain Relative Position
		//
		else if ( localName.equals( RawComponentXMLTags.RETAINRELATIVEPOSITION_TAG ) )
		{
			// These three settings are stored as booleans converted from the element text with
			// VRMUtility.convertToBoolean.
			this.currentRawContent.setRawSlideNumberRetainPosition(VRMUtility.convertToBoolean(strContents));
		}
		// Read Import Background
		//
		else if ( localName.equals( RawComponentXMLTags.IMPORTBACKGROUND_TAG ) )
		{
			this.currentRawContent.setRawImportBackground(VRMUtility.convertToBoolean(strContents));
		}
		// Read Import From Master Slide 
		//
		else if ( localName.equals( RawComponentXMLTags.IMPORTFROMMASTERSLIDE_TAG ) )
		{
			this.currentRawContent.setRawImportMasterSlide(VRMUtility.convertToBoolean(strContents));
		}
		// Read Alignment
		//
		else if ( localName.equals( RawComponentXMLTags.ALIGNMENT_TAG ) )
		{
			this.currentRawContent.setRawAlignment(strContents);
		}
		// Read Left Indent
		//
		else if ( localName.equals( RawComponentXMLTags.LEFTINDENT_TAG ) )
		{
			// Indents are parsed as doubles and the scale as a float, each with 0 as the second
			// argument to the converter.
			this.currentRawContent.setRawLeftIndent(VRMUtility.convertToDouble(strContents, 0.0));
		}
		// Read Right Indent
		//
		else if ( localName.equals( RawComponentXMLTags.RIGHTINDENT_TAG ) )
		{
			this.currentRawContent.setRawRightIndent(VRMUtility.convertToDouble(strContents, 0.0));
		}
		// Read Top Indent
		//
		else if ( localName.equals( RawComponentXMLTags.TOPINDENT_TAG ) )
		{
			this.currentRawContent.setRawTopIndent(VRMUtility.convertToDouble(strContents, 0.0));
		}
		// Read Scale
		//
		else if ( localName.equals( RawComponentXMLTags.SCALE_TAG ) )
		{
			this.currentRawContent.setRawScale(VRMUtility.convertToFloat(strContents, 0.0f));		
		}
		else if ( localName.equals( RawComponentXMLTags.CONTENT_TAG ))
		{
			// Reaching the closing Content tag returns control to parent, so no later tags are
			// seen here.
			parser.setContentHandler( parent );
		}
	}
}
