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
     * Takes no user id, only the tenant and tid, unlike getUserTidList, which is keyed by userId.
     */
    void updateLastTid(int p_tenantId, int tid) throws RemoteException, VermilionNonFatalException, VermilionFatalException;

    /**
     * passwordSetId and failCount are written for the given userId, so callers supply the count
     * itself rather than an increment.
     */
    void updatePasswordSetFailCount(int p_tenantId, int userId, int passwordSetId, int failCount) throws RemoteException, VermilionNonFatalException, VermilionFatalException;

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
