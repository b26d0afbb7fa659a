package com.tordanor.vrs3.reportdefinition.biz.data;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.VRSStringBuilder;
import com.tordanor.vrs3.reportdefinition.util.GridExcelMLHelper;
import com.tordanor.vrs3.reportdefinition.util.GridHTMLHelper;
import com.tordanor.vrs3.reportdefinition.util.GridWordMLHelper;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * Represents a VRM Grid Component.
 * VRM Grid Component represents a single grid component in VRM.
 *
 */

public class GridComponent implements Serializable
{
  private static final long       serialVersionUID = 1L;
  /**
   * Shared logger; getXML logs a failure before rethrowing it, and correctDupSeqNos logs each
   * duplicate it renumbers.
   */
  private static Log              log      =       LogFactory.getLog(GridComponent.class);

  // row types
  public static final String HEADER_ROWTYPE = "Header";
  public static final String GROUP_HEADER_ROWTYPE = "GroupHeader";
  public static final String DATA_ROWTYPE = "Data";
  public static final String GROUP_TOTAL_ROWTYPE = "GroupTotal";
  public static final String TOTAL_ROWTYPE = "Total";
  /**
   * The array order is the top-to-bottom order of row sections in the grid; the section walkers
   * below step through it by index, so reordering it changes where rows may be inserted, how far
   * spans may reach and how navigation moves.
   */
  private static final String ROW_TYPES[] = {HEADER_ROWTYPE, GROUP_HEADER_ROWTYPE, DATA_ROWTYPE, GROUP_TOTAL_ROWTYPE, TOTAL_ROWTYPE};
  /**
   * Fixed-size list view over ROW_TYPES, used for indexOf lookups by the section walkers and for
   * ordered iteration in getDifferences.
   */
  public static final List<String> ROW_TYPE_LIST = Arrays.asList(ROW_TYPES);

  /**
   * Passed to every output helper constructed in createMSXML.
   */
  private int tid; // grid component id
  private int compDefinitionId;
  private int styleDefinitionId;
  private int widgetId;
  private String compName; // Component Name
  private String compDefnName; // Component definition name
  private String compDefnCode; // Component definition code
  private String compLanguageCd; // Component language code
  private String outputLanguageCd; // Report Output Language
  private GridSettings gridSettings;
  private GridPrecedingHeading precedingHeading;
  /**
   * Row objects carry their own row number; putRowInMap rewrites it whenever a row is stored, so
   * after a move the number matches the new key. Loops over 1..getRowCount() assume the keys run
   * contiguously from 1.
   */
  private TreeMap<Integer, GridRow> gridRows = new TreeMap<Integer, GridRow>(); // key is the row num
  private TreeMap<Integer, GridColumn> gridColumns = new TreeMap<Integer, GridColumn>(); // key is the column num
  /**
   * Outer key is row number, inner key is column number; an inner map may be missing or empty for
   * a row, so readers go through getCellFromMap, which returns null in that case.
   */
  private TreeMap<Integer, TreeMap<Integer, GridCell>> gridCellMap = new TreeMap<Integer, TreeMap<Integer, GridCell>>(); // key is the row num & nested key is the column num
  /**
   * Levels are expected to run from 1 to getGroupCount(); group navigation and the section walkers
   * compare levels against that count.
   */
  private TreeMap<Integer, GridGroup> gridGroups = new TreeMap<Integer, GridGroup>(); // key is the group level
  private GridPagination pagination;
  private GridNoData noData;
  private GridCaption caption;

  // element list for delete & insert operations
  private ArrayList<GridComponentElement> elements = new ArrayList<GridComponentElement>();
  /**
   * Highest sequence number handed out or seen; setMaxSequenceNumber only raises it, so numbers
   * assigned from it keep climbing.
   */
  private int maxSeqNo = 0;

  // current location - row, column & group
  private int currentRowNum;
  private int currentColNum;
  private int currentGroupNum;

  // MS XML - Border elements, PrecedingHeading settings
  private boolean includeMSXML;
  /**
   * Filled in by createMSXML from the helper's output file and written into a Path element by
   * getXML, so createMSXML must run first for the path to carry a value.
   */
  private String msxmlOutputFilePath;
  /**
   * Set only on the Word branch of createMSXML; getXML writes WORD2010 or WORD from it.
   */
  private boolean wordML2010Format;

  /**
   * Compared case-insensitively: EXCEL, EXCEL2010, HTML, XML and CSV select different branches in
   * createMSXML and getXML.
   */
  private String outputFormat;
  private String tenancyCode;
  
  /**
   * Type string passed unchanged to every getDifferences call made below.
   */
  public static final String TYPE = "grid.gridProperties";

  /**
   * Leaves every section null; getXML, getDifferences and changeMeasurementUnit call methods on
   * the sections, so they need to be set before those calls.
   */
  public GridComponent()
  {
    super();
  }
  
  public GridComponent(int tid)
  {
    this.tid = tid;
  }

  public int getTid()
  {
    return tid;
  }

  public void setTid(int tid)
  {
    this.tid = tid;
  }
  
  public GridCaption getCaption()
  {
    return caption;
  }

  public int getCompDefinitionId()
  {
    return compDefinitionId;
  }

  /**
   * Returns null when either the row has no cell map or the column has no cell in it.
   */
  public GridCell getGridCell(int iRowNum, int iColNum)
  {
    return getCellFromMap(iRowNum, iColNum);
  }

  /**
   * Copies the row's cells in column-number order into a fresh list, so later edits to the grid do
   * not show through it; an absent row yields an empty list.
   */
  public List<GridCell> getGridRowCells(int iRowNum)
  {
    ArrayList<GridCell> cellList = new ArrayList<GridCell>();
    TreeMap<Integer, GridCell> rowMap = null;

    if ((rowMap = gridCellMap.get(iRowNum)) != null)
    {
      cellList.addAll(rowMap.values());
    }
    return Collections.unmodifiableList(cellList);
  }

  /**
   * Scans every row's cell map in row order and picks the cell at iColNum, skipping rows that have
   * none, so the result lists the column top to bottom.
   */
  public List<GridCell> getGridColumnCells(int iColNum)
  {
    ArrayList<GridCell> cellList = new ArrayList<GridCell>();

    Iterator<TreeMap<Integer, GridCell>> rowIt = gridCellMap.values().iterator();

    GridCell gridCell;

    while (rowIt.hasNext())
    {
      TreeMap<Integer, GridCell> rowMap = rowIt.next();
      gridCell = rowMap.get(iColNum);
      if (gridCell != null)
      {
        cellList.add(gridCell);
      }
    }
    return Collections.unmodifiableList(cellList);
  }

  /**
   * Flattens all cells in row-major order: by row number first, then by column number within each
   * row.
   */
  public List<GridCell> getGridCells()
  {
    ArrayList<GridCell> cellList = new ArrayList<GridCell>();

    Iterator<TreeMap<Integer, GridCell>> rowIt = gridCellMap.values().iterator();

    while (rowIt.hasNext())
    {
      cellList.addAll(rowIt.next().values());
    }

    return Collections.unmodifiableList(cellList);
  }

  public GridColumn getGridColumn(int iColNum)
  {
    return getColumnFromMap(iColNum);
  }

  /**
   * Snapshot of the columns in column-number order.
   */
  public List<GridColumn> getGridColumns()
  {
    ArrayList<GridColumn> colList = new ArrayList<GridColumn>(this.gridColumns.size());
    colList.addAll(gridColumns.values());
    return Collections.unmodifiableList(colList);
  }

  /**
   * Snapshot ordered by group level; getGroupCount builds one of these just to take its size.
   */
  public List<GridGroup> getGridGroups()
  {
    ArrayList<GridGroup> groupList = new ArrayList<GridGroup>();
    groupList.addAll(gridGroups.values());
    return Collections.unmodifiableList(groupList);
  }

  public GridGroup getGridGroup(int iGroupLevel)
  {
    return getGroupFromMap(iGroupLevel);
  }
  
  public GridRow getGridRow(int iRowNum)
  {
    return getRowFromMap(iRowNum);
  }

  /**
   * Snapshot in row-number order; several section walkers rely on this order when they take the
   * first or last row of a type.
   */
  public List<GridRow> getGridRows()
  {
    ArrayList<GridRow> rowList = new ArrayList<GridRow>(this.gridRows.size());
    rowList.addAll(gridRows.values());
    return Collections.unmodifiableList(rowList);
  }

  /**
   * Group level 0 means no level filter, so every row of the type is returned.
   */
  public List<GridRow> getGridRows(String rowType)
  {
    return this.getGridRows(rowType, 0);
  }

  /**
   * A row passes when its type equals rowType and either the level does not matter (groupLevel is
   * 0 or less, or rowType is neither a group header nor a group total) or its group level equals
   * groupLevel. Example: ("GroupTotal", 2) returns only level-2 group totals, while ("Data", 2)
   * returns every data row. Results stay in row-number order.
   */
  public List<GridRow> getGridRows(String rowType, int groupLevel)
  {
    ArrayList<GridRow> retList = new ArrayList<GridRow>();
    Iterator<GridRow> rowIt = this.gridRows.values().iterator();
    GridRow row;
    String currRowType;
    int currLevel;

    while (rowIt.hasNext())
    {
      row = rowIt.next();
      currRowType = row.getRowType();
      currLevel = row.getGroupLevel();

      if ((currRowType.equals(rowType)) && ((groupLevel <= 0) || ((!rowType.equals(GridComponent.GROUP_HEADER_ROWTYPE)) && (!rowType.equals(GridComponent.GROUP_TOTAL_ROWTYPE))) || (groupLevel == currLevel)))
      {
        retList.add(row);
      }
    }
    return Collections.unmodifiableList(retList);
  }
  
  /**
   * Keeps data rows by record number: with mergedWithReportData true, rows whose record number is
   * 0 are dropped; with false, rows whose record number is above 0 are dropped. Example: record
   * numbers 0, 3 and -1 give 3 and -1 when true, and 0 and -1 when false.
   */
  public List<GridRow> getGridDataRows(boolean mergedWithReportData)
  {
    ArrayList<GridRow> retList = new ArrayList<GridRow>();
    List<GridRow> dataRows = this.getGridRows(GridComponent.DATA_ROWTYPE);
    Iterator<GridRow> dataRowIt = dataRows.iterator();
    GridRow row;
    int recordNum;
    
    while (dataRowIt.hasNext())
    {
      row = dataRowIt.next();
      recordNum = row.getRecordNum();
      
      if (!(((mergedWithReportData) && (recordNum == 0)) || ((!mergedWithReportData) && (recordNum > 0))))
      {
        retList.add(row);
      }
    }
    
    return Collections.unmodifiableList(retList);
  }

  public GridSettings getGridSettings()
  {
    return gridSettings;
  }

  public GridNoData getNoData()
  {
    return noData;
  }

  public GridPagination getPagination()
  {
    return pagination;
  }

  public GridPrecedingHeading getPrecedingHeading()
  {
    return precedingHeading;
  }

  public int getStyleDefinitionId()
  {
    return styleDefinitionId;
  }

  public int getWidgetId()
  {
    return widgetId;
  }

  /**
   * Unregisters the current caption before storing the new one so the element list does not hold
   * both; a null argument clears the section because addComponentElement ignores null, and a new
   * caption with sequence number 0 receives the next free number. The other section setters below
   * follow the same three steps.
   */
  public void setCaption(GridCaption caption)
  {
    removeComponentElement(getCaption());
    this.caption = caption;
    addComponentElement(caption);
  }

  public void setCompDefinitionId(int compDefinitionId)
  {
    this.compDefinitionId = compDefinitionId;
  }

  /**
   * The new settings object replaces the old one in the element list.
   */
  public void setGridSettings(GridSettings gridSettings)
  {
    removeComponentElement(getGridSettings());
    this.gridSettings = gridSettings;
    addComponentElement(gridSettings);
  }

  public void setNoData(GridNoData noData)
  {
    removeComponentElement(getNoData());
    this.noData = noData;
    addComponentElement(noData);
  }

  public void setPagination(GridPagination pagination)
  {
    removeComponentElement(getPagination());
    this.pagination = pagination;
    addComponentElement(pagination);
  }

  public void setPrecedingHeading(GridPrecedingHeading precedingHeading)
  {
    removeComponentElement(getPrecedingHeading());
    this.precedingHeading = precedingHeading;
    addComponentElement(precedingHeading);
  }

  public void setStyleDefinitionId(int styleDefinitionId)
  {
    this.styleDefinitionId = styleDefinitionId;
  }

  public void setWidgetId(int widgetId)
  {
    this.widgetId = widgetId;
  }

  /**
   * Uses the cell's own row and column numbers as its position.
   */
  public void setGridCell(GridCell gridCell)
  {
    this.setGridCell(gridCell.getRowNum(), gridCell.getColNum(), gridCell);
  }

  /**
   * Removing first takes the previous occupant out of the element list; putCellInMap alone would
   * overwrite the map slot and leave the old cell registered.
   */
  public void setGridCell(int iRowNum, int iColNum, GridCell gridCell)
  {
    removeCellFromMap(iRowNum, iColNum);
    putCellInMap(iRowNum, iColNum, gridCell);
  }

  public void setGridColumn(GridColumn gridColumn)
  {
    this.setGridColumn(gridColumn.getColNum(), gridColumn);
  }

  /**
   * Same replace-then-register steps as setGridCell, for the column map only; the cells under that
   * column stay where they are.
   */
  public void setGridColumn(int iColNum, GridColumn gridColumn)
  {
    removeColumnFromMap(iColNum);
    putColumnInMap(iColNum, gridColumn);
  }

  /**
   * Removes by the column's stored number and closes the gap behind it.
   */
  public void removeGridColumn(GridColumn gridColumn)
  {
	this.removeGridColumn(gridColumn.getColNum(), true);
  }
  
  public void removeGridColumn(int iColNum)
  {
	  this.removeGridColumn(iColNum, true);
  }
  
  /**
   * Order matters: spans are shortened while the column still exists, then the column goes, then
   * its cell in each row 1..getRowCount(), and finally every later column slides left one place
   * with its cells. Example: columns 1..5, removing 3 moves 4 to 3 and 5 to 4. The callers shown
   * always pass renumber as true.
   */
  private void removeGridColumn(int iColNum, boolean renumber)
  {
	  // need to edit grid cells' colspan preceeding current column...
	  this.adjustColSpans(iColNum, false);
	  
	  removeColumnFromMap(iColNum);
	  
	  if (renumber)
	  {
		  // need to renumber the columns after the removed column
		  for (int iRowNum = 1; iRowNum <= this.gridRows.size(); iRowNum++)
		  {
			  removeCellFromMap(iRowNum, iColNum);
		  }
		  // Iterates a clone because moveGridColumn edits gridColumns; as column iColNum is
		  // already gone, the tail starts at the next column, and each one moves to newColNum,
		  // which tracks the first free slot.
		  Iterator<GridColumn> renumColsIt = ((TreeMap<Integer, GridColumn>)this.gridColumns.clone()).tailMap(iColNum).values().iterator();
		  int newColNum = iColNum;
		  int oldColNum;
		  GridColumn gridColumn;
		  
		  while(renumColsIt.hasNext())
		  {
			  gridColumn = renumColsIt.next();
			  oldColNum = gridColumn.getColNum();
			  
			  moveGridColumn(oldColNum, newColNum);
			  newColNum++;
		  }
	  }
  }
  
  /**
   * Only cells in columns left of colNum are checked, since only those can span across it. A cell
   * at column c with span s covers c..c+s-1, so c+s > colNum means it reaches colNum; its span
   * grows by one for an insertion and shrinks by one for a removal. Example: a cell at column 2
   * with span 3 covers 2..4; removing column 4 gives 2+3 > 4, so span 2, while removing column 5
   * leaves it alone.
   */
  public void adjustColSpans(int colNum, boolean bAddedColumn)
  {
    // loop up the column from top while abs(colspan) + colnum > column number
	int colToAdjust = 1;
	  
	while (colToAdjust < colNum)
	{
		// Fetched per column, so each cell is visited once, at its anchor column.
		List<GridCell> cellList = this.getGridColumnCells(colToAdjust);
	    Iterator<GridCell> iterator = cellList.iterator();
	    while (iterator.hasNext())
	    {
	      GridCell gridCell = iterator.next();
	      int colSpan = gridCell.getCellColSpan();
	      if (colToAdjust + colSpan > colNum)
	      {
	    	if (bAddedColumn)
	    	{
		      	colSpan++;
		      	gridCell.setCellColSpan(colSpan);
	    	}
	    	else
	    	{
	    	  colSpan--;
	    	  gridCell.setCellColSpan(colSpan);
	    	}
	      }
	    }
	    colToAdjust++;
	}  
  }
  
  /**
   * Clamps the position to 1..(last column number + 1), so an out-of-range request inserts at the
   * front or appends. Columns at or after the position move right by one, the new column is
   * stored, every row gets a blank cell in it, and spans reaching the position grow. Returns the
   * position actually used, which callers adopt.
   */
  public int insertGridColumn(int iColNum, GridColumn newGridColumn)
  {
	int minColNum = 1;
	int maxColNum = this.gridColumns.isEmpty() ? 1 : this.gridColumns.lastKey() + 1;
	  
    if (iColNum < minColNum)
        iColNum = minColNum;
	if (iColNum > maxColNum)
	  iColNum = maxColNum;
	  
	if (this.gridColumns.size() > 0)
	{
	  // loop through columns above iColNum in gridColumns (last to first) & move up to +1 to make space for newGridColumn
	  Integer colNumToMove = this.gridColumns.lastKey();
	  int iColNumToMove = colNumToMove.intValue();
	  
      // Moves from the highest column down, so each target slot is already empty when a column
      // lands there. Example: columns 1..3, insert at 2: column 3 goes to 4, then 2 goes to 3,
      // freeing 2.
      while (iColNumToMove >= iColNum)
      {
    	GridColumn colToMove = this.gridColumns.get(iColNumToMove);
        if (colToMove != null)
        {
          moveGridColumn(iColNumToMove, iColNumToMove + 1);
        }
        iColNumToMove--;
      }
	}
	
	// set newGridColumn at iColNum
    this.setGridColumn(iColNum, newGridColumn);

    // set new grid cells for newGridColumn
    for (int iRowNum = 1; iRowNum <= this.gridRows.size(); iRowNum++)
    {
      // One blank cell per row, rows 1..getRowCount(), registered through setGridCell so it gets a
      // sequence number when its own is 0.
      GridCell cell = new GridCell();
	  this.setGridCell(iRowNum, iColNum, cell);
    }

    //Correct any colspans in anchor cells preceeding newGridColumn
	adjustColSpans(iColNum, true);
  
	return iColNum;
  }

  /**
   * Moves a column's map entry and its cell in every row 1..getRowCount() from oldColNum to
   * newColNum; putColumnInMap and putCellInMap restamp the objects with the new number. The target
   * slot must already be empty and every row is expected to hold a cell at oldColNum. Equal
   * numbers do nothing.
   */
  private void moveGridColumn(int oldColNum, int newColNum)
  {
	if (newColNum != oldColNum)
    {
      // move column
      GridColumn column = getColumnFromMap(oldColNum);
      this.removeColumnFromMap(oldColNum);
      this.putColumnInMap(newColNum, column);

      // move each cell that relates to the column
      for (int iRowNum = 1; iRowNum <= this.gridRows.size(); iRowNum++)
      {
        GridCell cell = getCellFromMap(iRowNum, oldColNum);
        this.removeCellFromMap(iRowNum, oldColNum);
        this.putCellInMap(iRowNum, newColNum, cell);
      }      
    }  
  }
  
  /**
   * Places the group at the level it already reports.
   */
  public void setGridGroup(GridGroup gridGroup)
  {
    this.setGridGroup(gridGroup.getGroupLevel(), gridGroup);
  }
  
  /**
   * Replaces any group at the level and restamps gridGroup with that level.
   */
  public void setGridGroup(int level, GridGroup gridGroup)
  {
	  removeGroupFromMap(level);
	  putGroupInMap(level, gridGroup);
  }
  
  /**
   * Removes by the group's stored level and closes the gap.
   */
  public void removeGridGroup(GridGroup gridGroup)
  {
    this.removeGridGroup(gridGroup.getGroupLevel(), true);
  }
  
  public void removeGridGroup(int iGroupLevel)
  {
    this.removeGridGroup(iGroupLevel, true);
  }
  
  /**
   * Drops the group, deletes its group header and group total rows, then moves every deeper group
   * up one level and relabels that group's header and total rows to match. Example: groups 1..3,
   * removing 2: group 3 becomes level 2 and its rows now report level 2.
   */
  private void removeGridGroup(int iGroupLevel, boolean renumber)
  {
	  this.removeGroupFromMap(iGroupLevel);	  
	  if (renumber)
	  {
		// remove the group header rows at this level from the grid
		List<GridRow> rows = this.getGridRows(GridComponent.GROUP_HEADER_ROWTYPE, iGroupLevel);
		Iterator<GridRow> rowIt = rows.iterator();
		GridRow row;
		
		while (rowIt.hasNext())
		{
		  row = rowIt.next();
		  removeGridRow(row.getRowNum());
		}
		
	    // remove the group total rows at this level from the grid
		rows = this.getGridRows(GridComponent.GROUP_TOTAL_ROWTYPE, iGroupLevel);
		rowIt = rows.iterator();
		
		while (rowIt.hasNext())
		{
		  row = rowIt.next();
		  removeGridRow(row.getRowNum());
		}
		
		// need to move the groups after the removed group up one level...
	    Iterator<GridGroup> renumGroupsIt = ((TreeMap<Integer, GridGroup>)this.gridGroups.clone()).tailMap(iGroupLevel).values().iterator();
	    int newLevel = iGroupLevel;
	    int oldLevel;
	    GridGroup gridGroup;
	    
	    while (renumGroupsIt.hasNext())
	    {
	      gridGroup = renumGroupsIt.next();
	      oldLevel = gridGroup.getGroupLevel();
	      
	      // shift the level of grid group
	      moveGridGroup(oldLevel, newLevel);
	      
	      // shift the levels in any rows using the grid group
	      rows = this.getGridRows(GridComponent.GROUP_HEADER_ROWTYPE, oldLevel);
		  rowIt = rows.iterator();
		  
		  while (rowIt.hasNext())
		  {
		    row = rowIt.next();
		    row.setGroupLevel(newLevel);
		  }
		  
		  rows = this.getGridRows(GridComponent.GROUP_TOTAL_ROWTYPE, oldLevel);
		  rowIt = rows.iterator();
		  
		  while (rowIt.hasNext())
		  {
		    row = rowIt.next();
		    row.setGroupLevel(newLevel);
		  }
	      
	      newLevel++;
	    }
	}
  }

  /**
   * Unlike insertGridColumn the level is not clamped. Groups at or deeper than iGroupLevel move
   * one level deeper, highest first so no slot is overwritten, then the new group takes
   * iGroupLevel. Only map keys and group objects change: rows keep the group levels they store.
   */
  public void insertGridGroup(int iGroupLevel, GridGroup newGridGroup)
  {
  	if (this.gridGroups.size() > 0)
	{
	  // loop through groups above iGroupLevel in gridGroups (last to first) & move up to +1 to make space for newGridGroup
	  Integer groupLvlToMove = this.gridGroups.lastKey();
	  int iGroupLvlToMove = groupLvlToMove.intValue();
	
	  while (iGroupLvlToMove >= iGroupLevel)
      {
    	GridGroup groupToMove = this.gridGroups.get(iGroupLvlToMove);
        if (groupToMove != null)
        {
          moveGridGroup(iGroupLvlToMove, iGroupLvlToMove + 1);
        }
        iGroupLvlToMove--;
      }
	}
	
	// set newGridGroup at iGroupLevel
	this.setGridGroup(iGroupLevel, newGridGroup);
  }
  
  /**
   * Re-stores the group under newLevel and putGroupInMap restamps its level; the target must be
   * empty, since the put does not unregister an occupant.
   */
  private void moveGridGroup(int oldLevel, int newLevel)
  {
    if (newLevel != oldLevel)
    {
      GridGroup gridGroup = this.getGroupFromMap(oldLevel);
      this.removeGroupFromMap(oldLevel);
      this.putGroupInMap(newLevel, gridGroup);
    }  
  }
  
  /**
   * Places the row at the number it already reports.
   */
  public void setGridRow(GridRow gridRow)
  {
    this.setGridRow(gridRow.getRowNum(), gridRow);
  }

  /**
   * Replaces whatever row is at iRowNum; the row's cells are not touched.
   */
  public void setGridRow(int iRowNum, GridRow gridRow)
  {
    removeRowFromMap(iRowNum);
    putRowInMap(iRowNum, gridRow);
  }

  public void removeGridRow(GridRow gridRow)
  {
    this.removeGridRow(gridRow.getRowNum(), true);
  }

  public void removeGridRow(int iRowNum)
  {
    this.removeGridRow(iRowNum, true);
  }
  
  /**
   * Spans are shortened first, while the row is still present, because adjustRowSpans reads the
   * row's type and level. Then the row, its cells and its inner cell map go, and every later row
   * moves up one number. Example: rows 1..6, removing 2 moves 3..6 to 2..5 with their cells.
   */
  private void removeGridRow(int iRowNum, boolean renumber)
  {
    // need to edit grid cells' rowspan preceeding current row...
	this.adjustRowSpans(iRowNum, false);
	
    removeRowFromMap(iRowNum);

    if (renumber)
    {
      // need to renumber the rows after the removed row
      for (int iColNum = 1; iColNum <= this.gridColumns.size(); iColNum++)
      {
        // Unregisters each cell of the row, columns 1..getColumnCount().
        removeCellFromMap(iRowNum, iColNum);
      }
      // Drops the now empty inner map so no entry is left under a row number that the next row is
      // about to take.
      gridCellMap.remove(iRowNum);
      // Iterates a clone since moveGridRow edits gridRows; the tail starts at the row after the
      // removed one, and each row lands on newRowNum, the first free number.
      Iterator<GridRow> renumRowsIt = ((TreeMap<Integer, GridRow>)this.gridRows.clone()).tailMap(iRowNum).values().iterator();
      int newRowNum = iRowNum;
      int oldRowNum;
      GridRow gridRow;
      while(renumRowsIt.hasNext())
      {
        gridRow = renumRowsIt.next();
        oldRowNum = gridRow.getRowNum();
	      
        moveGridRow(oldRowNum, newRowNum);
        newRowNum++;
      }
    }
  }
  
  /**
   * Only rows from the start of rowNum's own section are checked, beginning one after the last row
   * of the preceding section, so spans are never adjusted across a section boundary. A cell at row
   * r with span s reaches rowNum when r+s > rowNum and gains or loses one row of span. Example:
   * headers 1-2, data 3-5: removing row 5 checks rows 3 and 4, and a cell at row 3 with span 3
   * drops to 2. rowNum must hold a row.
   */
  public void adjustRowSpans(int rowNum, boolean bAddedRow)
  {
    String strRowType = this.getGridRow(rowNum).getRowType();
    int currGrpLevel = this.getGridRow(rowNum).getGroupLevel();

    // loop up the column from top while abs(rowspan) + rownum > row number

    int rowToAdjust = this.getLastRowNumOfPrevRowType(strRowType, currGrpLevel) + 1;
    	
    while (rowToAdjust < rowNum)
    {
  	  List<GridCell> cellList = this.getGridRowCells(rowToAdjust);
      Iterator<GridCell> iterator = cellList.iterator();
      while (iterator.hasNext())
      {
        GridCell gridCell = iterator.next();
        int rowSpan = gridCell.getCellRowSpan();
        if (rowToAdjust + rowSpan > rowNum)
        {
          if (bAddedRow)
          {
           	rowSpan++;
          	gridCell.setCellRowSpan(rowSpan);
          }
          else
          {
        	rowSpan--;
        	gridCell.setCellRowSpan(rowSpan);
          }
        }
      }
      rowToAdjust++;
    }  
  }
  
  /**
   * The position is clamped into the section for the new row's type and group level: after the
   * last row of the preceding section and no further than the first row of the following one.
   * Example: headers 1-2, data 3-5, total 6; a Data row requested at 10 is placed at 6 and the
   * total moves to 7. Rows from there move down, the row is stored, it gets blank cells for
   * columns 1..getColumnCount(), and spans above it grow. Returns the position used.
   */
  public int insertGridRow(int iRowNum, GridRow newGridRow)
  {
	// enforce bounds on iRowNum
	int minRowNum = this.getLastRowNumOfPrevRowType(newGridRow.getRowType(), newGridRow.getGroupLevel()) + 1;
	int maxRowNum = this.getFirstRowNumOfNextRowType(newGridRow.getRowType(), newGridRow.getGroupLevel());
	
    if (iRowNum < minRowNum)
      iRowNum = minRowNum;
	if (iRowNum > maxRowNum)
      iRowNum = maxRowNum;
	  
	if (this.gridRows.size() > 0)
	{
	  // loop through rows above iRowNum in gridRows (last to first) & move up to +1 to make space for newGridRow
	  Integer rowNumToMove = this.gridRows.lastKey();
	  int iRowNumToMove = rowNumToMove.intValue();
      // Moves from the last row upward, so each target number is free before a row is moved onto
      // it.
      while (iRowNumToMove >= iRowNum)
      {
    	GridRow rowToMove = this.gridRows.get(iRowNumToMove);
        if (rowToMove != null)
        {
          moveGridRow(iRowNumToMove, iRowNumToMove + 1);
        }
        iRowNumToMove--;
      }
	}
	
	// set newGridRow at iRowNum
    this.setGridRow(iRowNum, newGridRow);

    // set new grid cells for newGridRow
    for (int iColNum = 1; iColNum <= this.gridColumns.size(); iColNum++)
    {
      // Blank cell for each column, registered with a sequence number when its own is 0.
      GridCell cell = new GridCell();
	  this.setGridCell(iRowNum, iColNum, cell);
    }

    //Correct any rowspans in anchor cells preceeding newGridRow
	adjustRowSpans(iRowNum, true);
	  
	return iRowNum;
  }
  
  /**
   * Inserts a copy of the row directly below it, subject to insertGridRow's section clamp, and
   * replaces the blank cells it receives with copies of the original row's cells. The row and
   * cells get sequence number 0 so registration hands out fresh numbers. Each copied cell's row
   * span is reset to 1 so the copy does not reach into rows below, while column spans are kept.
   * Returns the new row, whose row number is its final position.
   */
  public GridRow duplicateGridRow(int iRowNum)
  {
	GridRow newRow = null;
	GridRow oldRow = this.getGridRow(iRowNum);
	
	// Captured before the insert; the list is a snapshot, so the insert does not change it.
	List<GridCell> oldRowCells = this.getGridRowCells(iRowNum);
	Iterator<GridCell> cellIt;
	GridCell oldCell;
	GridCell newCell;
	
	//Make duplicates of oldRow & oldRowCells
	newRow = oldRow.deepClone();

	int newRowNum = oldRow.getRowNum() + 1;
	newRow.setRowNum(newRowNum);
	
	//Set seqNo = 0 so it doesn't clash with the old row (inserting a new seqNo to the component).
	newRow.setSeqNo(0);
	
	// insertGridRow may clamp the number, so the returned value is what the copied cells use.
	newRowNum = this.insertGridRow(newRowNum, newRow);
	
	cellIt = oldRowCells.iterator();
	while (cellIt.hasNext())
	{
	  oldCell = cellIt.next();
	  
	  newCell = oldCell.deepClone();
	  //Set seqNo = 0 so it doesn't clash with the old cell (inserting a new seqNo to the component).
	  newCell.setSeqNo(0);
	  newCell.setRowNum(newRowNum);
	  newCell.setCellRowSpan(1);
	  
	  this.setGridCell(newCell);
	}
	
	return newRow;
  }
  
  /**
   * Column counterpart of duplicateGridRow: the copy goes immediately right of the original with
   * fresh sequence numbers, cloned cells replace the blank ones insertGridColumn creates, and each
   * cell's column span is reset to 1 while row spans are kept.
   */
  public GridColumn duplicateGridColumn(int iColNum)
  {
    GridColumn newCol = null;
  	GridColumn oldCol = this.getGridColumn(iColNum);
  	List<GridCell> oldColCells = this.getGridColumnCells(iColNum);
  	Iterator<GridCell> cellIt;
  	GridCell oldCell;
  	GridCell newCell;
  	
  	//Make duplicates of oldCol & oldColCells
  	newCol = oldCol.deepClone();
  	
  	int newColNum = oldCol.getColNum() + 1;
  	newCol.setColNum(newColNum);
  	
  	//Set seqNo = 0 so it doesn't clash with the old col (inserting a new seqNo to the component).
  	newCol.setSeqNo(0);
  	
  	// The returned position may differ from the original's number plus one after clamping, and it
  	// is what the copied cells use.
  	newColNum = this.insertGridColumn(newColNum, newCol);
  	
  	cellIt = oldColCells.iterator();
  	while (cellIt.hasNext())
  	{
  	  oldCell = cellIt.next();
  	  
  	  newCell = oldCell.deepClone();
  	  //Set seqNo = 0 so it doesn't clash with the old cell (inserting a new seqNo to the component).
  	  newCell.setSeqNo(0);
  	  newCell.setColNum(newColNum);
  	  newCell.setCellColSpan(1);
  	  
  	  this.setGridCell(newCell);
  	}
  	
  	return newCol;
  }
  
  /**
   * Moves a row by removing it and inserting a deep copy at newRowNum, then placing copies of its
   * old cells in the new row. newRowNum counts positions after the removal and is clamped into the
   * row's section. Example: rows 1..6, moving 2 to 5: rows 3..6 shift to 2..5, the copy is
   * inserted at 5 and the former row 6 returns to 6. Sequence numbers are not reset, unlike
   * duplicateGridRow; spans above the old position shrink and those above the new one grow.
   */
  public GridRow relocateGridRow(int oldRowNum, int newRowNum)
  {
	GridRow newRow = null;
	GridRow oldRow = this.getGridRow(oldRowNum);
	
	// Cell snapshot taken before removeGridRow unregisters these cells.
	List<GridCell> oldRowCells = this.getGridRowCells(oldRowNum);
	Iterator<GridCell> cellIt;
	GridCell oldCell;
	GridCell newCell;
	
	//Make duplicates of oldRow & oldRowCells
	newRow = oldRow.deepClone();
	// delete the row being moved
	this.removeGridRow(oldRowNum);

	newRow.setRowNum(newRowNum);

	newRowNum = this.insertGridRow(newRowNum, newRow);
	
	cellIt = oldRowCells.iterator();
	while (cellIt.hasNext())
	{
	  oldCell = cellIt.next();
	  
	  newCell = oldCell.deepClone();
	  newCell.setRowNum(newRowNum);
	  
	  this.setGridCell(newCell);
	}
	
	return newRow;
  }
  
  /**
   * Accepts a move only when newRowNum lies within 1..getRowCount() and the row currently there
   * has the same type and group level as the row being moved, so a row can be relocated only
   * inside its own section. Example: data rows 3-5 and a total at 6: moving 3 to 5 is valid,
   * moving 3 to 6 is not.
   */
  public boolean isValidRowMove(int oldRowNum, int newRowNum)
  {
	boolean moveValid = true;

	// check if this is a valid row number
	moveValid = ((newRowNum >= 1) && (newRowNum <= this.getRowCount()));
	
	if (moveValid)
	{
		// check if the this row is not of the same rowtype
		GridRow oldGridRow = this.getGridRow(oldRowNum);
	    String oldRowType = oldGridRow.getRowType();
	    GridRow newGridRow = this.getGridRow(newRowNum);
	    String newRowType = newGridRow.getRowType();
	    
	    if (!oldRowType.equals(newRowType))
	    {
	        moveValid = false;
	    }		
	}

	if (moveValid)
	{
		// check if the this row is defined in a group, the group is the same for its location
		GridRow oldGridRow = this.getGridRow(oldRowNum);
		int oldRowGroupLevel = oldGridRow.getGroupLevel();
	    GridRow newGridRow = this.getGridRow(newRowNum);
	    int newRowGroupLevel = newGridRow.getGroupLevel();
	    
	    if (oldRowGroupLevel != newRowGroupLevel)
	    {
	        moveValid = false;
	    }
	}
	
	return moveValid;
  }
  
  /**
   * Column counterpart of relocateGridRow: the removal renumbers later columns, insertGridColumn
   * then clamps newColNum to 1..(last + 1) of the shrunken grid, and copies of the old cells fill
   * the new column.
   */
  public GridColumn relocateGridColumn(int oldColNum, int newColNum)
  {
	GridColumn newCol = null;
	GridColumn oldCol = this.getGridColumn(oldColNum);
	  
	  
	List<GridCell> oldColCells = this.getGridColumnCells(oldColNum);
	Iterator<GridCell> cellIt;
	GridCell oldCell;
	GridCell newCell;
	
	//Make duplicates of oldCol & oldColCells
	newCol = oldCol.deepClone();
	// delete the column being moved
	this.removeGridColumn(oldColNum);

	newCol.setColNum(newColNum);

	newColNum = this.insertGridColumn(newColNum, newCol);
	
	cellIt = oldColCells.iterator();
	while (cellIt.hasNext())
	{
	  oldCell = cellIt.next();
	  
	  newCell = oldCell.deepClone();
	  newCell.setColNum(newColNum);
	  
	  this.setGridCell(newCell);
	}
	
	return newCol;
  }

  /**
   * Re-stores the row under newRowNum, then moves every cell in its inner map. The inner map is
   * cloned because removeCellFromMap edits the original while the cells are walked. Callers move
   * rows in an order that leaves newRowNum empty.
   */
  private void moveGridRow(int oldRowNum, int newRowNum)
  {
    if (newRowNum != oldRowNum)
    {
      // move row
      GridRow gridRow = getRowFromMap(oldRowNum);
      this.removeRowFromMap(oldRowNum);
      this.putRowInMap(newRowNum, gridRow);

      // move each cell that relates to the row
      TreeMap<Integer, GridCell> rowCellMap = (this.gridCellMap.get(oldRowNum) == null) ? null : (TreeMap<Integer, GridCell>)this.gridCellMap.get(oldRowNum).clone();
      // Discards any inner map still keyed at the target so the moved cells start in a fresh one.
      this.gridCellMap.remove(newRowNum);
      
      if (rowCellMap != null)
      {
	      Iterator<GridCell> cellIt = rowCellMap.values().iterator();
	      GridCell cell;
	      
	      while (cellIt.hasNext())
	      {
	        cell = cellIt.next();
	        this.removeCellFromMap(oldRowNum, cell.getColNum());
	        this.putCellInMap(newRowNum, cell.getColNum(), cell);
	      }
      }
      
      // The old row's inner map is empty by now and is removed so its number no longer appears in
      // gridCellMap.
      this.gridCellMap.remove(oldRowNum);
    }
  }

  /**
   * Read-only view over the live list, not a copy, so it reflects later registrations.
   */
  public List<GridComponentElement> getComponentElements()
  {
    return Collections.unmodifiableList(elements);
  }

  /**
   * Ignores null. An element whose sequence number is 0 gets the next number; any other number is
   * kept and may raise maxSeqNo. No duplicate check is made, which is why every setter removes the
   * old element first.
   */
  private void addComponentElement(GridComponentElement element)
  {
    if (element != null)
    {
      setComponentElementSeqNo(element);
      elements.add(element);
    }
  }
  
  /**
   * Removes the first entry equal to element; null is ignored, as when a section was never set.
   */
  private void removeComponentElement(GridComponentElement element)
  {
    if (element != null)
    {
      elements.remove(element);
    }
  }
  
  /**
   * Stamps the cell with its row and column, creates the row's inner map on first use and
   * registers the cell. A cell already in the slot is overwritten in the map but stays registered,
   * so callers remove first.
   */
  private void putCellInMap(int iRowNum, int iColNum, GridCell gridCell)
  {
	gridCell.setRowNum(iRowNum);
	gridCell.setColNum(iColNum);
	
	TreeMap<Integer, GridCell> rowMap = null;
    if ((rowMap = gridCellMap.get(iRowNum)) == null)
    {
      rowMap = new TreeMap<Integer, GridCell>();
      gridCellMap.put(iRowNum, rowMap);
    }
    rowMap.put(iColNum, gridCell);
    addComponentElement(gridCell);
  }

  private GridCell getCellFromMap(int iRowNum, int iColNum)
  {
    GridCell gridCell = null;
    TreeMap<Integer, GridCell> rowMap = null;

    if ((rowMap = gridCellMap.get(iRowNum)) != null)
    {
      gridCell = rowMap.get(iColNum);
    }
    return gridCell;
  }

  /**
   * Unregisters only a cell actually present; the inner map itself is left in place even when it
   * becomes empty.
   */
  private void removeCellFromMap(int iRowNum, int iColNum)
  {
	TreeMap<Integer, GridCell> rowMap = null;
	if((rowMap = gridCellMap.get(iRowNum)) != null)
	{
        GridCell gridCell = rowMap.get(iColNum);
        if (gridCell != null)
        {
          rowMap.remove(iColNum);
          removeComponentElement(gridCell);
        }
	}
  }
  
  /**
   * The setRowNum here is what keeps a row's own number in step with its key after moves.
   */
  private void putRowInMap(int iRowNum, GridRow gridRow)
  {
    gridRow.setRowNum(iRowNum);
    gridRows.put(iRowNum, gridRow);
    addComponentElement(gridRow);
  }

  private GridRow getRowFromMap(int iRowNum)
  {
    return gridRows.get(iRowNum);
  }
  
  /**
   * Unregisters only a row actually present.
   */
  private void removeRowFromMap(int iRowNum)
  {
	GridRow gridRow = gridRows.get(iRowNum);
	if (gridRow != null)
    {
      gridRows.remove(iRowNum);
      removeComponentElement(gridRow);
    }
  }
  
  private void putColumnInMap(int iColNum, GridColumn gridColumn)
  {
    gridColumn.setColNum(iColNum);
    gridColumns.put(iColNum, gridColumn);
    addComponentElement(gridColumn);
  }

  private GridColumn getColumnFromMap(int iColNum)
  {
    return gridColumns.get(iColNum);
  }

  private void removeColumnFromMap(int iColNum)
  {
	GridColumn gridColumn = gridColumns.get(iColNum);
	if (gridColumn != null)
    {
      gridColumns.remove(iColNum);
      removeComponentElement(gridColumn);
    }
  }
  
  private void putGroupInMap(int iGroupLevel, GridGroup gridGroup)
  {
	gridGroup.setGroupLevel(iGroupLevel);
    gridGroups.put(iGroupLevel, gridGroup);
    addComponentElement(gridGroup);
  }

  private GridGroup getGroupFromMap(int iGroupLevel)
  {
    return gridGroups.get(iGroupLevel);
  }
  
  /**
   * Works whether or not a group exists at the level: the map removal and removeComponentElement
   * both tolerate absence.
   */
  private void removeGroupFromMap(int iGroupLevel)
  {
    GridGroup gridGroup = gridGroups.get(iGroupLevel);
    gridGroups.remove(iGroupLevel);
    removeComponentElement(gridGroup);
  }

  /**
   * Position and count are 1-based within the cursor row's type and level, so a next row exists
   * while the position is below the count.
   */
  public boolean getHasNextRowOfCurrentRowType()
  {
    if (getRowOfCurrentRowTypeIndex() < getRowOfCurrentRowTypeCount())
      return true;
    return false;
  }

  public boolean getHasPrevRowOfCurrentRowType()
  {
    if (getRowOfCurrentRowTypeIndex() > 1)
      return true;
    return false;
  }
  
  /**
   * True while the cursor's section is not the last populated one, counting each group level's
   * headers and totals as separate sections.
   */
  public boolean getHasNextRowType()
  {
      if (getRowTypeIndex() < getRowTypeCount())
        return true;
      return false;
  }
    
  public boolean getHasPrevRowType()
  {
    if (getRowTypeIndex() > 1)
      return true;
    return false;
  }

  /**
   * Uses the normalised cursor, so an unpositioned cursor counts as row 1.
   */
  public boolean getHasNextRow()
  {
    if (getCurrentRowNum() < getRowCount())
      return true;
    return false;
  }

  public boolean getHasPrevRow()
  {
    if (getCurrentRowNum() > 1)
      return true;
    return false;
  }

  public boolean getHasNextColumn()
  {
    if (getCurrentColNum() < getColumnCount())
      return true;
    return false;
  }

  public boolean getHasPrevColumn()
  {
    if (getCurrentColNum() > 1)
      return true;
    return false;
  }

  public boolean getHasNextGroup()
  {
    if (getCurrentGroupNum() < getGroupCount())
      return true;
    return false;
  }

  public boolean getHasPrevGroup()
  {
    if (getCurrentGroupNum() > 1)
      return true;
    return false;
  }

  /**
   * Null when no row of the type and level exists.
   */
  public GridRow lastRowOfType(String rowType, int groupLevel)
  {
    List<GridRow> rowList = getGridRows(rowType, groupLevel);
    if (rowList.size() > 0)
    {
      return rowList.get(rowList.size() - 1);
    }
    return null;
  }
  
  /**
   * Number just after the last row of the type and level or, when none exists, the first number
   * after the preceding section. Example: headers 1-2 and no data rows: the next Data row number
   * is 3.
   */
  public int getNextRowNumForType(String rowType, int groupLevel)
  {
    List<GridRow> rowList = getGridRows(rowType, groupLevel);
    
    if (rowList.size() > 0)
    {
      return (rowList.get(rowList.size() - 1).getRowNum() + 1);
    }
    
    return (this.getLastRowNumOfPrevRowType(rowType, groupLevel) + 1);
  }
  
  /**
   * Moves the cursor to the first row of the type and level; when none exists the cursor stays.
   */
  public void setRowType(String rowType, int groupLevel)
  {
    List<GridRow> rowList = getGridRows(rowType, groupLevel);
    if (rowList.size() > 0)
    {
      setCurrentRowNum(rowList.get(0).getRowNum());
    }
  }
  
  /**
   * Defaults to 1 when the type and level have no rows.
   */
  public int getFirstRowNumOfRowType(String rowType, int groupLevel)
  {
	List<GridRow> rowList = getGridRows(rowType, groupLevel);

	int rowNum = 1;
	
	if (rowList.size() > 0)
	{
	  rowNum = rowList.get(0).getRowNum();
	}
	
    return rowNum;
  }

  /**
   * Walks forward through the sections after the given one and returns the first row of the first
   * populated one, or getRowCount() + 1 when none follows, which callers treat as the end of the
   * grid. Group headers step to deeper levels before moving on and group totals step back to
   * shallower ones, so with two groups the order is Header, GroupHeader 1, GroupHeader 2, Data,
   * GroupTotal 2, GroupTotal 1, Total. Example: from GroupHeader 1 the next section is GroupHeader
   * 2.
   */
  public int getFirstRowNumOfNextRowType(String currRowType, int currGroupLevel)
  {
	int rowTypeIdx = ROW_TYPE_LIST.indexOf(currRowType);
    int rowNum = this.getGridRows().size() + 1;
    List<GridRow> rowList;
    String rowType;
    
	while (rowTypeIdx < ROW_TYPE_LIST.size())
	{
	  rowType = ROW_TYPE_LIST.get(rowTypeIdx);
	  // Group Header/Total rows for each group, hence "if" & GROUP checks
	  
	  // if rowType is group header & not last group increment group level
	  if (rowType.equals(GridComponent.GROUP_HEADER_ROWTYPE) && (currGroupLevel < this.getGroupCount()))
	  {
		currGroupLevel++;  
	  }
	  // else if rowType is group total & not first group decrement group level
	  else if (rowType.equals(GridComponent.GROUP_TOTAL_ROWTYPE) && (currGroupLevel > 1))
	  {
	    currGroupLevel--;
	  }
	  // else if not the last rowtype go to the next rowtype
	  else if (rowTypeIdx < ROW_TYPE_LIST.size() - 1)
	  {
	    // After this step rowType names the next section to test, not the one passed in.
	    rowType = ROW_TYPE_LIST.get(++rowTypeIdx);
	  }
	  else
	  {
		break;
	  }
		  
	  rowList = getGridRows(rowType, currGroupLevel);
	  if (rowList.size() > 0)
	  {
	  	rowNum = rowList.get(0).getRowNum();
	    break;
	  }
	}
	
    return rowNum;
  }
  
  /**
   * Mirror of getFirstRowNumOfNextRowType walking backward: group headers step to shallower levels
   * and group totals to deeper ones before moving to the previous type. Returns the last row of
   * the first populated preceding section, or 0 when none exists, so insert bounds start at 1. A
   * level of 0 matches group rows of every level. Example: headers 1-2 and no group rows: from
   * Data at level 0 the result is 2.
   */
  public int getLastRowNumOfPrevRowType(String currRowType, int currGroupLevel)
  {
    int rowTypeIdx = ROW_TYPE_LIST.indexOf(currRowType);
    int rowNum = 0;
    List<GridRow> rowList;
    String rowType;
    
    while (rowTypeIdx >= 0)
    {
      rowType = ROW_TYPE_LIST.get(rowTypeIdx);
      // Group Header/Total rows for each group, hence "if" & GROUP checks
      
      // if rowType is group header & not first group decrement group level
      if (rowType.equals(GridComponent.GROUP_HEADER_ROWTYPE) && (currGroupLevel >  1))
      {
        currGroupLevel--;
      }
      // else if rowType is group total & not last group increment group level
      else if (rowType.equals(GridComponent.GROUP_TOTAL_ROWTYPE) && (currGroupLevel < this.getGroupCount()))
      {
        currGroupLevel++;  
      }
      // else if not the first rowtype go to previous rowtype
      else if (rowTypeIdx > 0)
      {
	    rowType = ROW_TYPE_LIST.get(--rowTypeIdx);
      }
      else
      {
        break;
      }
	  
      rowList = getGridRows(rowType, currGroupLevel);
	  if (rowList.size() > 0)
	  {
	    rowNum = rowList.get(rowList.size() - 1).getRowNum();
	    break;
	  }
    }
	  
    return rowNum;
  }
  
  /**
   * Same backward walk as getLastRowNumOfPrevRowType but returns the first row of the section
   * found, which is where setPrevRowType puts the cursor; 0 when nothing precedes.
   */
  public int getFirstRowNumOfPrevRowType(String currRowType, int currGroupLevel)
  {
	int rowTypeIdx = ROW_TYPE_LIST.indexOf(currRowType);
	int rowNum = 0;
    List<GridRow> rowList;
    String rowType;
    
    while (rowTypeIdx >= 0)
    {
      rowType = ROW_TYPE_LIST.get(rowTypeIdx);
      // Group Header/Total rows for each group, hence "if" & GROUP checks
      
      // if rowType is group header & not first group decrement group level
      if (rowType.equals(GridComponent.GROUP_HEADER_ROWTYPE) && (currGroupLevel >  1))
      {
        currGroupLevel--;
      }
      // else if rowType is group total & not last group increment group level
      else if (rowType.equals(GridComponent.GROUP_TOTAL_ROWTYPE) && (currGroupLevel < this.getGroupCount()))
      {
        currGroupLevel++;  
	  }
      // else if not the first rowtype go to previous rowtype
      else if (rowTypeIdx > 0)
      {
	    rowType = ROW_TYPE_LIST.get(--rowTypeIdx);
      }
	  else
	  {
	    break;
	  }
	    
      rowList = getGridRows(rowType, currGroupLevel);
      if (rowList.size() > 0)
      {
        rowNum = rowList.get(0).getRowNum();
	    break;
      }
	 }
	  
    return rowNum;
  }

  /**
   * Puts the cursor on the first row of the earliest populated section. The search starts at level
   * 0, which matches group rows of any level, steps through group levels up to getGroupCount()
   * before moving to the next type, and leaves the cursor unchanged when the grid has no rows.
   */
  public void setFirstRowType()
  {
	int rowTypeIdx = 0;
	int groupLevel = 0;
	List<GridRow> rowList;
	String rowType;
		
	while (rowTypeIdx < ROW_TYPE_LIST.size())
	{
	  rowType = ROW_TYPE_LIST.get(rowTypeIdx);
	  rowList = getGridRows(rowType, groupLevel);
	
	  if (rowList.size() > 0)
	  {
	    setCurrentRowNum(rowList.get(0).getRowNum());
        break;	
	  }
		  
      // if rowType is group header & not last group increment group level
      if (rowType.equals(GridComponent.GROUP_HEADER_ROWTYPE) && (groupLevel < this.getGroupCount()))
      {
		groupLevel++;  
      }
      // else if rowType is group total & not first group decrement group level
      else if (rowType.equals(GridComponent.GROUP_TOTAL_ROWTYPE) && (groupLevel > 1))
      {
        groupLevel--;
      }
      else
      {
        rowTypeIdx++;
      }
	 }
  }
  
  /**
   * Searches from Total backwards and puts the cursor on the first row of the last populated
   * section, not on the grid's final row.
   */
  public void setLastRowType()
  {
    int rowTypeIdx = ROW_TYPE_LIST.size() - 1;
    int groupLevel = 0;
    List<GridRow> rowList;
    String rowType;
    
    while (rowTypeIdx >= 0)
    {
      rowType = ROW_TYPE_LIST.get(rowTypeIdx);
      rowList = getGridRows(rowType, groupLevel);
    
      if (rowList.size() > 0)
      {
        setCurrentRowNum(rowList.get(0).getRowNum());
        break;	
      }
      
      // if rowType is group header & not first group decrement group level
      if (rowType.equals(GridComponent.GROUP_HEADER_ROWTYPE) && (groupLevel > 1))
      {
        groupLevel--;
      }
      // else if rowType is group total & not last group increment group level
      else if (rowType.equals(GridComponent.GROUP_TOTAL_ROWTYPE) && (groupLevel < this.getGroupCount()))
      {
        groupLevel++;  
      }
      else
      {
        rowTypeIdx--;
      }
     }
  }
  
  /**
   * When no later section exists the walker returns getRowCount() + 1, which setCurrentRowNum
   * clamps to the last row.
   */
  public void setNextRowType()
  {
	setCurrentRowNum(this.getFirstRowNumOfNextRowType(this.getCurrentRowType(), this.getCurrentRowGroupLevel()));
  }
  
  /**
   * A result of 0 when nothing precedes is clamped to row 1.
   */
  public void setPrevRowType()
  {
	setCurrentRowNum(this.getFirstRowNumOfPrevRowType(this.getCurrentRowType(), this.getCurrentRowGroupLevel()));
  }
  
  public void setFirstRow()
  {
	setCurrentRowNum(1);
  }
  
  public void setLastRow()
  {
	setCurrentRowNum(this.getRowCount());
  }
  
  public void setNextRow()
  {
    if (this.getHasNextRow())
      setCurrentRowNum(this.getCurrentRowNum() + 1);
  }

  public void setPrevRow()
  {
    if (this.getHasPrevRow())
      setCurrentRowNum(this.getCurrentRowNum() - 1);
  }
  
  public void setFirstRowOfCurrentRowType()
  {
    List<GridRow> rows = this.getGridRows(this.getCurrentRowType(), this.getCurrentRowGroupLevel());
    if (rows.size() > 0)
    {
      setCurrentRowNum(rows.get(0).getRowNum());
    }
  }

  public void setLastRowOfCurrentRowType()
  {
    List<GridRow> rows = this.getGridRows(this.getCurrentRowType(), this.getCurrentRowGroupLevel());
    if (rows.size() > 0)
    {
      setCurrentRowNum(rows.get(rows.size() - 1).getRowNum());
    }
  }
  
  /**
   * Moves to the first row of the same type and level whose number is above the cursor; at the
   * section's last row the cursor stays.
   */
  public void setNextRowOfCurrentRowType()
  {
    List<GridRow> rows = this.getGridRows(this.getCurrentRowType(), this.getCurrentRowGroupLevel());
    Iterator<GridRow> rowIt = rows.iterator();
    GridRow row;

    while (rowIt.hasNext())
    {
      row = rowIt.next();
      if (row.getRowNum() > this.getCurrentRowNum())
      {
        setCurrentRowNum(row.getRowNum());
        break;
      }
    }
  }

  /**
   * Keeps the last row of the same type and level seen before the cursor; if the cursor is already
   * on the first of them, prevRowNum stays at the cursor and nothing moves.
   */
  public void setPrevRowOfCurrentRowType()
  {
    List<GridRow> rows = this.getGridRows(this.getCurrentRowType(), this.getCurrentRowGroupLevel());
    Iterator<GridRow> rowIt = rows.iterator();
    GridRow row;
    int prevRowNum = this.getCurrentRowNum();

    while (rowIt.hasNext())
    {
      row = rowIt.next();
      if (row.getRowNum() >= this.getCurrentRowNum())
        break;
      else
      {
        prevRowNum = row.getRowNum();
      }
    }
    setCurrentRowNum(prevRowNum);
  }

  public void setFirstColumn()
  {
	setCurrentColNum(1);
  }
  
  public void setLastColumn()
  {
	setCurrentColNum(this.getColumnCount());
  }

  public void setNextColumn()
  {
    if (this.getHasNextColumn())
        setCurrentColNum(this.getCurrentColNum() + 1);
  }

  public void setPrevColumn()
  {
      if (this.getHasPrevColumn())
          setCurrentColNum(this.getCurrentColNum() - 1);
  }

  /**
   * Uses 0 to mean no group when the grid has none.
   */
  public void setFirstGroup()
  {
    if (this.getGroupCount() > 0)
      setCurrentGroupNum(1);
    else 
      setCurrentGroupNum(0);
  }
  
  public void setLastGroup()
  {
	setCurrentGroupNum(this.getGroupCount());
  }

  public void setNextGroup()
  {
    if (this.getHasNextGroup())
      setCurrentGroupNum(this.getCurrentGroupNum() + 1);
  }

  public void setPrevGroup()
  {
    if (this.getHasPrevGroup())
      setCurrentGroupNum(this.getCurrentGroupNum() - 1);
  }
  
  /**
   * Needs at least one row: with none, getCurrentGridRow has no row to ask for a type.
   */
  public String getCurrentRowType()
  {
    return getCurrentGridRow().getRowType();
  }
  
  /**
   * Non-group rows report level 0, which getGridRows treats as no level filter, so navigation
   * covers their whole section.
   */
  public int getCurrentRowGroupLevel()
  {
    GridRow row = getCurrentGridRow();
    if ((row.getRowType().equals(GridComponent.GROUP_HEADER_ROWTYPE)) || 
        (row.getRowType().equals(GridComponent.GROUP_TOTAL_ROWTYPE)))
      return row.getGroupLevel();
    return 0;
  }
  
  /**
   * 1-based position of the cursor row among rows of its type and level; if it is not among them
   * the result is the count plus one.
   */
  public int getRowOfCurrentRowTypeIndex()
  {
    Iterator<GridRow> it = this.getGridRows(this.getCurrentRowType(), this.getCurrentRowGroupLevel()).iterator();
	GridRow row;
	int idx = 1;

    while (it.hasNext())
    {
      row = it.next();
      if (row.getRowNum() == this.getCurrentRowNum())
	    break;
      idx++;
    }
    return idx;
  }

  public int getRowOfCurrentRowTypeCount()
  {
    return this.getGridRows(this.getCurrentRowType(), this.getCurrentRowGroupLevel()).size();
  }
  
  /**
   * Counts populated sections in the same walk order as getFirstRowNumOfNextRowType, starting at
   * group level 1, and returns the 1-based number of the cursor's section. Example: with Header,
   * group headers and totals at two levels, Data and Total all present, a cursor on a level-2
   * group total returns 5 (Header, GroupHeader 1, GroupHeader 2, Data, GroupTotal 2). Without a
   * match the count of populated sections is returned.
   */
  public int getRowTypeIndex()
  {
    int allRowTypeIdx = 0;
    int groupLevel = 1; // start at group level 1
    List<GridRow> rowList;
    String rowType;
    int rowTypeIdx = 0;

    while (allRowTypeIdx < ROW_TYPE_LIST.size())
    {
    	rowType = ROW_TYPE_LIST.get(allRowTypeIdx);
    	rowList = getGridRows(rowType, groupLevel);
    	    
    	if (rowList.size() > 0)
    	{
    	  rowTypeIdx++;
    	  if (rowType.equals(this.getCurrentRowType()))
    	  {
    	    if ((!rowType.equals(GridComponent.GROUP_HEADER_ROWTYPE)) && (!rowType.equals(GridComponent.GROUP_TOTAL_ROWTYPE)))
    	    {
    	      return rowTypeIdx;
    	    }
    	    if (groupLevel == this.getCurrentRowGroupLevel())
    	    {
    	      return rowTypeIdx;
    	    }
    	  }
    	}
    	    
    	// if rowType is group header & not last group increment group level
    	if (rowType.equals(GridComponent.GROUP_HEADER_ROWTYPE) && (groupLevel < this.getGroupCount()))
    	{
    	  groupLevel++;  
    	}
    	// else if rowType is group total & not first group decrement group level
    	else if (rowType.equals(GridComponent.GROUP_TOTAL_ROWTYPE) && (groupLevel > 1))
    	{
    	  groupLevel--;
    	}
        else
        {
    	  allRowTypeIdx++;
        }
     }

     return rowTypeIdx;
  }
  
  /**
   * Counts distinct sections present, treating group headers and totals at each level as separate
   * sections by appending the level. Example: a header row, two data rows and group headers at
   * levels 1 and 2 give Header, Data, GroupHeader1, GroupHeader2, so 4.
   */
  public int getRowTypeCount()
  {
	  HashSet<String> rowTypeSet = new HashSet<String>();
	  String rowType;
	  Iterator<GridRow> it = this.getGridRows().iterator();
      GridRow row;
	  
	  while (it.hasNext())
	  {
	    row = it.next();
	    rowType = row.getRowType();
	    // if we have a GroupHeader or GroupTotal row type use the group level to add the row type to the set
	    // as we want to ensure there is an entry for each GroupHeader & GroupTotal per group 
	    if (rowType.equals(GridComponent.GROUP_HEADER_ROWTYPE) || rowType.equals(GridComponent.GROUP_TOTAL_ROWTYPE))
	    {
	      rowType = rowType + row.getGroupLevel();
	    }
	    rowTypeSet.add(rowType);
	  }
	  
	  return rowTypeSet.size();
  }
  
  /**
   * Normalises the stored value on read: 0 becomes 1 once columns exist, and a value beyond the
   * count after deletions drops to the count; the field itself is updated.
   */
  public int getCurrentColNum()
  {
    if (currentColNum == 0 && this.getColumnCount() > 0)
      currentColNum = 1;
    else if (currentColNum > this.getColumnCount())
      currentColNum = this.getColumnCount();
    return currentColNum;
  }

  public int getColumnCount()
  {
    return gridColumns.size();
  }

  /**
   * Same read-time normalisation as getCurrentColNum, against the group count.
   */
  public int getCurrentGroupNum()
  {
    if (currentGroupNum == 0 && this.getGroupCount() > 0)
      currentGroupNum = 1;
    else if (currentGroupNum > this.getGroupCount())
      currentGroupNum = this.getGroupCount();
    return currentGroupNum;
  }

  /**
   * Builds a snapshot list only to size it.
   */
  public int getGroupCount()
  {
    return this.getGridGroups().size();
  }

  /**
   * Same read-time normalisation as getCurrentColNum, against the row count.
   */
  public int getCurrentRowNum()
  {
    if (currentRowNum == 0 && this.getRowCount() > 0)
      currentRowNum = 1;
    else if (currentRowNum > this.getRowCount())
      currentRowNum = this.getRowCount();
    return currentRowNum;
  }

  public int getRowCount()
  {
    return gridRows.size();
  }

  /**
   * 1-based position of the row within rows of its own type and, for group rows, its level; rowNum
   * must hold a row.
   */
  public int getNumberOfRowInTypeAndGroup(int rowNum)
  {
    GridRow row = this.getGridRow(rowNum);
    String rowType = row.getRowType();
    int groupLevel = row.getGroupLevel();
    GridRow gridRow;
    List<GridRow> rowList = this.getGridRows(rowType, groupLevel);
    Iterator<GridRow> iterator = rowList.iterator();
    int rowInTypeGroup = 1;
    
    while (iterator.hasNext())
    {
      gridRow = iterator.next();
      if (gridRow.getRowNum() == rowNum)
      {
        break;
      }
      rowInTypeGroup += 1;
    }
    
    return rowInTypeGroup;
  }
  
  /**
   * Null when the grid has no cell at the cursor.
   */
  public GridCell getCurrentGridCell()
  {
    return getGridCell(getCurrentRowNum(), getCurrentColNum());
  }

  public GridRow getCurrentGridRow()
  {
    return getGridRow(getCurrentRowNum());
  }

  public GridColumn getCurrentGridColumn()
  {
    return getGridColumn(getCurrentColNum());
  }

  public GridGroup getCurrentGridGroup()
  {
    return getGridGroup(getCurrentGroupNum());
  }
  
  /**
   * Clamps into 1..getColumnCount(); the upper check comes first, so with no columns a positive
   * request becomes 0 while 0 or less becomes 1.
   */
  public void setCurrentColNum(int currentColumn)
  {
	currentColNum = currentColumn;
    if (currentColNum > this.getColumnCount())
      currentColNum = this.getColumnCount();
    else if (currentColNum < 1)
      currentColNum = 1;
  }

  /**
   * Clamps to 1..getGroupCount() when groups exist; with none, any request ends at 0.
   */
  public void setCurrentGroupNum(int currentGroup)
  {
	currentGroupNum = currentGroup;
	if (currentGroupNum > this.getGroupCount())
    	currentGroupNum = this.getGroupCount();
	else if (this.getGroupCount() > 0)
	{
	  if (currentGroupNum < 1)
	    currentGroupNum = 1;
	}
	else if  (currentGroupNum < 0)
	  currentGroupNum = 0;
  }

  /**
   * Same clamping as setCurrentColNum, against the row count.
   */
  public void setCurrentRowNum(int currentRow)
  {
	currentRowNum = currentRow;
	if (currentRowNum > this.getRowCount())
      currentRowNum = this.getRowCount();
  	else if (currentRowNum < 1)
      currentRowNum = 1;
  }

  /**
   * Turns the stored language codes into locales, falling back to the platform default for a null
   * or blank code, and renders with the stored MS XML flag and output format.
   */
  public VRSStringBuilder getXML(boolean originalStyle) throws VermilionFatalException
  {
	Locale componentLocale = Locale.getDefault();
	if ((this.compLanguageCd != null) && (!this.compLanguageCd.trim().equals("")))
	{
	  componentLocale = VRMUtility.getLocaleFromLangCode(this.compLanguageCd);
	}
	
    Locale outputLocale = Locale.getDefault();
    if ((this.outputLanguageCd != null) && (!this.outputLanguageCd.trim().equals("")))
    {
      outputLocale = VRMUtility.getLocaleFromLangCode(this.outputLanguageCd);
    }
    
	return getXML(this.includeMSXML, this.outputFormat, componentLocale, outputLocale, originalStyle);
  }
  
  /**
   * Produces one of two shapes. For Excel with MS XML and not originalStyle, a short Style element
   * holds the preceding heading and the workbook path from createMSXML. Otherwise each element
   * appends its XML into tmpBuf while registering colours, fonts, borders and cell styles in the
   * utility; those tables are written afterwards into a new buffer ahead of the body, which is why
   * the body is built first. Every section must be set.
   */
  public VRSStringBuilder getXML(boolean includeMSXML, String outputFormat, Locale componentLocale, Locale outputLocale, boolean originalStyle) throws VermilionFatalException
  {
    BufferedWriter outBuf = null;
    // One utility per call, so the shared colour, font, border and cell-style tables start empty
    // each time.
    GridComponentXMLUtility gridComponentXMLUtility = new GridComponentXMLUtility();
    // a) create a temp appender & set the xml appender in the gridComponentXMLUtility to the tmp appender
    // b) append the xml for each child element to the tmp appender
    // c) after xml for all elements are created, set a new appender for the style xml
    // d) append the tmp appender to the style xml

    try
    {
      // for Excel output with MS XML only the main elements are selected
      if (!originalStyle && (includeMSXML) && (outputFormat != null) && (outputFormat.equalsIgnoreCase("EXCEL") || outputFormat.equalsIgnoreCase("EXCEL2010")))
      {
        // Only the Excel MS XML case lands here; the heading uses appendSmallXML and no row,
        // column, cell or table data is written.
        gridComponentXMLUtility.setXmlAppender(new VRSStringBuilder());
        gridComponentXMLUtility.openElement("Style");

        this.precedingHeading.setGridComponentXMLUtility(gridComponentXMLUtility);
        this.precedingHeading.appendSmallXML();
        
	    // embed the output filepath in the xml
        gridComponentXMLUtility.openElement("Workbook");
        gridComponentXMLUtility.appendCdataElement("Path", this.msxmlOutputFilePath);
        gridComponentXMLUtility.closeElement("Workbook");
        
        gridComponentXMLUtility.closeElement("Style");
      }
      else
      {
        // if original style set ms xml flag to false
	    if (originalStyle)
	      includeMSXML = false;
	  
        // originalStyle has already forced includeMSXML off at this point. tmpBuf collects the
        // body; tmpBuf2 later collects the border list.
        VRSStringBuilder tmpBuf = new VRSStringBuilder();
        VRSStringBuilder tmpBuf2 = new VRSStringBuilder();
        gridComponentXMLUtility.setXmlAppender(tmpBuf);

        this.gridSettings.setGridComponentXMLUtility(gridComponentXMLUtility);
        this.gridSettings.appendXML();

        this.precedingHeading.setGridComponentXMLUtility(gridComponentXMLUtility);
        this.precedingHeading.appendXML();

        this.pagination.setGridComponentXMLUtility(gridComponentXMLUtility);
        this.pagination.appendXML();

        int i;

        // append group settings
        i = 0;
        // Group XML, in level order.
        gridComponentXMLUtility.openElement("Grps");
        List<GridGroup> gridGroupUnmodifiableList = this.getGridGroups();
        for(GridGroup gridGroup : gridGroupUnmodifiableList)
        {
          gridGroup.setGridComponentXMLUtility(gridComponentXMLUtility);
          gridGroup.appendXML();
        }
        gridComponentXMLUtility.closeElement("Grps");

        // Do not include the row styles xml when outputting XML or CSV.
        // append row lookup table
        gridComponentXMLUtility.openElement("Rows");
        // Row definitions are left out for XML or CSV output unless originalStyle asks for the
        // full layout; the Rows element itself is still written, empty.
        if (originalStyle || !(("XML".equalsIgnoreCase(outputFormat))|| ("CSV".equalsIgnoreCase(outputFormat))))
        {
        	List<GridRow> gridRowUnmodifiableList = this.getGridRows();
        	for(GridRow gridRow : gridRowUnmodifiableList)
        	{
        		gridRow.setGridComponentXMLUtility(gridComponentXMLUtility);
        		gridRow.appendXML(includeMSXML, originalStyle);
        	}
        }
        gridComponentXMLUtility.closeElement("Rows");        
        
        // append column lookup table
        gridComponentXMLUtility.openElement("Cols");
        List<GridColumn> gridColumnUnmodifiableList = this.getGridColumns();
        for(GridColumn gridColumn : gridColumnUnmodifiableList)
        {
        	gridColumn.setGridComponentXMLUtility(gridComponentXMLUtility);
        	gridColumn.appendXML();
        }
        gridComponentXMLUtility.closeElement("Cols");        
        
        List<GridCell> gridCells;
        
        // Do not include the cells when outputting XML or CSV. Otherwise, unless original style, only the first data row and footnote cells are required.
        i = 0;
        gridComponentXMLUtility.openElement("Cells");
        if (originalStyle || !(("XML".equalsIgnoreCase(outputFormat))|| ("CSV".equalsIgnoreCase(outputFormat))))
        {
          gridCells = this.getGridCells();
          // 0 when there are no data rows, in which case only footnoted cells pass the filter
          // below.
          int firstDataRowNumber = this.getFirstDataRowNumber();
          for(GridCell gridCell : gridCells)
          {
            // Outside originalStyle only cells carrying a footnote or sitting on the first data
            // row are written.
            if (originalStyle || gridCell.getFootnote() != null || gridCell.getRowNum() == firstDataRowNumber)
            {
          	  gridCell.setGridComponentXMLUtility(gridComponentXMLUtility);
              gridCell.appendXML(includeMSXML, originalStyle);
            }
          }
          gridCells = null;
        }
        gridComponentXMLUtility.closeElement("Cells");
        
        this.noData.setGridComponentXMLUtility(gridComponentXMLUtility);
        this.noData.appendXML();

        this.caption.setGridComponentXMLUtility(gridComponentXMLUtility);
        this.caption.appendXML();

        // append border list
        gridComponentXMLUtility.setXmlAppender(tmpBuf2);
        gridComponentXMLUtility.openElement("Borders");
        i=0;
        List<VRSBorderDefinition> borderList = gridComponentXMLUtility.getBorderList();
        for(VRSBorderDefinition vrsBorderDefinition : borderList)
        {
          i++;
          // Border ids count from 1 in list order.
          vrsBorderDefinition.appendXML(gridComponentXMLUtility, i);
        }
        gridComponentXMLUtility.closeElement("Borders");

        // create the style element & append the temporary buffer to the main buffer
        gridComponentXMLUtility.setXmlAppender(new VRSStringBuilder());
	      if (originalStyle)
	        gridComponentXMLUtility.openElement("OriginalStyle");
	      else
	        gridComponentXMLUtility.openElement("Style");

        gridComponentXMLUtility.appendElement("MaxSeqNo", Integer.toString( this.getMaxSequenceNumber() ));
        
        gridComponentXMLUtility.openElement("Colours");
        i=0;
        List<VRSColour> colourList = gridComponentXMLUtility.getColourList();
        for(VRSColour vrsColour : colourList)
        {
          ++i;
          // Colours, font faces and font styles are each numbered from 1 in the order the utility
          // registered them.
          gridComponentXMLUtility.append( vrsColour.getXMLAppender(i) );
        }
        gridComponentXMLUtility.closeElement("Colours");

        gridComponentXMLUtility.openElement("FntFaces");
        i=0;
        List<VRSFontFace> fontFaceList = gridComponentXMLUtility.getFontFaceList();
        for(VRSFontFace vrsFontFace : fontFaceList)
        {
          ++i;
          gridComponentXMLUtility.append( vrsFontFace.getXMLAppender(i));
        }
        gridComponentXMLUtility.closeElement("FntFaces");

        gridComponentXMLUtility.openElement("FntStyls");
        i=0;
        List<VRSFontStyle> fontStyleList = gridComponentXMLUtility.getFontStyleList();
        for(VRSFontStyle vrsFontStyle : fontStyleList)
        {
          ++i;
          gridComponentXMLUtility.append( vrsFontStyle.getXMLAppender(i));
        }
        gridComponentXMLUtility.closeElement("FntStyls");

        gridComponentXMLUtility.append(tmpBuf2);

        tmpBuf2 = null;

        //  ms xml styles list
        if (includeMSXML)
        {
          // Written only with MS XML on and at least one cell style registered; ids start at 1.
          List<String> cellStyleList = gridComponentXMLUtility.getCellStyleList();
          if (cellStyleList.size() > 0)
          {
            gridComponentXMLUtility.openElement("CellStyles");
            i=0;
            for (String cellStyle : cellStyleList)
            {
              gridComponentXMLUtility.beginTag("CellStyle");
              i++;
              gridComponentXMLUtility.addAttribute("id",Integer.toString(i));
              gridComponentXMLUtility.endTag(true);
              gridComponentXMLUtility.append(cellStyle);
              gridComponentXMLUtility.closeElement("CellStyle");
            }
          gridComponentXMLUtility.closeElement("CellStyles");
          }
        }

        // The body follows all the lookup tables.
        gridComponentXMLUtility.append(tmpBuf);

        tmpBuf = null;

        // embed the HTML or Word ML output file path in the current xml
        if (includeMSXML)
        {
          // HTML gets an html element with the path; any other format, including null, gets WordML
          // with the path and the Word flag recorded by createMSXML.
          if ((outputFormat != null) && (outputFormat.equalsIgnoreCase("HTML")))
          {
            gridComponentXMLUtility.openElement("html");
            gridComponentXMLUtility.appendCdataElement("Path", this.msxmlOutputFilePath);
            gridComponentXMLUtility.closeElement("html");
          }
          else
          {
            gridComponentXMLUtility.openElement("WordML");
            gridComponentXMLUtility.appendCdataElement("Path", this.msxmlOutputFilePath);
            gridComponentXMLUtility.appendElement("Format", (this.wordML2010Format ? "WORD2010" : "WORD"));
            gridComponentXMLUtility.closeElement("WordML");
          }
        }
    
        if (originalStyle)
          gridComponentXMLUtility.closeElement("OriginalStyle");
        else
          gridComponentXMLUtility.closeElement("Style");    
      }
  }
    catch (Exception e)
    {
      // Any failure while building is logged and rethrown as VermilionFatalException with code 10,
      // keeping the cause.
      log.error("Error in GridComponent.getXML: " + e.toString(),e);
      throw new VermilionFatalException("Error in GridComponent.getXML: " + e.toString(),10,e);
    }
    finally
    {
      if (outBuf != null)
      {
        try
        {
           outBuf.close();
        }
        catch (IOException ioe)
        {
        }
      }
    }

    // The utility's appender is the last buffer set, the outer Style or OriginalStyle buffer or
    // the short Excel one.
    return gridComponentXMLUtility.getXmlAppender();
  }

  /**
   * Chooses a helper by outputFormat, which must be set: EXCEL or EXCEL2010 for Excel, HTML for
   * HTML, anything else for Word. The helper receives this component, builds the output, and its
   * file path is kept for getXML to embed. The Word 2010 flag is stored only on the Word branch.
   */
  public void createMSXML(Locale componentLocale, Locale outputLocale, boolean wordML2010Format) throws VermilionFatalException
  {
    if (outputFormat.equalsIgnoreCase("EXCEL") || outputFormat.equalsIgnoreCase("EXCEL2010"))
    {    
      GridExcelMLHelper excelMLHelper = new GridExcelMLHelper(this.tid, this, componentLocale, outputLocale, tenancyCode);
      excelMLHelper.appendGridExcelML();
      this.msxmlOutputFilePath = excelMLHelper.getOutputFilePath();
    }
    else if (outputFormat.equalsIgnoreCase("HTML"))
    {
      GridHTMLHelper gridHTMLHelper = new GridHTMLHelper(this.tid, this, componentLocale, outputLocale, tenancyCode);
      gridHTMLHelper.appendGridHTML();
      this.msxmlOutputFilePath = gridHTMLHelper.getOutputFilePath();
    }
    else
    {
      GridWordMLHelper gridWordMLHelper = new GridWordMLHelper(this.tid, this, componentLocale, outputLocale, wordML2010Format, tenancyCode);
      gridWordMLHelper.appendGridWordML();
      this.msxmlOutputFilePath = gridWordMLHelper.getOutputFilePath();
      this.wordML2010Format = wordML2010Format;
    }
  }
  
  /**
   * Rebuilds all four maps so rows, columns and groups are numbered 1..n in their old order, and
   * replaces the element list with a new one that receives the sections and every re-stored row, column, cell and
   * group; existing non-zero sequence numbers are kept. Cells are paired by position: the n-th old
   * row map fills new row n, its cells taking columns 1, 2, 3 in order. Cells beyond the column
   * count and row maps beyond the row count are left out, and gaps get blank cells. Example: rows
   * keyed 2 and 7 become 1 and 2.
   */
  public void renumberGrid()
  {
	TreeMap<Integer, GridRow> oldRows = gridRows;
	TreeMap<Integer, GridColumn> oldCols = gridColumns;
	TreeMap<Integer, TreeMap<Integer, GridCell>> oldCellMap = this.gridCellMap;
	TreeMap<Integer, GridGroup> oldGroups = gridGroups;

	// The new maps exist before re-adding, so the set calls never see the old entries.
	gridRows = new TreeMap<Integer, GridRow>();
	gridColumns = new TreeMap<Integer, GridColumn>();
	gridCellMap = new TreeMap<Integer, TreeMap<Integer, GridCell>>();
	gridGroups = new TreeMap<Integer, GridGroup>();
	elements =  new ArrayList<GridComponentElement>();
	addComponentElement(gridSettings);
	addComponentElement(precedingHeading);
	addComponentElement(pagination);
	addComponentElement(noData);
	addComponentElement(caption);

	GridRow gridRow;
	Iterator<GridRow> renumRowsIt = oldRows.values().iterator();
	int newRowNum = 1;
	while(renumRowsIt.hasNext())
	{
	  gridRow = renumRowsIt.next();
	  setGridRow(newRowNum, gridRow);
	  newRowNum++;
	}

	GridColumn gridColumn;
	Iterator<GridColumn> renumColsIt = oldCols.values().iterator();
	int newColNum = 1;
	while(renumColsIt.hasNext())
	{
	  gridColumn = renumColsIt.next();
	  setGridColumn(newColNum, gridColumn);
	  newColNum++;
	}

	GridCell gridCell;
	Iterator<TreeMap<Integer, GridCell>> renumRowCellsIt = oldCellMap.values().iterator();
	newRowNum = 1;
	newColNum = 1;
	// Pairs old row maps with new row numbers; the column counter restarts for each row.
	while (renumRowCellsIt.hasNext() && (newRowNum <= this.gridRows.size()))
	{
	  Iterator<GridCell> renumCellsIt = renumRowCellsIt.next().values().iterator();
	  while(renumCellsIt.hasNext() && (newColNum <= this.gridColumns.size()))
	  {
		gridCell = renumCellsIt.next();
		setGridCell(newRowNum, newColNum, gridCell);
		newColNum++;
	  }
	  // Pads a short row with blank cells up to the column count.
	  while (newColNum <= this.gridColumns.size())
	  {
	  	setGridCell(newRowNum, newColNum, new GridCell());
	  	newColNum++;
	  }
	  newRowNum++;
	  newColNum = 1;
	}
	// Rows with no old cell map get a full row of blank cells.
	while (newRowNum <= this.gridRows.size())
	{
	  while (newColNum <= this.gridColumns.size())
	  {
		setGridCell(newRowNum, newColNum, new GridCell());
		newColNum++;
	  }
	  newRowNum++;
	  newColNum = 1;
	}
	GridGroup gridGroup;
	Iterator<GridGroup> renumGroupsIt = oldGroups.values().iterator();
	int newLevel = 1;
	while(renumGroupsIt.hasNext())
	{
	  gridGroup = renumGroupsIt.next();
	  setGridGroup(newLevel, gridGroup);
	  newLevel++;
	}
  }

  /**
   * Copies each element's own sequence number into its reference number; getDifferences later
   * matches elements against a style grid by that reference.
   */
  public void setRefSeqNos()
  {
    GridComponentElement comp;
	Iterator<GridComponentElement> compIt = this.getComponentElements().iterator();
    while (compIt.hasNext())
    {
      comp = compIt.next();
      comp.setRefSeqNo(comp.getSeqNo());
    }
  }

  /**
   * Renumbers every element: zeroing the number makes setComponentElementSeqNo hand out maxSeqNo +
   * 1. maxSeqNo is not lowered first, so numbering continues above the old maximum. Example:
   * maximum 10 and three elements give 11, 12 and 13.
   */
  public void resetSeqNos()
  {
	GridComponentElement comp;
	Iterator<GridComponentElement> compIt = this.getComponentElements().iterator();
	while (compIt.hasNext())
	{
	  comp = compIt.next();
	  comp.setSeqNo(0);
	  setComponentElementSeqNo(comp);
	}
  }
  
  /**
   * A zero number becomes maxSeqNo + 1; either way maxSeqNo is raised to cover the element's
   * number.
   */
  private void setComponentElementSeqNo(GridComponentElement element)
  {
    if (element.getSeqNo() == 0)
	  element.setSeqNo(this.getMaxSequenceNumber() + 1);
	setMaxSequenceNumber(element.getSeqNo());
  }

  /**
   * Walks elements in registration order; the first holder of a number keeps it and each later
   * duplicate gets maxSeqNo + 1. Example: numbers 4, 7, 4 with maximum 7 become 4, 7, 8.
   */
  public void correctDupSeqNos()
  {
    ArrayList<Integer> seqNos = new ArrayList<Integer>();
	GridComponentElement comp;
	Iterator<GridComponentElement> compIt = this.getComponentElements().iterator();
    while (compIt.hasNext())
    {
      comp = compIt.next();
      if (seqNos.contains(comp.getSeqNo()))
      {
    	int newSeqNo = this.getMaxSequenceNumber() + 1;
    	log.info("GridComponent: SeqNo " + comp.getSeqNo() + " has been duplicated. Updating element seqNo to " + newSeqNo + ".");
        comp.setSeqNo(newSeqNo);
        setMaxSequenceNumber(comp.getSeqNo());
      }
      seqNos.add(Integer.valueOf(comp.getSeqNo()));
    }
  }

  /**
   * Builds an independent copy: identifiers, names and language codes are copied, while each
   * section, row, column, cell and group is deep-cloned, put under the same key and registered in
   * the copy's element list. Clones keep their sequence numbers unless they report 0. The MS XML
   * flag, output format, output path, Word flag and tenancy code are not copied.
   */
  public GridComponent deepClone()
  {
	GridComponent newGridComponent = new GridComponent();
    newGridComponent.tid = this.tid;
    newGridComponent.compDefinitionId = this.compDefinitionId;
    newGridComponent.styleDefinitionId = this.styleDefinitionId;
    newGridComponent.widgetId = this.widgetId;
    newGridComponent.compName = this.compName;
    newGridComponent.compDefnName = this.compDefnName;
    newGridComponent.compDefnCode = this.compDefnCode;
    newGridComponent.compLanguageCd = this.compLanguageCd;
	newGridComponent.outputLanguageCd = this.outputLanguageCd;
	if (newGridComponent.elements == null)
	{
	  newGridComponent.elements = new ArrayList<GridComponentElement>(this.elements.size());
	}
	
    if (this.gridSettings != null)
	{
      GridSettings newGridSettings = this.gridSettings.deepClone();
      newGridComponent.gridSettings = newGridSettings;
      newGridComponent.addComponentElement(newGridSettings);
	}
    
	if (this.precedingHeading != null)
	{
      GridPrecedingHeading newPrecedingHeading = this.precedingHeading.deepClone();
      newGridComponent.precedingHeading = newPrecedingHeading;
      newGridComponent.addComponentElement(newPrecedingHeading);
	}

    if (this.gridRows != null)
    {
      newGridComponent.gridRows = new TreeMap<Integer, GridRow>();

      for (Integer key : this.gridRows.keySet())
      {
      GridRow newGridRow = this.gridRows.get(key).deepClone();
      newGridComponent.gridRows.put(new Integer(key.intValue()), newGridRow);
      newGridComponent.addComponentElement(newGridRow);
      }
    }

    if (this.gridColumns != null)
    {
      newGridComponent.gridColumns = new TreeMap<Integer, GridColumn>();

      for (Integer key : this.gridColumns.keySet())
      {
      GridColumn newGridColumn = this.gridColumns.get(key).deepClone();
      newGridComponent.gridColumns.put(new Integer(key.intValue()), newGridColumn);
      newGridComponent.addComponentElement(newGridColumn);
      }
    }

    if (this.gridCellMap != null)
    {
    newGridComponent.gridCellMap = new TreeMap<Integer, TreeMap<Integer, GridCell>>();

    for (Integer key : this.gridCellMap.keySet())
    {
      TreeMap<Integer, GridCell> nestedMap = this.gridCellMap.get(key);
      if (nestedMap == null)
      {
        // A null inner map is carried over as null.
        newGridComponent.gridCellMap.put(new Integer(key.intValue()), null);
      }
      else
      {
        TreeMap<Integer, GridCell> newNestedMap = new TreeMap<Integer, GridCell>();
        for (Integer nestedKey : nestedMap.keySet())
        {
          GridCell newGridCell = nestedMap.get(nestedKey).deepClone();
          newNestedMap.put(new Integer(nestedKey.intValue()), newGridCell);
          newGridComponent.addComponentElement(newGridCell);
        }
        newGridComponent.gridCellMap.put(new Integer(key.intValue()), newNestedMap);
      }
    }
    }

	if (this.gridGroups != null)
	{
      newGridComponent.gridGroups = new TreeMap<Integer, GridGroup>();
	  
      for (Integer key : this.gridGroups.keySet())
      {
        GridGroup newGridGroup = this.gridGroups.get(key).deepClone();
        newGridComponent.gridGroups.put(new Integer(key.intValue()), newGridGroup);
        newGridComponent.addComponentElement(newGridGroup);
      }
      	
    }
	
	if (this.pagination != null)
	{
      GridPagination newGridPagination = this.pagination.deepClone();
      newGridComponent.pagination = newGridPagination;
      newGridComponent.addComponentElement(newGridPagination);
	}
	
	if (this.noData != null)
	{
      GridNoData newGridNoData = this.noData.deepClone();
      newGridComponent.noData = newGridNoData;
      newGridComponent.addComponentElement(newGridNoData);
	}

	if (this.caption != null)
	{
      GridCaption newGridCaption = this.caption.deepClone();
      newGridComponent.caption = newGridCaption;
      newGridComponent.addComponentElement(newGridCaption);
	}

    // Assigned directly, overriding whatever registration raised it to, so the copy holds the
    // source's maximum.
    newGridComponent.maxSeqNo = this.maxSeqNo;
    // The cursor is copied through the setters, which clamp it against the copy's counts.
    newGridComponent.setCurrentColNum(this.getCurrentColNum());
	newGridComponent.setCurrentGroupNum(this.getCurrentGroupNum());
	newGridComponent.setCurrentRowNum(this.getCurrentRowNum());
    
    return newGridComponent;
  }

  /**
   * A cell may extend from its column to the last one: with 6 columns, a cell in column 4 can span
   * at most 6 - 4 + 1 = 3.
   */
  public int getMaxColSpan(int iRowNum, int iColNum)
  {
    //Should be possible to extend cell across to last column
	int iMaxColSpan = this.getGridColumns().size() - iColNum + 1;
	return iMaxColSpan;
  }
  
  /**
   * A cell may extend down to, but not into, the next section. Example: data rows 3-5 and a total
   * at 6: row 4 can span 6 - 4 = 2. With no later section the bound is getRowCount() + 1, reaching
   * the last row.
   */
  public int getMaxRowSpan(int iRowNum, int iColNum)
  {
	String strRowType = this.getGridRow(iRowNum).getRowType();
    int iCurrGrpLevel = this.getGridRow(iRowNum).getGroupLevel();
	int iNextRowTypeNum = this.getFirstRowNumOfNextRowType(strRowType, iCurrGrpLevel);
	int iMaxRowSpan = iNextRowTypeNum - iRowNum; 
	return iMaxRowSpan;
  }
  
  /**
   * True while the cell's current column span is below getMaxColSpan; the cell must exist.
   */
  public boolean isIncreaseColSpanValid(int iRowNum, int iColNum)
  {
    boolean canIncreaseColSpan = false;
	  
	// maximum column span available
	int iColSpan = this.getGridCell(iRowNum,iColNum).getCellColSpan();
	int iMaxColSpan = this.getMaxColSpan(iRowNum, iColNum);
	  
    if (iMaxColSpan > iColSpan)
    {
      canIncreaseColSpan = true;
    }
	  
	return canIncreaseColSpan;
  }
  
  /**
   * Same test for row spans against getMaxRowSpan; the cell must exist.
   */
  public boolean isIncreaseRowSpanValid(int iRowNum, int iColNum)
  {
	boolean canIncreaseRowSpan = false;
		  
	// maximum row span available
	int iRowSpan = this.getGridCell(iRowNum,iColNum).getCellRowSpan();
	int iMaxRowSpan = this.getMaxRowSpan(iRowNum, iColNum);
	  
	if (iMaxRowSpan > iRowSpan)
	{
	  canIncreaseRowSpan = true;
	}
		  
	return canIncreaseRowSpan;
  }
  
  /**
   * Pushes the flag into every registered element.
   */
  public void setUseULStyleFlags(boolean val)
  {
	GridComponentElement elem;
	Iterator<GridComponentElement> elementIt = this.getComponentElements().iterator();
    while (elementIt.hasNext())
    {
      elem = elementIt.next();
      elem.setUseULStyleFlags(val);
    }
  }
  
  /**
   * Stops at the first element reporting a change.
   */
  public boolean changesFromULValueExist(int iRefStyleDefnDefltFlg)
  {
    boolean changesExist = false;
    GridComponentElement elem;
    Iterator<GridComponentElement> elementIt = this.getComponentElements().iterator();
    while (elementIt.hasNext())
    {
      elem = elementIt.next();
      if (elem.changesFromULValueExist(iRefStyleDefnDefltFlg))
      {
        changesExist = true;
    	break;
      }
    }

    return changesExist;
  }
  
  /**
   * Empty string when no cell sits at the cursor.
   */
  public String getAttributesString()
  {
	  String attributes = ""; // GridComponent get the attributes of the current cursor cell
	  

	  GridCell cell = this.getCurrentGridCell();
	  
	  if (cell != null) 
	  {
		  attributes = cell.getAttributesString();	  
	  } 
	  
	  return attributes;
  }
  
  public int getMaxSequenceNumber()
  {
    return maxSeqNo;
  }

  /**
   * Only raises; a lower value leaves maxSeqNo unchanged.
   */
  public void setMaxSequenceNumber(int seqNo)
  {
	if (seqNo > maxSeqNo)
	  maxSeqNo = seqNo;
  }
  
  /**
   * Case-insensitive comparison, so a change of case alone converts nothing. Each registered
   * element converts its own values from the old unit to the new one; the settings' unit is
   * written last, and is written even when it differed only in case.
   */
  public void changeMeasurementUnit(String newMeasurementUnit)
  {
    String oldMeasurementUnit = this.getGridSettings().getGridUnitOfMeasure();
    
    if (!newMeasurementUnit.equalsIgnoreCase(oldMeasurementUnit))
    {
  	  Iterator<GridComponentElement> itElements = this.getComponentElements().iterator();
      while (itElements.hasNext())
      {
        itElements.next().changeMeasurementUnit(oldMeasurementUnit, newMeasurementUnit);
      }
    }

  	this.getGridSettings().setGridUnitOfMeasure(newMeasurementUnit);
  }

  public boolean isGridWidthLessThanColumns()
  {
	// Number of decimal places can be > 2 when converted from imperial to SI. Need to format to avoid floating point and similar comparison errors.	  
    String strMeasurementUnit = this.getGridSettings().getGridUnitOfMeasure();
    // Both values are formatted with the English locale and the grid's unit before parsing, so
    // they are rounded alike before the comparison.
    double dGridWidth = Double.parseDouble(VRMUtility.formatMeasurement("en", strMeasurementUnit,this.getGridSettings().getGridWidth()));
    double dTotalColumn = Double.parseDouble(VRMUtility.formatMeasurement("en", strMeasurementUnit,this.getColumnFixedWidthTotal()));
	  
    return (dGridWidth < dTotalColumn);
  }
  
  /**
   * Auto-width columns contribute nothing; only fixed widths are summed.
   */
  public double getColumnFixedWidthTotal()
  {
    double colWidthTotal = 0.0F;
    
    Iterator<GridColumn> itColumns = this.getGridColumns().iterator();
    while (itColumns.hasNext())
    {
      GridColumn gridColumn = itColumns.next();
      if (!gridColumn.getColAutoWidth())
      {
        colWidthTotal += gridColumn.getColWidthFixed();
      }
    }
    
    return colWidthTotal;
  }

  /**
   * For given grid, returns the row number of the first "Data" row. Returns zero if the grid contains no data rows.
   * @return int
   */
  public int getFirstDataRowNumber()
  {
	int result = 0;
	
	Iterator<GridRow> it = this.getGridRows().iterator();
	GridRow row;
	String rowType;

	while (it.hasNext())
	{
      row = it.next();
      rowType = row.getRowType();
      // Rows come in row-number order, so the first Data row met is the lowest-numbered one.
      if (rowType.equals(GridComponent.DATA_ROWTYPE))
      {
	    result = row.getRowNum();
	    return result;
      }
	}
	
	return result;
  }
  
  public void setCompLanguageCd(String compLanguageCd)
  {
    this.compLanguageCd = compLanguageCd;
  }
  
  public String getCompLanguageCd()
  {
    return compLanguageCd;
  }
  
  public void setOutputLanguageCd(String outputLanguageCd)
  {
    this.outputLanguageCd = outputLanguageCd;
  }
  
  public String getOutputLanguageCd()
  {
    return outputLanguageCd;
  }

  public String getCompName()
  {
    return compName;
  }
  
  public void setCompName(String compName)
  {
    this.compName = compName;
  }
  
  public String getCompDefnName()
  {
    return compDefnName;
  }
  
  public void setCompDefnName(String compDefnName)
  {
    this.compDefnName = compDefnName;
  }
  
  public String getCompDefnCode()
  {
    return compDefnCode;
  }  

  public void setCompDefnCode(String compDefnCode)
  {
    this.compDefnCode = compDefnCode;
  }  

  public boolean isIncludeMSXML()
  {
    return includeMSXML;
  }
  
  public void setIncludeMSXML(boolean includeMSXML)
  {
    this.includeMSXML = includeMSXML;
  }
  
  public String getOutputFormat()
  {
    return outputFormat;
  }
  
  public void setOutputFormat(String outputFormat)
  {
    this.outputFormat = outputFormat;
  }
  
  public String getTenancyCode()
  {
    return tenancyCode;
  }
  
  public void setTenancyCode(String tenancyCode)
  {
    this.tenancyCode = tenancyCode;
  } 
  
  /**
   * Compares this grid against style and orig, each child reporting into differences. Sections are
   * compared directly. Rows per type, columns, cells and groups are matched by reference number:
   * an element's refSeqNo is looked up among the style grid's sequence numbers and among orig's
   * reference numbers, and each reference number is handled once. Labels give 1-based positions
   * such as Column 3 or Level 2. The caption is compared only when allDifferences is set or
   * nothing has been found so far.
   */
  public void getDifferences(List<CompImpactDiffData> differences, GridComponent style, String userUnit, boolean allDifferences, boolean sameNotInherited, GridComponent orig, boolean linkedToStyle)
  {
    List<GridRow> unmodifiableGridRowList = null;  
    List<GridCell> unmodifiableGridCellsList = null; 
	List<GridColumn> unmodifiableGridColumnList = null;
	// Reference numbers already handled; it is not cleared between row types, so a number seen in
	// one type is skipped in later ones.
	ArrayList<Integer> refSequenceList = new ArrayList<Integer>();
	ArrayList<GridRow> gridRowList = new ArrayList<GridRow>();
	ArrayList<GridColumn> gridColumnList = new ArrayList<GridColumn>();
	ArrayList<GridCell> gridCellsList = new ArrayList<GridCell>();
    
	//Preceding Heading
	this.precedingHeading.getDifferences(differences, style.getPrecedingHeading(), GridComponent.TYPE, userUnit, allDifferences, sameNotInherited, orig.getPrecedingHeading());
	//Grid Settings
	this.gridSettings.getDifferences(differences, style.getGridSettings(), GridComponent.TYPE, userUnit, allDifferences, sameNotInherited, orig.getGridSettings());
	//Grid Rows
	for(String rowType: ROW_TYPE_LIST)
	{
		unmodifiableGridRowList = this.getGridRows(rowType);
		for (GridRow gridRow : unmodifiableGridRowList)
		{
			gridRowList.add(gridRow);
		}
		
		// Lowest sequence number first, so when rows share a reference number the one with the
		// lowest sequence number is compared.
		Collections.sort(gridRowList, new Comparator<GridRow>() {
	          @Override
	          public int compare(GridRow o1, GridRow o2) {
	            return o1.getSeqNo() - o2.getSeqNo();
	      }});
		
		 
		 outerloop:
		 for (GridRow gridRow : gridRowList)
		 {
			 // Only the first row with a given reference number is compared.
			 if (!refSequenceList.contains(gridRow.getRefSeqNo())) 
			 {
				 refSequenceList.add(gridRow.getRefSeqNo());
				 for (GridRow baseRow : style.getGridRows(rowType))
				 {
					 if(baseRow.getSeqNo() == gridRow.getRefSeqNo())
					 {
						 // Position within its own row type, so the label counts from the first
						 // row of that type.
						 int rowNumber = unmodifiableGridRowList.indexOf(gridRow);
						 String extraTabParam = gridRow.getRowTypeDescription() + " row "+ (++rowNumber);
						 for (GridRow origRow : orig.getGridRows(rowType))
						 {
							 if (origRow.getRefSeqNo() == gridRow.getRefSeqNo())
							 {	 
								 gridRow.getDifferences(differences, baseRow, GridComponent.TYPE, userUnit, allDifferences, extraTabParam, sameNotInherited, origRow);
								 // After the first matching orig row, the outer loop moves on to
								 // the next row.
								 continue outerloop;
							 }
						 }
					 }
				 }
			 }
		 }
		 // The working list is refilled for each row type.
		 gridRowList.clear();
	}
	
	//Grid Columns
	refSequenceList.clear();
	unmodifiableGridColumnList = this.getGridColumns();
    for (GridColumn gridColumn : unmodifiableGridColumnList)
	{
      gridColumnList.add(gridColumn);
	}
  
    Collections.sort(gridColumnList, new Comparator<GridColumn>() {
      @Override
      public int compare(GridColumn o1, GridColumn o2) {
        return o1.getSeqNo() - o2.getSeqNo();
    }});
		
  	outerloop:
  	for (GridColumn gridColumn : gridColumnList)
  	{
  		if (!refSequenceList.contains(gridColumn.getRefSeqNo())) 
  		{
  			refSequenceList.add(gridColumn.getRefSeqNo());
  			for (GridColumn baseColumn : style.getGridColumns())
  			{
  				if(baseColumn.getSeqNo() == gridColumn.getRefSeqNo())
  				{
  					// 1-based position among all columns.
  					int columnNumber = unmodifiableGridColumnList.indexOf(gridColumn);
  					String extraTabParam = "Column " + (++columnNumber);
  					for (GridColumn origColumn : orig.getGridColumns())
  					{
  						if (origColumn.getRefSeqNo() == gridColumn.getRefSeqNo())
  						{	 
  							gridColumn.getDifferences(differences, baseColumn, GridComponent.TYPE, userUnit, allDifferences, extraTabParam, sameNotInherited, origColumn);
  							continue outerloop;
  						}
  					}
  				}
  			}
  		}
  	}
  	
	//Grid Cells
  	refSequenceList.clear();
    unmodifiableGridCellsList = this.getGridCells();  
  	for (GridCell gridCell : unmodifiableGridCellsList)
    {
  	  gridCellsList.add(gridCell);
    }
    
	Collections.sort(gridCellsList, new Comparator<GridCell>() {
		@Override
		public int compare(GridCell o1, GridCell o2) {
			return o1.getSeqNo() - o2.getSeqNo();
	}});
    
 	// Cells follow the same reference-number rule; the label comes from locating the cell's row
 	// within its type, and for group rows within its level, then its column.
 	for (GridCell gridCell : gridCellsList)
 	{
 		 if (!refSequenceList.contains(gridCell.getRefSeqNo())) 
		 {
			 refSequenceList.add(gridCell.getRefSeqNo());
			 for (GridCell baseCell : style.getGridCells())
			 {
				 if(baseCell.getSeqNo() == gridCell.getRefSeqNo())
				 {
			    	String extraTabParam = "";
			    	GridCell origCell = gridCell;
			    	for (GridCell origGridCell : orig.getGridCells())
			    	{
			    		if (origGridCell.getRefSeqNo() == gridCell.getRefSeqNo())
			    		{
			    			origCell = origGridCell;
			    			break;
			    		}
			    	}
					 
				    for (String rowType: GridComponent.ROW_TYPE_LIST)
			  		{
						 if (!rowType.equals(GridComponent.GROUP_HEADER_ROWTYPE)&&!rowType.equals(GridComponent.GROUP_TOTAL_ROWTYPE)){
								 unmodifiableGridRowList = this.getGridRows(rowType);
								 for (GridRow gridRow : unmodifiableGridRowList)
								 {
									 for (GridColumn gridColumn : unmodifiableGridColumnList)
									 {
										 if (gridRow.getRowNum() == gridCell.getRowNum() && gridColumn.getColNum() == gridCell.getColNum())
										 {
									    	int rowNumber = unmodifiableGridRowList.indexOf(gridRow);
									  		extraTabParam = gridRow.getRowTypeDescription() + " row " + (++rowNumber);
									  		
									  		int columnNumber = unmodifiableGridColumnList.indexOf(gridColumn);
									  		extraTabParam += "/Column " + (++columnNumber);
									  		gridCell.getDifferences(differences, baseCell, GridComponent.TYPE, userUnit, allDifferences, extraTabParam, sameNotInherited, origCell, linkedToStyle);
									  		
									  		break;
										 }
									 }
								 }
						 }
						 else 
						 { 
							 // Group rows are numbered within each level, so the label counts only
							 // rows of that level.
							 for (GridGroup gridGroup : this.getGridGroups())
							 {
								 unmodifiableGridRowList = this.getGridRows(rowType, gridGroup.getGroupLevel());
        				 
								 for (GridRow gridRow : unmodifiableGridRowList)
								 {
	        					 
									 if (gridRow.getRowNum() == gridCell.getRowNum())
									 {
										 int rowNumber = unmodifiableGridRowList.indexOf(gridRow);
										 extraTabParam = gridRow.getRowTypeDescription() + " row " + (++rowNumber);
									    
										 for (GridColumn gridColumn : unmodifiableGridColumnList)
										 {
	        							 
											 if (gridColumn.getColNum() == gridCell.getColNum())
											 {
												 int columnNumber = unmodifiableGridColumnList.indexOf(gridColumn);
												 extraTabParam +=  "/Column "+ (++columnNumber);
												 gridCell.getDifferences(differences, baseCell, GridComponent.TYPE, userUnit, allDifferences, extraTabParam, sameNotInherited, origCell, linkedToStyle);
												 break;
											 }
										 }
									 }
								 }
							 }
						}
					}
				}
			}	 
		 }
	 }
  
 	//Groups
 	refSequenceList.clear();
 	// Groups are visited by level; unlike rows and columns there is no early exit, so each orig
 	// group with a matching reference number triggers a comparison.
 	for (GridGroup gridGroup : this.getGridGroups())
 	{
 		if (!refSequenceList.contains(gridGroup.getRefSeqNo())) 
 		{
 			refSequenceList.add(gridGroup.getRefSeqNo());
 			for (GridGroup baseGridGroup : style.getGridGroups())
 			{
 				if(baseGridGroup.getSeqNo() == gridGroup.getRefSeqNo())
 				{
 					String extraTabParam = "Level " + gridGroup.getGroupLevel();
 					for (GridGroup origGridGroup : orig.getGridGroups())
 					{
 						if (origGridGroup.getRefSeqNo() == gridGroup.getRefSeqNo())
 						{
 							gridGroup.getDifferences(differences, baseGridGroup, GridComponent.TYPE, userUnit, allDifferences, extraTabParam, gridGroup.getGroupLevel(), sameNotInherited, origGridGroup);
 						}
 					}
 				}
 			}
 		}
 	}
   
	//Pagination
	this.pagination.getDifferences(differences, style.getPagination(), GridComponent.TYPE, userUnit, allDifferences, sameNotInherited, orig.getPagination());
	//No Data
	this.noData.getDifferences(differences, style.getNoData(), GridComponent.TYPE, userUnit, allDifferences, sameNotInherited, orig.getNoData());
	//Caption
	if (allDifferences || differences.size() == 0)
	{	
	  this.caption.getDifferences(differences, style.getCaption(), GridComponent.TYPE, userUnit, allDifferences, sameNotInherited, orig.getCaption());
	}
  }
}
