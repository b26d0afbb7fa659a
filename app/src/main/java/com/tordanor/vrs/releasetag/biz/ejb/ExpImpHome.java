/*
 * EJB home interface whose create() hands back an ExpImp remote reference.
 */
package com.tordanor.vrs.releasetag.biz.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface ExpImpHome extends EJBHome {

	public ExpImp create() throws RemoteException, CreateException;

}
