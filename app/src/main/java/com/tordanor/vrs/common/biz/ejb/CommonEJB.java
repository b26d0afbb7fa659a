/*
 * Declares the operations a client can call on the common bean over RMI. These cover tenant
 * configuration and lookups, password authentication, key generation, String-to-String tables of
 * custom parsers and processors, WRS checks, and release-tag import, validation and export. Most
 * methods take a tenant id as their first argument, so each call is scoped to one tenancy; the
 * tenancy lookups translate between that id and a tenant code. Clients get an instance through
 * CommonEJBHome.create(). They must handle VermilionFatalException and VermilionNonFatalException
 * as well as RemoteException.
 */
package com.tordanor.vrs.common.biz.ejb;

import com.tordanor.vrs.common.biz.data.LoginData;
import com.tordanor.vrs.common.biz.data.PropertyListData;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.releasetag.util.ColumnNameValue;
import com.tordanor.vrs.releasetag.util.CommonCodesObject;
import com.tordanor.vrs.releasetag.util.ExportOptions;
import com.tordanor.vrs.releasetag.util.ImportOptions;
import com.tordanor.vrs.releasetag.util.MessageList;
import com.tordanor.vrs.releasetag.util.VRSObjectListWrapper;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Because it extends EJBObject, the container supplies the implementation and every call crosses a
 * remote boundary, which is why each method declares RemoteException. Arguments and results are
 * passed by value, so changing a returned HashMap or PropertyListData on the client does not
 * change server state.
 */
public interface CommonEJB extends javax.ejb.EJBObject 
{
    // Retrieve server http address
    public String getServerHttpAddress() throws java.rmi.RemoteException ; 

    // Retrieve configuration data for RT.
    public PropertyListData getConfigData(int aTenantId) throws VermilionFatalException, VermilionNonFatalException, java.rmi.RemoteException ;

    // Authenticate user password with whats in the database.
    public LoginData authenticateUser(int aTenantId, LoginData aLoginObject) throws VermilionFatalException, VermilionNonFatalException, java.rmi.RemoteException;

    // Returns the DB version
    public String getVRSDBVersion(int aTenantId) throws VermilionFatalException, VermilionNonFatalException, RemoteException;

    // retrieves the next id for the passes entity key name.
    public int getKeyGenNextId(int aTenantId, String pEntityKeyName) throws VermilionFatalException, VermilionNonFatalException, java.rmi.RemoteException ;


    // returns a list of properties for a resource type work
    public HashMap<String, String> getResourcePropertyMap(int aTenantId, String resourceType) throws VermilionFatalException, java.rmi.RemoteException ;


    // Returtns the custom parsers map
    public Hashtable<String, String> getCustomParsers(int aTenantId) throws VermilionFatalException, VermilionNonFatalException, java.rmi.RemoteException ;


    // Returns the external custom processor
    public Hashtable<String, String> getExternalCustomProcessor(int aTenantId) throws VermilionFatalException, VermilionNonFatalException, java.rmi.RemoteException ;

 
    // Returns the filter custom processor
    public Hashtable<String, String> getFilterCustomProcessor(int aTenantId) throws VermilionFatalException, VermilionNonFatalException, java.rmi.RemoteException ;


    // Returns the task custom processor
    public Hashtable<String, String> getTaskCustomProcessor(int aTenantId) throws VermilionFatalException, VermilionNonFatalException, java.rmi.RemoteException ;

    // Returns the delivery task custom processor
    public Hashtable<String, String> getDeliveryTaskCustomProcessor(int aTenantId) throws VermilionFatalException, VermilionNonFatalException, java.rmi.RemoteException ;

    // Returns the package delivery task custom processor
    public Hashtable<String, String> getPackageDeliveryTaskCustomProcessor(int aTenantId) throws VermilionFatalException, VermilionNonFatalException, java.rmi.RemoteException ;

    // returns the task gen custom processor list
    public Hashtable<String, String> getTaskGenProcessor(int aTenantId) throws VermilionFatalException, VermilionNonFatalException, java.rmi.RemoteException ;

    // Returns a map of all the grid processors
    public Hashtable<String, String> getGridProcessor(int aTenantId) throws VermilionFatalException, VermilionNonFatalException, java.rmi.RemoteException ;

    // Returns a map of all the rule processors of the system.
    public Hashtable<String, String> getRuleCustomProcessor(int aTenantId) throws VermilionFatalException, VermilionNonFatalException, java.rmi.RemoteException ;
    
    // return entity selection processor names
    public Hashtable<String, String> getEntitySelectionProcessor(int aTenantId) throws VermilionFatalException, VermilionNonFatalException, java.rmi.RemoteException ;

    // Returns the names of all WRS VBScript Files
    public String [] getWRSVBScriptNames(int aTenantId) throws VermilionFatalException, java.rmi.RemoteException ;
    
    // Returns whether or not the given hostname is configured for the WRS
    public boolean isHostnameInWRSList(int aTenantId, String aHostname) throws VermilionFatalException, java.rmi.RemoteException ;
    
    // Returns whether or not the WRS is responding.
    public boolean isWRSResponding(int aTenantId)  throws VermilionFatalException, java.rmi.RemoteException ;
    
    /**
     * Takes a tenant id but returns a list type. ViewCompListData is the same type that
     * insertReleaseTagCodes accepts.
     */
    public ViewCompListData getVRSTenants(int aTenantId) throws VermilionFatalException, VermilionNonFatalException, java.rmi.RemoteException ;
    
    /**
     * Resolves a tenant code to the int id that the other methods take, so it needs no tenant id
     * of its own; getTenancyCode goes the other way.
     */
    public int getTenancyId(String pTenantCode) throws VermilionFatalException, VermilionNonFatalException, java.rmi.RemoteException ;

    /**
     * Maps an id back to its tenant code, the inverse of getTenancyId.
     */
    public String getTenancyCode(int pTenantId) throws VermilionFatalException, VermilionNonFatalException, java.rmi.RemoteException ;

    public String getTenancyName(int pTenantId) throws VermilionFatalException, VermilionNonFatalException, java.rmi.RemoteException ;

    /**
     * The staging data is grouped by String key, and each value is a list of rows where each row
     * is a list of ColumnNameValue entries. For example, one key with two rows of three entries
     * carries six values. Nothing is returned, so a failed load is reported only through the
     * declared exceptions.
     */
    public void releaseTagsImport(ImportOptions importOptions, Map<String, List<List<ColumnNameValue>>> allStagingData) 
    		throws VermilionFatalException, VermilionNonFatalException, java.rmi.RemoteException ;
    
    /**
     * Receives no data, only the ImportOptions that is also given to releaseTagsImport,
     * releaseTagsValidation and processStagingData.
     */
    public void releaseTagsCleanStagingArea(ImportOptions importOptions) throws VermilionFatalException, VermilionNonFatalException, java.rmi.RemoteException ;

    /**
     * Reports through a returned MessageList, the same result type as processStagingData, and
     * still declares both exception types for failures of the call.
     */
    public MessageList releaseTagsValidation(ImportOptions importOptions) throws VermilionFatalException, VermilionNonFatalException, java.rmi.RemoteException ;

    /**
     * The only release-tag call that takes a second argument besides the ImportOptions: the index
     * of the import stage to process.
     */
    public MessageList processStagingData(ImportOptions importOptions, int importIndex) throws VermilionFatalException, VermilionNonFatalException, java.rmi.RemoteException ;

    /**
     * Export side of the release-tag calls: ExportOptions goes in and a VRSObjectListWrapper typed
     * to CommonCodesObject comes out.
     */
    public VRSObjectListWrapper<CommonCodesObject> getTaggedCommonCodes(ExportOptions options) throws VermilionFatalException, VermilionNonFatalException, java.rmi.RemoteException ;

    public int insertCommonCodes(int targetTenancyId, PropertyListData commonCodesForInsertion, boolean overwrite) throws VermilionFatalException, VermilionNonFatalException, java.rmi.RemoteException ;

    public int insertReleaseTagCodes (int aTenantId, ViewCompListData releaseTagCodes) throws VermilionFatalException, VermilionNonFatalException, RemoteException;

    /**
     * Returns a Set, so each code appears at most once. The parameter is a source tenant, where
     * insertCommonCodes takes a target.
     */
    public Set<String> getReleaseTagCodes (int sourceTenant) throws VermilionNonFatalException, VermilionFatalException, RemoteException;   
    
    /**
     * Takes no tenant id because it creates one. It returns an int, the same type as the ids the
     * other methods accept.
     */
    public int createNewTenancy(String newTenancyCode, String newTenancyName) throws VermilionFatalException, VermilionNonFatalException, java.rmi.RemoteException;
    
    /**
     * The tenancy id comes second here, after the import batch id, unlike most methods in this
     * interface where it is the first argument.
     */
    public void createEntityRolePermissionsInStagingArea(String batchId, int tenancyId) 
    		throws VermilionFatalException, VermilionNonFatalException, java.rmi.RemoteException;

    // checks if a user has permission for a certain object
    public int getObjectPermission(int pTenancyId, String pObjectType, int pUserId, int... pObjectId) 
    		throws VermilionFatalException, VermilionNonFatalException, java.rmi.RemoteException ;

    /**
     * Returns nothing and takes only a tenancy id, so any failure surfaces only through the
     * declared exceptions.
     */
    public void createBaseWidgets(int tenancyId) throws VermilionFatalException, VermilionNonFatalException, java.rmi.RemoteException;
}
