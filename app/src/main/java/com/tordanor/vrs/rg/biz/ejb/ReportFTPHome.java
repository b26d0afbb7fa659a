/*
 * Home interface that gives clients a ReportFTP reference via create.
 */
package com.tordanor.vrs.rg.biz.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface ReportFTPHome extends EJBHome {

	public ReportFTP create() throws CreateException,
			RemoteException;
	
}
