/*
 * Renders one grid component as an HTML table in its own output file, whose path the grid then
 * embeds in its XML. The grid is expected in twips, as GridComponent.createMSXML leaves it, so
 * widths, heights and margins are written in points (twips / 20); font sizes and spacings are
 * points already. Each grid row becomes a tr and each anchor cell a td spanning its rows and
 * columns, styled inline from the cell's font, colours, alignment, margins and borders. Cell text
 * gets its case conversion, value format and repeat count here; a cell whose value is HTML is
 * made well formed and restyled through GridCellHTMLContentHandler.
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
import com.tordanor.vrs3.rg2.util.WordCell;

import java.io.IOException;
import java.io.StringReader;
import java.util.Locale;

import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Shares its output file and tag methods with the ExcelML helper through GridMSXMLHelper;
 * appendGridHTML runs the whole render once the constructor has stored the grid, locales and
 * tenancy code.
 */
public class GridHTMLHelper extends GridMSXMLHelper {

	private static Log log = LogFactory.getLog(GridHTMLHelper.class);

	/**
	 * Twip lengths divided by 20 give points, so 240 twips become 12 points.
	 */
	private static final double TWIPS_PER_POINT = 20.0;

	private GridComponent grid;
	private Locale componentLocale;
	private Locale outputLocale;

	public GridHTMLHelper(int tid, GridComponent grid, Locale componentLocale, Locale outputLocale, String tenancyCode) {
		super(tid);
		this.grid = grid;
		this.componentLocale = componentLocale;
		this.outputLocale = outputLocale;
		this.tenancyCode = tenancyCode;
	}

	/**
	 * A CSS length in points, for example 12pt.
	 */
	public static String getPointsValue(double points) {
		// Used directly for values already in points, such as font sizes and border weights, and
		// through getPointsFromTwips for twip lengths.
		return GridUtility.FONT_FORMATTER.format(points) + "pt";
	}

	private static String getPointsFromTwips(double twips) {
		return getPointsValue(twips / TWIPS_PER_POINT);
	}

	/**
	 * Writes the grid's HTML into a new output file, whose path getOutputFilePath then returns.
	 */
	public void appendGridHTML() throws VermilionFatalException {
		try {
			// Closing inside the try reports a close failure as fatal; the close in finally covers
			// the path where writing threw, and its own failure is only logged.
			openNewOutputFile(HTML_PREFIX, HTML_EXTENSION, tenancyCode);
			writeGridHTMLToOutputFile();
			closeOutputFile();
		}
		catch (IOException ioe) {
			log.error("Error writing grid HTML file: " + ioe.getMessage(), ioe);
			// Every IOException reaches the caller as a VermilionFatalException with code 10.
			throw new VermilionFatalException("Error writing grid HTML file: " + ioe.getMessage(), 10);
		}
		finally {
			try {
				closeOutputFile();
			}
			catch (IOException ioe) {
				log.warn("Error closing grid HTML file: " + ioe.getMessage(), ioe);
			}
		}
	}

	private void writeGridHTMLToOutputFile() throws IOException {
		int rowCount = grid.getRowCount();
		int colCount = grid.getColumnCount();
		// Indexed from 1 like the grid; a true entry marks a position taken by an earlier cell's
		// rowspan or colspan, which needs no td of its own.
		boolean[][] covered = new boolean[rowCount + 1][colCount + 1];

		beginTag("table");
		addAttribute("cellspacing", "0");
		addAttribute("cellpadding", "0");
		// border-collapse merges the borders of neighbouring cells into one line, and zero
		// cellspacing and cellpadding leave spacing to each td's own padding.
		StringBuilder tableStyle = new StringBuilder("border-collapse:collapse;");
		// A grid width of zero or less writes no width, so the table takes its width from its
		// content.
		if (grid.getGridSettings().getGridWidth() > 0) {
			tableStyle.append("width:").append(getPointsFromTwips(grid.getGridSettings().getGridWidth())).append(";");
		}
		addAttribute("style", tableStyle.toString());
		endTag(true);

		openElement("colgroup");
		for (GridColumn column : grid.getGridColumns()) {
			beginTag("col");
			// An auto-width column gets no style, leaving its width to the browser.
			if (!column.getColAutoWidth()) {
				addAttribute("style", "width:" + getPointsFromTwips(column.getColWidthFixed()) + ";");
			}
			endTag(false);
		}
		closeElement("colgroup");

		for (int rowNum = 1; rowNum <= rowCount; rowNum++) {
			GridRow row = grid.getGridRow(rowNum);
			beginTag("tr");
			// A missing row or an auto-height row gets no height.
			if (row != null && !row.getRowAutoHeight()) {
				addAttribute("style", "height:" + getPointsFromTwips(row.getRowHeightFixed()) + ";");
			}
			endTag(true);
			for (int colNum = 1; colNum <= colCount; colNum++) {
				// A covered position writes nothing, as the spanning td already fills it.
				if (covered[rowNum][colNum]) {
					continue;
				}
				GridCell cell = grid.getGridCell(rowNum, colNum);
				// A position with no cell still gets an empty td so the cells after it keep their
				// columns; it covers no other position.
				if (cell == null) {
					openElement("td");
					closeElement("td");
					continue;
				}
				// Spans are clamped to the rows and columns left and to at least 1: in a 4-column
				// grid, a cell at column 3 asking for 5 columns gets colspan 2.
				int rowSpan = Math.max(1, Math.min(cell.getCellRowSpan(), rowCount - rowNum + 1));
				int colSpan = Math.max(1, Math.min(cell.getCellColSpan(), colCount - colNum + 1));
				for (int r = rowNum; r < rowNum + rowSpan; r++) {
					for (int c = colNum; c < colNum + colSpan; c++) {
						covered[r][c] = true;
					}
				}
				appendCell(cell, rowSpan, colSpan);
			}
			closeElement("tr");
		}
		closeElement("table");
	}

	private void appendCell(GridCell cell, int rowSpan, int colSpan) throws IOException {
		// rowspan and colspan are only written when above 1, and the content is appended as is
		// because getCellContent returns text already escaped or converted to markup.
		beginTag("td");
		if (rowSpan > 1) {
			addAttribute("rowspan", Integer.toString(rowSpan));
		}
		if (colSpan > 1) {
			addAttribute("colspan", Integer.toString(colSpan));
		}
		addAttribute("style", getCellStyle(cell));
		endTag(true);
		appendToOutput(getCellContent(cell));
		closeElement("td");
	}

	private String getCellStyle(GridCell cell) {
		StringBuilder style = new StringBuilder();
		if (cell.getCellFontFace() != null) {
			style.append("font-family:").append(cell.getCellFontFace().getFontName()).append(";");
		}
		style.append("font-size:").append(getPointsValue(cell.getCellFontSize())).append(";");
		VRSFontStyle fontStyle = cell.getCellFontStyle();
		if (fontStyle != null) {
			if (fontStyle.getBold()) {
				style.append("font-weight:bold;");
			}
			if (fontStyle.getItalic()) {
				style.append("font-style:italic;");
			}
			// Underline and strike-through share one text-decoration: both give "underline
			// line-through", and underline alone gives "underline " with a trailing space.
			if (fontStyle.getUnderlined() || fontStyle.getStruckThrough()) {
				style.append("text-decoration:").append(fontStyle.getUnderlined() ? "underline " : "")
					.append(fontStyle.getStruckThrough() ? "line-through" : "").append(";");
			}
		}
		// Upper case is done in CSS rather than in the text, which is why getCellContent has no
		// UpperCase branch; any case value ending in SmallCaps selects small-caps.
		if ("UpperCase".equals(cell.getCellFontCase())) {
			style.append("text-transform:uppercase;");
		} else if (cell.getCellFontCase() != null && cell.getCellFontCase().endsWith("SmallCaps")) {
			style.append("font-variant:small-caps;");
		}
		VRSColour fgColour = cell.getCellFontFGColour();
		// Automatic colours write no color or background-color, so the browser default applies.
		if (fgColour != null && !fgColour.getAuto()) {
			style.append("color:").append(fgColour.getColourString(true)).append(";");
		}
		VRSColour bgColour = cell.getCellFontBGColour();
		if (bgColour != null && !bgColour.getAuto()) {
			style.append("background-color:").append(bgColour.getColourString(true)).append(";");
		}
		String horizAlignment = cell.getCellHorizAlignment();
		if ("Left".equals(horizAlignment)) {
			style.append("text-align:left;");
		} else if ("Right".equals(horizAlignment)) {
			style.append("text-align:right;");
		} else if ("Justified".equals(horizAlignment)) {
			style.append("text-align:justify;");
		} else {
			// Any other value, including null, centres the text; vertical alignment below likewise
			// falls back to middle.
			style.append("text-align:center;");
		}
		String vertAlignment = cell.getCellVertAlignment();
		if ("Top".equals(vertAlignment)) {
			style.append("vertical-align:top;");
		} else if ("Bottom".equals(vertAlignment)) {
			style.append("vertical-align:bottom;");
		} else {
			style.append("vertical-align:middle;");
		}
		// Without wrapping, the text is kept on one line.
		if (!cell.getCellTextWrapping()) {
			style.append("white-space:nowrap;");
		}
		// Margins are twips, written in CSS shorthand order top, right, bottom, left: margins of
		// 60, 120, 60 and 120 twips give padding of 3, 6, 3 and 6 points.
		style.append("padding:").append(getPointsFromTwips(cell.getCellMarginTop())).append(" ")
			.append(getPointsFromTwips(cell.getCellMarginRight())).append(" ")
			.append(getPointsFromTwips(cell.getCellMarginBottom())).append(" ")
			.append(getPointsFromTwips(cell.getCellMarginLeft())).append(";");
		// Every side is always written, as none when absent, so each td states all four borders.
		appendBorderStyle(style, "border-top", cell.getCellBorderTop());
		appendBorderStyle(style, "border-bottom", cell.getCellBorderBottom());
		appendBorderStyle(style, "border-left", cell.getCellBorderLeft());
		appendBorderStyle(style, "border-right", cell.getCellBorderRight());
		return style.toString();
	}

	/**
	 * A border as CSS, none for a missing or zero-weight border.
	 */
	private void appendBorderStyle(StringBuilder style, String property, VRSBorderDefinition border) {
		style.append(property).append(":");
		if (border == null || border.getBorderWeight() <= 0) {
			style.append("none;");
			return;
		}
		// dot and dashdotdot map to dotted, dash and dashdot map to dashed, and anything else,
		// including null, maps to solid.
		String lineStyle = border.getBorderLineStyle();
		String cssStyle = "solid";
		if ("dot".equals(lineStyle) || "dashdotdot".equals(lineStyle)) {
			cssStyle = "dotted";
		} else if ("dash".equals(lineStyle) || "dashdot".equals(lineStyle)) {
			cssStyle = "dashed";
		}
		// Unlike the lengths above, the border weight is already in points and is not divided by
		// 20.
		style.append(getPointsValue(border.getBorderWeight())).append(" ").append(cssStyle);
		if (border.getBorderColour() != null) {
			style.append(" ").append(border.getBorderColour().getColourString(true));
		}
		style.append(";");
	}

	private String getCellContent(GridCell cell) {
		String cellText = cell.getCellValue();
		// The HTML test ignores case and leading spaces; on a conversion error the value falls
		// through and is escaped as plain text, tags included.
		if (cellText != null && cellText.toUpperCase().trim().startsWith("<HTML>")) {
			// The repeat count is applied to the raw HTML before it is made well formed.
			String htmlText = gridUtility.applyFieldRepeatCount(cellText, cell.getCellRepeatCount());
			try {
				return convertGridCellHTML(getWellFormedHTML(htmlText), cell);
			}
			catch (Exception e) {
				// HTML that can't be converted is written as plain text
				log.error("Error rendering HTML content into grid HTML: " + e.getMessage(), e);
			}
		}
		String caseConversion = cell.getCellFontCase();
		if ("SentenceCase".equals(caseConversion)) {
			cellText = VRMUtility.toSentenceCase(cellText);
		} else if (caseConversion != null && caseConversion.startsWith("Title")) {
			cellText = VRMUtility.toTitleCase(cellText);
		} else if ("LowerCase".equals(caseConversion) && cellText != null) {
			cellText = cellText.toLowerCase();
		}
		// The value format is applied before the repeat count, so repeated copies are of the
		// formatted text.
		cellText = gridUtility.applyFieldFormat(cellText, cell.getCellValueFormat(), componentLocale, outputLocale);
		cellText = gridUtility.applyFieldRepeatCount(cellText, cell.getCellRepeatCount());
		// An empty result writes a non-breaking space so the cell is not left empty in the table.
		if (cellText == null || cellText.length() == 0) {
			return "&#160;";
		}
		// Escaping comes before the line breaks are replaced, so the added <br/> tags are not
		// escaped; LF and CRLF both become <br/>.
		return XMLUtils.escapeXML(cellText).replaceAll("\r?\n", "<br/>");
	}

	private String convertGridCellHTML(String xhtml, GridCell gridCell) throws Exception {
		// The WordCell carries the grid cell and its two font colours to
		// GridCellHTMLContentHandler, which restyles the HTML during the parse.
		WordCell wordCell = new WordCell();
		wordCell.setGridCell(gridCell);
		wordCell.setCellFontFGColour(gridCell.getCellFontFGColour());
		wordCell.setCellFontBGColour(gridCell.getCellFontBGColour());

		// A fresh reader is built for each cell, with namespaces on and external general and
		// parameter entities not loaded.
		XMLReader xr = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
		xr.setFeature("http://xml.org/sax/features/namespaces", true);
		xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
		xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		GridCellHTMLContentHandler handler = new GridCellHTMLContentHandler(tid, xr, wordCell);
		xr.setContentHandler(handler);
		xr.parse(new InputSource(new StringReader(xhtml)));
		// The handler's markup goes into the td unescaped, as appendCell appends it as is.
		return handler.getOutput();
	}
}
