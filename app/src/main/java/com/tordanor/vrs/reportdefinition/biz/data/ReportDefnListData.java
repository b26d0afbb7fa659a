/*
 * Wraps an ArrayList of ReportDefnViewData rows that the constructor creates, so it is never null.
 * getAlReports returns that live list, so items added through it count in getSize.
 */
package com.tordanor.vrs.reportdefinition.biz.data;

import com.tordanor.vrs.common.util.SuperData;

import java.util.ArrayList;

public class ReportDefnListData extends SuperData
{
  private static final long       serialVersionUID = 1L;
  private ArrayList<ReportDefnViewData> alReports;

  public ReportDefnListData()
  {
    alReports = new ArrayList<ReportDefnViewData>();
  }


  public ArrayList<ReportDefnViewData> getAlReports()
  {
    return alReports;
  }


  public int getSize()
  {
    return alReports.size();
  }


  public void add(ReportDefnViewData obj)
  {
    alReports.add(obj);
  }


  /**
   * Throws IndexOutOfBoundsException for an index below 0 or at or beyond getSize.
   */
  public ReportDefnViewData getReportDefnAt(int iArrayIndex)
  {
    return alReports.get(iArrayIndex);
  }


}
