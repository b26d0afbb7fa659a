/*
 * Stand-in for com.ibm.websphere.security.WSSecurityException of WebSphere's security API (served as
 * com.ibm.websphere.appserver.api:com.ibm.websphere.appserver.api.basics, whose classes need the
 * WebSphere / Liberty kernel to load). Base of the registry's exceptions.
 */
package com.ibm.websphere.security;

import java.security.GeneralSecurityException;

public class WSSecurityException extends GeneralSecurityException {

    private static final long serialVersionUID = 1L;

    public WSSecurityException(String msg) {
        super(msg);
    }

    public WSSecurityException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
