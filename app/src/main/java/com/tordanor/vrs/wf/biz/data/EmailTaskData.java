/*
 * Base bean for email task data, which EmailPackageData extends. It covers task identity and
 * group, task type, dates, escalation, role, schedule, notes, reason code, email type and email
 * level. Setters store values without validation. Ints default to 0, references to null and the
 * boolean to false.
 */
package com.tordanor.vrs.wf.biz.data;

import com.tordanor.vrs.common.util.SuperData;

import java.util.Date;

public class EmailTaskData extends SuperData {

	private static final long	serialVersionUID	= 1L;

	private int					intTaskId;
	private int					intTaskGroupId;
	/**
	 * Stored exactly as given; this class neither parses nor checks it against the group id.
	 */
	private String				strGroupTaskIds;
	private int					intTaskType;
	private String				strTaskDesc;
	/**
	 * The three dates are kept as the caller's Date references, not copies, so changing a Date
	 * after setting or getting it also changes this object.
	 */
	private Date				objEventDate;
	private Date				objExpectedEndDate;
	private Date				objExpectedStartDate;
	/**
	 * Escalation level and escalation are separate ints, each set independently, and neither one
	 * updates the other.
	 */
	private int					intEscalationLevel;
	private int					intRoleId;
	private String				strRoleName;
	private String				strTaskTypeDescription;
	/**
	 * Exposed through getFindImmediateTasks and setFindImmediateTasks, and false until set.
	 */
	private boolean				bolFindImmediateTasks;

	private int					intScheduleId;
	private String				strScheduleName;
	private String				strScheduleBusinessCalendar;
	private int					intProcessedEmail;
	private int					intEscalation;
	private String				strNotes;
	/**
	 * Despite the str prefix, this holds an int, read and written through getTaskEmailType and
	 * setTaskEmailType.
	 */
	private int					strTaskEmailType;
	private String				strReasonCode;
	
	//EMAILTASK MODEL
	private int 				intEmailLevel;
	
	public boolean getFindImmediateTasks() {
		return( bolFindImmediateTasks );
	}

	public void setFindImmediateTasks( boolean immediateTasks ) {
		bolFindImmediateTasks = immediateTasks;
	}

	public int getEscalationLevel() {
		return( intEscalationLevel );
	}

	public void setEscalationLevel( int level ) {
		intEscalationLevel = level;
	}

	public int getTaskId() {
		return( intTaskId );
	}

	public void setTaskId( int taskIdentifier ) {
		intTaskId = taskIdentifier;
	}

	public int getTaskType() {
		return( intTaskType );
	}

	public void setTaskType( int type ) {
		intTaskType = type;
	}

	public String getTaskTypeDescription() {
		return( strTaskTypeDescription );
	}

	public void setTaskTypeDescription( String typeDescription ) {
		strTaskTypeDescription = typeDescription;
	}

	public String getTaskDescription() {
		return( strTaskDesc );
	}

	public void setTaskDescription( String taskDescription ) {
		strTaskDesc = taskDescription;
	}

	public Date getEventDate() {
		return( objEventDate );
	}

	/**
	 * Keeps the reference itself, so a caller reusing the same Date object shares it with this
	 * task.
	 */
	public void setEventDate( Date taskEventDate ) {
		objEventDate = taskEventDate;
	}

	public Date getExpectedEndDate() {
		return( objExpectedEndDate );
	}

	public void setExpectedEndDate( Date endDate ) {
		objExpectedEndDate = endDate;
	}

	public Date getExpectedStartDate() {
		return( objExpectedStartDate );
	}

	public void setExpectedStartDate( Date startDate ) {
		objExpectedStartDate = startDate;
	}

	public int getRoleId() {
		return( intRoleId );
	}

	public void setRoleId( int roleIdentifier ) {
		intRoleId = roleIdentifier;
	}

	public String getRoleName() {
		return( strRoleName );
	}

	public void setRoleName( String roleNm ) {
		strRoleName = roleNm;
	}

	public int getScheduleId() {
		return intScheduleId;
	}

	public void setScheduleId( int scheduleId ) {
		this.intScheduleId = scheduleId;
	}

	public String getScheduleName() {
		return strScheduleName;
	}

	public void setScheduleName( String scheduleName ) {
		this.strScheduleName = scheduleName;
	}

	public String getScheduleBusinessCalendar() {
		return strScheduleBusinessCalendar;
	}

	public void setScheduleBusinessCalendar( String scheduleBusinessCalendar ) {
		this.strScheduleBusinessCalendar = scheduleBusinessCalendar;
	}

	public int getProcessedEmail() {
		return intProcessedEmail;
	}

	public void setProcessedEmail( int processedEmail ) {
		this.intProcessedEmail = processedEmail;
	}

	public int getEscalation() {
		return intEscalation;
	}

	public void setEscalation( int escalation ) {
		this.intEscalation = escalation;
	}

	public String getNotes() {
		return strNotes;
	}

	public void setNotes( String notes ) {
		this.strNotes = notes;
	}

	/**
	 * The setter is declared before its getter, and the field is a plain int with no range
	 * enforced.
	 */
	public void setTaskEmailType( int taskEmailType ) {
		this.strTaskEmailType = taskEmailType;
	}

	public int getTaskEmailType() {
		return strTaskEmailType;
	}

	public String getReasonCode() {
		return strReasonCode;
	}

	public void setReasonCode( String reasonCode ) {
		this.strReasonCode = reasonCode;
	}

	public int getTaskGroupId() {
		return intTaskGroupId;
	}

	public void setTaskGroupId( int taskGroupId ) {
		this.intTaskGroupId = taskGroupId;
	}

	public String getGroupTaskIds() {
		return strGroupTaskIds;
	}

	public void setGroupTaskIds( String groupTaskIds ) {
		this.strGroupTaskIds = groupTaskIds;
	}

	public int getEmailLevel() {
		return intEmailLevel;
	}

	public void setEmailLevel( int emailLevel ) {
		this.intEmailLevel = emailLevel;
	}
}
