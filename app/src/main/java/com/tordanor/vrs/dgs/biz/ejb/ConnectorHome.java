/*
 * Home interface for the connector bean, whose sole no-argument create() hands back a Connector
 * remote reference for later calls.
 */
package com.tordanor.vrs.dgs.biz.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;

public interface ConnectorHome extends javax.ejb.EJBHome 
{
   /**
    * Standard create() method of the home interface.
    *
    * @throws    RemoteException
    * @throws    CreateException
    * @return    a reference to the remote interface
    */
   public Connector create() throws RemoteException, CreateException;
}
