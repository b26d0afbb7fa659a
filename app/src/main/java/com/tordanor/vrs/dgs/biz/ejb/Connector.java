/*
 * Defines the remote calls of the connector session bean: a client gets it from
 * ConnectorHome.create() and then lists, creates, modifies, deletes, fetches and tests connectors,
 * and reads the connectors held in a release tag. Each method is a remote EJB call, so parameter
 * and return types must be serializable, and any call can fail with RemoteException as well as the
 * two Vermilion exceptions. Every method but getTaggedConnectors takes the caller's session id
 * first.
 */
package com.tordanor.vrs.dgs.biz.ejb;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.dgs.biz.data.ConnectorKeyInfoData;
import com.tordanor.vrs.dgs.biz.data.ViewConnectorListData;
import com.tordanor.vrs.releasetag.util.ConnectorObject;
import com.tordanor.vrs.releasetag.util.ExportOptions;
import com.tordanor.vrs.releasetag.util.VRSObjectListWrapper;

import java.rmi.RemoteException;

public interface Connector extends javax.ejb.EJBObject 
{
    /**
     * The filter is a free connectionType string, and the result comes back in the shared
     * ViewCompListData type rather than a connector-specific one.
     */
    public ViewCompListData viewConnectorList(int sessionId, String connectionType) throws RemoteException, VermilionNonFatalException, VermilionFatalException;
    
    /**
     * Takes and returns the same ViewConnectorListData type; a remote call does not update the
     * caller's argument, so whatever the bean fills in is seen only through the returned object.
     */
    public ViewConnectorListData createConnector(int sessionId ,ViewConnectorListData viewConnList) throws RemoteException, VermilionNonFatalException, VermilionFatalException;
    
    public ViewCompListData delSelectedConnectors(int sessionId ,ViewCompListData beanList) throws RemoteException, VermilionNonFatalException, VermilionFatalException;
    
    public ViewConnectorListData modifyConnector(int sessionId ,ViewConnectorListData viewConnList) throws RemoteException, VermilionNonFatalException, VermilionFatalException;
    
    /**
     * Keys the lookup by a String id, where most lookups in these interfaces use int ids.
     */
    public ViewConnectorListData getConnectorDetails(int sessionId ,String id) throws RemoteException, VermilionNonFatalException, VermilionFatalException;        
    
    /**
	 * 
	 * Tests the cooridinates specified in a ConnectorKeyInfoData object
	 * 
	 * @param sessionId	the session RequestParameter
	 * @param connection a ConnectorKeyInfoData object
	 * @return a string message describing the outcome of the test
	 * @throws RemoteException 
	 * @throws VermilionNonFatalException 
	 * @throws VermilionFatalException 
	 */
	public String testConnection(int sessionId, ConnectorKeyInfoData connection) throws RemoteException, VermilionNonFatalException, VermilionFatalException;
	
	/**
	 * 
	 * Retrieves a list of Connectors that are currently being versioned in a Release Tag object.  
	 * 
	 * @param exportOpts	controls the Release Tag object content retrieved
	 * @return a VRSObjectListWrapper containing the list of specified ConnectorObject objects
	 * @throws RemoteException 
	 * @throws VermilionNonFatalException 
	 * @throws VermilionFatalException 
	 */
	public VRSObjectListWrapper<ConnectorObject> getTaggedConnectors(ExportOptions exportOpts) throws RemoteException, VermilionNonFatalException, VermilionFatalException;
}
