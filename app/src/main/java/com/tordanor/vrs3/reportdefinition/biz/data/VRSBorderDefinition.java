/*
 * Holds one border as a line style, a weight in points and a VRSColour, and turns it into the
 * forms other writers need. getWordMLBorderLineStyle and getExcelMLBorderLineStyle translate the
 * style through three parallel arrays that are matched by index. getSelectorXML writes a small
 * Line fragment with Type, Wt and Color, and the String constructor reads that fragment back.
 * equals, hashCode and toString all use the same three values, so getBorderIndexFromList can
 * deduplicate borders in a shared list and hand back the 1-based ids that appendXML writes into
 * BdrDef elements.
 */
package com.tordanor.vrs3.reportdefinition.biz.data;

import com.tordanor.vrs.common.util.ComponentXMLUtility;
import com.tordanor.vrs3.reportdefinition.util.ComponentImpactHelper;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

/**
 * Class to hold a border definition for use within VRS
 */
public class VRSBorderDefinition implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;
	private String borderLineStyle;
	private double borderWeight;
	private VRSColour borderColour;

	// VRS border line styles and their WordML and ExcelML equivalents, matched by index.
	// The first VRS style is used as the default
	private static final String[] vrsBorderStyles = {"continuous", "dot", "dash", "dashdot", "dashdotdot"};

	/**
	 * Must keep the same length and order as vrsBorderStyles, since a style's position there picks
	 * its entry here; "dashdot" at index 3 becomes "dot-dash".
	 */
	private static final String[] wordMLBorderStyles = {"single", "dotted", "dashed", "dot-dash", "dot-dot-dash"};

	/**
	 * Parallel to vrsBorderStyles in the same way; index 3 gives "DashDot".
	 */
	private static final String[] excelMLBorderStyles = {"Continuous", "Dot", "Dash", "DashDot", "DashDotDot"};

	public VRSBorderDefinition() {
		// Delegates with true, so a plain new border starts as "continuous", weight 2 and colour
		// 255,255,255 with the "NoPicture" picture.
		this(true);
	}

	/**
	 * Constructor that optionally sets the default style, weight and colour
	 * 
	 * @param setDefaults the defaults if required
	 */
	public VRSBorderDefinition(boolean setDefaults) {
		// With false every field keeps its Java default: null style, weight 0.0 and null colour.
		// Callers must set them before calling getSelectorXML, deepClone or getBorderAsText, which
		// dereference them.
		if (setDefaults) {
			this.borderLineStyle = vrsBorderStyles[0];
			this.borderWeight = 2;
			// setDefaults is always true inside this branch, so the colour also gets its
			// "NoPicture" picture before its RGB is set.
			this.borderColour = new VRSColour(setDefaults);
			this.borderColour.setR((short) 255);
			this.borderColour.setG((short) 255);
			this.borderColour.setB((short) 255);
		}
	}

	/**
	 * Reads the fragment that getSelectorXML writes: the text between <Wt> and </Wt>, the text
	 * between <Type> and </Type>, and the inner text of <Color>, which VRSColour parses further.
	 * Each opening and closing tag must be present, and the weight text must parse as a double.
	 * The style is stored as read, without lowercasing, and all three fields are set even though
	 * this constructor does not chain to the defaulting one.
	 */
	public VRSBorderDefinition(String borderSelectorXML) {
		// Set the border weight
		setBorderWeight(Double.parseDouble(borderSelectorXML.substring(borderSelectorXML.indexOf("<Wt>") + 4, borderSelectorXML.indexOf("</Wt>"))));
		// Set the line style
		setBorderLineStyle(borderSelectorXML.substring(borderSelectorXML.indexOf("<Type>") + 6, borderSelectorXML.indexOf("</Type>")));
		// Set the border colour
		setBorderColour(new VRSColour(borderSelectorXML.substring(borderSelectorXML.indexOf("<Color>") + 7, borderSelectorXML.indexOf("</Color>"))));
	}

	/**
	 * The colour of the border
	 * 
	 * @return VRSColour
	 */
	public VRSColour getBorderColour() {
		return this.borderColour;
	}

	/**
	 * The style of the border
	 * 
	 * @return String containing the border line style
	 */
	public String getBorderLineStyle() {
		return this.borderLineStyle;
	}

	/**
	 * Get the border line style translated to WordML
	 * 
	 * @return String
	 */
	public String getWordMLBorderLineStyle() {
		String styleTemp;

		int styleIndex;
		// Case-sensitive lookup in vrsBorderStyles; a null style or an unknown one such as "Dot"
		// gives -1.
		if ((styleIndex = Arrays.asList(vrsBorderStyles).indexOf(this.borderLineStyle)) >= 0) {
			styleTemp = wordMLBorderStyles[styleIndex];
		} else {
			// Unknown styles become "none" for WordML.
			styleTemp = "none";
		}

		return styleTemp;
	}

	/**
	 * Get the border line style translated to ExcelML
	 * 
	 * @return border line style
	 */
	public String getExcelMLBorderLineStyle() {
		String styleTemp;

		int styleIndex;
		if ((styleIndex = Arrays.asList(vrsBorderStyles).indexOf(this.borderLineStyle)) >= 0) {
			styleTemp = excelMLBorderStyles[styleIndex];
		} else {
			// ExcelML gets an empty string for unknown styles, unlike the "none" used for WordML.
			styleTemp = "";
		}

		return styleTemp;
	}

	/**
	 * The weight of the border in points
	 * 
	 * @return double representing border weight in Pt
	 */
	public double getBorderWeight() {
		return this.borderWeight;
	}

	/**
	 * Sets the colour of the border
	 * 
	 * @param borderColour the colour of the border
	 */
	public void setBorderColour(VRSColour borderColour) {
		this.borderColour = borderColour;
	}

	/**
	 * Sets the border line style
	 * 
	 * @param borderLineStyle the border line style
	 */
	public void setBorderLineStyle(String borderLineStyle) {
		this.borderLineStyle = borderLineStyle;
	}

	/**
	 * Sets the border weight in points
	 * 
	 * @param borderWeight the weight of the border in points (Pt)
	 */
	public void setBorderWeight(double borderWeight) {
		this.borderWeight = borderWeight;
	}

	/**
	 * Compare on the three attributes that make up the border definition
	 */
	public boolean equals(Object oThat) {
		// Style and colour are compared null-safely, so two borders with a null style match each
		// other; weight uses exact double equality.
		if (this == oThat) return true;
		if (!(oThat instanceof VRSBorderDefinition)) return false;
		VRSBorderDefinition that = (VRSBorderDefinition) oThat;
		return (getBorderLineStyle() == null && that.getBorderLineStyle() == null || getBorderLineStyle() != null && getBorderLineStyle().equals(that.getBorderLineStyle()))
				&& this.borderWeight == that.borderWeight
				&& (getBorderColour() == null && that.getBorderColour() == null || getBorderColour() != null && getBorderColour().equals(that.getBorderColour()));
	}

	public int hashCode() {
		// Derived from toString, which prints the same style, weight and colour, so equal borders
		// give equal hashes as long as VRSColour.toString agrees with its equals.
		return this.toString().hashCode();
	}

	/**
	 * Returns a string representation of the object, concatenating the border line style,
	 * border weight and border colour
	 */
	public String toString() {
		// For a default border this gives "continuous:2.0:" followed by the colour's toString; a
		// null style or colour prints as "null".
		StringBuilder sbuf = new StringBuilder();
		sbuf.append(getBorderLineStyle());
		sbuf.append(":");
		sbuf.append(getBorderWeight());
		sbuf.append(":");
		sbuf.append(getBorderColour());
		return sbuf.toString();
	}

	/**
	 * Appends the XML to produce the BdrDef element
	 * 
	 * @param sbuf the stringbuilder to append to
	 * @param id the id of the border
	 * @param colourList a list of colour objects to add colours into for later XML
	 *          extraction
	 */
	public void appendXML(StringBuilder sbuf, int id, List<VRSColour> colourList) {
		ComponentXMLUtility.beginTag(sbuf, "BdrDef");
		ComponentXMLUtility.addAttribute(sbuf, "id", Integer.toString(id));
		ComponentXMLUtility.endTag(sbuf, true);
		ComponentXMLUtility.appendElement(sbuf, "BdrLnSt", this.getBorderLineStyle());
		ComponentXMLUtility.appendElement(sbuf, "BdrWt", Double.toString(this.getBorderWeight()));
		// The colour is not written inline but as its 1-based position in colourList, which gains
		// the colour if no equal one is present yet. colourList must later be written in that same
		// order for the reference to resolve. A null colour gives -1.
		ComponentXMLUtility.appendElement(sbuf, "BdrClr", Integer.toString(VRSColour.getColourIndexFromList(colourList, getBorderColour())));
		ComponentXMLUtility.closeElement(sbuf, "BdrDef");
	}

	/**
	 * Appends the Border definition using the grid writer utility
	 * 
	 * @param gridComponentXMLUtility the grid utility to use
	 * @param id the id of the border
	 */
	public void appendXML(GridComponentXMLUtility gridComponentXMLUtility, int id) {
		gridComponentXMLUtility.beginTag("BdrDef");
		gridComponentXMLUtility.addAttribute("id", Integer.toString(id));
		gridComponentXMLUtility.endTag(true);
		gridComponentXMLUtility.appendElement("BdrLnSt", this.getBorderLineStyle());
		gridComponentXMLUtility.appendElement("BdrWt", Double.toString(this.getBorderWeight()));
		// The grid utility takes the colour object itself and decides how to write it.
		gridComponentXMLUtility.appendColourElement("BdrClr", getBorderColour());
		gridComponentXMLUtility.closeElement("BdrDef");
	}

	/**
	 * Gets an XML representation of the BorderDef suitable for a selector
	 */
	public String getSelectorXML() {
		String strBorderLineStyle = "continuous";
		// "Blank" is replaced by "continuous"; any other style is copied and then lowercased, so
		// "DashDot" is written as "dashdot".
		if (!this.getBorderLineStyle().equals("Blank"))
			strBorderLineStyle = this.getBorderLineStyle();
		StringBuilder sbuf = new StringBuilder();
		ComponentXMLUtility.openElement(sbuf, "Line");
		ComponentXMLUtility.appendElement(sbuf, "Type", strBorderLineStyle.toLowerCase());
		ComponentXMLUtility.appendElement(sbuf, "Wt", Double.toString(this.getBorderWeight()));
		// Appends the colour's own Color fragment, which the String constructor later hands to
		// VRSColour.
		sbuf.append(this.getBorderColour().getSelectorXML());
		ComponentXMLUtility.closeElement(sbuf, "Line");
		return sbuf.toString();
	}

	/**
	 * Deep clone all elements of the object, sending a clone of the border back
	 */
	public VRSBorderDefinition deepClone() {
		// Starts from the defaulting constructor and overwrites every field, so the default colour
		// it creates is discarded; the colour must be non-null here because its deepClone is
		// called.
		VRSBorderDefinition newVRSBorderDefinition = new VRSBorderDefinition();
		newVRSBorderDefinition.borderLineStyle = this.borderLineStyle;
		newVRSBorderDefinition.borderWeight = this.borderWeight;
		newVRSBorderDefinition.borderColour = this.borderColour.deepClone();
		return newVRSBorderDefinition;
	}

	/**
	 * Gets the index representing the index into an array that would be created from
	 * the border list. If the border exists in the list it's index+1 is returned, if
	 * it doesn't exist then it added to the list and it's index+1 is returned
	 * 
	 * @param borderList a list representing the list of borders that match the order in
	 *          the final XML
	 * @param border the border that we are trying to find
	 * @return index representing the position in the border list (1 based)
	 */
	public static int getBorderIndexFromList(List<VRSBorderDefinition> borderList, VRSBorderDefinition border) {
		int index = -1;

		if (border != null) {
			// Uses equals, so any border with the same style, weight and colour counts as already
			// present.
			int idx = borderList.indexOf(border);
			if (idx < 0) {
				borderList.add(border);
				// No equal element existed before the add, so this finds the newly appended one at
				// size-1. Example: in an empty list the first border yields 1, a different second
				// border yields 2, and a later copy of the first yields 1 again.
				idx = borderList.indexOf(border);
			}
			index = idx + 1;
		}

		return index;
	}
        
        public String getBorderAsText(){
            // Joins the weight, the ComponentImpactHelper.PT suffix, the style and the colour as
            // <r,g,b>, for example 2.0, then PT, then " continuous <255,255,255>". Needs a
            // non-null colour.
            return this.borderWeight + ComponentImpactHelper.PT + " " + this.borderLineStyle + " "  + this.borderColour.getColorAsText();
        }
}
