/*
 * Stand-in for com.ibm.websphere.security.WebTrustAssociationException of WebSphere's security API (served as
 * com.ibm.websphere.appserver.api:com.ibm.websphere.appserver.api.basics, whose classes need the
 * WebSphere / Liberty kernel to load). Thrown by a trust association interceptor.
 */
package com.ibm.websphere.security;

public class WebTrustAssociationException extends Exception {

    private static final long serialVersionUID = 1L;

    public WebTrustAssociationException(String msg) {
        super(msg);
    }
}
