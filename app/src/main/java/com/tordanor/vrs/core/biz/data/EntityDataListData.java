/*
 * Bundles what is needed to read or save entity rows: field metadata in a DefineFieldsListData,
 * the data source mapping, the field values, and flags for refreshing after an update, single-row
 * mode and reference checks with a list of referenced rows. It extends SuperData and is
 * Serializable; all state is set and read through plain accessors, and getTotalFields is the only
 * method that computes anything.
 */
package com.tordanor.vrs.core.biz.data;

import com.tordanor.vrs.common.util.SuperData;
import com.tordanor.vrs.reportdefinition.biz.data.CompDefnDSTMapListData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class EntityDataListData extends SuperData implements Serializable
{
    private DefineFieldsListData fieldMetaDataLD;
    private CompDefnDSTMapListData entityDataSource;
    private EntityFieldValueListData fieldValuesLD;
    /**
     * Defaults: refresh after update on, single-row mode and reference checks off, referenced row
     * list null.
     */
    private boolean refreshDataAfterUpdate = true;
    private boolean singleEntityRow = false;
    private boolean performReferenceChecks = false;
    private ArrayList<String> referencedRowList = null;

	public DefineFieldsListData getFieldMetaData() {
		return fieldMetaDataLD;
	}
	public void setFieldMetaData(DefineFieldsListData fieldMetaDataLD) {
		this.fieldMetaDataLD = fieldMetaDataLD;
	}
    
	public EntityFieldValueListData getFieldValues() {
		return fieldValuesLD;
	}
	public void setFieldValues(EntityFieldValueListData fieldValuesLD) {
		this.fieldValuesLD = fieldValuesLD;
	}
	
	/** Size of the value list of the first field in the data collection, 0 if there is none.
	 */
	public int getTotalFields() {
		// Reads the first key the HashMap's iterator yields; since HashMap order is unspecified,
		// the count is meaningful only when every field's value list has the same size, e.g.
		// fields with 3 values each give 3. A null fieldValuesLD throws NullPointerException.
		int iFields = 0;
		HashMap<String, EntityFieldListData> hmpFieldValues = getFieldValues().getFieldValues();
		if (hmpFieldValues != null) {
			Set<String> fieldSet = hmpFieldValues.keySet();
			Iterator<String> itrFieldKey = fieldSet.iterator();
			if (itrFieldKey.hasNext())
				iFields = hmpFieldValues.get(itrFieldKey.next()).getSize();
		}		
		return iFields;
	}
	
	/** Indicates whether the current entity record should be requeried after the save operation.
	 */
	public void setRefreshDataAfterUpdate(boolean refresh) {
		refreshDataAfterUpdate = refresh;
	}
	
	public boolean getRefreshDataAfterUpdate() {
		return refreshDataAfterUpdate;
	}
	
	/** Indicates whether there is only a single record in the ListData.
	 */
	public void setSingleEntityRow(boolean flag) {
		singleEntityRow = flag;
	}
	
	public boolean getSingleEntityRow() {
		return singleEntityRow;
	}

	public void setPerformReferenceChecks(boolean referenceChecks) {
		this.performReferenceChecks = referenceChecks;
	}
	
	public boolean getPerformReferenceChecks() {
		return performReferenceChecks;
	}

	public void setReferencedRowList(ArrayList<String> rowList) {
		this.referencedRowList = rowList;
	}
	
	public ArrayList<String> getReferencedRowList() {
		return referencedRowList;
	}

	public CompDefnDSTMapListData getEntityDataSource() {
		return entityDataSource;
	}
	public void setEntityDataSource(CompDefnDSTMapListData dataSource) {
		this.entityDataSource = dataSource;
	}
}
