/*
 * EJB home interface whose create() returns a CommonEJB remote reference, failing with
 * CreateException or RemoteException.
 */
package com.tordanor.vrs.common.biz.ejb;

public interface CommonEJBHome extends javax.ejb.EJBHome {

    public CommonEJB create() throws java.rmi.RemoteException, 
                javax.ejb.CreateException;   
}
