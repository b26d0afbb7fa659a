/*
 * Holds the formatting of a heading shown ahead of a grid component: its text, font, colours,
 * alignment, size, line spacing, indents, four borders and an optional footnote. Each value group
 * is paired with a flag saying whether it comes from a style element. applyULStyle copies every
 * flagged group from another GridPrecedingHeading, and the flag methods set, copy and test those
 * flags. The values are written as a PrcHd XML element, either as indices into shared colour, font
 * and border lists or through the instance's gridComponentXMLUtility. Unit conversion, deep
 * cloning, border selector round trips, text summaries and a difference report cover the rest.
 */
package com.tordanor.vrs3.reportdefinition.biz.data;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.util.ComponentXMLUtility;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs3.reportdefinition.util.ComponentImpactHelper;
import com.tordanor.vrs3.reportdefinition.util.GridUtility;

import java.io.Serializable;
import java.util.List;

/**
 * Adds Serializable on top of GridComponentElement. The nested value objects are held by reference
 * and replaced whole by the setters; only the constructor edits one of them in place.
 */
public class GridPrecedingHeading extends GridComponentElement implements Serializable{
	
	/**
	 * Fixed stream version for Java serialization; the literal 01L equals 1, and changing it makes
	 * previously serialized instances unreadable.
	 */
	private static final long serialVersionUID = 01L;
	
	/**
	 * Sixteen style-inheritance flags, one per value group below. When a flag is true,
	 * applyULStyle overwrites the matching values from the style element, and appendXML hands the
	 * flag to the XML utility with its element. No constructor sets them, so a fresh instance
	 * starts with all of them false and inherits nothing.
	 */
	private boolean useUlStyleShowPrecedingHeading; 
	private boolean useUlStyleHeadingText;
	private boolean useUlStyleHeadingFontFace;
	private boolean useUlStyleHeadingFontSize;
	private boolean useUlStyleHeadingFontStyle;
	private boolean useUlStyleHeadingFontCase;
	private boolean useUlStyleFgColour;
	private boolean useUlStyleBgColour;
	private boolean useUlStyleHeadingHorizAlignment;
	private boolean useUlStyleHeadingVertAlignment;
	/**
	 * The width, height, line spacing, indents and borders flags each govern several fields at
	 * once: a type plus its value, or all four sides.
	 */
	private boolean useUlStyleHeadingWidth;
	private boolean useUlStyleHeadingHeight;
	private boolean useUlStyleHeadingLineSpacing;
	private boolean useUlStyleHeadingIndents;
	private boolean useUlStyleHeadingBorders;
	private boolean useUlStyleFootnote;
	
	/**
	 * No constructor sets this, so it starts false even when defaults are applied.
	 */
	private boolean showPrecedingHeading;
	private String headingText;
	/**
	 * Font face, style and colours are matched against shared lists by the getXIndexFromList
	 * helpers when the list-based appendXML writes them.
	 */
	private VRSFontFace headingFontFace;
	/**
	 * Printed with a trailing pt in getElementDescription and never touched by
	 * changeMeasurementUnit; the defaults set it to 8.
	 */
	private double headingFontSize;
	private VRSFontStyle headingFontStyle;
	/**
	 * A free-form string whose default is Unchanged; getDifferences turns it into display text
	 * through ComponentImpactHelper.getCase.
	 */
	private String headingFontCase;
	private VRSColour fgColour;
	private VRSColour bgColour;
	/**
	 * getAttributesString reads only the first character of each alignment, so both alignments
	 * must be non-empty when it runs.
	 */
	private String headingHorizAlignment;
	private String headingVertAlignment;
	/**
	 * Compared case-insensitively with FIXED in getElementDescription; any other value, such as
	 * the default Automatic, is lowercased and printed as it is.
	 */
	private String headingWidthType;
	/**
	 * Converted by changeMeasurementUnit together with the height value and the indents, whatever
	 * the width type is.
	 */
	private double headingWidthVal;
	/**
	 * Read by getHeadingAutoHeight, which treats AUTOMATIC in any case as automatic and every
	 * other value as fixed.
	 */
	private String headingHeightType;
	private double headingHeightVal;
	/**
	 * SINGLE in any case means single spacing; for any other type, getElementDescription prints
	 * headingLineSpacingVal formatted as points.
	 */
	private String headingLineSpacingType;
	private double headingLineSpacingVal;
	/**
	 * Indents are stored in the document's current unit: changeMeasurementUnit and doUpgrade
	 * rewrite them, and getElementDescription formats them with the user's unit.
	 */
	private double headingIndentTop;
	private double headingIndentBottom;
	private double headingIndentLeft;
	private double headingIndentRight;
	/**
	 * Each border is a VRSBorderDefinition built from XML; getSelBorderXML dereferences all four,
	 * so they must be non-null before it runs.
	 */
	private VRSBorderDefinition headingBorderTop;
	private VRSBorderDefinition headingBorderBottom;
	private VRSBorderDefinition headingBorderLeft;
	private VRSBorderDefinition headingBorderRight;
	/**
	 * Null means there is no footnote; appendXML then writes an empty Footnote element, and
	 * getDifferences reports only whether a footnote is present.
	 */
	private VRSFootnote footnote;

	/**
	 * Delegates to the defaulting constructor, so deepClone's new instance starts with defaults
	 * that it then overwrites.
	 */
	public GridPrecedingHeading() {
		this(true);
	}
	
	/**
	 * With setDefaults false, every field keeps its Java default: null strings and objects, zero
	 * numbers and false flags. Getters such as getHeadingAutoHeight, and methods such as
	 * getAttributesString or getSelBorderXML, then throw until the values are filled in.
	 */
	public GridPrecedingHeading(boolean setDefaults) {
		
		if (setDefaults) {
			// Empty text, an 8 point size and a new font face and style give a minimal heading
			// with every object field non-null.
			setHeadingText("");
			setHeadingFontFace(new VRSFontFace());
			setHeadingFontSize(8);
			setHeadingFontStyle(new VRSFontStyle());
			setHeadingFontCase("Unchanged");
			// The foreground keeps whatever a fresh VRSColour holds; only the background is
			// adjusted below.
			setFgColour(new VRSColour());
			setBgColour(new VRSColour());
			// Sets the background to 255, 255, 255, which is white in RGB terms. This edits the
			// object just stored through the getter, so setBgColour must run before these three
			// lines.
			getBgColour().setR((short)255);
			getBgColour().setG((short)255);
			getBgColour().setB((short)255);
			// These strings are the values the checks elsewhere expect: Automatic passes
			// getHeadingAutoHeight, and Single matches the SINGLE test in getElementDescription.
			setHeadingHorizAlignment("Left");
			setHeadingVertAlignment("Centre");
			setHeadingWidthType("Automatic");
			setHeadingHeightType("Automatic");
			setHeadingLineSpacingType("Single");
			
			//These defaults are required to provide a template for border selection
			setHeadingBorderLeft(new VRSBorderDefinition("<Left><Line><Type>blank</Type><Wt>0.0</Wt><Color><U>NoPicture</U><P>0</P><A>0</A><R>0</R><G>0</G><B>0</B></Color></Line></Left>"));
			// Each default border's XML uses the side name as its root element, the same names
			// that getSelBorderXML and setBordersFromSelXML wrap around a border.
			setHeadingBorderRight(new VRSBorderDefinition("<Right><Line><Type>blank</Type><Wt>0.0</Wt><Color><U>NoPicture</U><P>0</P><A>0</A><R>0</R><G>0</G><B>0</B></Color></Line></Right>"));
			setHeadingBorderTop(new VRSBorderDefinition("<Top><Line><Type>blank</Type><Wt>0.0</Wt><Color><U>NoPicture</U><P>0</P><A>0</A><R>0</R><G>0</G><B>0</B></Color></Line></Top>"));
			setHeadingBorderBottom(new VRSBorderDefinition("<Bottom><Line><Type>blank</Type><Wt>0.0</Wt><Color><U>NoPicture</U><P>0</P><A>0</A><R>0</R><G>0</G><B>0</B></Color></Line></Bottom>"));
		}
		
	}
	
	/**
	 * Nothing records that the upgrade ran, so each call converts the top and bottom indents
	 * again; it should therefore run only once per instance. Width, height and line spacing values
	 * are left alone.
	 */
	public void doUpgrade(String unitOfMeasure){
		//Indents are converted from points; left and right are reset to 1 point
		this.setHeadingIndentTop(VRMUtility.convertMeasurementUnit("Points", unitOfMeasure, this.getHeadingIndentTop(), true));
		this.setHeadingIndentBottom(VRMUtility.convertMeasurementUnit("Points", unitOfMeasure, this.getHeadingIndentBottom(), true));
		// The literal 1 is passed as the source value, so the previous left and right indents are
		// discarded rather than converted.
		this.setHeadingIndentLeft(VRMUtility.convertMeasurementUnit("Points", unitOfMeasure, 1, true));
		this.setHeadingIndentRight(VRMUtility.convertMeasurementUnit("Points", unitOfMeasure, 1, true));
	}
	
	//Getters
	public VRSColour getBgColour() {
		// Getters return the stored object itself, so a caller that modifies it modifies this
		// heading; the constructor relies on this when it sets the background.
		return bgColour;
	}
	public VRSColour getFgColour() {
		return fgColour;
	}
	public VRSFootnote getFootnote() {
		return footnote;
	}
	public String getHeadingText() {
		return headingText;
	}
	public VRSBorderDefinition getHeadingBorderBottom() {
		return headingBorderBottom;
	}
	public VRSBorderDefinition getHeadingBorderLeft() {
		return headingBorderLeft;
	}
	public VRSBorderDefinition getHeadingBorderRight() {
		return headingBorderRight;
	}
	public VRSBorderDefinition getHeadingBorderTop() {
		return headingBorderTop;
	}
	public String getHeadingFontCase() {
		return headingFontCase;
	}

	public VRSFontFace getHeadingFontFace() {
		return headingFontFace;
	}
	
	public double getHeadingFontSize() {
		return headingFontSize;
	}
	
	public VRSFontStyle getHeadingFontStyle() {
		return headingFontStyle;
	}
	public String getHeadingHeightType() {
		return headingHeightType;
	}

	public boolean getHeadingAutoHeight() {
		// Throws NullPointerException when the height type is null, as it is after new
		// GridPrecedingHeading(false); with the default Automatic it returns true.
		if (getHeadingHeightType().equalsIgnoreCase("AUTOMATIC")){
			return true;
		}else{
			return false;
		}
	}
	
	public boolean getHeadingFixedHeight() {
		// Any type other than automatic counts as fixed height, not just a literal fixed value.
		return !getHeadingAutoHeight();
	}

	public double getHeadingHeightVal() {
		return headingHeightVal;
	}
	public String getHeadingHorizAlignment() {
		return headingHorizAlignment;
	}
	public double getHeadingIndentBottom() {
		return headingIndentBottom;
	}
	public double getHeadingIndentLeft() {
		return headingIndentLeft;
	}
	public double getHeadingIndentRight() {
		return headingIndentRight;
	}
	public double getHeadingIndentTop() {
		return headingIndentTop;
	}
	public String getHeadingLineSpacingType() {
		return headingLineSpacingType;
	}
	public double getHeadingLineSpacingVal() {
		return headingLineSpacingVal;
	}
	public String getHeadingVertAlignment() {
		return headingVertAlignment;
	}
	public String getHeadingWidthType() {
		return headingWidthType;
	}
	public double getHeadingWidthVal() {
		return headingWidthVal;
	}
	public boolean getShowPrecedingHeading() {
		return showPrecedingHeading;
	}

	public boolean getUseUlStyleBgColour() {
		// The flag getters below are what applyULStyle, changesFromULValueExist and
		// copyUseULStyleFlags read.
		return useUlStyleBgColour;
	}

	public boolean getUseUlStyleFgColour() {
		return useUlStyleFgColour;
	}

	public boolean getUseUlStyleFootnote() {
		return useUlStyleFootnote;
	}

	public boolean getUseUlStyleHeadingText() {
		return useUlStyleHeadingText;
	}

	public boolean getUseUlStyleHeadingBorders() {
		return useUlStyleHeadingBorders;
	}

	public boolean getUseUlStyleHeadingFontCase() {
		return useUlStyleHeadingFontCase;
	}

	public boolean getUseUlStyleHeadingFontFace() {
		return useUlStyleHeadingFontFace;
	}

	public boolean getUseUlStyleHeadingFontSize() {
		return useUlStyleHeadingFontSize;
	}

	public boolean getUseUlStyleHeadingFontStyle() {
		return useUlStyleHeadingFontStyle;
	}

	public boolean getUseUlStyleHeadingHeight() {
		return useUlStyleHeadingHeight;
	}

	public boolean getUseUlStyleHeadingHorizAlignment() {
		return useUlStyleHeadingHorizAlignment;
	}

	public boolean getUseUlStyleHeadingIndents() {
		return useUlStyleHeadingIndents;
	}

	public boolean getUseUlStyleHeadingLineSpacing() {
		return useUlStyleHeadingLineSpacing;
	}

	public boolean getUseUlStyleHeadingVertAlignment() {
		return useUlStyleHeadingVertAlignment;
	}

	public boolean getUseUlStyleHeadingWidth() {
		return useUlStyleHeadingWidth;
	}

	public boolean getUseUlStyleShowPrecedingHeading() {
		return useUlStyleShowPrecedingHeading;
	}
	//Setters
	public void setBgColour(VRSColour bgColour) {
		// The setters store the reference they are given, with no copy and no null check, so a
		// later change to that object shows up in this heading.
		this.bgColour = bgColour;
	}
	public void setFgColour(VRSColour fgColour) {
		this.fgColour = fgColour;
	}
	public void setFootnote(VRSFootnote footnote) {
		this.footnote = footnote;
	}
	public void setHeadingText(String heading) {
		this.headingText = heading;
	}
	public void setHeadingBorderBottom(VRSBorderDefinition headingBorderBottom) {
		this.headingBorderBottom = headingBorderBottom;
	}
	public void setHeadingBorderLeft(VRSBorderDefinition headingBorderLeft) {
		this.headingBorderLeft = headingBorderLeft;
	}
	public void setHeadingBorderRight(VRSBorderDefinition headingBorderRight) {
		this.headingBorderRight = headingBorderRight;
	}
	public void setHeadingBorderTop(VRSBorderDefinition headingBorderTop) {
		this.headingBorderTop = headingBorderTop;
	}
	public void setHeadingFontCase(String headingFontCase) {
		this.headingFontCase = headingFontCase;
	}
	public void setHeadingFontFace(VRSFontFace headingFontFace) {
		this.headingFontFace = headingFontFace;
	}
	public void setHeadingFontSize(double headingFontSize) {
		this.headingFontSize = headingFontSize;
	}
	public void setHeadingFontStyle(VRSFontStyle headingFontStyle) {
		this.headingFontStyle = headingFontStyle;
	}
	public void setHeadingHeightType(String headingHeightType) {
		this.headingHeightType = headingHeightType;
	}
	public void setHeadingHeightVal(double headingHeightVal) {
		this.headingHeightVal = headingHeightVal;
	}
	public void setHeadingHorizAlignment(String headingHorizAlignment) {
		this.headingHorizAlignment = headingHorizAlignment;
	}
	public void setHeadingIndentBottom(double headingIndentBottom) {
		this.headingIndentBottom = headingIndentBottom;
	}
	public void setHeadingIndentLeft(double headingIndentLeft) {
		this.headingIndentLeft = headingIndentLeft;
	}
	public void setHeadingIndentRight(double headingIndentRight) {
		this.headingIndentRight = headingIndentRight;
	}
	public void setHeadingIndentTop(double headingIndentTop) {
		this.headingIndentTop = headingIndentTop;
	}
	public void setHeadingLineSpacingType(String headingLineSpacingType) {
		this.headingLineSpacingType = headingLineSpacingType;
	}
	public void setHeadingLineSpacingVal(double headingLineSpacingVal) {
		this.headingLineSpacingVal = headingLineSpacingVal;
	}
	public void setHeadingVertAlignment(String headingVertAlignment) {
		this.headingVertAlignment = headingVertAlignment;
	}
	public void setHeadingWidthType(String headingWidthType) {
		this.headingWidthType = headingWidthType;
	}
	public void setHeadingWidthVal(double headingWidthVal) {
		this.headingWidthVal = headingWidthVal;
	}
	public void setShowPrecedingHeading(boolean showPrecedingHeading) {
		this.showPrecedingHeading = showPrecedingHeading;
	}
	public void setUseUlStyleBgColour(boolean useUlStyleBgColour) {
		this.useUlStyleBgColour = useUlStyleBgColour;
	}
	public void setUseUlStyleFgColour(boolean useUlStyleFgColour) {
		this.useUlStyleFgColour = useUlStyleFgColour;
	}
	public void setUseUlStyleFootnote(boolean useUlStyleFootnote) {
		this.useUlStyleFootnote = useUlStyleFootnote;
	}
	public void setUseUlStyleHeadingText(boolean useUlStyleHeadingText) {
		this.useUlStyleHeadingText = useUlStyleHeadingText;
	}
	public void setUseUlStyleHeadingBorders(boolean useUlStyleHeadingBorders) {
		this.useUlStyleHeadingBorders = useUlStyleHeadingBorders;
	}
	public void setUseUlStyleHeadingFontCase(boolean useUlStyleHeadingFontCase) {
		this.useUlStyleHeadingFontCase = useUlStyleHeadingFontCase;
	}
	public void setUseUlStyleHeadingFontFace(boolean useUlStyleHeadingFontFace) {
		this.useUlStyleHeadingFontFace = useUlStyleHeadingFontFace;
	}
	public void setUseUlStyleHeadingFontSize(boolean useUlStyleHeadingFontSize) {
		this.useUlStyleHeadingFontSize = useUlStyleHeadingFontSize;
	}
	public void setUseUlStyleHeadingFontStyle(boolean useUlStyleHeadingFontStyle) {
		this.useUlStyleHeadingFontStyle = useUlStyleHeadingFontStyle;
	}
	public void setUseUlStyleHeadingHeight(boolean useUlStyleHeadingHeight) {
		this.useUlStyleHeadingHeight = useUlStyleHeadingHeight;
	}
	public void setUseUlStyleHeadingHorizAlignment(
			boolean useUlStyleHeadingHorizAlignment) {
		this.useUlStyleHeadingHorizAlignment = useUlStyleHeadingHorizAlignment;
	}
	public void setUseUlStyleHeadingIndents(boolean useUlStyleHeadingIndents) {
		this.useUlStyleHeadingIndents = useUlStyleHeadingIndents;
	}
	public void setUseUlStyleHeadingLineSpacing(
			boolean useUlStyleHeadingLineSpacing) {
		this.useUlStyleHeadingLineSpacing = useUlStyleHeadingLineSpacing;
	}
	public void setUseUlStyleHeadingVertAlignment(
			boolean useUlStyleHeadingVertAlignment) {
		this.useUlStyleHeadingVertAlignment = useUlStyleHeadingVertAlignment;
	}
	
	public void setUseUlStyleHeadingWidth(boolean useUlStyleHeadingWidth) {
		this.useUlStyleHeadingWidth = useUlStyleHeadingWidth;
	}
	
	public void setUseUlStyleShowPrecedingHeading(
			boolean useUlStyleShowPrecedingHeading) {
		this.useUlStyleShowPrecedingHeading = useUlStyleShowPrecedingHeading;
	}
	
	//Apply UL Style values
	
	public void applyUlStyleShowPrecedingHeading(GridComponentElement ulStyleElement) {
		// Each applyUlStyle method casts its argument to GridPrecedingHeading, so any other
		// element type throws ClassCastException; applyULStyle tests the type before calling them.
		this.setShowPrecedingHeading(((GridPrecedingHeading)ulStyleElement).getShowPrecedingHeading());
	}
	
	public void applyUlStyleHeadingText(GridComponentElement ulStyleElement) {
		this.setHeadingText(((GridPrecedingHeading)ulStyleElement).getHeadingText());
	}
	
	public void applyUlStyleHeadingFontFace(GridComponentElement ulStyleElement) {
		// After this the font face object is shared with the style element, so an edit to either
		// shows in both; the same holds for every object copied below.
		this.setHeadingFontFace(((GridPrecedingHeading)ulStyleElement).getHeadingFontFace());
	}
	
	public void applyUlStyleHeadingFontSize(GridComponentElement ulStyleElement) {
		this.setHeadingFontSize(((GridPrecedingHeading)ulStyleElement).getHeadingFontSize());
	}
	
	public void applyUlStyleHeadingFontStyle(GridComponentElement ulStyleElement) {
		this.setHeadingFontStyle(((GridPrecedingHeading)ulStyleElement).getHeadingFontStyle());
	}
	
	public void applyUlStyleHeadingFontCase(GridComponentElement ulStyleElement) {
		this.setHeadingFontCase(((GridPrecedingHeading)ulStyleElement).getHeadingFontCase());
	}
	
	public void applyUlStyleFgColour(GridComponentElement ulStyleElement) {
		this.setFgColour(((GridPrecedingHeading)ulStyleElement).getFgColour());
	}
	
	public void applyUlStyleBgColour(GridComponentElement ulStyleElement) {
		this.setBgColour(((GridPrecedingHeading)ulStyleElement).getBgColour());
	}
	
	public void applyUlStyleHeadingHorizAlignment(GridComponentElement ulStyleElement) {
		this.setHeadingHorizAlignment(((GridPrecedingHeading)ulStyleElement).getHeadingHorizAlignment());
	}
	
	public void applyUlStyleHeadingVertAlignment(GridComponentElement ulStyleElement) {
		this.setHeadingVertAlignment(((GridPrecedingHeading)ulStyleElement).getHeadingVertAlignment());
	}
	
	public void applyUlStyleHeadingWidth(GridComponentElement ulStyleElement) {
		// Type and value travel together, so a style with a fixed width also brings its numeric
		// width; height and line spacing work the same way.
		this.setHeadingWidthType(((GridPrecedingHeading)ulStyleElement).getHeadingWidthType());
		this.setHeadingWidthVal(((GridPrecedingHeading)ulStyleElement).getHeadingWidthVal());
	}
	
	public void applyUlStyleHeadingHeight(GridComponentElement ulStyleElement) {
		this.setHeadingHeightType(((GridPrecedingHeading)ulStyleElement).getHeadingHeightType());
		this.setHeadingHeightVal(((GridPrecedingHeading)ulStyleElement).getHeadingHeightVal());
	}
	
	public void applyUlStyleHeadingLineSpacing(GridComponentElement ulStyleElement) {
		this.setHeadingLineSpacingType(((GridPrecedingHeading)ulStyleElement).getHeadingLineSpacingType());
		this.setHeadingLineSpacingVal(((GridPrecedingHeading)ulStyleElement).getHeadingLineSpacingVal());
	}
	
	public void applyUlStyleHeadingIndents(GridComponentElement ulStyleElement) {
		// All four indents are copied as one group under a single flag, in the style element's
		// current unit; no conversion happens here.
		this.setHeadingIndentTop(((GridPrecedingHeading)ulStyleElement).getHeadingIndentTop());
		this.setHeadingIndentBottom(((GridPrecedingHeading)ulStyleElement).getHeadingIndentBottom());
		this.setHeadingIndentLeft(((GridPrecedingHeading)ulStyleElement).getHeadingIndentLeft());
		this.setHeadingIndentRight(((GridPrecedingHeading)ulStyleElement).getHeadingIndentRight());
	}
	
	public void applyUlStyleHeadingBorders(GridComponentElement ulStyleElement) {
		// All four border objects become shared with the style element rather than cloned.
		this.setHeadingBorderTop(((GridPrecedingHeading)ulStyleElement).getHeadingBorderTop());
		this.setHeadingBorderBottom(((GridPrecedingHeading)ulStyleElement).getHeadingBorderBottom());
		this.setHeadingBorderLeft(((GridPrecedingHeading)ulStyleElement).getHeadingBorderLeft());
		this.setHeadingBorderRight(((GridPrecedingHeading)ulStyleElement).getHeadingBorderRight());
	}
	
	public void applyUlStyleFootnote(GridComponentElement ulStyleElement) {
		this.setFootnote(((GridPrecedingHeading)ulStyleElement).getFootnote());
	}
	 
	@Override
	public void appendXML(StringBuilder sbuf, List<VRSColour> colourList, List<VRSFontFace> fontFaceList, List<VRSFontStyle> fontStyleList, List<VRSBorderDefinition> borderList, boolean originalStyle) {
		
		ComponentXMLUtility.beginTag(sbuf, "PrcHd");
		// The sqNo and rfSqNo attributes come from getSeqNo and getRefSeqNo, both formatted by
		// getSeqNoVal.
		ComponentXMLUtility.addAttribute(sbuf, "sqNo", ComponentXMLUtility.getSeqNoVal(this.getSeqNo()));
		ComponentXMLUtility.addAttribute(sbuf, "rfSqNo", ComponentXMLUtility.getSeqNoVal(this.getRefSeqNo()));
		// Attributes are added between beginTag and endTag, so any new attribute must go before
		// this call.
		ComponentXMLUtility.endTag(sbuf, true);
		// Booleans go through ComponentXMLUtility.getYN here, whereas the no-argument appendXML
		// passes the boolean straight to its utility.
		ComponentXMLUtility.appendElement(sbuf, "ShwPrcHd", ComponentXMLUtility.getYN(this.getShowPrecedingHeading()), this.getUseUlStyleShowPrecedingHeading());
		ComponentXMLUtility.appendCdataElement(sbuf, "Hd", this.getHeadingText(), this.getUseUlStyleHeadingText());
		// Font faces, styles, colours and borders are written as their index in the lists passed
		// in, so those lists must match the ones written next to this element.
		ComponentXMLUtility.appendElement(sbuf, "HdFntFace", Integer.toString(VRSFontFace.getFontFaceIndexFromList(fontFaceList, this.getHeadingFontFace())), this.getUseUlStyleHeadingFontFace());
		// Font size goes through GridUtility.FONT_FORMATTER, whereas the measurement values below
		// use Double.toString, which writes a value of 8 as 8.0.
		ComponentXMLUtility.appendElement(sbuf, "HdFntSz", GridUtility.FONT_FORMATTER.format(this.getHeadingFontSize()), this.getUseUlStyleHeadingFontSize());
		ComponentXMLUtility.appendElement(sbuf, "HdFntStyl", Integer.toString(VRSFontStyle.getFontStyleIndexFromList(fontStyleList, this.getHeadingFontStyle())), this.getUseUlStyleHeadingFontStyle());
		ComponentXMLUtility.appendElement(sbuf, "HdFntCase", this.getHeadingFontCase(), this.getUseUlStyleHeadingFontCase());
		ComponentXMLUtility.appendElement(sbuf, "HdFntFGC", Integer.toString(VRSColour.getColourIndexFromList(colourList, this.getFgColour())), this.getUseUlStyleFgColour());
		ComponentXMLUtility.appendElement(sbuf, "HdFntBGC", Integer.toString(VRSColour.getColourIndexFromList(colourList, this.getBgColour())), this.getUseUlStyleBgColour());
		ComponentXMLUtility.appendElement(sbuf, "HdHAlgn", this.getHeadingHorizAlignment(), this.getUseUlStyleHeadingHorizAlignment());
		ComponentXMLUtility.appendElement(sbuf, "HdVAlgn", this.getHeadingVertAlignment(), this.getUseUlStyleHeadingVertAlignment());
		// A grouped value opens a wrapper element that carries the group's single flag, and its
		// children are written without flags.
		ComponentXMLUtility.openElement(sbuf, "HdWd", this.getUseUlStyleHeadingWidth());
		ComponentXMLUtility.appendElement(sbuf, "HdWdType", this.getHeadingWidthType());
		ComponentXMLUtility.appendElement(sbuf, "HdWdVal", Double.toString(this.getHeadingWidthVal()));
		ComponentXMLUtility.closeElement(sbuf, "HdWd");
		ComponentXMLUtility.openElement(sbuf, "HdHt", this.getUseUlStyleHeadingHeight());
		ComponentXMLUtility.appendElement(sbuf, "HdHtType", this.getHeadingHeightType());
		ComponentXMLUtility.appendElement(sbuf, "HdHtVal", Double.toString(this.getHeadingHeightVal()));
		ComponentXMLUtility.closeElement(sbuf, "HdHt");
		ComponentXMLUtility.openElement(sbuf, "HdLnSp", this.getUseUlStyleHeadingLineSpacing());
		ComponentXMLUtility.appendElement(sbuf, "HdLnSpType", this.getHeadingLineSpacingType());
		ComponentXMLUtility.appendElement(sbuf, "HdLnSpVal", Double.toString(this.getHeadingLineSpacingVal()));
		ComponentXMLUtility.closeElement(sbuf, "HdLnSp");
		ComponentXMLUtility.openElement(sbuf, "HdInds", this.getUseUlStyleHeadingIndents());
		ComponentXMLUtility.appendElement(sbuf, "HdIndTp", Double.toString(this.getHeadingIndentTop()));
		ComponentXMLUtility.appendElement(sbuf, "HdIndBm", Double.toString(this.getHeadingIndentBottom()));
		ComponentXMLUtility.appendElement(sbuf, "HdIndLt", Double.toString(this.getHeadingIndentLeft()));
		ComponentXMLUtility.appendElement(sbuf, "HdIndRt", Double.toString(this.getHeadingIndentRight()));
		ComponentXMLUtility.closeElement(sbuf, "HdInds");
		ComponentXMLUtility.openElement(sbuf, "HdBdrs", this.getUseUlStyleHeadingBorders());
		ComponentXMLUtility.appendElement(sbuf, "HdTBdr", Integer.toString(VRSBorderDefinition.getBorderIndexFromList(borderList, this.getHeadingBorderTop())));
		ComponentXMLUtility.appendElement(sbuf, "HdBBdr", Integer.toString(VRSBorderDefinition.getBorderIndexFromList(borderList, this.getHeadingBorderBottom())));
		ComponentXMLUtility.appendElement(sbuf, "HdLBdr", Integer.toString(VRSBorderDefinition.getBorderIndexFromList(borderList, this.getHeadingBorderLeft())));
		ComponentXMLUtility.appendElement(sbuf, "HdRBdr", Integer.toString(VRSBorderDefinition.getBorderIndexFromList(borderList, this.getHeadingBorderRight())));
		ComponentXMLUtility.closeElement(sbuf, "HdBdrs");
		// The Footnote wrapper is always written; with a null footnote it stays empty, and
		// otherwise it holds the footnote's text, symbol, symbol type, position, font and colour.
		ComponentXMLUtility.openElement(sbuf, "Footnote", this.getUseUlStyleFootnote());
			
		if (this.getFootnote() != null){
			ComponentXMLUtility.appendCdataElement(sbuf, "FnTxt", this.getFootnote().getFootnoteText());
			ComponentXMLUtility.appendElement(sbuf, "FnSymTyp", this.getFootnote().getFootnoteSymType());
			ComponentXMLUtility.appendCdataElement(sbuf, "FnSym", this.getFootnote().getFootnoteSymbol());
			ComponentXMLUtility.appendElement(sbuf, "FnPos", this.getFootnote().getFootnotePos());
			// The footnote's font face, style and colour are looked up in the same shared lists as
			// the heading's own.
			ComponentXMLUtility.appendElement(sbuf, "FnFntFace", Integer.toString(VRSFontFace.getFontFaceIndexFromList(fontFaceList, this.getFootnote().getFootnoteFontFace())));
			ComponentXMLUtility.appendElement(sbuf, "FnFntSz", GridUtility.FONT_FORMATTER.format(this.getFootnote().getFootnoteFontSize()));
			ComponentXMLUtility.appendElement(sbuf, "FnFntStyl", Integer.toString(VRSFontStyle.getFontStyleIndexFromList(fontStyleList, this.getFootnote().getFootnoteFontStyle())));
			ComponentXMLUtility.appendElement(sbuf, "FnFntFGC", Integer.toString(VRSColour.getColourIndexFromList(colourList, this.getFootnote().getFootnoteFontFGColour())));
		}
		
		ComponentXMLUtility.closeElement(sbuf, "Footnote");
		ComponentXMLUtility.closeElement(sbuf, "PrcHd");
	}
	
	@Override
	public void appendXML() {
		
		// Writes the same tags in the same order as the list-based overload, but through this
		// element's gridComponentXMLUtility. That utility takes font, colour and border objects
		// directly instead of list indices, and booleans and doubles are passed as they are, so
		// their text form is up to the utility.
		this.gridComponentXMLUtility.beginTag("PrcHd");
		this.gridComponentXMLUtility.addAttribute("sqNo", GridComponentXMLUtility.getSeqNoVal(this.getSeqNo()));
		this.gridComponentXMLUtility.addAttribute("rfSqNo", GridComponentXMLUtility.getSeqNoVal(this.getRefSeqNo()));
		this.gridComponentXMLUtility.endTag(true);
		this.gridComponentXMLUtility.appendElement("ShwPrcHd", this.getShowPrecedingHeading(), this.getUseUlStyleShowPrecedingHeading());
		this.gridComponentXMLUtility.appendCdataElement("Hd", this.getHeadingText(), this.getUseUlStyleHeadingText());
		
		this.gridComponentXMLUtility.appendFontFaceElement("HdFntFace", this.getHeadingFontFace(), this.getUseUlStyleHeadingFontFace());
		
		this.gridComponentXMLUtility.appendElement("HdFntSz", GridUtility.FONT_FORMATTER.format(this.getHeadingFontSize()), this.getUseUlStyleHeadingFontSize());
		
		this.gridComponentXMLUtility.appendFontStyleElement("HdFntStyl", this.getHeadingFontStyle(), this.getUseUlStyleHeadingFontStyle());
		
		this.gridComponentXMLUtility.appendElement("HdFntCase", this.getHeadingFontCase(), this.getUseUlStyleHeadingFontCase());
		
		this.gridComponentXMLUtility.appendColourElement("HdFntFGC", this.getFgColour(), this.getUseUlStyleFgColour());
		
		this.gridComponentXMLUtility.appendColourElement("HdFntBGC", this.getBgColour(), this.getUseUlStyleBgColour());		
		
		this.gridComponentXMLUtility.appendElement("HdHAlgn", this.getHeadingHorizAlignment(), this.getUseUlStyleHeadingHorizAlignment());
		this.gridComponentXMLUtility.appendElement("HdVAlgn", this.getHeadingVertAlignment(), this.getUseUlStyleHeadingVertAlignment());
		
		this.gridComponentXMLUtility.openElement("HdWd", this.getUseUlStyleHeadingWidth());
		this.gridComponentXMLUtility.appendElement("HdWdType", this.getHeadingWidthType());
		this.gridComponentXMLUtility.appendElement("HdWdVal", this.getHeadingWidthVal());
		this.gridComponentXMLUtility.closeElement("HdWd");
		
		this.gridComponentXMLUtility.openElement("HdHt", this.getUseUlStyleHeadingHeight());
		this.gridComponentXMLUtility.appendElement("HdHtType", this.getHeadingHeightType());
		this.gridComponentXMLUtility.appendElement("HdHtVal", this.getHeadingHeightVal());
		this.gridComponentXMLUtility.closeElement("HdHt");
		
		this.gridComponentXMLUtility.openElement("HdLnSp", this.getUseUlStyleHeadingLineSpacing());
		this.gridComponentXMLUtility.appendElement("HdLnSpType", this.getHeadingLineSpacingType());
		this.gridComponentXMLUtility.appendElement("HdLnSpVal", this.getHeadingLineSpacingVal());
		this.gridComponentXMLUtility.closeElement("HdLnSp");
		
		this.gridComponentXMLUtility.openElement("HdInds", this.getUseUlStyleHeadingIndents());
		this.gridComponentXMLUtility.appendElement("HdIndTp", this.getHeadingIndentTop());
		this.gridComponentXMLUtility.appendElement("HdIndBm", this.getHeadingIndentBottom());
		this.gridComponentXMLUtility.appendElement("HdIndLt", this.getHeadingIndentLeft());
		this.gridComponentXMLUtility.appendElement("HdIndRt", this.getHeadingIndentRight());
		this.gridComponentXMLUtility.closeElement("HdInds");
		
		this.gridComponentXMLUtility.openElement("HdBdrs", this.getUseUlStyleHeadingBorders());
		this.gridComponentXMLUtility.appendBorderElement("HdTBdr",  this.getHeadingBorderTop());
		this.gridComponentXMLUtility.appendBorderElement("HdBBdr",  this.getHeadingBorderBottom());
		this.gridComponentXMLUtility.appendBorderElement("HdLBdr",  this.getHeadingBorderLeft());
		this.gridComponentXMLUtility.appendBorderElement("HdRBdr",  this.getHeadingBorderRight());
		this.gridComponentXMLUtility.closeElement("HdBdrs");
		
		// As in the other overload, a null footnote leaves the Footnote wrapper empty.
		this.gridComponentXMLUtility.openElement("Footnote", this.getUseUlStyleFootnote());
	
		if (this.getFootnote() != null){
			this.gridComponentXMLUtility.appendCdataElement("FnTxt", this.getFootnote().getFootnoteText());
			this.gridComponentXMLUtility.appendElement("FnSymTyp", this.getFootnote().getFootnoteSymType());
			this.gridComponentXMLUtility.appendCdataElement("FnSym", this.getFootnote().getFootnoteSymbol());
			this.gridComponentXMLUtility.appendElement("FnPos", this.getFootnote().getFootnotePos());
			this.gridComponentXMLUtility.appendFontFaceElement("FnFntFace", this.getFootnote().getFootnoteFontFace());
			this.gridComponentXMLUtility.appendElement("FnFntSz", GridUtility.FONT_FORMATTER.format(this.getFootnote().getFootnoteFontSize()));
			this.gridComponentXMLUtility.appendFontStyleElement("FnFntStyl", this.getFootnote().getFootnoteFontStyle());
			this.gridComponentXMLUtility.appendColourElement("FnFntFGC", this.getFootnote().getFootnoteFontFGColour());
		
		}
		
		this.gridComponentXMLUtility.closeElement("Footnote");
		this.gridComponentXMLUtility.closeElement("PrcHd");
	}

	
	/*
	 * Writes a reduced preceding heading element holding only the show flag
	 * and the heading text.
	 */
	
	public void appendSmallXML(StringBuilder sbuf){
		
		// Unlike appendXML, the element is opened without sqNo and rfSqNo attributes, and only the
		// show and text flags go with their values.
		ComponentXMLUtility.openElement(sbuf, "PrcHd");
		ComponentXMLUtility.appendElement(sbuf, "ShwPrcHd", ComponentXMLUtility.getYN(this.getShowPrecedingHeading()), this.getUseUlStyleShowPrecedingHeading());
		ComponentXMLUtility.appendCdataElement(sbuf, "Hd", this.getHeadingText(), this.getUseUlStyleHeadingText());
		ComponentXMLUtility.closeElement(sbuf, "PrcHd");
		
	}
	
	/*
	 * Writes a reduced preceding heading element holding only the show flag
	 * and the heading text.
	 */
	
	public void appendSmallXML(){
		
		// The same reduced layout through gridComponentXMLUtility, with the show flag passed as a
		// boolean rather than through getYN.
		gridComponentXMLUtility.openElement("PrcHd");
		gridComponentXMLUtility.appendElement("ShwPrcHd", this.getShowPrecedingHeading(), this.getUseUlStyleShowPrecedingHeading());
		gridComponentXMLUtility.appendCdataElement("Hd", this.getHeadingText(), this.getUseUlStyleHeadingText());
		gridComponentXMLUtility.closeElement("PrcHd");
		
	}
	
	@Override
	public String getElementDescription(){
		// A fixed label with no values; the two-argument overload begins with the same words and
		// adds indents, font size, spacing and width.
		return "Preceding heading";
	}
	
	public String getElementDescription(String userLang, String strUserMeasurement){

		// Builds a one-line English summary. The unit text comes from strUserMeasurement: it is
		// lowercased, then a value starting with i becomes in, c becomes cm and p becomes pt, so
		// Inches gives in and an unknown unit stays lowercased. With the defaults and zero indents
		// the summary ends with font size 8.0pt, single line spacing, automatic width.
		String lineSpacingDescription = null;
		String widthDescription = null;
		// Throws NullPointerException when strUserMeasurement is null; the line spacing and width
		// types read below must also be non-null.
		String strUserMeasuremntTxt = strUserMeasurement.toLowerCase();

		// The three replacements run in order, each on the previous result; in, cm and pt never
		// match a later test for a different letter, so the first match stays.
		strUserMeasuremntTxt = strUserMeasuremntTxt.startsWith("i")?"in":strUserMeasuremntTxt;
		strUserMeasuremntTxt = strUserMeasuremntTxt.startsWith("c")?"cm":strUserMeasuremntTxt;
		strUserMeasuremntTxt = strUserMeasuremntTxt.startsWith("p")?"pt":strUserMeasuremntTxt;
		
		// The line spacing value is always formatted as points and suffixed pt, whatever the
		// user's unit.
		if (this.getHeadingLineSpacingType().equalsIgnoreCase("SINGLE")){
			lineSpacingDescription =  "single line spacing, ";
		}else{
			lineSpacingDescription = "line spacing " + VRMUtility.formatMeasurement(userLang, "Points", this.headingLineSpacingVal) + "pt, ";
		}

		// Only a FIXED width shows a number; other types print as their lowercased name, so
		// Automatic becomes automatic width.
		if (this.getHeadingWidthType().equalsIgnoreCase("FIXED")){
			widthDescription = "fixed width " + VRMUtility.formatMeasurement(userLang, strUserMeasurement, this.headingWidthVal) + strUserMeasuremntTxt;
		}else{
			widthDescription = this.getHeadingWidthType().toLowerCase() + " width";
		}
		
		// Each indent is formatted in the user's unit and followed by its short unit text.
		// headingFontSize is joined as a raw double, so 8 prints as 8.0 with no locale formatting.
		String strElementDescription = "Preceding heading: "
				+ "Indents " + VRMUtility.formatMeasurement(userLang, strUserMeasurement, this.headingIndentTop) + strUserMeasuremntTxt + " top, " + VRMUtility.formatMeasurement(userLang, strUserMeasurement, this.headingIndentBottom) + strUserMeasuremntTxt + " bottom, " + VRMUtility.formatMeasurement(userLang, strUserMeasurement, this.headingIndentLeft) + strUserMeasuremntTxt + " left, " + VRMUtility.formatMeasurement(userLang, strUserMeasurement, this.headingIndentRight) + strUserMeasuremntTxt + " right, "
				+ "font size " + this.headingFontSize + "pt, "
				+ lineSpacingDescription 
				+ widthDescription;
		
		return strElementDescription;
	}
	
	public String getElementDescriptionQuoted(String userLang, String strUserMeasurement) {
		// Returns the full description with its single quotes escaped by
		// VRMUtility.escapeSingleQuotes.
		return VRMUtility.escapeSingleQuotes(this.getElementDescription(userLang, strUserMeasurement));
	}

	@Override
	public void changeMeasurementUnit(String oldMeasurementUnit, String newMeasurementUnit) {
		
		// Converts width, height and the four indents, writing the fields directly and ignoring
		// the width and height types. The line spacing value and font size are not converted.
		this.headingWidthVal = VRMUtility.convertMeasurementUnit(oldMeasurementUnit, newMeasurementUnit, this.headingWidthVal, true);
		this.headingHeightVal = VRMUtility.convertMeasurementUnit(oldMeasurementUnit, newMeasurementUnit, this.headingHeightVal, true);
		this.headingIndentTop = VRMUtility.convertMeasurementUnit(oldMeasurementUnit, newMeasurementUnit, this.headingIndentTop, true);
		this.headingIndentBottom = VRMUtility.convertMeasurementUnit(oldMeasurementUnit, newMeasurementUnit, this.headingIndentBottom, true);
		this.headingIndentLeft = VRMUtility.convertMeasurementUnit(oldMeasurementUnit, newMeasurementUnit, this.headingIndentLeft, true);
		this.headingIndentRight = VRMUtility.convertMeasurementUnit(oldMeasurementUnit, newMeasurementUnit, this.headingIndentRight, true);
		
	}
	
	@Override
	public GridPrecedingHeading deepClone () {

		// The defaulting constructor's values are all overwritten below. A field added to this
		// class must also be added to this list, or the clone keeps the constructor default
		// instead of the source value.
		GridPrecedingHeading newGridPrecedingHeading = new GridPrecedingHeading();
		// deepCloneBase from the superclass runs first, on the new instance, before this class's
		// own fields are copied.
		deepCloneBase(newGridPrecedingHeading);
		
		newGridPrecedingHeading.useUlStyleShowPrecedingHeading = this.useUlStyleShowPrecedingHeading;
		newGridPrecedingHeading.useUlStyleHeadingText = this.useUlStyleHeadingText;
		newGridPrecedingHeading.useUlStyleHeadingFontFace = this.useUlStyleHeadingFontFace;
		newGridPrecedingHeading.useUlStyleHeadingFontSize = this.useUlStyleHeadingFontSize;
		newGridPrecedingHeading.useUlStyleHeadingFontStyle = this.useUlStyleHeadingFontStyle;
		newGridPrecedingHeading.useUlStyleHeadingFontCase = this.useUlStyleHeadingFontCase;
		newGridPrecedingHeading.useUlStyleFgColour = this.useUlStyleFgColour;
		newGridPrecedingHeading.useUlStyleBgColour = this.useUlStyleBgColour;
		newGridPrecedingHeading.useUlStyleHeadingHorizAlignment = this.useUlStyleHeadingHorizAlignment;
		newGridPrecedingHeading.useUlStyleHeadingVertAlignment = this.useUlStyleHeadingVertAlignment;
		newGridPrecedingHeading.useUlStyleHeadingWidth = this.useUlStyleHeadingWidth;
		newGridPrecedingHeading.useUlStyleHeadingHeight = this.useUlStyleHeadingHeight;
		newGridPrecedingHeading.useUlStyleHeadingLineSpacing = this.useUlStyleHeadingLineSpacing;
		newGridPrecedingHeading.useUlStyleHeadingIndents = this.useUlStyleHeadingIndents;
		newGridPrecedingHeading.useUlStyleHeadingBorders = this.useUlStyleHeadingBorders;
		newGridPrecedingHeading.useUlStyleFootnote = this.useUlStyleFootnote;
		newGridPrecedingHeading.showPrecedingHeading = this.showPrecedingHeading;
		newGridPrecedingHeading.headingText = this.headingText;
		// Nested font, colour, border and footnote objects are copied through their own deepClone,
		// with null kept as null, so the clone shares none of them; strings and primitives are
		// assigned directly.
		newGridPrecedingHeading.headingFontFace = this.headingFontFace != null?this.headingFontFace.deepClone():null;
		newGridPrecedingHeading.headingFontSize = this.headingFontSize;
		newGridPrecedingHeading.headingFontStyle = this.headingFontStyle != null?this.headingFontStyle.deepClone():null;
		newGridPrecedingHeading.headingFontCase = this.headingFontCase;
		newGridPrecedingHeading.fgColour = this.fgColour != null?this.fgColour.deepClone():null;
		newGridPrecedingHeading.bgColour = this.bgColour != null?this.bgColour.deepClone():null;
		newGridPrecedingHeading.headingHorizAlignment = this.headingHorizAlignment;
		newGridPrecedingHeading.headingVertAlignment = this.headingVertAlignment;
		newGridPrecedingHeading.headingWidthType = this.headingWidthType;
		newGridPrecedingHeading.headingWidthVal = this.headingWidthVal;
		newGridPrecedingHeading.headingHeightType = this.headingHeightType;
		newGridPrecedingHeading.headingHeightVal = this.headingHeightVal;
		newGridPrecedingHeading.headingLineSpacingType = this.headingLineSpacingType;
		newGridPrecedingHeading.headingLineSpacingVal = this.headingLineSpacingVal;
		newGridPrecedingHeading.headingIndentTop = this.headingIndentTop;
		newGridPrecedingHeading.headingIndentBottom = this.headingIndentBottom;
		newGridPrecedingHeading.headingIndentLeft = this.headingIndentLeft;
		newGridPrecedingHeading.headingIndentRight = this.headingIndentRight;
		newGridPrecedingHeading.headingBorderTop = this.headingBorderTop != null?this.headingBorderTop.deepClone():null;
		newGridPrecedingHeading.headingBorderBottom = this.headingBorderBottom != null?this.headingBorderBottom.deepClone():null;
		newGridPrecedingHeading.headingBorderLeft = this.headingBorderLeft != null?this.headingBorderLeft.deepClone():null;
		newGridPrecedingHeading.headingBorderRight = this.headingBorderRight != null?this.headingBorderRight.deepClone():null;
		newGridPrecedingHeading.footnote = this.footnote != null?this.footnote.deepClone():null;

		return newGridPrecedingHeading;
	}

	public String getSelBorderXML() {
		
		// Wraps each border's getSelectorXML output in Left, Right, Top and Bottom elements, the
		// shape setBordersFromSelXML parses back. All four borders must be non-null, which the
		// defaulting constructor ensures for new instances.
		StringBuilder sbuf = new StringBuilder();

		ComponentXMLUtility.openElement(sbuf, "Left");
		sbuf.append(this.getHeadingBorderLeft().getSelectorXML());
		ComponentXMLUtility.closeElement(sbuf, "Left");
		ComponentXMLUtility.openElement(sbuf, "Right");
		sbuf.append(this.getHeadingBorderRight().getSelectorXML());
		ComponentXMLUtility.closeElement(sbuf, "Right");
		ComponentXMLUtility.openElement(sbuf, "Top");
		sbuf.append(this.getHeadingBorderTop().getSelectorXML());
		ComponentXMLUtility.closeElement(sbuf, "Top");
		ComponentXMLUtility.openElement(sbuf, "Bottom");
		sbuf.append(this.getHeadingBorderBottom().getSelectorXML());
		ComponentXMLUtility.closeElement(sbuf, "Bottom");
		return sbuf.toString();
	}
	
	public void setBordersFromSelXML(String borderSelXML) {
		
		// Null or empty input leaves the borders unchanged. Otherwise all four tag pairs must be
		// present: a missing tag makes indexOf return -1, and substring then throws.
		if (borderSelXML != null && borderSelXML.length() > 0) {

			// The added numbers are the lengths of the opening tags with their angle brackets:
			// Left is 6, Right 7, Top 5 and Bottom 8. For a Left wrapper around abc at index 0,
			// the text runs from 6 up to the closing tag at 9, giving abc. The first occurrence of
			// each tag is used, so a border holding a same-named closing tag would be cut short.
			String strLeftBorderXML = borderSelXML.substring(borderSelXML.indexOf("<Left>") + 6, borderSelXML.indexOf("</Left>"));
			String strRightBorderXML = borderSelXML.substring(borderSelXML.indexOf("<Right>") + 7, borderSelXML.indexOf("</Right>"));
			String strTopBorderXML = borderSelXML.substring(borderSelXML.indexOf("<Top>") + 5, borderSelXML.indexOf("</Top>"));
			String strBottomBorderXML = borderSelXML.substring(borderSelXML.indexOf("<Bottom>") + 8, borderSelXML.indexOf("</Bottom>"));
	
			// New objects replace the old ones, so references to the previous borders held
			// elsewhere are not affected.
			this.setHeadingBorderLeft(new VRSBorderDefinition(strLeftBorderXML));
			this.setHeadingBorderRight(new VRSBorderDefinition(strRightBorderXML));
			this.setHeadingBorderTop(new VRSBorderDefinition(strTopBorderXML));
			this.setHeadingBorderBottom(new VRSBorderDefinition(strBottomBorderXML));
			
		}
		
	}
	
	public String getAttributesString() {
		// Builds a short code: the first letter of the horizontal alignment in upper case, then
		// the first letter of the vertical alignment in lower case, then B, i and u for bold,
		// italic and underlined. With the defaults Left and Centre and a bold style it gives LcB.
		// An empty alignment makes substring throw, and a null font style throws
		// NullPointerException.
		String attributes = this.headingHorizAlignment.toUpperCase().substring(0, 1);
		attributes += this.headingVertAlignment.toLowerCase().substring(0, 1);
		// The whole ternary is the right-hand side of +=, so each line appends either its letter
		// or nothing.
		attributes += this.headingFontStyle.getBold()?"B":"";
		attributes += this.headingFontStyle.getItalic()?"i":"";
		attributes += this.headingFontStyle.getUnderlined()?"u":"";
		
		return attributes;
		
	}

	@Override
	public void setUseULStyleFlags(boolean val) {
		
		// Sets all sixteen flags to val. A new flag field needs matching lines here, in
		// copyUseULStyleFlags, changesFromULValueExist, applyULStyle and deepClone to keep them in
		// step.
		this.setUseUlStyleBgColour(val);
		this.setUseUlStyleFgColour(val);
		this.setUseUlStyleFootnote(val);
		this.setUseUlStyleHeadingText(val);
		this.setUseUlStyleHeadingBorders(val);
		this.setUseUlStyleHeadingFontCase(val);
		this.setUseUlStyleHeadingFontFace(val);
		this.setUseUlStyleHeadingFontSize(val);
		this.setUseUlStyleHeadingFontStyle(val);
		this.setUseUlStyleHeadingHeight(val);
		this.setUseUlStyleHeadingHorizAlignment(val);
		this.setUseUlStyleHeadingIndents(val);
		this.setUseUlStyleHeadingLineSpacing(val);
		this.setUseUlStyleHeadingVertAlignment(val);
		this.setUseUlStyleHeadingWidth(val);
		this.setUseUlStyleShowPrecedingHeading(val);
		
	}
	
	@Override
	public void copyUseULStyleFlags(GridComponentElement sourceGridComponentElement) {
		
		// A source of any other type, or null, fails the instanceof test and leaves this heading's
		// flags unchanged.
		if (sourceGridComponentElement instanceof GridPrecedingHeading) {
			
			GridPrecedingHeading sourceGridPrecedingHeading = (GridPrecedingHeading) sourceGridComponentElement;
			
			this.setUseUlStyleBgColour(sourceGridPrecedingHeading.getUseUlStyleBgColour());
			this.setUseUlStyleFgColour(sourceGridPrecedingHeading.getUseUlStyleFgColour());
			this.setUseUlStyleFootnote(sourceGridPrecedingHeading.getUseUlStyleFootnote());
			this.setUseUlStyleHeadingText(sourceGridPrecedingHeading.getUseUlStyleHeadingText());
			this.setUseUlStyleHeadingBorders(sourceGridPrecedingHeading.getUseUlStyleHeadingBorders());
			this.setUseUlStyleHeadingFontCase(sourceGridPrecedingHeading.getUseUlStyleHeadingFontCase());
			this.setUseUlStyleHeadingFontFace(sourceGridPrecedingHeading.getUseUlStyleHeadingFontFace());
			this.setUseUlStyleHeadingFontSize(sourceGridPrecedingHeading.getUseUlStyleHeadingFontSize());
			this.setUseUlStyleHeadingFontStyle(sourceGridPrecedingHeading.getUseUlStyleHeadingFontStyle());
			this.setUseUlStyleHeadingHeight(sourceGridPrecedingHeading.getUseUlStyleHeadingHeight());
			this.setUseUlStyleHeadingHorizAlignment(sourceGridPrecedingHeading.getUseUlStyleHeadingHorizAlignment());
			this.setUseUlStyleHeadingIndents(sourceGridPrecedingHeading.getUseUlStyleHeadingIndents());
			this.setUseUlStyleHeadingLineSpacing(sourceGridPrecedingHeading.getUseUlStyleHeadingLineSpacing());
			this.setUseUlStyleHeadingVertAlignment(sourceGridPrecedingHeading.getUseUlStyleHeadingVertAlignment());
			this.setUseUlStyleHeadingWidth(sourceGridPrecedingHeading.getUseUlStyleHeadingWidth());
			this.setUseUlStyleShowPrecedingHeading(sourceGridPrecedingHeading.getUseUlStyleShowPrecedingHeading());
			
		}
		
	}

	@Override
	public boolean changesFromULValueExist(int iRefStyleDefnDefltFlg) {
		// Returns true as soon as any flag is false, meaning at least one group is set locally,
		// and returns false only when all sixteen are true. If only the footnote flag is false,
		// the chain stops at the third test and returns true.
		boolean changesExist = false;
		
		if (!this.getUseUlStyleBgColour()) {
			changesExist = true;
		} else if (!this.getUseUlStyleFgColour()) {
			changesExist = true;
		} else if (!this.getUseUlStyleFootnote()) {
			changesExist = true;
		} else if (!this.getUseUlStyleHeadingText()) {
			changesExist = true;
		} else if (!this.getUseUlStyleHeadingBorders()) {
			changesExist = true;
		} else if (!this.getUseUlStyleHeadingFontCase()) {
			changesExist = true;
		} else if (!this.getUseUlStyleHeadingFontFace()) {
			changesExist = true;
		} else if (!this.getUseUlStyleHeadingFontSize()) {
			changesExist = true;
		} else if (!this.getUseUlStyleHeadingFontStyle()) {
			changesExist = true;
		} else if (!this.getUseUlStyleHeadingHeight()) {
			changesExist = true;
		} else if (!this.getUseUlStyleHeadingHorizAlignment()) {
			changesExist = true;
		} else if (!this.getUseUlStyleHeadingIndents()) {
			changesExist = true;
		} else if (!this.getUseUlStyleHeadingLineSpacing()) {
			changesExist = true;
		} else if (!this.getUseUlStyleHeadingVertAlignment()) {
			changesExist = true;
		} else if (!this.getUseUlStyleHeadingWidth()) {
			changesExist = true;
		} else if (!this.getUseUlStyleShowPrecedingHeading()) {
			changesExist = true;
		}
		
		return changesExist;
		
	}
	
	@Override
	public void applyULStyle(GridComponentElement ulStyleElement) throws VermilionFatalException{
		
		// A style element of another type, or null, returns here with nothing changed. Otherwise
		// each flagged group is copied and unflagged groups are kept; the order of the copies does
		// not matter, since each touches only its own fields.
		if (!(ulStyleElement instanceof GridPrecedingHeading)){
			return;
		}
		
		GridPrecedingHeading gridPrecedingHeading = (GridPrecedingHeading)ulStyleElement;
		
		if (this.getUseUlStyleBgColour()){
			this.applyUlStyleBgColour(gridPrecedingHeading);
		}
		if (this.getUseUlStyleFgColour()){
			this.applyUlStyleFgColour(gridPrecedingHeading);
		}
		if (this.getUseUlStyleFootnote()){
			this.applyUlStyleFootnote(gridPrecedingHeading);
		}
		if (this.getUseUlStyleHeadingText()){
			this.applyUlStyleHeadingText(gridPrecedingHeading);
		}
		if (this.getUseUlStyleHeadingBorders()){
			this.applyUlStyleHeadingBorders(gridPrecedingHeading);
		}
		if (this.getUseUlStyleHeadingFontCase()){
			this.applyUlStyleHeadingFontCase(gridPrecedingHeading);
		}
		if (this.getUseUlStyleHeadingFontFace()){
			this.applyUlStyleHeadingFontFace(gridPrecedingHeading);
		}
		if (this.getUseUlStyleHeadingFontSize()){
			this.applyUlStyleHeadingFontSize(gridPrecedingHeading);
		}
		if (this.getUseUlStyleHeadingFontStyle()){
			this.applyUlStyleHeadingFontStyle(gridPrecedingHeading);
		}
		if (this.getUseUlStyleHeadingHeight()){
			this.applyUlStyleHeadingHeight(gridPrecedingHeading);
		}
		if (this.getUseUlStyleHeadingHorizAlignment()){
			this.applyUlStyleHeadingHorizAlignment(gridPrecedingHeading);
		}
		if (this.getUseUlStyleHeadingIndents()){
			this.applyUlStyleHeadingIndents(gridPrecedingHeading);
		}
		if (this.getUseUlStyleHeadingLineSpacing()){
			this.applyUlStyleHeadingLineSpacing(gridPrecedingHeading);
		}
		if (this.getUseUlStyleHeadingVertAlignment()){
			this.applyUlStyleHeadingVertAlignment(gridPrecedingHeading);
		}
		if (this.getUseUlStyleHeadingWidth()){
			this.applyUlStyleHeadingWidth(gridPrecedingHeading);
		}
		if (this.getUseUlStyleShowPrecedingHeading()){
			this.applyUlStyleShowPrecedingHeading(gridPrecedingHeading);
		}
		
	}

	public void getDifferences(List<CompImpactDiffData> differences,
			GridPrecedingHeading other, String type, String userUnit,
			boolean allDifferences, boolean sameNotInherited,
			GridPrecedingHeading orig) {

		// Adds CompImpactDiffData rows, all under this tab key. With sameNotInherited false, a row
		// is added for each group that differs from other; with it true, a row is added for each
		// group that is equal but whose flag on orig is false. orig is read only for its flags.
		// fgColour, bgColour, the width and height types, and other's font face are dereferenced
		// without checks, so they must be non-null.
		String tab = "widget.genhead.label";
		
		//do showPrecedingHeading
		if ((sameNotInherited == false && showPrecedingHeading != other.showPrecedingHeading) ||
			  (sameNotInherited == true && showPrecedingHeading == other.showPrecedingHeading && orig.useUlStyleShowPrecedingHeading == false)){
			differences.add(new CompImpactDiffData( type, tab, "widget.showprechead.label",
				ComponentImpactHelper.getCheckedState(showPrecedingHeading), ComponentImpactHelper.getCheckedState(other.showPrecedingHeading),
				sameNotInherited));
		}
		
		//Do Heading
		if ((sameNotInherited == false && headingText != null && !headingText.equals(other.headingText)) ||
			  (sameNotInherited == true && headingText != null && headingText.equals(other.headingText) && orig.useUlStyleHeadingText == false)){
			differences.add(new CompImpactDiffData( type, tab, "widget.head.label",
				headingText, other.headingText, sameNotInherited));
		}
		
		//footnote
		if (sameNotInherited == false){
			if (footnote != null && other.footnote == null){
				differences.add(new CompImpactDiffData(type,tab, "impact.heading.footnote",
						ComponentImpactHelper.PRESENT,ComponentImpactHelper.NOT_PRESENT));
			}else if (footnote == null && other.footnote != null){
				differences.add(new CompImpactDiffData(type,tab, "impact.heading.footnote",
						ComponentImpactHelper.NOT_PRESENT,ComponentImpactHelper.PRESENT));
			}
		}
		
		//Do Font Case
		if ((sameNotInherited == false && headingFontCase != null && !headingFontCase.equals(other.headingFontCase)) ||
			  (sameNotInherited == true && headingFontCase != null && headingFontCase.equals(other.headingFontCase) && orig.useUlStyleHeadingFontCase == false)){
			differences.add(new CompImpactDiffData(type, tab, "widget.prhead.changecase.label",
				ComponentImpactHelper.getCase(headingFontCase), ComponentImpactHelper.getCase(other.headingFontCase), sameNotInherited));
		}
			
		//Do Font
		if ((sameNotInherited == false && headingFontFace!= null && !headingFontFace.getFontName().equals(other.headingFontFace.getFontName())) ||
			  (sameNotInherited == true && headingFontFace!= null && headingFontFace.equals(other.headingFontFace) && orig.useUlStyleHeadingFontFace == false)){
			differences.add(new CompImpactDiffData(type, tab, "widget.prhead.font.label",
				headingFontFace.getFontName(), other.headingFontFace.getFontName(), sameNotInherited));
		}
		
		//Do font size
		if ((sameNotInherited == false && headingFontSize != other.headingFontSize) ||
			  (sameNotInherited == true && headingFontSize == other.headingFontSize  && orig.useUlStyleHeadingFontSize == false)){
			differences.add(new CompImpactDiffData(type, tab, "widget.prhead.font.size",
				headingFontSize+"", other.headingFontSize+"", sameNotInherited));
		}
		
		//do style
		String fontStyle = ComponentImpactHelper.getFontStyles(headingFontStyle);
		String fontStyleOther = ComponentImpactHelper.getFontStyles(other.getHeadingFontStyle());
		if ((sameNotInherited == false && fontStyle != null && !fontStyle.equals(fontStyleOther)) ||
			  (sameNotInherited == true && fontStyle != null && fontStyle.equals(fontStyleOther) && orig.useUlStyleHeadingFontStyle == false)){
			differences.add(new CompImpactDiffData(type, tab, "widget.prhead.font.style",
				fontStyle, fontStyleOther, sameNotInherited));
		}
					
		//do font fg colour
		String color = fgColour.getColorAsText();
		String colorOther = other.fgColour.getColorAsText();
		if ((sameNotInherited == false && color != null && !color.equals(colorOther)) ||
			  (sameNotInherited == true && color != null && color.equals(colorOther) && orig.useUlStyleFgColour == false)){
			differences.add(new CompImpactDiffData(type, tab, "widget.prhead.fontforegnd.label",
				color, colorOther, sameNotInherited));
		}
		
		//do font bg colour
		String bgcolour = bgColour.getColorAsText();
		String bgcolourOther = other.bgColour.getColorAsText();
		if ((sameNotInherited == false && bgcolour != null && !bgcolour.equals(bgcolourOther)) ||
			  (sameNotInherited == true && bgcolour != null && bgcolour.equals(bgcolourOther) && orig.useUlStyleBgColour == false)){
			differences.add(new CompImpactDiffData(type, tab, "widget.prhead.fontbackgnd.label",
				bgcolour, bgcolourOther, sameNotInherited));
		}
	
		//do h align
		if ((sameNotInherited == false && headingHorizAlignment != null && !headingHorizAlignment.equals(other.headingHorizAlignment)) ||
			  (sameNotInherited == true && headingHorizAlignment != null && headingHorizAlignment.equals(other.headingHorizAlignment) && orig.useUlStyleHeadingHorizAlignment == false)){
			differences.add(new CompImpactDiffData(type, tab, "widget.prhead.halign.label",
				headingHorizAlignment, other.headingHorizAlignment+"", sameNotInherited));
		}
		
		//do v align
		if ((sameNotInherited == false && headingVertAlignment != null && !headingVertAlignment.equals(other.headingVertAlignment)) ||
			  (sameNotInherited == true && headingVertAlignment != null && headingVertAlignment.equals(other.headingVertAlignment) && orig.useUlStyleHeadingVertAlignment == false)){
			differences.add(new CompImpactDiffData(type, tab, "widget.prhead.valign.label",
				headingVertAlignment, other.headingVertAlignment+"", sameNotInherited));
		}
		
		//do width
		if ((sameNotInherited == false && (!headingWidthType.equals(other.headingWidthType) || headingWidthVal != other.headingWidthVal)) ||
		  (sameNotInherited == true && (headingWidthType.equals(other.headingWidthType) && headingWidthVal == other.headingWidthVal) && orig.useUlStyleHeadingWidth == false)){
			String width = headingWidthType+", "+ComponentImpactHelper.getMeasurementFromTwips(userUnit, headingWidthVal);
			String widthOther = other.headingWidthType+", "+ComponentImpactHelper.getMeasurementFromTwips(userUnit, other.headingWidthVal);
			differences.add(new CompImpactDiffData(type, tab, "widget.prhead.width.label",
				width, widthOther, sameNotInherited));
		}
		
		//do height
		if ((sameNotInherited == false && (!headingHeightType.equals(other.headingHeightType) || headingHeightVal != other.headingHeightVal)) ||
			  (sameNotInherited == true && (headingHeightType.equals(other.headingHeightType) && headingHeightVal == other.headingHeightVal) && orig.useUlStyleHeadingHeight == false)){
			String height = headingHeightType+", "+ComponentImpactHelper.getMeasurementFromTwips(userUnit, headingHeightVal);
			String heightOther = other.headingHeightType+", "+ComponentImpactHelper.getMeasurementFromTwips(userUnit, other.headingHeightVal);
			differences.add(new CompImpactDiffData(type, tab, "widget.prhead.height.label",
				height, heightOther, sameNotInherited));
		}
		
		
		//do line spacing
		String lineSpacing =  headingLineSpacingType + ", " + headingLineSpacingVal + ComponentImpactHelper.PT;
		String lineSpacingOther = other.headingLineSpacingType + ", " + other.headingLineSpacingVal  + ComponentImpactHelper.PT;
		if ((sameNotInherited == false && !lineSpacing.equals(lineSpacingOther)) ||
			  (sameNotInherited == true && lineSpacing.equals(lineSpacingOther) && orig.useUlStyleHeadingLineSpacing == false)){
			differences.add(new CompImpactDiffData(type, tab, "widget.prhead.linespacing.label",
				lineSpacing, lineSpacingOther, sameNotInherited));
		}
		
		//do indents
		if ((sameNotInherited == false && headingIndentTop != other.headingIndentTop) ||
			  (sameNotInherited == true && headingIndentTop == other.headingIndentTop && orig.useUlStyleHeadingIndents == false) ||
			(sameNotInherited == false && headingIndentBottom != other.headingIndentBottom) ||
			  (sameNotInherited == true && headingIndentBottom == other.headingIndentBottom && orig.useUlStyleHeadingIndents == false) ||
			(sameNotInherited == false && headingIndentLeft != other.headingIndentLeft) ||
			  (sameNotInherited == true && headingIndentLeft == other.headingIndentLeft && orig.useUlStyleHeadingIndents == false) ||
			(sameNotInherited == false && headingIndentRight != other.headingIndentRight) ||
			  (sameNotInherited == true && headingIndentRight == other.headingIndentRight && orig.useUlStyleHeadingIndents == false)){
			
			// Both sides are summarized by ComponentImpactHelper.getGridIndents in userUnit;
			// indentsOrig holds other's values, not orig's.
			String indents = ComponentImpactHelper.getGridIndents(userUnit, headingIndentTop, headingIndentBottom, headingIndentLeft, headingIndentRight);
			String indentsOrig = ComponentImpactHelper.getGridIndents(userUnit, other.headingIndentTop, other.headingIndentBottom, other.headingIndentLeft, other.headingIndentRight);
			differences.add(new CompImpactDiffData(type, tab, "widget.prhead.indents.label",
				indents, indentsOrig, sameNotInherited));
		}
		
		//do borders
		String borders = ComponentImpactHelper.getBordersAsText(headingBorderTop, headingBorderBottom, headingBorderLeft, headingBorderRight, true, true, true, true);
		String bordersOther = ComponentImpactHelper.getBordersAsText(other.headingBorderTop, other.headingBorderBottom, other.headingBorderLeft, other.headingBorderRight, true, true, true, true);
		if ((sameNotInherited == false && !borders.equals(bordersOther)) ||
			  (sameNotInherited == true && borders.equals(bordersOther) && orig.useUlStyleHeadingBorders == false)){
			differences.add(new CompImpactDiffData(type, tab, "widget.prhead.borders.label",
				borders, bordersOther, sameNotInherited));
		}
			
	}
	
}
