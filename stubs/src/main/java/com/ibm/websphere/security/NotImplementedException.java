/*
 * Stand-in for com.ibm.websphere.security.NotImplementedException of WebSphere's security API (served as
 * com.ibm.websphere.appserver.api:com.ibm.websphere.appserver.api.basics, whose classes need the
 * WebSphere / Liberty kernel to load). Thrown for a registry function that is not implemented.
 */
package com.ibm.websphere.security;

public class NotImplementedException extends WSSecurityException {

    private static final long serialVersionUID = 1L;

    public NotImplementedException(String msg) {
        super(msg);
    }
}
