/*
 * Extends ViewCompData with an entity row id, whose final accessors subclasses cannot override; it
 * defaults to 0.
 */
package com.tordanor.vrs.wf.biz.data;

import com.tordanor.vrs.common.util.ViewCompData;

public class ObligationEntityData extends ViewCompData  {

	private int iEntityRowID;
	
	 public final int getEntityRowID()
	 {
	    return (iEntityRowID);
	 }
	 
	 public final void setEntityRowID(int intInputEntityRowID)
	 {
		iEntityRowID = intInputEntityRowID;
	 }
}
