/*
 * Holds the values posted by the area properties form: eight visible text fields (four indents, X
 * and Y position, width, height), each paired with a hidden copy, plus justification, background
 * colour, border line style, area ids, z-order, an XML string and a close flag. The setters take
 * the values from the request, and then validate is called. validate runs the superclass validator
 * rules first, then requires each of the eight visible text fields to hold something other than
 * nothing or a lone dot. The hidden copies and the other properties are only stored and returned,
 * never checked. validate also writes hdnClose as a side effect of validation.
 */
package com.tordanor.vrs.reportdefinition.presentation.formbeans;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.validator.ValidatorActionForm;

// Code for the area properties form
public class AreaPropertiesForm extends ValidatorActionForm
{
    // Global declaration
    String hdnTxtLeftIdnt,hdnTxtRightIdnt,hdnTxtTopIdnt,hdnTxtBottomIdnt,
            hdnTxtXPosition,hdnTxtYPosition,hdnTxtWidth,hdnTxtHeight,
            txtLeftIdnt,txtRightIdnt,txtTopIdnt,txtBottomIdnt,
            txtXPosition,txtYPosition,txtWidth,txtHeight;
    /**
     * Starts at 0 and changes only through setHdnClose or the assignment at the end of validate.
     */
    int hdnClose;
    String hdnXMLValue;
    /**
     * Defaults to "LEFT", so the getter returns that value until a setter supplies another one.
     */
    String lstJustification = "LEFT";
    /**
     * The bean property names come from the accessors, not the fields, so strAreaId and
     * strAreaNextId are read and written as areaId and areaNextId.
     */
    String bkGndColor, areaBorLnSty, strAreaNextId, strAreaId;//Global declaration
    String txtZOrder;
    
    /**
     * Only delegates, so nothing in this class clears its fields; a value assigned earlier on the
     * same instance stays until a setter overwrites it.
     */
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        super.reset(mapping,request);
    }
    
    /**
     * Adds one message for each empty visible field. Every message goes under the same property
     * key, AreaProperties, so all of them are gathered under that one key in check order: left,
     * right, top, bottom, X, Y, width, height.
     */
    public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {
        // The errors.add calls below have no null check, so a failing field needs super.validate
        // to have returned a collection.
        ActionErrors errors = super.validate(mapping,request);
        
        // A value fails when it is null, zero-length or exactly "."; for example "" and "." fail,
        // while "5", "1." and a single space pass, because nothing is trimmed or parsed as a
        // number.
        if(txtLeftIdnt == null || txtLeftIdnt.length() < 1 || txtLeftIdnt.equals(".")) {
            errors.add("AreaProperties", new ActionMessage("error.Left.Indent.Required"));
        }
        
        if(txtRightIdnt == null || txtRightIdnt.length() < 1 || txtRightIdnt.equals(".")) {
            errors.add("AreaProperties", new ActionMessage("error.Right.Indent.Required"));
        }
        
        if(txtTopIdnt == null || txtTopIdnt.length() < 1 || txtTopIdnt.equals(".")) {
            errors.add("AreaProperties", new ActionMessage("error.Top.Indent.Required"));
        }
        
        if(txtBottomIdnt == null || txtBottomIdnt.length() < 1 || txtBottomIdnt.equals(".")) {
            errors.add("AreaProperties", new ActionMessage("error.Bottom.Indent.Required"));
        }
        
        if(txtXPosition == null || txtXPosition.length() < 1 || txtXPosition.equals(".")) {
            errors.add("AreaProperties", new ActionMessage("error.X.Pos.Required"));
        }
        
        if(txtYPosition == null || txtYPosition.length() < 1 || txtYPosition.equals(".")) {
            errors.add("AreaProperties", new ActionMessage("error.Y.Pos.Required"));
        }
        
        if(txtWidth == null || txtWidth.length() < 1 || txtWidth.equals(".")) {
            errors.add("AreaProperties", new ActionMessage("error.Width.Required"));
        }
        
        if(txtHeight == null || txtHeight.length() < 1 || txtHeight.equals(".")) {
            errors.add("AreaProperties", new ActionMessage("error.Height.Required"));
        }
        
        // hdnClose becomes 2 whenever a collection came back, whether or not it holds messages; if
        // the superclass returned null and no field failed, hdnClose keeps its earlier value and
        // null is returned.
        if(errors != null) hdnClose = 2;
        return errors;
    }
    
    //Getting the Left Identation values
    public String getTxtLeftIdnt() {
        return txtLeftIdnt;
    }
    
    //Getting the Hidden Left Identation values
    public String getHdnTxtLeftIdnt() {
        return hdnTxtLeftIdnt;
    }
    
    //Setting the Left Identation values
    public void setTxtLeftIdnt(String newTxtLeftIdnt) {
        txtLeftIdnt = newTxtLeftIdnt;
    }
    
    //Setting the Hidden Left Identation values
    public void setHdnTxtLeftIdnt(String newTxtLeftIdnt) {
        // validate never reads the hidden copies, so any string, including null or ".", is kept as
        // given.
        hdnTxtLeftIdnt = newTxtLeftIdnt;
    }
    
    //Getting the Right Identation values
    public String getTxtRightIdnt() {
        return txtRightIdnt;
    }
    
    //Getting the Hidden Right Identation values
    public String getHdnTxtRightIdnt() {
        return hdnTxtRightIdnt;
    }
    
    //Setting the Right Identation values
    public void setTxtRightIdnt(String newTxtRightIdnt) {
        txtRightIdnt = newTxtRightIdnt;
    }
    
    //Setting the Hidden Right Identation values
    public void setHdnTxtRightIdnt(String newTxtRightIdnt) {
        hdnTxtRightIdnt = newTxtRightIdnt;
    }
    
    //Getting the Top Identation values
    public String getTxtTopIdnt() {
        return txtTopIdnt;
    }
    
    //Getting the Hidden Top Identation values
    public String getHdnTxtTopIdnt() {
        return hdnTxtTopIdnt;
    }
    
    //Setting the Top Identation values
    public void setTxtTopIdnt(String newTxtTopIdnt) {
        txtTopIdnt = newTxtTopIdnt;
    }
    
    //Setting the Hidden Top Identation values
    public void setHdnTxtTopIdnt(String newTxtTopIdnt) {
        hdnTxtTopIdnt = newTxtTopIdnt;
    }
    
    //Getting the Bottom Identation values
    public String getTxtBottomIdnt() {
        return txtBottomIdnt;
    }
    
    //Getting the Hidden Bottom Identation values
    public String getHdnTxtBottomIdnt() {
        return hdnTxtBottomIdnt;
    }
    
    //Setting the Bottom Identation values
    public void setTxtBottomIdnt(String newTxtBottomIdnt) {
        txtBottomIdnt = newTxtBottomIdnt;
    }
    
    //Setting the Hidden Bottom Identation values
    public void setHdnTxtBottomIdnt(String newTxtBottomIdnt) {
        hdnTxtBottomIdnt = newTxtBottomIdnt;
    }
    
    //Getting the XPosition values
    public String getTxtXPosition() {
        return txtXPosition;
    }
    
    //Getting the Hidden XPosition values
    public String getHdnTxtXPosition() {
        return hdnTxtXPosition;
    }
    
    //Setting the XPosition values
    public void setTxtXPosition(String newTxtXPosition) {
        txtXPosition = newTxtXPosition;
    }
    
    //Setting the Hidden XPosition values
    public void setHdnTxtXPosition(String newTxtXPosition) {
        hdnTxtXPosition = newTxtXPosition;
    }
    
    //Getting the YPosition values
    public String getTxtYPosition() {
        return txtYPosition;
    }
    
    //Getting the Hidden YPosition values
    public String getHdnTxtYPosition() {
        return hdnTxtYPosition;
    }
    
    //Setting the YPosition values
    public void setTxtYPosition(String newTxtYPosition) {
        txtYPosition = newTxtYPosition;
    }
    
    //Setting the Hidden YPosition values
    public void setHdnTxtYPosition(String newTxtYPosition) {
        hdnTxtYPosition = newTxtYPosition;
    }
    
    //Getting the Width values
    public String getTxtWidth() {
        return txtWidth;
    }
    
    //Getting the Hidden Width values
    public String getHdnTxtWidth() {
        return hdnTxtWidth;
    }
    
    //Setting the Width values
    public void setTxtWidth(String newTxtWidth) {
        txtWidth = newTxtWidth;
    }
    
    //Setting the Hidden Width values
    public void setHdnTxtWidth(String newTxtWidth) {
        hdnTxtWidth = newTxtWidth;
    }
    
    //Getting the Height values
    public String getTxtHeight() {
        return txtHeight;
    }
    
    //Getting the Hidden Height values
    public String getHdnTxtHeight() {
        return hdnTxtHeight;
    }
    
    //Setting the Height values
    public void setTxtHeight(String newTxtHeight) {
        txtHeight = newTxtHeight;
    }
    
    //Setting the Hidden Height values
    public void setHdnTxtHeight(String newTxtHeight) {
        hdnTxtHeight = newTxtHeight;
    }
    
    /**
     * Exposed as an int property, so the form carries it as a number rather than as text like the
     * other fields.
     */
    public int getHdnClose() {
        return hdnClose;
    }
    
    public void setHdnClose(int newHdnClose) {
        hdnClose = newHdnClose;
    }
    
    public String getHdnXMLValue() {
        return hdnXMLValue;
    }
    
    public void setHdnXMLValue(String newHdnXMLValue) {
        hdnXMLValue = newHdnXMLValue;
    }
    
    public String getLstJustification() {
        return lstJustification;
    }
    
    public void setLstJustification(String newLstJustification) {
        lstJustification = newLstJustification;
    }
    
    public String getBkGndColor() {
        return bkGndColor;
    }
    /**
     * Kept as an unparsed string; no colour format is checked here.
     */
    public void setBkGndColor (String newBkGndColor) {
      bkGndColor =newBkGndColor;
    }
    
    //Getting the area border line style
    public String getAreaBorLnSty(){
        return areaBorLnSty;
    }
    /**
     * Stored as given; no set of allowed border styles is enforced in this class.
     */
    public void setAreaBorLnSty(String newAreaBorLnSty){
        areaBorLnSty = newAreaBorLnSty;
    }
    
    //Getting the area id
    public String getAreaId(){
        return strAreaId;
    }//eof method getAreaId
    
    //Setting the area id
    public void setAreaId(String strTmpAreaId){
        strAreaId = strTmpAreaId;
    }//eof method setAreaId
    
    //Getting the next area id
    public String getAreaNextId(){
        return strAreaNextId;
    }//eof method getAreaNextId
    
    //Setting the next area id
    public void setAreaNextId(String strTmpAreaNextId){
        strAreaNextId = strTmpAreaNextId;
    }//eof method setAreaNextId
    
    public String getTxtZOrder() {
        return txtZOrder;
    }

    
    /**
     * Stored as text and not part of validate, so an empty or missing z-order is accepted.
     */
    public void setTxtZOrder(String newTxtZOrder) {
        txtZOrder = newTxtZOrder;
    }
}//eof Closing Class AreaPropertiesForm
