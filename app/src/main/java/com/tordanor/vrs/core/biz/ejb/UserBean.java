/*
 * Session bean behind User: user lists, user details with roles, preferences and permissions,
 * creating, modifying and soft-deleting users, password history and password-set failures, user
 * tenancies and stored layouts. Each method takes a connection from ConnectionManager, runs the
 * DAOs on it, commits on success, rolls back on failure and closes it.
 */
package com.tordanor.vrs.core.biz.ejb;

import com.tordanor.vrs.common.biz.db.UserPermissionDAO;
import com.tordanor.vrs.common.biz.db.VRSDBKeyGeneratorTableDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.ConnectionManager;
import com.tordanor.vrs.common.util.TransactionHelper;
import com.tordanor.vrs.common.util.UserConstants;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.core.biz.data.LocationListData;
import com.tordanor.vrs.core.biz.data.PasswordData;
import com.tordanor.vrs.core.biz.data.UserInfoListData;
import com.tordanor.vrs.core.biz.data.UserKeyInfoData;
import com.tordanor.vrs.core.biz.data.UserPreferencesData;
import com.tordanor.vrs.core.biz.data.ViewUserData;
import com.tordanor.vrs.core.biz.db.LocationDAO;
import com.tordanor.vrs.core.biz.db.PasswordDAO;
import com.tordanor.vrs.core.biz.db.RoleDAO;
import com.tordanor.vrs.core.biz.db.UserPreferencesDAO;
import com.tordanor.vrs.core.biz.db.UserRoleDAO;
import com.tordanor.vrs.core.biz.db.UserRoleFunctionDAO;
import com.tordanor.vrs.core.biz.db.UserTableDAO;
import com.tordanor.vrs.core.biz.db.ViewUserDAO;

import java.sql.Connection;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Serves each User call with a fresh connection wrapped in a DAO and closes out through
 * TransactionHelper.end with an ok flag set only after all DAO calls return. Reads that need
 * several tables, as in getUserDetails, and writes that need a new key, as in createUser and
 * checkPasswordHistory, build extra DAOs on the same Connection, so they share one transaction.
 * viewUserList and getRoles run a broad query and then filter the rows in memory. Apart from the
 * session context, no instance field holds data.
 */
public class UserBean implements SessionBean {

	private static final long serialVersionUID = 1L;

	private static Log logManager = LogFactory.getLog(UserBean.class);

	/** Code of the tenancy's administrator role, as CreateTenancyHelper creates it. */
	private static final String ADMIN_ROLE_CODE = "ADMIN";

	/**
	 * Set by the container through setSessionContext; no method shown here reads it.
	 */
	private SessionContext sessionContext;

	public void ejbCreate() {
	}

	public void ejbActivate() {
	}

	public void ejbPassivate() {
	}

	public void ejbRemove() {
	}

	public void setSessionContext(SessionContext ctx) {
		this.sessionContext = ctx;
	}

	/**
	 * Deleted users are listed unless activeUsersOnly; locked users only with includeSuspended.
	 */
	public ViewCompListData viewUserList(int p_tenantId, boolean activeUsersOnly, boolean includeSuspended) throws VermilionFatalException, VermilionNonFatalException {
		ViewUserDAO dao = new ViewUserDAO(ConnectionManager.getInstance().getConnection());
		boolean ok = false;
		try {
			// The DAO gets the negation of activeUsersOnly and a fixed false; the suspended filter
			// is applied afterwards in Java.
			ViewCompListData users = dao.findByCriteria(p_tenantId, !activeUsersOnly, false);
			if (!includeSuspended) {
				ViewCompListData result = new ViewCompListData();
				for (ViewCompData user : users.getComponents()) {
					// Only a status equal to "Locked", in that exact case, is dropped; a null
					// status is kept because the literal is the receiver of equals. Each component
					// must be a ViewUserData or the cast throws.
					if (!"Locked".equals(((ViewUserData) user).getStatus())) {
						result.add(user);
					}
				}
				users = result;
			}
			ok = true;
			return users;
		} finally {
			TransactionHelper.end(dao, ok);
		}
	}

	public void delSelectedUsers(int p_tenantId, ViewCompListData vo) throws VermilionNonFatalException, VermilionFatalException {
		ViewUserDAO dao = new ViewUserDAO(ConnectionManager.getInstance().getConnection());
		boolean ok = false;
		try {
			for (ViewCompData user : vo.getComponents()) {
				// Each selected user is written back with storeByCriteria rather than removed; an
				// empty list makes no DAO call.
				dao.storeByCriteria(p_tenantId, user);
			}
			ok = true;
		} finally {
			TransactionHelper.end(dao, ok);
		}
	}

	public UserInfoListData getUserDetails(int p_tenantId, int userId) throws VermilionNonFatalException, VermilionFatalException {
		Connection conn = ConnectionManager.getInstance().getConnection();
		UserTableDAO dao = new UserTableDAO(conn);
		boolean ok = false;
		try {
			UserInfoListData result = new UserInfoListData();
			// The user's key data is read first, so if that lookup throws, none of the other four
			// reads runs.
			result.setUserKeyInfoData(dao.findByPrimaryKey(p_tenantId, userId));
			result.setRoleListData(new UserRoleDAO(conn).findByCriteria(p_tenantId, userId));
			// Locations are read for the whole tenancy, not filtered by userId.
			result.setLocationListData(new LocationDAO(conn).findByCriteria(p_tenantId));
			result.setUserPreferences(new UserPreferencesDAO(conn).findByCriteria(p_tenantId, userId));
			result.setUserPermissions(new UserPermissionDAO(conn).getUserPermissions(p_tenantId, userId));
			ok = true;
			return result;
		} finally {
			TransactionHelper.end(dao, ok);
		}
	}

	/**
	 * Stores the user's details and, when a role list comes with them, replaces the user's roles.
	 */
	public UserInfoListData modifyUser(int p_tenantId, UserInfoListData vo) throws VermilionNonFatalException, VermilionFatalException {
		Connection conn = ConnectionManager.getInstance().getConnection();
		UserTableDAO dao = new UserTableDAO(conn);
		boolean ok = false;
		try {
			dao.store(p_tenantId, vo.getUserKeyInfoData());
			// A null role list leaves the user's roles as they are; any non-null list, even an
			// empty one, first removes all of the user's current roles.
			if (vo.getRoleListData() != null) {
				UserRoleDAO userRoleDAO = new UserRoleDAO(conn);
				// Removal must precede creation, or the new rows would sit beside the old ones.
				userRoleDAO.removeByCriteria(p_tenantId, vo.getUserKeyInfoData().getPKUserID());
				userRoleDAO.createByCriteria(p_tenantId, vo);
			}
			ok = true;
			return vo;
		} finally {
			TransactionHelper.end(dao, ok);
		}
	}

	/**
	 * Gives the user the next TBL_USER key, links it to its tenancies (its own one when none is
	 * given) and gives it its roles.
	 */
	public UserInfoListData createUser(int p_tenantId, UserInfoListData pvo, UserConstants userType) throws VermilionNonFatalException, VermilionFatalException {
		Connection conn = ConnectionManager.getInstance().getConnection();
		UserTableDAO dao = new UserTableDAO(conn);
		boolean ok = false;
		try {
			UserKeyInfoData user = pvo.getUserKeyInfoData();
			// The TBL_USER key is drawn on the same connection and set before create, so the
			// returned pvo carries the new id.
			user.setPKUserID(new VRSDBKeyGeneratorTableDAO(conn).findByPrimaryKey("TBL_USER").intValue());
			// A null or empty tenancy list gets p_tenantId; creating in tenancy 3 with no
			// tenancies given yields [3].
			if (user.getUserTids() == null || user.getUserTids().isEmpty()) {
				user.addUserTid(p_tenantId);
			}
			dao.create(p_tenantId, user, userType);
			// With no role list the user is created without roles.
			if (pvo.getRoleListData() != null) {
				new UserRoleDAO(conn).createByCriteria(p_tenantId, pvo);
			}
			ok = true;
			// Logged only after create and the role inserts have returned.
			logManager.info(VRMUtility.getTenancyPrefix(p_tenantId) + "User [" + user.getLoginID() + "] created with id [" + user.getPKUserID() + "]");
			return pvo;
		} finally {
			TransactionHelper.end(dao, ok);
		}
	}

	/**
	 * The tenancy's system roles; the administrator role only when includeAdminRole.
	 */
	public ViewCompListData getRoles(int p_tenantId, boolean includeAdminRole) throws VermilionNonFatalException, VermilionFatalException {
		RoleDAO dao = new RoleDAO(ConnectionManager.getInstance().getConnection());
		boolean ok = false;
		try {
			ViewCompListData roles = dao.findByCriteria(p_tenantId, true);
			ViewCompListData result = new ViewCompListData();
			for (ViewCompData role : roles.getComponents()) {
				// With includeAdminRole true every row of the query is returned; otherwise only
				// rows whose code is exactly "ADMIN" are left out.
				if (includeAdminRole || !ADMIN_ROLE_CODE.equals(role.getCompCode())) {
					result.add(role);
				}
			}
			ok = true;
			return result;
		} finally {
			TransactionHelper.end(dao, ok);
		}
	}

	public LocationListData getLocations(int p_tenantId) throws VermilionNonFatalException, VermilionFatalException {
		LocationDAO dao = new LocationDAO(ConnectionManager.getInstance().getConnection());
		boolean ok = false;
		try {
			LocationListData result = dao.findByCriteria(p_tenantId);
			ok = true;
			return result;
		} finally {
			TransactionHelper.end(dao, ok);
		}
	}

	/**
	 * Sets the user's new password: with reuse on ("Y"), a password among the last
	 * PASSWORD_REUSE_COUNT ones is refused (14081) and the history is trimmed to that count; the
	 * new password expires after the expiry period.
	 */
	public PasswordData checkPasswordHistory(int p_tenantId, PasswordData passwordData) throws VermilionNonFatalException, VermilionFatalException {
		Connection conn = ConnectionManager.getInstance().getConnection();
		PasswordDAO dao = new PasswordDAO(conn);
		boolean ok = false;
		try {
			// The reuse flag is read before passwordData can be replaced below, so both reuse
			// checks see the caller's value.
			boolean reuseOn = VRMUtility.convertToBoolean(passwordData.getPasswordReuseOn());
			// A TBL_PASSWORD_HISTORY sequence number is drawn on every call, whether reuse is on
			// or not.
			passwordData.setSequenceNo(new VRSDBKeyGeneratorTableDAO(conn).findByPrimaryKey("TBL_PASSWORD_HISTORY").intValue());
			if (reuseOn) {
				// With reuse on, the object returned by the DAO replaces the caller's, and the
				// store, the removal and the return all use that returned object.
				passwordData = dao.findByCriteria(p_tenantId, passwordData);
			}
			// Stored in both cases; with reuse off this is the only DAO write.
			dao.storeByCriteria(p_tenantId, passwordData);
			if (reuseOn) {
				// Runs only with reuse on and only after the new entry has been stored.
				dao.removeByCriteria(p_tenantId, passwordData);
			}
			ok = true;
			return passwordData;
		} finally {
			TransactionHelper.end(dao, ok);
		}
	}

	public String getUserPermissionForFunction(int p_tenantId, ViewCompData obj) throws VermilionNonFatalException, VermilionFatalException {
		UserRoleFunctionDAO dao = new UserRoleFunctionDAO(ConnectionManager.getInstance().getConnection());
		boolean ok = false;
		try {
			String result = dao.findByCriteria(p_tenantId, obj);
			ok = true;
			return result;
		} finally {
			TransactionHelper.end(dao, ok);
		}
	}

	public UserPreferencesData modifyUserPreferences(int p_tenantId, UserPreferencesData vo) throws VermilionNonFatalException, VermilionFatalException {
		UserPreferencesDAO dao = new UserPreferencesDAO(ConnectionManager.getInstance().getConnection());
		boolean ok = false;
		try {
			dao.storeByCriteria(p_tenantId, vo);
			ok = true;
			return vo;
		} finally {
			TransactionHelper.end(dao, ok);
		}
	}

	public void storeDashboardLayout(int p_tenantId, int userId, String layout) throws VermilionNonFatalException, VermilionFatalException {
		UserPreferencesDAO dao = new UserPreferencesDAO(ConnectionManager.getInstance().getConnection());
		boolean ok = false;
		try {
			dao.storeDashboardLayout(p_tenantId, userId, layout);
			ok = true;
		} finally {
			TransactionHelper.end(dao, ok);
		}
	}

	public void updateLastTid(int userId, int tid) throws VermilionNonFatalException, VermilionFatalException {
		UserTableDAO dao = new UserTableDAO(ConnectionManager.getInstance().getConnection());
		boolean ok = false;
		try {
			// The only method here that takes no tenancy id.
			dao.updateLastTid(userId, tid);
			ok = true;
		} finally {
			TransactionHelper.end(dao, ok);
		}
	}

	public void updatePasswordSetFailCount(int p_tenantId, int userId, int failCount, int maxAttempts) throws VermilionNonFatalException, VermilionFatalException {
		UserTableDAO dao = new UserTableDAO(ConnectionManager.getInstance().getConnection());
		boolean ok = false;
		try {
			// failCount and maxAttempts go to the DAO unchanged; no comparison between them is
			// made here.
			dao.updatePasswordSetFailCount(p_tenantId, userId, failCount, maxAttempts);
			ok = true;
		} finally {
			TransactionHelper.end(dao, ok);
		}
	}

	public ViewCompListData getUserTidList(int p_tenantId, int userId) throws VermilionNonFatalException, VermilionFatalException {
		UserTableDAO dao = new UserTableDAO(ConnectionManager.getInstance().getConnection());
		boolean ok = false;
		try {
			ViewCompListData result = dao.getUserTidList(p_tenantId, userId);
			ok = true;
			return result;
		} finally {
			TransactionHelper.end(dao, ok);
		}
	}

	public int getUserIdByUserType(int p_tenantId, UserConstants userType) throws VermilionNonFatalException, VermilionFatalException {
		UserTableDAO dao = new UserTableDAO(ConnectionManager.getInstance().getConnection());
		boolean ok = false;
		try {
			int result = dao.getUserIdByUserType(p_tenantId, userType);
			ok = true;
			return result;
		} finally {
			TransactionHelper.end(dao, ok);
		}
	}

	/**
	 * -1 when no user has the login id.
	 */
	public int getUserIdForLoginId(int p_tenantId, String loginId) throws VermilionNonFatalException, VermilionFatalException {
		UserTableDAO dao = new UserTableDAO(ConnectionManager.getInstance().getConnection());
		boolean ok = false;
		try {
			// The DAO returns an object that is unboxed with intValue before the transaction ends.
			int result = dao.getUserIdForLoginId(p_tenantId, loginId).intValue();
			ok = true;
			return result;
		} finally {
			TransactionHelper.end(dao, ok);
		}
	}

	public String findListColumnLayout(int tenantId, int layoutOwnerId) throws VermilionNonFatalException, VermilionFatalException {
		UserPreferencesDAO dao = new UserPreferencesDAO(ConnectionManager.getInstance().getConnection());
		boolean ok = false;
		try {
			// Reads through the same DAO and the same tenantId and layoutOwnerId pair that
			// storeListColumnLayout writes with.
			String result = dao.findListColumnLayout(tenantId, layoutOwnerId);
			ok = true;
			return result;
		} finally {
			TransactionHelper.end(dao, ok);
		}
	}

	public void storeListColumnLayout(int tenantId, int layoutOwnerId, String layoutXml) throws VermilionNonFatalException, VermilionFatalException {
		UserPreferencesDAO dao = new UserPreferencesDAO(ConnectionManager.getInstance().getConnection());
		boolean ok = false;
		try {
			// layoutXml is passed on unchanged; this method does not parse or check it.
			dao.storeListColumnLayout(tenantId, layoutOwnerId, layoutXml);
			ok = true;
		} finally {
			TransactionHelper.end(dao, ok);
		}
	}
}
