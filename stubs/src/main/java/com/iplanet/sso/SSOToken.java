/*
 * Stand-in for com.iplanet.sso.SSOToken of the OpenSSO / Access Manager client SDK: one single
 * sign-on session, with the principal (the user's LDAP DN) it was opened for.
 */
package com.iplanet.sso;

import java.security.Principal;

public interface SSOToken {

    Principal getPrincipal() throws SSOException;

    SSOTokenID getTokenID();
}
