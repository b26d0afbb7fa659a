/*
 * Wraps an ordered, index-addressable list of ViewDSTData and adds filtering by source type.
 * getDST and getAllRows both return the live list, so edits made through them change this object.
 * setDST replaces the list outright, even with null, and getSize then reports 0.
 */
package com.tordanor.vrs.dgs.biz.data;

import com.tordanor.vrs.common.util.SuperData;

import java.util.ArrayList;

public class ViewDSTListData extends SuperData {
	private static final long serialVersionUID = 1L;
	ArrayList<ViewDSTData> alDST = null;

	/**
	 *  Default ViewDSTListData constructor
	 */
	public ViewDSTListData() {
		alDST = new ArrayList<ViewDSTData>();
	}

	public void addDSTAt(final int iIndex, final ViewDSTData dstData) {
		alDST.add(iIndex, dstData);
	}

	public void addDSTData(final ViewDSTData dstData) {
		alDST.add(dstData);
	}

	public ArrayList<ViewDSTData> getAllRows() {
		return alDST;
	}

	/**
	 * Returns the list of DSTs
	 * @return Returns the alDST.
	 */
	public final ArrayList<ViewDSTData> getDST() {
		return this.alDST;
	}

	public ViewDSTData getDSTAt(final int iIndex) {
		final ViewDSTData dstData = alDST.get(iIndex);
		return dstData;
	}

	public void removeDSTAt(final int iIndex) {		
		alDST.remove(iIndex);
	}

	/**
	 * Builds a new list that shares the same ViewDSTData objects. A request for 3 or 4 returns
	 * every entry of type 3 or 4, a request for 2 returns type 2 only, and any other type gives an
	 * empty list. For example, entries of types 2, 3 and 4, asked for with 4, give back the type 3
	 * and type 4 entries in their original order.
	 */
	public ViewDSTListData getDSTOfType(final int iDSTType) {
		final ViewDSTListData dstLD = new ViewDSTListData();
		final int iSize = getSize();

		// Source types 3 and 4 are treated as one group
		if ((iDSTType == 3) || (iDSTType == 4)) {
			for (int i = 0; i < iSize; i++) {
				if ( (getDSTAt(i).getSourceType() == 3) ||
						(getDSTAt(i).getSourceType() == 4) )
					dstLD.addDSTData(getDSTAt(i));
			}
		} else if (iDSTType == 2) {
			for (int i = 0; i < iSize; i++) {
				if (getDSTAt(i).getSourceType() == 2)
					dstLD.addDSTData(getDSTAt(i));
			}
		}

		return dstLD;
	}

	public int getSize() {
		int iSize = 0;

		try {
			iSize = alDST.size();
		} catch (final NullPointerException nullPointerException) {
			iSize = 0;
		}

		return iSize;
	}

	/**
	 * Sets the list of DSTs
	 * @param alDST The alDST to set.
	 */
	public final void setDST(final ArrayList<ViewDSTData> alDST) {
		this.alDST = alDST;
	}

	public void setDSTDataAt(final int iIndex, final ViewDSTData dstData) {
		alDST.set(iIndex, dstData);
	}
}
