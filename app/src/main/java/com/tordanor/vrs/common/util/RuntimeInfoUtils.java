/*
 * Names the code that is running, for log messages: the calling method, the calling class, or
 * both with the source file and line. Read from the current thread's stack trace.
 */
package com.tordanor.vrs.common.util;

public class RuntimeInfoUtils {

	/** Stack index of the caller of the public method: getStackTrace, the helper, the public method, the caller. */
	private static final int CALLER = 3;

	private RuntimeInfoUtils() {
	}

	private static StackTraceElement getCaller() {
		StackTraceElement[] stack = Thread.currentThread().getStackTrace();
		return stack.length > CALLER ? stack[CALLER] : stack[stack.length - 1];
	}

	/** The name of the method that calls this one. */
	public static String getMethodName() {
		return getCaller().getMethodName();
	}

	/** The fully qualified name of the class whose method calls this one. */
	public static String getClassName() {
		return getCaller().getClassName();
	}

	/** "Class.method(File.java:line)" of the method that calls this one. */
	public static String getCurrentExecInfoStr() {
		return getCaller().toString();
	}
}
