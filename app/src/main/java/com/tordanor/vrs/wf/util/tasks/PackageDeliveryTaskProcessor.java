/*
 * Provides a base for custom package delivery task processors. The default processTask ignores tid
 * and fileInputs and only marks the given response as completed, with a log line.
 * isACustomDeliveryTask is final and always true. getName is left for subclasses, so a concrete
 * processor needs only a name unless it overrides processTask.
 */
package com.tordanor.vrs.wf.util.tasks;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.wf.biz.data.CustomTaskResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class implements an abstract class for creating
 * custom package delivery task processors.
 *
 * @see com.tordanor.vrs.wf.util.tasks.TaskProcessor
 * @see com.tordanor.vrs.wf.biz.data.CustomTaskResponse
 * @see com.tordanor.vrs.wf.util.tasks.VRSStandardPackageDeliveryTaskProcessor
 */

public abstract class PackageDeliveryTaskProcessor implements TaskProcessor {

    /**
     * Static and keyed to this class, so subclasses that inherit processTask log under this name
     * unless they declare their own logger.
     */
    private static Log logManager= LogFactory.getLog(PackageDeliveryTaskProcessor.class);

    /**
     * The default implementation of the PackageDeliveryTaskProcessor.
     * This method sets the status of the task that was passed in to
     * ''Completed''.
     *
     * @throws VermilionNonFatalException if any error is encountered during processing the task.
     * @throws VermilionFatalException if any error is encountered during processing the task.
     */
    public void processTask(int tid, String fileInputs[], CustomTaskResponse response)
                throws VermilionNonFatalException, VermilionFatalException {
        // status 2 marks the task as completed
        response.setTaskStatus(2);
        // Status and message are the only response fields set; the caller reads the outcome from
        // the response, not from a return value.
        response.setStatusMessage("Task Completed");
        logManager.info("Default custom package delivery task status set to complete");
        return;
    }


    /**
     * Final, so package delivery subclasses cannot opt out of being treated as custom delivery
     * tasks.
     */
    public final boolean isACustomDeliveryTask() {
        // this is a custom delivery task
        return true;
    }

    /**
    * Returns the name of the processor.
    * @return
    */
    public abstract String getName();

}
