/*
 * Maps one row of TBL_WF_SCHEDULE_DEF_PERMISSION, the permission a role has on a schedule
 * definition, keyed by ScheduleDefinitionPermissionId; both links are read-only and joined on the
 * key columns.
 */
package com.tordanor.vrs3.wf.ejb3.entity;

import com.tordanor.vrs3.core.ejb3.entity.Role;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * Identity rests on the key alone. The permission value and the links are not compared. There is
 * no constructor that takes a key, so create the object with the default constructor and then call
 * setId.
 */
@Entity
@Table(name = "TBL_WF_SCHEDULE_DEF_PERMISSION")
public class ScheduleDefinitionPermission implements Serializable {
    public static final long serialVersionUID = 1L;

    @EmbeddedId
    private ScheduleDefinitionPermissionId id;

    /**
     * The link is read-only and loaded lazily. Its TID and SCHEDULE_DEFINITION_ID come from the
     * key.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
        @JoinColumn(name = "TID", referencedColumnName = "TID", insertable = false, updatable = false),
        @JoinColumn(name = "SCHEDULE_DEFINITION_ID", referencedColumnName = "SCHEDULE_DEFINITION_ID", insertable = false, updatable = false) })
    private ScheduleDefinition scheduleDefinition;

    /**
     * The Role join reuses TID and ROLE_ID from the key, so it reaches only roles of the same
     * tenancy. Because it is insertable=false and updatable=false, it never writes those columns.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
        @JoinColumn(name = "TID", referencedColumnName = "TID", insertable = false, updatable = false),
        @JoinColumn(name = "ROLE_ID", referencedColumnName = "ROLE_ID", insertable = false, updatable = false) })
    private Role role;

    /**
     * This is the only writable column outside the key. It is stored as an Integer, which may be
     * null.
     */
    @Column(name = "SCHEDULE_DEF_PERMISSION")
    private Integer scheduleDefPermission;

    public ScheduleDefinitionPermission() {
    }

    public ScheduleDefinitionPermissionId getId() {
        return id;
    }

    public void setId(ScheduleDefinitionPermissionId id) {
        this.id = id;
    }

    public ScheduleDefinition getScheduleDefinition() {
        return scheduleDefinition;
    }

    /**
     * Changes only the reference. The stored SCHEDULE_DEFINITION_ID still follows the key.
     */
    public void setScheduleDefinition(ScheduleDefinition scheduleDefinition) {
        this.scheduleDefinition = scheduleDefinition;
    }

    public Role getRole() {
        return role;
    }

    /**
     * Changes only the reference. To point the row at another role, change the key's roleId before
     * insert.
     */
    public void setRole(Role role) {
        this.role = role;
    }

    public Integer getScheduleDefPermission() {
        return scheduleDefPermission;
    }

    public void setScheduleDefPermission(Integer scheduleDefPermission) {
        this.scheduleDefPermission = scheduleDefPermission;
    }

    @Override
    public int hashCode() {
        // Keyless instances hash to 0, consistent with equals.
        return (id == null) ? 0 : id.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // A subclass instance never equals this class.
        if (obj == null || getClass() != obj.getClass())
            return false;
        ScheduleDefinitionPermission other = (ScheduleDefinitionPermission) obj;
        // A null key matches only a null key.
        return (id == null) ? other.id == null : id.equals(other.id);
    }
}
