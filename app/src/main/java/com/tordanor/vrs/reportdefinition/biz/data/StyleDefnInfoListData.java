/*
 * Groups everything an edit of one style needs: its definition record, its current permission
 * list, its widget data, a keyed store of earlier permission lists and two change flags. All
 * values are set and read by callers; the class itself never derives one field from another or
 * resets the flags.
 */
package com.tordanor.vrs.reportdefinition.biz.data;

import com.tordanor.vrs.common.util.SuperData;

import java.util.HashMap;
import java.util.Map;

public class StyleDefnInfoListData extends SuperData {
	private StyleDefnData mStyleData;
	private GenericPermListData mStylePermList;
	private WidgetData mWidgetData;
	// Hashmap containing Permission history
	private Map<String, GenericPermListData> stylePermissionsHistory = new HashMap<String, GenericPermListData>();
	// Flag for style properties changed
	private boolean propertyChanged;
	// Flag for Style structure changed
	private boolean structureChanged;
	
	public StyleDefnData getMStyleData() {
		return mStyleData;
	}
	public void setMStyleData(StyleDefnData newMStyleData) {
		mStyleData = newMStyleData;
	}
	public GenericPermListData getMStylePermList() {
		return mStylePermList;
	}
	public void setMStylePermList(GenericPermListData newMStylePermList) {
		mStylePermList = newMStylePermList;
	}
	public WidgetData getMWidgetData() {
		return mWidgetData;
	}
	public void setMWidgetData(WidgetData newMWidgetData) {
		mWidgetData = newMWidgetData;
	}
	/**
	 * Returns null for a key that was never stored, or whose stored value was null.
	 */
	public GenericPermListData getStylePermissionsHistory(String key) {
		return stylePermissionsHistory.get(key);
	}
	/**
	 * Puts into a HashMap, so storing under an existing key replaces the earlier list, and a null
	 * key is allowed.
	 */
	public void setStylePermissionsHistory(String key, GenericPermListData stylePermissions) {
		stylePermissionsHistory.put(key, stylePermissions);
	}
	/**
	 * Both flags start false and change only through their setters.
	 */
	public boolean isPropertyChanged() {
		return propertyChanged;
	}
	public void setPropertyChanged(boolean propertyChanged) {
		this.propertyChanged = propertyChanged;
	}
	public boolean isStructureChanged() {
		return structureChanged;
	}
	public void setStructureChanged(boolean structureChanged) {
		this.structureChanged = structureChanged;
	}
	
}
