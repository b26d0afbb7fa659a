/*
 * Polls one FTP or SFTP server on a fixed timer and delivers each tenancy's downloaded files to
 * that tenancy's target share. main builds the single poller. initialise loads the global
 * properties file and one local file per tenancy into VRSFilePollerLocalConfig and the connection
 * fields. startPolling then hands the same instance to a Timer, which calls run at once and then
 * periodically. Each run copies a tenancy's inbox into a _temp subfolder and passes every file
 * through the configured processor chain in processFiles. Results go to TARGET_UNC through
 * moveFileToTarget; on failure the inbox file goes to _failed and an email may be sent.
 */
package com.tordanor.vrs.datamart.poller;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.FilePropertyManager;
import com.tordanor.vrs.datamart.util.CustomFileProcessorResult;
import com.tordanor.vrs.datamart.util.CustomProcessorHelper;
import com.tordanor.vrs.datamart.util.EmailHelper;
import com.tordanor.vrs.datamart.util.FTPHelper;
import com.tordanor.vrs.datamart.util.FileHelper;
import com.tordanor.vrs.datamart.util.ICustomFileProcessor;
import com.tordanor.vrs.datamart.util.SFTPHelper;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Main VRS file poller class. Main entry point to VRS File Poller.
 * Run method gets called on every poll cycle. 
 */
public class VRSFilePoller extends TimerTask 
{
	/** Logger */
	private static Log logManager = LogFactory.getLog(VRSFilePoller.class);

	/**
	 * The one instance built in main; startPolling schedules this same object, so it is both the
	 * poller and the TimerTask that the Timer thread runs.
	 */
	private static VRSFilePoller poller = null;

	/** Timer used to periodically poll for new files */
	private static java.util.Timer timer = null; 

	/**
	 * List of tenancies (folders) being configured in the VRSPollerGlobal
	 * property file. This information is used to determine
	 * the list of local property files that need to be loaded
	 */
	private List<String> _tenancies;

	/**
	 * This data structure is used to track the local properties of VRS Poller
	 * (defined in multiple files such as 'TENANCYNAME_VRSPollerLocal.properties')
	 */
	private VRSFilePollerLocalConfig vrsFilePollerLocalConfig;

	/** Time interval between the poll cycles (in milliseconds) */
	private int _sleepTimeMilli;

	/** FTP server - unique across all tenancies. Can be an IP address or a host/domain name */  
	private String _ftpServer;

	/** FTP port - unique across all tenancies. */  
	private int _ftpPort;

	/** Whether or not to use active FTP */
	private boolean _ftpUseActive = false;

	/** Whether or not to use SFTP */
	private boolean _ftpUseSFTP = false;

	/** Used for FTP file transfers */
	FTPHelper _ftpHelper;  

	/** List of files in the inboxes from the last run. */
	HashMap<String, HashMap<String, String>> _oldFileList;

	/**
	 * This is the main entry point to VRS Poller console application.
	 *
	 * The steps of the initialization are as follows:
	 *    1. Log the VRS Poller startup messages
	 *    2. Setup a shutdown hook
	 *    3. Instantiate VRSFilePoller (VRS Poller base class)
	 *    4. Initialize VRS Poller (read in properties, etc)
	 *    5. Start polling forever, until a shutdown hook kicks in (or an exception happens)
	 * 
	 * @param args Command line arguments (not used).
	 */
	public static void main(String[] args) 
	{
		logManager.info("VRSFilePoller Starting");   

		try 
		{
			// The hook only logs when the JVM shuts down; it does not cancel the timer or wait for
			// a poll cycle already in progress.
			Runtime.getRuntime().addShutdownHook(new Thread() 
			{
				@Override
				public void run() 
				{
					logManager.info("VRSFilePoller Ending"); 
				}
			});

			// initialise must finish before startPolling, because the timer fires run immediately
			// and run reads _tenancies, the local config and either _ftpHelper or _oldFileList.
			poller = new VRSFilePoller();
			poller.initialise();
			// main returns once the task is scheduled; the process stays alive because a Timer
			// built with the default constructor runs on a non-daemon thread.
			poller.startPolling();
		}
		catch (Exception e) 
		{
			//This is more of a safety net. All exceptions should really be handled inside
			logManager.error("Fatal Error in VRSFilePoller:" + e.getMessage(), e);
			// Reached when a mandatory property is missing (VermilionFatalException), a number
			// fails to parse, or construction fails; exit code 1 marks the abnormal stop.
			System.exit(1);
		}
	}

	/**
	 * This class initialises the FTPHelper object with details of the FTP Server,
	 * configures the FTP server, and captures the default folders.
	 * 
	 * There is also some validation of the files in the settings to ensure that the
	 * paths are correct.
	 * @throws VermilionFatalException if a mandatory property is not defined
	 */
	private void initialise() throws VermilionFatalException
	{
		logManager.debug("Entering initialise()");

		//Checking if the tenancy list is defined
		String tenencyList = FilePropertyManager.getProperty(1, "TENANCY_LIST", 
				"VRSPollerGlobal.properties");
		// A null tenancy list ends the process at once, since every later step is driven per
		// tenancy.
		if(tenencyList != null) {
			// The list is split on commas without trimming, so "T1, T2" yields "T1" and " T2", and
			// the second local file would be looked up with the leading space.
			_tenancies = Arrays.asList(tenencyList.split("\\,"));
		} else {
			//this is a blocker, we can't proceed without folder information
			logManager.error("Fatal Error in VRSFilePoller: tenancy list is not defined");
			System.exit(1);
		}

		// The config is created from the full tenancy list before any per-tenant property is
		// stored into it.
		vrsFilePollerLocalConfig = new VRSFilePollerLocalConfig(_tenancies);

		// Each tenant's local file name is the tenant code plus "_VRSPollerLocal.properties", e.g.
		// "T1_VRSPollerLocal.properties". Properties read without a surrounding catch are
		// mandatory: a missing one throws out of initialise and main exits.
		for(String tenant : _tenancies) {
			//building up local property file name,
			String localPollerPropertiesFile = tenant + "_" + "VRSPollerLocal.properties";

			//all properties are mandatory unless stated otherwise
			//storing the information needed for processing the folders
			String ftpUser = FilePropertyManager.getProperty(1, "FTP_USER",localPollerPropertiesFile);
			vrsFilePollerLocalConfig.setLocalProperty(tenant, "FTP_USER", ftpUser);
			String ftpPassword = FilePropertyManager.getProperty(1, "FTP_PASSWORD",
					localPollerPropertiesFile);
			vrsFilePollerLocalConfig.setLocalProperty(tenant, "FTP_PASSWORD", ftpPassword);

			String ftpRoot = FilePropertyManager.getProperty(1, "FTP_ROOT",
					localPollerPropertiesFile);
			// FTP_ROOT is normalised to start and end with a separator: "in" becomes "/in/", and
			// "\in" becomes "\in/" because only the missing end is added.
			if (!ftpRoot.endsWith("\\") && !ftpRoot.endsWith("/")){
				ftpRoot += "/";
			}
			if (!ftpRoot.startsWith("\\") && !ftpRoot.startsWith("/")){
				ftpRoot = "/" + ftpRoot;
			}
			vrsFilePollerLocalConfig.setLocalProperty(tenant, "FTP_ROOT", ftpRoot);

			String inboxFolder = FilePropertyManager.getProperty(1, "INBOX_FOLDER",
					localPollerPropertiesFile);
			// Only a trailing separator is ensured here. Later code builds paths by plain
			// concatenation, such as inboxFolder + fileName, so "C:/inbox" must become
			// "C:/inbox/".
			if (!inboxFolder.endsWith("\\") && !inboxFolder.endsWith("/")){
				inboxFolder += "/";
			}       
			vrsFilePollerLocalConfig.setLocalProperty(tenant, "INBOX_FOLDER", inboxFolder);

			String targetUNC = FilePropertyManager.getProperty(1, "TARGET_UNC",
					localPollerPropertiesFile);
			// TARGET_UNC gets a trailing backslash unless it already ends with a separator.
			if (!targetUNC.endsWith("\\") && !targetUNC.endsWith("/")){
				targetUNC += "\\";
			}
			vrsFilePollerLocalConfig.setLocalProperty(tenant, "TARGET_UNC", targetUNC);

			// Optional comma-separated list of processor names applied in order; when the property
			// is absent, the empty string stored here makes run skip processing and move files
			// directly.
			String customFileProcessorsString = "";
			try{
				customFileProcessorsString = FilePropertyManager.getProperty(1, 
						"CUSTOM_FILE_PROCESSORS", localPollerPropertiesFile);
			}catch(VermilionFatalException e){    	
				//we are OK with custom file processors being un-defined.
			}
			vrsFilePollerLocalConfig.setLocalProperty(tenant, "CUSTOM_FILE_PROCESSORS", customFileProcessorsString);

			// Mandatory even when no processors are configured; processFiles passes it to
			// CustomProcessorHelper.loadCustomProcessor.
			String userLibFolder = FilePropertyManager.getProperty(1,
					"USERLIB_FOLDER", localPollerPropertiesFile);
			vrsFilePollerLocalConfig.setLocalProperty(tenant, "USERLIB_FOLDER", userLibFolder);

			//Getting email properties from the file
			//if these are not defined then we will not send the emails.
			String emailHost = "";
			try{
				emailHost = FilePropertyManager.getProperty(1, "EMAIL_HOST",
						localPollerPropertiesFile);
			}catch(VermilionFatalException e){
				//OK with email not defined 
			}
			vrsFilePollerLocalConfig.setLocalProperty(tenant, "EMAIL_HOST", emailHost);

			String emailTo = "";
			try{
				emailTo = FilePropertyManager.getProperty(1, "EMAIL_TO",
						localPollerPropertiesFile);
			}catch(VermilionFatalException e){
				//OK with email not defined 
			}
			vrsFilePollerLocalConfig.setLocalProperty(tenant, "EMAIL_TO", emailTo);

			String emailFrom = "";
			try{
				emailFrom = FilePropertyManager.getProperty(1, "EMAIL_FROM", 
						localPollerPropertiesFile);
			}catch(VermilionFatalException e){
				//OK with email not defined 
			}
			vrsFilePollerLocalConfig.setLocalProperty(tenant, "EMAIL_FROM", emailFrom);

			// Default "1" means an existing target file is deleted before the move; any other
			// value makes moveFileToTarget rename the existing file aside with a timestamp prefix.
			String overWriteTargetFile = "1";
			try{
				overWriteTargetFile = FilePropertyManager.getProperty(1, "OVERWRITE_TARGET_FILE", 
						localPollerPropertiesFile);
			}catch(VermilionFatalException e){
				//if not defined, existing target files are overwritten
			}
			vrsFilePollerLocalConfig.setLocalProperty(tenant, "OVERWRITE_TARGET_FILE", overWriteTargetFile);


			//retrieving custom properties if any
			//processing custom name/value properties, processing ends when there is no more name property
			for(int i=1; i < 100; i++) {

				String propertyName;
				try{
					propertyName = FilePropertyManager.getProperty(1, 
							"CUSTOMNAME" + i, localPollerPropertiesFile);
				}catch(VermilionFatalException e){
					//this means no more properties available
					break;
				}

				String propertyValue;
				try{
					propertyValue = FilePropertyManager.getProperty(1,
							"CUSTOMVALUE" + i, localPollerPropertiesFile);
				}catch(VermilionFatalException e){
					continue;
				}

				// Pairs whose trimmed name or value is empty are dropped silently. Kept pairs are
				// stored trimmed in the tenant's custom bag, which processFiles hands to every
				// processFile call.
				if(propertyName != null && (propertyValue != null & propertyName.trim().length() > 0) && propertyValue.trim().length() > 0) {
					vrsFilePollerLocalConfig.setCustomProperty(tenant, propertyName.trim(), propertyValue.trim());
				}
			}
		}    

		//--------- get poller settings from global properties files

		//Reading the sleep time and converting from sec to millisec
		//This parameter is used to determine how frequently we should poll the folders.
		// 60 means once a minute.
		String strSleepTime = FilePropertyManager.getProperty(1, "SLEEP_TIME_SEC",
				"VRSPollerGlobal.properties");
		// Seconds to milliseconds, e.g. "60" gives 60000. A non-numeric value throws
		// NumberFormatException up to main, and the product must fit in an int, which caps the
		// setting at 2147483 seconds.
		_sleepTimeMilli = Integer.parseInt(strSleepTime) * 1000;

		//FTP server, port, active/ passive settings, and the user specific mappings, passwords and the folders exchanged via the FTP
		_ftpServer = FilePropertyManager.getProperty(1, "FTP_SERVER",
				"VRSPollerGlobal.properties");

		//getting the port info
		String sftpPort = FilePropertyManager.getProperty(1, "FTP_PORT",
				"VRSPollerGlobal.properties");
		// One server and port serve every tenancy; only credentials and folders differ per tenant.
		_ftpPort = Integer.parseInt(sftpPort);

		//Setting whether or not to use active FTP
		try{
			// True only for the exact string "1"; "true" or " 1" leave active mode off.
			_ftpUseActive = FilePropertyManager.getProperty(1, "FTP_USE_ACTIVE",
					"VRSPollerGlobal.properties").equals("1");
		} catch(VermilionFatalException e) {
			//if parameter is not found we will default to false
		}

		//Setting whether or not to use SFTP
		try{
			// Same exact-"1" rule; this flag decides whether run uses _ftpHelper or SFTPHelper
			// with _oldFileList.
			_ftpUseSFTP = FilePropertyManager.getProperty(1, "FTP_USE_SFTP", 
					"VRSPollerGlobal.properties").equals("1");
		} catch(VermilionFatalException e) {
			//if parameter is not found we will default to false
		}

		//logging the properties
		logManager.info(
				"VRS File Poller using the following global properties:" + "SLEEP_TIME_SEC" + "=" + strSleepTime + "\n" +
						"FTP_SERVER" + "=" + _ftpServer + "\n" +
						"FTP_PORT" + "=" + _ftpPort + "\n" +
						"FTP_USE_ACTIVE" + "=" + _ftpUseActive + "\n" +
						"FTP_USE_SFTP" + "=" + _ftpUseSFTP + "\n");

		logManager.info("VRS File Poller using the following local properties:");

		for(String tenantCode : _tenancies) {

			// The password is deliberately replaced with a placeholder; every other stored local
			// property for the tenant is logged.
			logManager.info(
					"tenantCode[" + tenantCode + "]:" + "\n" +
							"FTP_USER" + "=" + vrsFilePollerLocalConfig.getLocalProperty(tenantCode, 
									"FTP_USER") + "\n" +
									"FTP_PASSWORD" + "=" + "<not disclosed>" + "\n" +
									"FTP_ROOT" + "=" + vrsFilePollerLocalConfig.getLocalProperty(tenantCode,
											"FTP_ROOT") + "\n" +
											"INBOX_FOLDER" + "=" + vrsFilePollerLocalConfig.getLocalProperty(tenantCode, 
													"INBOX_FOLDER") + "\n" +
													"TARGET_UNC" + "=" + vrsFilePollerLocalConfig.getLocalProperty(tenantCode,
															"TARGET_UNC") + "\n" +
															"CUSTOM_FILE_PROCESSORS" + "=" + vrsFilePollerLocalConfig.getLocalProperty(tenantCode,
																	"CUSTOM_FILE_PROCESSORS") + "\n" +
																	"USERLIB_FOLDER" + "=" + vrsFilePollerLocalConfig.getLocalProperty(tenantCode,
																			"USERLIB_FOLDER"));
		}

		//Creating FTPHelper only if proper FTP protocol (not SFTP) is used.
		if(!_ftpUseSFTP) {
			// Exactly one of _ftpHelper and _oldFileList is created. run relies on this, and its
			// finally block uses the null check on _ftpHelper to tell FTP mode from SFTP mode.
			_ftpHelper = new FTPHelper();
		} else {
			// This map outlives single cycles: it is passed to SFTPHelper on every run for every
			// tenancy, so its contents carry over between polls.
			_oldFileList = new HashMap<String, HashMap<String, String>>();
		}

		logManager.debug("Exiting initialise()");        
	}

	/**
	 * Instantiates a Timer object to periodically call the poller at the range
	 * specified in the sleepTimeMilli member variable.
	 */
	private void startPolling() 
	{
		logManager.debug("Entering startPolling()"); 

		try 
		{
			logManager.info("Starting poller every " + _sleepTimeMilli + " milliseconds");
			// schedule with a period is fixed-delay: each run is timed from when the previous one
			// actually started, and a run longer than the period delays the next. Runs never
			// overlap because the Timer has a single thread. A zero or negative period makes
			// schedule throw IllegalArgumentException, which the catch below logs before exiting.
			timer = new java.util.Timer();
			//Starting polling immediately

			timer.schedule(poller, new java.util.Date(),  _sleepTimeMilli);
		}
		catch (Exception e) 
		{
			// Scheduling failures are logged and end the process with exit code 1, as main does
			// for other fatal errors, so no idle timer thread keeps it alive.
			logManager.error(e);
			System.exit(1);
		}

		logManager.debug("Exiting startPolling()");     
	}

	/**
	 * Main run method. Gets called by timer.
	 * Behaviour, for each tenancy:
	 * 1. Connect to the FTP (or SFTP) server
	 * 2. Download files from FTP folders into the inbox
	 * 3. Copy inbox files into a temp folder
	 * 4. Run the custom file processors, if any, on the temp files
	 * 5. Move the resulting files to the target UNC folder, or to the failed folder on error
	 */
	@Override
	public void run() 
	{
		logManager.debug("Entering run()");

		//For each client's FTP server
		logManager.info("Poller cycle started.  Connecting to FTP Server");

		// Each tenancy is handled inside its own try, so a failure or a continue affects only that
		// tenancy and the cycle moves on to the next.
		for (String tenantCode : _tenancies){

			try
			{
				String ftpUser = vrsFilePollerLocalConfig.getLocalProperty(tenantCode, "FTP_USER");
				String ftpPassword = vrsFilePollerLocalConfig.getLocalProperty(tenantCode, "FTP_PASSWORD");
				String inboxFolder = vrsFilePollerLocalConfig.getLocalProperty(tenantCode, "INBOX_FOLDER");
				String ftpRoot = vrsFilePollerLocalConfig.getLocalProperty(tenantCode, "FTP_ROOT"); 
				String customFileProcessorsString;
				// The processor names are split on commas without trimming; an empty setting
				// leaves the list empty, which selects the direct-move branch below.
				customFileProcessorsString = vrsFilePollerLocalConfig.getLocalProperty(tenantCode, "CUSTOM_FILE_PROCESSORS");
				customFileProcessorsString = customFileProcessorsString.trim();
				List<String> customFileProcessors = new ArrayList<String>();
				if(customFileProcessorsString != null && customFileProcessorsString.length() > 0){
					customFileProcessors = Arrays.asList(customFileProcessorsString.split("\\,"));
				}

				logManager.info("Tenant[" + tenantCode + "] Connecting to FTP Server");

				//Connecting to FTP
				if(!_ftpUseSFTP){
					// In FTP mode the shared helper connects, downloads into the local inbox and
					// disconnects once per tenant, using the tenant's own credentials and remote
					// root.
					_ftpHelper.connect(_ftpServer, _ftpPort, ftpUser, ftpPassword, _ftpUseActive);

					// Downloading complete files from the FTP folder.
					// For each file in the FTP folder then we download the file.
					// Does not support folders within folders
					_ftpHelper.downloadCompleteFiles(tenantCode, ftpRoot, inboxFolder, null);

					_ftpHelper.disconnect();

				}else{
					// In SFTP mode the static helper opens its own connection each time and
					// receives the shared _oldFileList together with the tenant's credentials,
					// remote root and inbox.
					SFTPHelper.downloadCompleteFiles(_oldFileList, _ftpServer, _ftpPort, ftpUser, ftpPassword, 
							ftpRoot,  	tenantCode, inboxFolder, null);
				}

				//For each file in folder
				File inbox = new File(inboxFolder);                

				// A missing inbox skips the tenancy after the download step has already run.
				if(!inbox.exists()){
					//if we can not get our inbox folder then there is an issue
					//we can not continue with processing
					logManager.warn("Tenant[" + tenantCode + "] inbox folder[" + inboxFolder + "] doesn't exist. Skipping processing for this tenancy");
					continue;
				}

				// Only regular files are taken, so the _temp and _failed subfolders created below
				// are never treated as input.
				File[] filesInInbox = inbox.listFiles(new FileFilter() {
					@Override
					public boolean accept(File file) {
						return file.isFile();
					}
				});

				logManager.info("Tenant[" + tenantCode + "] Scanning Inbox. " + filesInInbox.length + " files found.");

				//we will copy the files to the temp first and then actually process them. All from the temp.
				String tempFolder = inboxFolder + "/" + "_temp/";
				FileHelper.createDir(tempFolder);

				File temp = new File(tempFolder);                

				String failedFolder = inboxFolder + "/" + "_failed/";
				FileHelper.createDir(failedFolder);

				File failed = new File(failedFolder);

				//Clearing Folders temp folder
				try {
					// If the temp folder cannot be cleared, the tenancy is skipped before any copy
					// happens, so the inbox files stay in place for the next cycle.
					FileHelper.delete(temp, false);
				} catch (VermilionFatalException e) {
					//log the issue and continue with the next tenancy
					logManager.warn("Tenant[" + tenantCode + "] Unable to clean a temp folder. Skipping processing for this tenancy");
					continue;
				}

				//Copying from inbox folder to temp
				boolean copySuccessful = FileHelper.copyFiles(inboxFolder, tempFolder);

				// On a copy failure the inbox is left untouched and the tenancy is retried on the
				// next cycle.
				if (!copySuccessful) {
					logManager.info("Tenant[" + tenantCode + "] Unable to copy files from inbox to temp folder. Skipping processing for this tenancy");
					continue; //go to the next tenancy
				}

				//getting the files from the temp folder
				File[] filesInTemp = temp.listFiles(new FileFilter() {
					@Override
					public boolean accept(File file) {
						return file.isFile();
					}
				});

				//For each file in temp folder
				for(int i = 0; i < filesInTemp.length; i++){
					// Each temp file runs through the whole processor chain before the next file
					// is started.
					if(customFileProcessors.size() > 0){
						//file processors defined in poller's property file
						boolean isAllCustomProcessingSuccess = false;
						List<String> outputFileNameList = new ArrayList<String>();
						List<String> curentProcessorFileNameToProcessList = new ArrayList<String>();
						for(String customFileProcessor : customFileProcessors){

							// The first processor receives only the original file name. Each later
							// processor receives the names produced by the one before it, and
							// outputFileNameList is cleared to collect the new outputs. Example:
							// for processors A,B and file x.csv, if A outputs [y1,y2], then B
							// processes y1 and y2.
							if(curentProcessorFileNameToProcessList.size() == 0){
								curentProcessorFileNameToProcessList.add(filesInTemp[i].getName());
							}else{
								curentProcessorFileNameToProcessList = new ArrayList<String>(outputFileNameList);
								Collections.copy(curentProcessorFileNameToProcessList, outputFileNameList);
								outputFileNameList.clear();
							}
							// The chain's success flag is whatever the last processor returns; a
							// processor handed an empty list returns false.
							isAllCustomProcessingSuccess = processFiles(tempFolder, tenantCode, 
									customFileProcessor, curentProcessorFileNameToProcessList, outputFileNameList);
						}//all file processors defined in poller's property file

						//processing for a single file is finished,
						//we have to determine if we can process next file or not
						if(isAllCustomProcessingSuccess){
							try{
								//processing success
								//copy the file to the target directory and from here we process them by VRS grid listener.
								//file names are passed between processor runs in the temp folder.
								for(String fileName : outputFileNameList){
									// Output files are moved from temp to TARGET_UNC one by one;
									// any exception sends the original inbox file to _failed
									// instead.
									moveFileToTarget(tenantCode, fileName, tempFolder, vrsFilePollerLocalConfig.getLocalProperty(tenantCode, "TARGET_UNC"));
								}
							}catch(Exception e){
								//move file to failed
								//send the email
								moveFileToFailedAndSendNotification(tenantCode, filesInTemp[i].getName(), inboxFolder);
							}
							//remove from input folder, 
							//we do not need input file anymore at this stage, the output file should be there now 
							FileHelper.deleteFile(inboxFolder, filesInTemp[i].getName());
						}else{
							//move file to failed
							//send the email
							moveFileToFailedAndSendNotification(tenantCode, filesInTemp[i].getName(), inboxFolder);
						}

					}else{
						//no file processors defined in poller's property file
						try{
							// With no processors configured, the temp copy itself is moved to the
							// target under its original name.
							moveFileToTarget(tenantCode, filesInTemp[i].getName(), 
									tempFolder, vrsFilePollerLocalConfig.getLocalProperty(tenantCode, "TARGET_UNC"));
						}
						catch(VermilionNonFatalException vnfe){
							//move file to failed
							//send the email
							moveFileToFailedAndSendNotification(tenantCode, filesInTemp[i].getName(), inboxFolder);
						}
						//remove from input folder
						FileHelper.deleteFile(inboxFolder, filesInTemp[i].getName());
					}
				}

			}
			catch(Exception e)
			{
				// Catching everything here matters: an exception escaping a TimerTask's run would
				// end the Timer thread and stop all future polling.
				logManager.error("Tenant[" + tenantCode + "] Exception occurred:" + e.getMessage(), e);
			}finally{
				//Finally disconnecting from the FTP server.
				if(_ftpHelper != null){
					// Runs on every path in FTP mode, including a continue or an exception thrown
					// after connect, so no tenancy leaves the shared connection open.
					_ftpHelper.disconnect();
				}
			}
		}//all FTP server per tenancy

		logManager.debug("Exiting run()");      
	}

	/**
	 * Loads a processing class and executes processFile method from it.
	 * 
	 * @param inFolder folder containing the files to process
	 * @param tenantCode tenancy the files belong to
	 * @param customFileProcessor name of the custom file processor to load
	 * @param currentProcessorFileNameToProcessList names of the files to process
	 * @param outputFileNameList receives the names of the produced files
	 * @return true if processing of the last handled file succeeded
	 */
	private boolean processFiles(String inFolder, String tenantCode, 
			String customFileProcessor, List<String> currentProcessorFileNameToProcessList,
			List<String> outputFileNameList){
		//file processing with the custom file processor
		boolean isAllCustomProcessingSuccess = false;
		//output result for current custom file processor
		ICustomFileProcessor cProcessor = null;
		// Stays null if loading succeeds but processFile returns null; the null check below then
		// treats that as a failure.
		CustomFileProcessorResult customFileProcessorResult = null;
		//inner boolean for loading the custom file processor class
		boolean loadedSuccess = false;
		// Each name in the list is handled in turn; the first failure deletes that input and
		// breaks, so later names in the list are not processed.
		for(String nextFileNameToProcess : currentProcessorFileNameToProcessList){
			// The processor class is loaded again for every file name, using the tenant's
			// USERLIB_FOLDER.
			try{
				//loading a process using the name defined in poller's property file
				cProcessor = 
						CustomProcessorHelper.loadCustomProcessor(tenantCode, customFileProcessor,
								vrsFilePollerLocalConfig.getLocalProperty(tenantCode, "USERLIB_FOLDER")); 
				loadedSuccess = true;
			} catch (VermilionNonFatalException e) {
				// A load failure is turned into a result object carrying the message and
				// exception, so it passes through the same result checks as a processing failure.
				customFileProcessorResult = new CustomFileProcessorResult(
					"Error when loading a custom file processor", e);

				isAllCustomProcessingSuccess = false;

			}

			if(loadedSuccess){
				try{
					//calling processing logic
					customFileProcessorResult = 
							cProcessor.processFile(tenantCode, inFolder, nextFileNameToProcess,
									vrsFilePollerLocalConfig.getCustomPropBag(tenantCode));
				}catch(Exception e){
					// Anything thrown by the custom processor is wrapped the same way, so a faulty
					// processor cannot break the tenant loop in run.
					customFileProcessorResult = new CustomFileProcessorResult(
						"Unhandled exception in a custom file processor", e);

					isAllCustomProcessingSuccess = false;
				}
			}

			// A null result counts as failure: the input is deleted from the working folder and
			// the loop stops.
			if(customFileProcessorResult == null){
				logManager.error("Error in a custom file processor: Valid result object expected");
				isAllCustomProcessingSuccess = false;
				FileHelper.deleteFile(inFolder, nextFileNameToProcess);
				break;
			}

			//Result objects seems to be valid
			if(!customFileProcessorResult.isSuccess()){
				//processing failed 
				isAllCustomProcessingSuccess = false;
				logManager.error("Error in a custom file processor["+customFileProcessor + "]. Error message: " + customFileProcessorResult.getErrorMessage());
				FileHelper.deleteFile(inFolder, nextFileNameToProcess);
				break;
			}else{
				//Processing completed successfully.
				isAllCustomProcessingSuccess = true;
				//setting the output file names
				if(customFileProcessorResult.isInputEqualsOutput()){
					logManager.info("Custom file processing finished successfully, processor[" + 
							customFileProcessor + "], input file = output file [" + 
							nextFileNameToProcess +  "]");
					//file name wasn't changed and we do not need to remove/delete the file
					//adding the same name to the list of output files
					outputFileNameList.add(nextFileNameToProcess);
				}else{
					// A processor that reports a changed output must list its output names; a null
					// or empty list is treated as failure.
					if(customFileProcessorResult.getOutputFileNames() == null ||
							customFileProcessorResult.getOutputFileNames().size() == 0){
						logManager.error("Error in a custom file processor: output file names are not specified");
						isAllCustomProcessingSuccess = false;
						FileHelper.deleteFile(inFolder, nextFileNameToProcess);
						break;
					}
					//output from the processor is different from the input
					//file name was changed, we need to remove/delete previous and add the new one.
					logManager.info("Custom file processing finished successfully, processor[" + 
							customFileProcessor + "], input file [" + 
							nextFileNameToProcess + "]," +
							"output file/files [" + 
							customFileProcessorResult.getOutputFileNames() + "]"
							);
					//processing success and we need to remove/delete input file as we are going to have different
					//processing output
					FileHelper.deleteFile(inFolder, nextFileNameToProcess);
					// The input file has just been deleted and is replaced in the output list by
					// every name the processor reported, so one input can fan out to several
					// files.
					outputFileNameList.addAll(customFileProcessorResult.getOutputFileNames());
				}
			}
		}
		// Reflects the last name handled: true only if the loop reached its end with the final
		// name succeeding. An empty input list returns false.
		return isAllCustomProcessingSuccess;
	}

	/**
	 * Moves the specified file to the target.
	 * 
	 * @param fileToMove The name of the file to be moved.
	 * @param targetUNC The target folder for the file to be moved.
	 * @throws VermilionFatalException
	 * @throws VermilionNonFatalException
	 */
	private void moveFileToTarget(String tenantCode, String fileToMove, String inFolder, String targetUNC) throws VermilionFatalException, VermilionNonFatalException
	{
		// Throws VermilionNonFatalException on every failure path, because each internal
		// VermilionFatalException is caught by the surrounding catch blocks and rethrown as
		// non-fatal.
		logManager.info("Entering MoveFileToTarget(" + fileToMove + ")");

		//deleting existing file in case one exists, duplication will cause processing issues
		//will be deleting only if desired
		File targetFile = new File(targetUNC, fileToMove);
		// An existing file with the same name at the target is either deleted or renamed aside
		// before the move, according to OVERWRITE_TARGET_FILE.
		if (targetFile.exists())
		{
			try
			{
				//checking if existing file should be overwritten 
				String overWriteTargetFile = vrsFilePollerLocalConfig.getLocalProperty(tenantCode, "OVERWRITE_TARGET_FILE").trim();
				if( "1".equals(overWriteTargetFile)){
					logManager.info("File already at target. Deleting from target first:" + fileToMove);
					targetFile.delete();
				}else{
					//renaming existing target file to prevent overwrite
					java.util.Date dateNow = new Date();
					// The prefix is the current time in whole seconds, e.g. a getTime() of 5123 ms
					// gives "5_x.csv". Two collisions for one name within the same second would
					// produce the same new name.
					long timestamp = dateNow.getTime();
					timestamp = timestamp / 1000;
					String newFile = String.valueOf(timestamp) + "_" + fileToMove;
					logManager.info("File already at target. Renaming existing target file :" + fileToMove + " to : " + newFile);
					boolean success = false;
					try{
						success = targetFile.renameTo(new File(targetUNC, newFile));
					}catch(Exception e){
						success = false;
						logManager.error("Unhandled Exception ocurred while renaming target file  " + targetUNC +
								fileToMove + ". Detailed message: " + e.getMessage());
					}
					if(!success){
						String errorMsg = "Unhandled Error ocurred while renaming target file : " + targetUNC +
								fileToMove;
						logManager.error(errorMsg);
						// The catch below converts this into a VermilionNonFatalException with the
						// share-permission message.
						throw new VermilionFatalException(errorMsg, 0);
					}
				}

			}
			catch (Exception e)
			{
				logManager.error("Exception ocurred deleting duplicate file from " + targetUNC + fileToMove + ". Check share permissions.  Maybe file is in use - wait for next cycle.");
				throw new VermilionNonFatalException("Exception ocurred deleting duplicate file from " + targetUNC + fileToMove + ". Check share permissions.  Maybe file is in use - wait for next cycle.", 0);
			}	
		}

		//Moving file temp folder to target
		File file = new File(inFolder + fileToMove);
		File dir = new File(targetUNC);

		try
		{
			logManager.info("Moving file [" + fileToMove + "] from temp folder to target[" + targetUNC + "]");
			// renameTo reports failure through its return value instead of throwing, for example
			// when the target is on another volume; that case is thrown here and converted to
			// non-fatal below.
			boolean success = file.renameTo(new File(dir, fileToMove));

			if (!success) 
			{
				logManager.error("Exception ocurred moving file to " + targetUNC + fileToMove + ". Check share permissions.");
				throw new VermilionFatalException("Exception ocurred deleting duplicate file from " + targetUNC + fileToMove + ". Check share permissions.", 0);
			}            
		}
		catch (Exception e)
		{
			logManager.error("Unhandled Exception ocurred moving file to " + targetUNC + fileToMove +
					". Check share permissions." +	"Detailed message: " + e.getMessage());
			throw new VermilionNonFatalException("Exception ocurred deleting duplicate file from " + 
					targetUNC + fileToMove + ". Check share permissions.", 0);	
		}

		logManager.debug("Exiting MoveFileToTarget()");
	}

	/**
	 * Moves the specified file to the failed and sends notification.
	 * 
	 * @param fileToMove The name of the file to be moved.
	 */
	private void moveFileToFailedAndSendNotification(String tenantCode, String fileToMove, String inFolder) 
	{
		// Never throws: mail and move problems are only logged, so run always goes on to its inbox
		// delete and the next file.
		logManager.debug("Entering MoveFileToFailed(" + fileToMove + ")");

		//sending email if it's needed
		String mailServer = vrsFilePollerLocalConfig.getLocalProperty(tenantCode, "EMAIL_HOST");
		String recipient = vrsFilePollerLocalConfig.getLocalProperty(tenantCode, "EMAIL_TO");
		String fromAddress = vrsFilePollerLocalConfig.getLocalProperty(tenantCode, "EMAIL_FROM");
		java.util.Date dateNow = new Date();

		// One 14-digit yyyyMMddHHmmss stamp is used both in the email and as the prefix of the
		// name in _failed.
		SimpleDateFormat dateformatYYYYMMDDHHMMSS = new SimpleDateFormat("yyyyMMddHHmmss");
		StringBuilder nowYYYYMMDDHHMMSS = new StringBuilder( dateformatYYYYMMDDHHMMSS.format( dateNow ) );
		// Mail is sent only when host, recipient and sender are all non-empty; initialise stores
		// empty strings for missing settings, so none of them is null here.
		if(mailServer.length() > 0 && recipient.length() > 0 && fromAddress.length() > 0){
			//everything is defined
			String errorText = "VRSFilePoller, tenancy[" + tenantCode + "]: Failed to process file[" + 
					inFolder + fileToMove +"]";
			errorText += "Please check the error log. Moving the file from a [" +
					inFolder + "] to [" + 
					inFolder + "/_failed] folder";

			EmailHelper.sendVRSPollerErrorEmail(mailServer, recipient, fromAddress, errorText, nowYYYYMMDDHHMMSS.toString());
		}
		// run passes the inbox folder, which already ends with a separator, so this resolves to
		// the _failed folder that run created, and the inbox original is what gets moved.
		String target = inFolder + "_failed/";
		File file = new File(inFolder + fileToMove);
		String newFile = nowYYYYMMDDHHMMSS.toString() +  "_" + fileToMove;
		File dir = new File(target);

		try
		{
			logManager.info("Moving file from temp folder to failed, file[" + fileToMove + "]");
			// The timestamp prefix keeps failures of the same file name in different seconds from
			// overwriting each other in _failed.
			boolean success = file.renameTo(new File(dir, newFile));
			if (!success) 
			{
				logManager.error("Exception ocurred moving file to [" + target + newFile + "].");
			}            
		}
		catch (Exception e)
		{
			logManager.error("Exception ocurred moving file to [" + target + newFile + "].");
		}

		logManager.debug("Exiting MoveFileToFailed()");
	}	
}
