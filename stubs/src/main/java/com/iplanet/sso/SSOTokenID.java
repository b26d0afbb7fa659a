/*
 * Stand-in for com.iplanet.sso.SSOTokenID of the OpenSSO / Access Manager client SDK: the id of a
 * single sign-on session, the value the iPlanetDirectoryPro cookie carries (toString()).
 */
package com.iplanet.sso;

public interface SSOTokenID {

    String toString();
}
