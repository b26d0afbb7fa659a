/*
 * Gathers version, build, schema and tenant details for one tenant into a read-only holder for
 * report diagnostics. The int constructor does every lookup in one guarded block, and the getters
 * return whatever it managed to fill.
 */
package com.tordanor.vrs3.rg2.util;

import com.tordanor.vrs.rg.biz.bd.RgBD;
import com.tordanor.vrs3.common.ejb3.utility.LoggingHelper;
import com.tordanor.vrs3.common.ejb3.utility.RemoteEJB3ServiceLocator;
import com.tordanor.vrs3.core.ejb3.dto.TenantDTO;
import com.tordanor.vrs3.core.ejb3.service.TenantService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DiagnosticInfo {
	private static Log log = LogFactory.getLog(DiagnosticInfo.class);
	private static final String UNKNOWN = "Unknown";
	
	/**
	 * Every field starts as "Unknown", so fields not yet reached when a lookup throws still read
	 * "Unknown".
	 */
	private String vrsVersion = UNKNOWN;
	private String vrsBuild = UNKNOWN;
	private String wrsVersion = UNKNOWN;
	private String wrsBuild = UNKNOWN;
	private String sysDBSchema = UNKNOWN;
	private String tenantCode = UNKNOWN;
	private String tenantName = UNKNOWN;
	
	private DiagnosticInfo() {
	}

	public DiagnosticInfo(int tid) {
        try {
        	vrsVersion = RgBD.getVRSVersion(tid);
        	vrsBuild = RgBD.getVRSBuild(tid);
        	wrsVersion = RgBD.getWRSBuild(tid);
        	String[] wrsVersionParts = this.wrsVersion.split("\\.");
        	if (wrsVersionParts.length == 4) {
        		// a.b.c.d turns into wrsVersion = a.b.c, wrsBuild = d
        		this.wrsVersion = wrsVersionParts[0] + "." + wrsVersionParts[1] + "." + wrsVersionParts[2];
        		this.wrsBuild = wrsVersionParts[3];
        	}
        	else {
        		this.wrsBuild = "";
        	}

			this.sysDBSchema = RgBD.getSysDBSchema(tid);
        	
        	// now get the tenant details
			TenantService tenantService = RemoteEJB3ServiceLocator.getInstance().getTenantService();
			TenantDTO tenantDTO = tenantService.getTenantDetails(tid);
			tenantCode = tenantDTO.getTenantCode();
			tenantName = tenantDTO.getTenantName();
		}
        catch (Exception e) {
			// Any failure is logged as a warning rather than thrown, so construction always
			// completes.
			LoggingHelper.logWarning(log, tid, "Error getting report diagnostic information. Error Msg " + e.getMessage());
		}	
	}

	public String getVrsVersion() {
		return vrsVersion;
	}

	public String getVrsBuild() {
		return vrsBuild;
	}

	public String getWrsVersion() {
		return wrsVersion;
	}

	public String getSysDBSchema() {
		return sysDBSchema;
	}

	public String getWrsBuild() {
		return wrsBuild;
	}

	public String getTenantCode() {
		return tenantCode;
	}

	public String getTenantName() {
		return tenantName;
	}
}
