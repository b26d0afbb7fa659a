/*
 * Remote home for Obligations; clients call create to get a bean reference.
 */
package com.tordanor.vrs.wf.biz.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface ObligationsHome extends EJBHome {

    Obligations create ()
       throws RemoteException,
              CreateException;
}
