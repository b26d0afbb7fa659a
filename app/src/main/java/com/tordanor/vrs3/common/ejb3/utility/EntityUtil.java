/*
 * Converts between the integer flags 1 and 0, Boolean values and the strings "on" and "false", and
 * narrows a long to an int with a range check. Every converter maps null to the false side, and
 * when an integer is read only the value 1 counts as true.
 */
package com.tordanor.vrs3.common.ejb3.utility;

import com.tordanor.vrs.common.util.VRMUtility;

/**
 * Utility methods for conversion between different kinds of objects, e.g.
 * Integer to Boolean.
 *
 */
public class EntityUtil
{
    public static final String STR_BOOLEAN_ON = "on";
    public static final String STR_BOOLEAN_FALSE = "false";
    /**
     * Inputs are compared with equals, so any Integer holding 1 matches, not just this instance.
     */
    public static final Integer INTEGER_ONE = new Integer(1);
    public static final Integer INTEGER_ZERO = new Integer(0);

    /**
     * Converts 1 to true and anything else (or null) to false
     */
    public static Boolean getBoolean(Integer intValueObject)
    {
        Boolean booleanValueObject = Boolean.FALSE;
        if ((intValueObject != null) && (intValueObject.equals(INTEGER_ONE))) {
            booleanValueObject = Boolean.TRUE;
        }
        return booleanValueObject;
    }

    /**
     * Converts true to 1 and false (or null) to 0
     */
    public static Integer getInteger(Boolean booleanValueObject)
    {
        Integer intValueObject = INTEGER_ZERO;
        if ((booleanValueObject != null) && (booleanValueObject.booleanValue())) {
            intValueObject =  INTEGER_ONE;
        }
        return intValueObject;
    }

    public static String getStrBooleanValue(Integer intValueObject) {
        String strResult = STR_BOOLEAN_FALSE;
        if ((intValueObject != null) && (intValueObject.equals(INTEGER_ONE))) {
            strResult = STR_BOOLEAN_ON;
        }
        return strResult;
    }

    public static Integer getInteger(String  strBool) {
        Integer intValueObject = INTEGER_ZERO;
        // VRMUtility.convertToBoolean decides which strings count as true. Null is checked first,
        // so it maps to 0 without that call.
        if ((strBool != null) && (VRMUtility.convertToBoolean(strBool))) {
            intValueObject = INTEGER_ONE;
        }
        return intValueObject;
    }

    /**
    * Converts a long to int.
    * <br>Throws an IllegalArgumentException if the long value is not within the range of int.
    */
   public static int intValueSafe(long value)
   {
      int valueInt = (int)value;
      // The cast keeps only the low 32 bits, so a value out of range no longer equals the
      // original. For example, 2147483648L casts to -2147483648 and is rejected, while -5L passes
      // unchanged.
      if (valueInt != value)
      {
         throw new IllegalArgumentException(
                  "The long value " + value + " is not within range of the int type");
      }
      return valueInt;
   }

}
