/*
 * Carries one property record: an id, table, language and code strings, a description and a
 * permission. All fields start at 0 or null and are set one by one through plain setters that
 * notify no listener. Identity rests only on the id, so two records with the same id compare equal
 * whatever their text.
 */
package com.tordanor.vrsgwt.shared.reportlayout;

import java.io.Serializable;

/**
 * This class is a wrapper for properties.
 */
public class PropertyData implements Serializable {

    private static final long serialVersionUID = 5023796529791215971L;

    /**
     * The sole input to equals and hashCode.
     */
    private int iID = 0;

    private String strTableCD = null;

    private String strLanguageCD = null;

    private String strCodeCD = null;

    private String strDescription = null;

    private int iPermission = 0;

    /**
     * sets id of property
     * @param newid New ID
     */
    public void setID(int newid) {
        iID = newid;
    }

    public void setTableCD(String newCd) {
        strTableCD = newCd;
    }

    /**
     * sets language CD
     * @param newCd New Language CD
     */
    public void setLanguageCD(String newCd) {
        strLanguageCD = newCd;
    }

    /**
     * sets new property code CD
     * @param newCd New property code CD
     */
    public void setCodeCD(String newCd) {
        strCodeCD = newCd;
    }

    /**
     * sets new description
     * @param newCd New Description
     */
    public void setDescription(String newCd) {
        strDescription = newCd;
    }

    /**
     * sets new permission
     * @param permission New permission
     */
    public void setPermission(int permission) {
        iPermission = permission;
    }

    /**
     * gets id
     * @return ID of property
     */
    public int getID() {
        return iID;
    }

    /**
     * gets table CD
     * @return Table CD
     */
    public String getTableCD() {
        return strTableCD;
    }

    /**
     * gets Language CD
     * @return Language CD
     */
    public String getLanguageCD() {
        return strLanguageCD;
    }

    /**
     * gets Code CD
     * @return Code CD
     */
    public String getCodeCD() {
        return strCodeCD;
    }

    /**
     * gets Description
     * @return Description
     */
    public String getDescription() {
        return strDescription;
    }

    /**
     * gets Permission
     * @return Permission
     */
    public int getPermission() {
        return iPermission;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        // With iID 4 the hash is 31 * 1 + 4 = 35; two records with the same id always share a
        // hash.
        result = prime * result + iID;
        return result;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        // Requires an exact class match, so a subclass instance never equals a PropertyData with
        // the same id.
        if (getClass() != obj.getClass()) return false;
        final PropertyData other = (PropertyData) obj;
        // Records with the same id but a different code or description are equal, so a list's
        // contains or remove treats them as the same entry.
        if (iID != other.iID) return false;
        return true;
    }

}
