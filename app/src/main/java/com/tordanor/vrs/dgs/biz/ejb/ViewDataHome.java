/*
 * Home interface for the view data bean; its no-argument create() returns the ViewData remote
 * reference that clients then call.
 */
package com.tordanor.vrs.dgs.biz.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;

public interface ViewDataHome extends javax.ejb.EJBHome 
{
   /**
    * Standard create() method of the home interface.
    *
    * @throws    RemoteException
    * @throws    CreateException
    * @return    a reference to the remote interface
    */
   public ViewData create() throws RemoteException, CreateException;
}
