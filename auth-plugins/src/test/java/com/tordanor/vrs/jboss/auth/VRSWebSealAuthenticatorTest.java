/*
 * Runs the WebSEAL authenticator in one host that the class shares. The iv-user header must sign
 * in a known user, and a missing header or an unknown name must get an empty body.
 */
package com.tordanor.vrs.jboss.auth;

import static org.junit.Assert.assertEquals;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** WebSEAL sign-in: the user named by the iv-user header. */
public class VRSWebSealAuthenticatorTest {

    private static Tomcat6Host host;

    @BeforeClass
    public static void startHost() throws Exception {
        host = new Tomcat6Host(new VRSWebSealAuthenticator(), Tomcat6Host.freePort(), "jsmith", "DUMMY");
    }

    @AfterClass
    public static void stopHost() throws Exception {
        host.stop();
    }

    @Test
    public void signsInTheHeaderUser() throws Exception {
        assertEquals("jsmith VRSAUTH", host.get("iv-user", "jsmith"));
    }

    @Test
    public void refusesWithoutHeader() throws Exception {
        assertEquals("", host.get(null, null));
    }

    @Test
    public void refusesAUserTheRealmDoesNotKnow() throws Exception {
        // nobody is not one of the two names the host was built with, jsmith and DUMMY.
        assertEquals("", host.get("iv-user", "nobody"));
    }
}
