/*
 * Authenticates requests to a web context from an Access Manager single sign-on session.
 * SSOTokenManager builds the token straight from the request, and the first non-empty uid RDN in
 * the principal's LDAP DN becomes the user name. A request principal of the same name is kept.
 * Otherwise the realm authenticates the name with random credentials and the result is registered
 * as VRSAUTH. Any failure returns false without registering a principal.
 */
package com.tordanor.vrs.jboss.auth;

import com.iplanet.sso.SSOToken;
import com.iplanet.sso.SSOTokenManager;

import java.io.IOException;
import java.security.Principal;
import java.security.SecureRandom;
import java.util.Random;

import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

import org.apache.catalina.LifecycleException;
import org.apache.catalina.authenticator.AuthenticatorBase;
import org.apache.catalina.connector.Request;
import org.apache.catalina.connector.Response;
import org.apache.catalina.deploy.LoginConfig;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * The class is used as an authenticator in JBoss Application Server.
 *
 */
public class VRSAccessManagerAuthenticatorOld extends AuthenticatorBase {
    
    private static Log log = LogFactory.getLog(VRSAccessManagerAuthenticatorOld.class);

    /**
     * Shared across requests; the random bytes stand in for a password, so the realm must accept
     * the user without verifying them.
     */
    private static final Random PWD_RANDOM = new SecureRandom();
    
    @Override
    protected boolean authenticate(Request request, 
                                   Response response, 
                                   LoginConfig config) throws IOException {
        
        log.debug("\n\tAuthenticating request: " + request.getRequestURL() + 
                  "\n\t" + "Remote host: " + request.getRemoteHost() + "\n\t" + 
                  "Method: " + request.getMethod());

        // Initialize a default dummy username...if the user is authenticated but this doesn't change, then
        // something has gone wrong       
        String authUserName = "DUMMY";
        // Becomes true only after a non-empty uid is read; the placeholder name alone never lets a
        // request through.
        boolean uidFound = false;
        
        // Try to use open SSO to get username...shouldn't throw any exceptions but if it does, log it!
        try {
            
            // The token manager locates the token in the request itself; a missing or invalid
            // session surfaces as an exception caught below.
            SSOToken token = SSOTokenManager.getInstance().createSSOToken(request);
                       
            // Try to get the uid from the SSO token name
            if (token != null) {

                String name = token.getPrincipal().getName();
                
                // Try to get user name from LDAP DN in SSO token
                if (name != null && name.length() > 0) {
                    
                    try {
                        
                        LdapName dn = new LdapName(name);
                        
                        // RDNs come rightmost first. For "uid=jsmith,ou=people,dc=example" the
                        // order is dc, ou, uid, giving "jsmith". Matching on "uid" is
                        // case-sensitive.
                        for (Rdn rdn : dn.getRdns()) {
                            String type = rdn.getType();
                            
                            if (type.equals("uid")) {
                                
                                // A non-String value makes this cast throw; the inner catch then
                                // logs the name as unparsable.
                                String uidValue = (String)rdn.getValue();
                                
                                if (uidValue != null && uidValue.length() > 0) {
                                    // SSO token is valid and we got a uid, use this to construct credentials
                                    authUserName = (String)rdn.getValue();
                                    uidFound = true;
                                    break;
                                } else {
                                    log.warn("UID is empty");
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Logging only; uidFound stays false and the request is refused below.
                        log.warn("Cannot parse LDAP name: " + name);
                    }
                }
            } 
        } catch (Exception e) {
            // Any failure from token creation or principal lookup ends here and leads to the
            // refusal at the uid check.
            log.warn("Error obtaining SSO token: " + e.getLocalizedMessage());
        }

        if (!uidFound) {
            log.warn("No user id could be obtained from a valid SSO token");
            return false;
        }

        // If there is an already authenticated principal, make sure it matches the authenticated user
        Principal existingPrinc = request.getUserPrincipal();
        if (existingPrinc != null) {
            // A principal with another name is not rejected. The code logs it and re-authenticates
            // the request as the uid user.
            if (existingPrinc.getName().equals(authUserName)) {

                log.debug("Already authenticated '" + authUserName + "'");
                
                // Associate the session with any existing SSO session in order
                // to get coordinated session invalidation at logout
                String ssoId = (String)request.getNote("org.apache.catalina.request.SSOID");
                // The session is created if absent and linked to the SSO id, so invalidating that
                // SSO session also ends this one.
                if (ssoId != null)
                    associate(ssoId, request.getSessionInternal(true));
                    
                return true;

            } else {
                // User is authenticated but the principal is for a different user so we
                // will log it to see what could cause this.
                log.warn("Registered Principal: " + existingPrinc.getName() + " was not created from AuthUser: " + authUserName);
            }
        }
        
        log.debug(
            "\n\tAuthenticated user: " + authUserName + "\n\t" + 
            "Authentication type: VRSAUTH"
        );

        // Now that we have a uid string, we can attempt to delegate authentication to the
        // configured realm; if there isn't a realm, this will not work!
      
        byte[] pwd = new byte[2];
        PWD_RANDOM.nextBytes(pwd);
        
        // A null principal is treated as a refusal; the method needs a realm configured on the
        // context.
        Principal principal = context.getRealm().authenticate(authUserName, pwd);
                
        if (principal == null) {
            log.debug("Null principal returned by the login module");
            return false;
        }
        
        // The random credential bytes are stored as the password string alongside the principal
        // and the VRSAUTH auth type.
        register(request, response, 
            principal, "VRSAUTH", authUserName, new String(pwd));
        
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
