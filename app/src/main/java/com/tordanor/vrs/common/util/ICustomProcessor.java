package com.tordanor.vrs.common.util;

/**
 * This interface must be implemented by all custom extension used by VRS Report Manager
 * extension which might be an Excel, CSV, Filter or XML class defined by the
 * customers
 *
*/
public interface ICustomProcessor
{
	/**
	 * This function returns the generic name of the the extension
	 *
	 * @return generic name of the extension
	 *
	 *
	 */
	public String getName();
}
