/*
 * Shared codes for obligation synchronisation: short string keys naming obligation properties,
 * numbered variants of the output keys for up to six outputs, integer modes for how existing
 * obligations and schedule definitions are handled, and one-letter sync status values. The
 * numbered keys and maxPropertyNo agree on a limit of six outputs.
 */
package com.tordanor.vrs3.wf.obligationsync;

public class ObligationSyncConstants {
	public static final String OBLIGATION_NAME = "OBLIGNAME";
	public static final String SECTION_FILTER = "SECTNFLTR";
	public static final String REQUIREDBY_FORMULA = "REQFRMLA";
	public static final String SIGN_OFF_REQUIRED = "SGNOFREQ";
	public static final String SIGN_OFF_ROLE = "SGNOFRLE";
	public static final String PRODUCTION_OWNER_ROLE = "PRDOWNRRLE";
	public static final String OUTPUT_FORMAT = "OPFRMT";
	public static final String SIGN_OFF_TYPE = "SGNOFTYP";
	public static final String DELIVERY_METHOD = "DELMTHD";
	/**
	 * Numbered keys 1 to 6 repeat the three unnumbered output keys once per output, giving one
	 * output-format, sign-off-type and delivery-method key for each position.
	 */
	public static final String OUTPUT_FORMAT_1 = "OPFRMT1";
	public static final String SIGN_OFF_TYPE_1 = "SGNOFTYP1";
	public static final String DELIVERY_METHOD_1 = "DELMTHD1";
	public static final String OUTPUT_FORMAT_2 = "OPFRMT2";
	public static final String SIGN_OFF_TYPE_2 = "SGNOFTYP2";
	public static final String DELIVERY_METHOD_2 = "DELMTHD2";
	public static final String OUTPUT_FORMAT_3 = "OPFRMT3";
	public static final String SIGN_OFF_TYPE_3 = "SGNOFTYP3";
	public static final String DELIVERY_METHOD_3 = "DELMTHD3";
	public static final String OUTPUT_FORMAT_4 = "OPFRMT4";
	public static final String SIGN_OFF_TYPE_4 = "SGNOFTYP4";
	public static final String DELIVERY_METHOD_4 = "DELMTHD4";
	public static final String OUTPUT_FORMAT_5 = "OPFRMT5";
	public static final String SIGN_OFF_TYPE_5 = "SGNOFTYP5";
	public static final String DELIVERY_METHOD_5 = "DELMTHD5";
	public static final String OUTPUT_FORMAT_6 = "OPFRMT6";
	public static final String SIGN_OFF_TYPE_6 = "SGNOFTYP6";
	public static final String DELIVERY_METHOD_6 = "DELMTHD6";
	public static final String DELIVERY_COPY_FILE_FOLDER = "DELCPYFOLD";
	public static final String DELIVERY_CUSTOM_PROCESSOR = "DELCUSTPRSR";
	public static final String DELIVERY_EMAIL_DESTINATIONS = "DELEMLDEST";
	public static final String DELIVERY_EMAIL_SUBJECT = "DELEMLSUB";
	public static final String DELIVERY_EMAIL_TEMPLATE = "DELEMLTEMP";
	public static final String DELIVERY_EMAIL_TEXT = "DELEMLTXT";
	public static final String DELIVERY_EMAIL_INCLUDE_WARNINGS = "DELEMLWRNG";
	public static final String DELIVERY_POST_ACTION = "DELPOSTACT";
	public static final String DELIVERY_POST_SPECIAL_INSTRUCTIONS = "DELPOSTINST";
	public static final String DELIVERY_POST_NUMBER_OF_COPIES = "DELPOSTNOCOPIES";
	public static final String NOTES = "NOTES";
	public static final String INSTRUCTIONS = "INSTRCTNS";
	/**
	 * Unlike the other keys, this one ends in an underscore.
	 */
	public static final String ENTITY = "ENTITY_";
	
	/**
	 * Obligation modes 1 to 5; they are plain ints, so each value must stay distinct within this
	 * group, though the numbers overlap the schedule-definition group below.
	 */
	public static final int CREATE_ALL_NEW_OBLIG = 1;
	public static final int CREATE_NEW_OR_CHANGE_EXISTING_OBLIG = 2;
	public static final int ONLY_UPDATE_EXISTING_OBLIG = 3;
	public static final int CREATE_NEW_AND_REMOVE_EXISTING_OBLIG = 4;
	public static final int CREATE_NEW_AND_CHANGE_OR_REMOVE_EXISTING_OBLIG = 5;
	
	/**
	 * Schedule-definition modes 1 to 6, numbered independently of the obligation modes, so a value
	 * alone does not tell which group it belongs to.
	 */
	public static final int DONT_ADD_TO_SCHEDULE_DEF = 1;
	public static final int ADD_TO_EXISTING_SCHEDULE_DEF = 2;
	public static final int COPY_SCHEDULE_DEF_AND_ADD_TO_COPY = 3;
	public static final int COPY_SCHEDDEF_AND_ADD_TO_COPY_AND_REMOVE_FROM_OTHER_SCHEDDEF = 4;
	public static final int ADD_TO_EXISTING_SCHEDDEF_AND_REMOVE_OTHER_OBLIG_FROM_IT = 5;
	public static final int ADD_TO_EXISTING_SCHEDDEF_AND_REMOVE_FROM_OTHER_SCHEDDEF = 6;
	
	/**
	 * One-letter status codes for a sync run; a single character carries the whole status, so each
	 * letter must stay unique.
	 */
	public static final String SYNC_STATUS_STARTED = "S";
	public static final String SYNC_STATUS_COMPLETED = "C";
	public static final String SYNC_STATUS_COMPLETED_WARNINGS = "W";
	public static final String SYNC_STATUS_FAILED = "F";
	public static final String SYNC_STATUS_ABORTED = "A";

	/**
	 * Equals the highest suffix used by the numbered output keys above, which is 6.
	 */
	public static final int maxPropertyNo = 6;
	
}
