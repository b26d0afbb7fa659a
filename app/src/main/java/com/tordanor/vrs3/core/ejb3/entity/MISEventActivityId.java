/*
 * Composite primary key of an MIS event activity (TBL_MIS_EVENT_ACTIVITY): tenancy id and event id.
 */
package com.tordanor.vrs3.core.ejb3.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * Both parts are non-null and not updatable, and an activity is found by tenancy and event id
 * only.
 */
@Embeddable
public class MISEventActivityId implements Serializable {
	static final long serialVersionUID = 1L;

	@Column(name = "TID", nullable = false, updatable = false)
	private Integer tid;

	@Column(name = "EVENT_ID", nullable = false, updatable = false)
	private Long eventId;

	public MISEventActivityId() {
	}

	/**
	 * Takes tid before eventId and checks neither for null.
	 */
	public MISEventActivityId(Integer tid, Long eventId) {
		this.tid = tid;
		this.eventId = eventId;
	}

	public Integer getTid() {
		return tid;
	}

	public void setTid(Integer tid) {
		this.tid = tid;
	}

	public Long getEventId() {
		return eventId;
	}

	public void setEventId(Long eventId) {
		this.eventId = eventId;
	}

	/**
	 * Example: tid 2 and eventId 10 give 31 + 2 = 33, then 33 * 31 + 10 = 1033.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((tid == null) ? 0 : tid.hashCode());
		result = prime * result + ((eventId == null) ? 0 : eventId.hashCode());
		return result;
	}

	/**
	 * Requires an exact class match, then compares tid and eventId null-safely; these are the same
	 * parts hashCode uses.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		MISEventActivityId other = (MISEventActivityId) obj;
		if (tid == null) {
			if (other.tid != null)
				return false;
		} else if (!tid.equals(other.tid))
			return false;
		if (eventId == null) {
			if (other.eventId != null)
				return false;
		} else if (!eventId.equals(other.eventId))
			return false;
		return true;
	}

	/**
	 * Gives text such as tid=2, eventId=10.
	 */
	@Override
	public String toString() {
		return "tid=" + tid + ", " + "eventId=" + eventId;
	}
}
