/*
 * A serializable set of filters for fetching or counting tasks in a list view. It covers a query
 * mode, a single schedule id, immediate-only and include-ready switches, a my-tasks-only switch, a
 * user restriction level and an email suppression flag. Every value is a plain field with a getter
 * and setter; the code that applies them lives elsewhere.
 */
package com.tordanor.vrs.wf.biz.data;

import java.io.Serializable;

/**
 * Wrapper class for selection criteria used to determine which tasks to retrieve 
 * for a list view.
 */
public class TaskListCriteria implements Serializable {

  /**
   * A fixed value keeps serialized criteria compatible between sender and receiver as long as it
   * stays the same.
   */
  private static final long serialVersionUID = -4615972096339948832L;

  /**
   *  Mode used to determine how much criteria is used in retrieving or counting 
   *  list of tasks.
   */
  private int queryMode;
  
  // Limit the list to a single workflow identifier
  private int scheduleId;
  
  // Limit the list to immediate only
  private boolean immediateOnly;

  // Show any requested tasks in "Ready" status in addition to Requested 
  private boolean includeReady;
  
  // When getting the user's tasks, include only those assigned to me
  private boolean myTasksOnly;
  
  // Restrict to tasks asigned to users who are A) superuser or B) been qualified to 
  // receive restricted tasks. By default, tasks which are restricted are not returned. 
  private int restrictByUser;

  // If true, no emails should be sent for any tasks included in the list
  private boolean noEmails;
  

  /**
   * An int mode; no allowed values are defined or checked in this class.
   */
  public int getQueryMode() {
    return queryMode;
  }

  public void setQueryMode(int queryMode) {
    this.queryMode = queryMode;
  }

  /**
   * Defaults to 0 when never set; whether 0 means no limit is up to the code that reads it.
   */
  public int getScheduleId() {
    return scheduleId;
  }

  public void setScheduleId(int scheduleId) {
    this.scheduleId = scheduleId;
  }

  /**
   * Defaults to false, as do the other boolean switches here.
   */
  public boolean isImmediateOnly() {
    return immediateOnly;
  }

  public void setImmediateOnly(boolean immediateOnly) {
    this.immediateOnly = immediateOnly;
  }

  public boolean isIncludeReady() {
    return includeReady;
  }

  public void setIncludeReady(boolean includeReady) {
    this.includeReady = includeReady;
  }

  public boolean isMyTasksOnly() {
    return myTasksOnly;
  }

  public void setMyTasksOnly(boolean myTasksOnly) {
    this.myTasksOnly = myTasksOnly;
  }

  /**
   * An int rather than a boolean, so the restriction can have more than two levels; the default is
   * 0.
   */
  public int getRestrictByUser() {
    return restrictByUser;
  }

  public void setRestrictByUser(int restrictByUser) {
    this.restrictByUser = restrictByUser;
  }

  public boolean isNoEmails() {
    return noEmails;
  }

  /**
   * Only records the request; this class sends and blocks nothing itself.
   */
  public void setNoEmails(boolean noEmails) {
    this.noEmails = noEmails;
  }

}
