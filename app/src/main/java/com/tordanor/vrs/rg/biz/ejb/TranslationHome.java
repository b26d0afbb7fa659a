/*
 * Home interface that gives clients a Translation remote reference through a no-argument create
 * call.
 */
package com.tordanor.vrs.rg.biz.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home interface for Translation.
 */
public interface TranslationHome extends EJBHome {

   	public Translation create() throws CreateException, RemoteException;

}
