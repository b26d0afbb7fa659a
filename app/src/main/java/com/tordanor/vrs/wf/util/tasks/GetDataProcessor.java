/*
 * Fetches data for one task by calling WFEngineBD with the tid and task id. A failure is logged
 * and, when WFClient says so, raises the workflow engine's reset flag for that tid.
 */
package com.tordanor.vrs.wf.util.tasks;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.wf.biz.bd.WFEngineBD;
import com.tordanor.vrs.wf.wfclient.WFClient;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Runs the get data task.
 */
public class GetDataProcessor implements ITaskProcessors {
    private static Log logManager = LogFactory.getLog(GetDataProcessor.class);


    /**
     * Get data for the task.
     * @param tid
     * @param taskId
     * @throws VermilionFatalException
     * @throws VermilionNonFatalException
     */

    public void execute(int tid, int taskId) throws VermilionFatalException, VermilionNonFatalException {
        try {
            WFEngineBD.getDataTask(tid, taskId);
        } catch (Exception ex) {
            // Unlike the other processors, only the exception's string is logged here, with no
            // stack trace.
            logManager.error("Error in getData processor " + ex);
            // Any exception is swallowed, so this check and the log are the only trace of a failed
            // fetch.
            if (WFClient.resetRequired(ex)) {
                WFClient.setResetWFEngineFlag(tid, ex.getMessage());
            }
        }
    }

}
