/*
 * Remote home through which clients create Schedule bean references.
 */
package com.tordanor.vrs.wf.biz.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface ScheduleHome extends EJBHome {

	Schedule create()
	   throws RemoteException,
	          CreateException;
}
