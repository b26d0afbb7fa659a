/*
 * Home interface for the RST bean; its no-argument create() returns the RST remote reference used
 * for later calls.
 */
package com.tordanor.vrs.dgs.biz.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;

public interface RSTHome extends javax.ejb.EJBHome 
{
   /**
    * Standard create() method of the home interface.
    *
    * @throws    RemoteException
    * @throws    CreateException
    * @return    a reference to the remote interface
    */
   public RST create() throws RemoteException, CreateException;
}
