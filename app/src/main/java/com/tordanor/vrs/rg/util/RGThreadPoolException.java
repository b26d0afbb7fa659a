/*
 * Unchecked failure of an RG object pool or of one of its factories, e.g. a class that cannot be
 * found or constructed.
 */
package com.tordanor.vrs.rg.util;

public class RGThreadPoolException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public RGThreadPoolException(String message) {
		super(message);
	}

	public RGThreadPoolException(Throwable cause) {
		super(cause);
	}
}
