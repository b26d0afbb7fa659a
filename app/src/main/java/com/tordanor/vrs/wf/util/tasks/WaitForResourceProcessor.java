/*
 * Makes a package wait for a resource by calling WFEngineBD with the tid and task id, logging
 * entry at debug level first. Any failure is logged with its stack trace. When WFClient says a
 * reset is required, the workflow engine is flagged for a reset for that tid.
 */
package com.tordanor.vrs.wf.util.tasks;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.wf.biz.bd.WFEngineBD;
import com.tordanor.vrs.wf.wfclient.WFClient;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Waits for a resource before continuing processing the package
 */
public class WaitForResourceProcessor implements ITaskProcessors {
    private static Log logManager = LogFactory.getLog(WaitForResourceProcessor.class);

    /**
     * Wait for a resource
     *
     * @param tid
     * @param taskId
     * @throws VermilionFatalException
     * @throws VermilionNonFatalException
     */
    public void execute(int tid, int taskId) throws VermilionFatalException, VermilionNonFatalException {
        try {
            // The debug line comes before the call so that the ids are recorded even if the wait
            // never returns or fails.
            logManager.debug("Entered WaitForResourceProcessor tid=" + tid + " taskId=" + taskId);
            // Whether and how long this call blocks is decided inside WFEngineBD.
            WFEngineBD.waitForResourceTask(tid, taskId);
        } catch (Exception ex) {
            logManager.error("Error in WaitForResourceProcessor " + ex, ex);
            // Exceptions are swallowed, so a failed wait reaches the engine only through this
            // reset flag.
            if (WFClient.resetRequired(ex)) {
                // Try to reset the engine
                WFClient.setResetWFEngineFlag(tid, ex.getMessage());
            }

        }
    }
}
