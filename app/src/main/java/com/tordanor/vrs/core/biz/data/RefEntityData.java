/*
 * Describes one reference entity by its numeric ID, name, data type and display format.
 * RefEntityListData stores instances of it keyed by name.
 */
package com.tordanor.vrs.core.biz.data;

import com.tordanor.vrs.common.util.SuperData;

public class RefEntityData extends SuperData {

	private int iEntityID;
	private String strEntityName,strDataType;	
	/**
	 * Unlike the other fields, this has package access, so classes in this package can read or
	 * write it without the accessors.
	 */
	String strDisplayFormat;

	public int getEntityID() {
		return iEntityID;
	}

	public void setEntityID(int iEntityID) {
		this.iEntityID = iEntityID;
	}

	public String getEntityName() {
		return strEntityName;
	}

	public void setEntityName(String strRefEntityName) {
		this.strEntityName = strRefEntityName;
	}

	public String getDataType() {
		return strDataType;
	}

	public void setDataType(String strDataType) {
		this.strDataType = strDataType;
	}

	public String getDisplayFormat() {
		return strDisplayFormat;
	}

	public void setDisplayFormat(String strDisplayFormat) {
		this.strDisplayFormat = strDisplayFormat;
	}
}
