/*
 * Holds one filter criterion (a field name, an operator code, a comparison value and a data type)
 * and tests a single data value against it. testFilterCriteria picks a comparison branch from
 * fieldDataType (string or html, integer, decimal, boolean, datetime), then an operator code
 * within that branch. The IN and NI operators share getValuesForInAndNotInOperators to split
 * fieldValue into a list of values. The integer, decimal and datetime branches replace a null
 * fieldValue with an empty string in the field itself, so testing can change the object. A type or
 * operator code that no branch handles yields false, except in the datetime branch, which throws.
 */
package com.tordanor.vrs.dgs.biz.data;

import com.tordanor.vrs.common.util.SuperData;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DSTFilterInfoData extends SuperData 
{
    /**
     * dstID, rstID and filterRowID are only stored and returned; testFilterCriteria does not read
     * them.
     */
    private int dstID;
    
    private int rstID;
    
    private int filterRowID;

    private String fieldName;
    private String fieldPreferredName;
    /**
     * Operator code, matched by exact, case-sensitive equals against EQ, NE, LT, LE, GT, GE, CO,
     * NC, SW, EW, IN and NI; each data type branch accepts only some of these codes.
     */
    private String fieldOperator;
    /**
     * Comparison value; for IN and NI it is a comma-separated list, optionally with every item
     * wrapped in the same quote character.
     */
    private String fieldValue;
    /**
     * Selects the comparison branch and must be non-null when testing, since equals is called on
     * it first.
     */
    private String fieldDataType;

    public DSTFilterInfoData()
    {
    }

    /**
     * @return Returns the dstID.
     */
    public final int getDstID() {
        return dstID;
    }

    /**
     * @return Returns the rstID.
     */
    public final int getRstID() {
        return rstID;
    }

    /**
     * @return Returns the filterRowID.
     */
    public final int getFilterRowID() {
        return filterRowID;
    }

    /**
     * @return Returns the fieldName.
     */
    public final String getFieldName() {
        return fieldName;
    }
    /**
     * @return Returns the fieldPreferredName.
     */
    public final String getFieldPreferredName() {
        return fieldPreferredName;
    }
    /**
     * @return Returns the fieldOperator.
     */
    public final String getFieldOperator() {
        return fieldOperator;
    }
    /**
     * @return Returns the fieldValue.
     */
    public final String getFieldValue() {
        return fieldValue;
    }
    /**
     * @return Returns the fieldDataType.
     */
    public final String getFieldDataType() {
        return fieldDataType;
    }
    
    /**
     * @param id The dstID to set.
     */
    public final void setDstID(int id) {
        dstID = id;
    }

    /**
     * @param id The rstID to set.
     */
    public final void setRstID(int id) {
        rstID = id;
    }

    /**
     * @param id The filterRowID to set.
     */
    public final void setFilterRowID(int id) {
        filterRowID = id;
    }

    
    /**
     * @param name The fieldName to set.
     */
    public final void setFieldName(String name) {
        fieldName = name;
    }
    /**
     * @param name The fieldPreferredName to set.
     */
    public final void setFieldPreferredName(String name) {
        fieldPreferredName = name;
    }
    /**
     * @param operator The fieldOperator to set.
     */
    public final void setFieldOperator(String operator) {
        fieldOperator = operator;
    }
    /**
     * @param value The fieldValue to set.
     */
    public final void setFieldValue(String value) {
        fieldValue = value;
    }
    /**
     * @param dataType The fieldDataType to set.
     */
    public final void setFieldDataType(String dataType) {
        fieldDataType = dataType;
    }
    /**
     * Returns whether dataValue satisfies this criterion, with the rules chosen by fieldDataType
     * and then fieldOperator. Numeric parse failures propagate as NumberFormatException, while
     * date parse failures are rethrown as a plain Exception that names the values.
     */
    public boolean testFilterCriteria(String dataValue, String dataType) 
    throws Exception 
    {
        String unexpectedFieldOperatorMessage = "Unexpected filter criteria fieldOperator " + 
            fieldOperator + " for type " + fieldDataType;
        
        // String and html values compare as Java strings, case-sensitively, and dataValue must not
        // be null here. LT, LE, GT and GE use compareTo, which orders by char code, so "10" LT "9"
        // is true and "B" LT "a" is true.
        if (fieldDataType.equals("string") || fieldDataType.equals("html"))
        {
            if ( fieldOperator.equals("EQ") )
            {
                return ( dataValue.equals( fieldValue ) );
            }
            else if ( fieldOperator.equals("NE") )
            {
                return ( !dataValue.equals( fieldValue ) );
            }
            else if ( fieldOperator.equals("LT") )
            {
                return (dataValue.compareTo( fieldValue ) < 0 );
            }
            else if ( fieldOperator.equals("LE") )
            {
                return (dataValue.compareTo( fieldValue ) <= 0 );
            }
            else if ( fieldOperator.equals("GT") )
            {
                return (dataValue.compareTo( fieldValue ) > 0 );
            }
            else if ( fieldOperator.equals("GE") )
            {
                return (dataValue.compareTo( fieldValue ) >= 0 );
            }	
            else if ( fieldOperator.equals("CO") )
            {
                // CO is true when fieldValue occurs anywhere in dataValue; an empty fieldValue is
                // found at index 0, so it matches every value, and NC below is its exact opposite.
                int indexLoc = dataValue.indexOf(fieldValue);
                return (indexLoc > -1);
            }
            else if ( fieldOperator.equals("NC") )
            {
                int indexLoc = dataValue.indexOf(fieldValue);
                return (indexLoc == -1);
            }
            else if ( fieldOperator.equals("SW") )
            {
                return dataValue.startsWith( fieldValue );
            }
            else if ( fieldOperator.equals("EW") )
            {
                return dataValue.endsWith( fieldValue );
            }
            else if ( fieldOperator.equals("IN"))
            {
                // IN is exact-equality membership, and list items are not trimmed, so with the
                // list "a, b" the second item is " b" and a dataValue of "b" does not match.
                String[] values = getValuesForInAndNotInOperators( fieldValue );
                for (int i = 0; i < values.length; i++)
                {
                    if ( dataValue.equals(values[i]) )
                    {
                        return true;
                    }
                }
                return false;
            }
            else if ( fieldOperator.equals("NI"))
            {
                String[] values = getValuesForInAndNotInOperators( fieldValue );
                for (int i = 0; i < values.length; i++)
                {
                    if ( dataValue.equals(values[i]) )
                    {
                        return false;
                    }
                }
                return true;
            }
        }

        // Integer values are parsed with Long.parseLong, so they must be plain base-10 integers
        // within long range; "1.5" or "1,000" throw NumberFormatException.
        if (fieldDataType.equals("integer"))
        {
            // Null values become empty text, and fieldValue is overwritten in the field, so
            // afterwards getFieldValue returns "" rather than null.
            fieldValue = (fieldValue==null?"":fieldValue);
            dataValue = (dataValue==null?"":dataValue);
            long integerFieldValue = 0;		
            boolean dataOrValueEmpty = ( fieldValue.equals("") || dataValue.equals("") );
            // With fieldValue "" and dataValue "7", EQ gives false and NE gives true; with both
            // empty, EQ gives true and NE false. Every ordering operator, IN and NI give false
            // whenever either side is empty.
            if (dataOrValueEmpty) {
                // Empty string values cannot be compared numerically
                if ( fieldValue.equals("") && dataValue.equals("") && fieldOperator.equals("EQ") ) {
                    return true;
                } else if ( !fieldValue.equals(dataValue) && fieldOperator.equals("NE") ) {
                    return true;
                } else {
                    return false;
                }
            }

            // dataValue is parsed before the operator is looked at, so a non-numeric data value
            // throws even for IN and NI.
            long integerDataValue = Long.parseLong( dataValue );
            // For IN and NI, fieldValue is a list, not one number, so it is not parsed here and
            // integerFieldValue stays 0.
            if (!fieldOperator.equals("IN") && !fieldOperator.equals("NI") )
            {
                integerFieldValue = Long.parseLong( fieldValue );
            }

            if ( fieldOperator.equals("EQ") )
            {
                return ( integerDataValue == integerFieldValue );
            }
            else if ( fieldOperator.equals("NE") )
            {
                return (integerDataValue != integerFieldValue );
            }
            else if ( fieldOperator.equals("LT") )
            {
                return (integerDataValue < integerFieldValue );
            }
            else if ( fieldOperator.equals("LE") )
            {
                return (integerDataValue <= integerFieldValue );
            }
            else if ( fieldOperator.equals("GT") )
            {
                return ( integerDataValue > integerFieldValue );
            }
            else if ( fieldOperator.equals("GE") )
            {
                return ( integerDataValue >= integerFieldValue );
            }
            else if ( fieldOperator.equals("IN"))
            {
                String[] values = getValuesForInAndNotInOperators( fieldValue );
                for (int i = 0; i < values.length; i++)
                {
                    // Each item is parsed only when the loop reaches it, so with the list "3,x"
                    // and data 3 the method returns true before "x" is ever parsed.
                    if ( integerDataValue == Long.parseLong(values[i].trim()) )
                    {
                        return true;
                    }
                }
                return false;
            }
            else if ( fieldOperator.equals("NI"))
            {
                String[] values = getValuesForInAndNotInOperators( fieldValue );
                for (int i = 0; i < values.length; i++)
                {
                    if ( integerDataValue == Long.parseLong(values[i].trim()) )
                    {
                        return false;
                    }
                }
                return true;
            }
        }
        if (fieldDataType.equals("decimal"))
        {
            fieldValue = (fieldValue==null?"":fieldValue);
            dataValue = (dataValue==null?"":dataValue);
            BigDecimal decimalFieldValue = null;
            boolean dataOrValueEmpty = ( fieldValue.equals("") || dataValue.equals("") );
            if (dataOrValueEmpty) {
                // Empty string values cannot be compared numerically
                if ( fieldValue.equals("") && dataValue.equals("") && fieldOperator.equals("EQ") ) {
                    return true;
                } else if ( !fieldValue.equals(dataValue) && fieldOperator.equals("NE") ) {
                    return true;
                } else {
                    return false;
                }
            }
            
            // BigDecimal.compareTo ignores scale, so "1.0" EQ "1.00" is true, whereas
            // BigDecimal.equals would treat them as different.
            BigDecimal decimalDataValue = new BigDecimal( dataValue );
            if (!fieldOperator.equals("IN") && !fieldOperator.equals("NI") )
            {
                decimalFieldValue = new BigDecimal(fieldValue);
                if ( fieldOperator.equals("EQ") )
                {
                    return ( decimalDataValue.compareTo( decimalFieldValue ) == 0 );
                }
                else if ( fieldOperator.equals("NE") )
                {
                    return ( decimalDataValue.compareTo( decimalFieldValue ) != 0 );
                }
                else if ( fieldOperator.equals("LT") )
                {
                    return ( decimalDataValue.compareTo( decimalFieldValue ) < 0 );
                }
                else if ( fieldOperator.equals("LE") )
                {
                    return ( decimalDataValue.compareTo( decimalFieldValue ) <= 0 );
                }
                else if ( fieldOperator.equals("GT") )
                {
                    return ( decimalDataValue.compareTo( decimalFieldValue ) > 0 );
                }
                else if ( fieldOperator.equals("GE") )
                {
                    return ( decimalDataValue.compareTo( decimalFieldValue ) >= 0 );
                }
            } 
            else 
            {
                // fieldOperator IN or NI so process a list of values.
                if ( fieldOperator.equals("IN"))
                {
                    String[] values = getValuesForInAndNotInOperators( fieldValue );
                    for (int i = 0; i < values.length; i++)
                    {
                        if ( decimalDataValue.compareTo(new BigDecimal(values[i].trim()) ) == 0 )
                        {
                            return true;
                        }
                    }
                    return false;
                }
                else 
                {
                    // fieldOperator NI.
                    String[] values = getValuesForInAndNotInOperators( fieldValue );
                    for (int i = 0; i < values.length; i++)
                    {
                        if ( decimalDataValue.compareTo(new BigDecimal(values[i].trim()) ) == 0 )
                        {
                            return false;
                        }
                    }
                    return true;
                }
            }
        }

        
        if (fieldDataType.equals("boolean")) 
        {
            // Only the exact text "1" or "1.0" counts as true; null, "true", "0" and any other
            // text count as false, so "true" EQ "0" is true. Only EQ and NE are handled, and other
            // operators fall through to the final false.
            boolean booleanFieldValue = (fieldValue != null && (fieldValue.equals("1") || fieldValue.equals("1.0")));
            boolean booleanDataValue = (dataValue != null && (dataValue.equals("1") || dataValue.equals("1.0")));
            if ( fieldOperator.equals("EQ") )
            {
                return (booleanDataValue == booleanFieldValue);
            }
            else if ( fieldOperator.equals("NE") )
            {
                return (booleanDataValue != booleanFieldValue);
            }
        }

        if (fieldDataType.equals("datetime"))
        {
            fieldValue = (fieldValue==null?"":fieldValue);
            dataValue = (dataValue==null?"":dataValue);
            // Empty or null values follow the same rule as the numeric branches: both empty passes
            // EQ, different passes NE, and everything else is false.
            boolean dataOrValueEmpty = ( fieldValue.equals("") || dataValue.equals("") );
            if (dataOrValueEmpty) {
                // Empty string values cannot be compared as dates
                if ( fieldValue.equals("") && dataValue.equals("") && fieldOperator.equals("EQ") ) {
                    return true;
                } else if ( !fieldValue.equals(dataValue) && fieldOperator.equals("NE") ) {
                    return true;
                } else {
                    return false;
                }
            }
            Date dateFieldValue = null;
            Date dateDataValue = null;

            // The pattern reads the day, the month name written in full in the default locale, a
            // four-digit year and 24-hour time. A new formatter is built on every call, so no
            // instance is shared between calls.
            SimpleDateFormat dateFormat = new SimpleDateFormat("d MMMMM yyyy HH:mm:ss");

            // The data value is always parsed. fieldValue is parsed here only for single-value
            // operators, and IN and NI items are parsed one at a time in their loops below.
            try 
            { 
                dateDataValue = dateFormat.parse(dataValue);
                if (!fieldOperator.equals("IN") && !fieldOperator.equals("NI") )
                {
                    dateFieldValue = dateFormat.parse(fieldValue);
                }
            }
            catch (Exception pe) 
            {
                throw new Exception("Exception thrown whilst parsing date. fieldValue=" + fieldValue + " dataValue=" + dataValue);
            }

            // Date equality, before and after compare millisecond instants, so LE and GE are built
            // as before-or-equal and after-or-equal.
            if ( fieldOperator.equals("EQ") )
            {
                return dateDataValue.equals( dateFieldValue );
            }
            else if ( fieldOperator.equals("NE") )
            {
                return !dateDataValue.equals( dateFieldValue );
            }
            else if ( fieldOperator.equals("LT") )
            {
                return dateDataValue.before( dateFieldValue );
            }
            else if ( fieldOperator.equals("LE") )
            {
                return (dateDataValue.before( dateFieldValue ) || dateDataValue.equals( dateFieldValue ));
            }
            else if ( fieldOperator.equals("GT") )
            {
                return dateDataValue.after( dateFieldValue );
            }
            else if ( fieldOperator.equals("GE") )
            {
                return ( dateDataValue.after( dateFieldValue ) || dateDataValue.equals( dateFieldValue ) );
            }
            else if ( fieldOperator.equals("IN") )
            {
                String[] values = getValuesForInAndNotInOperators( fieldValue );
                for (int i = 0; i < values.length; i++)
                {
                    try 
                    { 
                        dateFieldValue = dateFormat.parse(values[i]);
                    }
                    catch (Exception pe) 
                    {
                        throw new Exception("Exception thrown whilst parsing date. fieldValue=" + values[i]);
                    }
                    if ( dateDataValue.equals( dateFieldValue ) )
                    {
                        return true;
                    }
                }
                return false;
            }
            else if ( fieldOperator.equals("NI") )
            {
                String[] values = getValuesForInAndNotInOperators( fieldValue );
                for (int i = 0; i < values.length; i++)
                {
                    try 
                    { 
                        dateFieldValue = dateFormat.parse(values[i]);
                    }
                    catch (Exception pe) 
                    {
                        throw new Exception("Exception thrown whilst parsing date. fieldValue=" + values[i]);
                    }
                    if ( dateDataValue.equals( dateFieldValue ) )
                    {
                        return false;
                    }
                }
                return true;
            }
            else
            {
                // Reached for any operator not handled above, including CO, NC, SW and EW.
                throw new Exception("Unexpected filter criteria fieldDataType " + fieldDataType);
            }

        }

        // Reached when no branch returned: an unknown data type, or an operator that the chosen
        // branch does not handle.
        return false;
    }

    /**
     * Splits an IN or NI list. If the trimmed list starts with ' or ", that character is the
     * delimiter: "'a','b'" splits into "", "a", ",", "b" (String.split drops the trailing empty
     * piece), and the loop keeps only "a" and "b", so quoted items may contain commas. Otherwise
     * it splits on commas, so "1,2,3" gives 1, 2 and 3. The list must not be empty after trimming,
     * because substring(0,1) then throws.
     */
    private String[] getValuesForInAndNotInOperators(String valueList)
    {
        String[] out = null;
        valueList = valueList.trim();
        String startChar = valueList.substring(0,1);
        if (startChar.equals("'") || startChar.equals("\""))
        {
            // split takes a regular expression, but neither quote character is special in one, so
            // this splits on the literal quote.
            String[] outTemp = valueList.split(startChar);
            // drop the "," separators and the empty pieces before the first and after the last quote
            ArrayList outAL = new ArrayList();
            for (int i=0; i < outTemp.length; i++)
            {

                // Only a piece that is exactly "," counts as a separator, so "'a', 'b'" keeps ", "
                // as a value. An empty quoted item in the middle, as in "'a','','b'", is kept as
                // an empty value.
                if ( !(outTemp[i].equals(",") ||
                        (i==0 && outTemp[i].equals("")) ||
                        (i==outTemp.length-1 && outTemp[i].equals("")) ) )
                {
                    outAL.add(outTemp[i]);
                }
            }
            out = new String[outAL.size()];
            for (int i=0; i < outAL.size(); i++)
            {
                out[i] = (String)outAL.get(i);
            }
        }
        else
        {
            out = valueList.split(",");
        }
        return out;
    }

}
