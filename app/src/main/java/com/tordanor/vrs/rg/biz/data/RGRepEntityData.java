/*
 * Carries a list of ReportEntityInstanceData rows for one report definition, together with the
 * filter values a user entered (time period, filter user, template owner) and a separate user id.
 * The constructor creates the list, so adding, reading, replacing and counting rows work on a new
 * object at once. The list is a raw ArrayList: addEntityData only takes ReportEntityInstanceData,
 * but getAllRows exposes the list itself, and getEntityDataAt casts each element back when it
 * reads it.
 */
package com.tordanor.vrs.rg.biz.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 *
 * The class contains the List and the User Inputted filter values.
 *
 */
public class RGRepEntityData implements Serializable {

  /**
     * alEntityData holds the list of Report entity rows.
     */
  ArrayList alEntityData = null;

  /**
     * iReportDefnId holds the Report Defn ID.
     */
  private int iReportDefnID;
  /* Filter fields */
  private String strFilterTimePeriod;
  /**
   * Both filter ids, like iUserId below, read 0 until their setters run.
   */
  private int iFilterUserID;
  private int iFilterTemplateOwnerID;

  /**
   * Set only by setUserID and independent of iFilterUserID; nothing here copies one value into the
   * other.
   */
  private int iUserId;

  /**
   * This method is for constructor.
   */
  public RGRepEntityData() {
    // Creating the list here means a new object reports size 0 and accepts addEntityData
    // immediately; no method in this class replaces the list.
    alEntityData = new ArrayList();
  }

  /**
   * Gets iReportDefnID.
   * @return iReportDefnID.
   */
  public int getReportDefnID() {
    return iReportDefnID;
  }

  /**
   * Sets iReportDefnID.
   * @param iReportDefnID the iReportDefnID to set.
   */
  public void setReportDefnID(int iReportDefnID) {
    this.iReportDefnID = iReportDefnID;
  }

  /**
   * Adds ReportEntityList.
   * 
   */
  public void addEntityData(final ReportEntityInstanceData entityData) {
    alEntityData.add(entityData);
  }

  /**
   * This method returns all RepEntityData.
   * @return entityData of entityData
   */
  public ArrayList getAllRows() {
    // Returns the live raw list, not a copy, so anything added through it changes getSize and is
    // what getEntityDataAt will read.
    return alEntityData;
  }

  /**
   * Gets the entityData.
   * @param iIndex is the index
   * @return entityData of entityData
   */
  public ReportEntityInstanceData getEntityDataAt(int iIndex) {
    ReportEntityInstanceData entityData;

    // An index outside 0 to getSize()-1 throws IndexOutOfBoundsException; an element of another
    // type, put in through getAllRows, throws ClassCastException at this cast.
    entityData = (ReportEntityInstanceData) alEntityData.get(iIndex);

    return entityData;
  }

  /**
   * Sets the RepEntityData.
   * 
   */
  public void setEntityDataAt(int iIndex, ReportEntityInstanceData entityData) {
    // Only replaces an existing element: with 3 rows, indexes 0 to 2 work and index 3 throws
    // IndexOutOfBoundsException, so new rows must go through addEntityData.
    alEntityData.set(iIndex, entityData);
  }

  /**
   * This methos returns iFilterUserID.
   * @return the iFilterUserID
   */
  public int getFilterUserID() {
    return iFilterUserID;
  }

  /**
   * This method sets the iFilterUserId.
   * @param filterUserID the iFilterUserID to set
   */
  public void setFilterUserID(int filterUserID) {
    this.iFilterUserID = filterUserID;
  }

  /**
   * This method returns strFilterTimePeriod.
   * @return the strFilterTimePeriod
   */
  public String getFilterTimePeriod() {
    return strFilterTimePeriod;
  }

  /**
   * This method sets strFilterTimePeriod.
   * @param filterTimePeriod the strFilterTimePeriod to set
   */
  public void setFilterTimePeriod(String filterTimePeriod) {
    this.strFilterTimePeriod = filterTimePeriod;
  }

  /**
   *This method returns the list size.
   */
  public int getSize() {
    return alEntityData.size();
  }

  /**
   * Gets templateOwnerID.
   * @return iFilterTemplateOwnerID
   */
  public int getFilterTemplateOwnerID() {
    return iFilterTemplateOwnerID;
  }

  /**
   * Sets templateOwnerID.
   * @param _templateOwnerId releated to template owner id.
   */
  public void setFilterTemplateOwnerID(int _templateOwnerId) {
    this.iFilterTemplateOwnerID = _templateOwnerId;
  }

  /**
   * Returns iUserId.
   * @return the iUserId
   */
  public int getUserID() {
    return iUserId;
  }

  /**
   * Sets the iUserId.
   * @param userId the iUserId to set
   */
  public void setUserID(int userId) {
    this.iUserId = userId;
  }
}
