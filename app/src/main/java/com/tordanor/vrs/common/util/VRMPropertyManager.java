package com.tordanor.vrs.common.util;

import java.util.Hashtable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class has a structure of:
 * 
 * <pre>
 *                             0
 *                             ^
 *                             |
 *                             |
 *                           1 v
 *                      tidCollection
 *                             0
 *                             ^
 *                             |
 *                             |
 *                           1 v
 *                     comCollection
 *                             0
 *                             ^
 *                             |
 *                             |
 *                           1 v
 *                        comProp
 * </pre>
 * 
 */

public class VRMPropertyManager {

	/**
	 * holds the thread id's
	 */
	private static Hashtable<Integer, Hashtable> tidCollection = new Hashtable<Integer, Hashtable>();
	private static String directory = "";

	private static Log log = LogFactory.getLog(VRMPropertyManager.class);

	/*
	 * This method sets data into the property manager, the hierarchy is
	 * PropertyManager(tid) PropertyManager(Component) PropertyInformation(name,
	 * value);
	 */
	public static synchronized boolean setProperty( int tid, Object com, Object name, Object value ) {

		/*
		 * Check to be sure the thread id collection is initialized
		 */
		if (tidCollection == null) {
			tidCollection = new Hashtable<Integer, Hashtable>();
		}
		Hashtable comCollection = (Hashtable) tidCollection.get(tid);

		if (comCollection == null) {
			/*
			 * If the tid has not been added add it and put a new component
			 * collection in
			 */
			comCollection = new Hashtable();
			tidCollection.put(tid, comCollection);
		}
		if (comCollection.containsKey(com)) {
			Hashtable comProp = (Hashtable) comCollection.get(com);
			comProp.put(name, value);
			log.info("PropertyManager size: " + comProp.size() + ", New Property group created [" + com.toString() + "] - ["+ name.toString() + "]");
			return false;
		} else {
			Hashtable comProp = new Hashtable();
			comProp.put(name, value);
			comCollection.put(com, comProp);
			log.info("PropertyManager size: " + comProp.size() + ", New Property group created [" + com.toString() + "] - ["+ name.toString() + "]");
			return true;
		}

	} // END setProperty

	/**
	 * This method retrieves set data out of the property manger, the hierarchy
	 * is tid -> collection -> property
	 * 
	 * @param tid
	 * @param com
	 * @param name
	 * @return Object 
	 */
	public static Object getProperty( int tid, Object com, Object name ) {

		/*
		 * Check to be sure the thread id collection is initialized
		 */
		if (tidCollection == null) {
			return null;
		}
		Hashtable comCollection = (Hashtable) tidCollection.get(tid);

		if (comCollection == null) {
			return null;
		}
		Hashtable comProp = (Hashtable) comCollection.get(com);
		if (comProp != null) {
			return comProp.get(name);
		} else {
			return null;
		}

	} // END getProperty

	public static Hashtable getPropertyGroup( int tid, Object com ) {
		/*
		 * Check to be sure the thread id collection is initialized
		 */
		if (tidCollection == null) {
			return null;
		}
		Hashtable comCollection = (Hashtable) tidCollection.get(tid);

		if (comCollection == null) {
			return null;
		}
		Hashtable comProp = (Hashtable) comCollection.get(com);
		return comProp;

	} // END getPropertyGroup

	/**
	 * This method removes a data from the property manager. The hierarchy is
	 * tid -> collection -> name. It does not remove the collection.
	 * 
	 * @param tid
	 * @param com
	 * @param name
	 * @return boolean
	 */
	public static boolean removeProperty( int tid, Object com, Object name ) {

		/*
		 * Check to be sure the thread id collection is initialized
		 */
		if (tidCollection == null) {
			return false;
		}
		Hashtable comCollection = (Hashtable) tidCollection.get(tid);

		if (comCollection == null) {
			return false;
		}
		if (!comCollection.isEmpty()) {
			Hashtable comProp = (Hashtable) comCollection.get(com);
			if (comProp == null) {
				return false;
			}
			comProp.remove(name);
			return true;
		} else {
			return false;
		}

	} // END removeProperty

	public static void clearPropertyManager( int tid ) {

		/*
		 * Check to be sure the thread id collection is initialized
		 */
		if (tidCollection != null) {
			Hashtable comCollection = (Hashtable) tidCollection.get(tid);
			if (comCollection != null) {
				comCollection.clear();
				log.info("PropertyManager size: " + comCollection.size());
			}
		}
	} // END clearPropertyManager

	/**
	 * This method removes a collection from the property manager. The
	 * hierarchy is tid -> collection.
	 * 
	 * @param tid
	 * @param com
	 */
	public static void removeAllProperties( int tid, Object com ) {
		/*
		 * Check to be sure the thread id collection is initialized
		 */
		if (tidCollection == null) {
			return;
		}
		Hashtable comCollection = (Hashtable) tidCollection.get(tid);
		if (comCollection == null) {
			return;
		}
		Hashtable comProp = (Hashtable) comCollection.get(com);
		if (comProp != null) {
			comProp.clear();
		}
		comProp = null;
		comCollection.remove(com);
		log.info("PropertyManager size: " + comCollection.size());

	} // END removeAllProperties

	public static int getPropertySize( int tid, Object com ) {
		/*
		 * Check to be sure the thread id collection is initialized
		 */
		if (tidCollection == null) {
			return 0;
		}
		Hashtable comCollection = (Hashtable) tidCollection.get(tid);

		if (comCollection == null) {
			return 0;
		}
		Hashtable comProp = (Hashtable) comCollection.get(com);
		if (comProp == null) {
			return 0;
		}
		return comProp.size();

	} // END getPropertySize
} // END VRMPropertyManager
