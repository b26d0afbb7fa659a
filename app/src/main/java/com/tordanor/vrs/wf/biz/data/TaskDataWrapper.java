/*
 * Top-level container for task requests and responses: it carries a ViewCompListData of tasks, a
 * free-form criteria string and a move direction on top of whatever SuperData holds. All three
 * values are stored and returned unchanged, with no parsing or validation.
 */
package com.tordanor.vrs.wf.biz.data;

import com.tordanor.vrs.common.util.SuperData;
import com.tordanor.vrs.common.util.ViewCompListData;

import java.io.Serializable;

/**
 * Class Created to wrap SuperData object.It acts as the top-layer object and
 * returned from the remote object in response to client request.It packages
 * data objects and status objects and sends it out to client address space
 * where it gets unwrapped
 */
public class TaskDataWrapper extends SuperData implements Serializable {
  /**
   * Free-form text stored as given; this class never interprets it.
   */
  private String strCriteria;

  private ViewCompListData taskListData;

  /**
   * Null until setMoveDirection is called; the accepted values are left to callers.
   */
  private String moveDirection;

  public TaskDataWrapper() {
    super();
  }

  /**
   * 
   * @return the task list data
   */
  public ViewCompListData getCompListData() {
    // Returns taskListData; the accessor name differs from the field name.
    return taskListData;
  }

  /**
   * 
   * @param taskLD
   */
  public void setCompListData(ViewCompListData taskLD) {
    this.taskListData = taskLD;
  }

  /**
   * 
   * @return the delete criteria
   */
  public String getCriteria() {
    return strCriteria;
  }

  /**
   * 
   * @param strDelCrit
   */
  public void setCriteria(String strDelCrit) {
    this.strCriteria = strDelCrit;
  }

  /**
   * Set or get the direction to move if this is a move request.
   */
  public String getMoveDirection() {
    return moveDirection;
  }

  public void setMoveDirection(String moveDirection) {
    this.moveDirection = moveDirection;
  }
}
