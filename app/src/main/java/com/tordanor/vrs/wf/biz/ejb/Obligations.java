/*
 * Declares the remote operations on obligations that clients call through the EJB container. They
 * cover listing obligations for an entity, a schedule or a schedule definition, loading one for
 * edit, and creating, modifying and deleting them. They also read reporting distribution lists,
 * insert entity values and build the process control report data. A client gets an instance from
 * ObligationsHome.create and passes the tenant ID first on every call. viewModifyObligation
 * returns the same ObligationKeyInfoData type that createObligation and modifyObligation take and
 * return, and failures are split into VermilionFatalException and VermilionNonFatalException
 * besides the RemoteException any remote call can raise.
 */
package com.tordanor.vrs.wf.biz.ejb;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.core.biz.data.EntityFieldData;
import com.tordanor.vrs.dgs.biz.data.ViewDataEntityInfo;
import com.tordanor.vrs.wf.biz.data.ObligationKeyInfoData;
import com.tordanor.vrs.wf.biz.data.ProcessControlDataList;
import com.tordanor.vrs.wf.biz.data.ProcessControlQueryData;
import com.tordanor.vrs.wf.biz.data.ViewObligationsData;
import com.tordanor.vrs.wf.biz.data.WorkFlowEntityData;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.EJBObject;

/**
 * As a remote EJBObject interface every method declares RemoteException, and arguments and results
 * are copied across the call. Changes the bean makes to a passed object such as an
 * ObligationKeyInfoData or ViewCompListData therefore reach the caller only through the returned
 * object. Any signature change here must be matched by the bean class the container binds to this
 * interface, and any new parameter or return type must be serializable to cross the call.
 */
public interface Obligations  extends EJBObject {

	/**
	 * This method performs the following actions:
	 * <ul>
	 * <li> Views a list of Obligations for an entity, based on entity ID
	 * <li> If the <code>filterId</code> parameter is set to <code>1</code> or is omitted, then only active 
	 * obligations will appear on the list. If filterId is <code>2</code>, then only 
	 * inactive obligations will appear. If filterId is <code>3</code>, both active and inactive obligations will appear.
	 * <li> Displays the following information for each Obligation:
	 * <ul>
	 * <li> Type (e.g. Extract or Exception Report),
	 * <li> Provider
	 * <li> Recipients
	 * <li> Status
	 * <li> Warning Text
	 * </ul>
	 * </ul>
	 * @param		tId	tenant Id
	 * @param		userId user Id
	 * @param 		entityId iEntityId
	 * @param filterId = 1 <b>Active</b> obligations displayed
	 * @param filterId = 2 <b>Inactive</b> obligations displayed
	 * @param filterID = 3 Both <b>Active and inactive</b> obligations displayed
	 * @return ViewObligationsList ViewObligationsList
	 * @throws VermilionFatalException - exception comes to be EJB
	 * @throws VermilionNonFatalException - exception comes to be EJB
	 * @throws RemoteException - exception comes to be EJB
	 */
	public ViewCompListData viewObligationsList(
			int tId,
			int userId,
			int entityId, int filterId)
	   throws RemoteException,
	          VermilionFatalException,
			  VermilionNonFatalException;
	
	/**
	 * Retrieves the basic information for an obligation given its id.
	 * @param tid tenant id
	 * @param obligationId obligation id
	 * @return obligation information
	 * @throws RemoteException
	 * @throws VermilionFatalException
	 * @throws VermilionNonFatalException
	 */
	public ObligationKeyInfoData viewModifyObligation(
			int tid,
			int obligationId )
		throws RemoteException,
		       VermilionFatalException,
			   VermilionNonFatalException;

	/**
	 * This method performs the following actions:
	 * <ul>
	 * <li> Creates an instance of obligation
	 * <li> Replaces the PROV_RECP_PAIRS TC9999 with the selected Provider-Recipient value
	 * <li> XSL files are executed 
	 * <li> Data is inserted in the tables TBL_WF_OBLIG and TBL_WF_TEMPLATE
	 * </ul>
	 *
	 * @param		tId	tenant Id
	 * @param 		keyInfoData obligation data
	 * @return ObligationKeyInfoData
	 * @throws VermilionFatalException - exception comes to be EJB
	 * @throws VermilionNonFatalException - exception comes to be EJB
	 * @throws RemoteException - exception comes to be EJB
	 */
   public ObligationKeyInfoData createObligation( int tId, ObligationKeyInfoData keyInfoData)
		    throws RemoteException, 
		           VermilionNonFatalException, 
		           VermilionFatalException;
   	
	/**
	 * This method performs the following actions:
	 * <ul>
	 * <li> If the status of the obligation is Requested or Ready,
	 * 		then it can be edited.
	 * <li> XSL files are executed to modify the status of the Obligation.
	 * <li> Edits the real distribution list.
	 * </ul>
	 *
	 * @param tId tenant Id
	 * @param data ObligationKeyInfoData
	 * @return ObligationKeyInfoData
	 * @throws VermilionFatalException - exception comes to be EJB
	 * @throws VermilionNonFatalException - exception comes to be EJB
	 * @throws RemoteException - exception comes to be EJB
	 */	
	public ObligationKeyInfoData modifyObligation(
			int tId,
			ObligationKeyInfoData data)
      throws RemoteException,
			        VermilionNonFatalException,
			        VermilionFatalException;

    /**
     * Returns the single primary entity for a given obligation.
     * 
     * @param tid tenant ID
     * @param scheduleId schedule ID
     * @param obligationId obligation ID
     * @return primary entity for the obligation
     * @throws RemoteException
     * @throws VermilionFatalException
     * @throws VermilionNonFatalException
     */
  	public WorkFlowEntityData primaryEntity (
            int tid,
            int scheduleId,
            int obligationId
        )
       throws RemoteException,
              VermilionFatalException,
              VermilionNonFatalException;

  	  /**
	 * This method views Obligations list at the schedule level. The list contains the following:
	 * <ul>
	 * <li> Output Data entity
	 * <li> Output type entity (Extract or Report)
	 * <li> Provider entity in the format [name] [subcode]
	 * <li> Recipient entity in the format [name] [subcode]
	 * <li> Creation date entity in the format DD-MMM-YYYY
	 * </ul>
	 * 
	 * @param		tId
	 * @param 		scheduleId iScheduleId
	 * @param		userId user ID
	 * @param		sortField field to sort by
	 * @param		sortOrder sort order
	 * @param		filter list filter
	 * @return ViewCompListData ViewObligationsList
	 * @throws VermilionFatalException - exception comes to be EJB
	 * @throws VermilionNonFatalException - exception comes to be EJB
	 * @throws RemoteException - exception comes to be EJB
	 */
	public ViewCompListData viewSchedObligList(
			int tId, 
			int scheduleId,
			int userId, String sortField, String sortOrder, String filter)
   throws RemoteException, 
	   	      VermilionFatalException,
	   	      VermilionNonFatalException;
	   	      
	   	      /**
	 * This method performs the following actions:
	 * <ul>
	 * <li> Views a profile of the schedule definition.
	 * <li> Views the output obligations
	 * <li> Provider
	 * <li> Recipients <i>X</i>
	 * </ul>
	 * @param		tid - tenant Id
	 * @param 		iScheduleId schedule definition Id
	 * @param		userId user ID
	 * @param		sortField field to sort by
	 * @param		sortOrder sort order
	 * @return ViewCompListData ViewObligationsList
	 * @throws VermilionFatalException - exception comes to be EJB
	 * @throws VermilionNonFatalException - exception comes to be EJB
	 * @throws RemoteException - exception comes to be EJB
	 */
	public ViewCompListData viewSchedDefnObligList(
			int tid, 
			int iScheduleId, int userId, String sortField, String sortOrder)
   throws RemoteException,
			   VermilionFatalException,
			   VermilionNonFatalException;
			   
   /**
    * Gets a list of obligation ids that are in the given output packages.
    * 
    * @param tid
    * @param packageId
    * @param schedDefnId
    * @param sortField
    * @param sortOrder
    * @return list of obligation ids
    * @throws RemoteException
    * @throws VermilionFatalException
    * @throws VermilionNonFatalException
    */
   public List<Integer> getPackageObligationOuputIds( int tid, int packageId,
           int schedDefnId, String sortField, String sortOrder )
       throws RemoteException,
           VermilionFatalException,
           VermilionNonFatalException;

	/**
	 * Retrieves a list of Schedule Definition Output obligation
	 *  information for a schedule definition ID.
	 * @param tid tenant id
	 * @param schedDefnId schedule definition ID
	 * @param packagesOnly whether only packages are listed
	 * @param sortField field to sort the list by
	 * @return obligation list information
	 * @throws RemoteException
	 * @throws VermilionFatalException
	 * @throws VermilionNonFatalException
	 */
	public ViewCompListData viewSchedDefnObligOutputList(
			int tid, 
			int schedDefnId,
			boolean packagesOnly, String sortField)
       throws RemoteException,
			   VermilionFatalException,
			   VermilionNonFatalException;

	/**
	 * Deletes a list of obligations from the obligation schedule list page.
	 * @param		tId tenant Id
	 * @param obligationList obligation list 
	 * @return obligation list with error messages
	 * @throws RemoteException
	 * @throws VermilionFatalException
	 * @throws VermilionNonFatalException
	 */
	public ViewCompListData deleteObligation(
			int tId,
			ViewCompListData obligationList)
	   throws RemoteException,
	          VermilionFatalException,
		      VermilionNonFatalException;
	
	/**
     * Retrieves obligation reporting distribution list(s) (RDLs) and returns
     * them in a view obligations data object.
     * <p>
     *    Note: The view obligations data object structure includes a collection
     *          of ObligationDeliveryData obligations, which is used here to hold
     *          the RDL information.
     * </p>
     * 
     * @param tid the tenant id; cannot be null
     * @param obligation the obligation data; cannot be null
     * @return a collection os RDLs; one RDL per row of data from the database
     * @throws VermilionNonFatalException
     * @throws VermilionFatalException
     * @throws RemoteException
    */
    public ViewObligationsData getObligationRd (
			int tid,
			WorkFlowEntityData obligation)
	   throws VermilionNonFatalException,
		      VermilionFatalException,
		      RemoteException;

	/**
	 * This method performs the following actions:
	 * <ul>
	 * <li> Executes XSL files that presents parameter value.
	 * <li> Presents the values of distribution list of an Obligation,
	 * for example. Provider and Recipient.
	 * </ul>
	 *
	 * @param		tId tenant Id
	 * @param data ViewCompData
	 * @return ObligationKeyInfoData
	 * @throws VermilionFatalException - exception comes to be EJB
	 * @throws VermilionNonFatalException - exception comes to be EJB
	 * @throws RemoteException - exception comes to be EJB
	 */
    public ObligationKeyInfoData getRDEntityInfo (
			int tId,
			ViewCompData data)
	   throws VermilionNonFatalException,
		      VermilionFatalException,
		      RemoteException;

	/**
	 * This method will creates an entity for every element found on the xsl
	 * and inserts his values specified in the xml
	 * @param		tId
	 * @param 		entityValues the entity values to insert
	 * @return ArrayList Array list with all the values entered to the database
	 * @throws RemoteException - exception comes to be EJB
	 * @throws VermilionNonFatalException - exception comes to be EJB
	 * @throws VermilionFatalException - exception comes to be EJB
	 */
	public ArrayList<ViewDataEntityInfo> insertEntityValues(int tId,
			ArrayList<ViewDataEntityInfo> entityValues) throws RemoteException,
			VermilionNonFatalException, VermilionFatalException;

    /**
     * Gets the total count and size of obligations on the system for the Process Control reporting.  Keeps a
     * separate count for the non-packages and activated/inactive.
     * 
     * @param tid
     * @param queryData 
     * @return ViewCompListData updated with additional count fields
     * @throws RemoteException
     * @throws VermilionFatalException
     * @throws VermilionNonFatalException
     */
	public ViewCompListData getReportObligationTotals( int tid,
			ProcessControlQueryData queryData)
			throws RemoteException, VermilionFatalException,
			VermilionNonFatalException;

	/**
	 * Gets the data combined in the data set for the process control obligation reporting.
	 * 
	 * @param tid Tenant Id
	 * @param queryData query criteria
	 * @return data selected
	 * @throws RemoteException
	 * @throws VermilionFatalException
	 * @throws VermilionNonFatalException
	 */
	public ProcessControlDataList getReportList( int tid,
			ProcessControlQueryData queryData)	
			throws RemoteException, VermilionFatalException,
			VermilionNonFatalException;

	/**
	 * Gets the primary entity names for a list of obligations into a comma delimited string.
	 * 
	 * @param tid Tenant ID
	 * @param queryData query criteria data
	 * @return string of entity names 
	 * @throws RemoteException
	 * @throws VermilionFatalException
	 * @throws VermilionNonFatalException
	 */
	public String getScheduleObligationPrimaryEntities( int tid,
			ProcessControlQueryData queryData)
			throws RemoteException, VermilionFatalException,
			VermilionNonFatalException;

	/**
     * Gets a list of obligations from the DB based on the process control query criteria.
     * 
     * @param tid tenant ID
     * @param queryData query criteria
     * @return data list object
     * @throws RemoteException
     * @throws VermilionFatalException
     * @throws VermilionNonFatalException
     */
	public ProcessControlDataList getObligationsList( int tid,
			ProcessControlQueryData queryData)
			throws RemoteException, VermilionFatalException,
			VermilionNonFatalException;

    /**
     * Gets the delivery display string for an obligation.
     * 
     * @param tid tenant id
     * @param obligationId obligation id
     * @return delivery display string
     * @throws VermilionNonFatalException
     * @throws VermilionFatalException
     * @throws RemoteException
     */
    public String getObligationDeliveryOptions( int tid, int obligationId )
        throws VermilionNonFatalException,
            VermilionFatalException,
            RemoteException;

    /**
     * Gets a list of all of the obligation IDs for an entity.
     * 
     * @param tid tenant ID
     * @param entityId entity ID
     * @return List of Obligation IDs
     * @throws VermilionNonFatalException
     * @throws VermilionFatalException
     * @throws RemoteException
     */
    public List<Integer> getEntityObligationIds ( int tid,
                                                  int entityId )
        throws VermilionNonFatalException,
               VermilionFatalException,
               RemoteException;

    /**
     * Retrieves the entities that are available for all of the input obligations using the obligation
     * entity tables.
     * 
     * @param tid tenant ID
     * @param obligationId obligation ID
     * @return map of entity collections for each entity type - built from the information for the obligations
     * @throws VermilionNonFatalException
     * @throws VermilionFatalException
     * @throws RemoteException
     */
    public Map<Integer, ArrayList<EntityFieldData>> getAvailableEntities( int tid, int obligationId )
        throws VermilionNonFatalException,
            VermilionFatalException,
            RemoteException;

    /**
     * Retrieves the entity types that have date keys from the obligaiton data key entity list.
     * 
     * @param tid tenant ID
     * @return Set of entities
     * @throws VermilionNonFatalException
     * @throws VermilionFatalException
     * @throws RemoteException
     */
    public Set<String> getDateKeyEntityList ( int tid )
        throws VermilionNonFatalException,
            VermilionFatalException,
            RemoteException;
    	
}
