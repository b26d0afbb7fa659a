/*
 * Declares the remote operations clients invoke on the report definition bean. These cover report
 * definition search, retrieval, creation, update and deletion, as well as content filters,
 * component trees, section and component rule history, custom rule testing, export tagging and
 * obligation entities. Most calls take the tenant id first, named tid or mTenant. Failures surface
 * as RemoteException or as the application's non-fatal and fatal exceptions.
 */
package com.tordanor.vrs.reportdefinition.biz.ejb;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.dgs.api.EntityList;
import com.tordanor.vrs.releasetag.util.EntityObject;
import com.tordanor.vrs.releasetag.util.ExportOptions;
import com.tordanor.vrs.releasetag.util.ReportObject;
import com.tordanor.vrs.releasetag.util.VRSObjectListWrapper;
import com.tordanor.vrs.reportdefinition.biz.data.CompDefnEntityData;
import com.tordanor.vrs.reportdefinition.biz.data.ContentFilterData;
import com.tordanor.vrs.reportdefinition.biz.data.ReportDefnInfoListData;
import com.tordanor.vrs.reportdefinition.biz.data.ReportDefnListData;
import com.tordanor.vrs.reportdefinition.biz.data.ReportDefnViewData;
import com.tordanor.vrs.reportdefinition.biz.data.ReportSectionData;
import com.tordanor.vrs.reportdefinition.biz.data.ReportSectionListData;
import com.tordanor.vrs.reportdefinition.biz.data.ReportTableRSListData;
import com.tordanor.vrs.reportdefinition.biz.data.TreeParameterData;
import com.tordanor.vrs.rg.biz.data.ContentFilterMappingData;

import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.ejb.EJBObject;

/**
 * Remote interface for the report definition EJB.
 * 
 */
public interface ReportDefinition extends EJBObject {
    /**
     * The user id arrives as a string, and the matches come back as ReportDefnViewData rows.
     */
    ArrayList<ReportDefnViewData> getReportDefnListDetails( int     tid,  String strUserID)
    throws  java.rmi.RemoteException,  VermilionNonFatalException, VermilionFatalException ;
    
    /**
     * showFullDetails is always passed; unlike the component interface, there is no shorter
     * overload.
     */
    ReportDefnInfoListData getReportDefnDetails(int tid,  int reportDefnId, boolean showFullDetails) throws  java.rmi.RemoteException,  
    VermilionNonFatalException, VermilionFatalException ;
    
    /**
     * Create and update both return a ReportDefnInfoListData rather than void.
     */
    ReportDefnInfoListData createReportDefnDetails(int tid,  ReportDefnInfoListData attrData) 
    throws  java.rmi.RemoteException,  VermilionNonFatalException, VermilionFatalException ;
    
    ReportDefnInfoListData updateReportDefnDetails(int tid, ReportDefnInfoListData attrData) 
    throws  java.rmi.RemoteException,  VermilionNonFatalException, VermilionFatalException ;
    
    void  deleteReportDefnDetails(int tid, ReportDefnListData deleteList ) throws  java.rmi.RemoteException,  
    VermilionNonFatalException, VermilionFatalException;
    
    /**
     * Resolves a code string to an int report definition id.
     */
    int  getReportDefinitionForCode(int tid, String entityCode ) throws  java.rmi.RemoteException,VermilionNonFatalException, VermilionFatalException;
    
    /**
     * Resolves the given content filter data to an int id.
     */
    int getContentFilterId(int tid,  ContentFilterData contentFilterData ) throws  java.rmi.RemoteException, VermilionNonFatalException, VermilionFatalException;
    
    ViewCompListData getCompDefnTree(int tid, TreeParameterData treeParameter)  throws RemoteException, VermilionNonFatalException, VermilionFatalException;
    
    /**
     * Takes a ViewCompListData and returns a ViewCompListData of its own.
     */
    ViewCompListData addDuplicateReportComponent(int tid, ViewCompListData compList) throws RemoteException, VermilionNonFatalException, VermilionFatalException;
    
    /**
     * Needs only the tenant id.
     */
    CompDefnEntityData getPrimaryEntity(int tid) throws RemoteException, VermilionNonFatalException, VermilionFatalException;
    
    /**
     * This method and removePreviewComponents declare only RemoteException, so callers see no
     * checked Vermilion exceptions from them.
     */
    void  removeReports(int tid, ReportDefnListData deleteList ) throws RemoteException ;
    
    void  removePreviewComponents( int tid, ReportDefnListData compDefnListData ) throws RemoteException ;

	/**
	 * The report history id is passed as a string.
	 */
	ReportSectionData getReportHistoryProperties(int mTenant, String reportHistoryId) throws RemoteException, VermilionNonFatalException, VermilionFatalException;

	ReportSectionListData getSectionRulesHistory(int mTenant, String reportRangeId) throws RemoteException, VermilionNonFatalException, VermilionFatalException;
	
	/**
	 * The component rule id is passed as a string.
	 */
	public ReportTableRSListData getComponentRulesHistory( int mTenant, String cdrId ) throws RemoteException, VermilionNonFatalException, VermilionFatalException;

	/**
	 * Takes a ContentFilterMappingData command object and returns the section rule list.
	 */
	public ReportSectionListData modifySectionRuleMappings ( int mTenant, ContentFilterMappingData commandObj )
                                   throws RemoteException, VermilionNonFatalException, VermilionFatalException;

	/**
	 * The rule arrives as a JSON string together with rtdid, and the result is an EntityList.
	 */
	public EntityList testCustomRule( int mTenant, int rtdid, String jsonCustomRule )
								   throws RemoteException, VermilionNonFatalException, VermilionFatalException;
	
	/**
	 * Takes no tenant id; ExportOptions is the only input.
	 */
	public VRSObjectListWrapper<ReportObject> getTaggedReportDefinitions(ExportOptions exportOptions) 
			                                  throws VermilionNonFatalException, VermilionFatalException, RemoteException;
	
	/**
	 * getComponents is a flag passed alongside the report and section ids.
	 */
	public ArrayList<EntityObject> getReportObligationPrimaryEntities(int tid, int reportDefnId, int rsId, boolean getComponents) 
			throws VermilionNonFatalException, VermilionFatalException, RemoteException ;
	
	public ReportSectionData getReportSectionData(int tid, int reportSectionId) 
			throws VermilionNonFatalException, VermilionFatalException, RemoteException ;
}
