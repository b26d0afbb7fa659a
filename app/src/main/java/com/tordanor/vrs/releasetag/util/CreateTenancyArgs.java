/*
 * Parses and checks the CreateTenancy command line: control file, new tenancy code and name, then
 * an optional copy flag and an optional interaction flag, each given as Y or N. The result is
 * stored once, at construction, and read back through the getters.
 */
package com.tordanor.vrs.releasetag.util;

class CreateTenancyArgs {
	private static final int MIN_ARGS=3;
	private static final int MAX_ARGS=5;
	private String propFileName = null;
	private String newTenancyCode = null;
	private String newTenancyName = null; 
	private boolean copyTenancyFlag = false;
	private boolean interactionFlag = false;
	
	
	private boolean validRun = false;
	
	/**
	 * Validation runs once here; callers should read isValidRun before trusting the getters.
	 */
	CreateTenancyArgs(String[] args) {
		validRun = validateArgs(args);
	}
	
	public String getPropFileName() {
		return propFileName;
	}
	
	public String getNewTenancyCode() {
		return newTenancyCode;
	}

	public String getNewTenancyName() {
		return newTenancyName;
	}
	
	public boolean getCopyTenancyFlag() {
		return copyTenancyFlag;
	}
	
	public boolean getInteractionFlag() {
		return interactionFlag;
	}
	

	public boolean isValidRun() {
		return validRun;
	}
	
	private boolean validateArgs(String[] args) {
		boolean validRun = false;

		String usage =	"Command Syntax: java CreateTenancy <controlFile> "
			+  "<newTenancyCode> <newTenancyName> [<copyTenancyFlag> [<interactionFlag>]]";
		// Fewer than 3 or more than 5 arguments prints the usage text and leaves every field
		// unset.
		if (!(args.length >= MIN_ARGS && args.length <= MAX_ARGS)) {
			System.out.println("Invalid number of arguments.");
 		    System.out.println(usage);
		} else {
			// The first three values are stored before the flags are checked, so they stay set
			// even when a flag turns out to be invalid.
			propFileName = args[0];
			newTenancyCode = args[1];
			newTenancyName = args[2];
			
			
			// Flags accept Y or N in any case, e.g. "y" sets copyTenancyFlag to true; when a flag
			// is left out, it stays false.
			if (args.length >= 4) {
				if (!(args[3].equalsIgnoreCase("Y") ||
					  args[3].equalsIgnoreCase("N"))) {
					System.out.println("Invalid argument: [" + args[3] + "]");
		 		    System.out.println(usage);
		 		    // An invalid flag returns false straight away; the interaction flag can be
		 		    // given only after a copy flag.
		 		    return false;
				} else {
					copyTenancyFlag = (args[3].equalsIgnoreCase("Y") ? true : false);
				}				
			}
			
			// If fifth argument is provided, then use to control interaction prompts
			if (args.length == 5) {
				if (!(args[4].equalsIgnoreCase("Y") ||
					  args[4].equalsIgnoreCase("N"))) {
					System.out.println("Invalid argument: [" + args[4] + "]");
		 		    System.out.println(usage);
		 		    return false;
				} else {
					interactionFlag = (args[4].equalsIgnoreCase("Y") ? true : false);
				}				
			}
			
			validRun = true;
		}
		return validRun;
	}

}
