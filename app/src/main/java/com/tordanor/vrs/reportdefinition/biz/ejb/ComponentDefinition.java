/*
 * Declares the remote operations clients invoke on the component definition bean. These cover
 * reading, creating, updating and deleting component definitions, as well as style trees, preview
 * data, substitution entities, grid style merging, export tagging and impact searches. Almost
 * every call takes the tenant id first, so each call is scoped to one tenant. Calls can throw
 * RemoteException for transport failures and the application's non-fatal and fatal exceptions for
 * business and database errors.
 */
package com.tordanor.vrs.reportdefinition.biz.ejb;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.core.biz.data.EntityFieldData;
import com.tordanor.vrs.dgs.biz.data.ComponentInstantPreviewEntityCriteriaData;
import com.tordanor.vrs.dgs.biz.data.ViewDataListData;
import com.tordanor.vrs.releasetag.util.ComponentObject;
import com.tordanor.vrs.releasetag.util.ExportOptions;
import com.tordanor.vrs.releasetag.util.VRSObjectListWrapper;
import com.tordanor.vrs.reportdefinition.biz.data.CompDefnDSTMapListData;
import com.tordanor.vrs.reportdefinition.biz.data.CompDefnInfoListData;
import com.tordanor.vrs.reportdefinition.biz.data.CompDefnListData;
import com.tordanor.vrs.reportdefinition.biz.data.CompDefnViewData;
import com.tordanor.vrs.reportdefinition.biz.data.StyleGroupListData;
import com.tordanor.vrs.reportdefinition.util.ComponentImpactFilter;
import com.tordanor.vrs.rg.biz.data.SubstitutionEntityData;
import com.tordanor.vrs3.reportdefinition.util.ComponentImpactDTO;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.ejb.EJBObject;

/**
 * Remote interface for the component definition EJB.
 * 
 */
public interface ComponentDefinition extends EJBObject {
	/**
	 * Overload with an explicit showFullDetails flag; the three-argument form below omits it.
	 */
	CompDefnInfoListData getCompDefnDetails(int tid,  int compId, int userId,  boolean showFullDetails) throws  java.rmi.RemoteException,  
	VermilionNonFatalException, VermilionFatalException ;
	
	CompDefnInfoListData getCompDefnDetails(int tid,  int compId, int userId) throws  java.rmi.RemoteException,  
	VermilionNonFatalException, VermilionFatalException ;
	
	/**
	 * Takes the ids of the substitution entities for one entity id; getSubstitutionEntities
	 * further down returns SubstitutionEntityData for a component definition id instead.
	 */
	void createSubstitutionEntities(int tid,  int entityId, List<Integer> substitutionEntityList) throws  java.rmi.RemoteException,  
	VermilionNonFatalException, VermilionFatalException ;
	
	/**
	 * The user id arrives as a string, and the matches come back as CompDefnViewData rows.
	 */
	ArrayList<CompDefnViewData> getCompDefnListDetails( int     tid,  String strUserID)
	throws  java.rmi.RemoteException,  VermilionNonFatalException, VermilionFatalException ;
	
	/**
	 * Create and update both return a CompDefnInfoListData rather than void, and both carry an
	 * isPreviewMode flag.
	 */
	CompDefnInfoListData createCompDefnDetails(int tid, CompDefnInfoListData compData, boolean isPreviewMode) 
	throws  java.rmi.RemoteException,  VermilionNonFatalException, VermilionFatalException ;
	
	CompDefnInfoListData updateCompDefnDetails(int tid, CompDefnInfoListData compData, boolean isPreviewMode) 
	throws  java.rmi.RemoteException,  VermilionNonFatalException, VermilionFatalException ;
	
	/**
	 * Declares the Vermilion checked exceptions, unlike removeComponents, which takes the same
	 * CompDefnListData but declares only RemoteException.
	 */
	void  deleteCompDefnDetails(int tid, CompDefnListData deleteList) throws  java.rmi.RemoteException,  
	VermilionNonFatalException, VermilionFatalException;
	
	/**
	 * The child id and the history end date are passed as strings, not as typed values.
	 */
	StyleGroupListData getStyleTree(int tid ,String childId , String historyEndDate)
     throws  java.rmi.RemoteException,  VermilionNonFatalException, VermilionFatalException ;

	/**
	 * Takes the data source id as a string.
	 */
	CompDefnDSTMapListData createCompRSTColumns(int tid,  String dstId ) 
	throws  java.rmi.RemoteException,  VermilionNonFatalException, VermilionFatalException ;
	
	/**
	 * Uses raw ArrayList for both argument and result, so this signature does not fix the element
	 * types.
	 */
	ArrayList saveComponentPreviewData(int tid,  ArrayList widgetValueData) throws RemoteException,VermilionNonFatalException, VermilionFatalException ;
	
	ViewCompListData viewCreateLanguage(int tid) 	throws RemoteException,VermilionNonFatalException, VermilionFatalException ;
	
	void updateRelatedComponents( int tid, CompDefnInfoListData attrDefnDetail ) throws RemoteException,
    VermilionNonFatalException, VermilionFatalException ;
	
	/**
	 * Callers of this method see no checked Vermilion exceptions, only RemoteException.
	 */
	public void  removeComponents(int tid, CompDefnListData deleteList ) throws RemoteException ;
	
	ArrayList<EntityFieldData> getEntityValueDetails(int tid, EntityFieldData fieldData ) throws java.rmi.RemoteException, VermilionNonFatalException, VermilionFatalException ;
	
    /**
     * The grid template, rekeyed columns, group map and aggregates arrive as strings, and the
     * merged result is returned as one String; includeQuicksearchFields is a flag passed alongside
     * them.
     */
    public String mergeGridStyleWithData( int tid, int compId, String userId, String gridTemplateJsonString, String rekeyedColumnsJsonArray, String groupMap,
    									  String groupAggregates, boolean includeQuicksearchFields ) throws VermilionNonFatalException, VermilionFatalException, java.rmi.RemoteException;

	/**
	 * Takes no tenant id; ExportOptions is the only input.
	 */
	VRSObjectListWrapper<ComponentObject> getTaggedComponentDefinitions(ExportOptions options) throws VermilionNonFatalException, VermilionFatalException, RemoteException;
	
	List<SubstitutionEntityData> getSubstitutionEntities(int tid, int compDefnId) throws VermilionNonFatalException, VermilionFatalException,RemoteException;
	
	public int getCompDefnIdFromStyle(int tid, int styleId) throws VermilionNonFatalException, VermilionFatalException, RemoteException;
	
	public ArrayList<ComponentObject> getReportComponentList(int tid, int reportDefnId, int primaryEntityId, boolean filterCompForPrimaryEntityId) throws VermilionNonFatalException, VermilionFatalException, RemoteException;
	
	/**
	 * The criteria object is the only input; no separate tenant id is passed.
	 */
	public ViewDataListData getComponentInstantPreviewEntityInfo(ComponentInstantPreviewEntityCriteriaData criteria) 
      throws VermilionNonFatalException, VermilionFatalException, RemoteException;
	
	/**
	 * These three impact searches share one shape: tenant, free-text search input and a
	 * ComponentImpactFilter, each returning a list of ComponentImpactDTO.
	 */
	ArrayList<ComponentImpactDTO> getReportComponentImpactList(int tid,String searchInput , ComponentImpactFilter compImpactFilter) throws VermilionNonFatalException, VermilionFatalException, RemoteException ;

	ArrayList<ComponentImpactDTO> getComponentImpactList(int tid,String searchInput , ComponentImpactFilter compImpactFilter) throws VermilionNonFatalException, VermilionFatalException, RemoteException ;

	ArrayList<ComponentImpactDTO> getStylesImpactList(int tid,String searchInput , ComponentImpactFilter compImpactFilter) throws VermilionNonFatalException, VermilionFatalException, RemoteException ; 
	
	/**
	 * styleId is a long here, while the other ids in this interface are int.
	 */
	public void updateComponentDisconnectStateForStyleId(int 	   tid,
            long styleId,
            boolean disconnect,
            boolean isPreviewMode)
	throws VermilionNonFatalException, VermilionFatalException, java.rmi.RemoteException; 
	
	/**
	 * Takes the whole CompDefnInfoListData rather than a bare component id.
	 */
	public void updateReportComponentDisconnectStateForComponentId(int tid, CompDefnInfoListData compDefnData) 
	throws VermilionNonFatalException, VermilionFatalException, RemoteException; 
	
}
