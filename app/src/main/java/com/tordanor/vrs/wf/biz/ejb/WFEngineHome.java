package com.tordanor.vrs.wf.biz.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 *
 * This interface is used by clients to create WFEngine
 * Stateless session beans
 */

public interface WFEngineHome extends EJBHome {
    /**
     * Create method allows the client to create
     * a WFEngine object.
     *
     * @return       WFEngine
     * @exception RemoteException is thrown on RPC failure
     * @exception CreateException is thrown if the WFEngine
     *                            could not be created
     */
    public WFEngine create()
    throws RemoteException, CreateException;
}
