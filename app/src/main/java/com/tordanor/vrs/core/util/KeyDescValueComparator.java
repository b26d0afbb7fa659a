/*
 * Orders KeyDescData objects by either key or description, chosen by compareKeys, and reads the
 * strings according to dataType. "integer" and "decimal" values are compared as BigDecimal and
 * "datetime" values go through compareDate. Any other type, and any value that fails to parse, is
 * compared as a plain string with null treated as empty. The Comparator is raw, so arguments that
 * are not KeyDescData throw ClassCastException.
 */
package com.tordanor.vrs.core.util;

import com.tordanor.vrs.core.biz.data.KeyDescData;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

public class KeyDescValueComparator implements Comparator
{
	boolean compareKeys = true;
	boolean ascending = true;
	String dataType = "string";
	int iReturnValue = 0;
	
	public KeyDescValueComparator(boolean keyCompare, String type, boolean asc) 
	{
		compareKeys = keyCompare;
		dataType = type;
		ascending = asc;
		
	}
	public int compare(Object obj1,Object obj2) 
	{
		String entityFD1 = null;
		String entityFD2 = null;		
				
    	KeyDescData entityRowData1 = (KeyDescData)obj1;
    	KeyDescData entityRowData2 = (KeyDescData)obj2;
    
        entityFD1 = compareKeys ? entityRowData1.getKey() : entityRowData1.getDesc();
        entityFD2 = compareKeys ? entityRowData2.getKey() : entityRowData2.getDesc();
		
	int compareResult = 0;
        boolean alreadyCompared = false;
        
        try
        {
            // Numeric order differs from string order. For example, "10" against "9" gives 1 here
            // but -1 as strings. A null value makes the BigDecimal constructor throw, which sends
            // the pair to the string branch.
            if ((dataType.equals("integer") || dataType.equals("decimal")))
            {
                    //Numeric comparison
                    BigDecimal dKeyValue1 = new BigDecimal(entityFD1);
                    BigDecimal dKeyValue2 = new BigDecimal(entityFD2);

                    compareResult = dKeyValue1.compareTo(dKeyValue2);
                    alreadyCompared = true;
            }
            else if (dataType.equals("datetime"))
            {
                compareResult = this.compareDate(entityFD1, entityFD2);
                alreadyCompared = true;
            }
        }
        catch (Exception ex)
        {
            //Ignore error, fall back to string comparison
        }
        
        // This is reached for the "string" type and after any exception above. The exception can
        // come part-way through, so the two values are always compared together as strings.
        if (!alreadyCompared)
        {
            entityFD1 = entityFD1==null ? "" : entityFD1;
            entityFD2 = entityFD2==null ? "" : entityFD2;
            compareResult = entityFD1.compareTo(entityFD2);
        }

		// A descending sort negates the result, which flips the order of every pair, including the
		// fallback string comparisons.
		if (ascending)
			return compareResult;
		else
			return -compareResult;
	}
	
	/**
	 * Both values are parsed with the default-locale month names and then re-formatted as
	 * yyyyMMdd, so the time of day is dropped. Two timestamps on the same day compare equal. Text
	 * that cannot be parsed throws ParseException, which the caller turns into a string
	 * comparison.
	 */
	private int compareDate(String strFieldDate1, String strFieldDate2) throws Exception
	{
		String strDate1 = null;
		String strDate2 = null;
		SimpleDateFormat defaultDate = null;
		defaultDate  = new SimpleDateFormat("d MMMMM yyyy HH:mm:ss"); 

		Date dateFormat1 =  defaultDate.parse(strFieldDate1);
		Date dateFormat2 =  defaultDate.parse(strFieldDate2);

		SimpleDateFormat sdFormat  = new SimpleDateFormat("yyyyMMdd");
		
		strDate1 = sdFormat.format(dateFormat1);
		strDate2 = sdFormat.format(dateFormat2);
		return strDate1.compareTo(strDate2);// positive if first is later
	}
	
}
