/*
 * Checked exception holding only a message. LicenseDecoder catches it around VRSDecoder, logs it
 * and ends with code 8000 instead.
 */
package com.tordanor.vrs.common.util;

/**
 * This exception is thrown by VRSDecoder when the input String to be decoded is
 * not in its accepted Format
 *
*/
public class DecodingFormatException extends Exception {

	/**
	 * Constructor call of this class
	 *
	 * @param message error mesage which needs to be displayed when this
	 * exception is raised
	 *
	 *
	*/
	public DecodingFormatException(String message) {
		super(message);
	}
}
