/*
 * Loads the full set of configuration properties for one tenancy from the database through
 * CommonBD and rejects a missing result, so callers of getProperty never receive null.
 */
package com.tordanor.vrs.common.util;

import com.tordanor.vrs.common.biz.bd.CommonBD;
import com.tordanor.vrs.common.biz.data.PropertyListData;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class is used to get Configuration Properties and/or Language Resources for the home ER
 *
*/
public class DBPropertyManager {
    private static Log LOG = LogFactory.getLog( DBPropertyManager.class );

	/**
	 * This function will return property data, i.e list of all property
	 *  and their values, retrieved from the database
	 *
	 * @param tid tenancy id for which properties are required
	 * @return object for PropertyListData containing all the properties
	 * @throws VermilionNonFatalException for any non fatal error
	 * @throws VermilionFatalException if no information is retrieved from the database
	 *
	*/
    public static PropertyListData getProperty(int tid)
                                                throws VermilionNonFatalException,
                                         			   VermilionFatalException
    {
        // Which tenancy ids are valid, and what errors can arise, is decided inside
        // CommonBD.getConfigData. Its exceptions are not caught here and pass straight to the
        // caller.
        PropertyListData mOutput = CommonBD.getConfigData(tid);
        if (mOutput == null)
        {
            LOG.error("Error in DBPropertyManager. Information retrived from Databsse is null");
            // A null result is logged as an error and then turned into a fatal exception with
            // error code 0.
            throw new VermilionFatalException("Error in DBPropertyManager. Information from Databsse is null", 0);
        }
        return mOutput;
	}
}
