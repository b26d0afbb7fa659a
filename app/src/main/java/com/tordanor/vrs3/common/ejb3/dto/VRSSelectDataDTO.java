/*
 * One choice of a selection list: the value stored and the text shown for it.
 */
package com.tordanor.vrs3.common.ejb3.dto;

import java.io.Serializable;

public class VRSSelectDataDTO implements Serializable {
	private static final long serialVersionUID = 1L;

	private String value;
	private String description;

	public VRSSelectDataDTO() {
	}

	public VRSSelectDataDTO(String value, String description) {
		this.value = value;
		this.description = description;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
