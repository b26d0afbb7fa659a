/*
 * Holds one entity value within a report instance: which entity it is (id, code, name, type), the
 * row it belongs to, its value text and the hints for showing it (display format, data type,
 * output type). It also holds the keys that tie it to a report instance, report definition,
 * component, original component and data instance, plus a key-entity flag, a lock count and a
 * modifier id. RGRepEntityData and ReportEntityInstanceListData collect these objects into lists.
 * Every setter stores its argument as given, with no check; numbers start at 0 and strings at
 * null.
 */
package com.tordanor.vrs.rg.biz.data;

import com.tordanor.vrs.common.util.SuperData;

/**
 * class ReportEntityInstanceData holds the fields of a report entity instance.
 *
 */
public class ReportEntityInstanceData extends SuperData {
  /**
     * report entity id as per the primary key in RPT_Entity.
     */
  private int iEntityID;
  /**
  * report entity code.
  */
  private String strEntityCode;
  /**
  * report entity name.
  */
  private String strEntityName;
  /**
  * report entity row id.
  */
  private int iEntityRowID;
    /**
     * report entity value.
     */
  private String strEntityValue;
    /**
     * report entity type.
     */
  private int iEntityType;


  /**
     * report display format.
     */
  private String strEntityDisplayFormat;
    /**
     * report datatype.
     */
  private String strEntityDataType;

  /**
     * report instance id.
     */
  private int iReportInstID;
    /**
     * report definition id.
     */
  private int iReportDefnID;
    /**
     * component id.
     */
  private int iCompDefnID;
  /**
   * This is displayed in the report browser to link to the component definition page.
   * It will be same as Component definition id, if the report is created based on
   * one template.
   * If the report has more than one template, then it's component definition id will
   * be different when compared to the display component definition id.
   */
  private int iOrigCompDefnID;
    /**
     * data instance id.
     */
  private int iDataInstanceID;
    /**
     * 1 if a key entity is selected.
     */
  private int iKeyEntityFg;
  /**
  * iLockCount- Lock Count of a entity.
   */
  private int iLockCount;
  /**
   * iModifdByID- Modified By ID of the entity.
   */
  private int iModifdByID;
    /**
     * sOutputType used in filter.xml file.
     * values are number or text or any
     */
  private String sOutputType;

  /**
     * Gets iEntityID.
     * @return iTmpEityID of iEntityID.
     */
  public int getEntityID() {
    return iEntityID;
  }

  /**
   * Sets iEntityID.
   * @param iTmpEityID the iEntityID to set.
   */
  public void setEntityID(final int iTmpEityID) {
    // Any int is accepted, including 0 and negatives; nothing here checks it against an entity
    // table.
    this.iEntityID = iTmpEityID;
  }
  /**
   * Gets iEntityRowID.
   * @return iTmpEntityRowID of iEntityRowID.
   */
  public int getEntityRowID() {
    return iEntityRowID;
  }

  /**
   * Sets iEntityRowID.
   * @param iTmpEntityRowID the iEntityRowID to set.
   */
  public void setEntityRowID(final int iTmpEntityRowID) {
    // Stored without a check; several objects may carry the same row id, and nothing here detects
    // duplicates.
    this.iEntityRowID = iTmpEntityRowID;
  }
  /**
 * Gets iReportInstID.
 * @return iTmpReportInstID of iReportInstID.
 */
  public int getReportInstID() {
    return iReportInstID;
  }

  /**
   * Sets iReportInstID.
   * @param iTmpReportInstID the iReportInstID to set.
   */
  public void setReportInstID(final int iTmpReportInstID) {
    this.iReportInstID = iTmpReportInstID;
  }

  /**
 * Gets iReportDefnID.
 * @return iTmpReportDefnID of iReportDefnID.
 */
  public int getReportDefnID() {
    return iReportDefnID;
  }

  /**
   * Sets iReportDefnID.
   * @param iTmpReportDefnID the iReportDefnID to set.
   */
  public void setReportDefnID(final int iTmpReportDefnID) {
    this.iReportDefnID = iTmpReportDefnID;
  }
  /**
 * Gets iCompDefnID.
 * @return iTmpCompDefnID of iCompDefnID.
 */
  public int getCompDefnID() {
    return iCompDefnID;
  }

  /**
   * Sets iCompDefnID.
   * @param iTmpCompDefnID the iCompDefnID to set.
   */
  public void setCompDefnID(final int iTmpCompDefnID) {
    // Setting this does not touch iOrigCompDefnID, so a caller that sets only this field reads 0
    // from getOrigCompDefnID.
    this.iCompDefnID = iTmpCompDefnID;
  }
  /**
   * Gets iOrigCompDefnID.
   * @return iTmpOrigCompDefnID of iOrigCompDefnID.
   */
  public int getOrigCompDefnID() {
    return iOrigCompDefnID;
  }

  /**
   * Sets iOrigCompDefnID.
   * @param iTmpOrigCompDefnID the iOrigCompDefnID to set.
   */
  public void setOrigCompDefnID(final int iTmpOrigCompDefnID) {
    // Must be set on its own even when the report has a single template and the value equals
    // iCompDefnID.
    this.iOrigCompDefnID = iTmpOrigCompDefnID;
  }

  /**
 * Gets iDataInstanceID.
 * @return iTmpDataInstanceID of iDataInstanceID.
 */
  public int getDataInstanceID() {
    return iDataInstanceID;
  }

  /**
   * Sets iDataInstanceID.
   * @param iTmpDataInstanceID the iDataInstanceID to set.
   */
  public void setDataInstanceID(final int iTmpDataInstanceID) {
    this.iDataInstanceID = iTmpDataInstanceID;
  }
  /**
   * Gets iKeyEntityFg.
   * @return iKeyEntityFg.
   */
  public int getKeyEntityFg() {
    // Per the field note, 1 means a key entity is selected, but any int is stored and returned
    // unchanged.
    return iKeyEntityFg;
  }

  /**
   * Sets iKeyEntityFg.
   * @param iTempKeyEntityFg the iKeyEntityFg to set.
   */
  public void setKeyEntityFg(final int iTempKeyEntityFg) {
    this.iKeyEntityFg = iTempKeyEntityFg;
  }

  /**
   * Gets iLockCount.
   * @return iLockCount of iLockCount.
   */
  public int getILockCount() {
    // Under JavaBeans naming the property is ILockCount, not lockCount, because a name whose first
    // two letters are upper case is left as is when decapitalized; property-based lookups must use
    // that form.
    return iLockCount;
  }

  /**
   * Sets iLockCount.
   * @param newILockCount is new ILockCount
   */
  public void setILockCount(int newILockCount) {
    this.iLockCount = newILockCount;
  }

  /**
   * Gets Modifd By Id.
   * @return iModifdByID of ModifiedById
   */
  public int getIModifdByID() {
    // For the same naming reason, the bean property is IModifdByID.
    return iModifdByID;
  }

  /**
   * Sets modifiedById.
   * @param newIModifdByID is new IModifdByID
   */
  public void setIModifdByID(int newIModifdByID) {
    this.iModifdByID = newIModifdByID;
  }

  /**
   * This method return the EntityValue.
   * @return strEntityValue
   */
  public final String getEntityValue() {
    // Declared final together with its setter, so a subclass cannot override this pair, unlike the
    // other accessors.
    return strEntityValue;
  }
  /**
   * This method is used to set the EntityValue..
   * @param strInputEntityValue
   */
  public final void setEntityValue(final String strInputEntityValue) {
    this.strEntityValue = strInputEntityValue;
  }

  /**
   * This method returns OutputType for this Entity.
   *
   * @return sOutputType  value may be number or text or any.
   */
  public String getOutputType() {
    return sOutputType;
  }

  /**
   * This method sets Output Type for this entity.
   *
   * @param _outputType is the new output type.
   */
  public void setOutputType(String _outputType) {
    // Per the field note, the expected values are number, text or any, but the string is stored
    // without checking it against them.
    this.sOutputType = _outputType;
  }
  /**
   * This methos returns strEntityDisplayFormat
   * @return the strEntityDisplayFormat
   */
  public String getStrEntityDisplayFormat() {
    // Because of the str prefix in the accessor name, the bean property is strEntityDisplayFormat.
    return strEntityDisplayFormat;
  }

  /**
   * This methos sets the strEntityDisplayFormat
   * @param strEntityDisplayFormat the strEntityDisplayFormat to set
   */
  public void setStrEntityDisplayFormat(String strEntityDisplayFormat) {
    this.strEntityDisplayFormat = strEntityDisplayFormat;
  }
  /**
   * This methos returns strEntityDataType
   * @return the strEntityDataType
   */
  public String getStrEntityDataType() {
    return strEntityDataType;
  }

  /**
   * This methos sets the strEntityDataType
   * @param strEntityDataType the strEntityDataType to set
   */
  public void setStrEntityDataType(String strEntityDataType) {
    // Stored as free text, separate from sOutputType; nothing here keeps the two consistent.
    this.strEntityDataType = strEntityDataType;
  }

  public String getEntityCode() {
    return strEntityCode;
  }

  public void setEntityCode(String strEntityCode) {
    this.strEntityCode = strEntityCode;
  }

  public String getEntityName() {
    return strEntityName;
  }

  public void setEntityName(String strEntityName) {
    this.strEntityName = strEntityName;
  }

  public int getEntityType() {
    return iEntityType;
  }

  public void setEntityType(int iEntityType) {
    // An int code that reads 0 until set.
    this.iEntityType = iEntityType;
  }
}
