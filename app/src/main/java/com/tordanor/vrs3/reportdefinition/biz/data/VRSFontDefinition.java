/*
 * Holds a complete font setting for a report style: a name, a size and seven on/off style flags.
 * It moves that setting between three forms. The parsing constructor reads one FntDef element from
 * a style XML document by its id, and getXML writes the same child elements back out as text.
 * getFontStyle and setFontStyle turn the flags into a list of style names and back again. equals,
 * hashCode and toString all work over the same nine values, so definitions built from different
 * sources compare equal when every value matches.
 */
package com.tordanor.vrs3.reportdefinition.biz.data;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.util.ComponentXMLUtility;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.reportdefinition.util.SchemaParser;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.xpath.XPath;

public class VRSFontDefinition implements Serializable, Cloneable{

	private static final long serialVersionUID = 1L;

	private String fontName;
	/**
	 * Point size; the no-argument constructor sets it to 8, and getXML writes it as decimal text
	 * such as 8.0.
	 */
	private double fontSize;

	/**
	 * Each of the seven flags below is independent and maps to one entry name in getFontStyle and
	 * one Y/N child element in getXML.
	 */
	private boolean bold;
	private boolean italic;
	private boolean underlined;
	private boolean struckThrough;
	private boolean superScript;
	private boolean subScript;
	private boolean shadowed;

	/**
	 * default constructor
	 * 
	 * Initializes properties to default values according to font definition schema
	 */
	public VRSFontDefinition(){
		// Delegates so that the default values are set in one place only.
		this( true );
	}

	/**
	 * This constructor allows you to instantiate with blank values (for XML contruction)
	 * 
	 * 
	 * @param setDefaults
	 */
	public VRSFontDefinition( boolean setDefaults ){

		// With false, fontName stays null, fontSize stays 0 and every flag stays false, so every
		// field is left for the setters to fill.
		if( setDefaults ){
			fontName = "Times New Roman";
			fontSize = 8;
		}
	}

	/**
	 * Constructor that parses and loads any valid style XML by the font id
	 * 
	 * @param schemaParser
	 * @param docStyleXML
	 * @param fontId
	 * @throws IOException
	 * @throws JDOMException
	 * @throws VermilionFatalException 
	 */
	public VRSFontDefinition( SchemaParser schemaParser, Document docStyleXML, int fontId )
			throws IOException, JDOMException, VermilionFatalException {

		// standard root path (fontname, fontsz, etc. will be searched within this)
		String rootPath = "//Style/Fonts/FntDef[@id='" + Integer.toString( fontId ) + "']" + "/" ;

		// load font name
		XPath path = XPath.newInstance(rootPath + "FntNm");
		// With fontId 3 this lookup becomes //Style/Fonts/FntDef[@id='3']/FntNm, searched anywhere
		// in the document. The document must hold a FntDef with that id containing every child
		// read below, because each selected node is cast and dereferenced directly with no
		// presence check.
		this.setFontName( ((Element) path.selectSingleNode(docStyleXML)).getText() );
		
		// load fontSize property
		path = XPath.newInstance(rootPath + "FntSz");
		this.setFontSize( VRMUtility.convertToDouble( ((Element) path.selectSingleNode(docStyleXML)).getText(), 0.0 ) );

		// load bold property
		path = XPath.newInstance(rootPath + "FntBold");
		// Each flag element's text is turned into the field value by VRMUtility.convertToBoolean;
		// getXML writes these same element names through getYN.
		this.setBold( VRMUtility.convertToBoolean( ((Element) path.selectSingleNode(docStyleXML)).getText() ) );

		// load italic property
		path = XPath.newInstance(rootPath + "FntItl");
		this.setItalic( VRMUtility.convertToBoolean( ((Element) path.selectSingleNode(docStyleXML)).getText() ) );

		// load underlined property
		path = XPath.newInstance(rootPath + "FntUl");
		this.setUnderlined( VRMUtility.convertToBoolean( ((Element) path.selectSingleNode(docStyleXML)).getText() ) );

		// load struckThrough property
		path = XPath.newInstance(rootPath + "FntStrk");
		this.setStruckThrough( VRMUtility.convertToBoolean( ((Element) path.selectSingleNode(docStyleXML)).getText() ) );

		// load superScript property
		path = XPath.newInstance(rootPath + "FntSup");
		this.setSuperScript( VRMUtility.convertToBoolean( ((Element) path.selectSingleNode(docStyleXML)).getText() ) );

		// load subScript property
		path = XPath.newInstance(rootPath + "FntSub");
		this.setSubScript( VRMUtility.convertToBoolean( ((Element) path.selectSingleNode(docStyleXML)).getText() ) );

		// load shadowed property
		path = XPath.newInstance(rootPath + "FntShd");
		this.setShadowed( VRMUtility.convertToBoolean( ((Element) path.selectSingleNode(docStyleXML)).getText() ) );
	}

	/************************************************************************
	 * 							Accessors / mutators						*
	 ************************************************************************/
	public boolean getBold() {
		return bold;
	}

	public String getFontName() {
		return fontName;
	}

	public double getFontSize() {
		return fontSize;	
	}

	public boolean getItalic() {
		return italic;
	}

	public boolean getShadowed() {
		return shadowed;
	}

	public boolean getStruckThrough() {
		return struckThrough;
	}

	public boolean getSubScript() {
		return subScript;
	}

	public boolean getSuperScript() {
		return superScript;
	}

	public boolean getUnderlined() {
		return underlined;
	}

	public void setBold(boolean bold) {
		this.bold = bold;
	}

	public void setFontName(String fontName) {
		this.fontName = fontName;
	}

	public void setFontSize(double fontSize) {
		this.fontSize = fontSize;
	}

	public void setItalic(boolean italic) {
		this.italic = italic;
	}

	public void setShadowed(boolean shadowed) {
		this.shadowed = shadowed;
	}

	public void setStruckThrough(boolean struckThrough) {
		this.struckThrough = struckThrough;
	}

	public void setSubScript(boolean subScript) {
		this.subScript = subScript;
	}

	public void setSuperScript(boolean superScript) {
		this.superScript = superScript;
	}

	public void setUnderlined(boolean underlined) {
		this.underlined = underlined;
	}
	
	/**
	 * Names always come out in a fixed order (Bold, Italic, Underline, Strike, Superscript,
	 * Subscript, Shadow), whatever order the flags were set in, so bold plus shadowed gives [Bold,
	 * Shadow]. The list is built fresh on each call and wrapped read-only, so callers cannot add
	 * to it and later flag changes do not show in it.
	 */
	public List<String> getFontStyle() {
		ArrayList<String> fontStyle = new ArrayList<String>();
		if ( bold ) {
			fontStyle.add("Bold");
		}
		if ( italic ) {
			fontStyle.add("Italic");
		}
		if ( underlined ) {
			fontStyle.add("Underline");
		}
		if ( struckThrough ) {
			fontStyle.add("Strike");
		}
		if ( superScript ) {
			fontStyle.add("Superscript");
		}
		if ( subScript ) {
			fontStyle.add("Subscript");
		}
		if ( shadowed ) {
			fontStyle.add("Shadow");
		}
		return Collections.unmodifiableList(fontStyle);
	}

	public void setFontStyle(List<String> inFontStyle) {
		// All flags are cleared first, so the list replaces the current styles rather than adding
		// to them; a null or empty list leaves every flag false.
		bold = false;
		italic = false;
		underlined = false;
		struckThrough = false;
		superScript = false;
		subScript = false;
		shadowed = false; 

		if (inFontStyle != null) {
			Iterator<String> it = inFontStyle.iterator();
			while (it.hasNext()) {
                String style = it.next();
                // Matching is exact and case-sensitive against the names getFontStyle produces, so
                // its output round-trips; unrecognised names are skipped, and a repeated name just
                // sets the same flag again.
                if( style.equals("Bold")) {
                	bold = true;
                }
                else if( style.equals("Italic")) {
                	italic = true;
                }
                else if( style.equals("Underline")) {
                	underlined = true;
                }
                else if( style.equals("Strike")) {
                	struckThrough = true;
                }
                else if( style.equals("Superscript")) {
                	superScript = true;
                }
                else if( style.equals("Subscript")) {
                	subScript = true;
                }
                else if( style.equals("Shadow")) {
                	shadowed = true;
                }				
			}
		}
	}
	/*******************************************************************
	 * 								equals								*
	 ******************************************************************/
	@Override
	public boolean equals( Object oThat ) {

		// handle objects that are self or weren't instantiated
		if (this == oThat) return true;
		// instanceof is false for null, so comparing with null returns false.
		if (!(oThat instanceof VRSFontDefinition)) return false;

		// get a reference to the object that can be dealt with
		VRSFontDefinition that = (VRSFontDefinition)oThat;

		// Font names match when both are null or both hold the same text; size and flags are
		// compared by value.
		return ( ( ( this.getFontName() == null && that.getFontName() == null )
				|| ( this.getFontName() != null && this.getFontName().equals( that.getFontName() ) ) )  &&
				//  compare properties
				this.fontSize == that.fontSize &&
				this.bold == that.bold &&
				this.italic == that.italic &&
				this.underlined == that.underlined && 
				this.struckThrough == that.struckThrough && 
				this.superScript == that.superScript && 
				this.subScript == that.subScript &&
				this.shadowed == that.shadowed );
	}

	/************************************************************************
	 * 							hashCode									*
	 ************************************************************************/
	@Override
	public int hashCode() {
		// Hashes the toString text, which is built from the same nine values that equals compares.
		return this.toString().hashCode();
	}

	/************************************************************************
	 * 							toString									*
	 ************************************************************************/
	@Override
	public String toString(){

		StringBuilder sbuf = new StringBuilder();
		// A null font name is appended as the text null, so this never fails; the defaults give
		// Times New Roman:8.0:false:false:false:false:false:false:false.
		sbuf.append( this.getFontName() );
		sbuf.append( ":" );
		sbuf.append( this.getFontSize() );
		sbuf.append( ":" );
		sbuf.append( this.getBold() );
		sbuf.append( ":" );
		sbuf.append( this.getItalic() );
		sbuf.append( ":" );
		sbuf.append( this.getUnderlined() );
		sbuf.append( ":" );
		sbuf.append( this.getStruckThrough() );
		sbuf.append( ":" );
		sbuf.append( this.getSuperScript() );
		sbuf.append( ":" );
		sbuf.append( this.getSubScript() );
		sbuf.append( ":" );
		sbuf.append( this.getShadowed() );

		return sbuf.toString();
	}

	/****************************************************************************
	 * 							getXML											*
	 ***************************************************************************/
	public String getXML( int id ){

		StringBuilder sbuf = new StringBuilder();

		// The id comes from the caller and is not stored in the object, so the same definition can
		// be written under any FntDef id.
		ComponentXMLUtility.beginTag(sbuf, "FntDef");
		ComponentXMLUtility.addAttribute(sbuf, "id", Integer.toString( id ) );
		ComponentXMLUtility.endTag(sbuf, true);

		ComponentXMLUtility.appendElement(sbuf, "FntNm", this.getFontName() );
		// Double.toString writes a size of 8 as 8.0.
		ComponentXMLUtility.appendElement(sbuf, "FntSz", Double.toString( this.getFontSize() ) );
		ComponentXMLUtility.appendElement(sbuf, "FntBold", ComponentXMLUtility.getYN( this.getBold() ) );
		ComponentXMLUtility.appendElement(sbuf, "FntItl", ComponentXMLUtility.getYN( this.getItalic() ) );
		ComponentXMLUtility.appendElement(sbuf, "FntUl", ComponentXMLUtility.getYN( this.getUnderlined() ) );
		ComponentXMLUtility.appendElement(sbuf, "FntStrk", ComponentXMLUtility.getYN( this.getStruckThrough() ) );
		ComponentXMLUtility.appendElement(sbuf, "FntSup", ComponentXMLUtility.getYN( this.getSuperScript() ) );
		ComponentXMLUtility.appendElement(sbuf, "FntSub", ComponentXMLUtility.getYN( this.getSubScript() ) );
		ComponentXMLUtility.appendElement(sbuf, "FntShd", ComponentXMLUtility.getYN( this.getShadowed() ) );

		ComponentXMLUtility.closeElement(sbuf, "FntDef");

		return sbuf.toString();
	}

	/**
	 * Clone This Object
	 * 
	 * @return
	 * @throws CloneNotSupportedException
	 */
	public VRSFontDefinition deepClone() throws CloneNotSupportedException {
		// Object.clone copies every field; the name is an immutable String and the rest are
		// primitives, so the copy shares nothing that can change under the original.
		VRSFontDefinition clone = (VRSFontDefinition) super.clone();

		return clone;
	}

}
