/*
 * Wraps just a font name as a value object, so fonts can be collected into a shared list and
 * referred to by position. Two faces are equal when their names match, which lets
 * getFontFaceIndexFromList reuse an existing entry instead of adding a duplicate. appendXML writes
 * the face as an FntFace element with an optional id.
 */
package com.tordanor.vrs3.reportdefinition.biz.data;

import com.tordanor.vrs.common.util.ComponentXMLUtility;

import java.io.Serializable;
import java.util.List;

public class VRSFontFace implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	private String fontName;

	/**
	 * default constructor
	 * 
	 * Initializes properties to default values according to font definition schema
	 */
	public VRSFontFace(){
		this( true );
	}

	/**
	 * This constructor allows you to instantiate with blank values (for XML contruction)
	 * 
	 * @param setDefaults
	 */
	public VRSFontFace( boolean setDefaults ){

		// With false the name stays null; toString then returns null, which hashCode turns into 0.
		if( setDefaults ){
			fontName = "Times New Roman";
		}
	}

	/************************************************************************
	 * 							Accessors / mutators						*
	 ************************************************************************/
	public String getFontName() {
		return fontName;
	}

	public void setFontName(String fontName) {
		this.fontName = fontName;
	}

	/*******************************************************************
	 * 								equals								*
	 ******************************************************************/
	@Override
	public boolean equals( Object oThat ) {

		// handle objects that are self or weren't instantiated
		if (this == oThat) return true;
		if (!(oThat instanceof VRSFontFace)) return false;

		// get a reference to the object that can be dealt with
		VRSFontFace that = (VRSFontFace)oThat;

		// Null-safe name comparison: two faces with null names are equal, and a null name never
		// equals a non-null one.
		return ( ( this.getFontName() == null && that.getFontName() == null )
				|| ( this.getFontName() != null && this.getFontName().equals( that.getFontName() ) ) );
	}

	/************************************************************************
	 * 							hashCode									*
	 ************************************************************************/
	@Override
	public int hashCode() {
		String text = this.toString();
		return text == null ? 0 : text.hashCode();
	}

	/************************************************************************
	 * 							toString									*
	 ************************************************************************/
	@Override
	public String toString(){
		return this.getFontName();
	}

	public void appendXML( StringBuilder sbuf ){
		appendXML( sbuf, -1 );
	}
	/**
	 * A negative id, as the one-argument overload passes, leaves off the id attribute.
	 */
	public void appendXML( StringBuilder sbuf, int id ){

		ComponentXMLUtility.beginTag(sbuf, "FntFace" );
		if( id >= 0 )
			ComponentXMLUtility.addAttribute(sbuf, "id", Integer.toString( id ) );
		ComponentXMLUtility.endTag(sbuf, true);

		ComponentXMLUtility.appendElement(sbuf, "FntNm", this.getFontName() );
		ComponentXMLUtility.closeElement(sbuf, "FntFace");
	}

	public StringBuilder getXMLAppender( int id ){
		StringBuilder sb = new StringBuilder(); 
		this.appendXML(sb, id);
		return sb;
	}

	public VRSFontFace deepClone(){

		// The no-argument constructor sets the default name first, but it is overwritten here, so
		// a null name is copied as null.
		VRSFontFace newVRSFontFace = new VRSFontFace();
		newVRSFontFace.fontName = this.fontName;

		return newVRSFontFace;
	}

	/**
	 * This method takes a list of fonts and returns the index of the particular fontface,
	 * adding the fontface to the list if it is not yet in it
	 * 
	 * @param fontFaceList
	 * @param fontFace
	 * @return
	 */
	public static int getFontFaceIndexFromList( List<VRSFontFace> fontFaceList, VRSFontFace fontFace ){

		int index = -1;

		if( fontFace != null ){

			// indexOf uses equals, so any face with the same name counts as already present.
			// Example: for list [Arial] and face Verdana, the face is not found, is appended at
			// position 1, and 2 is returned. A null face returns -1 and leaves the list untouched.
			int idx = fontFaceList.indexOf( fontFace );

			if( idx < 0 ){
				// not in list, add this font (causes increase in final index)
				fontFaceList.add( fontFace );

				// determine appropriate index of added font (idx will be referenced afterwards)
				idx = fontFaceList.indexOf( fontFace );	
			}

			// Add 1 to index (first font index is 1)
			index = idx + 1;

		}

		return index;
	}

	public void getDifferences( List<CompImpactDiffData> differences, VRSFontFace other,
			String type, String tab, boolean sameNotInherited, boolean underLyingStyle ){		

		// Two modes. With sameNotInherited false, a difference is recorded when the names differ;
		// with it true, one is recorded only when the names match and underLyingStyle is false.
		// fontName is dereferenced, so this face must have a name.
		if( (!sameNotInherited && !fontName.equals( other.fontName )) || 
				(sameNotInherited && fontName.equals( other.fontName ) && !underLyingStyle) ){
			differences.add( new CompImpactDiffData(type, 
												    tab, 
												    "grid.font.label", 
												    fontName, 
												    other.fontName,
												    sameNotInherited) 
							); 
		}
	}
}
