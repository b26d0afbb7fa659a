/*
 * Carries settings from an upgrade's old properties files into its new ones, once for each merge
 * configuration that the Config lists. merge() refills the shared oldFiles and newFiles lists and
 * then runs a fixed series of passes. Each pass reads the old list and edits the new files in
 * place: plain keys are overridden, numbered keys are matched by prefix, leftovers go into
 * overflow section lines, keys commented out in old files are commented out in new ones, and
 * ROOT_DATA_PATH may get a suffix. The new files are written only after every pass has run.
 */
package com.tordanor.vrs.util.upgrade;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * An instance keeps the file lists of the merge in progress, so the getters and setters see
 * whichever configuration merge() last loaded.
 */
public class PropertiesMerger {

    /**
     * Supplies the merge configurations and the new config directory that the directory search
     * starts from.
     */
    Config	config;
	
	/**
	 * Order matters: every old-file lookup returns the first match, so earlier files win.
	 */
	private List<PropertiesFile>	oldFiles				=	new ArrayList<PropertiesFile>();
	/**
	 * These PropertiesFile objects are edited in place by every pass and are the only files that
	 * get written out.
	 */
	private List<PropertiesFile>	newFiles				=	new ArrayList<PropertiesFile>(); 
	
	/**
	 * Nothing is read here; all loading happens inside merge().
	 */
	public PropertiesMerger(Config config) {
		super();
		this.config = config;
	}
	/**
	 * Each configuration is processed on its own. An exception from any pass ends the whole loop,
	 * but files from configurations that already finished have been written by then.
	 */
	public void merge() throws Exception {
        List<PropertiesMergeConfig>	mergeConfigs	=	config.getPropertiesMergeConfigList();

        for (PropertiesMergeConfig mergeConfig : mergeConfigs) {
        	
        	// For each one, read in all the old files and all the new files,
        	// carry the old values over into the new files (plain properties first,
        	// then numbered properties and commented out properties) and write
        	// all the new files out
        	Logger.logInfo("");
            Logger.logInfo("-------------------------------------------------------------");
		    Logger.logInfo("Doing a merge");
		    Logger.logInfo("-------------------------------------------------------------");
            
        	// The lists are fields reused across configurations, so without clearing them earlier
        	// files would be searched and rewritten again.
        	oldFiles.clear();
        	newFiles.clear();
        	readInOldFiles(mergeConfig);
        	readInNewFiles(mergeConfig);
        	// Plain keys go first and skip numbered keys, which the next call handles.
        	// ROOT_DATA_PATH is fixed after the old values are carried over, so its suffixed value
        	// replaces any old one.
        	migrateTheProperties(mergeConfig);
        	processNumberedProperties(mergeConfig);
        	processCommentedOutPropertiesFromOldConfig(mergeConfig);
            fixRootDataPath(mergeConfig);
        	// Writing comes last, so an overflow section that cannot be found aborts before this
        	// configuration's files change on disk.
        	writeOutModifiedFiles(mergeConfig);
        }
	}

	/**
	 * If ROOT_DATA_PATH_CORRECTION_SUFFIX is set, append it to the ROOT_DATA_PATH found in the
	 * new files and set the result as ROOT_DATA_PATH in all the new files.
	 * @param mergeConfig
	 * @throws Exception
	 */
	private void fixRootDataPath(PropertiesMergeConfig mergeConfig) throws Exception {
		// The general config map yields an Object, so it is cast. A missing or empty suffix turns
		// the whole pass off.
		String	suffix	=	(String)mergeConfig.getConfig().getGeneralConfig().get("ROOT_DATA_PATH_CORRECTION_SUFFIX");
		if (suffix == null || suffix.length() == 0) {
			return ;
		}
		String		rootDataPath	=	"";
		// Takes the first non-empty ROOT_DATA_PATH across the new files in list order; a null here
		// means the last file checked had no such key.
		for (PropertiesFile file : this.getNewFiles()) {
			rootDataPath	=	(String)file.getProperties().get("ROOT_DATA_PATH");
			if (rootDataPath != null && rootDataPath.length() > 0) {
				break;
			}
		}
		if (rootDataPath == null) {
			return;
		}
		// If the joined path came out as C:\data\vrs, the steps below turn it into C:/data/vrs/.
		String		pathToUse	=	Utilities.concatenateFilePathComponents(rootDataPath, suffix);
	    // Use forward slashes only, and make sure there is a trailing one
        pathToUse	=	pathToUse.replace('\\', '/');
		if (!pathToUse.endsWith("/")) {
			pathToUse	+=	"/";
		}
		Logger.logInfo("Fixing ROOT_DATA_PATH to be [" + pathToUse + "]");
		for (PropertiesFile file : this.getNewFiles()) {
			// Every new file gets the same value, marked with this pass's own tag string.
			file.replacePropertyValueForKey("ROOT_DATA_PATH", pathToUse, "{fix-root}");
		}
	}
	
	/**
	 * Find the ROOT_DATA_PATH based on the location of VRSGlobal.properties
	 * and set it in all the new files.
	 * @param mergeConfig
	 * @throws Exception
	 */
	private void checkAndFixRootDataPath(PropertiesMergeConfig mergeConfig) throws Exception {
		
		String		rootDataPath	=	"";
		for (PropertiesFile file : this.getNewFiles()) {
			rootDataPath	=	(String)file.getProperties().get("ROOT_DATA_PATH");
			if (rootDataPath != null && rootDataPath.length() > 0) {
				break;
			}
		}
		if (rootDataPath == null) {
			return;
		}
		
		// Check that the ROOT_DATA_PATH is correct -- if not, try to correct it based on location of VRSGlobal.properties
		File			rootDataDir			=	new File(rootDataPath);
		// Only looks directly inside the configured directory; subdirectories are not searched
		// here.
		boolean			found				=	doesFileExistInDirectory(rootDataDir, "VRSGlobal.properties");
		if (!found) {
			File	newConfigDir	=	new File(config.getNewConfigDirectory());
			// Falls back to a depth-first search under the new config directory, so the first
			// directory in listing order that holds the file is used.
			rootDataDir				=	recursivelyFindDirThatContainsFile(newConfigDir, "VRSGlobal.properties");
            if (rootDataDir != null) {
                found	=	true;
                Logger.logDebug("Found global properties file in: " + rootDataDir);
            }		
		}
		if (!found) {
			Logger.logInfo("");
			Logger.logWarn("  **Warning**: Unable to verify that the ROOT_DATA_PATH is set correctly. Please check it manually.");
			Logger.logInfo("");
			return;
		}
        // Path, absolute path and canonical path are all logged so a wrong guess can be traced.
        // The canonical form resolves "." and ".." parts and can throw IOException, which
        // propagates.
        String		path			=	rootDataDir.getPath();
        String		absolutePath	=	rootDataDir.getAbsolutePath();
        String		canonicalPath	=	rootDataDir.getCanonicalPath();
		// Normalised to forward slashes and a trailing slash, the same form fixRootDataPath
		// produces.
		String		pathToUse		=	canonicalPath.replace('\\', '/');
		if (!pathToUse.endsWith("/")) {
			pathToUse	+=	"/";
		}
		Logger.logDebug("**********");
		Logger.logDebug("Path:          [" + path + "]");
		Logger.logDebug("AbsolutePath:  [" + absolutePath + "]");
		Logger.logDebug("CanonicalPath: [" + canonicalPath + "]");
		Logger.logDebug("PathToUse:     [" + pathToUse + "]");

		Logger.logDebug("**********");
		Logger.logInfo("Fixing ROOT_DATA_PATH to be [" + pathToUse + "]");
		for (PropertiesFile file : this.getNewFiles()) {
			file.replacePropertyValueForKey("ROOT_DATA_PATH", pathToUse, "{fix-root}");
		}
	}
	
	/**
	 * Check to see if the specified file exists in the specified directory. If the dir is null
	 * or doesn't exist, return false.
	 * 
	 * @param dir
	 * @param name
	 * @return true if the file is in the directory
	 */
	private boolean doesFileExistInDirectory(File dir, String name) {
		if (dir == null) {
			return false;
		}
		
		if (!dir.exists()) {
			return false;
		}
		
		// Only direct children count, and a subdirectory with the same name does not match because
		// isFile() must be true.
		File[]	files	=	dir.listFiles();
		for (int i = 0; i < files.length; i++) {
			if (files[i].isFile() && files[i].getName().equals(name)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Recursively find the directory containing the specified filename. Return the directory.
	 * If not found, return null.
	 * 
	 * @param dir
	 * @param name
	 * @return the directory containing the file, or null
	 */
	private File recursivelyFindDirThatContainsFile(File dir, String name) {
		
		if (dir == null) {
			return null;
		}
		
		// A null dir returns null above, but a non-directory is not checked before listing.
		File[]	files	=	dir.listFiles();
		
		// Check the files at this level...
		for (int i = 0; i < files.length; i++) {
			// All files at this level are checked before any subdirectory, so within one subtree a
			// shallower match wins over a deeper one.
			File	f	=	files[i];
			if (f.isFile() && f.getName().equals(name)) {
				return dir;
			}
		}
		
		// Recurse...
		for (int i = 0; i < files.length; i++) {
			File	f	=	files[i];
			if (f.isDirectory()) {
				// The first subdirectory, in listing order, whose search succeeds ends the search.
				File	foundDir	=	recursivelyFindDirThatContainsFile(f, name);
				if (foundDir != null) {
					return foundDir;
				}
			}
		}
		
		// If here, didn't find it
		return null;
	}
	private void readInOldFiles(PropertiesMergeConfig mergeConfig) throws Exception {
		Logger.logDebug("In readInOldFiles()");
	    
		// Each name becomes one PropertiesFile, appended in the set's iteration order, and that
		// order sets lookup precedence.
		Set<String>		oldFilenames		=	mergeConfig.getOldPropertiesFiles();
		Iterator<String>	it				=	oldFilenames.iterator();
		while (it.hasNext()) {
			String			oldFilename		=	(String)it.next();
			PropertiesFile	oldFile			=	new PropertiesFile(oldFilename);
			oldFiles.add(oldFile);
		}
	}
	
	private void readInNewFiles(PropertiesMergeConfig mergeConfig) throws Exception {
		Logger.logDebug("In readInNewFiles()");
	    
		// The order here decides which new file receives an overflow section first and the order
		// in which files are written.
		Set<String>		newFilenames		=	mergeConfig.getNewPropertiesFiles();
		Iterator<String>	it				=	newFilenames.iterator();
		while (it.hasNext()) {
			String			newFilename		=	(String)it.next();
			PropertiesFile	newFile			=	new PropertiesFile(newFilename);
			newFiles.add(newFile);
		}
	}
	
	private void migrateTheProperties(PropertiesMergeConfig mergeConfig) throws Exception {
		Logger.logDebug("In migrateTheProperties()");
	    
		// Read in the properties to override
		Set<String>		toOverride				=	mergeConfig.getPropertiesToOverrideInNewPropertiesFiles();
		// Keys listed here are only honoured when the override set is exactly "*".
		Set<String>		notToOverride			=	mergeConfig.getPropertiesNotToOverrideInNewPropertiesFiles();
		Set<String>		star					=	new LinkedHashSet<String>();
		star.add("*");
        // Set.equals compares contents, so this is true only for the set {"*"}. For example,
        // {"*","HOST"} gives false, and then only HOST itself is overridden.
        boolean         toOverrideHasStarOnly   =   toOverride.equals(star);

		// For every key in the All New Files, check the toOverride -- if the current key is in 
        // that set (or it is only "*" and the key isn't excluded), a non-empty value from the
        // Old Files overrides the value in the new files 
		Iterator<PropertiesFile>	fileIt		=	newFiles.iterator();
		while (fileIt.hasNext()) {
			PropertiesFile		file		=	(PropertiesFile)fileIt.next();
			Logger.logInfo("Processing file: [" + file.getFilename() + "]");
			
			Map<String, String>	properties	=	file.getProperties();
			Iterator<String>	propIt		=	properties.keySet().iterator();
			while (propIt.hasNext()) {
				String		key				=	(String)propIt.next();
				Logger.logDebug("  Considering key: [" + key + "]");
                if (Utilities.isNumberedProperty(key)) {
                    Logger.logDebug("     Numbered key so ignoring in this pass");
                    continue;
                }
		    	// For example, with toOverride {"*"} and notToOverride {"PORT"}, HOST takes the
		    	// old value while PORT keeps the new default.
		    	if (toOverride.contains(key) || 
                    (toOverrideHasStarOnly && notToOverride.contains(key) == false)) {
		    		// Look for value in old properties 
		    		String			oldValue	=	findPropertyValueInOldFiles(key);
		    		// findPropertyValueInOldFiles treats an empty old value as missing, so an
		    		// empty old setting never blanks out a new default.
		    		if (oldValue != null) {
		    			// Writes into every new file, not just the one being scanned. A key
		    			// present in two new files is therefore set in both, and set again when
		    			// the second file is visited.
		    			overridePropertyInNewFiles(key, oldValue);
		    		} else {
		    			Logger.logDebug("    No value in old properties files for key - leaving as is");
		    		}
		    	}
			}
		}
	}
	
	/**
	 * Returns the first non-empty value in old-file order. An empty value in an earlier file is
	 * skipped rather than returned, unlike getValueForKeyFromOldPropertiesFiles.
	 */
	private String findPropertyValueInOldFiles(String key) throws Exception {
		
		Iterator<PropertiesFile>		fileIt		=	oldFiles.iterator();
		while (fileIt.hasNext()) {
			PropertiesFile		file				=	(PropertiesFile)fileIt.next();
			
			String				value			=	(String)file.getProperties().get(key);
			if (value != null && value.length() > 0) {
				return value;
			}			
		}
		return null;
	}
	
	private void overridePropertyInNewFiles(String key, String value) throws Exception {
    	Logger.logDebug("    Overriding with old value");
		Iterator<PropertiesFile>		fileIt		=	newFiles.iterator();
		while (fileIt.hasNext()) {
			PropertiesFile		newFile			=	(PropertiesFile)fileIt.next();
			// The "{old}" tag marks values set by the plain-property pass, distinct from the tags
			// used by the numbered and root-path passes.
			newFile.replacePropertyValueForKey(key, value, "{old}");
		}
	}
	
	/**
	 * Only the new files are written; the old files are read here but never written by this class.
	 */
	private void writeOutModifiedFiles(PropertiesMergeConfig mergeConfig) throws IOException {
		Logger.logDebug("In writeOutModifiedFiles()");
		Iterator<PropertiesFile>		fileIt		=	newFiles.iterator();
		while (fileIt.hasNext()) {
			PropertiesFile		file			=	fileIt.next();
			String				filename		=	file.getFilename();
			Logger.logInfo("Writing file: [" + filename + "]");

			// Write out file
			file.writeToNewFile();
		}
	}
	
	/**
	 * Keys are taken from the commented-out map with the comment characters stripped, so they can
	 * be compared with active keys.
	 */
	private void processCommentedOutPropertiesFromOldConfig(PropertiesMergeConfig mergeConfig) throws Exception {
	    Logger.logDebug("in processCommentedOutPropertiesFromOldConfig()");
	    
	    Iterator<PropertiesFile>    oit               =   getOldFiles().iterator();
	    while (oit.hasNext()) {
	        PropertiesFile          oldFile           =   oit.next();
	        Iterator<String>        oldKeyIt          =   oldFile.getCommmentedOutPropertiesWithoutTheComment().keySet().iterator();
	        while (oldKeyIt.hasNext()) {
	            String              property            =   (String)oldKeyIt.next();
        	    // The check is made against every old file, so a key that any old file has
        	    // active stays active in the new files.
        	    if (getValueForKeyFromOldPropertiesFiles(property) == null) {
        	        // Only commented out in the old file, so comment it out in the new files too
        	        String   value     =   (String)oldFile.getCommmentedOutPropertiesWithoutTheComment().get(property);
        	        Logger.logDebug("  Processing the commented out property [" + property + "] --> value [" + value + "]");
        	        Iterator<PropertiesFile>	fileIt		=	getNewFiles().iterator();
        	        while (fileIt.hasNext()) {
        	            PropertiesFile	newFile		=	(PropertiesFile)fileIt.next();
        	            // Applied to every new file, whether or not that file holds the key.
        	            newFile.commentOutPropertyForKey(property);
        	        }
        	    }
	        }
	    }
	}
	
	private void processNumberedProperties(PropertiesMergeConfig mergeConfig) throws Exception {
		Logger.logDebug("In processNumberedProperties()");
		
        // Maps each overflow section marker to one map of old numbered properties. Specifiers
        // naming the same section share that map, and the LinkedHashMap keeps sections in
        // first-seen order.
        Map<String, Map<String, String>>    overflowProperties  =   new LinkedHashMap<String, Map<String, String>>();
        
        // Starts with every numbered key from every old file. Keys are removed as they are placed,
        // and whatever is left at the end triggers a warning.
        Set<String>         allNumberedProperties               =   new LinkedHashSet<String>(); 
        Iterator<PropertiesFile>    oldFileIt                   =   getOldFiles().iterator();
        while (oldFileIt.hasNext()) {
            PropertiesFile  file    =   oldFileIt.next();
            allNumberedProperties.addAll(file.getNumberedProperties());
        }
        
		// Numbered properties
		Set<NumberedPropertySpecifier>	spec	=	mergeConfig.getNumberedPropertySpecifiers();
		Iterator<NumberedPropertySpecifier>		it		=	spec.iterator();
		while (it.hasNext()) {
			NumberedPropertySpecifier	numProperty	=	(NumberedPropertySpecifier)	it.next();
			String						prefix		=	numProperty.getPrefix();
			Logger.logDebug("  Looking for properties starting with: [" + prefix + "]");
			String	                    overflowSection                     =   numProperty.getOverflowSection();
			Map<String, String>         matchingPropertiesInOldConfigs      =   (Map<String,String>)overflowProperties.get(overflowSection);
			if (matchingPropertiesInOldConfigs == null) {
			    Logger.logDebug("Creating new matchingPropertiesInOldConfigs for overflow section: [" + overflowSection + "]");
			    // The TreeMap orders entries by numeric suffix. For example, keys whose suffixes
			    // parse as 2, 1 and 1, say DB_2, HOST_1 and DB_1, sort as DB_1, HOST_1, DB_2.
			    matchingPropertiesInOldConfigs   =   new TreeMap<String, String>(new NumberedSuffixComparator());
			    overflowProperties.put(overflowSection, matchingPropertiesInOldConfigs);
            } else {
                Logger.logDebug("Using existing matchingPropertiesInOldConfigs for overflow section: [" + overflowSection + "]");
                Logger.logDebug("Already in it:");
                Iterator<String>        tempIt  =   matchingPropertiesInOldConfigs.keySet().iterator();
                while (tempIt.hasNext()) {
                    String  key =   (String)tempIt.next();
                    Logger.logDebug(" ++ " + key);
                }
            }
			
			// Go through all keys in the old file and pick out the ones that match this prefix
			Logger.logDebug("  Adding to matchingPropertiesInOldConfigs all properties beginning with: [" + prefix + "]");
			Iterator<PropertiesFile>	fileIt		=	getOldFiles().iterator();
			while (fileIt.hasNext()) {
				PropertiesFile		file		=	(PropertiesFile)fileIt.next();
				Iterator<String>	keyIt		=	file.getProperties().keySet().iterator();
				while (keyIt.hasNext()) {
					String		property		=	(String)keyIt.next();
					// The bare prefix itself also matches here. That is how a singular setup is
					// detected below.
					String		propertyPrefix	=	Utilities.getFirstPartOfNumberedProperty(property);
		        	if (propertyPrefix.equals(prefix)) {
		        		String	value			=	(String)file.getProperties().get(property);
		        		Logger.logDebug("    Adding property: <" + property + ", " + value + ">");
		        		// put replaces any earlier entry, so for a key in several old files the
		        		// last old file's value is the one kept for overflow.
		        		matchingPropertiesInOldConfigs.put(property, value);
		        	}
				}
			}
			
			// See if the prefix itself is in the list of all. If so, there is a singular setup to deal with
			boolean		singular	=	false;
			// Singular means an old file used the unnumbered key itself. Otherwise the old files
			// held only numbered variants.
			if (matchingPropertiesInOldConfigs.keySet().contains(prefix)) {
				Logger.logDebug(" *** There is a singular setup for the prefix: [" + prefix + "]");
				singular	=	true;
			} else {
				Logger.logDebug(" *** There is a multiple setup for the prefix: [" + prefix + "]");
			}
		
			// Now look for the prefix in the new properties files
			fileIt		=	getNewFiles().iterator();
			while (fileIt.hasNext()) {
				PropertiesFile		file		=	(PropertiesFile)fileIt.next();
				Logger.logDebug("      Looking in file: [" + file.getFilename() + "]");
				// Singular: the new file's numbered variants are commented out and the bare key
				// takes the old value. Multiple: the bare key is commented out and each numbered
				// variant is migrated.
				if (singular) {
					// Comment out existing prop for the prefix
					file.commentOutNumberedPropertiesForPrefix(prefix);
					// Replace value with old value
					migrateSinglePropertyValueForKey(prefix, file);
				} else {
					
					// Handle multiple setups
					file.commentOutPropertyForKey(prefix);
					// Look through all the properties in this file that apply to this particular prefix 
                    migrateMultiplePropertiesForPrefix(allNumberedProperties, prefix, matchingPropertiesInOldConfigs, file);
				}
			}
		}
		
        // Must run after every specifier, because the migration calls above remove keys that found
        // a place, leaving only the overflow.
        processNumberedPropertyOverflowSections(overflowProperties, allNumberedProperties);
        
        // If there are numbered properties left over from the old config, they didn't
        // find a home in the new one
        Iterator<String>    it2   =   allNumberedProperties.iterator();
        // Anything still here was not placed in any new file or overflow section, so it is
        // reported rather than silently dropped.
        while (it2.hasNext()) {
            String  property    =   (String)it2.next();
            Logger.logWarn("**Warning**: Didn't migrate numbered property: [" + property + "] from old configuration file.");
            Logger.logWarn("             If this property is still needed, add the property name (but without the numbered suffix) ");
            Logger.logWarn("             to the \"[Numbered properties to override in the new properties file (with overflow section)]\"");
            Logger.logWarn("             part of the migration config file.");
        }
	}
	
	private void migrateSinglePropertyValueForKey(String property, PropertiesFile file) throws Exception {
		Logger.logDebug("   in migrateSinglePropertyValueForKey() for property: [" + property + "] in file: [" + file.getFilename() + "]");
		// Uses the first non-null old value, so an empty old value is still carried over in this
		// pass.
		String		oldConfigValue	=	getValueForKeyFromOldPropertiesFiles(property);
		Logger.logDebug("      found old config val: [" + oldConfigValue + "]");
    	if (oldConfigValue != null) {
    		// If the key is not active in the new file, it looks for a commented-out line whose
    		// key matches once the comment characters are removed.
    		if (!file.getProperties().containsKey(property)) {
    		    // Not set in the new file, so use the commented out key matching the property
    		    Set<String>     commentedOutProperties     =   new HashSet<String>(file.getCommentedOutProperties().keySet());
    		    Iterator<String>    it2                    =   commentedOutProperties.iterator();
    		    while (it2.hasNext()) {
    		        String  commentedOutproperty    =   (String)it2.next();
    		        String  uncommentedProperty     =   Utilities.removeLeadingCommentChars(commentedOutproperty);
    		        if (uncommentedProperty.equals(property)) {
    		            // Rebinds the parameter to the commented form, because that exact key is
    		            // what the uncommenting call below needs. With no match, the plain name is
    		            // passed unchanged.
    		            property    =   commentedOutproperty;
    		            break;
    		        }
    		    }
    			file.replaceCommentedPropertyValueForKeyAndUncomment(property, oldConfigValue, "{old-sing-comm}");
    		} else {
    			// The key is already active, so only its value changes.
    			file.replacePropertyValueForKey(property, oldConfigValue, "{old-sing-num}");
    		}
    	}
	}
	
	/**
	 * Takes old values into the new file's numbered keys for one prefix. It removes each placed
	 * key from both the overflow map and the leftover set, so the overflow section gets only keys
	 * the file had no slot for. For example, with old DB_1, DB_2 and DB_3 and a new file holding
	 * DB_1 and a commented-out DB_2, DB_1 is replaced, DB_2 is uncommented, and DB_3 goes to
	 * overflow.
	 */
	private void migrateMultiplePropertiesForPrefix(Set<String> allNumberedProperties, String prefix, Map<String, String> matchingPropertiesInOldConfigs, PropertiesFile file) throws Exception {
        Set<String>		keys		=	file.getProperties().keySet();
        Iterator<String>	keyIt	=	(Iterator<String>)keys.iterator();
		while (keyIt.hasNext()) {
			String		property			=	keyIt.next();
			String		foundPrefix			=	Utilities.getFirstPartOfNumberedProperty(property);
			// Can't be singular -- that was handled elsewhere. Make sure prefix matches
			if (property.equals(foundPrefix) == false && foundPrefix.equals(prefix)) {
				Logger.logDebug("          FoundPrefix:    [" + foundPrefix + "]");
				Logger.logDebug("          FoundProperty:  [" + property + "]");
				String			oldConfigValue		=	getValueForKeyFromOldPropertiesFiles(property);
				Logger.logDebug("          Old config val: [" + oldConfigValue + "]");
				// The value is the first non-null old value, looked up by the exact numbered key.
				if (oldConfigValue != null) {
					file.replacePropertyValueForKey(property, oldConfigValue, "{old-mult-num}");
				}
				matchingPropertiesInOldConfigs.remove(property);
                allNumberedProperties.remove(property);
			}
		}
        // This time do the same but for COMMENTED OUT properties
        Set<String>         commentedOutProperties     =   new HashSet<String>(file.getCommentedOutProperties().keySet());
        Iterator<String>    it2                        =   commentedOutProperties.iterator();
        // Commented-out keys are matched on their uncommented form; the commented form is kept for
        // the call that rewrites the line.
        while (it2.hasNext()) {
            String  property                =   (String)it2.next();
            String  uncommentedProperty     =   Utilities.removeLeadingCommentChars(property);
            String  foundPrefix             =   Utilities.getFirstPartOfNumberedProperty(uncommentedProperty);
            // Can't be singular -- that was handled elsewhere. Make sure prefix matches
            if (property.equals(foundPrefix) == false && foundPrefix.equals(prefix)) {
                Logger.logDebug("          FoundPrefix (commented):    [" + foundPrefix + "]");
                Logger.logDebug("          FoundProperty (commented):  [" + property + "]");
                String          oldConfigValue      =   getValueForKeyFromOldPropertiesFiles(uncommentedProperty);
                Logger.logDebug("          Old config val: [" + oldConfigValue + "]");
                // With no old value the line stays commented out, but the key still counts as
                // placed and is removed below.
                if (oldConfigValue != null) {
                    file.replaceCommentedPropertyValueForKeyAndUncomment(property, oldConfigValue, "{old-mult-comm}");
                }
                matchingPropertiesInOldConfigs.remove(uncommentedProperty);
                allNumberedProperties.remove(uncommentedProperty);
            }
        }
	}
	
	private void processNumberedPropertyOverflowSections(Map<String, Map<String, String>> overflowProperties, Set<String> allNumberedProperties) throws Exception {
        // Now make sure to put the "left over" numbered properties in each particular overflow section
        
        Iterator<String>    it  =   overflowProperties.keySet().iterator();
        while (it.hasNext()) {
            String  section     =   (String)it.next();
            Logger.logInfo("Processing overflow section: [" + section + "]");
            // Holds the keys no new file had a slot for, in suffix order.
            Map<String, String>     matchingPropertiesInOldConfigs  =   overflowProperties.get(section);
            Logger.logDebug("  Adding to overflow:    [" + matchingPropertiesInOldConfigs + "]");
            
            // Figure out the max key length
            int			maxKeyWidth		=	0;
            // Width is taken over every key in the map, including ones skipped below for having no
            // numeric suffix, so all lines of a section align to that width.
            Iterator<String>        kit    =   (Iterator<String>)matchingPropertiesInOldConfigs.keySet().iterator();
            while (kit.hasNext()) {
                String  key     =   (String)kit.next();
                int     length  =   key.length();
                if (length > maxKeyWidth) {
                    maxKeyWidth =   length;
                }
            }

            // See if a file has the section header in it, if so insert them there
            boolean         foundSection        =   false;
            Iterator<PropertiesFile>    newFileIt  =   getNewFiles().iterator();
            while (newFileIt.hasNext()) {
                PropertiesFile  file    =   newFileIt.next();
                List<String>    lines   =   file.getLines();
                // A file with no lines has nowhere to hold a section marker.
                if (lines == null) {
                    continue;   // Must have been a blank properties file with no comments
                }
                // Find line containing the section within the new file
                for (int i = 0; i < lines.size(); i++) {
                    // Matches any line that contains the marker text as a substring. Only the
                    // first such line in each file is replaced, but every new file that contains
                    // the marker gets the block.
                    String  line    =   (String)lines.get(i);
                    // If the file contains the section, then write the props in there
                    if (line.contains(section)) {
                        // Take it out and write in the new ones instead
                        lines.remove(i);
                        
                        // Write the properties in place of the section line
                        int			posForNewLine		=	i;
                        // These track the previous entry written, so groups can be separated by
                        // blank lines.
                        int         lastSuffix          =   0;
                        String		lastPrefix			=	"";
                        Iterator<String>    it2         =   matchingPropertiesInOldConfigs.keySet().iterator();
                        while (it2.hasNext()) {
                            String  key     =   (String)it2.next();
                            String  value   =   (String)matchingPropertiesInOldConfigs.get(key);
                            
                            int     suffix  =   0;
                            try {
                                // Keys with no numeric suffix, such as a singular bare key, are
                                // left out of the section.
                                suffix  =   Utilities.getNumberedPartOfNumberedProperty(key);
                            } catch (Exception e) {
                                // Not a numbered property, so skip it
                                continue;
                            }
                            String  prefix  =   Utilities.getFirstPartOfNumberedProperty(key);
                            if (lastPrefix.length() > 0) {
                                // A blank line goes in only when both prefix and suffix change.
                                // For DB_1, HOST_1, DB_2, no blank line comes before HOST_1 (same
                                // suffix), but one comes before DB_2.
                                if (!prefix.equals(lastPrefix) && suffix != lastSuffix) {
                                    // If different prefix, insert blank line to separate
                                    lines.add(posForNewLine++, "");
                                }
                            }
                            
                            // Pads the key on the right to the section's longest key length, so
                            // the " = " separators line up.
                            String  paddedKey   =   Utilities.padString(key, maxKeyWidth, ' ', false);  // pad right to the same size
                            String    newLine      =   paddedKey + " = " + value;
                            lines.add(posForNewLine++, newLine);
                            lastSuffix  =   suffix;
                            lastPrefix  =   prefix;
                            
                            // Remove the key from the master list -- at the end that list will have
                            // all properties that didn't manage to find a home for themselves
                            allNumberedProperties.remove(key);
                        }
                        foundSection    =   true;
                        // Leaves only the line scan; the loop moves on to the next new file.
                        break;
                    }
                }
            }
            if (!foundSection) {
                // A section that no new file contains is fatal, and the exception ends merge()
                // before this configuration's files are written.
                throw new Exception("Unable to find overflow section: [" + section + "] " +
                                    "in any of the new properties files. Aborting.");
            }
        }
	}
        
	/**
	 * Returns the first non-null value in old-file order, so an empty value in an earlier file
	 * hides a non-empty one in a later file. It returns null when no old file has the key.
	 */
	public String getValueForKeyFromOldPropertiesFiles(String key) {
		String		ret		= null;
		
		Iterator<PropertiesFile>	fileIt		=	getOldFiles().iterator();
		while (fileIt.hasNext()) {
			PropertiesFile	file			=	(PropertiesFile)fileIt.next();
			ret	=	(String)file.getProperties().get(key);
			if (ret != null) {
				break;
			}
		}

		return ret;
	}
	
	/* 	
	 * Sorts by the numeric suffix of the properties, then lexically; nulls go last
	 */
	private class NumberedSuffixComparator implements Comparator<String> {
        /**
         * For example, if the suffixes parse as 10 and 9, numeric comparison puts the key with 9
         * first, where plain string order would not. Keys with equal suffixes fall back to string
         * order, so different prefixes still stay distinct keys in the TreeMap.
         */
        @Override
        public int compare(String s1, String s2) {

        	if (s1 == null && s2 != null) {
        		return 1;
        	} else if (s1 != null && s2 == null) {
        		return -1;
        	}
        	
            try {
            	int numSuffix1	=	Utilities.getNumberedPartOfNumberedProperty(s1);
            	int	numSuffix2	=	Utilities.getNumberedPartOfNumberedProperty(s2);
            	if (numSuffix1 > numSuffix2) {
            		return 1;
            	} else if (numSuffix1 < numSuffix2) {
            		return -1;
            	}
            } catch (Exception e) {
            	// If the two are mixed--where one of the properties didn't have a numeric suffix
            	// sort them lexically
            	return s1.compareTo(s2);
            }
            
            return s1.compareTo(s2);
        }
    }
	
	public List<PropertiesFile> getOldFiles() {
		return oldFiles;
	}
	/**
	 * merge() clears whichever list is held here, so a list passed in is emptied at the start of
	 * the next merge.
	 */
	public void setOldFiles(List<PropertiesFile> oldFiles) {
		this.oldFiles = oldFiles;
	}
	public List<PropertiesFile> getNewFiles() {
		return newFiles;
	}
	/**
	 * The list set here is the one the passes edit and writeOutModifiedFiles writes.
	 */
	public void setNewFiles(List<PropertiesFile> newFiles) {
		this.newFiles = newFiles;
	}

}
