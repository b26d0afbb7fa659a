/*
 * Holds RprtInstData entries in a public untyped ArrayList. add accepts only RprtInstData, but
 * direct additions to alRprtInst, or to the list from getAllRprtInst, bypass that type.
 */
package com.tordanor.vrs.rg.biz.data;

import java.io.Serializable;
import java.util.ArrayList;

public class RprtInstListData implements Serializable {
	public ArrayList	alRprtInst		= new ArrayList();
	
	/*
	*
	* @param obj is of type RprtInstData
	*/

	public void add(RprtInstData obj) {
		this.alRprtInst.add(obj);
	}

	public RprtInstData getRprtInstAt(int iIndex) {
		// An element of another type makes this cast throw ClassCastException, and an index
		// outside 0..size-1 throws IndexOutOfBoundsException.
		return ((RprtInstData) this.alRprtInst.get(iIndex));
	}

	public ArrayList getAllRprtInst() {
		return this.alRprtInst;
	}
}
