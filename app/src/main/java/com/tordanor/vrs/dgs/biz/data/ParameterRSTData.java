/*
 * Describes one parameter of an RST: the RST and entity field it belongs to, its name, SQL
 * parameter id, sample value and format, and a change flag. The entity code, entity field and
 * sequence number serve parameter modifiers and are the only accessors not declared final, so a
 * subclass can override just those. No accessor validates or converts its value, and
 * ParameterRSTListData looks parameters up by the name held here.
 */
package com.tordanor.vrs.dgs.biz.data;

import com.tordanor.vrs.common.util.SuperData;

/**
 *  ParameterRSTData is used for holding parameters of a RST
 *
 */

public class ParameterRSTData extends SuperData{
  private int    iRSTID;
  /**
   * Entity field id and entity id are stored independently; nothing here checks that the field
   * belongs to the entity.
   */
  private int    iEntityFieldID;
  private int    iEntityID;
  /**
   * Matched case-insensitively by ParameterRSTListData.getParamOfName, so two parameters whose
   * names differ only in case cannot both be found by name.
   */
  private String strParameterName;
  private int    iSQLParamID;
  /**
   * Kept as given; no check against strParameterFormat happens in this class.
   */
  private String strSampleValue;
  private String strParameterFormat;
  /**
   * Change marker kept as an int rather than a boolean, 0 until setIsChanged is called.
   */
  private int iIsChanged;
  private String entityCode; //Field Used for parameter modifier functionality
  private String entityField;//Field Used for parameter modifier functionality
  private int sequenceNo;//Field Used for parameter modifier functionality
  
  /**
   * Method Returns EntityField ID value
   *
   * @return :Value of EntityField ID
   */
  public final int getEntityFieldID() {
    return this.iEntityFieldID;
  }

  /**
   * Method Returns Entity ID value
   *
   * @return :Value of EntityID
   */
  public final int getEntityID() {
    return this.iEntityID;
  }

  /**
   * This method returns iIsChanged value
   *
   * @return :value of iIsChanged
   */
  public final int getIsChanged() {
    return this.iIsChanged;
  }

  /**
   * This method returns Parameter Name value
   *
   * @return : string of Parameter Name
   */
  public final String getParameterName() {
    return this.strParameterName;
  }

  /**
   * This method returns RST ID value
   *
   * @return : RST ID
   */
  public final int getRSTID() {
    return this.iRSTID;
  }

  /**
   * This method returns SampleValue
   *
   * @return : string of SampleValue
   */
  public final String getSampleValue() {
    return this.strSampleValue;
  }

  /**
   * This method returns SQL ParamID
   *
   * @return : SQL ParamID
   */
  public final int getSQLParamID() {
    return this.iSQLParamID;
  }

  /**
   * This method returns parameter format
   * @return value of parameter format
   */
  public final String getParameterFormat() {
    return this.strParameterFormat;
  }

  /**
   * Method Sets EntityFieldID
   *
   *@param iEntityFieldID : to set
   */
  public final void setEntityFieldID(int iEntityFieldID) {
    this.iEntityFieldID = iEntityFieldID;
  }

  /**
   * Method Sets EntityID
   *
   *@param iEntityID : to set
   */
  public final void setEntityID(int iEntityID) {
    this.iEntityID = iEntityID;
  }

  /**
   * This method sets value of Is Changed flag
   *
   *@param iIsChanged : to set
   */
  public final void setIsChanged(int iIsChanged) {
    this.iIsChanged = iIsChanged;
  }

  /**
   * This method sets value of Parameter Name
   *
   *@param strParameterName : to set
   */
  public final void setParameterName(String strParameterName) {
    this.strParameterName = strParameterName;
  }

  /**
   * This method sets RSTID
   *
   *@param iRSTID : to set
   */
  public final void setRSTID(int iRSTID) {
    this.iRSTID = iRSTID;
  }

  /**
   * This method sets Sample Value
   *
   *@param strSampleValue : to set
   */
  public final void setSampleValue(String strSampleValue) {
    this.strSampleValue = strSampleValue;
  }

  /**
   * This method sets SQL ParamID
   *
   *@param iSQLParamID : to set
   */
  public final void setSQLParamID(int iSQLParamID) {
    this.iSQLParamID = iSQLParamID;
  }

  /**
   * This method sets parameter format
   *
   *@param strParameterFormat : to set
   */
  public final void setParameterFormat(String strParameterFormat) {
    this.strParameterFormat = strParameterFormat;
  }

  /**
   * @param _entityCode The entityCode to set.
   */
  public void setEntityCode(String _entityCode) {
    this.entityCode = _entityCode;
  }

  /**
   * @param _entityField The entityField to set.
   */
  public void setEntityField(String _entityField) {
    this.entityField = _entityField;
  }

  /**
   * @param _sequenceNo The sequenceNo to set.
   */
  public void setSequenceNo(int _sequenceNo) {
    this.sequenceNo = _sequenceNo;
  }

  /**
   * @return Returns the entityCode.
   */
  public String getEntityCode() {
    return entityCode;
  }

  /**
   * @return Returns the entityField.
   */
  public String getEntityField() {
    return entityField;
  }

  /**
   * @return Returns the sequenceNo.
   */
  public int getSequenceNo() {
    return sequenceNo;
  }

}
