/*
 * Holds one entry of the report explorer tree: the group name, a user id kept as text, an entity
 * id, report instance and definition ids, the output XML as one string, a list of entity values,
 * and the filter values (time period, filter user, template owner, single entity value). It
 * implements Serializable with a fixed version id. Every accessor stores or returns its field as
 * given. Fields start at 0 or null, including the entity value list.
 */
package com.tordanor.vrs.rg.biz.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * class ReportExplorerTreeData holds the report explorer tree fields with UserID, GroupName, RepInstId and the filter values.
 *
 */
public class ReportExplorerTreeData implements Serializable{

  /**
   * A fixed id keeps serialized objects readable after compatible field changes; changing it makes
   * earlier serialized forms fail to load with InvalidClassException.
   */
  private static final long serialVersionUID = -9046713784838318949L;
  /**
     *strGroupName is the propery variable for Group Name in Rpt_Data table.
     */
  private String strGroupName;
  /**
    *iEntityID is the propery variable for EntityId in Rpt_Data table.
    */
 private int iEntityID;
 /**
      *strUserId is the propery variable for user name in Rpt_Data table.
      */
   private String strUserID;
  /**
   *iRepInstId is the propery variable for Report instance id in Rpt_Data table.
   */
  private int iRepInstID;
  /**
 *iRepDefId is the propery variable for Report definition id in Rpt_Data table.
 */
  private int iRepDefID;

  /**
     *strOutputXMl is the propery variable for Output xml file in Rpt_Data table.
     */
  private String strOutputXML;
  /**
     *alEntityData holds the list of entity values.
     */
  private ArrayList<String> alEntityData;
  /* Filter fields */
  private String strFilterTimePeriod;
  /**
   * Both filter ids are ints that read 0 until set.
   */
  private int iFilterUserID;
  private int iFilterTemplateOwnerID;

  /**
   * A single filter string, separate from the alEntityData list; nothing here keeps the two in
   * step.
   */
  private String strFilterEntityValue;

  /**
     * Getter method to return Group Code. 
     * @return The STR_GRP_NM  is PK for group privilege table
     */
  public String getStrGroupName() {
    // The str prefix in the accessor name makes the bean property strGroupName.
    return strGroupName;
  }

  /**
   * Setter method to set Group Code. 
   * @param newstrGroupName  is PK for group privilege table
   */
  public void setStrGroupName(final String newstrGroupName) {
    this.strGroupName = newstrGroupName;
  }

  /**
     * Getter method to return User Name. 
     * @return The STR_USER_ID  is user table Key
     */
  public String getStrUserID() {
    // This user id is a String, while the filter user id is an int; the two are never converted or
    // compared here.
    return strUserID;
  }

  /**
   * Setter method to set User Name. 
   * @param newStrUserID  is PK for user table Key
   */
  public void setStrUserID(final String newStrUserID) {
    this.strUserID = newStrUserID;
  }

  /**
     * Getter method to return ReportInstanceId. 
     * @return The I_REPORT_INSTANCE_ID  is PK for Report Instance table
     */
  public int getIRepInstID() {
    // Because the name starts with two capitals, the bean property is IRepInstID; the same holds
    // for IRepDefID and IEntityID.
    return iRepInstID;
  }

  /**
   * Setter method to set Report Instance Id. 
   * @param newIRepInstID  is PK for Report Instance table
   */
  public void setIRepInstID(final int newIRepInstID) {
    this.iRepInstID = newIRepInstID;
  }

  /**
  * Getter method to return ReportDefnId. 
  * @return The I_REPORT_DEFINITION_ID  is PK for Report Definition table
  */
public int getIRepDefID() {
return iRepDefID;
}

/**
* Setter method to set Report Definition Id. 
* @param newIRepDefID  is PK for Report Defination table
*/
public void setIRepDefID(final int newIRepDefID) {
this.iRepDefID = newIRepDefID;
}

/**
    * Getter method to return EntityId. 
    * @return The I_ENTITY_ID  is PK for Entity table
    */
  public int getIEntityID() {
    return iEntityID;
  }

  /**
   * Setter method to set Entity Id. 
   * @param newIEntityID  is PK for Entity table
   */
  public void setIEntityID(final int newIEntityID) {
    this.iEntityID = newIEntityID;
  }

  /**
   * Getter method to return OutputXML. 
   * @return The STR_OUTPUT_XML  is OutPut XML for Rpt_Data table
   */
  public String getOutputXML() {
    // The whole XML document is held as one string, null until set; nothing here parses or checks
    // it.
    return strOutputXML;
  }

  /**
   * Setter method to set Output XML. 
   * @param newstrOutputXML  is OutPut XML for Rpt_Data table
   */
  public void setOutputXML(final String newstrOutputXML) {
    this.strOutputXML = newstrOutputXML;
  }

  /**
   * Getter method to return EntityData List. 
   * @return The I_ENTITY_DATA  is EntityData List
   */
  public ArrayList<String> getEntityValList() {
    // Returns the live list or null if none was set; the bean property is entityValList even
    // though the field is alEntityData.
    return alEntityData;
  }

  /**
   * Setter method to set Entity Data. 
   * @param newTempEntityData  is EntityData
   */
  public void setEntityValList(final ArrayList<String> newTempEntityData) {
    // Keeps the caller's list, not a copy, so later changes to it show through getEntityValList.
    this.alEntityData = newTempEntityData;
  }



  /**
   * This methos returns iFilterUserID
   * @return the iFilterUserID
   */
  public int getFilterUserID() {
    return iFilterUserID;
  }



  /**
   * This methos sets the iFilterUserID
   * @param filterUserID the iFilterUserID to set
   */
  public void setFilterUserID(int filterUserID) {
    this.iFilterUserID = filterUserID;
  }

  /**
   * This methos returns TimePeriod.
   * @return the strFilterTimePeriod
   */
  public String getFilterTimePeriod() {
    return strFilterTimePeriod;
  }

  /**
   * This methos sets the FilterTimePeriod.
   * @param filterTimePeriod the strFilterTimePeriod to set
   */
  public void setFilterTimePeriod(String filterTimePeriod) {
    this.strFilterTimePeriod = filterTimePeriod;
  }

  /**
   * Gets templateOwnerID.
   * @return iFilterTemplateOwnerID  releated to template owner id.
   */
  public int getFilterTemplateOwnerID() {
    return iFilterTemplateOwnerID;
  }

  /**
   * Sets templateOwnerID.
   * @param _templateOwnerID releated to template owner id.
   */
  public void setFilterTemplateOwnerID(int _templateOwnerID) {
    this.iFilterTemplateOwnerID = _templateOwnerID;
  }

  public String getFilterEntityValue() {
    return strFilterEntityValue;
  }

  public void setFilterEntityValue(String strFilterEntityValue) {
    this.strFilterEntityValue = strFilterEntityValue;
  }
}
