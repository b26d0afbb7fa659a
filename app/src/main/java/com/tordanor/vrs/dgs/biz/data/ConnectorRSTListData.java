/*
 * Wraps a list of ConnectorRSTData entries with add, insert, replace and indexed-get methods. The
 * constructor creates the list empty, and it is handed out live, so callers of getAllRows or
 * getConnector see, and can change, the same list.
 */
package com.tordanor.vrs.dgs.biz.data;

import com.tordanor.vrs.common.util.SuperData;

import java.util.ArrayList;

// ***********************************************************************
// This class encapsulates zero or more ConnectorRSTData objects.
//////////////////////////////////////////////////////////////////////////


/**
 * <b>Extends: </b>SuperData 
 *
 */

public class ConnectorRSTListData extends SuperData
{
	// ******************************************************************* //
	// Class Members Section
	// ******************************************************************* //
	ArrayList alConnector;
	// an ArrayList to point to ConnectorRSTData objects.

		
	// ******************************************************************* //
	// Class Methods Section
	// ******************************************************************* //
public ConnectorRSTListData() {
		alConnector = new ArrayList();
	}
	
public void addConnectorData( ConnectorRSTData connectorData )
{
		alConnector.add( connectorData );
	}
	
public void addConnectorDataAt( int iIndex,
									 ConnectorRSTData connectorData ) {
		alConnector.add( iIndex, connectorData );
	}
	
	/**
	 * Returns the same list object as getConnector, not a copy.
	 */
	public ArrayList getAllRows( ) {
		return alConnector;
	}
	
public final ArrayList getConnector() {
		return this.alConnector;
	}
	
	/**
	 * The cast assumes every entry is a ConnectorRSTData; an index outside 0 to size-1 throws
	 * IndexOutOfBoundsException.
	 */
	public ConnectorRSTData getConnectorAt(final int iIndex ) {
		ConnectorRSTData connectorData = (ConnectorRSTData)alConnector.get( iIndex );
		return connectorData;
	}
	
	/**
	 * Returns 0 instead of throwing when setConnector has replaced the list with null.
	 */
	public int getSize() {
		int iSize = 0;
		try {
			iSize = alConnector.size();
		} catch( NullPointerException npe ) {
			return 0;
		}
		return iSize;
	}
	
	
/**
 * Replaces the backing list entirely, so later adds go into the caller's list.
 */
public final void setConnector( final ArrayList alConnector ) {
		this.alConnector = alConnector;
	}	
	
public void setConnectorData( final int iIndex,
									 final ConnectorRSTData connectorData )
{
		alConnector.set( iIndex, connectorData );
	}


}
