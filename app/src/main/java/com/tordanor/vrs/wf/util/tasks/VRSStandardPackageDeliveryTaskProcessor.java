/*
 * Acts as the default package delivery processor. processTask marks the response as completed and
 * logs that. getName returns a fixed display name. The status handling matches the parent's
 * default; only the logger differs.
 */
package com.tordanor.vrs.wf.util.tasks;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.wf.biz.data.CustomTaskResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Default custom package delivery task processor.
 */

public class VRSStandardPackageDeliveryTaskProcessor extends PackageDeliveryTaskProcessor {


    /**
     * Declaring its own logger means the completion message is logged under this class rather than
     * under PackageDeliveryTaskProcessor.
     */
    private static Log logManager= LogFactory.getLog(VRSStandardPackageDeliveryTaskProcessor.class);

    /**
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
        // Only the status and the message are set, and tid and fileInputs are never read, so any
        // input yields the same completed response.
        response.setStatusMessage("Task Completed");
        logManager.info("Default custom package delivery task status set to complete");
        return;

    }

    /**
   * Returns the name of the processor.
   */
    public String getName() {
        // A constant, so every instance reports the same name.
        return "Default Custom Package Delivery Processor";
    }
   
}
