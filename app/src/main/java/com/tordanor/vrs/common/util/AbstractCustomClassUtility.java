/*
 * Lets subclasses load classes from one extra file or directory on top of their own class loader.
 * URL and security failures are wrapped in VermilionFatalException with error code 10.
 */
package com.tordanor.vrs.common.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractCustomClassUtility
{
	/**
	 * The log category is CustomClassProcessor, not this class, so the debug output appears under
	 * that name.
	 */
	private static Log log= LogFactory.getLog(CustomClassProcessor.class);

	protected final ClassLoader getClassLoader(File userLib) 
	throws VermilionFatalException
	{
		try
		{
			// File.toURI ends the URI with a slash when the path is an existing directory.
			// URLClassLoader then reads it as a class directory, and otherwise as a JAR file.
			String urlString= userLib.toURI().toString();
			// A new loader is built on every call. Its parent is the subclass's own loader, so
			// classes found there are used before those in userLib.
			URLClassLoader cl= new URLClassLoader(new URL[] { new URL(urlString) }, 
					this.getClass().getClassLoader());

			if (log.isDebugEnabled()) {
				StringBuilder sb= new StringBuilder("Created new URL class loader. URL class path: ");
				int i= 0;
				for (URL url : cl.getURLs()) {
					// Joins URLs with semicolons, so two entries would print as first;second.
					if (i++ > 0) {
						sb.append(";");
					}
					sb.append(url.toExternalForm());
				}
				log.debug(sb.toString());
			}

			return cl;
		}
		catch (MalformedURLException mfue)
		{
			throw new VermilionFatalException(
					"Error creating classloader: " + mfue.getMessage(), 10);
		}
		catch (SecurityException se)
		{
			throw new VermilionFatalException(
					"Error creating classloader: " + se.getMessage(), 10);
		}
	}
}
