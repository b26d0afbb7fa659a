/*
 * Hands out one VRMCommentaryEditorProfiles object per tenancy id, built on first use from that
 * tenancy's copy of the profiles file and cached for the life of the class. Every public method
 * goes through the synchronized getProfilesForTid and then delegates to the cached object, so
 * changes to the file are not seen after the first load.
 */
package com.tordanor.vrs.common.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Utility class for accessing the commentary editor profiles. The first
 * time that methods from this class are called for a tenancy it will load profiles
 * from that tenancy's VRMCommentaryEditorProfiles.properties file into a map structure
 * (representing the profiles contained in the properties file).
 *
 * <p>When dealing with getting restriction, the map will iterated for a
 * a specified profile and the specified value will be looked up in its list
 *
 */
public class VRMCommentaryEditorProfilesManager {

  /**
   * The path is relative to the tenancy-specific directory prefix added in getProfilesForTid.
   */
  private static String profilesFileName = "/config/VRMCommentaryEditorProfiles.properties";

  /**
   * Read and written only inside the synchronized getProfilesForTid, which guards this HashMap;
   * entries are never removed.
   */
  private static final Map<Integer, VRMCommentaryEditorProfiles> tenancyIdToVRMCommentaryEditorProfilesMap =
    new HashMap<Integer, VRMCommentaryEditorProfiles>();

  /**
   * Get all profiles names
   * @throws com.tordanor.vrs.common.exception.VermilionFatalException 
   */
  public static List<String> getListOfProfiles(int tid) throws VermilionFatalException
  {
    return getProfilesForTid(tid).getListOfProfiles();
  }  

  /**
   * Retrieves the list of disabled elements for the given profile
   * 
   * @param profile
   * @return list of disabled elements 
 * @throws VermilionFatalException 
   */
  public static String getListOfDisabledElementsForProfile(int tid, String profile) throws VermilionFatalException
  {
    return getProfilesForTid(tid).getListOfDisabledElementsForProfile(profile);
  }  
  
  /**
   * Check if a specified property is restricted according to the tenancy's profiles file.
   * 
   * @param tid
   * 
   * @param profileName
   * @param propertyName
   * 
   * @return true when it is denied (according to profile defined)
   * @throws VermilionFatalException 
   */
  public static boolean isPropertyRestricted(int tid, String profileName, String propertyName)
  throws VermilionFatalException
  {
    return getProfilesForTid(tid).isPropertyRestricted(profileName, propertyName);
  }

  /**
   * Return the value of the property restriction for a profile given
   * @throws VermilionFatalException 
   */
  public static String getPropertyValue (int tid, String profileName, String propertyName) throws VermilionFatalException
  {
    return getProfilesForTid(tid).getPropertyValue(profileName, propertyName);
  }  
  
  //
  // Private helper methods follow
  //
  
  private static synchronized VRMCommentaryEditorProfiles getProfilesForTid(int tid) throws VermilionFatalException 
  {
    // tid is autoboxed to Integer to serve as the map key.
    VRMCommentaryEditorProfiles profiles = tenancyIdToVRMCommentaryEditorProfilesMap.get(tid);
    
    if (profiles == null)
    {
      // derive tenancy specific directory prefix and append
      String tenancyPrefix = TenantConfigUtility.getTenancySpecificDirectoryPrefix(tid);
      
      // The tenancy's directory prefix is combined with the shared relative path, so each tenancy
      // reads its own file.
      String fileName = VRMUtility.concatenateFilePathComponents("/", tenancyPrefix, profilesFileName);
      // A missing file still produces an object with no profiles, and it is cached, so the load is
      // not retried on later calls.
      profiles = new VRMCommentaryEditorProfiles(fileName);

      // Checking and inserting inside one synchronized method ensures each tid is parsed at most
      // once, even under concurrent first calls.
      tenancyIdToVRMCommentaryEditorProfilesMap.put(tid, profiles);
    }
 
     return profiles;
  }

}
