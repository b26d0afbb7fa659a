/*
 * Wraps a typed list of ReportEntityInstanceData together with a stored hash value, a list of
 * existing report instance ids kept as strings, and a new report instance id. The list starts
 * empty, but setEntityInstFields can swap in any list, including null, after which adding,
 * reading, replacing and counting throw NullPointerException. The hash value is only stored:
 * nothing here computes it from the rows, so it stays at its last set value, or 0, even after rows
 * change.
 */
package com.tordanor.vrs.rg.biz.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * This class builds a list for ReportEntityList to be stored in database.
 *
 */
public class ReportEntityInstanceListData implements Serializable {
  /**
     *alEntityInstFields holds the list of Report entity instances.
     */
  ArrayList<ReportEntityInstanceData> alEntityInstFields = new ArrayList<ReportEntityInstanceData>();

  /**
     * lHashValue is the property variable which contain the Hashing Value of List of objects.
     */
  private long lHashValue;

  /**
   *alExistRepInstIds holds the list of existing report instance ids.
   */
  List<String> alExistRepInstIds;
  /**
   * Reads 0 until setNewReportInstID runs; it is an int, while the existing ids beside it are
   * strings.
   */
  int iNewRepInstId;

  /**
     * This method is for constructor.
     */
  public ReportEntityInstanceListData() {
  }

  /**
   * Gets EntityInstFields.
   * @return AlEntityInstFields of AlEntityInstFields
   */
  public ArrayList<ReportEntityInstanceData> getEntityInstFields() {
    // getEntityInstFields and getAllRows return the same live list, not a copy.
    return alEntityInstFields;
  }

  /**
   * Sets EntityInstFields.
   * @param AlTempEntityInstFields is AlTempEntityInstFields
   */
  public void setEntityInstFields(
      final ArrayList<ReportEntityInstanceData> AlTempEntityInstFields) {
    // Keeps the caller's list itself, so later changes made through either reference appear in
    // both.
    this.alEntityInstFields = AlTempEntityInstFields;
  }

  /**
   * Adds ReportEntityList.
   * @param RprtEntityInst is object RprtEntityInst.
   */
  public void addEntityInstData(final ReportEntityInstanceData RprtEntityInst) {
    // Appends at the end; duplicates and null are accepted by the ArrayList.
    this.alEntityInstFields.add(RprtEntityInst);
  }

  /**
   * This method holds the all the ReportEntityInstance objects.
   * @return AlEntityInstFields of AlEntityInstFields
   */
  public ArrayList<ReportEntityInstanceData> getAllRows() {
    return alEntityInstFields;
  }

  /**
   * gets the Report object from the List.
   * @param iIndex is the index
   * @return ReportEntityInst of ReportEntityInst
   */
  public ReportEntityInstanceData getFieldAt(int iIndex) {
    ReportEntityInstanceData ReportEntityInst;

    // Throws IndexOutOfBoundsException for an index outside 0 to getSize()-1.
    ReportEntityInst = alEntityInstFields.get(iIndex);

    return ReportEntityInst;
  }

  /**
   * Sets the EntityField Data at index.
   * @param iIndex of iIndex
   * @param ReportEntityInst of ReportEntityInst
   */
  public void setFieldDataAt(final int iIndex,
      final ReportEntityInstanceData ReportEntityInst) {
    // Replaces an existing slot only: with 2 entries, indexes 0 and 1 work, and index 2 throws
    // rather than appending.
    this.alEntityInstFields.set(iIndex, ReportEntityInst);
  }

  /**
   * This method gives the size of the list.
   * @return size of the list.
   */
  public int getSize() {
    return this.alEntityInstFields.size();
  }

  /**
   * getHashValue.
   * @return the Hash Value for list of ReportEntityData objects.
   */
  public long getHashValue() {
    return lHashValue;
  }

  /**
   * setHashValue.
   * @param hashValue is the hash Value.
   */
  public void setHashValue(final long hashValue) {
    // The value is kept as given; it is not checked against the current rows.
    this.lHashValue = hashValue;
  }

  /**
   * getExistingRepInstIds.
   * @return List of existing report instance ids
   */
  public List<String> getExistingRepInstIds() {
    // Null until setExistingRepInstIds runs; the list set there is returned as the same object.
    return alExistRepInstIds;
  }

  /**
   * setExistingRepInstIds.
   * @param _alExistRepInstIds the List of existing report instance ids.
   */
  public void setExistingRepInstIds( List<String> _alExistRepInstIds) {
    this.alExistRepInstIds = _alExistRepInstIds;
  }

  /**
   * getNewReportInstID.
   * @return new Report Instance id
   */
  public int getNewReportInstID() {
    return iNewRepInstId;
  }

  /**
   * setNewReportInstID.
   * @param _newRepInstId is newly generated Report Instance Id
   */
  public void setNewReportInstID( int _newRepInstId) {
    this.iNewRepInstId = _newRepInstId;
  }
}
