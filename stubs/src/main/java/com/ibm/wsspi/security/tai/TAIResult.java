/*
 * Stand-in for com.ibm.wsspi.security.tai.TAIResult of WebSphere's security SPI (served as
 * com.ibm.websphere.appserver.api:com.ibm.websphere.appserver.api.security, whose classes need the
 * WebSphere / Liberty kernel to load): what a trust association interceptor returns, an HTTP
 * status and, when the status is 200 (trust established), the name of the trusted user.
 */
package com.ibm.wsspi.security.tai;

import javax.servlet.http.HttpServletResponse;

import com.ibm.websphere.security.WebTrustAssociationFailedException;

public final class TAIResult {

    private final int status;
    private final String principal;

    private TAIResult(int status, String principal) {
        this.status = status;
        this.principal = principal;
    }

    public static TAIResult create(int status, String principal) throws WebTrustAssociationFailedException {
        if (status == HttpServletResponse.SC_OK && (principal == null || principal.length() == 0)) {
            throw new WebTrustAssociationFailedException("No principal for an established trust");
        }
        return new TAIResult(status, principal);
    }

    public int getStatus() {
        return status;
    }

    public String getAuthenticatedPrincipal() {
        return principal;
    }
}
