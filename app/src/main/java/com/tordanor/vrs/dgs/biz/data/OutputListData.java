/*
 * Carries one data structure instance: its id, the id of its data structure, its metadata, an XML
 * string of output data, and a snapshot date and flag. Every member is a plain accessor with no
 * validation, so callers decide which fields are filled; unset ints read as 0 and unset references
 * as null.
 */
package com.tordanor.vrs.dgs.biz.data;

import com.tordanor.vrs.common.util.SuperData;

import java.util.Date;

/**
 * OutputListData is used for holding Data Structure Instance's data
 *
 */
public class OutputListData extends SuperData{
  /**
   * Identifies the instance itself, while iDSTID below identifies the data structure it belongs
   * to.
   */
  private int iDSInstanceID;
  private int iDSTID;
  private DefineFieldsRSTListData instanceMetaData;
  private Date snapshotDate;
  /**
   * Kept as an int rather than a boolean; this class gives no meaning to particular values.
   */
  private int iSnapshotFlag;
  private String strXML;

  /**
   * Gets Data Structure Instance's meta data.
   *
   * @return :Data Structure Instance's meta data
   */
  public DefineFieldsRSTListData getMetaData() {
    return this.instanceMetaData;
  }

  /**
   * Sets Data Structure Instance's meta data
   *
   * @param metaData :Data Structure Instance's meta data
   * @return Data Structure Instance's meta data
   */
  public DefineFieldsRSTListData setMetaData(DefineFieldsRSTListData metaData) {
    // Returns its argument, so a caller can store the metadata and pass it on in one expression.
    this.instanceMetaData = metaData;
    return metaData;
  }


  /**
   * method is used for getting date refrence for snapshot
   * @return the dtInputDate
   */
  public final Date getSnapshotDate() {
    return snapshotDate;
  }

  /**
   * method is used for setting date refrence for snapshot
   * @param dtInputDate the dtInputDate to set
   */

  public final void setSnapshotDate(Date dtInputDate) {
    // Stores the caller's Date reference without copying, so later changes to that Date object
    // show through getSnapshotDate.
    this.snapshotDate = dtInputDate;
  }

  /**
   * Gets output data XML string of Data Structure Instance
   *
   * @return :output data XML string of Data Structure Instance
   */
  public String getXML() {
    return this.strXML;
  }

  /**
   * Sets output data XML string of Data Structure Instance
   *
   * @param strInputXML :output data XML String of Data Structure Instance
   */
  public void setXML(String strInputXML) {
    this.strXML = strInputXML;
  }

  /**
   * method will return DataStructureInstance ID
   *
   * @return DataStructureInstance ID
   */
  public int getDSInstanceID() {
    return this.iDSInstanceID;
  }

  /**
   * Sets Data Structure Instance ID
   *
   * @param newIDSInstanceID : Data Structure Instance ID
   */
  public void setDSInstanceID(int newIDSInstanceID) {
    this.iDSInstanceID = newIDSInstanceID;
  }

  /**
   * Gets Data Structure ID
   *
   * @return : Data Structure ID
   */
  public int getDSTID() {
    return this.iDSTID;
  }

  /**
   * This method Sets Data Structure ID
   *
   * @param newIDSTID : DataStructure ID
   */
  public void setDSTID(int newIDSTID) {
    this.iDSTID = newIDSTID;
  }
  /**
   * returns snapshot flag
   * @return iSnapshotFlag the iSnapshotFlag
   */
  public int getSnapshotFlag()
  {
      return iSnapshotFlag;
  }
  /**
   * Sets snapshot flag value.
   * @param iSnpshotFlag : the iSnapshotFlag to set
   */
  public void setSnapshotFlag(int iSnpshotFlag)
  {
      this.iSnapshotFlag = iSnpshotFlag;
  }
}
