/*
 * Keeps one helper per tid that holds whether preview caching is on and the directory used for
 * previews, both read once from property files when the helper is first created. It also provides
 * a hash of report XML that ignores compid attribute values and Id element content, so XML that
 * differs only in those parts hashes the same.
 */
package com.tordanor.vrs.rg.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.util.FilePropertyManager;
import com.tordanor.vrs.common.util.TenantConfigUtility;
import com.tordanor.vrs.common.util.VRMUtility;

import java.util.Hashtable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PreviewCachingHelper
{
    private static Log logManager = LogFactory.getLog(PreviewCachingHelper.class);
    /**
     * Lazily filled per-tid cache. Entries are never refreshed, so property changes are not seen
     * by an existing helper.
     */
    private static Hashtable<Integer,PreviewCachingHelper> previewCachingHelpers = new Hashtable<Integer,PreviewCachingHelper>();
    
    private boolean previewCaching = false;
    private String previewPath = "";
    
    private PreviewCachingHelper(int tid)
    {
        try
        {
            String previewCachingString = FilePropertyManager.getProperty(tid, "ENABLE_PREVIEW_CACHING", "VRSGlobal.properties");
            // Only the exact text "1" enables caching. A missing property or any failure leaves
            // caching off.
            previewCaching = previewCachingString.equals("1");
        }
        catch(Exception exception)
        {
        }
        
        String rootPath = null;
        String path = null;
        String tenancyPrefix = null;
        
        try
        {
            rootPath = FilePropertyManager.getProperty(tid, "ROOT_DATA_PATH", "VRSGlobal.properties");
        }
        catch(Exception exception)
        {
            logManager.warn("Unable to get property ROOT_DATA_PATH from file VRSGlobal.properties.");
        }
        
        try
        {
            tenancyPrefix = TenantConfigUtility.getTenancySpecificDirectoryPrefix(tid);
        }
        catch(VermilionFatalException e)
        {
            logManager.warn(e.getMessage());
        }
        
        try
        {
            path = FilePropertyManager.getProperty(tid, "RG_GENERATED_FILE", "/config/VRSLocal.properties");
        }
        catch(Exception exception)
        {
            logManager.warn("Unable to get property RG_GENERATED_FILE from file /config/VRSLocal.properties.");
        }
        
        // Joins the root data path, the tenancy prefix and the generated-file path. Any lookup
        // that failed contributes null here.
        String fullPath = VRMUtility.concatenateFilePathComponents(rootPath, tenancyPrefix, path);
        
        logManager.info("fullPath = [" + fullPath + "]");
        
        // Backslashes become forward slashes, so the path uses one separator style.
        previewPath = fullPath.replace('\\','/');
    }
    
    /**
     * Synchronized, so two threads asking for the same new tid do not each build and store a
     * helper.
     */
    public synchronized static PreviewCachingHelper getInstance(int tid)
    {
        PreviewCachingHelper previewCachingHelper = previewCachingHelpers.get(tid);
        
        if(previewCachingHelper == null)
        {
            previewCachingHelper = new PreviewCachingHelper(tid);
            previewCachingHelpers.put(tid, previewCachingHelper);
        }
        
        return previewCachingHelper;
    }
    
    public boolean isPreviewCaching()
    {
        return previewCaching;
    }
    
    public String getPreviewPath()
    {
        return previewPath;
    }
    
    // Hash the XML to a number using the default seed.
    public static long hashXML(String input)
    {
        return hashXML(input, 5381L);
    }
    
    // Hash the XML to a number, skipping compid attribute values and Id tag contents.
    public static long hashXML(String input, long seed)
    {
        // The seed and the multiply-by-33 step form the djb2 string hash. Empty input returns the
        // seed.
        long hash = seed;
        
        for(int i = 0; i < input.length(); i++)
        {
            // After a compid value, hashing resumes at the character just past its closing quote.
            // For example, in compid="42" x the next character hashed is the space.
            if(input.charAt(i) == 'c' && input.charAt(i + 1) == 'o' && input.charAt(i + 2) == 'm' && input.charAt(i + 3) == 'p' && input.charAt(i + 4) == 'i' && input.charAt(i + 5) == 'd' && input.charAt(i + 6) == '=' && input.charAt(i + 7) == '"')
            {  
                // Don't use the compid in the hash, because it changes whenever a component is saved.
                // Once we've found the end of the compid attribute, skip past it.
                i = input.indexOf('"', i + 8) + 1;
                i = (i == 0 || i > input.length()) ? (input.length() - 1) : i;
            }
            else if(input.charAt(i) == '<' && input.charAt(i + 1) == 'I' && input.charAt(i + 2) == 'd' && input.charAt(i + 3) == '>')
            {  
                // Don't use the <Id>...</Id> content in the hash. It has no effect on the image.
                // Once we've found the end of the Id tag, skip past it.
                i = input.indexOf('<', i + 4) + 1;
                i = (i == 0 || i > input.length()) ? (input.length() - 1) : i;
            }
            
            // The shift-and-add wraps silently in the long on overflow.
            hash = ((hash << 5) + hash) + input.charAt(i); /* hash * 33 + c */
        }
        
        // Keeps the low 31 bits, so the result is always between 0 and 2147483647.
        return hash & 0x7FFFFFFFL;
    }
}
