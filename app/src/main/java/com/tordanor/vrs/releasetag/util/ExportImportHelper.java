/*
 * Static helpers shared by the import and export tools through inheritance. It provides constant
 * names for XML types and folder names, and formats and parses dates through one shared ISO-style
 * formatter. It also maps object type names to folder names and to readable lower-case labels.
 */
package com.tordanor.vrs.releasetag.util;

import com.tordanor.vrs.common.util.ThreadSafeSimpleDateFormat;

import java.net.InetAddress;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/*
 * ExportImportHelper
 *   helper class for import and export
 */
public class ExportImportHelper {

    /**
     * Subclasses such as CreateTenancyHelper write their messages through this shared logger.
     */
    static Log log = LogFactory.getLog(ExportImportHelper.class);
    
    protected static final String XML_TYPE_DEFINITION = "definition";
    protected static final String XML_TYPE_DATA = "data";
    
    protected static final String WITH_DATA = " with data";
    protected static final String DATA_NAME = "_DATA";
    protected  static final String IMPORTED_IMAGES_FILES = "IMPORTED_IMAGES_FILES";
    protected  static final String IMPORTED_TEMPLATES_FILES = "IMPORTED_TEMPLATES_FILES";
    protected static final String CUSTOM_CLASSES = "CUSTOM_CODE";
    protected static final String CUSTOM_PROPERTIES = "CUSTOM_PROPS";
    protected static final String EMAIL_TEMPLATES = "EMAIL_TEMPLATES";
    protected static final String CUSTOM_CONFIG_PROPERTY_FILES = "CUSTOM_CONFIG_PROPERTY_FILES";
    protected static final String USER_DICTIONARIES = "USER_DICTIONARIES";
    protected static final String CUSTOM_UPLOADS = "CUSTOM_IMPORTS";

    protected static final String VBA_MACROS = "VBA_MACROS";
    protected static final String VBA_MACROS_FILE_NAME = "WRSMacro.xls";
    protected static final String VBA_MACROS_FILE = "WRS VBA Macro file";
    
  public static final String ISO_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
  public static ThreadSafeSimpleDateFormat isoDateFormatter = new ThreadSafeSimpleDateFormat(ISO_DATE_FORMAT, false);

  /**
   * Lists only irregular plurals; every other singular type falls back to adding S.
   */
  private static Map<String, String> objectToFolderNameMapping = new HashMap<String, String>();

  static {
    objectToFolderNameMapping.put("ENTITY", "ENTITIES");
    objectToFolderNameMapping.put("TRANSLATIONS", "TRANSLATIONS");
    objectToFolderNameMapping.put("COMMON_CODES", "COMMON_CODES");
  }

  /**
   * Gets the date-time in ISO 8601 format
   * 
   * @see #ISO_DATE_FORMAT
   */
  public static String getETLDate() {
    String formattedDate = isoDateFormatter.format(new Date());
    return formattedDate;
  }

  public static String getFormattedDate(Date date) {
    String formattedDate = isoDateFormatter.format(date);
    return formattedDate;
  }

  public static Date parseFormattedDate(String str) throws ParseException {
    Date parsedDate = isoDateFormatter.parse(str);
    return parsedDate;
  }

  /**
   * Gets the time in ISO 8601 format
   * 
   * @see #ISO_DATE_FORMAT
   */
  public static String getETLTime() {
    // Returns the same full date-time string as getETLDate, not the time alone.
    String formattedDate = isoDateFormatter.format(new Date());
    return formattedDate;
  }
  

  /**
   * The name and address of the machine the tool runs on, for its audit records; both stay empty
   * when the lookup fails, which is logged to the given log.
   */
  protected static String[] getClientHostAndAddress(Log log) {
    String[] client = { "", "" };
    try {
      InetAddress localHost = InetAddress.getLocalHost();
      client[0] = localHost.getHostName();
      client[1] = localHost.getHostAddress();
    } catch (Exception ex) {
      log.error("Error retriving host address. " + ex.getMessage());
    }
    return client;
  }

  protected static String friendlyObjectTypeName(String objectTypeName) {
    return friendlyObjectTypeName(objectTypeName, false);
  }

  /**
   * With plural set, the type is first mapped to its folder name, so ENTITY gives "entities" and
   * COMMON_CODES gives "common codes". Without it, ENTITY gives "entity".
   */
  protected static String friendlyObjectTypeName(String objectTypeName, boolean plural) {

    objectTypeName = plural ? getFolderNameForObjectType(objectTypeName) : objectTypeName;
    return objectTypeName.toLowerCase().replaceAll("_", " ");

  }

  protected static String getFolderNameForObjectType(String objectType) {
    String folderName = null;

    // enables to send folder name or object name , we expect object name
    if (objectType.endsWith(DATA_NAME)) {
      // Names ending in _DATA, such as ENTITY_DATA, are taken as folder names already and returned
      // unchanged.
      folderName = objectType;
    } else {
      folderName = objectToFolderNameMapping.get(objectType);
    }

    // Reached for unmapped types, so REPORT becomes REPORTS. A null objectType fails earlier with
    // a NullPointerException from endsWith.
    if (folderName == null) {
      // Assuming object type is singular version of the plural folder name
      folderName = objectType + "S";
    }

    return folderName;
  }


}
