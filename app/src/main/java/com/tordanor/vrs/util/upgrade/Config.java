/*
 * Reads an upgrade configuration file made of bracketed sections into general settings, ordered
 * sets of from/to path pairs, properties-merge entries and files to ignore. The constructor
 * buffers lines into sections and passes each finished one to processConfigFileSection, which
 * dispatches on the header text. Processing General config changes the disk: it refuses to run if
 * a marker file from an earlier run exists, renames the old config directory aside, creates the
 * in-progress marker and derives the new directories. Path sections resolve relative paths from
 * generalConfig values, so General config must appear before them.
 */
package com.tordanor.vrs.util.upgrade;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Scanner;
import java.util.Set;

public class Config {

    /**
     * Section text is rebuilt with this separator, and header parsing searches for "]" followed by
     * it, so both sides always use the same value.
     */
    public static final String NEW_LINE = System.getProperty("line.separator");

    /**
     * Replaced wholesale when General config is parsed, then extended with the derived keys
     * IN_PROGRESS_MARKER_FILE, COMPLETED_MARKER_FILE, NEW_CONFIG_DIRECTORY and
     * DIRECTORY_TO_EXPAND_ZIP_FILE_TO.
     */
    private HashMap<String,String> generalConfig = new HashMap<String,String>();
    /**
     * Insertion-ordered sets keep entries in file order. A repeated section replaces the earlier
     * set rather than adding to it.
     */
    private Set<FileNamePair> directoriesToCopy = new LinkedHashSet<FileNamePair>();
    private Set<FileNamePair> directoriesToMove = new LinkedHashSet<FileNamePair>();
    private Set<FileNamePair> filesToCopy = new LinkedHashSet<FileNamePair>();
    private Set<FileNamePair> filesToMove = new LinkedHashSet<FileNamePair>();
    /**
     * Unlike the path sets, this list gets one entry appended per Properties files to merge
     * section, so several such sections accumulate.
     */
    private List<PropertiesMergeConfig> propertiesMergeConfigList = new ArrayList<PropertiesMergeConfig>();
    /**
     * Null until the old config directory has been renamed. Once set, getOldConfigDirectory
     * returns it instead of OLD_CONFIG_DIRECTORY.
     */
    private String oldConfigDirectoryMovedLocation = null;
    private Set<String> filesToIgnoreInNewConfig = new LinkedHashSet<String>();

    public Config(File file) throws Exception {
        Logger.logDebug("In VRSConfigurationUpgradeConfig()");

        Logger.logInfo("-------------------------------------------------------------");
        Logger.logInfo("Parsing configuration file ");
        Logger.logInfo("-------------------------------------------------------------");

        Scanner scanner = new Scanner(file);
        StringBuilder section = new StringBuilder();
        boolean haveSectionToProcess = false;

        try {
            while ( scanner.hasNextLine() ) {
                String line = scanner.nextLine();
                // Skip comments.
                if((line.startsWith("#") || Utilities.ltrim(line).startsWith("#"))) {
                    continue;
                } else {
                    // Use linux directory separators on all platforms.
                    line = line.replace('\\', '/');
                }
                // A line starting with [ closes the buffered section and starts a new one. Text
                // before the first header is buffered too, but it is discarded when the first
                // header arrives, because haveSectionToProcess is still false.
                if(line.startsWith("[")) {
                    // Start new section.
                    if(haveSectionToProcess) {
                        processConfigFileSection(section.toString());
                    }
                    section.setLength(0);  // Empty buffer for next section.
                    section.append(line);
                    section.append(NEW_LINE);
                    haveSectionToProcess = true;
                } else {
                    section.append(line);
                    section.append(NEW_LINE);
                }
            }
            // Process final section.
            if(section.length() > 0) {
                // The last section is handled here because no later header triggers it. A
                // non-empty file with no header reaches this point and fails the header check; an
                // empty file leaves every setting empty.
                processConfigFileSection(section.toString());
            }
        } finally {
            scanner.close();
        }
    }


    private void processConfigFileSection(String section) throws Exception {
        Logger.logDebug("In processConfigFileSection()");

        final int headerStart = section.indexOf('[');
        // The header must end with ] immediately followed by the separator, so trailing spaces
        // after ] make it malformed. With separator \n, "[Files to copy]\nfoo\n" gives headerStart
        // 0 and headerEnd 14. The header is then "Files to copy" and the body starts at index 16
        // as "foo\n".
        final int headerEnd = section.indexOf("]" + NEW_LINE);
        if(headerStart < 0  ||  headerEnd <= headerStart) {
            throw new Exception("Malformed section - opening or closing square brackets and trailing newline missing" +
                    " in header for section: " + section);
        }
        final String header = section.substring(headerStart + 1, headerEnd);
        final String body = section.substring(headerEnd + 1 + NEW_LINE.length());
        Logger.logDebug("Section header: [" + header + "]");

        // Headers match exactly and case-sensitively. Any other header, even one with extra
        // spaces, aborts parsing.
        if(header.equals("General config")) {
            processGeneralConfigSection(body);
        } else if(header.equals("Directories to copy")) {
            processDirectoriesToCopySection(body);
        } else if(header.equals("Files to copy")) {
            processFilesToCopySection(body);
        } else if(header.equals("Properties files to merge")) {
            processPropertiesFilesToMergeSection(body);
        } else if(header.equals("Post-migration check - files to ignore")){
            processFilesToIgnoreSection(body);
        } else {
            throw new Exception("Don't know how to process config section: " + section);
        }
    }


    private void processGeneralConfigSection(String contents)  throws Exception {
        Logger.logDebug("In processGeneralConfigSection()");

        generalConfig = Utilities.getPropertiesFromString(contents);
        Logger.logDebug("generalConfig: " + generalConfig);

        // Sanity checks.
        String oldConfigDirectory = generalConfig.get("OLD_CONFIG_DIRECTORY");
        // OLD_CONFIG_DIRECTORY must exist before anything on disk is changed. MASTER_DIRECTORY and
        // MIGRATION_LABEL are only checked for being present and non-empty.
        if(! Utilities.directoryDoesExist(oldConfigDirectory)) {
            throw new Exception("Cannot find old configuration directory: [" + oldConfigDirectory + "]. Aborting.");
        }
        String name = generalConfig.get("MASTER_DIRECTORY");
        if(name == null  ||  name.length() == 0) {
            throw new Exception("Invalid MASTER_DIRECTORY setting: [" + name + "]. Aborting.");
        }
        String migrationLabel = generalConfig.get("MIGRATION_LABEL");
        if(migrationLabel == null  ||  migrationLabel.length() == 0) {
            final String msg = "A value for MIGRATION_LABEL must be specified in the configuration file. Aborting.";
            throw new Exception(msg);
        }


        // Both marker names are built from MIGRATION_LABEL inside the old config directory path. A
        // given label can therefore run only once per directory.
        String inProgressmarkerFileName =
                Utilities.concatenateFilePathComponents(oldConfigDirectory, migrationLabel + ".inProgress");
        generalConfig.put("IN_PROGRESS_MARKER_FILE", inProgressmarkerFileName);
        if(Utilities.fileDoesExist(inProgressmarkerFileName)) {
            final String msg = "Cannot continue because it looks like the migration is already in progress on the directory " + oldConfigDirectory +".\n" +
                    "(The file: " + inProgressmarkerFileName + " already exists.)  Aborting.";
            Logger.logError(msg);
            // An existing marker ends the process with status 1 instead of throwing, so no caller
            // gets an exception to handle.
            System.exit(1);
        }

        String completedMarkerFileName =
                Utilities.concatenateFilePathComponents(oldConfigDirectory, migrationLabel + ".completed");
        generalConfig.put("COMPLETED_MARKER_FILE", completedMarkerFileName);
        if(Utilities.fileDoesExist(completedMarkerFileName)) {
            final String msg = "Cannot continue because it looks like the migration has already been performed on the directory " + oldConfigDirectory +".\n" +
                    "The file: " + completedMarkerFileName + " already exists.)  Aborting.";
            Logger.logError(msg);
            System.exit(1);
        }



        // Both derived directories are based on the original OLD_CONFIG_DIRECTORY path, not on the
        // renamed -original copy.
        String newConfigDirectory = Utilities.concatenateFilePathComponents(oldConfigDirectory, "config");
        generalConfig.put("NEW_CONFIG_DIRECTORY", newConfigDirectory);
        Logger.logDebug("Using newConfigDirectory: [" + newConfigDirectory + "]");

        generalConfig.put("DIRECTORY_TO_EXPAND_ZIP_FILE_TO", oldConfigDirectory);
        Logger.logDebug("Using zip directory: [" + oldConfigDirectory + "]");


        // Order matters. The old directory is renamed first, then the marker is created under the
        // original path, and setInProgressMarkerFile recreates its missing parent directory with
        // mkdirs.
        moveAsideTheOldConfigDirectory();
        setInProgressMarkerFile();


        // Create the directory to unzip to if it doesn't exist.
        name = generalConfig.get("DIRECTORY_TO_EXPAND_ZIP_FILE_TO");
        // Creates the unzip directory when it is still missing. A failed mkdirs aborts parsing.
        if(! Utilities.directoryDoesExist(name)) {
            File dir = new File(name);
            if(! dir.mkdirs()) {
                throw new Exception("Couldn't create directory to unzip to: [" + name + "]. Aborting.");
            }
            Logger.logInfo("Created directory: [" + name + "]");
        }
    }


    /**
     * Creates parent directories as needed. createNewFile leaves an already existing marker in
     * place.
     */
    public void setInProgressMarkerFile() throws IOException {
        File f = new File(generalConfig.get("IN_PROGRESS_MARKER_FILE"));
        File directory = f.getParentFile();
        directory.mkdirs();
        f.createNewFile();
    }


    /**
     * Writes the completed marker, then removes the in-progress marker. A later run with the same
     * directory and label then stops at the completed-marker check.
     */
    public void setCompletedMarkerFile() throws IOException {
        File f = new File(generalConfig.get("COMPLETED_MARKER_FILE"));
        File directory = f.getParentFile();
        directory.mkdirs();
        f.createNewFile();

        // Delete the in-progress marker file.
        f = new File(generalConfig.get("IN_PROGRESS_MARKER_FILE"));
        if(f.exists()) {
            f.delete();
        }
    }


    /**
     * Renames OLD_CONFIG_DIRECTORY to the same path with -original appended and records that path.
     * After this, relative source paths resolve inside the renamed copy.
     */
    public void moveAsideTheOldConfigDirectory() throws Exception {
        Logger.logDebug("In moveAsideTheOldConfigDirectory()");
        Logger.logInfo("");
        Logger.logInfo("-------------------------------------------------------------");
        Logger.logInfo("Moving aside the old config directory ");
        Logger.logInfo("-------------------------------------------------------------");

        String oldConfigDirectory = (String)getGeneralConfig().get("OLD_CONFIG_DIRECTORY");
        String movedAsideDirectory = oldConfigDirectory + "-original";

        Logger.logInfo("Moving  " + oldConfigDirectory + "  --->  " + movedAsideDirectory);
        Utilities.renameDir(new File(oldConfigDirectory), new File(movedAsideDirectory));
        setOldConfigDirectoryMovedLocation(movedAsideDirectory);
    }


    private void processDirectoriesToCopySection(String contents)  throws Exception {
        Logger.logDebug("In processDirectoriesToCopySection()");

        // Missing source directories abort parsing, whereas missing entries in Files to copy only
        // produce a warning.
        directoriesToCopy = getDirectoriesOrFilesToCopyFromString(contents);
        convertPathsToFullPaths(directoriesToCopy);

        for (FileNamePair pair : directoriesToCopy) {
            String name = pair.getFrom();
            if(! Utilities.directoryDoesExist(name)) {
                throw new Exception("Cannot find directory: [" + name + "]. Aborting.");
            }
        }

        Logger.logDebug("directoriesToCopy: " + FileNamePair.listCollectionContents(directoriesToCopy));
    }


    @SuppressWarnings("unused")
    private void processDirectoriesToMoveSection(String contents)  throws Exception {
        Logger.logDebug("In processDirectoriesToMoveSection()");

        directoriesToMove = getDirectoriesOrFilesToCopyFromString(contents);
        convertPathsToFullPaths(directoriesToMove);

        for (FileNamePair pair : directoriesToMove) {
            String name = pair.getFrom();
            if(! Utilities.directoryDoesExist(name)) {
                throw new Exception("Cannot find directory: [" + name + "]. Aborting.");
            }
        }

        Logger.logDebug("directoriesToMove: " + FileNamePair.listCollectionContents(directoriesToMove));
    }


    private void processFilesToCopySection(String contents)  throws Exception {
        Logger.logDebug("In processFilesToCopySection()");

        Logger.logInfo("");
        Logger.logInfo("-------------------------------------------------------------");
        Logger.logInfo("Parsing files to copy section");
        Logger.logInfo("-------------------------------------------------------------");

        filesToCopy = getDirectoriesOrFilesToCopyFromString(contents);
        convertPathsToFullPaths(filesToCopy);

        for (FileNamePair pair : filesToCopy) {
            String name = pair.getFrom();
            // A NO_WARN entry suppresses the warning. Missing files stay in the set either way.
            if(! pair.isNoWarn()  &&  ! Utilities.fileDoesExist(name)) {
                Logger.logWarn("  **Warning**: Cannot find file: [" + name + "]. File will not be copied.");
            }
        }

        Logger.logDebug("filesToCopy: " + FileNamePair.listCollectionContents(filesToCopy));
    }


    @SuppressWarnings("unused")
    private void processFilesToMoveSection(String contents)  throws Exception {
        Logger.logDebug("In processFilesToMoveSection()");

        filesToMove = getDirectoriesOrFilesToCopyFromString(contents);
        convertPathsToFullPaths(filesToMove);

        for (FileNamePair pair : filesToMove) {
            String name = pair.getFrom();
            if(! Utilities.fileDoesExist(name)) {
                throw new Exception("Cannot find file: [" + name + "]. Aborting.");
            }
        }
        Logger.logDebug("filesToMove: " + FileNamePair.listCollectionContents(filesToMove));
    }


    private void processPropertiesFilesToMergeSection(String contents) throws Exception {
        Logger.logDebug("In processPropertiesFilesToMergeSection()");
        // The merge entry is built from the raw section body and is also given this Config.
        propertiesMergeConfigList.add(new PropertiesMergeConfig(contents, this));
    }

    private void processFilesToIgnoreSection(String contents) throws Exception {
        Logger.logDebug("In processFilesToIgnoreSection()");
        // The set of trimmed lines replaces any set from an earlier section with the same header.
        setFilesToIgnoreInNewConfig(Utilities.getSetOfTrimmedLinesFromSection(contents));
    }


    /**
     * Relative from paths are resolved against getOldConfigDirectory, which is the -original copy
     * after the rename. Relative to paths are resolved against NEW_CONFIG_DIRECTORY, and absolute
     * paths are kept. Pairs are updated in place.
     */
    private void convertPathsToFullPaths(Set<FileNamePair> fileNamePairSet) {
        final String fromPrefix = getOldConfigDirectory();
        final String toPrefix = getNewConfigDirectory();

        for (FileNamePair pair : fileNamePairSet) {
            if( ! pair.isFromAbsolute()) {
                String from = pair.getFrom();
                from = Utilities.concatenateFilePathComponents(fromPrefix, from);
                pair.setFrom(from);
            }
            if( ! pair.isToAbsolute()) {
                String to = pair.getTo();
                to = Utilities.concatenateFilePathComponents(toPrefix, to);
                pair.setTo(to);
            }
        }
    }


    /**
     * Each non-blank line is from=to, from= or just from, with an optional NO_WARN suffix removed
     * first. For example, "a=b" gives (a,b). "a" and "a= " give (a,a), because split drops a
     * trailing empty piece and a blank to is replaced by from. "=b" and "a=b=c" throw, and a line
     * that is only "=" splits into nothing and is ignored.
     */
    private Set<FileNamePair> getDirectoriesOrFilesToCopyFromString(String contents) throws Exception {
        Set<FileNamePair> set = new LinkedHashSet<FileNamePair>();
        if(contents != null  &&  contents.length() > 0) {
            Scanner scanner = new Scanner(contents);
            while ( scanner.hasNextLine() ) {
                String line = scanner.nextLine();
                if(line.trim().length() == 0) {
                    continue;
                }

                // Check for NO_WARN flag at end.
                boolean noWarn = line.endsWith("NO_WARN");
                if(noWarn) {
                    line = line.substring(0, line.length() - "NO_WARN".length());
                }

                String[] components = line.split("=");
                if(components.length > 2) {
                    throw new Exception("Too many equals signs (only 0 or 1 allowed) in line: [" + line + "]");
                } else if(components.length == 2) {
                    if(components[0] == null  ||  components[0].trim().length() == 0) {
                        throw new Exception("No from file or directory name before equals sign in line: [" + line + "]");
                    }
                    if(components[1] == null  ||  components[1].trim().length() == 0) {
                        // Assume "to" is the same as "from".
                        FileNamePair pair = new FileNamePair(components[0].trim(), components[0].trim(), noWarn);
                        set.add(pair);
                    } else {
                        FileNamePair pair = new FileNamePair(components[0].trim(), components[1].trim(), noWarn);
                        set.add(pair);
                    }
                } else if(components.length == 1) {
                    FileNamePair pair = new FileNamePair(components[0].trim(), components[0].trim(), noWarn);
                    set.add(pair);
                }
            }
        }
        return set;
    }


    // -------------------- Getters and setters --------------------


    public String getOldConfigDirectory() {
        // Returns the renamed location once moveAsideTheOldConfigDirectory has run, otherwise the
        // configured path. getUnmovedOldConfigDirectory always returns the configured path.
        if(getOldConfigDirectoryMovedLocation() != null) {
            return getOldConfigDirectoryMovedLocation();
        } else {
            return (String)getGeneralConfig().get("OLD_CONFIG_DIRECTORY");
        }
    }


    public String getUnmovedOldConfigDirectory() {
        return (String)getGeneralConfig().get("OLD_CONFIG_DIRECTORY");
    }


    public String getNewConfigDirectory() {
        return (String)getGeneralConfig().get("NEW_CONFIG_DIRECTORY");
    }


    public String getNewMasterConfigDirectory() {
        // MASTER_DIRECTORY is taken as relative to the new config directory.
        String master = (String)getGeneralConfig().get("MASTER_DIRECTORY");
        master = Utilities.concatenateFilePathComponents(getNewConfigDirectory(), master);
        return master;
    }


    public HashMap<String, String> getGeneralConfig() {
        return generalConfig;
    }


    public void setGeneralConfig(HashMap<String, String> generalConfig) {
        this.generalConfig = generalConfig;
    }


    public Set<FileNamePair> getDirectoriesToCopy() {
        return directoriesToCopy;
    }


    public void setDirectoriesToCopy(Set<FileNamePair> directoriesToCopy) {
        this.directoriesToCopy = directoriesToCopy;
    }


    public Set<FileNamePair> getDirectoriesToMove() {
        return directoriesToMove;
    }


    public void setDirectoriesToMove(Set<FileNamePair> directoriesToMove) {
        this.directoriesToMove = directoriesToMove;
    }


    public Set<FileNamePair> getFilesToMove() {
        return filesToMove;
    }


    public void setFilesToMove(Set<FileNamePair> filesToMove) {
        this.filesToMove = filesToMove;
    }


    public Set<FileNamePair> getFilesToCopy() {
        return filesToCopy;
    }


    public void setFilesToCopy(Set<FileNamePair> filesToCopy) {
        this.filesToCopy = filesToCopy;
    }


    public List<PropertiesMergeConfig> getPropertiesMergeConfigList() {
        return propertiesMergeConfigList;
    }


    public void setPropertiesMergeConfigList(List<PropertiesMergeConfig> propertiesMergeConfigList) {
        this.propertiesMergeConfigList = propertiesMergeConfigList;
    }


    public String getOldConfigDirectoryMovedLocation() {
        return oldConfigDirectoryMovedLocation;
    }


    public void setOldConfigDirectoryMovedLocation(String oldConfigDirectoryMovedLocation) {
        this.oldConfigDirectoryMovedLocation = oldConfigDirectoryMovedLocation;
    }


    public Set<String> getFilesToIgnoreInNewConfig() {
        return filesToIgnoreInNewConfig;
    }


    public void setFilesToIgnoreInNewConfig(Set<String> filesToIgnoreInNewConfig) {
        this.filesToIgnoreInNewConfig = filesToIgnoreInNewConfig;
    }
}
