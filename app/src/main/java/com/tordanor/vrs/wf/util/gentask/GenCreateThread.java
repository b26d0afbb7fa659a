/*
 * Runs task generation for one view component on a separate thread. The constructor captures the
 * thread id, the generation class name and the component data. run() passes them to
 * WfBD.generateTasks and then marks the schedule as running under the component's id.
 */
package com.tordanor.vrs.wf.util.gentask;

import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.wf.biz.bd.WfBD;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GenCreateThread extends Thread {
	private int tid = 0;
	private String strGenClass = null;
	private static Log logManager = LogFactory.getLog(GenCreateThread.class);
	ViewCompData viewCompData = null;
	
	public GenCreateThread(int tid, String strGenerationClass, ViewCompData viewCmpData)
	{
		this.tid = tid;
		this.strGenClass = strGenerationClass;
		this.viewCompData = viewCmpData;
		logManager.info("GenCreateThread instantiated");
	}
	
	public void run() {
		logManager.info("GenCreateThread: Thread's RUN method called");
		try { 
			// 1. Run the Task Generation process
			WfBD.generateTasks(this.tid, this.strGenClass, this.viewCompData);
			
			// 2. Now set the state in the schedule to 'R'unning
			WfBD.setScheduleRunning(this.tid, new Integer (this.viewCompData.getCompId()));
		}
		catch(Throwable ex) {
			// Any Throwable is caught here, including one from generateTasks, so the schedule
			// update is skipped and the error is only logged; the thread's caller never sees it.
			logManager.error("Error in GenTaskProcessor: " + ex.getMessage(), ex);
		}
	} 
}
