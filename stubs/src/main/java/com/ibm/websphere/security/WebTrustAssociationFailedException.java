/*
 * Stand-in for com.ibm.websphere.security.WebTrustAssociationFailedException of WebSphere's security API (served as
 * com.ibm.websphere.appserver.api:com.ibm.websphere.appserver.api.basics, whose classes need the
 * WebSphere / Liberty kernel to load). Thrown when a trust association interceptor can't establish trust.
 */
package com.ibm.websphere.security;

public class WebTrustAssociationFailedException extends WebTrustAssociationException {

    private static final long serialVersionUID = 1L;

    public WebTrustAssociationFailedException(String msg) {
        super(msg);
    }
}
