/*
 * Maps one row of TBL_ENTITY as a JPA entity keyed by a composite EntityId. A row holds a name and
 * code, yes/no options, notes, a release tag, synchronisation status fields and audit settings. It
 * links read-only to a Dst through the TID and ENTITY_DST_ID columns. Yes/no options are stored in
 * Integer columns and exposed as Boolean, with EntityUtil converting each way on every get and
 * set. Locking fields come from the UpdateLockCount superclass, and equality and hashing use the
 * id alone.
 */
package com.tordanor.vrs3.core.ejb3.entity;

import com.tordanor.vrs3.common.ejb3.entity.mappedsuper.UpdateLockCount;
import com.tordanor.vrs3.common.ejb3.utility.EntityUtil;
import com.tordanor.vrs3.dgs.ejb3.entity.Dst;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@javax.persistence.Entity
@Table(name = "TBL_ENTITY")
@NamedQueries({
	@NamedQuery(name = "List.findDefaultEntityRowId",
			query = "SELECT MIN(r.id.entityRowId) FROM EntityRow r WHERE r.id.tid = :tid"
					+ " AND r.id.entityId = :entityId"),
	@NamedQuery(name = "Long.findEntityRowsCountOnPrimaryEntityFg",
			query = "SELECT COUNT(r) FROM EntityRow r, Entity e WHERE r.id.tid = :tid AND e.id.tid = r.id.tid"
					+ " AND e.id.entityId = r.id.entityId AND e.primaryEntityFg = :primaryEntityFlag")
})
public class Entity extends UpdateLockCount {

    private static final long serialVersionUID = 1L;

    /***************************************************************************
    CONSTRUCTORS
    ***************************************************************************/

    public Entity() {

    }

    /**
     * Sets only the key; every other column stays null until set, and each Boolean getter then
     * returns whatever EntityUtil.getBoolean gives for null.
     */
    public Entity(EntityId id) {
        this.id = id;
    }

    /***************************************************************************
    ATTRIBUTES
    ***************************************************************************/

    @EmbeddedId
    private EntityId id;

    /**
     * Lazy, read-only link to Dst over two columns: TID matches the Dst's TID and ENTITY_DST_ID
     * matches its DST_ID. Both are non-insertable and non-updatable, so this relation never writes
     * either column.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
        @JoinColumn(name = "TID", referencedColumnName = "TID", nullable = false, insertable = false, updatable = false),
        @JoinColumn(name = "ENTITY_DST_ID", referencedColumnName = "DST_ID", nullable = false, insertable = false, updatable = false)
    })
    private Dst entityDst;

    @Column(name = "ENTITY_NM")
    private String entityNm;

    @Column(name = "ENTITY_CODE_CD")
    private String entityCodeCd;

    /**
     * Integer flag column, read and written either through the Boolean accessors or, without
     * conversion, through the Int accessors.
     */
    @Column(name = "PRIMARY_ENTITY_FG")
    private Integer primaryEntityFg;

    /**
     * Stored as Integer and exposed only as Boolean through EntityUtil, like the other Fg columns
     * except primaryEntityFg.
     */
    @Column(name = "ALLOW_ROW_LEVEL_SECURITY_FG")
    private Integer allowRowLevelSecurityFg;

    @Column(name = "SELECTION_METHOD_NM")
    private String selectionMethodNm;

    @Column(name = "VALUES_TO_BE_TYPED_IN_FG")
    private Integer valuesToBeTypedInFg;

    @Column(name = "EDIT_SCREEN_TYPE")
    private String editScreenType;

    @Column(name = "NOTES_TX")
    private String notesTx;

    @Column(name = "RELEASE_TAG_NM")
    private String releaseTagNm;

    @Column(name = "SYNC_STATUS")
    private String syncStatus;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "LAST_SYNC_DATE")
    private Date lastSyncDate;

    @Column(name = "SYNC_MESSAGE")
    private String syncMessage;

    @Column(name = "SYNC_REQUEST_ID")
    private BigDecimal syncRequestId;

    /**
     * A plain numeric column, not a relation: unlike entityDst, no Dst object is loaded for it.
     */
    @Column(name = "ENTITY_FILT_DST_ID")
    private Long entityFiltDstId;

    @Column(name = "AUDIT_COMMENTS_CD")
    private String auditCommentsCd;

    @Column(name = "AUDIT_DETAILS_FG")
    private Integer auditDetailsFg;


    /***************************************************************************
    GETTERS/SETTERS
    ***************************************************************************/

    public EntityId getId() {
        return id;
    }

    public void setId(EntityId id) {
        this.id = id;
    }

    public String getEntityNm() {
        return entityNm;
    }

    public void setEntityNm(String entityNm) {
        this.entityNm = entityNm;
    }

    public String getEntityCodeCd() {
        return entityCodeCd;
    }

    public void setEntityCodeCd(String entityCodeCd) {
        this.entityCodeCd = entityCodeCd;
    }

    /**
     * Converts the stored Integer through EntityUtil on every call; what a null or unexpected
     * number maps to is decided there.
     */
    public Boolean getPrimaryEntityFg() {
        return EntityUtil.getBoolean(primaryEntityFg);
    }

    /**
     * Returns the raw column value, bypassing EntityUtil, so a caller can read or copy the stored
     * number exactly.
     */
    public Integer getPrimaryEntityFgInt() {
        return primaryEntityFg;
    }


    public void setPrimaryEntityFgInt(Integer primaryEntityFg) {
        this.primaryEntityFg = primaryEntityFg;
    }

    /**
     * Stores EntityUtil's Integer form of the Boolean, so reading it back through
     * getPrimaryEntityFg applies the reverse conversion.
     */
    public void setPrimaryEntityFg(Boolean primaryEntityFg) {
        this.primaryEntityFg = EntityUtil.getInteger(primaryEntityFg);
    }


    public Boolean getAllowRowLevelSecurityFg() {
        return EntityUtil.getBoolean(allowRowLevelSecurityFg);
    }

    public void setAllowRowLevelSecurityFg(Boolean allowRowLevelSecurityFg) {
        this.allowRowLevelSecurityFg = EntityUtil.getInteger(allowRowLevelSecurityFg);
    }

    public String getSelectionMethodNm() {
        return selectionMethodNm;
    }

    public void setSelectionMethodNm(String selectionMethodNm) {
        this.selectionMethodNm = selectionMethodNm;
    }

    public Boolean getValuesToBeTypedInFg() {
        return EntityUtil.getBoolean(valuesToBeTypedInFg);
    }

    public void setValuesToBeTypedInFg(Boolean valuesToBeTypedInFg) {
        this.valuesToBeTypedInFg = EntityUtil.getInteger(valuesToBeTypedInFg);
    }

    public String getEditScreenType() {
        return editScreenType;
    }

    public void setEditScreenType(String editScreenType) {
        this.editScreenType = editScreenType;
    }

    public String getNotesTx() {
        return notesTx;
    }

    public void setNotesTx(String notesTx) {
        this.notesTx = notesTx;
    }

    public String getReleaseTagNm() {
        return releaseTagNm;
    }

    public void setReleaseTagNm(String releaseTagNm) {
        this.releaseTagNm = releaseTagNm;
    }

    public String getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(String syncStatus) {
        this.syncStatus = syncStatus;
    }

    public Date getLastSyncDate() {
        return lastSyncDate;
    }

    public void setLastSyncDate(Date lastSyncDate) {
        this.lastSyncDate = lastSyncDate;
    }

    public String getSyncMessage() {
        return syncMessage;
    }

    public void setSyncMessage(String syncMessage) {
        this.syncMessage = syncMessage;
    }

    public BigDecimal getSyncRequestId() {
        return syncRequestId;
    }

    public void setSyncRequestId(BigDecimal syncRequestId) {
        this.syncRequestId = syncRequestId;
    }

    public Long getEntityFiltDstId() {
        return entityFiltDstId;
    }

    public void setEntityFiltDstId(Long entityFiltDstId) {
        this.entityFiltDstId = entityFiltDstId;
    }

    public String getAuditCommentsCd() {
        return auditCommentsCd;
    }

    public void setAuditCommentsCd(String auditCommentsCd) {
        this.auditCommentsCd = auditCommentsCd;
    }

    /**
     * Same conversion as the other flags; a caller comparing the result should allow for whatever
     * EntityUtil returns for a null column.
     */
    public Boolean getAuditDetailsFg() {
        return EntityUtil.getBoolean(auditDetailsFg);
    }

    public void setAuditDetailsFg(Boolean auditDetailsFg) {
        this.auditDetailsFg = EntityUtil.getInteger(auditDetailsFg);
    }


    /**
     * Replaces only the in-memory object; the join columns are neither insertable nor updatable,
     * so the stored TID and ENTITY_DST_ID stay unchanged.
     */
    public void setEntityDst(Dst entityDst) {
       this.entityDst = entityDst;
    }

    public Dst getEntityDst() {
       return entityDst;
    }


    /***************************************************************************
    METHODS
    ***************************************************************************/


    public static String getTable() {
        // Hard-coded copy of the @Table name; change both together, or code using this string will
        // address a different table from the one the mapping uses.
        return "TBL_ENTITY";
    }

    /***************************************************************************
    STANDARD METHODS
    ***************************************************************************/

    @Override
    public int hashCode() {
        // Returns 0 with no id, otherwise the id's hash; changing the id while the object is in a
        // hash set or map leaves it under the old hash.
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Exact class match, so a subclass instance never equals an Entity.
        if (getClass() != obj.getClass()) {
            return false;
        }
        Entity other = (Entity) obj;
        // Two instances with null ids compare equal, for example two objects from the no-argument
        // constructor.
        if (id == null) {
            if (other.id != null) {
                return false;
            }
        } else if (!id.equals(other.id)) {
            return false;
        }
        return true;
    }

}
