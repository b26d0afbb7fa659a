/*
 * Delivers the current package by calling WFEngineBD with the tid, the task id and two fixed extra
 * arguments. On failure it logs the exception under a message built by RuntimeInfoUtils. If
 * WFClient reports that a reset is needed, it flags the workflow engine for a reset for the tid.
 */
package com.tordanor.vrs.wf.util.tasks;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.RuntimeInfoUtils;
import com.tordanor.vrs.wf.biz.bd.WFEngineBD;
import com.tordanor.vrs.wf.wfclient.WFClient;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Runs the deliver package task.
 */
public class PackageProcessor implements ITaskProcessors {
    private static Log logManager = LogFactory.getLog(PackageProcessor.class);

    /**
     * Deliver the current package.
     * @param tid
     * @param taskId
     * @throws VermilionFatalException
     * @throws VermilionNonFatalException
     */
    public void execute(int tid, int taskId) throws VermilionFatalException, VermilionNonFatalException {
          try {
	            // The null and the 3 are passed unchanged on every call; this processor gives the
	            // caller no way to vary them.
	            WFEngineBD.deliverPackageTask(tid, taskId, null, 3);
	        } catch (Exception ex) {
                    // The log text comes from RuntimeInfoUtils instead of a fixed string, and the
                    // exception itself is passed so its stack trace is logged.
                    logManager.error(RuntimeInfoUtils.getCurrentExecInfoStr(),ex);
                    // Exceptions are not rethrown, so this flag is the only failure signal besides
                    // the log.
                    if ( WFClient.resetRequired(ex) )
                    {
                        // Try to reset the engine
                        WFClient.setResetWFEngineFlag(tid, ex.getMessage());
                    }
                    
           }
    }
}
