/*
 * Holds the rows of one entity's values. Each EntityRowData is kept both in an ordered list and in
 * a map keyed by its row ID as a string, and that row's field values and role list sit in two more
 * maps under the same key. Int row IDs are converted with String.valueOf, so the int and String
 * overloads share one key space. The list drives counting, sorting and getValuesOf, while the map
 * drives lookup and the new, modified, deleted and selected filters. A row must therefore be added
 * through a method that fills whichever side its readers use.
 */
package com.tordanor.vrs.core.biz.data;

import com.tordanor.vrs.common.util.SuperData;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.core.util.EntityValueComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;

public class EntityFieldValueListData extends SuperData {
    private static final long serialVersionUID = 1L;
    private EntityKeyInfoData entityData;
    /**
     * Ordered rows, returned directly by getRowIDs, getSortedRows and getAllRows, so callers share
     * this list and can change it.
     */
    private ArrayList<EntityRowData> alEntityRows;
    /**
     * Field values per row, keyed by row ID string; getValuesOf, getValueOf and getFieldDataOf
     * expect an entry for every row they touch.
     */
    private HashMap<String,EntityFieldListData> hmpEntityValues;
    /**
     * Built at declaration rather than in the constructor, and replaceable wholesale through
     * setEntityRowRoles.
     */
    private HashMap<String,ViewCompListData> hmpEntityRowRoles=new HashMap<String,ViewCompListData>();
    private HashMap<String,EntityRowData> hmpEntityRows;
    private int iTotalRows;
    private int iTotalFields;
    private int iDataPermission;

    public EntityFieldValueListData() {
        hmpEntityRows=new HashMap<String,EntityRowData>();
        hmpEntityValues=new HashMap<String,EntityFieldListData>();
        alEntityRows=new ArrayList<EntityRowData>();

    }
    public ArrayList<EntityRowData> getRowIDs() {
        return alEntityRows;
    }
    public int getTotalFields() {
        return iTotalFields;
    }
    public void setTotalFields(int iTotalFlds) {
        iTotalFields = iTotalFlds;
    }
    /**
     * Adds to both list and map; adding the same ID twice leaves two list entries but one map
     * entry, the later row.
     */
    public void addEntityRow(String strRowID,EntityRowData inputRowData)  {
        alEntityRows.add(inputRowData);
        hmpEntityRows.put(strRowID,inputRowData);
    }
    public EntityRowData getEntityRow( String strRowID) {
        return hmpEntityRows.get(strRowID);
    }
    /**
     * Behaves exactly like addEntityRow(String, EntityRowData), and getNewEntityRow reads the same
     * map as getEntityRow.
     */
    public void addNewEntityRow(String strRowID,EntityRowData inputRowData) {
        alEntityRows.add(inputRowData);
        hmpEntityRows.put(strRowID,inputRowData);
    }
    public EntityRowData getNewEntityRow( String strRowID) {
        return hmpEntityRows.get(strRowID);
    }
    /**
     * addEntityRow(7, r) stores r under "7", so getEntityRow(7) and getEntityRow("7") both return
     * it.
     */
    public void addEntityRow(int iRowID,EntityRowData inputRowData) {
        alEntityRows.add(inputRowData);
        hmpEntityRows.put(String.valueOf(iRowID),inputRowData);
    }
    /**
     * List only: the row is counted by getTotalRows and visited by getValuesOf, but ID lookup and
     * the new, modified, deleted and selected filters never see it.
     */
    public void addToRowList(EntityRowData entityRowData) {
        alEntityRows.add(entityRowData);
    }
    public EntityRowData getEntityRow( int iRowID) {
        return hmpEntityRows.get(String.valueOf(iRowID));
    }
    public EntityFieldListData getFieldValuesOf(int iEntityRowID) {
        return hmpEntityValues.get(String.valueOf(iEntityRowID));
    }
    public void setFieldValuesOf(int iEntityRowID,EntityFieldListData entityValuesLD) {
        hmpEntityValues.put(String.valueOf(iEntityRowID),entityValuesLD);
    }

    /**
     * Registers the row in the map only, not the list, under its comp id, then stores its values
     * under that same key.
     */
    public void setFieldValuesOf(EntityRowData entityRowData,EntityFieldListData entityValuesLD) {
        hmpEntityRows.put(String.valueOf(entityRowData.getCompId()),entityRowData);
        setFieldValuesOf(entityRowData.getCompId(),entityValuesLD);
    }
    public void setFieldValuesOf(String strNewRowID,EntityFieldListData entityValuesLD) {
        hmpEntityValues.put(strNewRowID,entityValuesLD);
    }
    /**
     * Also refreshes the cached iTotalRows, which getValuesOf reads as its loop bound right after
     * calling this.
     */
    public int getTotalRows() {
        if(alEntityRows!=null) {
            iTotalRows = alEntityRows.size();
            return iTotalRows;
        }
        else
            return 0;
    }
    /**
     * Sorts only the list; the maps are keyed by ID and need no reordering. An empty list skips
     * building the comparator.
     */
    public void sortAllRows() {
        if(alEntityRows.size()!=0) {
            Collections.sort(alEntityRows,new EntityValueComparator());
        }
    }
    /**
     * Same list as getAllRows; it is in sorted order only after sortAllRows has run.
     */
    public ArrayList<EntityRowData> getSortedRows() {
        return alEntityRows;
    }
    public ArrayList<EntityRowData> getAllRows() {
        return alEntityRows;
    }
    /**
     * Scans the map, so result order follows HashMap iteration and rows added only through
     * addToRowList are never returned. A row qualifies when getIsChanged() is 7 or its comp id is
     * 0.
     */
    public ArrayList<EntityRowData> getNewRows() {
        EntityRowData rowData=null;
        ArrayList<EntityRowData> alNewRows=new ArrayList<EntityRowData>();
        Set<Entry<String,EntityRowData>> setOfEntityRows=hmpEntityRows.entrySet();
        Iterator<Entry<String,EntityRowData>> itrRows=setOfEntityRows.iterator();
        while(itrRows.hasNext()) {
            Entry<String,EntityRowData> meEntityRow=itrRows.next();
            rowData=meEntityRow.getValue();
            if(rowData.getIsChanged()==7 || rowData.getCompId()==0) {
                alNewRows.add(meEntityRow.getValue());
            }
        }
        return alNewRows;
    }
    /**
     * Same map scan as getNewRows, keeping rows whose getIsChanged() is 8; an empty map gives an
     * empty list.
     */
    public ArrayList<EntityRowData> getModifiedRows() {
        EntityRowData rowData=null;
        ArrayList<EntityRowData> alModifiedRows=new ArrayList<EntityRowData>();
        Set<Entry<String,EntityRowData>> setOfEntityRows=hmpEntityRows.entrySet();
        Iterator<Entry<String,EntityRowData>> itrRows=setOfEntityRows.iterator();
        while(itrRows.hasNext()) {
            Entry<String,EntityRowData> meEntityRow=itrRows.next();
            rowData=meEntityRow.getValue();
            if(rowData.getIsChanged()==8) {
                alModifiedRows.add(meEntityRow.getValue());
            }
        }
        return alModifiedRows;
    }
    /**
     * Same map scan, keeping rows whose getIsChanged() is 9.
     */
    public ArrayList<EntityRowData> getDeletedRows() {
        EntityRowData rowData=null;
        ArrayList<EntityRowData> alDeletedRows=new ArrayList<EntityRowData>();
        Set<Entry<String,EntityRowData>> setOfEntityRows=hmpEntityRows.entrySet();
        Iterator<Entry<String,EntityRowData>> itrRows=setOfEntityRows.iterator();
        while(itrRows.hasNext()) {
            Entry<String,EntityRowData> meEntityRow=itrRows.next();
            rowData=meEntityRow.getValue();
            if(rowData.getIsChanged()==9) {
                alDeletedRows.add(meEntityRow.getValue());
            }
        }
        return alDeletedRows;
    }
    /**
     * Keyed by the caller's string, so a row still under a temporary ID can get roles before
     * changeRowIDTo moves them.
     */
    public void setRolesToNew(String strRowID,ViewCompListData rolesLD)  {
        hmpEntityRowRoles.put(strRowID,rolesLD);
    }
    public ViewCompListData getRolesOf(String strRowID) {
        ViewCompListData rolesLD=hmpEntityRowRoles.get(String.valueOf(strRowID));
        return rolesLD;
    }
    public void setRolesTo(int iRowID,ViewCompListData rolesLD) {
        hmpEntityRowRoles.put(String.valueOf(iRowID),rolesLD);
    }
    public ViewCompListData getRolesOf(int iRowID) {
        ViewCompListData rolesLD=hmpEntityRowRoles.get(String.valueOf(iRowID));
        return rolesLD;
    }
    public HashMap<String,ViewCompListData> getEntityRowRoles() {
        return hmpEntityRowRoles;
    }
    public void setEntityRowRoles(HashMap<String,ViewCompListData> newEntityRowRoles) {
        hmpEntityRowRoles=newEntityRowRoles;
    }
    public EntityKeyInfoData getEntityInfo() {
        return entityData;
    }
    public void setEntityInfo(EntityKeyInfoData entityData) {
        this.entityData = entityData;
    }
    /**
     * The row object is looked up before its map key is removed, because the list removes by
     * object. An unknown ID yields null from the lookup, and the list then removes only a null
     * entry if it holds one.
     */
    public void removeRow(int iRowID) {
        alEntityRows.remove(getEntityRow(iRowID));
        hmpEntityRows.remove(String.valueOf(iRowID));
    }
    /**
     * Moves the entry in all three maps from the old key to the new one; the list holds row
     * objects rather than IDs, so it needs no change. The row's own comp id is not changed here,
     * and a key absent from a map leaves a null value under the new key in that map.
     */
    public void changeRowIDTo(String strOldRowID,int iNewRowID) {
        //change the key from temporary rowID to real rowID
        String strNewRowID=String.valueOf(iNewRowID);

        EntityRowData tempRowData=null;
        tempRowData=hmpEntityRows.get(strOldRowID);
        hmpEntityRows.remove(strOldRowID);
        hmpEntityRows.put(strNewRowID,tempRowData);

        EntityFieldListData tempFieldLD=null;
        tempFieldLD=hmpEntityValues.get(strOldRowID);
        hmpEntityValues.remove(strOldRowID);
        hmpEntityValues.put(strNewRowID,tempFieldLD);

        ViewCompListData tempRowRolesLD=null;
        tempRowRolesLD=hmpEntityRowRoles.get(strOldRowID);
        hmpEntityRowRoles.remove(strOldRowID);
        hmpEntityRowRoles.put(strNewRowID,tempRowRolesLD);
    }
    /**
     * Builds one EntityFieldData per listed row, in list order, for field iFieldID: comp id from
     * the row, comp name from the raw value, plus display value, all-format value and display
     * format. Example: rows with comp ids 4 and 9 give two entries with comp ids 4 and 9, each
     * named by that row's value of the field. Every listed row needs a value list under its comp
     * id that contains the field, or a NullPointerException is thrown.
     */
    public ViewCompListData getValuesOf(int iFieldID){
        ViewCompListData valuesLD=new ViewCompListData();
        EntityFieldListData fieldLD=null;
        EntityRowData entityRowData=null;
        getTotalRows();
        for(int i=0;i<iTotalRows; i++) {
            EntityFieldData value=new EntityFieldData();
            EntityFieldData fieldData=null;
            entityRowData=alEntityRows.get(i);
            fieldLD=hmpEntityValues.get(String.valueOf(entityRowData.getCompId()));
            value.setCompId(entityRowData.getCompId());
            fieldData=fieldLD.getFieldDataOf(iFieldID);
            value.setCompName(fieldData.getValue());
            value.setDisplayValue(fieldData.getFormattedValue());
            value.setDispAllFormatValue(fieldData.getAllTypeOfFormatValue());
            value.setDisplayFormat(fieldData.getDisplayFormat());
            valuesLD.add(value);
            value=null;
            entityRowData=null;
        }
        return valuesLD;
    }
    /********************
     * getDataPerm
     * Returns:
     * int: Integer containing data permission (DefinitionConstants.MODIFY,etc.)
     * Parameters:none
     * Method Description: return the data permission (highest permission for any of the roles the user is
     *                                                 assigned to at the entity definition level)
     **********************/
    public int getDataPerm() {
        return iDataPermission;
    }

    /********************
     * setDataPerm
     * Returns: nothing
     * Parameters:
     * int iDataPerm: the data permission to store
     * Method Description: sets the data permission
     **********************/
    public void setDataPerm(int iDataPerm) {
        iDataPermission=iDataPerm;
    }

    /**
     * Scans the map, so rows held only in the list are never returned and order follows HashMap
     * iteration.
     */
    public ArrayList<EntityRowData> getSelected() {
        ArrayList<EntityRowData> alSelRows=new ArrayList<EntityRowData>();
        EntityRowData selRowData=null;
        Set<Entry<String,EntityRowData>> setOfEntityRows=hmpEntityRows.entrySet();
        Iterator<Entry<String,EntityRowData>> itrRows=setOfEntityRows.iterator();
        while(itrRows.hasNext()) {
            Entry<String,EntityRowData> meEntityRow=itrRows.next();
            selRowData=meEntityRow.getValue();
            if(selRowData.getSelect()) {
                alSelRows.add(selRowData);
            }
        }
        return alSelRows;
    }

    /**
     * The row must be in the map; an unknown ID throws NullPointerException.
     */
    public void selectRow(int iRowID,boolean bSelect) {
        getEntityRow(iRowID).setSelect(bSelect);
    }
    /**
     * Delegates to the row's EntityFieldListData, which must be registered under this ID.
     */
    public String getValueOf(int iRowID,int iFieldID){
        String strValue=null;
        strValue=getFieldValuesOf(iRowID).getValuesOf(iFieldID);
        return strValue;
    }

	public EntityFieldData getFieldDataOf(int iRowID,int iFieldID) {
		EntityFieldData fieldData=null;
		fieldData=getFieldValuesOf(iRowID).getFieldDataOf(iFieldID);
		return fieldData;
	}
    /**
     * Returns the live map, so caller changes affect this object.
     */
    public HashMap<String,EntityFieldListData> getFieldValues(){
        return hmpEntityValues;
    }
}
