/*
 * Collects a table for replication: an ordered list of lowercased field names with mandatory
 * flags, a grid of string values addressed by 1-based row and column, and per-row action codes and
 * key values kept in parallel lists. expandRows grows the grid, the action list and the key list
 * together, so index r-1 in each refers to the same row. Dataset-wide keys go into a map under
 * cleaned, lowercased names. Getters return the live collections, so callers see and can change
 * the stored data.
 */
package com.tordanor.vrs.core.biz.data;

import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.core.util.DataReplicationHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class DataReplicationData implements Serializable 
{
    private static final long serialVersionUID = 1L;

    private ArrayList<String> fields;
    private ArrayList<ArrayList<String>> dataRows;
    private ArrayList<Boolean> fieldMandatory;
    private ArrayList<String> dataRowAction;
    private ArrayList<String> dataRowKeys;

    private HashMap<String, String> datasetKeys;

    public DataReplicationData()
    {
        super();
        fields = new ArrayList<String>();
        fieldMandatory = new ArrayList<Boolean>();
        dataRows = new ArrayList<ArrayList<String>>();
        dataRowAction = new ArrayList<String>();
        dataRowKeys = new ArrayList<String>();
        datasetKeys = new HashMap<String, String>();
    }
    
    /**
     * fields and fieldMandatory grow in step, so a field's position in one matches its flag in the
     * other; a null name throws NullPointerException.
     */
    public void addField(String fName, boolean isMandatory)
    {
        fields.add(fName.toLowerCase());
        fieldMandatory.add(isMandatory);
    }
    
    /**
     * row and col are 1-based; e.g. addDataValue(3, 2, "x", "I") first pads to three rows and row
     * 3 to two cells, then stores "x" at index 1 of list 2 and "I" as that row's action. A later
     * value in the same row overwrites the action, and 0 or a negative index throws
     * IndexOutOfBoundsException.
     */
    public void addDataValue(int row, int col, String dValue, String action)
    {
        expandRows(row, col);
        ArrayList<String> dataVals = dataRows.get(row - 1);
        dataVals.set(col - 1, dValue);
        
        dataRowAction.set(row - 1, action);
    }

    public void addRowKey(int row, String keyValue)
    {
        expandRows(row, 0);
        dataRowKeys.set(row - 1, keyValue);
    }

    public void addDatasetKey(String keyName, String keyValue) throws VermilionNonFatalException
    {
        datasetKeys.put(DataReplicationHelper.getCleanEntityFieldName(keyName.toLowerCase()), keyValue);        
    }
    
    public void deleteRow(int row, String keyValue)
    {
        expandRows(row, 0);
        
        dataRowAction.set(row - 1, "D");
        addRowKey(row, keyValue);
    }
    
    /**
     * Padding slots are null, so rows, cells, actions or keys never written read back as null.
     */
    private void expandRows(int row, int col)
    {
        /* Expand the size of the row collection to at least 'row' */
        if (dataRows.size() < row)
        {
            int drSize = dataRows.size(); 
            for (int i = drSize; i < row; i++)
            {
                dataRows.add(new ArrayList<String>());
                dataRowAction.add(null);
                dataRowKeys.add(null);
            }
        }

        /* Expand the size of the data collection to at least 'col' */
        ArrayList<String> dataVals = dataRows.get(row - 1);
        if (dataVals.size() < col)
        {
            int dvSize = dataVals.size(); 
            for (int i = dvSize; i < col; i++)
                dataVals.add(null);
        }
    }

    public ArrayList<ArrayList<String>> getDataRows()
    {
        return dataRows;
    }
    
    public ArrayList<String> getFields()
    {
        return fields;
    }

    public ArrayList<String> getDataRowAction()
    {
        return dataRowAction;
    }

    public ArrayList<String> getDataRowKeys()
    {
        return dataRowKeys;
    }

    public ArrayList<Boolean> getFieldMandatory()
    {
        return fieldMandatory;
    }

    public HashMap<String, String> getDatasetKeys()
    {
        return datasetKeys;
    }
}
