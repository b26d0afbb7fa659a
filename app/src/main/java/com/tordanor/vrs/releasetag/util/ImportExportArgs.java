/*
 * Checks and splits the one to three command-line words given to the import or export tools. The
 * constructor validates at once, storing the control file name, an optional root folder and an
 * optional Y/N interaction flag, and callers check isValidRun before trusting the getters. On bad
 * input it prints the problem and the command syntax to standard output and leaves validRun false.
 */
package com.tordanor.vrs.releasetag.util;

/**
 * This class determines whether the command line arguments for the import or export utilities are valid.
 * It will output to the console help details in relation to what is the correct syntax for the command.
 * 
 */
public class ImportExportArgs {
    
    // Constants
	private static final int MIN_ARGS = 1;
	/**
	 * Argument counts outside 1 to 3 are rejected before any value is stored.
	 */
	private static final int MAX_ARGS = 3;
	
	// Members
    private String propFileName = null;
    private String rootDir = null;
    /**
     * Either value stays null when it is not supplied.
     */
    private String interactionFlag = null;
    
    // Indicates if arguments are valid or not.
    private boolean validRun = false;
    
    ImportExportArgs(String[] args) {
    	// Constructor which calls validate method to validate args are correct.
    	validRun = validateArgs(args);
    }

    public String getPropFileName() {
		return propFileName;
	}

	public String getRootDir() {
		return rootDir;
	}

	public String getInteractionFlag() {
		return interactionFlag;
	}

	public boolean isValidRun() {
		return validRun;
	}

	private boolean validateArgs(String[] args) {
    	// Validate command line arguments.
    	if (args.length < MIN_ARGS || args.length > MAX_ARGS) {
            System.out.println("Invalid number of arguments.");
            System.out.println("Command Syntax: java Export <controlFile> { <rootFolder> { <interactionFlag> } } ");
            return false;
        } else {
            if (args.length == 1) {
                propFileName = new String(args[0]);
            } else if (args.length == 2) {
            	propFileName = new String(args[0]);
            	// With two arguments the second is read by its content: Y or N in any case makes
            	// it the interaction flag, anything else the root folder; for example
            	// {"ctl.properties", "y"} sets the flag to "y" and leaves rootDir null.
            	if (args[1].equalsIgnoreCase("Y") || args[1].equalsIgnoreCase("N")) {
            		interactionFlag = new String(args[1]);
            	} else {
            		rootDir = new String(args[1]);
            	}            	
            } else if (args.length == 3) {
                propFileName = new String(args[0]);        
                rootDir = new String(args[1]);     
                // With three arguments the order is fixed, so a third word other than Y or N fails
                // validation, although the first two have already been stored.
                if (args[2].equalsIgnoreCase("Y") || args[2].equalsIgnoreCase("N")) {
                	interactionFlag = new String(args[2]);
                } else {
                	System.out.println("Invalid argument: [" + args[2] + "]");
                    System.out.println("Command Syntax: java Import <controlFile> { <rootFolder> { <interactionFlag> } } ");
                    return false;
                }
            }
            return true;
        }
    }
}
