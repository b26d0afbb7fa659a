/*
 * Gathers what one report generation request passes between layers: the destination, report
 * definition and component definition IDs, output format, language and priority strings, integer
 * flags, and references to the entity, instance, XML and table data objects. It has no logic.
 * Every setter stores the value or reference as given and every getter hands the same reference
 * back, so objects placed here are shared with the caller and later changes on either side are
 * seen by both. Start time and priority share one field, and the show-error flag is read through a
 * method named setChkShowError.
 */
package com.tordanor.vrs.rg.biz.data;

import com.tordanor.vrs.common.util.SuperData;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.dgs.biz.data.ViewDataListData;
import com.tordanor.vrs.reportdefinition.biz.data.CompDefnEntityListData;

/**
 * <p>
 * <b> GenerateReportData class holds report detail data.</b>
 * </p>
 * 
 */
public class GenerateReportData extends SuperData {
    /**
     * Fixed serialization version, so the runtime does not compute one from the class shape;
     * changing it makes earlier serialized forms unreadable.
     */
    private static final long serialVersionUID = 1L;
    /**
     * The three IDs start at 0 and stay 0 until a setter runs; nothing here rejects zero or
     * negative values.
     */
    private int iDstID = 0;
    private int iReportDefnID = 0;
    private int iCompDefnID = 0;
    /**
     * The output format, language and priority strings start null, unlike the ID fields, so
     * callers must tell unset from empty themselves.
     */
    private String strLstOutputFormat = null;
    private String strLstOutputLang = null;
    private String strPriority = null;
    /**
     * Integer flags: the javadoc below treats any non-zero show-error value as true and uses 0 or
     * 1 for template-based, but neither setter enforces that range.
     */
    private int iChkShowError;
    private int iChkTemplateBased;
    /**
     * The nested data objects start null, and each pair of accessors is independent, so setting
     * one never fills or clears another.
     */
    private ViewDataListData entityFldValLD;
    private ViewCompListData entityListData;
    private ReportEntityInstanceListData reportEntityLD;
    private ReportInstanceData repInstData;
    private ReportXMLData xmlData;
    private ReportTableInstListData repTableInstLD;
    private int iModifdByID;
    /**
     * A plain count with no bounds check; it is only stored and returned here.
     */
    private int iLockedCount;
    /**
     * Boxed Boolean, false by default, but the setter accepts null, so a caller that unboxes the
     * getter's result can get a NullPointerException.
     */
    private Boolean filterByStatusCompleted = false;
    /**
     * Left null until setCompDefnEntityListData runs; like the other nested objects it is kept by
     * reference, not copied.
     */
    private CompDefnEntityListData compDefnEntityLD = null;

    public CompDefnEntityListData getCompDefnEntityListData() {
        return compDefnEntityLD;
    }

    public void setCompDefnEntityListData(CompDefnEntityListData _compDefnEntityLD) {
        this.compDefnEntityLD = _compDefnEntityLD;
    }

    //default constructor    
    public GenerateReportData() {
    }
    
    //===============Setter getters =========================
    /**
     * Gets the dstID attribute of the GenerateReportData object
     *
     * @return The dstID value
     */
    public int getDstID() {
        return iDstID;
    }

    /**
     * Sets the dstID attribute of the GenerateReportData object
     *
     * @param iTmpDstID The new dstID value
     */
    public void setDstID(int iTmpDstID) {
        this.iDstID = iTmpDstID;
    }

    /**
     * Gets the reportDefnID attribute of the GenerateReportData object
     *
     * @return The reportDefnID value 
     */
    public int getReportDefnID() {
        return iReportDefnID;
    }

    /**
     * Sets the reportDefnID attribute of the GenerateReportData object
     *
     * @param iTmpReportDefnID The new reportDefnID value 
     */
    public void setReportDefnID(int iTmpReportDefnID) {
        this.iReportDefnID = iTmpReportDefnID;
    }

    /**
     * Gets the compDefnID attribute of the GenerateReportData object
     *
     * @return The compDefnID value 
     */
    public int getCompDefnID() {
        return iCompDefnID;
    }

    /**
     * Sets the compDefnID attribute of the GenerateReportData object
     *
     * @param iTmpCompDefnID The new compDefnID value 
     */
    public void setCompDefnID(int iTmpCompDefnID) {
        this.iCompDefnID = iTmpCompDefnID;
    }

    /**
     * Gets the lstOutputFormat attribute of the GenerateReportData object
     *
     * @return The lstOutputFormat value 
     */
    public String getLstOutputFormat() {
        return strLstOutputFormat;
    }

    /**
     * Sets the lstOutputFormat attribute of the GenerateReportData object
     *
     * @param strTmpOutFormat The new lstOutputFormat value 
     */
    public void setLstOutputFormat(String strTmpOutFormat) {
        this.strLstOutputFormat = strTmpOutFormat;
    }

    /**
     * Gets the lstOutputLang attribute of the GenerateReportData object
     *
     * @return The lstOutputLang value    
     */
    public String getLstOutputLang() {
        return strLstOutputLang;
    }

    /**
     * Sets the lstOutputLang attribute of the GenerateReportData object
     *
     * @param strTmpOutLang The new lstOutputLang value 
     */
    public void setLstOutputLang(String strTmpOutLang) {
        this.strLstOutputLang = strTmpOutLang;
    }

    /**
     * Gets the priority attribute of the GenerateReportData object
     *
     * @return The priority value 
     */
    public String getPriority() {
        return strPriority;
    }

    /**
     * Sets the priority attribute of the GenerateReportData object
     *
     * @param strTmpPriority The new priority value 
     */
    public void setPriority(String strTmpPriority) {
        this.strPriority = strTmpPriority;
    }

    /**
     * Gets the startTime attribute of the GenerateReportData object,
     * which is held in the priority value.
     *
     * @return The priority value    
     */
    public String getStartTime() {
        // Because this reads strPriority, setPriority is the only way to change the value returned
        // here, and any priority string set later replaces the start time.
        return strPriority;
    }
    /**
     *Method which returns whether to show error or not.
     * @return Returns an integer. 0 for false and ! 0 for true.
     *
     */
    public int setChkShowError() {
        // This no-argument overload returns the stored flag rather than storing one; it is the
        // only reader of iChkShowError in this class.
        return iChkShowError;
    }

    /** 
     * Method which sets whether to show error or not.
     * @param iChkShowError The flag for the status. 0 for false and ! 0 for true.
     *
     */
    public void setChkShowError(int iChkShowError) {
        this.iChkShowError = iChkShowError;
    }
    /**
     *Method which returns whether the report is of template based or not.
     * @return Returns an integer. 0 for false and 1 for true.
     *
     */
    public int getChkTemplateBased() {
        return iChkTemplateBased;
    }
    /**
     * Method which sets whether the report is of template based or not.
     * @param iChkTemplateBased The flag for the status. 0 for false and 1 for true.
     *
     */
    public void setChkTemplateBased(int iChkTemplateBased) {
        this.iChkTemplateBased = iChkTemplateBased;
    }

    /**
     *Method which returns Entity Value Information in ViewDataListData format.
     * @return Returns the entityFldValLD which is of ViewDataListData type.
     *
     */
    public ViewDataListData getViewDataListData() {
        // Returns entityFldValLD; the list read by getEntityListData is a separate
        // ViewCompListData, and the two are never kept in step here.
        return entityFldValLD;
    }

    /**
     * Method which sets the 'entity value' object.
     * The class stores the entity value objects.
     * @param entityFldValLD The Entity Value object.
     */
    public void setViewDataListData(ViewDataListData entityFldValLD) {
        this.entityFldValLD = entityFldValLD;
    }

    public ViewCompListData getEntityListData() {
        return entityListData;
    }

    public void setEntityListData(ViewCompListData InputEntityListData) {
        this.entityListData = InputEntityListData;
    }

    public ReportEntityInstanceListData getReportEntityLD() {
        return reportEntityLD;
    }

    public void setReportEntityLD(ReportEntityInstanceListData reportEntityLD) {
        // Stores the reference as given; passing null clears it.
        this.reportEntityLD = reportEntityLD;
    }

	/**
	 * public method to get the report instance data from class. this to bind instance 
	 * data for report with entity field value.
	 * 
	 * @return
	 */
	public ReportInstanceData getRepInstData() {
		return repInstData;
	}

	/**
	 * public method to put the report instance data in class. this to bind instance 
	 * data for report with entity field value.
	 * 
	 * @param repInstData
	 */
	public void setRepInstData(ReportInstanceData repInstData) {
		this.repInstData = repInstData;
	}
	/**
	 * Public method to get the generated XML data.
	 * 
	 * @return
	 */
	public ReportXMLData getXmlData() {
		return xmlData;
	}
	/**
	 * Public method to set the generated XML data.
	 * 
	 * @param xmlData
	 */
	public void setXmlData(ReportXMLData xmlData) {
		this.xmlData = xmlData;
	}
	/**
	 * Public method to get the report table instance data.
	 * 
	 * @return
	 */
	public ReportTableInstListData getRepTableInstLD() {
		return repTableInstLD;
	}
	/**
	 * public method to set the report table instance data
	 * This is a list of data with report table.
	 * 
	 * @param repTableInstLD
	 */
	public void setRepTableInstLD(ReportTableInstListData repTableInstLD) {
		this.repTableInstLD = repTableInstLD;
	}

	/**
	 * get the user id to update mod by and mod date-time.
	 * @return
	 */
	public int getModifdByID() {
		return iModifdByID;
	}

	/**
	 * set the user id for update mod by and mod date time
	 * @param iTmpModifdByID
	 */
	public void setModifdByID(int iTmpModifdByID) {
		this.iModifdByID = iTmpModifdByID;
	}

	public int getLockedCount() {
		return iLockedCount;
	}

	public void setLockedCount(int iTmpLockedCount) {
		this.iLockedCount = iTmpLockedCount;
	}
	
	public Boolean getFilterByStatusCompleted() {
		return filterByStatusCompleted;
	}

	public void setFilterByStatusCompleted(Boolean filterByStatusCompleted) {
		// Storing null here is allowed and replaces the default false.
		this.filterByStatusCompleted = filterByStatusCompleted;
	}
}
