/*
 * Builds and fills the options for create-tenancy, export and import jobs from a configuration
 * Properties. Each public getter creates the matching Options subclass and runs
 * processExportControlFile over that subclass's validation-and-prompt list, which fills the
 * options from the file, a default or a console prompt. It then registers the options with
 * ServiceLocator and resolves the tenancy id and admin user. Import also resolves a default report
 * owner. Configuration errors end the run with VermilionNonFatalException code 15001, and prompts
 * read lines from System.in.
 */
package com.tordanor.vrs.releasetag.util;

import com.tordanor.vrs.common.biz.bd.CommonBD;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.ServiceLocator;
import com.tordanor.vrs.common.util.UserConstants;
import com.tordanor.vrs.core.biz.bd.CoreBD;
import com.tordanor.vrs.core.biz.data.UserInfoListData;

import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Scanner;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class provide a options for
 * CreateTenancy,
 * Export,
 * Import 
 * actions
 * 
 * 
 */
public class OptionsFactory {

	static Log log = LogFactory.getLog(OptionsFactory.class);

	public static final String QUESTION_MARK = "?";
		
	/**
	 * Tenancy code used when the configured one cannot be looked up; see assignTidAndAdminId.
	 */
	private static final String DEFAULT_TENANCY = "MASTER";

	/**
	 * Single reader of standard input shared by every prompt.
	 */
	private static final Scanner CONSOLE_IN = new Scanner(System.in);

	/**
	 * Gets create tenancy operation options.
	 * 
	 * @param prop
	 * @param rootFolder
	 * @param interactionFlag
	 * @param newTenancyCode
	 * @param newTenancyName
	 * @return
	 * @throws VermilionNonFatalException
	 * @throws VermilionFatalException
	 */
	public static CreateTenancyOptions getCreateTenancyOptions(Properties prop, String rootFolder,String interactionFlag,String newTenancyCode, String newTenancyName)
			throws VermilionNonFatalException, VermilionFatalException {

		// Every public getter follows the same order: build the subclass, resolve its properties,
		// register it with ServiceLocator, then look up the tenancy and admin ids. The helpers
		// return the same object they are given, so the final cast always succeeds.
		Options createTenancyOptions = new CreateTenancyOptions(newTenancyCode, newTenancyName);

		createTenancyOptions = processExportControlFile(createTenancyOptions,prop, rootFolder, interactionFlag);

		// Registration comes before assignTidAndAdminId, so the options are already in place when
		// CommonBD and CoreBD are called.
		ServiceLocator.setOverrideOptions(createTenancyOptions);

		createTenancyOptions = assignTidAndAdminId(createTenancyOptions);

		return (CreateTenancyOptions) createTenancyOptions;

	}
	
	/**
	 * Gets export operation options.
	 * 
	 * @param prop
	 * @param rootFolder
	 * @param interactionFlag
	 * @return
	 * @throws VermilionNonFatalException
	 * @throws VermilionFatalException
	 */
	public static ExportOptions getExportOptions(Properties prop, String rootFolder,String interactionFlag)
			throws VermilionNonFatalException, VermilionFatalException {

		Options exportOptions = new ExportOptions();

		exportOptions = processExportControlFile(exportOptions,prop, rootFolder, interactionFlag);

		ServiceLocator.setOverrideOptions(exportOptions);

		exportOptions = assignTidAndAdminId(exportOptions);

		return (ExportOptions) exportOptions;

	}

	/**
	 * Gets import operation options.
	 * 
	 * @param prop
	 * @param rootFolder
	 * @param interactionFlag
	 * @return
	 * @throws VermilionNonFatalException
	 * @throws VermilionFatalException
	 */
	public static ImportOptions getImportOptions(Properties prop, String rootFolder, String interactionFlag)
			throws VermilionNonFatalException, VermilionFatalException {

		Options importOptions = new ImportOptions();

		importOptions = processExportControlFile(importOptions,prop, rootFolder, interactionFlag);

		ServiceLocator.setOverrideOptions(importOptions);

		importOptions = assignTidAndAdminId(importOptions);

		// Import alone also resolves the default report owner, and it does so after the tenancy is
		// resolved.
		importOptions = assignDefaultRepDefOwnerId((ImportOptions) importOptions);
		return (ImportOptions) importOptions;

	}
	
	/*
	 * Validating and Deciding the properties passed to job. If values are '?'
	 * asks for input, missing values fall back to default values and empty
	 * values are rejected.
	 */
	private static Options processExportControlFile(Options  options,Properties prop, String rootFolder,
			String interactionFlag) throws VermilionNonFatalException, VermilionFatalException {
				
		IOptionValidationAndPromptDetailsListFactory detailsFactory = null;
		
		// Select factory based on options subclass
		if (options instanceof ExportOptions) {
			detailsFactory = new ExportOptionValidationAndPromptDetailsListFactory();
			
		} else if (options instanceof ImportOptions) {
			detailsFactory = new ImportOptionValidationAndPromptDetailsListFactory();
			
		} else {
			detailsFactory = new CreateTenancyOptionValidationAndPromptDetailsListFactory();
		}
		
		List<OptionValidationAndPromptDetails> list = detailsFactory.createList();
				
		for (OptionValidationAndPromptDetails optionValidationAndPromptDetail : list) {
						
			String propertyName = optionValidationAndPromptDetail.getPropertyName();
			
			// A property is skipped here only when processPropertyByName returns true. A provider
			// URL it rewrites still returns false, so it passes through the checks below and the
			// rewritten value is read from prop.
			if (!(processPropertyByName(options,propertyName,optionValidationAndPromptDetail,rootFolder,prop))) {
			
				if (prop.containsKey(propertyName)) {
					String propertyValue = prop.getProperty(propertyName);
					
					// A key that is present with a blank value is rejected rather than given the
					// default; the default applies only when the key is absent.
					if (propertyValue == null || propertyValue.trim().length() == 0) {
						String msg = "Property [" + propertyName + "] has an invalid(empty) value: ["
								+ propertyValue + "]";
						log.info(msg);
						throw new VermilionNonFatalException(msg, 15001);
					} else {
						if (propertyValue.trim().equalsIgnoreCase(QUESTION_MARK)) {
							// Interaction is refused only for the flag N, in either case; a null
							// flag or any other value allows prompting.
							if (interactionFlag != null
									&& interactionFlag.equalsIgnoreCase("N")) {
								String msg =  "User interaction is not allowed. Property ["+ propertyName+ "] cannot be prompted for";
								log.info(msg);
								throw new VermilionNonFatalException(msg, 15001);
							}
							
							if (optionValidationAndPromptDetail.isAllowPrompt()) {
								String propertyUserValue = null;
								boolean propertyValid = false;
								// Loops until validatePropertyUser accepts the answer, printing
								// the valid values after each rejected one, so the user is asked
								// again indefinitely.
								while (!propertyValid) {
									// Prompts Entered user value will be validated with valid values(if any).
									// Until unless the a valid input is entered prompter will ask for a valid input 
									propertyUserValue = promptUser(optionValidationAndPromptDetail);
									
									propertyValid = validatePropertyUser(propertyName,propertyUserValue, optionValidationAndPromptDetail);
								}

								// stores the entered value in the options and the source properties.
								options.setProperty(propertyName, propertyUserValue.trim());
								// The answer is also written back to prop, so later entries in the
								// list and the caller's Properties see it instead of the question
								// mark.
								prop.setProperty(propertyName, propertyUserValue.trim());
							} else {

								String msg = "Property [" + propertyName + "] cannot be prompted for.";
								log.info(msg);
								throw new VermilionNonFatalException(msg, 15001);
							}
							
						} else {
							// validates property with the valid values if specified.  
							validateProperty(propertyName, propertyValue,optionValidationAndPromptDetail);

							// The value is checked trimmed and stored trimmed, so a valid-values
							// match is exact and case-sensitive apart from surrounding spaces.
							options.setProperty(propertyName, propertyValue.trim());
						}
					}
				} else {
					
					if (optionValidationAndPromptDetail.getDefaultIfMissing() != null) {
						
						// The default is stored as is, without the valid-values check applied to
						// supplied values.
						options.setProperty(propertyName, optionValidationAndPromptDetail.getDefaultIfMissing());
					} else {
						
						String msg = "Property ["
								+ propertyName
								+ "] is missing and doesn't have a default value. Please update the config file.";
						log.info(msg);
						throw new VermilionNonFatalException(msg, 15001);
					}
				}
			}
		}
		 
		return options;

	}
	
	/*
	 * Asks user for value if config file passed a '?'.
	 */
	private static String promptUser(OptionValidationAndPromptDetails optionValidationAndPromptDetail) {
				
		boolean input = true;
		String propertyUserValue = null;
		
		while (input) {
						
			// A prompt text P with default D is shown as P[D], with no space added between them.
			if (optionValidationAndPromptDetail.getDefaultIfMissing() != null) {
				
				LoggingHelper.outputConsoleMessage(optionValidationAndPromptDetail
						.getPrompt()
						+ "["
						+ optionValidationAndPromptDetail
								.getDefaultIfMissing()
						+ "]");
			} else {
				
				LoggingHelper.outputConsoleMessage(optionValidationAndPromptDetail.getPrompt());
			}

			Scanner in = CONSOLE_IN;
			
			// User input
			 propertyUserValue = in.nextLine();

			// An empty line takes the default when there is one; with no default the prompt
			// repeats. Any non-empty line, even one of only spaces, is returned untrimmed, and the
			// caller trims it.
			if (propertyUserValue.length() == 0) {
			
				if (optionValidationAndPromptDetail.getDefaultIfMissing() != null) {
					
					propertyUserValue = optionValidationAndPromptDetail.getDefaultIfMissing();
					input = false;
				}
			} else {
				
				input = false;
			}

		}
		
		return propertyUserValue;
	}
	
	/*
	 * Check for valid options, if no valid options, skip else check if
	 * property in valid options.
	 */
	private static void validateProperty(String propertyName,String propertyValue,OptionValidationAndPromptDetails optionValidationAndPromptDetail)
			throws VermilionNonFatalException {
		
		Set<String> validValues = optionValidationAndPromptDetail.getValidValues();
		
		// A null set accepts any value. Unlike validatePropertyUser, a mismatch here ends the run
		// with an exception instead of asking again.
		if ((validValues != null) && (!validValues.contains(propertyValue.trim())))  {
			
			String msg = "Property [" + propertyName + "] has an invalid value. Please update the config file";
			log.info(msg);
			throw new VermilionNonFatalException(msg, 15001);
		}
				
	}

	/*
	 * Validate a user input value
	 */
	
	private static boolean validatePropertyUser(String propertyName,String propertyValue,
			OptionValidationAndPromptDetails optionValidationAndPromptDetail) {
		
		Set<String> validValues = optionValidationAndPromptDetail.getValidValues();
		if ((validValues != null) && (!validValues.contains(propertyValue.trim())))  {
			
			String msg = "Entered value is not correct, valid values: ";
			// Lists every allowed value in brackets in the set's iteration order; for example,
			// values Y and N print "Entered value is not correct, valid values: [Y] [N] ".
			Iterator<String> it = validValues.iterator();
			
			while (it.hasNext()) {
				String value = it.next();
				msg = msg + "["+value+"] ";
			}

			LoggingHelper.outputConsoleMessage(msg);
						
			return false;
		}
		 
		return true;
	}
	
	/*
	 * Handles properties that need special processing, returns true if the
	 * property has been fully set
	 */
	private static boolean processPropertyByName(Options  options,String propertyName, OptionValidationAndPromptDetails optionValidationAndPromptDetail,String rootFolder,Properties prop) throws VermilionNonFatalException {
		
		// ROOT_FOLDER has the same value as command line
		if (propertyName.equalsIgnoreCase(PropertyConstants.ROOT_FOLDER)) {
			// With no command-line root folder, ROOT_FOLDER falls through and is read from prop
			// like any other property.
			if (rootFolder != null) {
				
				options.setProperty(propertyName,rootFolder);
				return true;
			}
		} else {
			// Replace '?' with server
			if (propertyName.equalsIgnoreCase(PropertyConstants.SOURCE_PROVIDER_URL)
					|| propertyName.equalsIgnoreCase(PropertyConstants.TARGET_PROVIDER_URL)
					) {

				
				if (prop.containsKey(propertyName)) {
					
					String propertyValue = prop.getProperty(propertyName);

					// If the user has supplied a Provider URL with the QUESTION_MARK in
					// it check that we are also provided with
					// a server
					if (propertyValue.trim().length() > 1
							&& propertyValue.contains(QUESTION_MARK)) {

						// The server is asked of the options being built, not read directly from
						// prop.
						String server = options.getServer();
						if (server == null
								|| server.trim().length() == 0) {

							String msg = "Property ["
									+ propertyName
									+ "] requires a non-blank server property to substitute a ["
									+ QUESTION_MARK + "] character ";
							log.info(msg);
							throw new VermilionNonFatalException(msg, 15001);
						}
						propertyValue = propertyValue.replaceFirst("\\" + QUESTION_MARK,
								server);

						// If there are multiple QUESTION_MARK flag a problem
						if (propertyValue.contains(QUESTION_MARK)) {
							String msg =  "Only one ["+ QUESTION_MARK+ "] character is allowed in a property value, property name ["+ propertyName+ "]";
							log.info(msg);
							throw new VermilionNonFatalException(msg, 15001);
						}
						// The rewritten URL goes into prop only; the caller then copies it into
						// the options because this method still returns false.
						prop.setProperty(propertyName, propertyValue);
					} else {
						
						// A specific provider URL must not be combined with a server property
						String server = options.getServer();
						// A literal URL combined with a non-blank server is rejected, since the
						// server would have nothing to replace.
						if (server != null
								&& server.trim().length() > 0) {
							String msg =  "Ambiguous Provider URL. Input either a valid Provider URL or a provider containing [" + QUESTION_MARK + "] character which is substituted by a server property (stated in a property file or prompted for)";
							log.info(msg);
							throw new VermilionNonFatalException(msg, 15001);
						}
					}
				}
			}
			
		}
		return false;

	}

	private static Options assignTidAndAdminId(Options options)
			throws VermilionFatalException, VermilionNonFatalException {

		// lookup tenancy id using input code, default to the master tenancy if not found
		int tid = 0;
		try {
			// Any exception from this lookup, not only an unknown code, switches to the MASTER
			// tenancy. The second lookup is not guarded, so a failure there propagates.
			tid = CommonBD.getTenancyId(options.getTenancyCode());
		} catch (Exception e) {
			LoggingHelper
					.outputConsoleMessage("Invalid tenant code is defined for properte ["
							+ PropertyConstants.EXPORT_TENANCY_CODE + "], setting to default tenant.");
			// The fallback code is recorded under EXPORT_TENANCY_CODE in the options before the
			// MASTER lookup.
			options.setProperty(PropertyConstants.EXPORT_TENANCY_CODE, DEFAULT_TENANCY);

			tid = CommonBD.getTenancyId(DEFAULT_TENANCY);
		}

		options.setTid(tid);

		String msg = "Using tenancy code ["
				+ options.getTenancyCode() + "] tenancy id [" + tid
				+ "]";
		log.info(msg);

		// lookup admin id using tenancy id
		int adminId = CoreBD.getUserIdByUserType(tid,
				UserConstants.USER_TYPE_ADMIN);
		
		// The admin id found for the resolved tenancy is used to fetch that user's details, whose
		// login id becomes the admin name.
		UserInfoListData userInfo = CoreBD.getUserDetails(tid, adminId);
		
		String adminUserLogin = userInfo.getUserKeyInfoData().getLoginID();
		
		// Assign values to the options
		options.setAdminId(adminId);
		options.setAdminName(adminUserLogin);
		
		 msg = "Using admin user ["
				+ adminUserLogin + "] id [" + adminId
				+ "] for tid[" + tid + "]";

		LoggingHelper.outputConsole(msg);

		return options;
	}
	
	private static Options assignDefaultRepDefOwnerId(ImportOptions options)
			throws VermilionFatalException, VermilionNonFatalException {
		String defaultUserForMissingReportOwner = options
				.getDefaultUserForMissingReportOwners();

		// Runs only when a default owner login is configured; a null or blank value leaves the
		// options unchanged.
		if (defaultUserForMissingReportOwner != null
				&& defaultUserForMissingReportOwner.trim().length() > 0) {

			// The tenancy id is looked up again from the tenancy code instead of reusing the tid
			// already stored on the options.
			int tid = CommonBD.getTenancyId(options.getTenancyCode());
			int defaultRepDefOwnerId = CoreBD.getUserIdForLoginId(tid,
					defaultUserForMissingReportOwner);
			// A result of zero or below counts as not found. It ends the import with fatal code
			// 80000, unlike the non-fatal 15001 used for configuration errors.
			if (defaultRepDefOwnerId <= 0) {
				String msg = "Default report definition owner ["
						+ defaultUserForMissingReportOwner
						+ "] not found in target system.";
				throw new VermilionFatalException(msg, 80000);
			}

			options.setDefaultUserIdForMissingReportOwners(defaultRepDefOwnerId);
			
			String msg = "Using default report definition owner ["
					+ defaultUserForMissingReportOwner + "] id ["
					+ defaultRepDefOwnerId + "] for tid [" + tid
					+ "]";

			log.info(msg);
		}
		return options;
	}

}
