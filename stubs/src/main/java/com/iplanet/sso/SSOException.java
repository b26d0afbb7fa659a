/*
 * Stand-in for com.iplanet.sso.SSOException of the OpenSSO / Access Manager client SDK (served as
 * org.openidentityplatform.openam:openam-clientsdk, which only works against a running OpenAM
 * server). Thrown when a token can't be had or is not valid.
 */
package com.iplanet.sso;

public class SSOException extends Exception {

    private static final long serialVersionUID = 1L;

    public SSOException(String msg) {
        super(msg);
    }
}
