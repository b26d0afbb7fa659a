/*
 * Static checks that report whether a string parses as a decimal, an int or a long. They return
 * false for null, empty or unparseable input instead of throwing.
 */
package com.tordanor.vrs.common.util;

import java.math.BigDecimal;

/**
 * This class is used to validate different numbers
 * 
 */
public class NumberValidator {
    /**
	 * This function validates that the value of the String is decimal or
	 * integer or not
	 * 
	 * @param value
	 *            objects whose value is to be validated for decimal number
	 * @return whether the value is decimal or not
	 * 
	 */
    public static boolean isValidDecimal(String value){
        if (value == null || value.length() == 0 || value == "")
            return false;
        try
        {
        	// The value is parsed only to see whether it throws. BigDecimal accepts a sign, a
        	// fraction and an exponent, so '-1.5E3' passes, while surrounding spaces or a comma
        	// separator fail.
        	BigDecimal dTemp = new BigDecimal(value);
            return true;
        }
        catch (NumberFormatException nfe)
        {
            return false;
        }
    }
    
    /**
     * If the input string value can be interpreted as an int the method will
     * return true. Otherwise return false
     * 
     * @param value
     *            objects whose value is to be validated for integer number
     * @return whether the value is number or not
     * 
     */
    public static boolean isValidInt(String value){
        if (value == null || value.length() == 0 || value == "")
            return false;
        try
        {
            // Range matters as well as form: '2147483647' passes, '2147483648' overflows int and
            // returns false, and no decimal point is allowed.
            int iTemp = Integer.parseInt(value);
            return true;
        }
        catch (NumberFormatException nfe)
        {
            return false;
        }
    }

	/**
	 * This method validates the input value to check whether this input string
	 * value checks for any long number or not
	 * 
	 * @param value
	 *            input string value to be validated
	 * @return true if input is valid long number false otherwise
	 * 
	 * 
	 */
    public static boolean isValidLong(String value)
    {
        if (value == null || value.length() == 0 || value == "")
            return false;
        try
        {
            // Same test over the long range, so '2147483648' passes here although isValidInt
            // rejects it; '1.0' still fails.
            long lTemp = Long.parseLong(value);
            return true;
        }
        catch (NumberFormatException nfe)
        {
            return false;
        }
    }
}
