/*
 * Home interface through which clients get a remote Entity reference via create().
 */
package com.tordanor.vrs.core.biz.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface EntityHome extends EJBHome
{
    Entity create() throws RemoteException, CreateException;
}
