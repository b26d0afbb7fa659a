/*
 * Keeps VRSCustomData items in insertion order and offers a count, indexed access and the list
 * itself.
 */
package com.tordanor.vrs3.reportdefinition.biz.data;

import java.util.ArrayList;

/**
 * @ this class is used for storing Custome Data which can be used by standalone modules
 *    ....
 * 
 */
public class VRSCustomListData {
	private ArrayList alCustomLD = new ArrayList();

	/**
	 * Appends the given element to the end of this list.
	 */
	public void add(VRSCustomData vrsTmpCustomData) {
		alCustomLD.add(vrsTmpCustomData);
	}

	/**
	 * Returns the number of elements in this list. If this list contains more than
	 * Integer.MAX_VALUE elements, returns Integer.MAX_VALUE.
	 */
	public int getSize() {
		return alCustomLD.size();
	}

	/**
	 * Get the ArrayList of the all Custome Data
	 */
	public ArrayList getCustomData() {
		// Returns the live list, so changes made through it change this object.
		return alCustomLD;
	}

	/**
	 * To retrieve the element at the specified position in this list.
	 */
	public VRSCustomData getCompAt(int iIndex) {
		// Casts without checking, and throws IndexOutOfBoundsException unless iIndex is from 0 to
		// getSize()-1.
		VRSCustomData objVRSCustomData = (VRSCustomData) alCustomLD.get(iIndex);
		return objVRSCustomData;
	}
}
