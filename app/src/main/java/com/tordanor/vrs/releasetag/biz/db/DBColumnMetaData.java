/*
 * Immutable, serializable record of one database column: its name, an int type code and a
 * precision, all set once in the constructor and only read back through getters.
 */
package com.tordanor.vrs.releasetag.biz.db;

import java.io.Serializable;

public class DBColumnMetaData implements Serializable {
	private static final long serialVersionUID = 7640077961983285517L;
	
	private final String columnName;
	private final int type;
	private final int precision;
	
	public DBColumnMetaData(String columnName, int type, int precision) {
		this.columnName = columnName;
		this.type = type;
		this.precision = precision;
	}

	public int getType() {
		return type;
	}

	public String getColumnName() {
		return columnName;
	}

	public int getPrecision() {
		return precision;
	}	
	
	
}
