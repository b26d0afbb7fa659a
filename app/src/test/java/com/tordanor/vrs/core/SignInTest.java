package com.tordanor.vrs.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tordanor.vrs.common.biz.bd.CommonBD;
import com.tordanor.vrs.common.biz.data.LoginData;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.server.VRSServerTestCase;

import org.junit.Test;

/**
 * Sign-in (CommonEJB.authenticateUser through CommonBD): the seeded administrator signs in; a
 * wrong password counts against the account; the failure that reaches MAX_LOGIN_TRY_COUNT (5) is
 * refused as locked and locks the account (status Locked), refusing even the right password.
 */
public class SignInTest extends VRSServerTestCase {

	private static LoginData login(String loginId, String password) throws Exception {
		LoginData data = new LoginData();
		data.setLoginId(loginId);
		data.setPassword(password);
		return CommonBD.authenticateUser(1, data);
	}

	@Test
	public void administratorSignsIn() throws Exception {
		LoginData data = login("admin", "Vrs#Admin1");
		assertEquals(1, data.getUserId());
		assertEquals(1, data.getTid());
	}

	@Test
	public void wrongPasswordsCountAndLock() throws Exception {
		int userId = CoreTestData.createUser("signin1", "Secret#1");
		assertEquals(userId, login("signin1", "Secret#1").getUserId());
		try {
			login("signin1", "wrong");
			fail("wrong password accepted");
		} catch (VermilionNonFatalException e) {
			assertEquals(16502, e.getErrorCode());
		}
		assertEquals("1", CoreTestData.query("SELECT PASSWD_FAIL_COUNT FROM TBL_USER WHERE USER_ID = " + userId));
		int code = 0;
		for (int i = 0; i < 5 && code != 16503; i++) {
			try {
				login("signin1", "wrong");
			} catch (VermilionNonFatalException e) {
				code = e.getErrorCode();
			}
		}
		assertEquals(16503, code);
		// the failure that reaches the maximum locks the account itself
		assertTrue(CoreTestData.query("SELECT STATUS_CD FROM TBL_USER WHERE USER_ID = " + userId).startsWith("Locked"));
		try {
			login("signin1", "Secret#1");
			fail("locked account signed in");
		} catch (VermilionNonFatalException e) {
			assertEquals(16503, e.getErrorCode());
		}
	}
}
