/*
 * Turns a string into a string of decimal digits and back, using modular exponentiation over
 * fixed-width numeric blocks. encode maps each character to its decimal code and zero-pads the
 * codes to the digit width of intN. It splits the digits into blocks one digit shorter, raises
 * each block to intE mod intN and pads each result back to full width. decode splits that width,
 * applies modPow with intD, and regroups the digits into character codes. Both return null for
 * null input and an empty string if any step throws, since the exception is only logged.
 */
package com.tordanor.vrs.common.util;

import java.math.BigInteger;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class VRMEncoderDecoder implements IEncoderDecoder {

	private static VRMEncoderDecoder me = null;
	private static Log log = LogFactory.getLog( VRMEncoderDecoder.class);

	private VRMEncoderDecoder() 
	{
	}

	/**
	 * Creates the single shared instance on first call and returns that same object afterwards.
	 */
	public static VRMEncoderDecoder getInstance() 
	{
		if (me==null) 
		{
			me= new VRMEncoderDecoder();
		}
		return me;
	}

	@Override
	public String encode( String strTemp, int intN, int intE ) 
	{

		if (strTemp == null) 
		{
			return null;
		}
		String strEnc = new String();

		try 
		{
			// The block widths come from the digit count of intN, e.g. intN 3233 gives 4-digit
			// cipher blocks and 3-digit clear blocks.
			int intLcipher = Integer.toString(intN).length();
			int intLclear = intLcipher - 1;
			StringBuilder strBuf = new StringBuilder();
			StringBuilder strBufEnc = new StringBuilder();
			String[] strClrTxt = new String[strTemp.length()];

			strClrTxt = convertAscii(strTemp);
			strBuf = formString(strClrTxt, intLcipher);

			// Appends zeros until the digit string has even length before it is cut into clear
			// blocks.
			while (strBuf.length() % 2 != 0) 
			{
				strBuf.append("0");
			}

			String strClrTxtTemp = new String();
			strClrTxtTemp = strBuf.toString();

			String[] strClrTxtBlk = new String[strClrTxtTemp.length() / intLclear];
			strClrTxtBlk = makeClearTextBlocks(strClrTxtTemp, intLclear);

			String[] strEncBlk = new String[strClrTxtTemp.length() / intLclear];
			strEncBlk = encryptEachClearTextBlock(strClrTxtBlk, intN, intE);

			// Each encrypted block is zero-padded to the full cipher width, so decode can split
			// the text at fixed positions.
			strBufEnc = formString(strEncBlk, intLcipher);

			strEnc = strBufEnc.toString();

			strBufEnc = null;
			strBuf = null;
			strClrTxtBlk = null;
			strClrTxtTemp = null;
			strClrTxt = null;
		} catch (Exception exception) 
		{

			log.error("caught exception in encodePassword() method in EncodeDecode.java. " + exception.getMessage(), exception);
		}

		return strEnc;

	}

	@Override
	public String decode( String strTemp, int intD, int intN) 
	{
		if (strTemp == null) 
		{
			return null;
		}
		String sReturn = new String();

		try 
		{
			int intLcipher = Integer.toString(intN).length();
			int intLclear = intLcipher - 1;

			// Reuses the block splitter with the cipher width, undoing the padding step in encode.
			String[] strCipherTxtBlk = makeClearTextBlocks(strTemp, intLcipher);
			String[] strClrTxtBlk = new String[strCipherTxtBlk.length];

			strClrTxtBlk = decodeEachCipherTxtBlk(strCipherTxtBlk, intD, intN);
			StringBuilder strBuf = new StringBuilder();

			for (int intCount = 0; intCount < strClrTxtBlk.length; intCount++) 
			{
				// Each decoded block is left-padded to at least two digits before the blocks are
				// joined.
				strClrTxtBlk[intCount] = lpad(strClrTxtBlk[intCount], 2, '0');
				strBuf.append(strClrTxtBlk[intCount]);
			}

			// Regroups the joined digits into cipher-width pieces, the same width formString gave
			// each character code in encode.
			String[] strClrTxt = formDecodedString(strBuf.toString(), intLcipher);
			strBuf = new StringBuilder();

			for (int intCount = 0; intCount < strClrTxt.length; intCount++) {
					strBuf.append(strClrTxt[intCount]);
			}

			sReturn = convertChar(strClrTxt);

		} catch (Exception exception) {

			log.error(
					"caught exception in encodePassword() method in EncodeDecode.java. "
							+ exception.getMessage(), exception);
		}
		return sReturn;
	}

	/**
	 * Each char becomes its UTF-16 code in decimal, e.g. 'A' gives "65".
	 */
	public String[] convertAscii(String s) 
	{
		StringBuilder stringbuffer = new StringBuilder(s);
		int[] intAscii = new int[s.length()];
		String[] strAscii = new String[s.length()];

		for (int i = 0; i < s.length(); i++) 
		{
			intAscii[i] = stringbuffer.charAt(i);
			strAscii[i] = Integer.toString(intAscii[i]);
		}

		return strAscii;
	}

	private String convertChar(String[] strTemp) {
		StringBuilder stringbuffer = new StringBuilder();
		char[] chReturn = new char[strTemp.length];

		for (int i = 0; i < strTemp.length; i++) {
			chReturn[i] = (char) (Integer.parseInt(strTemp[i]));
			stringbuffer.append(Character.toString(chReturn[i]));
		}

		return stringbuffer.toString();
	}

	/**
	 * Left-pads every element with zeros to width i and concatenates them, e.g. {"65","9"} with i
	 * = 3 gives "065009".
	 */
	private StringBuilder formString(String as[], int i) {
		StringBuilder stringbuffer = new StringBuilder();

		for (int j = 0; j < as.length; j++) {
			for (int k = as[j].length(); k < i; k++) {
					stringbuffer.append("0");
			}
			stringbuffer.append(as[j]);
		}

		return stringbuffer;
	}

	/**
	 * The array size uses integer division, so trailing digits shorter than intLClear are dropped,
	 * e.g. a 7-digit string with width 3 yields two pieces.
	 */
	private String[] formDecodedString(String strClrTxtBlkTemp, int intLClear) 
	{
		int intArraySize = strClrTxtBlkTemp.length() / intLClear;
		String strClrTxtBlk = new String(strClrTxtBlkTemp);
		String[] strClearTextBlk = new String[intArraySize];

		for (int intCount = 0; intCount < intArraySize; intCount++) {

			strClearTextBlk[intCount] = strClrTxtBlk.substring(0, intLClear);
			strClrTxtBlk = new String(strClrTxtBlk.substring(intLClear));
		}

		return strClearTextBlk;
	}

	/**
	 * Strings already at least intLclear long come back unchanged; "7" with width 2 and '0'
	 * becomes "07".
	 */
	private String lpad( String strTemp, int intLclear, char charLpad )
	{
		StringBuilder strBuf = new StringBuilder(strTemp);

		while (strTemp.length() < intLclear) 
		{
			strBuf.insert(0, charLpad);
			strTemp = strBuf.toString();
		}

		return strTemp;
	}

	/**
	 * Cuts the string into consecutive pieces of intLclearTmp characters, e.g. "123456" with 3
	 * gives {"123","456"}.
	 */
	private String[] makeClearTextBlocks(String strTemp, int intLclearTmp) {

		String[] strClrTxtBlk = new String[strTemp.length() / intLclearTmp];
		int intArrayCount = 0;

		for (int intCount = 0; intCount < strTemp.length(); intCount = intCount
				+ intLclearTmp) {

			strClrTxtBlk[intArrayCount] = strTemp.substring(intCount, intCount
					+ intLclearTmp);
			intArrayCount++;
		}

		return strClrTxtBlk;
	}

	/**
	 * Multiplies the block by itself intE times in a long and then takes the remainder mod intN,
	 * writing each result back into the input array.
	 */
	private String[] encryptEachClearTextBlock(String[] strClrTxtBlk, int intN,
			int intE) {

		for (int intOutLoop = 0; intOutLoop < strClrTxtBlk.length; intOutLoop++) {

			int intClrTxtBlk = Integer.parseInt(strClrTxtBlk[intOutLoop]);
			long longClrTxtBlkTmp = 1;

			for (int intCount = 0; intCount < intE; intCount++) 
			{
				longClrTxtBlkTmp = longClrTxtBlkTmp * intClrTxtBlk;
			}

			long longClrTxtBlk = longClrTxtBlkTmp % intN;
			strClrTxtBlk[intOutLoop] = String.valueOf(longClrTxtBlk);
		}

		return strClrTxtBlk;
	}

	/**
	 * Uses BigInteger.modPow for each block and fills a new array, leaving the input array
	 * unchanged.
	 */
	private String[] decodeEachCipherTxtBlk(String[] as, int intD, int intN) {

		String[] strM = new String[as.length];

		for (int intCount = 0; intCount < as.length; intCount++) {

			BigInteger base = new BigInteger(as[intCount]);
			BigInteger exponent = new BigInteger(""
					+ String.valueOf(intD));
			BigInteger divisor = new BigInteger("" + String.valueOf(intN));
			BigInteger modValue = base.modPow(exponent, divisor);

			strM[intCount] = String.valueOf(modValue.toString());
		}

		return strM;
	}
}
