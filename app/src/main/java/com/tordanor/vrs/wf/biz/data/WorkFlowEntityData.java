/*
 * Holds one workflow entity: its value and description, a row id, an entity type number and two
 * flags, one marking it as a system entity and one named keyIsDesc. All accessors store and return
 * their field unchanged.
 */
package com.tordanor.vrs.wf.biz.data;

import com.tordanor.vrs.common.util.ViewCompData;

public class WorkFlowEntityData extends ViewCompData {

	private String strEntityValue;
	
	private boolean isSystem;
	
	private int iEntityType;

	private boolean keyIsDesc;
	
	public final String getEntityValue() {
		return strEntityValue;
	}
	public final void setEntityValue(String strInputEntityValue) {
		strEntityValue = strInputEntityValue;
	}
	
	/**
	 * This field and iEntityRowID are declared among the methods but behave like the fields at the
	 * top; all start as null, 0 or false.
	 */
	private String strEntityDescription;
	public final String getEntityDescription() {
		return strEntityDescription;
	}
	public final void setEntityDescription(String strInputEntityDescription) {
		strEntityDescription = strInputEntityDescription;
	}

	private int iEntityRowID;

	/**
	 * @return the iEntityRowID
	 */
	public final int getEntityRowID() {
		return iEntityRowID;
	}
	/**
	 * @param iInputEntityRowID the iEntityRowID to set
	 */
	public final void setEntityRowID(int iInputEntityRowID) {
		iEntityRowID = iInputEntityRowID;
	}
	public boolean getSystem() {
		return isSystem;
	}
	public void setSystem(boolean isSystem) {
		this.isSystem = isSystem;
	}
	public int getEntityType() {
		return iEntityType;
	}
	public void setEntityType(int iEntityType) {
		this.iEntityType = iEntityType;
	}
	public boolean getKeyIsDesc() {
		return keyIsDesc;
	}
	public void setKeyIsDesc(boolean keyIsDesc) {
		this.keyIsDesc = keyIsDesc;
	}
}
