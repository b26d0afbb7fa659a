package com.tordanor.vrs.wf.util.tasks;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.ICustomProcessor;
import com.tordanor.vrs.wf.biz.data.CustomTaskResponse;

/**
 * The TaskProcessor interface is implemented to create a custom delivery task.
 *
 * @see com.tordanor.vrs.wf.biz.data.CustomTaskResponse
 */
public interface TaskProcessor extends ICustomProcessor {



    /**
     * Completes the current task.
     *
     * @throws VermilionNonFatalException if any error is encountered during processing the task.
     * @throws VermilionFatalException if any error is encountered during processing the task.
     */
    public void processTask(int tid, String[] fileInputs, CustomTaskResponse response)
            throws VermilionNonFatalException, VermilionFatalException;

}
