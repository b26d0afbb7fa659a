/*
 * Holds one user's preference settings in three groups: general preferences with a main primary
 * entity, task notification and email scheduling options, and dashboard and startup choices. Every
 * value except the dashboard layout is plain text; intervals, times and day lists are stored
 * exactly as given and never parsed, so their format is set by whoever writes and reads them. Each
 * setter simply replaces the field, and unset fields stay null.
 */
package com.tordanor.vrs.core.biz.data;

import com.tordanor.vrs.common.util.SuperData;
import com.tordanor.vrs.wf.util.ProcessControlLayoutState;

public class UserPreferencesData extends SuperData {
	/**
	 * An explicit serialVersionUID means serialization does not compute one from the class shape.
	 * Adding fields therefore does not by itself make older serialized forms incompatible, as long
	 * as this value stays the same.
	 */
	private static final long serialVersionUID = 7410770533588341875L;
	
	/* user preferences tab fields */
	private String measurementUnit;
	/**
	 * The entity ID is kept as a String rather than an int, so no numeric check happens here; the
	 * matching name is stored separately and nothing keeps the two consistent.
	 */
	private String mainPrimaryEntityId;
	private String mainPrimaryEntityName;

	/* My Task Settings tab */
	private String firstNotify;
	private String notifyEscalate;
	private String reminder;
	private String notifyReject;
	/**
	 * The interval, start and end times, and business days are free text with no enforced unit or
	 * format.
	 */
	private String emailInterval;
	private String reminderInterval;
	private String emailTimeStart;
	private String emailTimeEnd;
	private String emailBusinessDays;

	/* Dashboard data */
	private ProcessControlLayoutState dashboardLayout;

	/**
	 * Null until set; nothing here checks that the key names a real screen.
	 */
	private String startupScreenKey;

	private String tenancyLoginPrompt;

	
	public String getEmailBusinessDays() {
		return emailBusinessDays;
	}

	public String getEmailInterval() {
		return emailInterval;
	}

	public String getEmailTimeEnd() {
		return emailTimeEnd;
	}

	public String getEmailTimeStart() {
		return emailTimeStart;
	}

	public String getFirstNotify() {
		return firstNotify;
	}

	public String getMeasurementUnit() {
		return measurementUnit;
	}

	public String getMainPrimaryEntityId() {
		return mainPrimaryEntityId;
	}

	public String getNotifyEscalate() {
		return notifyEscalate;
	}

	public String getNotifyReject() {
		return notifyReject;
	}

	public String getReminder() {
		return reminder;
	}

	public String getReminderInterval() {
		return reminderInterval;
	}

	public String getMainPrimaryEntityName() {
		return mainPrimaryEntityName;
	}


	/**
	 * Stores the argument as given, including null or empty text.
	 */
	public void setEmailBusinessDays(String emailBusinessDays) {
		this.emailBusinessDays = emailBusinessDays;
	}

	public void setEmailInterval(String emailInterval) {
		this.emailInterval = emailInterval;
	}

	public void setEmailTimeEnd(String emailTimeEnd) {
		this.emailTimeEnd = emailTimeEnd;
	}

	public void setEmailTimeStart(String emailTimeStart) {
		this.emailTimeStart = emailTimeStart;
	}

	public void setFirstNotify(String firstNotify) {
		this.firstNotify = firstNotify;
	}

	public void setMeasurementUnit(String measurementUnit) {
		this.measurementUnit = measurementUnit;
	}

	public void setMainPrimaryEntityId(String mainPrimaryEntityId) {
		this.mainPrimaryEntityId = mainPrimaryEntityId;
	}

	public void setNotifyEscalate(String notifyEscalate) {
		this.notifyEscalate = notifyEscalate;
	}

	public void setNotifyReject(String notifyReject) {
		this.notifyReject = notifyReject;
	}

	public void setReminder(String reminder) {
		this.reminder = reminder;
	}

	public void setReminderInterval(String reminderInterval) {
		this.reminderInterval = reminderInterval;
	}

	public void setMainPrimaryEntityName(String mainPrimaryEntityName) {
		this.mainPrimaryEntityName = mainPrimaryEntityName;
	}

	public ProcessControlLayoutState getDashboardLayout() {
		return dashboardLayout;
	}

	public void setDashboardLayout(ProcessControlLayoutState dashboardLayout) {
		this.dashboardLayout = dashboardLayout;
	}
	public String getStartupScreenKey() {
		return startupScreenKey;
	}

	public void setStartupScreenKey(String startupScreenKey) {
		this.startupScreenKey = startupScreenKey;
	}

	public String getTenancyLoginPrompt() {
		return tenancyLoginPrompt;
	}

	public void setTenancyLoginPrompt(String tenancyLoginPrompt) {
		this.tenancyLoginPrompt = tenancyLoginPrompt;
	}
}
