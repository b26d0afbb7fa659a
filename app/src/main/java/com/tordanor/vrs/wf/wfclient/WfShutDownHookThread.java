/*
 * Records a workflow stop event for one tenancy when the JVM shuts down.
 */
package com.tordanor.vrs.wf.wfclient;

import com.tordanor.vrs.core.util.AuditTrail;

class WfShutDownHookThread extends Thread {

    private int tid;

    public WfShutDownHookThread (int tid) {

        this.tid = tid;
    }


    @Override
    public void run () {

        AuditTrail.wfStopEvent(this.tid);
    }
}
