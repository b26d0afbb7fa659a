/*
 * Parses an INI-style file read from the classpath into named profiles, each a map of property
 * names to values, and answers lookups against them. A line of the form [name] starts a profile, a
 * name=value line adds to the current profile, and blank lines or lines starting with # are
 * skipped. The constructor drives the whole parse through getNextLineFromFile, which opens the
 * stream and reader on first use and keeps them in fields. It then builds a sorted list of profile
 * names, and after that the object is only read.
 */
package com.tordanor.vrs.common.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A missing or unreadable file does not throw; it gives an object with no profiles, for which
 * every lookup returns false, null or the empty string.
 */
public class VRMCommentaryEditorProfiles {

  /**initialize logger*/
  private static Log log = LogFactory.getLog(VRMCommentaryEditorProfiles.class);

  /** map to hold contents of properties file, first one is profile name, 
   *  second one is list of property names and values for this profile */
  private final Map<String, ListOfRestrictions> profilesMap;

  /** profiles file name */
  private String profilesFileName = null;

  /** will be used to get all profile names keys*/
  private List<String> profileNamesList = null;

  /**
   * Kept in fields so that each getNextLineFromFile call continues where the previous call
   * stopped; both are used only during construction.
   */
  private InputStream is = null;
  private BufferedReader reader = null;

  /**
   * Holds one profile's properties; if a name repeats, the last value wins and a warning is
   * logged.
   */
  private class ListOfRestrictions {
    private Map<String, String> nameValues = new HashMap<String, String>();

    private void addNameValue(String name, String value) {
      if (nameValues.containsKey(name)) {
        log.warn("duplicate property in a commentary editor profiles file, previous property will be overriden");
      }
      nameValues.put(name, value);
    }

    private String getValue(String name) {
      return nameValues.get(name);
    }

    /**
     * Returns the live map, not a copy.
     */
    private Map<String, String> getNameValues() {
      return nameValues;
    }
  }


  /**
   * Constructor that will load the commentary editor profiles map 
   * from a specified properties file.
   * 
   * @param profilesFileName
   */
  public VRMCommentaryEditorProfiles( String profilesFileName ) {

    log.info("Constructing commentary editor profiles map with profilesFileName: [" + profilesFileName + "] ...");

    this.profilesFileName = profilesFileName;

    // initialise profilesMap
    profilesMap = new HashMap<String, ListOfRestrictions>();
    ///temporary holder for the current profile name
    String currentProfile = null;
    /// temporary holder for the current map with properties
    ListOfRestrictions listOfRestrictions = null;
    /// get the property file's lines
    String line = null;
    // Lines arrive already trimmed, so indented headers and comment lines are still recognised.
    while ( (line = getNextLineFromFile()) != null) {
      /// skip the comments and empty lines lines
      if ((line.length() != 0) && (!(line.startsWith("#")))) {
        if((line.startsWith("[")) && (line.endsWith("]"))) {
          /// if currentProfile variable is not nul put it (with properties list) 
          /// into the total map of profiles
          if (currentProfile!= null) {
            // A profile is stored only when the next header or the end of the file is reached; a
            // header that appears again later replaces the earlier profile entirely.
            profilesMap.put(currentProfile, listOfRestrictions);
          }
          /// defined the new current profile name, reset list to hold new property values
          currentProfile = line.replaceFirst("\\[", "").replaceFirst("\\]", "");
          listOfRestrictions = new ListOfRestrictions();
        }
        /// if it is not profile name line then it is property name values line
        else {
          // The line needs an = sign and at least three characters, e.g. a=b; split keeps only the
          // first two parts, so a=b=c stores b.
          if((line.contains("=")) && (line.length() > 2) && (listOfRestrictions != null)) {
            String[] s = line.split("=", -1);
            listOfRestrictions.addNameValue(s[0].trim(), s[1].trim());
          }
          else {
            log.info("Badly formatted property in a commentary editor profiles file: " + line);
          }
        }
      }
    }
    /// put last values of the map with current profile name and list of properties attached
    if (currentProfile!= null) {
      profilesMap.put(currentProfile, listOfRestrictions);
    }
    // Runs once, after all profiles are in the map.
    updateProfileNamesList();

  }

  /**
   * Get the next line of the profiles file and return it to the profiles Map loader.
   * 
   * @return the trimmed line, or null when there are no more lines
   */
  private String getNextLineFromFile () {

    String line = null;

    // The resource is opened on the first call; getResourceAsStream resolves a leading slash from
    // the classpath root.
    if ( is == null ) 
      is = getClass().getResourceAsStream( profilesFileName ); 

    if ( is != null ) {
      try {
        // InputStreamReader uses the platform default charset here.
        if ( reader == null ) 
          reader = new BufferedReader(new InputStreamReader(is));

        line = reader.readLine();
      }
      catch (IOException ioe) {
        log.warn("Error reading a commentary editor profiles file: " + ioe.getMessage(),ioe);
      }
      catch ( Exception e) {
        log.warn("Error initialising commentary editor profiles map: " + e.getMessage(),e);
      }
    }
    else {
      log.warn("Unable to locate commentary editor profile  mapping file");
    }

    // At end of file or after a read error, the reader is closed and null is returned, which ends
    // the constructor's loop; any exception from closing is ignored.
    if ( line == null ) {
      try {
        reader.close();
      }
      catch ( Exception ignore ) {}

      return line;
    }

    // Every returned line is trimmed, so ' x = y ' reaches the parser as 'x = y'.
    return line.trim();
  }

  /**
   * Extract profile names from profiles map and just keep them in the array 
   */
  private void updateProfileNamesList() {

    // instantiate list
    profileNamesList = new ArrayList<String>();

    Iterator<String> mapKeySetIterator = profilesMap.keySet().iterator();

    // Iterate through the profiles map and add keys i.e. profile names 
    // into the list and sort it

    while (mapKeySetIterator.hasNext()) {
      profileNamesList.add(mapKeySetIterator.next());
    }

    // Natural String order is used, so uppercase letters sort before lowercase, e.g. Zeta comes
    // before alpha.
    Collections.sort(profileNamesList);
  }

  /**
   * Return the list of profile names as it is hold by this object.
   * 
   * @return profileNamesList
   */
  public List<String> getListOfProfiles() {

    // Returns the internal list itself, so callers share it.
    return profileNamesList;
  }

  /**
   * Check if a specified property is disabled (according to (Commentary Editor Profile) profile defined.
   * 
   * @param profileName
   * @param propertyName
   * 
   * @return Returns true if the property is disabled otherwise, or when missing or invalid parameters passed - 
   * or when profile availability line not found - is returns false.
   */
  public boolean isPropertyRestricted (String profileName, String propertyName) {

    if ( (profileName == null) || (propertyName == null) ) {
      return false;
    }
    // Only the value disabled, in any case, counts as restricted; an unknown profile, a missing
    // property or any other value gives false.
    if (profilesMap.containsKey(profileName)) {
      // if property restriction found - return its value
      ListOfRestrictions listOfRestrictions = (ListOfRestrictions) profilesMap.get(profileName);
      String value = listOfRestrictions.getValue(propertyName);
      if (value == null) {
        return false;
      }
      else if (value.equalsIgnoreCase("disabled")) {
        return true;
      }
      else {
        return false;
      }
    }
    // not found the file restriction record
    else {
      return false;
    }    
  }

  /**
   * Return the value of the property restriction for the profile given.
   * 
   * @param profileName
   * @param propertyName
   * @return the property value, or null if not found
   */
  public String getPropertyValue (String profileName, String propertyName) {

    if( (profileName == null) || (propertyName == null) ) {
      return null;
    }

    ListOfRestrictions listOfRestrictions = (ListOfRestrictions) profilesMap.get(profileName);

    if (listOfRestrictions == null) return null;

    // Returns the raw trimmed value from the file, or null when the profile or the property is
    // unknown.
    return listOfRestrictions.getValue(propertyName);
  }
  
  /**
   * Returns comma separated list of elements that are disabled, 
   * if the argument is null or profile not found - will return empty string.
   * 
   * @param profile (used to identify a certain profile).
   * @return comma separated values of elements or empty string if none are found.
   */
  public String getListOfDisabledElementsForProfile(String profile) {
    
    String returnString = "";
    
    if(profile == null)
    	return returnString;
    
    ListOfRestrictions listOfRestrictions = profilesMap.get(profile);
    if(listOfRestrictions == null)
    	return returnString;
    // Joins with commas the keys whose value equals disabled in any case; the order follows
    // HashMap iteration and is not sorted, e.g. bold=disabled, italic=on, font=DISABLED gives
    // bold,font in some order.
    Iterator<String> mapKeySetIterator = listOfRestrictions.getNameValues().keySet().iterator();
    while( mapKeySetIterator.hasNext() ) 
    {
    	String key = mapKeySetIterator.next();
    	String value = (String) listOfRestrictions.getNameValues().get(key);
    	if(value.equalsIgnoreCase("disabled")) 
    	{
    		if(returnString.length() > 0)
    			returnString += ",";
    		returnString += key;
    	}
    }
    
    return returnString;
    
  }
  
}
