/*
 * Wraps a mutable ArrayList of PropertyData in a SuperData so it can be passed as one object. The
 * add, remove and indexed access calls go straight to that list.
 */
package com.tordanor.vrs.common.biz.data;

import com.tordanor.vrs.common.util.SuperData;

import java.util.ArrayList;
import java.util.Collection;

public class PropertyListData extends SuperData {
	private static final long serialVersionUID = 1L;
	private ArrayList<PropertyData> mCollection = null;
	public PropertyListData() {
		mCollection = new ArrayList<PropertyData>();
	}
	
	public void add(PropertyData data) {
		mCollection.add(data);
	}
	
	public void remove(PropertyData data) {
		// PropertyData does not override equals, so this removes the first element that is the
		// same object, not one with equal fields.
		mCollection.remove(data);
	}
	
	public void removeFrom(int iIndex) {
		// Throws IndexOutOfBoundsException when iIndex is outside 0 to size minus 1.
		mCollection.remove(iIndex);
	}
	
	public PropertyData get(int iIndex) {
		return mCollection.get(iIndex);
	}
	
	public Collection<PropertyData> getAll() {
		// Returns the live internal list, not a copy, so changes made through it change this
		// object.
		return mCollection;
	}
	
	public ArrayList<PropertyData> getArrayList() {
		return mCollection;
	}
	
	public void addAll(PropertyListData list) {
		// Appends the other list's elements in order, sharing the same PropertyData objects.
		// Passing this object itself doubles the list.
		mCollection.addAll(list.getArrayList());
	}
}
