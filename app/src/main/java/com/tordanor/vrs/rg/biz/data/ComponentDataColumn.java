/*
 * Keeps one cell of a component output row in two forms: the raw value and an HTML-encoded,
 * display-ready value. Callers fill it either through the plain setters or through the encoding
 * setters. getOriginalValue falls back to the formatted form when no raw value is held, so a
 * reader gets some value whenever either form was set.
 */
package com.tordanor.vrs.rg.biz.data;

import com.tordanor.vrs.common.util.VRMUtility;

import java.io.Serializable;

/**
 * Wrapper class for the data in each column 
 * from the component output cursor. It holds both the
 * original column values and formatted values ready for output. 
 * 
 */
public class ComponentDataColumn implements Serializable
{
  
	private static final long serialVersionUID = 1L;

//  this is the underlying data value, that has not been encoded or formatted (for things like dates)
  private String originalValue;

  //  contains an encoded / formatted value
  private String formattedValue;


  public ComponentDataColumn()
  {
  }

  /**
   * 
   * @return formatted Value  encoded for html output and formatted for dates, numbers etc.
   */
  public String getFormattedValue()
  {
    return formattedValue;
  }

  /**
   * Returns the underlying data value.
   * The formatted value is returned where no original value is set.
   * 
   * @return the originalValue
   */
  public String getOriginalValue()
  {
    // check if this was marked as hidden data (i.e. no original value)
    if ((null==originalValue) || 
        (originalValue.length() == 0) )
    {
      // Null and empty originals are treated alike, so a cell filled by setEncodedHiddenValue, or
      // one holding an empty raw value, reports its encoded form here.
      return formattedValue;
    }
    else
    {
      return originalValue;
    }
  }

  /**
   * @param formattedValue the formattedValue to set
   */
  public void setFormattedValue(String formattedValue)
  {
    this.formattedValue = formattedValue;
  }

  /**
   * @param originalValue the originalValue to set
   */
  public void setOriginalValue(String originalValue)
  {
    this.originalValue = originalValue;
  }

  /**
   * Sets the underlying data value, and formatted value, encoded 
   * 
   * @param value
   */
  public void setEncodedValue(String value)
  {
    this.originalValue = value;
    // The raw value is kept exactly as given, while only the display copy passes through
    // VRMUtility.encodeForHTML.
    this.formattedValue = VRMUtility.encodeForHTML(value);
  }

  /**
   * Set the underlying value from a Keyed Control  value
   * Encodes the value for Html using a strict character policy
   * 
   * This option currently applies to Dropdown list and Radio Buttons
   * 
   * @param kcValue
   */
  public void setEncodedHiddenValue(String kcValue)
  {
    // Clearing the original means getOriginalValue returns the attribute-encoded text, so
    // comparisons and numeric reads on this cell see the encoded form.
    this.originalValue = null;
    this.formattedValue = VRMUtility.encodeForHTMLAttribute(kcValue);
  }

}
