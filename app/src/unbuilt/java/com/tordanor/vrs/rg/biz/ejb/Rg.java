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
 * This Rg Session Bean provides information about Generated reports, including:
 * report instance, report entity instance &amp; component instance data
 *
 */
public interface Rg extends EJBObject {

    /**
     * Get Report Instance summary data for a Report related to a given Ent Inst row
     *
     * @param tid The transaction id
     * @param rgReportEntityData The information for the target report and
     * entityId, entityInstanceId, and entityName list.
     * @return A list of reports that have been generated for the report or
     * related implied reports ID and Name
     * @exception RemoteException
     */
    ReportInstanceListData getReportInstanceListDetails(int tid,
            RGRepEntityData rgReportEntityData)
            throws RemoteException, VermilionNonFatalException, VermilionFatalException;

    /**
     * Update a specific report using the retrieved Report Library ID.
     *
     * @param tid The transaction id
     * @param reportInstData the Report Instance information before the update.
     * @return The updated Report Instance information.
     * @exception RemoteException
     */
    ReportInstanceData updateReportInstanceDetails(int tid, ReportInstanceData reportInstData)
            throws RemoteException, VermilionNonFatalException, VermilionFatalException;

    /**
     * Delete a specific report using the Report Library ID.
     *
     * @param tid The transaction id
     * @param reportInstIDList List of Report Instance IDs
     * @exception RemoteException
     */
    void deleteReportInstanceDetails(int tid, ViewCompListData reportInstIDList)
            throws RemoteException, VermilionNonFatalException, VermilionFatalException;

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
     * Handles the request to generated a new 'preview' report.
     *
     * @param tid
     * @param vcd
     * @param reportDefnInfoListData
     * @return An instance of GenerateReportData
     * @exception vrs exceptions
     */
    GenerateReportData viewGenerateDetails(int tid, ViewCompData vcd,
            ReportDefnInfoListData reportDefnInfoListData)
            throws VermilionNonFatalException, VermilionFatalException, RemoteException;

    /*
     * Returns a ArrayList containing integer entity ids that are
     * part of the substitutions used to render a {@link com.tordanor.vrs3.rg2.model.components.Component}
     * Returns null if there are no substitutions defined, or a non-null valued list of
     * entity ids referenced.
     * 
     * @param reportDefnId The report to find components
     * @param compDefnId The component to find entity ids for substitution
     * @return ArrayList<Integer>
     * @throws VermilionFatalException, VermilionNonFatalException, RemoteException
     */
    ArrayList<Integer> getComponentInstantPreviewEntityIds(int tid,int reportDefnId,int compDefnId) 
    		throws VermilionFatalException, VermilionNonFatalException, RemoteException;
   
    /**
     * Handles the request to generated a new report.
     *
     * @param tid
     * @param generateReportData
     * @param reportDefnInfoListData
     * @return An instance of GenerateReportData
     * @exception vrs exceptions
     */
    GenerateReportData generateReport(int tid,
            GenerateReportData generateReportData,
            ReportDefnInfoListData reportDefnInfoListData)
            throws VermilionNonFatalException, VermilionFatalException, RemoteException;

    /**
     * Generate contents of the email message (subject and body) This will be
     * sent to the Web Services as a new MIME message.
     *
     * @param tid
     * @param userKeyInfoData
     * @param emailReportData
     * @param lookupDisplayLanguageCode - defines the language to be used when looking up
     * email template for service.
     * @return EmailBean
     */
    EmailBean createEmailMessage(int tid,
            UserKeyInfoData userKeyInfoData,
            EmailReportData emailReportData, String lookupDisplayLanguageCode)
            throws RemoteException, VermilionNonFatalException, VermilionFatalException;

    /**
     * SSend the email recipient and the attachment (either raw data or URL) to
     * the Web Services.
     *
     * @param tid
     * @param currentBean
     * @return EmailBean
     */
    EmailBean sendMailData(int tid, EmailBean currentBean)
            throws RemoteException, VermilionNonFatalException, VermilionFatalException;

    /**
     * Send the FTP informatioon to RG for FTP service.
     *
     * @param tid
     * @param ftpData
     * @return 
     */
    FTPDataVO sendFTPData(int tid, FTPDataVO ftpData)
            throws RemoteException, VermilionNonFatalException, VermilionFatalException;

    /**
     * Handles the request to pull the error log details information.
     *
     * @param tid
     * @param reportInstanceData The information about the report to pull logs
     * for.
     * @return ErrorLogListData
     */
    ErrorLogListData viewReportTab(int tid, ReportInstanceData reportInstanceData)
            throws VermilionNonFatalException, VermilionFatalException, RemoteException;

    /**
     * Handles the request to pull the error log details information.
     *
     * @param tid
     * @param reportInstanceData The information about the report to pull logs
     * for.
     * @return ErrorLogListData
     */
    ErrorLogListData viewLogTab(int tid, ReportInstanceData reportInstanceData)
            throws VermilionNonFatalException, VermilionFatalException, RemoteException;

    /**
     * This generates the javascript to be used for the navigation tree
     *
     * @param tid
     * @param reportExplorerTreeData
     * @return The Report Explorer Tree Javascript
     */
    String getReportExplorerTree(int tid, ReportExplorerTreeData reportExplorerTreeData)
            throws RemoteException, VermilionNonFatalException, VermilionFatalException;

    /**
     * This removes an entry from the errorlog in the View Report Tab
     *
     * @param tid
     * @param errorData Error information
     * @exception vrs exceptions
     */
    void updateErrorLogDetails(int tid, ErrorData errorData)
            throws VermilionNonFatalException, VermilionFatalException, RemoteException;

    /**
     * This removes all of the entries from the errorlog in the View Report tab.
     *
     * @param tid
     * @param errorRemovalData
     * @exception vrs exceptions
     */
    void deleteErrorLogEntries(int tid, ErrorRemovalData errorRemovalData)
            throws VermilionNonFatalException, VermilionFatalException, RemoteException;

    /**
     * This retrieves the status message for the specified report instance.
     *
     * @param tid
     * @param reportInstanceData
     * @exception vrs exceptions
     */
    void updateStatus(int tid, ReportInstanceData reportInstanceData)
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
     * Obtain the XML data for view generated report.
     *
     * @param tid
     * @param reportInstanceDataXML
     * @return ReportXMLData
     */
    ReportXMLData getReportDataXML(int tid, ReportInstanceDataXMLData reportInstanceDataXML)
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
     * vrs Clean Up job to clean up cancelled jobs
     *
     * @param tid
     */
    void vrsCleanUpCancellations(int tid)
            throws VermilionNonFatalException, VermilionFatalException, RemoteException;

    /**
     * Main vrs CLean up job
     *
     * @param tid
     */
    void vrsCleanUp(int tid)
            throws VermilionNonFatalException, VermilionFatalException, RemoteException;

    /**
     * Gets the default language code for a report
     *
     * @param tid
     * @param reportDefnId
     * @return String
     * @throws VermilionNonFatalException
     * @throws VermilionFatalException
     * @throws RemoteException
     */
    String getReportDefaultLanguage(int tid, int reportDefnId)
            throws VermilionNonFatalException, VermilionFatalException, RemoteException;

    /**
     * Gets the Template File Type
     *
     * @param tid
     * @param reportDefnId
     * @return String
     * @throws VermilionNonFatalException
     * @throws VermilionFatalException
     * @throws RemoteException
     */
    String getReportTemplateFileType(int tid, int reportDefnId)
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
     * Get the name of the preview file
     *
     * @param tid
     * @param vcd
     * @return String,
     * @throws VermilionNonFatalException
     * @throws VermilionFatalException
     * @throws RemoteException
     */
    String getPreviewFileName(int tid, ViewCompData vcd)
            throws VermilionNonFatalException, VermilionFatalException, RemoteException;

    /**
     * Gets the report defn for a specifc report definition id
     *
     * @param tid
     * @param reportDefinitionId
     * @return ReportDefnData
     * @throws VermilionNonFatalException
     * @throws VermilionFatalException
     * @throws RemoteException
     */
    ReportDefnData getReportDefnDetails(int tid, int reportDefinitionId)
            throws VermilionNonFatalException, VermilionFatalException, RemoteException;

    /**
     * Gets the inputRSTData(s) for a Component Definition.
     *
     * @param tid
     * @param viewComponent
     * @return inputRSTData list
     * @throws VermilionNonFatalException
     * @throws VermilionFatalException
     * @throws RemoteException
     */
    InputRSTListData getComponentInputDST(int tid, ViewCompData viewComponent)
            throws VermilionNonFatalException, VermilionFatalException, RemoteException;

    /*
     * Get (BDS) Component Input Dataset associated with component.
     *
     * @param tid - Transaction Id.
     * @param viewCompData - information about the current component.
     *
     * @return (BDS) inputDSData for componentData provided.
     * 
     * @throws VermilionNonFatalException
     * 
     * @throws VermilionFatalException
     */
    InputRSTListData getReportInputDSTs(int tid, ViewCompData viewCompData)
            throws VermilionNonFatalException, VermilionFatalException, RemoteException;

    /**
     * To get the WRS Build
     *
     * @param tid
     * @return
     * @throws VermilionNonFatalException
     * @throws VermilionFatalException
     * @throws RemoteException
     */
    String getWRSBuild(int tid)
            throws VermilionNonFatalException, VermilionFatalException, RemoteException;

    /**
     * To get the VRS Version.
     *
     * @param tid
     * @return
     */
    String getVRSVersion(int tid)
            throws VermilionNonFatalException, VermilionFatalException, RemoteException;

    /**
     * To get the VRS Build.
     *
     * @param tid
     * @return
     */
    String getVRSBuild(int tid)
            throws VermilionNonFatalException, VermilionFatalException, RemoteException;

    /**
     * To get the System Database Schema Version.
     *
     * @param tid
     * @return
     */
    String getSysDBSchema(int tid)
            throws VermilionNonFatalException, VermilionFatalException, RemoteException;

    /**
     * To get the JBoss Version
     *
     * @param tid
     * @return JBoss version.
     */
    String getJBossVersion(int tid)
            throws VermilionNonFatalException, VermilionFatalException, RemoteException;

    /**
     * To get the Java Version
     *
     * @param tid
     * @return Java version.
     */
    String getJavaVersion(int tid)
            throws VermilionNonFatalException, VermilionFatalException, RemoteException;

    /**
     * To get the Default Language of the VRS
     *
     * @param tid
     * @return Default Language.
     */
    String getDefaultLanguage(int tid)
            throws VermilionNonFatalException, VermilionFatalException, RemoteException;
    
    /**
     * Obtain the section rules (building) for the data for a report instance.
     * 
     * @param tid
     * @param reportDefinitionId
     * @return
     * @throws VermilionNonFatalException
     * @throws VermilionFatalException
     * @throws RemoteException 
     */
    ReportSectionListData getReportSectionRules(int tid, int reportDefinitionId)
            throws VermilionNonFatalException, VermilionFatalException, RemoteException;
    
    /**
     * Obtain the component rules (filtering) for the report instance.
     * 
     * @param tid
     * @param reportDefinitionId
     * @return
     * @throws VermilionNonFatalException
     * @throws VermilionFatalException
     * @throws RemoteException 
     */
    ReportTableRSListData getReportComponentRules(int tid, int reportDefinitionId)
            throws VermilionNonFatalException, VermilionFatalException, RemoteException;

    /**
     * Obtain the createRepeatReportInstComponents for a report instance.
     * 
     * @param tid
     * @param repinstid
     * @param compinstlist
     * @param loopbyEntityIdlist
     * @param bindingEntityIdlist
     * @return
     * @throws VermilionNonFatalException
     * @throws VermilionFatalException
     * @throws RemoteException 
     */
    ViewCompListData createRepeatReportInstComponents(int tid, int repinstid, ViewCompListData compinstlist, EntityList loopbyEntityIdlist,EntityList bindingEntityIdlist)
            throws VermilionNonFatalException, VermilionFatalException, RemoteException;

    /**
     * Deletes a single component instance for the specific report instance.
     * 
     * @param tid
     * @param iscompordinalistRpt:Is Report has component that included substitution to ordinal Position
     * @param compinstanceid
     * @throws VermilionNonFatalException
     * @throws VermilionFatalException 
     */
    void deleteReportInstanceComponent(int tid, int iscompordinalistRpt, int compinstanceid)
            throws VermilionNonFatalException, VermilionFatalException, RemoteException;


    /*----------------------------------------------------------------------*
    / Retrieves a list of rows for a given one/more one entity and relationship
    / needed to navigate to the correct entity instances.
    / Takes in an Entity Instance Context list of between one and many entity instances.
    / You must get at least an immediate parent entity instance, but if its a deeper/
    / grandchild relationship then get the relevant parent entity instances for
    / the various generations of the many relationship.
    / The last entity instance data ID should match the entityIDFor/Name parameter.
    / There must be a many type relationship between the target entity and the one.
    /
    / If the many relationship passed in to this routine does not identify a valid
    / one-many relationship, between the passed one and many entity IDs, then a
    / warning is raised.
    / For instance:
    /
    / Assume the entity relationships is (Grandparent to Parent) one-many
    /                                    (Parent to Grandchild) one-many
    /                                    (Grantchild to Greatgrandchild) one-many
    /
    / Assume user has navigated the following path
    / Grandparent (Id=10) => Parent (Id=11) => Grandchild (Id=12) =>
    /                                      Greatgrandchild (Id=13) => Greatgrandchild (Id=14)
    / Then the Entity Instance list data would include 3x rows one for the EntityId=12
    / EntityInstanceDataId, and two rows for entity id=13
    /----------------------------------------------------------------------*/
    EntityRowKeyDescList getEntityValueRows(int tid, EntityFieldData inputEntityData)
            throws VermilionFatalException, VermilionNonFatalException, RemoteException;

    /*----------------------------------------------------------------------*
    / getSingleEntityValue
    / Retrieves the Entity Row Id and Description for the given entityId	 <br>
    / The incoming EntityFieldData object must have the following elements set:
    /   o entityId
    /   o entityInstanceId
    / The outgoing EntityFieldData object will have populated:
    /   o entityId
    /   o entityInstanceId
    /   o entity row ID (could be for rowId or longDescription depending on
    /     the entity id).  For instance if entity Id = ReportDefn ID, then the
    /     row Id will be the report definition ID.  Otherwise the row id will
    /     be from the field row id, as set for the given entity in the UI.
    /   o entity row label (could be for what is shown for shortDescription, longDescription*
    /     '*long Description will be shown instead of a shortDesc in a wireless/cell phone *'.
    /----------------------------------------------------------------------*/
    EntityFieldData getSingleEntityValue(int tid, EntityFieldData inputEntityData)
            throws VermilionFatalException, VermilionNonFatalException, RemoteException;
    
    /**
     * Get Report Entities for a Report Instance, Entity Instance associations.  
     * @param tid
     * @param reportInstanceId
     * @return ReportEntityInstanceListData
     * @throws VermilionNonFatalException
     * @throws VermilionFatalException 
     */
    ReportEntityInstanceListData getReportInstanceEntityList(int tid, int reportInstanceId) 
            throws VermilionNonFatalException, VermilionFatalException, RemoteException;
    
    /**
     * Process Section and Component rules for a Report Instance. This will evaluate to STRING_VALUE
     * and return the setting for processing (easier to move across the wire).
     * @param tid
     * @param reportDefinitionId
     * @param reportInstanceId
     * @param reportInstanceEntities
     * @param sectionId
     * @param sectionRuleExpression
     * @param componentRuleExpression
     * @param conditionalExpression
     * @param viewId
     * @return String "true" or "false"
     * @throws VermilionNonFatalException
     * @throws VermilionFatalException 
     * @throws RemoteException
     */
    String processSectionAndComponentRules(int tid, int reportDefinitionId, int reportInstanceId, ReportEntityInstanceListData reportInstanceEntities, 
        int sectionId, String sectionRuleExpression, String componentRuleExpression, String conditionalExpression, String viewId)
    		throws VermilionNonFatalException, VermilionFatalException, RemoteException;

    /**
     * Get the latest status of a report.
     * 
     * @param tid
     * @param reportInstanceId
     * @return String
     */
    String getInstanceStatus(int tid, int reportInstanceId) 
    		throws VermilionNonFatalException, VermilionFatalException, RemoteException;
    
    /**
     * Return the ReportInstanceData from the database without significantly touching the JVM.
     *  
     * @param tid
     * @param instanceData
     * @return ReportInstanceData
     * @throws VermilionNonFatalException
     * @throws VermilionFatalException
     * @throws RemoteException
     */
    ReportInstanceData retrieveReportGeneration(int tid, ReportInstanceData instanceData)
    		throws VermilionNonFatalException, VermilionFatalException, RemoteException;

    /**
     * Get report instance data for screen based on passed criteria.
     *
     * @param tid
     * @param reportListCriteria
     * @return ReportInstanceListData
     * @throws VermilionNonFatalException
     * @throws VermilionFatalException
     * @throws RemoteException
     */
    ReportInstanceListData getReportInstanceList(int tid, ReportListCriteria reportListCriteria)
    		throws VermilionNonFatalException, VermilionFatalException, RemoteException;
   
    /**
     * Is the report being deleted?
     * 
     * @param tid
     * @param reportId
     * @return flag - true or false
     * @throws VermilionNonFatalException
     * @throws VermilionFatalException
     * @throws RemoteException
     */
    boolean isReportDeleting(int tid, int reportId) 
    		throws VermilionNonFatalException, VermilionFatalException, RemoteException;

    /**
     * Extract the report XML NG zip file
     * 
     * @param tid
     * @param recognitionID
     * @param materializePDF
     * @throws VermilionNonFatalException
     * @throws VermilionFatalException
     * @throws RemoteException
     */
    void extractZipFile (int tid, String recognitionID, boolean materializePDF)
    		throws VermilionNonFatalException, VermilionFatalException, RemoteException;
    
    /**
     * Return a set of entityIds referenced in the substitutions that are configured
     * for the report definition. This could be report itself, a section or any
     * component in the report.
     * 
     * @param tid MessageID
     * @param reportDefnId Defines the report
     * @return Set<Integer> Set of entityIds used in configuration.
     * @throws VermilionNonFatalException
     * @throws VermilionFatalException
     * @throws RemoteException
     */
     @SuppressWarnings("unchecked")
    Set<Integer> getReportDefinitionSubstitutionEntityIds(int tid, int reportDefnId)
    		throws VermilionNonFatalException, VermilionFatalException, RemoteException;

    /**
     * Get the rowIDs for each entityId referenced as part of an expression in
     * a substitution.
     * 
     * @param tid
     * @param expression
     * @return Set<Integer>
     * @throws VermilionNonFatalException
     * @throws VermilionFatalException
     * @throws RemoteException
     */
    @SuppressWarnings("unchecked")
    Set<Integer> getSubstitutionEntityIds(int tid, String expression)
    		throws VermilionNonFatalException, VermilionFatalException, RemoteException;

    /**
     * Cleans up the generated MS-XML files recurring process.
     * 
     * @param tid
     * @throws VermilionFatalException
     * @throws RemoteException
     */
    void cleanupGeneratedMSXMLDir(int tid) throws VermilionFatalException, RemoteException;
    
    /**
     * Given an order collection (Vector or ArrayList) of entity ids and propertyExpressions
     * that may have references to other entityIds, return the collection with 
     * the referenced entityIds added.
     * 
     * @param tid
     * @param entityIds
     * @param propertyExpressions
     * @return Collection<Integer>
     * @throws VermilionNonFatalException
     * @throws VermilionFatalException
     * @throws RemoteException
     */
    @SuppressWarnings("unchecked")
    Collection<Integer> addReferencedEntityIds(int tid, Collection<Integer> entityIds, String propertyExpressions)
    		throws VermilionNonFatalException, VermilionFatalException, RemoteException;

    /**
     * Get values for global entities.  Values are: current year, current month, current day
     * 
     * @param tid
     * @return
     * @throws VermilionNonFatalException
     * @throws VermilionFatalException
     * @throws RemoteException 
     */
    @SuppressWarnings("unchecked")
	HashMap<Integer, Integer> getGlobalEntityValues(int tid)
    		throws VermilionNonFatalException, VermilionFatalException, RemoteException;
    /*
     * Cleanup files in the 'tmp' directory that relate to converting MS-XML (or standard XML)
     * 
     * @param tid Transaction identifier
     * @throws VermilionNonFatalException 
     * @throws RemoteException 
     */
    void cleanUpCheckinConversionToPdfTmpFiles(int tid) throws VermilionNonFatalException, RemoteException;
}
