/*
 * EJB home interface whose single create method returns a new WebServices remote object or throws
 * RemoteException or CreateException.
 */
package com.tordanor.vrs.webservices.biz.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface WebServicesHome extends EJBHome {
	
	WebServices create() throws RemoteException, CreateException;

}
