/*
 * Lifecycle contract for background processes: startProcess begins their work and may throw fatal
 * or non-fatal errors, and stopProcess halts it.
 */
package com.tordanor.vrs.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;

public interface IVRSProcess {
	
	public void startProcess() throws VermilionFatalException, VermilionNonFatalException;

	public void stopProcess();
	
}
