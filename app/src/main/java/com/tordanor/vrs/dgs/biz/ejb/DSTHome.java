/*
 * Home interface whose no-argument create() yields a DST remote reference.
 */
package com.tordanor.vrs.dgs.biz.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;

public interface DSTHome extends javax.ejb.EJBHome 
{

      public DST create() throws RemoteException, CreateException;

}
