package com.tordanor.vrs.websphere.auth;

import static org.junit.Assert.assertEquals;

import java.util.Properties;

import org.junit.Test;

/** Trust association: every request is trusted as the vrs.ssoUserId user of the TAI's properties. */
public class VRSTrustAssociationInterceptorTest {

    @Test
    public void trustsThePropertyUser() throws Exception {
        Properties props = new Properties();
        props.setProperty("vrs.ssoUserId", "jsmith");
        assertEquals("VermilionCustomRealm/jsmith [VermilionUsers]", WebSphereExample.signIn(props));
    }

    @Test
    public void trustsDummyWithoutProperty() throws Exception {
        assertEquals("VermilionCustomRealm/DUMMY [VermilionUsers]", WebSphereExample.signIn(new Properties()));
    }
}
