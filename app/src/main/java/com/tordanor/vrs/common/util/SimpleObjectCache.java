/*
 * Provides a two-level in-memory cache in which a class key selects a map of instance keys to
 * objects. set stores the reference it is given. get returns a deep clone of anything that is not
 * a String, so callers cannot change the cached value through what they receive. A null from get
 * counts as a miss.
 */
package com.tordanor.vrs.common.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;

import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SimpleObjectCache
{
	private static Log logManager = LogFactory.getLog(SimpleObjectCache.class);
	
	/**
	 * The inner map for each class key is created lazily by set.
	 */
	private HashMap<String, HashMap<String, Object>> classCaches = new HashMap<String, HashMap<String, Object>>(); 
	
	public SimpleObjectCache()
	{
	}
	
	public Object get(String classKey, String instanceKey)
	{
		Object obj = null;
		HashMap<String, Object> classCache = null;
		
		logManager.debug("get(): Class: " + classKey + ", Instance: " + instanceKey);

		if ((classCache = classCaches.get(classKey)) != null)
		{
			
			try
			{
				obj = classCache.get(instanceKey);
				
				// Strings are immutable, so they are returned shared, without the cost of a clone.
				if (!(obj instanceof String))
				{
					obj = VRSUtility.deepClone(obj);
				}
			}
			catch (VermilionFatalException vfe)
			{
				// A failed clone is logged as a warning and not thrown to the caller.
				logManager.warn("Object not returned/cloned from cache.  Will get object again. Class: " + classKey + ", Instance: " + instanceKey);
				obj = null;
			}
		}
		
		if (logManager.isDebugEnabled())
		{
			if (obj != null)
			{
				logManager.debug("Class: " + classKey + ", instance: " + instanceKey + ", cache hit");
			}
			else
			{
				logManager.debug("Class: " + classKey + ", instance: " + instanceKey + ", cache miss");
			}
		}
		
		return obj;
	}
	
	public void set(String classKey, String instanceKey, Object obj)
	{
		HashMap<String, Object> classCache = null;
		
		logManager.debug("set(): Class: " + classKey + ", Instance: " + instanceKey);

		if ((classCache = classCaches.get(classKey)) == null)
		{
			classCache = new HashMap<String, Object>();
			
			classCaches.put(classKey, classCache);
		}
		
		// Stores by reference, so changes the caller makes to obj after set also appear in the
		// cache. A duplicate instance key overwrites the earlier entry.
		classCache.put(instanceKey, obj);	
	}
}
