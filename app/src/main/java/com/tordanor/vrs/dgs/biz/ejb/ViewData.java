/*
 * Defines the remote calls of the view data bean, obtained from ViewDataHome.create(). They read
 * DST view data and instance data sets (filtered output, unfiltered or cached), manage statuses,
 * refresh and remove snapshots, list instance history and compute a data checksum. They also keep
 * an ExcelCacheData file cache with store, get, date lookup and delete by key. Every method takes
 * the caller's session id first and can fail with RemoteException.
 */
package com.tordanor.vrs.dgs.biz.ejb;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.dgs.biz.data.DSInstanceListData;
import com.tordanor.vrs.dgs.biz.data.DSStatusData;
import com.tordanor.vrs.dgs.biz.data.DSStatusListData;
import com.tordanor.vrs.dgs.biz.data.ExcelCacheData;
import com.tordanor.vrs.dgs.biz.data.ViewDSTData;
import com.tordanor.vrs.dgs.biz.data.ViewDataInputListData;
import com.tordanor.vrs.dgs.biz.data.ViewDataListData;

import java.rmi.RemoteException;

public interface ViewData extends javax.ejb.EJBObject 
{
    public ViewDataListData getViewDataInfo(int sessionId, ViewDSTData viewData) throws RemoteException, VermilionFatalException, VermilionNonFatalException;
      
    /**
     * getOutputDS, getUnfilteredDS and getCachedDataWrapper share one input type,
     * ViewDataInputListData, and one result type, DSInstanceListData.
     */
    public DSInstanceListData getOutputDS(int sessionId, ViewDataInputListData viewData) throws RemoteException, VermilionNonFatalException, VermilionFatalException;
       
    public DSInstanceListData getUnfilteredDS(int sessionId, ViewDataInputListData viewData) throws RemoteException, VermilionNonFatalException, VermilionFatalException;      
    
    public DSStatusListData getStatusList(int sessionId,String strDSInstanceId) throws RemoteException, VermilionFatalException, VermilionNonFatalException;

    public DSStatusListData createStatus(int sessionId,DSStatusData statusData) throws RemoteException, VermilionFatalException, VermilionNonFatalException;

    /**
     * removeSnapshot and refreshSnapshot both take and return DSInstanceListData.
     */
    public DSInstanceListData removeSnapshot(int sessionId,DSInstanceListData instanceList) throws RemoteException, VermilionNonFatalException, VermilionFatalException;
    
    public DSInstanceListData refreshSnapshot(int sessionId,DSInstanceListData instanceList) throws RemoteException, VermilionNonFatalException, VermilionFatalException;

    /**
     * Deletes by a String key, while the other cache methods name the entry through an
     * ExcelCacheData. This method and storeFileInCache return nothing, so a failure shows only as
     * an exception.
     */
    public void deleteFileFromCache(int sessionId, String key) throws RemoteException, VermilionNonFatalException, VermilionFatalException;
    
    public ExcelCacheData getFileDateInCache(int sessionId, ExcelCacheData excelCacheData) throws RemoteException, VermilionNonFatalException, VermilionFatalException;
    
    public void storeFileInCache(int sessionId, ExcelCacheData excelCacheData) throws RemoteException, VermilionNonFatalException, VermilionFatalException;
    
    public ExcelCacheData getFileInCache(int sessionId, ExcelCacheData excelCacheData) throws RemoteException, VermilionNonFatalException, VermilionFatalException;
    
    public ViewCompListData getHistoryList(int sessionId, DSInstanceListData instanceList) throws RemoteException, VermilionNonFatalException, VermilionFatalException;
    
    /**
     * Takes the instance id as a boxed Integer, unlike the int ids elsewhere, so the type allows null;
     * the checksum comes back as a String.
     */
    public String getDataChecksum(int sessionId, Integer instanceId) throws RemoteException, VermilionFatalException, VermilionNonFatalException;
    
    public DSInstanceListData getCachedDataWrapper(int sessionId, ViewDataInputListData viewData) throws RemoteException, VermilionNonFatalException, VermilionFatalException;
}
