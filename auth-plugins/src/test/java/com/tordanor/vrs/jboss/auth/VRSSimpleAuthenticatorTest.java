/*
 * Builds a new host in each test, after setting or leaving out vrs.ssoUserId, so that each valve
 * start sees only that test's property; then checks which user is signed in.
 */
package com.tordanor.vrs.jboss.auth;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

/** Simple sign-in: the user named by the vrs.ssoUserId system property, read when the valve starts. */
public class VRSSimpleAuthenticatorTest {

    private Tomcat6Host host;

    @After
    public void stopHost() throws Exception {
        // Clearing the property keeps the next test's host from picking up this test's user.
        System.clearProperty("vrs.ssoUserId");
        host.stop();
    }

    @Test
    public void signsInThePropertyUser() throws Exception {
        System.setProperty("vrs.ssoUserId", "jsmith");
        host = new Tomcat6Host(new VRSSimpleAuthenticator(), Tomcat6Host.freePort(), "jsmith", "DUMMY");
        assertEquals("jsmith VRSAUTH", host.get(null, null));
    }

    @Test
    public void signsInDummyWithoutProperty() throws Exception {
        host = new Tomcat6Host(new VRSSimpleAuthenticator(), Tomcat6Host.freePort(), "jsmith", "DUMMY");
        // With no property set, the fallback user DUMMY is expected.
        assertEquals("DUMMY VRSAUTH", host.get(null, null));
    }
}
