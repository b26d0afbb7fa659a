/*
 * Holds the column definitions of a result set as a list of field records plus key information,
 * and can fill that list from the first usable line of a delimited file, from a delimited string,
 * or one field at a time. The file and string parsers split a line with the separator from
 * ParsingInfo and append one string-typed column per token, so every column they create is of type
 * "string" whatever the data holds. The list starts empty and each create or add call appends to
 * it, so calling two of them on one object stacks their columns. Readers ask for columns by
 * position or name and get a new MetaDataField wrapper each time.
 */
package com.tordanor.vrs.dgs.api;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.dgs.biz.data.DefineFieldsRSTData;
import com.tordanor.vrs.dgs.biz.data.DefineFieldsRSTListData;
import com.tordanor.vrs.dgs.biz.data.RSTKeyInfoData;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This object defines the metadata (field definitions) for a result set
 *
 */

public class RecordSetMetaData {

    /**
     * Datatype names stored on each field definition; the parsers here only ever assign STRING,
     * and AbstractFileReader reformats values of fields typed DATETIME.
     */
    public static final String STRING	  = "string";
    public static final String DECIMAL	  = "decimal";
    public static final String INTEGER	  = "integer";
    public static final String DATETIME   = "datetime";
    public static final String BOOLEAN    = "boolean";
    public static final String HTML	      = "html";

    /**
     * Stays 0 when the no-argument constructor is used.
     */
    private int tid;
    private static Log logManager = LogFactory.getLog(RecordSetMetaData.class);
    
    /**
     * the field definitions
     */	
    DefineFieldsRSTListData rstMetaLD = new DefineFieldsRSTListData();
    /**
     * Replaced by the three-argument constructor; the other constructors keep this empty instance.
     */
    RSTKeyInfoData rstInfo = new RSTKeyInfoData();

    /**
     * 
     * @param tid - the tid
     * @param metaData - a collection of rst metadata records
     */
    public RecordSetMetaData(int tid, DefineFieldsRSTListData metaData) {
    	// The given list object itself is kept, so later add and create calls append columns to
    	// the caller's list.
    	this.tid = tid;
    	rstMetaLD = metaData;
    }
    public RecordSetMetaData(int tid, DefineFieldsRSTListData metaData,
    		RSTKeyInfoData keyInfo) {
    	this.tid = tid;
    	rstMetaLD = metaData;
    	rstInfo = keyInfo;
    }
    /**
     * Leaves tid at 0 and uses the empty list and key info from the field initializers.
     */
    public RecordSetMetaData() {
    }
    /**
     * Returns the number of columns defined in this metadata
     * @return the number of columns defined in this metadata
     */
    public int getColumnCount() {
	// Always equals the size of the underlying list, so it grows with every add or create call.
	return rstMetaLD.getSize();
    }
    public String toString() {
	// Two columns Name and Age give "Column Count : 2\nName , Age\n".
	int colCount = getColumnCount();
	String outputString = "Column Count : " + colCount + "\n";
	
	for (int col = 0; col < colCount; col++)     {
	    // Puts " , " before every name except the first.
	    outputString = outputString + (col==0?"":" , ");
	    outputString = outputString + getField(col).getFieldName();  
	}
	outputString = outputString + "\n";
	return outputString;
    }
    /**
     * returns a MetaDataField object
     * @param index - the column number
     * @return a MetaDataField object
     */    
    public MetaDataField getField(int index)	{
	// Builds a fresh wrapper on every call, so two calls for one column return different objects
	// over the same record.
	DefineFieldsRSTData rstMetaData =rstMetaLD.getFieldAt(index);
	MetaDataField metaDataField = new MetaDataField(rstMetaData);
	return metaDataField;
    }
    /**
     * returns a MetaDataField object
     * @param fieldName - the column name
     * @return a MetaDataField object
     */    
    public MetaDataField getField(String fieldName)	{
	// Lookup by column name is done by the list itself; the wrapper is built the same way as for
	// an index.
	DefineFieldsRSTData rstMetaData = rstMetaLD.getFieldOfColumn(fieldName);
	MetaDataField metaDataField = new MetaDataField(rstMetaData);
	return metaDataField;          
    }
    /**
     * returns the VRM data structure
     * @return the VRM data structure
     */    
    
    public DefineFieldsRSTListData getRSTFieldsListData()    {
    	// Returns the live list, so changes made through it show up in this object's column count
    	// and fields.
    	return rstMetaLD;
    }	
    /**
     * returns the VRM data structure
     * @return the VRM data structure
     */
    
    public RSTKeyInfoData getRSTKeyInfo()    {
    	return rstInfo; 
    }
    
    /**
     * Create a metadata object from a structured entity file
     * 
     * @param fileName the file with the structured entity data
     * @param connectionInfo the connection parameters
     * 
     * @throws VermilionFatalException when an unrecoverable error occurs
     * @throws VermilionNonFatalException when this operation can't be completed
     */
    public void createFromFile(String fileName, ConnectorInfo connectionInfo) throws VermilionFatalException,
    		VermilionNonFatalException {
    	// Uses a default ParsingInfo, so the separator, blank-line and comment rules come from its
    	// defaults.
    	ParsingInfo parsingInfo = new ParsingInfo();

    	createFromFile(fileName, connectionInfo, parsingInfo);
    }

    /**
     * Create a metadata object from a structured entity file
     * 
     * @param fileName the file with the structured entity data
     * @param connectionInfo the connection parameters
     * @param parsingInfo   The parsing info object
     * 
     * @throws VermilionFatalException when an unrecoverable error occurs
     * @throws VermilionNonFatalException when this operation can't be completed
     */
    public void createFromFile(String fileName, ConnectorInfo connectionInfo, ParsingInfo parsingInfo)
    		throws VermilionFatalException, VermilionNonFatalException {
		logManager.debug("Entered createFromFile()");
		DefineFieldsRSTData rstMetaData = null;
		
		BufferedReader bufferedReader = null;
		// StringTokenizer treats each character of this string as a delimiter and merges adjacent
		// ones, so "a,,b" with "," gives two columns, not three.
		String fieldSeparator = parsingInfo.getFieldSeparator();
						
		try {
		    
		    //open the file and read the first row
		    FileReader frCSVFile = new FileReader(fileName);
		    bufferedReader = new BufferedReader(frCSVFile);
		    
		    //read the first line
		    String line = bufferedReader.readLine();
		    // Each line is trimmed before the blank test; the loop then reads on while
		    // the line is blank (when skipping is on) or counts as a comment.
		    if (line != null) {
		        line = line.trim();
		    }
	
		    //if we are skipping blank lines or this is a comment line, continue to read until we have a usable line
		    while (line != null && ((parsingInfo.isSkipBlankLines() && line.length()==0) ||
		    		(parsingInfo.isCommentLine(line)))) {
		    	line = line.trim();
		    	
		    	line = bufferedReader.readLine();
		    	if (line != null) {
		    		line = line.trim();
		    	}
		    }
		    if (line == null) {
		    	throw new IOException("No usable line found");
		    }
		    
		    logManager.debug("Process line : " + line);
		    // Only the header-bearing line is needed for metadata, so the reader is closed before
		    // tokenizing.
		    bufferedReader.close();
		    
			//tokenize the String and loop through populating a RSTFieldLData object
			StringTokenizer stringTokenizer = new StringTokenizer(line, fieldSeparator);
				
			//treat the first row as labels
			if (connectionInfo.getFirstRow())    {
			    // With the first row as labels, "Name,Age" yields columns Name and Age, both typed
			    // string.
			    while (stringTokenizer.hasMoreElements()) {
			    	rstMetaData = new DefineFieldsRSTData();
			    	rstMetaData.setColumnName(stringTokenizer.nextToken());
			    	rstMetaData.setFieldDatatype(STRING);
			    	rstMetaLD.addFieldData(rstMetaData);
			    }  //end of while
			} else  {
			    //generate numbered column labels (Col1, Col2, ...)
					String strColumnName = "Col";
					// Numbering starts at 1, so three tokens yield Col1, Col2 and Col3.
					int iColumnCount = 0;	
					while (stringTokenizer.hasMoreElements()) {
						iColumnCount = iColumnCount + 1;
						rstMetaData = new DefineFieldsRSTData();
						// The token's text is discarded; it is read only so each value on the line
						// yields one numbered column.
						stringTokenizer.nextToken();
						rstMetaData.setColumnName(strColumnName + iColumnCount);
						rstMetaData.setFieldDatatype(STRING);
						rstMetaLD.addFieldData(rstMetaData);
					}  //end of while
			}
	
		} catch (FileNotFoundException fileNotFoundException) {
			String fileNotFoundString = "File not found. File name = " + fileName;
			logManager.error(fileNotFoundString, fileNotFoundException);
			// Both a missing file and a read error are reported as non-fatal with code 0 after
			// logging the cause.
			throw new VermilionNonFatalException(fileNotFoundString, 0);
		} catch (IOException ioException) {
			String ioExceptionString = "IO Exception occured whilst reading file " + fileName;
			logManager.error(ioExceptionString, ioException);
			throw new VermilionNonFatalException(ioExceptionString, 0);
		} finally {
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (IOException closeException) {
					logManager.debug("Could not close file " + fileName, closeException);
				}
			}
		}
		
		logManager.debug("Exiting createFromFile()");
    }

    /**
     * Create a metadata object from a String
     * 
     * @param stringToParse the input string to parse
     * @param parsingInfo   The parsing info object
     */
    public void createFromString(String stringToParse, ParsingInfo parsingInfo) {
		logManager.debug("Entered createFromString()");
		DefineFieldsRSTData rstMetaData = null;
		
		String fieldSeparator = parsingInfo.getFieldSeparator();
						
	    logManager.debug("String to parse : " + stringToParse);
	    
		//tokenize the String and loop through populating a RSTFieldLData object
		StringTokenizer stringTokenizer = new StringTokenizer(stringToParse, fieldSeparator);
			
		//treat the tokens as labels
	    while (stringTokenizer.hasMoreElements()) {
	    	// Every token becomes a column name of type string, with the same delimiter rules as
	    	// the file parser.
	    	rstMetaData = new DefineFieldsRSTData();
	    	rstMetaData.setColumnName(stringTokenizer.nextToken());
	    	rstMetaData.setFieldDatatype(STRING);
	    	rstMetaLD.addFieldData(rstMetaData);
	    }  //end of while
		logManager.debug("Exiting createFromString()");
    }
    
    /**
     * Add a field to the metadata object
     * 
     * @param fieldName the name of the field to add
     * @param fieldType the data type to use for the field
     */
    public void addField(String fieldName, String fieldType) {	
		logManager.debug("Entered addField()");
		// The type is stored as given, without checking it against the datatype constants.
		DefineFieldsRSTData rstMetaData = new DefineFieldsRSTData();

		rstMetaData.setColumnName(fieldName);
		rstMetaData.setFieldDatatype(fieldType);
	    	
		rstMetaLD.addFieldData(rstMetaData);

		logManager.debug("Exiting addField()");
    }
    
	/**
	 * Returns the value given to a constructor, or 0 for the no-argument one.
	 */
	public int getTid() {
		return tid;
	}
	
}
