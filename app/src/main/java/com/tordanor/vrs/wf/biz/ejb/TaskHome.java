/*
 * Home interface whose no-argument create() hands out remote Task references.
 */
package com.tordanor.vrs.wf.biz.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface TaskHome extends EJBHome {

	Task create() throws RemoteException, CreateException;

}
