/*
 * Describes one field of an RST, with its ids, sequence number, names, display format, data type,
 * entity and several flags. A stored column name that begins with '=', directly or after one or
 * two spaces, marks a formula column, and that test drives both derived values. getColumnName
 * returns a cleaned form of the preferred name for formula columns and the stored name otherwise.
 * getColumnFormula returns the formula text only for formula columns. getSystemColumnName always
 * gives the stored name. Both derived methods need the column name to be set before they are
 * called.
 */
package com.tordanor.vrs.dgs.biz.data;

import com.tordanor.vrs.common.util.SuperData;

/**
 * The data structure for a Field of an RST.
 * 
 */
public class DefineFieldsRSTData extends SuperData
{

	/**
	 * The reference flag.
	 */
	private boolean bRefFlag;

	/**
	 * The Hidden Flag
	 */
	private int iHideFlag;

	/**
	 * The flag to identify the changes to be done.
	 */
	private int iIsChanged;

	/**
	 * The RST Field ID.
	 */
	private int iRSTFieldID;

	/**
	 * The RST id to which this fields belongs
	 */
	private int iRSTID;

	/**
	 * The Sequence No of the Field.
	 */
	private int iSequenceNo;

	/**
	 * The Column Name.
	 */
	private String strColumnName;

	/**
	 * The Display Format of the Field.
	 */
	private String strDisplayFormat;

	/**
	 * The Field Datatype
	 */
	private String strFieldDatatype;

	/**
	 * Entity Id
	 */
	private int entityId;

	/**
	 * Entity Code
	 */
	private String entityCode;

	/**
	 * The Preferred Column Name.
	 */
	private String strPreferredName;

	/**
	 * Reference Flag for the Field
	 */
	private boolean bCompRefFlag;
	
	/**
     * Rule Override Reference Flag for the Field
     */
    private boolean obRuleOverrideRefFlag;
	/**
	 * This method is to get the Column Name.
	 * 
	 * @return <code>String</code> : The Column Name.
	 */
	public final String getColumnName()
	{
		// The result starts empty and grows one character at a time, so a preferred name made only
		// of dropped characters yields an empty string.
		String tempColumName = "";
		//build the name from the preferred name in case of formula column
		if(doesColumnContainFormula()){
		// Formula columns are named from the preferred name, which must be set; a null preferred
		// name here throws NullPointerException.
		String strName = this.strPreferredName;
		int charN = 0;
		// Builds the result by string concatenation in a loop, so each kept character creates a
		// new string.
		for (int i = 0; i < strName.length(); i++)
		{
			charN = strName.charAt(i);
			// Characters whose codes fall in these ranges are dropped, apart from code 32, which
			// becomes an underscore. Every other character, including any above 127, is copied as
			// is. For example, a preferred name "Net Sales" gives "Net_Sales".
			if ((charN >= 33 && charN <= 47) || (charN >= 58 && charN <= 64)
					|| (charN >= 91 && charN <= 94) || (charN == 96) || charN == 32
					|| (charN >= 123 && charN <= 127))
			{
				//ignore special character but replace space by underscore
				if(charN == 32){
					// Consecutive spaces each add their own underscore, so two spaces give two
					// underscores.
					tempColumName = tempColumName + "_";	
				}
			}
			else
			{
				tempColumName = tempColumName + strName.charAt(i);
			}
		}
		return tempColumName;
		}else{
			// Non-formula columns return the stored name unchanged, with no character filtering
			// and no use of the preferred name.
			return strColumnName;//return the system column name for other columns
		}
	}
	
	/**
     * This method is to get the Column Name (System)
     * 
     * @return :The Column Name(System)
     */
    public final String getSystemColumnName()
    {
        // Unlike getColumnName, this always returns the stored name, even for formula columns, so
        // formula text is visible here.
        return this.strColumnName;
    }

	/**
	 * This method is to get the Display Format of the Field.
	 * 
	 * @return <code>String</code> : The Display Format of the Field.
	 */
	public final String getDisplayFormat()
	{
		return this.strDisplayFormat;
	}

	/**
	 * @return strFieldDatatype : <code>String</code>.
	 */
	public final String getFieldDatatype()
	{
		return this.strFieldDatatype;
	}

	/**
	 * @return entityId : <code>int</code>.
	 */
	public int getEntityId()
	{
		return entityId;
	}

	/**
	 * @return entityCode : <code>String</code>.
	 */
	public String getEntityCode()
	{
		return entityCode;
	}

	/**
	 * @return iHideFlag : <code>int</code>.
	 */
	public final int getHideFlag()
	{
		return this.iHideFlag;
	}

	/**
	 * @return iIsChanged : <code>int</code>
	 */
	public final int getIsChanged()
	{
		return this.iIsChanged;
	}

	/**
	 * This method is to get the Preferred Column Name.
	 * 
	 * @return <code>String</code> : The Preferred Column Name.
	 */
	public final String getPreferredName()
	{
		return this.strPreferredName;
	}

	/**
	 * This method is to get the Reference Flag of the Field.
	 * 
	 * @return boolean The Reference Flag of the Field.
	 */
	public final boolean getRefFlag()
	{
		return this.bRefFlag;
	}

	/**
	 * This method is to get the RSTFieldID.
	 * 
	 * @return <code>int</code> : The RSTFieldID.
	 */
	public final int getRSTFieldID()
	{
		return iRSTFieldID;
	}

	/**
	 * This method is to get the RSTID.
	 * 
	 * @return <code>int</code> : The RSTID.
	 */
	public final int getRSTID()
	{
		return iRSTID;
	}

	/**
	 * This method is to get the Sequence No of the Field.
	 * 
	 * @return <code>int</code> : The Sequence No of the Field.
	 */
	public final int getSequenceNo()
	{
		return this.iSequenceNo;
	}

	/**
	 * This method is to set the Column Name.
	 * 
	 * @param strColumnName
	 *            <code>String</code> : The Column Name to set.
	 */
	public final void setColumnName(String strColumnName)
	{
		this.strColumnName = strColumnName;
	}

	/**
	 * This method is to set the Display Format of the Field.
	 * 
	 * @param strDisplayFormat
	 *            <code>String</code> : The Display Format of the Field.
	 */
	public final void setDisplayFormat(String strDisplayFormat)
	{
		this.strDisplayFormat = strDisplayFormat;
	}

	/**
	 * @param strFieldDatatype
	 *            . The String to set.
	 */
	public final void setFieldDatatype(String strFieldDatatype)
	{
		this.strFieldDatatype = strFieldDatatype;
	}

	/**
	 * @param entityId. The int to set.
	 */
	public void setEntityId(int entityId)
	{
		this.entityId = entityId;
	}

	/**
	 * @param entityCode. The String to set.
	 */
	public void setEntityCode(String entityCode)
	{
		this.entityCode = entityCode;
	}

	/**
	 * @param iHideFlag
	 *            . The int to set.
	 */
	public final void setHideFlag(int iHideFlag)
	{
		this.iHideFlag = iHideFlag;
	}

	/**
	 * @param iIsChanged
	 *            . The int to set.
	 */
	public final void setIsChanged(int iIsChanged)
	{
		this.iIsChanged = iIsChanged;
	}

	/**
	 * This method is to set the Preferred Column Name.
	 * 
	 * @param strPreferredName
	 *            <code>String</code> : The Preferred Column Name.
	 */
	public final void setPreferredName(String strPreferredName)
	{
		this.strPreferredName = strPreferredName;
	}

	/**
	 * This method is to set the Reference Flag of the Field.
	 * 
	 * @param bRefFlag
	 *            <code>boolean</code> : The Reference Flag of the Field.
	 */
	public final void setRefFlag(boolean bRefFlag)
	{
		this.bRefFlag = bRefFlag;
	}

	/**
	 * This method is to set the RSTFieldID.
	 * 
	 * @param iRSTFieldID
	 *            <code>int</code> : The RSTFieldID.
	 */
	public final void setRSTFieldID(int iRSTFieldID)
	{
		this.iRSTFieldID = iRSTFieldID;
	}

	/**
	 * This method is to set the RSTID.
	 * 
	 * @param iRSTID
	 *            <code>int</code> : The RSTID.
	 */
	public final void setRSTID(int iRSTID)
	{
		this.iRSTID = iRSTID;
	}

	/**
	 * This method is to set the Sequence No of the Field.
	 * 
	 * @param iSequenceNo
	 *            <code>int</code> : The Sequence No of the Field.
	 */
	public final void setSequenceNo(int iSequenceNo)
	{
		this.iSequenceNo = iSequenceNo;
	}

	/**
	 * This method is to get the Reference Flag of the Field.
	 * 
	 * @return boolean The Reference Flag of the Field.
	 */
	public final boolean getCompRefFlag()
	{
		return this.bCompRefFlag;
	}

	/**
	 * This method is to set the Reference Flag of the Field.
	 * 
	 * @param bCompRefFlag
	 *            <code>boolean</code> : The Reference Flag of the Field.
	 */
	public final void setCompRefFlag(boolean bCompRefFlag)
	{
		this.bCompRefFlag = bCompRefFlag;
	}

	/**
	 * The flag is only stored and read here and takes no part in the column-name or formula logic;
	 * it is false until set.
	 */
	public boolean getObRuleOverrideRefFlag()
    {
        return this.obRuleOverrideRefFlag;
    }

    public void setObRuleOverrideRefFlag(boolean obRuleOverrideRefFlag)
    {
        this.obRuleOverrideRefFlag = obRuleOverrideRefFlag;
    }

    /**
	 * Check whether the given column name contains formula
	 * @return doesItContainFormula
	 */
	public boolean doesColumnContainFormula(){		
		// True only when the stored column name starts with '=' directly or after exactly one or
		// two spaces; three or more leading spaces give false. The column name must be non-null,
		// or startsWith throws NullPointerException. The conditional expression yields the same
		// value as the boolean test itself.
		return 
		(	
				this.strColumnName.startsWith("=")
				|| 
				this.strColumnName.startsWith(" =")
				|| 
				this.strColumnName.startsWith("  =")
		)
				? true : false;
	}
	
	/**
	 * For non-formula columns the result is an empty string. For formula columns it is the stored
	 * name, either whole or without its leading spaces and equals sign, depending on the flag.
	 */
	public final String getColumnFormula(boolean isForCalculationOnly){
		String calcString ="";
		if(this.doesColumnContainFormula())
		{
			calcString = this.strColumnName;
			if(isForCalculationOnly)
			{//if calculation only then remove up to and including the equals sign
				// Drops any leading spaces and the equals sign: "=A+B" and " =A+B" both become "A+B".
				calcString = calcString.substring(calcString.indexOf("=") + 1, calcString.length());				
			}
		}
		return calcString;
	}
}
