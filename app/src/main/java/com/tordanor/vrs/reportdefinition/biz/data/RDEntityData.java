/*
 * Carries one entity row, made up of a value, a display description and a row ID, on top of the
 * viewed component data; its getters and setters are final, so subclasses cannot override them.
 */
package com.tordanor.vrs.reportdefinition.biz.data;

import com.tordanor.vrs.common.util.ViewCompData;

public class RDEntityData extends ViewCompData {

	/**
	 * Input is not checked, so the strings may stay null and the row ID defaults to 0;
	 * RDEntityDataComparator sorts by the description, so that needs to be set before sorting.
	 */
	private String strEntityValue;
	private String strEntityDescription;
	private int iEntityRowID;
	
	/**
	 * Get the entity value.
	 * @return a value.
	 */
	public final String getEntityValue() {
		return strEntityValue;
	}

	/**
	 * Set the entity value.
	 * @param strInputEntityValue the value.
	 */
	public final void setEntityValue(String strInputEntityValue) {
		this.strEntityValue = strInputEntityValue;
	}


    /**
     * Get the entity description.
     * @return a description.
     */
	public final String getEntityDescription() {
		return strEntityDescription;
	}

    /**
     * Set the entity description.
     * @param strInputEntityDescription the description.
     */
	public final void setEntityDescription(String strInputEntityDescription) {
		this.strEntityDescription = strInputEntityDescription;
	}

	/**
	 * Return the row ID.
	 * @return the row ID.
	 */
	public final int getEntityRowID() {
		return iEntityRowID;
	}

	/**
	 * Set the row ID.
	 * @param iInputEntityRowID the ID.
	 */
	public final void setEntityRowID(int iInputEntityRowID) {
		this.iEntityRowID = iInputEntityRowID;
	}

}
