/*
 * Holds one mapping between a component definition and a result-set field as plain get/set state
 * on top of SuperData. Only getColumnName has logic: it calls DoesColumnContainFormula to see
 * whether strColumnName is a formula, and if so it builds a name from strPrefColName instead. So
 * strColumnName must be set before either method is called. strPrefColName must also be set
 * whenever the column holds a formula.
 */
package com.tordanor.vrs.reportdefinition.biz.data;

import com.tordanor.vrs.common.util.SuperData;

public class CompDefnDataSrcMapData extends SuperData
{
    private static final long serialVersionUID = 1L;
	private int iCompDefnID;
    private int iRstFieldID;
    private int iColMapFlg;
    private int iModifiedByID;
    private int iLockCount;
    private String strPrefColName;
    /**
     * Read and written through getRSTColDataType and setRSTColDataType, not through accessors
     * named after the field.
     */
    private String strRSTColType;
    /**
     * Holds the raw column text, where a leading "=" marks a formula and changes what
     * getColumnName returns.
     */
    private String strColumnName;
    private int iFldOrder;
    private String strDisplayFormat;
    private int iHideFlag;
    private int iRstId;   
    private String strRstCode;
    
    public int getICompDefnID() {
        return iCompDefnID;
    }
    
    public void setICompDefnID(int newICompDefnID) {
        this.iCompDefnID = newICompDefnID;
    }
    
    public int getIRstFieldID() {
        return iRstFieldID;
    }
    
    public void setIRstFieldID(int newIRstFieldID) {
        this.iRstFieldID = newIRstFieldID;
    }
    
    public int getIColMapFlg() {
        return iColMapFlg;
    }
    
    public void setIColMapFlg(int newIColMapFlg) {
        this.iColMapFlg = newIColMapFlg;
    }
    
    public int getIModifiedByID() {
        return iModifiedByID;
    }
    
    public void setIModifiedByID(int newIModifiedByID) {
        this.iModifiedByID = newIModifiedByID;
    }
    
    public int getILockCount() {
        return iLockCount;
    }
    
    public void setILockCount(int newILockCount) {
        this.iLockCount = newILockCount;
    }
    
    public String getStrPrefColName() {
        return strPrefColName;
    }
    
    public void setStrPrefColName(String newStrPrefColName) {
        this.strPrefColName = newStrPrefColName;
    }
    
    public String getRSTColDataType() {
        return strRSTColType;
    }

    public void setRSTColDataType(String newStrRSTColType) {
        this.strRSTColType = newStrRSTColType;
    }
    
    /**
     * For a formula, builds a name from strPrefColName. ASCII letters, digits, underscore and
     * characters above 127 are kept, other printable ASCII symbols are dropped, and each space
     * becomes an underscore. For example, "Net Sales (%)" becomes "Net_Sales_". Otherwise
     * strColumnName is returned unchanged.
     */
    public String getColumnName() {
    	if (DoesColumnContainFormula())
    	{
    		String res = "";
    		String name = strPrefColName;
    		int charN = 0;
        	for (int i = 0; i < name.length(); i++)
        	{
        		charN = name.charAt(i);
        		// Drop special characters; spaces become underscores.
        		if((charN >= 33 && charN <= 47) || (charN >= 58 && charN <= 64) || 
        				(charN >= 91 && charN <= 94) || (charN == 96) || (charN == 32) || (charN >= 123 && charN <=127))
        		{
        			// Space falls in the drop ranges above, so it is singled out here to add an
        			// underscore rather than vanish. Control characters below 32 match no range,
        			// so they reach the else branch and are kept.
        			if (charN == 32)
        			{
        				res = res + "_";
        			}
        		}
        		else
        		{
        			res = res + name.charAt(i);
        		}
        	}
        	return res;
    	}
    	else
    	{
    		return strColumnName;
    	}
    }

    public void setColumnName(String newColumnName) {
        this.strColumnName = newColumnName;
    }
    
    public void setRstDisplayFormat(String strTmpRstFldFormat) {
        this.strDisplayFormat = strTmpRstFldFormat;        
    }
    
    public String getRstDisplayFormat(){
        return this.strDisplayFormat;
    }
    
    
    public void setRstHideFlg(int iTmpHideFlag){
        this.iHideFlag = iTmpHideFlag; 
    }
    
    public int getRstHideFlg(){
        return this.iHideFlag;
    }
    
    public void setFldOrder(int iTmpFldOrder){
        this.iFldOrder = iTmpFldOrder;
    }
    
    public int getFldOrder(){
        return this.iFldOrder;
    }
    
    public boolean DoesColumnContainFormula()
    {
        // Only an "=" preceded by zero, one or two spaces counts, so three spaces or a tab before
        // "=" do not. A null strColumnName throws NullPointerException.
        return ((this.strColumnName.startsWith("=") || this.strColumnName.startsWith(" =") || this.strColumnName.startsWith("  =")));
    }
    
    /**
     * @param iRstId
     * method to set the resultset id
     */
    public void setIRstId(int iRstId) {
        this.iRstId = iRstId;
    }
    /**
     * @return
     * method to get the resultset id
     */
    public int getIRstId() {
        return this.iRstId;
    }
    
    /**
     * @param strRstCode
     * method to set the resultset code
     */
    public void setStrRstCode(String strRstCode){
        this.strRstCode = strRstCode;
    }
    /**
     * @return
     * method to get the resultset code
     */
    public String getStrRstCode(){
        return this.strRstCode;
    }
}
