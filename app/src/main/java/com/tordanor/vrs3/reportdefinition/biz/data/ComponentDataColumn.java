/*
 * Holds one cell of component data as two strings: an unformatted original and a display-ready
 * formatted form. Readers of the original value see the formatted value whenever the original is
 * null or empty. The two encoding setters fill both fields together: one keeps the raw text beside
 * an HTML-escaped copy, and the other keeps only an attribute-escaped copy.
 */
package com.tordanor.vrs3.reportdefinition.biz.data;

import com.tordanor.vrs.common.util.VRMUtility;

import java.io.Serializable;

/**
 * Holds data for a single column in a row of component data. All values are stored as
 * Strings. If the original value is not set, the original value getter returns the
 *  formatted value.
 */
public class ComponentDataColumn implements Serializable {
  private static final long serialVersionUID = 1L;
  
  
  /**
   * Null or "" both count as unset for getOriginalValue.
   */
  private String originalValue;   // original value (non-formatted)
  private String formattedValue;  // value with formatting applied
  
    
  /**
   * Deep-clones this object.
   * 
   * @return
   */
  public ComponentDataColumn deepClone() {
    // Copying the references is enough because both fields are immutable Strings.
    ComponentDataColumn clonedComponentDataColumn = new ComponentDataColumn();
    clonedComponentDataColumn.originalValue = this.originalValue;
    clonedComponentDataColumn.formattedValue = this.formattedValue;
    return clonedComponentDataColumn;
  }
  
  
  /**
   * Returns the formatted value
   * 
   * @return
   */
  public String getFormattedValue() {
    return formattedValue;
  }
  
  
  /**
   * Returns the original value. If not set, returns the formatted value
   * 
   * @return
   */
  public String getOriginalValue() {
    // Because the empty string also falls through, a column deliberately set to "" reports its
    // formatted value instead.
    if (originalValue == null || originalValue.length() == 0) {
      return formattedValue;
    } else {
      return originalValue;
    }
  }
  
  
  /**
   * Sets the formatted value
   * 
   * @param formattedValue
   */
  public void setFormattedValue(String formattedValue) {
    this.formattedValue = formattedValue;
  }
  
  
  /**
   * Sets the original value
   * 
   * @param originalValue
   */
  public void setOriginalValue(String originalValue) {
    this.originalValue = originalValue;
  }
  
  /**
   * Escape the String given for display in HTML.
   * @param value
   */
  public void setEncodedValue(String value)
  {
    // Note: We set both originalValue and formattedValue so that the formattedValue 
    // will be displayed in report components, and the originalValue keeps
    // the unescaped value
    originalValue = value;
    // Element-content escaping is used here, unlike the attribute escaping in
    // setEncodedHiddenValue.
    formattedValue =  VRMUtility.encodeForHTML(value);
  }

  /**
   * Escape the String given and only set the formattedValue (originalValue is set to null,
   * so it just uses formattedValue), so that the unescaped value is not kept.
   * @param value
   */
  public void setEncodedHiddenValue(String value)
  {
    // Clearing the original first makes getOriginalValue return the attribute-escaped text, so no
    // unescaped copy stays in the object.
    originalValue = null;
    formattedValue =  VRMUtility.encodeForHTMLAttribute(value);
  }
}
