/*
 * Orders EntityFieldKeyValueDTO objects by either their key text or their value. The text is read
 * as a number, a date or a plain string according to the data type given at construction, and the
 * result is negated for descending order. Text that cannot be read as the chosen type falls back
 * to a string comparison.
 */
package com.tordanor.vrs3.core.ejb3.utility;

import com.tordanor.vrs3.core.ejb3.dto.EntityFieldKeyValueDTO;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

/**
 * EntityFieldKeyValueComparator
 * 
 * Comparator class used to compare EntityFieldKeyValue objects.
 *
 */
public class EntityFieldKeyValueComparator implements Comparator<EntityFieldKeyValueDTO> 
{
	private static final String DATA_TYPE_STRING = "string";
	private static final String DATA_TYPE_INTEGER = "integer";
	private static final String DATA_TYPE_DECIMAL = "decimal";
	private static final String DATA_TYPE_DATE_TIME = "datetime";
	
	private static final String DATE_FORMAT_YYYYMMDD = "yyyyMMdd";
	
	private boolean compareKeys = true; 	// else compare values
	private boolean ascending = true;   	// else descending
	private String dataType = DATA_TYPE_STRING;
	
	
	public EntityFieldKeyValueComparator(boolean compareKeys, String dataType, boolean ascending)
	{
		this.compareKeys = compareKeys;
		this.dataType = dataType;
		this.ascending = ascending;		
	}
	
	
	public int compare(EntityFieldKeyValueDTO entityFieldKeyValueDTO1, EntityFieldKeyValueDTO entityFieldKeyValueDTO2)
	{
		// Only the text fields are compared; which one is chosen is fixed at construction.
		String entityField1 = compareKeys ? entityFieldKeyValueDTO1.getKeyValueText() : entityFieldKeyValueDTO1.getValueUn();
		String entityField2 = compareKeys ? entityFieldKeyValueDTO2.getKeyValueText() : entityFieldKeyValueDTO2.getValueUn();
		
		int result = 0;
		boolean compared = false;
		
		try
		{
			// Numbers compare by value, so "10" sorts after "9", where text comparison would put
			// "10" first. A null or non-numeric text throws here and is compared as a string
			// below.
			if (dataType.equals(DATA_TYPE_INTEGER) || dataType.equals(DATA_TYPE_DECIMAL))
			{
				BigDecimal dKeyValue1 = new BigDecimal(entityField1);
				BigDecimal dKeyValue2 = new BigDecimal(entityField2);
				
				result = dKeyValue1.compareTo(dKeyValue2);
				compared = true;
			}
			else if (dataType.equals(DATA_TYPE_DATE_TIME))
			{
				result = compareDate(entityField1, entityField2);
				compared = true;
			}
		}
		catch (Exception exception)
		{	
			// try compare as strings
		}
		
		// Used for the string type, any unknown type, and any failed parse. If dataType itself is
		// null, the equals call throws and the code lands here as well.
		if (!compared)
		{
			// Null is treated as empty text, so null entries sort first in ascending order.
			entityField1 = entityField1 == null ? "" : entityField1;
			entityField2 = entityField2 == null ? "" : entityField2;

			result = entityField1.compareTo(entityField2);
		}
		
		if (ascending)
		{
			return result;
		}
		else
		{
			return -result;
		}
	}
	
	
	/**
	 * Compares two date time strings by their calendar day only.
	 */
	private int compareDate(String strFieldDate1, String strFieldDate2) throws Exception
	{
		String strDate1 = null;
		String strDate2 = null;
		SimpleDateFormat defaultDate = null;
		// Both inputs must parse in this day-first, month-name format, for example "5 March" style
		// followed by year and time; otherwise ParseException sends the caller to string
		// comparison.
		defaultDate = new SimpleDateFormat("d MMMMM yyyy HH:mm:ss");
		Date dateFormat1 = defaultDate.parse(strFieldDate1);
		Date dateFormat2 = defaultDate.parse(strFieldDate2);

		// The yyyyMMdd text compares in calendar order because each part has a fixed width, with
		// the year first. The time is dropped, so two times on the same day compare as equal.
		SimpleDateFormat sdFormat = new SimpleDateFormat(DATE_FORMAT_YYYYMMDD);
		strDate1 = sdFormat.format(dateFormat1);
		strDate2 = sdFormat.format(dateFormat2);
		return strDate1.compareTo(strDate2);		
	}	
}
