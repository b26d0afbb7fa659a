/*
 * Gives one shared access point to three property sources and forwards every call unchanged.
 * Runtime values keyed by tid, group and name go to VRMPropertyManager, file-based configuration
 * goes to FilePropertyManager, and database configuration goes to DBPropertyManager. The overloads
 * without a group argument all use DEFAULT_GROUP, so values set through them can also be read
 * through the group overloads under that name.
 */
package com.tordanor.vrs.common.util;

import com.tordanor.vrs.common.biz.data.PropertyListData;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;

import java.util.HashMap;

public class VRMResourceManager {

    /**
     * Created on the first getInstance call and returned by every later call; the constructor is
     * private, so getInstance is the only way to obtain an instance.
     */
    private static VRMResourceManager me = null;

    /**
     * An instance field rather than static, so it is reached through getInstance(); every
     * group-less overload passes this string as the group.
     */
    public final String DEFAULT_GROUP = "DEFAULT_GROUP";

    private VRMResourceManager() { }

    public static VRMResourceManager getInstance() {

        if (me == null)
            me = new VRMResourceManager();

        return me;
    }

    public  boolean  setProperty(int tid,Object mGroup,Object name, Object value) {
        return VRMPropertyManager.setProperty(tid,mGroup,name,value);
    }

    public  Object  getProperty(int tid,Object mGroup, Object name)  {
        return VRMPropertyManager.getProperty(tid,mGroup,name);
    }

    public  boolean  setProperty(int tid, Object name, Object value) {
        return VRMPropertyManager.setProperty(tid,DEFAULT_GROUP,name,value);
    }

    public  Object  getProperty(int tid, Object name)  {
        return VRMPropertyManager.getProperty(tid,DEFAULT_GROUP,name);
    }

    public  String getConfigProperty(int tid,String name,String strTarget) throws VermilionFatalException,VermilionNonFatalException
    {
    	String strResult = "";
    	try{
    		// The catch below only rethrows, so both declared exceptions reach the caller
    		// unchanged and no default value is returned on failure.
    		strResult = FilePropertyManager.getProperty(tid,name,strTarget);
    		return strResult;
    	}catch(VermilionFatalException vfe){
    		throw vfe;
    	}	
    }

    public  HashMap<String, String> getResource(int tid, String strFileName) throws VermilionFatalException,VermilionNonFatalException
    {
        return FilePropertyManager.getResource(tid,strFileName);
    }

    public  PropertyListData getDBConfigProperty(int tid) throws VermilionFatalException,VermilionNonFatalException
    {
    	PropertyListData mTable = null;
    	
    	mTable = DBPropertyManager.getProperty(tid);
    	return mTable;
    }

    public  boolean  removeProperty(int tid, Object mGroup, Object name) {
        return VRMPropertyManager.removeProperty(tid,mGroup,name);
    }

    public  boolean  removeProperty(int tid, Object name) {
        return VRMPropertyManager.removeProperty(tid,DEFAULT_GROUP,name);
    }

    /**
     * Counts the entries held for the given tid and group.
     */
    public  int  getSize(int tid, Object mGroup) {
        return VRMPropertyManager.getPropertySize(tid,mGroup);
    }

    public  int  getSize(int tid){
        return VRMPropertyManager.getPropertySize(tid,DEFAULT_GROUP);
    }
}
