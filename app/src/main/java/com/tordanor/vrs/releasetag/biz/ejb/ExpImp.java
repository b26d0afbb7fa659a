/*
 * Remote EJB interface with the single method getXXX, which takes an int id and an untyped object,
 * returns an Object, and may fail fatally, non-fatally or remotely.
 */
package com.tordanor.vrs.releasetag.biz.ejb;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface ExpImp extends EJBObject {

	public Object getXXX(int progDefaultId, Object xxxForm)
			throws VermilionFatalException, VermilionNonFatalException, RemoteException;

}
