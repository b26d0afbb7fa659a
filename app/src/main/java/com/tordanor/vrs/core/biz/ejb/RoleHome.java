/*
 * Home interface through which clients get a remote Role reference via create().
 */
package com.tordanor.vrs.core.biz.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface RoleHome extends EJBHome
{
    Role create() throws RemoteException, CreateException;
}
