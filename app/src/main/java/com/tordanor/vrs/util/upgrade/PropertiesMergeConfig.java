/*
 * Parses a properties-merge configuration text into the old and new properties file paths, the
 * non-numbered property names to override or keep, and the numbered-property specifiers. The
 * constructor splits the text into bracketed sections and hands each body to a handler chosen by
 * its exact header. Each handler replaces its field wholesale, so a repeated header keeps only its
 * last occurrence. File paths are checked for being relative, then prefixed with a directory taken
 * from Config. After every section is read, the two override lists are cross-validated, and any
 * problem aborts construction with a plain Exception.
 */
package com.tordanor.vrs.util.upgrade;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Scanner;
import java.util.Set;

public class PropertiesMergeConfig {
	/**
	 * Scanner strips each input line's own terminator and this separator is appended instead, so
	 * section text always uses NEW_LINE and the header search in processConfigFileSection can rely
	 * on it.
	 */
	public static final String NEW_LINE = System.getProperty("line.separator");
	
	/**
	 * Supplies the old and new config directory prefixes; it must be set before any file section
	 * is processed.
	 */
	private Config config;
	private Set<String> oldPropertiesFiles;
	private Set<String> newPropertiesFiles;
	private Set<String> propertiesNotToOverrideInNewPropertiesFiles;
	private Set<String> propertiesToOverrideInNewPropertiesFiles;
	private Set<NumberedPropertySpecifier> numberedPropertySpecifiers;
		
	public PropertiesMergeConfig(String contents, Config config) throws Exception {
		Logger.logDebug("In VRSConfigurationUpgradePropertiesMergeConfig() constructor");
		
		oldPropertiesFiles = new LinkedHashSet<String>();
		newPropertiesFiles = new LinkedHashSet<String>();
		propertiesNotToOverrideInNewPropertiesFiles = new LinkedHashSet<String>();
		propertiesToOverrideInNewPropertiesFiles = new LinkedHashSet<String>();
		numberedPropertySpecifiers = new LinkedHashSet<NumberedPropertySpecifier>();
		Logger.logInfo("");
		Logger.logInfo("-------------------------------------------------------------");
		Logger.logInfo("Parsing properties merge configuration section");
		Logger.logInfo("-------------------------------------------------------------");

		// Must precede parsing, because the file-section handlers read directory prefixes from
		// config.
		setConfig(config);

		Scanner scanner = new Scanner(contents);
		StringBuilder section = new StringBuilder();
		boolean haveSectionToProcess = false;
		try {
			while (scanner.hasNextLine()) {
				String line = scanner.nextLine();
				// The test runs before trimming, so an indented '#' line is kept as content rather
				// than skipped.
				if (line.startsWith("#")) {
					// Ignore comment lines
					continue;
				}
				line = Utilities.ltrim(line);
				// Every backslash becomes a forward slash, in file paths and property names alike.
				line = line.replace('\\', '/');
				if (line.startsWith("[")) {
					// A new header flushes the section gathered so far. Lines before the first
					// header are collected with haveSectionToProcess still false, so the reset
					// below discards them.
					if (haveSectionToProcess)
						processConfigFileSection(section.toString());
					section.setLength(0);
					section.append(line);
					section.append(NEW_LINE);
					haveSectionToProcess = true;
				}
				else {
					section.append(line);
					section.append(NEW_LINE);
				}
			}
			// Flushes the final section. Text with no header at all reaches here and fails the
			// header check; empty text skips this and then fails validation because both override
			// lists are empty.
			if (section.length() > 0)
				processConfigFileSection(section.toString());
			// Runs only after all sections are read, so sections may appear in any order.
			validatePropertyOverridingSections();
		}
		finally {
			scanner.close();
		}
	}
	
	private void processConfigFileSection(String section) throws Exception {
		Logger.logDebug("In processConfigFileSection()");
		int headerStart = section.indexOf('[');
		// The closing bracket must be followed directly by the separator, so trailing spaces after
		// ']' on the header line make the section malformed.
		int headerEnd = section.indexOf("]" + NEW_LINE);
		if (headerStart < 0 || headerEnd <= headerStart)
			throw new Exception("Malformed section - opening or closing square brackets and " +
					"trailing newline missing in header for section: " + section);
		String header = section.substring(headerStart + 1, headerEnd);
		// For "[New properties files]" + NEW_LINE + "a.properties" + NEW_LINE, header is "New
		// properties files" and body is "a.properties" + NEW_LINE.
		String body = section.substring(headerEnd + 1 + NEW_LINE.length());

		Logger.logDebug("Section header: [" + header + "]");
		
		// Headers are matched exactly and case-sensitively; an unknown header aborts the whole
		// parse.
		if (header.equals("Old properties files"))
			processOldPropertiesFilesSection(body);
		else if (header.equals("New properties files"))
			processNewPropertiesFilesSection(body);
		else if (header.equals("Non-numbered properties not to override in the new properties files"))
			processPropertiesNotToOverrideSection(body);
		else if (header.equals("Non-numbered properties to override in the new properties files"))
			processPropertiesToOverrideSection(body);
		else if (header.equals("Numbered properties to override in the new properties file (with overflow section)"))
			processNumberedPropertiesToOverrideSection(body);
		else
			throw new Exception("Don't know how to process config section: " + section);
	}
	
	private void processOldPropertiesFilesSection(String contents) throws Exception {
		Logger.logDebug("In processOldPropertiesFilesSection()");
		oldPropertiesFiles = Utilities.getSetOfTrimmedLinesFromSection(contents);
		Iterator<String> it = oldPropertiesFiles.iterator();
		while (it.hasNext()) {
			String f = it.next();
			// Checked before prefixing, because the prefixed result may legitimately begin with a
			// slash.
			checkPathIsRelative(f);
		}
		// Prepend config directory to the old properties files
		String oldConfigDirectoryPrefix = config.getOldConfigDirectory();
		oldPropertiesFiles = Utilities.prependPrefixToEachItemInSet(oldPropertiesFiles, oldConfigDirectoryPrefix);
		Logger.logDebug("oldPropertiesFiles: " + oldPropertiesFiles);
		it = oldPropertiesFiles.iterator();
		while (it.hasNext()) {
			String f = it.next();
			// Every old file must exist, and one missing file aborts the parse; new files are only
			// checked for being relative.
			if (! Utilities.fileDoesExist(f))
				throw new Exception("Cannot find file: [" + f + "]. Aborting.");
		}
	}
	
	private void processNewPropertiesFilesSection(String contents) throws Exception {
		Logger.logDebug("In processNewPropertiesFilesSection()");
		newPropertiesFiles = Utilities.getSetOfTrimmedLinesFromSection(contents);
		Iterator<String> it = newPropertiesFiles.iterator();
		while (it.hasNext()) {
			String f = it.next();
			checkPathIsRelative(f);
		}
		// Prepend config directory to the new properties files
		String newConfigDirectoryPrefix = config.getNewConfigDirectory();
		newPropertiesFiles = Utilities.prependPrefixToEachItemInSet(newPropertiesFiles, newConfigDirectoryPrefix);
		Logger.logDebug("newPropertiesFiles: " + newPropertiesFiles);
	}
	
	private void processPropertiesNotToOverrideSection(String contents) throws Exception {
		Logger.logDebug("In processPropertiesNotToOverrideSection()");
		// Names are stored as written; a lone "*" gets its meaning only in
		// validatePropertyOverridingSections.
		propertiesNotToOverrideInNewPropertiesFiles = Utilities.getSetOfTrimmedLinesFromSection(contents);
		Logger.logDebug("propertiesNotToOverrideInNewPropertiesFiles: " + propertiesNotToOverrideInNewPropertiesFiles);
	}
	
	private void processPropertiesToOverrideSection(String contents) throws Exception {
		Logger.logDebug("In processPropertiesToOverrideSection()");
		propertiesToOverrideInNewPropertiesFiles = Utilities.getSetOfTrimmedLinesFromSection(contents);
		Logger.logDebug("propertiesToOverrideInNewPropertiesFiles: " + propertiesToOverrideInNewPropertiesFiles);
	}

	private void processNumberedPropertiesToOverrideSection(String contents) throws Exception {
		Logger.logDebug("In processNumberedPropertiesToOverrideSection()");
		numberedPropertySpecifiers = getNumberedPropertySpecifiersFromString(contents);
		Logger.logDebug("numberedPropertySpecifiers: " + numberedPropertySpecifiers);
	}
	
	/**
	 * We need to make sure we can tell what the intention is: override all
	 * "non-numbered" properties or not, or which subset of them. If we can't,
	 * throw an exception and ask the user to specify something.
	 * 
	 * The valid combinations are
	 *   If we have properties to override, then the not-override list should have
	 *   one entry "*" meaning everything else.
	 * or 
	 *   If we have properties not to override, then the override list should have
	 *   one entry "*" meaning everything else.
	 * but they can't both have *'s and they can't both be empty.
	 * 
	 * @throws Exception
	 */
	private void validatePropertyOverridingSections() throws Exception {
		// Make copies of sets to avoid changing originals
		String msg = "Invalid properties override sections. The valid combinations are:\n" +
					"If we have properties to override, then the not-override list should have one entry '*' meaning everything else.\n" +
					"If we have properties not to override, then the override list should have one entry '*' meaning everything else.\n" +
					"They can't both have *'s\n" +
					"They can't both be empty.\n";
		// Working on copies lets the "*" entries be cleared below without altering the stored
		// sets.
		Set<String> toOverride = new LinkedHashSet<String>(propertiesToOverrideInNewPropertiesFiles);
		Set<String> notToOverride = new LinkedHashSet<String>(propertiesNotToOverrideInNewPropertiesFiles);
		if (toOverride.size() == 0 && notToOverride.size()==0)
			throw new Exception(msg);
		Set<String> star = new LinkedHashSet<String>();
		star.add("*");
		// Set equality compares contents, so only a set holding exactly "*" counts; {"*", "a"}
		// does not.
		boolean toOverrideHasStarOnly = toOverride.equals(star);
		boolean notToOverrideHasStarOnly = notToOverride.equals(star);
		Logger.logDebug("toOverrideHasStarOnly: " + toOverrideHasStarOnly);
		Logger.logDebug("notToOverrideHasStarOnly: " + notToOverrideHasStarOnly);
		if (toOverrideHasStarOnly)
			toOverride.clear();
		if (notToOverrideHasStarOnly)
			notToOverride.clear();
		// Worked cases: {a,b} with {*} passes; {*} with an empty other list passes, since both
		// clear to empty; {a} with {b} fails with B; {*} with {*} fails with A.
		if (toOverrideHasStarOnly && notToOverrideHasStarOnly)
			throw new Exception("Exception A - "+msg);
		else if (toOverride.size() > 0 && ! notToOverrideHasStarOnly)
			throw new Exception("Exception B - "+msg);
		else if (notToOverride.size() > 0 && ! toOverrideHasStarOnly)
			throw new Exception("Exception C - "+msg);
	}

	/**
	 * Rejects a leading slash (an absolute path) and a trailing slash (a directory) in either
	 * slash style.
	 */
	private void checkPathIsRelative(String name) throws Exception {
		if (name.startsWith("/") || name.startsWith("\\"))
			throw new Exception("Filename starts with a slash - it should be a relative path: " +
					"[" + name + "]. Aborting.");
		if (name.endsWith("/") || name.endsWith("\\"))
			throw new Exception("Filename ends with a slash - it should be a relative path: " +
							"[" + name + "]. Aborting.");
	}

	private Set<NumberedPropertySpecifier> getNumberedPropertySpecifiersFromString(String contents) throws Exception {
		Set<NumberedPropertySpecifier> set = new LinkedHashSet<NumberedPropertySpecifier>();
		// An empty section body yields an empty set rather than an error.
		if (contents==null || contents.length() == 0)
			return set;
		// We know for sure there is something there
		Scanner scanner = new Scanner(contents);
		while (scanner.hasNextLine()) {
			String line = scanner.nextLine();
			if (line.trim().length() == 0) continue;
			
			// split drops trailing empty strings, so "prefix=" gives one component and reports a
			// missing equals sign; "a==b" gives three and reports too many.
			String[] components = line.split("=");
			NumberedPropertySpecifier specifier;
			if (components.length > 2)
				throw new Exception("Too many equals signs (only 1 allowed) in line: " +
						"[" + line + "]");
			else if (components.length < 2)
				throw new Exception("Must have one equals sign in line: [" + line + "]");
			else if (components.length == 2) {
				
				// "=Overflow" gives an empty first component and is rejected here.
				if (components[0] == null || components[0].trim().length()==0)
					throw new Exception("No numbered property prefix before equals sign in line: " +
							"[" + line + "]");
				
				else if (components[1] == null || components[1].trim().length()==0)
					throw new Exception("No numbered property overflow section after equals sign in line: " +
							"[" + line + "]");
				else {
					// Add to the set
					specifier = new NumberedPropertySpecifier(components[0].trim(), components[1].trim());						
					// Both parts are trimmed, so " foo. = Overflow " yields prefix "foo." and
					// overflow section "Overflow".
					set.add(specifier);
				}
			}
			
		}
		return set;
	}

	public Config getConfig() {
		return config;
	}

	public void setConfig(Config config) {
		this.config = config;
	}

	/**
	 * Getters return the stored sets themselves, so changes made by callers show up in this
	 * object.
	 */
	public Set<String> getOldPropertiesFiles() {
		return oldPropertiesFiles;
	}

	/**
	 * Setters store the given value directly, bypassing the relative-path, existence and override
	 * checks done during parsing.
	 */
	public void setOldPropertiesFiles(Set<String> oldPropertiesFiles) {
		this.oldPropertiesFiles = oldPropertiesFiles;
	}

	public Set<String> getNewPropertiesFiles() {
		return newPropertiesFiles;
	}

	public void setNewPropertiesFiles(Set<String> newPropertiesFiles) {
		this.newPropertiesFiles = newPropertiesFiles;
	}

	public Set<String> getPropertiesNotToOverrideInNewPropertiesFiles() {
		return propertiesNotToOverrideInNewPropertiesFiles;
	}

	public void setPropertiesNotToOverrideInNewPropertiesFiles(
			Set<String> propertiesNotToOverrideInNewPropertiesFiles) {
		this.propertiesNotToOverrideInNewPropertiesFiles = propertiesNotToOverrideInNewPropertiesFiles;
	}

	public Set<String> getPropertiesToOverrideInNewPropertiesFiles() {
		return propertiesToOverrideInNewPropertiesFiles;
	}

	public void setPropertiesToOverrideInNewPropertiesFiles(
			Set<String> propertiesToOverrideInNewPropertiesFiles) {
		this.propertiesToOverrideInNewPropertiesFiles = propertiesToOverrideInNewPropertiesFiles;
	}

	public Set<NumberedPropertySpecifier> getNumberedPropertySpecifiers() {
		return numberedPropertySpecifiers;
	}

	public void setNumberedPropertySpecifiers(
			Set<NumberedPropertySpecifier> numberedPropertySpecifiers) {
		this.numberedPropertySpecifiers = numberedPropertySpecifiers;
	}

}
