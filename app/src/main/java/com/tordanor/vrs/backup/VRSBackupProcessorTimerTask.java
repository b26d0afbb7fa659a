/*
 * Timer task that runs one backup cycle on the processor it was built with; a new task must be
 * created for every schedule.
 */
package com.tordanor.vrs.backup;

import java.util.TimerTask;

public class VRSBackupProcessorTimerTask extends TimerTask {
	
	// instance variables
	private VRSBackupProcessor _backupProcessor = null;

	// constructor
	public VRSBackupProcessorTimerTask(VRSBackupProcessor backupProcessor) {
		this._backupProcessor = backupProcessor;
	}
	
	// main business method
	public void run() {
		this._backupProcessor.processBackupCycle();
	}
}
