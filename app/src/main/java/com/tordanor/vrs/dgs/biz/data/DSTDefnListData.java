/*
 * Carries the full definition of a data source type as a mutable bean. It holds identity,
 * processing class names, language, notes and instructions, production days, sign-off and snapshot
 * settings, the output RST and preview settings, plus nested list objects for input RSTs,
 * entities, roles, permissions, filters, sorting and validation. Several references are held in
 * more than one form (numeric ID, name and code) for the output RST, the sign-off role and the
 * default DST. Nothing here keeps those forms in step, so whoever fills the object must set each
 * form it needs. No getter or setter checks or converts a value.
 */
package com.tordanor.vrs.dgs.biz.data;

import com.tordanor.vrs.common.util.SuperData;
import com.tordanor.vrs.common.util.ViewCompListData;

public class DSTDefnListData extends SuperData{
    /**
     * Used only by Java serialization, which then takes this fixed version instead of computing
     * one from the class structure.
     */
    private static final long serialVersionUID = 1L;
    private String strDataAvailFormula;
    private String strDSTName;
    private String strDSTCode;
    private String strJavaProcessingClass;
    private String strESProcessingClass;
    private String strLanguage;
    private String strCommentaryEditorProfile ;
    private String strNotes;
    private String strInstructions;
    private String strOutputRSTName;
    private String strRelTag;
    private String strSignOffRoleName;
    /**
     * The list-data fields start null, and their getters return the same object that was set, so a
     * caller who edits a returned list also changes this definition.
     */
    private ViewCompListData addEntityLD;
    private ViewCompListData dataPermLD;
    private ViewCompListData entityLD;
    private DSTFilterInfoListData filterCriteriaLD;
    /**
     * The int settings default to 0 and are stored exactly as given; no range or allowed set of
     * values is enforced here.
     */
    private int iDataSourceType;
    private int iDSTId;
    private int iInputEquiOutput;
    private InputRSTListData inputRSTLD; //The list of input RSTs
    private int iOutputRSTId;
    /**
     * Together with strDefaultDSTName and strDefaultDSTCode this names the default DST in three
     * forms, each set by its own setter.
     */
    private int iDefaultDstId;
    private String strDefaultDSTName;
    private String strProductionDays;
    private int iSignOffReqd;
    private int iSignOffRoleId;
    private int iSnapshotReqd;
    private EntityValueListData primaryEntityLD;
    private ViewCompListData roleLD;
    private int generateTaskFg;
    /**
     * As a primitive boolean it reads false unless setDeleteOriginalDST(true) is called; its
     * getter uses the get prefix rather than is.
     */
    private boolean bDeleteOriginalDST;

    /* Codes corresponding to the RST, role etc. */
    private String strOutputRSTCode;
    /**
     * Each code sits beside a numeric ID field, and setting one leaves the other untouched.
     */
    private String strSignOffRoleCode;
    private String strPreviewReportCode;
    private String strPreviewComponentCode;
    private String strDefaultDSTCode;

    private DSTSortInfoListData dstSortInfoLD;

    /* This is the primary key of report that will be used for preview */
    private int iPreviewReportId =0;
    /* This is the primary key of component that will be used for generating
       the preview. */
    private int iPreviewComponentId=0;
    /**
     * The preview report and component each have an ID and a code plus this shared title, but no
     * name field, unlike the output RST and sign-off role.
     */
    private String strPreviewTitle;

    private DSTValidationCriteriaListData validationCriteria;

    public String getPreviewTitle() {
		// Accessors without final, such as this pair, can be overridden in a subclass, while the
		// final ones cannot.
		return strPreviewTitle;
	}

	public void setPreviewTitle(String strPreviewTitle) {
		this.strPreviewTitle = strPreviewTitle;
	}


	public ViewCompListData getAddEntityLD() {
		return addEntityLD;
	}

	/**
     * Returns the DataAvailFormula value
     *
     * @return Returns the DataAvailFormula value
     */
    public final String getDataAvailFormula() {
        // The formula is kept as text; nothing in this class evaluates it.
        return strDataAvailFormula;
    }

    public ViewCompListData getDataPermLD() {
        return dataPermLD;
    }

    /**
     * Returns the DataSourceType value
     *
     * @return Returns the DataSourceType value
     */
     public final int getDataSourceType() {
         // Returns the raw int stored by setDataSourceType; no mapping to named types happens
         // here.
         return iDataSourceType;
     }

    /**
     * Returns the DSTId value
     *
     * @return Returns the DSTId value
     */
    public final int getDSTId() {
        return iDSTId;
    }

    /**
     * Returns the Default DST ID value
     *
     * @return Returns the Default DST ID value
     */
    public final int getDefaultDstId() {
        return iDefaultDstId;
    }


    /**
     * Returns the DSTName value
     *
     * @return Returns the DSTName value
     */
    public final String getDSTName() {
        return strDSTName;
    }

    /**
     * Returns the defaultDSTName value
     *
     * @return Returns the defaultDSTName value
     */
    public final String getDefaultDSTName() {
        return strDefaultDSTName;
    }
    
    /**
     * Returns the DSTCode value
     *
     * @return Returns the DSTCode value
     */
    public final String getDSTCode() {
        return strDSTCode;
    }



    public ViewCompListData getEntityLD() {
        return entityLD;
    }
    
    public DSTFilterInfoListData getFilterCriteriaLD() {
		return filterCriteriaLD;
	}

    /**
     * Returns the InputEquiOutput value
     *
     * @return Returns the InputEquiOutput value
     */
    public final int getInputEquiOutput() {
        return iInputEquiOutput;
    }

    public InputRSTListData getInputRSTLD() {
        return inputRSTLD;
    }

    /**
     * Returns the JavaProcessingClass value
     *
     * @return Returns the JavaProcessingClass value
     */
    public final String getJavaProcessingClass() {
        // Returns the class name as text only; nothing here loads or checks that the class exists.
        return strJavaProcessingClass;
    }

    /**
     * Returns the ESProcessingClass value
     *
     * @return Returns the ESProcessingClass value
     */
    public final String getESProcessingClass() {
    	return strESProcessingClass;
    }    

    /**
     * Returns the Language value
     *
     * @return Returns the Language value
     */
    public final String getLanguage() {
        return strLanguage;
    }

    /**
     * Returns Commentary Editor Profile value
     * @return Returns the Commentary Editor Profile value
     */
    public String getStrCommentaryEditorProfile() {
		// The accessor keeps the str prefix, so JavaBeans introspection sees the property as
		// strCommentaryEditorProfile rather than commentaryEditorProfile.
		return strCommentaryEditorProfile;
	}

    /**
     * Sets the Commentary Editor Profile value
     * @param strCommentaryEditorProfile  The value to set.
     */
    public void setStrCommentaryEditorProfile(String strCommentaryEditorProfile) {
		this.strCommentaryEditorProfile = strCommentaryEditorProfile;
	}


    /**
     * Returns the Notes value
     *
     * @return Returns the Notes value
     */
    public final String getNotes() {
        return strNotes;
    }

    /**
     * Returns the Instructions value
     *
     * @return Returns the Instructions value
     */
    public final String getInstructions() {
        return strInstructions;
    }

    /**
     * Returns the OutputRST value
     *
     * @return Returns the OutputRST value
     */
    public final int getOutputRSTId() {
        return iOutputRSTId;
    }

    /**
     * Returns the OutputRSTName value
     *
     * @return Returns the OutputRSTName value
     */
    public final String getOutputRSTName() {
        return strOutputRSTName;
    }

    public EntityValueListData getPrimaryEntityLD() {
        // Unlike the other entity lists, which are ViewCompListData, the primary entity list is an
        // EntityValueListData.
        return primaryEntityLD;
    }

    /**
     * Returns all the production days for this DS Type value
     *
     * @return Returns the Production days value
     */
    public final String getProductionDays() {
        // Stored as one unparsed string; this class does not split it into individual days.
        return strProductionDays;
    }

    /**
     * Returns the RelTag value
     *
     * @return Returns the RelTag value
     */
    public final String getRelTag() {
        return strRelTag;
    }

    public ViewCompListData getRoleLD() {
        return roleLD;
    }

    /**
     * Returns the SignOffReqd value
     *
     * @return Returns the SignOffReqd value
     */
    public final int getSignOffReqd() {
        return iSignOffReqd;
    }

    /**
     * Returns the SignOffRoleId value
     *
     * @return Returns the SignOffRoleId value
     */
    public final int getSignOffRoleId() {
        return iSignOffRoleId;
    }

    /**
     * Returns the SignOffRoleName value
     *
     * @return Returns the SignOffRoleName value
     */
    public final String getSignOffRoleName() {
        return strSignOffRoleName;
    }

    /**
     * Returns the SnapshotReqd value
     *
     * @return Returns the SnapshotReqd value
     */
    public final int getSnapshotReqd() {
        return iSnapshotReqd;
    }

    /**
     * Returns the Generate Task value
     *
     * @return Returns the Generate Task value
     */
    public final int getGenerateTask() {
        // Getter and setter use the name generateTask while the field is generateTaskFg, so
        // introspection exposes the property as generateTask.
        return generateTaskFg;
    }
    
    public void setAddEntityLD(ViewCompListData addEntityLD) {
		this.addEntityLD = addEntityLD;
	}

  /**
     * Sets the DataAvailFormula value
     *
     * @param strDataAvailFormula  The value to set.
     */
    public final void setDataAvailFormula(String strDataAvailFormula) {
        this.strDataAvailFormula = strDataAvailFormula;
    }

    public void setDataPermLD(ViewCompListData dataPermLD) {
        this.dataPermLD = dataPermLD;
    }

    /**
     * Sets the DataSourceType value
     *
     * @param iDataSourceType  The value to set.
     */
     public final void setDataSourceType(int iDataSourceType) {
         this.iDataSourceType = iDataSourceType;
     }

    /**
     * Sets the DSTId value
     *
     * @param iDSTId  The value to set.
     */
    public final void setDSTId(int iDSTId) {
        this.iDSTId = iDSTId;
    }

    /**
     * Sets the DefaultDstId value
     *
     * @param iDstId  The value to set.
     */
    public final void setDefaultDstId(int iDstId) {
        this.iDefaultDstId = iDstId;
    }


    /**
     * Sets the DSTName value
     *
     * @param strDSTName  The value to set.
     */
    public final void setDSTName(String strDSTName) {
        this.strDSTName = strDSTName;
    }
    
    /**
     * Sets the DSTCode value
     *
     * @param strDSTCode  The value to set.
     */
    public final void setDSTCode(String strDSTCode) {
        this.strDSTCode = strDSTCode;
    }



    public void setEntityLD(ViewCompListData entityLD) {
        this.entityLD = entityLD;
    }
    
    public void setFilterCriteriaLD(DSTFilterInfoListData filterLD) {
		// The argument is stored by reference, so later edits the caller makes to filterLD are
		// seen through getFilterCriteriaLD.
		this.filterCriteriaLD = filterLD;
	}

    /**
     * Sets the InputEquiOutput value
     *
     * @param iInputEquiOutput  The value to set.
     */
    public final void setInputEquiOutput(int iInputEquiOutput) {
        this.iInputEquiOutput = iInputEquiOutput;
    }

    public void setInputRSTLD(InputRSTListData inputRSTLD) {
        // Stores the reference as given; passing null clears the input RST list held here.
        this.inputRSTLD = inputRSTLD;
    }

    /**
     * Sets the JavaProcessingClass value
     *
     * @param strJavaProcessingClass  The value to set.
     */
    public final void setJavaProcessingClass(String strJavaProcessingClass) {
        this.strJavaProcessingClass = strJavaProcessingClass;
    }

    /**
     * Sets the ESProcessingClass value
     *
     * @param strESProcessingClass  The value to set.
     */
    public final void setESProcessingClass(String strESProcessingClass) {
        this.strESProcessingClass = strESProcessingClass;
    }    

    /**
     * Sets the Language value
     *
     * @param strLanguage  The value to set.
     */
    public final void setLanguage(String strLanguage) {
        this.strLanguage = strLanguage;
    }  
    
    /**
     * Sets the Notes value
     *
     * @param strNotes  The value to set.
     */
    public final void setNotes(String strNotes) {
        this.strNotes = strNotes;
    }

    /**
     * Sets the Instructions value
     *
     * @param strInstructions  The value to set.
     */
    public final void setInstructions(String strInstructions) {
        this.strInstructions = strInstructions;
    }

    /**
     * Sets the OutputRSTId value
     *
     * @param iOutputRSTId  The value to set.
     */
    public final void setOutputRSTId(int iOutputRSTId) {
        this.iOutputRSTId = iOutputRSTId;
    }

    /**
     * Sets the OutputRSTName value
     *
     * @param strOutputRSTName  The value to set.
     */
    public final void setOutputRSTName(String strOutputRSTName) {
        this.strOutputRSTName = strOutputRSTName;
    }

    /**
     * Sets the DefaultDSTName value
     *
     * @param strDefaultDSTName  The value to set.
     */
    public final void setDefaultDSTName(String strDefaultDSTName) {
        this.strDefaultDSTName = strDefaultDSTName;
    }

    public void setPrimaryEntityLD(EntityValueListData primaryEntityLD) {
        this.primaryEntityLD = primaryEntityLD;
    }

    /**
     * Sets the ProductionDays value
     *
     * @param strProductionDays  The value to set.
     */
    public final void setProductionDays(String strProductionDays) {
        this.strProductionDays = strProductionDays;
    }

    /**
     * Sets the RelTag value
     *
     * @param strRelTag  The value to set.
     */
    public final void setRelTag(String strRelTag) {
        this.strRelTag = strRelTag;
    }

    public void setRoleLD(ViewCompListData roleLD) {
        this.roleLD = roleLD;
    }

    /**
     * Sets the SignOffReqd value
     *
     * @param iSignOffReqd  The value to set.
     */
    public final void setSignOffReqd(int iSignOffReqd) {
        this.iSignOffReqd = iSignOffReqd;
    }

    /**
     * Sets the SignOffRoleId value
     *
     * @param iSignOffRoleId  The value to set.
     */
    public final void setSignOffRoleId(int iSignOffRoleId) {
        this.iSignOffRoleId = iSignOffRoleId;
    }

    /**
     * Sets the SignOffRoleName value
     *
     * @param strSignOffRoleName  The value to set.
     */
    public final void setSignOffRoleName(String strSignOffRoleName) {
        this.strSignOffRoleName = strSignOffRoleName;
    }

    /**
     * Sets the SnapshotReqd value
     *
     * @param iSnapshotReqd  The value to set.
     */
    public final void setSnapshotReqd(int iSnapshotReqd) {
        this.iSnapshotReqd = iSnapshotReqd;
    }

    /**
     * Sets the Generate Task value
     *
     * @param iGenerateTaskFg  The value to set.
     */
    public final void setGenerateTask(int iGenerateTaskFg) {
        this.generateTaskFg = iGenerateTaskFg;
    }

    public DSTSortInfoListData getDstSortInfoLD() {
		return dstSortInfoLD;
	}

	public void setDstSortInfoLD(DSTSortInfoListData _dstSortInfoLD) {
		// Stores the argument as given; passing null clears the sort settings held here.
		dstSortInfoLD = _dstSortInfoLD;
	}

	public int getPreviewComponentId() {
		// Returns 0 until a preview component ID is set, because the field is initialized to 0.
		return iPreviewComponentId;
	}

	public void setPreviewComponentId(int previewComponentId) {
		iPreviewComponentId = previewComponentId;
	}

	public int getPreviewReportId() {
		// Returns 0 until a preview report ID is set; it does not change when setPreviewReportCode
		// is called.
		return iPreviewReportId;
	}

	public void setPreviewReportId(int previewReportId) {
		iPreviewReportId = previewReportId;
	}

	public DSTValidationCriteriaListData getValidationCriteria() {
		return validationCriteria;
	}

	public void setValidationCriteria(
			DSTValidationCriteriaListData newValidationCriteria) {
		// The new criteria object replaces the old reference entirely; nothing is merged.
		validationCriteria = newValidationCriteria;
	}

	public void setDeleteOriginalDST(boolean deleteOriginalDST) {
		// Only stores the flag; this class takes no action on any DST when it changes.
		bDeleteOriginalDST = deleteOriginalDST;
	}

	public boolean getDeleteOriginalDST() {
		return bDeleteOriginalDST;
	}

	/**
	 * Sets the output rst code
	 * @param outputRSTCode
	 */
	public void setOutputRSTCode(String outputRSTCode) {
		// Does not touch iOutputRSTId or strOutputRSTName, so a new code can disagree with the
		// stored ID until those are set too.
		strOutputRSTCode = outputRSTCode;
	}

	/**
	 * Gets the output rst code
	 * @return the output rst code
	 */
	public String getOutputRSTCode() {
		return strOutputRSTCode;
	}

	/**
	 * Sets the sign off role code
	 * @param signOffRoleCode
	 */
	public void setSignOffRoleCode(String signOffRoleCode) {
		// Leaves iSignOffRoleId and strSignOffRoleName as they were; all three must be set to
		// describe the same role.
		strSignOffRoleCode = signOffRoleCode;
	}

	/**
	 * Gets the sign off role code
	 * @return the sign off role code
	 */
	public String getSignOffRoleCode() {
		return strSignOffRoleCode;
	}

	public void setPreviewReportCode(String previewReportCode) {
		this.strPreviewReportCode = previewReportCode;
	}

	public String getPreviewReportCode() {
		return strPreviewReportCode;
	}

	public void setPreviewComponentCode(String previewComponentCode) {
		this.strPreviewComponentCode = previewComponentCode;
	}

	public String getPreviewComponentCode() {
		return strPreviewComponentCode;
	}

	public void setDefaultDSTCode(String defaultDSTCode) {
		// Independent of iDefaultDstId and strDefaultDSTName, which must be set separately to
		// match this code.
		this.strDefaultDSTCode = defaultDSTCode;
	}

	public String getDefaultDSTCode() {
		return strDefaultDSTCode;
	}
}
