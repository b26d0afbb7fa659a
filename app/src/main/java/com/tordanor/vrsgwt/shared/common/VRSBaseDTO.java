/*
 * Carries a transaction identifier, the client host and IP address, and an audit-trail flag, and
 * serves as a serializable base for other transfer objects. Both constructors call
 * setLocalClientSettings after the fields are initialized. As a result, subclasses that chain to
 * super start with the shared "unknown" defaults rather than the empty-string initializers.
 * Callers then overwrite these values through the setters.
 */
package com.tordanor.vrsgwt.shared.common;

import java.io.Serializable;

/**
 * VRS base data transfer object.
 */
public class VRSBaseDTO implements Serializable {
	private static final long serialVersionUID = 911039878189434161L;

	/**
	 * Static access for default values of clientHost and clientIPAddress.
	 */
	private static String defaultClientHost = "unknown";
	private static String defaultClientIPAddress = "unknown";
	
	protected Integer tid; // Transaction identifier

	/**
	 * These empty-string initializers never survive construction, because every constructor then
	 * replaces them with the static defaults.
	 */
	protected String clientHost = "";
	protected String clientIPAddress = "";
	
	//True if audit trail data must be retrieved
	protected boolean auditTrailRequired;

	public VRSBaseDTO() {
		super();
		setLocalClientSettings();
	}

	public VRSBaseDTO(Integer tid) {
		super();
		this.tid = tid;
		setLocalClientSettings();
	}
	
	/**
	 * Sets local client settings to default values.
	 */
	public void setLocalClientSettings() {
		clientHost = defaultClientHost;
		clientIPAddress = defaultClientIPAddress;
	}

	public Integer getTid() {
		return tid;
	}

	public void setTid(Integer tid) {
		this.tid = tid;
	}

	public boolean isAuditTrailRequired() {
		return auditTrailRequired;
	}

	public void setAuditTrailRequired(boolean auditTrailRequired) {
		this.auditTrailRequired = auditTrailRequired;
	}

	public String getClientHost() {
		return clientHost;
	}

	public void setClientHost(String clientHost) {
		this.clientHost = clientHost;
	}

	public String getClientIPAddress() {
		return clientIPAddress;
	}

	public void setClientIPAddress(String clientIPAddress) {
		this.clientIPAddress = clientIPAddress;
	}
}
