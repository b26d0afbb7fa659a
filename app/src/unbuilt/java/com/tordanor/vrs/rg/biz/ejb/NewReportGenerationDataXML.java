/*
 * Declares the remote contract of the report generation bean. It covers building data objects and
 * data XML, report instances and their status, component and style definitions, content filters,
 * entity lookup and performance logging. Because it extends EJBObject, clients hold a
 * container-made stub and every call crosses RMI, so arguments and results travel as copies.
 * Changes a caller makes to a passed object after the call, or the bean makes to an argument, are
 * not seen by the other side. Every method takes tid first. vrsCrashRecovery returns
 * List<JMSQueueData>, the type VRSRecoverReportsDAO.findByCriteria builds, and populateDataObj
 * accepts one such JMSQueueData.
 */
package com.tordanor.vrs.rg.biz.ejb;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.dgs.api.EntityList;
import com.tordanor.vrs.reportdefinition.biz.data.CompDefnDSTMapListData;
import com.tordanor.vrs.reportdefinition.biz.data.CompDefnInfoListData;
import com.tordanor.vrs.reportdefinition.biz.data.ContentFilterData;
import com.tordanor.vrs.reportdefinition.biz.data.ReportSectionData;
import com.tordanor.vrs.reportdefinition.biz.data.StyleDefnData;
import com.tordanor.vrs.rg.biz.data.ComponentData;
import com.tordanor.vrs.rg.biz.data.ComponentListData;
import com.tordanor.vrs.rg.biz.data.ContentFilterMappingData;
import com.tordanor.vrs.rg.biz.data.ErrorData;
import com.tordanor.vrs.rg.biz.data.JMSQueueData;
import com.tordanor.vrs.rg.biz.data.PreviewData;
import com.tordanor.vrs.rg.biz.data.ReportEntityInstanceListData;
import com.tordanor.vrs.rg.biz.data.ReportInstanceData;
import com.tordanor.vrs.rg.biz.data.ReportInstanceDataXMLData;

import java.rmi.RemoteException;
import java.util.SortedMap;

import javax.ejb.EJBObject;

/**
 * Remote interface for NewReportGenerationData EJB.
 */
public interface NewReportGenerationDataXML extends EJBObject {
	/**
	 * Populate Data Object 
	 * @param tid
	 * @param jmsData
	 * @return
	 * @exception VermilionFatalException, VermilionNonFatalException
	 * @exception RemoteException
	 */
    public ComponentListData populateDataObj(int tid,JMSQueueData jmsData)
            throws java.rmi.RemoteException, VermilionNonFatalException, VermilionFatalException;
    
    /**
     * Create Data Object
     * @param tid
     * @param compLData
     * @param dataExists
     * @return
     * @exception VermilionFatalException, VermilionNonFatalException
     * @exception RemoteException
     */
    public ComponentData createDataXML(int tid,ComponentData compLData,boolean dataExists)
            throws java.rmi.RemoteException, VermilionNonFatalException,VermilionFatalException;
    
    /**
     * Post Messages to WRS Queue
     * @param tid
     * @param rptInstData
     * @exception VermilionFatalException, VermilionNonFatalException
     * @exception RemoteException
     */
    public void postMsgsToWRSQueue(int tid,ReportInstanceData rptInstData)
            throws java.rmi.RemoteException, VermilionNonFatalException,VermilionFatalException;
    
    /**
     * The returned ReportInstanceData is a copy made for this call; to see any instance the bean
     * builds from the PreviewData, callers must use this return value.
     */
    public ReportInstanceData previewInstance(int tid,PreviewData rptPrevData)
            throws java.rmi.RemoteException, VermilionNonFatalException,VermilionFatalException;
    
    /**
     * Update Status
     * @param tid
     * @param rptinstData
     * @exception VermilionFatalException, VermilionNonFatalException
     * @exception RemoteException
     */
     public void updateStatus(int tid,ReportInstanceData rptinstData)
     		throws VermilionNonFatalException,VermilionFatalException, java.rmi.RemoteException;
    
     /**
      * Crash Recovery 
      * @param tid
      * @return
      * @exception VermilionFatalException, VermilionNonFatalException
      * @exception RemoteException
      */
   	public java.util.List<JMSQueueData> vrsCrashRecovery(int tid)
   			throws VermilionNonFatalException, VermilionFatalException, java.rmi.RemoteException;
   	
   	/**
   	 * Get Component Details 
   	 * @param tid
   	 * @param compDefnName
   	 * @return
   	 * @exception VermilionFatalException, VermilionNonFatalException
   	 * @exception RemoteException
   	 */
   	public CompDefnInfoListData getComponentDetails(int tid,String compDefnName)
   			throws VermilionNonFatalException, VermilionFatalException, java.rmi.RemoteException;
   	
   	/**
   	 * Log Error
   	 * @param tid
   	 * @param repErrLogData
   	 * @exception VermilionFatalException, VermilionNonFatalException
   	 * @exception RemoteException
   	 */
   	public void logError(int tid,ErrorData repErrLogData)
   			throws VermilionNonFatalException, VermilionFatalException, java.rmi.RemoteException;

	/**
	 * Gets the component definition DST map list data
	 * @param tid 
	 * @param compDefnName 
	 * @return CompDefnDSTMapListData
	 * @exception VermilionNonFatalException, VermilionFatalException, RemoteException
	 */
	public CompDefnDSTMapListData getCompDefnDSTMapListData(int tid, String compDefnName) throws VermilionNonFatalException, VermilionFatalException, java.rmi.RemoteException;
	
	/**
	 * The throws clause lists the same three exceptions as its neighbours in another order, which
	 * makes no difference to callers.
	 */
	public String getDataMapXML(int tid, String dataMapXMLName) throws VermilionFatalException, VermilionNonFatalException, java.rmi.RemoteException;
	
	/**
	 * Raw ArrayList, so the compiler does not check element types. Only RemoteException is
	 * declared, so Vermilion checked exceptions cannot reach the caller through this method.
	 */
	public void removePreviewComponents(int tid,java.util.ArrayList compNames) throws java.rmi.RemoteException ;

	/**
	 * Same contract as removePreviewComponents: a raw list of names and only RemoteException in
	 * the throws clause.
	 */
	public void removePreviewStyles(int tid,java.util.ArrayList styleNames) throws java.rmi.RemoteException ;
	
	/**
	 * update report instance
	 * @param tid
	 * @param reportInstanceId
	 * @param modifiedByIdMap
	 * @exception VermilionFatalException, VermilionNonFatalException
	 * @exception RemoteException
	 */
	public void updateRegenReportInstance(int tid,int reportInstanceId,java.util.HashMap<String,String> modifiedByIdMap) throws VermilionNonFatalException,VermilionFatalException, RemoteException;
	
	/**
	 * Store the Report Instance DataXML
	 */
    public void storeReportXML(int tid,ReportInstanceDataXMLData reportInstanceDataXMLData) throws VermilionNonFatalException,VermilionFatalException,RemoteException;
	
    
    /**
     * Takes the report number as a plain int and returns a StyleDefnData copy.
     */
    public StyleDefnData getStyle(int tid,int previewReportNum) throws VermilionNonFatalException,VermilionFatalException,RemoteException ;
    
    /**
     * Looks up by a name string and returns a ComponentData copy.
     */
    public ComponentData getCompInfoData(int tid,String dataXMLName) throws VermilionNonFatalException,VermilionFatalException,RemoteException;
    
    /**
     * Takes and returns CompDefnInfoListData. Since the argument is sent by value, anything the
     * bean sets on it is visible to the caller only through the returned object.
     */
    public CompDefnInfoListData createComponent(int tid,CompDefnInfoListData compInfo) throws VermilionNonFatalException,VermilionFatalException,RemoteException ;
    
    /**
     * Returns a String rather than a data object; callers get no updated copy of compData.
     */
    public String createStyle(int tid,CompDefnInfoListData compData) throws VermilionNonFatalException,VermilionFatalException,RemoteException;
    
    /**
     * Takes only the instance id; any result stays on the bean side.
     */
    public void substituteXML(int tid,int reportInstanceID) throws VermilionNonFatalException,VermilionFatalException,RemoteException;
    
    /**
     * The whole ReportInstanceData is sent by value to obtain one ReportSectionData.
     */
    public ReportSectionData getReportSection(int tid,ReportInstanceData reportInstanceData) throws VermilionNonFatalException,VermilionFatalException,RemoteException;
    
    /**
     * A SortedMap keyed by Integer, so iterating the result visits filters in ascending key order.
     */
    public SortedMap<Integer, ContentFilterData> getReportContentFilters(int tid,int reportInstanceId) throws VermilionNonFatalException,VermilionFatalException,RemoteException;

    /**
     * Any value the bean assigns while inserting, such as an id, reaches the caller only through
     * the returned ContentFilterData, not through cfd.
     */
    public ContentFilterData insertContentFilter(int tid,ContentFilterData cfd) throws VermilionNonFatalException,VermilionFatalException,RemoteException;

    /**
     * Returns nothing, so cfd on the caller's side is not refreshed by this call.
     */
    public void updateContentFilter(int tid,ContentFilterData cfd) throws VermilionNonFatalException,VermilionFatalException,RemoteException;

    /**
     * Raw ArrayList of ids; element types are not checked at compile time.
     */
    public void deleteContentFilter(int tid,java.util.ArrayList contentFilterIdList) throws VermilionNonFatalException,VermilionFatalException,RemoteException;

    /**
     * Takes one ContentFilterMappingData and returns nothing.
     */
    public void amendContentFilterAfterSectionMappingChanges(int tid,ContentFilterMappingData newMappingData) throws VermilionNonFatalException,VermilionFatalException,RemoteException;
    
    /**
     * Returns a fresh ReportInstanceData copy on every call.
     */
    public ReportInstanceData getReportInstanceData(int tid,int reportInstanceId) throws VermilionNonFatalException,VermilionFatalException,RemoteException;
	
	/**
	 * The throws clause lists RemoteException first, unlike most methods here; callers must handle
	 * the same three exceptions either way.
	 */
	public void updateReportDataXML(int tid,ReportInstanceDataXMLData reportInstanceDataXML)
		throws java.rmi.RemoteException,VermilionNonFatalException,VermilionFatalException;
	
	/**
	 * Looks up by one related-instance string.
	 */
	public ReportEntityInstanceListData getReportEntityInstanceList(int tid,String strRelatedEinstance) 
	throws VermilionNonFatalException,VermilionFatalException, java.rmi.RemoteException ;
	
	//performance testing
	public void logPerformanceInfo(int tid,String sComments ,int flgEntry) 
	throws java.rmi.RemoteException ;
	
	//performance testing
	public void performanceOutputBreakdown(int tid) 
	throws java.rmi.RemoteException ;
	
	/**
	 * The EntityList and ReportEntityInstanceListData arguments are serialized copies. Anything
	 * the bean fills into outputEList is not visible to the caller, so results come back only
	 * through the returned String.
	 */
	public String searchEntity(int tid,String sEntityName, int iStart, int iMax,
			ReportEntityInstanceListData inputInstList,EntityList inputEList,EntityList outputEList,
			String ename1, String ename2,String ename3,String ename4,String ename5)
	throws VermilionNonFatalException, VermilionFatalException, java.rmi.RemoteException;
	
	/**
	 * Returns boxed Integers in a List; callers unboxing a null element would get a
	 * NullPointerException.
	 */
	public java.util.List<java.lang.Integer> getSubstitutionEntities(int tid,String einstanceName)
	throws VermilionNonFatalException, VermilionFatalException, java.rmi.RemoteException;
}
