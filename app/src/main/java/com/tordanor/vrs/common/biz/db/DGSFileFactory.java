/*
 * Builds FileURLInterface objects from a class name: the single factory instance, created in the
 * static initialiser, loads the class through VRMClassLoader, sets the URL and, when given, the
 * credentials. Unlike DGSFactory, no connection is attached here.
 */
package com.tordanor.vrs.common.biz.db;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.VRMClassLoader;

/**
 * Singleton factory creating FileURLInterface instances.
 */
public class DGSFileFactory {

    private static DGSFileFactory me = null;

    static {
        me = new DGSFileFactory();
    }

    private DGSFileFactory(){}

    public static DGSFileFactory getDGSFactory(){
        return me;
    }

    public FileURLInterface getFileURLInterface(String strName, String url) 
    	throws VermilionFatalException, VermilionNonFatalException
    {
    	// The two-argument form passes null credentials, so neither user name nor password is set
    	// on the new object.
    	return getFileURLInterface(strName, url, null, null);
    }
    
    /**
	 * Creates the named FileURLInterface for the URL; user name and password
	 * are only set when not empty.
	 */
    public FileURLInterface getFileURLInterface(String strName,
                                              String url, String userName, String password)
            throws VermilionFatalException,
            VermilionNonFatalException {

        FileURLInterface dgs = null;

        dgs= (FileURLInterface) VRMClassLoader.getInstance().createObject(strName);
        dgs.setURL(url);
        // An empty string is treated like null and the setter is not called; the password is
        // checked separately, so a user name can be set without one.
        if(userName!=null && userName.length()>0) {
             dgs.setUserName(userName);
        }
        if(password!=null && password.length()>0) {
             dgs.setPassword(password);
        }
        return dgs;
    }
}
