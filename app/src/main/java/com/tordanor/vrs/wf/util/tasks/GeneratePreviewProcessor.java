/*
 * Generates a preview for the current package by handing the tid and task id to WFEngineBD.
 * Failures are caught, logged with their stack trace and, where WFClient says a reset is required,
 * turned into a reset flag on the workflow engine for the same tid.
 */
package com.tordanor.vrs.wf.util.tasks;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.wf.biz.bd.WFEngineBD;
import com.tordanor.vrs.wf.wfclient.WFClient;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Runs the generate preview task.
 */
public class GeneratePreviewProcessor implements ITaskProcessors {
    private static Log logManager = LogFactory.getLog(GeneratePreviewProcessor.class);

    /**
     * Generate a preview for the current package.
     * @param tid
     * @param taskId
     * @throws VermilionFatalException
     * @throws VermilionNonFatalException
     */
    public void execute(int tid, int taskId) throws VermilionFatalException, VermilionNonFatalException {
          // No exception escapes this try block, so callers see a normal return even when the
          // preview fails.
          try {
	            WFEngineBD.generatePreviewTask(tid, taskId);
	        } catch (Exception ex) {
                        logManager.error("Error in GeneratePreviewProcessor processor" + ex, ex);
                        // The exception message is passed along so the reset flag records why it
                        // was set.
                        if ( WFClient.resetRequired(ex) )
                        {
                            WFClient.setResetWFEngineFlag(tid, ex.getMessage());
                        }
           }
    }
}
