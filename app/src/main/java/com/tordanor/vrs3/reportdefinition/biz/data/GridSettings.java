/*
 * Holds the settings of one grid table: TOC text, custom processor, alignment, indents, width,
 * height, row limit, show-data rule, column sort order and report-section columns, each with a
 * flag saying whether it follows the UL style element. applyULStyle copies each flagged property
 * from a source GridSettings through the applyUlStyle methods, while setUseULStyleFlags,
 * copyUseULStyleFlags and changesFromULValueExist manage and test those flags. The two appendXML
 * methods write the same GrdSettings element tree, one into a given StringBuilder and one through
 * the inherited gridComponentXMLUtility. getDifferences turns each property into display text and
 * compares two objects into CompImpactDiffData rows, while deepClone and changeMeasurementUnit
 * copy and rescale the values.
 */
package com.tordanor.vrs3.reportdefinition.biz.data;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.util.ComponentXMLUtility;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.reportdefinition.biz.data.GridDataOrderColumn;
import com.tordanor.vrs3.reportdefinition.util.ComponentImpactHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * <p>
 * Title: GridSettings
 * </p>
 * <p>
 * Description: This class represents the table level settings.
 * </p>
 */

public class GridSettings extends GridComponentElement implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Each useUlStyle flag below covers one property or one group of properties: applyULStyle
	 * copies only the flagged ones from the style element, and any false flag makes
	 * changesFromULValueExist return true.
	 */
	private boolean useUlStyleGridTOCEntry;

	private boolean useUlStyleGridCustomProcessor;

	private boolean useUlStyleGridAlignment;

	private boolean useUlStyleGridLeftIndent;

	private boolean useUlStyleGridRightIndent;

	private boolean useUlStyleGridWidth;

	private boolean useUlStyleGridHeight;
	
	private boolean useUlStyleGridReportSection;

	private boolean useUlStyleGridLimitData;

	private boolean useUlStyleGridShowData;

	private boolean useUlStyleGridDataOrder;

	/**
	 * Stored as given; getGridUnitOfMeasure answers Twips when this is null or blank, so the empty
	 * string set by the defaults constructor reads back as Twips.
	 */
	private String gridUnitOfMeasure;

	private String gridTOCEntry;

	private String gridCustomProcessor;

	private String gridAlignment;

	/**
	 * The indents, width, fixed height and column gap are the five values changeMeasurementUnit
	 * rescales; they carry no unit of their own.
	 */
	private double gridLeftIndent;

	private double gridRightIndent;

	private double gridWidth;

	/**
	 * When true, getDifferences shows the height as automatic and the description says auto
	 * height; the fixed value is still kept, cloned and written to XML.
	 */
	private boolean gridHeightAuto;

	private double gridHeightFixed;
	
	/**
	 * When true, applyUlStyleGridReportSection zeroes the column count and gap and getDifferences
	 * shows only Y, so the count and gap matter only when this is false.
	 */
	private boolean gridReportSection;
	
	private int gridNumberColumns;
	
	private double gridGap;

	/**
	 * getDifferences compares this flag case-insensitively with all rows and shows the record
	 * count only for other flag values.
	 */
	private String gridLimitDataFlag;

	private int gridLimitDataRecords;

	/**
	 * A show-data record count of zero makes getDifferences show the flag alone.
	 */
	private String gridShowDataFlag;

	private int gridShowDataRecords;

	/**
	 * Order matters: it sets the ordSq numbering in XML and the joined text compared in
	 * getDifferences. Callers read it only through an unmodifiable view.
	 */
	private ArrayList<GridDataOrderColumn> gridDataOrder = new ArrayList<GridDataOrderColumn>();


	public boolean getUseUlStyleGridReportSection() {
		return useUlStyleGridReportSection;
	}

	public void setUseUlStyleGridReportSection(boolean useUlStyleGridReportSection) {
		this.useUlStyleGridReportSection = useUlStyleGridReportSection;
	}

	public boolean getGridReportSection() {
		return gridReportSection;
	}

	public void setGridReportSection(boolean gridReportSection) {
		this.gridReportSection = gridReportSection;
	}

	public int getGridNumberColumns() {
		return gridNumberColumns;
	}

	public void setGridNumberColumns(int gridNumberColumns) {
		this.gridNumberColumns = gridNumberColumns;
	}

	public double getGridGap() {
		return gridGap;
	}

	public void setGridGap(double gridGap) {
		this.gridGap = gridGap;
	}



	/**
	 * Constructs a new GridSettings using defaults
	 */
	public GridSettings()
	{
		// Delegates so that a plain new GridSettings always starts with the defaults; deepClone
		// relies on this and then overwrites every field.
		this(true);
	}

	/**
	 * With setDefaults false every String stays null and every number zero, and gridReportSection
	 * is false; getGridUnitOfMeasure still answers Twips.
	 */
	public GridSettings(boolean setDefaults)
	{
		if(setDefaults)
		{
			// Empty strings here are not the same as null: getDifferences skips a string property
			// only when it is null in this object.
			setGridUnitOfMeasure("");
			setGridTOCEntry("");
			setGridCustomProcessor("");
			setGridAlignment("Left");
			// Auto height is the default, so a fixed height of zero changes neither the
			// description nor the differences until auto is switched off.
			setGridHeightAuto(true);
			setGridLimitDataFlag("All rows");
			setGridShowDataFlag("Always");
			setGridReportSection(true);
		}
	}

    public String getGridAlignment() {
    	return gridAlignment;
    }
    
	/**
	 * The view reads through to the current list, but removeGridDataOrderColumns swaps in a new
	 * list, so a view taken earlier keeps showing the old columns.
	 */
	public List<GridDataOrderColumn> getGridDataOrderColumns() {
		return Collections.unmodifiableList(gridDataOrder);
	}
	
    public boolean getGridHeightAuto() {
    	return gridHeightAuto;
    }

    public double getGridHeightFixed() {
    	return gridHeightFixed;
    }
    
    public double getGridLeftIndent() {
    	return gridLeftIndent;
    }
    
    public String getGridLimitDataFlag() {
    	return gridLimitDataFlag;
    }
    
    public int getGridLimitDataRecords() {
    	return gridLimitDataRecords;
    }
    
    public double getGridRightIndent() {
    	return gridRightIndent;
    }
    
    public String getGridShowDataFlag() {
    	return gridShowDataFlag;
    }
    
    public int getGridShowDataRecords() {
    	return gridShowDataRecords;
    }
    
    public String getGridTOCEntry() {
    	return gridTOCEntry;
    }

    public String getGridCustomProcessor() {
    	return gridCustomProcessor;
    }
    
    /**
     * Blank is judged after trim, so a value made only of spaces also falls back to Twips;
     * setGridUnitOfMeasure does no checking of its own.
     */
    public String getGridUnitOfMeasure() {
    	if (gridUnitOfMeasure == null || gridUnitOfMeasure.trim().length() == 0)
			return "Twips";
    	return gridUnitOfMeasure;
    }

    public double getGridWidth() {
    	return gridWidth;
    }
    
    public boolean getUseUlStyleGridAlignment() {
    	return useUlStyleGridAlignment;
    }
    
    public boolean getUseUlStyleGridDataOrder() {
    	return useUlStyleGridDataOrder;
    }
    
    public boolean getUseUlStyleGridHeight() {
    	return useUlStyleGridHeight;
    }
    
    public boolean getUseUlStyleGridLeftIndent() {
    	return useUlStyleGridLeftIndent;
    }
    
    public boolean getUseUlStyleGridLimitData() {
    	return useUlStyleGridLimitData;
    }
    
    public boolean getUseUlStyleGridRightIndent() {
    	return useUlStyleGridRightIndent;
    }
    
    public boolean getUseUlStyleGridShowData() {
    	return useUlStyleGridShowData;
    }

    public boolean getUseUlStyleGridTOCEntry() {
    	return useUlStyleGridTOCEntry;
    }
    
    public boolean getUseUlStyleGridCustomProcessor() {
    	return useUlStyleGridCustomProcessor;
    }
    
    public boolean getUseUlStyleGridWidth() {
    	return useUlStyleGridWidth;
    }
    
    public void setGridAlignment(String gridAlignment) {
    	this.gridAlignment = gridAlignment;
    }
    
	/**
	 * Appends at the end, so insertion order is sort priority; the same column object is stored
	 * rather than a copy, and duplicates are accepted.
	 */
	public void addGridDataOrderColumn(GridDataOrderColumn gridDataOrderCol) {
		gridDataOrder.add(gridDataOrderCol);
	}

	/**
	 * List.remove drops only the first entry equal to the argument; a column not in the list
	 * leaves it unchanged.
	 */
	public void removeGridDataOrderColumn(GridDataOrderColumn gridDataOrderCol) {
		gridDataOrder.remove(gridDataOrderCol);
	}
	
	/**
	 * Replaces the list instead of clearing it, which is what leaves earlier views from
	 * getGridDataOrderColumns on the old contents.
	 */
	public void removeGridDataOrderColumns() {
		gridDataOrder = new ArrayList<GridDataOrderColumn>();
	}
	
    public void setGridHeightAuto(boolean gridHeightAuto) {
    	this.gridHeightAuto = gridHeightAuto;
    }

    public void setGridHeightFixed(double gridHeightFixed) {
    	this.gridHeightFixed = gridHeightFixed;
    }
    
    public void setGridLeftIndent(double gridLeftIndent) {
    	this.gridLeftIndent = gridLeftIndent;
    }
    
    public void setGridLimitDataFlag(String gridLimitDataFlag) {
    	this.gridLimitDataFlag = gridLimitDataFlag;
    }
    
    public void setGridLimitDataRecords(int gridLimitDataRecords) {
    	this.gridLimitDataRecords = gridLimitDataRecords;
    }
    
    public void setGridRightIndent(double gridRightIndent) {
    	this.gridRightIndent = gridRightIndent;
    }
    
    public void setGridShowDataFlag(String gridShowDataFlag) {
    	this.gridShowDataFlag = gridShowDataFlag;
    }
    
    public void setGridShowDataRecords(int gridShowDataRecords) {
    	this.gridShowDataRecords = gridShowDataRecords;
    }
    
    public void setGridTOCEntry(String gridTOCEntry) {
    	this.gridTOCEntry = gridTOCEntry;
    }
    
    public void setGridCustomProcessor(String gridCustomProcessor) {
    	this.gridCustomProcessor = gridCustomProcessor;
    }
        
	public void setGridUnitOfMeasure(String gridUnitOfMeasure) {
    	this.gridUnitOfMeasure = gridUnitOfMeasure;
    }
	
    public void setGridWidth(double gridWidth) {
    	this.gridWidth = gridWidth;
    }
    
    public void setUseUlStyleGridAlignment(boolean useUlStyleGridAlignment) {
    	this.useUlStyleGridAlignment = useUlStyleGridAlignment;
    }

    public void setUseUlStyleGridDataOrder(boolean useUlStyleGridDataOrder) {
    	this.useUlStyleGridDataOrder = useUlStyleGridDataOrder;
    }
    
    public void setUseUlStyleGridHeight(boolean useUlStyleGridHeight) {
    	this.useUlStyleGridHeight = useUlStyleGridHeight;
    }
    
    public void setUseUlStyleGridLeftIndent(boolean useUlStyleGridLeftIndent) {
    	this.useUlStyleGridLeftIndent = useUlStyleGridLeftIndent;
    }
    
    public void setUseUlStyleGridLimitData(boolean useUlStyleGridLimitData) {
    	this.useUlStyleGridLimitData = useUlStyleGridLimitData;
    }
    
    public void setUseUlStyleGridRightIndent(boolean useUlStyleGridRightIndent) {
    	this.useUlStyleGridRightIndent = useUlStyleGridRightIndent;
    }
    
    public void setUseUlStyleGridShowData(boolean useUlStyleGridShowData) {
    	this.useUlStyleGridShowData = useUlStyleGridShowData;
    }

    public void setUseUlStyleGridTOCEntry(boolean useUlStyleGridTOCEntry) {
    	this.useUlStyleGridTOCEntry = useUlStyleGridTOCEntry;
    }

    public void setUseUlStyleGridCustomProcessor(boolean useUlStyleGridCustomProcessor) {
    	this.useUlStyleGridCustomProcessor = useUlStyleGridCustomProcessor;
    }
    
    public void setUseUlStyleGridWidth(boolean useUlStyleGridWidth){
    	this.useUlStyleGridWidth = useUlStyleGridWidth;
    }
    
    /**
     * Every applyUlStyle method casts its argument to GridSettings, so any other
     * GridComponentElement throws ClassCastException; applyULStyle checks the type before calling
     * them.
     */
    public void applyUlStyleGridTOCEntry(GridComponentElement ulStyleElement)
    {
		setGridTOCEntry(((GridSettings)ulStyleElement).getGridTOCEntry());
    }
    
    public void applyUlStyleGridCustomProcessor(GridComponentElement ulStyleElement)
    {
		setGridCustomProcessor(((GridSettings)ulStyleElement).getGridCustomProcessor());
    }
        
    public void applyUlStyleGridAlignment(GridComponentElement ulStyleElement)
    {
		setGridAlignment(((GridSettings)ulStyleElement).getGridAlignment());
    }
    
    public void applyUlStyleGridLeftIndent(GridComponentElement ulStyleElement)
    {
		setGridLeftIndent(((GridSettings)ulStyleElement).getGridLeftIndent());
    }
    
    public void applyUlStyleGridRightIndent(GridComponentElement ulStyleElement)
    {
		setGridRightIndent(((GridSettings)ulStyleElement).getGridRightIndent());
    }
    
    public void applyUlStyleGridWidth(GridComponentElement ulStyleElement)
    {
		setGridWidth(((GridSettings)ulStyleElement).getGridWidth());
    }
    
    /**
     * Copies the flag and, only when the style's flag is false, its column count and gap. Example:
     * a style with false, 2 columns and gap 144 leaves this object with false, 2 and 144; a style
     * with true gives true, 0 and 0.
     */
    public void applyUlStyleGridReportSection(GridComponentElement ulStyleElement)
    {
		GridSettings ulGridSettings = (GridSettings)ulStyleElement;
		setGridReportSection(ulGridSettings.getGridReportSection());
		if (ulGridSettings.getGridReportSection()) {
			setGridNumberColumns(0);
			setGridGap(0);
		} else {
			setGridNumberColumns(ulGridSettings.getGridNumberColumns());
			setGridGap(ulGridSettings.getGridGap());
		}
    }
    
    /**
     * Auto flag and fixed height are copied as a pair, so both always come from the same source.
     */
    public void applyUlStyleGridHeight(GridComponentElement ulStyleElement)
    {
    	setGridHeightAuto(((GridSettings)ulStyleElement).getGridHeightAuto());
    	setGridHeightFixed(((GridSettings)ulStyleElement).getGridHeightFixed());
    }
    
    /**
     * Flag and record count travel together, as the show-data pair below also does.
     */
    public void applyUlStyleGridLimitData(GridComponentElement ulStyleElement)
    {
    	setGridLimitDataFlag(((GridSettings)ulStyleElement).getGridLimitDataFlag());
    	setGridLimitDataRecords(((GridSettings)ulStyleElement).getGridLimitDataRecords());
    }
    
    public void applyUlStyleGridShowData(GridComponentElement ulStyleElement)
    {
    	setGridShowDataFlag(((GridSettings)ulStyleElement).getGridShowDataFlag());
    	setGridShowDataRecords(((GridSettings)ulStyleElement).getGridShowDataRecords());
    }
    
    /**
     * Empties this list first, then adds the style's columns in their order; the column objects
     * are shared with the style element, not cloned, so a later change to one column shows in
     * both.
     */
    public void applyUlStyleGridDataOrder(GridComponentElement ulStyleElement)
    {
    	removeGridDataOrderColumns();
    	GridDataOrderColumn odCol;
    	Iterator<GridDataOrderColumn> it = ((GridSettings)ulStyleElement).getGridDataOrderColumns().iterator();
    	while(it.hasNext())
    	{
    		odCol = it.next();
    		addGridDataOrderColumn(odCol);
    	}
    }
    
	/**
	 * Writes sqNo and rfSqNo from the inherited sequence numbers, then the child elements in a
	 * fixed order, converting numbers with Double.toString or Integer.toString and booleans with
	 * getYN. Each property's useUlStyle flag goes with its element or its group wrapper.
	 */
	@Override
	public void appendXML(StringBuilder sbuf, List<VRSColour> colourList, List<VRSFontFace> fontFaceList,
			List<VRSFontStyle> fontStyleList, List<VRSBorderDefinition> borderList, boolean originalStyle)
	{
		ComponentXMLUtility.beginTag(sbuf, "GrdSettings");
		ComponentXMLUtility.addAttribute(sbuf, "sqNo", ComponentXMLUtility.getSeqNoVal(this.getSeqNo()));
		ComponentXMLUtility.addAttribute(sbuf, "rfSqNo", ComponentXMLUtility.getSeqNoVal(this.getRefSeqNo()));
		ComponentXMLUtility.endTag(sbuf, true);

		// The unit goes through getGridUnitOfMeasure, so a blank unit is written as Twips, and it
		// has no useUlStyle flag.
		ComponentXMLUtility.appendCdataElement(sbuf, "GrdUOM", getGridUnitOfMeasure());
		ComponentXMLUtility.appendCdataElement(sbuf, "GrdTOC", getGridTOCEntry(), getUseUlStyleGridTOCEntry());
		ComponentXMLUtility.appendCdataElement(sbuf, "GrdPrc", getGridCustomProcessor(), getUseUlStyleGridCustomProcessor());
		ComponentXMLUtility.appendElement(sbuf, "GrdAlgn", getGridAlignment(), getUseUlStyleGridAlignment());
		ComponentXMLUtility.appendElement(sbuf, "GrdLInd", Double.toString(getGridLeftIndent()), getUseUlStyleGridLeftIndent());
		ComponentXMLUtility.appendElement(sbuf, "GrdRInd", Double.toString(getGridRightIndent()), getUseUlStyleGridRightIndent());
		ComponentXMLUtility.appendElement(sbuf, "GrdWd", Double.toString(getGridWidth()), getUseUlStyleGridWidth());
		
		// Grouped properties share one flag on the wrapper element, and their child values are
		// written without a flag.
		ComponentXMLUtility.openElement(sbuf, "GrdHt", getUseUlStyleGridHeight());
		ComponentXMLUtility.appendElement(sbuf, "GrdHtAuto", ComponentXMLUtility.getYN(getGridHeightAuto()));
		ComponentXMLUtility.appendElement(sbuf, "GrdHtFix", Double.toString(getGridHeightFixed()));
		ComponentXMLUtility.closeElement(sbuf, "GrdHt");

		ComponentXMLUtility.openElement(sbuf, "GrdLmtDt", getUseUlStyleGridLimitData());
		ComponentXMLUtility.appendElement(sbuf, "GrdLmtDtFlg", getGridLimitDataFlag());
		ComponentXMLUtility.appendElement(sbuf, "GrdLmtDtRecs", Integer.toString(getGridLimitDataRecords()));
		ComponentXMLUtility.closeElement(sbuf, "GrdLmtDt");

		ComponentXMLUtility.openElement(sbuf, "GrdShwDt", getUseUlStyleGridShowData());
		ComponentXMLUtility.appendElement(sbuf, "GrdShwDtFlg", getGridShowDataFlag());
		ComponentXMLUtility.appendElement(sbuf, "GrdShwDtRecs", Integer.toString(getGridShowDataRecords()));
		ComponentXMLUtility.closeElement(sbuf, "GrdShwDt");

		// The wrapper is opened and closed even when the sort list is empty.
		ComponentXMLUtility.openElement(sbuf, "GrdDtOrd", getUseUlStyleGridDataOrder());
		Iterator<GridDataOrderColumn> it = getGridDataOrderColumns().iterator();
		GridDataOrderColumn odCol;
		// The counter is pre-incremented, so ordSq starts at 1: three columns are written with
		// ordSq 1, 2 and 3 in list order.
		int i=0;
		while(it.hasNext())
		{
			odCol = it.next();
			ComponentXMLUtility.beginTag(sbuf, "GrdDtOrdCol");
			ComponentXMLUtility.addAttribute(sbuf, "ordSq", Integer.toString(++i));
			ComponentXMLUtility.endTag(sbuf, true);
			ComponentXMLUtility.appendElement(sbuf, "GrdDtOrdColNm", odCol.getColumnName());
			ComponentXMLUtility.appendElement(sbuf, "GrdDtOrdSrtDir", odCol.getOrderDirection());
			ComponentXMLUtility.closeElement(sbuf, "GrdDtOrdCol");
		}
		ComponentXMLUtility.closeElement(sbuf, "GrdDtOrd");

		// The column count and gap are written even when the report-section flag is true, in which
		// case applyUlStyleGridReportSection may have left them at zero.
		ComponentXMLUtility.openElement(sbuf, "GrdRptSec", getUseUlStyleGridReportSection());
		ComponentXMLUtility.appendElement(sbuf, "GrdRptUseCols", ComponentXMLUtility.getYN(getGridReportSection()));
		ComponentXMLUtility.appendElement(sbuf, "GrdRptNoCols", Integer.toString(getGridNumberColumns()));
		ComponentXMLUtility.appendElement(sbuf, "GrdRptColsGAP", Double.toString(getGridGap()));
		ComponentXMLUtility.closeElement(sbuf, "GrdRptSec");

		ComponentXMLUtility.closeElement(sbuf, "GrdSettings");
	}

	/**
	 * Writes the same element tree as the StringBuilder version through the inherited
	 * gridComponentXMLUtility, passing most numbers and booleans unconverted to its typed
	 * overloads; the report-section children are still converted here. A new property must be
	 * added to both methods to keep their output in step.
	 */
	@Override
	public void appendXML()
	{
		this.gridComponentXMLUtility.beginTag("GrdSettings");
		this.gridComponentXMLUtility.addAttribute("sqNo", GridComponentXMLUtility.getSeqNoVal(this.getSeqNo()));
		this.gridComponentXMLUtility.addAttribute("rfSqNo", GridComponentXMLUtility.getSeqNoVal(this.getRefSeqNo()));
		this.gridComponentXMLUtility.endTag(true);

		this.gridComponentXMLUtility.appendCdataElement("GrdUOM", getGridUnitOfMeasure());
		this.gridComponentXMLUtility.appendCdataElement("GrdTOC", getGridTOCEntry(), getUseUlStyleGridTOCEntry());
		this.gridComponentXMLUtility.appendCdataElement("GrdPrc", getGridCustomProcessor(), getUseUlStyleGridCustomProcessor());
		this.gridComponentXMLUtility.appendElement("GrdAlgn", getGridAlignment(), getUseUlStyleGridAlignment());
		this.gridComponentXMLUtility.appendElement("GrdLInd", getGridLeftIndent(), getUseUlStyleGridLeftIndent());
		this.gridComponentXMLUtility.appendElement("GrdRInd", getGridRightIndent(), getUseUlStyleGridRightIndent());
		this.gridComponentXMLUtility.appendElement("GrdWd", getGridWidth(), getUseUlStyleGridWidth());

		this.gridComponentXMLUtility.openElement("GrdHt", getUseUlStyleGridHeight());
		this.gridComponentXMLUtility.appendElement("GrdHtAuto", getGridHeightAuto());
		this.gridComponentXMLUtility.appendElement("GrdHtFix", getGridHeightFixed());
		this.gridComponentXMLUtility.closeElement("GrdHt");

		this.gridComponentXMLUtility.openElement("GrdLmtDt", getUseUlStyleGridLimitData());
		this.gridComponentXMLUtility.appendElement("GrdLmtDtFlg", getGridLimitDataFlag());
		this.gridComponentXMLUtility.appendElement("GrdLmtDtRecs", getGridLimitDataRecords());
		this.gridComponentXMLUtility.closeElement("GrdLmtDt");

		this.gridComponentXMLUtility.openElement("GrdShwDt", getUseUlStyleGridShowData());
		this.gridComponentXMLUtility.appendElement("GrdShwDtFlg", getGridShowDataFlag());
		this.gridComponentXMLUtility.appendElement("GrdShwDtRecs", getGridShowDataRecords());
		this.gridComponentXMLUtility.closeElement("GrdShwDt");

		this.gridComponentXMLUtility.openElement("GrdDtOrd", getUseUlStyleGridDataOrder());
		Iterator<GridDataOrderColumn> it = getGridDataOrderColumns().iterator();
		GridDataOrderColumn odCol;
		int i=0;
		while(it.hasNext())
		{
			odCol = it.next();
			this.gridComponentXMLUtility.beginTag("GrdDtOrdCol");
			this.gridComponentXMLUtility.addAttribute("ordSq", ++i);
			this.gridComponentXMLUtility.endTag(true);
			this.gridComponentXMLUtility.appendElement("GrdDtOrdColNm", odCol.getColumnName());
			this.gridComponentXMLUtility.appendElement("GrdDtOrdSrtDir", odCol.getOrderDirection());
			this.gridComponentXMLUtility.closeElement("GrdDtOrdCol");
		}
		this.gridComponentXMLUtility.closeElement("GrdDtOrd");

		this.gridComponentXMLUtility.openElement("GrdRptSec", getUseUlStyleGridReportSection());
		this.gridComponentXMLUtility.appendElement("GrdRptUseCols", ComponentXMLUtility.getYN(getGridReportSection()));
		this.gridComponentXMLUtility.appendElement("GrdRptNoCols", Integer.toString(getGridNumberColumns()));
		this.gridComponentXMLUtility.appendElement("GrdRptColsGAP", Double.toString(getGridGap()));
		this.gridComponentXMLUtility.closeElement("GrdRptSec");

		this.gridComponentXMLUtility.closeElement("GrdSettings");
	}

	/**
	 * A fixed label that depends on neither the language nor any setting.
	 */
	@Override
	public String getElementDescription()
	{
		return("Grid settings");
	}

	/**
	 * Builds a readable summary from the TOC entry, alignment, both indents, the auto height case
	 * and the width, formatting each length with VRMUtility.formatMeasurement and appending a
	 * short unit suffix.
	 */
	public String getElementDescription(String strUserLanguage,String strUserMeasurement)
	{
		String strElementDescription;
		String strUserMeasuremntTxt;

		// Throws NullPointerException when the measurement name is null.
		strUserMeasuremntTxt = strUserMeasurement.toLowerCase();
		
		// Only the first letter picks the suffix: Inches gives in, Centimetres gives cm, Points
		// gives pt, and any other name is used lower-cased as it stands. formatMeasurement still
		// receives the name as passed in, not the lower-cased one.
		strUserMeasuremntTxt = (strUserMeasuremntTxt.startsWith("i")) ? "in" : strUserMeasuremntTxt;
		strUserMeasuremntTxt = (strUserMeasuremntTxt.startsWith("c")) ? "cm" : strUserMeasuremntTxt;
		strUserMeasuremntTxt = (strUserMeasuremntTxt.startsWith("p")) ? "pt" : strUserMeasuremntTxt;
			
		strElementDescription = "Table: TOC " + gridTOCEntry + ", " + gridAlignment + " aligned, " + "indented " + VRMUtility.formatMeasurement(strUserLanguage,strUserMeasurement,gridLeftIndent)+ strUserMeasuremntTxt + " left, " + VRMUtility.formatMeasurement(strUserLanguage,strUserMeasurement,gridRightIndent) + strUserMeasuremntTxt + " right, ";
		
		// The fixed height never appears in the text; only the auto case adds words.
		if (gridHeightAuto)
			strElementDescription = strElementDescription + " auto height, ";
	
		strElementDescription = strElementDescription + VRMUtility.formatMeasurement(strUserLanguage,strUserMeasurement,gridWidth) + strUserMeasuremntTxt + " wide";
		return(strElementDescription);
	}

	/**
	 * Same text as the two-argument getElementDescription, passed through
	 * VRMUtility.escapeSingleQuotes.
	 */
	public String getElementDescriptionQuoted(String userLang,String strUserMeasurement)
	{
		return(VRMUtility.escapeSingleQuotes(getElementDescription(userLang,strUserMeasurement)));
	}
	
	/**
	 * Rescales the five length fields from the old unit to the new one; gridUnitOfMeasure is not
	 * changed here.
	 */
	@Override
	public void changeMeasurementUnit(String oldMeasurementUnit, String newMeasurementUnit)
	{
		gridLeftIndent = VRMUtility.convertMeasurementUnit(oldMeasurementUnit, newMeasurementUnit, gridLeftIndent, true);
    	gridRightIndent = VRMUtility.convertMeasurementUnit(oldMeasurementUnit, newMeasurementUnit, gridRightIndent, true);
    	gridWidth = VRMUtility.convertMeasurementUnit(oldMeasurementUnit, newMeasurementUnit, gridWidth, true);
		gridHeightFixed = VRMUtility.convertMeasurementUnit(oldMeasurementUnit, newMeasurementUnit, gridHeightFixed, true);
		gridGap = VRMUtility.convertMeasurementUnit(oldMeasurementUnit, newMeasurementUnit, gridGap, true);
	}
	
	/**
	 * Sets all eleven flags to one value; a new flag added to the class belongs here and in
	 * copyUseULStyleFlags, changesFromULValueExist, applyULStyle and deepClone as well.
	 */
	@Override
	public void setUseULStyleFlags(boolean val)
	{
		this.setUseUlStyleGridAlignment(val);
		this.setUseUlStyleGridDataOrder(val);
		this.setUseUlStyleGridHeight(val);
		this.setUseUlStyleGridLeftIndent(val);
		this.setUseUlStyleGridLimitData(val);
		this.setUseUlStyleGridRightIndent(val);
		this.setUseUlStyleGridShowData(val);
		this.setUseUlStyleGridTOCEntry(val);
		this.setUseUlStyleGridCustomProcessor(val);
		this.setUseUlStyleGridWidth(val);
		this.setUseUlStyleGridReportSection(val);
	}
	
	/**
	 * A source of any other type is ignored and every flag keeps its value.
	 */
	@Override
	public void copyUseULStyleFlags(GridComponentElement sourceGridComponentElement)
	{
		if(sourceGridComponentElement instanceof GridSettings)
		{
			GridSettings sourceGridSettings = (GridSettings)sourceGridComponentElement;

			this.setUseUlStyleGridAlignment(sourceGridSettings.getUseUlStyleGridAlignment());
			this.setUseUlStyleGridDataOrder(sourceGridSettings.getUseUlStyleGridDataOrder());
			this.setUseUlStyleGridHeight(sourceGridSettings.getUseUlStyleGridHeight());
			this.setUseUlStyleGridLeftIndent(sourceGridSettings.getUseUlStyleGridLeftIndent());
			this.setUseUlStyleGridLimitData(sourceGridSettings.getUseUlStyleGridLimitData());
			this.setUseUlStyleGridRightIndent(sourceGridSettings.getUseUlStyleGridRightIndent());
			this.setUseUlStyleGridShowData(sourceGridSettings.getUseUlStyleGridShowData());
			this.setUseUlStyleGridTOCEntry(sourceGridSettings.getUseUlStyleGridTOCEntry());
			this.setUseUlStyleGridCustomProcessor(sourceGridSettings.getUseUlStyleGridCustomProcessor());
			this.setUseUlStyleGridWidth(sourceGridSettings.getUseUlStyleGridWidth());
			this.setUseUlStyleGridReportSection(sourceGridSettings.getUseUlStyleGridReportSection());
		}
	}

	/**
	 * Returns true as soon as any flag is false, meaning at least one property is set locally
	 * instead of taken from the UL style; with all eleven flags true it returns false. The result
	 * depends only on the flags.
	 */
	@Override
	public boolean changesFromULValueExist(int iRefStyleDefnDefltFlg)
	{
		boolean changesExist = false;

		if(!getUseUlStyleGridAlignment())
			changesExist = true;
		else if(!getUseUlStyleGridDataOrder())
			changesExist = true;
		else if(!getUseUlStyleGridHeight())
			changesExist = true;
		else if(!getUseUlStyleGridLeftIndent())
			changesExist = true;
		else if(!getUseUlStyleGridLimitData())
			changesExist = true;
		else if(!getUseUlStyleGridRightIndent())
			changesExist = true;
		else if(!getUseUlStyleGridShowData())
			changesExist = true;
		else if(!getUseUlStyleGridTOCEntry())
			changesExist = true;
		else if(!getUseUlStyleGridCustomProcessor())
			changesExist = true;
		else if(!getUseUlStyleGridWidth())
			changesExist = true;
		else if(!getUseUlStyleGridReportSection())
			changesExist = true;

		return(changesExist);
	}

	@Override
	public void applyULStyle(GridComponentElement ulStyleElement) throws VermilionFatalException
	{
		// Only properties whose flag is true are overwritten; the rest keep their local values,
		// and a non-GridSettings element changes nothing.
		if (ulStyleElement instanceof GridSettings) {
			GridSettings gridSettings = (GridSettings)ulStyleElement;
			if(this.getUseUlStyleGridAlignment())
				applyUlStyleGridAlignment(gridSettings);
	
			if(this.getUseUlStyleGridDataOrder())
				applyUlStyleGridDataOrder(gridSettings);
	
			if(this.getUseUlStyleGridHeight())
				applyUlStyleGridHeight(gridSettings);
	
			if(this.getUseUlStyleGridLeftIndent())
				applyUlStyleGridLeftIndent(gridSettings);
	
			if(this.getUseUlStyleGridLimitData())
				applyUlStyleGridLimitData(gridSettings);
	
			if(this.getUseUlStyleGridRightIndent())
				applyUlStyleGridRightIndent(gridSettings);
	
			if(this.getUseUlStyleGridShowData())
				applyUlStyleGridShowData(gridSettings);
	
			if(this.getUseUlStyleGridTOCEntry())
				applyUlStyleGridTOCEntry(gridSettings);
	
			if(this.getUseUlStyleGridCustomProcessor())
				applyUlStyleGridCustomProcessor(gridSettings);
	
			if(this.getUseUlStyleGridWidth())
				applyUlStyleGridWidth(gridSettings);
			
			if(this.getUseUlStyleGridReportSection())
				applyUlStyleGridReportSection(gridSettings);
		}
	}

	@Override
	public GridSettings deepClone()	{
		// Starts from a defaults-constructed object, copies base state through deepCloneBase, then
		// assigns every field directly, which overwrites all the defaults.
		GridSettings newGridSettings  = new GridSettings();
		
		this.deepCloneBase(newGridSettings);
		
		newGridSettings.useUlStyleGridTOCEntry = this.useUlStyleGridTOCEntry;
		newGridSettings.useUlStyleGridCustomProcessor = this.useUlStyleGridCustomProcessor;
		newGridSettings.useUlStyleGridAlignment = this.useUlStyleGridAlignment;
		newGridSettings.useUlStyleGridLeftIndent = this.useUlStyleGridLeftIndent;
		newGridSettings.useUlStyleGridRightIndent = this.useUlStyleGridRightIndent;
		newGridSettings.useUlStyleGridWidth = this.useUlStyleGridWidth;
		newGridSettings.useUlStyleGridHeight = this.useUlStyleGridHeight;
		newGridSettings.useUlStyleGridReportSection = this.useUlStyleGridReportSection;
		newGridSettings.useUlStyleGridLimitData = this.useUlStyleGridLimitData;
		newGridSettings.useUlStyleGridShowData = this.useUlStyleGridShowData;
		newGridSettings.useUlStyleGridDataOrder = this.useUlStyleGridDataOrder;
		
		// Strings are immutable, so sharing the references is enough here.
		newGridSettings.gridUnitOfMeasure = this.gridUnitOfMeasure;
		newGridSettings.gridTOCEntry = this.gridTOCEntry;
		newGridSettings.gridCustomProcessor = this.gridCustomProcessor;
		newGridSettings.gridAlignment = this.gridAlignment;
		newGridSettings.gridLeftIndent = this.gridLeftIndent;
		newGridSettings.gridRightIndent = this.gridRightIndent;
		newGridSettings.gridWidth = this.gridWidth;
		newGridSettings.gridHeightAuto = this.gridHeightAuto;
		newGridSettings.gridHeightFixed = this.gridHeightFixed;
		newGridSettings.gridReportSection = this.gridReportSection;
		newGridSettings.gridNumberColumns = this.gridNumberColumns;
		newGridSettings.gridGap = this.gridGap;
		newGridSettings.gridLimitDataFlag = this.gridLimitDataFlag;
		newGridSettings.gridLimitDataRecords = this.gridLimitDataRecords;
		newGridSettings.gridShowDataFlag = this.gridShowDataFlag;
		newGridSettings.gridShowDataRecords = this.gridShowDataRecords;
		
		// Each sort column is cloned, so changing a column in the copy leaves the original
		// untouched, unlike applyUlStyleGridDataOrder which shares columns.
		if(this.gridDataOrder != null)
		{
			newGridSettings.gridDataOrder = new ArrayList<GridDataOrderColumn>(this.gridDataOrder.size());
			
			for(GridDataOrderColumn gridDataOrderColumn : this.gridDataOrder)
				newGridSettings.gridDataOrder.add(gridDataOrderColumn.deepClone());
		}
		
		return(newGridSettings);
	}
	
	/**
	 * Adds one CompImpactDiffData per property to differences. With sameNotInherited false a row
	 * is added when this and other differ; with it true a row is added when they are equal and
	 * orig does not take that property from the UL style. Each property is first turned into
	 * display text, so the comparison sees what the user sees.
	 */
	public void getDifferences(List<CompImpactDiffData> differences, GridSettings other,
			String type, String userUnit, boolean allDifferences, boolean sameNotInherited, GridSettings orig)
    {
		String tab = "grid.gentable.label";
    	// The abbreviation is appended to indent values with no space between them.
    	String measurementUnitAbbreviation = ComponentImpactHelper.getUnit(userUnit);
    	// A string property that is null in this object is skipped in both modes; a non-null value
    	// against a null in other counts as different.
    	if ((!sameNotInherited && gridTOCEntry != null && !gridTOCEntry.equals(other.gridTOCEntry)) || (sameNotInherited && gridTOCEntry != null && gridTOCEntry.equals(other.gridTOCEntry) && !orig.useUlStyleGridTOCEntry)) {
			differences.add(new CompImpactDiffData(type, tab, "grid.toc.label", gridTOCEntry, other.gridTOCEntry, sameNotInherited));
    	}

    	if ((!sameNotInherited && gridCustomProcessor != null && !gridCustomProcessor.equals(other.gridCustomProcessor)) || (sameNotInherited && gridCustomProcessor != null && gridCustomProcessor.equals(other.gridCustomProcessor) && !orig.useUlStyleGridCustomProcessor)) {
			// Only the text after the last dot is shown: a.b.MyProc gives MyProc, and a name
			// without a dot is shown whole because lastIndexOf returns -1 and the substring then
			// starts at 0.
			differences.add(new CompImpactDiffData(type, tab, "grid.custproc.label", gridCustomProcessor.substring(gridCustomProcessor.lastIndexOf(".") + 1), 
					other.gridCustomProcessor == null ? null : other.gridCustomProcessor.substring(other.gridCustomProcessor.lastIndexOf(".") + 1), sameNotInherited));
    	}

    	if ((!sameNotInherited && gridAlignment != null && !gridAlignment.equals(other.gridAlignment)) || (sameNotInherited && gridAlignment != null && gridAlignment.equals(other.gridAlignment) && !orig.useUlStyleGridAlignment)) {
			differences.add(new CompImpactDiffData(type, tab, "grid.headAlignment.label", gridAlignment, other.gridAlignment, sameNotInherited));
    	}  
    	
		// Numbers are compared exactly, so values that differ only by rounding after a unit change
		// still count as different.
		if ((!sameNotInherited && gridLeftIndent != other.gridLeftIndent) || (sameNotInherited && gridLeftIndent == other.gridLeftIndent && !orig.useUlStyleGridLeftIndent)) {
			differences.add(new CompImpactDiffData(type, tab, "grid.indents.left.label", gridLeftIndent + measurementUnitAbbreviation, other.gridLeftIndent + measurementUnitAbbreviation, sameNotInherited));
		}	  
		
		if ((!sameNotInherited && gridRightIndent != other.gridRightIndent) || (sameNotInherited && gridRightIndent == other.gridRightIndent && !orig.useUlStyleGridRightIndent)) {
			differences.add(new CompImpactDiffData(type, tab, "grid.indents.right.label", gridRightIndent + measurementUnitAbbreviation, other.gridRightIndent + measurementUnitAbbreviation, sameNotInherited));
		}  
		
		if ((!sameNotInherited && gridWidth != other.gridWidth) || (sameNotInherited && gridWidth == other.gridWidth && !orig.useUlStyleGridWidth)) {
			// Width is shown as the raw value followed by its conversion from twips into the
			// user's unit.
			String width = gridWidth + ", " + ComponentImpactHelper.getMeasurementFromTwips(userUnit, gridWidth);
			String widthOther = other.gridWidth + ", " + ComponentImpactHelper.getMeasurementFromTwips(userUnit, other.gridWidth);
			differences.add(new CompImpactDiffData(type, tab, "grid.headWidth.label", width, widthOther, sameNotInherited));
		}  
    
		// Height is shown as automatic when auto height is set, otherwise as the calculated fixed height
		String gridHeight = gridHeightAuto ? ComponentImpactHelper.AUTOMATIC : ComponentImpactHelper.getMeasurementFromPoints(userUnit, Double.valueOf(gridHeightFixed).doubleValue()); 
		String gridHeightOther = other.gridHeightAuto ? ComponentImpactHelper.AUTOMATIC : ComponentImpactHelper.getMeasurementFromPoints(userUnit, Double.valueOf(other.gridHeightFixed).doubleValue());
		
		// Heights are compared as display text, so two auto heights with different fixed values
		// count as equal.
		if ((!sameNotInherited && !gridHeight.equals(gridHeightOther)) || (sameNotInherited && gridHeight.equals(gridHeightOther) && !orig.useUlStyleGridHeight)) {
			differences.add(new CompImpactDiffData(type, tab, "grid.headHeight.label", gridHeight, gridHeightOther, sameNotInherited));
		}  
    
		// Example: flag F with 10 records reads F 10 records, while all rows in any letter case
		// reads as the flag alone and ignores the count.
		String gridLimitDataFlag = this.gridLimitDataFlag.equalsIgnoreCase("all rows") ? this.gridLimitDataFlag : this.gridLimitDataFlag + " " + gridLimitDataRecords + " records";
		String gridLimitDataFlagOther = other.gridLimitDataFlag.equalsIgnoreCase("all rows") ? other.gridLimitDataFlag : other.gridLimitDataFlag + " " + other.gridLimitDataRecords + " records";
		if ((!sameNotInherited && !gridLimitDataFlag.equals(gridLimitDataFlagOther)) || (sameNotInherited && gridLimitDataFlag.equals(gridLimitDataFlagOther) && !orig.useUlStyleGridLimitData)) {
			differences.add(new CompImpactDiffData(type, tab, "grid.limitData.label", gridLimitDataFlag, gridLimitDataFlagOther, sameNotInherited));
		}	  
    
		// Here the record count goes through getMeasurementFromPoints and follows a comma; a count
		// of zero shows the flag alone.
		String gridShowDataFlag = gridShowDataRecords == 0 ? this.gridShowDataFlag : this.gridShowDataFlag + ", " + ComponentImpactHelper.getMeasurementFromPoints(userUnit, Double.valueOf(gridShowDataRecords).doubleValue());
		String gridShowDataFlagOther = other.gridShowDataRecords == 0 ? other.gridShowDataFlag : other.gridShowDataFlag + ", " + ComponentImpactHelper.getMeasurementFromPoints(userUnit, Double.valueOf(other.gridShowDataRecords).doubleValue());
		
		if ((!sameNotInherited && !gridShowDataFlag.equals(gridShowDataFlagOther)) || (sameNotInherited && gridShowDataFlag.equals(gridShowDataFlagOther) && !orig.useUlStyleGridShowData)) {
			differences.add(new CompImpactDiffData(type, tab, "grid.showData.label", gridShowDataFlag, gridShowDataFlagOther, sameNotInherited));
		}  
		
		// Both sort lists become one comma-separated string, so order and content are compared
		// together; two empty lists give two empty strings and count as equal.
		String gridDataOrder = getDataOrderDetails(this.gridDataOrder);
		String gridDataOrderOther = getDataOrderDetails(other.gridDataOrder);

		if ((!sameNotInherited && !gridDataOrder.equals(gridDataOrderOther)) || (sameNotInherited && gridDataOrder.equals(gridDataOrderOther) && !orig.useUlStyleGridDataOrder)) {
			differences.add(new CompImpactDiffData(type, tab, "grid.dataOrder.label", gridDataOrder, gridDataOrderOther, sameNotInherited));
		}
		
		// A true flag reads Y and hides the column count and gap; false reads N, then the count,
		// then the gap converted from twips, so two false settings with different gaps differ.
		String gridReportSectionFlag = gridReportSection ? "Y" : "N, " + gridNumberColumns + ", " +  ComponentImpactHelper.getMeasurementFromTwips(userUnit, Double.valueOf(gridGap).doubleValue());
		String gridReportSectionFlagOther = other.gridReportSection ? "Y" : "N, " + other.gridNumberColumns + ", " +  ComponentImpactHelper.getMeasurementFromTwips(userUnit, Double.valueOf(other.gridGap).doubleValue());
		if ((!sameNotInherited && !gridReportSectionFlag.equals(gridReportSectionFlagOther)) || (sameNotInherited && gridReportSectionFlag.equals(gridReportSectionFlagOther) && !orig.useUlStyleGridReportSection)) {
			differences.add(new CompImpactDiffData(type, tab, "grid.reportSection.label", gridReportSectionFlag, gridReportSectionFlagOther, sameNotInherited));
		}
	}

	/**
	 * Joins each column's getDataOrderDescription with a comma and space and adds no separator
	 * after the last, so columns A, B and C give A, B, C; an empty list gives an empty string.
	 */
	private String getDataOrderDetails(ArrayList<GridDataOrderColumn> gridDataOrder) {
		String orderDetails = "";
		int count = 0;
		int totalSize = gridDataOrder.size();
        for (GridDataOrderColumn gridDataOrderColumn : gridDataOrder) {
        	orderDetails += gridDataOrderColumn.getDataOrderDescription();
        	if (count < totalSize - 1) {
        		orderDetails += ", ";
        	}
        	count++;
        }
		return orderDetails;
	}

}
