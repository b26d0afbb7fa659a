/*
 * Holds one footnote: its text, symbol type, symbol and position, plus a font face, size, style
 * and foreground colour. It is built empty, with defaults, or from a footnote XML fragment by
 * plain string search on tag names, and getSelectorXML writes those same tags back, so a tag
 * rename has to be made in both places. Only the bold, italic, underline and strike flags of the
 * style travel through this XML; the other flags keep whatever the style object holds. deepClone
 * gives a copy whose nested font objects are separate from this one's.
 */
package com.tordanor.vrs.reportdefinition.biz.data;

import com.tordanor.vrs.common.util.ComponentXMLUtility;
import com.tordanor.vrs.common.util.VRMUtility;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Basically one data structure to hold the Footnotes data.
 */
public class VRSFootnote implements Serializable, Cloneable {
	
	private static final long serialVersionUID = 1L;
	
	// Footnote details
	private String footnoteText;
	private String footnoteSymType;
	private String footnoteSymbol;
	private String footnotePos;
	
	// Footnote font details
	private VRSFontFace footnoteFontFace;
	private double footnoteFontSize;
	private VRSFontStyle footnoteFontStyle;
	private VRSColour footnoteFontFGColour;

	/**
	 * Leaves every field null or 0, so getSelectorXML throws a NullPointerException on such an
	 * object until the font face, style and colour are set.
	 */
	public VRSFootnote() {}
	
    /**
     * Initialise Footnote data.
     */
	public VRSFootnote(boolean setDefaults) {
		// With false every field stays null or 0, as with the no-argument constructor; with true
		// all eight fields are filled, so getSelectorXML can run at once.
		if (setDefaults) {
			// Set default Footnote details
			setFootnoteText("");
			setFootnotePos("PageEnd");
			setFootnoteSymType("Sequence");
			setFootnoteSymbol("1");

			// Set default VRSColour
			VRSColour colour = new VRSColour(true);

			// Set default VRSFontFace
			VRSFontFace fontFace = new VRSFontFace(true);
			// Only the name is replaced; the font face keeps the rest of its own defaults.
			fontFace.setFontName("Times New Roman");

			// Set default VRSFontStyle
			VRSFontStyle fontStyle = new VRSFontStyle();

			// Set default Text Object's Footnote font details
			setFootnoteFontFGColour(colour);
			setFootnoteFontFace(fontFace);
			setFootnoteFontSize(8);
			setFootnoteFontStyle(fontStyle);
		}
	}
	
    /**
     * Constructor. Gets the footnote XML and intializes all the data.
     *
     * @param inXMLFootnote VRD Selector Property Section XML for Footnote object
     */
	public VRSFootnote(String inXMLFootnote) {
		// Set Data
		setFootnoteText(ComponentXMLUtility.removeCdataTag(inXMLFootnote
				.substring(
						// Selector node Start at
						inXMLFootnote.indexOf("<FnTxt>")
								// Tag Name
								+ "FnTxt".length()
								// ie +2 for "<" , ">"
								+ 2,
						// Selector node End at
						inXMLFootnote.indexOf("</FnTxt>"))));

		// Every value is cut out the same way: start at the index of the opening tag plus the tag
		// name length plus 2 for the angle brackets, and end at the index of the closing tag. For
		// "<Pos>PageEnd</Pos>" at index 0, the start is 0 + 3 + 2 = 5 and the end is 12, giving
		// "PageEnd". Only the first occurrence of each tag is used, and if a closing tag is
		// missing indexOf returns -1 and substring throws a StringIndexOutOfBoundsException.
		setFootnoteSymType(inXMLFootnote.substring(
				// Selector node Start at
				inXMLFootnote.indexOf("<SymType>")
						// Tag Name
						+ "SymType".length()
						// ie +2 for "<" , ">"
						+ 2,
				// Selector node End at
				inXMLFootnote.indexOf("</SymType>")));

		// getSelectorXML writes the text and symbol as CDATA, so removeCdataTag is applied to
		// those two here, while symbol type and position are taken as raw text.
		setFootnoteSymbol(ComponentXMLUtility.removeCdataTag(inXMLFootnote
				.substring(
						// Selector node Start at
						inXMLFootnote.indexOf("<Symbol>")
								// Tag Name
								+ "Symbol".length()
								// ie +2 for "<" , ">"
								+ 2,
						// Selector node End at
						inXMLFootnote.indexOf("</Symbol>"))));

		setFootnotePos(inXMLFootnote.substring(
				// Selector node Start at
				inXMLFootnote.indexOf("<Pos>")
						// Tag Name
						+ "Pos".length()
						// ie +2 for "<" , ">"
						+ 2,
				// Selector node End at
				inXMLFootnote.indexOf("</Pos>")));

		// Set Font Face details
		VRSFontFace fontFace = new VRSFontFace();
		// Only the font name is read into the new face; its other settings stay as the no-argument
		// VRSFontFace constructor leaves them.
		fontFace.setFontName(inXMLFootnote.substring(
				// Selector node Start at
				inXMLFootnote.indexOf("<FontName>")
				// Tag Name
						+ "FontName".length()
						// ie +2 for "<" , ">"
						+ 2,
				// Selector node End at
				inXMLFootnote.indexOf("</FontName>")));

		// Set Font Style details
		VRSFontStyle fontStyle = new VRSFontStyle();
		// Only four of the seven style flags appear in this XML, so superscript, subscript and
		// shadow stay false from the new VRSFontStyle.
		fontStyle.setBold(VRMUtility.convertToBoolean(inXMLFootnote.substring(
				// Selector node Start at
				inXMLFootnote.indexOf("<FontBold>")
				// Tag Name
						+ "FontBold".length()
						// ie +2 for "<" , ">"
						+ 2,
				// Selector node End at
				inXMLFootnote.indexOf("</FontBold>"))));

		fontStyle.setItalic(VRMUtility.convertToBoolean(inXMLFootnote.substring(
				// Selector node Start at
				inXMLFootnote.indexOf("<FontItalic>")
				// Tag Name
						+ "FontItalic".length()
						// ie +2 for "<" , ">"
						+ 2,
				// Selector node End at
				inXMLFootnote.indexOf("</FontItalic>"))));

		fontStyle.setUnderlined(VRMUtility.convertToBoolean(inXMLFootnote.substring(
				// Selector node Start at
				inXMLFootnote.indexOf("<FontUnderline>")
				// Tag Name
						+ "FontUnderline".length()
						// ie +2 for "<" , ">"
						+ 2,
				// Selector node End at
				inXMLFootnote.indexOf("</FontUnderline>"))));

		fontStyle.setStruckThrough(VRMUtility.convertToBoolean(inXMLFootnote.substring(
				// Selector node Start at
				inXMLFootnote.indexOf("<FontStrike>")
				// Tag Name
						+ "FontStrike".length()
						// ie +2 for "<" , ">"
						+ 2,
				// Selector node End at
				inXMLFootnote.indexOf("</FontStrike>"))));

		// Set Properties in newly created Footnote object
		setFootnoteFontFace(fontFace);

		// 8.0 is passed as the second argument to convertToDouble, the same size the defaulting
		// constructor uses.
		setFootnoteFontSize(VRMUtility.convertToDouble(inXMLFootnote.substring(
				// Selector node Start at
				inXMLFootnote.indexOf("<FontSize>")
				// Tag Name
						+ "FontSize".length()
						// ie +2 for "<" , ">"
						+ 2,
				// Selector node End at
				inXMLFootnote.indexOf("</FontSize>")), 8.0));

		setFootnoteFontStyle(fontStyle);

		// The whole text between the FontFore tags, which getSelectorXML fills from the colour's
		// own getSelectorXML, is handed to the VRSColour string constructor.
		setFootnoteFontFGColour(new VRSColour(inXMLFootnote.substring(
				// Selector node Start at
				inXMLFootnote.indexOf("<FontFore>")
				// Tag Name
						+ "FontFore".length()
						// ie +2 for "<" , ">"
						+ 2,
				// Selector node End at
				inXMLFootnote.indexOf("</FontFore>"))));
	}
	
	/**
	 * Getter for footnote's Colour.
	 *
	 * @return the footnoteFontFGColour
	 */
	public VRSColour getFootnoteFontFGColour() {
		return footnoteFontFGColour;
	}

	/**
	 * Getter for footnote's Font Face.
	 *
	 * @return the footnoteFontFace
	 */
	public VRSFontFace getFootnoteFontFace() {
		return footnoteFontFace;
	}

	/**
	 * Getter for footnote's Font Size.
	 *
	 * @return the footnoteFontSize
	 */
	public double getFootnoteFontSize() {
		return footnoteFontSize;
	}

	/**
	 * Getter for footnote's Font Style.
	 *
	 * @return the footnoteFontStyle
	 */
	public VRSFontStyle getFootnoteFontStyle() {
		return footnoteFontStyle;
	}

	/**
	 * Getter for footnote's Position.
	 *
	 * @return the footnotePos
	 */
	public String getFootnotePos() {
		return footnotePos;
	}

	/**
	 * Getter for footnote's Symbol.
	 *
	 * @return the footnoteSymbol
	 */
	public String getFootnoteSymbol() {
		return footnoteSymbol;
	}

	/**
	 * Getter for footnote's Symbol Type.
	 *
	 * @return the footnoteSymType
	 */
	public String getFootnoteSymType() {
		return footnoteSymType;
	}

	/**
	 * Getter for footnote text.
	 *
	 * @return the footnoteText
	 */
	public String getFootnoteText() {
		return footnoteText;
	}

	/**
	 * Setter for footnote's Colour.
	 *
	 * @param inFootnoteFontFGColour the footnoteFontFGColour to set
	 */
	public void setFootnoteFontFGColour(VRSColour inFootnoteFontFGColour) {
		footnoteFontFGColour = inFootnoteFontFGColour;
	}

	/**
	 * Setter for footnote's Font Face.
	 *
	 * @param inFootnoteFontFace the footnoteFontFace to set
	 */
	public void setFootnoteFontFace(VRSFontFace inFootnoteFontFace) {
		footnoteFontFace = inFootnoteFontFace;
	}

	/**
	 * Setter for footnote's Font Size.
	 *
	 * @param inFootnoteFontSize the footnoteFontSize to set
	 */
	public void setFootnoteFontSize(double inFootnoteFontSize) {
		footnoteFontSize = inFootnoteFontSize;
	}

	/**
	 * Setter for footnote's Font Style.
	 *
	 * @param inFootnoteFontStyle the footnoteFontStyle to set
	 */
	public void setFootnoteFontStyle(VRSFontStyle inFootnoteFontStyle) {
		footnoteFontStyle = inFootnoteFontStyle;
	}

	/**
	 * Setter for footnote's Position.
	 *
	 * @param inFootnotePos the footnotePos to set
	 */
	public void setFootnotePos(String inFootnotePos) {
		footnotePos = inFootnotePos;
	}

	/**
	 * Setter for footnote's Symbol.
	 *
	 * @param inFootnoteSymbol the footnoteSymbol to set
	 */
	public void setFootnoteSymbol(String inFootnoteSymbol) {
		footnoteSymbol = inFootnoteSymbol;
	}

	/**
	 * Setter for footnote's Symbol Type.
	 *
	 * @param inFootnoteSymType the footnoteSymType to set
	 */
	public void setFootnoteSymType(String inFootnoteSymType) {
		footnoteSymType = inFootnoteSymType;
	}

	/**
	 * Setter for footnote text.
	 *
	 * @param inFootnoteText the footnoteText to set
	 */
	public void setFootnoteText(String inFootnoteText) {
		footnoteText = inFootnoteText;
	}

	/**
     * Generates corresponding VRD XML for this Footnote Object.
     *
     * @return String representation of complete VRD XML for this Footnote
     */
	public String getSelectorXML() {
		// Needs the font face, style and colour to be non-null, or a NullPointerException is
		// thrown partway through. The pattern 0.############### prints up to 15 decimal places,
		// never in exponent form, and drops trailing zeros, so 8.0 is written as 8 and 10.5 as
		// 10.5. The string constructor finds tags by name, not by position, so element order here
		// is free.
		StringBuilder sbuf = new StringBuilder();

		// For formatting numbers (esp to remove scientific notation)
		DecimalFormat df = new DecimalFormat("0.###############", new DecimalFormatSymbols(Locale.US)); 

		// Generate XML
		ComponentXMLUtility.openElement(sbuf, "Footnote");

		// Append Footnote text.
		ComponentXMLUtility.appendCdataElement(sbuf, "FnTxt", getFootnoteText());
		
		// Append Symbol type.
		ComponentXMLUtility.appendElement(sbuf, "SymType", getFootnoteSymType());
		
		// Append Symbol.
		ComponentXMLUtility.appendCdataElement(sbuf, "Symbol", getFootnoteSymbol());
		
		// Append Position.
		ComponentXMLUtility.appendElement(sbuf, "Pos", getFootnotePos());

		// Append Default Footnote font XML
		ComponentXMLUtility.openElement(sbuf, "Default");

		// Append Font Face
		ComponentXMLUtility.appendElement(sbuf, "FontName", getFootnoteFontFace().getFontName());

		// Append Font Size
		ComponentXMLUtility.appendElement(sbuf, "FontSize", df.format(getFootnoteFontSize()));

		// Append Font bold
		ComponentXMLUtility.appendElement(sbuf, "FontBold", Integer.toString(ComponentXMLUtility.getBooleanAsInt(getFootnoteFontStyle().getBold())));

		// Append Font italic
		ComponentXMLUtility.appendElement(sbuf, "FontItalic", Integer.toString(ComponentXMLUtility.getBooleanAsInt(getFootnoteFontStyle().getItalic())));

		// Append Font underline
		ComponentXMLUtility.appendElement(sbuf, "FontUnderline", Integer.toString(ComponentXMLUtility.getBooleanAsInt(getFootnoteFontStyle().getUnderlined())));

		// Append Font strike
		ComponentXMLUtility.appendElement(sbuf, "FontStrike", Integer.toString(ComponentXMLUtility.getBooleanAsInt(getFootnoteFontStyle().getStruckThrough())));

		// Append Font fore
		ComponentXMLUtility.openElement(sbuf, "FontFore");
		// The colour's XML is appended as is, with no CDATA wrapping or escaping added here.
		sbuf.append(getFootnoteFontFGColour().getSelectorXML());
		ComponentXMLUtility.closeElement(sbuf, "FontFore");

		// Close Default Font Element
		ComponentXMLUtility.closeElement(sbuf, "Default");

		// Close Footnote Element
		ComponentXMLUtility.closeElement(sbuf, "Footnote");

		return sbuf.toString();
	}

	/**
	 * Makes a deep clone of this Object data into a new one.
	 *
	 * @return the object independent of original.
	 */
	public VRSFootnote deepClone() throws CloneNotSupportedException {
		// Invoke parent version's clone
		VRSFootnote cloneFootnoteData = (VRSFootnote) clone();

		// Now clone specific data of this data.
		if (getFootnoteFontFace() != null) {
			// Object.clone already copies the strings, which are immutable, and the size, but it
			// would leave the three nested objects shared. Each non-null one is therefore replaced
			// by its own deepClone, and a null one stays null in the copy.
			cloneFootnoteData.setFootnoteFontFace(getFootnoteFontFace()
					.deepClone());
		}
		if (getFootnoteFontStyle() != null) {
			cloneFootnoteData.setFootnoteFontStyle(getFootnoteFontStyle()
					.deepClone());
		}
		if (getFootnoteFontFGColour() != null) {
			cloneFootnoteData.setFootnoteFontFGColour(getFootnoteFontFGColour()
					.deepClone());
		}
		return cloneFootnoteData;
	}
}
