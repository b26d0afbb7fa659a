/*
 * Answers a GetSessionProperties action by looking up each requested property name in the
 * request's cache for the caller's tenancy. It also adds the server HTTP address held as a servlet
 * context attribute, and reads the thumbnail DPI from the global properties file. These go into a
 * SessionPropertiesResult together with the tenancy id, and any failure along the way is logged
 * and rethrown as an ActionException.
 */
package com.tordanor.vrsgwtp.server.common.handler;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.gwtplatform.dispatch.server.ExecutionContext;
import com.gwtplatform.dispatch.shared.ActionException;
import com.tordanor.vrs.common.presentation.util.VRMWebUtility;
import com.tordanor.vrs.common.util.FilePropertyManager;
import com.tordanor.vrs.common.util.VRMCacheManager;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrsgwtp.client.common.action.GetSessionProperties;
import com.tordanor.vrsgwtp.client.common.action.SessionPropertiesResult;

import java.util.HashMap;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SessionPropertiesActionHandler
        extends VRSAbstractActionHandler<GetSessionProperties, SessionPropertiesResult> {
	/*
	 * Data Members
	 */
	private static Log log = LogFactory.getLog(SessionPropertiesActionHandler.class);

	/*
	 * Constructor(s)
	 */
	@Inject
	public SessionPropertiesActionHandler(final ServletContext servletContext,
			final Provider<HttpServletRequest> requestProvider) {
		super(servletContext, requestProvider);
	}

	/*
	 * Public Method(s)
	 */
	@Override
	public SessionPropertiesResult execute(GetSessionProperties getSessionProperties, ExecutionContext context)
	throws ActionException {
		// Starts at 1 but is replaced by the request's tenancy id before any cache lookup uses it.
		int tid = 1;
		SessionPropertiesResult result = null;
		try {
			VRMCacheManager mCache = VRMCacheManager.getInstance(requestProvider.get());
			tid = VRMWebUtility.getTenancyId(requestProvider.get());
			HashMap<String,String> props = new HashMap<String,String>();

			// property names requested by the action
			if (null != getSessionProperties.getProps()) {
				for (String property : getSessionProperties.getProps()) {
					String value = mCache.getString(tid, property);
					props.put(property, value);
				}
			}
			// Put after the requested properties, so a requested property with this same name is
			// overwritten by the context attribute.
			props.put("serverHttpAddress", (String) servletContext.getAttribute("serverHttpAddress"));
			
	  		int thumbnailDPI = 96;
    		// The DPI is always read for tenancy 1, whatever the caller's tenancy. A bad or
    		// missing value only logs a warning and keeps 96, so it never reaches the outer catch.
    		try {
    			thumbnailDPI = VRMUtility.convertToInt(FilePropertyManager.getProperty(1, "THUMBNAIL_IMAGE_DPI", 
    																	"VRSGlobal.properties"));
    		}
    		catch (Exception e) {
    			log.warn("Invalid or missing value for THUMBNAIL_IMAGE_DPI in global properties. Using default of " + thumbnailDPI);
    		}
    		
			result = new SessionPropertiesResult(tid, props, thumbnailDPI);
			return result;
		}
		catch (Exception e) {
			// Only the message travels to the client in the ActionException; the cause and stack
			// trace stay in the server log.
			String errorMessage = "Exception caught while Getting Session Properties: " + e.getMessage();
			log.error(errorMessage, e);
			throw new ActionException(errorMessage);
		}
	}

	public Class<GetSessionProperties> getActionType() {
		return GetSessionProperties.class;
	}

	/**
	 * execute only reads data, so there is nothing to reverse.
	 */
	@Override
	public void undo(GetSessionProperties action, SessionPropertiesResult result, ExecutionContext context)
			throws ActionException {
		// nothing to do here
	}
}
