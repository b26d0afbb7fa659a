/*
 * Holds audit trail search criteria and per-row audit values as a serializable bean: a user, an
 * event date range plus a separate adjusted range, event group and type, a target id, code and
 * name, a description, client host and IP, row identifiers, and role and entity detail holders.
 * Every member is a plain field behind a getter and setter with no validation, so nulls and any
 * values pass straight through. AuditTrailListScreenData reads the user, date, event, target,
 * description and host fields to echo the filter into its JSON page; the other fields are only
 * carried here.
 */
package com.tordanor.vrs.core.util;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class AuditTrailFilter implements Serializable{
	
	/**
	 * Primitive, so an unset filter reports 0 rather than null, and that 0 is written into the
	 * JSON filter as a number.
	 */
	private int userId;
	private String userName;
	/**
	 * Start and end of the requested range as given; nothing in this class orders them or links
	 * them to the adjusted pair below.
	 */
	private Date eventDateFrom;
	private Date eventDateTo;
	/**
	 * Second date range kept alongside the first; the setters fill each pair independently, so the
	 * pairs may differ or one may be null while the other is set.
	 */
	private Date eventDateFromAdjusted;
	private Date eventDateToAdjusted;
	private String eventGroup;
	private String eventType;
	/**
	 * Like userId, this reads as 0 when never set.
	 */
	private int eventTargetId;
	private String eventTargetCode;
	private String eventTargetName;
	private String eventDesc;
	private String clientHost;
	/**
	 * The list is held by reference exactly as passed to the setter; its element type is a nested
	 * type of AuditTrailEntityDetail.
	 */
	private List<AuditTrailEntityDetail.EntityFieldValue> entityDetailValues;
	/**
	 * RoleValue is a non-static inner class of AuditTrailRoleDetail, so every element here was
	 * created through some AuditTrailRoleDetail instance and keeps a reference to it.
	 */
	private List<AuditTrailRoleDetail.RoleValue> roleDetailValues;	
	/**
	 * Sequence and row identifiers are kept as strings, so no parsing or range check happens here.
	 */
	private String sequenceID;
	private String rowID;
	private String clientIP;
	/**
	 * Kept as a String rather than a boolean; this class attaches no meaning to its value.
	 */
	private String valid;
	//user Date time stamps
	private String strEventDate;
	private String auditType;
	private String reason;
	/**
	 * Detail objects held by reference; the entity one is read back through getAuditTrailEntity,
	 * whose name lacks the trailing Detail of its setter.
	 */
	private AuditTrailRoleDetail auditTrailRoleDetail;
	private AuditTrailEntityDetail auditTrailEntityDetail;
	

	public String getSequenceID(){
		return this.sequenceID;
	}
	public void setSequenceID(String sequenceID){
		this.sequenceID=sequenceID;
	}
	
	/**
	 * @return Returns the userId.
	 */
	public int getUserId() {
		return userId;
	}
	/**
	 * @param userId The userId to set.
	 */
	public void setUserId(int userId) {
		this.userId = userId;
	}
	/**
	 * @return Returns the host.
	 */
	public String getClientHost() {
		return clientHost;
	}
	/**
	 * @return Returns the eventDateFrom.
	 */
	public Date getEventDateFrom() {
		return eventDateFrom;
	}
	/**
	 * @return Returns the eventDateTo.
	 */
	public Date getEventDateTo() {
		return eventDateTo;
	}
	
	/**
	 * @return Returns the eventDateFromAdjusted.
	 */
	public Date getEventDateFromAdjusted() {
		return this.eventDateFromAdjusted;
	}
	/**
	 * @return Returns the eventDateToAdjusted.
	 */
	public Date getEventDateToAdjusted() {
		return this.eventDateToAdjusted;
	}
	/**
	 * @return Returns the eventDesc.
	 */
	public String getEventDesc() {
		return eventDesc;
	}
	/**
	 * @return Returns the eventTargetCode.
	 */
	public String getEventTargetCode() {
		return eventTargetCode;
	}
	/**
	 * @return Returns the eventTargetId.
	 */
	public int getEventTargetId() {
		return eventTargetId;
	}
	/**
	 * @return Returns the eventTargetName.
	 */
	public String getEventTargetName() {
		return eventTargetName;
	}
	/**
	 * @return Returns the eventType.
	 */
	public String getEventType() {
		return eventType;
	}
	/**
	 * @param host The host to set.
	 */
	public void setClientHost(String host) {
		this.clientHost = host;
	}
	/**
	 * @param eventDateFrom The eventDateFrom to set.
	 */
	public void setEventDateFrom(Date eventDateFrom) {
		// Stores the caller's Date reference, not a copy, so later changes to that Date object
		// show through this filter.
		this.eventDateFrom = eventDateFrom;
	}
	/**
	 * @param eventDateTo The eventDateTo to set.
	 */
	public void setEventDateTo(Date eventDateTo) {
		this.eventDateTo = eventDateTo;
	}
	
	
	/**
	 * @param eventDateFromAdjusted The eventDateFromAdjusted to set.
	 */
	public void setEventDateFromAdjusted(Date eventDateFromAdjusted) {
		// Set independently of setEventDateFrom; nothing in this class derives the adjusted value
		// from the original one.
		this.eventDateFromAdjusted = eventDateFromAdjusted;
	}
	/**
	 * @param eventDateToAdjusted The eventDateToAdjusted to set.
	 */
	public void setEventDateToAdjusted(Date eventDateToAdjusted) {
		this.eventDateToAdjusted = eventDateToAdjusted;
	}
	/**
	 * @param eventDesc The eventDesc to set.
	 */
	public void setEventDesc(String eventDesc) {
		this.eventDesc = eventDesc;
	}
	/**
	 * @param eventTargetCode The eventTargetCode to set.
	 */
	public void setEventTargetCode(String eventTargetCode) {
		this.eventTargetCode = eventTargetCode;
	}
	/**
	 * @param eventTargetId The eventTargetId to set.
	 */
	public void setEventTargetId(int eventTargetId) {
		this.eventTargetId = eventTargetId;
	}
	/**
	 * @param eventTargetName The eventTargetName to set.
	 */
	public void setEventTargetName(String eventTargetName) {
		this.eventTargetName = eventTargetName;
	}
	/**
	 * @param eventType The eventType to set.
	 */
	public void setEventType(String eventType) {
		this.eventType = eventType;
	}
	/**
	 * @return Returns the userName.
	 */
	public String getUserName() {
		return userName;
	}
	/**
	 * @param userName The userName to set.
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}
	/**
	 * @return Returns the eventGroup.
	 */
	public String getEventGroup() {
		return eventGroup;
	}
	/**
	 * @param eventGroup The eventGroup to set.
	 */
	public void setEventGroup(String eventGroup) {
		this.eventGroup = eventGroup;
	}	

	/**
	 * @return Returns the rowID.
	 */
	public String getRowID() {
		return this.rowID;
	}
	/**
	 * @param rowID The rowID to set.
	 */
	public void setRowID(String rowID) {
		this.rowID = rowID;
	}
	
	/**
	 * @return Returns the clientIP.
	 */
	public String getClientIP() {
		return this.clientIP;
	}
	/**
	 * @param clientIP The clientIP to set.
	 */
	public void setClientIP(String clientIP) {
		this.clientIP = clientIP;
	}
	
	public String getValid() {
		return this.valid;
	}
	
	public void setValid(String valid) {
		this.valid = valid;
	}
	
	/**
	 * @return Returns the StrEventDate.
	 */
	public String getStrEventDate() {
		return strEventDate;
	}
	/**
	 * @param strEventDate The strEventDate to set.
	 */
	public void setStrEventDate(String strEventDate) {
		this.strEventDate = strEventDate;
	}
	
	/**
	 * @return Returns the auditType.
	 */
	public String getAuditType() {
		return this.auditType;
	}
	/**
	 * @param auditType The auditType to set.
	 */
	public void setAuditType(String auditType) {
		this.auditType = auditType;
	}
	
	/**
	 * @return Returns the entityDetailValues.
	 */
	public List<AuditTrailEntityDetail.EntityFieldValue> getEntityDetailValues() {
		return this.entityDetailValues;
	}

	/**
	 * @param entityDetailValues The entityDetailValues to set.
	 */
	public void setEntityDetailValues(List<AuditTrailEntityDetail.EntityFieldValue> entityDetailValues) {
		// Keeps the list the caller passed, so additions the caller makes afterwards are visible
		// through getEntityDetailValues.
		this.entityDetailValues = entityDetailValues;
	}
	
	/**
	 * @return Returns the roleDetailValues.
	 */
	public List<AuditTrailRoleDetail.RoleValue> getRoleDetailValues() {
		return this.roleDetailValues;
	}
	/**
	 * @param roleDetailValues The roleDetailValues to set.
	 */
	public void setRoleDetailValues(List< AuditTrailRoleDetail.RoleValue> roleDetailValues){
		// Same sharing as the entity list: the given list itself is stored.
		this.roleDetailValues = roleDetailValues;
	}
		
	/**
	 * @return Returns the auditTrailRoleDetail.
	 */
	public AuditTrailRoleDetail getAuditTrailRoleDetail() {
		return auditTrailRoleDetail;
	}	
	public void setAuditTrailRoleDetail(AuditTrailRoleDetail auditTrailRoleDetail) {
		this.auditTrailRoleDetail = auditTrailRoleDetail;
	}
	/**
	 * Returns the value stored by setAuditTrailEntityDetail further down.
	 */
	public AuditTrailEntityDetail getAuditTrailEntity() {
		return auditTrailEntityDetail;
	}
	
	
	/**
	 * @return Returns the Reason.
	 */
	public String getReason() {
		return reason;
	}
	/**
	 * @param reason The reason to set.
	 */
	public void setReason(String reason) {
		this.reason = reason;
	}
	
	/**
	 * @param auditTrailEntityDetail The auditTrailEntityDetail to set.
	 */
	public void setAuditTrailEntityDetail(AuditTrailEntityDetail auditTrailEntityDetail) {
		this.auditTrailEntityDetail = auditTrailEntityDetail;
	}

}
