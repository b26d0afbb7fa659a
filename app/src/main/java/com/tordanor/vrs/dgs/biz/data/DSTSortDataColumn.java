/*
 * Holds one cell's formatted text and original text, plus a reference-entity value and type, each
 * set independently.
 */
package com.tordanor.vrs.dgs.biz.data;

public class DSTSortDataColumn {

	private String originalValue;
	private String formattedValue;
	private String refEntValue;
	private String refEntType;

	public DSTSortDataColumn() {

	}

	public String getFormattedValue() {
		return formattedValue;
	}

	/**
	 * Falls back to the formatted value when the original is null or empty. For example, original
	 * "" with formatted "1,000" returns "1,000", and the result is null only when the formatted
	 * value is also null.
	 */
	public String getOriginalValue() {
		// If we have ORIGINAL value return it ELSE return formatted value.
		if (originalValue != null && originalValue.length() != 0) {
			return originalValue;
		} else {
			return formattedValue;
		}
	}

	public void setFormattedValue(String _formattedValue) {
		this.formattedValue = _formattedValue;
	}

	public void setOriginalValue(String _orginalValue) {
		this.originalValue = _orginalValue;
	}

	public String getRefEntityValue() {
		return refEntValue;
	}

	public void setRefEntityValue(String _refEntValue) {
		this.refEntValue = _refEntValue;
	}

	public String getRefEntityType() {
		return refEntType;
	}

	public void setRefEntityType(String _refEntType) {
		this.refEntType = _refEntType;
	}

}
