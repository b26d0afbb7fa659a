/*
 * Declares the remote operations on schedule instances. They cover listing instances, creating one
 * by hand or generating one from a schedule definition, loading one for edit and saving it, and
 * deleting a list. They also read status history and error logs and build the group and report
 * trees from ProcessControlQueryData. Clients get it from ScheduleHome.create and pass the tenant
 * ID first on every call. getScheduleDefinitionsAwaitingScheduleCreation returns
 * SchDefnKeyInfoData items, the same type generateSchedule accepts, and viewModifySchInstance and
 * modifySchInstance both take and return ScheduleKeyInfoData, so one object can go from load to
 * save.
 */
package com.tordanor.vrs.wf.biz.ejb;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.wf.biz.data.ProcessControlQueryData;
import com.tordanor.vrs.wf.biz.data.SchDefnKeyInfoData;
import com.tordanor.vrs.wf.biz.data.ScheduleData;
import com.tordanor.vrs.wf.biz.data.ScheduleKeyInfoData;
import com.tordanor.vrs.wf.biz.data.ViewScheduleStatusHistoryData;

import java.rmi.RemoteException;
import java.util.List;

import javax.ejb.EJBObject;

/**
 * As a remote EJB interface each method declares RemoteException, and arguments and results are
 * copied across the call, so a caller must read changes from the returned object rather than from
 * the one it passed in. setScheduleRunning is the only void method, so its outcome reaches the
 * caller only as a normal return or an exception, and it takes the schedule ID as an Integer
 * object rather than an int. Signatures here must stay in step with the bean class the container
 * binds to this interface, and new parameter types must be serializable.
 */
public interface Schedule extends EJBObject {

	/**
	 * This method performs the following actions:
	 * <ul>
	 * <li> Lists the schedule instances.
	 * <li> Add data 
	 * <ul>
	 * <li> Schedule Instance Name
	 * <li> Schedule Instance Status
	 * <li> Schedule Definition Type
	 * <li> Scheduled Start Date/Time
	 * <li> Actual Start Date/Time
	 * <li> Actual End Date/Time
	 * </ul>
	 * <li> You must select a Schedule Definition Type and the Schedule Instance code is optional.
	 * </ul>
	 * @param		tid tenant Id
	 * @param 		data ScheduleData
	 * @return ViewScheduleInstanceList ViewScheduleInstanceList
	 * @throws VermilionFatalException 
	 * @throws VermilionNonFatalException
	 */	
        public ViewCompListData viewScheduleInstanceList(int tid,
			ScheduleData data) throws RemoteException, 
			VermilionFatalException, VermilionNonFatalException;

        /**
     	 * This method performs the following actions:
     	 * <ul> 
     	 * <li>Creates a Schedule Instance
     	 * <li>Creates an instance of Schedule Definition
     	 * <ul>
     	 * <li> Schedule Instance code
     	 * <li> Schedule Instance name
     	 * <li> Two actions allowed: Save and Cancel
     	 * </ul> 
     	 * <li> XSL files are executed correspondingly
     	 * <li> Data is inserted in the table
     	 * </ul>
     	 *
	 * @param		tid tenant Id
	 * @param 		schedule ScheduleKeyInfoData
	 * @return ScheduleKeyInfoData
	 * @throws VermilionFatalException 
	 * @throws VermilionNonFatalException
	 */
        public ScheduleKeyInfoData createSchInstance(int tid,
			ScheduleKeyInfoData schedule) throws RemoteException,
			VermilionFatalException, VermilionNonFatalException;

	    /**
	     * This method performs the following actions:
	     * <ul>
	     * <li> View a list of all schedule instance history
	     * <li> Information displayed:
	     *     <ul>
	     *     <li> Event Date/Time
	     *     <li> User ID
	     *     <li> Status change
	     *     <li> Notes
	     *     </ul>
	     * <li> Sort order: Description and Individual entity name are displayed by default
	     * </ul>
	     * @param		tid tenant Id
	     * @param 		schHistoryStatus schedule status history query data
	     * @return ViewScheduleStatusHistoryList ViewScheduleStatusHistoryList
	     * @throws VermilionFatalException 
	     * @throws VermilionNonFatalException
	     */
	   public ViewCompListData viewScheduleHistoryList(
			int tid,
			ViewScheduleStatusHistoryData schHistoryStatus)
		       throws RemoteException, VermilionFatalException,
				      VermilionNonFatalException;

	 /**
     * This method performs the following actions:
     * <ul>
     * <li>Viewing a profile Schedule instance
     * <ul> 
     * <li>Schedule Instance Code: text field
     * <li>Schedule Instance Name: text field
     * </ul> 
     * <li>Obtains the Schedule Instance just created to show its values in a
     * modify page to permit the update of the data.
	 * <li> Two actions allowed: Save and Cancel
     * </ul>
     * <i> XSL files are executed correspondingly.</i>
     *
	 * @param		tid tenant Id
	 * @param 		schedule ScheduleKeyInfoData
	 * @return ScheduleKeyInfoData
	 * @throws VermilionFatalException 
	 * @throws VermilionNonFatalException
     */	 
        public ScheduleKeyInfoData viewModifySchInstance(int tid,
			ScheduleKeyInfoData schedule)
			throws RemoteException, VermilionFatalException,
			VermilionNonFatalException; 
      
	/**
	 * This method performs the following actions:
	 * <ul> 
	 * <li> Modifies a Schedule instance for a selected Schedule Instance
	 * <li> Updates database
	 * <li> XSL files are executed 
	 * </ul>
	 *
	 * @param		tid tenant Id
	 * @param 		schedule ScheduleKeyInfoData
	 * @return ScheduleKeyInfoData
	 * @throws VermilionFatalException 
	 * @throws VermilionNonFatalException
	 */
        public ScheduleKeyInfoData modifySchInstance(int tid,
			ScheduleKeyInfoData schedule)
			throws RemoteException, VermilionFatalException,
			VermilionNonFatalException;


	/**
	 * <p><business_object>Schedule Instance</business_object>
	 * <p><action>Delete</action>
	 * <p><description>This method can only delete a Schedule Instance if the status of the Schedule Instance
	 * is new or ready.
	 * <li>Deletes available records
	 * <li>Presents message
	 * @param		tId tenant Id
	 * @param 		schedInstanceList array list with the instances
	 * @return Returns null unless there is an error. If there is an error a message for each
	 * instance from was not deleted is returned in array list.
	 * @throws VermilionFatalException 
	 * @throws VermilionNonFatalException
	 */
    public ViewCompListData delSchInstList(int tId,
			ViewCompListData schedInstanceList)  
	   throws RemoteException, VermilionFatalException,
		      VermilionNonFatalException;
    
    /**
     * Retrieves the schedule key information for the given component data.
     * 
     * @param tid tenant ID
     * @param data component data identifying the schedule
     * @return schedule key information
     * @throws VermilionFatalException 
     * @throws VermilionNonFatalException
     * @throws RemoteException
     */
	public ScheduleKeyInfoData getSDEntityInfo (
			int tid,
			ViewCompData data)
	   throws VermilionNonFatalException,
		      VermilionFatalException,
		      RemoteException;

	/**
     * Retrieves the schedule system error log entries for a specific log KEY. For
     * entries whose object type is a schedule instance ID then the complete list of logs
     * for that schedule will be returned.
     * 
     * @param tId tenant ID
     * @param lkey log key
     * @return List of ViewScheduleHistoryData with all of the related logs
     * @throws VermilionFatalException
     * @throws VermilionNonFatalException
     * @throws RemoteException
     */
	public ViewCompListData viewErrorLog ( int tId, 
                                           String lkey )
       throws VermilionFatalException,
              VermilionNonFatalException,
              RemoteException;
	
	/**
	 * Gets all the schedules that are in the same group as the schedule for the key passed in
	 * 
	 * @param tId
	 * @param queryData
	 * @throws VermilionFatalException
	 * @throws VermilionNonFatalException
	 * @throws RemoteException
	 */
	public ViewCompListData getSchGroupTree(
			int tId,
			ProcessControlQueryData queryData)
			throws RemoteException, VermilionFatalException,
			VermilionNonFatalException;

	/**
	 * Builds a tree view of the schedules in the report for a group using the criteria passed in
	 * @param tid
	 * @param queryData
	 * @return tree of schedules
	 * @throws RemoteException
	 * @throws VermilionFatalException
	 * @throws VermilionNonFatalException
	 */
	public ViewCompListData getSchReportTree(
			int tid, ProcessControlQueryData queryData)
			throws RemoteException, VermilionFatalException,
			VermilionNonFatalException;

	/**
	 * Creates a schedule instance for a valid entity and schedule definition. 
	 * 
	 * @param tid
	 * @param schDefnKeyInfo
	 * @return ScheduleKeyInfoData
	 * @throws RemoteException
	 * @throws VermilionNonFatalException
	 * @throws VermilionFatalException
	 */
    public ScheduleKeyInfoData generateSchedule( int tid,
                                                 SchDefnKeyInfoData schDefnKeyInfo )
           throws RemoteException,
                  VermilionNonFatalException,
                  VermilionFatalException;
    
    /**
     * Calls the schedule calendar DAO method to get a list of schedule that can be created
     * for schedule definitions.
     * 
     * @param tId
     * @return schedule definitions awaiting schedule creation
     * @throws RemoteException
     * @throws VermilionNonFatalException
     * @throws VermilionFatalException
     */
    public List<SchDefnKeyInfoData> getScheduleDefinitionsAwaitingScheduleCreation(
            int tId )
        throws RemoteException,
               VermilionNonFatalException,
               VermilionFatalException;

    /**
     * Calls the schedule DAO to set a schedule status to "running."
     * 
     * @param tid tenant ID
     * @param scheduleId schedule ID
     * @throws RemoteException
     * @throws VermilionNonFatalException
     * @throws VermilionFatalException
     */
    public void setScheduleRunning( int tid,
                                      Integer scheduleId )
        throws RemoteException,
            VermilionNonFatalException,
            VermilionFatalException;
}
