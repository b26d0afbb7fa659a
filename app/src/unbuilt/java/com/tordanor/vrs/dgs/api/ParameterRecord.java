/*
 * Loads one record of a parameter entity through CoreBD and exposes its fields by name or by
 * position. The constructor resolves the parameter reference and fetches the field values using
 * either a key value or a row id. If nothing is found and the entity definition is a type-in
 * entity, it first saves a row of default values and then fetches again. Each returned field is
 * wrapped in a ParameterField and stored in a map keyed by component name. All later getters read
 * only that map and the ids captured during construction.
 */
package com.tordanor.vrs.dgs.api;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.UserConstants;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.core.biz.bd.CoreBD;
import com.tordanor.vrs.core.biz.data.DefineFieldsListData;
import com.tordanor.vrs.core.biz.data.EntityDataListData;
import com.tordanor.vrs.core.biz.data.EntityFieldData;
import com.tordanor.vrs.core.biz.data.EntityFieldListData;
import com.tordanor.vrs.core.biz.data.EntityFieldMetaData;
import com.tordanor.vrs.core.biz.data.EntityFieldValueListData;
import com.tordanor.vrs.core.biz.data.EntityKeyInfoData;
import com.tordanor.vrs.core.biz.data.EntityListData;
import com.tordanor.vrs.core.biz.data.EntityRowData;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Instances are fully loaded by the constructor and are only read afterwards; none of the public
 * methods change the field map.
 */
public class ParameterRecord
{
  private String paramId;
  private String paramKeyValue;
  private String parameterName;
  private int paramRowId;
  /**
   * Keyed by component name, so two returned fields with the same name keep only the later one,
   * and getFieldCount counts distinct names. Positional access follows this HashMap's iteration
   * order, not the order CoreBD returned the fields in.
   */
  private HashMap<String, ParameterField> parameterFields;
  private int tid;
  /**
   * A non-static logger, so each instance looks up its own Log by class name.
   */
  Log logManager = LogFactory.getLog(getClass().getName());

  /**
   * Looks the record up by its key value; the row id of -1 is passed through to the field query
   * unchanged.
   */
  public ParameterRecord(int tid, String parameterId, String parameterKeyValue)
                 throws VermilionFatalException, VermilionNonFatalException
  {
    this(tid, parameterId, parameterKeyValue, -1);
  }

  /**
   * Looks the record up by row id with no key value; parameterId may be a numeric id or an entity
   * code.
   */
  public ParameterRecord(int tid, String parameterId, int parameterRowId)
                 throws VermilionFatalException, VermilionNonFatalException
  {
    this(tid, parameterId, null, parameterRowId);
  }

  /**
   * Converts the numeric id to text so that it takes the same path as the string-id constructors.
   */
  public ParameterRecord(int tid, int parameterId, int parameterRowId)
                 throws VermilionFatalException, VermilionNonFatalException
  {
    this(tid, parameterId + "", null, parameterRowId);
  }

  /**
   * The field query is built from the resolved entity id, the key value and the row id. A type-in
   * entity with no stored row gets a default row saved before the query is repeated. Throws 20008
   * when no fields come back, so a constructed instance always has at least one field.
   */
  private ParameterRecord(int tid, String parameterId, String parameterKeyValue, int parameterRowId)
                 throws VermilionFatalException, VermilionNonFatalException
  {
    this.paramId = parameterId;
    this.paramKeyValue = parameterKeyValue;
    this.paramRowId = parameterRowId;
    this.tid = tid;

    logManager.debug("parameterID = " + parameterId);
    logManager.debug("parameterKeyValue = " + parameterKeyValue);
    logManager.debug("parameterRowId = " + parameterRowId);

    // paramId can be an id or a code. If a code then get the id.
    if (paramId != null)
    {
      // parId is only a probe: a successful parse leaves paramId as given. A failed parse, for
      // example "CURRENCY", replaces paramId with the id that getEntityIdForCode resolves, so
      // paramId is numeric from here on.
      int parId = -1;
      try
      {
        parId = Integer.parseInt(paramId);
      }
      catch (NumberFormatException numberFormatException)
      {
        // Assume code
        paramId = getEntityIdForCode(tid, paramId);
      }
    }

    // Create entity using either the key or row id
    int entityId = Integer.parseInt(paramId);
    // This query object is reused unchanged by processTypeInEntity for its re-read, so the second
    // query uses the same id, key and row id as the first.
    EntityFieldData entityFieldData = new EntityFieldData();
    entityFieldData.setCompId(entityId);
    entityFieldData.setValue(paramKeyValue);
    entityFieldData.setRefEntitytRowID(paramRowId);
    ArrayList<EntityFieldData> fieldDataList = CoreBD.getEntityFieldValues(tid, entityFieldData);
    parameterFields = new HashMap<String, ParameterField>();
    Iterator<EntityFieldData> iterator = fieldDataList.iterator();

    // If no data found then if required add an empty row of data
    if (!iterator.hasNext())
    {
      // The entity definition is fetched only in the empty case, because its type-in flag decides
      // whether a default row may be created.
      ViewCompData entData = new ViewCompData();
      entData.setCompId(entityId);
      EntityListData entityData = CoreBD.getEntityDefn(tid, entData);
      boolean typeInEntity = entityData.getEntityInfo().getTypeInValue();

      if (typeInEntity)
      {
        // When the entity is not type-in, the iterator stays empty, the loop below adds nothing,
        // and the count check throws 20008.
        fieldDataList = processTypeInEntity(entityId, entityFieldData, entityData);
        iterator = fieldDataList.iterator();
      }
    }

    // Every field of the record passes through here. parameterName takes the entity name of the
    // last field seen.
    while (iterator.hasNext())
    {
      EntityFieldData fieldData = iterator.next();
      // The entity id is stamped onto each field before it is wrapped, so every ParameterField
      // carries the resolved numeric id even if a code was passed in.
      fieldData.setEntityID(entityId);

      ParameterField parameterField = new ParameterField(tid, fieldData);
      parameterFields.put(fieldData.getCompName(), parameterField);
      parameterName = fieldData.getEntityName();

      // Capture the key info here so have the correct id if it was passed as code and row id
      if (fieldData.isKeyField())
      {
        // When the record was found by row id, paramKeyValue starts out null and is filled in here
        // from the key field's value.
        paramKeyValue = fieldData.getValue();
      }
    }

    // This check covers both an empty first query and a type-in save that still returns no rows on
    // the re-read.
    if (getFieldCount() <= 0)
    {
      throw new VermilionNonFatalException("Unable to create ParameterRecord. No data found for specified parameters.", 20008);
    }
  }

  /**
   * Builds a single row under the name "0" as the administrator user, fills every defined field,
   * saves it with CoreBD.saveFieldValues, and returns a fresh read with the caller's query. The
   * key field takes paramKeyValue after checking it against the field's data type. Descriptive or
   * mandatory fields get a default for their type, and all other fields get an empty string.
   */
  private ArrayList<EntityFieldData> processTypeInEntity(int entityId, EntityFieldData entityFieldData, EntityListData entityData) throws VermilionNonFatalException, VermilionFatalException
  {
    // The row is written under the id of the admin-type user, not under any caller identity, and
    // the same id is set on the row, each field, the key info and the save request.
    int userId = CoreBD.getUserIdByUserType(tid, UserConstants.USER_TYPE_ADMIN);
    EntityKeyInfoData entityKeyInfoData = new EntityKeyInfoData();
    entityKeyInfoData.setEntityID(entityId);
    entityKeyInfoData.setUserId(userId);

    EntityFieldValueListData fieldValuesLD = new EntityFieldValueListData();
    EntityRowData rowData = new EntityRowData();
    rowData.setCompName("0");
    rowData.setCompId(entityId);
    rowData.setUserId(userId);
    rowData.setLockCount(0);
    rowData.setIsChanged(7);
    fieldValuesLD.addEntityRow("0", rowData);
    EntityFieldListData fieldLD = new EntityFieldListData();
    DefineFieldsListData defineFieldsListData = entityData.getEntityFields();
    int totalFields = defineFieldsListData.getTotalFields();
    // The pattern has a day number, a full month name and a four-digit year, followed by the
    // literal text 00:00:00, because digits are not pattern letters. The same formatter builds the
    // default date and checks datetime keys.
    SimpleDateFormat dateFormat = new SimpleDateFormat("d MMMMM yyyy 00:00:00");
    String defaultDate = dateFormat.format(new Date());

    for (int index = 0; index < totalFields; index++)
    {
      EntityFieldMetaData entityFieldMetaData = defineFieldsListData.getFieldAt(index);
      EntityFieldData fieldValue = new EntityFieldData();
      fieldValue.setUserId(userId);
      fieldValue.setCompId(entityFieldMetaData.getFieldID());

      // Reference fields point at row 0 of the referenced entity; fields with no reference (id 0
      // or below) leave these values unset.
      if (entityFieldMetaData.getRefEntityID() > 0)
      {
        fieldValue.setReferenceEntityID(entityFieldMetaData.getRefEntityID());
        fieldValue.setRefEntitytRowID(0);
      }

      String dataType = entityFieldMetaData.getDataType();

      // Only the key field is validated. A key that fails its type check stops the whole save with
      // error 20031 before anything is written.
      if (entityFieldMetaData.getIsKeyField()  == 1)
      {
        if (dataType.equals("integer"))
        {
          try
          {
            // The parse result is discarded; it only validates. For example "42" passes, while
            // "4x" or a null key throws NumberFormatException and is reported as 20031.
            Integer.parseInt(paramKeyValue);
          }
          catch (NumberFormatException ex)
          {
            throw new VermilionNonFatalException("Unable to create ParameterRecord. Key is not an integer.", 20031);
          }
        }
        else if (dataType.equals("double"))
        {
          try
          {
            // A "double" key is validated with Float.parseFloat, so "3.5" passes and "abc" fails
            // with 20031.
            Float.parseFloat(paramKeyValue);
          }
          catch (NumberFormatException | NullPointerException ex)
          {
            throw new VermilionNonFatalException("Unable to create ParameterRecord. Key is not a double.", 20031);
          }
        }
        else if (dataType.equals("boolean"))
        {
          // Boolean keys must be exactly "0" or "1"; "true", "yes" or a null key are rejected.
          if (paramKeyValue == null || !(paramKeyValue.equals("0") || paramKeyValue.equals("1")))
          {
            throw new VermilionNonFatalException("Unable to create ParameterRecord. Key is not a boolean.", 20031);
          }
        }
        else if (dataType.equals("datetime"))
        {
          try
          {
            // A datetime key must parse with the formatter above, so its text must start with a
            // day, a full month name and a year; otherwise 20031 is thrown.
            dateFormat.parse(paramKeyValue);
          }
          catch (ParseException | NullPointerException ex)
          {
            throw new VermilionNonFatalException("Unable to create ParameterRecord. Key is not a date.", 20031);
          }
        }

        // The key is stored as the caller gave it and is not reformatted.
        fieldValue.setValue(paramKeyValue);
      }
      else if (entityFieldMetaData.getIsDescField()  == 1
               || entityFieldMetaData.getMandatoryFlag() == 1)
      {
        // Descriptive and mandatory fields get a value that is not empty, by type: "0" for
        // decimal, integer or boolean, "default" for string or html, and today's date at midnight
        // for datetime.
        if (dataType.equals("decimal")
            || dataType.equals("integer")
            || dataType.equals("boolean"))
        {
          fieldValue.setValue("0");
        }
        else if (dataType.equals("string")
                 || dataType.equals("html"))
        {
          fieldValue.setValue("default");
        }
        else if (dataType.equals("datetime"))
        {
          fieldValue.setValue(defaultDate);
        }
        else
        {
          fieldValue.setValue("");
        }
      }
      else
      {
        // Optional, non-key fields are saved as empty strings.
        fieldValue.setValue("");
      }

      fieldLD.addFieldData(fieldValue);
    }

    EntityDataListData entityDataLD = new EntityDataListData();
    // The field list and the row both use the name "0", which ties the values to the row added to
    // fieldValuesLD earlier.
    fieldValuesLD.setFieldValuesOf("0", fieldLD);
    fieldValuesLD.setEntityInfo(entityKeyInfoData);
    fieldValuesLD.setUserId(userId);
    entityDataLD.setFieldValues(fieldValuesLD);
    entityDataLD.setSingleEntityRow(true);
    entityDataLD.setRefreshDataAfterUpdate(false);
    entityDataLD.setUserId(userId);

    // The local host name and address are sent with the save. If the host cannot be resolved, the
    // exception is swallowed and the save goes ahead with those values unset.
    try
    {
      InetAddress localHost = InetAddress.getLocalHost();
      entityDataLD.setStrClientHost(localHost.getHostName());
      entityDataLD.setStrClientIPAddress(localHost.getHostAddress());
    }
    catch (UnknownHostException ex)
    {
    }

    // The returned save result is not read. Success is judged only by whether the re-read below
    // returns fields.
    entityDataLD = CoreBD.saveFieldValues(tid, entityDataLD, false, false);

    // Reuses the constructor's original query, so the new row is found with the same key value or
    // row id.
    return CoreBD.getEntityFieldValues(tid, entityFieldData);
  }

  /**
   * Any failure from the lookup, including a missing code, is turned into error 20000 with the
   * code in the message. The returned id is the component id as text, so the constructor's later
   * parse of paramId succeeds.
   */
  private String getEntityIdForCode(int tid, String entityCode)
                 throws VermilionFatalException, VermilionNonFatalException
  {
    try
    {
      ViewCompData entityData = CoreBD.getEntityByCode(tid, entityCode);
      return entityData.getCompId() + "";
    }
    catch (Exception ex)
    {
      throw new VermilionNonFatalException("Unable to create ParameterRecord. Parameter code [" + entityCode + "] not found.", 20000);
    }
  }

  /**
   * Looks up the entity definition again from the resolved numeric id on each call. Any lookup
   * failure is reported as error 20000.
   */
  public String getParameterCode() throws VermilionNonFatalException
  {
    ViewCompData entityComp = new ViewCompData();
    entityComp.setCompId(getId());
    EntityListData entity = null;

    try
    {
      entity = CoreBD.getEntityDefn(tid, entityComp);
    }
    catch (Exception ex)
    {
      throw new VermilionNonFatalException("Unable to retrieve the parameter code.", 20000);
    }

    return entity.getEntityInfo().getEntityCode();
  }

  /**
   * Returns 0 when the map is null, which lets checkIndex report "No fields found" rather than
   * failing on a null map.
   */
  public int getFieldCount()
  {
    return parameterFields == null ? 0 : parameterFields.size();
  }

  public String getParameterName()
  {
    return parameterName;
  }

  /**
   * Copies the map's keys into a new list in HashMap iteration order. That order is the one the
   * index-based getters and toString use.
   */
  public ArrayList<String> getFieldNames()
  {
    Set<String> set = parameterFields.keySet();
    Iterator<String> iterator = set.iterator();
    ArrayList<String> fieldNameList = new ArrayList<String>();

    while (iterator.hasNext())
    {
      fieldNameList.add(iterator.next());
    }

    return fieldNameList;
  }

  @Override
  public String toString()
  {
    // Builds text such as "Field Count : 2\nFields : a = 1 , b = x", in map iteration order.
    String outputString = "Field Count : " + getFieldCount() + "\n";
    outputString += "Fields : ";

    try
    {
      ArrayList<String> fieldNamesList = getFieldNames();
      Iterator<String> iterator = fieldNamesList.iterator();

      while (iterator.hasNext())
      {
        String fieldName = iterator.next();
        String value = getFieldValue(fieldName);
        outputString += fieldName + " = " + value;

        ParameterField parameterField = getField(fieldName);

        // Fields that are themselves parameter records are marked, but their own contents are not
        // expanded.
        if (parameterField.isParameterRecord())
        {
          outputString += " (Parameter Record)";
        }

        if (iterator.hasNext())
        {
          outputString += " , ";
        }
      }
    }
    catch (VermilionNonFatalException vermilionNonFatalException)
    {
      // If a lookup fails partway through, the text built so far is kept and this note is
      // appended.
      outputString += " Error occured constructing the string.";
    }

    return outputString;
  }

  /**
   * A verbose debug dump that lists each position with its field name and value, using the same
   * positional lookup as getField(int).
   */
  public String toString2()
  {
    StringBuilder result
              = new StringBuilder("(ParameterRecord)"
                                  + getParameterName()
                                  + ".toString() = { \nNames = ");

    result.append(getFieldNames() + "\nParameterRecord.getFieldCount()=" + getFieldCount() + "\n");

    try
    {
      // Each pass calls getField(field) three times, and each call rebuilds the name list and
      // scans it.
      for (int field = 0; field < getFieldCount(); field++)
      {
        result.append("  "
                      + "ParameterRecord.getField(" + field + ").getFieldName()="
                      + getField(field).getFieldName() + "; "
                      + "ParameterRecord.getFieldValue(" + field + ")/"
                      + "ParameterRecord.getFieldValue("
                      + getField(field).getFieldName() + ")" + "="
                      + getFieldValue(getField(field).getFieldName()) + ";\n");
      }
    }
    catch (VermilionNonFatalException vermilionNonFatalException)
    {
      result.append(" Error occured constructing the string.");
    }

    return result.toString();
  }

  /**
   * All the typed and null or empty checks below resolve the field through getField, so an unknown
   * name throws 20003 and a bad index throws 20009 or 20010. The rest of the work is delegated to
   * ParameterField.
   */
  public boolean isFieldNull(String fieldName) throws VermilionNonFatalException
  {
    ParameterField parameterField = getField(fieldName);
    return parameterField.isNull();
  }

  public boolean isFieldNull(int index) throws VermilionNonFatalException
  {
    ParameterField parameterField = getField(index);
    return parameterField.isNull();
  }

  public boolean isFieldEmpty(String fieldName) throws VermilionNonFatalException
  {
    ParameterField parameterField = getField(fieldName);
    return parameterField.isEmpty();
  }

  public boolean isFieldEmpty(int index) throws VermilionNonFatalException
  {
    ParameterField parameterField = getField(index);
    return parameterField.isEmpty();
  }

  /**
   * Returns the field's value as ParameterField provides it; for a key field found by row id, this
   * is the same text captured into paramKeyValue.
   */
  public String getFieldValue(String fieldName) throws VermilionNonFatalException
  {
    ParameterField parameterField = getField(fieldName);
    String fieldValue = parameterField.getFieldValue();
    return fieldValue;
  }

  public String getFieldValue(int index) throws VermilionNonFatalException
  {
    ParameterField parameterField = getField(index);
    String fieldValue = parameterField.getFieldValue();
    return fieldValue;
  }

  public int getFieldValueAsInteger(String fieldName) throws VermilionNonFatalException
  {
    ParameterField parameterField = getField(fieldName);
    int fieldValue = parameterField.getFieldValueAsInteger();
    return fieldValue;
  }

  public int getFieldValueAsInteger(int index) throws VermilionNonFatalException
  {
    ParameterField parameterField = getField(index);
    int fieldValue = parameterField.getFieldValueAsInteger();
    return fieldValue;
  }

  public long getFieldValueAsLong(String fieldName) throws VermilionNonFatalException
  {
    ParameterField parameterField = getField(fieldName);
    long fieldValue = parameterField.getFieldValueAsLong();
    return fieldValue;
  }

  public long getFieldValueAsLong(int index) throws VermilionNonFatalException
  {
    ParameterField parameterField = getField(index);
    long fieldValue = parameterField.getFieldValueAsLong();
    return fieldValue;
  }

  public float getFieldValueAsFloat(String fieldName) throws VermilionNonFatalException
  {
    ParameterField parameterField = getField(fieldName);
    float fieldValue = parameterField.getFieldValueAsFloat();
    return fieldValue;
  }

  public float getFieldValueAsFloat(int index) throws VermilionNonFatalException
  {
    ParameterField parameterField = getField(index);
    float fieldValue = parameterField.getFieldValueAsFloat();
    return fieldValue;
  }

  public double getFieldValueAsDouble(String fieldName) throws VermilionNonFatalException
  {
    ParameterField parameterField = getField(fieldName);
    double fieldValue = parameterField.getFieldValueAsDouble();
    return fieldValue;
  }

  public double getFieldValueAsDouble(int index) throws VermilionNonFatalException
  {
    ParameterField parameterField = getField(index);
    double fieldValue = parameterField.getFieldValueAsDouble();
    return fieldValue;
  }

  public boolean getFieldValueAsBoolean(String fieldName) throws VermilionNonFatalException
  {
    ParameterField parameterField = getField(fieldName);
    boolean fieldValue = parameterField.getFieldValueAsBoolean();
    return fieldValue;
  }

  public boolean getFieldValueAsBoolean(int index) throws VermilionNonFatalException
  {
    ParameterField parameterField = getField(index);
    boolean fieldValue = parameterField.getFieldValueAsBoolean();
    return fieldValue;
  }

  /**
   * The containsKey check comes first so that an unknown name throws 20003 instead of returning
   * null.
   */
  public ParameterField getField(String fieldName) throws VermilionNonFatalException
  {
    checkField(fieldName);
    return parameterFields.get(fieldName);
  }

  /**
   * Position index maps to the name at that place in getFieldNames. For example, with names [b, a]
   * in iteration order, index 1 returns field a. The loop stops once the field is found.
   */
  public ParameterField getField(int index) throws VermilionNonFatalException
  {
    checkIndex(index);
    ArrayList<String> fieldNamesList = getFieldNames();
    ParameterField parameterField = null;
    int fieldCount = getFieldCount();

    for (int indexLoop = 0; indexLoop < fieldCount && parameterField == null; indexLoop++)
    {
      parameterField = null;

      if (indexLoop == index)
      {
        parameterField = getField(fieldNamesList.get(indexLoop));
      }
    }

    return parameterField;
  }

  /**
   * Accepts 0 up to count - 1. The message shows the count as the upper bound, so with 3 fields,
   * index 3 gives "out of expected range 0 to 3".
   */
  private void checkIndex(int index) throws VermilionNonFatalException
  {
    int numberOfFields = getFieldCount();

    if (numberOfFields == 0)
    {
      throw new VermilionNonFatalException("No fields found.", 20010);
    }
    else if (index < 0 || numberOfFields <= index)
    {
      throw new VermilionNonFatalException("Index " + index + " is out of expected range 0 to " + numberOfFields, 20009);
    }
  }

  /**
   * Uses containsKey rather than a null check, so a name present with a null value would still
   * pass.
   */
  private void checkField(String fieldName) throws VermilionNonFatalException
  {
    if (!parameterFields.containsKey(fieldName))
    {
      throw new VermilionNonFatalException("Field " + fieldName + " not found.", 20003);
    }
  }

  /**
   * Parses on every call. It cannot fail after construction, because the constructor has already
   * parsed paramId as a number.
   */
  public int getId()
  {
    return Integer.parseInt(paramId);
  }

  /**
   * Returns the row id given to the constructor (-1 for key lookups); it is not updated from the
   * loaded data.
   */
  public int getRowId()
  {
    return paramRowId;
  }

  /**
   * After construction this is the key field's loaded value when the record has a key field,
   * otherwise the value passed in.
   */
  public String getKeyValue()
  {
    return paramKeyValue;
  }

  public int getTid()
  {
    return tid;
  }
}
