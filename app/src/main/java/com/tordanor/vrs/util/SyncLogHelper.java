/*
 * Config helpers for entity synchronisation logs, all keyed by tenancy id: they read a tenant's
 * SYNC_LOG properties, pick out the cleanup expiry setting, convert it to milliseconds, and
 * resolve the tenant's sync_logs directory. getSyncLogGlobalProperties and getExpiryPeriod work on
 * maps of the shape getSyncLogProperties builds.
 */
package com.tordanor.vrs.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.FilePropertyManager;
import com.tordanor.vrs.common.util.TenantConfigUtility;
import com.tordanor.vrs.common.util.VRMUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.MatchResult;

import org.apache.log4j.Logger;

public class SyncLogHelper
{
    private static Logger log = Logger.getLogger(SyncLogHelper.class);

    /**
     * Any key starting with these characters matches, not only keys followed by an underscore.
     */
    public static final String SYNC_LOG_PROP_PREFIX = "SYNC_LOG";

    /**
     * Unit multipliers for getExpiryPeriod; the int products, such as 24*60*60*1000 = 86400000,
     * fit in an int before widening to long.
     */
    public static final long DAY_IN_MILLIS = 24*60*60*1000;
    public static final long HOUR_IN_MILLIS = 60*60*1000;
    public static final long MINUTE_IN_MILLIS = 60*1000;
    public static final long SECOND_IN_MILLIS = 1000;

    /**
     * Drops one trailing underscore only, so 'SYNC_LOG_' becomes 'SYNC_LOG' and 'A__' becomes
     * 'A_'; the key must be non-empty because its last character is read first.
     */
    public static String keyStrip(String k)
    {
        if (k.charAt(k.length() -1) == '_')
        {
            k = k.substring(0, k.length() - 1);
            return k;
        }
        return k;
    }

    public static Map<String, String> getSyncLogProperties(int tid)
            throws VermilionFatalException
    {
        // The result comes back sorted by key because matches are collected into a TreeMap.
        HashMap<String, String> props = FilePropertyManager.getResource (tid, "/config/VRSLocal.properties");
        TreeMap<String, String> mapSyncLogProps = new TreeMap<String, String>();
        for (String strKey : props.keySet())
        {
            if (strKey.startsWith(SYNC_LOG_PROP_PREFIX) == false)
                continue;
            String propval = props.get(strKey);
            // Keys whose value is null or only whitespace are left out with a warning; kept values
            // are stored untrimmed.
            if (propval != null && propval.trim().length() > 0)
                mapSyncLogProps.put(strKey, props.get(strKey));
            else {
                log.warn(VRMUtility.getTenancyPrefix(tid) + "Entity synchronisation log property " + strKey + " has no value and will be ignored. Comment it out or give it a value.");
            }
        }
        if (log.isDebugEnabled())
        {
            log.debug("SYNCLOG PROPERTIES: " + mapSyncLogProps);
        }
        return mapSyncLogProps;
    }

    public static TreeMap<String, String> getSyncLogGlobalProperties(TreeMap<String, String> mapProps)
    {
        TreeMap<String, String> scheduleGlobals = new TreeMap<String, String>();

        // The set holds only SYNC_LOG_CLEANUP_EXPIRY_DAYS, and it is copied even when absent from
        // mapProps, so the result always has that key, possibly mapped to null, which
        // getExpiryPeriod treats as unset.
        TreeSet<String> setOfGlobals = new TreeSet<String>(new ArrayList<String>(Arrays.asList("SYNC_LOG_CLEANUP_EXPIRY_DAYS")));
        for (String k : setOfGlobals)
        {
            scheduleGlobals.put(k, mapProps.get(k));
        }
        return scheduleGlobals;
    }

// define in milliseconds
    public static long getExpiryPeriod(TreeMap<String, String> globals)
            throws VermilionNonFatalException
    {
        String expiryValueString = globals.get("SYNC_LOG_CLEANUP_EXPIRY_DAYS");
        String expiryUnit = "";
        Integer expiryValue = 0;
        long multiplier = 0;

        // checking that what came in from config is a positive integer
        // if not - wont run the deleter  (this is not a failure condition as
        // the deletion is simply not going to happen)
        if (null == expiryValueString || expiryValueString.trim().length() <1)
        {
            // A missing or blank value returns 0, meaning no deletion, rather than raising an
            // error.
            log.warn("Interval property SYNC_LOG_CLEANUP_EXPIRY_DAYS is not set or not as positive value.  No deletion will occur");
            return 0;
        }

        Scanner scanner = null;
        scanner = new Scanner( expiryValueString.trim() );
        // Takes leading digits plus at most one word character as the unit, e.g. '30m' gives 30
        // and 'm', and '7' gives 7 and an empty unit.
        if (scanner.findInLine("(\\d+)(\\w?)") == null)
        {
            log.warn("Interval property SYNC_LOG_CLEANUP_EXPIRY_DAYS is not set or not as positive value.  No deletion will occur");
            return 0;
        }
        MatchResult result = scanner.match();
        expiryValue = Integer.parseInt(result.group(1));
        expiryUnit = result.group(2);
        TreeSet<String> units = new TreeSet<String>(new ArrayList<String>(Arrays.asList("s","m","h","d","S","M","H","D")));

        // we will not fail on improper entry in the expiry unit - silently change to days
        if("s".equalsIgnoreCase(expiryUnit)){
            multiplier = SECOND_IN_MILLIS;
        } else if ( "m".equalsIgnoreCase(expiryUnit)){
            multiplier = MINUTE_IN_MILLIS;
        }else if ("h".equalsIgnoreCase(expiryUnit)){
            multiplier = HOUR_IN_MILLIS;
        } else if ("d".equalsIgnoreCase(expiryUnit)){
            multiplier = DAY_IN_MILLIS;
       } else {
            // An empty or unrecognised unit falls back to days, so '7' means 7 * 86400000 =
            // 604800000 ms and '5x' is read as five days.
            multiplier = DAY_IN_MILLIS;
        }
        // The int value is widened to long before multiplying by the long constant.
        return expiryValue * multiplier;
    }

        /**
         * Resolves the 'sync_logs/' path from config using 'ROOT_DATA_PATH'
         * in 'VRSGlobal.properties' as a base.
         *
         * Will return an empty string if the base couldn't be resolved.
         * @param tid
         * @return the full logs directory .
         */
        public static String getLogsPath(int tid)
        {
            // fullPath starts empty and stays empty if any lookup throws VermilionFatalException,
            // because the exception is swallowed; otherwise VRMUtility joins the root path, the
            // tenancy prefix and 'sync_logs/'.
            String rootPath,  tenancyPrefix , path , fullPath = "";
            try
            {
                //read the base path from config :
                rootPath = FilePropertyManager.getProperty(tid,"ROOT_DATA_PATH", "VRSGlobal.properties");
                //form the tenant specific prefix :
                tenancyPrefix = TenantConfigUtility.getTenancySpecificDirectoryPrefix(tid);
                //form the full path to the logs directory :
                path = "sync_logs/";
                //this utility method ensures that we have the correct path separators :
                fullPath = VRMUtility.concatenateFilePathComponents(rootPath, tenancyPrefix, path);
            }
            catch ( VermilionFatalException ex)
            {

            }

            return fullPath;
        }
}
