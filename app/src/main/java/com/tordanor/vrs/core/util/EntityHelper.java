/*
 * Static helpers for entity values: the display form of a stored value, the keys of a
 * multiple-reference value ("rowId~key" joined with "|", e.g. "12~A|7~B") and the values of an
 * entity with its field definitions read over a caller's connection.
 */
package com.tordanor.vrs.core.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.core.biz.data.EntityDataListData;
import com.tordanor.vrs.core.biz.data.EntityFieldQueryData;
import com.tordanor.vrs.core.biz.db.DefFieldsDAO;
import com.tordanor.vrs.core.biz.db.EntityFieldValueDAO;

import java.sql.Connection;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public class EntityHelper {

	private EntityHelper() {
	}

	/**
	 * A stored value as the field shows it: a "datetime" value ("d MMMMM yyyy HH:mm:ss") in the
	 * field's display format, whose "m" stands for the month ("dd MMMM yyyy" when there is none);
	 * any other value, and a date that does not parse, as stored.
	 */
	public static String formatField(String value, String dataType, String displayFormat) {
		if (value == null || value.trim().length() == 0 || !"datetime".equalsIgnoreCase(dataType)) {
			return value;
		}
		String format = (displayFormat == null || displayFormat.equals("null")) ? "dd MMMM yyyy"
				: displayFormat.replaceAll("m", "M");
		try {
			return new SimpleDateFormat(format).format(new SimpleDateFormat("d MMMMM yyyy HH:mm:ss").parse(value));
		} catch (ParseException e) {
			return value;
		}
	}

	/** The keys of a multiple-reference value joined with "|": "12~A|7~B" gives "A|B". */
	public static String getKeysForMultipleReferencedEntities(String multiRefValue) {
		return joinKeys(multiRefValue, "|");
	}

	/** The keys of a multiple-reference value as a list column shows them: "12~A|7~B" gives "A, B". */
	public static String parseMultiReferenceValueForSecondaryColumns(String multiRefValue) {
		return joinKeys(multiRefValue, ", ");
	}

	private static String joinKeys(String multiRefValue, String separator) {
		if (multiRefValue == null || multiRefValue.length() == 0) {
			return multiRefValue;
		}
		StringBuilder keys = new StringBuilder();
		for (String item : multiRefValue.split("\\|")) {
			int sep = item.indexOf('~');
			if (keys.length() > 0) {
				keys.append(separator);
			}
			keys.append(sep >= 0 ? item.substring(sep + 1) : item);
		}
		return keys.toString();
	}

	/**
	 * The field definitions and the values of the entity the query names.
	 */
	public static EntityDataListData getFieldValues(int tid, Connection conn, EntityFieldQueryData query)
			throws VermilionFatalException, VermilionNonFatalException {
		EntityDataListData entityDataLD = new EntityDataListData();
		entityDataLD.setFieldMetaData(new DefFieldsDAO(conn).findByCriteria(tid, query));
		entityDataLD.setFieldValues(new EntityFieldValueDAO(conn).findByCriteria(tid, query));
		return entityDataLD;
	}
}
