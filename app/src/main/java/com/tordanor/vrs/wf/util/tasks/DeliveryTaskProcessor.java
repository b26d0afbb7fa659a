/*
 * Provides a base for custom delivery task processors. The default processTask ignores tid and
 * fileInputs, marks the given response as completed and logs that, so a subclass only has to
 * supply getName. isACustomDeliveryTask is final, so every subclass reports itself as a custom
 * delivery task.
 */
package com.tordanor.vrs.wf.util.tasks;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.wf.biz.data.CustomTaskResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class implements an abstract class for creating
 * custom delivery task processors.
 * 
 * @see com.tordanor.vrs.wf.util.tasks.TaskProcessor
 * @see com.tordanor.vrs.wf.biz.data.CustomTaskResponse
 * @see com.tordanor.vrs.wf.util.tasks.VRSStandardDeliveryTaskProcessor
 */
public abstract class DeliveryTaskProcessor implements TaskProcessor {
	
	/**
	 * Static and keyed to this class, so a subclass that inherits processTask still logs under
	 * this class's name.
	 */
	private static Log logManager = LogFactory.getLog(DeliveryTaskProcessor.class);
	
	/**
	 * Complete the current task.
	 */
	public void processTask(int tid, String[] fileInputs, CustomTaskResponse response) 
	throws VermilionNonFatalException, VermilionFatalException {
		// status 2 marks the task as completed
		response.setTaskStatus(2);
		// The response is the only channel back to the caller; only the status and the message are
		// written, and the rest of the response is left as it was.
		response.setStatusMessage("Task Completed");
		logManager.info("Default custom delivery task status set to complete");
		return;
	}

	/**
	 * Returns the name of the processor.
	 * @return
	 */
	public abstract String getName();

	/**
	 * Final, so no subclass can report anything else.
	 */
	public final boolean isACustomDeliveryTask() {
		// this is a custom delivery task
		return true;
	}
}
