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
import java.util.ArrayList;
import java.util.SortedMap;

import javax.ejb.EJBObject;

/**
 * Remote interface for NewReportGenerationDataXML.
 * 
 */
public interface NewReportGenerationDataXML extends EJBObject {

	/**
	 * This method previews an instance of a Report Instance through Serial Entity Service. 
	 * @param tid (int): the tenant Id
	 * @param previewData (PreviewData): the View Report Details
	 * @exception VermilionFatalException, VermilionNonFatalException
	 * @return ReportInstanceData
	 */
	public ReportInstanceData previewInstance(int tid, PreviewData previewData)
				throws RemoteException, VermilionNonFatalException, VermilionFatalException;
	
	/**
	 * This method logs any Error to the Error Table.
	 * @param tid (int): the tenant Id
	 * @param errorData (ErrorData): the error Message
	 * @exception VermilionFatalException
	 */
	public void logError(int tid, ErrorData errorData)
				throws VermilionNonFatalException, VermilionFatalException, RemoteException;
	
	/**
	 * This method will return a style definition object.
	 * @param tid (int): the tenant Id
	 * @param reportInstanceId (int): a valid Report Instance ID
	 * @exception VermilionFatalException
	 */
	public StyleDefnData getStyle(int tid, int reportInstanceId)
				throws VermilionNonFatalException, VermilionFatalException, RemoteException;
	
	/**
	 * This method returns the report section for the specified report Instance
	 * @param tid (int): the tenant Id
	 * @param reportInstanceData (ReportInstanceData): information about which report instance to use
	 * @return ReportSectionData
	 */
	public ReportSectionData getReportSection(int tid, ReportInstanceData reportInstanceData)
                throws VermilionNonFatalException, VermilionFatalException, RemoteException;
	
	
	/**
	 * This method returns all Content Filters for a Report Definition.
	 * @param tid (int): the tenant Id
	 * @param reportDefnId (int): a valid Report Definition ID
	 * @exception VermilionFatalException
	 */
    public SortedMap<Integer, ContentFilterData> getReportContentFilters(int tid, int reportDefnId)
				throws VermilionNonFatalException, VermilionFatalException, RemoteException;
	
	/**
	 * This method creates a new Content Filter for a Report Instance.
	 * @param tid (int): the tenant Id
	 * @param contentFilterData (ContentFilterData): Content Filter Object
	 * @exception VermilionFatalException
	 */
	public ContentFilterData insertContentFilter(int tid, ContentFilterData contentFilterData)
				throws VermilionNonFatalException, VermilionFatalException, RemoteException;
	
	/**
	 * This method updates the existing Content Filters for the Report Instance.
	 * @param tid (int): the tenant Id
	 * @param contentFilterData (ContentFilterData): Content Filter Object
	 * @exception VermilionFatalException
	 */
	public void updateContentFilter(int tid, ContentFilterData contentFilterData)
				throws VermilionNonFatalException, VermilionFatalException, RemoteException;
	
	/**
	 * This method deletes the existing Content Filters from the Report Instance.
	 * @param tid (int): the tenant Id
	 * @param objectAry (ArrayList): Contains identifiers of records to be deleted
	 * @exception VermilionFatalException
	 */
	public void deleteContentFilter(int tid, ArrayList objectAry)
				throws VermilionNonFatalException, VermilionFatalException, RemoteException;
	/**
	 * This method amends the existing Content Filters after the mapping changes in Report Section
	 * @param tid (int): The tenant Id of the user
	 * @param contentFilterMappingData (ContentFilterMappingData): Contains identifiers of contains sectionID and the filters.
	 * @exception com.tordanor.vrs.common.exception.VermilionFatalException
	 */	
    public void amendContentFilterAfterSectionMappingChanges(int tid, ContentFilterMappingData contentFilterMappingData)
            throws VermilionNonFatalException, VermilionFatalException, RemoteException;

	/**
	 * This method returns the report instance object for the specified report Instance Id
	 * @param tid (int): the tenant Id
	 * @param reportInstanceId (int): id of the report instance to be used
	 * @return ReportInstanceData
	 */
	public ReportInstanceData getReportInstanceData(int tid, int reportInstanceId)
                throws VermilionNonFatalException, VermilionFatalException, RemoteException;

	/**
	 * This method returns the single entity id which is present in a file name.
	 * @param tid (int): the tenant Id
	 * @param entityName (String): name of the entity.
	 * @return ReportEntityInstanceListData
	 */
	public ReportEntityInstanceListData getReportEntityInstanceList(int tid, String entityName)
				throws VermilionNonFatalException, VermilionFatalException, RemoteException;

	/**
	 * This method logs performance information
	 */
	public void logPerformanceInfo(int requestId, String message, int level)
				throws RemoteException;
	/**
	 * This method outputs performance information to the logs
	 */
	public void performanceOutputBreakdown(int requestId)
	            throws RemoteException;

	/**
	* This method substitutes the entity and system variables in the text passed
	* @param tid (int): the tenant Id
	* @param text (String): text whose variables have to be substituted
	* @return text (String): the substituted text
	*/
	public String searchEntity(int tid, String text, int componentId, int reportInstId, 
								ReportEntityInstanceListData reportEntityRows, 
								EntityList sectionEntityList, EntityList componentEntityList, 
								String outputLanguage, String reportName, String sectionName, 
								String componentName, String outputFormat)
				throws VermilionNonFatalException, VermilionFatalException, RemoteException;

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
	 * The throws clause lists RemoteException first, unlike most methods here; callers must handle
	 * the same three exceptions either way.
	 */
	public void updateReportDataXML(int tid,ReportInstanceDataXMLData reportInstanceDataXML)
		throws java.rmi.RemoteException,VermilionNonFatalException,VermilionFatalException;

	
	/**
	 * Returns boxed Integers in a List; callers unboxing a null element would get a
	 * NullPointerException.
	 */
	public java.util.List<java.lang.Integer> getSubstitutionEntities(int tid,String einstanceName)
	throws VermilionNonFatalException, VermilionFatalException, java.rmi.RemoteException;
}
