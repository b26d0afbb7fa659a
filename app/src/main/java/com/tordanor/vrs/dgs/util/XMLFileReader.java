/*
 * Reads an XML file whose root element's children are rows and whose grandchildren are column
 * values, and turns it into record-set metadata and row data. getMetaData parses the file and
 * takes field names either from the distinct child element names (when the connector's first-row
 * flag is set) or as Col1..ColN sized by the widest row, typing every field as string. getFileData
 * parses the file again and builds each row by matching child names to field definitions or by
 * position. It then formats each value through formatValue. Each call parses on its own, so no
 * state is carried between calls.
 */
package com.tordanor.vrs.dgs.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.RuntimeInfoUtils;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.dgs.api.ConnectorInfo;
import com.tordanor.vrs.dgs.api.ParameterList;
import com.tordanor.vrs.dgs.api.RecordSet;
import com.tordanor.vrs.dgs.api.RecordSetMetaData;
import com.tordanor.vrs.dgs.biz.data.DSInstanceListData;
import com.tordanor.vrs.dgs.biz.data.DSRowProperty;
import com.tordanor.vrs.dgs.biz.data.DefineFieldsRSTData;
import com.tordanor.vrs.dgs.biz.data.DefineFieldsRSTListData;
import com.tordanor.vrs.dgs.biz.data.OutputFieldData;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class XMLFileReader extends AbstractFileReader {

	private static Log logManager = LogFactory.getLog(XMLFileReader.class);

	/**
	 * Driver class name handed to SAXBuilder, which must be able to load it at runtime.
	 */
	private static final String saxDriverClass = "org.apache.xerces.parsers.SAXParser";

	@Override
	public String getName() {
		return "XMLFileReader";
	}

	private Document buildDocument(String strFileName) throws JDOMException, IOException {
		// A new builder per call means no parser state is shared between reads; strFileName goes
		// straight to build as the source location.
		SAXBuilder builder = new SAXBuilder(saxDriverClass);
		// Do not resolve external entities or external DTDs
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		Document doc = builder.build(strFileName);
		builder = null;

		return doc;
	}

	@Override
	public RecordSetMetaData getMetaData(String resourceLocation, ConnectorInfo conInfo)
			throws VermilionFatalException, VermilionNonFatalException {
		Document document = null;
		try {
			document = buildDocument(resourceLocation);
		} catch (Exception e) {
			// Must catch parsing exception, IOExceptions and unhandled
			// Exceptions
			logManager.error("ERROR " + RuntimeInfoUtils.getCurrentExecInfoStr() + e.getMessage(), e);
			// A file that cannot be read or parsed is fatal with code 10, so no metadata is
			// produced at all.
			throw new VermilionFatalException("ERROR " + RuntimeInfoUtils.getCurrentExecInfoStr() + e.getMessage(),
					10);
		}

		// Get top node XML document
		Iterator rowsIterator = document.getRootElement().getChildren().iterator();
		// TreeSet keeps names distinct and sorted, so column order is alphabetical, not document
		// order: rows <b/><a/> and <a/><c/> give a, b, c.
		Set fieldNames = new TreeSet();

		// The first-row flag picks named columns; without it columns are positional, and
		// getFileData must see the same flag to read rows the same way.
		if (conInfo.getFirstRow()) {
			// Collect the distinct child element names of all rows as field names
			while (rowsIterator.hasNext()) {
				Iterator columnsIterator = ((Element) rowsIterator.next()).getChildren().iterator();
				while (columnsIterator.hasNext())
					fieldNames.add(((Element) columnsIterator.next()).getName());
			}
		} else {
			int maxChildren = 0;

			while (rowsIterator.hasNext()) {
				int currentChildCount = ((Element) rowsIterator.next()).getChildren().size();
				// The widest row sets the column count: rows with 3, 5 and 2 children give
				// Col1..Col5. Because the names sort as strings, ten or more columns order as
				// Col1, Col10, Col2.
				maxChildren = currentChildCount > maxChildren ? currentChildCount : maxChildren;
			}

			for (int i = 1; i <= maxChildren; i++)
				fieldNames.add("Col" + i);
		}

		DefineFieldsRSTListData rstMetaLD = new DefineFieldsRSTListData();

		for (Iterator fieldNamesIterator = fieldNames.iterator(); fieldNamesIterator.hasNext();) {
			DefineFieldsRSTData rstMetaData = new DefineFieldsRSTData();
			rstMetaData.setColumnName((String) fieldNamesIterator.next());
			// With string type, formatValue passes values through unchanged unless the definitions
			// are edited before data is read.
			rstMetaData.setFieldDatatype("string"); // Set all XML data to
													// String

			rstMetaLD.addFieldData(rstMetaData);
		}

		return new RecordSetMetaData(conInfo.getTid(), rstMetaLD);
	}

	@Override
	public RecordSet getFileData(String resourceLocation, ConnectorInfo conInfo,

			RecordSetMetaData rstMetaData,
			ParameterList parameterList)
			throws VermilionFatalException, VermilionNonFatalException {
		Document document = null;
		// Load document
		try {
			document = buildDocument(resourceLocation);
		} catch (Exception e) {
			// Must catch parsing exception, IOExceptions and unhandled
			// Exceptions
			logManager.error("ERROR " + RuntimeInfoUtils.getCurrentExecInfoStr() + e.getMessage(), e);
			throw new VermilionFatalException("ERROR " + RuntimeInfoUtils.getCurrentExecInfoStr() + e.getMessage(),
					10);
		}

		DSInstanceListData listData = new DSInstanceListData();
		Iterator rowsIterator = document.getRootElement().getChildren().iterator();

		// One-based counter used as both component id and sequence number of each row.
		int rowCount = 1;

		// Map out field name and data types
		Map fieldsMap = buildFieldsMap(rstMetaData.getRSTFieldsListData());

		while (rowsIterator.hasNext()) {
			DSRowProperty rowNumber = new DSRowProperty();
			rowNumber.setCompId(rowCount);
			rowNumber.setSeqNum(rowCount);

			try {
				Element element = (Element) rowsIterator.next();
				ViewCompListData rowData;

				if (conInfo.getFirstRow()) {
					rowData = buildRowValues(element, fieldsMap);
				} else {
					rowData = buildRowValues(element, rstMetaData.getRSTFieldsListData());
				}

				listData.setFieldValuesOf(rowNumber, rowData);
			} catch (Exception e) {
				listData.addWarningMessage(e.getMessage());
			}

			rowCount++;
		}

		listData.setMetaData(rstMetaData.getRSTFieldsListData());
		return new RecordSet(conInfo.getTid(), listData);
	}

	/**
	 * Children with the same name overwrite one another, so the last one wins; getValue yields the
	 * child's text content.
	 */
	private Map buildNameValueMap(Element element) {
		// Build map out of values and names
		Map map = new HashMap();
		Iterator iterator = element.getChildren().iterator();

		while (iterator.hasNext()) {
			Element child = (Element) iterator.next();
			map.put(child.getName(), child.getValue());
		}

		return map;
	}

	private Map buildFieldsMap(DefineFieldsRSTListData fieldsData) {
		// Build map of column names to field definitions
		Map map = new HashMap();
		Iterator iterator = fieldsData.getDefineFields().iterator();

		while (iterator.hasNext()) {
			DefineFieldsRSTData field = (DefineFieldsRSTData) iterator.next();
			map.put(field.getColumnName(), field);
		}

		return map;
	}

	private ViewCompListData buildRowValues(Element element, Map fields) throws VermilionNonFatalException {
		ViewCompListData listData = new ViewCompListData();

		Map elementValues = buildNameValueMap(element);

		// Keys come from a HashMap, so output order is not defined; each field's sequence number
		// carries its order instead.
		for (Iterator iterator = fields.keySet().iterator(); iterator.hasNext();) {
			Object key = iterator.next();
			DefineFieldsRSTData field = (DefineFieldsRSTData) fields.get(key);

			// Formula columns get an empty value, and their component name is the preferred name
			// even when that is null.
			if (field.doesColumnContainFormula()) {
				OutputFieldData outputFieldData = new OutputFieldData();
				outputFieldData.setType(0);
				outputFieldData.setValue("");
				outputFieldData.setCompId(field.getRSTFieldID());
				outputFieldData.setCompName(field.getPreferredName());
				outputFieldData.setSequenceNo(field.getSequenceNo());
				listData.add(outputFieldData);
			} else {
				// A field with no matching child gives null. For string types null passes through;
				// for integer it fails and the row becomes a warning.
				String value = (String) elementValues.get(key);

				OutputFieldData outputFieldData = new OutputFieldData();
				outputFieldData.setType(0);
				outputFieldData.setValue(formatValue(field, value));
				outputFieldData
						.setCompName(field.getPreferredName() != null ? field.getPreferredName() : field.getColumnName());
				outputFieldData.setCompId(field.getRSTFieldID());
				outputFieldData.setSequenceNo(field.getSequenceNo());
				listData.add(outputFieldData);
			}
		}

		return listData;
	}

	private ViewCompListData buildRowValues(Element element, DefineFieldsRSTListData fieldsData)
			throws VermilionNonFatalException {
		ViewCompListData listData = new ViewCompListData();

		// Field i reads the i-th child element; children beyond the defined fields are ignored.
		for (int i = 0; i < fieldsData.getSize(); i++) {
			DefineFieldsRSTData field = fieldsData.getFieldAt(i);

			if (field.doesColumnContainFormula()) {
				OutputFieldData outputFieldData = new OutputFieldData();
				outputFieldData.setType(0);
				outputFieldData.setValue("");
				outputFieldData.setCompId(field.getRSTFieldID());
				outputFieldData.setCompName(field.getPreferredName());
				outputFieldData.setSequenceNo(field.getSequenceNo());
				listData.add(outputFieldData);
			} else {
				String value;
				try {
					value = ((Element) element.getChildren().get(i)).getValue();
				} catch (IndexOutOfBoundsException ioobe) {
					// Defined columns exceed the last column of data in the
					// row, data is set to null
					value = null;
				}

				OutputFieldData outputFieldData = new OutputFieldData();
				outputFieldData.setType(0);
				outputFieldData.setValue(formatValue(field, value));
				outputFieldData
						.setCompName(field.getPreferredName() != null ? field.getPreferredName() : field.getColumnName());
				outputFieldData.setCompId(field.getRSTFieldID());
				outputFieldData.setSequenceNo(field.getSequenceNo());
				listData.add(outputFieldData);
			}
		}

		return listData;
	}

	/**
	 * Picks a conversion by the field's data type. Any failure is rethrown as a non-fatal
	 * exception with code 14004 that names the value, type and format.
	 */
	private String formatValue(DefineFieldsRSTData fieldData, String value) throws VermilionNonFatalException {
		try {
			// Return the value unchanged if data type is null
			if (fieldData.getFieldDatatype() == null) {
				return value;
			} else if ("integer".equals(fieldData.getFieldDatatype())) {
				// Return integer in valid format
				return Integer.valueOf(value).toString();
			} else if ("boolean".equals(fieldData.getFieldDatatype())) {
				// Return boolean as determined by Boolean.valueOf()
				return new Boolean(value).toString();
			} else if ("html".equals(fieldData.getFieldDatatype()) || "string".equals(fieldData.getFieldDatatype())) {
				// For Strings simply return the value with no conversion
				// Html currently not treated different from Strings
				return value;
			}

			else {
				// For decimal and datetime ensure that a format is present
				if (fieldData.getDisplayFormat() == null || fieldData.getDisplayFormat().length() == 0) {
					// Thrown inside the try, so the catch below rewraps it with the longer message
					// while keeping code 14004.
					throw new VermilionNonFatalException("ERROR: The display format is required but is missing @"
							+ RuntimeInfoUtils.getCurrentExecInfoStr(), 14004);
				} else if ("datetime".equals(fieldData.getFieldDatatype())) {
					// Return formatted Date if matches supplied format
					SimpleDateFormat formatter = new SimpleDateFormat(fieldData.getDisplayFormat());
					// Parsing and re-formatting with the same pattern re-renders a readable value
					// in the pattern's exact form; text the pattern cannot parse, an out-of-range
					// day or month and trailing text throw.
					formatter.setLenient(false);
					ParsePosition position = new ParsePosition(0);
					Date date = formatter.parse(value, position);
					if (date == null || value.substring(position.getIndex()).trim().length() != 0)
						throw new ParseException(value, position.getErrorIndex());
					return formatter.format(date);
				} else if ("decimal".equals(fieldData.getFieldDatatype())) {
					// Decimals must parse to BigDecimal.
					// Ensure the data is valid.
					BigDecimal bigDecimal = new BigDecimal(value);
					// Formatter performs rounding and adds systems specific
					// decimal separators
					DecimalFormat formatter = new DecimalFormat(fieldData.getDisplayFormat());
					// DecimalFormat rounds half-even and uses the default locale's separators:
					// with pattern "#,##0.00", "1234.5" becomes "1,234.50" where the comma is the
					// grouping sign.
					return formatter.format(bigDecimal);
				}
			}
		} catch (Exception e) {
			StringBuilder message = new StringBuilder().append("Error formatting value [").append(value)
					.append("] with data type [").append(fieldData.getFieldDatatype()).append("] and display format [")
					.append(fieldData.getDisplayFormat()).append("] @")
					.append(RuntimeInfoUtils.getCurrentExecInfoStr());
			logManager.error(message.toString());
			// The original exception is kept as the cause.
			throw new VermilionNonFatalException(message.toString(), 14004, e);
		}

		// Unknown data types are returned unchanged
		return value;
	}
}
