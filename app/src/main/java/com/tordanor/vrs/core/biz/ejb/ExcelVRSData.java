/*
 * Returns org.json JSONObject payloads that walk down a hierarchy: tenancies of a user, then the
 * components of a tenancy, then their data tags. Each result is a JSONObject, so its shape
 * is set by the bean, not by this contract.
 */
package com.tordanor.vrs.core.biz.ejb;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

import org.json.JSONObject;

public interface ExcelVRSData extends EJBObject
{
	JSONObject getTenancyList(int userId) throws RemoteException, VermilionFatalException, VermilionNonFatalException;
	
	JSONObject getCompList(int tenantId, int userId) throws RemoteException, VermilionFatalException, VermilionNonFatalException;
	    
	JSONObject getDataTagList(int tenantId, int userId) throws RemoteException, VermilionFatalException, VermilionNonFatalException;
}
