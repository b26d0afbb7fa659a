/*
 * Bundles the parts of one RST definition: field definitions, entity fields, connectors,
 * parameters, key info and a role list. The default constructor leaves every part null, so each
 * must be set before its getter is used. Getters return the stored object itself, not a copy.
 */
package com.tordanor.vrs.dgs.biz.data;

import com.tordanor.vrs.common.util.SuperData;
import com.tordanor.vrs.common.util.ViewCompListData;

/**
 * Data holder for RSTDefinition
 */
public class RSTDefnListData extends SuperData {
	/**
	 * Package-private fields, so code in this package can read or replace them without going
	 * through the accessors.
	 */
	DefineFieldsRSTListData defineFieldsLD;
	EntityFieldsRSTListData entityFieldsLD;
	ConnectorRSTListData connectorLD;
	ParameterRSTListData parameterLD;
	RSTKeyInfoData rstInfoData;
	ViewCompListData rstRoleLD;

	/**
	 * Default Constructor.
	 */
	public RSTDefnListData() {
	}

	/**
	 * Method to return the connector data arraylist stored in this structure
	 */
	public ConnectorRSTListData getconnectorLD() {
		return connectorLD;
	}

	public DefineFieldsRSTListData getdefineFieldsLD() {
		return defineFieldsLD;
	}

	public EntityFieldsRSTListData getentityFieldsLD() {
		return entityFieldsLD;
	}

	public ParameterRSTListData getparameterLD() {
		return parameterLD;
	}

	public RSTKeyInfoData getrstInfoData() {
		return rstInfoData;
	}

	public ViewCompListData getRstRoleData() {
		return rstRoleLD;
	}

	public void setconnectorLD(ConnectorRSTListData connectorLD) {
		this.connectorLD = connectorLD;
	}

	public void setdefineFieldsLD(DefineFieldsRSTListData defineFieldsLD) {
		this.defineFieldsLD = defineFieldsLD;
	}

	public void setentityFieldsLD(EntityFieldsRSTListData entityFieldsLD) {
		this.entityFieldsLD = entityFieldsLD;
	}

	public void setparameterLD(ParameterRSTListData parameterLD) {
		this.parameterLD = parameterLD;
	}

	public void setrstInfoData(RSTKeyInfoData rstInfoData) {
		this.rstInfoData = rstInfoData;
	}

	public void setRstRoleData(ViewCompListData rstRoleLD) {
		this.rstRoleLD = rstRoleLD;
	}
}
