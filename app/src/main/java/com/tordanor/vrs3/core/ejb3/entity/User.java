/*
 * Maps a user row of TBL_USER, keyed by an assigned USER_ID, with login, profile and email
 * preference columns. It points to a current tenant and a last-used tenant, keeps a set of
 * tenancies it writes to the TBL_USER_TENANT join table itself, and holds UserTenant, UserRole and
 * PasswordHistory children that follow it through every persistence operation. The collections
 * start empty so a new user can be filled before saving. Equality and hashing depend on userId
 * only.
 */
package com.tordanor.vrs3.core.ejb3.entity;

import com.tordanor.vrs3.common.ejb3.entity.mappedsuper.UpdateLockCount;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Describes a User (that can be assigned Roles)
 *
 */
@javax.persistence.Entity
@Table(name="TBL_USER")
@NamedQueries({
	@NamedQuery(name = "List.findAllUserByStatusCd",
			query = "SELECT DISTINCT u FROM User u JOIN u.userTenants ut WHERE ut.id.tid = :tid"
					+ " AND u.statusCd IN (:statusCd1, :statusCd2) ORDER BY u.userNm"),
	@NamedQuery(name = "User.findUserByName",
			query = "SELECT u FROM User u WHERE u.userNm = :userNm"),
	@NamedQuery(name = "String.findUserNmByUserId",
			query = "SELECT u.userNm FROM User u WHERE u.userId = :userId"),
	@NamedQuery(name = "String.findPhoneNumberByUserId",
			query = "SELECT u.phoneNumber FROM User u WHERE u.userId = :userId"),
	@NamedQuery(name = "User.findUserByUserType",
			query = "SELECT u FROM User u WHERE u.tenant.tid = :tid AND u.userType = :userType")
})
public class User extends UpdateLockCount {

	/**
	 * No generation strategy is declared, so the id must be set, through the constructor or
	 * setUserId, before the user is persisted.
	 */
	@Id
	@Column(name="USER_ID")
	private Long userId;

	
	/**
	 * Tenant and lastTenant both refer to Tenant but through separate columns, TID and LAST_TID,
	 * so they can differ, and each loads lazily on first access.
	 */
	@ManyToOne(fetch=FetchType.LAZY)
	@JoinColumn(name="TID")
	private Tenant tenant;
	
	@ManyToOne(fetch=FetchType.LAZY)
	@JoinColumn(name="LAST_TID")
	private Tenant lastTenant;
	
	// Tenants available to the user, through the user/tenant join table
	@ManyToMany
	@JoinTable(
			name="TBL_USER_TENANT",
			joinColumns=@JoinColumn(name="USER_ID"),
			inverseJoinColumns=@JoinColumn(name="TID")
			)
	private Set<Tenant> tenancies = new HashSet<Tenant>();
	
	/**
	 * Unlike tenancies, which this class owns, this relation is owned by UserTenant's user field:
	 * adding here alone writes nothing unless the child's user is set too, and nothing here keeps
	 * it in step with tenancies. Cascade ALL persists, merges and removes the children with the
	 * user.
	 */
	@OneToMany(cascade=CascadeType.ALL, fetch=FetchType.LAZY, mappedBy="user")
	private Set<UserTenant> userTenants = new HashSet<UserTenant>();
	
	
	/**
	 * Same ownership rule as userTenants: set the UserRole's user as well as adding it here;
	 * removing the user removes its roles.
	 */
	@OneToMany(cascade=CascadeType.ALL, fetch=FetchType.LAZY, mappedBy="user")
    private Set<UserRole> userRoles = new HashSet<UserRole>();
		
	/**
	 * History entries are removed along with the user through the cascade, and each entry's user
	 * must be set for the link to be stored.
	 */
	@OneToMany(cascade=CascadeType.ALL, fetch=FetchType.LAZY, mappedBy="user")
    private Set<PasswordHistory> passwordHistories = new HashSet<PasswordHistory>();
	
	@Column(name="LOGIN_ID")
	private String loginId;
	
	/**
	 * Stored exactly as passed to setPassword; this class applies no transformation.
	 */
	@Column(name="PASSWORD")
	private String password;

	/**
	 * TIMESTAMP keeps both the date and the time of day of the expiry.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name="PWD_EXPIRY_DT")
	private Date pwdExpiryDt;
	
	@Column(name="USER_NM")
	private String userNm;
	
	@Column(name="EMAIL_NM")
	private String emailNm;
	
	@Column(name="STATUS_CD")
	private String statusCd;
	
	@Column(name="PHONE_NUMBER")
	private String phoneNumber;
	
	@Column(name="LOCATION_NM")
	private String locationNm;
	
	/**
	 * This and the Boolean flags below read null when the column is null; unboxing one into a
	 * boolean then throws NullPointerException.
	 */
	@Column(name="CHANGE_PWD_AT_LOGIN_FG")
	private Boolean changePwdAtLoginFg;
	
	@Column(name="LANGUAGE_CD")
	private String languageCd;
	
	@Column(name="TIME_ZONE_CD")
	private String timeZoneCd;
	
	/**
	 * Integer so a null column stays null instead of reading as 0; code that increments it must
	 * handle null first.
	 */
	@Column(name="PASSWD_FAIL_COUNT")
	private Integer passwdFailCount;
	
	@Column(name="MEASUREMENT_UNIT")
	private String measurementUnit;
	
	
	// Prefs
	@Column(name="EMAIL_TASK_FIRST_ASSIGNED_FG")
	private Boolean emailTaskFirstAssignedFg;
	
	@Column(name="EMAIL_TASK_ESCALATED_FG")
	private Boolean emailTaskEscalatedFg;

	@Column(name="EMAIL_REMINDERS_FG")
	private Boolean emailRemindersFg;
	
	@Column(name="EMAIL_BUSINESS_DAYS_FG")
	private Boolean emailBusinessDaysFg;
	
	/**
	 * Double wrappers, like the Boolean flags, carry a null column through as null.
	 */
	@Column(name="INTERVAL_BETWEEN_EMAILS")
	private Double intervalBetweenEmails;
	
	@Column(name="INTERVAL_BETWEEN_REMINDERS")
	private Double intervalBetweenReminders;
	
	@Column(name="EMAIL_TIME_START")
	private String emailTimeStart;
	
	@Column(name="EMAIL_TIME_END")
	private String emailTimeEnd;
	
	@Column(name="INITIAL_SCREEN")
	private String initialScreen;
	
	@Column(name="EMAIL_TASK_REJECT_FG")
	private Boolean emailTaskRejectFg;
	
	@Column(name="AUTHENTICATED_USER_NM")
	private String authenticatedUserNm;

	@Column(name="CAN_SPAN_TENANCIES_FG")
	private Boolean canSpanTenanciesFg;
	
	@Column(name="USER_TYPE")
	private Integer userType;
	
	@Column(name="TENANCY_LOGIN_PROMPT_FG")
	private Boolean tenancyLoginPromptFg;

	public User() {
		
	}

	/**
	 * Creates a user with its id already assigned, the form needed before persisting since no id
	 * is generated.
	 */
	public User(Long userId) {
		this.userId = userId;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}
	
	public Tenant getTenant() {
		return tenant;
	}

	public void setTenant(Tenant tenant) {
		this.tenant = tenant;
	}

	public Tenant getLastTenant() {
		return lastTenant;
	}

	public void setLastTenant(Tenant lastTenant) {
		this.lastTenant = lastTenant;
	}

	/**
	 * Returns the live set, not a copy, so changes through it alter what is written to the join
	 * table.
	 */
	public Set<Tenant> getTenancies() {
		return tenancies;
	}

	/**
	 * Passing null leaves getTenancies returning null; the initial empty set is only a default.
	 */
	public void setTenancies(Set<Tenant> tenancies) {
		this.tenancies = tenancies;
	}
	
	public void setUserTenants(Set<UserTenant> userTenants) {
		this.userTenants = userTenants;
	}

	public Set<UserTenant> getUserTenants() {
		return userTenants;
	}
	
	public String getLoginId() {
		return loginId;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public Date getPwdExpiryDt() {
		return pwdExpiryDt;
	}

	public void setPwdExpiryDt(Date pwdExpiryDt) {
		this.pwdExpiryDt = pwdExpiryDt;
	}

	public String getUserNm() {
		return userNm;
	}

	public void setUserNm(String userNm) {
		this.userNm = userNm;
	}

	public String getEmailNm() {
		return emailNm;
	}

	public void setEmailNm(String emailNm) {
		this.emailNm = emailNm;
	}

	public String getStatusCd() {
		return statusCd;
	}

	public void setStatusCd(String statusCd) {
		this.statusCd = statusCd;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getLocationNm() {
		return locationNm;
	}

	public void setLocationNm(String locationNm) {
		this.locationNm = locationNm;
	}

	public Boolean getChangePwdAtLoginFg() {
		return changePwdAtLoginFg;
	}

	public void setChangePwdAtLoginFg(Boolean changePwdAtLoginFg) {
		this.changePwdAtLoginFg = changePwdAtLoginFg;
	}

	public String getLanguageCd() {
		return languageCd;
	}

	public void setLanguageCd(String languageCd) {
		this.languageCd = languageCd;
	}

	public String getTimeZoneCd() {
		return timeZoneCd;
	}

	public void setTimeZoneCd(String timeZoneCd) {
		this.timeZoneCd = timeZoneCd;
	}

	public Integer getPasswdFailCount() {
		return passwdFailCount;
	}

	public void setPasswdFailCount(Integer passwdFailCount) {
		this.passwdFailCount = passwdFailCount;
	}

	public String getMeasurementUnit() {
		return measurementUnit;
	}

	public void setMeasurementUnit(String measurementUnit) {
		this.measurementUnit = measurementUnit;
	}
	
	public Boolean getEmailTaskFirstAssignedFg() {
		return emailTaskFirstAssignedFg;
	}

	public void setEmailTaskFirstAssignedFg(Boolean emailTaskFirstAssignedFg) {
		this.emailTaskFirstAssignedFg = emailTaskFirstAssignedFg;
	}

	public Boolean getEmailTaskEscalatedFg() {
		return emailTaskEscalatedFg;
	}

	public void setEmailTaskEscalatedFg(Boolean emailTaskEscalatedFg) {
		this.emailTaskEscalatedFg = emailTaskEscalatedFg;
	}

	public Boolean getEmailRemindersFg() {
		return emailRemindersFg;
	}

	public void setEmailRemindersFg(Boolean emailRemindersFg) {
		this.emailRemindersFg = emailRemindersFg;
	}

	public Boolean getEmailBusinessDaysFg() {
		return emailBusinessDaysFg;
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
		return initialScreen;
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
		return canSpanTenanciesFg;
	}

	public void setCanSpanTenanciesFg(Boolean canSpanTenanciesFg) {
		this.canSpanTenanciesFg = canSpanTenanciesFg;
	}

	public Integer getUserType() {
		return userType;
	}

	public void setUserType(Integer userType) {
		this.userType = userType;
	}

	public Boolean getTenancyLoginPromptFg() {
		return tenancyLoginPromptFg;
	}

	public void setTenancyLoginPromptFg(Boolean tenancyLoginPromptFg) {
		this.tenancyLoginPromptFg = tenancyLoginPromptFg;
	}

	/**
	 * Without orphanRemoval, taking a UserRole out of this set does not delete it; the role row
	 * stays until it is removed itself.
	 */
	public Set<UserRole> getUserRoles() {
		return userRoles;
	}

	public void setUserRoles(Set<UserRole> userRoles) {
		this.userRoles = userRoles;
	}
	
	public void setPasswordHistories(Set<PasswordHistory> passwordHistories) {
		this.passwordHistories = passwordHistories;
	}

	public Set<PasswordHistory> getPasswordHistories() {
		return passwordHistories;
	}

	public static String getTable() {
		return "TBL_USER";
	}

	@Override
	public int hashCode() {
		// Hash comes from userId alone: for userId 5 it is 31*1+5 = 36, and a null id gives 31.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((userId == null) ? 0 : userId.hashCode());
		return result;
	}

	/**
	 * Users with null ids equal one another, and because the hash follows userId, changing the id
	 * of a user held in a HashSet strands it under the old hash.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class check, so a subclass instance never equals a User with the same id.
		if (getClass() != obj.getClass())
			return false;
		User other = (User) obj;
		if (userId == null) {
			if (other.userId != null)
				return false;
		} else if (!userId.equals(other.userId))
			return false;
		return true;
	}
}
