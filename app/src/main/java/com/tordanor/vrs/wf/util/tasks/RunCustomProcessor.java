/*
 * Runs a custom routine for a task by delegating to WFEngineBD with the tid and task id. Any
 * exception is logged with its stack trace. Where WFClient deems a reset necessary, the workflow
 * engine is flagged for a reset for that tid.
 */
package com.tordanor.vrs.wf.util.tasks;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.wf.biz.bd.WFEngineBD;
import com.tordanor.vrs.wf.wfclient.WFClient;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This is a custom processor.  This will call a custom routine
 */
public class RunCustomProcessor implements ITaskProcessors {
    private static Log logManager = LogFactory.getLog(RunCustomProcessor.class);


    /**
     * Run some custom code based on a tid and task number
     * @param tid
     * @param taskId
     * @throws VermilionFatalException
     * @throws VermilionNonFatalException
     */
    public void execute(int tid, int taskId) throws VermilionFatalException, VermilionNonFatalException {
        try {
            // What custom code runs is decided inside WFEngineBD; this class only forwards the two
            // ids.
            WFEngineBD.runCustomTask(tid, taskId);
        } catch (Exception ex) {
            logManager.error("Error in runCustom processor " + ex, ex);
            // Every exception stops at this catch, so callers always see a normal return.
            if (WFClient.resetRequired(ex)) {
                WFClient.setResetWFEngineFlag(tid, ex.getMessage());
            }
        }
    }
}
