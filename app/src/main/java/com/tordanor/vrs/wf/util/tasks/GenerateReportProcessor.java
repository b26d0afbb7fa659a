/*
 * Generates a report for the current package through WFEngineBD, keyed by tid and task id. Any
 * exception is logged. If WFClient decides the exception calls for it, the workflow engine is
 * flagged for a reset for that tid.
 */
package com.tordanor.vrs.wf.util.tasks;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.wf.biz.bd.WFEngineBD;
import com.tordanor.vrs.wf.wfclient.WFClient;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Runs the generate report task.
 */
public class GenerateReportProcessor implements ITaskProcessors {
    private static Log logManager = LogFactory.getLog(GenerateReportProcessor.class);


    /**
     * Generate a report for the current package.
     * @param tid
     * @param taskId
     * @throws VermilionFatalException
     * @throws VermilionNonFatalException
     */

    public void execute(int tid, int taskId) throws VermilionFatalException, VermilionNonFatalException {
        // The catch covers every Exception, so the checked Vermilion exceptions in the signature
        // are never thrown from here.
        try {
            WFEngineBD.generateReportTask(tid, taskId);
        } catch (Exception ex) {
            logManager.error("Error in GenerateReportProcessor processor" + ex, ex);
            // Without this check, failures that WFClient classifies as needing a reset would be
            // logged but never acted on.
            if (WFClient.resetRequired(ex)) {
                WFClient.setResetWFEngineFlag(tid, ex.getMessage());
            }
        }
    }
}
