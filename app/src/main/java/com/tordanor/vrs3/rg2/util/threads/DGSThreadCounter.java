/*
 * Holds a plain int count shared by a run's DGSThreads; it does no locking itself, so callers
 * synchronize on the instance, as DGSThreads.run does when decrementing.
 */
package com.tordanor.vrs3.rg2.util.threads;

/**
 * Wraps a shared thread counter for the {@link DGSThreads} component
 * instances of a single report generation run.
 */
public class DGSThreadCounter
{

    private int threadCount = 0;

    public DGSThreadCounter()
    {
        // default constructor
    }


    public void incrementThreadCount()
    {
        threadCount++;
    }


    public void decrementThreadCount()
    {
        threadCount--;
    }


    public Integer getThreadCount()
    {
        return threadCount;
    }

}
