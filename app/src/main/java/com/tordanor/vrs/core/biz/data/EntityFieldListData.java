/*
 * Keeps the fields of one entity row in insertion order and finds them by id or by key flag. Each
 * lookup scans the list in order and compares against getCompId inherited by each field, not
 * against its getFieldId.
 */
package com.tordanor.vrs.core.biz.data;

import com.tordanor.vrs.common.util.SuperData;

import java.text.ParseException;
import java.util.ArrayList;

/**
 * This class contains the collection of fields of a entity
 *
 */
public class EntityFieldListData extends SuperData
{
  private static final long serialVersionUID = 1L;

  /**
   * getAllRows hands out this same list, so callers and this object share and change one
   * collection.
   */
  private ArrayList<EntityFieldData> alFieldValues = new ArrayList<EntityFieldData>();

  public int getSize()
  {
    int iSize = 0;

    try
    {
      iSize = alFieldValues.size();
    }
    catch (final NullPointerException e)
    {

    }

    return iSize;
  }

  public void addFieldData(final EntityFieldData fieldData)
  {
    alFieldValues.add(fieldData);
  }

  public void addFieldDataAt(final int iIndex, final EntityFieldData fieldData)
  {
    // Later entries shift right; an index outside 0 to size throws IndexOutOfBoundsException.
    alFieldValues.add(iIndex, fieldData);
  }

  public void setFieldDataAt(final int iIndex, final EntityFieldData fieldData)
  {
    // Replaces an entry in place; the index must already exist, from 0 to size minus one.
    alFieldValues.set(iIndex, fieldData);
  }

  public ArrayList<EntityFieldData> getAllRows()
  {
    return alFieldValues;
  }

  public EntityFieldData getFieldDataAt(final int iIndex)
  {
    final EntityFieldData fieldData = alFieldValues.get(iIndex);

    return fieldData;
  }

  /**
   * Returns the raw value of the first field with that component id, or null when none matches.
   */
  public String getValuesOf(final int iFieldID)
  {
    final int iFields = alFieldValues.size();
    EntityFieldData fieldData = null;
    String strValue = null;

    for (int i = 0; i < iFields; ++i)
    {
      fieldData = alFieldValues.get(i);
      if (fieldData.getCompId() == iFieldID)
      {
        strValue = fieldData.getValue();
        break;
      }
    }

    return strValue;
  }

  /**
   * The first field flagged as key wins; null when no field is a key field.
   */
  public String getKeyValue()
  {
    final int iFields = alFieldValues.size();
    EntityFieldData fieldData = null;
    String strValue = null;

    for (int i = 0; i < iFields; ++i)
    {
      fieldData = alFieldValues.get(i);
      if (fieldData.isKeyField())
      {
        strValue = fieldData.getValue();
        break;
      }
    }

    return strValue;
  }

  /**
   * Returns whatever formatted text the field holds now, which is null unless setFormattedValue,
   * getNonFormattedValue or setDisplayValue ran on it.
   */
  public String getFormattedValuesOf(final int iFieldID)
  {
    final int iFields = alFieldValues.size();
    EntityFieldData fieldData = null;
    String strValue = null;

    for (int i = 0; i < iFields; ++i)
    {
      fieldData = alFieldValues.get(i);
      if (fieldData.getCompId() == iFieldID)
      {
        strValue = fieldData.getFormattedValue();
        break;
      }
    }

    return strValue;
  }

  /**
   * Scans the whole list without stopping, so every matching field has its formatted value
   * rewritten and the last match supplies the result. A ParseException from a date in the wrong
   * pattern propagates.
   */
  public String getNonFormattedValuesOf(final int iFieldID,
      boolean useStandardDateFormat) throws ParseException
  {
    final int iFields = alFieldValues.size();
    EntityFieldData fieldData = null;
    String strValue = null;

    for (int i = 0; i < iFields; ++i)
    {
      fieldData = alFieldValues.get(i);
      if (fieldData.getCompId() == iFieldID)
      {
        strValue = fieldData.getNonFormattedValue(useStandardDateFormat);
      }
    }

    return strValue;
  }

  public String getNonFormattedValuesOf(final int iFieldID)
      throws ParseException
  {
    return getNonFormattedValuesOf(iFieldID, false);
  }

  /**
   * Returns the first field whose component id matches; an empty list gives null.
   */
  public EntityFieldData getFieldDataOf(final int iFieldID)
  {
    final int iFields = alFieldValues.size();
    EntityFieldData fieldData = null;

    for (int i = 0; i < iFields; ++i)
    {
      fieldData = alFieldValues.get(i);
      if (fieldData.getCompId() == iFieldID)
      {
        return fieldData;
      }
    }

    return null;
  }
}
