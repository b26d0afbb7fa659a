package com.tordanor.vrs.server;

import com.tordanor.vrs3.common.ejb3.utility.RemoteEJB3ServiceLocator;
import com.tordanor.vrs3.core.ejb3.dto.TenantDTO;

/**
 * A process on this machine outside the server: looks the tenant service up through the program's
 * remote locator (VermilionJNDI.properties first on its class path) and prints the tenancy.
 * Run by ServerStartTest.
 */
public class TenantClient {

	public static void main(String[] args) throws Exception {
		int tid = Integer.parseInt(args[0]);
		TenantDTO tenant = RemoteEJB3ServiceLocator.getInstance().getTenantService().getTenantDetails(tid);
		System.out.println("TENANCY " + tid + " " + tenant.getTenantCode() + " " + tenant.getTenantName());
		System.exit(0);
	}
}
