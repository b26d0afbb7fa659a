/*
 * Extends the user listing DTO with a user's full profile: contact details, password and its
 * expiry, locale and unit settings, email notification switches and timing, initial screen,
 * tenancy options and the user's roles. The three constructors differ only in what they pass to
 * UserListDTO: nothing, a transaction id or a user id. Every field is boxed or a reference, so
 * each is null until set.
 */
package com.tordanor.vrs3.core.ejb3.dto;

import java.util.Date;
import java.util.Set;

/**
 * Data Transfer Object for User.
 */
public class UserDTO extends UserListDTO {

	private static final long serialVersionUID = 1L;

	/**
	 * Separate from the transaction id passed to the tid constructor; nothing here links the two.
	 */
	private Integer lastTid;
	private String phoneNumber;
	private String password;
	private Date pwdExpiryDt;
	/**
	 * Language, time zone and measurement unit are free strings; no code value is checked here.
	 */
	private String languageCd;
	private String timeZoneCd;
	private String measurementUnit;
	private String emailNm;
	/**
	 * The flags are Boolean, not boolean, so null is a third state apart from false, and unboxing
	 * an unset flag into a boolean throws NullPointerException.
	 */
	private Boolean emailTaskFirstAssignedFg;
	private Boolean emailTaskEscalatedFg;
	private Boolean emailRemindersFg;
	private Boolean emailBusinessDaysFg;
	/**
	 * Intervals are boxed Doubles with no unit or range enforced here.
	 */
	private Double intervalBetweenEmails;
	private Double intervalBetweenReminders;
	/**
	 * The email time window is held as two plain strings; neither their format nor start coming
	 * before end is checked in this class.
	 */
	private String emailTimeStart;
	private String emailTimeEnd;
	private String initialScreen;
	private Boolean emailTaskRejectFg;
	private String authenticatedUserNm;
	private Boolean canSpanTenanciesFg;
	private Boolean tenancyLoginPromptFg;
	/**
	 * Unlike the collections in the sibling DTOs, this set has no initializer, so getUserRoles
	 * returns null until setUserRoles is called.
	 */
	private Set<UserRoleDTO> userRoles;
	private Long userTenantMainPrimaryEntityId;

	/**
	 * Conventional Constructor.
	 */
	public UserDTO() {
	}

	/**
	 * Lookup Constructor.
	 * 
	 * @param tid
	 *            A unique transaction id
	 */
	public UserDTO(Integer tid) {
		// Overload choice matters: new UserDTO(5) boxes the int to Integer and lands here, new
		// UserDTO(5L) picks the Long userId form, and new UserDTO(null) does not compile because
		// it matches both.
		super(tid);
	}

	/**
	 * Lookup by userId Constructor.
	 * 
	 * @param userId
	 *            The userId of the User selected
	 */
	public UserDTO(Long userId) {
		super(userId);
	}

	public String getEmailNm() {
		return this.emailNm;
	}

	public void setEmailNm(String emailNm) {
		this.emailNm = emailNm;
	}

	public String getPhoneNumber() {
		return this.phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getLanguageCd() {
		return this.languageCd;
	}

	public void setLanguageCd(String languageCd) {
		this.languageCd = languageCd;
	}

	public String getTimeZoneCd() {
		return this.timeZoneCd;
	}

	public void setTimeZoneCd(String timeZoneCd) {
		this.timeZoneCd = timeZoneCd;
	}

	public String getMeasurementUnit() {
		return this.measurementUnit;
	}

	public void setMeasurementUnit(String measurementUnit) {
		this.measurementUnit = measurementUnit;
	}

	public Boolean getEmailTaskFirstAssignedFg() {
		return this.emailTaskFirstAssignedFg;
	}

	public void setEmailTaskFirstAssignedFg(Boolean emailTaskFirstAssignedFg) {
		this.emailTaskFirstAssignedFg = emailTaskFirstAssignedFg;
	}

	public Boolean getEmailTaskEscalatedFg() {
		return this.emailTaskEscalatedFg;
	}

	public void setEmailTaskEscalatedFg(Boolean emailTaskEscalatedFg) {
		this.emailTaskEscalatedFg = emailTaskEscalatedFg;
	}

	public Boolean getEmailRemindersFg() {
		return this.emailRemindersFg;
	}

	public void setEmailRemindersFg(Boolean emailRemindersFg) {
		this.emailRemindersFg = emailRemindersFg;
	}

	public Boolean getEmailBusinessDaysFg() {
		return this.emailBusinessDaysFg;
	}

	public void setEmailBusinessDaysFg(Boolean emailBusinessDaysFg) {
		this.emailBusinessDaysFg = emailBusinessDaysFg;
	}

	public Double getIntervalBetweenEmails() {
		return intervalBetweenEmails;
	}

	public void setIntervalBetweenEmails(Double intervalBetweenEmails) {
		this.intervalBetweenEmails = intervalBetweenEmails;
	}

	public Double getIntervalBetweenReminders() {
		return intervalBetweenReminders;
	}

	public void setIntervalBetweenReminders(Double intervalBetweenReminders) {
		this.intervalBetweenReminders = intervalBetweenReminders;
	}

	public String getEmailTimeStart() {
		return emailTimeStart;
	}

	public void setEmailTimeStart(String emailTimeStart) {
		this.emailTimeStart = emailTimeStart;
	}

	public String getEmailTimeEnd() {
		return emailTimeEnd;
	}

	public void setEmailTimeEnd(String emailTimeEnd) {
		this.emailTimeEnd = emailTimeEnd;
	}

	public String getInitialScreen() {
		return this.initialScreen;
	}

	public void setInitialScreen(String initialScreen) {
		this.initialScreen = initialScreen;
	}
	
	public Boolean getEmailTaskRejectFg() {
		return emailTaskRejectFg;
	}

	public void setEmailTaskRejectFg(Boolean emailTaskRejectFg) {
		this.emailTaskRejectFg = emailTaskRejectFg;
	}

	public String getAuthenticatedUserNm() {
		return authenticatedUserNm;
	}

	public void setAuthenticatedUserNm(String authenticatedUserNm) {
		this.authenticatedUserNm = authenticatedUserNm;
	}

	public Boolean getCanSpanTenanciesFg() {
		return this.canSpanTenanciesFg;
	}

	public void setCanSpanTenanciesFg(Boolean canSpanTenanciesFg) {
		this.canSpanTenanciesFg = canSpanTenanciesFg;
	}

	public Boolean getTenancyLoginPromptFg() {
		return tenancyLoginPromptFg;
	}

	public void setTenancyLoginPromptFg(Boolean tenancyLoginPromptFg) {
		this.tenancyLoginPromptFg = tenancyLoginPromptFg;
	}

	public void setUserRoles(Set<UserRoleDTO> userRoles) {
		this.userRoles = userRoles;
	}

	/**
	 * Returns the live set, so additions through it change this DTO.
	 */
	public Set<UserRoleDTO> getUserRoles() {
		return userRoles;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPassword() {
		return password;
	}
	
	/**
	 * The Date is kept by reference, so later changes to the caller's Date object show up here.
	 */
	public void setPwdExpiryDt(Date pwdExpiryDt) {
		this.pwdExpiryDt = pwdExpiryDt;
	}
	
	public Date getPwdExpiryDt() {
		return pwdExpiryDt;
	}

	public Integer getLastTid() {
		return lastTid;
	}

	public void setLastTid(Integer lastTid) {
		this.lastTid = lastTid;
	}

	public Long getUserTenantMainPrimaryEntityId() {
		return userTenantMainPrimaryEntityId;
	}

	public void setUserTenantMainPrimaryEntityId(
			Long userTenantMainPrimaryEntityId) {
		this.userTenantMainPrimaryEntityId = userTenantMainPrimaryEntityId;
	}
}
