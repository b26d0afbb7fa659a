/*
 * Remote EJB component interface for user administration and per-user settings. It covers listing,
 * reading, creating, modifying and deleting users, and reading roles and locations. It also covers
 * password history checks, function permissions, preferences and stored layout strings for
 * dashboards and list columns. Every call crosses the EJB remote boundary, so each declares
 * RemoteException as well as the two Vermilion exception types. Most calls are scoped by a tenancy
 * ID given first, but updateLastTid and getUserTidList take the user ID first.
 */
package com.tordanor.vrs.core.biz.ejb;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.UserConstants;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.core.biz.data.LocationListData;
import com.tordanor.vrs.core.biz.data.PasswordData;
import com.tordanor.vrs.core.biz.data.UserInfoListData;
import com.tordanor.vrs.core.biz.data.UserPreferencesData;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface User extends EJBObject {

   /**
    * Retrieve a list of all users for a given tenancy
    * @param tid the tenancy ID
    * @param viewsOnly indicates user summary view
    * @param systemUsersOnly indicates only system (cross tenancy) users
    * @return a list of users
    * @throws RemoteException if a communication problem occurs with the EJB
    */
   public ViewCompListData viewUserList(int tid, boolean viewsOnly, boolean systemUsersOnly)
      throws RemoteException, VermilionFatalException, VermilionNonFatalException;


   /**
    * Takes a whole ViewCompListData of users, so one remote call removes a selection within the
    * tenancy; it returns nothing, so a failure reaches the caller only as one of the declared
    * exceptions.
    */
   public void delSelectedUsers(int tid, ViewCompListData V)
         throws RemoteException, VermilionNonFatalException, VermilionFatalException;

   /**
    * The user to read is identified by modUserID, and the details come back wrapped in a
    * UserInfoListData.
    */
   public UserInfoListData getUserDetails(int tid, int modUserID)
      throws RemoteException, VermilionNonFatalException, VermilionFatalException;

   /**
    * Remote EJB arguments are passed by value, so changes made on the server reach the caller only
    * through the returned UserInfoListData, not through the object passed in.
    */
   public UserInfoListData modifyUser(int tid, UserInfoListData V)
    throws RemoteException, VermilionNonFatalException, VermilionFatalException;

    /**
     * The same pass-by-value rule applies here: callers read the created user from the return
     * value, and the userType constant travels alongside the user data.
     */
    public UserInfoListData createUser(int tid, UserInfoListData V, UserConstants userType)
     throws RemoteException, VermilionNonFatalException, VermilionFatalException;


   /**
    * Roles are listed per tenancy, with the same viewsOnly flag name as viewUserList.
    */
   public ViewCompListData getRoles(int tid, boolean viewsOnly)
    throws RemoteException, VermilionNonFatalException, VermilionFatalException;

   /**
    * Needs only the tenancy ID, and returns a LocationListData rather than the ViewCompListData
    * used for users and roles.
    */
   public LocationListData getLocations(int tid)
    throws RemoteException, VermilionNonFatalException, VermilionFatalException;

   /**
    * The outcome of the check reaches the caller only in the returned PasswordData or as an
    * exception, since the argument is copied to the server.
    */
   public PasswordData checkPasswordHistory(int tid, PasswordData pwd)
    throws RemoteException, VermilionNonFatalException, VermilionFatalException;

   /**
    * The function and its permission are sent as one ViewCompData, and the answer comes back as a
    * String rather than a boolean.
    */
   public String getUserPermissionForFunction(int tid, ViewCompData diffFPerm)
      throws VermilionNonFatalException, VermilionFatalException, RemoteException;

   public UserPreferencesData modifyUserPreferences(int tid, UserPreferencesData userPreferencesLD)
    throws RemoteException, VermilionNonFatalException, VermilionFatalException;

   /**
    * The layout is an opaque String keyed by tenancy and user; the list column methods below are
    * the per-list counterparts and take no tenancy ID.
    */
   public void storeDashboardLayout(int tid, int userId, String layout)
    throws RemoteException, VermilionNonFatalException, VermilionFatalException;

   /**
    * Unlike most methods here, the user ID comes before the tenancy ID; both are int, so swapped
    * arguments still compile.
    */
   public void updateLastTid(int userId, int	tid)
    throws RemoteException, VermilionNonFatalException, VermilionFatalException;

   /**
    * Takes the user ID first and the tenancy ID second, like updateLastTid.
    */
   public ViewCompListData getUserTidList(int userId, int tid)
    throws RemoteException, VermilionNonFatalException, VermilionFatalException;

   /**
    * Retrieve the user ID associated with a particular user type for the tenancy.
    * @param tid the tenancy ID
    * @param userType the user type constant to check for
    * @return the user ID associated with the user type
    * @throws RemoteException if a communication problem occurs with the EJB
    */
   public int getUserIdByUserType(int tid, UserConstants userType)
    throws RemoteException, VermilionNonFatalException, VermilionFatalException;
   
   /**
    * Maps a login ID string to the numeric user ID within one tenancy.
    */
   public int getUserIdForLoginId(int tid, String loginId)
    throws RemoteException, VermilionNonFatalException, VermilionFatalException;

   /**
    * Find any column stored layout information for this user and list id
    * @param userId the user ID
    * @param listId the list ID
    * @return the column layout information for the list
    * @throws RemoteException if there is a problem with the EJB
    * @throws VermilionNonFatalException for non-fatal error conditions
    * @throws VermilionFatalException for fatal error conditions
    */
   public String findListColumnLayout(int userId, int listId)
    throws RemoteException, VermilionNonFatalException, VermilionFatalException;

   /**
    * Store column layout information for this user and list id
    * @param userId the user ID
    * @param listId the list ID
    * @param layout the column layout information for the list
    * @throws RemoteException if there is a problem with the EJB
    * @throws VermilionNonFatalException for non-fatal error conditions
    * @throws VermilionFatalException for fatal error conditions
    */
   public void storeListColumnLayout(int userId, int listId, String layout)
    throws RemoteException, VermilionNonFatalException, VermilionFatalException;
}
