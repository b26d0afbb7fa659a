/*
 * Loads one record of an entity from CoreBD into a map of ParameterField objects keyed by field
 * name, and gives name-based and index-based access to the fields and their typed values. The
 * entity is picked by numeric id or by code, and the record by either a key value or a row id. The
 * private constructor turns a code into an id through getEntityIdForCode and then fetches the
 * field values. If nothing is found and the entity accepts typed-in values, processTypeInEntity
 * saves a default row and fetches again. Every accessor goes through getField, which validates the
 * name or index and throws VermilionNonFatalException on a miss.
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

public class ParameterRecord
{
	/**
	 * Keyed by each field's getCompName; a repeated name replaces the earlier entry. Being a
	 * HashMap, its key order, not the order CoreBD returned, defines the field indexes.
	 */
	private HashMap<String,ParameterField> parameterFields;
	private String parameterName;
	/**
	 * After construction this always holds a numeric id string (a code is replaced by its id), so
	 * getId can parse it.
	 */
	private String paramId;  
	/**
	 * -1 means the record was looked up by key value rather than by row.
	 */
	private int 	paramRowId;
	/**
	 * Starts as the caller's key value and is overwritten with the loaded key field's value.
	 */
	private String paramKeyValue;
	private int tid;
	Log logManager = LogFactory.getLog(this.getClass().getName());

	public ParameterRecord(int tid, String parameterId, String parameterKeyValue) throws VermilionFatalException, VermilionNonFatalException
	{
		// -1 marks that no row id is given, so the lookup uses the key value alone.
		this(tid, parameterId, parameterKeyValue, -1);
  }

	public ParameterRecord(int tid, String parameterId, int parameterRowId) throws VermilionFatalException, VermilionNonFatalException
  {
		// A null key value makes the lookup depend on the row id.
		this(tid, parameterId, null, parameterRowId);
	}

	public ParameterRecord(int tid,int parameterId, int parameterRowId) throws VermilionFatalException, VermilionNonFatalException
  {
		// The numeric id is turned into a string so it follows the same resolution path as a code.
		this(tid, parameterId+"",null,parameterRowId);
  }

	private ParameterRecord(int tid, String parameterId, String parameterKeyValue, int parameterRowId) throws VermilionFatalException, VermilionNonFatalException
	{
		this.paramId = parameterId;
		this.paramKeyValue = parameterKeyValue;
		this.paramRowId = parameterRowId;
		this.tid = tid;

		logManager.debug("parameterID = " + parameterId);
		logManager.debug("parameterKeyValue = " + parameterKeyValue);
		logManager.debug("parameterRowId = " + parameterRowId);

		if(this.paramId != null)
		{
			int parId=-1;
			try
			{
				// A numeric string is kept as is; any other string fails here and is treated as an
				// entity code.
				parId = Integer.parseInt(this.paramId);
			}
			catch(NumberFormatException nfe)
			{
				this.paramId = getEntityIdForCode(tid, this.paramId);
			}
		}

		// Safe to parse only because the block above replaced a non-numeric code with its id.
		int entityId = Integer.parseInt(this.paramId);
		EntityFieldData entityFieldData = new EntityFieldData();

		// The query criteria are the entity id plus whichever of key value and row id the chosen
		// constructor filled; the other is null or -1.
		entityFieldData.setCompId(entityId);
		entityFieldData.setValue(this.paramKeyValue);
		entityFieldData.setRefEntitytRowID(this.paramRowId);

		//  Call the BD.
		ArrayList<EntityFieldData> fieldDataList = CoreBD.getEntityFieldValues(tid,entityFieldData);
		//  Iterate and store each field value.

		this.parameterFields = new HashMap<String, ParameterField>();
		Iterator<EntityFieldData> iterator = fieldDataList.iterator();

		// No data found: for a type-in entity a default row is created.
		if(!iterator.hasNext())
		{
			// Load the Entity definition
			ViewCompData entData = new ViewCompData();
			entData.setCompId(entityId);
			EntityListData entityData = CoreBD.getEntityDefn(tid, entData);
			// Check whether the entity accepts typed-in values.
			boolean typeInEntity = entityData.getEntityInfo().getTypeInValue();
			// Only type-in entities get an auto-created row; for other entities the empty list
			// falls through to the zero-field check below and throws 20008.
			if(typeInEntity)
			{
				fieldDataList = processTypeInEntity(entityId, entityFieldData, entityData);
				iterator = fieldDataList.iterator();
			}
		}

		while(iterator.hasNext())
		{
			EntityFieldData fieldData = iterator.next();
			fieldData.setEntityID(entityId);
			ParameterField parameterField = new ParameterField(tid,fieldData);
			this.parameterFields.put(fieldData.getCompName(), parameterField);
			// Overwritten for every field, so it ends as the entity name of the last field
			// iterated.
			this.parameterName=fieldData.getEntityName();

			// If this record is a key field then set the key value
			if(fieldData.isKeyField()) 
				this.paramKeyValue = fieldData.getValue();
		}
		// Also reached when the type-in save still yields no fields. The message uses the caller's
		// original arguments, so parameterId "ABC" with row 5 gives "... parameterId=ABC,
		// parameterRowId=5".
		if(getFieldCount() <= 0)
		{
			String msg = "Unable to create ParameterRecord. No data found for specified parameters.";
			msg = msg + " parameterId=" + parameterId;
			msg = msg + ((parameterKeyValue != null) ? ", parameterKeyValue=" + parameterKeyValue : "");
			msg = msg + ((parameterRowId != -1) ? ", parameterRowId=" + parameterRowId : "");
			throw new VermilionNonFatalException(msg, ErrorCodes.NO_PARAMETER_DATA_FOUND);
		}
	}

	/**
	 * Create the parameter record and return the field data structure
	 * @param entityId
	 * @param entityFieldData
	 * @param entityData
	 * @throws VermilionFatalException 
	 * @throws VermilionNonFatalException 
	 */
	private ArrayList<EntityFieldData> processTypeInEntity(int entityId, EntityFieldData entityFieldData, EntityListData entityData) throws VermilionNonFatalException, VermilionFatalException{

		// Auto generate the parameter record
		int userId = CoreBD.getUserIdByUserType(tid,UserConstants.USER_TYPE_ADMIN);

		// Entity Info
		EntityKeyInfoData entityKeyInfoData = new EntityKeyInfoData();
		// The whole generated row is attributed to the admin user id returned by
		// CoreBD.getUserIdByUserType.
		entityKeyInfoData.setEntityID(entityId);
		entityKeyInfoData.setUserId(userId);

		// Entity Data
		EntityFieldValueListData fieldValuesLD = new EntityFieldValueListData();
		EntityRowData rowData = new EntityRowData();
		// The row is registered under the name "0", and the same key "0" attaches the field list
		// later; the two must match.
		rowData.setCompName("0");
		rowData.setCompId(entityId);
		rowData.setUserId(userId);
		rowData.setLockCount(0);
		rowData.setIsChanged(7);
		fieldValuesLD.addEntityRow("0",rowData);

		// Field Data
		EntityFieldListData fieldLD = new EntityFieldListData();
		DefineFieldsListData defineFieldsListData = entityData.getEntityFields();

		// One value is built per field defined on the entity, in definition order.
		int totalFields = defineFieldsListData.getTotalFields();
		// Digits are not pattern letters, so "00:00:00" is printed literally: the result is
		// today's day, full month name in the default locale and year, followed by a midnight
		// time. The same pattern validates datetime keys below.
		SimpleDateFormat dateFormat = new SimpleDateFormat("d MMMMM yyyy 00:00:00");
		String defaultDate = dateFormat.format(new Date());

		for(int index = 0; index < totalFields; index++){
			EntityFieldMetaData entityFieldMetaData = defineFieldsListData.getFieldAt(index);
			EntityFieldData fieldValue = new EntityFieldData();
			fieldValue.setUserId(userId);
			fieldValue.setCompId(entityFieldMetaData.getFieldID());

			// Check if there is any reference entity
			if(entityFieldMetaData.getRefEntityID() > 0){
				// Reference fields are pointed at row 0 of the referenced entity.
				fieldValue.setReferenceEntityID(entityFieldMetaData.getRefEntityID());
				fieldValue.setRefEntitytRowID(0);
			}
			String dataType = entityFieldMetaData.getDataType();

			// Key field
			if(entityFieldMetaData.getIsKeyField() == 1){
				// Validation of the key
				if(dataType.equals("integer")){
					try
					{
						Integer.parseInt(this.paramKeyValue);
					}
					catch(NumberFormatException nfe)
					{
						throw new VermilionNonFatalException("Unable to create ParameterRecord. Key is not an integer.", ErrorCodes.INVALID_ENTITY_VALUE_KEY);
					}
				}else if(dataType.equals("double")){
					try
					{
						// "double" keys are checked with Float.parseFloat, so "1.5" and "3" pass
						// and "abc" gives 20031.
						Float.parseFloat(this.paramKeyValue);
					}
					catch(NumberFormatException | NullPointerException nfe)
					{
						throw new VermilionNonFatalException("Unable to create ParameterRecord. Key is not a double.", ErrorCodes.INVALID_ENTITY_VALUE_KEY);
					}
				}else if(dataType.equals("boolean")){
					// Boolean keys must be exactly "0" or "1"; "true" is rejected.
					if(this.paramKeyValue == null || (!this.paramKeyValue.equals("0") && !this.paramKeyValue.equals("1")))
						throw new VermilionNonFatalException("Unable to create ParameterRecord. Key is not a boolean.", ErrorCodes.INVALID_ENTITY_VALUE_KEY);
				}else if(dataType.equals("datetime")){
					try
					{
						// The key must start with text in the defaultDate pattern. Data types
						// other than the four checked here are stored without validation.
						dateFormat.parse(this.paramKeyValue);
					}
					catch(ParseException | NullPointerException nfe)
					{
						throw new VermilionNonFatalException("Unable to create ParameterRecord. Key is not a date.", ErrorCodes.INVALID_ENTITY_VALUE_KEY);
					}
				}
				// The caller's key value becomes the key field's value, so the reload can find the
				// new row by it.
				fieldValue.setValue(this.paramKeyValue);
			}else if(entityFieldMetaData.getIsDescField() == 1 || (entityFieldMetaData.getMandatoryFlag() == 1)){
				// Description and mandatory fields get a type-based placeholder: "0" for decimal,
				// integer and boolean, "default" for string and html, today's defaultDate for
				// datetime, and an empty string for any other type.
				if(dataType.equals("decimal") || dataType.equals("integer") || dataType.equals("boolean"))
					fieldValue.setValue("0");
				else if(dataType.equals("string") || dataType.equals("html"))
					fieldValue.setValue("default");
				else if(dataType.equals("datetime"))
					fieldValue.setValue(defaultDate);
				else
					fieldValue.setValue("");
			}else{
				// Optional fields are saved empty.
				fieldValue.setValue("");
			}
			fieldLD.addFieldData(fieldValue);
		}

		// Action flags, entity row and field data association
		EntityDataListData entityDataLD = new EntityDataListData();
		// Attaches the field list to row "0" registered above.
		fieldValuesLD.setFieldValuesOf("0",fieldLD);

		// Update entity Data
		fieldValuesLD.setEntityInfo(entityKeyInfoData);
		fieldValuesLD.setUserId(userId);
		entityDataLD.setFieldValues(fieldValuesLD);
		// The save's returned data is not used for the fields; they are reread afterwards.
		entityDataLD.setSingleEntityRow(true);
		entityDataLD.setRefreshDataAfterUpdate(false);
		entityDataLD.setUserId(userId);
		// If the host lookup throws UnknownHostException, both host fields stay unset and the save
		// still runs.
		try {
			// Get the host information.
			InetAddress localHost = InetAddress.getLocalHost();
			entityDataLD.setStrClientHost(localHost.getHostName());
			entityDataLD.setStrClientIPAddress(localHost.getHostAddress());
		}catch (UnknownHostException unknownHostException) {
			// ignore the exception. This is not the mandatory information.
		}
		// Save the parameter data
		entityDataLD = CoreBD.saveFieldValues(tid,entityDataLD, false, false);

		// Get the field values again
		ArrayList<EntityFieldData> fieldDataList = CoreBD.getEntityFieldValues(tid,entityFieldData);
		// The list comes from a fresh query with the constructor's original criteria. If it is
		// still empty, the constructor throws 20008.
		return fieldDataList;
	}



	/**
	 * Get the id for the parameter code.
	 * @param tid
	 * @param parameterCode
	 * @throws VermilionNonFatalException 
	 * @throws VermilionFatalException 
	 */
	private String getEntityIdForCode(int tid, String parameterCode) throws VermilionFatalException, VermilionNonFatalException{
		String id;
		try
		{
			// Any exception from the lookup, including a failure while reading the result, is
			// turned into error 20000 naming the code.
			ViewCompData entityData = CoreBD.getEntityByCode(tid, parameterCode);
			// The id is returned as a string so the constructor can store it in paramId and parse
			// it.
			id = entityData.getCompId() + "";
		}
		catch(Exception dbException)
		{
			throw new VermilionNonFatalException("Unable to create ParameterRecord. Parameter code [" + parameterCode + "] not found.", ErrorCodes.INVALID_PARAMETER_CODE);
		}
		return id;
	}


	/**
	 * Get the parameter code.
	 * @throws VermilionNonFatalException
	 */
	public String getParameterCode() throws VermilionNonFatalException{
		ViewCompData entityComp = new ViewCompData();
		entityComp.setCompId(this.getId());
		EntityListData entity = null;
		try {
			// The entity definition is looked up by getId; any failure becomes error 20000.
			entity = CoreBD.getEntityDefn(tid, entityComp);
		} catch (Exception e) {
			throw new VermilionNonFatalException("Unable to retrieve the parameter code.", ErrorCodes.INVALID_PARAMETER_CODE);
		}
		return entity.getEntityInfo().getEntityCode();
	}


	public int getFieldCount()
	{
		// Reports 0 while the map is still unset.
		return parameterFields == null ? 0 : parameterFields.size();
	}

	public String getParameterName()
	{
		return this.parameterName;
	}

	public ArrayList<String> getFieldNames()
	{
		// A new list is built on each call, so callers may change it without touching the record.
		// Its order is the map's key order, which getField(int) uses as the index order.
		Set<String> set = this.parameterFields.keySet();
		Iterator<String> iterator = set.iterator();
		ArrayList<String> fieldNameList = new ArrayList<String>();
		while(iterator.hasNext())
			fieldNameList.add(iterator.next());
		return fieldNameList;
	}

	public String toString()
	{
		String outputString = "Field Count : " + getFieldCount()+"\n";
		outputString+="Fields : ";
		try
		{
			ArrayList<String> arrayList = getFieldNames();
			Iterator<String> iterator = arrayList.iterator();
			while(iterator.hasNext())
			{
				String fieldName = iterator.next();
				// A lookup failure on any field stops the listing and appends an error note
				// instead of throwing; two fields might print as "Field Count : 2\nFields : A = x
				// , B = y".
				String value = getFieldValue(fieldName);
				outputString += fieldName+" = " + value;
				ParameterField parameterField = getField(fieldName);
				if(parameterField.isParameterRecord())
					outputString += " (Parameter Record)";
				if(iterator.hasNext())
					outputString += " , ";
			}
		}
		catch(VermilionNonFatalException vermilionNonFatalException)
		{
			outputString+=" Error occured constructing the string.";
		}
		return outputString;
	}

	public String toString2()
	{
		// Debug listing that prints every field both by index and by name.
		StringBuilder result= new StringBuilder("(ParameterRecord)"+getParameterName()+".toString() = { \nNames = ");
		result.append(getFieldNames()+"\nParameterRecord.getFieldCount()="+getFieldCount()+"\n");
		try
		{
			for(int field=0; field<getFieldCount(); field++)
			{
				result.append("  ParameterRecord.getField("+field+").getFieldName()="+getField(field).getFieldName() + 
						"; ParameterRecord.getFieldValue("+field+")/ParameterRecord.getFieldValue("+getField(field).getFieldName()+")="+ 
						getFieldValue(getField(field).getFieldName()) +
						";\n");
			}
		}
		catch(VermilionNonFatalException vermilionNonFatalException)
		{
			result.append(" Error occured constructing the string.");
		}
		return result.toString();
	}

	public boolean isFieldNull(String fieldName) throws VermilionNonFatalException
	{
		// An unknown name throws 20003 from checkField before ParameterField is consulted.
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
	 * This and the typed getters below resolve the field exactly like getField and leave the
	 * conversion to ParameterField.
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

	public ParameterField getField(String fieldName) throws VermilionNonFatalException
	{
		checkField(fieldName);
		return this.parameterFields.get(fieldName);
	}

	public ParameterField getField(int index) throws VermilionNonFatalException
	{
		// Index checks come first, so the loop below always finds a field.
		checkIndex(index);
		ArrayList<String> fieldNamesList = getFieldNames();
		ParameterField parameterField=null;
		int fieldCount = getFieldCount();
		// The loop walks to position index in getFieldNames order and fetches by name; with three
		// fields, index 2 returns the third name in the map's key order.
		for(int indexLoop = 0;indexLoop<fieldCount && (parameterField==null);indexLoop++)
		{
			if(indexLoop == index)
			{
				parameterField = getField(fieldNamesList.get(indexLoop));
			}
		}
		return parameterField;
	}

	private void checkIndex(int index) throws VermilionNonFatalException
	{
		int numberOfFields = getFieldCount();
		// An empty record throws 20010 for any index, including 0.
		if(numberOfFields == 0)
		{
			throw new VermilionNonFatalException("No fields found.", ErrorCodes.NO_FIELDS_FOUND);
		}
		else if(index<0 || (numberOfFields<=index))
		{
			throw new VermilionNonFatalException("Index "+index+" is out of expected range 0 to "+numberOfFields, ErrorCodes.INVALID_FIELD_INDEX);
		}
	}

	private void checkField(String fieldName) throws VermilionNonFatalException
	{
		// The name must match a map key exactly, case included; otherwise 20003 is thrown.
		if(!this.parameterFields.containsKey(fieldName))
			throw new VermilionNonFatalException("Field "+fieldName+" not found.", ErrorCodes.INVALID_FIELD_NAME);
	}

	/**
	 * @return the ID of the parameter.
	 */
	public int getId() 
	{
		// paramId is always numeric after construction, so this parse succeeds.
		return Integer.parseInt(this.paramId);
	}
	
	/**
	 * @return the rowID of the parameter.
	 */
	public int getRowId() 
	{
		// -1 when the record was built from a key value.
		return this.paramRowId;
	}

	/**
	 * @return the key value of the parameter.
	 */
	public String getKeyValue() 
	{
		// The loaded key field's value if a key field was found; otherwise the value passed in, or
		// null for a row-id lookup.
		return paramKeyValue;
	}


	public int getTid() {
		// The same tid is passed to every CoreBD call this record makes.
		return this.tid;
	}
}
