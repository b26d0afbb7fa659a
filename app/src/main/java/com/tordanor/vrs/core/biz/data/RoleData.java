/*
 * Holds one role's code, release tag and numeric type on top of the fields it inherits from
 * ViewCompData. The setters store values unchanged. Code and tag have final accessors, while the
 * role-type pair can still be overridden by subclasses.
 */
package com.tordanor.vrs.core.biz.data;

import com.tordanor.vrs.common.util.ViewCompData;

/**
 * The Class RoleData.
 */
public class RoleData extends ViewCompData {

	/**
	 * A fixed serialVersionUID stops serialization from deriving one from the class shape, so
	 * adding fields does not by itself reject older serialized forms.
	 */
	private static final long serialVersionUID = 1L;

	/** The string strRoleCode */
	private String strRoleCode;
	
	private String strReleaseTag;

	/**
	 * Defaults to 0 until setRoleType is called.
	 */
	private int    roleType;
	/**
	 * Use this method to get the String value of column 'ROLE_CODE'.
	 * @return String value of column 'ROLE_CODE'. 
	 */
	public final String getRoleCode() {
		return strRoleCode;
	}

	/**
	 * Use this method to set the String value of column 'ROLE_CODE'.
	 * @param strRoleCode is instance of strRoleCode.
	 */
	public final void setRoleCode(String strRoleCode) {
		this.strRoleCode = strRoleCode;
	}	

	/*
	 * Use this method to get the String value of column 'RELEASE_TAG'.
	 * @return String value of column 'RELEASE_TAG'. 
	 */
	public final String getReleaseTag() {
		return strReleaseTag;
	}

	/**
	 * Use this method to set the String value of column 'RELEASE_TAG'.
	 * @param strInputReleaseTag is instance of strInputReleaseTag.
	 */
	public final void setReleaseTag(String strInputReleaseTag) {
		strReleaseTag = strInputReleaseTag;
	}
	/**
	 * Not final, unlike the other accessors here, so a subclass may override it.
	 */
	public int getRoleType() {
		return roleType;
	}

	public void setRoleType(int roleType) {
		this.roleType = roleType;
	}
}
