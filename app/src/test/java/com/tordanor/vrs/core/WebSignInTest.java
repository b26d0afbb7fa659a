/*
 * Drives the embedded server's web pages over HttpURLConnection: post sends a url-encoded form and
 * returns the body even for error statuses, get fetches a page, and changePassword posts the three
 * fields of the change form. Each test first installs a fresh default CookieManager, so the
 * session cookie set by login.jsp goes with every later request in that test; the sign-in
 * therefore has to come before any password change. Results are checked by the text of the
 * returned pages and by direct queries on TBL_USER.
 */
package com.tordanor.vrs.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tordanor.vrs.common.biz.bd.CommonBD;
import com.tordanor.vrs.common.biz.data.LoginData;
import com.tordanor.vrs.server.EmbeddedVRSServer;
import com.tordanor.vrs.server.VRSServerTestCase;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The web sign-in (login.jsp over HTTP) and the change of one's own password (the page its link
 * opens, posting to changePassword.do): a wrong password is refused on the page, the right one
 * signs the user in for the session; opening the page counts no failed attempt; a wrong current
 * password is refused, the changed password then signs in; PASSWORD_SET_MAX_ATTEMPTS failed
 * changes lock the account.
 */
public class WebSignInTest extends VRSServerTestCase {

	private static String post(String path, String form) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(EmbeddedVRSServer.getBaseUrl() + path).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = conn.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// A status of 400 or above puts the body on the error stream, so refusal pages can still
		// be read; getErrorStream can return null, hence the null check in the read loop.
		try (InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream()) {
			byte[] buffer = new byte[8192];
			for (int n; in != null && (n = in.read(buffer)) > 0;) {
				body.write(buffer, 0, n);
			}
		}
		return body.toString("UTF-8");
	}

	private static String get(String path) throws Exception {
		try (InputStream in = new URL(EmbeddedVRSServer.getBaseUrl() + path).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * The values include characters such as '#', and encoding them makes them reach the server
	 * exactly as typed.
	 */
	private static String enc(String value) throws Exception {
		return URLEncoder.encode(value, "UTF-8");
	}

	private static String changePassword(String oldPassword, String newPassword, String confirm) throws Exception {
		return post("changePassword.do", "txtOldPwd=" + enc(oldPassword) + "&txtNewPwd=" + enc(newPassword)
				+ "&txtConfNewPwd=" + enc(confirm));
	}

	@Test
	public void signInAndChangeOwnPassword() throws Exception {
		int userId = CoreTestData.createUser("webuser", "Web#Pass1");
		// A new cookie manager means a new session, so no session from another test carries over.
		CookieHandler.setDefault(new CookieManager());
		String page = post("login.jsp", "loginId=webuser&password=" + enc("wrong"));
		assertTrue(page, page.contains("Invalid login id or password."));
		page = post("login.jsp", "tenancy=MASTER&loginId=webuser&password=" + enc("Web#Pass1"));
		assertTrue(page, page.contains("Signed in as webuser"));
		// the link opens the empty form, twice: no failed attempt is counted
		Matcher link = Pattern.compile("href=\"/vrs/([^\"]+)\">Change password").matcher(page);
		assertTrue(page, link.find());
		for (int i = 0; i < 2; i++) {
			page = get(link.group(1));
			assertTrue(page, page.contains("name=\"txtOldPwd\"") && !page.contains("class=\"errors\""));
		}
		// Opening the form twice still leaves the failure count at 0.
		assertEquals("0", CoreTestData.query("SELECT PASSWD_SET_FAIL_COUNT FROM TBL_USER WHERE USER_ID = " + userId));
		page = changePassword("Web#Wrong1", "Web#Pass22", "Web#Pass22");
		assertTrue(page, page.contains("The current password is not correct."));
		// After one refused attempt, the right current password is still accepted.
		page = changePassword("Web#Pass1", "Web#Pass22", "Web#Pass22");
		assertTrue(page, page.contains("Your password has been changed."));
		LoginData login = new LoginData();
		login.setLoginId("webuser");
		login.setPassword("Web#Pass22");
		// The new password now signs in through the business layer; the id must be above 1, the
		// seeded administrator's id.
		assertTrue(CommonBD.authenticateUser(1, login).getUserId() > 1);
	}

	@Test
	public void failedPasswordSetsLockTheAccount() throws Exception {
		int userId = CoreTestData.createUser("weblock", "Web#Lock1");
		CookieHandler.setDefault(new CookieManager());
		assertTrue(post("login.jsp", "loginId=weblock&password=" + enc("Web#Lock1")).contains("Signed in as weblock"));
		String page = "";
		// Each attempt sends a confirmation that differs from the new password. The first two must
		// show the mismatch message. The third, at the limit of 3, must instead answer "Password
		// not changed" and set the account's status to Locked.
		for (int i = 0; i < 3; i++) { // PASSWORD_SET_MAX_ATTEMPTS
			page = changePassword("Web#Lock1", "Web#Lock2", "Web#Other3");
			assertTrue(page, i == 2 || page.contains("The new password and its confirmation do not match."));
		}
		assertTrue(page, page.contains("Password not changed"));
		assertEquals("Locked", CoreTestData.query("SELECT STATUS_CD FROM TBL_USER WHERE USER_ID = " + userId));
	}
}
