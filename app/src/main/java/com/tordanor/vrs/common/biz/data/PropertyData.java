/*
 * Serializable bean for one coded entry: an id, table code, language code, code, description and
 * an integer permission. Strings default to null and ints to 0, and nothing is validated.
 */
package com.tordanor.vrs.common.biz.data;

import java.io.Serializable;

public class PropertyData implements Serializable {
	
	/**
	 * Fixed at 1L, so serialized forms stay compatible only while the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	private int iID = 0;
	private String strTableCD = null;
	private String strLanguageCD = null;
	private String strCodeCD = null;
	private String strDescription = null;
	private int iPermission = 0;
		
	public void setID(int newid) {
		iID = newid;
	}
	
	public void setTableCD(String newCd) {
		strTableCD = newCd;
	}
	
	public void setLanguageCD(String newCd) {
		strLanguageCD = newCd;
	}
	
	public void setCodeCD(String newCd) {
		strCodeCD = newCd;
	}
	
	public void setDescription(String newCd) {
		strDescription = newCd;
	}
	
	public void setPermission(int permission) {
		iPermission = permission;
	}
	
	public int getID() {
		return iID;
	}
	
	public String getTableCD() {
		return strTableCD;
	}
	
	public String getLanguageCD() {
		return strLanguageCD;
	}
	
	public String getCodeCD() {
		return strCodeCD;
	}
	
	public String getDescription() {
		return strDescription;
	}
	
	public int getPermission() {
		return iPermission;
	}
}
