/*
 * Describes one field of an entity as offered for an RST, together with the entity it belongs to.
 * It records ids and names for both, the field's data type, whether the entity and the field are
 * each selected, a key-field flag, a multiple flag, a reference entity id and a code. Entity
 * details repeat on every field row, and EntityFieldsRSTListData reads the entity name from the
 * first row of an entity's group. All members are stored and returned unchanged: ints default to
 * 0, booleans to false and strings to null until set.
 */
package com.tordanor.vrs.dgs.biz.data;

import com.tordanor.vrs.common.util.SuperData;

/**
 * 
 *         EntityFieldRSTData.java
 *         <P>
 *         This class encapsulate information about the Entity and its Field
 *         and whether each is selected.
 *         </P>
 * 
 */
public class EntityFieldRSTData extends SuperData
{
	// Member Variables for this class
	/**
	 * The iEntityId
	 */
	private int iEntityId;
	/**
	 * The strEntityName
	 */
	private String strEntityName;
	/**
	 * The bEntitySelected
	 */
	private boolean bEntitySelected;

	/**
	 * The iFieldId
	 */
	private int iFieldld;

	/**
	 * The strFieldName
	 */
	private String strFieldName;

	/**
	 * The strDataType
	 */
	private String strDataType;

	/**
	 * The bFieldSelected
	 */
	private boolean bFieldSelected;
	/**
	 * The bKeyField
	 */
	private boolean bKeyField;

	/**
	 * The bMultiple
	 */
	private boolean bMultiple;
	
	/**
     * Ref EntityId
     */
    private int iRefEntityId;
    
    /**
     * To store the entity Code
     */
    private String code;
    


	/**
	 * This method is to get the iEntityId.
	 * 
	 * @return <code>int</code> : The iEntityId.
	 */
	public final int getEntityId()
	{
		return iEntityId;
	}

	/**
	 * This method is to get the strEntityName.
	 * 
	 * @return <code>String</code> : The strEntityName.
	 */
	public final String getEntityName()
	{
		return strEntityName;
	}

	/**
	 * This method is to get the bEntitySelected.
	 * 
	 * @return <code>boolean</code> : The bEntitySelected.
	 */
	public final boolean getEntitySelected()
	{
		// Entity and field selection are separate flags, so a row can record its entity as
		// selected while the field itself is not, or the reverse.
		return bEntitySelected;
	}

	/**
	 * @return iFieldld : <code>int</code>.
	 */
	public final int getFieldld()
	{
		return iFieldld;
	}

	/**
	 * This method is to get the strFieldName.
	 * 
	 * @return <code>String</code> : The strFieldName.
	 */
	public final String getFieldName()
	{
		return strFieldName;
	}

	/**
	 * This method is to get the bFieldSelected.
	 * 
	 * @return <code>boolean</code> : The bFieldSelected.
	 */
	public final boolean getFieldSelected()
	{
		// Field selection is independent of the key-field and multiple flags; setting one never
		// changes the others.
		return bFieldSelected;
	}

	/**
	 * Gets Data Type
	 * 
	 * @return the dataType
	 */
	public final String getDataType()
	{
		return strDataType;
	}

	/**
	 * This method is to set the iEntityId.
	 * 
	 * @param iEntityId
	 *            <code>int</code> : The iEntityId to set.
	 */
	public final void setEntityId(int iEntityId)
	{
		this.iEntityId = iEntityId;
	}

	/**
	 * This method is to set the strEntityName.
	 * 
	 * @param strEntityName
	 *            <code>String</code> : The strEntityName to set.
	 */
	public final void setEntityName(String strEntityName)
	{
		this.strEntityName = strEntityName;
	}

	/**
	 * This method is to set the bEntitySelected.
	 * 
	 * @param bEntitySelected
	 *            <code>boolean</code> : The bEntitySelected to set.
	 */
	public final void setEntitySelected(boolean bEntitySelected)
	{
		this.bEntitySelected = bEntitySelected;
	}

	/**
	 * @param iFieldld
	 *            . The int to set
	 */
	public final void setFieldld(int iFieldld)
	{
		this.iFieldld = iFieldld;
	}

	/**
	 * This method is to set the strFieldName.
	 * 
	 * @param strFieldName
	 *            <code>String</code> : The strFieldName to set.
	 */
	public final void setFieldName(String strFieldName)
	{
		this.strFieldName = strFieldName;
	}

	/**
	 * This method is to set the bFieldSelected.
	 * 
	 * @param bFieldSelected
	 *            <code>boolean</code> : The bFieldSelected to set.
	 */
	public final void setFieldSelected(boolean bFieldSelected)
	{
		this.bFieldSelected = bFieldSelected;
	}

	/**
	 * Sets data type
	 * 
	 * @param strDataType
	 *            the dataType to set
	 */
	public final void setDataType(String strDataType)
	{
		this.strDataType = strDataType;
	}

	/**
	 * @param bKeyField
	 *            the bKeyField to set
	 */
	public final void setKeyField(boolean bKeyField)
	{
		this.bKeyField = bKeyField;
	}

	/**
	 * @return the bKeyField
	 */
	public final boolean isKeyField()
	{
		// Key-field flag; false until setKeyField is called, and nothing here ties it to the
		// selection flags.
		return bKeyField;
	}

	/**
	 * @param bMultiple
	 *            the bMultiple to set
	 */
	public final void setMultiple(boolean bMultiple)
	{
		this.bMultiple = bMultiple;
	}

	/**
	 * @return the bMultiple
	 */
	public final boolean isMultiple()
	{
		// Multiple flag; false until setMultiple is called.
		return bMultiple;
	}

	/**
	 * @param iRefEntityId the iRefEntityId to set
	 */
	public final void setRefEntityId(int iRefEntityId)
	{
		this.iRefEntityId = iRefEntityId;
	}

	/**
	 * @return the iRefEntityId
	 */
	public final int getRefEntityId()
	{
		// Reference entity id; 0 when never set, so a caller cannot tell an unset value from an id
		// of 0.
		return iRefEntityId;
	}
	
    /**
     * @param code
     *            the code to set
     */
    public final void setCode(String code)
    {
        this.code = code;
    }

    /**
     * @return the code
     */
    public final String getCode()
    {
        // Code string; null until setCode is called.
        return code;
    }




}
