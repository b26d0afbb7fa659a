/*
 * Renders one grid component as an ExcelML (SpreadsheetML) workbook of one worksheet in its own
 * output file, whose path the grid then embeds in its XML. The grid is expected in twips, as
 * GridComponent.createMSXML leaves it, so column widths and row heights are written in points.
 * Every distinct cell formatting becomes one named style (font, colours, alignment, borders) and
 * each anchor cell a Cell merged across and down its spans. Cell text gets its case conversion,
 * value format and repeat count here; a cell whose value is HTML is flattened to text through
 * GridCellXHTMLToTextContentHandler. Values that read as numbers are written as numbers.
 */
package com.tordanor.vrs3.reportdefinition.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.releasetag.util.XMLUtils;
import com.tordanor.vrs3.reportdefinition.biz.data.GridCell;
import com.tordanor.vrs3.reportdefinition.biz.data.GridColumn;
import com.tordanor.vrs3.reportdefinition.biz.data.GridComponent;
import com.tordanor.vrs3.reportdefinition.biz.data.GridRow;
import com.tordanor.vrs3.reportdefinition.biz.data.VRSBorderDefinition;
import com.tordanor.vrs3.reportdefinition.biz.data.VRSColour;
import com.tordanor.vrs3.reportdefinition.biz.data.VRSFontStyle;

import java.io.IOException;
import java.io.StringReader;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Writes through the output file and tag methods it inherits from GridMSXMLHelper;
 * appendGridExcelML is the entry point and runs the whole render once the constructor has stored
 * the grid, locales and tenancy code.
 */
public class GridExcelMLHelper extends GridMSXMLHelper {

	private static Log log = LogFactory.getLog(GridExcelMLHelper.class);

	/**
	 * Grid lengths arrive in twips and dividing by 20 gives points, so a 1440-twip column becomes
	 * a 72-point ss:Width.
	 */
	private static final double TWIPS_PER_POINT = 20.0;
	/** Excel worksheet names are limited to 31 characters. */
	private static final int MAX_SHEET_NAME_LENGTH = 31;

	private GridComponent grid;
	/**
	 * Both locales are only passed on to gridUtility.applyFieldFormat when cell values are
	 * formatted.
	 */
	private Locale componentLocale;
	private Locale outputLocale;

	public GridExcelMLHelper(int tid, GridComponent grid, Locale componentLocale, Locale outputLocale, String tenancyCode) {
		super(tid);
		this.grid = grid;
		this.componentLocale = componentLocale;
		this.outputLocale = outputLocale;
		// tenancyCode is an inherited field; openNewOutputFile receives it when the file is
		// created.
		this.tenancyCode = tenancyCode;
	}

	/**
	 * Writes the grid's ExcelML into a new output file, whose path getOutputFilePath then returns.
	 */
	public void appendGridExcelML() throws VermilionFatalException {
		try {
			// The file is opened before anything is written, since every tag method writes into
			// it; closing inside the try lets a close failure be reported as fatal, while the
			// close in finally covers the path where writing threw.
			openNewOutputFile(EXCEL_MSXML_PREFIX, XML_EXTENSION, tenancyCode);
			writeGridExcelMLToOutputFile();
			closeOutputFile();
		}
		catch (IOException ioe) {
			log.error("Error writing grid Excel XML file: " + ioe.getMessage(), ioe);
			// Any IOException, from opening, writing or the first close, reaches the caller only
			// as a VermilionFatalException with code 10.
			throw new VermilionFatalException("Error writing grid Excel XML file: " + ioe.getMessage(), 10);
		}
		finally {
			try {
				// An IOException from this close is only logged, so it cannot replace an exception
				// already leaving the try block.
				closeOutputFile();
			}
			catch (IOException ioe) {
				log.warn("Error closing grid Excel XML file: " + ioe.getMessage(), ioe);
			}
		}
	}

	/**
	 * Builds the workbook in document order, and the first pass has to number every style before
	 * the Styles element is written.
	 */
	private void writeGridExcelMLToOutputFile() throws IOException {
		int rowCount = grid.getRowCount();
		int colCount = grid.getColumnCount();

		// The styles are collected first, as the Styles element precedes the worksheet
		Map<String, String> styleIds = new LinkedHashMap<String, String>();
		// IDs follow first appearance: cells formatted A, B, A give A the ID s1 and B the ID s2,
		// and the third cell reuses s1, so identical formatting yields one Style element.
		for (GridCell cell : grid.getGridCells()) {
			String style = getCellStyle(cell);
			if (!styleIds.containsKey(style)) {
				styleIds.put(style, "s" + (styleIds.size() + 1));
			}
		}

		beginDocument();
		// The mso-application processing instruction marks the XML as an Excel spreadsheet so that
		// it opens in Excel.
		appendToOutput("<?mso-application progid=\"Excel.Sheet\"?>");
		beginTag("Workbook");
		addAttribute("xmlns", "urn:schemas-microsoft-com:office:spreadsheet");
		addAttribute("xmlns:o", "urn:schemas-microsoft-com:office:office");
		addAttribute("xmlns:x", "urn:schemas-microsoft-com:office:excel");
		addAttribute("xmlns:ss", "urn:schemas-microsoft-com:office:spreadsheet");
		// endTag(true) leaves the element open for children that closeElement later ends, while
		// Column below uses endTag(false) as it has none.
		endTag(true);

		openElement("Styles");
		for (Map.Entry<String, String> style : styleIds.entrySet()) {
			beginTag("Style");
			addAttribute("ss:ID", style.getValue());
			endTag(true);
			// The key is the style's inner XML and is appended as is; the font name inside it was
			// escaped when getCellStyle built it.
			appendToOutput(style.getKey());
			closeElement("Style");
		}
		closeElement("Styles");

		beginTag("Worksheet");
		// The component name may hold XML special characters, so the sheet name is escaped before
		// it becomes an attribute value.
		addAttribute("ss:Name", XMLUtils.escapeXML(getSheetName()));
		endTag(true);
		openElement("Table");
		for (GridColumn column : grid.getGridColumns()) {
			beginTag("Column");
			// Auto-width columns get no ss:Width and keep Excel's default width; a 2000-twip fixed
			// width is written as 100 points.
			if (!column.getColAutoWidth()) {
				addAttribute("ss:Width", formatPoints(column.getColWidthFixed() / TWIPS_PER_POINT));
			}
			endTag(false);
		}

		// Indexed from 1 like the grid, so row and column 0 stay unused; a true entry marks a
		// position already taken by an earlier cell's span, whether across or down.
		boolean[][] covered = new boolean[rowCount + 1][colCount + 1];
		for (int rowNum = 1; rowNum <= rowCount; rowNum++) {
			GridRow row = grid.getGridRow(rowNum);
			beginTag("Row");
			// A missing row or an auto-height row gets no ss:Height.
			if (row != null && !row.getRowAutoHeight()) {
				addAttribute("ss:Height", formatPoints(row.getRowHeightFixed() / TWIPS_PER_POINT));
			}
			endTag(true);
			// Set whenever a position is passed over, covered or without a cell, so that the next
			// written Cell states its column through ss:Index; a cell at column 1 spanning three
			// columns covers columns 2 and 3, so the cell at column 4 gets ss:Index="4".
			boolean skipped = false;
			for (int colNum = 1; colNum <= colCount; colNum++) {
				GridCell cell = grid.getGridCell(rowNum, colNum);
				if (covered[rowNum][colNum] || cell == null) {
					skipped = true;
					continue;
				}
				// Spans are clamped to what is left of the grid and to at least 1: with 5 rows, a
				// cell in row 4 asking for 10 rows spans 2, and a span of 0 or less becomes 1,
				// which keeps the covered marking inside the array.
				int rowSpan = Math.max(1, Math.min(cell.getCellRowSpan(), rowCount - rowNum + 1));
				int colSpan = Math.max(1, Math.min(cell.getCellColSpan(), colCount - colNum + 1));
				for (int r = rowNum; r < rowNum + rowSpan; r++) {
					for (int c = colNum; c < colNum + colSpan; c++) {
						covered[r][c] = true;
					}
				}
				beginTag("Cell");
				if (skipped) {
					// a cell after a gap gives its position
					addAttribute("ss:Index", Integer.toString(colNum));
					skipped = false;
				}
				// getCellStyle builds the same string for the same formatting, so this lookup
				// finds the ID assigned in the first pass.
				addAttribute("ss:StyleID", styleIds.get(getCellStyle(cell)));
				if (colSpan > 1) {
					// MergeAcross and MergeDown count the extra cells beyond the first, so a
					// colSpan of 3 is written as 2.
					addAttribute("ss:MergeAcross", Integer.toString(colSpan - 1));
				}
				if (rowSpan > 1) {
					addAttribute("ss:MergeDown", Integer.toString(rowSpan - 1));
				}
				endTag(true);
				// An empty value writes no Data element, leaving a Cell that still carries its
				// style and merge.
				appendCellData(cell);
				closeElement("Cell");
			}
			closeElement("Row");
		}
		closeElement("Table");
		closeElement("Worksheet");
		closeElement("Workbook");
	}

	private String getSheetName() {
		// A null or blank component name falls back to Sheet1.
		String name = grid.getCompName() != null && grid.getCompName().trim().length() > 0 ? grid.getCompName().trim() : "Sheet1";
		// Excel does not allow : \ / ? * [ ] in worksheet names
		name = name.replaceAll("[:\\\\/?*\\[\\]]", "_");
		return name.length() > MAX_SHEET_NAME_LENGTH ? name.substring(0, MAX_SHEET_NAME_LENGTH) : name;
	}

	private static String formatPoints(double points) {
		// Uses the formatter shared with font sizes, so widths, heights and sizes are written in
		// one number format.
		return GridUtility.FONT_FORMATTER.format(points);
	}

	/**
	 * The inner XML of the ExcelML style of a cell.
	 */
	private String getCellStyle(GridCell cell) {
		// The returned string is also the key that groups cells into shared styles, so its parts
		// are appended in a fixed order; any attribute added here changes which cells share a
		// style.
		StringBuilder style = new StringBuilder();

		style.append("<Alignment");
		String horizAlignment = cell.getCellHorizAlignment();
		if ("Left".equals(horizAlignment)) {
			style.append(" ss:Horizontal=\"Left\"");
		} else if ("Right".equals(horizAlignment)) {
			style.append(" ss:Horizontal=\"Right\"");
		} else if ("Justified".equals(horizAlignment)) {
			style.append(" ss:Horizontal=\"Justify\"");
		} else {
			// Any other value, including null, centres the text; Justified is written as ExcelML's
			// Justify.
			style.append(" ss:Horizontal=\"Center\"");
		}
		String vertAlignment = cell.getCellVertAlignment();
		if ("Top".equals(vertAlignment)) {
			style.append(" ss:Vertical=\"Top\"");
		} else if ("Bottom".equals(vertAlignment)) {
			style.append(" ss:Vertical=\"Bottom\"");
		} else {
			// Any vertical value other than Top or Bottom, including null, centres the text
			// vertically.
			style.append(" ss:Vertical=\"Center\"");
		}
		// Only these two orientations rotate the text: Top to Bottom is -90 degrees and Bottom to
		// Top is 90.
		if ("Top to Bottom".equals(cell.getCellTextOrientation())) {
			style.append(" ss:Rotate=\"-90\"");
		} else if ("Bottom to Top".equals(cell.getCellTextOrientation())) {
			style.append(" ss:Rotate=\"90\"");
		}
		if (cell.getCellTextWrapping()) {
			style.append(" ss:WrapText=\"1\"");
		}
		style.append("/>");

		// The Borders element is written even when appendBorder adds no side, leaving it empty.
		style.append("<Borders>");
		appendBorder(style, "Top", cell.getCellBorderTop());
		appendBorder(style, "Bottom", cell.getCellBorderBottom());
		appendBorder(style, "Left", cell.getCellBorderLeft());
		appendBorder(style, "Right", cell.getCellBorderRight());
		style.append("</Borders>");

		style.append("<Font");
		if (cell.getCellFontFace() != null) {
			// The font name is escaped here because the whole style string is later written
			// unescaped into the Styles element.
			style.append(" ss:FontName=\"").append(XMLUtils.escapeXML(cell.getCellFontFace().getFontName())).append("\"");
		}
		style.append(" ss:Size=\"").append(formatPoints(cell.getCellFontSize())).append("\"");
		VRSFontStyle fontStyle = cell.getCellFontStyle();
		if (fontStyle != null) {
			if (fontStyle.getBold()) {
				style.append(" ss:Bold=\"1\"");
			}
			if (fontStyle.getItalic()) {
				style.append(" ss:Italic=\"1\"");
			}
			if (fontStyle.getUnderlined()) {
				style.append(" ss:Underline=\"Single\"");
			}
			if (fontStyle.getStruckThrough()) {
				style.append(" ss:StrikeThrough=\"1\"");
			}
			// Superscript wins when both flags are set, as only one VerticalAlign value is
			// written.
			if (fontStyle.getSuperScript()) {
				style.append(" ss:VerticalAlign=\"Superscript\"");
			} else if (fontStyle.getSubScript()) {
				style.append(" ss:VerticalAlign=\"Subscript\"");
			}
		}
		VRSColour fgColour = cell.getCellFontFGColour();
		// An automatic colour writes no ss:Color, leaving the font colour to Excel.
		if (fgColour != null && !fgColour.getAuto()) {
			style.append(" ss:Color=\"").append(fgColour.getColourString(true)).append("\"");
		}
		style.append("/>");

		VRSColour bgColour = cell.getCellFontBGColour();
		// An Interior is only written for a background colour that is set and not automatic, and
		// its pattern comes from that colour.
		if (bgColour != null && !bgColour.getAuto()) {
			style.append("<Interior ss:Color=\"").append(bgColour.getColourString(true))
				.append("\" ss:Pattern=\"").append(bgColour.getExcelMLPattern()).append("\"/>");
		}
		return style.toString();
	}

	/**
	 * A Border element; none for a missing or zero-weight border. ExcelML weights run from 1
	 * (thin) to 3 (thick), taken here from the weight in points.
	 */
	private void appendBorder(StringBuilder style, String position, VRSBorderDefinition border) {
		// Besides a missing or non-positive weight, an empty ExcelML line style also leaves the
		// side out.
		if (border == null || border.getBorderWeight() <= 0 || border.getExcelMLBorderLineStyle().length() == 0) {
			return;
		}
		// The weight in points is rounded and then clamped to 1 to 3: 0.25 rounds to 0 and is
		// raised to 1, 2.5 rounds to 3, and 4.5 is lowered to 3.
		int weight = (int) Math.max(1, Math.min(3, Math.round(border.getBorderWeight())));
		style.append("<Border ss:Position=\"").append(position).append("\" ss:LineStyle=\"")
			.append(border.getExcelMLBorderLineStyle()).append("\" ss:Weight=\"").append(weight).append("\"");
		if (border.getBorderColour() != null) {
			style.append(" ss:Color=\"").append(border.getBorderColour().getColourString(true)).append("\"");
		}
		style.append("/>");
	}

	private void appendCellData(GridCell cell) throws IOException {
		String cellText = getCellText(cell);
		if (cellText == null || cellText.length() == 0) {
			return;
		}
		beginTag("Data");
		String type = "String";
		try {
			// The value is tested trimmed; if Double.parseDouble accepts it, the trimmed text is
			// written as a Number, so " 42 " becomes 42, while "12abc" throws and stays a String
			// with its spaces.
			Double.parseDouble(cellText.trim());
			type = "Number";
			cellText = cellText.trim();
		}
		catch (NumberFormatException nfe) {
			// not a number, so written as text
		}
		addAttribute("ss:Type", type);
		endTag(true);
		// Escaping comes first so the &#10; references added after it are not escaped again; LF
		// and CRLF line breaks both survive as line breaks in the cell.
		appendToOutput(XMLUtils.escapeXML(cellText).replaceAll("\r?\n", "&#10;"));
		closeElement("Data");
	}

	private String getCellText(GridCell cell) {
		String cellText = cell.getCellValue();
		// The HTML test ignores case and leading spaces, so "  <html><body>" takes this path.
		if (cellText != null && cellText.toUpperCase().trim().startsWith("<HTML>")) {
			// The repeat count is applied to the raw HTML before it is made well formed and
			// flattened; if conversion throws, the method falls through and handles the whole
			// value, tags included, as plain text.
			String repeatedHTML = gridUtility.applyFieldRepeatCount(cellText, cell.getCellRepeatCount());
			try {
				return convertGridCellHTMLToText(getWellFormedHTML(repeatedHTML)).trim();
			}
			catch (Exception e) {
				// HTML that can't be converted is written as plain text
				log.error("Error rendering HTML content into grid Excel XML: " + e.getMessage(), e);
			}
		}
		// Case conversion applies only to plain text; any value starting with Title gives title
		// case, and UpperCase changes the text itself here.
		String caseConversion = cell.getCellFontCase();
		if ("SentenceCase".equals(caseConversion)) {
			cellText = VRMUtility.toSentenceCase(cellText);
		} else if (caseConversion != null && caseConversion.startsWith("Title")) {
			cellText = VRMUtility.toTitleCase(cellText);
		} else if ("LowerCase".equals(caseConversion) && cellText != null) {
			cellText = cellText.toLowerCase();
		} else if ("UpperCase".equals(caseConversion) && cellText != null) {
			cellText = cellText.toUpperCase();
		}
		// The value format is applied before the repeat count, so repeated copies are of the
		// formatted text.
		cellText = gridUtility.applyFieldFormat(cellText, cell.getCellValueFormat(), componentLocale, outputLocale);
		return gridUtility.applyFieldRepeatCount(cellText, cell.getCellRepeatCount());
	}

	private String convertGridCellHTMLToText(String xhtml) throws Exception {
		// A fresh reader is built for each cell, with namespaces on and external general and
		// parameter entities not loaded; the handler also receives the reader.
		XMLReader xr = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
		xr.setFeature("http://xml.org/sax/features/namespaces", true);
		xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
		xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		GridCellXHTMLToTextContentHandler handler = new GridCellXHTMLToTextContentHandler(xr);
		xr.setContentHandler(handler);
		xr.parse(new InputSource(new StringReader(xhtml)));
		return handler.getOutput();
	}
}
