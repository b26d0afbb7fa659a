/*
 * RecordRow holds one row of field values as a ViewCompListData of OutputFieldData entries, either
 * parsed from a delimited text line or wrapped from data that already exists. Parsing splits the
 * line on the ParsingInfo field separator and, when metadata is given, first checks the token
 * count against the RecordSetMetaData column count. It then validates each token against its
 * declared type and names it from the metadata, or as "Column<n>" when there is none. Every typed
 * getter goes through getString, which range-checks the column, and then parses that string with
 * the standard Java parsers. The metadata kept in rsMetaData is used only by the parameter-record
 * methods.
 */
package com.tordanor.vrs.dgs.api;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.dgs.biz.data.OutputFieldData;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RecordRow {

    /**
     * Row values, one entry per column in column order; getString casts each entry to
     * OutputFieldData, so every entry must be one.
     */
    private ViewCompListData viewCompListData;
    /**
     * Set only by the constructors that take metadata; while it is null, isParameterRecord answers
     * false for every column.
     */
    private RecordSetMetaData rsMetaData;

    Log logManager = LogFactory.getLog(this.getClass().getName());

    /**
     * The line is parsed before the metadata is stored, so a parse error leaves no object behind.
     */
    public RecordRow(String line, RecordSetMetaData recordSetMetaData, ParsingInfo pInfo) throws VermilionNonFatalException, VermilionFatalException{
        viewCompListData = parseLine(line, recordSetMetaData, pInfo);
        rsMetaData = recordSetMetaData;
    }

    /**
     * With no metadata there is no column-count check and no type validation: every token is kept
     * as a string named Column0, Column1 and so on, and rsMetaData stays null.
     */
    public RecordRow(String line) throws VermilionNonFatalException, VermilionFatalException{

        ParsingInfo pInfo = new ParsingInfo();
        viewCompListData = parseLine(line, null, pInfo);
    }

    /**
     * The given list is stored as it is, with no parsing or validation of its entries.
     */
    public RecordRow(ViewCompListData recordRowData) {
        viewCompListData = recordRowData;
    }

    public RecordRow(ViewCompListData recordRowData, RecordSetMetaData recordSetMetaData) {
    	viewCompListData = recordRowData;
    	rsMetaData = recordSetMetaData;
    }

    public ViewCompListData getViewCompListData(){
    	return viewCompListData;
    }

    public int getColumnCount() {

        return viewCompListData.getSize();
    }

    /**
     * checkColumn throws error 20007 for a negative index or one at or past the column count; the
     * returned value itself may be null.
     */
    public   String  getString(int column) throws VermilionNonFatalException {
        checkColumn(column);
        OutputFieldData outputFieldData = (OutputFieldData) viewCompListData.getCompAt(column);
        String dataAsString = outputFieldData.getValue();
        return dataAsString;
    }

    /**
     * A VermilionNonFatalException from getString is caught and turned into a trailing message, so
     * toString never throws it.
     */
    public String toString() {

    	int colCount = this.getColumnCount();

    	String outputString = "Column Count : " + colCount + "\n";

    	try{
	    	for(int col=0; col<colCount; col++) {
	    		outputString += (col==0 ? "" : " , ") + this.getString(col);
	    	}

	    	outputString += "\n";

    	}catch(VermilionNonFatalException e) {
    		outputString += " Error occured constructing the string.";
    	}

    	return outputString;

    }

    /**
     * Only a null value counts; an empty string is reported as not null.
     */
    public boolean isNull(int column) throws VermilionNonFatalException {
        String fieldValue = getString(column);

        return fieldValue == null ? true : false;
    }

    /**
     * Unlike isNull, whitespace-only text also counts as empty, so a value of "  " gives true.
     */
    public boolean isEmpty(int column) throws VermilionNonFatalException {
        String fieldValue = getString(column);

        return fieldValue == null || (fieldValue != null && fieldValue.trim().equals("")) ? true : false;
    }

    public int getInteger(int column) throws VermilionNonFatalException {
        //This should throw a NumberFormatException if invalid data
        String dataAsString = getString(column);
        // Integer.parseInt throws the unchecked NumberFormatException for text such as "12.5" or
        // "abc"; it is not wrapped in a Vermilion exception.
        int dataAsInt = Integer.parseInt(dataAsString);
        return dataAsInt;
    }

    public long getLong(int column) throws VermilionNonFatalException {
        //This should throw a NumberFormatException if invalid data
        String dataAsString = getString(column);
        long dataAsLong = Long.parseLong(dataAsString);
        return dataAsLong;
    }

    public float getFloat(int column) throws VermilionNonFatalException {
        //This should throw a NumberFormatException if invalid data
        String dataAsString = getString(column);
        float dataAsFloat = Float.parseFloat(dataAsString);
        return dataAsFloat;
    }

    public double getDouble(int column) throws VermilionNonFatalException {
        //This should throw a NumberFormatException if invalid data
        String dataAsString = getString(column);
        double dataAsDouble = Double.parseDouble(dataAsString);
        return dataAsDouble;
    }

    /**
     * BigDecimal keeps the exact digits and scale of the text, so "0.10" keeps scale 2, whereas
     * getDouble turns it into a binary double.
     */
    public BigDecimal getDecimal(int column) throws VermilionNonFatalException {
        //This should throw a NumberFormatException if invalid data
        return new BigDecimal(this.getString(column));
    }

    /**
     * isValidColumn returns true for an out-of-range index, so this throws in that case; with 3
     * columns, index 3 fails and index 2 passes.
     */
    private void checkColumn(int column) throws VermilionNonFatalException {
    	if(RecordRow.this.isValidColumn(column) == true) {
    		throw new VermilionNonFatalException("Column value "+ column + " is outside of the valid range 0 to "
                        + getColumnCount() + ".", 20007);
        }
    }

    // Returns true when the column lies outside the valid range
    public boolean isValidColumn(int column) {
    	// With 3 columns, -1 and 3 give true while 0, 1 and 2 give false.
    	return column < 0 || column >= getColumnCount() ? true : false;
    }

    /**
     * Returns the parsed values and never stores them itself; the constructors assign the result.
     * Each character of the separator is a delimiter and empty fields are kept, except after the
     * last separator: "a,,b" gives three tokens and "a,b," two.
     */
    private ViewCompListData parseLine(String line, RecordSetMetaData recordSetMetaData, ParsingInfo pInfo) throws VermilionFatalException, VermilionNonFatalException {

    	List<String> fieldTokens = splitFields(line, pInfo.getFieldSeparator());

        OutputFieldData outputFieldData = null;
        ViewCompListData rowFieldValLD = new ViewCompListData();
        MetaDataField fieldData = null;

        if (recordSetMetaData != null) {
            int metaDataColumns = recordSetMetaData.getColumnCount();
            int dataColumns = fieldTokens.size();

            logManager.debug("metaDataColumns = " + metaDataColumns + " dataColumns = " + dataColumns);

            // The check runs before any token is parsed; a mismatch fails the whole line with
            // error 20017.
            if (metaDataColumns != dataColumns) {
                throw new VermilionNonFatalException("Column count " + dataColumns + " does " +
                        "not match the expected count " + metaDataColumns + ".",
                        ErrorCodes.COLUMN_COUNT_MISMATCH);
            }
        }

        int iColumnCount = 0;

        String fieldName = null;
        String preferredFieldName = null;
        String fieldType = null;
        String strValue = null;
        String displayFormat = null;
        int fieldId = 0;

        try {
        	while (iColumnCount < fieldTokens.size()) {
	           	strValue = fieldTokens.get(iColumnCount);
	           	// The metadata field at the same position supplies the name, type, id, preferred
	           	// name and display format for this token.
	           	fieldData = (recordSetMetaData == null) ? null : recordSetMetaData.getField(iColumnCount);

	            // This branch is taken only when no metadata was given: the name is built from the
	            // position, the type is string and the id equals the position.
	            if(fieldData == null) {
	                fieldName = "Column" + iColumnCount;
	                fieldType = RecordSetMetaData.STRING;
	                fieldId = iColumnCount;
	            }else {
	                fieldName = fieldData.getFieldName();
	                fieldType = fieldData.getFieldType();
	                preferredFieldName = fieldData.getPreferredName();
	                fieldId = fieldData.getFieldId();
	                displayFormat = fieldData.getFieldDisplayFormat();
	            }

	            // The counter is raised after the lookup, so the first token uses field 0 and the
	            // name Column0.
	            iColumnCount++;

	            // Values are only validated here; datetime values are normalised to the display format
	            if (fieldType.equalsIgnoreCase(RecordSetMetaData.DATETIME)) {
		        		// With a display format the value is parsed and then reformatted, so the
		        		// stored text follows the format, for example with zero padding added;
		        		// without one the value is kept as it came. A ParseException becomes error
		        		// 14109 below.
		        		if (displayFormat != null && displayFormat.length() != 0) {
			                	SimpleDateFormat formatter = new SimpleDateFormat(displayFormat);
			                	Date date = formatter.parse(strValue);
			                	strValue = formatter.format(date);
		        		}
	            } else if (fieldType.equalsIgnoreCase(RecordSetMetaData.INTEGER)) {
		        		// The parsed result is discarded; this call and the decimal one only check
		        		// that the text parses, and the original text is stored.
		        		Integer.parseInt(strValue);
	            } else if (fieldType.equalsIgnoreCase(RecordSetMetaData.DECIMAL)) {
		                // Double.parseDouble also accepts forms such as "1e3" or "NaN", so these
		                // pass as decimals.
		                Double.parseDouble(strValue);
	            } else if (fieldType.equalsIgnoreCase(RecordSetMetaData.BOOLEAN)) {
		        	// The comparison ignores case, so "TRUE" passes and is stored unchanged;
		        	// anything else fails with error 14109.
		        	if (strValue.equalsIgnoreCase("true") == false
		                		&& strValue.equalsIgnoreCase("false") == false) {
		                	throw new VermilionNonFatalException("Invalid boolean data type. Field name = " + fieldName +
		                			". Field value = " + strValue, 14109, fieldName);
		            }
		        }

	            	outputFieldData = new OutputFieldData();

                	outputFieldData.setCompId(fieldId);

                 // When a preferred name is present it replaces the field name as the component
                 // name.
                 if (preferredFieldName != null) {
                    	 outputFieldData.setCompName(preferredFieldName);
                 }else {
                     outputFieldData.setCompName(fieldName);
                 }
                  
                 // Every parsed field gets type 0, whatever its declared type.
                 outputFieldData.setType(0);
                 outputFieldData.setValue(strValue);

                 rowFieldValLD.add(outputFieldData);
        }



         }catch (NumberFormatException e) {
            // fieldType, fieldName and strValue are set before validation starts, so the message
            // names the token that failed.
            throw new VermilionNonFatalException("Invalid " + fieldType + " data type. Field name = " + fieldName +
            		". Field value = " + strValue, 14109, fieldName);
        }catch (ParseException e) {
            throw new VermilionNonFatalException("Invalid " + fieldType + " data type. Field name = " + fieldName +
            		". Field value = " + strValue, 14109, fieldName);
        }


    	return rowFieldValLD;
    }
    
    public boolean isParameterRecord(int column) throws VermilionNonFatalException {
    	
    	// Looks at the metadata field at the same position and reports whether it is an entity.
    	return rsMetaData == null ? false : rsMetaData.getField(column).isEntity();
    	
    }
    
    /**
     * Fails with error 20037 unless the column is an entity. The key is the text before the first
     * " - ", so "K1 - Label" gives "K1"; because the index must be above 0, a value that starts
     * with " - " is kept whole. The ParameterRecord is built from the row tid, the field entity
     * code and that key.
     */
    public ParameterRecord getParameterRecord(int column) throws VermilionNonFatalException, VermilionFatalException {
    	
    	if(!isParameterRecord(column)) {
    		throw new VermilionNonFatalException("Column is not a ParameterRecord (Entity).", ErrorCodes.COLUMN_NOT_A_PARAMETER_RECORD);
    	}
    	
    	MetaDataField fieldMetaData = rsMetaData.getField(column);
    	
    	String key = this.getString(column);
    	
    	if(key == null) {
    		throw new VermilionNonFatalException("Column has no value for the ParameterRecord (Entity).", ErrorCodes.NO_PARAMETER_DATA_FOUND);
    	}
    	
    	int seperator = key.indexOf(" - ");
    	
    	if(seperator > 0) { key = key.substring(0,seperator); }
    	
    	return new ParameterRecord(viewCompListData.getTid(), fieldMetaData.getEntityCode(), key);
    }

    /**
     * Splits the line on any character of the separator, keeping empty fields except an empty
     * last one, which is dropped. An empty line gives no fields.
     */
    private List<String> splitFields(String line, String separator) {
    	List<String> fields = new ArrayList<String>();
    	StringTokenizer tokenizer = new StringTokenizer(line, separator, true);
    	String current = "";

    	while (tokenizer.hasMoreTokens()) {
    		String token = tokenizer.nextToken();
    		if (token.length() == 1 && separator.indexOf(token.charAt(0)) >= 0) {
    			fields.add(current);
    			current = "";
    		} else {
    			current = token;
    		}
    	}
    	if (current.length() != 0) {
    		fields.add(current);
    	}
    	return fields;
    }
}
