/*
 * Turns a tid into the directory prefix that other utilities use when building tenant-specific
 * paths. Codes are cached in a static map that is filled from CommonBD.getVRSTenants on the first
 * miss and never cleared. tid 1 gets its bare code, and every other tid gets "_" before it, so
 * code ABC for tid 7 gives "_ABC". Any lookup failure becomes VermilionFatalException 15003.
 */
package com.tordanor.vrs.common.util;

import com.tordanor.vrs.common.biz.bd.CommonBD;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;

import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TenantConfigUtility
{
	private static Log logManager = LogFactory.getLog(TenantConfigUtility.class);
	
	/**
	 * Shared by all threads. It is read and written only inside the synchronized
	 * getTenancyCodeForTid.
	 */
	private static final HashMap<Integer,String> tenancyIdToCodeMap = new HashMap<Integer,String>();
	
	public static String getTenancySpecificDirectoryPrefix(int tid) 
		throws VermilionFatalException
	{
		String tenancyCode=null;
		
		// Initialize tenancy specific directory prefix. 
		
		try {
			tenancyCode = TenantConfigUtility.getTenancyCodeForTid(tid);
		} catch (VermilionNonFatalException nfe) {
			throw new VermilionFatalException("Cannot determine tenancy-specific directory prefix."
				+ " Error while translating tenancy id [" + tid
				+ "] into tenancy code - " + nfe.getMessage(),
				15003);
		}
		
		// A tenant whose code is null is never added to the map, so this fails the same way on
		// every call.
		if (tenancyCode == null) {
			throw new VermilionFatalException("Cannot determine tenancy-specific directory prefix."
				+ " Tenancy id [" + tid
				+ "] translates to null tenancy code.",
				15003);
		}
		if (tid != 1) {
			tenancyCode = "_" + tenancyCode;
		}
		return(tenancyCode);
	}

	/**
	 * Synchronized so only one thread loads the tenant list at a time. On a miss it adds every
	 * non-null code from the full list, which also warms the cache for other tids, then reads the
	 * requested tid's code from that list.
	 */
	private static synchronized String getTenancyCodeForTid(int tid)
		throws VermilionFatalException, VermilionNonFatalException
	{
		String tenancyCode = tenancyIdToCodeMap.get(tid);
		
		if (tenancyCode == null) {
			// Retrieve list of tenants
			logManager.info("Retrieving full list of tenants");
			ViewCompListData tenants = CommonBD.getVRSTenants(tid, true);
			
			for (ViewCompData tenant:tenants.getComponents()) {
				int tenantId = tenant.getCompId();
				String tenantCode = tenant.getCompCode();
				if (tenantCode != null) {
					tenancyIdToCodeMap.put(tenantId, tenantCode);
					logManager.info("  Added to map - tenant id: [" + tenantId + "]  code: [" + tenantCode + "]");
				}
			}
			// with a full tenant refresh, we are bound to pick up the code for the passed-in tid
			tenancyCode = tenants.getComponent(tid).getCompCode();
		}
		
		return(tenancyCode);
	}
}
