/*
 * Holds the fields every transfer object shares: a transaction id, an audit-trail flag, a
 * release-tag-import flag, and the client host name and IP address. A static initializer computes
 * client defaults once for the whole class. Both constructors copy those defaults into the
 * instance through setLocalClientSettings, and callers may then overwrite them with the setters.
 */
package com.tordanor.vrs3.common.ejb3.dto;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * <p>
 * The base Data Transfer Object object that contains fields generic across all DTO objects.
 * </p>
 */
public class VRSBaseDTO implements Serializable {

	private static final long serialVersionUID = 911039878189434161L;
	
	/**
	 * Class-wide values shared by every instance; because they are static, they are not part of
	 * the serialized form.
	 */
	private static String defaultClientHost;
	private static String defaultClientIPAddress;
	
	static {
		try {
	        // The local host lookup can throw UnknownHostException; it is swallowed so that
	        // loading the class does not fail here.
	        InetAddress addr = InetAddress.getLocalHost();
	        // Get host name and IP Address
	        defaultClientHost = addr.getHostName();
	        defaultClientIPAddress = addr.getHostAddress();
	    } catch (UnknownHostException e) {
	        // don't do anything.. the defaults are reset below
	    }
		
		// These run only when the lookup did not fill the defaults, leaving them as empty strings.
		if (defaultClientHost == null) {
			defaultClientHost = "";
			defaultClientIPAddress = "";
		}
	}

	/**
	 * Null after the no-argument constructor until setTid is called.
	 */
	protected Integer tid;
	protected boolean auditTrailRequired;

	/** 
	 * The client host name/user name that is used to log/track a transaction record.
	 */
	protected String clientHost = "";
	
	/** 
	 * The client IP address that is used to log/track a transaction record.
	 */
	protected String clientIPAddress = "";

	/**
	 * Used to indicate that the DST import is coming from an actual DST release tag import and not from
	 * some some user-generated import.
	 */
	protected boolean releaseTagImport;

	/**
	 * Default constructor.
	 */
	public VRSBaseDTO() 
	{
		// The no-argument constructor leaves tid null but still fills the client fields.
		setLocalClientSettings();
	}
	
	public VRSBaseDTO(final Integer tid) 
	{
		this.tid = tid;
		setLocalClientSettings();
	}
	
	/**
	 * <p>Set the client settings to the defaults determined from the local machine where the VRSBaseDTO
	 * object is being constructed.
	 */
	public void setLocalClientSettings()
	{
		// Overwrites any values set earlier, so calling this after setClientHost or
		// setClientIPAddress discards them.
		clientHost = defaultClientHost;
		clientIPAddress = defaultClientIPAddress;
	}
		
	/**
	 * Returns the tid.
	 * 
	 * @return the tid
	 */
	public Integer getTid() 
	{
		return tid;
	}

	/**
	 * Sets the tid.
	 * 
	 * @param tid
	 *            the tid to set
	 */
	public void setTid(Integer tid) 
	{
		this.tid = tid;
	}

	public boolean isAuditTrailRequired() 
	{
		return auditTrailRequired;
	}

	public void setAuditTrailRequired(boolean auditTrailRequired) 
	{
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

	public boolean isReleaseTagImport() {
		return releaseTagImport;
	}

	public void setReleaseTagImport(boolean releaseTagImport) {
		this.releaseTagImport = releaseTagImport;
	}
	
	
}
