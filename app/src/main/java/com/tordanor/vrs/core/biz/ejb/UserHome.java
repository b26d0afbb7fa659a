/*
 * Home interface through which clients get a remote User reference via create().
 */
package com.tordanor.vrs.core.biz.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface UserHome extends EJBHome
{
    User create() throws RemoteException, CreateException;
}
