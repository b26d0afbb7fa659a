/*
 * Carries the sync state of one entity: its id, a status string, the last sync date held as text,
 * a message and a request id. It also has a flag for real-time import, read through isRTImport and
 * set through setRTImport.
 */
package com.tordanor.vrs.core.biz.data;

import com.tordanor.vrs.common.util.SuperData;

public class EntitySyncStatusData extends SuperData {

	private int entityID;
	private String syncStatus;
	/**
	 * Kept as a String, so no date parsing or format check happens here; whatever text is set
	 * comes back unchanged.
	 */
	private String lastSyncDate;
	private String syncMessage;
	private long requestId;
	
	/**
	 * Defaults to false until setRTImport is called.
	 */
	private boolean isRTImport=false;
	
	public String getLastSyncDate() {
		return lastSyncDate;
	}

	public int getEntityID() {
		return entityID;
	}

	public String getSyncStatus() {
		return syncStatus;
	}
	
	public String getSyncMessage(){
		return syncMessage;
	}
	public long getRequestId() {
		return requestId;
	}
	public void setLastSyncDate(String lastSyncDate){
		this.lastSyncDate = lastSyncDate;
	}

	public void setEntityID(int entityID) {
		this.entityID = entityID;
	}

	public void setSyncStatus(String syncStatus) {
		this.syncStatus = syncStatus;
	}
	public void setSyncMessage(String syncMessage){
		this.syncMessage = syncMessage;
	}

	public void setRequestId(long requestId) {
		this.requestId = requestId;
	}

	public boolean isRTImport() {
		return isRTImport;
	}

	public void setRTImport(boolean isRTImport) {
		this.isRTImport = isRTImport;
	}

}
