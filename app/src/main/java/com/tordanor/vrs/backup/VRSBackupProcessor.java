/*
 * Declares the lifecycle every backup processor follows: initialise, then startPolling, then
 * repeated processBackupCycle calls, with one shared static instance.
 */
package com.tordanor.vrs.backup;

import com.tordanor.vrs.common.exception.VermilionFatalException;

public abstract class VRSBackupProcessor {
	
	// class instance variables
	protected static VRSBackupProcessor backupProcessor = null;

	// abstract methods
	abstract protected void initialise() throws VermilionFatalException;

	abstract protected void startPolling();
	
	abstract protected void processBackupCycle();	
}
