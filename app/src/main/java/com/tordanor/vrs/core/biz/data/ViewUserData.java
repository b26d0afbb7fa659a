/*
 * Holds the fields shown for one user in a list view on top of ViewCompData: login and
 * authenticated IDs, status, location, an email name and assigned tenancies. All values are plain
 * text, stored unchanged and null until set.
 */
package com.tordanor.vrs.core.biz.data;

import com.tordanor.vrs.common.util.ViewCompData;

public class ViewUserData extends ViewCompData {
    /**
     * assignedTenancies is one String, not a collection, so several tenancies must be packed into
     * it by the caller.
     */
    private String strLoginID, strAuthenticatedId, strStatus, strLocation, strEmailName, assignedTenancies;

    public final String getLoginID() {
        return strLoginID;
    }

    public final void setLoginID(String strInputLoginID) {
        this.strLoginID = strInputLoginID;
    }

    public final String getStatus() {
        return strStatus;
    }

    public final void setStatus(String strInputStatus) {
        this.strStatus = strInputStatus;
    }

    public final String getLocation() {
        return strLocation;
    }

    public final void setLocation(String strInputLocation) {
        this.strLocation = strInputLocation;
    }

    /**
     * Unlike the login, status and location accessors, these are not final and can be overridden
     * by subclasses.
     */
    public String getAuthenticatedId() {
        return strAuthenticatedId;
    }

    public void setAuthenticatedId(String strAuthenticatedId) {
        this.strAuthenticatedId = strAuthenticatedId;
    }

    public String getEmailName() {
        return strEmailName;
    }

    public void setEmailName(String strEmailName) {
        this.strEmailName = strEmailName;
    }

	public String getAssignedTenancies() {
		return assignedTenancies;
	}

	public void setAssignedTenancies(String assignedTenancies) {
		this.assignedTenancies = assignedTenancies;
	}
}
