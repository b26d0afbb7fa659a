/*
 * Declares a string encoder and decoder whose two methods take arguments of the same shape: the
 * text plus two int parameters.
 */
package com.tordanor.vrs.common.util;

/**
 * This interface is implemented by encoders that can both encode and
 * decode strings
 */
public interface IEncoderDecoder {
	public String encode(String stringToEncode,
			int encodeSymbol,
			int intEncodeDividend);
	
	/**
	 * This method decodes the input String
	 *
	 * @return convertedString decoded output String
	 *
	 *
	*/
	public String decode(String stringToDecode,
			int decodeSymbol,
			int intDecodeDividend);
}
