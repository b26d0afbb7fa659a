/*
 * Parses a spreadsheet range reference such as Sheet1!B2:AB10 into an optional sheet name, start
 * and end column letters, 1-based column numbers and row numbers. All of these are computed once
 * in the constructor and then only read through the getters. The text before '!' becomes the sheet
 * name and the text after ':' the end cell. Each cell is split at its first digit into column
 * letters and row digits. A bad start column falls back to A, and a bad end column to -1.
 */
package com.tordanor.vrs.dgs.util;

import com.tordanor.vrs.common.util.VRMUtility;

public class ExcelRange {
	private String sheetName;

	private int startCol = 0; 

	private String startColLetter;

	private int startRow=0;
	
	private int endCol = 0;

	private String endColLetter;

	private int endRow=0;

	/**
	 * Marker for "not found" from indexOf, and the value used for an absent or invalid end column
	 * or end row.
	 */
	private static final int WRONG_POS = -1;

	public ExcelRange(String dataRange){


		String areaRef="";
		String strFrom="";
		String strTo="";

		// get sheetName (if any) and separate area reference String (e.g. startCol:endCol )
		int exSep = dataRange.indexOf('!');
		if (exSep==ExcelRange.WRONG_POS) {
			// no sheet name 
			sheetName=null;
			areaRef = dataRange;
		} else {
			sheetName = dataRange.substring(0,exSep).trim();
			areaRef = dataRange.substring(exSep+1);
		}

		int cSep = areaRef.indexOf(':');
		if (cSep==ExcelRange.WRONG_POS) {
			//single cell interpreted as area with last cell equals to first one
			strFrom = areaRef;
			strTo = areaRef;
		} else {
			strFrom = areaRef.substring(0,cSep).trim() ;
			strTo = areaRef.substring(cSep+1).trim();
		}
		// set first range values
		if(strFrom!=null&&strFrom.length()>0){
			// set start column value and letter
			String strColStart = this.getCharPart(strFrom);
			// Only one or two letters are accepted. A cell with no digits, such as "C", gets an
			// empty letter part from getCharPart and falls back to column A; "AAA1" also falls
			// back to A because it has three letters.
			if (strColStart==null||
					!ExcelRange.isLetter(strColStart) ||
					!(strColStart.length()==2||strColStart.length()==1)) {
				//we assume Column A if null,wrong or bad syntax				
				startColLetter="A";
				startCol=1;
			} else {
				startColLetter=strColStart;
				startCol=get26Sys(strColStart);
			}
			// set start row value
			startRow=VRMUtility.convertToInt( getDigitPart(strFrom),1);
		} else {
			//set default values
			startColLetter="A";
			startCol=1;
			startRow=1;
		}
		// set last range values
		if(strTo!=null&&strTo.length()>0){
			// set end column value and letter
			String strColEnd = this.getCharPart(strTo);
			// Unlike the start, an invalid end column is not defaulted: endCol becomes -1 and
			// endColLetter becomes empty, while endRow is still read from the digits.
			if (strColEnd==null||
					!ExcelRange.isLetter(strColEnd) ||
					!(strColEnd.length()==2||strColEnd.length()==1)) {
				//no end column if null,wrong or bad syntax				
				endColLetter="";
				endCol=ExcelRange.WRONG_POS;
			} else {
				endColLetter=strColEnd;
				endCol=get26Sys(strColEnd);
			}
			// set end row value
			endRow=VRMUtility.convertToInt( getDigitPart(strTo),1);
		} else {
			//set default values
			endColLetter="";
			endCol=ExcelRange.WRONG_POS;
			// Reached for input like "A1:" where nothing follows the colon, so the end row is -1
			// as well.
			endRow=ExcelRange.WRONG_POS;
		}

	}
	/**
	 * check if parameter value consists of letters only (false if empty)
	 */
	private static boolean isLetter(String strLetter){
		boolean res=true;
		if(!strLetter.equals("")){
			int strleng=strLetter.length();
			for (int i=0;i<strleng;i++){
				char ch= strLetter.charAt(i);
				if (!Character.isLetter(ch)) {
					res=false;
					break;
				}
			}			
		} else {
			res=false;
		}		
		return res;
	}
	/**
	 * return value prefix before the first digit
	 */
	public String getCharPart(String value)
	{

		String result="";
		// For a null or blank value, or one with no digit at all, the result is empty rather than
		// the whole string.
		int digitpos = getFirstDigitPosition(value);
		if(digitpos >= 0 )
			result = value.substring(0, digitpos );
		return result;

	} 
	/**
	 * Gets the digit part from the string.
	 *
	 */
	public String getDigitPart(String value)
	{
		String result = "";

		int digitpos = getFirstDigitPosition(value);

		if(digitpos >=0 )
		{
			result = value.substring(digitpos);
		}

		return result;
	} 

	// return the position of the first digit in the string. -1 in case no digit is found
	private  int getFirstDigitPosition(String value)
	{
		int result = -1;
		//treat null and 0 char length
		if((value == null) || (value.trim().length()==0)) return result;

		value = value.trim();
		int length = value.length();

		for(int i=0; i < length;i++)
		{
			if(Character.isDigit(value.charAt(i)))
			{
				result = i;
				break;
			}
		}

		return result;
	}
	/**
	 * Converts column letters to a 1-based column number (A=1, Z=26, AA=27).
	 */
	private int get26Sys(String s) {

		int sum = 0;
		int val= 0;
		int multiplier = 1;
		char ch = 0;

		if(s != "")
		{

			for(int pos=s.length()-1;pos >= 0;pos--)
			{
				ch = s.charAt(pos);

				// Character.getNumericValue maps A to 10, B to 11 and so on, in either case, so
				// subtracting the value of 'A' and adding 1 gives A=1. Tracing "AB" from the
				// right: B gives 2 times 1, then A gives 1 times 26, for a total of 28.
				val = Character.getNumericValue(ch) - Character.getNumericValue('A') + 1;

				sum = sum + val*multiplier;

				multiplier = multiplier*26;

			}
			return sum;
		}
		else{
			return ExcelRange.WRONG_POS;
		}

	}


	/**
	 * @return Returns the endCol.
	 */
	public int getEndCol() {
		return endCol;
	}
	/**
	 * @return Returns the endRow.
	 */
	public int getEndRow() {
		return endRow;
	}
	/**
	 * @return Returns the startCol.
	 */
	public int getStartCol() {
		return startCol;
	}
	/**
	 * @return Returns the startRow.
	 */
	public int getStartRow() {
		return startRow;
	}
	/**
	 * @return Returns the sheetName.
	 */
	public String getSheetName() {
		return sheetName;
	}
	/**
	 * @return Returns the endColLetter.
	 */
	public String getEndColLetter() {
		return endColLetter;
	}
	/**
	 * @return Returns the startColLetter.
	 */
	public String getStartColLetter() {
		return startColLetter;
	}
}
