/*
 * Runs a one-shot configuration upgrade entirely from its constructor. It checks the two input
 * paths, loads a Config, unzips the new layout, copies the configured directories and files, and
 * merges properties files through PropertiesMerger. It then compares the old tree with the new one
 * and logs a warning for anything unmatched. The Config object is the shared source of every path
 * and list. The directory check must run before the file check, because it fills
 * directoriesNotFound, which the file check reads; the completed marker is written only if every
 * earlier step returns without throwing.
 */
package com.tordanor.vrs.util.upgrade;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The main driver class.  It handles the upgrade process
 *  - unzipping the new config zip file
 *  - copying files as per configuration
 *  - copying directories as per configuration
 *  - merging properties files
 *  - perform post migration check for un-migrated files and directories
 *  - printing of final instructions
 */
public class ConfigUpgrader {
	/**
	 * Set once by the constructor before any other step; every later method reads its paths and
	 * lists from it.
	 */
	private Config config;
	private boolean verbose = false;
	/**
	 * Filled by buildOldConfigFileList. The LinkedHashSet drops duplicates and keeps listing
	 * order, so warnings later print in that order.
	 */
	Set<String> oldConfigFileList = new LinkedHashSet<String>();
	/**
	 * Filled only after the properties merge, so merged files count as present;
	 * findSourceFilesNotMigrated looks old paths up here.
	 */
	Set<String> newConfigFileList = new LinkedHashSet<String>();
	/**
	 * Appended to by checkDirectories and never cleared. findSourceFilesNotMigrated skips any old
	 * file whose first path part matches one of these, because a warning has already been printed
	 * for that directory.
	 */
	List<FileTreeNode> directoriesNotFound = new ArrayList<FileTreeNode>();
	
	/**
	 * Throws before touching the file system if either path is missing or is a directory; for
	 * example, passing a folder as the zip aborts with "is a directory".
	 */
	public ConfigUpgrader(String configFileName, String zipFileName, boolean verbose) throws Exception {
		//Check that the config file name specified is reasonable
		File configFile = new File(configFileName);
		if (!configFile.exists()) {
			throw new Exception("Config file: [" + configFileName + "] doesn't exist. Aborting.");
		} else if (configFile.isDirectory()) {
			throw new Exception("Config file: [" + configFileName + "] is a directory. Aborting.");
		}

		//Check that the zip file name specified is reasonable
		File zipFile = new File(zipFileName);
		if (!zipFile.exists()) {
			throw new Exception("Zip file: [" + zipFileName + "] doesn't exist. Aborting.");
		} else if (zipFile.isDirectory()) {
			throw new Exception("Zip file: [" + zipFileName + "] is a directory. Aborting.");
		}
			
		
		this.setVerbose(verbose);
		// Logger's verbosity is static, so it is set before Config is parsed and before any step
		// writes to the log.
		Logger.setVerbose(verbose);
		
		//Read and parse the configuration
		this.setConfiguration(new Config(configFile));
		
		//Unzip the new config - creates a dir called new_config (really "NEW_CONFIG_DIRECTORY/GENERAL_CONFIG_SECTION/.value") in the OLD_CONFIG_DIRECTORY
		this.unzipDirectoryStructureIntoNewConfigDirectory(zipFileName);
		
		//Find all the files in the old and new config directories so that the post migration we can check whether every file migrated.  
		//If not, write a warning suggesting manual migration. -- do this first so a list of files in the old config are available for copyDirectories()
		this.buildOldConfigFileList();

		//Copy specified directories from old config to new config
		this.copyDirectories();
		
		//Copy specified files from old config to new config
		this.copyFiles();
		
		//If the old config properties file has anything in it, move to the new config properties files, prompting for clarification where necessary
		this.mergePropertiesFiles();
		
		//Find all the files in the new config directory (must be done after the properties files have been merged)
		this.buildNewConfigFileList();
		
		//Find anything in old config not migrated (old / new), excluding the MASTER config, but report anything in old / new / MASTER
		this.findSourceDirectoriesNotMigrated();
		
		//Find any other files in the old config directory that haven't been migrated
		this.findSourceFilesNotMigrated();
		
		//Display the user messages
		this.displayMessages();
		
		//Create the marker file
		this.getConfiguration().setCompletedMarkerFile();
	}

	//Find all the files in the old config directory
	public void buildOldConfigFileList() throws IOException {
		Logger.logDebug("In buildOldConfigFileList()");

		// Prefers the location the old directory was moved to; a null or empty value falls back to
		// the configured old directory.
		String oldConfigLocation = this.getConfiguration().getOldConfigDirectoryMovedLocation();
		if (oldConfigLocation == null || oldConfigLocation.length() == 0) {
			oldConfigLocation = this.getConfiguration().getOldConfigDirectory();
		}
		
		// Replaces the set rather than adding to it, so a second call discards earlier entries.
		oldConfigFileList = Utilities.getFileAndDirectoryList(oldConfigLocation, true);
	}

	//Find all the files in the new config directory
	public void buildNewConfigFileList() throws IOException {
		Logger.logDebug("In buildNewConfigFileList()");
	
		String newConfigFileLocation = this.getConfiguration().getNewConfigDirectory();
		// Also runs before findSourceDirectoriesNotMigrated may rename the default master folder,
		// so any master entries here still carry the default MASTER name.
		newConfigFileList = Utilities.getFileAndDirectoryList(newConfigFileLocation, true);
	}
	
	/* Go through the old config files and remove all the occurances which are also in the new config 
	*  OR where the files are within a directory which has not been migrated (so a warning has been given elsewhere (eg abn_rollover_logs / abn_rollover_sent))
	*  and see what is left to see if anything has been missed
	*/
	public void findSourceFilesNotMigrated() {
		Logger.logDebug("In findSourceFilesNotMigrated()");
		
		String masterDirectory = (String) config.getGeneralConfig().get(Constants.MASTER_DIRECTORY);
		
		Set<String> filesNotFound = new LinkedHashSet<String>();
		
		// Each old path is either dropped because it sits under an unmatched directory, or tried
		// against the new list in several forms before it is reported.
		for (String path : oldConfigFileList) {
			boolean foundInNotFoundDirectories = false;

			// Only first path components are compared. Example: unmatched directory /cfg/logs with
			// old config prefix /cfg becomes "logs", and an old path logs/2/a.xml with the same
			// first part is skipped without a warning.
			for (FileTreeNode notFound : directoriesNotFound) {
				//eg /tmp/config/MyVRS/data/connectors/eCLAIMS/abn_rollover_logs 
				String notFoundPath = notFound.getFile().getPath(); 
				
				//change to unix style paths for platform independence
				notFoundPath = notFoundPath.replaceAll("\\\\", "/");
				
				//remove /tmp/config/MyVRS/data/connectors/eCLAIMS
				String oldConfigPrefix = this.getConfiguration().getOldConfigDirectory();
				String notFoundSubpath = Utilities.removePrefixFromString(notFoundPath, oldConfigPrefix);
				
				//get rid of leading slashes
				notFoundSubpath = Utilities.removeLeadingSlashes(notFoundSubpath);
				
				//get abn_rollover_logs
				String notFoundFirstPart = Utilities.getFirstPartOfFilePath(notFoundSubpath);
				
				//path = eCLAIMS/abn_rollover_logs/docs/123456/blah/blah/22_123456.xml
				String pathFristPart = Utilities.getFirstPartOfFilePath(path);
				
				// Any one matching directory is enough, so the loop stops at the first hit.
				if (notFoundFirstPart.equals(pathFristPart)) {
					//throw out this entry - a warning has been issued for it
					foundInNotFoundDirectories = true;
					break;
				}
			}
			
			if (!foundInNotFoundDirectories) {
				// Lookup order is the exact relative path, then MASTER/path, then
				// MASTER/config/path, then the bare file name; the first hit counts as migrated.
				if (!newConfigFileList.contains(path)) {
					//no matches in newConfigFileList
					
					//try pre-pending "MASTER" (in case the file is in the MASTER directory)
					String masterPath = Utilities.concatenateFilePathComponents("MASTER", path, true);
					if (!newConfigFileList.contains(masterPath)) {
						//still no matches in newConfigFileList
						//try pre-pending "MASTER/config" (in case the file is in the MASTER directory)
						String masterConfigPath = Utilities.concatenateFilePathComponents("MASTER", "config", path, true);
						if (!newConfigFileList.contains(masterConfigPath)) {
							//still no matches in newConfigFileList
							
							//just check the filename to make allowances for postfix on VRSGlobal.properties (eg VRSGlobal_for_Franchises.properties)
							File pathFile = new File(path);
							// The bare-name test succeeds only when the new list holds an entry
							// equal to that name alone.
							String fileName = pathFile.getName();
							if (!newConfigFileList.contains(fileName)) {
								//still no matches in newConfigFileList
								
								//check that it's not on the list of files to ignore at this point (eg intsql.log)
								if (!config.getFilesToIgnoreInNewConfig().contains(fileName)) {
									//didn't find it and not on the to ignore list so add it to the list of files to warn about
									filesNotFound.add(path);
								}
							}
						}
					}
				}
			}
		}
		
		// Nothing is logged when every file was matched.
		if (filesNotFound.size() > 0) {
			Logger.logInfo("");
			Logger.logWarn("  **Warning**: Didn't find a matching file in the new config directory for: ");
			for (String file : filesNotFound) {
				Logger.logWarn("   - [" + file + "]");
			}
		}
	}
	
	//Copy specified directories from old config to new config
	public void copyDirectories() throws Exception {
		Logger.logDebug("In copyDirectories()");
		
		Logger.logInfo("");
		Logger.logInfo("-------------------------------------------------------------");
		Logger.logInfo("Copying Directories");
		Logger.logInfo("-------------------------------------------------------------");
		
		// Pairs come from Config already checked by FileNamePair. There is no existence check
		// here, unlike copyFiles, so an exception from copyDir propagates out of the constructor
		// and the completed marker is not written.
		Set<FileNamePair> directories = config.getDirectoriesToCopy();
		for (FileNamePair dirPair : directories) {
			Logger.logInfo("Copying: [" + dirPair.getFrom() + "] ---> [" + dirPair.getTo() + "]");
		
			File from = new File(dirPair.getFrom());
			File to = new File(dirPair.getTo());
			Utilities.copyDir(from, to);
		}
	}
	
	//Move specified directories from old config to new config
	public void moveDirectories() throws Exception {
		Logger.logDebug("In moveDirectories()");
		
		Logger.logInfo("");
		Logger.logInfo("-------------------------------------------------------------");
		Logger.logInfo("Moving Directories ");
		Logger.logInfo("-------------------------------------------------------------");
		
		// Same flow as copyDirectories but through Utilities.moveDir, again with no check that the
		// source exists.
		Set<FileNamePair> directories = config.getDirectoriesToMove();
		for (FileNamePair dirPair : directories) {
			Logger.logInfo("Moving: [" + dirPair.getFrom() + "] ---> [" + dirPair.getTo() + "]");
		
			File from = new File(dirPair.getFrom());
			File to = new File(dirPair.getTo());
			Utilities.moveDir(from, to);
		}
	}

	//Copy specified files from old config to new config
	public void copyFiles() throws Exception {
		Logger.logDebug("In copyFiles()");
		
		Logger.logInfo("");
		Logger.logInfo("-------------------------------------------------------------");
		Logger.logInfo("Copying Files ");
		Logger.logInfo("-------------------------------------------------------------");
		
		Set<FileNamePair> files = config.getFilesToCopy();
		for (FileNamePair filePair : files) {
			// A missing source is skipped rather than fatal, and the warning is silenced for pairs
			// flagged noWarn.
			if (!Utilities.fileDoesExist(filePair.getFrom())) {
				if (!filePair.isNoWarn()) {
					Logger.logWarn("  **Warning**: Cannot find file: [" + filePair.getFrom() + "]. Skipping");
				}
			} else {				
				Logger.logInfo("Copying: [" + filePair.getFrom() + "] ---> [" + filePair.getTo() + "]");
			
				File from = new File(filePair.getFrom());
				File to = new File(filePair.getTo());
				Utilities.copyFile(from, to);
			}
		}
	}
	
	//Move specified files from old config to new config
	public void moveFiles() throws Exception {
		Logger.logDebug("In moveFiles()");
		
		Logger.logInfo("");
		Logger.logInfo("-------------------------------------------------------------");
		Logger.logInfo("Moving Files ");
		Logger.logInfo("-------------------------------------------------------------");
		
		// Unlike copyFiles, there is no existence check, so a missing source is left to
		// Utilities.moveFile.
		Set<FileNamePair> files = config.getFilesToMove();
		for (FileNamePair filePair : files) {
			Logger.logInfo("Moving: [" + filePair.getFrom() + "] ---> [" + filePair.getTo() + "]");
		
			File from = new File(filePair.getFrom());
			File to = new File(filePair.getTo());
			Utilities.moveFile(from, to);
		}
	}

	//Creates a dir called new_config (really "NEW_CONFIG_DIRECTORY/GENERAL_CONFIG_SECTION/.value") in the OLD_CONFIG_DIRECTORY
	public void unzipDirectoryStructureIntoNewConfigDirectory(String zipFilePath) throws Exception {
		Logger.logDebug("In unzipDirectoryStructureIntoNewConfigDirectory()");
		
		Logger.logInfo("");
		Logger.logInfo("-------------------------------------------------------------");
		Logger.logInfo("Unzipping new config directory ");
		Logger.logInfo("-------------------------------------------------------------");
		
		// The target folder comes from the general config map under
		// DIRECTORY_TO_EXPAND_ZIP_FILE_TO, and the cast requires that entry to be a String. The
		// constructor has already confirmed that the zip path exists.
		String rootDirectroy = (String) this.config.getGeneralConfig().get(Constants.DIRECTORY_TO_EXPAND_ZIP_FILE_TO);

		//Unzip the new config - creates a dir called new_config (really "NEW_CONFIG_DIRECTORY/GENERAL_CONFIG_SECTION/.value") in the OLD_CONFIG_DIRECTORY
		Utilities.unzipFileToDirectory(zipFilePath, rootDirectroy);
	}
	
	//If the old config properties file has anything in it, move to the new config properties files, prompting for clarification where necessary
	public void mergePropertiesFiles() throws Exception {
		Logger.logDebug("In mergePropertiesFiles()");

		Logger.logInfo("");
		Logger.logInfo("-------------------------------------------------------------");
		Logger.logInfo("Merging the properties files ");
		Logger.logInfo("-------------------------------------------------------------");
		
		// The merger receives the same Config, so it works from the sections parsed at start-up.
		PropertiesMerger merger = new PropertiesMerger(config);
		merger.merge();
	}
	
	/* Go through the new config directory and remove all the occurances which are also in the old config 
	*  and see what is left to see if anything has been missed
	*/	
	public void findSourceDirectoriesNotMigrated() throws Exception {
		Logger.logDebug("In findSourceDirectoriesNotMigrated()");

		Logger.logInfo("");
		Logger.logInfo("-------------------------------------------------------------");
		Logger.logInfo("Finding source files and directories not migrated ");
		Logger.logInfo("-------------------------------------------------------------");

		// Both trees are listed before the master rename below, so newConfigDirs still shows the
		// default master folder name.
		File oldConfigDir = new File(config.getOldConfigDirectory());
		FileTreeNode oldConfigDirs = Utilities.listDirsBeneathDir(oldConfigDir);
		
		File newConfigDir = new File(config.getNewConfigDirectory());
		FileTreeNode newConfigDirs = Utilities.listDirsBeneathDir(newConfigDir);

		String defaultMasterDir = Utilities.concatenateFilePathComponents(config.getNewConfigDirectory(), Constants.MASTER_DIRECTORY_DEFAULT);
		String masterDir = config.getNewMasterConfigDirectory();
		
		// When the configured master differs from newConfig/MASTER, the unzipped default folder is
		// renamed; for example, with new dir /n and master /n/Shared, /n/MASTER becomes /n/Shared.
		// A failed rename is only logged, and the next step still lists the configured path.
		if (defaultMasterDir != null && masterDir != null) {
			if (!masterDir.equals(defaultMasterDir)) {
				File defaultDir = new File(defaultMasterDir);
				File dir = new File(masterDir);
				Logger.logDebug("Renaming master config directory from [" + defaultDir + "] to [" + dir + "].");
				boolean success = defaultDir.renameTo(dir);
				if (!success) {
					Logger.logError("Failed to rename master config directory from [" + defaultDir + "] to [" + dir + "].");
				}
			}
		}
		
		// Listed after the rename, so it reflects the configured master location.
		File masterConfigDir = new File(config.getNewMasterConfigDirectory());
		FileTreeNode newMasterConfigDirs = Utilities.listDirsBeneathDir(masterConfigDir);
		
		checkDirectories(oldConfigDirs, newConfigDirs, newMasterConfigDirs);
	}
	
	/**
	 * Only direct children of the old root are tested, each first against the new tree and then
	 * against the master tree, with depth 0 and the shared directoriesNotFound list handed to the
	 * matcher. A child matched in either tree becomes a found pair; otherwise it is appended to
	 * the field.
	 */
	private void checkDirectories(FileTreeNode from, FileTreeNode to, FileTreeNode master) throws Exception {
		List<FileTreeNodePair> directoriesFound = new ArrayList<FileTreeNodePair>();
		
		for (FileTreeNode child : from.getChildren()) {
			boolean isFound = false;
			FileTreeNodePair pair = to.hasDirectChildWithSameNameAndContents(child, 0, directoriesNotFound);
			if (pair != null) {
				Logger.logDebug("  --> found. " + pair);
				isFound = true;
			} else {
				//try in the master config 
				pair = master.hasDirectChildWithSameNameAndContents(child, 0, directoriesNotFound);
				if (pair != null) {
					Logger.logDebug("  --> found in master. " + pair);
					isFound = true;
				} else {
					Logger.logDebug("  --> not found either place");
				}
			}
			
			if (isFound) {
				directoriesFound.add(pair);
			} else {
				directoriesNotFound.add(child);
			}
		}
		
		Logger.logInfo("");
		Logger.logInfo("Checking that all the files and directories in the old config directory have been migrated ...");
		Logger.logInfo("");
		Logger.logInfo("  Found directory matches in the new config directory for: ");
		for (FileTreeNodePair pair : directoriesFound) {
			Logger.logInfo("   - [" + pair.getFrom().getFile() + "]   is matched by   [" + pair.getTo().getFile() + "]");
		}

		// Reports the whole field rather than a local list, so every entry present in it at this
		// point is warned about.
		if (directoriesNotFound.size() > 0) {
			Logger.logInfo("");
			Logger.logWarn("  **Warning**: Didn't find a matching directory in the new config directory for the following directories. ");
			Logger.logWarn("               These directories may need to be manually migrated and appropriate changes made to the connectors in VRS.");
			for (FileTreeNode node : directoriesNotFound) {
				Logger.logWarn("   - [" + node.getFile() + "]");
			}
		}
	}

	public boolean isVerbose() {
		return verbose;
	}

	public void setVerbose(boolean verbose) {
		this.verbose = verbose;
	}

	public Config getConfiguration() {
		return config;
	}

	public void setConfiguration(Config configuration) {
		this.config = configuration;
	}
	
	public void displayMessages() {
		Logger.logDebug("In VRSConfigurationUpgradeLogger()");
		
		Logger.logInfo("");
		Logger.logInfo("-------------------------------------------------------------");
		Logger.logInfo("Final instructions");
		Logger.logInfo("-------------------------------------------------------------");
		Logger.logInfo("");
		
		Logger.logInfo("The old configuration directory has been renamed from:");
		Logger.logInfo("  [" + config.getUnmovedOldConfigDirectory() + "]");
		Logger.logInfo("to:");
		Logger.logInfo("  [" + config.getOldConfigDirectoryMovedLocation() + "]");
		Logger.logInfo("");
		Logger.logInfo("The new configuration directory has been created in:");
		Logger.logInfo("  [" + config.getUnmovedOldConfigDirectory() + "]");
		Logger.logInfo("");
		
		Logger.logInfo("To rerun this migration utility, please delete the new directory then rename the old ");
		Logger.logInfo("directory back to the original name, then rerun the same command.");
		Logger.logInfo("");
		
		Logger.logInfo("** Note any warnings above - there may be manual steps necessary to fix the issues. ** ");
		Logger.logInfo("");
		
		Logger.logInfo("Once happy with the new configuration structure, and are sure that all the files and ");
		Logger.logInfo("directories have been migrated, please backup and then delete the old configuration ");
		Logger.logInfo("directory.");
		Logger.logInfo("");
		
		Logger.logInfo("Finished");
	}
	
	public static void main(String[] args) throws Exception {
		boolean showSyntaxAndExit = false;
		boolean verbose = false;
		String configFile = "";
		String zipFile = "";
		
		// Two arguments are read as config then zip. Three arguments are read the same way only
		// when the first is --verbose in any case. Three arguments whose first is anything else
		// reach the last branch, which uses the first two and leaves the third unread. Any other
		// count prints usage and exits with status 1.
		if (args.length > 3) {
			showSyntaxAndExit = true;
		} else if (args.length < 2) {
			showSyntaxAndExit = true;
		} else if (args[0].equalsIgnoreCase("--verbose")) {
			verbose = true;
			if (args.length != 3) {
				showSyntaxAndExit = true;
			} else {
				configFile = args[1];
				zipFile = args[2];
			}
		} else {
			configFile = args[0];
			zipFile = args[1];
		} 
		
		if (showSyntaxAndExit) {
			System.out.println("Usage: java com.tordanor.vrs.util.upgrade.ConfigUpgrader [--verbose] upgradeConfigFile newConfigZipFile");
			System.out.println("   Eg: java com.tordanor.vrs.util.upgrade.ConfigUpgrader VRSUpgrade-2.10-to-2.11.cfg VRSConfig-2.11.zip");
			System.out.println("       java com.tordanor.vrs.util.upgrade.ConfigUpgrader --verbose VRSUpgrade-2.10-to-2.11.cfg VRSConfig-2.11.zip");
			System.exit(1);
		}
		
		// All work happens in the constructor; an exception from any step propagates out of main.
		new ConfigUpgrader(configFile, zipFile, verbose);
	}
}
