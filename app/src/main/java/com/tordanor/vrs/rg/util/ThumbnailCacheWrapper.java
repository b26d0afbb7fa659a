/*
 * Holds one cached thumbnail together with its bookkeeping: status, report instance, image data,
 * timing, access and retry counts, and whether it is a default thumbnail. A new wrapper starts
 * IN_PROGRESS with one access, a start time of construction and report instance -1. accessed()
 * records reads. resetForRegeneration() returns the wrapper to that starting state while adding
 * one to the retry count. The setters let the cache record progress and completion, and
 * ThumbnailCacheStatus reads status and isDefault to tally wrappers.
 */
package com.tordanor.vrs.rg.util;

import java.io.Serializable;
import java.util.Date;

/**
 * This wraps a thumbnail and the extra information associated with it
 *
 */
public class ThumbnailCacheWrapper implements Serializable {

	/**
	 * Class serialization identification
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Status of the wrapper
	 */
	private ThumbnailCacheManager.ThumbnailStatus status = ThumbnailCacheManager.ThumbnailStatus.IN_PROGRESS;

	/**
	 * Unique identification of the report instance used for thumbnail generation
	 */
	private long reportInstanceId = -1;
	
	/**
	 * Unique Component Id for the thumbnail
	 */
	private long componentId;
	
	/**
	 * The name of the component associated with the thumbnail
	 */
	private String componentName = null;

	/**
	 * The actual thumbnail 
	 */
	private ThumbnailData thumbnailData = null;

	/**
	 * Date when the thumbnail was last updated
	 */
	private Date lastUpdate = null;

	/**
	 * Date when the thumbnail was last accessed
	 */
	private Date lastAccessTime = new Date();

	/**
	 * Number of times the thumbnail was accessed
	 */
	private int accessCount = 1;
	
	/**
	 * The time at which the thumbnail genaration was started, in ms.
	 */
	private long startTimeInMS = System.currentTimeMillis();
	
	/**
	 * The time taken to generte the thumbnail, in ms.
	 */
	private long timeTakenMS = 0;
	
	/**
	 * Number of times the thumbnail was regenerated
	 */
	private int retryCount = 0;

	/**
	 * Indicates if this thumbnail wrapper is a default wrapper
	 */
	private boolean isDefault;

	/**
	 * Constructor with just component id
	 * @param componentId
	 */
	public ThumbnailCacheWrapper(long componentId) {
		// Only the id is set here; the name stays null and isDefault false until their setters
		// run, while status, access count and start time keep their field defaults.
		this.componentId = componentId;
		
	}
	
	/**
	 * Constructor with component id and name
	 * @param componentId
	 * @param componentName
	 */
	public ThumbnailCacheWrapper(long componentId, String componentName) {
		this(componentId);
		// Delegating to the one-argument constructor keeps all field defaults in one place.
		setComponentName(componentName);
	}
	
	/**
	 * @return the componentId (unique id for this component)
	 */
	public long getComponentId() {
		return componentId;
	}

	/**
	 * @return the componentName
	 */
	public String getComponentName() {
		return componentName;
	}

	/**
	 * @param componentName the componentName to set
	 */
	public void setComponentName(String componentName) {
		this.componentName = componentName;
	}

	/**
	 * Update the access count and access time
	 */
	public void accessed() {
		// The count already starts at 1 at creation, so after two calls here it is 3.
		lastAccessTime = new Date();
		accessCount++;
	}
	
	/**
	 * Reset the state of this object so that it can go through the regeneration process 
	 */
	public void resetForRegeneration() {
		// Returns the wrapper to the state of a new one while keeping its identity: componentId,
		// componentName and isDefault are left unchanged.
		this.status = ThumbnailCacheManager.ThumbnailStatus.IN_PROGRESS;
		this.reportInstanceId = -1;
		this.thumbnailData = null;
		
		this.lastUpdate = null;
		// Access history restarts as if the wrapper were new, so age and count reflect only the
		// new attempt.
		this.lastAccessTime = new Date();
		this.accessCount = 1;
		
		// Restarting the clock lets timeTakenMS measure only the new generation attempt.
		this.startTimeInMS = System.currentTimeMillis();
		this.timeTakenMS = 0;
		
		// retryCount is the only value that grows across resets: after two resets it is 2, while
		// accessCount is back to 1.
		this.retryCount++;
		
	}
	
	/**
	 * @return the status
	 */
	public ThumbnailCacheManager.ThumbnailStatus getStatus() {
		return status;
	}
	
	/**
	 * @param status the status to set
	 */
	public void setStatus(ThumbnailCacheManager.ThumbnailStatus status) {
		// Changing the status leaves lastUpdate and timeTakenMS as they were, so callers must set
		// those separately.
		this.status = status;
	}
	
	/**
	 * @return the reportInstanceId
	 */
	public long getReportInstanceId() {
		return reportInstanceId;
	}

	/**
	 * @param reportInstanceId the reportInstanceId to set
	 */
	public void setReportInstanceId(long reportInstanceId) {
		// -1 means no report instance, both at creation and after a reset.
		this.reportInstanceId = reportInstanceId;
	}

	/**
	 * @return the thumbnailData
	 */
	public ThumbnailData getThumbnailData() {
		return thumbnailData;
	}

	/**
	 * @param thumbnailData the thumbnailData to set
	 */
	public void setThumbnailData(ThumbnailData thumbnailData) {
		this.thumbnailData = thumbnailData;
	}

	/**
	 * @return the lastUpdate
	 */
	public Date getLastUpdate() {
		return lastUpdate;
	}

	/**
	 * @param lastUpdate the lastUpdate to set
	 */
	public void setLastUpdate(Date lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	/**
	 * @return the lastAccessTime
	 */
	public Date getLastAccessTime() {
		return lastAccessTime;
	}

	/**
	 * @param lastAccessTime the lastAccessTime to set
	 */
	public void setLastAccessTime(Date lastAccessTime) {
		this.lastAccessTime = lastAccessTime;
	}

	/**
	 * @return the accessCount
	 */
	public int getAccessCount() {
		return accessCount;
	}

	/**
	 * @param accessCount the accessCount to set
	 */
	public void setAccessCount(int accessCount) {
		// Sets the count directly without updating lastAccessTime, unlike accessed().
		this.accessCount = accessCount;
	}

	/**
	 * @return the startTimeInMS
	 */
	public long getStartTimeInMS() {
		return startTimeInMS;
	}

	/**
	 * @param startTimeInMS the startTimeInMS to set
	 */
	public void setStartTimeInMS(long startTimeInMS) {
		this.startTimeInMS = startTimeInMS;
	}

	/**
	 * @return the timeTakenMS
	 */
	public long getTimeTakenMS() {
		return timeTakenMS;
	}

	/**
	 * @param timeTakenMS the timeTakenMS to set
	 */
	public void setTimeTakenMS(long timeTakenMS) {
		this.timeTakenMS = timeTakenMS;
	}

	/**
	 * @return the retryCount
	 */
	public int getRetryCount() {
		return retryCount;
	}

	/**
	 * @param retryCount the retryCount to set
	 */
	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	/**
	 * @return the isDefault
	 */
	public boolean isDefault() {
		return isDefault;
	}

	/**
	 * @param isDefault the isDefault to set
	 */
	public void setDefault(boolean isDefault) {
		// ThumbnailCacheStatus uses this flag to choose between its default and actual counters.
		this.isDefault = isDefault;
	}

	@Override
	public String toString() {
		String imageId = "";
		// The image id is added only for an AVAILABLE wrapper that also holds data, so a wrapper
		// marked AVAILABLE without data prints none.
		if (status == ThumbnailCacheManager.ThumbnailStatus.AVAILABLE && thumbnailData != null) {
			imageId = " Image Id: " + thumbnailData.getThumbnailImageId();
		}
		// A new wrapper prints Status:IN_PROGRESS, Access count:1, Last Updated:null, Time Taken:0
		// and Retry count:0, with its creation time as Last Accessed.
		return "Status:" + status + " Access count:" + accessCount + " Last Accessed:" + lastAccessTime
			+ " Last Updated:" + lastUpdate + " Time Taken:" + timeTakenMS
			+ " Retry count:" + retryCount + imageId;
	}
}
