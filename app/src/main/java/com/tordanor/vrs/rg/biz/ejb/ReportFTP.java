/*
 * Remote EJB view that returns FTP list data for the given tenant id. Failures surface as
 * RemoteException or the Vermilion fatal and non-fatal exceptions.
 */
package com.tordanor.vrs.rg.biz.ejb;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.rg.biz.data.ViewFTPListData;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface ReportFTP extends EJBObject {
    
	public ViewFTPListData viewFTPListData(int tid)
			throws RemoteException, VermilionFatalException,
			VermilionNonFatalException;

}
