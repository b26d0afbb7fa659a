/*
 * Declares tenancy-aware formatting of amounts, dates and doubles into display strings, plus a
 * helper that measures the fraction part of a number string. Each formatter has one overload that
 * takes a numeric tenancy id and one that takes a VRMCacheManager in its place.
 */
package com.tordanor.vrs.common.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;

import java.sql.Timestamp;

/**
 * This interface is implemented by all formatters for VRS objects
 *
 *
*/

public interface IDataFormatter {
	/**
	 * This function formats the input amount depending upon the tenancy for
	 * this amount.
	 *
	 * @param amount to be formated
	 * @param tid tenancy id for this amount
	 * @return formatted amount as a string
	 * @throws VermilionNonFatalException for any non fatal error caught by method
	 * @throws VermilionFatalException for any fatal error caught by method
	 *
	 *
	*/
	public String formatAmount(Amount amount, int tid) throws VermilionNonFatalException, VermilionFatalException;
	
	/**
	 * Same operation as the overload above, but with a VRMCacheManager passed in the parameter
	 * named tid instead of a numeric id.
	 */
	public String formatAmount(Amount amount, VRMCacheManager tid) throws VermilionNonFatalException, VermilionFatalException;

	/**
	 * This function is used to return formatted string for the given Date object
	 * following the pattern given in the date format of the system
	 *
	 * @param aDate object whose value is required as a string
	 * @param tid Tenancy id of the format of the date
	 * @param dateFormat format to be used for formatting
	 * @return formatted string representing this date
	 * @throws VermilionFatalException for fatal errors
	 *
	 *
	*/
	public String formatDate(Timestamp aDate, int tid, String dateFormat) throws VermilionFatalException;

	/**
	 * Unlike the overload above, this one takes no dateFormat argument, so the pattern must come
	 * from the VRMCacheManager or from the implementation itself.
	 */
	public String formatDate(Timestamp aDate, VRMCacheManager tid) throws VermilionFatalException;

	/**
	 * This function formats the input value depending upon the localised
	 * configurations of the tenancy for the decimal values.
	 *
	 * @param value value of the number to be formated
	 * @param tid tenancy id for formatting this number
	 * @return formatted string depending upon the localised settings of this
	 *		  tenancy
	 * @throws VermilionNonFatalException for any non fatal error caught by this method
	 * @throws VermilionFatalException for any fatal error caught by this method
	 *
	 *
	*/
	public String formatDouble(double value, int tid) throws VermilionNonFatalException, VermilionFatalException;

	/**
	 * Counterpart to formatDouble(double, int) that takes a VRMCacheManager as tid. Callers that
	 * hold only a numeric id must use the other overload.
	 */
	public String formatDouble(double value, VRMCacheManager tid) throws VermilionNonFatalException, VermilionFatalException;

	/**
	 * This function is used to return the lenght of the fraction part of a
	 * decimal value represented as a string
	 *
	 * @param value value of the number whose fraction part lenght is reqquired
	 * @return lenght of the fraction part of the value
	 * @throws VermilionFatalException for any fatal error caught by this method
	 *
	 *
	*/
	public int lengthOfFraction(String value) throws VermilionFatalException;
}
