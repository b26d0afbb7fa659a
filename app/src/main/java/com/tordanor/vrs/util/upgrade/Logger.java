/*
 * The console log of ConfigUpgrader and its helpers. Info, warnings and errors always go out
 * (errors to standard error); debug lines only once setVerbose(true) was called (--verbose).
 */
package com.tordanor.vrs.util.upgrade;

public class Logger {

	private static boolean verbose = false;

	private Logger() {
	}

	public static void setVerbose(boolean verbose) {
		Logger.verbose = verbose;
	}

	public static void logDebug(String message) {
		if (verbose) {
			System.out.println("DEBUG: " + message);
		}
	}

	public static void logInfo(String message) {
		System.out.println(message);
	}

	public static void logWarn(String message) {
		System.out.println("WARN:  " + message);
	}

	public static void logError(String message) {
		System.err.println("ERROR: " + message);
	}
}
