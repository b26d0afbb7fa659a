/*
 * Holds the string codes for audit trail events as public constants, grouped by area: sessions and
 * server lifecycle, cleanup, users, roles, workflow obligations, obligation rules and workflow
 * schedule definitions. The class holds only static final fields, so callers refer to the
 * constants through the class name.
 */
package com.tordanor.vrs3.core.ejb3.utility;

public class AuditTrailConstants
{
	public static final String EVENT_LOGIN							= "LOI";
	public static final String EVENT_LOGIN_LOCKED					= "LOL";
	public static final String EVENT_LOGIN_FAILED					= "LOF";
	public static final String EVENT_LOGOUT							= "LOO";
	public static final String EVENT_SWITCH_INTO_TENANCY			= "SWIT";
	public static final String EVENT_SWITCH_OUT_TENANCY				= "SWOT";
	public static final String EVENT_SSESSION_TIMEOUT				= "SESD";
	public static final String EVENT_APP_SERVER_START				= "ASS";
	public static final String EVENT_APP_SERVER_STOP				= "AST";
	public static final String EVENT_COMMON_START					= "VSS";
	public static final String EVENT_COMMON_STOP					= "VST";
	/**
	 * Unlike the short codes around them, the cleanup and RG constants hold readable phrases.
	 */
	public static final String EVENT_CLEAN_UP_START					= "Cleanup Start";
	public static final String EVENT_CLEAN_UP_STOP					= "Cleanup Stop";
	public static final String EVENT_CLEAN_UP_DESCRIPTION			= "Cleanup service";
	public static final String EVENT_RG_DESCRIPTION					= "RG service";
	
	public static final String EVENT_CREATE_USER					= "USC";
	public static final String EVENT_MODIFY_USER					= "USU";
	public static final String EVENT_DELETE_USER					= "USD";
	
	/**
	 * Role creation and role modification each come as a pair of constants, one with RLS_TAG and
	 * one WITH_OUT it.
	 */
	public static final String EVENT_CREATE_ROLE_WITH_RLS_TAG		= "ROI";
	public static final String EVENT_CREATE_ROLE_WITH_OUT_RLS_TAG	= "ROC";
	/**
	 * Holds the same value as EVENT_MODIFY_ROLE_WITH_OUT_RLS_TAG, so a stored ROU code on its own
	 * does not tell these two events apart.
	 */
	public static final String EVENT_ASSIGN_ROLE_FUNCTIONS			= "ROU";
	public static final String EVENT_ASSIGN_ROLE_FUNCTIONS_DESCRIPTION	= "Assigned functions changed";
	public static final String EVENT_MODIFY_ROLE_WITH_RLS_TAG 		= "ROE";
	public static final String EVENT_MODIFY_ROLE_WITH_OUT_RLS_TAG	= "ROU";
	public static final String EVENT_DELETE_ROLE					= "ROD";

	/**
	 * Workflow obligations have RELEASE_TAG and plain variants for create and delete, while modify
	 * has only the plain code.
	 */
	public static final String EVENT_CREATE_WF_OBLIGATION_RELEASE_TAG  		= "WOI";
	public static final String EVENT_CREATE_WF_OBLIGATION 					= "WOC";
	public static final String EVENT_MODIFY_WF_OBLIGATION 					= "WOU";
	public static final String EVENT_DELETE_WF_OBLIGATION_RELEASE_TAG 		= "WOID";
	public static final String EVENT_DELETE_WF_OBLIGATION 					= "WOD";

	public static final String EVENT_CREATE_OBLIGATION_RULE_RELEASE_TAG  	= "ORI";
	public static final String EVENT_CREATE_OBLIGATION_RULE 				= "ORC";

	/**
	 * Obligation rules have RELEASE_TAG variants for create and modify, while delete has only the
	 * plain code.
	 */
	public static final String EVENT_MODIFY_OBLIGATION_RULE_RELEASE_TAG 	= "ORE";
	public static final String EVENT_MODIFY_OBLIGATION_RULE 				= "ORU";
	public static final String EVENT_DELETE_OBLIGATION_RULE 				= "ORD";

	public static final String EVENT_CREATE_WF_SCHEDULE_DEF_RELEASE_TAG		= "WDI";
	public static final String EVENT_CREATE_WF_SCHEDULE_DEF 				= "WDC";

	public static final String EVENT_SYNCHRONISE_OBLIGATIONS				= "ORS";
}
