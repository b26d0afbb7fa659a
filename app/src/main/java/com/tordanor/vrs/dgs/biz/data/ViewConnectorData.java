/*
 * Carries one connector as shown in a view: its id, name, permission value and whether it is
 * selected. All accessors are final and store or return values as given, with no checks.
 */
package com.tordanor.vrs.dgs.biz.data;

import com.tordanor.vrs.common.util.SuperData;

/**
 *  ViewConnectorData is used for to carry the data of Connector
 *
 */
public class ViewConnectorData extends SuperData {
	private int iConnectorId;
	private String strName;
	/**
	 * Kept as an int; this class gives no meaning to particular permission values.
	 */
	private int iConnectorPermission;
	/**
	 * Defaults to false until setConnectorSelected is called.
	 */
	private boolean bConnectorSelected;

	/**
	 * This method returns connector id
	 *
	 * @return : connector id
	 */
	public final int getConnectorId() {
		return iConnectorId;
	}

	/**
	 * Sets connector id.
	 *
	 * @param iConnectorId : connector id
	 */
	public final void setConnectorId(int iConnectorId) {
		this.iConnectorId = iConnectorId;
	}

	/**
	 * This method returns connector name.
	 *
	 * @return : connector name
	 */
	public final String getName() {
		return strName;
	}

	/**
	 * Sets connector name
	 *
	 * @param strName : connector name
	 */
	public final void setName(String strName) {
		this.strName = strName;
	}

	/**
	 * This method returns permission.
	 *
	 * @return : connector permission
	 */
	public final int getPermission() {
		return iConnectorPermission;
	}

	/**
	 * Sets connector permission
	 *
	 * @param iConnectorPermission : connector permission
	 */
	public final void setPermission(int iConnectorPermission) {
		this.iConnectorPermission = iConnectorPermission;
	}

	/**
	 * This method returns connector selected status.
	 *
	 * @return : connector selected status
	 */
	public final boolean getConnectorSelected() {
		return bConnectorSelected;
	}

	/**
	 * Sets connector selected status
	 *
	 * @param bConnectorSelected : connector selected status
	 */
	public final void setConnectorSelected(boolean bConnectorSelected) {
		this.bConnectorSelected = bConnectorSelected;
	}

}
