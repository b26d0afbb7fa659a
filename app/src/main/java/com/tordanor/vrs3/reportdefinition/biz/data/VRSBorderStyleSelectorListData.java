/*
 * Collects VRSBorderStyleSelector objects in insertion order for access by index, or finds the
 * first one whose line type matches ignoring case. It also carries a row id, column id, border
 * type and row type, which are plain properties that the list methods never use.
 */
package com.tordanor.vrs3.reportdefinition.biz.data;

import com.tordanor.vrs.reportdefinition.util.VRSBorderStyleSelector;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @ this class is used for storing Line Selector data which can be used by standalone
 *    modules ....
 * 
 */
public class VRSBorderStyleSelectorListData implements Serializable {
	private static final long serialVersionUID = -3965095100917774624L;
	/**
	 * Raw list; every element is expected to be a VRSBorderStyleSelector, since getCompAt and
	 * getLineOfType cast without checking.
	 */
	private ArrayList alVRSBorderStyleSelector = new ArrayList();

	/**
	 * Appends the given selector to the end of this list.
	 */
	public void add(VRSBorderStyleSelector vrsTmpBorderStyleSelector) {
		alVRSBorderStyleSelector.add(vrsTmpBorderStyleSelector);
	}

	/**
	 * Returns the number of elements in this list. If this list contains more than
	 * Integer.MAX_VALUE elements, returns Integer.MAX_VALUE.
	 */
	public int getSize() {
		return alVRSBorderStyleSelector.size();
	}

	/**
	 * Returns the array list of LineSelctor data
	 */
	public ArrayList getArrayLineSelector() {
		// Returns the live list, so changes made through it change this object.
		return alVRSBorderStyleSelector;
	}

	/**
	 * To retrieve the element at the specified position in this list.
	 */
	public VRSBorderStyleSelector getCompAt(int iIndex) {
		// Throws IndexOutOfBoundsException for an index outside 0 to getSize()-1.
		VRSBorderStyleSelector objVRSBorderStyleSelector = (VRSBorderStyleSelector) alVRSBorderStyleSelector
				.get(iIndex);
		return objVRSBorderStyleSelector;
	}

	/**
	 * Returns the first element whose line type matches the given type, ignoring case,
	 * or null if there is none.
	 */
	public VRSBorderStyleSelector getLineOfType(String strType) {
		int iSize = alVRSBorderStyleSelector.size();
		int iFlagFound = 0;
		VRSBorderStyleSelector borderData = null;

		for (int i = 0; i < iSize; i++) {
			borderData = (VRSBorderStyleSelector) alVRSBorderStyleSelector.get(i);

			// Stops at the first match, so with duplicate types the earliest added selector wins.
			if (borderData.getLineType().equalsIgnoreCase(strType)) {
				iFlagFound = 1;
				break;
			}
		}

		// Needed because borderData still holds the last element checked when the loop ends
		// without a match; an empty list also ends here and returns null.
		if (iFlagFound == 0)
			borderData = null;

		return borderData;
	}

	/**
	 * Package-private fields that are set and read only through the accessors below.
	 */
	int iRowId;

	int iColId;

	String strBorderType;

	int iRowType;

	public void setRowId(int iRowId) {
		this.iRowId = iRowId;
	}

	public int getRowId() {
		return iRowId;
	}

	public void setColId(int iColId) {
		this.iColId = iColId;
	}

	public int getColId() {
		return iColId;
	}

	public void setBorderType(String strBorderType) {
		this.strBorderType = strBorderType;
	}

	public String getBorderType() {
		return strBorderType;
	}

	public void setRowType(int iRowType) {
		this.iRowType = iRowType;
	}

	public int getRowType() {
		return iRowType;
	}
}
