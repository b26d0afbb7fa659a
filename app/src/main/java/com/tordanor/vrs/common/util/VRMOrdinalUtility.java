package com.tordanor.vrs.common.util;

import com.tordanor.vrs3.common.ejb3.utility.RemoteEJB3ServiceLocator;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class provides a mechanism to determine if ordinal formatting 
 * is required and format the date accordingly.
 */
public class VRMOrdinalUtility {

    private static Log log = LogFactory.getLog(VRMOrdinalUtility.class);
    
    private static final Map<String, OrdinalFormatProperties> ordinalPropertiesMap;
    private static final String ordinalFileName = "VRMOrdinal.properties";
    private static final Pattern ordinalDateFormatPattern = Pattern.compile(".*d{1,2}+[no].*");
    private static final Pattern ordinalDayFormatPattern = Pattern.compile("(d{1,2}+)([no])");
    private static final Pattern ordinalNumberPattern = Pattern.compile("([1-9]??[0-9]+)(\\|{1,2})");
    
    static {
		// Initially add the properties for the default English locale
		ordinalPropertiesMap = new HashMap<String, OrdinalFormatProperties>();
		
		Map<String, String> defaultOrdinals = new HashMap<String, String>();
		defaultOrdinals.put("1", "st");
		defaultOrdinals.put("2", "nd");
		defaultOrdinals.put("3", "rd");
		defaultOrdinals.put("11", "th");
		defaultOrdinals.put("12", "th");
		defaultOrdinals.put("13", "th");
		
		// Default superscript setting
		defaultOrdinals.put("superscript", "default");
		ordinalPropertiesMap.put("default", new OrdinalFormatProperties("th", "default", defaultOrdinals));
		
		// Then load the ordinal formatting from the VRS server
		initialiseOrdinalsFromFile();
	}
    
    /**
     * Loads the ordinal properties mapped to their Locales from the VRS server
     * and adds them to the map. If they cannot be obtained, only the defaults are kept.
     */
    private static void initialiseOrdinalsFromFile() {

    	Map<String, OrdinalFormatProperties> vrsOrdinalPropertiesMap = null;
    	
     	// Attempt to get the mapping from the VRS server.
    	try {
    		vrsOrdinalPropertiesMap = RemoteEJB3ServiceLocator.getInstance().getCommonService()
    				.getOrdinalFormatPropertiesMap();    	
    	} catch (Exception e) {
    		log.warn("Unable to load ordinal mapping file from VRS server", e);
    	}
    	
    	if ( vrsOrdinalPropertiesMap != null ) {
    		ordinalPropertiesMap.putAll(vrsOrdinalPropertiesMap);
    	}
    }
    
    /**
     * Returns an ordinal properties object based on the specified language code.
     * If the language code is unavailable, it will be passed on to the VRMUtility for
     * a Locale to be attempted. If that fails, the default ordinal properties will be returned.
     * @param langCode
     * @return A properties object containing ordinal settings
     */
    private static OrdinalFormatProperties getOrdinalProperties(String langCode) {
    	if ( langCode == null ) {
    		return ordinalPropertiesMap.get("default");
    	}
    	if ( ordinalPropertiesMap.containsKey(langCode) ) {
    		return ordinalPropertiesMap.get(langCode);
    	}
    	langCode = VRMUtility.getLocaleFromLangCode(langCode).toString();
    	if ( ordinalPropertiesMap.containsKey(langCode) ) {
    		return ordinalPropertiesMap.get(langCode);
    	}
    	return ordinalPropertiesMap.get("default");
    }
    
    /**
     * Returns an ordinal properties object based on the language code of the specified locale.
     * If the language returned is unavailable, the default ordinal properties will be returned.
     * @param locale
     * @return A properties object containing ordinal settings
     */
    private static OrdinalFormatProperties getOrdinalProperties(Locale locale) {
    	if ( locale == null ) {
    		return ordinalPropertiesMap.get("default");
    	}
    	String langCode = VRMUtility.getLangCodeFromLocale(locale);
    	if ( ordinalPropertiesMap.containsKey(langCode) ) {
    		return ordinalPropertiesMap.get(langCode);
    	}
    	langCode = locale.toString();
    	if ( ordinalPropertiesMap.containsKey(langCode) ) {
    		return ordinalPropertiesMap.get(langCode);
    	}
    	return ordinalPropertiesMap.get("default");
    }
    
    /**
	 * Formats the date in the specified format, removing any ordinal options.
	 * 
	 * @param date
	 * 
	 * @param format
	 * 
	 * @return
	 * A string representation of the date.
	 */
    public static String formatDate(Date date, String format) {
    	return formatDate(null, date, format, null, true, true);
    }
    
    /**
	 * Formats the date in the specified format with using the Locale's date 
	 * symbols, removing any ordinal options.
	 * 
	 * @param date
	 * 
	 * @param format
	 * 
	 * @param locale
	 * 
	 * @return
	 * A string representation of the date.
	 */
	public static String formatDate(Date date, String format, Locale locale) {
		return formatDate(null, date, format, locale, true, true);
	}
	
	/**
	 * Formats the date in the specified format with using the Locale's date 
	 * symbols and ordinal options if required.
	 * 
	 * @param date
	 * 
	 * @param format
	 * 
	 * @param locale
	 * 
	 * @param ignoreOrdinals
	 * 
	 * @return
	 * A string representation of the date, with ordinal characters.
	 */
	public static String formatDate(Date date, String format, Locale locale, boolean ignoreOrdinals, boolean neverSuperscript) {
		return formatDate(null, date, format, locale, ignoreOrdinals, neverSuperscript);
	}
    
    /**
	 * Formats the date in the specified format, removing any ordinal options.
	 * 
	 * @param timeZone
	 * 
	 * @param date
	 * 
	 * @param format
	 * 
	 * @return
	 * A string representation of the date.
	 */
    public static String formatDate(SimpleTimeZone timeZone, Date date, String format) {
    	return formatDate(timeZone, date, format, null, true, true);
    }
    
    /**
	 * Formats the date in the specified format with using the Locale's date 
	 * symbols, removing any ordinal options.
	 * 
	 * @param timeZone
	 * 
	 * @param date
	 * 
	 * @param format
	 * 
	 * @param locale
	 * 
	 * @return
	 * A string representation of the date.
	 */
	public static String formatDate(SimpleTimeZone timeZone, Date date, String format, Locale locale) {
		return formatDate(timeZone, date, format, locale, true, true);
	}
	
	/**
	 * Formats the date in the specified format with using the Locale's date 
	 * symbols and ordinal options if required.
	 * 
	 * @param timeZone
	 * 
	 * @param date
	 * 
	 * @param format
	 * 
	 * @param locale
	 * 
	 * @param ignoreOrdinals
	 * 
	 * @return
	 * A string representation of the date, with ordinal characters.
	 */
	public static String formatDate(SimpleTimeZone timeZone, Date date, String format, Locale locale, boolean ignoreOrdinals, boolean neverSuperscript) {
	
		String strDate = "";
        
		if (date != null) {
			if (!isOrdinalDateFormat(format)) {
				strDate = formatStandardDate(timeZone, date, format, locale);
			} else {
				if (ignoreOrdinals) {
					strDate = formatStandardDate(timeZone, date, removeOrdinalsFromDateFormat(format), locale);
				}
				else {
					strDate = formatOrdinalDate(timeZone, date, format, locale, neverSuperscript);
				}
			}
        }        	
		return strDate;
	}
	
	/*
	 * Formats the date in the specified format with using the Locale's date 
	 * symbols but without using ordinal characters.
	 * 
	 * @param date
	 * 
	 * @param format
	 * 
	 * @param locale
	 * 
	 * @return
	 * A string representation of the date.
	 */
	private static String formatStandardDate(SimpleTimeZone timeZone, Date date, String format, Locale locale) {
		String formattedDate = "";
		
		try {
			SimpleDateFormat formatter;	
		    if (date != null) {
		        if (locale != null) {
		        	formatter = new SimpleDateFormat(format, locale);
		        } else {
		        	formatter = new SimpleDateFormat(format);
		        }
		        if (timeZone != null) {
		        	formatter.setTimeZone(timeZone);
		        }
		        formattedDate = formatter.format(date);
		   }
		} catch(Exception exception) {
			log.error("Exception thrown in formatStandardDate() when formatting date [" + date + "] using format [" + format + "].", exception);
		}
	        
		return formattedDate;
	}
	
	/*
	 * Formats the date in the specified format with using the Locale's date 
	 * symbols, including ordinal characters.
	 * 
	 * @param date
	 * 
	 * @param format
	 * 
	 * @param locale
	 * 
	 * @return
	 * A string representation of the date, with ordinal characters.
	 */
	private static String formatOrdinalDate(SimpleTimeZone timeZone, Date date, String format, Locale locale, boolean neverSuperscript) {
		
        String formattedDate = "";
        
		try {
			OrdinalFormatProperties ordinalProperties = getOrdinalProperties(locale);

			String ordinalFormat = replaceOrdinalDayPatterns(format, ordinalProperties, neverSuperscript);
			SimpleDateFormat formatter;
			if (locale != null) {
				formatter = new SimpleDateFormat(ordinalFormat, locale);
			} else {
				formatter = new SimpleDateFormat(ordinalFormat);
			}
			if (timeZone != null) {
				formatter.setTimeZone(timeZone);
			}
			formattedDate = formatter.format(date);
			formattedDate = processOrdinals(formattedDate, ordinalProperties);
		} catch(Exception exception) {
			log.error("Exception thrown in formatOrdinalDate() when formatting date [" + date + "] using format [" + format + "].", exception);
		}
		return formattedDate;
	}
	
	public static String processOrdinals(String text, String langCode) {		
		return processOrdinals(text, getOrdinalProperties(langCode));
	}
	
	public static String processOrdinals(String text, Locale locale) {		
		return processOrdinals(text, getOrdinalProperties(locale));
	}
	
	/*
	 * Using the language-specific ordinal format settings in the supplied
	 * ordinalProperties object, perform text replacements on ordinal numbers 
	 * followed by | or ||
	 *   
	 * @param text
	 *   
	 * @return       
	 * A string with processed ordinal numbers.
	 */
	public static String processOrdinals(String text, OrdinalFormatProperties ordinalProperties) {

        StringBuffer sb = new StringBuffer();
		
		try {
			Matcher matcher = ordinalNumberPattern.matcher(text);
			while (matcher.find()) {
				// The number, e.g. 1, 12, 2
				String integerGroup = matcher.group(1);
				// | or ||
                String ordinalGroup = matcher.group(2); 
				// ordinalKey refers to the the longest matching string in the map
				// so that, for example, the key "11" is chosen over key "1" for input "11"
                String ordinalKey = "";
                for ( String key : ordinalProperties.getOrdinalMap().keySet() ) {
                    if ( integerGroup.endsWith(key) && key.length() > ordinalKey.length()) {
                    	ordinalKey = key;
                    }
                }
                String ordinal = ordinalProperties.getDefaultOrdinal();
                if ( ordinalKey.length() > 0 ) {
                	ordinal = ordinalProperties.getOrdinalMap().get(ordinalKey);
                }                
				// Match for two pipes gets surrounded by $sup( and )$ tags
				// appendReplacement requires \\ escaping of the $ symbol.				
				matcher.appendReplacement(sb, integerGroup + (ordinalGroup.length() > 1 ? "\\$sup\\(" + ordinal + "\\)\\$" : ordinal));
			}
			matcher.appendTail(sb);
			
		} catch(Exception e) {
			log.error("Error ocurred in processOrdinals: " + e, e);
		}
		return sb.toString();
	}
	
	
	/**
	 * Using the language-specific ordinal format settings in the supplied
	 * ordinalProperties object, perform replacements on date or day number formatting
	 * patterns such as ddo or dn.
	 * 
	 * @param format
	 * 
	 * @return
	 * The date format pattern, with any ordinal characters replaced with pipe characters
	 */
	private static String replaceOrdinalDayPatterns(String format, OrdinalFormatProperties ordinalProperties, boolean neverSuperscript) {
		
        StringBuffer sb = new StringBuffer();
		
		try {
			Matcher matcher = ordinalDayFormatPattern.matcher(format);
			while (matcher.find()) {
				// o or n appended to d or dd, e.g. do, ddn
				String ordinalFormat = matcher.group(2);
				String replacement = "|";
				if ( !neverSuperscript ) {
					if ( ordinalProperties.getSuperscript().equals("always") ) {
						replacement = "||";
					} else if ( !ordinalProperties.getSuperscript().equals("never") ) {
						replacement = ordinalFormat.equals("o") ? "||" : "|";
					}
				}
				matcher.appendReplacement(sb, "d" + replacement);
			}
			matcher.appendTail(sb);
			
		} catch(Exception e) {
			log.error("Error ocurred in replaceOrdinalPatterns: " + e, e);
		}
		return sb.toString();
	}
	
	/**
	 * If any ordinal date format strings are present, they are removed to leave
	 * the raw date format.
	 * 
	 * @param format
	 * 
	 * @return
	 * The date format without the ordinal suffix
	 */
	private static String removeOrdinalsFromDateFormat(String format) {
		
        StringBuffer sb = new StringBuffer();
		
		try {
			Matcher matcher = ordinalDayFormatPattern.matcher(format);
			while (matcher.find()) {
				// d or dd
				String dayFormat = matcher.group(1);
				matcher.appendReplacement(sb, dayFormat);
			}
			matcher.appendTail(sb);
		} catch(Exception e) {
			System.err.println("Error ocurred in removeOrdinalsFromDateFormat: " + e);
		}
		return sb.toString();
	}
	
	private static boolean isOrdinalDateFormat(String format) {
		
		if (format != null && ordinalDateFormatPattern.matcher(format).matches()) {
			return true;
		}
		return false;
	}

}
