/*
 * Pairs a key string with a value string as a view component entry and inherits the remaining
 * component data from ViewCompData; both accessors are plain and return null until set.
 */
package com.tordanor.vrs.dgs.biz.data;

import com.tordanor.vrs.common.util.ViewCompData;

/**
 * Processing Data Class
 */
public class ProcessingClassData extends ViewCompData {
  private String strKey; //Key Attribute of Processing
  private String strValue; //Value Attribute of Processing

  /**
   * Returns key attribute
   * @return key attribute
   */
  public String getKey()
  {
    return this.strKey;
  }

  /**
   * Sets key attribute
   * @param strKey : key attribute
   */
  public void setKey(String strKey)
  {
    this.strKey = strKey;
  }

  /**
   * Returns value attribute
   * @return value attribute
   */
  public String getValue()
  {
    return this.strValue;
  }

  /**
   * Sets value attribute
   * @param strValue : value attribute
   */
  public void setValue(String strValue)
  {
    this.strValue = strValue;
  }

}
