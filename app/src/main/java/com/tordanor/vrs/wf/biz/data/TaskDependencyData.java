/*
 * A small bean for one entry in TaskData's dependency list. Its isParent flag decides which
 * TaskData scans read it: parents feed the latest-date methods, while children feed the
 * earliest-date methods and dependentTaskExists. Entries reach those scans through a
 * ViewCompListData and are cast back to this type there.
 */
package com.tordanor.vrs.wf.biz.data;

import com.tordanor.vrs.common.util.ViewCompData;

import java.util.Date;

public class TaskDependencyData extends ViewCompData {
  private String strTaskDescription; // Task Description of the task

  /**
   * True marks a parent of the owning task; false, including the default, marks a child.
   */
  private boolean bIsParent; // Designates if the current task is parent

  private int taskType; // Type of task

  private int taskStatus; // Status of the task

  /**
   * Read by TaskData's start-date scans; the Date reference is returned as set, with no copy.
   */
  private Date dtExpectedStartDate; // User Designated Expected start date of the
                                   // task

  private Date dtExpectedEndDate; // User Designated Expected end date of the task

  private int obligationId;

  /**
   * Leaves every field at its Java default (null dates and description, zero ints, false), so a
   * fresh entry counts as a child until setIsParent(true) is called.
   */
  public TaskDependencyData() {

  }

  /**
   * @return the task Description
   */
  public String getTaskDescription() {
    return strTaskDescription;
  }

  /**
   * @param strTskDescription
   */
  public void setTaskDescription(String strTskDescription) {
    this.strTaskDescription = strTskDescription;
  }

  public boolean getIsParent() {
    return bIsParent;
  }

  /**
   * @param bParent
   */
  public void setIsParent(boolean bParent) {
    this.bIsParent = bParent;
  }

  public int getTaskStatus() {
    return taskStatus;
  }

  /**
   * @param taskStatus
   */
  public void setTaskStatus(int taskStatus) {
    this.taskStatus = taskStatus;
  }

  /**
   * @return the value of the ExpectedStartDate
   */
  public Date getExpectedStartDate() {
    return dtExpectedStartDate;
  }

  /**
   * @param dtExpectedDate
   */
  public void setExpectedStartDate(Date dtExpectedDate) {
    this.dtExpectedStartDate = dtExpectedDate;
  }

  /**
   * @return the value of the ExpectedEndDate
   */
  public Date getExpectedEndDate() {
    return dtExpectedEndDate;
  }

  /**
   * @param dtEndDate
   */
  public void setExpectedEndDate(Date dtEndDate) {
    this.dtExpectedEndDate = dtEndDate;
  }

  /**
   * Compared with == against the argument of TaskData.dependentTaskExists.
   */
  public int getTaskType() {
    return taskType;
  }

  public void setTaskType(int taskType) {
    this.taskType = taskType;
  }
  
  public int getObligationId() {
    return obligationId;
  }

  public void setObligationId(int obligationId) {
    this.obligationId = obligationId;
  }

}
