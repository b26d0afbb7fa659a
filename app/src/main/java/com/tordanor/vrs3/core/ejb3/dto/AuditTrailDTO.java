/*
 * Carries one audit-trail event between layers: who acted, when, what kind of event, what it
 * targeted, a free-text description and reason, an XML block of event details and two checksum
 * strings. It is a plain mutable holder with no validation, and every field is null or false until
 * a constructor or setter fills it. The tid passed to each constructor goes straight to
 * VRSBaseDTO.
 */
package com.tordanor.vrs3.core.ejb3.dto;

import com.tordanor.vrs3.common.ejb3.dto.VRSBaseDTO;

import java.util.Date;

public class AuditTrailDTO extends VRSBaseDTO {

	private static final long serialVersionUID = -6348311995460617122L;

	private Long userId;
	/**
	 * Primitive flags default to false. Bean tools see the properties as customEvent and
	 * detailedAudit because the accessors are named isCustomEvent/setCustomEvent and
	 * isDetailedAudit/setDetailedAudit.
	 */
	private boolean isCustomEvent;
	private Date eventDate;
	private String eventTypeCode;
	private Long eventTargetId;
	private String eventTargetCode;
	private String eventTargetName;
	private String eventDescription;
	/**
	 * Stored as given; nothing here computes checkSum or detailsCheckSum, or checks either against
	 * the other fields.
	 */
	private String checkSum;
	private String reasonCommentTx;
	private String eventDetailsXML;
	private String detailsCheckSum;
	private Long altId;
	
	private boolean isDetailedAudit;
	
	public AuditTrailDTO(int tid) {
        super(tid);
    }

	/**
	 * Sets only the event type and the acting user; the event date and all target fields stay null
	 * until set.
	 */
	public AuditTrailDTO(int tid, String eventTypeCode, Long userId) {
        super(tid);
        this.eventTypeCode = eventTypeCode;
        this.userId = userId;
    }

	/**
	 * clientHost and clientIPAddress are not declared in this class, so they are fields inherited
	 * from VRSBaseDTO, and this constructor fills them on the base object.
	 */
	public AuditTrailDTO(int tid, String eventTypeCode, Long userId, String clientHost, String clientIPAddress) {
        super(tid);
        this.eventTypeCode = eventTypeCode;
        this.userId = userId;
        this.clientHost = clientHost;
        this.clientIPAddress = clientIPAddress;
    }

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public boolean isCustomEvent() {
		return isCustomEvent;
	}

	public void setCustomEvent(boolean isCustomEvent) {
		this.isCustomEvent = isCustomEvent;
	}

	public Date getEventDate() {
		return eventDate;
	}

	public void setEventDate(Date eventDate) {
		this.eventDate = eventDate;
	}

	public String getEventTypeCode() {
		return eventTypeCode;
	}

	public void setEventTypeCode(String eventTypeCode) {
		this.eventTypeCode = eventTypeCode;
	}

	public Long getEventTargetId() {
		return eventTargetId;
	}

	public void setEventTargetId(Long eventTargetId) {
		this.eventTargetId = eventTargetId;
	}

	public String getEventTargetCode() {
		return eventTargetCode;
	}

	public void setEventTargetCode(String eventTargetCode) {
		this.eventTargetCode = eventTargetCode;
	}

	public String getEventTargetName() {
		return eventTargetName;
	}

	public void setEventTargetName(String eventTargetName) {
		this.eventTargetName = eventTargetName;
	}

	public String getEventDescription() {
		return eventDescription;
	}

	public void setEventDescription(String eventDescription) {
		this.eventDescription = eventDescription;
	}

	public String getCheckSum() {
		return checkSum;
	}

	public void setCheckSum(String checkSum) {
		this.checkSum = checkSum;
	}

	public String getReasonCommentTx() {
		return reasonCommentTx;
	}

	public void setReasonCommentTx(String reasonCommentTx) {
		this.reasonCommentTx = reasonCommentTx;
	}

	public String getEventDetailsXML() {
		return eventDetailsXML;
	}

	public void setEventDetailsXML(String eventDetailsXML) {
		this.eventDetailsXML = eventDetailsXML;
	}

	public String getDetailsCheckSum() {
		return detailsCheckSum;
	}

	public void setDetailsCheckSum(String detailsCheckSum) {
		this.detailsCheckSum = detailsCheckSum;
	}

	public Long getAltId() {
		return altId;
	}

	public void setAltId(Long altId) {
		this.altId = altId;
	}

	public boolean isDetailedAudit() {
		return isDetailedAudit;
	}

	public void setDetailedAudit(boolean isDetailedAudit) {
		this.isDetailedAudit = isDetailedAudit;
	}
	

	
}
