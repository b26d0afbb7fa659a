/*
 * Extends ViewCompData with one extra value, the source type of a connector result set. It is kept
 * as a string behind a final getter and setter and is null until setSourceType is called.
 */
package com.tordanor.vrs.dgs.biz.data;

import com.tordanor.vrs.common.util.ViewCompData;

// ******************************************************************* //
// This class holds the source type of a connector result set.
// ******************************************************************* //

public class ConnectorRSTData extends ViewCompData {

	// ******************************************************************* //
	// Class Members Section
	// ******************************************************************* //

	
	private String  strSourceType;
	
	// ******************************************************************* //
	// Class Methods Section
	// ******************************************************************* //
	
	public final String  getSourceType() {
		return this.strSourceType;
	}
	
	/**
	 * Stored as given, with no check against a set of known source types.
	 */
	public final void  setSourceType( String strSourceType ) {
		this.strSourceType = strSourceType;
	}

	}
