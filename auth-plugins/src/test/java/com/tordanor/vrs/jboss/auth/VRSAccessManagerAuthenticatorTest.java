package com.tordanor.vrs.jboss.auth;

import static org.junit.Assert.assertEquals;

import java.security.Principal;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.iplanet.sso.SSOTokenManager;

/**
 * Access Manager sign-in: the uid of the DN of the SSO session named by the iPlanetDirectoryPro
 * cookie (the token id is read from the cookie and URL-decoded).
 */
public class VRSAccessManagerAuthenticatorTest {

    private static Tomcat6Host host;

    @BeforeClass
    public static void startHost() throws Exception {
        host = new Tomcat6Host(new VRSAccessManagerAuthenticator(), Tomcat6Host.freePort(), "jsmith", "DUMMY");
    }

    @AfterClass
    public static void stopHost() throws Exception {
        host.stop();
    }

    private static String session(final String dn) throws Exception {
        Principal principal = () -> dn;
        return SSOTokenManager.getInstance().createSSOToken(principal, "secret").getTokenID().toString();
    }

    @Test
    public void signsInTheUidOfTheSession() throws Exception {
        String tokenId = session("uid=jsmith,ou=people,dc=example");
        // The hex id has no %-escapes, so URL-decoding returns it unchanged and the cookie names
        // the session exactly as it was issued.
        assertEquals("jsmith VRSAUTH", host.get("Cookie", "iPlanetDirectoryPro=" + tokenId));
    }

    @Test
    public void refusesWithoutCookieSessionOrUid() throws Exception {
        assertEquals("", host.get(null, null));
        assertEquals("", host.get("Cookie", "iPlanetDirectoryPro=unknown"));
        assertEquals("", host.get("Cookie", "iPlanetDirectoryPro=" + session("cn=admin,dc=example")));
    }
}
