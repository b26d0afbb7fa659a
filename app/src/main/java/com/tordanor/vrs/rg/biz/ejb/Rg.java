package com.tordanor.vrs.rg.biz.ejb;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.common.util.mail.EmailBean;
import com.tordanor.vrs.core.biz.data.EntityFieldData;
import com.tordanor.vrs.core.biz.data.EntityRowKeyDescList;
import com.tordanor.vrs.core.biz.data.UserKeyInfoData;
import com.tordanor.vrs.dgs.api.EntityList;
import com.tordanor.vrs.dgs.biz.data.InputRSTListData;
import com.tordanor.vrs.reportdefinition.biz.data.CompDefnData;
import com.tordanor.vrs.reportdefinition.biz.data.ReportDefnData;
import com.tordanor.vrs.reportdefinition.biz.data.ReportDefnInfoListData;
import com.tordanor.vrs.reportdefinition.biz.data.ReportSectionListData;
import com.tordanor.vrs.reportdefinition.biz.data.ReportTableRSListData;
import com.tordanor.vrs.rg.biz.data.ErrorData;
import com.tordanor.vrs.rg.biz.data.ErrorLogListData;
import com.tordanor.vrs.rg.biz.data.ErrorRemovalData;
import com.tordanor.vrs.rg.biz.data.FTPDataVO;
import com.tordanor.vrs.rg.biz.data.GenerateReportData;
import com.tordanor.vrs.rg.biz.data.JMSQueueData;
import com.tordanor.vrs.rg.biz.data.RGRepEntityData;
import com.tordanor.vrs.rg.biz.data.RGStatusData;
import com.tordanor.vrs.rg.biz.data.ReportEntityInstanceListData;
import com.tordanor.vrs.rg.biz.data.ReportExplorerTreeData;
import com.tordanor.vrs.rg.biz.data.ReportInstanceData;
import com.tordanor.vrs.rg.biz.data.ReportInstanceDataXMLData;
import com.tordanor.vrs.rg.biz.data.ReportInstanceListData;
import com.tordanor.vrs.rg.biz.data.ReportListCriteria;
import com.tordanor.vrs.rg.biz.data.ReportXMLData;
import com.tordanor.vrs.wf.biz.data.EmailReportData;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import javax.ejb.EJBObject;

/**
 * Remote interface for Rg.
 */
public interface Rg extends EJBObject {

	/**
	 * This method retrieves a list of report instances that belongs to a report 
	 * specified in RGRepEntityData
	 * @param tid (int): the tenant Id
	 * @param rgRepEntityData (RGRepEntityData): the component to view
	 * @exception com.tordanor.vrs.common.exception.VermilionFatalException, VermilionNonFatalException
	 * @return ReportInstanceListData
	 */
	public ReportInstanceListData getReportInstanceListDetails(int tid, RGRepEntityData rgRepEntityData)
				throws RemoteException, VermilionNonFatalException, VermilionFatalException;

	/**
	 * This method updates the report details or creates new report 
	 * instance
	 * @param tid (int): the tenant Id
	 * @param reportInstanceData (ReportInstanceData): the report instance to update or create
	 * @exception com.tordanor.vrs.common.exception.VermilionFatalException, VermilionNonFatalException
	 * @return ReportInstanceData - LD object containing the details of the report instance. 
	 */
	public ReportInstanceData updateReportInstanceDetails(int tid, ReportInstanceData reportInstanceData) 
				throws RemoteException, VermilionNonFatalException, VermilionFatalException;

	/**
	 * This method deletes the report details.
	 * @param tid (int): the tenant Id
	 * @param viewCompListData (ViewCompListData): List containing the reportInstanceId & componentIds to be deleted
	 * @exception com.tordanor.vrs.common.exception.VermilionFatalException , VermilionNonFatalException
	 */
	public void deleteReportInstanceDetails(int tid, ViewCompListData viewCompListData)
				throws RemoteException, VermilionNonFatalException, VermilionFatalException;

	

	/**
	 * This method return the details of report instance based on the ReportInstanceId
	 * @param tid (int): the tenant Id
	 * @param reportInstance (ReportInstanceData): the instance whose details are to be fetched
	 * @param legacyMethod (boolean): indicates if this function is called from a legacy method 
	 * 		  that must return component details for the requested report
	 * @exception com.tordanor.vrs.common.exception.VermilionFatalException, VermilionNonFatalException
	 * @return ReportInstanceData - LD object containing the details of the instance id that is passed. If legacyMethod
	 * 		   is true, then component details ARE returned; if false, no component details are returned
	 */
	public ReportInstanceData getReportInstanceDetails(int tid,ReportInstanceData reportInstance, boolean legacyMethod)
			throws RemoteException, VermilionNonFatalException,
			VermilionFatalException;

    /**
     * Retrieve a specific report using the retrieved Report Library ID.
     *
     * @param tid The transaction id
     * @param reportInstData the Report Instance information before the
     * retrieval.
     * @return The retrieved Report Instance information.
     * @exception RemoteException
     */
    ReportInstanceData getReportInstanceDetails(int tid, ReportInstanceData reportInstData)
            throws RemoteException, VermilionNonFatalException, VermilionFatalException;

    /**
     * Get Report Instance summary data for a given Report
     *
     * @param tid The transaction id
     * @param compDefnData The information for the target report/component.
     * @return A list of component instances that have been generated for the
     * report or related implied reports ID and Name
     * @exception RemoteException
     */
    ReportEntityInstanceListData getReportEntInstDetails(int tid, CompDefnData compDefnData)
            throws RemoteException, VermilionNonFatalException, VermilionFatalException;

    /*
     * Get Report Instance summary data <br/>
     * for a given Report ID
     * @param tid The transaction id
     * @param reportInstanceId
     * @return A list of component instances that have been generated for the
     * report or related implied reports ID and Name
     */
    ReportEntityInstanceListData getReportEntInstDetailsByRepInstID(int tid,
    		String reportInstanceId) 
    throws RemoteException, VermilionNonFatalException, VermilionFatalException;

	
	
		/**
		 * This method generates the report details and dummy instance
		 * @param tid (int): the tenant Id
		 * @param reportData (ViewCompData): the component to view
		 * @param reportDefnInfoListData (ReportDefnInfoListData): the report Rules 
		 * @exception com.tordanor.vrs.common.exception.VermilionFatalException, VermilionNonFatalException
		 * @return GenerateReportData
		 */
		public GenerateReportData viewGenerateDetails (int tid, ViewCompData reportData, ReportDefnInfoListData reportDefnInfoListData)
				throws VermilionNonFatalException, VermilionFatalException, RemoteException;
		

		
		/**
	     * This method gets the entity ids for which ViewComp's need to be generated.
	     * 
	     * @param tid (int): the tenant identifier.
	     * @param userId (int) The user Id.
	     * @param componentId (int) The component Id.
	     * @exception com.tordanor.vrs.common.exception.VermilionFatalException.
	     * @return ArrayList of entity ids
	     */
		public ArrayList<Integer> getComponentInstantPreviewEntityIds(int tid, int userId, int componentId) 
				throws VermilionFatalException, VermilionNonFatalException, RemoteException;
		
		/**
		 * This method saves all entity ids that are determined dynamically for the master report
		 * @param tid (int): the tenant Id
		 * @param entityInstanceData (ReportEntityInstanceListData): the entity instance list data
		 * @exception com.tordanor.vrs.common.exception.VermilionFatalException, VermilionNonFatalException
		 */
		public void saveRGDynamicComponentEntities(int tid, ReportEntityInstanceListData entityInstanceData)
				throws VermilionNonFatalException, VermilionFatalException, RemoteException;
		
		/**
		 * This function processes an automated report request.
		 * @param tid (int) : the tenant Id
		 * @param generateReportData (GenerateReportData): contains the name and other details about the report
		 * @param reportDefnInfoListData (ReportDefnInfoListData): the report Rules
		 * @exception VermilionFatalException
		 * @return GenerateReportData
		 */
		public GenerateReportData generateReport(int tid, GenerateReportData generateReportData,ReportDefnInfoListData reportDefnInfoListData) 
				throws VermilionNonFatalException, VermilionFatalException, RemoteException;
		
		/**
		 * This method create email message to be sent it contains to email address , from email address,email attachments and message contents
		 * @param tid (int): the tenant Id
		 * @param userKeyInfoData (UserKeyInfoData): The UserKeyInfoData LD object which will be used to extract email Address
		 * @param emailReportDataIn (EmailReportData): email details object
		 * @exception com.tordanor.vrs.common.exception.VermilionFatalException, VermilionNonFatalException
		 * @return EmailBean
		 */
		public EmailBean createEmailMessage(int tid,UserKeyInfoData userKeyInfoData,EmailReportData emailReportDataIn,String templateValue) 
				throws RemoteException, VermilionNonFatalException, VermilionFatalException;

		/**
		 * This method to call mailBean method to send email to user
		 * @param tid (int): the tenant Id
		 * @exception com.tordanor.vrs.common.exception.VermilionFatalException, VermilionNonFatalException
		 * @return EmailBean
		 */
		public EmailBean sendMailData(int tid, EmailBean emailData) 
				throws RemoteException, VermilionNonFatalException, VermilionFatalException;

		/**
		 * This method to call FTPBean method to send FTPData
		 * @param tid (int): the tenant Id
		 * @param ftpDataVO (FTPDataVO): FTPData LD object
		 * @exception com.tordanor.vrs.common.exception.VermilionFatalException, VermilionNonFatalException
		 * @return FTPDataVO
		 */
		public FTPDataVO sendFTPData(int tid, FTPDataVO ftpDataVO) 
				throws RemoteException, VermilionNonFatalException, VermilionFatalException;
		
		/**
		 * This method to display error log entries for the reportInstance specified.
		 * @param tid (int): the tenant Id
		 * @param reportInstanceData (ReportInstanceData): the instanceId whose logs are to be fetched
		 * @exception com.tordanor.vrs.common.exception.VermilionFatalException, VermilionNonFatalException
		 * @return ErrorLogListData
		 */
		public ErrorLogListData viewReportTab(int tid, ReportInstanceData reportInstanceData)
				throws VermilionNonFatalException, VermilionFatalException, RemoteException;
		
		/**
		 * This method to display error log entries for the reportInstance specified.
		 * @param tid (int): the tenant Id
		 * @param reportInstanceData (ReportInstanceData)
		 * @exception com.tordanor.vrs.common.exception.VermilionFatalException, VermilionNonFatalException
		 * @return ErrorLogListData
		 */
		public ErrorLogListData viewLogTab(int tid, ReportInstanceData reportInstanceData)
				throws VermilionNonFatalException, VermilionFatalException, RemoteException;
		
		/**
		 * populate the Treedata for reportGroups and Groups under repgroup
		 * @param tid (int): the tenant Id
		 * @param reportExplorerTree (ReportExplorerTreeData)
		 * @exception com.tordanor.vrs.common.exception.VermilionFatalException, VermilionNonFatalException
		 * @return String
		 */
		
		public String getReportExplorerTree(int tid, ReportExplorerTreeData reportExplorerTree)
				throws RemoteException, VermilionNonFatalException, VermilionFatalException;
		
		/**
		 * This method to update the retried Count/DeletedFlag for the reportInstance/componentInstance.
		 * @param tid (int): the tenant Id
		 * @param errorData (ErrorData)
		 * @exception com.tordanor.vrs.common.exception.VermilionFatalException, VermilionNonFatalException
		 */
		public void updateErrorLogDetails(int tid, ErrorData errorData)
				throws VermilionNonFatalException, VermilionFatalException, RemoteException;
		
		/**
		 * This method to delete Error Log entries for a reportInstance or componentInstance.
		 * @param tid (int): the tenant Id
		 * @param errorRemovalData (ErrorRemovalData)
		 * @exception com.tordanor.vrs.common.exception.VermilionFatalException, VermilionNonFatalException
		 */
		public void deleteErrorLogEntries(int tid, ErrorRemovalData errorRemovalData)
				throws VermilionNonFatalException, VermilionFatalException, RemoteException;
		
		/**
		 * This method will update the status of a valid Report Instance and its Components to "Generating".
		 * @param tid (int): the tenant Id
		 * @param reportInstanceData (ReportInstanceData)
		 * @exception com.tordanor.vrs.common.exception.VermilionFatalException, VermilionNonFatalException
		 */
		public void updateStatus(int tid, ReportInstanceData reportInstanceData)
				throws VermilionNonFatalException, VermilionFatalException, RemoteException;

    /**
     * Insert the component instance status message for the specified report
     * instance.
     *
     * @param tid
     * @param rgStatusForUpdate
     * @exception vrs exceptions
     */
    void insertComponentStatus(int tid, RGStatusData rgStatusForUpdate)
            throws VermilionNonFatalException, VermilionFatalException, RemoteException;

    /**
     * Update the component instance status message for the specified report
     * instance.
     *
     * @param tid
     * @param rgStatusForUpdate
     * @exception vrs exceptions
     */
    void updateComponentStatus(int tid, RGStatusData rgStatusForUpdate)
            throws VermilionNonFatalException, VermilionFatalException, RemoteException;

    /**
     * Aborts the creation of a Permanent Report.
     *
     * @param tid
     * @param abortEntries
     * @exception RemoteException
     */
    void abortReport(int tid, List<JMSQueueData> abortEntries) 
            throws VermilionNonFatalException, VermilionFatalException, RemoteException;
		
		/**
		 * This method gets the Report Definition and RUnnable file names and the remaining details of the attached
		 * Components for a given Report Instance. Defnition and Runnable Files are pumped as an Array of Bytes
		 * which will be written to a File on the Client Side. This is a legacy method - it returns ALL report instance 
		 * data - including ReportComponentInstance objects - so is not appropriate to use for lists of report instance
		 * objects.
		 * @param tid (int): the tenant Id
		 * @param reportInstanceData (ReportInstanceDataXMLData): contains the details of the Report Instance
		 * @exception VermilionFatalException
		 * @return ReportXMLData object which has the details about the component
		 */
		 public ReportXMLData getReportDataXML(int tid, ReportInstanceDataXMLData reportInstanceData)
		 		throws VermilionNonFatalException, VermilionFatalException, RemoteException;

    /**
     * Gets the current error flag from the report instance based on instance id.
     *
     * @param tid
     * @param reportInstanceDataXML
     * @return ReportInstanceData
     * @throws VermilionNonFatalException
     * @throws VermilionFatalException
     * @throws RemoteException
     */
    ReportInstanceData getErrorFlag(int tid, ReportInstanceData reportInstanceDataXML)
            throws VermilionNonFatalException, VermilionFatalException, RemoteException;
		 
		 /**
		  * This method will cleanup the DGBatch and DGRecord
		  * tables used for paged entity output, and the tables used for cancellation.
		  * @param tid (int): Tenant ID
		  * @exception com.tordanor.vrs.common.exception.VermilionFatalException.
		  */
		 public void vrsCleanUpCancellations(int tid) throws VermilionNonFatalException, VermilionFatalException, RemoteException;
		 
		 /**
		  * This method will cleanup the DGBatch and DGRecord
		  * tables used for paged entity output, the tables used for cancellation, completed and cancelled report instances
		  * and any associated processed files.
		  * @param tid (int): Tenant ID
		  * @exception com.tordanor.vrs.common.exception.VermilionFatalException.
		  */
		 public void vrsCleanUp(int tid) throws VermilionNonFatalException, VermilionFatalException, RemoteException;
		 
		 /**
		  * Returns the default language for a report.
		  * @param tid (int) The tenant Id of the user.
		  * @param reportDefnId (int) The report's definition id.
		  * @exception com.tordanor.vrs.common.exception.VermilionFatalException.
		  */		 
		 public String getReportDefaultLanguage(int tid, int reportDefnId)
				 throws VermilionNonFatalException, VermilionFatalException, RemoteException;
		 
		 /**
		  * Returns the template File type for a report.
		  * @param tid (int) The tenant Id of the user.
		  * @param reportDefnId (int) The report's definition id.
		  * @exception com.tordanor.vrs.common.exception.VermilionFatalException.
		  */		 
		 public String getReportTemplateFileType(int tid, int reportDefnId)
						throws VermilionNonFatalException, VermilionFatalException, RemoteException;

    /**
     * Resets the status of the report from Queued to Errored
     *
     * @param tid
     * @param jmsQueueData
     * @throws VermilionNonFatalException
     * @throws VermilionFatalException
     * @throws RemoteException
     */
    void resetData(int tid, JMSQueueData jmsQueueData)
            throws VermilionNonFatalException, VermilionFatalException, RemoteException;

		 /**
		  * This method gets the HTML preview filename for a given reportdefinition Id.
		  * 
		  * @param tid (int): Tenant ID.
		  * @param viewCompData (ViewCompData): View comp object having the report definition id.
		  * @exception com.tordanor.vrs.common.exception.VermilionFatalException.
		  */
		 public String getPreviewFileName(int tid, ViewCompData viewCompData) throws VermilionNonFatalException, VermilionFatalException, RemoteException;
		 
		 /**
		  * This method gets the report model details for the data entry side.
		  * 
		  * @param tid (int): Tenant.
		  * @exception com.tordanor.vrs.common.exception.VermilionFatalException.
		  */
		 public ReportDefnData getReportDefnDetails(int tid, int reportDefId) throws VermilionNonFatalException, VermilionFatalException, RemoteException;
		 
		 /**
		 * This method gets all the component definitions names,types,dst meta data which are used in building JRB file.
		 * @param tid (int): the tenant Id
		 * @param viewCompData (ViewCompData): contains the compDefnID
		 * @return InputRSTListData data containing all the dst details used for given component
		 * @exception com.tordanor.vrs.common.exception.VermilionFatalException.
		 */
		 public InputRSTListData getComponentInputDST(int tid, ViewCompData viewCompData) throws VermilionNonFatalException, VermilionFatalException, RemoteException;
		
		 /**
		 * This method gets all the dsts used in his report
		 * @param tid (int): the tenant Id
		 * @param viewCompData (ViewCompData): contains the reportDefId
		 * @return InputRSTListData data containing all the dst details used for given component
		 * @exception com.tordanor.vrs.common.exception.VermilionFatalException.
		 */
		 public InputRSTListData getReportInputDSTs(int tid, ViewCompData viewCompData) throws VermilionNonFatalException, VermilionFatalException, RemoteException;
				
		 /**
		  * This method returns the Web Report Service build number.
		  * 
		  * @param tid (int): Tenant.
		  * @exception com.tordanor.vrs.common.exception.VermilionFatalException.
		  */
		 public String getWRSBuild(int tid) throws VermilionNonFatalException, VermilionFatalException, RemoteException;

		 /**
		  * This method returns the VRS version number.
		  * 
		  * @param tid (int): Tenant.
		  * @exception com.tordanor.vrs.common.exception.VermilionFatalException.
		  */
		 public String getVRSVersion(int tid) throws VermilionNonFatalException, VermilionFatalException, RemoteException;

		 /**
		  * This method returns the VRS build number.
		  * 
		  * @param tid (int): Tenant.
		  * @exception com.tordanor.vrs.common.exception.VermilionFatalException.
		  */
		 public String getVRSBuild(int tid) throws VermilionNonFatalException, VermilionFatalException, RemoteException;

		 /**
		  * This method returns the System DB Schema version.
		  * 
		  * @param tid (int): Tenant.
		  * @exception com.tordanor.vrs.common.exception.VermilionFatalException.
		  */
		 public String getSysDBSchema(int tid) throws VermilionNonFatalException, VermilionFatalException, RemoteException;

		 /**
		  * This method returns the JBoss version.
		  * 
		  * @param tid (int): Tenant.
		  * @exception com.tordanor.vrs.common.exception.VermilionFatalException.
		  */
		 public String getJBossVersion(int tid) throws VermilionNonFatalException, VermilionFatalException, RemoteException;
		 
		 /**
		  * This method returns the Java version.
		  * 
		  * @param tid (int): Tenant.
		  * @exception com.tordanor.vrs.common.exception.VermilionFatalException.
		  */
		 public String getJavaVersion(int tid) throws VermilionNonFatalException, VermilionFatalException, RemoteException;
		 
		 /**
		  * This method returns the default language configured for an environment.
		  * 
		  * @param tid (int): Tenant.
		  * @exception com.tordanor.vrs.common.exception.VermilionFatalException.
		  */
		 public String getDefaultLanguage(int tid) throws VermilionNonFatalException, VermilionFatalException, RemoteException;

		 /**
		  * This method retrieves a list of Section RTDs for the report.
		  * 
		  * @param tid (int): Tenant.
		  * @exception com.tordanor.vrs.common.exception.VermilionFatalException.
		  */
		 public ReportSectionListData getReportSectionRules(int tid, int reportDefnId) throws VermilionNonFatalException, VermilionFatalException, RemoteException;

		 /**
		  * This method retrieves a list of Component RTDs for the report.
		  * 
		  * @param tid (int): Tenant.
		  * @exception com.tordanor.vrs.common.exception.VermilionFatalException.
		  */
		 public ReportTableRSListData getReportComponentRules(int tid, int reportDefnId) throws VermilionNonFatalException, VermilionFatalException, RemoteException;

		 /**
	     * This method creates the RepeatReportInstanceComponents for the dynamic report defnition.
	     * @param tid (int): Tenant.
	     * @param reportInstId (int): Report Instance id.
	     * @param instantPreview (ViewCompListData): If repeat section for each, list of entity ids, else null.
	     * @exception com.tordanor.vrs.common.exception.VermilionFatalException.
	     * @return ViewCompListData
	     */
	    public ViewCompListData createRepeatReportInstComponents(int tid, int reportInstId, ViewCompListData instantPreview,EntityList serialEntityList,EntityList entityDetailsList) throws VermilionNonFatalException, VermilionFatalException, RemoteException;
	    
	    /**
		 * This method gets called to delete a paged component instance on demand
		 * @param tid (int): the tenant Id
		 * @param reportInstanceId (int): the report instance Id,
		 * @param compInstId (int): the component instance Id,
		 * @exception com.tordanor.vrs.common.exception.VermilionFatalException
		 */
		 public void deleteReportInstanceComponent(int tid, int reportInstanceId, int compInstId) throws VermilionNonFatalException, VermilionFatalException, RemoteException;
		 
		 /**
		 * This method returns a single column result set of valid values (and their associated rowkeys) from a single
		 * field in a non-repeatable entity. Only return distinct values
		 * @param tid (int): the tenant Id
		 * @param entityFieldData (EntityFieldData): single entity field data which
		 *        defines the entity and schedule of interest
		 * @return EntityRowKeyDescList
		 * @exception VermilionFatalException
		 */
		public EntityRowKeyDescList getEntityValueRows(int tid, EntityFieldData entityFieldData) throws VermilionFatalException, VermilionNonFatalException, RemoteException;
		
		/**
		 * This method is a convenience method for components to return an entity field value
		 * @param tid (int): the tenant Id
		 * @param entityFieldData (EntityFieldData): single entity field data which
		 *        defines the entity and schedule of interest
		 * @return EntityFieldData
		 * @exception VermilionFatalException
		 */
		public EntityFieldData getSingleEntityValue(int tid, EntityFieldData entityFieldData) throws VermilionFatalException, VermilionNonFatalException, RemoteException;

		  
		/**
		 * This method retrieves the list of Entities/Entity Instances associated with
		 * the report instance specified.
		 * 
		 * @param tid (int): Tenant.
		 * @param reportInstanceId (int): Report Instance id
		 * @exception com.tordanor.vrs.common.exception.VermilionFatalException.
		 */
		public ReportEntityInstanceListData getReportInstanceEntityList(int tid, int reportInstanceId) throws VermilionNonFatalException, VermilionFatalException, RemoteException;
		
		/**
		 * This method processes the section/component/page rules for a report instance
		 * and entity to determine whether the component should be included in the report or not.
		 * @param tid (int): the tenant Id
		 * @param reportDefnId (int): Report definition id
		 * @param reportInstanceId (int): Report instance Id
		 * @param reportEntityRows (ReportEntityInstanceListData): Report Instance Entity List
		 * @param userId (int): User Id
		 * @param reportXML (String): Report XML
		 * @param outputLanguage (String): Output language
		 * @param reportName (String): Report name
		 * @param outputFormat (String): Output format
		 * @exception VermilionFatalException
		 * @return String containing 'Y' or 'N' 
		 */
		public String processSectionAndComponentRules(int tid, int reportDefnId, int reportInstanceId, 
											ReportEntityInstanceListData reportEntityRows, int userId,
											String reportXML, String outputLanguage, 
											String reportName,String outputFormat) throws VermilionNonFatalException, VermilionFatalException, RemoteException;

		/**
		 * Get the status of the given report instance.
		 * 
		 * @param tid (int): the tenant id
		 * @param reportInstId (int) The report instance Id
		 * @exception com.tordanor.vrs.common.exception.VermilionFatalException, VermilionNonFatalException
		 * @return String
		 */
		public String getInstanceStatus(int tid, int reportInstId) throws VermilionNonFatalException, VermilionFatalException, RemoteException;
		
		/**
		 * This method retrieves the report instance specified in ReportInstanceData
		 * @param tid (int): the tenant Id
		 * @param reportInstParam (ReportInstanceData): the report instance to retrieve
		 * @exception com.tordanor.vrs.common.exception.VermilionFatalException, VermilionNonFatalException
		 * @return ReportInstanceData
		 */
		public ReportInstanceData retrieveReportGeneration(int tid, ReportInstanceData reportInstParam)
				throws VermilionNonFatalException, VermilionFatalException, RemoteException;

	    /**
	     * This method will obtain the ReportInstanceData objects associated with the supplied component.
	     * @param tid (int): Tenant Id
	     * @param reportListCriteria (ReportListCriteria): Specified a number of parameters to help with extraction of report instances
	     * @exception com.tordanor.vrs.common.exception.VermilionFatalException
	     * @return ReportInstanceListData
	     */
	    public ReportInstanceListData getReportInstanceList(int tid, ReportListCriteria reportListCriteria) throws VermilionNonFatalException, VermilionFatalException, RemoteException;
	    
	    /**
	     * This method checks whether the given report Instance is being deleted.
	     * 
	     * @param tid (int): Tenant Id.
	     * @param reportInstanceId (int): Report Instanceid.
	     * @exception VermilionNonFatalException
	     * @return boolean
	     */ 
	    public boolean isReportDeleting(int tid, int reportInstanceId) throws VermilionNonFatalException, VermilionFatalException, RemoteException;

		/**
		 * This method will extract a ZIP file to the directory
		 * @param tid (int): the tenant identifier.
		 * @param zipFileName (String)
		 * @param isStyle (boolean): Flag to indicate the type of zip file - i.e. style zip or rdt zip file
		 * @exception com.tordanor.vrs.common.exception.VermilionFatalException.
		 */
	    public void extractZipFile(int tid, String zipFileName, boolean isStyle) throws VermilionNonFatalException, VermilionFatalException, RemoteException;
	    
	    /**
	     * This method will get all the substitution entity id's associated with the given report definition id.
		 * @param tid (int): the tenant identifier.
		 * @param reportDefnId (int)
		 * @exception com.tordanor.vrs.common.exception.VermilionFatalException.
		 * @return Set of entity ids
	     */
	    public Set<Integer> getReportDefinitionSubstitutionEntityIds(int tid, int reportDefnId) throws VermilionNonFatalException, VermilionFatalException, RemoteException;
	    
	    /**
	     * This method will return all the entity id's associated with the given substitution
		 * @param tid (int): Tenant id
		 * @param substitution (String)
		 * @exception com.tordanor.vrs.common.exception.VermilionFatalException.
		 * @return Set of entity ids
	     */
	    public Set<Integer> getSubstitutionEntityIds(int tid, String substitution) throws VermilionNonFatalException, VermilionFatalException, RemoteException;
	    
	    /**
	     * This method will clean the generated MSXML directory on the system node.
		 * @param tid (int): Tenant Id
		 * @exception com.tordanor.vrs.common.exception.VermilionFatalException.
	     */
	    public void cleanupGeneratedMSXMLDir(int tid) throws VermilionFatalException, RemoteException;
	    
	    
			/**
		    * This method takes a collection of entity id's and returns the main entity ids and any
		    * additional referenced entities and their schedules.
		    * 
		    * @param tid (int): Tenant.
		    * @param entityIdColn (Collection): Main Entities.
		    * @param substns (String): Substitution Entities.
		    * @exception com.tordanor.vrs.common.exception.VermilionFatalException.
		    */		
	    public Collection<Integer> addReferencedEntityIds(int tid,  Collection<Integer> entityIdColn, String substns) throws  VermilionNonFatalException, VermilionFatalException, RemoteException;
			
		/**
		 * Returns all tenant global entity variable values
		 * @param tid (int): Tenant.
		 * @exception com.tordanor.vrs.common.exception.VermilionFatalException.
		 */
		 public HashMap<Integer, Integer> getGlobalEntityValues(int tid) throws VermilionNonFatalException, VermilionFatalException, RemoteException;
	    
		/**
		 * clean up the checkin conversion to PDF temp files.
		 * @param tid (int): Tenant Id
		 * @exception com.tordanor.vrs.common.exception.VermilionNonFatalException.
		 */
		 public void cleanUpCheckinConversionToPdfTmpFiles(int tid) throws VermilionNonFatalException,RemoteException;
		 
}
