/*
 * Holds the substitution tokens shared across report processing. The built-in $name$ variables are
 * stored as regex strings with their dollar signs escaped, and two of them also have unescaped
 * literal copies. Function-style tokens such as $sectionRef(...)$ are compiled patterns whose
 * group 1 captures the argument. The entity-field pattern is the one SubstitutionEntitiesHelper
 * scans with, and the WRS builtin names are lowercase strings. Every member is static final, so
 * the class keeps no state.
 */
package com.tordanor.vrs3.rg2.processing;

import java.util.regex.Pattern;

/**
 * This class contains various substitution constants, patterns, and WRS types
 */
public class SubstitutionConstants {

	/**
	 * Single dollar sign, the character that opens and closes every token defined below.
	 */
	public static final String DOLLAR_CHAR = "$";

	/*
	 * Built-ins
	 */
	public static final String REPORT_NAME = "\\$reportName\\$";
	public static final String SECTION_NAME = "\\$sectionName\\$";
	public static final String COMPONENT_NAME = "\\$componentName\\$";
	public static final String REPORT_OUTPUT_FORMAT = "\\$reportOutputFormat\\$";
	/**
	 * Unescaped literal of the same token as REPORT_DOC_EXTENSION below; that constant escapes
	 * each dollar so it can be used as a regex, where a bare $ would mean end of input.
	 */
	public static final String REPORT_DOC_EXTENSION_STRING = "$reportDocExtension$";
	public static final String REPORT_DOC_EXTENSION = "\\$reportDocExtension\\$";
	public static final String REPORT_OUTPUT_CODE = "\\$reportOutputCode\\$";
	public static final String NUM_SECTIONS = "\\$numSections\\$";
	public static final String SECTION_NUM = "\\$sectionNum\\$";

	// Section number restart
	public static final String SECTION_NUM_RESTART_STRING = "$sectionNumRestart$";
	public static final String SECTION_NUM_RESTART = "\\$sectionNumRestart\\$";
	/**
	 * Group 1 captures everything up to the first closing parenthesis, so $sectionNumRestart(2)$
	 * yields "2" and an argument containing ')' cannot match.
	 */
	public static final Pattern SECTNUM_RESTART_PATTERN = Pattern.compile("\\$sectionNumRestart\\(([^)]*)\\)\\$");

	// Section reference
	public static final Pattern SECTION_REF_PATTERN = Pattern.compile("\\$sectionRef\\(([^)]*)\\)\\$");

	// Entry reference
	public static final Pattern ENTRY_REF_PATTERN = Pattern.compile("\\$entryRef\\(([^)]*)\\)\\$");

	// TOCIdentifier
	public static final Pattern TOC_IDENTIFIER_PATTERN = Pattern.compile("\\$TOCIdentifier\\(([^)]*)\\)\\$");

	// Entity field
	public static final Pattern ENTITY_VAR_PATTERN = Pattern
					.compile("\\$(\\_?[A-Za-z]+[^\\~\\^\\&\\$\\.\\<\\>\\|]*)\\.([A-Za-z][^\\~\\^\\&\\.\\$\\<\\>\\|]+)\\$");

	/*
	 * WRS builtins
	 */
	public static final String TOCFORMAT_WRS = "tocformat";
	public static final String TOCTABSTOP_WRS = "toctabstop";
	public static final String TOCCOLOUR_WRS = "toccolour";
	public static final String PAGENUM_WRS = "pagenum";
	public static final String NUMPAGES = "numpages";
	public static final String PAGEREF_WRS = "pageref";
	public static final String HYPERLINKPAGE_WRS = "hyperlinkpage";
	public static final String HYPERLINKREF_WRS = "hyperlinkref";
	public static final String SUP_WRS = "sup";
	public static final String TODAY_WRS = "today";

}
