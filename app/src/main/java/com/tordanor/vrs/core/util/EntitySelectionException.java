/*
 * Checked exception raised for unknown entity codes and rejected selection values.
 */
package com.tordanor.vrs.core.util;

public class EntitySelectionException extends Exception {

	private static final long serialVersionUID = 1L;

	public EntitySelectionException(String message) {
		super(message);
	}
}
