/*
 * Maps one row of TBL_AUDIT_TRAIL as a JPA entity. Each row is an audit event keyed by a composite
 * AuditTrailId and records who acted, from which client host and address, when, the event type and
 * target, an optional binary detail payload and checksum strings. The short constructor fills the
 * tenant part of the id, the actor and the client, and stamps the time. The remaining fields are
 * filled through setters before the row is written. Tenant and User are read-only views over
 * columns written through the id and userId, and equals and hashCode rest on the id alone.
 */
package com.tordanor.vrs3.core.ejb3.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

@javax.persistence.Entity
@Table(name = "TBL_AUDIT_TRAIL")
public class AuditTrail implements Serializable {
    private static final long serialVersionUID = 215612L;

    /**
     * Composite key, and the only value equals and hashCode compare, so it must not change while
     * the object sits in a hash-based set or map.
     */
    @EmbeddedId
    private AuditTrailId id;

    /**
     * Read-only relation over TID because insertable and updatable are false: setTenant changes
     * only the in-memory object, never the stored TID, which the constructor supplies through the
     * id instead.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "TID", insertable = false, updatable = false)
    private Tenant tenant;

    /**
     * Writable side of USER_ID; to change the stored actor set this value, because the user
     * relation below maps the same column read-only.
     */
    @Column(name = "USER_ID")
    private Long userId;

    /**
     * Lazy, read-only view of the same USER_ID column; setUserId does not touch this field, so it
     * keeps the previous User until the row is reloaded.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "USER_ID", insertable = false, updatable = false)
    private User user;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "EVENT_DATE")
    private Date eventDate;

    @Column(name = "EVENT_TYPE_CD")
    private String eventTypeCode;

    @Column(name = "EVENT_TARGET_ID")
    private Long eventTargetId;

    @Column(name = "EVENT_TARGET_CODE")
    private String eventTargetCode;

    @Column(name = "EVENT_TARGET_NAME")
    private String eventTargetName;

    @Column(name = "EVENT_DESC")
    private String eventDescription;

    @Column(name = "CLIENT_HOST")
    private String clientHost;

    @Column(name = "CLIENT_IP_ADDRESS")
    private String clientIPAddress;

    @Column(name = "CKSUM")
    private String checkSum;

    @Column(name = "REASON_COMMENT_TX")
    private String reasonCommentTx;

    /**
     * Detail payload carrying a lazy-fetch hint so the blob need not be read with the rest of the
     * row; the getter and setter hand over the array itself, not a copy, so changing it in place
     * changes the entity.
     */
    @Column(name = "EVENT_DETAILS_BLOB")
    @Basic(fetch = FetchType.LAZY)
    private byte eventDetails[];

    @Column(name = "DETAIL_CKSUM")
    private String detailsCheckSum;

    @Column(name = "ALT_ID")
    private Long altId;

    /**
     * Not persisted: it is false on every loaded row and keeps a value only for the life of this
     * object.
     */
    @Transient
    private boolean isDetailedAudit;


    public AuditTrail() {
    }

    public AuditTrail(AuditTrailId id) {
        this.id = id;
    }

    /**
     * Creates a new event for the given tenant, stamped with the current date; the id's sequence part is left unset.
     */
    public AuditTrail(int tid, String eventTypeCode, Long userId, String clientHost, String clientIPAddress) {
        this.id = new AuditTrailId(tid, null);
        this.eventTypeCode = eventTypeCode;
        this.userId = userId;
        this.clientHost = clientHost;
        this.clientIPAddress = clientIPAddress;
        // The time comes from the JVM clock when the object is built, not when the row is saved,
        // so any delay before persisting is not reflected.
        this.eventDate = new Date();
    }


    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // With a null id the result is 31 * 1 + 0 = 31; otherwise it is 31 plus the id's hash.
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires an exact class match, so an instance of a subclass never equals an AuditTrail.
        if (getClass() != obj.getClass())
            return false;
        AuditTrail other = (AuditTrail) obj;
        // Two objects that both have a null id compare equal, for example two fresh instances from
        // the no-argument constructor.
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        return true;
    }

    public AuditTrailId getId() {
        return id;
    }

    public void setId(AuditTrailId id) {
        this.id = id;
    }

    public Tenant getTenant() {
        return tenant;
    }

    public void setTenant(Tenant tenant) {
        this.tenant = tenant;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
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

    public String getClientHost() {
        return clientHost;
    }

    public void setClientHost(String clientHost) {
        this.clientHost = clientHost;
    }

    public String getClientIPAddress() {
        return clientIPAddress;
    }

    public void setClientIPAddress(String clientIPAddress) {
        this.clientIPAddress = clientIPAddress;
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

    public byte[] getEventDetails() {
        return eventDetails;
    }

    public void setEventDetails(byte[] eventDetails) {
        this.eventDetails = eventDetails;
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
