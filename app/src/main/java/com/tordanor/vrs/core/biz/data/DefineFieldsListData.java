/*
 * Keeps an ordered, serializable list of EntityFieldMetaData and answers queries over it by linear
 * scan: filters by selection or by getIsChanged code, finds the first key or descriptive field,
 * looks up by id or name, and bulk-sets reference entity ids. getTotalFields is the shared loop
 * bound for most scans and treats a null list as empty, while getFieldOf, getFieldByName and
 * getSelectedFields read the list directly. Results are new ArrayLists holding the same field
 * objects, so edits to those objects reach this list.
 */
package com.tordanor.vrs.core.biz.data;

import java.io.Serializable;
import java.util.ArrayList;

public class DefineFieldsListData implements Serializable
{

	private static final long serialVersionUID = 6764717758069536255L;
	/**
	 * Starts empty rather than null; setAllFields stores the given list itself and may replace it
	 * with null.
	 */
	private ArrayList<EntityFieldMetaData> alEntityFields = new ArrayList<EntityFieldMetaData>();
	 
	 public DefineFieldsListData()
	 {
		 
	 }
	 
	 public ArrayList<EntityFieldMetaData> getAllFields()
	 {
		 return alEntityFields;
	 }
	 
	 public void setAllFields(ArrayList<EntityFieldMetaData> alFields)
	 {
		 this.alEntityFields = alFields;
	 }
	 
	 public void addField(EntityFieldMetaData entityFieldMetaData)
	 {
		 alEntityFields.add(entityFieldMetaData);
	 }
	 
	 public void setFieldAt(int iIndex,EntityFieldMetaData entityFieldMetaData)
	 {
		 alEntityFields.set(iIndex,entityFieldMetaData);
	 }
	 
	 public EntityFieldMetaData getFieldAt(int iIndex)
	 {
		 return alEntityFields.get(iIndex);
	 }
	 
	 
	 /**
	  * Keeps list order; a null element throws NullPointerException when its getSelected is
	  * called.
	  */
	 public ArrayList<EntityFieldMetaData> getSelectedFields()
	 {
		 ArrayList<EntityFieldMetaData> alSelectedFields = new ArrayList<EntityFieldMetaData>();
		 int iCount = alEntityFields.size();
		 for(int i=0;i<iCount;i++)
		 {
			 if(alEntityFields.get(i).getSelected() == true)
				 alSelectedFields.add(alEntityFields.get(i));
		 }
		 return alSelectedFields;	 
		 
	 }
	 
	 /**
	  * @return number of fields, 0 if the field list is null
	  */
	 public int getTotalFields()
	 {
		int iTotalFields = 0;
		try
		{
			iTotalFields = alEntityFields.size();
		}
		catch(NullPointerException npe)
		{
			iTotalFields = 0;
		}
		return iTotalFields;
	 }
	 
	 
	 /** Retrieve all the entity fields that have been added to this ListData
	  * 
	  * @return New Fields List
	  */
	 public ArrayList<EntityFieldMetaData> getNewFields()
	 {
		 // Same scan as getModifiedFields and getDeletedFields, differing only in the getIsChanged
		 // code matched: 7 here, 8 and 9 there; a field with any other code lands in none of the
		 // three lists.
		 int iSize = getTotalFields();
		 EntityFieldMetaData fieldMetaData = null;
		 ArrayList<EntityFieldMetaData> alNewFields = new ArrayList<EntityFieldMetaData>();

		 for(int i=0;i<iSize;i++)
		 {
			 fieldMetaData = getFieldAt(i);
			 if(fieldMetaData.getIsChanged() == 7)
			 {
				alNewFields.add(fieldMetaData); 
			 }
		 }
		 return alNewFields;
	 }
	 
	
	 /** Retrieve all the entity fields that have been modified in this ListData
	  * 
	  * @return Modified Fields List
	  */
	 public ArrayList<EntityFieldMetaData> getModifiedFields()
	 {
		 int iSize = getTotalFields();
		 EntityFieldMetaData fieldMetaData = null;
		 ArrayList<EntityFieldMetaData> alModifiedFields = new ArrayList<EntityFieldMetaData>();

		 for(int i=0;i<iSize;i++)
		 {
			 fieldMetaData = getFieldAt(i);
			 if(fieldMetaData.getIsChanged() == 8)
			 {
				alModifiedFields.add(fieldMetaData); 
			 }
		 }
		 return alModifiedFields;
	 }
	 
	 /** Retrieve all the entity fields that have been deleted in this ListData
	  * 
	  * @return Deleted Fields List
	  */
	 public ArrayList<EntityFieldMetaData> getDeletedFields()
	 {
		 int iSize = getTotalFields();
		 EntityFieldMetaData fieldMetaData = null;
		 ArrayList<EntityFieldMetaData> alDeletedFields = new ArrayList<EntityFieldMetaData>();

		 for(int i=0;i<iSize;i++)
		 {
			 fieldMetaData = getFieldAt(i);
			 if(fieldMetaData.getIsChanged() == 9)
			 {
				alDeletedFields.add(fieldMetaData); 
			 }
		 }
		 return alDeletedFields;
	 }
	 
	 /** Set the Reference Entity ID of every field that references the given entity.
	  * 
	  * @param strRefEntityName Reference Entity Name.
	  * @param iRefEntityID Reference Entity ID .
	  */
	 public void setRefEntityIDOf( String strRefEntityName,int iRefEntityID )
	 {
		 // Matches names with equals, so case matters; fields with a null reference name are
		 // skipped, and a null strRefEntityName matches nothing.
		 int iTotalFields = getTotalFields();
		 EntityFieldMetaData fieldMetaData = null;
		 
		 for(int i=0;i<iTotalFields;i++)
		 {
			 fieldMetaData = (EntityFieldMetaData)alEntityFields.get(i);
			 if( ( fieldMetaData.getRefEntityName() != null) && fieldMetaData.getRefEntityName().equals(strRefEntityName) )
				 fieldMetaData.setRefEntityID(iRefEntityID);
		 }
	 }
	 
	/**
	 * @return the first key field, otherwise the last field checked
	 */
	public EntityFieldMetaData getKeyFieldData()
	{
		// Any nonzero getIsKeyField counts as a key field; with no fields it returns null, and
		// e.g. fields A (0), B (1), C (1) give B.
		int iTotalFields = getTotalFields();
		EntityFieldMetaData fieldMetaData = null;
		
		for(int i=0;i<iTotalFields;i++)
		{
			fieldMetaData = (EntityFieldMetaData)alEntityFields.get(i);
			if( fieldMetaData.getIsKeyField() != 0)
				break;
		}
		return fieldMetaData;
	}

	/**
	 * @return ID of the first key field, 0 if none
	 */
	public int getKeyFieldID()
	{
		// With fields A (flag 0) and B (flag 1, id 42) it returns 42; when no field has a nonzero
		// flag the result stays 0.
		int iKeyFieldID       = 0;
		int iTotalFields      = getTotalFields();
		EntityFieldMetaData fieldMetaData = null;
		
		for(int i=0;i<iTotalFields;i++)
		{
			fieldMetaData = (EntityFieldMetaData)alEntityFields.get(i);
			if( fieldMetaData.getIsKeyField() != 0)
			{
				iKeyFieldID = fieldMetaData.getFieldID();
				fieldMetaData = null;
				break;
			}
			fieldMetaData = null;
		}
		return iKeyFieldID;

	}

	/**
	 * @return the first descriptive field, otherwise the last field checked
	 */
	public EntityFieldMetaData getDescFieldData()
	{
		// Mirrors getKeyFieldData using getIsDescField; it returns null only when the list is
		// empty.
		int iTotalFields = getTotalFields();
		EntityFieldMetaData fieldMetaData = null;
		
		for(int i=0;i<iTotalFields;i++)
		{
			fieldMetaData = (EntityFieldMetaData)alEntityFields.get(i);
			if( fieldMetaData.getIsDescField() != 0)
				break;
		}
		return fieldMetaData;
	}

	/**
	 * @return ID of the first descriptive field, 0 if none
	 */
	public int getDescFieldID()
	{
		// Mirrors getKeyFieldID using getIsDescField.
		int iDescFieldID      = 0;
		int iTotalFields      = getTotalFields();
		EntityFieldMetaData fieldMetaData = null;
		
		for(int i=0;i<iTotalFields;i++)
		{
			fieldMetaData = (EntityFieldMetaData)alEntityFields.get(i);
			if( fieldMetaData.getIsDescField() != 0)
			{
				iDescFieldID = fieldMetaData.getFieldID();
				fieldMetaData = null;
				break;
			}
			fieldMetaData = null;
		}
		return iDescFieldID;
	}
	
	/** This method returns the EntiyFieldMetaData associated with iFieldId passed.
	 * 
	 * @param iFieldId		Field ID
	 * @return EntityFieldMetaData
	 */
	public EntityFieldMetaData getFieldOf(int iFieldId)
	{
		// Reads alEntityFields.size() directly, so unlike getTotalFields a null list throws
		// NullPointerException; the first field whose id equals iFieldId is returned, and an empty
		// list gives null.
		int iSize = alEntityFields.size();
		EntityFieldMetaData fieldMetaData = null;
		
		for(int i=0;i<iSize;i++)
		{
			fieldMetaData = (EntityFieldMetaData)alEntityFields.get(i);
			if( fieldMetaData.getFieldID() == iFieldId)
				break;
			fieldMetaData = null;
		}
			
		return fieldMetaData;
	}
	
	/**
	 * This method returns the <code>EntiyFieldMetaData</code> whose name matches
	 * with the given name.
	 * 
	 * @param strFieldName	FieldName
	 * @return  EntiyFieldMetaData which matches the given Field name. <code>null</code> if no match found.
	 */
	public EntityFieldMetaData getFieldByName(String strFieldName)
	{
		// Compares with equals on each field's name, so the match is case-sensitive and the first
		// of duplicate names wins; a field with a null name throws NullPointerException.
		int iSize   = alEntityFields.size();
		EntityFieldMetaData fieldMetaData = null;
		EntityFieldMetaData currFieldMetaData;
		
		for(int i=0;i<iSize;i++)
		{
			currFieldMetaData = (EntityFieldMetaData)alEntityFields.get(i);
			if( currFieldMetaData.getFieldName().equals(strFieldName) )
			{
				fieldMetaData = currFieldMetaData;
				break;
			}
		}
			
		return fieldMetaData;
	}
	
	/** This method checks whether the Key field is same as Descriptive Field and return true otherwise false.
	 * 
	 * @return Returns true if Key Field is the same as Desc Field and vice-versa else false.
	 */
	public boolean IsKeyFldEqDescFld()
	{
		// True as soon as one field has both flags nonzero; a key field and a separate desc field
		// give false, e.g. A (key 1, desc 0) and B (key 0, desc 1).
		int iTotalFields = getTotalFields();
		EntityFieldMetaData fieldMetaData = null;
		
		for(int i=0;i<iTotalFields;i++)
		{
			fieldMetaData = (EntityFieldMetaData)alEntityFields.get(i);
			if( ( fieldMetaData.getIsKeyField() != 0) && ( fieldMetaData.getIsDescField() != 0) )
				return true;
			fieldMetaData = null;
		}
		return false;

	}
	
}
