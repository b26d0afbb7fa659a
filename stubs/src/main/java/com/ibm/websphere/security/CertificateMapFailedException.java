/*
 * Stand-in for com.ibm.websphere.security.CertificateMapFailedException of WebSphere's security API (served as
 * com.ibm.websphere.appserver.api:com.ibm.websphere.appserver.api.basics, whose classes need the
 * WebSphere / Liberty kernel to load). Thrown when a certificate can't be mapped to a user.
 */
package com.ibm.websphere.security;

public class CertificateMapFailedException extends WSSecurityException {

    private static final long serialVersionUID = 1L;

    public CertificateMapFailedException(String msg) {
        super(msg);
    }
}
