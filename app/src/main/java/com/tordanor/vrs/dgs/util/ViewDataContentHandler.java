/*
 * Parses an XML data set with SAX and renders it either as an HTML table or as CSV text. "field"
 * elements declare columns. "Rw" elements open rows, and "Fd" elements hold cell values.
 * startElement and endElement fill dsFields, keyed by field id, and dsRows, keeping each cell's
 * raw text and a copy formatted by field type. getUIXML and getCSVData both sort fields by order
 * and rows by sq first; the HTML uses the formatted values and the CSV the raw ones, so parsing
 * must finish before either is called.
 */
package com.tordanor.vrs.dgs.util;

import com.tordanor.vrs.common.util.SAXContentHandler;
import com.tordanor.vrs.common.util.VRMUtility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class ViewDataContentHandler extends SAXContentHandler {

	private static Log log = LogFactory.getLog(ViewDataContentHandler.class);

	private static final String FIELD_TAG = "field";
	private static final String ROW_TAG = "Rw";
	private static final String DATA_TAG = "Fd";
	/**
	 * Every stored datetime value is parsed with this pattern, for both display and CSV;
	 * SimpleDateFormat keeps state, so one handler instance belongs to one thread.
	 */
	private final SimpleDateFormat defaultFormat = new SimpleDateFormat("d MMMMM yyyy HH:mm:ss");
	/**
	 * CSV dates keep only day, abbreviated month and four-digit year; the time of day is dropped.
	 */
	private final SimpleDateFormat cvsFormat = new SimpleDateFormat("dd-MMM-yyyy");

	/**
	 * Caches one DecimalFormat per pattern string, so each distinct field format is built once per
	 * handler.
	 */
	private HashMap<String, DecimalFormat> decimalFormatMap = new HashMap<String, DecimalFormat>();

	private class DSField implements Comparable {
		String name;
		String type;
		String format;
		String id;
		String hide;
		int order;

		/**
		 * Sorts ascending by the order attribute; fields with equal order keep whatever sequence
		 * the HashMap values produced.
		 */
		public int compareTo(Object o) {
			DSField fld = (DSField) o;
			return order - fld.order;
		}
	}

	/**
	 * values holds the display-formatted text per field id, origvalues the raw element text for
	 * the same id; sq is the row's sequence number and sort key.
	 */
	private class DSRow implements Comparable {
		int sq;
		HashMap values = new HashMap();
		HashMap origvalues = new HashMap();

		public int compareTo(Object o) {
			DSRow fv = (DSRow) o;
			return sq - fv.sq;
		}
	}

	/**
	 * A later field element with an already seen id replaces the earlier definition.
	 */
	private HashMap dsFields = new HashMap();
	private ArrayList dsRows = new ArrayList();
	private DSField currField;
	private DSRow currRow;
	private String currFldId;

	public ViewDataContentHandler(XMLReader parser) {
		super(parser);
	}

	public void startElement(String namespaceURI, String localName, String qName, Attributes attr) throws SAXException {
		// Clears the inherited text buffer so endElement sees only the text of the element just
		// opened.
		contents.reset();
		if (localName.equals(FIELD_TAG)) {
			currField = new DSField();
			currField.type = attr.getValue("type");
			currField.format = attr.getValue("format");
			currField.id = attr.getValue("id");
			currField.hide = attr.getValue("hide");
			currField.order = VRMUtility.convertToInt(attr.getValue("order"), 0);
			dsFields.put(currField.id, currField);
		} else if (localName.equals(ROW_TAG)) {
			currRow = new DSRow();
			currRow.sq = VRMUtility.convertToInt(attr.getValue("sq"), 0);
			dsRows.add(currRow);
		} else if (localName.equals(DATA_TAG)) {
			// Only remembers the target field; the cell value is stored when the matching end tag
			// arrives.
			currFldId = attr.getValue("id");
		}
	}

	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		String strContents = contents.toString();
		if (localName.equals(FIELD_TAG)) {
			currField.name = strContents;
			currField = null;
		} else if (localName.equals(DATA_TAG)) {
			// The field must have been declared before any Fd that names it, and an Rw must
			// already be open, since both currRow and fld are used directly.
			DSField fld = (DSField) dsFields.get(currFldId);
			currRow.origvalues.put(currFldId, strContents);
			// Types are matched case-insensitively: decimal and integer go through decimalFormat,
			// datetime through dateTimeFormat, anything else is kept as read.
			if (fld.type.equalsIgnoreCase("decimal") || fld.type.equalsIgnoreCase("integer")) {
				currRow.values.put(currFldId, decimalFormat(strContents, fld.format));
			} else if (fld.type.equalsIgnoreCase("datetime")) {
				currRow.values.put(currFldId, dateTimeFormat(strContents, fld.format));
			} else {
				currRow.values.put(currFldId, strContents);
			}
		} else if (localName.equals(ROW_TAG)) {
		}
	}

	public StringBuilder getUIXML() {
		return getUIXML(null);
	}

	public StringBuilder getUIXML(String spellCheckLanguage) {
		StringBuilder sb = new StringBuilder();
		ArrayList alFields = new ArrayList(dsFields.values());
		Collections.sort(alFields);
		Collections.sort(dsRows);
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		sb.append("<table xmlns:vermilion=\"http://verm\" border=\"1\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\">");
		sb.append("<tr>");
		// When the last field by order is numeric it cannot take the 90% width, so an extra blank
		// filler column is appended to every row to absorb it; the check looks at the last field
		// even if it is hidden.
		boolean lastFieldIsRightJustified = false;
		if (alFields.size() > 0) {
			DSField dsf = (DSField) alFields.get(alFields.size() - 1);
			if (dsf.type.equalsIgnoreCase("integer") || dsf.type.equalsIgnoreCase("decimal")) {
				lastFieldIsRightJustified = true;
			}
		}
		for (int i = 0; i < alFields.size(); i++) {
			DSField dsf = (DSField) alFields.get(i);
			// Only a hide value of exactly "0" shows a column; any other value hides it.
			if (dsf.hide.equals("0")) {
				String cssClass = "columnHeader";
				if (dsf.type.equalsIgnoreCase("integer") || dsf.type.equalsIgnoreCase("decimal")) {
					cssClass = "columnHeaderRightJustified";
				}
				sb.append("<td class=\"" + cssClass + "\" nowrap=\"true\""
						+ (i == alFields.size() - 1 && !lastFieldIsRightJustified ? " width=\"90%\"" : "") + ">");
				sb.append(VRMUtility.encodeForHTML(dsf.name));
				sb.append("</td>");
			}
		}
		if (lastFieldIsRightJustified) {
			sb.append("<td class=\"columnHeader\" nowrap=\"true\" align=\"left\" width=\"90%\" >&nbsp;</td>");
		}
		sb.append("</tr>");
		for (int r = 0; r < dsRows.size(); r++) {
			DSRow dr = (DSRow) dsRows.get(r);
			sb.append("<tr>");
			// Body rows start with the sq column; the header row emits no cell for it.
			sb.append("<td class=\"tdRowGridColor\" nowrap=\"true\" valign=\"top\">");
			sb.append(dr.sq);
			sb.append("</td>");
			for (int i = 0; i < alFields.size(); i++) {
				DSField dsf = (DSField) alFields.get(i);
				if (dsf.hide.equals("0")) {
					if (dsf.id.equals("")) {
						continue;
					}
					String value = (String)dr.values.get(dsf.id);
					String align = "left";
					if (dsf.type.equalsIgnoreCase("integer") || dsf.type.equalsIgnoreCase("decimal")) {
						align = "right";
					}
					sb.append("<td class=\"tdRowGrid\" align=\"" + align + "\" valign=\"top\" nowrap=\"true\">");
					if (dsf.type.equalsIgnoreCase("boolean")) {
						// Null, empty, "0" and "0.0" give an unchecked box; any other text, such
						// as "1" or "true", gives a checked one.
						if (value == null || value.equals("") || value.equals("0") || value.equals("0.0")) {
							value = "0";
						} else {
							value = "1";
						}
						sb.append("<input type=\"checkbox\" disabled=\"true\" " + ("1".equals(value) ? "checked" : "")
								+ "/>");
					} else if (dsf.type.equalsIgnoreCase("html")) {
						if (spellCheckLanguage == null) {
							// A missing language is written into the attribute as the literal text
							// "null".
							spellCheckLanguage = "null";
						}
						sb.append("<vermilion:HTMLEditorControl contextPath=\"/VermilionWeb\" spellCheckLanguage=\""
								+ spellCheckLanguage + "\" readOnly=\"true\" ");
						sb.append("value=\"" + VRMUtility.encodeForHTMLAttribute(value) + "\"/>");
					} else if (dsf.type.equalsIgnoreCase("additional")) {
						sb.append("<vermilion:AdditionalEntities contextPath=\"/VermilionWeb\"  readOnly=\"true\" value=\"");
						// A blank value falls back to the field id as the control's value.
						if (value != null && value.trim().length() > 0) {
							sb.append(VRMUtility.encodeForHTML(value));
						} else {
							sb.append(VRMUtility.encodeForHTML(dsf.id));
						}
						sb.append("\"/>");
					} else {
						// Empty cells get a non-breaking space so the cell still has content;
						// other text is wrapped near 80 characters.
						if (value == null || value.equals("")) {
							sb.append("&#160;");
						} else {
							sb.append(wrapAndEncodeHTMLText(value, 80));
						}
					}
					sb.append("</td>");
				}
			}
			if (lastFieldIsRightJustified) {
				sb.append("<td class=\"tdRowGrid\" nowrap=\"true\" align=\"left\" valign=\"top\">&nbsp;</td>");
			}
			sb.append("</tr>");
		}
		sb.append("</table>");
		return sb;
	}

	// Breaks each line at the first whitespace after breakLength characters
	// and HTML-encodes the pieces, joining them with <br/>.

	private String wrapAndEncodeHTMLText(String text, int breakLength) {
		StringBuilder buf = new StringBuilder();
		StringBuilder lineBuf = new StringBuilder();
		try {
			BufferedReader reader = new BufferedReader(new StringReader(text));
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.length() > 0) {
					lineBuf.setLength(0);
					for (int i = 0; i < line.length(); i++) {
						char c = line.charAt(i);
						// A piece ends only at a space character once the piece already holds more
						// than breakLength characters, and that space is dropped; with 80, a
						// 90-letter word followed by a space is emitted whole at the space, and a
						// line with no spaces is never split.
						if (lineBuf.length() > breakLength && Character.isSpaceChar(c)) {
							if (buf.length() > 0) {
								buf.append("<br/>");
							}
							buf.append(VRMUtility.encodeForHTML(lineBuf.toString()));
							lineBuf.setLength(0);
							continue;
						}
						lineBuf.append(c);
					}
					if (lineBuf.length() > 0) {
						if (buf.length() > 0) {
							buf.append("<br/>");
						}
						buf.append(VRMUtility.encodeForHTML(lineBuf.toString()));
					}
				} else {
					// An empty input line adds a bare <br/>, giving a blank line between
					// paragraphs.
					buf.append("<br/>");
				}
			}
		} catch (IOException e) {
		}
		return buf.toString();
	}

	/**
	 * The header line lists visible field names unquoted and comma-separated; each data line
	 * quotes every raw value after converting it by type.
	 */
	public StringBuilder getCSVData() {
		StringBuilder linebuf = new StringBuilder();
		StringBuilder csvbuf = new StringBuilder();
		ArrayList alFields = new ArrayList(dsFields.values());
		Collections.sort(alFields);
		Collections.sort(dsRows);
		int fieldCount = 0;
		for (int i = 0; i < alFields.size(); i++) {
			DSField dsf = (DSField) alFields.get(i);
			if (dsf.hide.equals("0")) {
				if (dsf.id.equals("")) {
					continue;
				}
				if (fieldCount > 0) {
					linebuf.append(",");
				} else if (dsf.name.startsWith("ID")) {
					linebuf.append(" ");
				}
				linebuf.append(dsf.name);
				fieldCount++;
			}
		}
		csvbuf.append(linebuf);
		for (int r = 0; r < dsRows.size(); r++) {
			fieldCount = 0;
			linebuf = new StringBuilder();
			DSRow dr = (DSRow) dsRows.get(r);
			for (int i = 0; i < alFields.size(); i++) {
				DSField dsf = (DSField) alFields.get(i);
				if (dsf.hide.equals("0")) {
					if (dsf.id.equals("")) {
						continue;
					}
					String value = (String)dr.origvalues.get(dsf.id);
					if (value == null) {
						value = "";
					}
					if (fieldCount > 0) {
						linebuf.append(",");
					}
					if (dsf.type.equalsIgnoreCase("boolean")) {
						if (value == null || value.equals("") || value.equals("0") || value.equals("0.0")) {
							value = "0";
						} else {
							value = "1";
						}
					} else if (dsf.type.equalsIgnoreCase("datetime")) {
						value = csvDateTimeFormat(value);
					} else if (dsf.type.equalsIgnoreCase("html")) {
						value = getHTMLAsText(value);
					} else if (dsf.type.equalsIgnoreCase("additional")) {
						value = getAdditionalEntitiesAsText(value);
					}
					linebuf.append(csvFormat(value));
					fieldCount++;
				}
			}
			// A newline goes before each row only when something is already buffered, so with no
			// visible fields the first row starts the output.
			if (csvbuf.length() > 0) {
				csvbuf.append("\n");
			}
			csvbuf.append(linebuf);
		}
		return csvbuf;
	}

	/**
	 * Doubles each quote and wraps the value in quotes, e.g. a"b becomes "a""b"; value must be
	 * non-null.
	 */
	public String csvFormat(String value) {
		return "\"" + value.replaceAll("\"", "\"\"") + "\"";
	}

	/**
	 * Example: "E1~A|x^B|y,C|z" splits at ~ to "A|x^B|y,C|z", whose ^ become commas, and the text
	 * before | in each comma part is kept, giving "A, B, C". With no ~ the result is empty, and
	 * text after a second ~ is ignored.
	 */
	public String getAdditionalEntitiesAsText(String strInput) {
		String[] arrInput = strInput.split("~");
		String entityID = arrInput[0];
		if (arrInput.length > 1) {
			strInput = arrInput[1];
			String strOutput = "";
			arrInput = strInput.split("\\^");
			for (int iCnt = 0; iCnt < arrInput.length; iCnt++) {
				if (iCnt != (arrInput.length - 1)) {
					strOutput += arrInput[iCnt] + ",";
				} else {
					strOutput += arrInput[iCnt];
				}
			}
			arrInput = strOutput.split(",");
			strOutput = "";
			for (int iCnt = 0; iCnt < arrInput.length; iCnt++) {
				String[] arrEntVal = arrInput[iCnt].split("\\|");
				if (iCnt != (arrInput.length - 1)) {
					strOutput += arrEntVal[0] + ", ";
				} else {
					strOutput += arrEntVal[0];
				}
			}
			return strOutput;
		}

		else {
			return "";
		}
	}

	public String getHTMLAsText(String strInput) {
		// Tags become spaces, newlines are removed, tabs and &nbsp; become spaces, space runs
		// collapse to one, and the result is trimmed; anything over 190 characters is cut to its
		// first 189 plus "...".
		String strOutput = strInput.replaceAll("<[^<>]+>", " ");
		strOutput = strOutput.replaceAll("\n", "");
		strOutput = strOutput.replaceAll("\t", " ");
		strOutput = strOutput.replaceAll("&nbsp;", " ");
		strOutput = strOutput.replaceAll(" ++", " ");
		strOutput = strOutput.trim();
		if (strOutput.length() > 190) {
			strOutput = strOutput.substring(0, 189) + "...";
		}
		return strOutput;
	}

	/**
	 * An empty or "null" format returns the value as read, a blank value returns an empty string,
	 * and any failure is logged and yields an empty string.
	 */
	public String decimalFormat(String strDataValue, String strFormat) {
		try {
			if (strFormat == null || strFormat.equalsIgnoreCase("null") || strFormat.length() == 0) {
				return strDataValue;
			}
			String strNumberFmt = "";
			if (strDataValue != null && strDataValue.length() > 0) {
				DecimalFormat dfFormat = decimalFormatMap.get(strFormat);
				if (dfFormat == null) {
					dfFormat = new DecimalFormat(strFormat);
					decimalFormatMap.put(strFormat, dfFormat);
				}
				strNumberFmt = VRMUtility.correctDecimalFormat(dfFormat, strDataValue);
			}
			return strNumberFmt;
		} catch (Exception e) {
			log.error("error in decimal" + e);
			return "";
		}
	}

	/**
	 * Turns a pattern with minutes as m and months as M swapped into SimpleDateFormat letters,
	 * e.g. "dd/mm/yyyy HH:MM" becomes "dd/MM/yyyy HH:mm"; the '|' placeholder keeps the two swaps
	 * apart, so any '|' already in the pattern ends up as 'm'. S, F and T are lowercased.
	 */
	private String standardizeFormat(String dtFormat) {
		char replacer = '|';
		dtFormat = dtFormat.replace('S', 's');
		dtFormat = dtFormat.replace('F', 'f');
		dtFormat = dtFormat.replace('T', 't');
		dtFormat = dtFormat.replace('M', replacer);
		dtFormat = dtFormat.replace('m', 'M');
		dtFormat = dtFormat.replace(replacer, 'm');

		return dtFormat;
	}

	/**
	 * Blank input gives an empty string; otherwise the raw value is parsed with the stored pattern
	 * and rewritten as a day-month-year date, and a parse failure is logged and gives an empty
	 * string.
	 */
	public String csvDateTimeFormat(String strDataValue) {
		try {
			Date date = null;
			if (strDataValue == null || strDataValue == "null" || strDataValue.trim().length() == 0) {
				return "";
			}
			// Stored values use the default format
			date = defaultFormat.parse(strDataValue);
			return cvsFormat.format(date);
		} catch (Exception e) {
			log.error("error in date time format " + e);
			return "";
		}
	}

	/**
	 * The value is parsed before the format is checked, so even with no field format an unparsable
	 * value yields an empty string rather than the raw text.
	 */
	public String dateTimeFormat(String strDataValue, String strFormat) {
		try {
			Date date = null;
			if (strDataValue == "null" || strDataValue.trim().length() == 0 || strDataValue == null) {
				return "";
			}
			// Stored values use the default format
			date = defaultFormat.parse(strDataValue);

			// Apply the field's own format, if it has one
			if (strFormat == null || strFormat.equalsIgnoreCase("null") || strFormat.length() == 0) {
				return strDataValue;
			}
			SimpleDateFormat sdFormat = new SimpleDateFormat(standardizeFormat(strFormat));
			return sdFormat.format(date);
		} catch (Exception e) {
			log.error("error in date time format" + e);
			return "";
		}
	}
}
