/*
 * Stand-in for com.ibm.wsspi.security.tai.TrustAssociationInterceptor of WebSphere's security SPI
 * (served as com.ibm.websphere.appserver.api:com.ibm.websphere.appserver.api.security, whose
 * classes need the WebSphere / Liberty kernel to load): the interface of a trust association
 * interceptor, which WebSphere initializes once and then asks, per request, whether it handles
 * the request and which user the request is trusted as.
 */
package com.ibm.wsspi.security.tai;

import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.ibm.websphere.security.WebTrustAssociationException;
import com.ibm.websphere.security.WebTrustAssociationFailedException;

public interface TrustAssociationInterceptor {

    boolean isTargetInterceptor(HttpServletRequest req) throws WebTrustAssociationException;

    TAIResult negotiateValidateandEstablishTrust(HttpServletRequest req, HttpServletResponse resp)
            throws WebTrustAssociationFailedException;

    int initialize(Properties props) throws WebTrustAssociationFailedException;

    String getVersion();

    String getType();

    void cleanup();
}
