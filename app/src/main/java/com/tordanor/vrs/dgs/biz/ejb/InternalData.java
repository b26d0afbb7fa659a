/*
 * Defines the remote calls of the internal data bean, reached through InternalDataHome.create().
 * They list internal DSTs, save and update their instances, and get, save or delete a data
 * source's default instance. They also return additional entity values for a component and expose
 * instance data for release tag export, plus an instance list. Every method takes the caller's
 * session id first and can fail with RemoteException as well as the two Vermilion exceptions. All
 * parameter and return types cross the remote boundary, so they must be serializable.
 */
package com.tordanor.vrs.dgs.biz.ejb;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.core.biz.data.EntityDataListData;
import com.tordanor.vrs.dgs.biz.data.DSDefaultInstanceData;
import com.tordanor.vrs.dgs.biz.data.DSInstanceListData;
import com.tordanor.vrs.dgs.biz.data.DSTInstanceExportData;
import com.tordanor.vrs.dgs.biz.data.ViewDSTListData;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.ejb.EJBObject;

/**
 * Generic return types such as List<DSTInstanceExportData> are erased at runtime, so element types
 * are not checked when a returned collection is deserialized; a mismatch would surface only as a
 * ClassCastException when an element is read.
 */
public interface InternalData extends EJBObject 
{
	/**
	 * 
	 * Retrieves and returns a list of Internal DST objects
	 * 
	 * @param sessionId
	 * @param parameterMap
	 * @return an internal data source list wrapped
	 * @throws RemoteException 
	 * @throws VermilionNonFatalException 
	 * @throws VermilionFatalException 
	 */
	public ViewDSTListData viewInternalDSTList(int sessionId, String parameterMap) 
		throws RemoteException, VermilionNonFatalException, VermilionFatalException;

	/**
	 * 
	 * Stores a new instance for an internal data source
	 * 
	 * @param sessionId
	 * @param parameterList
	 * @return a reference to the internal data source that was just added
	 * @throws RemoteException 
	 * @throws VermilionNonFatalException 
	 * @throws VermilionFatalException 
	 */
	public DSInstanceListData saveInstance(int sessionId, DSInstanceListData parameterList) 
		throws RemoteException, VermilionNonFatalException, VermilionFatalException;
	
	/**
	 * 
	 * Updates an instance of an internal data source
	 * 
	 * @param sessionId
	 * @param parameterList
	 * @return an Instance list wrapped
	 * @throws RemoteException 
	 * @throws VermilionNonFatalException 
	 * @throws VermilionFatalException 
	 */
	public DSInstanceListData updateInstance(int sessionId, DSInstanceListData parameterList) 
		throws RemoteException, VermilionNonFatalException, VermilionFatalException;
    
	/**
	 * 
	 * Retrieve additional entity values for the view comp
	 * 
	 * @param sessionId
	 * @param viewComp
	 * @return the additional entity values
	 * @throws RemoteException 
	 * @throws VermilionNonFatalException 
	 * @throws VermilionFatalException 
	 */
	public EntityDataListData getAdditionalEntityValues(int sessionId, ViewCompData viewComp) throws RemoteException, VermilionNonFatalException, VermilionFatalException;
	
	/**
	 * 
	 * retrieve specified default instance
	 * 
	 * @param sessionId	the session RequestParameter
	 * @param defaultInstance a DSDefaultInstanceData object specifying the default instance to retrieve
	 * @return a DSDefaultInstanceData object
	 * @throws RemoteException
	 * @throws VermilionNonFatalException
	 * @throws VermilionFatalException
	 */
	public DSDefaultInstanceData getDefaultInstance(int sessionId, DSDefaultInstanceData defaultInstance) 
		throws RemoteException, VermilionNonFatalException, VermilionFatalException;
	
	/**
	 * 
	 * Save default instance data to persistence
	 * 
	 * @param sessionId	the session RequestParameter 
	 * @param parameterList a DSInstanceListData object
	 * @return a DSInstanceListData object containing any messages that may have been produced and the execution state resulting from the request
	 * @throws RemoteException 
	 * @throws VermilionNonFatalException
	 * @throws VermilionFatalException
	 */
	public DSInstanceListData saveDefaultInstance(int sessionId, DSInstanceListData parameterList) 
		throws RemoteException, VermilionNonFatalException, VermilionFatalException;
	
	/**
	 * 
	 * Delete default instance data from persistence
	 * 
	 * @param sessionId	the session RequestParameter
	 * @param parameterList a DSInstanceListData object
	 * @return a DSInstanceListData object containing any messages that may have been produced and the execution state resulting from the request
	 * @throws RemoteException
	 * @throws VermilionNonFatalException
	 * @throws VermilionFatalException
	 */
	public DSInstanceListData deleteDefaultInstance(int sessionId, DSInstanceListData parameterList) 
		throws RemoteException, VermilionNonFatalException, VermilionFatalException;
	
	/**
	 * 
	 * Exposes a method that returns all of the satisfied values for a given Data Source instance
	 * 
	 * @param sessionId	the session RequestParameter
	 * @param dstId the ID of the DST whose instances' data is to be returned
	 * @param decompressBlob a boolean indicating whether or not the instance values are returned decompressed
	 * @return a List of DSTInstanceExportData objects containing all of the relevant information about the data being sent back
	 * @throws RemoteException
	 * @throws VermilionFatalException
	 * @throws VermilionNonFatalException
	 */
	public List<DSTInstanceExportData> getDSTInstanceDataForRTExport(int sessionId, int dstId, boolean decompressBlob) 
		throws RemoteException, VermilionFatalException, VermilionNonFatalException;
        
        /**
         * Returns a list of String lists for the DST id given as dstId. Declaring
         * the concrete ArrayList, rather than List as the method above does, makes the returned
         * type Serializable at compile time: ArrayList implements Serializable, while the List
         * interface does not.
         */
        public ArrayList<ArrayList<String>> getInstanceList(int sessionId, int dstId) 
		throws RemoteException, VermilionFatalException, VermilionNonFatalException;


}
