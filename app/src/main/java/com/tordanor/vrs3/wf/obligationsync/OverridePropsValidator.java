/*
 * Checks text override values against per-tenant configuration and turns them into canonical codes
 * or configured objects, returning null or false when nothing matches. The constructor reads the
 * common configuration once and sorts sign-off types, delivery methods and override property
 * descriptions into maps keyed by upper-cased code. Output formats, managed folders, custom
 * processors and email templates are loaded on first use and cached in fields, so one instance
 * reuses them across calls. Nearly every check trims the input and compares without regard to
 * case.
 */
package com.tordanor.vrs3.wf.obligationsync;

import com.tordanor.vrs.common.biz.bd.CommonBD;
import com.tordanor.vrs.common.biz.data.PropertyData;
import com.tordanor.vrs.common.biz.data.PropertyListData;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.FilePropertyManager;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.wf.util.CustomDeliveryOptions;
import com.tordanor.vrs.wf.util.WFEmailHelper;
import com.tordanor.vrs3.core.ejb3.entity.Role;
import com.tordanor.vrs3.reportdefinition.ejb3.entity.ReportContentFilter;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class OverridePropsValidator {

	/**
	 * Result of validateOutputFormatCD; a new instance is invalid with empty code and name, so
	 * callers can read both without null checks when nothing matched.
	 */
	public static final class OutputFormatValidationResult {
		
		private boolean isValid;
		private String code;
		private String name;
		
		public OutputFormatValidationResult() {
			this.isValid = false;
			this.code = "";
			this.name = "";
		}
		
		/**
		 * @return the isValid
		 */
		public boolean isValid() {
			return this.isValid;
		}
		/**
		 * @param isValid the isValid to set
		 */
		public void setValid(boolean isValid) {
			this.isValid = isValid;
		}
		/**
		 * @return the code
		 */
		public String getCode() {
			return this.code;
		}
		/**
		 * @param code the code to set
		 */
		public void setCode(String code) {
			this.code = code;
		}
		/**
		 * @return the name
		 */
		public String getName() {
			return this.name;
		}
		/**
		 * @param name the name to set
		 */
		public void setName(String name) {
			this.name = name;
		}
	}

	/**
	 * Tenant id passed to every configuration and property lookup.
	 */
	private int tid;
	
	private List<ReportContentFilter> reportContentFilters;
	private List<Role> roles;

	/**
	 * Each of these caches stays null until its validator first runs, then is reused for the life
	 * of the instance.
	 */
	private ArrayList<PropertyData> outputFormatList;
	private Hashtable<String, String> customProcessors;
	private List<PropertyData> manageFoldersList;
	private ViewCompListData emailTemplateList;
	
	/**
	 * Upper-cased code to description, filled only by the constructor.
	 */
	private Map<String, String> signOffTypes;
	private Map<String, String> deliveryMethods;
	private Map<String, String> overrideProps;
	
	public OverridePropsValidator(int tid, List<Role> roles,
			                      List<ReportContentFilter> reportContentFilters) throws VermilionFatalException {
		
		this.signOffTypes = new HashMap<String, String>();
		this.deliveryMethods = new HashMap<String, String>();
		this.overrideProps = new HashMap<String, String>();
		
		this.tid = tid;
		this.roles = roles;
		this.reportContentFilters = reportContentFilters;
		
		try {
			
			// Rows with a null table code are skipped; a duplicate code in one table overwrites
			// the earlier description because put replaces the entry.
			PropertyListData mOutput = CommonBD.getConfigData(tid);
	        
	        for (PropertyData propData : mOutput.getAll()) {
	        	String code = propData.getCodeCD();
	        	String desc = propData.getDescription();
	            String type = propData.getTableCD();
	            
	            if (type != null) {
	            	if (type.equals("SIGN_OFF_TYPE")) {
	            		// Keys are upper-cased so the validators' upper-cased constant lookups
	            		// match however the code is stored.
	            		signOffTypes.put(code.toUpperCase(), desc);
	            	}
	            	else if (type.equals("DELIVERY")) {
	            		deliveryMethods.put(code.toUpperCase(), desc);
	            	}
	            	else if (type.equals("OB_RULE_OVERRIDE")) {
	            		overrideProps.put(code.toUpperCase(), desc);
	            	}
	            }
	        }//end of for loop for each
	        
		} catch (VermilionNonFatalException e) {
			
			// The constructor throws, so no instance exists with half-filled maps; the underlying
			// exception is not attached.
			throw new VermilionFatalException(
					"Error loading properties from TBL_VRS_COMMON_CODES.",
					10);
		}
	}
	
	/**
	 * Accepts only 1, 1.0, 0 or 0.0 after trimming, e.g. " 1.0 " gives true and "true" or "2" give
	 * false; a whitespace-only value passes the length check but trims to empty and fails the
	 * match.
	 */
	public boolean validateSignOffRoleReqdFlg(String signOffRoleReqdFlg) {
		
		if (signOffRoleReqdFlg == null || signOffRoleReqdFlg.length() <= 0)
			return false;
		
		signOffRoleReqdFlg = signOffRoleReqdFlg.trim();
		
		if (signOffRoleReqdFlg.equalsIgnoreCase("1") ||
			signOffRoleReqdFlg.equalsIgnoreCase("1.0") ||
			signOffRoleReqdFlg.equalsIgnoreCase("0") ||
			signOffRoleReqdFlg.equalsIgnoreCase("0.0"))
			return true;
		else
			return false;
	}
	
	/**
	 * All codes are scanned before any names, so a role whose code equals the input wins over
	 * another role whose name equals it; null when neither matches.
	 */
	public Role validateRole(String role) {
		
		for (Role iRole : this.roles) { 
			if (iRole.getRoleCode().equalsIgnoreCase(role.trim()))
				return iRole;
		}
		
		for (Role iRole : this.roles) {
			if (iRole.getRoleName().equalsIgnoreCase(role.trim()))
				return iRole;
		}
			
		return null;
	}
	
	/**
	 * Unlike the other checks this comparison is case-sensitive; both sides are trimmed and the
	 * first filter in list order wins.
	 */
	public ReportContentFilter validateReportContentFilter(String reportContentFilter, 
			Long reportDefinitionId) {
		
		for (ReportContentFilter iRepContentFilter : this.reportContentFilters) {
			
			if (iRepContentFilter.getContentFilterName().trim().equals(reportContentFilter.trim())) {
				return iRepContentFilter;
			}
		}
		
		return null;
	}
	
	public OutputFormatValidationResult validateOutputFormatCD(String outputFormat) {
	
		// Loaded once with a fixed language, so the description pass below compares against that
		// language's descriptions.
		if (this.outputFormatList == null) {
			
			String languageCd = "en-gb";
			this.outputFormatList = VRMUtility.getOutputFormats(this.tid, languageCd);
		}
		
		OutputFormatValidationResult result = new OutputFormatValidationResult();
	    
	    // Codes are checked in a full pass before descriptions, so an input equal to one format's
	    // code beats another format whose description equals it.
	    for (PropertyData propData : this.outputFormatList) {
	        
	    	if (propData.getCodeCD().equalsIgnoreCase(outputFormat.trim())) {
	    		
	    		result.setValid(true);
	    		// The code is matched as stored but returned trimmed and upper-cased.
	    		result.setCode(propData.getCodeCD().trim().toUpperCase());
			    result.setName(propData.getDescription());
	    		
	    		return result;
	    	}
	    }//end of output format for each loop
	    
	    for (PropertyData propData : this.outputFormatList) {
	    	
	    	if (propData.getDescription().equalsIgnoreCase(outputFormat.trim())) {
	    		
	    		result.setValid(true);
	    		result.setCode(propData.getCodeCD().trim().toUpperCase());
			    result.setName(propData.getDescription());
	    		
	    		return result;
	    	} 	
	    }
	    
	    // No match returns the default result: invalid, with empty code and name.
	    return result;
	}
	
	/**
	 * A canonical code is returned as the trimmed input in the caller's casing, e.g. "none"
	 * returns "none", while a description match returns the upper-case constant.
	 */
	public String validateSignOffTypeCD(String signOffType) {
		
		signOffType = signOffType.trim();
		
		// After the direct codes, configured descriptions are compared in the fixed order shown,
		// and the first match decides the code.
		if ("DELIVPENDING".equalsIgnoreCase(signOffType) ||
			"GENPENDING".equalsIgnoreCase(signOffType) ||
			"NONE".equalsIgnoreCase(signOffType) ||
			"REQUIRED".equalsIgnoreCase(signOffType) ||
			"SEMI-AUTO".equalsIgnoreCase(signOffType))
			
			return signOffType;
		
		else if (signOffType.equalsIgnoreCase(this.signOffTypes.get("DELIVPENDING".toUpperCase())))
			return "DELIVPENDING";
		
		else if (signOffType.equalsIgnoreCase(this.signOffTypes.get("GENPENDING".toUpperCase())))
			return "GENPENDING";
		
		else if (signOffType.equalsIgnoreCase(this.signOffTypes.get("NONE".toUpperCase())))
			return "NONE";
		
		else if (signOffType.equalsIgnoreCase(this.signOffTypes.get("REQUIRED".toUpperCase())))
			return "REQUIRED";
		
		else if (signOffType.equalsIgnoreCase(this.signOffTypes.get("SEMI-AUTO".toUpperCase())))
			return "SEMI-AUTO";
		else
			return null;
	}
	
	/**
	 * As with sign-off types, "email" returns "email" unchanged, but a match on the description
	 * stored under key EMAIL returns the constant "Email".
	 */
	public String validateDeliveryMethodCD(String deliveryMethod) {
		
		deliveryMethod = deliveryMethod.trim();
		
		if ("Post".equalsIgnoreCase(deliveryMethod) ||
			"Email".equalsIgnoreCase(deliveryMethod) ||
			"FTP".equalsIgnoreCase(deliveryMethod) ||
			"Package".equalsIgnoreCase(deliveryMethod) ||
			"CopyFile".equalsIgnoreCase(deliveryMethod) ||
			"Custom".equalsIgnoreCase(deliveryMethod))
			
			return deliveryMethod;
		
		else if (deliveryMethod.equalsIgnoreCase(this.deliveryMethods.get("Post".toUpperCase())))
			return "Post";
		
		else if (deliveryMethod.equalsIgnoreCase(this.deliveryMethods.get("Email".toUpperCase())))
			return "Email";
		
		else if (deliveryMethod.equalsIgnoreCase(this.deliveryMethods.get("FTP".toUpperCase())))
			return "FTP";
		
		else if (deliveryMethod.equalsIgnoreCase(this.deliveryMethods.get("Package".toUpperCase())))
			return "Package";
		
		else if (deliveryMethod.equalsIgnoreCase(this.deliveryMethods.get("CopyFile".toUpperCase())))
			return "CopyFile";
		
		else if (deliveryMethod.equalsIgnoreCase(this.deliveryMethods.get("Custom".toUpperCase())))
			return "Custom";
		else
			return null;
	}
	
	/**
	 * Blank input returns null before any folder list is loaded; matching is on trimmed
	 * description only, and for entries from the properties file the returned code is the folder
	 * path.
	 */
	public PropertyData validateDeliveryCopyFileFolder(String deliveryCopyFileFolder) throws VermilionFatalException {
		
		if (isValueBlank(deliveryCopyFileFolder))
			return null;
		
		if (this.manageFoldersList == null) {
			
			this.manageFoldersList = getManagedFoldersList();
		}
		
		for (PropertyData folder : this.manageFoldersList) {
			
			if (folder.getDescription().trim().equalsIgnoreCase(deliveryCopyFileFolder.trim()))
				return folder;
		}
		
		return null;
	}
	
	/**
	 * A non-fatal failure leaves the cache null, so the next call tries again and this call
	 * returns null.
	 */
	public CustomDeliveryOptions validateCustomProcessor(String customProcessor) throws VermilionFatalException {
		
		if (isValueBlank(customProcessor))
			return null;
		
		if (this.customProcessors == null) {
			
			try {
				this.customProcessors = CommonBD.getDeliveryTaskCustomProcessor(this.tid);
			} 
			catch (VermilionNonFatalException e) {
				
				//Don't really care if there are problems getting the list
			}
		}
		
		if (this.customProcessors != null) {
			
			String strName;
			String strValue;
		
			// Keys are processor class names and values display names; the match is on the display
			// name, and because Hashtable order is unspecified, which entry wins among duplicate
			// display names is not fixed.
			for (Enumeration<String> e = this.customProcessors.keys(); e.hasMoreElements();) {
				
			    strName = e.nextElement();
			    strValue = customProcessors.get(strName);
			    
			    if (strValue != null && strValue.trim().equalsIgnoreCase(customProcessor.trim())) {
			    
			    	CustomDeliveryOptions options = new CustomDeliveryOptions();
			    	options.setProcessorClass(strName);
			    	options.setProcessorName(strValue);
			    	
			    	return options;
			    }
			}
		}
		
		return null;
	}
	
	/**
	 * Every semicolon-separated part must hold a valid address; one bad part rejects the whole
	 * list with null. Kept entries are the trimmed original text, not the parsed address.
	 */
	public ArrayList<String> validateEmailDeliveryDestinations(String emailDeliveryDestinations) {
		
		ArrayList<String> result = new ArrayList<String>();
		
		if (isValueBlank(emailDeliveryDestinations))
			return null;
		
		String[] destinations = emailDeliveryDestinations.split(";");
		
		for (String destination : destinations) {
			
			String email = WFEmailHelper.parseEmailFromEmailFormat(destination);
			
			if (!VRMUtility.isValidEmail(email))
				return null;
			else
				result.add(destination.trim());
		}
		
		// String.split drops trailing empty strings, so input ";;;" produces no parts and ends
		// here as null.
		if (result.size() < 1)
			return null;
		else
			return result;
	}
	
	/**
	 * The template list for the "report" category is fetched once and cached; the helper is
	 * created on every call but only used for that first fetch.
	 */
	public boolean validateEmailTemplate(String template) {
		
		if (isValueBlank(template))
			return false;
		
		template = template.trim();
		
		WFEmailHelper wfEmailHelper = new WFEmailHelper(this.tid);
		
		if (this.emailTemplateList == null) {
			
			this.emailTemplateList = wfEmailHelper.getEmailTemplateList("report");
		}
		
		for (int i = 0; i < this.emailTemplateList.getSize(); i++) {
			
			if (template.equalsIgnoreCase(this.emailTemplateList.getCompAt(i).getCompName()))
				return true;
		}
		
		return false;
	}
	
	/**
	 * Same accepted values as validateSignOffRoleReqdFlg: 1, 1.0, 0 or 0.0 after trimming.
	 */
	public boolean validateEmailIncludeWarnings(String includeWarnings) {
		
		if (includeWarnings == null || includeWarnings.length() <= 0)
			return false;
		
		includeWarnings = includeWarnings.trim();
		
		if (includeWarnings.equalsIgnoreCase("1") ||
			includeWarnings.equalsIgnoreCase("1.0") || 
			includeWarnings.equalsIgnoreCase("0") ||
			includeWarnings.equalsIgnoreCase("0.0"))
			return true;
		else
			return false;
	}
	
	/**
	 * Only the three phrases are accepted, case-insensitively, and inner spacing must match
	 * exactly, so "Post  to" fails.
	 */
	public boolean validateDeliveryPostAction(String deliveryPostAction) {
		
		if (isValueBlank(deliveryPostAction))
			return false;
		
		deliveryPostAction = deliveryPostAction.trim();
		
		if ("Post to".equalsIgnoreCase(deliveryPostAction) ||
			"Hardcopy filing".equalsIgnoreCase(deliveryPostAction) ||
			"Electronic copy filing".equalsIgnoreCase(deliveryPostAction)) {
			
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * Returns a positive copy count or null, e.g. "3.0" becomes "3" and gives 3, "3.5" fails to
	 * parse and gives null, and "0" or "-2" give null because at least one copy is required.
	 */
	public Integer validatePostDeliveryNumberOfCopies(String noOfCopies) {
		
		if (isValueBlank(noOfCopies))
			return null;
		
		Integer result = null;
		
		try {
			
			noOfCopies = noOfCopies.trim();
			
			// Only the text before the first dot is kept, so "1.2.0" ends in ".0" and parses as 1.
			if (noOfCopies.endsWith(".0") || noOfCopies.endsWith(".00"))
				noOfCopies = noOfCopies.split("\\.")[0];
			
			result = Integer.valueOf(noOfCopies);
		}
		catch (NumberFormatException e) {
			
			// Values beyond the int range also land here and give null.
			return null;
		}
		
		if (result.intValue() < 1)
			return null;
		else
			return result;
	}
	
	/**
	 * Null, empty and whitespace-only values all count as blank.
	 */
	public boolean isValueBlank(String value) {
		
		if (value == null) {
			return true;
		}
		else {
			
			if (value.trim().length() == 0)
				return true;
			else
				return false;
		}
	}
	
	/**
	 * Builds the folder list from configuration rows whose table code is IMPORT_FILE_TYPE, then
	 * appends numbered upload folders from the local properties file.
	 */
	private List<PropertyData> getManagedFoldersList() throws VermilionFatalException {
		
		List<PropertyData> result = new ArrayList<PropertyData>();
		
		try {
			
			PropertyListData mOutput = CommonBD.getConfigData(this.tid);
	        
	        for (PropertyData propData : mOutput.getAll()) {
	        	
	            String type = propData.getTableCD();
	            
	            if (type != null && "IMPORT_FILE_TYPE".equals(type)) {
	            	result.add(propData);
	            }
	        }//end of for loop for each
		}
		catch (Exception e) {
			
			// Any failure reading configuration, not only the non-fatal one, becomes fatal here.
			throw new VermilionFatalException(
					"Couldn't initialize a list of managed file folders",
					10);
		}
		
		// Numbered upload folders are read from the local properties until one is missing
		int configNum = 1;
		boolean notFound = false;
		
		// Numbering has no gaps: if index 3 is missing or its read throws, index 4 is never read.
		// Both the path and the description must be present for an index to count.
		while (!notFound) {
			
			String uploadConfigPath = "FILE_UPLOAD_PATH" + configNum;
			String uploadConfigDesc = "FILE_UPLOAD_DESC" + configNum;
			
			String description = null;
			String path = null;
			
			try {
				path = FilePropertyManager.getProperty(this.tid, uploadConfigPath, 
						"/config/VRSLocal.properties");
				description = FilePropertyManager.getProperty(this.tid, uploadConfigDesc, 
						"/config/VRSLocal.properties");
			}
			catch (Exception ex) {
				notFound = true;
				break;
			}
			
			if (description == null || path == null) {
				notFound = true;
				break;
			}
			
			PropertyData propData = new PropertyData();
            // The path becomes the code and the description is what validateDeliveryCopyFileFolder
            // matches on.
            propData.setCodeCD(path);
            propData.setDescription(description);
	        
			result.add(propData);
			
			configNum++;
		}
		
		return result;
	}
	
	public String getOverridePropDescription(String key) {
		
		// The key is upper-cased to match the constructor's map keys; an unknown key returns null.
		return this.overrideProps.get(key.toUpperCase());
	}
}
