/*
 * Home interface through which clients get a remote Audit reference via create().
 */
package com.tordanor.vrs.core.biz.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface AuditHome extends EJBHome
{
    Audit create() throws RemoteException, CreateException;
}
