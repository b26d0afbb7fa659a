/*
 * Defines the single execute entry point that every task processor here implements, taking a tid
 * and a task id.
 */
package com.tordanor.vrs.wf.util.tasks;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;

/**
 * Base interface for task processors.  All processors must implement
 * an execute method that takes a tid and task identifier as
 * arguments.
 */
public interface ITaskProcessors {
    /**
     * Each implementation handles its own errors, so a caller cannot rely on these exceptions
     * being thrown.
     */
    public void execute(int tid, int taskId) throws VermilionFatalException, VermilionNonFatalException;
}
