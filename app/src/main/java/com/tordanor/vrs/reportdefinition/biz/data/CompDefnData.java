/*
 * Carries one component definition's identifying, style, data-source and bookkeeping values
 * between other layers as a set of independent properties. Each setter stores its argument
 * unchanged and each getter returns it, with no validation and no cross-field logic, so nothing
 * here keeps one field in step with another. Int fields start at 0 and String fields at null until
 * set, so a returned 0 cannot be told apart from a value that was never assigned.
 */
package com.tordanor.vrs.reportdefinition.biz.data;

import com.tordanor.vrs.common.util.SuperData;

import java.io.Serializable;

public class CompDefnData extends SuperData implements Serializable{
    /**
     * strCompDefnID is held as a String while iOldCompDefnId, iStyleDefnID, iAssocDstID and
     * iUnderlyingCompId are ints, so callers comparing or copying IDs across these fields must
     * convert between the two forms.
     */
    private String strCompDefnID;
    private String strCompDefnName;
    private String strCompDefnCode;
    private String strCompDefnNotes;
    private String strCompDefnRelTag;
    private String strModuleID;
    private String strLanguage;
    private String strStyleName;
    private String strUnderLyingStyleName ;
    private String strAssociatedDSTName;
    private String strTemplateDataTag ;
    
    /**
     * componentDisconnectState is an int whose values are not interpreted anywhere in this class;
     * it is stored and returned exactly as given.
     */
    private int componentDisconnectState ;
    private int iCompDefnDefltFlg;
    private int iStyleDefnID;
    
    private String styleDefnCode ;
    private int iAssocDstID;
    private int thumbnailDataRows;
    private String assocDstCode;
    private int iAssocDstPerm ;
    
    /**
     * iModifdByID and iLockedCount only change through their setters; no method here increments
     * iLockedCount or derives it from anything else.
     */
    private int iModifdByID;
    private int iLockedCount;
    private int iStyleRefDefnID;
    private int iRefStyleDefnDefltFlg ;
    private int iUnderlyingCompId ;
    private int iUnderlyingCompPerm ;
    /**
     * iFlag has no accessor bearing its own name: setCompProp and getCompProp are the only way to
     * write and read it.
     */
    private int	iFlag;
    private int iOldCompDefnId;
    private int thumbnailInstanceId;
    private String esProcessingClass;
    
    public String getStrCompDefnID() {
        return strCompDefnID;
    }
    public void setStrCompDefnID(String newStrCompDefnID) {
        strCompDefnID = newStrCompDefnID;
    }
    public String getStrCompDefnName() {
        return strCompDefnName;
    }
    public void setStrCompDefnName(String newStrCompDefnName) {
        strCompDefnName = newStrCompDefnName;
    }
    public String getStrCompDefnCode() {
        return strCompDefnCode;
    }
    public void setStrCompDefnCode(String newStrCompDefnCode) {
        strCompDefnCode = newStrCompDefnCode;
    }
    public int getICompDefnDefltFlg() {
        return iCompDefnDefltFlg;
    }
    public void setICompDefnDefltFlg(int newICompDefnDefltFlg) {
        iCompDefnDefltFlg = newICompDefnDefltFlg;
    }
    public String getStrCompDefnNotes() {
        return strCompDefnNotes;
    }
    public void setStrCompDefnNotes(String newStrCompDefnNotes) {
        strCompDefnNotes = newStrCompDefnNotes;
    }
    public String getStrCompDefnRelTag() {
        return strCompDefnRelTag;
    }
    public void setStrCompDefnRelTag(String newStrCompDefnRelTag) {
        strCompDefnRelTag = newStrCompDefnRelTag;
    }
    /**
     * The style accessors come in two sets that share no storage: getIStyleDefnID and
     * setIStyleDefnID use iStyleDefnID, while setIStyleRefDefnID and getIStyleRefDefnID use the
     * separate iStyleRefDefnID.
     */
    public int getIStyleDefnID() {
        return iStyleDefnID;
    }
    public void setIStyleRefDefnID(int newIStyleRefDefnID) {
        iStyleRefDefnID = newIStyleRefDefnID;
    }
    public int getIStyleRefDefnID(){
        return iStyleRefDefnID;
    }
    public void setIStyleDefnID(int newIStyleDefnID){
        iStyleDefnID = newIStyleDefnID;
    }
    public int getIAssocDstID() {
        return iAssocDstID;
    }
    public void setIAssocDstID(int newIAssocDstID) {
        iAssocDstID = newIAssocDstID;
    }
    /**
     * @return the thumbnailDataRows
     */
    public int getThumbnailDataRows() {
        return thumbnailDataRows;
    }
    /**
     * @param thumbnailDataRows the thumbnailDataRows to set
     */
    public void setThumbnailDataRows(int thumbnailDataRows) {
        // The parameter shares the field's name, so the this. prefix is what makes the assignment
        // reach the field rather than the parameter.
        this.thumbnailDataRows = thumbnailDataRows;
    }
    public int getIModifdByID() {
        return iModifdByID;
    }
    public void setIModifdByID(int newIModifdByID) {
        iModifdByID = newIModifdByID;
    }
    public int getILockedCount() {
        return iLockedCount;
    }
    public void setILockedCount(int newILockedCount) {
        iLockedCount = newILockedCount;
    }
    public String getStrModuleID() {
        return strModuleID;
    }
    public void setStrModuleID(String newStrModuleID) {
        strModuleID = newStrModuleID;
    }
    public String getStrLanguage() {
        return strLanguage;
    }
    public void setStrLanguage(String newStrLanguage) {
        strLanguage = newStrLanguage;
    }
    /**
     * Stores the given int in iFlag, which getCompProp returns; the pair's name does not match the
     * field it uses.
     */
    public void setCompProp(int iTmpFlag) {
        this.iFlag = iTmpFlag;
    }
    public int getCompProp() {
        return iFlag;
    }
    public String getStyleName() {
        return strStyleName;
    }
    public void setStyleName(String strTmpStyleName) {
        this.strStyleName = strTmpStyleName;
    }
    /**
     * @return the strAssociatedDSTName
     */
    public String getAssociatedDSTName() {
        return strAssociatedDSTName;
    }
    /**
     * @param newAssociatedDSTName the strAssociatedDSTName to set
     */
    public void setAssociatedDSTName(String newAssociatedDSTName) {
        this.strAssociatedDSTName = newAssociatedDSTName;
    }
    /**
     * @return the strTemplateDataTag
     */
    public String getTemplateDataTag() {
        return strTemplateDataTag;
    }
    /**
     * @param newTemplateDataTag the strTemplateDataTag to set
     */
    public void setTemplateDataTag(String newTemplateDataTag) {
        this.strTemplateDataTag = newTemplateDataTag;
    }
	/**
	 * iOldCompDefnId is kept apart from strCompDefnID, so setting one leaves the other unchanged.
	 */
	public int getIOldCompDefnId() {
		return iOldCompDefnId;
	}
	public void setIOldCompDefnId(int oldCompDefnId) {
		iOldCompDefnId = oldCompDefnId;
	}
	/**
	 * getUnderlyingCompId, getUnderlyingCompPerm and getUnderLyingStyleName read three separate
	 * fields; setting one does not fill the others.
	 */
	public int getUnderlyingCompId() {
		return iUnderlyingCompId;
	}
	public void setUnderlyingCompId(int underlyingCompId) {
		iUnderlyingCompId = underlyingCompId;
	}
	public int getIRefStyleDefnDefltFlg() {
		return iRefStyleDefnDefltFlg;
	} 
	public void setIRefStyleDefnDefltFlg(int refStyleDefnDefltFlg) {
		iRefStyleDefnDefltFlg = refStyleDefnDefltFlg;
	}
	public int getUnderlyingCompPerm() {
		return iUnderlyingCompPerm;
	}
	public void setUnderlyingCompPerm(int underlyingCompPerm) {
		iUnderlyingCompPerm = underlyingCompPerm;
	}
	public int getIAssocDstPerm() {
		return iAssocDstPerm;
	}
	public void setIAssocDstPerm(int assocDstPerm) {
		iAssocDstPerm = assocDstPerm;
	}
	public String getStyleDefnCode() {
		return styleDefnCode;
	} 
	public void setStyleDefnCode(String styleDefnCode) {
		this.styleDefnCode = styleDefnCode;
	}
	public void setAssocDstCode(String assocDstCode) {
		this.assocDstCode = assocDstCode ;
	} 
	public String getAssocDstCode() {
		return assocDstCode;
	}
	public int getThumbnailInstanceId() {
		return thumbnailInstanceId;
	} 
	public void setThumbnailInstanceId(int thumbnailInstanceId) {
		this.thumbnailInstanceId = thumbnailInstanceId;
	}
	/**
	 * @return the esProcessingClass
	 */
	public String getESProcessingClass() {
		return esProcessingClass;
	}
	/**
	 * @param esProcessingClass the esProcessingClass to set
	 */
	public void setESProcessingClass(String esProcessingClass) {
		this.esProcessingClass = esProcessingClass;
	}
	public int getComponentDisconnectState() {
		return componentDisconnectState;
	} 
	public void setComponentDisconnectState(int componentDisconnectState) {
		this.componentDisconnectState = componentDisconnectState;
	} 
	public String getUnderLyingStyleName() {
		return strUnderLyingStyleName ;
	} 
	public void setUnderLyingStyleName(String strUnderLyingStyleName) {
		this.strUnderLyingStyleName  = strUnderLyingStyleName ;
	} 
}
