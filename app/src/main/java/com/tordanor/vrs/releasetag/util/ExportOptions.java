/*
 * Exposes the export settings held in the inherited prop Properties object as typed values, each
 * getter reading one fixed key that the export option factory also declares. Yes/no flags become
 * booleans through VRMUtility.convertToBoolean, and the record count goes through
 * VRMUtility.convertToInt with a fallback. The tag getters parse the comma-separated TAGS value
 * into plain or single-quoted lists and a joined string. Three values, the new-tenancy flag, the
 * release-tag-export flag and the user id, are not in the properties at all and live in fields
 * that callers set.
 */
package com.tordanor.vrs.releasetag.util;

import com.tordanor.vrs.common.util.VRMUtility;

import java.util.ArrayList;
import java.util.List;

public class ExportOptions extends Options {
	private static final long serialVersionUID = 5003694530925689438L;
	/**
	 * Set only through setNewTenancy and false until then.
	 */
	private boolean isNewTenancy;
	/**
	 * Separate from isExportReleaseTags, which reads the EXPORT_RELEASE_TAG_CODES property; this
	 * field starts true and changes only through setReleaseTagsExport.
	 */
	private boolean isReleaseTagsExport = true; // default
	/**
	 * Stays 0 until setUserId is called.
	 */
	private int userId = 0;
	/**
	 * The option factory also uses this as the text default for NUM_DATA_RECORDS_PER_FILE, so both
	 * places agree on 250.
	 */
	public final static int DEFAULT_NUM_DATA_RECORDS_PER_FILE = 250;
	
	// ----------------------------------------------------------------------------------------------------------------
    @Override
    public String getServer() {
        // Reads the SOURCE_-prefixed key, the same prefix used by the connection getters further
        // down.
        return prop.getProperty("SOURCE_SERVER"); 
    }
    
	// ----------------------------------------------------------------------------------------------------------------
    @Override
    public String getTenancyCode() {
        return prop.getProperty("EXPORT_TENANCY_CODE");
    }
	
    /**
     * Returns null when TAGS is absent, an empty list when it is an empty string, and otherwise
     * the pieces split at commas. Pieces are not trimmed, so "a, b" gives "a" and " b".
     * String.split drops trailing empty pieces, so "a,b," gives two tags and "," gives none.
     */
    public List<String> getTags() {
    	String tags = prop.getProperty("TAGS");
    	List<String> tagsList = new ArrayList<String>();
    	
    	if (tags == null) {
    		return null;
    	}
    	
    	if (tags.length() == 0) {
    		return tagsList;
    	}
    	
    	String[] tagsTab = tags.split(",");

    	for (String c : tagsTab) {
			tagsList.add(c);	
    	}
    	
    	return tagsList;
    }
    
    /**
     * Parses the same way as getTags but wraps each piece in single quotes, so "a,b" gives 'a' and
     * 'b'; the absent and empty cases return null and an empty list as before.
     */
    public List<String> getQuotedTags() {
    	String tags = prop.getProperty("TAGS");
    	List<String> tagsList = new ArrayList<String>();
    	
    	if (tags == null) {
    		return null;
    	}
    	
    	if (tags.length() == 0) {
    		return tagsList;
    	}
    	
    	String[] tagsTab = tags.split(",");

    	for (String c : tagsTab) {
			tagsList.add("'" + c + "'");	
    	}
    	
    	return tagsList;
    }
    
    // ----------------------------------------------------------------------------------------------------------------
    public String getTagsAsString() {
    	return  prop.getProperty("TAGS");
    }
    
    // ----------------------------------------------------------------------------------------------------------------
    public String getTagsAsStringQuoted() {
    	// A null from getQuotedTags is passed straight through, so an absent TAGS yields null
    	// while an empty one yields "".
    	List<String> list = getQuotedTags();
    	
    	if (list == null) {
    		return null;
    	}
    	
    	// Puts a comma before every element except the first, so TAGS of "a,b" becomes 'a','b'.
    	String returnValue = "";
    	boolean fistElement = true;
    	for (String el : list) {
    		if (fistElement) {
    			fistElement = false;
    			returnValue += el;
    		} else {
    			returnValue += "," + el;
    		}
    	}
    	
    	return returnValue;
    }
    
    // ----------------------------------------------------------------------------------------------------------------
    public boolean isExportUsingTags() {
    	// True only when the whole-system flag is off and the tag list has at least one element; a
    	// TAGS of "," splits into no elements and so counts as no tags.
    	List<String> tagList = getTags();
    	return (!isExportSystem() && (tagList != null && tagList.size() > 0));
    }
    
    // ----------------------------------------------------------------------------------------------------------------
    public boolean isExportSystem() {
        // The factory declares EXPORT_SYSTEM with the YesOrNO set and default "N"; this getter and
        // the flag getters below all pass the raw property value to VRMUtility.convertToBoolean.
        return VRMUtility.convertToBoolean(prop.getProperty("EXPORT_SYSTEM"));
    }
    
    // ----------------------------------------------------------------------------------------------------------------
    public boolean isExportDependencies() {
        return VRMUtility.convertToBoolean(prop.getProperty("EXPORT_DEPENDENCIES"));
    }
        
    // ----------------------------------------------------------------------------------------------------------------
    public boolean isExportComponentStyleDefinitions() {
        return VRMUtility.convertToBoolean(prop.getProperty("EXPORT_COMP_STYLE_DEFS"));
    }
    
    // ----------------------------------------------------------------------------------------------------------------
    public boolean isExportEntityData() {
        return VRMUtility.convertToBoolean(prop.getProperty("EXPORT_ENTITY_DATA"));
    }
    
    // ----------------------------------------------------------------------------------------------------------------
    public boolean isExportManualData() {
        return VRMUtility.convertToBoolean(prop.getProperty("EXPORT_MANUAL_DATA"));
    }
    
    // ----------------------------------------------------------------------------------------------------------------
    public boolean isExportObligations() {
        return VRMUtility.convertToBoolean(prop.getProperty("EXPORT_OBLIGATIONS"));
    }
    
    // ----------------------------------------------------------------------------------------------------------------
    public boolean isExportObjectPermissions() {
        return VRMUtility.convertToBoolean(prop.getProperty("EXPORT_OBJECT_PERMISSIONS"));
    }
    
    // ----------------------------------------------------------------------------------------------------------------
    public boolean isExportUntaggedRoles() {
        return VRMUtility.convertToBoolean(prop.getProperty("EXPORT_UNTAGGED_ROLES"));
    } 
    
    // ----------------------------------------------------------------------------------------------------------------
    public boolean isExportTranslations() {
        return VRMUtility.convertToBoolean(prop.getProperty("EXPORT_TRANSLATIONS"));
    } 
        
    // ----------------------------------------------------------------------------------------------------------------
    public boolean isExportReleaseTags() {
        // Reads EXPORT_RELEASE_TAG_CODES and has no link to the isReleaseTagsExport field below.
        return VRMUtility.convertToBoolean(prop.getProperty("EXPORT_RELEASE_TAG_CODES"));
    }
    
    // ----------------------------------------------------------------------------------------------------------------
    public boolean isExportCommonCodes() {
        return VRMUtility.convertToBoolean(prop.getProperty("EXPORT_COMMON_CODES"));
    }    
    
    // ----------------------------------------------------------------------------------------------------------------
    public boolean isExportComponentsWithReportDefinitions() {
        return VRMUtility.convertToBoolean(prop.getProperty("EXPORT_COMP_DEFS"));
    }  
    
    // ----------------------------------------------------------------------------------------------------------------
    public boolean isUnzipXMLData() {
        return VRMUtility.convertToBoolean(prop.getProperty("UNZIP_XML_DATA"));
    } 
    
    // ----------------------------------------------------------------------------------------------------------------
    public boolean isExportImportedFiles() {
        return VRMUtility.convertToBoolean(prop.getProperty("EXPORT_IMPORTED_FILES"));
    }  
    
    // ----------------------------------------------------------------------------------------------------------------
    public boolean isExportCustomImportedFiles() {
        return VRMUtility.convertToBoolean(prop.getProperty("EXPORT_CUSTOM_IMPORTS"));
    }  
    
    // ----------------------------------------------------------------------------------------------------------------
    public boolean isExportCustomCode() {
        return VRMUtility.convertToBoolean(prop.getProperty("EXPORT_CUSTOM_CODE"));
    } 
    
    // ----------------------------------------------------------------------------------------------------------------
    public boolean isExportCustomPropertyFiles() {
        return VRMUtility.convertToBoolean(prop.getProperty("EXPORT_CUSTOM_PROPS"));
    } 
    
    // ----------------------------------------------------------------------------------------------------------------
    public boolean isExportUserDictionaries() {
        return VRMUtility.convertToBoolean(prop.getProperty("EXPORT_USER_DICTIONARIES"));
    } 
    
    // ----------------------------------------------------------------------------------------------------------------
    public boolean isExportVBAMacros() {
        return VRMUtility.convertToBoolean(prop.getProperty("EXPORT_VBA_MACROS"));
    } 
    
    // ----------------------------------------------------------------------------------------------------------------
    public String getExportLogFile() {
        // Returns the raw value; the factory's default for this key is "VRSExport".
        return prop.getProperty("EXPORT_LOG_FILE_NAME");
    }
    
    // ----------------------------------------------------------------------------------------------------------------
    @Override
    public String getInitialContextFactory() {
        // This getter and the four after it read the SOURCE_-prefixed keys that the factory lists
        // without question texts.
        return prop.getProperty("SOURCE_INITIAL_CONTEXT_FACTORY"); 
    }
    
    // ----------------------------------------------------------------------------------------------------------------
    @Override
    public String getSecurityPrincipal() {
        return prop.getProperty("SOURCE_SECURITY_PRINCIPAL"); 
    }
    
    // ----------------------------------------------------------------------------------------------------------------
    @Override
    public String getSecurityCredentials() {
        return prop.getProperty("SOURCE_SECURITY_CREDENTIALS"); 
    }
    
	// ----------------------------------------------------------------------------------------------------------------
    @Override
    public String getProviderUrl() {
        return prop.getProperty("SOURCE_PROVIDER_URL"); 
    }

	// ----------------------------------------------------------------------------------------------------------------
    @Override
    public String getUrlPkgPrefixes() {
        return prop.getProperty("SOURCE_URL_PKG_PREFIXES"); 
    }
    
	// ----------------------------------------------------------------------------------------------------------------
    public int getNumberOfDataRecordsPerFile() {
        // Passes DEFAULT_NUM_DATA_RECORDS_PER_FILE as the second argument to convertToInt, the
        // same number the factory uses as this key's default.
        return VRMUtility.convertToInt(prop.getProperty("NUM_DATA_RECORDS_PER_FILE"), DEFAULT_NUM_DATA_RECORDS_PER_FILE);
    }
    
	// ----------------------------------------------------------------------------------------------------------------
    public void setNewTenancy(boolean isNewTenancy) {
		// These three setters write plain fields rather than properties, so they change only this
		// object and leave prop as it is.
		this.isNewTenancy = isNewTenancy;
	}

    // ----------------------------------------------------------------------------------------------------------------
	public boolean isNewTenancy() {
		return isNewTenancy;
	}
    
	// ----------------------------------------------------------------------------------------------------------------
	public void setReleaseTagsExport(boolean isReleaseTagsExport) {
		this.isReleaseTagsExport = isReleaseTagsExport;
	}

	// ----------------------------------------------------------------------------------------------------------------
	public boolean isReleaseTagsExport() {
		return isReleaseTagsExport;
	}

	// ----------------------------------------------------------------------------------------------------------------
	public void setUserId(int userId) {
		this.userId = userId;
	}

	// ----------------------------------------------------------------------------------------------------------------
	public int getUserId() {
		return userId;
	}
}
