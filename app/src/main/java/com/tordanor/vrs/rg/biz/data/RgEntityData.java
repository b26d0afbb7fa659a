/*
 * Adds one int, iDSTId, to ViewCompData, read and written through getDSTId and setDSTId with no
 * checks; it stays 0 until set.
 */
package com.tordanor.vrs.rg.biz.data;

import com.tordanor.vrs.common.util.ViewCompData;

/*
 PURPOSE:	This class holds the DST ID for an entity.
 */

public class RgEntityData extends ViewCompData {

	private int iDSTId;

	/**
	 * This method returns the DST ID.
	 */
	public int getDSTId() {
		return this.iDSTId;
	}

	/*
	 * This method allow the user to set the value of the DST ID.
	 * 
	 * @param iTmpDstId
	 */
	public void setDSTId(int iTmpDstId) {
		this.iDSTId = iTmpDstId;
	}

}
