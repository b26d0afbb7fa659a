package com.tordanor.vrs.dgs.biz.data;

import com.tordanor.vrs.common.exception.VermilionFatalException;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ExcelCacheValue implements Serializable
{
	private String sheetNm;
	private int sheetNb;
	private int rowNb;
	private int colNb;
	private String dataType;
	private String cellVal;
	private String cellComment;
	private String cellKey;

	protected ExcelCacheValue(String sheetNm, int sheetNb, int rowNb, int colNb, Object cellVal, String cellComment, String cellKey)
	{
		setSheetNm(sheetNm);
		setSheetNb(sheetNb);
		setRowNb(rowNb);
		setColNb(colNb);
		setCellValue(cellVal);
		setCellComment(cellComment);
		setCellKey(cellKey);
	}
	
	protected ExcelCacheValue(String sheetNm, int sheetNb, int rowNb, int colNb, String rawCellVal, String dataType, String cellComment, String cellKey)
	{
		setSheetNm(sheetNm);
		setSheetNb(sheetNb);
		setRowNb(rowNb);
		setColNb(colNb);
		setRawCellValue(dataType, rawCellVal);
		setCellComment(cellComment);
		setCellKey(cellKey);
	}

	public Object getCellValue() throws VermilionFatalException
	{
		// return value (as a string, double or date)
		Object ret = null;
		
		String val = this.cellVal;
		if (val != null)
		{
			if (getDataType().equals("n"))
			{
				try
				{
					ret = new Double(val);
				}
				catch (NumberFormatException nfe)
				{
					String errorMessage = "Error parsing number for Sheet:" + this.getSheetNm() + " row:" + rowNb + " col:" + colNb + " val:" + this.cellVal;
					throw new VermilionFatalException(errorMessage, 10);					
				}
			}
			else if (getDataType().equals("d"))
			{
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				try
				{
					ret = sdf.parse(val);
				}
				catch (ParseException pe)
				{
					String errorMessage = "Error parsing date for Sheet:" + this.getSheetNm() + " row:" + rowNb + " col:" + colNb + " val:" + this.cellVal;
					throw new VermilionFatalException(errorMessage, 10);
				}
			}
			else ret = val;
		}

		return ret;
	}
	
	public String getRawCellValue()
	{
		return cellVal;
	}
	
	private void setRawCellValue(String dataType, String cellVal)
	{
		this.cellVal = cellVal;
		this.dataType = dataType;
	}
	
	public void setCellValue(String cellVal)
	{
		this.cellVal = cellVal;
		this.dataType = "s";
	}
	
	public void setCellValue(Object cellVal)
	{
		if (cellVal instanceof Double)
			setCellValue((Double)cellVal);
		else if (cellVal instanceof Date)
			setCellValue((Date)cellVal);
		else
			setCellValue((String)cellVal);
	}
	
	public void setCellValue(Double cellVal)
	{
		if (cellVal == null)
			this.cellVal = null;
		else
			this.cellVal = cellVal.toString();
		
		this.dataType = "n";
	}
	
	public void setCellValue(Date cellVal)
	{
		if (cellVal == null)
			this.cellVal = null;
		else
		{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			this.cellVal = sdf.format(cellVal);
		}
		
		this.dataType = "d";
	}

	public int getColNb()
	{
		return colNb;
	}

	public void setColNb(int colNb)
	{
		this.colNb = colNb;
	}

	public String getDataType()
	{
		return dataType;
	}

	public int getRowNb()
	{
		return rowNb;
	}

	public void setRowNb(int rowNb)
	{
		this.rowNb = rowNb;
	}

	public String getSheetNm()
	{
		return sheetNm;
	}
	
	public void setSheetNm(String sheetNm)
	{
		this.sheetNm = sheetNm;
	}

	public String getCellComment()
	{
		return cellComment;
	}

	public void setCellComment(String cellComment)
	{
		this.cellComment = cellComment;
	}

	public String getCellKey()
	{
		return cellKey;
	}

	public void setCellKey(String cellKey)
	{
		this.cellKey = cellKey;
	}

	public int getSheetNb()
	{
		return sheetNb;
	}

	public void setSheetNb(int sheetNb)
	{
		this.sheetNb = sheetNb;
	}
}
