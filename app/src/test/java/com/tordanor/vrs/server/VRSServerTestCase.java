package com.tordanor.vrs.server;

import org.junit.BeforeClass;

/**
 * Base class of the tests that need the server: the embedded TomEE with the program deployed
 * (EmbeddedVRSServer) is up before the first test of the class runs.
 */
public abstract class VRSServerTestCase {

	@BeforeClass
	public static void startServer() throws Exception {
		EmbeddedVRSServer.start();
	}
}
