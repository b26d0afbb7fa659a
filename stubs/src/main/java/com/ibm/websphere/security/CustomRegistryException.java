/*
 * Stand-in for com.ibm.websphere.security.CustomRegistryException of WebSphere's security API (served as
 * com.ibm.websphere.appserver.api:com.ibm.websphere.appserver.api.basics, whose classes need the
 * WebSphere / Liberty kernel to load). Thrown by a custom registry for any error of its own.
 */
package com.ibm.websphere.security;

public class CustomRegistryException extends WSSecurityException {

    private static final long serialVersionUID = 1L;

    public CustomRegistryException(String msg) {
        super(msg);
    }
}
