/*
 * Grid component helpers on top of ComponentUtility's field expansion. getCompMode lays an
 * underlying style grid under a component grid: every element whose useUlStyle flags are set
 * takes those values from the style element it refers to (sections one to one, rows, columns,
 * cells and groups by reference number). getRepCompMode does this twice, style into component and
 * component into report component. createGridStyleDataColumns fits a style grid to the columns of
 * a preview data set, and mergeGridStyleWithData expands a grid style over a data set: the records
 * are sorted by the grid's data order, limited, grouped by the grid groups, and each header, group
 * header, data, group total and total row of the style is written out once per place it applies,
 * with the cell values expanded for that record or group (value formats and repeat counts are left
 * to the output helpers). createOverrideRSTDataSet reads a component's overridden result set values
 * into a data set, and setGroupColumns and setGroupAggregates set a grid's group columns and group
 * total functions before a merge.
 */
package com.tordanor.vrs3.reportdefinition.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.reportdefinition.biz.data.GridDataOrderColumn;
import com.tordanor.vrs3.reportdefinition.biz.data.ComponentDataColumn;
import com.tordanor.vrs3.reportdefinition.biz.data.ComponentDataRecord;
import com.tordanor.vrs3.reportdefinition.biz.data.ComponentDataSet;
import com.tordanor.vrs3.reportdefinition.biz.data.DSTInstanceDataSet;
import com.tordanor.vrs3.reportdefinition.biz.data.GridCell;
import com.tordanor.vrs3.reportdefinition.biz.data.GridColumn;
import com.tordanor.vrs3.reportdefinition.biz.data.GridComponent;
import com.tordanor.vrs3.reportdefinition.biz.data.GridComponentElement;
import com.tordanor.vrs3.reportdefinition.biz.data.GridGroup;
import com.tordanor.vrs3.reportdefinition.biz.data.GridRow;
import com.tordanor.vrs3.reportdefinition.biz.data.GridSettings;
import com.tordanor.vrs3.rg2.ejb3.dto.RGInputDTO;
import com.tordanor.vrs3.rg2.model.data.Data;
import com.tordanor.vrs3.rg2.model.data.DataXML;
import com.tordanor.vrs3.rg2.model.style.Report;
import com.tordanor.vrs3.rg2.util.GridDataGroupComparator;
import com.tordanor.vrs3.rg2.util.GridDataRowComparator;
import com.tordanor.vrs3.rg2.util.GridGroupDataSet;
import com.tordanor.vrs3.rg2.util.MultilingualDateDecimalFormat;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.xpath.XPath;

public class GridUtility extends ComponentUtility {

	private static Log log = LogFactory.getLog(GridUtility.class);

	/** Group condition values, as the grid group settings hold them. */
	private static final String CONDITION_NEVER = "Never";
	private static final String CONDITION_MORE_THAN = "When more than";
	private static final String CONDITION_LESS_THAN = "When less than";
	private static final String LIMIT_ALL_ROWS = "all rows";

	/** Group level the field expansion uses for data rows: the innermost group. */
	private static final int DATA_ROW_GROUP_LEVEL = 99;

	public GridUtility() {
		super();
	}

	public GridUtility(long componentId, String componentName, RGInputDTO rgInputDTO, Report report, DataXML dataXML) {
		super(componentId, componentName, rgInputDTO, report, dataXML);
	}

	/**
	 * Applies the underlying style grid to the component grid, both in the given unit, and returns
	 * the component grid. Without a style the component is returned as it is.
	 */
	public static GridComponent getCompMode(GridComponent comp, GridComponent ulStyle, String unit)
			throws VermilionFatalException {
		if (comp == null || ulStyle == null) {
			return comp;
		}
		comp.changeMeasurementUnit(unit);
		ulStyle.changeMeasurementUnit(unit);

		comp.getGridSettings().applyULStyle(ulStyle.getGridSettings());
		comp.getPrecedingHeading().applyULStyle(ulStyle.getPrecedingHeading());
		comp.getPagination().applyULStyle(ulStyle.getPagination());
		comp.getNoData().applyULStyle(ulStyle.getNoData());
		comp.getCaption().applyULStyle(ulStyle.getCaption());

		applyByReference(comp.getGridRows(), ulStyle.getGridRows());
		applyByReference(comp.getGridColumns(), ulStyle.getGridColumns());
		applyByReference(comp.getGridCells(), ulStyle.getGridCells());
		applyByReference(comp.getGridGroups(), ulStyle.getGridGroups());

		return comp;
	}

	/**
	 * Applies the underlying style to the component, then the result to the report component, and
	 * returns the report component.
	 */
	public static GridComponent getRepCompMode(GridComponent repComp, GridComponent comp, GridComponent ulStyle, String unit)
			throws VermilionFatalException {
		return getCompMode(repComp, getCompMode(comp, ulStyle, unit), unit);
	}

	/**
	 * Each element takes its underlying style from the style element whose sequence number is the
	 * element's reference number.
	 */
	private static void applyByReference(List<? extends GridComponentElement> elements,
			List<? extends GridComponentElement> styleElements) throws VermilionFatalException {
		Map<Integer, GridComponentElement> styleBySeqNo = new LinkedHashMap<Integer, GridComponentElement>();
		for (GridComponentElement styleElement : styleElements) {
			styleBySeqNo.put(styleElement.getSeqNo(), styleElement);
		}
		for (GridComponentElement element : elements) {
			GridComponentElement styleElement = styleBySeqNo.get(element.getRefSeqNo());
			if (styleElement != null) {
				element.applyULStyle(styleElement);
			}
		}
	}

	/**
	 * Fits the grid's columns to the columns of the preview data: one grid column per data column
	 * (copies of the last column are added, surplus columns removed), header cells showing the
	 * column names and data cells the column values.
	 */
	public GridComponent createGridStyleDataColumns(int tid, GridComponent gridComponent, Data data) {
		if (gridComponent == null || data == null || data.getComponentDataSet() == null) {
			return gridComponent;
		}
		List<String> columnNames = data.getComponentDataSet().getDataColumnNames();
		int columnCount = columnNames.size();
		if (columnCount == 0 || gridComponent.getColumnCount() == 0) {
			return gridComponent;
		}
		log.debug("Fitting grid style of tid " + tid + " to " + columnCount + " data columns");

		while (gridComponent.getColumnCount() < columnCount) {
			gridComponent.duplicateGridColumn(gridComponent.getColumnCount());
		}
		while (gridComponent.getColumnCount() > columnCount) {
			gridComponent.removeGridColumn(gridComponent.getColumnCount());
		}

		for (GridRow gridRow : gridComponent.getGridRows()) {
			String rowType = gridRow.getRowType();
			for (int colNum = 1; colNum <= columnCount; colNum++) {
				GridCell gridCell = gridComponent.getGridCell(gridRow.getRowNum(), colNum);
				if (gridCell == null) {
					continue;
				}
				String columnName = columnNames.get(colNum - 1);
				if (GridComponent.HEADER_ROWTYPE.equals(rowType)) {
					gridCell.setCellValue(columnName);
				} else if (GridComponent.DATA_ROWTYPE.equals(rowType)) {
					gridCell.setCellValue("$" + columnName + "$");
				}
			}
		}
		return gridComponent;
	}

	/**
	 * Expands the grid style over the data set and returns the expanded grid. The style's
	 * sections, columns and groups are kept; its rows are written out as the data requires, each
	 * carrying its record (data rows) or group item number (group rows) and each cell its expanded
	 * value.
	 */
	public GridComponent mergeGridStyleWithData(int tid, int userId, GridComponent gridComponent, ComponentDataSet dataSet,
			String outputFormat, Locale componentLocale, Locale outputLocale) {
		if (gridComponent == null || dataSet == null) {
			return gridComponent;
		}
		log.debug("Merging grid style with data for tid " + tid + ", user " + userId + ", output format " + outputFormat);

		List<GridGroup> groups = gridComponent.getGridGroups();
		List<ComponentDataRecord> records = orderRecords(dataSet, gridComponent.getGridSettings(), groups);

		GridMerge merge = new GridMerge(tid, gridComponent, dataSet, records, groups, componentLocale, outputLocale);

		merge.writeRows(GridComponent.HEADER_ROWTYPE, 0, -1, null);

		ComponentDataRecord lastRecord = null;
		for (int recIndex = 0; recIndex < records.size(); recIndex++) {
			ComponentDataRecord record = records.get(recIndex);
			int changeLevel = 1;
			if (lastRecord != null) {
				changeLevel = groups.isEmpty() ? 0 : dataSet.getGroupChangeLevel(groups, record, lastRecord);
				if (changeLevel > 0) {
					merge.closeGroups(changeLevel, recIndex - 1);
				}
			}
			if (!groups.isEmpty() && changeLevel > 0) {
				merge.openGroups(changeLevel, recIndex);
			}
			merge.writeDataRows(recIndex, lastRecord == null ? 0 : changeLevel);
			lastRecord = record;
		}
		if (lastRecord != null && !groups.isEmpty()) {
			merge.closeGroups(1, records.size() - 1);
		}

		merge.writeRows(GridComponent.TOTAL_ROWTYPE, 0, -1, null);

		return merge.getMergedGrid();
	}

	/**
	 * Builds a data set from a component's overridden result set values as report generation
	 * reads them: the column types and names from the fields/field elements, one record per
	 * Record element whose children are the column values in order. columnNames, where given,
	 * name the columns in place of the field names (in order).
	 */
	public static ComponentDataSet createOverrideRSTDataSet(int tid, String overrideRSTValues, List<String> columnNames)
			throws VermilionFatalException {
		DSTInstanceDataSet dataSet = new DSTInstanceDataSet();
		if (overrideRSTValues == null || overrideRSTValues.trim().length() == 0) {
			return dataSet;
		}
		try {
			SAXBuilder builder = new SAXBuilder();
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Element root = builder.build(new StringReader(overrideRSTValues)).getRootElement();
			List<?> fields = XPath.selectNodes(root, "//fields/field");
			for (int i = 0; i < fields.size(); i++) {
				Element field = (Element) fields.get(i);
				String dataType = field.getAttributeValue("type");
				dataSet.addDataColumnType(dataType == null || dataType.length() == 0 ? ComponentDataSet.DATA_TYPE_STRING : dataType);
				dataSet.addDataColumnName(i < columnNames.size() ? columnNames.get(i) : field.getValue());
			}
			int recordId = 0;
			for (Object rec : XPath.selectNodes(root, "//Record")) {
				ComponentDataRecord record = new ComponentDataRecord(++recordId);
				dataSet.addDataRecord(record);
				List<?> values = ((Element) rec).getChildren();
				for (int i = 0; i < values.size(); i++) {
					String value = ((Element) values.get(i)).getValue().trim();
					String dataType = i < dataSet.getDataColumnTypes().size() ? dataSet.getDataColumnType(i) : null;
					ComponentDataColumn column = new ComponentDataColumn();
					if (value.length() > 0 && ComponentDataSet.DATA_TYPE_DATETIME.equalsIgnoreCase(dataType)) {
						column.setOriginalValue(value);
						column.setFormattedValue(MultilingualDateDecimalFormat.dateTimeConversion(tid, false, value, "en-gb", null));
					} else if (value.length() > 0 && (ComponentDataSet.DATA_TYPE_INTEGER.equalsIgnoreCase(dataType)
							|| ComponentDataSet.DATA_TYPE_DECIMAL.equalsIgnoreCase(dataType))) {
						column.setOriginalValue(value);
						column.setFormattedValue(MultilingualDateDecimalFormat.decimalConversion(tid, false, value, "en-gb", null));
					} else {
						column.setFormattedValue(value);
					}
					record.addDataColumn(column);
				}
			}
		} catch (Exception e) {
			throw new VermilionFatalException("Error reading the overridden result set values: " + e.getMessage(), 10, e);
		}
		return dataSet;
	}

	/**
	 * Groups the grid by the columns of groupColumns (group level to column names, ascending),
	 * replacing the group columns of the grid's group at each level; a level the grid lacks is
	 * added.
	 */
	public static void setGroupColumns(GridComponent gridComponent, Map<Integer, List<String>> groupColumns) {
		for (Map.Entry<Integer, List<String>> entry : groupColumns.entrySet()) {
			GridGroup group = gridComponent.getGridGroup(entry.getKey());
			if (group == null) {
				group = new GridGroup();
				gridComponent.setGridGroup(entry.getKey(), group);
			}
			group.removeGroupColumns();
			int seq = 0;
			for (String columnName : entry.getValue()) {
				GridDataOrderColumn column = new GridDataOrderColumn();
				column.setColumnName(columnName);
				column.setOrderDirection("Ascending");
				column.setOrderSeq(++seq);
				group.addGroupColumn(column);
			}
		}
	}

	/**
	 * Writes the aggregate of each column of aggregates (column name to function: sum, average,
	 * min, max, ...) into the group total rows: the cell in the grid column whose data cell shows
	 * the column gets /function($column$).
	 */
	public static void setGroupAggregates(GridComponent gridComponent, Map<String, String> aggregates) {
		for (GridCell dataCell : gridComponent.getGridCells()) {
			GridRow dataRow = gridComponent.getGridRow(dataCell.getRowNum());
			String value = dataCell.getCellValue();
			if (dataRow == null || !GridComponent.DATA_ROWTYPE.equals(dataRow.getRowType()) || value == null || value.length() <= 2
					|| !value.startsWith("$") || !value.endsWith("$") || !aggregates.containsKey(value.substring(1, value.length() - 1))) {
				continue;
			}
			String function = aggregates.get(value.substring(1, value.length() - 1));
			for (GridRow totalRow : gridComponent.getGridRows(GridComponent.GROUP_TOTAL_ROWTYPE)) {
				GridCell totalCell = gridComponent.getGridCell(totalRow.getRowNum(), dataCell.getColNum());
				if (totalCell != null) {
					totalCell.setCellValue("/" + function + "(" + value + ")");
				}
			}
		}
	}

	/**
	 * Copies the records, sorts them by the grid's data order, limits them as the grid settings
	 * say, and orders them group by group, numbering each record within its groups.
	 */
	private List<ComponentDataRecord> orderRecords(ComponentDataSet dataSet, GridSettings settings, List<GridGroup> groups) {
		List<ComponentDataRecord> records = new ArrayList<ComponentDataRecord>();
		for (ComponentDataRecord record : dataSet.getDataRecords()) {
			records.add(record.deepClone());
		}

		GridDataRowComparator rowComparator = new GridDataRowComparator(dataSet, false);
		rowComparator.addOrderColumns(settings.getGridDataOrderColumns());
		Collections.sort(records, rowComparator);

		String limitFlag = settings.getGridLimitDataFlag();
		int limit = settings.getGridLimitDataRecords();
		if (limitFlag != null && !limitFlag.equalsIgnoreCase(LIMIT_ALL_ROWS) && limit > 0 && limit < records.size()) {
			if (limitFlag.toLowerCase().startsWith("last")) {
				records = new ArrayList<ComponentDataRecord>(records.subList(records.size() - limit, records.size()));
			} else {
				records = new ArrayList<ComponentDataRecord>(records.subList(0, limit));
			}
		}

		List<ComponentDataRecord> ordered = new ArrayList<ComponentDataRecord>();
		groupRecords(dataSet, groups, 1, records, new ArrayList<Integer>(), new ArrayList<Integer>(), ordered);
		return ordered;
	}

	/**
	 * Splits the records into the groups of one level, orders those groups by the level's group
	 * columns and carries on with the next level; the records of the innermost groups are added to
	 * ordered with their item numbers and item totals for every level.
	 */
	private void groupRecords(ComponentDataSet dataSet, List<GridGroup> groups, int level, List<ComponentDataRecord> records,
			List<Integer> itemNums, List<Integer> itemTotals, List<ComponentDataRecord> ordered) {
		if (level > groups.size()) {
			for (int i = 0; i < records.size(); i++) {
				ComponentDataRecord record = records.get(i);
				ArrayList<Integer> indices = new ArrayList<Integer>(itemNums);
				indices.add(i + 1);
				record.setGroupIndices(indices);
				for (int l = 0; l < itemTotals.size(); l++) {
					record.setGroupItemTotal(l + 1, itemTotals.get(l));
				}
				record.setGroupItemTotal(itemTotals.size() + 1, records.size());
				ordered.add(record);
			}
			return;
		}

		GridGroup group = groups.get(level - 1);
		Map<List<String>, GridGroupDataSet> groupSets = new LinkedHashMap<List<String>, GridGroupDataSet>();
		for (ComponentDataRecord record : records) {
			List<String> key = new ArrayList<String>();
			for (GridDataOrderColumn col : group.getGroupColumns()) {
				int colIndex = dataSet.getDataColumnNames().indexOf(col.getColumnName());
				if (colIndex >= 0) {
					key.add(record.getDataColumn(colIndex).getOriginalValue());
				}
			}
			GridGroupDataSet groupSet = groupSets.get(key);
			if (groupSet == null) {
				groupSet = new GridGroupDataSet();
				groupSets.put(key, groupSet);
			}
			groupSet.addDataRec(record);
		}

		List<GridGroupDataSet> groupList = new ArrayList<GridGroupDataSet>(groupSets.values());
		GridDataGroupComparator groupComparator = new GridDataGroupComparator(dataSet);
		groupComparator.addOrderColumns(group.getGroupColumns());
		Collections.sort(groupList, groupComparator);

		for (int g = 0; g < groupList.size(); g++) {
			List<Integer> subItemNums = new ArrayList<Integer>(itemNums);
			subItemNums.add(g + 1);
			List<Integer> subItemTotals = new ArrayList<Integer>(itemTotals);
			subItemTotals.add(groupList.size());
			groupRecords(dataSet, groups, level + 1, groupList.get(g).getDataRecords(), subItemNums, subItemTotals, ordered);
		}
	}

	/**
	 * The state of one merge: the grid being built, the next row number and the records of the
	 * group currently open at each level.
	 */
	private class GridMerge {
		private final int tid;
		private final GridComponent style;
		private final GridComponent merged;
		private final List<String> columnNames;
		private final List<String> columnTypes;
		private final List<ComponentDataRecord> records;
		private final List<GridGroup> groups;
		private final Locale componentLocale;
		private final Locale outputLocale;
		/** First record index of the group open at each level (index 0 is unused). */
		private final int[] groupStart;
		private int nextRowNum = 1;

		GridMerge(int tid, GridComponent style, ComponentDataSet dataSet, List<ComponentDataRecord> records,
				List<GridGroup> groups, Locale componentLocale, Locale outputLocale) {
			this.tid = tid;
			this.style = style;
			this.columnNames = dataSet.getDataColumnNames();
			this.columnTypes = dataSet.getDataColumnTypes();
			this.records = records;
			this.groups = groups;
			this.componentLocale = componentLocale;
			this.outputLocale = outputLocale;
			this.groupStart = new int[groups.size() + 1];

			merged = new GridComponent(style.getTid());
			merged.setCompDefinitionId(style.getCompDefinitionId());
			merged.setStyleDefinitionId(style.getStyleDefinitionId());
			merged.setWidgetId(style.getWidgetId());
			merged.setCompName(style.getCompName());
			merged.setCompDefnName(style.getCompDefnName());
			merged.setCompDefnCode(style.getCompDefnCode());
			merged.setCompLanguageCd(style.getCompLanguageCd());
			merged.setOutputLanguageCd(style.getOutputLanguageCd());
			merged.setIncludeMSXML(style.isIncludeMSXML());
			merged.setOutputFormat(style.getOutputFormat());
			merged.setTenancyCode(style.getTenancyCode());
			merged.setMaxSequenceNumber(style.getMaxSequenceNumber());
			merged.setGridSettings(style.getGridSettings());
			merged.setPrecedingHeading(style.getPrecedingHeading());
			merged.setPagination(style.getPagination());
			merged.setNoData(style.getNoData());
			merged.setCaption(style.getCaption());
			for (GridColumn gridColumn : style.getGridColumns()) {
				merged.setGridColumn(gridColumn.getColNum(), gridColumn);
			}
			for (GridGroup gridGroup : groups) {
				merged.setGridGroup(gridGroup.getGroupLevel(), gridGroup);
			}
		}

		GridComponent getMergedGrid() {
			return merged;
		}

		/**
		 * Opens the groups from level fromLevel down to the innermost one at the record
		 * recIndex, writing their group header rows.
		 */
		void openGroups(int fromLevel, int recIndex) {
			for (int level = fromLevel; level <= groups.size(); level++) {
				groupStart[level] = recIndex;
				GridGroup group = groups.get(level - 1);
				if (showGroupRows(group.getShowGroupHeadersCondition(), group.getShowGroupHeadersRecordCount(), level, recIndex)) {
					writeGroupRows(GridComponent.GROUP_HEADER_ROWTYPE, level, recIndex);
				}
			}
		}

		/**
		 * Closes the groups from the innermost one up to level toLevel after the record
		 * lastRecIndex, writing their group total rows.
		 */
		void closeGroups(int toLevel, int lastRecIndex) {
			for (int level = groups.size(); level >= toLevel; level--) {
				GridGroup group = groups.get(level - 1);
				int start = groupStart[level];
				if (showGroupRows(group.getShowGroupTotalsCondition(), group.getShowGroupTotalsRecordCount(), level, start)) {
					writeGroupRows(GridComponent.GROUP_TOTAL_ROWTYPE, level, start);
				}
			}
		}

		/**
		 * Whether the group rows of a condition apply to the group at level that starts at the
		 * record recIndex: Never, When more than or When less than a record count, else always.
		 */
		private boolean showGroupRows(String condition, int recordCount, int level, int recIndex) {
			if (condition == null) {
				return true;
			}
			int groupSize = getGroupRecords(level, recIndex).size();
			if (condition.equalsIgnoreCase(CONDITION_NEVER)) {
				return false;
			} else if (condition.equalsIgnoreCase(CONDITION_MORE_THAN)) {
				return groupSize > recordCount;
			} else if (condition.equalsIgnoreCase(CONDITION_LESS_THAN)) {
				return groupSize < recordCount;
			}
			return true;
		}

		/**
		 * The records of the group at level that starts at the record recIndex.
		 */
		private List<ComponentDataRecord> getGroupRecords(int level, int recIndex) {
			int end = recIndex + 1;
			while (end < records.size() && sameGroup(level, records.get(recIndex), records.get(end))) {
				end++;
			}
			return records.subList(recIndex, end);
		}

		private boolean sameGroup(int level, ComponentDataRecord first, ComponentDataRecord other) {
			for (int l = 1; l <= level; l++) {
				if (first.getGroupRecordIndex(l) != other.getGroupRecordIndex(l)) {
					return false;
				}
			}
			return true;
		}

		private void writeGroupRows(String rowType, int level, int recIndex) {
			List<List<ComponentDataRecord>> groupDataSets = new ArrayList<List<ComponentDataRecord>>();
			groupDataSets.add(records);
			for (int l = 1; l <= level; l++) {
				groupDataSets.add(getGroupRecords(l, groupStart[l]));
			}
			ComponentDataRecord first = records.get(recIndex);
			writeRows(rowType, level, first.getGroupRecordIndex(level), new FieldContext(0, groupDataSets.get(level),
					level, getItemNums(first, level), groupDataSets));
		}

		/**
		 * Writes the data rows of the style for the record recIndex.
		 */
		void writeDataRows(int recIndex, int changeLevel) {
			ComponentDataRecord record = records.get(recIndex);
			FieldContext context = new FieldContext(recIndex, records,
					groups.isEmpty() ? 0 : DATA_ROW_GROUP_LEVEL, record.getGroupRecordIndices(), null);
			List<GridRow> dataRows = style.getGridDataRows(false);
			for (GridRow styleRow : dataRows) {
				GridRow row = writeRow(styleRow, recIndex + 1, context);
				if (styleRow == dataRows.get(0)) {
					row.setGroupChangeLevel(changeLevel);
				}
			}
		}

		private List<Integer> getItemNums(ComponentDataRecord record, int level) {
			List<Integer> itemNums = new ArrayList<Integer>();
			for (int l = 1; l <= level; l++) {
				itemNums.add(record.getGroupRecordIndex(l));
			}
			itemNums.add(record.getGroupRecordIndex(level + 1));
			return itemNums;
		}

		/**
		 * Writes the style rows of one type (and level, for group rows). Header and total rows are
		 * expanded against the whole data set.
		 */
		void writeRows(String rowType, int level, int recordNum, FieldContext context) {
			FieldContext rowContext = context != null ? context : new FieldContext(0, records, 0, null, null);
			for (GridRow styleRow : style.getGridRows(rowType, level)) {
				writeRow(styleRow, recordNum < 0 ? 0 : recordNum, rowContext);
			}
		}

		/**
		 * Appends a copy of the style row and its cells, the cell values expanded in the context.
		 */
		private GridRow writeRow(GridRow styleRow, int recordNum, FieldContext context) {
			int rowNum = nextRowNum++;
			GridRow row = styleRow.deepClone();
			row.setSeqNo(0);
			row.setRecordNum(recordNum);
			merged.setGridRow(rowNum, row);

			for (GridCell styleCell : style.getGridRowCells(styleRow.getRowNum())) {
				GridCell cell = styleCell.deepClone();
				cell.setSeqNo(0);
				cell.setRowNum(rowNum);
				cell.setRecordNum(recordNum);
				cell.setRecordField(getRecordField(styleCell.getCellValue()));
				cell.setCellValue(expand(styleCell, context));
				merged.setGridCell(cell);
			}
			return row;
		}

		/**
		 * The 1-based data column a cell shows when its value is a single column reference, else 0.
		 */
		private int getRecordField(String cellValue) {
			if (cellValue != null && cellValue.length() > 2 && cellValue.startsWith("$") && cellValue.endsWith("$")) {
				return columnNames.indexOf(cellValue.substring(1, cellValue.length() - 1)) + 1;
			}
			return 0;
		}

		private String expand(GridCell cell, FieldContext context) {
			String value = cell.getCellValue();
			if (value == null) {
				return null;
			}
			// The value format and repeat count stay on the cell; the output helpers apply them.
			return parseFieldValue(tid, value, columnNames, columnTypes, context.rowNum, context.dataSet,
					context.groupLevel, context.groupItemNums, context.groupDataSets, componentLocale, outputLocale);
		}
	}

	/**
	 * What a cell value is expanded against: a row of a data set, the group level and the group
	 * item numbers and data sets of the open groups.
	 */
	private static class FieldContext {
		final int rowNum;
		final List<ComponentDataRecord> dataSet;
		final int groupLevel;
		final List<Integer> groupItemNums;
		final List<List<ComponentDataRecord>> groupDataSets;

		FieldContext(int rowNum, List<ComponentDataRecord> dataSet, int groupLevel, List<Integer> groupItemNums,
				List<List<ComponentDataRecord>> groupDataSets) {
			this.rowNum = rowNum;
			this.dataSet = dataSet;
			this.groupLevel = groupLevel;
			this.groupItemNums = groupItemNums;
			this.groupDataSets = groupDataSets;
		}
	}
}
