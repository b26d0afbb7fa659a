/*
 * Tallies thumbnail cache entries by status, with separate counters for default and actual
 * thumbnails. A caller passes each ThumbnailCacheWrapper to updateWrapperCount(). The counters
 * only ever grow, so each new tally needs a fresh instance. toString() gives a one-line summary of
 * all seven counts.
 */
package com.tordanor.vrs.rg.util;

import java.io.Serializable;

/**
 * This class maintains the status counts of the thumbnail cache
 *
 */
public class ThumbnailCacheStatus implements Serializable {
	
	/*
	* Generated for Serializable identification
	*/
	private static final long serialVersionUID = 1L;
	
	/**
	 * The number of default thumbnails waiting to start
	 */
	private int dfltWaitingCount = 0;
	
	/**
	 * The number of default thumbnails that are being generated
	 */
	private int dfltInProgressCount = 0;
	
	/**
	 * The number of default thumbnails which were aborted
	 */
	private int dfltAbortedCount = 0; 

	/**
	 * The number of default thumbnails that are available
	 */
	private int dfltAvailableCount = 0;
	
	/**
	 * The number of actual thumbnails that are being generated
	 */
	private int inProgressCount = 0;
	
	/**
	 * The number of actual thumbnails that are aborted
	 */
	private int abortedCount = 0; 

	/**
	 * The number of actual thumbnails that are available
	 */
	private int availableCount = 0;
	
	/**
	 * Update the counts appropriately depending on the type of 
	 * thumbnail and its status in the cache
	 * @param wrap
	 */
	public void updateWrapperCount(ThumbnailCacheWrapper wrap) {
		// A null wrapper or a null status throws NullPointerException here, because switching on a
		// null enum fails.
		switch(wrap.getStatus()) {
		// Every waiting wrapper goes into the default count whether or not isDefault() is true,
		// since there is no waiting counter for actual thumbnails.
		case WAITING_TO_START:
			dfltWaitingCount++;
			break;
		case IN_PROGRESS:
			if (wrap.isDefault()) {
				dfltInProgressCount++;
			} else {
				inProgressCount++;
			}
			break;
		case AVAILABLE:
			if (wrap.isDefault()) {
				dfltAvailableCount++;
			} else {
				availableCount++;
			}
			break;
		case ABORTED:
			if (wrap.isDefault()) {
				dfltAbortedCount++;
			} else {
				abortedCount++;
			}
			break;
		// Any other status is counted nowhere, so the totals can be lower than the number of
		// wrappers passed in.
		default:
			break;
		}
	}
	
	/**
	 * @return the dfltWaitingCount
	 */
	public int getDfltWaitingCount() {
		return dfltWaitingCount;
	}

	/**
	 * @return the dfltInProgressCount
	 */
	public int getDfltInProgressCount() {
		return dfltInProgressCount;
	}
	
	/**
	 * @return the dfltAvailableCount
	 */
	public int getDfltAvailableCount() {
		return dfltAvailableCount;
	}

	/**
	 * @return the dfltAbortedCount
	 */
	public int getDfltAbortedCount() {
		return dfltAbortedCount;
	}

	/**
	 * @return the inProgressCount
	 */
	public int getInProgressCount() {
		return inProgressCount;
	}

	/**
	 * @return the availableCount
	 */
	public int getAvailableCount() {
		return availableCount;
	}

	/**
	 * @return the abortedCount
	 */
	public int getAbortedCount() {
		return abortedCount;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		
		// Default counts come first, then actual ones: a fresh object prints "dfltWaiting: 0,
		// dfltInProgress: 0, ..., available: 0" with no trailing separator.
		sb.append("dfltWaiting: " + dfltWaitingCount + ", ");
		sb.append("dfltInProgress: " + dfltInProgressCount + ", ");
		sb.append("dfltAborted: " + dfltAbortedCount + ", ");
		sb.append("dfltAvailable: " + dfltAvailableCount + ", ");
		
		sb.append("inProgress: " + inProgressCount + ", ");
		sb.append("aborted: " + abortedCount + ", ");
		sb.append("available: " + availableCount);
		
		return sb.toString();
	}
}
