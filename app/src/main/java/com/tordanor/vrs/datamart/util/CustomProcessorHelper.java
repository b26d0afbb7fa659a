/*
 * Loads custom file processor classes by name from a tenant's user library directory and returns a
 * new instance on each call. Class objects are cached per tenant and class name in a static map
 * that is guarded by synchronizing on it, so each class goes through a fresh URLClassLoader only
 * once per tenant. Every failure reaches the caller as a VermilionNonFatalException with code 10.
 */
package com.tordanor.vrs.datamart.util;

import com.tordanor.vrs.common.exception.VermilionNonFatalException;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *         Loads Custom File Processor classes.
 */
public class CustomProcessorHelper {
    private static Log logManager = LogFactory.getLog(CustomProcessorHelper.class);
    //Cache class objects - one entry per Tenancy.
    private static Map<String, Map<String,Class>> classMap = new HashMap<String, Map<String,Class>>();

    private CustomProcessorHelper() {
        
    }

    public static ICustomFileProcessor loadCustomProcessor(String tenancyCode,
                                                           String className, 
                                                           String userLibPath) throws VermilionNonFatalException {
        Class cls = null;
        ICustomFileProcessor customFileProcessor = null;
        // Trimming makes " a.B " and "a.B" share one cache entry; a null className throws
        // NullPointerException here, before the try.
        className = className.trim();
        //First check if Class object already  exists for this Tenancy and className.
        
        synchronized (classMap) {
            // The lock covers only the lookup and map creation, not the load, so two threads that
            // both miss the cache may each load the class through their own loader, and the later
            // put wins.
            Map<String, Class> mapPerTenancy = classMap.get(tenancyCode);
            if (mapPerTenancy == null) {
                //Create a map per tenancy.
                mapPerTenancy = new HashMap<String, Class>();
                classMap.put(tenancyCode, mapPerTenancy);
            }    
            //Check for the Class object for className existing in here.
            cls=mapPerTenancy.get(className);
        }
        
        try{
            if (cls == null) {
                //cls object can be null in 2 places - 1. className might not be present in classMap(specially first time)
                //OR - classMap may not have been created for a Tenancy.
                //Either cases, we need to load the class and supply a Class object.
                logManager.info("Loading custom class [" + className + "] from a directory [" + userLibPath +
                                "]");
                // URLClassLoader treats a URL ending in a slash as a directory and anything else
                // as a JAR, so "C:\lib" becomes "C:\lib/" and is searched as a directory.
                if ( !userLibPath.endsWith("\\") && !userLibPath.endsWith("/")) {
                    userLibPath += "/";
                }
                
                // The one-argument constructor delegates to the system class loader first, so a
                // class of the same name on the application classpath is found before the copy in
                // the user library.
                URL url = new File(userLibPath).toURI().toURL();
                URLClassLoader uRLClassLoader =
                    new URLClassLoader(new URL[] { url });

                //Load  the class.
                cls = uRLClassLoader.loadClass(className);

                if (cls == null) {
                    logManager.error("Unable to load class " + className +
                                     " from directory " + userLibPath);
                    throw new VermilionNonFatalException("Unable to load class " + className +
                                     " from directory " + userLibPath, 10);
                    
                } else {
                    //Initialize the newly created object.
                    customFileProcessor = initializeObject(cls , className);

                    logManager.info("Custom class " + className +
                                    " loaded successfully from directory " + userLibPath);

                    // The tenant's map exists because the first synchronized block created it and
                    // nothing removes it.
                    synchronized (classMap) {
                        //Add the Class object loaded into a map per Tenancy. This way we donot have to create a classLoader and 
                        // reload this class.
                        Map<String, Class> mapPerTenancy =
                            classMap.get(tenancyCode);
                        //Insert the new Class into this Tenancy's  Map.
                        
                        mapPerTenancy.put(className, cls);
                    }
                }
            } else {
                // On a cache hit a new instance is still created, so processor objects are never
                // shared between calls.
                logManager.debug("Custom class " + className + " already loaded");
                //We have the Class loaded already,  need to initialize the new object.
                customFileProcessor = initializeObject(cls , className);
            }
            return customFileProcessor;    
        }
        catch(MalformedURLException mfue){
            logManager.error("Error creating classloader: " +  mfue.getMessage(), mfue);
            throw new VermilionNonFatalException("Error creating classloader: " + mfue.getMessage(), 10);
        } 
        catch (SecurityException se) {
            logManager.error("Error creating classloader: " +  se.getMessage(), se);
            throw new VermilionNonFatalException("Error creating classloader: " + se.getMessage(), 10);
        } 
        catch (Exception e) {
            // Anything else, such as ClassNotFoundException from loadClass or
            // InstantiationException from initializeObject, is wrapped with its message appended.
            logManager.error("Unable to load class " + className +  " from directory " + userLibPath, e);
            throw new VermilionNonFatalException("Unable to load class " + className +  
                                                 " from directory " + userLibPath + ": "+e.getMessage(),10);
           
        }
        
    }

    /**
     * Requires an accessible no-argument constructor because Class.newInstance is used, and its
     * checked failures pass up to the catch blocks in loadCustomProcessor. An object that does not
     * implement ICustomFileProcessor is rejected only after it has been constructed.
     */
    private static ICustomFileProcessor initializeObject(Class cls, String className) throws 
                                      VermilionNonFatalException, InstantiationException, IllegalAccessException {
        Object obj = cls.newInstance();
        ICustomFileProcessor customFileProcessor = null;

        if (obj instanceof ICustomFileProcessor) {
            customFileProcessor = (ICustomFileProcessor)obj;    
        } else {
            String msg =
                          "Invalid Custom class: " + className +
                          " doesn't implement a required[" +
                          ICustomFileProcessor.class.getName() +
                          "] interface";
            logManager.error(msg);
          
            throw new VermilionNonFatalException(msg, 10);
        }
       
      
        return customFileProcessor;
    }

}
