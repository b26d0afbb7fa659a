/*
 * Serializable holder for one exported data instance: its IDs, a code, a default flag, an XML
 * value string and two EntityValueListData references. Each field is set and read through its own
 * accessor, with no checks or derived values.
 */
package com.tordanor.vrs.dgs.biz.data;

import java.io.Serializable;

public class DSTInstanceExportData implements Serializable {

	private static final long serialVersionUID = 1L;
	private int dataInstanceId;
	private int dstId;
	private String dstCode;
	private boolean isDefault;
	private String valueXML;
	/**
	 * Serializing this object also serializes both lists, so any non-null value stored here must
	 * be serializable or writeObject throws NotSerializableException.
	 */
	private EntityValueListData primaryEntityValues;
	private EntityValueListData additionalEntityValues;

	public void setDataInstanceId(int dataInstanceId) {
		this.dataInstanceId = dataInstanceId;
	}

	public int getDataInstanceId() {
		return dataInstanceId;
	}

	public int getDstId() {
		return dstId;
	}

	public void setDstId(int dstId) {
		this.dstId = dstId;
	}

	public String getDstCode() {
		return dstCode;
	}

	public void setDstCode(String dstCode) {
		this.dstCode = dstCode;
	}

	public boolean getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	public String getValueXML() {
		return valueXML;
	}

	public void setValueXML(String valueXML) {
		this.valueXML = valueXML;
	}

	public EntityValueListData getPrimaryEntityValues() {
		return primaryEntityValues;
	}

	public void setPrimaryEntityValues(EntityValueListData primaryEntityValues) {
		this.primaryEntityValues = primaryEntityValues;
	}

	public EntityValueListData getAdditionalEntityValues() {
		return additionalEntityValues;
	}

	public void setAdditionalEntityValues(
			EntityValueListData additionalEntityValues) {
		this.additionalEntityValues = additionalEntityValues;
	}

}
