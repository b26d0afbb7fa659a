/*
 * Command-line entry point that loads dst instances from a source dst into a target dst for one
 * tenancy. It first routes logging to ./log/loadManualData.log through LoggingHelper, then lets
 * LoadManualDataHelper validate the arguments. Only if they pass are the parameters echoed, load()
 * run and the import count reported. Any exception along the way is caught and reported as a
 * console error, so main returns normally instead of propagating it.
 */
package com.tordanor.vrs.dgs.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Execution entry point for manual loading of data for dst instances. */
@SuppressWarnings("nls")
public class LoadManualData {
	
	static Log log = LogFactory.getLog(LoadManualData.class);
	
	/** Main entry point. */
	public static void main(String[] args) throws VermilionFatalException {

		try {
			
			// Set up verbose file logging to ./log/loadManualData.log
			LoggingHelper.setOptions("./log", "loadManualData", true);
			LoadManualDataHelper dataHelper = new LoadManualDataHelper();
			dataHelper.validate(args);
			// When isValid is false, main prints nothing more and returns.
			if (dataHelper.isValid()) {
				
				//Information printed on console as well
				LoggingHelper.outputConsoleMessage("Tenancy Code = [" + dataHelper.getTenancyCode() + "]");
				LoggingHelper.outputConsoleMessage("Source DST Code = [" + dataHelper.getSourceDSTCode() + "]");
				LoggingHelper.outputConsoleMessage("Target DST Code = [" + dataHelper.getTargetDSTCode() + "]");
				if (dataHelper.getPropertyFile() != null) {
					LoggingHelper.outputConsoleMessage("Property File = [" + dataHelper.getPropertyFile() + "]");
				}
				LoggingHelper.outputConsoleMessage("Started dst instance load.");

				// Load the data
				dataHelper.load();
				LoggingHelper.outputConsoleMessage("Imported " + dataHelper.getImportCount() + " dst instances into target dst [" + dataHelper.getTargetDSTCode() + "].");
			}
			return;
		} catch (Exception ex) {
			String err = "VRS dst instance load aborted due to fatal error: [" + ex.getMessage() + "]";
			LoggingHelper.outputConsoleErrorMessage(err);
		}

	}

}
