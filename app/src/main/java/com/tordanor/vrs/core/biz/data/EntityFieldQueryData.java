/*
 * Holds the criteria for fetching entity field values: the entity name and type, one or more row
 * ids, a referenced entity with its field and row, flags for including key, description and
 * secondary fields, and the secondary key field ids as one string. Only state is held here, with
 * no query logic.
 */
package com.tordanor.vrs.core.biz.data;

import com.tordanor.vrs.common.util.ViewCompData;

/**
 * This class is used to hold query criteria for entity fields.
 *
 */
public class EntityFieldQueryData extends ViewCompData
{
  private String strEntityName;
  /**
   * Starts as a single 0, and both row-id setters keep at least one element, so the array is never
   * null or empty.
   */
  private int iEntityRowIds[] = { 0 };
  private int iEntityType;

  private int iRefEntID;
  private int iRefEntFldID;
  private int iRefEntRowID;

  // Key, Description, and Secondary field included flags
  private boolean keyFieldIcluded;
  private boolean descFieldIcluded;
  private boolean secondaryFieldIcluded;

  // Secondary key field ids
  private String secondaryKeyFieldIds;

  public String getEntityName()
  {
    return this.strEntityName;
  }

  public void setEntityName(final String newValue)
  {
    this.strEntityName = newValue;

  }

  public int getReferenceEntityID()
  {
    return this.iRefEntID;
  }

  public void setReferenceEntityID(final int iRefEntityID)
  {
    this.iRefEntID = iRefEntityID;
  }

  public int getRefEntityFldID()
  {
    return iRefEntFldID;
  }

  public void setRefEntityFldID(final int iRefEntityFieldID)
  {
    this.iRefEntFldID = iRefEntityFieldID;
  }

  public int getRefEntitytRowID()
  {
    return this.iRefEntRowID;
  }

  public void setRefEntitytRowID(final int iRefEntityRowID)
  {
    this.iRefEntRowID = iRefEntityRowID;
  }

  public int[] getEntityRowIds()
  {
    // Returns the stored array itself, so changes made by the caller alter these criteria.
    return iEntityRowIds;
  }

  public void setEntityRowId(final int iEntityRowId)
  {
    // Replaces any earlier ids with a one-element array.
    iEntityRowIds = new int[]
    { iEntityRowId };
  }

  public void setEntityRowIds(final int iEntityRowIds[])
  {
    // Stores the caller's array without copying, so later changes to it show here; null or empty
    // falls back to a single 0.
    if (iEntityRowIds != null && iEntityRowIds.length > 0)
      this.iEntityRowIds = iEntityRowIds;
    else
      this.iEntityRowIds = new int[]
      { 0 };

  }

  public int getEntityType()
  {
    return iEntityType;
  }

  public void setEntityType(final int iEntityType)
  {
    this.iEntityType = iEntityType;
  }

  public boolean isKeyFieldIcluded()
  {
    return keyFieldIcluded;
  }

  public void setKeyFieldIcluded(final boolean keyFieldIcluded)
  {
    this.keyFieldIcluded = keyFieldIcluded;
  }

  public boolean isDescFieldIcluded()
  {
    return descFieldIcluded;
  }

  public void setDescFieldIcluded(final boolean descFieldIcluded)
  {
    this.descFieldIcluded = descFieldIcluded;
  }

  public boolean isSecondaryFieldIcluded()
  {
    return secondaryFieldIcluded;
  }

  public void setSecondaryFieldIcluded(final boolean secondaryFieldIcluded)
  {
    this.secondaryFieldIcluded = secondaryFieldIcluded;
  }

  public String getSecondaryKeyFieldIds()
  {
    return secondaryKeyFieldIds;
  }

  public void setSecondaryKeyFieldIds(final String secondaryKeyFieldIds)
  {
    // Kept as one string; nothing here splits or checks it.
    this.secondaryKeyFieldIds = secondaryKeyFieldIds;
  }

}
