/*
 * Groups the data for one template's validation criteria: its numeric id, the list of RST fields
 * available to choose from, the list of operator entries and the current list of criteria. All
 * three lists start empty rather than null. The setters replace them by reference, so a caller
 * that passes null makes the matching getter return null. The getters hand out the live lists, so
 * changes a caller makes to them are seen by this object.
 */
package com.tordanor.vrs.dgs.biz.data;

import com.tordanor.vrs.common.util.SuperData;

import java.util.ArrayList;

/**
 * Validation Criteria List Data.
 *
 */
public class DSTValidationCriteriaListData extends SuperData
{

    /**
     * Explicit serialization version; changing it breaks reading instances serialized with the
     * current value.
     */
    private static final long serialVersionUID = 3256714596113397959L;
    
    /**
     * The Data Sharing Template Id.
     */
    private int dstId;
    
    /**
     * The List of RST Field Names.
     */
    private ArrayList<DefineFieldsRSTData> rstFieldNames = new ArrayList<DefineFieldsRSTData>();
    
    /**
     * The list of Operators.
     */
    private ArrayList<DSTValidationCriteriaData> operators = new ArrayList<DSTValidationCriteriaData>();
    
    /**
     * The validation criteria.
     */
    private ArrayList<DSTValidationCriteriaData> validationCriteria = new ArrayList<DSTValidationCriteriaData>();
    
	/**
	 * @param newDstId the dstId to set
	 */
	public void setDstId(int newDstId) {
		this.dstId = newDstId;
	}
	
	/**
	 * @return the dstId
	 */
	public int getDstId() {
		return dstId;
	}
	
	/**
	 * @param newFieldNames the rstFieldNames to set
	 */
	public void setRstFieldNames(ArrayList<DefineFieldsRSTData> newFieldNames) {
		this.rstFieldNames = newFieldNames;
	}

	/**
	 * @return the rstFieldNames
	 */
	public ArrayList<DefineFieldsRSTData> getRstFieldNames() {
		return rstFieldNames;
	}

	/**
	 * @param newOperators the operators to set
	 */
	public void setOperators(ArrayList<DSTValidationCriteriaData> newOperators) {
		// Operator entries share the DSTValidationCriteriaData type with the criteria themselves,
		// so each one is a full criteria object that carries only the fields a caller fills in.
		this.operators = newOperators;
	}

	/**
	 * @return the operators
	 */
	public ArrayList<DSTValidationCriteriaData> getOperators() {
		return operators;
	}

	/**
	 * @param newValidationCriteria the validationCriteria to set
	 */
	public void setValidationCriteria(ArrayList<DSTValidationCriteriaData> newValidationCriteria) {
		this.validationCriteria = newValidationCriteria;
	}

	/**
	 * @return the validationCriteria
	 */
	public ArrayList<DSTValidationCriteriaData> getValidationCriteria() {
		return validationCriteria;
	}
    
}
