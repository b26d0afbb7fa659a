/*
 * Holds a serializable set of database connection settings: driver, database type, URL, login id
 * and password. equals and hashCode compare all five fields by value, so two separately built
 * instances with the same settings are equal and hash the same, which makes them usable as hash
 * keys.
 */
package com.tordanor.vrs.common.util;

import java.io.Serializable;

public class ConnectionInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public void setDriver (String newValue) {
        strDriver = newValue;
    }

    public void setDBType (String newValue) {
        strDBType = newValue;
    }

    public void setURL (String newValue) {
        strURL = newValue;
    }

    public void setLoginId (String newValue) {
        strLoginId = newValue;
    }

    public void setPassword (String newValue) {
        strPassword = newValue;
    }

    public String getDriver () {
        return strDriver;
    }

    public String getDBType () {
        return strDBType;
    }

    public String getURL () {
        return strURL;
    }

    public String getLoginId () {
        return strLoginId;
    }

    public String getPassword () {
        return strPassword;
    }

    /**
     * All five fields start as null, and the setters store values as given, with no checks.
     */
    private String strDriver;
    private String strDBType;
    private String strURL;
    private String strLoginId;
    private String strPassword;


    /**
     * Folds the fields with multiplier 31 in a fixed order (DBType, driver, login id, password,
     * URL); a null field contributes 0. It must cover the same fields as equals.
     */
    @Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((strDBType == null) ? 0 : strDBType.hashCode());
		result = prime * result
				+ ((strDriver == null) ? 0 : strDriver.hashCode());
		result = prime * result
				+ ((strLoginId == null) ? 0 : strLoginId.hashCode());
		result = prime * result
				+ ((strPassword == null) ? 0 : strPassword.hashCode());
		result = prime * result + ((strURL == null) ? 0 : strURL.hashCode());
		return result;
	}


	/**
	 * Needs an exact class match, so a subclass instance is never equal to this one; a null field
	 * matches only a null field.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ConnectionInfo other = (ConnectionInfo) obj;
		if (strDBType == null) {
			if (other.strDBType != null)
				return false;
		} else if (!strDBType.equals(other.strDBType))
			return false;
		if (strDriver == null) {
			if (other.strDriver != null)
				return false;
		} else if (!strDriver.equals(other.strDriver))
			return false;
		if (strLoginId == null) {
			if (other.strLoginId != null)
				return false;
		} else if (!strLoginId.equals(other.strLoginId))
			return false;
		if (strPassword == null) {
			if (other.strPassword != null)
				return false;
		} else if (!strPassword.equals(other.strPassword))
			return false;
		if (strURL == null) {
			if (other.strURL != null)
				return false;
		} else if (!strURL.equals(other.strURL))
			return false;
		return true;
	}

}
