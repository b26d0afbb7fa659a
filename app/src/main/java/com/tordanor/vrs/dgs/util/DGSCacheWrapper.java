/*
 * Holds one cache entry: a status that stays "I" until the generating thread sets "A", the
 * generated data, the database update date it was built against, and the access and timing figures
 * used for eviction and logging. DGSCacheManager reads and writes these package-private fields
 * directly under its pool lock.
 */
package com.tordanor.vrs.dgs.util;

import com.tordanor.vrs.dgs.biz.data.DSInstanceListData;

import java.io.Serializable;
import java.util.Date;

/**
 * The Class DGSCacheWrapper.
 */
public class DGSCacheWrapper implements Serializable{
	
	/** The status. */
	String status = "I";
	
	/** The dst data. */
	DSInstanceListData dstData = null;
	
	/** The last update. */
	Date lastUpdate = null;
	
	/** The last access time. */
	Date lastAccessTime = new Date();
	
	/** The accessed ct. */
	int accessedCt = 1;
	
	/** The time taken ms. */
	long timeTakenMS = 0;

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return  "Status:" + status + " Ct:" + accessedCt + " Last Accessed:" + lastAccessTime + 
		          " Last Updated:" + lastUpdate + " Time Taken:" + timeTakenMS;
	}
}
