/*
 * Mutable description of one table cell: its type, font background and foreground colours, four
 * separate borders, a height and a width that can each be automatic or fixed, horizontal and
 * vertical merge counts, and the GridCell it carries. The class only stores values; no setter
 * checks or relates one field to another, so callers must keep auto and fixed sizes and merge
 * counts consistent themselves.
 */
package com.tordanor.vrs.rg.util;

import com.tordanor.vrs3.reportdefinition.biz.data.GridCell;
import com.tordanor.vrs3.reportdefinition.biz.data.VRSBorderDefinition;
import com.tordanor.vrs3.reportdefinition.biz.data.VRSColour;

public class WordCell
{
	/* Cell type, 'spacer' unless set otherwise */
	private String cellType = "spacer";
	
	/**
	 * Colours are held by reference and stay null until set, as do the four borders below, so
	 * readers must handle null.
	 */
	private VRSColour 	cellFontBGColour;
	private VRSColour 	cellFontFGColour;
	/**
	 * Each side is stored separately, so a cell can set a border on one side and leave the other
	 * three null.
	 */
	private VRSBorderDefinition cellBorderTop;
	private VRSBorderDefinition cellBorderBottom;
	private VRSBorderDefinition cellBorderLeft;
	private VRSBorderDefinition cellBorderRight;
	/**
	 * The auto flag and the fixed height are independent fields; setting one does not clear the
	 * other, and the fixed value reads 0 until set.
	 */
	private boolean		cellAutoHeight;
	private int 		cellHeightFixed;
	/**
	 * Same pairing as height: cellAutoWidth does not reset cellWidthFixed, which reads 0 until
	 * set.
	 */
	private boolean		cellAutoWidth;
	private int	 		cellWidthFixed;
	
	/**
	 * Both merge counts start at 0, which by their meaning merges no further cells; neither setter
	 * rejects negative values.
	 */
	private int 		hMergeLevel;	// how many cells to the right should be merged?
	private int 		vMergeLevel;	// how many cells down should be merged?
	
	/**
	 * Holds the same GridCell reference passed to setGridCell, not a copy, so later changes to
	 * that object show through this cell.
	 */
	private GridCell	gridCell;
	
	/**
	 * @return the cellAutoHeight
	 */
	public boolean getCellAutoHeight()
	{
		return cellAutoHeight;
	}

	/**
	 * @return the cellAutoWidth
	 */
	public boolean getCellAutoWidth()
	{
		return cellAutoWidth;
	}

	/**
	 * @return the cellBorderBottom
	 */
	public VRSBorderDefinition getCellBorderBottom()
	{
		return cellBorderBottom;
	}

	/**
	 * @return the cellBorderLeft
	 */
	public VRSBorderDefinition getCellBorderLeft()
	{
		return cellBorderLeft;
	}

	/**
	 * @return the cellBorderRight
	 */
	public VRSBorderDefinition getCellBorderRight()
	{
		return cellBorderRight;
	}

	/**
	 * @return the cellBorderTop
	 */
	public VRSBorderDefinition getCellBorderTop()
	{
		return cellBorderTop;
	}

	/**
	 * @return the cellFontBGColour
	 */
	public VRSColour getCellFontBGColour()
	{
		return cellFontBGColour;
	}

	/**
	 * @return the cellFontFGColour
	 */
	public VRSColour getCellFontFGColour()
	{
		return cellFontFGColour;
	}

	/**
	 * @return the cellHeightFixed
	 */
	public int getCellHeightFixed()
	{
		return cellHeightFixed;
	}

	/**
	 * @return the cellType
	 */
	public String getCellType()
	{
		// Returns "spacer" for a cell whose type was never set, and null if setCellType was given
		// null.
		return cellType;
	}

	/**
	 * @return the cellWidthFixed
	 */
	public int getCellWidthFixed()
	{
		return cellWidthFixed;
	}
	
	/**
	 * @return gridCell
	 */
	public GridCell getGridCell()
	{
		return this.gridCell;
	}

	/**
	 * @return the hMergeLevel
	 */
	public int getHMergeLevel()
	{
		return hMergeLevel;
	}

	/**
	 * @return the vMergeLevel
	 */
	public int getVMergeLevel()
	{
		return vMergeLevel;
	}

	/**
	 * @param cellAutoHeight the cellAutoHeight to set
	 */
	public void setCellAutoHeight(boolean cellAutoHeight)
	{
		this.cellAutoHeight = cellAutoHeight;
	}

	/**
	 * @param cellAutoWidth the cellAutoWidth to set
	 */
	public void setCellAutoWidth(boolean cellAutoWidth)
	{
		this.cellAutoWidth = cellAutoWidth;
	}

	/**
	 * @param cellBorderBottom the cellBorderBottom to set
	 */
	public void setCellBorderBottom(VRSBorderDefinition cellBorderBottom)
	{
		this.cellBorderBottom = cellBorderBottom;
	}

	/**
	 * @param cellBorderLeft the cellBorderLeft to set
	 */
	public void setCellBorderLeft(VRSBorderDefinition cellBorderLeft)
	{
		this.cellBorderLeft = cellBorderLeft;
	}

	/**
	 * @param cellBorderRight the cellBorderRight to set
	 */
	public void setCellBorderRight(VRSBorderDefinition cellBorderRight)
	{
		this.cellBorderRight = cellBorderRight;
	}

	/**
	 * @param cellBorderTop the cellBorderTop to set
	 */
	public void setCellBorderTop(VRSBorderDefinition cellBorderTop)
	{
		this.cellBorderTop = cellBorderTop;
	}

	/**
	 * @param cellFontBGColour the cellFontBGColour to set
	 */
	public void setCellFontBGColour(VRSColour cellFontBGColour)
	{
		this.cellFontBGColour = cellFontBGColour;
	}

	/**
	 * @param cellFontFGColour the cellFontFGColour to set
	 */
	public void setCellFontFGColour(VRSColour cellFontFGColour)
	{
		this.cellFontFGColour = cellFontFGColour;
	}

	/**
	 * @param cellHeightFixed the cellHeightFixed to set
	 */
	public void setCellHeightFixed(int cellHeightFixed)
	{
		this.cellHeightFixed = cellHeightFixed;
	}

	/**
	 * @param cellType the cellType to set
	 */
	public void setCellType(String cellType)
	{
		// Accepts any string, including null, replacing the spacer default; no check against known
		// types happens here.
		this.cellType = cellType;
	}

	/**
	 * @param cellWidthFixed the cellWidthFixed to set
	 */
	public void setCellWidthFixed(int cellWidthFixed)
	{
		this.cellWidthFixed = cellWidthFixed;
	}
	
	/**
	 * @param dataCellProperties the gridCell to set
	 */
	public void setGridCell(GridCell dataCellProperties)
	{
		// Stores the reference as given; the parameter name differs from the field but the value
		// lands in gridCell.
		gridCell = dataCellProperties;
	}

	/**
	 * @param mergeLevel the hMergeLevel to set
	 */
	public void setHMergeLevel(int mergeLevel)
	{
		// Stores the count unchecked; 2 asks, by the field's meaning, for the two cells to the
		// right to be merged.
		hMergeLevel = mergeLevel;
	}

	/**
	 * @param mergeLevel the vMergeLevel to set
	 */
	public void setVMergeLevel(int mergeLevel)
	{
		// Downward counterpart of the horizontal count: 0 leaves the cell alone and any int is
		// stored unchecked.
		vMergeLevel = mergeLevel;
	}
}
