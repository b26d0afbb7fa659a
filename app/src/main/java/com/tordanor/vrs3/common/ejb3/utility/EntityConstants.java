/*
 * Holds table-name strings as public static final constants, with no state or behaviour. Each
 * value spells its constant name exactly, except TBL_RST_FIELD_DEFINITION, whose value lacks the
 * TBL_ prefix. The constants are compile-time String literals, so the compiler copies their values
 * into every class that uses them. A changed value therefore takes effect only after those classes
 * are recompiled.
 */
package com.tordanor.vrs3.common.ejb3.utility;

public class EntityConstants {
    /**
     * Every value in this class is distinct, so comparing a string against these constants
     * identifies at most one of them.
     */
    public static final String TBL_USER = "TBL_USER";
    public static final String TBL_COMPONENT_DEFINITION = "TBL_COMPONENT_DEFINITION";
    public static final String TBL_COMP_DST_COL_MAP = "TBL_COMP_DST_COL_MAP";
    public static final String TBL_COMPONENT_PERMISSIONS = "TBL_COMPONENT_PERMISSIONS";
    public static final String TBL_COMPONENT_ENTITIES = "TBL_COMPONENT_ENTITIES";
    public static final String TBL_COMP_DEFN_OVERRIDE_RST_VAL = "TBL_COMP_DEFN_OVERRIDE_RST_VAL";
    public static final String TBL_FUNCTION = "TBL_FUNCTION";
    public static final String TBL_KEYGENERATOR = "TBL_KEYGENERATOR";
    public static final String TBL_ROLE = "TBL_ROLE";
    public static final String TBL_ROLE_FUNCTION_PERMISSION = "TBL_ROLE_FUNCTION_PERMISSION";
    public static final String TBL_STYLE_DEFINITION = "TBL_STYLE_DEFINITION";
    public static final String TBL_STYLE_PERMISSIONS = "TBL_STYLE_PERMISSIONS";
    public static final String TBL_TENANT = "TBL_TENANT";
    public static final String TBL_USER_ROLE = "TBL_USER_ROLE";
    public static final String TBL_USER_TENANT = "TBL_USER_TENANT";
    public static final String TBL_WIDGET = "TBL_WIDGET";
    public static final String TBL_WIDGET_REFERENCE = "TBL_WIDGET_REFERENCE";
    /**
     * TBL_AUDIT_TRAIL_STG is TBL_AUDIT_TRAIL with a _STG suffix, so a prefix match on the shorter
     * value also matches the longer one.
     */
    public static final String TBL_AUDIT_TRAIL = "TBL_AUDIT_TRAIL";
    public static final String TBL_AUDIT_TRAIL_STG = "TBL_AUDIT_TRAIL_STG";
    /**
     * The value here is "RST_FIELD_DEFINITION" while the name adds TBL_, so code that uses the
     * constant receives the value without the prefix.
     */
    public static final String TBL_RST_FIELD_DEFINITION = "RST_FIELD_DEFINITION";
    public static final String TBL_PASSWORD_HISTORY = "TBL_PASSWORD_HISTORY";
    public static final String TBL_TRANSLATIONS = "TBL_TRANSLATIONS";
    public static final String TBL_COMMON_CODE = "TBL_COMMON_CODE";
    public static final String TBL_RST = "TBL_RST";
    public static final String TBL_MIS_EVENT_ACTIVITY = "TBL_MIS_EVENT_ACTIVITY";
    public static final String TBL_DST = "TBL_DST";
    public static final String TBL_DST_ENTITY = "TBL_DST_ENTITY";
    /**
     * TBL_ENTITY is the prefix of the eight values that follow, and TBL_ENTITY_ROW and
     * TBL_ENTITY_FIELD are each prefixes of longer ones, so the same prefix caution applies.
     */
    public static final String TBL_ENTITY = "TBL_ENTITY";
    public static final String TBL_ENTITY_ROW = "TBL_ENTITY_ROW";
    public static final String TBL_ENTITY_FIELD = "TBL_ENTITY_FIELD";
    public static final String TBL_ENTITY_FIELD_VALUE = "TBL_ENTITY_FIELD_VALUE";
    public static final String TBL_ENTITY_KEY_VALUES = "TBL_ENTITY_KEY_VALUES";
    public static final String TBL_ENTITY_FLD_REF_ENTITY = "TBL_ENTITY_FLD_REF_ENTITY";
    public static final String TBL_ENTITY_ROW_LEVEL_PERM = "TBL_ENTITY_ROW_LEVEL_PERM";
    public static final String TBL_ENTITY_MULTI_REF_VALUES = "TBL_ENTITY_MULTI_REF_VALUES";
    public static final String TBL_ENTITY_DEFINITION_ROLE = "TBL_ENTITY_DEFINITION_ROLE";
    public static final String TBL_REPORT_DEFINITION = "TBL_REPORT_DEFINITION";
    public static final String TBL_REPORT_SECTION = "TBL_REPORT_SECTION";
    public static final String TBL_REPORT_CONTENT_FILTER = "TBL_REPORT_CONTENT_FILTER";
    public static final String TBL_REPORT_CONTENT_SECTIONS = "TBL_REPORT_CONTENT_SECTIONS";
    public static final String TBL_REPORT_DATA = "TBL_REPORT_DATA";
    public static final String TBL_RG_REPORT_ERROR_LOG = "TBL_RG_REPORT_ERROR_LOG";
    /**
     * The TBL_RG_REPORT_ values form a family separate from the TBL_REPORT_ values above, and
     * neither prefix starts the other.
     */
    public static final String TBL_RG_REPORT_INSTANCE = "TBL_RG_REPORT_INSTANCE";
    public static final String TBL_RG_REPORT_REVISION = "TBL_RG_REPORT_REVISION";
    public static final String TBL_RG_REPORT_FILE_REVISION = "TBL_RG_REPORT_FILE_REVISION";
    public static final String TBL_RG_REPORT_ENTITY_INST = "TBL_RG_REPORT_ENTITY_INST";
    public static final String TBL_RG_REPORT_XML = "TBL_RG_REPORT_XML";
    public static final String TBL_THUMBNAIL_IMAGE = "TBL_THUMBNAIL_IMAGE";
    /**
     * From here on every value starts with TBL_WF_. TBL_WF_OBLIGATION and TBL_WF_SCHEDULE are each
     * the prefix of several longer values, for example TBL_WF_OBLIGATION_TASK.
     */
    public static final String TBL_WF_OBLIGATION = "TBL_WF_OBLIGATION";
    public static final String TBL_WF_OBLIGATION_OUTPUT = "TBL_WF_OBLIGATION_OUTPUT";
    public static final String TBL_WF_OBLIGATION_ENTITY_VALUE = "TBL_WF_OBLIGATION_ENTITY_VALUE";
    public static final String TBL_WF_OBLIGATION_TASK = "TBL_WF_OBLIGATION_TASK";
    public static final String TBL_WF_SCHEDULE = "TBL_WF_SCHEDULE";
    public static final String TBL_WF_SCHEDULE_DEFINITION = "TBL_WF_SCHEDULE_DEFINITION";
    public static final String TBL_WF_SCHEDULE_DEF_ENTITY = "TBL_WF_SCHEDULE_DEF_ENTITY";
    public static final String TBL_WF_SCHEDULE_DEF_PERMISSION = "TBL_WF_SCHEDULE_DEF_PERMISSION";
    public static final String TBL_WF_SCHEDULE_ENTITY_VALUE = "TBL_WF_SCHEDULE_ENTITY_VALUE";
    public static final String TBL_WF_SCHEDULE_OBLIGATION = "TBL_WF_SCHEDULE_OBLIGATION";
    public static final String TBL_WF_SCHEDULE_DEF_OBLIGATION = "TBL_WF_SCHEDULE_DEF_OBLIGATION";
    public static final String TBL_WF_OBLIGATION_RULE = "TBL_WF_OBLIGATION_RULE";
    public static final String TBL_WF_OBRULE_OVERRIDES = "TBL_WF_OBRULE_OVERRIDES";
    public static final String TBL_WF_OBRULE_DEFAULT = "TBL_WF_OBRULE_DEFAULT";
    public static final String TBL_WF_OBRULE_OUTPUT = "TBL_WF_OBRULE_OUTPUT";
    public static final String TBL_WF_OBRULE_DEF_ENTITY_VALUE = "TBL_WF_OBRULE_DEF_ENTITY_VALUE";
    public static final String TBL_WF_OBLIGATION_SYNC_LOGS = "TBL_WF_OBLIGATION_SYNC_LOGS";
    public static final String TBL_WF_PACKAGE_OBLIGATION = "TBL_WF_PACKAGE_OBLIGATION";
    public static final String TBL_WF_PACKAGED_DOCUMENT = "TBL_WF_PACKAGED_DOCUMENT";
}
