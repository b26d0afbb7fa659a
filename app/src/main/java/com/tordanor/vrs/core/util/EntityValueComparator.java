/*
 * Orders EntityRowData objects by the value of their key field, read according to the key field's
 * data type: "integer" and "decimal" values compare as BigDecimal, "datetime" values by their day,
 * anything else, and any value that fails to parse, as a string with null treated as empty. A row
 * without key field data sorts as an empty key.
 */
package com.tordanor.vrs.core.util;

import com.tordanor.vrs.core.biz.data.EntityFieldData;
import com.tordanor.vrs.core.biz.data.EntityRowData;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Comparator;

public class EntityValueComparator implements Comparator<EntityRowData> {

	public int compare(EntityRowData row1, EntityRowData row2) {
		EntityFieldData key1 = row1.getKeyFieldData();
		EntityFieldData key2 = row2.getKeyFieldData();
		String value1 = key1 == null ? null : key1.getValue();
		String value2 = key2 == null ? null : key2.getValue();
		String dataType = key1 != null && key1.getDataType() != null ? key1.getDataType()
				: (key2 != null && key2.getDataType() != null ? key2.getDataType() : "string");
		try {
			if (dataType.equals("integer") || dataType.equals("decimal")) {
				return new BigDecimal(value1).compareTo(new BigDecimal(value2));
			} else if (dataType.equals("datetime")) {
				SimpleDateFormat systemDate = new SimpleDateFormat("d MMMMM yyyy HH:mm:ss");
				SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
				return day.format(systemDate.parse(value1)).compareTo(day.format(systemDate.parse(value2)));
			}
		} catch (Exception e) {
			// not a number or date: compared as strings below
		}
		return (value1 == null ? "" : value1).compareTo(value2 == null ? "" : value2);
	}
}
