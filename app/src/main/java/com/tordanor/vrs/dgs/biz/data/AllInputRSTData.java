/*
 * Holds one data input's report filter selection: the default data set template id and name, the
 * source id of its filter conditions, and the result set template name. Each value is a plain
 * field behind a final getter and setter, so subclasses cannot change the accessors. The ints
 * start at 0 and the names at null until they are set.
 */
package com.tordanor.vrs.dgs.biz.data;

import com.tordanor.vrs.common.util.SuperData;

// ******************************************************************* //
// This is the Result-Set, Selected And Filter Conditions Object of one data input ( Report Criteria Screen). 
// This object is used to save and load the report specific filter information.
// ******************************************************************* //
public class AllInputRSTData extends SuperData {
	
	// ******************************************************************* //
	// Class Members Section
	// ******************************************************************* //
	private int 	iDSTId;						//Default data set template id
	private String strDSTName;				//Default data set template name
	private int iSourceId;					// Source id of filter conditions
	private String  strRSTName;				// result set template name
	
	// ******************************************************************* //
	// Class Methods Section
	// ******************************************************************* //
	
	//Setter and Getter methods for the private data members
	
	public final int getDSTId() {
		return this.iDSTId;
	}
	
	public final void setDSTId( int iDSTId ) {
		this.iDSTId = iDSTId;
	}
	
	public final String getDSTName() {
		return this.strDSTName;
	}
	
	public final void setDSTName( String strDSTName ) {
		this.strDSTName = strDSTName;
	}
	
	/**
	 * Reads the same iSourceId field that setSourceId writes; neither side validates the value.
	 */
	public final int getSourceId() {
		return this.iSourceId;
	}
	
	public final void setSourceId( int iSourceId ) {
		this.iSourceId = iSourceId;
	}
	
	public final String getRSTName() {
		return this.strRSTName;
	}
	
	public final void setRSTName( String strRSTName ) {
		this.strRSTName = strRSTName;
	}
}
