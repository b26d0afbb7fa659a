/*
 * Decodes the LICENSE_KEY for LicenseDecoder. No key format is known to this build, so no key is
 * decoded: processString always ends in DecodingFormatException, and LicenseDecoder then refuses
 * the key as it does any key it cannot read.
 */
package com.tordanor.vrs.common.util;

public class VRSDecoder {

	private final String encodedString;

	public VRSDecoder(String encodedString) {
		this.encodedString = encodedString;
	}

	/**
	 * @throws DecodingFormatException for every key
	 */
	public String processString() throws DecodingFormatException {
		if (encodedString == null || encodedString.trim().length() == 0) {
			throw new DecodingFormatException("No license key given");
		}
		throw new DecodingFormatException("License key format not recognised");
	}
}
