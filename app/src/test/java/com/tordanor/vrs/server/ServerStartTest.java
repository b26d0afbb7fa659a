package com.tordanor.vrs.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tordanor.vrs.common.biz.bd.CommonBD;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs3.common.ejb3.utility.LocalEJB3ServiceLocator;
import com.tordanor.vrs3.core.ejb3.dto.TenantDTO;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The start works: the server is up with the program deployed, and an EJB 3 service answers
 * through the program's own locators with the tenancy seeded in schema/core.sql, inside the server's
 * JVM (VermilionJNDI.properties of the class path) and from a separate process on this machine
 * (the client VermilionJNDI.properties of src/main/tomee/client, OpenEJB's remote client); an EJB
 * 2.1 service answers through its business delegate.
 */
public class ServerStartTest extends VRSServerTestCase {

	@Test
	public void tenantServiceAnswersThroughTheLocalLocator() throws Exception {
		TenantDTO tenant = LocalEJB3ServiceLocator.getInstance().getTenantService().getTenantDetails(1);
		assertEquals("MASTER", tenant.getTenantCode());
		assertEquals("MASTER", tenant.getTenantName());
	}

	@Test
	public void ejb21ServiceAnswersThroughItsBusinessDelegate() throws Exception {
		// CommonBD -> VRSBD.getRemote("CommonEJB") -> ServiceLocator.getHome -> the EJB 2.1 bean
		ViewCompListData tenants = CommonBD.getVRSTenants(1, true);
		assertEquals("MASTER", tenants.getComponent(1).getCompCode());
	}

	@Test
	public void clientOnThisMachineGetsTheTenancyFromTheServer() throws Exception {
		// the client settings as shipped, pointed at this run's port
		File clientDir = Files.createTempDirectory("vrs-client").toFile();
		String settings = new String(Files.readAllBytes(new File(System.getProperty("basedir", "."),
				"src/main/tomee/client/VermilionJNDI.properties").toPath()), StandardCharsets.ISO_8859_1);
		settings = settings.replace("localhost:8080", "localhost:" + EmbeddedVRSServer.getHttpPort());
		Files.write(new File(clientDir, "VermilionJNDI.properties").toPath(), settings.getBytes(StandardCharsets.ISO_8859_1));

		List<String> command = new ArrayList<String>();
		command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		command.add("-Djavax.rmi.CORBA.PortableRemoteObjectClass=org.apache.yoko.rmi.impl.PortableRemoteObjectImpl");
		command.add("-cp");
		command.add(clientDir.getPath() + File.pathSeparator + System.getProperty("java.class.path"));
		command.add(TenantClient.class.getName());
		command.add("1");
		Process client = new ProcessBuilder(command).directory(clientDir).redirectErrorStream(true).start();
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		try (InputStream in = client.getInputStream()) {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				output.write(buffer, 0, n);
			}
		}
		assertTrue("client did not finish", client.waitFor(120, TimeUnit.SECONDS));
		String text = output.toString("UTF-8");
		assertEquals(text, 0, client.exitValue());
		assertTrue(text, text.contains("TENANCY 1 MASTER MASTER"));
	}
}
