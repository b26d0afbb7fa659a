/*
 * Carries one component's id, descriptive fields and several flags between layers as a bean with
 * no logic. Every method is a plain getter or setter with no checks, so null strings and any int
 * value are stored as given. ViewCompListData finds and replaces entries by comparing getCompId,
 * which makes the id the lookup key for lists of these objects.
 */
package com.tordanor.vrs.common.util;

public class ViewCompData extends SuperData {
    
    private static final long serialVersionUID = -3182207370069651327L;
    
    /**
     * This is the key compared by ViewCompListData.getComponent and setComponent. It stays 0 when
     * the no-argument constructor is used and setCompId is never called, so a lookup for id 0 can
     * match such entries.
     */
    private int                 iCompId;
    private int                 iAltCompId;
    private String              strCompName;
    private boolean             bSelected;
    private int                 iPermission;
    /**
     * An int rather than a boolean, so callers may store values other than 0 and 1; it defaults to
     * 0.
     */
    private int                 iIsChanged;
    /**
     * The explicit false here and on the two general flags matches the default Java gives boolean
     * fields, so it changes nothing.
     */
    private boolean             ignoreRowLevelSecurity = false;
    private boolean             generalFlag = false;
    private boolean             generalFlag2 = false;
    private String              strCompCode;
    /**
     * A long, so a hash stored here keeps all 64 bits. It stays 0 until setHashValue is called.
     */
    private long                lHashValue;
    private String              releaseTagName;
    private String              general1;
    private int                 iType;

    /**
     * Leaves every field at its default: the ints and the hash are 0, the flags false and the
     * strings null.
     */
    public ViewCompData() {
    }

    /**
     * Sets only the id; every other field keeps its default, as with the no-argument constructor.
     */
    public ViewCompData(int iCompId) {
        this.iCompId = iCompId;
    }

    public int getCompId() {
        return (iCompId);
    }

    public void setCompId(int iInputCompId) {
        iCompId = iInputCompId;
    }

    public int getAltCompId() {
        return iAltCompId;
    }

    public void setAltCompId(int iAltCompId) {
        this.iAltCompId = iAltCompId;
    }

    public String getCompName() {
        return (strCompName);
    }

    public void setCompName(String strInputCompName) {
        strCompName = strInputCompName;
    }

    public String getCompCode() {
        return (strCompCode);
    }

    public void setCompCode(String strInputCompCode) {
        strCompCode = strInputCompCode;
    }

    /**
     * Named getSelect rather than isSelected, so bean introspection sees this boolean as a
     * property called select, paired with setSelect.
     */
    public boolean getSelect() {
        return (bSelected);
    }

    public void setSelect(boolean bInputSelected) {
        bSelected = bInputSelected;
    }

    public int getPermission() {
        return (iPermission);
    }

    public void setPermission(int iInputPermission) {
        iPermission = iInputPermission;
    }

    public int getIsChanged() {
        return iIsChanged;
    }

    public void setIsChanged(int iIsChanged) {
        this.iIsChanged = iIsChanged;
    }

    /**
     * This method returns the value which is to be used by the SP's
     * To decide whether Row Level security has to be performed.
     */
    public boolean getIgnoreRowLevelSecurity() {
        return ignoreRowLevelSecurity;

    }

    /**
     * This method sets the value which is to be used by the SP's
     * To decide whether Row Level security has to be performed.
     */
    public void setIgnoreRowLevelSecurity(boolean ignoreRowLevelSecurity) {
        this.ignoreRowLevelSecurity = ignoreRowLevelSecurity;

    }

    /**
     * This method returns additional RLS-specific data which is to be used by the SP's
     * To decide whether Row Level security has to be performed.
     */
    public boolean getGeneralFlag() {
        return generalFlag;

    }

    /**
     * This method sets additional RLS-specific data which is to be used by the SP's
     * To decide whether Row Level security has to be performed.
     */
    public void setGeneralFlag(boolean flag) {
        this.generalFlag = flag;

    }

    /**
     * This method returns the hash code of the file uploaded/exported
     */
    public long getHashValue() {
        return lHashValue;
    }

    /**
     * This method sets the hash code of the file uploaded/exported
     */
    public void setHashValue(long hashValue) {
        this.lHashValue = hashValue;
    }

    /**
     * This method returns additional RLS-specific data which is to be used by the SP's
     * To decide whether Row Level security has to be performed.
     */
    public boolean getGeneralFlag2() {
        return generalFlag2;

    }

    /**
     * This method sets additional RLS-specific data which is to be used by the SP's
     * To decide whether Row Level security has to be performed.
     */
    public void setGeneralFlag2(boolean generalFlag2) {
        this.generalFlag2 = generalFlag2;

    }

    /**
     * This method returns the Release Tag Name for Release Tag Export/Import
     */
    public String getReleaseTagName() {
        return releaseTagName;
    }

    /**
     * This method sets the Release Tag Name for Release Tag Export/Import
     */
    public void setReleaseTagName(String strReleaseTagName) {
        this.releaseTagName = strReleaseTagName;
    }

    /**
     * This method returns additional data which is to be used by various methods for specific purposes.
     */
    public String getGeneral1() {
        return general1;
    }

    /**
     * This method sets additional data which is to be used by various methods for specific purposes.
     */
    public void setGeneral1(String strGeneral1) {
        this.general1 = strGeneral1;
    }

    /**
     * This method returns additional data which is to be used by various methods for specific purposes.
     */
    public int getType() {
        return iType;
    }

    /**
     * This method sets additional data which is to be used by various methods for specific purposes.
     */
    public void setType(int iType) {
        this.iType = iType;
    }

}
