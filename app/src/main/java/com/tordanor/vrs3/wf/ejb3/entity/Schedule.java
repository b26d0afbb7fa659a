/*
 * Maps TBL_WF_SCHEDULE: a schedule with its status code, its ScheduleDefinition and a set of
 * ScheduleEntityValue children, keyed by ScheduleId and extending Update. The ScheduleEntityValue
 * side owns the child relation (mappedBy "schedule"), and every persistence operation cascades to
 * the children. The definition is fetched eagerly with each schedule. lockedCount carries JPA
 * optimistic locking, and identity rests only on the embedded key.
 */
package com.tordanor.vrs3.wf.ejb3.entity;

import com.tordanor.vrs3.common.ejb3.entity.mappedsuper.Update;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Version;

@Entity
@Table(name = "TBL_WF_SCHEDULE")
public class Schedule extends Update {

    public static final long serialVersionUID = 1L;

    @EmbeddedId
    private ScheduleId id;

    /**
     * Because the child side owns the relation, adding to this set alone does not link a child;
     * each ScheduleEntityValue's schedule must also point here. CascadeType.ALL means persisting
     * or removing a Schedule does the same to its values. The set starts empty rather than null.
     */
    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.LAZY, mappedBy = "schedule")
    private Set<ScheduleEntityValue> scheduleEntityValues = new HashSet<ScheduleEntityValue>(0);

    @Column(name = "SCHEDULE_STATUS_CD")
    private Integer scheduleStatusCd;

    /**
     * EAGER loads the definition with every Schedule. Both join columns are read-only, so
     * assigning scheduleDefinition does not itself write TID or SCHEDULE_DEFINITION_ID.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumns({
            @JoinColumn(name = "TID", referencedColumnName = "TID", nullable = false, insertable = false, updatable = false),
            @JoinColumn(name = "SCHEDULE_DEFINITION_ID", referencedColumnName = "SCHEDULE_DEFINITION_ID", nullable = false, insertable = false, updatable = false) })
    private ScheduleDefinition scheduleDefinition;

    /**
     * The JPA provider increments this on each update and raises an optimistic lock failure when
     * the stored count no longer matches. setLockedCount should therefore normally be left to the
     * provider.
     */
    @Version
    protected Long lockedCount;

    /**
     * Default constructor;
     */
    public Schedule() {
    }

    public ScheduleId getId() {
        return id;
    }

    public void setId(ScheduleId id) {
        this.id = id;
    }

    /**
     * Replaces the collection reference itself; passing null makes getScheduleEntityValues return
     * null.
     */
    public void setScheduleEntityValues(Set<ScheduleEntityValue> scheduleEntityValues) {
        this.scheduleEntityValues = scheduleEntityValues;
    }

    public Set<ScheduleEntityValue> getScheduleEntityValues() {
        return this.scheduleEntityValues;
    }

    public Integer getScheduleStatusCd() {
        return scheduleStatusCd;
    }

    public void setScheduleStatusCd(Integer scheduleStatusCd) {
        this.scheduleStatusCd = scheduleStatusCd;
    }

    public ScheduleDefinition getScheduleDefinition() {
        return scheduleDefinition;
    }

    public void setScheduleDefinition(ScheduleDefinition scheduleDefinition) {
        this.scheduleDefinition = scheduleDefinition;
    }

    public Long getLockedCount() {
        return lockedCount;
    }

    public void setLockedCount(Long lockedCount) {
        this.lockedCount = lockedCount;
    }

    public static String getTable() {
        return "TBL_WF_SCHEDULE";
    }

    /**
     * Schedules whose id is still null all hash to 0 and compare equal, so only one fits in a
     * HashSet.
     */
    @Override
    public int hashCode() {
        return (id == null) ? 0 : id.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Schedule other = (Schedule) obj;
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        return true;
    }
}
