/*
 * Carries one validation criterion row: the criterion's position, the field it applies to by id
 * and name, the field's data type, an operator in both display and code form, the comparison
 * value, help text, and a code plus system and preferred column names for the field. Every member
 * is a plain value that the setters store and the getters return unchanged, with no checks and no
 * derived values. Lists of these objects are held by DSTValidationCriteriaListData, which also
 * uses this type for its operator entries.
 */
package com.tordanor.vrs.dgs.biz.data;

import com.tordanor.vrs.common.util.SuperData;

/**
 * Validation Criteria Data structure for java.
 */
public class DSTValidationCriteriaData extends SuperData
{
    
    /**
     * Fixed serialization version; changing it makes instances serialized under the current value
     * fail to deserialize.
     */
    private static final long serialVersionUID = 1L;
    /**
     * The position of the Criteria.
     */
    private int iCriteriaID;
    
    /**
     * The Field ID.
     */
    private int iFieldID;
    
    /**
     * The Field Name.
     */
    private String fieldName;
    
    /**
     * The Field Data Type.
     */
    private String fieldType;
    
    /**
     * The Operator.
     */
    private String operator;
    
    /**
     * The Operator Code.
     */
    private String operatorCode;
    
    /**
     * The Criteria Value.
     */
    private String criteriaValue;
    
    /**
     * The Help Text
     */
    private String helpText;
    
    /**
     * The RST Code.
     */
    private String rstCode;
    
    /**
     * The Field Name (System)
     */
    private String systemColumnName;
    
    /**
     * The Column Name (Preferred)
     */
    private String preferredColumnName;
    
    /**
     * This method is to get the Criteria ID.
     *
     * @return iCriteriaID : <code>int</code>.
     */
    public int getCriteriaID()
    {
        return iCriteriaID;
    }
    
    /**
     * This method is to set the Criteria ID.
     *
     * @param newPosition : newPosition to be set <code>int</code>.
     */
    public void setCriteriaID(int newPosition)
    {
        // The parameter is named as a position, matching the field comment; the value is stored as
        // the criteria id and returned by getCriteriaID.
        iCriteriaID = newPosition;
    }
    
    /**
     * @return iFieldID : <code>int</code>.
     */
    public int getFieldID()
    {
        // Returns 0 when no field id was set, so an unset id cannot be told apart from an id of 0.
        return iFieldID;
    }
    
    /**
     *
     * @param newFieldID int
     */
    public void setFieldID(int newFieldID)
    {
        iFieldID = newFieldID;
    }
    
    /**
     * @return fieldName : <code>String</code>
     */
    public String getFieldName()
    {
        return fieldName;
    }
    
    /**
     *
     * @param newFieldName String
     */
    public void setFieldName(String newFieldName)
    {
        fieldName = newFieldName;
    }
    
    /**
     * @return fieldType : <code>String</code>
     */
    public String getFieldType()
    {
        return fieldType;
    }
    
    /**
     *
     * @param newFieldType String
     */
    public void setFieldType(String newFieldType)
    {
        fieldType = newFieldType;
    }
    
    /**
     * @return operator : <code>String</code>.
     */
    public String getOperator()
    {
        return operator;
    }
    
    /**
     *
     * @param newOperator String
     */
    public void setOperator(String newOperator)
    {
        operator = newOperator;
    }
    
    /**
     * @return operatorCode : <code>String</code>
     */
    public String getOperatorCode()
    {
        return operatorCode;
    }
    
    /**
     *
     * @param newOperatorCode String
     */
    public void setOperatorCode(String newOperatorCode)
    {
        operatorCode = newOperatorCode;
    }    
    
    /**
     * @return criteriaValue : <code>String</code>.
     */
    public String getCriteriaValue()
    {
        return criteriaValue;
    }
    
    /**
     *
     * @param newCriteriaValue String
     */
    public void setCriteriaValue(String newCriteriaValue)
    {
        criteriaValue = newCriteriaValue;
    }
    
    /**
     * Returns the RST code set by setRSTCode, or null when none was set.
     */
    public String getRSTCode()
    {
    	return this.rstCode;
    }
    
    public void setRSTCode(String rstCode)
    {
    	this.rstCode = rstCode;
    }
    
    /**
     * The system column name is kept separately from the preferred column name, so both forms of
     * the field's name travel together and each has its own accessor pair.
     */
    public String getSystemColumnName()
    {
    	return this.systemColumnName;
    }
    
    public void setSystemColumnName(String systemColumnName)
    {
    	this.systemColumnName = systemColumnName;
    }
    
    public String getPreferredColumnName()
    {
    	return this.preferredColumnName;
    }
    
    /**
     * Stores the preferred column name; the parameter name differs from the getter's name, but the
     * value goes into preferredColumnName.
     */
    public void setPreferredColumnName(String columnName)
    {
    	this.preferredColumnName = columnName;
    }

	/**
	 * @return the helpText
	 */
	public String getHelpText() {    	
		// Help text is stored and returned as given and is null until setHelpText is called.
		return helpText;
	}

	/**
	 * @param helpText the helpText to set
	 */
	public void setHelpText(String helpText) {
		this.helpText = helpText;
	}
    
}
