/*
 * Base of the Struts actions. It dispatches to the method named by the mapping's parameter and
 * gives its subclasses a logger, the tenancy of the request and the audit fields of the signed-in
 * session.
 */
package com.tordanor.vrs.common.presentation.actions;

import com.tordanor.vrs.common.exception.SecurityViolationException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.presentation.util.VRMWebUtility;
import com.tordanor.vrs.common.util.SuperData;
import com.tordanor.vrs.common.util.VRMCacheManager;
import com.tordanor.vrs.common.util.VermilionMessages;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.actions.DispatchAction;

public abstract class VRSAction extends DispatchAction {

    protected static Log log = LogFactory.getLog(VRSAction.class);

    /**
     * The tenancy of the request's session (1 when multi-tenancy is off).
     */
    protected int getTenancyId(HttpServletRequest request) {
        return VRMWebUtility.getTenancyId(request);
    }

    /**
     * Copies the session user's id and login id and the client host and IP address into the
     * data, for the audit trail written with it.
     */
    protected void setAuditTrailFieldsOnData(HttpServletRequest request, SuperData data)
            throws SecurityViolationException, VermilionNonFatalException {
        VRMCacheManager cache = VRMCacheManager.getInstance(request);
        data.setUserId(cache.getInt("VERMILION_USER_ID", VermilionMessages.SESSION_SCOPE));
        data.setStrLoginId(cache.getString("VERMILION_USER_LOGINID", VermilionMessages.SESSION_SCOPE));
        data.setStrClientHost(cache.getString("VERMILION_USER_CLIENTHOST", VermilionMessages.SESSION_SCOPE));
        data.setStrClientIPAddress(cache.getString("VERMILION_USER_CLIENTIPADDRESS", VermilionMessages.SESSION_SCOPE));
    }
}
