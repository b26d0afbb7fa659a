package com.tordanor.vrs.rg.biz.ejb;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.dgs.api.EntityList;
import com.tordanor.vrs.reportdefinition.biz.data.ContentFilterData;
import com.tordanor.vrs.reportdefinition.biz.data.ReportSectionData;
import com.tordanor.vrs.reportdefinition.biz.data.StyleDefnData;
import com.tordanor.vrs.rg.biz.data.ContentFilterMappingData;
import com.tordanor.vrs.rg.biz.data.ErrorData;
import com.tordanor.vrs.rg.biz.data.PreviewData;
import com.tordanor.vrs.rg.biz.data.ReportEntityInstanceListData;
import com.tordanor.vrs.rg.biz.data.ReportInstanceData;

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
	public void logPerformanceInfo(int tid, String functionName, int reportInstanceId)
				throws RemoteException;
	/**
	 * This method outputs performance information to the logs
	 */
	public void performanceOutputBreakdown(int tid)
	            throws RemoteException;

	/**
	* This method returns the entity Id list of the entity name passed
	* @param tid (int): the tenant Id
	* @param entityName (String): entity name for which entity ids have to be searched
	* @return entityIdList (String): comma separated entity id list
	*/
	public String searchEntity(int tid, String entityName, int reportDefnId, int reportInstId, 
								ReportEntityInstanceListData reportEntityInstanceLD, 
								EntityList entityList, EntityList searchEntityList, 
								String entityRole, String entityStartDate, String entityEndDate, 
								String solrPropertiesFilePath, String entityServerUrl)
				throws VermilionNonFatalException, VermilionFatalException, RemoteException;

}
