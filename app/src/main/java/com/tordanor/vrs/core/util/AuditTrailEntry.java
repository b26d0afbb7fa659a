/*
 * Holds one audit trail record: who acted, when, on what target and from which client, plus notes,
 * detail XML and two checksums. Most string getters replace null with "" and trim, so display and
 * checksum code never get null from them. The two validate methods ask AuditTrail to recompute a
 * checksum from this entry and set a flag recording whether it matches the stored value. Both
 * flags start false.
 */
package com.tordanor.vrs.core.util;

import java.io.Serializable;
import java.util.Date;

/**
 * Implements Serializable, so every field, including the two validation flags, is serialized along
 * with the entry.
 */
public class AuditTrailEntry implements Serializable {


 	/**
 	 * Stays 0 until setSeqId is called; the constructor does not set it.
 	 */
 	private int seqId;                  // sequence id of the entry.

 	private int userId;                 // user id.
    private String loginId;             // user's login id.
 	private String userName;            // full user name.

    private Date eventDate;             // date and time of event.

    private String eventGroupName;       // event type group name
    private String eventGroupCode;       // event type group code

    private String eventTypeCode;       // event type code.
    private String eventTypeDesc;       // event type description.

    private int eventTargetId;          // event target id.
    private String eventTargetCode;     // event target code.
    private String eventTargetName;     // event target name.

    private String eventDesc;           // brief description of action.
 	private String clientHost; 	        // host name of client computer.
 	private String clientIPAddress;           // IP address of client computer.
 	private String auditNotes;        // notes added to the audit record.
 	private String auditXML;          // change data in XML format.
    private int altId;                // alternate id of the entry.

    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private boolean xmlFlag;             // should we get audit XML

 	private String checkSum;            // checksum of the data in this entry.
    /**
     * false until validateChecksum runs, and no setter resets it, so changing a field after
     * validation leaves the flag as it was.
     */
    private boolean checksumOk;         // if checksum is validated, this is set to true.

    private String xmlCheckSum;         // checksum of audit details XML
    private boolean xmlChecksumOk;      // if audit details XML data checksum is validated, this is set to true.

    /**
     * Stamps eventDate with the current time when the entry is created; every field not passed in
     * stays null or 0 until set.
     */
    public AuditTrailEntry(String eventTypeCode, int userId, String clientHost, String clientIPAddress) {
        this.eventTypeCode = eventTypeCode;
        this.userId = userId;
        this.clientHost = clientHost;
        this.clientIPAddress = clientIPAddress;
        eventDate = new Date();
    }


    public String getClientHost() {
        // The trimmed getters return "" for null; for example, a host of "  pc1 " is returned as
        // "pc1".
        return (clientHost == null ? "" : clientHost.trim());
    }

    public Date getEventDate() {
        return eventDate;
    }

    public String getEventDesc() {
        return (eventDesc == null ? "" : eventDesc.trim());
    }

    public String getEventTypeCode() {
        return (eventTypeCode == null ? "" : eventTypeCode.trim());
    }

    public String getEventTypeDesc() {
        return (eventTypeDesc == null ? "" : eventTypeDesc.trim());
    }

    public String getLoginId() {
        return (loginId == null ? "" : loginId.trim());
    }

    public int getSeqId() {
        return seqId;
    }

    public String getUserName() {
        return (userName == null ? "" : userName.trim());
    }

    public String getCheckSum() {
        // Unlike the other string getters, the checksums are returned untrimmed.
        return checkSum == null ? "" : checkSum;
    }

    public boolean getChecksumOk() {
        return checksumOk;
    }

    public String getClientIPAddress() {
        return clientIPAddress == null ? "" : clientIPAddress.trim();
    }

    public String getEventTargetCode() {
        return (eventTargetCode == null ? "" : eventTargetCode.trim());
    }

    public int getEventTargetId() {
        return eventTargetId;
    }

    public String getEventTargetName() {
        return (eventTargetName == null ? "" : eventTargetName.trim());
    }

    public int getUserId() {
        return userId;
    }

    public String getAuditNotes() {
        return (auditNotes == null ? "" : auditNotes.trim());
    }

    public String getAuditXML() {
        return (auditXML == null ? "" : auditXML.trim());
    }

    public void setClientHost(String clientHost) {
        this.clientHost = clientHost;
    }

    public void setEventDesc(String eventDesc) {
        this.eventDesc = eventDesc;
    }

    public void setEventTypeCode(String eventTypeCode) {
        this.eventTypeCode = eventTypeCode;
    }

    public void setEventTypeDesc(String eventTypeDesc) {
        this.eventTypeDesc = eventTypeDesc;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public void setSeqId(int seqId) {
        this.seqId = seqId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setCheckSum(String checkSum) {
        this.checkSum = checkSum;
    }

    /**
     * Calculates the check sum for the entry and validates that the current checksum value
     * matches.
     */
    public void validateChecksum() {
        // The stored value is read through getCheckSum, so a null stored checksum is compared as
        // "". The result depends on the field values at the time of the call.
        String validCksum = AuditTrail.auditChecksum(this);
        if (validCksum.equals(getCheckSum()))
            checksumOk = true;
        else
            checksumOk = false;
    }

    public String getDetailXMLCheckSum() {
        return (xmlCheckSum == null ? "" : xmlCheckSum);
    }

    public void setDetailXMLCheckSum(String xmlCheckSum) {
        this.xmlCheckSum = xmlCheckSum;
    }

    public boolean getDetailXMLChecksumOk() {
        return xmlChecksumOk;
    }

    public void validateDetailXMLChecksum() {
        // Works the same way for the detail XML checksum and sets only xmlChecksumOk, leaving
        // checksumOk untouched.
        String validCksum = AuditTrail.auditDetailXMLChecksum(this);
        if (validCksum.equals(getDetailXMLCheckSum()))
            xmlChecksumOk = true;
        else
            xmlChecksumOk = false;
    }

    public void setClientIPAddress(String clientIPAddress) {
        this.clientIPAddress = clientIPAddress;
    }

    public void setEventDate(Date eventDate) {
        this.eventDate = eventDate;
    }

    public void setEventTargetCode(String eventTargetCode) {
        this.eventTargetCode = eventTargetCode;
    }

    public void setEventTargetId(int eventTargetId) {
        this.eventTargetId = eventTargetId;
    }

    public void setEventTargetName(String eventTargetName) {
        this.eventTargetName = eventTargetName;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setAuditNotes(String notes) {
        this.auditNotes = notes;
    }

    public void setAuditXML(String xml) {
        this.auditXML = xml;
    }

    public boolean getDetailXMLFlag() {
        return xmlFlag;
    }

    public void setAltId(int id) {
        this.altId = id;
    }

    public int getAltId() {
        return altId;
    }

    public void setDetailXMLFlag(boolean xmlFlag) {
        this.xmlFlag = xmlFlag;
    }

    public String getEventGroupName() {
        // The event group getters return the raw value, so unlike the other string getters they
        // can return null and are not trimmed.
        return eventGroupName;
    }

    public void setEventGroupName(String eventGroupName) {
        this.eventGroupName = eventGroupName;
    }

    public String getEventGroupCode() {
        return eventGroupCode;
    }

    public void setEventGroupCode(String eventGroupCode) {
        this.eventGroupCode = eventGroupCode;
    }


    /**
     * Joins the raw fields with ":" and neither trims them nor replaces null. A null string is
     * appended as "null", and the date as its toString form. seqId, the login, the notes and the
     * XML are not included.
     */
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append(userId);              buf.append(":");
        buf.append(eventDate);           buf.append(":");
        buf.append(eventTypeCode);       buf.append(":");
        buf.append(eventTargetId);       buf.append(":");
        buf.append(eventTargetCode);     buf.append(":");
        buf.append(eventTargetName);     buf.append(":");
        buf.append(eventDesc);           buf.append(":");
        buf.append(clientHost);          buf.append(":");
        buf.append(clientIPAddress);     buf.append(":");
        buf.append(checkSum);

        return buf.toString();
    }

}
