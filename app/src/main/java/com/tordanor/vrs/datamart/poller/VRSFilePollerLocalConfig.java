/*
 * Holds per-tenant configuration for the file poller as two separate string maps per tenant: one
 * for local properties keyed by the constants below, and one bag of custom properties. Both maps
 * are created for every tenant in the constructor's list. Every accessor looks up the tenant's map
 * first, so only those tenants can be used afterwards.
 */
package com.tordanor.vrs.datamart.poller;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VRSFilePollerLocalConfig {
    private Map<String,Map<String, String>> propMap = new HashMap<String,Map<String, String>>();
    private Map<String,Map<String,String>> customPropBag = null;
    //Configuration properties for file polling.
    public static final String FTP_USER = "FTP_USER";
    public static final String FTP_PASSWORD = "FTP_PASSWORD";
    public static final String FTP_ROOT= "FTP_ROOT";
    public static final String INBOX_FOLDER= "INBOX_FOLDER";
    public static final String TARGET_UNC = "TARGET_UNC";
    public static final String CUSTOM_FILE_PROCESSORS="CUSTOM_FILE_PROCESSORS";
    public static final String USERLIB_FOLDER="USERLIB_FOLDER";
    public static final String EMAIL_HOST= "EMAIL_HOST";
    public static final String EMAIL_FROM = "EMAIL_FROM";
    public static final String EMAIL_TO = "EMAIL_TO";
    
    public static final String OVERWRITE_TARGET_FILE = "OVERWRITE_TARGET_FILE";
    
    
    
    //Create a hash map object per tenancy for keeping the properties.
    public VRSFilePollerLocalConfig(List<String> tenancyList){
       for(String tenant: tenancyList){
           propMap.put(tenant,new HashMap<String, String>());
       } 
       customPropBag=new HashMap<String,Map<String, String>>();
       for(String tenant: tenancyList){
        customPropBag.put(tenant,new HashMap<String, String>());
       }  
    }

    public String getLocalProperty(String tenantCode, String propertyName) {
        Map<String,String> map=propMap.get(tenantCode);
        // A missing or null-valued property reads as an empty string; a tenant not given to the
        // constructor has no map, so get throws NullPointerException.
        return map.get(propertyName)== null?"":map.get(propertyName);
    }

    public void setLocalProperty(String tenantCode, String propertyName,
                                 String propertyValue) {
        Map<String,String> map=propMap.get(tenantCode);  
        // A null value may be stored here and will read back as "" from getLocalProperty.
        map.put(propertyName, propertyValue);
    }
    
    public void setCustomProperty(String tenantCode, String propertyName,String propertyValue){
        // Null names or values are dropped silently instead of stored.
        if(propertyName != null && propertyValue != null){
            Map<String,String> map=customPropBag.get(tenantCode);
            map.put(propertyName, propertyValue);
        }
    }
    public Map<String,String> getCustomPropBag(String tenantCode){
        // Returns the held map itself, so changes made by the caller are seen by later lookups;
        // returns null for an unknown tenant.
        return customPropBag.get(tenantCode);
    }

   
}
