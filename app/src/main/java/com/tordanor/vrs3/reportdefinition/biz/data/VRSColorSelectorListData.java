/*
 * Keeps two independent ordered lists of VRSColorSelector objects, one filled by add and one by
 * modify. Each list has its own count, indexed access and a getter that returns the list itself.
 * Nothing here moves an element between the lists or removes one.
 */
package com.tordanor.vrs3.reportdefinition.biz.data;

import com.tordanor.vrs.reportdefinition.util.VRSColorSelector;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * This class is used for storing color data which can be used by standalone modules when
 * add/modfiy color ....
 * 
 */
public class VRSColorSelectorListData implements Serializable {
	/**
	 * Raw lists; elements are cast to VRSColorSelector on indexed access.
	 */
	private ArrayList alModifyVRSColorSelector = new ArrayList();

	private ArrayList alAddVRSColorSelector = new ArrayList();

	/**
	 * Appends the given selector to the end of the list of added colours.
	 */
	public void add(VRSColorSelector vrsTmpColorSelector) {
		alAddVRSColorSelector.add(vrsTmpColorSelector);
	}

	/**
	 * Appends the given selector to the end of the list of modified colours.
	 */
	public void modify(VRSColorSelector vrsTmpColorSelector) {
		alModifyVRSColorSelector.add(vrsTmpColorSelector);
	}

	/**
	 * Returns the number of elements in this list. If this list contains more than
	 * Integer.MAX_VALUE elements, returns Integer.MAX_VALUE.
	 */
	public int getAddSize() {
		// Counts only the added list; getModifySize counts the other one.
		return alAddVRSColorSelector.size();
	}

	/**
	 * Returns the number of elements in this list. If this list contains more than
	 * Integer.MAX_VALUE elements, returns Integer.MAX_VALUE.
	 */
	public int getModifySize() {
		return alModifyVRSColorSelector.size();
	}

	/**
	 * Returns the list of color data
	 */
	public ArrayList getAddArrayColorSelector() {
		// Returns the live list, so callers who change it change this object;
		// getModifyArrayColorSelector behaves the same way.
		return alAddVRSColorSelector;
	}

	/**
	 * Returns the list of modifying color
	 */
	public ArrayList getModifyArrayColorSelector() {
		return alModifyVRSColorSelector;
	}

	/**
	 * To retrieve the element at the specified position in this list.
	 */
	public VRSColorSelector getAddCompAt(int iIndex) {
		// Throws IndexOutOfBoundsException unless iIndex is from 0 to getAddSize()-1;
		// getModifyCompAt uses getModifySize the same way.
		VRSColorSelector objVRSColorSelector = (VRSColorSelector) alAddVRSColorSelector
				.get(iIndex);
		return objVRSColorSelector;
	}

	/**
	 * To retrieve the element at the specified position in this list.
	 */
	public VRSColorSelector getModifyCompAt(int iIndex) {
		VRSColorSelector objVRSColorSelector = (VRSColorSelector) alModifyVRSColorSelector
				.get(iIndex);
		return objVRSColorSelector;
	}
}
