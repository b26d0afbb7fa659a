package com.tordanor.vrs.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

/**
 * The password cipher that PasswordDAO, AuthTableDAO, UserBean and ConnectorTableDAO call with
 * encode(pwd, N, 5) and decode(pwd, 29, N), N being ENC_PUBLIC_KEY.
 */
public class VRMEncoderDecoderTest {

	private static final int PUBLIC_KEY = 949;

	@Test
	public void passwordSurvivesEncodeAndDecode() {
		VRMEncoderDecoder coder = VRMEncoderDecoder.getInstance();
		String stored = coder.encode("Secret#1 pwd", PUBLIC_KEY, 5);
		assertNotEquals("Secret#1 pwd", stored);
		assertEquals("Secret#1 pwd", coder.decode(stored, 29, PUBLIC_KEY));
	}
}
