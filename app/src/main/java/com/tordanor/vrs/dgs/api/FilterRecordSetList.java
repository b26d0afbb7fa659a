/*
 * Adds to RecordSetList a way to get the master input instance as a RecordSet, using the tid and
 * inputInstancesListData kept by the inherited constructor.
 */
package com.tordanor.vrs.dgs.api;

import com.tordanor.vrs.dgs.biz.data.DSInstanceListData;
import com.tordanor.vrs.dgs.biz.data.InputInstancesListData;

/**
 * This extension to the RecordSetList is used by filter processors.
 * getMasterRecordSet returns the master record set from the
 * list of input instances.
 */
public class FilterRecordSetList extends RecordSetList {
	public FilterRecordSetList(int tid, InputInstancesListData inRSList) {
		super(tid,inRSList);
	}
	
	/**
	 * Returns the master instance of the input instances as a record set.
	 */
	public RecordSet getMasterRecordSet() {
    	// A new RecordSet is built on every call, so two calls return separate objects over the
    	// same instance data.
    	DSInstanceListData masterRS = inputInstancesListData.getMasterInstance();
    	RecordSet inputRecordSet = new RecordSet(tid,masterRS);
		return inputRecordSet;
	}

}
