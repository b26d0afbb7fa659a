/*
 * Maps a row of TBL_MIS_EVENT_ACTIVITY: one workflow item of a schedule for management
 * information, with the days it was allowed (business and calendar) and the days it took.
 */
package com.tordanor.vrs3.core.ejb3.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * A plain Serializable row with no equals or hashCode override, so instances compare by identity.
 * The key is the tenancy and event id.
 */
@javax.persistence.Entity
@Table(name = "TBL_MIS_EVENT_ACTIVITY")
public class MISEventActivity implements Serializable {
	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private MISEventActivityId id;

	/**
	 * None of the text columns has a length or null rule in the mapping, and their values are not
	 * checked here.
	 */
	@Column(name = "EVENT_TYPE")
	private String eventType;

	@Column(name = "ITEM_NAME")
	private String itemName;

	@Column(name = "ITEM_GROUP")
	private String itemGroup;

	/**
	 * A single text column: anything it holds is kept as one string and is not split by this
	 * class.
	 */
	@Column(name = "ITEM_ENTITIES")
	private String itemEntities;

	@Column(name = "SCHEDULE_NAME")
	private String scheduleName;

	/**
	 * TIMESTAMP keeps the time of day as well as the date. The getter returns the stored Date
	 * object itself, so changing the returned value changes this entity's field.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "SCHEDULE_DATE")
	private Date scheduleDate;

	/**
	 * The four day counts are boxed Longs and may be null. Unboxing a null one, for example when
	 * comparing days completed with days required, throws NullPointerException.
	 */
	@Column(name = "BUSINESS_DAY_REQUIRED")
	private Long businessDayRequired;

	@Column(name = "CALENDAR_DAY_REQUIRED")
	private Long calendarDayRequired;

	@Column(name = "BUSINESS_DAY_COMPLETED")
	private Long businessDayCompleted;

	@Column(name = "CALENDAR_DAY_COMPLETED")
	private Long calendarDayCompleted;

	/**
	 * Also a full timestamp, and it is handed out and taken in by reference in the same way as
	 * scheduleDate.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "COMPLETION_DATE")
	private Date completionDate;

	public MISEventActivity() {
	}

	/**
	 * Sets only the key; every other column stays null until its setter is called.
	 */
	public MISEventActivity(MISEventActivityId id) {
		this.id = id;
	}

	public MISEventActivityId getId() {
		return id;
	}

	public void setId(MISEventActivityId id) {
		this.id = id;
	}

	public String getEventType() {
		return eventType;
	}

	public void setEventType(String eventType) {
		this.eventType = eventType;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public String getItemGroup() {
		return itemGroup;
	}

	public void setItemGroup(String itemGroup) {
		this.itemGroup = itemGroup;
	}

	public String getItemEntities() {
		return itemEntities;
	}

	public void setItemEntities(String itemEntities) {
		this.itemEntities = itemEntities;
	}

	public String getScheduleName() {
		return scheduleName;
	}

	public void setScheduleName(String scheduleName) {
		this.scheduleName = scheduleName;
	}

	public Date getScheduleDate() {
		return scheduleDate;
	}

	public void setScheduleDate(Date scheduleDate) {
		this.scheduleDate = scheduleDate;
	}

	public Long getBusinessDayRequired() {
		return businessDayRequired;
	}

	public void setBusinessDayRequired(Long businessDayRequired) {
		this.businessDayRequired = businessDayRequired;
	}

	public Long getCalendarDayRequired() {
		return calendarDayRequired;
	}

	public void setCalendarDayRequired(Long calendarDayRequired) {
		this.calendarDayRequired = calendarDayRequired;
	}

	public Long getBusinessDayCompleted() {
		return businessDayCompleted;
	}

	public void setBusinessDayCompleted(Long businessDayCompleted) {
		this.businessDayCompleted = businessDayCompleted;
	}

	public Long getCalendarDayCompleted() {
		return calendarDayCompleted;
	}

	public void setCalendarDayCompleted(Long calendarDayCompleted) {
		this.calendarDayCompleted = calendarDayCompleted;
	}

	public Date getCompletionDate() {
		return completionDate;
	}

	public void setCompletionDate(Date completionDate) {
		this.completionDate = completionDate;
	}
}
