/*
 * Reads one raw report component from SAX events and writes it back out as XML. startElement
 * creates a data object for each recognised child element and registers it, either in the base
 * class's colour, font and border maps or on rawComponent. It then passes the parser to a
 * dedicated sub-handler that fills that object. When the element that started this handler closes,
 * endElement runs processElementFinalData and gives the parser back to parent. toXML and deepClone
 * both work on the rawComponent built this way.
 */
package com.tordanor.vrs3.reportdefinition.util;

import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.VRSStringBuilder;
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
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class RawComponentContentHandler extends ComponentContentHandler  {

	private static final long serialVersionUID = -8369133724536456291L;

	/**
	 * There is one sub-handler for each child type, created once per instance and reused for every
	 * matching element.
	 */
	private GridBorderContentHandler borderHandler;
	private GridColourContentHandler	colourHandler;
	private GridFontContentHandler	fontDefHandler;
	private GridFontFaceContentHandler	fontFaceHandler;
	private GridFontStyleContentHandler	fontStyleHandler;
	private GridPrecedingHeadingContentHandler precHeadHandler;
	private RawContentContentHandler	rawContentHandler;
	private GridCaptionContentHandler captionHandler;
	
	/**
	 * rawComponent receives what is parsed, while originalRawComponent is only written out, ahead
	 * of it, by toXML. Every constructor gives both a new empty RawComponent, so neither starts
	 * null.
	 */
	private RawComponent	rawComponent;
	private RawComponent	originalRawComponent;

	public RawComponentContentHandler()
	{
		super();
		
		this.borderHandler = new GridBorderContentHandler();
		this.colourHandler = new GridColourContentHandler();
		this.fontDefHandler = new GridFontContentHandler();
		this.fontFaceHandler = new GridFontFaceContentHandler();
		this.fontStyleHandler = new GridFontStyleContentHandler();
		this.precHeadHandler = new GridPrecedingHeadingContentHandler();
		this.rawContentHandler = new RawContentContentHandler();
		
		this.captionHandler = new GridCaptionContentHandler();
		this.rawComponent = new RawComponent();
		this.originalRawComponent = new RawComponent(); 
	}
	
	public RawComponentContentHandler( XMLReader parser )
	{
		super( parser );
		
		this.borderHandler = new GridBorderContentHandler();
		this.colourHandler = new GridColourContentHandler();
		this.fontDefHandler = new GridFontContentHandler();
		this.fontFaceHandler = new GridFontFaceContentHandler();
		this.fontStyleHandler = new GridFontStyleContentHandler();
		this.precHeadHandler = new GridPrecedingHeadingContentHandler();
		this.rawContentHandler = new RawContentContentHandler();
		
		this.captionHandler = new GridCaptionContentHandler();
	
		this.rawComponent = new RawComponent();
		this.originalRawComponent = new RawComponent();
	
	}
	
	public RawComponentContentHandler( XMLReader parser, String styleType )
	{
		super( parser, styleType );
		
		this.borderHandler = new GridBorderContentHandler();
		this.colourHandler = new GridColourContentHandler();
		this.fontDefHandler = new GridFontContentHandler();
		this.fontFaceHandler = new GridFontFaceContentHandler();
		this.fontStyleHandler = new GridFontStyleContentHandler();
		this.precHeadHandler = new GridPrecedingHeadingContentHandler();
		this.rawContentHandler = new RawContentContentHandler();
		
		this.captionHandler = new GridCaptionContentHandler();
		
		this.rawComponent = new RawComponent();
		this.originalRawComponent = new RawComponent();
	
		// Unlike the first two constructors, the style-type constructors mark the handler empty
		// until startElement sees an element.
		setEmpty( true );
	}

	public RawComponentContentHandler( XMLReader parser, ContentHandler parent, String initiatedElement, String styleType )
	{
		super( parser, parent, initiatedElement, styleType );
		
		this.borderHandler = new GridBorderContentHandler();
		this.colourHandler = new GridColourContentHandler();
		this.fontDefHandler = new GridFontContentHandler();
		this.fontFaceHandler = new GridFontFaceContentHandler();
		this.fontStyleHandler = new GridFontStyleContentHandler();
		this.precHeadHandler = new GridPrecedingHeadingContentHandler();
		this.rawContentHandler = new RawContentContentHandler();
		
		this.captionHandler = new GridCaptionContentHandler();
		
		this.rawComponent = new RawComponent();
		this.originalRawComponent = new RawComponent();
	
		setEmpty( true );
	}
	
	// Public Methods
	//
	public RawComponent getRawComponent()
	{
		return this.rawComponent;
	}
	
	/**
	 * Objects attached by earlier startElement calls stay on the previous component; only later
	 * elements go to this one.
	 */
	public void setRawComponent( RawComponent rawComponent )
	{
		this.rawComponent = rawComponent;
	}
	
	
	/**
	 * Passing null makes toXML write only rawComponent.
	 */
	public void setOriginalRawComponent( RawComponent originalRawComponent )
	{
		this.originalRawComponent = originalRawComponent;
	}

	// SAX Content Handler Implementation
	//
	@Override
	public void startElement( String namespaceURI, String localName, String qName, Attributes attr ) throws SAXException
	{
		// Clearing the inherited text buffer at each start tag keeps the text of an earlier
		// element out of the next one.
		contents.reset();
		
		// When no element name was given, the first start tag seen fixes initiatedElement. For
		// example, a handler whose first element is X hands control back to parent at the closing
		// X.
		if (initiatedElement == null || initiatedElement.trim().equals(""))
			initiatedElement = localName.trim(); 

		// Any element clears the empty flag, whether or not it is recognised.
		setEmpty( false );
		
		if ( localName.equals( "Colour" ) )						// Colours
		{
    		VRSColour colour = new VRSColour();
    		// The id attribute is converted with 0 as the second argument, and the Integer becomes
    		// the map key, so a later Colour with the same id is put under the same key.
    		Integer colourId = new Integer( VRMUtility.convertToInt( attr.getValue( "id" ), 0 ) );
    		
    		// The object goes into the map before it is filled, so the map holds the same
    		// reference that the sub-handler populates.
    		colourMap.put( colourId, colour );
    		
    		// Passes the parser, and this handler as its parent, to colourHandler so that it can
    		// fill the colour.
    		colourHandler.populateColour( parser, this, colour );
		}
		else if ( localName.equals( "FntDef" ) )				// Font definitions
		{
    		VRSFontDefinition fontDef = new VRSFontDefinition();
    		Integer fontDefId = new Integer( VRMUtility.convertToInt( attr.getValue( "id" ), 0 ) );
    		
    		fontDefMap.put( fontDefId, fontDef );
    		
       		fontDefHandler.populateFontDef( parser, this, fontDef );
    		
		}
		else if ( localName.equals( "FntFace" ) )				// Font faces
		{
    		VRSFontFace fontFace = new VRSFontFace();
    		Integer fontFaceId = new Integer( VRMUtility.convertToInt( attr.getValue( "id" ), 0 ) );
    		
    		fontFaceMap.put(fontFaceId, fontFace);
    		
       		fontFaceHandler.populateFontFace( parser, this, fontFace);
		}
		else if ( localName.equals( "FntStyl" ) )				// Font styles
		{
    		VRSFontStyle fontStyle = new VRSFontStyle();
    		Integer fontStyleId = new Integer( VRMUtility.convertToInt( attr.getValue( "id" ), 0 ) );
    		
    		fontStyleMap.put(fontStyleId, fontStyle);
    		
      		fontStyleHandler.populateFontStyle( parser, this, fontStyle);
		}
		else if ( localName.equals( "BdrDef" ) )				// Border definitions
		{
    		VRSBorderDefinition border = new VRSBorderDefinition();
    		Integer borderId = new Integer( VRMUtility.convertToInt( attr.getValue( "id" ), 0 ) );
    		
    		borderMap.put(borderId, border);
    		
      		borderHandler.populateBorder( parser, this, border);
		}
		else if ( localName.equals( "PrcHd" ) )					// Preceding headings
		{
    		GridPrecedingHeading precHead = new GridPrecedingHeading();
    		
    		// sqNo and rfSqNo are read in the same way for preceding headings and captions, each
    		// converted with 0 as the second argument.
    		int seqNo = VRMUtility.convertToInt( attr.getValue( "sqNo" ), 0 );

    		precHead.setSeqNo(seqNo);

    		int refSeqNo = VRMUtility.convertToInt( attr.getValue( "rfSqNo" ), 0 );

    		precHead.setRefSeqNo(refSeqNo);

    		// Add the heading to this object......
    		this.rawComponent.setPrecedingHeading(precHead);
    		
      		// precHeadHandler also records whether it upgraded the XML, and
      		// processElementFinalData reads that result when this handler finishes.
      		precHeadHandler.populatePrecedingHeading( parser, this, precHead );
		}
		else if ( localName.equals( "Content" ) )				// Raw Content
		{
    		// populateRawContent switches the parser to rawContentHandler, which keeps it until
    		// the closing Content tag, so that end tag never reaches endElement here.
    		RawContent rawContent = new RawContent();
    		
    		// Add it to this object.
    		this.rawComponent.setContent(rawContent);
    		
      		rawContentHandler.populateRawContent( parser, this, rawContent );
		}
		else if ( localName.equals( "Cp" ) )					// Caption
		{
			GridCaption caption = new GridCaption();
    		
    		int seqNo = VRMUtility.convertToInt( attr.getValue( "sqNo" ), 0 );

    		caption.setSeqNo(seqNo);

    		int refSeqNo = VRMUtility.convertToInt( attr.getValue( "rfSqNo" ), 0 );

    		caption.setRefSeqNo(refSeqNo);
    		    		
			this.rawComponent.setCaption(caption);
    		
      		captionHandler.populateGridCaption( parser, this, caption );
		}

	}

	@Override
	public void endElement( String namespaceURI, String localName, String qName ) throws SAXException
	{
        // Only the closing tag of initiatedElement ends this handler; any other end tag that
        // reaches it does nothing.
        if ( localName.equals( initiatedElement ) )
        {
        	// Final processing runs before the parser is handed back, so rawComponent is complete
        	// when the parent resumes.
        	processElementFinalData();
        		
			parser.setContentHandler( parent );
		}
	}

	@Override
	protected void processElementFinalData()
	{
		// If the XML was upgraded while reading the preceding heading,
		// apply the upgrade defaults using the content's unit of measure
		if (this.precHeadHandler != null)
		{
			// The upgrade is applied only when the heading was upgraded and both the heading and
			// the content exist, and it uses the content's raw unit of measure. A component
			// without Content is left as read.
			boolean xmlUpgraded = this.precHeadHandler.xmlUpgraded();
			
			if (xmlUpgraded && this.rawComponent != null)
			{
				RawContent rc = this.rawComponent.getContent();
				
				GridPrecedingHeading gph = this.rawComponent.getPrecedingHeading();
				
				if (rc != null && gph != null)
					gph.doUpgrade(rc.getRawUnitOfMeasure()); 
			}
		}
	}

	@Override
	public VRSStringBuilder toXML()
	{
		VRSStringBuilder sb = new VRSStringBuilder();
		
		if (this.originalRawComponent != null)
		{
			// The original is written first with argument true, then the current component with
			// false, and the output joins the two in that order.
			sb.append(this.originalRawComponent.getXML(true));
		}
		
		sb.append(this.rawComponent.getXML(false));
		
		return sb;
	}

	@Override
	public RawComponentContentHandler deepClone()
	{
		// The clone starts from the no-argument constructor, takes the base-class state through
		// deepCloneBase and then gets a deep copy of rawComponent; its sub-handlers are fresh
		// instances.
		RawComponentContentHandler clonedRawComponentContentHandler = new RawComponentContentHandler();
		
		// Call deep clone on the base class
		//
		super.deepCloneBase( clonedRawComponentContentHandler );
		
		// Deep Clone the rest of this class's data
		//
		clonedRawComponentContentHandler.rawComponent = this.rawComponent.deepClone();
		clonedRawComponentContentHandler.originalRawComponent = ( this.originalRawComponent == null ) ? null : this.originalRawComponent.deepClone();

		return clonedRawComponentContentHandler;
	}
	
}
