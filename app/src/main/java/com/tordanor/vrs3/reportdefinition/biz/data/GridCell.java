/*
 * Holds every formatting and content setting of one grid cell, together with one flag per setting
 * group that says whether the group follows a style element or keeps this cell's own value.
 * applyULStyle reads those flags and, for each one that is true, calls the matching applyUlStyle
 * method to copy that group from the style cell. The flags themselves are set in bulk by
 * setUseULStyleFlags, copied by copyUseULStyleFlags and checked by changesFromULValueExist. The
 * cell's state leaves in four forms: XML through two families of appendXML methods, a deep copy,
 * readable description text, and CompImpactDiffData entries that compare it with another cell.
 */
package com.tordanor.vrs3.reportdefinition.biz.data;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.util.ComponentXMLUtility;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.VRSStringBuilder;
import com.tordanor.vrs3.reportdefinition.util.ComponentImpactHelper;
import com.tordanor.vrs3.reportdefinition.util.GridUtility;

import java.io.Serializable;
import java.util.List;

/**
 * <p>A single cell of a grid component.</p>
 *
 */
public class GridCell extends GridComponentElement implements Serializable, Cloneable  {

	/** Default serialVersionUID */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Row and column position of the cell. appendXML writes them as the row and col attributes of
	 * the Cell tag, and getElementDescription prints them as "row N, column M". No method here
	 * checks or clamps them.
	 */
	private int rowNum;
	private int colNum;
	/**
	 * Record position of the cell. rec and recFld are written only when recordNum is greater than
	 * zero, so with zero or a negative value neither attribute appears, even if recordField holds
	 * a value.
	 */
	private int recordNum;
	private int recordField;
	
	/**
	 * One flag per setting group, 24 in all. A true flag makes applyULStyle overwrite that group
	 * with the style cell's value. Java starts every flag at false and neither constructor changes
	 * that, so a newly built cell owns all of its settings. It therefore reports changes from
	 * changesFromULValueExist until setUseULStyleFlags(true) is called.
	 */
	private boolean useUlStyleCellFontCase;
	private boolean useUlStyleCellFontFace;
	private boolean useUlStyleCellFontSize;
	private boolean useUlStyleCellFontStyle;
	private boolean useUlStyleCellFGColour;
	private boolean useUlStyleCellBGColour;
	private boolean useUlStyleCellHorizAlignment;
	private boolean useUlStyleCellVertAlignment;
	private boolean useUlStyleCellTextOrientation;
	private boolean useUlStyleCellLineSpacing;
	private boolean useUlStyleCellParagraphSpacing;
	private boolean useUlStyleCellMargins;
	private boolean useUlStyleCellTextWrapping;
	private boolean useUlStyleCellValue;
	private boolean useUlStyleCellValueFormat;
	private boolean useUlStyleCellRepeatCount;
	private boolean useUlStyleCellBorders;
	private boolean useUlStyleCellHideDupValues;
	private boolean useUlStyleCellRepeatValuesOnPageBreak;
	private boolean useUlStyleCellRepeatText;
	private boolean useUlStyleCellSpans;
	private boolean useUlStyleFootnote;
	private boolean useUlStyleHideRowIfEmpty;
	private boolean useUlStyleHideColIfEmpty;
	
	/**
	 * The cell's own formatting values. The default constructor fills the object-typed ones.
	 * deepClone, getSelBorderXML, getAttributesString and getDifferences dereference them without
	 * null checks, so they must be non-null before those methods run.
	 */
	private VRSFontFace   cellFontFace;
	private double cellFontSize;
	private VRSFontStyle  cellFontStyle;
    private String cellFontCase;
	/**
	 * These two flags always move with their colour. applyUlStyleCellFGColour and
	 * applyUlStyleCellBGColour copy flag and colour together, and both XML writers nest them
	 * inside the same CelFGC or CelBGC group.
	 */
	private boolean cellUseRowFontFGColour;
	private boolean cellUseRowFontBGColour;
	private VRSColour cellFontBGColour;
	private VRSColour cellFontFGColour;
	private String cellHorizAlignment;
	private String cellVertAlignment;
	private String cellTextOrientation;
	/**
	 * The line-spacing flag and value form one group. They are applied together, written together
	 * inside CelLnSp, and joined into a single text such as "Single, 0.0" plus the PT suffix when
	 * getDifferences compares them.
	 */
	private String cellLineSpacingFlag;
	private double cellLineSpacingVal;
	private double cellParagraphSpacingBefore;
	private double cellParagraphSpacingAfter;
	private double cellMarginTop;
	private double cellMarginBottom;
	private double cellMarginLeft;
	private double cellMarginRight;
	private boolean cellTextWrapping;
	private String cellValue;
	private String cellValueFormat;
	/**
	 * The repeat count is kept as free text, not a number. Both XML writers emit it as a CDATA
	 * element, and getDifferences compares it with String.equals.
	 */
	private String cellRepeatCount;
	private VRSBorderDefinition   cellBorderTop;
	private VRSBorderDefinition   cellBorderBottom;
	private VRSBorderDefinition   cellBorderLeft;
	private VRSBorderDefinition   cellBorderRight;
	private boolean cellHideDupValues;
	private boolean cellRepeatValuesOnPageBreak;
	private String cellRepeatText;
	/**
	 * The stored spans can fall below 1, for example the zero left by GridCell(false). The public
	 * getters report such values as 1. deepClone and getDifferences read these fields directly
	 * instead.
	 */
	private int cellRowSpan;
	private int cellColSpan;
	
	/**
	 * Each of these flags adds a ":Hide row if empty" or ":Hide col if empty" suffix to
	 * getElementDescription when true. Both are written as their own elements at the end of the
	 * cell style block.
	 */
	private boolean hideRowIfEmpty;
	private boolean hideColIfEmpty;
	
	/**
	 * Stays null unless setFootnote or applyUlStyleFootnote assigns one; neither constructor
	 * creates it. Both XML writers still emit an empty Footnote element when it is null, and
	 * deepClone copies it only when present.
	 */
	private VRSFootnote footnote;
	
    /**
     * Builds a cell with the full default set by passing true to the other constructor. deepClone
     * depends on this: it starts from such a cell and then overwrites every field.
     */
    public GridCell() {
        //  Just use other constructor
        this(true);
        
        return;
    }

    /**
     * With setDefaults false, every object field stays null, every number stays 0 and every String
     * stays null. The caller must set the fonts, colours, borders and alignment strings before
     * deepClone, getSelBorderXML, getAttributesString or getDifferences touch them.
     */
    public GridCell(boolean setDefaults)  {

        super();
        
        if (setDefaults) {
            // Defaults: an 8.0 font size, "Unchanged" case, "Left"/"Top" alignment, "Horizontal"
            // orientation, "General" value format and empty value, repeat count and repeat text.
            // Each border side gets its own new VRSBorderDefinition, so no two sides share an
            // object.
            this.setCellFontFace(new VRSFontFace());
            this.setCellFontSize(8.0);
            this.setCellFontStyle(new VRSFontStyle());
            this.setCellFontCase("Unchanged");
            // The background colour must be created by the setter before its channels are set
            // below. Reversing the order would make getCellFontBGColour return null and fail on
            // setR.
            this.setCellFontBGColour(new VRSColour());
            this.setCellFontFGColour(new VRSColour());
            // Sets the background to 255, 255, 255 on each channel. The foreground colour keeps
            // whatever a new VRSColour holds.
            this.getCellFontBGColour().setR((short)255);
            this.getCellFontBGColour().setG((short)255);
            this.getCellFontBGColour().setB((short)255);
            this.setCellHorizAlignment("Left");
            this.setCellVertAlignment("Top");
            this.setCellTextOrientation("Horizontal");
            // Only the flag is set here. The line-spacing value, both paragraph spacings and all
            // four margins keep Java's default of 0.0.
            this.setCellLineSpacingFlag("Single");
            this.setCellValue("");
            this.setCellValueFormat("General");
            this.setCellRepeatCount("");
            this.setCellBorderTop(new VRSBorderDefinition());
            this.setCellBorderBottom(new VRSBorderDefinition());
            this.setCellBorderLeft(new VRSBorderDefinition());
            this.setCellBorderRight(new VRSBorderDefinition());
            this.setCellRepeatText("");
            // Spans start at 1 explicitly. Without these calls the raw fields would be 0, which
            // the getters would still report as 1 but deepClone and getDifferences would see as 0.
            this.setCellRowSpan(1);
            this.setCellColSpan(1);
        }
        
        return;
    }
    
	/**
	 * @return the colNum
	 */
	public int getColNum() {
		return colNum;
	}

	/**
	 * @return the rowNum
	 */
	public int getRowNum() {
		return rowNum;
	}

	/**
	 * @return the recordField
	 */
	public int getRecordField() {
		return recordField;
	}

	/**
	 * @return the recordNum
	 */
	public int getRecordNum() {
		return recordNum;
	}

	/**
	 * @return the cellBorderBottom
	 */
	public VRSBorderDefinition getCellBorderBottom() {
		return cellBorderBottom;
	}

	/**
	 * @return the cellBorderLeft
	 */
	public VRSBorderDefinition getCellBorderLeft() {
		return cellBorderLeft;
	}

	/**
	 * @return the cellBorderRight
	 */
	public VRSBorderDefinition getCellBorderRight() {
		return cellBorderRight;
	}

	/**
	 * @return the cellBorderTop
	 */
	public VRSBorderDefinition getCellBorderTop() {
		return cellBorderTop;
	}

	/**
	 * @return the cellColSpan
	 */
	public int getCellColSpan() {
		// Clamps any stored value below 1 to 1. A stored 0 or -3 reads as 1, and a stored 2 reads
		// as 2. Both XML writers and applyUlStyleCellSpans read spans through this getter.
		return ((cellColSpan<1) ? 1 : cellColSpan);
	}

	/**
	 * @return the cellFontBGColour
	 */
	public VRSColour getCellFontBGColour() {
		return cellFontBGColour;
	}

	/**
	 * @return the cellFontCase
	 */
	public String getCellFontCase() {
		return cellFontCase;
	}

	/**
	 * @return the cellFontFGColour
	 */
	public VRSColour getCellFontFGColour() {
		return cellFontFGColour;
	}

	/**
	 * @return the cellFontFace
	 */
	public VRSFontFace getCellFontFace() {
		return cellFontFace;
	}

	/**
	 * @return the cellFontSize
	 */
	public double getCellFontSize() {
		return cellFontSize;
	}

	/**
	 * @return the cellFontStyle
	 */
	public VRSFontStyle getCellFontStyle() {
		return cellFontStyle;
	}

	/**
	 * @return the cellHideDupValues
	 */
	public boolean getCellHideDupValues() {
		return cellHideDupValues;
	}

	/**
	 * @return the cellHorizAlignment
	 */
	public String getCellHorizAlignment() {
		return cellHorizAlignment;
	}

	/**
	 * @return the cellLineSpacingFlag
	 */
	public String getCellLineSpacingFlag() {
		return cellLineSpacingFlag;
	}

	/**
	 * @return the cellLineSpacingVal
	 */
	public double getCellLineSpacingVal() {
		return cellLineSpacingVal;
	}

	/**
	 * @return the cellMarginBottom
	 */
	public double getCellMarginBottom() {
		return cellMarginBottom;
	}

	/**
	 * @return the cellMarginLeft
	 */
	public double getCellMarginLeft() {
		return cellMarginLeft;
	}

	/**
	 * @return the cellMarginRight
	 */
	public double getCellMarginRight() {
		return cellMarginRight;
	}

	/**
	 * @return the cellMarginTop
	 */
	public double getCellMarginTop() {
		return cellMarginTop;
	}

	/**
	 * @return the cellRepeatText
	 */
	public String getCellRepeatText() {
		return cellRepeatText;
	}

	/**
	 * @return the cellRepeatValuesOnPageBreak
	 */
	public boolean getCellRepeatValuesOnPageBreak() {
		return cellRepeatValuesOnPageBreak;
	}

	/**
	 * @return the cellRowSpan
	 */
	public int getCellRowSpan() {
		// Same clamp as the column span: any stored value under 1 is reported as 1.
		return ((cellRowSpan<1) ? 1 : cellRowSpan);
	}

	/**
	 * @return the cellTextOrientation
	 */
	public String getCellTextOrientation() {
		return cellTextOrientation;
	}

	/**
	 * @return the cellTextWrapping
	 */
	public boolean getCellTextWrapping() {
		return cellTextWrapping;
	}

	/**
	 * @return the cellUseRowFontBGColour
	 */
	public boolean getCellUseRowFontBGColour() {
		return cellUseRowFontBGColour;
	}

	/**
	 * @return the cellUseRowFontFGColour
	 */
	public boolean getCellUseRowFontFGColour() {
		return cellUseRowFontFGColour;
	}

	/**
	 * @return the cellValue
	 */
	public String getCellValue() {
		return cellValue;
	}

	/**
	 * @return the cellValueFormat
	 */
	public String getCellValueFormat() {
		return cellValueFormat;
	}

	/**
	 * @return the cellRepeatCount
	 */
	public String getCellRepeatCount() {
		return cellRepeatCount;
	}

	/**
	 * @return the cellVertAlignment
	 */
	public String getCellVertAlignment() {
		return cellVertAlignment;
	}

	/**
	 * May return null. Callers here check for null before reading footnote fields.
	 */
	public VRSFootnote getFootnote() {
		return footnote;
	}

	/**
	 * @return the useUlStyleCellBGColour
	 */
	public boolean getUseUlStyleCellBGColour() {
		return useUlStyleCellBGColour;
	}

	/**
	 * @return the useUlStyleCellBorders
	 */
	public boolean getUseUlStyleCellBorders() {
		return useUlStyleCellBorders;
	}

	/**
	 * @return the useUlStyleCellSpans
	 */
	public boolean getUseUlStyleCellSpans() {
		return useUlStyleCellSpans;
	}

	/**
	 * @return the useUlStyleCellFGColour
	 */
	public boolean getUseUlStyleCellFGColour() {
		return useUlStyleCellFGColour;
	}

	/**
	 * @return the useUlStyleCellFontCase
	 */
	public boolean getUseUlStyleCellFontCase() {
		return useUlStyleCellFontCase;
	}

	/**
	 * @return the useUlStyleCellHideDupValues
	 */
	public boolean getUseUlStyleCellHideDupValues() {
		return useUlStyleCellHideDupValues;
	}

	/**
	 * @return the useUlStyleCellHorizAlignment
	 */
	public boolean getUseUlStyleCellHorizAlignment() {
		return useUlStyleCellHorizAlignment;
	}

	/**
	 * @return the useUlStyleCellLineSpacing
	 */
	public boolean getUseUlStyleCellLineSpacing() {
		return useUlStyleCellLineSpacing;
	}

	/**
	 * @return the useUlStyleCellMargins
	 */
	public boolean getUseUlStyleCellMargins() {
		return useUlStyleCellMargins;
	}

	/**
	 * @return the useUlStyleCellRepeatText
	 */
	public boolean getUseUlStyleCellRepeatText() {
		return useUlStyleCellRepeatText;
	}

	/**
	 * @return the useUlStyleCellRepeatValuesOnPageBreak
	 */
	public boolean getUseUlStyleCellRepeatValuesOnPageBreak() {
		return useUlStyleCellRepeatValuesOnPageBreak;
	}

	/**
	 * @return the useUlStyleCellTextOrientation
	 */
	public boolean getUseUlStyleCellTextOrientation() {
		return useUlStyleCellTextOrientation;
	}

	/**
	 * @return the useUlStyleCellTextWrapping
	 */
	public boolean getUseUlStyleCellTextWrapping() {
		return useUlStyleCellTextWrapping;
	}

	/**
	 * @return the useUlStyleCellValue
	 */
	public boolean getUseUlStyleCellValue() {
		return useUlStyleCellValue;
	}

	/**
	 * @return the useUlStyleCellValueFormat
	 */
	public boolean getUseUlStyleCellValueFormat() {
		return useUlStyleCellValueFormat;
	}

	/**
	 * @return the useUlStyleCellRepeatCount
	 */
	public boolean getUseUlStyleCellRepeatCount() {
		return useUlStyleCellRepeatCount;
	}

	/**
	 * @return the useUlStyleCellVertAlignment
	 */
	public boolean getUseUlStyleCellVertAlignment() {
		return useUlStyleCellVertAlignment;
	}

	/**
	 * @return the useUlStyleFootnote
	 */
	public boolean getUseUlStyleFootnote() {
		return useUlStyleFootnote;
	}

	/**
	 * @return the hideColIfEmpty
	 */
	public boolean getHideColIfEmpty() {
		return hideColIfEmpty;
	}

	/**
	 * @return the hideRowIfEmpty
	 */
	public boolean getHideRowIfEmpty() {
		return hideRowIfEmpty;
	}

	/**
	 * @return the useUlStyleHideColIfEmpty
	 */
	public boolean getUseUlStyleHideColIfEmpty() {
		return useUlStyleHideColIfEmpty;
	}

	/**
	 * @return the useUlStyleHideRowIfEmpty
	 */
	public boolean getUseUlStyleHideRowIfEmpty() {
		return useUlStyleHideRowIfEmpty;
	}

	/**
	 * @param colNum the colNum to set
	 */
	public void setColNum(int colNum) {
		this.colNum = colNum;
	}

	/**
	 * @param rowNum the rowNum to set
	 */
	public void setRowNum(int rowNum) {
		this.rowNum = rowNum;
	}

	/**
	 * @param recordField the recordField to set
	 */
	public void setRecordField(int recordField) {
		this.recordField = recordField;
	}

	/**
	 * @param recordNum the recordNum to set
	 */
	public void setRecordNum(int recordNum) {
		this.recordNum = recordNum;
	}

	/**
	 * @param cellBorderBottom the cellBorderBottom to set
	 */
	public void setCellBorderBottom(VRSBorderDefinition cellBorderBottom) {
		this.cellBorderBottom = cellBorderBottom;
	}

	/**
	 * @param cellBorderLeft the cellBorderLeft to set
	 */
	public void setCellBorderLeft(VRSBorderDefinition cellBorderLeft) {
		this.cellBorderLeft = cellBorderLeft;
	}

	/**
	 * @param cellBorderRight the cellBorderRight to set
	 */
	public void setCellBorderRight(VRSBorderDefinition cellBorderRight) {
		this.cellBorderRight = cellBorderRight;
	}

	/**
	 * @param cellBorderTop the cellBorderTop to set
	 */
	public void setCellBorderTop(VRSBorderDefinition cellBorderTop) {
		this.cellBorderTop = cellBorderTop;
	}

	/**
	 * @param cellColSpan the cellColSpan to set
	 */
	public void setCellColSpan(int cellColSpan) {
		// Stores the value unchecked, including 0 or negatives. The clamp to 1 happens only on
		// read.
		this.cellColSpan = cellColSpan;
	}

	/**
	 * @param cellFontBGColour the cellFontBGColour to set
	 */
	public void setCellFontBGColour(VRSColour cellFontBGColour) {
		// Object-typed setters store the given reference as is. The cell and the caller then share
		// the same colour object, and later changes through either one are seen by both.
		this.cellFontBGColour = cellFontBGColour;
	}

	/**
	 * @param cellFontCase the cellFontCase to set
	 */
	public void setCellFontCase(String cellFontCase) {
		this.cellFontCase = cellFontCase;
	}

	/**
	 * @param cellFontFGColour the cellFontFGColour to set
	 */
	public void setCellFontFGColour(VRSColour cellFontFGColour) {
		this.cellFontFGColour = cellFontFGColour;
	}

	/**
	 * @param cellFontFace the cellFontFace to set
	 */
	public void setCellFontFace(VRSFontFace cellFontFace) {
		this.cellFontFace = cellFontFace;
	}

	/**
	 * @param cellFontSize the cellFontSize to set
	 */
	public void setCellFontSize(double cellFontSize) {
		this.cellFontSize = cellFontSize;
	}

	/**
	 * @param cellFontStyle the cellFontStyle to set
	 */
	public void setCellFontStyle(VRSFontStyle cellFontStyle) {
		this.cellFontStyle = cellFontStyle;
	}

	/**
	 * @param cellHideDupValues the cellHideDupValues to set
	 */
	public void setCellHideDupValues(boolean cellHideDupValues) {
		this.cellHideDupValues = cellHideDupValues;
	}

	/**
	 * @param cellHorizAlignment the cellHorizAlignment to set
	 */
	public void setCellHorizAlignment(String cellHorizAlignment) {
		this.cellHorizAlignment = cellHorizAlignment;
	}

	/**
	 * @param cellLineSpacingFlag the cellLineSpacingFlag to set
	 */
	public void setCellLineSpacingFlag(String cellLineSpacingFlag) {
		this.cellLineSpacingFlag = cellLineSpacingFlag;
	}

	/**
	 * @param cellLineSpacingVal the cellLineSpacingVal to set
	 */
	public void setCellLineSpacingVal(double cellLineSpacingVal) {
		this.cellLineSpacingVal = cellLineSpacingVal;
	}

	/**
	 * @param cellMarginBottom the cellMarginBottom to set
	 */
	public void setCellMarginBottom(double cellMarginBottom) {
		this.cellMarginBottom = cellMarginBottom;
	}

	/**
	 * @param cellMarginLeft the cellMarginLeft to set
	 */
	public void setCellMarginLeft(double cellMarginLeft) {
		this.cellMarginLeft = cellMarginLeft;
	}

	/**
	 * @param cellMarginRight the cellMarginRight to set
	 */
	public void setCellMarginRight(double cellMarginRight) {
		this.cellMarginRight = cellMarginRight;
	}

	/**
	 * @param cellMarginTop the cellMarginTop to set
	 */
	public void setCellMarginTop(double cellMarginTop) {
		this.cellMarginTop = cellMarginTop;
	}

	/**
	 * @param cellRepeatText the cellRepeatText to set
	 */
	public void setCellRepeatText(String cellRepeatText) {
		this.cellRepeatText = cellRepeatText;
	}

	/**
	 * @param cellRepeatValuesOnPageBreak the cellRepeatValuesOnPageBreak to set
	 */
	public void setCellRepeatValuesOnPageBreak(boolean cellRepeatValuesOnPageBreak) {
		this.cellRepeatValuesOnPageBreak = cellRepeatValuesOnPageBreak;
	}

	/**
	 * @param cellRowSpan the cellRowSpan to set
	 */
	public void setCellRowSpan(int cellRowSpan) {
		this.cellRowSpan = cellRowSpan;
	}

	/**
	 * @param cellTextOrientation the cellTextOrientation to set
	 */
	public void setCellTextOrientation(String cellTextOrientation) {
		this.cellTextOrientation = cellTextOrientation;
	}

	/**
	 * @param cellTextWrapping the cellTextWrapping to set
	 */
	public void setCellTextWrapping(boolean cellTextWrapping) {
		this.cellTextWrapping = cellTextWrapping;
	}

	/**
	 * @param cellUseRowFontBGColour the cellUseRowFontBGColour to set
	 */
	public void setCellUseRowFontBGColour(boolean cellUseRowFontBGColour) {
		this.cellUseRowFontBGColour = cellUseRowFontBGColour;
	}

	/**
	 * @param cellUseRowFontFGColour the cellUseRowFontFGColour to set
	 */
	public void setCellUseRowFontFGColour(boolean cellUseRowFontFGColour) {
		this.cellUseRowFontFGColour = cellUseRowFontFGColour;
	}

	/**
	 * @param cellValue the cellValue to set
	 */
	public void setCellValue(String cellValue) {
		this.cellValue = cellValue;
	}

	/**
	 * @param cellValueFormat the cellValueFormat to set
	 */
	public void setCellValueFormat(String cellValueFormat) {
		this.cellValueFormat = cellValueFormat;
	}

	/**
	 * @param cellRepeatCount the cellRepeatCount to set
	 */
	public void setCellRepeatCount(String cellRepeatCount) {
		this.cellRepeatCount = cellRepeatCount;
	}

	/**
	 * @param cellVertAlignment the cellVertAlignment to set
	 */
	public void setCellVertAlignment(String cellVertAlignment) {
		this.cellVertAlignment = cellVertAlignment;
	}

	/**
	 * Accepts null, which removes the footnote. The XML writers then emit an empty Footnote
	 * element.
	 */
	public void setFootnote(VRSFootnote footnote) {
		this.footnote = footnote;
	}

	/**
	 * @param useUlStyleCellBGColour the useUlStyleCellBGColour to set
	 */
	public void setUseUlStyleCellBGColour(boolean useUlStyleCellBGColour) {
		this.useUlStyleCellBGColour = useUlStyleCellBGColour;
	}

	/**
	 * @param useUlStyleCellBorders the useUlStyleCellBorders to set
	 */
	public void setUseUlStyleCellBorders(boolean useUlStyleCellBorders) {
		this.useUlStyleCellBorders = useUlStyleCellBorders;
	}

	/**
	 * @param useUlStyleCellSpans the useUlStyleCellSpans to set
	 */
	public void setUseUlStyleCellSpans(boolean useUlStyleCellSpans) {
		this.useUlStyleCellSpans = useUlStyleCellSpans;
	}

	/**
	 * @param useUlStyleCellFGColour the useUlStyleCellFGColour to set
	 */
	public void setUseUlStyleCellFGColour(boolean useUlStyleCellFGColour) {
		this.useUlStyleCellFGColour = useUlStyleCellFGColour;
	}

	/**
	 * @param useUlStyleCellFontCase the useUlStyleCellFontCase to set
	 */
	public void setUseUlStyleCellFontCase(boolean useUlStyleCellFontCase) {
		this.useUlStyleCellFontCase = useUlStyleCellFontCase;
	}

	/**
	 * @param useUlStyleCellHideDupValues the useUlStyleCellHideDupValues to set
	 */
	public void setUseUlStyleCellHideDupValues(boolean useUlStyleCellHideDupValues) {
		this.useUlStyleCellHideDupValues = useUlStyleCellHideDupValues;
	}

	/**
	 * @param useUlStyleCellHorizAlignment the useUlStyleCellHorizAlignment to set
	 */
	public void setUseUlStyleCellHorizAlignment(boolean useUlStyleCellHorizAlignment) {
		this.useUlStyleCellHorizAlignment = useUlStyleCellHorizAlignment;
	}

	/**
	 * @param useUlStyleCellLineSpacing the useUlStyleCellLineSpacing to set
	 */
	public void setUseUlStyleCellLineSpacing(boolean useUlStyleCellLineSpacing) {
		this.useUlStyleCellLineSpacing = useUlStyleCellLineSpacing;
	}

	/**
	 * @param useUlStyleCellMargins the useUlStyleCellMargins to set
	 */
	public void setUseUlStyleCellMargins(boolean useUlStyleCellMargins) {
		this.useUlStyleCellMargins = useUlStyleCellMargins;
	}

	/**
	 * @param useUlStyleCellRepeatText the useUlStyleCellRepeatText to set
	 */
	public void setUseUlStyleCellRepeatText(boolean useUlStyleCellRepeatText) {
		this.useUlStyleCellRepeatText = useUlStyleCellRepeatText;
	}

	/**
	 * @param useUlStyleCellRepeatValuesOnPageBreak the useUlStyleCellRepeatValuesOnPageBreak to set
	 */
	public void setUseUlStyleCellRepeatValuesOnPageBreak(boolean useUlStyleCellRepeatValuesOnPageBreak) {
		this.useUlStyleCellRepeatValuesOnPageBreak = useUlStyleCellRepeatValuesOnPageBreak;
	}

	/**
	 * @param useUlStyleCellTextOrientation the useUlStyleCellTextOrientation to set
	 */
	public void setUseUlStyleCellTextOrientation(boolean useUlStyleCellTextOrientation) {
		this.useUlStyleCellTextOrientation = useUlStyleCellTextOrientation;
	}

	/**
	 * @param useUlStyleCellTextWrapping the useUlStyleCellTextWrapping to set
	 */
	public void setUseUlStyleCellTextWrapping(boolean useUlStyleCellTextWrapping) {
		this.useUlStyleCellTextWrapping = useUlStyleCellTextWrapping;
	}

	/**
	 * @param useUlStyleCellValue the useUlStyleCellValue to set
	 */
	public void setUseUlStyleCellValue(boolean useUlStyleCellValue) {
		this.useUlStyleCellValue = useUlStyleCellValue;
	}

	/**
	 * @param useUlStyleCellValueFormat the useUlStyleCellValueFormat to set
	 */
	public void setUseUlStyleCellValueFormat(boolean useUlStyleCellValueFormat) {
		this.useUlStyleCellValueFormat = useUlStyleCellValueFormat;
	}

	/**
	 * @param useUlStyleCellRepeatCount the useUlStyleCellRepeatCount to set
	 */
	public void setUseUlStyleCellRepeatCount(boolean useUlStyleCellRepeatCount) {
		this.useUlStyleCellRepeatCount = useUlStyleCellRepeatCount;
	}

	/**
	 * @param useUlStyleCellVertAlignment the useUlStyleCellVertAlignment to set
	 */
	public void setUseUlStyleCellVertAlignment(boolean useUlStyleCellVertAlignment) {
		this.useUlStyleCellVertAlignment = useUlStyleCellVertAlignment;
	}

	/**
	 * @param useUlStyleFootnote the useUlStyleFootnote to set
	 */
	public void setUseUlStyleFootnote(boolean useUlStyleFootnote) {
		this.useUlStyleFootnote = useUlStyleFootnote;
	}

	/**
	 * @return the useUlStyleCellFontFace
	 */
	public boolean getUseUlStyleCellFontFace() {
		return useUlStyleCellFontFace;
	}

	/**
	 * @return the useUlStyleCellFontSize
	 */
	public boolean getUseUlStyleCellFontSize() {
		return useUlStyleCellFontSize;
	}

	/**
	 * @return the useUlStyleCellFontStyle
	 */
	public boolean getUseUlStyleCellFontStyle() {
		return useUlStyleCellFontStyle;
	}

	/**
	 * @param useUlStyleCellFontFace the useUlStyleCellFontFace to set
	 */
	public void setUseUlStyleCellFontFace(boolean useUlStyleCellFontFace) {
		this.useUlStyleCellFontFace = useUlStyleCellFontFace;
	}

	/**
	 * @param useUlStyleCellFontSize the useUlStyleCellFontSize to set
	 */
	public void setUseUlStyleCellFontSize(boolean useUlStyleCellFontSize) {
		this.useUlStyleCellFontSize = useUlStyleCellFontSize;
	}

	/**
	 * @param useUlStyleCellFontStyle the useUlStyleCellFontStyle to set
	 */
	public void setUseUlStyleCellFontStyle(boolean useUlStyleCellFontStyle) {
		this.useUlStyleCellFontStyle = useUlStyleCellFontStyle;
	}

	/**
	 * @return the useUlStyleCellParagraphSpacing
	 */
	public boolean getUseUlStyleCellParagraphSpacing() {
		return useUlStyleCellParagraphSpacing;
	}

	/**
	 * @param useUlStyleCellParagraphSpacing the useUlStyleCellParagraphSpacing to set
	 */
	public void setUseUlStyleCellParagraphSpacing(boolean useUlStyleCellParagraphSpacing) {
		this.useUlStyleCellParagraphSpacing = useUlStyleCellParagraphSpacing;
	}

	/**
	 * @return the cellParagraphSpacingAfter
	 */
	public double getCellParagraphSpacingAfter() {
		return cellParagraphSpacingAfter;
	}
	
	/**
	 * @return the cellParagraphSpacingBefore
	 */
	public double getCellParagraphSpacingBefore() {
		return cellParagraphSpacingBefore;
	}
	
	/**
	 * @param cellParagraphSpacingAfter the cellParagraphSpacingAfter to set
	 */
	public void setCellParagraphSpacingAfter(double cellParagraphSpacingAfter) {
		this.cellParagraphSpacingAfter = cellParagraphSpacingAfter;
	}

	/**
	 * @param cellParagraphSpacingBefore the cellParagraphSpacingBefore to set
	 */
	public void setCellParagraphSpacingBefore(
			double cellParagraphSpacingBefore) {
		this.cellParagraphSpacingBefore = cellParagraphSpacingBefore;
	}

	/**
	 * @param hideColIfEmpty the hideColIfEmpty to set
	 */
	public void setHideColIfEmpty(boolean hideColIfEmpty) {
		this.hideColIfEmpty = hideColIfEmpty;
	}

	/**
	 * @param hideRowIfEmpty the hideRowIfEmpty to set
	 */
	public void setHideRowIfEmpty(boolean hideRowIfEmpty) {
		this.hideRowIfEmpty = hideRowIfEmpty;
	}

	/**
	 * @param useUlStyleHideColIfEmpty the useUlStyleHideColIfEmpty to set
	 */
	public void setUseUlStyleHideColIfEmpty(boolean useUlStyleHideColIfEmpty) {
		this.useUlStyleHideColIfEmpty = useUlStyleHideColIfEmpty;
	}

	/**
	 * @param useUlStyleHideRowIfEmpty the useUlStyleHideRowIfEmpty to set
	 */
	public void setUseUlStyleHideRowIfEmpty(boolean useUlStyleHideRowIfEmpty) {
		this.useUlStyleHideRowIfEmpty = useUlStyleHideRowIfEmpty;
	}

	/**
	 * Each applyUlStyle method casts its argument to GridCell without a check, so passing any
	 * other GridComponentElement throws ClassCastException. applyULStyle only calls these after an
	 * instanceof test.
	 */
	public void applyUlStyleCellFontCase(GridComponentElement ulStyleElement)  {
    	setCellFontCase(((GridCell)ulStyleElement).getCellFontCase());
	}

	public void applyUlStyleCellFontFace(GridComponentElement ulStyleElement)  {
    	// Copies the reference, not a clone. Afterwards this cell and the style cell share one
    	// VRSFontFace, so changing that object through either cell changes both.
    	setCellFontFace(((GridCell)ulStyleElement).getCellFontFace());
    	return;
	}
	
	public void applyUlStyleCellFontSize(GridComponentElement ulStyleElement)  {
    	setCellFontSize(((GridCell)ulStyleElement).getCellFontSize());
    	return;
	}
	
	public void applyUlStyleCellFontStyle(GridComponentElement ulStyleElement)  {
    	setCellFontStyle(((GridCell)ulStyleElement).getCellFontStyle());
    	return;
	}
	
	public void applyUlStyleCellFGColour(GridComponentElement ulStyleElement)  {
    	// Copies the use-row-colour flag and the colour object together. A cell following the
    	// style's foreground therefore also follows its choice of whether the row colour applies.
    	setCellUseRowFontFGColour(((GridCell)ulStyleElement).getCellUseRowFontFGColour());
    	setCellFontFGColour(((GridCell)ulStyleElement).getCellFontFGColour());
    	return;
	}
	
	public void applyUlStyleCellBGColour(GridComponentElement ulStyleElement)  {
    	setCellUseRowFontBGColour(((GridCell)ulStyleElement).getCellUseRowFontBGColour());
    	setCellFontBGColour(((GridCell)ulStyleElement).getCellFontBGColour());
    	return;
	}
	
	public void applyUlStyleCellHorizAlignment(GridComponentElement ulStyleElement)  {
    	setCellHorizAlignment(((GridCell)ulStyleElement).getCellHorizAlignment());
    	return;
	}
	
	public void applyUlStyleCellVertAlignment(GridComponentElement ulStyleElement)  {
    	setCellVertAlignment(((GridCell)ulStyleElement).getCellVertAlignment());
    	return;
	}
	
	public void applyUlStyleCellTextOrientation(GridComponentElement ulStyleElement)  {
    	setCellTextOrientation(((GridCell)ulStyleElement).getCellTextOrientation());
    	return;
	}
	
	/**
	 * Copies the line-spacing flag and value as a pair, so a "Single" flag is never left beside
	 * another style's value.
	 */
	public void applyUlStyleCellLineSpacing(GridComponentElement ulStyleElement)  {
    	setCellLineSpacingFlag(((GridCell)ulStyleElement).getCellLineSpacingFlag());
    	setCellLineSpacingVal(((GridCell)ulStyleElement).getCellLineSpacingVal());
    	return;
	}
	
	public void applyUlStyleCellParagraphSpacing(GridComponentElement ulStyleElement)  {
    	setCellParagraphSpacingBefore(((GridCell)ulStyleElement).getCellParagraphSpacingBefore());
    	setCellParagraphSpacingAfter(((GridCell)ulStyleElement).getCellParagraphSpacingAfter());
    	return;
	}
	
	/**
	 * Copies all four margins as raw numbers, with no unit conversion. They arrive in whatever
	 * unit the style cell's values are in at the time of the call.
	 */
	public void applyUlStyleCellMargins(GridComponentElement ulStyleElement)  {
    	setCellMarginTop(((GridCell)ulStyleElement).getCellMarginTop());
    	setCellMarginBottom(((GridCell)ulStyleElement).getCellMarginBottom());
    	setCellMarginLeft(((GridCell)ulStyleElement).getCellMarginLeft());
    	setCellMarginRight(((GridCell)ulStyleElement).getCellMarginRight());
    	return;
	}
	
	public void applyUlStyleCellTextWrapping(GridComponentElement ulStyleElement)  {
    	setCellTextWrapping(((GridCell)ulStyleElement).getCellTextWrapping());
    	return;
	}
	
	public void applyUlStyleCellValue(GridComponentElement ulStyleElement)  {
    	setCellValue(((GridCell)ulStyleElement).getCellValue());
    	return;
	}
	
	public void applyUlStyleCellValueFormat(GridComponentElement ulStyleElement)  {
    	setCellValueFormat(((GridCell)ulStyleElement).getCellValueFormat());
    	return;
	}
	
	public void applyUlStyleCellRepeatCount(GridComponentElement ulStyleElement)  {
    	setCellRepeatCount(((GridCell)ulStyleElement).getCellRepeatCount());
    	return;
	}
	
	/**
	 * All four border references are shared with the style cell afterwards, as with the other
	 * object-typed groups.
	 */
	public void applyUlStyleCellBorders(GridComponentElement ulStyleElement)  {
    	setCellBorderTop(((GridCell)ulStyleElement).getCellBorderTop());
    	setCellBorderBottom(((GridCell)ulStyleElement).getCellBorderBottom());
    	setCellBorderLeft(((GridCell)ulStyleElement).getCellBorderLeft());
    	setCellBorderRight(((GridCell)ulStyleElement).getCellBorderRight());
    	return;
	}
	
	public void applyUlStyleCellHideDupValues(GridComponentElement ulStyleElement)  {
    	setCellHideDupValues(((GridCell)ulStyleElement).getCellHideDupValues());
    	return;
	}
	
	public void applyUlStyleCellRepeatValuesOnPageBreak(GridComponentElement ulStyleElement)  {
    	setCellRepeatValuesOnPageBreak(((GridCell)ulStyleElement).getCellRepeatValuesOnPageBreak());
    	return;
	}
	
	public void applyUlStyleCellRepeatText(GridComponentElement ulStyleElement)  {
    	setCellRepeatText(((GridCell)ulStyleElement).getCellRepeatText());
    	return;
	}
	
	public void applyUlStyleCellSpans(GridComponentElement ulStyleElement)  {
    	// Reads spans through the clamping getters. A style cell with a stored span of 0 therefore
    	// passes 1 to this cell, never 0.
    	setCellRowSpan(((GridCell)ulStyleElement).getCellRowSpan());
    	setCellColSpan(((GridCell)ulStyleElement).getCellColSpan());
    	return;
	}
	
	public void applyUlStyleFootnote(GridComponentElement ulStyleElement)  {
    	// Copies the style cell's footnote reference, including null. If the style has no
    	// footnote, this cell loses its own.
    	setFootnote(((GridCell)ulStyleElement).getFootnote());
    	return;
	}
	
	public void applyUlStyleHideRowIfEmpty(GridComponentElement ulStyleElement) {
		setHideRowIfEmpty(((GridCell)ulStyleElement).getHideRowIfEmpty());
	}
	
	public void applyUlStyleHideColIfEmpty(GridComponentElement ulStyleElement) {
		setHideColIfEmpty(((GridCell)ulStyleElement).getHideColIfEmpty());
	}
	
	/**
	 * Writes the four borders' selector XML in the order Left, Right, Top, Bottom, each inside its
	 * own element. This differs from the top, bottom, left, right order used elsewhere. All four
	 * borders must be non-null.
	 */
	public String getSelBorderXML()  {
		
		StringBuilder sbuf = new StringBuilder();

		ComponentXMLUtility.openElement(sbuf, "Left");
		sbuf.append(this.getCellBorderLeft().getSelectorXML());
		ComponentXMLUtility.closeElement(sbuf, "Left");
		ComponentXMLUtility.openElement(sbuf, "Right");
		sbuf.append(this.getCellBorderRight().getSelectorXML());
		ComponentXMLUtility.closeElement(sbuf, "Right");
		ComponentXMLUtility.openElement(sbuf, "Top");
		sbuf.append(this.getCellBorderTop().getSelectorXML());
		ComponentXMLUtility.closeElement(sbuf, "Top");
		ComponentXMLUtility.openElement(sbuf, "Bottom");
		sbuf.append(this.getCellBorderBottom().getSelectorXML());
		ComponentXMLUtility.closeElement(sbuf, "Bottom");
		
		return(sbuf.toString());
	}
	
	@Override
	public void appendXML(StringBuilder sbuf, List<VRSColour>colourList, List<VRSFontFace>fontFaceList, 
		List<VRSFontStyle>fontStyleList, List<com.tordanor.vrs3.reportdefinition.biz.data.VRSBorderDefinition>borderList, boolean originalStyle)  {
		
		// Passes a null cellStyleList, which makes the longer overload write every style element
		// inline instead of pooling the style block.
		appendXML(sbuf, colourList, fontFaceList, fontStyleList, borderList, null, originalStyle);
		
		return;
	}

	/**
	 * Writes the cell as XML into sbuf. Fonts, styles, colours and borders are written as the
	 * indices that their getXIndexFromList helpers return from the given lists, not as full
	 * definitions. originalStyle adds the sequence-number attributes plus the value and
	 * value-format elements. A non-null cellStyleList moves the whole style block into that list
	 * and replaces it with an index.
	 */
	public void appendXML(StringBuilder sbuf, List<VRSColour>colourList, List<VRSFontFace>fontFaceList, 
		List<VRSFontStyle>fontStyleList, List<com.tordanor.vrs3.reportdefinition.biz.data.VRSBorderDefinition>borderList,
			List<String>cellStyleList, boolean originalStyle)  {
		
		ComponentXMLUtility.beginTag(sbuf, "Cell");
		ComponentXMLUtility.addAttribute(sbuf, "row", Integer.toString(this.getRowNum()));
		ComponentXMLUtility.addAttribute(sbuf, "col", Integer.toString(this.getColNum()));
		// Only a positive record number adds rec and recFld. With recordNum 0 the tag carries just
		// row and col, for example row="2" col="3".
		if (this.getRecordNum() > 0) {
		    ComponentXMLUtility.addAttribute(sbuf, "rec", Integer.toString(this.getRecordNum()));
		    ComponentXMLUtility.addAttribute(sbuf, "recFld", Integer.toString(this.getRecordField()));
		}
		
		// Sequence numbers are written only for the original style. They are passed through
		// ComponentXMLUtility.getSeqNoVal rather than Integer.toString.
		if (originalStyle) {
		    ComponentXMLUtility.addAttribute(sbuf, "sqNo", ComponentXMLUtility.getSeqNoVal(this.getSeqNo()));
		    ComponentXMLUtility.addAttribute(sbuf, "rfSqNo", ComponentXMLUtility.getSeqNoVal(this.getRefSeqNo()));
		}
		
		// The Cell start tag is finished here, so all attributes must be added above this call and
		// all child elements below it.
		ComponentXMLUtility.endTag(sbuf, true);
		
		// The style elements are built in a separate buffer. The finished text is then handed to
		// getIndexFromList together with cellStyleList, and only the resulting number is written.
		if (cellStyleList != null) {
		    StringBuilder cellStyleBuf = new StringBuilder();
		    
		    // The trailing boolean on each single element is the matching useUlStyle flag. A group
		    // such as CelFGC takes the flag on its opening element only, and its children carry
		    // none.
		    ComponentXMLUtility.appendElement(cellStyleBuf, "CelFntFace", Integer.toString(VRSFontFace.getFontFaceIndexFromList(fontFaceList, this.getCellFontFace())), this.getUseUlStyleCellFontFace());
		    // Font size goes through GridUtility.FONT_FORMATTER, while the spacing and margin
		    // values below use Double.toString. Changing one formatting path does not affect the
		    // other.
		    ComponentXMLUtility.appendElement(cellStyleBuf, "CelFntSz", GridUtility.FONT_FORMATTER.format(this.getCellFontSize()), this.getUseUlStyleCellFontSize());
		    ComponentXMLUtility.appendElement(cellStyleBuf, "CelFntStyl", Integer.toString(VRSFontStyle.getFontStyleIndexFromList(fontStyleList, this.getCellFontStyle())), this.getUseUlStyleCellFontStyle());
		    ComponentXMLUtility.appendElement(cellStyleBuf, "CelFntCase", this.getCellFontCase(), this.getUseUlStyleCellFontCase());
			// The foreground group writes the use-row-colour flag as a Y/N text from getYN,
			// followed by the colour's index in colourList.
			ComponentXMLUtility.openElement(cellStyleBuf, "CelFGC", this.getUseUlStyleCellFGColour());
			ComponentXMLUtility.appendElement(cellStyleBuf, "CelUseRwFntFGC", ComponentXMLUtility.getYN(this.getCellUseRowFontFGColour()));
			ComponentXMLUtility.appendElement(cellStyleBuf, "CelFntFGC", Integer.toString(VRSColour.getColourIndexFromList(colourList, this.getCellFontFGColour())));
			ComponentXMLUtility.closeElement(cellStyleBuf, "CelFGC");
			ComponentXMLUtility.openElement(cellStyleBuf, "CelBGC", this.getUseUlStyleCellBGColour());
			ComponentXMLUtility.appendElement(cellStyleBuf, "CelUseRwFntBGC", ComponentXMLUtility.getYN(this.getCellUseRowFontBGColour()));
			ComponentXMLUtility.appendElement(cellStyleBuf, "CelFntBGC", Integer.toString(VRSColour.getColourIndexFromList(colourList, this.getCellFontBGColour())));
			ComponentXMLUtility.closeElement(cellStyleBuf, "CelBGC");
		    ComponentXMLUtility.appendElement(cellStyleBuf, "CelHAlgn", this.getCellHorizAlignment(), this.getUseUlStyleCellHorizAlignment());
		    ComponentXMLUtility.appendElement(cellStyleBuf, "CelVAlgn", this.getCellVertAlignment(), this.getUseUlStyleCellVertAlignment());
		    ComponentXMLUtility.appendElement(cellStyleBuf, "CelTxtOtn", this.getCellTextOrientation(), this.getUseUlStyleCellTextOrientation());
			ComponentXMLUtility.openElement(cellStyleBuf, "CelLnSp", this.getUseUlStyleCellLineSpacing());
			ComponentXMLUtility.appendElement(cellStyleBuf, "CelLnSpFlg", this.getCellLineSpacingFlag());
			// Double.toString gives values such as "0.0" for the default spacing or "12.5" for
			// 12.5.
			ComponentXMLUtility.appendElement(cellStyleBuf, "CelLnSpVal", Double.toString(this.getCellLineSpacingVal()));
			ComponentXMLUtility.closeElement(cellStyleBuf, "CelLnSp");
			ComponentXMLUtility.openElement(cellStyleBuf, "CelParaSp", this.getUseUlStyleCellParagraphSpacing());
			ComponentXMLUtility.appendElement(cellStyleBuf, "CelParaSpBfr", Double.toString(this.getCellParagraphSpacingBefore()));
			ComponentXMLUtility.appendElement(cellStyleBuf, "CelParaSpAftr", Double.toString(this.getCellParagraphSpacingAfter()));
			ComponentXMLUtility.closeElement(cellStyleBuf, "CelParaSp");
			ComponentXMLUtility.openElement(cellStyleBuf, "CelMgns", this.getUseUlStyleCellMargins());
			ComponentXMLUtility.appendElement(cellStyleBuf, "CelTMgn", Double.toString(this.getCellMarginTop()));
			ComponentXMLUtility.appendElement(cellStyleBuf, "CelBMgn", Double.toString(this.getCellMarginBottom()));
			ComponentXMLUtility.appendElement(cellStyleBuf, "CelLMgn", Double.toString(this.getCellMarginLeft()));
			ComponentXMLUtility.appendElement(cellStyleBuf, "CelRMgn", Double.toString(this.getCellMarginRight()));
			ComponentXMLUtility.closeElement(cellStyleBuf, "CelMgns");
		    ComponentXMLUtility.appendElement(cellStyleBuf, "CelTxtWrp", ComponentXMLUtility.getYN(this.getCellTextWrapping()), this.getUseUlStyleCellTextWrapping());
		    // The repeat count is free text, so it is wrapped in CDATA. The repeat text below is
		    // handled the same way.
		    ComponentXMLUtility.appendCdataElement(cellStyleBuf, "CelRptCt", this.getCellRepeatCount(), this.getUseUlStyleCellRepeatCount());
			ComponentXMLUtility.openElement(cellStyleBuf, "CelBdrs", this.getUseUlStyleCellBorders());
			// Each border side is written as its index from borderList, using the same lookup as
			// the fonts and colours.
			ComponentXMLUtility.appendElement(cellStyleBuf, "CelTBdr", Integer.toString(VRSBorderDefinition.getBorderIndexFromList(borderList, this.getCellBorderTop())));
			ComponentXMLUtility.appendElement(cellStyleBuf, "CelBBdr", Integer.toString(VRSBorderDefinition.getBorderIndexFromList(borderList, this.getCellBorderBottom())));
			ComponentXMLUtility.appendElement(cellStyleBuf, "CelLBdr", Integer.toString(VRSBorderDefinition.getBorderIndexFromList(borderList, this.getCellBorderLeft())));
			ComponentXMLUtility.appendElement(cellStyleBuf, "CelRBdr", Integer.toString(VRSBorderDefinition.getBorderIndexFromList(borderList, this.getCellBorderRight())));
			ComponentXMLUtility.closeElement(cellStyleBuf, "CelBdrs");
			ComponentXMLUtility.appendElement(cellStyleBuf, "CelHideDupVals", ComponentXMLUtility.getYN(this.getCellHideDupValues()), this.getUseUlStyleCellHideDupValues());
			ComponentXMLUtility.appendElement(cellStyleBuf, "CelRptValsOnPBr", ComponentXMLUtility.getYN(this.getCellRepeatValuesOnPageBreak()), this.getUseUlStyleCellRepeatValuesOnPageBreak());
			ComponentXMLUtility.appendCdataElement(cellStyleBuf, "CelRptTxt", this.getCellRepeatText(), this.getUseUlStyleCellRepeatText());
			ComponentXMLUtility.openElement(cellStyleBuf, "CelSpns", this.getUseUlStyleCellSpans());
			// Spans are read through the getters, so a stored 0 is written as "1".
			ComponentXMLUtility.appendElement(cellStyleBuf, "CelRwSpn", Integer.toString(this.getCellRowSpan()));
			ComponentXMLUtility.appendElement(cellStyleBuf, "CelColSpn", Integer.toString(this.getCellColSpan()));
			ComponentXMLUtility.closeElement(cellStyleBuf, "CelSpns");
			ComponentXMLUtility.appendElement(cellStyleBuf, "HideRowIfEmpt", ComponentXMLUtility.getYN(this.getHideRowIfEmpty()), this.getUseUlStyleHideRowIfEmpty());
			ComponentXMLUtility.appendElement(cellStyleBuf, "HideColIfEmpt", ComponentXMLUtility.getYN(this.getHideColIfEmpty()), this.getUseUlStyleHideColIfEmpty());
			
			// Only the index of the style text in cellStyleList reaches sbuf, inside a CellStyle
			// element. The style elements themselves do not appear in the cell's XML on this path.
			ComponentXMLUtility.appendElement(sbuf, "CellStyle", Integer.toString(ComponentXMLUtility.getIndexFromList(cellStyleList, cellStyleBuf.toString())));
		} else {
			// The inline branch writes the same elements in the same order and with the same flags
			// as the pooled branch above. An element added to one branch must also be added to the
			// other, or the two outputs will differ.
			ComponentXMLUtility.appendElement(sbuf, "CelFntFace", Integer.toString(VRSFontFace.getFontFaceIndexFromList(fontFaceList, this.getCellFontFace())), this.getUseUlStyleCellFontFace());
			ComponentXMLUtility.appendElement(sbuf, "CelFntSz", GridUtility.FONT_FORMATTER.format(this.getCellFontSize()), this.getUseUlStyleCellFontSize());
			ComponentXMLUtility.appendElement(sbuf, "CelFntStyl", Integer.toString(VRSFontStyle.getFontStyleIndexFromList(fontStyleList, this.getCellFontStyle())), this.getUseUlStyleCellFontStyle());
			ComponentXMLUtility.appendElement(sbuf, "CelFntCase", this.getCellFontCase(), this.getUseUlStyleCellFontCase());
			ComponentXMLUtility.openElement(sbuf, "CelFGC", this.getUseUlStyleCellFGColour());
			ComponentXMLUtility.appendElement(sbuf, "CelUseRwFntFGC", ComponentXMLUtility.getYN(this.getCellUseRowFontFGColour()));
			ComponentXMLUtility.appendElement(sbuf, "CelFntFGC", Integer.toString(VRSColour.getColourIndexFromList(colourList, this.getCellFontFGColour())));
			ComponentXMLUtility.closeElement(sbuf, "CelFGC");
			ComponentXMLUtility.openElement(sbuf, "CelBGC", this.getUseUlStyleCellBGColour());
			ComponentXMLUtility.appendElement(sbuf, "CelUseRwFntBGC", ComponentXMLUtility.getYN(this.getCellUseRowFontBGColour()));
			ComponentXMLUtility.appendElement(sbuf, "CelFntBGC", Integer.toString(VRSColour.getColourIndexFromList(colourList, this.getCellFontBGColour())));
			ComponentXMLUtility.closeElement(sbuf, "CelBGC");
			ComponentXMLUtility.appendElement(sbuf, "CelHAlgn", this.getCellHorizAlignment(), this.getUseUlStyleCellHorizAlignment());
			ComponentXMLUtility.appendElement(sbuf, "CelVAlgn", this.getCellVertAlignment(), this.getUseUlStyleCellVertAlignment());
			ComponentXMLUtility.appendElement(sbuf, "CelTxtOtn", this.getCellTextOrientation(), this.getUseUlStyleCellTextOrientation());
			ComponentXMLUtility.openElement(sbuf, "CelLnSp", this.getUseUlStyleCellLineSpacing());
			ComponentXMLUtility.appendElement(sbuf, "CelLnSpFlg", this.getCellLineSpacingFlag());
			ComponentXMLUtility.appendElement(sbuf, "CelLnSpVal", Double.toString(this.getCellLineSpacingVal()));
			ComponentXMLUtility.closeElement(sbuf, "CelLnSp");
			ComponentXMLUtility.openElement(sbuf, "CelParaSp", this.getUseUlStyleCellParagraphSpacing());
			ComponentXMLUtility.appendElement(sbuf, "CelParaSpBfr", Double.toString(this.getCellParagraphSpacingBefore()));
			ComponentXMLUtility.appendElement(sbuf, "CelParaSpAftr", Double.toString(this.getCellParagraphSpacingAfter()));
			ComponentXMLUtility.closeElement(sbuf, "CelParaSp");
			ComponentXMLUtility.openElement(sbuf, "CelMgns", this.getUseUlStyleCellMargins());
			ComponentXMLUtility.appendElement(sbuf, "CelTMgn", Double.toString(this.getCellMarginTop()));
			ComponentXMLUtility.appendElement(sbuf, "CelBMgn", Double.toString(this.getCellMarginBottom()));
			ComponentXMLUtility.appendElement(sbuf, "CelLMgn", Double.toString(this.getCellMarginLeft()));
			ComponentXMLUtility.appendElement(sbuf, "CelRMgn", Double.toString(this.getCellMarginRight()));
			ComponentXMLUtility.closeElement(sbuf, "CelMgns");
			ComponentXMLUtility.appendElement(sbuf, "CelTxtWrp", ComponentXMLUtility.getYN(this.getCellTextWrapping()), this.getUseUlStyleCellTextWrapping());
			ComponentXMLUtility.appendCdataElement(sbuf, "CelRptCt", this.getCellRepeatCount(), this.getUseUlStyleCellRepeatCount());
			ComponentXMLUtility.openElement(sbuf, "CelBdrs", this.getUseUlStyleCellBorders());
			ComponentXMLUtility.appendElement(sbuf, "CelTBdr", Integer.toString(VRSBorderDefinition.getBorderIndexFromList(borderList, this.getCellBorderTop())));
			ComponentXMLUtility.appendElement(sbuf, "CelBBdr", Integer.toString(VRSBorderDefinition.getBorderIndexFromList(borderList, this.getCellBorderBottom())));
			ComponentXMLUtility.appendElement(sbuf, "CelLBdr", Integer.toString(VRSBorderDefinition.getBorderIndexFromList(borderList, this.getCellBorderLeft())));
			ComponentXMLUtility.appendElement(sbuf, "CelRBdr", Integer.toString(VRSBorderDefinition.getBorderIndexFromList(borderList, this.getCellBorderRight())));
			ComponentXMLUtility.closeElement(sbuf, "CelBdrs");
			ComponentXMLUtility.appendElement(sbuf, "CelHideDupVals", ComponentXMLUtility.getYN(this.getCellHideDupValues()), this.getUseUlStyleCellHideDupValues());
			ComponentXMLUtility.appendElement(sbuf, "CelRptValsOnPBr", ComponentXMLUtility.getYN(this.getCellRepeatValuesOnPageBreak()), this.getUseUlStyleCellRepeatValuesOnPageBreak());
			ComponentXMLUtility.appendCdataElement(sbuf, "CelRptTxt", this.getCellRepeatText(), this.getUseUlStyleCellRepeatText());
			ComponentXMLUtility.openElement(sbuf, "CelSpns", this.getUseUlStyleCellSpans());
			ComponentXMLUtility.appendElement(sbuf, "CelRwSpn", Integer.toString(this.getCellRowSpan()));
			ComponentXMLUtility.appendElement(sbuf, "CelColSpn", Integer.toString(this.getCellColSpan()));
			ComponentXMLUtility.closeElement(sbuf, "CelSpns");
			ComponentXMLUtility.appendElement(sbuf, "HideRowIfEmpt", ComponentXMLUtility.getYN(this.getHideRowIfEmpty()), this.getUseUlStyleHideRowIfEmpty());
			ComponentXMLUtility.appendElement(sbuf, "HideColIfEmpt", ComponentXMLUtility.getYN(this.getHideColIfEmpty()), this.getUseUlStyleHideColIfEmpty());
		}
		
		// The cell's value and value format are written only for the original style, and as CDATA
		// because both are free text.
		if (originalStyle) {
			ComponentXMLUtility.appendCdataElement(sbuf, "CelVal", this.getCellValue(), this.getUseUlStyleCellValue());
			ComponentXMLUtility.appendCdataElement(sbuf, "CelValFmt", this.getCellValueFormat(), this.getUseUlStyleCellValueFormat());
		}
		
		// The Footnote element is always opened and closed, carrying the footnote flag. Its
		// children are written only when a footnote exists, so a cell without one produces an
		// empty Footnote element.
		ComponentXMLUtility.openElement(sbuf, "Footnote", this.getUseUlStyleFootnote());
		if (this.getFootnote() != null) {
			ComponentXMLUtility.appendCdataElement(sbuf, "FnTxt", this.getFootnote().getFootnoteText());
			ComponentXMLUtility.appendElement(sbuf, "FnSymTyp",this.getFootnote().getFootnoteSymType());
			ComponentXMLUtility.appendCdataElement(sbuf, "FnSym", this.getFootnote().getFootnoteSymbol());
			ComponentXMLUtility.appendElement(sbuf, "FnPos", this.getFootnote().getFootnotePos());
			// The footnote's font face, style and colour are written as indices from the same
			// lists the cell's own style uses.
			ComponentXMLUtility.appendElement(sbuf, "FnFntFace", Integer.toString(VRSFontFace.getFontFaceIndexFromList(fontFaceList, this.getFootnote().getFootnoteFontFace())));
			ComponentXMLUtility.appendElement(sbuf, "FnFntSz", GridUtility.FONT_FORMATTER.format(this.getFootnote().getFootnoteFontSize()));
			ComponentXMLUtility.appendElement(sbuf, "FnFntStyl", Integer.toString(VRSFontStyle.getFontStyleIndexFromList(fontStyleList, this.getFootnote().getFootnoteFontStyle())));
			ComponentXMLUtility.appendElement(sbuf, "FnFntFGC", Integer.toString(VRSColour.getColourIndexFromList(colourList, this.getFootnote().getFootnoteFontFGColour())));
		}
		ComponentXMLUtility.closeElement(sbuf, "Footnote");
		
		// Closes the Cell element opened at the top, after the footnote. Anything added later must
		// go before this call to stay inside the cell.
		ComponentXMLUtility.closeElement(sbuf, "Cell");

		return;
	}
	
	@Override
	public void appendXML()  {

		// The no-argument form writes the style inline, with no sequence numbers and no value or
		// value format.
		appendXML(false, false);
		
		return;
	}
	
	/**
	 * Writes the same Cell structure as the StringBuilder family, but through the inherited
	 * gridComponentXMLUtility writer. That writer takes font, style, colour and border objects
	 * directly instead of list indices. includeMSXML chooses whether the style block is wrapped in
	 * a CellStyle element or written inline. originalStyle adds sequence numbers, value and value
	 * format.
	 */
	public void appendXML(boolean includeMSXML, boolean originalStyle)  {
		
        // The tag and attributes follow the same rules as the other family: rec and recFld only
        // when recordNum is above zero, and sqNo and rfSqNo only for the original style.
        gridComponentXMLUtility.beginTag("Cell");
        gridComponentXMLUtility.addAttribute("row", Integer.toString(this.getRowNum()));
        gridComponentXMLUtility.addAttribute("col", Integer.toString(this.getColNum()));
        if (this.getRecordNum() > 0) {
            gridComponentXMLUtility.addAttribute("rec", Integer.toString(this.getRecordNum()));
            gridComponentXMLUtility.addAttribute("recFld", Integer.toString(this.getRecordField()));
        }
        
        if (originalStyle) {
            gridComponentXMLUtility.addAttribute("sqNo", GridComponentXMLUtility.getSeqNoVal(this.getSeqNo()));
            gridComponentXMLUtility.addAttribute("rfSqNo", GridComponentXMLUtility.getSeqNoVal(this.getRefSeqNo()));
        }
        
        gridComponentXMLUtility.endTag(true);
        
        // The cell style is written into its own buffer first, then the original appender is restored
        VRSStringBuilder cellStyleBuf = new VRSStringBuilder();
        // Keeps the writer's current appender so it can be put back once the style block is done.
        // Every style element must be written between the two setXmlAppender calls. Nothing in
        // between may return early, or all later output would keep going into cellStyleBuf.
        VRSStringBuilder gridComponentXMLUtilityXmlAppender = gridComponentXMLUtility.getXmlAppender();
        
        gridComponentXMLUtility.setXmlAppender(cellStyleBuf);
        // Font face, font style, colour and border elements are written by dedicated methods that
        // take the objects themselves, instead of the index lookups the StringBuilder family uses.
        gridComponentXMLUtility.appendFontFaceElement("CelFntFace", this.getCellFontFace(), this.getUseUlStyleCellFontFace());
        gridComponentXMLUtility.appendElement("CelFntSz", GridUtility.FONT_FORMATTER.format(this.getCellFontSize()), this.getUseUlStyleCellFontSize());
        gridComponentXMLUtility.appendFontStyleElement("CelFntStyl", this.getCellFontStyle(), this.getUseUlStyleCellFontStyle());
        gridComponentXMLUtility.appendElement("CelFntCase", this.getCellFontCase(), this.getUseUlStyleCellFontCase());
        gridComponentXMLUtility.openElement("CelFGC", this.getUseUlStyleCellFGColour());
        // Booleans are passed straight to appendElement here, whereas the other family first turns
        // them into Y/N text with getYN.
        gridComponentXMLUtility.appendElement("CelUseRwFntFGC", this.getCellUseRowFontFGColour());
        gridComponentXMLUtility.appendColourElement("CelFntFGC", this.getCellFontFGColour());
        gridComponentXMLUtility.closeElement("CelFGC");
        gridComponentXMLUtility.openElement("CelBGC", this.getUseUlStyleCellBGColour());
        gridComponentXMLUtility.appendElement("CelUseRwFntBGC", this.getCellUseRowFontBGColour());
        gridComponentXMLUtility.appendColourElement("CelFntBGC", this.getCellFontBGColour());
        gridComponentXMLUtility.closeElement("CelBGC");
        gridComponentXMLUtility.appendElement("CelHAlgn", this.getCellHorizAlignment(), this.getUseUlStyleCellHorizAlignment());
        gridComponentXMLUtility.appendElement("CelVAlgn", this.getCellVertAlignment(), this.getUseUlStyleCellVertAlignment());
        gridComponentXMLUtility.appendElement("CelTxtOtn", this.getCellTextOrientation(), this.getUseUlStyleCellTextOrientation());
        gridComponentXMLUtility.openElement("CelLnSp", this.getUseUlStyleCellLineSpacing());
        gridComponentXMLUtility.appendElement("CelLnSpFlg", this.getCellLineSpacingFlag());
        gridComponentXMLUtility.appendElement("CelLnSpVal", Double.toString(this.getCellLineSpacingVal()));
        gridComponentXMLUtility.closeElement("CelLnSp");
        gridComponentXMLUtility.openElement("CelParaSp", this.getUseUlStyleCellParagraphSpacing());
        gridComponentXMLUtility.appendElement("CelParaSpBfr", Double.toString(this.getCellParagraphSpacingBefore()));
        gridComponentXMLUtility.appendElement("CelParaSpAftr", Double.toString(this.getCellParagraphSpacingAfter()));
        gridComponentXMLUtility.closeElement("CelParaSp");
        gridComponentXMLUtility.openElement("CelMgns", this.getUseUlStyleCellMargins());
        gridComponentXMLUtility.appendElement("CelTMgn", Double.toString(this.getCellMarginTop()));
        gridComponentXMLUtility.appendElement("CelBMgn", Double.toString(this.getCellMarginBottom()));
        gridComponentXMLUtility.appendElement("CelLMgn", Double.toString(this.getCellMarginLeft()));
        gridComponentXMLUtility.appendElement("CelRMgn", Double.toString(this.getCellMarginRight()));
        gridComponentXMLUtility.closeElement("CelMgns");
        gridComponentXMLUtility.appendElement("CelTxtWrp", this.getCellTextWrapping(), this.getUseUlStyleCellTextWrapping());
        gridComponentXMLUtility.appendCdataElement("CelRptCt", this.getCellRepeatCount(), this.getUseUlStyleCellRepeatCount());
        gridComponentXMLUtility.openElement("CelBdrs", this.getUseUlStyleCellBorders());
        gridComponentXMLUtility.appendBorderElement("CelTBdr", this.getCellBorderTop());
        gridComponentXMLUtility.appendBorderElement("CelBBdr", this.getCellBorderBottom());
        gridComponentXMLUtility.appendBorderElement("CelLBdr", this.getCellBorderLeft());
        gridComponentXMLUtility.appendBorderElement("CelRBdr", this.getCellBorderRight());
        gridComponentXMLUtility.closeElement("CelBdrs");
        gridComponentXMLUtility.appendElement("CelHideDupVals", this.getCellHideDupValues(), this.getUseUlStyleCellHideDupValues());
        gridComponentXMLUtility.appendElement("CelRptValsOnPBr", this.getCellRepeatValuesOnPageBreak(), this.getUseUlStyleCellRepeatValuesOnPageBreak());
        gridComponentXMLUtility.appendCdataElement("CelRptTxt", this.getCellRepeatText(), this.getUseUlStyleCellRepeatText());
        gridComponentXMLUtility.openElement("CelSpns", this.getUseUlStyleCellSpans());
        gridComponentXMLUtility.appendElement("CelRwSpn", Integer.toString(this.getCellRowSpan()));
        gridComponentXMLUtility.appendElement("CelColSpn", Integer.toString(this.getCellColSpan()));
        gridComponentXMLUtility.closeElement("CelSpns");
        gridComponentXMLUtility.appendElement("HideRowIfEmpt", this.getHideRowIfEmpty(), this.getUseUlStyleHideRowIfEmpty());
        gridComponentXMLUtility.appendElement("HideColIfEmpt", this.getHideColIfEmpty(), this.getUseUlStyleHideColIfEmpty());
        // The appender must be restored before the style block is emitted below. Otherwise the
        // style text would be appended into its own buffer and the value and footnote elements
        // would be lost from the main output.
        gridComponentXMLUtility.setXmlAppender(gridComponentXMLUtilityXmlAppender);

		// With includeMSXML true, the style text is passed to appendCellElement under the name
		// CellStyle. Otherwise the buffer is appended as is, so the style elements sit directly
		// inside Cell, as in the inline branch of the other family.
		if (includeMSXML)
		    gridComponentXMLUtility.appendCellElement("CellStyle", cellStyleBuf.toString());
		else
            gridComponentXMLUtility.append(cellStyleBuf);
		
        // As in the other family, value and value format appear only for the original style and
        // are written as CDATA.
        if (originalStyle) {
            gridComponentXMLUtility.appendCdataElement("CelVal", this.getCellValue(), this.getUseUlStyleCellValue());
            gridComponentXMLUtility.appendCdataElement("CelValFmt", this.getCellValueFormat(), this.getUseUlStyleCellValueFormat());
        }
		
		// The Footnote element is always emitted, empty when the cell has no footnote, and is
		// followed by the closing Cell tag.
		gridComponentXMLUtility.openElement("Footnote", this.getUseUlStyleFootnote());
		if (this.getFootnote() != null) {
			gridComponentXMLUtility.appendCdataElement("FnTxt", this.getFootnote().getFootnoteText());
			gridComponentXMLUtility.appendElement("FnSymTyp",this.getFootnote().getFootnoteSymType());
			gridComponentXMLUtility.appendCdataElement("FnSym", this.getFootnote().getFootnoteSymbol());
			gridComponentXMLUtility.appendElement("FnPos", this.getFootnote().getFootnotePos());
			gridComponentXMLUtility.appendFontFaceElement("FnFntFace", this.getFootnote().getFootnoteFontFace());
			gridComponentXMLUtility.appendElement("FnFntSz", GridUtility.FONT_FORMATTER.format(this.getFootnote().getFootnoteFontSize()));
			gridComponentXMLUtility.appendFontStyleElement("FnFntStyl", this.getFootnote().getFootnoteFontStyle());
			gridComponentXMLUtility.appendColourElement("FnFntFGC", this.getFootnote().getFootnoteFontFGColour());
		}
		gridComponentXMLUtility.closeElement("Footnote");
		
		gridComponentXMLUtility.closeElement("Cell");
		
		return;
	}
	
	@Override
	public GridCell deepClone()  {
		
	    // Starts from a cell with the full default set. Every default below is overwritten, so the
	    // new default font, colour and border objects are discarded.
	    GridCell newGridCell = new GridCell();
		
		// Copies the fields held by the parent class before this class copies its own.
		this.deepCloneBase(newGridCell);

		// Primitive values and Strings are assigned directly. Strings are immutable, so sharing
		// them between the two cells is harmless.
		newGridCell.rowNum = this.rowNum;
		newGridCell.colNum = this.colNum;
		newGridCell.recordNum = this.recordNum;
		newGridCell.recordField = this.recordField;
		
		newGridCell.useUlStyleCellFontCase = this.useUlStyleCellFontCase;
		newGridCell.useUlStyleCellFontFace = this.useUlStyleCellFontFace;
		newGridCell.useUlStyleCellFontSize = this.useUlStyleCellFontSize;
		newGridCell.useUlStyleCellFontStyle = this.useUlStyleCellFontStyle;
		newGridCell.useUlStyleCellFGColour = this.useUlStyleCellFGColour;
		newGridCell.useUlStyleCellBGColour = this.useUlStyleCellBGColour;
		newGridCell.useUlStyleCellHorizAlignment = this.useUlStyleCellHorizAlignment;
		newGridCell.useUlStyleCellVertAlignment = this.useUlStyleCellVertAlignment;
		newGridCell.useUlStyleCellTextOrientation = this.useUlStyleCellTextOrientation;
		newGridCell.useUlStyleCellLineSpacing = this.useUlStyleCellLineSpacing;
		newGridCell.useUlStyleCellParagraphSpacing = this.useUlStyleCellParagraphSpacing;
		newGridCell.useUlStyleCellMargins = this.useUlStyleCellMargins;
		newGridCell.useUlStyleCellTextWrapping = this.useUlStyleCellTextWrapping;
		newGridCell.useUlStyleCellValue = this.useUlStyleCellValue;
		newGridCell.useUlStyleCellValueFormat = this.useUlStyleCellValueFormat;
		newGridCell.useUlStyleCellRepeatCount = this.useUlStyleCellRepeatCount;
		newGridCell.useUlStyleCellBorders = this.useUlStyleCellBorders;
		newGridCell.useUlStyleCellHideDupValues = this.useUlStyleCellHideDupValues;
		newGridCell.useUlStyleCellRepeatValuesOnPageBreak = this.useUlStyleCellRepeatValuesOnPageBreak;
		newGridCell.useUlStyleCellRepeatText = this.useUlStyleCellRepeatText;
		newGridCell.useUlStyleCellSpans = this.useUlStyleCellSpans;
		newGridCell.useUlStyleFootnote = this.useUlStyleFootnote;

		newGridCell.useUlStyleHideRowIfEmpty = this.useUlStyleHideRowIfEmpty;
		newGridCell.useUlStyleHideColIfEmpty = this.useUlStyleHideColIfEmpty;
		

		// Fonts, styles, colours and borders are copied through their own deepClone, so the copy
		// shares none of them with this cell. All of them must be non-null here, as they are after
		// the default constructor.
		newGridCell.cellFontFace = this.cellFontFace.deepClone();
		newGridCell.cellFontSize = this.cellFontSize;
		newGridCell.cellFontStyle = this.cellFontStyle.deepClone();
		newGridCell.cellFontCase = this.cellFontCase;
		newGridCell.cellUseRowFontFGColour = this.cellUseRowFontFGColour;
		newGridCell.cellUseRowFontBGColour = this.cellUseRowFontBGColour;
		newGridCell.cellFontBGColour = this.cellFontBGColour.deepClone();
		newGridCell.cellFontFGColour = this.cellFontFGColour.deepClone();
		newGridCell.cellHorizAlignment = this.cellHorizAlignment;
		newGridCell.cellVertAlignment = this.cellVertAlignment;
		newGridCell.cellTextOrientation = this.cellTextOrientation;
		newGridCell.cellLineSpacingFlag = this.cellLineSpacingFlag;
		newGridCell.cellLineSpacingVal = this.cellLineSpacingVal;
		newGridCell.cellParagraphSpacingBefore = this.cellParagraphSpacingBefore;
		newGridCell.cellParagraphSpacingAfter = this.cellParagraphSpacingAfter;
		newGridCell.cellMarginTop = this.cellMarginTop;
		newGridCell.cellMarginBottom = this.cellMarginBottom;
		newGridCell.cellMarginLeft = this.cellMarginLeft;
		newGridCell.cellMarginRight = this.cellMarginRight;
		newGridCell.cellTextWrapping = this.cellTextWrapping;
		newGridCell.cellValue = this.cellValue;
		newGridCell.cellValueFormat = this.cellValueFormat;
		newGridCell.cellRepeatCount = this.cellRepeatCount;
		newGridCell.cellBorderTop = this.cellBorderTop.deepClone();
		newGridCell.cellBorderBottom = this.cellBorderBottom.deepClone();
		newGridCell.cellBorderLeft = this.cellBorderLeft.deepClone();
		newGridCell.cellBorderRight = this.cellBorderRight.deepClone();
		newGridCell.cellHideDupValues = this.cellHideDupValues;
		newGridCell.cellRepeatValuesOnPageBreak = this.cellRepeatValuesOnPageBreak;
		newGridCell.cellRepeatText = this.cellRepeatText;
		// Copies the raw span fields rather than the getter results, so a stored 0 stays 0 in the
		// copy while still reading as 1.
		newGridCell.cellRowSpan = this.cellRowSpan;
		newGridCell.cellColSpan = this.cellColSpan;
		
		newGridCell.hideRowIfEmpty = this.hideRowIfEmpty;
		newGridCell.hideColIfEmpty = this.hideColIfEmpty;
		
		// The footnote is cloned only when present. Otherwise the copy keeps the null it received
		// from the default constructor.
		if (this.footnote != null) {
			newGridCell.footnote = this.footnote.deepClone();
		}
		
		return(newGridCell);
	}
	
	@Override
	public String getElementDescription()  {
		
		// The short description is always the fixed word "Cell", whatever the cell holds.
		return("Cell");
	}
	
	/**
	 * Builds one readable line covering row type, position, margins, font size, spacing,
	 * orientation and value format. Margins are formatted in the user's unit. Line and paragraph
	 * spacing are always formatted as points. strUserMeasurement and cellTextOrientation must be
	 * non-null.
	 */
	public String getElementDescription(String userLang, String strUserMeasurement, String strRowType) {
		
		// Derives the unit suffix from the first letter of the lower-cased unit name. "Inches"
		// becomes "in", "Centimetres" becomes "cm" and "Points" becomes "pt", while any other name
		// is kept in lower case. The checks run in sequence, but a result from one check never
		// matches a later one.
		String strUserMeasuremntTxt = strUserMeasurement.toLowerCase();
		strUserMeasuremntTxt = strUserMeasuremntTxt.startsWith("i") ? "in" : strUserMeasuremntTxt;
		strUserMeasuremntTxt = strUserMeasuremntTxt.startsWith("c") ? "cm" : strUserMeasuremntTxt;
		strUserMeasuremntTxt = strUserMeasuremntTxt.startsWith("p") ? "pt" : strUserMeasuremntTxt;
		
		// For a default cell at row 2, column 3, with row type "Detail" and unit "Inches", the
		// text begins "Cell Detail row 2, column 3: Indents " followed by each formatted margin
		// plus "in". The font size is concatenated raw, so the default gives "font size 8.0pt".
		// The orientation is lower-cased, giving "horizontal text orientation", and the text ends
		// with "General format".
		String strElementDescription = "Cell "  
				+ strRowType +  " row " + this.rowNum + ", column " + this.colNum + ": "
				+ "Indents " 
				+  VRMUtility.formatMeasurement(userLang, strUserMeasurement, this.cellMarginTop) + strUserMeasuremntTxt + " top, "
				+  VRMUtility.formatMeasurement(userLang, strUserMeasurement, this.cellMarginBottom) + strUserMeasuremntTxt +  " bottom, "
				+  VRMUtility.formatMeasurement(userLang, strUserMeasurement, this.cellMarginLeft) + strUserMeasuremntTxt +  " left, "
				+  VRMUtility.formatMeasurement(userLang, strUserMeasurement, this.cellMarginRight) + strUserMeasuremntTxt + " right, "
				+ "font size " + this.cellFontSize + "pt, "
				+ "line spacing " 
				+  VRMUtility.formatMeasurement(userLang, "Points", this.cellLineSpacingVal) + "pt, "
				+ "paragraph spacing "
				+  VRMUtility.formatMeasurement(userLang, "Points", this.cellParagraphSpacingBefore) + "pt before, "
				+  VRMUtility.formatMeasurement(userLang, "Points", this.cellParagraphSpacingAfter) + "pt after, "
				+  this.cellTextOrientation.toLowerCase() + " text orientation, " 
				+ this.getCellValueFormat() + " format";
				
		// Each hide flag adds its own colon-led suffix. With both set, the text ends ":Hide row if
		// empty:Hide col if empty".
		if (this.hideRowIfEmpty) {
			strElementDescription += ":Hide row if empty";
		}
		if (this.hideColIfEmpty) {
			strElementDescription += ":Hide col if empty";
		}
		
		return(strElementDescription);
	}

	public String getElementDescriptionQuoted(String userLang, String strUserMeasurement, String strRowType) {
		
		// The same text as getElementDescription, passed through VRMUtility.escapeSingleQuotes for
		// callers that need single quotes escaped.
		String strElementDescription = VRMUtility.escapeSingleQuotes(getElementDescription(userLang, strUserMeasurement, strRowType));
		
		return(strElementDescription);
	}
	
	public String getAttributesString() {

		// Builds a short code from the first letter of each alignment, upper-cased for horizontal
		// and lower-cased for vertical, then "B", "i" and "u" for bold, italic and underlined. The
		// defaults "Left" and "Top" with bold on give "LtB". Both alignment strings must be
		// non-empty, or substring(0,1) throws.
		String attributes = "" + this.cellHorizAlignment.toUpperCase().substring(0,1);
		attributes += this.cellVertAlignment.toLowerCase().substring(0,1);
		attributes += this.cellFontStyle.getBold() ? "B" : "";
		attributes += this.cellFontStyle.getItalic() ? "i" : "";
		attributes += this.cellFontStyle.getUnderlined() ? "u" : "";

		return(attributes);
	}

	@Override
	public void changeMeasurementUnit(String oldMeasurementUnit, String newMeasurementUnit) {
	    this.cellMarginTop    = VRMUtility.convertMeasurementUnit(oldMeasurementUnit, newMeasurementUnit, this.cellMarginTop, true);
	    this.cellMarginBottom = VRMUtility.convertMeasurementUnit(oldMeasurementUnit, newMeasurementUnit, this.cellMarginBottom, true);
	    this.cellMarginLeft   = VRMUtility.convertMeasurementUnit(oldMeasurementUnit, newMeasurementUnit, this.cellMarginLeft, true);
	    this.cellMarginRight  = VRMUtility.convertMeasurementUnit(oldMeasurementUnit, newMeasurementUnit, this.cellMarginRight, true);
	    return;
	}
	
	@Override
	public void setUseULStyleFlags(boolean val)  {
		
		// Sets all 24 flags to the same value. A flag field added to this class must also be added
		// here, in copyUseULStyleFlags, in changesFromULValueExist and in applyULStyle, or it will
		// be skipped by bulk updates.
		setUseUlStyleCellBGColour(val);
		setUseUlStyleCellBorders(val);
		setUseUlStyleCellSpans(val);
		setUseUlStyleCellFGColour(val);
		setUseUlStyleCellFontCase(val);
		setUseUlStyleCellHideDupValues(val);
		setUseUlStyleCellHorizAlignment(val);
		setUseUlStyleCellLineSpacing(val);
		setUseUlStyleCellMargins(val);
		setUseUlStyleCellRepeatText(val);
		setUseUlStyleCellRepeatValuesOnPageBreak(val);
		setUseUlStyleCellTextOrientation(val);
		setUseUlStyleCellTextWrapping(val);
		setUseUlStyleCellValue(val);
		setUseUlStyleCellValueFormat(val);
		setUseUlStyleCellRepeatCount(val);
		setUseUlStyleCellVertAlignment(val);
		setUseUlStyleFootnote(val);

		setUseUlStyleCellFontFace(val);
		setUseUlStyleCellFontSize(val);
		setUseUlStyleCellFontStyle(val);
		setUseUlStyleCellParagraphSpacing(val);

		this.setUseUlStyleHideColIfEmpty(val);
		this.setUseUlStyleHideRowIfEmpty(val);
		
		return;
	}
	
	@Override
	public void copyUseULStyleFlags(GridComponentElement sourceGridComponentElement)  {
		
		// Copies all 24 flags only when the source is a GridCell. Any other element type leaves
		// this cell's flags unchanged without an error.
		if (sourceGridComponentElement instanceof GridCell) {

			GridCell sourceGridCell = (GridCell)sourceGridComponentElement;

			setUseUlStyleCellBGColour(sourceGridCell.getUseUlStyleCellBGColour());
			setUseUlStyleCellBorders(sourceGridCell.getUseUlStyleCellBorders());
			setUseUlStyleCellSpans(sourceGridCell.getUseUlStyleCellSpans());
			setUseUlStyleCellFGColour(sourceGridCell.getUseUlStyleCellFGColour());
			setUseUlStyleCellFontCase(sourceGridCell.getUseUlStyleCellFontCase());
			setUseUlStyleCellHideDupValues(sourceGridCell.getUseUlStyleCellHideDupValues());
			setUseUlStyleCellHorizAlignment(sourceGridCell.getUseUlStyleCellHorizAlignment());
			setUseUlStyleCellLineSpacing(sourceGridCell.getUseUlStyleCellLineSpacing());
			setUseUlStyleCellMargins(sourceGridCell.getUseUlStyleCellMargins());
			setUseUlStyleCellRepeatText(sourceGridCell.getUseUlStyleCellRepeatText());
			setUseUlStyleCellRepeatValuesOnPageBreak(sourceGridCell.getUseUlStyleCellRepeatValuesOnPageBreak());
			setUseUlStyleCellTextOrientation(sourceGridCell.getUseUlStyleCellTextOrientation());
			setUseUlStyleCellTextWrapping(sourceGridCell.getUseUlStyleCellTextWrapping());
			setUseUlStyleCellValue(sourceGridCell.getUseUlStyleCellValue());
			setUseUlStyleCellValueFormat(sourceGridCell.getUseUlStyleCellValueFormat());
			setUseUlStyleCellRepeatCount(sourceGridCell.getUseUlStyleCellRepeatCount());
			setUseUlStyleCellVertAlignment(sourceGridCell.getUseUlStyleCellVertAlignment());
			setUseUlStyleFootnote(sourceGridCell.getUseUlStyleFootnote());
			setUseUlStyleCellFontFace(sourceGridCell.getUseUlStyleCellFontFace());
			setUseUlStyleCellFontSize(sourceGridCell.getUseUlStyleCellFontSize());
			setUseUlStyleCellFontStyle(sourceGridCell.getUseUlStyleCellFontStyle());
			setUseUlStyleCellParagraphSpacing(sourceGridCell.getUseUlStyleCellParagraphSpacing());
			setUseUlStyleHideColIfEmpty(sourceGridCell.getUseUlStyleHideColIfEmpty());
			setUseUlStyleHideRowIfEmpty(sourceGridCell.getUseUlStyleHideRowIfEmpty());
		}

		return;
	}
	
	@Override
	public boolean changesFromULValueExist(int iRefStyleDefnDefltFlg)  {
		// Returns true as soon as any flag is false, meaning at least one group keeps its own
		// value. The value and value-format flags count only when iRefStyleDefnDefltFlg is 0. If
		// every flag is true except useUlStyleCellValue and the argument is 1, the result is
		// false; with an argument of 0 it is true.
		boolean changesExist = false;

		if (this.getUseUlStyleCellBGColour() == false) {
			changesExist = true;
		} else if (this.getUseUlStyleCellBorders() == false) {
			changesExist = true;
		} else if (this.getUseUlStyleCellSpans() == false) {
			changesExist = true;
		} else if (this.getUseUlStyleCellFGColour() == false) {
			changesExist = true;
		} else if (this.getUseUlStyleCellFontCase() == false) {
			changesExist = true;
		} else if (this.getUseUlStyleCellHideDupValues() == false) {
			changesExist = true;
		} else if (this.getUseUlStyleCellHorizAlignment() == false) {
			changesExist = true;
		} else if (this.getUseUlStyleCellLineSpacing() == false) {
			changesExist = true;
		} else if (this.getUseUlStyleCellMargins() == false) {
			changesExist = true;
		} else if (this.getUseUlStyleCellRepeatText() == false) {
			changesExist = true;
		} else if (this.getUseUlStyleCellRepeatValuesOnPageBreak() == false) {
			changesExist = true;
		} else if (this.getUseUlStyleCellTextOrientation() == false) {
			changesExist = true;
		} else if (this.getUseUlStyleCellTextWrapping() == false) {
			changesExist = true;
		} else if ((iRefStyleDefnDefltFlg == 0) &&
				(this.getUseUlStyleCellValue() == false)) {
			changesExist = true;
		} else if ((iRefStyleDefnDefltFlg == 0) &&
				(this.getUseUlStyleCellValueFormat() == false))  {
			changesExist = true;
		} else if (this.getUseUlStyleCellRepeatCount() == false) {
			changesExist = true;
		} else if (this.getUseUlStyleCellVertAlignment() == false) {
			changesExist = true;
		} else if (this.getUseUlStyleFootnote() == false) {
			changesExist = true;
		} else if (this.getUseUlStyleCellFontFace() == false) {
			changesExist = true;
		} else if (this.getUseUlStyleCellFontSize() == false) {
			changesExist = true;
		} else if (this.getUseUlStyleCellFontStyle() == false) {
			changesExist = true;
		} else if (this.getUseUlStyleCellParagraphSpacing() == false) {
			changesExist = true;
		} else if (this.getUseUlStyleHideColIfEmpty() == false) {
			changesExist = true;
		} else if (this.getUseUlStyleHideRowIfEmpty() == false) {
			changesExist = true;
		}
		
		return(changesExist);
	}

	@Override
	public void applyULStyle(GridComponentElement ulStyleElement)
	        throws VermilionFatalException {
		
		// Does nothing unless the style element is a GridCell. Otherwise it copies every group
		// whose flag is true on this cell, with the flags read from this cell and not from the
		// style. The groups are independent of one another, so their order here does not change
		// the result.
		if (ulStyleElement instanceof GridCell) {

			GridCell gridCell = (GridCell)ulStyleElement;
			
    		if (this.getUseUlStyleCellBGColour()) {
    			this.applyUlStyleCellBGColour(gridCell);
    		}
    		if (this.getUseUlStyleCellBorders()) {
    			this.applyUlStyleCellBorders(gridCell);
    		}
    		if (this.getUseUlStyleCellSpans()) {
    			this.applyUlStyleCellSpans(gridCell);
    		}
    		if (this.getUseUlStyleCellFGColour()) {
    			this.applyUlStyleCellFGColour(gridCell);
    		}
    		if (this.getUseUlStyleCellFontCase()) {
    			this.applyUlStyleCellFontCase(gridCell);
    		}
    		if (this.getUseUlStyleCellHideDupValues()) {
    			this.applyUlStyleCellHideDupValues(gridCell);
    		}
    		if (this.getUseUlStyleCellHorizAlignment()) {
    			this.applyUlStyleCellHorizAlignment(gridCell);
    		}
    		if (this.getUseUlStyleCellLineSpacing()) {
    			this.applyUlStyleCellLineSpacing(gridCell);
    		}
    		if (this.getUseUlStyleCellMargins()) {
    			this.applyUlStyleCellMargins(gridCell);
    		}
    		if (this.getUseUlStyleCellRepeatText()) {
    			this.applyUlStyleCellRepeatText(gridCell);
    		}
    		if (this.getUseUlStyleCellRepeatValuesOnPageBreak()) {
    			this.applyUlStyleCellRepeatValuesOnPageBreak(gridCell);
    		}
    		if (this.getUseUlStyleCellTextOrientation()) {
    			this.applyUlStyleCellTextOrientation(gridCell);
    		}
    		if (this.getUseUlStyleCellTextWrapping()) {
    			this.applyUlStyleCellTextWrapping(gridCell);
    		}
    		
    		// Unlike changesFromULValueExist, value and value format are applied whenever their
    		// own flags are true. No other argument limits them here.
    		if (this.getUseUlStyleCellValue()) {
    			this.applyUlStyleCellValue(gridCell);
    		}
    		if (this.getUseUlStyleCellValueFormat()) {
    			this.applyUlStyleCellValueFormat(gridCell);
    		}
    		
    		if (this.getUseUlStyleCellRepeatCount()) {
    			this.applyUlStyleCellRepeatCount(gridCell);
    		}
    		if (this.getUseUlStyleCellVertAlignment()) {
    			this.applyUlStyleCellVertAlignment(gridCell);
    		}
    		if (this.getUseUlStyleFootnote()) {
    			this.applyUlStyleFootnote(gridCell);
    		}
    		if (this.getUseUlStyleCellFontFace()) {
    			this.applyUlStyleCellFontFace(gridCell);
    		}
    		if (this.getUseUlStyleCellFontSize()) {
    			this.applyUlStyleCellFontSize(gridCell);
    		}
    		if (this.getUseUlStyleCellFontStyle()) {
    			this.applyUlStyleCellFontStyle(gridCell);
    		}
    		if (this.getUseUlStyleCellParagraphSpacing()) {
    			this.applyUlStyleCellParagraphSpacing(gridCell);
    		}
    		if (this.getUseUlStyleHideColIfEmpty()) {
    			this.applyUlStyleHideColIfEmpty(gridCell);
    		}
    		if (this.getUseUlStyleHideRowIfEmpty()) {
    			this.applyUlStyleHideRowIfEmpty(gridCell);
    		}
		}
		
		return;
	}

	public void getDifferences(List<CompImpactDiffData> differences, GridCell other, String type,
							   String userUnit, boolean allDifferences, String extraTabParam,boolean sameNotInherited, GridCell orig,
				boolean linkedToStyle) {
		
		// Every entry added here is filed under this tab key, with extraTabParam passed along
		// unchanged. The last constructor argument is always true.
		String tab = "grid.gencell.label";
		// Each check runs in one of two modes. With sameNotInherited false, an entry is added when
		// this cell and other differ, tagged with the difference text. With sameNotInherited true,
		// an entry is added when they match but orig does not follow the style for that group,
		// tagged with the not-inherited text. orig is read only in the second mode, so it may be
		// null when sameNotInherited is false.
		if (!sameNotInherited && (this.cellFontFace != null && !this.cellFontFace.getFontName().equals(other.cellFontFace.getFontName())) || sameNotInherited && this.cellFontFace != null && this.cellFontFace.getFontName().equals(other.cellFontFace.getFontName()) && orig.useUlStyleCellFontFace != true) 
			differences.add(new CompImpactDiffData(ComponentImpactHelper.PROPERTIES_DIFFERENCE_TEXT, type, tab, extraTabParam, "grid.font.label", sameNotInherited ? ComponentImpactHelper.DISCONNECT_NOT_INHERITED_TEXT : ComponentImpactHelper.DISCONNECT_DIFFERENCE_TEXT, this.cellFontFace.getFontName(), other.cellFontFace.getFontName(), true));
		// Font sizes are compared as exact doubles and shown by string concatenation, so 8.0 and
		// 10.0 appear as "8.0" and "10.0".
		if (!sameNotInherited && this.cellFontSize != other.cellFontSize || sameNotInherited && this.cellFontSize == other.cellFontSize && orig.useUlStyleCellFontSize != true)
			differences.add(new CompImpactDiffData(ComponentImpactHelper.PROPERTIES_DIFFERENCE_TEXT, type, tab, extraTabParam, "grid.fontSize.label", sameNotInherited ? ComponentImpactHelper.DISCONNECT_NOT_INHERITED_TEXT : ComponentImpactHelper.DISCONNECT_DIFFERENCE_TEXT, this.cellFontSize+"", other.cellFontSize+"", true));
		// Font styles and colours are reduced to their text forms first. The comparison and the
		// values shown in the entry both use that text.
		String fontStyle = this.cellFontStyle.getFontStyles();
		String fontStyleOther = other.cellFontStyle.getFontStyles();
		if (!sameNotInherited && !fontStyle.equals(fontStyleOther) || sameNotInherited && fontStyle.equals(fontStyleOther) && orig.useUlStyleCellFontStyle != true)
			differences.add(new CompImpactDiffData(ComponentImpactHelper.PROPERTIES_DIFFERENCE_TEXT, type, tab, extraTabParam, "grid.fontStyle.label", sameNotInherited ? ComponentImpactHelper.DISCONNECT_NOT_INHERITED_TEXT : ComponentImpactHelper.DISCONNECT_DIFFERENCE_TEXT, fontStyle, fontStyleOther, true));
		String fontFGStyle = this.cellFontFGColour.getColorAsText();
		String fontFGStyleOther = other.cellFontFGColour.getColorAsText();
		if (!sameNotInherited && !fontFGStyle.equals(fontFGStyleOther) || sameNotInherited && fontFGStyle.equals(fontFGStyleOther) && orig.useUlStyleCellFGColour != true)
			differences.add(new CompImpactDiffData(ComponentImpactHelper.PROPERTIES_DIFFERENCE_TEXT, type, tab, extraTabParam, "grid.fontForeground.label", sameNotInherited ? ComponentImpactHelper.DISCONNECT_NOT_INHERITED_TEXT : ComponentImpactHelper.DISCONNECT_DIFFERENCE_TEXT, fontFGStyle, fontFGStyleOther, true));
		String fontBGStyle = this.cellFontBGColour.getColorAsText();
		String fontBGStyleOther = other.cellFontBGColour.getColorAsText();
		if (!sameNotInherited && !fontBGStyle.equals(fontBGStyleOther) || sameNotInherited && fontBGStyle.equals(fontBGStyleOther) && orig.useUlStyleCellBGColour != true)
			differences.add(new CompImpactDiffData(ComponentImpactHelper.PROPERTIES_DIFFERENCE_TEXT, type, tab, extraTabParam, "grid.fontBackground.label", sameNotInherited ? ComponentImpactHelper.DISCONNECT_NOT_INHERITED_TEXT : ComponentImpactHelper.DISCONNECT_DIFFERENCE_TEXT, fontBGStyle, fontBGStyleOther, true));
		// The String properties are guarded only on this cell's side. If this cell's value is
		// null, no entry is ever made. A null on the other side simply makes equals false, which
		// counts as a difference in the first mode.
		if (!sameNotInherited && this.cellFontCase != null && !this.cellFontCase.equals(other.cellFontCase) || sameNotInherited && this.cellFontCase != null && this.cellFontCase.equals(other.cellFontCase) && orig.useUlStyleCellFontCase != true)
			differences.add(new CompImpactDiffData(ComponentImpactHelper.PROPERTIES_DIFFERENCE_TEXT, type, tab, extraTabParam, "grid.fontBackground.label", sameNotInherited ? ComponentImpactHelper.DISCONNECT_NOT_INHERITED_TEXT : ComponentImpactHelper.DISCONNECT_DIFFERENCE_TEXT, ComponentImpactHelper.getCase(this.cellFontCase), ComponentImpactHelper.getCase(other.cellFontCase), true));
		if (!sameNotInherited && this.cellHorizAlignment != null && !this.cellHorizAlignment.equals(other.cellHorizAlignment) || sameNotInherited && this.cellHorizAlignment != null && this.cellHorizAlignment.equals(other.cellHorizAlignment) && orig.useUlStyleCellHorizAlignment != true)
			differences.add(new CompImpactDiffData(ComponentImpactHelper.PROPERTIES_DIFFERENCE_TEXT, type, tab, extraTabParam, "grid.horAlignment.label", sameNotInherited ? ComponentImpactHelper.DISCONNECT_NOT_INHERITED_TEXT : ComponentImpactHelper.DISCONNECT_DIFFERENCE_TEXT, this.cellHorizAlignment, other.cellHorizAlignment, true));
		if (!sameNotInherited && this.cellVertAlignment != null && !this.cellVertAlignment.equals(other.cellVertAlignment) || sameNotInherited && this.cellVertAlignment != null && this.cellVertAlignment.equals(other.cellVertAlignment) && orig.useUlStyleCellVertAlignment != true)
			differences.add(new CompImpactDiffData(ComponentImpactHelper.PROPERTIES_DIFFERENCE_TEXT, type, tab, extraTabParam, "grid.verAlignment.label", sameNotInherited ? ComponentImpactHelper.DISCONNECT_NOT_INHERITED_TEXT : ComponentImpactHelper.DISCONNECT_DIFFERENCE_TEXT, this.cellVertAlignment, other.cellVertAlignment, true));
		if (!sameNotInherited && this.cellTextOrientation != null && !this.cellTextOrientation.equals(other.cellTextOrientation) || sameNotInherited && this.cellTextOrientation != null && this.cellTextOrientation.equals(other.cellTextOrientation) && orig.useUlStyleCellTextOrientation != true)
			differences.add(new CompImpactDiffData(ComponentImpactHelper.PROPERTIES_DIFFERENCE_TEXT, type, tab, extraTabParam, "grid.txtOrient.label", sameNotInherited ? ComponentImpactHelper.DISCONNECT_NOT_INHERITED_TEXT : ComponentImpactHelper.DISCONNECT_DIFFERENCE_TEXT, this.cellTextOrientation, other.cellTextOrientation, true));
		// Flag and value are joined into one text, such as "Single, 0.0" plus the PT suffix.
		// Changing either part therefore yields one combined entry, not two.
		String lineSpacing = this.cellLineSpacingFlag + ", " + this.cellLineSpacingVal + ComponentImpactHelper.PT;
		String lineSpacingOther = other.cellLineSpacingFlag + ", " + other.cellLineSpacingVal + ComponentImpactHelper.PT;
		if (!sameNotInherited && !lineSpacing.equals(lineSpacingOther) || sameNotInherited && lineSpacing.equals(lineSpacingOther) && orig.useUlStyleCellLineSpacing != true)
			differences.add(new CompImpactDiffData(ComponentImpactHelper.PROPERTIES_DIFFERENCE_TEXT, type, tab, extraTabParam, "widget.prhead.linespacing.label", sameNotInherited ? ComponentImpactHelper.DISCONNECT_NOT_INHERITED_TEXT : ComponentImpactHelper.DISCONNECT_DIFFERENCE_TEXT, lineSpacing, lineSpacingOther, true));
		// Before and after spacing share one entry. Its text shows both values converted from
		// points into userUnit by ComponentImpactHelper.getMeasurementFromPoints.
		if (!sameNotInherited && (this.cellParagraphSpacingBefore != other.cellParagraphSpacingBefore || this.cellParagraphSpacingAfter != other.cellParagraphSpacingAfter) || sameNotInherited && (this.cellParagraphSpacingBefore == other.cellParagraphSpacingBefore && this.cellParagraphSpacingAfter == other.cellParagraphSpacingAfter) && orig.useUlStyleCellParagraphSpacing != true) {
			String cellParaSpacing = ComponentImpactHelper.BEFORE + " " + ComponentImpactHelper.getMeasurementFromPoints(userUnit, this.cellParagraphSpacingBefore) + ", " + ComponentImpactHelper.AFTER + " " + ComponentImpactHelper.getMeasurementFromPoints(userUnit, this.cellParagraphSpacingAfter);
			String cellParaSpacingOthers = ComponentImpactHelper.BEFORE + " " + ComponentImpactHelper.getMeasurementFromPoints(userUnit, other.cellParagraphSpacingBefore) + ", " + ComponentImpactHelper.AFTER + " " + ComponentImpactHelper.getMeasurementFromPoints(userUnit, other.cellParagraphSpacingAfter);
			differences.add(new CompImpactDiffData(ComponentImpactHelper.PROPERTIES_DIFFERENCE_TEXT, type, tab, extraTabParam, "grid.parSpacing.label", sameNotInherited ? ComponentImpactHelper.DISCONNECT_NOT_INHERITED_TEXT : ComponentImpactHelper.DISCONNECT_DIFFERENCE_TEXT, cellParaSpacing, cellParaSpacingOthers, true));
		}
		// All four margins share one entry, and ComponentImpactHelper.getGridIndents formats them
		// in userUnit. In the first mode, a change to any single margin is enough to add it.
		if (!sameNotInherited && (this.cellMarginTop != other.cellMarginTop || this.cellMarginBottom != other.cellMarginBottom || this.cellMarginLeft != other.cellMarginLeft || this.cellMarginRight != other.cellMarginRight) || sameNotInherited && (this.cellMarginTop == other.cellMarginTop && this.cellMarginBottom == other.cellMarginBottom && this.cellMarginLeft ==  other.cellMarginLeft && this.cellMarginRight == other.cellMarginRight) && orig.useUlStyleCellMargins != true) {
			String indents = ComponentImpactHelper.getGridIndents(userUnit, this.cellMarginTop, this.cellMarginBottom, this.cellMarginLeft, this.cellMarginRight);
			String indentsOrig =  ComponentImpactHelper.getGridIndents(userUnit, other.cellMarginTop, other.cellMarginBottom, other.cellMarginLeft, other.cellMarginRight);
			differences.add(new CompImpactDiffData(ComponentImpactHelper.PROPERTIES_DIFFERENCE_TEXT, type, tab, extraTabParam, "widget.prhead.indents.label", sameNotInherited ? ComponentImpactHelper.DISCONNECT_NOT_INHERITED_TEXT : ComponentImpactHelper.DISCONNECT_DIFFERENCE_TEXT, indents, indentsOrig, true));
		}
		if (!sameNotInherited && this.cellTextWrapping != other.cellTextWrapping || sameNotInherited && this.cellTextWrapping == other.cellTextWrapping && orig.useUlStyleCellTextWrapping != true)
			differences.add(new CompImpactDiffData(ComponentImpactHelper.PROPERTIES_DIFFERENCE_TEXT, type, tab, extraTabParam, "grid.txtWrapping.label", sameNotInherited ? ComponentImpactHelper.DISCONNECT_NOT_INHERITED_TEXT : ComponentImpactHelper.DISCONNECT_DIFFERENCE_TEXT, ComponentImpactHelper.getCheckedState(this.cellTextWrapping), ComponentImpactHelper.getCheckedState(other.cellTextWrapping), true));
		
		// When the cell is linked to a style, the value and value format are not compared at all,
		// in either mode.
		if (!linkedToStyle) {
			// cellValue has no null guard, unlike the other Strings. It relies on the empty-string
			// default from the constructor.
			if (!sameNotInherited && !this.cellValue.equals(other.cellValue) || sameNotInherited && this.cellValue.equals(other.cellValue) && orig.useUlStyleCellValue != true)
				differences.add(new CompImpactDiffData(ComponentImpactHelper.PROPERTIES_DIFFERENCE_TEXT, type, tab, extraTabParam, "grid.value.label", sameNotInherited ? ComponentImpactHelper.DISCONNECT_NOT_INHERITED_TEXT : ComponentImpactHelper.DISCONNECT_DIFFERENCE_TEXT, this.cellValue, other.cellValue, true));
			if (!sameNotInherited && this.cellValueFormat != null && !this.cellValueFormat.equals(other.cellValueFormat) || sameNotInherited && this.cellValueFormat != null && this.cellValueFormat.equals(other.cellValueFormat) && orig.useUlStyleCellValueFormat != true)
				differences.add(new CompImpactDiffData(ComponentImpactHelper.PROPERTIES_DIFFERENCE_TEXT, type, tab, extraTabParam, "grid.valueFormat.label", sameNotInherited ? ComponentImpactHelper.DISCONNECT_NOT_INHERITED_TEXT : ComponentImpactHelper.DISCONNECT_DIFFERENCE_TEXT, this.cellValueFormat, other.cellValueFormat, true));
		}
		
		if (!sameNotInherited && this.cellRepeatCount != null && !this.cellRepeatCount.equals(other.cellRepeatCount) || sameNotInherited && this.cellRepeatCount != null && this.cellRepeatCount.equals(other.cellRepeatCount) && orig.useUlStyleCellRepeatCount != true)
			differences.add(new CompImpactDiffData(ComponentImpactHelper.PROPERTIES_DIFFERENCE_TEXT, type, tab, extraTabParam, "grid.repeatCount.label", sameNotInherited ? ComponentImpactHelper.DISCONNECT_NOT_INHERITED_TEXT : ComponentImpactHelper.DISCONNECT_DIFFERENCE_TEXT, this.cellRepeatCount, other.cellRepeatCount, true));

		// All four sides go into one text through ComponentImpactHelper.getBordersAsText, with
		// every side included, so the borders are compared and reported as one entry.
		String borders = ComponentImpactHelper.getBordersAsText(this.cellBorderTop, this.cellBorderBottom, this.cellBorderLeft, this.cellBorderRight, true, true, true, true);
		String bordersOther = ComponentImpactHelper.getBordersAsText(other.cellBorderTop, other.cellBorderBottom, other.cellBorderLeft, other.cellBorderRight, true, true, true, true);
		if (!sameNotInherited && !borders.equals(bordersOther)|| sameNotInherited && borders.equals(bordersOther) && orig.useUlStyleCellBorders != true) {
			differences.add(new CompImpactDiffData(ComponentImpactHelper.PROPERTIES_DIFFERENCE_TEXT, type, tab, extraTabParam, "widget.prhead.borders.label", sameNotInherited ? ComponentImpactHelper.DISCONNECT_NOT_INHERITED_TEXT : ComponentImpactHelper.DISCONNECT_DIFFERENCE_TEXT, borders, bordersOther, true));
		}
		if (!sameNotInherited && this.cellHideDupValues != other.cellHideDupValues || sameNotInherited && this.cellHideDupValues == other.cellHideDupValues && orig.useUlStyleCellHideDupValues != true)
			differences.add(new CompImpactDiffData(ComponentImpactHelper.PROPERTIES_DIFFERENCE_TEXT, type, tab, extraTabParam, "grid.hideDuplicates.label", sameNotInherited ? ComponentImpactHelper.DISCONNECT_NOT_INHERITED_TEXT : ComponentImpactHelper.DISCONNECT_DIFFERENCE_TEXT, ComponentImpactHelper.getCheckedState(this.cellHideDupValues), ComponentImpactHelper.getCheckedState(other.cellHideDupValues), true));
		if (!sameNotInherited && this.cellRepeatValuesOnPageBreak != other.cellRepeatValuesOnPageBreak || sameNotInherited && this.cellRepeatValuesOnPageBreak == other.cellRepeatValuesOnPageBreak && orig.useUlStyleCellRepeatValuesOnPageBreak != true)
			differences.add(new CompImpactDiffData(ComponentImpactHelper.PROPERTIES_DIFFERENCE_TEXT, type, tab, extraTabParam, "grid.repeatOnBreak.label", sameNotInherited ? ComponentImpactHelper.DISCONNECT_NOT_INHERITED_TEXT : ComponentImpactHelper.DISCONNECT_DIFFERENCE_TEXT, ComponentImpactHelper.getCheckedState(this.cellRepeatValuesOnPageBreak), ComponentImpactHelper.getCheckedState(other.cellRepeatValuesOnPageBreak), true));
		if (!sameNotInherited && this.cellRepeatText != null && !this.cellRepeatText.equals(other.cellRepeatText) || sameNotInherited && this.cellRepeatText != null && this.cellRepeatText.equals(other.cellRepeatText) && orig.useUlStyleCellRepeatText != true)
			differences.add(new CompImpactDiffData(ComponentImpactHelper.PROPERTIES_DIFFERENCE_TEXT, type, tab, extraTabParam, "grid.repeatTxt.label", sameNotInherited ? ComponentImpactHelper.DISCONNECT_NOT_INHERITED_TEXT : ComponentImpactHelper.DISCONNECT_DIFFERENCE_TEXT, this.cellRepeatText, other.cellRepeatText, true));
		// Spans are compared on the raw fields, not the clamping getters. The entry text reads
		// like ROWS followed by 2, then COLUMNS followed by 1, with the row and column labels
		// taken from the helper constants.
		if (!sameNotInherited && (this.cellRowSpan != other.cellRowSpan || this.cellColSpan != other.cellColSpan) || sameNotInherited && (this.cellRowSpan == other.cellRowSpan && this.cellColSpan == other.cellColSpan) && orig.useUlStyleCellSpans != true) {
			String cellMerge = ComponentImpactHelper.ROWS + " " + this.cellRowSpan + ", " + ComponentImpactHelper.COLUMNS + " " + this.cellColSpan;
			String cellMergeOthers = ComponentImpactHelper.ROWS + " " + other.cellRowSpan + ", " + ComponentImpactHelper.COLUMNS + " " + other.cellColSpan;
			differences.add(new CompImpactDiffData(ComponentImpactHelper.PROPERTIES_DIFFERENCE_TEXT, type, tab, extraTabParam, "grid.mergeSpan.label", sameNotInherited ? ComponentImpactHelper.DISCONNECT_NOT_INHERITED_TEXT : ComponentImpactHelper.DISCONNECT_DIFFERENCE_TEXT, cellMerge, cellMergeOthers, true));
		}
		if (!sameNotInherited && this.hideRowIfEmpty != other.hideRowIfEmpty || sameNotInherited && this.hideRowIfEmpty == other.hideRowIfEmpty && orig.useUlStyleHideRowIfEmpty != true)
			differences.add(new CompImpactDiffData(ComponentImpactHelper.PROPERTIES_DIFFERENCE_TEXT, type, tab, extraTabParam, "grid.hideRowIfEmpty.label", sameNotInherited ? ComponentImpactHelper.DISCONNECT_NOT_INHERITED_TEXT : ComponentImpactHelper.DISCONNECT_DIFFERENCE_TEXT, ComponentImpactHelper.getCheckedState(this.hideRowIfEmpty), ComponentImpactHelper.getCheckedState(other.hideRowIfEmpty), true));
		if (!sameNotInherited && this.hideColIfEmpty != other.hideColIfEmpty || sameNotInherited && this.hideColIfEmpty == other.hideColIfEmpty && orig.useUlStyleHideColIfEmpty != true)
			differences.add(new CompImpactDiffData(ComponentImpactHelper.PROPERTIES_DIFFERENCE_TEXT, type, tab, extraTabParam, "grid.hideColIfEmpty.label", sameNotInherited ? ComponentImpactHelper.DISCONNECT_NOT_INHERITED_TEXT : ComponentImpactHelper.DISCONNECT_DIFFERENCE_TEXT, ComponentImpactHelper.getCheckedState(this.hideColIfEmpty), ComponentImpactHelper.getCheckedState(other.hideColIfEmpty), true));

		// Footnotes are checked only in the first mode, and only for presence: a footnote on one
		// side and none on the other. Two footnotes with different content add no entry.
		if (!sameNotInherited) {
			if (this.footnote != null && other.footnote == null)
				differences.add(new CompImpactDiffData(ComponentImpactHelper.PROPERTIES_DIFFERENCE_TEXT, type, tab, extraTabParam, "impact.heading.footnote", ComponentImpactHelper.DISCONNECT_DIFFERENCE_TEXT, ComponentImpactHelper.PRESENT, ComponentImpactHelper.NOT_PRESENT, true));
			else 	if (this.footnote == null && other.footnote != null)
				differences.add(new CompImpactDiffData(ComponentImpactHelper.PROPERTIES_DIFFERENCE_TEXT, type, tab, extraTabParam, "impact.heading.footnote", sameNotInherited ? ComponentImpactHelper.DISCONNECT_NOT_INHERITED_TEXT : ComponentImpactHelper.DISCONNECT_DIFFERENCE_TEXT, ComponentImpactHelper.NOT_PRESENT, ComponentImpactHelper.PRESENT, true));	
		}
	}
}
