/*
 * Orders ViewReportListData rows by one column, chosen by iColNo, in a direction chosen by
 * iSortOrder (100 or 101). Each column case compares one field of the two rows. Status, creator
 * and notes are compared as text ignoring case. The two date fields are parsed and reformatted
 * before comparing, and sign-off status and locked flag are compared as numbers. Any unknown
 * column or order makes the pair compare equal. A row whose field cannot be compared sorts after
 * every row that can, and the exception is also logged.
 */
package com.tordanor.vrs.rg.util;

import com.tordanor.vrs.rg.biz.data.ViewReportListData;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Comparator used to sort report explorer data by column and sort order.
 * Sort order 100 is ascending, 101 is descending.
 * 
 */
public class Sort implements Comparator {


    private Log logManager = LogFactory.getLog(this.getClass().getName());
    /**
     * Only 2, 3, 4, 5, 6, 7 and 9 select a field; any other column makes every pair compare equal.
     */
    int iColNo;
    /**
     * Any value besides 100 and 101 makes every pair compare equal, which leaves the input order
     * unchanged under a stable sort such as Collections.sort.
     */
    int iSortOrder;
    
   	public Sort(int iColNo,int iSortOrder){
    this.iColNo = iColNo;
    this.iSortOrder = iSortOrder;
    } // End of constructor Sort
   
    @Override
    public int compare(Object obj1, Object obj2)	{
		ViewReportListData viewRepLD1 = (ViewReportListData)obj1;
		ViewReportListData viewRepLD2 = (ViewReportListData)obj2;
		
		// Fresh formatters on every call mean no SimpleDateFormat instance, which keeps mutable
		// parse state, is shared across threads or across comparisons.
		SimpleDateFormat sdfDefault = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Year-first, fixed-width digits make string order match time order: a time of 09:30:00
		// ends in 093000 and sorts before 100000 for 10:00:00 on the same day.
		SimpleDateFormat sdfStdFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		Date dt1;
		Date dt2;
		String strDate1;
		String strDate2;


		
	    try	{
			
			switch( iSortOrder)		{
			case 100 :

			switch (iColNo) {
				case 2:
					// Case is ignored, so "Open" and "OPEN" compare equal; a null status on either
					// row throws, and the catch below sorts that row after rows with a status.
					if ( (viewRepLD1.getReportStat().compareToIgnoreCase( viewRepLD2.getReportStat() )) < 0 )	{ 
						return -1;
					}
					else if ( (viewRepLD1.getReportStat().compareToIgnoreCase( viewRepLD2.getReportStat() )) > 0 ) { 
						return 1;
					}
					else	{
						return 0;
					}
					
				case 3:
					// A date not in yyyy-MM-dd HH:mm:ss form throws ParseException, which is
					// caught below, so that row sorts after rows with valid dates.
					dt1 = sdfDefault.parse(viewRepLD1.getDate());
					dt2 = sdfDefault.parse(viewRepLD2.getDate());
					strDate1 = sdfStdFormat.format(dt1);
					strDate2 = sdfStdFormat.format(dt2);

					if ( (strDate1.compareTo(strDate2)) < 0 )	{ 
						return -1;
					}
					else if ( (strDate1.compareTo(strDate2)) > 0 ) { 
						return 1;
					}
					else	{
						return 0;
					}
				case 4:
					if ( (viewRepLD1.getCreatedBy().compareToIgnoreCase( viewRepLD2.getCreatedBy() )) < 0 )	{ 
						return -1;
					}
					else if ( (viewRepLD1.getCreatedBy().compareToIgnoreCase( viewRepLD2.getCreatedBy() )) > 0 ) { 
						return 1;
					}
					else	{
						return 0;
					}
				case 5:
					// Here the larger value returns -1, so order 100 puts higher sign-off statuses
					// first (2 before 1), the opposite direction from the text and date columns.
					if ( (viewRepLD1.getSignOffStat() > (viewRepLD2.getSignOffStat())) )	{ 
						return -1;
					}
					else if ( (viewRepLD1.getSignOffStat() < (viewRepLD2.getSignOffStat())) ) { 
						return 1;
					}
					else	{
						return 0;
					}
				case 6:
					// Same direction as column 5: a locked flag of 1 sorts before 0 under order
					// 100.
					if ( (viewRepLD1.getLockedFlg() > (viewRepLD2.getLockedFlg())) )	{ 
						return -1;
					}
					else if ( (viewRepLD1.getLockedFlg() < (viewRepLD2.getLockedFlg())) ) { 
						return 1;
					}
					else	{
						return 0;
					}
				case 7:
					if ( (viewRepLD1.getNotes().compareToIgnoreCase( viewRepLD2.getNotes() )) < 0 )	{ 
						return -1;
					}
					else if ( (viewRepLD1.getNotes().compareToIgnoreCase( viewRepLD2.getNotes() )) > 0 ) { 
						return 1;
					}
					else	{
						return 0;
					}
				case 9:
					// Column 9 uses the report date rather than the date of column 3, but parses
					// it with the same pattern.
					dt1 = sdfDefault.parse(viewRepLD1.getReportDate());
					dt2 = sdfDefault.parse(viewRepLD2.getReportDate());
					strDate1 = sdfStdFormat.format(dt1);
					strDate2 = sdfStdFormat.format(dt2);

					if ( (strDate1.compareTo(strDate2)) < 0 )	{ 
						return -1;
					}
					else if ( (strDate1.compareTo(strDate2)) > 0 ) { 
						return 1;
					}
					else	{
						return 0;
					}
			default:
				return 0;
			}


			// Reached only when iSortOrder is 101; the 100 block never falls through into it
			// because every inner branch returns.
			case 101 :
				switch (iColNo) {
				
				case 2:
					// Each descending case flips the signs of its ascending twin, so text and
					// dates run high to low while columns 5 and 6 put lower values first.
					if ( (viewRepLD1.getReportStat().compareToIgnoreCase( viewRepLD2.getReportStat() )) > 0 )	{ 
						return -1;
					}
					else if ( (viewRepLD1.getReportStat().compareToIgnoreCase( viewRepLD2.getReportStat() )) < 0 ) { 
						return 1;
					}
					else	{
						return 0;
					}
					
				case 3:
					dt1 = sdfDefault.parse(viewRepLD1.getDate());
					dt2 = sdfDefault.parse(viewRepLD2.getDate());
					strDate1 = sdfStdFormat.format(dt1);
					strDate2 = sdfStdFormat.format(dt2);

					if ( (strDate1.compareTo(strDate2)) > 0 )	{ 
						return -1;
					}
					else if ( (strDate1.compareTo(strDate2)) < 0 ) { 
						return 1;
					}
					else	{
						return 0;
					}
				case 4:
					if ( (viewRepLD1.getCreatedBy().compareToIgnoreCase( viewRepLD2.getCreatedBy() )) > 0 )	{ 
						return -1;
					}
					else if ( (viewRepLD1.getCreatedBy().compareToIgnoreCase( viewRepLD2.getCreatedBy() )) < 0 ) { 
						return 1;
					}
					else	{
						return 0;
					}
				case 5:
					if ( (viewRepLD1.getSignOffStat() < (viewRepLD2.getSignOffStat())) )	{ 
						return -1;
					}
					else if ( (viewRepLD1.getSignOffStat() > (viewRepLD2.getSignOffStat())) ) { 
						return 1;
					}
					else	{
						return 0;
					}
				case 6:
					if ( (viewRepLD1.getLockedFlg() < (viewRepLD2.getLockedFlg())) )	{ 
						return -1;
					}
					else if ( (viewRepLD1.getLockedFlg() > (viewRepLD2.getLockedFlg())) ) { 
						return 1;
					}
					else	{
						return 0;
					}
				case 7:
					if ( (viewRepLD1.getNotes().compareToIgnoreCase( viewRepLD2.getNotes() )) > 0 )	{ 
						return -1;
					}
					else if ( (viewRepLD1.getNotes().compareToIgnoreCase( viewRepLD2.getNotes() )) < 0 ) { 
						return 1;
					}
					else	{
						return 0;
					}
				case 9:
					dt1 = sdfDefault.parse(viewRepLD1.getReportDate());
					dt2 = sdfDefault.parse(viewRepLD2.getReportDate());
					strDate1 = sdfStdFormat.format(dt1);
					strDate2 = sdfStdFormat.format(dt2);

					if ( (strDate1.compareTo(strDate2)) > 0 )	{ 
						return -1;
					}
					else if ( (strDate1.compareTo(strDate2)) < 0 ) { 
						return 1;
					}
					else	{
						return 0;
					}
				default:
					return 0;
				}

			default :
				return 0;
			}

			
		}catch(Exception e){
			// Logged once per failing comparison, so one bad date in a list may be logged many
			// times during a single sort.
			logManager.error("Exception while sorting report explorer data",e);
			boolean valid1 = isValid(viewRepLD1);
			boolean valid2 = isValid(viewRepLD2);
			if (valid1 != valid2) {
				return valid1 ? -1 : 1;
			}
		
		}
		
		// Reached only after an exception when neither row can be compared, which makes the pair equal.
		return 0;
		
	}
		
	
	private boolean isValid(ViewReportListData d) {
		try {
			switch (iColNo) {
			case 2: return d.getReportStat() != null;
			case 3: new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(d.getDate()); return true;
			case 4: return d.getCreatedBy() != null;
			case 7: return d.getNotes() != null;
			case 9: new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(d.getReportDate()); return true;
			default: return d != null;
			}
		} catch (Exception e) {
			return false;
		}
	}

}   // End of Class Sort
