/*
 * Wraps a growable list of VRSMarkerStyleSelector objects with add, size and indexed access.
 */
package com.tordanor.vrs.reportdefinition.biz.data;

import com.tordanor.vrs.reportdefinition.util.VRSMarkerStyleSelector;

import java.io.Serializable;
import java.util.ArrayList;

public class VRSMarkerStyleSelectorListData implements Serializable {

	private ArrayList alVRSMarkerStyleSelector;

	public VRSMarkerStyleSelectorListData() {
		alVRSMarkerStyleSelector = new ArrayList();
	}
	
	public void add(VRSMarkerStyleSelector vrsTmpMarkerStyleSelector) {
		alVRSMarkerStyleSelector.add(vrsTmpMarkerStyleSelector);
	}

	public int getSize() {
		return alVRSMarkerStyleSelector.size();
	}

	/**
	 * Returns the live list, not a copy, so anything added through it is seen by getSize and by
	 * getCompAt's cast.
	 */
	public ArrayList getArrayMarkerSelector() {
		return alVRSMarkerStyleSelector;
	}

	/**
	 * An index outside 0 to getSize() - 1 throws an IndexOutOfBoundsException.
	 */
	public VRSMarkerStyleSelector getCompAt(int iIndex) {
		return ((VRSMarkerStyleSelector) alVRSMarkerStyleSelector.get(iIndex));
	}
}
