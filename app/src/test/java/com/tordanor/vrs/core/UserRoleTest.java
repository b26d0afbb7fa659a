/*
 * Tests that create users and roles through CoreTestData and CoreBD, then check what was stored in
 * two ways: through CoreBD read calls and through direct SQL on TBL_USER, TBL_ROLE and
 * TBL_ROLE_FUNCTION_PERMISSION run by CoreTestData. Every call passes tenancy 1, and user 1, the
 * seeded administrator, also serves as the acting user. Two tests clear the UPT_DT column before
 * listing, so the listings must cope with a row that has no update date; one of them reaches the
 * User bean through ServiceLocator rather than CoreBD.
 */
package com.tordanor.vrs.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.ServiceLocator;
import com.tordanor.vrs.common.util.UserConstants;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.core.biz.bd.CoreBD;
import com.tordanor.vrs.core.biz.data.AssignFunctionData;
import com.tordanor.vrs.core.biz.data.PasswordData;
import com.tordanor.vrs.core.biz.data.RoleData;
import com.tordanor.vrs.core.biz.data.UserInfoListData;
import com.tordanor.vrs.core.biz.ejb.UserHome;
import com.tordanor.vrs.server.VRSServerTestCase;
import com.tordanor.vrsgwt.shared.common.util.CommonConstants;

import org.junit.Test;

/**
 * Users and roles (User and Role through CoreBD): a user is created and read back with its role, and
 * a second one with its login id refused;
 * a role is created and given function permissions; a password change keeps the history and
 * refuses a reused password.
 */
public class UserRoleTest extends VRSServerTestCase {

	@Test
	public void userCreatedAndReadBack() throws Exception {
		int userId = CoreTestData.createUser("jsmith", "Secret#1");
		assertEquals(userId, CoreBD.getUserIdForLoginId(1, "jsmith"));
		UserInfoListData details = CoreBD.getUserDetails(1, userId);
		assertEquals("jsmith", details.getUserKeyInfoData().getLoginID());
		// The assertions expect the new user's first role to be role 1 and its first tenancy to be
		// tid 1.
		assertEquals(1, details.getRoleListData().getCompAt(0).getCompId());
		// The administrator user type resolves to user 1, the seeded administrator.
		assertEquals(1, CoreBD.getUserIdByUserType(1, UserConstants.USER_TYPE_ADMIN));
		ViewCompListData tids = CoreBD.getUserTidList(1, userId);
		assertEquals(1, tids.getCompAt(0).getCompId());

		// a second user with the login id taken is refused, the taken key named
		try {
			CoreTestData.createUser("jsmith", "Another Smith", "Secret#2");
			fail("a taken login id was stored again");
		} catch (VermilionNonFatalException e) {
			// A duplicate key is reported as error code 4, with the additional message naming the
			// field that clashed.
			assertEquals(4, e.getErrorCode());
			assertEquals("Login Id", e.getAdditionalMessage());
		}
		// The lookup still returns the first user, so the refused insert left the existing row in
		// place.
		assertEquals(userId, CoreBD.getUserIdForLoginId(1, "jsmith"));
	}

	@Test
	public void roleWithFunctionPermissions() throws Exception {
		RoleData role = new RoleData();
		role.setCompName("Reviewers");
		role.setRoleCode("REVIEW");
		role.setUserId(1);
		role = CoreBD.createRole(1, role);
		// Role 1 already exists, so a new role must get a larger id.
		assertTrue(role.getCompId() > 1);
		// getRoleDetails takes the role id as a string, which is why the id is concatenated onto
		// an empty string.
		assertEquals("REVIEW", CoreBD.getRoleDetails(1, "" + role.getCompId()).getRoleCode());

		ViewCompListData permissions = new ViewCompListData();
		AssignFunctionData permission = new AssignFunctionData();
		// On this object the component id carries the function id; the query below checks the row
		// with FUNCTION_ID = 1.
		permission.setCompId(1);
		permission.setRoleId(role.getCompId());
		permission.setPermission(CommonConstants.UPDATE_PERMISSION);
		permission.setUserId(1);
		permissions.add(permission);
		CoreBD.saveFunctionPermissions(1, permissions);
		// The stored permission is compared as text, because CoreTestData.query returns a string.
		assertEquals(String.valueOf(CommonConstants.UPDATE_PERMISSION), CoreTestData.query(
				"SELECT PERMISSION FROM TBL_ROLE_FUNCTION_PERMISSION WHERE TID = 1 AND ROLE_ID = " + role.getCompId() + " AND FUNCTION_ID = 1"));
		boolean listed = false;
		// The whole role list is scanned, because the position of the new role in it is not fixed.
		for (ViewCompData r : CoreBD.viewRoleList(1).getComponents()) {
			listed |= r.getCompId() == role.getCompId();
		}
		assertTrue(listed);
	}

	@Test
	public void passwordHistory() throws Exception {
		int userId = CoreTestData.createUser("pwduser", "First#111");
		PasswordData change = new PasswordData();
		change.setPKUserID(userId);
		change.setOldPassword("First#111");
		change.setPassword("Second#222");
		change.setReUseCount(5);
		change.setPasswordReuseOn("Y");
		change.setPwdExpiryPeriod(90);
		// The call both checks the history and stores the new password, as the read-back of
		// Second#222 shows.
		CoreBD.checkPasswordHistory(1, change);
		assertEquals("Second#222", CoreBD.getUserDetails(1, userId).getUserKeyInfoData().getPassword());

		change.setOldPassword("Second#222");
		// Going back to First#111 falls within the last 5 passwords kept by the reuse count, so it
		// must be refused with 14081.
		change.setPassword("First#111");
		try {
			CoreBD.checkPasswordHistory(1, change);
			fail("reused password accepted");
		} catch (VermilionNonFatalException e) {
			assertEquals(14081, e.getErrorCode());
		}
		// The refusal must leave the stored password unchanged.
		assertEquals("Second#222", CoreBD.getUserDetails(1, userId).getUserKeyInfoData().getPassword());
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Test
	public void userListWithDeletedUsersAndAUserWithoutUpdateDate() throws Exception {
		int userId = CoreTestData.createUser("nodate", "Secret#3");
		// Clearing UPT_DT after the user is created gives a row with no update date, the case the
		// listing has to survive.
		CoreTestData.execute("UPDATE TBL_USER SET UPT_DT = NULL WHERE USER_ID = " + userId);
		ViewCompListData users = ((UserHome) ServiceLocator.getInstance().getHome("User", (Class) UserHome.class)).create()
				.viewUserList(1, false, true);
		boolean listed = false;
		for (ViewCompData user : users.getComponents()) {
			listed |= user.getCompId() == userId;
		}
		assertTrue(listed);
	}

	@Test
	public void roleListWithARoleWithoutUpdateDate() throws Exception {
		RoleData role = new RoleData();
		role.setCompName("Auditors");
		role.setRoleCode("AUDIT");
		role.setUserId(1);
		role = CoreBD.createRole(1, role);
		// This is the same case as for users: a role row whose update date has been cleared must
		// still be listed.
		CoreTestData.execute("UPDATE TBL_ROLE SET UPT_DT = NULL WHERE TID = 1 AND ROLE_ID = " + role.getCompId());
		boolean listed = false;
		for (ViewCompData r : CoreBD.viewRoleList(1).getComponents()) {
			listed |= r.getCompId() == role.getCompId();
		}
		assertTrue(listed);
	}
}
