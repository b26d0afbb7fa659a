/*
 * Formats number and datetime strings for a tenant's output language, using either an explicit
 * pattern or the language's default pattern read from the tenant's language entity fields. Built
 * formats are cached in a static map keyed by tenant, and inside that by language or by language
 * plus pattern, so each is built or looked up once. The four synchronized lookups share that cache
 * under the class lock, and the explicit-pattern lookups fall back to the default lookups when a
 * pattern cannot be built. The public conversions never throw for bad input: they return the input
 * unchanged and log at debug level.
 */
package com.tordanor.vrs3.rg2.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.ThreadSafeDecimalFormat;
import com.tordanor.vrs.common.util.ThreadSafeSimpleDateFormat;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs3.common.ejb3.utility.LocalEJB3ServiceLocator;
import com.tordanor.vrs3.common.ejb3.utility.RemoteEJB3ServiceLocator;
import com.tordanor.vrs3.core.ejb3.dto.EntityFieldValueDTO;
import com.tordanor.vrs3.core.ejb3.service.EntityFieldService;

import java.math.BigDecimal;
import java.text.DateFormatSymbols;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MultilingualDateDecimalFormat {
	private static Log log = LogFactory.getLog(MultilingualDateDecimalFormat.class);

    /**
     * Per-tenant cache. Default formats are keyed by language code, and explicit ones by language
     * code, a tilde and the pattern, e.g. "fr~#,##0.00". Null values are stored too, marking a
     * lookup that already failed.
     */
    private static class DefaultFormat {
        private Map<String, ThreadSafeDecimalFormat> defaultThreadSafeDecimalFormats = new HashMap<String, ThreadSafeDecimalFormat>();
        private Map<String, ThreadSafeSimpleDateFormat> defaultDateFormats = new HashMap<String, ThreadSafeSimpleDateFormat>();
        private Map<String, ThreadSafeDecimalFormat> decimalFormats = new HashMap<String, ThreadSafeDecimalFormat>();
        private Map<String, ThreadSafeSimpleDateFormat> dateFormats = new HashMap<String, ThreadSafeSimpleDateFormat>();
    }
    /**
     * Gains one entry per tenant seen and is never cleared in this class. Every access happens
     * inside a synchronized static method, so these plain HashMaps are only touched under the
     * class lock.
     */
    private static Map<Integer, DefaultFormat> defaultFormatMap = new HashMap<Integer, DefaultFormat>();


    private static synchronized ThreadSafeDecimalFormat getDefaultDecimalFormat(int tid, boolean isRemoteCall, String outputLang) throws VermilionFatalException, VermilionNonFatalException
    {
        ThreadSafeDecimalFormat format = null;
        // Creates the tenant's cache on first use; the get after put simply reads back the new
        // entry.
        DefaultFormat defaultFormat = defaultFormatMap.get(Integer.valueOf(tid));
        if (defaultFormat == null) {
            defaultFormatMap.put(Integer.valueOf(tid), new DefaultFormat());
            defaultFormat = defaultFormatMap.get(Integer.valueOf(tid));
        }
        // Using containsKey rather than a null check means a cached null is returned as is, so a
        // language with no usable default pattern is not queried again.
        if (defaultFormat.defaultThreadSafeDecimalFormats.containsKey(outputLang))
            format = defaultFormat.defaultThreadSafeDecimalFormats.get(outputLang);
        else {
            EntityFieldService entityFieldService;
            // The service comes from the remote or the local locator, depending on the caller's
            // context.
            if (isRemoteCall)
                entityFieldService = RemoteEJB3ServiceLocator.getInstance().getEntityFieldService();
            else {
                entityFieldService = LocalEJB3ServiceLocator.getInstance().getEntityFieldService();
            }
            String strThreadSafeDecimalFormat = null;
            // The language code is lowercased for the service lookup, but the original casing is
            // the cache key, so "EN" and "en" get separate entries.
            String strKeyValue = outputLang.toLowerCase();
            String dataType = "number_format";
            EntityFieldValueDTO entityFieldValueDTO = entityFieldService.getLanguageEntityValueByLanguageCodeAndFieldName(tid, strKeyValue, dataType);
            // A null DTO, or a null value inside it, is treated like a missing pattern.
            if (entityFieldValueDTO != null) {
                strThreadSafeDecimalFormat = entityFieldValueDTO.getValueUn();
                if (strThreadSafeDecimalFormat != null) strThreadSafeDecimalFormat = strThreadSafeDecimalFormat.trim();
            }
            // A missing, blank or invalid stored pattern leaves format null; construction errors
            // are swallowed, so that null is what gets cached.
            if ((strThreadSafeDecimalFormat != null) && (!strThreadSafeDecimalFormat.equals(""))) {
                try {
                    format = new ThreadSafeDecimalFormat(strThreadSafeDecimalFormat, VRMUtility.getDecimalFormatSymbols(outputLang));
                } catch (Exception e) {
                }
            }
            defaultFormat.defaultThreadSafeDecimalFormats.put(outputLang, format);
        }
        return format;
    }

    private static synchronized ThreadSafeDecimalFormat getDecimalFormat(int tid, boolean isRemoteCall, String strFormat, String outputLang) throws VermilionFatalException, VermilionNonFatalException
    {
        // The tilde-joined key keeps the same pattern separate per language, since the symbols
        // differ by language.
        String formatKey = outputLang + "~" + strFormat;
        ThreadSafeDecimalFormat format = null;
        DefaultFormat defaultFormat = defaultFormatMap.get(Integer.valueOf(tid));
        if (defaultFormat == null) {
            defaultFormatMap.put(Integer.valueOf(tid), new DefaultFormat());
            defaultFormat = defaultFormatMap.get(Integer.valueOf(tid));
        }
        if (defaultFormat.decimalFormats.containsKey(formatKey)) {
            format =  defaultFormat.decimalFormats.get(formatKey);
        }else {
            try {
                format = new ThreadSafeDecimalFormat(strFormat, VRMUtility.getDecimalFormatSymbols(outputLang));
            } catch (Exception e) {
                // If the explicit pattern cannot be built, the language default is cached under
                // this key instead, so later calls skip the failed build. Re-entering the class
                // lock through this nested call is allowed because Java monitors are reentrant.
                format = getDefaultDecimalFormat(tid, isRemoteCall, outputLang);
            }
            defaultFormat.decimalFormats.put(formatKey, format);
        }
        return format;
    }

    private static synchronized ThreadSafeSimpleDateFormat getDefaultDateFormat(int tid, boolean isRemoteCall, String outputLang) throws VermilionFatalException, VermilionNonFatalException
    {
        ThreadSafeSimpleDateFormat format = null;
        DefaultFormat defaultFormat = defaultFormatMap.get(Integer.valueOf(tid));
        if (defaultFormat == null) {
            defaultFormatMap.put(Integer.valueOf(tid), new DefaultFormat());
            defaultFormat = defaultFormatMap.get(Integer.valueOf(tid));
        }
        if (defaultFormat.defaultDateFormats.containsKey(outputLang))
            format = defaultFormat.defaultDateFormats.get(outputLang);
        else {
            EntityFieldService entityFieldService;
            if (isRemoteCall)
                entityFieldService = RemoteEJB3ServiceLocator.getInstance().getEntityFieldService();
            else {
                entityFieldService = LocalEJB3ServiceLocator.getInstance().getEntityFieldService();
            }
            String strDateFormat = null;
            String strKeyValue = outputLang.toLowerCase();
            // Same flow as the decimal default, but reads the "date_format" field and builds the
            // format with date symbols for the language's locale, after standardizeFormat rewrites
            // the stored pattern.
            String dataType = "date_format";
            EntityFieldValueDTO entityFieldValueDTO = entityFieldService.getLanguageEntityValueByLanguageCodeAndFieldName(tid, strKeyValue, dataType);
            if (entityFieldValueDTO != null) {
                strDateFormat = entityFieldValueDTO.getValueUn();
                if (strDateFormat != null) strDateFormat = strDateFormat.trim();
            }
            if ((strDateFormat != null) && (!strDateFormat.equals(""))) {
                try {
                    format = new ThreadSafeSimpleDateFormat(standardizeFormat(strDateFormat), new DateFormatSymbols(VRMUtility.getLocaleFromLangCode(outputLang)));
                } catch (Exception e) {
                }
            }
            defaultFormat.defaultDateFormats.put(outputLang, format);
        }
        return format;
    }

    private static synchronized ThreadSafeSimpleDateFormat getDateFormat(int tid, boolean isRemoteCall, String strFormat, String outputLang) throws VermilionFatalException, VermilionNonFatalException {
        String formatKey = outputLang + "~" + strFormat;
        ThreadSafeSimpleDateFormat format = null;
        DefaultFormat defaultFormat = defaultFormatMap.get(Integer.valueOf(tid));
        if (defaultFormat == null) {
            defaultFormatMap.put(Integer.valueOf(tid), new DefaultFormat());
            defaultFormat = defaultFormatMap.get(Integer.valueOf(tid));
        }
        if (defaultFormat.dateFormats.containsKey(formatKey)) {
            format = defaultFormat.dateFormats.get(formatKey);
        }
        else {
            try {
                format = new ThreadSafeSimpleDateFormat(standardizeFormat(strFormat), new DateFormatSymbols(VRMUtility.getLocaleFromLangCode(outputLang)));
            } catch (Exception e) {
                // Falls back to the language default date format and caches it under the explicit
                // key.
                format = getDefaultDateFormat(tid, isRemoteCall, outputLang);
            }
            defaultFormat.dateFormats.put(formatKey, format);
        }
        return format;
    }
    /**
     * Converts a number into the correct decimal format for the given language
     * @param tid tenant id
     * @param isRemoteCall true if remote call, false otherwise.
     * @param strNumber the number to convert
     * @param outputLang the language code
     * @param strFormat the format to convert to
     * @return the converted number into the given format . If a format is not available, conversion takes the format defined by the language code.
     * @throws VermilionFatalException
     * @throws VermilionNonFatalException
     */
    public static String decimalConversion(int tid, boolean isRemoteCall, String strNumber, String outputLang, String strFormat)
    	throws VermilionFatalException, VermilionNonFatalException
    {
        String strConvertedNumber = strNumber;
        ThreadSafeDecimalFormat format = null;
        // A null, empty or literal "null" pattern string selects the language default instead of
        // an explicit pattern.
        if ((strFormat != null) && (!strFormat.equalsIgnoreCase("null")) && (strFormat.length() != 0)) {
            format = getDecimalFormat(tid, isRemoteCall, strFormat, outputLang);
        } else {
            format = getDefaultDecimalFormat(tid, isRemoteCall, outputLang);
        }
        if (format != null) {
            try {
                // The input must parse as a BigDecimal; otherwise the exception is caught and the
                // original string is returned unchanged.
                BigDecimal number = new BigDecimal(strNumber);
                log.debug("Number before conversion :" + strNumber);
                strConvertedNumber = VRMUtility.correctDecimalFormat(format, number);
                log.debug("Number after conversion :" + strConvertedNumber + " in Language" + outputLang);
            } catch (Exception e) {
                log.debug("Number " + strNumber + " could not be converted to format " + strFormat + " in language " + outputLang);
            }
        }
        else
            log.debug("Number " + strNumber + " could not be converted to format " + strFormat + " in language " + outputLang);
        // The result is the input string whenever no format was found or parsing or formatting
        // failed.
        return strConvertedNumber;
    }

    /**
     * Converts a date and time into the correct format for the given language
     * @param tid tenant id
     * @param isRemoteCall - true if remote call, false otherwise
     * @param strDate the date and time to be formatted
     * @param outputLang the language code
     * @param strFormat the format to convert to
     * @return the date and time in the correct format for the given language.If a format is not available, conversion takes the format defined by the language code.
     * @throws VermilionFatalException
     * @throws VermilionNonFatalException
     */
    public static String dateTimeConversion(int tid, boolean isRemoteCall, String strDate, String outputLang, String strFormat) throws VermilionFatalException, VermilionNonFatalException
    {
        String strConvertedDate = strDate;
        ThreadSafeSimpleDateFormat format = null;
        if ((strFormat != null) && (!strFormat.equalsIgnoreCase("null")) && (strFormat.length() != 0)){
            format = getDateFormat(tid, isRemoteCall, strFormat, outputLang);
        }else 
            format = getDefaultDateFormat(tid, isRemoteCall, outputLang);
        if (format != null){
            try {
                // Input dates are expected as day, full month name, year and 24-hour time with
                // seconds; a new parser is built on every call rather than cached.
                ThreadSafeSimpleDateFormat stdDateFormat = new ThreadSafeSimpleDateFormat ("d MMMMM yyyy HH:mm:ss");
                Date dt = stdDateFormat.parse(strDate);
                log.debug("Date before conversion :" + strDate);
                // The output uses the chosen language format, whose symbols come from the
                // language's locale, so month names follow that language.
                strConvertedDate = format.format(dt);
                log.debug("Date after conversion :" + strConvertedDate + " in Language" + outputLang);
            } catch (Exception e) {
                log.debug("Date " + strDate + " could not be converted to format " + strFormat + " in language" + outputLang);
            }
        } else {
            log.debug("Date " + strDate + " could not be converted to format " + strFormat + " in language" + outputLang);
        }
        return strConvertedDate;
    }
    /**
     * Rewrites a pattern into the letter case this class's date formats use: S, F and T become
     * lowercase, and m and M swap places through a temporary '|'. For example "dd/mm/yyyy HH:MM"
     * becomes "dd/MM/yyyy HH:mm".
     */
    private static String standardizeFormat(String dtFormat)
    {
        char replacer = '|';
        dtFormat = dtFormat.replace('S','s');
        dtFormat = dtFormat.replace('F','f');
        dtFormat = dtFormat.replace('T','t');
        // The placeholder is needed because swapping directly would turn every M into m and then
        // straight back into M.
        dtFormat = dtFormat.replace('M',replacer);
        dtFormat = dtFormat.replace('m', 'M');
        dtFormat = dtFormat.replace(replacer, 'm');
        return dtFormat;
    }

}
