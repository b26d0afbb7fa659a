/*
 * Emails a report for one task by passing the tid and task id to WFEngineBD. On any failure it
 * logs the exception. When WFClient judges that the exception needs it, it also flags the workflow
 * engine for a reset for that tid.
 */
package com.tordanor.vrs.wf.util.tasks;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.wf.biz.bd.WFEngineBD;
import com.tordanor.vrs.wf.wfclient.WFClient;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Runs the email report task.
 */
public class EmailReportProcessor implements ITaskProcessors {
    private static Log logManager = LogFactory.getLog(EmailReportProcessor.class);

    /**
     * Email a report
     * @param tid
     * @param taskId
     * @throws VermilionFatalException
     * @throws VermilionNonFatalException
     */

    public void execute(int tid, int taskId) throws VermilionFatalException, VermilionNonFatalException {
          // Every Exception is caught here and none is rethrown, so the declared Vermilion
          // exceptions never reach the caller.
          try {
	            WFEngineBD.emailReportTask(tid, taskId);
	        } catch (Exception ex) {
                logManager.error("Error in EmailReportProcessor processor" + ex, ex);
                // The reset flag is only raised for exceptions that WFClient.resetRequired
                // accepts; any other failure leaves only the log entry.
                if ( WFClient.resetRequired(ex) )
                {
                    WFClient.setResetWFEngineFlag(tid, ex.getMessage());
                }
            }
    }
}
