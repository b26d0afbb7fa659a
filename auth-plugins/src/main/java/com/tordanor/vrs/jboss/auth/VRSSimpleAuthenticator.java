package com.tordanor.vrs.jboss.auth;

import java.io.IOException;
import java.security.Principal;
import java.security.SecureRandom;
import java.util.Random;

import org.apache.catalina.LifecycleException;
import org.apache.catalina.authenticator.AuthenticatorBase;
import org.apache.catalina.connector.Request;
import org.apache.catalina.connector.Response;
import org.apache.catalina.deploy.LoginConfig;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Used to perform simple auth in JBOSS
 */
public class VRSSimpleAuthenticator extends
		AuthenticatorBase {
	private static Log log = LogFactory.getLog(VRSSimpleAuthenticator.class);

	private static final Random PWD_RANDOM = new SecureRandom();
	private String ssoUserId;
	
	/**
	 * Authenticate the user making this request, based on the specified login configuration. Return
	 * <code>true</code> if any specified constraint has been satisfied, or <code>false</code> if we have created
	 * a response challenge already.
	 * 
	 * @param request
	 *            Request we are processing
	 * @param response
	 *            Response we are creating
	 * @param config
	 *            Login configuration describing how authentication should be performed
	 * @throws IOException
	 *             if an input/output error occurs
	 */
	protected boolean authenticate(Request request,
			Response response,
			LoginConfig config) throws IOException {

		// Log the incoming request
		log.debug(new StringBuilder().append("\n\tAuthenticating request: ").append((Object) request.getRequestURL())
								.append("\n\t").append("Remote host: ").append(request.getRemoteHost())
								.append("\n\t").append("Method: ").append(request.getMethod()).toString());

		// Default user name when no override is configured
		String authUserName = "DUMMY";
		
		// If there is a system property indicating a user ID should be used to emulate the SSO mechanism, use it
		if ( this.ssoUserId != null && this.ssoUserId.length() > 0 ) {
			authUserName = this.ssoUserId;
		}

		// Authenticated already? Then just go
		Principal existingPrinc = request.getUserPrincipal();
		if (existingPrinc != null) {
			if ( existingPrinc.getName().equals( authUserName ) ) {
				log.debug("Already authenticated '" + authUserName + "'");
				// Associate the session with any existing SSO session
				String ssoId = (String) request.getNote("org.apache.catalina.request.SSOID");
				if (ssoId != null) {
					associate(ssoId, request.getSessionInternal(true));
				}
				return true;
			} else {
				// Authenticated as some other user, authenticate as our special user
				log.warn("Registered Principal: " + existingPrinc.getName() +
						 " was not created from AuthUser: " + authUserName );
			}

		}
		
		log.debug(new StringBuilder().append("\n\tAuthenticated user: ").append(authUserName)
								.append("\n\t").append("Authentication type: ")
								.append("VRSAUTH").toString());

		
		// Generate a random two-byte password for the realm login
		byte[] pwd = new byte[2];
		PWD_RANDOM.nextBytes( pwd );
	
		Principal principal = context.getRealm().authenticate(authUserName, pwd);
		
		if (principal == null) {
			log.debug("Null principal returned by the login module");
			return false;
		}
		
		// Register the successful authorization
		register(request, response, principal, "VRSAUTH", authUserName, new String(pwd));
		return true;
	}

	/**
	 * Start the system property configurations
	 * 
	 * @throws LifecycleException
	 */
	@Override
	public void start() throws LifecycleException {
		super.start();
		securePagesWithPragma = false;
		// Read the optional user ID override from the system properties
		try {
			this.ssoUserId = System.getProperty( "vrs.ssoUserId" );
		} catch ( Exception e ) {
			log.warn( "Failed to retrieve vrs.ssoUserId property: ", e );
		}
	}

	/**
	 * Stop things running.
	 * 
	 * @throws LifecycleException
	 *             for lifecycle errors
	 */
	@Override
	public void stop() throws LifecycleException {
		super.stop();
	}
}
