/*
 * Holds constants shared across report generation: type codes and fixed texts for report log
 * entries that mark each processing stage, integer codes for job type groups, data-related
 * messages, and data type names. There is no logic here, only values that other code compares
 * against or writes out.
 */
package com.tordanor.vrs3.rg2.util;

/** 
 * RGConstants
 */
public class RGConstants {

  /**
    * Revision number.
    */
  public static final long REVISION_NUMBER = 1;

  // Report Log constants
  /**
    * These constants are used for ReportLog data
    */
  public static final String REPORT_LOG_TYPE_ERR = "ERR";
  /**
   * Together with REPORT_LOG_TYPE_ERR, this makes up the two three-letter report log type codes.
   */
  public static final String REPORT_LOG_TYPE_LOG = "LOG";

  /**
    * Report log message for the start of the RG processing
    */
  public static final String REPORT_LOG_MESSAGE_STARTED = "Started RG Processing";

  /**
   * Stage messages come in pairs, a started text and a completed text for the same stage, so a log
   * can show where processing stopped.
   */
  public static final String REPORT_LOG_MESSAGE_REQUEST_RETRIEVAL_STARTED = "Started Request Retrieval";
  public static final String REPORT_LOG_MESSAGE_REQUEST_RETRIEVAL_COMPLETED = "Request Retrieval Completed";

  public static final String REPORT_LOG_MESSAGE_CONTENT_FILTER_STARTED = "Started Content Filter Processing";
  public static final String REPORT_LOG_MESSAGE_CONTENT_FILTER_COMPLETED = "Content Filter Processing Completed";

  public static final String REPORT_LOG_MESSAGE_STYLE_PREPROCESS_STARTED = "Started Style Preprocessing";
  public static final String REPORT_LOG_MESSAGE_STYLE_PREPROCESS_COMPLETED = "Style Preprocessing Completed";

  public static final String REPORT_LOG_MESSAGE_RULE_PROCESSING_STARTED = "Started Rule Processing";
  public static final String REPORT_LOG_MESSAGE_RULE_PROCESSING_COMPLETED = "Rule Processing Completed";

  public static final String REPORT_LOG_MESSAGE_GETDATA_STARTED = "Started Get Data";
  public static final String REPORT_LOG_MESSAGE_GETDATA_COMPLETED = "Get Data Completed";

  public static final String REPORT_LOG_MESSAGE_RI_STARTED = "Started Rendering Instruction Processing";
  public static final String REPORT_LOG_MESSAGE_RI_COMPLETED = "Rendering Instruction Processing Completed";

  public static final String REPORT_LOG_MESSAGE_COMPILE_STARTED = "Started Compilation";
  public static final String REPORT_LOG_MESSAGE_COMPILE_COMPLETED = "Compilation Completed";

  public static final String REPORT_LOG_MESSAGE_SUBSTITUTION_STARTED = "Started Substitution";
  public static final String REPORT_LOG_MESSAGE_SUBSTITUTION_COMPLETED = "Substitution Completed";

  public static final String REPORT_LOG_MESSAGE_TRANSLATION_STARTED = "Started Translation";
  public static final String REPORT_LOG_MESSAGE_TRANSLATION_COMPLETED = "Translation Completed";

  public static final String REPORT_LOG_MESSAGE_COMPONENT_PREPROCESSING_STARTED =
    "Started Component Preprocessing";
  public static final String REPORT_LOG_MESSAGE_COMPONENT_PREPROCESSING_COMPLETED =
    "Component Preprocessing Completed";

  public static final String REPORT_LOG_MESSAGE_POST_PROCESSING_STARTED = "Started Post Processing";
  public static final String REPORT_LOG_MESSAGE_POST_PROCESSING_COMPLETED = "Post Processing Completed";

  /**
   * Unlike the stage messages, this has no started counterpart.
   */
  public static final String REPORT_LOG_MESSAGE_POST_WRS = "Posted to WRS";

  /**
   * This text and REPORT_LOG_MESSAGE_RG_FINISHED differ, so code that looks for one will not match
   * the other.
   */
  public static final String REPORT_LOG_MESSAGE_RG_COMPLETED = "RG Processing Completed";
  public static final String REPORT_LOG_MESSAGE_RG_FINISHED = "Finished RG Processing";

  public static final String REPORT_LOG_MESSAGE_STARTED_WRS = "Started WRS Request";

  /**
   * These are generic outcome words with no stage name.
   */
  public static final String REPORT_LOG_MESSAGE_ABORTED = "Aborted";
  public static final String REPORT_LOG_MESSAGE_COMPLETED = "Completed";

  /**
    * Constants for Render Next Job's Job Type groups.
    */
  public static final int GEN_REPORT_NM = 0;
  /**
   * Group codes run from 0 to 6 without gaps; each value must stay distinct, since each one
   * identifies a single group.
   */
  public static final int REPORT_PREVIEW_NM = 1;
  public static final int COMPONENT_PREVIEW_NM = 2;
  public static final int STYLE_PREVIEW_NM = 3;
  public static final int REPORT_COMPONENT_PREVIEW_NM = 4;
  public static final int REPORT_SECTION_PREVIEW_NM = 5;
  public static final int DATA_PREVIEW_NM = 6;

  /**
    * RGNESTED Constants
    */
  public static final long REPORT_STYLE_SECTION_NB = 0;
  /**
   * Both are fixed messages whose text is compared or shown as written.
   */
  public static final String DATA_NOT_SIGNED_OFF = "Data not signed off.";
  public static final String DATA_DOESNT_EXIST = "Data doesn't exist.";

  /**
    * Constants related to data - ( not to be localized )
    */
  public static final String DGS_COLUMN_MISMATCH = "Either the number of columns in the data source "
      + "are different from those present in the record set," + "OR, the record set field names differ "
      + "from the column names defined in the SQL";
  /**
   * Differs from REPORT_LOG_MESSAGE_GETDATA_COMPLETED only by the trailing period, so the two are
   * not interchangeable in string comparisons.
   */
  public static final String DGS_COMPONENT_GET_DATA_COMPLETED = "Get Data Completed.";
  public static final String DGS_NON_FATAL_EXCEPTION = "Non-Fatal Exception occurred";
  public static final String DGS_FATAL_EXCEPTION_LOG = "Fatal Exception occurred";
  public static final String DGS_FATAL_EXCEPTION_REPORT_ERROR_MESSAGE =
    "System Error occurred when getting data. Please contact your System Administrator";

  /**
   * Name comparisons with equals are case-sensitive, and DATA_TYPE_HTML is lower case while the
   * other two are capitalized.
   */
  public static final String DATA_TYPE_INTEGER = "Integer";
  public static final String DATA_TYPE_DECIMAL = "Decimal";
  public static final String DATA_TYPE_HTML = "html";
}
