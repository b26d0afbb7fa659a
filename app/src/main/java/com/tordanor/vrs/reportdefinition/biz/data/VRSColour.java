/*
 * Holds one fill colour for a report: short RGB components, an auto flag, a numeric fill pattern
 * and a picture name. An instance is built with defaults or parsed from a selector XML string. It
 * is written back either as a Colour element through appendXML or as a selector string through
 * getSelectorXML. The RGB values feed a six-digit hex string, which also drives toString and
 * hashCode. equals compares every field, so getColourIndexFromList can keep a list of distinct
 * colours and hand out 1-based indexes into it.
 */
package com.tordanor.vrs.reportdefinition.biz.data;

import com.tordanor.vrs.common.util.ComponentXMLUtility;
import com.tordanor.vrs.common.util.VRMUtility;

import java.io.Serializable;
import java.util.List;

/**
 * This class defines a colour: RGB values, auto flag, fill pattern and picture.
 * 
 */
public class VRSColour implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;
    
	/**
	 * Pattern values for WordML format, indexed by pattern number.
	 */
	private String[] wordMLPatterns = 
		{
			"solid", "clear", "pct-10", "pct-20", "pct-30", "pct-40",
			"pct-50", "pct-60", "pct-70", "pct-80", "pct-90", "clear", "clear", "horz-stripe",
	        "vert-stripe", "thin-reverse-diag-stripe", "thin-diag-stripe", "clear", "thin-diag-cross", "thin-horz-stripe",
	        "thin-vert-stripe", "reverse-diag-stripe", "diag-stripe", "thin-horz-cross", "clear", "clear", "clear",
	        "clear", "clear", "clear", "clear", "clear", "clear", "clear",
	        "clear", "clear", "diag-cross"
		};
	
	/**
	 * Pattern values for ExcelML format, indexed by pattern number.
	 */
	private String[] excelMLPatterns = 
		{
			"Solid", "Solid", "Gray0625", "Gray0625", "Gray125", "Gray125",
			"Gray25", "Gray50", "Gray50", "Gray75", "Gray75", "Solid", "Solid", "HorzStripe",
	        "VertStripe", "ThinReverseDiagStripe", "ThinDiagStripe", "Solid", "ThinDiagCross", "ThinHorzStripe",
	        "ThinVertStripe", "ReverseDiagStripe", "DiagStripe", "ThinHorzCross", "Solid", "Solid", "Solid",
	        "Solid", "Solid", "Solid", "Solid", "Solid", "Solid", "Solid",
	        "Solid", "Solid", "DiagCross"
		};	
	
	private short r;
    private short g;
    private short b;
    private boolean auto;
    private int pattern;
    private String picture;
		
    /**
     * Delegates with defaults on: RGB, auto and pattern keep their zero values and the picture is
     * set to NoPicture.
     */
    public VRSColour() {
    	this(true);
    }
    
    
	/**
	 * With setDefaults false the picture field stays null, but getPicture still reports NoPicture,
	 * so the difference shows only in the raw field.
	 */
	public VRSColour(boolean setDefaults) {
		super();
		if (setDefaults) {
			picture = "NoPicture";
		}
	}



	public VRSColour(String colourSelectorXML) {
		super();
		
		// Each value is the text between the first opening and closing tag, where the 3 skips a
		// three-character opening tag such as <R>. Every tag pair must be present with its opening
		// tag first, or substring throws; for example, a missing </R> gives indexOf -1 and an end
		// index below the start.
		setR(VRMUtility.convertToShort(colourSelectorXML.substring(colourSelectorXML.indexOf("<R>") + 3, colourSelectorXML.indexOf("</R>")), (short)0));
		setG(VRMUtility.convertToShort(colourSelectorXML.substring(colourSelectorXML.indexOf("<G>") + 3, colourSelectorXML.indexOf("</G>")), (short)0));
		setB(VRMUtility.convertToShort(colourSelectorXML.substring(colourSelectorXML.indexOf("<B>") + 3, colourSelectorXML.indexOf("</B>")), (short)0));
		setAuto(VRMUtility.convertToBoolean(colourSelectorXML.substring(colourSelectorXML.indexOf("<A>") + 3, colourSelectorXML.indexOf("</A>"))));
		setPattern(VRMUtility.convertToInt(colourSelectorXML.substring(colourSelectorXML.indexOf("<P>") + 3, colourSelectorXML.indexOf("</P>")), 0));
		// The picture text is stored as found; an empty or blank value is later reported as
		// NoPicture by getPicture.
		setPicture(colourSelectorXML.substring(colourSelectorXML.indexOf("<U>") + 3, colourSelectorXML.indexOf("</U>")));
	}


	/**
	 * @return Returns the auto.
	 */
	public boolean getAuto() {
		return auto;
	}

	/**
	 * @return Returns the b.
	 */
	public short getB() {
		return b;
	}

	/**
	 * @return Returns the g.
	 */
	public short getG() {
		return g;
	}

	/**
	 * @return Returns the pattern.
	 */
	public int getPattern() {
		return pattern;
	}
	
	public String getWordMLPattern() {
		// Pattern numbers at or past the table length of 37 fall back to entry 0, so pattern 40
		// yields solid.
		if (pattern >= wordMLPatterns.length) return wordMLPatterns[0];
		return wordMLPatterns[pattern];
	}
	
	public String getExcelMLPattern() {
		// Both tables are indexed by the same pattern number with the same fallback, so an
		// out-of-range number gives Solid here.
		if (pattern >= excelMLPatterns.length) return excelMLPatterns[0];
		return excelMLPatterns[pattern];
	}

	/**
	 * @return Returns the picture.
	 */
	public String getPicture() {
		// A null, empty or blank picture is normalised to NoPicture, so equals, toString and both
		// XML writers always see a non-null value.
		if (picture == null || picture.trim().length() == 0) return "NoPicture";
		return picture;
	}

	/**
	 * @return Returns the r.
	 */
	public short getR() {
		return r;
	}

	/**
	 * @param auto The auto to set.
	 */
	public void setAuto(boolean auto) {
		this.auto = auto;
	}

	/**
	 * @param b The b to set.
	 */
	public void setB(short b) {
		this.b = b;
	}

	/**
	 * @param g The g to set.
	 */
	public void setG(short g) {
		this.g = g;
	}

	/**
	 * @param pattern The pattern to set.
	 */
	public void setPattern(int pattern) {
		this.pattern = pattern;
	}

	/**
	 * @param picture The picture to set.
	 */
	public void setPicture(String picture) {
		this.picture = picture;
	}

	/**
	 * @param r The r to set.
	 */
	public void setR(short r) {
		this.r = r;
	}

	public String getColourString() {
		return getColourString(false);
	}
	
	/**
	 * Builds RRGGBB in lower-case hex, optionally prefixed with #; for example, r=255, g=128, b=0
	 * gives ff8000, or #ff8000 with the hash.
	 */
	public String getColourString(boolean includeHash) {
		StringBuilder sbuf = new StringBuilder();
		if (includeHash) sbuf.append("#");
		sbuf.append(hexValue(r));
		sbuf.append(hexValue(g));
		sbuf.append(hexValue(b));
		
		return sbuf.toString();
	}
	
	private String hexValue(short val) {
		// The leading 0 pads one-digit values, and only the last two characters are kept: 10
		// becomes 0a, and 255 becomes 0ff and then ff. Only the low byte survives, so 256 gives
		// 00.
		String hexVal = "0" + Integer.toHexString(val);
		return hexVal.substring(hexVal.length() - 2, hexVal.length());
	}

	/**
	 * Pictures are compared through getPicture, so a null picture equals NoPicture.
	 */
	public boolean equals(Object oThat) {
		if (this == oThat) return true;
		if (!(oThat instanceof VRSColour)) return false;
		VRSColour that = (VRSColour) oThat;
		return ((this.r == that.r) &&
				(this.g == that.g) &&
				(this.b == that.b) &&
				(this.auto == that.auto) &&
				(this.pattern == that.pattern) &&
				(this.getPicture().equals(that.getPicture())));
	}

	public int hashCode() {
		// Derived from toString, which holds the hex colour, auto flag, picture and pattern; equal
		// colours build equal strings and therefore equal hash codes.
		return this.toString().hashCode();	
	}
	
	public String toString() {
		return getColourString() + "|" + getAuto() + "|" + getPicture() + "|" + getPattern();
	}
	
	public void appendXML(StringBuilder sbuf) {
		// Passing -1 writes the Colour element without an id attribute.
		appendXML(sbuf, -1);
	}
	
	/**
	 * Writes a Colour element whose children are R, G, B, A as Y/N through getYN, Pic and Pat; the
	 * id attribute is added only when id is zero or more.
	 */
	public void appendXML(StringBuilder sbuf, int id) {
		ComponentXMLUtility.beginTag(sbuf, "Colour");
        if (id >= 0) {
        	ComponentXMLUtility.addAttribute(sbuf, "id", Integer.toString(id));
        }
		ComponentXMLUtility.endTag(sbuf, true);
        ComponentXMLUtility.appendElement(sbuf, "R", Integer.toString(getR()));
        ComponentXMLUtility.appendElement(sbuf, "G", Integer.toString(getG()));
        ComponentXMLUtility.appendElement(sbuf, "B", Integer.toString(getB()));
        ComponentXMLUtility.appendElement(sbuf, "A", ComponentXMLUtility.getYN(getAuto()));
        ComponentXMLUtility.appendElement(sbuf, "Pic", getPicture());
        ComponentXMLUtility.appendElement(sbuf, "Pat", Integer.toString(getPattern()));
        ComponentXMLUtility.closeElement(sbuf, "Colour");
	}
	
	/**
	 * Produces the selector form that the string constructor reads, with elements U, P, A, R, G
	 * and B; here auto is written as an int through getBooleanAsInt rather than as Y/N.
	 */
	public String getSelectorXML() {
		StringBuilder sbuf = new StringBuilder();
		ComponentXMLUtility.openElement(sbuf, "Color");
		ComponentXMLUtility.appendElement(sbuf, "U", getPicture());
		ComponentXMLUtility.appendElement(sbuf, "P", Integer.toString(getPattern()));
		ComponentXMLUtility.appendElement(sbuf, "A", Integer.toString(ComponentXMLUtility.getBooleanAsInt(getAuto())));
		ComponentXMLUtility.appendElement(sbuf, "R", Integer.toString(getR()));
		ComponentXMLUtility.appendElement(sbuf, "G", Integer.toString(getG()));
		ComponentXMLUtility.appendElement(sbuf, "B", Integer.toString(getB()));
		ComponentXMLUtility.closeElement(sbuf, "Color");
		
		return sbuf.toString();
	}
	public VRSColour deepClone() throws CloneNotSupportedException {
		// Object.clone copies the fields, which are primitives or immutable Strings; the two
		// pattern tables are shared by reference, and nothing in the class writes to them.
		VRSColour clone = (VRSColour)clone();
		return clone;
	}


	/**
	 * Static method to check a colour against list of colours. If the colour is not in the
	 * list, it will be added. The list is updated if required. The index returned is +1 of 
	 * the actual list index.
	 *
	 * @param colourList the list of colours to check against
	 * @param colour the colour to look up
	 * @return Returns the index into the colour list, or -1 if colour is null
	 */
	public static int getColourIndexFromList(List<VRSColour> colourList, VRSColour colour) {
		// Stays -1 for a null colour, so the list is left unchanged in that case.
		int index = -1;
		
		if (colour != null) {
			int idx = colourList.indexOf(colour);
			if (idx < 0) {
				// Matching uses equals, so an equal colour already present is reused. After the
				// append, the first match is the new last element; adding to a list of 3 gives idx
				// 3 and a return value of 4.
				colourList.add(colour);
				idx = colourList.indexOf(colour);
			} 
			index = idx + 1;
		}
		return index;
	}


}
