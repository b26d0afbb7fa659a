package com.tordanor.vrs.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tordanor.vrs.common.biz.bd.CommonBD;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs3.common.ejb3.utility.LocalEJB3ServiceLocator;
import com.tordanor.vrs3.core.ejb3.dto.TenantDTO;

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
		String text = ClientTool.run(TenantClient.class, "", "", "1");
		assertTrue(text, text.contains("TENANCY 1 MASTER MASTER"));
	}
}
