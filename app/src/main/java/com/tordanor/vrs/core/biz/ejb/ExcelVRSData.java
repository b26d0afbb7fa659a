/*
 * Returns org.json JSONObject payloads that walk down a hierarchy: tenancies, then components of a
 * given type id, then data tags of a given component id. Each result is a JSONObject, so its shape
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
	JSONObject getTenancyList(int tenantId) throws RemoteException, VermilionFatalException, VermilionNonFatalException;
	
	JSONObject getCompList(int tenantId, int compTypeId) throws RemoteException, VermilionFatalException, VermilionNonFatalException;
	    
	JSONObject getDataTagList(int tenantId, int compId) throws RemoteException, VermilionFatalException, VermilionNonFatalException;
}
