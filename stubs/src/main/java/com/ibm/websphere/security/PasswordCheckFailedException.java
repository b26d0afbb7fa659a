/*
 * Stand-in for com.ibm.websphere.security.PasswordCheckFailedException of WebSphere's security API (served as
 * com.ibm.websphere.appserver.api:com.ibm.websphere.appserver.api.basics, whose classes need the
 * WebSphere / Liberty kernel to load). Thrown when a user's password does not match.
 */
package com.ibm.websphere.security;

public class PasswordCheckFailedException extends WSSecurityException {

    private static final long serialVersionUID = 1L;

    public PasswordCheckFailedException(String msg) {
        super(msg);
    }
}
