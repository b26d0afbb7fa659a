/*
 * Remote home through which clients create ScheduleDefn bean references.
 */
package com.tordanor.vrs.wf.biz.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface ScheduleDefnHome extends EJBHome {

	ScheduleDefn create()
    	throws RemoteException,
	       CreateException;
}
