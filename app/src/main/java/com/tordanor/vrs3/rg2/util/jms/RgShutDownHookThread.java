/*
 * Thread that, when run, records an RG stop event for its tid through AuditTrail.rgStopEvent.
 */
package com.tordanor.vrs3.rg2.util.jms;

import com.tordanor.vrs.core.util.AuditTrail;

class RgShutDownHookThread extends Thread {

    private int tid;

    public RgShutDownHookThread(int tid) {
        this.tid = tid;
    }

    @Override
    public void run() {
        //log RG stopped event in audit trail
        AuditTrail.rgStopEvent(tid);
    }
}
