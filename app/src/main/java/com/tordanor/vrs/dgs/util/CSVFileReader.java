/*
 * Reads comma-separated text files into record sets. getMetaData takes the first line that is
 * neither blank nor a "#" comment and builds string-typed field definitions from it. When the
 * connector's first-row flag is set, its cells give the column names; otherwise the columns are
 * named Col1, Col2 and so on. getFileData walks the same file, consuming that header line when the
 * flag is set, and turns each remaining data line into a row through processCSVInformation. That
 * method matches cells to the supplied metadata by header name or Col position, checks them
 * against the field types and appends empty values for formula columns. Type and column-count
 * problems surface as VermilionNonFatalException, other failures as VermilionFatalException with
 * code 10.
 */
package com.tordanor.vrs.dgs.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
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

import java.io.BufferedReader;
import java.io.FileReader;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CSVFileReader extends AbstractFileReader {

	/** The log manager. */
	private static Log logManager = LogFactory.getLog(CSVFileReader.class);

	@Override
	public String getName() {
		return "CSVFileReader";
	}
	
	
	@Override
	public RecordSetMetaData getMetaData(String resourceLocation,
			ConnectorInfo conInfo) throws VermilionFatalException,
			VermilionNonFatalException {
		
		
		try (FileReader frCSVFile = new FileReader(resourceLocation)) {
			// Lines are trimmed before the blank and "#" tests, so indented comments are skipped
			// too.
			BufferedReader br = new BufferedReader(frCSVFile);
			String strMetaDataLine = null;
			while ((strMetaDataLine = br.readLine()) != null) {
				strMetaDataLine=strMetaDataLine.trim();
				if (strMetaDataLine.length() == 0
						|| strMetaDataLine.startsWith("#")) {
					continue;
				} else {
					break;
				}
			}
			// An empty file, or one holding only blank and comment lines, yields null metadata
			// rather than an error.
			if (strMetaDataLine == null)
				return null;
			RecordSetMetaData rstMetaLD = processMetaDataLine(strMetaDataLine,conInfo);
					
			return rstMetaLD;
		} catch (Exception e) {
			logManager.error(
					"Error occured in getMetaData() of CSVFileReader. Error Message : " + e.getMessage(),e);
						
			throw new VermilionFatalException(
					"Error occured in executeCSVMetaData() of CSVFileReader. Error Message : " + e.getMessage(), 10);
		}
		
	}
	
	/**
	 * The line is split with String.split on plain commas, so quotes get no special treatment and
	 * trailing empty cells are dropped: "a,b,," gives two columns. Every column starts as type
	 * "string". Without the first-row flag the data line only sets the count, so three cells give
	 * Col1, Col2 and Col3.
	 */
	private RecordSetMetaData processMetaDataLine(String line,
			ConnectorInfo conInfo) throws VermilionFatalException,
			VermilionNonFatalException {
		
		DefineFieldsRSTListData rstMetaLD = new DefineFieldsRSTListData();
		DefineFieldsRSTData fieldData = null;
		
		String[] lineElements = line.split(",");
		if (conInfo.getFirstRow()) {
			for (int i = 0; i < lineElements.length; i++) {
				fieldData = new DefineFieldsRSTData();
				fieldData.setColumnName(lineElements[i]);
				fieldData.setFieldDatatype("string");
				rstMetaLD.addFieldData(fieldData);
			}
		} else {
			String strColumnName = "Col";
			for (int i = 0; i < lineElements.length; i++) {
				fieldData = new DefineFieldsRSTData();
				fieldData.setColumnName(strColumnName + (i + 1));
				fieldData.setFieldDatatype("string");
				rstMetaLD.addFieldData(fieldData);
			}
		}
		return new RecordSetMetaData(conInfo.getTid(), rstMetaLD);
		
	}
	
	@Override
	public RecordSet getFileData(String resourceLocation, ConnectorInfo conInfo,
			RecordSetMetaData rstMetaData, ParameterList parameterList) throws VermilionFatalException, VermilionNonFatalException {
		
		
		try (FileReader frCSVFile = new FileReader(resourceLocation)) {
			BufferedReader br = new BufferedReader(frCSVFile);
			DSInstanceListData outputInfo = new DSInstanceListData();
						
			DSRowProperty rowProperty = null;
			ViewCompListData rowFieldValLD = null;
			int lineNum = 0;
			String line = null;
			String strMetaDataLine = null;
						
			// With the first-row flag set, this consumes the header line so it is not read as
			// data, and keeps it for matching cells by name. Without the flag, strMetaDataLine
			// stays null and processCSVInformation uses Col numbering instead.
			if (conInfo.getFirstRow()) {
				while ((strMetaDataLine = br.readLine()) != null) {
					strMetaDataLine = strMetaDataLine.trim();
					if (strMetaDataLine.length() == 0
							|| strMetaDataLine.startsWith("#"))
						continue;
					else
						break;
				}
				// A file with no header line yields null instead of an empty record set.
				if (strMetaDataLine == null)
					return null;
			}
			
			while ((line = br.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#"))
					continue;
				// Only data lines are counted. With a header, a comment and two data lines, the
				// rows get 1 and 2 as both component id and sequence number.
				lineNum++;
				rowFieldValLD = new ViewCompListData();
				rowProperty = new DSRowProperty();
				rowProperty.setCompId(lineNum);
				rowProperty.setSeqNum(lineNum);
				rowFieldValLD = processCSVInformation(line, strMetaDataLine,
						conInfo, rstMetaData);
				// A line made only of commas splits into no cells; without formula columns it
				// gives an empty row, which is not added.
				if(rowFieldValLD.getSize() != 0)
					outputInfo.setFieldValuesOf(rowProperty, rowFieldValLD);
				
			}
			// The metadata supplied by the caller, not the file's header, is attached to the
			// result.
			outputInfo.setMetaData(rstMetaData.getRSTFieldsListData());
			
			
			return new RecordSet(conInfo.getTid(),outputInfo);
			
		}catch (Exception e) {
			// Non-fatal data errors pass through unchanged. Everything else, including a fatal
			// exception from processCSVInformation, is logged and rewrapped as fatal code 10.
			if(e instanceof VermilionNonFatalException)
				throw (VermilionNonFatalException)e;
			logManager.error(
					"Error occured in getCSVInformation() of CSVFileReader. Error Message : "
							+ e.getMessage(), e);
			throw new VermilionFatalException(
					"Error occured in getCSVInformation() of CSVFileReader. Error Message : "+e.getMessage(), 10);
		}
				
	}
	
	private ViewCompListData processCSVInformation(String line,
			String strMetaDataLine, ConnectorInfo conInfo,
			RecordSetMetaData rstMetaData) throws VermilionFatalException,
			VermilionNonFatalException {
		
		OutputFieldData outputFieldData = null;
		ViewCompListData rowFieldValLD = new ViewCompListData();
		String strValue = null;
		DefineFieldsRSTData fieldData = null;
		String strColumnName = null;
		int iSizeOfMetaDataFields = 0;
		
		String[] lineElements = line.split(",");
		HashSet<DefineFieldsRSTData> calculatedColumnSet = new HashSet<DefineFieldsRSTData>();
		
		// Formula columns have no cell in the file; they are collected here and appended with an
		// empty value after the file's cells.
		for (int i = 0; i < rstMetaData.getRSTFieldsListData().getDefineFields().size();i++) {
			if (rstMetaData.getRSTFieldsListData().getFieldAt(i) .doesColumnContainFormula()) {
				calculatedColumnSet.add(rstMetaData.getRSTFieldsListData().getFieldAt(i));
			}
		}
		try {
			if (conInfo.getFirstRow()) {
				String[] metaDataLineElements = strMetaDataLine.split(",");
				iSizeOfMetaDataFields = rstMetaData.getRSTFieldsListData().getSize();
				// Cells are paired with header names by position, only up to the shorter of the
				// two, so cells beyond the header are ignored and a short line gives fewer values.
				for (int i = 0; i < lineElements.length && i < metaDataLineElements.length; i++) {
					strColumnName = metaDataLineElements[i];
					outputFieldData = new OutputFieldData();
					// fieldData ends null when no metadata field carries the header's name, which
					// raises error 17007 below.
					for (int j = 0; j < iSizeOfMetaDataFields; j++) {
						logManager.debug("Getting data for column: " + j);
						fieldData = rstMetaData.getRSTFieldsListData().getFieldAt(j);
						if (strColumnName.equals(fieldData.getColumnName()))
							break;
						else
							fieldData = null;
					}

					strValue = lineElements[i];
					if (fieldData == null) {
						logManager.error("Exception occured in getData() of CSVFileReader. Number of columns are different ");
						throw new VermilionNonFatalException("Exception occured in getData() of CSVFileReader. Number of columns are different. ", 17007);
					} else if (fieldData != null) {
						if (fieldData.getFieldDatatype().equalsIgnoreCase(
								"datetime")) {

							// Parsing and formatting with the same display format rewrites the
							// value in that pattern: with "dd/MM/yyyy", "1/2/2020" becomes
							// "01/02/2020". An unparsable value raises ParseException, which the
							// catch maps to 14109.
							if (fieldData.getDisplayFormat() != null && fieldData.getDisplayFormat().length() != 0) {
								SimpleDateFormat formatter = new SimpleDateFormat(fieldData.getDisplayFormat()); 
								formatter.setLenient(false);
								ParsePosition position = new ParsePosition(0);
								Date date  = formatter.parse(strValue, position);
								if (date == null || strValue.substring(position.getIndex()).trim().length() != 0)
									throw new ParseException(strValue, position.getErrorIndex());
								strValue= formatter.format(date);
							}
						} else if (fieldData.getFieldDatatype().equalsIgnoreCase("Integer")) {
							// Integers are checked through a float. "3.0" passes and keeps its
							// text as the value, while "3.5" leaves a fraction and fails with
							// 14109. Text such as "abc" throws NumberFormatException, which is
							// mapped to 14109 below.
							Float fValue = Float.valueOf(strValue);
							int iTempVal = fValue.intValue();

							if (fValue.floatValue() - iTempVal != 0)
								throw new VermilionNonFatalException("Error in processCSVInformation() of CSVFileReader. Error in the data type of the field.Expected data type ["+ fieldData.getColumnName() + " ] ", 14109);
						} else if (fieldData.getFieldDatatype().equalsIgnoreCase("Decimal")) {
							// validates the number format only
							new BigDecimal(strValue);
						} else if (fieldData.getFieldDatatype().equalsIgnoreCase("boolean")) {
							
							// Only "true" or "false", in any letter case, pass.
							if(!(strValue.equalsIgnoreCase("true") ||strValue.equalsIgnoreCase("false")))
							
							throw new VermilionNonFatalException("Error in processCSVInformation() of CSVFileReader. Error in the data type of the field.Expected data type ["+ fieldData.getFieldDatatype() + " ] ", 14109, fieldData.getColumnName());
						}
						outputFieldData = new OutputFieldData();
						outputFieldData.setCompId(fieldData.getRSTFieldID());
						
						// The output name is the preferred name when set, otherwise the column
						// name.
						if (fieldData.getPreferredName() != null)
							outputFieldData.setCompName(fieldData.getPreferredName());
						else
							outputFieldData.setCompName(fieldData.getColumnName());
						outputFieldData.setType(0);
						outputFieldData.setValue(strValue);
						outputFieldData.setSequenceNo(fieldData.getSequenceNo());
						rowFieldValLD.add(outputFieldData);
					}
				}
			} else {
				// Without a header, cell i (counted from 0) maps to the field named "Col" + (i +
				// 1). A line with more cells than defined Col fields therefore fails with 17007.
				for (int i = 0; i < lineElements.length; i++) {
					strColumnName = "Col";
					strColumnName = strColumnName + (i + 1);
					strValue = lineElements[i];
					fieldData = rstMetaData.getRSTFieldsListData().getFieldOfColumn(strColumnName);
					if (fieldData == null) {
						logManager.error("Exception occured in getData() of CSVFileReader . Number of columns are different ");
						throw new VermilionNonFatalException("Exception occured in getData() of CSVFileReader . Number of columns are different. ", 17007);
					} else if (fieldData != null) {
						
						outputFieldData = new OutputFieldData();
						if (fieldData.getFieldDatatype().equalsIgnoreCase("datetime")) {

							if (fieldData.getDisplayFormat() != null && fieldData.getDisplayFormat().length() != 0) {
								SimpleDateFormat formatter = new SimpleDateFormat(fieldData.getDisplayFormat()); 
								formatter.setLenient(false);
								ParsePosition position = new ParsePosition(0);
								Date date  = formatter.parse(strValue, position);
								if (date == null || strValue.substring(position.getIndex()).trim().length() != 0)
									throw new ParseException(strValue, position.getErrorIndex());
								strValue= formatter.format(date);
							}															
						} else if (fieldData.getFieldDatatype().equalsIgnoreCase("Integer")) {
							Float fValue = Float.valueOf(strValue);
							int iTempVal = fValue.intValue();
							
							
							if (fValue.floatValue() - iTempVal != 0){
								throw new VermilionNonFatalException("Error in processCSVInformation() of CSVFileReader. Error in the data type of the field.Expected data type ["+ fieldData.getFieldDatatype() + " ] ", 14109,fieldData.getColumnName());
								
								
							}
						} else if (fieldData.getFieldDatatype().equalsIgnoreCase("Decimal")) {
							// validates the number format only
							new BigDecimal(strValue);
						}
						else if (fieldData.getFieldDatatype().equalsIgnoreCase("boolean")) {
								
								if(!(strValue.equalsIgnoreCase("true") ||strValue.equalsIgnoreCase("false")))
								
								throw new VermilionNonFatalException("Error in processCSVInformation() of CSVFileReader. Error in the data type of the field.Expected data type ["+ fieldData.getFieldDatatype() + " ] ", 14109, fieldData.getColumnName());
							}
						outputFieldData.setCompId(fieldData.getRSTFieldID());
						
						if (fieldData.getPreferredName() != null)
							outputFieldData.setCompName(fieldData.getPreferredName());
						else
							outputFieldData.setCompName(fieldData.getColumnName());
						outputFieldData.setType(0);
						outputFieldData.setValue(strValue);
						outputFieldData.setSequenceNo(fieldData.getSequenceNo());
						rowFieldValLD.add(outputFieldData);
					}
				}
			}
			// Formula columns carry only an empty value, and their name is the preferred name with
			// no fallback to the column name.
			if (calculatedColumnSet.size() > 0) {
				for (DefineFieldsRSTData fieldDef : calculatedColumnSet) {
						outputFieldData = new OutputFieldData();
						outputFieldData.setType(0);
						outputFieldData.setValue("");
						outputFieldData.setCompId(fieldDef.getRSTFieldID());
						outputFieldData.setCompName(fieldDef.getPreferredName());
						outputFieldData.setSequenceNo(fieldDef.getSequenceNo());
						rowFieldValLD.add(outputFieldData);
				}
			}

			return rowFieldValLD;

		} catch (Exception e) {

			if(e instanceof VermilionNonFatalException)
				throw (VermilionNonFatalException)e;

			// NumberFormatException from the Integer or Decimal checks and ParseException from
			// date parsing become non-fatal error 14109 naming the column; fieldData still refers
			// to the field being checked.
			if (e instanceof NumberFormatException) {
				logManager.error("Error in processCSVInformation() of CSVFileReader.Error in the data type of the field.Expected data type ["+ fieldData.getFieldDatatype() + "].Error Message :" + e.getMessage(), e);
				throw new VermilionNonFatalException(" Error in processCSVInformation() of CSVFileReader.Error in the data type of the field.Expected data type ["+ fieldData.getFieldDatatype() + " ] ", 14109, fieldData.getColumnName());
			}

			if (e instanceof ParseException) {
				logManager.error("Error in processCSVInformation() of CSVFileReader.Error in the data type of the field.Expected data type ["+ fieldData.getFieldDatatype() + " ]  .Error Message : "+ e.getMessage(), e);
				throw new VermilionNonFatalException("Error in processCSVInformation() of CSVFileReader.Error in the data type of the field.Expected data type ["+ fieldData.getFieldDatatype() + " ] ", 14109, fieldData.getColumnName());
			}
			logManager.error("Error in processCSVInformation() of CSVFileReader. Error Message : " + e.getMessage(), e);
			throw new VermilionFatalException("Error in processCSVInformation()of CSVFileReader .Error Message : " + e.getMessage(), 10);
		}
	}

}
