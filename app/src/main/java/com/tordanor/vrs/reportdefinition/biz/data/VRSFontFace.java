/*
 * Represents a font face identified only by its name, either loaded from an FntFace element of a
 * style document or set directly. Equality, hashCode and toString all rest on that name.
 * getFontFaceIndexFromList uses this equality to keep a list of distinct faces with 1-based
 * indexes. appendXML writes the same FntFace element that the XML constructor reads.
 */
package com.tordanor.vrs.reportdefinition.biz.data;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.util.ComponentXMLUtility;
import com.tordanor.vrs.reportdefinition.util.SchemaParser;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.xpath.XPath;

/**
 * This class defines a font face by its font name.
 *  
 */
public class VRSFontFace implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    private String fontName;

	
	/**
	 * Empty constructor; set default values for any fields.
	 */
	public VRSFontFace() {
		this(true);
	}
    
	public VRSFontFace(boolean setDefaults) {
		super();
		if (setDefaults) {
			fontName = "Times New Roman";
		}
	}
	
	
	public VRSFontFace(SchemaParser schemaParser, Document docStyleXML, int fontFaceId) 
			throws IOException, JDOMException, VermilionFatalException {
		super();
        // Targets the FntFace element with the matching id; if it has no FntNm child,
        // selectSingleNode returns null and getText throws NullPointerException.
        String rootPath = "//Style/FntFaces/FntFace[@id='" + Integer.toString(fontFaceId) + "']" + "/";
        XPath path = XPath.newInstance(rootPath + "FntNm");
        setFontName(((Element) path.selectSingleNode(docStyleXML)).getText());
	}

	public String getFontName() {
		return fontName;
	}

	public void setFontName(String fontName) {
		this.fontName = fontName;
	}

	public boolean equals(Object oThat) {
		if (this == oThat) return true;
		if (!(oThat instanceof VRSFontFace)) return false;
		VRSFontFace that = (VRSFontFace) oThat;
		// Two null names count as equal; otherwise the names must match exactly, case included.
		return ((this.getFontName() == null && that.getFontName() == null) ||
				((this.getFontName() != null) &&
				(this.getFontName().equals(that.getFontName()))));
	}

	public int hashCode() {
		return (this.toString() == null) ? 0 : this.toString().hashCode();	
	}
	
	public String toString() {
		return getFontName();
	}
	
	public void appendXML(StringBuilder sbuf) {
		appendXML(sbuf, -1);
	}

	/**
	 * The id attribute is written only for ids of zero or more; the no-id overload passes -1 to
	 * skip it.
	 */
	public void appendXML(StringBuilder sbuf, int id) {
		ComponentXMLUtility.beginTag(sbuf, "FntFace");
        if (id >= 0) {
        	ComponentXMLUtility.addAttribute(sbuf, "id", Integer.toString(id));
        }
		ComponentXMLUtility.endTag(sbuf, true);
        ComponentXMLUtility.appendElement(sbuf, "FntNm", getFontName());
        ComponentXMLUtility.closeElement(sbuf, "FntFace");
	}
	
	public VRSFontFace deepClone() throws CloneNotSupportedException {
		VRSFontFace clone = (VRSFontFace)clone();
		return clone;
	}

	/**
	 * Static method to check a font face against a list of fonts. If the font is not in the
	 * list, it will be added. The list is updated if required. The index returned is +1 of 
	 * the actual list index.
	 *
	 * @param fontFaceList the list of font faces to check against
	 * @param fontFace the font face to look up
	 * @return Returns the index into the font list, or -1 if fontFace is null
	 */
	public static int getFontFaceIndexFromList(List<VRSFontFace> fontFaceList, VRSFontFace fontFace) {
		int index = -1;

		if (fontFace != null) {
			// Lookup uses equals, so faces with the same name share one entry. A new face is
			// appended and then found at the end, so adding to a list of 2 returns 3, and a null
			// face never reaches the list.
			int idx = fontFaceList.indexOf(fontFace);
			if (idx < 0) {
				fontFaceList.add(fontFace);
				idx = fontFaceList.indexOf(fontFace);
			} 
			index = idx + 1;
		}
		return index;
	}
}
