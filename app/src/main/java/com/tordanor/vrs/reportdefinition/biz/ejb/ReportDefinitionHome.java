/*
 * Creating a session yields the ReportDefinition remote view; creation failures raise
 * CreateException.
 */
package com.tordanor.vrs.reportdefinition.biz.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home interface for the report definition EJB.
 * 
 */
public interface ReportDefinitionHome extends EJBHome {
    ReportDefinition create() throws java.rmi.RemoteException,  CreateException;
}
