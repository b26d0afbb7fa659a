/*
 * Declares a processor that reports a name through getName.
 */
package com.tordanor.vrs.dgs.util;

public interface ICustomProcessor {
	public String getName();
}
