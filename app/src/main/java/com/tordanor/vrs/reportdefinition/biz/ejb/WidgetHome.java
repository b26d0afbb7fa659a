/*
 * EJB home interface: create() returns a Widget remote reference or throws CreateException.
 */
package com.tordanor.vrs.reportdefinition.biz.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface WidgetHome extends EJBHome{
	public Widget create() throws RemoteException , CreateException  ;
}
