/*
 * Thread whose run records a report-generator stop event in the audit trail for the tenant id it
 * was built with.
 */
package com.tordanor.vrs.rg.util.jms;

import com.tordanor.vrs.core.util.AuditTrail;

class RgShutDownHookThread extends Thread 
{
    private int tid;
    
    public RgShutDownHookThread(int tid) 
    {
        super();
        this.tid =tid;
    }
    
    @Override
    public void run() 
    {
    	AuditTrail.rgStopEvent(tid);
    }	
}
