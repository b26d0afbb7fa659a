/*
 * Remote EJB view through which a client requests a tenant's mail user list by tenant id. Failures
 * surface as RemoteException or the Vermilion fatal and non-fatal exceptions.
 */
package com.tordanor.vrs.rg.biz.ejb;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.rg.biz.data.ViewUserListData;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * Remote interface for MailUser.
 * 
 */
public interface MailUser extends EJBObject {

	public ViewUserListData viewUserListData(int tid) throws RemoteException,  VermilionFatalException, VermilionNonFatalException;

}
