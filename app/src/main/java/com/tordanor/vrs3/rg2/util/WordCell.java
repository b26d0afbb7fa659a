/*
 * Mutable holder for one cell's layout in a Word table, kept apart from the GridCell it may point
 * to. It holds the cell type, font colours, four borders, auto or fixed height and width, and
 * horizontal and vertical merge spans. Every member is a plain getter or setter with no checks or
 * derived values, so whatever the cleanup code stores is exactly what the Word output reads back.
 */
package com.tordanor.vrs3.rg2.util;

import com.tordanor.vrs3.reportdefinition.biz.data.GridCell;
import com.tordanor.vrs3.reportdefinition.biz.data.VRSBorderDefinition;
import com.tordanor.vrs3.reportdefinition.biz.data.VRSColour;

/**
 * Expand to take up the job of GridCell in order to separate the clean up
 * work of Word spacer and empty cells etc from the ultimate clean and 
 * independent data of the GridRow and GridCell to store what the user 
 * wants irrespective of Word's constraints. This class will contain
 * stuff to ensure the data working in some way in Word
 *
 *The cell type is either 'spacer' or 'data'.  
 *
 *The VRSBorderDefinition settings for border top, bottom, left, or right 
 * will be null if the source is to inherit.
 *
 *The font background and foreground colours are set as appropriate when 
 *     doing the clean up.
 * and will be null if they haven't been set 
 */

public class WordCell {
    /**
     * The cell type is either 'spacer' or 'data'.
     */
    private String cellType = "spacer";
    private VRSColour cellFontBGColour;
    private VRSColour cellFontFGColour;
    /**
     * No border is validated or defaulted; a getter returns null both for inherit and for never
     * set.
     */
    private VRSBorderDefinition cellBorderTop;
    private VRSBorderDefinition cellBorderBottom;
    private VRSBorderDefinition cellBorderLeft;
    private VRSBorderDefinition cellBorderRight;
    private boolean cellAutoHeight;
    /**
     * Nothing here ties this to cellAutoHeight, so both can be set at once; it stays 0 until set.
     */
    private int cellHeightFixed; // twips
    private boolean cellAutoWidth;
    private int cellWidthFixed; // twips
    
    /**
     * The number of cells to be placed to the right of this cell.
     *Note: for words purpose the default value is 1.
     *  For example the value 3 means that there will be 2 
     * additional cells to the right of this one.
     */
    private int hMergeLevel;
    
    /**
     * The number of cells to be placed below this cell.
     *Note: for words purpose the default value is 1.
     *  For example the value 3 means that there will be 2 
     * additional cells below  this one.
     */
    private int vMergeLevel;
    
    /**
     *If this WordCell is representing a data cell from the 
     * report grid structure then this is a reference to it. 
     * Otherwise it is null. 
     */
    private GridCell gridCell;

    /**
     * Boolean property exposed with a get prefix rather than is; JavaBeans introspection accepts
     * either for boolean.
     */
    public boolean getCellAutoHeight() {
        return cellAutoHeight;
    }

    public boolean getCellAutoWidth() {
        return cellAutoWidth;
    }

    public VRSBorderDefinition getCellBorderBottom() {
        return cellBorderBottom;
    }

    public VRSBorderDefinition getCellBorderLeft() {
        return cellBorderLeft;
    }

    public VRSBorderDefinition getCellBorderRight() {
        return cellBorderRight;
    }

    public VRSBorderDefinition getCellBorderTop() {
        return cellBorderTop;
    }

    public VRSColour getCellFontBGColour() {
        return cellFontBGColour;
    }

    public VRSColour getCellFontFGColour() {
        return cellFontFGColour;
    }

    public int getCellHeightFixed() {
        return cellHeightFixed;
    }

    /**
     * Returns whatever string was last set; a new instance starts as spacer.
     */
    public String getCellType() {
        return cellType;
    }

    public int getCellWidthFixed() {
        return cellWidthFixed;
    }

    public GridCell getGridCell() {
        return gridCell;
    }

    /**
     * A new instance holds 0 here until setHMergeLevel is called; nothing enforces a minimum.
     */
    public int getHMergeLevel() {
        return hMergeLevel;
    }

    /**
     * Also 0 until setVMergeLevel is called, with no minimum enforced.
     */
    public int getVMergeLevel() {
        return vMergeLevel;
    }

    
    public void setCellAutoHeight(boolean cellAutoHeight) {
        this.cellAutoHeight = cellAutoHeight;
    }

    public void setCellAutoWidth(boolean cellAutoWidth) {
        this.cellAutoWidth = cellAutoWidth;
    }

    public void setCellBorderBottom(VRSBorderDefinition cellBorderBottom) {
        this.cellBorderBottom = cellBorderBottom;
    }

    public void setCellBorderLeft(VRSBorderDefinition cellBorderLeft) {
        this.cellBorderLeft = cellBorderLeft;
    }

    public void setCellBorderRight(VRSBorderDefinition cellBorderRight) {
        this.cellBorderRight = cellBorderRight;
    }

    public void setCellBorderTop(VRSBorderDefinition cellBorderTop) {
        this.cellBorderTop = cellBorderTop;
    }

    public void setCellFontBGColour(VRSColour cellFontBGColour) {
        this.cellFontBGColour = cellFontBGColour;
    }

    public void setCellFontFGColour(VRSColour cellFontFGColour) {
        this.cellFontFGColour = cellFontFGColour;
    }

    /**
     * Value in twips; negative values are stored as given.
     */
    public void setCellHeightFixed(int cellHeightFixed) {
        this.cellHeightFixed = cellHeightFixed;
    }

    /**
     * No check that the value is spacer or data; any string, including null, is stored.
     */
    public void setCellType(String cellType) {
        this.cellType = cellType;
    }

    public void setCellWidthFixed(int cellWidthFixed) {
        this.cellWidthFixed = cellWidthFixed;
    }

    /**
     * Stores the reference, so later edits to that GridCell show through this WordCell.
     */
    public void setGridCell(GridCell dataCellProperties) {
        this.gridCell = dataCellProperties;
    }
    
    /**
     * Under JavaBeans introspection the property name is HMergeLevel, since the first two letters
     * after set are both upper case.
     */
    public void setHMergeLevel(int mergeLevel) {
        hMergeLevel = mergeLevel;
    }

    public void setVMergeLevel(int mergeLevel) {
        vMergeLevel = mergeLevel;
    }
}
