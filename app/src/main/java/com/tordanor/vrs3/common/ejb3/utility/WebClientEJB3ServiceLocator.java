/*
 * Supplies one shared service locator for web clients, and decides on the first request, from a
 * property file setting, whether it is built for remote or local deployment.
 */
package com.tordanor.vrs3.common.ejb3.utility;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.util.FilePropertyManager;
import com.tordanor.vrs.common.util.VRMUtility;

/**
 * Returns singleton instance of EJB3 service locator for client web applications
 * 
 *
 */
public class WebClientEJB3ServiceLocator extends EJB3ServiceLocator {

	private static WebClientEJB3ServiceLocator serviceLocator;

	private WebClientEJB3ServiceLocator() {

	}

	private WebClientEJB3ServiceLocator(boolean remoteDeployment) {
		super(remoteDeployment);

	}

	public static synchronized WebClientEJB3ServiceLocator getInstance() {

		if (serviceLocator == null) {
			// Defaults to local and stays false if the property lookup throws
			// VermilionFatalException.
			boolean remoteDeployment=false;
			try {
				remoteDeployment = VRMUtility
						.convertToBoolean(FilePropertyManager.getProperty(
								1,
								"REMOTE_WAR_DEPLOYMENT", "VermilionJNDI.properties",
								true));
			} catch (VermilionFatalException e) {
				// property unavailable: fall back to local deployment
			}
			
			// The flag is read only once; later changes to the property file do not affect the
			// cached instance.
			serviceLocator = new WebClientEJB3ServiceLocator(remoteDeployment);
			return serviceLocator;
		} else {
			return serviceLocator;
		}

	}
}
