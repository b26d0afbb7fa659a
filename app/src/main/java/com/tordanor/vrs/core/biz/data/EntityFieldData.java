/*
 * Carries one field value of an entity row, along with the type and display format needed to
 * render it and the ids linking it to its row and any referenced entity. The raw value in strValue
 * is the single input. resetDateFormatting, setFormattedValue, setAllTypeOfFormatValue and
 * getNonFormattedValue each derive display text from it, writing strFormattedValue or
 * strAllFormatValue, and resetDateFormatting also rewrites strValue itself. The data type must be
 * set before any of these run, because each calls equalsIgnoreCase on it. Each date method parses
 * its own pattern, so dd-MMM-yyyy input must go through resetDateFormatting before the two setters
 * can read it.
 */
package com.tordanor.vrs.core.biz.data;

import com.tordanor.vrs.common.util.VRMOrdinalUtility;
import com.tordanor.vrs.common.util.ViewCompData;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * This class contains the details for each field of an entity
 *
 */
public class EntityFieldData extends ViewCompData
{

  /**
   * Raw value as loaded; every formatting method reads it, and only setValue and
   * resetDateFormatting change it.
   */
  private String strValue;
  /**
   * Display text written by setFormattedValue, getNonFormattedValue and setDisplayValue; it stays
   * null until one of them runs.
   */
  private String strFormattedValue;
  /**
   * Display text written by setAllTypeOfFormatValue or setDispAllFormatValue, kept apart from
   * strFormattedValue so the two formatting paths never overwrite each other.
   */
  private String strAllFormatValue;
  /**
   * Compared case-insensitively with datetime, decimal and integer; it must be non-null before any
   * formatting method is called.
   */
  private String strDataType;
  /**
   * Date or number pattern; the literal text "null" counts as no pattern, and getNonFormattedValue
   * may rewrite this field in place.
   */
  private String strDisplayFormat;
  private String strEntityName;
  private String strEntityRowId;
  private int iEntityID;
  private int iRefEntID;
  private int iRefEntFldID;
  private int iRefEntRowID;
  private boolean bKeyFld;
  private boolean bDescFld;
  /**
   * When true, both formatting setters copy the raw value unchanged and skip all date and number
   * handling.
   */
  private boolean bMultipleRef;
  private boolean bSecondaryKey;
  /**
   * Held apart from the inherited component id; EntityFieldListData lookups match on the component
   * id, not on this value.
   */
  private int iFieldID;

  /** Method to get Entity Name
   * @return Entity Name
   */
  public String getEntityName()
  {
    return this.strEntityName;
  }

  /** Method to set Entity Name for this field data
   * @param newValue
   */
  public void setEntityName(final String newValue)
  {
    this.strEntityName = newValue;

  }

  /** Method to get not formatted field data value
   * @return not formatted field data value
   */
  public String getValue()
  {
    return this.strValue;
  }

  /** Method to set not formatted field data value
   * @param newValue
   */
  public void setValue(final String newValue)
  {
    this.strValue = newValue;
  }

  public String getFormattedValue()
  {
    return this.strFormattedValue;
  }

  /**
   * resets the Date Formatting from "dd-MMM-yyyy HH:mm:ss" to
   * "d MMMMM yyyy HH:mm:ss"; values that cannot be parsed are left unchanged
   *
   */
  public void resetDateFormatting()
  {
    SimpleDateFormat formatter = null;
    Date dtVal = null;

    // Blank or null values are left alone; the type is tested first, so a null type throws here.
    if ((strDataType.equalsIgnoreCase("datetime"))
        && (strValue != null && strValue.trim().length() != 0))

    {
      try
      {
        formatter = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
        // parse needs only a leading match, so any text after the seconds is ignored.
        dtVal = formatter.parse(strValue);
        // A five-letter month prints the full month name and a single d drops the leading zero,
        // which gives the shape the two setters parse.
        formatter = new SimpleDateFormat("d MMMMM yyyy HH:mm:ss");
        strValue = formatter.format(dtVal);
      }
      catch (ParseException pe) // parse exception
      {

      }

    }

  }

  /**
   * Builds strFormattedValue from the raw value. A date is parsed with d MMMMM yyyy HH:mm:ss and
   * reprinted with the display format, or dd MMMM yyyy when there is none. Other types and
   * multiple references are copied as is.
   */
  public void setFormattedValue() throws ParseException
  {
    SimpleDateFormat formatter = null;
    Date dtVal = null;

    if (bMultipleRef == false)
    {
      if ((strDataType.equalsIgnoreCase("datetime"))
          && (strValue != null && strValue.trim().length() != 0))
      {
        String format = null;
        // Every lowercase m becomes M, so dd-mmm-yyyy turns into dd-MMM-yyyy; the result goes to a
        // local variable and strDisplayFormat keeps its own text.
        if (strDisplayFormat == null
            || (strDisplayFormat != null && strDisplayFormat.equals("null")))
          format = "dd MMMM yyyy"; // set this as default format
        else
          format = strDisplayFormat.replaceAll("m", "M"); // display formats use
        // m for month, Java uses M

        formatter = new SimpleDateFormat("d MMMMM yyyy HH:mm:ss");
        // A value still in dd-MMM-yyyy form throws ParseException here and leaves
        // strFormattedValue unchanged.
        dtVal = formatter.parse(strValue);
        formatter = null;
        formatter = new SimpleDateFormat(format);
        this.strFormattedValue = formatter.format(dtVal);
        formatter = null;
      }
      else
      {
        // Non-date types and blank dates are shown exactly as stored, null included.
        this.strFormattedValue = this.strValue;
      }
    }
    else
    // Multiple entries
    {
      this.strFormattedValue = this.strValue;
    }
  }

  /** Method to get the value formatted for any data type
   * @return formatted value
   */
  public String getAllTypeOfFormatValue()
  {
    return this.strAllFormatValue;
  }

  /** Method to format the value for date, decimal and integer data types
   */
  public void setAllTypeOfFormatValue() throws ParseException
  {
    SimpleDateFormat formatter = null;
    Date dtVal = null;

    if (bMultipleRef == false)
    {
      // The date branch works like setFormattedValue but writes strAllFormatValue, so its
      // ParseException has the same cause.
      if ((strDataType.equalsIgnoreCase("datetime"))
          && (strValue != null && strValue.trim().length() != 0))
      {
        String format = null;
        if (strDisplayFormat == null
            || (strDisplayFormat != null && strDisplayFormat.equals("null")))
          format = "dd MMMM yyyy"; // set this as default format
        else
          format = strDisplayFormat.replaceAll("m", "M"); // display formats use
        // m for month, Java uses M

        formatter = new SimpleDateFormat("d MMMMM yyyy HH:mm:ss");
        dtVal = formatter.parse(strValue);
        formatter = null;
        formatter = new SimpleDateFormat(format);
        this.strAllFormatValue = formatter.format(dtVal);
        formatter = null;
      }
      else if ((strDataType.equalsIgnoreCase("decimal") || strDataType
          .equalsIgnoreCase("integer"))
          && strDisplayFormat != null
          && !strDisplayFormat.equals("null"))
      {
        // An empty pattern or a blank value falls back to the raw text instead of being formatted.
        if (strDisplayFormat.length() > 0)
        {
          if (strValue != null && strValue.trim().length() != 0)
          {
            // For example, pattern #,##0.00 with value 1234.5 gives 1,234.50 in an English default
            // locale. Non-numeric text makes new BigDecimal throw NumberFormatException, which is
            // not caught.
            DecimalFormat dfFormat = new DecimalFormat(strDisplayFormat);
            this.strAllFormatValue = dfFormat.format(new BigDecimal(strValue));
          }
          else
          {
            this.strAllFormatValue = this.strValue;
          }
        }
        else
        {
          this.strAllFormatValue = this.strValue;
        }
      }
      else
      {
        this.strAllFormatValue = this.strValue;
      }
    }
    else
    // Multiple entries
    {
      this.strAllFormatValue = this.strValue;
    }
  }

  /** Method to set the value formatted for any data type
   * @param strFmtVal
   */
  public void setDispAllFormatValue(final String strFmtVal)
  {
    // Stores the given text unformatted; a later setAllTypeOfFormatValue call replaces it.
    strAllFormatValue = strFmtVal;

  }

  /** Method to get Non Formatted Data
   *
   * @return String
   */
  public String getNonFormattedValue() throws ParseException
  {
    // Delegates with useStandardDateFormat false, so the field's own display format decides the
    // output.
    return getNonFormattedValue(false);

  }

  /** Method to get Non Formatted Data
   *
   * @return String
   */
  public String getNonFormattedValue(boolean useStandardDateFormat)
      throws ParseException
  {
    // The result is display text, not raw data. Dates are parsed with dd MMMM yyyy, not the
    // setters' pattern, and passed to VRMOrdinalUtility.formatDate, while other types return the
    // raw text. In both cases strFormattedValue is overwritten with the result.
    if (strDataType.equalsIgnoreCase("datetime")
        && strValue != null
        && strValue.trim().length() != 0)
    {
      String standardDateFormat = "dd MMMM yyyy"; // set this as default format

      SimpleDateFormat formatter = new SimpleDateFormat(standardDateFormat);
      // The value must already be in dd MMMM yyyy form; otherwise ParseException propagates before
      // any field changes.
      Date dtVal = formatter.parse(strValue);

      // Rewrites strDisplayFormat itself: null, empty or "null" become dd MMMM yyyy and lowercase
      // m becomes M, so the change lasts for later calls.
      if ((strDisplayFormat == null) || (strDisplayFormat.length() == 0)
          || (strDisplayFormat != null && strDisplayFormat.equals("null")))
        strDisplayFormat = standardDateFormat;
      else
        strDisplayFormat = strDisplayFormat.replaceAll("m", "M"); // display

      // formats use m for
      // month, which in Java
      // means minute
      strFormattedValue = VRMOrdinalUtility.formatDate(dtVal,
          useStandardDateFormat ? standardDateFormat : strDisplayFormat, null,
          false, true);
    }
    else
      strFormattedValue = strValue;

    return strFormattedValue;
  }

  /**
   * Sets display text directly without formatting; a later setFormattedValue or
   * getNonFormattedValue replaces it.
   */
  public void setDisplayValue(final String strDispData)
  {
    this.strFormattedValue = strDispData;
  }

  public String getDataType()
  {
    return this.strDataType;
  }

  public void setDataType(final String newDataType)
  {
    this.strDataType = newDataType;
  }

  public String getDisplayFormat()
  {
    return this.strDisplayFormat;
  }

  public void setDisplayFormat(final String newDispFormat)
  {
    this.strDisplayFormat = newDispFormat;
  }

  public int getEntityID()
  {
    return iEntityID;
  }

  public void setEntityID(final int newEntityID)
  {
    this.iEntityID = newEntityID;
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

  // ----------------------------------------------------------------------------
  /**
   * Sets the key field true or false
   *
   * @param bKeyField
   *          Boolean, true if this field is a key field
   */
  public void setKeyField(final boolean bKeyField)
  {
    this.bKeyFld = bKeyField;

  } // end of setKeyField method

  // ----------------------------------------------------------------------------
  /**
   * Determines if this field is a key field
   *
   * @return true if this field is a key field
   */
  public boolean isKeyField()
  {
    return bKeyFld;

  } // end of isKeyField method

  // ----------------------------------------------------------------------------
  /**
   * Sets the description field true or false
   *
   * @param bDescField
   *          Boolean, true if this field is a description field
   */
  public void setDescField(final boolean bDescField)
  {
    this.bDescFld = bDescField;

  } // end of setDescField method

  // ----------------------------------------------------------------------------
  /**
   * Determines if this field is a description field
   *
   * @return true if this field is a description field
   */
  public boolean isDescField()
  {
    return bDescFld;

  } // end of isDescField method

  // ----------------------------------------------------------------------------
  /**
   * Set the multiple reference information
   *
   * @param bMultipleRef
   *          Boolean, true if this field has multiple references
   */
  public void setMultipleRef(final boolean bMultipleRef)
  {
    this.bMultipleRef = bMultipleRef;

  } // end of setMultipleRef method

  // ----------------------------------------------------------------------------
  /**
   * Determines if this field has multiple reference
   *
   * @return true if this field has multiple references
   */
  public boolean isMultipleRef()
  {
    return bMultipleRef;

  } // end of isMultipleRef method

  public String getEntityRowId()
  {
    return strEntityRowId;
  }

  public void setEntityRowId(final String _strEntityRowId)
  {
    this.strEntityRowId = _strEntityRowId;
  }

  public int getFieldId()
  {
    return iFieldID;
  }

  public void setFieldId(final int iFieldID)
  {
    this.iFieldID = iFieldID;
  }

  public boolean isSecondaryKey()
  {
    return bSecondaryKey;
  }

  public void setSecondaryKey(final boolean bSecondaryKey)
  {
    this.bSecondaryKey = bSecondaryKey;
  }

}
