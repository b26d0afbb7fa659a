/*
 * Carries the value wizard's state between the request and the page: the available result-set
 * columns, the chosen column, function and field, a description, the built result text, a close
 * flag and a window view type. It also holds folder and system-variable data with boolean flags
 * that switch them on. validate adds no rules of its own, so whatever the configured validator
 * rules allow is accepted. Apart from setTxaResult, which trims its input, every accessor stores
 * or returns its field directly.
 */
package com.tordanor.vrs.reportdefinition.presentation.formbeans;

import com.tordanor.vrs.reportdefinition.presentation.util.ValueWizardLabelValueBean;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.validator.ValidatorActionForm;
import org.json.JSONObject;

/**
 * The Form bean Class for Value Wizard.
 *  
 */
public class ValueWizardForm extends ValidatorActionForm {
    
    //Logger for logging
    private static Log logManager = LogFactory.getLog(com.tordanor.vrs.reportdefinition.presentation.formbeans.ValueWizardForm.class);
    //Global declaration
    ArrayList arrRSTColumns = null;
    /**
     * Defaults to false, so it reads false until a setter changes it.
     */
    boolean tocFields=false;
    /**
     * Several properties share one declaration; all start as null, so getters return null until
     * set.
     */
    String strResult = null, strColName = null, strFuncs = null, strDesc = null, strCloseFlag = null;
    String windowViewType = null;
    String strFields = null;
    String folderSelected = null;
    JSONObject joFolderList = null;
    /**
     * Starts false, like requireSystemVariables below, until a setter turns it on.
     */
    boolean showFolderList = false;
    
    boolean requireSystemVariables = false;
    /**
     * Both lists start empty rather than null, so they can be walked before any setter runs; a
     * setter can still replace them with null.
     */
    List<ValueWizardLabelValueBean> systemVariableList = new ArrayList<ValueWizardLabelValueBean>();
    List<ValueWizardLabelValueBean> folderList = new ArrayList<ValueWizardLabelValueBean>();
    
    /**
     * Validating the form bean.
     *
     * @param mapping
     * @param request
     * @return
     */
    public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {
        // Only delegates, so no field-specific checks apply here.
        ActionErrors errors = super.validate(mapping,request);       
        return errors;
    }    
    //Getting the DST column collections.
    public ArrayList getRSTColumns(){   
        // Returned by reference, so a caller that changes the list changes the form's own list.
        return arrRSTColumns;
    }//eof Method getRSTColumns()    
    //Setting the DST column collections.
    public void setRSTColumns(ArrayList arrTmpCols){        
        arrRSTColumns = arrTmpCols;
    }//eof Method setRSTColumns()    
    //Getting the Result.
    public String getTxaResult(){       
        return strResult;
    }//eof Method getTxaResult()    
    //Setting the result.
    public void setTxaResult(String strTmpResult){        
        // Leading and trailing whitespace never reaches strResult; a null argument throws
        // NullPointerException, because trim is called with no check.
        strResult = strTmpResult.trim();
    }//eof Method setTxaResult()    
    //Getting the DST column name.
    public String getLstDSTCol(){    
        return strColName;
    }//eof Method getLstDSTCol()    
    //Setting the DST column name.
    public void setLstDSTCol(String strTmpColName){        
        strColName = strTmpColName;
    }//eof Method setLstDSTCol()    
    //Getting the functions.
    public String getLstFunctions(){        
        return strFuncs;
    }//eof Method getLstFunctions()  
    //Setting the functions.
    public void setLstFunctions(String strTmpFuncs){        
        strFuncs = strTmpFuncs;
    }//eof Method setLstFunctions()    
    //Getting the description.
    public String getTxaDesc(){        
        return strDesc;
    }//eof Method getTxaDesc()    
    //Setting the description.
    public void setTxaDesc(String strTmpDesc){        
        strDesc = strTmpDesc;
    }//eof Method setTxaDesc()    
    //Getting the CloseFlag.
    public String getCloseFlag(){        
        return strCloseFlag;
    }//eof Method getCloseFlag()    
    //Setting the CloseFlag.
    public void setCloseFlag(String strTmpClose){        
        strCloseFlag = strTmpClose;
    }//eof Method setCloseFlag()
    
    //Getting the fields
    public String getLstFields() {
        return strFields;
    }
    //Setting the fields
    public void setLstFields(String strFields) {
        this.strFields = strFields;
    }
    //Getting tocFields
    public boolean getTocFields() {
        // A boolean read through a get prefix, which JavaBeans introspection accepts as well as an
        // is prefix.
        return tocFields;
    }
    //Setting tocFields
    public void setTocFields(boolean tocFields) {
        this.tocFields = tocFields;
    }
    
    public boolean isRequireSystemVariables() {
        return requireSystemVariables;
    }

    public void setRequireSystemVariables(boolean requireSystemVariables) {
        this.requireSystemVariables = requireSystemVariables;
    }

    public List<ValueWizardLabelValueBean> getSystemVariableList() {
        // Returns the live list, so entries added by a caller stay in the form.
        return systemVariableList;
    }

    public void setSystemVariableList(List<ValueWizardLabelValueBean> systemVariableList) {
        this.systemVariableList = systemVariableList;
    }

    public String getWindowViewType() {
        return windowViewType;
    }

    public void setWindowViewType(String windowViewType) {
        this.windowViewType = windowViewType;
    }

    //Folder Structure
    public String getFolderSelected() {
        return folderSelected;
    }

    public void setFolderSelected(String folderSelected) {
        this.folderSelected = folderSelected;
    }

 

    public JSONObject getJoFolderList() {
        // Kept as the JSONObject passed in, with no conversion or copy.
        return joFolderList;
    }

    public void setJoFolderList(JSONObject joFolderList) {
        this.joFolderList = joFolderList;
    }

    public boolean isShowFolderList() {
        return showFolderList;
    }

    public void setShowFolderList(boolean showFolderList) {
        this.showFolderList = showFolderList;
    }
}//eof Closing Class ValueWizardForm
