package com.tordanor.vrs.dgs.biz.data;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.util.SuperData;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.dgs.util.ExcelCacheContentHandler;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class ExcelCacheData extends SuperData
{
	private String filePath;
	private long fileDt = -1;
	private String cellsXML;

	private ArrayList cellValues;
	private HashMap cellIndex;
	private ArrayList sheetIndex;
	
	private String queryRange;
	private boolean queryReadUntilBlank;
	private int queryColReadUntilBlank;
	
	private int maxRow = 0;
	private int maxCol = 0;
	
	public ExcelCacheValue createCellValue(String sheetNm, int sheetNb, int rowNb, int colNb, Object cellVal, String cellComment, String cellKey)
	{
		return new ExcelCacheValue(sheetNm, sheetNb, rowNb, colNb, cellVal, cellComment, cellKey);
	}
	
	public ExcelCacheValue createCellValue(String sheetNm, int sheetNb, int rowNb, int colNb, String rawCellVal, String dataType, String cellComment, String cellKey)
	{
		return new ExcelCacheValue(sheetNm, sheetNb, rowNb, colNb, rawCellVal, dataType, cellComment, cellKey);
	}

	public void addCellValue(ExcelCacheValue ecv)
	{
		// clear out cached xml value (as value may have updated)
		cellsXML = null;
		
		if (cellValues == null)
		{
			cellValues = new ArrayList();
			cellIndex = new HashMap();
		}
		cellValues.add(ecv);
		cellIndex.put(getCellId(ecv.getSheetNm(), ecv.getRowNb(), ecv.getColNb()), ecv);
		
		if (ecv.getRowNb() > maxRow)
			maxRow = ecv.getRowNb();
		
		if (ecv.getColNb() > maxCol)
			maxCol = ecv.getColNb();
		
		// track sheet names (in order) to allow sheet reference by index and vice versa
		if (sheetIndex == null)
			sheetIndex = new ArrayList();

		if (sheetIndex.indexOf(ecv.getSheetNm()) == -1)
			sheetIndex.add(ecv.getSheetNm());
	}

	public ExcelCacheValue getCellValue(String sheetNm, int rowNb, int colNb) throws VermilionFatalException
	{
		// deserialize data, if it hasn't already been done
		if (cellValues == null)
			XMLToCells();
		
		ExcelCacheValue ecv = null;
		if (cellIndex != null && sheetNm != null)
			ecv = (ExcelCacheValue)cellIndex.get(getCellId(sheetNm, rowNb, colNb));
		
		return ecv;
	}
	
	private String getCellId(String sheetNm, int rowNb, int colNb)
	{
		return sheetNm.toLowerCase() + "|" + rowNb + "|" + colNb;
	}
	
	private void cellsToXML()
	{
		if (cellValues == null)
			return;

		// serialize cell values list into xml format
		StringBuilder sbXML = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		sbXML.append("<document>");
		
		String lastSheet = "";
		for (int i = 0; i < cellValues.size(); i++)
		{
			ExcelCacheValue ecv = (ExcelCacheValue)cellValues.get(i);
			if (!ecv.getSheetNm().equals(lastSheet))
			{
				// close sheet (if not first one)
				if (!lastSheet.equals(""))
					sbXML.append("</sheet>");
				
				// start new sheet
				lastSheet = ecv.getSheetNm();
				sbXML.append("<sheet n=\"");
				sbXML.append(VRMUtility.encodeForXMLAttribute(ecv.getSheetNm()));
				sbXML.append("\" i=\"");
				sbXML.append(ecv.getSheetNb());
				sbXML.append("\">");
			}
			
			// cell information
			sbXML.append("<c r=\"");
			sbXML.append(ecv.getRowNb());
			sbXML.append("\" c=\"");
			sbXML.append(ecv.getColNb());
			sbXML.append("\" d=\"");
			sbXML.append(ecv.getDataType());
			sbXML.append("\">"); 
		
			// cell content
			if (ecv.getRawCellValue() != null)
			{
				// included as CDATA
				sbXML.append("<v><![CDATA[");
				sbXML.append(ecv.getRawCellValue());
				sbXML.append("]]></v>");
			}
			else sbXML.append("<v/>");
			
			if (ecv.getCellComment() != null)
			{
				// included as CDATA
				sbXML.append("<m><![CDATA[");
				sbXML.append(ecv.getCellComment());
				sbXML.append("]]></m>");
			}
			else sbXML.append("<m/>");
			
			if (ecv.getCellKey() != null)
			{
				// included as CDATA
				sbXML.append("<k><![CDATA[");
				sbXML.append(ecv.getCellKey());
				sbXML.append("]]></k>");
			}
			else sbXML.append("<k/>");
			
			sbXML.append("</c>");
		}
		
		// close sheet (if one was started)
		if (!lastSheet.equals(""))
			sbXML.append("</sheet>");
		
		sbXML.append("</document>");
		cellsXML = sbXML.toString();
	}
	
	private void XMLToCells() throws VermilionFatalException
	{
		try
		{
			SAXParserFactory factory = SAXParserFactory.newInstance();
			XMLReader xr = factory.newSAXParser().getXMLReader();
		 
			xr.setFeature("http://xml.org/sax/features/namespaces", true);
			// the cached xml never has a DOCTYPE; refuse one to block external entities
			xr.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			
			// note: set data model object so that handler can populate via action methods
			ExcelCacheContentHandler xlHandler = new ExcelCacheContentHandler(this);
			xr.setContentHandler(xlHandler);
		 
			xr.parse(new InputSource(new StringReader(cellsXML)));
			
		}
		catch (Exception e)
		{
			// send exception up the chain
			throw new VermilionFatalException("SAX Parsing Exception in XMLToCells of ExcelCacheData", 
					10, e);
		}
	}
	
	public int getSheetId(String sheetName) throws VermilionFatalException
	{
		// note: returns sheet number (starting at 1); if sheetName not found, returns 0,
		// if no sheets are known, returns -1
		if (cellValues == null)
			XMLToCells();

		int idx = -1;
		if (sheetIndex != null)
			idx = sheetIndex.indexOf(sheetName) + 1;
		
		return idx;
	}
	
	public String getSheetName(int sheetId) throws VermilionFatalException
	{
		// returns sheet name for the specified sheet number (starting at 1); if sheetId not found, returns null
		if (cellValues == null)
			XMLToCells();

		String shNm = null;
		if (sheetIndex != null && sheetId >= 1 && sheetId < sheetIndex.size() + 1)
			shNm = (String)sheetIndex.get(sheetId - 1);
		
		return shNm;
	}

	// Bean Methods
	public long getFileDt()
	{
		return fileDt;
	}

	public void setFileDt(long fileDt)
	{
		this.fileDt = fileDt;
	}

	public String getFilePath()
	{
		return filePath;
	}

	public void setFilePath(String filePath)
	{
		this.filePath = filePath;
	}

	public String getQueryRange()
	{
		return queryRange;
	}

	public void setQueryRange(String queryRange)
	{
		this.queryRange = queryRange;
	}

	/**
	 * @return Returns the cellsXML.
	 */
	public String getCellsXML()
	{
		if (cellsXML == null)
			cellsToXML();
		
		return cellsXML;
	}

	/**
	 * @param cellsXML The cellsXML to set.
	 */
	public void setCellsXML(String cellsXML)
	{
		// clear out deserialized data, as it should now be out of sync
		cellValues = null;
		cellIndex = null;
		sheetIndex = null;
		
		this.cellsXML = cellsXML;
	}

	public int getQueryColReadUntilBlank()
	{
		return queryColReadUntilBlank;
	}

	public void setQueryColReadUntilBlank(int queryColReadUntilBlank)
	{
		this.queryColReadUntilBlank = queryColReadUntilBlank;
	}

	public boolean isQueryReadUntilBlank()
	{
		return queryReadUntilBlank;
	}

	public void setQueryReadUntilBlank(boolean queryReadUntilBlank)
	{
		this.queryReadUntilBlank = queryReadUntilBlank;
	}

	public int getMaxColNum() throws VermilionFatalException
	{
		// deserialize data, if it hasn't already been done
		if (cellValues == null)
			XMLToCells();
		
		return maxCol;
	}

	public int getMaxRowNum() throws VermilionFatalException
	{
		// deserialize data, if it hasn't already been done
		if (cellValues == null)
			XMLToCells();

		return maxRow;
	}
}
