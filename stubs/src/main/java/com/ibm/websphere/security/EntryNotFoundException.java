/*
 * Stand-in for com.ibm.websphere.security.EntryNotFoundException of WebSphere's security API (served as
 * com.ibm.websphere.appserver.api:com.ibm.websphere.appserver.api.basics, whose classes need the
 * WebSphere / Liberty kernel to load). Thrown when a user or group is not in the registry.
 */
package com.ibm.websphere.security;

public class EntryNotFoundException extends WSSecurityException {

    private static final long serialVersionUID = 1L;

    public EntryNotFoundException(String msg) {
        super(msg);
    }
}
