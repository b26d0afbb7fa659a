/*
 * Holds one entity's value within a report instance: its numeric and text identifiers, the value,
 * display format, data type, output type, the linked report instance, definition and data instance
 * ids, plus lock-count and modified-by fields. Every member is a plain field with a getter and
 * setter, with no checks or derived values. Values are set and read wherever SuperData objects are
 * passed around.
 */
package com.tordanor.vrs.rg.biz.data;

import com.tordanor.vrs.common.util.SuperData;

/**
 * Adds only stored fields to SuperData. Unset int fields stay 0 and unset String fields stay null,
 * so callers can't tell an unset id from a real 0.
 */
public class ReportEntityInstanceData extends SuperData 
{
    private int iEntityID;
    private String strEntityCode;
    private String strEntityName;
    private int iEntityRowID;
    private String strEntityValue;
    private int iEntityType;
    private String strEntityDisplayFormat;
    private String strEntityDataType;
    private int iReportInstID;
    private int iReportDefnID;
    private int iDataInstanceID;
    private int iKeyEntityFg;
    private int iLockCount;
    private int iModifdByID;
    private String sOutputType; 

    public int getEntityID() {
        return iEntityID;
    }

    public void setEntityID(int iTmpEityID) {
        this.iEntityID = iTmpEityID;
    }

    public int getEntityRowID() {
        return iEntityRowID;
    }

    public void setEntityRowID(int iTmpEntityRowID) {
        this.iEntityRowID = iTmpEntityRowID;
    }

    public int getReportInstID() {
        return iReportInstID;
    }

    public void setReportInstID(int iTmpReportInstID) {
        this.iReportInstID = iTmpReportInstID;
    }

    public int getReportDefnID() {
        return iReportDefnID;
    }

    public void setReportDefnID(int iTmpReportDefnID) {
        this.iReportDefnID = iTmpReportDefnID;
    }

    public int getDataInstanceID() {
        return iDataInstanceID;
    }

    public void setDataInstanceID(int iTmpDataInstanceID) {
        this.iDataInstanceID = iTmpDataInstanceID;
    }

    public int getKeyEntityFg() {
        return iKeyEntityFg;
    }

    public void setKeyEntityFg(int iTempKeyEntityFg) {
        this.iKeyEntityFg = iTempKeyEntityFg;
    }

    public int getILockCount() {
        return iLockCount;
    }

    public void setILockCount(int iLockCount) {
        this.iLockCount = iLockCount;
    }

    public int getIModifdByID() {
        return iModifdByID;
    }

    public void setIModifdByID(int iModifdByID) {
        this.iModifdByID = iModifdByID;
    }

    /**
     * Declared final, unlike the other accessors, so a subclass can't change how the entity value
     * is stored or returned.
     */
    public final String getEntityValue() 
    {
    	return strEntityValue;
    }

    public final void setEntityValue(String strInputEntityValue) 
    {
        strEntityValue = strInputEntityValue;
    }
    
    public String getOutputType()
    {
        return sOutputType;
    }
    
    public void setOutputType(String _outputType)
    {
        sOutputType = _outputType;
    }

	/**
	 * Accessor names don't follow the fields consistently: these two keep the "Str" prefix and the
	 * lock-count and modified-by pair keep "I", while getEntityCode and others drop it. Any
	 * bean-style property mapping follows the method names, so renaming a method renames the
	 * property.
	 */
	public String getStrEntityDisplayFormat() {
		return strEntityDisplayFormat;
	}

	public void setStrEntityDisplayFormat(String strEntityDisplayFormat) {
		this.strEntityDisplayFormat = strEntityDisplayFormat;
	}

	public String getStrEntityDataType() {
		return strEntityDataType;
	}

	public void setStrEntityDataType(String strEntityDataType) {
		this.strEntityDataType = strEntityDataType;
	}

	public String getEntityCode() {
		return strEntityCode;
	}

	public void setEntityCode(String strEntityCode) {
		this.strEntityCode = strEntityCode;
	}

	public String getEntityName() {
		return strEntityName;
	}

	public void setEntityName(String strEntityName) {
		this.strEntityName = strEntityName;
	}

	public int getEntityType() {
		return iEntityType;
	}

	public void setEntityType(int iEntityType) {
		this.iEntityType = iEntityType;
	}
}
