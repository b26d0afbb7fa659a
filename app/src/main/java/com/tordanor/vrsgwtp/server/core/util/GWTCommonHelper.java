/*
 * Session lookups shared by the GWTP action handlers: the tenancy and user of the signed-in
 * session, and the date format of the user's language.
 */
package com.tordanor.vrsgwtp.server.core.util;

import com.tordanor.vrs.common.exception.SecurityViolationException;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.presentation.util.VRMWebUtility;
import com.tordanor.vrs.common.util.VRMCacheManager;
import com.tordanor.vrs.common.util.VermilionMessages;
import com.tordanor.vrs3.common.ejb3.utility.WebClientEJB3ServiceLocator;
import com.tordanor.vrs3.core.ejb3.dto.EntityFieldValueDTO;

import javax.servlet.http.HttpServletRequest;

public class GWTCommonHelper {

	/**
	 * The tenancy of the session (1 when multi-tenancy is off).
	 */
	public static int getTidFromSession(HttpServletRequest req) {
		return VRMWebUtility.getTenancyId(req);
	}

	public static int getUserIdFromSession(HttpServletRequest req)
			throws SecurityViolationException, VermilionNonFatalException {
		return VRMCacheManager.getInstance(req).getInt("VERMILION_USER_ID", VermilionMessages.SESSION_SCOPE);
	}

	/**
	 * The "date_format" field of the language entity row for the session user's language, as
	 * stored (not standardised); null when that language has none.
	 */
	public static String getDefaultDateFromat(HttpServletRequest req)
			throws SecurityViolationException, VermilionNonFatalException, VermilionFatalException {
		int tid = getTidFromSession(req);
		String strLang = VRMCacheManager.getInstance(req).getString("VERMILION_USER_LANGUAGE", VermilionMessages.SESSION_SCOPE);
		EntityFieldValueDTO dateFormatValue = WebClientEJB3ServiceLocator.getInstance().getEntityFieldService()
				.getLanguageEntityValueByLanguageCodeAndFieldName(tid, strLang.toLowerCase(), "date_format");
		return (dateFormatValue == null) ? null : dateFormatValue.getValueUn();
	}
}
