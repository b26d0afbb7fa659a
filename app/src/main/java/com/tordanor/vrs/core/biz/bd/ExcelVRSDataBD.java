/*
 * Exposes static calls that each look up the ExcelVRSData remote component and forward to it,
 * returning its JSON result for tenancy, comp or data tag lists. Each call fetches the remote
 * again through getRemote. A RemoteException is logged and rethrown as a VermilionFatalException
 * with code 10. Only RemoteException is caught, so a VermilionNonFatalException reaches the caller
 * unchanged.
 */
package com.tordanor.vrs.core.biz.bd;

import com.tordanor.vrs.common.biz.bd.VRSBD;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.core.biz.ejb.ExcelVRSData;
import com.tordanor.vrs.core.biz.ejb.ExcelVRSDataHome;

import java.rmi.RemoteException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.JSONObject;

public class ExcelVRSDataBD extends VRSBD {
	private static Log logManager = LogFactory.getLog(ExcelVRSDataBD.class);
	
	/**
	 * A private constructor means the class is used only through its static methods.
	 */
	private ExcelVRSDataBD() {
	}
	
	public static JSONObject getTenancyList(int userId) 
	throws VermilionNonFatalException, VermilionFatalException {
		try {
			// The lookup name and home class are repeated in all three methods, so moving the
			// binding means changing each of them.
			ExcelVRSData remote = 
			(ExcelVRSData) getRemote("ExcelVRSData", ExcelVRSDataHome.class);			
			return remote.getTenancyList(userId);
		} catch (RemoteException re) {
			// The exception is logged with its stack trace and also wrapped as the cause, so the
			// caller still receives the original.
			logManager.error("Error: RemoteException in ExcelVRSDataBD.getTenancyList() " + re.getMessage(), re);
			throw new VermilionFatalException(
					"RemoteException in ExcelVRSDataBD.getTenancyList(): " + re.getMessage(), 
					10, re);
		}
	}
	
	public static JSONObject getCompList(int tid, int userId) 
	throws VermilionNonFatalException, VermilionFatalException {
		try {
			ExcelVRSData remote = 
			(ExcelVRSData) getRemote("ExcelVRSData", ExcelVRSDataHome.class);			
			// tid and userId are passed through in the same order and unchecked.
			return remote.getCompList(tid, userId);
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in ExcelVRSDataBD.getCompList() " + re.getMessage(), re);
			throw new VermilionFatalException(
					"RemoteException in ExcelVRSDataBD.getCompList(): " + re.getMessage(), 
					10, re);
		}
	}

	public static JSONObject getDataTagList(int tid, int userId) 
	throws VermilionNonFatalException, VermilionFatalException {
		try {
			ExcelVRSData remote = 
			(ExcelVRSData) getRemote("ExcelVRSData", ExcelVRSDataHome.class);			
			// Same pattern as getCompList, with the same arguments forwarded to the data tag call.
			return remote.getDataTagList(tid, userId);
		} catch (RemoteException re) {
			logManager.error("Error: RemoteException in ExcelVRSDataBD.getDataTagList() " + re.getMessage(), re);
			throw new VermilionFatalException(
					"RemoteException in ExcelVRSDataBD.getDataTagList(): " + re.getMessage(), 
					10, re);
		}
	}
}
