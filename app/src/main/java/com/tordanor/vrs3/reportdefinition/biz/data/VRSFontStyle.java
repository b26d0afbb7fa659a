/*
 * Holds the seven on/off text styles of a font without its name or size, so a style can be stored,
 * compared and shared apart from the face. Flags move in and out through single setters, a list of
 * style names, an FntStyl XML element with Y/N children, and a comma-separated display string
 * built from ComponentImpactHelper labels. Equality covers only the flags, so
 * getFontStyleIndexFromList keeps one list entry per distinct combination and returns its 1-based
 * position.
 */
package com.tordanor.vrs3.reportdefinition.biz.data;

import com.tordanor.vrs.common.util.ComponentXMLUtility;
import com.tordanor.vrs3.reportdefinition.util.ComponentImpactHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class VRSFontStyle implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	/**
	 * All flags start false; there is no constructor, so a new instance means no styling.
	 */
	private boolean bold;
	private boolean italic;
	private boolean underlined;
	private boolean struckThrough;
	private boolean superScript;
	private boolean subScript;
	private boolean shadowed;

	/************************************************************************
	 * 							Accessors / mutators						*
	 ************************************************************************/
	public boolean getBold() {
		return bold;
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
	 * Return the names of the styles that are set
	 * 
	 * @return list
	 */
	public List<String> getFontStyle() {

		// Order is fixed however the flags were set, so italic plus underlined gives [Italic,
		// Underline]; the read-only wrapper is built fresh on each call.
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

	/**
	 * Reset all styles and set those named in the list
	 * 
	 * @param inFontStyle
	 */
	public void setFontStyle(List<String> inFontStyle) {

		// Clearing first makes the list a full replacement; null or empty input leaves no style
		// set.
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
				// Exact, case-sensitive match on the names getFontStyle emits, so its output
				// round-trips; unknown names are ignored and repeats do no harm.
				if ( style.equals("Bold") ) {
					bold = true;
				} else if ( style.equals("Italic")) {
					italic = true;
				} else if ( style.equals("Underline")) {
					underlined = true;
				} else if ( style.equals("Strike")) {
					struckThrough = true;
				} else if ( style.equals("Superscript")) {
					superScript = true;
				} else if ( style.equals("Subscript")) {
					subScript = true;
				} else if ( style.equals("Shadow")) {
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
		// instanceof fails for null, so equals(null) is false.
		if (!(oThat instanceof VRSFontStyle)) return false;

		// get a reference to the object that can be dealt with
		VRSFontStyle that = (VRSFontStyle)oThat;

		return ( 
				//  compare properties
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
		// toString always yields the seven flag values, so it is never null and covers exactly
		// what equals compares.
		return this.toString().hashCode();
	}

	/************************************************************************
	 * 							toString									*
	 ************************************************************************/
	@Override
	public String toString(){

		StringBuilder sbuf = new StringBuilder();
		// Gives seven colon-separated booleans, such as true:false:false:false:false:false:false
		// when only bold is set.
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
	 * 							appendXML										*
	 ***************************************************************************/
	public void appendXML( StringBuilder sb ){
		appendXML( sb, -1);
	}

	/**
	 * A negative id, as the one-argument overload passes, omits the id attribute; the child
	 * element names match those written by VRSFontDefinition.getXML.
	 */
	public void appendXML( StringBuilder sb, int id ){

		ComponentXMLUtility.beginTag(sb, "FntStyl");
		if( id >= 0 ) {
			ComponentXMLUtility.addAttribute(sb, "id", Integer.toString( id ) );
		}
		ComponentXMLUtility.endTag(sb, true);

		ComponentXMLUtility.appendElement(sb, "FntBold", ComponentXMLUtility.getYN( this.getBold() ) );
		ComponentXMLUtility.appendElement(sb, "FntItl", ComponentXMLUtility.getYN( this.getItalic() ) );
		ComponentXMLUtility.appendElement(sb, "FntUl", ComponentXMLUtility.getYN( this.getUnderlined() ) );
		ComponentXMLUtility.appendElement(sb, "FntStrk", ComponentXMLUtility.getYN( this.getStruckThrough() ) );
		ComponentXMLUtility.appendElement(sb, "FntSup", ComponentXMLUtility.getYN( this.getSuperScript() ) );
		ComponentXMLUtility.appendElement(sb, "FntSub", ComponentXMLUtility.getYN( this.getSubScript() ) );
		ComponentXMLUtility.appendElement(sb, "FntShd", ComponentXMLUtility.getYN( this.getShadowed() ) );

		ComponentXMLUtility.closeElement(sb, "FntStyl");
	}

	/**
	 * Returns a string builder
	 * 
	 * @param id
	 * 
	 * @return StringBuilder
	 */
	public StringBuilder getXMLAppender( int id ){
		// Starts from an empty builder, so the result holds only this style's element.
		StringBuilder sb = new StringBuilder();
		this.appendXML(sb, id);
		return sb;
	}
	
	/**
	 * Clone This Object
	 * 
	 * @return
	 */
	public VRSFontStyle deepClone() {
		// Copies each flag by value; with only primitive fields, the copy shares nothing with the
		// original.
		VRSFontStyle newVRSFontStyle = new VRSFontStyle();

		newVRSFontStyle.bold = this.bold;
		newVRSFontStyle.italic = this.italic;
		newVRSFontStyle.underlined = this.underlined;
		newVRSFontStyle.struckThrough = this.struckThrough;
		newVRSFontStyle.superScript = this.superScript;
		newVRSFontStyle.subScript = this.subScript;
		newVRSFontStyle.shadowed = this.shadowed;

		return newVRSFontStyle;
	}

	/**
	 * This method takes a list of fontstyles and returns the index of the particular fontstyle,
	 * adding the fontstyle to the list if it is not yet in it
	 * 
	 * @param fontStyleList
	 * @param fontStyle
	 * @return
	 */
	public static int getFontStyleIndexFromList( List<VRSFontStyle> fontStyleList, VRSFontStyle fontStyle ){

		int index = -1;

		if( fontStyle != null ){

			// equals compares only the flags, so any style with the same combination is reused.
			// Example: for list [bold-only] and an italic-only style, the style is not found, is
			// appended, and 2 is returned. A null style returns -1 without changing the list.
			int idx = fontStyleList.indexOf( fontStyle );

			if( idx < 0 ){
				// not in list, add this font (causes increase in final index)
				fontStyleList.add( fontStyle );

				// determine appropriate index of added font (idx will be referenced afterwards)
				idx = fontStyleList.indexOf( fontStyle );	
			}

			// Add 1 to index (first font index is 1)
			index = idx + 1;

		}
		
		return index;
	}
	
	/**
	 * This method generates a formatted list of all font styles
	 * 
	 * @return String a formatted list of comma separated font styles
	 */
	public String getFontStyles() {
		
		// Each label after the first gets a comma and space in front, chosen by whether the buffer
		// is still empty. With italic and shadowed set, the result is the ITALIC label, a comma
		// and space, then the SHADOW label. With nothing set, the result is an empty string.
		StringBuffer fontStyleList = new StringBuffer();
		
		if ( bold ) {
			fontStyleList.append( ComponentImpactHelper.BOLD);
		}
		if ( italic ) {
			fontStyleList.append( (fontStyleList.length() == 0 ? "" : ", ") + ComponentImpactHelper.ITALIC );
		}
		if ( underlined ) {
			fontStyleList.append( (fontStyleList.length() == 0 ? "" : ", ") + ComponentImpactHelper.UNDERLINE);
		}
		if ( struckThrough ) {
			fontStyleList.append( (fontStyleList.length() == 0 ? "" : ", ") + ComponentImpactHelper.STRIKE);
		}
		if ( superScript ) {
			fontStyleList.append( (fontStyleList.length() == 0 ? "" : ", ") + ComponentImpactHelper.SUPSCRIPT );
		}
		if ( subScript ) {
			fontStyleList.append( (fontStyleList.length() == 0 ? "" : ", ") + ComponentImpactHelper.SUBSCRIPT );
		}
		if ( shadowed ) {
			fontStyleList.append( (fontStyleList.length() == 0 ? "" : ", ") + ComponentImpactHelper.SHADOW );
		}
		
		return fontStyleList.toString();
	}
}
