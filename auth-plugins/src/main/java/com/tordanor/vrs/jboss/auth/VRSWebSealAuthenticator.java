/*
 * Authenticates Tomcat requests by trusting the user name in the iv-user HTTP header, with no
 * password check here. Requests without the header are refused, and a principal already matching
 * it is kept. Any other request has its name checked by the context realm with random credential
 * bytes, and the returned principal is registered as VRSAUTH.
 */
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

public class VRSWebSealAuthenticator extends AuthenticatorBase {

	private static Log log = LogFactory.getLog(VRSWebSealAuthenticator.class);
	
	/**
	 * Shared by all requests; it only supplies the per-login credential bytes.
	 */
	private static final Random PWD_RANDOM = new SecureRandom();

	private static final String ssoHTTPHeader = "iv-user";

	protected boolean authenticate(Request request, Response response, LoginConfig config) throws IOException {
		log.debug("\n\tAuthenticating request: " + request.getRequestURL() + "\n\t"
			+ "Remote host: " + request.getRemoteHost() + "\n\t"
			+ "Method: " + request.getMethod()
		);
		
		String authUserName = "DUMMY";
		String headerContent = request.getHeader(ssoHTTPHeader);
        // A null or empty header returns false before any principal lookup.
        if (headerContent != null && headerContent.length() > 0) {
        	authUserName = headerContent;
        } else {
            log.warn("No HTTP header value found for " + ssoHTTPHeader);
            return false;
        }

        Principal existingPrinc = request.getUserPrincipal();
        if (existingPrinc != null) {
            // When a single sign-on id note is present, the session is tied to it so the existing
            // login carries over.
            if (existingPrinc.getName().equals(authUserName)) {
                log.debug("Already authenticated '" + authUserName + "'");
                String ssoId = (String)request.getNote("org.apache.catalina.request.SSOID");
                if (ssoId != null) {
                    associate(ssoId, request.getSessionInternal(true));
                }
                return true;
            } else {
                // There is no return here, so the header's user is authenticated below and
                // registered in place of the old principal.
                log.warn("Registered Principal: " + existingPrinc.getName() + " was not created from AuthUser: " + authUserName);
            }
        } 
    
        log.debug("\n\tAuthenticated user: " + authUserName + "\n\t"
    		+ "Authentication type: VRSAUTH"
    	);
        
		// Use a random 2-byte password
		byte[] pwd = new byte[2];
		PWD_RANDOM.nextBytes(pwd);
		
        Principal principal = context.getRealm().authenticate(authUserName, pwd);
        if (principal == null) {
        	log.debug("Null principal returned by the login module");
            return false;
        }
        // The same random bytes are passed on as a String decoded with the platform default
        // charset.
        register(request, response, principal, "VRSAUTH", authUserName, new String(pwd));
        return true;
	}

	@Override
	public void start() throws LifecycleException {
        super.start();
        securePagesWithPragma = false;
	}

	@Override
	public void stop() throws LifecycleException {
		super.stop();
	}
	
}
