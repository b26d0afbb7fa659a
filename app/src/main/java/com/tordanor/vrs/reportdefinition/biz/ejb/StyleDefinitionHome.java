/*
 * EJB home interface whose create() hands callers a new StyleDefinition remote session reference.
 */
package com.tordanor.vrs.reportdefinition.biz.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface StyleDefinitionHome extends EJBHome {
	public StyleDefinition create() throws RemoteException , CreateException  ;
}
