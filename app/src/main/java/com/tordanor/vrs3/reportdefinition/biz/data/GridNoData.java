/*
 * Holds the settings for the message a grid shows when it has no data: the text, its alignment,
 * font, colours, spacing, which parts of the grid to hide, and an optional footnote. Each setting
 * is paired with a useUlStyle flag. applyULStyle copies a setting from another GridNoData only
 * when that setting's flag is true, and changesFromULValueExist reports whether any flag is false.
 * The two appendXML overloads emit the same NoDt element tree: one writes into a StringBuilder
 * with colours, font faces and styles turned into list indices, the other goes through the
 * gridComponentXMLUtility writer. deepClone builds an independent copy, and getDifferences
 * compares two instances into a list of CompImpactDiffData entries.
 */
package com.tordanor.vrs3.reportdefinition.biz.data;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.util.ComponentXMLUtility;
import com.tordanor.vrs3.reportdefinition.util.ComponentImpactHelper;
import com.tordanor.vrs3.reportdefinition.util.GridUtility;

import java.io.Serializable;
import java.util.List;

/**
 * Neither constructor sets any useUlStyle flag, so a new instance has all sixteen false.
 * changesFromULValueExist therefore returns true until setUseULStyleFlags(true) or
 * copyUseULStyleFlags turns them on.
 */
public class GridNoData extends GridComponentElement implements Serializable{
	
	private static final long	serialVersionUID	= 1L;

	// UL Style flags
	private boolean				useUlStyleShowNoData;
	/**
	 * Each flag is paired with the attribute of the same suffix. When a flag is true, applyULStyle
	 * overwrites that attribute from the style element, and both appendXML overloads pass the flag
	 * to the writer beside the attribute's value.
	 */
	private boolean				useUlStyleNoDataText;
	private boolean				useUlStyleNoDataTextAlignment;
	private boolean				useUlStyleNoDataFontFace;
	private boolean				useUlStyleNoDataFontSize;
	private boolean				useUlStyleNoDataFontStyle;
	private boolean				useUlStyleNoDataFontCase;
	private boolean				useUlStyleNoDataFontFGColour;
	private boolean				useUlStyleNoDataFontBGColour;
	private boolean				useUlStyleSpacingBefore;
	private boolean				useUlStyleSpacingAfter;
	private boolean				useUlStyleHidePrecedingHeading;
	private boolean				useUlStyleHideHeaders;
	private boolean				useUlStyleHideTotals;
	private boolean				useUlStyleHideCaption;
	/**
	 * This one flag covers the whole footnote object: applyULStyle replaces the reference as a
	 * unit, and appendXML passes the flag only on the Footnote wrapper, not on its child elements.
	 */
	private boolean				useUlStyleFootnote;

	// Grid No Data attributes
	private boolean				showNoData;																	// Do we show this element
	/**
	 * Written as a CDATA element by appendXML and defaulted to an empty string. In getDifferences
	 * a null value here never produces an entry, whatever the other element holds.
	 */
	private String				noDataText;
	/**
	 * Defaults to "Left". It is kept as free text, and getDifferences compares it with equals, so
	 * a value that differs only in case counts as a change.
	 */
	private String				noDataTextAlignment;
	/**
	 * Must be non-null before deepClone, getDifferences or the list-based appendXML run, because
	 * each calls a method on it. The default constructor supplies a new VRSFontFace.
	 */
	private VRSFontFace			noDataFontFace;
	/**
	 * In points, as the "pt" suffix in getElementDescription shows; the default is 8.0. It is
	 * written through GridUtility.FONT_FORMATTER and compared with == in getDifferences, so 8.0
	 * and 8.00001 count as different.
	 */
	private double				noDataFontSize;
	/**
	 * Compared in getDifferences by the text that getFontStyles returns, not by object identity.
	 * It must be non-null on both elements there.
	 */
	private VRSFontStyle		noDataFontStyle;
	/**
	 * Defaults to "Unchanged". getDifferences shows it through ComponentImpactHelper.getCase
	 * rather than as the raw string.
	 */
	private String				noDataFontCase;
	/**
	 * Both colours are compared as getColorAsText strings in getDifferences. The list-based
	 * appendXML writes each one as its index in colourList.
	 */
	private VRSColour			noDataFontFGColour;
	private VRSColour			noDataFontBGColour;
	/**
	 * Whole points. getElementDescription and getDifferences both print them with a point suffix.
	 */
	private int					spacingBefore;
	private int					spacingAfter;
	/**
	 * The hide flags are written as getYN text by the StringBuilder overload and passed as plain
	 * booleans to the gridComponentXMLUtility writer.
	 */
	private boolean				hidePrecedingHeading;
	private boolean				hideHeaders;
	private boolean				hideTotals;
	private boolean				hideCaption;
	/**
	 * May be null, and neither constructor sets it. appendXML and deepClone both check for null
	 * before reading it.
	 */
	private VRSFootnote			footnote;																	// Grid no data footnote

	public GridNoData() {
		// Delegates with true, so an instance built this way has every object-valued attribute
		// except footnote non-null.
		this(true);
	}

	public GridNoData(boolean setDefaults) {
		// With false, every object field stays null and showNoData stays false. The caller must
		// then set the font face, font style and both colours before calling deepClone,
		// getDifferences or appendXML, since those read through them.
		if (setDefaults) {
			setNoDataText("");
			setNoDataTextAlignment("Left");
			setNoDataFontFace(new VRSFontFace());
			setNoDataFontSize(8.0);
			setNoDataFontStyle(new VRSFontStyle());
			setNoDataFontCase("Unchanged");
			// Both colours start as fresh VRSColour objects. Only the background then has its R, G
			// and B channels set to 255 each; the foreground keeps whatever the no-argument
			// VRSColour constructor gives it.
			setNoDataFontBGColour(new VRSColour());
			setNoDataFontFGColour(new VRSColour());
			// The channel setters act on the object just stored, because getNoDataFontBGColour
			// returns the field itself. For that reason setNoDataFontBGColour must run before
			// these three lines.
			getNoDataFontBGColour().setR((short) 255);
			getNoDataFontBGColour().setG((short) 255);
			getNoDataFontBGColour().setB((short) 255);
		}
	}

	/**
	 * @return the hideCaption
	 */
	public boolean getHideCaption() {
		return hideCaption;
	}

	/**
	 * @return the hideHeaders
	 */
	public boolean getHideHeaders() {
		return hideHeaders;
	}

	/**
	 * @return the hidePrecedingHeading
	 */
	public boolean getHidePrecedingHeading() {
		return hidePrecedingHeading;
	}

	/**
	 * @return the hideTotals
	 */
	public boolean getHideTotals() {
		return hideTotals;
	}

	/**
	 * @return the noDataFontBGColour
	 */
	public VRSColour getNoDataFontBGColour() {
		// Returns the stored object itself, so changes made through the result alter this
		// element's background colour too.
		return noDataFontBGColour;
	}

	/**
	 * @return the noDataFontCase
	 */
	public String getNoDataFontCase() {
		return noDataFontCase;
	}

	/**
	 * @return the noDataFontFGColour
	 */
	public VRSColour getNoDataFontFGColour() {
		return noDataFontFGColour;
	}

	/**
	 * @return the noDataFontFace
	 */
	public VRSFontFace getNoDataFontFace() {
		return noDataFontFace;
	}

	/**
	 * @return the noDataFontSize
	 */
	public double getNoDataFontSize() {
		return noDataFontSize;
	}

	/**
	 * @return the noDataFontStyle

	 */
	public VRSFontStyle getNoDataFontStyle() {
		return noDataFontStyle;
	}

	/**
	 * @return the noDataText
	 */
	public String getNoDataText() {
		return noDataText;
	}

	/**
	 * @return the noDataTextAlignment
	 */
	public String getNoDataTextAlignment() {
		return noDataTextAlignment;
	}

	/**
	 * @return the showNoData
	 */
	public boolean getShowNoData() {
		return showNoData;
	}

	/**
	 * @return the spacingAfter
	 */
	public int getSpacingAfter() {
		return spacingAfter;
	}

	/**
	 * @return the spacingBefore
	 */
	public int getSpacingBefore() {
		return spacingBefore;
	}

	/**
	 * @return the footnote
	 */
	public VRSFootnote getFootnote() {
		return footnote;
	}

	/**
	 * @return the useUlStyleHideCaption
	 */
	public boolean getUseUlStyleHideCaption() {
		return useUlStyleHideCaption;
	}

	/**
	 * @return the useUlStyleHideHeaders
	 */
	public boolean getUseUlStyleHideHeaders() {
		return useUlStyleHideHeaders;
	}

	/**
	 * @return the useUlStyleHidePrecedingHeading
	 */
	public boolean getUseUlStyleHidePrecedingHeading() {
		return useUlStyleHidePrecedingHeading;
	}

	/**
	 * @return the useUlStyleHideTotals
	 */
	public boolean getUseUlStyleHideTotals() {
		return useUlStyleHideTotals;
	}

	/**
	 * @return the useUlStyleNoDataFontBGColour
	 */
	public boolean getUseUlStyleNoDataFontBGColour() {
		return useUlStyleNoDataFontBGColour;
	}

	/**
	 * @return the useUlStyleNoDataFontCase
	 */
	public boolean getUseUlStyleNoDataFontCase() {
		return useUlStyleNoDataFontCase;
	}

	/**
	 * @return the useUlStyleNoDataFontFGColour
	 */
	public boolean getUseUlStyleNoDataFontFGColour() {
		return useUlStyleNoDataFontFGColour;
	}

	/**
	 * @return the useUlStyleNoDataFontFace
	 */
	public boolean getUseUlStyleNoDataFontFace() {
		return useUlStyleNoDataFontFace;
	}

	/**
	 * @return the useUlStyleNoDataFontSize
	 */
	public boolean getUseUlStyleNoDataFontSize() {
		return useUlStyleNoDataFontSize;
	}

	/**
	 * @return the useUlStyleNoDataFontStyle
	 */
	public boolean getUseUlStyleNoDataFontStyle() {
		return useUlStyleNoDataFontStyle;
	}

	/**
	 * @return the useUlStyleNoDataText
	 */
	public boolean getUseUlStyleNoDataText() {
		return useUlStyleNoDataText;
	}

	/**
	 * @return the useUlStyleNoDataTextAlignment
	 */
	public boolean getUseUlStyleNoDataTextAlignment() {
		return useUlStyleNoDataTextAlignment;
	}

	/**
	 * @return the useUlStyleShowNoData
	 */
	public boolean getUseUlStyleShowNoData() {
		return useUlStyleShowNoData;
	}

	/**
	 * @return the useUlStyleSpacingAfter
	 */
	public boolean getUseUlStyleSpacingAfter() {
		return useUlStyleSpacingAfter;
	}

	/**
	 * @return the useUlStyleSpacingBefore
	 */
	public boolean getUseUlStyleSpacingBefore() {
		return useUlStyleSpacingBefore;
	}

	/**
	 * @return the useUlStyleFootnote
	 */
	public boolean getUseUlStyleFootnote() {
		return useUlStyleFootnote;
	}

	/**
	 * @param hideCaption
	 *            the hideCaption to set
	 */
	public void setHideCaption(boolean hideCaption) {
		this.hideCaption = hideCaption;
	}

	/**
	 * @param hideHeaders
	 *            the hideHeaders to set
	 */
	public void setHideHeaders(boolean hideHeaders) {
		this.hideHeaders = hideHeaders;
	}

	/**
	 * @param hidePrecedingHeading
	 *            the hidePrecedingHeading to set
	 */
	public void setHidePrecedingHeading(boolean hidePrecedingHeading) {
		this.hidePrecedingHeading = hidePrecedingHeading;
	}

	/**
	 * @param hideTotals
	 *            the hideTotals to set
	 */
	public void setHideTotals(boolean hideTotals) {
		this.hideTotals = hideTotals;
	}

	/**
	 * @param noDataFontBGColour
	 *            the noDataFontBGColour to set
	 */
	public void setNoDataFontBGColour(VRSColour noDataFontBGColour) {
		// Stores the reference as given, with no copy. After applyUlStyleNoDataFontBGColour runs,
		// the two elements therefore hold one shared VRSColour.
		this.noDataFontBGColour = noDataFontBGColour;
	}

	/**
	 * @param noDataFontCase
	 *            the noDataFontCase to set
	 */
	public void setNoDataFontCase(String noDataFontCase) {
		this.noDataFontCase = noDataFontCase;
	}

	/**
	 * @param noDataFontFGColour
	 *            the noDataFontFGColour to set
	 */
	public void setNoDataFontFGColour(VRSColour noDataFontFGColour) {
		this.noDataFontFGColour = noDataFontFGColour;
	}

	/**
	 * @param noDataFontFace
	 *            the noDataFontFace to set
	 */
	public void setNoDataFontFace(VRSFontFace noDataFontFace) {
		this.noDataFontFace = noDataFontFace;
	}

	/**
	 * @param noDataFontSize
	 *            the noDataFontSize to set
	 */
	public void setNoDataFontSize(double noDataFontSize) {
		this.noDataFontSize = noDataFontSize;
	}

	/**
	 * @param noDataFontStyle
	 *            the noDataFontStyle to set
	 */
	public void setNoDataFontStyle(VRSFontStyle noDataFontStyle) {
		this.noDataFontStyle = noDataFontStyle;
	}

	/**
	 * @param noDataText
	 *            the noDataText to set
	 */
	public void setNoDataText(String noDataText) {
		this.noDataText = noDataText;
	}

	/**
	 * @param noDataTextAlignment
	 *            the noDataTextAlignment to set
	 */
	public void setNoDataTextAlignment(String noDataTextAlignment) {
		this.noDataTextAlignment = noDataTextAlignment;
	}

	/**
	 * @param showNoData
	 *            the showNoData to set
	 */
	public void setShowNoData(boolean showNoData) {
		this.showNoData = showNoData;
	}

	/**
	 * @param spacingAfter
	 *            the spacingAfter to set
	 */
	public void setSpacingAfter(int spacingAfter) {
		this.spacingAfter = spacingAfter;
	}

	/**
	 * @param spacingBefore
	 *            the spacingBefore to set
	 */
	public void setSpacingBefore(int spacingBefore) {
		this.spacingBefore = spacingBefore;
	}

	/**
	 * @param footnote
	 *            the footnote to set
	 */
	public void setFootnote(VRSFootnote footnote) {
		// Null is accepted and clears the footnote. appendXML then writes an empty Footnote
		// wrapper and deepClone leaves the clone's footnote null.
		this.footnote = footnote;
	}

	/**
	 * @param useUlStyleHideCaption
	 *            the useUlStyleHideCaption to set
	 */
	public void setUseUlStyleHideCaption(boolean useUlStyleHideCaption) {
		this.useUlStyleHideCaption = useUlStyleHideCaption;
	}

	/**
	 * @param useUlStyleHideHeaders
	 *            the useUlStyleHideHeaders to set
	 */
	public void setUseUlStyleHideHeaders(boolean useUlStyleHideHeaders) {
		this.useUlStyleHideHeaders = useUlStyleHideHeaders;
	}

	/**
	 * @param useUlStyleHidePrecedingHeading
	 *            the useUlStyleHidePrecedingHeading to set
	 */
	public void setUseUlStyleHidePrecedingHeading(boolean useUlStyleHidePrecedingHeading) {
		this.useUlStyleHidePrecedingHeading = useUlStyleHidePrecedingHeading;
	}

	/**
	 * @param useUlStyleHideTotals
	 *            the useUlStyleHideTotals to set
	 */
	public void setUseUlStyleHideTotals(boolean useUlStyleHideTotals) {
		this.useUlStyleHideTotals = useUlStyleHideTotals;
	}

	/**
	 * @param useUlStyleNoDataFontBGColour
	 *            the useUlStyleNoDataFontBGColour to set
	 */
	public void setUseUlStyleNoDataFontBGColour(boolean useUlStyleNoDataFontBGColour) {
		this.useUlStyleNoDataFontBGColour = useUlStyleNoDataFontBGColour;
	}

	/**
	 * @param useUlStyleNoDataFontCase
	 *            the useUlStyleNoDataFontCase to set
	 */
	public void setUseUlStyleNoDataFontCase(boolean useUlStyleNoDataFontCase) {
		this.useUlStyleNoDataFontCase = useUlStyleNoDataFontCase;
	}

	/**
	 * @param useUlStyleNoDataFontFGColour
	 *            the useUlStyleNoDataFontFGColour to set
	 */
	public void setUseUlStyleNoDataFontFGColour(boolean useUlStyleNoDataFontFGColour) {
		this.useUlStyleNoDataFontFGColour = useUlStyleNoDataFontFGColour;
	}

	/**
	 * @param useUlStyleNoDataFontFace
	 *            the useUlStyleNoDataFontFace to set
	 */
	public void setUseUlStyleNoDataFontFace(boolean useUlStyleNoDataFontFace) {
		this.useUlStyleNoDataFontFace = useUlStyleNoDataFontFace;
	}

	/**
	 * @param useUlStyleNoDataFontSize
	 *            the useUlStyleNoDataFontSize to set
	 */
	public void setUseUlStyleNoDataFontSize(boolean useUlStyleNoDataFontSize) {
		this.useUlStyleNoDataFontSize = useUlStyleNoDataFontSize;
	}

	/**
	 * @param useUlStyleNoDataFontStyle
	 *            the useUlStyleNoDataFontStyle to set
	 */
	public void setUseUlStyleNoDataFontStyle(boolean useUlStyleNoDataFontStyle) {
		this.useUlStyleNoDataFontStyle = useUlStyleNoDataFontStyle;
	}

	/**
	 * @param useUlStyleNoDataText
	 *            the useUlStyleNoDataText to set
	 */
	public void setUseUlStyleNoDataText(boolean useUlStyleNoDataText) {
		this.useUlStyleNoDataText = useUlStyleNoDataText;
	}

	/**
	 * @param useUlStyleNoDataTextAlignment
	 *            the useUlStyleNoDataTextAlignment to set
	 */
	public void setUseUlStyleNoDataTextAlignment(boolean useUlStyleNoDataTextAlignment) {
		this.useUlStyleNoDataTextAlignment = useUlStyleNoDataTextAlignment;
	}

	/**
	 * @param useUlStyleShowNoData
	 *            the useUlStyleShowNoData to set
	 */
	public void setUseUlStyleShowNoData(boolean useUlStyleShowNoData) {
		this.useUlStyleShowNoData = useUlStyleShowNoData;
	}

	/**
	 * @param useUlStyleSpacingAfter
	 *            the useUlStyleSpacingAfter to set
	 */
	public void setUseUlStyleSpacingAfter(boolean useUlStyleSpacingAfter) {
		this.useUlStyleSpacingAfter = useUlStyleSpacingAfter;
	}

	/**
	 * @param useUlStyleSpacingBefore
	 *            the useUlStyleSpacingBefore to set
	 */
	public void setUseUlStyleSpacingBefore(boolean useUlStyleSpacingBefore) {
		this.useUlStyleSpacingBefore = useUlStyleSpacingBefore;
	}

	/**
	 * @param useUlStyleFootnote
	 *            the useUlStyleFootnote to set
	 */
	public void setUseUlStyleFootnote(boolean useUlStyleFootnote) {
		this.useUlStyleFootnote = useUlStyleFootnote;
	}

	/**
	 * apply ul style show no data
	 * 
	 * @param ulStyleElement
	 */
	public void applyUlStyleShowNoData(GridComponentElement ulStyleElement) {
		// Each applyUlStyle method copies one attribute from the style element into this one. The
		// argument must be a GridNoData, or the cast throws ClassCastException; applyULStyle
		// checks the type before calling any of them.
		setShowNoData(((GridNoData) ulStyleElement).getShowNoData());
	}

	/**
	 * apply ul style no data text
	 * 
	 * @param ulStyleElement
	 */
	public void applyUlStyleNoDataText(GridComponentElement ulStyleElement) {
		setNoDataText(((GridNoData) ulStyleElement).getNoDataText());
	}

	/**
	 * apply ul style no data text alignment
	 * 
	 * @param ulStyleElement
	 */
	public void applyUlStyleNoDataTextAlignment(GridComponentElement ulStyleElement) {
		setNoDataTextAlignment(((GridNoData) ulStyleElement).getNoDataTextAlignment());
	}

	/**
	 * apply ul style no data font face
	 * 
	 * @param ulStyleElement
	 */
	public void applyUlStyleNoDataFontFace(GridComponentElement ulStyleElement) {
		// Object-valued attributes (font face, font style, both colours and the footnote) are
		// taken by reference. After this call both elements hold the same VRSFontFace, unlike
		// deepClone, which copies.
		setNoDataFontFace(((GridNoData) ulStyleElement).getNoDataFontFace());
	}

	/**
	 * apply ul style no data font size
	 * 
	 * @param ulStyleElement
	 */
	public void applyUlStyleNoDataFontSize(GridComponentElement ulStyleElement) {
		// Primitive attributes such as the font size are copied by value, so later edits to the
		// style element do not reach this one until applyULStyle runs again.
		setNoDataFontSize(((GridNoData) ulStyleElement).getNoDataFontSize());
	}

	/**
	 * apply ul style no data font style
	 * 
	 * @param ulStyleElement
	 */
	public void applyUlStyleNoDataFontStyle(GridComponentElement ulStyleElement) {
		setNoDataFontStyle(((GridNoData) ulStyleElement).getNoDataFontStyle());
	}

	/**
	 * apply ul style no data font case
	 * 
	 * @param ulStyleElement
	 */
	public void applyUlStyleNoDataFontCase(GridComponentElement ulStyleElement) {
		setNoDataFontCase(((GridNoData) ulStyleElement).getNoDataFontCase());
	}

	/**
	 * apply ul style no data font foreground
	 * 
	 * @param ulStyleElement
	 */
	public void applyUlStyleNoDataFontFGColour(GridComponentElement ulStyleElement) {
		setNoDataFontFGColour(((GridNoData) ulStyleElement).getNoDataFontFGColour());
	}

	/**
	 * apply ul style no data font background
	 * 
	 * @param ulStyleElement
	 */
	public void applyUlStyleNoDataFontBGColour(GridComponentElement ulStyleElement) {
		setNoDataFontBGColour(((GridNoData) ulStyleElement).getNoDataFontBGColour());
	}

	/**
	 * apply ul style spacing before
	 * 
	 * @param ulStyleElement
	 */
	public void applyUlStyleSpacingBefore(GridComponentElement ulStyleElement) {
		setSpacingBefore(((GridNoData) ulStyleElement).getSpacingBefore());
	}

	/**
	 * apply ul style spacing after
	 * 
	 * @param ulStyleElement
	 */
	public void applyUlStyleSpacingAfter(GridComponentElement ulStyleElement) {
		setSpacingAfter(((GridNoData) ulStyleElement).getSpacingAfter());
	}

	/**
	 * apply ul style hide preceding heading
	 * 
	 * @param ulStyleElement
	 */
	public void applyUlStyleHidePrecedingHeading(GridComponentElement ulStyleElement) {
		setHidePrecedingHeading(((GridNoData) ulStyleElement).getHidePrecedingHeading());
	}

	/**
	 * apply ul style hide headers
	 * 
	 * @param ulStyleElement
	 */
	public void applyUlStyleHideHeaders(GridComponentElement ulStyleElement) {
		setHideHeaders(((GridNoData) ulStyleElement).getHideHeaders());
	}

	/**
	 * apply ul style hide totals
	 * 
	 * @param ulStyleElement
	 */
	public void applyUlStyleHideTotals(GridComponentElement ulStyleElement) {
		setHideTotals(((GridNoData) ulStyleElement).getHideTotals());
	}

	/**
	 * apply ul style hide caption
	 * 
	 * @param ulStyleElement
	 */
	public void applyUlStyleHideCaption(GridComponentElement ulStyleElement) {
		setHideCaption(((GridNoData) ulStyleElement).getHideCaption());
	}

	/**
	 * apply ul style footnote
	 * 
	 * @param ulStyleElement
	 */
	public void applyUlStyleFootnote(GridComponentElement ulStyleElement) {
		// A null footnote on the style element is copied as null, which removes this element's
		// footnote.
		setFootnote(((GridNoData) ulStyleElement).getFootnote());
	}

	/**
	 * Writes the NoDt element into sbuf. Font faces, font styles and colours are not written
	 * inline: each becomes the integer that the matching getXIndexFromList helper returns for
	 * fontFaceList, fontStyleList or colourList. Every attribute except the footnote children is
	 * passed to the writer together with its useUlStyle flag.
	 */
	@Override
	public void appendXML(StringBuilder sbuf, List<VRSColour> colourList, List<VRSFontFace> fontFaceList,
			List<VRSFontStyle> fontStyleList, List<VRSBorderDefinition> borderList, boolean originalStyle) {
		// add opening NoDt tag then append the element details then add closing NoDt tag
		ComponentXMLUtility.beginTag(sbuf, "NoDt");
		// Both sequence numbers come from the base element and pass through getSeqNoVal before
		// they become attribute text.
		ComponentXMLUtility.addAttribute(sbuf, "sqNo", ComponentXMLUtility.getSeqNoVal(getSeqNo()));
		ComponentXMLUtility.addAttribute(sbuf, "rfSqNo", ComponentXMLUtility.getSeqNoVal(getRefSeqNo()));
		// Ends the NoDt start tag once its two attributes are written, so the child elements that
		// follow land inside it.
		ComponentXMLUtility.endTag(sbuf, true);
		// Booleans are turned into text by getYN here, whereas the other overload hands the
		// boolean straight to its writer.
		ComponentXMLUtility.appendElement(sbuf, "ShwNoDt", ComponentXMLUtility.getYN(getShowNoData()),
				getUseUlStyleShowNoData());
		ComponentXMLUtility.appendCdataElement(sbuf, "NoDtTxt", getNoDataText(), getUseUlStyleNoDataText());
		ComponentXMLUtility.appendElement(sbuf, "NoDtTxtAlgn", getNoDataTextAlignment(),
				getUseUlStyleNoDataTextAlignment());
		// The font face is stored as its position in fontFaceList, so the index depends on the
		// contents and order of the list the caller passes.
		ComponentXMLUtility.appendElement(sbuf, "NoDtFntFace", Integer.toString(VRSFontFace
				.getFontFaceIndexFromList(fontFaceList, getNoDataFontFace())), getUseUlStyleNoDataFontFace());
		// The size goes through the shared FONT_FORMATTER rather than Double.toString, so its
		// textual form matches the footnote size written below.
		ComponentXMLUtility.appendElement(sbuf, "NoDtFntSz", GridUtility.FONT_FORMATTER.format(getNoDataFontSize()),
				getUseUlStyleNoDataFontSize());
		ComponentXMLUtility.appendElement(sbuf, "NoDtFntStyl", Integer.toString(VRSFontStyle
				.getFontStyleIndexFromList(fontStyleList, getNoDataFontStyle())), getUseUlStyleNoDataFontStyle());
		ComponentXMLUtility.appendElement(sbuf, "NoDtFntCase", getNoDataFontCase(), getUseUlStyleNoDataFontCase());
		ComponentXMLUtility.appendElement(sbuf, "NoDtFntFGC", Integer.toString(VRSColour.getColourIndexFromList(
				colourList, getNoDataFontFGColour())), getUseUlStyleNoDataFontFGColour());
		ComponentXMLUtility.appendElement(sbuf, "NoDtFntBGC", Integer.toString(VRSColour.getColourIndexFromList(
				colourList, getNoDataFontBGColour())), getUseUlStyleNoDataFontBGColour());
		// The spacing values are already ints; Integer.toString gives plain digits, for example 6
		// becomes "6".
		ComponentXMLUtility.appendElement(sbuf, "SpBfr", Integer.toString(getSpacingBefore()),
				getUseUlStyleSpacingBefore());
		ComponentXMLUtility.appendElement(sbuf, "SpAftr", Integer.toString(getSpacingAfter()),
				getUseUlStyleSpacingAfter());
		ComponentXMLUtility.appendElement(sbuf, "HidePrcHd", ComponentXMLUtility.getYN(getHidePrecedingHeading()),
				getUseUlStyleHidePrecedingHeading());
		ComponentXMLUtility.appendElement(sbuf, "HideHdrs", ComponentXMLUtility.getYN(getHideHeaders()),
				getUseUlStyleHideHeaders());
		ComponentXMLUtility.appendElement(sbuf, "HideTots", ComponentXMLUtility.getYN(getHideTotals()),
				getUseUlStyleHideTotals());
		ComponentXMLUtility.appendElement(sbuf, "HideCp", ComponentXMLUtility.getYN(getHideCaption()),
				getUseUlStyleHideCaption());
		// The Footnote wrapper is always opened, carrying its flag, even when there is no
		// footnote. Only its children depend on the null check, so a missing footnote yields an
		// empty wrapper.
		ComponentXMLUtility.openElement(sbuf, "Footnote", getUseUlStyleFootnote());
		if (getFootnote() != null) {
			// Footnote children are written with no useUlStyle flag, and their font face, style
			// and colour are indexed against the same three lists as the message's own attributes.
			ComponentXMLUtility.appendCdataElement(sbuf, "FnTxt", getFootnote().getFootnoteText());
			ComponentXMLUtility.appendElement(sbuf, "FnSymTyp", getFootnote().getFootnoteSymType());
			ComponentXMLUtility.appendCdataElement(sbuf, "FnSym", getFootnote().getFootnoteSymbol());
			ComponentXMLUtility.appendElement(sbuf, "FnPos", getFootnote().getFootnotePos());
			ComponentXMLUtility.appendElement(sbuf, "FnFntFace", Integer.toString(VRSFontFace.getFontFaceIndexFromList(
					fontFaceList, getFootnote().getFootnoteFontFace())));
			ComponentXMLUtility.appendElement(sbuf, "FnFntSz", GridUtility.FONT_FORMATTER.format(getFootnote()
					.getFootnoteFontSize()));
			ComponentXMLUtility.appendElement(sbuf, "FnFntStyl", Integer.toString(VRSFontStyle
					.getFontStyleIndexFromList(fontStyleList, getFootnote().getFootnoteFontStyle())));
			ComponentXMLUtility.appendElement(sbuf, "FnFntFGC", Integer.toString(VRSColour.getColourIndexFromList(
					colourList, getFootnote().getFootnoteFontFGColour())));
		}
		// Closes in reverse order of opening: the Footnote wrapper first, then NoDt.
		ComponentXMLUtility.closeElement(sbuf, "Footnote");
		ComponentXMLUtility.closeElement(sbuf, "NoDt");
	}

	/**
	 * Emits the same tags in the same order as the StringBuilder overload, but writes through the
	 * gridComponentXMLUtility field. Booleans and the font face, style and colour objects go
	 * directly to typed append methods instead of being converted here, so a change to the tag
	 * list needs making in both overloads.
	 */
	@Override
	public void appendXML() {
		// add opening NoDt tag then append the element details then add closing NoDt tag
		gridComponentXMLUtility.beginTag("NoDt");
		gridComponentXMLUtility.addAttribute("sqNo", GridComponentXMLUtility.getSeqNoVal(getSeqNo()));
		gridComponentXMLUtility.addAttribute("rfSqNo", GridComponentXMLUtility.getSeqNoVal(getRefSeqNo()));
		gridComponentXMLUtility.endTag(true);
		// The boolean goes in as-is, and its text form is left to the writer's appendElement
		// overload.
		gridComponentXMLUtility.appendElement("ShwNoDt", getShowNoData(), getUseUlStyleShowNoData());
		gridComponentXMLUtility.appendCdataElement("NoDtTxt", getNoDataText(), getUseUlStyleNoDataText());
		gridComponentXMLUtility.appendElement("NoDtTxtAlgn", getNoDataTextAlignment(),
				getUseUlStyleNoDataTextAlignment());
		// The VRSFontFace object is passed whole; appendFontFaceElement, not this method, decides
		// how it is written.
		gridComponentXMLUtility.appendFontFaceElement("NoDtFntFace", getNoDataFontFace(), getUseUlStyleNoDataFontFace());
		gridComponentXMLUtility.appendElement("NoDtFntSz", GridUtility.FONT_FORMATTER.format(getNoDataFontSize()),
				getUseUlStyleNoDataFontSize());
		gridComponentXMLUtility.appendFontStyleElement("NoDtFntStyl", getNoDataFontStyle(),
				getUseUlStyleNoDataFontStyle());
		gridComponentXMLUtility.appendElement("NoDtFntCase", getNoDataFontCase(), getUseUlStyleNoDataFontCase());
		gridComponentXMLUtility
				.appendColourElement("NoDtFntFGC", getNoDataFontFGColour(), getUseUlStyleNoDataFontFGColour());
		gridComponentXMLUtility
				.appendColourElement("NoDtFntBGC", getNoDataFontBGColour(), getUseUlStyleNoDataFontBGColour());
		gridComponentXMLUtility.appendElement("SpBfr", Integer.toString(getSpacingBefore()),
				getUseUlStyleSpacingBefore());
		gridComponentXMLUtility.appendElement("SpAftr", Integer.toString(getSpacingAfter()),
				getUseUlStyleSpacingAfter());
		gridComponentXMLUtility.appendElement("HidePrcHd", getHidePrecedingHeading(),
				getUseUlStyleHidePrecedingHeading());
		gridComponentXMLUtility.appendElement("HideHdrs", getHideHeaders(), getUseUlStyleHideHeaders());
		gridComponentXMLUtility.appendElement("HideTots", getHideTotals(), getUseUlStyleHideTotals());
		gridComponentXMLUtility.appendElement("HideCp", getHideCaption(), getUseUlStyleHideCaption());
		// As in the other overload, the wrapper is written even when the footnote is null, and
		// only the children are conditional.
		gridComponentXMLUtility.openElement("Footnote", getUseUlStyleFootnote());
		if (getFootnote() != null) {
			gridComponentXMLUtility.appendCdataElement("FnTxt", getFootnote().getFootnoteText());
			gridComponentXMLUtility.appendElement("FnSymTyp", getFootnote().getFootnoteSymType());
			gridComponentXMLUtility.appendCdataElement("FnSym", getFootnote().getFootnoteSymbol());
			gridComponentXMLUtility.appendElement("FnPos", getFootnote().getFootnotePos());
			gridComponentXMLUtility.appendFontFaceElement("FnFntFace", getFootnote().getFootnoteFontFace());
			gridComponentXMLUtility.appendElement("FnFntSz", GridUtility.FONT_FORMATTER.format(getFootnote()
					.getFootnoteFontSize()));
			gridComponentXMLUtility.appendFontStyleElement("FnFntStyl", getFootnote().getFootnoteFontStyle());
			gridComponentXMLUtility.appendColourElement("FnFntFGC", getFootnote().getFootnoteFontFGColour());
		}
		gridComponentXMLUtility.closeElement("Footnote");
		gridComponentXMLUtility.closeElement("NoDt");
	}

	@Override
	public String getElementDescription() {
		// Builds the text from the raw fields, not the getters. With the defaults plus zero
		// spacing it reads "No data message: Font size 8.0pt, Spacing 0pt before, 0pt after". The
		// double prints with its decimal, so 8 appears as "8.0".
		String strElementDescription = "No data message: Font size " + noDataFontSize + "pt, Spacing "
				+ spacingBefore + "pt before, " + spacingAfter + "pt after";
		return strElementDescription;
	}

	@Override
	public void changeMeasurementUnit(String strOldMeasurement, String strTargetMeasurement) {

	}

	/**
	 * Sets all sixteen flags to the same value. True makes every attribute follow the style
	 * element on the next applyULStyle call; false stops every attribute from following it.
	 */
	@Override
	public void setUseULStyleFlags(boolean val) {
		setUseUlStyleHideCaption(val);
		setUseUlStyleHideHeaders(val);
		setUseUlStyleHidePrecedingHeading(val);
		setUseUlStyleHideTotals(val);
		setUseUlStyleNoDataFontBGColour(val);
		setUseUlStyleNoDataFontCase(val);
		setUseUlStyleNoDataFontFGColour(val);
		setUseUlStyleNoDataFontFace(val);
		setUseUlStyleNoDataFontSize(val);
		setUseUlStyleNoDataFontStyle(val);
		setUseUlStyleNoDataText(val);
		setUseUlStyleNoDataTextAlignment(val);
		setUseUlStyleShowNoData(val);
		setUseUlStyleSpacingAfter(val);
		setUseUlStyleSpacingBefore(val);
		setUseUlStyleFootnote(val);
	}

	@Override
	public void copyUseULStyleFlags(GridComponentElement sourceGridComponentElement) {
		// A source that is not a GridNoData leaves the flags untouched. Only the sixteen flags are
		// copied, never the attribute values, so applyULStyle must run afterwards for values to
		// change.
		if (sourceGridComponentElement instanceof GridNoData == true) {
			GridNoData sourceGridNoData = (GridNoData) sourceGridComponentElement;
			setUseUlStyleHideCaption(sourceGridNoData.getUseUlStyleHideCaption());
			setUseUlStyleHideHeaders(sourceGridNoData.getUseUlStyleHideHeaders());
			setUseUlStyleHidePrecedingHeading(sourceGridNoData.getUseUlStyleHidePrecedingHeading());
			setUseUlStyleHideTotals(sourceGridNoData.getUseUlStyleHideTotals());
			setUseUlStyleNoDataFontBGColour(sourceGridNoData.getUseUlStyleNoDataFontBGColour());
			setUseUlStyleNoDataFontCase(sourceGridNoData.getUseUlStyleNoDataFontCase());
			setUseUlStyleNoDataFontFGColour(sourceGridNoData.getUseUlStyleNoDataFontFGColour());
			setUseUlStyleNoDataFontFace(sourceGridNoData.getUseUlStyleNoDataFontFace());
			setUseUlStyleNoDataFontSize(sourceGridNoData.getUseUlStyleNoDataFontSize());
			setUseUlStyleNoDataFontStyle(sourceGridNoData.getUseUlStyleNoDataFontStyle());
			setUseUlStyleNoDataText(sourceGridNoData.getUseUlStyleNoDataText());
			setUseUlStyleNoDataTextAlignment(sourceGridNoData.getUseUlStyleNoDataTextAlignment());
			setUseUlStyleShowNoData(sourceGridNoData.getUseUlStyleShowNoData());
			setUseUlStyleSpacingAfter(sourceGridNoData.getUseUlStyleSpacingAfter());
			setUseUlStyleSpacingBefore(sourceGridNoData.getUseUlStyleSpacingBefore());
			setUseUlStyleFootnote(sourceGridNoData.getUseUlStyleFootnote());
		}
	}

	/**
	 * The result depends only on the sixteen flags, and the else-if chain stops at the first false
	 * one. For example, all flags true except useUlStyleFootnote gives true, while all flags true
	 * gives false.
	 */
	@Override
	public boolean changesFromULValueExist(int iRefStyleDefnDefltFlg) {
		// true as soon as any attribute no longer follows the ul style
		boolean changesExist = false;
		if (getUseUlStyleHideCaption() == false) {
			changesExist = true;
		} else if (getUseUlStyleHideHeaders() == false) {
			changesExist = true;
		} else if (getUseUlStyleHidePrecedingHeading() == false) {
			changesExist = true;
		} else if (getUseUlStyleHideTotals() == false) {
			changesExist = true;
		} else if (getUseUlStyleNoDataFontBGColour() == false) {
			changesExist = true;
		} else if (getUseUlStyleNoDataFontCase() == false) {
			changesExist = true;
		} else if (getUseUlStyleNoDataFontFGColour() == false) {
			changesExist = true;
		} else if (getUseUlStyleNoDataFontFace() == false) {
			changesExist = true;
		} else if (getUseUlStyleNoDataFontSize() == false) {
			changesExist = true;
		} else if (getUseUlStyleNoDataFontStyle() == false) {
			changesExist = true;
		} else if (getUseUlStyleNoDataText() == false) {
			changesExist = true;
		} else if (getUseUlStyleNoDataTextAlignment() == false) {
			changesExist = true;
		} else if (getUseUlStyleShowNoData() == false) {
			changesExist = true;
		} else if (getUseUlStyleSpacingAfter() == false) {
			changesExist = true;
		} else if (getUseUlStyleSpacingBefore() == false) {
			changesExist = true;
		} else if (getUseUlStyleFootnote() == false) {
			changesExist = true;
		}
		return changesExist;
	}

	@Override
	public void applyULStyle(GridComponentElement ulStyleElement) throws VermilionFatalException {
		// A style element of another type is ignored with no exception thrown. Each flag is tested
		// on its own, so the order of the blocks does not change the outcome. For example, with
		// only useUlStyleNoDataFontSize true and a style size of 10.0, only noDataFontSize becomes
		// 10.0.
		if (ulStyleElement instanceof GridNoData == true) {
			GridNoData gridNoData = (GridNoData) ulStyleElement;
			if (getUseUlStyleHideCaption() == true) {
				applyUlStyleHideCaption(gridNoData);
			}
			if (getUseUlStyleHideHeaders() == true) {
				applyUlStyleHideHeaders(gridNoData);
			}
			if (getUseUlStyleHidePrecedingHeading() == true) {
				applyUlStyleHidePrecedingHeading(gridNoData);
			}
			if (getUseUlStyleHideTotals() == true) {
				applyUlStyleHideTotals(gridNoData);
			}
			if (getUseUlStyleNoDataFontBGColour() == true) {
				applyUlStyleNoDataFontBGColour(gridNoData);
			}
			if (getUseUlStyleNoDataFontCase() == true) {
				applyUlStyleNoDataFontCase(gridNoData);
			}
			if (getUseUlStyleNoDataFontFGColour() == true) {
				applyUlStyleNoDataFontFGColour(gridNoData);
			}
			if (getUseUlStyleNoDataFontFace() == true) {
				applyUlStyleNoDataFontFace(gridNoData);
			}
			if (getUseUlStyleNoDataFontSize() == true) {
				applyUlStyleNoDataFontSize(gridNoData);
			}
			if (getUseUlStyleNoDataFontStyle() == true) {
				applyUlStyleNoDataFontStyle(gridNoData);
			}
			if (getUseUlStyleNoDataText() == true) {
				applyUlStyleNoDataText(gridNoData);
			}
			if (getUseUlStyleNoDataTextAlignment() == true) {
				applyUlStyleNoDataTextAlignment(gridNoData);
			}
			if (getUseUlStyleShowNoData() == true) {
				applyUlStyleShowNoData(gridNoData);
			}
			if (getUseUlStyleSpacingAfter() == true) {
				applyUlStyleSpacingAfter(gridNoData);
			}
			if (getUseUlStyleSpacingBefore() == true) {
				applyUlStyleSpacingBefore(gridNoData);
			}
			if (getUseUlStyleFootnote() == true) {
				applyUlStyleFootnote(gridNoData);
			}
		}
	}

	@Override
	public GridNoData deepClone() {
		// The default constructor builds default font and colour objects, and the assignments
		// below replace them. The new instance goes to deepCloneBase before this class's own
		// fields are copied.
		GridNoData newGridNoData = new GridNoData();
		deepCloneBase(newGridNoData);

		newGridNoData.useUlStyleShowNoData = this.useUlStyleShowNoData;
		newGridNoData.useUlStyleNoDataText = this.useUlStyleNoDataText;
		newGridNoData.useUlStyleNoDataTextAlignment = this.useUlStyleNoDataTextAlignment;
		newGridNoData.useUlStyleNoDataFontFace = this.useUlStyleNoDataFontFace;
		newGridNoData.useUlStyleNoDataFontSize = this.useUlStyleNoDataFontSize;
		newGridNoData.useUlStyleNoDataFontStyle = this.useUlStyleNoDataFontStyle;
		newGridNoData.useUlStyleNoDataFontCase = this.useUlStyleNoDataFontCase;
		newGridNoData.useUlStyleNoDataFontFGColour = this.useUlStyleNoDataFontFGColour;
		newGridNoData.useUlStyleNoDataFontBGColour = this.useUlStyleNoDataFontBGColour;
		newGridNoData.useUlStyleSpacingBefore = this.useUlStyleSpacingBefore;
		newGridNoData.useUlStyleSpacingAfter = this.useUlStyleSpacingAfter;
		newGridNoData.useUlStyleHidePrecedingHeading = this.useUlStyleHidePrecedingHeading;
		newGridNoData.useUlStyleHideHeaders = this.useUlStyleHideHeaders;
		newGridNoData.useUlStyleHideTotals = this.useUlStyleHideTotals;
		newGridNoData.useUlStyleHideCaption = this.useUlStyleHideCaption;
		newGridNoData.useUlStyleFootnote = this.useUlStyleFootnote;
		newGridNoData.showNoData = this.showNoData;
		// Strings are assigned by reference, which is enough because String is immutable.
		newGridNoData.noDataText = this.noDataText;
		newGridNoData.noDataTextAlignment = this.noDataTextAlignment;
		// The four object-valued attributes are copied with their own deepClone, so the copy
		// shares no font or colour object with this element. This needs all four to be non-null.
		newGridNoData.noDataFontFace = this.noDataFontFace.deepClone();
		newGridNoData.noDataFontSize = this.noDataFontSize;
		newGridNoData.noDataFontStyle = this.noDataFontStyle.deepClone();
		newGridNoData.noDataFontCase = this.noDataFontCase;
		newGridNoData.noDataFontFGColour = this.noDataFontFGColour.deepClone();
		newGridNoData.noDataFontBGColour = this.noDataFontBGColour.deepClone();
		newGridNoData.spacingBefore = this.spacingBefore;
		newGridNoData.spacingAfter = this.spacingAfter;
		newGridNoData.hidePrecedingHeading = this.hidePrecedingHeading;
		newGridNoData.hideHeaders = this.hideHeaders;
		newGridNoData.hideTotals = this.hideTotals;
		newGridNoData.hideCaption = this.hideCaption;

		// clone footnote if present
		if (footnote != null) {
			// With no footnote the clone's footnote stays null, because neither constructor sets
			// one.
			newGridNoData.footnote = this.footnote.deepClone();
		}

		return newGridNoData;
	}

	/**
	 * Get the grid no data collection of differences
	 * 
	 * @param differences
	 * @param other
	 * @param type
	 * @param userUnit
	 * @param allDifferences
	 */
	public void getDifferences(List<CompImpactDiffData> differences, GridNoData other, String type, String userUnit,
			boolean allDifferences, boolean sameNotInherited, GridNoData orig) {
		// Works in two modes. When sameNotInherited is false, an entry is added for each attribute
		// whose value differs from other. When it is true, an entry is added for each attribute
		// whose value is equal but whose useUlStyle flag on orig is false. orig is read
		// unconditionally in the font face call, so it must be non-null in both modes. The same
		// tab key is used for every entry.
		String tab = "grid.gennodata.label";
		// Example: this.showNoData true, other.showNoData false and sameNotInherited false add one
		// entry whose two values are the getCheckedState forms of true and false.
		if ((!sameNotInherited && showNoData != other.showNoData)
				|| (sameNotInherited && showNoData == other.showNoData && !orig.useUlStyleShowNoData)) {
			// note we are adding the message ref id not the actual message
			differences.add(new CompImpactDiffData(type, tab, "grid.showHead.label",
					ComponentImpactHelper.getCheckedState(showNoData), ComponentImpactHelper
							.getCheckedState(other.showNoData), sameNotInherited));
		}
		// The null guard is on this side only. If noDataText is null nothing is added; if it is
		// non-null and other's is null, equals is false, so an entry is added in difference mode.
		if ((!sameNotInherited && noDataText != null && !noDataText.equals(other.noDataText))
				|| (sameNotInherited && noDataText != null && noDataText.equals(other.noDataText) && !orig.useUlStyleNoDataText)) {
			// note we are adding the message ref id not the actual message
			differences.add(new CompImpactDiffData(type, tab, "grid.message.label", noDataText, other.noDataText,
					sameNotInherited));
		}
		// Both values are shown through ComponentImpactHelper.getCase, while the comparison itself
		// uses the raw strings.
		if ((!sameNotInherited && noDataFontCase != null && !noDataFontCase.equals(other.noDataFontCase))
				|| (sameNotInherited && noDataFontCase != null && noDataFontCase.equals(other.noDataFontCase) && !orig.useUlStyleNoDataFontCase)) {
			differences.add(new CompImpactDiffData(type, tab, "widget.prhead.changecase.label", ComponentImpactHelper
					.getCase(noDataFontCase), ComponentImpactHelper.getCase(other.noDataFontCase), sameNotInherited));
		}
		// Same shape as the text check: it is skipped when this side's alignment is null, and
		// compared with case-sensitive equals.
		if ((!sameNotInherited && noDataTextAlignment != null && !noDataTextAlignment
				.equals(other.noDataTextAlignment))
				|| (sameNotInherited && noDataTextAlignment != null && noDataTextAlignment
						.equals(other.noDataTextAlignment) && !orig.useUlStyleNoDataTextAlignment)) {
			differences.add(new CompImpactDiffData(type, tab, "grid.headAlignment.label", noDataTextAlignment,
					other.noDataTextAlignment, sameNotInherited));
		}
		// font face
		noDataFontFace.getDifferences(differences, other.noDataFontFace, type, tab, sameNotInherited,
				orig.useUlStyleNoDataFontFace);
		// font size
		if ((!sameNotInherited && noDataFontSize != other.noDataFontSize)
				|| (sameNotInherited && noDataFontSize == other.noDataFontSize && !orig.useUlStyleNoDataFontSize)) {
			// Both sizes become text by string concatenation, so 8.0 and 10.0 appear as "8.0" and
			// "10.0".
			differences.add(new CompImpactDiffData(type, tab, "grid.fontSize.label", "" + noDataFontSize, ""
					+ other.noDataFontSize, sameNotInherited));
		}
		// style
		String fontStyle = noDataFontStyle.getFontStyles();
		// Styles are compared as the text getFontStyles builds, so two distinct VRSFontStyle
		// objects with the same settings count as equal. Both elements need a non-null font style
		// here.
		String fontStyleOther = other.noDataFontStyle.getFontStyles();
		if ((!sameNotInherited && !fontStyle.equals(fontStyleOther))
				|| (sameNotInherited && fontStyle.equals(fontStyleOther) && !orig.useUlStyleNoDataFontStyle)) {
			differences
					.add(new CompImpactDiffData(type, tab, "grid.fontStyle.label", fontStyle, fontStyleOther,
							sameNotInherited));
		}

		// font colour
		String fontFGStyle = noDataFontFGColour.getColorAsText();
		// Foreground and background colours are compared by getColorAsText. The text is also what
		// appears in the entry, and both elements need non-null colours.
		String fontFGStyleOther = other.noDataFontFGColour.getColorAsText();
		if ((!sameNotInherited && !fontFGStyle.equals(fontFGStyleOther))
				|| (sameNotInherited && fontFGStyle.equals(fontFGStyleOther) && !orig.useUlStyleNoDataFontFGColour)) {
			differences.add(new CompImpactDiffData(type, tab, "grid.fontForeground.label", fontFGStyle,
					fontFGStyleOther, sameNotInherited));
		}

		// font background colour
		String fontBGStyle = noDataFontBGColour.getColorAsText();
		String fontBGStyleOther = other.noDataFontBGColour.getColorAsText();
		if ((!sameNotInherited && !fontBGStyle.equals(fontBGStyleOther))
				|| (sameNotInherited && fontBGStyle.equals(fontBGStyleOther) && !orig.useUlStyleNoDataFontBGColour)) {
			differences.add(new CompImpactDiffData(type, tab, "grid.fontBackground.label", fontBGStyle,
					fontBGStyleOther, sameNotInherited));
		}
		// spacing before
		if ((!sameNotInherited && spacingBefore != other.spacingBefore)
				|| (sameNotInherited && spacingBefore == other.spacingBefore && !orig.useUlStyleSpacingBefore)) {
			// Spacing values are shown with ComponentImpactHelper.PT appended; for example, 6 and
			// 12 become 6 and 12 followed by that suffix.
			differences.add(new CompImpactDiffData(type, tab, "widget.spacebef.label", spacingBefore
					+ ComponentImpactHelper.PT, other.spacingBefore + ComponentImpactHelper.PT, sameNotInherited));
		}
		// spacing after
		if ((!sameNotInherited && spacingAfter != other.spacingAfter)
				|| (sameNotInherited && spacingAfter == other.spacingAfter && !orig.useUlStyleSpacingAfter)) {
			differences.add(new CompImpactDiffData(type, tab, "widget.spaceaft.label", spacingAfter
					+ ComponentImpactHelper.PT, other.spacingAfter + ComponentImpactHelper.PT, sameNotInherited));
		}
		// hide preceding heading
		if ((!sameNotInherited && hidePrecedingHeading != other.hidePrecedingHeading)
				|| (sameNotInherited && hidePrecedingHeading == other.hidePrecedingHeading && !orig.useUlStyleHidePrecedingHeading)) {
			// Each hide flag is shown through getCheckedState rather than as true or false,
			// matching the showNoData entry.
			differences.add(new CompImpactDiffData(type, tab, "grid.hidePHead.label", ComponentImpactHelper
					.getCheckedState(hidePrecedingHeading), ComponentImpactHelper
					.getCheckedState(other.hidePrecedingHeading), sameNotInherited));
		}
		// hide headings
		if ((!sameNotInherited && hideHeaders != other.hideHeaders)
				|| (sameNotInherited && hideHeaders == other.hideHeaders && !orig.useUlStyleHideHeaders)) {
			differences.add(new CompImpactDiffData(type, tab, "grid.hideHeaders.label", ComponentImpactHelper
					.getCheckedState(hideHeaders), ComponentImpactHelper.getCheckedState(other.hideHeaders),
					sameNotInherited));
		}
		// hide totals
		if ((!sameNotInherited && hideTotals != other.hideTotals)
				|| (sameNotInherited && hideTotals == other.hideTotals && !orig.useUlStyleHideTotals)) {
			differences.add(new CompImpactDiffData(type, tab, "grid.hideTotals.label", ComponentImpactHelper
					.getCheckedState(hideTotals), ComponentImpactHelper.getCheckedState(other.hideTotals),
					sameNotInherited));
		}
		// hide caption
		if ((!sameNotInherited && hideCaption != other.hideCaption)
				|| (sameNotInherited && hideCaption == other.hideCaption && !orig.useUlStyleHideCaption)) {
			differences.add(new CompImpactDiffData(type, tab, "grid.hideCaption.label", ComponentImpactHelper
					.getCheckedState(hideCaption), ComponentImpactHelper.getCheckedState(other.hideCaption),
					sameNotInherited));
		}
		// footnote
		if (!sameNotInherited) {
			// Only the presence of a footnote is compared, and only in difference mode. Two
			// elements that both have footnotes add nothing, even if the footnote texts differ,
			// and two without footnotes add nothing either.
			if (footnote != null && other.footnote == null) {
				differences.add(new CompImpactDiffData(type, tab, "impact.heading.footnote",
						ComponentImpactHelper.PRESENT, ComponentImpactHelper.NOT_PRESENT, sameNotInherited));
			} else if (footnote == null && other.footnote != null) {
				differences.add(new CompImpactDiffData(type, tab, "impact.heading.footnote",
						ComponentImpactHelper.NOT_PRESENT, ComponentImpactHelper.PRESENT, sameNotInherited));
			}
		}
	}
}
