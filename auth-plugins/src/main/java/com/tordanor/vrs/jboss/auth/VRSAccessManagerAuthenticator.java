/*
 * Authenticates requests to a Tomcat/JBoss web context from an Access Manager single sign-on
 * session rather than a login form. authenticate reads the token id from a request cookie, has
 * SSOTokenManager rebuild the token, and takes the first non-empty uid RDN of the token
 * principal's LDAP DN as the user name. A request principal with that same name is accepted as is.
 * Otherwise the name goes to the context's realm with random credentials, and the returned
 * principal is registered under the auth type VRSAUTH. Any failure on the way ends in false, with
 * nothing registered.
 */
package com.tordanor.vrs.jboss.auth;

import com.iplanet.sso.SSOToken;
import com.iplanet.sso.SSOTokenManager;

import java.io.IOException;
import java.net.URLDecoder;
import java.security.Principal;
import java.security.SecureRandom;
import java.util.Random;

import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.servlet.http.Cookie;

import org.apache.catalina.LifecycleException;
import org.apache.catalina.authenticator.AuthenticatorBase;
import org.apache.catalina.connector.Request;
import org.apache.catalina.connector.Response;
import org.apache.catalina.deploy.LoginConfig;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class VRSAccessManagerAuthenticator extends AuthenticatorBase {
    
    private static Log log = LogFactory.getLog(VRSAccessManagerAuthenticator.class);

    /**
     * Shared by all requests; it fills the two throwaway credential bytes given to the realm, so
     * login succeeds only if the configured realm does not check them against a stored password.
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
        // Only this flag, not the placeholder name, decides whether authentication goes on past
        // the token lookup.
        boolean uidFound = false;
        
        // Try to use open SSO to get username...shouldn't throw any exceptions but if it does, log it!
        try {
            
            SSOToken token = null;
                       
            Cookie amCookie = null;
            
            // Find the amCookie in the request
            
            Cookie[] cookies = request.getCookies();
            // getCookies returns null when the request carries no cookies at all.
            if(cookies != null)
            {
            	for(Cookie cookie : cookies)
            	{
            		// The name match is exact and case-sensitive, and the first matching cookie
            		// wins; later duplicates are ignored.
            		if(cookie.getName().equals("iPlanetDirectoryPro")) {
            			amCookie = cookie;
            			break;
            		}
            	}
            }
            
            // Call createSSOToken(String) with the decoded value of the AM cookie if it is found.
            
            if(amCookie != null)
            {
            	String ssoTokenId = amCookie.getValue();      
            	
                // URLDecoder turns "%2B" into "+" but a literal "+" into a space, so a value
                // "a%2Bb" yields token id "a+b". A missing cookie or value leaves token null, so
                // uidFound stays false and the request is refused.
                if(ssoTokenId != null) 
                	token = SSOTokenManager.getInstance().createSSOToken(URLDecoder.decode(ssoTokenId, "UTF-8"));
                else
                	log.warn("Access Manager token id not found on cookie");
            } else
            	log.warn("Access Manager cookie not found on HTTP request");
           
            
            
            // Try to get the uid from the SSO token name
            if (token != null) {

            	String name = token.getPrincipal().getName();
                
                // Try to get user name from LDAP DN in SSO token
                if (name != null && name.length() > 0) {
                    
                    try {
                        
                        LdapName dn = new LdapName(name);
                        
                        // getRdns lists RDNs from rightmost to leftmost. For
                        // "uid=jsmith,ou=people,dc=example" the loop visits dc, ou, then uid and
                        // takes "jsmith". The type test is case-sensitive, so an RDN typed "UID"
                        // is skipped.
                        for (Rdn rdn : dn.getRdns()) {
                            String type = rdn.getType();
                            
                            if (type.equals("uid")) {
                                
                                // A value that is not a String makes this cast throw, which the
                                // inner catch reports as an unparsable name.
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
                        // Only logged; uidFound stays false, so the check below refuses the
                        // request.
                        log.warn("Cannot parse LDAP name: " + name);
                    }
                }
            } 
        } catch (Exception e) {
            // Catches failures from decoding, token creation or principal lookup; the request then
            // fails at the uid check.
            log.warn("Error obtaining SSO token: " + e.getLocalizedMessage());
        }

        if (!uidFound) {
            log.warn("No user id could be obtained from a valid SSO token");
            // false tells AuthenticatorBase the request is not authenticated; nothing has been
            // registered.
            return false;
        }

        // If there is an already authenticated principal, make sure it matches the authenticated user
        Principal existingPrinc = request.getUserPrincipal();
        if (existingPrinc != null) {
            // Exact string comparison; on a mismatch control falls through and the request is
            // authenticated afresh as the token's uid.
            if (existingPrinc.getName().equals(authUserName)) {

                log.debug("Already authenticated '" + authUserName + "'");
                
                // Associate the session with any existing SSO session in order
                // to get coordinated session invalidation at logout
                String ssoId = (String)request.getNote("org.apache.catalina.request.SSOID");
                // getSessionInternal(true) creates a session if none exists, so the association
                // always has a session to tie to the SSO id.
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
        
        // A null principal means the realm refused the user; a context with no realm makes this
        // call fail rather than return false.
        Principal principal = context.getRealm().authenticate(authUserName, pwd);
                
        if (principal == null) {
            log.debug("Null principal returned by the login module");
            return false;
        }
        
        // The random bytes become the recorded password string, so no real password is ever stored
        // with the principal.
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
        // Only delegates; the class holds no resources of its own to release.
        super.stop();
    }
}
