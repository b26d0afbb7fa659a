/*
 * Home interface that gives clients a MailUser remote reference through a no-argument create call.
 */
package com.tordanor.vrs.rg.biz.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home interface for MailUser.
 */
public interface MailUserHome extends EJBHome {

   	public MailUser create() throws CreateException, RemoteException;

}
