/*
 * RecordSetMetaData keeps the ordered column definitions of one record set in a
 * DefineFieldsRSTListData, together with its key info and tid. It can wrap metadata that already
 * exists or be filled in three ways: from the header line of a delimited file, from a delimited
 * string, or one column at a time with addField. Each of these appends to the current list.
 * getField wraps entries in a new MetaDataField on each call, and RecordRow reads these fields to
 * name, number and type-check its values.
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

public class RecordSetMetaData {

	/**
	 * RecordRow compares these type names without regard to case to choose its validation; the
	 * file and string builders always assign STRING.
	 */
	public static final String STRING = "string";
    public static final String DECIMAL = "decimal";
    public static final String INTEGER = "integer";
    public static final String DATETIME = "datetime";
    public static final String BOOLEAN = "boolean";
    public static final String HTML = "html";
    public static final String ENTITY = "entity";
	
	private int tid;

	private static Log logManager = LogFactory.getLog(RecordSetMetaData.class);

	/**
	 * Starts empty so an instance made with the no-argument constructor can be filled; the other
	 * constructors replace it with the list they are given.
	 */
	DefineFieldsRSTListData rstMetaLD = new DefineFieldsRSTListData();

	/**
	 * Stays an empty instance unless the three-argument constructor supplies key info.
	 */
	RSTKeyInfoData rstInfo = new RSTKeyInfoData();


	public RecordSetMetaData(int tid, DefineFieldsRSTListData metaData) {
        this.tid = tid;
		rstMetaLD = metaData;
	}

	public RecordSetMetaData(int tid, DefineFieldsRSTListData metaData, RSTKeyInfoData keyInfo) {
        this.tid = tid;
		rstMetaLD = metaData;
		rstInfo = keyInfo;
	}

	/**
	 * The tid stays 0 and the column list starts empty.
	 */
	public RecordSetMetaData() {
	}

        public int getColumnCount() {
            // The count is the size of the column list, which RecordRow compares against the
            // tokens of each line.
            return rstMetaLD.getSize();
        }


        /**
         * Lists the column names, separated by commas, after a count line.
         */
        public String toString() {

        	int colCount = this.getColumnCount();

        	String outputString = "Column Count : " + colCount + "\n";

        	for(int col=0; col<colCount; col++) {
        		outputString += (col==0 ? "" : " , ") + this.getField(col).getFieldName();
        	}

        	outputString += "\n";


        	return outputString;

        }


        /**
         * A new MetaDataField wraps the entry each time; the index is handled by getFieldAt.
         */
        public MetaDataField getField(int index) {

        	DefineFieldsRSTData rstMetaData = rstMetaLD.getFieldAt(index);

        	MetaDataField metaDataField = new MetaDataField(rstMetaData);

        	return metaDataField;
        }

        /**
         * Finds the column by name through getFieldOfColumn and wraps it the same way.
         */
        public MetaDataField getField(String fieldName) {

        	DefineFieldsRSTData rstMetaData = rstMetaLD.getFieldOfColumn(fieldName);

        	MetaDataField metaDataField = new MetaDataField(rstMetaData);

        	return metaDataField;
        }
	public DefineFieldsRSTListData getRSTFieldsListData() {
		return rstMetaLD;
	}

	public RSTKeyInfoData getRSTKeyInfo() {
		return rstInfo;
	}

	public void createFromFile(String fileName, ConnectorInfo connectionInfo)
	            throws VermilionFatalException, VermilionNonFatalException {

        // A default ParsingInfo supplies the separator and the blank-line and comment rules.
        ParsingInfo pInfo = new ParsingInfo();

	    createFromFile(fileName, connectionInfo, pInfo);
    }

	/**
	 * Reads only the first line that is not skipped; it becomes the header, and every column it
	 * defines is appended as a string column. A missing file or a read error is logged and
	 * rethrown as a non-fatal error with code 0.
	 */
	public void createFromFile(String fileName, ConnectorInfo connectionInfo, ParsingInfo pInfo)
	            throws VermilionFatalException, VermilionNonFatalException {

            logManager.debug("Entered createFromFile()");

            FileReader frCSVFile = null;

            BufferedReader bufferedReader;
            String line;
            DefineFieldsRSTData rstMetaData = null;

            String fieldSeparator = pInfo.getFieldSeparator();

            try {

            		frCSVFile = new FileReader(fileName);

                	bufferedReader = new BufferedReader(frCSVFile);

                	line = bufferedReader.readLine();

                	// Lines are trimmed before the checks, so a whitespace-only line counts as
                	// blank.
                	if (line != null) {
                		line = line.trim();
                	}

                	// Skip blank and comment lines to reach the header line
        	        	while(line != null && ((pInfo.isSkipBlankLines() && line.length() == 0)
        	        			|| pInfo.isCommentLine(line))) {

        	        		// The loop keeps reading while the line is blank and blank lines are
        	        		// skipped, or while it is a comment line.
        	        		line = bufferedReader.readLine();

        	        		if (line != null) {
        	        			line = line.trim();
        	        		}
        	        	}

                	if (line == null) {
                		String noHeaderString = "No header line found in file " + fileName;
                		logManager.error(noHeaderString);
                		throw new VermilionNonFatalException(noHeaderString, 0);
                	}

                	logManager.debug("Process line : " + line);

                	StringTokenizer stringTokenizer = new StringTokenizer(line, fieldSeparator);

                	// When the first row holds names, each token becomes a column name; otherwise
                	// the tokens are only counted, and "a,b,c" gives Col1, Col2 and Col3, numbered
                	// from 1 and unlike RecordRow's Column0.
                	if (connectionInfo.getFirstRow()) {
                	        while (stringTokenizer.hasMoreElements()) {

                	        		rstMetaData = new DefineFieldsRSTData();

                                    rstMetaData.setColumnName(stringTokenizer.nextToken());
                                    rstMetaData.setFieldDatatype(RecordSetMetaData.STRING);
                                    rstMetaLD.addFieldData(rstMetaData);
                                }
                	}else {
                	        String strColumnName = "Col";
                	        int iColumnCount = 0;

                	        while (stringTokenizer.hasMoreElements()) {
                	                iColumnCount++;
                	                rstMetaData = new DefineFieldsRSTData();
                	                stringTokenizer.nextToken();
                	                rstMetaData.setColumnName(strColumnName + iColumnCount);
                	                rstMetaData.setFieldDatatype(RecordSetMetaData.STRING);
                	                rstMetaLD.addFieldData(rstMetaData);
                	        }
                	}

            }catch (FileNotFoundException e) {
            	        String fileNotFoundString = "File not found. File name = " + fileName;
                        logManager.error(fileNotFoundString, e);
                        throw new VermilionNonFatalException(fileNotFoundString, 0);
            }catch (IOException e) {
                        String ioExceptionString = "IO Exception occured whilst reading file " + fileName;
                        logManager.error(ioExceptionString, e);
                        throw new VermilionNonFatalException(ioExceptionString, 0);
            }finally {
                        if (frCSVFile != null) {
                                try {
                                        frCSVFile.close();
                                } catch (IOException e) {
                                        logManager.warn("Could not close file " + fileName, e);
                                }
                        }
            }


       logManager.debug("Exiting createFromFile()");
    }

    /**
     * Every token of the string becomes a string column, appended after any columns already
     * present.
     */
    public void createFromString(String stringToParse, ParsingInfo pInfo){

         logManager.debug("Entered createFromString()");

         DefineFieldsRSTData rstMetaData = null;

         String fieldSeparator = pInfo.getFieldSeparator();

         logManager.debug("String to parse : " + stringToParse);

         StringTokenizer stringTokenizer = new StringTokenizer(stringToParse, fieldSeparator);

         while (stringTokenizer.hasMoreElements()) {

        	rstMetaData = new DefineFieldsRSTData();

            rstMetaData.setColumnName(stringTokenizer.nextToken());
            rstMetaData.setFieldDatatype(RecordSetMetaData.STRING);

            rstMetaLD.addFieldData(rstMetaData);

         }

         logManager.debug("Exiting createFromString()");
     }


    /**
     * Appends one column with the given type; a name already present is not checked for, so it is
     * added again.
     */
    public void addField(String fieldName, String fieldType){

        logManager.debug("Entered addField()");

        DefineFieldsRSTData rstMetaData = new DefineFieldsRSTData();

        rstMetaData.setColumnName(fieldName);
        rstMetaData.setFieldDatatype(fieldType);

        rstMetaLD.addFieldData(rstMetaData);

        logManager.debug("Exiting addField()");
    }



    public int getTid() {
    	return tid;
    }
}
