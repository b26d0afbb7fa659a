/*
 * Keeps an ordered list of filter criteria and decides whether one row passes all of them.
 * testRowAgainstFilterCriteria walks the list in order and looks up each criterion's field in the
 * caller's name-to-ID map. It fetches the row's value from dgsData and hands it, with the type
 * from columnTypeMap, to that criterion's testFilterCriteria. getAllRows and getDSTFilterInfoData
 * return the list field itself, so changes made through them alter the criteria used.
 */
package com.tordanor.vrs.dgs.biz.data;

import com.tordanor.vrs.common.util.SuperData;

import java.util.ArrayList;
import java.util.HashMap;

public class DSTFilterInfoListData extends SuperData 
{
 
    private static final long serialVersionUID = 1L;
    /**
     * Can become null through setDSTFilterInfoData, and getSize then treats the list as empty.
     */
    ArrayList<DSTFilterInfoData> dstFilterData = null;

    public DSTFilterInfoListData() 
    {
        super();
        dstFilterData = new ArrayList<DSTFilterInfoData>();
    }
    
    public void addFilterCriteria(DSTFilterInfoData filterCriteria)
    {
        dstFilterData.add(filterCriteria);
    }

    public void addFilterCriteriaAt(int index, DSTFilterInfoData filterCriteria)
    {
        dstFilterData.add(index, filterCriteria);
    }
    
    public ArrayList<DSTFilterInfoData> getAllRows() {
        return dstFilterData;
    }

    /**
     * Simple method that returns the DSTFilterInfoData at dstFilterData[x], 
     * where x is on the range 0 <= x < dstFilterData.length
     */
    public DSTFilterInfoData getFilterCriteriaAt(int index)
    {
        DSTFilterInfoData filterData = dstFilterData.get(index);
        return filterData;
    }

    /**
     * @return Returns the dstFilterData.
     */
    public final ArrayList<DSTFilterInfoData> getDSTFilterInfoData() {
        return dstFilterData;
    }

    /**
     * A null list gives 0 by catching the NullPointerException, so a row tested against such an
     * object passes.
     */
    public int getSize()
    {
        int size = 0;
        try {
            size = dstFilterData.size(); 
        } catch (NullPointerException np) {
            size = 0;
        }
        return size;
    }
    
    public void setFilterDataAt(int index, DSTFilterInfoData filterData) 
    { 
        dstFilterData.set(index, filterData); 
    } 

    /**
     * @param filterCriteriaList The dstFilterData to set.
     */
    public final void setDSTFilterInfoData(ArrayList<DSTFilterInfoData> filterCriteriaList) {
        dstFilterData = filterCriteriaList;
    }

    public boolean testRowAgainstFilterCriteria(DSInstanceListData dgsData, int rowId,
            HashMap<String, String> columnTypeMap, HashMap<String, Integer> columnFieldIDMap) 
    throws Exception 
    {
        
        boolean includeRow = true;
        // The settings which we use should test negative against the filter criteria
        // so assume true and break out of the loop as soon as
        // any test returns false
        int filterCriteriaIndex = 0;
        // The loop stops at the first criterion that returns false, and an empty list leaves
        // includeRow true, so every row passes.
        while (includeRow && filterCriteriaIndex < getSize() ) 
        {
            DSTFilterInfoData dstFilterInfoData = getFilterCriteriaAt(filterCriteriaIndex);
            String dataName = dstFilterInfoData.getFieldName();
            Integer fieldIDInteger = columnFieldIDMap.get(dataName);
            // A criterion whose field name is not in columnFieldIDMap is skipped and does not
            // exclude the row.
            if (fieldIDInteger != null) {
            	int fieldID = fieldIDInteger.intValue();
                String dataValue = dgsData.getFieldValueOf(rowId , fieldID);
                String dataType = columnTypeMap.get(dataName);
                
                try
                {
                    includeRow = dstFilterInfoData.testFilterCriteria( dataValue, dataType );
                }
                catch(Exception ex)
                {
                    includeRow = false;
                    // Wraps the failure with the field name, value and type and keeps the original
                    // exception as the cause; no result is returned in this case.
                    throw new Exception("Exception thrown in method testRowAgainstFilterCriteria(). " +
                    		"DataName=" + dataName + " DataValue=" + dataValue + " DataType=" + dataType, ex);
                }
            }
            filterCriteriaIndex += 1;
        }
        
        return includeRow;
    }

}
