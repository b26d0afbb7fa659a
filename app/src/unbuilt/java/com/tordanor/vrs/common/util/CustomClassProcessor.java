/*
 * Finds custom processor classes for one tenant and records them in property groups. It walks a
 * user library directory, loads every .class file through one class loader, and files each
 * concrete class that implements a known processor interface under a category group. getInstance
 * hands out one cached instance per tenant id, and the constructor fixes the library path from the
 * root data path, the tenancy prefix and the library directory properties. Each public getter
 * reads its group and, when the lookup returns null or hot deploy is on, first runs
 * processClasses, which clears the category groups and rescans the whole directory. Any getter
 * therefore refreshes every category at once.
 */
package com.tordanor.vrs.common.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.core.util.IEntitySelectionProcessor;
import com.tordanor.vrs.dgs.util.IFilterProcessor;
import com.tordanor.vrs.dgs.util.IGenericCustomParser;
import com.tordanor.vrs.dgs.util.IGenericExternalProcessor;
import com.tordanor.vrs.rg.util.IGridProcessor;
import com.tordanor.vrs.rg.util.IRuleProcessor;
import com.tordanor.vrs.wf.util.gentask.IGenTaskProcessor;
import com.tordanor.vrs.wf.util.tasks.DeliveryTaskProcessor;
import com.tordanor.vrs.wf.util.tasks.PackageDeliveryTaskProcessor;
import com.tordanor.vrs.wf.util.tasks.TaskProcessor;

import java.io.File;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Hashtable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The class searches for external custom classes.
*/


public class CustomClassProcessor extends AbstractCustomClassUtility{
	/**
	 * Tenant id used for every property lookup and every property group this instance reads or
	 * writes.
	 */
	private int tid;
	/**
	 * Instances keyed by tenant id, filled lazily by getInstance; this class never removes
	 * entries, so an instance and its library path last for the life of the class.
	 */
	private static HashMap<Integer, CustomClassProcessor> processorInstances = new HashMap<Integer, CustomClassProcessor>();

	/**
	 * The variable which stores The path where the custom class files are located.
	 */
	private String userLibPath = null;
	/**
	 * Read once when the class loads; when true, every getter rescans the library on each call
	 * instead of only when its group lookup returns null.
	 */
	private static boolean hotDeploy=false;
    private static Log log = LogFactory.getLog(CustomClassProcessor.class);

	
	//Load the hot deploy variable
	static{
		// The lookup always uses tenant 1, so the setting applies to all tenants; a missing or
		// unreadable property leaves hotDeploy false and still lets the class load.
		try{
			hotDeploy = VRMUtility.convertToBoolean(FilePropertyManager.getProperty(1, 
						"DGS_CUSTOM_CLASS_HOT_DEPLOY", "VRSGlobal.properties"));
		}catch(VermilionFatalException vermilionFatalException){
			//Ignore any failure; hot deploy stays disabled
		}
	}
	
	/** 
	 * The constructor looks up the path for the external custom classes and
	 * loads all the available properties needed from the VRSGlobal.properties.
	 * 
	 * @throws VermilionFatalException
	 */
	private CustomClassProcessor(int tid) throws VermilionFatalException{
		
		this.tid=tid;
		
		//Load the user library path property as this will be where new validator classes will
		//be placed
		String strRootPath = FilePropertyManager.getProperty(tid, "ROOT_DATA_PATH","VRSGlobal.properties");
		// Tenant-specific directory segment placed between the root path and the library
		// directory, so each tenant scans its own folder.
		String tenancyPrefix = TenantConfigUtility.getTenancySpecificDirectoryPrefix(tid);
		String path = FilePropertyManager.getProperty(tid, "USER_LIB_DIR","VRSGlobal.properties");
		
		//Concatenate the root path with the subdirectory containing the user classes
		String fileURL = VRMUtility.concatenateFilePathComponents(strRootPath, tenancyPrefix, path);
		//Add the last "/" if not present 
		if(!fileURL.endsWith("/") && !fileURL.endsWith("\\")){
			// A trailing separator matters because processFile strips exactly userLibPath.length()
			// characters from each file path; if the parts join to /data/t1/userlib, the stored
			// /data/t1/userlib/ leaves com/x/Foo.class for a file beneath it.
			fileURL = fileURL +"/";
		}	
		userLibPath = fileURL;		
	}
	
	/**
	 * Returns the processor instance for the given tenant, creating and
	 * caching one if none exists yet.
	 * 
	 * @param tid
	 * @return CustomClassProcessor
	 * @throws VermilionFatalException
	 */
	public static CustomClassProcessor getInstance(int tid) throws VermilionFatalException {
		// A cached instance is returned as is, so the constructor's property reads run only when a
		// tenant has no entry yet; the lookup and the put are both made under the map's lock.
		synchronized(processorInstances){
			CustomClassProcessor processorInstance = processorInstances.get(tid);
			if(processorInstance == null){
				//If an instance is unavailable, create and store one
				processorInstance = new CustomClassProcessor(tid);
				processorInstances.put(tid, processorInstance);
			}
			return processorInstance;
		}
	}

	/**
	 * The function searches the java class file, processes the file with the 
	 * available interface and stores the available class name and the function 
	 * with the full package name.
	 * 
	 * @param cl
	 * @param file
	 * 
	 */
	private void processFile(ClassLoader cl, File file) {
		// The file path is assumed to start with userLibPath, which holds for files that
		// processDir finds under the library root.
		String strFileCompletePath = file.toString();
		int iLength = userLibPath.length();
		String strFileName = strFileCompletePath.substring(iLength);

		// Both separator kinds become dots so that the relative path reads as a binary class name,
		// for example com/x/Foo.class becomes com.x.Foo.class.
		String strPackFileName = strFileName.replace('\\', '.');
		strPackFileName = strPackFileName.replace('/', '.');
		strPackFileName = strPackFileName.trim();
		int iPeriodIndex;

		// processDir already passes only .class files, so for its calls this branch only logs and
		// returns.
		if (!strPackFileName.endsWith(".class")) {
			log.error("Can Not Load file " + strFileCompletePath
					+ " as a custom process class");
			return;
		}
		// Cutting at the last dot removes only the .class suffix, leaving com.x.Foo; a nested
		// class file keeps its $ and loads by that binary name.
		iPeriodIndex = strPackFileName.lastIndexOf(".");

		String strClassPath = strPackFileName.substring(0, iPeriodIndex);
		
		log.info("Loading class: "+strClassPath);
		
		//Try to load the class
		try{
			// The same loader is used for every file in a scan, so library classes that refer to
			// one another resolve through it.
			Class<?> currentClass = cl.loadClass(strClassPath);
			determineIfCustomProcessor(currentClass, strClassPath);
		}
		//Catch all exceptions - must not crash the process because of an incorrectly-defined custom class
		catch(Throwable e){
			log.error("Cannot Load file " + strFileCompletePath
					+ " as a custom process class: "+e, e);
			return;
		}	
	}

	/**
	 * Function will determine if the class is a class implementing a custom processor and
	 * if so store it in the requisite hashtable 
	 * 
	 * @param processorClass
	 * @throws Exception
	 */
	private void determineIfCustomProcessor(Class<?> processorClass, String strClassPath) throws Exception{	
		int iModifiers = processorClass.getModifiers();
		
		//If the class is not abstract, and is not an interface
		if (!(Modifier.isAbstract(iModifiers)) && !(Modifier.isInterface(iModifiers))) {
			ICustomProcessor obj;
			
			//If the custom tag interface is implemented store the class name.
			if (IGenericExternalProcessor.class.isAssignableFrom(processorClass)) {
				// A matched class that is not an ICustomProcessor fails this cast, and the
				// exception goes up to processFile, which logs it and skips the class.
				obj = (ICustomProcessor) processorClass.newInstance();
				VRMPropertyManager.setProperty(tid,"DGS_EXTERNAL_PROCESSOR_INTERFACE",
							strClassPath, obj.getName());
			}
			//If the filter custom tag interface implemented store the class name.
			else if (IFilterProcessor.class.isAssignableFrom(processorClass)) {
				obj = (ICustomProcessor) processorClass.newInstance();
				VRMPropertyManager.setProperty(tid,"DGS_FILTER_PROCESSOR_INTERFACE",
							strClassPath, obj.getName());
			} 
			// If the task processor interface is implemented store the class name.
			else if (TaskProcessor.class.isAssignableFrom(processorClass)) {
				obj = (ICustomProcessor) processorClass.newInstance();
				VRMPropertyManager.setProperty(tid,"WF_TASK_PROCESSOR_INTERFACE",
							strClassPath, obj.getName());
				// Delivery and package-delivery processors are also recorded in their own groups,
				// reusing the instance made above; the two checks are independent, so one class
				// can land in both.
				if (DeliveryTaskProcessor.class.isAssignableFrom(processorClass)) {
					VRMPropertyManager.setProperty(tid,"WF_DELIVERY_TASK_PROCESSOR",
									strClassPath, obj.getName());
				}
				if (PackageDeliveryTaskProcessor.class
						.isAssignableFrom(processorClass)) {
					VRMPropertyManager.setProperty(tid,"WF_PACKAGE_DELIVERY_TASK_PROCESSOR",
									strClassPath, obj.getName());
				}
			}
			// If the task generator interface is implemented store the classname.
			else if (IGenTaskProcessor.class.isAssignableFrom(processorClass)) {
				obj = (ICustomProcessor) processorClass.newInstance();
				VRMPropertyManager.setProperty(tid,"WF_TASK_GENERATOR_INTERFACE",
							strClassPath, obj.getName());
			}
			//If the IGenericCustomParser interface is implemented store the class name.
			else if (IGenericCustomParser.class.isAssignableFrom(processorClass)) {
				obj = (ICustomProcessor) processorClass.newInstance();
				VRMPropertyManager.setProperty(tid,"DGS_CUSTOM_PARSER_INTERFACE",
									strClassPath, obj.getName());
			}
			//If the IGridProcessor custom validation interface is implemented store 
			//the fully-qualified class path and the name of the validation object. 
			else if (IGridProcessor.class.isAssignableFrom(processorClass)|| 
					com.tordanor.vrs3.rg2.util.IGridProcessor.class.isAssignableFrom(processorClass)) {
				obj = (ICustomProcessor) processorClass.newInstance();
				VRMPropertyManager.setProperty(tid,"RG_GRID_PROCESSOR_INTERFACE",
							strClassPath, obj.getName());
				
			} 
			//If the IRuleProcessor interface implemented store class and method name
			else if (IRuleProcessor.class.isAssignableFrom(processorClass)) {
				obj = (ICustomProcessor) processorClass.newInstance();
				VRMPropertyManager.setProperty(tid,"RG_RULE_PROCESSOR_INTERFACE",
								strClassPath, obj.getName());
			} else if(IEntitySelectionProcessor.class.isAssignableFrom(processorClass)){
				obj = (ICustomProcessor) processorClass.newInstance();
				VRMPropertyManager.setProperty(tid,"ENTITY_SELECTION_PROCESSOR_INTERFACE",
								strClassPath, obj.getName());
			}
		}
	}
	
	/**
	 * The function lists all the files in the required dir and recursively
	 * processes all the files.
	 * 
	 * @param cl
	 * @param dir
	 * @throws VermilionNonFatalException
	 * 
	 */
	public void processDir(ClassLoader cl, File dir) throws VermilionNonFatalException{
		// Walks depth first, recursing into each subdirectory as it is met and passing the same
		// loader down; files without the .class suffix are ignored.
		File[] f = dir.listFiles();
		File file;
		for (int iCount = 0; iCount < f.length; iCount++) {
			file = f[iCount];
			if (file.isDirectory()) {
				log.debug("Searching directory " + file.toString());
				processDir(cl, file);
			} else if (file.getAbsolutePath().endsWith(".class")) {
				log.debug("Found class file " + file.toString());
				processFile(cl, file);
			}
		}
	}
	
	/**
	 * The function remove all the existing stored fully qualified class names of
	 * all the tag processors. List all the class files and trigger processing of
	 * each class file
	 * 
	 * @throws VermilionFatalException
	 * @throws VermilionNonFatalException
	 * 
	 */
	private void processClasses() throws VermilionFatalException,
			VermilionNonFatalException {
		// The listed groups are emptied before the scan, so classes removed from the library drop
		// out, and the scan then refills every category at once.
		try {
			//Remove current property lists
			VRMPropertyManager.removeAllProperties(tid,
					"DGS_EXTERNAL_PROCESSOR_INTERFACE");
			VRMPropertyManager.removeAllProperties(tid,
					"DGS_FILTER_PROCESSOR_INTERFACE");
			VRMPropertyManager
					.removeAllProperties(tid,"WF_TASK_PROCESSOR_INTERFACE");
			VRMPropertyManager.removeAllProperties(tid,
					"WF_DELIVERY_TASK_PROCESSOR");
			VRMPropertyManager.removeAllProperties(tid,
					"WF_PACKAGE_DELIVERY_TASK_PROCESSOR");
			VRMPropertyManager.removeAllProperties(tid,
					"WF_TASK_GENERATOR_INTERFACE");
			VRMPropertyManager.removeAllProperties(tid,
					"DGS_CUSTOM_PARSER_INTERFACE");
			VRMPropertyManager.removeAllProperties(tid,
					"RG_GRID_PROCESSOR_INTERFACE");
			VRMPropertyManager.removeAllProperties(tid,
					"RG_RULE_PROCESSOR_INTERFACE");
			VRMPropertyManager.removeAllProperties(tid,
					"ENTITY_SELECTION_PROCESSOR_INTERFACE");

			log.info("Userlib directory: " + userLibPath);
			
			//Find directory containing custom classes
			File userLib = new File(userLibPath);

			// Process classes in the UserLib folder
			if (!userLib.exists() || !userLib.isDirectory()) {
				log.error("userlib folder not found for custom classes");
				// A missing library root, or a path that is not a directory, is fatal with code
				// 11275, and that error reaches the getter's caller unchanged.
				throw new VermilionFatalException(
						"Error occured in  CustomClassProcessor, processClasses(). "
								+ "Invalid user library package ["+userLibPath+"]. ",
						11275);
			}
			
			log.debug("Searching directory " + userLib);
			// getClassLoader comes from the parent class and supplies the loader used for every
			// file found under userLib.
			processDir(getClassLoader(userLib), userLib);
			
		} catch (VermilionNonFatalException nonfatal) {
			// The two project exceptions are rethrown unchanged so their codes survive; any other
			// exception is logged and wrapped as fatal code 10.
			throw nonfatal;
		} catch (VermilionFatalException fatal) {
			throw fatal;
		} catch (Exception e) {
			log.error("Error in processing custom processing classes; exception::"
							+ e.getMessage(), e);
			throw new VermilionFatalException("Error in processing custom processing classes",
					10);
		}
	}

	/**
	 * The function gets the property list of the IGenericCustomParser interface
	 * and returns the list to the called.
	 * 
	 * @return Hashtable
	 * @throws VermilionFatalException
	 * @throws VermilionNonFatalException
	 * @see IGenericCustomParser
	 * 
	 */
	public synchronized Hashtable<String, String> getCustomParsers()
			throws VermilionFatalException, VermilionNonFatalException {
		// The group is fetched again after a possible scan because processClasses clears and
		// rebuilds it; the first fetch only decides whether a scan is needed.
		Hashtable<String, String> mTable = VRMPropertyManager
				.getPropertyGroup(tid, "DGS_CUSTOM_PARSER_INTERFACE");
		if (mTable == null || hotDeploy) {
			processClasses();
		}
		return VRMPropertyManager.getPropertyGroup(tid,
				"DGS_CUSTOM_PARSER_INTERFACE");

	}
	
	

	/**
	 * The class that implement the interface IGenericExternalProcessor interface will be
	 * retrieved. This function is used for the DGS component.
	 * 
	 * @return Hashtable
	 * @throws VermilionFatalException
	 * @throws VermilionNonFatalException
	 * @see IGenericExternalProcessor
	 * 
	 */
	public synchronized Hashtable<String, String> getExternalCustomProcessor()
			throws VermilionFatalException, VermilionNonFatalException {
		// With hot deploy off, a scan runs here only while the external group lookup returns null;
		// once a scan has run, later calls return the stored group.
		Hashtable<String, String> mTable = VRMPropertyManager
				.getPropertyGroup(tid, "DGS_EXTERNAL_PROCESSOR_INTERFACE");

		if (mTable == null || hotDeploy) {
			processClasses();
		}
		return VRMPropertyManager.getPropertyGroup(tid,
				"DGS_EXTERNAL_PROCESSOR_INTERFACE");
	}

	/**
	 * The function gets the property list of the IFilterProcessor interface and
	 * returns the list to the callee.
	 * 
	 * @return Hashtable
	 * @throws VermilionFatalException
	 * @throws VermilionNonFatalException
	 * @see IFilterProcessor
	 * 
	 */
	public synchronized Hashtable<String, String> getFilterCustomProcessor()
			throws VermilionFatalException, VermilionNonFatalException {

		// Same scan-then-reread pattern for the filter processor group.
		Hashtable<String, String> mTable = VRMPropertyManager.getPropertyGroup(tid,
				"DGS_FILTER_PROCESSOR_INTERFACE");

		if (mTable == null || hotDeploy) {
			processClasses();
		}
		return VRMPropertyManager.getPropertyGroup(tid,
				"DGS_FILTER_PROCESSOR_INTERFACE");
	}

	/**
	 * The function gets the property list of the TaskProcessor interface and
	 * returns the list to the callee.
	 * 
	 * @return Hashtable
	 * @throws VermilionFatalException
	 * @throws VermilionNonFatalException
	 * @see TaskProcessor
	 * 
	 */
	public synchronized Hashtable<String, String> getTaskCustomProcessor()
			throws VermilionFatalException, VermilionNonFatalException {
		// The task group holds every task processor, including the delivery and package-delivery
		// ones that are also recorded in their own groups.
		Hashtable<String, String> mTable = VRMPropertyManager.getPropertyGroup(tid,
				"WF_TASK_PROCESSOR_INTERFACE");
		if (mTable == null || hotDeploy) {
			processClasses();
		}
		return VRMPropertyManager.getPropertyGroup(tid,
				"WF_TASK_PROCESSOR_INTERFACE");
	}

	/**
	 * The function gets the property list of the DeliveryTaskProcessor
	 * interface and returns the list to the callee.
	 * 
	 * @return Hashtable
	 * @throws VermilionFatalException
	 * @throws VermilionNonFatalException
	 * @see DeliveryTaskProcessor
	 * 
	 */
	public synchronized Hashtable<String, String> getDeliveryTaskCustomProcessor()
			throws VermilionFatalException, VermilionNonFatalException {
		Hashtable<String, String> mTable = VRMPropertyManager.getPropertyGroup(tid,
				"WF_DELIVERY_TASK_PROCESSOR");
		if (mTable == null || hotDeploy) {
			processClasses();
		}
		// The standard delivery class is added under the label (default) after any scan, so the
		// returned group always contains it, even right after processClasses has cleared the group
		// or when the library has no delivery processors.
		VRMPropertyManager
				.setProperty(tid,"WF_DELIVERY_TASK_PROCESSOR",
						"com.tordanor.vrs.wf.util.tasks.VRSStandardDeliveryTaskProcessor",
						"(default)");
		return VRMPropertyManager.getPropertyGroup(tid,
				"WF_DELIVERY_TASK_PROCESSOR");
	}
	/**
	 * The function gets the property list of the PackageDeliveryTaskProcessor
	 * interface and returns the list to the callee.
	 * 
	 * @return Hashtable
	 * @throws VermilionFatalException
	 * @throws VermilionNonFatalException
	 * @see PackageDeliveryTaskProcessor
	 * 
	 */
	public synchronized Hashtable<String, String> getPackageDeliveryTaskCustomProcessor()
			throws VermilionFatalException,VermilionNonFatalException{
		Hashtable<String, String> mTable = VRMPropertyManager.getPropertyGroup(tid,
				"WF_DELIVERY_TASK_PROCESSOR");
		if (mTable == null || hotDeploy) {
			processClasses();
		}
		// The standard package-delivery class is added under the label (default) after any scan,
		// so the returned group always contains at least that entry.
		VRMPropertyManager
		.setProperty(tid,"WF_PACKAGE_DELIVERY_TASK_PROCESSOR",
				"com.tordanor.vrs.wf.util.tasks.VRSStandardPackageDeliveryTaskProcessor",
				"(default)");
		return VRMPropertyManager.getPropertyGroup(tid,
				"WF_PACKAGE_DELIVERY_TASK_PROCESSOR");
	}
	
	/**
	 * The function gets the property list of the IGenTaskProcessor interface and
	 * returns the list to the callee. The standard task generator class is
	 * always added to the list as the default entry.
	 * 
	 * @return Hashtable
	 * @throws VermilionFatalException
	 * @throws VermilionNonFatalException
	 * @see IGenTaskProcessor
	 * 
	 */
	public synchronized Hashtable<String, String> getTaskGenProcessor()
			throws VermilionFatalException, VermilionNonFatalException {
		Hashtable<String, String> mTable = VRMPropertyManager.getPropertyGroup(tid,
				"WF_TASK_GENERATOR_INTERFACE");
		if (mTable == null || hotDeploy) {
			processClasses();
		}

		// Set default task generation class
		VRMPropertyManager
				.setProperty(tid,"WF_TASK_GENERATOR_INTERFACE",
						"com.tordanor.vrs.wf.util.gentask.VRSStandardTaskGenerator",
						"(default)");

		return VRMPropertyManager.getPropertyGroup(tid,
				"WF_TASK_GENERATOR_INTERFACE");
	}

	/**
	 * The function invokes the processClasses method when needed and returns the
	 * set of fully qualified class names of all the grid processors.
	 * 
	 * @return Hashtable
	 * @throws VermilionFatalException
	 * @throws VermilionNonFatalException
	 * 
	 */
	public synchronized Hashtable<String, String> getGridProcessor()
			throws VermilionFatalException, VermilionNonFatalException {
		Hashtable<String, String> mTable = VRMPropertyManager.getPropertyGroup(tid,
				"RG_GRID_PROCESSOR_INTERFACE");
		// The group maps each class path to its getName value, for grid processors from either
		// package.
		if (mTable == null || hotDeploy ){
			processClasses();
		}
		return VRMPropertyManager.getPropertyGroup(tid,
				"RG_GRID_PROCESSOR_INTERFACE");
	}
	
	/**
	 * Returns the rule processor group as class path to name, scanning the library first when the
	 * lookup returns null or hot deploy is on.
	 */
	public synchronized Hashtable<String, String> getRuleCustomProcessor()
	throws VermilionFatalException, VermilionNonFatalException {
		
		Hashtable<String, String> mTable = VRMPropertyManager.getPropertyGroup(tid,
				"RG_RULE_PROCESSOR_INTERFACE");
		if (mTable == null || hotDeploy) {
			processClasses();
		}
		return VRMPropertyManager.getPropertyGroup(tid,
				"RG_RULE_PROCESSOR_INTERFACE");
	}
	
	/**
	 * Returns the entity selection processor group, with the same scan condition as the other
	 * getters.
	 */
	public synchronized Hashtable<String, String> getEntitySelectionProcessor()
	throws VermilionFatalException, VermilionNonFatalException {
		
		Hashtable<String, String> mTable = VRMPropertyManager.getPropertyGroup(tid,
				"ENTITY_SELECTION_PROCESSOR_INTERFACE");
		if (mTable == null || hotDeploy) {
			processClasses();
		}
		return VRMPropertyManager.getPropertyGroup(tid,
					"ENTITY_SELECTION_PROCESSOR_INTERFACE");
	}
}
