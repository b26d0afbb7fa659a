/*
 * Creates a VRSThreadPool for DGS threads whose name carries the thread count, so a pool of 8
 * threads is named "DGSThreadPool:8". The timeout is passed through unchanged.
 */
package com.tordanor.vrs.rg.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.util.VRSThreadPool;

/**
 * A thread pool for DGS threads, named after its thread count
 *
 */
public class DGSThreadPool extends VRSThreadPool
{
	/**
	 * The main ctor for this class
	 * 
	 * @param iDGSThreadCount the desired size for this pool of threads
	 * @param timeoutMillis the max wait time for threads
	 */
	public DGSThreadPool (int iDGSThreadCount, int timeoutMillis) throws VermilionFatalException
	{
		super (iDGSThreadCount, timeoutMillis, ("DGSThreadPool:" + iDGSThreadCount));
	}
}
