/*
 * Task processor that runs the copy-report-file step for one task through WFEngineBD. Any
 * exception is logged, and when WFClient.resetRequired says so, the engine reset flag is set for
 * the tid with the exception message. Nothing is rethrown, so callers see a normal return even
 * when the step fails.
 */
package com.tordanor.vrs.wf.util.tasks;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.wf.biz.bd.WFEngineBD;
import com.tordanor.vrs.wf.wfclient.WFClient;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CopyReportFileProcessor
    implements ITaskProcessors
{
    private static Log logManager =
        LogFactory.getLog(CopyReportFileProcessor.class);

    public CopyReportFileProcessor()
    {
        super();
    }

    public void execute(int tid, int taskId)
        throws VermilionFatalException,
               VermilionNonFatalException
    {
        try
        {
            WFEngineBD.copyReportFileTask(tid, taskId);
        }
        catch(Exception ex)
        {
            logManager.error("Error in EmailReportProcessor processor" + ex, ex);
            
            if(WFClient.resetRequired(ex))
            {
                WFClient.setResetWFEngineFlag(tid, ex.getMessage());
            }
        }
    }
}
