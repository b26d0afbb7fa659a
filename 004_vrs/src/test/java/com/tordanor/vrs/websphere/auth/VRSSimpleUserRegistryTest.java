package com.tordanor.vrs.websphere.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/** The custom registry: any user signs in with any password, in the one group VermilionUsers. */
public class VRSSimpleUserRegistryTest {

    private final VRSSimpleUserRegistry registry;

    public VRSSimpleUserRegistryTest() throws Exception {
        registry = new VRSSimpleUserRegistry();
    }

    @Test
    public void signsInTheGivenUser() throws Exception {
        assertEquals("jsmith", registry.checkPassword("jsmith", "any"));
        assertTrue(registry.isValidUser("jsmith"));
        assertEquals(Arrays.asList("VermilionUsers"), registry.getGroupsForUser("jsmith"));
    }

    @Test
    public void listsTheDefaultUserAndTheOneGroup() throws Exception {
        assertEquals(Arrays.asList("DUMMY"), registry.getUsers("*", 0).getList());
        assertEquals(Arrays.asList("VermilionUsers"), registry.getGroups("*", 0).getList());
        assertTrue(registry.isValidGroup("VermilionUsers"));
        assertFalse(registry.isValidGroup("Administrators"));
        assertEquals(0, registry.getUsersForGroup("VermilionUsers", 0).getList().size());
    }
}
