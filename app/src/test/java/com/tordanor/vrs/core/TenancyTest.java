/*
 * Tests that call the tenancy methods of CommonBD under VRSServerTestCase and check the results
 * both through further CommonBD calls and through a direct query of TBL_TENANT; the assertions
 * rely on tenancy 1 being MASTER and coming first in the tenant list.
 */
package com.tordanor.vrs.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tordanor.vrs.common.biz.bd.CommonBD;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.server.VRSServerTestCase;

import org.junit.Test;

/**
 * Tenancies (CommonEJB through CommonBD): lookups between tenancy id, code and name, the tenant
 * list, the key generator, and a new tenancy.
 */
public class TenancyTest extends VRSServerTestCase {

	@Test
	public void lookupsAndKeys() throws Exception {
		assertEquals(1, CommonBD.getTenancyId("MASTER"));
		assertEquals("MASTER", CommonBD.getTenancyCode(1));
		ViewCompData first = CommonBD.getVRSTenants(1).getCompAt(0);
		assertEquals(1, first.getCompId());
		// Two calls in a row must hand out consecutive keys: if the first returns 41, the second
		// must return 42.
		int key = CommonBD.getKeyGenNextId(1, "TBL_MIS_EVENT_ACTIVITY");
		assertEquals(key + 1, CommonBD.getKeyGenNextId(1, "TBL_MIS_EVENT_ACTIVITY"));
		try {
			CommonBD.getTenancyId("NO_SUCH");
			fail("unknown tenancy code resolved");
		} catch (VermilionNonFatalException e) {
			assertEquals(8504, e.getErrorCode());
		}
	}

	@Test
	public void newTenancy() throws Exception {
		int tid = CommonBD.createNewTenancy("T2", "Second tenancy");
		// Tenancy 1 is already MASTER, so a newly created tenancy must get a larger id.
		assertTrue(tid > 1);
		assertEquals(tid, CommonBD.getTenancyId("T2"));
		assertEquals("Second tenancy", CommonBD.getTenancyName(tid));
		assertEquals("T2", CoreTestData.query("SELECT TENANT_CD FROM TBL_TENANT WHERE TID = " + tid));
	}
}
