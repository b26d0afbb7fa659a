/*
 * Gathers everything a user screen needs in one object: role, time-zone and location lists, key
 * user details, preferences, and a permissions table. Only the permissions table starts non-null;
 * every other part must be set before it is read. getUserRoles derives role IDs from the role
 * list.
 */
package com.tordanor.vrs.core.biz.data;

import com.tordanor.vrs.common.util.SuperData;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.common.util.ViewCompListData;

import java.util.ArrayList;
import java.util.Hashtable;

public class UserInfoListData extends SuperData {
    private static final long serialVersionUID = 1L;

    private ViewCompListData userRoleLD;
    private TimeZoneListData TimeZoneLD;
    private LocationListData LocationLD;
    private UserKeyInfoData userKeyInfoData;
    private UserPreferencesData userPreferences;
    /**
     * Starts as an empty table, so getUserPermissions returns a usable Hashtable until the setter
     * is given null. Hashtable rejects null keys and values.
     */
    private Hashtable<String, String> userPermissions = new Hashtable<>();

    public UserInfoListData() {}

    // GETTER/SETTER methods for role list object.
    public ViewCompListData getRoleListData() {
        return userRoleLD;
    }

    public void setRoleListData(ViewCompListData userRoleLD) {
        this.userRoleLD = userRoleLD;
    }

    // GETTER/SETTER methods for time zone list object.
    public TimeZoneListData getTimezoneListData() {
        return TimeZoneLD;
    }

    public void setTimezoneListData(TimeZoneListData TimeZoneLD) {
        this.TimeZoneLD = TimeZoneLD;
    }

    // GETTER/SETTER methods for location list object.
    public LocationListData getLocationListData() {
        return LocationLD;
    }

    public void setLocationListData(LocationListData LocationLD) {
        this.LocationLD = LocationLD;
    }

    // GETTER/SETTER methods for user key info object.
    public UserKeyInfoData getUserKeyInfoData() {
        return userKeyInfoData;
    }

    public void setUserKeyInfoData(UserKeyInfoData userInputKeyInfoData) {
        this.userKeyInfoData = userInputKeyInfoData;
    }

	public UserPreferencesData getUserPreferences() {
		return userPreferences;
	}

	public void setUserPreferences(UserPreferencesData userPreferences) {
		this.userPreferences = userPreferences;
	}

    public Hashtable<String, String> getUserPermissions() {
		return userPermissions;
	}

	/**
	 * Replaces the reference rather than copying entries, so the caller and this object share one
	 * table afterwards.
	 */
	public void setUserPermissions(Hashtable<String, String> userPermissions) {
		this.userPermissions = userPermissions;
	}

	/**
     * Use this method to get the list of role ID of the role assigned to a user.
     * @return ArrayList<String> instance containing role.
     */
	public ArrayList<String> getUserRoles() {
		// setRoleListData must be called first; with userRoleLD still null, the loop throws
		// NullPointerException. An empty role list yields an empty result.
		ArrayList<String> roles = new ArrayList<>();
		for(ViewCompData roleData : userRoleLD.getComponents()) {
			// Each component's numeric ID becomes its decimal text, so IDs 3 and 12 give ["3",
			// "12"], in the order getComponents returns them.
			roles.add(Integer.toString(roleData.getCompId()));
			}
		return roles;
   	}
}
