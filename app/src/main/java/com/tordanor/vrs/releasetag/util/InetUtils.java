/*
 * Looks up the local machine's host name through InetAddress and turns any failure into a
 * VermilionFatalException.
 */
package com.tordanor.vrs.releasetag.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;

import java.net.InetAddress;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Utility for getting internet information
 */
public class InetUtils {
	static Log log = LogFactory.getLog(InetUtils.class);
	
	public static String getLocalHostname() throws VermilionFatalException {
		String hostName = null;
		try {
			hostName = InetAddress.getLocalHost().getHostName();
		} catch (Exception e) {
			String err = "Error: Unable to get a local host name";
			log.error(err);
			System.err.println(err);
			throw new VermilionFatalException(err, 10);
		}
		return hostName;
	}
}
