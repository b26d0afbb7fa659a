/*
 * Home interface through which clients get a remote FileManager reference via create().
 */
package com.tordanor.vrs.core.biz.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface FileManagerHome extends EJBHome
{
    FileManager create() throws RemoteException, CreateException;
}
