/*
 * Supplies one shared service locator built for remote calls, created lazily on the first request.
 */
package com.tordanor.vrs3.common.ejb3.utility;

/**
 * Returns singleton instance of EJB3 service locator for remote calls
 * 
 * 
 */
public class RemoteEJB3ServiceLocator extends EJB3ServiceLocator {

	private static RemoteEJB3ServiceLocator serviceLocator;

	private RemoteEJB3ServiceLocator() {
		// Always passes true as the base class's deployment flag.
		super(true);
	}

	public static synchronized RemoteEJB3ServiceLocator getInstance() {

		if (serviceLocator == null) {
			serviceLocator = new RemoteEJB3ServiceLocator();
			return serviceLocator;
		} else {
			return serviceLocator;
		}

	}
}
