/*
 * Scans a tenant's user library directory for class files and loads each one. Every concrete class
 * implementing one of the custom processor interfaces is recorded in a per-tenant property group
 * named for that interface, together with the getName() of a fresh instance. Callers get a
 * per-tenant instance from getInstance and then call a getter. Each getter reads its property
 * group and runs processClasses when the group is absent or hot deploy is on. processClasses first
 * removes the groups, then walks the directory tree through processDir, processFile and
 * determineIfCustomProcessor. The hot deploy flag is read once, from tenant 1's configuration,
 * when the class initializes, and it applies to every tenant.
 */
package com.tordanor.vrs.common.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.core.util.IEntitySelectionProcessor;
import com.tordanor.vrs.dgs.util.IFilterProcessor;
import com.tordanor.vrs.dgs.util.IGenericCustomParser;
import com.tordanor.vrs.dgs.util.IGenericExternalProcessor;
import com.tordanor.vrs.rg.util.IRuleProcessor;
import com.tordanor.vrs.wf.util.gentask.IGenTaskProcessor;
import com.tordanor.vrs.wf.util.tasks.DeliveryTaskProcessor;
import com.tordanor.vrs.wf.util.tasks.PackageDeliveryTaskProcessor;
import com.tordanor.vrs.wf.util.tasks.TaskProcessor;
import com.tordanor.vrs3.rg2.util.IGridProcessor;

import java.io.File;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Hashtable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Unlike the per-class cache kept elsewhere, this class publishes its results through
 * VRMPropertyManager property groups. Any code that reads those groups sees the outcome of the
 * latest scan.
 */
public class CustomClassProcessor extends AbstractCustomClassUtility
{
	/** The tenant id for which this CustomClassProcessor instance will perform processing.**/ 
	private int tid;

	/** Map containing the CustomClassProcessor instances for each tid. **/
	private static HashMap<Integer, CustomClassProcessor> processorInstances = new HashMap<Integer, CustomClassProcessor>();
	
	/** The user library path. **/
	private String userLibPath = null;

	/**
	 * Flag to control whether the class files should be reloaded from disk as part of the processing cycle. Using this
	 * flag allows class files to be reloaded when the files in the user library path change, while having the flag
	 * on a global environment configuration preserves the CPU time of reloading the class files while keeping the
	 * functionality to support development environments for software developers.
	 */
	private static boolean hotDeploy = false;
	
	/** The logger. **/
	private static Log log = LogFactory.getLog(CustomClassProcessor.class);

	static
	{
		try
		{
			// Tenant id 1 is used here regardless of which tenants later create instances. A
			// failed lookup leaves the flag false and logs nothing.
			hotDeploy = VRMUtility.convertToBoolean(FilePropertyManager.getProperty(1, "DGS_CUSTOM_CLASS_HOT_DEPLOY", "VRSGlobal.properties"));		
		}
		catch (VermilionFatalException vermilionFatalException)
		{
			// Do nothing -- if the property cannot be read, we will just leave the value as false
		}
	}
	
	/**
	 * Private constructor overridden to acquire the file path for the directory containing classes. The constructor is
	 * private to enforce the singleton pattern, where the getInstance method should be used to acquire an instance
	 * of the CustomClassProcessor.
	 * @param tid the tenant id.
	 * @throws VermilionFatalException
	 */
	private CustomClassProcessor(int tid) throws VermilionFatalException
	{
		this.tid = tid;
		// If any lookup throws, the exception leaves the constructor, no instance is stored, and
		// the next getInstance call tries again.
		String strRootPath = FilePropertyManager.getProperty(tid, "ROOT_DATA_PATH", "VRSGlobal.properties");
		String tenancyPrefix = TenantConfigUtility.getTenancySpecificDirectoryPrefix(tid);
		String path = FilePropertyManager.getProperty(tid, "USER_LIB_DIR", "VRSGlobal.properties");
		
		String fileURL = VRMUtility.concatenateFilePathComponents(strRootPath, tenancyPrefix, path);

		// The trailing separator matters because processFile strips exactly userLibPath.length()
		// characters from each file path. Example: with "/data/t1/userlib/" and file
		// "/data/t1/userlib/com/example/Foo.class", the rest is "com/example/Foo.class", which
		// processFile turns into "com.example.Foo". Without the separator, the name would start
		// with a dot.
		if (!fileURL.endsWith("/") && !fileURL.endsWith("\\"))
		{
			fileURL += "/";
		}
		
		userLibPath = fileURL;
	}

	/**
	 * Returns the CustomClassProcessor instance for the given tid value.
	 * @param tid the id associated with the tenant for which the CustomClassProcessor instance will perform
	 * processing.
	 * @return the CustomClassProcessor instance.
	 * @throws VermilionFatalException
	 */
	public static synchronized CustomClassProcessor getInstance(int tid) throws VermilionFatalException
	{
		// A missing entry creates and stores a new instance, and instances are never removed. The
		// constructor's VermilionFatalException reaches the caller unchanged.
		CustomClassProcessor processorInstance = processorInstances.get(tid);
		
		if(processorInstance == null)
		{
			processorInstance = new CustomClassProcessor(tid);
			
			synchronized(processorInstances)
			{
				processorInstances.put(tid, processorInstance);
			}
		}
		
		return processorInstance;
	}
	

	/** This method checks whether the file passed to it, which indicates a custom processing class, matches the syntax
	 *  for a class with the correct super class. If it is successfully identified to be a properly configured custom
	 *  processing class, the properties are created, while if it is incorrectly formatted, an error message is logged
	 *  indicating the file could not be loaded as a custom process class.
	 * @param cl the class loader used to load the class.
	 * @param file File object used to locate the class on disk (in loading).
	 */
	private void processFile(ClassLoader cl, File file)
	{
		String strFileCompletePath = file.toString();
		int iLength = userLibPath.length();
		// This assumes the file's path text starts with userLibPath exactly as stored, which holds
		// for files reached from new File(userLibPath) through processDir.
		String strFileName = strFileCompletePath.substring(iLength);

		// Both separator kinds are converted, so backslash and slash paths give the same dotted
		// name.
		String strPackFileName = strFileName.replace('\\', '.');
		strPackFileName = strPackFileName.replace('/', '.');
		strPackFileName = strPackFileName.trim();

		if (!strPackFileName.endsWith(".class"))
		{
			log.error("Can Not Load file " + strFileCompletePath + " as a custom process class");
			return;
		}

		// remove the extension .class
		int iPeriodIndex = strPackFileName.lastIndexOf(".");
		// Cuts at the last period, which removes only the trailing ".class" and keeps the package
		// dots.
		String strClassPath = strPackFileName.substring(0, iPeriodIndex);

		// log out what class we are trying to load.
		log.info("Loading class: " + strClassPath);
		
		try
		{
			// load the class.
			Class<?> currentClass = cl.loadClass(strClassPath);
			// A class loaded by the shared loader is only registered if it passes
			// determineIfCustomProcessor's checks.
			determineIfCustomProcessor(currentClass, strClassPath);
		}
		catch (Throwable e)
		{
			// Throwable is caught, so a load or link error, a failed constructor or a failed cast
			// is logged and the scan moves on to the next file.
			log.error("Cannot Load file " + strFileCompletePath + " as a custom process class: " + e, e);
		} 
	}
	
	/**
	 * Processes the Class object created from the strClassPath, categorizing it and storing into the appropriate 
	 * property group based on its interfaces.
	 * @param processorClass the Class object.
	 * @param strClassPath the Java class name.
	 * @throws Exception
	 */
	private void determineIfCustomProcessor(Class<?> processorClass, String strClassPath) throws Exception
	{
		int iModifiers = processorClass.getModifiers();

		// if not an abstract class or interface and implement the correct interface
		if (!Modifier.isAbstract(iModifiers) && !Modifier.isInterface(iModifiers))
		{
			// The order of this chain matters: a class implementing several of these interfaces is
			// registered only under the first matching group. Every branch casts the new instance
			// to ICustomProcessor, so a class that lacks it throws ClassCastException, which
			// processFile logs.
			if (IGenericExternalProcessor.class.isAssignableFrom(processorClass))
			{
				ICustomProcessor obj = (ICustomProcessor)processorClass.newInstance();
				VRMPropertyManager.setProperty(tid, "DGS_EXTERNAL_PROCESSOR_INTERFACE", strClassPath, obj.getName());	
			}
			else if (IFilterProcessor.class.isAssignableFrom(processorClass))
			{
				ICustomProcessor obj = (ICustomProcessor)processorClass.newInstance();
				VRMPropertyManager.setProperty(tid, "DGS_FILTER_PROCESSOR_INTERFACE", strClassPath, obj.getName());
			}
			else if (TaskProcessor.class.isAssignableFrom(processorClass))
			{
				ICustomProcessor obj = (ICustomProcessor)processorClass.newInstance();
				VRMPropertyManager.setProperty(tid, "WF_TASK_PROCESSOR_INTERFACE", strClassPath, obj.getName());

				// These two checks are independent and come on top of the task processor group, so
				// one class can appear in all three groups.
				if(DeliveryTaskProcessor.class.isAssignableFrom(processorClass))
				{
					VRMPropertyManager.setProperty(tid, "WF_DELIVERY_TASK_PROCESSOR", strClassPath, obj.getName());
				}

				if(PackageDeliveryTaskProcessor.class.isAssignableFrom(processorClass))
				{
					VRMPropertyManager.setProperty(tid, "WF_PACKAGE_DELIVERY_TASK_PROCESSOR", strClassPath, obj.getName());
				}
			}
			else if (IGenTaskProcessor.class.isAssignableFrom(processorClass))
			{
				ICustomProcessor obj = (ICustomProcessor)processorClass.newInstance();
				VRMPropertyManager.setProperty(tid, "WF_TASK_GENERATOR_INTERFACE", strClassPath, obj.getName());
			}
			else if (IGenericCustomParser.class.isAssignableFrom(processorClass))
			{
				ICustomProcessor obj = (ICustomProcessor)processorClass.newInstance();
				VRMPropertyManager.setProperty(tid, "DGS_CUSTOM_PARSER_INTERFACE", strClassPath, obj.getName());
			}
			else if (IGridProcessor.class.isAssignableFrom(processorClass))
			{
				ICustomProcessor obj = (ICustomProcessor)processorClass.newInstance();
				VRMPropertyManager.setProperty(tid, "RG_GRID_PROCESSOR_INTERFACE", strClassPath, obj.getName());
			}
			else if (IRuleProcessor.class.isAssignableFrom(processorClass))
			{
				ICustomProcessor obj = (ICustomProcessor)processorClass.newInstance();
				VRMPropertyManager.setProperty(tid, "RG_RULE_PROCESSOR_INTERFACE", strClassPath, obj.getName());
			}
			else if (IEntitySelectionProcessor.class.isAssignableFrom(processorClass))
			{
				ICustomProcessor obj = (ICustomProcessor)processorClass.newInstance();
				VRMPropertyManager.setProperty(tid, "ENTITY_SELECTION_PROCESSOR_INTERFACE", strClassPath, obj.getName());
			}
		}
	}
	
	/**
	 * Recursive function that searches a directory and all its sub-directories looking for files. If a file is found,
	 * the file is checked to see if it is a Java class file.
	 * @param cl the ClassLoader object.
	 * @param dir the File object for the directory being processed.
	 * @throws VermilionNonFatalException
	 */
	public void processDir(ClassLoader cl, File dir) throws VermilionNonFatalException
	{
		File[] f = dir.listFiles();

		// Recursion is depth-first and follows listFiles order, so subdirectories are scanned as
		// they are met.
		for (int iCount = 0; iCount < f.length; iCount++)
		{
			if (f[iCount].isDirectory())
			{
				log.debug("Searching directory " + f[iCount].toString());
				processDir(cl, f[iCount]);
			}
			else
			{
				// Files that do not end in .class are skipped without logging.
				if(f[iCount].getAbsolutePath().endsWith(".class"))
				{
					log.debug("Found class file " + f[iCount].toString());
					processFile(cl, f[iCount]);
				}
			}
		}
	}

	/**
	 * This method is used to remove the old properties for custom processing classes, then initiate another search
	 * in the user library directory to find custom processor interface implementations and properties added to
	 * the system to represent them.
	 * @throws VermilionFatalException
	 * @throws VermilionNonFatalException
	 */
	private void processClasses() throws VermilionFatalException, VermilionNonFatalException
	{
		try
		{
			// clean up first
			VRMPropertyManager.removeAllProperties(tid, "DGS_EXTERNAL_PROCESSOR_INTERFACE");
			// The groups are cleared before scanning, so classes whose files were removed drop out
			// of the results.
			VRMPropertyManager.removeAllProperties(tid, "DGS_FILTER_PROCESSOR_INTERFACE");	
			VRMPropertyManager.removeAllProperties(tid, "WF_TASK_PROCESSOR_INTERFACE");
			VRMPropertyManager.removeAllProperties(tid, "WF_DELIVERY_TASK_PROCESSOR");
			VRMPropertyManager.removeAllProperties(tid, "WF_PACKAGE_DELIVERY_TASK_PROCESSOR");
			VRMPropertyManager.removeAllProperties(tid, "WF_TASK_GENERATOR_INTERFACE");
			VRMPropertyManager.removeAllProperties(tid, "DGS_CUSTOM_PARSER_INTERFACE");
			VRMPropertyManager.removeAllProperties(tid, "RG_GRID_PROCESSOR_INTERFACE");
			VRMPropertyManager.removeAllProperties(tid, "RG_RULE_PROCESSOR_INTERFACE");
			VRMPropertyManager.removeAllProperties(tid, "ENTITY_SELECTION_PROCESSOR_INTERFACE");
			
			log.info("Userlib directory: " + userLibPath);
			
			File userLib = new File(userLibPath);
			
			// If this throws, the groups stay removed until a later scan succeeds.
			if (!userLib.exists() || !userLib.isDirectory())
			{
				log.error("userlib folder not found for custom classes");
				throw new VermilionFatalException("Error occured in  CustomClassProcessor, processClasses(). Invalid user library package [" + userLibPath + "]. ", 11275);
			}
			
			log.debug("Searching directory " + userLib);
			// A single class loader is obtained for the scan and shared by every class file in the
			// tree.
			processDir(this.getClassLoader(userLib), userLib);
			return;
		}
		catch (VermilionNonFatalException nonfatal)
		{
			// Both Vermilion exception types pass through unchanged, so only other exceptions are
			// wrapped as fatal with code 10.
			throw nonfatal;
		}
		catch (VermilionFatalException fatal)
		{
			throw fatal;
		}
		catch (Exception e)
		{
			log.error("Error in processing custom processing classes; exception::" + e.getMessage(), e);
			throw new VermilionFatalException("Error in processing custom processing classes", 10);
		}
	}

	/**
	 * Returns the table with the given custom parsers. If the table does not exist yet or hot deploy is enabled,
	 * this method, as well as the others of this general structure, initiates a search for custom processor classes
	 * and populates the property group for implementations of the relevant custom processor interface.
	 * @return the Hashtable object containing key-value pairs, where each value represents a property.
	 * @throws VermilionFatalException
	 * @throws VermilionNonFatalException
	 */
	public synchronized Hashtable<String, String> getCustomParsers() throws VermilionFatalException, VermilionNonFatalException
	{
		Hashtable<String, String> mTable = VRMPropertyManager.getPropertyGroup(tid, "DGS_CUSTOM_PARSER_INTERFACE");
		
		// Each getter follows this pattern. When hot deploy is on, every call rescans the whole
		// directory, creates a new instance of every matching class, and resets all groups, not
		// just this one.
		if(mTable == null || hotDeploy)
		{
			processClasses();
		}
		
		// The group is read again because processClasses may have replaced it.
		return VRMPropertyManager.getPropertyGroup(tid, "DGS_CUSTOM_PARSER_INTERFACE");
	}

	/**
	 * Returns a table containing the given external custom processors. If the table is initially empty, a search
	 * for custom processor classes is initiated to populate the property group.
	 * @return the Hashtable object containing key-value pairs, where each value represents a property.
	 * @throws VermilionFatalException
	 * @throws VermilionNonFatalException
	 */
	public synchronized Hashtable<String, String> getExternalCustomProcessor() throws VermilionFatalException, VermilionNonFatalException
	{
		Hashtable<String, String> mTable = VRMPropertyManager.getPropertyGroup(tid, "DGS_EXTERNAL_PROCESSOR_INTERFACE");
		
		if(mTable == null || hotDeploy)
		{
			processClasses();
		}
		
		return VRMPropertyManager.getPropertyGroup(tid, "DGS_EXTERNAL_PROCESSOR_INTERFACE");
	}

	/**
	 * Returns a table containing the filter custom processors defined for the tenant.  If the table is initially
	 * empty, a search for custom processor classes is initiated to populate the property group.
	 * @return the Hashtable object containing key-value pairs, where each value represents a property.
	 * @throws VermilionFatalException
	 * @throws VermilionNonFatalException
	 */
	public synchronized Hashtable<String, String> getFilterCustomProcessor() throws VermilionFatalException, VermilionNonFatalException
	{
		Hashtable<String, String> mTable = VRMPropertyManager.getPropertyGroup(tid, "DGS_FILTER_PROCESSOR_INTERFACE");
		
		if(mTable == null || hotDeploy)
		{
			processClasses();
		}
		
		return VRMPropertyManager.getPropertyGroup(tid, "DGS_FILTER_PROCESSOR_INTERFACE");
	}

	/**
	 * Returns a table containing the given task custom processors.  If the table is initially empty, a search
	 * for custom processor classes is initiated to populate the property group.
	 * @return the Hashtable object containing key-value pairs, where each value represents a property.
	 * @throws VermilionFatalException
	 * @throws VermilionNonFatalException
	 */
	public synchronized Hashtable<String, String> getTaskCustomProcessor() throws VermilionFatalException, VermilionNonFatalException
	{
		Hashtable<String, String> mTable = VRMPropertyManager.getPropertyGroup(tid, "WF_TASK_PROCESSOR_INTERFACE");
		
		if(mTable == null || hotDeploy)
		{
			processClasses();
		}
		
		return VRMPropertyManager.getPropertyGroup(tid, "WF_TASK_PROCESSOR_INTERFACE");
	}

	/**
	 * Returns a table containing the given delivery task custom processors. If the table is initially empty, a 
	 * search for custom processor classes is initiated to populate the property group.
	 * @return the Hashtable object containing key-value pairs, where each value represents a property.
	 * @throws VermilionFatalException
	 * @throws VermilionNonFatalException
	 */
	public synchronized Hashtable<String, String> getDeliveryTaskCustomProcessor() throws VermilionFatalException, VermilionNonFatalException
	{
		Hashtable<String, String> mTable = VRMPropertyManager.getPropertyGroup(tid, "WF_DELIVERY_TASK_PROCESSOR");
		
		if(mTable == null || hotDeploy)
		{
			processClasses();
		}
		
		// Adding in the VRS standard delivery task processor as default
		VRMPropertyManager.setProperty(tid, "WF_DELIVERY_TASK_PROCESSOR", "com.tordanor.vrs.wf.util.tasks.VRSStandardDeliveryTaskProcessor", "(default)");
		
		return VRMPropertyManager.getPropertyGroup(tid, "WF_DELIVERY_TASK_PROCESSOR");
	}

	/**
	 * Returns a table containing the given package delivery task custom processors. If the delivery task table is
	 * initially empty, a search for custom processor classes is initiated to populate the property groups.
	 * @return the Hashtable object containing key-value pairs, where each value represents a property.
	 * @throws VermilionFatalException
	 * @throws VermilionNonFatalException
	 */
	public synchronized Hashtable<String, String> getPackageDeliveryTaskCustomProcessor() throws VermilionFatalException, VermilionNonFatalException
	{
		Hashtable<String, String> mTable = VRMPropertyManager.getPropertyGroup(tid, "WF_DELIVERY_TASK_PROCESSOR");
		
		// The need for a scan is decided from the delivery task group. The package delivery group
		// is filled by that same scan.
		if(mTable == null || hotDeploy)
		{
			processClasses();
		}
		
		// Adding in the VRS standard package delivery task processor as default
		VRMPropertyManager.setProperty(tid, "WF_PACKAGE_DELIVERY_TASK_PROCESSOR", "com.tordanor.vrs.wf.util.tasks.VRSStandardPackageDeliveryTaskProcessor", "(default)");
		
		return VRMPropertyManager.getPropertyGroup(tid, "WF_PACKAGE_DELIVERY_TASK_PROCESSOR");
	}

	/**
	 * Returns a table containing the given task generator custom classes. If the table is initially empty, a 
	 * search for custom processor classes is initiated to populate the property group. The default VRS generator
	 * is always added to the group.
	 * @return the Hashtable object containing key-value pairs, where each value represents a property.
	 * @throws VermilionFatalException
	 * @throws VermilionNonFatalException
	 */
	public synchronized Hashtable<String, String> getTaskGenProcessor() throws VermilionFatalException, VermilionNonFatalException
	{
		Hashtable<String, String> mTable = VRMPropertyManager.getPropertyGroup(tid, "WF_TASK_GENERATOR_INTERFACE");
		
		if(mTable == null || hotDeploy)
		{
			processClasses();
		}
		
		// adding default generator
		VRMPropertyManager.setProperty(tid, "WF_TASK_GENERATOR_INTERFACE", "com.tordanor.vrs.wf.util.gentask.VRSStandardTaskGenerator", "(default)");

		return VRMPropertyManager.getPropertyGroup(tid, "WF_TASK_GENERATOR_INTERFACE");
	}

	/**
	 * Returns a table containing the given grid processors. If the table is initially empty, a search for custom 
	 * processor classes is initiated to populate the property group.
	 * @return the Hashtable object containing key-value pairs, where each value represents a property.
	 * @throws VermilionFatalException
	 * @throws VermilionNonFatalException
	 */
	public synchronized Hashtable<String, String> getGridProcessor() throws VermilionFatalException, VermilionNonFatalException 
	{
		Hashtable<String, String> mTable = VRMPropertyManager.getPropertyGroup(tid, "RG_GRID_PROCESSOR_INTERFACE");
		
		if(mTable == null || hotDeploy)
		{
			// With hot deploy on, this rescan also resets the groups the other getters rely on.
			processClasses();
		}

		return VRMPropertyManager.getPropertyGroup(tid, "RG_GRID_PROCESSOR_INTERFACE");
	}
	
	/**
	 * Returns a table containing the given rule processors. If the table is initially empty, a search for custom
	 * processor classes is initiated to populate the property group.
	 * @return the Hashtable object containing key-value pairs, where each value represents a property.
	 * @throws VermilionFatalException
	 * @throws VermilionNonFatalException
	 */
	public synchronized Hashtable<String, String> getRuleCustomProcessor() throws VermilionFatalException, VermilionNonFatalException
	{
		Hashtable<String, String> mTable = VRMPropertyManager.getPropertyGroup(tid, "RG_RULE_PROCESSOR_INTERFACE");
		
		if(mTable == null || hotDeploy)
		{
			processClasses();
		}
		
		return VRMPropertyManager.getPropertyGroup(tid, "RG_RULE_PROCESSOR_INTERFACE");
	}
	
	/**
	 * Returns a table containing the given entity selection rule processors. If the table is initially empty, a search for custom
	 * processor classes is initiated to populate the property group.
	 * @return the Hashtable object containing key-value pairs, where each value represents a property.
	 * @throws VermilionFatalException
	 * @throws VermilionNonFatalException
	 */
	public synchronized Hashtable<String, String> getEntitySelectionProcessor() throws VermilionFatalException, VermilionNonFatalException
	{
		Hashtable<String, String> mTable = VRMPropertyManager.getPropertyGroup(tid, "ENTITY_SELECTION_PROCESSOR_INTERFACE");
		
		if(mTable == null || hotDeploy)
		{
			// Entity selection classes are reached last in determineIfCustomProcessor's chain, so
			// a class that also implements an earlier interface never lands in this group.
			processClasses();
		}
		
		return VRMPropertyManager.getPropertyGroup(tid, "ENTITY_SELECTION_PROCESSOR_INTERFACE");
	}
}
