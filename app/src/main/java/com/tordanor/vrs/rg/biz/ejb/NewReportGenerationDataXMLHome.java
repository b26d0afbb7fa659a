/*
 * Home interface that gives clients a NewReportGenerationDataXML remote reference through a
 * no-argument create call.
 */
package com.tordanor.vrs.rg.biz.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home interface for NewReportGenerationDataXML.
 */
public interface NewReportGenerationDataXMLHome extends EJBHome {

   	public NewReportGenerationDataXML create() throws CreateException, RemoteException;

}
