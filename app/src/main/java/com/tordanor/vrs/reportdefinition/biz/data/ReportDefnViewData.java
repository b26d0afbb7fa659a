/*
 * Holds a report definition's summary values, all as Strings, as stored in the list of
 * ReportDefnListData; each setter stores its argument unchanged, nulls included.
 */
package com.tordanor.vrs.reportdefinition.biz.data;

import com.tordanor.vrs.common.util.SuperData;

public class ReportDefnViewData extends SuperData
{
	private static final long serialVersionUID = 1L;
  private String strReportDefnID;
  private String strReportDefnName;
  private String strReportDefnCode;
  private String strReportOwner;
  /**
   * Unlike iLockedCount in ReportDefnData, this count is a String, so turning it into a number is
   * left to whoever reads it.
   */
  private String strLockedCount;
  private String strPermissionFlg;
  private String strDelAfterMonths;
  private String strReleaseTag;
  public String getStrReportDefnID()
  {
    return strReportDefnID;
  }

  
  public void setStrReportDefnID(String newStrReportDefnID)
  {
    strReportDefnID = newStrReportDefnID;
  }

  
  public String getStrReportDefnName()
  {
    return strReportDefnName;
  }

  public String getStrReportDefnCode()
  {
    return strReportDefnCode;
  }

  
  public void setStrReportDefnName(String newStrReportDefnName)
  {
    strReportDefnName = newStrReportDefnName;
  }

  public void setStrReportDefnCode(String newStrReportDefnCode)
  {
    strReportDefnCode = newStrReportDefnCode;
  }


  
  public String getStrReportOwner()
  {
    return strReportOwner;
  }

  
  public void setStrReportOwner(String newStrReportOwner)
  {
    strReportOwner = newStrReportOwner;
  }

  
  public String getStrLockedCount()
  {
    return strLockedCount;
  }

  
  public void setStrLockedCount(String newStrLockedCount)
  {
    strLockedCount = newStrLockedCount;
  }


  
  public String getStrPermissionFlg()
  {
    return strPermissionFlg;
  }

  
  public void setStrPermissionFlg(String newStrPermissionFlg)
  {
    strPermissionFlg = newStrPermissionFlg;
  }
  
  /**
   * These accessors are named DeleteAfterMonths while the field is strDelAfterMonths, unlike
   * ReportDefnData, whose getStrDelAfterMonths matches its field name.
   */
  public String getDeleteAfterMonths()
  {
    return this.strDelAfterMonths;
  }
  public void setDeleteAfterMonths(String strTmpDelAfterMths)
  {
    
    this.strDelAfterMonths = strTmpDelAfterMths;
  }
  /**
   * @return Returns the strReleaseTag.
   */
  public String getStrReleaseTag() {
    return strReleaseTag;
  }
  /**
   * @param newStrReleaseTag The strReleaseTag to set.
   */
  public void setStrReleaseTag(String newStrReleaseTag) {
    this.strReleaseTag = newStrReleaseTag;
  }    
  

}
