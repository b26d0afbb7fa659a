/*
 * Records the progress of one report generation run: the report instance, the component now being
 * processed, how many components the report has in all, and whether records were inserted. The two
 * counts are stored independently, with no check that the in-process number stays within the
 * total. A caller that divides one by the other with ints gets an ArithmeticException while the
 * total is still 0; with 3 of 12 components, 3 * 100 / 12 gives 25 percent.
 */
package com.tordanor.vrs.rg.biz.data;

import com.tordanor.vrs.common.util.SuperData;

/**
 * RGStatusData stores the Report Generation Status related Fields.
 *
 */
public class RGStatusData extends SuperData {
  /**
   * iReportinstanceID- Report Instanace ID.
   */
  private int iReportinstanceID;
  /**
   * iInProcessComponent- Currently In Process Component.
   */
  private int iInProcessComponent;
  /**
   * iTotalComponent- Total Components in a report.
   */
  private int iTotalComponent;
  /**
   * bRecordInserted- Flag if records are inserted or not.
   */
  private boolean bRecordInserted;
  /**
   * Gets iReportinstanceID.
   * @return iReportinstanceID of iReportinstanceID.
   */
  public int getReportInstanceID() {
    return iReportinstanceID;
  }
  /**
   * Sets iReportinstanceID.
   * @param iReportinstanceID the iReportinstanceID to set.
   */
  public void setReportInstanceID(int iReportinstanceID) {
    this.iReportinstanceID = iReportinstanceID;
  }
  /**
   * Gets InProcessComponent.
   * @return iInProcessComponent of iInProcessComponent.
   */
  public int getInProcessComponent() {
    return iInProcessComponent;
  }
  /**
   * Sets iInProcessComponent.
   * @param iInProcessComponent the iInProcessComponent to set.
   */
  public void setInProcessComponent(int iInProcessComponent) {
    this.iInProcessComponent = iInProcessComponent;
  }
  /**
   * Gets TotalComponent.
   * @return iTotalComponent of iTotalComponent.
   */
  public int getTotalComponent() {
    return iTotalComponent;
  }
  /**
   * Sets iTotalComponent.
   * @param iTotalComponent the iTotalComponent to set.
   */
  public void setTotalComponent(int iTotalComponent) {
    this.iTotalComponent = iTotalComponent;
  }
  /**
   * Gets RecordInserted.
   * @return bRecordInserted of bRecordInserted.
   */
  public boolean getRecordInserted() {
    // Uses a get prefix for a boolean; JavaBeans introspection accepts this as well as is, so the
    // property is still named recordInserted.
    return bRecordInserted;
  }
  /**
   * Sets bRecordInserted.
   * @param bRecordInserted the bRecordInserted to set.
   */
  public void setRecordInserted(boolean bRecordInserted) {
    // The field starts false, so a new object reports no records inserted until this is called
    // with true.
    this.bRecordInserted = bRecordInserted;
  }
}
