/*
 * Struts request processor whose empty processLocale override keeps Struts from putting a
 * request-derived Locale into the session.
 */
package com.tordanor.vrs.core.util;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.RequestProcessor;

public class VermilionRequestProcessor extends RequestProcessor {

	/**
	 * Customized to disable Struts default processing of locale object.
	 */
	protected void processLocale(HttpServletRequest request, HttpServletResponse response) {		
	}	
}
