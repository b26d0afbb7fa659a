/*
 * Carries a report instance's inputs into the business layer as a plain mutable holder, on top of
 * whatever ViewDataInputListData already holds. It holds identifiers, four string payloads
 * (properties and data, each with a Trans counterpart), naming and format settings, integer flags
 * and a component list. Every accessor reads or writes a single field with no checks or derived
 * values. A caller fills the fields it needs through the setters, and later code reads them back
 * through the getters. Fields never set keep Java defaults: 0 for the ints and null for the
 * strings and the component list.
 */
package com.tordanor.vrs.rg.biz.data;

import com.tordanor.vrs.dgs.biz.data.ViewDataInputListData;

/*
 * Purpose:		This class is used to store the report instance data passed to the business layer code.
 */
public class ReportInstanceDataXMLData extends ViewDataInputListData {

	/**
	 * The definition ID and the instance ID are separate fields; setReportDefnID and
	 * setReportInstID each change only their own.
	 */
	private int iReportDefnID;
	private int iReportInstID;

	/**
	 * The four payload strings are stored exactly as passed, and each Trans string is its own
	 * field, so setting objReportProp leaves objReportPropTrans unchanged.
	 */
	private String objReportProp;
	private String objReportData;
	private String objReportPropTrans;
	private String objReportDataTrans;

	private String strReportName;
	private String strWidgetID;
	private String strFormatType;

	private int iModifdByID;
	/**
	 * Preview, header, footer and slide-master flags are ints rather than booleans, so any integer
	 * is accepted and returned unchanged; each reads 0 until its setter runs.
	 */
	private int iPreviewFlag;
	private int iPriority;

	// this controls what language the output will be in
	private String strOutputLangCode;
    /**
     * Stays null until setCompListData is called, so getCompListData returns null for an instance
     * whose component list was never supplied.
     */
    private ComponentListData ComplistData = null;

    private String strSlideMasterTemplate;
    private int iUseSlideMaster;

    private String htmlContent;
    
    private int includeHeaders;
    
    private int includeFooters;

	/**
	 * @return Returns the iReportDefnID.
	 */
	public int getReportDefnID() {
		return iReportDefnID;
	}

	/**
	 * @param reportDefnID The iReportDefnID to set.
	 */
	public void setReportDefnID(int reportDefnID) {
		iReportDefnID = reportDefnID;
	}


	/**
	 * @return Returns iReportInstID
	 *
	 */
	public int getReportInstID(){
		return iReportInstID;
	}

	public void setReportInstID(int iTmpReportInstID){
		this.iReportInstID = iTmpReportInstID;
	}


	/**
	 * @return Returns objReportProp
	 *
	 */

	public String getObjReportProp(){
		return objReportProp;
	}

	public void setObjReportProp( String objNewReportProperties){
		this.objReportProp = objNewReportProperties;
	}


	/**
	  * @return Returns objReportData
	  *
	  */
	public String getObjReportData(){
		return objReportData;
	}

	public void setObjReportData( String objNewReportData){
		this.objReportData =objNewReportData;
	}


	/**
	 * @return Returns objReportPropTrans
	 *
	 */
	public String getObjReportPropTrans(){
		return objReportPropTrans;
	}

	public void setObjReportPropTrans(String objNewReportPropertiesTrans){
		this.objReportPropTrans = objNewReportPropertiesTrans;
	}


	/**
	 * @return Returns objReportDataTrans
	 *
	 */

	public String getObjReportDataTrans(){
		return objReportDataTrans;
	}

	public void setObjReportDataTrans( String objNewReportDataTrans){
		this.objReportDataTrans = objNewReportDataTrans;
	}



	/**
	 * @return Returns strReportName
	 *
	 */

	public String getReportName(){
		return strReportName;
	}

	public void setReportName(String strTmpReportName){
		this.strReportName =strTmpReportName;
	}


	/**
	 * @return Returns Widget Id for Rendering the report
	 *
	 */
	public String getStrWidgetID() {
		return strWidgetID;
	}

	/**
	 * This method sets the widget ID to be used for rendering the report
	 * @param strTempWidgetID
	 */
	public void setStrWidgetID(String strTempWidgetID) {
		this.strWidgetID = strTempWidgetID;
	}


	/**
	 * @return Returns iModifdByID
	 *
	 */
	public int getModifdByID(){
		return iModifdByID;
	}

	public void setModifdByID (int iTmpModifdByID){
		this.iModifdByID =iTmpModifdByID;
	}

	/**
	 * @return Returns the preview flag
	 *
	 */
	public int getPreviewFlag() {
		return iPreviewFlag;
	}

	public void setPreviewFlag (int newPreviewFlag) {
		iPreviewFlag = newPreviewFlag;
	}


	/**
	 * @return Returns format type
	 *
	 */
	public String getFormatType() {
		return strFormatType;
	}

	public void setFormatType (String strFormatType) {
		this.strFormatType = strFormatType;
	}

	/**
	 * @return Returns priority
	 *
	 */
	public int getMessagePriority() {
		// getMessagePriority and setMessagePriority are the accessors for iPriority even though
		// their names differ from the field's.
		return iPriority;
	}

	public void setMessagePriority(int iPriority) {
		this.iPriority = iPriority;
	}

	/**
	 *
	 * @return Returns the output language
	 */
	public String getOutputLanguageCode() {
		return strOutputLangCode;
	}

	/**
	 * @param strTempOutLangCd
	 */
	public void setOutputLanguageCode(String strTempOutLangCd) {
		strOutputLangCode = strTempOutLangCd;
	}


	 /*
     * This method returns the CompListData object
     * @return Returns the comp list data
     */
    public ComponentListData getCompListData() {
    	return ComplistData;
    }

    /**
     * This method sets the compListData
     * @param tempCompLD
     */
    public void setCompListData(ComponentListData tempCompLD) {
    	// Keeps the reference passed in, so later changes made to that ComponentListData object
    	// are seen through getCompListData; null is accepted and simply clears the field.
    	ComplistData = tempCompLD;
	}
    
	/**
	 * Returns the flag to indicate if we are using an Slideshow Master
	 * @return
	 */
	public int getUseSlideMaster() {
		return iUseSlideMaster;
	}

	public void setUseSlideMaster(int useSlideMaster) {
		this.iUseSlideMaster = useSlideMaster;
	}

	public String getSlideMasterTemplate() {
		return strSlideMasterTemplate;
	}

	public void setSlideMasterTemplate(String strSlideMasterTemplate) {
		this.strSlideMasterTemplate = strSlideMasterTemplate;
	}
	
	public void setHtmlContent(String content) {
		// The whole string is replaced on each call, so content is never appended; null is
		// accepted.
		htmlContent = content;
	}

	public String getHtmlContent() {
		return htmlContent;
	}

	public void setIncludeHeaders(int headers) {
		includeHeaders = headers;
		
	}

	public int getIncludeHeaders() {
		return includeHeaders;
	}

	public void setIncludeFooters(int footers) {
		includeFooters = footers;	
	}

	public int getIncludeFooters() {
		return includeFooters;
	}
}
