/*
 * Home interface that gives clients an Rg remote reference via create.
 */
package com.tordanor.vrs.rg.biz.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home interface for Rg.
 */
public interface RgHome extends EJBHome {

   	public Rg create() throws CreateException, RemoteException;

}
