/*
 * Holds one user's account values as plain fields read and written through getters and setters,
 * plus the set of tenant ids that user may access. The tenant ids live in a TreeSet, so they stay
 * unique and in ascending order whatever order they arrive in. Every way of changing them (a whole
 * list, a single id or a comma-separated string) feeds that one set, and every way of reading them
 * (a list copy or a comma-separated string) comes out of it. A string written by
 * getUserTidsAsString can be read back by setUserTidsFromString to give the same set.
 */
package com.tordanor.vrs.core.biz.data;

import com.tordanor.vrs.common.util.SuperData;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * OBJECT to handle User Key Values.
 * 
 */

public class UserKeyInfoData extends SuperData {

    /**
     * Fixed serialization version: because it is set explicitly, a stream written by an earlier
     * build still deserializes after compatible field changes, and changing this value makes older
     * streams fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Define a field To store the concrete value for iPKUserID
     */
    private int iPKUserID;
    /**
     * Define a field To store the concrete value for strLoginID
     */
    private String strLoginID;

    /**
     * Define a field To store the concrete value for strAuthenticatedId
     */
    private String strAuthenticatedId;

    /**
     * Define a field To store the concrete value for strPassword
     */
    private String strPassword;

    /**
     * Define a field To store the concrete value for dtPwdExp
     */
    private Date dtPwdExp;

    /**
     * Define a field To store the concrete value for strName
     */
    private String strName;
    /**
     * Define a field To store the concrete value for strEmailID
     */
    private String strEmailID;
    /**
     * Define a field To store the concrete value for strStatus
     */
    private String strStatus;
    /**
     * Define a field To store the concrete value for strTeleNum
     */
    private String strTeleNum;
    /**
     * Define a field To store the concrete value for strLocation
     */
    private String strLocation;
    /**
     * Define a field To store the concrete value for strTimezoneID
     */
    private String strTimezoneID;
    /**
     * Define a field To store the concrete value for strTimezone
     */
    private String strTimezone;
    /**
     * Define a field To store the concrete value for tid
     * 
     */
    private int tid;
    /**
     * Define a field To store the concrete value for lastTid
     * 
     */
    private int lastTid;
    /**
     * Define a field To store the concrete value for iChdPwdAtLogin
     */
    private int iChdPwdAtLogin;

    /**
     * Define a field To store the concrete value for iUserType
     */
    private int iUserType;

    /**
     * List of tenants to which a user is allowed to access
     */
    private Set<Integer> userTids = new TreeSet<Integer>();

    /**
     * This is the getter method for the member strLoginID
     * 
     * @return String This return the value contained in strLoginID
     */
    public final String getLoginID() {
        return this.strLoginID;
    }

    /**
     * This is the setter method for the member strLoginID
     * 
     * @param strLoginID The value to set to strLoginID
     */
    public final void setLoginID(String strLoginID) {
        this.strLoginID = strLoginID;
    }

    /**
     * This is the getter method for the member strPassword
     * 
     * @return String This return the value contained in strPassword
     */
    public final String getPassword() {
        return this.strPassword;
    }

    /**
     * This is the setter method for the member strPassword
     * 
     * @param strPassword The value to set to strPassword
     */
    public final void setPassword(String strPassword) {
        this.strPassword = strPassword;
    }

    /**
     * This is the getter method for the member dtPwdExp
     * 
     * @return Date This return the value contained in dtPwdExp
     */
    public final Date getPwdExp() {
        return this.dtPwdExp;
    }

    /**
     * This is the setter method for the member dtPwdExp
     * 
     * @param dtPwdExp The value to set to dtPwdExp
     */
    public final void setPwdExp(Date dtPwdExp) {
        this.dtPwdExp = dtPwdExp;
    }

    /**
     * This is the getter method for the member strName
     * 
     * @return String This return the value contained in strName
     */
    public final String getName() {
        return this.strName;
    }

    /**
     * This is the setter method for the member strName
     * 
     * @param strName The value to set to strName
     */
    public final void setName(String strName) {
        this.strName = strName;
    }

    /**
     * This is the getter method for the member strEmailID
     * 
     * @return String This return the value contained in strEmailID
     */
    public final String getEmailID() {
        return this.strEmailID;
    }

    /**
     * This is the setter method for the member strEmailID
     * 
     * @param strEmailID The value to set to strEmailID
     */
    public final void setEmailID(String strEmailID) {
        this.strEmailID = strEmailID;
    }

    /**
     * This is the getter method for the member strStatus
     * 
     * @return String This return the value contained in strStatus
     */
    public final String getStatus() {
        return this.strStatus;
    }

    /**
     * This is the setter method for the member strStatus
     * 
     * @param strStatus The value to set to strStatus
     */
    public final void setStatus(String strStatus) {
        this.strStatus = strStatus;
    }

    /**
     * This is the getter method for the member strTeleNum
     * 
     * @return String This return the value contained in strTeleNum
     */
    public final String getTeleNum() {
        return this.strTeleNum;
    }

    /**
     * This is the setter method for the member strTeleNum
     * 
     * @param strTeleNum The value to set to strTeleNum
     */
    public final void setTeleNum(String strTeleNum) {
        this.strTeleNum = strTeleNum;
    }

    /**
     * This is the getter method for the member strLocation
     * 
     * @return String This return the value contained in strLocation
     */
    public final String getLocation() {
        return this.strLocation;
    }

    /**
     * This is the setter method for the member strLocation
     * 
     * @param strLocation The value to set to strLocation
     */
    public final void setLocation(String strLocation) {
        this.strLocation = strLocation;
    }

    /**
     * This is the getter method for the member strTimezoneID
     * 
     * @return String This return the value contained in strTimezoneID
     */
    public final String getTimezoneID() {
        return this.strTimezoneID;
    }

    /**
     * This is the setter method for the member strTimezoneID
     * 
     * @param strTimezoneID The value to set to strTimezoneID
     */
    public final void setTimezoneID(String strTimezoneID) {
        this.strTimezoneID = strTimezoneID;
    }

    /**
     * This is the getter method for the member strTimezone
     * 
     * @return String This return the value contained in strTimezone
     */
    public final String getTimezone() {
        return this.strTimezone;
    }

    /**
     * This is the setter method for the member strTimezone
     * 
     * @param strTimezone The value to set to strTimezone
     */
    public final void setTimezone(String strTimezone) {
        this.strTimezone = strTimezone;
    }

    /**
     * This is the getter method for the member iChdPwdAtLogin
     * 
     * @return int This return the value contained in iChdPwdAtLogin
     */
    public final int getChdPwdAtLogin() {
        return this.iChdPwdAtLogin;
    }

    /**
     * This is the setter method for the member iChdPwdAtLogin
     * 
     * @param iChdPwdAtLogin The value to set to iChdPwdAtLogin
     */
    public final void setChdPwdAtLogin(int iChdPwdAtLogin) {
        this.iChdPwdAtLogin = iChdPwdAtLogin;
    }

    /**
     * Unlike most accessors in this class, the user-type and authenticated-id accessors are not
     * final, so a subclass may override them.
     */
    public int getUserType() {
        return iUserType;
    }

    public void setUserType(int iUserType) {
        this.iUserType = iUserType;
    }

    public String getAuthenticatedId() {
        return strAuthenticatedId;
    }

    public void setAuthenticatedId(String strAuthenticatedId) {
        this.strAuthenticatedId = strAuthenticatedId;
    }

    /**
     * Returns 0 until setPKUserID is called, since an int field defaults to zero.
     */
    public final int getPKUserID() {
        return iPKUserID;
    }

    public final void setPKUserID(int iPKUserID) {
        this.iPKUserID = iPKUserID;
    }

    /**
     * Overrides the tenant accessor of SuperData, so code that holds this object as a SuperData
     * reads this class's own tid field.
     */
    @Override
    public int getTid() {
        return tid;
    }

    @Override
    public void setTid(int tid) {
        this.tid = tid;
    }

    /**
     * lastTid is separate from tid and from the userTids set, and nothing in this class keeps them
     * in step.
     */
    public int getLastTid() {
        return lastTid;
    }

    public void setLastTid(int lastTid) {
        this.lastTid = lastTid;
    }

    public List<Integer> getUserTids() {
        // Returns a new ArrayList copied from the set, in ascending order, so changing the
        // returned list does not change this object. An empty set gives an empty list, never null.
        return new ArrayList<Integer>(userTids);
    }

    public void setUserTids(List<Integer> userTids) {
        // Clears first so the new list replaces the old ids rather than merging with them.
        // Duplicates collapse and the order is re-sorted, so [5, 2, 5] is stored and later
        // returned as [2, 5]. A null list makes addAll throw NullPointerException after the old
        // ids have already been cleared.
        this.userTids.clear();
        this.userTids.addAll(userTids);
    }

    public void addUserTid(int userTid) {
        // The int is boxed into the set, and adding an id that is already present leaves the set
        // unchanged.
        this.userTids.add(userTid);
    }

    public String getUserTidsAsString() {
        // Builds the ids in ascending order with no spaces, writing a comma before every id except
        // the first; whether anything has been written yet decides this. Example: ids {12, 3, 7}
        // give "3,7,12", and an empty set gives an empty string.
        String tids = "";
        for (Integer tid : userTids) {
            if (tids.length() > 0)
                tids += ",";
            tids += tid;
        }
        return tids;
    }

    public void setUserTidsFromString(String tids) {
        // Splits on commas, then replaces the whole set, even when no entry turns out to be valid.
        // A null argument throws NullPointerException at split, before the set is cleared.
        String tidArr[] = tids.split(",");
        userTids.clear();
        for (String tid : tidArr) {
            // Blank entries and entries that Integer.parseInt rejects are skipped, so "4,,x,9,4"
            // yields {4, 9}.
            if (tid.trim().length() > 0) {
                try {

                    addUserTid(Integer.parseInt(tid.trim()));
                } catch (NumberFormatException nfe) {
                    // non-numeric entries are skipped
                }
            }
        }

    }
}
