/*
 * Supplies two fixed three-entry string arrays, time zone labels and release tags, filled once in
 * the constructor; the getters hand out the internal arrays, so a caller's edits are seen by later
 * readers of that instance.
 */
package com.tordanor.vrs.core.util;

public class CacheManager {
    String[] strTimeZone = new String[3];
    String[] strReleaseTag = new String[3];
    
    public CacheManager(){
        strTimeZone[0] = "Time Zone India";
	    strTimeZone[1] = "Time Zone US";
		strTimeZone[2] = "Time Zone Japan";
		
	    strReleaseTag[0] = "2003";
	    strReleaseTag[1] = "2004";
	    strReleaseTag[2] = "2005";

    }
    
    
    public String[] getTimeZone(){
        return strTimeZone;
    }
    
    public String[] getReleaseTag(){
        return strReleaseTag;
    }
    
    
    
}
