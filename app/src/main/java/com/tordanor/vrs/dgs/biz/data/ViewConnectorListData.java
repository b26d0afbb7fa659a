/*
 * Holds the connectors for a view, together with their role list and key info. The constructor
 * creates an empty connector list and a fresh ConnectorKeyInfoData but leaves the role list null.
 * getAllRows and getConnectors return the same live list, and setConnectors swaps in the caller's
 * list without copying.
 */
package com.tordanor.vrs.dgs.biz.data;

import com.tordanor.vrs.common.util.SuperData;
import com.tordanor.vrs.common.util.ViewCompListData;

import java.util.ArrayList;

/**
 *  ViewConnectorListData is used for holding ViewConnectorData objects and updating it.
 *
 */
public class ViewConnectorListData extends SuperData{
 //ArrayList holding connector data objects
  ArrayList alConnectors = null;
  /**
   * Stays null after construction, so getRoleListData returns null until setRoleListData is
   * called.
   */
  ViewCompListData connectorRoleLD;
  ConnectorKeyInfoData connectorKeyInfoData;

  public ViewConnectorListData() {
    this.alConnectors = new ArrayList();
    // Created up front, so getConnectorKeyInfoData returns null only if null is passed to
    // setConnectorKeyInfoData.
    this.connectorKeyInfoData = new ConnectorKeyInfoData();
  }

  /**
   * Method to return the rolelist object for the connector
   */
  public ViewCompListData getRoleListData()
  {
      return this.connectorRoleLD;
  }

  public void setRoleListData(ViewCompListData connectorRoleLD)
  {
      this.connectorRoleLD = connectorRoleLD;
  }

  /**
   * Returns connector key info data structure.
   * @return connector key info data structure
   */
  public ConnectorKeyInfoData getConnectorKeyInfoData()
  {
    return this.connectorKeyInfoData;
  }

  /**
   * Sets connector key info data structure.
   * @param connectorInputKeyInfoData : connector key info data structure
   */
  public void setConnectorKeyInfoData(ConnectorKeyInfoData connectorInputKeyInfoData)
  {
    this.connectorKeyInfoData = connectorInputKeyInfoData;
  }


  /**
   * This method returns all Connectors ArrayList
   * @return the alConnectors
   */
  public final ArrayList getConnectors() {
    return alConnectors;
  }
  /**
   * This method sets all Connectors ArrayList
   * @param alConnectors the alConnectors to set
   */
  public final void setConnectors(ArrayList alConnectors) {
    this.alConnectors = alConnectors;
  }

  /**
   * This method returns size of connector array.
   *
   * @return size of connector array.
   */
  public int getSize()
  {
    int iSize = 0;
    // Reports 0 instead of throwing when setConnectors has stored null.
    try {
      iSize = this.alConnectors.size();
    } catch (NullPointerException nullPointerException) {
      iSize = 0;
    }
    return iSize;
  }

  /**
   * This method adds the connector object to the connector list.
   *
   * @param connectorData : ViewConnectorData object
   */
  public void addConnectorData(ViewConnectorData connectorData)
  {
    this.alConnectors.add(connectorData);
  }

  /**
   * This method is used for adding connector object at specified position.
   * @param iIndex : position at which object to be added
   * @param connectorData : ViewConnectorData object.
   */
 public void addConnectorDataAt(int iIndex, ViewConnectorData connectorData)
 {
   // Shifts later connectors right; an index below 0 or above the size throws
   // IndexOutOfBoundsException.
   this.alConnectors.add(iIndex, connectorData);
 }
 /**
   * This method is used for modifying connector object at specified position.
   * @param iIndex : position at which object to be updated
   * @param connectorData : ViewConnectorData object.
   */
public void setConnectorDataAt(int iIndex, ViewConnectorData connectorData)
{
  // Replaces in place, so the index must already exist, from 0 to size minus 1.
  this.alConnectors.set(iIndex, connectorData);
}

 /**
   * This method returns ArrayList containing all connector data objects..
   *
   * @return : ArrayList containing all connector data objects..
   */
  public ArrayList getAllRows() {
    return this.alConnectors;
  }

  /**
   * This method returns ViewConnectorData object at specified position.
   *
   * @param iIndex : position at which object to be returned
   * @return : ViewConnectorData object
   */
  public ViewConnectorData getConnectorAt(int iIndex) {
    // The list is untyped, so a list passed to setConnectors that holds other kinds of object
    // fails here with ClassCastException.
    ViewConnectorData connectorData = (ViewConnectorData)this.alConnectors.get(iIndex);
    return connectorData;
  }
}
