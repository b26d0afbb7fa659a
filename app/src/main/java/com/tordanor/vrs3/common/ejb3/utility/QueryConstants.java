/*
 * Holds shared limits and the names of named query parameters, so that DAO code binding a value
 * and the query text declaring the matching placeholder use one spelling. Everything is public
 * static final and the class has no state or behaviour. Callers read a constant and pass it to a
 * query's parameter binding. Each string must equal the placeholder name in the query exactly,
 * including case, or the bound value does not reach the intended placeholder.
 */
package com.tordanor.vrs3.common.ejb3.utility;

/**
 * Various query based constants used by the different DAOs
 * 
 *
 */
public class QueryConstants {
	
	/**
	 * Maximum size allowed for IN clause in query
	 */
	public static final int MAXIMUM_IN_PARAMETER_SIZE = 1000;
	
	/**
	 * Maximum size for key value text column value
	 */
	public static final int MAXIMUM_CHARS_ENTITY_KEY_VALUE_TEXT = 255;

	/**
	 * Query parameter identifiers
	 */
	public static final String QUERY_PARAMETER_BASE_WIDGET_ID_LIST = "baseWidgetIdList"; 
	/**
	 * Each value below is the placeholder text as it appears in a query. A constant's name and its
	 * value need not match, so look up the value, not the name, when writing a query.
	 */
	public static final String QUERY_PARAMETER_COMPONENT_DEFINITION_ID = "componentDefinitionId";
	public static final String QUERY_PARAMETER_CONTENT_FILTER_ID = "contentFilterId";
	public static final String QUERY_PARAMETER_CODE_CD = "codeCd";
	public static final String QUERY_PARAMETER_REPORT_CHECKIN_ID = "checkinId";
	public static final String QUERY_PARAMETER_REPORT_CHECKIN_DATE = "checkinDate";
	public static final String QUERY_PARAMETER_REPORT_CHECKIN_COMMENTS = "checkinComments";
	/**
	 * Parameters ending in List stand for collections of ids. A list bound into an IN clause
	 * should hold no more than MAXIMUM_IN_PARAMETER_SIZE entries, so larger sets must be split
	 * across several queries.
	 */
	public static final String QUERY_PARAMETER_COMPONENT_DEFINITION_ID_LIST = "componentDefinitionIdList";
	public static final String QUERY_PARAMETER_CHECKIN_CONVERSION_STATUS = "checkinConversionStatus";
	public static final String QUERY_PARAMETER_DISCONNECT_STATE = "disconnectState";
	public static final String QUERY_PARAMETER_DST_ID = "dstId";
	public static final String QUERY_PARAMETER_DST_ID_LIST = "dstIdList";
	public static final String QUERY_PARAMETER_ENTITY_ID = "entityId";
	public static final String QUERY_PARAMETER_ENTITY_NAME = "entityName";
	public static final String QUERY_PARAMETER_ENTITY_FIELD_NAME = "entityFieldName";
	public static final String QUERY_PARAMETER_ENTITY_FIELD_ID = "entityFieldId";
	public static final String QUERY_PARAMETER_ENTITY_ROW_ID = "entityRowId";
	public static final String QUERY_PARAMETER_ENTITY_ROW_ID_LIST = "entityRowIdList";
	public static final String QUERY_PARAMETER_ERROR_MESSAGE = "errorMessage";
	public static final String QUERY_PARAMETER_GROUP_NAME	= "groupName";

	public static final String QUERY_PARAMETER_ID = "id";
	public static final String QUERY_PARAMETER_KEY_VALUE_TEXT = "keyValueText";
	public static final String QUERY_PARAMETER_KEY_ENTITY_FIELD_FLAG = "keyEntityFieldFlag";
	public static final String QUERY_PARAMETER_LAST_ACCESSED_DATE = "lastAccessedDate";
	/**
	 * The value is lastSyncMessage, not a name built from the constant, so queries must declare
	 * :lastSyncMessage.
	 */
	public static final String QUERY_PARAMETER_OBLIGATION_RULE_SYNC_MESSAGE = "lastSyncMessage";
	public static final String QUERY_PARAMETER_REPORT_MAXIMUM_FILE_REVISION = "maximumFileRevision";
	/**
	 * The value ends in a lowercase id; a query placeholder spelled modifiedById would not match
	 * it.
	 */
	public static final String QUERY_PARAMETER_MODIFIED_BY_ID = "modifiedByid";
	/**
	 * Declared alongside MAXIMUM_SEQUENCE_ID so that a query can take both ends of a sequence-id
	 * range as separate parameters.
	 */
	public static final String QUERY_PARAMETER_MINIMUM_SEQUENCE_ID = "minimumSequenceId";
	public static final String QUERY_PARAMETER_MAXIMUM_SEQUENCE_ID = "maximumSequenceId";
	public static final String QUERY_PARAMETER_OBLIGATION_ID = "obligationId";  
	public static final String QUERY_PARAMETER_OBLIGATION_RULE_ID = "obligationRuleId";
	public static final String QUERY_PARAMETER_OBLIGATION_RULE_DEFAULT_ID = "obligationRuleDefaultId";
	public static final String QUERY_PARAMETER_OBLIGATION_PROPERTY = "obligationProperty";
	public static final String QUERY_PARAMETER_PRIMARY_ENTITY_FLAG = "primaryEntityFlag";
	public static final String QUERY_PARAMETER_USER_PASSWORD = "password";
	public static final String QUERY_PARAMETER_REF_ENTITY_ID = "refEntityId";
	public static final String QUERY_PARAMETER_REF_ENTITY_FIELD_ID = "refEntityFieldId";
	public static final String QUERY_PARAMETER_REF_ENTITY_ROW_ID = "refEntityRowId";
	public static final String QUERY_PARAMETER_REPORT_INSTANCE_ID = "reportInstanceId";
	public static final String QUERY_PARAMETER_REPORT_DEFINITION_ID = "reportDefinitionId";
	public static final String QUERY_PARAMETER_REPORT_STATUS = "reportStatus";
	public static final String QUERY_PARAMETER_REPORT_REASON_CD = "reportReasonCd";
	public static final String QUERY_PARAMETER_RELEASE_TAG_NAME = "releaseTagNm";
	public static final String QUERY_PARAMETER_REPORT_SIGNOFF_STATUS = "signOffStatus";
	public static final String QUERY_PARAMETER_REPORT_SIGNOFF_NOTES = "signOffNotes";
	public static final String QUERY_PARAMETER_SOURCE_LANGUAGE = "sourceLanguage";
	public static final String QUERY_PARAMETER_SCHEDULE_ID = "scheduleId";
	public static final String QUERY_PARAMETER_SCHEDULE_DEFINITION_ID = "scheduleDefinitionId";
	public static final String QUERY_PARAMETER_OBLIGATIONSYNCLOGS_SYNC_INSTANCE_ID = "syncInstanceId";
	/**
	 * Two sync-status placeholders let one query test against two status values at once; each
	 * needs its own bound value.
	 */
	public static final String QUERY_PARAMETER_OBLIGATION_RULE_SYNC_STATUS1 = "syncStatus1";
	public static final String QUERY_PARAMETER_OBLIGATION_RULE_SYNC_STATUS2 = "syncStatus2";
	public static final String QUERY_PARAMETER_OBLIGATION_RULE_REQUESTID = "requestId";
	public static final String QUERY_PARAMETER_SCHEDULE_STATUS = "scheduleStatusCd";
	/**
	 * A second schedule-status placeholder, distinct from scheduleStatusCd, so a query can bind
	 * two status codes.
	 */
	public static final String QUERY_PARAMETER_SCHEDULE_STATUS2 = "scheduleStatusCd2";
	public static final String QUERY_PARAMETER_STYLE_DEFINITION_ID = "styleDefinitionId";
	/**
	 * Same spelling as the tid field carried by the DTOs in this code.
	 */
	public static final String QUERY_PARAMETER_TID = "tid";
	public static final String QUERY_PARAMETER_TARGET_LANGUAGE = "targetLanguage";
	public static final String QUERY_PARAMETER_THUMBNAIL_INSTANCE_ID = "thumbnailInstanceId";
	public static final String QUERY_PARAMETER_USER_ID = "userId";
	public static final String QUERY_PARAMETER_USER_TYPE = "userType";
    public static final String QUERY_PARAMETER_UPDATED_DATE = "updatedDate";
	public static final String QUERY_PARAMETER_WIDGET_NAME = "widgetName";
}
