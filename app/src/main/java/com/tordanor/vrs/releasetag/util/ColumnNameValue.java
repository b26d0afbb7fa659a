/*
 * Serializable pair of a column name and its string value, plus key, unzip and null flags.
 * Everything is fixed at construction, since the class has no setters.
 */
package com.tordanor.vrs.releasetag.util;

import java.io.Serializable;

public class ColumnNameValue implements Serializable{

	private static final long serialVersionUID = 1L;
	private String name;
	private String value;
	private boolean key = false;
	private boolean unzip = false;
	private boolean isNull = false;
	
	/**
	 * Package-private, so only code in this package can build instances; this form leaves all
	 * three flags false.
	 */
	ColumnNameValue(String name, String value) {
		this.name = name;
		this.value = value;
	}
	
	/**
	 * isNull is stored on its own and is not derived from whether value is null.
	 */
	ColumnNameValue(String name, String value, boolean key, boolean unzip, boolean isNull) {
		this(name, value);
		this.key = key;
		this.unzip = unzip;
		this.isNull = isNull;
	}
	
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}
	/**
	 * @return the key
	 */
	public boolean isKey() {
		return key;
	}
	/**
	 * @return the unzip
	 */
	public boolean isUnzip() {
		return unzip;
	}
	/**
	 * @return the isNull
	 */
	public boolean isNull() {
		return isNull;
	}
}
