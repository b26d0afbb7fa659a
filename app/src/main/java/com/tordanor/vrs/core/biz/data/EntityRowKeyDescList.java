/*
 * Extends KeyDescList, whose rows are KeyDescData key/description pairs, with entity-level flags,
 * sync status details and the field IDs for the key and description columns. Its main job is
 * converting those pairs into an EntityFieldValueListData in which each pair becomes a row with a
 * two-field value list. Set the key and description field IDs before converting: they become the
 * comp ids of the generated field data and default to 0.
 */
package com.tordanor.vrs.core.biz.data;

import com.tordanor.vrs.core.util.KeyDescValueComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class EntityRowKeyDescList extends KeyDescList {
        private boolean primaryEntity=false;
        private boolean rowLevelSecurity=false;
        private String syncStatus="";
        private String lastSyncDate="";
        private String syncMessage="";
        private int syncDSTId=0;
        private int keyFieldId=0;
        private int descFieldId=0;
	public EntityRowKeyDescList() {
		super();
	}

	/**
	 * Linear scan in row order that returns the first index whose key equals the argument, or -1
	 * when none does; every row key must be non-null because equals is called on it.
	 */
	public int find(String key) {
            for(int jj=0; jj < alRows.size(); jj++) {
                 KeyDescData rkd = (KeyDescData) getRowAt(jj);
                 if(rkd.getKey().equals(key)) {
                             return jj;
                 }
            }
		return -1;
	}
        public void setSyncDSTId(int dstId) {
            syncDSTId=dstId;
        }
        public void setSyncStatus(String status) {
            syncStatus=status;
        }
        public void setLastSyncDate(String syncDate) {
            lastSyncDate=syncDate;
        }
        public void setSyncMessage(String message) {
            syncMessage=message;
        }
        public int getSyncDSTId() {
            return syncDSTId;
        }
        public String getSyncStatus() {
            return syncStatus;
        }
        public String getLastSyncDate() {
            return lastSyncDate;
        }
        public String getSyncMessage() {
            return syncMessage;
        }
        public void setRowLevelSecurity(boolean rowLevel) {
            rowLevelSecurity=rowLevel;
        }
        public void setPrimaryEntity(boolean primary) {
            primaryEntity=primary;
        }
        public boolean isRowLevelSecurity() {
            return rowLevelSecurity;
        }
        public boolean isPrimaryEntity() {
            return primaryEntity;
        }
        public void setKeyFieldId(int fieldId) {
            keyFieldId=fieldId;
        }
        public int getKeyFieldId() {
            return keyFieldId;
        }

        public void setDescFieldId(int fieldId) {
            descFieldId=fieldId;
        }
        public int getDescFieldId() {
            return descFieldId;
        }
        /**
         * Sorts the inherited rows in place with a comparator built from the description data type
         * and returns that same list, so the new order stays in this object.
         */
        public ArrayList getSortedArrayList() {
            Comparator comp = new KeyDescValueComparator(false,getDescDataType(),true);
            Collections.sort(getRows(), comp);
            return getRows();
        }
         /**
          * Sorts in place using the key data type, then converts; the result keeps this order
          * because getList walks the rows by index.
          */
         public EntityFieldValueListData getSortedList() {
            Comparator comp = new KeyDescValueComparator(true,getKeyDataType(),true);
            Collections.sort(getRows(), comp);
            return getList();
        }

        public EntityFieldValueListData getList() {
            EntityFieldValueListData entityValuesLD=new EntityFieldValueListData();
            KeyDescData keyDescData=null;
            EntityRowData rowData=null;
            EntityFieldListData entityFieldLD=null;
            EntityFieldData keyFieldData=null;
            EntityFieldData descFieldData=null;

            // Example: a pair with comp id 12, key "A" and description "Apple" becomes a row
            // stored under "12", whose value list holds a key field (comp id keyFieldId, value
            // "A") and a description field (comp id descFieldId, value "Apple").
            for(int i=0;i<alRows.size();i++) {
                keyDescData = (KeyDescData) getRowAt(i);
                entityFieldLD=new EntityFieldListData();
                rowData=new EntityRowData();
                rowData.setCompId(keyDescData.getCompId());
                rowData.setLockCount(keyDescData.getLockCount());
                rowData.setPermission(keyDescData.getPermission());


               //Key Field data
                keyFieldData=new EntityFieldData();
                keyFieldData.setCompId(getKeyFieldId());
                keyFieldData.setUserId(keyDescData.getUserId());
                keyFieldData.setLockCount(keyDescData.getLockCount());
                keyFieldData.setValue(keyDescData.getKey());
                keyFieldData.setDataType(getKeyDataType());
                keyFieldData.setDisplayFormat(getKeyDataFormat());
                keyFieldData.setKeyField(true);
                // Any exception from formatting is reported, and the field is still attached to
                // the row and added to its value list.
                try
                {
                keyFieldData.setFormattedValue();
                keyFieldData.setAllTypeOfFormatValue();
                }catch (Exception ex){ex.printStackTrace();}
                rowData.setKeyFieldData(keyFieldData);
                entityFieldLD.addFieldData(keyFieldData);

               //Description Field
                descFieldData=new EntityFieldData();
                descFieldData.setCompId(getDescFieldId());
                descFieldData.setUserId(keyDescData.getUserId());
                descFieldData.setLockCount(keyDescData.getLockCount());
                descFieldData.setValue(keyDescData.getDesc());
                descFieldData.setDisplayFormat(getDescDataFormat());
                descFieldData.setDataType(getDescDataType());
                descFieldData.setDescField(true);
                 try
                {
                descFieldData.setFormattedValue();
                descFieldData.setAllTypeOfFormatValue();
                }
                 catch(Exception ex)
                 {ex.printStackTrace();}
                rowData.setDescFieldData(descFieldData);
                entityFieldLD.addFieldData(descFieldData);

                // Values are stored before the row is added, both under the comp id as a string,
                // so a repeated comp id replaces the earlier map entries while the row list keeps
                // both rows.
                entityValuesLD.setFieldValuesOf(rowData.getCompId(),entityFieldLD);
                // Reset on every pass, so the final total is the size of the last row's field
                // list; an empty row list leaves it at 0.
                entityValuesLD.setTotalFields(entityFieldLD.getSize());

                entityValuesLD.addEntityRow(rowData.getCompId(), rowData);

            }

                return entityValuesLD;
        }
}
