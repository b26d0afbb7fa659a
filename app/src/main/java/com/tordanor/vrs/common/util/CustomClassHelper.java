/*
 * Keeps one instance per tenant id that resolves custom classes by name from the tenant's user
 * library directory, checks that each one extends or implements the expected type, and caches the
 * resulting Class objects in a map. Callers go through getInstance and then one of the typed load
 * methods. All of those go through loadCustomClass, which checks the cache first and calls
 * loadClass on a miss. When hot deploy is on, a lookup may poll the directory, at most once per
 * polling period, for class files newer than the last detected change; if one is found, the whole
 * cache is emptied so later lookups reload. Cache reads, clears and writes all lock on classMap.
 */
package com.tordanor.vrs.common.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.core.util.IEntitySelectionProcessor;
import com.tordanor.vrs.dgs.api.CustomParser;
import com.tordanor.vrs.dgs.util.IGenericCustomParser;
import com.tordanor.vrs.rg.util.IRuleProcessor;
import com.tordanor.vrs.wf.util.gentask.IGenTaskProcessor;
import com.tordanor.vrs.wf.util.tasks.TaskProcessor;
import com.tordanor.vrs3.common.ejb3.utility.LoggingHelper;
import com.tordanor.vrs3.rg2.util.IGridProcessor;

import java.io.File;
import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Singleton wrapper class around processing custom Java classes. This class provides a simple, thread-safe interface
 * to the custom Java processing configuration functionality, but it optimizes access to custom Java code from the
 * processing threads (like DGS threads) by caching the class objects in a synchronized HashMap. In environments where
 * development time is usually spent writing code, the hotDeploy feature allows the custom class structure to be updated
 * without system restart. This makes for a faster development experience, but has an inherent performance impact
 * once the system is in production.
 * 
 * In production environments, the hotDeploy flag can be set to false, still providing the speed benefits of the
 * hashmap caching without incurring the cost of polling for changed class files.
 */
public class CustomClassHelper extends AbstractCustomClassUtility
{
	/** The logger. **/
	private static Log log = LogFactory.getLog(CustomClassHelper.class);
	
	/**
	 * The time in milliseconds between polling operations for checking if any class files have changed in the user path.
	 */
	private static final long pollingPeriod = 30000L;
	
	/**
	 * Map of running CustomClassHelper instances keyed by the tid value associated with the tenant.
	 */
	private static HashMap<Integer, CustomClassHelper> tidHelperMap = new HashMap<Integer, CustomClassHelper>();

	/**
	 * Flag controlling whether error messages include the class name and directory details. Read from the
	 * LoggingHelper.
	 */
	private static boolean verboseErrMsg = LoggingHelper.isVerboseErrorMessage();
	
	/**
	 * The tid value associated with the tenant for this processing instance.
	 */
	private int tid;
	
	/**
	 * The map of custom class objects cached for processing.
	 */
	private HashMap<String, Class<?>> classMap = new HashMap<String, Class<?>>();
	
	/**
	 * Flag indicating whether polling for new or updated Java class files should be done against the user path
	 * for this server.
	 */
	private boolean hotDeploy = false;

	/**
	 * Value holding the last time changed classes were detected in the file system.
	 */
	private long lastFileChangeDetected;

	/**
	 * The last time the user path was polled for changed class files.
	 */
	private long lastChecked;

	/**
	 * The path of the directory holding the custom class files to load.
	 */
	private String userLibPath = "";
	
	/**
	 * Constructor initializing the hot deploy setting and the directory to check whenever looking for new and
	 * updated class files.
	 */
	private CustomClassHelper(int tid)
	{
		this.tid = tid;
		
		// Both timestamps start at construction time, so hot deploy only counts class files
		// modified after this helper was created as changes.
		lastChecked = System.currentTimeMillis();
		lastFileChangeDetected = lastChecked;
		
		// Acquire the value controlling whether changed or added class files should be dynamically loaded
		try
		{
			// If the lookup throws, hotDeploy keeps its false default and only a warning is
			// logged.
			hotDeploy = VRMUtility.convertToBoolean(FilePropertyManager.getProperty(tid, "DGS_CUSTOM_CLASS_HOT_DEPLOY", "VRSGlobal.properties"));		
		}
		catch (VermilionFatalException vermilionFatalException)
		{
			log.warn(VRMUtility.getTenancyPrefix(tid) + "Unable to determine configuration setting for " + "DGS_CUSTOM_CLASS_HOT_DEPLOY");
		}
		
		// Acquire the file path for the directory
		try
		{
			String strRootPath = FilePropertyManager.getProperty(tid, "ROOT_DATA_PATH", "VRSGlobal.properties");
			String tenancyPrefix = TenantConfigUtility.getTenancySpecificDirectoryPrefix(tid);
			String path = FilePropertyManager.getProperty(tid, "USER_LIB_DIR", "VRSGlobal.properties");
			
			// The directory is built from the root data path, then the tenant-specific prefix,
			// then the user lib directory, in that order. If any lookup throws, userLibPath keeps
			// its initial value and the problem shows up later, when loadClass checks the
			// directory.
			String fileURL = VRMUtility.concatenateFilePathComponents(strRootPath, tenancyPrefix, path);
			
			log.info(VRMUtility.getTenancyPrefix(tid) + "userLibPath = " + fileURL);
			
			userLibPath = fileURL;
		}
		catch (VermilionFatalException vermilionFatalException)
		{
			log.warn(VRMUtility.getTenancyPrefix(tid) + "Unable to determine configuration setting for " + "USER_LIB_DIR");
		}
	}

	/**
	 * Returns the CustomClassHelper instance associated with a particular tenant.
	 * @param tid the tid value associated with the tenant.
	 * @return the CustomClassHelper instance.
	 */
	public synchronized static CustomClassHelper getInstance(int tid)
	{
		// The whole method is synchronized on the class, so two threads asking for a new tid get
		// the same instance. Entries are never removed, so each tenant's cache lasts as long as
		// the class.
		CustomClassHelper helper = tidHelperMap.get(tid);
		
		if(helper == null)
		{
			helper = new CustomClassHelper(tid);
			tidHelperMap.put(tid, helper);
		}
		
		return helper;
	}
	
	/**
	 * Loads a cached class object if it exists. If it is not in the cache, a null value is returned.
	 * @param classToReturn the Java class to extend or implement.
	 * @param className the name of the Java class to load.
	 * @return the class object cached for the specified class name, or null if the class object was not in the cache.
	 * @throws VermilionNonFatalException
	 */
	private <T> Class<T> loadCachedClass(Class<T> classToReturn, String className) throws VermilionNonFatalException
	{
		Class<T> cachedClass = null;
		
		// Controlling hotdeploy in order to handle it here
		synchronized(classMap)
		{
			// A detected change clears every cached class, not only the requested one, and leaves
			// the result null so the caller reloads. lastFileChangeDetected moves to the poll time
			// just stored in lastChecked, so the same files are not reported again. Example: a
			// poll at 100000 finds a file modified at 95000, later than 60000; the cache is
			// cleared and the marker becomes 100000.
			if(hotDeploy && fileChangeDetected())
			{
				classMap.clear();
				lastFileChangeDetected = lastChecked;
			}
			else
			{
				// The key is the class name alone; the assignability check was made when loadClass
				// stored the entry.
				cachedClass = (Class<T>)classMap.get(className);
			}	
		}
		
		return cachedClass;
	}
	
	/**
	 * Generic method for loading a custom Java class. If the class is in the cache, it is returned. If not, then it
	 * is loaded from the user library directory and added to the cache.
	 * @param classToLoad the Java class to extend or implement.
	 * @param className the name of the Java class to load.
	 * @return the loaded Java class.
	 * @throws VermilionNonFatalException
	 */
	public <T> Class<T> loadCustomClass(Class<T> classToLoad, String className) throws VermilionNonFatalException
	{
		// Null means either a cache miss or a cache just cleared by hot deploy. Both cases fall
		// through to loadClass, which also stores the class in the cache again.
		Class<T> cachedClass = loadCachedClass(classToLoad, className);
		
		if(cachedClass == null)
		{
			return loadClass(classToLoad, className);
		}
		
		log.info(VRMUtility.getTenancyPrefix(tid) + "Custom class " + className + " already loaded");
		
		return cachedClass;
	}
	
	/**
	 * Loads a custom processor class that implements ICustomProcessor.
	 * @param className the name of the Java class to load.
	 * @return the Java class, if found and successfully loaded.
	 */
	public Class<ICustomProcessor> loadCustomProcessorClass(String className) throws VermilionNonFatalException
	{
		// Each typed loader only fixes the expected supertype. loadClass checks the loaded class
		// against that type and caches it under the bare class name.
		return loadCustomClass(ICustomProcessor.class, className);
	}
	
	/**
	 * Loads a custom processor class implementing TaskProcessor.
	 * @param className the Java class to search for.
	 * @return the Java class definition.
	 */
	public Class<TaskProcessor> loadTaskProcessorClass(String className) throws VermilionNonFatalException
	{
		return loadCustomClass(TaskProcessor.class, className);
	}
	
	/**
	 * Loads an RG2 grid processor implementing IGridProcessor.
	 * @param className the Java class to search for.
	 * @return the Java class.
	 */
	public Class<IGridProcessor> loadRG2GridProcessorClass(String className) throws VermilionNonFatalException
	{
		return loadCustomClass(IGridProcessor.class, className);
	}
	
	/**
	 * Loads a class that extends or implements CustomParser.
	 * @param className the Java class to search for.
	 * @return the class.
	 */
	public Class<CustomParser> loadCustomParserClass(String className) throws VermilionNonFatalException
	{
		return loadCustomClass(CustomParser.class, className);
	}
	
	/**
	 * Loads a generic custom parser class that implements IGenericCustomParser.
	 * @param className the Java class to search for.
	 * @return the class.
	 */
	public Class<IGenericCustomParser> loadGenericCustomParserClass(String className) throws VermilionNonFatalException
	{
		return loadCustomClass(IGenericCustomParser.class, className);
	}
	
	/**
	 * Loads a generic task processor class that implements IGenTaskProcessor.
	 * @param className the Java class to search for.
	 * @return the class.
	 */
	public Class<IGenTaskProcessor> loadGenTaskProcessorClass(String className) throws VermilionNonFatalException
	{
		return loadCustomClass(IGenTaskProcessor.class, className);
	}
	
	/**
	 * Loads a rule processor class that implements IRuleProcessor.
	 * @param className the Java class to search for.
	 * @return the class.
	 */
	public Class<IRuleProcessor> loadRuleProcessorClass(String className) throws VermilionNonFatalException
	{
		return loadCustomClass(IRuleProcessor.class, className);
	}
	
	/**
	 * Loads a custom processor class that implements IEntitySelectionProcessor.
	 * @param className the name of the Java class to load.
	 * @return the Java class, if found and successfully loaded.
	 */
	public Class<IEntitySelectionProcessor> loadEntitySelectorProcessorClass(String className) throws VermilionNonFatalException
	{
		return loadCustomClass(IEntitySelectionProcessor.class, className);
	}
	
	/**
	 * Performs the actual class loading.
	 * @param classToLoad the Java class definition that the custom class to be loaded is expected to extend
	 * or implement.
	 * @param className the class name.
	 * @return the class object
	 */
	private <T> Class<T> loadClass(Class<T> classToLoad, String className) throws VermilionNonFatalException
	{
		Class<T> loadedClass = null;
		
		try
		{
			log.info(VRMUtility.getTenancyPrefix(tid) + "Loading custom class " + className + " from directory " + userLibPath);
			
			File userLib = new File(userLibPath);
			
			// Checked on every load, so a directory removed after construction fails here rather
			// than in the class loader.
			if (!userLib.exists() || !userLib.isDirectory())
			{
				log.error("userlib folder not found for custom classes");
				throw new VermilionFatalException("Error occured in  CustomClassProcessor, processClasses(). Invalid user library package [" + userLibPath + "]. ", 11275);
			}
			
			// A class loader is requested from the inherited getClassLoader on every uncached
			// load, and the class is looked up by its fully qualified name.
			loadedClass = (Class<T>)this.getClassLoader(userLib).loadClass(className);
			
			// isAssignableFrom is true for the expected type itself and for any subclass or
			// implementor of it.
			if(classToLoad.isAssignableFrom(loadedClass))
			{
				log.info(VRMUtility.getTenancyPrefix(tid) + "Custom class " + className + " loaded successfully from directory " + userLibPath);
			}
			else
			{
				// The class name and the expected type appear in the message only when
				// verboseErrMsg is set.
				String msg = VRMUtility.getTenancyPrefix(tid) + " Unable to load class" + (verboseErrMsg ? (" " + className + " as it does not extend or implement " + classToLoad.getName()) : "") + ".";
				
				log.error(msg);
				
				// This fatal exception, like the one for a missing directory, is caught by the
				// Exception handler below and rethrown as a VermilionNonFatalException with code
				// 10. Callers therefore only see the non-fatal type.
				throw new VermilionFatalException(msg, 17006);
			}
			
			synchronized(classMap)
			{
				// Only classes that passed the type check are cached; a later put for the same
				// name replaces the earlier entry.
				classMap.put(className, loadedClass);
			}
			
			return loadedClass;
		}
		catch (SecurityException se)
		{
			// SecurityException gets its own log message, but it ends with the same non-fatal
			// exception and code 10 as every other failure.
			log.error(VRMUtility.getTenancyPrefix(tid) + "Error loading custom class: " + se.getMessage(), se);
			
			throw new VermilionNonFatalException("Error loading custom class: " + se.getMessage(), 10);
		}
		catch (Exception e)
		{
			String msg = VRMUtility.getTenancyPrefix(tid) + " Unable to load class" + (verboseErrMsg ? (" " + className + " from directory " + userLibPath) : "") + ".";
			
			log.error(msg, e);
			
			throw new VermilionNonFatalException(msg, 10);
		}
	}
	
	/**
	 * Checks, at most once per polling period, for class files changed in the user library directory since the
	 * last detected change.
	 * @return whether any files have been changed.
	 */
	private boolean fileChangeDetected()
	{
		boolean changeDetected = false;
		long currTime = System.currentTimeMillis();
		
		// The condition is strictly greater than. Example: with lastChecked at 1000, a call at
		// 31000 does not poll and a call at 31001 does. Between polls the method returns false, so
		// the cache is kept.
		if(currTime > lastChecked + pollingPeriod)
		{
			changeDetected = classFileChangedInDirectory(new File(userLibPath));
			
			// Updated whether or not a change was found, which starts the next 30-second wait.
			lastChecked = currTime;
		}
		
		return changeDetected;
	}
	
	/**
	 * Recursive function to search all files in a directory and sub-directories for class files that
	 * are newer than the last detected change.
	 * @param dir the File object for the directory to begin search in.
	 * @return whether the classes have changed since the last detected change.
	 */
	private boolean classFileChangedInDirectory(File dir)
	{
		boolean changeDetected = false;
		File[] files = dir.listFiles();
		
		// The directory is missing or unreadable
		if (files == null)
		{
			// A null listing counts as no change, so the cache stays intact.
			return changeDetected;
		}
		
		for (int iCount = 0; iCount < files.length; iCount++)
		{
			File file = files[iCount];
			
			if(file.isDirectory())
			{
				// The assignment inside the condition carries the subdirectory's result out of the
				// loop. The search stops at the first newer class file anywhere in the tree.
				if(changeDetected = classFileChangedInDirectory(file))
				{
					break;
				}
			}
			else if(file.getAbsolutePath().endsWith(".class"))
			{
				// Only the modification times of .class files are compared. Deleting a class file,
				// or changing any other file, is not detected.
				if(file.lastModified() > lastFileChangeDetected)
				{
					log.info(VRMUtility.getTenancyPrefix(tid) + "File " + file.getAbsolutePath() + " has changed");
					changeDetected = true;
					break;
				}
			}
		}
		
		return changeDetected;
	}
}
