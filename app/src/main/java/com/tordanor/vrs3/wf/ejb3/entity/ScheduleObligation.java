/*
 * JPA entity for one row of TBL_WF_SCHEDULE_OBLIGATION, which links a Schedule and an Obligation
 * and carries that pairing's report instance, required-by and actual delivery timestamps, status
 * code and progress text. The key is the embedded ScheduleObligationId. Both associations read
 * their join columns from that same key, so only the id ever writes TID, SCHEDULE_ID and
 * OBLIGATION_ID. Equality and hashing use only the id, so two instances with the same key count as
 * the same row whatever their other fields hold.
 */
package com.tordanor.vrs3.wf.ejb3.entity;

import com.tordanor.vrs3.common.ejb3.entity.mappedsuper.UpdateLockCount;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * The persistent class for the TBL_WF_SCHEDULE_OBLIGATION database table.
 * 
 */
@Entity
@Table(name = "TBL_WF_SCHEDULE_OBLIGATION")
@NamedQueries({
    @NamedQuery(name = "deleteScheduleObligationByObligationId",
        query = "DELETE FROM ScheduleObligation so WHERE so.id.tid = :tid AND so.id.obligationId = :obligationId"),
    @NamedQuery(name = "List.findAllScheduleObligationByObligationIdAndStatusNotClosedCancelled",
        query = "SELECT so FROM ScheduleObligation so JOIN so.schedule s WHERE so.id.tid = :tid AND so.id.obligationId = :obligationId "
            + "AND s.scheduleStatusCd <> :scheduleStatusCd AND s.scheduleStatusCd <> :scheduleStatusCd2")
})
@SuppressWarnings({ "squid:S1948" })
public class ScheduleObligation extends UpdateLockCount {
	public static final long serialVersionUID = 1L;

	// Holds TID, SCHEDULE_ID and OBLIGATION_ID. This is the only field whose values are inserted
	// into those columns, so to move the row to another schedule or obligation you change the id,
	// not the association.
	@EmbeddedId
	private ScheduleObligationId id;

	// Loaded eagerly through TID and SCHEDULE_ID. Both join columns are insertable = false and
	// updatable = false, so setSchedule changes only the in-memory reference, and a reference that
	// disagrees with the id is never written back.
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumns({
			@JoinColumn(name = "TID", referencedColumnName = "TID", insertable = false, updatable = false),
			@JoinColumn(name = "SCHEDULE_ID", referencedColumnName = "SCHEDULE_ID", insertable = false, updatable = false) })
	private Schedule schedule;

	// Shares the TID column with the schedule join and the id. It is read-only in the same way, so
	// setObligation does not change OBLIGATION_ID.
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumns({
			@JoinColumn(name = "TID", referencedColumnName = "TID", insertable = false, updatable = false),
			@JoinColumn(name = "OBLIGATION_ID", referencedColumnName = "OBLIGATION_ID", insertable = false, updatable = false) })
	private Obligation obligation;

	@Column(name = "REPORT_INSTANCE_ID")
	private Integer reportInstanceId;

	// TIMESTAMP keeps the time of day as well as the date. The same holds for actualDelDate.
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "REQUIRED_BY_DT")
	private Date requiredByDate;

	// This is a wrapper type, so a NULL column comes back as null rather than 0. Callers must
	// check before unboxing.
	@Column(name = "OBLIGATION_STATUS_CD")
	private Integer obligationStatusCd;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "ACTUAL_DEL_DT")
	private Date actualDelDate;

	@Column(name = "TASK_PROGRESS_UN")
	private String taskProgressUn;


	/**
	 * Instantiates a new schedule obligation.
	 */
	public ScheduleObligation() {
		super();
	}

	/**
	 * Instantiates a new schedule obligation with ScheduleObligationId.
	 *
	 * @param id the id
	 */
	public ScheduleObligation(ScheduleObligationId id) {
		super();
		// Only the key is set here. Schedule and obligation stay null until the entity is loaded
		// or they are set by hand.
		this.id = id;
	}

	/**
	 * Gets the id.
	 *
	 * @return the id
	 */
	public ScheduleObligationId getId() {
		return this.id;
	}

	/**
	 * Sets the id.
	 *
	 * @param id the new id
	 */
	public void setId(ScheduleObligationId id) {
		this.id = id;
	}

	/**
	 * Gets the schedule.
	 *
	 * @return the schedule
	 */
	public Schedule getSchedule() {
		return this.schedule;
	}

	/**
	 * Sets the schedule.
	 *
	 * @param schedule the new schedule
	 */
	public void setSchedule(Schedule schedule) {
		this.schedule = schedule;
	}

	/**
	 * Gets the obligation.
	 *
	 * @return the obligation
	 */
	public Obligation getObligation() {
		return this.obligation;
	}

	/**
	 * Sets the obligation.
	 *
	 * @param obligation the new obligation
	 */
	public void setObligation(Obligation obligation) {
		this.obligation = obligation;
	}

	/**
	 * Gets the report instance id.
	 *
	 * @return the report instance id
	 */
	public Integer getReportInstanceId() {
		return reportInstanceId;
	}

	/**
	 * Sets the report instance id.
	 *
	 * @param reportInstanceId the new report instance id
	 */
	public void setReportInstanceId(Integer reportInstanceId) {
		this.reportInstanceId = reportInstanceId;
	}

	/**
	 * Gets the required by date.
	 *
	 * @return the required by date
	 */
	public Date getRequiredByDate() {
		return requiredByDate;
	}

	/**
	 * Sets the required by date.
	 *
	 * @param requiredByDate the new required by date
	 */
	public void setRequiredByDate(Date requiredByDate) {
		this.requiredByDate = requiredByDate;
	}

	/**
	 * Gets the obligation status cd.
	 *
	 * @return the obligation status cd
	 */
	public Integer getObligationStatusCd() {
		return obligationStatusCd;
	}

	/**
	 * Sets the obligation status cd.
	 *
	 * @param obligationStatusCd the new obligation status cd
	 */
	public void setObligationStatusCd(Integer obligationStatusCd) {
		this.obligationStatusCd = obligationStatusCd;
	}

	/**
	 * Gets the actual del date.
	 *
	 * @return the actual del date
	 */
	public Date getActualDelDate() {
		return actualDelDate;
	}

	/**
	 * Sets the actual del date.
	 *
	 * @param actualDelDate the new actual del date
	 */
	public void setActualDelDate(Date actualDelDate) {
		this.actualDelDate = actualDelDate;
	}

	/**
	 * Gets the task progress un.
	 *
	 * @return the task progress un
	 */
	public String getTaskProgressUn() {
		return taskProgressUn;
	}

	/**
	 * Sets the task progress un.
	 *
	 * @param taskProgressUn the new task progress un
	 */
	public void setTaskProgressUn(String taskProgressUn) {
		this.taskProgressUn = taskProgressUn;
	}

	public static String getTable() {
		// Repeats the @Table name as a literal. If the table is renamed, this and the annotation
		// must change together.
		return "TBL_WF_SCHEDULE_OBLIGATION";
	}

	@Override
	public int hashCode() {
		// The hash is taken from the id alone, and a null id gives 0. Changing the id while the
		// instance sits in a HashSet or HashMap strands it under its old bucket.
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
		// Uses an exact class match, so an instance of any subclass is never equal to a plain
		// ScheduleObligation, even with the same id.
		if (getClass() != obj.getClass()) {
			return false;
		}
		ScheduleObligation other = (ScheduleObligation) obj;
		// Two instances whose ids are both null count as equal. For example, two new objects made
		// with the no-arg constructor compare true.
		if (id == null) {
			return other.id == null;
		} else {
			return id.equals(other.id);
		}
	}


}
