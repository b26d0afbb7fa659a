/*
 * Declares the remote operations on schedule definitions. They cover listing, creating, loading
 * for edit, modifying and deleting definitions, finding definitions in the same group, managing
 * the output packaging definitions attached to a definition, and exporting definitions with their
 * tracked children. Clients get it from ScheduleDefnHome.create. createSchDefn and modifySchDefn
 * take a PackagingDefinitions alongside the key info, and getSchedDefnPackagingDefinitions and
 * defaultSchedDefnPackagingDefinitions return that same type, so packaging read from one call can
 * be passed back on save. getTaggedScheduleDefinitions is the only method without a tenant ID
 * argument; every other call takes it first.
 */
package com.tordanor.vrs.wf.biz.ejb;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.releasetag.util.ExportOptions;
import com.tordanor.vrs.releasetag.util.ScheduleDefinitionObject;
import com.tordanor.vrs.releasetag.util.VRSObjectListWrapper;
import com.tordanor.vrs.wf.biz.data.PackageDefinition;
import com.tordanor.vrs.wf.biz.data.PackagingDefinitions;
import com.tordanor.vrs.wf.biz.data.SchDefnKeyInfoData;
import com.tordanor.vrs.wf.biz.data.ScheduleDefnData;

import java.rmi.RemoteException;
import java.util.Set;

import javax.ejb.EJBObject;

/**
 * As a remote EJB interface each method declares RemoteException, and arguments and results cross
 * the call by value. Edits the bean makes to a passed SchDefnKeyInfoData or PackagingDefinitions
 * therefore reach the caller only through the returned object. getSchGroupList accepts any Object
 * as its key, so the compiler does not check what is sent, and that object must be serializable to
 * cross the call. delSchDefnList returns nothing, so its failures reach the caller only as
 * exceptions, and any change here must be mirrored in the bean class bound to this interface.
 */
public interface ScheduleDefn  extends EJBObject {  

	/**
	 * This method views the Scheduled Definition List. The list contains the following:
	 * <ul>
	 * <li> Type of Schedule definition
	 * <li> Actions entity in the format [name] [subcode]
	 * <ul>
	 * <li> Modify - hidden link
	 * <li> <strong>Delete link
	 * <li> Suspend link</strong>
	 * </ul>
	 * <li> Code
	 * <li> Description 
	 * <li> If a user selects the Modify option as the action, he can modify the schedule definition, for
             example, he will view the next page that will allow him to add a description for the
             schedule definition. 
     * <li> The Delete option deletes a schedule definition.  The Suspended option will suspend the schedule definition.
	 * <li> The sorting key value is Description by default.
	 * </ul>
	 * @param		tid tenant ID
	 * @param 		data ScheduleDefinitionData
	 * @return ViewCompListData ViewScheduleDefinitionList
	 * @throws VermilionFatalException 
     * @throws VermilionNonFatalException 
     * @throws RemoteException 
	 */
      public ViewCompListData viewScheduleDefnList(int tid,
			ScheduleDefnData data) throws RemoteException,
      VermilionFatalException, VermilionNonFatalException;
      
      /**
	 * Creates a schedule defintion.
	 * @param		tid
	 * @param 		keyInfoData SchDefnKeyInfoData
	 * @param		packagingDefinitions output packaging definitions, null if no output packages used
	 * @return SchDefnKeyInfoData
	 * @throws RemoteException 
	 * @throws VermilionNonFatalException 
	 * @throws VermilionFatalException
	 */
	  public SchDefnKeyInfoData createSchDefn(int tid,
			 SchDefnKeyInfoData keyInfoData, PackagingDefinitions packagingDefinitions)
			throws RemoteException, VermilionFatalException,
				VermilionNonFatalException;
	  
      /**

	 * This method performs the following actions:
	 * <ul>
	 * <li> Modifies a schedule definition
	 * <li> XSL files are executed
	 * <li> Database is updated 
	 * <li> Transaction id is written to the database 
	 * </ul>
	 * @param		tid tenant ID
	 * @param 		schDefn SchDefnKeyInfoData
	 * @param		packagingDefinitions output packaging definitions, null if no output packages used
	 * @return SchDefnKeyInfoData
	 * @throws VermilionFatalException 
	   * @throws VermilionNonFatalException 
	 */
      public SchDefnKeyInfoData modifySchDefn(int tid,
			 SchDefnKeyInfoData schDefn, PackagingDefinitions packagingDefinitions)
           throws RemoteException, VermilionFatalException,
			        VermilionNonFatalException;
      
      /**
	 * This method views a profile of a schedule definition or lists the 
	 * input data and output data, displaying the following contents:
	 * <ul>
	 * <li> Type of schedule definition 
	 * <li> Creation date
	 * <li> Created by
	 * <li> Sort order is Alphabetically by Type of data
	 * </ul>
	 * @param		tid tenant Id
	 * @param 		data SchDefnKeyInfoData
	 * @param		packagesIncluded true if output packages are included otherwise false
	 * @return SchDefnKeyInfoData
	 * @throws VermilionFatalException 
     * @throws VermilionNonFatalException 
     * @throws RemoteException 
	 */
      public SchDefnKeyInfoData viewModifySchDefn(int tid,
			 SchDefnKeyInfoData data, boolean packagesIncluded)
			throws RemoteException, VermilionFatalException,
				VermilionNonFatalException;
      
      /**
       The actions performed are:
       * <li> Create Schedule Definition
       * <li> Profile of the schedule creation
       * <li> Enter the date for the view page to create schedule
	 * @param		tid tenant ID
	 * @return ViewCompData
	 * @throws VermilionFatalException 
     * @throws VermilionNonFatalException
	 */ 
       public ViewCompData viewCreateSchDefDate(int tid) throws RemoteException,
               VermilionFatalException, VermilionNonFatalException;
	
       /**
        * This method does the following actions:
        * <ul>
        *<li>Deletes a schedule definition including the following elements:
        *<ul>
        *<li>Code <li>Active Date
        *<li>Schedule
        *<li>Output Data and Output Types
        * <li>Events and Alerts
        *<li>Obligations
        * </ul>
	 * @param		tid tenant ID
	 * @param 		delSDList ViewCompListData
	 * @throws VermilionFatalException 
     * @throws VermilionNonFatalException 
     * @throws RemoteException 
        */
	public void delSchDefnList(int tid, ViewCompListData delSDList)
			throws RemoteException, VermilionFatalException,
				VermilionNonFatalException;

	/**
	 * Gets the schedule definitions that are in the same group as the schedule that the 
	 * group name is passed in for.
	 * 
	 * @param tid
	 * @param keyObject
	 * @throws RemoteException
	 * @throws VermilionFatalException
	 * @throws VermilionNonFatalException
	 */
	public ViewCompListData getSchGroupList(
			int tid,
			Object keyObject)
			throws RemoteException, VermilionFatalException,
			VermilionNonFatalException;

	/**
	 * Gets a list of packaging definitions, one for each package defined for a schedule defintion.
	 *  A packaging definition is the group of obligations, processes, reports and 
	 *  account exceptions in a package for output.
	 *
	 * @param tid
	 * @param schedDefnId
	 * @return list of PackagingDefinitions
	 * @throws RemoteException
	 * @throws VermilionFatalException
	 * @throws VermilionNonFatalException
	 */
	public PackagingDefinitions getSchedDefnPackagingDefinitions( int tid,
			int schedDefnId)
			throws RemoteException, VermilionFatalException,
			VermilionNonFatalException;
	
	/**
	 * Retrieves the package definition object for a schedule definition ID and a package ID.
	 * 
	 * @param tid tenant ID
	 * @param schedDefnId schedule definition ID
	 * @param pkgId package ID
	 * @throws RemoteException
	 * @throws VermilionFatalException
	 * @throws VermilionNonFatalException
	 */
	public PackageDefinition getPackageDefinition( int tid, int schedDefnId, int pkgId)
		throws RemoteException, 
		       VermilionFatalException,
		       VermilionNonFatalException;
	
    /**
	 * Performs the "RESET TO DEFAULT" functionality on the package definitions of a schedule definitions.
     *
	 * @param		tid tenant ID
	 * @param 		schedDefnId - the scheduel definition
     * @param       packageId - package ID being operated on
     * @param       sortingField - {@link String} name of the field being used to sort on the output item end dates.
     * @param       sortingDirection - {@link String} sorting direction being applied to the end dates.
     * @return PackagingDefinitions object
	 * @throws RemoteException 
	 * @throws VermilionFatalException 
	 * @throws VermilionNonFatalException
     */
    public PackagingDefinitions defaultSchedDefnPackagingDefinitions(
            int tid,
            int schedDefnId,
            int packageId,
            String sortingField,
            String sortingDirection )
        throws RemoteException,
            VermilionFatalException,
            VermilionNonFatalException;

	/**
	 * Gets a wrapped list of schedule definition object data with all the attributes tracked required for
	 *  export. In addition to the basic schedule definition attributes, the rules, fees, output definition,
	 *  obligations and notifications with all of their children will be saved with the schedule definition.
	 *  
	 * @param exportOptions export configuration options
	 * @return the object list wrapping the schedule definition objects
	 * @throws RemoteException 
	 * @throws VermilionNonFatalException 
	 * @throws VermilionFatalException 
	 */
	public VRSObjectListWrapper<ScheduleDefinitionObject> getTaggedScheduleDefinitions(
			ExportOptions exportOptions)
			throws RemoteException, VermilionNonFatalException, VermilionFatalException;

	/**
	 * Retrieves a package definition details (excl. items) by its ID.
	 * 
	 * @param tenantId
	 * @param packageId
	 * @return the package definition
	 * @throws RemoteException 
	 * @throws VermilionFatalException 
	 * @throws VermilionNonFatalException 
	 */
	public PackageDefinition getPackageDefinitionById(int tenantId,
			int packageId) throws RemoteException, VermilionNonFatalException,
			VermilionFatalException;
	
    /**
     * Gets a set of integer keys for all of the obligations selected as part of a schedule definition.
     * If the obligation uses a package, the list will include all obligations associated with those packages
     * as well.
     * 
     * @param tid tenant ID
     * @param schedDefnId schedule definition ID
     * @return list of integer keys
     * @throws RemoteException
     * @throws VermilionNonFatalException
     * @throws VermilionFatalException
     */
    public Set<Integer> getSchedDefnObligIdList( int tid, int schedDefnId )
        throws RemoteException,
            VermilionNonFatalException,
            VermilionFatalException;
}
