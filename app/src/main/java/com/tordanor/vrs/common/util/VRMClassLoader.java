/*
 * Creates an object of a class whose fully qualified name is looked up by key in
 * VRMNavigation.properties, using the class's no-argument constructor. Although it extends
 * ClassLoader, the class is loaded through Class.forName, which uses the class loader of this
 * class rather than this instance.
 */
package com.tordanor.vrs.common.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;

/**  
  * Creates objects of classes whose names are configured in the navigation properties file.
  * 
  */
public class VRMClassLoader extends ClassLoader
{

	/**
	  * Private constructor; use getInstance().
	  */
	private VRMClassLoader()
	{
		super();
	}	
	
	/**
	  * Gets the instance.
	  *  
	  * @return VRMClassLoader
	  */
	public static VRMClassLoader getInstance()
	{
		// Each call returns a new instance; instances hold no state.
		return new VRMClassLoader();
	}
	
	/**
	  * Creates an instance of the class configured under the given name.
	  *  
	  * @param strName - The variable strName.
	  *  
	  * @return Object
	  * 
	  * @throws VermilionFatalException
	  */
	public Object createObject(String strName) throws VermilionFatalException
	{
		Class className = null;
		Object obj = null;
		String strPackage = "";
		
		try
		{
			// A missing key or a failed read is reported through the general catch with code
			// 15004; strPackage is still empty in the message if the lookup itself failed.
			strPackage = FilePropertyManager.getProperty(1,strName,"VRMNavigation.properties");
			className = Class.forName(strPackage);
		}
		catch (java.lang.ClassNotFoundException e)
		{
			throw new VermilionFatalException("Cannot load class due to not found exception [" + strPackage + "]. " + e.getMessage(),15004);
		}
		catch (Exception e)
		{
			throw new VermilionFatalException("General Error in loading Class [" + strPackage + "]. " + e.getMessage(),15004);
		}
		
		try
		{
			// newInstance needs an accessible no-argument constructor; every failure here is
			// reported with code 15006.
			obj = (Object) className.newInstance();
		}
		catch(java.lang.InstantiationException e)
		{
			throw new VermilionFatalException("Error in instantiation of Class: [" + strPackage + "]. " + e.getMessage(),15006);
		}
		catch(Exception e)
		{
			throw new VermilionFatalException("General Error in instantiation of Class: [" + strPackage + "]. " + e.getMessage(),15006);
		}
		
		return obj;
	}

}
