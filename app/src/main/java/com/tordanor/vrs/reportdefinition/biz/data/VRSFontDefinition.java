/*
 * Holds a font's name, size and seven style flags. It is built either with defaults or by reading
 * one FntDef element from a style document by its id. The flags can also be read and replaced as a
 * list of style keywords through getFontStyle and setFontStyle. getXML writes the same element
 * names that the XML constructor reads, and toString joins every field into the text that hashCode
 * hashes.
 */
package com.tordanor.vrs.reportdefinition.biz.data;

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

/**
 * This class defines font information: name, size and style flags.
 * 
 */
public class VRSFontDefinition implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    private String fontName;
    private double fontSize;
    private boolean bold;
    private boolean italic;
    private boolean underlined;
    private boolean struckThrough;
    private boolean superScript;
    private boolean subScript;
    private boolean shadowed;

    /**
     * Delegates with defaults on: Times New Roman at size 8, with every style flag false.
     */
    public VRSFontDefinition() {
    	this(true);
    }
    
	/**
	 * With setDefaults false the name stays null and the size stays 0.
	 */
	public VRSFontDefinition(boolean setDefaults) {
		super();
		if (setDefaults) {
			fontName = "Times New Roman";
			fontSize = 8;
		}
	}
	

	public VRSFontDefinition(SchemaParser schemaParser, Document docStyleXML, int fontId) throws IOException, JDOMException, VermilionFatalException {
		super();

        // Selects the FntDef element whose id attribute matches fontId under Style/Fonts; fontId 3
        // gives //Style/Fonts/FntDef[@id='3']/, and each child element name is appended to it.
        String rootPath = "//Style/Fonts/FntDef[@id='" + Integer.toString(fontId) + "']" + "/";

        XPath path = XPath.newInstance(rootPath + "FntNm");
        // selectSingleNode returns null when nothing matches, so every child element read here
        // must exist or the getText call throws NullPointerException.
        setFontName(((Element) path.selectSingleNode(docStyleXML)).getText());

        path = XPath.newInstance(rootPath + "FntSz");
        // The size text goes through convertToDouble, so a size written by getXML, such as 8.0,
        // reads back unchanged.
        setFontSize(VRMUtility.convertToDouble(((Element) path.selectSingleNode(docStyleXML)).getText(), 0.0));

 		path = XPath.newInstance(rootPath + "FntBold");
        // Each flag's text goes through convertToBoolean; the remaining flags follow the same
        // pattern, each with its own element name.
        setBold(VRMUtility.convertToBoolean(((Element) path.selectSingleNode(docStyleXML)).getText()));

 		path = XPath.newInstance(rootPath + "FntItl");
        setItalic(VRMUtility.convertToBoolean(((Element) path.selectSingleNode(docStyleXML)).getText()));

 		path = XPath.newInstance(rootPath + "FntUl");
        setUnderlined(VRMUtility.convertToBoolean(((Element) path.selectSingleNode(docStyleXML)).getText()));

 		path = XPath.newInstance(rootPath + "FntStrk");
        setStruckThrough(VRMUtility.convertToBoolean(((Element) path.selectSingleNode(docStyleXML)).getText()));

 		path = XPath.newInstance(rootPath + "FntSup");
        setSuperScript(VRMUtility.convertToBoolean(((Element) path.selectSingleNode(docStyleXML)).getText()));

 		path = XPath.newInstance(rootPath + "FntSub");
        setSubScript(VRMUtility.convertToBoolean(((Element) path.selectSingleNode(docStyleXML)).getText()));

 		path = XPath.newInstance(rootPath + "FntShd");
        setShadowed(VRMUtility.convertToBoolean(((Element) path.selectSingleNode(docStyleXML)).getText()));
	}


    /**
	 * @return Returns the bold.
	 */
	public boolean getBold() {
		return bold;
	}


	/**
	 * @return Returns the fontName.
	 */
	public String getFontName() {
		return fontName;
	}


	/**
	 * @return Returns the fontSize.
	 */
	public double getFontSize() {
		return fontSize;
	}


	/**
	 * @return Returns the italic.
	 */
	public boolean getItalic() {
		return italic;
	}


	/**
	 * @return Returns the shadowed.
	 */
	public boolean getShadowed() {
		return shadowed;
	}


	/**
	 * @return Returns the struckThrough.
	 */
	public boolean getStruckThrough() {
		return struckThrough;
	}


	/**
	 * @return Returns the subScript.
	 */
	public boolean getSubScript() {
		return subScript;
	}


	/**
	 * @return Returns the superScript.
	 */
	public boolean getSuperScript() {
		return superScript;
	}


	/**
	 * @return Returns the underlined.
	 */
	public boolean getUnderlined() {
		return underlined;
	}


	/**
	 * @param bold The bold to set.
	 */
	public void setBold(boolean bold) {
		this.bold = bold;
	}


	/**
	 * @param fontName The fontName to set.
	 */
	public void setFontName(String fontName) {
		this.fontName = fontName;
	}


	/**
	 * @param fontSize The fontSize to set.
	 */
	public void setFontSize(double fontSize) {
		this.fontSize = fontSize;
	}


	/**
	 * @param italic The italic to set.
	 */
	public void setItalic(boolean italic) {
		this.italic = italic;
	}


	/**
	 * @param shadowed The shadowed to set.
	 */
	public void setShadowed(boolean shadowed) {
		this.shadowed = shadowed;
	}


	/**
	 * @param struckThrough The struckThrough to set.
	 */
	public void setStruckThrough(boolean struckThrough) {
		this.struckThrough = struckThrough;
	}


	/**
	 * @param subScript The subScript to set.
	 */
	public void setSubScript(boolean subScript) {
		this.subScript = subScript;
	}


	/**
	 * @param superScript The superScript to set.
	 */
	public void setSuperScript(boolean superScript) {
		this.superScript = superScript;
	}


	/**
	 * @param underlined The underlined to set.
	 */
	public void setUnderlined(boolean underlined) {
		this.underlined = underlined;
	}


	/**
	 * Keywords are listed in a fixed order: Bold, Italic, Underline, Strike, Superscript,
	 * Subscript, Shadow, so bold plus shadowed gives [Bold, Shadow]. The list is built fresh on
	 * each call and cannot be modified by the caller.
	 */
	public List<String> getFontStyle() {
		ArrayList<String> fontStyle = new ArrayList<String>();
		if (bold) fontStyle.add("Bold");
		if (italic) fontStyle.add("Italic");
		if (underlined) fontStyle.add("Underline");
		if (struckThrough) fontStyle.add("Strike");
		if (superScript) fontStyle.add("Superscript");
		if (subScript) fontStyle.add("Subscript");
		if (shadowed) fontStyle.add("Shadow");
		
		return Collections.unmodifiableList(fontStyle);
	}
	
	public void setFontStyle(List<String> inFontStyle) {
		// All flags are cleared first, so the list replaces the whole style rather than adding to
		// it; a null list leaves every flag false.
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
				// Keywords must match exactly, case included. Unknown entries are ignored and
				// repeats have no further effect, but a null entry throws on the equals call.
				if (style.equals("Bold")) {
					bold = true;
				} else if (style.equals("Italic")){
					italic = true;
				}
				else if (style.equals("Underline")){
					underlined = true;
				}
				else if (style.equals("Strike")){
					struckThrough = true;
				}
				else if (style.equals("Superscript")){
					superScript = true;
				}
				else if (style.equals("Subscript")){
					subScript = true;
				}
				else if (style.equals("Shadow")){
					shadowed = true;
				}
			}
		}
	}
	
	public boolean equals(Object oThat) {
		if (this == oThat) return true;
		if (!(oThat instanceof VRSFontDefinition)) return false;
		VRSFontDefinition that = (VRSFontDefinition) oThat;
		// Names are compared with String.equals and sizes with ==, and all seven flags must also
		// match.
		return (((this.getFontName() == null && that.getFontName() == null) ||
				((this.getFontName() != null) &&
				 (this.getFontName().equals(that.getFontName())))) &&
				 (this.fontSize == that.fontSize) &&
				 (this.bold == that.bold) &&
				 (this.italic == that.italic) &&
				 (this.underlined == that.underlined) &&
				 (this.struckThrough == that.struckThrough) &&
				 (this.superScript == that.superScript) &&
				 (this.subScript == that.subScript) &&
				 (this.shadowed == that.shadowed));
	}

	public int hashCode() {
		// Hashes the colon-joined toString text, so any field change alters the hash.
		return this.toString().hashCode();	
	}
	
	public String toString() {
		StringBuilder sbuf = new StringBuilder();
		// StringBuilder appends a null name as the text null; the defaults give Times New
		// Roman:8.0:false:false:false:false:false:false:false.
		sbuf.append(getFontName()); sbuf.append(":");
		sbuf.append(getFontSize()); sbuf.append(":");
		sbuf.append(getBold()); sbuf.append(":");
		sbuf.append(getItalic()); sbuf.append(":");
		sbuf.append(getUnderlined()); sbuf.append(":");
		sbuf.append(getStruckThrough()); sbuf.append(":");
		sbuf.append(getSuperScript()); sbuf.append(":");
		sbuf.append(getSubScript()); sbuf.append(":");
		sbuf.append(getShadowed());
		
		return sbuf.toString();
	}

	/**
	 * Writes an FntDef element with the given id, then children FntNm and FntSz, then the seven
	 * flags as Y/N through getYN. The size is written with Double.toString, so 8 becomes 8.0.
	 */
	public String getXML(int id) {
		StringBuilder sbuf = new StringBuilder();
		ComponentXMLUtility.beginTag(sbuf, "FntDef");
        ComponentXMLUtility.addAttribute(sbuf, "id", Integer.toString(id));
		ComponentXMLUtility.endTag(sbuf, true);
        ComponentXMLUtility.appendElement(sbuf, "FntNm", getFontName());
        ComponentXMLUtility.appendElement(sbuf, "FntSz", Double.toString(getFontSize()));
        ComponentXMLUtility.appendElement(sbuf, "FntBold", ComponentXMLUtility.getYN(getBold()));
        ComponentXMLUtility.appendElement(sbuf, "FntItl", ComponentXMLUtility.getYN(getItalic()));
        ComponentXMLUtility.appendElement(sbuf, "FntUl", ComponentXMLUtility.getYN(getUnderlined()));
        ComponentXMLUtility.appendElement(sbuf, "FntStrk", ComponentXMLUtility.getYN(getStruckThrough()));
        ComponentXMLUtility.appendElement(sbuf, "FntSup", ComponentXMLUtility.getYN(getSuperScript()));
        ComponentXMLUtility.appendElement(sbuf, "FntSub", ComponentXMLUtility.getYN(getSubScript()));
        ComponentXMLUtility.appendElement(sbuf, "FntShd", ComponentXMLUtility.getYN(getShadowed()));
        ComponentXMLUtility.closeElement(sbuf, "FntDef");
        
        return sbuf.toString();
	}
	
	public VRSFontDefinition deepClone() throws CloneNotSupportedException {
		// A field-by-field copy is enough here, because every field is a primitive or an immutable
		// String.
		VRSFontDefinition clone = (VRSFontDefinition)clone();
		return clone;
	}
}
