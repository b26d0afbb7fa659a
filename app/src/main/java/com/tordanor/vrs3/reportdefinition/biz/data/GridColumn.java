/*
 * Holds the layout settings of one grid column (number, width, left and right borders, spacing and
 * hide-if-empty) and moves them between an underlying style element, XML output, text descriptions
 * and difference reports. Each of six properties has a use-underlying-style flag. applyULStyle
 * copies from a GridColumn style element only those properties whose flag is set, so the flags
 * must be set by the setters, setUseULStyleFlags or copyUseULStyleFlags before it is called. The
 * two appendXML methods write the same Col element structure: one writes into a supplied
 * StringBuilder with borders as list indices, the other goes through the inherited
 * gridComponentXMLUtility. getDifferences compares this column with another and appends one
 * CompImpactDiffData for each property it reports.
 */
package com.tordanor.vrs3.reportdefinition.biz.data;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.util.ComponentXMLUtility;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs3.reportdefinition.util.ComponentImpactHelper;

import java.io.Serializable;
import java.util.List;

/**
 * deepClone below builds copies by hand rather than through Object.clone, and it clones both
 * borders so the copy shares no border object with this column.
 */
public class GridColumn extends GridComponentElement implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	/**
	 * Column number, written as the col attribute of the Col element and shown as "Column N" in
	 * the description; nothing here checks its range.
	 */
	private int colNum;
	/**
	 * Each of the six useUlStyle flags decides whether applyULStyle overwrites the matching
	 * property from the underlying style element. All start false, so a new column inherits
	 * nothing until they are set, and changesFromULValueExist reports true while any of them is
	 * false.
	 */
	private boolean useUlStyleColWidth;
	private boolean useUlStyleColBorders;
	private boolean useUlStyleColSpacingLeftOfCell;
	private boolean useUlStyleColSpacingRightOfCell;
	private boolean useUlStyleSpacingBetweenCols;
	private boolean useUlStyleHideIfEmpty;
	/**
	 * When true, the column is auto-width and getElementDescription and getDifferences ignore
	 * colWidthFixed, though it is still written to XML and converted by changeMeasurementUnit.
	 */
	private boolean colAutoWidth;
	/**
	 * This length and the three spacing lengths below are rescaled together by
	 * changeMeasurementUnit when the unit changes, so any new length field must be added there
	 * too.
	 */
	private double colWidthFixed;
	/**
	 * Both borders are non-null after the default constructor; getSelBorderXML and deepClone
	 * dereference them directly.
	 */
	private VRSBorderDefinition colLeftBorder;
	private VRSBorderDefinition colRightBorder;
	private double colSpacingLeftOfCell;
	private double colSpacingRightOfCell;
	private double spacingBetweenCols;
	private boolean hideIfEmpty;

	/**
	 * Constructor which sets the default values
	 */
	public GridColumn() {
		// Delegates with setDefaults true, so a plain new GridColumn() is auto-width with two
		// fresh border definitions; deepClone relies on this and then overwrites the borders.
		this (true);
	}
	
	/**
	 * Constructor which sets the default values if requested
	 * @param setDefaults Whether the default values are set
	 */
	public GridColumn(boolean setDefaults) {
		// With setDefaults false both borders stay null and auto width stays false, so the caller
		// must set both borders before calling deepClone or getSelBorderXML.
		if (setDefaults) {
			setColAutoWidth(true);
			setColLeftBorder(new VRSBorderDefinition());
			setColRightBorder(new VRSBorderDefinition());
		}
	}

	/**
	 * @return the colNum
	 */
	public int getColNum() {
		return colNum;
	}


	/**
	 * @return the colAutoWidth flag
	 */
	public boolean getColAutoWidth() {
		return colAutoWidth;
	}

	/**
	 * @return Left border definition
	 */
	public VRSBorderDefinition getColLeftBorder() {
		return colLeftBorder;
	}

	/**
	 * @return Right border definition
	 */
	public VRSBorderDefinition getColRightBorder() {
		return colRightBorder;
	}

	/**
	 * @return the colSpacingLeftOfCell
	 */
	public double getColSpacingLeftOfCell() {
		return colSpacingLeftOfCell;
	}

	/**
	 * @return the colSpacingRightOfCell
	 */
	public double getColSpacingRightOfCell() {
		return colSpacingRightOfCell;
	}

	/**
	 * @return the colWidthFixed
	 */
	public double getColWidthFixed() {
		return colWidthFixed;
	}

	/**
	 * @return the spacingBetweenCols
	 */
	public double getSpacingBetweenCols() {
		return spacingBetweenCols;
	}

	/**
	 * @return the hideIfEmpty
	 */
	public boolean getHideIfEmpty() {
		return hideIfEmpty;
	}
	
	/**
	 * @return the useUlStyleColBorders
	 */
	public boolean getUseUlStyleColBorders() {
		return useUlStyleColBorders;
	}
	
	/**
	 * @return the useUlStyleColSpacingLeftOfCell
	 */
	public boolean getUseUlStyleColSpacingLeftOfCell() {
		return useUlStyleColSpacingLeftOfCell;
	}
	
	/**
	 * @return the useUlStyleColSpacingRightOfCell
	 */
	public boolean getUseUlStyleColSpacingRightOfCell() {
		return useUlStyleColSpacingRightOfCell;
	}
	
	/**
	 * @return the useUlStyleColWidth
	 */
	public boolean getUseUlStyleColWidth() {
		return useUlStyleColWidth;
	}
	
	/**
	 * @return the useUlStyleSpacingBetweenCols
	 */
	public boolean getUseUlStyleSpacingBetweenCols() {
		return useUlStyleSpacingBetweenCols;
	}
	
	/**
	 * @return the useUlStyleHideIfEmpty
	 */
	public boolean getUseUlStyleHideIfEmpty() {
		return useUlStyleHideIfEmpty;
	}
	
	/**
	 * @param colNum the colNum to set
	 */
	public void setColNum(int colNum) {
		this.colNum = colNum;
	}

	/**
	 * @param colAutoWidth the colAutoWidth to set
	 */
	public void setColAutoWidth(boolean colAutoWidth) {
		this.colAutoWidth = colAutoWidth;
	}

	/**
	 * @param colLeftBorder the left border to set
	 */
	public void setColLeftBorder(VRSBorderDefinition colLeftBorder) {
		this.colLeftBorder = colLeftBorder;
	}

	/**
	 * @param colRightBorder the right border to set
	 */
	public void setColRightBorder(VRSBorderDefinition colRightBorder) {
		this.colRightBorder = colRightBorder;
	}

	/**
	 * @param colSpacingLeftOfCell the colSpacingLeftOfCell to set
	 */
	public void setColSpacingLeftOfCell(double colSpacingLeftOfCell) {
		this.colSpacingLeftOfCell = colSpacingLeftOfCell;
	}

	/**
	 * @param colSpacingRightOfCell the colSpacingRightOfCell to set
	 */
	public void setColSpacingRightOfCell(double colSpacingRightOfCell) {
		this.colSpacingRightOfCell = colSpacingRightOfCell;
	}

	/**
	 * @param colWidthFixed the colWidthFixed to set
	 */
	public void setColWidthFixed(double colWidthFixed) {
		this.colWidthFixed = colWidthFixed;
	}

	/**
	 * @param spacingBetweenCols the spacingBetweenCols to set
	 */
	public void setSpacingBetweenCols(double spacingBetweenCols) {
		this.spacingBetweenCols = spacingBetweenCols;
	}

	/**
	 * @param hideIfEmpty the hideIfEmpty to set
	 */
	public void setHideIfEmpty(boolean hideIfEmpty) {
		this.hideIfEmpty = hideIfEmpty;
	}
	
	/**
	 * @param useUlStyleColBorders the useUlStyleColBorders to set
	 */
	public void setUseUlStyleColBorders(boolean useUlStyleColBorders) {
		this.useUlStyleColBorders = useUlStyleColBorders;
	}
	
	/**
	 * @param useUlStyleColSpacingLeftOfCell the useUlStyleColSpacingLeftOfCell to set
	 */
	public void setUseUlStyleColSpacingLeftOfCell(boolean useUlStyleColSpacingLeftOfCell) {
		this.useUlStyleColSpacingLeftOfCell = useUlStyleColSpacingLeftOfCell;
	}
	
	/**
	 * @param useUlStyleColSpacingRightOfCell the useUlStyleColSpacingRightOfCell to set
	 */
	public void setUseUlStyleColSpacingRightOfCell(boolean useUlStyleColSpacingRightOfCell) {
		this.useUlStyleColSpacingRightOfCell = useUlStyleColSpacingRightOfCell;
	}
	
	/**
	 * @param useUlStyleColWidth the useUlStyleColWidth to set
	 */
	public void setUseUlStyleColWidth(boolean useUlStyleColWidth) {
		this.useUlStyleColWidth = useUlStyleColWidth;
	}
	
	/**
	 * @param useUlStyleSpacingBetweenCols the useUlStyleSpacingBetweenCols to set
	 */
	public void setUseUlStyleSpacingBetweenCols(boolean useUlStyleSpacingBetweenCols) {
		this.useUlStyleSpacingBetweenCols = useUlStyleSpacingBetweenCols;
	}
	
	/**
	 * @param useUlStyleHideIfEmpty the useUlStyleHideIfEmpty to set
	 */
	public void setUseUlStyleHideIfEmpty(boolean useUlStyleHideIfEmpty) {
		this.useUlStyleHideIfEmpty = useUlStyleHideIfEmpty;
	}
	
	/**
	 * Applies the column width from the supplied element
	 */
	public void applyUlStyleColWidth(GridComponentElement ulStyleElement) {
		// Copies both the auto flag and the fixed width, so the style's fixed width is carried
		// over even when the style is auto-width, and turning auto width off later shows that
		// value. The argument must be a GridColumn, or the cast throws ClassCastException.
		setColAutoWidth(((GridColumn)ulStyleElement).getColAutoWidth());
		setColWidthFixed(((GridColumn)ulStyleElement).getColWidthFixed());
	}
	
	/**
	 * Applies the column borders from the supplied element
	 */
	public void applyUlStyleColBorders(GridComponentElement ulStyleElement) {
		// The border objects are assigned by reference, not copied. After this call this column
		// and the style element hold the same two VRSBorderDefinition instances, and a change made
		// through one is seen by the other.
		setColLeftBorder(((GridColumn)ulStyleElement).getColLeftBorder());
		setColRightBorder(((GridColumn)ulStyleElement).getColRightBorder());
	}
	
	/**
	 * Applies the column spacing left of cell from the supplied element
	 */
	public void applyUlStyleColSpacingLeftOfCell(GridComponentElement ulStyleElement) {
		setColSpacingLeftOfCell(((GridColumn)ulStyleElement).getColSpacingLeftOfCell());
	}
	
	/**
	 * Applies the column spacing right of cell from the supplied element
	 */
	public void applyUlStyleColSpacingRightOfCell(GridComponentElement ulStyleElement) {
		setColSpacingRightOfCell(((GridColumn)ulStyleElement).getColSpacingRightOfCell());
	}
	
	/**
	 * Applies the spacing between columns from the supplied element
	 */
	public void applyUlStyleSpacingBetweenCols(GridComponentElement ulStyleElement) {
		setSpacingBetweenCols(((GridColumn)ulStyleElement).getSpacingBetweenCols());
	}
	
	/**
	 * Applies the hide if empty flag from the supplied element
	 */
	public void applyUlStyleHideIfEmpty(GridComponentElement ulStyleElement) {
		setHideIfEmpty(((GridColumn)ulStyleElement).getHideIfEmpty());
	}
	
	/**
	 * Returns the selector border XML
	 * @return the selector border XML
	 */
	public String getSelBorderXML(){
		// Wraps each border's own selector XML in a Left and then a Right element; both borders
		// must be non-null.
		StringBuilder sbuf = new StringBuilder();

		ComponentXMLUtility.openElement(sbuf, "Left");
		sbuf.append(this.getColLeftBorder().getSelectorXML());
		ComponentXMLUtility.closeElement(sbuf, "Left");

		ComponentXMLUtility.openElement(sbuf, "Right");
		sbuf.append(this.getColRightBorder().getSelectorXML());
		ComponentXMLUtility.closeElement(sbuf, "Right");

		return sbuf.toString();
	}
	
	@Override
	public void appendXML(StringBuilder sbuf, List<VRSColour> colourList, List<VRSFontFace> fontFaceList, List<VRSFontStyle> fontStyleList, List<VRSBorderDefinition> borderList, boolean originalStyle) {
		
		// Writes Col with the attributes col, sqNo and rfSqNo, then a ColWd group (auto flag and
		// fixed width), a ColBdrs group and four single elements. Each group or single element is
		// passed the use-underlying-style flag of the property it holds.
		ComponentXMLUtility.beginTag(sbuf, "Col");

		ComponentXMLUtility.addAttribute(sbuf, "col", Integer.toString(this.getColNum()));
		ComponentXMLUtility.addAttribute(sbuf, "sqNo", ComponentXMLUtility.getSeqNoVal(this.getSeqNo()));
		ComponentXMLUtility.addAttribute(sbuf, "rfSqNo", ComponentXMLUtility.getSeqNoVal(this.getRefSeqNo()));

		ComponentXMLUtility.endTag(sbuf, true);

		ComponentXMLUtility.openElement(sbuf, "ColWd", getUseUlStyleColWidth());
		ComponentXMLUtility.appendElement(sbuf, "ColAutoWd", ComponentXMLUtility.getYN(this.getColAutoWidth()));
		ComponentXMLUtility.appendElement(sbuf, "ColWdFix", Double.toString(this.getColWidthFixed()));
		ComponentXMLUtility.closeElement(sbuf, "ColWd");

		ComponentXMLUtility.openElement(sbuf, "ColBdrs", this.getUseUlStyleColBorders());
		// Borders are written as their index in borderList, found by
		// VRSBorderDefinition.getBorderIndexFromList, not as XML, so the output only makes sense
		// together with that same list.
		ComponentXMLUtility.appendElement(sbuf, "ColLBdr", Integer.toString(VRSBorderDefinition.getBorderIndexFromList(borderList, this.getColLeftBorder())));
		ComponentXMLUtility.appendElement(sbuf, "ColRBdr", Integer.toString(VRSBorderDefinition.getBorderIndexFromList(borderList, this.getColRightBorder())));
		ComponentXMLUtility.closeElement(sbuf, "ColBdrs");

		// Lengths are written with Double.toString in whatever unit the column currently holds,
		// for example 12.5 becomes "12.5" and 0 becomes "0.0".
		ComponentXMLUtility.appendElement(sbuf, "ColSpLOfCel", Double.toString(this.getColSpacingLeftOfCell()), this.getUseUlStyleColSpacingLeftOfCell());
		ComponentXMLUtility.appendElement(sbuf, "ColSpROfCel", Double.toString(this.getColSpacingRightOfCell()), this.getUseUlStyleColSpacingRightOfCell());
		ComponentXMLUtility.appendElement(sbuf, "SpBtwCols", Double.toString(this.getSpacingBetweenCols()), this.getUseUlStyleSpacingBetweenCols());
		ComponentXMLUtility.appendElement(sbuf, "HideIfEmpt", ComponentXMLUtility.getYN(this.getHideIfEmpty()), this.getUseUlStyleHideIfEmpty());

		ComponentXMLUtility.closeElement(sbuf, "Col");
	}
	
	@Override
	public void appendXML() {
		
		// Uses the same element order, names and flags as the overload above, but hands raw values
		// and border objects to the inherited gridComponentXMLUtility instead of strings and list
		// indices; keep the two in step when adding a property.
		gridComponentXMLUtility.beginTag("Col");

		gridComponentXMLUtility.addAttribute("col", this.getColNum());
		gridComponentXMLUtility.addAttribute("sqNo", GridComponentXMLUtility.getSeqNoVal(this.getSeqNo()));
		gridComponentXMLUtility.addAttribute("rfSqNo", GridComponentXMLUtility.getSeqNoVal(this.getRefSeqNo()));

		gridComponentXMLUtility.endTag(true);

		gridComponentXMLUtility.openElement("ColWd", getUseUlStyleColWidth());
		gridComponentXMLUtility.appendElement("ColAutoWd", this.getColAutoWidth());
		gridComponentXMLUtility.appendElement("ColWdFix", this.getColWidthFixed());
		gridComponentXMLUtility.closeElement("ColWd");

		gridComponentXMLUtility.openElement("ColBdrs", this.getUseUlStyleColBorders());
		gridComponentXMLUtility.appendBorderElement("ColLBdr", this.getColLeftBorder());
		gridComponentXMLUtility.appendBorderElement("ColRBdr", this.getColRightBorder());
		gridComponentXMLUtility.closeElement("ColBdrs");

		gridComponentXMLUtility.appendElement("ColSpLOfCel", this.getColSpacingLeftOfCell(), this.getUseUlStyleColSpacingLeftOfCell());
		gridComponentXMLUtility.appendElement("ColSpROfCel", this.getColSpacingRightOfCell(), this.getUseUlStyleColSpacingRightOfCell());
		gridComponentXMLUtility.appendElement("SpBtwCols", this.getSpacingBetweenCols(), this.getUseUlStyleSpacingBetweenCols());
		gridComponentXMLUtility.appendElement("HideIfEmpt", this.getHideIfEmpty(), this.getUseUlStyleHideIfEmpty());

		gridComponentXMLUtility.closeElement("Col");
		
	}
	
	/**
	 * Gets the element description to enable inter-element changes to be shown
	 * @return Element description
	 */
	@Override
	public String getElementDescription() {
		// Returns the same fixed text for every column; the two-argument overload builds the
		// detailed description from the column's values.
		return "Column description";
	}
	
	/**
	 * Gets the element description to enable inter-element changes to be shown
	 * @param userLang The user language
	 * @param strUserMeasurement The user measurement unit
	 * @return Element description
	 */
	public String getElementDescription(String userLang, String strUserMeasurement) {
		
		// strUserMeasurement must be non-null. The unit is cut to a suffix by its first letter:
		// "Inches" becomes "in", "CM" becomes "cm" and "points" becomes "pt", while any other text
		// stays in its lower-case form. formatMeasurement still receives the full, unabbreviated
		// argument.
		String strUserMeasuremntTxt = strUserMeasurement.toLowerCase();
		
		strUserMeasuremntTxt = strUserMeasuremntTxt.startsWith("i")? "in": strUserMeasuremntTxt;
		strUserMeasuremntTxt = strUserMeasuremntTxt.startsWith("c")? "cm": strUserMeasuremntTxt;
		strUserMeasuremntTxt = strUserMeasuremntTxt.startsWith("p")? "pt": strUserMeasuremntTxt;
		
		// For example, an auto-width column 3 gives "Column 3: Auto width, spaced ..."; with auto
		// width off, the fixed width is formatted instead. Borders and hideIfEmpty never appear in
		// this text.
		String strElementDescription = "Column " + colNum + ": ";
		
		if (colAutoWidth)
			strElementDescription += "Auto width";
		else
			strElementDescription += "Width " + VRMUtility.formatMeasurement(userLang, strUserMeasurement, colWidthFixed)+ strUserMeasuremntTxt;
		
		// The spacing always appears in the order left, right, between, each followed by the unit
		// suffix derived above.
		strElementDescription += ", spaced " + VRMUtility.formatMeasurement(userLang, strUserMeasurement, colSpacingLeftOfCell)+ strUserMeasuremntTxt + " left, " + VRMUtility.formatMeasurement(userLang, strUserMeasurement, colSpacingRightOfCell)+ strUserMeasuremntTxt + " right and " + VRMUtility.formatMeasurement(userLang, strUserMeasurement, spacingBetweenCols)+ strUserMeasuremntTxt + " between";
		
		return strElementDescription;
	}
	
	/**
	 * Gets the element description with single quotes escaped
	 * @param userLang The user language
	 * @param strUserMeasurement The user measurement unit
	 * @return Element description
	 */
	public String getElementDescriptionQuoted(String userLang, String strUserMeasurement) {
		
		return VRMUtility.escapeSingleQuotes(getElementDescription(userLang, strUserMeasurement));	
	}

	/**
	 * Clones this object
	 * @return Clone of this object
	 */
	@Override
	public GridColumn deepClone() {
		// Built with defaults, so the two default borders made here are at once replaced by clones
		// of this column's borders; both source borders must be non-null.
		GridColumn newGridColumn = new GridColumn();
		
		// deepCloneBase runs first on the new column, then the fields declared in this class are
		// copied one by one. A new field must be added to this list, or clones will carry its
		// default value.
		this.deepCloneBase(newGridColumn);
		
		newGridColumn.colNum = this.colNum;
		newGridColumn.useUlStyleColWidth = this.useUlStyleColWidth;
		newGridColumn.useUlStyleColBorders = this.useUlStyleColBorders;
		newGridColumn.useUlStyleColSpacingLeftOfCell = this.useUlStyleColSpacingLeftOfCell;
		newGridColumn.useUlStyleColSpacingRightOfCell = this.useUlStyleColSpacingRightOfCell;
		newGridColumn.useUlStyleSpacingBetweenCols = this.useUlStyleSpacingBetweenCols;
		newGridColumn.useUlStyleHideIfEmpty = this.useUlStyleHideIfEmpty;
		newGridColumn.colAutoWidth = this.colAutoWidth;
		newGridColumn.colWidthFixed = this.colWidthFixed;
		// Each border is cloned with its own deepClone so the copy and this column never share a
		// border object, unlike applyUlStyleColBorders, which does share them.
		newGridColumn.colLeftBorder = this.colLeftBorder.deepClone();
		newGridColumn.colRightBorder = this.colRightBorder.deepClone();
		newGridColumn.colSpacingLeftOfCell = this.colSpacingLeftOfCell;
		newGridColumn.colSpacingRightOfCell = this.colSpacingRightOfCell;
		newGridColumn.spacingBetweenCols = this.spacingBetweenCols;
		newGridColumn.hideIfEmpty = this.hideIfEmpty;
		
		return newGridColumn;
	}

	/**
	 * Changes the measurement unit of fixed lengths within this object
	 * @param oldMeasurementUnit The old measurement unit
	 * @param newMeasurementUnit The new measurement unit
	 */
	@Override
	public void changeMeasurementUnit(String oldMeasurementUnit, String newMeasurementUnit) {
		// Only the four lengths change; colNum, the flags and the borders are untouched.
		// colWidthFixed is converted even when colAutoWidth is true, so the stored width stays in
		// the current unit if auto width is later turned off.
		this.colWidthFixed = VRMUtility.convertMeasurementUnit(oldMeasurementUnit, newMeasurementUnit, this.colWidthFixed, true);
		this.colSpacingLeftOfCell = VRMUtility.convertMeasurementUnit(oldMeasurementUnit, newMeasurementUnit, this.colSpacingLeftOfCell, true);
		this.colSpacingRightOfCell = VRMUtility.convertMeasurementUnit(oldMeasurementUnit, newMeasurementUnit, this.colSpacingRightOfCell, true);
		this.spacingBetweenCols = VRMUtility.convertMeasurementUnit(oldMeasurementUnit, newMeasurementUnit, this.spacingBetweenCols, true);
	}
	
	/**
	 * Sets all use-ulstyle flags to the specified value for this object
	 * @param val New value for the flags
	 */
	@Override
	public void setUseULStyleFlags(boolean val) {
		// Setting true makes a following applyULStyle copy every property from the style element;
		// setting false makes changesFromULValueExist return true.
		this.setUseUlStyleColBorders(val);
		this.setUseUlStyleColSpacingLeftOfCell(val);
		this.setUseUlStyleColSpacingRightOfCell(val);
		this.setUseUlStyleColWidth(val);
		this.setUseUlStyleSpacingBetweenCols(val);
		this.setUseUlStyleHideIfEmpty(val);
	}
	
	/**
	 * Copies all use-ulstyle flags from the specified GridComponentElement to this object
	 * @param sourceGridComponentElement Source GridComponentElement object
	 */
	@Override
	public void copyUseULStyleFlags(GridComponentElement sourceGridComponentElement) {
		
		// A source that is not a GridColumn, including null, is ignored and leaves this column's
		// flags as they were.
		if (sourceGridComponentElement instanceof GridColumn) {
			GridColumn sourceGridColumn = (GridColumn)sourceGridComponentElement;
			
			this.setUseUlStyleColBorders(sourceGridColumn.getUseUlStyleColBorders());
			this.setUseUlStyleColSpacingLeftOfCell(sourceGridColumn.getUseUlStyleColSpacingLeftOfCell());
			this.setUseUlStyleColSpacingRightOfCell(sourceGridColumn.getUseUlStyleColSpacingRightOfCell());
			this.setUseUlStyleColWidth(sourceGridColumn.getUseUlStyleColWidth());
			this.setUseUlStyleSpacingBetweenCols(sourceGridColumn.getUseUlStyleSpacingBetweenCols());
			this.setUseUlStyleHideIfEmpty(sourceGridColumn.getUseUlStyleHideIfEmpty());
		}
	}
	
	/**
	 * Checks whether any style attribute is not inherited from the underlying style definition
	 * @param iRefStyleDefnDefltFlg Identifies which style to check against for deleted style definition - either ref or default
	 * @return True if any changes exist, otherwise false
	 */
	@Override
	public boolean changesFromULValueExist(int iRefStyleDefnDefltFlg) {
		
		// The result is true as soon as any of the six flags is false, meaning at least one
		// property is set locally; the chain stops checking at the first false flag.
		boolean changesExist = false;
		
		//Check each style attribute
		if (!getUseUlStyleColBorders())
			changesExist = true;
		else if (!getUseUlStyleColSpacingLeftOfCell())
			changesExist = true;
		else if (!getUseUlStyleColSpacingRightOfCell())
			changesExist = true;
		else if (!getUseUlStyleColWidth())
			changesExist = true;
		else if (!getUseUlStyleSpacingBetweenCols())
			changesExist = true;
		else if (!getUseUlStyleHideIfEmpty())
			changesExist = true;
		
		return changesExist;
	}
	
	/**
	 * Applies the required attributes from the supplied inherited Component Element object
	 * @param ulStyleElement Inherited Component Element object
	 */
	@Override
	public void applyULStyle(GridComponentElement ulStyleElement) throws VermilionFatalException {
		// Elements that are not a GridColumn, including null, are ignored. Only properties whose
		// flag is true are overwritten, and the flags themselves are not changed, so with all
		// flags false this call changes nothing.
		if (ulStyleElement instanceof GridColumn) {
			GridColumn gridColumn = (GridColumn)ulStyleElement;
			
			if (getUseUlStyleColBorders())
				applyUlStyleColBorders(gridColumn);
			if (getUseUlStyleColSpacingLeftOfCell())
				applyUlStyleColSpacingLeftOfCell(gridColumn);
			if (getUseUlStyleColSpacingRightOfCell())
				applyUlStyleColSpacingRightOfCell(gridColumn);
			if (getUseUlStyleColWidth())
				applyUlStyleColWidth(gridColumn);
			if (getUseUlStyleSpacingBetweenCols())
				applyUlStyleSpacingBetweenCols(gridColumn);
			if (getUseUlStyleHideIfEmpty())
				applyUlStyleHideIfEmpty(gridColumn);
		}
	}

	/**
	 * Appends entries for width, borders, left spacing, right spacing, spacing between and
	 * hide-if-empty, in that order. With sameNotInherited false, an entry is added when this
	 * column and other differ. With it true, an entry is added when they are equal but orig does
	 * not inherit that property, and the entry carries the not-inherited text instead of the
	 * difference text. other must be non-null; orig is read only when sameNotInherited is true.
	 */
	public void getDifferences(List<CompImpactDiffData> differences, GridColumn other, String type, String userUnit, boolean allDifferences, String extraTabParam, boolean sameNotInherited, GridColumn orig)
	{
		// Every entry is filed under this tab label key, with extraTabParam passed through
		// unchanged.
		String tab = "grid.gencol.label";
		//Width
		String colWidthFixed = colAutoWidth? ComponentImpactHelper.AUTOMATIC : ComponentImpactHelper.getMeasurementFromTwips(userUnit, Double.valueOf(this.colWidthFixed).doubleValue());
		String colWidthFixedOther = other.colAutoWidth? ComponentImpactHelper.AUTOMATIC : ComponentImpactHelper.getMeasurementFromTwips(userUnit, Double.valueOf(other.colWidthFixed).doubleValue());
		if ((!sameNotInherited && !colWidthFixed.equals(colWidthFixedOther)) || (sameNotInherited && colWidthFixed.equals(colWidthFixedOther) && !orig.useUlStyleColWidth))
			differences.add(new CompImpactDiffData(ComponentImpactHelper.PROPERTIES_DIFFERENCE_TEXT, type, tab, extraTabParam, "grid.width.label", sameNotInherited? ComponentImpactHelper.DISCONNECT_NOT_INHERITED_TEXT : ComponentImpactHelper.DISCONNECT_DIFFERENCE_TEXT, colWidthFixed, colWidthFixedOther, true));
		//Borders
		String borders = ComponentImpactHelper.getBordersAsText(null, null, colLeftBorder, colRightBorder, false, false, true, true);
		String bordersOther = ComponentImpactHelper.getBordersAsText(null, null, other.colLeftBorder, other.colRightBorder, false, false, true, true);
		if ((!sameNotInherited && !borders.equals(bordersOther)) || (sameNotInherited && borders.equals(bordersOther) && !orig.useUlStyleColBorders))
			differences.add(new CompImpactDiffData(ComponentImpactHelper.PROPERTIES_DIFFERENCE_TEXT, type, tab, extraTabParam, "widget.prhead.borders.label", sameNotInherited? ComponentImpactHelper.DISCONNECT_NOT_INHERITED_TEXT : ComponentImpactHelper.DISCONNECT_DIFFERENCE_TEXT, borders, bordersOther, true));
		//Spacing left of cell
		if ((!sameNotInherited && this.colSpacingLeftOfCell!=other.colSpacingLeftOfCell) || (sameNotInherited && this.colSpacingLeftOfCell==other.colSpacingLeftOfCell && (!orig.useUlStyleColSpacingLeftOfCell)))
		{
			String colSpacingLeftOfCell = ComponentImpactHelper.getMeasurementFromTwips(userUnit, this.colSpacingLeftOfCell);
			String colSpacingLeftOfCellOther = ComponentImpactHelper.getMeasurementFromTwips(userUnit, other.colSpacingLeftOfCell);
			differences.add(new CompImpactDiffData(ComponentImpactHelper.PROPERTIES_DIFFERENCE_TEXT, type, tab, extraTabParam, "grid.spaceLeft.label", sameNotInherited? ComponentImpactHelper.DISCONNECT_NOT_INHERITED_TEXT : ComponentImpactHelper.DISCONNECT_DIFFERENCE_TEXT, colSpacingLeftOfCell, colSpacingLeftOfCellOther, true));
		}
		//Spacing right of cell
		if ((!sameNotInherited && this.colSpacingRightOfCell!=other.colSpacingRightOfCell) || (sameNotInherited && this.colSpacingRightOfCell==other.colSpacingRightOfCell && (!orig.useUlStyleColSpacingRightOfCell)))
		{
			String colSpacingRightOfCell = ComponentImpactHelper.getMeasurementFromTwips(userUnit, this.colSpacingRightOfCell);
			String colSpacingRightOfCellOther = ComponentImpactHelper.getMeasurementFromTwips(userUnit, other.colSpacingRightOfCell);
			differences.add(new CompImpactDiffData(ComponentImpactHelper.PROPERTIES_DIFFERENCE_TEXT, type, tab, extraTabParam, "grid.spaceRight.label", sameNotInherited? ComponentImpactHelper.DISCONNECT_NOT_INHERITED_TEXT : ComponentImpactHelper.DISCONNECT_DIFFERENCE_TEXT, colSpacingRightOfCell, colSpacingRightOfCellOther, true));
		}
		//Spacing between columns
		if ((!sameNotInherited && this.spacingBetweenCols!=other.spacingBetweenCols) || (sameNotInherited && this.spacingBetweenCols==other.spacingBetweenCols && (!orig.useUlStyleSpacingBetweenCols)))
		{
			String spacingBetweenCols = ComponentImpactHelper.getMeasurementFromTwips(userUnit, this.spacingBetweenCols);
			String spacingBetweenColsOther = ComponentImpactHelper.getMeasurementFromTwips(userUnit, other.spacingBetweenCols);
			differences.add(new CompImpactDiffData(ComponentImpactHelper.PROPERTIES_DIFFERENCE_TEXT, type, tab, extraTabParam, "grid.spaceBetween.label", sameNotInherited? ComponentImpactHelper.DISCONNECT_NOT_INHERITED_TEXT : ComponentImpactHelper.DISCONNECT_DIFFERENCE_TEXT, spacingBetweenCols, spacingBetweenColsOther, true));
		}
		//Hide
		if ((!sameNotInherited && hideIfEmpty!=other.hideIfEmpty) || (sameNotInherited && hideIfEmpty==other.hideIfEmpty && (!orig.useUlStyleHideIfEmpty)))
			differences.add(new CompImpactDiffData(ComponentImpactHelper.PROPERTIES_DIFFERENCE_TEXT, type, tab, extraTabParam, "grid.hideIfAllDataEmpty.label", sameNotInherited? ComponentImpactHelper.DISCONNECT_NOT_INHERITED_TEXT : ComponentImpactHelper.DISCONNECT_DIFFERENCE_TEXT, ComponentImpactHelper.getCheckedState(hideIfEmpty), ComponentImpactHelper.getCheckedState(other.hideIfEmpty), true));
	}
	
}
