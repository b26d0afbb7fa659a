/*
 * Holds the ordered list of RST field descriptions and offers lookups over it: by field id, by
 * column name, by index, plus the highest sequence number and the list of column names. Lookups
 * scan from the start and return the first match or null. Name lookup and the name list both go
 * through DefineFieldsRSTData.getColumnName, so formula columns are matched and listed by their
 * cleaned preferred name rather than the stored formula text. The list is created empty, but
 * setDefineFields can replace it, including with null.
 */
package com.tordanor.vrs.dgs.biz.data;

import com.tordanor.vrs.common.util.SuperData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * TransferObject Class that holds information about the list of Fields as given
 * in iRST.
 * 
 */
public class DefineFieldsRSTListData extends SuperData
{

    private static final long serialVersionUID = 4216927451391173743L;

    /**
	 * The ArrayList of DefineFieldsRSTData.
	 */
	ArrayList<DefineFieldsRSTData> alDefineFields = null;

	/**
	 * Constructor that creates ArrayList and stores into members.
	 */
	public DefineFieldsRSTListData()
	{
		// Starting with an empty list lets add and lookup calls work before any setter is used.
		alDefineFields = new ArrayList<DefineFieldsRSTData>();
	}

	/**
	 * This method is to add the data into alDefineFields.
	 * 
	 * @param fieldData
	 *            <code>DefineFieldsRSTData</code> : The Field Data.
	 */
	public void addFieldData(DefineFieldsRSTData fieldData)
	{
		alDefineFields.add(fieldData);
	}

	/**
	 * This method is to add the data into alDefineFields.
	 * 
	 * @param iIndex
	 *            <code>int</code> : The Index where to be inserted.
	 * @param fieldData
	 *            <code>DefineFieldsRSTData</code> : The Field Data.
	 */
	public void addFieldDataAt(int iIndex, DefineFieldsRSTData fieldData)
	{
		// Inserts and shifts later entries to the right; the index must be between 0 and the
		// current size, or ArrayList throws IndexOutOfBoundsException.
		alDefineFields.add(iIndex, fieldData);
	}

	/**
	 * This method is to get the alDefineFields.
	 * 
	 * @return <code>ArrayList</code> : The alDefineFields.
	 */
	public ArrayList<DefineFieldsRSTData> getAllRows()
	{
		// getAllRows and getDefineFields return the same live list, not a copy, so callers'
		// changes affect this object.
		return alDefineFields;
	}

	/**
	 * This method is to get the alDefineFields.
	 * 
	 * @return <code>ArrayList</code> : The alDefineFields.
	 */
	public final ArrayList<DefineFieldsRSTData> getDefineFields()
	{
		return alDefineFields;
	}

	/**
	 * This method is to get the Row at a given index.
	 * 
	 * @param iIndex
	 *            <code>int</code> : The Index of the row.
	 * @return <code>DefineFieldsRSTData</code> : The Field Data at the
	 *         iIndex.
	 */
	public DefineFieldsRSTData getFieldAt(int iIndex)
	{
		// get the data at an iIndex
		DefineFieldsRSTData fieldData = alDefineFields.get(iIndex);
		return fieldData;
	}

	/**
	 * This method is to check columns are included in this RST.
	 * 
	 * @param _fieldId
	 *            <code>int</code> : The Field ID.
	 * @return <code>DefineFieldsRSTData</code> : Matched DefineFieldRSTData.
	 */
	public DefineFieldsRSTData getFieldById(final int _fieldId)
	{
		// Local Variables
		DefineFieldsRSTData fieldData = null;
		// Get the size of the fields
		final int iSize = this.alDefineFields.size();
		// Loop all the columns
		for (int i = 0; i < iSize; i++)
		{
			// After each miss the else branch resets the entry to null. So when the loop ends
			// without a match the method returns null, not the last entry examined, while on a
			// match the break keeps the found entry. With duplicate ids, the first one wins.
			fieldData = alDefineFields.get(i);
			// check column available
			if (fieldData.getRSTFieldID() == _fieldId)
			{
				// yes
				// return the field information
				break;
			}
			else
			{
				// no
				fieldData = null;
			}
		}
		// return the column information
		return fieldData;
	}

	/**
	 * This method is to check columns are included in this RST.
	 * 
	 * @param strColumnName
	 *            <code>String</code> : The Column Name.
	 * @return <code>DefineFieldsRSTData</code> : Matched DefineFieldRSTData.
	 */
	public DefineFieldsRSTData getFieldOfColumn(final String strColumnName)
	{
		// Local Variables
		DefineFieldsRSTData fieldData = null;
		// Get the size of the fields
		final int iSize = this.alDefineFields.size();
		// Loop all the columns
		for (int i = 0; i < iSize; i++)
		{
			// Compares against the derived column name, ignoring case, so for formula columns the
			// cleaned preferred name is what must match. A null argument never matches, giving
			// null. Every entry must have its column name set, since getColumnName tests it for a
			// formula.
			fieldData = alDefineFields.get(i);
			// check column available
			if (fieldData.getColumnName().equalsIgnoreCase(strColumnName))
			{
				// yes
				// return the field information
				break;
			}
			else
			{
				// no
				fieldData = null;
			}
		}
		// return the column information
		return fieldData;
	}

	/**
	 * This method is to get the max Sequence No.
	 * 
	 * @return <code>int</code> : The max Sequence No of the Field.
	 */
	public final int getMaxSeqNo() throws Exception
	{
		// Local Variables
		int[] arrSeqNum;
		int iSize = 0;
		int iMaxSeq = 0;
		DefineFieldsRSTData defineFieldsRSTData;
		
		if (alDefineFields == null)
		{
			iSize = 0;
		}
		else
		{
			iSize = alDefineFields.size();
		}
		
		// Holds one sequence number per entry; with an empty or null list its length is 0.
		arrSeqNum = new int[iSize];

		if (iSize == 0)
		{
			return iMaxSeq;
		}

		try
		{
			// Get the sequence numbers of the fields
			Object[] arrRstFieldData = alDefineFields.toArray();

			// Copying the numbers and sorting them puts the largest at the end: sequences 3, 1, 7
			// sort to 1, 3, 7, and the method returns 7. Duplicates do not matter because only the
			// last value is read.
			for (int i = 0; i < iSize; i++)
			{
				// Get the data from array list at an position i
				defineFieldsRSTData = (DefineFieldsRSTData) arrRstFieldData[i];
				// Get the sequence number of that object
				arrSeqNum[i] = defineFieldsRSTData.getSequenceNo();
			}

			// Sort the sequence numbers
			Arrays.sort(arrSeqNum);
			// Get the last of the sorted array
			iMaxSeq = arrSeqNum[iSize - 1];
		}
		catch (Exception e)
		{
			// An empty or null list returns 0 before this point. Any failure is rethrown as a
			// plain Exception whose message includes the original exception's text.
			throw new Exception("Error getting the max sequence no: "
					+ e.toString());
		}

		return iMaxSeq;
	}

	/**
	 * This method is to get the size of the alDefineFields.
	 * 
	 * @return <code>int</code> : The size of the alDefineFields.
	 */
	public int getSize()
	{
		int iSize = 0;
		
		// The list can be null after setDefineFields(null); the NullPointerException is caught so
		// the size reads as 0.
		try
		{
			// Get the size of the Array List
			iSize = alDefineFields.size();
		}
		catch (NullPointerException e)
		{
			// No list, so the size is 0
			return 0;
		}
		return iSize;
	}

	/**
	 * This method is to set the alDefineFields.
	 * 
	 * @param alDefineFields
	 *            <code>ArrayList</code> The alDefineFields to set.
	 */
	public final void setDefineFields(ArrayList<DefineFieldsRSTData> alDefineFields)
	{
		this.alDefineFields = alDefineFields;
	}

	/**
	 * This method is to set the row at a given iIndex.
	 * 
	 * @param iIndex
	 *            The Index of the row to be replaced.
	 * @param fieldData
	 *            <code>DefineFieldsRSTData</code> : The fieldData to set.
	 */
	public void setFieldDataAt(int iIndex, DefineFieldsRSTData fieldData)
	{
		alDefineFields.set(iIndex, fieldData);
	}

	/**
	 * This method is to get field names
	 * 
	 * @return list of field names
	 */
	public List<String> getFieldNames()
	{
		// Local Variables
		DefineFieldsRSTData fieldData;
		final ArrayList<String> nameList = new ArrayList<String>();
		// Unlike getSize, this reads the size without a null check, so a list replaced with null
		// throws NullPointerException here.
		final int iSize = alDefineFields.size();
		// Loop each details
		for (int iIndex = 0; iIndex < iSize; iIndex++)
		{
			// get the DefineFieldsRSTData
			fieldData = alDefineFields.get(iIndex);
			// Uses the derived name, so formula columns contribute their cleaned preferred name;
			// names keep the list's order, one per entry, duplicates included.
			nameList.add(fieldData.getColumnName());
		}
		// return the field names
		return nameList;
	}
}
