/*
 * Holds the per-component state for one report instance as plain fields: the report instance and
 * component definition ids, the component name, a destination id and name, a refresh data source
 * value, the component data string, an error flag, and input and output language codes. Each
 * accessor only reads or writes one field, with no checks or conversions. Values are therefore
 * only as valid as whatever the caller set, and all string fields start null.
 */
package com.tordanor.vrs.rg.biz.data;

import com.tordanor.vrs.common.util.SuperData;

public class ComponentData extends SuperData{

    private String strReportInstanceID;
    private String strCompDefID;                    
    private String strCompName;                     
    private String strDstID;
    private String strDstName;
    private String strRefreshDataSrc;
    /**
     * The component's data is kept as one string, and its accessors are getStrCompData and
     * setStrCompData, keeping the str prefix that the other accessors drop.
     */
    private String strCompData;
    /**
     * Starts false and changes only through setErrorFg.
     */
    private boolean bErrorFg;
    private String strOutputLanguage;
    private String strInputLanguage;
	
	public String getReportInstanceID() {
        return strReportInstanceID;
    }
    /**
     * @param newReportInstanceID the strReportInstanceID to set
     */
    public void setReportInstanceID(String newReportInstanceID) {
        this.strReportInstanceID = newReportInstanceID;
    }

    /**
     * @return the DSTID
     */
    public String getDstID() {
        return strDstID;
    }

    /**
     * @param newTempDstID the DSTID to set
     */
    public void setDstID(String newTempDstID) {
        this.strDstID = newTempDstID;
    }

    /**
     * @return the strDstName
     */
    public String getDstName() {
        return strDstName;
    }

    /**
     * @param strDstName the strDstName to set
     */
    public void setDstName(String strDstName) {
        this.strDstName = strDstName;
    }
    
    /**
     * @return the strRefreshDataSrc
     */
    public String getRefreshDataSrc() {
        return strRefreshDataSrc;
    }
    /**
     * @param newTempRefreshDataSrc the strRefreshDataSrc to set
     */
    public void setRefreshDataSrc(String newTempRefreshDataSrc) {
        this.strRefreshDataSrc = newTempRefreshDataSrc;
    }

    /**
     * @return the strCompDefID
     */
    public String getCompDefID() {
        return strCompDefID;
    }

    /**
     * @param newTempCompDefID the strCompDefID to set
     */
    public void setCompDefID(String newTempCompDefID) {
        this.strCompDefID = newTempCompDefID;
    }

    /**
     * @return the strCompData
     */
    public String getStrCompData() {
        return strCompData;
    }

    /**
     * @param newTempStrCompData the strCompData to set
     */
    public void setStrCompData(String newTempStrCompData) {
        this.strCompData = newTempStrCompData;
    }
    
    /**
     * Reads strCompName; the name is exposed as getComponentName and setComponentName rather than
     * a CompName pair.
     */
    public String getComponentName() {
        return strCompName;
    }

    /**
     * @param newTempStrCompName the component name to set
     */
    public void setComponentName( String newTempStrCompName )
    {
        strCompName = newTempStrCompName;
    }
    
    public boolean getErrorFg() {
        return bErrorFg;
    }
    
    public void setErrorFg(boolean newTempErrFg) {
        bErrorFg = newTempErrFg;
    }
    
    /**
     * @return the OutputLanguage
     */
    public String getOutputLanguage() {
        return strOutputLanguage;
    }
    /**
     * @param newTempOutputLang the OutputLanguage to set
     */
    public void setOutputlanguage(String newTempOutputLang) {
        // The setter is spelled setOutputlanguage with a lowercase l, while the getter is
        // getOutputLanguage, so callers must use each name exactly as written.
        this.strOutputLanguage = newTempOutputLang;
    }
    
    /**
     * @return the InputLanguage
     */
    public String getInputLanguage() {
        return strInputLanguage;
    }
    /**
     * @param newTempInputLang string for the Inputlanguage
     */   
    
    public void setInputlanguage(String newTempInputLang) {
        // Like the output pair, this setter uses a lowercase l (setInputlanguage) while the getter
        // is getInputLanguage.
        this.strInputLanguage = newTempInputLang;
    }
	
}
