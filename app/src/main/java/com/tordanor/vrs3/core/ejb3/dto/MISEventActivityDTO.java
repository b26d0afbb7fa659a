/*
 * Carries one MIS event activity: the kind of event, the item, group and entities it concerns, the
 * schedule it belongs to, and business and calendar day counts for when it was required and when
 * it was completed, plus schedule and completion dates. It is a plain holder; nothing here
 * computes the day counts or checks them against each other.
 */
package com.tordanor.vrs3.core.ejb3.dto;

import com.tordanor.vrs3.common.ejb3.dto.VRSBaseDTO;

import java.util.Date;

/**
 * Data Transfer Object for a MIS Event Activity.
 */
public class MISEventActivityDTO extends VRSBaseDTO {

    private static final long serialVersionUID = -6348311995468617122L;

    private String eventType;
    private String itemName;
    private String itemGroup;
    private String itemEntities;
    private String scheduleName;
    /**
     * The four day counts are boxed Longs, so each can be null on its own, and nothing here keeps
     * a completed count consistent with its required counterpart.
     */
    private Long businessDayRequired;
    private Long calendarDayRequired;
    private Long businessDayCompleted;
    private Long calendarDayCompleted;
    private Long eventId;
    private Date completionDate;
    /**
     * Both dates are stored and returned by reference; java.util.Date is mutable, so a caller
     * changing a returned Date changes this DTO too.
     */
    private Date scheduleDate;

    public MISEventActivityDTO(int tid) {
        // The only constructor requires a tid and boxes it with Integer.valueOf for the base
        // class; the class declares no no-argument constructor.
        super(Integer.valueOf(tid));
    }

    public String getEventType() {
        return this.eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getItemName() {
        return this.itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemGroup() {
        return this.itemGroup;
    }

    public void setItemGroup(String itemGroup) {
        this.itemGroup = itemGroup;
    }

    public String getItemEntities() {
        return this.itemEntities;
    }

    public void setItemEntities(String itemEntities) {
        this.itemEntities = itemEntities;
    }

    public String getScheduleName() {
        return this.scheduleName;
    }

    public void setScheduleName(String scheduleName) {
        this.scheduleName = scheduleName;
    }

    public Long getBusinessDayRequired() {
        return this.businessDayRequired;
    }

    public void setBusinessDayRequired(Long businessDayRequired) {
        this.businessDayRequired = businessDayRequired;
    }

    public Long getCalendarDayRequired() {
        return this.calendarDayRequired;
    }

    public void setCalendarDayRequired(Long calendarDayRequired) {
        this.calendarDayRequired = calendarDayRequired;
    }

    public Long getBusinessDayCompleted() {
        return this.businessDayCompleted;
    }

    public void setBusinessDayCompleted(Long businessDayCompleted) {
        this.businessDayCompleted = businessDayCompleted;
    }

    public Long getCalendarDayCompleted() {
        return this.calendarDayCompleted;
    }

    public void setCalendarDayCompleted(Long calendarDayCompleted) {
        this.calendarDayCompleted = calendarDayCompleted;
    }

    public Long getEventId() {
        return this.eventId;
    }

    public void setEventId(Long eventId) {
        this.eventId = eventId;
    }

    public Date getCompletionDate() {
        return this.completionDate;
    }

    public void setCompletionDate(Date completionDate) {
        this.completionDate = completionDate;
    }

    public Date getScheduleDate() {
        return this.scheduleDate;
    }

    public void setScheduleDate(Date scheduleDate) {
        this.scheduleDate = scheduleDate;
    }
}
