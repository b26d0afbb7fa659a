/*
 * Embeddable composite primary key for TBL_WF_SCHEDULE_OBLIGATION, made of TID, SCHEDULE_ID and
 * OBLIGATION_ID. It gives value equality over all three fields so that two key objects for the
 * same row match, and it is Serializable as JPA requires of embedded ids.
 */
package com.tordanor.vrs3.wf.ejb3.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * The primary key class for the TBL_WF_SCHEDULE_OBLIGATION database table.
 * 
 */
@Embeddable
@SuppressWarnings({ "squid:S1948" })
public class ScheduleObligationId implements Serializable {
	private static final long serialVersionUID = 1L;
	// All three columns are nullable = false and updatable = false. Setting a new value after
	// insert never reaches an UPDATE statement, and a null here cannot be stored.
	@Column(name = "TID", nullable = false, updatable = false)
	private Integer tid;

	@Column(name = "SCHEDULE_ID", nullable = false, updatable = false)
	private Long scheduleId;

	@Column(name = "OBLIGATION_ID", nullable = false, updatable = false)
	private Long obligationId;

	// The no-arg constructor lets JPA build the key before filling its fields.
	public ScheduleObligationId() {
		super();
	}

	/**
	 * Instantiates a new schedule obligation id.
	 *
	 * @param tid the tid
	 * @param scheduleId the schedule id
	 * @param obligationId the obligation id
	 */
	public ScheduleObligationId(Integer tid, Long scheduleId, Long obligationId) {
		super();
		this.tid = tid;
		this.scheduleId = scheduleId;
		this.obligationId = obligationId;
	}

	/**
	 * Gets the tid.
	 *
	 * @return the tid
	 */
	public Integer getTid() {
		return tid;
	}

	/**
	 * Sets the tid.
	 *
	 * @param tid the new tid
	 */
	public void setTid(Integer tid) {
		this.tid = tid;
	}

	/**
	 * Gets the schedule id.
	 *
	 * @return the schedule id
	 */
	public Long getScheduleId() {
		return scheduleId;
	}

	/**
	 * Sets the schedule id.
	 *
	 * @param scheduleId the new schedule id
	 */
	public void setScheduleId(Long scheduleId) {
		this.scheduleId = scheduleId;
	}

	/**
	 * Gets the obligation id.
	 *
	 * @return the obligation id
	 */
	public Long getObligationId() {
		return obligationId;
	}

	/**
	 * Sets the obligation id.
	 *
	 * @param obligationId the new obligation id
	 */
	public void setObligationId(Long obligationId) {
		this.obligationId = obligationId;
	}

	@Override
	public int hashCode() {
		// Folds obligationId, then scheduleId, then tid with factor 31, counting a null as 0. With
		// all three null: 31, then 961, then 29791.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((obligationId == null) ? 0 : obligationId.hashCode());
		result = prime * result + ((scheduleId == null) ? 0 : scheduleId.hashCode());
		result = prime * result + ((tid == null) ? 0 : tid.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final ScheduleObligationId other = (ScheduleObligationId) obj;
		// Compares field by field. A null field matches only a null field, so a partly filled key
		// never equals a complete one.
		if (obligationId == null) {
			if (other.obligationId != null) {
				return false;
			}
		} else if (!obligationId.equals(other.obligationId)) {
			return false;
		}
		if (scheduleId == null) {
			if (other.scheduleId != null) {
				return false;
			}
		} else if (!scheduleId.equals(other.scheduleId)) {
			return false;
		}
		if (tid == null) {
			if (other.tid != null) {
				return false;
			}
		} else if (!tid.equals(other.tid)) {
			return false;
		}
		return true;
	}

}
