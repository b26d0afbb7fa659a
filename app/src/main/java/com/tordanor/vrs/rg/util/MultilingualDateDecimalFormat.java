/*
 * Converts number and date strings into a language-specific display form for a given tid. It uses
 * a pattern passed by the caller or, when none is given, a per-language default pattern read
 * through EntityFieldFormatDAO. The public conversion methods pick a getter, and each getter
 * builds a ThreadSafeDecimalFormat or ThreadSafeSimpleDateFormat once and caches it in a per-tid
 * DefaultFormat held in a static map. A caller pattern that fails to build falls back to the
 * language default, and any value that cannot be converted is returned unchanged. All cache access
 * goes through synchronized static methods, so the class lock guards the plain HashMaps.
 */
package com.tordanor.vrs.rg.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.ThreadSafeDecimalFormat;
import com.tordanor.vrs.common.util.ThreadSafeSimpleDateFormat;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.rg.biz.db.EntityFieldFormatDAO;

import java.math.BigDecimal;
import java.sql.Connection;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MultilingualDateDecimalFormat    
{
    private static Log log = LogFactory.getLog(MultilingualDateDecimalFormat.class);
    
    /**
     * Per-tid format cache. The default maps are keyed by output language alone, while the other
     * two maps are keyed by language and caller pattern together.
     */
    private static class DefaultFormat
    {
        private Map<String, ThreadSafeDecimalFormat> defaultThreadSafeDecimalFormats = new HashMap<String, ThreadSafeDecimalFormat>();    
        private Map<String, ThreadSafeSimpleDateFormat> defaultDateFormats = new HashMap<String, ThreadSafeSimpleDateFormat>();
        /**
         * Keys look like "en~#,##0.00", that is the output language, a tilde, then the caller's
         * pattern, so the same pattern is cached separately for each language.
         */
        private Map<String, ThreadSafeDecimalFormat> decimalFormats = new HashMap<String, ThreadSafeDecimalFormat>();
        private Map<String, ThreadSafeSimpleDateFormat> dateFormats = new HashMap<String, ThreadSafeSimpleDateFormat>(); 
    }
    
    /**
     * One DefaultFormat per tid, created on first use by whichever getter runs first. Within this
     * class, entries are only ever added.
     */
    private static Map<Integer, DefaultFormat> defaultFormatMap = new HashMap<Integer, DefaultFormat>();
        
    /**
     * Returns the cached default number format for the language, or on first request loads the
     * "number_format" pattern for that language from the database and builds the format with that
     * language's decimal symbols.
     */
    private synchronized static ThreadSafeDecimalFormat getDefaultDecimalFormat(int tid, Connection conn, String outputLang)
        throws VermilionFatalException, VermilionNonFatalException   
    {
        ThreadSafeDecimalFormat format = null;
        
        DefaultFormat defaultFormat = defaultFormatMap.get(tid);
        if (defaultFormat == null)
        {
            defaultFormatMap.put(tid, new DefaultFormat());
            
            defaultFormat = defaultFormatMap.get(tid);
        }
        
        // containsKey rather than a null check, so a language whose lookup produced no format
        // caches null and is not queried again.
        if (defaultFormat.defaultThreadSafeDecimalFormats.containsKey(outputLang))
            format = defaultFormat.defaultThreadSafeDecimalFormats.get(outputLang);
        else
        {
            EntityFieldFormatDAO entityFieldFormatDAO = null;
            String strThreadSafeDecimalFormat = null;        
            
            entityFieldFormatDAO = new EntityFieldFormatDAO(conn);
            String strKeyValue = outputLang.toLowerCase();
            String dataType = "number_format";
            List<String> alEntityData = new ArrayList<String>();
            alEntityData.add(strKeyValue);
            alEntityData.add(dataType);        
            // The criteria list order is the lower-cased language code first, then the data type.
            strThreadSafeDecimalFormat = entityFieldFormatDAO.findByCriteria(tid, alEntityData).trim();
            
            if ((strThreadSafeDecimalFormat != null) && (!strThreadSafeDecimalFormat.equals("")))
            {
                try
                {
                    format = new ThreadSafeDecimalFormat(strThreadSafeDecimalFormat, VRMUtility.getDecimalFormatSymbols(outputLang));
                }
                catch (Exception e)
                {
                
                }
            }
            
            // Stored even when null, which happens when the pattern is empty or the constructor
            // threw.
            defaultFormat.defaultThreadSafeDecimalFormats.put(outputLang, format);
        }
                 
        return format;
    }
    
    /**
     * Returns the cached format for this language and caller pattern, building it on first
     * request.
     */
    private synchronized static ThreadSafeDecimalFormat getDecimalFormat(int tid, Connection conn,
        String strFormat, String outputLang) throws VermilionFatalException, VermilionNonFatalException
    {
        String formatKey = outputLang + "~" + strFormat;
        ThreadSafeDecimalFormat format = null;
    
        DefaultFormat defaultFormat = defaultFormatMap.get(tid);
        if (defaultFormat == null)
        {
            defaultFormatMap.put(tid, new DefaultFormat());
            
            defaultFormat = defaultFormatMap.get(tid);
        }
        
        if (defaultFormat.decimalFormats.containsKey(formatKey))
            format = defaultFormat.decimalFormats.get(formatKey);
        else
        {
            try 
            {
                format = new ThreadSafeDecimalFormat(strFormat, VRMUtility.getDecimalFormatSymbols(outputLang));
            } 
            catch (Exception e)
            {
                // A pattern the constructor rejects is replaced by the language default, and that
                // default is then cached under the caller's key as well. This is a nested call to
                // another synchronized method on the same class lock, which Java allows.
                format = getDefaultDecimalFormat(tid, conn, outputLang);
            }
            
            defaultFormat.decimalFormats.put(formatKey, format);
        }
           
        return format;
    }
    
    
    /**
     * Same scheme as the default number format, but it reads the "date_format" pattern and passes
     * it through standardizeFormat before building the format with the language's
     * DateFormatSymbols.
     */
    private synchronized static ThreadSafeSimpleDateFormat getDefaultDateFormat(int tid, Connection conn, String outputLang) 
        throws VermilionFatalException, VermilionNonFatalException   
    {
        ThreadSafeSimpleDateFormat format = null;
        
        DefaultFormat defaultFormat = defaultFormatMap.get(tid);
        if (defaultFormat == null)
        {
            defaultFormatMap.put(tid, new DefaultFormat());
            
            defaultFormat = defaultFormatMap.get(tid);
        }
        
        if (defaultFormat.defaultDateFormats.containsKey(outputLang))
            format = defaultFormat.defaultDateFormats.get(outputLang);
        else
        {        
            EntityFieldFormatDAO entityFieldFormatDAO = null;
            String strDateFormat = null;
            
            entityFieldFormatDAO = new EntityFieldFormatDAO(conn);
            String strKeyValue = outputLang.toLowerCase();
            String dataType = "date_format";
            List<String> alEntityData = new ArrayList<String>();
            alEntityData.add(strKeyValue); 
            alEntityData.add(dataType);        
            strDateFormat = entityFieldFormatDAO.findByCriteria(tid, alEntityData).trim();        
            
            if ((strDateFormat != null) && (!strDateFormat.equals("")))
            {
                try 
                {
                    format = new ThreadSafeSimpleDateFormat(standardizeFormat(strDateFormat), 
                        new DateFormatSymbols(VRMUtility.getLocaleFromLangCode(outputLang)));
                } 
                catch (Exception e)
                {
                
                }
            }       
                
            defaultFormat.defaultDateFormats.put(outputLang, format);
        }
        
        return format;
    }
    
    /**
     * The caller's pattern is also standardized, so callers write m for month and M for minute
     * here too.
     */
    private synchronized static ThreadSafeSimpleDateFormat getDateFormat(int tid, Connection conn, String strFormat, String outputLang)
        throws VermilionFatalException, VermilionNonFatalException    
    {
        String formatKey = outputLang + "~" + strFormat;
        ThreadSafeSimpleDateFormat format = null;
        DefaultFormat defaultFormat = defaultFormatMap.get(tid);
        if (defaultFormat == null)
        {
            defaultFormatMap.put(tid, new DefaultFormat());
            
            defaultFormat = defaultFormatMap.get(tid);
        }
        
        if (defaultFormat.dateFormats.containsKey(formatKey))
            format = defaultFormat.dateFormats.get(formatKey);
        else
        {
            try 
            {
                format = new ThreadSafeSimpleDateFormat(standardizeFormat(strFormat),
                    new DateFormatSymbols(VRMUtility.getLocaleFromLangCode(outputLang)));
            } 
            catch (Exception e)
            {            
                format = getDefaultDateFormat(tid, conn, outputLang);
            }
            
            defaultFormat.dateFormats.put(formatKey, format);
        }
        
        return format;
    }
    
    
    /**
     * Formats strNumber with the caller's pattern, or with the language default when no pattern is
     * given. On a missing format or a parse failure, the original string is returned.
     */
    public static String decimalConversion(int tid, Connection conn, String strNumber,
        String outputLang, String strFormat) throws VermilionFatalException, VermilionNonFatalException
    {
        String strConvertedNumber = strNumber;              
        ThreadSafeDecimalFormat format = null;
            
        // The literal text "null", in any case, counts as no pattern, as does an empty string.
        if ((strFormat != null) && (!strFormat.equalsIgnoreCase("null")) && (strFormat.length() != 0))             
            format = getDecimalFormat(tid, conn, strFormat, outputLang);
        else
            format = getDefaultDecimalFormat(tid, conn, outputLang);
        
        if (format != null)
        {
            try 
            {
                // Parsed as BigDecimal, so the digits are formatted exactly. Text such as "1,234"
                // fails to parse and falls to the catch block.
                BigDecimal number = new BigDecimal(strNumber);
                log.debug("Number before conversion :" + strNumber);
                strConvertedNumber = format.format(number);
                log.debug("Number after conversion :" + strConvertedNumber + " in Language" + outputLang);
            } 
            catch (Exception e)
            {
                log.debug("Number " + strNumber + " could not be converted to format " + strFormat
                    + " in language " + outputLang);
            }
        }
        else
        {
            log.debug("Number " + strNumber + " could not be converted to format " + strFormat
                + " in language " + outputLang);
        }
        return strConvertedNumber;      
    }
    
    
    /**
     * Reformats a date string into the caller's pattern or the language default. The input must
     * match the fixed pattern below, and anything that fails to parse comes back unchanged.
     */
    public static String dateTimeConversion(int tid, Connection conn, String strDate, 
        String outputLang, String strFormat) throws VermilionFatalException, VermilionNonFatalException    
    {
        String strConvertedDate = strDate;
        
        ThreadSafeSimpleDateFormat format = null;
        
        if ((strFormat != null) && (!strFormat.equalsIgnoreCase("null")) && (strFormat.length() != 0))        
            format = getDateFormat(tid, conn, strFormat, outputLang);
        else
            format = getDefaultDateFormat(tid, conn, outputLang);
        
        if (format != null)
        {
            try 
            {
                // Input is expected as day, full month name, four-digit year and 24-hour time with
                // seconds. This pattern is not run through standardizeFormat, so M here means
                // month.
                ThreadSafeSimpleDateFormat stdDateFormat = new ThreadSafeSimpleDateFormat("d MMMMM yyyy HH:mm:ss");
                Date dt = stdDateFormat.parse(strDate);
                log.debug("Date before conversion :" + strDate);                
                strConvertedDate = format.format(dt);
                log.debug("Date after conversion :" + strConvertedDate + " in Language" + outputLang);
            } 
            catch (Exception e)
            {
                log.debug("Date " + strDate + " could not be converted to format " + strFormat
                    + " in language" + outputLang);
            }        
        }     
        else
        {
            log.debug("Date " + strDate + " could not be converted to format " + strFormat
            + " in language" + outputLang);
        }
                
        return strConvertedDate;
    }
    
    /*
     *  Standardize the caller's date/time format for ThreadSafeSimpleDateFormat:
     *  'S', 'F' and 'T' are lower-cased, and 'm' and 'M' are swapped so that
     *  the caller's minute and month characters map to the opposite ones.
     *  Call this function before using the date/time format with ThreadSafeSimpleDateFormat.
     */
    private static String standardizeFormat(String dtFormat)
    {
        // The sentinel makes the swap possible. Changing M to m and then m to M directly would
        // turn every letter into M. For example, "dd/mm/yyyy HH:MM:SS" becomes "dd/MM/yyyy
        // HH:mm:ss".
        char replacer = '|';
        dtFormat = dtFormat.replace('S','s');
        dtFormat = dtFormat.replace('F','f');
        dtFormat = dtFormat.replace('T', 't');
        
        dtFormat = dtFormat.replace('M', replacer);
        dtFormat = dtFormat.replace('m', 'M');
        dtFormat = dtFormat.replace(replacer, 'm');
        
        return dtFormat;
    }
}
