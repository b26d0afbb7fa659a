/*
 * Holds the data a report-error page needs: an error text, lists of report errors and report log
 * entries, and a revision number. It also keeps hidden values for the report instance id, status,
 * file name, time, report and underlying XML. reset and validate only delegate to the superclass,
 * so this class adds no rules and clears nothing. Every other method stores or returns its field
 * directly.
 */
package com.tordanor.vrs.rg.presentation.formbeans;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.validator.ValidatorActionForm;

/** 
 * The Form bean Class for Report Error.
 */

public class ReportErrorForm extends ValidatorActionForm{
    
    String strErrors = null;
    /**
     * Raw lists with no fixed element type; the setters keep the list passed in rather than a
     * copy.
     */
    ArrayList arrReportError;
    ArrayList arrReportLog;
    String hdnReportInsID, hdnReportStatus, hdnReportFileName, hdnTime, hdnReport,hdnUnderlyingXML;
    /**
     * An int, so it reads 0 until setRevision is called.
     */
    int revision;
    
    /** 
     * Method reset
     * @param mapping
     * @param request
     */
    public void reset(ActionMapping mapping, HttpServletRequest request) {        
        super.reset(mapping,request);
    }
    
    /** 
     * Method validate
     * @param mapping
     * @param request
     * @return ActionErrors
     */
    public ActionErrors validate(ActionMapping mapping,
            HttpServletRequest request) {
        ActionErrors errors = super.validate(mapping,request);  
        
        
        return errors;
    }//eof method validate
    
    //Getting the Error.
    public String getErrors(){
        
        // The property named errors is a plain String, separate from the ActionErrors that
        // validate returns.
        return strErrors;
    }
    
    //Setting the Error.
    public void setErrors(String strErrors){
        
        this.strErrors = strErrors;
    }
    
    //Getting the Report Error List.
    public ArrayList getReportErrorList(){
        
        return arrReportError;
    }
    
    //Setting the Report Error List.
    public void setReportErrorList(ArrayList arrTmpReportError){
        
        // The list passed in is kept as is, so later changes by the caller show through
        // getReportErrorList.
        arrReportError = arrTmpReportError;
    }
    
    //Getting the Report Log List.
    public ArrayList getReportLogList(){
        
        return arrReportLog;
    }
    
    //Setting the Report Log List.
    public void setReportLogList(ArrayList arrTmpReportLog){
        
        arrReportLog = arrTmpReportLog;
    }
    public String getHdnReportInsID() {
        return hdnReportInsID;
    }
    public void setHdnReportInsID(String newHdnReportInsID) {
        hdnReportInsID = newHdnReportInsID;
    }
    public String getHdnReportStatus() {
        return hdnReportStatus;
    }
    public void setHdnReportStatus(String newHdnReportStatus) {
        hdnReportStatus = newHdnReportStatus;
    }
    public String getHdnReportFileName() {
        return hdnReportFileName;
    }
    public void setHdnReportFileName(String newHdnReportFileName) {
        hdnReportFileName = newHdnReportFileName;
    }
    public String getHdnTime() {
        return hdnTime;
    }
    public void setHdnTime(String newHdnTime) {
        hdnTime = newHdnTime;
    }
    public String getHdnReport() {
        return hdnReport;
    }
    public void setHdnReport(String newHdnReport) {
        hdnReport = newHdnReport;
    }
    public int getRevision() {
        return revision;
    }
    public void setRevision(int revision) {
        this.revision = revision;
    }
    public String getHdnUnderlyingXML() {
        return hdnUnderlyingXML;
    }
    /**
     * The bean property is hdnUnderlyingXML, named from the accessors, even though the parameter
     * is named differently.
     */
    public void setHdnUnderlyingXML(String underlyingXML) {
        this.hdnUnderlyingXML = underlyingXML;
    }
}
