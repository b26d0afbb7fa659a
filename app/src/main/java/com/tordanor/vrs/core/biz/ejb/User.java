/*
 * Remote interface for user accounts: listing, creating, modifying and deleting users, reading
 * roles and locations, password history and fail counts, function permissions, preferences, and
 * stored dashboard and list-column layouts. A user is named by an int user id, a String login id
 * or a UserConstants user type. getUserIdForLoginId and getUserIdByUserType turn the latter two
 * into the int id the other methods take. Clients obtain it through UserHome.create().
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

public interface User extends EJBObject
{
    /**
     * activeUsersOnly and includeSuspended are separate flags, so both must be set to get the
     * intended subset of users.
     */
    ViewCompListData viewUserList(int p_tenantId, boolean activeUsersOnly, boolean includeSuspended) throws RemoteException, VermilionFatalException, VermilionNonFatalException;

    void delSelectedUsers(int p_tenantId, ViewCompListData vo) throws RemoteException, VermilionNonFatalException, VermilionFatalException;

    UserInfoListData getUserDetails(int p_tenantId, int userId) throws RemoteException, VermilionNonFatalException, VermilionFatalException;

    UserInfoListData modifyUser(int p_tenantId, UserInfoListData vo) throws RemoteException, VermilionNonFatalException, VermilionFatalException;

    UserInfoListData createUser(int p_tenantId, UserInfoListData pvo, UserConstants userType) throws RemoteException, VermilionNonFatalException, VermilionFatalException;

    ViewCompListData getRoles(int p_tenantId, boolean includeAdminRole) throws RemoteException, VermilionNonFatalException, VermilionFatalException;

    LocationListData getLocations(int p_tenantId) throws RemoteException, VermilionNonFatalException, VermilionFatalException;
   
    /**
     * Takes and returns PasswordData, so the checked result comes back in the same type the caller
     * sent.
     */
    PasswordData checkPasswordHistory(int p_tenantId, PasswordData passwordData) throws RemoteException, VermilionNonFatalException, VermilionFatalException;

    String getUserPermissionForFunction(int p_tenantId, ViewCompData obj) throws VermilionNonFatalException, VermilionFatalException, RemoteException;

    UserPreferencesData modifyUserPreferences(int p_tenantId, UserPreferencesData vo) throws RemoteException, VermilionNonFatalException, VermilionFatalException;

    void storeDashboardLayout(int p_tenantId, int userId, String layout) throws RemoteException, VermilionNonFatalException, VermilionFatalException;
    
    /**
     * Takes the user id first and the tenancy to record as the user's last one second.
     */
    void updateLastTid(int userId, int tid) throws RemoteException, VermilionNonFatalException, VermilionFatalException;

    /**
     * failCount is written for the given userId, so callers supply the count itself rather than
     * an increment, with the maximum number of attempts allowed.
     */
    void updatePasswordSetFailCount(int p_tenantId, int userId, int failCount, int maxAttempts) throws RemoteException, VermilionNonFatalException, VermilionFatalException;

    ViewCompListData getUserTidList(int p_tenantId, int userId) throws RemoteException, VermilionNonFatalException, VermilionFatalException;

    int getUserIdByUserType(int p_tenantId, UserConstants userType) throws RemoteException, VermilionNonFatalException, VermilionFatalException;

    int getUserIdForLoginId(int p_tenantId, String loginId) throws RemoteException, VermilionNonFatalException, VermilionFatalException;

    /**
     * findListColumnLayout reads back, as a String, what storeListColumnLayout saved as layoutXml
     * for the same layoutOwnerId.
     */
    String findListColumnLayout(int tenantId, int layoutOwnerId) throws RemoteException, VermilionNonFatalException, VermilionFatalException;

    void storeListColumnLayout(int tenantId, int layoutOwnerId, String layoutXml) throws RemoteException, VermilionNonFatalException, VermilionFatalException;
}
