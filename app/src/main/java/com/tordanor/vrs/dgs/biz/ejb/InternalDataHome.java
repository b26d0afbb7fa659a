/*
 * Home interface for the internal data bean; its no-argument create() returns the InternalData
 * remote reference that clients then call.
 */
package com.tordanor.vrs.dgs.biz.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;

public interface InternalDataHome extends javax.ejb.EJBHome 
{
   /**
    * Standard create() method of the home interface.
    *
    * @throws    RemoteException
    * @throws    CreateException
    * @return    a reference to the remote interface
    */
   public InternalData create() throws RemoteException, CreateException;
}
