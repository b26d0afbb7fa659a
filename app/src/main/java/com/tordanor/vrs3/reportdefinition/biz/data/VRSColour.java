/*
 * Stores a colour as RGB components, an auto flag, a pattern code and a picture name, and converts
 * it for several writers. The pattern code indexes lookup tables for WordML and ExcelML names, and
 * the RGB values become a hex string. Two XML shapes are produced: a Colour element for the
 * report, with Pic and Pat, and a Color selector fragment, with U and P, that the String
 * constructor reads back. equals, hashCode and toString share the normalised picture from
 * getPicture, so getColourIndexFromList can deduplicate colours into an ordered list and hand out
 * 1-based ids.
 */
package com.tordanor.vrs3.reportdefinition.biz.data;

import com.tordanor.vrs.common.util.ComponentXMLUtility;
import com.tordanor.vrs.common.util.VRMUtility;

import java.io.Serializable;
import java.util.List;

/**
 * Class to hold colour related information
 */
public class VRSColour implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;
	private short r;
	private short g;
	private short b;
	private boolean auto;
	/**
	 * Pattern code used as an index into the WordML and ExcelML tables; both tables have 37
	 * entries, for codes 0 to 36.
	 */
	private int pattern;
	/**
	 * May hold null or blank text; getPicture reports both as "NoPicture".
	 */
	private String picture;

	// Patterns that correspond to the integer values taken from the VRS Report XML
	// that are not the same as patterns for OOXML
	private static String[] wordMLPatterns = {"solid", "clear", "pct-10", "pct-20",
			"pct-30", "pct-40", "pct-50", "pct-60", "pct-70", "pct-80", "pct-90",
			"clear", "clear", "horz-stripe", "vert-stripe",
			"thin-reverse-diag-stripe", "thin-diag-stripe", "clear", "thin-diag-cross",
			"thin-horz-stripe", "thin-vert-stripe", "reverse-diag-stripe",
			"diag-stripe", "thin-horz-cross", "clear", "clear", "clear", "clear",
			"clear", "clear", "clear", "clear", "clear", "clear", "clear", "clear",
			"diag-cross"};

	// Patterns that correspond to the integer values taken from the VRS Report XML
	// that are not the same as patterns for OOXML
	private static String[] excelMLPatterns = {"Solid", "Solid", "Gray0625",
			"Gray0625", "Gray125", "Gray125", "Gray25", "Gray50", "Gray50", "Gray75",
			"Gray75", "Solid", "Solid", "HorzStripe", "VertStripe",
			"ThinReverseDiagStripe", "ThinDiagStripe", "Solid", "ThinDiagCross",
			"ThinHorzStripe", "ThinVertStripe", "ReverseDiagStripe", "DiagStripe",
			"ThinHorzCross", "Solid", "Solid", "Solid", "Solid", "Solid", "Solid",
			"Solid", "Solid", "Solid", "Solid", "Solid", "Solid", "DiagCross"};

	/**
	 * Default constructor that takes no parameters
	 */
	public VRSColour() {
		// Delegates with true, so a new colour gets the "NoPicture" picture, RGB 0,0,0, auto false
		// and pattern 0.
		this(true);
	}

	/**
	 * Constructor that optionally sets the default picture
	 * 
	 * @param setDefaults the defaults if required
	 */
	public VRSColour(boolean setDefaults) {
		// With false the picture stays null, which getPicture still reports as "NoPicture".
		if (setDefaults)
			this.picture = "NoPicture";
	}

	/**
	 * Create a colour definitino from the XML supplied
	 * @param colourSelectorXML the XML that has been extracted from the component
	 */
	public VRSColour(String colourSelectorXML) {
		//Extract the relevant parts fromthe input string
		this.setR(VRMUtility.convertToShort(colourSelectorXML.substring(colourSelectorXML.indexOf("<R>")+3,colourSelectorXML.indexOf("</R>")),(short)0));
		// Each value is the text between its opening and closing tag, so the tags R, G, B, A, P
		// and U must all be present; these are the tags getSelectorXML writes. R, G, B and P are
		// converted with 0 given as the second argument to the VRMUtility converters.
		this.setG(VRMUtility.convertToShort(colourSelectorXML.substring(colourSelectorXML.indexOf("<G>")+3,colourSelectorXML.indexOf("</G>")),(short)0));
		this.setB(VRMUtility.convertToShort(colourSelectorXML.substring(colourSelectorXML.indexOf("<B>")+3,colourSelectorXML.indexOf("</B>")),(short)0));
		this.setAuto(VRMUtility.convertToBoolean(colourSelectorXML.substring(colourSelectorXML.indexOf("<A>")+3, colourSelectorXML.indexOf("</A>"))));
		this.setPattern(VRMUtility.convertToInt(colourSelectorXML.substring(colourSelectorXML.indexOf("<P>")+3,colourSelectorXML.indexOf("</P>")), 0));
		// The picture is stored as read; a blank value still reads back as "NoPicture" through
		// getPicture.
		this.setPicture(colourSelectorXML.substring(colourSelectorXML.indexOf("<U>")+3,colourSelectorXML.indexOf("</U>")));
	}

	/**
	 * Returns the Auto value
	 * 
	 * @return
	 */
	public boolean getAuto() {
		return this.auto;
	}

	/**
	 * Sets the value defining if the colour is automatic
	 * 
	 * @param auto true for an automatic colour
	 */
	public void setAuto(boolean auto) {
		this.auto = auto;
	}

	/**
	 * Returns the value for the B value of the RGB triplet
	 * 
	 * @return
	 */
	public short getB() {
		return this.b;
	}

	/**
	 * Sets the value for the B value of the RGB triplet
	 * 
	 * @param b default is 0
	 */
	public void setB(short b) {
		this.b = b;
	}

	/**
	 * Returns the value for the G value of the RGB triplet
	 * 
	 * @return
	 */
	public short getG() {
		return this.g;
	}

	/**
	 * Sets the value for the G value of the RGB triplet
	 * 
	 * @param g default is 0
	 */
	public void setG(short g) {
		this.g = g;
	}

	/**
	 * Returns the pattern code defining which pattern is to be used, default is 0
	 * 
	 * @return
	 */
	public int getPattern() {
		return this.pattern;
	}

	/**
	 * Get the XML pattern
	 * 
	 * @return the pattern used by WordML
	 */
	public String getWordMLPattern() {
		String patternTemp;
		// Codes past the end of the table fall back to index 0: code 36 gives "diag-cross", and
		// code 37 or higher gives "solid".
		if (this.pattern >= VRSColour.wordMLPatterns.length)
			patternTemp = VRSColour.wordMLPatterns[0];
		else
			patternTemp = VRSColour.wordMLPatterns[this.pattern];
		return patternTemp;
	}

	/**
	 * Get the XML pattern
	 * 
	 * @return String containing pattern representation
	 */
	public String getExcelMLPattern() {
		String patternTemp;
		// Same fallback as the WordML lookup: code 13 gives "HorzStripe", and 37 or higher gives
		// "Solid".
		if (this.pattern >= VRSColour.excelMLPatterns.length)
			patternTemp = VRSColour.excelMLPatterns[0];
		else
			patternTemp = VRSColour.excelMLPatterns[this.pattern];
		return patternTemp;
	}

	/**
	 * Sets the value for the pattern constant
	 * 
	 * @param pattern the pattern code
	 */
	public void setPattern(int pattern) {
		this.pattern = pattern;
	}

	/**
	 * Returns the value for the picture name for the cell
	 * 
	 * @return
	 */
	public String getPicture() {
		// Null, empty and whitespace-only pictures all come back as "NoPicture", so equals treats
		// those cases as the same.
		return (this.picture != null) ? ((this.picture.trim().length() == 0) ? "NoPicture"
				: this.picture)
				: "NoPicture";
	}

	/**
	 * Sets the value defining what picture, if any, is inserted as fill colour
	 * 
	 * @param picture name of the picture to be used default is "NoPicture"
	 */
	public void setPicture(String picture) {
		this.picture = picture;
	}

	/**
	 * Returns the value for the R value of the RGB triplet
	 * 
	 * @return
	 */
	public short getR() {
		return this.r;
	}

	/**
	 * Sets the value for the R value of the RGB triplet
	 * 
	 * @param r default is 0
	 */
	public void setR(short r) {
		this.r = r;
	}

	/**
	 * Gets the colour string represented by this colour instance in hex format -
	 * hexString(r)hexString(g)hexString(b)
	 * 
	 * @return string representing the colour (no # prefix)
	 */
	public String getColourString() {
		return getColourString(false);
	}

	/**
	 * Gets the colour string represented by this colour instance in hex format -
	 * hexString(r)hexString(g)hexString(b)
	 * 
	 * @param includeHash whether the hash character should be included - default is
	 *          false
	 * @return string representing the colour
	 */
	public String getColourString(boolean includeHash) {
		StringBuilder sbuf = new StringBuilder();
		if (includeHash)
			sbuf.append("#");
		// Each component becomes exactly two lowercase hex digits, so r=164, g=226, b=192 gives
		// "a4e2c0", or "#a4e2c0" with includeHash.
		sbuf.append(hexValue(this.r));
		sbuf.append(hexValue(this.g));
		sbuf.append(hexValue(this.b));
		return sbuf.toString();
	}

	/**
	 * Returns a hex representation of an int value that is in the range 0-255 inclusive
	 * 
	 * @param val the value to return the hex string for
	 * @return hex string form of the value
	 */
	private String hexValue(short val) {
		// Prefixing "0" pads one-digit values, and then the last two characters are kept: 5 gives
		// "05" and 255 gives "ff". Values are expected in 0 to 255, since a wider value keeps only
		// its lowest two hex digits.
		String hexVal = "0" + Integer.toHexString(val);
		return hexVal.substring(hexVal.length() - 2, hexVal.length());
	}

	/**
	 * Returns true if the other object is the same as this one based on RGB, auto,
	 * pattern and picture
	 * 
	 * @param oThat the object to compare with
	 * @return true if equal
	 */
	public boolean equals(Object oThat) {
		if (this == oThat) return true;
		if (!(oThat instanceof VRSColour)) return false;
		VRSColour that = (VRSColour) oThat;
		// The picture is compared through getPicture, so a null picture and "NoPicture" count as
		// the same.
		return this.r == that.r && this.g == that.g && this.b == that.b
				&& this.auto == that.auto && this.pattern == that.pattern
				&& this.getPicture().equals(that.getPicture());
	}

	public int hashCode() {
		// Built from toString, which uses the same RGB, auto, pattern and normalised picture as
		// equals, so equal colours hash alike.
		return this.toString().hashCode();
	}

	/**
	 * Sample output
	 * a4e2c0|false|Image_22|4
	 */
	public String toString() {
		// a4e2c0|false|Image_22|4
		return getColourString() + "|" + getAuto() + "|" + getPicture() + "|"
				+ getPattern();
	}

	/**
	 * Appends the colour XML
	 * 
	 * @param sbuf the string buffer to append to
	 */
	public void appendXML(StringBuilder sbuf) {
		// -1 suppresses the id attribute.
		appendXML(sbuf, -1);
	}

	/**
	 * Appends the colour XML
	 * 
	 * @param sbuf the string buffer to append to
	 * @param id the id for the object, added as attribute if not negative
	 */
	public void appendXML(StringBuilder sbuf, int id) {
		ComponentXMLUtility.beginTag(sbuf, "Colour");
		// Only a non-negative id is written as an attribute, so id 0 is still written.
		if (id >= 0)
			ComponentXMLUtility.addAttribute(sbuf, "id", Integer.toString(id));
		ComponentXMLUtility.endTag(sbuf, true);
		ComponentXMLUtility.appendElement(sbuf, "R", Integer.toString(this.getR()));
		ComponentXMLUtility.appendElement(sbuf, "G", Integer.toString(this.getG()));
		ComponentXMLUtility.appendElement(sbuf, "B", Integer.toString(this.getB()));
		// The report XML writes auto through getYN and uses Pic and Pat, whereas getSelectorXML
		// writes an integer A and uses U and P; the two forms are not interchangeable.
		ComponentXMLUtility.appendElement(sbuf, "A", ComponentXMLUtility.getYN(this.getAuto()));
		ComponentXMLUtility.appendElement(sbuf, "Pic", this.getPicture());
		ComponentXMLUtility.appendElement(sbuf, "Pat", Integer.toString(this.getPattern()));
		ComponentXMLUtility.closeElement(sbuf, "Colour");
	}

	/**
	 * Returns a new stringbuilder holding the colour XML.
	 * @param id the id of the colour
	 * @return the appender
	 */
	public StringBuilder getXMLAppender(int id) {
		StringBuilder sb = new StringBuilder();
		this.appendXML(sb, id);
		return sb;
	}
	
	/**
	 * Gets an XML representation of the colour suitable for a selector
	 */
	public String getSelectorXML() {
		StringBuilder sbuf = new StringBuilder();
		ComponentXMLUtility.openElement(sbuf, "Color");
		ComponentXMLUtility.appendElement(sbuf, "U", this.getPicture());
		ComponentXMLUtility.appendElement(sbuf, "P", Integer.toString(this.getPattern()));
		// The tag names here are the ones the String constructor looks up, which lets a selector
		// fragment be parsed back into a colour.
		ComponentXMLUtility.appendElement(sbuf, "A", Integer.toString(ComponentXMLUtility.getBooleanAsInt(this.getAuto())));
		ComponentXMLUtility.appendElement(sbuf, "R", Integer.toString(this.getR()));
		ComponentXMLUtility.appendElement(sbuf, "G", Integer.toString(this.getG()));
		ComponentXMLUtility.appendElement(sbuf, "B", Integer.toString(this.getB()));
		ComponentXMLUtility.closeElement(sbuf, "Color");
		return sbuf.toString();
	}

	/**
	 * Returns a deep clone of this colour object
	 * 
	 * @return the newly cloned colour
	 */
	public VRSColour deepClone() {
		// The defaults set by the constructor are all overwritten; the picture is copied raw, so a
		// null picture stays null in the clone.
		VRSColour newVRSColour = new VRSColour();
		newVRSColour.r = this.r;
		newVRSColour.g = this.g;
		newVRSColour.b = this.b;
		newVRSColour.auto = this.auto;
		newVRSColour.pattern = this.pattern;
		newVRSColour.picture = this.picture;
		return newVRSColour;
	}

	/**
	 * Gets the index representing the index into an array that would be created from
	 * the colour list. If the colour exists in the list it's index+1 is returned, if
	 * it doesn't exist then it added to the list and it's index+1 is returned
	 * 
	 * @param colourList a list representing the list of ooxml colours that match the
	 *          order in the final XML
	 * @param colour the colour that we are trying to find
	 * @return index representing the position in the ooxml colour list (1 based)
	 */
	public static int getColourIndexFromList(List<VRSColour> colourList, VRSColour colour) {
		int index = -1;

		if (colour != null) {
			// Relies on equals, so a colour with the same RGB, auto flag, pattern and effective
			// picture is reused rather than added.
			int idx = colourList.indexOf(colour);
			if (idx < 0) {
				colourList.add(colour);
				// Finds the element just appended at size-1, since no equal one existed. Example:
				// the first colour added to an empty list gives 1, a different one gives 2, and a
				// repeat of the first gives 1 again. A null colour gives -1 and leaves the list
				// unchanged.
				idx = colourList.indexOf(colour);
			}
			index = idx + 1;
		}

		return index;
	}
        
        public String getColorAsText(){
            // Writes decimal components in angle brackets, for example "<164,226,192>", unlike the
            // hex form of getColourString.
            return "<" + this.r + "," + this.g + "," + this.b + ">";
        }
}
