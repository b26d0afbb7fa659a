/*
 * Bundles everything about one component definition into a single object: the core definition
 * data, its permission list, its data-source mapping list, its entity list, an overridden result
 * set, widget data, the ID of an earlier definition and four change flags. Nothing here validates
 * or copies. Each setter stores the given reference and each getter returns that same reference,
 * so callers share the held objects and can change them. The four flags start false and change
 * only when a caller sets them, so code that reads them depends on the caller having marked what
 * changed.
 */
package com.tordanor.vrs.reportdefinition.biz.data;

import com.tordanor.vrs.common.util.SuperData;

public class CompDefnInfoListData extends SuperData {

    private static final long serialVersionUID = 1L;
    
    private CompDefnData mCompDefnData;
    
    private GenericPermListData mCompDefnPermList;
    
    private CompDefnDSTMapListData mCompDefnDSTMapLD;
    
    private CompDefnEntityListData mCompDefnEntityLD;
    /**
     * Starts at 0 until setOldCompDefnID is called. It is reached through getOldCompDefnID and
     * setOldCompDefnID, whose names differ from the field's name.
     */
    private int OldComponentDefnID = 0;
    /*
     * Flags telling which parts of the component definition were modified.
     */
    private boolean propertyChanged;
    private boolean structureChanged;
    private boolean containerChanged;
    private boolean dataSettingsChanged;
    
    // Overridden result set
    private CompOverrdRstData mCompOverrdRstData;
    
    /**
     * Reached through getWidgetModXML and setWidgetModXML, which drop the M prefix that the other
     * accessors keep.
     */
    private WidgetData mWidgetModXML;
    
    /**
     * Leaves every reference null, the old ID at 0 and every flag false, so callers must fill in
     * the parts they need through the setters.
     */
    public CompDefnInfoListData ()
    {
    }

    /**
     * @return Returns the mCompDefnData.
     */
    public CompDefnData getMCompDefnData() {
        return mCompDefnData;
    }
    /**
     * @param newMCompDefnData The mCompDefnData to set.
     */
    public void setMCompDefnData(CompDefnData newMCompDefnData) {
        this.mCompDefnData = newMCompDefnData;
    }
    /**
     * @return Returns the mCompDefnPermList.
     */
    public GenericPermListData getMCompDefnPermList() {
        return mCompDefnPermList;
    }
    /**
     * @param newMCompDefnPermList The mCompDefnPermList to set.
     */
    public void setMCompDefnPermList(GenericPermListData newMCompDefnPermList) {
        this.mCompDefnPermList = newMCompDefnPermList;
    }

	public CompOverrdRstData getMCompOverrdRstData() {
		return mCompOverrdRstData;
	}

	public void setMCompOverrdRstData(CompOverrdRstData newMCompOverrdRstData) {
		this.mCompOverrdRstData = newMCompOverrdRstData;
	}

	/**
	 * @return Returns the mCompDefnDSTMapLD.
	 */
	public CompDefnDSTMapListData getMCompDefnDSTMapLD() {
		return mCompDefnDSTMapLD;
	}

	/**
	 * @param newMCompDefnDSTMapLD The mCompDefnDSTMapLD to set.
	 */
	public void setMCompDefnDSTMapLD(CompDefnDSTMapListData newMCompDefnDSTMapLD) {
		this.mCompDefnDSTMapLD = newMCompDefnDSTMapLD;
	}

	public WidgetData getWidgetModXML() {
		return mWidgetModXML;
	}

	public void setWidgetModXML(WidgetData newMWidgetModXML) {
		this.mWidgetModXML = newMWidgetModXML;
	}
	
	/**
	 * @return Returns the OldCompDefnID.
	 */
	public int getOldCompDefnID() {
		return OldComponentDefnID;
	}
	/**
	 * @param iCompDefnID The OldCompDefnID to set.
	 */
	public void setOldCompDefnID(int iCompDefnID)
	{
		OldComponentDefnID = iCompDefnID;
	}

	/**
	 * @return the mCompDefnEntityLD
	 */
	public CompDefnEntityListData getMCompDefnEntityLD() {
		return mCompDefnEntityLD;
	}

	/**
	 * @param newMCompDefnEntityLD the mCompDefnEntityLD to set
	 */
	public void setMCompDefnEntityLD(CompDefnEntityListData newMCompDefnEntityLD) {
		this.mCompDefnEntityLD = newMCompDefnEntityLD;
	}
	
    /**
     * Each flag is independent: setting one never touches the others, so a change that spans
     * several parts must set each matching flag.
     */
    public boolean isPropertyChanged() {
        return propertyChanged;
    }

    public void setPropertyChanged(boolean propertyChanged) {
        this.propertyChanged = propertyChanged;
    }
    
    public boolean isStructureChanged() {
        return structureChanged;
    }

    public void setStructureChanged(boolean structureChanged) {
        this.structureChanged = structureChanged;
    }

    public boolean isContainerChanged() {
        return containerChanged;
    }

    public void setContainerChanged(boolean containerChanged) {
        this.containerChanged = containerChanged;
    }

    public boolean isDataSettingsChanged() {
        return dataSettingsChanged;
    }

    public void setDataSettingsChanged(boolean dataSettingsChanged) {
        this.dataSettingsChanged = dataSettingsChanged;
    }

}
