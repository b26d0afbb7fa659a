/*
 * Pairs the limit settings of a primary and a secondary axis in one serializable holder. Both
 * references start null, and the accessors neither copy nor create them, so callers must check for
 * null.
 */
package com.tordanor.vrs3.reportdefinition.util;

import java.io.Serializable;

public class SharedAxisLimits implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	private SharedAxisLimitData primaryAxisLimitData;
	private SharedAxisLimitData secondaryAxisLimitData;

	public SharedAxisLimitData getPrimaryAxisLimitData() 
	{
		return primaryAxisLimitData;
	}

	public void setPrimaryAxisLimitData(SharedAxisLimitData primaryAxisLimitData) 
	{
		this.primaryAxisLimitData = primaryAxisLimitData;
	}

	public SharedAxisLimitData getSecondaryAxisLimitData()
	{
		return secondaryAxisLimitData;
	}

	public void setSecondaryAxisLimitData(
			SharedAxisLimitData secondaryAxisLimitData) 
	{
		this.secondaryAxisLimitData = secondaryAxisLimitData;
	}

}
