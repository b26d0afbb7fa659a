/*
 * Wraps a growable list of VRSLineStyleSelector objects with add, size and indexed access.
 */
package com.tordanor.vrs.reportdefinition.biz.data;

import com.tordanor.vrs.reportdefinition.util.VRSLineStyleSelector;

import java.io.Serializable;
import java.util.ArrayList;

public class VRSLineStyleSelectorListData implements Serializable {

	private ArrayList alVRSLineStyleSelector;

	public VRSLineStyleSelectorListData() {
		alVRSLineStyleSelector = new ArrayList();
	}
	
	public void add(VRSLineStyleSelector vrsTmpLineStyleSelector) {
		alVRSLineStyleSelector.add(vrsTmpLineStyleSelector);
	}

	public int getSize() {
		return alVRSLineStyleSelector.size();
	}

	/**
	 * Returns the live list, not a copy, so changes made through it show in getSize and getCompAt;
	 * since getCompAt casts, only VRSLineStyleSelector objects may be put in.
	 */
	public ArrayList getArrayLineSelector() {
		return alVRSLineStyleSelector;
	}

	public VRSLineStyleSelector getCompAt(int iIndex) {
		return ((VRSLineStyleSelector) alVRSLineStyleSelector.get(iIndex));
	}
}
