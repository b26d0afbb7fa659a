/*
 * Defines the remote calls of the RST bean, obtained from RSTHome.create(). They list, create,
 * modify and delete RSTs, and read their connector details, roles, parameters, entity fields and
 * defined fields. They also offer populateByExample and a custom parser parameter count. Lookups
 * are keyed by an RSTKeyInfoData or a ViewCompData rather than a bare id, and getTaggedRecordSets
 * uses only ExportOptions. Every call is remote and can fail with RemoteException.
 */
package com.tordanor.vrs.dgs.biz.ejb;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.dgs.biz.data.ConnectorKeyInfoData;
import com.tordanor.vrs.dgs.biz.data.ConnectorRSTListData;
import com.tordanor.vrs.dgs.biz.data.DefineFieldsRSTListData;
import com.tordanor.vrs.dgs.biz.data.EntityFieldsRSTListData;
import com.tordanor.vrs.dgs.biz.data.ParameterRSTListData;
import com.tordanor.vrs.dgs.biz.data.RSTDefnListData;
import com.tordanor.vrs.dgs.biz.data.RSTKeyInfoData;
import com.tordanor.vrs.releasetag.util.ExportOptions;
import com.tordanor.vrs.releasetag.util.RecordSetObject;
import com.tordanor.vrs.releasetag.util.VRSObjectListWrapper;

import java.rmi.RemoteException;

public interface RST extends javax.ejb.EJBObject 
{
    /**
     * The type string is a free filter, and the listing comes back as a generic ViewCompListData.
     */
    public ViewCompListData viewRSTList(int sessionId, String type)
            throws RemoteException, VermilionNonFatalException,
            VermilionFatalException;

    /**
     * Takes and returns ViewCompListData; read the outcome from the returned object.
     */
    public ViewCompListData delRSTList(int sessionId, ViewCompListData beanList)
            throws RemoteException, VermilionNonFatalException,
            VermilionFatalException;

    /**
     * modifyRST and createRST both take and return RSTDefnListData, and the bean's changes reach
     * the caller only through that return value.
     */
    public RSTDefnListData modifyRST(int sessionId, RSTDefnListData defnList)
            throws RemoteException, VermilionNonFatalException,
            VermilionFatalException;

    /**
     * This method and getAllEntityDetails key by ViewCompData; the other detail reads key by
     * RSTKeyInfoData.
     */
    public ConnectorRSTListData getConnectorDetails(int sessionId,
            ViewCompData viewComp) throws RemoteException,
            VermilionNonFatalException, VermilionFatalException;

    public ViewCompListData getRoleDetails(int sessionId,
            RSTKeyInfoData keyInfoList) throws RemoteException,
            VermilionNonFatalException, VermilionFatalException;

    public ParameterRSTListData getParameterDetails(int sessionId,
            RSTKeyInfoData keyInfoList) throws RemoteException,
            VermilionNonFatalException, VermilionFatalException;

    public EntityFieldsRSTListData getAllEntityDetails(int sessionId,
            ViewCompData viewComp) throws RemoteException,
            VermilionNonFatalException, VermilionFatalException;

    public DefineFieldsRSTListData getDefineFieldDetails(int sessionId,
            RSTKeyInfoData keyInfoList) throws RemoteException,
            VermilionNonFatalException, VermilionFatalException;

    public RSTDefnListData createRST(int sessionId, RSTDefnListData defnList)
            throws RemoteException, VermilionNonFatalException,
            VermilionFatalException;

    public RSTDefnListData getRSTDetails(int sessionId,
            RSTKeyInfoData keyInfoData) throws RemoteException,
            VermilionNonFatalException, VermilionFatalException;

    /**
     * Builds a DefineFieldsRSTListData from the RSTDefnListData passed in, so it needs no stored
     * RST key.
     */
    public DefineFieldsRSTListData populateByExample(int sessionId,
            RSTDefnListData defnListData) throws RemoteException,
            VermilionFatalException, VermilionNonFatalException;

    /**
     * Declares only RemoteException, so callers handle no Vermilion exception here; the count
     * comes back as a plain int for the given connector data and custom parser class name.
     */
    public int getCustomParserParamaterCount(int sessionId,
            ConnectorKeyInfoData conData, String customParserClassName) throws RemoteException;
    
    /**
    * 
    * Retrieves a list of Record Sets that are currently being versioned in a Release Tag object.  
    * 
    * @param exportOpts	controls the Release Tag object content retrieved
    * @return a VRSObjectListWrapper containing the list of specified RecordSetObject objects
    * @throws RemoteException 
    * @throws VermilionNonFatalException 
    * @throws VermilionFatalException 
    */
   public VRSObjectListWrapper<RecordSetObject> getTaggedRecordSets(ExportOptions exportOpts) throws RemoteException, VermilionNonFatalException, VermilionFatalException;
}
