/*
 * Holds the per-component values of a view: id, name, code, selection and permission state, a
 * change marker, flags, a hash value, a release tag name, a general string and a type, each
 * exposed through a plain getter and setter. No setter checks its input, so any value, including
 * null strings and negative numbers, is stored as given.
 */
package com.tordanor.vrs.common.util;

public class ViewCompData extends SuperData {
    /**
     * Fixed so objects serialized before a change to this class can still be read afterwards.
     */
    private static final long serialVersionUID = -3182207370069651327L;

    private int iCompId;
    private String strCompName;
    private boolean bSelected;
    private int iPermission;
    /**
     * An int rather than a boolean, so it can hold values other than 0 and 1.
     */
    private int iIsChanged;
    private boolean ignoreRowLevelSecurity = false;
    private boolean generalFlag = false;
    private boolean generalFlag2 = false;
    private String strCompCode;

    /**
     * Any long is stored; nothing here computes it from the other fields.
     */
    private long lHashValue;
    private String releaseTagName;
    private String general1;

    private int iType;

    public ViewCompData() {
    }

    /**
     * Sets only the id; strings stay null, numbers 0 and flags false.
     */
    public ViewCompData(int iCompId) {
        this.iCompId = iCompId;
    }

    public int getCompId() {
        return iCompId;
    }

    public void setCompId(int iInputCompId) {
        iCompId = iInputCompId;
    }

    public String getCompName() {
        return strCompName;
    }

    public void setCompName(String strInputCompName) {
        strCompName = strInputCompName;
    }


    public String getCompCode() {
        return strCompCode;
    }

    public void setCompCode(String strInputCompCode) {
        strCompCode = strInputCompCode;
    }


    /**
     * Returns the selection flag stored by setSelect.
     */
    public boolean getSelect() {
        return bSelected;
    }

    public void setSelect(boolean bInputSelected) {
        bSelected = bInputSelected;
    }

    public int getPermission() {
        return iPermission;
    }

    public void setPermission(int iInputPermission) {
        iPermission = iInputPermission;
    }

    public int getIsChanged() {
        return iIsChanged;
    }

    public void setIsChanged(int iIsChanged) {
        this.iIsChanged = iIsChanged;
    }

    public boolean getIgnoreRowLevelSecurity() {
        return ignoreRowLevelSecurity;
    }

    public void setIgnoreRowLevelSecurity(boolean ignoreRowLevelSecurity) {
        this.ignoreRowLevelSecurity = ignoreRowLevelSecurity;
    }

    public boolean getGeneralFlag() {
        return generalFlag;
    }

    public void setGeneralFlag(boolean flag) {
        this.generalFlag = flag;
    }
	public long getHashValue() {
		return lHashValue;
	}
	public void setHashValue(long hashValue) {
		lHashValue = hashValue;
	}

	public boolean getGeneralFlag2() {
		return generalFlag2;
	}

	public void setGeneralFlag2(boolean generalFlag2) {
		this.generalFlag2 = generalFlag2;
	}

	public String getReleaseTagName() {
		return releaseTagName;
	}

	public void setReleaseTagName(String strReleaseTagName) {
		this.releaseTagName = strReleaseTagName;
	}

	public String getGeneral1() {
		return general1;
	}

	public void setGeneral1(String strGeneral1) {
		this.general1 = strGeneral1;
	}

	public int getType() {
		return iType;
	}

	public void setType(int iType) {
		this.iType = iType;
	}
}
