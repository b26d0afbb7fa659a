/*
 * Holds a report definition id together with an entity id and code, plus modified-by and
 * locked-count ints; each setter stores its argument unchanged.
 */
package com.tordanor.vrs.reportdefinition.biz.data;

import com.tordanor.vrs.common.util.SuperData;

public class ReportEntityData extends SuperData
{
  private static final long serialVersionUID = 1L;

  /**
   * The definition id is an int here, while ReportDefnData and ReportDefnViewData keep
   * strReportDefnID as a String, so moving the id between them needs a conversion.
   */
  private int iReportDefnID;  
  private String strEntityID;
  private String strEntityCode;
  private int iModifiedByID;
  private int iLockedCount;
  
  public int getIReportDefnID()
  {
	  return iReportDefnID;
  }
  public void setIReportDefnID(int newIReportDefnID)
  {
	  iReportDefnID = newIReportDefnID;
  }	  

  public String getStrEntityID()
  {
    return strEntityID;
  }

  
  public void setStrEntityID(String newStrEntityID)
  {
    strEntityID = newStrEntityID;
  }

  
  public int getIModifiedByID()
  {
    return iModifiedByID;
  }

  
  public void setIModifiedByID(int newIModifiedByID)
  {
    iModifiedByID = newIModifiedByID;
  }
  
  public int getILockedCount()
  {
    return iLockedCount;
  }

  
  public void setILockedCount(int newILockedCount)
  {
    iLockedCount = newILockedCount;
  }
/**
 * @param strEntityCode The strEntityCode to set.
 */
public void setStrEntityCode(String strEntityCode) {
	this.strEntityCode = strEntityCode;
}
/**
 * @return Returns the strEntityCode.
 */
public String getStrEntityCode() {
	return strEntityCode;
}
}
