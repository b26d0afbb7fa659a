package com.tordanor.vrs.websphere.auth;

import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.connector.Request;
import org.apache.catalina.connector.Response;

import com.ibm.websphere.security.UserRegistry;
import com.ibm.wsspi.security.tai.TAIResult;
import com.ibm.wsspi.security.tai.TrustAssociationInterceptor;

/**
 * Plays WebSphere's part for the two plug-ins, configured as the custom user registry and as a
 * trust association interceptor: WebSphere initializes both with their custom properties, asks the
 * interceptor for every request whether it handles it and as whom it trusts it, then looks the
 * trusted user up in the registry (valid user, unique id, groups). A form or basic login goes to
 * the registry's checkPassword instead.
 * <p>
 * Run: WebSphereExample [vrs.ssoUserId]
 */
public class WebSphereExample {

    public static void main(String[] args) throws Exception {
        Properties taiProps = new Properties();
        if (args.length > 0) {
            taiProps.setProperty("vrs.ssoUserId", args[0]);
        }
        System.out.println("Trust association: " + signIn(taiProps));
        UserRegistry registry = new VRSSimpleUserRegistry();
        registry.initialize(new Properties());
        System.out.println("Password login of jsmith: " + registry.checkPassword("jsmith", "secret"));
        System.out.println("Users: " + registry.getUsers("*", 0).getList() + ", groups: "
                + registry.getGroups("*", 0).getList());
    }

    /**
     * One request through the interceptor and the registry; returns "realm/uniqueUserId [groups]"
     * of the signed-in user, or null when no trust was established.
     */
    public static String signIn(Properties taiProps) throws Exception {
        UserRegistry registry = new VRSSimpleUserRegistry();
        registry.initialize(new Properties());
        TrustAssociationInterceptor tai = new VRSTrustAssociationInterceptor();
        tai.initialize(taiProps);
        try {
            Request request = new Request();
            request.setCoyoteRequest(new org.apache.coyote.Request());
            HttpServletRequest req = request;
            HttpServletResponse resp = new Response();
            if (!tai.isTargetInterceptor(req)) {
                return null;
            }
            TAIResult result = tai.negotiateValidateandEstablishTrust(req, resp);
            if (result.getStatus() != HttpServletResponse.SC_OK) {
                return null;
            }
            String user = result.getAuthenticatedPrincipal();
            if (!registry.isValidUser(user)) {
                return null;
            }
            String uniqueId = registry.getUniqueUserId(user);
            return registry.getRealm() + "/" + uniqueId + " " + registry.getUniqueGroupIds(uniqueId);
        } finally {
            tai.cleanup();
        }
    }
}
