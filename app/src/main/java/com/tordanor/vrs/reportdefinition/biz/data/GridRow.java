/*
 * Holds the layout and style settings of one row in a report grid and turns them into text, either
 * as XML or as a readable summary. Sizes are doubles in the current measurement unit, which
 * changeMeasurementUnit converts, while font colours are kept as lists and borders as top and
 * bottom definitions. Each applyUlStyle method copies one group of settings from another GridRow
 * and pairs with a useUlStyle flag that appendXML writes alongside that group. appendXML refers to
 * colours and borders by their index in shared lists. The selector XML methods write border and
 * colour fragments and parse them back.
 */
package com.tordanor.vrs.reportdefinition.biz.data;

import com.tordanor.vrs.common.util.ComponentXMLUtility;
import com.tordanor.vrs.common.util.VRMUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class GridRow extends GridComponentElement implements Serializable, Cloneable { 
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Written unconditionally as the row attribute of the Row element.
	 */
	private int rowNum;
	/**
	 * Written only when above zero, as rec for most row types but as gLvlRow for GroupHeader and
	 * GroupTotal rows.
	 */
	private int recordNum;
	/**
	 * Written as grpChgLvl only when above zero.
	 */
	private int groupChangeLevel;
	/**
	 * Each useUlStyle flag pairs with the applyUlStyle method of the same suffix and is passed to
	 * ComponentXMLUtility together with the matching element in appendXML.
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
	
	private String rowType; /* Header, GroupHeader, Data, GroupTotal or Total */
	/**
	 * Used in the Group N Header and Group N Total descriptions, and written as RwGrpLvl only when
	 * above zero.
	 */
	private int groupLevel;
	
	/**
	 * The remove-all methods replace these lists with new ones rather than clearing them, so a
	 * view returned earlier by a getter keeps showing the old entries.
	 */
	private ArrayList<VRSColour> rowFontFGColours;
	private ArrayList<VRSColour> rowFontBGColours;
	private boolean rowAutoHeight;
	private double rowHeightFixed;
	private VRSBorderDefinition rowTopBorder;
	private VRSBorderDefinition rowBottomBorder;
	private double rowSpacingAboveCell;
	private double rowSpacingBelowCell;
	private double spacingBetweenRows;
	private boolean hideIfEmpty;
	private boolean hideIfGridPt1;
	private boolean hideIfNotGridPt1;
	private boolean hideIfPgTop;
	private boolean hideIfNotPgTop;
	
	/**
	 * Delegates with defaults on, so a row built this way always has one foreground colour, one
	 * background colour, auto height and both borders.
	 */
	public GridRow() {
		this(Boolean.TRUE);
	}
	
	/**
	 * With setDefaults false the colour lists start empty and both borders and rowType stay null,
	 * so getSelBorderXML, deepClone and appendXML need them set before use.
	 */
	public GridRow(boolean setDefaults) {
		
		super();
		this.rowFontFGColours = new ArrayList<VRSColour>();
		this.rowFontBGColours = new ArrayList<VRSColour>();
		
		if (setDefaults == Boolean.TRUE) {
			
			this.setRowFontFGColour(new VRSColour(setDefaults));
			this.setRowFontBGColour(new VRSColour(setDefaults));
			// The colour just stored is fetched back to set it to red, green and blue 255, giving
			// a white background instead of whatever VRSColour defaults to.
			VRSColour bgColour = this.getRowFontBGColours().get(0);
			bgColour.setR((short)255);
			bgColour.setG((short)255);
			bgColour.setB((short)255);
			this.setRowAutoHeight(true);
			this.setRowTopBorder(new VRSBorderDefinition(setDefaults));
			this.setRowBottomBorder(new VRSBorderDefinition(setDefaults));
		
		}
			
	}

	public int getRowNum() {
		return rowNum;
	}

	public int getRecordNum() {
		return recordNum;
	}
	
	public int getGroupChangeLevel() {
		return groupChangeLevel;
	}

	public int getGroupLevel() {
		return groupLevel;
	}

	public boolean getRowAutoHeight() {
		return rowAutoHeight;
	}

	public VRSBorderDefinition getRowBottomBorder() {
		return rowBottomBorder;
	}

	/**
	 * Returns a read-only view, so callers change the list only through the add, set and remove
	 * methods.
	 */
	public List<VRSColour> getRowFontBGColours() {
		return Collections.unmodifiableList(rowFontBGColours);
	}
	
	public List<VRSColour> getRowFontFGColours() {
		return Collections.unmodifiableList(rowFontFGColours);
	}

	public double getRowHeightFixed() {
		return rowHeightFixed;
	}

	public double getRowSpacingAboveCell() {
		return rowSpacingAboveCell;
	}

	public double getRowSpacingBelowCell() {
		return rowSpacingBelowCell;
	}

	public VRSBorderDefinition getRowTopBorder() {
		return rowTopBorder;
	}

	public String getRowType() {
		return rowType;
	}

	/**
	 * Expects rowType to be set. Group rows include their level, so GroupHeader with groupLevel 2
	 * gives Group 2 Header, and an unknown type is returned as it stands.
	 */
	public String getRowTypeDescription() {
		
		if (rowType.equals("Header") == true) {
			return "Header";
		} else if (rowType.equals("GroupHeader") == true) {
			return "Group " + groupLevel + " Header";
		} else if (rowType.equals("Data") == true) {
			return "Data";
		} else if (rowType.equals("GroupTotal") == true) {
			return "Group " + groupLevel + " Total";
		} else if (rowType.equals("Total") == true) {
			return "Total";
		} else {
			return rowType;
		}
		
	}

	public double getSpacingBetweenRows() {
		return spacingBetweenRows;
	}
	
	public boolean getHideIfEmpty() {
		return hideIfEmpty;
	}

	public boolean getHideIfGridPt1() {
		return hideIfGridPt1;
	}

	public boolean getHideIfNotGridPt1() {
		return hideIfNotGridPt1;
	}

	public boolean getHideIfPgTop() {
		return hideIfPgTop;
	}

	public boolean getHideIfNotPgTop() {
		return hideIfNotPgTop;
	}

	public boolean getUseUlStyleRowBorders() {
		return useUlStyleRowBorders;
	}

	public boolean getUseUlStyleRowFontBGColours() {
		return useUlStyleRowFontBGColours;
	}

	public boolean getUseUlStyleRowFontFGColours() {
		return useUlStyleRowFontFGColours;
	}

	public boolean getUseUlStyleRowHeight() {
		return useUlStyleRowHeight;
	}

	public boolean getUseUlStyleRowSpacingAboveCell() {
		return useUlStyleRowSpacingAboveCell;
	}

	public boolean getUseUlStyleRowSpacingBelowCell() {
		return useUlStyleRowSpacingBelowCell;
	}

	public boolean getUseUlStyleSpacingBetweenRows() {
		return useUlStyleSpacingBetweenRows;
	}

	public boolean getUseUlStyleHideIfEmpty() {
		return useUlStyleHideIfEmpty;
	}
	
	public boolean getUseUlStyleHideIfGridPt1() {
		return useUlStyleHideIfGridPt1;
	}

	public boolean getUseUlStyleHideIfNotGridPt1() {
		return useUlStyleHideIfNotGridPt1;
	}

	public boolean getUseUlStyleHideIfPgTop() {
		return useUlStyleHideIfPgTop;
	}

	public boolean getUseUlStyleHideIfNotPgTop() {
		return useUlStyleHideIfNotPgTop;
	}

	public void setRowNum(int rowNum) {
		this.rowNum = rowNum;
	}

	public void setRecordNum(int recordNum) {
		this.recordNum = recordNum;
	}
	
	public void setGroupChangeLevel(int groupChangeLevel) {
		this.groupChangeLevel = groupChangeLevel;
	}

	public void setGroupLevel(int groupLevel) {
		this.groupLevel = groupLevel;
	}
	
	public void setRowAutoHeight(boolean rowAutoHeight) {
		this.rowAutoHeight = rowAutoHeight;
	}

	public void setRowBottomBorder(VRSBorderDefinition rowBottomBorder) {
		this.rowBottomBorder = rowBottomBorder;
	}

	/**
	 * Appends without checking for duplicates, so the same colour can occur more than once and is
	 * then written more than once by appendXML.
	 */
	public void addRowFontBGColour(VRSColour rowFontBGColour) {
		this.rowFontBGColours.add(rowFontBGColour);
	}
	
	/**
	 * Replaces the whole list with a list holding just this colour.
	 */
	public void setRowFontBGColour(VRSColour rowFontBGColour) {
		this.removeRowFontBGColours();
		this.addRowFontBGColour(rowFontBGColour);
	}
	
	public void addRowFontFGColour(VRSColour rowFontFGColour) {
		this.rowFontFGColours.add(rowFontFGColour);
	}

	public void setRowFontFGColour(VRSColour rowFontFGColour) {
		this.removeRowFontFGColours();
		this.addRowFontFGColour(rowFontFGColour);
	}

	/**
	 * Removes only the first entry equal to the argument, as List.remove does.
	 */
	public void removeRowFontBGColour(VRSColour rowFontBGColour) {
		this.rowFontBGColours.remove(rowFontBGColour);
	}

	public void removeRowFontBGColours() {
		this.rowFontBGColours = new ArrayList<VRSColour>();
	}

	public void removeRowFontFGColour(VRSColour rowFontFGColour) {
		this.rowFontFGColours.remove(rowFontFGColour);
	}

	public void removeRowFontFGColours() {
		this.rowFontFGColours = new ArrayList<VRSColour>();
	}

	public void setRowHeightFixed(double rowHeightFixed) {
		this.rowHeightFixed = rowHeightFixed;
	}

	public void setRowSpacingAboveCell(double rowSpacingAboveCell) {
		this.rowSpacingAboveCell = rowSpacingAboveCell;
	}

	public void setRowSpacingBelowCell(double rowSpacingBelowCell) {
		this.rowSpacingBelowCell = rowSpacingBelowCell;
	}

	public void setRowTopBorder(VRSBorderDefinition rowTopBorder) {
		this.rowTopBorder = rowTopBorder;
	}

	public void setRowType(String rowType) {
		this.rowType = rowType;
	}

	public void setSpacingBetweenRows(double spacingBetweenRows) {
		this.spacingBetweenRows = spacingBetweenRows;
	}

	public void setHideIfEmpty(boolean hideIfEmpty) {
		this.hideIfEmpty = hideIfEmpty;
	}

	public void setHideIfGridPt1(boolean hideIfGridPt1) {
		this.hideIfGridPt1 = hideIfGridPt1;
	}

	public void setHideIfNotGridPt1(boolean hideIfNotGridPt1) {
		this.hideIfNotGridPt1 = hideIfNotGridPt1;
	}

	public void setHideIfPgTop(boolean hideIfPgTop) {
		this.hideIfPgTop = hideIfPgTop;
	}

	public void setHideIfNotPgTop(boolean hideIfNotPgTop) {
		this.hideIfNotPgTop = hideIfNotPgTop;
	}

	public void setUseUlStyleRowBorders(boolean useUlStyleRowBorders) {
		this.useUlStyleRowBorders = useUlStyleRowBorders;
	}

	public void setUseUlStyleRowFontBGColours(boolean useUlStyleRowFontBGColours) {
		this.useUlStyleRowFontBGColours = useUlStyleRowFontBGColours;
	}

	public void setUseUlStyleRowFontFGColours(boolean useUlStyleRowFontFGColours) {
		this.useUlStyleRowFontFGColours = useUlStyleRowFontFGColours;
	}

	public void setUseUlStyleRowHeight(boolean useUlStyleRowHeight) {
		this.useUlStyleRowHeight = useUlStyleRowHeight;
	}

	public void setUseUlStyleRowSpacingAboveCell(
			boolean useUlStyleRowSpacingAboveCell) {
		this.useUlStyleRowSpacingAboveCell = useUlStyleRowSpacingAboveCell;
	}

	public void setUseUlStyleRowSpacingBelowCell(
			boolean useUlStyleRowSpacingBelowCell) {
		this.useUlStyleRowSpacingBelowCell = useUlStyleRowSpacingBelowCell;
	}

	public void setUseUlStyleSpacingBetweenRows(
			boolean useUlStyleSpacingBetweenRows) {
		this.useUlStyleSpacingBetweenRows = useUlStyleSpacingBetweenRows;
	}

	public void setUseUlStyleHideIfEmpty(boolean useUlStyleHideIfEmpty) {
		this.useUlStyleHideIfEmpty = useUlStyleHideIfEmpty;
	}
	
	public void setUseUlStyleHideIfGridPt1(boolean useUlStyleHideIfGridPt1) {
		this.useUlStyleHideIfGridPt1 = useUlStyleHideIfGridPt1;
	}

	public void setUseUlStyleHideIfNotGridPt1(
			boolean useUlStyleHideIfNotGridPt1) {
		this.useUlStyleHideIfNotGridPt1 = useUlStyleHideIfNotGridPt1;
	}

	public void setUseUlStyleHideIfPgTop(boolean useUlStyleHideIfPgTop) {
		this.useUlStyleHideIfPgTop = useUlStyleHideIfPgTop;
	}

	public void setUseUlStyleHideIfNotPgTop(boolean useUlStyleHideIfNotPgTop) {
		this.useUlStyleHideIfNotPgTop = useUlStyleHideIfNotPgTop;
	}
	
	/**
	 * Copies the colour references from the style row, not copies of the colours, so the two rows
	 * then share VRSColour objects. The argument must be a GridRow or the cast throws
	 * ClassCastException.
	 */
	public void applyUlStyleRowFontFGColours(GridComponentElement ulStyleElement) {
		this.removeRowFontFGColours();
		Iterator<VRSColour> it = ((GridRow)ulStyleElement).getRowFontFGColours().iterator();
		while (it.hasNext() == true) {
			VRSColour colour = it.next();
			this.addRowFontFGColour(colour);
		}
	}
	
	public void applyUlStyleRowFontBGColours(GridComponentElement ulStyleElement) {
		this.removeRowFontBGColours();
		// Reading the source list before or after clearing this list makes no difference unless
		// ulStyleElement is this row, where the new empty list would yield no colours and the row
		// would end up with none.
		Iterator<VRSColour> it = ((GridRow)ulStyleElement).getRowFontBGColours().iterator();
		while (it.hasNext() == true) {
			VRSColour colour = it.next();
			this.addRowFontBGColour(colour);
		}
	}
	
	/**
	 * Copies both the auto flag and the fixed height, so the fixed height is carried over even
	 * when auto height is on.
	 */
	public void applyUlStyleRowHeight(GridComponentElement ulStyleElement) {
		this.setRowAutoHeight(((GridRow)ulStyleElement).getRowAutoHeight());
		this.setRowHeightFixed(((GridRow)ulStyleElement).getRowHeightFixed());
	}
	
	/**
	 * Assigns the same border objects as the style row, so later changes to one row's border show
	 * in the other.
	 */
	public void applyUlStyleRowBorders(GridComponentElement ulStyleElement) {
		this.setRowTopBorder(((GridRow)ulStyleElement).getRowTopBorder());
		this.setRowBottomBorder(((GridRow)ulStyleElement).getRowBottomBorder());
	}
	
	public void applyUlStyleRowSpacingAboveCell(GridComponentElement ulStyleElement) {
		this.setRowSpacingAboveCell(((GridRow)ulStyleElement).getRowSpacingAboveCell());
	}
	
	public void applyUlStyleRowSpacingBelowCell(GridComponentElement ulStyleElement) {
		this.setRowSpacingBelowCell(((GridRow)ulStyleElement).getRowSpacingBelowCell());
	}
	
	public void applyUlStyleSpacingBetweenRows(GridComponentElement ulStyleElement) {
		this.setSpacingBetweenRows(((GridRow)ulStyleElement).getSpacingBetweenRows());
	}
	
	public void applyUlStyleHideIfEmpty(GridComponentElement ulStyleElement) {
		this.setHideIfEmpty(((GridRow)ulStyleElement).getHideIfEmpty());
	}
	
	public void applyUlStyleHideIfGridPt1(GridComponentElement ulStyleElement) {
		this.setHideIfGridPt1(((GridRow)ulStyleElement).getHideIfGridPt1());
	}
	
	public void applyUlStyleHideIfNotGridPt1(GridComponentElement ulStyleElement) {
		this.setHideIfNotGridPt1(((GridRow)ulStyleElement).getHideIfNotGridPt1());
	}
	
	public void applyUlStyleHideIfPgTop(GridComponentElement ulStyleElement) {
		this.setHideIfPgTop(((GridRow)ulStyleElement).getHideIfPgTop());
	}
	
	public void applyUlStyleHideIfNotPgTop(GridComponentElement ulStyleElement) {
		this.setHideIfNotPgTop(((GridRow)ulStyleElement).getHideIfNotPgTop());
	}
	
	/**
	 * Calls getSelectorXML on both borders, so both must be non-null; the result holds the top
	 * border inside Top and the bottom border inside Bottom.
	 */
	public String getSelBorderXML() {
		
		StringBuilder sbuf = new StringBuilder();
		
		ComponentXMLUtility.openElement(sbuf, "Top");
		sbuf.append(this.getRowTopBorder().getSelectorXML());
		ComponentXMLUtility.closeElement(sbuf, "Top");
		ComponentXMLUtility.openElement(sbuf, "Bottom");
		sbuf.append(this.getRowBottomBorder().getSelectorXML());
		ComponentXMLUtility.closeElement(sbuf, "Bottom");
		
		return sbuf.toString();
		
	}
	
	/**
	 * Null or empty input leaves both borders unchanged. Otherwise it takes the text between the
	 * Top and Bottom markers, skipping the opening tag by its length, 5 for <Top> and 8 for
	 * <Bottom>, and builds new border definitions from it.
	 */
	public void setBordersFromSelXML(String borderSelXML) {
		
		if (borderSelXML != null  &&  borderSelXML.length() > 0) {
			
			int i1 = borderSelXML.indexOf("<Top>") + 5;
			int i2 = borderSelXML.indexOf("</Top>");
			String strTopBorderXML = borderSelXML.substring(i1, i2);
			i1 = borderSelXML.indexOf("<Bottom>") + 8;
			i2 = borderSelXML.indexOf("</Bottom>");
			String strBottomBorderXML = borderSelXML.substring(i1, i2);
			
			this.setRowTopBorder(new VRSBorderDefinition(strTopBorderXML));
			this.setRowBottomBorder(new VRSBorderDefinition(strBottomBorderXML));
			
		}
		
	}
	
	/**
	 * Concatenates the selector XML of every background colour in list order, and yields an empty
	 * string when the list is empty.
	 */
	public String getSelBGColoursXML() {
		
		StringBuilder sbuf = new StringBuilder();
		
		if (this.getRowFontBGColours().size() > 0) {		
			Iterator<VRSColour> colourIt = this.getRowFontBGColours().iterator();
			while (colourIt.hasNext() == true) {
				VRSColour colour = colourIt.next();
				sbuf.append(colour.getSelectorXML());
			}
		}
		return sbuf.toString();
		
	}
	
	/**
	 * Null or empty input keeps the current list. Any other input clears it first, so text without
	 * a Color element leaves the row with no background colours.
	 */
	public void setBGColoursFromSelXML(String colourSelXML) {
		
		if (colourSelXML != null  &&  colourSelXML.length() > 0) {
			
			this.removeRowFontBGColours();
			
			int i1 = 0;
			int i2 = 0;
			// Each pass finds the next Color element after the previous closing tag and keeps it
			// including the 8-character closing tag. For <Color>a</Color><Color>b</Color> the
			// passes take 0 to 16 and 16 to 32, and the third finds no opening tag, so i1 becomes
			// -1 and the loop ends.
			while (i1 >= 0  &&  i2 >= 0) {
				i1 = colourSelXML.indexOf("<Color>", i2);
				i2 = colourSelXML.indexOf("</Color>", i1);
				if (i1 >= 0  &&  i2 >= 0) {
					String strColourXML = colourSelXML.substring(i1, i2 + 8);
					this.addRowFontBGColour(new VRSColour(strColourXML));
				}
			}
			
		}
		
	}
	
	/**
	 * Same as getSelBGColoursXML but over the foreground colours.
	 */
	public String getSelFGColoursXML() {
		
		StringBuilder sbuf = new StringBuilder();
		
		if (this.getRowFontFGColours().size() > 0) {		
			Iterator<VRSColour> colourIt = this.getRowFontFGColours().iterator();
			while (colourIt.hasNext() == true) {
				VRSColour colour = colourIt.next();
				sbuf.append(colour.getSelectorXML());
			}
		}
		return sbuf.toString();
		
	}
	
	/**
	 * Same parsing as setBGColoursFromSelXML, filling the foreground list instead.
	 */
	public void setFGColoursFromSelXML(String colourSelXML) {
		
		if (colourSelXML != null  &&  colourSelXML.length() > 0) {
			
			this.removeRowFontFGColours();
			
			int i1 = 0;
			int i2 = 0;
			while (i1 >= 0  &&  i2 >= 0) {
				i1 = colourSelXML.indexOf("<Color>", i2);
				i2 = colourSelXML.indexOf("</Color>", i1);
				if (i1 >= 0  &&  i2 >= 0) {
					String strColourXML = colourSelXML.substring(i1, i2 + 8);
					this.addRowFontFGColour(new VRSColour(strColourXML));
				}
			}
			
		}
		
	}
	
	/**
	 * Without a row style list the style settings are written inline inside the Row element.
	 */
	@Override
	public void appendXML(StringBuilder sbuf, List<VRSColour> colourList, List<VRSFontFace> fontFaceList, 
			List<VRSFontStyle> fontStyleList, List<VRSBorderDefinition> borderList) {
		appendXML(sbuf, colourList, fontFaceList, fontStyleList, borderList, null);
	}
	
	/**
	 * The style block is built in its own buffer so that, when rowStyleList is given, only its
	 * index in that list is written instead of the block. Rows with identical style text then look
	 * up the same string.
	 */
	public void appendXML(StringBuilder sbuf, List<VRSColour> colourList, List<VRSFontFace> fontFaceList,
			List<VRSFontStyle> fontStyleList, List<VRSBorderDefinition> borderList, List<String> rowStyleList) {
		
		/* Save the Row */
		
		ComponentXMLUtility.beginTag(sbuf, "Row");
		ComponentXMLUtility.addAttribute(sbuf, "row", Integer.toString(this.getRowNum()));
		// A record number of zero or less is left out, and for group header and total rows the
		// same number is written under a different attribute name.
		if (this.getRecordNum() > 0) {
			if (this.getRowType().equals("GroupHeader") == false  &&  
					this.getRowType().equals("GroupTotal") == false) {
				ComponentXMLUtility.addAttribute(sbuf, "rec", Integer.toString(this.getRecordNum()));
			} else { /* Row number in group header or group total refers to group level */
				ComponentXMLUtility.addAttribute(sbuf, "gLvlRow", Integer.toString(this.getRecordNum()));
			}
		}
		if (this.getGroupChangeLevel() > 0) {
			ComponentXMLUtility.addAttribute(sbuf, "grpChgLvl", Integer.toString(this.getGroupChangeLevel()));
		}
		ComponentXMLUtility.addAttribute(sbuf, "sqNo", ComponentXMLUtility.getSeqNoVal(this.getSeqNo()));
		ComponentXMLUtility.addAttribute(sbuf, "rfSqNo", ComponentXMLUtility.getSeqNoVal(this.getRefSeqNo()));
		ComponentXMLUtility.endTag(sbuf, true);
		
		ComponentXMLUtility.appendElement(sbuf, "RwTyp", this.getRowType());
		
		if (this.getGroupLevel() > 0) {
			ComponentXMLUtility.appendElement(sbuf, "RwGrpLvl", Integer.toString(this.getGroupLevel()));
		}
		
		// Colours are written as indexes found through VRSColour.getColourIndexFromList, each with
		// a seq attribute counting from 1 in list order, so the reader needs the same colour list
		// to resolve them.
		StringBuilder rowStyleBuf = new StringBuilder();
		ComponentXMLUtility.openElement(rowStyleBuf, "RwFntFGCs", this.getUseUlStyleRowFontFGColours());
		Iterator<VRSColour> itColour = this.getRowFontFGColours().iterator();
		VRSColour colour = null;
		int i = 0;
		while (itColour.hasNext() == true) {
			colour = itColour.next();
			ComponentXMLUtility.beginTag(rowStyleBuf, "RwFntFGC");
			i++;
			ComponentXMLUtility.addAttribute(rowStyleBuf, "seq", Integer.toString(i));
			ComponentXMLUtility.endTag(rowStyleBuf, true);
			rowStyleBuf.append(Integer.toString(VRSColour.getColourIndexFromList(colourList, colour)));
			ComponentXMLUtility.closeElement(rowStyleBuf, "RwFntFGC");
		}
		ComponentXMLUtility.closeElement(rowStyleBuf, "RwFntFGCs");
		ComponentXMLUtility.openElement(rowStyleBuf, "RwFntBGCs", this.getUseUlStyleRowFontBGColours());
		// The iterator, colour and counter are reset so that background seq values also start at
		// 1.
		itColour = this.getRowFontBGColours().iterator();
		colour = null;
		i = 0;
		while (itColour.hasNext() == true) {
			colour = itColour.next();
			ComponentXMLUtility.beginTag(rowStyleBuf, "RwFntBGC");
			i++;
			ComponentXMLUtility.addAttribute(rowStyleBuf, "seq", Integer.toString(i));
			ComponentXMLUtility.endTag(rowStyleBuf, true);
			rowStyleBuf.append(Integer.toString(VRSColour.getColourIndexFromList(colourList, colour)));
			ComponentXMLUtility.closeElement(rowStyleBuf, "RwFntBGC");
		}
		ComponentXMLUtility.closeElement(rowStyleBuf, "RwFntBGCs");
		
		// Both the auto flag and the fixed height are always written, whichever is in effect.
		ComponentXMLUtility.openElement(rowStyleBuf, "RwHt", this.getUseUlStyleRowHeight());
		ComponentXMLUtility.appendElement(rowStyleBuf, "RwAutoHt", ComponentXMLUtility.getYN(this.getRowAutoHeight()));
		ComponentXMLUtility.appendElement(rowStyleBuf, "RwHtFix", Double.toString(this.getRowHeightFixed()));
		ComponentXMLUtility.closeElement(rowStyleBuf, "RwHt");
		
		ComponentXMLUtility.openElement(rowStyleBuf, "RwBdrs", this.getUseUlStyleRowBorders());
		// Borders, like colours, are stored as indexes into borderList rather than written out.
		ComponentXMLUtility.appendElement(rowStyleBuf, "RwTBdr", 
				Integer.toString(VRSBorderDefinition.getBorderIndexFromList(
						borderList, this.getRowTopBorder())));
		ComponentXMLUtility.appendElement(rowStyleBuf, "RwBBdr", 
				Integer.toString(VRSBorderDefinition.getBorderIndexFromList(
						borderList, this.getRowBottomBorder())));
		ComponentXMLUtility.closeElement(rowStyleBuf, "RwBdrs");
		
		ComponentXMLUtility.appendElement(rowStyleBuf, "RwSpAbvCel", 
				Double.toString(this.getRowSpacingAboveCell()), this.getUseUlStyleRowSpacingAboveCell());
		ComponentXMLUtility.appendElement(rowStyleBuf, "RwSpBlwCel",
				Double.toString(this.getRowSpacingBelowCell()), this.getUseUlStyleRowSpacingBelowCell());
		ComponentXMLUtility.appendElement(rowStyleBuf, "SpBtwRws", 
				Double.toString(this.getSpacingBetweenRows()), this.getUseUlStyleSpacingBetweenRows());
		ComponentXMLUtility.appendElement(rowStyleBuf, "HideIfEmpt",
				ComponentXMLUtility.getYN(this.getHideIfEmpty()), this.getUseUlStyleHideIfEmpty());
		// Only Header and GroupHeader rows write page and grid-part hide settings: headers write
		// the grid-part flags and hideIfNotPgTop, group headers write hideIfPgTop and
		// hideIfNotPgTop. Other row types write none of these.
		if (this.getRowType().equals("Header") == true) {
			ComponentXMLUtility.appendElement(rowStyleBuf, "HideIfGridPt1",
					ComponentXMLUtility.getYN(this.getHideIfGridPt1()), this.getUseUlStyleHideIfGridPt1());
			ComponentXMLUtility.appendElement(rowStyleBuf, "HideIfNotGridPt1",
					ComponentXMLUtility.getYN(this.getHideIfNotGridPt1()), this.getUseUlStyleHideIfNotGridPt1());
			ComponentXMLUtility.appendElement(rowStyleBuf, "HideIfNotPgTop",
					ComponentXMLUtility.getYN(this.getHideIfNotPgTop()), this.getUseUlStyleHideIfNotPgTop());
		} else if (this.getRowType().equals("GroupHeader") == true) {
			ComponentXMLUtility.appendElement(rowStyleBuf, "HideIfPgTop",
					ComponentXMLUtility.getYN(this.getHideIfPgTop()), this.getUseUlStyleHideIfPgTop());
			ComponentXMLUtility.appendElement(rowStyleBuf, "HideIfNotPgTop",
					ComponentXMLUtility.getYN(this.getHideIfNotPgTop()), this.getUseUlStyleHideIfNotPgTop());
		}

		if (rowStyleList != null) {
			ComponentXMLUtility.appendElement(sbuf, "RowStyle",
					Integer.toString(ComponentXMLUtility.getIndexFromList(
							rowStyleList, rowStyleBuf.toString())));
		} else {
			sbuf.append(rowStyleBuf);
		}
		
		ComponentXMLUtility.closeElement(sbuf, "Row");
		
	}

	/**
	 * Fixed text that ignores the row's settings; the overload below gives the detailed summary.
	 */
	@Override
	public String getElementDescription() {
		
		return "Row description";
		
	}
	
	/**
	 * Builds a colon-separated summary, such as Data row 3:Auto height spaced, followed by the
	 * three spacings and any hide flags. It uses the same row-type rules as appendXML, so only
	 * headers and group headers list their hide settings.
	 */
	public String getElementDescription(String userLang, String strUserMeasurement, 
			int rowNumInTypeAndGroup) {
		
		// The unit suffix is shortened by its first letter, so Inches becomes in, Centimetres cm
		// and Points pt; any other value is kept lowercased. The original argument, not the
		// suffix, is passed to formatMeasurement.
		String strUserMeasuremntTxt = strUserMeasurement.toLowerCase();
		strUserMeasuremntTxt = strUserMeasuremntTxt.startsWith("i") ? "in" : strUserMeasuremntTxt;
		strUserMeasuremntTxt = strUserMeasuremntTxt.startsWith("c") ? "cm" : strUserMeasuremntTxt;
		strUserMeasuremntTxt = strUserMeasuremntTxt.startsWith("p") ? "pt" : strUserMeasuremntTxt;

		// Keeps the first character and lowercases the rest, so Group 2 Header becomes Group 2
		// header; an empty or null row type description would throw here.
		String rowTypeDescription = this.getRowTypeDescription()
				.substring(0, 1) + this.getRowTypeDescription().substring(1).toLowerCase();
		
		String strElementDescription = rowTypeDescription + " row " + 
				rowNumInTypeAndGroup + ":";
		// The height text follows the colon directly with no space, and either reports auto height
		// or the fixed height with the unit suffix.
		if (this.rowAutoHeight == true) {
			strElementDescription += "Auto height";
		} else {
			strElementDescription += "Height " + 
					VRMUtility.formatMeasurement(userLang, strUserMeasurement, this.rowHeightFixed) + 
					strUserMeasuremntTxt;
		}
		strElementDescription += " spaced " + 
				VRMUtility.formatMeasurement(userLang, strUserMeasurement, this.rowSpacingAboveCell) + 
				strUserMeasuremntTxt + ((" above, ") + (VRMUtility.formatMeasurement(userLang, strUserMeasurement, this.rowSpacingBelowCell)) + 
				strUserMeasuremntTxt) + ((" below and ") + (VRMUtility.formatMeasurement(userLang, strUserMeasurement, this.spacingBetweenRows)) + 
				strUserMeasuremntTxt) + " between";
		if (this.hideIfEmpty == true) {
			strElementDescription = strElementDescription + ":Hide if empty";
		}
		if (this.getRowType().equals("Header") == true) {
			if (this.hideIfGridPt1 == true) {
				strElementDescription = strElementDescription + ":Hide if on first part of grid";
			}
			if (this.hideIfNotGridPt1 == true) {
				strElementDescription = strElementDescription + ":Hide if not on first part of grid";
			}
			if (this.hideIfNotPgTop == true) {
				strElementDescription = strElementDescription + ":Hide if not at the top of the page";
			}
		} else if (this.getRowType().equals("GroupHeader") == true) {
			if (this.hideIfPgTop == true) {
				strElementDescription = strElementDescription + ":Hide if at the top of the page";
			}
			if (this.hideIfNotPgTop == true) {
				strElementDescription = strElementDescription + ":Hide if not at the top of the page";
			}
		}
		
		return strElementDescription;
		
	}
	
	/**
	 * Same text as getElementDescription with single quotes escaped by
	 * VRMUtility.escapeSingleQuotes.
	 */
	public String getElementDescriptionQuoted(String userLang, String strUserMeasurement,
			int rowNumInTypeAndGroup) {
		return VRMUtility.escapeSingleQuotes(getElementDescription(userLang, 
				strUserMeasurement, rowNumInTypeAndGroup));
	}
	
	/**
	 * The copy from clone() starts with the same border and list references as this row. Setting
	 * new borders and new lists on it, rather than editing the shared ones, keeps the original
	 * unchanged. Both borders must be non-null.
	 */
	public GridRow deepClone() throws CloneNotSupportedException {
		
		GridRow clone = (GridRow)this.clone();
		clone.setRowTopBorder(this.getRowTopBorder().deepClone());
		clone.setRowBottomBorder(this.getRowBottomBorder().deepClone());
		
		// Replaces the list reference on the clone, so the original's list is not emptied, then
		// refills it with deep copies of each colour.
		clone.removeRowFontFGColours();
		Iterator<VRSColour> colourIterator = this.getRowFontFGColours().iterator();
		while (colourIterator.hasNext() == true) {
			clone.addRowFontFGColour(colourIterator.next().deepClone());
		}
		clone.removeRowFontBGColours();
		colourIterator = this.getRowFontBGColours().iterator();
		while (colourIterator.hasNext() == true) {
			clone.addRowFontBGColour(colourIterator.next().deepClone());
		}
		
		return clone;
		
	}

	/**
	 * Converts only the four length fields, the fixed height and the three spacings; flags,
	 * colours and borders have no unit and are left as they are.
	 */
	@Override
	public void changeMeasurementUnit(String oldMeasurementUnit,
			String newMeasurementUnit) {
		
		this.rowHeightFixed = VRMUtility.convertMeasurementUnit(
				oldMeasurementUnit, newMeasurementUnit, this.rowHeightFixed, true);
		this.rowSpacingAboveCell = VRMUtility.convertMeasurementUnit(
				oldMeasurementUnit, newMeasurementUnit, this.rowSpacingAboveCell, true);
		this.rowSpacingBelowCell = VRMUtility.convertMeasurementUnit(
				oldMeasurementUnit, newMeasurementUnit, this.rowSpacingBelowCell, true);
		this.spacingBetweenRows = VRMUtility.convertMeasurementUnit(
				oldMeasurementUnit, newMeasurementUnit, this.spacingBetweenRows, true);
		
	}
	
}
