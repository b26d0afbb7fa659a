/*
 * Home interface whose create() gives clients a remote ExcelVRSData reference to call.
 */
package com.tordanor.vrs.core.biz.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface ExcelVRSDataHome extends EJBHome
{
    public ExcelVRSData create() throws RemoteException, CreateException;
}
