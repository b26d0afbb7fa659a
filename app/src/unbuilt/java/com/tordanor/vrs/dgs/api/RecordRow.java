/*
 * Holds one row of delimited text as a list of OutputFieldData values, one per column. With
 * record-set metadata, parsing checks the column count, checks integer, decimal and boolean
 * values, reformats datetime values, and names each column from the metadata. Without metadata,
 * each column becomes a string named ColumnN. Typed getters read a column's stored text and
 * convert it with the standard Java parsers.
 */
package com.tordanor.vrs.dgs.api;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.dgs.biz.data.OutputFieldData;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Column access is zero-based and always goes through getString, which checks the range before
 * reading.
 */
public class RecordRow
{
  /**
   * Holds OutputFieldData items in column order, filled by parseLine or supplied by the caller.
   */
  private ViewCompListData viewCompListData;

  Log logManager = LogFactory.getLog(getClass().getName());

  /**
   * All validation happens here. A wrong column count throws 20017 and a bad typed value throws
   * 14109, so no row object is created.
   */
  public RecordRow(String line, RecordSetMetaData recordSetMetaData, ParsingInfo parsingInfo)
                  throws VermilionNonFatalException, VermilionFatalException
  {
    viewCompListData = parseLine(line, recordSetMetaData, parsingInfo);
  }

  public RecordRow(String line)
                  throws VermilionNonFatalException, VermilionFatalException
  {
    // Uses a default ParsingInfo for the separator. With no metadata, no type checks run and every
    // column is kept as a string.
    ParsingInfo parsingInfo = new ParsingInfo();
    viewCompListData = parseLine(line, null, parsingInfo);
  }

  /**
   * Wraps existing data without parsing it. getString casts each item to OutputFieldData, so the
   * list must hold only that type.
   */
  public RecordRow(ViewCompListData recordRowData)
  {
    viewCompListData = recordRowData;
  }

  public ViewCompListData getViewCompListData()
  {
    return viewCompListData;
  }

  public int getColumnCount()
  {
    return viewCompListData.getSize();
  }

  /**
   * Throws 20007 for a column outside 0 to getColumnCount() - 1.
   */
  public String getString(int column) throws VermilionNonFatalException
  {
    checkColumn(column);
    OutputFieldData outputFieldData = (OutputFieldData)viewCompListData.getCompAt(column);
    String dataAsString = outputFieldData.getValue();
    return dataAsString;
  }

  @Override
  public String toString()
  {
    // Produces, for example, "Column Count : 2\nA , B\n". A lookup failure keeps the text built so
    // far and appends an error note.
    int colCount = getColumnCount();
    String outputString = "Column Count : " + colCount + "\n";

    try
    {
      for (int col = 0; col < colCount; col++)
      {
        outputString += col == 0 ? "" : " , ";
        outputString += getString(col);
      }

      outputString += "\n";
    }
    catch (VermilionNonFatalException vermilionNonFatalException)
    {
      outputString += " Error occured constructing the string.";
    }

    return outputString;
  }

  public boolean isNull(int column) throws VermilionNonFatalException
  {
    return getString(column) == null;
  }

  /**
   * True for null, "" or whitespace such as "  ". The second test in the expression is always true
   * when it is reached.
   */
  public boolean isEmpty(int column) throws VermilionNonFatalException
  {
    String fieldValue = getString(column);
    return fieldValue == null
           || (fieldValue != null && fieldValue.trim().equals(""));
  }

  /**
   * Only out-of-range columns become a VermilionNonFatalException. A null or non-numeric value
   * throws the unchecked NumberFormatException from the parser, and the same holds for the other
   * typed getters.
   */
  public int getInteger(int column) throws VermilionNonFatalException
  {
    String dataAsString = getString(column);
    int dataAsInt = Integer.parseInt(dataAsString);
    return dataAsInt;
  }

  public long getLong(int column) throws VermilionNonFatalException
  {
    String dataAsString = getString(column);
    long dataAsLong = Long.parseLong(dataAsString);
    return dataAsLong;
  }

  public float getFloat(int column) throws VermilionNonFatalException
  {
    String dataAsString = getString(column);
    float dataAsFloat = Float.parseFloat(dataAsString);
    return dataAsFloat;
  }

  public double getDouble(int column) throws VermilionNonFatalException
  {
    String dataAsString = getString(column);
    double dataAsDouble = Double.parseDouble(dataAsString);
    return dataAsDouble;
  }

  /**
   * The exact decimal text is kept, so "0.10" stays at scale 2 here rather than being rounded
   * through a double.
   */
  public BigDecimal getDecimal(int column) throws VermilionNonFatalException
  {
    return new BigDecimal(getString(column));
  }

  /**
   * Throws when isValidColumn returns true, which under that method's stated meaning is the
   * out-of-range case.
   */
  private void checkColumn(int column) throws VermilionNonFatalException
  {
    if (isValidColumn(column))
    {
      throw new VermilionNonFatalException("Column value "
                                           + column + " is outside of the valid range 0 to "
                                           + getColumnCount() + ".",
                                           20007);
    }
  }

  // Returns true when the column is outside the valid range
  public boolean isValidColumn(int column)
  {
    // For a row of 3 columns, -1 and 3 give true, while 0 to 2 give false.
    return column < 0 || column >= getColumnCount();
  }

  /**
   * Splits the line, checks each value against its metadata type, and builds one OutputFieldData
   * per token. Parser exceptions are caught at the end and rethrown as 14109, naming the field and
   * value that failed.
   */
  private ViewCompListData parseLine(String line, RecordSetMetaData recordSetMetaData, ParsingInfo parsingInfo)
                          throws VermilionFatalException, VermilionNonFatalException
  {
    // Each character of the separator is treated as a delimiter and empty fields are kept, except
    // after the last separator. For example, "a,,b" with "," yields three fields and "a,b," two,
    // which affects the column count check below.
    List<String> fieldTokens = splitFields(line, parsingInfo.getFieldSeparator());
    OutputFieldData outputFieldData = null;
    ViewCompListData rowFieldValLD = new ViewCompListData();
    MetaDataField fieldData = null;

    if (recordSetMetaData != null)
    {
      int metaDataColumns = recordSetMetaData.getColumnCount();
      int dataColumns = fieldTokens.size();
      logManager.debug("metaDataColumns = " + metaDataColumns + " dataColumns = " + dataColumns);

      // Checked before any value is parsed, so a row with the wrong number of tokens fails as a
      // whole with 20017.
      if (metaDataColumns != dataColumns)
      {
        throw new VermilionNonFatalException("Column count "
                                             + dataColumns + " does not match the expected count " + metaDataColumns + ".",
                                             20017);
      }
    }

    String fieldName = null;
    String preferredFieldName = null;
    String fieldType = null;
    String strValue = null;
    String displayFormat = null;
    int fieldId = 0;

    try
    {
      int iColumnCount = 0;

      while (iColumnCount < fieldTokens.size())
      {
        strValue = fieldTokens.get(iColumnCount);
        // Columns are matched to metadata by position; without metadata, each column gets a
        // generated name and string type.
        fieldData = recordSetMetaData == null ? null : recordSetMetaData.getField(iColumnCount);

        if (fieldData == null)
        {
          fieldName = "Column" + iColumnCount;
          fieldType = "string";
          fieldId = iColumnCount;
        }
        else
        {
          fieldName = fieldData.getFieldName();
          fieldType = fieldData.getFieldType();
          preferredFieldName = fieldData.getPreferredName();
          fieldId = fieldData.getFieldId();
          displayFormat = fieldData.getFieldDisplayFormat();
        }

        iColumnCount++;

        // A datetime with a display format is parsed and formatted again with the same pattern, so
        // the stored text is in that format. Without a format, the value is kept as it is.
        if (fieldType.equalsIgnoreCase("datetime"))
        {
          if (displayFormat != null && displayFormat.length() != 0)
          {
            SimpleDateFormat formatter = new SimpleDateFormat(displayFormat);
            Date date = formatter.parse(strValue);
            strValue = formatter.format(date);
          }
        }
        else if (fieldType.equalsIgnoreCase("integer"))
        {
          // The parse result is discarded. It only validates, and the original text is stored.
          Integer.parseInt(strValue);
        }
        else if (fieldType.equalsIgnoreCase("decimal"))
        {
          // Decimal columns are validated with Double.parseDouble, so forms such as "1e3" are also
          // accepted.
          Double.parseDouble(strValue);
        }
        else if (fieldType.equalsIgnoreCase("boolean")
                 && !strValue.equalsIgnoreCase("true") && !strValue.equalsIgnoreCase("false"))
        {
          // Boolean columns accept only "true" or "false" in any letter case. This error is raised
          // directly, not through the catch blocks below.
          throw new VermilionNonFatalException("Invalid boolean data type. Field name = "
                                               + fieldName + ". Field value = " + strValue,
                                               14109,
                                               fieldName);
        }

        outputFieldData = new OutputFieldData();
        outputFieldData.setCompId(fieldId);

        // The preferred name, when set, becomes the column's name in the output instead of the
        // metadata field name.
        if (preferredFieldName != null)
        {
          outputFieldData.setCompName(preferredFieldName);
        }
        else
        {
          outputFieldData.setCompName(fieldName);
        }

        outputFieldData.setType(0);
        outputFieldData.setValue(strValue);
        rowFieldValLD.add(outputFieldData);
      }

      return rowFieldValLD;
    }
    catch (NumberFormatException numberFormatException)
    {
      // fieldType, fieldName and strValue still hold the failing column's values, because they are
      // assigned before its checks run.
      throw new VermilionNonFatalException("Invalid "
                                           + fieldType + " data type. Field name = "
                                           + fieldName + ". Field value = " + strValue,
                                           14109,
                                           fieldName);
    }
    catch (ParseException parseException)
    {
      throw new VermilionNonFatalException("Invalid "
                                           + fieldType + " data type. Field name = "
                                           + fieldName + ". Field value = " + strValue,
                                           14109,
                                           fieldName);
    }
  }

  /**
   * Splits the line on any character of the separator, keeping empty fields except an empty
   * last one, which is dropped as before. An empty line gives no fields.
   */
  private List<String> splitFields(String line, String separator)
  {
    List<String> fields = new ArrayList<String>();
    StringTokenizer tokenizer = new StringTokenizer(line, separator, true);
    String current = "";

    while (tokenizer.hasMoreTokens())
    {
      String token = tokenizer.nextToken();

      if (token.length() == 1 && separator.indexOf(token.charAt(0)) >= 0)
      {
        fields.add(current);
        current = "";
      }
      else
      {
        current = token;
      }
    }

    if (current.length() != 0)
    {
      fields.add(current);
    }

    return fields;
  }
}
