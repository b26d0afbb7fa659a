/*
 * Reads a rectangular cell range from a spreadsheet through ExcelCacheManager and turns it into
 * record set rows and metadata. getFileData first lets initializeFiltering build filterMap from
 * the connector instructions and the parameter values. It then maps header cells to the defined
 * record set fields and converts each mapped cell to text according to the field's datatype. It
 * keeps only rows whose filter-column cells all match a filter value, or every row when there are
 * no filter criteria. The getMetaData overloads fetch just the header row and the row below it,
 * and infer a field name and datatype for each column.
 */
package com.tordanor.vrs.dgs.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.ConnectionManager;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.dgs.api.ConnectorInfo;
import com.tordanor.vrs.dgs.api.ParameterList;
import com.tordanor.vrs.dgs.api.RecordSet;
import com.tordanor.vrs.dgs.api.RecordSetMetaData;
import com.tordanor.vrs.dgs.biz.data.DSInstanceListData;
import com.tordanor.vrs.dgs.biz.data.DSRowProperty;
import com.tordanor.vrs.dgs.biz.data.DefineFieldsRSTData;
import com.tordanor.vrs.dgs.biz.data.DefineFieldsRSTListData;
import com.tordanor.vrs.dgs.biz.data.ExcelCacheData;
import com.tordanor.vrs.dgs.biz.data.ExcelCacheValue;
import com.tordanor.vrs.dgs.biz.data.OutputFieldData;
import com.tordanor.vrs.dgs.biz.data.ParameterRSTData;
import com.tordanor.vrs.dgs.biz.data.ParameterRSTListData;
import com.tordanor.vrs.dgs.biz.db.ParameterRSTDAO;

import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Relies on AbstractFileReader for resolveSubVars, which substitutes parameter values into the
 * configured data range before any cells are read.
 */
public class ExcelFileReader extends AbstractFileReader {

    private static Log logManager = LogFactory.getLog(ExcelFileReader.class);

    /**
     * Keys looked up in the connector's notes properties; each lookup passes its own default ("N",
     * "1" or "0") for when the key is absent.
     */
    private static final String  PROP_READ_UNTIL_BLANK     = "readUntilBlank";
    private static final String  PROP_COL_READ_UNTIL_BLANK = "colReadUntilBlank";
    private static final String  PROP_NO_OF_PARAMS         = "noOfParameters";
    
    /**
     * Date cells arrive as text in the SQL-style pattern and are rewritten into the system
     * pattern, which is also the output for numeric cells read into datetime fields.
     */
    private final SimpleDateFormat STD_SQL_DT_FORMAT_JAVA_FORMATTER    = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private final SimpleDateFormat STD_SYS_DT_FORMAT_FORMATTER         = new SimpleDateFormat("d MMMMM yyyy HH:mm:ss");
    
    /**
     * Holds the "filterColumn" list of header names and the "filterValue" list of parameter
     * values; initializeFiltering writes it and getFileData reads it during the same call.
     */
    Map<String, ArrayList<String>> filterMap;

    @Override
    public String getName() {
        return "ExcelFileReader";
    }
   
    	/**
    	 * Works in two passes: a header pass fills fields with the record set field for each
    	 * column, then a row pass converts cells and applies filtering. Defined fields that are
    	 * neither in the sheet nor formulas raise a non-fatal error before any row is read.
    	 */
    	@Override
    	public RecordSet getFileData(String resourceLocation, ConnectorInfo conInfo, RecordSetMetaData rstMetaData, ParameterList parameterList) throws VermilionFatalException,
    			VermilionNonFatalException {
    		RecordSet rs;

    		ArrayList<String>    filterColumn      = null;
    		ArrayList<String>    filterValue       = null;
    		ArrayList<Integer>   criteria          = null;
    		int 				 count = 0;
    		// When true, this is passed to the cache, and the row end is later replaced by the
    		// cache's highest row number.
    		boolean readUntilBlank = VRMUtility.convertToBoolean(conInfo.getNotesProperty(PROP_READ_UNTIL_BLANK, "N"));
    		
    		int colReadUntilBlank = 1;
    		// Must run before filterMap is read below, because it is what fills filterMap.
    		initializeFiltering(conInfo, parameterList, rstMetaData);
    		
    		if (filterMap != null) {
    			 filterColumn = filterMap.get("filterColumn");
    			 filterValue = filterMap.get("filterValue");
    			 // criteria collects the spreadsheet column numbers whose header matches one of
    			 // the filter column names.
    			 criteria = new ArrayList<Integer>();
    		}
    		
    		try {
    		    // An unparseable value is ignored, so colReadUntilBlank keeps its default of 1.
    		    colReadUntilBlank = Integer.parseInt(conInfo.getNotesProperty(PROP_COL_READ_UNTIL_BLANK, "1"));
    		    
    		} catch (NumberFormatException nfe) {
    		    // ignore
    		}
    		
    		boolean ignoreEntityNulls = VRMUtility.convertToBoolean(conInfo.getNotesProperty("ignoreEntityNulls", "N"));

    		// resolve any parameters in the data range
    		String dataRange = resolveSubVars(conInfo.getDataRange(), parameterList, ignoreEntityNulls);


    		// An end row or end column of -1 means open-ended, as every loop condition below
    		// tests; the loops also stop at the cache's maximum row or column.
    		ExcelRange excelRange = new ExcelRange(dataRange);
    		
    		int iRowStart = excelRange.getStartRow();
    		int iRowEnd = excelRange.getEndRow();
    		int iColStart = excelRange.getStartCol();
    		int iColEnd = excelRange.getEndCol();
    		String sheetName = excelRange.getSheetName();
    	

    		// If connector is configured to pull first row as fieldnames,
    		// skip the first row to get the data

    		if (conInfo.getFirstRow()) {
    		    // The start row now points at the first data row; the header is still read at
    		    // iRowStart - 1 in the column loop.
    		    iRowStart++;
    		}

    		DefineFieldsRSTData[] fields;

    		boolean includeRow;

    		try {
    		    // The resolved dataRange is passed rather than the shifted start row, so the
    		    // header row is part of the cached data.
    		    ExcelCacheData ecd = ExcelCacheManager.getRange(conInfo.getTid(), resourceLocation, dataRange, readUntilBlank, colReadUntilBlank, conInfo.getUserId());
    			
    		    // A range without a sheet name reads from the first sheet of the cached data.
    		    if (sheetName == null) 
    			    sheetName = ecd.getSheetName(1);
    			
    			int iRowId = 1;
    			ExcelCacheValue ecvFld;
       			String fldNm;

       			// The array has one slot per range column, indexed by c - iColStart. For example,
       			// start column 2 with an open end and a maximum column of 5 gives four slots, 0 to
       			// 3.
       			if (iColEnd == -1) {
       			    fields = new DefineFieldsRSTData[ecd.getMaxColNum() - iColStart + 1];
       			}
    			else {
    				fields = new DefineFieldsRSTData[iColEnd - iColStart + 1];
    			}
    	      
    			HashSet<String> mappedColumnSet = new HashSet<String>();
    			HashSet<DefineFieldsRSTData> calculatedColumnSet = new HashSet<DefineFieldsRSTData>();
    			
    			
    			for (int c = iColStart; (iColEnd == -1 || c <= iColEnd) && c <= ecd.getMaxColNum(); c++) {
    				fldNm = null;
    				
    				if (conInfo.getFirstRow()) {
    					ecvFld = ecd.getCellValue(sheetName, iRowStart - 1, c);
    					if (ecvFld != null) {
    					    fldNm = ecvFld.getCellValue().toString().trim();
    					}
    				}
    				else {
    					// Generated names count from 1 relative to the range start: with a range
    					// starting at column 3, column 5 becomes "col3".
    					fldNm = "col" + (c - iColStart + 1);
    				}				
    					
    				if (filterMap != null && filterColumn != null && fldNm != null) {
    				    Iterator<String>iterator = filterColumn.iterator();
    				    while(iterator.hasNext()) {
    				        String columnName = iterator.next();
    				        // Matching ignores case and the filter name's surrounding whitespace,
    				        // and the break adds each spreadsheet column to criteria at most once.
    				        if (fldNm.trim().toLowerCase().equalsIgnoreCase(columnName.trim())) {
    				            criteria.add(c);
    				            break;
    				        }
    				    }
    				}
    				
    				DefineFieldsRSTData field = null;
    				
    				if (fldNm != null) {
    					// A null result leaves a null slot in fields, and both loops skip the
    					// column.
    					field = rstMetaData.getRSTFieldsListData().getFieldOfColumn(fldNm);
    			    }
    				
    				if (field != null) {
    				    mappedColumnSet.add(fldNm);
    				}
    				
    				fields[c - iColStart] = field;
    			}
    			
    			
    			
    			// mappedColumnSet is a set, so duplicate headers count once. calculatedColumnSet
    			// is filled only inside this block, that is, only when the counts differ.
    			if (mappedColumnSet.size() != rstMetaData.getRSTFieldsListData().getDefineFields().size()) {
    			    
    			    String missingColumns = "";
    			    String fieldName;
    			    
    			    for (int i = 0; i < rstMetaData.getRSTFieldsListData().getDefineFields().size(); i++) {
    			        fieldName = rstMetaData.getRSTFieldsListData().getFieldAt(i).getColumnName();
    			        boolean columnContainsFormula = rstMetaData.getRSTFieldsListData().getFieldAt(i).doesColumnContainFormula();
    			        
    			        // Formula fields are not required to appear in the sheet; they are
    			        // collected so that each row gets a blank value for them.
    			        if (!mappedColumnSet.contains(fieldName) && (!columnContainsFormula)) {
    			         	if (missingColumns.length() > 0)
    			            	missingColumns += ", ";
    			            
    			            missingColumns += fieldName;
    			        }
    			        else if (columnContainsFormula){
			         		calculatedColumnSet.add(rstMetaData.getRSTFieldsListData().getFieldAt(i));
    			        }        
    			    }
    			    
    			    if (missingColumns.length() > 0) {
    			        logManager.warn("The following recordset fields do not exist in the range '" + ecd.getQueryRange() + "' in Excel file '" + ecd.getFilePath() + "': " + missingColumns);
    			        throw new VermilionNonFatalException("The following recordset fields do not exist in the range '" + ecd.getQueryRange() + "' in Excel file '" + ecd.getFilePath() + "': " + missingColumns, 17007);
    			    }
    			}
    			
     			DSInstanceListData outputInfoLD = new DSInstanceListData();

    			if (readUntilBlank)
    			    iRowEnd = ecd.getMaxRowNum();
    			
    			// Rows from the first data row up to the end row or the cache's highest row; each
    			// iteration builds one candidate row in rowFieldValLD.
    			for (int r = iRowStart; (iRowEnd == -1 || r <= iRowEnd) && r <= ecd.getMaxRowNum(); r++) {
    				ViewCompListData rowFieldValLD = new ViewCompListData();
    				includeRow = false;
    				
    				for (int c = iColStart; (iColEnd == -1 || c <= iColEnd) && c <= ecd.getMaxColNum(); c++) {
    					DefineFieldsRSTData fieldData = fields[c - iColStart];
    					
    					if (fieldData != null) {
  						// An absent cell, or a cell with a null value, yields an empty string
  						// rather than being skipped.
  						String strFieldVal = "";

    				        ExcelCacheValue ecv = ecd.getCellValue(sheetName, r, c);
    						
    						if (ecv != null && ecv.getCellValue() != null) {

    							// Numeric cells accept every target type below except ones not
    							// listed, which raise a non-fatal datatype error.
    							if (ecv.getDataType().equals("n")) {
    								
    								Double cellVal = (Double) ecv.getCellValue();
    									
    								if (fieldData.getFieldDatatype().equalsIgnoreCase("string") || fieldData.getFieldDatatype().equalsIgnoreCase("html"))
    									strFieldVal = ecv.getRawCellValue();
    								else if (fieldData.getFieldDatatype().equalsIgnoreCase("integer")) {
    									// Integer fields require a whole number: 42.0 becomes
    									// "42", while 42.5 leaves a fraction of 0.5 and throws.
    									long iTempVal = cellVal.longValue();
    									if ((cellVal.doubleValue() - iTempVal) != 0)
    										throw new VermilionNonFatalException("Error in getFileData()of ExcelFileReader." +
    												"Error in the data type of the field [" + fieldData.getColumnName() +
    												"]. Expected data type [" + fieldData.getFieldDatatype() + " ] ", 14109, fieldData.getColumnName());
    									else
    										strFieldVal = Long.toString(iTempVal);
    								} else if (fieldData.getFieldDatatype().equalsIgnoreCase("decimal")) {
    									strFieldVal = ecv.getRawCellValue();
    								} else if (fieldData.getFieldDatatype().equalsIgnoreCase("datetime")) {


    								    // The raw text is parsed as a double, falling back to 0.0,
    								    // treated as an Excel serial date, converted, and
    								    // formatted in the system pattern.
    								    strFieldVal = STD_SYS_DT_FORMAT_FORMATTER.format(VRMUtility.convertExcelDate(VRMUtility.convertToDouble(ecv.getRawCellValue(), 0.0)));

    								}
    								else if (fieldData.getFieldDatatype().equalsIgnoreCase("boolean")) {
    								    // Boolean fields store "1" or "0" according to
    								    // VRMUtility.convertToBoolean on the raw text.
    								    strFieldVal = VRMUtility.convertToBoolean(ecv.getRawCellValue()) ? "1" : "0";
    								}
    								else
    									throw new VermilionNonFatalException("Error in getFileData()of ExcelFileReader." +
    											"Error in the data type of the field [" + fieldData.getColumnName() +
    											"]. Expected data type [" + fieldData.getFieldDatatype() + " ] ", 14109, fieldData.getColumnName());
    							} else if (ecv.getDataType().equals("d")) {
    								// convert the date into the standard system date format
    								
    							    if (fieldData.getFieldDatatype().equalsIgnoreCase("string") || fieldData.getFieldDatatype().equalsIgnoreCase("html"))
    									strFieldVal = ecv.getRawCellValue();
    									
    								else if (fieldData.getFieldDatatype().equalsIgnoreCase("datetime"))
    									strFieldVal = ecv.getRawCellValue();
    								else
    									throw new VermilionNonFatalException("Error in getFileData()of ExcelFileReader." +
    											"Error in the data type of the field [" + fieldData.getColumnName() +
    											"]. Expected data type [" + fieldData.getFieldDatatype() + " ] ", 14109, fieldData.getColumnName());
    									
    									// This reformat runs after the whole if/else, so it also
    									// applies to string and html targets. Raw text not in
    									// "yyyy-MM-dd HH:mm:ss" makes parse throw, and the outer
    									// catch turns that into a fatal exception.
    									if (strFieldVal != null && strFieldVal.length() > 0)
    										strFieldVal = STD_SYS_DT_FORMAT_FORMATTER.format(STD_SQL_DT_FORMAT_JAVA_FORMATTER.parse(strFieldVal));
    									
    							} else if (ecv.getDataType().equals("s")) {
    								// Text cells can only feed string, html or boolean fields; any
    								// other target throws.
    								if (fieldData.getFieldDatatype().equalsIgnoreCase("string") || fieldData.getFieldDatatype().equalsIgnoreCase("html"))
    									strFieldVal = ecv.getRawCellValue();
    								else if (fieldData.getFieldDatatype().equalsIgnoreCase("boolean")) {
    								    strFieldVal = VRMUtility.convertToBoolean(ecv.getRawCellValue()) ? "1" : "0";
    								}
    								else
    									throw new VermilionNonFatalException("Error in getFileData()of ExcelFileReader." +
    											"Error in the data type of the field [" + fieldData.getColumnName() +
    											"]. Expected data type [" + fieldData.getFieldDatatype() + " ] ", 14109, fieldData.getColumnName());
    							}
    						}
    					
    						OutputFieldData outputFieldData;
    						outputFieldData = new OutputFieldData();
    						outputFieldData.setType(0);
    						outputFieldData.setValue(strFieldVal);
    						outputFieldData.setCompId(fieldData.getRSTFieldID());
    						// The output column name uses the field's preferred name when set,
    						// otherwise its column name.
    						if(fieldData.getPreferredName() != null)
    							outputFieldData.setCompName(fieldData.getPreferredName());
    						else
    							outputFieldData.setCompName(fieldData.getColumnName());    	
    						
    						// Filtering runs only when at least one header matched a filter
    						// column; otherwise the else branch keeps the row unconditionally.
    						if(filterMap != null && criteria.size() > 0) {
    						    Iterator<Integer>iterator = criteria.iterator();
    						    while(iterator.hasNext()) {
    						        int value = iterator.next();
    						    	if (c == value && filterValue != null) {
	    						    		Iterator<String>iterator2 = filterValue.iterator();
										    while(iterator2.hasNext()) {
    						    			String value2 = iterator2.next();
											    // A filter column adds one to count when its value
											    // equals any filter value, ignoring case; the break
											    // stops it counting twice.
											    if (strFieldVal.equalsIgnoreCase(value2)) {
											        count++;
											        break;
											    }
											}
    							    }
    						    }

    							rowFieldValLD.add(outputFieldData);
    							
    						} else {
    							// Without filter criteria, any row that has at least one mapped
    							// column is included.
    							includeRow = true;
    							rowFieldValLD.add(outputFieldData);
      							
    						}
    					}
    				}
    				
    				// The decision is made once per row, after the last column. For example, with
    				// filter columns Region and Status and values East and Open, a row with
    				// Region=East and Status=Open reaches count 2 = 2 and is kept.
    				if (filterMap != null && criteria.size() > 0) {
    					if (count > 0 && filterColumn != null && count == filterColumn.size()) {
    						includeRow = true;
    					}
    					// Resetting count here makes the next row start from zero.
    					count = 0;
    				}
    				
    				// Formula fields are appended after the sheet columns with an empty value, and
    				// named only by their preferred name.
    				if (calculatedColumnSet.size() > 0) {
    			         for(DefineFieldsRSTData fieldDef : calculatedColumnSet) {
    							OutputFieldData outputFieldData = new OutputFieldData();
             					outputFieldData.setType(0);
             					outputFieldData.setValue("");
          					outputFieldData.setCompId(fieldDef.getRSTFieldID());                    
          					outputFieldData.setCompName(fieldDef.getPreferredName());
          					rowFieldValLD.add(outputFieldData);
        				}
    				}
    				
    				// Row ids are 1-based and consecutive over kept rows, so filtered-out rows
    				// leave no gaps.
    				if (includeRow) {
    				    DSRowProperty rowProperty = new DSRowProperty();
                        rowProperty.setCompId(iRowId);
                        rowProperty.setSeqNum(iRowId);
                        outputInfoLD.setFieldValuesOf(rowProperty, rowFieldValLD);
                        iRowId++;			            
    				}
    				
    			} // end of rows iteration
    			
    			outputInfoLD.setMetaData(rstMetaData.getRSTFieldsListData());
    			rs = new RecordSet(conInfo.getTid(), outputInfoLD);
    			
    		} catch (Exception e) {

    			// Non-fatal errors, such as missing fields or datatype mismatches, pass through
    			// unchanged; anything else, including date parse errors, is wrapped as fatal.
    			if (e instanceof VermilionNonFatalException) {
                    logManager.info("Non fatal exception in getFileData()of ExcelFileReader. Error Message : " + e.getMessage());
                    throw (VermilionNonFatalException) e;
                } else {
                    logManager.error("Error in getFileData()of ExcelFileReader. Error Message : " + e.getMessage(), e);
                    throw new VermilionFatalException("Error in getFileData()of ExcelFileReader. Error Message : " + e.getMessage(), 10);
                }

    		}
    		return rs;
    	}


    	/**
    	 * Reads the parameter count from the notes; an absent key gives 0, and an unparseable
    	 * value also leaves 0 because the exception is swallowed.
    	 */
    	public int getNumberOfParameters(ConnectorInfo conInfo) {
    		int noOfParams = 0;
    		try
    		{
    			String sNoOfParams = conInfo.getNotesProperty(PROP_NO_OF_PARAMS, "0");
    			noOfParams = Integer.parseInt(sNoOfParams);
    		}
    		catch(NumberFormatException nfe)
    		{
    			
    		}
    		return noOfParams;		
    	}
    
    /**
     * Resolves parameter placeholders in the range before inferring metadata; the two-argument
     * overload below uses the range as configured.
     */
    public RecordSetMetaData getMetaData(String resourceLocation, ConnectorInfo conInfo, ParameterList parameterList) throws VermilionFatalException, VermilionNonFatalException {
    
        boolean ignoreEntityNulls = VRMUtility.convertToBoolean(conInfo.getNotesProperty("ignoreEntityNulls", "N"));
        String dataRange = resolveSubVars(conInfo.getDataRange(), parameterList, ignoreEntityNulls);
        return getMetaData(resourceLocation, dataRange, conInfo);
        
    }
    
    @Override
    public RecordSetMetaData getMetaData(String resourceLocation, ConnectorInfo conInfo) throws VermilionFatalException, VermilionNonFatalException {
        return getMetaData(resourceLocation, conInfo.getDataRange(), conInfo);
	}

    /**
     * Builds one field per range column, naming it from the header row or as "colN", and guessing
     * its datatype from a single sample cell.
     */
    private RecordSetMetaData getMetaData(String resourceLocation, String dataRange, ConnectorInfo conInfo) throws VermilionFatalException, VermilionNonFatalException {
		RecordSetMetaData rsMetaData = null;
		DefineFieldsRSTListData rstMetaLD = new DefineFieldsRSTListData();
        DefineFieldsRSTData fieldData = null;
        
        ExcelRange excelRange = new ExcelRange(dataRange);
        
        int iRowStart = excelRange.getStartRow();
        int iColStart = excelRange.getStartCol();
        int iColEnd = excelRange.getEndCol();
        String sheetName = excelRange.getSheetName();
        
        try {
            
            // only the header row and the first data row are needed
            String strDataRange = (sheetName == null ? "" : sheetName + "!")
                    + excelRange.getStartColLetter() + iRowStart + ":"
                    + excelRange.getEndColLetter() + (iRowStart + 1);

            // Uses the getRange overload without the read-until-blank arguments, so only the
            // two-row range is fetched.
            ExcelCacheData ecd = ExcelCacheManager.getRange(conInfo.getTid(), resourceLocation, strDataRange, conInfo.getUserId());
            
            if (sheetName == null) {
                sheetName = ecd.getSheetName(1);
            }
            
            if (conInfo.getFirstRow()) {
                
    			for (int c = iColStart; (iColEnd == -1 || c <= iColEnd) && c <= ecd.getMaxColNum(); c++) {
    			    fieldData = new DefineFieldsRSTData();
    			    ExcelCacheValue ecv;
    			    ecv = ecd.getCellValue(sheetName, iRowStart, c);
    			    // An empty header cell leaves the field's column name unset.
    			    if (ecv != null && ecv.getRawCellValue() != null && ecv.getRawCellValue().length() > 0) {
    			        fieldData.setColumnName(ecv.getRawCellValue());
    			    }
    			    // The type is taken from the first data row: numeric becomes decimal, date
    			    // becomes datetime, and anything else or an absent cell becomes string.
    			    // Integer and boolean are never inferred.
    			    ecv = ecd.getCellValue(sheetName, iRowStart + 1, c);
    			    if (ecv != null) {
    			        if ("n".equals(ecv.getDataType())) {
    			            fieldData.setFieldDatatype("decimal");
    			        } else if ("d".equals(ecv.getDataType())) {
    			            fieldData.setFieldDatatype("datetime");
    			        } else {
    			            fieldData.setFieldDatatype("string");
    			        }
    			    } else {
    			        fieldData.setFieldDatatype("string");
    			    }
    			    rstMetaLD.addFieldData(fieldData);
    			}
            } else {
                // Without a header row, the start row itself is sampled for types, and names are
                // generated as col1, col2 and so on.
                for (int c = iColStart; (iColEnd == -1 || c <= iColEnd) && c <= ecd.getMaxColNum(); c++) {
                    fieldData = new DefineFieldsRSTData();
                    ExcelCacheValue ecv;
                    ecv = ecd.getCellValue(sheetName, iRowStart, c);
                    if (ecv != null) {
                        if ("n".equals(ecv.getDataType())) {
                            fieldData.setFieldDatatype("decimal");
                        } else if ("d".equals(ecv.getDataType())) {
                            fieldData.setFieldDatatype("datetime");
                        } else {
                            fieldData.setFieldDatatype("string");
                        }
                    } else {
                        fieldData.setFieldDatatype("string");
                    }
                    fieldData.setColumnName("col" + (c - iColStart + 1));
                    rstMetaLD.addFieldData(fieldData);
                }
            }
            
            rsMetaData = new RecordSetMetaData(conInfo.getTid(), rstMetaLD);
            
        } catch (Exception e) {
            if (e instanceof VermilionNonFatalException) {
                logManager.info("Non fatal exception in getMetaData()of ExcelFileReader. Error Message : " + e.getMessage());
                throw (VermilionNonFatalException) e;
            } else {
                logManager.error("Error in getMetaData()of ExcelFileReader. Error Message : " + e.getMessage(), e);
                throw new VermilionFatalException("Error in getMetaData()of ExcelFileReader. Error Message : " + e.getMessage(), 10);
            }
        }
       
		return rsMetaData;
	}
    
    
/**
 * Builds filterMap only when the instructions mention both noOfParameters and filterColumn,
 * compared without regard to case; otherwise it does nothing and opens no connection.
 */
private void initializeFiltering(ConnectorInfo conInfo, ParameterList parameterList, RecordSetMetaData rstMetaData) throws VermilionFatalException, VermilionNonFatalException {
    
        Connection conn = null;
        ParameterRSTDAO parameterRSTDAO = null;
        ArrayList<ParameterRSTData> rstParameters = null;
        ParameterRSTListData parameterLD = null;
        ArrayList<String>filterColumn = null;
        ArrayList<String>filterValue = null;
     
      
        if (conInfo != null && conInfo.getInstructions() != null &&
                conInfo.getInstructions().toLowerCase().contains("noofparameters") && conInfo.getInstructions().toLowerCase().contains("filtercolumn") ) {
    		try {
				
				// The connection is used only for the parameter lookup and is closed in the
				// finally block.
				conn = ConnectionManager.getInstance().getConnection();	
				parameterRSTDAO = new ParameterRSTDAO(conn);
				parameterLD = new ParameterRSTListData();
				
                    // Loads the parameter definitions for this tid and record set key; they map
                    // entity ids to the codes used to fetch values.
                    parameterLD = parameterRSTDAO.findByCriteria(parameterList.getTid(), rstMetaData.getRSTKeyInfo());
                    rstParameters = parameterLD.getParameter();
                    filterColumn = new ArrayList<String>();
                    filterValue = new ArrayList<String>();
                    filterMap = new HashMap<String, ArrayList<String>>();
                    
                   
                   
                    ArrayList<String> entityIds = parameterList.getParameterIds();
                    Iterator<String>entityIdsIterator = entityIds.iterator();
                    int entityId = 0;
                    // Instructions are read line by line, and every line containing filtercolumn
                    // contributes one name, so several filter columns are allowed.
                    String criteriaVariables[] = conInfo.getInstructions().split("\n");
                    for (String string : criteriaVariables) {
						if (string.toLowerCase().contains("filtercolumn")) {
							// "filterColumn=Region" yields "Region". A line without "=" gives
							// indexOf -1, and therefore the whole line; surrounding whitespace is
							// kept here and trimmed only at comparison.
							filterColumn.add(string.substring(string.indexOf("=")+1));
						}						
					}
                    filterMap.put("filterColumn", filterColumn);
                    
                    
                    while(entityIdsIterator.hasNext()) {
                    
                        // Parameter ids must be numeric; otherwise NumberFormatException is
                        // wrapped as fatal by the catch below.
                        entityId = Integer.parseInt(entityIdsIterator.next());
                    
                        for (int i = 0; i < rstParameters.size(); i++) {
                            // Only the first definition with a matching entity id is used; ids
                            // without a definition add no value, so filterValue can be shorter
                            // than the id list.
                            if (rstParameters.get(i).getEntityID() == entityId) {
                                filterValue.add(parameterList.getParameterValueByCode(rstParameters.get(i).getEntityCode()));
                                break;
                            }
                        }
                        // The filterValue key is written only when at least one parameter id
                        // exists.
                        filterMap.put("filterValue", filterValue);
                    }
                 
    		} catch(Exception e) {    
    			   
    			if (e instanceof VermilionNonFatalException) {
                    logManager.info("Non fatal exception in getFileData()of ExcelFileReader. Error Message : " + e.getMessage());
                    throw (VermilionNonFatalException) e;
                } else {
                    logManager.error("Error in getFileData()of ExcelFileReader. Error Message : " + e.getMessage(), e);
                    throw new VermilionFatalException("Error in getFileData()of ExcelFileReader. Error Message : " + e.getMessage(), 10);
                }
    		} finally {
				// A failure while closing the connection is also logged and rethrown, as non-fatal
				// or wrapped as fatal.
				try {					
					if (conn != null) {
						conn.close();
					}
				} catch(Exception ee) {
					if (ee instanceof VermilionNonFatalException) {
	                    logManager.info("Non fatal exception in getFileData()of ExcelFileReader. Error Message : " + ee.getMessage());
	                    throw (VermilionNonFatalException) ee;
	                } else {
	                    logManager.error("Error in getFileData()of ExcelFileReader. Error Message : " + ee.getMessage(), ee);
	                    throw new VermilionFatalException("Error in getFileData()of ExcelFileReader. Error Message : " + ee.getMessage(), 10);
	                }
				}
			}
    		
        }
    
   }
    
}
