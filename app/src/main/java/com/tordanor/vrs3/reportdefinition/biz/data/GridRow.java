/*
 * Holds the layout settings of one report grid row: its type, group level, font colours, height,
 * borders, spacing and hide rules. It converts these settings to and from several text forms. Each
 * style property has a matching use-UL-style flag. applyULStyle copies from another GridRow only
 * the properties whose flag is set, and changesFromULValueExist reports whether any flag is off.
 * Two appendXML overloads write the row as a Row element, selector-XML methods give round trips
 * for borders and colour lists, and getDifferences compares two rows property by property into
 * CompImpactDiffData entries.
 */
package com.tordanor.vrs3.reportdefinition.biz.data;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.util.ComponentXMLUtility;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.VRSStringBuilder;
import com.tordanor.vrs3.reportdefinition.util.ComponentImpactHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Serializable and Cloneable, but the copying shown here goes through deepClone, which builds a
 * fresh row, copies every field and clones the colours and borders.
 */
public class GridRow extends GridComponentElement implements Serializable, Cloneable
{
	private static final long serialVersionUID = 1L;
	/**
	 * Written as the row attribute of the Row element by both appendXML overloads.
	 */
	private int rowNum;
	/**
	 * Written only when above zero. Group header and group total rows write it as gLvlRow, and
	 * every other type writes it as rec.
	 */
	private int recordNum;
	/**
	 * Written as grpChgLvl only when above zero.
	 */
	private int groupChangeLevel;
	
	/**
	 * When a useUlStyle flag is true, applyULStyle overwrites the matching property below with the
	 * value from the UL style row. setUseULStyleFlags sets all twelve flags together, and
	 * copyUseULStyleFlags copies them together.
	 */
	private boolean useUlStyleRowFontFGColours;
	private boolean useUlStyleRowFontBGColours;
	private boolean useUlStyleRowHeight;
	private boolean useUlStyleRowBorders;
	private boolean useUlStyleRowSpacingAboveCell;
	private boolean useUlStyleRowSpacingBelowCell;
	private boolean useUlStyleSpacingBetweenRows;
	private boolean useUlStyleHideIfEmpty;
	private boolean useUlStyleHideIfGridPt1;
	private boolean useUlStyleHideIfNotGridPt1;
	private boolean useUlStyleHideIfPgTop;
	private boolean useUlStyleHideIfNotPgTop;
	
	/**
	 * Compared against Header, GroupHeader, Data, GroupTotal and Total. The description, XML and
	 * difference methods call equals on it, so they need it set first.
	 */
	private String rowType;
	/**
	 * Shown in the Group n Header and Group n Total descriptions, and written as RwGrpLvl only
	 * when above zero.
	 */
	private int groupLevel;
	/**
	 * Ordered lists. The getters hand out unmodifiable views, and the remove-all methods replace
	 * the list object instead of clearing it, so a view taken earlier keeps showing the old
	 * contents.
	 */
	private ArrayList<VRSColour> rowFontFGColours = new ArrayList<VRSColour>();
	private ArrayList<VRSColour> rowFontBGColours = new ArrayList<VRSColour>();
	/**
	 * When true, descriptions and difference text show automatic height and ignore rowHeightFixed.
	 * The fixed value is still written to XML and converted by changeMeasurementUnit.
	 */
	private boolean rowAutoHeight;
	private double rowHeightFixed;
	private VRSBorderDefinition rowTopBorder;
	private VRSBorderDefinition rowBottomBorder;
	private double rowSpacingAboveCell;
	private double rowSpacingBelowCell;
	private double spacingBetweenRows;
	/**
	 * In XML and descriptions, Header rows use the two GridPt1 flags and hideIfNotPgTop, while
	 * GroupHeader rows use the two PgTop flags. getDifferences compares all four flags for both
	 * types.
	 */
	private boolean hideIfEmpty;
	private boolean hideIfGridPt1;
	private boolean hideIfNotGridPt1;
	private boolean hideIfPgTop;
	private boolean hideIfNotPgTop;
	
	/**
	 * Same as GridRow(true), so a plain new row starts with one default foreground colour, one
	 * white background colour, automatic height and default top and bottom borders.
	 */
	public GridRow() 
	{
		this(true);
	}
	
	/**
	 * With setDefaults false, the colour lists stay empty and both borders stay null.
	 * getSelBorderXML and deepClone read the borders, so such a row needs its borders set before
	 * those calls.
	 */
	public GridRow(boolean setDefaults) 
	{
		super();

		if (setDefaults)
		{
			// The single-colour setters replace the lists, so after these two lines each list
			// holds exactly one colour.
			setRowFontFGColour(new VRSColour(setDefaults));
			setRowFontBGColour(new VRSColour(setDefaults));
			// Reads back the colour just added and sets its R, G and B to 255, which makes it
			// white. Index 0 exists because setRowFontBGColour left exactly one entry.
			VRSColour bgColour = getRowFontBGColours().get(0);
			bgColour.setR((short)255);
			bgColour.setG((short)255);
			bgColour.setB((short)255);
			setRowAutoHeight(true);
			setRowTopBorder(new VRSBorderDefinition(setDefaults));
			setRowBottomBorder(new VRSBorderDefinition(setDefaults));
		}
	}

	public int getRowNum() {return rowNum;}
	public int getRecordNum() {return recordNum;}
	public int getGroupChangeLevel() {return groupChangeLevel;}
	public int getGroupLevel() {return groupLevel;}
	public boolean getRowAutoHeight() {return rowAutoHeight;}
	public VRSBorderDefinition getRowBottomBorder() {return rowBottomBorder;}
	/**
	 * This method returns an unmodifiable view of the row's font BG colours. If you wish to modify the contents of 
	 * the returned collection, use the remove* and add* methods defined by this class.
	 */
	public List<VRSColour> getRowFontBGColours() { return Collections.unmodifiableList(rowFontBGColours); }
	/**
	 * This method returns an unmodifiable view of the row's font FG colours. If you wish to modify the contents of 
	 * the returned collection, use the remove* and add* methods defined by this class.
	 */
	public List<VRSColour> getRowFontFGColours() { return Collections.unmodifiableList(rowFontFGColours); }
	public double getRowHeightFixed() {return rowHeightFixed;}
	public double getRowSpacingAboveCell() {return rowSpacingAboveCell;}
	public double getRowSpacingBelowCell() {return rowSpacingBelowCell;}
	public VRSBorderDefinition getRowTopBorder() {return rowTopBorder;}
	public String getRowType() {return rowType;}
	/**
	 * Maps the stored type code to display text and puts groupLevel into the group variants. For
	 * example, GroupTotal with level 2 returns Group 2 Total, and an unknown code is returned
	 * unchanged.
	 */
	public String getRowTypeDescription()
	{
		if (rowType.equals("Header"))
			return "Header";
		else if (rowType.equals("GroupHeader"))
			return "Group "+groupLevel+" Header";
		else if (rowType.equals("Data"))
			return "Data";
		else if (rowType.equals("GroupTotal"))
			return "Group "+groupLevel+" Total";
		else if (rowType.equals("Total"))
			return "Total";
		else
			return rowType;
	}
	public double getSpacingBetweenRows() {return spacingBetweenRows;}
	public boolean getHideIfEmpty() {return hideIfEmpty;}
	public boolean getHideIfGridPt1() {return hideIfGridPt1;}
	public boolean getHideIfNotGridPt1() {return hideIfNotGridPt1;}
	public boolean getHideIfPgTop() {return hideIfPgTop;}
	public boolean getHideIfNotPgTop() {return hideIfNotPgTop;}

	public boolean getUseUlStyleRowBorders() { return useUlStyleRowBorders; }
	public boolean getUseUlStyleRowFontBGColours() { return useUlStyleRowFontBGColours; }
	public boolean getUseUlStyleRowFontFGColours() { return useUlStyleRowFontFGColours; }
	public boolean getUseUlStyleRowHeight() { return useUlStyleRowHeight; }
	public boolean getUseUlStyleRowSpacingAboveCell() { return useUlStyleRowSpacingAboveCell; }
	public boolean getUseUlStyleRowSpacingBelowCell() { return useUlStyleRowSpacingBelowCell; }
	public boolean getUseUlStyleSpacingBetweenRows() { return useUlStyleSpacingBetweenRows; }
	public boolean getUseUlStyleHideIfEmpty() { return useUlStyleHideIfEmpty; }
	public boolean getUseUlStyleHideIfGridPt1() { return useUlStyleHideIfGridPt1; }
	public boolean getUseUlStyleHideIfNotGridPt1() { return useUlStyleHideIfNotGridPt1; }
	public boolean getUseUlStyleHideIfPgTop() { return useUlStyleHideIfPgTop; }
	public boolean getUseUlStyleHideIfNotPgTop() { return useUlStyleHideIfNotPgTop; }
	
	public void setRowNum(int rowNum) { this.rowNum = rowNum; }
	public void setRecordNum(int recordNum) { this.recordNum = recordNum; }
	public void setGroupChangeLevel(int groupChangeLevel) { this.groupChangeLevel = groupChangeLevel; }
	public void setGroupLevel(int groupLevel) {this.groupLevel = groupLevel;}
	public void setRowAutoHeight(boolean rowAutoHeight) {this.rowAutoHeight = rowAutoHeight;}
	public void setRowBottomBorder(VRSBorderDefinition rowBottomBorder) {this.rowBottomBorder = rowBottomBorder;}
	/**
	 * Appends to the end, so colours keep the order in which they were added, and duplicates are
	 * allowed.
	 */
	public void addRowFontBGColour(VRSColour rowFontBGColour) { this.rowFontBGColours.add(rowFontBGColour); }
	/**
	 * Convenience method for replacing the colours with a single colour.
	 * @param rowFontBGColour
	 */
	public void setRowFontBGColour(VRSColour rowFontBGColour) { 
		// Clearing first means the list ends up holding exactly this one colour, even if it held
		// several before.
		removeRowFontBGColours();
		addRowFontBGColour(rowFontBGColour);
	}
	public void addRowFontFGColour(VRSColour rowFontFGColour) { this.rowFontFGColours.add(rowFontFGColour); }
	/**
	 * Convenience method for replacing the colours with a single colour.
	 * @param rowFontFGColour
	 */
	public void setRowFontFGColour(VRSColour rowFontFGColour) { 
		removeRowFontFGColours();
		addRowFontFGColour(rowFontFGColour);
	}
	/**
	 * List.remove(Object) drops only the first element equal to the argument and does nothing if
	 * none matches.
	 */
	public void removeRowFontBGColour(VRSColour rowFontBGColour) { this.rowFontBGColours.remove(rowFontBGColour); }
	/**
	 * Assigns a new list instead of clearing the old one, so views returned earlier by
	 * getRowFontBGColours still show the old colours.
	 */
	public void removeRowFontBGColours() { this.rowFontBGColours = new ArrayList<VRSColour>(); }
	public void removeRowFontFGColour(VRSColour rowFontFGColour) { this.rowFontFGColours.remove(rowFontFGColour); }
	public void removeRowFontFGColours() { this.rowFontFGColours = new ArrayList<VRSColour>(); }
	public void setRowHeightFixed(double rowHeightFixed) {this.rowHeightFixed = rowHeightFixed;}
	public void setRowSpacingAboveCell(double rowSpacingAboveCell) {this.rowSpacingAboveCell = rowSpacingAboveCell;}
	public void setRowSpacingBelowCell(double rowSpacingBelowCell) {this.rowSpacingBelowCell = rowSpacingBelowCell;}
	public void setRowTopBorder(VRSBorderDefinition rowTopBorder) {this.rowTopBorder = rowTopBorder;}
	public void setRowType(String rowType) {this.rowType = rowType;}
	public void setSpacingBetweenRows(double spacingBetweenRows) {this.spacingBetweenRows = spacingBetweenRows;}
	public void setHideIfEmpty(boolean hideIfEmpty) {this.hideIfEmpty = hideIfEmpty;}
	public void setHideIfGridPt1(boolean hideIfGridPt1) {this.hideIfGridPt1 = hideIfGridPt1;}
	public void setHideIfNotGridPt1(boolean hideIfNotGridPt1) {this.hideIfNotGridPt1 = hideIfNotGridPt1;}
	public void setHideIfPgTop(boolean hideIfPgTop) {this.hideIfPgTop = hideIfPgTop;}
	public void setHideIfNotPgTop(boolean hideIfNotPgTop) {this.hideIfNotPgTop = hideIfNotPgTop;}

	public void setUseUlStyleRowBorders(boolean useUlStyleRowBorders) { this.useUlStyleRowBorders = useUlStyleRowBorders; }
	public void setUseUlStyleRowFontBGColours(boolean useUlStyleRowFontBGColours) { this.useUlStyleRowFontBGColours = useUlStyleRowFontBGColours; }
	public void setUseUlStyleRowFontFGColours(boolean useUlStyleRowFontFGColours) { this.useUlStyleRowFontFGColours = useUlStyleRowFontFGColours; }
	public void setUseUlStyleRowHeight(boolean useUlStyleRowHeight) { this.useUlStyleRowHeight = useUlStyleRowHeight; }
	public void setUseUlStyleRowSpacingAboveCell(boolean useUlStyleRowSpacingAboveCell) { this.useUlStyleRowSpacingAboveCell = useUlStyleRowSpacingAboveCell; }
	public void setUseUlStyleRowSpacingBelowCell(boolean useUlStyleRowSpacingBelowCell) { this.useUlStyleRowSpacingBelowCell = useUlStyleRowSpacingBelowCell; }
	public void setUseUlStyleSpacingBetweenRows(boolean useUlStyleSpacingBetweenRows) { this.useUlStyleSpacingBetweenRows = useUlStyleSpacingBetweenRows; }
	public void setUseUlStyleHideIfEmpty(boolean useUlStyleHideIfEmpty) { this.useUlStyleHideIfEmpty = useUlStyleHideIfEmpty; }
	public void setUseUlStyleHideIfGridPt1(boolean useUlStyleHideIfGridPt1) { this.useUlStyleHideIfGridPt1 = useUlStyleHideIfGridPt1; }
	public void setUseUlStyleHideIfNotGridPt1(boolean useUlStyleHideIfNotGridPt1) { this.useUlStyleHideIfNotGridPt1 = useUlStyleHideIfNotGridPt1; }
	public void setUseUlStyleHideIfPgTop(boolean useUlStyleHideIfPgTop) { this.useUlStyleHideIfPgTop = useUlStyleHideIfPgTop; }
	public void setUseUlStyleHideIfNotPgTop(boolean useUlStyleHideIfNotPgTop) { this.useUlStyleHideIfNotPgTop = useUlStyleHideIfNotPgTop; }
	
	/**
	 * Empties this row's list, then adds the UL row's colour objects. The two rows end up sharing
	 * the same VRSColour instances in separate lists. The argument must be a GridRow, or the cast
	 * throws ClassCastException.
	 */
	public void applyUlStyleRowFontFGColours(GridComponentElement ulStyleElement)
	{
		removeRowFontFGColours();
		List<VRSColour> ulStyleColours = ((GridRow)ulStyleElement).getRowFontFGColours();
		for (VRSColour vrsColour : ulStyleColours) addRowFontFGColour(vrsColour);
	}
	public void applyUlStyleRowFontBGColours(GridComponentElement ulStyleElement)
	{
		removeRowFontBGColours();
		List<VRSColour> ulStyleColours = ((GridRow)ulStyleElement).getRowFontBGColours();
		for (VRSColour vrsColour : ulStyleColours) addRowFontBGColour(vrsColour);
	}
	/**
	 * Copies both the auto flag and the fixed value, so if this row later switches back to fixed
	 * height, it uses the UL row's fixed value.
	 */
	public void applyUlStyleRowHeight(GridComponentElement ulStyleElement)
	{
		setRowAutoHeight(((GridRow)ulStyleElement).getRowAutoHeight());
		setRowHeightFixed(((GridRow)ulStyleElement).getRowHeightFixed());
	}
	/**
	 * Assigns the UL row's border objects themselves, so afterwards both rows refer to the same
	 * top and bottom VRSBorderDefinition instances.
	 */
	public void applyUlStyleRowBorders(GridComponentElement ulStyleElement)
	{
		setRowTopBorder(((GridRow)ulStyleElement).getRowTopBorder());
		setRowBottomBorder(((GridRow)ulStyleElement).getRowBottomBorder());
	}
	/**
	 * Each single-value apply method copies one field through a GridRow cast. Callers other than
	 * applyULStyle must pass a GridRow.
	 */
	public void applyUlStyleRowSpacingAboveCell(GridComponentElement ulStyleElement)
	{
		setRowSpacingAboveCell(((GridRow)ulStyleElement).getRowSpacingAboveCell());
	}
	public void applyUlStyleRowSpacingBelowCell(GridComponentElement ulStyleElement)
	{
		setRowSpacingBelowCell(((GridRow)ulStyleElement).getRowSpacingBelowCell());
	}
	public void applyUlStyleSpacingBetweenRows(GridComponentElement ulStyleElement)
	{
		setSpacingBetweenRows(((GridRow)ulStyleElement).getSpacingBetweenRows());
	}
	public void applyUlStyleHideIfEmpty(GridComponentElement ulStyleElement)
	{
		setHideIfEmpty(((GridRow)ulStyleElement).getHideIfEmpty());
	}
	public void applyUlStyleHideIfGridPt1(GridComponentElement ulStyleElement)
	{
		setHideIfGridPt1(((GridRow)ulStyleElement).getHideIfGridPt1());
	}
	public void applyUlStyleHideIfNotGridPt1(GridComponentElement ulStyleElement)
	{
		setHideIfNotGridPt1(((GridRow)ulStyleElement).getHideIfNotGridPt1());
	}
	public void applyUlStyleHideIfPgTop(GridComponentElement ulStyleElement)
	{
		setHideIfPgTop(((GridRow)ulStyleElement).getHideIfPgTop());
	}
	public void applyUlStyleHideIfNotPgTop(GridComponentElement ulStyleElement)
	{
		setHideIfNotPgTop(((GridRow)ulStyleElement).getHideIfNotPgTop());
	}
	
	/**
	 * Builds the border selector string as Top and Bottom elements, each wrapping that border's
	 * own selector XML. setBordersFromSelXML reads back exactly this shape. Both borders must be
	 * non-null.
	 */
	public String getSelBorderXML()
	{
		StringBuilder sbuf = new StringBuilder();
		
		ComponentXMLUtility.openElement(sbuf, "Top");
		sbuf.append(getRowTopBorder().getSelectorXML());
		ComponentXMLUtility.closeElement(sbuf, "Top");
		
		ComponentXMLUtility.openElement(sbuf, "Bottom");
		sbuf.append(getRowBottomBorder().getSelectorXML());
		ComponentXMLUtility.closeElement(sbuf, "Bottom");
		
		return sbuf.toString();
	}

	/**
	 * Null or empty input leaves both borders unchanged. Otherwise it cuts out the text between
	 * the first Top tags and between the first Bottom tags, where 5 and 8 are the lengths of <Top>
	 * and <Bottom>. Each piece is parsed into a new VRSBorderDefinition.
	 */
	public void setBordersFromSelXML(String borderSelXML)
	{
		if (borderSelXML != null && borderSelXML.length() > 0)
		{
			String strTopBorderXML = borderSelXML.substring(borderSelXML.indexOf("<Top>")+5, borderSelXML.indexOf("</Top>"));
			String strBottomBorderXML = borderSelXML.substring(borderSelXML.indexOf("<Bottom>")+8, borderSelXML.indexOf("</Bottom>"));
			
			setRowTopBorder(new VRSBorderDefinition(strTopBorderXML));
			setRowBottomBorder(new VRSBorderDefinition(strBottomBorderXML));
		}
	}
	
	/**
	 * Concatenates each background colour's selector XML in list order with no wrapper, so an
	 * empty list yields an empty string. setBGColoursFromSelXML parses this form back.
	 */
	public String getSelBGColoursXML()
	{
		StringBuilder sbuf = new StringBuilder();
		if (getRowFontBGColours().size() > 0)
		{
			Iterator<VRSColour> colourIt = getRowFontBGColours().iterator();
			VRSColour colour;
			while (colourIt.hasNext()) {
				colour = colourIt.next();
				sbuf.append(colour.getSelectorXML());
			}
		}
		
		return sbuf.toString();
	}

	/**
	 * Null or empty input leaves the list untouched. Any other input clears the list first, so
	 * text with no Color element leaves the row with no background colours.
	 */
	public void setBGColoursFromSelXML(String colourSelXML)
	{
		if (colourSelXML != null && colourSelXML.length() > 0)
		{
			removeRowFontBGColours();
			int fromIdx = 0, startIdx = 0, endIdx = 0;
			String strColourXML;
			
			// Worked example: for <Color>A</Color><Color>B</Color>, the first pass finds start 0
			// and end 8 and takes substring(0,16). The next search from 8 finds start 16 and end
			// 24 and takes substring(16,32). The search from 24 then returns -1 and the loop ends.
			// A negative fromIndex in indexOf is treated as 0, so the startIdx test is what stops
			// the loop.
			while (startIdx >= 0 && endIdx >= 0)
			{
				startIdx = colourSelXML.indexOf("<Color>", fromIdx);
				endIdx = colourSelXML.indexOf("</Color>", startIdx);
				
				if (startIdx >= 0 && endIdx >= 0)
				{
					// Adding 8, the length of </Color>, keeps the closing tag in the piece handed
					// to the VRSColour constructor.
					strColourXML = colourSelXML.substring(startIdx, endIdx+8);
					addRowFontBGColour(new VRSColour(strColourXML));
					// The next search starts at the closing tag just used, which cannot match
					// <Color>, so each element is read only once.
					fromIdx = endIdx;
				}
			}
			
		}
	}
	
	/**
	 * Same shape as getSelBGColoursXML, applied to the foreground list.
	 */
	public String getSelFGColoursXML()
	{
		StringBuilder sbuf = new StringBuilder();
		if (getRowFontFGColours().size() > 0)
		{
			Iterator<VRSColour> colourIt = getRowFontFGColours().iterator();
			VRSColour colour;
			while (colourIt.hasNext()) {
				colour = colourIt.next();
				sbuf.append(colour.getSelectorXML());
			}
		}
		
		return sbuf.toString();
	}

	/**
	 * Mirror of setBGColoursFromSelXML for foreground colours, with the same behaviour for null,
	 * empty and no-match input.
	 */
	public void setFGColoursFromSelXML(String colourSelXML)
	{
		if (colourSelXML != null && colourSelXML.length() > 0)
		{
			removeRowFontFGColours();
			int fromIdx = 0, startIdx = 0, endIdx = 0;
			String strColourXML;
			
			while (startIdx >= 0 && endIdx >= 0)
			{
				startIdx = colourSelXML.indexOf("<Color>", fromIdx);
				endIdx = colourSelXML.indexOf("</Color>", startIdx);
				
				if (startIdx >= 0 && endIdx >= 0)
				{
					strColourXML = colourSelXML.substring(startIdx, endIdx+8);
					addRowFontFGColour(new VRSColour(strColourXML));
					fromIdx = endIdx;
				}
			}
		}
	}
	
	/**
	 * Writes the Row element into sbuf. The attributes come first: row, then rec or gLvlRow, then
	 * grpChgLvl, and with originalStyle the sequence numbers. Child elements give the type, the
	 * type-specific hide flags and the group level. Style elements follow only when originalStyle
	 * is true. Colours and borders are written as their positions in colourList and borderList,
	 * not inline, so a reader needs the same lists to resolve them.
	 */
	@Override
	public void appendXML(StringBuilder sbuf, List<VRSColour> colourList, List<VRSFontFace> fontFaceList, List<VRSFontStyle> fontStyleList, List<VRSBorderDefinition> borderList, boolean originalStyle)
	{
		ComponentXMLUtility.beginTag(sbuf, "Row");
		ComponentXMLUtility.addAttribute(sbuf, "row", Integer.toString(getRowNum()));
		// A record number of zero or below is left out entirely.
		if (getRecordNum() > 0)
		{
			if (!getRowType().equals("GroupHeader") && !getRowType().equals("GroupTotal"))
				ComponentXMLUtility.addAttribute(sbuf, "rec", Integer.toString(getRecordNum()));
			else
				ComponentXMLUtility.addAttribute(sbuf, "gLvlRow", Integer.toString(getRecordNum()));
		}
		if (getGroupChangeLevel() > 0)
			ComponentXMLUtility.addAttribute(sbuf, "grpChgLvl", Integer.toString(getGroupChangeLevel()));
		if (originalStyle)
		{
			ComponentXMLUtility.addAttribute(sbuf, "sqNo", ComponentXMLUtility.getSeqNoVal(getSeqNo()));
			ComponentXMLUtility.addAttribute(sbuf, "rfSqNo", ComponentXMLUtility.getSeqNoVal(getRefSeqNo()));
		}
		ComponentXMLUtility.endTag(sbuf, true);
		
		ComponentXMLUtility.appendElement(sbuf, "RwTyp", getRowType());
		// Header rows write the GridPt1 pair and HideIfNotPgTop, and GroupHeader rows write the
		// two PgTop flags. Other types write no hide flags here.
		if (getRowType().equals("Header"))
		{
			ComponentXMLUtility.appendElement(sbuf, "HideIfGridPt1", ComponentXMLUtility.getYN(getHideIfGridPt1()));
			ComponentXMLUtility.appendElement(sbuf, "HideIfNotGridPt1", ComponentXMLUtility.getYN(getHideIfNotGridPt1()));
			ComponentXMLUtility.appendElement(sbuf, "HideIfNotPgTop", ComponentXMLUtility.getYN(getHideIfNotPgTop()));
		}
		else if (getRowType().equals("GroupHeader"))
		{
			ComponentXMLUtility.appendElement(sbuf, "HideIfPgTop", ComponentXMLUtility.getYN(getHideIfPgTop()));
			ComponentXMLUtility.appendElement(sbuf, "HideIfNotPgTop", ComponentXMLUtility.getYN(getHideIfNotPgTop()));
		}
		if (getGroupLevel() > 0)
			ComponentXMLUtility.appendElement(sbuf, "RwGrpLvl", Integer.toString(getGroupLevel()));
		
		if (originalStyle)
		{
			// The style elements are built in their own buffer and appended just before the
			// closing Row tag.
			StringBuilder rowStyleBuf = new StringBuilder();
		
			// Each colour gets a 1-based seq attribute from ++i, so three colours are written with
			// seq 1, 2 and 3. The element body is the colour's index in colourList.
			ComponentXMLUtility.openElement(rowStyleBuf, "RwFntFGCs", getUseUlStyleRowFontFGColours());
			Iterator<VRSColour> itColour = getRowFontFGColours().iterator();
			VRSColour colour;
			int i = 0;
			while (itColour.hasNext())
			{
				colour = itColour.next();
				ComponentXMLUtility.beginTag(rowStyleBuf, "RwFntFGC");
				ComponentXMLUtility.addAttribute(rowStyleBuf, "seq", Integer.toString(++i));
				ComponentXMLUtility.endTag(rowStyleBuf, true);
				rowStyleBuf.append(Integer.toString(VRSColour.getColourIndexFromList(colourList, colour)));
				ComponentXMLUtility.closeElement(rowStyleBuf, "RwFntFGC");
			}
			ComponentXMLUtility.closeElement(rowStyleBuf, "RwFntFGCs");
			
			ComponentXMLUtility.openElement(rowStyleBuf, "RwFntBGCs", getUseUlStyleRowFontBGColours());
			itColour = getRowFontBGColours().iterator();
			// Reset so that the background sequence also starts at 1.
			i = 0;
			while (itColour.hasNext())
			{
				colour = itColour.next();
				ComponentXMLUtility.beginTag(rowStyleBuf, "RwFntBGC");
				ComponentXMLUtility.addAttribute(rowStyleBuf, "seq", Integer.toString(++i));
				ComponentXMLUtility.endTag(rowStyleBuf, true);
				rowStyleBuf.append(Integer.toString(VRSColour.getColourIndexFromList(colourList, colour)));
				ComponentXMLUtility.closeElement(rowStyleBuf, "RwFntBGC");
			}
			ComponentXMLUtility.closeElement(rowStyleBuf, "RwFntBGCs");
			
			// Both the auto flag and the fixed height are written, whichever one applies.
			ComponentXMLUtility.openElement(rowStyleBuf, "RwHt", getUseUlStyleRowHeight());
			ComponentXMLUtility.appendElement(rowStyleBuf, "RwAutoHt", ComponentXMLUtility.getYN(getRowAutoHeight()));
			ComponentXMLUtility.appendElement(rowStyleBuf, "RwHtFix", Double.toString(getRowHeightFixed()));
			ComponentXMLUtility.closeElement(rowStyleBuf, "RwHt");

			ComponentXMLUtility.openElement(rowStyleBuf, "RwBdrs", getUseUlStyleRowBorders());
			ComponentXMLUtility.appendElement(rowStyleBuf, "RwTBdr", Integer.toString(VRSBorderDefinition.getBorderIndexFromList(borderList, getRowTopBorder())));
			ComponentXMLUtility.appendElement(rowStyleBuf, "RwBBdr", Integer.toString(VRSBorderDefinition.getBorderIndexFromList(borderList, getRowBottomBorder())));
			ComponentXMLUtility.closeElement(rowStyleBuf, "RwBdrs");

			// The use-UL-style flag is passed with each of these elements, as with the grouped
			// elements above, so every flag is carried into the output.
			ComponentXMLUtility.appendElement(rowStyleBuf, "RwSpAbvCel", Double.toString(getRowSpacingAboveCell()), getUseUlStyleRowSpacingAboveCell());
			ComponentXMLUtility.appendElement(rowStyleBuf, "RwSpBlwCel", Double.toString(getRowSpacingBelowCell()), getUseUlStyleRowSpacingBelowCell());
			ComponentXMLUtility.appendElement(rowStyleBuf, "SpBtwRws", Double.toString(getSpacingBetweenRows()), getUseUlStyleSpacingBetweenRows());
			ComponentXMLUtility.appendElement(rowStyleBuf, "HideIfEmpt", ComponentXMLUtility.getYN(getHideIfEmpty()), getUseUlStyleHideIfEmpty());
			
			sbuf.append(rowStyleBuf);
		}
		
		ComponentXMLUtility.closeElement(sbuf, "Row");		
	}
	
	/**
	 * Writes the same Row structure as the other overload, but through the inherited
	 * gridComponentXMLUtility. That utility resolves colour and border indexes itself instead of
	 * taking lists as arguments.
	 */
	public void appendXML(boolean includeMSXML, boolean originalStyle)
	{
		gridComponentXMLUtility.beginTag("Row");
		gridComponentXMLUtility.addAttribute("row", getRowNum());
		if (getRecordNum() > 0)
		{
			if (!getRowType().equals("GroupHeader") && !getRowType().equals("GroupTotal"))
				gridComponentXMLUtility.addAttribute("rec", getRecordNum());
			else
				gridComponentXMLUtility.addAttribute("gLvlRow", getRecordNum());
		}
		if (getGroupChangeLevel() > 0)
			gridComponentXMLUtility.addAttribute("grpChgLvl", getGroupChangeLevel());
		if (originalStyle)
		{
			gridComponentXMLUtility.addAttribute("sqNo", GridComponentXMLUtility.getSeqNoVal(getSeqNo()));
			gridComponentXMLUtility.addAttribute("rfSqNo", GridComponentXMLUtility.getSeqNoVal(getRefSeqNo()));
		}
		gridComponentXMLUtility.endTag(true);
		
		gridComponentXMLUtility.appendElement("RwTyp", getRowType());
		if (getRowType().equals("Header"))
		{
			gridComponentXMLUtility.appendElement("HideIfGridPt1", ComponentXMLUtility.getYN(getHideIfGridPt1()));
			gridComponentXMLUtility.appendElement("HideIfNotGridPt1", ComponentXMLUtility.getYN(getHideIfNotGridPt1()));
			gridComponentXMLUtility.appendElement("HideIfNotPgTop", ComponentXMLUtility.getYN(getHideIfNotPgTop()));
		}
		else if (getRowType().equals("GroupHeader"))
		{
			gridComponentXMLUtility.appendElement("HideIfPgTop", ComponentXMLUtility.getYN(getHideIfPgTop()));
			gridComponentXMLUtility.appendElement("HideIfNotPgTop", ComponentXMLUtility.getYN(getHideIfNotPgTop()));
		}
		if (getGroupLevel() > 0)
			gridComponentXMLUtility.appendElement("RwGrpLvl", getGroupLevel());
		
		if (originalStyle)
		{
			// Saves the utility's current appender and swaps in a fresh one, so the style elements
			// collect in rowStyleBuf. The saved appender must be restored before rowStyleBuf is
			// appended, or the rest of the Row output would keep going to the temporary buffer.
			VRSStringBuilder gridComponentXMLUtilityXmlAppender = gridComponentXMLUtility.getXmlAppender();
			VRSStringBuilder rowStyleBuf = new VRSStringBuilder();
			gridComponentXMLUtility.setXmlAppender(rowStyleBuf);
			
			gridComponentXMLUtility.openElement("RwFntFGCs", getUseUlStyleRowFontFGColours());
			Iterator<VRSColour> itColour = getRowFontFGColours().iterator();
			VRSColour colour;
			int i = 0;
			while (itColour.hasNext())
			{
				colour = itColour.next();
				gridComponentXMLUtility.beginTag("RwFntFGC");
				gridComponentXMLUtility.addAttribute("seq", ++i);
				gridComponentXMLUtility.endTag(true);
				// The utility's own getColourIndexFromList supplies the index that the other
				// overload looks up in its colourList argument.
				gridComponentXMLUtility.append(gridComponentXMLUtility.getColourIndexFromList(colour));
				gridComponentXMLUtility.closeElement("RwFntFGC");
			}
			gridComponentXMLUtility.closeElement("RwFntFGCs");
			
			gridComponentXMLUtility.openElement("RwFntBGCs", getUseUlStyleRowFontBGColours());
			itColour = getRowFontBGColours().iterator();
			i = 0;
			while (itColour.hasNext())
			{
				colour = itColour.next();
				gridComponentXMLUtility.beginTag("RwFntBGC");
				gridComponentXMLUtility.addAttribute("seq", ++i);
				gridComponentXMLUtility.endTag(true);
				gridComponentXMLUtility.append(gridComponentXMLUtility.getColourIndexFromList(colour));
				gridComponentXMLUtility.closeElement("RwFntBGC");
			}
			gridComponentXMLUtility.closeElement("RwFntBGCs");
			
			gridComponentXMLUtility.openElement("RwHt", getUseUlStyleRowHeight());
			gridComponentXMLUtility.appendElement("RwAutoHt", getRowAutoHeight());
			gridComponentXMLUtility.appendElement("RwHtFix", getRowHeightFixed());
			gridComponentXMLUtility.closeElement("RwHt");

			gridComponentXMLUtility.openElement("RwBdrs", getUseUlStyleRowBorders());
			gridComponentXMLUtility.appendBorderElement("RwTBdr", getRowTopBorder());
			gridComponentXMLUtility.appendBorderElement("RwBBdr", getRowBottomBorder());
			gridComponentXMLUtility.closeElement("RwBdrs");

			gridComponentXMLUtility.appendElement("RwSpAbvCel", getRowSpacingAboveCell(), getUseUlStyleRowSpacingAboveCell());
			gridComponentXMLUtility.appendElement("RwSpBlwCel", getRowSpacingBelowCell(), getUseUlStyleRowSpacingBelowCell());
			gridComponentXMLUtility.appendElement("SpBtwRws", getSpacingBetweenRows(), getUseUlStyleSpacingBetweenRows());
			gridComponentXMLUtility.appendElement("HideIfEmpt", getHideIfEmpty(), getUseUlStyleHideIfEmpty());
			
			// Restore first, then append the collected style text to the original output.
			gridComponentXMLUtility.setXmlAppender(gridComponentXMLUtilityXmlAppender);
			gridComponentXMLUtility.append(rowStyleBuf);
		}
		
		gridComponentXMLUtility.closeElement("Row");
	}

	/**
	 * Without the language, unit and row number, this override returns only fixed text. The
	 * three-argument overload builds the full description.
	 */
	@Override
	public String getElementDescription() {
		// The user language, user measurement and rowNumInTypeAndGroup must be passed in to this method for this class;
		// call the overloaded method for this implementation.
		return "Row description";
	}

	/**
	 * Builds text of the form Data row 3:Auto height spaced X above, Y below and Z between,
	 * followed by one colon-led clause for each active hide flag. Each measurement is formatted by
	 * VRMUtility.formatMeasurement and then given the short unit suffix.
	 */
	public String getElementDescription(String userLang, String strUserMeasurement, int rowNumInTypeAndGroup) {
		String strUserMeasuremntTxt = strUserMeasurement.toLowerCase();
		// Each test runs on the result of the one before. For example, Centimetres becomes
		// centimetres and then cm, while in, cm and pt pass through unchanged. A name starting
		// with any other letter is used lower-cased as given.
		strUserMeasuremntTxt = strUserMeasuremntTxt.startsWith("i") ? "in" : strUserMeasuremntTxt;
		strUserMeasuremntTxt = strUserMeasuremntTxt.startsWith("c") ? "cm" : strUserMeasuremntTxt;
		strUserMeasuremntTxt = strUserMeasuremntTxt.startsWith("p") ? "pt" : strUserMeasuremntTxt;
		
		// Keeps the first character and lower-cases the rest, so Group 2 Header becomes Group 2
		// header. This needs a type description at least one character long.
		String rowTypeDescription = getRowTypeDescription().substring(0, 1) + getRowTypeDescription().substring(1).toLowerCase();
		String strElementDescription = rowTypeDescription + " row " + rowNumInTypeAndGroup + ":";
		// Auto height replaces the height figure entirely, so the unit suffix appears only on
		// measured values.
		if (rowAutoHeight)
			strElementDescription += "Auto height";
		else
			strElementDescription += "Height " + VRMUtility.formatMeasurement(userLang, strUserMeasurement, rowHeightFixed) + strUserMeasuremntTxt;
		
		strElementDescription += " spaced " 
				+ VRMUtility.formatMeasurement(userLang, strUserMeasurement, rowSpacingAboveCell) + strUserMeasuremntTxt + " above, " 
				+ VRMUtility.formatMeasurement(userLang, strUserMeasurement, rowSpacingBelowCell) + strUserMeasuremntTxt + " below and " 
				+ VRMUtility.formatMeasurement(userLang, strUserMeasurement, spacingBetweenRows) +  strUserMeasuremntTxt + " between";

		// Each active flag adds its own colon-led clause, so several clauses can appear together.
		if (hideIfEmpty) strElementDescription += ":Hide if empty";
		
		if (getRowType().equals("Header"))
		{
			if (hideIfGridPt1) strElementDescription += ":Hide if on first part of grid";
			if (hideIfNotGridPt1) strElementDescription += ":Hide if not on first part of grid";
			if (hideIfNotPgTop) strElementDescription += ":Hide if not at the top of the page";
		}
		else if (getRowType().equals("GroupHeader"))
		{
			if (hideIfPgTop) strElementDescription += ":Hide if at the top of the page";
			if (hideIfNotPgTop) strElementDescription += ":Hide if not at the top of the page";
		}
		return strElementDescription;
	}
	
	public String getElementDescriptionQuoted(String userLang, String strUserMeasurement, int rowNumInTypeAndGroup) {
		return VRMUtility.escapeSingleQuotes(getElementDescription(userLang, strUserMeasurement, rowNumInTypeAndGroup));
	}

	/**
	 * Copies every field into a new row, with deepCloneBase handling the inherited fields. Colours
	 * and borders are cloned one by one, so the copy shares no colour or border objects with this
	 * row.
	 */
	@Override
	public GridRow deepClone() {
		GridRow newGridRow = new GridRow();
		deepCloneBase(newGridRow);
		
		newGridRow.rowNum = this.rowNum;
		newGridRow.recordNum = this.recordNum;
		newGridRow.groupChangeLevel = this.groupChangeLevel;
		
		newGridRow.useUlStyleRowFontFGColours = this.useUlStyleRowFontFGColours;
		newGridRow.useUlStyleRowFontBGColours = this.useUlStyleRowFontBGColours;
		newGridRow.useUlStyleRowHeight = this.useUlStyleRowHeight;
		newGridRow.useUlStyleRowBorders = this.useUlStyleRowBorders;
		newGridRow.useUlStyleRowSpacingAboveCell = this.useUlStyleRowSpacingAboveCell;
		newGridRow.useUlStyleRowSpacingBelowCell = this.useUlStyleRowSpacingBelowCell;
		newGridRow.useUlStyleSpacingBetweenRows = this.useUlStyleSpacingBetweenRows;
		newGridRow.useUlStyleHideIfEmpty = this.useUlStyleHideIfEmpty;
		newGridRow.useUlStyleHideIfGridPt1 = this.useUlStyleHideIfGridPt1;
		newGridRow.useUlStyleHideIfNotGridPt1 = this.useUlStyleHideIfNotGridPt1;
		newGridRow.useUlStyleHideIfPgTop = this.useUlStyleHideIfPgTop;
		newGridRow.useUlStyleHideIfNotPgTop = this.useUlStyleHideIfNotPgTop;
		
		newGridRow.rowType = this.rowType;
		newGridRow.groupLevel = this.groupLevel;
		
		// Deep clone each of the font colours of this GridRow instance
		newGridRow.removeRowFontFGColours();
		// The no-argument constructor gave the copy one default colour in each list. The lists are
		// emptied just above so that a row with two colours clones to two colours, not three.
		Iterator<VRSColour> colourIterator = getRowFontFGColours().iterator();
		while (colourIterator.hasNext())
			newGridRow.addRowFontFGColour(colourIterator.next().deepClone());

		newGridRow.removeRowFontBGColours();
		colourIterator = this.getRowFontBGColours().iterator();
		while (colourIterator.hasNext())
			newGridRow.addRowFontBGColour(colourIterator.next().deepClone());

		newGridRow.rowAutoHeight = this.rowAutoHeight;
		newGridRow.rowHeightFixed = this.rowHeightFixed;
		// Requires both borders to be set. Each border is cloned, so edits to the copy's borders
		// leave this row alone.
		newGridRow.rowTopBorder = this.rowTopBorder.deepClone();
		newGridRow.rowBottomBorder = this.rowBottomBorder.deepClone();
		newGridRow.rowSpacingAboveCell = this.rowSpacingAboveCell;
		newGridRow.rowSpacingBelowCell = this.rowSpacingBelowCell;
		newGridRow.spacingBetweenRows = this.spacingBetweenRows;
		
		newGridRow.hideIfEmpty = this.hideIfEmpty;
		newGridRow.hideIfGridPt1 = this.hideIfGridPt1;
		newGridRow.hideIfNotGridPt1 = this.hideIfNotGridPt1;
		newGridRow.hideIfPgTop = this.hideIfPgTop;
		newGridRow.hideIfNotPgTop = this.hideIfNotPgTop;
		
		return newGridRow;
	}

	/**
	 * Converts the four stored measurements from the old unit to the new one. The auto-height flag
	 * and the hide flags need no conversion.
	 */
	@Override
	public void changeMeasurementUnit(String oldMeasurementUnit,String newMeasurementUnit) {
		rowHeightFixed = VRMUtility.convertMeasurementUnit(oldMeasurementUnit, newMeasurementUnit, rowHeightFixed, true);
		rowSpacingAboveCell = VRMUtility.convertMeasurementUnit(oldMeasurementUnit, newMeasurementUnit, rowSpacingAboveCell, true);
		rowSpacingBelowCell = VRMUtility.convertMeasurementUnit(oldMeasurementUnit, newMeasurementUnit, rowSpacingBelowCell, true);
		spacingBetweenRows = VRMUtility.convertMeasurementUnit(oldMeasurementUnit, newMeasurementUnit, spacingBetweenRows, true);
	}

	/**
	 * Sets all twelve flags to the same value. True makes every property follow the UL style, and
	 * false makes every property local.
	 */
	@Override
	public void setUseULStyleFlags(boolean val) {
		setUseUlStyleRowBorders(val);
		setUseUlStyleRowFontBGColours(val);
		setUseUlStyleRowFontFGColours(val);
		setUseUlStyleRowHeight(val);
		setUseUlStyleRowSpacingAboveCell(val);
		setUseUlStyleRowSpacingBelowCell(val);
		setUseUlStyleSpacingBetweenRows(val);
		setUseUlStyleHideIfEmpty(val);
		setUseUlStyleHideIfGridPt1(val);
		setUseUlStyleHideIfNotGridPt1(val);
		setUseUlStyleHideIfPgTop(val);
		setUseUlStyleHideIfNotPgTop(val);
	}
	
	/**
	 * Copies the twelve flags from another GridRow. Any other element type leaves this row
	 * unchanged.
	 */
	@Override
	public void copyUseULStyleFlags(GridComponentElement sourceGridComponentElement) {
		if (sourceGridComponentElement instanceof GridRow)
		{
			GridRow sourceGridRow = (GridRow)sourceGridComponentElement;
			
			setUseUlStyleRowBorders(sourceGridRow.getUseUlStyleRowBorders());
			setUseUlStyleRowFontBGColours(sourceGridRow.getUseUlStyleRowFontBGColours());
			setUseUlStyleRowFontFGColours(sourceGridRow.getUseUlStyleRowFontFGColours());
			setUseUlStyleRowHeight(sourceGridRow.getUseUlStyleRowHeight());
			setUseUlStyleRowSpacingAboveCell(sourceGridRow.getUseUlStyleRowSpacingAboveCell());
			setUseUlStyleRowSpacingBelowCell(sourceGridRow.getUseUlStyleRowSpacingBelowCell());
			setUseUlStyleSpacingBetweenRows(sourceGridRow.getUseUlStyleSpacingBetweenRows());
			setUseUlStyleHideIfEmpty(sourceGridRow.getUseUlStyleHideIfEmpty());
			setUseUlStyleHideIfGridPt1(sourceGridRow.getUseUlStyleHideIfGridPt1());
			setUseUlStyleHideIfNotGridPt1(sourceGridRow.getUseUlStyleHideIfNotGridPt1());
			setUseUlStyleHideIfPgTop(sourceGridRow.getUseUlStyleHideIfPgTop());
			setUseUlStyleHideIfNotPgTop(sourceGridRow.getUseUlStyleHideIfNotPgTop());
		}		
	}
	
	/**
	 * Returns true as soon as any one of the twelve flags is false, meaning at least one property
	 * does not follow the UL style. If all twelve are true, it returns false. The else-if chain
	 * stops at the first false flag.
	 */
	@Override
	public boolean changesFromULValueExist(int iRefStyleDefnDefltFlg) {
		boolean changesExist = false;

		if (!getUseUlStyleRowBorders()) changesExist = true;
		else if (!getUseUlStyleRowFontBGColours()) changesExist = true;
		else if (!getUseUlStyleRowFontFGColours()) changesExist = true;
		else if (!getUseUlStyleRowHeight()) changesExist = true;
		else if (!getUseUlStyleRowSpacingAboveCell()) changesExist = true;
		else if (!getUseUlStyleRowSpacingBelowCell()) changesExist = true;
		else if (!getUseUlStyleSpacingBetweenRows()) changesExist = true;
		else if (!getUseUlStyleHideIfEmpty()) changesExist = true;
		else if (!getUseUlStyleHideIfGridPt1()) changesExist = true;
		else if (!getUseUlStyleHideIfNotGridPt1()) changesExist = true;
		else if (!getUseUlStyleHideIfPgTop()) changesExist = true;
		else if (!getUseUlStyleHideIfNotPgTop()) changesExist = true;
		
		return changesExist;
	}

	/**
	 * Copies from the UL style row only the properties whose flag is true on this row. A property
	 * whose flag is false keeps its local value, and a non-GridRow argument changes nothing. Each
	 * call sets different fields, so their order does not affect the result.
	 */
	@Override
	public void applyULStyle(GridComponentElement ulStyleElement) throws VermilionFatalException {
		
		if (ulStyleElement instanceof GridRow)
		{
			GridRow gridRow = (GridRow) ulStyleElement;
			if (getUseUlStyleRowBorders()) applyUlStyleRowBorders(gridRow);
			if (getUseUlStyleRowFontBGColours()) applyUlStyleRowFontBGColours(gridRow);
			if (getUseUlStyleRowFontFGColours()) applyUlStyleRowFontFGColours(gridRow);
			if (getUseUlStyleRowHeight()) applyUlStyleRowHeight(gridRow);
			if (getUseUlStyleRowSpacingAboveCell()) applyUlStyleRowSpacingAboveCell(gridRow);
			if (getUseUlStyleRowSpacingBelowCell()) applyUlStyleRowSpacingBelowCell(gridRow);
			if (getUseUlStyleSpacingBetweenRows()) applyUlStyleSpacingBetweenRows(gridRow);
			if (getUseUlStyleHideIfEmpty()) applyUlStyleHideIfEmpty(gridRow);
			if (getUseUlStyleHideIfGridPt1()) applyUlStyleHideIfGridPt1(gridRow);
			if (getUseUlStyleHideIfNotGridPt1()) applyUlStyleHideIfNotGridPt1(gridRow);
			if (getUseUlStyleHideIfPgTop()) applyUlStyleHideIfPgTop(gridRow);
			if (getUseUlStyleHideIfNotPgTop()) applyUlStyleHideIfNotPgTop(gridRow);
		}
	}

	/**
	 * Appends one CompImpactDiffData per property to differences, all under the grid.genrow.label
	 * tab. With sameNotInherited false, an entry is added when this row and other hold different
	 * values. With it true, an entry is added when the values match but orig does not take that
	 * property from the UL style, and the entry is marked not inherited instead of different. Only
	 * orig's flags are read.
	 */
	public void getDifferences(List<CompImpactDiffData> differences, GridRow other, String type, String userUnit, boolean allDifferences, String extraTabParam, boolean sameNotInherited, GridRow orig)
	{
		String tab = "grid.genrow.label";
		
		// Colour lists are compared as text built by ComponentImpactHelper, so lists with equal
		// text count as the same. A null text on this side never produces an entry.
		String rowFontFGColours = ComponentImpactHelper.getVRSColourAsTextFromList(this.rowFontFGColours);
		String rowFontFGColoursOther = ComponentImpactHelper.getVRSColourAsTextFromList(other.rowFontFGColours);
		if ((!sameNotInherited && rowFontFGColours != null && !rowFontFGColours.equals(rowFontFGColoursOther)) || 
			(sameNotInherited && rowFontFGColours != null && rowFontFGColours.equals(rowFontFGColoursOther) && !orig.useUlStyleRowFontFGColours))
			differences.add(new CompImpactDiffData(
					ComponentImpactHelper.PROPERTIES_DIFFERENCE_TEXT, type, tab, extraTabParam, "grid.fontForeground.label", 
					sameNotInherited ? ComponentImpactHelper.DISCONNECT_NOT_INHERITED_TEXT: ComponentImpactHelper.DISCONNECT_DIFFERENCE_TEXT,
					rowFontFGColours, rowFontFGColoursOther, true));
		
		String rowFontBGColours = ComponentImpactHelper.getVRSColourAsTextFromList(this.rowFontBGColours);
		String rowFontBGColoursOther = ComponentImpactHelper.getVRSColourAsTextFromList(other.rowFontBGColours);
		if ((!sameNotInherited && rowFontBGColours != null && !rowFontBGColours.equals(rowFontBGColoursOther)) || 
			(sameNotInherited && rowFontBGColours != null && rowFontBGColours.equals(rowFontBGColoursOther) && !orig.useUlStyleRowFontBGColours))
			differences.add(new CompImpactDiffData(
					ComponentImpactHelper.PROPERTIES_DIFFERENCE_TEXT, type, tab, extraTabParam, "grid.fontBackground.label", 
					sameNotInherited ? ComponentImpactHelper.DISCONNECT_NOT_INHERITED_TEXT: ComponentImpactHelper.DISCONNECT_DIFFERENCE_TEXT,
					rowFontBGColours, rowFontBGColoursOther, true));

		// An auto-height row is shown as AUTOMATIC whatever its fixed value. So two auto rows with
		// different fixed heights are not a difference, while an auto row against a fixed row is.
		String rowHeightFixed = rowAutoHeight ? ComponentImpactHelper.AUTOMATIC : 
			ComponentImpactHelper.getMeasurementFromTwips(userUnit, Double.valueOf(this.rowHeightFixed).doubleValue());
		String rowHeightFixedOther = other.rowAutoHeight ? ComponentImpactHelper.AUTOMATIC : 
			ComponentImpactHelper.getMeasurementFromTwips(userUnit, Double.valueOf(other.rowHeightFixed).doubleValue());
		if ((!sameNotInherited && rowHeightFixed != null && !rowHeightFixed.equals(rowHeightFixedOther)) || 
			(sameNotInherited && rowHeightFixed != null && rowHeightFixed.equals(rowHeightFixedOther) && !orig.useUlStyleRowHeight))
			differences.add(new CompImpactDiffData(
					ComponentImpactHelper.PROPERTIES_DIFFERENCE_TEXT, type, tab, extraTabParam, "grid.height.label", 
					sameNotInherited ? ComponentImpactHelper.DISCONNECT_NOT_INHERITED_TEXT: ComponentImpactHelper.DISCONNECT_DIFFERENCE_TEXT,
					rowHeightFixed, rowHeightFixedOther, true));
		
		// Only the top and bottom borders are passed in; the other two border slots get null.
		String borders = ComponentImpactHelper.getBordersAsText(rowTopBorder, rowBottomBorder, null, null, true, true, false, false);
		String bordersOther = ComponentImpactHelper.getBordersAsText(other.rowTopBorder, other.rowBottomBorder, null, null, true, true, false, false);
		if ((!sameNotInherited && borders != null && !borders.equals(bordersOther)) || 
			(sameNotInherited && borders != null && borders.equals(bordersOther) && !orig.useUlStyleRowBorders))
			differences.add(new CompImpactDiffData(
					ComponentImpactHelper.PROPERTIES_DIFFERENCE_TEXT, type, tab, extraTabParam, "widget.prhead.borders.label", 
					sameNotInherited ? ComponentImpactHelper.DISCONNECT_NOT_INHERITED_TEXT: ComponentImpactHelper.DISCONNECT_DIFFERENCE_TEXT,
					borders, bordersOther, true));
		
		// The spacings are compared as raw doubles, and their text is built only once an entry is
		// needed. Inside each block the local strings shadow the fields of the same name.
		if ((!sameNotInherited && rowSpacingAboveCell != other.rowSpacingAboveCell) || 
			(sameNotInherited && rowSpacingAboveCell == other.rowSpacingAboveCell && !orig.useUlStyleRowSpacingAboveCell))
		{
			String rowSpacingAboveCell = ComponentImpactHelper.getMeasurementFromTwips(userUnit, this.rowSpacingAboveCell);
			String rowSpacingAboveCellOther = ComponentImpactHelper.getMeasurementFromTwips(userUnit, other.rowSpacingAboveCell);
			differences.add(new CompImpactDiffData(
					ComponentImpactHelper.PROPERTIES_DIFFERENCE_TEXT, type, tab, extraTabParam, "grid.spaceAbove.label", 
					sameNotInherited ? ComponentImpactHelper.DISCONNECT_NOT_INHERITED_TEXT: ComponentImpactHelper.DISCONNECT_DIFFERENCE_TEXT,
					rowSpacingAboveCell, rowSpacingAboveCellOther, true));
		}
		if ((!sameNotInherited && rowSpacingBelowCell != other.rowSpacingBelowCell) || 
			(sameNotInherited && rowSpacingBelowCell == other.rowSpacingBelowCell && !orig.useUlStyleRowSpacingBelowCell))
		{
			String rowSpacingBelowCell = ComponentImpactHelper.getMeasurementFromTwips(userUnit, this.rowSpacingBelowCell);
			String rowSpacingBelowCellOther = ComponentImpactHelper.getMeasurementFromTwips(userUnit, other.rowSpacingBelowCell);
			differences.add(new CompImpactDiffData(
					ComponentImpactHelper.PROPERTIES_DIFFERENCE_TEXT, type, tab, extraTabParam, "grid.spaceBelow.label", 
					sameNotInherited ? ComponentImpactHelper.DISCONNECT_NOT_INHERITED_TEXT: ComponentImpactHelper.DISCONNECT_DIFFERENCE_TEXT,
					rowSpacingBelowCell, rowSpacingBelowCellOther, true));
		}
		if ((!sameNotInherited && spacingBetweenRows != other.spacingBetweenRows) || 
			(sameNotInherited && spacingBetweenRows == other.spacingBetweenRows && !orig.useUlStyleSpacingBetweenRows))
		{
			String spacingBetweenRows = ComponentImpactHelper.getMeasurementFromTwips(userUnit, this.spacingBetweenRows);
			String spacingBetweenRowsOther = ComponentImpactHelper.getMeasurementFromTwips(userUnit, other.spacingBetweenRows);
			differences.add(new CompImpactDiffData(
					ComponentImpactHelper.PROPERTIES_DIFFERENCE_TEXT, type, tab, extraTabParam, "grid.spaceBetween.label", 
					sameNotInherited ? ComponentImpactHelper.DISCONNECT_NOT_INHERITED_TEXT: ComponentImpactHelper.DISCONNECT_DIFFERENCE_TEXT,
					spacingBetweenRows, spacingBetweenRowsOther, true));
		}
		
		// Boolean flags are compared directly and shown in the entry as checked states.
		if ((!sameNotInherited && hideIfEmpty != other.hideIfEmpty) || 
			(sameNotInherited && hideIfEmpty == other.hideIfEmpty && !orig.useUlStyleHideIfEmpty))
		{
			differences.add(new CompImpactDiffData(
					ComponentImpactHelper.PROPERTIES_DIFFERENCE_TEXT, type, tab, extraTabParam, "grid.hideIfAllEmpty.label", 
					sameNotInherited ? ComponentImpactHelper.DISCONNECT_NOT_INHERITED_TEXT: ComponentImpactHelper.DISCONNECT_DIFFERENCE_TEXT,
					ComponentImpactHelper.getCheckedState(hideIfEmpty), ComponentImpactHelper.getCheckedState(other.hideIfEmpty), true));
		}
		
		// The four grid-part and page-top flags are compared only for Header and GroupHeader rows,
		// and all four are checked for both types. The XML output, by contrast, writes a different
		// subset for each type.
		if (rowType.equals("Header") || rowType.equals("GroupHeader"))
		{
			if ((!sameNotInherited && hideIfGridPt1 != other.hideIfGridPt1) || 
				(sameNotInherited && hideIfGridPt1 == other.hideIfGridPt1 && !orig.useUlStyleHideIfGridPt1))
			{
				differences.add(new CompImpactDiffData(
						ComponentImpactHelper.PROPERTIES_DIFFERENCE_TEXT, type, tab, extraTabParam, "grid.hideIfGridPt1.label", 
						sameNotInherited ? ComponentImpactHelper.DISCONNECT_NOT_INHERITED_TEXT: ComponentImpactHelper.DISCONNECT_DIFFERENCE_TEXT,
						ComponentImpactHelper.getCheckedState(hideIfGridPt1), ComponentImpactHelper.getCheckedState(other.hideIfGridPt1), true));
			}
			if ((!sameNotInherited && hideIfNotGridPt1 != other.hideIfNotGridPt1) || 
				(sameNotInherited && hideIfNotGridPt1 == other.hideIfNotGridPt1 && !orig.useUlStyleHideIfNotGridPt1))
			{
				differences.add(new CompImpactDiffData(
						ComponentImpactHelper.PROPERTIES_DIFFERENCE_TEXT, type, tab, extraTabParam, "grid.hideIfNotGridPt1.label", 
						sameNotInherited ? ComponentImpactHelper.DISCONNECT_NOT_INHERITED_TEXT: ComponentImpactHelper.DISCONNECT_DIFFERENCE_TEXT,
						ComponentImpactHelper.getCheckedState(hideIfNotGridPt1), ComponentImpactHelper.getCheckedState(other.hideIfNotGridPt1), true));
			}
			if ((!sameNotInherited && hideIfPgTop != other.hideIfPgTop) || 
				(sameNotInherited && hideIfPgTop == other.hideIfPgTop && !orig.useUlStyleHideIfPgTop))
			{
				differences.add(new CompImpactDiffData(
						ComponentImpactHelper.PROPERTIES_DIFFERENCE_TEXT, type, tab, extraTabParam, "grid.hideIfPgTop.label", 
						sameNotInherited ? ComponentImpactHelper.DISCONNECT_NOT_INHERITED_TEXT: ComponentImpactHelper.DISCONNECT_DIFFERENCE_TEXT,
						ComponentImpactHelper.getCheckedState(hideIfPgTop), ComponentImpactHelper.getCheckedState(other.hideIfPgTop), true));
			}
			if ((!sameNotInherited && hideIfNotPgTop != other.hideIfNotPgTop) || 
				(sameNotInherited && hideIfNotPgTop == other.hideIfNotPgTop && !orig.useUlStyleHideIfNotPgTop))
			{
				differences.add(new CompImpactDiffData(
						ComponentImpactHelper.PROPERTIES_DIFFERENCE_TEXT, type, tab, extraTabParam, "grid.hideIfNotPgTop.label", 
						sameNotInherited ? ComponentImpactHelper.DISCONNECT_NOT_INHERITED_TEXT: ComponentImpactHelper.DISCONNECT_DIFFERENCE_TEXT,
						ComponentImpactHelper.getCheckedState(hideIfNotPgTop), ComponentImpactHelper.getCheckedState(other.hideIfNotPgTop), true));
			}
		}
		
	}
}
