package com.tordanor.vrs.websphere.auth;

import com.ibm.websphere.security.WebTrustAssociationException;
import com.ibm.websphere.security.WebTrustAssociationFailedException;
import com.ibm.wsspi.security.tai.TAIResult;
import com.ibm.wsspi.security.tai.TrustAssociationInterceptor;

import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Trust Association Interceptor that establishes trust for every request as a single configured user, or a
 * default user when none is configured.
 */
public class VRSTrustAssociationInterceptor implements TrustAssociationInterceptor {

	// Username of the user that we should try to logon as
	private final static String DEFAULT_USER_ID = "DUMMY";
	
	// Name of property to read to determine which user to associate this authenticated
	// session with
	private final static String PROP_SSO_USER_ID = "vrs.ssoUserId";

	private String ssoUserId = null;

	/**
	 * Public constructor
	 */
	public VRSTrustAssociationInterceptor() {
		super();
	}

	/**
	 * Implements the cleanup method of the TrustAssociationInterceptor interface
	 */
	public void cleanup() {
	}

	/**
	 * implements the getType method of the TrustAssociationInterceptor interface
	 * @return String
	 */
	public String getType() {
		return "Custom TAI 1.0";
	}

	/**
	 * implements the getVersion method of the TrustAssociationInterceptor interface
	 * @return String
	 */
	public String getVersion() {
		return "1.0";
	}

	/**
	 * implements the initialize method of the TrustAssociationInterceptor interface
	 * @param props
	 * @return int
	 * @throws WebTrustAssociationFailedException
	 */
	public int initialize(Properties props)
			throws WebTrustAssociationFailedException {
		
		// Get VRS properties, but ignore any errors
		try {
			this.ssoUserId = props.getProperty( PROP_SSO_USER_ID );
		} catch ( Exception ex ) {
			// Ignore and use defaults
		}

		return 0;
	}
	/**
	 * implements the isTargetInterceptor method of the TrustAssociationInterceptor interface
	 * @param req
	 * @return boolean
	 * @throws WebTrustAssociationException
	 */
	public boolean isTargetInterceptor(HttpServletRequest req)
			throws WebTrustAssociationException {

		// We require target interception always
		return true;
	}

	/**
	 * Establishes trust as the configured user, or the default user if none is configured.
	 * 
	 * implements the negotiateValidateandEstablishTrust method of the TrustAssociationInterceptor interface
	 * @param req
	 * @param resp
	 * @return TAIResult
	 * @throws WebTrustAssociationFailedException
	 */
	public TAIResult negotiateValidateandEstablishTrust(HttpServletRequest req, HttpServletResponse resp)
			throws WebTrustAssociationFailedException {
		
		// Get the user name to authenticate as
		String authUserName = DEFAULT_USER_ID;
		if ( this.ssoUserId != null && this.ssoUserId.length() > 0 ) {
			authUserName = this.ssoUserId;
		}
					
		return TAIResult.create( HttpServletResponse.SC_OK, authUserName );
	}
}
