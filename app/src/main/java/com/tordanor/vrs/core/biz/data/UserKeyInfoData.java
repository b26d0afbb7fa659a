/*
 * Holds a user's key account details: the primary key, login and authenticated IDs, password and
 * its expiry, contact and location fields, time zone, status codes and a set of tid values. Most
 * members store values unchanged. The tid set is the exception: it is kept sorted and free of
 * duplicates, is copied on read, and can be turned into a comma-separated string and back, so it
 * can be stored as one text value and rebuilt.
 */
package com.tordanor.vrs.core.biz.data;

import com.tordanor.vrs.common.util.SuperData;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class UserKeyInfoData extends SuperData {
	private static final long serialVersionUID = 1L;
	private int iPKUserID;
    private String strLoginID, strPassword, strAuthenticatedId, strName, strEmailID, strStatus, strTeleNum, strLocation, strTimezoneID, strTimezone;
    private Date dtPwdExp;
    /**
     * These int fields default to 0 until set.
     */
    private int iChdPwdAtLogin,iUserType,iPasswordSetFailCount;
    private int tid;
    /**
     * A single value kept apart from the set below; nothing in this class connects it to userTids.
     */
    private int lastTid;

    /**
     * A TreeSet keeps the values sorted ascending and drops duplicates, so adding 5, 2, 5 holds
     * {2, 5}. Nulls are rejected.
     */
    private Set<Integer> userTids = new TreeSet<>();

    public final int getPKUserID() {
        return iPKUserID;
    }

    public final void setPKUserID(int iPKUserID) {
        this.iPKUserID = iPKUserID;
    }

    // GETTER/SETTER methods for loginId.
    public final String getLoginID() {
        return strLoginID;
    }

    public final void setLoginID(String strLoginID) {
        this.strLoginID = strLoginID;
    }

    // GETTER/SETTER methods for password.
    public final String getPassword() {
        return strPassword;
    }

    public final void setPassword(String strPassword) {
        this.strPassword = strPassword;
    }

    public final Date getPwdExp() {
        return dtPwdExp;
    }

    public final void setPwdExp(Date dtPwdExp) {
        this.dtPwdExp = dtPwdExp;
    }

    public final String getName() {
        return strName;
    }

    public final void setName(String strName) {
        this.strName = strName;
    }

    // GETTER/SETTER methods for MailID.
    public final String getEmailID() {
        return strEmailID;
    }

    public final void setEmailID(String strEmailID) {
        this.strEmailID = strEmailID;
    }

    public final String getStatus() {
        return strStatus;
    }

    public final void setStatus(String strStatus) {
        this.strStatus = strStatus;
    }

    public final String getTeleNum() {
        return strTeleNum;
    }

    public final void setTeleNum(String strTeleNum) {
        this.strTeleNum = strTeleNum;
    }

    public final String getLocation() {
        return strLocation;
    }

    public final void setLocation(String strLocation) {
        this.strLocation = strLocation;
    }

    // GETTER/SETTER methods for TimezoneID.
    public final String getTimezoneID() {
        return strTimezoneID;
    }

    public final void setTimezoneID(String strTimezoneID) {
        this.strTimezoneID = strTimezoneID;
    }

    // GETTER/SETTER methods for Timezone.
    public final String getTimezone() {
        return strTimezone;
    }

    public final void setTimezone(String strTimezone) {
        this.strTimezone = strTimezone;
    }

    public final int getChdPwdAtLogin() {
        return iChdPwdAtLogin;
    }

    public final void setChdPwdAtLogin(int iChdPwdAtLogin) {
        this.iChdPwdAtLogin = iChdPwdAtLogin;
    }

    public int getUserType() {
        return iUserType;
    }

    public void setUserType(int iUserType) {
        this.iUserType = iUserType;
    }

    public int getPasswordSetFailCount() {
        return iPasswordSetFailCount;
    }

    public void setPasswordSetFailCount(int iPasswordSetFailCount) {
        this.iPasswordSetFailCount = iPasswordSetFailCount;
    }

    public String getAuthenticatedId() {
        return strAuthenticatedId;
    }

    public void setAuthenticatedId(String strAuthenticatedId) {
        this.strAuthenticatedId = strAuthenticatedId;
    }

    @Override
    public int getTid() {
        return tid;
    }

    @Override
    public void setTid(int tid) {
        this.tid = tid;
    }

    public int getLastTid() {
        return lastTid;
    }

    public void setLastTid(int lastTid) {
        this.lastTid = lastTid;
    }

    public List<Integer> getUserTids() {
        // Returns a fresh copy in ascending order, so callers cannot change the stored set through
        // it.
        return new ArrayList<>(userTids);
    }

    public void setUserTids(List<Integer> userTids) {
        // The set is cleared before addAll runs, so a null list leaves it empty and throws
        // NullPointerException. Duplicates in the input collapse, and a null element throws.
        this.userTids.clear();
        this.userTids.addAll(userTids);
    }

    public void addUserTid(int userTid) {
        // Adding a value that is already present leaves the set unchanged.
        this.userTids.add(userTid);
    }

    public String getUserTidsAsString() {
        // Joins the values in ascending order with commas and no spaces. For example {12, 3, 5}
        // gives "3,5,12", and an empty set gives "".
        String tids = "";
        for(Integer tid : userTids) {
            // A comma goes in only once text exists, so the result never starts or ends with one.
            if(tids.length() > 0) {
                tids = tids + ",";
            }
            tids = tids + tid;
        }

        return tids;
    }

    /**
     * Reverses getUserTidsAsString, so passing its output rebuilds the same set.
     */
    public void setUserTidsFromString(String tids) {
        // Splitting happens before clearing, so a null argument throws NullPointerException and
        // leaves the current set unchanged.
        String[] tidArr = tids.split(",");
        this.userTids.clear();

        for(String tid : tidArr) {
            // Blank pieces from doubled or trailing commas are skipped, and surrounding spaces are
            // trimmed. For example " 4, ,x,2" yields {2, 4}.
            if(tid.trim().length() > 0) {
                try {
                    this.addUserTid(Integer.parseInt(tid.trim()));
                } catch (NumberFormatException nfe) {
                    // entries that are not numbers are skipped
                }
            }
        }
    }
}
