/*
 * Holds the layout and data settings of a grid report component and turns them into XML. Each
 * setting group (TOC entry, custom processor, alignment, indents, width, height, row limit, row
 * display, data order and report section) has its values stored here plus a useUlStyle flag. The
 * applyUlStyleGrid methods copy one group from another GridSettings. appendXML writes every group
 * under a GrdSettings element and passes that group's flag alongside it. Lengths are held in the
 * grid's unit of measure and rescaled together by changeMeasurementUnit. A typical object is built
 * with defaults, filled by setters or apply calls, then serialised.
 */
package com.tordanor.vrs.reportdefinition.biz.data;

import com.tordanor.vrs.common.util.ComponentXMLUtility;
import com.tordanor.vrs.common.util.VRMUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Class to carry grid settings.
 */
public class GridSettings extends GridComponentElement implements Serializable 
{	
    private static final long serialVersionUID = 1L;

	/**
	 * There is one flag per setting group, and appendXML hands each flag to the call that writes
	 * its group; the flags change only through their setters, never through the constructor or the
	 * apply methods.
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
	 * A null or blank unit reads back as Twips through getGridUnitOfMeasure, so neither that
	 * getter nor the GrdUOM element ever gives an empty unit.
	 */
	private String gridUnitOfMeasure;
	private String gridTOCEntry;
	private String gridCustomProcessor;
	private String gridAlignment;
	/**
	 * Indents, width, fixed height and gap are lengths in the unit above, and
	 * changeMeasurementUnit rescales all five in one pass.
	 */
	private double gridLeftIndent;
	private double gridRightIndent;
	private double gridWidth;
	/**
	 * Auto and fixed height are kept side by side; applyUlStyleGridHeight and appendXML always
	 * move both, so a fixed value is kept while auto is on.
	 */
	private boolean gridHeightAuto;
	private double gridHeightFixed;
	/**
	 * When a source passed to applyUlStyleGridReportSection has this set, the column count and gap
	 * below are forced to 0 rather than copied.
	 */
	private boolean gridReportSection;
	private int gridNumberColumns;
	private double gridGap;
	/**
	 * The limit and show flags are free text, each paired with a record count; the default
	 * constructor puts All rows and Always here and leaves both counts at 0.
	 */
	private String gridLimitDataFlag;
	private int gridLimitDataRecords;
	private String gridShowDataFlag;
	private int gridShowDataRecords;
	/**
	 * List order is the order written to XML, where each column gets its 1-based position as
	 * ordSq; removeGridDataOrderColumns replaces this list rather than clearing it.
	 */
	private ArrayList<GridDataOrderColumn> gridDataOrder = new ArrayList<GridDataOrderColumn>();
	

    /**
     * Get flag to indicate grid report sections
     * @return boolean use ul-style grid report section settings
     */
    public boolean getUseUlStyleGridReportSection() {
        return useUlStyleGridReportSection;
    }

    /**
     * Set flag to indicate grid report sections
     * @param useUlStyleGridReportSection flag to use ul-style grid report section settings
     */
    public void setUseUlStyleGridReportSection(boolean useUlStyleGridReportSection) {
        this.useUlStyleGridReportSection = useUlStyleGridReportSection;
    }

    /**
     * Get grid report section flag
     * @return boolean setting
     */
    public boolean getGridReportSection() {
        return gridReportSection;
    }

    /**
     * Set grid report section flag
     * @param gridReportSection setting
     */
    public void setGridReportSection(boolean gridReportSection) {
        this.gridReportSection = gridReportSection;
    }

    /**
     * Get the number of columns.
     * @return number of columns.
     */
    public int getGridNumberColumns() {
        return gridNumberColumns;
    }

    /**
     * Set the number of columns.
     * @param gridNumberColumns number of columns
     */
    public void setGridNumberColumns(int gridNumberColumns) {
        this.gridNumberColumns = gridNumberColumns;
    }
    
    /**
     * Get the gap between columns.
     * @return gap between columns.
     */
    public double getGridGap() {
        return gridGap;
    }

    /**
     * Set the gap between columns.
     * @param gridGap gap between columns
     */
    public void setGridGap(double gridGap) {
        this.gridGap = gridGap;
    }
    

	/**
	 * Default constructor.
	 */
	public GridSettings() 
	{
		// Delegates with true, so an object built with no arguments starts with the defaults below
		// rather than null strings.
		this(true);
	}
	
	
	/**
	 * Constructor.
	 * @param setDefaults whether to apply default settings.
	 */
	public GridSettings(boolean setDefaults) 
	{
		// With false, the strings stay null, the numbers stay 0, and gridHeightAuto and
		// gridReportSection stay false; getGridUnitOfMeasure still reports Twips.
		if (setDefaults) {
			// An empty unit is stored here, and getGridUnitOfMeasure reads it back as Twips.
			setGridUnitOfMeasure("");
			setGridTOCEntry("");
			setGridCustomProcessor("");
			setGridAlignment("Left");
			setGridHeightAuto(true);
			setGridLimitDataFlag("All rows");
			setGridShowDataFlag("Always");
			setGridReportSection(true);
		}
	}
	

	/**
	 * Gets alignment
	 * @return Returns the alignment.
	 */
	public String getGridAlignment() 
	{
		return gridAlignment;
	}
	
	
	/**
	 * Gets data order columns
	 * @return Returns the data order columns.
	 */
	public List<GridDataOrderColumn> getGridDataOrderColumns() 
	{
		// Returns a read-only view over the live list, so later add and remove calls show through
		// it. A view taken before removeGridDataOrderColumns keeps pointing at the old list.
		// Writes through the view throw UnsupportedOperationException.
		return Collections.unmodifiableList(gridDataOrder);
	}
	
	
	/**
	 * Gets height auto
	 * @return Returns the height auto.
	 */
	public boolean getGridHeightAuto() 
	{
		return gridHeightAuto;
	}

	
	/**
	 * Gets height fixed
	 * @return Returns the height fixed.
	 */
	public double getGridHeightFixed() 
	{
		return gridHeightFixed;
	}
	
	
	/**
	 * Gets indent left
	 * @return Returns the indent left.
	 */
	public double getGridLeftIndent() 
	{
		return gridLeftIndent;
	}

	
	/**
	 * Gets data limit flag
	 * @return Returns the data limit flag.
	 */
	public String getGridLimitDataFlag() 
	{
		return gridLimitDataFlag;
	}

	
	/**
	 * Gets data limit records
	 * @return Returns the data limit records.
	 */
	public int getGridLimitDataRecords() 
	{
		return gridLimitDataRecords;
	}

	
	/**
	 * Gets indent right
	 * @return Returns the indent right.
	 */
	public double getGridRightIndent() 
	{
		return gridRightIndent;
	}

	
	/**
	 * Gets show data flag
	 * @return Returns the show data flag.
	 */
	public String getGridShowDataFlag() 
	{
		return gridShowDataFlag;
	}

	
	/**
	 * Gets data show records
	 * @return Returns the data show records.
	 */
	public int getGridShowDataRecords() 
	{
		return gridShowDataRecords;
	}

	
	/**
	 * Gets TOC entry.
	 * @return Returns the TOC entry.
	 */
	public String getGridTOCEntry() 
	{
		return gridTOCEntry;
	}
	
	
	/**
	 * Gets custom processor.
	 * @return Returns the custom processor.
	 */
	public String getGridCustomProcessor() 
	{
		return gridCustomProcessor;
	}

	
	/**
	 * Gets unit of measure.
	 * @return Returns the unit of measure, or "Twips" if none is set.
	 */
	public String getGridUnitOfMeasure() 
	{
        // Blank counts as unset: null, "" or "   " all give Twips, while a value such as "Inches"
        // is returned as stored, untrimmed.
        if (gridUnitOfMeasure == null || gridUnitOfMeasure.trim().length() == 0) {
            return "Twips";
        }
        else {
            return gridUnitOfMeasure;
        }
	}
	
	
	/**
	 * Gets width.
	 * @return Returns the width.
	 */
	public double getGridWidth() 
	{
		return gridWidth;
	}

    /**
     * Gets alignment flag.
     * @return Returns the alignment flag.
     */
	public boolean getUseUlStyleGridAlignment() 
	{
		return useUlStyleGridAlignment;
	}

	
	/**
	 * Gets data order flag.
	 * @return Returns the data order flag.
	 */
	public boolean getUseUlStyleGridDataOrder() 
	{
		return useUlStyleGridDataOrder;
	}


    /**
     * Gets height flag.
     * @return Returns the height flag.
     */
	public boolean getUseUlStyleGridHeight() 
	{
		return useUlStyleGridHeight;
	}


	/**
	 * Gets left indent flag.
	 * @return Returns the left indent flag.
	 */
	public boolean getUseUlStyleGridLeftIndent() 
	{
		return useUlStyleGridLeftIndent;
	}


	/**
	 * Gets limit data flag.
	 * @return Returns the limit data flag.
	 */
	public boolean getUseUlStyleGridLimitData() 
	{
		return useUlStyleGridLimitData;
	}


	/**
	 * Gets right indent flag.
	 * @return Returns the right indent flag.
	 */
	public boolean getUseUlStyleGridRightIndent() 
	{
		return useUlStyleGridRightIndent;
	}


	/**
	 * Gets show data flag.
	 * @return Returns the show data flag.
	 */
	public boolean getUseUlStyleGridShowData() 
	{
		return useUlStyleGridShowData;
	}


	/**
	 * Gets TOC entry flag.
	 * @return Returns the TOC entry flag.
	 */
	public boolean getUseUlStyleGridTOCEntry() 
	{
		return useUlStyleGridTOCEntry;
	}
	
	
	/**
	 * Gets custom processor flag.
	 * @return Returns the Custom Processor flag.
	 */
	public boolean getUseUlStyleGridCustomProcessor() 
	{
		return useUlStyleGridCustomProcessor;
	}


	/**
	 * Gets width flag.
	 * @return Returns the width flag.
	 */
	public boolean getUseUlStyleGridWidth() 
	{
		return useUlStyleGridWidth;
	}


	/**
	 * Sets alignment.
	 * @param gridAlignment The alignment to set.
	 */
	public void setGridAlignment(String gridAlignment) 
	{
		this.gridAlignment = gridAlignment;
	}


	/**
	 * Adds data order column.
	 * @param gridDataOrderCol data order column to add.
	 */
	public void addGridDataOrderColumn(GridDataOrderColumn gridDataOrderCol) 
	{
		// Duplicates are kept, so adding the same column twice writes it twice in appendXML, with
		// ordSq values such as 1 and 2.
		gridDataOrder.add(gridDataOrderCol);
	}


	/**
	 * Removes data order column.
	 * @param gridDataOrderCol data order column to remove.
	 */
	public void removeGridDataOrderColumn(GridDataOrderColumn gridDataOrderCol) 
	{
		// List.remove matches by equals and removes only the first matching entry; a column not in
		// the list leaves the list unchanged.
		gridDataOrder.remove(gridDataOrderCol);
	}


	/**
	 * Removes all data order columns.
	 */
	public void removeGridDataOrderColumns() 
	{
		// A new list is assigned instead of clearing the old one, so views taken earlier from
		// getGridDataOrderColumns still hold the old columns.
		gridDataOrder = new ArrayList<GridDataOrderColumn>();
	}


	/**
	 * Sets height auto
	 * @param gridHeightAuto The height auto to set.
	 */
	public void setGridHeightAuto(boolean gridHeightAuto) 
	{
		this.gridHeightAuto = gridHeightAuto;
	}


	/**
	 * Sets height fixed
	 * @param gridHeightFixed The height fixed to set.
	 */
	public void setGridHeightFixed(double gridHeightFixed) 
	{
		this.gridHeightFixed = gridHeightFixed;
	}


	/**
	 * Sets indent left
	 * @param gridLeftIndent The indent left to set.
	 */
	public void setGridLeftIndent(double gridLeftIndent) 
	{
		this.gridLeftIndent = gridLeftIndent;
	}


	/**
	 * Sets data limit flag
	 * @param gridLimitDataFlag The data limit flag to set.
	 */
	public void setGridLimitDataFlag(String gridLimitDataFlag) 
	{
		this.gridLimitDataFlag = gridLimitDataFlag;
	}
	
	
	/**
	 * Sets data limit records
	 * @param gridLimitDataRecords The data limit records to set.
	 */
	public void setGridLimitDataRecords(int gridLimitDataRecords) 
	{
		this.gridLimitDataRecords = gridLimitDataRecords;
	}
	
	
	/**
	 * Sets indent right
	 * @param gridRightIndent The indent right to set.
	 */
	public void setGridRightIndent(double gridRightIndent) 
	{
		this.gridRightIndent = gridRightIndent;
	}
	
	
	/**
	 * Sets show data flag
	 * @param gridShowDataFlag The show data flag to set.
	 */
	public void setGridShowDataFlag(String gridShowDataFlag) 
	{
		this.gridShowDataFlag = gridShowDataFlag;
	}
	
	
	/**
	 * Sets data show records
	 * @param gridShowDataRecords The data show records to set.
	 */
	public void setGridShowDataRecords(int gridShowDataRecords) 
	{
		this.gridShowDataRecords = gridShowDataRecords;
	}


	/**
	 * Sets TOC entry.
	 * @param gridTOCEntry TOC entry to set.
	 */
	public void setGridTOCEntry(String gridTOCEntry) 
	{
		this.gridTOCEntry = gridTOCEntry;
	}
	
	
	/**
	 * Sets custom processor.
	 * @param gridCustomProcessor Custom Processor to set.
	 */
	public void setGridCustomProcessor(String gridCustomProcessor) 
	{
		this.gridCustomProcessor = gridCustomProcessor;
	}

	
	/**
	 * Sets unit of measure.
	 * @param gridUnitOfMeasure to set.
	 */
	public void setGridUnitOfMeasure(String gridUnitOfMeasure) 
	{
		this.gridUnitOfMeasure = gridUnitOfMeasure;
	}
	
	
	/**
	 * Sets width.
	 * @param gridWidth width to set.
	 */
	public void setGridWidth(double gridWidth) 
	{
		this.gridWidth = gridWidth;
	}


	/**
	 * Sets alignment flag.
	 * @param useUlStyleGridAlignment flag to set.
	 */
	public void setUseUlStyleGridAlignment(boolean useUlStyleGridAlignment) 
	{
		this.useUlStyleGridAlignment = useUlStyleGridAlignment;
	}


	/**
	 * Sets data order flag.
	 * @param useUlStyleGridDataOrder flag to set.
	 */
	public void setUseUlStyleGridDataOrder(boolean useUlStyleGridDataOrder) 
	{
		this.useUlStyleGridDataOrder = useUlStyleGridDataOrder;
	}


	/**
	 * Sets height flag.
	 * @param useUlStyleGridHeight flag to set.
	 */
	public void setUseUlStyleGridHeight(boolean useUlStyleGridHeight) 
	{
		this.useUlStyleGridHeight = useUlStyleGridHeight;
	}


	/**
	 * Sets left indent flag.
	 * @param useUlStyleGridLeftIndent flag to set.
	 */
	public void setUseUlStyleGridLeftIndent(boolean useUlStyleGridLeftIndent) 
	{
		this.useUlStyleGridLeftIndent = useUlStyleGridLeftIndent;
	}


	/**
	 * Sets limit data flag.
	 * @param useUlStyleGridLimitData flag to set.
	 */
	public void setUseUlStyleGridLimitData(boolean useUlStyleGridLimitData) 
	{
		this.useUlStyleGridLimitData = useUlStyleGridLimitData;
	}


	/**
	 * Sets right indent flag.
	 * @param useUlStyleGridRightIndent flag to set.
	 */
	public void setUseUlStyleGridRightIndent(boolean useUlStyleGridRightIndent) 
	{
		this.useUlStyleGridRightIndent = useUlStyleGridRightIndent;
	}


	/**
	 * Sets show data flag.
	 * @param useUlStyleGridShowData flag to set.
	 */
	public void setUseUlStyleGridShowData(boolean useUlStyleGridShowData) 
	{
		this.useUlStyleGridShowData = useUlStyleGridShowData;
	}


	/**
	 * Sets TOC entry flag.
	 * @param useUlStyleGridTOCEntry flag to set.
	 */
	public void setUseUlStyleGridTOCEntry(boolean useUlStyleGridTOCEntry) 
	{
		this.useUlStyleGridTOCEntry = useUlStyleGridTOCEntry;
	}
	
	
	/**
	 * Sets Custom Processor flag.
	 * @param useUlStyleGridCustomProcessor flag to set.
	 */
	public void setUseUlStyleGridCustomProcessor(boolean useUlStyleGridCustomProcessor) 
	{
		this.useUlStyleGridCustomProcessor = useUlStyleGridCustomProcessor;
	}


	/**
	 * Sets width flag.
	 * @param useUlStyleGridWidth flag to set.
	 */
	public void setUseUlStyleGridWidth(boolean useUlStyleGridWidth) 
	{
		this.useUlStyleGridWidth = useUlStyleGridWidth;
	}

	
	/**
	 * Apply TOC entry element
	 * @param ulStyleElement
	 */
	public void applyUlStyleGridTOCEntry(final GridComponentElement ulStyleElement)
	{
		// Every applyUlStyleGrid method casts its argument to GridSettings, so passing any other
		// GridComponentElement throws ClassCastException. Each one copies only its own group and
		// leaves the matching useUlStyle flag as it was.
		this.setGridTOCEntry(((GridSettings)ulStyleElement).getGridTOCEntry());
	}

	
	/**
	 * Apply Custom Processor element
	 * @param ulStyleElement
	 */
	public void applyUlStyleGridCustomProcessor(final GridComponentElement ulStyleElement)
	{
		this.setGridCustomProcessor(((GridSettings)ulStyleElement).getGridCustomProcessor());
	}

	
	/**
	 * Apply alignment element
	 * @param ulStyleElement
	 */
	public void applyUlStyleGridAlignment(final GridComponentElement ulStyleElement)
	{
		this.setGridAlignment(((GridSettings)ulStyleElement).getGridAlignment());
	}
	
	
	/**
	 * Apply left indent element
	 * @param ulStyleElement
	 */
	public void applyUlStyleGridLeftIndent(final GridComponentElement ulStyleElement)
	{
		this.setGridLeftIndent(((GridSettings)ulStyleElement).getGridLeftIndent());
	}
	
	
	/**
	 * Apply right indent element
	 * @param ulStyleElement
	 */
	public void applyUlStyleGridRightIndent(final GridComponentElement ulStyleElement)
	{
		this.setGridRightIndent(((GridSettings)ulStyleElement).getGridRightIndent());
	}
	
	
	/**
	 * Apply width element
	 * @param ulStyleElement
	 */
	public void applyUlStyleGridWidth(final GridComponentElement ulStyleElement) 
	{
		this.setGridWidth(((GridSettings)ulStyleElement).getGridWidth());
	}
	
	
	/**
	 * Apply report section element
	 * @param ulStyleElement
	 */
	public void applyUlStyleGridReportSection(final GridComponentElement ulStyleElement) 
	{
	    // Example: a source with report section on and 3 columns leaves this object with report
	    // section on, 0 columns and gap 0. With report section off, the 3 columns and the source
	    // gap are copied.
	    GridSettings ulGridSettings = (GridSettings)ulStyleElement;
		this.setGridReportSection(ulGridSettings.getGridReportSection());
		if (ulGridSettings.getGridReportSection()) {
	        this.setGridNumberColumns(0);
	        this.setGridGap(0);
            
		} else {
	        this.setGridNumberColumns(ulGridSettings.getGridNumberColumns());
	        this.setGridGap(ulGridSettings.getGridGap());
		}
	}
	
	
	/**
	 * Apply height element
	 * @param ulStyleElement
	 */
	public void applyUlStyleGridHeight(final GridComponentElement ulStyleElement) 
	{
		// The auto flag and the fixed height are copied as a pair, so both match the source
		// afterwards.
		this.setGridHeightAuto(((GridSettings)ulStyleElement).getGridHeightAuto());
		this.setGridHeightFixed(((GridSettings)ulStyleElement).getGridHeightFixed());
	}

	
	/**
	 * Apply data limit element
	 * @param ulStyleElement
	 */
	public void applyUlStyleGridLimitData(final GridComponentElement ulStyleElement) 
	{
		// The flag and its record count move together here, and the same holds for the show data
		// pair below.
		this.setGridLimitDataFlag(((GridSettings)ulStyleElement).getGridLimitDataFlag());
		this.setGridLimitDataRecords(((GridSettings)ulStyleElement).getGridLimitDataRecords());
	}
	
	
	/**
	 * Apply show data element
	 * @param ulStyleElement
	 */
	public void applyUlStyleGridShowData(final GridComponentElement ulStyleElement) 
	{
		this.setGridShowDataFlag(((GridSettings)ulStyleElement).getGridShowDataFlag());
		this.setGridShowDataRecords(((GridSettings)ulStyleElement).getGridShowDataRecords());
	}
	
	
	/**
	 * Apply data order element
	 * @param ulStyleElement
	 */
	public void applyUlStyleGridDataOrder(final GridComponentElement ulStyleElement) 
	{
		// The existing order is dropped first so that the result matches the source exactly; the
		// column objects themselves are then shared with the source, not copied.
		this.removeGridDataOrderColumns();
		final List<GridDataOrderColumn> orderColumns = ((GridSettings)ulStyleElement).getGridDataOrderColumns();
		for (GridDataOrderColumn column : orderColumns) {
			this.addGridDataOrderColumn(column);
		}
	}
	
	
	/**
	 * Appends element to XML buffer
	 * @param sbuf buffer to append.
     * @param colourList colour list to be included in XML.
     * @param fontFaceList font face list to be included in XML.
     * @param fontStyleList font style list to be included in XML.
     * @param borderList border list to be included in XML.
	 */
	@Override
	public void appendXML(StringBuilder sbuf, List<VRSColour> colourList, List<VRSFontFace> fontFaceList, List<VRSFontStyle> fontStyleList, List<VRSBorderDefinition> borderList)
	{
        // Opens the root GrdSettings tag with sequence numbers taken from the inherited getSeqNo
        // and getRefSeqNo, then ends the start tag so that the child elements can follow.
        ComponentXMLUtility.beginTag(sbuf, "GrdSettings");
        ComponentXMLUtility.addAttribute(sbuf, "sqNo", ComponentXMLUtility.getSeqNoVal(this.getSeqNo()));
        ComponentXMLUtility.addAttribute(sbuf, "rfSqNo", ComponentXMLUtility.getSeqNoVal(this.getRefSeqNo()));
        ComponentXMLUtility.endTag(sbuf, true);
		//	element: unit of measure
		ComponentXMLUtility.appendCdataElement(sbuf, "GrdUOM", this.getGridUnitOfMeasure());
		//  element: TOC entry
		ComponentXMLUtility.appendCdataElement(sbuf, "GrdTOC", this.getGridTOCEntry(), this.getUseUlStyleGridTOCEntry());
		//  element: Custom Processor
		ComponentXMLUtility.appendCdataElement(sbuf, "GrdPrc", this.getGridCustomProcessor(), this.getUseUlStyleGridCustomProcessor());
		//  element: alignment
		ComponentXMLUtility.appendElement(sbuf, "GrdAlgn", this.getGridAlignment(), this.getUseUlStyleGridAlignment());
		//  element: left indent
		ComponentXMLUtility.appendElement(sbuf, "GrdLInd", Double.toString(this.getGridLeftIndent()), this.getUseUlStyleGridLeftIndent());
		//  element: right indent
		ComponentXMLUtility.appendElement(sbuf, "GrdRInd", Double.toString(this.getGridRightIndent()), this.getUseUlStyleGridRightIndent());
		//  element: width
		ComponentXMLUtility.appendElement(sbuf, "GrdWd", Double.toString(this.getGridWidth()), this.getUseUlStyleGridWidth());
		//  element: height
		ComponentXMLUtility.openElement(sbuf, "GrdHt", this.getUseUlStyleGridHeight());
		// Inside GrdHt, and in the other grouped elements below, only the wrapper gets the
		// useUlStyle flag; the inner elements are appended without one, and auto height is written
		// as Y/N through getYN.
		ComponentXMLUtility.appendElement(sbuf, "GrdHtAuto", ComponentXMLUtility.getYN(this.getGridHeightAuto()));
		// Double.toString always writes a decimal part, so a fixed height of 720 appears as 720.0.
		ComponentXMLUtility.appendElement(sbuf, "GrdHtFix", Double.toString(this.getGridHeightFixed()));
		ComponentXMLUtility.closeElement(sbuf, "GrdHt");
		//  element: limit data
		ComponentXMLUtility.openElement(sbuf, "GrdLmtDt", this.getUseUlStyleGridLimitData());
		// The limit and show groups each wrap a free-text flag and its record count, written as a
		// decimal integer by Integer.toString.
		ComponentXMLUtility.appendElement(sbuf, "GrdLmtDtFlg", this.getGridLimitDataFlag());
		ComponentXMLUtility.appendElement(sbuf, "GrdLmtDtRecs", Integer.toString(this.getGridLimitDataRecords()));
		ComponentXMLUtility.closeElement(sbuf, "GrdLmtDt");
		//  element: show data
		ComponentXMLUtility.openElement(sbuf, "GrdShwDt", this.getUseUlStyleGridShowData());
		ComponentXMLUtility.appendElement(sbuf, "GrdShwDtFlg", this.getGridShowDataFlag());
		ComponentXMLUtility.appendElement(sbuf, "GrdShwDtRecs", Integer.toString(this.getGridShowDataRecords()));
		ComponentXMLUtility.closeElement(sbuf, "GrdShwDt");
		//  element: data order
		ComponentXMLUtility.openElement(sbuf, "GrdDtOrd", this.getUseUlStyleGridDataOrder());
		// Columns are numbered from 1 in list order, so a list holding Region then Amount writes
		// Region with ordSq 1 and Amount with ordSq 2.
		Iterator<GridDataOrderColumn> gridDataOrderColIterator = this.getGridDataOrderColumns().iterator();
		GridDataOrderColumn odCol;
		int seq = 0;
		while (gridDataOrderColIterator.hasNext()) {
			odCol = gridDataOrderColIterator.next();
			ComponentXMLUtility.beginTag(sbuf, "GrdDtOrdCol");
            // seq is increased before it is written, so the first ordSq is 1, not 0.
            seq++;
            ComponentXMLUtility.addAttribute(sbuf, "ordSq", Integer.toString(seq));
            ComponentXMLUtility.endTag(sbuf, true);
			ComponentXMLUtility.appendElement(sbuf, "GrdDtOrdColNm", odCol.getColumnName());
			ComponentXMLUtility.appendElement(sbuf, "GrdDtOrdSrtDir", odCol.getOrderDirection());
			ComponentXMLUtility.closeElement(sbuf, "GrdDtOrdCol");
		}
		// The GrdDtOrd wrapper is opened and closed even when the list is empty.
		ComponentXMLUtility.closeElement(sbuf, "GrdDtOrd");
		//  element: report section
		ComponentXMLUtility.openElement(sbuf, "GrdRptSec", this.getUseUlStyleGridReportSection());
        // Report section use goes out as Y/N, followed by the column count and gap, which are both
        // 0 after applyUlStyleGridReportSection has copied a source with report section on.
        ComponentXMLUtility.appendElement(sbuf, "GrdRptUseCols", ComponentXMLUtility.getYN(this.getGridReportSection()));
        ComponentXMLUtility.appendElement(sbuf, "GrdRptNoCols", Integer.toString(this.getGridNumberColumns()));
        ComponentXMLUtility.appendElement(sbuf, "GrdRptColsGAP", Double.toString(this.getGridGap()));
        ComponentXMLUtility.closeElement(sbuf, "GrdRptSec");

		// Closes the root element; every element opened above already has its matching close
		// before this point.
		ComponentXMLUtility.closeElement(sbuf, "GrdSettings");
	}
	
	
	/**
	 * Returns element description.
	 * @return element description.
	 */
	@Override
	public String getElementDescription() 
	{
		// Returns a fixed label for callers that supply no language or unit; the overload below
		// adds the measurements.
		return "Grid settings";
	}
	
	
	/**
	 * Returns element description
	 * @param strUserLanguage
	 * @param strUserMeasurement
	 * @return element description.
	 */
	public String getElementDescription(String strUserLanguage, String strUserMeasurement) 
	{
		// A null unit throws NullPointerException here. The unit text is lower-cased and shortened
		// by its first letter: Inches gives in, Centimetres gives cm and Points gives pt, while
		// anything else, such as Twips, stays as twips.
		String strUserMeasuremntTxt = strUserMeasurement.toLowerCase();
		strUserMeasuremntTxt = (strUserMeasuremntTxt.startsWith("i")) ? "in" : strUserMeasuremntTxt;
		strUserMeasuremntTxt = (strUserMeasuremntTxt.startsWith("c")) ? "cm" : strUserMeasuremntTxt;
		strUserMeasuremntTxt = (strUserMeasuremntTxt.startsWith("p")) ? "pt" : strUserMeasuremntTxt;
		// The original unit string, not the shortened text, goes to VRMUtility.formatMeasurement,
		// and the short text is only appended after each number. For example, with unit
		// Centimetres and a formatted left indent of 2, the text reads indented 2cm left. A null
		// TOC entry prints as null.
		String strElementDescription = "Table: TOC " + gridTOCEntry + ", " + this.gridAlignment + " aligned, "
						+ "indented " + VRMUtility.formatMeasurement(strUserLanguage, strUserMeasurement, this.gridLeftIndent) + strUserMeasuremntTxt + " left, " 
						+ VRMUtility.formatMeasurement(strUserLanguage, strUserMeasurement, this.gridRightIndent) + strUserMeasuremntTxt + " right, " ;
		// Auto height is mentioned only when it is on; the fixed height never appears in the text.
		if (this.gridHeightAuto) { strElementDescription += " auto height, "; }
		strElementDescription += VRMUtility.formatMeasurement(strUserLanguage, strUserMeasurement, this.gridWidth) + strUserMeasuremntTxt + " wide";
		return strElementDescription;
	}
	
	
    /**
     * Returns element description with single quotes escaped.
     * @param userLang
     * @param strUserMeasurement
     * @return element description, single quotes escaped.
     */
    public String getElementDescriptionQuoted(String userLang, String strUserMeasurement)
    {
        // Builds the full measured description first, so the same null-unit rule applies, and only
        // then escapes it.
        return VRMUtility.escapeSingleQuotes(this.getElementDescription(userLang, strUserMeasurement));
    }
	
	
	/**
	 * Method to change unit of measurement
	 * @param oldMeasurementUnit original unit of measurement
	 * @param newMeasurementUnit new unit of measurement
	 */
	@Override
	public void changeMeasurementUnit(String oldMeasurementUnit, String newMeasurementUnit)
	{
		// Rescales the five length fields from the old unit to the new one, each with the same
		// trailing true argument; column count, record counts and gridUnitOfMeasure are not
		// touched here.
		this.gridLeftIndent = VRMUtility.convertMeasurementUnit(oldMeasurementUnit, newMeasurementUnit, this.gridLeftIndent, true);
		this.gridRightIndent = VRMUtility.convertMeasurementUnit(oldMeasurementUnit, newMeasurementUnit, this.gridRightIndent, true);
		this.gridWidth = VRMUtility.convertMeasurementUnit(oldMeasurementUnit, newMeasurementUnit, this.gridWidth, true);
		this.gridHeightFixed = VRMUtility.convertMeasurementUnit(oldMeasurementUnit, newMeasurementUnit, this.gridHeightFixed, true);
		this.gridGap = VRMUtility.convertMeasurementUnit(oldMeasurementUnit, newMeasurementUnit, this.gridGap, true);
	}
	
}
