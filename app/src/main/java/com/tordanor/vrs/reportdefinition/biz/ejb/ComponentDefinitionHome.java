/*
 * Creating a session yields the ComponentDefinition remote view; creation failures raise
 * CreateException.
 */
package com.tordanor.vrs.reportdefinition.biz.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Home interface for the component definition EJB.
 * 
 */
public interface ComponentDefinitionHome extends EJBHome {
    ComponentDefinition create() throws java.rmi.RemoteException,  CreateException;
}
