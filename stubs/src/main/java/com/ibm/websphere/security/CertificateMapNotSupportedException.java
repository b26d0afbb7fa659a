/*
 * Stand-in for com.ibm.websphere.security.CertificateMapNotSupportedException of WebSphere's security API (served as
 * com.ibm.websphere.appserver.api:com.ibm.websphere.appserver.api.basics, whose classes need the
 * WebSphere / Liberty kernel to load). Thrown when the registry does not map certificates.
 */
package com.ibm.websphere.security;

public class CertificateMapNotSupportedException extends WSSecurityException {

    private static final long serialVersionUID = 1L;

    public CertificateMapNotSupportedException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
