/*
 * Keeps an ordered list of ParameterRSTData for one RST, with positional add, get and set plus a
 * lookup by name. The constructor creates the list empty, and setParameter can swap it wholesale.
 * getAllRows and getParameter both return that same live list, so changes made through them show
 * up in every other method.
 */
package com.tordanor.vrs.dgs.biz.data;

import com.tordanor.vrs.common.util.SuperData;

import java.util.ArrayList;

/**
 *  ParameterRSTListData is used for holding parameters of RST
 *
 */

public class ParameterRSTListData extends SuperData{
  private static final long serialVersionUID = 3397603982587374138L;

  /**
   * Package-private, so classes in this package can reach the list directly as well as through the
   * accessors.
   */
  ArrayList<ParameterRSTData> alParameters = null;

  /**
   * this is the default constructor
   */
  public ParameterRSTListData() {
    this.alParameters = new ArrayList<ParameterRSTData>();
  }

  /**
   * This method adds ParameterRSTData to the arraylist
   *
   * @param paramData : parameter data object
   */
  public void addParamData(ParameterRSTData paramData) {
    this.alParameters.add(paramData);
  }

  /**
   * This method adds parameter definition of outputfields at specitfic position
   *
   * @param iIndex : index at which new data to be added
   * @param paramData : parameter data object
   */
  public void addParamDataAt(int iIndex, ParameterRSTData paramData) {
      // Shifts later entries right; an index below 0 or above the current size throws
      // IndexOutOfBoundsException.
      this.alParameters.add(iIndex, paramData);
   }

  /**
   * This returns arraylist object of parameterRSTdata
   *
   * @return : ArrayList of object
   */
  public ArrayList<ParameterRSTData> getAllRows() {
    return this.alParameters;
  }

  /**
   * This method returns parameter object at specified index
   * @param iIndex : index of data to be returned
   * @return ParameterRSTData : parameter data object
   */
  public ParameterRSTData getParamAt(int iIndex) {
    ParameterRSTData paramData = this.alParameters.get(iIndex);
    return paramData;
  }

  /**
   * This method return parameters
   * @return parameters
   */
  public final ArrayList<ParameterRSTData> getParameter() {
    return alParameters;
  }

  /**
   * This method returns a particular parameter value based on parameter name
   * passed.
   * @param strParamName : parameterName
   * @return paramData object
   */
  public ParameterRSTData getParamOfName(String strParamName)
  {
    // Linear scan that returns the first parameter whose name equals strParamName ignoring case,
    // or null when none matches; "Region" finds "REGION".
    ParameterRSTData paramData = null;

    int iSize = this.alParameters.size();
    for(int i = 0; i < iSize; i++)
    {
      paramData = this.alParameters.get(i);
      if (paramData.getParameterName().equalsIgnoreCase(strParamName)) {
        break;
      }
      // Reset on every miss, so a loop that ends without a break returns null instead of the last
      // element checked.
      paramData = null;
    }
    return paramData;
  }
  /**
   * Method returns iSize value
   * @return int iSize
   */
   public int getSize()
   {
     int iSize = 0;
     // Reports 0 instead of throwing when setParameter has replaced the list with null.
     try {
        iSize = this.alParameters.size();
     } catch (NullPointerException nullPointerException) {
        iSize = 0;
     }
     return iSize;
  }

   /**
   * This method update parameter definition at specific index
   * @param iIndex : index at which data to be modified
   * @param paramData : parameter data object
   */

  public void setParamDataAt(int iIndex, ParameterRSTData paramData) {
    this.alParameters.set(iIndex, paramData);
  }

  /**
   * @param parameters The parameters to set.
   */
  public final void setParameter(ArrayList<ParameterRSTData> parameters) {
    this.alParameters = parameters;
  }


}
