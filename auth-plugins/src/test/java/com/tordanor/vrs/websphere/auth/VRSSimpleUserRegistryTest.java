package com.tordanor.vrs.websphere.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The custom registry: a form or basic login signs any user in with any password, into the one group VermilionUsers. */
public class VRSSimpleUserRegistryTest {

    @Test
    public void signsInTheGivenUserIntoTheOneGroup() throws Exception {
        VRSSimpleUserRegistry registry = new VRSSimpleUserRegistry();
        assertEquals("jsmith", registry.checkPassword("jsmith", "any"));
        assertTrue(registry.isValidGroup("VermilionUsers"));
        assertFalse(registry.isValidGroup("Administrators"));
    }
}
