/*
 * Maps one row of TBL_AUDIT_TRAIL_STG as a JPA entity with the same event columns as the audit
 * trail row, keyed by its own composite AuditTrailStageId. It adds a version attribute, so the
 * persistence provider applies optimistic locking to updates of these rows. The short constructor
 * sets the tenant part of the id, the actor and the client, and stamps the time. Setters fill the
 * rest. Tenant and User are read-only views over columns written elsewhere, and equality uses the
 * id alone, ignoring the version.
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
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;
import javax.persistence.Version;

@javax.persistence.Entity
@Table(name = "TBL_AUDIT_TRAIL_STG")
@NamedQueries({
	@NamedQuery(name = "AuditTrailStage.findAuditTrailStageCount",
			query = "SELECT COUNT(a) FROM AuditTrailStage a"),
	@NamedQuery(name = "AuditTrailStage.findAuditTrailStage",
			query = "SELECT a FROM AuditTrailStage a ORDER BY a.id.auditSequenceId"),
	@NamedQuery(name = "AuditTrailStage.deleteAuditTrailStageBetweenSequenceIds",
			query = "DELETE FROM AuditTrailStage a WHERE a.id.auditSequenceId BETWEEN :minimumSequenceId"
					+ " AND :maximumSequenceId")
})
public class AuditTrailStage implements Serializable {
    private static final long serialVersionUID = 481618L;

    /**
     * Composite key and the sole input to equals and hashCode; changing it while the object is in
     * a hash-based collection leaves it filed under the old hash.
     */
    @EmbeddedId
    private AuditTrailStageId id;

    /**
     * Read-only over TID, since insertable and updatable are false, so setTenant never changes the
     * stored tenant; the constructor puts the tid into the id instead.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "TID", insertable = false, updatable = false)
    private Tenant tenant;

    /**
     * Writable side of USER_ID; the user relation below shares this column read-only, so the
     * stored actor changes only through this field.
     */
    @Column(name = "USER_ID")
    private Long userId;

    /**
     * Lazy, read-only view of USER_ID; setUserId does not refresh it, so it can disagree with
     * userId until the row is reloaded.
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
     * Blob with a lazy-fetch hint; the accessors pass the array itself, so edits to the returned
     * array change this entity.
     */
    @Column(name = "EVENT_DETAILS_BLOB")
    @Basic(fetch = FetchType.LAZY)
    private byte eventDetails[];

    @Column(name = "DETAIL_CKSUM")
    private String detailsCheckSum;

    @Column(name = "ALT_ID")
    private Long altId;

    /**
     * Version attribute: the provider compares it with the stored value on each update and
     * increments it. An update from an object holding a stale count fails with an optimistic-lock
     * error instead of overwriting the newer row.
     */
    @Version
    private Long lockCount;

    /**
     * Transient, so it is false after every load and is never written.
     */
    @Transient
    private boolean isDetailedAudit;

    public AuditTrailStage() {
    }

    public AuditTrailStage(AuditTrailStageId id) {
        this.id = id;
    }

    /**
     * Creates a new event for the given tenant, stamped with the current date; the id's sequence part is left unset.
     */
    public AuditTrailStage(int tid, String eventTypeCode, Long userId, String clientHost, String clientIPAddress) {
        this.id = new AuditTrailStageId(tid, null);
        this.eventTypeCode = eventTypeCode;
        this.userId = userId;
        this.clientHost = clientHost;
        this.clientIPAddress = clientIPAddress;
        // Stamped at construction from the JVM clock, not at insert time.
        this.eventDate = new Date();
    }


    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // A null id gives 31 * 1 + 0 = 31; otherwise the result is 31 plus the id's hash.
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class match: subclass instances are never equal to this class.
        if (getClass() != obj.getClass())
            return false;
        AuditTrailStage other = (AuditTrailStage) obj;
        // Two instances whose ids are both null are equal, such as two objects made by the
        // no-argument constructor.
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        return true;
    }

    public AuditTrailStageId getId() {
        return id;
    }

    public void setId(AuditTrailStageId id) {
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

    /**
     * Null on a new object until the provider first persists it; afterwards it holds the version
     * last read or written.
     */
    public Long getLockCount() {
        return lockCount;
    }

    /**
     * Setting a value different from the stored one makes the next update fail the version check.
     */
    public void setLockCount(Long lockCount) {
        this.lockCount = lockCount;
    }
}
