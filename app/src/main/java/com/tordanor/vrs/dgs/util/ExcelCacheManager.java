/*
 * Answers range requests from a cache of parsed spreadsheets and refreshes that cache when the
 * file on disk changes. getRange first calls checkFileUpToDate, which compares the file's
 * last-modified time with the date stored in the cache and, if there is no entry or the dates
 * differ, reparses the whole workbook with parseExcelFileSlow and stores the result through DgsBD.
 * getRange then reads the cached date and, only when an entry exists, asks DgsBD for the cells of
 * the requested range. checkFileUpToDate is synchronized on the class, so only one thread checks
 * and reparses at a time, while the cache reads in getRange run outside that lock. Parsing is
 * routed to ExcelXLSXReader for .xlsx and .xlsm files and to POI's usermodel API for everything
 * else.
 */
package com.tordanor.vrs.dgs.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.dgs.biz.bd.DgsBD;
import com.tordanor.vrs.dgs.biz.data.ExcelCacheData;
import com.tordanor.vrs.dgs.biz.data.ExcelCacheValue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Comment;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.RichTextString;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * Manages a cache of Excel data parsed from Excel spreadsheets, thus preventing repeated slow reading of the same file.
 *
 */
public class ExcelCacheManager
{
	/**
	 * Logger.
	 */
	private static Log		log  = LogFactory.getLog(ExcelCacheManager.class);

	/**
	 * Returns the Excel spreadsheet data requested by the user. Caches the Excel spreadsheet data if necessary first.
	 * 
	 * @param tid Transaction ID. 
	 * @param filePath E.g. "myFilePath/myExcelFileName.xls".
	 * @param range  E.g. "'Sheet 1'!$B$10:$B$67". A single cell reference if a single cell is required e.g. 'Sheet 1'!$B$1067.
	 * @param userId The ID of the user.
	 * @return The cached Excel data for the requested range.
	 * @throws VermilionFatalException In the event of a system error.
	 * @throws VermilionNonFatalException In the event there's a problem found in the file, or the file is not found.
	 */
	public static ExcelCacheData getRange(int tid, String filePath, String range, int userId) throws VermilionFatalException, VermilionNonFatalException
	{
		// Read-until-blank is off, and column 0 is passed as an unused check column.
		return getRange( tid,  filePath,  range,  false,  0,  userId);
	}
	

	/**
	 * Returns the Excel spreadsheet data requested by the user. Caches the Excel spreadsheet data if necessary first.
	 * 
	 * @param tid Transaction ID. 
	 * @param filePath E.g. "myFilePath/myExcelFileName.xls".
	 * @param range  E.g. "'Sheet 1'!$B$10:$B$67". A single cell reference if a single cell is required e.g. 'Sheet 1'!$B$1067.
	 * @param readUntilBlank  whether reading stops at the first row that has no value in column colReadUntilBlank.
	 * @param colReadUntilBlank the column that, when it has no value in a row, stops the reading process.
	 * @param userId The ID of the user.
	 * @return The cached Excel data for the requested range.
	 * @throws VermilionFatalException In the event of a system error.
	 * @throws VermilionNonFatalException In the event there's a problem found in the file, or the file is not found.
	 */
	public static ExcelCacheData getRange(int tid, String filePath, String range,boolean readUntilBlank,int colReadUntilBlank,int userId) throws VermilionFatalException, VermilionNonFatalException
	{
		final String	mName		= "ExcelCacheManager.checkFileUpToDate()";
	
		// Holds only the path at this point; it serves as the lookup key for DgsBD.
		ExcelCacheData  ecData = new ExcelCacheData();
		ecData.setFilePath(filePath);
	
		try
		{
			// Must run before the lookups so they see refreshed data. A missing file throws a
			// non-fatal exception here, so no lookup is made.
			checkFileUpToDate(tid, filePath,userId); // Refresh cache if file has been modified since the last cache attempt.
			
			ecData = DgsBD.getFileDateInCache(tid, ecData);
			
			// A file date of -1 means the cache has no entry for this path. In that case the
			// object is returned with only its path and date.
			if (ecData.getFileDt() != -1)
			{
				// The query settings travel on ecData into DgsBD.getFileInCache, which returns the
				// cached cells for the range.
				ecData.setQueryRange(range);
				ecData.setQueryReadUntilBlank( readUntilBlank);
				ecData.setQueryColReadUntilBlank(colReadUntilBlank);
				ecData = DgsBD.getFileInCache(tid, ecData);
			}
			
			return ecData;
		}
		catch (VermilionNonFatalException e)
		{
			log.info("Non Fatal Exception: " + e.getMessage());
			throw e;
		}
		catch (Exception e)
		{
			log.error("Error: " + e.getMessage(), e);
			throw new VermilionFatalException("Error: " + mName + ". " + e.getMessage(), 10, e);
		}
	}

	/**
	 * Compares the current date of the selected filePath with the file date stored in the cache to see if the cache needs to be refreshed from the Excel file. Then reparses the file if
	 * necessary.
	 * 
	 * @param tid Transaction ID. 
	 * @param filePath E.g. "myFilePath/myExcelFileName.xls".
	 * @param userId The ID of the user.
	 * @throws VermilionFatalException In the event of a system error.
	 * @throws VermilionNonFatalException In the event there's a problem found in the file, or the file is not found.
	 */
	private synchronized static void checkFileUpToDate(int tid, String filePath,int userId) throws VermilionFatalException, VermilionNonFatalException
	{
		final String	mName		= "ExcelCacheManager.checkFileUpToDate()";
	
		try
		{
			ExcelCacheData	ecData = new ExcelCacheData();
			ecData.setFilePath(filePath);
	
			ecData = DgsBD.getFileDateInCache(tid, ecData);
			
			File xlFile = new File(filePath);
			
			// When the file has disappeared, its stale cache entry is deleted before the not-found
			// error (code 15103) is raised.
			if (!xlFile.exists())
			{
				if (ecData.getFileDt() != -1)
				{
					DgsBD.deleteFileFromCache(tid, ecData.getFilePath());
				}
				
				throw new VermilionNonFatalException("Excel File '" + filePath + "' not found.", 15103);
			}
			else
			{
				long ecDate = ecData.getFileDt();
				long fileDt = xlFile.lastModified();
		
				// Any difference in timestamps triggers a reparse, not only a newer one, so
				// swapping in an older copy of the file also refreshes the cache.
				if ((ecDate == -1) || (ecDate != fileDt))
				{
					// Parsing adds cells to the same object that getFileDateInCache returned. The
					// date and user are set only after parsing succeeds, so a failed parse stores
					// nothing and the next call tries again.
					parseExcelFileSlow(ecData);
					ecData.setFileDt(fileDt);
					ecData.setUserId(userId);
					DgsBD.storeFileInCache(tid, ecData);
				}
			}
		}
		catch (VermilionNonFatalException e)
		{
			log.info("Non Fatal Exception: " + e.getMessage());
			throw e;
		}
		catch (Exception e)
		{
			log.error("Error: " + e.getMessage(), e);
			throw new VermilionFatalException("Error: " + mName + ". " + e.getMessage(), 10, e);
		}
	}

	/**
	 * Parse the Excel workbook (slow).
	 * 
	 * @param ecData The Excel Cache Structure, that must include the file path (filePath).
	 * @throws VermilionFatalException In the event of a system error.
	 * @throws VermilionNonFatalException In the event there's a problem found in the file, or the file is not found.
	 */
	private static void parseExcelFileSlow(ExcelCacheData ecData) throws VermilionFatalException, VermilionNonFatalException
	{
		// Detect if the file is of xlsx format
		// if it is use the poi reader XLSXReader
		
		if ((ecData.getFilePath()!=null) && ((ecData.getFilePath().toLowerCase().endsWith(".xlsx")) || (ecData.getFilePath().toLowerCase().endsWith(".xlsm"))) )
		{
			ExcelXLSXReader  excelXLSXReader = new ExcelXLSXReader(ecData);
			excelXLSXReader.process();
			return;
		}
		
			   
		FileInputStream fileIPStream=null;
		
		try
		{
			fileIPStream = new FileInputStream(ecData.getFilePath());
			// WorkbookFactory chooses the workbook type from the stream content, not from the file
			// name.
			Workbook workBook = WorkbookFactory.create(fileIPStream);
			
			for (int shtIdx = 0; shtIdx < workBook.getNumberOfSheets(); shtIdx++)
			{
				Sheet sheet = workBook.getSheetAt(shtIdx);
				String sheetName=workBook.getSheetName(shtIdx);
				Iterator<Row> rit = sheet.rowIterator();
	
				while (rit.hasNext())
				{
					Row row = rit.next();
	
					Iterator<Cell> cit = row.cellIterator();
	
					while (cit.hasNext())
					{
						Cell cell = cit.next();
	
						Object cellVal=null;
						String cellComment=null;
						
						// Numeric cells become a Date when date-formatted and a Double otherwise.
						// String cells become plain text, with rich-text formatting discarded.
						switch (cell.getCellType())
						{
							case Cell.CELL_TYPE_NUMERIC:
								if (DateUtil.isCellDateFormatted(cell))
								{
									cellVal = cell.getDateCellValue();
								}
								else
								{
									cellVal = new Double(cell.getNumericCellValue());
								}
								break;
								
							case Cell.CELL_TYPE_STRING:
								cellVal = cell.getRichStringCellValue().getString();
								break;
								
							case Cell.CELL_TYPE_FORMULA:
								// Only numeric and string formula results are kept. Any other
								// cached result type leaves cellVal null, so the cell is skipped.
								switch (cell.getCachedFormulaResultType())
								{
									case Cell.CELL_TYPE_NUMERIC:
										cellVal = cell.getNumericCellValue();
										
										if (DateUtil.isCellDateFormatted(cell))
										{
											cellVal = cell.getDateCellValue();
										}
										
										break;
										
									case Cell.CELL_TYPE_STRING:
										cellVal = cell.getStringCellValue();
										break;
								}
								break;
								
							case Cell.CELL_TYPE_BOOLEAN:
								// Booleans are stored as the strings "1" and "0".
								cellVal = cell.getBooleanCellValue() ? "1" : "0";
								break;

							default:
								break;
						}
						
						// Blank and error cells produce no value and are left out of the cache
						// entirely.
						if (cellVal != null)
						{
							Comment comment=cell.getCellComment();
							
							if(comment!=null)
							{
								RichTextString rts=comment.getString();
								cellComment=rts.getString().trim();
							}
							
							// POI indexes are zero-based and are shifted to one-based. For
							// example, the first sheet's cell at row 0, column 0 is stored as
							// sheet 1, row 1, column 1, matching the sheet number 1 that
							// ExcelCacheContentHandler reads by default. Comment text is trimmed,
							// and the key is always null on this path.
							ExcelCacheValue	ecv	= ecData.createCellValue(sheetName, shtIdx + 1, row.getRowNum() + 1, cell.getColumnIndex() + 1, cellVal, cellComment, null);
							ecData.addCellValue(ecv);
						}
					}
				}
			}
		}
		catch (FileNotFoundException fileNotFoundException)
		{
			String errorText = "Unable to find the spreadsheet file "+ecData.getFilePath();
			log.error(errorText);			
			throw new VermilionNonFatalException("Exception:" + errorText,0);
		} 
		catch (IOException ioException)
		{
			String errorText = "An IO Exception occurred whilst reading the spreadsheet file "+ecData.getFilePath();
			log.error(errorText,ioException);
			throw new VermilionNonFatalException("Exception:" + errorText,0);
		} 
		catch (Exception exception)
		{	
			log.error("Exception thrown " + exception, exception);
			throw new VermilionNonFatalException("Exception thrown " + exception, 10);		
		} 
		finally
		{
			// Closed on every path. A failure to close is only logged, so it cannot hide the
			// original error.
			if (fileIPStream != null)
			{
				try { fileIPStream.close(); } catch (Exception e) { log.error("Exception thrown " + e, e); }
			}
		}
	}
}
